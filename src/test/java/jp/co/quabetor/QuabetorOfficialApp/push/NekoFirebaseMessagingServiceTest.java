/*
 * Feeds data messages straight into the messaging service's onMessageReceived and checks the
 * notifications it posts. The popinfo SDK's cached state is forgotten and push and agreement are
 * both enabled before the service is created. Each message carries a Base64 text whose first line
 * becomes the notification title and whose slip number line becomes a hyphen-free extra on the tap
 * intent. The test also checks that the channel's sound comes from a raw resource.
 */
package jp.co.quabetor.QuabetorOfficialApp.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.activity.DialogActivity;
import jp.quavalor.popinfo.sdk.PopinfoSdkTest;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;

@RunWith(RobolectricTestRunner.class)
public class NekoFirebaseMessagingServiceTest {

    @Test
    public void pushDataMessageBecomesTheAppsDeliveryNotice() throws Exception {
        // Forgetting the cached state means the SDK reads the preferences set next, not values
        // left over from an earlier test.
        PopinfoSdkTest.forgetCachedState();
        Application app = RuntimeEnvironment.getApplication();
        PopinfoPreferences.putBoolean(app, "popinfo_enabled", true);
        PopinfoPreferences.putBoolean(app, "popinfo_agreement_push", true);
        NekoFirebaseMessagingService service = Robolectric.buildService(NekoFirebaseMessagingService.class)
                .create().get();

        push(service, "2001", "[Delivery scheduled] Your parcel\nArrives today 14-16.\nSlip number: 1234-5678-9012");
        push(service, "2002", "[Absence notice] We called\nSlip number: 2222-3333-4444");

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Uri sound = manager.getNotificationChannel("KuronekoMembers-Channel").getSound();
        // The sound URI's last segment is a resource id; parsing it and asking its type name shows
        // the sound is a raw resource.
        assertEquals("raw", app.getResources().getResourceTypeName(Integer.parseInt(sound.getLastPathSegment())));
        // Notifications are keyed by title, the first line of each message, so each tap intent can
        // be checked whatever order the manager lists them in.
        Map<String, Intent> taps = new HashMap<>();
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            taps.put(shadowOf(shown).getContentTitle().toString(), shadowOf(shown.contentIntent).getSavedIntent());
        }
        Intent tap = taps.get("[Delivery scheduled] Your parcel");
        assertEquals(DialogActivity.class.getName(), tap.getComponent().getClassName());
        // "1234-5678-9012" from the message text is expected here as "123456789012".
        assertEquals("123456789012", tap.getStringExtra("push_slip_number"));
        assertEquals("1", tap.getStringExtra("push_notice_type"));
        assertEquals("222233334444", taps.get("[Absence notice] We called").getStringExtra("push_slip_number"));
    }

    private static void push(NekoFirebaseMessagingService service, String id, String text) {
        // The text is sent as Base64 without line wrapping, together with a numeric id and
        // has_detail set to true.
        service.onMessageReceived(new RemoteMessage.Builder("quabetor@fcm").addData("id", id)
                .addData("has_detail", "true")
                .addData("message", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP)).build());
    }
}
