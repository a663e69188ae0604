/*
 * Routes every intent that reaches the SDK service to a handler chosen by its action string,
 * holding a shared partial wake lock from entry until the handler returns or throws. Alarm-driven
 * actions first schedule their own next alarm and then do the work, so the cycle is kept even if
 * the work throws. Any action not matched is passed to the push message handler. The widget code
 * here builds a tap intent that comes back through this dispatcher as START_ACTIVITY, where
 * handleActivityIntent launches the app screen.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoService;
import jp.quavalor.popinfo.sdk.PopinfoWidget;
import jp.quavalor.popinfo.sdk.common.ActivityHelper;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;

public final class PopinfoIntentDispatcher {
  /**
   * The monitor is the PopinfoService class object, so it is also held by any code that
   * synchronizes on that class.
   */
  private static final Object syncLock = PopinfoService.class;

  /**
   * One lock is shared by all dispatches and created lazily. Android wake locks count references
   * by default, so each acquire here is matched by exactly one release in the finally block.
   */
  private static PowerManager.WakeLock wakeLock;

  private PopinfoIntentDispatcher() {
  }

  /**
   * The intent must carry an action: a null action makes the first equals call throw a
   * NullPointerException, and the finally block still releases the lock.
   */
  public static void dispatch(Context context, Class<?> clazz, Intent intent) {
    acquireWakeLock(context);
    try {
      // Checks run in order and each matched branch returns, so the first matching action is the
      // only handler run.
      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK")) {
        startSdk(context, intent);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.intent.START_ACTIVITY")) {
        handleActivityIntent(context, intent);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM");

        // The next location alarm is scheduled before this one is handled, so an exception in the
        // tracker does not end the alarm chain.
        AlarmScheduler.scheduleNextLocation(context);

        jp.quavalor.popinfo.sdk.device.LocationTracker.onLocationAlarm(context, intent);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.intent.UPDATE_WIDGET")) {
        updateWidget(context, intent);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.REGISTER_GCM_TOKEN")) {
        PopinfoUserManager.registerFcmToken(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.GET_POPINFO_ID")) {
        PopinfoUserManager.initPopinfoId(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.intent.TOAST")) {
        showToast(context, intent);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.intent.SYNCHRONIZE")) {
        jp.quavalor.popinfo.sdk.device.LocationTracker.synchronize(context, intent);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.WIFI_SCAN")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.WIFI_SCAN");

        AlarmScheduler.scheduleRandomWifiScan(context);

        jp.quavalor.popinfo.sdk.device.WifiScanner.onWifiScanAlarm(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.WIFI_SCAN_RESULTS")) {
        jp.quavalor.popinfo.sdk.device.WifiScanner.onWifiScanResult(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.DAILY_ALARM")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.DAILY_ALARM");

        AlarmScheduler.scheduleDailyAlarm(context);

        DailySync.onDailyAlarm(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.TRIGGER_LIST")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.TRIGGER_LIST");

        AlarmScheduler.scheduleTriggerList(context);

        jp.quavalor.popinfo.sdk.device.DeviceMaintenance.requestTriggerList(context);

        // After the trigger list request, the Bluetooth scan alarm is armed as well, in addition
        // to rescheduling the trigger list alarm.
        AlarmScheduler.setBluetoothScanAlarm(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");

        AlarmScheduler.setBluetoothScanAlarm(context);

        jp.quavalor.popinfo.sdk.device.BluetoothManager.startBluetoothScanAlarm(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.WHITELIST")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.WHITELIST");

        AlarmScheduler.scheduleWhitelist(context);

        jp.quavalor.popinfo.sdk.event.StayTracker.sendPendingLogs(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.EVENT_SEND")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.EVENT_SEND");

        AlarmScheduler.scheduleEventSend(context);

        jp.quavalor.popinfo.sdk.event.EventTracking.handleSendAlarm(context, intent);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.CHECK_USER_STATUS")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.CHECK_USER_STATUS");

        AlarmScheduler.scheduleUserStatusCheck(context);

        PopinfoUserManager.checkUserStatus(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS")) {
        PopinfoUserManager.sendUserStatus(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.GET_TIME_STAMP")) {
        DailySync.sendPendingData(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.ACTION_SEND_SDK_VERSION_CHANGED")) {
        DailySync.sendApiVersionChanged(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.ACTION_BLUETOOTH_STATE_CHANGED")) {
        jp.quavalor.popinfo.sdk.device.BluetoothManager.onBluetoothStateChanged(context, intent);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.ACTION_CHECK_ALARM_STATAUS")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.ACTION_CHECK_ALARM_STATAUS");

        AlarmScheduler.scheduleAlarmStatusCheck(context);

        // This alarm schedules its own next check and then calls resetAlarms to register the SDK
        // alarms again.
        AlarmScheduler.resetAlarms(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE");

        AlarmScheduler.scheduleRandomAppAlive(context);

        DailySync.onCheckAppAlive(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.CHECK_UPDATE_STATUS")) {
        PLog.i("<ALARM> Alarm Fire: jp.quavalor.popinfo.sdk.action.CHECK_UPDATE_STATUS");

        AlarmScheduler.scheduleUpdateStatusCheck(context);

        PopinfoUserManager.checkUpdateStatus(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.UPDATE_CONDITION")) {
        jp.quavalor.popinfo.sdk.event.EventAction.onUpdateCondition(context);
        return;
      }

      if (intent.getAction().equals("jp.quavalor.popinfo.sdk.action.CHECK_CONDITION")) {
        jp.quavalor.popinfo.sdk.event.EventAction.onCheckCondition(context, intent);
        return;
      }

      // Anything not matched above is handled as a received push message.
      jp.quavalor.popinfo.sdk.gcm.GcmIntentHandler.handleReceiveAction(context, intent);
    } finally {
      // Runs on every path, including the early returns and exceptions above, so each acquire gets
      // its release.
      releaseWakeLock(context);
    }
  }

  private static void acquireWakeLock(Context context) {
    // When wake locks are turned off, no lock is created or taken. releaseWakeLock checks the same
    // flag and then also does nothing.
    if (PopinfoUtils.isWakeLockDisabled(context)) {
      return;
    }

    // Creation is locked so concurrent first calls build only one lock. acquire is called outside
    // the block.
    synchronized (syncLock) {
      if (wakeLock == null) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PopinfoService");
      }
    }
    wakeLock.acquire();
  }

  private static void releaseWakeLock(Context context) {
    if (PopinfoUtils.isWakeLockDisabled(context)) {
      return;
    }

    synchronized (syncLock) {
      if (wakeLock != null) {
        wakeLock.release();
      }
    }
  }

  private static void startSdk(Context context, Intent intent) {
    Popinfo.start(context);
  }

  /**
   * Reads the "activity" extra, which must be an Intent, or logs and returns. A "payload" Intent
   * is also required when src is "_notification". ActivityHelper.prepareActivityIntent decides
   * whether the screen is started.
   */
  private static void handleActivityIntent(Context context, Intent intent) {
    Intent activityIntent = null;
    if (intent.getParcelableExtra("activity") instanceof Intent) {
      activityIntent = (Intent) intent.getParcelableExtra("activity");
    } else {
      PLog.e("Activity intent is null or not an instance of Intent");
      return;
    }

    String source = activityIntent.getStringExtra("src");

    if (!(intent.getParcelableExtra("payload") instanceof Intent)) {
      if (TextUtils.equals(source, "_notification")) {
        PLog.e("Payload intent is null or not an instance of Intent.");
        return;
      }
    }

    boolean shouldStart = ActivityHelper.prepareActivityIntent(context, activityIntent,
            (Intent) intent.getParcelableExtra("payload"));
    if (shouldStart) {
      // NEW_TASK is needed because the context here is not an Activity.
      activityIntent.setFlags(activityIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(activityIntent);
    }

    String id = activityIntent.getStringExtra("id");
    // A push-open event is recorded only for notification taps with a non-empty id. Widget taps
    // use src "_widget", so they reach the debug log below instead.
    if (TextUtils.equals(source, "_notification") && !TextUtils.isEmpty(id)) {
      List<PopinfoEventItem> items = new ArrayList<PopinfoEventItem>();
      items.add(new PopinfoEventItem("id", activityIntent.getStringExtra("id")));
      items.add(new PopinfoEventItem("src", "notification"));
      jp.quavalor.popinfo.sdk.event.EventTracking.addEventTracking(context, "_S.push.open",
              jp.quavalor.popinfo.sdk.event.EventTracking.buildEventValues(items));
      return;
    }

    PLog.d("Intent extra values is invalid . (message id or src)");
  }

  // Shows the toast on the main thread.
  private static void showToast(Context context, Intent intent) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * With an "id" extra, the message is decoded, stored and drawn. Without one, the last stored
   * entry is drawn again. If nothing is stored, the method returns without drawing.
   */
  private static void updateWidget(Context context, Intent intent) {
    String id = intent.getStringExtra("id");
    String icon;
    String message;
    if (id == null) {
      // Redraw from the last stored "id\ticon\tmessage" entry.
      String store = PopinfoPreferences.getStringValue(context, "popinfo_widget");
      if (store == null) {
        return;
      }
      // A limit of 3 keeps any tabs that are inside the message. For example,
      // "42\tnull\tHi\tthere" splits into "42", "null" and "Hi\tthere".
      String[] split = store.split("\t", 3);
      id = split[0];
      icon = split[1].equals("null") ? null : split[1];
      message = split[2];
    } else {
      icon = intent.getStringExtra("icon");
      message = PopinfoUtils.decodeBase64(intent.getStringExtra("message"));
      // The entry is saved before checking for placed widgets, so a widget added later can redraw
      // it through the id-less path.
      PopinfoPreferences.putString(context, "popinfo_widget", id + "\t" + icon + "\t" + message);
    }

    ComponentName component = new ComponentName(context, PopinfoWidget.class);
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = manager.getAppWidgetIds(component);
    // No widget instances are placed, so there is nothing to update.
    if (appWidgetIds.length == 0) {
      return;
    }

    RemoteViews views = new RemoteViews(context.getPackageName(), PopinfoUtils.getResourceId(context,
            "popinfo_widget", "layout"));

    int iconId = PopinfoUtils.getResourceId(context, "icon", "id");
    String errorIcon;
    // There are three icon cases: no URL gives the no-icon drawable, a successful download gives
    // the saved bitmap, and a failed download gives the error drawable.
    if (TextUtils.isEmpty(icon)) {
      errorIcon = "popinfo_no_icon";
      views.setImageViewResource(iconId, PopinfoUtils.getResourceId(context, errorIcon, "drawable"));
    } else if (PopinfoUtils.downloadIcon(context, icon)) {
      // The bitmap is read from the app's private file that PopinfoUtils.toSafeFileName names for
      // this icon URL.
      String fileName = PopinfoUtils.toSafeFileName(icon);
      File file = context.getFileStreamPath(fileName);
      Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
      views.setImageViewBitmap(iconId, bitmap);
    } else {
      errorIcon = "popinfo_error_icon";
      views.setImageViewResource(iconId, PopinfoUtils.getResourceId(context, errorIcon, "drawable"));
    }

    int messageId = PopinfoUtils.getResourceId(context, "message", "id");
    views.setTextViewText(messageId, message);

    Class<?> launcherActivity = ActivityHelper.getLauncherActivityClass(context);
    Intent activityIntent = new Intent(context, launcherActivity);
    // CLEAR_TOP closes screens above an existing instance of the launcher activity instead of
    // stacking a new copy.
    activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activityIntent.putExtra("id", id);
    activityIntent.putExtra("src", "_widget");

    // A widget tap goes through the service as START_ACTIVITY, so handleActivityIntent starts the
    // launcher activity with this id.
    Intent serviceIntent = new Intent(context, PopinfoService.class);
    serviceIntent.setAction("jp.quavalor.popinfo.sdk.intent.START_ACTIVITY");
    // Categories are part of PendingIntent matching, so this one is kept apart from other
    // START_ACTIVITY PendingIntents for the service that lack the "_widget" category.
    serviceIntent.addCategory("_widget");
    serviceIntent.putExtra("activity", activityIntent);

    // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused on every
    // update, and its extras are replaced with the latest id. FLAG_IMMUTABLE prevents the sender
    // from filling in or changing the intent.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    int backgroundId = PopinfoUtils.getResourceId(context, "background", "id");
    // The whole widget background is the tap target.
    views.setOnClickPendingIntent(backgroundId, pendingIntent);

    // Applies the views to every placed instance of the widget provider at once.
    manager.updateAppWidget(component, views);
  }
}
