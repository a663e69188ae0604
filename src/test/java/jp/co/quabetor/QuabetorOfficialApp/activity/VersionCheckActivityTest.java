/*
 * Checks the launch-time version check against stubbed start routes. setUp makes the server report
 * version "1.0" with no forced update, so the plain path goes straight to the top screen. Single
 * tests raise the version with forcing on, or point the app at a closed port to produce a
 * connection error. tearDown stops whichever server is running at the end of the test.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import jp.co.quabetor.QuabetorOfficialApp.R;
import stubs.StartRoutes;
import stubs.StubServer;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckActivityTest {

    @Before
    public void setUp() throws Exception {
        StartRoutes.register(StubServer.start());
        StartRoutes.latestVersion = "1.0";
        StartRoutes.forceUpdate = false;
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * The check answers from the network, so the dialog appears later; this waits until one exists
     * and is showing before returning it.
     */
    static AlertDialog waitForDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The activity is built from the package's launcher intent, as when the app is opened from the
     * home screen.
     */
    private static Activity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        return Robolectric.buildActivity(VersionCheckActivity.class, intent).setup().get();
    }

    @Test
    public void upToDateGoesToTopScreenWithExtras() throws Exception {
        Activity activity = launch();
        // peek leaves the intent queued, so the following get still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // The top screen is told it came from the version check, and the check itself finishes.
        assertEquals("VersionCheckActivity", next.getStringExtra("from_class_name"));
        assertTrue(activity.isFinishing());
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        assertTrue(top.findViewById(R.id.footer).isShown());
        // The stand-in has a notice this device has not seen: the guest's badge shows.
        assertTrue(top.findViewById(R.id.footer_badge).isShown());
    }

    @Test
    public void forcedUpdateOffersOnlyExitAndStore() throws Exception {
        StartRoutes.latestVersion = "2.0";
        StartRoutes.forceUpdate = true;
        Activity activity = launch();
        AlertDialog dialog = waitForDialog();
        assertEquals("Exit", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Store", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        // There is no list in this dialog, only the two buttons, and back cannot cancel it.
        assertNull(dialog.getListView());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
        // Store opens the store page for this package's id and then finishes the activity.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectionErrorRetriesOnceServerIsUp() throws Exception {
        StubServer.stop();
        // With the server stopped, the server property points at port 1 on the loopback address,
        // where nothing listens, so the first request fails.
        System.setProperty(StubServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        Activity activity = launch();
        AlertDialog dialog = waitForDialog();
        assertEquals("Yes", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        // While the error dialog is up, no screen has been started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The routes are registered on a freshly started server before Yes is pressed; the retry
        // must then move on to the next screen.
        StartRoutes.register(StubServer.start());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
