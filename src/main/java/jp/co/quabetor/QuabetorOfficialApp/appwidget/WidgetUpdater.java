/*
 * Draws each tracking widget from its stored WidgetItem. updateWidgets picks one of two views per
 * widget: a no-number view when no slip number is registered, or a status view showing the slip
 * number, status text and arrival details. Widgets that have a number but no status slip number
 * are left untouched. Both views live in one layout resource and are switched by visibility.
 * Tapping a widget opens FromAppWidgetDialogActivity for that widget id.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.View;
import android.widget.RemoteViews;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.FromAppWidgetDialogActivity;
import jp.co.quabetor.QuabetorOfficialApp.appwidget.model.WidgetItem;
import jp.co.quabetor.QuabetorOfficialApp.appwidget.model.WidgetStatusInfo;

/**
 * アプリウィジェットを更新します。
 *
 */
public final class WidgetUpdater {

    private static void showNoNumberWidget(Context context, WidgetItem status) {

        int appWidgetId = status.appWidgetId;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A fresh RemoteViews is built each time, so updateAppWidget replaces what the widget
        // showed before, status texts included.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_inq_status);

        rv.setViewVisibility(R.id.wgtNoNumberLayout, View.VISIBLE);
        rv.setViewVisibility(R.id.wgtReglarLayout,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);

        // フキダシクリック時の設定
        rv.setOnClickPendingIntent(R.id.wgtRootLayout, FromAppWidgetDialogActivity.createPendingIntent(context, appWidgetId));

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * アプリウィジェットを更新します。
     *
     * @param carryStatuses 追跡ウィジェットの一覧
     */
    public static void updateWidgets(Context context, WidgetItem[] carryStatuses) {
        // Each item is drawn on its own, and an empty array draws nothing.
        for(WidgetItem status : carryStatuses) {
            String number = status.slipNumber;
            if(number == null || "".equals(number))
                showNoNumberWidget(context, status);
            else {
                // st is the slip number inside the item's status. When it is null or empty the
                // widget is skipped and keeps what it last showed.
                String st = status.status.slipNumber;
                if (st == null || "".equals(st))
                    continue;
                showStatusWidget(context, status);
            }
        }
    }

    private static void showStatusWidget(Context context, WidgetItem status){
        int appWidgetId = status.appWidgetId;

        // The displayed slip number comes from this status object, not from the item's own
        // slipNumber.
        WidgetStatusInfo deliveryStatus = status.status;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_inq_status);
        rv.setTextViewText(R.id.wgtSlipNumberView, deliveryStatus.slipNumber);

        rv.setTextViewText(R.id.wgtStatusView, deliveryStatus.statusText);
        rv.setTextViewText(R.id.wgtArrivalSuppositionTimeView, deliveryStatus.arrivalTime);
        rv.setTextViewText(R.id.wgtArrivalSuppositionLabelView, deliveryStatus.arrivalLabel);

        rv.setViewVisibility(R.id.wgtNoNumberLayout,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
        rv.setViewVisibility(R.id.wgtReglarLayout, View.VISIBLE);

        // Same per-widget tap action as the no-number view. It is set again because this
        // RemoteViews is new.
        rv.setOnClickPendingIntent(R.id.wgtRootLayout, FromAppWidgetDialogActivity.createPendingIntent(context, appWidgetId));
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

}
