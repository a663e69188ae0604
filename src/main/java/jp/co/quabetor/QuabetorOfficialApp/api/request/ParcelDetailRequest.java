/*
 * Builds the parcelDetail API call from a parcel id, slip number and rcvSndKbn, and reads the
 * answer's XML into a ParcelDetail. read fills the parcel info, its parts, the parent slip fields,
 * changeStatus, recent places and histories in turn. Each object is filled by copy, which walks
 * the target's public fields and takes the child element of the same name. Only String fields are
 * set, so other field types keep their defaults and an absent element leaves its field as it was.
 */
package jp.co.quabetor.QuabetorOfficialApp.api.request;

import java.lang.reflect.Field;

import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants.ApiName;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * A parcel's detail by slip number, or by My parcel id and kind ("01" received, "02" sent). The
 * answer's parcelInfo elements carry the ParcelInfo fields under the same names; the result is a
 * ParcelDetail.
 */
public class ParcelDetailRequest extends AppRequest {

    public ParcelDetailRequest(String parcelId, String slipNumber, String rcvSndKbn) {
        super("parcelDetail", "parcelId", parcelId, "slipNo", slipNumber, "rcvSndKbn", rcvSndKbn);
    }

    @Override
    public ApiName getType() {
        return ApiName.PARCEL_DETAIL;
    }

    @Override
    protected Object read(XmlNode root) {
        ParcelDetail detail = new ParcelDetail();
        // copy returns the target unchanged for a null node, so an absent block leaves detail.info
        // with its defaults.
        copy(root.findNode("parcelInfo"), detail.info);
        for (XmlNode node : root.findNodes("parcelInfo.parts.part")) {
            detail.info.parts.add(copy(node, new ParcelDetail.PartInfo()));
        }
        detail.parentSlipNumber = root.findText("parentSlipNumber");
        detail.parentSlipKind = root.findText("parentSlipKind");
        copy(root.findNode("changeStatus"), detail.changeStatus);
        for (XmlNode node : root.findNodes("recentPlaces.place")) {
            detail.recentPlaces.add(copy(node, new ParcelDetail.RecentPlace()));
        }
        for (XmlNode node : root.findNodes("histories.history")) {
            detail.histories.add(copy(node, new ParcelDetail.HistoryEntry()));
        }
        return detail;
    }

    /** Sets each String field of target from the child element of the same name. */
    private static <T> T copy(XmlNode node, T target) {
        if (node == null) {
            return target;
        }
        // getFields lists only public fields, inherited ones included, so private fields are never
        // filled.
        for (Field field : target.getClass().getFields()) {
            String text = node.findText(field.getName());
            if (field.getType() == String.class && text != null) {
                try {
                    field.set(target, text);
                } catch (IllegalAccessException e) {
                    // The checked exception becomes an unchecked one, so read declares nothing.
                    throw new IllegalStateException(e);
                }
            }
        }
        return target;
    }
}
