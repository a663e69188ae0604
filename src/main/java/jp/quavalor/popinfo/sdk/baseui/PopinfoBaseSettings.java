/*
 * Builds a settings screen for push notifications, location sources, segment settings and event
 * tracking, finding every view by its resource name at runtime. onCreate inflates the layout and
 * calls initSettingsLayouts. That method zeroes a per-section row count, binds click listeners to
 * the rows the configuration enables (each binding raises its section's count), and hides the rows
 * it does not bind. It then hides every section whose count stayed zero and copies the stored
 * settings into the check boxes. Each toggle writes the negated stored value through
 * PopinfoSettingUtils or MessageLimit and re-reads it to refresh its check. The location mode
 * dialog saves the chosen sources as "all" or as a pipe-delimited string.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.popinfo.sdk.PopinfoSettingUtils;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.manager.MessageLimit;
import jp.quavalor.popinfo.sdk.manager.NotificationChannelManager;
import jp.quavalor.popinfo.sdk.manager.NotificationHelper;

/**
 * Subclasses can change behaviour through two hooks: onPreferenceChanged after most toggles, and
 * onInputErrorMethod when a settings write fails.
 */
public class PopinfoBaseSettings extends PopinfoActivity
{
    /**
     * Counts how many rows were bound in each section, keyed by the section layout's name. Only
     * the four keys seeded in initSettingsLayouts are counted. hideEmptyLayouts unboxes get() for
     * each of those keys, so all four must be present before it runs.
     */
    private HashMap<String, Integer> layoutCounts = new HashMap<>();

    /**
     * Sets location to the given value instead of toggling it. On success it refreshes the
     * location check and mode row; on failure it calls onInputErrorMethod.
     */
    protected void onClickLocationEnable(Context context, boolean enable)
    {
        PopinfoSettingUtils.setLocationEnabled(context, enable, new PopinfoSettingUtils.siSetSettingsListener()
        {
            @Override
            public void success(String cmd)
            {
                updateLocationCheck();
            }

            @Override
            public void failure(String errorCode, String errorMsg)
            {
                onInputErrorMethod();
            }
        });
    }

    /**
     * Sets push to the given value instead of toggling it. On success updatePushLayouts resyncs
     * the master check and enables or disables the dependent rows.
     */
    protected void onClickPushEnable(Context context, boolean enable)
    {
        PopinfoSettingUtils.setPushEnabled(context, enable, new PopinfoSettingUtils.siSetSettingsListener()
        {
            @Override
            public void success(String cmd)
            {
                updatePushLayouts();
            }

            @Override
            public void failure(String errorCode, String errorMsg)
            {
                onInputErrorMethod();
            }
        });
    }

    /**
     * Called after the popup, lock screen, sound, vibration, heads-up and event tracking toggles,
     * with the preference key and the value read back afterwards. The push and location toggles do
     * not call it. The default does nothing.
     */
    protected void onPreferenceChanged(String key, boolean isChecked)
    {
    }

    /**
     * Every settings-write failure callback in this class ends here. It is empty by default, so
     * failures change nothing on screen unless a subclass overrides it.
     */
    @Deprecated
    protected void onInputErrorMethod()
    {
    }

    /**
     * Reads the stored location flag and sets the check from it. It also enables or disables the
     * mode row and its descendants, so the mode cannot be edited while location is off.
     */
    final void updateLocationCheck()
    {
        boolean checked = PopinfoSettingUtils.isLocationEnabled(this);
        setCheckedById("popinfo_location_enabled_check", checked);
        setLayoutEnabled("popinfo_location_mode_layout", checked);
    }

    /**
     * The push master check drives five dependent rows. They are only enabled or disabled, never
     * hidden, so a row hidden earlier stays hidden.
     */
    final void updatePushLayouts()
    {
        boolean enable = PopinfoSettingUtils.isPushEnabled(this);
        setCheckedById("popinfo_enabled_check", enable);
        setLayoutEnabled("popinfo_show_on_lockscreen_enabled_layout", enable);
        setLayoutEnabled("popinfo_popup_enabled_layout", enable);
        setLayoutEnabled("popinfo_sound_enabled_layout", enable);
        setLayoutEnabled("popinfo_vibration_enabled_layout", enable);
        setLayoutEnabled("popinfo_headsup_persistence_enabled_layout", enable);
    }

    /**
     * When the configuration has no location source, neither row is bound and
     * popinfo_location_layout keeps a count of zero, so hideEmptyLayouts hides the whole section.
     */
    private void setupLocationLayouts()
    {
        if (!PopInfoSettings.usesLocationSource(this))
        {
            return;
        }
        bindClickListener("popinfo_location_check_layout", "popinfo_location_layout", new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Reads the current value and requests its negation. The check changes only in the
                // success callback, so a failed write leaves it unchanged.
                PopinfoSettingUtils.setLocationEnabled(PopinfoBaseSettings.this, !PopinfoSettingUtils.isLocationEnabled(PopinfoBaseSettings.this), new PopinfoSettingUtils.siSetSettingsListener()
                {
                    @Override
                    public void success(String cmd)
                    {
                        updateLocationCheck();
                    }

                    @Override
                    public void failure(String errorCode, String errorMsg)
                    {
                        onInputErrorMethod();
                    }
                });
            }
        });
        bindClickListener("popinfo_location_mode_layout", "popinfo_location_layout", new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showLocationModeDialog();
            }
        });
    }

    /**
     * The master push row counts toward popinfo_enabled_layout and every other bound row toward
     * popinfo_receive_layout. If push is unused, nothing is bound and both sections end up hidden.
     */
    private void setupNotificationLayouts()
    {
        if (!PopInfoSettings.usesPush(this))
        {
            return;
        }
        bindClickListener("popinfo_enabled_check_layout", "popinfo_enabled_layout", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopinfoSettingUtils.setPushEnabled(PopinfoBaseSettings.this, !PopinfoSettingUtils.isPushEnabled(PopinfoBaseSettings.this), new PopinfoSettingUtils.siSetSettingsListener()
                {
                    @Override
                    public void success(String cmd)
                    {
                        updatePushLayouts();
                    }

                    @Override
                    public void failure(String errorCode, String errorMsg)
                    {
                        onInputErrorMethod();
                    }
                });
            }
        });
        // When popups are not used, the row is hidden and not counted. The same pattern applies to
        // the lock screen, sound, vibration and heads-up rows below.
        if (PopInfoSettings.usesPopup(this))
        {
            bindClickListener("popinfo_popup_enabled_layout", "popinfo_receive_layout", new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    PopinfoSettingUtils.setPopupEnabled(PopinfoBaseSettings.this, !PopinfoSettingUtils.isPopupEnabled(PopinfoBaseSettings.this), new PopinfoSettingUtils.siSetSettingsListener()
                    {
                        @Override
                        public void success(String cmd)
                        {
                            // Re-reads the stored value instead of using the requested one, so the
                            // check and the hook both reflect what was actually saved.
                            setCheckedById("popinfo_popup_enabled_check", PopinfoSettingUtils.isPopupEnabled(PopinfoBaseSettings.this));
                            onPreferenceChanged("popinfo_popup_enabled", PopinfoSettingUtils.isPopupEnabled(PopinfoBaseSettings.this));
                        }

                        @Override
                        public void failure(String errorCode, String errorMsg)
                        {
                            onInputErrorMethod();
                        }
                    });
                }
            });
        }
        else
        {
            hideLayout("popinfo_popup_enabled_layout");
        }
        if (PopInfoSettings.showsOnLockscreen(this))
        {
            bindClickListener("popinfo_show_on_lockscreen_enabled_layout", "popinfo_receive_layout", new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    PopinfoSettingUtils.setShowOnLockScreenEnabled(PopinfoBaseSettings.this, !PopinfoSettingUtils.isShowOnLockScreenEnabled(PopinfoBaseSettings.this), new PopinfoSettingUtils.siSetSettingsListener()
                    {
                        @Override
                        public void success(String cmd)
                        {
                            setCheckedById("popinfo_show_on_lockscreen_enabled_check", PopinfoSettingUtils.isShowOnLockScreenEnabled(PopinfoBaseSettings.this));
                            onPreferenceChanged("popinfo_show_on_lockscreen_enabled", PopinfoSettingUtils.isShowOnLockScreenEnabled(PopinfoBaseSettings.this));
                        }

                        @Override
                        public void failure(String errorCode, String errorMsg)
                        {
                            onInputErrorMethod();
                        }
                    });
                }
            });
        }
        else
        {
            hideLayout("popinfo_show_on_lockscreen_enabled_layout");
        }
        // With job services supported, the sound and vibration rows are hidden, and the
        // device notification row further down is offered instead.
        if (PopinfoUtils.isJobServiceSupported())
        {
            hideLayout("popinfo_sound_enabled_layout");
        }
        else
        {
            // This branch runs only without job service support, and it is the only one that
            // counts the sound row toward the receive section.
            bindClickListener("popinfo_sound_enabled_layout", "popinfo_receive_layout", new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    PopinfoSettingUtils.setSoundEnabled(PopinfoBaseSettings.this, !PopinfoSettingUtils.isSoundEnabled(PopinfoBaseSettings.this), new PopinfoSettingUtils.siSetSettingsListener()
                    {
                        @Override
                        public void success(String cmd)
                        {
                            setCheckedById("popinfo_sound_enabled_check", PopinfoSettingUtils.isSoundEnabled(PopinfoBaseSettings.this));
                            onPreferenceChanged("popinfo_sound_enabled", PopinfoSettingUtils.isSoundEnabled(PopinfoBaseSettings.this));
                        }

                        @Override
                        public void failure(String errorCode, String errorMsg)
                        {
                            onInputErrorMethod();
                        }
                    });
                }
            });
        }
        if (PopinfoUtils.isJobServiceSupported())
        {
            hideLayout("popinfo_vibration_enabled_layout");
        }
        else
        {
            bindClickListener("popinfo_vibration_enabled_layout", "popinfo_receive_layout", new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    PopinfoSettingUtils.setVibrationEnabled(PopinfoBaseSettings.this, !PopinfoSettingUtils.isVibrationEnabled(PopinfoBaseSettings.this), new PopinfoSettingUtils.siSetSettingsListener()
                    {
                        @Override
                        public void success(String cmd)
                        {
                            setCheckedById("popinfo_vibration_enabled_check", PopinfoSettingUtils.isVibrationEnabled(PopinfoBaseSettings.this));
                            onPreferenceChanged("popinfo_vibration_enabled", PopinfoSettingUtils.isVibrationEnabled(PopinfoBaseSettings.this));
                        }

                        @Override
                        public void failure(String errorCode, String errorMsg)
                        {
                            onInputErrorMethod();
                        }
                    });
                }
            });
        }
        // Binds the inner text row but, in the else branch, hides the outer layout.
        // hideEmptyLayouts also hides that outer layout when the receive section is empty.
        if (PopinfoUtils.isJobServiceSupported())
        {
            bindClickListener("popinfo_device_notificaiton_text_layout", "popinfo_receive_layout", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showAppNotificationSettingsDialog(PopinfoBaseSettings.this);
                }
            });
        }
        else
        {
            hideLayout("popinfo_device_notificaiton_layout");
        }
        // importance stays 0 when job services are unsupported or the channel is missing. Zero is
        // below IMPORTANCE_HIGH, so the heads-up row is hidden in those cases.
        int importance = 0;
        if (PopinfoUtils.isJobServiceSupported())
        {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel is looked up by the id that NotificationChannelManager supplies. The
            // same id is passed to the system settings screen in
            // showAppNotificationSettingsDialog.
            NotificationChannel notificationChannel =
                    notificationManager.getNotificationChannel(NotificationChannelManager.getNotificationChannelId(this));
            if (notificationChannel != null)
            {
                importance = notificationChannel.getImportance();
            }
        }
        // The heads-up persistence toggle is offered only on Q or later, only when
        // notification customizing is off, and only when the channel importance is at least
        // IMPORTANCE_HIGH.
        if (PopinfoUtils.isQOrLater() && !NotificationHelper.isCustomizeEnabled(this)
                && importance >= NotificationManager.IMPORTANCE_HIGH)
        {
            bindClickListener("popinfo_headsup_persistence_enabled_layout", "popinfo_receive_layout", new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Toggles heads-up persistence. This listener is bound only when the condition
                    // above held at screen creation; a later change to the channel importance is
                    // not picked up until the screen is built again.
                    PopinfoSettingUtils.setHeadsUpPersistenceEnabled(PopinfoBaseSettings.this, !PopinfoSettingUtils.isHeadsUpPersistenceEnabled(PopinfoBaseSettings.this), new PopinfoSettingUtils.siSetSettingsListener()
                    {
                        @Override
                        public void success(String cmd)
                        {
                            setCheckedById("popinfo_headsup_persistence_enabled_check", PopinfoSettingUtils.isHeadsUpPersistenceEnabled(PopinfoBaseSettings.this));
                            onPreferenceChanged("popinfo_headsup_persistence_enabled", PopinfoSettingUtils.isHeadsUpPersistenceEnabled(PopinfoBaseSettings.this));
                        }

                        @Override
                        public void failure(String errorCode, String errorMsg)
                        {
                            onInputErrorMethod();
                        }
                    });
                }
            });
        } else
        {
            hideLayout("popinfo_headsup_persistence_enabled_layout");
        }
    }

    /**
     * Order matters here. The counts must be reset before any binding because bindClickListener
     * increments them. hideEmptyLayouts must run after all bindings, and the check sync comes last
     * so hidden rows are still set consistently.
     */
    private void initSettingsLayouts()
    {
        // Clearing first means a repeated call starts from zero instead of adding to earlier
        // counts.
        this.layoutCounts.clear();
        this.layoutCounts.put("popinfo_enabled_layout", 0);
        this.layoutCounts.put("popinfo_receive_layout", 0);
        this.layoutCounts.put("popinfo_location_layout", 0);
        // The about token row is bound unconditionally into this section. So whenever its view
        // exists, the segment section keeps a count of at least one even if segment settings are
        // hidden.
        this.layoutCounts.put("popinfo_segment_settings_layout", 0);

        setupNotificationLayouts();

        setupLocationLayouts();

        if (PopInfoSettings.getBooleanMeta(this, "POPINFO_SHOW_SEGMENT_SETTINGS")) {
            bindClickListener("popinfo_segment_settings_text_layout", "popinfo_segment_settings_layout", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(PopinfoBaseSettings.this, SegmentSettingsActivity.class);
                    // Starts the segment settings screen in a new task, so it is not stacked
                    // within this activity's task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        } else {
            hideLayout("popinfo_segment_settings_text_layout");
        }

        bindClickListener("popinfo_about_token_layout", "popinfo_segment_settings_layout", new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PopinfoBaseSettings.this, AboutTokenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        if (PopInfoSettings.getBooleanMeta(this, "POPINFO_SHOW_EVENT_TRACKING_SETTINGS")) {
            // Passes a null parent so this row counts toward no section. Its enclosing
            // popinfo_etc_layout is hidden directly in the else branch instead.
            bindClickListener("popinfo_event_tracking_enabled_layout", null, new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // MessageLimit writes synchronously with no listener. The hook and the check
                    // update therefore run at once, reading the value back each time.
                    MessageLimit.setEventTrackingEnabled(PopinfoBaseSettings.this, !MessageLimit.isEventTrackingEnabled(PopinfoBaseSettings.this));
                    onPreferenceChanged("event_tracking", MessageLimit.isEventTrackingEnabled(PopinfoBaseSettings.this));
                    setCheckedById("popinfo_event_tracking_enabled_check", MessageLimit.isEventTrackingEnabled(PopinfoBaseSettings.this));
                }
            });
        } else {
            hideLayout("popinfo_etc_layout");
        }

        // Hides only the sections whose count is still zero after all the setup above.
        hideEmptyLayouts();
        updateCheckStates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout id is resolved by name at runtime rather than through a generated R constant,
        // like every view lookup in this class.
        setContentView(PopinfoUtils.getResourceId(this, "popinfo_settings", "layout"));
        initSettingsLayouts();
    }

    @Override
    protected void onStart()
    {
        // Only delegates to the superclass. The check states are synced once, from onCreate
        // through initSettingsLayouts.
        super.onStart();
    }

    /**
     * Sets every check, including those in hidden rows. setCheckedById skips any name whose view
     * cannot be found, so optional rows are safe to list here.
     */
    private void updateCheckStates()
    {
        updatePushLayouts();
        // The push master and its dependent rows are handled by updatePushLayouts. The remaining
        // push checks are set one by one from their stored values.
        setCheckedById("popinfo_show_on_lockscreen_enabled_check", PopinfoSettingUtils.isShowOnLockScreenEnabled(this));
        setCheckedById("popinfo_popup_enabled_check", PopinfoSettingUtils.isPopupEnabled(this));
        setCheckedById("popinfo_sound_enabled_check", PopinfoSettingUtils.isSoundEnabled(this));
        setCheckedById("popinfo_vibration_enabled_check", PopinfoSettingUtils.isVibrationEnabled(this));
        setCheckedById("popinfo_headsup_persistence_enabled_check", PopinfoSettingUtils.isHeadsUpPersistenceEnabled(this));

        updateLocationCheck();

        setCheckedById("popinfo_event_tracking_enabled_check", MessageLimit.isEventTrackingEnabled(this));
    }

    /**
     * Does nothing if the name does not resolve. A view found under this name must be a
     * LinearLayout, or the cast throws ClassCastException.
     */
    private void hideLayout(String id)
    {
        LinearLayout layout = (LinearLayout) findViewByName(id);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The named view must be a CompoundButton, such as a CheckBox or Switch; a missing view is
     * ignored.
     */
    private void setCheckedById(String id, boolean checked)
    {
        CompoundButton view = (CompoundButton) findViewByName(id);
        if (view != null) {
            view.setChecked(checked);
        }
    }

    /**
     * Enables or disables the named view itself, then every leaf view beneath it through
     * setChildrenEnabled.
     */
    private void setLayoutEnabled(String name, boolean enabled)
    {
        View view = findViewByName(name);
        if (view != null) {
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Recurses into nested ViewGroups without calling setEnabled on them; only non-group leaves
     * change. For example, in row > LinearLayout > CheckBox, only the CheckBox is toggled, and the
     * row itself is handled by setLayoutEnabled.
     */
    private void setChildrenEnabled(ViewGroup layout, boolean enabled)
    {
        if (layout == null) {
            return;
        }
        for (int i = 0, nChild = layout.getChildCount(); i < nChild; ++i) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * The listener is set only if the view exists. The section count rises only when the view
     * exists, parent is non-null and parent is one of the seeded keys. A row absent from the
     * layout therefore cannot keep its section visible.
     */
    private void bindClickListener(String id, String parent, View.OnClickListener listener)
    {
        final View view = findViewByName(id);
        if (view != null) {
            view.setOnClickListener(listener);
            if (parent != null) {
                if (layoutCounts.containsKey(parent)) {
                    // Unboxes the stored Integer and puts back count + 1; for example, a second
                    // bound row in popinfo_receive_layout changes 1 to 2.
                    final int count = layoutCounts.get(parent);
                    layoutCounts.put(parent, count + 1);
                }
            }
        }
    }

    /**
     * A resource id of 0 is treated as "no such id" and returns null. The generic return type lets
     * callers assign the result without a cast, which makes the cast unchecked at each call site.
     */
    private <T extends View> T findViewByName(String name)
    {
        int id = PopinfoUtils.getResourceId(this, name, "id");
        if (id != 0) {
            return findViewById(id);
        }
        return null;
    }

    /**
     * Each == 0 comparison unboxes the map value. An empty receive section also hides the device
     * notification and heads-up layouts, and an empty segment section also hides the about token
     * row.
     */
    private void hideEmptyLayouts()
    {
        if (layoutCounts.get("popinfo_enabled_layout") == 0) {
            hideLayout("popinfo_enabled_layout");
        }
        if (layoutCounts.get("popinfo_receive_layout") == 0) {
            hideLayout("popinfo_receive_layout");
            hideLayout("popinfo_device_notificaiton_layout");
            hideLayout("popinfo_headsup_persistence_enabled_layout");
        }
        if (layoutCounts.get("popinfo_location_layout") == 0) {
            hideLayout("popinfo_location_layout");
        }
        if (layoutCounts.get("popinfo_segment_settings_layout") == 0) {
            hideLayout("popinfo_segment_settings_layout");
            hideLayout("popinfo_about_token_layout");
        }
    }

    /**
     * Removes by the same index from both lists so that labels and values stay aligned position
     * for position. An identifier that is not present leaves both lists unchanged. Both lists must
     * be parallel on entry.
     */
    private void removeLocationSource(
            String identifier,
            List<CharSequence> entryList,
            List<CharSequence> entryValueList)
    {
        int index = entryValueList.indexOf(identifier);
        if (index >= 0)
        {
            entryList.remove(index);
            entryValueList.remove(index);
        }
    }

    /**
     * Shows a multi-choice dialog of the location sources that the configuration enables. On OK it
     * saves the selection as a mode string.
     */
    final void showLocationModeDialog()
    {
        // The values array and the entries array are read as parallel arrays: the label at index i
        // belongs to the value at index i.
        final CharSequence[] entryValues = getResources().getTextArray(
                PopinfoUtils.getResourceId(this,
                        "popinfo_location_source_values", "array"));
        final CharSequence[] entries =
                getResources().getTextArray(
                        PopinfoUtils.getResourceId(this, "popinfo_location_source_entries", "array"));

        // The arrays are copied into ArrayLists because Arrays.asList is fixed-size, and
        // removeLocationSource would otherwise throw UnsupportedOperationException.
        List<CharSequence> entryList = new ArrayList<>(Arrays.asList(entries));
        final List<CharSequence> entryValueList = new ArrayList<>(Arrays.asList(entryValues));

        // Each source value is dropped when its feature is off: fused for GPS, wifi for Wi-Fi,
        // bluetooth for iBeacon. The indices below refer to these filtered lists.
        if (!PopInfoSettings.usesGpsLocation(this)) {
            removeLocationSource("fused", entryList, entryValueList);
        }
        if (!PopInfoSettings.usesWifi(this)) {
            removeLocationSource("wifi", entryList, entryValueList);
        }
        if (!PopInfoSettings.usesIBeacon(this)) {
            removeLocationSource("bluetooth", entryList, entryValueList);
        }

        final int count = entryList.size();
        PLog.d("<showLocationModeDialog> entries" + entryList.toString());
        PLog.d("<showLocationModeDialog> entryValues" + entryValueList.toString());

        // Holds indices into the filtered lists. It is shared by the click and OK listeners and
        // kept sorted and free of duplicates.
        final List<Integer> selectedItems = new ArrayList<>();
        final String locationMode = PopinfoSettingUtils.getLocationMode(this);
        boolean[] selectArray = new boolean[entryValueList.size()];
        for (int i = 0, n = entryValueList.size(); i < n; ++i)
        {
            String locationSource = entryValueList.get(i).toString();
            // A stored mode of "all" preselects every source. Otherwise each value is matched with
            // pipes on both sides. For example, "|fused|wifi|" contains "|wifi|", so wifi is
            // preselected and bluetooth is not. The surrounding pipes stop one value from matching
            // inside a longer one.
            if (locationMode.equals("all") || locationMode.contains("|" + locationSource + "|"))
            {
                selectArray[i] = true;
                selectedItems.add(i);
            }
        }
        PLog.d("<showLocationModeDialog> locationMode:" + locationMode);
        PLog.d("<showLocationModeDialog> SelectedItems:" + selectedItems.toString());
        new AlertDialog.Builder(this)
                .setTitle(PopinfoUtils.getResourceId(this,
                        "popinfo_location_mode_title", "string"))
                .setMultiChoiceItems(entryList.toArray(new CharSequence[count]), selectArray,
                        new DialogInterface.OnMultiChoiceClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked)
                            {
                                PLog.d("<showLocationModeDialog> key:" + which + "/" + isChecked);
                                if (isChecked)
                                {
                                    // The contains check keeps an index from being added twice if
                                    // a check event repeats.
                                    if (!selectedItems.contains(which))
                                    {
                                        selectedItems.add(which);
                                    }
                                }
                                else
                                {
                                    // Boxing selects remove(Object) instead of remove(int index).
                                    // With [0, 2] and which = 2, remove(int) would throw
                                    // IndexOutOfBoundsException, while remove(Object) removes the
                                    // value 2.
                                    selectedItems.remove(Integer.valueOf(which));
                                }

                                // Sorting makes the saved string follow list order, not click
                                // order.
                                Collections.sort(selectedItems);
                                PLog.d("<showLocationModeDialog> SelectedItems:" + selectedItems.toString());
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String newValue;
                                boolean all = false;
                                List<CharSequence> itemArray = new ArrayList<>();
                                // Selecting every remaining source saves "all". For example, with
                                // three sources all checked the result is "all". With fused, wifi
                                // and bluetooth and indices [0, 2] checked, the result is
                                // "|fused|bluetooth|". With nothing checked, TextUtils.join
                                // returns "" and the value becomes "||".
                                if (selectedItems.size() >= entryValueList.size())
                                {
                                    all = true;
                                }
                                else
                                {
                                    for (int i = 0, n = selectedItems.size(); i < n; ++i)
                                    {
                                        int position = selectedItems.get(i);
                                        itemArray.add(entryValueList.get(position).toString());
                                    }
                                }
                                if (all)
                                {
                                    newValue = "all";
                                }
                                else
                                {
                                    newValue = "|" + TextUtils.join("|", itemArray) + "|";
                                }
                                PLog.d("<showLocationModeDialog> newValue :" + newValue);
                                // On success, the location check and mode row are refreshed from
                                // the stored settings. The dialog itself has already closed with
                                // OK.
                                PopinfoSettingUtils.setLocationSource(PopinfoBaseSettings.this, newValue, new PopinfoSettingUtils.siSetSettingsListener()
                                {
                                    @Override
                                    public void success(String cmd)
                                    {
                                        updateLocationCheck();
                                    }

                                    @Override
                                    public void failure(String errorCode, String errorMsg)
                                    {
                                        onInputErrorMethod();
                                    }
                                });
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // do nothing
                            }
                        })
                .show();
    }

    /**
     * Shows the dialog only when POST_NOTIFICATIONS is not granted; otherwise the call does
     * nothing. It is static and takes any Context, which is why each intent adds
     * FLAG_ACTIVITY_NEW_TASK for launching outside an activity.
     */
    public static void showAppNotificationSettingsDialog(final Context context) {
        if (PermissionChecker.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PermissionChecker.PERMISSION_GRANTED) {
            new AlertDialog.Builder(context)
                    .setTitle(PopinfoUtils.getStringResource(context, "popinfo_enabled_mismatch_title"))
                    .setMessage(PopinfoUtils.getStringResource(context, "popinfo_enabled_mismatch_message"))
                    .setPositiveButton(PopinfoUtils.getStringResource(context, "popinfo_enabled_mismatch_positive"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // For android devices which running OS version is Android 8 or greater.
                                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                        // Passing the channel id opens that channel's page instead
                                        // of the app's general notification page.
                                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelManager.getNotificationChannelId(context));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // For android devices which running OS version is Lollipop or Marshmallow
                                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        // These extras use plain string keys instead of Settings
                                        // constants, carrying the package name and the app's uid.
                                        intent.putExtra("app_package", context.getPackageName());
                                        intent.putExtra("app_uid", context.getApplicationInfo().uid);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        // Before Lollipop
                                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package: URI with the app's package name opens that
                                        // app's details page.
                                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                        intent.setData(uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    // On versions below KitKat no branch matches, intent stays
                                    // null and nothing is started.
                                    if (intent != null) {
                                        context.startActivity(intent);
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                    .show();
        }
    }
}
