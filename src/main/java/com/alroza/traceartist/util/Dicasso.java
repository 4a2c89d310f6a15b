/*
 * Keeps one shared loader that shows Firebase Storage images, addressed by a drive id under the
 * "files" folder, in ImageViews through Picasso. Download URLs resolved once are held in
 * uriHashMap, so later requests for the same id skip the lookup. Each request first stamps the
 * view with its id under imageDriveIdTag, and an async result is drawn only if the view still
 * carries that id, so a reused view is not overwritten by an older request. Dimage records images
 * downloaded to local files, and their map is saved as JSON through TinyDB under
 * "DicassoImagesData" and reloaded on construction.
 */
package com.alroza.traceartist.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

public class Dicasso {
    Context context;
    public Picasso picasso;
    /**
     * Drive id to resolved download URL, filled by the setImageOnto methods; it is not saved, so
     * it starts empty with each new instance.
     */
    public HashMap<String,Uri> uriHashMap;
    /**
     * Emptied once, 40 minutes after construction, by waitAndClearProfilePicIdMap; nothing in this
     * class adds to it.
     */
    public HashMap<String,String> profilePicIdMap;
    StorageReference storageRef;
    BasePaths basePaths;
    public HashMap<String,Dimage> imagesHashMap;
    TinyDB tinydb;
    public int cachedSize =0;
    /**
     * Status values for Dimage.status; only DOWNLOADED is assigned here.
     */
    public static int LOADING = 100,DOWNLOADED =200;
    int imageDriveIdTag = -1776342454; //Tag key under which an ImageView keeps the drive id it should show
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static Dicasso instance;



    /**
     * Loads the saved Dimage map first, then points storageRef at the "files" child so every drive
     * id resolves relative to it. The profile-pic clear it schedules uses a Handler bound to the
     * calling thread's Looper, so it must be built on a thread that has one.
     */
    protected Dicasso(TinyDB tinyDb,Context context){
        this.tinydb=tinyDb;
        this.context = context;
        picasso = Picasso.with(context);
        uriHashMap =new HashMap<>();
        profilePicIdMap = new HashMap<>();
        basePaths = new BasePaths();
        imagesHashMap = getHashMap("DicassoImagesData");
        storageRef = FirebaseStorage.getInstance().getReference();
        storageRef =storageRef.child("files");
        waitAndClearProfilePicIdMap();
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static Dicasso getInstance(TinyDB tinyDb, Context context){
        if(instance==null) instance = new Dicasso(tinyDb,context);
        return instance;
    }

    /**
     * Shows the image for driveId cropped to fill the view. A cached URL is loaded on the main
     * thread at once; otherwise the URL is fetched, cached, and loaded only if the view's tag
     * still equals this id. A null view or empty id does nothing and leaves the current drawable.
     */
    public  void setImageOntoDcCenterCrop(String driveId,final ImageView display){
        if(display==null) return;
        if(driveId==null||driveId.isEmpty()) return;
        // Stamp the view before any async work so later callbacks can compare against the newest
        // request.
        display.setTag(imageDriveIdTag,driveId);
        final Uri uri ;
        if((uri= uriHashMap.get(driveId))!=null){
            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                @Override
                public void doInUIThread() {
                    picasso.load(uri).centerCrop().fit().into(display);
                }
            });
        }
        else {
            StorageReference imageRef = storageRef.child(driveId);
            final String finalDriveId = driveId;
            imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(final Uri uri) {
                    uriHashMap.put(finalDriveId, uri);
                    Object tag = display.getTag(imageDriveIdTag);
                    if (tag.equals(finalDriveId)) {
                        picasso.load(uri).centerCrop().fit().into(display);
                    }
                }
            });
        }
    }

    /**
     * Same flow as the center-crop variant but scaled with fit only, and it clears the view first
     * so an earlier image is not shown while the URL is fetched.
     */
    public  void setImageOntoDc(String driveId,final ImageView display){
        if(display==null) return;
        if(driveId==null||driveId.isEmpty()) return;
        display.setTag(imageDriveIdTag,driveId);
        display.setImageDrawable(null);
        final Uri uri ;
        if((uri= uriHashMap.get(driveId))!=null){
            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                @Override
                public void doInUIThread() {
                    picasso.load(uri).fit().into(display);
                }
            });
        }
        else {
            StorageReference imageRef = storageRef.child(driveId);
            final String finalDriveId = driveId;
            imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(final Uri uri) {
                    uriHashMap.put(finalDriveId, uri);
                    Object tag = display.getTag(imageDriveIdTag);
                    if (tag.equals(finalDriveId)) {
                        picasso.load(uri).fit().into(display);
                    }
                }
            });
        }
    }

    /**
     * Placeholder variant: a null or empty id shows the placeholder instead of returning silently,
     * and Picasso shows the placeholder while loading. Unlike the variant above it does not clear
     * the view first.
     */
    public void setImageOntoDc(String driveId, final ImageView display, final int placeholderResId){
        if(display==null) return;
        if(driveId==null||driveId.isEmpty()){
            setPlaceholderOnImage(display,placeholderResId);
            return;
        }
        display.setTag(imageDriveIdTag,driveId);
        final Uri uri ;
        if((uri= uriHashMap.get(driveId))!=null){
            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                @Override
                public void doInUIThread() {
                    picasso.load(uri).placeholder(placeholderResId).fit().into(display);
                }
            });
        }
        else {
            StorageReference imageRef = storageRef.child(driveId);
            final String finalDriveId = driveId;
            imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(final Uri uri) {
                    uriHashMap.put(finalDriveId, uri);
                    Object tag = display.getTag(imageDriveIdTag);
                    if (tag.equals(finalDriveId)) {
                        picasso.load(uri).placeholder(placeholderResId).fit().into(display);
                    }
                }
            });
        }
    }

    /**
     * Resource id 0 means no placeholder, so the view is cleared; any other id is loaded through
     * Picasso, scaled to sit inside the view.
     */
    public void setPlaceholderOnImage(ImageView placeholderLessImageView,int placeholderResId){
        if(placeholderResId==0){
            placeholderLessImageView.setImageDrawable(null);
        }
        else {
            picasso.load(placeholderResId).fit().centerInside().into(placeholderLessImageView);
        }
    }

    /**
     * True once a download URL for the id has been resolved by this instance; it says nothing
     * about a local file in imagesHashMap.
     */
    public boolean isImageDownloaded(String driveId){
        return uriHashMap.containsKey(driveId);
    }

    /**
     * Deletes the local file through TinyDB only if a record existed, and saves the map even when
     * the id was absent.
     */
    public void evictImage(String pictureId){
        Dimage dimage= imagesHashMap.remove(pictureId);
        if(dimage!=null)
            tinydb.deleteImage(dimage.localPath);
        putHashMap("DicassoImagesData",imagesHashMap);
    }
    /**
     * Deletes every recorded local file, then empties and saves the map.
     */
    public void evictAll(){
        for(Dimage dimage:imagesHashMap.values())
            tinydb.deleteImage(dimage.localPath);
        imagesHashMap.clear();
        putHashMap("DicassoImagesData",imagesHashMap);
    }



    /**
     * Record of one image downloaded to local storage. Constructing it starts the download in a
     * background job; only on success is it marked DOWNLOADED, added to imagesHashMap and saved,
     * so a failed download leaves no entry. The image is then drawn from the local file if the
     * view still carries this id.
     */
    public class Dimage{
        public String driveId; public String localPath; public int mbSize; int status;
        public Dimage(final String driveID,final ImageView imageview){
            // The path is the TempFiles folder plus the raw id, with no extension.
            driveId=driveID; localPath=getTempQuestionPicLocalPath(driveID);
            AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                @Override
                public void doOnBackground() {
                    storageRef.child(driveID).getFile(new File(localPath)).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            status = Dicasso.DOWNLOADED;
                            imagesHashMap.put(driveId, Dimage.this);
                            putHashMap("DicassoImagesData", imagesHashMap);
                            Object tag = imageview.getTag(imageDriveIdTag);
                            if (tag.equals(driveId)) {
                                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                    @Override
                                    public void doInUIThread() {
                                        picasso.load(new File(localPath)).fit().into(imageview);
                                    }
                                });
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                }
            });
        }
    }

    public String getTempQuestionPicLocalPath(String pictureId){
        return setupAudioFolder("LearnStation/TempFiles", pictureId);
    }
    /**
     * Creates the subfolder under the app's external folder when missing and logs if mkdirs fails;
     * the joined path is returned even then.
     */
    public String setupAudioFolder(String subfolder, String filename) {
        File externalFolder = Tools.getExternalFolder(context);
        File audioDir = new File(externalFolder, subfolder);
        if (!audioDir.exists()) {
            if (audioDir.mkdirs());
            else
                Log.e("While creatingsave path", "Default Save Path Creation Error");
        }
        return audioDir.getPath() + "/" + filename;
    }
    /**
     * Same folder as getTempQuestionPicLocalPath but adds ".png" and does not create the folder;
     * for id "abc" it gives ".../TempFiles/abc.png", while Dimage downloads to
     * ".../TempFiles/abc".
     */
    public String getLocalPath(String id){
        File externalFolder = Tools.getExternalFolder(context);
        File localPath = new File(externalFolder, "LearnStation/TempFiles");
        return localPath.getPath() + "/" +id + ".png";
    }

    /**
     * Posts a long toast on the main thread, so it can be called from background callbacks.
     */
    public void toast(final String thetext){
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {Toast.makeText(context, thetext, Toast.LENGTH_LONG).show();}
        });
    }

    /**
     * Serializes the map to JSON in a background job and stores it under key; errors are printed
     * and dropped. The map is read only when the job runs, so changes made before then are
     * included.
     */
    public void putHashMap(final String key, final HashMap<String,Dimage>obj){
        // Throws NullPointerException here, on the caller's thread, if key is null, rather than
        // inside the background job.
        key.getClass();
            AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                @Override
                public void doOnBackground() {
                    Gson gson = new Gson();
                    try {
                       tinydb.putString(key, gson.toJson(obj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }
    /**
     * Blank stored text gives a new empty map; otherwise Gson rebuilds the map type from the JSON.
     */
    public HashMap<String,Dimage> getHashMap(String key) {
        String json = tinydb.getString(key);
        if(json.trim().isEmpty()) return new HashMap<>();
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<HashMap<String,Dimage>>(){}.getType());
    }

    /**
     * Posts a single, non-repeating clear of profilePicIdMap on the Looper of the calling thread.
     */
    public void waitAndClearProfilePicIdMap() {
        Runnable clearProfilePicIdTask = new Runnable() {
            public void run() {
                try {
                    profilePicIdMap.clear();
                } catch (Exception e) {
                }
            }
        };
        new Handler().postDelayed(clearProfilePicIdTask, 40 * 60 * 1000); //Clear the profile pic cache after 40 min
    }


}
