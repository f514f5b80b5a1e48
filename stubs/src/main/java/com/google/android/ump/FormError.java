/*
 * Stand-in (stubs/) for the User Messaging Platform (consent) SDK class of the same name
 * (com.google.android.ump:user-messaging-platform, not served); not rebuilt: a plain stand-in where consent is
 * not required and ads may be requested.
 */
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
