/*
 * Stand-in (stubs/) for the Google Drive API v2 client class of the same name (com.google.apis:google-api-services-drive,
 * which needs Google's servers): the scope the app asks the sign-in for.
 */
package com.google.api.services.drive;

public class DriveScopes {
    public static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";
}
