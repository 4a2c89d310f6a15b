/*
 * Drives pen sound feedback through SmpsManager for stylus, mouse and eraser touches on a drawing
 * canvas. registerPensoundSolution must run first: it checks the BLUETOOTH permission and the
 * SmpsManager.isSupport flag, builds the manager and looks up the pen category indices. Until
 * mSmps exists, onTouchHaptic returns at once. setPenSize, setEraserSize, setRemoverSize and
 * setScreenInfo store the thickness values and canvas frame that onTouchHaptic applies at each
 * ACTION_DOWN before it passes events to generateSound. cancelStroke mutes the rest of a stroke
 * until the next ACTION_DOWN, and close releases both the manager and the size lookup.
 */
package com.samsung.android.sdk.pen.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.samsung.android.sdk.pen.settingui.SpenSettingPenSizeManager;
import com.samsung.audio.SmpsManager;

public class SpenHapticSound {
    private static final String TAG = "SpenHapticSound";

    /**
     * Fully qualified pen names that setPenSize compares against to pick a sound category; the
     * Eraser name is also passed to getMaximumPenSize in onTouchHaptic.
     */
    private static final String penNamePencil = "com.samsung.android.sdk.pen.pen.preload.Pencil";
    private static final String penNamePencil2 = "com.samsung.android.sdk.pen.pen.preload.Pencil2";
    private static final String penNamePencil3 = "com.samsung.android.sdk.pen.pen.preload.Pencil3";
    private static final String penNameCrayon = "com.samsung.android.sdk.pen.pen.preload.Crayon";
    private static final String penNameCrayon2 = "com.samsung.android.sdk.pen.pen.preload.Crayon2";
    private static final String penNameEraser = "com.samsung.android.sdk.pen.pen.preload.Eraser";

    private static final String penNameBrush = "com.samsung.android.sdk.pen.pen.preload.Brush";
    private static final String penNameChineseBrush = "com.samsung.android.sdk.pen.pen.preload.ChineseBrush";
    private static final String penNameWaterColorBrush = "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush";
    private static final String penNameOilBrush2 = "com.samsung.android.sdk.pen.pen.preload.OilBrush2";
    private static final String penNameOilBrush3 = "com.samsung.android.sdk.pen.pen.preload.OilBrush3";
    private static final String penNameBrushPen = "com.samsung.android.sdk.pen.pen.preload.BrushPen";
    private static final String penNameAirBrushPenPen = "com.samsung.android.sdk.pen.pen.preload.AirBrushPen";

    private static final String penNameInkPen = "com.samsung.android.sdk.pen.pen.preload.InkPen";
    private static final String penNameFountainPen = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    private static final String penNameObliquePen = "com.samsung.android.sdk.pen.pen.preload.ObliquePen";

    private static final String penNameMarker = "com.samsung.android.sdk.pen.pen.preload.Marker";
    private static final String penNameMarker2 = "com.samsung.android.sdk.pen.pen.preload.Marker2";
    private static final String penNameMagicPen = "com.samsung.android.sdk.pen.pen.preload.MagicPen";

    /**
     * Taken from SmpsManager.isSupport during registration and forced false when the permission is
     * missing, the support field cannot be linked, or building the manager throws; every sound
     * call checks it.
     */
    private boolean bIsSupportPenSound = false;
    private SmpsManager mSmps = null;
    /**
     * Normalised thickness from setPenSize, 0 at the pen's minimum size, used for stylus strokes.
     */
    private float mPenSize;
    /**
     * Raw sizes that are divided by the Eraser maximum only when a stroke starts in onTouchHaptic.
     */
    private float mRemoverSize;
    private float mEraserSize;
    /**
     * Canvas frame from setScreenInfo; a touch must fall strictly inside it to make sound.
     */
    private int mRatioFrameWidth;
    private int mRatioFrameHeight;
    private int mFrameStartX;
    private int mFrameStartY;
    /**
     * Sound indices returned by getPenIndex; they stay -1 until registration succeeds.
     */
    private int mIndexPencil = -1;
    private int mIndexMarker = -1;
    private int mIndexBrush = -1;
    private int mIndexEraser = -1;
    /**
     * Index chosen by setPenSize. It is kept across unregister, so a later registration restores
     * it; when it is still -1, registration defaults it to the pencil index.
     */
    private int activePen = -1;
    /**
     * Set by cancelStroke and cleared at each ACTION_DOWN.
     */
    private boolean mIsCancelStroke = false;

    private SpenSettingPenSizeManager mSpenSettingPenSizeManager = null;
    private Context mContext = null;

    public SpenHapticSound(Context context) {
        mContext = context;
        mSpenSettingPenSizeManager = new SpenSettingPenSizeManager(context);
    }

    public synchronized void close() {
        unregisterPensoundSolution();
        mSpenSettingPenSizeManager.close();
        mContext = null;
    }

    public synchronized void registerPensoundSolution() {

        // Without BLUETOOTH permission, any existing manager is destroyed so that no sound path
        // stays live.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED){
            Log.e(TAG, "Smps is disabled in this model - Application do not have BLUETOOTH permission.");
            bIsSupportPenSound = false;

            if(mSmps!=null){
                Log.d(TAG,"Smps onDestroy() - Start");
                mSmps.onDestroy();
                mSmps = null;
                Log.d(TAG,"Smps onDestroy() - End");
            }
            return;
        }

        // Reading isSupport can fail at link time when the native library or the field is absent;
        // these errors disable sound instead of propagating.
        try{
            bIsSupportPenSound = SmpsManager.isSupport;
        } catch(UnsatisfiedLinkError | NoClassDefFoundError | ExceptionInInitializerError | NoSuchFieldError e){
            Log.e(TAG, "Smps is disabled in this model by "+e.getClass().getSimpleName());
            bIsSupportPenSound = false;
            return;
        }

        // The null check on mSmps makes repeated registration a no-op while a manager exists.
        if(bIsSupportPenSound && mSmps == null) {
            Log.d(TAG, "registerPensoundSolution() - Start");
            try {
                mSmps = new SmpsManager(mContext);
                // Pen categories: 1 pencil, 2 marker, 3 brush, 4 eraser
                mIndexPencil = mSmps.getPenIndex(1);
                mIndexMarker = mSmps.getPenIndex(2);
                mIndexBrush = mSmps.getPenIndex(3);
                mIndexEraser = mSmps.getPenIndex(4);
                if (activePen != -1) {
                    mSmps.setActivePen(activePen);
                } else if (mIndexPencil != -1) {
                    activePen = mIndexPencil;
                    mSmps.setActivePen(activePen);
                }
                Log.d(TAG, "registerPensoundSolution() - Success");

            } catch (Exception e) {
                bIsSupportPenSound = false;
                Log.e(TAG, "Smps is disabled in this model - SmpsManager() New is failed.");
                Log.e(TAG, "" + e.getMessage());

                if(mSmps!=null){
                    Log.d(TAG,"Smps onDestroy() - Start");
                    mSmps.onDestroy();
                    mSmps = null;
                    Log.d(TAG,"Smps onDestroy() - End");
                }
            }
        }
    }

    public synchronized void unregisterPensoundSolution() {
        if(bIsSupportPenSound && mSmps != null) {
            Log.d(TAG,"unregisterPensoundSolution() - Start");
            mSmps.onDestroy();
            mSmps = null;
            Log.d(TAG,"unregisterPensoundSolution() - End");
        }
    }

    /**
     * Returns false on every path, so the caller's own touch handling always continues; sound is
     * only a side effect.
     */
    public synchronized boolean onTouchHaptic(MotionEvent event, int toolType) {
        if(mSmps == null){
            Log.e(TAG,"onTouchHaptic - Smps is null");
            return false;
        }
        int action = event.getActionMasked();
        // Only stylus, mouse, eraser and tool type 8 produce sound; finger touches return here.
        if (toolType != MotionEvent.TOOL_TYPE_STYLUS
                && toolType != 8
                && toolType != MotionEvent.TOOL_TYPE_MOUSE
                && toolType != MotionEvent.TOOL_TYPE_ERASER) {
            return false;
        }

        // Calculate the event x,y is in update area in canvasView or not. (checking InImg(event x, y)
        float x = event.getX();
        float y = event.getY();
        // The cancel flag is cleared before it is tested, so each new stroke starts audible.
        if(action == MotionEvent.ACTION_DOWN){
            Log.i(TAG,"onTouchHaptic - ACTION_DOWN");
            mIsCancelStroke = false;
        }
        if(mIsCancelStroke){
            Log.i(TAG,"onTouchHaptic - cancelStroke");
            return false;
        }

        // Edges are excluded: with start 0 and width 100, both x = 0 and x = 100 are rejected.
        // Until setScreenInfo supplies a nonzero frame, every point is rejected.
        if (x <= mFrameStartX || x >= mFrameStartX+mRatioFrameWidth || y <= mFrameStartY || y >= mFrameStartY+mRatioFrameHeight){
            Log.e(TAG,"onTouchHaptic - event is out of canvas");
            return false;
        }

        if(bIsSupportPenSound) {
            // Pen and thickness are set only at ACTION_DOWN, and moves reuse them. A mouse gets
            // the pencil sound with the eraser size ratio, and an eraser tip gets the eraser sound
            // with the remover ratio; for example, remover 20 over an Eraser maximum of 80 gives
            // 0.25.
            if(action == MotionEvent.ACTION_DOWN) {
                if(toolType==MotionEvent.TOOL_TYPE_MOUSE){
                    mSmps.setActivePen(mIndexPencil);
                    mSmps.setThickness(mEraserSize / mSpenSettingPenSizeManager.getMaximumPenSize(penNameEraser));
                }else if(toolType==MotionEvent.TOOL_TYPE_ERASER){
                    mSmps.setActivePen(mIndexEraser);
                    mSmps.setThickness(mRemoverSize / mSpenSettingPenSizeManager.getMaximumPenSize(penNameEraser));
                }else{
                    mSmps.setActivePen(activePen);
                    mSmps.setThickness(mPenSize);
                }

            }
            Log.d(TAG, "onTouchHaptic - generateSound() - " + activePen);
            mSmps.generateSound(event);
        }
        return false;
    }

    /**
     * Maps the pen name to one of three categories (the Eraser name counts as pencil); an unlisted
     * name keeps the previous activePen but still updates thickness.
     */
    public synchronized void setPenSize(String penName, float size) {
        if(bIsSupportPenSound && mSmps != null && penName != null)
        {
            if(penName.equals(penNameInkPen) || penName.equals(penNamePencil)|| penName.equals(penNamePencil2)|| penName.equals(penNamePencil3)||
                    penName.equals(penNameFountainPen)|| penName.equals(penNameObliquePen)||penName.equals(penNameCrayon) || penName.equals(penNameCrayon2) || penName.equals(penNameEraser)) {
                activePen = mIndexPencil;
            } else if(penName.equals(penNameBrush) || penName.equals(penNameChineseBrush) || penName.equals(penNameWaterColorBrush) || penName.equals(penNameOilBrush2)|| penName.equals(penNameOilBrush3)|| penName.equals(penNameBrushPen)|| penName.equals(penNameAirBrushPenPen)) {
                activePen = mIndexBrush;
            } else if (penName.equals(penNameMarker) || penName.equals(penNameMarker2)|| penName.equals(penNameMagicPen)) {
                activePen = mIndexMarker;
            }
            mSmps.setActivePen(activePen);

            //Set Pensize ((size - min) / (max - min))
            if(size == mSpenSettingPenSizeManager.getMinimumPenSize(penName)){
                mPenSize = 0.0f;
                mSmps.setThickness(mPenSize);
            }else{
                mPenSize = (size-mSpenSettingPenSizeManager.getMinimumPenSize(penName)) / (mSpenSettingPenSizeManager.getMaximumPenSize(penName)-mSpenSettingPenSizeManager.getMinimumPenSize(penName));
                mSmps.setThickness(mPenSize);
            }
        }
    }
    /**
     * Stored only; it takes effect at the next mouse ACTION_DOWN.
     */
    public void setEraserSize(float size){
        mEraserSize = size;
    }
    /**
     * Stored only; it takes effect at the next eraser-tip ACTION_DOWN.
     */
    public void setRemoverSize(float size){
        mRemoverSize = size;
    }

    public void setScreenInfo(int width, int height, int startX, int startY){
        // The start offsets are written only when width or height changes, so a call with the same
        // size keeps the old start point.
        if(mRatioFrameWidth != width || mRatioFrameHeight != height){
            mRatioFrameWidth = width;
            mRatioFrameHeight = height;
            mFrameStartX = startX;
            mFrameStartY = startY;
        }
    }

    /**
     * Suppresses sound for the remaining events of the current stroke, until the next ACTION_DOWN
     * resets it.
     */
    public void cancelStroke() {
        Log.d(TAG, "cancelStroke");
        mIsCancelStroke = true;
    }
}
