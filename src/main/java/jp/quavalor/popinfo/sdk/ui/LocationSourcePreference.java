/*
 * Multi-select location source setting built on ListPreference. The constructor drops the network,
 * gps, wifi and bluetooth entries the device cannot support, keeping entries and entryValues
 * aligned. onPrepareDialogBuilder turns the stored string into checkbox states in mCheckedItems,
 * and dialog clicks update that array. onDialogClosed then encodes the checked values back into
 * one string, "all" when every box is checked and otherwise the values joined and wrapped in '|'.
 */
package jp.quavalor.popinfo.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.ConnectivityChecker;

public class LocationSourcePreference extends ListPreference {
    /**
     * One flag per entry value, indexed like getEntryValues(), written by the dialog's click
     * listener and read by onDialogClosed.
     */
    boolean[] mCheckedItems;

    public LocationSourcePreference(Context context) {
        this(context, null);
    }

    public LocationSourcePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code, the preference has no entries yet, so there is nothing to filter.
        if (getEntries() == null || getEntryValues() == null) {
            return;
        }
        List<CharSequence> entries = new ArrayList<CharSequence>(
                Arrays.asList(getEntries()));
        List<CharSequence> entryValues = new ArrayList<CharSequence>(
                Arrays.asList(getEntryValues()));

        if (!ConnectivityChecker.isLocationSupported(context)) {
            removeEntry("network", entries, entryValues);
            removeEntry("gps", entries, entryValues);
        }

        if (!ConnectivityChecker.isWifiSupported(context)) {
            removeEntry("wifi", entries, entryValues);
        }

        if (!ConnectivityChecker.isBluetoothSupported(context)) {
            removeEntry("bluetooth", entries, entryValues);
        }

        int count = entries.size();
        setEntries(entries.toArray(new CharSequence[count]));
        setEntryValues(entryValues.toArray(new CharSequence[count]));
        mCheckedItems = new boolean[count];
    }

    /**
     * Finds the value's index and removes that index from both lists, so each label stays paired
     * with its value. A value that is absent, or already removed, is ignored.
     */
    private void removeEntry(String attr, List<CharSequence> entries, List<CharSequence> entryValues) {
        int pos = entryValues.indexOf(attr);
        if (pos >= 0) {
            entries.remove(pos);
            entryValues.remove(pos);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = getEntryValues();
        if (positiveResult && entryValues != null) {

            List<String> list = new ArrayList<String>();
            boolean isAllChecked = true;
            for(int i = 0, size = entryValues.length; i < size; i++) {
                if(mCheckedItems[i]) {
                    list.add(entryValues[i].toString());
                }
                else {
                    isAllChecked = false;
                }
            }

            // Example: with values network, gps and wifi, checking only network and wifi gives
            // "|network|wifi|". All three checked gives "all", and none checked gives "||".
            String value = isAllChecked ? "all" : "|" + TextUtils.join("|", list) + "|";
            if(callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
        // Both arrays must match in length because mCheckedItems is sized from entryValues but
        // shown beside entries.
        if (entries == null || entryValues == null || entries.length != entryValues.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array" +
                            "which are both the same length");
        }

        String value = getValue();
        // Sized here too, as entries set after construction may differ from the filtered ones.
        mCheckedItems = new boolean[entryValues.length];
        for(int i = 0, size = entryValues.length; i < size; i++) {
            if(value.equals("all")) {
                mCheckedItems[i] = true;
            }
            else {
                // Wrapping the value in bars makes it match a whole stored value, not part of a
                // longer one.
                mCheckedItems[i] = value.contains("|" + entryValues[i] + "|");
            }
        }

        builder.setMultiChoiceItems(entries, mCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mCheckedItems[which] = isChecked;
            }
        });
    }
}
