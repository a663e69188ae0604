/*
 * Static helpers for parcel screens: they copy a slip number to the clipboard with hyphens
 * removed, make all or part of a TextView's text tappable, and store a slip number for the home
 * screen widgets before refreshing them. Every clickable-span overload funnels into the
 * SpanClickListener form of setClickableSpanRange. The ClickableSpan overloads wrap the given
 * span's onClick in a lambda, so only its click behaviour is used and never its drawing.
 */
package jp.co.quabetor.QuabetorOfficialApp.parcel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.appwidget.WidgetRefresher;
import jp.co.quabetor.QuabetorOfficialApp.appwidget.WidgetStore;
import jp.co.quabetor.QuabetorOfficialApp.parcel.model.ParcelDetail;

public final class ParcelUtils {

    /**
     * Every hyphen is removed before copying, so "1234-5678-9012" lands on the clipboard as
     * "123456789012". A toast then confirms the copy.
     */
    public static void copySlipNumber(Context context, String slipNumber) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        slipNumber = slipNumber.replaceAll("-", "");
        ClipData data = ClipData.newPlainText("送り状番号", slipNumber);
        clipboardManager.setPrimaryClip(data);
        Toast.makeText(context, R.string.copy_slip_number, Toast.LENGTH_SHORT).show();
    }

    public static void setClickableSpanRange(TextView textView, int start, int end, SpanClickListener listener) {
        // The text is rebuilt from a plain string, so any spans already on the TextView are
        // dropped and only the new one remains.
        String text = textView.getText().toString();
        SpannableStringBuilder spannableText = new SpannableStringBuilder();
        spannableText.append(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Clearing the highlight colour stops the pressed-link tint from staying visible
                // after a tap.
                textView.setHighlightColor(Color.TRANSPARENT);
                listener.onSpanClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Because super is not called, the text gets neither the link colour nor the
                // underline that ClickableSpan would normally apply.
                ds.setUnderlineText(false);
            }
        };
        // The range must satisfy 0 <= start <= end <= text length, or setSpan throws.
        spannableText.setSpan(clickableSpan, start, end,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R);
        textView.setText(spannableText);
        // Without LinkMovementMethod, taps on the span never reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setClickableSpan(TextView textView, SpanClickListener listener) {
        // The span covers the whole text, for example 0 to 8 for "Tracking".
        setClickableSpanRange(textView, 0, textView.getText().toString().length(), listener);
    }

    public static void setClickableSpanRange(final TextView textView, int start, int end, final ClickableSpan span) {
        // The given span's onClick receives the TextView as its widget, but its own
        // updateDrawState is never used, so it is drawn like the span built above.
        setClickableSpanRange(textView, start, end, () -> span.onClick(textView));
    }

    public static void setClickableSpan(final TextView textView, final ClickableSpan span) {
        setClickableSpan(textView, () -> span.onClick(textView));
    }

    /** Puts the parcel's slip on the home screen widgets and refreshes them. */
    public static void registerWidget(Context context, ParcelDetail.ParcelInfo info) {
        WidgetStore.setSlipNumber(context, info.slipNumber);
        WidgetRefresher.refreshWidgets(context);
    }

    /**
     * Called on each tap of the span, after the highlight colour has been cleared.
     */
    public interface SpanClickListener {
        void onSpanClick();
    }

}
