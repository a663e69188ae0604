/*
 * Has no code values and no lookup, unlike the coded enums beside it.
 */
package jp.co.quabetor.QuabetorOfficialApp.type;

/** How a reservation is made: a new one, one copied from an earlier one, or a change. */
public enum InvoiceType {
    NEW,
    QUOTE,
    MODIFY
}
