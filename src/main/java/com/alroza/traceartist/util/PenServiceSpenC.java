/*
 * Wraps a pen-SDK drawing surface for a tracing screen. The constructor initializes the SDK, adds
 * the pen, eraser and text setting panels and the SpenSurfaceView to the activity's layouts, opens
 * either a new note document or the frame's saved draft, and wires the toolbar buttons and SDK
 * listeners. After that, the pair of mMode and the surface's action for mToolType decides what a
 * touch does: draw, erase, add a text box, or nothing while an image is picked. Public helpers
 * then change pen settings, insert pictures, swap and fade the background, capture, save and
 * reload the document. destroy releases the panels, surface and document.
 */
package com.alroza.traceartist.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alroza.tracedrawingLite.R;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenInvalidPasswordException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenUnsupportedTypeException;
import com.samsung.android.sdk.pen.document.SpenUnsupportedVersionException;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTextChangeListener;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingTextLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import pl.aprilapps.easyphotopicker.EasyImage;

public class PenServiceSpenC {
    /**
     * Context used for SDK objects, toasts and the external folder lookup; it is held separately
     * from the activity, which is used for view lookups and EasyImage.
     */
    private Context mContext;
    public SpenSurfaceView mSpenSurfaceView;
    public SpenNoteDoc mSpenNoteDoc;
    public SpenPageDoc mSpenPageDoc;
    public SpenSettingPenLayout mPenSettingView;
    public SpenSettingRemoverLayout mEraserSettingView;
    private SpenSettingTextLayout mTextSettingView;

    /**
     * Display size read once in the constructor. It sizes new documents, sets the width used when
     * opening saved files, and is the fallback for the text size.
     */
    private Rect mScreenRect;

    /**
     * Values of mMode, which this class keeps alongside the surface's tool-type action. Only
     * MODE_IMG_OBJ changes touch handling directly, by blocking text-box creation, and the colour
     * picker uses MODE_PEN and MODE_TEXT_OBJ to choose which panel takes a picked colour.
     */
    private final int MODE_PEN = 0;
    private final int MODE_IMG_OBJ = 1;
    private final int MODE_TEXT_OBJ = 2;
    private int mMode = MODE_PEN;
    /**
     * Input tool whose action every button changes. It is replaced in the constructor by
     * TOOL_FINGER or TOOL_SPEN, depending on the feature check.
     */
    private int mToolType = SpenSurfaceView.TOOL_SPEN;
    public ImageView mPenBtn;
    public ImageView mEraserBtn;
    public ImageView mUndoBtn;
    public ImageView mRedoBtn;
    private ImageView mImgObjBtn;
    private ImageView mTextObjBtn;
    TinyDB tinydb;
    /**
     * Path of the last background image as given, before any fading. Transparency changes always
     * start from this file, so repeated changes never fade an already faded copy.
     */
    String unFadedbgImagePath;
    Activity activity;
    /**
     * Records which background mode the last setBackgroundImage call used, so a faded copy is
     * shown with the same mode.
     */
    boolean bgImageIsStretched;

    /**
     * Any failure in SDK initialization returns before a view or document is built. The surface,
     * documents, panels and buttons then stay null, which destroy tolerates through its null
     * checks.
     */
    public PenServiceSpenC(Activity activity, Context context, Frame frame) {
        this.activity = activity;
        mContext = context;
        tinydb = new TinyDB(context);
        unFadedbgImagePath = "";
        bgImageIsStretched = false;

        Spen spenPackage = new Spen();
        boolean isSpenFeatureEnabled = false;
        try {
            // The feature check result is kept in isSpenFeatureEnabled and only used at the end to
            // choose between finger and pen input.
            spenPackage.initialize(mContext);
            isSpenFeatureEnabled =
                    spenPackage.isFeatureEnabled(0);
        } catch (UnsatisfiedLinkError e) {
            Log.d("Simple message","Cannot initialize Spen, UnsatisfiedLinkError");
            toast("UnsatisfiedLinkError"+e.getLocalizedMessage());
            return;
        } catch (SsdkUnsupportedException e) {
            return;
        } catch (Exception e) {
            Log.d("Simple message","Cannot initialize Spen.");
            toast("Cannot initialize Spen." +e.getLocalizedMessage());
            e.printStackTrace();
            return;
        }

        FrameLayout spenViewContainer = (FrameLayout) activity.findViewById(R.id.spenViewContainer);
        RelativeLayout spenViewLayout = (RelativeLayout) activity.findViewById(R.id.spenViewLayout);
        // The setting panels are built before the surface view and then linked to it through
        // setCanvasView. The text panel comes from the layout rather than being constructed here,
        // and only the pen and eraser panels are added to spenViewContainer.
        mPenSettingView = new SpenSettingPenLayout(mContext, "", spenViewLayout);
        // Font names mapped to system font files, offered by the text settings panel.
        HashMap<String, String> family = new HashMap<String, String>();
        family.put("Droid Sans Georgian", "/system/fonts/DroidSansGeorgian.ttf");
        family.put("Droid Serif", "/system/fonts/DroidSerif-Regular.ttf");
        family.put("Clockopia", "/system/fonts/Clockopia.ttf");
        mTextSettingView = (SpenSettingTextLayout) activity.findViewById(R.id.settingTextLayout);
        mTextSettingView.initialize("", family, spenViewLayout);
        mEraserSettingView = new SpenSettingRemoverLayout(mContext, "", spenViewLayout);
        spenViewContainer.addView(mPenSettingView);
        spenViewContainer.addView(mEraserSettingView);

        mSpenSurfaceView = new SpenSurfaceView(mContext);
        mSpenSurfaceView.setToolTipEnabled(true);

        spenViewLayout.addView(mSpenSurfaceView);
        mPenSettingView.setCanvasView(mSpenSurfaceView);
        mEraserSettingView.setCanvasView(mSpenSurfaceView);
        mTextSettingView.setCanvasView(mSpenSurfaceView);

        Display display = activity.getWindowManager().getDefaultDisplay();
        mScreenRect = new Rect();

        display.getRectSize(mScreenRect);

        try {

            // A frame without a draft gets a blank document the size of the display with one
            // appended page.
            if (!frame.hasDraft()) {
                mSpenNoteDoc =
                        new SpenNoteDoc(mContext,
                                mScreenRect.width(),
                                mScreenRect.height());
                mSpenPageDoc = mSpenNoteDoc.appendPage();
            }else {
                // A draft is reopened at screen width with the last edited page, and a page is
                // appended if the file holds none. After a failed open the activity finishes.
                mSpenNoteDoc = new SpenNoteDoc(mContext, frame.spenFilePath, mScreenRect.width(), 1);
                if(mSpenNoteDoc.getPageCount() == 0) {
                    mSpenPageDoc = mSpenNoteDoc.appendPage();
                }else{
                    mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getLastEditedPageIndex());
                }
            }
        } catch (IOException e) {
            Toast.makeText(mContext, "Cannot create new NoteDoc", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            activity.finish();
            return;
        }catch (Exception e){
            e.printStackTrace();
            activity.finish();
            return;
        }

        // The background colour and the page are set on the surface before initSettingInfo runs,
        // because that method reads the surface's canvas size.
        mSpenPageDoc.setBackgroundColor(Color.parseColor("#e4e4e4"));
        mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
        mSpenSurfaceView.update();
        initSettingInfo();

        mSpenSurfaceView.setColorPickerListener(mColorPickerListener);
        mSpenSurfaceView.setTextChangeListener(mTextChangeListener);
        mEraserSettingView.setRemoverListener(mEraserListener);
        mSpenSurfaceView.setOnTouchListener(mOnTouchListener);
        // The history listener is attached to the page, not the document, so loadNoteDoc must
        // attach it again to every page it opens.
        mSpenPageDoc.setHistoryListener(mHistoryListener);
        mPenBtn = (ImageView) activity.findViewById(R.id.penBtn);
        mPenBtn.setOnClickListener(mPenBtnClickListener);

        mEraserBtn = (ImageView) activity.findViewById(R.id.eraserBtn);
        mEraserBtn.setOnClickListener(mEraserBtnClickListener);

        mUndoBtn = (ImageView) activity.findViewById(R.id.undoBtnReal);
        mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
        // Initial enabled states come from the page's history. Afterwards mHistoryListener and the
        // touch listener keep them in sync.
        mUndoBtn.setEnabled(mSpenPageDoc.isUndoable());

        mRedoBtn = (ImageView) activity.findViewById(R.id.redoBtnReal);
        mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
        mRedoBtn.setEnabled(mSpenPageDoc.isRedoable());

        mImgObjBtn = (ImageView) activity.findViewById(R.id.imgObjBtn);
        mImgObjBtn.setOnClickListener(mImgObjBtnClickListener);

        mTextObjBtn= (ImageView) activity.findViewById(R.id.textObjBtn);
        mTextObjBtn.setOnClickListener(mTextObjBtnClickListener);

        // Starts with the pen button highlighted and all setting panels hidden. This matches the
        // action set for mToolType at the end of the constructor.
        selectButton(mPenBtn);

        if(!isSpenFeatureEnabled){
            mToolType = SpenSurfaceView.TOOL_FINGER;
            toast("You can draw with your finger");
        }else{
            mToolType = SpenSurfaceView.TOOL_SPEN;
            toast("You can draw using your sPen");
        }
        // Gives the chosen tool the same action value that the pen button sets.
        mSpenSurfaceView.setToolTypeAction(mToolType, 2);
    }

    /**
     * Uses the smaller canvas side, or the screen width when the surface is missing or reports 0.
     * The text size is that side times 18/360 in integer arithmetic, so 1080 gives 54 and 720
     * gives 36. Pen and eraser values are fixed, and each value is applied to both the surface and
     * its panel so the two agree.
     */
    private void initSettingInfo() {
        int minimumSurfaceViewSize;

        minimumSurfaceViewSize = mScreenRect.width();

        if (mSpenSurfaceView != null) {
            if( mSpenSurfaceView.getCanvasWidth() < mSpenSurfaceView.getCanvasHeight()){
                minimumSurfaceViewSize = mSpenSurfaceView.getCanvasWidth();
            }else{
                minimumSurfaceViewSize = mSpenSurfaceView.getCanvasHeight();
            }

            if (minimumSurfaceViewSize == 0) {
                minimumSurfaceViewSize = mScreenRect.width();
            }
        }

        SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
        penInfo.color = Color.parseColor("#ff9800");
        penInfo.size = 20;
        penInfo.name="com.samsung.android.sdk.pen.pen.preload.Pencil";

        mSpenSurfaceView.setPenSettingInfo(penInfo);
        mPenSettingView.setInfo(penInfo);
        SpenSettingRemoverInfo eraserInfo = new SpenSettingRemoverInfo();
        eraserInfo.size = 1;
        eraserInfo.type = 0;
        mSpenSurfaceView.setRemoverSettingInfo(eraserInfo);
        mEraserSettingView.setInfo(eraserInfo);
        SpenSettingTextInfo textInfo = new SpenSettingTextInfo();
        textInfo.size = Math.round((minimumSurfaceViewSize * 18 / 360));
        mSpenSurfaceView.setTextSettingInfo(textInfo);
        mTextSettingView.setInfo(textInfo);
    }

    /**
     * Clears the highlight on all four tool buttons, highlights v, and closes every setting panel.
     * isErasing relies on this highlight state.
     */
    private void selectButton(View v) {
        mPenBtn.setSelected(false);
        mEraserBtn.setSelected(false);
        mImgObjBtn.setSelected(false);
        mTextObjBtn.setSelected(false);

        v.setSelected(true);
        closeSettingView();
    }

    private void closeSettingView() {
        mEraserSettingView.setVisibility(View.GONE);
        mPenSettingView.setVisibility(View.GONE);
        mTextSettingView.setVisibility(View.GONE);
    }

    /**
     * Returning false lets the surface view still handle every event after this listener has run.
     */
    private  final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event) {
              // While the tool's action is 3, undo and redo are disabled during the gesture and
              // restored from the page history on ACTION_UP, so neither can run mid-gesture.
              if(mSpenSurfaceView.getToolTypeAction(mToolType) == 3){
                  int action = event.getAction();
                  if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_DOWN){
                      mUndoBtn.setEnabled(false);
                      mRedoBtn.setEnabled(false);
                  }
                  if(action == MotionEvent.ACTION_UP){
                      mUndoBtn.setEnabled(mSpenPageDoc.isUndoable());
                      mRedoBtn.setEnabled(mSpenPageDoc.isRedoable());
                  }
              }
              else{
                  // A text box is created only on the release of the configured tool, with no
                  // control open, outside image mode, and only while the tool has the action the
                  // text button sets (7).
                  if(event.getAction() == MotionEvent.ACTION_UP && /* Action up */
                          event.getToolType(0) == mToolType && /* Tool type */
                          mSpenSurfaceView.getControl() == null && /* Control */
                          mMode != MODE_IMG_OBJ && /* Mode */
                          mSpenSurfaceView.getToolTypeAction(mToolType) == 7)
                  {
                      SpenObjectTextBox box = new SpenObjectTextBox();
                      PointF pf = getCanvasPoint(event);
                      // The box is 350 by 50 canvas units, with its top-left at the touch point
                      // converted by getCanvasPoint. It is then selected so typing can start at
                      // once.
                      box.setRect(new RectF(pf.x, pf.y, pf.x + 350, pf.y + 50), true);
                      mSpenPageDoc.appendObject(box);
                      mSpenPageDoc.selectObject(box);
                      mSpenSurfaceView.update();
                  }
              }
              return false;
          }
      };


    private final View.OnClickListener mPenBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A second tap while the pen action is already active toggles the pen settings panel
            // instead of switching tools.
            if (mSpenSurfaceView.getToolTypeAction(mToolType) == 2) {
                if (mPenSettingView.isShown()) {
                    mPenSettingView.setVisibility(View.GONE);
                } else {
                    mPenSettingView.setViewMode(0);
                    mPenSettingView.setVisibility(View.VISIBLE);
                }
            } else {
                // With finger input, the button highlight changes and the panels close only when
                // setting the action actually changed the finger's action. With pen input they
                // always do.
                int prevFingerAction = mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER);
                mMode = MODE_PEN;
                mSpenSurfaceView.setToolTypeAction(mToolType, 2);
                int fingerAction = mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER);
                if (mToolType == SpenSurfaceView.TOOL_FINGER) {
                    if (prevFingerAction != fingerAction) {
                        selectButton(mPenBtn);
                    }
                } else {
                    selectButton(mPenBtn);
                }

            }
        }
    };

    private final View.OnClickListener mEraserBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // As with the pen button, tapping while the eraser action is active only toggles the
            // eraser panel.
            if (mSpenSurfaceView.getToolTypeAction(mToolType) == 4) {
                if (mEraserSettingView.isShown()) {
                    mEraserSettingView.setVisibility(View.GONE);
                } else {
                    mEraserSettingView.setVisibility(View.VISIBLE);
                }

            } else {
                selectButton(mEraserBtn);

                mSpenSurfaceView.setToolTypeAction(mToolType, 4);
            }
        }
    };

    private final View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if( mSpenPageDoc == null ) return;

            // One listener serves both buttons. The isUndoable and isRedoable checks mean a tap
            // with no history does nothing, and the returned history info is handed to the surface
            // view.
            if( v.equals(mUndoBtn) ){
                if(mSpenPageDoc.isUndoable()){
                    SpenPageDoc.HistoryUpdateInfo[] info = mSpenPageDoc.undo();
                    mSpenSurfaceView.updateUndo(info);
                }
            }else if( v.equals(mRedoBtn) ){
                if(mSpenPageDoc.isRedoable()){
                    SpenPageDoc.HistoryUpdateInfo[] info = mSpenPageDoc.redo();
                    mSpenSurfaceView.updateRedo(info);
                }
            }

        }
        };



    private final View.OnClickListener mImgObjBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Any open control is closed and the tool action set to 0 before the picker opens.
            // Image mode also stops the touch listener from creating text boxes meanwhile.
            mSpenSurfaceView.closeControl();
            mMode = MODE_IMG_OBJ;
            selectButton(mImgObjBtn);
            mSpenSurfaceView.setToolTypeAction(mToolType, 0);
            // EasyImage is configured on every tap to save picked or captured images under
            // .TraceArtist/Temp in the app's external files directory before the chooser opens.
            EasyImage.configuration(activity)
                    .setImagesFolderName(".TraceArtist/Temp")
                    .saveInAppExternalFilesDir();

            EasyImage.openChooserWithGallery(activity, "Get image from", 0);
        }
    };
    private final View.OnClickListener mTextObjBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            mSpenSurfaceView.closeControl();
            closeSettingView();
            // The surface keeps this action until another button changes it. The touch listener
            // then turns each matching release into a new text box.
            mSpenSurfaceView.setToolTypeAction(mToolType, 7);
            mMode = MODE_TEXT_OBJ;
            selectButton(mTextObjBtn);
            toast("Press and hold any area to start typing");
        }
    };

    private final SpenColorPickerListener mColorPickerListener = new SpenColorPickerListener() {
        @Override
        public void onChanged(int color, int x, int y) {
            // The null check on mPenSettingView also guards the text branch. A colour picked in
            // any other mode, such as image mode, is ignored.
            if( mPenSettingView != null ){
                if( mMode == MODE_PEN ){
                    SpenSettingPenInfo info = mPenSettingView.getInfo();
                    info.color = color;
                    mPenSettingView.setInfo(info);
                }else if( mMode == MODE_TEXT_OBJ ){
                    SpenSettingTextInfo info = mSpenSurfaceView.getTextSettingInfo();
                    info.color = color;
                    mTextSettingView.setInfo(info);
                }
            }
        }
    };

    private final SpenSettingRemoverLayout.EventListener mEraserListener =
            new SpenSettingRemoverLayout.EventListener() {
                @Override
                public void onClearAll() {
                    // Removes every object on the current page, the same work clearSCanvas does
                    // for callers outside this class.
                    mSpenPageDoc.removeAllObject();
                    mSpenSurfaceView.update();
                }
            };

    /**
     * The page reports changes in undo or redo availability here, which keeps the two buttons'
     * enabled state current.
     */
    private final SpenPageDoc.HistoryListener mHistoryListener = new SpenPageDoc.HistoryListener() {
        @Override
        public void onCommit(SpenPageDoc page) {

        }
        @Override
        public void onUndoable(SpenPageDoc page, boolean flag) {
            mUndoBtn.setEnabled(flag);
        }
        @Override
        public void onRedoable(SpenPageDoc page, boolean flag) {
            mRedoBtn.setEnabled(flag);
        }
    };

    SpenTextChangeListener mTextChangeListener = new SpenTextChangeListener() {
        @Override
        public boolean onSelectionChanged(int selectionStart, int selectionEnd) {
            return false;
        }
        @Override
        public void onMoreButtonDown(SpenObjectTextBox textBox) {
        }

        @Override
        public void onChanged(SpenSettingTextInfo info, int updateInfoMode) {

            if( mTextSettingView != null ){

                // Only an update mode of 0 is copied to the text panel. Other modes leave the
                // panel as it was.
                if( updateInfoMode == 0 ){
                    mTextSettingView.setInfo(info);
                }
            }
        }
        @Override
        public void onFocusChanged(boolean focused) {

            if( mTextSettingView != null ) {

                // Gaining focus in a text box shows the text panel and switches to text mode.
                // Losing focus sets mMode back to MODE_PEN without changing the surface's tool
                // action.
                if (focused) {
                    mTextSettingView.setVisibility(View.VISIBLE);
                    mPenSettingView.setVisibility(View.GONE);
                    mMode = MODE_TEXT_OBJ;
                } else {
                    mTextSettingView.setVisibility(View.GONE);
                    mMode = MODE_PEN;
                }
            }
        }
    };

    /**
     * Changes only the pen panel's info, using the panel's current info as the base. Unlike
     * setPenColor, nothing is persisted.
     */
    public void setPenInfo(int colour, float penSize, String penName) {
        SpenSettingPenInfo info = mPenSettingView.getInfo();
        info.color=colour;
        info.size = penSize;
        info.name = penName;
        mPenSettingView.setInfo(info);
    }

    public void setPenColor(int colour){
        SpenSettingPenInfo info = mPenSettingView.getInfo();
        info.color=colour;
        mPenSettingView.setInfo(info);
        // The colour is also stored in TinyDB under "myLastPenColor".
        tinydb.putInt("myLastPenColor", colour);
    }

    /**
     * Converts view pixels to page coordinates by dividing by the zoom and adding the pan. For
     * example, x 300 at zoom 2 with pan x 100 gives 300/2 + 100 = 250.
     */
    private PointF getCanvasPoint(MotionEvent event) {
        float currentPanX = mSpenSurfaceView.getPan().x;
        float currentPanY = mSpenSurfaceView.getPan().y;
        float currentZoomRatio = mSpenSurfaceView.getZoomRatio();

        return new PointF(event.getX() / currentZoomRatio + currentPanX,
                event.getY() / currentZoomRatio + currentPanY);
    }

    /**
     * Each resource is closed only if it exists, so this is also safe after a constructor that
     * returned early. The surface and document fields are nulled after closing.
     */
    public void destroy() {
        if (mPenSettingView != null) {
            mPenSettingView.close();
        }
        if (mEraserSettingView != null) {
            mEraserSettingView.close();
        }
        if (mTextSettingView != null) {
            mTextSettingView.close();
        }
        if (mSpenSurfaceView != null) {
            mSpenSurfaceView.close();
            mSpenSurfaceView = null;
        }
        if (mSpenNoteDoc != null) {
            try {
                mSpenNoteDoc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSpenNoteDoc = null;
        }
    }

    /**
     * Loads the bitmap through TinyDB, then rotates it by its EXIF tag. If imageGreaterThanCanvas
     * is true, it is scaled so its longer side is half the surface width.
     */
    public void addImageObject(String path) {
        Bitmap im = tinydb.getImage(path);
        im = fixRotateImageHaveingPath(path, im);
        if(imageGreaterThanCanvas(im, mSpenSurfaceView)){
            int bSize = (int)(mSpenSurfaceView.getWidth() - mSpenSurfaceView.getWidth() / 2.f);
            im=resizeImageToFitCanvasRect(im, bSize, bSize);
        }
        SpenObjectImage objectImage= new SpenObjectImage();
        objectImage.setImage(im);

        // The object is centred on the view's centre in page coordinates while keeping the image's
        // pixel size. With a 1080x1920 view, a 400x300 image, zoom 2 and pan (100, 50), the left
        // edge is (540-400)/2+100 = 170 and the right edge is 570. The top is (960-300)/2+50 = 380
        // and the bottom is 680.
        float XCent = mSpenSurfaceView.getWidth()/2.f;
        float YCent = mSpenSurfaceView.getHeight()/2.f;
        float currentPanX = mSpenSurfaceView.getPan().x;
        float currentPanY = mSpenSurfaceView.getPan().y;
        float currentZoomRatio = mSpenSurfaceView.getZoomRatio();
        float pastedImgWidth = im.getWidth()*currentZoomRatio;
        float pastedImgHeight = im.getHeight()*currentZoomRatio;

        RectF rect = new RectF();
        rect.set((XCent-pastedImgWidth/2)/currentZoomRatio+currentPanX, (YCent-pastedImgHeight/2)/currentZoomRatio+currentPanY,
                (XCent+pastedImgWidth/2)/currentZoomRatio+currentPanX, (YCent+pastedImgHeight/2)/currentZoomRatio+currentPanY);

        objectImage.setRect(rect, true);
        mSpenPageDoc.appendObject(objectImage);

        mSpenSurfaceView.update();
        // The local bitmap is recycled once the object has been appended and the view updated.
        im.recycle();
    }

    /**
     * Only the longer side is fitted to its limit, and a square uses the width limit. For example,
     * 2000x1000 with a limit of 540 gives a ratio of 0.27 and 540x270, while 1000x2000 gives
     * 270x540.
     */
    public Bitmap resizeImageToFitCanvasRect(Bitmap im, int maxWidth, int maxHeight) {

        int sourceW = im.getWidth();
        int sourceH = im.getHeight();

        long startTime = System.nanoTime();

        float resizeRatio = 1.0f;
        if (sourceW >= sourceH) {
            resizeRatio = ((float) maxWidth / (float) sourceW);
        } else {
            resizeRatio = ((float) maxHeight / (float) sourceH);
        }

        int resizeW = Math.round(im.getWidth() * resizeRatio);
        int resizeH = Math.round(im.getHeight() * resizeRatio);
        // resizeBitmap takes height before width and passes them to createScaledBitmap in
        // width-then-height order.
        return resizeBitmap(im,resizeH,resizeW);
    }

    public boolean imageGreaterThanCanvas(Bitmap im, View view) {
        if((im.getHeight()*im.getWidth())>(view.getHeight()*view.getHeight())) return true;
        else return false;
    }

    public Bitmap resizeBitmap(Bitmap im, int resizeH, int resizeW) {
            return Bitmap.createScaledBitmap(im, resizeW, resizeH, false);
    }

    /**
     * Restores pen mode, the pen action for mToolType, and the pen button highlight together,
     * closing any open panel.
     */
    public void setModeBackToPen() {
        mMode = MODE_PEN;
        mSpenSurfaceView.setToolTypeAction(mToolType, 2);
        selectButton(mPenBtn);
    }

    public void clearSCanvas() {
        mSpenPageDoc.removeAllObject();
        mSpenSurfaceView.update();
    }

    /**
     * Reads the button highlight rather than the surface action, so the result follows the last
     * selectButton call.
     */
    public boolean isErasing() {
        return mEraserBtn.isSelected();
    }

    public void sleepThread(int waitDuration){
        try {
            Thread.sleep(waitDuration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the surface is null, the calling thread sleeps 500 ms and then, if it is still null,
     * another 1000 ms before capturing.
     */
    public Bitmap capturePage() {
        if(mSpenSurfaceView == null){
            sleepThread(500);
            if(mSpenSurfaceView == null){
                sleepThread(1000);
            }
        }
        return mSpenSurfaceView.captureCurrentView(true);
    }

    public void setBackgroundTransparency(float transparecy){
        // A value of exactly 1 shows the original image again. Any other value writes a faded copy
        // to a fixed temp file and shows that file.
        if(transparecy==1.f){
            setFadedBackgroundImage(unFadedbgImagePath);
        }
        else {
            Bitmap b=tinydb.getImage(unFadedbgImagePath);
            // The 0..1 transparency becomes a 0..100 opacity, which getFaddedImage scales to an
            // alpha of 0..255, so 0.5 gives about 50% opacity.
            b = getFaddedImage(b,(int)(transparecy*100));
            // The faded bitmap is saved first and then recycled, so only the file path is used
            // afterwards.
            String path = tinydb.putImage(".TraceArtist/Temp", "fafedBgImage.png", b);
            recycleBitmap(b);
            setFadedBackgroundImage(path);
        }
    }
    public void resetZoom(){
        mSpenSurfaceView.setZoom(0,0,1);
    }

    public void setBackgroundImage(String path){
        // Sets the mode before the image and records the path and mode flag, which
        // setBackgroundTransparency later relies on.
        mSpenPageDoc.setBackgroundImageMode(1);
        mSpenPageDoc.setBackgroundImage(path);
        mSpenSurfaceView.update();
        bgImageIsStretched=true;
        unFadedbgImagePath=path;
    }
    public void setBackgroundImageNoStretch(String path){
        mSpenPageDoc.setBackgroundImageMode(2);
        mSpenPageDoc.setBackgroundImage(path);
        mSpenSurfaceView.update();
        bgImageIsStretched=false;
        unFadedbgImagePath=path;
    }
    private void setFadedBackgroundImage(String path){
        // Reapplies the mode recorded by the last background call, so fading keeps that mode.
        if(bgImageIsStretched)mSpenPageDoc.setBackgroundImageMode(1);
        else mSpenPageDoc.setBackgroundImageMode(2);
        mSpenPageDoc.setBackgroundImage(path);
        mSpenSurfaceView.update();
    }

    public boolean saveNoteFile(Frame f){
        // The target path is stored in the frame before saving, even if the save fails. For id 7
        // it is .TraceArtist/Traces/Trace-7/spenDoc.spd under the external folder. Any exception
        // turns into a false return.
        f.spenFilePath=setupAudioFolder(".TraceArtist/Traces/Trace-"+f.id,"spenDoc.spd");
        try {
            mSpenNoteDoc.save(f.spenFilePath, false);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public void loadNoteDoc(Frame f){
        String spenFilePath = f.spenFilePath;
        SpenNoteDoc newSpenNoteDoc;
        try {
            // The new document is opened before the current one is closed, so a failed open leaves
            // the current document and page on screen. Each failure type shows its own toast.
            SpenObjectTextBox.setInitialCursorPos(1);
            newSpenNoteDoc = new SpenNoteDoc(mContext, spenFilePath, mScreenRect.width(), 1);
            mSpenNoteDoc.close();
            mSpenNoteDoc = newSpenNoteDoc;

            // As in the constructor, an empty file gets a page appended and otherwise the last
            // edited page opens.
            if(mSpenNoteDoc.getPageCount() == 0) {
                mSpenPageDoc = mSpenNoteDoc.appendPage();
            }else{
                mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getLastEditedPageIndex());
            }
            mSpenPageDoc.setHistoryListener(mHistoryListener);
            mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
            mSpenSurfaceView.update();
        } catch (IOException e) {
            Toast.makeText(mContext, "Cannot open this file.", Toast.LENGTH_LONG).show();
        } catch (SpenUnsupportedTypeException e) {
            Toast.makeText(mContext, "This file is not supported.", Toast.LENGTH_LONG).show();
        } catch (SpenInvalidPasswordException e) {
            Toast.makeText(mContext, "This file is locked by a password.", Toast.LENGTH_LONG).show();
        } catch (SpenUnsupportedVersionException e) {
            Toast.makeText(mContext, "This file is the version that does not support.", Toast.LENGTH_LONG).show();
        }catch (Exception e){
            Toast.makeText(mContext, "Failed to load noteDoc.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the folder under Tools.getExternalFolder if needed. A mkdirs failure is only logged
     * and the file path is still returned.
     */
    public String setupAudioFolder(String folder, String fileName) {
        File baseDir = Tools.getExternalFolder(mContext);
        final File path = new File(baseDir, folder);
        if (!path.exists()) {
            if (!path.mkdirs()) Log.e("While creating" + "save path", "Default Save Path Creation Error");
        }
        File saveFile = new File(path.getPath() + "/" + fileName);
        return saveFile.getPath();
    }

    /**
     * Works on a mutable ARGB_8888 copy, so the original bitmap is left as it was.
     */
    private Bitmap getFaddedImage(Bitmap original, int opacity){
        Bitmap bm = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bm);
        // DST_IN keeps the destination pixels and multiplies their alpha by the alpha of the drawn
        // colour, the percent opacity scaled to 0..255.
        canvas.drawColor(((opacity * 255 / 100) & 0x000000FF) << 24, PorterDuff.Mode.DST_IN);
        return bm;
    }

    public Bitmap fixRotateImageHaveingPath(String picturePath, Bitmap sourceImage)
    {
        ExifInterface ei;
        int orientation;
        // Starts as the source so the source is what gets returned whenever no rotation applies.
        Bitmap rotatedBitmap = sourceImage;
        try {
            ei = new ExifInterface(picturePath);
            // Only the three rotation tags are handled. Flipped or transposed orientations, and an
            // EXIF read failure, return the source image unchanged.
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotatedBitmap = sourceImage;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateBitmap(sourceImage, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateBitmap(sourceImage, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateBitmap(sourceImage, 270);
                    break;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }
    /**
     * Hides the text button 5 seconds later. The Handler binds to the calling thread's looper, and
     * the hide itself goes through AsyncJob.doOnMainThread.
     */
    public void waitAndHideTextBtn() {
        Runnable r = new Runnable(){
            public void run() {
                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        mTextObjBtn.setVisibility(View.GONE);
                    }
                });
            }
        };
        new Handler().postDelayed(r, 5000);
    }

    /**
     * Rotates around the origin with bitmap filtering on. A 90 or 270 degree turn swaps the width
     * and height of the result.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public void recycleBitmap(Bitmap b){
        if(b!=null) {
            b.recycle();
        }
    }

    /**
     * The toast is shown through AsyncJob.doOnMainThread rather than directly, so this method is
     * called the same way from every place in the class.
     */
    public void toast(final String text) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
