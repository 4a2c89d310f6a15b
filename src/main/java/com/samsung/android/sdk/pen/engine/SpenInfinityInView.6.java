package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;

/**
 * Java-side facade over a native canvas addressed by nativeCanvas. Almost every public method
 * first checks nativeCanvas == 0 and then returns a neutral value (0, false, null) or does
 * nothing, so callers may use the view before the native side exists or after it is gone.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "SpenInfinityInView";
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private SpenControlBase mControl;
    private SpenPageDoc mPageDoc = null;


    private Paint mBlackPaint;

    private SpenSettingPenInfo mPenInfo;

    private SpenNotePad mNotePad;

    private boolean mIsStrokeDrawing;

    private boolean mIsEraserDrawing;

    private long nativeCanvas;

    private SpenEraserChangeListener mEraserChangeListener = null;

    private SpenRemoverChangeListener mRemoverChangeListener = null;

    private SpenPenChangeListener mPenChangeListener = null;

    private SpenGLPageDragHandler mPageDragHandler = null;

    // support tooltip
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private boolean mIsStretch;
    private float mStretchXRatio;
    private float mStretchYRatio;

    // toolAction is a tool action value as returned by getToolTypeAction(), not a MotionEvent tool type
    private void setHoverPointer(int toolAction) {

        // Actions 2 and 8 show the pen preview image, built from the native pen style, color and
        // size.
        if ((toolAction == 2) || (toolAction == 8)) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas),
                    Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));

        } else if (toolAction == 3) {
            // Only the eraser branch checks mToolTip for null; the other branches use it directly.
            if (mToolTip != null) {
                // In stretch mode the eraser image is drawn with the separate X and Y ratios, so
                // it matches the stretched display.
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                            Native_getEraserSize(nativeCanvas), mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip
                            .getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
                }

                mHoverPointer.setPenHoverPoint(null);
            } else {
                mHoverPointer.setPointerDrawable(null);
                mHoverPointer.setPenHoverPoint(null);
            }

        } else if (toolAction == 4) {
            int rType = Native_getRemoverType(nativeCanvas);

            // Remover types other than 0 and 1 leave the drawable unchanged, but the hover point
            // is still cleared below.
            if (rType == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }

            } else if (rType == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
            mHoverPointer.setPenHoverPoint(null);

        } else if (toolAction == 5) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);

        } else if (toolAction == 6) {
            int type = Native_getSelectionType(nativeCanvas);
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(type));
            mHoverPointer.setPenHoverPoint(null);

        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        // 0 means no action, because no native canvas exists to ask.
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getToolTypeAction(nativeCanvas, toolType);
    }

    private Context mContext = null;

    @Override
    public void setZoomable(boolean zoomable) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_enableZoom(nativeCanvas, zoomable);
    }

    @Override
    public boolean isZoomable() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isZoomable(nativeCanvas);
    }

    @Override
    public void setZoom(float zoomRatio, float panX, float panY) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_setZoom(nativeCanvas, zoomRatio, panX, panY);
        // The notepad is refreshed after a zoom change so it follows the new zoom.
        updateNotepad();
    }

    @Override
    public float getZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }

        return Native_getZoomRatio(nativeCanvas);
    }

    @Override
    public PointF getFrameStartPosition() {
        if (nativeCanvas == 0) {
            return null;
        }

        // The frame start is the stored screen offset, not a native value, so it stays at 0,0
        // unless something else sets these fields.
        return new PointF(mScreenStartX, mScreenStartY);
    }

    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMaxZoomRatio(nativeCanvas, maxZoomRatio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }

        return Native_getMaxZoomRatio(nativeCanvas);
    }

    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMinZoomRatio(nativeCanvas, minZoomRatio);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }

        return Native_getMinZoomRatio(nativeCanvas);
    }

    @Override
    public void setPan(PointF panPoint) {
        if (nativeCanvas == 0) {
            return;
        }

        // A positive pan component turns off cursor checking on scroll for an active text box or
        // shape control, so that control does not fight the pan. The native call always follows.
        if (panPoint.x > 0 || panPoint.y > 0) {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                if (mControl instanceof SpenControlTextBox) {
                    ((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);

                } else if (mControl instanceof SpenControlShape) {
                    ((SpenControlShape) mControl).setCheckCursorOnScroll(false);
                }
            }
        }

        // The last argument is always true here.
        Native_setPan(nativeCanvas, panPoint.x, panPoint.y, true);
    }

    @Override
    public PointF getPan() {
        if (nativeCanvas == 0) {
            return null;
        }

        PointF panPoint = new PointF();
        Native_getPan(nativeCanvas, panPoint);
        return panPoint;
    }

    @Override
    public void setBlankColor(int blankColor) {
        if (nativeCanvas == 0) {
            return;
        }

        // mBlackPaint holds the blank color on the Java side; getBlankColor reads it back from
        // here, and the drag handler gets the same paint.
        mBlackPaint.setColor(blankColor);
        Native_setBlankColor(nativeCanvas, blankColor);
        if (mPageDragHandler != null) {
            mPageDragHandler.setPaint(mBlackPaint);
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return mBlackPaint.getColor();
    }

    @Override
    public int getCanvasWidth() {
        if (nativeCanvas == 0) {
            return 0;
        }

        // With no page attached the size is 0, which also makes the derived default text size 0.
        return (mPageDoc != null) ? mPageDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return (mPageDoc != null) ? mPageDoc.getHeight() : 0;
    }

    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;

    // ------- MagicPen
    private boolean mMagicPenEnabled = true;

    @Override
    public void setBackgroundColorChangeListener(Object senderObject,
                                                 SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        // A null sender leaves the current listener in place; a null listener with a non-null
        // sender clears it.
        if (senderObject == null) {
            return;
        }
        Log.d(TAG, "setBackgroundColorListener");
        mBackgroundColorChangeListener = listener;

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // Magic pen counts as enabled when the page background is fully opaque (alpha byte
            // 0xFF) or the page has a background image. For example, 0x80FFFFFF gives alpha 0x80,
            // so the state is false unless an image is present.
            boolean currentState = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF
                    | mPageDoc.hasBackgroundImage();

            // The listener fires only when the computed state differs from the cached
            // mMagicPenEnabled, so setting the same listener again does not repeat the callback.
            if (currentState != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(currentState);
                mMagicPenEnabled = currentState;
            }
        }
    }

    // support TextSetting
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo spenSettingTextInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        if (spenSettingTextInfo == null) {
            return;
        }

        Log.d(TAG, "setTextSettingInfo()\nfont size = " + spenSettingTextInfo.size);
        // While a control is active, the settings go to the control's object and the listeners get
        // mode 2 (type 2 for a text object, type 7 for a shape). mTextSettingInfo keeps its old
        // value in this case.
        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                ((SpenTextBoxInterface) mControl).setTextSettingInfo(spenSettingTextInfo);
            }

            SpenObjectBase objectBase = mControl.getObjectBase();

            if (objectBase != null) {
                if (objectBase.getType() == 2) {
                    if (mTextChangeListener != null) {
                        mTextChangeListener.onChanged(spenSettingTextInfo, 2);
                    }

                } else if (objectBase.getType() == 7) {
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(spenSettingTextInfo, 2);
                    }
                }
            }
            return;
        }

        mTextSettingInfo = spenSettingTextInfo;

        if (mIsToolTip && mHoverPointer != null) {
            // The pointer is cleared only when no tool type maps to action 5. Action 5 has its own
            // hover image, and that image has to stay.
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {

                mHoverPointer.setPointerDrawable(null);
            }
        }

        if (mTextSettingInfo != null) {
            if (mTextSettingInfo.size < 0) {
                // A negative size means "use the default", which scales with page width: a
                // 1000-wide canvas gives 1000 / 200 * 10 = 50.
                mTextSettingInfo.size = (float) (getCanvasWidth() / 200.0) * 10.0f;
            }

            if (mTextSettingInfo.style < 0) {
                mTextSettingInfo.style = 0;
            }
        }

        if (mTextChangeListener != null) {
            // Mode 1 tells listeners that the default for new text changed, not that a selected
            // object changed.
            mTextChangeListener.onChanged(mTextSettingInfo, 1);
        }

        if (mShapeChangeListener != null) {
            mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
        }
    }

    private SpenSettingTextInfo mTextSettingInfo = null;

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        // With a text-box control active, the control's own settings are returned instead of the
        // stored defaults.
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            return ((SpenTextBoxInterface) mControl).getTextSettingInfo();

        } else {
            SpenSettingTextInfo settingInfo = new SpenSettingTextInfo();

            // This scaled default size is used only when no text settings were stored; otherwise
            // the stored size below replaces it.
            settingInfo.size = settingInfo.size * (float) (getCanvasWidth() / 200.0);

            if (mTextSettingInfo != null) {
                settingInfo.style = mTextSettingInfo.style;
                settingInfo.color = mTextSettingInfo.color;
                settingInfo.size = mTextSettingInfo.size;

                settingInfo.font = mTextSettingInfo.font;
                settingInfo.align = mTextSettingInfo.align;
                settingInfo.lineIndent = mTextSettingInfo.lineIndent;
                settingInfo.lineSpacing = mTextSettingInfo.lineSpacing;
                settingInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
                settingInfo.bulletType = mTextSettingInfo.bulletType;
                settingInfo.isRTLmode = mTextSettingInfo.isRTLmode;
            }
            return settingInfo;
        }
    }

    private SpenHapticSound mSpenHapticSound;

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penSettingInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        // Pen changes are ignored while a stroke is in progress, so the style of a stroke cannot
        // change partway through.
        if (mIsStrokeDrawing == true) {
            return;
        }

        if (penSettingInfo == null) {
            return;
        }

        Log.i(TAG, "<<=== setPenSettingInfo =====");
        Log.i(TAG, "setPenSettingInfo name=" + penSettingInfo.name);
        Log.i(TAG, "setPenSettingInfo size=" + penSettingInfo.size);
        Log.i(TAG, "setPenSettingInfo sizeLevel=" + penSettingInfo.sizeLevel);
        Log.i(TAG, "setPenSettingInfo color=" + penSettingInfo.color);
        // A nonzero sizeLevel wins over size: the size is recomputed from the level and written
        // back into the caller's object before it is copied and passed on.
        if (penSettingInfo.sizeLevel != 0) {
            penSettingInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, penSettingInfo.name,
                    penSettingInfo.sizeLevel);
            Log.i(TAG, "setPenSettingInfo size2=" + penSettingInfo.size);
        }
        Log.i(TAG, "===== setPenSettingInfo ===>>");

        mPenInfo.name = penSettingInfo.name;
        mPenInfo.size = penSettingInfo.size;
        mPenInfo.sizeLevel = penSettingInfo.sizeLevel;
        mPenInfo.color = penSettingInfo.color;
        mPenInfo.isCurvable = penSettingInfo.isCurvable;
        mPenInfo.isEraserEnabled = penSettingInfo.isEraserEnabled;
        mPenInfo.advancedSetting = penSettingInfo.advancedSetting;
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(penSettingInfo.name, penSettingInfo.color,
                        penSettingInfo.size));

                // The pen hover point is set only when the stylus action is 2 or 8, the same pen
                // actions that setHoverPointer handles.
                if (getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 2
                        || getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 8) {
                    mHoverPointer.setPenHoverPoint(penSettingInfo.name);
                }
            }
        }
        // The native canvas is updated after the hover drawable is built from penSettingInfo.
        // Listeners and the notepad are told afterwards, so they see the final state.
        Native_setPenStyle(nativeCanvas, penSettingInfo.name);
        Native_setPenColor(nativeCanvas, penSettingInfo.color);
        Native_setPenSize(nativeCanvas, penSettingInfo.size);
        Native_enablePenCurve(nativeCanvas, penSettingInfo.isCurvable);
        Native_setAdvancedSetting(nativeCanvas, penSettingInfo.advancedSetting);

        if (mNotePad != null) {
            mNotePad.setPenSettingInfo(penSettingInfo);
            // The notepad mirrors the hover pointer drawable only when one exists, so a null
            // drawable never clears the notepad's pointer.
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mSpenHapticSound != null) {
            // The haptic size is read back from the native canvas, so it reflects any adjustment
            // the native side made rather than the requested size.
            mSpenHapticSound.setPenSize(penSettingInfo.name, Native_getPenSize(nativeCanvas));
        }

        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(penSettingInfo);
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        // name, size, color, curve and advanced setting are refreshed from native; sizeLevel and
        // isEraserEnabled keep the last values set from Java. A copy is returned so callers cannot
        // change mPenInfo.
        mPenInfo.name = Native_getPenStyle(nativeCanvas);
        mPenInfo.size = Native_getPenSize(nativeCanvas);
        mPenInfo.color = Native_getPenColor(nativeCanvas);
        mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
        mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);

        return new SpenSettingPenInfo(mPenInfo);
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eraserInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        // Eraser changes are ignored while an erase is in progress.
        if (mIsEraserDrawing == true) {
            return;
        }

        if (eraserInfo == null) {
            return;
        }

        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {

                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size));
                }
            }
        }

        Native_setEraserType(nativeCanvas, eraserInfo.type);
        Native_setEraserSize(nativeCanvas, eraserInfo.size);

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setEraserSettingInfo(eraserInfo);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(eraserInfo);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingEraserInfo settingInfo = new SpenSettingEraserInfo();

        settingInfo.size = Native_getEraserSize(nativeCanvas);
        settingInfo.type = Native_getEraserType(nativeCanvas);

        return settingInfo;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo settingInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        // Unlike the pen and eraser setters, a null remover info is an error rather than a silent
        // no-op.
        if (settingInfo == null)
            SpenError.ThrowUncheckedException(7, " info instance must not be null");

        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {

                // Remover type 0 uses a 20-size hover image and type 1 a 40-size one; for any
                // other type the current pointer drawable is kept.
                if (settingInfo.type == 0) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio,
                                mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    }

                } else if (settingInfo.type == 1) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio,
                                mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
                }
            }
        }

        Native_setRemoverType(nativeCanvas, settingInfo.type);
        Native_setRemoverSize(nativeCanvas, settingInfo.size);
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setRemoverSettingInfo(settingInfo);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(settingInfo);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingRemoverInfo settingInfo = new SpenSettingRemoverInfo();

        settingInfo.type = Native_getRemoverType(nativeCanvas);
        settingInfo.size = Native_getRemoverSize(nativeCanvas);

        return settingInfo;
    }

}
