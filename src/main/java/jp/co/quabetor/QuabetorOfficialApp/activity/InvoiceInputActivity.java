/*
 * Runs the reservation form in two stages. onCreate either binds a reservation passed in or fills
 * the service list, and onServiceSelected builds a new reservation for the picked service and
 * binds it. bindService fills the sides, facility fields, one baggage layout per package and the
 * date legs, attaches a shared text watcher and then sets bound, so bindView can refresh the
 * section headers. requiredItems combines sideValid, baggageValid and each leg's validate; next
 * either reports the missing sections or sends collect's copy of the form to the server check
 * before the confirm screen. Dialog picks come back to onDialogResponse, keyed by their tags.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.fragment.InvoiceServiceListFragment;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.info.CoolServiceType;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InvoiceRequest;
import jp.co.quabetor.QuabetorOfficialApp.model.BaggageItem;
import jp.co.quabetor.QuabetorOfficialApp.model.InputStatus;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceInfoDateTime;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceSchedule;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.type.AddressSource;
import jp.co.quabetor.QuabetorOfficialApp.type.CollectDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.CoolDistributionMapper;
import jp.co.quabetor.QuabetorOfficialApp.type.DateDirection;
import jp.co.quabetor.QuabetorOfficialApp.type.InvoiceType;
import jp.co.quabetor.QuabetorOfficialApp.type.RequiredInputItem;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import jp.co.quabetor.QuabetorOfficialApp.ui.ViewCallbacks;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumbers;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.ZipCodeFormatter;
import jp.co.quabetor.QuabetorOfficialApp.view.InvoiceConfirmView;
import jp.co.quabetor.QuabetorOfficialApp.view.InvoiceInputBaggageLayout;
import jp.co.quabetor.QuabetorOfficialApp.view.InvoiceInputDateTimeLayout;
import jp.co.quabetor.QuabetorOfficialApp.view.InvoiceInputHeaderLayout;

/**
 * Input of a shipping-label reservation: a service is picked from the list, then the addressee,
 * the client, the packages and the dates are entered, and the server's check passes the input on
 * to the confirm screen. A kept reservation (a change from the history) opens with its entries.
 */
public class InvoiceInputActivity extends BaseActivity
        implements InvoiceServiceListFragment.OnServiceSelectedListener, ViewCallbacks {

    /** The entry fields of each side, in the include invoice_input_address. */
    private static final int[] SIDE_FIELDS = {R.id.input_last_name, R.id.input_first_name, R.id.input_postal_code,
            R.id.input_address, R.id.input_tel};
    /** The facility fields of the addressee. */
    private static final int[] FACILITY_FIELDS = {R.id.input_golf_course, R.id.input_airport_name,
            R.id.input_airport_counter, R.id.input_flight_number};
    /** The header of each RequiredInputItem, by its ordinal. */
    private static final int[] REQUIRED_HEADERS = {R.id.invoice_input_addressee_header,
            R.id.invoice_input_baggage_header, R.id.invoice_input_date_header};

    /**
     * The reservation being edited, taken from the extra or created in onServiceSelected; it must
     * be set before bindService runs, and collect builds a copy of it.
     */
    private ReservationInfo invoiceInfo;
    /**
     * The chosen service; it decides which fields and legs are shown, how many baggage layouts
     * exist and which product list the name dialog indexes.
     */
    private BaggageSelectionInfo invoiceService;
    /**
     * One layout per package, in order. Index 0 is always validated, later ones only when named,
     * and the dialog tags reach them by their number minus one.
     */
    private final List<InvoiceInputBaggageLayout> baggageLayouts = new ArrayList<>();
    private InvoiceInputDateTimeLayout outwardLayout;
    /**
     * Shown and bound only for a round-trip service.
     */
    private InvoiceInputDateTimeLayout homewardLayout;
    /** Set once every section is bound; the views report changes from their bind on. */
    private boolean bound = false;

    /** With a null reservation the service list comes first. */
    public static Intent createIntent(Context context, ReservationInfo reservationInfo, BaggageSelectionInfo baggageSelectionInfo) {
        Intent intent = new Intent(context, InvoiceInputActivity.class);
        intent.putExtra("invoice_info", reservationInfo);
        intent.putExtra("invoice_service", baggageSelectionInfo);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_input);
        outwardLayout = findViewById(R.id.invoice_input_outward);
        homewardLayout = findViewById(R.id.invoice_input_homeward);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.invoice_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // A reservation passed in skips the service list; bindService then also needs the service
        // extra, since it calls invoiceService throughout.
        invoiceInfo = (ReservationInfo) getIntent().getSerializableExtra("invoice_info");
        invoiceService = (BaggageSelectionInfo) getIntent().getSerializableExtra("invoice_service");
        if (invoiceInfo != null) {
            bindService();
            return;
        }
        FragmentManager manager = getFragmentManager();
        // Reusing the fragment the manager already holds avoids adding a second one when the
        // activity is recreated.
        InvoiceServiceListFragment fragment = (InvoiceServiceListFragment) manager.findFragmentById(R.id.invoice_service_list);
        if (fragment == null) {
            fragment = new InvoiceServiceListFragment();
            manager.beginTransaction().add(R.id.invoice_service_list, fragment).commit();
            // Runs the add now, so the fragment is in place before its list is set below.
            manager.executePendingTransactions();
        }
        // The reservation services (the types before the tracked parcels' ones), paid one way; the cool
        // service once per zone.
        List<BaggageSelectionInfo> services = new ArrayList<>();
        // Relies on the declaration order of ServiceType. COOL is tested first, so it always
        // expands into one entry per CoolDistributionMapper zone; other types are offered only up
        // to STAY. Example: with types A, B, STAY, COOL, C and two zones, the list is A, B, STAY
        // and two cool entries, and C is left out.
        for (ServiceType type : ServiceType.values()) {
            if (type == ServiceType.COOL) {
                for (CoolDistributionMapper zone : CoolDistributionMapper.values()) {
                    // Each zone gets its own BaggageSelectionInfo, so setting the zone on one
                    // entry leaves the others as they are.
                    BaggageSelectionInfo cool = BaggageSelectionInfo.create(type, CollectDistributionMapper.ONE_WAY);
                    cool.setCoolDistribution(zone);
                    services.add(cool);
                }
            } else if (type.ordinal() <= ServiceType.STAY.ordinal()) {
                services.add(BaggageSelectionInfo.create(type, CollectDistributionMapper.ONE_WAY));
            }
        }
        fragment.setServiceList(services);
    }

    @Override
    public void onServiceSelected(BaggageSelectionInfo selectedItem) {
        invoiceService = selectedItem;
        // A new NEW reservation sized to the service's package count. The cool zone is copied only
        // when the picked entry is a CoolServiceType.
        invoiceInfo = new ReservationInfo(selectedItem.serviceType, InvoiceType.NEW, selectedItem.paymentType,
                selectedItem.getBaggageCount());
        if (selectedItem instanceof CoolServiceType) {
            invoiceInfo.coolType = ((CoolServiceType) selectedItem).getCoolDistribution();
        }
        bindService();
    }

    /** Shows the sections the service has, filled from the reservation. */
    private void bindService() {
        // Must run once per reservation, because each run adds another set of baggage layouts and
        // text watchers.
        findViewById(R.id.invoice_service_list).setVisibility(View.GONE);
        findViewById(R.id.invoice_input_form).setVisibility(View.VISIBLE);
        findViewById(R.id.invoice_next_button).setVisibility(View.VISIBLE);
        // The sides are filled before the watchers are attached and before bound is set, so these
        // setText calls cause no header refresh.
        fillSide(AddressSource.ADDRESSEE, invoiceInfo.destination);
        fillSide(AddressSource.CLIENT, invoiceInfo.source);
        View addressee = side(AddressSource.ADDRESSEE);
        boolean hasAddress = isSelectable(AddressSource.ADDRESSEE);
        // A side without a postal address has its kept postal code and address cleared as well as
        // hidden, so collect reads them back empty.
        if (!hasAddress) {
            removeItem(AddressSource.ADDRESSEE);
        }
        setViewEnabled(addressee.findViewById(R.id.input_postal_code), hasAddress);
        setViewEnabled(addressee.findViewById(R.id.input_address), hasAddress);
        View form = findViewById(R.id.invoice_input_form);
        String[] facility = {invoiceInfo.destination.golfCourseName, invoiceInfo.destination.airportName,
                invoiceInfo.destination.airportCounterName, invoiceInfo.destination.flightNumber};
        for (int i = 0; i < FACILITY_FIELDS.length; i++) {
            EditText field = form.findViewById(FACILITY_FIELDS[i]);
            field.setText(facility[i]);
            // Index 0 is the golf course field; the other three are the airport fields, shown or
            // hidden together.
            setViewEnabled(field, i == 0 ? invoiceService.showsGolfCourse(AddressSource.ADDRESSEE)
                    : invoiceService.showsAirport(AddressSource.ADDRESSEE));
        }
        ViewGroup baggageList = findViewById(R.id.invoice_input_baggage_list);
        // Pads the kept list to the service's package count so each layout has an item at its
        // index. A longer list is not trimmed.
        while (invoiceInfo.baggage.getCount() < invoiceService.getBaggageCount()) {
            invoiceInfo.baggage.addItem(new BaggageItem());
        }
        for (int i = 0; i < invoiceService.getBaggageCount(); i++) {
            InvoiceInputBaggageLayout layout = new InvoiceInputBaggageLayout(this);
            baggageList.addView(layout);
            // Each layout gets the whole list and its own index, and it reports back through this
            // activity as its ViewCallbacks.
            layout.bind(invoiceInfo.baggage, i, invoiceService, this);
            baggageLayouts.add(layout);
        }
        outwardLayout.bind(invoiceInfo.delivery, DateDirection.OUTWARD, invoiceService, this);
        // The return leg stays hidden and unbound unless the service is a round trip, and
        // requiredItems and collect read it only in that case.
        if (hasItem(DateDirection.HOMEWARD)) {
            homewardLayout.setVisibility(View.VISIBLE);
            homewardLayout.bind(invoiceInfo.returnDelivery, DateDirection.HOMEWARD, invoiceService, this);
        }
        // One watcher serves every side and facility field, and any edit refreshes all four
        // headers through bindView.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                bindView(null);
            }
        };
        // Both sides use the same field ids, so each field is looked up inside its own side's
        // container.
        for (AddressSource source : AddressSource.values()) {
            for (int id : SIDE_FIELDS) {
                ((EditText) side(source).findViewById(id)).addTextChangedListener(watcher);
            }
        }
        for (int id : FACILITY_FIELDS) {
            ((EditText) form.findViewById(id)).addTextChangedListener(watcher);
        }
        // bound is set only after every section is bound, since bindView reads them all; the call
        // that follows gives the headers their first state.
        bound = true;
        bindView(null);
    }

    private View side(AddressSource source) {
        return findViewById(source == AddressSource.ADDRESSEE ? R.id.invoice_input_addressee : R.id.invoice_input_client);
    }

    /**
     * The text is trimmed, so an entry of only spaces counts as empty in every check.
     */
    private static String text(View parent, int id) {
        return ((EditText) parent.findViewById(id)).getText().toString().trim();
    }

    private void fillSide(AddressSource source, InvoiceSchedule schedule) {
        View side = side(source);
        ((EditText) side.findViewById(R.id.input_last_name)).setText(schedule.contact.lastName);
        ((EditText) side.findViewById(R.id.input_first_name)).setText(schedule.contact.firstName);
        // The postal code goes through setSelectedValue, and its validity result is ignored here.
        setSelectedValue(source, schedule.address.postalCode);
        ((EditText) side.findViewById(R.id.input_address)).setText(schedule.address.address1);
        ((EditText) side.findViewById(R.id.input_tel)).setText(schedule.contact.tel);
    }

    private void readSide(AddressSource source, InvoiceSchedule schedule) {
        View side = side(source);
        schedule.contact.lastName = text(side, R.id.input_last_name);
        schedule.contact.firstName = text(side, R.id.input_first_name);
        // As the server takes them: the postal code in digits, the phone number hyphenated.
        schedule.address.postalCode = ZipCodeFormatter.formatZipCode(
                PhoneNumberFormatter.normalizeDigits(text(side, R.id.input_postal_code)));
        schedule.address.address1 = text(side, R.id.input_address);
        // The phone number is formatted from the trimmed text as typed, while the postal code is
        // first reduced with normalizeDigits.
        schedule.contact.tel = PhoneNumberFormatter.formatPhoneNumber(text(side, R.id.input_tel));
    }

    /** A name and, where the side takes them, a postal code and address; a facility addressee's name. */
    private boolean sideValid(AddressSource source) {
        View side = side(source);
        // Only the last name is required; the first name may be left empty.
        if (text(side, R.id.input_last_name).isEmpty()) {
            return false;
        }
        // The postal code and address are checked only on sides that take an address, since the
        // other sides have these fields hidden and cleared.
        if (isSelectable(source) && (!isValidCode(text(side, R.id.input_postal_code))
                || text(side, R.id.input_address).isEmpty())) {
            return false;
        }
        View form = findViewById(R.id.invoice_input_form);
        // The facility fields sit on the form, not on a side, so the same fields are checked for
        // whichever side the service shows them on.
        if (invoiceService.showsGolfCourse(source) && text(form, R.id.input_golf_course).isEmpty()) {
            return false;
        }
        // The airport name is required when airports are shown; the counter and flight number are
        // never checked.
        return !invoiceService.showsAirport(source) || !text(form, R.id.input_airport_name).isEmpty();
    }

    /** Every package valid; past the first, a package left empty is not sent. */
    private boolean baggageValid() {
        for (int i = 0; i < baggageLayouts.size(); i++) {
            InvoiceInputBaggageLayout layout = baggageLayouts.get(i);
            // Example: with three layouts, an invalid first one always fails; an invalid third one
            // fails only if its name field has text, so an untouched extra package passes.
            if (!layout.isValid(invoiceService) && (i == 0 || !layout.baggageNameLayout.getFieldEditText().isEmpty())) {
                return false;
            }
        }
        return true;
    }

    private List<RequiredInputItem> requiredItems() {
        List<RequiredInputItem> items = new ArrayList<>();
        if (!sideValid(AddressSource.ADDRESSEE)) {
            items.add(RequiredInputItem.ADDRESSEE);
        }
        if (!baggageValid()) {
            items.add(RequiredInputItem.BAGGAGE);
        }
        // The return leg counts only on a round trip, and either leg failing adds a single
        // SHIPDATE entry.
        if (!isAvailable(DateDirection.OUTWARD) || (hasItem(DateDirection.HOMEWARD) && !isAvailable(DateDirection.HOMEWARD))) {
            items.add(RequiredInputItem.SHIPDATE);
        }
        // An empty list means the local check passes; the client side is not part of it.
        return items;
    }

    /**
     * An invalid section shows the no-input text instead of its summary, even when part of it was
     * typed.
     */
    private void showStatus(int headerId, boolean valid, String summary) {
        ((InvoiceInputHeaderLayout) findViewById(headerId)).setStatusWithDescription(
                valid ? InputStatus.CHECKED : InputStatus.DEFAULT, valid ? summary : getString(R.string.str_no_input));
    }

    /** The reservation as entered. */
    private ReservationInfo collect() {
        // Fields the form does not show, such as the booking type, reservation number and
        // password, come from invoiceInfo.copy().
        ReservationInfo info = invoiceInfo.copy();
        readSide(AddressSource.ADDRESSEE, info.destination);
        readSide(AddressSource.CLIENT, info.source);
        View form = findViewById(R.id.invoice_input_form);
        info.destination.golfCourseName = text(form, R.id.input_golf_course);
        info.destination.airportName = text(form, R.id.input_airport_name);
        info.destination.airportCounterName = text(form, R.id.input_airport_counter);
        info.destination.flightNumber = text(form, R.id.input_flight_number);
        // The first layout supplies the list. Later layouts are appended only when named, which
        // matches baggageValid's rule that unnamed extras are skipped.
        info.baggage = baggageLayouts.get(0).getInvoiceInfoBaggages();
        for (int i = 1; i < baggageLayouts.size(); i++) {
            BaggageItem item = baggageLayouts.get(i).getInvoiceInfoBaggage();
            if (StringUtils.isNotEmpty(item.name)) {
                info.baggage.addItem(item);
            }
        }
        // The return leg is read only on a round trip; otherwise returnDelivery stays as it was
        // copied.
        info.delivery = outwardLayout.getInvoiceInfoDateTime();
        if (hasItem(DateDirection.HOMEWARD)) {
            info.returnDelivery = homewardLayout.getInvoiceInfoDateTime();
        }
        return info;
    }

    private void next() {
        // No request is sent while any required section is missing.
        if (!isValid()) {
            // The sections still missing are marked on their headers and named in the message.
            List<RequiredInputItem> missing = requiredItems();
            for (RequiredInputItem item : missing) {
                ((InvoiceInputHeaderLayout) findViewById(REQUIRED_HEADERS[item.ordinal()])).setStatus(InputStatus.ERROR);
            }
            DialogData dialogData = new DialogData();
            dialogData.setTitle(getString(R.string.str_poptitle_input_err));
            dialogData.setMessage(RequiredInputItem.buildRequiredInputMessage(this, missing));
            dialogData.setPositiveText(getString(R.string.str_ok));
            requestShowDialog(dialogData);
            return;
        }
        // The server's check names what the client still lacks.
        if (!isComplete()) {
            ((InvoiceInputHeaderLayout) findViewById(R.id.invoice_input_client_header)).setStatus(InputStatus.ERROR);
        }
        final ReservationInfo info = collect();
        // A change from the history sends the update check with the kept number, password and
        // lastUpdateDate; a new reservation sends the register check.
        InvoiceRequest request = info.bookingType == InvoiceType.MODIFY
                ? new InvoiceRequest(ApiConstants.ApiName.INVOICE_UPDATE_CHECK, info, info.reserveInfo.reserveNo,
                        info.reserveInfo.password, info.lastUpdateDate)
                : new InvoiceRequest(ApiConstants.ApiName.INVOICE_REGIST_CHECK, info, null);
        // On success the confirm screen gets the collected copy. On failure an error dialog is
        // shown and the user stays on the form.
        ApiCall.create(request, (apiName, apiResponse) ->
                        startActivity(InvoiceConfirmActivity.createIntent(this, info, invoiceService)),
                (apiName, errorType, status, message, items) -> requestShowDialog(
                        ErrorDialogFactory.createErrorDialog(this, apiName, errorType, status, message, items)))
                .execute();
    }

    @Override
    public boolean onDialogResponse(String tag, int which, Object data) {
        // The base class handles its own dialogs first, and only the responses it leaves reach the
        // tag parsing below.
        if (super.onDialogResponse(tag, which, data)) {
            return true;
        }
        // A list dialog's pick comes as its type (1) with the position picked.
        if (which != 1 || !(data instanceof Integer) || tag == null) {
            return false;
        }
        int position = (Integer) data;
        // A tag ending in HOMEWARD goes to the return leg, and every other tag goes to the outward
        // one.
        InvoiceInputDateTimeLayout dateLayout = tag.endsWith("HOMEWARD") ? homewardLayout : outwardLayout;
        if (tag.startsWith("SHIPPING_DATE_DIALOG_")) {
            dateLayout.selectShippingDate(position);
        } else if (tag.startsWith("DELIVERY_DATE_DIALOG_")) {
            dateLayout.selectDeliveryDate(position);
        } else if (tag.startsWith("BAGGAGE_NAME_DIALOG_") || tag.startsWith("CLUB_NUMBER_DIALOG_")) {
            // The tags number the packages from 01.
            InvoiceInputBaggageLayout layout = baggageLayouts.get(Integer.parseInt(tag.substring(tag.length() - 2)) - 1);
            if (tag.startsWith("CLUB_NUMBER_DIALOG_")) {
                // Position 0 means one club, so the text is position + 1 followed by 本.
                layout.golfClubLayout.setFieldEditText((position + 1) + "本");
            } else {
                // The picked position indexes the string array that the service names as its
                // product list.
                String name = getResources().getStringArray(invoiceService.getProductListRes())[position];
                layout.baggageNameLayout.setFieldEditText(name);
                // "その他" asks what the goods are.
                layout.otherDetailLayout.setVisibility(getString(R.string.str_other).equals(name) ? View.VISIBLE : View.GONE);
            }
        } else {
            return false;
        }
        // Every handled pick refreshes the headers and reports the response as consumed.
        bindView(null);
        return true;
    }

    @Override
    public boolean accept(DialogData dialogData) {
        // Views pass their dialogs here to be shown by the activity, and each one is reported as
        // accepted.
        requestShowDialog(dialogData);
        return true;
    }

    /** A view reports a change: the headers show each section's state again. */
    @Override
    public void bindView(View view) {
        // Ignored until bindService has finished, since the layouts and sides it reads are not
        // ready before then.
        if (!bound) {
            return;
        }
        View addressee = side(AddressSource.ADDRESSEE);
        View client = side(AddressSource.CLIENT);
        showStatus(R.id.invoice_input_addressee_header, sideValid(AddressSource.ADDRESSEE),
                text(addressee, R.id.input_last_name) + " " + text(addressee, R.id.input_first_name));
        showStatus(R.id.invoice_input_client_header, sideValid(AddressSource.CLIENT),
                text(client, R.id.input_last_name) + " " + text(client, R.id.input_first_name));
        // The baggage summary shows only the first package's name.
        showStatus(R.id.invoice_input_baggage_header, baggageValid(),
                baggageLayouts.get(0).baggageNameLayout.getFieldEditText());
        InvoiceInfoDateTime outward = outwardLayout.getInvoiceInfoDateTime();
        // The state reuses requiredItems, so it covers the return leg too, while the summary shows
        // only the outward shipping date.
        showStatus(R.id.invoice_input_date_header, !requiredItems().contains(RequiredInputItem.SHIPDATE),
                outward.shippingDate == null ? "" : InvoiceConfirmView.formatDate(outward.shippingDate));
    }

    /** The outward leg always, the return leg on a round trip. */
    @Override
    public boolean hasItem(DateDirection dateDirection) {
        // invoiceService must be set, since every direction other than OUTWARD asks the service.
        return dateDirection == DateDirection.OUTWARD || invoiceService.isRoundTrip();
    }

    /** The leg's required dates are entered. */
    @Override
    public boolean isAvailable(DateDirection dateDirection) {
        return (dateDirection == DateDirection.OUTWARD ? outwardLayout : homewardLayout).validate(invoiceService);
    }

    /** Every section entered, the client's too. */
    @Override
    public boolean isComplete() {
        // Adds the client side, which isValid leaves out.
        return isValid() && sideValid(AddressSource.CLIENT);
    }

    /** The side takes a postal address. */
    @Override
    public boolean isSelectable(AddressSource addressSource) {
        return invoiceService.showsAddress(addressSource);
    }

    /** Every RequiredInputItem entered. */
    @Override
    public boolean isValid() {
        return requiredItems().isEmpty();
    }

    /** A postal code of seven digits. */
    @Override
    public boolean isValidCode(String code) {
        // The code is checked on its normalized digits, not on the raw text.
        return PhoneNumbers.isSevenDigits(PhoneNumberFormatter.normalizeDigits(code));
    }

    /** Clears the side's postal code and address. */
    @Override
    public boolean removeItem(AddressSource addressSource) {
        View side = side(addressSource);
        ((EditText) side.findViewById(R.id.input_postal_code)).setText(null);
        ((EditText) side.findViewById(R.id.input_address)).setText(null);
        // Always reports success.
        return true;
    }

    /** Puts the postal code in the side's field; true when it is a valid one. */
    @Override
    public boolean setSelectedValue(AddressSource addressSource, String value) {
        ((EditText) side(addressSource).findViewById(R.id.input_postal_code)).setText(value);
        // A null value is checked as an empty string instead of being passed on as null.
        return isValidCode(StringUtils.nullToEmpty(value));
    }

    /** Shows and enables the field, or hides and disables it. */
    @Override
    public boolean setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // GONE also frees the field's space in the layout, and the flag is returned for the caller
        // to use.
        view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        return enabled;
    }
}
