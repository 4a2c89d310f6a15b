// Stands in for Firebase Storage's StorageReference: a path in the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), file());
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(file(), destinationFile);
    }

    /**
     * Gives a file URI for the copy in the local folder, where Firebase Storage gives an HTTPS
     * download URL.
     */
    public Task<Uri> getDownloadUrl() {
        File stored = file();
        return stored.exists() ? Tasks.forResult(Uri.fromFile(stored)) : Tasks.<Uri>forException(new FileNotFoundException(path));
    }

    private File file() {
        return new File(System.getProperty("firebase.storage", "firebase-storage"), path);
    }

    static void copy(File from, File to) throws IOException {
        to.getAbsoluteFile().getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
