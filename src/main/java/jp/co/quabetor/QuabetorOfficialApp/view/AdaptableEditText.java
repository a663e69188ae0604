/*
 * An EditText that offers key events to an optional listener ahead of the input method. A listener
 * that returns true consumes the event; otherwise the normal EditText handling runs.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that hands key events to a listener before the input method sees them, e.g. the back
 * key that closes the keyboard.
 */
public class AdaptableEditText extends EditText {

    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    private OnKeyPreImeListener onKeyPreImeListener;

    public AdaptableEditText(Context context) {
        super(context);
    }

    public AdaptableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        this.onKeyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener is asked first so it can catch the back key before the keyboard closes.
        // Returning false leaves the default behaviour in place.
        if (onKeyPreImeListener != null && onKeyPreImeListener.onKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
