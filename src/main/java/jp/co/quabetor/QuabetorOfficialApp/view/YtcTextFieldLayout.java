/*
 * A compound input row inflated from its own layout. It wires one TextWatcher, which forwards
 * every finished edit to an optional TextChangeListener. It also wires one selection action-mode
 * callback, which drops the paste item while enablePaste is false. The setters change only the
 * title, hint, text, required mark and title width. The listener and the paste flag are read when
 * the event happens, so they can be set at any time after construction.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;

/**
 * An input row: a title (marked when required) and its edit field (R.id.field_edit), which reports
 * each text change to a listener.
 */
public class YtcTextFieldLayout extends LinearLayout {

    public interface TextChangeListener {
        void onTextChanged();
    }

    private final TextView titleView;
    private final TextView requiredView;
    private final EditText fieldEdit;
    /**
     * This is null until setTextChangeLister is called, and it is read only inside
     * afterTextChanged.
     */
    private TextChangeListener textChangeListener;
    /**
     * Read in onPrepareActionMode, so a change takes effect the next time the selection menu is
     * prepared.
     */
    private boolean enablePaste = true;

    public YtcTextFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ytc_text_field, this);
        titleView = (TextView) findViewById(R.id.field_title);
        requiredView = (TextView) findViewById(R.id.field_required);
        fieldEdit = (EditText) findViewById(R.id.field_edit);
        fieldEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A TextWatcher also fires for programmatic changes, so setFieldEditText notifies
                // the listener too.
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged();
                }
            }
        });
        fieldEdit.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                // Returning true lets the selection menu open as usual; only its items are
                // changed, in onPrepareActionMode.
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                if (!enablePaste) {
                    // Only the paste item is removed; the rest of the menu stays as the system
                    // built it.
                    menu.removeItem(android.R.id.paste);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                // Returning false leaves every item click to its default handling.
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }
        });
    }

    public View getFieldEdit() {
        return fieldEdit;
    }

    public String getFieldEditText() {
        return fieldEdit.getText().toString();
    }

    public void setFieldEditText(String text) {
        fieldEdit.setText(text);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleWidthByDimenResId(int dimenResId) {
        // The dimension resource is converted to whole pixels, and requestLayout makes the new
        // width take effect.
        titleView.getLayoutParams().width = getResources().getDimensionPixelSize(dimenResId);
        titleView.requestLayout();
    }

    public void setHint(String hint) {
        fieldEdit.setHint(hint);
    }

    public void setRequired(boolean required) {
        // GONE rather than INVISIBLE, so the mark takes no space when the field is not required.
        requiredView.setVisibility(required ? VISIBLE : GONE);
    }

    public void setTextChangeLister(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setEnablePaste(boolean enablePaste) {
        this.enablePaste = enablePaste;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The edit field is enabled along with the row, because enabling or disabling a
        // LinearLayout does not pass down to its children.
        fieldEdit.setEnabled(enabled);
    }
}
