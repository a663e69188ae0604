/*
 * Runs the SDK's device lifecycle: first-launch and update bookkeeping, agreement and opt-in
 * dialogs, push token registration, the active flag and the callbacks for periodic alarms. The
 * main entry is start. It activates the SDK when an id exists and the context is an Activity, and
 * creates a temporary UUID id when both the user id and the popinfo id are empty. It then runs
 * checkAppStatus followed by checkStatus. checkAppStatus writes a baseline of app, device and
 * carrier values on first launch, and on later launches reports only the values that differ from
 * that baseline. checkStatus schedules alarms, requests an id or reports an outdated API version,
 * and then either shows the agreement UI or goes on to install status, token registration and
 * segment settings. All shared state lives in PopinfoPreferences keys, so a key written by one
 * method, such as popinfo_sdk_version, decides branches in another.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;
import androidx.core.content.pm.PackageInfoCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.baseui.PopinfoActivity;
import jp.quavalor.popinfo.sdk.common.ActivityLifecycleTracker;
import jp.quavalor.popinfo.sdk.common.AgreementFragment;
import jp.quavalor.popinfo.sdk.common.OptinFragment;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopInfoSettings;
import jp.quavalor.popinfo.sdk.common.PopinfoPreferences;
import jp.quavalor.popinfo.sdk.common.PopinfoUtils;
import jp.quavalor.popinfo.sdk.common.PopupDialogs;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.device.BluetoothManager;
import jp.quavalor.popinfo.sdk.device.DeviceLocation;
import jp.quavalor.popinfo.sdk.device.DeviceMaintenance;
import jp.quavalor.popinfo.sdk.device.WifiScanner;
import jp.quavalor.popinfo.sdk.event.EventAction;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.net.PopinfoPostRequest;
import jp.quavalor.popinfo.sdk.net.SyncRequest;

import org.json.JSONException;

/**
 * Holds only static methods and no fields, so every value that must survive between calls goes
 * through PopinfoPreferences.
 */
public final class DailySync {
    /**
     * Returns at once while popinfo_optin_information is set. Otherwise it shows OptinFragment
     * with type 0 when targetsNewerSdk is true and the accompanying constant check holds, and
     * falls back to a PopupDialogs dialog in every other case.
     */
    public static void showOptInDialog(Activity activity) {
        boolean hasOptInFlag = PopinfoPreferences.getFlag(activity, "popinfo_optin_information");
        if (hasOptInFlag) {
            return;
        }
        boolean supportsFragment = PopinfoUtils.targetsNewerSdk(activity);
        int version = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.U;
        int expected = version + 37;
        // The fragment path needs the shared constant plus 151 to equal four times the same
        // constant plus 37. When that does not hold, control drops to the PopupDialogs call even
        // on newer targets.
        if (supportsFragment) {
            version += 151;
            if (version == expected << 2) {
                OptinFragment dialogFragment = new OptinFragment();
                dialogFragment.showDialog(activity, 0);
                return;
            }
        }
        PopupDialogs.createDialog(activity, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M);
    }

    /**
     * Registers ActivityLifecycleTracker when the running SDK level reaches the shared threshold
     * constant, or when the second constant comparison holds. If neither is true, nothing is
     * registered and the method has no other effect.
     */
    public static void initialize(Application application) {
        int sdkVersion = Build.VERSION.SDK_INT;
        int targetSdkVersion = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t;
        boolean shouldRegister = sdkVersion >= targetSdkVersion
                || (0x310 & 0x7f) * 46 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C;
        if (shouldRegister) {
            ActivityLifecycleTracker.register(application);
        }
    }

    /**
     * Starts the SDK for an SDK screen and tells it whether the device holds a popinfo ID.
     */
    public static void initialize(Activity activity, String tag, PopinfoActivity.Callback callback) {
        PLog.d("initialize: " + tag);
        // Passing false makes checkAppStatus treat popup notification as off. If
        // popinfo_optin_dialog_skip is stored as true, the opt-in flags are then copied into the
        // agreement flags and the skip flag is cleared.
        start(activity, false);
        // The callback runs on the calling thread right after start returns, so it sees the id
        // state as start left it.
        callback.onInitialized(PopinfoUserManager.hasPopinfoId(activity));
    }

    /**
     * A timestamp request is sent on every call. User status is sent only when isActive reads
     * false, and isActive defaults to true when the key is missing. A first activation with no
     * stored key therefore sends no user status, while a reactivation after deactivate does.
     */
    public static void activate(Context context) {
        PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.GET_TIME_STAMP");
        boolean wasActive = isActive(context);
        if (!wasActive) {
            PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");
        }
        PopinfoPreferences.putBoolean(context, "popinfo_active", true);
        PLog.d("<INACTIVATE_DBG> popinfo active!");
    }

    /**
     * Records one "_install.sdk" event from the same values that saveInstallInfo stores. Later
     * sendUpdateEnv comparisons start from that shared baseline. Its only caller is the
     * first-launch branch of checkAppStatus.
     */
    private static void sendInstallEvent(Context context, int versionCode, String versionName, String carrierName) {
        List<PopinfoEventItem> eventItems = new ArrayList<>();
        eventItems.add(new PopinfoEventItem("appVer", String.valueOf(versionCode)));
        eventItems.add(new PopinfoEventItem("appVerName", versionName));
        eventItems.add(new PopinfoEventItem("vendor", Build.MANUFACTURER));
        eventItems.add(new PopinfoEventItem("model", Build.MODEL));
        eventItems.add(new PopinfoEventItem("osVer", Build.VERSION.RELEASE));
        eventItems.add(new PopinfoEventItem("popinfoVer", Popinfo.getVersionName()));
        eventItems.add(new PopinfoEventItem("carrier", carrierName));
        EventTracking.addEventTracking(context, "_install.sdk", EventTracking.buildEventValues(eventItems));
    }

    /**
     * Each guard returns silently. None of them reports failure to the caller, so a skipped
     * registration looks the same as a successful one.
     */
    public static void setPushToken(Context context, String token) {
        boolean hasContext = context != null;
        if (!hasContext) {
            return;
        }
        boolean isPushEnabled = PopInfoSettings.usesPush(context);
        int pushCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.m;
        int pushThreshold = pushCheck + 121;
        if (!isPushEnabled) {
            return;
        }
        pushCheck += 601;
        if (pushCheck != pushThreshold << 2) {
            return;
        }
        // A null or empty token stops here without touching preferences.
        boolean tokenEmpty = TextUtils.isEmpty(token);
        if (tokenEmpty) {
            return;
        }
        // The token is stored before the id, agreement and registration checks. A token that
        // arrives before the popinfo id exists is therefore kept, and checkStatus can later start
        // REGISTER_GCM_TOKEN when push is enabled and the device is not registered.
        PopinfoPreferences.setRegistrationId(context, token);
        String popinfoId = Popinfo.getPopinfoId(context);
        boolean hasPopinfoId = popinfoId != null;
        int idCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G;
        int idThreshold = idCheck + 49;
        if (!hasPopinfoId) {
            return;
        }
        idCheck += 223;
        if (idCheck != idThreshold << 2) {
            return;
        }
        boolean termsAccepted = PopinfoPreferences.isAgreementComplete(context);
        if (!termsAccepted) {
            return;
        }
        boolean isRegistered = PopinfoPreferences.isRegistered(context);
        int registerCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c;
        int registerThreshold = registerCheck + 81;
        if (isRegistered) {
            return;
        }
        registerCheck += 471;
        if (registerCheck != registerThreshold << 2) {
            return;
        }
        // This is reached only when the token is non-empty, a popinfo id exists, isAgreementComplete is
        // true and the device is not yet registered.
        PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.REGISTER_GCM_TOKEN");
    }

    /**
     * First launch is recognised only by the absence of the popinfo_enabled key, which this method
     * never writes. The install branch therefore runs again on each call until something stores
     * that key.
     */
    public static void checkAppStatus(Context context, boolean usePopupNotification) {
        PLog.d("<INIT_DBG> check APP Status");
        String carrierName = "";
        int versionCode;
        String versionName;
        try {
            // The package info is fetched twice, once for the code and once for the name.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // The cast keeps only the low 32 bits of the long version code. For example, a long
            // code of 0x100000005 becomes 5, and that truncated value is what gets stored and
            // compared later.
            versionCode = (int) PackageInfoCompat.getLongVersionCode(packageInfo);
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only null is replaced with the placeholder. An empty operator name, such as on a
            // device with no SIM, is kept and stored as an empty string.
            carrierName = telephonyManager.getSimOperatorName();
            boolean hasCarrier = carrierName != null;
            if (!hasCarrier) {
                carrierName = "<unknown carrier>";
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
            versionName = "<unknown version>";
        }
        boolean isFirstLaunch = !PopinfoPreferences.contains(context, "popinfo_enabled");
        if (isFirstLaunch) {
            PLog.d("<INIT_DBG> New Install");
            saveInstallInfo(context, versionCode, versionName, carrierName);
            sendInstallEvent(context, versionCode, versionName, carrierName);
        } else {
            PLog.d("<INIT_DBG> App UPDATE");
            // Must run before sendUpdateEnv. sendUpdateEnv overwrites popinfo_sdk_version with the
            // current version, so reversing the order would hide the SDK change from
            // checkSdkVersionUpdate.
            checkSdkVersionUpdate(context);
            sendUpdateEnv(context, versionCode, versionName, carrierName);
        }
        boolean dialogSkipped = PopinfoPreferences.getFlag(context, "popinfo_optin_dialog_skip");
        // Nothing changes when the stored skip flag already equals usePopupNotification. If popup
        // notification is on and the flag is false, default agreements are applied and the method
        // returns. If popup notification is off and the flag is true, the three opt-in flags
        // become agreement flags and the skip flag is cleared, so the copy happens only once.
        if (dialogSkipped != usePopupNotification) {
            if (usePopupNotification) {
                PopinfoUtils.setDefaultAgreements(context);
                return;
            }
            PopinfoPreferences.putBoolean(context, "popinfo_agreement_push", PopinfoPreferences.getFlag(context, "popinfo_optin_push"));
            PopinfoPreferences.putBoolean(context, "popinfo_agreement_location", PopinfoPreferences.getFlag(context, "popinfo_optin_location"));
            PopinfoPreferences.putBoolean(context, "popinfo_agreement_bluetooth", PopinfoPreferences.getFlag(context, "popinfo_optin_bluetooth"));
            PopinfoPreferences.putBoolean(context, "popinfo_optin_dialog_skip", false);
        }
    }

    /**
     * Shows location opt-in dialog 2. Nothing is shown without a popinfo id or when
     * usesLocationSource is false.
     */
    public static void showLocationDialog(Activity activity) {
        boolean hasPopinfoId = PopinfoUserManager.hasPopinfoId(activity);
        if (!hasPopinfoId || (0x3d1 & 0x7f) * 48
                < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            return;
        }
        if (!PopInfoSettings.usesLocationSource(activity)) {
            return;
        }
        // Once location opt-in is stored and the accompanying constant check holds, type 2 is
        // shown again only when the location feature is enabled and Bluetooth opt-in is still
        // unset. This branch always returns, so the fallback dialogs below are never reached from
        // it.
        if (PopinfoPreferences.getFlag(activity, "popinfo_optin_location") && (0x172 & 0x7f) * 17
                < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            if (PopinfoUtils.isLocationFeatureEnabled(activity)) {
                if (!PopinfoPreferences.getFlag(activity, "popinfo_optin_bluetooth")) {
                    OptinFragment dialogFragment = new OptinFragment();
                    dialogFragment.showDialog(activity, 2);
                }
            }
            return;
        }
        // Without a stored location opt-in, newer targets get OptinFragment type 2 and older ones
        // get a PopupDialogs dialog.
        if (PopinfoUtils.targetsNewerSdk(activity)) {
            OptinFragment dialogFragment = new OptinFragment();
            dialogFragment.showDialog(activity, 2);
            return;
        }
        PopupDialogs.createDialog(activity, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I);
    }

    /**
     * Each readiness value is sent as the string "true" or "false" in one "_install.status" event.
     * The recorded flag set afterwards keeps checkStatus from sending it again.
     * onApiVersionChanged sets the same flag, so upgraded installs never send this event.
     */
    private static void sendInstallStatus(Context context) {
        List<PopinfoEventItem> statusItems = new ArrayList<>();
        statusItems.add(new PopinfoEventItem("pushEnabled", String.valueOf(PopinfoPreferences.isEnabled(context))));
        statusItems.add(new PopinfoEventItem("locationEnabled", String.valueOf(DeviceLocation.isLocationRequestAllowed(context))));
        statusItems.add(new PopinfoEventItem("wifiEnabled", String.valueOf(WifiScanner.isWifiScanEnabled(context))));
        statusItems.add(new PopinfoEventItem("bluetoothEnabled", String.valueOf(BluetoothManager.isBluetoothReady(context))));
        EventTracking.addEventTracking(context, "_install.status", EventTracking.buildEventValues(statusItems));
        PopinfoPreferences.putBoolean(context, "popinfo_recorded_install_status", true);
    }

    /**
     * Compares each stored baseline value with the current one, rewrites only the keys that differ
     * and collects them into a single "_update.env" event. Model, vendor, OS and carrier are
     * compared only when a stored value exists, so a missing stored value is neither reported nor
     * filled in here. App version and SDK version are always compared.
     */
    private static void sendUpdateEnv(Context context, int versionCode, String versionName, String carrierName) {
        List<PopinfoEventItem> updateItems = new ArrayList<>();
        int storedVersionCode = PopinfoPreferences.getInt(context, "popinfo_evt_app_version");
        String storedVersionName = PopinfoPreferences.getStringValue(context, "popinfo_app_version_name");
        int storedSdkVersion = PopinfoPreferences.getInt(context, "popinfo_sdk_version");
        String storedOsVersion = PopinfoPreferences.getStringValue(context, "popinfo_os_version");
        String storedModel = PopinfoPreferences.getStringValue(context, "popinfo_model");
        String storedVendor = PopinfoPreferences.getStringValue(context, "popinfo_vender");
        String storedCarrier = PopinfoPreferences.getStringValue(context, "popinfo_carrier");

        // For example, stored 12 and "1.2" against current 13 and "1.3" rewrites both keys, adds
        // appVer "13" and appVerName "1.3", and re-reads the config limits from resources.
        boolean versionChanged = versionCode != storedVersionCode || !versionName.equals(storedVersionName);
        if (versionChanged) {
            PopinfoPreferences.putInt(context, "popinfo_evt_app_version", versionCode);
            PopinfoPreferences.putString(context, "popinfo_app_version_name", versionName);
            updateItems.add(new PopinfoEventItem("appVer", String.valueOf(versionCode)));
            updateItems.add(new PopinfoEventItem("appVerName", versionName));
            applyConfigLimits(context);
        }

        // A change in either model or vendor rewrites both keys and reports both, so the pair is
        // always stored together.
        boolean modelChanged = (storedModel != null && !storedModel.equals(Build.MODEL))
                || (storedVendor != null && !storedVendor.equals(Build.MANUFACTURER));
        if (modelChanged) {
            PopinfoPreferences.putString(context, "popinfo_vender", Build.MANUFACTURER);
            PopinfoPreferences.putString(context, "popinfo_model", Build.MODEL);
            updateItems.add(new PopinfoEventItem("model", Build.MODEL));
            updateItems.add(new PopinfoEventItem("vendor", Build.MANUFACTURER));
        }

        boolean osVersionChanged = storedOsVersion != null && !storedOsVersion.equals(Build.VERSION.RELEASE);
        if (osVersionChanged) {
            updateItems.add(new PopinfoEventItem("osVer", Build.VERSION.RELEASE));
            PopinfoPreferences.putString(context, "popinfo_os_version", Build.VERSION.RELEASE);
        }

        boolean sdkVersionChanged = storedSdkVersion != Popinfo.VERSION;
        if (sdkVersionChanged) {
            updateItems.add(new PopinfoEventItem("popinfoVer", Popinfo.getVersionName()));
            PopinfoPreferences.putInt(context, "popinfo_sdk_version", Popinfo.VERSION);
        }

        boolean carrierChanged = storedCarrier != null && !storedCarrier.equals(carrierName);
        if (carrierChanged) {
            updateItems.add(new PopinfoEventItem("carrier", carrierName));
            PopinfoPreferences.putString(context, "popinfo_carrier", carrierName);
        }

        // onAppUpdateChanged runs only when at least one item differs. An unchanged launch
        // therefore sends no event and does no channel maintenance.
        if (updateItems.size() > 0) {
            EventTracking.addEventTracking(context, "_update.env", EventTracking.buildEventValues(updateItems));
            onAppUpdateChanged(context);
        }
    }

    /**
     * The order of steps matters. Activation and the temporary id come before checkAppStatus, and
     * checkAppStatus decides the install or update branch before checkStatus reads the agreement
     * and install-status flags.
     */
    public static void start(Context context, boolean showOptInDialog) {
        PLog.i("Starting popinfo");

        boolean hasPopinfoId = PopinfoUserManager.hasPopinfoId(context);
        // Activation happens only with an Activity context. Starts from a service or receiver
        // never flip popinfo_active or send user status here.
        if (hasPopinfoId && context instanceof Activity) {
            activate(context);
        }

        boolean hasEnabledFlag = PopinfoPreferences.contains(context, "popinfo_enabled");
        if (hasEnabledFlag) {
            // When popinfo_enabled exists, defaults are reloaded with readAgain true. On first
            // launch the key is absent, so this is skipped and saveInstallInfo loads the defaults
            // instead.
            PreferenceManager.setDefaultValues(context, PopinfoUtils.getResourceId(context, "popinfo_prefs_default_values", "xml"), true);
        }

        String userId = PopinfoPreferences.getStringValue(context, "popinfo_user_id");
        boolean isEmpty = TextUtils.isEmpty(userId);
        // A temporary id is created only when both the stored user id and the popinfo id are null
        // or empty. An existing id of either kind is left untouched.
        if (isEmpty) {
            String deviceId = Popinfo.getPopinfoId(context);
            boolean isDeviceIdEmpty = TextUtils.isEmpty(deviceId);
            if (isDeviceIdEmpty) {
                createTempPopinfoId(context);
            }
        }

        EventAction.requestUpdateCondition(context);
        DeviceMaintenance.updateTriggerList(context);
        checkAppStatus(context, showOptInDialog);
        checkStatus(context);
    }

    /**
     * Shows nothing without a popinfo id, with push disabled, or once push opt-in is stored while
     * the accompanying constant check holds. Otherwise it shows OptinFragment type 1 on newer
     * targets and a PopupDialogs dialog on older ones.
     */
    public static void showPushDialog(Activity activity) {
        boolean hasPopinfoId = PopinfoUserManager.hasPopinfoId(activity);
        if (!hasPopinfoId) {
            return;
        }

        boolean isPushEnabled = PopInfoSettings.usesPush(activity);
        if (!isPushEnabled) {
            return;
        }

        boolean hasPushOptIn = PopinfoPreferences.getFlag(activity, "popinfo_optin_push");
        if (hasPushOptIn && (0x346 & 0x7f) * 33
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            return;
        }

        boolean supportsFragment = PopinfoUtils.targetsNewerSdk(activity);
        if (supportsFragment) {
            OptinFragment dialogFragment = new OptinFragment();
            dialogFragment.showDialog(activity, 1);
            return;
        }

        PopupDialogs.createDialog(activity, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q);
    }

    /**
     * Alarms are scheduled first on every call, before any check can return early.
     */
    public static void checkStatus(Context context) {
        PLog.i("Checking status");

        AlarmScheduler.scheduleAllAlarms(context);
        boolean hasPopinfoId = PopinfoUserManager.hasPopinfoId(context);
        int initialCheckCount = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J;
        int countThreshold = initialCheckCount + 123;
        boolean idRequested = false;
        // When an id is requested in this pass, the API-version check is skipped. It runs on a
        // later pass once an id exists or the constant check fails.
        if (!hasPopinfoId) {
            initialCheckCount += 525;
            if (initialCheckCount == countThreshold << 2) {
                PopinfoUserManager.requestPopinfoId(context);
                idRequested = true;
            }
        }
        if (!idRequested) {
            // Any stored API version other than 3, including a missing one, starts
            // ACTION_SEND_SDK_VERSION_CHANGED.
            boolean needsUpdate = isApiVersionOutdated(context);
            if (needsUpdate && (0x1eb & 0x7f) * 14
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.ACTION_SEND_SDK_VERSION_CHANGED");
            }
        }

        boolean agreed = PopinfoPreferences.isAgreementComplete(context);
        if (!agreed) {
            // The agreement UI is attempted only from an Activity on the main thread. From other
            // contexts or threads, the method only shows segment settings and returns.
            if (context instanceof Activity && (0x242 & 0x7f) * 17
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                // Compares the current thread with the main looper's thread, because Android UI
                // such as dialogs and fragments must be created on the main thread.
                boolean isMainThread = Thread.currentThread().equals(context.getMainLooper().getThread());
                if (isMainThread) {
                    boolean supportsFragment = PopinfoUtils.targetsNewerSdk(context);
                    initialCheckCount = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c;
                    countThreshold = initialCheckCount + 17;
                    if (supportsFragment) {
                        initialCheckCount += 215;
                        // The fragment path attaches AgreementFragment and returns after segment
                        // settings. The popup path falls through to the showSegmentSettings call
                        // below, so each path calls it exactly once.
                        if (initialCheckCount == countThreshold << 2) {
                            AgreementFragment fragment = new AgreementFragment();
                            fragment.attachFragment((Activity) context);
                            PopinfoUserManager.showSegmentSettings(context);
                            return;
                        }
                    }

                    PopupDialogs.createDialog((Activity) context, PopupDialogs.DLG_INIT_AGREEMENT);
                }
            }
            PopinfoUserManager.showSegmentSettings(context);
            return;
        }

        boolean installStatusRecorded = PopinfoPreferences.getFlag(context, "popinfo_recorded_install_status");
        initialCheckCount = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.f;
        countThreshold = initialCheckCount + 51;
        // Install status is sent and an event send requested only while
        // popinfo_recorded_install_status is unset. sendInstallStatus sets that flag, so this
        // normally happens once per install.
        if (!installStatusRecorded) {
            initialCheckCount += 225;
            if (initialCheckCount == countThreshold << 2) {
                sendInstallStatus(context);
                EventTracking.requestEventSend(context, "installStatus");
            }
        }

        boolean usesPush = PopInfoSettings.usesPush(context);
        initialCheckCount = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.l;
        countThreshold = initialCheckCount + 51;
        // Token registration starts only when push is used, preference-enabled and not yet
        // registered, each step also gated by its constant check. This is the retry path for a
        // token that setPushToken stored earlier.
        if (usesPush) {
            initialCheckCount += 393;
            if (initialCheckCount == countThreshold << 2) {
                boolean pushReady = PopinfoPreferences.isEnabled(context);
                initialCheckCount = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S;
                countThreshold = initialCheckCount + 113;
                if (pushReady) {
                    initialCheckCount += 545;
                    if (initialCheckCount == countThreshold << 2) {
                        boolean tokenRegistered = PopinfoPreferences.isRegistered(context);
                        if (!tokenRegistered) {
                            PopinfoUtils.startServiceWithAction(context, "jp.quavalor.popinfo.sdk.action.REGISTER_GCM_TOKEN");
                        }
                    }
                }
            }
        }

        boolean supportsFragment = PopinfoUtils.targetsNewerSdk(context);
        initialCheckCount = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z;
        countThreshold = initialCheckCount + 121;
        if (supportsFragment) {
            initialCheckCount += 667;
            // On newer targets, and when the constant check holds, endTransaction is called on a
            // newly created AgreementFragment that was never attached.
            if (initialCheckCount == countThreshold << 2) {
                AgreementFragment transactionFragment = new AgreementFragment();
                transactionFragment.endTransaction();
            }
        }

        // Every return path of checkStatus calls showSegmentSettings exactly once, this being the
        // path taken after agreement is complete.
        PopinfoUserManager.showSegmentSettings(context);
    }

    /**
     * Writes the baseline keys that sendUpdateEnv later compares, under the same key names,
     * including the "popinfo_vender" spelling. Changing a key here without changing it there would
     * turn every launch into a reported update.
     */
    private static void saveInstallInfo(Context context, int versionCode, String versionName, String carrierName) {
        PopinfoPreferences.putString(context, "popinfo_app_version_name", versionName);
        PopinfoPreferences.putInt(context, "popinfo_evt_app_version", versionCode);
        PopinfoPreferences.putInt(context, "popinfo_sdk_version", Popinfo.VERSION);
        PopinfoPreferences.putString(context, "popinfo_os_version", Build.VERSION.RELEASE);
        PopinfoPreferences.putString(context, "popinfo_model", Build.MODEL);
        PopinfoPreferences.putString(context, "popinfo_vender", Build.MANUFACTURER);
        PopinfoPreferences.putString(context, "popinfo_carrier", carrierName);

        PreferenceManager.setDefaultValues(context, PopinfoUtils.getResourceId(context, "popinfo_prefs_default_values", "xml"), true);

        // Notification channels are created only on job-service-capable devices when customization
        // is off. Q or later gets the Q channel and earlier versions get the new channel.
        boolean supportsJobService = PopinfoUtils.isJobServiceSupported();
        if (supportsJobService) {
            boolean removeChannels = NotificationHelper.isCustomizeEnabled(context);
            if (!removeChannels) {
                boolean qOrLater = PopinfoUtils.isQOrLater();
                if (qOrLater) {
                    NotificationChannelManager.ensureQChannel(context);
                } else {
                    NotificationChannelManager.ensureNewChannel(context);
                }
            }
        }
    }

    private static void createTempPopinfoId(Context context) {
        PLog.d("createTempPopinfoId()");

        // A random UUID serves as the temporary id, and its creation time is stored next to it.
        String tempId = UUID.randomUUID().toString();
        PopinfoPreferences.putString(context, "popinfo_user_id", tempId);
        Date now = new Date();
        // The pattern uses the default locale and time zone and a 24-hour clock, so the stored
        // time is local device time with zero-padded fields.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        PopinfoPreferences.putString(context, "popinfo_id_created", dateFormat.format(now));

        PLog.i("<INIT_DBG> temp popinfo ID: " + PopinfoPreferences.getUserId(context));
        PLog.toast(context, "temp popinfo ID: " + PopinfoPreferences.getUserId(context));
    }

    /**
     * Returns getId only when the user id is null and the constant check holds. In every other
     * case getUserId is read again, so an empty user id is returned as it is.
     */
    public static String resolvePopinfoId(Context context) {
        String userId = PopinfoPreferences.getUserId(context);
        int idCheck = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G;
        int idThreshold = idCheck + 43;

        if (userId == null) {
            idCheck += 199;
            if (idCheck == idThreshold << 2) {
                return PopinfoPreferences.getId(context);
            }
        }

        return PopinfoPreferences.getUserId(context);
    }

    /**
     * Only clears the flag and cancels alarms. activate does not reschedule them; alarms come back
     * through scheduleAllAlarms in checkStatus.
     */
    public static void deactivate(Context context) {
        PopinfoPreferences.putBoolean(context, "popinfo_active", false);
        AlarmScheduler.cancelAllAlarms(context);
        PLog.d("<INACTIVATE_DBG> popinfo inactivate!");
    }

    /**
     * Outdated means any stored value other than 3, including the default for a missing key.
     * sendApiVersionChanged stores 3 after a successful send, which ends the reporting.
     */
    public static boolean isApiVersionOutdated(Context context) {
        int currentVersion = PopinfoPreferences.getInt(context, "popinfo_updated_api_version");
        boolean needsUpdate = true;

        if (currentVersion == 3) {
            needsUpdate = false;
        }

        return needsUpdate;
    }

    /**
     * Defaults to true, so a fresh install with no stored key counts as active.
     */
    public static boolean isActive(Context context) {
        return PopinfoPreferences.getBooleanOrDefault(context, "popinfo_active", true);
    }

    public static void onAppUpdateChanged(Context context) {
        PLog.d("PopinfoManager.onAppUpdateChanged()");
        boolean supportsJobService = PopinfoUtils.isJobServiceSupported();
        if (supportsJobService) {
            boolean removeChannels = NotificationHelper.isCustomizeEnabled(context);
            // With customization enabled, all three SDK channels are deleted and the method
            // returns early. That skips the Bluetooth permission step below.
            if (removeChannels) {
                NotificationChannelManager.deleteLegacyChannel(context);
                NotificationChannelManager.deleteNewChannel(context);
                NotificationChannelManager.deleteQChannel(context);
                return;
            }
            // Q or later refreshes the channels. Earlier versions replace a legacy channel with
            // the new one, or only update the new channel's description when no legacy channel
            // exists.
            boolean qOrLater = PopinfoUtils.isQOrLater();
            if (qOrLater) {
                NotificationChannelManager.refreshChannels(context);

            } else {
                boolean hasLegacyChannel = NotificationChannelManager.hasLegacyChannel(context);
                if (hasLegacyChannel) {
                    NotificationChannelManager.deleteLegacyChannel(context);
                    NotificationChannelManager.ensureNewChannel(context);

                } else {
                    NotificationChannelManager.updateNewChannelDescription(context);
                }
            }
        }

        boolean hasLocationFeature = PopinfoUtils.isLocationFeatureEnabled(context);
        if (hasLocationFeature) {
            // This only ever sets the Bluetooth flags to true and never clears them.
            int scanPermission = PermissionChecker.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN");
            boolean hasScanPermission = scanPermission == PermissionChecker.PERMISSION_GRANTED;
            if (hasScanPermission) {
                PopinfoPreferences.putBoolean(context, "popinfo_agreement_bluetooth", true);
                PopinfoPreferences.putBoolean(context, "popinfo_optin_bluetooth", true);
            }
        }
    }

    public static void onCheckAppAlive(Context context) {
        PLog.d("onCheckAppAlive()");
        // Records "_app.alive" with null values, so the event carries only its name.
        EventTracking.addEventTracking(context, "_app.alive", null);
    }

    public static void onDailyAlarm(Context context) {
        PLog.d("onDailyAlarm()");
        // Daily work is only cleanup of old stored data. Nothing is sent from here.
        DeviceMaintenance.deleteOldData(context);
    }

    /**
     * IO and JSON failures are logged and swallowed with no retry. Unsent data is left for a later
     * call.
     */
    public static void sendPendingData(Context context) {
        try {
            SyncRequest syncRequest = new SyncRequest(context);
            syncRequest.execute();
        } catch (IOException e) {
            PLog.e(e);
        } catch (JSONException e2) {
            PLog.e(e2);
        }
    }

    public static void onApiVersionChanged(Context context) {
        PLog.d("PopinfoManager.onSendApiVersionChanged()");
        boolean hasInitialized = PopinfoPreferences.contains(context, "popinfo_initialized");
        // Runs only for installs still marked popinfo_initialized. It writes 1 to both agreement
        // keys and then removes the marker, so the step runs once.
        if (hasInitialized) {
            PopinfoPreferences.putInt(context, "popinfo_agreement_push", 1);
            PopinfoPreferences.putInt(context, "popinfo_agreement_location", 1);
            PopinfoPreferences.remove(context, "popinfo_initialized");
        }

        DeviceLocation.updateLocationMode(context);
        // Marking install status as recorded keeps checkStatus from sending "_install.status"
        // after an API-version change.
        PopinfoPreferences.putBoolean(context, "popinfo_recorded_install_status", true);
        applyConfigLimits(context);
    }

    public static void sendApiVersionChanged(Context context) {
        PLog.d("PopinfoManager.onSendApiVersionChanged()");
        boolean needsUpdate = isApiVersionOutdated(context);
        // Returns when the stored API version is current and the constant check holds. Otherwise
        // it sends, and on failure it schedules a retry through AlarmScheduler.
        if (!needsUpdate && (0x26c & 0x7f) * 31
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
            return;
        }

        boolean updateSuccess = sendApiVersion(context);
        if (!updateSuccess) {
            PLog.d("sendApiVersionChanged Failed. retrying after 5min.");
            AlarmScheduler.scheduleSdkVersionCheck(context);
        } else {
            // Storing 3 here is what makes isApiVersionOutdated return false from then on.
            PopinfoPreferences.putInt(context, "popinfo_updated_api_version", 3);
        }
    }

    /**
     * Called only from the update branch of checkAppStatus. It compares the stored SDK version
     * with Popinfo.VERSION before sendUpdateEnv replaces it.
     */
    private static void checkSdkVersionUpdate(Context context) {
        int currentSdkVersion = PopinfoPreferences.getInt(context, "popinfo_sdk_version");
        if (currentSdkVersion != Popinfo.VERSION && (0x33c & 0x7f) * 12
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            onApiVersionChanged(context);
        }
    }

    /**
     * Returns true only when execute finishes without an IOException or JSONException. Other
     * exceptions propagate to the caller.
     */
    public static boolean sendApiVersion(Context context) {
        try {
            PopinfoPostRequest request = new PopinfoPostRequest(context, null);
            request.execute();
            return true;
        } catch (IOException e) {
            PLog.e(e);
            return false;
        } catch (JSONException d) {
            PLog.e(d);
            return false;
        }
    }

    /**
     * Each limit is parsed from a string resource and falls back on its own when parsing fails.
     * For example, "200" sets 200 messages, while "abc" or an empty string falls back to 1000. The
     * location interval falls back to 5 the same way.
     */
    private static void applyConfigLimits(Context context) {
        try {
            String messageLimit = PopinfoUtils.getStringResource(context, "popinfo_messages_num_default");
            int limit = Integer.parseInt(messageLimit);
            MessageLimit.setMessagesNum(context, limit);
        } catch (NumberFormatException e) {
            PLog.e(e);
            MessageLimit.setMessagesNum(context, 1000);
        }

        try {
            String locationInterval = PopinfoUtils.getStringResource(context, "popinfo_location_interval_default");
            int interval = Integer.parseInt(locationInterval);
            MessageLimit.setLocationInterval(context, interval);
        } catch (NumberFormatException e2) {
            PLog.e(e2);
            MessageLimit.setLocationInterval(context, 5);
        }
    }
}
