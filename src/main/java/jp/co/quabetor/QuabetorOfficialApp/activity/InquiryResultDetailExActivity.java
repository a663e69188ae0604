/*
 * Shows the details of one tracking inquiry, using the service type, slip number and inquiry XML
 * passed in the Intent. onCreate checks these extras and closes the screen early if the service
 * type is missing or is neither EXPRESS nor UPSSVC, or if the XML is empty. Otherwise it sets
 * section visibility and calls showInquiryDetail, which parses the XML, binds the top-level values
 * into the layout and inflates one row per detail item. A GestureDetector gets only touches on the
 * header logo and calls this activity's listener methods, where a double tap closes the screen
 * with result code 91.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.helper.ActivityHelper;
import jp.co.quabetor.QuabetorOfficialApp.model.inquiry.InquiryResponse;
import jp.co.quabetor.QuabetorOfficialApp.model.inquiry.InquiryResponse.DetailList.InquiryDetailItem;
import jp.co.quabetor.QuabetorOfficialApp.parser.InquiryParserFactory;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Implements both gesture interfaces so that passing this to the GestureDetector constructor also
 * makes it the double-tap listener; of the callbacks, only onDown and onDoubleTap return true.
 */
public class InquiryResultDetailExActivity extends BaseActivity implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

    // 送り状No.
    private String denpyoNumber;
    // 問い合わせ結果のXML
    private String inquiryXml;
    // 宅配商品
    private ServiceType serviceType = null;

    /**
     * Created in onCreate and kept as a field so the anonymous touch listener on the header logo
     * can reach it.
     */
    GestureDetector gestureDetector;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // A missing service_type extra gives null here, and the screen closes before any layout is
        // inflated.
        serviceType = (ServiceType) intent.getSerializableExtra("service_type");
        if (serviceType == null) {
            finish();
            return;
        }

        setContentView(R.layout.inquiry_result_detail_ex);

        // サービス種別に応じて、対象外のセクションの表示状態を切り替える。
        if (serviceType == ServiceType.EXPRESS) {
            // Each accepted type applies the same visibility value to the other type's section, so
            // only the section for its own type keeps its layout state.
            query(R.id.inquiry_result_detail_ex_tracking).visibility(
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        } else if (serviceType == ServiceType.UPSSVC) {
            query(R.id.inquiry_result_detail_ex_express).visibility(
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        } else {
            // Any other service type ends here, so the code below runs only for EXPRESS or UPSSVC.
            finish();
            return;
        }

        // Close the activity when clicking "Back" button.
        query(R.id.back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Double tap to close.
        gestureDetector = new GestureDetector(this);
        // The detector's return value is passed back, so onDown returning true keeps the rest of
        // each touch on the logo coming to the detector.
        findViewById(R.id.header_logo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // May be null; it is passed unchanged to the parser's getResponse to select the response.
        denpyoNumber = intent.getStringExtra("denpyo_number");

        // 問い合わせ詳細を画面に表示する。
        inquiryXml = intent.getStringExtra("inquiry_xml");
        // Null or empty XML closes the screen, so showInquiryDetail is only reached with some text
        // to parse.
        if (inquiryXml != null && !inquiryXml.equals("")) {
            showInquiryDetail();
        } else {
            finish();
        }
    }

    /**
     * 問い合わせ詳細を画面に表示する。
     */
    private void showInquiryDetail() {
        // 問い合わせ詳細を取得する。
        InquiryResponse inquiry = InquiryParserFactory.create(inquiryXml).getResponse(denpyoNumber);
        // The top-level values are bound before any detail rows exist; each row gets its own
        // values later through bindValuesTo.
        ActivityHelper.bindValues(inquiry.getValues());

        if (serviceType == ServiceType.MAILSVC) {
            return;
        }

        String lastDescriptionMessage = StringUtils.emptyIfNull(
                (String) inquiry.getValues().get("LastDescriptionMessage"));
        String lastDescriptionMessage3 = StringUtils.emptyIfNull(
                (String) inquiry.getValues().get("LastDescriptionMessage3"));
        TextView lastDescriptionMsg = (TextView) findViewById(R.id.LastDescriptionMessage);
        // The label is hidden only when both parts are empty. Otherwise they are joined with no
        // separator, so "A" and "" shows "A".
        if (lastDescriptionMessage.equals("") && lastDescriptionMessage3.equals("")) {
            lastDescriptionMsg.setVisibility(
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        } else {
            lastDescriptionMsg.setText(lastDescriptionMessage + lastDescriptionMessage3);
            lastDescriptionMsg.setVisibility(View.VISIBLE);
        }

        // 明細項目のリスト
        List<InquiryDetailItem> inquiryDetailItems = inquiry.details.getItems();

        // 項目内容領域
        LinearLayout expressLayout = (LinearLayout) findViewById(R.id.inquiry_result_detail_ex_express);
        LayoutInflater inflater = getLayoutInflater();

        // 明細項目ごとに表示する
        for (int i = 0, size = inquiryDetailItems.size(); i < size; i++) {
            // The label is added to the item's values before binding, so index 0 shows "No.1" and
            // index 2 shows "No.3".
            InquiryDetailItem item = inquiryDetailItems.get(i);
            // タイトルの伝票No を作成する。
            item.put("DenpyoNumberLabel", "No." + (i + 1));
            // 明細項目表示
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.inquiry_result_detail_ex_express_item, null);
            expressLayout.addView(layout);

            // Only the last row, index size-1, gets the closing background and extra bottom
            // padding. With one item, that row is also the first; with no items, the loop body
            // never runs.
            if (i == (inquiryDetailItems.size() - 1)) {
                // 最後
                // 最後の行の背景を設定する
                layout.setBackgroundResource(R.drawable.list_bg_w_last2);
                // 一覧表下にpadding追加
                DisplayMetrics metricsB = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metricsB);
                // 18 is scaled by scaledDensity, which includes the user's font scale, and
                // truncated; at 3.0 this adds 54 pixels to the row's existing bottom padding.
                int dp18 = (int) (18.0f * metricsB.scaledDensity);

                layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(),
                        layout.getPaddingBottom() + dp18);
            }

            // Binding runs after the row is added and after the DenpyoNumberLabel put, so the
            // numbered title is among the bound values.
            ActivityHelper.bindValuesTo(layout, item.getValues());
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The caller receives result code 91. The exit animation runs with no enter animation for
        // the screen underneath.
        setResult(91);
        finish();
        overridePendingTransition(0, R.anim.slide_close_exit);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Taking the down event keeps the rest of the gesture coming to the non-clickable header.
        return true;
    }

    /**
     * The remaining callbacks return false or do nothing, so scrolls, flings, long presses and
     * single taps on the header are left unhandled.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
