/*
 * Shows one saved reservation read from the server and lets it be changed. onCreate takes the
 * reservation number from the extra written by createIntent. A logged-in member loads at once with
 * a null password, while anyone else first sees the password row and loads with what was typed.
 * load sends an InvoiceInfoRequest and, on success, marks the answer as a modification and hands
 * it to bind, which fills every row through the detail binders and shows the content. The change
 * button passes the same ReservationInfo and service object on to InvoiceInputActivity.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.info.CoolServiceType;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InvoiceInfoRequest;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.type.AddressSource;
import jp.co.quabetor.QuabetorOfficialApp.type.DateDirection;
import jp.co.quabetor.QuabetorOfficialApp.type.InvoiceType;
import jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail.AddressBinder;
import jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail.BaggageListBinder;
import jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail.DateBinder;
import jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail.DateTimeBinder;
import jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail.EmailSectionBinder;

/**
 * One reservation of the history as the server keeps it. A member's is read at once; a guest
 * first enters the reservation's password.
 */
public class InvoiceIssuanceHistoryDetailActivity extends BaseActivity {

    /**
     * Set once in onCreate and read by every load, so a retried password request asks for the same
     * reservation.
     */
    private String reservationNumber;

    public static Intent createIntent(Context context, String reservationNumber) {
        Intent intent = new Intent(context, InvoiceIssuanceHistoryDetailActivity.class);
        intent.putExtra("reservation_number", reservationNumber);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_issuance_history_detail);
        reservationNumber = getIntent().getStringExtra("reservation_number");
        ((TextView) findViewById(R.id.detail_reservation_number)).setText(reservationNumber);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Members skip the password step, and their request carries a null password.
        if (isLoggedIn()) {
            load(null);
            return;
        }
        // This row stays visible until a load succeeds, so after an error the guest can correct
        // the password and press show again; each press sends a new request.
        findViewById(R.id.detail_password_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.detail_show_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(((EditText) findViewById(R.id.detail_password_edit)).getText().toString());
            }
        });
    }

    private void load(final String password) {
        ApiCall.create(new InvoiceInfoRequest(reservationNumber, password), (apiName, apiResponse) -> {
            ReservationInfo info = (ReservationInfo) apiResponse.result;
            // The answer is marked as a modification and keeps the password it was read with (null
            // for a member) before bind hands the object on to the input screen.
            info.bookingType = InvoiceType.MODIFY;
            info.reserveInfo.password = password;
            bind(info);
        }, (apiName, errorType, status, message, items) ->
                requestShowDialog(ErrorDialogFactory.createErrorDialog(this, apiName, errorType, status, message, items)))
                .execute();
    }

    private void bind(final ReservationInfo info) {
        // Hidden only here, once a load has succeeded.
        findViewById(R.id.detail_password_layout).setVisibility(View.GONE);
        // One service object, built from the reservation's service and payment types with its cool
        // distribution applied, drives the labels of every binder below and is passed on to the
        // input screen.
        final BaggageSelectionInfo service = BaggageSelectionInfo.create(info.serviceType, info.paymentType);
        service.setCoolDistribution(info.coolType);
        CharSequence serviceText = service.getName(true);
        // Cool services name the zone on a second line, as the confirm screen does.
        if (service instanceof CoolServiceType) {
            serviceText = serviceText + "\n" + getString(((CoolServiceType) service).getCoolTypeNameRes());
        }
        ((TextView) findViewById(R.id.detail_service)).setText(serviceText);
        // java.util.Date(long) reads reservedDate as milliseconds since the epoch.
        DateTimeBinder.bindDateTime(findViewById(R.id.detail_reserved_date), R.string.str_reserved_date,
                new Date(info.reserveInfo.reservedDate));
        AddressBinder.bindAddress(findViewById(R.id.detail_addressee), info.destination, service, AddressSource.ADDRESSEE);
        AddressBinder.bindAddress(findViewById(R.id.detail_client), info.source, service, AddressSource.CLIENT);
        BaggageListBinder.bindBaggageList((ViewGroup) findViewById(R.id.detail_baggage_list), info.baggage, service);
        DateBinder.bindDate(findViewById(R.id.detail_ship_date), R.string.str_shipping_date, info.delivery.shippingDate);
        DateBinder.bindDate(findViewById(R.id.detail_desired_date), service.getDesiredDateLabel(DateDirection.OUTWARD),
                info.delivery.desiredDate);
        // Services without a time slot (golf, ski, airport, stay) show no such row.
        if (service.showsTimeSlot(DateDirection.OUTWARD)) {
            DateBinder.bindLabeledValue(findViewById(R.id.detail_time_slot), R.string.str_timezone, info.delivery.timeSlot);
        } else {
            findViewById(R.id.detail_time_slot).setVisibility(View.GONE);
        }
        EmailSectionBinder.bindEmailSection((ViewGroup) findViewById(R.id.detail_email_list), info, isLoggedIn(), service);
        // The reservation is changed on the input screen, which the confirm screen sends as an update.
        findViewById(R.id.detail_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InvoiceInputActivity.createIntent(InvoiceIssuanceHistoryDetailActivity.this, info, service));
            }
        });
        // Shown last, after every row is bound, so the rows appear together once filled.
        findViewById(R.id.detail_content).setVisibility(View.VISIBLE);
    }
}
