package jp.co.quabetor.QuabetorOfficialApp.animation.actor;

// Maps each airship animation state (1-based int constant) to its switch case index
final class AirshipAnimation$1 {
    static final int[] switchMap = new int[AirshipAnimation.State.values().length];

    static {
        // The slot is the state constant minus one, so a value of 1 lands in slot 0. A constant
        // above values().length throws ArrayIndexOutOfBoundsException, which these catches do not
        // handle.
        try {
            switchMap[AirshipAnimation.State.INITIAL - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[AirshipAnimation.State.LEAVING - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[AirshipAnimation.State.HIDDEN - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[AirshipAnimation.State.APPEARING - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[AirshipAnimation.State.STAYING - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[AirshipAnimation.State.FINISHED - 1] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
