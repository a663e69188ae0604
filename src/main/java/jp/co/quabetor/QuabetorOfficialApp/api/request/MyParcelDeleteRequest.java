/*
 * Sends myParcelDel with the slip number, direction and parcel id as query parameters.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

/**
 * Removes a parcel from the member's My parcel list ("01" received, "02" sent).
 */
public class MyParcelDeleteRequest extends AppRequest {

    public MyParcelDeleteRequest(String slipNumber, String rcvSndKbn, String parcelId) {
        // rcvSndKbn is passed as given; null values are left out of the query.
        super("myParcelDel", "slipNo", slipNumber, "rcvSndKbn", rcvSndKbn, "parcelId", parcelId);
    }

    @Override
    public ApiName getType() {
        return ApiName.MY_PARCEL_DELETE;
    }
}
