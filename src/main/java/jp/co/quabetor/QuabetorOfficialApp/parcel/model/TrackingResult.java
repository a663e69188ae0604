/*
 * One row of the tracking list, with getters that turn its raw fields into three display lines.
 * Each getter treats null fields as empty and trims, so a row with no data shows blank text rather
 * than "null". The status and note lines also drop line breaks.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel.model;

import java.io.Serializable;

import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

public final class TrackingResult implements Serializable {
	public String trackingNumber;

	public String originBranch;
	public String originName;
	public String destinationName;
	public String destinationBranch;
	public String displaySlipNumber;
	public String deliveryDate;
	public boolean showSender = true;
	public boolean showReceiver = true;

	public String handlingType;
	public String serviceType;
	public String sizeLabel;

	public String statusText;
	public String statusDetail;
	public String noteText;

	// "My parcel" registration: the slip, received (true) or sent, and an optional memo.
	public String slipNumber;
	public boolean isReceive;
	public String memo;

	public String getDestinationLabel() {
		// Null parts become empty, and trim drops the joining space when either part is empty, so
		// two nulls give "" and one null gives the other part alone.
		String value = StringUtils.nullToEmpty(PhoneNumberFormatter.formatPhoneNumber(displaySlipNumber)) + " " + StringUtils.nullToEmpty(destinationBranch);
		return value.trim();
	}

	public String getStatusLine() {
		String value = StringUtils.nullToEmpty(statusText) + " " + StringUtils.nullToEmpty(statusDetail);
		// CR and LF are removed rather than replaced by spaces, so text split across a line break
		// is joined with no gap.
		value = value.replace("\r", "");
		value = value.replace("\n", "");
		// trim also drops the joining space when statusDetail is empty, and any spaces the server
		// put at either end.
		return value.trim();
	}

	/**
	 * Same cleanup as getStatusLine for the single note field; the note fromXml builds is at least
	 * one space, which trims to "".
	 */
	public String getNoteText() {
		String value = StringUtils.nullToEmpty(noteText);
		value = value.replace("\r", "");
		value = value.replace("\n", "");
		return value.trim();
	}

}
