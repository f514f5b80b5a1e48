/*
 * Stand-in (stubs/) for the LINE SDK class of the same name (com.linecorp.linesdk:linesdk, not served); sign-in
 * is not rebuilt: every login answers cancelled.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
