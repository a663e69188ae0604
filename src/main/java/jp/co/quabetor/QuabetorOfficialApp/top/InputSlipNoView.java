/*
 * A text field for a slip number that turns the keyboard's action or Enter key into one
 * onReturnKey call and hands the entered number back trimmed. The listener can be set or replaced
 * at any time; until one is set, the key gets the default handling.
 */
package jp.co.quabetor.QuabetorOfficialApp.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Slip number input; the keyboard's action key (or Enter) reports onReturnKey.
 */
public class InputSlipNoView extends EditText {

    public interface EventListener {
        void onReturnKey(android.view.View v);
    }

    private EventListener eventListener;

    public InputSlipNoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter sends a down and an up event, and reacting only to the down (or
                // to the null event of a soft-keyboard action) makes one press call onReturnKey
                // once. Returning false passes the key on unhandled.
                if (eventListener == null || (event != null && event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return false;
                }
                eventListener.onReturnKey(v);
                return true;
            }
        });
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public String getSlipNumber() {
        // Spaces around the number are removed; spaces inside it are kept.
        return getText().toString().trim();
    }

    public void setSlipNumber(String slipNumber) {
        setText(slipNumber);
    }
}
