/*
 * Connects the widget to the refresh code: each update redraws all widgets through
 * WidgetRefresher, and removing the last widget runs InqStatusJobService.schedule, which re-checks
 * whether the periodic job should stay.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget (layout appwidget_inq_status): shows the tracked slip's last status.
 */
public class InqStatusWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetRefresher.refreshWidgets(context);
    }

    @Override
    public void onDisabled(Context context) {
        InqStatusJobService.schedule(context);
    }
}
