/*
 * Stand-in (stubs/) for the Google Mobile Ads SDK class of the same name
 * (com.google.android.gms:play-services-ads); not rebuilt: a plain stand-in whose ad requests end in no fill.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
