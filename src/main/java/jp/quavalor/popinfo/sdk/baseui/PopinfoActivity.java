package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;

/**
 * Base of the SDK's screens.
 */
public class PopinfoActivity extends Activity {

    /**
     * Told when the SDK has started for the screen.
     */
    public interface Callback {
        /**
         * @param success whether the device holds a popinfo ID
         */
        void onInitialized(boolean success);
    }
}
