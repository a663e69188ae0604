/*
 * A plain two-value choice with no code, so it has no from lookup.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/** Whose address: the addressee's or the client's (sender). */
public enum AddressSource {
    ADDRESSEE,
    CLIENT
}
