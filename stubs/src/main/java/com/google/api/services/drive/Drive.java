/*
 * Stand-in (stubs/) for the Google Drive API v2 client class of the same name (com.google.apis:google-api-services-drive,
 * which needs Google's servers). The drive is a local folder, -Ddrive.dir (default: "drive" in java.io.tmpdir): each
 * Drive file is a folder named by its id that holds one file, named by the title, with the content. Sign-in stays the
 * host's part: the transport, JSON factory and credential are taken and not used.
 */
package com.google.api.services.drive;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class Drive {
    private final java.io.File dir;

    Drive(java.io.File dir) {
        this.dir = dir;
    }

    public Files files() {
        return new Files();
    }

    public static class Builder {
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer credential) {
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive(new java.io.File(System.getProperty("drive.dir",
                    new java.io.File(System.getProperty("java.io.tmpdir"), "drive").getPath())));
        }
    }

    public class Files {
        /** A new file with a new id, empty, under the metadata's title. */
        public Insert insert(File metadata) {
            return new Insert(metadata);
        }

        /** The file of that id takes the metadata's title and the content's bytes. */
        public Update update(String fileId, File metadata, FileContent content) {
            return new Update(fileId, metadata, content);
        }

        public class Insert {
            private final File metadata;

            Insert(File metadata) {
                this.metadata = metadata;
            }

            public File execute() throws IOException {
                String id = UUID.randomUUID().toString();
                java.io.File folder = new java.io.File(dir, id);
                folder.mkdirs();
                new java.io.File(folder, metadata.getTitle()).createNewFile();
                return new File().setId(id).setTitle(metadata.getTitle());
            }
        }

        public class Update {
            private final String fileId;
            private final File metadata;
            private final FileContent content;

            Update(String fileId, File metadata, FileContent content) {
                this.fileId = fileId;
                this.metadata = metadata;
                this.content = content;
            }

            public File execute() throws IOException {
                java.io.File folder = new java.io.File(dir, fileId);
                java.io.File[] old = folder.listFiles();
                if (old == null) {
                    throw new FileNotFoundException("No Drive file " + fileId);
                }
                for (java.io.File file : old) {
                    file.delete();
                }
                try (InputStream in = content.getInputStream()) {
                    java.nio.file.Files.copy(in, new java.io.File(folder, metadata.getTitle()).toPath());
                }
                return new File().setId(fileId).setTitle(metadata.getTitle());
            }
        }
    }
}
