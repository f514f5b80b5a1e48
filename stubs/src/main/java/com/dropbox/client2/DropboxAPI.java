/*
 * Stand-in (stubs/) for the Dropbox Android SDK 1.x class of the same name (com.dropbox.client2, no Maven
 * artifact); a cloud service with its own sign-in, not rebuilt: no session is ever linked.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Every call fails as an unlinked session does: the user never signed in to Dropbox. */
public class DropboxAPI<SESS_T> {
    public DropboxAPI(SESS_T session) {
    }

    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener) throws DropboxException {
        throw new DropboxException("not linked");
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        throw new DropboxException("not linked");
    }

    public void getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        throw new DropboxException("not linked");
    }

    public static class Entry {
        public String path;
        public List<Entry> contents;
    }

    public abstract static class ProgressListener {
    }
}
