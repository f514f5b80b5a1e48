/*
 * Runs Google Drive file calls off the caller's thread and reports each result as a Task. All
 * calls share one single-thread executor, so they run one at a time in the order they were
 * submitted. createFile returns the id of a new file, which saveFile then takes to set that file's
 * title and content.
 */
package jp.co.evrerio.sleep.setting.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Google Driveへのファイル作成と書き込みを別スレッドで行う
 */
public class DriveServiceHelper {

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * 空のファイルを作り、そのIDを返す
     */
    public Task<String> createFile() {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File().setTitle("Untitled file");
            File googleFile = mDriveService.files().insert(metadata).execute();
            if (googleFile == null) {
                // Turns an empty response into a failed Task instead of a Task holding null.
                throw new IOException("Null result when requesting file creation.");
            }
            return googleFile.getId();
        });
    }

    /**
     * ファイルIDのファイルに名前と内容を書き込む
     */
    public Task<Void> saveFile(String fileId, String name, java.io.File file) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File().setTitle(name);
            // The MIME type is guessed from the extension of the name.
            FileContent content = new FileContent(URLConnection.guessContentTypeFromName(name), file);
            mDriveService.files().update(fileId, metadata, content).execute();
            // null fills the Void result.
            return null;
        });
    }
}
