package jp.co.quabetor.QuabetorOfficialApp.api.request;

import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail2;

/**
 * Adds parcels to the member's My parcel list: for the n-th, slipNo{n}, rcvSndKbn{n} ("01"
 * received, "02" sent) and memo{n} when it has one.
 */
public class MyParcelAddRequest extends AppRequest {

    public MyParcelAddRequest(List<ParcelDetail2> parcels) {
        super("myParcelAdd", params(parcels));
    }

    private static String[] params(List<ParcelDetail2> parcels) {
        List<String> params = new ArrayList<>();
        for (int i = 0; i < parcels.size(); i++) {
            ParcelDetail2 parcel = parcels.get(i);
            String n = String.valueOf(i + 1);
            params.add("slipNo" + n);
            params.add(parcel.slipNumber);
            params.add("rcvSndKbn" + n);
            params.add(parcel.isReceive ? "01" : "02");
            params.add("memo" + n);
            params.add(parcel.memo);
        }
        return params.toArray(new String[0]);
    }

    @Override
    public ApiName getType() {
        return ApiName.MY_PARCEL_REGISTER;
    }
}
