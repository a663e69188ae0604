/*
 * A form view where the user enters a shipping date, a delivery date, an optional departure time
 * and a delivery time slot. The date fields open no picker themselves: a click builds a list of
 * dates headed by a null placeholder, wraps the labels in DialogData and hands it to the
 * ViewCallbacks listener. The host then reports the picked index through selectShippingDate or
 * selectDeliveryDate, which read the option and label lists kept from the last dialog. bind seeds
 * the fields from a stored InvoiceInfoDateTime and must run before any date field is clicked,
 * since the dialog methods call the listener directly. getInvoiceInfoDateTime reads the shown text
 * back into a new model, and each change calls listener.bindView.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.type.TimeSlot;
import jp.co.quabetor.QuabetorOfficialApp.type.DateDirection;
import jp.co.quabetor.QuabetorOfficialApp.info.CoolServiceType;
import jp.co.quabetor.QuabetorOfficialApp.ui.ViewCallbacks;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.DateUtils;
import jp.co.quabetor.QuabetorOfficialApp.model.InvoiceInfoDateTime;
import jp.co.quabetor.QuabetorOfficialApp.model.DeliverySchedule;

/**
 * Implements the text change callback so that edits inside the child fields are forwarded to
 * listener.bindView through onTextChanged.
 */
public class InvoiceInputDateTimeLayout extends LinearLayout implements YtcTextFieldLayout.TextChangeListener {

    static final String TAG = "InvoiceInputDateTimeLayout";

    ViewCallbacks listener;

    /**
     * Number of consecutive days each date dialog offers, counting its start day: 7 gives the
     * start day plus six more. Only bind changes it, lowering it to 3.
     */
    private int dateRangeDays = 7;

    /**
     * Set after a non-null delivery date is picked and cleared by a new shipping date or by
     * setDeliveryDate; selectDeliveryDate uses it only to skip re-picking the same label.
     */
    private boolean deliveryDateChosen = false;
    private YtcTextFieldLayout shippingDateLayout;
    /**
     * Parallel to shippingDateLabels and rebuilt by each showShippingDateDialog; index 0 holds
     * null for the placeholder entry.
     */
    private List<Date> shippingDateOptions;
    private List<String> shippingDateLabels;
    /**
     * Last picked shipping date; the delivery dialog opened from the delivery field starts from
     * it.
     */
    private Date shippingDate;

    YtcTextFieldLayout deliveryDateLayout;
    private List<Date> deliveryDateOptions;
    private List<String> deliveryDateLabels;
    /**
     * Earliest delivery date supplied by setDeliveryDate, not the user's pick, which lives only in
     * the field text. setTimeZoneButtonsEnabled compares the picked date against it.
     */
    private Date deliveryDate;

    YtcTextFieldLayout departureTimeLayout;

    private TextView timeZoneLabel;
    private LinearLayout timeZoneLayout;
    private Button amButton;
    private Button time1416Button;
    private Button time1618Button;
    private Button time1820Button;
    private Button time1921Button;
    private Button unspecifiedButton;
    /**
     * Slot passed with setDeliveryDate and never null once set there; on the earliest delivery
     * date it is the lowest slot value that stays enabled.
     */
    private TimeSlot selectedTimeSlot;

    InvoiceInfoDateTime invoiceInfo;
    DateDirection direction;

    public InvoiceInputDateTimeLayout(Context context) {
        super(context);
        initViews();
    }

    public InvoiceInputDateTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Builds a fresh model from the displayed text and button states rather than from invoiceInfo,
     * using the DeliverySchedule subtype only while the departure field is visible.
     */
    public InvoiceInfoDateTime getInvoiceInfoDateTime() {
        InvoiceInfoDateTime info;
        if (departureTimeLayout.getVisibility() == View.VISIBLE) {
            info = new DeliverySchedule();
            if (StringUtils.isNotEmpty(departureTimeLayout.getFieldEditText())) {
                String[] result = departureTimeLayout.getFieldEditText().split(":");
                if (result.length == 2) {
                    // Pads each part to two places: "9:05" splits into "9" and "05", formats to "
                    // 905", and becomes "0905". Text without exactly one colon leaves
                    // departureTime unset.
                    String time = String.format("%2s%2s", result[0], result[1]).replace(" ", "0");
                    ((DeliverySchedule) info).departureTime = time;
                }
            }
        } else {
            info = new InvoiceInfoDateTime();
        }

        if (StringUtils.isNotEmpty(shippingDateLayout.getFieldEditText())) {
            // Parses the displayed label back, so it depends on the layout produced by
            // formatDisplayDate.
            info.shippingDate = parseJapaneseDate(shippingDateLayout.getFieldEditText());
        }

        if (StringUtils.isNotEmpty(deliveryDateLayout.getFieldEditText())) {
            info.desiredDate = parseJapaneseDate(deliveryDateLayout.getFieldEditText());
        }

        // Stays NO_SELECT when no button is activated, as after the buttons are disabled;
        // otherwise the first activated button in list order wins.
        TimeSlot timeSlot = TimeSlot.NO_SELECT;
        for (Button button : getTimeZoneButtons()) {
            if (button.isActivated()) {
                timeSlot = (TimeSlot) button.getTag();
                break;
            }
        }
        info.timeSlot = timeSlot;

        return info;
    }

    /**
     * Returns a new list on each call, always in the same order, which the first-match loops rely
     * on.
     */
    public List<Button> getTimeZoneButtons() {
        List<Button> timeZoneButtons = new ArrayList<>();
        timeZoneButtons.add(amButton);
        timeZoneButtons.add(time1416Button);
        timeZoneButtons.add(time1618Button);
        timeZoneButtons.add(time1820Button);
        timeZoneButtons.add(time1921Button);
        timeZoneButtons.add(unspecifiedButton);
        return timeZoneButtons;
    }

    /**
     * Disabling clears every input via reset; enabling turns on only the shipping field, and the
     * delivery field waits for a shipping date.
     */
    public void setShippingDateEnabled(boolean enabled) {
        if (!enabled) {
            reset();
            shippingDateLayout.setEnabled(false);
            deliveryDateLayout.setEnabled(false);
            setTimeZoneButtonsEnabled(false);
        } else {
            shippingDateLayout.setEnabled(true);
        }
    }

    private static Date parseJapaneseDate(String dateText) {
        // Drops the weekday part of the displayed label before parsing
        dateText = dateText.substring(0, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J).replace(" ", "");
        // formatDisplayDate pads month and day with spaces (month 3 prints as " 3月"); removing
        // them lets the single-letter M and d pattern match.
        return DateUtils.parse(dateText, "yyyy年M月d日");
    }

    private static String formatDisplayDate(Date date) {
        Calendar calendar = DateUtils.toCalendar(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String weekday = DateUtils.format(date, "E曜日");
        // The year is padded to four places and month and day to two, then the weekday text
        // follows after one space.
        return String.format(Locale.JAPANESE, "%4d年%2d月%2d日 %s", year, month, day, weekday);
    }

    /**
     * One label per date from DateUtils.getDateList, in the same order, so the labels line up with
     * option lists built from the same range.
     */
    private static List<String> formatDateRange(Date startDate, Date endDate) {
        List<Date> dates = DateUtils.getDateList(startDate, endDate);

        List<String> displayDates = new ArrayList<>();
        for (Date date : dates) {
            displayDates.add(formatDisplayDate(date));
        }

        return displayDates;
    }

    private void setupShippingDateClick() {
        shippingDateLayout.getFieldEdit().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                final Date currentDate = DateUtils.toCalendar(calendar.getTime()).getTime();
                // Offers dateRangeDays days from now: with 7, today plus the next six days.
                showShippingDateDialog(currentDate, DateUtils.addDays(currentDate, dateRangeDays - 1));
            }
        });
    }

    private void setupDeliveryDateClick() {
        deliveryDateLayout.getFieldEdit().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // Starts the delivery window on the chosen shipping date, or on the current time
                // when none is chosen.
                if (shippingDate != null) {
                    calendar.setTime(shippingDate);
                }
                showDeliveryDateDialog(DateUtils.toCalendar(calendar.getTime()).getTime());
            }
        });
    }

    private void setupDepartureTimeClick() {
        departureTimeLayout.getFieldEdit().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 時間ダイアログの表示
                showDepartureTimeDialog();
            }
        });
    }

    /**
     * Presets the picker to the current time unless the field already holds an entered time.
     */
    private void showDepartureTimeDialog() {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Starts the picker at the already entered time, if any
        String timeText = departureTimeLayout.getFieldEditText();
        if (!StringUtils.isEmpty(timeText)) {
            String[] parts = timeText.split(":");
            // If the hour parses but the minute does not, the hour comes from the text while the
            // minute keeps the current value; the error is logged, not shown.
            try {
                hourOfDay = Integer.parseInt(parts[0]);
                minute = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                Logger.log(Log.WARN, TAG, "Err in parse.", e);
            }
        }

        // Opens in 24-hour mode. The listener writes the picked time back into the field as "H:mm"
        // and notifies the listener.
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        StringBuilder str = new StringBuilder();
                        str.append(hourOfDay);
                        str.append(":");
                        // Prepends a zero for minute values below the shared threshold constant;
                        // the hour is never padded here, and getInvoiceInfoDateTime pads it later.
                        if (minute < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k) {
                            str.append("0");
                        }
                        str.append(minute);

                        departureTimeLayout.setFieldEditText(str.toString());

                        if (listener != null) {
                            listener.bindView(InvoiceInputDateTimeLayout.this);
                        }
                    }
                },
                hourOfDay,
                minute,
                true);
        timePickerDialog.setTitle(R.string.str_departure_time);
        timePickerDialog.setCancelable(true);
        timePickerDialog.setCanceledOnTouchOutside(true);
        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs whether a time was picked or the dialog was cancelled, so the field never
                // keeps focus after the picker closes.
                departureTimeLayout.clearFocus();
            }
        });
        timePickerDialog.show();
    }

    private void setupTimeZoneClicks() {
        // One shared listener makes the buttons act as a single choice: all are cleared, then the
        // pressed one is activated. Pressing the active button again leaves it active.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivateTimeZoneButtons();

                Button pressedButton = (Button) view;
                pressedButton.setActivated(true);
            }
        };

        for (Button button : getTimeZoneButtons()) {
            button.setOnClickListener(listener);
        }
    }

    final void deactivateTimeZoneButtons() {
        for (Button button : getTimeZoneButtons()) {
            button.setActivated(false);
        }
    }

    private void activateTimeZoneButton(TimeSlot timeSlot) {
        deactivateTimeZoneButtons();

        for (Button button : getTimeZoneButtons()) {
            // Tags are the TimeSlot constants set in initViews, so identity comparison finds the
            // matching button. A null or unmatched slot falls back to the unspecified button.
            if (button.getTag() == timeSlot) {
                button.setActivated(true);
                return;
            }
        }

        unspecifiedButton.setActivated(true);
    }

    /**
     * Enables or disables all slot buttons, and on the earliest delivery date also disables slots
     * before selectedTimeSlot. For example, if the earliest date is picked and selectedTimeSlot
     * has a higher value than AM, the AM button is disabled, deactivated and dimmed, while any
     * slot whose value is 0 stays enabled.
     */
    private void setTimeZoneButtonsEnabled(boolean intentionalEnabled) {
        boolean restrictEarlierSlots = intentionalEnabled;

        // Earlier time slots are only restricted when the chosen delivery date is the earliest possible one
        if (StringUtils.isEmpty(deliveryDateLayout.getFieldEditText())) {
            restrictEarlierSlots = false;
        } else {
            Date enteredDate = parseJapaneseDate(deliveryDateLayout.getFieldEditText());
            Date earliestDate = deliveryDate;

            // Restriction needs deliveryDate from setDeliveryDate and a parsable entered date, and
            // applies only when compareDate reports the two as equal.
            if (earliestDate == null || enteredDate == null || DateUtils.compareDate(earliestDate, enteredDate) != 0) {
                restrictEarlierSlots = false;
            }
        }

        for (Button button : getTimeZoneButtons()) {
            if (intentionalEnabled) {
                button.setEnabled(true);
                button.setAlpha(1.0f);

                if (restrictEarlierSlots) {
                    TimeSlot timeSlot = (TimeSlot) button.getTag();
                    if ((timeSlot.getValue() != 0) && (timeSlot.getValue() < selectedTimeSlot.getValue())) {
                        button.setEnabled(false);
                        button.setActivated(false);
                        button.setAlpha(0.5f);
                    }
                }
            } else {
                // Disabling also deactivates, so getInvoiceInfoDateTime then yields NO_SELECT.
                button.setEnabled(false);
                button.setActivated(false);
                button.setAlpha(0.5f);
            }
        }
    }

    private void setTimeZoneButtonsVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the buttons' space in the layout, while the label
        // switches to the no-time-slot text.
        int visibility = View.INVISIBLE;

        if (visible) {
            visibility = View.VISIBLE;
            timeZoneLayout.setBackgroundResource(R.drawable.bg_time_base);
            timeZoneLabel.setText(getContext().getString(R.string.str_timezone));
        } else {
            timeZoneLayout.setBackground(null);
            timeZoneLabel.setText(getContext().getString(R.string.str_disable_timezone));
        }
        for (Button button : getTimeZoneButtons()) {
            button.setVisibility(visibility);
        }
    }

    /**
     * Applies the direction's titles, required flags and visibility first, then restores the
     * stored dates, slot and departure time. Clearing for past dates is deferred to the end so it
     * overrides anything restored on the way.
     */
    public final void bind(InvoiceInfoDateTime info, DateDirection direction, BaggageSelectionInfo baggageSelectionInfo, ViewCallbacks listener) {
        this.invoiceInfo = info;
        this.direction = direction;
        this.listener = listener;

        boolean bindDeliveryDate = false;

        if (baggageSelectionInfo instanceof CoolServiceType) {
            // Cool service shortens both date windows to three days; nothing here sets it back to
            // seven for a later bind.
            dateRangeDays = 3;
        }

        shippingDateLayout.setEnabled(false);
        deliveryDateLayout.setEnabled(false);

        String title = getContext().getString(BaggageSelectionInfo.getShippingDateTitleResId(this.direction));
        // Titles of seven or more characters get the wider title width.
        if (title.length() >= 7) {
            shippingDateLayout.setTitleWidthByDimenResId(R.dimen.invoice_input_homeward_date_time_title_width);
        }
        shippingDateLayout.setTitle(title);
        shippingDateLayout.setRequired(baggageSelectionInfo.isShippingDateRequired(this.direction));

        title = getContext().getString(baggageSelectionInfo.getDesiredDateLabel(this.direction));
        if (title.length() >= 7) {
            deliveryDateLayout.setTitleWidthByDimenResId(R.dimen.invoice_input_homeward_date_time_title_width);
        }
        deliveryDateLayout.setTitle(title);
        deliveryDateLayout.setRequired(baggageSelectionInfo.isDeliveryDateRequired(this.direction));

        if (!baggageSelectionInfo.showsTimeSlot(this.direction)) {
            timeZoneLabel.setVisibility(View.GONE);
            timeZoneLayout.setVisibility(View.GONE);

            // With time zone type -1 the slot area becomes INVISIBLE and keeps its space, while
            // the label stays gone.
            if (baggageSelectionInfo.getTimeZoneType(this.direction) == -1) {
                timeZoneLayout.setVisibility(View.INVISIBLE);
            }
        }


        if (baggageSelectionInfo.showsDepartureTime(this.direction)) {
            departureTimeLayout.setVisibility(View.VISIBLE);
            // The departure field is shown and marked required but stays disabled until a shipping
            // date exists.
            departureTimeLayout.setEnabled(false);
            departureTimeLayout.setRequired(true);
        }

        // Only the outward direction enables the shipping field here; otherwise it stays disabled
        // from the step above.
        if (isOutward()) {
            shippingDateLayout.setEnabled(true);
        }

        if (this.invoiceInfo != null) {
            boolean bindShippingDate = false;

            Date today = new Date();
            // Three cases for the stored shipping date: null clears the fields, a past date is
            // flagged for clearing at the end, and today or later is shown and unlocks the
            // dependent fields.
            if (this.invoiceInfo.shippingDate == null) {
                shippingDate = null;
                shippingDateLayout.setFieldEditText("");
                deliveryDateLayout.setFieldEditText("");
                deliveryDateLayout.setEnabled(false);
                departureTimeLayout.setFieldEditText("");
                departureTimeLayout.setEnabled(false);
            } else if (DateUtils.compareDate(this.invoiceInfo.shippingDate, today) < 0) {
                // The stored shipping date has already passed
                bindShippingDate = true;
            } else {
                shippingDate = this.invoiceInfo.shippingDate;
                shippingDateLayout.setEnabled(true);
                shippingDateLayout.setFieldEditText(formatDisplayDate(shippingDate));
                deliveryDateLayout.setEnabled(true);
                departureTimeLayout.setEnabled(true);
            }

            // A stored delivery date is shown only when it is not in the past, and then its field
            // is enabled even without a shipping date.
            if (this.invoiceInfo.desiredDate != null) {
                if (DateUtils.compareDate(this.invoiceInfo.desiredDate, today) < 0) {
                    // The stored delivery date has already passed
                    bindDeliveryDate = true;
                } else {
                    deliveryDateLayout.setEnabled(true);
                    deliveryDateLayout.setFieldEditText(formatDisplayDate(this.invoiceInfo.desiredDate));
                }
            }

            // The buttons are enabled and the stored slot restored only when a slot exists and the
            // delivery field is both enabled and filled.
            if (this.invoiceInfo.timeSlot == null || !deliveryDateLayout.isEnabled() || !StringUtils.isNotEmpty(deliveryDateLayout.getFieldEditText())) {
                setTimeZoneButtonsEnabled(false);
            } else {
                setTimeZoneButtonsEnabled(true);
                activateTimeZoneButton(this.invoiceInfo.timeSlot);
            }

            if (baggageSelectionInfo.showsDepartureTime(this.direction)) {
                if (this.invoiceInfo instanceof DeliverySchedule) {
                    // The stored time is shown only while the delivery field is enabled. A value
                    // without a colon gets one after two characters, so "0905" shows as "09:05".
                    if (deliveryDateLayout.isEnabled() && !StringUtils.isEmpty(((DeliverySchedule) this.invoiceInfo).departureTime)) {
                        StringBuilder str = new StringBuilder(((DeliverySchedule) this.invoiceInfo).departureTime);
                        if (!((DeliverySchedule) this.invoiceInfo).departureTime.contains(":")) {
                            str.insert(2, ":");
                        }
                        departureTimeLayout.setFieldEditText(str.toString());
                        departureTimeLayout.setEnabled(true);
                    }
                }
            }

            // Runs last, so a past shipping date wipes the delivery date, departure time and slot
            // that the earlier steps may have filled.
            if (bindShippingDate) {
                shippingDateLayout.setFieldEditText("");
                deliveryDateLayout.setFieldEditText("");
                deliveryDateLayout.setEnabled(false);
                departureTimeLayout.setFieldEditText("");
                departureTimeLayout.setEnabled(false);
                setTimeZoneButtonsEnabled(false);
            }

            // A past delivery date clears its text, the departure time and the slot, but leaves
            // the delivery field enabled for a new pick.
            if (bindDeliveryDate) {
                deliveryDateLayout.setFieldEditText("");
                departureTimeLayout.setFieldEditText("");
                departureTimeLayout.setEnabled(false);
                setTimeZoneButtonsEnabled(false);
            }
        } else {
            // Without stored info only the slot buttons are reset; the fields keep their current
            // text.
            setTimeZoneButtonsEnabled(false);
        }
    }

    /**
     * Checks only that required fields have text, using the direction from the last bind; the time
     * slot is not checked.
     */
    public final boolean validate(BaggageSelectionInfo baggageSelectionInfo) {
        if (baggageSelectionInfo.isShippingDateRequired(direction) && StringUtils.isEmpty(shippingDateLayout.getFieldEditText())) {
            return false;
        }

        if (baggageSelectionInfo.isDeliveryDateRequired(direction) && StringUtils.isEmpty(deliveryDateLayout.getFieldEditText())) {
            return false;
        }

        if (baggageSelectionInfo.showsDepartureTime(direction) && StringUtils.isEmpty(departureTimeLayout.getFieldEditText())) {
            return false;
        }

        return true;
    }

    /**
     * Clears all inputs and the dates held from dialogs, leaving the shipping field's enabled
     * state as it is.
     */
    public final void reset() {
        shippingDate = null;
        deliveryDate = null;
        selectedTimeSlot = null;

        shippingDateLayout.setFieldEditText("");
        deliveryDateLayout.setFieldEditText("");
        deliveryDateLayout.setEnabled(false);
        departureTimeLayout.setFieldEditText("");
        departureTimeLayout.setEnabled(false);
        setTimeZoneButtonsEnabled(false);
    }

    /**
     * number indexes the lists from the last shipping dialog: 0 is the placeholder and clears the
     * date, 1 is the first offered day.
     */
    public final void selectShippingDate(int number) {
        Date shippingDate = shippingDateOptions.get(number);

        // Selecting the same date again keeps the current input
        if (shippingDate != null && this.shippingDate != null && DateUtils.compareDate(shippingDate, this.shippingDate) == 0) {
            return;
        }

        // A new shipping date invalidates the delivery choice, including the earliest date from
        // setDeliveryDate, and disables the slots.
        deliveryDateChosen = false;
        deliveryDateLayout.setFieldEditText("");
        deliveryDate = null;
        setTimeZoneButtonsEnabled(false);

        this.shippingDate = shippingDate;

        if (this.shippingDate == null) {
            shippingDateLayout.setFieldEditText("");
            deliveryDateLayout.setEnabled(false);
            departureTimeLayout.setEnabled(false);
        } else {
            shippingDateLayout.setFieldEditText(shippingDateLabels.get(number));
            deliveryDateLayout.setEnabled(true);
            departureTimeLayout.setEnabled(true);
        }

        // The departure time is cleared only while its field is shown.
        if (departureTimeLayout.getVisibility() == View.VISIBLE) {
            departureTimeLayout.setFieldEditText("");
        }

        if (listener != null) {
            listener.bindView(InvoiceInputDateTimeLayout.this);
        }
    }

    public final void selectDeliveryDate(int number) {
        Date deliveryDate = deliveryDateOptions.get(number);

        // The early return needs an earlier non-null delivery pick whose label still matches the
        // field; otherwise the same date is applied again.
        if ((deliveryDateChosen && (deliveryDate != null)) && deliveryDateLabels.get(number).equals(deliveryDateLayout.getFieldEditText())) {
            return;
        }

        if (deliveryDate == null) {
            deliveryDateLayout.setFieldEditText("");
            setTimeZoneButtonsEnabled(false);
        } else {
            deliveryDateLayout.setFieldEditText(deliveryDateLabels.get(number));
            setTimeZoneButtonsEnabled(true);
            // A new delivery date resets the slot to the unspecified button, whose tag is
            // NO_SELECT.
            activateTimeZoneButton(TimeSlot.NO_SELECT);
            deliveryDateChosen = true;
        }

        if (listener != null) {
            listener.bindView(InvoiceInputDateTimeLayout.this);
        }
    }

    /**
     * Reopens the delivery dialog from the earliest delivery date instead of from the shipping
     * date.
     */
    public final void refreshDeliveryDateDialog() {
        showDeliveryDateDialog(deliveryDate);
    }

    /**
     * The host supplies the earliest delivery date and slot. A null slot becomes NO_SELECT, which
     * hides the slot buttons, and the dialog then opens starting from that date.
     */
    public final void setDeliveryDate(Date deliveryDate, TimeSlot timeSlot) {
        this.deliveryDate = deliveryDate;

        if (timeSlot == null) {
            timeSlot = TimeSlot.NO_SELECT;
        }
        selectedTimeSlot = timeSlot;
        deliveryDateChosen = false;
        setTimeZoneButtonsVisibility(selectedTimeSlot != TimeSlot.NO_SELECT);

        showDeliveryDateDialog(deliveryDate);
    }

    public final void initViews() {
        // Inflates into this view, so the fields become its children.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.invoice_input_datetime, this);

        shippingDateLayout = layout.findViewById(R.id.shipping_date_layout);
        // Edit fields are not focusable, so a tap runs the click listeners that open dialogs
        // instead of showing a keyboard.
        shippingDateLayout.getFieldEdit().setFocusable(false);
        shippingDateLayout.setFocusable(true);
        shippingDateLayout.setFocusableInTouchMode(true);

        deliveryDateLayout = layout.findViewById(R.id.delivery_date_layout);
        deliveryDateLayout.getFieldEdit().setFocusable(false);

        departureTimeLayout = layout.findViewById(R.id.departure_time_layout);
        departureTimeLayout.getFieldEdit().setFocusable(false);

        timeZoneLabel = layout.findViewById(R.id.time_zone_label);
        timeZoneLayout = layout.findViewById(R.id.time_zone_layout);
        amButton = layout.findViewById(R.id.time_am_button);
        time1416Button = layout.findViewById(R.id.time_1416_button);
        time1618Button = layout.findViewById(R.id.time_1618_button);
        time1820Button = layout.findViewById(R.id.time_1820_button);
        time1921Button = layout.findViewById(R.id.time_1921_button);
        unspecifiedButton = layout.findViewById(R.id.time_unspecified_button);

        // These tags are the only link between buttons and slots, used by the click, activate and
        // read-back code.
        amButton.setTag(TimeSlot.AM);
        time1416Button.setTag(TimeSlot.T1416);
        time1618Button.setTag(TimeSlot.T1618);
        time1820Button.setTag(TimeSlot.T1820);
        time1921Button.setTag(TimeSlot.T1921);
        unspecifiedButton.setTag(TimeSlot.NO_SELECT);

        setupTimeZoneClicks();
        setupShippingDateClick();
        setupDeliveryDateClick();
        setupDepartureTimeClick();
    }

    public final boolean isOutward() {
        return (this.direction == DateDirection.OUTWARD);
    }

    /**
     * True only between a setDeliveryDate with a non-null date and the next reset or new shipping
     * date; a user's pick alone does not set it.
     */
    public final boolean hasDeliveryDate() {
        return (deliveryDate != null);
    }

    public final void showShippingDateDialog(Date startDate, Date endDate) {
        // Options and labels come from the same range and each gets a placeholder at index 0, so
        // the indices stay aligned: a seven-day range gives eight entries.
        shippingDateOptions = DateUtils.getDateList(startDate, endDate);
        shippingDateLabels = formatDateRange(startDate, endDate);
        shippingDateOptions.add(0, null);
        shippingDateLabels.add(0, getContext().getString(R.string.str_placehold_select));

        String[] names = new String[shippingDateLabels.size()];
        names = shippingDateLabels.toArray(names);

        DialogData dialogData = new DialogData();
        dialogData.setTitle(shippingDateLayout.getTitle());
        dialogData.setCancelButtonText(getContext().getString(R.string.str_cancel));
        dialogData.setItems(names);

        // The tag tells the host which field and direction the reply belongs to; type 1 is passed
        // through as it is.
        String dialogCode = isOutward() ? "SHIPPING_DATE_DIALOG_OUTWARD" : "SHIPPING_DATE_DIALOG_HOMEWARD";
        dialogData.setTag(dialogCode);
        dialogData.setType(1);

        listener.accept(dialogData);
    }

    private void showDeliveryDateDialog(Date afterDate) {

        // The window ends dateRangeDays minus one days later: with 3, the start day and the next
        // two days.
        Date endDate = DateUtils.addDays(afterDate, dateRangeDays - 1);

        deliveryDateOptions = DateUtils.getDateList(afterDate, endDate);
        deliveryDateLabels = formatDateRange(afterDate, endDate);
        deliveryDateOptions.add(0, null);
        deliveryDateLabels.add(0, getContext().getString(R.string.str_placehold_select));

        String[] names = new String[deliveryDateLabels.size()];
        names = deliveryDateLabels.toArray(names);

        DialogData dialogData = new DialogData();
        dialogData.setTitle(deliveryDateLayout.getTitle());
        dialogData.setCancelButtonText(getContext().getString(R.string.str_cancel));
        dialogData.setItems(names);

        String dialogCode = isOutward() ? "DELIVERY_DATE_DIALOG_OUTWARD" : "DELIVERY_DATE_DIALOG_HOMEWARD";
        dialogData.setTag(dialogCode);
        dialogData.setType(1);

        listener.accept(dialogData);
    }

    @Override
    public final void onTextChanged() {
        if (null != listener) {
            listener.bindView(InvoiceInputDateTimeLayout.this);
        }
    }
}
