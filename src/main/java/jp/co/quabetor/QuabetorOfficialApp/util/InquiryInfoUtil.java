/*
 * Static readers over a parsed tracking response, plus a launcher for the shop search page. The
 * readers pull single fields out of the response or its outward leg. goReceiveSearchActivity picks
 * one tab's event group, takes the information center code of the last event in it, and sends that
 * code to the browser as a query parameter.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse.InquiryDetail;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse.InquiryDetail.InquiryDetailGroup;

/**
 * Reads the summary values of a tracking result and opens the drop-off shop search.
 */
public final class InquiryInfoUtil {

    private InquiryInfoUtil() {
    }

    /**
     * Opens the shop search near the office of the tab's last event in the browser.
     */
    public static void goReceiveSearchActivity(Activity activity, InquiryDetail detail, int tabNo, String fromClassName) {
        // The tab number indexes the detail's groups directly, so it must be in range, and the
        // cast expects every group to be an InquiryDetailGroup.
        List<InquiryDetailGroup.InquiryEvent> events = ((InquiryDetailGroup) detail.getGroups().get(tabNo)).events;
        // An empty event list and a missing code both send an empty center parameter instead of
        // failing.
        String centerCode = events.isEmpty() ? "" : StringUtils.nullToEmpty(events.get(events.size() - 1).getValue("InformationCenterCode"));
        Uri uri = Uri.parse("https://locations.delivery.example/smt/store01/search/").buildUpon()
                .appendQueryParameter("center", centerCode).appendQueryParameter("utm_source", "app").build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** True when the outward leg's DeliveredFlag is "1". */
    public static boolean readDelivered(InquiryResponse response) {
        return "1".equals(response.outwardDetail.getDeliveryInfo().getValue("DeliveredFlag"));
    }

    public static String readServiceTypeCode(InquiryResponse response) {
        return response.serviceTypeCode;
    }

    public static String readProductName(InquiryResponse response) {
        return response.outwardDetail.getValue("ProductName");
    }
}
