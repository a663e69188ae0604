/*
 * Holds the names, phone and address book number of one end of a reservation. copy is a shallow
 * clone, and it still gives an independent copy because every field is a string.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;

/** Name and contact of an addressee or client (…LastNm, …FirstNm, …CoNm, …DivNm, …Tel, …AddressBookNo). */
public class ContactInfo implements Serializable, Cloneable {
    public String lastName;
    public String firstName;
    public String companyName;
    public String divisionName;
    public String tel;
    public String addressBookNo;

    public ContactInfo copy() {
        try {
            return (ContactInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
