/*
 * The fields start as empty strings, so a widget can show them before any status exists without
 * null checks.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget.model;

/**
 * The last status the inquiry server gave for the widget's slip; empty fields until it is fetched.
 */
public class WidgetStatusInfo {
    public String slipNumber = "";
    public String statusText = "";
    public String arrivalTime = "";
    public String arrivalLabel = "";
}
