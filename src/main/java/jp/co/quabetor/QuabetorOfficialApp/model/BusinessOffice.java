/*
 * Holds the name and code of a pick-up office. copy returns a field-by-field clone, which is
 * enough because both fields are immutable strings.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;

/** An office that holds a parcel for pick-up (dstJigyoshoNm, dstJigyoshoCd). */
public class BusinessOffice implements Serializable, Cloneable {
    public String name;
    public String code;

    public BusinessOffice copy() {
        try {
            return (BusinessOffice) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
