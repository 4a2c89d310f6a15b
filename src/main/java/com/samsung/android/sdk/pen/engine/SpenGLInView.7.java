package com.samsung.android.sdk.pen.engine;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.Timer;

class SpenGLInView implements SpenInViewInterface {

    private long nativeCanvas;

    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;

    private boolean mMagicPenEnabled = true;

    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;

    private SpenControlBase mControl;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private SpenSettingPenInfo mPenInfo;
    private SpenHoverPointerIconWrapper mHoverPointer = null;

    private boolean mIsToolTip = false;
    private SpenToolTip mToolTip = null;
    private boolean mIsStretch = false;
    private float mStretchXRatio;
    private float mStretchYRatio;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;

    private boolean mEnableHapticSound;
    private boolean mIsTemporaryStroking = false;

    private Timer mShapeRecognitionTimer;
    private SpenAutoRecognizer mAutoRecognizer;

    private Handler mSetPageDocHandler;

    private SpenHapticSound mSpenHapticSound;
    private SpenNotePad mNotePad;
    private SpenGLImageAnimation mImageAnimation;
    private SpenStrokeFrame mStrokeFrame;

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo info) {
        if (nativeCanvas == 0 || info == null) {
            return;
        }
        Log.d("SpenGLInView", "setTextSettingInfo()\nfont size = " + info.size);
        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                ((SpenTextBoxInterface) mControl).setTextSettingInfo(info);
            }

            SpenObjectBase obj = mControl.getObjectBase();
            if (obj != null) {
                // Type 2 reports to the text listener and type 7 to the shape listener. Other
                // object types notify nobody.
                if (obj.getType() == 2) {
                    if (this.mTextChangeListener != null) {
                        this.mTextChangeListener.onChanged(info, 2);
                    }
                } else if (obj.getType() == 7) {
                    if (this.mShapeChangeListener != null) {
                        this.mShapeChangeListener.onTextChanged(info, 2);
                    }
                }
            }
            // With an active control, the info goes to the control and its listeners only. The
            // stored mTextSettingInfo, the hover pointer and the defaults below are left
            // untouched.
            return;
        } else {
            this.mTextSettingInfo = info;
        }

        if ((mIsToolTip) && (mHoverPointer != null)) {
            // The same check appears in every setter. The hover pointer is changed only when none
            // of tool types 1 to 4 is mapped to action 5.
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(null);
            }
        }

        if (mTextSettingInfo != null) {
            if (mTextSettingInfo.size < 0) {
                // A negative size is replaced by a width-based default: width / 200 * 10. For a
                // canvas 1000 wide this gives 50.
                mTextSettingInfo.size = (float) (getCanvasWidth() / 200.0) * 10.0f;
            }
            if (mTextSettingInfo.style < 0) {
                mTextSettingInfo.style = 0;
            }
        }

        if (this.mTextChangeListener != null) {
            // Both listeners receive the stored info with mode 1, which differs from the mode 2
            // used while a control is active.
            this.mTextChangeListener.onChanged(mTextSettingInfo, 1);
        }
        if (this.mShapeChangeListener != null) {
            this.mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
        }
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                return ((SpenTextBoxInterface) mControl).getTextSettingInfo();
            }
        }

        SpenSettingTextInfo info = new SpenSettingTextInfo();
        // The default size is scaled by canvas width / 200, so a 400-wide canvas doubles it. The
        // scaled value is overwritten below when a stored setting exists.
        info.size = info.size * (float) (getCanvasWidth() / 200.0);
        if (mTextSettingInfo != null) {
            info.style = mTextSettingInfo.style;
            info.color = mTextSettingInfo.color;
            info.size = mTextSettingInfo.size;
            info.font = mTextSettingInfo.font;
            info.align = mTextSettingInfo.align;
            info.lineIndent = mTextSettingInfo.lineIndent;
            info.lineSpacing = mTextSettingInfo.lineSpacing;
            info.lineSpacingType = mTextSettingInfo.lineSpacingType;
            info.bulletType = mTextSettingInfo.bulletType;
            info.isRTLmode = mTextSettingInfo.isRTLmode;
        }
        return info;
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        // Changes are ignored while a stroke is being drawn, so the pen cannot switch in
        // mid-stroke. Calls made then are dropped, not queued.
        if (nativeCanvas == 0 || mIsStrokeDrawing || info == null) {
            return;
        }

        Log.i("SpenGLInView", "<<=== setPenSettingInfo =====");
        Log.i("SpenGLInView", "setPenSettingInfo name=" + info.name);
        Log.i("SpenGLInView", "setPenSettingInfo size=" + info.size);
        Log.i("SpenGLInView", "setPenSettingInfo sizeLevel=" + info.sizeLevel);
        Log.i("SpenGLInView", "setPenSettingInfo color=" + info.color);
        // A non-zero sizeLevel overrides size, and the converted value is written back into the
        // caller's info object.
        if (info.sizeLevel != 0) {
            info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
            Log.i("SpenGLInView", "setPenSettingInfo size2=" + info.size);
        }
        Log.i("SpenGLInView", "===== setPenSettingInfo ===>>");

        mPenInfo.name = info.name;
        mPenInfo.size = info.size;
        mPenInfo.sizeLevel = info.sizeLevel;
        mPenInfo.color = info.color;
        mPenInfo.isCurvable = info.isCurvable;
        mPenInfo.isEraserEnabled = info.isEraserEnabled;
        mPenInfo.advancedSetting = info.advancedSetting;

        if ((mIsToolTip) && (mHoverPointer != null) && (mToolTip != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                // The pointer image is built from the pen name, color and size after any sizeLevel
                // conversion.
                Drawable d = mToolTip.getDrawableImage(info.name, info.color, info.size);
                mHoverPointer.setPointerDrawable(d);

                // The pen hover point is set only when tool type 2 has action 2 or 8.
                if ((getToolTypeAction(2) == 2)
                        || (getToolTypeAction(2) == 8)) {
                    mHoverPointer.setPenHoverPoint(info.name);
                }
            }
        }

        // Style is set before the other native pen properties.
        Native_setPenStyle(nativeCanvas, info.name);
        Native_setPenColor(nativeCanvas, info.color);
        Native_setPenSize(nativeCanvas, info.size);
        Native_enablePenCurve(nativeCanvas, info.isCurvable);
        Native_setAdvancedSetting(nativeCanvas, info.advancedSetting);

        if (mNotePad != null) {
            mNotePad.setPenSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mSpenHapticSound != null) {
            // Haptics get the size as read back from native, which may differ from info.size.
            mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeCanvas));
        }

        if (this.mPenChangeListener != null) {
            this.mPenChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }
        // Pen fields are refreshed from native first. sizeLevel, isEraserEnabled and
        // name-independent fields keep whatever the last setter stored.
        mPenInfo.name = Native_getPenStyle(nativeCanvas);
        mPenInfo.size = Native_getPenSize(nativeCanvas);
        mPenInfo.color = Native_getPenColor(nativeCanvas);
        mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
        mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);

        // A new object is returned, so callers never hold mPenInfo itself.
        return new SpenSettingPenInfo(mPenInfo);
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        // Ignored while an erase stroke is in progress.
        if (nativeCanvas == 0 || mIsEraserDrawing || info == null) {
            return;
        }

        if ((mIsToolTip) && (mHoverPointer != null) && (mToolTip != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                // In stretch mode the eraser pointer is drawn with the x and y stretch ratios.
                if (mIsStretch) {
                    Drawable d = mToolTip.getDrawableEraserImage(info.size, mStretchXRatio,
                            mStretchYRatio);
                    mHoverPointer.setPointerDrawable(d);
                } else {
                    Drawable d = mToolTip.getDrawableEraserImage(info.size);
                    mHoverPointer.setPointerDrawable(d);
                }
            }
        }

        Native_setEraserType(nativeCanvas, info.type);
        Native_setEraserSize(nativeCanvas, info.size);

        if (mSpenHapticSound != null) {
            // Haptics use the native eraser size read back after it is set.
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setEraserSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (this.mEraserChangeListener != null) {
            this.mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        // Only size and type are read back, so other eraser fields keep their defaults.
        SpenSettingEraserInfo settingEraserInfo = new SpenSettingEraserInfo();
        settingEraserInfo.size = Native_getEraserSize(nativeCanvas);
        settingEraserInfo.type = Native_getEraserType(nativeCanvas);

        return settingEraserInfo;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (nativeCanvas == 0) {
            return;
        }

        if (info == null) {
            // A null info goes to the error call. The rest of the method relies on info being
            // non-null.
            SpenError
                    .ThrowUncheckedException(7, " info instance must not be null");
        }

        if ((mIsToolTip) && (mHoverPointer != null) && (mToolTip != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                // Type 0 uses a pointer size of 20 and type 1 uses 40. Any other type leaves the
                // current pointer unchanged, though the type is still sent to native.
                if (info.type == 0) {
                    if (mIsStretch) {
                        Drawable d = mToolTip.getDrawableRemoverImage(
                                20.0f, mStretchXRatio,
                                mStretchYRatio);
                        mHoverPointer.setPointerDrawable(d);
                    } else {
                        Drawable d = mToolTip
                                .getDrawableRemoverImage(20);
                        mHoverPointer.setPointerDrawable(d);
                    }
                } else if (info.type == 1) {
                    if (mIsStretch) {
                        Drawable d = mToolTip
                                .getDrawableRemoverImage(
                                        40.0f,
                                        mStretchXRatio, mStretchYRatio);
                        mHoverPointer.setPointerDrawable(d);
                    } else {
                        Drawable d = mToolTip
                                .getDrawableRemoverImage(40);
                        mHoverPointer.setPointerDrawable(d);
                    }
                }
            }
        }

        // The native remover receives info.size unchanged. The pointer sizes above do not follow
        // it.
        Native_setRemoverType(nativeCanvas, info.type);
        Native_setRemoverSize(nativeCanvas, info.size);

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setRemoverSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (this.mRemoverChangeListener != null) {
            this.mRemoverChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingRemoverInfo settingRemoverInfo = new SpenSettingRemoverInfo();

        settingRemoverInfo.type = Native_getRemoverType(nativeCanvas);
        settingRemoverInfo.size = Native_getRemoverSize(nativeCanvas);

        return settingRemoverInfo;
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (nativeCanvas == 0) {
            return;
        }

        if (info == null) {
            // Null is rejected the same way as in the remover setter.
            SpenError
                    .ThrowUncheckedException(7, " info instance must not be null");
        }

        if ((mIsToolTip) && (mHoverPointer != null) && (mToolTip != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                // The pointer image depends only on the selection type.
                Drawable d = mToolTip.getDrawableSelectionImage(info.type);
                mHoverPointer.setPointerDrawable(d);
            }
        }

        Native_setSelectionType(nativeCanvas, info.type);

        if (this.mSelectionChangeListener != null) {
            this.mSelectionChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        // Only the type survives a round trip through native.
        SpenSettingSelectionInfo settingSelectionInfo = new SpenSettingSelectionInfo();
        settingSelectionInfo.type = Native_getSelectionType(nativeCanvas);

        return settingSelectionInfo;
    }

    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo info) {
        if (nativeCanvas == 0 || info == null) {
            return;
        }

        if ((mIsToolTip) && (mHoverPointer != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                // Shapes have no pointer image, so the pointer is cleared.
                mHoverPointer.setPointerDrawable(null);
            }
        }

        // Only these five shape fields reach native, and the getter reads back the same five.
        Native_setShapeLineSize(nativeCanvas, info.lineSize);
        Native_setShapeLineColor(nativeCanvas, info.lineColor);
        Native_enableShapeLineStroke(nativeCanvas, info.isStroke);
        Native_setShapeFillColor(nativeCanvas, info.fillColor);
        Native_enableShapeFill(nativeCanvas, info.isFillEnabled);

        if (this.mShapeChangeListener != null) {
            this.mShapeChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingShapeInfo getShapeSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        // The info is built fresh from native state on every call. No shape state is kept in this
        // class.
        SpenSettingShapeInfo info = new SpenSettingShapeInfo();
        info.lineSize = Native_getShapeLineSize(nativeCanvas);
        info.lineColor = Native_getShapeLineColor(nativeCanvas);
        info.fillColor = Native_getShapeFillColor(nativeCanvas);
        info.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
        info.isStroke = Native_isShapeLineStroke(nativeCanvas);

        return info;
    }

    @Override
    public synchronized boolean setPageDoc(SpenPageDoc doc, boolean afterAnimation) {
        if (nativeCanvas == 0) {
            return false;
        }

        // A null doc detaches the page from the native canvas and clears mPageDoc. It still
        // reports false.
        if (doc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(nativeCanvas, null, afterAnimation);
            mPageDoc = null;
            return false;
        }

        // Passing the page already shown returns true and skips the whole reset below.
        if (doc.equals(mPageDoc)) {
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        }

        if (!doc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        }

        // Switching pages is refused while a native or image animation is running. The caller gets
        // false and the current page stays.
        if (Native_isWorkingAnimation(nativeCanvas)
                || (mImageAnimation != null && mImageAnimation.isWorking())) {
            return false;
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        // Pending work tied to the old page is torn down here: the recognition timer, temporary
        // stroke, stroke frame, zoom pad, auto recognizer and control. This happens before the doc
        // is swapped, so none of it runs against the new page.
        if (mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if (mIsTemporaryStroking == true) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled() == true) {
            stopZoomPad();
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }

        closeControl();

        // The bitmap is built for the new doc before mPageDoc is replaced and before the native
        // side receives the doc.
        createBitmap(doc);
        mPageDoc = doc;

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // Takes the alpha byte of the background color. For 0xFF102030 the shift sign-extends
            // to 0xFFFFFFFF, and masking with 0xff gives 255, so only a fully opaque background
            // compares equal to 255.
            int color = (mPageDoc.getBackgroundColor() >> 24) & 0xff;
            // The non-short-circuit | always calls hasBackgroundImage(). The result is true when
            // the background is fully opaque or has an image.
            boolean enable = (color == 255) | mPageDoc.hasBackgroundImage();
            // The listener fires only when the state flips, and mMagicPenEnabled starts as true. A
            // page that keeps the same state raises no callback.
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }

        if (Native_setPageDoc(nativeCanvas, mPageDoc, afterAnimation)) {
            if (afterAnimation) {
                // The handler is notified only when the native call succeeded and an animation was
                // requested.
                mSetPageDocHandler.sendEmptyMessage(0);
            }
            return true;
        }

        mPageDoc = null;
        return true;
    }
}
