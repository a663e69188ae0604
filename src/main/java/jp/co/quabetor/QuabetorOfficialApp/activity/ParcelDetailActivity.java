/*
 * Shows the delivery-status detail for one slip number and lets the user act on it: copy the
 * number, register a widget, edit a memo, add or remove the parcel from their list, and open pages
 * for changing how it is received. onCreate reads the intent extras and calls loadParcelDetail.
 * That request chains into loadImportantInfo, which always ends in showDetail; showDetail rebuilds
 * every section from the shared detail field and then runs the follow-up chosen by a ResultMode
 * value. Dialog answers come back through onDialogResponse, keyed by dialog ID. Login and web-view
 * round trips come back through onActivityResult, keyed by request code, and re-run the action
 * they interrupted. The fields fromMyList and rcvSndKbn decide the memo, add and delete paths and
 * change after a successful add or delete; pendingIsHome and pendingUrl remember which web page to
 * reopen after a re-login.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.CustomWebViewActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.web.WebViewIntents;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.request.BarcodeRequest;
import jp.co.quabetor.QuabetorOfficialApp.api.request.ImportantInfoRequest;
import jp.co.quabetor.QuabetorOfficialApp.api.request.MemoUpdateRequest;
import jp.co.quabetor.QuabetorOfficialApp.api.request.MyParcelAddRequest;
import jp.co.quabetor.QuabetorOfficialApp.api.request.MyParcelDeleteRequest;
import jp.co.quabetor.QuabetorOfficialApp.api.request.ParcelDetailRequest;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.info.ImportantInfoData;
import jp.co.quabetor.QuabetorOfficialApp.parcel.ParcelDeliveryView;
import jp.co.quabetor.QuabetorOfficialApp.parcel.ParcelDetailLabelDataView;
import jp.co.quabetor.QuabetorOfficialApp.parcel.ParcelServiceNameView;
import jp.co.quabetor.QuabetorOfficialApp.parcel.ParcelStatusBarView;
import jp.co.quabetor.QuabetorOfficialApp.parcel.ParcelUtils;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.TrackingResult;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelStatusChecks;
import jp.co.quabetor.QuabetorOfficialApp.util.ExternalLinks;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.view.ImportantInfoView;

/**
 * <pre>
 * 配送状況詳細画面アクティビティ
 * </pre>
 */

public class ParcelDetailActivity extends BaseActivity {
    /**
     * Read from the intent and sent with every parcel request and web-page intent; getStringExtra
     * yields null when the extra is absent.
     */
    private String slipNumber;
    /**
     * Set only by createMyListIntent, so it is null for other entry points; it is passed unchanged
     * to the detail, memo-update and delete requests.
     */
    private String parcelId;

    /**
     * Null until the first detail request succeeds; each later reload replaces it before
     * showDetail reads it.
     */
    ParcelDetail detail;
    /**
     * Picks the delete button over the add button and the direct memo-update path in saveMemo. A
     * successful add sets it to true and a successful delete sets it to false, without rebuilding
     * the views.
     */
    boolean fromMyList;

    /**
     * saveMemo treats "01" as the receive side and any other value, null included, as the send
     * side; addMyParcel overwrites it with "01" or "02".
     */
    String rcvSndKbn;

    /**
     * Set only by createNoticeIntent and forwarded to every web-page intent; otherwise null.
     */
    private String noticeType;

    /**
     * Kept from the last successful important-info request; a failed request leaves the earlier
     * value in place.
     */
    ImportantInfoData importantInfo;
    /**
     * Three states: TRUE or FALSE records a pending home or other change page, and null means no
     * change page is pending. openDeliveryChangeWeb sets it and clears pendingUrl, and openWebPage
     * does the reverse, so at most one of the two is set.
     */
    private Boolean pendingIsHome;
    /**
     * The index string from a recent-place link, kept so the same page can be reopened after the
     * web view reports an expired session.
     */
    private String pendingUrl;

    /**
     * Selects the follow-up action that showDetail runs after a reload. NONE does nothing extra,
     * ADD_MY_PARCEL restarts the add-to-my-parcel flow, CHANGE_HOME opens the home delivery change
     * page and CHANGE_OTHER opens the other-place change page. The values are used only within
     * this activity.
     */
    static final class ResultMode {
        public static final int MODE_NONE = 1;
        public static final int MODE_ADD_MY_PARCEL = 2;
        public static final int MODE_CHANGE_HOME = 3;
        public static final int MODE_CHANGE_OTHER = 4;

        protected ResultMode() {
        }
    }

    /**
     * Carries only the slip number, so fromMyList falls back to false and the add button is shown.
     * The multi-part note also uses it to open the parent slip in a new instance of this activity.
     */
    public static Intent createIntent(Context context, String slipNumber){
        Intent intent = new Intent(context, ParcelDetailActivity.class);
        intent.putExtra("INTENT_KEY_SLIP_NUMBER",slipNumber);

        return intent;
    }

    /**
     * Like createIntent but also carries a notice type, which later rides along on every web-page
     * intent.
     */
    public static Intent createNoticeIntent(Context context, String slipNumber, String noticeType){
        Intent intent = new Intent(context, ParcelDetailActivity.class);
        intent.putExtra("INTENT_KEY_SLIP_NUMBER",slipNumber);
        intent.putExtra("INTENT_KEY_NOTICE_TYPE", noticeType);

        return intent;
    }

    /**
     * Sets the from-list flag, so the delete button and the direct memo-update path are used. The
     * receive/send code decides the side for memo updates and deletes.
     */
    public static Intent createMyListIntent(Context context, String parcelId, String slipNumber, String rcvSndKbn){
        Intent intent = new Intent(context, ParcelDetailActivity.class);
        intent.putExtra("INTENT_KEY_PARCEL_ID",parcelId);
        intent.putExtra("INTENT_KEY_SLIP_NUMBER",slipNumber);
        intent.putExtra("INTENT_KEY_RCV_SND_KBN",rcvSndKbn);
        intent.putExtra("INTENT_KEY_FROM_MY_LIST",true);

        return intent;
    }

    // エラーダイアログに渡す再実行用のオプション
    private static List<String> createRetryOption(boolean flag) {
        // The flag becomes a one-element list of its string form, such as true giving ["true"];
        // parseFirstFlag reads it back when the error dialog's login button is chosen, so the
        // retry targets the same side.
        List<String> option = new ArrayList<>();
        option.add(String.valueOf(flag));
        return option;
    }

    /**
     * Each history row spans the full width and wraps its content vertically.
     */
    private static void addViewTo(ViewGroup target, ParcelDeliveryView view) {
        target.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds one linked line per recent place under the shared prefix. Entries that are null or have
     * an empty name are skipped without using up a number, so dispCount is the 1-based position
     * among shown entries. Example: [A, null, B] gives A the string "1" and B the string "2", and
     * that string is what openWebPage receives.
     */
    private void addRecentPlaces(List<ParcelDetail.RecentPlace> recentPlaces, LinearLayout recentPlaceLayout) {
        // A pixel size, which is why setTextSize below uses COMPLEX_UNIT_PX so the value is not
        // scaled a second time.
        float fontSize = this.getResources().getDimensionPixelSize(R.dimen.header5_font_size);
        float margin = this.getResources().getDimensionPixelSize(R.dimen.height_margin_item_normal);
        String prefix = this.getResources().getString(R.string.nakaten);
        int color = getResources().getColor(R.color.cx_text);
        int dispCount = 1;
        for(ParcelDetail.RecentPlace place:recentPlaces){
            if(place == null || "".equals(place.name)){
                continue;
            }
            // Copied into a final local so each click handler keeps its own number, not the
            // counter's later value.
            final String clickableString = String.valueOf(dispCount);
            TextView view = new TextView(this);
            view.setText(prefix + place.name);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            view.setTextColor(color);
            view.setLinkTextColor(color);

            // The span starts after the prefix, so only the place name is clickable and the prefix
            // stays plain text.
            ParcelUtils.setClickableSpanRange(view, prefix.length(), view.getText().toString().length(), new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openWebPage(clickableString);
                }
            });

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int)margin;
            recentPlaceLayout.addView(view, new LinearLayout.LayoutParams(params));
            dispCount++;
        }
    }

    /**
     * A row is kept when either the box number or the password is non-empty; rows with both empty
     * are dropped, so showDeliveryBoxes can tell whether anything is left to show.
     */
    private static void addDeliveryPart(List<String[]> output, String name, String boxNo, String boxCd) {
        if(StringUtils.isNotEmpty(boxNo) || StringUtils.isNotEmpty(boxCd)) {
            output.add(new String[]{name, boxNo, boxCd});
        }
    }

    /**
     * The close button and a cancel both use id 0; the detail button uses id 10, which
     * onDialogResponse handles by opening the help page.
     */
    private void showEazyGuideDialog() {
        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.dialog_title_eazy_guid));
        dialogData.setMessage(getString(R.string.dialog_msg_eazy_guid));
        dialogData.setPositiveLabel(getString(R.string.str_close));
        dialogData.setPositiveId(0);
        dialogData.setNegativeLabel(getString(R.string.dialog_btn_show_detail));
        dialogData.setNegativeId(10);
        dialogData.setCancelId(0);
        dialogData.setDialogId("DIALOG_ID_EAZY_GUIDE");
        requestShowDialog(dialogData);
    }

    /**
     * Needs detail and its info to be set, so it runs only after loadParcelDetail succeeds. It can
     * run more than once on the same layout after a login-triggered reload, which is why dynamic
     * containers are cleared before they are refilled.
     */
    private void showDetail(ProgressDialog progressDialog, int resultMode) {
        // Local finals let the click handlers created below keep pointing to this response even if
        // a later reload replaces the field.
        final ParcelDetail detail = this.detail;
        final ParcelDetail.ParcelInfo info = detail.info;

        // 伝票番号
        final String formattedSlipNumber = PhoneNumberFormatter.formatPhoneNumber(info.slipNumber);
        // The formatted text is both shown and copied on long press, so the clipboard gets the
        // formatted form, not the raw slip number.
        TextView slipNumberText = (TextView) findViewById(R.id.slip_number);
        slipNumberText.setText(formattedSlipNumber);
        slipNumberText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, formattedSlipNumber));
                return true;
            }
        });
        // Registers the widget with the info captured in this pass, not with whatever a later
        // reload loads.
        findViewById(R.id.widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParcelUtils.registerWidget(ParcelDetailActivity.this, info);
            }
        });

        View registeredArea = findViewById(R.id.slip_no_registered_area);
        View unregisteredArea = findViewById(R.id.slip_no_unregistered_area);
        // When the lookup result does not count as found, the whole registered section is hidden
        // in favour of the unregistered one; the sections after this block still run and use
        // notFound to hide their own controls.
        if (ParcelStatusChecks.isFound(detail.info.resultCode)) {
            registeredArea.setVisibility(View.VISIBLE);
            unregisteredArea.setVisibility(View.GONE);

            ParcelServiceNameView serviceNameView = (ParcelServiceNameView) findViewById(R.id.service_name);
            serviceNameView.setData(info);
            serviceNameView.findViewById(R.id.service_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEazyGuideDialog();
                }
            });
            ((ParcelDetailLabelDataView) findViewById(R.id.from_to_name))
                    .setData(R.string.parcel_detail_label_from_to_name, info.fromToName);
            ((ParcelDetailLabelDataView) findViewById(R.id.product_name))
                    .setData(R.string.parcel_detail_label_product_name, info.productName);

            // 複数口の品名
            List<ParcelDetail.PartInfo> parts = info.parts;
            // Cleared first so a repeated showDetail does not pile up duplicate part rows.
            LinearLayout partBlock = (LinearLayout) findViewById(R.id.product_name_multiple_part_block);
            partBlock.removeAllViews();
            if (parts != null && parts.size() != 0) {
                partBlock.setVisibility(View.VISIBLE);
                for (ParcelDetail.PartInfo part : parts) {
                    ParcelDetailLabelDataView partView = new ParcelDetailLabelDataView(this);
                    String partLabel = part.label;
                    if (StringUtils.isNotEmpty(partLabel)) {
                        // A non-empty label gets one fixed character appended; an empty or null
                        // label is passed unchanged.
                        partLabel = partLabel + "\uff1a";
                    }
                    partView.setPartData(partLabel, part.name, part.note, true);
                    partBlock.addView(partView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                partBlock.setVisibility(View.GONE);
            }

            // 受け取り方法
            ParcelDetailLabelDataView rcvWayView = (ParcelDetailLabelDataView) findViewById(R.id.rcv_way);
            // Styling applies only when a receive method exists. A place code makes the value
            // normal weight and a link to a map page for that code; with no code it is bold and
            // not clickable.
            String rcvWay = info.rcvWay;
            rcvWayView.setData(R.string.parcel_detail_label_rcv_way, rcvWay);
            if (rcvWay != null && !"".equals(rcvWay)) {
                TextView rcvWayValue = (TextView) rcvWayView.findViewById(R.id.value_text);
                String placeCode = info.rcvPlaceCode;
                if (placeCode != null && !"".equals(placeCode)) {
                    rcvWayValue.setTypeface(Typeface.DEFAULT);
                    // The place code is inserted as it is into the map address through %s.
                    final String mapUrl = String.format("https://locations.delivery.example/smt/store01/map/%s/?p_f2=1&utm_source=app",
                            placeCode);
                    ParcelUtils.setClickableSpan(rcvWayValue, new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            ExternalLinks.openUrl(ParcelDetailActivity.this, mapUrl);
                        }
                    });
                } else {
                    rcvWayValue.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
            setTextOrHide(R.id.assessment_result_my_calender, info.assessmentResult);
            ((ParcelDetailLabelDataView) findViewById(R.id.price)).setData(R.string.parcel_detail_label_price, info.price);

            // 状況メッセージ
            TextView upperText = setTextOrHide(R.id.status_msg_upper, info.statusMessageUpper);
            // setTextOrHide returns each view so the status box can be hidden when all three
            // messages are hidden.
            TextView middleText = setTextOrHide(R.id.status_msg_middle, info.statusMessageMiddle);
            TextView bottomText = setTextOrHide(R.id.status_msg_bottom, info.statusMessageBottom);
            LinearLayout statusBox = (LinearLayout) findViewById(R.id.status_box);
            if (upperText.getVisibility() == View.GONE && middleText.getVisibility() == View.GONE
                    && bottomText.getVisibility() == View.GONE) {
                statusBox.setVisibility(View.GONE);
            } else {
                statusBox.setVisibility(View.VISIBLE);
                // Four known status colours select a matching bordered background; any other
                // colour keeps the default bordered background.
                int statusColor = ParcelStatusChecks.getStatusColor(info.statusCode);
                int background = R.drawable.cx_bg_border_soft;
                if (statusColor == R.color.status_safe_blue) {
                    background = R.drawable.cx_bg_border_soft_safe_blue;
                } else if (statusColor == R.color.status_urgent_red) {
                    background = R.drawable.cx_bg_border_soft_urgent_red;
                } else if (statusColor == R.color.status_deal_ice) {
                    background = R.drawable.cx_bg_border_soft_deal_ice;
                } else if (statusColor == R.color.status_complete_grey) {
                    background = R.drawable.cx_bg_border_soft_complete_glay;
                }
                statusBox.setBackgroundResource(background);
            }

            // 複数口の注記
            TextView multiPartNote1 = (TextView) findViewById(R.id.multi_part_note1);
            // Both notes are shown only for a multi-part kind that also has a parent slip number;
            // otherwise both are hidden.
            TextView multiPartNote2 = (TextView) findViewById(R.id.multi_part_note2);
            final String parentSlipNumber = detail.parentSlipNumber;
            if (ParcelStatusChecks.isMultiPart(info.multiPartKind) && StringUtils.isNotEmpty(parentSlipNumber)) {
                multiPartNote1.setVisibility(View.VISIBLE);
                multiPartNote2.setVisibility(View.VISIBLE);
                // Two leading spaces are added to the resource text, and the last three characters
                // of the result become the link to the parent slip's detail.
                multiPartNote2.setText("  ".concat(String.valueOf(getString(R.string.parcel_detail_note_multi_part_2))));
                ParcelUtils.setClickableSpanRange(multiPartNote2, multiPartNote2.getText().toString().length() - 3, multiPartNote2.length(),
                        new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                startActivity(createIntent(ParcelDetailActivity.this, parentSlipNumber));
                            }
                        });
            } else {
                multiPartNote1.setVisibility(View.GONE);
                multiPartNote2.setVisibility(View.GONE);
            }

            // ステータスバー
            ParcelStatusBarView statusBarView = (ParcelStatusBarView) findViewById(R.id.status_bar);
            // The error line is shown exactly when the status bar reports its data as invalid
            // after setData.
            statusBarView.setData(info);
            TextView statusBarErrMsg = (TextView) findViewById(R.id.status_bar_err_msg);
            if (statusBarView.isDataValid) {
                statusBarErrMsg.setVisibility(View.GONE);
            } else {
                statusBarErrMsg.setVisibility(View.VISIBLE);
            }
            showDeliveryBoxes(detail);

            // バーコード
            Button barcodeSiteButton = (Button) findViewById(R.id.btn_barcode_site);
            // barcodeValue serves two purposes: the site button opens it as an address, and the
            // image branch sends it to the barcode request.
            if (ParcelStatusChecks.hasBarcodeSite(info.barcodeKind)) {
                barcodeSiteButton.setVisibility(View.VISIBLE);
                final String barcodeUrl = info.barcodeValue;
                barcodeSiteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExternalLinks.openUrl(ParcelDetailActivity.this, barcodeUrl);
                    }
                });
            } else {
                barcodeSiteButton.setVisibility(View.GONE);
            }
            final ImageView barcodeImage = (ImageView) findViewById(R.id.barcode_image);
            if (ParcelStatusChecks.hasBarcodeImage(info.barcodeKind)) {
                barcodeImage.setVisibility(View.VISIBLE);
                String barcodeValue = info.barcodeValue;
                // Loaded in the background with no progress dialog and no cancel hook; a failure
                // just hides the image view.
                ApiCall.create(new BarcodeRequest(barcodeValue),
                        new ApiCall.OnSuccessListener<Bitmap>() {
                            @Override
                            public void onSuccess(ApiCall call, Bitmap bitmap) {
                                barcodeImage.setImageBitmap(bitmap);
                            }
                        },
                        new ApiCall.OnFailureListener() {
                            @Override
                            public void onFailure(ApiCall call, int statusCode, String responseBody, Throwable error) {
                                barcodeImage.setVisibility(View.GONE);
                            }
                        }).start();
            } else {
                barcodeImage.setVisibility(View.GONE);
            }
            setTextOrHide(R.id.note_message, info.noteMessage);

            // メモ
            View memoArea = findViewById(R.id.memo_area);
            // The memo area appears only for a logged-in user and a parcel that is not a special
            // service. It always starts read-only with the edit button shown and the save button
            // hidden; resetMemoEditing returns it to this state after a save.
            final EditText memoText = (EditText) findViewById(R.id.my_parcel_memo);
            final View memoEditButton = findViewById(R.id.btn_my_parcel_memo_edit);
            final View memoSaveButton = findViewById(R.id.btn_my_parcel_memo_save);
            if (!ParcelStatusChecks.isSpecialService(info.specialServiceKind) && isLoggedIn()) {
                memoArea.setVisibility(View.VISIBLE);
                memoText.setVisibility(View.VISIBLE);
                memoEditButton.setVisibility(View.VISIBLE);
                memoSaveButton.setVisibility(View.GONE);
                memoText.setText(info.memo);
                memoText.setEnabled(false);
                // Enter on key down only closes the keyboard and is consumed, so the field gets no
                // line break from the Enter key.
                memoText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });
                memoEditButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        memoText.setEnabled(true);
                        memoText.requestFocus();
                        memoEditButton.setVisibility(View.GONE);
                        memoSaveButton.setVisibility(View.VISIBLE);
                    }
                });
                // The click handler captures this pass's info, which saveMemo uses to check the
                // list-registration kind.
                memoSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveMemo(info);
                    }
                });
            } else {
                memoArea.setVisibility(View.GONE);
                memoText.setVisibility(View.GONE);
                memoEditButton.setVisibility(View.GONE);
                memoSaveButton.setVisibility(View.GONE);
            }
            TextView specialServiceMsg = (TextView) findViewById(R.id.special_service_msg);
            // The special-service message is shown under the same condition that hides the memo
            // area.
            if (ParcelStatusChecks.isSpecialService(info.specialServiceKind)) {
                specialServiceMsg.setVisibility(View.VISIBLE);
                specialServiceMsg.setText(info.specialServiceMessage);
            } else {
                specialServiceMsg.setVisibility(View.GONE);
            }
        } else {
            registeredArea.setVisibility(View.GONE);
            unregisteredArea.setVisibility(View.VISIBLE);
        }

        // デジタルキー
        TextView digitalKeyNote = (TextView) findViewById(R.id.digital_key_note);
        // Decided from the digital-key kind whether or not the parcel is found. The plain note is
        // used when neither home nor other change is allowed; if either is allowed, the change
        // variant is used.
        if (ParcelStatusChecks.isDigitalKey(info.digitalKeyKind)) {
            ParcelDetail.ChangeStatus keyChangeStatus = detail.changeStatus;
            digitalKeyNote.setText(!ParcelStatusChecks.isChangeable(keyChangeStatus.home) && !ParcelStatusChecks.isChangeable(keyChangeStatus.other)
                    ? R.string.parcel_detail_digital_key_note
                    : R.string.parcel_detail_digital_key_note_change);
            digitalKeyNote.setVisibility(View.VISIBLE);
        } else {
            digitalKeyNote.setVisibility(View.GONE);
        }
        setTextOrHide(R.id.impossible_reason, info.impossibleReason);

        // 配達規制
        TextView regulationText = (TextView) findViewById(R.id.delivery_regulation);
        // Hidden when the regulation text is empty or null.
        if (StringUtils.isEmpty(info.deliveryRegulation)) {
            regulationText.setVisibility(View.GONE);
        } else {
            regulationText.setVisibility(View.VISIBLE);
            String regulation = info.deliveryRegulation;
            if (ParcelStatusChecks.hasRegulationDetail(info.regulationDetailKind)) {
                // A fixed suffix is appended when a detail kind is present, and its last eight
                // characters become a link that scrolls to the top of the important-info view.
                String regulationWithLink = regulation + "\uff08\u8a73\u7d30\u306f\u3053\u3061\u3089\uff09";
                regulationText.setText(regulationWithLink);
                ParcelUtils.setClickableSpanRange(regulationText, regulationWithLink.length() - 8, regulationText.length(), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.scroll_area).scrollTo(0, findViewById(R.id.important_info).getTop());
                    }
                });
            } else {
                regulationText.setText(regulation);
            }
        }

        // 受け取り日時・場所変更ボタン
        boolean notFound = !ParcelStatusChecks.isFound(detail.info.resultCode);
        // The change buttons are hidden when the parcel is not found; otherwise each is shown but
        // enabled only when its side is changeable. openDeliveryChangeWeb relies on that enabled
        // state.
        ParcelDetail.ChangeStatus changeStatus = detail.changeStatus;
        Button homeButton = (Button) findViewById(R.id.btn_change_delivery_home);
        if (notFound) {
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setEnabled(ParcelStatusChecks.isChangeable(changeStatus.home));
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDelivery(true);
                }
            });
        }
        Button otherButton = (Button) findViewById(R.id.btn_change_delivery_other);
        if (notFound) {
            otherButton.setVisibility(View.GONE);
        } else {
            otherButton.setVisibility(View.VISIBLE);
            otherButton.setEnabled(ParcelStatusChecks.isChangeable(changeStatus.other));
            otherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDelivery(false);
                }
            });
        }

        // 最近の受け取り場所
        LinearLayout recentPlaceAll = (LinearLayout) findViewById(R.id.rcv_place_recent_all);
        // Cleared on every pass; filled only for a logged-in user, a found parcel and a non-empty
        // recent-place list.
        LinearLayout recentPlaceLayout = (LinearLayout) findViewById(R.id.rcv_place_recent);
        recentPlaceLayout.removeAllViews();
        List<ParcelDetail.RecentPlace> recentPlaces = detail.recentPlaces;
        if (isLoggedIn() && !notFound && recentPlaces != null && !recentPlaces.isEmpty()) {
            recentPlaceAll.setVisibility(View.VISIBLE);
            addRecentPlaces(recentPlaces, recentPlaceLayout);
        } else {
            recentPlaceAll.setVisibility(View.GONE);
        }

        // My荷物追加・削除ボタン
        ConstraintLayout addButton = (ConstraintLayout) findViewById(R.id.btn_add_my_parcel);
        // Exactly one of add and delete is visible, based on fromMyList; both are then disabled
        // for special-service parcels, along with the add button's label.
        Button deleteButton = (Button) findViewById(R.id.btn_del_my_parcel);
        if (fromMyList) {
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog();
                }
            });
        } else {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddMyParcelClick();
                }
            });
            deleteButton.setVisibility(View.GONE);
        }
        addButton.setEnabled(!ParcelStatusChecks.isSpecialService(info.specialServiceKind));
        deleteButton.setEnabled(!ParcelStatusChecks.isSpecialService(info.specialServiceKind));
        findViewById(R.id.add_my_parcel_txt).setEnabled(!ParcelStatusChecks.isSpecialService(info.specialServiceKind));

        // 航空輸送の注記
        TextView airTransportNote = (TextView) findViewById(R.id.note_air_transport);
        // The note's own layout text is used, with its last three characters turned into a link to
        // the air-transport page.
        if (notFound) {
            airTransportNote.setVisibility(View.GONE);
        } else {
            airTransportNote.setVisibility(View.VISIBLE);
            ParcelUtils.setClickableSpanRange(airTransportNote, airTransportNote.getText().toString().length() - 3, airTransportNote.length(), new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ExternalLinks.openUrl(ParcelDetailActivity.this, getString(R.string.url_air_transport));
                }
            });
        }

        // 配送履歴表示部分
        showDeliveryHistory(detail);
        // The scroll area becomes visible only after every section is filled, and the progress
        // dialog is dismissed before any follow-up opens another dialog or page.
        findViewById(R.id.scroll_area).setVisibility(View.VISIBLE);
        dismissDialogSafely(progressDialog);

        // The follow-up runs only after the views are built and the progress dialog is dismissed.
        // openDeliveryChangeWeb reads the enabled state of the change buttons that were just set
        // above. MODE_NONE performs no follow-up.
        switch (resultMode) {
            case ResultMode.MODE_ADD_MY_PARCEL:
                onAddMyParcelClick();
                return;
            case ResultMode.MODE_CHANGE_HOME:
                openDeliveryChangeWeb(true);
                return;
            case ResultMode.MODE_CHANGE_OTHER:
                openDeliveryChangeWeb(false);
                break;
            default:
                break;
        }
    }

    /**
     * Also called before showDetail on every successful reload, so the link listener is set again
     * each time.
     */
    private void setImportantInfo(ImportantInfoData info) {
        importantInfo = info;
        ImportantInfoView importantInfoView = (ImportantInfoView) findViewById(R.id.important_info);
        importantInfoView.setData(importantInfo, true);
        importantInfoView.setEventListener(new ImportantInfoView.EventListener() {
            @Override
            public void onLinkClick(String url) {
                ExternalLinks.openUrl(ParcelDetailActivity.this, url);
            }
        });
    }

    /**
     * Three paths. A parcel opened from the list updates its memo directly, with "01" meaning the
     * receive side. A parcel already registered through some other route asks which side to
     * update. Otherwise it goes to the add flow, which registers the parcel with the memo
     * currently in the field.
     */
    private void saveMemo(ParcelDetail.ParcelInfo info) {
        if (fromMyList) {
            updateMyParcelMemo("01".equals(rcvSndKbn));
            return;
        }
        if (ParcelStatusChecks.isRegisteredReceive(info.myParcelKind)
                || ParcelStatusChecks.isRegisteredSend(info.myParcelKind)
                || ParcelStatusChecks.isRegisteredBoth(info.myParcelKind)) {
            showSelectDialog("DIALOG_ID_SELECT_MY_PARCEL_MEMO_UPD");
            return;
        }
        onAddMyParcelClick();
    }

    /**
     * A logged-in user goes straight to the change page. A guest sees a dialog whose items use ids
     * 8 (log in), 9 (continue as guest) and 0 (cancel). The home option is attached only for home,
     * so a missing option value later means the other-place change.
     */
    private void changeDelivery(boolean isHome) {
        if (isLoggedIn()) {
            openDeliveryChangeWeb(isHome);
            return;
        }
        DialogData dialogData = new DialogData();
        dialogData.setTitle(getString(R.string.str_login_newcreate));
        String message;
        if (isHome) {
            String functionName = getString(R.string.function_name_change_rcv_home);
            message = String.format(getString(R.string.str_popmsg_members_guid_param), functionName);
        } else {
            message = getString(R.string.dialog_msg_recommend_login_change_rcv_other);
        }
        dialogData.setMessage(message);
        String guestLabel = getString(isHome ? R.string.str_as_guest : R.string.dialog_btn_label_guest);
        dialogData.setItems(new String[]{getString(R.string.str_login_newcreate), guestLabel,
                getString(R.string.str_cancel_jp)}, new int[]{8, 9, 0});
        dialogData.setListStyle(2);
        dialogData.setCancelable(true);
        dialogData.setCancelId(0);
        dialogData.setDialogId("DIALOG_ID_RECOMMEND_LOGIN_CHANGE_RCV");
        if (isHome) {
            dialogData.setOption("DIALOG_OPTION_HOME");
        }
        requestShowDialog(dialogData);
    }

    /**
     * Label and block are reset first so a reload starts hidden and empty. Null or empty parts
     * give a single unlabelled row from the top-level box fields. Non-empty parts give a labelled
     * top-level row followed by one row per part, each kept only if it has a number or password.
     * No rows leaves the section hidden.
     */
    private void showDeliveryBoxes(ParcelDetail detail) {
        ParcelDetail.ParcelInfo parcelInfo = detail.info;

        TextView label = (TextView) findViewById(R.id.delivery_box_label);
        LinearLayout multiPartBlock = (LinearLayout) findViewById(R.id.delivery_box_multiple_part_block);
        label.setVisibility(View.GONE);
        multiPartBlock.removeAllViews();
        multiPartBlock.setVisibility(View.GONE);

        List<String[]> validParts = new ArrayList<>();
        String boxNo = parcelInfo.boxNumber;
        String boxCd = parcelInfo.boxPassword;
        List<ParcelDetail.PartInfo> parts = parcelInfo.parts;
        if(parts != null) {
            if (parts.size() == 0) {
                addDeliveryPart(validParts, "", boxNo, boxCd);
            } else {
                addDeliveryPart(validParts, getString(R.string.parcel_detail_label_delivery_part_idx), boxNo, boxCd);
                for(ParcelDetail.PartInfo part: parts){
                    addDeliveryPart(validParts, part.label, part.boxNumber, part.boxPassword);
                }
            }
        } else {
            addDeliveryPart(validParts, "", boxNo, boxCd);
        }

        if(validParts.isEmpty()){
            return;
        }

        label.setVisibility(View.VISIBLE);
        multiPartBlock.setVisibility(View.VISIBLE);

        for(String[] part: validParts){
            String partLabel = part[0];
            String partNo = part[1];
            String partPin = part[2];

            View partView = View.inflate(this, R.layout.parcel_detail_delivery_box_multi_part, null);
            TextView countLabel = (TextView) partView.findViewById(R.id.label_count);
            // An unlabelled row, as in the single-parcel case, hides its count label entirely.
            if(StringUtils.isNotEmpty(partLabel)) {
                countLabel.setVisibility(View.VISIBLE);
                countLabel.setText(partLabel);
            }else{
                countLabel.setVisibility(View.GONE);
            }
            ParcelDetailLabelDataView boxNoView = (ParcelDetailLabelDataView) partView.findViewById(R.id.box_no);
            boxNoView.setData(R.string.parcel_detail_label_delivery_box_no, partNo);
            ParcelDetailLabelDataView boxPassView = (ParcelDetailLabelDataView) partView.findViewById(R.id.box_pass_cd);
            boxPassView.setData(R.string.parcel_detail_label_delivery_box_pass, partPin);
            multiPartBlock.addView(partView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setDeliveryViewListener(ParcelDeliveryView deliveryView) {
        deliveryView.setListener(new ParcelDeliveryView.Listener(){
            @Override
            public void onLinkClick(String url){
                ExternalLinks.openUrl(ParcelDetailActivity.this, url);
            }
        });
    }

    /**
     * A null or empty list reads as false; otherwise the first entry is parsed, so only "true", in
     * any letter case, gives true.
     */
    private static boolean parseFirstFlag(List<String> resp) {
        return (resp == null || resp.isEmpty()) ? false : Boolean.valueOf(resp.get(0));
    }

    private void loadParcelDetail(final int resultMode) {
        // プログレスダイアログ表示
        final ProgressDialog progressDialog = ProgressDialogFactory.createProgressDialog(this, 0);

        // One progress dialog covers both requests: success stores the response and hands the
        // dialog on to loadImportantInfo, while failure dismisses it and shows an error dialog
        // that onDialogResponse handles before the base class.
        final ApiCall apiCall = ApiCall.create(
            new ParcelDetailRequest(parcelId, slipNumber, rcvSndKbn),
            new ApiCall.OnSuccessListener<ParcelDetail>() {
                @Override
                public void onSuccess(ApiCall call, ParcelDetail response) {
                    detail = response;
                    loadImportantInfo(progressDialog, resultMode);
                }
            },
            new ApiCall.OnFailureListener() {
                @Override
                public void onFailure(ApiCall call, int statusCode, String responseBody, Throwable error) {
                    dismissDialogSafely(progressDialog);
                    showApiErrorDialog(statusCode, responseBody, "DIALOG_ID_API_ERR_PARCEL_DETAIL", null);
                }
            });

        // This cancel hook aborts the detail request; loadImportantInfo replaces it once the
        // detail has arrived.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                apiCall.cancel();
            }
        });

        // The dialog is shown before the call starts, so the cancel hook is in place for the whole
        // request.
        progressDialog.show();
        apiCall.start();	// API通信開始
    }

    /**
     * Only the delete button, id 4, leads to deleteMyParcel; cancel and dismissal use id 0.
     */
    private void showDeleteConfirmDialog() {
        DialogData dialogData = new DialogData();
        dialogData.setMessage(getString(R.string.dialog_msg_confirm_my_parcel_del));
        dialogData.setPositiveLabel(getString(R.string.delete));
        dialogData.setPositiveId(4);
        dialogData.setNegativeLabel(getString(R.string.str_cancel_jp));
        dialogData.setNegativeId(0);
        dialogData.setCancelId(0);
        dialogData.setDialogId("DIALOG_ID_CONFIRM_MY_PARCEL_DEL");
        requestShowDialog(dialogData);
    }

    private void loadImportantInfo(final ProgressDialog progressDialog, final int resultMode) {
        // Both outcomes end in showDetail, so a failed important-info request never blocks the
        // detail; the important-info view then keeps whatever it showed before.
        final ApiCall apiCall = ApiCall.create(
            new ImportantInfoRequest(true),
            new ApiCall.OnSuccessListener<ImportantInfoData>() {
                @Override
                public void onSuccess(ApiCall call, ImportantInfoData response) {
                    setImportantInfo(response);
                    showDetail(progressDialog, resultMode);
                }
            },
            new ApiCall.OnFailureListener() {
                @Override
                public void onFailure(ApiCall call, int statusCode, String responseBody, Throwable error) {
                    showDetail(progressDialog, resultMode);
                }
            });

        // Replaces the detail request's cancel hook, so cancelling the still-open dialog now
        // aborts this request instead of the finished one.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                apiCall.cancel();
            }
        });

        apiCall.start();	// API通信開始
    }

    private void showDeliveryHistory(ParcelDetail detail) {
        // 配送履歴表示部分
        List<ParcelDetail.HistoryEntry> deliveryHistories = detail.histories;
        // Hidden when there is no history or the parcel is not found. Otherwise a parent-slip row
        // may come first, then one row per entry; the separator goes on the first row only, and
        // the last row is marked as last.
        final ViewGroup deliveryHistoryArea = (ViewGroup) findViewById(R.id.area_delivery_history);
        if(deliveryHistories == null || deliveryHistories.isEmpty() || !ParcelStatusChecks.isFound(detail.info.resultCode)) {
            deliveryHistoryArea.setVisibility(View.GONE);
        } else {
            final ViewGroup deliveryHistoriesLayout = (ViewGroup) findViewById(R.id.delivery_histories);
            deliveryHistoriesLayout.removeAllViews();
            boolean first = true;

            ParcelDeliveryView viewForShow = null;

            // The parent-slip row needs both a kind that calls for it and a non-empty number; when
            // added, it takes the first-row separator, so history rows get none.
            if(ParcelStatusChecks.showsParentSlip(detail.parentSlipKind) && StringUtils.isNotEmpty(detail.parentSlipNumber)){
                ParcelDeliveryView deliveryView = new ParcelDeliveryView(this);
                if(detail.parentSlipNumber != null) {
                    deliveryView.setSeparateStick(true);
                    deliveryView.setData(detail.parentSlipNumber);
                }
                setDeliveryViewListener(deliveryView);
                addViewTo(deliveryHistoriesLayout, deliveryView);

                first = false;
            }

            for (ParcelDetail.HistoryEntry history : deliveryHistories) {
                // A null entry still gets a row and a link listener, but no data or separator
                // setting.
                viewForShow = new ParcelDeliveryView(this);
                if(history != null) {
                    viewForShow.setSeparateStick(first);
                    viewForShow.setData(history);
                }
                setDeliveryViewListener(viewForShow);
                addViewTo(deliveryHistoriesLayout, viewForShow);
                first = false;
            }
            // Non-null here because this branch runs only for a non-empty history list.
            if(viewForShow != null){
                viewForShow.setLast(true);
            }
        }
    }

    /**
     * Returns silently when the matching change button is disabled; both the guest option and the
     * post-login reload follow-ups depend on this check. It records the pending side for a
     * session-expiry retry and opens the page with flag "1" for home or "2" for other, under
     * request code 2001.
     */
    private void openDeliveryChangeWeb(boolean isHome) {
        if (!((Button) findViewById(isHome ? R.id.btn_change_delivery_home : R.id.btn_change_delivery_other)).isEnabled()) {
            return;
        }

        pendingIsHome = isHome;
        pendingUrl = null;

        String rcvFlag;
        if (isHome) {
            rcvFlag = "1";
        } else {
            rcvFlag = "2";
        }

        // WEBView起動
        startActivityForResult(WebViewIntents.changeRcvPageIntent(this, slipNumber, rcvFlag, null, noticeType), 2001);
    }

    /**
     * isReceive is true for the receive choice (item id 15) and is sent as it is. The memo is
     * attached only when it is non-empty.
     */
    private void addMyParcel(final boolean isReceive) {
        // プログレスダイアログ表示
        String memo = ((EditText)findViewById(R.id.my_parcel_memo)).getText().toString();
        // The memo is read from the field whether or not it is editable, so an add started from
        // the button still sends any memo text shown.
        final ProgressDialog progressDialog = ProgressDialogFactory.createProgressDialog(this, 0);

        // A single-item list is sent, marked with the chosen side and this screen's slip number.
        TrackingResult item = new TrackingResult();
        item.isReceive = isReceive;
        item.slipNumber = slipNumber;
        if (memo != null && !"".equals(memo)){
            item.memo = memo;
        }
        List<TrackingResult> attributes = new ArrayList<>();
        attributes.add(item);

        final ApiCall apiCall = ApiCall.create(
            new MyParcelAddRequest(attributes),
            new ApiCall.OnSuccessListener<Object>() {
                @Override
                public void onSuccess(ApiCall call, Object response) {
                    dismissDialogSafely(progressDialog);
                    // The parcel now counts as registered, so later memo saves and a delete use
                    // the update path with the side chosen here.
                    fromMyList = true;
                    rcvSndKbn = isReceive ? "01" : "02";
                    showAddCompleteDialog();
                }
            },
            new ApiCall.OnFailureListener() {
                @Override
                public void onFailure(ApiCall call, int statusCode, String responseBody, Throwable error) {
                    dismissDialogSafely(progressDialog);
                    showApiErrorDialog(statusCode, responseBody, "DIALOG_ID_API_ERR_MY_PARCEL_ADD", createRetryOption(isReceive));
                }
            });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                apiCall.cancel();
            }
        });

        progressDialog.show();
        apiCall.start();	// API通信開始
    }

    /**
     * A null or empty text hides the view; otherwise the view is shown with the text. The view is
     * returned so callers can check the visibility that was set.
     */
    final TextView setTextOrHide(final int targetTextId, final String text) {
        TextView view = (TextView) findViewById(targetTextId);
        if(text == null || "".equals(text)){
            view.setVisibility(View.GONE);
        }
        else{
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
        return view;
    }

    /**
     * The argument is the 1-based index string from addRecentPlaces, passed as the page's URL
     * parameter with no receive flag; it is remembered so a session-expired return can reopen the
     * same page.
     */
    private void openWebPage(String url) {
        pendingIsHome = null;
        pendingUrl = url;
        startActivityForResult(WebViewIntents.changeRcvPageIntent(this, slipNumber, null, url, noticeType), 2001);
    }

    /**
     * isReceive true sends "01" and false sends "02". The memo is sent even when empty.
     */
    private void updateMyParcelMemo(final boolean isReceive) {
        // プログレスダイアログ表示
        String memo = ((EditText)findViewById(R.id.my_parcel_memo)).getText().toString();
        // The memo request uses the caller's side, not rcvSndKbn, although saveMemo derives that
        // side from rcvSndKbn on the list path.
        String sndFlag;
        if (isReceive){
            sndFlag = "01";
        }else {
            sndFlag = "02";
        }
        final ProgressDialog progressDialog = ProgressDialogFactory.createProgressDialog(this, 0);

        final ApiCall apiCall = ApiCall.create(
            new MemoUpdateRequest(slipNumber, sndFlag, parcelId, memo),
            new ApiCall.OnSuccessListener<Object>() {
                @Override
                public void onSuccess(ApiCall call, Object response) {
                    dismissDialogSafely(progressDialog);
                    resetMemoEditing();
                }
            },
            new ApiCall.OnFailureListener() {
                @Override
                public void onFailure(ApiCall call, int statusCode, String responseBody, Throwable error) {
                    dismissDialogSafely(progressDialog);
                    showApiErrorDialog(statusCode, responseBody, "DIALOG_ID_API_ERR_MY_PARCEL_MEMO_UPD", createRetryOption(isReceive));
                }
            });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                apiCall.cancel();
            }
        });

        progressDialog.show();
        apiCall.start();	// API通信開始
    }

    final void showSelectDialog(final String dialogId){
        // 受け取る荷物・送る荷物の選択ダイアログ
        String[] selectItems = new String[] { getString(R.string.str_recv_baggage), getString(R.string.str_send_baggage) };
        // Item ids are 15 for receive and 16 for send; the dialog ID chosen by the caller decides
        // whether the answer adds the parcel or updates its memo.
        String message = getString(R.string.str_myinquiry_registration_message);
        DialogData dialogData = new DialogData();
        dialogData.setTitle(message);
        dialogData.setItems(selectItems, new int[]{15, 16});
        dialogData.setNegativeLabel(getString(R.string.str_cancel));
        dialogData.setCancelable(true);
        dialogData.setListStyle(1);

        dialogData.setDialogId(dialogId);
        requestShowDialog(dialogData);
    }

    private void showAddCompleteDialog() {
        // Both the OK button and a cancel return id 0, and no dialog ID is set.
        DialogData dialogData = new DialogData();
        dialogData.setMessage(getString(R.string.dialog_msg_complete_my_parcel_add));
        dialogData.setPositiveLabel(getString(R.string.str_ok));
        dialogData.setPositiveId(0);
        dialogData.setCancelId(0);
        requestShowDialog(dialogData);
    }

    /**
     * Only changes anything while the memo field is visible, which is the logged-in,
     * non-special-service case set up in showDetail.
     */
    private void resetMemoEditing() {
        View memoText = findViewById(R.id.my_parcel_memo);
        if (memoText.getVisibility() == View.VISIBLE) {
            memoText.setEnabled(false);
            findViewById(R.id.btn_my_parcel_memo_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_my_parcel_memo_save).setVisibility(View.GONE);
        }
    }

    private void showDeleteCompleteDialog() {
        // Both the OK button and a cancel return id 6; this class has no branch for this dialog
        // ID, so only super.onDialogResponse can act on it.
        DialogData dialogData = new DialogData();
        dialogData.setMessage(getString(R.string.dialog_msg_complete_my_parcel_del));
        dialogData.setPositiveLabel(getString(R.string.str_ok));
        dialogData.setPositiveId(6);
        dialogData.setCancelId(6);
        dialogData.setDialogId("DIALOG_ID_COMPLETE_MY_PARCEL_DEL");
        requestShowDialog(dialogData);
    }

    /**
     * Logged-out users are asked to log in first. A successful login (result 3002) reloads the
     * detail with MODE_ADD_MY_PARCEL, which comes back here.
     */
    final void onAddMyParcelClick() {
        if (isLoggedIn()) {
            showSelectDialog("DIALOG_ID_SELECT_MY_PARCEL_ADD");
        }else {
            showAddParcelLoginDialog("DIALOG_ID_REQUEST_LOGIN_MY_PARCEL_ADD");
        }
    }

    private void deleteMyParcel() {
        // プログレスダイアログ表示
        final ProgressDialog progressDialog = ProgressDialogFactory.createProgressDialog(this, 0);

        // Sends the current slip number, side code and parcel ID. Success only clears fromMyList
        // and shows the completion dialog; the buttons stay as they are until the next showDetail.
        final ApiCall apiCall = ApiCall.create(
            new MyParcelDeleteRequest(slipNumber, rcvSndKbn, parcelId),
            new ApiCall.OnSuccessListener<Object>() {
                @Override
                public void onSuccess(ApiCall call, Object response) {
                    dismissDialogSafely(progressDialog);
                    fromMyList = false;
                    showDeleteCompleteDialog();
                }
            },
            new ApiCall.OnFailureListener() {
                @Override
                public void onFailure(ApiCall call, int statusCode, String responseBody, Throwable error) {
                    dismissDialogSafely(progressDialog);
                    showApiErrorDialog(statusCode, responseBody, "DIALOG_ID_API_ERR_MY_PARCEL_DEL", null);
                }
            });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                apiCall.cancel();
            }
        });

        progressDialog.show();
        apiCall.start();	// API通信開始
    }

    /**
     * The detail-error dialog is checked before super so this class controls it: id 8 logs in
     * again under 3001, and any other answer closes the screen because there is no detail to show.
     * All later branches run only if super declines, and they return true even for ids they
     * ignore.
     */
    @Override
    public final boolean onDialogResponse(String id, int which, Object value) {
        if ("DIALOG_ID_API_ERR_PARCEL_DETAIL".equals(id)) {
            switch (which) {
                case 8:
                    Intent intent = new Intent(ParcelDetailActivity.this, LoginActivity.class);
                    intent.putExtra("is_session_expired", true);
                    startActivityForResult(intent, 3001);
                    break;
                default:
                    finish();
                    break;
            }
            return true;
        }

        if (super.onDialogResponse(id, which, value)) {
            return true;
        }

        if ("DIALOG_ID_SELECT_MY_PARCEL_ADD".equals(id)) {
            switch (which) {
                case 16:
                    addMyParcel(false);
                    break;
                case 15:
                    addMyParcel(true);
                    break;
            }
            return true;
        }


        if ("DIALOG_ID_REQUEST_LOGIN_MY_PARCEL_ADD".equals(id)) {
            switch(which){
                case 8:
                    startActivityForResult(new Intent(this, LoginActivity.class), 3002);
                    break;
            }
            return true;
        }

        if ("DIALOG_ID_API_ERR_MY_PARCEL_ADD".equals(id)) {
            switch (which) {
                case 8:
                    Intent intent = new Intent(ParcelDetailActivity.this, LoginActivity.class);
                    intent.putExtra("is_session_expired", true);
                    int requestCode = 3003;
                    // value is the list made by createRetryOption; true, the receive side, relogs
                    // under 3003, and false under 3013, so onActivityResult can rebuild the flag.
                    if (!parseFirstFlag((List<String>) value)) {
                        requestCode = 3013;
                    }
                    startActivityForResult(intent, requestCode);
                    break;
            }
            return true;
        }

        if ("DIALOG_ID_CONFIRM_MY_PARCEL_DEL".equals(id)) {
            switch (which) {
                case 4:
                    deleteMyParcel();
                    break;
            }
            return true;
        }

        if ("DIALOG_ID_API_ERR_MY_PARCEL_DEL".equals(id)){
            switch (which) {
                case 8:
                    Intent intent = new Intent(ParcelDetailActivity.this, LoginActivity.class);
                    intent.putExtra("is_session_expired", true);
                    startActivityForResult(intent, 3004);
                    break;
            }
            return true;
        }

        if("DIALOG_ID_SELECT_MY_PARCEL_MEMO_UPD".equals(id)) {
            switch (which) {
                case 16:
                    updateMyParcelMemo(false);
                    break;
                case 15:
                    updateMyParcelMemo(true);
                    break;
            }
            return true;
        }

        if ("DIALOG_ID_API_ERR_MY_PARCEL_MEMO_UPD".equals(id)) {
            switch (which) {
                case 8:
                    Intent intent = new Intent(ParcelDetailActivity.this, LoginActivity.class);
                    intent.putExtra("is_session_expired", true);
                    int requestCode = 3005;
                    // Same scheme as the add retry: true maps to 3005 and false to 3006, which
                    // onActivityResult turns back into the receive flag.
                    if (!parseFirstFlag((List<String>) value)) {
                        requestCode = 3006;
                    }
                    startActivityForResult(intent, requestCode);
                    break;
            }
            return true;
        }

        if ("DIALOG_ID_RECOMMEND_LOGIN_CHANGE_RCV".equals(id)) {
            // Only the home variant attaches this option, so null or any other value means the
            // other-place change; 8 logs in under 4001 or 4002, and 9 continues as a guest.
            boolean isHome = "DIALOG_OPTION_HOME".equals((String) value);
            switch (which) {
                case 8:
                    int requestCode = 4001;
                    if (!isHome) {
                        requestCode = 4002;
                    }
                    startActivityForResult(new Intent(ParcelDetailActivity.this, LoginActivity.class), requestCode);
                    break;
                case 9:
                    openDeliveryChangeWeb(isHome);
                    break;
            }
            return true;
        }

        if ("DIALOG_ID_EAZY_GUIDE".equals(id)) {
            switch (which) {
                case 10:
                    // EAZYヘルプページを開く
                    ExternalLinks.openUrl(ParcelDetailActivity.this, "https://www.delivery.example/customer/service/eazy/?utm_source=app");
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * super.finish runs first, then the closing transition animation is applied.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_up_open_exit, R.anim.slide_up_close_exit);
    }

    /**
     * Each login request code replays what it interrupted once login succeeds. 3001 reloads the
     * detail, or closes the screen on failure. 3002, 4001 and 4002 reload with a follow-up mode.
     * 3003/3013, 3004 and 3005/3006 directly retry the add, delete or memo update, using the
     * request code to recover the side.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
            case 3001:
                if (RESULT_OK == resultCode) {
                    loadParcelDetail(ResultMode.MODE_NONE);
                }
                else {
                    finish();
                }
                break;
            case 3002:
                if (RESULT_OK == resultCode) {
                    loadParcelDetail(ResultMode.MODE_ADD_MY_PARCEL);
                }
                break;
            case 3003:
            case 3013:
                if (RESULT_OK == resultCode) {
                    addMyParcel(3003 == requestCode);
                }
                break;
            case 3004:
                if (RESULT_OK == resultCode) {
                    deleteMyParcel();
                }
                break;
            case 3005:
            case 3006:
                if (RESULT_OK == resultCode) {
                    updateMyParcelMemo(3005 == requestCode);
                }
                break;
            case 4001:
                if (RESULT_OK == resultCode) {
                    loadParcelDetail(ResultMode.MODE_CHANGE_HOME);
                }
                break;
            case 4002:
                if (RESULT_OK == resultCode) {
                    loadParcelDetail(ResultMode.MODE_CHANGE_OTHER);
                }
                break;
            case 4003: {
                // The saved page is read, then cleared before reopening, so a stale target cannot
                // carry over; reopening sets it again. Nothing reopens when login is not OK.
                Boolean isHome = pendingIsHome;
                String url = pendingUrl;
                pendingIsHome = null;
                pendingUrl = null;

                if (RESULT_OK == resultCode) {
                    if (isHome != null) {
                        openDeliveryChangeWeb(isHome.booleanValue());
                    } else if (url != null) {
                        openWebPage(url);
                    }
                }
                break;
            }
            case 2001: {
                // Pending state is cleared on every web-view return; only a session-expired result
                // restores it and logs in again under 4003, which then reopens the same page.
                Boolean isHome = pendingIsHome;
                String url = pendingUrl;
                pendingIsHome = null;
                pendingUrl = null;

                // WEB側でセッション切れとなった場合は再ログイン後にやり直す
                if (resultCode == CustomWebViewActivity.RESULT_SESSION_EXPIRED) {
                    pendingIsHome = isHome;
                    pendingUrl = url;
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_session_expired", true);
                    startActivityForResult(intent, 4003);
                }
                break;
            }
        }
    }

    /**
     * Missing extras leave the string fields null and fromMyList false, which is the plain
     * createIntent case. The first load runs with no follow-up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_detail);

        Intent intent = getIntent();
        // 伝票番号
        this.slipNumber = intent.getStringExtra("INTENT_KEY_SLIP_NUMBER");

        this.rcvSndKbn = intent.getStringExtra("INTENT_KEY_RCV_SND_KBN");
        this.parcelId = intent.getStringExtra("INTENT_KEY_PARCEL_ID");
        fromMyList = intent.getBooleanExtra("INTENT_KEY_FROM_MY_LIST", false);

        this.noticeType = intent.getStringExtra("INTENT_KEY_NOTICE_TYPE");

        // 閉じるボタンの処理
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 初回API実行
        loadParcelDetail(ResultMode.MODE_NONE);
    }

}
