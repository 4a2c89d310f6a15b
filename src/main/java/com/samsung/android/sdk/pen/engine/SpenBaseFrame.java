/*
 * Runs a live camera preview over a frame area on a pen canvas and turns the captured photo into
 * that frame's content. initBaseFrame stores the page snapshot, pan, zoom ratio and parent view
 * group, locks the activity orientation and allocates a page-sized mask bitmap; setRect supplies
 * the frame rectangle. startCamera then builds the camera view, mask, touch overlay and optional
 * switch-camera button and adds them to the parent. On the overlay, a short stroke takes a
 * picture, a longer one sets focus, and vertical drags set zoom from 0 to 100. A finished capture
 * is decoded, rotated and passed to setFrameViewBitmap (false in this class, so it cancels unless
 * overridden), then cleanResource removes the views, recycles bitmaps and restores orientation.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.util.SpenScreenCodecDecoder;

/**
 * Single-use helper: cleanResource nulls the activity and every view, so initBaseFrame must run
 * again before another startCamera.
 */
class SpenBaseFrame {
	private final static String TAG = "SpenFrame_Base";
	private final static boolean DBG = true;
	
	/**
	 * Pixels of vertical drag per zoom step; an upward drag of 50 pixels in ACTION_MOVE gives 50 /
	 * 5 = 10 steps.
	 */
	private static final int PIXEL_TO_ZOOM_STANDARD_VALUE = 5;
	/**
	 * Resource names are looked up with getIdentifier in the SDK package. A zero id for either
	 * background name fails loading, while a zero id for the icon or either description string
	 * only stops the switch button from being created.
	 */
	private static final String CHANGE_CAMERA_DRAWABLE_NAME = "snote_photoframe_toggle";
	private static final String CHANGE_CAMERA_FRONT_DESCRIPTION_NAME = "pen_string_switch_to_front_camera";
	private static final String CHANGE_CAMERA_REAR_DESCRIPTION_NAME = "pen_string_switch_to_rear_camera";
	private static final String CHANGE_BG_DRAWABLE_NAME = "selector_change_stroke_frame_bg";
	private static final String CHANGE_BG_DRAWABLE_NAME_LL = "stroke_frame_btn_normal";
	/**
	 * Key in the object's extra data: read when the camera view is built and written when a
	 * picture is taken, so the next session opens the camera used last.
	 */
	private static final String CAMERA_TYPE = "CAMERA_TYPE";

	
	/* bitmap key in Table */
	protected static final int HASH_KEY_IMAGE_SIZE = 0;
	/**
	 * Inner-table keys: 0 is the button size, 1 the corner margin for the fallback placement, 2
	 * the margin when the button sits above the frame and 3 when it sits below; only the sizes or
	 * single sides of these Rects are used, never their positions.
	 */
	protected static final int HASH_KEY_IMAGE_MARGIN = 1;
	protected static final int HASH_KEY_IMAGE_MARGIN_WHEN_TOP = 2;
	protected static final int HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM = 3; 
	
	/**
	 * Outer keys are the display width plus height in pixels, as getKey computes: 720 + 1280 =
	 * 2000, 1080 + 1920 = 3000, 2560 + 1600 = 4160. Any other sum falls back to the 3000 table.
	 */
	protected static final int HASH_KEY_PIXEL_720_1280 = 2000; 
	protected static final int HASH_KEY_PIXEL_1080_1920 = 3000;
	protected static final int HASH_KEY_PIXEL_2560_1600 = 4160;
	protected static final int HASH_KEY_PIXEL_DEFAULT = HASH_KEY_PIXEL_1080_1920;
	
	/**
	 * Minimum width and height given to the object through setMinSize after a successful capture.
	 */
	protected static final int FRAME_MIN_WIDTH_HEIGHT = 10;
	
	
	/**
	 * Built once in the static block and shared by every instance; getChangeCameraButtonZone
	 * returns it unless overridden.
	 */
	protected static final SparseArray<SparseArray<Rect>> UX_BUTTON_TABLE_FIRST = new SparseArray<SparseArray<Rect>>(); 
	/**
	 * Static, so every instance shares it; each initBaseFrame replaces it with that instance's
	 * getChangeCameraButtonZone result.
	 */
	private static SparseArray<SparseArray<Rect>> mCameraTable;

	static {
		// @formatter:off
		// UX_BUTTON_TABLE_FIRST - ChangeCameraButton
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_SIZE_3000 = new Rect(0, 0, 39, 39);
		// Values are in dp: resizeImage and getIntValueAppliedDensity multiply them by the display
		// density, so 39 at density 3.0 becomes 117 pixels.
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_CORNER_OFFSET_3000 = new Rect(0, 0, 1, 1);				// left, top, right, bottom
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_INSIDE_OFFSET_3000 = new Rect(0, 0, 4, 3);
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_OUTSIDE_OFFSET_3000 = new Rect(0, 2, 0, 3);				

		SparseArray<Rect> UX_BUTTON_TABLE_1080_1920 = new SparseArray<Rect>();
		UX_BUTTON_TABLE_1080_1920.put(HASH_KEY_IMAGE_SIZE, RECT_UX_CHANGE_CAMERA_BUTTON_SIZE_3000);
		UX_BUTTON_TABLE_1080_1920.put(HASH_KEY_IMAGE_MARGIN, RECT_UX_CHANGE_CAMERA_BUTTON_CORNER_OFFSET_3000);
		UX_BUTTON_TABLE_1080_1920.put(HASH_KEY_IMAGE_MARGIN_WHEN_TOP, RECT_UX_CHANGE_CAMERA_BUTTON_INSIDE_OFFSET_3000);
		UX_BUTTON_TABLE_1080_1920.put(HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM, RECT_UX_CHANGE_CAMERA_BUTTON_OUTSIDE_OFFSET_3000);
		UX_BUTTON_TABLE_FIRST.put(HASH_KEY_PIXEL_1080_1920, UX_BUTTON_TABLE_1080_1920);


		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_SIZE_4160 = new Rect(0, 0, 58, 59);
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_CORNER_OFFSET_4160 = new Rect(0, 0, 1, 1);				// left, top, right, bottom
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_INSIDE_OFFSET_4160 = new Rect(0, 0, 5, 5);
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_OUTSIDE_OFFSET_4160 = new Rect(0, 3, 0, 5);				
		
		SparseArray<Rect> UX_BUTTON_TABLE_2560_1600 = new SparseArray<Rect>();
		UX_BUTTON_TABLE_2560_1600.put(HASH_KEY_IMAGE_SIZE, RECT_UX_CHANGE_CAMERA_BUTTON_SIZE_4160);
		UX_BUTTON_TABLE_2560_1600.put(HASH_KEY_IMAGE_MARGIN, RECT_UX_CHANGE_CAMERA_BUTTON_CORNER_OFFSET_4160);
		UX_BUTTON_TABLE_2560_1600.put(HASH_KEY_IMAGE_MARGIN_WHEN_TOP, RECT_UX_CHANGE_CAMERA_BUTTON_INSIDE_OFFSET_4160);
		UX_BUTTON_TABLE_2560_1600.put(HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM, RECT_UX_CHANGE_CAMERA_BUTTON_OUTSIDE_OFFSET_4160);
		UX_BUTTON_TABLE_FIRST.put(HASH_KEY_PIXEL_2560_1600, UX_BUTTON_TABLE_2560_1600);


		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_SIZE_2000 = new Rect(0, 0, 35, 35);
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_CORNER_OFFSET_2000 = new Rect(0, 0, 1, 1);				// left, top, right, bottom
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_INSIDE_OFFSET_2000 = new Rect(0, 0, 4, 3);
		final Rect RECT_UX_CHANGE_CAMERA_BUTTON_OUTSIDE_OFFSET_2000 = new Rect(0, 2, 0, 3);
		
		SparseArray<Rect> UX_BUTTON_TABLE_720_1280 = new SparseArray<Rect>();
		UX_BUTTON_TABLE_720_1280.put(HASH_KEY_IMAGE_SIZE, RECT_UX_CHANGE_CAMERA_BUTTON_SIZE_2000);
		UX_BUTTON_TABLE_720_1280.put(HASH_KEY_IMAGE_MARGIN, RECT_UX_CHANGE_CAMERA_BUTTON_CORNER_OFFSET_2000);
		UX_BUTTON_TABLE_720_1280.put(HASH_KEY_IMAGE_MARGIN_WHEN_TOP, RECT_UX_CHANGE_CAMERA_BUTTON_INSIDE_OFFSET_2000);
		UX_BUTTON_TABLE_720_1280.put(HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM, RECT_UX_CHANGE_CAMERA_BUTTON_OUTSIDE_OFFSET_2000);
		UX_BUTTON_TABLE_FIRST.put(HASH_KEY_PIXEL_720_1280, UX_BUTTON_TABLE_720_1280);		// @formatter:on

		// Empty until initBaseFrame installs the zone table, which has to happen before
		// loadResources indexes it.
		mCameraTable = new SparseArray<SparseArray<Rect>>();
	}

	/**
	 * Extending classes can return their own resolution table here; initBaseFrame installs it as
	 * the shared mCameraTable.
	 */
	protected SparseArray<SparseArray<Rect>> getChangeCameraButtonZone() {
		return UX_BUTTON_TABLE_FIRST;
	}
	
	/**
	 * Tolerance used by the preview callback to treat frame or preview sizes as zero and skip the
	 * layout.
	 */
	protected static final float SIGMA = 0.0001f;

	/**
	 * Source of resources, windows and orientation control; nulled by cleanResource, after which
	 * getContext returns null.
	 */
	private Activity mActivity;

	/**
	 * Frame rectangle in parent-view pixels. It is the caller's RectF object, not a copy, and it
	 * drives the camera, overlay, button layout and focus mapping.
	 */
	private RectF mRect = new RectF();
	private SpenObjectBase mObjectBase = null;
	/**
	 * Camera preview view; created in initCamera, stopped and removed in cleanResource.
	 */
	private SpenBaseFrameView mCameraView = null;
	private ImageButton mChangeCameraButton = null;
	private ImageView mTouchImage = null;
	private ImageView mShapeMaskView = null;
	/**
	 * Page-sized ARGB mask painted by createShapeMaskBitmap and shown by mShapeMaskView; recycled
	 * in onComplete or cleanResource.
	 */
	private Bitmap mShapeMaskBitmap = null;
	/**
	 * Snapshot of the page passed to initBaseFrame, drawn around the frame shape in the mask and
	 * recycled on cleanup.
	 */
	private Bitmap mSpenSurfaceViewBitmap = null;

	private RelativeLayout.LayoutParams mCameraViewLayoutParams = null;
	private RelativeLayout.LayoutParams mShapeMaskLayoutParams = null;

	/**
	 * Polyline of the current touch gesture; on ACTION_UP its length decides between taking a
	 * picture and setting focus.
	 */
	private final Path mTouchCheckPath = new Path();
	private final PointF mPrevTouchPoint = new PointF();

	/**
	 * mZoomCur is the current level (0–100), mZoomLast the baseline the drag adds to, and
	 * mZoomPrev the last level sent to the camera. mZoomY is the drag's reference y. mZoomMode is
	 * 1 after DOWN, 2 once a move passes 10 upward steps, and 0 after UP.
	 */
	private int mZoomPrev;
	private int mZoomLast;
	private int mZoomCur;
	private int mZoomMode;
	private float mZoomY;

	private int mPageWidth = 0;
	private int mPageHeight = 0;
	/**
	 * Long-over-short aspect of the live preview: width/height of the preview size in portrait,
	 * height/width in landscape. onComplete resets it to the captured bitmap's width/height for
	 * createSizeFitableBitmap.
	 */
	private float mPreviewRatio;

	// for change camera button resource
	private Drawable mChangeCameraDrawable = null;
	private Drawable mChangeCameraBgDrawable = null;
	private Drawable mChangeCameraBgDrawableLL = null;
	private String mChangeCameraFrontDescription = null;
	private String mChangeCameraRearDescription = null;
	/**
	 * Display metrics of the SDK resources, set in loadResources; density scaling, getKey and
	 * button placement read it, so they need loadResources to have run first.
	 */
	private DisplayMetrics dm;
	private int mBgDrawableID;
	private int mBgDrawableID_LL;

	/**
	 * Pan offset, zoom ratio and screen origin of the page, used by convertRelative and
	 * convertAbsolute.
	 */
	private PointF mPan;
	private float mRatio;
	private PointF mStartFramePosition;

	private ViewGroup mViewGroup;

	/**
	 * mOrientation is the configuration orientation read at init; mRequestedOrientation is the
	 * activity's request before locking, which unlockOrientation restores.
	 */
	private int mOrientation;
	private int mRequestedOrientation;

	/**
	 * Distances the camera view is moved left or up so the full preview stays inside the parent;
	 * set by verifyCameraViewMargin and applied in the preview callback and
	 * createSizeFitableBitmap.
	 */
	private float mDeltaX = 0;
	private float mDeltaY = 0;

	/**
	 * True from a switch-button click until the next preview callback; while true the button is
	 * disabled and a tap does not take a picture.
	 */
	private boolean mReadyCameraPreview = false;
	private boolean mIsResourceAvailable = false;
	/**
	 * Set when takePicture is issued; afterwards createShapeMaskBitmap leaves the mask alone
	 * because onComplete recycles it.
	 */
	private boolean mIsPictureTaken = false;

	/**
	 * Returns false if bitmap, startFramePosition or pan is null, or if the mask cannot be
	 * allocated. In the allocation case the orientation has already been locked and stays locked
	 * until cleanResource.
	 */
	protected boolean initBaseFrame(Activity activity, Bitmap bitmap, int pageWidth, int pageHeight, SpenObjectBase objectBase, PointF pan, float ratio,
			PointF startFramePosition, ViewGroup v) {
		if (DBG) {
			Log.d(TAG, "initBaseFrame()");
		}

		if ((bitmap == null) || (startFramePosition == null) || (pan == null)) {
			return false;
		}

		mActivity = activity;
		mSpenSurfaceViewBitmap = bitmap;
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
		mObjectBase = objectBase;
		mRatio = ratio;
		mPan = pan;
		mStartFramePosition = startFramePosition;	
		mViewGroup = v;

		// Read before lockOrientation overwrites the activity's request, because unlockOrientation
		// restores exactly this value.
		mRequestedOrientation = mActivity.getRequestedOrientation();		
		mOrientation = mActivity.getResources().getConfiguration().orientation;

		lockOrientation();

		mBgDrawableID = 0;
		mBgDrawableID_LL = 0;

		// Replaces the shared static table, so the zone table of the most recently initialized
		// instance is used by all instances.
		mCameraTable = getChangeCameraButtonZone();

		try {
			// The mask matches the page snapshot pixel for pixel, so the shape path handed to
			// createShapeMaskBitmap must be in that bitmap's coordinates.
			mShapeMaskBitmap = Bitmap.createBitmap(mSpenSurfaceViewBitmap.getWidth(), mSpenSurfaceViewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "Out of memory error");
			return false;
		}

		if (null == mShapeMaskBitmap) {
			Log.d(TAG, "ShapeMaskBitmap create is failed");
			return false;
		}

		return true;
	}

	/**
	 * Tears everything down and hands back the object given to initBaseFrame, untouched by this
	 * session.
	 */
	protected SpenObjectBase cancel() {
		if (DBG) {
			Log.d(TAG, "cancel()");
		}
		cleanResource();

		return mObjectBase;
	}

	/**
	 * Keeps the given RectF itself; the overlay gets frame-sized params truncated to int, placed
	 * at the frame's left and top.
	 */
	protected void setRect(RectF rect) {
		mRect = rect;

		mCameraViewLayoutParams = new RelativeLayout.LayoutParams((int)mRect.width(), (int)mRect.height());
		mCameraViewLayoutParams.setMargins((int)mRect.left, (int)mRect.top, 0, 0);

		if (null != mTouchImage) {
			mTouchImage.setLayoutParams(mCameraViewLayoutParams);
		}
	}

	/**
	 * Kept in a field so the same callback instance is registered with the camera view.
	 */
	SpenBaseFrameView.OnPreviewCallback mPreviewCallback;

	/**
	 * @return true if camera starts successfully.<br>
	 */
	protected boolean startCamera() {
		// The steps run in order: initCamera, mask view, null checks, margin check, callbacks,
		// then addViews. A false return before addViews leaves nothing in the parent, but the
		// created views and the orientation lock stay until cleanResource.
		if (DBG) {
			Log.d(TAG, "startCamera()");
		}
		if (!initCamera()) {
			return false;
		}

		// The mask covers the whole parent; addViews stacks it above the camera view and below the
		// touch overlay, so only the frame area reaches the overlay.
		mShapeMaskView = new ImageView(mActivity);

		mShapeMaskLayoutParams = new RelativeLayout.LayoutParams(mViewGroup.getWidth(), mViewGroup.getHeight());
		mShapeMaskView.setLayoutParams(mShapeMaskLayoutParams);
		mShapeMaskView.setImageBitmap(mShapeMaskBitmap);
		mShapeMaskView.setOnTouchListener(new View.OnTouchListener() { // swallows every touch that hits the mask
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// initCamera creates both views; this check guards the later listeners and addViews.
		if ((mCameraView == null) || (mTouchImage == null)) {
			Log.v(TAG, "CameraView or TouchImage is null. CameraView = " + mCameraView + "TouchImage = " + mTouchImage);
			return false;
		}

		mCameraView.requestFocusFromTouch();
		// verifyCameraViewMargin also computes mDeltaX and mDeltaY, which the preview callback
		// needs before its first run.
		if (!verifyCameraViewMargin()) {
			return false;
		}
		
		mCameraView.setZOrderMediaOverlay(true);

		mPreviewCallback = new SpenBaseFrameView.OnPreviewCallback() {
			@Override
			public void OnPreview() {
				// The first preview after a camera switch re-enables the button.
				// mReadyCameraPreview is only set by the button's click listener, so the button
				// exists here.
				if (mReadyCameraPreview) {
					mReadyCameraPreview = false;
					mChangeCameraButton.setClickable(true);
					mChangeCameraButton.setEnabled(true);
					mChangeCameraButton.setFocusable(true);
				}

				Camera.Size previewSize = mCameraView.getCamera().getParameters().getPreviewSize();
				
				if(previewSize == null){
					Log.v(TAG, "Camera PreviewSize is null");
					return;
				}


				float width = mRect.width();
				float height = mRect.height();

				// Skips layout while the frame or preview size is effectively zero, which also
				// keeps the divisions below from dividing by zero.
				if (Math.abs(width) < SIGMA || Math.abs(height) < SIGMA || Math.abs(previewSize.width) < SIGMA || Math.abs(previewSize.height) < SIGMA) {
					return;
				}

				float w = 0, h = 0;

				// The view is enlarged to the preview aspect while covering the frame. With a
				// 1920x1080 preview and a 600x800 frame, the ratio is 1.777 and height/width is
				// 1.333. The first branch gives w = 600 and h = (int)(600 * 1.777) = 1066.
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					mPreviewRatio = (float) previewSize.width / previewSize.height;

					if (mPreviewRatio > (height / width)) {
						w = width;
						h = (int) (w * mPreviewRatio);
					} else {
						h = height;
						w = (int) (h / mPreviewRatio);
					}

					// In portrait the view must end up taller than wide, so the sides are swapped
					// if the division made it wider.
					if (w > h) {
						float temp = w;
						w = h;
						h = temp;
					}
				} else {
					// In landscape the ratio is preview height/width, under 1 for a wide preview.
					// With 1920x1080 and an 800x300 frame, 0.5625 > 0.375 gives w = 800 and h =
					// 450, and the swap then keeps the view wider than tall.
					mPreviewRatio = (float) previewSize.height / previewSize.width;

					if (mPreviewRatio > (height / width)) {
						w = width;
						h = (int) (w * mPreviewRatio);
					} else {
						h = height;
						w = (int) (h / mPreviewRatio);
					}
					if (w < h) {
						float temp = w;
						w = h;
						h = temp;
					}
				}

				// Creates a new params object anchored at the frame origin and moved up and left
				// by the deltas, so an oversized preview stays within the parent; the overlay
				// keeps the older frame-sized object.
				mCameraViewLayoutParams = new RelativeLayout.LayoutParams((int) w, (int) h);

				mCameraViewLayoutParams.setMargins((int) mRect.left, (int) mRect.top, 0, 0);
				mCameraViewLayoutParams.topMargin = mCameraViewLayoutParams.topMargin - (int) mDeltaY;
				mCameraViewLayoutParams.bottomMargin = mCameraViewLayoutParams.bottomMargin - (int) mDeltaY;

				mCameraViewLayoutParams.leftMargin = mCameraViewLayoutParams.leftMargin - (int) mDeltaX;
				mCameraViewLayoutParams.rightMargin = mCameraViewLayoutParams.rightMargin - (int) mDeltaX;

				mCameraView.setLayoutParams(mCameraViewLayoutParams);
			}
		};
		mCameraView.setOnPreviewCallback(mPreviewCallback);

		// At this point the field still holds the frame-sized params from setRect, so the overlay
		// covers exactly the frame even after the callback swaps in larger camera params.
		mTouchImage.setLayoutParams(mCameraViewLayoutParams);

		mTouchImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				Log.d(TAG, "onTouch : TouchImage view");
				// getAction is compared without masking, so only single-pointer DOWN, UP and MOVE
				// are handled; any other action returns false.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each gesture starts a fresh path, and zoom resumes from the current level by
					// resetting mZoomPrev and mZoomLast to it.
					mTouchCheckPath.reset();
					mTouchCheckPath.moveTo(event.getX(), event.getY());
					mPrevTouchPoint.set(event.getX(), event.getY());
					mZoomMode = 1;
					mZoomY = event.getY();
					mZoomPrev = mZoomLast = mZoomCur;
					return true;
				case MotionEvent.ACTION_UP:
					float limit;

					// The path length is the sum of the MOVE segments. The tap tolerance is 50
					// pixels for a stylus and 30 for a finger.
					PathMeasure pm = new PathMeasure(mTouchCheckPath, false);
					if (MotionEvent.TOOL_TYPE_STYLUS == event.getToolType(0)) { // when pen is used
						limit = 50;
					} else { // when finger is used
						limit = 30;
					}

					// when the amount of movement of touch is within limitations
					if (pm.getLength() < limit) {
						// A tap captures unless a camera switch is still waiting for its first
						// preview; the active camera type is stored on the object at the same
						// moment.
						if (mCameraView != null && !mReadyCameraPreview) {
							mIsPictureTaken = true;
							mCameraView.takePicture();

							mObjectBase.setExtraDataInt(CAMERA_TYPE, mCameraView.getCameraType());

						}
					} else {
						// Focus Area size
						final int FOCUS_AREA_SIZE = 30;
						// Focus happens only if no MOVE went past 10 upward zoom steps. The touch
						// is mapped from the frame centre to the camera's ±1000 area grid and
						// clamped to ±970, so the ±30 box stays inside.
						if (mZoomMode == 1) {
							int x = 0;
							int y = 0;

							// For example, take a 600x800 frame with ratio 1.777, so the second
							// branch applies. A touch at (450, 600) gives x = (150 / 450) * -2000
							// ≈ -666 and y = (200 / 800) * 2000 = 500.
							if (mRect.width() / mRect.height() > mPreviewRatio) {
								x = (int) ((event.getX() - mRect.width() / 2.0f) / (mRect.width()) * (-2 * 1000));
								if (x < -970)
									x = -970;
								if (x > 970)
									x = 970;

								y = (int) ((event.getY() - mRect.height() / 2.0f) / (mRect.width() * mPreviewRatio) * (2 * 1000));
								if (y < -970)
									y = -970;
								if (y > 970)
									y = 970;
							}else {
								x = (int) ((event.getX() - mRect.width() /2.0f) / ((mRect.height() / mPreviewRatio)) * (-2 * 1000));
								if (x < -970)
									x = -970;
								if (x > 970)
									x = 970;

								y = (int) ((event.getY() - mRect.height() / 2.0f) / (mRect.height()) * (2 * 1000));
								if (y < -970)
									y = -970;
								if (y > 970)
									y = 970;
							}
							// The area Rect takes y for its left and right and x for its top and
							// bottom; for the example this is Rect(470, -696, 530, -636).
							if (mCameraView != null) {
								mCameraView.setFocus(new Rect(y - FOCUS_AREA_SIZE, x - FOCUS_AREA_SIZE, y + FOCUS_AREA_SIZE, x + FOCUS_AREA_SIZE));
							}
						}
					}
					// Clearing the mode stops a later stray UP from being treated as part of this
					// gesture's focus decision.
					mZoomMode = 0;

					return true;
				case MotionEvent.ACTION_MOVE:
					// Any movement cancels a pending autofocus before zoom is recomputed.
					if (mCameraView != null) {
						mCameraView.cancelAutoFocus();
					}
					float mCurX = event.getX();
					float mCurY = event.getY();

					mTouchCheckPath.lineTo(mCurX, mCurY);
					mPrevTouchPoint.set(mCurX, mCurY);

					// vertical drag distance is converted to zoom steps
					int zoom = (int) (mZoomY - mCurY) / PIXEL_TO_ZOOM_STANDARD_VALUE;
					// Caps the step count at 100 - mZoomLast. With mZoomLast 95, a 60-pixel upward
					// drag gives 12 steps, which is capped to 5 but still sets zoom mode because
					// 12 > 10.
					int zoomValue = 100 - mZoomLast;
					if (zoomValue < zoom) {
						zoom = zoomValue;
					}

					if (zoom > 10) // a drag of more than 10 zoom steps switches to zoom mode
						mZoomMode = 2;

					// On clamping, both the baseline and the reference y move to the current
					// point, so reversing direction responds at once instead of first unwinding
					// the overshoot.
					mZoomCur = mZoomLast + zoom;
					if (mZoomCur < 0) {
						mZoomCur = 0;
						mZoomLast = 0;
						mZoomY = mCurY;
						return true;
					} else if (mZoomCur > 100) {
						mZoomCur = 100;
						mZoomLast = 100;
						mZoomY = mCurY;
						return true;
					}

					// Sends a value to the camera only when the level actually changed since the
					// last send.
					if (mZoomPrev == mZoomCur) {
						return true;
					}
					mZoomPrev = mZoomCur;

					if (mCameraView != null) {
						mCameraView.setZoom(mZoomCur);
					}
					return true;
				}

				return false;
			};
		});

		mCameraView.setOnSpenBaseFrameViewListener(new SpenBaseFrameView.OnSpenBaseFrameViewListener() {
			@Override
			public void onOrientationChanged() {
				// Any orientation change reported by the camera view ends the session through
				// cleanup.
				Log.d(TAG, "onOrientationChanged() : cancel");
				cancel(32);
			}

			public void onVisibilityChanged(int visibility) {
				// Visibility toggles the orientation lock: locked while visible, back to the
				// activity's original request while hidden.
				switch (visibility) {
				case View.VISIBLE:
					lockOrientation();
					break;
				case View.INVISIBLE:
				case View.GONE:
					unlockOrientation();
					break;
				}
			}

			public void onComplete(byte[] data) {
				Log.d(TAG, "onComplete() : OnCompleteCameraFrameListener");

				// The mask is recycled before any outcome is checked, so every path out of
				// onComplete, including failures, releases it.
				if (mShapeMaskBitmap != null) {
					mShapeMaskBitmap.recycle();
					mShapeMaskBitmap = null;
				}

				if (null == data) {
					Log.v(TAG, "Camera onComplete arg0 is null");
					cancel(32);
					return;
				}

				// A null result from BitmapFactory means the bytes could not be decoded, and the
				// session is cancelled.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
				if (bitmap == null) {
					Log.v(TAG, "Camera onComplete Bitmap is null");
					cancel(32);
					return;
				}

				// Set from the unrotated capture so that createSizeFitableBitmap, called by
				// extending code, matches the photo's aspect.
				mPreviewRatio = (float) (bitmap.getWidth()) / bitmap.getHeight();
				Bitmap rotateBitmap = createRotateBitmap(bitmap);

				if (null == rotateBitmap) {
					Log.v(TAG, "Camera onComplete rotateBitmap is null");
					cancel(32);
					return;
				}
				// Both bitmaps are recycled right after this returns true, so setFrameViewBitmap
				// must finish with their pixels, or copy them, before it returns.
				if (false == setFrameViewBitmap(rotateBitmap)) {
					cancel(32);
					return;
				}

				bitmap.recycle();
				rotateBitmap.recycle();

				try {
					// Failures from setMinSize are only logged; the capture still completes.
					mObjectBase.setMinSize(FRAME_MIN_WIDTH_HEIGHT, FRAME_MIN_WIDTH_HEIGHT);
				} catch (IllegalArgumentException e) {
					Log.d(TAG, e.getMessage());
				} catch (IllegalStateException e) {
					Log.d(TAG, e.getMessage());
				}

				// The hook runs before cleanResource, while the object, views and activity are all
				// still available.
				updateListenerOnCompleted();

				cleanResource();
			}
		});

		// Views are added in stacking order: camera, mask, overlay, then the button on top.
		addViews();

		return true;
	}

	/**
	 * @return true if initializing camera view successfully.<br>
	 */
	private boolean initCamera() {
		// Resources load first because they set dm and the button drawables that setChangeButton
		// needs. The camera view is built before the button so its content description reflects
		// the active camera.
		if (DBG) {
			Log.d(TAG, "initCamera()");
		}
		if (!loadResources()) {
			Log.v(TAG, "ChangeFrame Resource Loading is failed");
			return false;
		}

		mTouchImage = new ImageView(mActivity);

		// The camera opens with the type stored on the object by the last capture.
		mCameraView = new SpenBaseFrameView(mActivity, mObjectBase.getExtraDataInt(CAMERA_TYPE));
		
		setChangeButton();	

		mIsPictureTaken = false;

		return true;
	}

	/**
	 * @return true if the camera view is within the range of parent's view.<br>
	 */
	protected boolean verifyCameraViewMargin() {
		// The camera view is parked as 1x1 at the frame origin while its overflow is measured, and
		// the deltas start from zero for each check.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
		params.setMargins((int)mRect.left, (int)mRect.top, 0, 0);
		mCameraView.setLayoutParams(params);
		mDeltaX = 0;
		mDeltaY = 0;

		int[] locations = new int[2];

		mViewGroup.getLocationOnScreen(locations);

		// This assumes a 4:3 preview. In portrait, a frame wider than height * 3/4 gets a preview
		// height of width * 4/3. With top 900, width 600 and parent height 1600, the overflow is
		// 900 + 800 - 1600 = 100, which becomes mDeltaY.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mRect.width() > (mRect.height() * 3 / 4)) {
				float overflow = mRect.top + (mRect.width() * 4 / 3) - mViewGroup.getHeight();
				if (overflow > 0) {
					mDeltaY = overflow;
					params.topMargin = params.topMargin - (int) mDeltaY;
					params.bottomMargin = params.bottomMargin - (int) mDeltaY;

					// bottomMargin starts at 0, so any positive overflow makes it negative. When
					// the parent's top is at or above the screen top, any overflow fails;
					// otherwise it fails only if the shifted top margin goes below zero.
					if (locations[1] <= 0 && params.bottomMargin < 0) {

						Log.d(TAG, "Camera view is out of parent's view : 1");
						return false;
					} else if (locations[1] > 0 && params.topMargin < 0) {
						Log.d(TAG, "Camera view is out of parent's view : 2");
						return false;
					}
				}
			} else {
				// A narrower portrait frame gets a preview width of height * 3/4, and overflow
				// past the parent's right edge becomes mDeltaX.
				float overflow = mRect.left + (mRect.height() * 3 / 4) - mViewGroup.getWidth();
				if (overflow > 0) {
					mDeltaX = overflow;
					params.leftMargin = params.leftMargin - (int) mDeltaX;
					params.rightMargin = params.rightMargin - (int) mDeltaX;

					if (locations[0] < 0 && params.rightMargin < 0) {
						Log.d(TAG, "Camera view is out of parent's view : 3");
						return false;
					} else if (locations[0] >= 0 && params.leftMargin < 0) {
						Log.d(TAG, "Camera view is out of parent's view : 4");
						return false;
					}
				}
			}
		} else {
			// Landscape mirrors portrait: a taller frame gets a preview width of height * 4/3, and
			// a shorter one a preview height of width * 3/4.
			if (mRect.height() > (mRect.width() * 3 / 4)) {
				float overflow = mRect.left + (mRect.height() * 4 / 3) - mViewGroup.getWidth();
				if (overflow > 0) {
					mDeltaX = overflow;
					params.leftMargin = params.leftMargin - (int) mDeltaX;
					params.rightMargin = params.rightMargin - (int) mDeltaX;

					if (locations[0] < 0 && params.rightMargin < 0) {
						Log.d(TAG, "Camera view is out of parent's view : 5");
						return false;
					} else if (locations[0] >= 0 && params.leftMargin < 0) {
						Log.d(TAG, "Camera view is out of parent's view : 6");
						return false;
					}
				}
			} else {
				float overflow = mRect.top + (mRect.width() * 3 / 4) - mViewGroup.getHeight();
				if (overflow > 0) {
					mDeltaY = overflow;
					params.topMargin = params.topMargin - (int) mDeltaY;
					params.bottomMargin = params.bottomMargin - (int) mDeltaY;

					if (locations[1] <= 0 && params.bottomMargin < 0) {
						Log.d(TAG, "Camera view is out of parent's view : 7");
						return false;
					} else if (locations[1] > 0 && params.topMargin < 0) {
						Log.d(TAG, "Camera view is out of parent's view : 8");
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * A button is only created when SpenBaseFrameView.isFrontCamera() is true and the icon and
	 * strings loaded; otherwise mChangeCameraButton stays null and every button path returns
	 * early.
	 */
	protected void setChangeButton() {
		if (SpenBaseFrameView.isFrontCamera() && mIsResourceAvailable) {
			mChangeCameraButton = new ImageButton(mActivity);

			setChangeCameraButtonResources();
			updateChangeCameraButtonPosition();
			mChangeCameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick() : Change Camera");
					// The button is disabled until the preview callback sees the new camera, and a
					// tap cannot capture in between.
					if (!mReadyCameraPreview) {
						mReadyCameraPreview = true;

						mChangeCameraButton.setClickable(false);
						mChangeCameraButton.setEnabled(false);
						mChangeCameraButton.setFocusable(false);
					}
					// Flips between the front type (1) and the back type (0), then refreshes the
					// description for the new camera.
					if (mCameraView.getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mCameraView.setCameraType(0);
					} else {
						mCameraView.setCameraType(1);
					}
					setChangeCameraButtonResources();
				}
			});
		}
	}
	

	/**
	 * Later children draw on top and receive touches first, which puts the overlay and button
	 * above the mask that swallows touches.
	 */
	protected void addViews() {
		Log.d(TAG, "addViews()");
		mViewGroup.addView(mCameraView);
		mViewGroup.addView(mShapeMaskView);
		mViewGroup.addView(mTouchImage);

		if (mChangeCameraButton != null) {
			mViewGroup.addView(mChangeCameraButton);
		}
	}

	/**
	 * Creates the background image for mask.
	 * 
	 * @param path The shape path(It starts from (0,0)).
	 */
	protected void createShapeMaskBitmap(Path path) {
		// Clears to transparent, then clips with XOR against the full-bitmap clip, leaving
		// everything outside the path. That outside area is filled black and the page snapshot is
		// drawn over it, so only the shape stays transparent and shows the camera.
		Log.d(TAG, "createShapeMaskBitmap()");
		// Once takePicture is issued the mask is left alone, since onComplete recycles it.
		if (mIsPictureTaken) {
			Log.d(TAG, "The mask bitmap is already created");
			return;
		}

		Canvas canvas = new Canvas(mShapeMaskBitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		canvas.clipPath(path, Region.Op.XOR);
		canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
		canvas.drawBitmap(mSpenSurfaceViewBitmap, 0, 0, null);
	}

	/**
	 * loads change camera button resource and change frame button resource.
	 * 
	 * @param mUXResources It have dependency of extended class.
	 * @param buttonRect It have dependency of extended class.
	 * @return true if loading buttons resource successfully.<br>
	 */
	protected boolean loadButtonResources(Resources mUXResources, Rect buttonRect) {
		// Hook for extending classes to load more button resources from the same SDK resources and
		// size rect; a false return aborts startCamera.
		if (!loadChangeCameraButtonResources(mUXResources, buttonRect))
			return false;

		return true;
	}

	private boolean loadChangeCameraButtonResources(Resources mUXResources, Rect buttonRect) {
		// Both background drawables are required, and missing either fails loading. A missing icon
		// or description string still returns true but clears mIsResourceAvailable, so no switch
		// button is made.
		mBgDrawableID = mUXResources.getIdentifier(CHANGE_BG_DRAWABLE_NAME, "drawable", Spen.getSpenPackageName());
		mBgDrawableID_LL = mUXResources.getIdentifier(CHANGE_BG_DRAWABLE_NAME_LL, "drawable", Spen.getSpenPackageName());

		int cameraDrawableID = mUXResources.getIdentifier(CHANGE_CAMERA_DRAWABLE_NAME, "drawable", Spen.getSpenPackageName());
		int cameraFrontDescriptionID = mUXResources.getIdentifier(CHANGE_CAMERA_FRONT_DESCRIPTION_NAME, "string", Spen.getSpenPackageName());
		int cameraRearDescriptionID = mUXResources.getIdentifier(CHANGE_CAMERA_REAR_DESCRIPTION_NAME, "string", Spen.getSpenPackageName());

		if (mBgDrawableID == 0 || mBgDrawableID_LL == 0 ) {
			Log.v(TAG, "ChangeFrame Resource not found. BgDrawable = " + mBgDrawableID);
			return false;
		}

		if (cameraDrawableID == 0 || cameraFrontDescriptionID == 0 || cameraRearDescriptionID == 0) {
			Log.v(TAG, "ChangeFrame Resource not found. CameraDrawableID = " + cameraDrawableID + " cameraFrontDescriptionID = " + cameraFrontDescriptionID
					+ "cameraReartDescriptionID = " + cameraRearDescriptionID);
			mIsResourceAvailable = false;
			return true;
		}
		mIsResourceAvailable = true;

		// The icon is scaled to the table's button size in dp times density.
		mChangeCameraDrawable = resizeImage(mUXResources, cameraDrawableID, buttonRect.width(), buttonRect.height());
		mChangeCameraFrontDescription = mUXResources.getString(cameraFrontDescriptionID);
		mChangeCameraRearDescription = mUXResources.getString(cameraRearDescriptionID);
		mChangeCameraBgDrawable = mUXResources.getDrawable(mBgDrawableID);
		mChangeCameraBgDrawableLL = mUXResources.getDrawable(mBgDrawableID_LL);

		return true;
	}

	/**
	 * loads camera and change frame resource.
	 * 
	 * @return true if SDK resource is present.<br>
	 */
	private boolean loadResources() {

		Resources mUXResources;
		PackageManager pm;

		// Resources come from the SDK package through the PackageManager; failures return false
		// and startCamera stops.
		pm = mActivity.getPackageManager();

		if (null == pm) {
			Log.v(TAG, "PackageManager is null");
			return false;
		}

		try {
			mUXResources = pm.getResourcesForApplication(Spen.getSpenPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(TAG, "SpenSDK Resource not found");
			e.printStackTrace();
			return false;
		}

		// These metrics are the SDK package's, and density scaling, getKey and button placement
		// all use them.
		dm = mUXResources.getDisplayMetrics();

		if (dm == null) {
			Log.v(TAG, "DisplayMetrics Get is failed");
			return false;
		}

		int key = getKey();
		
		// A display whose width-plus-height sum is not in the table uses the default 1080x1920
		// entry.
		if (mCameraTable.indexOfKey(key) < 0) {
			key = HASH_KEY_PIXEL_DEFAULT;
		}

		if (!loadButtonResources(mUXResources, mCameraTable.get(key).get(HASH_KEY_IMAGE_SIZE))) {
			return false;
		}

		return true;
	}

	/**
	 * Maps the configuration orientation and current rotation to a fixed orientation. Portrait at
	 * ROTATION_180 locks to reverse portrait, and landscape at ROTATION_270 to reverse landscape.
	 * If mOrientation is neither, 0 is requested, which is SCREEN_ORIENTATION_LANDSCAPE.
	 */
	private void lockOrientation() {
		int orientation = 0;
		int cur_orientation = mActivity.getWindowManager().getDefaultDisplay().getRotation();

		switch (mOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (cur_orientation == Surface.ROTATION_0 || cur_orientation == Surface.ROTATION_270) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (cur_orientation == Surface.ROTATION_0 || cur_orientation == Surface.ROTATION_90) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
			break;
		}
		mActivity.setRequestedOrientation(orientation);
	}

	/**
	 * Restores the request saved in initBaseFrame rather than a fixed value.
	 */
	private void unlockOrientation() {
		mActivity.setRequestedOrientation(mRequestedOrientation);
	}

	/**
	 * Returns null when the raw resource cannot be decoded. Each axis is scaled separately to the
	 * density-applied size; a 120-pixel source for 39 dp at density 3.0 scales by 117 / 120 =
	 * 0.975.
	 */
	Drawable resizeImage(Resources uxResources, int ID, int width, int height) {

		Drawable image = null;

		Bitmap bmp = SpenScreenCodecDecoder.decodeStream(uxResources.openRawResource(ID));		
		if (bmp == null) {
			return null;
		}
		
		int pixcel_w = bmp.getWidth();
		int pixcel_h = bmp.getHeight();

		int new_w = getIntValueAppliedDensity(width);
		int new_h = getIntValueAppliedDensity(height);

		float scale_w = ((float) new_w) / pixcel_w;
		float scale_h = ((float) new_h) / pixcel_h;

		Matrix mtx = new Matrix();
		mtx.postScale(scale_w, scale_h);

		Bitmap new_bitmap = Bitmap.createBitmap(bmp, 0, 0, pixcel_w, pixcel_h, mtx, true);
		image = new BitmapDrawable(uxResources, new_bitmap);

		return image;
	}

	
	private void setChangeCameraButtonResources() {
		if (mChangeCameraButton == null) {
			Log.d(TAG, "ChangeCameraButton isn't created yet");
			return;
		}
		
		// The background is chosen by API level: below 16 it uses setBackgroundDrawable, 16 to 19
		// setBackground with the normal drawable, and above 19 a ripple with a 30-alpha black
		// pressed color over the second background.
		if (Build.VERSION.SDK_INT < 16) {
			mChangeCameraButton.setBackgroundDrawable(mChangeCameraBgDrawable);
			
		} else {
			if (Build.VERSION.SDK_INT > 19) { 	// above KitKat
				ColorStateList rippleColor = new ColorStateList(
						new int[][] { new int[] { android.R.attr.state_pressed } },
						new int[] { Color.argb(30, 0, 0, 0) }
						);
				mChangeCameraButton.setBackground(new RippleDrawable(rippleColor, mChangeCameraBgDrawableLL, null));
			} else {
				mChangeCameraButton.setBackground(mChangeCameraBgDrawable);
			}
		}
		mChangeCameraButton.setImageDrawable(mChangeCameraDrawable);	
		
		// The description names the camera a press switches to: the rear string while the front
		// camera is active, otherwise the front string.
		if(mCameraView == null){
			mChangeCameraButton.setContentDescription(mChangeCameraFrontDescription);
		}
		else if (mCameraView.getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mChangeCameraButton.setContentDescription(mChangeCameraRearDescription);
		} else {
			mChangeCameraButton.setContentDescription(mChangeCameraFrontDescription);
		}
	}

	/**
	 * Creates rotated bitmap from the original bitmap.
	 * 
	 * @param bitmap It was created from the captured data when camera take a
	 *            picture.
	 * @return the created bitmap
	 */
	private Bitmap createRotateBitmap(Bitmap bitmap) {
		// Rotates the capture about its centre by the camera view's degree. For the front camera
		// the result is also mirrored: flipped vertically when the display is taller than wide,
		// horizontally otherwise.
		Log.d(TAG, "createRotateBitmap()");
		Bitmap rotateBitmap = null;
		Matrix mtx = new Matrix();

		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(mCameraView.getCameraType(), info);

		if (mCameraView.getCameraType() == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mtx.setRotate(mCameraView.getCameraDegree(), (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			Bitmap temp = null;
			temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
			mtx.reset();

			if (dm.heightPixels > dm.widthPixels) { // portrait
				mtx.setScale(1.0f, -1.0f);
			} else { // landscape
				mtx.setScale(-1.0f, 1.0f);
			}

			rotateBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mtx, true);
		} else {
			mtx.setRotate(mCameraView.getCameraDegree(), (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
		}

		if (rotateBitmap == null) {
			Log.v(TAG, "rotateBitmap is null. out of memory");
			return null;
		}

		return rotateBitmap;
	}

	/**
	 * @param bitmap The bitmap which may be copied from the original bitmap.
	 * @param rect The rect to limit the size.
	 * @return the bitmap within the frame area.
	 */
	protected Bitmap createSizeFitableBitmap(Bitmap bitmap, RectF rect) {
		// Returns null on a zero-sized rect or a non-positive result. One side is grown to
		// mPreviewRatio and then clamped to the parent space left past the shifted camera origin,
		// taken from mRect and the deltas rather than from rect.
		Log.d(TAG, "createSizeFitableBitmap()");
		float w = rect.width();
		float h = rect.height();

		if (w == 0 || h == 0) {
			Log.v(TAG, "width or height is 0. width = " + w + " height = " + h);
			return null;
		}

		// handle frame which is out of boundary
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait example with ratio 1.5, a 600x800 rect, parent height 1600, mRect.top 900
			// and mDeltaY 100. Since 1.5 > 1.333, h grows to 900, and the room left is 1600 - 800
			// = 800, so the bitmap is 600x800.
			if (mPreviewRatio > (h / w)) {
				h = (int) (w * mPreviewRatio);

				float viewHeight = mViewGroup.getHeight() - (mRect.top - mDeltaY);
				if (viewHeight < h) {
					h = viewHeight;
				}
			} else {
				w = (int) (h / mPreviewRatio);

				float viewWidth = mViewGroup.getWidth() - (mRect.left - mDeltaX);
				if (viewWidth < w) {
					w = viewWidth;
				}
			}
		} else {
			if (mPreviewRatio > (w / h)) {
				w = (int) (h * mPreviewRatio);

				float viewWidth = mViewGroup.getWidth() - (mRect.left - mDeltaX);
				if (viewWidth < w) {
					w = viewWidth;
				}
			} else {
				h = (int) (w / mPreviewRatio);

				float viewHeight = mViewGroup.getHeight() - (mRect.top - mDeltaY);
				if (viewHeight < h) {
					h = viewHeight;
				}
			}
		}

		if ((w <= 0) || (h <= 0)) {
			Log.v(TAG, "width or height is 0. width = " + w + " height = " + h);
			return null;
		}

		Bitmap resultBitmap = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);

		if (resultBitmap == null) {
			Log.v(TAG, "resultBitmap is null. out of memory");
			return null;
		}

		Canvas cvs = new Canvas(resultBitmap);
		Rect dest = new Rect(0, 0, (int)w, (int)h);
		// The whole source is stretched into the result, so the aspect only matches when neither
		// clamp applied.
		cvs.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dest, null);

		return resultBitmap;
	}
	

	/**
	 * Rounds to the nearest pixel: 39 dp at density 2.625 is 102.375, giving 102.
	 */
	protected int getIntValueAppliedDensity(float value) {
		return Math.round(value * dm.density);
	}

	/**
	 * Page to screen: subtract pan, multiply by ratio, add the start position. For left 150, pan.x
	 * 100, ratio 2 and start.x 20 this gives 50 * 2 + 20 = 120.
	 */
	protected RectF convertRelative(RectF absoluteRelative) {
		RectF relative = new RectF();

		relative.left = (absoluteRelative.left - mPan.x) * mRatio + mStartFramePosition.x;
		relative.right = (absoluteRelative.right - mPan.x) * mRatio + mStartFramePosition.x;
		relative.top = (absoluteRelative.top - mPan.y) * mRatio + mStartFramePosition.y;
		relative.bottom = (absoluteRelative.bottom - mPan.y) * mRatio + mStartFramePosition.y;

		return relative;
	}

	/**
	 * Exact inverse of convertRelative, so 120 maps back to (120 - 20) / 2 + 100 = 150; it needs a
	 * non-zero mRatio.
	 */
	protected RectF convertAbsolute(RectF relative) {
		RectF absoluteRelative = new RectF();

		absoluteRelative.left = ((relative.left - mStartFramePosition.x) / mRatio) + mPan.x;
		absoluteRelative.right = ((relative.right - mStartFramePosition.x) / mRatio) + mPan.x;
		absoluteRelative.top = ((relative.top - mStartFramePosition.y) / mRatio) + mPan.y;
		absoluteRelative.bottom = ((relative.bottom - mStartFramePosition.y) / mRatio) + mPan.y;

		return absoluteRelative;
	}

	protected void updateChangeCameraButtonPosition() {
		if (DBG) {
			Log.d(TAG, "updateChangeCameraButtonPosition()");
		}

		if (mChangeCameraButton == null) {
			Log.d(TAG, "ChangeFrameButton isn't created yet");
			return;
		}

		int viewHeight = mViewGroup.getHeight();
		int x = 0;
		int y = 0;
		Rect r = new Rect();
		// Computes the key directly from dm, so an override of getKey does not affect placement.
		int intValue = dm.widthPixels + dm.heightPixels;

		if (mCameraTable.indexOfKey(intValue) < 0) {
			intValue = HASH_KEY_PIXEL_DEFAULT;
		}
			
		Rect topMargin = mCameraTable.get(intValue).get(HASH_KEY_IMAGE_MARGIN_WHEN_TOP);
		Rect bottomMargin = mCameraTable.get(intValue).get(HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM);
		Rect cornerMargin = mCameraTable.get(intValue).get(HASH_KEY_IMAGE_MARGIN);
		Rect buttonSize = mCameraTable.get(intValue).get(HASH_KEY_IMAGE_SIZE);		
		
		// 1. try to change button in the bottom right of Select Box.
		if ((viewHeight - mRect.bottom) >= getIntValueAppliedDensity(buttonSize.height() * 2 + bottomMargin.top)) {
			// With 1080x1920 at density 3 the button is 117 pixels. Below the frame is used when
			// at least (39 * 2 + 2) * 3 = 240 pixels remain, giving x = right - 117 and y = bottom
			// + 6.
			x = (int) mRect.right - getIntValueAppliedDensity(buttonSize.width() + bottomMargin.right);
			y = (int) mRect.bottom + getIntValueAppliedDensity(bottomMargin.top);
			r.left = x;
			r.top = y;
			r.right = x + getIntValueAppliedDensity(buttonSize.width());
			r.bottom = y + getIntValueAppliedDensity(buttonSize.height());
		}// 2. try to change button in the top right of Select Box.
		else if (mRect.top >= getIntValueAppliedDensity(buttonSize.height() + topMargin.bottom)) {
			// Above the frame is used when top is at least (39 + 3) * 3 = 126, giving x = right -
			// 129 and y = top - 126.
			x = (int) mRect.right - getIntValueAppliedDensity(buttonSize.width() + topMargin.right);
			y = (int) mRect.top - getIntValueAppliedDensity(buttonSize.height() + topMargin.bottom);
			r.left = x;
			r.top = y;
			r.right = x + getIntValueAppliedDensity(buttonSize.width());
			r.bottom = y + getIntValueAppliedDensity(buttonSize.height());
		}// 3. try to change button in the bottom right of parent's view
		else {
			// Otherwise the button goes at the parent's bottom edge: x = right - 120 and y =
			// parentHeight - 120 at that density.
			x = (int) mRect.right - getIntValueAppliedDensity(buttonSize.width() + cornerMargin.right);
			y = mViewGroup.getHeight() - getIntValueAppliedDensity(buttonSize.height() + cornerMargin.bottom);
			r.left = x;
			r.top = y;
			r.right = x + getIntValueAppliedDensity(buttonSize.width());
			r.bottom = y + getIntValueAppliedDensity(buttonSize.height());
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(r.width(), r.height());
		updateChangeCameraButtonMargin(lp, r);
		
		mChangeCameraButton.setLayoutParams(lp);
	}
	
	/**
	 * Keeps the button horizontally inside the parent; x is both added to the left margin and
	 * stored as the right margin. A left of -20 gives leftMargin 0 and rightMargin 20, while a
	 * right edge of 1100 in a 1080-wide parent gives x = -20.
	 */
	protected void updateChangeCameraButtonMargin(RelativeLayout.LayoutParams lp, Rect buttonRect) {
		
		int x = 0;
		
		if (buttonRect.left < 0) {
			x = 0 - buttonRect.left;
		} else if ((buttonRect.right) > mViewGroup.getWidth()) {
			x = mViewGroup.getWidth() - (buttonRect.right);
		}
		lp.setMargins((int) (buttonRect.left+x), (int) buttonRect.top, (int) x, 0);
	}
	
	/**
	 * Moves the left margin by x and sets the right margin to x. The button must exist and carry
	 * RelativeLayout params.
	 */
	protected void updateChangeCameraButtonLayout(int x){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mChangeCameraButton.getLayoutParams();
		lp.setMargins((int) (lp.leftMargin + x), (int) lp.topMargin, (int) x, 0);
		mChangeCameraButton.setLayoutParams(lp);
	}
	
	/**
	 * Hook called in onComplete after the frame bitmap is set and before cleanup; empty here.
	 */
	protected void updateListenerOnCompleted(){
	}
	
	/**
	 * The code is only logged; cleanup is the same as cancel(), but the object is not returned.
	 */
	protected void cancel(int cutsomCode) {
		Log.d(TAG, "cancel() : causeCode = " + cutsomCode);
		cleanResource();

		return;
	}

	/**
	 * Removal is posted to the calling thread's looper, so it runs after the current callback
	 * returns rather than during it; the calling thread needs a Looper.
	 */
	protected void removeView(final View v) {
		Handler handler = new Handler();

		handler.post(new Runnable() {

			@Override
			public void run() {
				mViewGroup.removeView(v);
			}

		});
	}

	/**
	 * Each step nulls its field, so a second call does nothing. Orientation is restored before the
	 * activity reference is dropped because unlocking needs it, and the camera is stopped before
	 * its view is removed.
	 */
	protected void cleanResource() {
		Log.d(TAG, "cleanResource()");
		if (mActivity != null) {
			unlockOrientation();
			mActivity = null;
		}
		if (mChangeCameraButton != null) {
			removeView(mChangeCameraButton);
			mChangeCameraButton = null;
		}

		if (mTouchImage != null) {
			removeView(mTouchImage);
			mTouchImage = null;
		}

		if (mCameraView != null) {
			mCameraView.stop();

			removeView(mCameraView);
			mCameraView = null;
		}

		if (mShapeMaskView != null) {
			removeView(mShapeMaskView);
			mShapeMaskView = null;
		}

		if (mSpenSurfaceViewBitmap != null) {
			mSpenSurfaceViewBitmap.recycle();
			mSpenSurfaceViewBitmap = null;
		}

		if (mShapeMaskBitmap != null) {
			mShapeMaskBitmap.recycle();
			mShapeMaskBitmap = null;
		}
	}

	protected Context getContext() {
		return mActivity;

	}

	protected float getRatio() {
		return mRatio;
	}

	/**
	 * Width plus height of the SDK display metrics; the table keys are defined to match these
	 * sums.
	 */
	protected int getKey() {
		return dm.widthPixels + dm.heightPixels;
	}

	protected int getBgDrawableID() {
		return mBgDrawableID;
	}
	protected int getBgDrawableID_LL() {
		return mBgDrawableID_LL;
	}
	
	protected ViewGroup getViewGroup() {
		return mViewGroup;
	}

	protected Bitmap getShapeMaskBitmap() {
		return mShapeMaskBitmap;
	}

	protected ImageView getShapeMaskView() {
		return mShapeMaskView;
	}

	protected SpenObjectBase getObjectBase() {
		return mObjectBase;
	}

	/**
	 * Returns a new PointF each call, so changes to it do not touch the stored deltas.
	 */
	protected PointF getDeltaPoint() {
		return new PointF(mDeltaX, mDeltaY);
	}

	protected int getPageWidth() {
		return mPageWidth;
	}

	protected int getPageHeight() {
		return mPageHeight;
	}

	protected boolean isPictureTaken() {
		return mIsPictureTaken;
	}
	
	/**
	 * Returns false here, so onComplete cancels the capture; an override must return true to
	 * complete it.
	 */
	protected boolean setFrameViewBitmap(Bitmap rotateBitmap) {
		return false;
	} 
}
