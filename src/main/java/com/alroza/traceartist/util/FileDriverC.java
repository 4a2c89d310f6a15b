/*
 * Wraps Firebase Storage uploads and downloads under the "files" folder and returns the storage
 * tasks, so callers attach their own listeners. New uploads get a generated name built from the
 * user name, a random fragment and the start of the file name; updates and downloads address an
 * existing name directly.
 */
package com.alroza.traceartist.util;

import android.net.Uri;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class FileDriverC {
	String myUserName;StorageReference storageRef;
	BasePaths basePaths;
    public FileDriverC(String username){
        this.myUserName=username;
        basePaths = new BasePaths();
        storageRef = FirebaseStorage.getInstance().getReference();
        storageRef =storageRef.child("files");
    }

    /**
     * Names the object user-random-prefix: user "ann" and file "/x/sketch01.png" give "ann-", six
     * UUID characters, then "-sketch0". The progress listener is optional.
     */
    public UploadTask uploadFile(final String filePath, OnProgressListener progressListener){
        Uri file = Uri.fromFile(new File(filePath));
        UploadTask uploadTask;
        String lastSegment = file.getLastPathSegment();
                StorageReference ref = storageRef.child(myUserName+"-"+getRandomSring(6)+"-"+lastSegment.substring(0,Math.min(7,lastSegment.length())));
                uploadTask = ref.putFile(file);
        if(progressListener!=null)
                uploadTask.addOnProgressListener(progressListener);
        return uploadTask;
    }
    /**
     * Returns the download task; the local file is written as the task runs.
     */
    public FileDownloadTask downloadFile(String localPath, String fileName){
        StorageReference ref = storageRef.child(fileName);
        File localFile = new File(localPath);
        return ref.getFile(localFile);
    }
    /**
     * Overwrites the object at fileName with the local file, keeping that name instead of
     * generating one.
     */
    public UploadTask updateFile(String filePath, String fileName,OnProgressListener onProgressListener){
        Uri file = Uri.fromFile(new File(filePath));
            StorageReference ref = storageRef.child(fileName);
            UploadTask uploadTask = ref.putFile(file);
        if(onProgressListener!=null)
            uploadTask .addOnProgressListener(onProgressListener);
        return uploadTask;
    }
    /**
     * Starts one upload per path, all sharing the same listener, and returns the tasks in path
     * order.
     */
    public ArrayList<UploadTask> uploadFiles (ArrayList<String> filePaths, OnProgressListener listener){
        ArrayList<UploadTask> tasks = new ArrayList<>();
        final String[] myUrls = new String[filePaths.size()];
        for (int i=0;i<filePaths.size();i++)
            tasks.add(uploadFile(filePaths.get(i),listener));
        return tasks;
    }
    /**
     * First len characters of a random UUID string; a len above 36 throws.
     */
    public String getRandomSring(int len){
        return UUID.randomUUID().toString().substring(0,len);
    }
	
	public interface UploadCompleteListener {
        void onUploadStarted(String downloadUrl);
        void onProgressChanged(int progress); 
        void onComplete(boolean finished, String ...args);
    }
	
	
	
}
