/*
 * Shows the details of one office from the HashMap passed in the Intent as "result_map". It binds
 * all values into the layout, then changes views according to specific keys. Those keys control a
 * map button that opens the "Map" URI in another app, the driver's mobile number with hyphens, the
 * opening-hours, deadline and address blocks for Madoguchi_Cd "A" or "B", and the parking and
 * 24-hour marks for flag "1". Both phone numbers get listeners that open the dialer with the
 * number as displayed. A double tap on the header logo closes the screen with result code 91.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.helper.ActivityHelper;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

public class OfficeDetailActivity extends BaseActivity implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

    // 事業所詳細情報
    HashMap<String, Object> resultMap;

    boolean driverResultShown = false;

    GestureDetector gestureDetector;

    /** 時間帯指定 当配送検索フラグ */
    private boolean searchDriver = false;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.office_detail);

        // 検索結果を受け取る
        Intent intent = getIntent();
        // Besides the general binding, the code below reads the keys Map, H_HandyPhoneNumber,
        // Madoguchi_Cd, Ji_Parking_Flg and Ji_24H_Flg.
        resultMap = (HashMap<String, Object>) intent.getSerializableExtra("result_map");
        // 時間帯指定 当配送検索フラグを取得
        searchDriver = getIntent().getBooleanExtra("search_driver", false);

        query(R.id.back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // 時間帯指定 当配送検索の場合
        if (searchDriver) {
            // The driver result block is only ever made visible here; when the flag is false it
            // keeps its layout visibility.
            query(R.id.search_driver_result).visibility(View.VISIBLE);
        }

        gestureDetector = new GestureDetector(this);
        findViewById(R.id.header_logo).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The steps below run after this general binding and then change visibility and the
        // H_HandyPhoneNumber text.
        ActivityHelper.bindValues(resultMap);

        // 地図ボタン表示
        if (resultMap.get("Map") != null) {
            query(R.id.map_button_layout).visibility(View.VISIBLE);
            query(R.id.map_button).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URI string is read from the map when the button is clicked, not when the
                    // listener is created.
                    String mapDisplaySmartPhone = (String) resultMap.get("Map");

                    // 他アプリ起動
                    Intent locationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapDisplaySmartPhone));
                    startActivity(locationIntent);
                }
            });
        }

        // ドライバーの携帯電話番号
        String handyPhoneNumber = (String) resultMap.get("H_HandyPhoneNumber");
        if (handyPhoneNumber != null && !handyPhoneNumber.equals("")) {
            // A non-empty driver number hides the group shown when there is no driver contact.
            query(R.id.contact_no_driver_group).visibility(View.GONE);
            StringBuilder handyPhoneBuilder = new StringBuilder();
            // Only 11-digit numbers are split 3-4-4, so 01234567890 becomes 012-3456-7890. Numbers
            // of any other length are shown unchanged.
            if (handyPhoneNumber.length() == 11) {
                handyPhoneBuilder.append(handyPhoneNumber.substring(0, 3));
                handyPhoneBuilder.append("-");
                handyPhoneBuilder.append(handyPhoneNumber.substring(3, 7));
                handyPhoneBuilder.append("-");
                handyPhoneNumber = handyPhoneNumber.substring(7);
            }
            handyPhoneBuilder.append(handyPhoneNumber);
            query(R.id.H_HandyPhoneNumber).text(handyPhoneBuilder.toString());
        }

        String madoguchiCode = (String) resultMap.get("Madoguchi_Cd");
        // If the code is null or anything other than exactly "A" or "B", the three groups keep
        // their layout state.
        if (madoguchiCode != null && ((madoguchiCode.equals("A") || madoguchiCode.equals("B")))) {
            // 営業時間などの表示ブロックを有効化
            query(R.id.opening_hours_group).visibility(View.VISIBLE);
            query(R.id.shipping_time_deadline_group).visibility(View.VISIBLE);
            query(R.id.address_group).visibility(View.VISIBLE);
        }

        // This check runs after the Madoguchi branch, so it reflects whether the address group was
        // just shown. When that group is hidden, the office code row takes the last-row background
        // instead.
        if (findViewById(R.id.address_group).getVisibility() != View.VISIBLE) {
            // 住所欄が非表示の場合、事業所コード欄を最後の行の背景にする
            findViewById(R.id.Ji_Jigyo_Cd_group).setBackgroundResource(R.drawable.list_bg_w_last);
        }

        // 駐車場
        String parkingFlag = (String) resultMap.get("Ji_Parking_Flg");
        // Only the exact string "1" shows the mark; null, empty or any other value leaves it as
        // the layout set it.
        if (StringUtils.isNotEmpty(parkingFlag)) {
            if (parkingFlag.equals("1")) {
                findViewById(R.id.ParkingMark).setVisibility(View.VISIBLE);
            }
        }

        // 24時間
        String H24Flg = (String) resultMap.get("Ji_24H_Flg");
        if (StringUtils.isNotEmpty(H24Flg)) {
            if (H24Flg.equals("1")) {
                findViewById(R.id.Open24Mark).setVisibility(View.VISIBLE);
            }
        }

        // ドライバーの携帯電話番号電話かけるボタン
        View.OnClickListener clickL = createPhoneClickListener(query(R.id.H_HandyPhoneNumber).getText());
        // The number is taken from the displayed text when the listener is built, so a formatted
        // driver number includes its hyphens. The text view and the button share one listener.
        findViewById(R.id.H_HandyPhoneNumber).setOnClickListener(clickL);
        findViewById(R.id.drivers_telephone_button).setOnClickListener(clickL);

        // 事業所電話番号
        clickL = createPhoneClickListener(query(R.id.Ji_Kokyaku_Tel).getText());
        // The office number is likewise taken as displayed after bindValues and shared by its text
        // view and its button.
        findViewById(R.id.Ji_Kokyaku_Tel).setOnClickListener(clickL);
        findViewById(R.id.office_telephone_button).setOnClickListener(clickL);
    }

    /**
     * 電話番号に発信するクリックリスナーを作成する。
     */
    private View.OnClickListener createPhoneClickListener(final String phoneNumber) {
        // phoneNumber is final so the anonymous listener can use it; any hyphens go into the tel:
        // URI unchanged.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the dialer with the number; placing the call is left to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        };
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The caller receives result code 91, and the screen closes with only an exit animation.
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
     * The remaining callbacks return false or do nothing, so other gestures on the header are left
     * unhandled.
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
