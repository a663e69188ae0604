/*
 * A widget provider that hands every update to the SDK service through the update-widget action.
 */
package jp.quavalor.popinfo.sdk;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

/**
 * Home-screen widget with the latest message; the service redraws it from the stored entry.
 */
public class PopinfoWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widget ids are not passed on; the service receives only the action.
        PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.intent.UPDATE_WIDGET");
    }
}
