package jp.co.quabetor.QuabetorOfficialApp.view;

import android.app.TimePickerDialog;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.widget.TimePicker;

/**
 * Writes the picked time into the departure-time field as "H:mm" and notifies the listener.
 */
final class InvoiceInputDateTimeLayout$5 implements TimePickerDialog.OnTimeSetListener {
    final InvoiceInputDateTimeLayout layout;

    InvoiceInputDateTimeLayout$5(InvoiceInputDateTimeLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        StringBuilder str = new StringBuilder();
        str.append(hourOfDay);
        str.append(":");
        // Only the minute gets a leading zero; the hour is never padded. getInvoiceInfoDateTime
        // pads the hour when it builds the four-digit value.
        if (minute < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.k) {
            str.append("0");
        }
        str.append(minute);

        this.layout.departureTimeLayout.setFieldEditText(str.toString());

        if (this.layout.listener != null) {
            this.layout.listener.bindView(this.layout);
        }
    }
}
