/*
 * Stand-in (stubs/) for the LINE SDK class of the same name (com.linecorp.linesdk:linesdk, not served); sign-in
 * is not rebuilt: every login answers cancelled.
 */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }
}
