package jp.co.quabetor.QuabetorOfficialApp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.activity.DialogActivity;
import jp.quavalor.popinfo.sdk.PopinfoSdkTest;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;

@RunWith(RobolectricTestRunner.class)
public class NekoFirebaseMessagingServiceTest {

    @Test
    public void pushDataMessageBecomesTheAppsDeliveryNotice() throws Exception {
        PopinfoSdkTest.forgetCachedState();
        Application app = RuntimeEnvironment.getApplication();
        PopinfoPreferences.putBoolean(app, "popinfo_enabled", true);
        PopinfoPreferences.putBoolean(app, "popinfo_agreement_push", true);
        // The launcher (the start screen, on another branch) is the SDK's message screen.
        ComponentName launcher = new ComponentName(app, "android.app.Activity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        String text = "[Delivery scheduled] Your parcel\nArrives today 14-16.\nSlip number: 1234-5678-9012";

        Robolectric.buildService(NekoFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("quabetor@fcm").addData("id", "2001")
                        .addData("has_detail", "true")
                        .addData("message", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP)).build());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("KuronekoMembers-Channel"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("[Delivery scheduled] Your parcel", shadowOf(shown.get(0)).getContentTitle().toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(DialogActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("123456789012", tap.getStringExtra("push_slip_number"));
        assertEquals("1", tap.getStringExtra("push_notice_type"));
    }
}
