/*
 * Shows a read-only confirmation of a reservation built from two intent extras and sends it to the
 * server when the user confirms. onCreate copies the ReservationInfo and BaggageSelectionInfo into
 * InvoiceConfirmView. It chooses which address, product, date and email rows appear. For guests it
 * also sets up a password field. The complete button runs startRegistration, which checks the
 * password and may offer a login. Then startMemberInvoiceRegistration sends the request through
 * ApiCall. On success it stores recent-service data, prunes local history for guests and opens the
 * complete screen. If the activity is stopped at that moment, the reservation number waits in a
 * field until onRestart. Dialog codes 7, 8 and 9 and login request code 999 route user choices
 * back into this flow.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;
import jp.co.quabetor.QuabetorOfficialApp.type.AddressSource;
import jp.co.quabetor.QuabetorOfficialApp.type.DateDirection;
import jp.co.quabetor.QuabetorOfficialApp.type.InvoiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.RecentInvoiceStore;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.info.CoolServiceType;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InvoiceRequest;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.http.ApiResponse;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumbers;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.model.Address;
import jp.co.quabetor.QuabetorOfficialApp.model.Baggage;
import jp.co.quabetor.QuabetorOfficialApp.model.BaggageItem;
import jp.co.quabetor.QuabetorOfficialApp.model.ContactInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.DeliverySchedule;
import jp.co.quabetor.QuabetorOfficialApp.model.DetailedShipment;
import jp.co.quabetor.QuabetorOfficialApp.model.EmailSetting;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceSchedule;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceIssuanceHistory;
import jp.co.quabetor.QuabetorOfficialApp.view.AdaptableTextView;
import jp.co.quabetor.QuabetorOfficialApp.view.InvoiceConfirmLineView;
import jp.co.quabetor.QuabetorOfficialApp.view.InvoiceConfirmView;

public class InvoiceConfirmActivity extends BaseActivity {
    private static final String TAG = "InvoiceConfirmActivity";
    /**
     * Reservation read from the "invoice_info" extra in onCreate. Its bookingType picks between
     * the registration and update requests, and it is forwarded to the login and complete screens.
     * For NEW and QUOTE requests its reserveInfo.password is overwritten with the typed password.
     */
    ReservationInfo invoiceInfo;
    /**
     * Selection read from the "invoice_service" extra. Its predicates (hasClubCount, isRoundTrip,
     * shows...) decide which rows onCreate binds and shows, and it is passed on to the complete
     * screen.
     */
    private BaggageSelectionInfo invoiceService;
    /**
     * Bound in onCreate; startRegistration and startMemberInvoiceRegistration read the password
     * from it, so neither may run before onCreate.
     */
    InvoiceConfirmView confirmView;
    private boolean requesting = false;
    /**
     * Reservation number of a successful request that arrived while the activity was stopped; null
     * means nothing is waiting. onRestart replays it through openCompleteScreen.
     */
    private String pendingReservationNumber = null;
    /**
     * True when onCreate filled the password itself: a MODIFY booking with an empty stored
     * password, or a logged-in user given a generated one. The flag is handed to
     * InvoiceCompleteActivity.
     */
    private boolean passwordGenerated = false;

    /**
     * Builds the launch intent. The two extra keys must match the ones onCreate reads back with
     * getSerializableExtra and casts, or onCreate fails on a null reservation.
     */
    public static Intent createIntent(Context context, ReservationInfo reservationInfo, BaggageSelectionInfo baggageSelectionInfo) {
        Intent intent = new Intent(context, InvoiceConfirmActivity.class);
        intent.putExtra("invoice_info", reservationInfo);
        intent.putExtra("invoice_service", baggageSelectionInfo);
        return intent;
    }

    // New and quote invoices need a valid password; guests are offered to log in first.
    private void startRegistration() {
        // Any booking type other than NEW or QUOTE, for example MODIFY, skips both the password
        // check and the login offer and goes straight to the request.
        if (this.invoiceInfo.bookingType != InvoiceType.NEW && this.invoiceInfo.bookingType != InvoiceType.QUOTE) {
            startMemberInvoiceRegistration();
            return;
        }
        String password = this.confirmView.getPassword();
        // All three checks must pass; an empty password fails the first, so the error dialog below
        // is shown instead of a request.
        if (!StringUtils.isEmpty(password) && StringUtils.isValidFormat(password) && StringUtils.hasValidCharacters(password)) {
            // A guest with a valid password gets a choice. Code 8 leads to the login screen
            // through onDialogResponse, and code 9 sends the request as a guest.
            if (!isLoggedIn()) {
                DialogData dialogData = new DialogData();
                dialogData.setTitle(getString(R.string.str_bartitle_guide));
                dialogData.setMessage(getString(R.string.str_popmsg_members_guid));
                dialogData.setPositiveText(getString(R.string.str_login_newcreate));
                dialogData.setPositiveCode(8);
                dialogData.setNegativeText(getString(R.string.str_as_guest));
                dialogData.setNegativeCode(9);
                // This tag is not the API-error tag, so code 8 from this dialog takes the plain
                // startLoginActivity branch in onDialogResponse.
                dialogData.setTag("invoice_confiram_login_dialog1");
                requestShowDialog(dialogData);
                return;
            }
            startMemberInvoiceRegistration();
            return;
        }
        // Input-error dialog with only an OK button and no positive code set, so dismissing it
        // starts nothing; the user stays on this screen to correct the password.
        DialogData errorDialog = new DialogData();
        errorDialog.setTitle(getString(R.string.str_poptitle_input_err));
        errorDialog.setMessage(getString(R.string.str_popmsg_passwarning));
        errorDialog.setPositiveText(getString(R.string.str_ok));
        requestShowDialog(errorDialog);
    }

    /**
     * Launching a new screen is deferred while the activity is stopped. The field is cleared first
     * so that a replay from onRestart does not leave the old number behind. When not stopped, the
     * complete screen starts and this activity finishes, so Back does not return to an already
     * submitted confirmation.
     */
    private void openCompleteScreen(String reservationNumber) {
        this.pendingReservationNumber = null;
        if (this.stopped) {
            this.pendingReservationNumber = reservationNumber;
        } else {
            startActivity(InvoiceCompleteActivity.createIntent(this, reservationNumber, this.invoiceInfo, this.invoiceService, this.passwordGenerated));
            finish();
        }
    }

    /**
     * Sends the reservation to the server. Callers are startRegistration, dialog code 9 (continue
     * as guest) and a RESULT_OK login. The progress dialog is stored in the shared field so that
     * whichever listener fires can dismiss it.
     */
    final void startMemberInvoiceRegistration() {
        Logger.log(Log.DEBUG, TAG, "startMemberInvoiceRegistration " + this.invoiceInfo.bookingType, null);
        this.progressDialog = ProgressDialogFactory.createProgressDialog(this, 2);
        this.progressDialog.show();
        InvoiceRequest request;
        // Booking types other than NEW and QUOTE build an update request from the reservation
        // alone. NEW and QUOTE build a registration request that carries the typed password.
        if (this.invoiceInfo.bookingType != InvoiceType.NEW && this.invoiceInfo.bookingType != InvoiceType.QUOTE) {
            request = InvoiceRequest.forUpdate(this.invoiceInfo);
        } else {
            String password = this.confirmView.getPassword();
            request = InvoiceRequest.forRegist(this.invoiceInfo, password);
            // The password is also stored on the reservation, because the same invoiceInfo object
            // is later passed to InvoiceCompleteActivity.
            this.invoiceInfo.reserveInfo.password = password;
        }
        // Success path: dismiss progress, remember the service, record local history for guests,
        // then move to the complete screen.
        ApiCall.ApiSuccessListener apiSuccessListener = new ApiCall.ApiSuccessListener() {
            @Override
            public final void onSuccess(ApiConstants.ApiName apiName, ApiResponse apiResponse) {
                Logger.log(Log.DEBUG, InvoiceConfirmActivity.TAG, apiName + " success", null);
                if (InvoiceConfirmActivity.this.progressDialog != null && InvoiceConfirmActivity.this.progressDialog.isShowing()) {
                    InvoiceConfirmActivity.this.progressDialog.dismiss();
                }
                // The value derived from the reservation is stored encrypted under
                // "recent_invoice_service" for both guests and members, before any history
                // handling.
                InvoiceConfirmActivity.this.preferences.saveEncryptedString("recent_invoice_service", RecentInvoiceStore.from(InvoiceConfirmActivity.this.invoiceInfo).value);
                // The response result is cast to InvoiceIssuanceHistory, so the API must return
                // that type for both request kinds or this line throws.
                InvoiceIssuanceHistory history = (InvoiceIssuanceHistory) apiResponse.result;
                // Only guests write history here; for a logged-in user the local history table is
                // left untouched.
                if (!InvoiceConfirmActivity.this.isLoggedIn()) {
                    // Guests keep only the latest stored entry besides the new one.
                    new Delete().from(history.getClass()).where("reservation_number = ?", history.reservationNumber).execute();
                    // Selecting only the id column ordered descending yields the newest remaining
                    // row, or null when the table is empty.
                    InvoiceIssuanceHistory latestHistory = (InvoiceIssuanceHistory) new Select("id").from(history.getClass()).orderBy("id DESC").executeSingle();
                    if (latestHistory != null) {
                        // Every row older than the newest is deleted. Example: ids 3, 5 and 8
                        // stored, so latest is 8 and rows 3 and 5 go; after save the table holds
                        // row 8 plus the new row.
                        new Delete().from(history.getClass()).where("id < ?", latestHistory.getId()).execute();
                    }
                    history.save();
                }
                // Runs after the local writes, so the complete screen opens only once history is
                // already saved.
                InvoiceConfirmActivity.this.openCompleteScreen(history.reservationNumber);
            }
        };
        // Error path: dismiss progress and show a factory-built error dialog. Its tag makes a
        // positive code 8 from it open the session-expired login instead of the normal one.
        ApiCall.ApiErrorListener apiErrorListener = new ApiCall.ApiErrorListener() {
            @Override
            public final void onError(ApiConstants.ApiName apiName, ApiConstants.ConnectionErrorType connectionErrorType, int statusCode, String message, List<ApiErrorInfo.InfoItem> list) {
                Logger.log(Log.DEBUG, InvoiceConfirmActivity.TAG, apiName + " error " + connectionErrorType, null);
                if (InvoiceConfirmActivity.this.progressDialog != null && InvoiceConfirmActivity.this.progressDialog.isShowing()) {
                    InvoiceConfirmActivity.this.progressDialog.dismiss();
                }
                DialogData errorDialog = ErrorDialogFactory.createErrorDialog(InvoiceConfirmActivity.this, apiName, connectionErrorType, statusCode, message, list);
                errorDialog.setTag("invoice_confiram_api_error_dialog");
                InvoiceConfirmActivity.this.requestShowDialog(errorDialog);
            }
        };
        // The request runs asynchronously, so this method returns while the progress dialog is
        // still showing and one of the two listeners finishes the flow.
        ApiCall.create(request, apiSuccessListener, apiErrorListener).execute();
        this.requesting = false;
    }

    /**
     * The base class gets the first chance at every dialog response; only when it declines are
     * codes 8 (log in), 9 (continue as guest) and 7 (back to top) handled here. Any other
     * unhandled code returns false.
     */
    @Override
    public final boolean onDialogResponse(String tag, int which, Object data) {
        if (!super.onDialogResponse(tag, which, data)) {
            // Code 8 comes from both login dialogs and possibly from the API error dialog. Only
            // the error dialog's tag selects the session-expired login.
            if (8 == which) {
                if ("invoice_confiram_api_error_dialog".equals(tag)) {
                    startLoginActivitySessionExpired();
                    return true;
                }
                startLoginActivity();
                return true;
            }
            // Code 9 means continue as a guest, so the request is sent without logging in.
            if (9 == which) {
                startMemberInvoiceRegistration();
                return true;
            }
            if (7 != which) {
                return false;
            }
            // Code 7 returns to the top screen. The extra "ignore_information" is set to true, and
            // the animation override follows finish so that it applies to this closing transition.
            Intent intent = new Intent(this, TopActivity.class);
            // Reuses an existing top screen and drops the screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ignore_information", true);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_up_open_exit, R.anim.slide_up_close_exit);
            return true;
        }
        return true;
    }

    @Override
    public final void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("invoice_info", this.invoiceInfo);
        startActivityForResult(intent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for any other request are ignored beyond the base-class handling.
        if (requestCode != 999) {
            return;
        }
        // RESULT_OK starts registration immediately. On any other result a user who is
        // still not logged in is asked again, with 8 to log in or 9 to go on as guest. A logged-in
        // user gets no dialog.
        if (resultCode == RESULT_OK) {
            startMemberInvoiceRegistration();
            return;
        }
        if (!isLoggedIn()) {
            DialogData dialogData = new DialogData();
            dialogData.setTitle(getString(R.string.str_poptitle_guest_confirm));
            dialogData.setMessage(getString(R.string.str_popmsg_guest_confirm));
            dialogData.setPositiveText(getString(R.string.str_yes));
            dialogData.setPositiveCode(8);
            dialogData.setNegativeText(getString(R.string.str_no));
            dialogData.setNegativeCode(9);
            dialogData.setTag("invoice_confiram_login_dialog2");
            requestShowDialog(dialogData);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.invoice_confirm);
        this.invoiceInfo = (ReservationInfo) getIntent().getSerializableExtra("invoice_info");
        this.invoiceService = (BaggageSelectionInfo) getIntent().getSerializableExtra("invoice_service");
        ((AdaptableTextView) findViewById(R.id.back)).setOnAdaptableClickListener(new AdaptableTextView.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InvoiceConfirmActivity.this.finish();
            }
        });
        ((AdaptableTextView) findViewById(R.id.invoice_complete_button)).setOnAdaptableClickListener(new AdaptableTextView.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InvoiceConfirmActivity.this.startRegistration();
            }
        });
        TextView textView = (TextView) findViewById(R.id.header_message);
        // The header keeps its layout text for a guest creating a booking. A logged-in user or a
        // MODIFY booking switches it to the update-confirmation text.
        if (isLoggedIn() || this.invoiceInfo.bookingType == InvoiceType.MODIFY) {
            textView.setText(R.string.str_msg_confirm_upd);
        }
        this.confirmView = (InvoiceConfirmView) findViewById(R.id.invoice_confirm_layout);
        // A final local copy lets the anonymous password listeners below capture the view.
        final InvoiceConfirmView invoiceConfirmView = this.confirmView;
        BaggageSelectionInfo service = this.invoiceService;
        // The lines below read the reservation through invoiceConfirmView.invoice, so this
        // assignment must happen before any binding.
        invoiceConfirmView.invoice = this.invoiceInfo;
        // Layout modes: the divider is fixed at false and every line view follows hasClubCount.
        // The outward date views follow isRoundTrip, while the return-trip views are always put in
        // round-trip mode.
        invoiceConfirmView.productDivider.applyLayoutMode(false);
        for (InvoiceConfirmLineView lineView : invoiceConfirmView.addresseeLineViews) {
            lineView.applyLayoutMode(service.hasClubCount());
        }
        for (InvoiceConfirmLineView lineView : invoiceConfirmView.clientLineViews) {
            lineView.applyLayoutMode(service.hasClubCount());
        }
        for (InvoiceConfirmLineView lineView : invoiceConfirmView.productLineViews) {
            lineView.applyLayoutMode(service.hasClubCount());
        }
        invoiceConfirmView.addresseeDateView.applyLayoutMode(service.isRoundTrip());
        invoiceConfirmView.stayDateView.applyLayoutMode(service.isRoundTrip());
        invoiceConfirmView.desiredDateView.applyLayoutMode(service.isRoundTrip());
        invoiceConfirmView.timezoneView.applyLayoutMode(service.isRoundTrip());
        invoiceConfirmView.playdayView.applyLayoutMode(service.isRoundTrip());
        invoiceConfirmView.boardingDateView.applyLayoutMode(service.isRoundTrip());
        invoiceConfirmView.departureTimeView.applyLayoutMode(service.isRoundTrip());
        invoiceConfirmView.retShippingDateView.applyLayoutMode(true);
        invoiceConfirmView.retDesiredDateView.applyLayoutMode(true);
        invoiceConfirmView.retTimezoneView.applyLayoutMode(true);
        // The service description comes from getDescriptionRes(true). A cool service adds its
        // cool-type name on a second line of the divider text.
        String serviceText = invoiceConfirmView.getContext().getString(service.getDescriptionRes(true));
        if (service instanceof CoolServiceType) {
            serviceText = serviceText + "\n" + invoiceConfirmView.getContext().getString(((CoolServiceType) service).getCoolTypeNameRes());
        }
        invoiceConfirmView.productDivider.setText(serviceText);
        // Addressee section, taken from the reservation's destination.
        DetailedShipment detailedShipment = invoiceConfirmView.invoice.destination;
        Address address = detailedShipment.address;
        ContactInfo contactInfo = detailedShipment.contact;
        String addresseeTel = contactInfo.tel;
        // The phone row is shown only when a number exists, with "TEL:" prefixed; otherwise it
        // keeps its layout visibility.
        if (!StringUtils.isEmpty(addresseeTel)) {
            invoiceConfirmView.addresseeTel.setText("TEL:");
            invoiceConfirmView.addresseeTel.append(addresseeTel);
            invoiceConfirmView.addresseeTel.setVisibility(View.VISIBLE);
        }
        invoiceConfirmView.addresseeName.setText(invoiceConfirmView.formatName(contactInfo));
        invoiceConfirmView.addresseeName.setVisibility(View.VISIBLE);
        // Postal code and address appear only when the service shows an addressee address. The
        // three address parts are joined with nulls treated as empty, and the building row is
        // added only when one is set.
        if (service.showsAddress(AddressSource.ADDRESSEE)) {
            invoiceConfirmView.addresseeZipcode.setText(invoiceConfirmView.loadString(R.string.str_postalcode_mark));
            invoiceConfirmView.addresseeZipcode.append(PhoneNumbers.formatWithHyphen(address.postalCode));
            invoiceConfirmView.addresseeZipcode.setVisibility(View.VISIBLE);
            invoiceConfirmView.addresseeAddress.setText(StringUtils.emptyIfNull(address.address1) + StringUtils.emptyIfNull(address.address2) + StringUtils.emptyIfNull(address.address3));
            invoiceConfirmView.addresseeAddress.setVisibility(View.VISIBLE);
            String building = address.building;
            if (!StringUtils.isEmpty(building)) {
                invoiceConfirmView.addresseeBuilding.setText(building);
                invoiceConfirmView.addresseeBuilding.setVisibility(View.VISIBLE);
            }
        }
        // Company and division rows depend on the service and on each value being non-empty,
        // checked one by one.
        if (service.showsCompany(AddressSource.ADDRESSEE)) {
            String companyName = contactInfo.companyName;
            if (!StringUtils.isEmpty(companyName)) {
                invoiceConfirmView.addresseeCompanyName.setText(companyName);
                invoiceConfirmView.addresseeCompanyName.setVisibility(View.VISIBLE);
            }
            String divisionName = contactInfo.divisionName;
            if (!StringUtils.isEmpty(divisionName)) {
                invoiceConfirmView.addresseeDivisionName.setText(divisionName);
                invoiceConfirmView.addresseeDivisionName.setVisibility(View.VISIBLE);
            }
        }
        if (service.showsGolfCourse(AddressSource.ADDRESSEE)) {
            invoiceConfirmView.golfCourseName.setText(detailedShipment.golfCourseName);
            invoiceConfirmView.golfCourseName.setVisibility(View.VISIBLE);
        }
        // Airport rows: the flight line is the flight number, a space, then the unit string from
        // resources.
        if (service.showsAirport(AddressSource.ADDRESSEE)) {
            invoiceConfirmView.airportName.setText(detailedShipment.airportName);
            invoiceConfirmView.airportCounterName.setText(detailedShipment.airportCounterName);
            invoiceConfirmView.flightName.setText(detailedShipment.flightNumber + " " + invoiceConfirmView.loadString(R.string.str_flightnum_unit));
            invoiceConfirmView.airportName.setVisibility(View.VISIBLE);
            invoiceConfirmView.airportCounterName.setVisibility(View.VISIBLE);
            invoiceConfirmView.flightName.setVisibility(View.VISIBLE);
        }
        // Client section, taken from the reservation's source. Unlike the addressee, the zip code
        // and address are set without a service check and without a visibility call.
        InvoiceSchedule invoiceSchedule = invoiceConfirmView.invoice.source;
        Address clientAddress = invoiceSchedule.address;
        ContactInfo clientContact = invoiceSchedule.contact;
        invoiceConfirmView.clientZipcode.setText(invoiceConfirmView.loadString(R.string.str_postalcode_mark));
        invoiceConfirmView.clientZipcode.append(PhoneNumbers.formatWithHyphen(clientAddress.postalCode));
        invoiceConfirmView.clientAddress.setText(StringUtils.emptyIfNull(clientAddress.address1) + StringUtils.emptyIfNull(clientAddress.address2) + StringUtils.emptyIfNull(clientAddress.address3));
        String clientBuilding = clientAddress.building;
        if (!StringUtils.isEmpty(clientBuilding)) {
            invoiceConfirmView.clientBuilding.setText(clientBuilding);
            invoiceConfirmView.clientBuilding.setVisibility(View.VISIBLE);
        }
        String clientCompanyName = clientContact.companyName;
        if (!StringUtils.isEmpty(clientCompanyName)) {
            invoiceConfirmView.clientCompanyName.setText(clientCompanyName);
            invoiceConfirmView.clientCompanyName.setVisibility(View.VISIBLE);
        }
        String clientDivisionName = clientContact.divisionName;
        if (!StringUtils.isEmpty(clientDivisionName)) {
            invoiceConfirmView.clientDivisionName.setText(clientDivisionName);
            invoiceConfirmView.clientDivisionName.setVisibility(View.VISIBLE);
        }
        String clientTel = clientContact.tel;
        if (!StringUtils.isEmpty(clientTel)) {
            invoiceConfirmView.clientTel.setText("TEL:");
            invoiceConfirmView.clientTel.append(clientTel);
            invoiceConfirmView.clientTel.setVisibility(View.VISIBLE);
        }
        invoiceConfirmView.clientName.setText(invoiceConfirmView.formatName(clientContact));
        // The baggage count decides between the multi-product binding and the single-layout path
        // below.
        int productCount = service.getBaggageCount();
        // More than one product is handed to bindProducts. A count of one or less shows only
        // item 0 in the first product layout.
        if (productCount > 1) {
            invoiceConfirmView.bindProducts();
        } else {
            Baggage baggage = invoiceConfirmView.invoice.baggage;
            BaggageItem baggageItem = baggage.getItem(0);
            int productListRes = service.getProductListRes();
            // The item name replaces the product name when the service has no product list
            // (resource -1) or the product name equals the "other" string. Otherwise
            // baggage.productName is shown as is.
            String productName = (productListRes == -1 || baggage.productName.equals(invoiceConfirmView.loadString(R.string.str_other))) ? baggageItem.name : baggage.productName;
            String handlingText = invoiceConfirmView.formatBaggage(baggageItem);
            InvoiceConfirmLineView objectLineView = (InvoiceConfirmLineView) invoiceConfirmView.productLayouts[0].findViewById(R.id.invoice_confirm_object);
            objectLineView.setText(productName);
            objectLineView.setVisibility(View.VISIBLE);
            ((InvoiceConfirmLineView) invoiceConfirmView.productLayouts[0].findViewById(R.id.invoice_confirm_handling)).setText(handlingText);
            invoiceConfirmView.productLayouts[0].setVisibility(View.VISIBLE);
            // With club counting, a count of 0 shows the no-selection text, and any other count is
            // formatted with str_number_index. For example, 3 goes in as Integer.valueOf(3).
            if (service.hasClubCount()) {
                InvoiceConfirmLineView clubNumLineView = (InvoiceConfirmLineView) invoiceConfirmView.productLayouts[0].findViewById(R.id.invoice_confirm_club_num);
                clubNumLineView.setText(baggage.clubCount == 0 ? invoiceConfirmView.loadString(R.string.str_no_select) : String.format(invoiceConfirmView.loadString(R.string.str_number_index), Integer.valueOf(baggage.clubCount)));
                clubNumLineView.setVisibility(View.VISIBLE);
            }
        }
        // Each date row defaults to the no-selection text and is formatted only when the
        // reservation holds a date.
        String shippingDateText = invoiceConfirmView.loadString(R.string.str_no_select);
        Date shippingDate = invoiceConfirmView.invoice.delivery.shippingDate;
        if (shippingDate != null) {
            shippingDateText = InvoiceConfirmView.formatDate(shippingDate);
        }
        invoiceConfirmView.addresseeDateView.setText(shippingDateText);
        String desiredDateText = invoiceConfirmView.loadString(R.string.str_no_select);
        Date desiredDate = invoiceConfirmView.invoice.delivery.desiredDate;
        if (desiredDate != null) {
            desiredDateText = InvoiceConfirmView.formatDate(desiredDate);
        }
        // The label of the desired-date row comes from the service for the outward direction; this
        // row is always made visible.
        invoiceConfirmView.desiredDateView.setLabel(service.getDesiredDateLabel(DateDirection.OUTWARD));
        invoiceConfirmView.desiredDateView.setText(desiredDateText);
        invoiceConfirmView.desiredDateView.setVisibility(View.VISIBLE);
        if (service.showsTimeSlot(DateDirection.OUTWARD)) {
            invoiceConfirmView.timezoneView.setText(invoiceConfirmView.invoice.delivery.timeSlot.getDisplayText(invoiceConfirmView.getContext()));
            invoiceConfirmView.timezoneView.setVisibility(View.VISIBLE);
        }
        // The cast assumes that whenever this service shows a departure time, the reservation's
        // delivery is a DeliverySchedule.
        if (service.showsDepartureTime(DateDirection.OUTWARD)) {
            invoiceConfirmView.departureTimeView.setText(InvoiceConfirmView.formatTime(((DeliverySchedule) invoiceConfirmView.invoice.delivery).departureTime));
            invoiceConfirmView.departureTimeView.setVisibility(View.VISIBLE);
        }
        // Return-leg rows come from returnDelivery and are filled only for round trips, with the
        // same no-selection defaults as the outward dates.
        if (service.isRoundTrip()) {
            String retShippingDateText = invoiceConfirmView.loadString(R.string.str_no_select);
            Date retShippingDate = invoiceConfirmView.invoice.returnDelivery.shippingDate;
            if (retShippingDate != null) {
                retShippingDateText = InvoiceConfirmView.formatDate(retShippingDate);
            }
            invoiceConfirmView.retShippingDateView.setText(retShippingDateText);
            invoiceConfirmView.retShippingDateView.setVisibility(View.VISIBLE);
            String retDesiredDateText = invoiceConfirmView.loadString(R.string.str_no_select);
            Date retDesiredDate = invoiceConfirmView.invoice.returnDelivery.desiredDate;
            if (retDesiredDate != null) {
                retDesiredDateText = InvoiceConfirmView.formatDate(retDesiredDate);
            }
            invoiceConfirmView.retDesiredDateView.setText(retDesiredDateText);
            invoiceConfirmView.retDesiredDateView.setVisibility(View.VISIBLE);
            invoiceConfirmView.retTimezoneView.setText(invoiceConfirmView.invoice.returnDelivery.timeSlot.getDisplayText(invoiceConfirmView.getContext()));
            invoiceConfirmView.retTimezoneView.setVisibility(View.VISIBLE);
            invoiceConfirmView.retBorder.setVisibility(View.VISIBLE);
        }
        // Round trips show separate outward and homeward email sections plus a border. One-way
        // services show the single email section instead.
        if (service.isRoundTrip()) {
            invoiceConfirmView.emailServiceOutwardLayout.setVisibility(View.VISIBLE);
            invoiceConfirmView.emailServiceHomewardLayout.setVisibility(View.VISIBLE);
            invoiceConfirmView.emailOutwardBorder.setVisibility(View.VISIBLE);
        } else {
            invoiceConfirmView.emailServiceTaqbinLayout.setVisibility(View.VISIBLE);
        }
        // Email settings are filled only for logged-in users. Each one maps three ways: disabled
        // gives the not-used text, enabled with an empty address gives send plus not-entered, and
        // otherwise send plus the address. Round trips use notifyMail.second and both
        // returnNotifyMail entries, while one-way services use both notifyMail entries.
        if (((BaseActivity) invoiceConfirmView.getContext()).isLoggedIn()) {
            if (service.isRoundTrip()) {
                EmailSetting outwardSetting = invoiceConfirmView.invoice.notifyMail.second;
                if (!outwardSetting.enabled) {
                    invoiceConfirmView.outwardCompleteEmailView.setText(invoiceConfirmView.loadString(R.string.str_not_use));
                } else if (StringUtils.isEmpty(outwardSetting.address)) {
                    invoiceConfirmView.outwardCompleteEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.outwardCompleteEmailView.append(invoiceConfirmView.loadString(R.string.str_not_entered));
                } else {
                    invoiceConfirmView.outwardCompleteEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.outwardCompleteEmailView.append(outwardSetting.address);
                }
                EmailSetting returnFirstSetting = invoiceConfirmView.invoice.returnNotifyMail.first;
                if (!returnFirstSetting.enabled) {
                    invoiceConfirmView.homewardPlanEmailView.setText(invoiceConfirmView.loadString(R.string.str_not_use));
                } else if (StringUtils.isEmpty(returnFirstSetting.address)) {
                    invoiceConfirmView.homewardPlanEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.homewardPlanEmailView.append(invoiceConfirmView.loadString(R.string.str_not_entered));
                } else {
                    invoiceConfirmView.homewardPlanEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.homewardPlanEmailView.append(returnFirstSetting.address);
                }
                EmailSetting returnSecondSetting = invoiceConfirmView.invoice.returnNotifyMail.second;
                if (!returnSecondSetting.enabled) {
                    invoiceConfirmView.homewardCompleteEmailView.setText(invoiceConfirmView.loadString(R.string.str_not_use));
                } else if (StringUtils.isEmpty(returnSecondSetting.address)) {
                    invoiceConfirmView.homewardCompleteEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.homewardCompleteEmailView.append(invoiceConfirmView.loadString(R.string.str_not_entered));
                } else {
                    invoiceConfirmView.homewardCompleteEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.homewardCompleteEmailView.append(returnSecondSetting.address);
                }
            } else {
                EmailSetting firstSetting = invoiceConfirmView.invoice.notifyMail.first;
                if (!firstSetting.enabled) {
                    invoiceConfirmView.planEmailView.setText(invoiceConfirmView.loadString(R.string.str_not_use));
                } else if (StringUtils.isEmpty(firstSetting.address)) {
                    invoiceConfirmView.planEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.planEmailView.append(invoiceConfirmView.loadString(R.string.str_not_entered));
                } else {
                    invoiceConfirmView.planEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.planEmailView.append(firstSetting.address);
                }
                EmailSetting secondSetting = invoiceConfirmView.invoice.notifyMail.second;
                if (!secondSetting.enabled) {
                    invoiceConfirmView.completeEmailView.setText(invoiceConfirmView.loadString(R.string.str_not_use));
                } else if (StringUtils.isEmpty(secondSetting.address)) {
                    invoiceConfirmView.completeEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.completeEmailView.append(invoiceConfirmView.loadString(R.string.str_not_entered));
                } else {
                    invoiceConfirmView.completeEmailView.setText(invoiceConfirmView.loadString(R.string.str_mail_send));
                    invoiceConfirmView.completeEmailView.append(secondSetting.address);
                }
            }
            // The wrap listener is attached to all five email views whichever of them were filled
            // above.
            invoiceConfirmView.planEmailView.setOnLayoutListener(invoiceConfirmView.mailWrapListener);
            invoiceConfirmView.completeEmailView.setOnLayoutListener(invoiceConfirmView.mailWrapListener);
            invoiceConfirmView.outwardCompleteEmailView.setOnLayoutListener(invoiceConfirmView.mailWrapListener);
            invoiceConfirmView.homewardPlanEmailView.setOnLayoutListener(invoiceConfirmView.mailWrapListener);
            invoiceConfirmView.homewardCompleteEmailView.setOnLayoutListener(invoiceConfirmView.mailWrapListener);
        }
        // Password entry is shown only to guests on a non-MODIFY booking, matching where
        // startRegistration checks the password for NEW and QUOTE.
        if (!((BaseActivity) invoiceConfirmView.getContext()).isLoggedIn() && invoiceConfirmView.invoice.bookingType != InvoiceType.MODIFY) {
            invoiceConfirmView.reservePasswordLayout.setVisibility(View.VISIBLE);
            invoiceConfirmView.passwordBorder.setVisibility(View.VISIBLE);
            invoiceConfirmView.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    // The clear button shows only while the field has focus.
                    invoiceConfirmView.clearButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            });
            invoiceConfirmView.passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView editView, int actionId, KeyEvent keyEvent) {
                    // IME_ACTION_NEXT is consumed so focus stays put. Other actions
                    // fall through to default handling.
                    return actionId == EditorInfo.IME_ACTION_NEXT;
                }
            });
            invoiceConfirmView.passwordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public final void afterTextChanged(Editable editable) {
                }

                @Override
                public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                // Every edit forces the soft keyboard back up.
                @Override
                public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    ((InputMethodManager) invoiceConfirmView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(invoiceConfirmView.passwordEdit, InputMethodManager.SHOW_FORCED);
                }
            });
            // Returning false leaves every key event before the IME to normal handling.
            invoiceConfirmView.passwordEdit.setOnKeyPreImeListener((keyCode, keyEvent) -> false);
            // Clearing sets the field's text to null, which empties the field, so a following
            // startRegistration fails the empty check.
            invoiceConfirmView.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    invoiceConfirmView.passwordEdit.setText((CharSequence) null);
                }
            });
        }
        // MODIFY reuses the stored password and returns early, so the logged-in generation below
        // is skipped. An empty stored password still marks the flag, which the complete screen
        // then receives.
        if (this.invoiceInfo.bookingType == InvoiceType.MODIFY) {
            String password = this.invoiceInfo.reserveInfo.password;
            if (StringUtils.isEmpty(password)) {
                this.passwordGenerated = true;
            }
            this.confirmView.setPassword(password);
            return;
        }
        // A logged-in user on a new booking gets a generated password filled in and flagged. A
        // guest's field stays empty until typed.
        if (isLoggedIn()) {
            this.confirmView.setPassword(StringUtils.generatePassword());
            this.passwordGenerated = true;
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden from the decor view before the base class pauses, so it does not
        // stay open over the next screen.
        hideKeyboard(getWindow().getDecorView());
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Replays a completion deferred while stopped. If stopped is still set at this point,
        // openCompleteScreen stores the number again and it waits for the next restart.
        super.onRestart();
        if (this.pendingReservationNumber != null) {
            openCompleteScreen(this.pendingReservationNumber);
        }
    }
}
