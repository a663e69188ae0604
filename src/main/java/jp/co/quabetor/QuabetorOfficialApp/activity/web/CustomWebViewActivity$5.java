package jp.co.quabetor.QuabetorOfficialApp.activity.web;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import jp.co.quabetor.QuabetorOfficialApp.enums.NotificationType;

// Maps each notification type to its switch case index
final class CustomWebViewActivity$5 {
    /**
     * Indexed by ordinal and sized from values(), so every constant has a slot. Slots not set
     * below stay 0, which matches no case label and falls through to the default branch.
     */
    static final int[] $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType = new int[NotificationType.values().length];

    static {
        // Each store is guarded on its own so that a constant missing from NotificationType raises
        // NoSuchFieldError only for that entry, and the rest of the map still fills in.
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.DELIVERY_SCHEDULED_ARRIVAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.DELIVERY_SCHEDULED_ARRIVAL_RECEIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.DELIVERY_ABSENCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.DELIVERY_ARRIVAL_COMPLETED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.DELIVERRY_ARRIVAL_SHOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.DELIVERRY_SHOP_DISABLE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.DELIVERRY_SHOP_LIMIT_OVER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // These indices come from static fields of another class rather than literals. Each
            // must still equal its switch case label and not repeat 1 to 7.
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.MY_CALENDAR_ACCEPT.ordinal()] = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.MY_CALENDAR_DENY.ordinal()] = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$quabetor$QuabetorOfficialApp$enums$NotificationType[NotificationType.UNKNOWN_TYPE.ordinal()] = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.f;
        } catch (NoSuchFieldError e) {}
    }
}
