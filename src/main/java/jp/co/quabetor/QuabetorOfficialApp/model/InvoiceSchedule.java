/*
 * Holds one end of a reservation; the address and contact are created empty, so neither is null
 * after construction.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;

/** One end of a reservation: its address and contact. */
public class InvoiceSchedule implements Serializable, Cloneable {
    public Address address = new Address();
    public ContactInfo contact = new ContactInfo();

    /**
     * Replaces the shared address and contact with their own copies, so edits to the copy's
     * contact or address leave the original unchanged.
     */
    public InvoiceSchedule copy() {
        try {
            InvoiceSchedule copy = (InvoiceSchedule) super.clone();
            copy.address = address.copy();
            copy.contact = contact.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
