/*
 * End-to-end Robolectric tests of invoice reservations against a stub invoice server that keeps
 * each reservation under its number, so the tests can read back the fields that were sent with
 * InvoiceRoutes.find. The screen tests walk top screen, input, confirm, complete and history. They
 * use helpers that idle the main looper, read the fragment tagged "dialog", pick dialog items and
 * type into fields, and follow() returns the next screen an activity started. Direct API tests go
 * through send(), which gathers the result, or the error dialog data, into results. Each test
 * starts a fresh stub server, which tearDown stops.
 */
package jp.co.quabetor.QuabetorOfficialApp.invoice;

import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.follow;
import static jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceCompleteActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceConfirmActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceInputActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceIssuanceHistoryActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.InvoiceIssuanceHistoryDetailActivity;
import jp.co.quabetor.QuabetorOfficialApp.activity.TopActivity;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.RequestManager;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InvoiceRequest;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceIssuanceHistory;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.CoolDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.InvoiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.TimeSlot;
import jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail.EmailSectionBinder;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;
import jp.co.quabetor.QuabetorOfficialApp.view.InvoiceInputBaggageLayout;
import jp.co.quabetor.QuabetorOfficialApp.view.YtcTextFieldLayout;
import stubs.AppRoutes;
import stubs.InvoiceRoutes;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InvoiceReservationTest {

    /**
     * Holds what send() received: a response result on success or a DialogData on error. JUnit
     * makes a new instance for each test, so the list starts empty in each one.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        InvoiceRoutes.register(StubServer.start());
        // Called only for its side effect, so the request manager exists with the application
        // context before send() or a screen issues a request.
        RequestManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Builds a new one-way, single-parcel reservation with addressee, client, goods and an AM
     * slot. The shipping date is now and the desired date is 86400000 ms (24 hours) later.
     */
    static ReservationInfo reservation(ServiceType service) {
        ReservationInfo info = new ReservationInfo(service, InvoiceType.NEW, CollectDistributionMapper.ONE_WAY, 1);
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

    /**
     * Success adds the response's result and failure adds the dialog data ErrorDialogFactory
     * builds from the error fields; the call then blocks until the list holds something, so
     * results.get(0) is the first outcome.
     */
    private void send(InvoiceRequest request) throws InterruptedException {
        ApiCall.create(request, (name, response) -> results.add(response.result),
                (name, type, status, message, items) -> results.add(ErrorDialogFactory.createErrorDialog(
                        RuntimeEnvironment.getApplication(), name, type, status, message, items))).execute();
        waitFor(() -> !results.isEmpty());
    }

    /** The top screen as the version check starts it, on its invoice page. */
    private static TopActivity startOnInvoicePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)
                .putExtra("from_class_name", "VersionCheckActivity");
        TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        // Lets the work the top screen posted during setup run before the footer tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        top.findViewById(R.id.footer_invoice_btn).performClick();
        return top;
    }

    private static AlertDialog shownDialog(Activity screen) {
        // Idling first lets a pending fragment transaction commit; if no fragment is tagged
        // "dialog" even then, the cast chain throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** Picks the item at position in the list dialog shown. */
    private static void pick(Activity screen, int position) {
        shadowOf(shownDialog(screen)).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The guest's input screen from the top screen's invoice page, the service whose row shows name picked. */
    private static InvoiceInputActivity inputAsGuest(String name) throws Exception {
        TopActivity top = startOnInvoicePage();
        top.findViewById(R.id.invoice_button).performClick();
        // The negative button of the dialog raised by the invoice button takes the guest path into
        // the input screen.
        shownDialog(top).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        InvoiceInputActivity input = follow(top, InvoiceInputActivity.class);
        ListView services = input.findViewById(android.R.id.list);
        // Each row is rendered and the first one whose text1 equals name is clicked; if none
        // matches, no service is picked.
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            if (text(services.getAdapter().getView(i, null, services), android.R.id.text1).equals(name)) {
                shadowOf(services).performItemClick(i);
                break;
            }
        }
        View addressee = input.findViewById(R.id.invoice_input_addressee);
        type(addressee, R.id.input_last_name, "山田");
        type(addressee, R.id.input_first_name, "花子");
        type(addressee, R.id.input_postal_code, "1000001");
        type(addressee, R.id.input_address, "東京都千代田区");
        type(addressee, R.id.input_tel, "09012345678");
        // The client gets only a last name, postal code and address, while the addressee also gets
        // a first name and phone number.
        View client = input.findViewById(R.id.invoice_input_client);
        type(client, R.id.input_last_name, "佐藤");
        type(client, R.id.input_postal_code, "5300001");
        type(client, R.id.input_address, "大阪府大阪市北区");
        return input;
    }

    private static InvoiceInputBaggageLayout baggage(Activity input) {
        // The first child of the baggage list is the row for the first parcel.
        return (InvoiceInputBaggageLayout) ((ViewGroup) input.findViewById(R.id.invoice_input_baggage_list)).getChildAt(0);
    }

    /** Picks the shipping date in position of the outward leg's dialog. */
    private static void pickShippingDate(Activity input, int position) {
        ((YtcTextFieldLayout) input.findViewById(R.id.invoice_input_outward).findViewById(R.id.shipping_date_layout))
                .getFieldEdit().performClick();
        pick(input, position);
    }

    /** Confirms with the reservation password and answers the complete screen. */
    private static InvoiceCompleteActivity complete(InvoiceConfirmActivity confirm) throws Exception {
        ((EditText) confirm.findViewById(R.id.invoice_confirm_reserve_password_edit)).setText("pass1234");
        confirm.findViewById(R.id.invoice_complete_button).performClick();
        shownDialog(confirm).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        return follow(confirm, InvoiceCompleteActivity.class);
    }

    @Test
    public void guestReservesFromTheTopScreenThroughInputConfirmAndComplete() throws Exception {
        InvoiceInputActivity input = inputAsGuest("ゴルフ宅急便");
        type(input.findViewById(R.id.invoice_input_form), R.id.input_golf_course, "青空カントリー");
        InvoiceInputBaggageLayout baggage = baggage(input);
        baggage.baggageNameLayout.getFieldEdit().performClick();
        assertEquals(input.getString(R.string.str_goods_name), shadowOf(shownDialog(input)).getTitle().toString());
        pick(input, 0);
        baggage.golfClubLayout.getFieldEdit().performClick();
        // Position 9 is the tenth item, which the assertions below expect to be sent as clubNum
        // "10".
        pick(input, 9);
        View dates = input.findViewById(R.id.invoice_input_outward);
        ((YtcTextFieldLayout) dates.findViewById(R.id.shipping_date_layout)).getFieldEdit().performClick();
        // Each date item ends with a Japanese weekday name, for example "… 月曜日".
        assertTrue(shadowOf(shownDialog(input)).getItems()[1].toString().matches(".* [日月火水木金土]曜日"));
        // Shipping position 1 and delivery position 2 are expected below to come out as today and
        // tomorrow, in shipDate and golfPlayDate.
        pick(input, 1);
        ((YtcTextFieldLayout) dates.findViewById(R.id.delivery_date_layout)).getFieldEdit().performClick();
        pick(input, 2);
        input.findViewById(R.id.invoice_next_button).performClick();

        InvoiceConfirmActivity confirm = follow(input, InvoiceConfirmActivity.class);
        // The confirm screen adds " 様" after the addressee's full name.
        assertEquals("山田 花子 様", text(confirm.getWindow().getDecorView(), R.id.invoice_confirm_addressee_name));
        assertEquals("青空カントリー", text(confirm.getWindow().getDecorView(), R.id.invoice_confirm_golf_course_name));

        InvoiceCompleteActivity complete = complete(confirm);
        String number = text(complete.getWindow().getDecorView(), R.id.complete_reservation_number);
        InvoiceRoutes.Reservation kept = InvoiceRoutes.find(number);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        assertEquals("pass1234", kept.password);
        assertEquals("ゴルフバッグ", kept.fields.get("baggDesc1"));
        assertEquals("10", kept.fields.get("clubNum"));
        assertEquals("青空カントリー", kept.fields.get("dstGolfLinksNm"));
        // The phone number was typed as "09012345678" and is expected on the server in the
        // hyphenated form 090-1234-5678.
        assertEquals("090-1234-5678", kept.fields.get("dstTel"));
        assertEquals(day.format(new Date()), kept.fields.get("shipDate"));
        assertEquals(day.format(new Date(System.currentTimeMillis() + 86400000L)), kept.fields.get("golfPlayDate"));

        // A guest's history lists the reservations kept on the device.
        complete.findViewById(R.id.complete_history_button).performClick();
        InvoiceIssuanceHistoryActivity history = follow(complete, InvoiceIssuanceHistoryActivity.class);
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(number, text(list.getAdapter().getView(0, null, list), R.id.reservation_number));
    }

    @Test
    public void guestReservesAFrozenCoolParcelPickedFromTheServiceList() throws Exception {
        InvoiceInputActivity input = inputAsGuest("クール宅急便 冷凍");
        // The goods name is set directly on the field instead of through its list dialog.
        baggage(input).baggageNameLayout.setFieldEditText("アイス");
        pickShippingDate(input, 1);
        input.findViewById(R.id.invoice_next_button).performClick();

        InvoiceConfirmActivity confirm = follow(input, InvoiceConfirmActivity.class);
        String service = ((TextView) ((ViewGroup) confirm.findViewById(R.id.invoice_confirm_product_div)).getChildAt(1))
                .getText().toString();
        // The confirm screen's service label puts the cool type on its own line after a newline.
        assertTrue(service, service.endsWith("\n冷凍"));
        InvoiceCompleteActivity complete = complete(confirm);
        String number = text(complete.getWindow().getDecorView(), R.id.complete_reservation_number);
        // The stub's coolKb field must hold FROZEN's code, so the row picked by its name reached
        // the request as a frozen cool type.
        assertEquals(CoolDistributionMapper.FROZEN.code, InvoiceRoutes.find(number).fields.get("coolKb"));

        complete.findViewById(R.id.complete_history_button).performClick();
        InvoiceIssuanceHistoryActivity history = follow(complete, InvoiceIssuanceHistoryActivity.class);
        ListView list = history.findViewById(R.id.history_list);
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.cool_div_icon);
        assertEquals(R.drawable.ic_cool_frozen, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void memberChangesAReservationFromTheHistoryDetail() throws Exception {
        // openSession returns the session id the stub accepts, and saving it under
        // login_session_id makes the app act as a logged-in member.
        new AppPreferences(RuntimeEnvironment.getApplication()).saveEncryptedString("login_session_id",
                AppRoutes.openSession(new AppRoutes.Member()));
        ReservationInfo info = reservation(ServiceType.GOLF);
        info.destination.golfCourseName = "青空カントリー";
        info.baggage.productName = "ゴルフバッグ";
        // A member's registration passes a null reservation password.
        send(InvoiceRequest.forRegist(info, null));
        String number = ((InvoiceIssuanceHistory) results.get(0)).reservationNumber;

        TopActivity top = startOnInvoicePage();
        top.findViewById(R.id.invoice_history_button).performClick();
        InvoiceIssuanceHistoryActivity history = follow(top, InvoiceIssuanceHistoryActivity.class);
        ListView list = history.findViewById(R.id.history_list);
        // A member's history arrives asynchronously, so the test waits for the adapter before
        // reading the first row.
        waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_detail).performClick();
        InvoiceIssuanceHistoryDetailActivity detail = follow(history, InvoiceIssuanceHistoryDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.detail_content).getVisibility() == View.VISIBLE);
        // A golf reservation shows its course and address, and has no time slot.
        String addressee = text(detail.findViewById(R.id.detail_addressee), R.id.address);
        assertTrue(addressee, addressee.contains("東京都千代田区") && addressee.contains("青空カントリー"));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_time_slot).getVisibility());

        detail.findViewById(R.id.detail_change_button).performClick();
        InvoiceInputActivity input = follow(detail, InvoiceInputActivity.class);
        type(input.findViewById(R.id.invoice_input_addressee), R.id.input_last_name, "鈴木");
        input.findViewById(R.id.invoice_next_button).performClick();
        InvoiceConfirmActivity confirm = follow(input, InvoiceConfirmActivity.class);
        assertEquals(confirm.getString(R.string.str_msg_confirm_upd), text(confirm.getWindow().getDecorView(), R.id.header_message));
        confirm.findViewById(R.id.invoice_complete_button).performClick();
        follow(confirm, InvoiceCompleteActivity.class);
        // The change is looked up under the number of the first registration, so the stub updated
        // that reservation instead of creating another, and the golf course stayed the same.
        InvoiceRoutes.Reservation kept = InvoiceRoutes.find(number);
        assertEquals("鈴木", kept.fields.get("dstLastNm"));
        assertEquals("青空カントリー", kept.fields.get("dstGolfLinksNm"));
    }

    /** A guest's reservation kept with pass1234, its history detail asked with password. */
    private InvoiceIssuanceHistoryDetailActivity detailAskedWith(String password) throws Exception {
        // The reservation is registered with pass1234 through send() so the detail screen can be
        // opened straight from its number and asked with the password given.
        send(InvoiceRequest.forRegist(reservation(ServiceType.NORMAL), "pass1234"));
        String number = ((InvoiceIssuanceHistory) results.get(0)).reservationNumber;
        InvoiceIssuanceHistoryDetailActivity screen = Robolectric.buildActivity(InvoiceIssuanceHistoryDetailActivity.class,
                InvoiceIssuanceHistoryDetailActivity.createIntent(RuntimeEnvironment.getApplication(), number)).setup().get();
        ((EditText) screen.findViewById(R.id.detail_password_edit)).setText(password);
        screen.findViewById(R.id.detail_show_button).performClick();
        return screen;
    }

    @Test
    public void historyDetailShowsTheReservationReadBackWithItsPassword() throws Exception {
        InvoiceIssuanceHistoryDetailActivity screen = detailAskedWith("pass1234");
        View content = screen.findViewById(R.id.detail_content);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        String addressee = ((TextView) screen.findViewById(R.id.detail_addressee).findViewById(R.id.address)).getText().toString();
        // Postal code 1000001 is shown as "〒100-0001", and the addressee line ends with the name
        // followed by " さま".
        assertTrue(addressee, addressee.contains("〒100-0001") && addressee.contains("東京都千代田区")
                && addressee.endsWith("山田 花子 さま"));
        assertEquals("書籍", ((TextView) screen.findViewById(R.id.baggage_info_wrapper_1).findViewById(R.id.name)).getText().toString());
        assertEquals(TimeSlot.AM.getDisplayText(screen),
                ((TextView) screen.findViewById(R.id.detail_time_slot).findViewById(R.id.right_content)).getText().toString());
    }

    @Test
    public void historyDetailWithAWrongPasswordShowsTheNotFoundDialog() throws Exception {
        InvoiceIssuanceHistoryDetailActivity screen = detailAskedWith("pass9999");
        // The not-found dialog comes after an asynchronous lookup, so the test polls for the
        // fragment before reading the dialog's message.
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("dialog") != null);
        assertEquals(screen.getString(R.string.str_popmsg_not_found_reserve_info),
                shadowOf(shownDialog(screen)).getMessage().toString());
        // The detail content stays hidden when the lookup fails.
        assertEquals(View.GONE, screen.findViewById(R.id.detail_content).getVisibility());
    }

    @Test
    public void registrationWithoutShipDateGetsTheInputErrorDialog() throws Exception {
        ReservationInfo info = reservation(ServiceType.NORMAL);
        // Without a shipping date the stub rejects the registration, so send() takes its error
        // path, and the title and the server's message end up in DialogData.
        info.delivery.shippingDate = null;
        send(InvoiceRequest.forRegist(info, "pass1234"));
        DialogData dialog = (DialogData) results.get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_poptitle_invoice_err), dialog.getTitle());
        assertEquals("shipping date required", dialog.getMessage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void membersWrappedMailShowsTheSendLabelOnce() {
        LinearLayout list = new LinearLayout(RuntimeEnvironment.getApplication());
        View email = LayoutInflater.from(list.getContext()).inflate(R.layout.invoice_issuance_history_detail_part_of_email, list, false);
        email.setId(R.id.email_wrapper);
        list.addView(email);
        ReservationInfo info = reservation(ServiceType.NORMAL);
        info.notifyMail.first.enabled = true;
        info.notifyMail.first.address = "hanako.yamada.delivery.notices.for.members@mail.example.co.jp";
        EmailSectionBinder.bindEmailSection(list, info, true, BaggageSelectionInfo.create(info.serviceType, info.paymentType));
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 300, list.getMeasuredHeight());
        String label = list.getContext().getString(R.string.str_mail_send);
        String shown = text(email, R.id.plan_email);
        // The label has to end its own line before the address, and with line separators removed
        // the text has to equal label plus address, so the label appears only once even though the
        // address wraps.
        assertTrue(shown, shown.startsWith(label + System.lineSeparator()));
        assertEquals(label + info.notifyMail.first.address, shown.replace(System.lineSeparator(), ""));
    }
}
