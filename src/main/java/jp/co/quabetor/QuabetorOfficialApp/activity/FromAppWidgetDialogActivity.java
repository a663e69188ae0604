/*
 * Bridges a widget tap to TopActivity: the widget holds a PendingIntent for this activity, which
 * starts TopActivity with the inquiry request extra and then closes itself.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on the home-screen widget: brings up the top screen, which starts the inquiry of
 * the widget's slip (extra AppWidgetInqStatusReq = startInq).
 */
public class FromAppWidgetDialogActivity extends Activity {

    public static PendingIntent createPendingIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, FromAppWidgetDialogActivity.class);
        // Using the widget id as the request code gives each widget its own PendingIntent rather
        // than one shared by all widgets.
        return PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, TopActivity.class);
        intent.putExtra("AppWidgetInqStatusReq", "startInq");
        // CLEAR_TOP together with SINGLE_TOP reuses a TopActivity already in the task and closes
        // the screens above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
