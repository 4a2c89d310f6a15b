/*
 * Wraps a pen-drawing surface and its note document for one activity. The constructor starts the
 * pen SDK, builds the pen, eraser and text setting panels and the surface view inside the
 * activity's layout, opens a blank or saved document, and wires the toolbar buttons and listeners.
 * Toolbar clicks change the tool action for the current tool type (pen device or finger) and the
 * shared mMode field, which the touch, color picker and text listeners read to decide what to do.
 * The public methods add images, fade or stretch the background, capture, save and reload the
 * document, and destroy releases the views and document at the end.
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

public class PenServiceSpen {
	/**
	 * Used to load bitmaps from paths, write the faded background to a file and store the last pen
	 * color.
	 */
	TinyDB tinydb;
	/**
	 * Path of the background as last set by setBackgroundImage or setBackgroundImageNoStretch.
	 * Fading always starts from this image, so repeated transparency changes do not stack.
	 */
	String unFadedbgImagePath;
	/**
	 * Remembers which background mode was chosen last, so setFadedBackgroundImage can re-apply it.
	 */
	boolean bgImageIsStretched;

	private Context mContext;

	public SpenSurfaceView mSpenSurfaceView;
	public SpenNoteDoc mSpenNoteDoc;

	/**
	 * Screen size, used to size a new document, as the width when loading one, and as a fallback
	 * in initSettingInfo.
	 */
	private Rect mScreenRect;

	public SpenSettingPenLayout mPenSettingView;
	public SpenSettingRemoverLayout mEraserSettingView;
	private SpenSettingTextLayout mTextSettingView;

	public ImageView mPenBtn;
	public ImageView mEraserBtn;
	public ImageView mUndoBtn;
	public ImageView mRedoBtn;
	private ImageView mImgObjBtn;
	private ImageView mTextObjBtn;

	public SpenPageDoc mSpenPageDoc;

	/**
	 * Values for mMode. The listeners compare against them to send color and text changes to the
	 * pen or text settings, and to decide whether a touch may drop a text box.
	 */
	private final int MODE_PEN = 0;
	private final int MODE_IMG_OBJ = 1;
	private final int MODE_TEXT_OBJ = 2;
	private int mMode = MODE_PEN;
	/**
	 * Tool type whose action the buttons change. It starts as the pen device and becomes finger at
	 * the end of the constructor when the pen feature is not enabled.
	 */
	private int mToolType = SpenSurfaceView.TOOL_SPEN;

	Activity activity;

	// TOUCH AND CLICK LISTENERS:-----------------------------------------

	private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// While the tool action is 3, undo and redo are disabled for the whole gesture and
			// restored from the page history when the pen or finger lifts.
			if (mSpenSurfaceView.getToolTypeAction(mToolType) == 3) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_POINTER_DOWN) {
					// REMOVE UNDO-REDO
					mUndoBtn.setEnabled(false);
					mRedoBtn.setEnabled(false);
				}
				if (action == MotionEvent.ACTION_UP) {
					// ADD UNDO-REDO
					mUndoBtn.setEnabled(mSpenPageDoc.isUndoable());
					mRedoBtn.setEnabled(mSpenPageDoc.isRedoable());
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& event.getToolType(0) == mToolType
					&& mSpenSurfaceView.getControl() == null
					&& mMode != MODE_IMG_OBJ
					&& mSpenSurfaceView.getToolTypeAction(mToolType) == 7) {
				// text action: drop a new text box where the touch ended
				SpenObjectTextBox text = new SpenObjectTextBox();
				// A box is only created on release with the active tool, with no object control
				// open, outside image mode and with action 7 set. The touch is mapped to canvas
				// coordinates, and the box gets a fixed 350 by 50 rectangle there.
				PointF pos = getCanvasPoint(event);
				RectF rect = new RectF(pos.x, pos.y, pos.x + 350, pos.y + 50);
				text.setRect(rect, true);

				mSpenPageDoc.appendObject(text);
				mSpenPageDoc.selectObject(text);
				mSpenSurfaceView.update();
			}
			// Returning false leaves the event unconsumed, so the surface view still runs its own
			// touch handling after this listener.
			return false;
		}
	};

	// CLICK LISTENERS;--------------------------------------

	private final View.OnClickListener mPenBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 2 = pen stroke action
			if (mSpenSurfaceView.getToolTypeAction(mToolType) == 2) {
				// A second click while the pen action is already set toggles the pen settings
				// panel instead of switching tools.
				if (mPenSettingView.isShown()) {
					mPenSettingView.setVisibility(View.GONE);
				} else {
					mPenSettingView.setViewMode(0);
					mPenSettingView.setVisibility(View.VISIBLE);
				}
			} else {

				// The finger action is read before and after the change. When the tool type is
				// finger, the button is only highlighted if setting the action actually changed
				// it.
				int prevFingerAction = mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER);
				mMode = MODE_PEN;
				mSpenSurfaceView.setToolTypeAction(mToolType, 2);
				int fingerAction = mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER);
				if (mToolType == SpenSurfaceView.TOOL_FINGER) {
					if (prevFingerAction != fingerAction)
						selectButton(mPenBtn);
				} else
					selectButton(mPenBtn);
			}
		}
	};

	private final View.OnClickListener mEraserBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 4 = eraser action
			if (mSpenSurfaceView.getToolTypeAction(mToolType) == 4) {
				// As with the pen button, a click while erasing only shows or hides the eraser
				// panel.
				if (mEraserSettingView.isShown()) {
					mEraserSettingView.setVisibility(View.GONE);
				} else {
					mEraserSettingView.setVisibility(View.VISIBLE);
				}
			} else {
				// Highlighting first also hides any open settings panel, and then action 4 is set
				// for the current tool type.
				selectButton(mEraserBtn);
				mSpenSurfaceView.setToolTypeAction(mToolType, 4);
			}
		}
	};

	private final View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Ignores clicks while no page is attached.
			if (mSpenPageDoc == null) {
				return;
			}
			SpenPageDoc.HistoryUpdateInfo[] historyUpdateInfoArray;
			// One listener serves both buttons and tells them apart by the clicked view. The
			// history info returned by undo or redo goes to the surface so it can redraw, and
			// mHistoryListener updates the buttons' enabled state.
			if (view.equals(mUndoBtn)) {
				if (mSpenPageDoc.isUndoable()) {
					historyUpdateInfoArray = mSpenPageDoc.undo();
					mSpenSurfaceView.updateUndo(historyUpdateInfoArray);
				}
			} else if (view.equals(mRedoBtn)) {
				if (mSpenPageDoc.isRedoable()) {
					historyUpdateInfoArray = mSpenPageDoc.redo();
					mSpenSurfaceView.updateRedo(historyUpdateInfoArray);
				}
			}
		}
	};

	private final View.OnClickListener mImgObjBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The open object control is closed and image mode is set, which blocks text box
			// creation in the touch listener. Action 0 is set before the chooser opens.
			mSpenSurfaceView.closeControl();

			// DO EASY IMAGE - GET PHOTO
			mMode = MODE_IMG_OBJ;
			selectButton(mImgObjBtn);
			mSpenSurfaceView.setToolTypeAction(mToolType, 0);
			// Picked images are stored in a hidden temp folder under the app's external files
			// folder.
			EasyImage.configuration(activity)
					.setImagesFolderName(".TraceArtist/Temp")
					.saveInAppExternalFilesDir();
			EasyImage.openChooserWithGallery(activity, "Get image from", 0);
		}
	};

	private final View.OnClickListener mTextObjBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes any control and panel, sets action 7 for the current tool type, which the
			// touch listener needs to create boxes, and marks text mode.
			mSpenSurfaceView.closeControl();
			closeSettingView();
			mSpenSurfaceView.setToolTypeAction(mToolType, 7);
			mMode = MODE_TEXT_OBJ;
			selectButton(mTextObjBtn);
			toast( "Press and hold any area to start typing");
		}
	};

	// LISTENERS:--------------------------------------

	private final SpenColorPickerListener mColorPickerListener = new SpenColorPickerListener() {
		@Override
		public void onChanged(int color, int x, int y) {
			// A color picked on the canvas goes to the pen panel in pen mode, or is applied to the
			// surface's current text info and sent to the text panel in text mode. In image mode
			// it is ignored.
			if (mPenSettingView != null) {
				if (mMode == MODE_PEN) {
					SpenSettingPenInfo penInfo = mPenSettingView.getInfo();
					penInfo.color = color;
					mPenSettingView.setInfo(penInfo);
				} else if (mMode == MODE_TEXT_OBJ) {
					SpenSettingTextInfo info = mSpenSurfaceView.getTextSettingInfo();
					info.color = color;
					mTextSettingView.setInfo(info);
				}
			}
		}
	};

	private final SpenSettingRemoverLayout.EventListener mEraserListener = new SpenSettingRemoverLayout.EventListener() {
		@Override
		public void onClearAll() {
			// Clear all from the eraser panel removes every object on the current page, then
			// redraws the surface.
			mSpenPageDoc.removeAllObject();
			mSpenSurfaceView.update();
		}
	};

	private final SpenPageDoc.HistoryListener mHistoryListener = new SpenPageDoc.HistoryListener() {
		@Override
		public void onCommit(SpenPageDoc doc) {
		}

		@Override
		public void onUndoable(SpenPageDoc doc, boolean isUndoable) {
			// Keeps the undo and redo buttons in step with the page history after edits, undos and
			// redos.
			mUndoBtn.setEnabled(isUndoable);
		}

		@Override
		public void onRedoable(SpenPageDoc doc, boolean isRedoable) {
			mRedoBtn.setEnabled(isRedoable);
		}
	};

	SpenTextChangeListener mTextChangeListener = new SpenTextChangeListener() {
		@Override
		public void onChanged(SpenSettingTextInfo info, int object) {
			// Forwards the info to the text panel only when the object argument is 0.
			if (mTextSettingView != null && object == 0) {
				mTextSettingView.setInfo(info);
			}
		}

		@Override
		public void onMoreButtonDown(SpenObjectTextBox object) {
		}

		@Override
		public boolean onSelectionChanged(int start, int end) {
			return false;
		}

		@Override
		public void onFocusChanged(boolean textboxHasFocus) {
			if (mTextSettingView != null) {
				// Focus on a text box switches to text mode and swaps the pen panel for the text
				// panel. Losing focus hides the text panel and returns to pen mode.
				if (textboxHasFocus) {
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


	// END OF LISTENERS;---------------------------------------

	public PenServiceSpen(Activity activity, Context con, Frame fromDraft) {
		this.activity = activity;
		mContext = con;
		tinydb = new TinyDB(con);
		unFadedbgImagePath = "";
		bgImageIsStretched = false;

		Spen spenPackage = new Spen();
		boolean isSpenFeatureEnabled = false;
		// Each initialisation failure shows a message and returns early, leaving the surface,
		// documents and buttons unset. Every other method assumes construction got past this
		// point.
		try {
			spenPackage.initialize(mContext);
			// feature 0 = pen device
			isSpenFeatureEnabled = spenPackage.isFeatureEnabled(0);
		} catch (UnsatisfiedLinkError usl) {
			Log.d("Simple message", "Cannot initialize Spen, UnsatisfiedLinkError");
			toast( "UnsatisfiedLinkError" + usl.getLocalizedMessage());
			return;
		} catch (SsdkUnsupportedException e) {
			return;
		} catch (Exception e) {

			Log.d("Simple message", "Cannot initialize Spen.");
			toast( "Cannot initialize Spen." + e.getLocalizedMessage());
			e.printStackTrace();
			return;
		}

		// Both containers must exist in the activity's layout. The pen and eraser panels go into
		// the frame container, and the surface goes into the relative layout.
		FrameLayout spenViewContainer = (FrameLayout) activity.findViewById(R.id.spenViewContainer);
		RelativeLayout spenViewLayout = (RelativeLayout) activity.findViewById(R.id.spenViewLayout);

		mPenSettingView = new SpenSettingPenLayout(mContext, "", spenViewLayout);

		// Display font names mapped to system font files, offered by the text settings panel.
		HashMap<String, String> fontMap = new HashMap<String, String>();
		fontMap.put("Droid Sans Georgian", "/system/fonts/DroidSansGeorgian.ttf");
		fontMap.put("Droid Serif", "/system/fonts/DroidSerif-Regular.ttf");
		fontMap.put("Clockopia", "/system/fonts/Clockopia.ttf");

		mTextSettingView = (SpenSettingTextLayout) activity.findViewById(R.id.settingTextLayout);
		mTextSettingView.initialize("", fontMap, spenViewLayout);

		mEraserSettingView = new SpenSettingRemoverLayout(mContext, "", spenViewLayout);

		spenViewContainer.addView(mPenSettingView);
		spenViewContainer.addView(mEraserSettingView);

		// The surface is created and added before the three panels are pointed at it.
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
			// IF THE DRAFT DOESNT HAVE AN EXISTING SPEN FILE, THEN MAKE A NEW BLANK ONE
			if( !fromDraft.hasDraft() ) {
				// A blank document takes the full screen size and gets one page.
				mSpenNoteDoc = new SpenNoteDoc(mContext, mScreenRect.width(), mScreenRect.height());
				mSpenPageDoc = mSpenNoteDoc.appendPage();
			}
			// OR IF IT DOES, LOAD IT:
			else{
				mSpenNoteDoc = new SpenNoteDoc(mContext, fromDraft.spenFilePath, mScreenRect.width(), 1);
				// A saved document with no pages gets a new one. Otherwise editing resumes on its
				// last edited page.
				if (mSpenNoteDoc.getPageCount() == 0)
					mSpenPageDoc = mSpenNoteDoc.appendPage();
				else
					mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getLastEditedPageIndex());
			}
		}catch (IOException e) {
			// Failure to create or load the document closes the activity, since there is no page
			// to draw on.
			Toast.makeText(mContext, "Cannot create new NoteDoc", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			activity.finish();
			return;
		}catch (Exception e){
			e.printStackTrace();
			activity.finish();
			return;
		}

		// The page must be attached to the surface before initSettingInfo reads the canvas size
		// from it.
		mSpenPageDoc.setBackgroundColor(Color.parseColor("#e4e4e4"));
		mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
		mSpenSurfaceView.update();



		initSettingInfo();

		mSpenSurfaceView.setColorPickerListener(mColorPickerListener);
		mSpenSurfaceView.setTextChangeListener(mTextChangeListener);
		mEraserSettingView.setRemoverListener(mEraserListener);
		// The touch listener reads mToolType, which is only settled at the end of the constructor.
		mSpenSurfaceView.setOnTouchListener(mOnTouchListener);
		mSpenPageDoc.setHistoryListener(mHistoryListener);

		// Buttons are looked up before selectButton below, which touches all four tool buttons.
		mPenBtn = (ImageView) activity.findViewById(R.id.penBtn);
		mPenBtn.setOnClickListener(mPenBtnClickListener);

		mEraserBtn = (ImageView) activity.findViewById(R.id.eraserBtn);
		mEraserBtn.setOnClickListener(mEraserBtnClickListener);

		mUndoBtn = (ImageView) activity.findViewById(R.id.undoBtnReal);
		mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
		// A loaded document may already have history, so the initial enabled state comes from the
		// page.
		mUndoBtn.setEnabled(mSpenPageDoc.isUndoable());

		mRedoBtn = (ImageView) activity.findViewById(R.id.redoBtnReal);
		mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
		mRedoBtn.setEnabled(mSpenPageDoc.isRedoable());

		mImgObjBtn = (ImageView) activity.findViewById(R.id.imgObjBtn);
		mImgObjBtn.setOnClickListener(mImgObjBtnClickListener);

		mTextObjBtn = (ImageView) activity.findViewById(R.id.textObjBtn);
		mTextObjBtn.setOnClickListener(mTextObjBtnClickListener);

		selectButton(mPenBtn);

		// The tool type is chosen last, and action 2 is set for it, so drawing works straight
		// away.
		if (isSpenFeatureEnabled == false) {
			mToolType = SpenSurfaceView.TOOL_FINGER;
			toast( "You can draw with your finger");
		} else {
			mToolType = SpenSurfaceView.TOOL_SPEN;
			toast( "You can draw using your sPen");
		}
		mSpenSurfaceView.setToolTypeAction(mToolType, 2);

	}

	/**
	 * Text size scales with the smaller canvas side, or with the screen width when the canvas
	 * reports 0. For a 720 by 1280 canvas, maxWidth is 720 and the size is 720 * 18 / 360 = 36.
	 */
	private void initSettingInfo() {
		int maxWidth = mScreenRect.width();

		if (mSpenSurfaceView != null) {
			int canvasWidth = mSpenSurfaceView.getCanvasWidth();
			int canvasHeight = mSpenSurfaceView.getCanvasHeight();
			if (canvasWidth < canvasHeight) {
				maxWidth = mSpenSurfaceView.getCanvasWidth();
			} else {
				maxWidth = mSpenSurfaceView.getCanvasHeight();
			}
			if (maxWidth == 0) {
				maxWidth = mScreenRect.width();
			}
		}
		// Pen
		SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
		// The default pen is the preloaded pencil, orange, at size 20. It is set on both the
		// surface and the panel so they agree.
		String penName = "com.samsung.android.sdk.pen.pen.preload.Pencil";
		penInfo.color = Color.parseColor("#ff9800");
		penInfo.size = 20;
		penInfo.name = penName;
		mSpenSurfaceView.setPenSettingInfo(penInfo);
		mPenSettingView.setInfo(penInfo);

		// Eraser
		SpenSettingRemoverInfo eraserInfo = new SpenSettingRemoverInfo();
		// The eraser info is given to both the surface and the eraser panel so they start in step.
		eraserInfo.size = 1;
		eraserInfo.type = 0;
		mSpenSurfaceView.setRemoverSettingInfo(eraserInfo);
		mEraserSettingView.setInfo(eraserInfo);

		// Text
		SpenSettingTextInfo textInfo = new SpenSettingTextInfo();
		textInfo.size = Math.round((maxWidth * 18) / 360);
		mSpenSurfaceView.setTextSettingInfo(textInfo);
		mTextSettingView.setInfo(textInfo);
	}

	/**
	 * Clears the highlight on all four tool buttons, highlights the given view and hides every
	 * settings panel, so each tool switch starts with the panels closed.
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


	public void setPenInfo(int color, float size, String penName) {

		// Edits the pen panel's current info rather than a fresh one, so fields not set here keep
		// their values.
		SpenSettingPenInfo info = mPenSettingView.getInfo();
		info.color = color;
		info.size = size;
		info.name = penName;

		mPenSettingView.setInfo(info);
	}



	// AD-ONs.

	public void setPenColor(int selectedColor) {
		SpenSettingPenInfo info = mPenSettingView.getInfo();
		info.color = selectedColor;

		mPenSettingView.setInfo(info);
		// Also stored under myLastPenColor so the choice outlives this object.
		tinydb.putInt("myLastPenColor", selectedColor);
	}



	/**
	 * Maps view coordinates to canvas coordinates by undoing zoom, then adding pan. At zoom 2 with
	 * pan (100, 50), a touch at (200, 80) becomes (200, 90).
	 */
	private PointF getCanvasPoint(MotionEvent event){
		PointF pan = mSpenSurfaceView.getPan();
		float zoom = mSpenSurfaceView.getZoomRatio();
		float x = event.getX() / zoom + pan.x;
		float y = event.getY() / zoom + pan.y;
		return new PointF(x, y);
	}

	/**
	 * Panels are closed before the surface and the document. The surface and document fields are
	 * nulled, so a second call skips them.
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
	 * Loads the bitmap, corrects its EXIF rotation, shrinks it when large, then appends it as an
	 * image object centred on the visible part of the canvas.
	 */
	public void addImageObject(String imgPath) {

		Bitmap img = tinydb.getImage(imgPath);
		img = fixRotateImageHaveingPath(imgPath, img);

		// IF BIGGER THAN CANVAS SIZE THEN RESIZE DOWN
		if( imageGreaterThanCanvas(img, mSpenSurfaceView)  ){
			int width = (int) (mSpenSurfaceView.getWidth() - (mSpenSurfaceView.getWidth() / 2f));
			int height = mSpenSurfaceView.getHeight() ;;

			height = mSpenSurfaceView.getHeight();
			img = resizeImageToFitCanvasRect( img, width, width);
		}

		SpenObjectImage imageObject = new SpenObjectImage();
		imageObject.setImage(img);

		// ADD AN IMAGE OBJECT TO THE CENTER OF MY VIEW AND ZOOM
		float posX = (float)mSpenSurfaceView.getWidth()/2;
		float posY = (float)mSpenSurfaceView.getHeight()/2;

		float panX = mSpenSurfaceView.getPan().x;
		float panY = mSpenSurfaceView.getPan().y;

		float zoom = mSpenSurfaceView.getZoomRatio();
		float width = img.getWidth() * zoom;
		float height = img.getHeight() * zoom;

		RectF rect = new RectF();
		rect.set((posX - width/2)/zoom + panX, (posY - height/2)/zoom + panY,
				(posX + width/2)/zoom + panX, (posY + height/2)/zoom + panY);

		imageObject.setRect(rect, true);

		mSpenPageDoc.appendObject(imageObject);
		mSpenSurfaceView.update();

		img.recycle();
	}

	/**
	 * Scales by the longer side so the aspect ratio is kept. A 1000 by 500 bitmap with newWidth
	 * 400 scales by 0.4 to 400 by 200. A portrait bitmap is scaled by newHeight instead.
	 */
	public Bitmap resizeImageToFitCanvasRect(Bitmap bitmap, int newWidth, int newHeight) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		long startTime = System.nanoTime();

		int newW;
		int newH;

		if (width >= height) {  // height is smaller than width
			float scale = (float) newWidth / (float) width;
			newW = Math.round(width * scale);
			newH = Math.round(height * scale);
		} else {                // width is smaller than height
			float scale = (float) newHeight / (float) height;
			newW = Math.round(width * scale);
			newH = Math.round(height * scale);
		}

		// resizeBitmap takes the height before the width.
		return resizeBitmap(bitmap, newH, newW);
	}

	public boolean imageGreaterThanCanvas(Bitmap img, View canvas) {
		return (img.getHeight() * img.getWidth()) > (canvas.getHeight() * canvas.getHeight());
	}

	/**
	 * Scales to exactly the given size without filtering. Note the height-then-width parameter
	 * order.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	}

	/**
	 * Restores pen mode, action 2 and the pen highlight, for example after an image has been
	 * placed.
	 */
	public void setModeBackToPen() {

		mMode = MODE_PEN;
		mSpenSurfaceView.setToolTypeAction(mToolType, 2);
		selectButton(mPenBtn);
	}

	/**
	 * Same effect as clear all in the eraser panel.
	 */
	public void clearSCanvas() {
		mSpenPageDoc.removeAllObject();
		mSpenSurfaceView.update();
	}

	/**
	 * Reads the tool state from the eraser button's highlight, which selectButton maintains.
	 */
	public boolean isErasing() {
		return mEraserBtn.isSelected();
	}

	/**
	 * Blocks the calling thread. An interrupt is printed and swallowed.
	 */
	public void sleepThread(int milliseconds){
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public Bitmap capturePage() {

		// Pauses up to twice, first for 500 ms and then for 1000 ms, while the surface view is
		// still null.
		if( mSpenSurfaceView == null) {
			sleepThread(500);
			if (mSpenSurfaceView == null)
				sleepThread(1000);

		}
		return mSpenSurfaceView.captureCurrentView(true);
	}

	/**
	 * The alpha runs from 0 to 1. For 0.5 the percent is 50, and getFaddedImage keeps 127/255 of
	 * each pixel's alpha. The faded copy is written to one fixed temp file each time, and its
	 * bitmap is recycled once saved.
	 */
	public void setBackgroundTransparency(float alpha) {
		// Full opacity reuses the original file and writes no faded copy.
		if( alpha == 1 ){
			setFadedBackgroundImage(unFadedbgImagePath);
			return;
		}
		Bitmap unFadedBgImage = tinydb.getImage(unFadedbgImagePath);
		Bitmap fadedBitmap = getFaddedImage(unFadedBgImage, (int)(100*alpha) );
		String fadedbgImagePath = tinydb.putImage(".TraceArtist/Temp", "fafedBgImage.png", fadedBitmap);
		recycleBitmap(fadedBitmap);

		setFadedBackgroundImage(fadedbgImagePath);
	}

	public void resetZoom() {
		float defaultZoomRatio = 1;

		// Zoom ratio 1 anchored at the canvas origin.
		mSpenSurfaceView.setZoom(0, 0, defaultZoomRatio); //reset
	}

	public void setBackgroundImage(String bgImagePath) {
		// mode 1 = stretched
		mSpenPageDoc.setBackgroundImageMode(1);
		mSpenPageDoc.setBackgroundImage(bgImagePath);
		mSpenSurfaceView.update();
		bgImageIsStretched = true;
		// This path becomes the source that every later transparency change fades from.
		unFadedbgImagePath = bgImagePath;
	}

	public void setBackgroundImageNoStretch(String bgImagePath) {
		// Same as setBackgroundImage, but with mode 2 and the stretched flag cleared.
		mSpenPageDoc.setBackgroundImageMode(2);
		mSpenPageDoc.setBackgroundImage(bgImagePath);
		mSpenSurfaceView.update();
		bgImageIsStretched = false;
		unFadedbgImagePath = bgImagePath;
	}

	private void setFadedBackgroundImage(String bgImagePath) {
		// re-apply selected mode with faded image
		if( bgImageIsStretched )
			mSpenPageDoc.setBackgroundImageMode(1);
		else
			mSpenPageDoc.setBackgroundImageMode(2);

		mSpenPageDoc.setBackgroundImage(bgImagePath);
		mSpenSurfaceView.update();
	}

	public boolean saveNoteFile(Frame currentFrame) {
		// The frame's path is set to a per-frame folder before saving, so it changes even when the
		// save fails. The method returns false on any exception.
		currentFrame.spenFilePath = setupAudioFolder(".TraceArtist/Traces/Trace-"+currentFrame.id,"spenDoc.spd");

		try{
			mSpenNoteDoc.save(currentFrame.spenFilePath, false);
			return true;
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public void loadNoteDoc(Frame frame) {

		String spenFilePath = frame.spenFilePath;
		try {
			// The setting applies to text boxes created from here on.
			SpenObjectTextBox.setInitialCursorPos(1);

			// The new document opens before the old one is closed, so a failure to open leaves the
			// current document and page in use.
			SpenNoteDoc newSpenNoteDoc = new SpenNoteDoc(
					mContext, spenFilePath, mScreenRect.width(), 1
			);

			mSpenNoteDoc.close();
			mSpenNoteDoc = newSpenNoteDoc;

			if (mSpenNoteDoc.getPageCount() == 0)
				mSpenPageDoc = mSpenNoteDoc.appendPage();
			else
				mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getLastEditedPageIndex());

			// The history listener belongs to a page, so it must be set again on the new page to
			// keep undo and redo buttons updating.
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
		}catch (Exception e) {
			Toast.makeText(mContext, "Failed to load noteDoc.", Toast.LENGTH_LONG).show();
		}
	}// LOAD NOTE DOC

	public String setupAudioFolder(String path, String fileName) {
		// Builds path/fileName under the app's external folder and creates missing folders. The
		// path is returned even when creating them fails, with only a log entry.
		File audioFolderPath = Tools.getExternalFolder(mContext);
		File audioFolderNameFolder = new File(audioFolderPath, path);

		boolean success = true;
		if (!audioFolderNameFolder.exists()) {
			success = audioFolderNameFolder.mkdirs();
			if (!success) {
				Log.e("While creatingsave path", "Default Save Path Creation Error");
			}
		}
		return audioFolderNameFolder.getPath() + "/" + fileName;
	}

	// FUNCTIONS FADED LATER

	private Bitmap getFaddedImage(Bitmap sourceBitmap, int transparentpercent) {
		// Works on a mutable ARGB_8888 copy, so the source bitmap is left as it was.
		Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas cv = new Canvas(resultBitmap);

		// The percent is scaled into the alpha byte. For example, 50 becomes 0x7f000000, and DST_IN
		// then keeps each pixel at 127/255 of its alpha.
		int alpha = ((transparentpercent * 255 / 100) & 0xff) << 24;

		cv.drawColor(alpha, PorterDuff.Mode.DST_IN);

		return resultBitmap;
	}

	/**
	 * If the EXIF data cannot be read, or the orientation tag is missing, the photo is returned
	 * unrotated.
	 */
	public Bitmap fixRotateImageHaveingPath(String capturedImgPath, Bitmap originalPhoto) {
		// FIX WEIRD IMAGE ROTATE WHEN RECIEVED
		android.media.ExifInterface ei = null;
		try {
			ei = new android.media.ExifInterface(capturedImgPath);
			int orientation = ei.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);

			// Only the three rotate orientations are handled. Any other value, including mirrored
			// ones, returns the photo as passed. Each rotation replaces the bitmap with a new one.
			switch (orientation) {
				case android.media.ExifInterface.ORIENTATION_ROTATE_90:
					originalPhoto = rotateBitmap(originalPhoto, 90);
					break;
				case android.media.ExifInterface.ORIENTATION_ROTATE_180:
					originalPhoto = rotateBitmap(originalPhoto, 180);
					break;
				case android.media.ExifInterface.ORIENTATION_ROTATE_270:
					originalPhoto = rotateBitmap(originalPhoto, 270);
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return originalPhoto;
		// END OF FIX WEIRD ROTATION
	}

	public void waitAndHideTextBtn() {

		Runnable task = new Runnable() {
			public void run() {
				AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
					@Override
					public void doInUIThread() {
						mTextObjBtn.setVisibility(View.GONE);
					}
				});
			}
		};

		// The Handler binds to the calling thread's looper, so this must be called on a thread
		// that has one. After 5 s the task hops to the main thread to hide the text button.
		int waitForMillis = 5000;
		android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(task, waitForMillis);
	}

	public static Bitmap rotateBitmap(Bitmap source, float angle)
	{
		// Returns a new bitmap. For 90 or 270 degrees its width and height are swapped, and
		// filtering smooths the resampled pixels.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
				matrix, true);
	}

	public void recycleBitmap(Bitmap bitmap) {
		// Null-safe, so a failed decode can be passed straight in.
		if( bitmap != null )
			bitmap.recycle();
	}

	public void toast(final String msg){
		// Posts to the main thread, so it can be called from any thread, including the
		// constructor's failure paths.
		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

}
