/*
 * Stand-in (stubs/) for the Google Drive API v2 client class of the same name (com.google.apis:google-api-services-drive,
 * which needs Google's servers): a Drive file's id and title.
 */
package com.google.api.services.drive.model;

public class File {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public File setTitle(String title) {
        this.title = title;
        return this;
    }
}
