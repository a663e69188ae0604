/*
 * Rewrites the host of a popinfo API URL using domain strings from the app's string resources.
 * Each known base URL prefix is paired with one resource name, and the branches are checked in
 * order. The first branch whose prefix is in the URL and whose resource is non-empty returns the
 * rewritten URL; if none applies, the URL comes back unchanged. Callers pass format templates that
 * still hold their placeholders.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import jp.quavalor.popinfo.sdk.common.PopinfoUtils;

/**
 * URLドメインを変換するためのURL変換ルールを管理
 */
public final class UrlDomainResolver {

    /**
     * URLからドメインを変換する
     * @param context コンテキスト
     * @param url URL
     * @return 変換後URL
     */
    public static String resolveDomainUrl(Context context, String url) {
        String host = Uri.parse(url).getAuthority();

        // The users API prefix selects the popinfo_domain_users resource.
        if (url.contains("https://users.api.example/api/3.0/") && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N + 563 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N + 119) << 2) {
            String domain = PopinfoUtils.getStringResource(context, "popinfo_domain_users");
            // TextUtils.isEmpty is true for both null and "", so a missing or blank resource falls
            // through to the next prefix check and finally to the unchanged URL.
            if (!TextUtils.isEmpty(domain)) {
                return url.replace(host, PopinfoUtils.getStringResource(context, "popinfo_domain_users"));
            }
        }

        // The static API prefix selects popinfo_domain_static.
        if (url.contains("https://static.api.example/api/3.0/") && (811 & 127) * 37 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
            String domain = PopinfoUtils.getStringResource(context, "popinfo_domain_static");
            if (!TextUtils.isEmpty(domain) && (428 & 127) * 11 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
                return url.replace(host, PopinfoUtils.getStringResource(context, "popinfo_domain_static"));
            }
        }

        // The gpskeeper API prefix selects popinfo_domain_gps.
        if (url.contains("https://gpskeeper.api.example/api/2.0/") && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z + 603 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Z + 105) << 2) {
            String domain = PopinfoUtils.getStringResource(context, "popinfo_domain_gps");
            if (!TextUtils.isEmpty(domain) && 5220 - 36 >> 1 != 0) {
                return url.replace(host, PopinfoUtils.getStringResource(context, "popinfo_domain_gps"));
            }
        }

        // The events API prefix selects popinfo_domain_event.
        if (url.contains("https://events.api.example/api/3.0/") && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.i + 409 == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.i + 67) << 2) {
            String domain = PopinfoUtils.getStringResource(context, "popinfo_domain_event");
            if (!TextUtils.isEmpty(domain) && (992 & 127) * 6 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
                return url.replace(host, PopinfoUtils.getStringResource(context, "popinfo_domain_event"));
            }
        }

        // The event-action prefix selects popinfo_domain_event_action.
        if (url.contains("https://event-action.api.example/v1/") && 17236 - 124 >> 1 != 0) {
            String domain = PopinfoUtils.getStringResource(context, "popinfo_domain_event_action");
            if (!TextUtils.isEmpty(domain) && (136 & 127) * 1 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                return url.replace(host, PopinfoUtils.getStringResource(context, "popinfo_domain_event_action"));
            }
        }

        return url;
    }
}
