/*
 * Stand-in (stubs/) for the LINE SDK class of the same name (com.linecorp.linesdk:linesdk, not served); sign-in
 * is not rebuilt: every login answers cancelled.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;

    LineLoginResult(LineApiResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Only a successful login has a profile. */
    public LineProfile getLineProfile() {
        return null;
    }
}
