/*
 * Holds one package's goods name and two handling notes. copy is a field-by-field clone, which is
 * complete here because every field is an immutable string.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;

/** One package: its goods name and up to two handling notes. */
public class BaggageItem implements Serializable, Cloneable {
    public String name;
    public String handling1;
    public String handling2;

    public BaggageItem copy() {
        try {
            return (BaggageItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
