package jp.co.quabetor.QuabetorOfficialApp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens links outside the app. */
public final class ExternalLinks {

    private ExternalLinks() {
    }

    public static void openBrowser(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.log(5, "ExternalLinks", "no browser for " + uri, e);
        }
    }
}
