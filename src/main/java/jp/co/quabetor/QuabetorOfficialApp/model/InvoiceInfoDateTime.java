/*
 * Holds a leg's dates as Date objects and converts them to and from the server's eight-digit
 * yyyyMMdd text through DateUtils. The string getters return null for an unset date, and reset
 * clears all three fields.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;
import java.util.Date;

import jp.co.quabetor.QuabetorOfficialApp.type.TimeSlot;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;

/**
 * Dates of one leg: shipping date, the desired delivery (or play, boarding, stay) date and the
 * time slot. The server's date texts are yyyyMMdd.
 */
public class InvoiceInfoDateTime implements Serializable, Cloneable {
    static final String FORMAT = "yyyyMMdd";

    public Date shippingDate;
    public Date desiredDate;
    public TimeSlot timeSlot;

    /** The shipping date as sent (shipDate), or null when unset. */
    public String getShippingDate() {
        return shippingDate == null ? null : DateUtils.format(shippingDate, FORMAT);
    }

    /** The desired date as sent (delivDate and the like), or null when unset. */
    public String getDesiredDate() {
        return desiredDate == null ? null : DateUtils.format(desiredDate, FORMAT);
    }

    public void setShippingDate(String text) {
        shippingDate = DateUtils.parse(text, FORMAT);
    }

    public void setDesiredDate(String text) {
        desiredDate = DateUtils.parse(text, FORMAT);
    }

    public void reset() {
        shippingDate = null;
        desiredDate = null;
        timeSlot = null;
    }

    /**
     * A shallow clone: the copy shares the Date objects with the original, so changing a Date in
     * place affects both, while assigning a new Date affects only one. Object.clone keeps the
     * runtime class, so a DeliverySchedule copies as a DeliverySchedule with its departureTime.
     */
    public InvoiceInfoDateTime copy() {
        try {
            return (InvoiceInfoDateTime) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
