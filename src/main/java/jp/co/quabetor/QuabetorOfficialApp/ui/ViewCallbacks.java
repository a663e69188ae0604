package jp.co.quabetor.QuabetorOfficialApp.ui;

import android.view.View;

import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.model.AddressSource;
import jp.co.quabetor.QuabetorOfficialApp.model.DateDirection;

/**
 * Every method but bindView returns a boolean, and implementers decide what true means for each
 * one.
 */
public interface ViewCallbacks {
    boolean accept(DialogData dialogData);

    void bindView(View view);

    boolean hasItem(DateDirection dateDirection);

    boolean isAvailable(DateDirection dateDirection);

    boolean isComplete();

    boolean isSelectable(AddressSource addressSource);

    boolean isValid();

    boolean isValidCode(String code);

    boolean removeItem(AddressSource addressSource);

    /**
     * The value arrives as a raw String, so any checking of it falls to the implementer.
     */
    boolean setSelectedValue(AddressSource addressSource, String value);

    boolean setViewEnabled(View view, boolean enabled);
}
