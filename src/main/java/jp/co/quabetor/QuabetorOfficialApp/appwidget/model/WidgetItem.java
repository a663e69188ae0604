/*
 * A plain holder filled by WidgetStore.getWidgetItems, one per placed widget, with public fields
 * set directly.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget.model;

/**
 * One home-screen widget: its id, the slip it tracks and that slip's last status.
 */
public class WidgetItem {
    public int appWidgetId;
    public String slipNumber;
    public WidgetStatusInfo status;
}
