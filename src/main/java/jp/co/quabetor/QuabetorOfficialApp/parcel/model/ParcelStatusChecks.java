/*
 * Turns the app server's string codes into booleans and a colour. Every check calls equals on a
 * fixed literal, so a null or unknown code gives false (or 0 for the colour) and never throws. No
 * state is kept, and the class cannot be instantiated.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel.model;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Reads the app server's codes of a parcel. Result code "0" is a found parcel; status codes run
 * 1 (on its way), 2 (needs action), 3 (kept at an office), 4 (delivered); the other kinds are "1"
 * when set, a barcode kind is "1" for a barcode site and "2" for an image, and My parcel kind is
 * "1" received, "2" sent, "3" both.
 */
public final class ParcelStatusChecks {

    /**
     * Private so the class is used only through its static checks.
     */
    private ParcelStatusChecks() {
    }

    public static boolean isFound(String resultCode) {
        return "0".equals(resultCode);
    }

    /** The colour of the status, or 0 for an unknown status. */
    public static int getStatusColor(String statusCode) {
        // Returns a colour resource id, not a colour; callers resolve it through
        // getResources().getColor, as ParcelStatusBarView does. Android resource ids are never 0,
        // which is why 0 can mark an unknown status.
        if ("1".equals(statusCode)) {
            return R.color.status_safe_blue;
        } else if ("2".equals(statusCode)) {
            return R.color.status_urgent_red;
        } else if ("3".equals(statusCode)) {
            return R.color.status_deal_ice;
        } else if ("4".equals(statusCode)) {
            return R.color.status_complete_grey;
        }
        return 0;
    }

    public static boolean isMultiPart(String multiPartKind) {
        return "1".equals(multiPartKind);
    }

    /**
     * hasBarcodeSite and hasBarcodeImage test different values, so one barcode kind makes at most
     * one of them true.
     */
    public static boolean hasBarcodeSite(String barcodeKind) {
        return "1".equals(barcodeKind);
    }

    public static boolean hasBarcodeImage(String barcodeKind) {
        return "2".equals(barcodeKind);
    }

    public static boolean isSpecialService(String specialServiceKind) {
        return "1".equals(specialServiceKind);
    }

    public static boolean isDigitalKey(String digitalKeyKind) {
        return "1".equals(digitalKeyKind);
    }

    public static boolean isChangeable(String changeStatus) {
        return "1".equals(changeStatus);
    }

    public static boolean hasRegulationDetail(String regulationDetailKind) {
        return "1".equals(regulationDetailKind);
    }

    /**
     * "3" makes isRegisteredReceive and isRegisteredSend both false, so a parcel registered both
     * ways is found only through isRegisteredBoth.
     */
    public static boolean isRegisteredReceive(String myParcelKind) {
        return "1".equals(myParcelKind);
    }

    public static boolean isRegisteredSend(String myParcelKind) {
        return "2".equals(myParcelKind);
    }

    public static boolean isRegisteredBoth(String myParcelKind) {
        return "3".equals(myParcelKind);
    }

    /** A slip the server did not find (no service type) cannot go to "My parcel". */
    public static boolean isNotRegistrable(String serviceType) {
        // Looks only at the service type; the slip number itself is not checked.
        return StringUtils.isEmpty(serviceType);
    }

    public static boolean showsParentSlip(String parentSlipKind) {
        return "1".equals(parentSlipKind);
    }
}
