/*
 * Checks that the tracking list shows each slip's status as the stub server reports it. setUp
 * registers one delivered slip with a single event, and tearDown stops the server and clears the
 * routes. The test opens the screen with that slip passed as an extra. It then types two more
 * numbers into the search window. The list must settle at two rows, which shows that the
 * hyphenated form counts as the slip already listed.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.quabetor.QuabetorOfficialApp.R;
import stubs.StubServer;
import stubs.TrackRoutes;

@RunWith(RobolectricTestRunner.class)
public class ParcelTrackingActivityTest {

    @Before
    public void setUp() throws Exception {
        TrackRoutes.register(StubServer.start());
        TrackRoutes.addParcel("123456789013").event("Delivered", "2026/12/15", "14:20", "Shinjuku").delivered = true;
    }

    @After
    public void tearDown() {
        StubServer.stop();
        TrackRoutes.clear();
    }

    /**
     * Builds the row view through the activity's adapter instead of reading the ListView's
     * children, which need not be laid out in a test; returns the text of the row's status field.
     */
    private static String status(ParcelTrackingActivity screen, int row) {
        ListView list = screen.findViewById(R.id.result_area);
        View view = screen.adapter.getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tracking_status)).getText().toString();
    }

    @Test
    public void slipFromTopPageAndTypedSlipsShowTheirStatusFromTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParcelTrackingActivity.class)
                .putExtra("slip_number", "123456789013");
        ParcelTrackingActivity screen = Robolectric.buildActivity(ParcelTrackingActivity.class, intent).setup().get();
        // The first lookup runs asynchronously after setup, so the test waits until the adapter
        // holds the one requested slip.
        waitFor(() -> screen.adapter.getCount() == 1);
        // The expected text is the event name, date and time joined by single spaces; the place
        // registered in setUp is not part of it.
        assertEquals("Delivered 2026/12/15 14:20", status(screen, 0));

        // Same slip typed with hyphens: a duplicate, no second request.
        screen.searchWindow.setSlipNumber("1234-5678-9013");
        screen.findViewById(R.id.btn_search).performClick();
        // Unknown slip with a valid check digit: answered as not registered.
        screen.searchWindow.setSlipNumber("100000000004");
        screen.findViewById(R.id.btn_search).performClick();
        // Both searches finish asynchronously; the count stops at 2, not 3, because the hyphenated
        // duplicate adds no row.
        waitFor(() -> screen.adapter.getCount() == 2);
        assertEquals(2, screen.adapter.getCount());
        // Row 1 belongs to the unknown slip, added after the slip from the intent.
        assertEquals("Slip number not registered", status(screen, 1));
    }
}
