/*
 * Runs the drawing-editor toolbar on top of a CanvasView: pen, eraser, image-object, undo and redo
 * buttons, the pen colour and width picker, background images, and draft saving and loading.
 * Button taps change which button is selected and switch the canvas mode. Picked photos are placed
 * as movable ImageViews in a separate holder; before any other tool is used, a draft is saved or a
 * page is captured, they are flattened into the canvas bitmap. The button views, the map of image
 * objects, the background bitmap and the palette arrays are shared state that these methods read
 * and write on the UI thread, except the palette, which is derived from the background image on a
 * background job.
 */
package com.alroza.traceartist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.alroza.tracedrawingLite.Editor;
import com.alroza.tracedrawingLite.R;
import com.squareup.picasso.Picasso;
import com.thuytrinh.android.collageviews.ImageObjectMultiTouchListener;

import de.androidpit.androidcolorthief.MMCQ;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

public class PenServiceRcanvas {
    public ImageView mPenBtn;
    public ImageView mEraserBtn;
    public ImageView mImageObjectBtn;
    public ImageView mFillBtn;
    public CanvasView rawCanvasView;
    public ImageView bgView;
    public PopupMenu popupMenu2;
    public PopupMenu popupMenu3;
    private final View.OnClickListener mPenBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving image-object mode with images still placed flattens them into the canvas
            // first, so they are not lost when the mode changes.
            if (mImageObjectBtn.isSelected()) {
                if (!imageObjects.isEmpty()) {
                    processAddedImage();
                    hideImageObjectsArea();
                }
            }

            // The first tap on the pen only selects it; a tap on the pen while it is already
            // selected opens the colour and width picker.
            if (v.isSelected())
                showColourPicker();
            else
                selectButton(mPenBtn);

            rawCanvasView.setModeToDraw();
        }
    };
    private final View.OnClickListener mEraserBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mImageObjectBtn.isSelected()) {
                if (!imageObjects.isEmpty()) {
                    processAddedImage();
                    hideImageObjectsArea();
                }
            }

            // A second tap on an already selected eraser shows popupMenu2 instead of reselecting,
            // so that menu must be assigned before then.
            if (mEraserBtn.isSelected())
                popupMenu2.show();
            else {
                selectButton(mEraserBtn);
                rawCanvasView.setModeToEraser();
            }
        }
    };
    private final View.OnClickListener mFillingBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private final View.OnClickListener mImageObjectBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode and selection change only on the first tap, but the photo chooser opens on
            // every tap, so each tap can add another image.
            if (!mImageObjectBtn.isSelected()) {
                selectButton(mImageObjectBtn);
                rawCanvasView.setModeToImageObject();
            }
            // Picked files are saved under the app's external files folder in ".TraceArtist/Temp";
            // the chooser is opened with request type 0.
            EasyImage.configuration(activity).setImagesFolderName(".TraceArtist/Temp").saveInAppExternalFilesDir();
            EasyImage.openChooserWithGallery(activity, "Get image from", 0);
        }
    };
    private final View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons and picks the action by comparing the tapped view
            // with each button.
            if (v.equals(mUndoBtn))
                rawCanvasView.undo();
            else if (v.equals(mRedoBtn))
                rawCanvasView.redo();
        }
    };
    /**
     * Placed images keyed by the Integer stored in each view's tag, so a view can be removed from
     * here using only its tag.
     */
    HashMap<Integer, ImageView> imageObjects;
    Bitmap currentFG;
    Editor activity;
    TinyDB tinydb;
    ArrayList<Integer> colors;
    int[] dColors;
    FrameLayout imageObjectsHolder;
    Bitmap currentBG;
    boolean haveDerivedPallete;
    int currentPenColor = Color.BLACK;
    private Context mContext;
    private ImageView mTextObjBtn;
    private ImageView mUndoBtn;
    private ImageView mRedoBtn;

    /**
     * Views are looked up in the activity's layout, so this must be built after that layout is
     * set. The map of image objects is created before any listener can touch it.
     */
    public PenServiceRcanvas(Editor activity, Context context, Frame frame) {
        this.activity = activity;
        this.mContext = context;
        tinydb = new TinyDB(context);
        colors = new ArrayList<>();
        dColors = new int[]{Color.parseColor("#f44336"), Color.parseColor("#8bc34a"), Color.parseColor("#ffeb3b"), Color.parseColor("#fafafa"), Color.parseColor("#e91e63"), Color.parseColor("#ff7043"), Color.parseColor("#ffc107"), Color.parseColor("#cddc39"), Color.parseColor("#00bcd4"), Color.parseColor("#9d9d9d")};

        mPenBtn = ((ImageView) activity.findViewById(R.id.penBtn));
        mPenBtn.setOnClickListener(mPenBtnClickListener);
        mEraserBtn = ((ImageView) activity.findViewById(R.id.eraserBtn));
        mEraserBtn.setOnClickListener(mEraserBtnClickListener);
        mImageObjectBtn = ((ImageView) activity.findViewById(R.id.imgObjBtn));
        mImageObjectBtn.setOnClickListener(mImageObjectBtnClickListener);
        mTextObjBtn = ((ImageView) activity.findViewById(R.id.textObjBtn));
        mTextObjBtn.setVisibility(View.GONE);
        imageObjectsHolder = ((FrameLayout) activity.findViewById(R.id.image_objects_table));
        setupImageObjectSpace();
        mFillBtn = ((ImageView) activity.findViewById(R.id.fillingBtn));
        mUndoBtn = ((ImageView) activity.findViewById(R.id.undoBtnReal));
        mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
        mUndoBtn.setEnabled(true);
        mRedoBtn = ((ImageView) activity.findViewById(R.id.redoBtnReal));
        mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
        mRedoBtn.setEnabled(true);
        // Hide and re-show the toolbar container
        View v = ((View) mPenBtn.getParent().getParent());
        v.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);

        rawCanvasView = ((CanvasView) activity.findViewById(R.id.customCanvasView));
        rawCanvasView.setAlpha(0.99f);
        bgView = ((ImageView) activity.findViewById(R.id.customCanvasBGView));
        haveDerivedPallete = false;
        // The stored width is converted by pixelsToDp, so it becomes 0 for any stored value below
        // the density factor; in that case 40 is stored and used instead.
        int width = pixelsToDp(tinydb.getInt("penWidthPref"));


        if (width == 0) {
            tinydb.putInt("penWidthPref", 40);
            width = pixelsToDp(40.0f);
        }

        // A stored fill colour of 0 is replaced with black and saved.
        int fillColor = tinydb.getInt("fillColor");
        if (fillColor == 0) {
            tinydb.putInt("fillColor", Color.BLACK);
        }

        rawCanvasView.setPaintStrokeWidth(width);
        rawCanvasView.setBackgroundView(bgView);

        // The draft is loaded last, after the stroke width and background view are set on the
        // canvas.
        if (frame.hasDraft()) {
            loadDraftFrame(frame);
        }
    }

    public void loadDraftFrame(Frame frame) {
        // The image at the frame's saved path replaces the current canvas bitmap.
        setForegroundImage(tinydb.getImage(frame.foregroundImagePath));
    }

    public void saveDraft(Frame frame) {
        // getForegroundImage flattens any placed images first, so they go into the draft. The path
        // returned by putImage is stored back on the frame for loadDraftFrame.
        frame.foregroundImagePath = tinydb.putImage(".TraceArtist/Traces/Trace-"+frame.id, "foregroundImage.png", getForegroundImage());
    }

    public void showColourPicker() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        ArrayList<Integer> myColors = tinydb.getListInt("myColors");

        // With no saved palette, a default of 17 colours is shown and also saved as "myColors", so
        // later calls take the else branch.
        if (myColors.isEmpty()) {

            dColors = new int[]{Color.parseColor("#f44336"), Color.parseColor("#8bc34a"), Color.parseColor("#ffeb3b"), Color.parseColor("#fafafa"), Color.parseColor("#e91e63"), Color.parseColor("#ff7043"), Color.parseColor("#ffc107"), Color.parseColor("#cddc39"), Color.parseColor("#00bcd4"), Color.parseColor("#9d9d9d"), Color.parseColor("#022873"), Color.parseColor("#01942e"), Color.parseColor("#04672e"), Color.parseColor("#727272"), Color.parseColor("#303030"), Color.parseColor("#131313"), Color.parseColor("#70690f")};
            colorPickerDialog.initialize(
                    R.string.color_picker_default_title, dColors, currentPenColor, 4, 2);
            for (int c = 0; c < dColors.length; c++) {
                myColors.add(dColors[c]);
            }
            tinydb.putListInt("myColors", myColors);

        } else {
            // Long saved palettes are trimmed and saved again before being copied into the int
            // array the dialog needs.
            deductColorsIfTooMuch(myColors);
            int[] myColorsArr = new int[myColors.size()];
            for (int s = 0; s < myColors.size(); s++) {
                myColorsArr[s] = myColors.get(s);
            }

            colorPickerDialog.initialize(
                    R.string.color_picker_default_title, myColorsArr, currentPenColor, 4, 2);
        }

        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                // The chosen colour is kept in currentPenColor, so the next picker opens with it
                // preselected. It is not written to storage here.
                currentPenColor = color;
                rawCanvasView.setPaintStrokeColorForNativeUser(currentPenColor);
            }
        });

        colorPickerDialog.setOnWidthSelectedListener(new ColorPickerDialog.OnWidthSelectedListener() {

            @Override
            public void onWidthSelected(int width) {
                // The width from the dialog goes through the same pixelsToDp conversion as the
                // stored width in the constructor.
                int currentWidth = pixelsToDp(width);
                rawCanvasView.setPaintStrokeWidth(currentWidth);
            }
        });

        colorPickerDialog.show(activity.getFragmentManager(), "colorpicker");


    }

    /**
     * *****************************PEN TOOLBAR *******************************
     */
    private void selectButton(View btn) {
        // Exactly one of the four tool buttons stays selected; the selection is what isErasing and
        // the click listeners read back.
        mPenBtn.setSelected(false);
        mEraserBtn.setSelected(false);
        mImageObjectBtn.setSelected(false);
        mFillBtn.setSelected(false);
        btn.setSelected(true);
    }

    public void setPenInfo(int color, float width, String texture) {
        // Opaque black (the same value as Color.BLACK) is treated as the eraser: the eraser is
        // selected and gets the width. Any other colour updates colour and width and leaves the
        // mode unchanged. texture is not read.
        if (color == 0xff000000) {
            selectButton(mEraserBtn);
            rawCanvasView.setPaintStrokeWidth(width);
            rawCanvasView.setModeToEraser();
        } else {
            rawCanvasView.setPaintStrokeColor(color);
            rawCanvasView.setPaintStrokeWidth(width);
        }

    }

    public void setPenColor(int color) {

        // As in setPenInfo, opaque black switches to the eraser. Any other colour is set on the
        // canvas and saved under "myLastPenColor".
        if (color == 0xff000000) {
            selectButton(mEraserBtn);
            rawCanvasView.setModeToEraser();
        } else {
            rawCanvasView.setPaintStrokeColor(color);
            tinydb.putInt("myLastPenColor", color);
        }


    }

    public void clearCanvas() {

        // The canvas bitmap is recycled before the canvas is cleared.
        recycleBitmap(rawCanvasView.bitmap);
        rawCanvasView.clear();
    }

    public void setModeBackToPen() {
        selectButton(mPenBtn);
        rawCanvasView.setModeToDraw();
    }

    public boolean isErasing() {
        // Reports the eraser button's selection, not the canvas's own mode.
        return mEraserBtn.isSelected();
    }

    public void sleepThread(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setupImageObjectSpace() {
        imageObjects = new HashMap<>();
    }

    /**
     * The menu's single item has id 1 and removes the long-pressed image view. Showing and
     * dismissing are both posted with delays, see waitAndShowPopUp and waitAndDismissPopUp.
     */
    public void showDeletePopUpMenu(final View view) {
        final PopupMenu deleteMenu = new PopupMenu(activity, view);
        deleteMenu.getMenu().add(0, 1, 0, "Remove");
        deleteMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == 1) {
                            removeImage(((ImageView) view));
                        }

                        return true;
                    }
                });

        waitAndShowPopUp(deleteMenu, view);
        waitAndDismissPopUp(deleteMenu);
    }

    public void addImageObject(final String fileName) {
        // The holder is made visible again because hideImageObjectsArea sets it to GONE after each
        // flatten.
        imageObjectsHolder.setVisibility(View.VISIBLE);
        LayoutInflater imageObjectInflater = LayoutInflater.from(activity);
        ImageView imageObjectView = (ImageView) imageObjectInflater.inflate(R.layout.image_object_view, null);
        imageObjectsHolder.addView(imageObjectView);
        imageObjectView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // The key is the map's current size, e.g. 0 for the first image and 1 for the second. The
        // same Integer goes into the view's tag so removeImage can find the entry.
        int pos = imageObjects.size();
        imageObjectView.setTag(pos);
        imageObjects.put(pos, imageObjectView);
        imageObjectView.setOnTouchListener(new ImageObjectMultiTouchListener());

        // The image is loaded, turned upright from its EXIF orientation, then scaled to fit half
        // the canvas width or height, e.g. a 1080x1920 canvas gives limits of 540x960.
        Bitmap currentImageObjBM = tinydb.getImage(fileName);
        currentImageObjBM = fixRotateImageHaveingPath(fileName, currentImageObjBM);
        currentImageObjBM = resizeImageToFitCanvasRect(currentImageObjBM, (int) (rawCanvasView.getWidth() - (rawCanvasView.getWidth() / 2f)), (int) (rawCanvasView.getHeight() - (rawCanvasView.getHeight() / 2f)));

        imageObjectView.setImageBitmap(currentImageObjBM);

        YoYo.with(Techniques.Wave).duration(400).delay(400).playOn(imageObjectView);

        // The background and canvas views are put back to no scale, rotation or translation after
        // an image is added.
        resetViewTransformation(bgView);
        resetViewTransformation(rawCanvasView);
    }

    public void processAnyAddedImage() { // process added image (if image is added)
        if (!imageObjects.isEmpty())
            processAddedImage();
    }

    public void processAddedImage() {
        // The holder is captured before its views are removed, so the capture still shows the
        // images. The result then replaces the canvas contents.
        Bitmap imageObjectsTableBM = getBitmapOfImageObjectsTable();
        Bitmap mergedBM = getMergeofCurrentForegroundAndImageObjects(imageObjectsTableBM);
        rawCanvasView.clear();
        rawCanvasView.drawBitmap(mergedBM);
        hideImageObjectsArea();
        // The map's values are copied to a list first, because removeImage removes from the map
        // and would otherwise change it while it is being looped over.
        ArrayList<ImageView> tempImageObjects = new ArrayList<>();
        tempImageObjects.addAll(imageObjects.values());

        for (ImageView imageObjectView : tempImageObjects) {
            removeImage(imageObjectView);
        }
        imageObjectsHolder.removeAllViews();
        imageObjects.clear();
    }

    public Bitmap getCopyOfBitmap(Bitmap bitmap) {
        // Returns a new mutable bitmap with the same pixel config, so callers can draw on it and
        // own it apart from the source.
        return bitmap.copy(bitmap.getConfig(), true);
    }

    public void hideImageObjectsArea() {
        imageObjectsHolder.setVisibility(View.GONE);

    }

    public void removeImage(ImageView imageObjectView) {
        imageObjectView.setImageDrawable(null);
        imageObjectView.setVisibility(View.GONE);
        // getTag returns the boxed Integer put in by addImageObject, and HashMap.remove(Object)
        // matches it by equals against the Integer key.
        imageObjects.remove(imageObjectView.getTag());
    }

    public Bitmap getBitmapOfImageObjectsTable() {
        // The holder's drawing cache is copied, so the returned bitmap does not depend on the
        // view's cache being kept or rebuilt.
        imageObjectsHolder.setDrawingCacheEnabled(true);
        imageObjectsHolder.buildDrawingCache();
        return getCopyOfBitmap(imageObjectsHolder.getDrawingCache());
    }

    public void resetViewTransformation(View view) {
        view.setScaleX(1);
        view.setScaleY(1);
        view.setRotation(0);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    public Bitmap resizeImageToFitCanvasRect(Bitmap image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        System.nanoTime();

        float ratio;
        // Only the longer side is fitted to its limit; the other side scales by the same ratio.
        // E.g. a 1000x500 image with limits 540x960 gives ratio 0.54 and a 540x270 result. Sides
        // are rounded to the nearest pixel.
        if (width >= height) {
            ratio = (float) maxWidth / width;
        } else {
            ratio = (float) maxHeight / height;
        }
        int newH = Math.round(height * ratio);
        int newW = Math.round(width * ratio);

        // Height is passed before width here, in the order resizeBitmap expects.
        return resizeBitmap(image, newH, newW);
    }

    public boolean imageGreaterThanCanvas(String fileName, View view) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, without decoding pixels. Areas are compared, so
        // e.g. a 4000x3000 image (12,000,000 px) is greater than a 1080x1920 view (2,073,600 px)
        // even though its height is smaller.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, bmOptions);
        int width = bmOptions.outWidth;
        int height = bmOptions.outHeight;

        if ((width * height) > (view.getWidth() * view.getHeight())) {
            return true;
        }
        return false;
    }

    public Bitmap resizeBitmap(Bitmap bitmap, int h, int w) {
        // Scales without filtering, and takes height before width, unlike createScaledBitmap.
        return Bitmap.createScaledBitmap(bitmap, w, h, false);
    }

    public Bitmap fixRotateImageHaveingPath(String filename, Bitmap myBMp) {
        ExifInterface ei;
        Bitmap rotatedBitmap = myBMp;
        try {
            // Only the three plain rotation tags are handled. Normal, unknown and mirrored
            // orientations return the bitmap unchanged, and so does an IOException while reading
            // the EXIF data.
            ei = new ExifInterface(filename);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateBitmap(myBMp, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateBitmap(myBMp, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateBitmap(myBMp, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:

                default:
                    rotatedBitmap = myBMp;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotatedBitmap;

    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Builds a new bitmap through the rotation matrix with filtering on. A 90 or 270 degree
        // turn swaps width and height, e.g. 3000x4000 becomes 4000x3000.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    public Bitmap capturePage() {
        // Placed images are flattened first. Without a background, the canvas bitmap is returned
        // as is. Otherwise the background is stretched to the canvas size, the drawing is laid
        // over it, and the canvas bitmap obtained here is recycled.
        processAnyAddedImage();
        Bitmap bm = rawCanvasView.getBitmap();
        if (currentBG == null)
            return bm;
        Bitmap overlayedBm = getOverlayedBm(currentBG, bm);
        recycleBitmap(bm);
        return overlayedBm;
    }

    public Bitmap getMergeofCurrentForegroundAndImageObjects(Bitmap imageObjectsTableBM) {
        Bitmap bm = rawCanvasView.getBitmap();
        // With no placed images, the canvas bitmap is returned as is. Otherwise the canvas is
        // scaled to the holder capture's size and the capture is drawn over it.
        if (imageObjects.isEmpty())
            return bm;
        Bitmap overlayedBm = getOverlayedBm(bm, imageObjectsTableBM);
        recycleBitmap(bm);
        return overlayedBm;
    }

    public void setBackgroundImage(String path) {
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The drawable is cleared before the old background is recycled, so the view never draws a
        // recycled bitmap. FIT_XY stretches the image to the view.
        bgView.setImageDrawable(null);
        recycleBitmap(currentBG);
        currentBG = tinydb.getImage(path);
        bgView.setImageBitmap(currentBG);
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setBackgroundImageNoStretch(String path) {
        // FIT_CENTER keeps the aspect ratio. The decoded bitmap is kept in currentBG for
        // capturePage and for the palette, which is derived only once per instance. The view
        // itself is filled by Picasso from the file.
        bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bgView.setImageDrawable(null);
        recycleBitmap(currentBG);
        currentBG = tinydb.getImage(path);
        if (!haveDerivedPallete) {
            derivePenColorsFromImage(currentBG);
        }

        File file = new File(path);
        Picasso.with(mContext).load(file).into(bgView);
    }

    public void setForegroundImage(Bitmap fg) {
        // The old canvas bitmap is recycled, then a copy of fg is drawn, so the canvas does not
        // hold the caller's bitmap.
        recycleBitmap(rawCanvasView.bitmap);
        currentFG = getCopyOfBitmap(fg);
        rawCanvasView.drawBitmap(currentFG);
    }

    public Bitmap getForegroundImage() {
        // Placed images are flattened first, so the returned bitmap includes them.
        processAnyAddedImage();
        return rawCanvasView.getBitmap();
    }

    public boolean isInImageObjectMode() {
        return rawCanvasView.isInImageObjectMode();
    }

    public void deductColorsIfTooMuch(ArrayList<Integer> colors) {
        // Index 17 is removed again and again until 36 remain. The first 17 entries, the default
        // palette's size, are kept along with the newest ones. E.g. 40 colours lose 4 entries from
        // index 17, keeping 0–16 and the last 19. The list is saved either way.
        while (colors.size() > 36) {
            colors.remove(17);
        }
        tinydb.putListInt("myColors", colors);
    }

    public void waitAndDismissPopUp(final PopupMenu pm) {

        final Runnable r = new Runnable() {
            public void run() {
                pm.dismiss();
            }
        };
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread. dismiss runs 1000 ms after posting.
        Handler h = new Handler();
        h.postDelayed(r, 1000);

    }

    public void waitAndShowPopUp(final PopupMenu pm, final View view) {

        final Runnable r = new Runnable() {
            public void run() {
                // After 3000 ms the menu is shown only if image-object mode is still selected and
                // the view is still on screen, so a tool change or removal in that time cancels
                // it.
                if (mImageObjectBtn.isSelected()) {
                    if (view.isShown()) {
                        pm.show();
                    }
                }
            }
        };
        Handler h = new Handler();
        h.postDelayed(r, 3000);

    }

    public Bitmap getReducedBitmap(Bitmap bmp) {
        // Halves each side with filtering on, e.g. 1080x1920 becomes 540x960, leaving a quarter of
        // the pixels to quantize.
        int reducedWidth = (int) (bmp.getWidth() * 0.5f);
        int reducedHeight = (int) (bmp.getHeight() * 0.5f);
        return Bitmap.createScaledBitmap(
                bmp, reducedWidth, reducedHeight, true);
    }

    public void derivePenColorsFromImage(final Bitmap bitmap) {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                Bitmap bmpToDervePenColorsFrom = getReducedBitmap(bitmap);


                // The flag is set at the start of the job, not when it finishes. The colors list
                // is shared and is not cleared here, so black and white are appended on every run.
                haveDerivedPallete = true;
                colors.add(Color.BLACK);
                colors.add(Color.WHITE);
                List<int[]> listAllColor = new ArrayList<>();
                List<int[]> finalColors;
                try {
                    // MMCQ is asked for 9 colours. The loop below starts at 1, so the first
                    // returned colour is skipped.
                    finalColors = MMCQ.compute(bmpToDervePenColorsFrom, 9);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, the palette falls back to the first two entries of colors plus
                    // the ten defaults, and the reduced bitmap is still recycled.
                    justAddBlackAndWhite();
                    recycleBitmap(bmpToDervePenColorsFrom);

                    return;
                }
                for (int c = 1; c < finalColors.size(); c++) {
                    int[] rgb = finalColors.get(c);
                    int rgbInt = Color.rgb(rgb[0], rgb[1], rgb[2]);
                    colors.add(rgbInt);
                }
                recycleBitmap(bmpToDervePenColorsFrom);

                int[] customValues = new int[]{Color.parseColor("#f44336"), Color.parseColor("#8bc34a"), Color.parseColor("#ffeb3b"), Color.parseColor("#fafafa"), Color.parseColor("#e91e63"), Color.parseColor("#ff7043"), Color.parseColor("#ffc107"), Color.parseColor("#cddc39"), Color.parseColor("#00bcd4"), Color.parseColor("#9d9d9d")};

                // Reads up to colors[0..8], which is black, white and then the MMCQ colors from index 1
                // onward.
                int[] derivedValues = new int[Math.min(colors.size(), 9)];
                for (int d = 0; d < derivedValues.length; d++) {
                    derivedValues[d] = colors.get(d);
                }


                // The derived colours come first, then the ten defaults, so there are up to 9 + 10 = 19
                // swatches.
                dColors = concat(derivedValues, customValues);

            }
        });
    }

    public void justAddBlackAndWhite() {
        colors.add(Color.BLACK);
        colors.add(Color.WHITE);

        int[] customValues = new int[]{Color.parseColor("#f44336"), Color.parseColor("#8bc34a"), Color.parseColor("#ffeb3b"), Color.parseColor("#fafafa"), Color.parseColor("#e91e63"), Color.parseColor("#ff7043"), Color.parseColor("#ffc107"), Color.parseColor("#cddc39"), Color.parseColor("#00bcd4"), Color.parseColor("#9d9d9d")};

        // The first two entries of colors are taken, which are black and white when colors started
        // out empty. With the ten defaults, that gives 12 swatches.
        int[] derivedValues = new int[]{colors.get(0), colors.get(1)};


        dColors = concat(derivedValues, customValues);
    }

    public static int[] concat(int[] first, int[] second) {
        // Copies first into an array big enough for both, then second after it; e.g. lengths 2 and
        // 10 give 12, with first at 0–1.
        int[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public void setBackgroundTransparency(float alpha) {
        // Looks up the same background view that bgView already holds, by its id, and sets its
        // alpha.
        ImageView imageView = ((ImageView) activity.findViewById(R.id.customCanvasBGView));
        imageView.setAlpha(alpha);
    }

    public int pixelsToDp(float pixels) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Divides by the density factor densityDpi/160 and truncates, e.g. 40 at 480 dpi gives
        // 40/3 = 13.33, so 13.
        return (int) (pixels / (metrics.densityDpi / 160f));
    }

    /**
     * *****************************************MISC FUNCTIONS START*****************************************
     */
    private Bitmap getOverlayedBm(Bitmap bottom, Bitmap top) {
        int width = top.getWidth();
        int height = top.getHeight();
        // The output takes the top bitmap's size. The bottom is stretched to match without
        // filtering, then the top is drawn over it with its own alpha.
        Bitmap scaledBottom = Bitmap.createScaledBitmap(bottom, width, height, false);
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(scaledBottom, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return bmOverlay;
    }

    public void recycleBitmap(Bitmap bm) {
        // Null is ignored, so the fields can be passed before anything has been loaded.
        if (bm != null) {
            bm.recycle();
        }
    }

    public void toast(final String string) {
        // Posted to the main thread, so this can be called from background jobs such as the
        // palette derivation.
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
            }
        });
    }
}
