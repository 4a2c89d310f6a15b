/*
 * Builds hover cursors and preview drawables for the pen, eraser, selection, color-picker and
 * object-control states, and passes stylus touches to a haptic and sound engine. A
 * PenEffectListener supplies the live zoom ratio, which scales the pen preview, and the page
 * document, whose single selected object gives the rotation for control cursors. Each icon getter
 * asks SpenToolTip for a drawable and turns it into a bitmap-backed PointerIcon, which happens
 * only on API 24 and above. The Drawable getters return the same images without that step. close()
 * releases both helpers and sets them to null.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.PointerIcon;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;

class WritingPenEffect {
    /**
     * Haptic and sound engine. close() sets it to null, which is why every use checks for null
     * first.
     */
    private SpenHapticSound mSpenHapticSound;
    /**
     * True while a stroke is being forwarded to the haptic engine. It is set when the synthetic
     * DOWN is sent and cleared on ACTION_UP.
     */
    private boolean mIsUseHapticSound = false;
    private SpenToolTip mToolTip;
    /**
     * Masked action of the previous event. It starts as ACTION_UP so that the first MOVE of a
     * session cannot count as a second consecutive MOVE.
     */
    private int preAction = MotionEvent.ACTION_UP;

    private PenEffectListener mListener = null;

    /**
     * Callbacks that pull live view state on demand. With no listener set, the zoom ratio and
     * object rotation both fall back to 0.
     */
    interface PenEffectListener {
        float onRequestZoomRatio();

        SpenPageDoc onRequestPageDoc();
    }

    void setListener(PenEffectListener listener) {
        mListener = listener;
    }

    WritingPenEffect(Context context) {
        mToolTip = new SpenToolTip(context);
        mSpenHapticSound = new SpenHapticSound(context);
    }

    /**
     * Forwards the bitmap size and the whole canvas size to the haptic engine.
     */
    void setScreenSize(int bitmapWidth, int bitmapHeight, int wholeWidth, int wholeHeight) {
        mSpenHapticSound.setScreenInfo(bitmapWidth, bitmapHeight, wholeWidth, wholeHeight);
    }

    /**
     * Registers or unregisters the engine's pen-sound handling. After close() this does nothing.
     */
    void setHapticEnabled(boolean enabled) {
        if (mSpenHapticSound == null) {
            return;
        }

        if (enabled) {
            mSpenHapticSound.registerPensoundSolution();
        } else {
            mSpenHapticSound.unregisterPensoundSolution();
        }
    }

    void setHapticPenInfo(String penName, float size) {
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setPenSize(penName, size);
        }
    }

    void setHapticRemoverInfo(float size) {
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(size);
        }
    }

    /**
     * Only toolType 2 is forwarded, and forwarding starts on the second consecutive MOVE. For
     * example, with DOWN, MOVE, MOVE, MOVE, UP: the DOWN and the first MOVE are not sent. The
     * second MOVE is sent disguised as DOWN and turns the flag on. The later MOVE and the UP are
     * then sent as they are.
     */
    void onTouchEvent(MotionEvent event, int toolType) {
        int action = event.getActionMasked();

        if (toolType == 2) {
            if (mIsUseHapticSound) {
                if (mSpenHapticSound != null) {
                    mSpenHapticSound.onTouchHaptic(event, toolType);
                }
            } else if (preAction == MotionEvent.ACTION_MOVE && action == MotionEvent.ACTION_MOVE) {
                // The caller's event is briefly relabelled so the engine sees a stroke start. It
                // is switched back to MOVE straight after dispatch, so the caller still sees its
                // original action.
                event.setAction(MotionEvent.ACTION_DOWN);

                if (mSpenHapticSound != null) {
                    mSpenHapticSound.onTouchHaptic(event, toolType);
                }

                event.setAction(MotionEvent.ACTION_MOVE);
                mIsUseHapticSound = true;
            }
        }

        // The flag is cleared after dispatch, so the ACTION_UP event itself still reaches the
        // haptic engine and ends the stroke.
        if (action == MotionEvent.ACTION_UP) {
            mIsUseHapticSound = false;
        }

        // Remembered for every tool type, so a non-matching tool can break a MOVE, MOVE sequence.
        preAction = action;
    }

    /**
     * The hot spot is (50, 100) above API 23 and (30, 50) otherwise. The preview size is the pen
     * size times the zoom ratio, so a size 10 pen at zoom 1.5 is drawn at 15. The method returns
     * null if the tooltip gives no drawable or the API is below 24.
     */
    PointerIcon getPenHoverIcon(SpenSettingPenInfo penInfo) {
        PointerIcon pointerIcon = null;
        if (penInfo == null) {
            return null;
        }

        Drawable drawable;
        PointF hotSpot = new PointF(50, 50);

        if (android.os.Build.VERSION.SDK_INT > 23) {
            hotSpot.set(50f, 100f);
        } else {
            hotSpot.set(30f, 50f);
        }

        float zoomRatio = 0;
        if (mListener != null) {
            zoomRatio = mListener.onRequestZoomRatio();
        }
        drawable = mToolTip.getDrawableImage(penInfo.name, penInfo.color, penInfo.size * zoomRatio);
        if (drawable != null) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // N
                pointerIcon =
                    PointerIcon.create(drawableToBitmap(drawable), hotSpot.x, hotSpot.y);
            }
        }

        return pointerIcon;
    }

    PointerIcon getEraserHoverIcon(SpenSettingRemoverInfo eraserInfo) {
        PointerIcon pointerIcon = null;
        if (eraserInfo == null) {
            return null;
        }

        Drawable drawable = null;
        PointF hotSpot = new PointF(50, 50);

        // Type 0 uses a 20 image and type 1 a 40 image. Any other type leaves the drawable null,
        // so the method returns null.
        if (eraserInfo.type == 0) {
            drawable = mToolTip.getDrawableRemoverImage(20);
        } else if (eraserInfo.type == 1) {
            drawable = mToolTip.getDrawableRemoverImage(40);
        }
        if (drawable != null) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // N
                pointerIcon =
                    PointerIcon.create(drawableToBitmap(drawable), hotSpot.x, hotSpot.y);
            }
        }
        return pointerIcon;
    }

    PointerIcon getSelectionHoverIcon(SpenSettingSelectionInfo selectionInfo) {
        PointerIcon pointerIcon = null;
        if (selectionInfo == null) {
            return null;
        }
        Drawable drawable;
        PointF hotSpot = new PointF(50, 50);
        // The selection type is passed straight to the tooltip, and the hot spot stays at (50,
        // 50).
        drawable = mToolTip.getDrawableSelectionImage(selectionInfo.type);
        if (drawable != null) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // N
                pointerIcon =
                    PointerIcon.create(drawableToBitmap(drawable), hotSpot.x, hotSpot.y);
            }
        }
        return pointerIcon;
    }

    PointerIcon getColorPickerHoverIcon() {
        PointerIcon pointerIcon = null;
        Drawable drawable;
        PointF hotSpot = new PointF(50, 50);
        // Uses the same hover image as control code 9.
        drawable = mToolTip.getDrawableHoverImage();
        if (drawable != null) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // N
                pointerIcon =
                    PointerIcon.create(drawableToBitmap(drawable), hotSpot.x, hotSpot.y);
            }
        }
        return pointerIcon;
    }

    PointerIcon getControlHoverIcon(int control) {
        PointerIcon pointerIcon = null;
        Drawable drawable = null;
        PointF hotSpot = new PointF(50, 50);
        // Codes 10 and 15 share the moving image with no rotation. Codes 11 to 14 pick one of four
        // resizing images, and 16 the rotating image, each turned by the selected object's
        // rotation. Code 9 reuses the color-picker hover image. Any other code returns null.
        switch (control) {
            case 16:
                // hotSpot is handed to resizeImage before PointerIcon.create reads it below, so
                // the icon uses whatever values it holds after that call.
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_rotating_mtrl_00", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 10:
            case 15:
                drawable =
                        mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0, hotSpot);
                break;

            case 11:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_resizing_mtrl_00", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 12:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_resizing_mtrl_01", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 13:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_resizing_mtrl_02", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 14:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_resizing_mtrl_03", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 9:
                drawable = mToolTip.getDrawableHoverImage();
                break;
            default:
                break;
        }

        if (drawable != null) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // N
                pointerIcon =
                        PointerIcon.create(drawableToBitmap(drawable), hotSpot.x, hotSpot.y);
            }
        }

        return pointerIcon;
    }

    /**
     * Same sizing and zoom scaling as getPenHoverIcon, but the drawable is returned without the
     * API 24 gate. The local hot spot is not passed on.
     */
    Drawable getPenHoverDrawable(SpenSettingPenInfo penInfo) {
        if (penInfo == null) {
            return null;
        }

        Drawable drawable;
        PointF hotSpot = new PointF(50, 50);

        if (android.os.Build.VERSION.SDK_INT > 23) {
            hotSpot.set(50f, 100f);
        } else {
            hotSpot.set(30f, 50f);
        }

        float zoomRatio = 0;
        if (mListener != null) {
            zoomRatio = mListener.onRequestZoomRatio();
        }
        drawable = mToolTip.getDrawableImage(penInfo.name, penInfo.color, penInfo.size * zoomRatio);

        return drawable;
    }

    Drawable getEraserHoverDrawable(SpenSettingRemoverInfo eraserInfo) {
        if (eraserInfo == null) {
            return null;
        }

        Drawable drawable = null;
        PointF hotSpot = new PointF(50, 50);

        if (eraserInfo.type == 0) {
            drawable = mToolTip.getDrawableRemoverImage(20);
        } else if (eraserInfo.type == 1) {
            drawable = mToolTip.getDrawableRemoverImage(40);
        }

        return drawable;
    }

    Drawable getSelectionHoverDrawable(SpenSettingSelectionInfo selectionInfo) {
        if (selectionInfo == null) {
            return null;
        }
        Drawable drawable;
        PointF hotSpot = new PointF(50, 50);
        drawable = mToolTip.getDrawableSelectionImage(selectionInfo.type);
        return drawable;
    }

    Drawable getColorPickerHoverDrawable() {
        Drawable drawable;
        PointF hotSpot = new PointF(50, 50);
        drawable = mToolTip.getDrawableHoverImage();
        return drawable;
    }

    /**
     * Mirrors getControlHoverIcon but returns the raw drawable. One difference: code 15 here is
     * rotated by the selected object's rotation, while the icon version draws it unrotated.
     */
    Drawable getControlHoverDrawable(int control) {
        Drawable drawable = null;
        PointF hotSpot = new PointF(50, 50);
        switch (control) {
            case 16:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_rotating_mtrl_00", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 10:
                drawable =
                        mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0, hotSpot);
                break;

            case 11:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_resizing_mtrl_00", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 12:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_resizing_mtrl_01", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 13:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_resizing_mtrl_02", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 14:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_resizing_mtrl_03", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 15:
                drawable = mToolTip
                        .resizeImage("pen_basic_ic_moving_mtrl", 25, 25, getObjectRotation(),
                                hotSpot);
                break;

            case 9:
                drawable = mToolTip.getDrawableHoverImage();
                break;
            default:
                break;
        }

        return drawable;
    }

    /**
     * Both helpers are closed and set to null, so a second call does nothing.
     */
    void close() {
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }
    }

    /**
     * A rotation is read only when exactly one object is selected. No selection, several selected
     * objects, a null list or no page document all give 0.
     */
    private float getObjectRotation() {
        float rotation = 0;
        SpenPageDoc pageDoc = null;
        if (mListener != null) {
            pageDoc = mListener.onRequestPageDoc();
        }

        if (pageDoc != null) {
            ArrayList<SpenObjectBase> list = pageDoc.getSelectedObject();
            if (list != null && list.size() == 1) {
                SpenObjectBase object = list.get(0);
                rotation = object.getRotation();
            }
        }

        return rotation;
    }

    // Tooltip
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable's own bitmap is returned directly rather than copied, so whoever
        // receives it shares that bitmap.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        // A drawable with no intrinsic size, which reports a non-positive width or height, is
        // rendered into a 1x1 bitmap so createBitmap never gets a zero or negative dimension.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Without bounds, a drawable draws into an empty rectangle. Setting them to the canvas
        // size makes it fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
