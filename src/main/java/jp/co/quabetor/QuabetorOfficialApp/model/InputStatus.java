/*
 * Marks how far a form section has got, from untouched to checked.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

/** State of an input section: untouched, filled in, refused, or checked. */
public enum InputStatus {
    DEFAULT,
    INPUTTED,
    ERROR,
    CHECKED
}
