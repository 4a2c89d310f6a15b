/*
 * Connects the editor's toolbar buttons (pen, eraser, image object, undo, redo) to a CanvasView
 * and a background ImageView, and holds the background bitmap, foreground bitmap, pending image
 * objects and pen palette for one Frame. The constructor looks up every view in the EditorC
 * activity, restores pen width and fill colour defaults through TinyDB, and loads the frame's
 * draft foreground if there is one. Imported pictures sit as movable ImageViews in a holder layout
 * until processAddedImage snapshots that holder, overlays it on the canvas bitmap and discards the
 * objects. Drawing, erasing, saving and capturing all run that merge first, so the canvas bitmap
 * is the single result. A background job can rebuild the swatch array from the background image's
 * dominant colours.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.alroza.tracedrawingLite.EditorC;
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

public class PenServiceRcanvasC {
/**
 * Canvas that receives strokes; its bitmap is the foreground that is saved, merged and captured.
 */
public CanvasView rawCanvasView;
    private Context mContext;
    public ImageView bgView;
    public ImageView mPenBtn;
    public ImageView mEraserBtn;
    public ImageButton mImageObjectBtn;
    private ImageView mTextObjBtn;
    /**
     * Hosts the image-object views; addImageObject makes it visible and the merge hides it again.
     */
    FrameLayout imageObjectsHolder;
    public ImageView mFillBtn;
    private ImageView mUndoBtn;
    private ImageView mRedoBtn;
    /**
     * Image-object views keyed by the Integer stored as each view's tag, which is the map size at
     * the moment the view was added.
     */
    HashMap<Integer, ImageView> imageObjects;
    /**
     * currentBG is recycled whenever a new background is loaded, and capturePage draws the canvas
     * over it when it is non-null.
     */
    Bitmap currentBG, currentFG;
    /**
     * popupMenu2 is shown when the eraser is clicked while already selected.
     */
    public PopupMenu popupMenu2;
    public PopupMenu popupMenu3;
    /**
     * Initial selection handed to the colour picker; updated whenever the user picks a swatch.
     */
    int currentPenColor = Color.BLACK ;
    /**
     * Set by the background colour job; while false, setBackgroundImageNoStretch starts that job.
     */
    boolean haveDerivedPallete;
    /**
     * Grows with every derivation: black, white, then the quantised colours, appended after
     * whatever is already there.
     */
    ArrayList<Integer> colors;
    /**
     * Swatch array; rebuilt by showColourPicker, derivePenColorsFromImage and
     * justAddBlackAndWhite.
     */
    int [] dColors;
    TinyDB tinydb;
    EditorC activity;



    /**
     * Field initialisers, including the click listeners, run before this body, so the listeners
     * are non-null when they are attached below.
     */
    public PenServiceRcanvasC(EditorC parentActivity, Context mContext, Frame frame) {

        this.activity = parentActivity ;
        this.mContext = mContext;
        //tinydb
         tinydb = new TinyDB(mContext);

        colors = new ArrayList<>();

        dColors = new int[] {Color.parseColor("#f44336"), Color.parseColor("#8bc34a"), Color.parseColor("#ffeb3b"), Color.parseColor("#fafafa"),Color.parseColor("#e91e63"),Color.parseColor("#ff7043"),Color.parseColor("#ffc107"), Color.parseColor("#cddc39"),Color.parseColor("#00bcd4"),Color.parseColor("#9d9d9d")};


        //pen setup
        mPenBtn = (ImageView) parentActivity.findViewById(R.id.penBtn);
        mPenBtn.setOnClickListener(mPenBtnClickListener);

        //eraser setup
        mEraserBtn = (ImageView) parentActivity.findViewById(R.id.eraserBtn);
        mEraserBtn.setOnClickListener(mEraserBtnClickListener);

        //imageObject setup
        mImageObjectBtn = (ImageButton) parentActivity.findViewById(R.id.imgObjBtn);
        mImageObjectBtn.setOnClickListener(mImageObjectBtnClickListener);
        mTextObjBtn = (ImageView) parentActivity.findViewById(R.id.textObjBtn);
        mTextObjBtn.setVisibility(View.GONE);
        imageObjectsHolder = (FrameLayout)parentActivity.findViewById(R.id.image_objects_table);
        // Creates imageObjects before any listener can call isEmpty on it.
        setupImageObjectSpace();
        //undo redo setup
        mFillBtn= (ImageView) parentActivity.findViewById(R.id.fillingBtn);
        mUndoBtn = (ImageView) parentActivity.findViewById(R.id.undoBtnReal);
        mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
        mUndoBtn.setEnabled(true);
        mRedoBtn = (ImageView) parentActivity.findViewById(R.id.redoBtnReal);
        mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
        mRedoBtn.setEnabled(true);


        //whatever is passed, do necessary misc menu toggle
        ViewGroup menuGroup = (ViewGroup) mPenBtn.getParent().getParent();
        menuGroup.setVisibility(View.GONE);
        menuGroup.setVisibility(View.VISIBLE);


        rawCanvasView = (CanvasView) parentActivity.findViewById(R.id.customCanvasView);
        rawCanvasView.setAlpha(0.99f); // making it above bgIV
        bgView = parentActivity.findViewById(R.id.customCanvasBGView);
        haveDerivedPallete = false;
        // The preference stores pixels and is converted here; a result of 0 is treated as never
        // set, so 40 px is saved. At densityDpi 320 that gives 40 / 2 = 20.
        int savedPenWidth = pixelsToDp(tinydb.getInt("penWidthPref"));
        if (savedPenWidth==0){
           tinydb.putInt("penWidthPref", 40);
            savedPenWidth= pixelsToDp(40);
        }
        // A stored value of 0 means unset; Color.BLACK is non-zero, so once it is saved this
        // branch no longer runs.
        if (tinydb.getInt("fillColor")==0){ //never set before
            tinydb.putInt("fillColor",Color.BLACK);
        }
        rawCanvasView.setPaintStrokeWidth(savedPenWidth);
        rawCanvasView.setBackgroundView(bgView);

        if (frame.hasDraft()){
            loadDraftFrame(frame);
        }

}
    /**
     * Replaces the canvas content with the image that TinyDB loads from the frame's stored
     * foreground path.
     */
    public void loadDraftFrame(Frame frame) {
       setForegroundImage(tinydb.getImage(frame.foregroundImagePath));
    }

    /**
     * getForegroundImage merges any pending image objects first. The path returned by putImage is
     * kept on the frame so loadDraftFrame can find it later.
     */
    public void saveDraft(Frame frame){
        frame.foregroundImagePath = tinydb.putImage(".TraceArtist/Traces/Trace-" + frame.id,"foregroundImage.png", getForegroundImage());
    }

    /**
     * With no stored "myColors", seeds a 17-entry list, shows it and persists it. Otherwise the
     * stored list is trimmed to at most 36, copied into an int array and shown. The counter i is
     * shared by whichever loop runs.
     */
    public void showColourPicker(){
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        ArrayList<Integer> myColors = tinydb.getListInt("myColors");
        int i =0;
        if (myColors.isEmpty()){
         dColors = new int[] {Color.parseColor("#f44336"), Color.parseColor("#8bc34a"), Color.parseColor("#ffeb3b"), Color.parseColor("#fafafa"),Color.parseColor("#e91e63"),Color.parseColor("#ff7043"),Color.parseColor("#ffc107"), Color.parseColor("#cddc39"),Color.parseColor("#00bcd4"),Color.parseColor("#9d9d9d"),
         Color.parseColor("#022873"),Color.parseColor("#01942e"),Color.parseColor("#04672e"),Color.parseColor("#727272"),Color.parseColor("#303030"),Color.parseColor("#131313"),Color.parseColor("#70690f")};
         colorPickerDialog.initialize(R.string.color_picker_default_title, dColors, currentPenColor, 4, 2);
         for (; i <dColors.length; i++){
            myColors.add(dColors[i]);
        }
            tinydb.putListInt("myColors",myColors);
        }else{
            // Trims the list in place and writes it back, so the array built below reflects the
            // trimmed list.
            deductColorsIfTooMuch(myColors);
            int [] myColorsArr = new int[myColors.size()];
            for(; i <myColors.size(); i++){
                myColorsArr[i] = myColors.get(i);
            }
            colorPickerDialog.initialize(R.string.color_picker_default_title, myColorsArr, currentPenColor, 4, 2);
        }

        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Keeps the field in step so the next picker opens with this colour selected.
                currentPenColor = color;
                rawCanvasView.setPaintStrokeColorForNativeUser(currentPenColor);
            }
        });

        colorPickerDialog.setOnWidthSelectedListener(new ColorPickerDialog.OnWidthSelectedListener() {
            @Override
            public void onWidthSelected(int width) {
                // The dialog reports pixels; the canvas is given the dp-converted value, the same
                // conversion the constructor uses.
                int convertedWidth = pixelsToDp(width);
                rawCanvasView.setPaintStrokeWidth(convertedWidth);
            }
        });

        colorPickerDialog.show(activity.getFragmentManager(), "colorpicker");
    }

    /**
     * A first click selects the pen; a click while the pen is already selected opens the colour
     * picker. Both paths merge pending image objects first and switch the canvas to draw mode.
     */
    private final View.OnClickListener mPenBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mImageObjectBtn.isSelected()) {
                if (!imageObjects.isEmpty()) {
                    processAddedImage();
                    hideImageObjectsArea(); //always hide
                }
            }

            if (v.isSelected()) {
                showColourPicker();
            } else {
                selectButton(mPenBtn);
            }
            rawCanvasView.setModeToDraw();
        }
    };

    /**
     * Same merge step as the pen. A second click while the eraser is selected opens popupMenu2 and
     * leaves the mode unchanged; otherwise it selects the eraser and erase mode.
     */
    private final View.OnClickListener mEraserBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mImageObjectBtn.isSelected()) {
                if (!imageObjects.isEmpty()) {
                    processAddedImage();
                    hideImageObjectsArea(); //always hide
                }
            }

            if (mEraserBtn.isSelected()) { //double click
                popupMenu2.show();
            } else {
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

    /**
     * Only the first click changes button state and canvas mode. Every click configures EasyImage
     * to store in the hidden temp folder under the app's external files directory and opens the
     * chooser with type 0.
     */
    private final View.OnClickListener mImageObjectBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

                if (!mImageObjectBtn.isSelected()) {
                    selectButton(mImageObjectBtn);
                    rawCanvasView.setModeToImageObject();
                }
                EasyImage.configuration(activity)
                        .setImagesFolderName(".TraceArtist/Temp")
                        .saveInAppExternalFilesDir();
                EasyImage.openChooserWithGallery(activity, "Get image from", 0);
            }

    };

    /**
     * One listener serves both buttons and tells them apart by view identity; any other view does
     * nothing.
     */
    private final View.OnClickListener undoNredoBtnClickListener = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mUndoBtn)) {
                rawCanvasView.undo();
            }else if (v.equals(mRedoBtn)){
                rawCanvasView.redo();
            }
        }
    };
    /**
     * Keeps the four tool buttons mutually exclusive; callers set the canvas mode themselves.
     */
    private void selectButton(View v) {
        mPenBtn.setSelected(false);
        mEraserBtn.setSelected(false);
        mImageObjectBtn.setSelected(false);
        mFillBtn.setSelected(false);

        v.setSelected(true);
    }

    /**
     * Black is read as a request to erase: it selects the eraser and keeps the width but not the
     * colour. Any other colour sets colour and width without changing the mode.
     */
    public void setPenInfo(int color, float width, String penType) {
        if (color == Color.BLACK){
            selectButton(mEraserBtn);
            rawCanvasView.setPaintStrokeWidth(width);
            rawCanvasView.setModeToEraser();
        }else {
            rawCanvasView.setPaintStrokeColor(color);
            rawCanvasView.setPaintStrokeWidth(width);
        }
    }

    /**
     * Like setPenInfo, black means erase and is not stored; any other colour is persisted as
     * "myLastPenColor".
     */
    public void setPenColor(int color) {
        if (color == Color.BLACK){
            selectButton(mEraserBtn);
            rawCanvasView.setModeToEraser();
        }else{
            rawCanvasView.setPaintStrokeColor(color);
            tinydb.putInt("myLastPenColor",color);
        }
    }
    public void clearCanvas(){
        // The old canvas bitmap is recycled before clear() runs.
        recycleBitmap(rawCanvasView.bitmap);
        rawCanvasView.clear();
    }

    public void setModeBackToPen(){
        selectButton(mPenBtn);
        rawCanvasView.setModeToDraw();
    }
    /**
     * The erase state comes from the eraser button's selection, not from the canvas.
     */
    public boolean isErasing() {
        return mEraserBtn.isSelected();
    }

    /**
     * Blocks the calling thread; an interrupt is printed and the method returns early.
     */
    public void sleepThread(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void setupImageObjectSpace(){
        imageObjects = new HashMap<>();
    }

    /**
     * Builds a one-item menu whose item id 1 removes the touched view. Showing and dismissing are
     * both delayed through the helpers below.
     */
    public void showDeletePopUpMenu(final View view){
        PopupMenu popupMenu = new PopupMenu(activity, view);

            popupMenu.getMenu().add(Menu.NONE, 1, 0, "Remove");

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == 1) {
                        removeImage((ImageView) view);
                    }
                    return true;
                }
            });
        waitAndShowPopUp(popupMenu,view);
        waitAndDismissPopUp(popupMenu);
    }

    /**
     * removeBg false clears the view's background resource. The new id is imageObjects.size(),
     * stored both as the tag and as the map key.
     */
    public void addImageObject(String path, boolean removeBg) {
        imageObjectsHolder.setVisibility(View.VISIBLE);
        ImageView imageObject = (ImageView) LayoutInflater.from(activity).inflate(R.layout.image_object_view,
                null);
        if (!removeBg){
            imageObject.setBackgroundResource(0);
        }
        imageObjectsHolder.addView(imageObject);
        imageObject.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int imageObjectId = imageObjects.size();
        imageObject.setTag(imageObjectId);
        imageObjects.put(imageObjectId, imageObject);

        imageObject.setOnTouchListener(new ImageObjectMultiTouchListener());
        // The picture is rotated from its EXIF data, then scaled to fit half the canvas. For a
        // 1080x1920 canvas the limits are 1080 - 540 = 540 by 960; an odd width such as 1081 gives
        // 540.5, truncated to 540.
        imageObject.setImageBitmap(
        resizeImageToFitCanvasRect(fixRotateImageHaveingPath(path, tinydb.getImage(path)),(int)(rawCanvasView.getWidth()- rawCanvasView.getWidth()/2.0F),(int)(rawCanvasView.getHeight() - rawCanvasView.getHeight()/2.0F)));
                YoYo.with(Techniques.Wave).duration(400).delay(400).playOn(imageObject);
        // Clears any scale, rotation or translation on the background and canvas so the objects
        // line up with the untransformed canvas when merged.
        resetViewTransformation(bgView);

        resetViewTransformation(rawCanvasView);
    }


    /**
     * Lets callers flush pending image objects without checking first; with none there is nothing
     * to merge.
     */
    public void processAnyAddedImage(){
        if (!imageObjects.isEmpty()) {
            processAddedImage();
        }
    }

    /**
     * The holder is snapshotted while still visible, and only then hidden. The canvas is cleared
     * and redrawn with the merged bitmap.
     */
    public void processAddedImage() {
        Bitmap combinedBm = getMergeofCurrentForegroundAndImageObjects(getBitmapOfImageObjectsTable());
        rawCanvasView.clear(); //will clear from canvasView
        rawCanvasView.drawBitmap(combinedBm);
        hideImageObjectsArea();
        // Iterates over a copy because removeImage removes entries from imageObjects, which would
        // break iteration over the live map.
        ArrayList<ImageView> tempList = new ArrayList<>(imageObjects.values());
        for (ImageView val: tempList){
            removeImage(val);
        }
        imageObjectsHolder.removeAllViews();
        imageObjects.clear();
    }

    public Bitmap getCopyOfBitmap(Bitmap source){
        // Returns a mutable copy in the source's config, so later changes to the source do not
        // reach the copy.
        return source.copy(source.getConfig(),true);
    }



    public void hideImageObjectsArea(){
        imageObjectsHolder.setVisibility(View.GONE);
    }

    /**
     * The tag is the Integer key set in addImageObject, so this removes the matching map entry.
     */
    public void removeImage(ImageView imageObject){
        imageObject.setImageDrawable(null);
        imageObject.setVisibility(View.GONE);
        imageObjects.remove(imageObject.getTag());
    }

    public Bitmap getBitmapOfImageObjectsTable(){
        // A copy of the drawing cache is returned so a later rebuild of the cache does not change
        // the snapshot.
        imageObjectsHolder.setDrawingCacheEnabled(true);
        imageObjectsHolder.buildDrawingCache();
        return getCopyOfBitmap(imageObjectsHolder.getDrawingCache());
    }

    public void resetViewTransformation(View view){
        view.setScaleX(1.0F);
        view.setScaleY(1.0F);
        view.setRotation(0.0F);
        view.setTranslationX(0.0F);
        view.setTranslationY(0.0F);
    }

    /**
     * The ratio uses the longer side. A 2000x1000 image with limits 540x960 gives 540/2000 = 0.27,
     * so 540x270; a 1000x2000 image uses 960/2000 = 0.48, so 480x960.
     */
    public Bitmap resizeImageToFitCanvasRect(Bitmap image, int maxWidth, int maxHeight){
            int width = image.getWidth();
            int height = image.getHeight();
        System.nanoTime();
            // scale by the longer side of the image
            float ratio = width >= height ?
                    (float) maxWidth / width : (float) maxHeight / height;

            int newWidth = Math.round(ratio * width);
            int newHeight = Math.round(ratio * height);
        return resizeBitmap(image, newHeight, newWidth);
    }

    /**
     * Decodes only the bounds, so no pixels are loaded. It compares areas: 3000x2000 = 6,000,000
     * against a 1080x1920 canvas of 2,073,600 returns true.
     */
    public boolean imageGreaterThanCanvas(String path, View canvasView){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        int size = options.outWidth * options.outHeight;
        int canvasArea = canvasView.getWidth() * canvasView.getHeight();
        return size > canvasArea;
    }

    /**
     * Parameters are height then width, reordered for createScaledBitmap; scaling is unfiltered.
     */
    public Bitmap resizeBitmap(Bitmap bm, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
    }

    /**
     * Orientations other than 90, 180 and 270, and EXIF data that can't be read, return the input
     * unchanged.
     */
    public  Bitmap fixRotateImageHaveingPath(String photoPath, Bitmap bitmap){
        //fix rotation if needed
        ExifInterface ei = null;
        // The EXIF data is read from the file path, while rotation is applied to the separately
        // decoded bitmap passed in.
        try {
            ei = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        // A missing orientation tag defaults to normal, which falls through the switch unchanged.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        Bitmap rotatedBitmap = bitmap;
        switch(orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateBitmap(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateBitmap(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateBitmap(bitmap, 270);
                break;

        }
        return rotatedBitmap;
    }

    /**
     * Rotates about the origin with filtering; 90 and 270 swap width and height, so 400x300
     * becomes 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Pending image objects are merged first. With a background, the canvas bitmap is drawn over
     * it at the canvas size, and the captured canvas bitmap is recycled after the merge.
     */
    public Bitmap capturePage(){ //take currently showing, process bg & exportBmp
        processAnyAddedImage();
        Bitmap captured = rawCanvasView.getBitmap();
        if (currentBG==null) {
            return captured;
        }else {
            Bitmap mergedBM= getOverlayedBm(currentBG,captured);
            recycleBitmap(captured);
            return mergedBM;
        }
    }

    /**
     * The image-object snapshot goes over the canvas; with no image objects the plain canvas bitmap
     * is returned.
     */
    public Bitmap getMergeofCurrentForegroundAndImageObjects(Bitmap imgObjsBg) {
        Bitmap currentShown = rawCanvasView.getBitmap();
        if (imageObjects.isEmpty()) {
            return currentShown;
        } else {
            // The canvas bitmap is scaled to the snapshot's size and drawn below it.
            Bitmap mergedBM = getOverlayedBm(currentShown, imgObjsBg);
            recycleBitmap(currentShown);
            return mergedBM;
        }
    }


    /**
     * The view's drawable is cleared before the old bitmap is recycled, so the view never draws a
     * recycled bitmap. FIT_XY stretches the image to the view.
     */
    public void setBackgroundImage(final String path){
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageDrawable(null);
        recycleBitmap(currentBG);
        currentBG = tinydb.getImage(path);
        bgView.setImageBitmap(currentBG);
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * TinyDB decodes the bitmap kept for capture and palette work, while Picasso loads the same
     * file separately for display. FIT_CENTER keeps the aspect ratio.
     */
    public void setBackgroundImageNoStretch(String path){
        bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bgView.setImageDrawable(null);
        recycleBitmap(currentBG);
        currentBG = tinydb.getImage(path);
        if(!haveDerivedPallete){
            derivePenColorsFromImage(currentBG);
        }

        Picasso.with(mContext).load(new File(path)).into(bgView);
    }



    /**
     * The previous canvas bitmap is recycled and a mutable copy of the argument is drawn, so the
     * caller keeps its own bitmap.
     */
    public void setForegroundImage(Bitmap bitmap){
        recycleBitmap(rawCanvasView.bitmap);
        currentFG = getCopyOfBitmap(bitmap);
        rawCanvasView.drawBitmap(currentFG);
    }

    /**
     * Merges pending image objects so the returned bitmap includes them.
     */
    public Bitmap getForegroundImage(){
        processAnyAddedImage();
       return rawCanvasView.getBitmap();
    }

    public boolean isInImageObjectMode(){
        return rawCanvasView.isInImageObjectMode();
    }


    /**
     * Repeatedly removes index 17, keeping the first 17 entries and the newest ones. For 40
     * entries, four removals leave indices 0 to 16 and 21 to 39, which is 36. The result is
     * persisted either way.
     */
    public void deductColorsIfTooMuch(ArrayList<Integer> list){
        int maxFixableColors = 36;
        int default_preservable = 18;
        while (list.size()>maxFixableColors){
            list.remove(default_preservable-1);
        }
        tinydb.putListInt("myColors",list);
    }


    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a looper
     * thread such as the main thread. It dismisses after 1000 ms.
     */
    public void waitAndDismissPopUp(final PopupMenu pm){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                pm.dismiss();
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(task, 1000);
    }

    /**
     * After 3000 ms, shows the menu only if image-object mode is still selected and the anchor
     * view is still on screen.
     */
    public void waitAndShowPopUp(final PopupMenu pm, final View iv){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mImageObjectBtn.isSelected()) {
                    if (iv.isShown()) {
                        pm.show();
                    }
                }
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(task, 3000);
    }


    /**
     * Runs on a background thread using a half-size copy. The flag is set before quantisation, so
     * this derives at most once per instance even if it fails. On a first successful run, 9
     * palette entries give black, white and 8 colours; the first 9 (black, white and 7 derived)
     * are followed by 10 fixed ones, 19 swatches in all.
     */
    public void derivePenColorsFromImage (final Bitmap bitmap) {
        AsyncJob.OnBackgroundJob job = new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                Bitmap reducedBm = getReducedBitmap(bitmap);
                haveDerivedPallete = true;
                colors.add(Color.BLACK);
                colors.add(Color.WHITE);
                List<int[]> palette= new ArrayList<>();
                try {
                    // Requests 9 colours; the first entry returned is skipped. Up to nine values
                    // are read below from colors.
                    palette = MMCQ.compute(reducedBm, 9);
                }catch (Exception e){
                    e.printStackTrace();
                    // On failure the palette holds only black, white and the custom colours; the
                    // reduced copy is recycled here.
                    justAddBlackAndWhite();
                    recycleBitmap(reducedBm);
                    return;
                }

            for(int i = 1; i < palette.size(); i++) {
                int[] rgb = palette.get(i);
                int color = Color.rgb(rgb[0], rgb[1], rgb[2]);
                colors.add(color);
            }
                recycleBitmap(reducedBm);
            int[] customValues = {Color.parseColor("#f44336"), Color.parseColor("#8bc34a"), Color.parseColor("#ffeb3b"), Color.parseColor("#fafafa"), Color.parseColor("#e91e63"), Color.parseColor("#ff7043"), Color.parseColor("#ffc107"), Color.parseColor("#cddc39"), Color.parseColor("#00bcd4"), Color.parseColor("#9d9d9d")};
            int[] derivedValues = new int[Math.min(colors.size(), 9)];
            for (int d = 0; d < derivedValues.length; d++) {
                derivedValues[d] = colors.get(d);
            }
            dColors = concat(derivedValues, customValues);
        }
        };
        AsyncJob.doInBackground(job);
    }

    /**
     * Reads the first two entries of colors, then appends the 10 fixed swatches, giving 12 in
     * total.
     */
    public void justAddBlackAndWhite(){
        colors.add(Color.BLACK);
        colors.add(Color.WHITE);
        int[] customValues = {Color.parseColor("#f44336"), Color.parseColor("#8bc34a"), Color.parseColor("#ffeb3b"), Color.parseColor("#fafafa"), Color.parseColor("#e91e63"), Color.parseColor("#ff7043"), Color.parseColor("#ffc107"), Color.parseColor("#cddc39"), Color.parseColor("#00bcd4"), Color.parseColor("#9d9d9d")};
        int[] derivedValues = {colors.get(0),
                colors.get(1)};
        dColors = concat(derivedValues, customValues);
    }

    public Bitmap getReducedBitmap(Bitmap bitmap) {
        // Halves each side with filtering and truncation, so 1001x600 becomes 500x300.
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.5f), (int) (bitmap.getHeight() * 0.5f), true);
    }

    /**
     * Appends second after first: {1,2} and {3} give {1,2,3}.
     */
    public static int [] concat(int[] first, int[] second){
        int[] c = Arrays.copyOf(first, first.length+second.length);
        System.arraycopy(second, 0, c, first.length, second.length);
        return c;
    }

    public void setBackgroundTransparency(float value){
        // Looks up the background view by id again instead of using bgView, and sets its alpha.
        ImageView bgIV= activity.findViewById(R.id.customCanvasBGView);
        bgIV.setAlpha(value);
    }

    public  int pixelsToDp(float pixels){
        // Divides by the density scale densityDpi/160 and truncates. At densityDpi 480 the scale
        // is 3, so 40 px becomes 13.
        return (int) (pixels/(activity.getResources().getDisplayMetrics().densityDpi/160f));
    }


    /**
     * The output has the top bitmap's size. The bottom is stretched to that size without
     * filtering, then the top is drawn over it at the origin.
     */
    private Bitmap getOverlayedBm(Bitmap bottomBM, Bitmap topBM) {
      int width = topBM.getWidth();
      int height= topBM.getHeight();
      bottomBM= Bitmap.createScaledBitmap(bottomBM,width,height,false);
      Bitmap overlayed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(overlayed);
      canvas.drawBitmap(bottomBM, 0, 0, null);
      canvas.drawBitmap(topBM, 0, 0, null);
        return overlayed;
    }
    public void recycleBitmap(Bitmap bitmap){
        if (bitmap!=null) { //may be null before the first assignment
            bitmap.recycle();
        }
    }

    /**
     * Posts to the main thread, so it can be called from background jobs such as the colour
     * derivation.
     */
    public void toast(final String msg) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        }
        );
    }


}
