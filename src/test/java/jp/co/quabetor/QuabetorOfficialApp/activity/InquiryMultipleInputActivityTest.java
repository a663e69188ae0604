package jp.co.quabetor.QuabetorOfficialApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.R;
import stubs.StubServer;
import stubs.TrackRoutes;

@RunWith(RobolectricTestRunner.class)
public class InquiryMultipleInputActivityTest {

    @After
    public void tearDown() {
        StubServer.stop();
        TrackRoutes.clear();
    }

    private static void type(InquiryMultipleInputActivity screen, int item, String number) {
        ((EditText) screen.findViewById(item).findViewById(R.id.inquiry_number)).setText(number);
    }

    @Test
    public void searchNeedsOneNumberWithValidCheckDigitAndShowsServerStatus() throws Exception {
        TrackRoutes.register(StubServer.start());
        TrackRoutes.addParcel("123456789013").event("In transit", "2026/12/15", "20:00", "Haneda");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        InquiryMultipleInputActivity screen =
                Robolectric.buildActivity(InquiryMultipleInputActivity.class).setup().get();

        type(screen, R.id.item1, "123456789010");
        screen.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        TextView message = ((AlertDialog) fragment.getDialog()).findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.str_popmsg_slipno_err), message.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.item2, "123456789013");
        screen.findViewById(R.id.search).performClick();
        LoginActivityTest.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("1234-5678-9013", started.getStringArrayListExtra("inquiry_numbers").get(1));
        InquiryMultipleResultActivity result =
                Robolectric.buildActivity(InquiryMultipleResultActivity.class, started).setup().get();
        Map<?, ?> row = (Map<?, ?>) ((ListView) result.findViewById(R.id.result_list)).getAdapter().getItem(1);
        assertEquals("In transit", row.get("status"));
        assertTrue(((Map<?, ?>) ((ListView) result.findViewById(R.id.result_list)).getAdapter().getItem(0))
                .get("status").toString().contains("error"));

        // A tap shows that number's result on the detail screen.
        shadowOf((ListView) result.findViewById(R.id.result_list)).performItemClick(1);
        InquiryResultDetailActivity detail = Robolectric.buildActivity(InquiryResultDetailActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.LastDescriptionMessage3)).getText().toString().startsWith("In transit"));
    }
}
