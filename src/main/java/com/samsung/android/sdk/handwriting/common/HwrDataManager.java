/*
 * Loads an asset file as a byte array. It tries the installed handwriting SDK package's assets
 * first and falls back to the calling application's own assets. The constructor looks up the SDK
 * package's AssetManager once; if the package is missing, mSdkAM stays null. In that case the open
 * call in getAssetFile throws, the exception is caught, and the fallback runs.
 */
package com.samsung.android.sdk.handwriting.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class HwrDataManager{

    private static final String TAG = "HwrDataManager";

    private Context mContext;
    private AssetManager mSdkAM = null;

    private static final String HWR_SDK_PACKAGE = "com.samsung.android.sdk.handwriting";


    public HwrDataManager(Context context){
        this.mContext = context;

        PackageManager manager = mContext.getPackageManager();
        try{
            // Fails with NameNotFoundException when the SDK package is not installed
            manager.getPackageInfo(HWR_SDK_PACKAGE, PackageManager.GET_META_DATA);
            mSdkAM = manager.getResourcesForApplication(HWR_SDK_PACKAGE).getAssets();
        }catch(PackageManager.NameNotFoundException e){
            Log.e(TAG, "[HwrCopyDB] package [" + HWR_SDK_PACKAGE + "] is not installed!");
        }

    }


    /**
     * Takes available() as the file size. If that throws, it returns 0, which leads the caller to
     * allocate an empty array.
     */
    private static int getFileSize(InputStream is){
        int size = 0;
        try{
            size = is.available(); 
        }catch(IOException e){
            e.printStackTrace();
            return 0;
        }
        Log.d(TAG, "loadDB : file size = " + size);
        return size;
    }

    public byte[] getAssetFile(String assetPath){
        int fileSize;
        byte[] data = null;

        Log.d(TAG, "Trying to load asset from HWR SDK");

        try{
            InputStream is = mSdkAM.open(assetPath);
            fileSize = getFileSize(is);
            data = new byte[fileSize];

            int rsize = 0;
            rsize = is.read(data);
            // A short single read discards the data so that the application assets are tried. For
            // example, if size is 100 and read returns 60, data becomes null.
            if(rsize < fileSize){
                data = null;
            }   

            is.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        // Reached when opening or reading from the SDK assets threw, or the read came up short.
        if(data == null){
            Log.d(TAG, "Trying to load asset from application");
            try{
                InputStream is = mContext.getAssets().open(assetPath);
                fileSize = getFileSize(is);
                data = new byte[fileSize];
                int rsize = 0;
                if((rsize = is.read(data)) < fileSize){
                    data = null;
                }

                is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        // Null when neither source opened the file, or when both reads came up short.
        return data;
    }


}
