package jp.co.quabetor.QuabetorOfficialApp.invoice;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceCompleteActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceConfirmActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceIssuanceHistoryActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceIssuanceHistoryDetailActivity;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InvoiceRequest;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceIssuanceHistory;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.InvoiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.TimeSlot;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import stubs.AppRoutes;
import stubs.InvoiceRoutes;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InvoiceReservationTest {

    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        InvoiceRoutes.register(StubServer.start());
        RequestManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static ReservationInfo reservation() {
        ReservationInfo info = new ReservationInfo(ServiceType.NORMAL, InvoiceType.NEW, CollectDistributionMapper.ONE_WAY, 1);
        info.destination.address.postalCode = "1000001";
        info.destination.address.address1 = "東京都千代田区";
        info.destination.contact.lastName = "山田";
        info.destination.contact.firstName = "花子";
        info.source.address.postalCode = "5300001";
        info.source.address.address1 = "大阪府大阪市北区";
        info.source.contact.lastName = "佐藤";
        info.baggage.getItem(0).name = "書籍";
        info.delivery.shippingDate = new Date();
        info.delivery.desiredDate = new Date(System.currentTimeMillis() + 86400000L);
        info.delivery.timeSlot = TimeSlot.AM;
        return info;
    }

    private void send(InvoiceRequest request) throws InterruptedException {
        ApiCall.create(request, (name, response) -> results.add(response.result),
                (name, type, status, message, items) -> results.add(items.isEmpty() ? type + " " + message : items.get(0).code)).execute();
        waitFor(() -> !results.isEmpty());
    }

    @Test
    public void guestConfirmsAndRegistersAReservationKeptOnTheDevice() throws Exception {
        ReservationInfo info = reservation();
        InvoiceConfirmActivity screen = Robolectric.buildActivity(InvoiceConfirmActivity.class,
                InvoiceConfirmActivity.createIntent(RuntimeEnvironment.getApplication(), info,
                        BaggageSelectionInfo.create(info.serviceType, info.paymentType))).setup().get();
        TextView name = screen.findViewById(R.id.invoice_confirm_addressee_name);
        assertEquals("山田 花子 様", name.getText().toString());
        ((EditText) screen.findViewById(R.id.invoice_confirm_reserve_password_edit)).setText("pass1234");
        screen.findViewById(R.id.invoice_complete_button).performClick();
        screen.onDialogResponse("invoice_confiram_login_dialog1", 9, null);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        String number = next.getStringExtra("reservation_number");
        assertEquals(InvoiceCompleteActivity.class.getName(), next.getComponent().getClassName());
        InvoiceRoutes.Reservation sent = InvoiceRoutes.find(number);
        assertEquals("pass1234", sent.password);
        assertEquals("山田", sent.fields.get("dstLastNm"));
        assertEquals(TimeSlot.AM.code, sent.fields.get("delivTime"));
        List<InvoiceIssuanceHistory> kept = new Select().from(InvoiceIssuanceHistory.class).execute();
        assertEquals(number, kept.get(0).reservationNumber);

        // A guest's history lists the reservations kept on the device.
        InvoiceIssuanceHistoryActivity history = Robolectric.buildActivity(InvoiceIssuanceHistoryActivity.class,
                InvoiceIssuanceHistoryActivity.createIntent(RuntimeEnvironment.getApplication(),
                        InvoiceIssuanceHistoryActivity.Options.create())).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(number, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.reservation_number))
                .getText().toString());
    }

    @Test
    public void memberHistoryListsTheServersReservationsWithTheirStatus() throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication()).saveEncryptedString("login_session_id",
                AppRoutes.openSession(new AppRoutes.Member()));
        send(InvoiceRequest.forRegist(reservation(), "pass1234"));
        InvoiceIssuanceHistoryActivity screen = Robolectric.buildActivity(InvoiceIssuanceHistoryActivity.class,
                InvoiceIssuanceHistoryActivity.createIntent(RuntimeEnvironment.getApplication(),
                        InvoiceIssuanceHistoryActivity.Options.create())).setup().get();
        ListView list = screen.findViewById(R.id.history_list);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(((InvoiceIssuanceHistory) results.get(0)).reservationNumber,
                ((TextView) row.findViewById(R.id.reservation_number)).getText().toString());
        assertEquals(screen.getString(R.string.str_reserving), ((TextView) row.findViewById(R.id.reservation_status)).getText().toString());
        assertEquals("山田 花子 さま", ((TextView) row.findViewById(R.id.send_to)).getText().toString());
    }

    @Test
    public void historyDetailShowsTheReservationReadBackWithItsPassword() throws Exception {
        send(InvoiceRequest.forRegist(reservation(), "pass1234"));
        String number = ((InvoiceIssuanceHistory) results.get(0)).reservationNumber;
        InvoiceIssuanceHistoryDetailActivity screen = Robolectric.buildActivity(InvoiceIssuanceHistoryDetailActivity.class,
                InvoiceIssuanceHistoryDetailActivity.createIntent(RuntimeEnvironment.getApplication(), number)).setup().get();
        ((EditText) screen.findViewById(R.id.detail_password_edit)).setText("pass1234");
        screen.findViewById(R.id.detail_show_button).performClick();
        View content = screen.findViewById(R.id.detail_content);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        String addressee = ((TextView) screen.findViewById(R.id.detail_addressee).findViewById(R.id.address)).getText().toString();
        assertTrue(addressee, addressee.contains("〒100-0001") && addressee.contains("東京都千代田区")
                && addressee.endsWith("山田 花子 さま"));
        assertEquals("書籍", ((TextView) screen.findViewById(R.id.baggage_info_wrapper_1).findViewById(R.id.name)).getText().toString());
        assertEquals(TimeSlot.AM.getDisplayText(screen),
                ((TextView) screen.findViewById(R.id.detail_time_slot).findViewById(R.id.right_content)).getText().toString());
    }

    @Test
    public void registrationWithoutShipDateIsRefused() throws Exception {
        ReservationInfo info = reservation();
        info.delivery.shippingDate = null;
        send(InvoiceRequest.forRegist(info, "pass1234"));
        assertEquals("ERROR_INVALID_ITEMS_SHIP_DATE", results.get(0));
    }
}
