/*
 * Recognises restore links in a scanned value and passes their token and email to a subclass. The
 * constructor builds two prefixes once: one from the app's own scheme and restore host, the other
 * an http address made of the given host and the restore path. handleUrl accepts a value only when
 * it starts with either prefix and carries both query parameters.
 */
package com.zenbefen.android.fragment.qrcode;

import android.content.Context;
import android.net.Uri;

import cc.zenbefen.export.AppResources;

import java.util.Locale;

public abstract class RestoreLinkHandler implements LinkHandler {

    private final String appUriPrefix;
    private final String webUriPrefix;

    protected RestoreLinkHandler(Context context, String host) {
        String appScheme      = context.getString(AppResources.StringResources.app_scheme);
        String restorePath    = context.getString(AppResources.StringResources.app_host_restore_path);
        String appRestoreHost = context.getString(AppResources.StringResources.app_host_restore);

        appUriPrefix = String.format(Locale.ENGLISH, "%s://%s", appScheme, appRestoreHost);
        webUriPrefix = String.format(Locale.ENGLISH, "http://%s%s", host, restorePath);
    }

    @Override
    public final boolean handleUrl(String url) {
        // A value matching a prefix but lacking token or email returns false, so QrScanFragment
        // goes on to its next LinkHandler.
        if (url.startsWith(appUriPrefix) || url.startsWith(webUriPrefix)) {
            return handleRestoreUri(Uri.parse(url));
        }

        return false;
    }

    private boolean handleRestoreUri(Uri restoreUri) {
        // Both parameters must be present. An empty value still counts as present, since only null
        // is rejected.
        String token = restoreUri.getQueryParameter("token");
        String email = restoreUri.getQueryParameter("email");
        if (token != null && email != null) {
            onRestoreRequested(token, email);
            return true;
        }

        return false;
    }

    protected abstract void onRestoreRequested(String token, String email);

}
