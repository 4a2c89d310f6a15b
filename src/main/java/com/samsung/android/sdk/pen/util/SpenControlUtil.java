package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShapeBase;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.spr.drawable.SprDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Utility class for Pen 
 */
public class SpenControlUtil {
    public static final int VIBE_TEXT_SELECTION = 22;

    public static final String SPEN_FEEDBACK_HAPTIC = "spen_feedback_haptic";
    public static final String SPEN_FEEDBACK_HAPTIC_PEN_GESTURE = "spen_feedback_haptic_pen_gesture";
    /**
     * Gets the line path in a LINE object.
     * @param object    The line object
     * @return  Line path in a LINE object
     */
    public static Path getLinePath(SpenObjectBase object) {
        // 8 is the line object type
        if (object.getType() != 8) {
            return null;
        }
        return ((SpenObjectLine) object).getPath().copyToAndroidPath();
    }

    /**
     * Gets the line width of a LINE object.
     * @param object    The line object
     * @return  The line width of the LINE object
     */
    public static float getLineWidth(SpenObjectBase object) {
        // Returns 0 for objects whose type is not 8, so a caller cannot tell that case apart from
        // a zero-width line.
        if (object.getType() != 8) {
            return 0.f;
        }
        SpenLineStyleEffect lineEffect = new SpenLineStyleEffect();
        ((SpenObjectLine)object).getLineStyleEffect(lineEffect);
        return lineEffect.getWidth();
    }

    /**
     * Sets the connection mode of a connector object.
     * This method is for shape objects only.
     * @param object    The object to set
     * @param fluidConnection   Whether to enable fluid or not
     * 
     */
    public static void setConnectionMode(SpenObjectBase object, boolean fluidConnection) {
        // 7 is the shape object type
        if (object.getType() != 7) {
            return;
        }
        if (fluidConnection) {
            ((SpenObjectShapeBase) object).setConnectionMode(0);
        } else {
            ((SpenObjectShapeBase) object).setConnectionMode(1);
        }
    }

    /**
     * Gets a Drawable object.
     * @param context    Application's context
     * @param drawableName Drawable resource name
     * @return  The Drawable object of the resource
     */
    public static Drawable getDrawable(Context context, String drawableName) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        try {
            // Resources are loaded from the Pen package rather than from the caller's own package.
            Resources res = pm.getResourcesForApplication(Spen.getSpenPackageName());
            return SpenScreenCodecDecoder.getDrawable(res, res.getIdentifier(drawableName, "drawable", Spen.getSpenPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets a Bitmap object.
     * @param context    Application's context
     * @param drawableName Drawable resource name
     * @param width The Image width
     * @param height    The Image height
     * @return  The Bitmap object of the resource
     */
    public static Bitmap getDrawableImage(Context context, String drawableName, int width, int height) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        try {
            Resources res = pm.getResourcesForApplication(Spen.getSpenPackageName());
            Bitmap bitmap = null;
            int id = res.getIdentifier(drawableName, "drawable", Spen.getSpenPackageName());
            try {
                bitmap = BitmapFactory.decodeResource(res, id);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // When the plain decode fails or runs out of memory, the drawable is rendered at the
            // requested width and height instead of its own size.
            if (bitmap == null) {
                Drawable drawable = SpenScreenCodecDecoder.getDrawable(res, id);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas cvs = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(cvs);
            }
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resizes an image from a resource stream.
     * This method detects the format of a raw resource stream and decodes it to a Drawable object.
     * And then this method resizes the Drawable object, and returns the size-changed image.
     * @param context           Application's context
     * @param res               Application's Resources object
     * @param resId             The id parameter of the raw resource for the source image
     * @param requestWidth      The desired image width
     * @param requestHeight     The desired image height
     * @param createNew         Whether or not to create a new object.<br>
     *                          If {@code false} and the {@code requestWidth} and {@code requestHeight} are about the same as the original size, this method returns the unscaled image.
     * @return  The resized image.<br>
     *          This returns the unscaled image if there are no changes in the image size.<br>
     *          This returns {@code null} if the passed resource is an invalid non-image resource.
     */
    public static Drawable resizeImage(Context context, Resources res, int resId, int requestWidth, int requestHeight, boolean createNew) {
        InputStream is = res.openRawResource(resId);
        if (is == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[6];
            int readSize = is.read(buffer);
            if (readSize != buffer.length) {
                is.close();
                return null;
            }
            is.close();

            Bitmap bitmap = null;

            // Reads the first six bytes to detect the SPR format; a stream shorter than six bytes
            // returns null before any decoding.
            if (buffer[0] == 'S' && buffer[1] == 'P' && buffer[2] == 'R') {
                // SPR content is rasterized at its intrinsic size first, so the scale factors
                // below are relative to that size.
                Drawable drawable = SprDrawable.createFromResourceStream(res, resId);
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas cvs = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(cvs);
            } else {
                // A fresh stream is opened because the header stream was already read and closed.
                InputStream bitmapIs = res.openRawResource(resId);
                bitmap = SpenScreenCodecDecoder.decodeStream(bitmapIs);
                
                try {
                    bitmapIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            if (bitmap == null) {
                return null;
            }
            context.getResources().getDisplayMetrics();
            int oldWidth = bitmap.getWidth();
            int oldHeight = bitmap.getHeight();
            float scaleWidth = ((float) requestWidth) / oldWidth;
            float scaleHeight = ((float) requestHeight) / oldHeight;

            // Rescales unless both factors fall in the band above 0.99 and below 1.1, or createNew
            // forces it. For example, a 100-wide image requested at 105 gives 1.05, so it is
            // returned unscaled.
            if (!((scaleWidth > 0.99) && (scaleHeight > 0.99))
                    || scaleWidth >= 1.1 || scaleHeight >= 1.1 || createNew) {
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
                if (createNew) {
                    try {
                        return new BitmapDrawable(res, resized);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return new BitmapDrawable(res, resized);
                }
            } else {
                return new BitmapDrawable(res, bitmap);
            }
        } catch (IOException e) {
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Gets a View object.
     * @param context    Application's context
     * @param layoutName Layout resource name
     * @return  The View object of the resource
     */
    public static View getLayout(Context context, String layoutName) {
        PackageManager pm = context.getPackageManager();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            Resources res = pm.getResourcesForApplication(Spen.getSpenPackageName());
            return inflater.inflate(res.getLayout(res.getIdentifier(layoutName, "layout", Spen.getSpenPackageName())),
                    null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets a multilingual string by its resource name.
     * @param context    Application's context
     * @param resId     String resource name
     * @return  Multilingual string, or {@code null} if not found
     */
    public static String getMultiLanguage(Context context, String resId) {
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(resId, "string", Spen.getSpenPackageName());
        // A resource id of 0 means the name was not found; it is returned as null instead of
        // letting getString throw.
        if (id == 0) {
            return null;
        }
        return res.getString(id);
    }

    public static int getDimensionPixelSize (Context context, String resId) {
        Resources res = context.getResources();
        int id = res.getIdentifier(resId, "dimen", Spen.getSpenPackageName());
        // Here an unknown name is not checked, so getDimensionPixelSize receives id 0 and throws.
        return res.getDimensionPixelSize(id);
    }

    public static int getInteger (Context context, String resId) {
        Resources res = context.getResources();
        final int id = res.getIdentifier(resId, "integer", Spen.getSpenPackageName());
        return res.getInteger(id);
    }

    /**
     * Gets position of a rotated point on a selected rotated object,
     * @param x The x position before rotation
     * @param y The y position before rotation
     * @param cx    The x position of the rotation center
     * @param cy    The y position of the rotation center
     * @param degrees   Degrees of rotation
     * @return  The rotated point
     */
    public static PointF getRotatePoint(int x, int y, float cx, float cy, double degrees) {
        double radian = Math.toRadians(degrees);
        double cosv = Math.cos(radian);
        double sinv = Math.sin(radian);

        PointF pt = new PointF();

        // This is a standard 2D rotation about (cx, cy). For example, (1,0) rotated 90 degrees
        // around the origin gives roughly (0,1).
        pt.x = (float) ((x - cx) * cosv - (y - cy) * sinv + cx);
        pt.y = (float) ((x - cx) * sinv + (y - cy) * cosv + cy);
        return pt;
    }

    /**
     * Gets relative position of an absolute position considering rotation of an object, 
     * @param x The x position before rotation
     * @param y The y position before rotation
     * @param degrees   Degrees of rotation
     * @param cx    The x position of the rotation center
     * @param cy    The y position of the rotation center
     * @return  The point after rotation
     */
    public static PointF getRelativePoint(float x, float y, float degrees, float cx, float cy) {
        float[] pt = new float[2];
        pt[0] = x;
        pt[1] = y;
        Matrix matrix = new Matrix();
        matrix.reset();
        // Gives the same result as getRotatePoint, but uses the platform Matrix with float
        // precision.
        matrix.setRotate(degrees, cx, cy);
        matrix.mapPoints(pt);
        return new PointF(pt[0], pt[1]);
    }

    /**
     * Checks whether or not haptic is enabled.
     * @param context   Application's context
     * @return  {@code true} If haptic is enabled, {@code false} otherwise
     */
    public static boolean isHapticEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int hapticValue = Settings.System.getInt(context.getContentResolver(),
                    SPEN_FEEDBACK_HAPTIC, 0);
            // Haptic feedback counts as enabled only when both the general setting and the pen
            // gesture setting equal 1; a missing setting reads as 0.
            if (hapticValue == 1) {
                int hapticPenGestureValue = Settings.System.getInt(context.getContentResolver(),
                        SPEN_FEEDBACK_HAPTIC_PEN_GESTURE, 0);
                if (hapticPenGestureValue == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Modifies objects when processing an UP event.
     * Since this method is only used for text boxes, there is no impact on other objects.
     * @param objectList    The list of selected objects 
     * @param eventType Event type
     * @return  {@code false} if the list is null or has more than 200 objects, {@code true} otherwise
     */
    public static boolean handleTouchUpEvent(ArrayList<SpenObjectBase> objectList, int eventType) {
        // Lists with more than 200 objects are skipped entirely and report false, as does a null
        // list.
        if (objectList == null || objectList.size() > 200) {
            return false;
        }
        for (int i = 0; i < objectList.size(); i++) {
            SpenObjectBase object = objectList.get(i);
            if (object.getType() == SpenObjectBase.TYPE_TEXT_BOX) {
                SpenObjectTextBox textBox = (SpenObjectTextBox) object;
                int currentOption = textBox.getAutoFitOption();
                switch (eventType) {
                case 1:
                case 3:
                case 6:
                case 8:
                    // These events turn off every auto-fit option no matter what its current value
                    // is.
                    textBox.setAutoFitOption(0);
                    break;
                case 2:
                case 7:
                    // These events clear option bit 2: 2 becomes 0, 3 becomes 1, and other values
                    // stay the same.
                    textBox.setAutoFitOption((currentOption == 2)
                            ? 0
                            : ((currentOption == 3)
                                    ? 1 : currentOption));
                    break;
                case 4:
                case 5:
                    // These events clear option bit 1: 1 becomes 0, 3 becomes 2, and other values
                    // stay the same.
                    textBox.setAutoFitOption((currentOption == 1)
                            ? 0
                            : ((currentOption == 3)
                                    ? 2 : currentOption));
                    break;
                }
            }
        }
        return true;
    }
}
