/*
 * A mutable address record that copy duplicates field by field.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;

/** A postal address of a reservation (…ZipCd, …Address1-4, …MachiazaCd/Eda). */
public class Address implements Serializable, Cloneable {
    public String postalCode;
    public String address1;
    public String address2;
    public String address3;
    public String building;
    public String machiazaCd;
    public String machiazaEda;

    public Address copy() {
        try {
            // Object.clone gives a shallow copy; the fields are immutable Strings, so the copy and
            // the original can be changed apart. The catch cannot fire, since the class is
            // Cloneable.
            return (Address) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
