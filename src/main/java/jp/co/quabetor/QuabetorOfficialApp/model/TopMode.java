/*
 * A two-state switch for what the top screen shows.
 */
package jp.co.quabetor.QuabetorOfficialApp.model;

/**
 * Which part of the top screen is shown: the pages above the footer, or the other (login) page.
 */
public enum TopMode {
    INQUIRY,
    OTHER
}
