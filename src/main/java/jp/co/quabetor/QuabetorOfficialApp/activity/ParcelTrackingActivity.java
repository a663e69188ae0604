/*
 * Runs a screen where the user tracks parcels by slip number, typed in or read by the barcode
 * reader, and keeps each result in a list. Each search is validated, sent as a tracking request
 * under a cancellable progress dialog, and its result appended to the adapter's results. That list
 * is the single state shared by search, removal, clearing, saving and state restore. After any
 * change to it, refreshUi must run so the buttons and the footer caption follow the count. Dialog
 * choices return through onDialogResponse, keyed by dialog id and response code, and the login,
 * reader and permission flows resume through onActivityResult and the permission callbacks using
 * request codes 8001, 8002, 8101 and 257.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.api.request.TrackingRequest;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.parcel.TrackingResultAdapter;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.TrackingResult;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelStatusChecks;
import jp.co.quabetor.QuabetorOfficialApp.top.InputSlipNoView;
import jp.co.quabetor.QuabetorOfficialApp.util.CameraChecker;
import jp.co.quabetor.QuabetorOfficialApp.util.ExternalLinks;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;

/**
 * Dialog display, the progressDialog field, login state, keyboard hiding, permission requests and
 * the barcode reader launch come from BaseActivity; this class supplies only dialog ids, response
 * codes and request codes.
 */
public class ParcelTrackingActivity extends BaseActivity {
    /**
     * Tag for the debug logs written by the permission callbacks.
     */
    private static final String TAG = "ParcelTrackingActivity";

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /**
     * Source of the slip number for every typed search and for the retry after a re-login.
     */
    InputSlipNoView searchWindow;
    /**
     * Its results list is the screen's only record of tracked parcels. Code here changes it
     * directly, then calls notifyDataSetChanged and refreshUi.
     */
    TrackingResultAdapter adapter;
    // The footer becomes a child of the list only at layout, so its views are looked up in it.
    private View footerView;

    public static Intent newIntent(Context context) {
        return new Intent(context, ParcelTrackingActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_tracking);

        // Stays empty on a fresh launch; after recreation it is replaced by the list that
        // onSaveInstanceState stored under the same key.
        List<TrackingResult> searchHistory = new ArrayList<>();
        if (savedInstanceState != null) {
            searchHistory = (List<TrackingResult>) savedInstanceState.getSerializable("BUNDLE_KEY_TRACKING_RESULTS");
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });

        findViewById(R.id.btn_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQrCodeReader();
            }
        });

        searchWindow = findViewById(R.id.search_window);
        // The keyboard return key and the search button both read the current text and go through
        // the same startSearch path.
        searchWindow.setEventListener(new InputSlipNoView.EventListener() {
            @Override
            public void onReturnKey(View v) {
                String slipNo = searchWindow.getSlipNumber();

                startSearch(slipNo);
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String slipNo = searchWindow.getSlipNumber();

                startSearch(slipNo);
            }
        });

        adapter = new TrackingResultAdapter(this, searchHistory);
        adapter.eventListener = new TrackingResultAdapter.EventListener() {
            @Override
            public void onRemoveClick(int position) {
                // The removal, the redraw and refreshUi must stay together, or the save, clear and
                // search buttons keep reflecting the old count.
                adapter.results.remove(position);
                adapter.notifyDataSetChanged();
                refreshUi();
            }
        };

        ListView resultArea = findViewById(R.id.result_area);
        resultArea.setAdapter(adapter);
        // Inflating with the list as parent gives the header the list's layout params without
        // attaching it; addHeaderView does the attaching.
        resultArea.addHeaderView(inflateView(R.layout.parcel_tracking_header, resultArea));
        footerView = inflateView(R.layout.parcel_tracking_footer, resultArea);
        resultArea.addFooterView(footerView);

        Button saveBtn = findViewById(R.id.btn_save_my_parcel);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries that pass filterNotRegistered can be saved, so this error shows
                // even when the list has rows but none qualify. Logged-out users instead get a
                // dialog whose second button, response 8, opens login. A successful login returns
                // as request 8001 and calls openRegisterMyParcel.
                if (filterNotRegistered(adapter.results).isEmpty()) {
                    showSelectErrorDialog();
                } else {
                    if (isLoggedIn()) {
                        openRegisterMyParcel();
                    } else {
                        DialogData data = new DialogData();
                        data.setTitle(getString(R.string.info_need_login_title));
                        data.setMessage(getString(R.string.info_need_login_description));
                        data.setButtonText(getString(R.string.dialog_button_cancel));
                        data.setSecondButtonText(getString(R.string.str_nexet));
                        data.setSecondButtonResponse(8);
                        data.setDialogId("DIALOG_ID_REGISTER_MY_PARCEL_REQUIRE_LOGIN");
                        requestShowDialog(data);
                    }
                }
            }
        });

        Button clearBtn = findViewById(R.id.btn_clear_results);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearConfirm();
            }
        });

        setupAboutLink();

        // The top page's inquiry opens this screen with the slip number to track.
        String slipNo = getIntent().getStringExtra("slip_number");
        // This runs only on a fresh start. After recreation the restored list already holds the
        // result, so a second search would be rejected as a duplicate and show an error dialog.
        if (savedInstanceState == null && slipNo != null) {
            searchWindow.setSlipNumber(slipNo);
            startSearch(slipNo);
        }
    }

    final void setupAboutLink() {
        TextView text = findViewById(R.id.about_my_parcel);
        String originalTextStr = text.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(originalTextStr);
        ClickableSpan href = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAboutMyParcelDialog();
            }
        };

        // The span covers the whole text, from 0 to its length, so a tap anywhere on it opens the
        // dialog.
        ssb.setSpan(href, 0, originalTextStr.length(),
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R);
        text.setText(ssb);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpan, and the dialog
        // would never open.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The second button's response is handled in onDialogResponse under this dialog id, where it
     * opens the FAQ page.
     */
    private void showAboutMyParcelDialog() {
        DialogData data = new DialogData();
        data.setTitle(getString(R.string.dialog_title_about_my_parcel));
        data.setMessage(getString(R.string.dialog_msg_about_my_parcel));
        data.setButtonText(getString(R.string.close));
        data.setStyle(0);
        data.setSecondButtonText(getString(R.string.dialog_btn_show_detail));
        data.setSecondButtonResponse(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k);
        data.setDialogId("DIALOG_ID_ABOUT_MY_PARCEL");
        requestShowDialog(data);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The copy is an ArrayList, which is Serializable. The cast is needed because
        // putSerializable does not accept the List type, and onCreate casts it back unchecked.
        List<TrackingResult> searchResult = new ArrayList<>(adapter.results);
        outState.putSerializable("BUNDLE_KEY_TRACKING_RESULTS", (Serializable) searchResult);
    }

    private View inflateView(int resource, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this);
        return inflater.inflate(resource, parent, false);
    }

    private void startQrCodeReader() {
        // There are three outcomes: no camera shows a message and stops, no permission needed
        // launches the reader at once, and otherwise permission is requested with code 257. That
        // request resumes in continueWithPermission or continueWithoutPermission.
        if (!CameraChecker.hasCamera(getApplicationContext())) {
            DialogData data = new DialogData();
            data.setMessage(getString(R.string.str_camera_er));
            data.setButtonText(getString(R.string.str_ok));
            requestShowDialog(data);
            return;
        }
        if (!CameraChecker.needsCameraPermission(getApplicationContext())) {
            startInquiryBarcodeReaderActivity(8101, false);
            return;
        }
        requestPermission(257, "android.permission.CAMERA");
    }

    final void startSearch(String slipNo) {
        // The keyboard is hidden whether or not the number passes validation.
        hideKeyboard(findViewById(R.id.search_window));

        // A null result means the number passed every check; anything else is the dialog to show
        // in place of a search.
        DialogData error = validateSlipNo(slipNo);
        if (error != null) {
            requestShowDialog(error);
            return;
        }

        requestTracking(slipNo);
    }

    /**
     * Checks run in order, and the first failure returns its dialog. Empty or null input is caught
     * before the format check, and a well-formed number already in the list fails only at the
     * duplicate check.
     */
    private DialogData validateSlipNo(String slipNo){
        if (slipNo == null || slipNo.equals("")) {
            DialogData data = new DialogData();
            data.setTitle(getString(R.string.str_poptitle_input_err));
            data.setMessage(getString(R.string.str_popmsg_slipno_noinput));
            data.setButtonText(getString(R.string.str_ok));
            return data;
        } else if (!PhoneNumberFormatter.isValidSlipNumber(slipNo)) {
            DialogData data = new DialogData();
            data.setTitle(getString(R.string.str_poptitle_input_err));
            data.setMessage(getString(R.string.str_popmsg_slipno_err));
            data.setButtonText(getString(R.string.str_ok));
            return data;
        }
        else if (isDuplicate(slipNo)) {
            DialogData data = new DialogData();
            data.setTitle(getString(R.string.str_poptitle_input_err));
            data.setMessage(getString(R.string.dialog_msg_duplicated));
            data.setButtonText(getString(R.string.str_ok));
            return data;
        }
        return null;
    }

    /**
     * This is a linear scan over every stored result. Both sides go through the same
     * normalization, so inputs that differ only in what normalizeDigits removes count as the same
     * slip.
     */
    private boolean isDuplicate(String slipNo) {
        List<TrackingResult> entries = adapter.results;
        for (TrackingResult entry : entries) {
            // Stored entry and input are both passed through normalizeDigits before comparing.
            String existingSlipNo = PhoneNumberFormatter.normalizeDigits(entry.displaySlipNumber);
            if (existingSlipNo.equals(PhoneNumberFormatter.normalizeDigits(slipNo))) {
                return true;
            }
        }
        return false;
    }

    private void requestTracking(String slipNo) {
        // The success and error callbacks each close and clear the shared progress dialog first.
        // Success appends the parcel to the list; failure shows an error dialog under the
        // search-error id.
        final ApiCall apiCall = ApiCall.create(new TrackingRequest(slipNo), new ApiCall.SuccessCallback<ParcelDetail>() {
            @Override
            public void onSuccess(ParcelDetail apiResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                addResult(apiResponse);
            }
        }, new ApiCall.ApiErrorListener() {
            @Override
            public void onError(ApiConstants.ApiName kind, ApiConstants.ConnectionErrorType reason, int statusCode, String message, List errors) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                showSearchErrorDialog(kind, reason, statusCode, message, errors);
            }
        });

        // A dialog that is already showing is reused instead of stacking a second spinner over it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialogFactory.createProgressDialog(this, ProgressDialog.STYLE_SPINNER);
            progressDialog.setOnCancelListener(new Dialog.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, for example with back, aborts the request, so neither
                    // callback should then add a result or show an error.
                    apiCall.cancel();
                    progressDialog = null;
                }
            });
            progressDialog.show();
        }
        // The call starts only after the progress dialog and its cancel listener are in place.
        apiCall.execute();
    }

    private void showSearchErrorDialog(ApiConstants.ApiName kind, ApiConstants.ConnectionErrorType reason, int statusCode, String message, List errors) {
        DialogData data = ErrorDialogFactory.createErrorDialog(this, kind, reason, statusCode, message, errors);
        // The id lets onDialogResponse send response 8 from this dialog to a re-login that retries
        // the search.
        data.setDialogId("DIALOG_ID_SEARCH_API_ERROR");
        requestShowDialog(data);
    }

    private void addResult(ParcelDetail response) {
        // Results are appended, so the newest is always last, which is the row scrollToLastResult
        // targets.
        adapter.results.add(response.detail);
        adapter.notifyDataSetChanged();
        refreshUi();
        // scroll once the list has laid out the new row
        findViewById(R.id.result_area).postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToLastResult();
            }
        }, 100L);
    }

    private void scrollToLastResult() {
        ListView resultArea = findViewById(R.id.result_area);
        // The ListView count includes the header and footer. With two results it is 4, so index 3
        // selects the footer and brings the bottom of the list into view.
        resultArea.setSelection(resultArea.getCount() - 1);
    }

    final void refreshUi() {
        boolean hasResults = hasResults();

        // Once the list is full, both ways of starting a search are disabled; removing or clearing
        // rows enables them again on the next refreshUi.
        findViewById(R.id.btn_qr_code).setEnabled(!isResultFull());
        findViewById(R.id.btn_search).setEnabled(!isResultFull());

        TextView footerCaption = footerView.findViewById(R.id.footer_caption);
        // The footer caption shows the tutorial text when there are results, and the empty-list
        // text otherwise.
        footerCaption.setText(hasResults ? R.string.tracking_tutorial : R.string.empty_result);

        Button saveBtn = findViewById(R.id.btn_save_my_parcel);
        saveBtn.setEnabled(hasResults);

        Button clearBtn = findViewById(R.id.btn_clear_results);
        clearBtn.setEnabled(hasResults);
    }

    private boolean hasResults() {
        // This uses the adapter's own count, not the ListView's, so the header and footer are not
        // included.
        return adapter.getCount() > 0;
    }

    final boolean isResultFull() {
        // This is true once the adapter's count reaches the constant it is compared with. Using >=
        // keeps it true even if the count somehow exceeds that constant.
        return adapter.getCount() >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k;
    }

    /**
     * This dialog sets no dialog id, so none of the id branches in this class's onDialogResponse
     * match its response 6.
     */
    private void showRemoveConfirm() {
        DialogData data = new DialogData();
        data.setTitle(getString(R.string.dialog_title_confirm_remove));
        data.setMessage(getString(R.string.dialog_msg_confirm_remove1));
        data.setButtonText(getString(R.string.str_no));
        data.setSecondButtonText(getString(R.string.str_yes));
        data.setSecondButtonResponse(6);
        requestShowDialog(data);
    }

    private void showClearConfirm() {
        DialogData data = new DialogData();
        data.setTitle(getString(R.string.dialog_title_confirm_remove));
        data.setMessage(getString(R.string.dialog_msg_confirm_remove2));
        data.setButtonText(getString(R.string.str_no));
        data.setSecondButtonText(getString(R.string.str_yes));
        data.setSecondButtonResponse(4);
        data.setDialogId("DIALOG_ID_CONFIRM_CLEAR");
        requestShowDialog(data);
    }

    private void showSelectErrorDialog() {
        DialogData data = new DialogData();
        data.setTitle(getString(R.string.str_poptitle_select_err));
        data.setMessage(getString(R.string.dialog_msg_select_err));
        data.setButtonText(getString(R.string.str_ok));
        requestShowDialog(data);
    }

    /**
     * Back and the close button both come here. Leaving without a prompt happens only when the
     * list is empty, because the results exist only in this screen's state.
     */
    final void handleExit() {
        if (hasResults()) {
            showRemoveConfirm();
        } else {
            finish();
        }
    }

    @Override
    public final boolean onDialogResponse(String dialogId, int response, Object args) {
        // The base class gets the first chance; when it consumes the response, none of the
        // branches below run.
        if (super.onDialogResponse(dialogId, response, args)) {
            return true;
        }
        else if ("DIALOG_ID_CONFIRM_CLEAR".equals(dialogId) && response == 4) {
            adapter.results.clear();
            adapter.notifyDataSetChanged();
            refreshUi();
            return true;
        } else if ("DIALOG_ID_REGISTER_MY_PARCEL_REQUIRE_LOGIN".equals(dialogId)) {
            switch (response) {
                case 8:
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 8001);
                    return true;
            }
        }
        else if ("DIALOG_ID_ABOUT_MY_PARCEL".equals(dialogId)) {
            switch (response) {
                case 10:
                    ExternalLinks.openUrl(
                            this, "https://faq.example/app/answers/list/p/207?utm_source=kmapp");
                    return true;
            }
        }
        else if ("DIALOG_ID_SEARCH_API_ERROR".equals(dialogId)) {
            switch (response) {
                case 8:
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_session_expired", true);
                    startActivityForResult(intent, 8002);
                    break;
            }
            return true;
        }
        return false;
    }

    final void openRegisterMyParcel() {
        List<TrackingResult> entries = adapter.results;
        List<TrackingResult> targets = filterNotRegistered(entries);
        Intent intent = MyParcelRegisterActivity.newIntent(this, targets);
        startActivity(intent);
    }

    /**
     * An entry is kept only when showSender is true and its service type is registrable. For
     * example, three results where one has showSender false give a list of two. The input list is
     * never changed.
     */
    private static List<TrackingResult> filterNotRegistered(List<TrackingResult> entries) {
        List<TrackingResult> result = new ArrayList<>();
        for (TrackingResult detail : entries) {
            if (detail.showSender && !ParcelStatusChecks.isNotRegistrable(detail.serviceType)) {
                result.add(detail);
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8001 continues saving after login, 8002 retries the last typed search after re-login,
        // and 8101 carries a slip number read by the barcode reader. Any result other than
        // RESULT_OK does nothing.
        switch (requestCode) {
            case 8001:
                if (resultCode == RESULT_OK) {
                    openRegisterMyParcel();
                }
                break;
            case 8002:
                if (resultCode == RESULT_OK) {
                    // This reads the field's current text, so an edit made before the login
                    // finishes is what gets searched.
                    startSearch(searchWindow.getSlipNumber());
                }
                break;
            case 8101:
                if (resultCode == RESULT_OK) {
                    // The scanned number is also put into the search field, so a later retry
                    // through 8002 uses it.
                    String slipNo = data.getStringExtra("slip_number");

                    searchWindow.setSlipNumber(slipNo);
                    startSearch(slipNo);
                }
        }
    }

    @Override
    protected final void continueWithPermission(int grantedRequestCode, @NonNull String grantedPermission) {
        Logger.log(Log.DEBUG, TAG, "continueWithPermission - requestCode: " + grantedRequestCode + " permission: " + grantedPermission, null);

        switch (grantedRequestCode) {
            case 257:
                startInquiryBarcodeReaderActivity(8101, false);
                break;
        }
    }

    @Override
    protected final void continueWithoutPermission(int deniedRequestCode, @NonNull String deniedPermission) {
        Logger.log(Log.DEBUG, TAG, "continueWithoutPermission - requestCode: " + deniedRequestCode + " permission: " + deniedPermission, null);

        // Every denied permission gets the camera dialog, whatever the request code.
        showCameraPermissionDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This refreshes the button and caption state each time the screen returns, which also
        // sets it the first time after onCreate.
        refreshUi();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through handleExit, so it shows the same remove
        // confirmation as the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
