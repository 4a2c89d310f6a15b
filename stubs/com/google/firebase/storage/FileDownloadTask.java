// Stands in for Firebase Storage's FileDownloadTask: copies the stored file out of the bucket folder; a missing file fails the task.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

public class FileDownloadTask {

    private final Task<TaskSnapshot> task;

    /**
     * Copies before the constructor returns, unlike Firebase Storage, which downloads in the
     * background.
     */
    FileDownloadTask(File from, File to) {
        Task<TaskSnapshot> result;
        try {
            StorageReference.copy(from, to);
            result = Tasks.forResult(new TaskSnapshot());
        } catch (IOException e) {
            result = Tasks.forException(e);
        }
        task = result;
    }

    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }

    public static class TaskSnapshot {
    }
}
