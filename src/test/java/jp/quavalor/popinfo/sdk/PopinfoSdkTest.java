/*
 * Runs the popinfo SDK end to end under Robolectric against a StubServer whose SdkRoutes keep
 * devices, statuses and messages in memory. Before each test the SDK's static caches are wiped,
 * and a server is started with fresh routes. Work the SDK queues for its job service is run on the
 * test thread by handing the action intent straight to PopinfoJobService.onHandleWork. Results are
 * read back through SDK getters, the routes' recorded devices and Robolectric shadows of the
 * notification, alarm and package managers. Some tests point the server system property at port 1
 * on loopback so every request fails to connect.
 */
package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.ActivityLifecycleTracker;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoCallbackDispatcher;
import jp.quavalor.popinfo.sdk.common.PopinfoDbHelper;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.event.EventDatabase;
import jp.quavalor.popinfo.sdk.manager.NotificationHelper;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.exception.ApiErrorException;
import jp.quavalor.popinfo.sdk.manager.MessageQuery;
import jp.quavalor.popinfo.sdk.manager.PopinfoAsyncTasks;
import jp.quavalor.popinfo.sdk.manager.PopinfoIntentDispatcher;
import jp.quavalor.popinfo.sdk.net.UsersStatusRequest;
import jp.quavalor.popinfo.sdk.ui.LocationSourcePreference;
import stubs.SdkRoutes;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PopinfoSdkTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The caches are cleared first, so no preference, database or callback held from the
        // previous test's application is reused with the new one.
        forgetCachedState();
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        // reset empties the routes' shared state before they are bound to this test's server.
        SdkRoutes.reset();
        SdkRoutes.register(server);
    }

    @After
    public void tearDown() {
        // Sets the server property back to this server's address, undoing the unreachable address
        // some tests set.
        System.setProperty(StubServer.SERVER_PROPERTY, server.url());
    }

    // The SDK caches preferences, meta-data, databases and the callback in static fields; each test
    // gets a new application, so they are cleared as a new process would have them.
    public static void forgetCachedState() throws Exception {
        // These are the classes whose static fields the SDK fills lazily; a class left out would
        // carry its state into the next test.
        for (Class<?> c : new Class<?>[]{PopinfoPreferences.class, PopInfoSettings.class, PopinfoDbHelper.class,
                EventDatabase.class, PopinfoCallbackDispatcher.class, NotificationHelper.class,
                ActivityLifecycleTracker.class, Popinfo.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Final static fields are skipped, because reflection cannot overwrite them.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // Boolean fields get false because a primitive field cannot hold null; every
                    // other field gets null.
                    f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
    }

    // Runs one action as the job service does with the work the SDK queued.
    private void runJob(String action) {
        // The action name is prefixed the way the SDK names its queued work, and the service runs
        // it synchronously, so its effects are visible on return.
        Robolectric.buildService(PopinfoJobService.class).create().get()
                .onHandleWork(new Intent("jp.quavalor.popinfo.sdk.action." + action));
    }

    /**
     * Returns the confirmed id, or null when the fetch job did not get one.
     */
    private String startWithId() {
        Popinfo.start(app);
        runJob("GET_POPINFO_ID");
        return Popinfo.getPopinfoId(app);
    }

    @Test
    public void startGetsPopinfoIdFromServer() {
        Popinfo.start(app);
        // start creates a local user id at once, but getPopinfoId stays null until the server has
        // accepted it.
        String tempId = PopinfoPreferences.getUserId(app);
        assertNotNull(tempId);
        assertNull(Popinfo.getPopinfoId(app));

        runJob("GET_POPINFO_ID");

        // With no conflict, the server keeps the client's temporary id and records that device as
        // active.
        assertEquals(tempId, Popinfo.getPopinfoId(app));
        assertTrue(SdkRoutes.devices.get(tempId).active);
    }

    @Test
    public void locationSourcePreferenceBuiltInCodeTicksTheStoredSources() throws Exception {
        LocationSourcePreference preference = new LocationSourcePreference(app);
        preference.setEntries(new CharSequence[]{"GPS", "Wi-Fi"});
        preference.setEntryValues(new CharSequence[]{"fused", "wifi"});
        // The stored value is pipe-delimited, so only "wifi", entry index 1, should be ticked.
        preference.setValue("|wifi|");
        AlertDialog.Builder builder = new AlertDialog.Builder(app);
        // onPrepareDialogBuilder is not public, so it is called by reflection to build the dialog
        // as the preference would.
        Method prepare = LocationSourcePreference.class.getDeclaredMethod("onPrepareDialogBuilder", AlertDialog.Builder.class);
        prepare.setAccessible(true);
        prepare.invoke(preference, builder);

        AlertDialog dialog = builder.show();
        // The main looper is drained so the shown dialog's list has its checked state applied
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.getListView().isItemChecked(0));
        assertTrue(dialog.getListView().isItemChecked(1));
    }

    @Test
    public void conflictingIdKeepsTheOneTheServerGives() {
        Popinfo.start(app);
        String tempId = PopinfoPreferences.getUserId(app);
        // Registering a device under the same temporary id makes the id taken, so the server has
        // to hand out a different one.
        SdkRoutes.devices.put(tempId, new SdkRoutes.Device(tempId, "2000/01/01 00:00:00"));

        runJob("GET_POPINFO_ID");

        String id = Popinfo.getPopinfoId(app);
        assertNotEquals(tempId, id);
        assertTrue(SdkRoutes.devices.get(id).active);
    }

    @Test
    public void unreachableServerLeavesNoIdAndRetries() {
        Popinfo.start(app);
        // The address is changed only after start, so just the job's request meets the refused
        // port.
        System.setProperty(StubServer.SERVER_PROPERTY, "http://127.0.0.1:1");

        runJob("GET_POPINFO_ID");

        assertNull(Popinfo.getPopinfoId(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        boolean retry = false;
        // A failed fetch is retried through AlarmManager, so the test looks for a scheduled
        // PendingIntent carrying the fetch action.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            retry |= "jp.quavalor.popinfo.sdk.action.GET_POPINFO_ID".equals(intent.getAction());
        }
        assertTrue(retry);
    }

    /** A launcher activity, which the notice's tap opens. */
    public static void addLauncher(Application app) {
        // Registers android.app.Activity under the app's package as MAIN/LAUNCHER, so the notice
        // has an activity to open; other tests can reuse it because it is public and static.
        ComponentName launcher = new ComponentName(app, "android.app.Activity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void pushDataMessageIsNotifiedOnce() {
        startWithId();
        // Sets the push agreement as an opted-in user would have it.
        PopinfoPreferences.putBoolean(app, "popinfo_agreement_push", true);
        addLauncher(app);
        // The message field carries Base64 text made of the title and the body, separated by a
        // newline.
        RemoteMessage message = new RemoteMessage.Builder("quabetor@fcm")
                .addData("id", "1234567").addData("has_detail", "true")
                .addData("message", Base64.encodeToString("Notice\nYour parcel arrives today".getBytes(), Base64.NO_WRAP))
                .build();

        NotificationManager manager = app.getSystemService(NotificationManager.class);

        Popinfo.fcmMessageHandler(app, message);
        // Tagged "popinfo", numbered by the id's last five digits.
        assertNotNull(shadowOf(manager).getNotification("popinfo", 34567));

        // The notice is cancelled by hand, so a second notice could only come from handling the
        // same message again.
        manager.cancelAll();
        Popinfo.fcmMessageHandler(app, message);
        // The same id is not shown twice, so the handler must remember ids it has already
        // notified.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void messageListIsStoredAndReadBack() {
        startWithId();
        SdkRoutes.deliver("First", "hello", "news", null);
        // deliver returns the new message's id, which the later lookups use.
        long second = SdkRoutes.deliver("Second", "world", "news", "https://example.com/2");

        // fetchInfoList returns the server's list, and it also stores the messages locally, as
        // listAll shows.
        assertEquals(2, MessageQuery.fetchInfoList(app, "list").length());
        List<PopinfoMessage> stored = MessageQuery.listAll(app, false);
        assertEquals(2, stored.size());
        assertEquals("https://example.com/2", MessageQuery.getMessageUrl(app, second));
        assertEquals(2, MessageQuery.getUnreadCount(app));
        MessageQuery.markAsRead(app, second);
        assertEquals(1, MessageQuery.getUnreadCount(app));

        // The next fetch asks from the last one's time on; known messages are not stored twice.
        SdkRoutes.deliver("Third", "again", "news", null);
        MessageQuery.fetchInfoList(app, "list");
        // The third fetch gives three stored rows, not four, so the second message is not
        // duplicated.
        assertEquals(3, MessageQuery.listAll(app, false).size());
        // The unread count is the first and third messages; the read mark on the second survives
        // the refetch.
        assertEquals(2, MessageQuery.getUnreadCount(app));
    }

    @Test
    public void optInFromAnActivityAsksForNotificationsAndStoresTheAgreement() {
        // setup drives the activity to resumed, so start sees a foreground activity it can ask
        // from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Popinfo.start(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the runtime permission request as an activity started for result,
        // with the names in that extra.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        // The grant is passed with request code 3 to the fragment the SDK added under the tag
        // DialogV23Fragment.
        activity.getFragmentManager().findFragmentByTag("DialogV23Fragment").onRequestPermissionsResult(3,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(PopinfoPreferences.getFlag(app, "popinfo_agreement_push"));
        assertTrue(PopinfoPreferences.isAgreementComplete(app));
    }

    @Test
    public void statusIsSentAgainOnlyWhenASwitchChanged() throws Exception {
        String id = startWithId();
        runJob("SEND_USER_STATUS");
        // The first send records push as enabled on the server's copy of the device.
        assertEquals(true, SdkRoutes.devices.get(id).status.get("push_enabled"));

        PopinfoPreferences.putBoolean(app, "popinfo_enabled", false);
        runJob("CHECK_UPDATE_STATUS");
        // Turning popinfo_enabled off makes the check send the status again, now with false.
        assertEquals(false, SdkRoutes.devices.get(id).status.get("push_enabled"));

        // A marker is put into the server's record; a resend would overwrite it.
        SdkRoutes.devices.get(id).status.put("push_enabled", "unchanged since");
        runJob("CHECK_UPDATE_STATUS");
        // With no switch changed since the last send, the check sends nothing, so the marker
        // survives.
        assertEquals("unchanged since", SdkRoutes.devices.get(id).status.get("push_enabled"));
    }

    @Test
    public void serverErrorCarriesItsCode() throws Exception {
        // An id the routes do not know gives a 404 answer.
        PopinfoPreferences.setId(app, "unknown-device");
        try {
            new UsersStatusRequest(app).load();
            fail();
        } catch (ApiErrorException e) {
            // The exception message starts with "E" and the server's code, then a space.
            assertTrue(e.getMessage().startsWith("E404 "));
        }
    }

    @Test
    public void eventWithADollarIsStoredWhileDebugLogging() {
        // POPINFO_DEBUG_SDK is put into the package's meta-data, so the SDK reads debug logging as
        // on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("POPINFO_DEBUG_SDK", true);
        assertTrue(PopinfoDbHelper.addEventTracking(app, "_buy", "price=$5", 1L));
    }

    @Test
    public void iconCutOffMidwayIsNotKept() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the one request.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // The request is read before answering, so the client is not writing into a
                    // closed socket.
                    client.getInputStream().read(new byte[4096]);
                    // A chunked answer cut off after its first chunk.
                    client.getOutputStream().write(
                            "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nicon\r\n".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            String url = "http://127.0.0.1:" + socket.getLocalPort() + "/icon.png";
            // The cut-off body makes the download report failure.
            assertFalse(PopinfoUtils.downloadIcon(app, url));
            // No partial file is left under the name the SDK derives from the URL.
            assertFalse(app.getFileStreamPath(PopinfoUtils.toSafeFileName(url)).exists());
        }
    }

    @Test
    public void popinfoIdAskedBeforeOneExistsIsAnsweredOnce() throws Exception {
        // With the server unreachable, a second answer from the task would come at once.
        System.setProperty(StubServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        List<String> answers = new ArrayList<>();
        // The delay is 0, and each callback answer is appended to the list.
        PopinfoAsyncTasks.fetchPopinfoIdAsync(app, 0, answers::add);
        // The main looper is drained ten times over about a second, enough time for a second
        // answer to show up.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        // The single answer is null, since no id could be fetched.
        assertNull(answers.get(0));
    }

    @Test
    public void widgetRedrawsAfterAnEmptyMessage() {
        Intent update = new Intent("jp.quavalor.popinfo.sdk.intent.UPDATE_WIDGET");
        // The extras go on a copy, so the second dispatch gets the update intent without them.
        // Both dispatches pass as long as neither throws, since nothing is asserted.
        PopinfoIntentDispatcher.dispatch(app, PopinfoJobService.class, new Intent(update)
                .putExtra("id", "1234567").putExtra("message", ""));
        // Without an id the widget is drawn again from what was stored.
        PopinfoIntentDispatcher.dispatch(app, PopinfoJobService.class, update);
    }
}
