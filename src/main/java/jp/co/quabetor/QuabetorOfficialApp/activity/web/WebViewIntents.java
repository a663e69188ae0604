/*
 * Builds Intents that open CustomWebViewActivity, and turns such Intents back into RequestSpec
 * page objects. Each builder stores its ApiConstants.ApiName as an ordinal under "api_type". Page
 * arguments go into an "other_params" Bundle, or under "key_url" for plain URLs. toWebApi reads
 * "api_type" back, picks the matching page class and reads the same keys, so key names and enum
 * order must match on both sides. webUrlIntent uses isAllowedUrl's prefix check to choose between
 * two page kinds.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.RequestSpec;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.CargoPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.ChangeRcvPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.ContactUsPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.FillMembersDataPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.InformationPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.LoginWebRegistPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.MyPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.MembersRegistPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.MembersRemindPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.NoApiPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.NoticeSettingPage;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.page.UnknownWebApiPage;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;

/**
 * <p>WebView用のIntent作成クラス</p>
 */
public final class WebViewIntents {

    /**
     * noticeKbn must go into other_params because toWebApi's NOTICE_SETTING branch reads that
     * Bundle without checking it for null.
     */
    public static Intent noticeSettingIntent(Context context, String noticeKbn) {
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("noticeKbn", noticeKbn);
        intent.putExtra("other_params", bundle);
        intent.putExtra("api_type", ApiConstants.ApiName.NOTICE_SETTING.ordinal());
        return intent;
    }

    public static Intent cargoPageIntent(Context context) {
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("api_type", ApiConstants.ApiName.CARGO_PAGE.ordinal());
        return intent;
    }

    public static Intent myPageIntent(Context context) {
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("api_type", ApiConstants.ApiName.MY_PAGE.ordinal());
        return intent;
    }

    /**
     * The flag is wrapped in other_params because the CONTACT_US_PAGE branch of toWebApi
     * dereferences that Bundle directly; without it that branch throws NullPointerException.
     */
    public static Intent contactUsIntent(Context context, boolean guestForce) {
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("api_type", ApiConstants.ApiName.CONTACT_US_PAGE.ordinal());
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_flg_guest_force", guestForce);
        intent.putExtra("other_params", bundle);
        return intent;
    }

    public static Intent membersRegistIntent(Context context, ReservationInfo reservationInfo) {
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("api_type", ApiConstants.ApiName.MEMBERS_REGIST_PAGE.ordinal());

        Bundle bundle;

        // When reservationInfo is null no other_params Bundle is attached. toWebApi checks
        // hasExtra and then passes null to MembersRegistPage, so both cases reach the same
        // constructor.
        if (reservationInfo != null) {
            bundle = new Bundle();
            bundle.putSerializable("key_invoice_info", reservationInfo);
            intent.putExtra("other_params", bundle);
        }


        return intent;
    }

    /**
     * Any of the four strings may be null and would reach ChangeRcvPage as null. alert_on_close is
     * set true here, while informationPageIntent sets it false.
     */
    public static Intent changeRcvPageIntent(Context context,
                                             String okjNo,
                                             String destKbn,
                                             String uktRrkStkNo,
                                             String noticeType) {
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("api_type", ApiConstants.ApiName.CHANGE_RCV_PAGE.ordinal());
        intent.putExtra("alert_on_close", true);
        final Bundle bundle = new Bundle();
        bundle.putString("okjNo", okjNo);
        bundle.putString("destKbn", destKbn);
        bundle.putString("uktRrkStkNo", uktRrkStkNo);
        bundle.putString("noticeType", noticeType);
        intent.putExtra("other_params", bundle);
        return intent;
    }

    public static Intent informationPageIntent(Context context, String denpyoNo, String noticeType) {
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("api_type", ApiConstants.ApiName.INFORMATION_PAGE.ordinal());
        intent.putExtra("alert_on_close", false);
        final Bundle bundle = new Bundle();
        bundle.putString("denpyoNo", denpyoNo);
        bundle.putString("noticeType", noticeType);
        intent.putExtra("other_params", bundle);
        return intent;
    }

    /**
     * Returns true only when the URL does not start with the first prefix and starts with one of
     * the other two; for example, a URL under the second prefix yields true. A null url throws
     * NullPointerException from startsWith.
     */
    private static boolean isAllowedUrl(String url) {
        if (!url.startsWith("https://smp-saihai.delivery.example/simple_smp_saihai/")) {
            return url.startsWith("https://smp-api.delivery.example/") ||
                    url.startsWith("https://com-dev03.delivery.example/");
        }
        return false;
    }

    /**
     * The URL is always stored under key_url. api_type stays NO_API unless isAllowedUrl accepts
     * the URL, and then it becomes UNKNOWN_WEB_API_PAGE. toWebApi turns these into NoApiPage or
     * UnknownWebApiPage respectively.
     */
    public static Intent webUrlIntent(Context context, String url) {
        final Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("key_url", url);
        ApiConstants.ApiName apiName = ApiConstants.ApiName.NO_API;
        if (isAllowedUrl(url)) {
            apiName = ApiConstants.ApiName.UNKNOWN_WEB_API_PAGE;
        }
        intent.putExtra("api_type", apiName.ordinal());
        return intent;
    }

    /**
     * Returns null when the intent is null, lacks api_type, or holds a value with no case below.
     * The ordinal indexes ApiName.values(), so a value outside the enum's range throws
     * ArrayIndexOutOfBoundsException. Changing the enum's order between building and reading an
     * Intent changes which page is built.
     */
    public static RequestSpec toWebApi(Intent intent) {
        RequestSpec requestSpec = null;
        if (intent != null) {
            if (intent.hasExtra("api_type")) {
                int ordinal = intent.getIntExtra("api_type", 0);
                ApiConstants.ApiName apiName = ApiConstants.ApiName.values()[ordinal];
                switch (apiName) {
                    case MEMBERS_REMIND_PAGE:
                        requestSpec = new MembersRemindPage();
                        break;
                    case UNKNOWN_WEB_API_PAGE: {
                        // key_url is read from the extras, where webUrlIntent always puts it next
                        // to this api_type.
                        String url = intent.getExtras().getString("key_url");

                        // クエリ部分をパラメータに分け、残りをエンドポイントとする
                        String endPoint = url;
                        Map<String,String> params = new HashMap<>();
                        Uri uri = Uri.parse(url);
                        if (uri.getQuery() != null) {
                            for (String name : uri.getQueryParameterNames()) {
                                params.put(name, uri.getQueryParameter(name));
                            }
                            // For a URL ending in "/path?a=1&b=2", params gets a=1 and b=2 and the
                            // endpoint keeps everything before the first '?'. A repeated name
                            // keeps only the first value, since getQueryParameter returns the
                            // first occurrence.
                            endPoint = url.substring(0, url.indexOf("?"));
                        }
                        requestSpec = new UnknownWebApiPage(endPoint, params);
                        break;
                    }
                    case MEMBERS_REGIST_PAGE:
                        ReservationInfo invoiceInfo = null;
                        // other_params があれば伝票情報を取り出す
                        if (intent.hasExtra("other_params")) {
                            Bundle bundle = intent.getBundleExtra("other_params");
                            // The stored Serializable must be a ReservationInfo, otherwise this
                            // cast throws ClassCastException.
                            invoiceInfo = (ReservationInfo) bundle.getSerializable("key_invoice_info");
                        }
                        requestSpec = new MembersRegistPage(invoiceInfo);
                        break;
                    case MY_PAGE:
                        requestSpec = new MyPage();
                        break;
                    case NOTICE_SETTING: {
                        // This branch relies on the other_params Bundle that noticeSettingIntent
                        // always adds; an Intent without it throws NullPointerException here.
                        String noticeKbn = intent.getBundleExtra("other_params").getString("noticeKbn");
                        requestSpec = new NoticeSettingPage(noticeKbn);
                        break;
                    }
                    case LOGIN_WEB_REGIST_PAGE: {
                        // Expects other_params holding mypagesession and tokenId; none of the
                        // builders in this class create this api_type, so the caller must supply
                        // that Bundle.
                        Bundle bundle = intent.getBundleExtra("other_params");
                        String mypagesession = bundle.getString("mypagesession");
                        String tokenId = bundle.getString("tokenId");
                        requestSpec = new LoginWebRegistPage(mypagesession, tokenId);
                        break;
                    }
                    case FILL_MEMBERS_DATA_PAGE: {
                        // Reads the same two keys as the login branch but builds
                        // FillMembersDataPage, so other_params needs mypagesession and tokenId
                        // here too.
                        Bundle bundle = intent.getBundleExtra("other_params");
                        String mypagesession = bundle.getString("mypagesession");
                        String tokenId = bundle.getString("tokenId");
                        requestSpec = new FillMembersDataPage(mypagesession, tokenId);
                        break;
                    }
                    case INFORMATION_PAGE: {
                        // Matches informationPageIntent, which stores denpyoNo and noticeType.
                        // Note the constructor takes them in the opposite order from how they are
                        // read.
                        Bundle bundle = intent.getBundleExtra("other_params");
                        String noticeType = bundle.getString("noticeType");
                        String denpyoNo = bundle.getString("denpyoNo");
                        requestSpec = new InformationPage(denpyoNo, noticeType);
                        break;
                    }
                    case CONTACT_US_PAGE: {
                        // The default false applies only when the Bundle exists but lacks the key;
                        // contactUsIntent always writes it.
                        Bundle bundle = intent.getBundleExtra("other_params");
                        boolean flg = bundle.getBoolean("key_flg_guest_force", false);
                        requestSpec = new ContactUsPage(flg);
                        break;
                    }
                    case CARGO_PAGE:
                        requestSpec = new CargoPage();
                        break;
                    case NO_API: {
                        // NO_API carries whatever URL isAllowedUrl rejected, and NoApiPage
                        // receives it unchanged.
                        String url = intent.getExtras().getString("key_url");
                        requestSpec = new NoApiPage(url);
                        break;
                    }
                    case CHANGE_RCV_PAGE:
                        // These locals are declared directly in the switch scope without braces,
                        // so a later case declaring bundle, okjNo or noticeType without its own
                        // braces would not compile.
                        Bundle bundle = intent.getBundleExtra("other_params");
                        String okjNo = bundle.getString("okjNo");
                        String destKbn = bundle.getString("destKbn");
                        String uktRrkStkNo = bundle.getString("uktRrkStkNo");
                        String noticeType = bundle.getString("noticeType");
                        requestSpec = new ChangeRcvPage(okjNo, destKbn, uktRrkStkNo, noticeType);
                        break;
                    // Any ApiName constant without its own case, in addition to the missing-extra
                    // paths, leaves requestSpec null for the caller to handle.
                    default:
                        break;
                }
            }
        }
        return requestSpec;
    }
}
