/*
 * Stand-in (stubs/) for the LINE SDK class of the same name (com.linecorp.linesdk:linesdk, not served); sign-in
 * is not rebuilt: every login answers cancelled.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    /** An intent for the login screen (LineAuthenticationActivity), which the user leaves at once. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineAuthenticationActivity.class).putExtra("channel_id", channelId);
    }

    /** The login never succeeds: the result is CANCEL. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return new LineLoginResult(LineApiResponseCode.CANCEL);
    }
}
