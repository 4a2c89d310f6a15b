/*
 * Declares what a painting view offers on top of the setting, pen and eraser contracts it extends:
 * binding a SpenPaintingDoc, bitmap capture, zoom and pan, smart scrolling, layer and background
 * bitmaps, undo and redo refresh, and stroke replay. It also registers listeners for touch, zoom,
 * pen, color picker, long press and replay events.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

public interface SpenPaintingViewInterface extends SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewEraserInterface {
   /**
    * Declared out of numeric order; the codes run 0 stopped, 1 playing, 2 paused, 3 complete.
    */
   int REPLAY_STATE_ON_COMPLETE = 3;
   int REPLAY_STATE_PAUSED = 2;

   int REPLAY_STATE_PLAYING = 1;
   int REPLAY_STATE_STOPPED = 0;

   void cancelStroke();

   Bitmap captureCurrentView(boolean includeBlank);

   Bitmap captureLayer(float ratio, int layerId);

   Bitmap capturePage(float ratio, int type);

   Bitmap captureRect(RectF rect);

   void close();

   void commitStroke();

   int getBlankColor();

   float getMaxZoomRatio();

   float getMinZoomRatio();

   PointF getPan();

   int getReplayDuration();

   int getReplayState();

   /**
    * Takes integer edges and returns a float RectF.
    */
   RectF getValidRect(int left, int top, int right, int bottom);

   float getZoomRatio();

   boolean isHorizontalSmartScrollEnabled();

   boolean isPaperEnabled();

   boolean isRulerEnabled();

   boolean isToolTipEnabled();

   boolean isVerticalSmartScrollEnabled();

   boolean isZoomable();

   boolean pauseReplay();

   boolean resumeReplay();

   void setBlankColor(int color);

   void setColorPickerListener(SpenColorPickerListener listener);

   /**
    * Unlike most setters here, this one reports an outcome through its boolean result.
    */
   boolean setForceStretchView(boolean stretch, int width, int height);

   /**
    * Needs both edge regions plus a response time and a velocity; the vertical variant below takes
    * the same shape with top and bottom regions.
    */
   void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion, Rect rightScrollRegion, int responseTime, int velocity);

   boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, int mode);

   /**
    * Overload that adds a target RectF and an extra option code to the basic layer background
    * call.
    */
   boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, RectF rect, int mode, int option);

   boolean setLayerBitmap(int layerId, Bitmap bitmap, int mode);

   void setLongPressListener(SpenLongPressListener listener);

   /**
    * The zoom limit setters return a boolean, while setZoom and setPan return nothing.
    */
   boolean setMaxZoomRatio(float ratio);

   boolean setMinZoomRatio(float ratio);

   void setMouseWheelZoomEnabled(boolean enable);

   /**
    * The isUpdate flag is passed alongside the document being bound.
    */
   boolean setPaintingDoc(SpenPaintingDoc paintingDoc, boolean isUpdate);

   void setPan(PointF position);

   void setPaperEnabled(boolean enable);

   void setPenChangeListener(SpenPenChangeListener listener);

   void setPenDetachmentListener(SpenPenDetachmentListener listener);

   void setPreTouchListener(SpenTouchListener listener);

   void setReplayListener(SpenLayeredReplayListener listener);

   boolean setReplayPosition(int position);

   boolean setReplaySpeed(int speed);

   void setRulerEnabled(boolean enable);

   void setToolTipEnabled(boolean enable);

   void setTouchListener(SpenTouchListener listener);

   boolean setTransparentBackgroundColor(boolean enable, int color);

   boolean setTransparentBackgroundImage(Bitmap bitmap, int mode);

   void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion, Rect bottomScrollRegion, int responseTime, int velocity);

   void setZoom(float centerX, float centerY, float ratio);

   void setZoomListener(SpenZoomListener listener);

   void setZoomable(boolean zoomable);

   /**
    * Each replay control returns a boolean; position and speed are plain ints.
    */
   boolean startReplay();

   boolean stopReplay();

   void update();

   /**
    * Undo and redo refresh each take the history entries as an array of
    * SpenPaintingDoc.HistoryUpdateInfo.
    */
   void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] userData);

   void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] userData);
}
