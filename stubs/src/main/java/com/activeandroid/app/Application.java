/*
 * Only opens the database, never disposing of it.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/** Stand-in for ActiveAndroid's application class: opens the database when the app starts. */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
