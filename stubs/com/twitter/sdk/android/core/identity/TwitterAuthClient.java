// Stand-in for Twitter Kit's TwitterAuthClient (Twitter Kit is not served). Twitter's sign-in page cannot be
// reached from here, so authorize only keeps the callback; the sign-in result comes back the usual way, through
// the activity's onActivityResult, with the request code AUTH_REQUEST_CODE and the extras below.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final int AUTH_REQUEST_CODE = 140;
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_TOKEN_SECRET = "ts";
    public static final String EXTRA_SCREEN_NAME = "screen_name";

    private Callback<TwitterSession> pendingCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pendingCallback != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        pendingCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTH_REQUEST_CODE || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_TOKEN_SECRET));
            TwitterSession session = new TwitterSession(token, data.getStringExtra(EXTRA_SCREEN_NAME));
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
