/*
 * Stateless helper that hands a URL string to the system as an ACTION_VIEW intent, so whichever
 * app handles that link opens it.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web pages outside the app, in the browser.
 */
public final class ExternalLinks {

    private ExternalLinks() {
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
