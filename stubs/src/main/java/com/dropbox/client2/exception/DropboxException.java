/*
 * Stand-in (stubs/) for the Dropbox Android SDK 1.x class of the same name (com.dropbox.client2, no Maven
 * artifact); a cloud service with its own sign-in, not rebuilt: no session is ever linked.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
