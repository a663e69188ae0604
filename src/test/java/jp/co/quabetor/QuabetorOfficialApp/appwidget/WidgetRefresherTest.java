/*
 * Tests the inquiry-status app widget, once through a stub tracking server and once by calling the
 * updater directly. The first test creates a widget, which shows its no-number layout. It then
 * registers a slip through the parcel detail's helper and waits until the widget shows the first
 * tracking event and the hyphenated number. The second test hands WidgetUpdater two items and
 * checks that a widget still waiting for its status does not keep the next one from being drawn.
 * tearDown stops the server and clears the parcels TrackRoutes holds, so no test sees another's
 * parcels.
 */
package jp.co.quabetor.QuabetorOfficialApp.appwidget;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.appwidget.model.WidgetItem;
import jp.co.quabetor.QuabetorOfficialApp.appwidget.model.WidgetStatusInfo;
import jp.co.quabetor.QuabetorOfficialApp.parcel.ParcelUtils;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;
import stubs.StubServer;
import stubs.TrackRoutes;

@RunWith(RobolectricTestRunner.class)
public class WidgetRefresherTest {

    @After
    public void tearDown() {
        StubServer.stop();
        TrackRoutes.clear();
    }

    @Test
    public void widgetShowsFirstSlipStatusFromInquiryServer() throws Exception {
        TrackRoutes.register(StubServer.start());
        // The route is keyed by the digits only, while the widget is registered with the
        // hyphenated "1234-5678-9013", so this test expects the hyphens to be dropped before the
        // inquiry.
        TrackRoutes.addParcel("123456789013").event("Out for delivery", "2026/12/16", "09:10", "Shinjuku");
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(InqStatusWidgetProvider.class, R.layout.appwidget_inq_status);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.wgtNoNumberLayout).getVisibility());

        // The parcel detail screen's widget button.
        ParcelDetail.ParcelInfo parcel = new ParcelDetail.ParcelInfo();
        parcel.slipNumber = "1234-5678-9013";
        ParcelUtils.registerWidget(context, parcel);
        // The refresh runs asynchronously, so the test polls until the status view has any text
        // before it reads the view.
        waitFor(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.wgtStatusView)).getText().length() > 0);
        TextView status = widgets.getViewFor(id).findViewById(R.id.wgtStatusView);
        assertEquals("Out for delivery", status.getText().toString());
        assertEquals("1234-5678-9013",
                ((TextView) widgets.getViewFor(id).findViewById(R.id.wgtSlipNumberView)).getText().toString());
    }

    @Test
    public void widgetWaitingForItsStatusLeavesTheNextOnesUpdated() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int[] ids = widgets.createWidgets(InqStatusWidgetProvider.class, R.layout.appwidget_inq_status, 2);
        // An empty status slip number marks the first item as still waiting for its status, while
        // the second item's status matches its own slip and has text.
        WidgetItem waiting = widget(ids[0], "123456789013", "");
        WidgetItem fetched = widget(ids[1], "123456789013", "1234-5678-9013");
        fetched.status.statusText = "Delivered";

        WidgetUpdater.updateWidgets(context, new WidgetItem[]{waiting, fetched});
        assertEquals("Delivered",
                ((TextView) widgets.getViewFor(ids[1]).findViewById(R.id.wgtStatusView)).getText().toString());
    }

    /**
     * Builds a widget item whose status carries its own slip number, the value the two tests vary
     * to tell a waiting item from a fetched one.
     */
    private static WidgetItem widget(int id, String slipNumber, String statusSlipNumber) {
        WidgetItem item = new WidgetItem();
        item.appWidgetId = id;
        item.slipNumber = slipNumber;
        item.status = new WidgetStatusInfo();
        item.status.slipNumber = statusSlipNumber;
        return item;
    }
}
