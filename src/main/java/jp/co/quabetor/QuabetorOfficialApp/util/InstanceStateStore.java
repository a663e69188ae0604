/*
 * A process-wide map from instance hash to Bundle lets a re-created screen adopt its predecessor's
 * state. restore moves the entry from the old hash to the new one, and remove or release drops it
 * once the screen is done with it.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * State kept for a screen across its re-creation, keyed by the instance's hashCode: the new
 * instance takes over what its previous instance (hashCode saved in onSaveInstanceState) kept.
 */
public final class InstanceStateStore {
    private static final Map<Integer, Bundle> states = new HashMap<>();

    private InstanceStateStore() {
    }

    /** The state of the instance, taken over from the previous one when there was one. */
    public static synchronized Bundle restore(Integer prevHash, int hash) {
        // Removing the old entry, rather than reading it, keeps one Bundle per live hash. A null
        // or unknown prevHash yields a fresh, empty Bundle.
        Bundle state = prevHash != null ? states.remove(prevHash) : null;
        if (state == null) {
            state = new Bundle();
        }
        states.put(hash, state);
        return state;
    }

    public static synchronized void remove(int hash) {
        states.remove(hash);
    }

    public static void release(int hash) {
        remove(hash);
    }
}
