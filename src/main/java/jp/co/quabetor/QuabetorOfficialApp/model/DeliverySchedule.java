/*
 * Extends a leg's dates with a departure time, and reset clears it together with them.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

/** The outward leg of an airport reservation: the boarding date and the departure time ("HHmm"). */
public class DeliverySchedule extends InvoiceInfoDateTime {
    public String departureTime;

    public DeliverySchedule() {
    }

    /**
     * Takes over the three date fields of an existing leg and leaves departureTime null; the Date
     * objects are shared with that leg, not copied.
     */
    public DeliverySchedule(InvoiceInfoDateTime dateTime) {
        shippingDate = dateTime.shippingDate;
        desiredDate = dateTime.desiredDate;
        timeSlot = dateTime.timeSlot;
    }

    @Override
    public void reset() {
        super.reset();
        departureTime = null;
    }
}
