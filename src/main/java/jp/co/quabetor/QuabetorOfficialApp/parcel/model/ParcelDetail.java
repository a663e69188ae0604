package jp.co.quabetor.QuabetorOfficialApp.parcel.model;

import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * A tracking answer for one slip: the row the tracking screen lists.
 */
public final class ParcelDetail {
    public ParcelDetail2 detail;

    /** Reads the first inquiry of the inquiry server's answer. */
    public static ParcelDetail fromXml(String inquiryXml) {
        XmlNode root = XmlNode.parse(inquiryXml);
        XmlNode inquiry = root == null ? null : root.findNode("inquiry");
        if (inquiry == null) {
            return null;
        }
        ParcelDetail2 detail = new ParcelDetail2();
        detail.trackingNumber = inquiry.findText("TrackingNumber");
        // destinationAddress carries the slip: getDestinationLabel shows it formatted.
        detail.destinationAddress = detail.trackingNumber;
        detail.destinationBranch = StringUtils.nullToEmpty(inquiry.findText("DestinationBranch"));
        detail.originBranch = StringUtils.nullToEmpty(inquiry.findText("OriginBranch"));
        detail.serviceType = StringUtils.nullToEmpty(inquiry.findText("ServiceTypeCode"));
        detail.sizeLabel = StringUtils.nullToEmpty(inquiry.findText("ProductName"));
        detail.deliveryDate = StringUtils.nullToEmpty(inquiry.findText("DeliveryDate"));
        detail.statusText = inquiry.findText("LastDescriptionMessage");
        detail.statusDetail = inquiry.findText("LastDescriptionMessage3");
        detail.noteText = StringUtils.nullToEmpty(inquiry.findText("DeliveryDateLabel")) + " " + detail.deliveryDate;
        ParcelDetail parcel = new ParcelDetail();
        parcel.detail = detail;
        return parcel;
    }
}
