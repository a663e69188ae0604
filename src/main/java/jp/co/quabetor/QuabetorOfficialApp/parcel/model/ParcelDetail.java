/*
 * Holds everything shown about one parcel and builds the tracking-list form of it from the inquiry
 * server's XML. fromXml fills only the detail TrackingResult, while info, changeStatus and the two
 * lists start empty but non-null and are filled field by field. Every nested class is Serializable
 * too, because serializing a ParcelDetail serializes every object its fields reach.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

/**
 * A parcel: the row the tracking screen lists (detail, from a tracking answer) and the parcel
 * detail screen's data (info, parent slip, change status, recent pick-up places, history).
 */
public final class ParcelDetail implements Serializable {

    /**
     * Null until fromXml sets it; a ParcelDetail made with new has none.
     */
    public TrackingResult detail;

    /**
     * Created up front so info fields can be read without a null check on info itself.
     */
    public ParcelInfo info = new ParcelInfo();
    public String parentSlipNumber;
    public String parentSlipKind;
    public ChangeStatus changeStatus = new ChangeStatus();
    /**
     * Both lists start empty, never null.
     */
    public List<RecentPlace> recentPlaces = new ArrayList<>();
    public List<HistoryEntry> histories = new ArrayList<>();

    /** Reads the first inquiry of the inquiry server's answer. */
    public static ParcelDetail fromXml(String inquiryXml) {
        // A failed parse (null root) or a root without an inquiry node both end in null, so
        // callers must check the result.
        XmlNode root = XmlNode.parse(inquiryXml);
        XmlNode inquiry = root == null ? null : root.findNode("inquiry");
        if (inquiry == null) {
            return null;
        }
        TrackingResult detail = new TrackingResult();
        // The tracking number and the two status messages stay null when missing, while the
        // branch, service, size and date fields below become empty strings instead.
        detail.trackingNumber = inquiry.findText("TrackingNumber");
        // displaySlipNumber carries the slip: getDestinationLabel shows it formatted.
        detail.displaySlipNumber = detail.trackingNumber;
        detail.destinationBranch = StringUtils.nullToEmpty(inquiry.findText("DestinationBranch"));
        detail.originBranch = StringUtils.nullToEmpty(inquiry.findText("OriginBranch"));
        detail.serviceType = StringUtils.nullToEmpty(inquiry.findText("ServiceTypeCode"));
        detail.sizeLabel = StringUtils.nullToEmpty(inquiry.findText("ProductName"));
        detail.deliveryDate = StringUtils.nullToEmpty(inquiry.findText("DeliveryDate"));
        detail.statusText = inquiry.findText("LastDescriptionMessage");
        detail.statusDetail = inquiry.findText("LastDescriptionMessage3");
        // Label and date are always joined by a space, so two missing values give " ", which
        // getNoteText trims back to "".
        detail.noteText = StringUtils.nullToEmpty(inquiry.findText("DeliveryDateLabel")) + " " + detail.deliveryDate;
        ParcelDetail parcel = new ParcelDetail();
        parcel.detail = detail;
        return parcel;
    }

    /**
     * statusCode is read by ParcelStatusBarView; the other kind and code fields are the strings
     * ParcelStatusChecks tests.
     */
    public static final class ParcelInfo implements Serializable {
        public String slipNumber;
        public String resultCode;
        public String serviceName;
        public String fromToName;
        public String productName;
        /**
         * Starts as an empty list, never null, for a new ParcelInfo.
         */
        public List<PartInfo> parts = new ArrayList<>();
        public String rcvWay;
        public String rcvPlaceCode;
        public String assessmentResult;
        public String price;
        public String statusMessageUpper;
        public String statusMessageMiddle;
        public String statusMessageBottom;
        public String statusCode;
        public String multiPartKind;
        public String barcodeKind;
        public String barcodeValue;
        public String noteMessage;
        public String specialServiceKind;
        public String specialServiceMessage;
        public String memo;
        public String digitalKeyKind;
        public String impossibleReason;
        public String deliveryRegulation;
        public String regulationDetailKind;
        public String boxNumber;
        public String boxPassword;
        public String myParcelKind;
    }

    /**
     * One entry of ParcelInfo.parts, with its own box number and password.
     */
    public static final class PartInfo implements Serializable {
        public String label;
        public String name;
        public String note;
        public String boxNumber;
        public String boxPassword;
    }

    public static final class RecentPlace implements Serializable {
        public String name;
    }

    /** One event of the delivery history; url, when set, links to more about it. */
    public static final class HistoryEntry implements Serializable {
        public String date;
        public String time;
        public String status;
        public String place;
        public String url;
    }

    /** "1" where the delivery can still be changed: home date and time, or another place. */
    public static final class ChangeStatus implements Serializable {
        /**
         * Tested with ParcelStatusChecks.isChangeable, which is true only for "1".
         */
        public String home;
        public String other;
    }
}
