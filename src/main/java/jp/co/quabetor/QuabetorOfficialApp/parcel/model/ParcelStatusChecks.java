package jp.co.quabetor.QuabetorOfficialApp.parcel.model;

import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * Checks on tracked parcels.
 */
public final class ParcelStatusChecks {

    private ParcelStatusChecks() {
    }

    /** A slip the server did not find (no service type) cannot go to "My parcel". */
    public static boolean isNotRegistrable(String serviceType) {
        return StringUtils.isEmpty(serviceType);
    }
}
