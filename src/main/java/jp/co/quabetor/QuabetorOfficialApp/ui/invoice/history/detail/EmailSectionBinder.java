/*
 * Fills a shipment's email notification section, showing whether each mail is sent and to which
 * address. bindEmailSection either binds one block from notifyMail or, for a round trip, the
 * outbound done mail plus an inflated return block fed from returnNotifyMail. bindEmailField
 * writes the text for members and adds a one-shot layout listener that breaks long addresses into
 * rows. Non-members get a smaller members-only notice instead.
 */
package jp.co.quabetor.QuabetorOfficialApp.ui.invoice.history.detail;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.info.BaggageSelectionInfo;
import jp.co.quabetor.QuabetorOfficialApp.model.EmailSetting;
import jp.co.quabetor.QuabetorOfficialApp.model.ReservationInfo;
import jp.co.quabetor.QuabetorOfficialApp.view.AdaptableTextView;

public final class EmailSectionBinder {
    /**
     * Platform separator placed between the rows of a re-broken address.
     */
    static final String lineSeparator;

    static {
        lineSeparator = System.getProperty("line.separator");
    }

    public static void bindEmailSection(ViewGroup viewList, ReservationInfo reservationInfo, boolean isMember, BaggageSelectionInfo baggageSelectionInfo) {
        Context context = viewList.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = viewList.findViewById(R.id.email_wrapper);
        AdaptableTextView receptionSchedulePlanEmailView = (AdaptableTextView) view.findViewById(R.id.plan_email);
        AdaptableTextView receptionScheduleDoneEmailView = (AdaptableTextView) view.findViewById(R.id.done_email);
        TextView labelEmailView = (TextView) view.findViewById(R.id.label_email);

        // Round trip: the reception plan row is hidden and only its done email is shown. An extra
        // block shows return plan and done emails. The early return keeps the standard labels from
        // overwriting this.
        if (baggageSelectionInfo.isRoundTrip()) {
            labelEmailView.setText(R.string.str_out_email_service);
            view.findViewById(R.id.label_plan_email).setVisibility(View.GONE);
            receptionSchedulePlanEmailView.setVisibility(View.GONE);

            bindEmailField(receptionScheduleDoneEmailView, reservationInfo.notifyMail.second, isMember);

            // Each call inflates and adds a new return block.
            View returnScheduleView = inflater.inflate(R.layout.invoice_issuance_history_detail_part_of_email, null);
            viewList.addView(returnScheduleView);

            TextView labelReturnView = (TextView) returnScheduleView.findViewById(R.id.label_email);
            AdaptableTextView returnSchedulePlanEmailView = (AdaptableTextView) returnScheduleView.findViewById(R.id.plan_email);
            AdaptableTextView returnScheduleDoneEmailView = (AdaptableTextView) returnScheduleView.findViewById(R.id.done_email);

            labelReturnView.setText(R.string.str_ret_email_service);
            bindEmailField(returnSchedulePlanEmailView, reservationInfo.returnNotifyMail.first, isMember);
            bindEmailField(returnScheduleDoneEmailView, reservationInfo.returnNotifyMail.second, isMember);

            return;
        }

        // One-way: notifyMail.first fills the plan row and notifyMail.second fills the done row.
        labelEmailView.setText(R.string.str_email_service);
        bindEmailField(receptionSchedulePlanEmailView, reservationInfo.notifyMail.first, isMember);
        bindEmailField(receptionScheduleDoneEmailView, reservationInfo.notifyMail.second, isMember);
    }

    private static void bindEmailField(final AdaptableTextView emailView, EmailSetting emailSetting, boolean isMember) {
        if (isMember) {
            // An enabled mail shows the send label followed directly by the address; a disabled
            // one shows the not-use text. The layout listener below is registered in both cases.
            if (emailSetting.enabled) {
                emailView.setText(getSendLabel(emailView) + emailSetting.address);
            } else {
                emailView.setText(R.string.str_not_use);
            }
            // Every path through onLayout clears the listener, so the re-breaking runs once, on
            // the first layout after binding.
            emailView.setOnLayoutListener(new AdaptableTextView.OnLayoutListener() {
                @Override
                public void onLayout(boolean singleLine) {
                    StringBuilder sb = new StringBuilder();

                    String emailAddress = emailView.getText().toString();

                    String mailSend = getSendLabel(emailView);
                    int startIndex;
                    // The text starts with the send label, so copying starts after it. When the
                    // text wraps, the label goes on its own row first.
                    if (singleLine) {
                        startIndex = mailSend.length();
                    } else {
                        sb.append(mailSend).append(lineSeparator);
                        startIndex = mailSend.length();
                    }

                    // middleStart works out to length - 23 and middleEnd to length. So the middle row
                    // is the last 23 characters and the third piece is empty. E.g. length 40, '@' at
                    // 30: remaining 10, middleStart 17, middleEnd 40. A text too short to split
                    // (middleStart before startIndex) stays as it is.
                    int index = emailAddress.indexOf('@');
                    int remaining = emailAddress.length() - index;
                    int pageSize = 23;
                    int middleStart = index - (pageSize - remaining);
                    int middleEnd = middleStart + pageSize;
                    if (middleStart < startIndex) {
                        emailView.setOnLayoutListener(null);
                        return;
                    }

                    // Since middleEnd equals the text length, substring(middleEnd) is empty and
                    // the text ends with a line separator.
                    sb.append(emailAddress.substring(startIndex, middleStart));
                    sb.append(lineSeparator);
                    sb.append(emailAddress.substring(middleStart, middleEnd));
                    sb.append(lineSeparator);
                    sb.append(emailAddress.substring(middleEnd));

                    emailView.setText(sb.toString());

                    // The new text causes another layout; clearing the listener keeps that layout
                    // from splitting the text again.
                    emailView.setOnLayoutListener(null);
                }
            });
        } else {
            emailView.setText(R.string.str_msg_members_limit);
            // Non-members get the members-only message at 12dip, whatever the emailSetting holds.
            emailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        }
    }

    /**
     * The same string is used when building the text and when measuring where the address starts,
     * so the two always agree.
     */
    static String getSendLabel(View view) {
        return view.getContext().getString(R.string.str_mail_send);
    }
}
