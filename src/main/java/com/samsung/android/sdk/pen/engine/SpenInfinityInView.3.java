package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    private SpenNotePad mNotePad;
    private SpenGLImageAnimation mImageAnimation;
    private SpenHapticSound mSpenHapticSound;

    private SpenControlBase mControl;

    private long nativeCanvas;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenControlListener mControlListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;

    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;


    private long mHoverEnterTime;
    private SpenHyperTextSpan mHoverSpan;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private float mMaxDeltaX;
    private float mMaxDeltaY;

    private boolean mIsStretch;
    private int mStretchWidth;
    private int mStretchHeight;
    private float mStretchXRatio;
    private float mStretchYRatio;
    private boolean mIsTouchPre;

    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    @Override
    public boolean setForceStretchView(boolean isStretch, int stretchWidth, int stretchHeight) {
        if (nativeCanvas == 0) {
            return false;
        }
        ArrayList<Object> args = new ArrayList<>();
        StretchInfo stretchInfo = new StretchInfo();
        mIsStretch = isStretch;
        stretchInfo.isStretch = isStretch;
        mStretchWidth = stretchWidth;
        stretchInfo.stretchWidth = stretchWidth;
        mStretchHeight = stretchHeight;
        stretchInfo.stretchHeight = stretchHeight;
        // Ratios reset to 1 so that a non-stretch call, or a zero bitmap size, never divides by
        // zero or keeps an old stretch.
        mStretchXRatio = 1;
        mStretchYRatio = 1;
        if (mIsStretch) {
            if (mBitmapWidth > 0) {
                mStretchXRatio = (float) mStretchWidth / mBitmapWidth;
            }

            if (mBitmapHeight > 0) {
                mStretchYRatio = (float) mStretchHeight / mBitmapHeight;
            }
        }

        // The native side receives the same values through command 1. The limits are then
        // recomputed, because the stretch ratios feed every max-delta formula.
        args.add(stretchInfo);
        Native_command(nativeCanvas, 1, args, args.size());
        deltaZoomSizeChanged();
        return true;
    }

    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas == 0) {
            // Native Engine has been released
            return;
        }

        // When stretched, the stretched size is reduced by the visible span and then divided back
        // by the stretch ratio. The limit then stays in unstretched bitmap units, the same units
        // as mDeltaX.
        if (mIsStretch) {
            mMaxDeltaX = (mStretchWidth - (float) mScreenWidth / mRatio) / mStretchXRatio;
        } else {
            mMaxDeltaX = mBitmapWidth - (float) mScreenWidth / mRatio;
        }
        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0;
        }
        // The current pan is pulled back inside the new limit, so a zoom-in followed by a zoom-out
        // never leaves the view past the page edge.
        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }
        // A positive getMaxHeight() overrides the computed vertical limit, so the canvas can
        // scroll past the bitmap height.
        if (getMaxHeight() > 0) {
            mMaxDeltaY = getMaxHeight();
        } else {
            if (mIsStretch) {
                mMaxDeltaY = (mStretchHeight - (float) mScreenHeight / mRatio) / mStretchYRatio;
            } else {
                mMaxDeltaY = mBitmapHeight - (float) mScreenHeight / mRatio;
            }
        }
        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0;
        }
        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }
        if (mIsStretch) {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio * mStretchYRatio);
        } else {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio);
        }
        // The drawn area is the scaled bitmap cropped to the screen. Example: a scaled width of
        // 500 on an 800 screen gives 500, which then centres at start X (800 - 500) / 2 = 150.
        mRtoBmpItstScrWidth = ((mRatioBitmapWidth >= mScreenWidth) ? mScreenWidth : mRatioBitmapWidth);
        mRtoBmpItstScrHeight = ((mRatioBitmapHeight >= mScreenHeight) ? mScreenHeight : mRatioBitmapHeight);

        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0f);
        // The vertical offset is only recomputed while the note pad is absent or disabled.
        // Otherwise the previous mScreenStartY is kept.
        if (mNotePad != null && !mNotePad.isEnabled()) {
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
        }
    }

    /**
     * Recomputes the pan limits and the visible area, then pushes them to the gesture detector,
     * scroll bar and haptics. All three must see the same numbers.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            if (getMaxHeight() > 0) {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, getMaxHeight());
            } else {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
            }
        }
        if (mScroll != null) {
            // The vertical scroll range passed here excludes one visible screen height in page
            // units: the visible height divided by mRatio.
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY - mRtoBmpItstScrHeight/ mRatio, mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        Log.d("SpenInfinityInView", "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY
                + ", ScreenWidth : " + mRtoBmpItstScrWidth + ", ScreenHeight : " + mRtoBmpItstScrHeight);
    }

    /**
     * Called with a new pan and zoom. The fields must be stored before deltaZoomSizeChanged(),
     * because that method clamps them. The listener receives the raw dx, dy and r, not the clamped
     * values.
     */
    private void onZoom(float dx, float dy, float r) {
        if (nativeCanvas == 0) {
            // Native Engine has been released
            return;
        }

        mDeltaX = dx;
        mDeltaY = dy;
        mRatio = r;

        updateDottedLine();
        updateHighlight();
        deltaZoomSizeChanged();

        if (mPageDragHandler != null) {
            mPageDragHandler.setPanY(mDeltaY);
        }

        if (mImageAnimation != null) {
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if (mZoomListener != null) {
            mZoomListener.onZoom(dx, dy, r);
        }

        // Text boxes and shapes refit their layout to the new zoom before the control's generic
        // onZoom runs.
        if (mControl != null) {
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox)mControl).fitInternal(false);
            } else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape)mControl).fitInternal(false);
            }

            mControl.onZoom();
        }
    }

    private void onColorPickerChanged(int x, int y, int color) {
        Log.d("SpenInfinityInView", "onColorPickerChanged color" + color);
        if (mColorPickerListener == null) {
            return;
        }

        // For text controls, the control's own pixel at the pick point is alpha-blended over the
        // canvas colour, and the result is made opaque. Example: overlay alpha 128 gives about
        // half of each colour. A pixel value of 0 leaves the colour unchanged.
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            // Blend the control's pixel over the picked canvas color
            int canvasPixel = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
            if (canvasPixel != 0) {
                float overlayAlpha = (Color.alpha(canvasPixel) / 255.0f);
                float defaultAlpha = 1.0f - overlayAlpha;
                int a = 255;
                int r = (int) (Color.red(canvasPixel) * overlayAlpha + Color.red(color) * defaultAlpha);
                int g = (int) (Color.green(canvasPixel) * overlayAlpha + Color.green(color) * defaultAlpha);
                int b = (int) (Color.blue(canvasPixel) * overlayAlpha + Color.blue(color) * defaultAlpha);

                color = Color.argb(a, r, g, b);
            }
        }

        mColorPickerListener.onChanged(color, x, y);
    }

    private void onProgressChanged(int progress, int totalRepeat) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, totalRepeat);
        }
    }

    private void onProgressChanged(int progress, int progressMode, int totalRepeat) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, totalRepeat);
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(progress, progressMode, totalRepeat);
        }
    }

    private void onCompleted() {
        Log.d("SpenInfinityInView", "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    /**
     * Builds an edit control for the selected objects. It returns false when nothing was set up.
     * It returns true when a control was set, or when the listener declined creation.
     */
    private boolean onSelectObject(final ArrayList<SpenObjectBase> objectList,
                                   int type, int controlType, float downX, float downY, int style) {

        // When the same list is reported again with controlType 0 while a control is already open,
        // the current control is kept.
        if (mControl != null
                && controlType == 0
                && objectList.equals(mSelectObjectList)) {
            return false;
        }

        if (mControl != null) {
            // An open control that ignores touch blocks any new selection.
            if (!mControl.isTouchEnabled()) {
                return false;
            }
            closeControl();
        }

        // mSelectObjectList must already be non-null here. The old list is emptied before it is
        // replaced by objectList.
        if (!mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<>();
        }
        mSelectObjectList = objectList;
        if (mSelectObjectList == null) {
            Log.d("SpenInfinityInView", "onSelectObject ObjectList is nulll");
            return false;
        }
        if (mSelectObjectList.size() == 0) {
            Log.d("SpenInfinityInView", "onSelectObject : selected list size is zero.");
            return false;
        }

        ArrayList<Rect> rectList = new ArrayList<>();
        ArrayList<SpenContextMenuItemInfo> contextMenuInfo = new ArrayList<>();
        ArrayList<Integer> styleList = new ArrayList<>();
        PointF tapPoint = new PointF(downX, downY);
        RectF tempRectF = new RectF();
        Rect boundaryRect = new Rect(0, 0, 0, 0);

        Log.d("SpenInfinityInView", "onSelectObject : objectList.size() =" + mSelectObjectList.size());
        // Object rectangles are converted to screen coordinates with the current pan and zoom, and
        // their union forms boundaryRect. Any null entry aborts the whole selection.
        for (int i = 0; i < mSelectObjectList.size(); i++) {
            SpenObjectBase selectObject = mSelectObjectList.get(i);
            if (selectObject == null) {
                Log.d("SpenInfinityInView", "onSelectObject : object is null.");
                return false;
            }

            Rect objectRect = new Rect();
            SpenEngineUtil.relativeCoordinate(tempRectF, selectObject.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRectF.round(objectRect);

            rectList.add(objectRect);
            boundaryRect.union(objectRect);
        }
        Log.d("SpenInfinityInView", "onSelectObject : boundaryRect finished");
        // Style 0 is the default. The listener may change it before it is applied to the control.
        styleList.add(0);

        // Multi-selection always uses a list control, whatever the object types are.
        if (mSelectObjectList.size() > 1) {
            if (mControlListener != null && !mControlListener.onCreated(mSelectObjectList,
                    rectList, contextMenuInfo, styleList, controlType, tapPoint)) {
                return true;
            }
            // Objects are only selected in the document when nothing is selected yet. A selection
            // that is already present is kept as it is.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(mSelectObjectList);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }
            SpenControlList controlList = new SpenControlList(mContext, mPageDoc);
            controlList.setStyle(styleList.get(0));
            controlList.setContextMenu(contextMenuInfo);
            controlList.setObject(mSelectObjectList);
            controlList.setDrawHighlight(true);
            setControl(controlList);
            return true;
        }

        SpenObjectBase selectObject = mSelectObjectList.get(0);

        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(selectObject);
            } catch (IllegalArgumentException e) {
                Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        SpenControlBase control = null;
        int objectType = selectObject.getType();
        switch (objectType) {
            case 8:
                Log.d("SpenInfinityInView", "TYPE_LINE");
                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine) control).setObject((SpenObjectLine) selectObject);
                break;

            case 4:
                Log.d("SpenInfinityInView", "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer) control).setObject((SpenObjectContainer) selectObject);
                break;

            case 3:
                Log.d("SpenInfinityInView", "TYPE_IMAGE");
                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage) control).setObject((SpenObjectImage) selectObject);
                break;

            case 2:
                Log.d("SpenInfinityInView", "TYPE_TEXT_BOX");
                boolean isEditableAtNextLongPress = false;
                // A text box becomes editable only when no tool type from 1 to 4 has action 6 and
                // controlType is not 2.
                if (getToolTypeAction(1) != 6 &&
                        getToolTypeAction(2) != 6 &&
                        getToolTypeAction(3) != 6 &&
                        getToolTypeAction(4) != 6 &&
                        controlType != 2) {
                    isEditableAtNextLongPress = true;
                }
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) selectObject, mTextSettingInfo);
                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox) control).setObject((SpenObjectTextBox) selectObject);
                // The soft keyboard is only enabled for a plain selection of an editable text box,
                // and only when the previous input was touch.
                if (controlType == 0 && isEditableAtNextLongPress) {
                    ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox) control).setEditable(isEditableAtNextLongPress);
                break;

            case 7:
                Log.d("SpenInfinityInView", "TYPE_SHAPE");
                boolean isTextMode = false;
                // A shape enters text mode only when a tool type from 1 to 3 has action 7 and
                // controlType is 1.
                if ((getToolTypeAction(1) == 7 ||
                        getToolTypeAction(2) == 7 ||
                        getToolTypeAction(3) == 7) &&
                        controlType == 1) {
                    isTextMode = true;
                }
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) selectObject, mTextSettingInfo);
                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) selectObject);
                if (isTextMode) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlShape) control).setEditable(isTextMode);
                break;

            case 1:
                Log.d("SpenInfinityInView", "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke) control).setObject((SpenObjectStroke) selectObject);
                control.setDrawHighlight(true);
                break;

            default:
                break;
        }
        // A listener returning false takes over the selection: no control is installed, and true
        // is still returned.
        if (mControlListener != null && !mControlListener.onCreated(mSelectObjectList, rectList,
                contextMenuInfo, styleList, controlType, tapPoint)) {
            return true;
        }

        if (control != null) {
            control.setStyle(styleList.get(0));
            control.setContextMenu(contextMenuInfo);
            control.setFocusable(true);
            control.requestFocus();
            control.setNextFocusDownId(R.id.scrollView1);
            // Once the control gains focus, a DPAD_RIGHT key-down is sent to it.
            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && mControl != null) {
                        mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                                new KeyEvent(KeyEvent.ACTION_DOWN,
                                        KeyEvent.KEYCODE_DPAD_RIGHT));
                    }
                }
            });
            setControl(control);
            return true;
        }
        return false;
    }

    /**
     * Shape hyperlinks are passed to the listener wrapped in a temporary text box that carries the
     * shape's text, spans and paragraphs, so the listener only handles one type.
     */
    private void onHyperText(String text, int index, int objectID) {
        if (mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase object = mPageDoc.getObjectByRuntimeHandle(objectID);
            if (object.getType() == 2) {
                mHyperTextListener.onSelected(text, index, (SpenObjectTextBox) object);
            } else if (object.getType() == 7) {
                SpenObjectTextBox textBox = new SpenObjectTextBox(false);
                SpenObjectShape shape = (SpenObjectShape)object;
                textBox.setText(shape.getText());
                textBox.setTextSpan(shape.getTextSpan());
                textBox.setTextParagraph(shape.getTextParagraph());
                mHyperTextListener.onSelected(text, index, textBox);
            }
        }
    }

    /**
     * Clears hover-link state. Any hover popup is dismissed only if a span was hovered. An enter
     * time of -1 marks that no hover is in progress.
     */
    private void resetVariableForHoverHyperText() {
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }

}
