/*
 * Sends myParcelMemoUpd with the slip, direction flag, parcel id and memo as query parameters.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;

/**
 * Stores the memo of a parcel of the member's My parcel list ("01" received, "02" sent).
 */
public class MemoUpdateRequest extends AppRequest {

    public MemoUpdateRequest(String slipNumber, String sndFlag, String parcelId, String memo) {
        // Values go as given: a null is left out, but an empty memo is sent as an empty value.
        super("myParcelMemoUpd", "slipNo", slipNumber, "sndFlag", sndFlag, "parcelId", parcelId, "memo", memo);
    }

    @Override
    public ApiName getType() {
        return ApiName.MY_PARCEL_MEMO_UPD;
    }
}
