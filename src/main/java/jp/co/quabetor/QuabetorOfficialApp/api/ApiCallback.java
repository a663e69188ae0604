/*
 * The base class a caller extends to receive a call's outcome tied to an activity; ApiCall checks
 * isActive before every step.
 */
package jp.co.quabetor.QuabetorOfficialApp.api;

import android.app.Activity;

/**
 * Result steps of a call made for a screen: success, or alting (before the error dialog) and alted
 * (after it); completion follows either. Nothing is delivered once the screen is finishing.
 */
public abstract class ApiCallback<T> {

    private final Activity activity;

    protected ApiCallback(Activity activity) {
        this.activity = activity;
    }

    final boolean isActive() {
        // A null activity always counts as active. The method is package-private, so only classes
        // in the api package, such as ApiCall, call it.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    protected abstract void success(T response);

    protected abstract void alting(ApiErrorResponse errRes);

    protected abstract void alted(ApiErrorResponse errRes);

    protected abstract void completion();
}
