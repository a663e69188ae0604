/*
 * Checks the parcel detail screen against a local stub server. setUp starts the server, registers
 * the detail and tracking routes, and stores session "S-detail" in encrypted preferences so the
 * screen's requests carry it. tearDown stops the server and empties both route tables, so seeded
 * parcels and saved lists do not carry into the next test. The test seeds one parcel with two
 * history rows, opens the screen for that slip, and adds the slip to the session's saved parcels
 * through the choice dialog.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import stubs.DetailRoutes;
import stubs.StubServer;
import stubs.TrackRoutes;

@RunWith(RobolectricTestRunner.class)
public class ParcelDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer server = StubServer.start();
        DetailRoutes.register(server);
        TrackRoutes.register(server);
        // The stored key "login_session_id" and value "S-detail" must match the session later
        // passed to TrackRoutes.myParcels, or the saved slip would be looked up under another
        // session.
        new AppPreferences(RuntimeEnvironment.getApplication()).saveEncryptedString("login_session_id", "S-detail");
    }

    @After
    public void tearDown() {
        StubServer.stop();
        DetailRoutes.clear();
        TrackRoutes.clear();
    }

    @Test
    public void addToMyParcelStoresTheSlipAsReceived() throws Exception {
        // The same slip number is used for the stubbed parcel, the intent extra and the
        // saved-parcel lookup; they must agree for the screen to find data and for the final
        // lookup to match.
        DetailRoutes.Parcel parcel = DetailRoutes.addParcel("123456789013");
        parcel.info.put("serviceName", "Parcel");
        parcel.info.put("statusCode", "1");
        parcel.histories.add(new String[]{"05/01", "10:00", "Picked up", "Harbor office", ""});
        parcel.histories.add(new String[]{"05/02", "09:00", "Out for delivery", "Harbor office", ""});
        ParcelDetailActivity activity = Robolectric.buildActivity(ParcelDetailActivity.class,
                ParcelDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "123456789013")).setup().get();
        // The scroll area becomes visible only once the detail response has been shown, so the
        // history count is read after this wait; two seeded history rows give two child views.
        waitFor(() -> activity.findViewById(R.id.scroll_area).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.delivery_histories)).getChildCount());

        activity.findViewById(R.id.btn_add_my_parcel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The choice dialog is looked up in the platform fragment manager under the tag "dialog";
        // the looper was idled first so the fragment has been added.
        DialogFragment choice = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // Item 0 is the first choice in the list; the test expects it to save the slip with the
        // value "01".
        shadowOf((AlertDialog) choice.getDialog()).clickOnItem(0);
        // Saving goes through the stub server asynchronously, so the test waits for the key to
        // appear before it reads the stored value.
        waitFor(() -> TrackRoutes.myParcels("S-detail").containsKey("123456789013"));
        assertEquals("01", TrackRoutes.myParcels("S-detail").get("123456789013"));
    }
}
