/*
 * Stand-in (stubs/) for the LINE SDK class of the same name (com.linecorp.linesdk:linesdk, not served); sign-in
 * is not rebuilt: every login answers cancelled.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.os.Bundle;

/** The login screen: it closes at once with RESULT_CANCELED. */
public class LineAuthenticationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
