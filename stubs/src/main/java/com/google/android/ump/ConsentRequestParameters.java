/*
 * Stand-in (stubs/) for the User Messaging Platform (consent) SDK class of the same name
 * (com.google.android.ump:user-messaging-platform, not served); not rebuilt: a plain stand-in where consent is
 * not required and ads may be requested.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
