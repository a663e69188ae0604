/*
 * Shared state and actions for the tracking-result screens. Subclasses fill inquiryXml and
 * searchDate and supply the slip data through the abstract getters. This class wires the back and
 * save buttons, opens the detail screen with the XML it holds, and ends with result code 91.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse.InquiryDetail;
import jp.co.quabetor.QuabetorOfficialApp.model.InquiryHistory;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;

/**
 * Base of the screens that show a tracking result: the result XML and the time it was fetched,
 * the back and save-to-history buttons, the package detail screen and the close chain (result 91) back to the top.
 */
public abstract class InquiryBaseActivity extends BaseActivity {

    /** The server's answer (XML). */
    protected String inquiryXml;

    /** When the result was fetched (ms). */
    protected long searchDate;

    /** False keeps the search date of the stored history entry. */
    protected boolean enableUpdateSearchDate = true;

    protected int luggageType;

    protected String noticeType;

    protected abstract InquiryDetail getDetailInfo();

    protected abstract void initScreen();

    protected abstract int getTabNo();

    protected abstract InquiryResponse getInquiryResponse();

    protected abstract String getSlipNumber();

    protected abstract String getDigitsNumber();

    protected abstract String getTrackingNumber();

    protected abstract String getInquiryMemo();

    /** True while a request of this screen runs. */
    public boolean isLoaded() {
        // Derived from BaseActivity's progress dialog: no dialog, or one that is not showing,
        // gives false.
        return progressDialog != null && progressDialog.isShowing();
    }

    protected void setupBackButton() {
        query(R.id.back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Save to history: the history screen asks to confirm; its RESULT_OK (request 2) saves.
        query(R.id.footer_save_history_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 separates this answer from the detail screen, which is started
                // with code 0.
                startActivityForResult(new Intent(InquiryBaseActivity.this, InquiryHistoryActivity.class), 2);
            }
        });
    }

    /** Takes the search date from the stored history entry of this slip. */
    protected final void loadHistory() {
        for (InquiryHistory history : InquiryHistory.loadAll(this)) {
            // Applies only when enableUpdateSearchDate is false. Every entry is checked and the
            // last one with the same slip number wins; a null slip number matches nothing.
            if (!enableUpdateSearchDate && getSlipNumber() != null && getSlipNumber().equals(history.slipNumber)) {
                searchDate = history.searchDate;
            }
        }
    }

    protected final void clearSearchState() {
        // Both fields are reset together, so no fetched result stays in them after the screen
        // closes to the top.
        inquiryXml = null;
        searchDate = 0;
    }

    /** Closes this screen and, through result 91, the screens below it up to the top. */
    protected final void notifyFinish() {
        // setResult comes before finish so the code reaches the caller's onActivityResult.
        setResult(91);
        finish();
    }

    protected void finishToTop() {
        clearSearchState();
        notifyFinish();
    }

    protected final void dismissProgress() {
        dismissProgressDialog();
    }

    protected final void showPackageDetail(ServiceType serviceType) {
        Intent intent = new Intent(this, InquiryResultDetailExActivity.class);
        intent.putExtra("service_type", serviceType);
        intent.putExtra("denpyo_number", getTrackingNumber());
        intent.putExtra("inquiry_xml", inquiryXml);
        // The extra carries the XML held at this moment, so a later refresh here does not reach a
        // detail screen that is already open.
        startActivityForResult(intent, 0);
    }
}
