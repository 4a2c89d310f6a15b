// Stands in for Firebase Storage's UploadTask: the file is copied into the bucket folder when the upload starts.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

public class UploadTask {

    private final TaskSnapshot snapshot;

    /**
     * A failed copy is only printed and reports 0 bytes; a Firebase upload would fail instead.
     */
    UploadTask(File from, File to) {
        long sent = 0;
        try {
            StorageReference.copy(from, to);
            sent = to.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
        snapshot = new TaskSnapshot(sent);
    }

    /** Reports the bytes sent so far on the main thread. */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(snapshot);
            }
        });
        return this;
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
