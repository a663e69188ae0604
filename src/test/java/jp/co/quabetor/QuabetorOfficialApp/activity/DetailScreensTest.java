/*
 * Robolectric tests of the parcel detail screens, built from a fixed inquiry XML and a stub server
 * that serves office and driver lookups. setUp marks the active network as having internet, so any
 * check of the network's capabilities sees the device as online. One test follows the office link
 * on a history event into the office screen and checks its fields and its call button. The other
 * sends a synthetic double tap to the package detail header and checks that the screen finishes.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;


import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import stubs.DetailRoutes;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Two history events; only the second has center code 045678 and employ code E77, which match
     * the office and the driver the office test registers.
     */
    private static final String INQUIRY_XML = "<inquiryResponse><status>0</status><inquiry>"
            + "<number>1234-5678-9012</number><TrackingNumber>123456789012</TrackingNumber>"
            + "<ServiceTypeCode>TAKKYU</ServiceTypeCode><LastDescriptionMessage>Delivered</LastDescriptionMessage>"
            + "<HistoryInformation>"
            + "<Event><Date>05/01</Date><Description>Picked up</Description>"
            + "<InformationCenterCode>031234</InformationCenterCode></Event>"
            + "<Event><Date>2024/05/02</Date><Description>Delivered</Description>"
            + "<InformationCenterCode>045678</InformationCenterCode>"
            + "<InformationEmployCode>E77</InformationEmployCode></Event>"
            + "</HistoryInformation></inquiry></inquiryResponse>";

    @Before
    public void setUp() throws Exception {
        DetailRoutes.register(StubServer.start());
        // The shadow connectivity manager reports these capabilities for the active network.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), online);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Starts the detail screen straight from the XML, with no search step in between.
     */
    private InquiryResultDetailActivity openInquiryDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryResultDetailActivity.class)
                .putExtra("inquiry_xml", INQUIRY_XML).putExtra("inquiry_number", "1234-5678-9012");
        return Robolectric.buildActivity(InquiryResultDetailActivity.class, intent).setup().get();
    }

    @Test
    public void officeDetailShowsTheEventsOfficeAndDriver() throws Exception {
        DetailRoutes.Office office = new DetailRoutes.Office();
        office.code = "045678";
        office.name = "Harbor office";
        office.tel = "0451234567";
        office.counter = "A";
        DetailRoutes.addOffice(office);
        // Registered before the detail opens, so the lookup the link triggers finds both.
        DetailRoutes.addDriver("E77", "09012345678");
        InquiryResultDetailActivity detail = openInquiryDetail();
        ViewGroup rows = detail.findViewById(R.id.HistoryInformation);
        // Child 1 is the second event, the only one with an office and a driver that match.
        rows.getChildAt(1).findViewById(R.id.show_office_detail).performClick();

        // The office lookup runs in the background, so the test polls until the next screen has
        // been started.
        LoginActivityTest.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(OfficeDetailActivity.class.getName(), started.getComponent().getClassName());
        OfficeDetailActivity screen = Robolectric.buildActivity(OfficeDetailActivity.class, started).setup().get();
        assertEquals("Harbor office", ((TextView) screen.findViewById(R.id.Ji_Jigyo_Nm)).getText().toString());
        // Stored as "09012345678" and shown with hyphens as 3-4-4 digits.
        assertEquals("090-1234-5678", ((TextView) screen.findViewById(R.id.H_HandyPhoneNumber)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_driver_result).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.address_group).getVisibility());

        screen.findViewById(R.id.office_telephone_button).performClick();
        assertEquals("tel:0451234567", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void doubleTapOnThePackageDetailHeaderClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryResultDetailExActivity.class)
                .putExtra("service_type", ServiceType.EXPRESS).putExtra("denpyo_number", "123456789012")
                .putExtra("inquiry_xml", INQUIRY_XML);
        InquiryResultDetailExActivity screen = Robolectric.buildActivity(InquiryResultDetailExActivity.class, intent)
                .setup().get();
        View header = screen.findViewById(R.id.header_logo);
        int[] at = new int[2];
        header.getLocationInWindow(at);
        // Aims two pixels inside the header's right edge, at half its height, in window
        // coordinates.
        float x = at[0] + header.getWidth() - 2;
        float y = at[1] + header.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps start 100 ms apart, and each is a down followed 50 ms later by an up at the
        // same point.
        for (long down : new long[]{t, t + 100}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertTrue(screen.isFinishing());
        // The screen finishes with result code 91.
        assertEquals(91, shadowOf(screen).getResultCode());
    }
}
