/*
 * Sizes a sketch screen from the display, sets up a drawing canvas through PenServiceRcanvasCQ on
 * a blank background, and wires a finish button and an emoji-panel toggle. onCreate has to read
 * the display size before makeCustomLayoutDimension, and has to set isNewDrawing and
 * editingImagePath before initialiseRawCanvas, because both read those fields. On finish, the
 * canvas foreground gets a blurred drop shadow from addShadow, is written through TinyDB as a PNG
 * under a random name, and its path goes back to the caller as the editedScenePath result.
 * Finishing, or confirming the exit dialog, sets the stored miniCanvasLaunchCode to 0. The canvas
 * accessors check usingSpen and call penServiceRcanvas only when it is false.
 */
package com.alroza.tracedrawingLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.alroza.traceartist.util.AsyncJob;
import com.alroza.traceartist.util.PenServiceRcanvasCQ;
import com.alroza.traceartist.util.TinyDB;

import java.util.UUID;

public class QuickCanvas extends FragmentActivity {

	private final String TAG = "SPenSDK Sample"; // Tag for logs
	private Context mContext = null; // Context
	private final String APPLICATION_ID_NAME = "SDK Sample Application"; // Application name

	private final int APPLICATION_ID_VERSION_MAJOR = 1; // Major version
	private final int APPLICATION_ID_VERSION_MINOR = 0; // Minor version
	private final String APPLICATION_ID_VERSION_PATCHNAME = "Debug"; // Patch name

	private final int ORIENTATION_LANDSCAPE = 1; // value defined for landscape

	private ImageView mUndoBtn, mRedoBtn;
	private ImageView mPenBtn, mEraserBtn;
	private FrameLayout mLayoutContainer;
	private RelativeLayout mCanvasContainer;
	private Rect mSrcImageRect = null;
	private Bitmap mBGBitmap;

	/**
	 * Picks the canvas path; when false, foreground, size and clear calls go to penServiceRcanvas.
	 */
	boolean usingSpen;
	public PenServiceRcanvasCQ penServiceRcanvas;

	private int mScreenWidth;
	private int mScreenHeight;
	private int CANVASVIEW_WIDTH_MARGIN = 0;
	private int CANVASVIEW_HEIGHT_MARGIN = 0;
	private boolean mRotation = false;
	private boolean mScreenOrientationHorizontal = false;
	private int screenWidth, screenHeight;
	ImageView saveSketchBtn, picEmojiBtn;
	Context context;
	/**
	 * Static so that the static alertActivityFinish can reset the launch code; onCreate replaces
	 * it each time.
	 */
	static TinyDB tinydb;
	Boolean isNewDrawing, emojisInstantiated, launchedForMiniCanvas;
	Boolean is10Inch, isTablet;
	FrameLayout rootLayout, emojisHolder;
	String editingImagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		context = getApplicationContext();
		tinydb = new TinyDB(context);


		//Detect whether the device is samsung only
		usingSpen = (Build.MANUFACTURER.toLowerCase().equals("samsung")) ? true : false;
		// A stored forceUseRawCanvas flag turns the pen path off even when the manufacturer check
		// matched.
		if (usingSpen) {
			if (tinydb.getBoolean("forceUseRawCanvas")) {
				usingSpen = false;
			}
		}


		// This unconditional assignment overrides both checks above, so initialiseRawCanvas below
		// always runs.
		usingSpen = false; //DEBUG TO FORCE USING RAW CANVAS INSTEAD OF SPEN



		// Must be set before makeCustomLayoutDimension, which takes the 8/9-width branch only when
		// this is true.
		launchedForMiniCanvas = true;
		setContentView(R.layout.quick_canvas);


		getScreenDimensions();


		saveSketchBtn = (ImageView) findViewById(R.id.finishedBtn);
		picEmojiBtn = (ImageView) findViewById(R.id.picEmoji);
		rootLayout = (FrameLayout) findViewById(R.id.scene_canvas_parent_view);
		emojisHolder = (FrameLayout) findViewById(R.id.emojicons);


		makeCustomLayoutDimension();


		// While true, initialiseRawCanvas skips loading the stored image at editingImagePath.
		isNewDrawing = true;
		editingImagePath = tinydb.getString("editingImagePath");

		emojisInstantiated = false;


		is10Inch = is10inch();
		isTablet = IsTablet();


		if (!usingSpen) {
			initialiseRawCanvas();
		}

		setListeners();

	}



	public void setListeners() {
		saveSketchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//First switch to pen, and finish drawing any selections
				if (usingSpen) {
					if (!mPenBtn.isSelected()) {
						mPenBtn.callOnClick();
					}
				}

				//Replace with modified image
				editingImagePath = tinydb.putImage(".CollageArtist/Temp", "sketch-" + getRandomSring(8) + ".png", addShadowA(getForegroundImage()));
				Intent returnIntent = new Intent();
				returnIntent.putExtra("editedScenePath", editingImagePath);
				setResult(Activity.RESULT_OK, returnIntent);
				tinydb.putInt("miniCanvasLaunchCode", 0);
				finish();
			}
		});


		picEmojiBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button's selected state tracks whether the panel is shown; hiding only plays
				// the zoom-out animation and does not set the panel to GONE.
				if (!picEmojiBtn.isSelected()) {
					emojisHolder.setVisibility(View.VISIBLE);
					YoYo.with(Techniques.ZoomInUp).duration(350).playOn(emojisHolder);
					if (!emojisInstantiated) {
						emojisInstantiated = true;
					}
					picEmojiBtn.setSelected(true);
				} else {
					YoYo.with(Techniques.ZoomOutDown).duration(300).playOn(emojisHolder);
					picEmojiBtn.setSelected(false);
				}
			}
		});



	}




	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the raw canvas path is cleared on destroy.
		if (usingSpen) {
		} else {
			clearCanvas();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel; only a back press with the panel closed asks to
		// exit.
		if (picEmojiBtn.isSelected()) {
			YoYo.with(Techniques.ZoomOutDown).duration(300).playOn(emojisHolder);
			picEmojiBtn.setSelected(false);
		} else {
			alertActivityFinish(this, "Exit sketch?");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Flips on each configuration change, so it holds the parity of changes since creation.
		mRotation = !mRotation;
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Raw display size in pixels; makeCustomLayoutDimension depends on these values.
	 */
	private void getScreenDimensions() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();  // deprecated
		screenHeight = display.getHeight();  // deprecated
	}

	/**
	 * When editing, the old image at editingImagePath is deleted before writing and theBitmap is
	 * then recycled, so the caller must not use it afterwards; for a new drawing the bitmap stays
	 * usable.
	 */
	public String saveForegroundFrame(Bitmap theBitmap, Boolean isNewDrawing, String drawingPath) {
		if (isNewDrawing) {
			tinydb.putImageWithFullPath(drawingPath, theBitmap);
		} else {
			tinydb.deleteImage(editingImagePath);
			tinydb.putImageWithFullPath(drawingPath, theBitmap);
			recycleBitmap(theBitmap);
		}
		return drawingPath;
	}

	/**
	 * Returns the first length characters of a random UUID string; with 8 these are hex digits
	 * before the first hyphen, and a length above 36 throws StringIndexOutOfBoundsException.
	 */
	public String getRandomSring(int length) {


		UUID uuid = UUID.randomUUID();
		return uuid.toString().substring(0, length);

	}



	/**
	 * Integer division drives the mini-canvas size: a 1920x1080 landscape screen gives 1080 - 120
	 * = 960 by 1080, and a 1080x1920 portrait screen gives 1080 - 120 = 960 wide with height set
	 * to screenWidth, also 960 by 1080.
	 */
	public void makeCustomLayoutDimension() {

		int bodyRectWidth, bodyRectHeight;


		int canvasWidth = screenWidth;
		int canvasHeight = screenHeight;


		// Without the mini-canvas flag the root layout fills the whole screen.
		if (!launchedForMiniCanvas) {
			bodyRectWidth = canvasWidth;
			bodyRectHeight = canvasHeight;
			FrameLayout.LayoutParams bodyRLparams = new FrameLayout.LayoutParams(bodyRectWidth, bodyRectHeight);
			rootLayout.setLayoutParams(bodyRLparams);
		} else {
			// The canvas width is 8/9 of its height
			if (canvasWidth > canvasHeight) {
				canvasWidth = canvasHeight - canvasHeight / 9;
				FrameLayout.LayoutParams baseLParams = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
				rootLayout.setLayoutParams(baseLParams);
			} else {
				canvasWidth = canvasWidth - canvasWidth / 9;
				canvasHeight = screenWidth;
				FrameLayout.LayoutParams baseLParams = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
				rootLayout.setLayoutParams(baseLParams);
			}
		}



	}



//***** Recycle bitmap ***********************************************************************************/

	public static void recycleBitmap(Bitmap bm) {
		// Null is ignored, so callers may pass a bitmap that was never created.
		if (bm != null)

			bm.recycle();
	}

	//**********************************  Rotate bitmap right  *******************************************/


	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
		// Returns a new bitmap and leaves source intact; an angle of 90 swaps width and height,
		// and the true flag smooths the resampled pixels.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * OK dismisses the dialog, finishes the activity and resets the launch code; Cancel only
	 * closes the dialog. Relies on tinydb having been set by onCreate.
	 */
	public static void alertActivityFinish(final Activity activity, String message) {

		AlertDialog.Builder alertDialog;

		alertDialog = new AlertDialog.Builder(
				activity);

		// Setting Dialog Title
		alertDialog.setIcon(activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
		alertDialog.setTitle(
				activity.getResources().getString(R.string.app_name)).setMessage(
				message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing current activity
				activity.finish();
				tinydb.putInt("miniCanvasLaunchCode",0);
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog,
										  int which) {
			}
		}).show();

	}


	public Boolean  is10inch(){
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		float density  = metrics.density;
		// Converts pixels to dp; for example 1600x2560 at density 2 gives a smallest side of 800
		// dp, which counts as 10 inch because it is above 720.
		float dpHeight = height / density;
		float dpWidth  = width / density;
		float smallestWidth = Math.min(dpWidth, dpHeight);

		return  smallestWidth > 720 ? true : false;

	}



	public void setForegroundImage(Bitmap theImage) {
		// Ignored on the pen path.
		if (!usingSpen) {
			penServiceRcanvas.setForegroundImage(theImage);
		}
	}

	public Bitmap getForegroundImage() {
		if (usingSpen) {
			return null;
		} else {
			return penServiceRcanvas.getForegroundImage();
		}
	}



	/**
	 * Reads the view's laid-out width, which is 0 until the view has been laid out.
	 */
	public int getCanvasWidth() {
		if (usingSpen) {
			return 0;
		} else {
			return penServiceRcanvas.rawCanvasView.getWidth();
		}
	}

	public int getCanvasHeight() {
		if (usingSpen) {
			return 0;
		} else {
			return penServiceRcanvas.rawCanvasView.getHeight();
		}
	}



	public void clearCanvas() {
		if (!usingSpen) {
			penServiceRcanvas.clearCanvas();
		}
	}



	public Bitmap addShadowA(Bitmap bm) {
		// Same size as the input, black shadow, blur radius 3, offset 1 pixel right and 3 down.
		return addShadow(bm, bm.getHeight(), bm.getWidth(), Color.BLACK, 3, 1.0f, 3.0f);
	}


	/**
	 * Builds an alpha mask of the shifted copy minus the original, blurs it in color onto a new
	 * ARGB bitmap, then draws the original on top; bm is recycled, so callers must not use it
	 * afterwards.
	 */
	public Bitmap addShadow(final Bitmap bm, final int dstHeight, final int dstWidth, int color, final int size, final float dx, final float dy) {
		final Bitmap mask = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ALPHA_8);

		Matrix scaleToFit = new Matrix();
		RectF src = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		// Shrinking the target by the offsets keeps the shifted shadow inside the output; a
		// 500x400 input with offsets 1 and 3 fits into 499x397, centred.
		RectF dst = new RectF(0, 0, dstWidth - dx, dstHeight - dy);
		scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		Matrix dropShadow = new Matrix(scaleToFit);
		dropShadow.postTranslate(dx, dy);

		Canvas maskCanvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskCanvas.drawBitmap(bm, scaleToFit, paint);
		// SRC_OUT keeps the shifted silhouette only where the original left no alpha, so the
		// shadow never shows under the image itself.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		maskCanvas.drawBitmap(bm, dropShadow, paint);

		BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(color);
		// The blur filter acts on the alpha-8 mask, and the paint color tints it when drawn.
		paint.setMaskFilter(filter);
		paint.setFilterBitmap(true);


		Bitmap ret = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

		Canvas retCanvas = new Canvas(ret);
		retCanvas.drawBitmap(mask, 0, 0, paint);


		retCanvas.drawBitmap(bm, scaleToFit, null);


		QuickCanvas.recycleBitmap(bm);
		QuickCanvas.recycleBitmap(mask);

		return ret;
	}



	public void toast(final String theText) {
		// Posts to the main thread, so this may be called from a background thread.
		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Toast toast =  Toast.makeText(mContext, theText, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}




	public boolean IsTablet() {

		// True for the large and xlarge screen-size buckets.
		boolean largeScreen = (getApplicationContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		return largeScreen;
	}


	private void getScreenSize() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Stores the display size in the m-prefixed fields, separate from screenWidth and
		// screenHeight.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}



	public void initialiseRawCanvas() {
		// Forces the raw path so every canvas accessor below routes to penServiceRcanvas.
		usingSpen = false;

		penServiceRcanvas = new PenServiceRcanvasCQ(this, context);
		FrameLayout rawCanvasHolder = (FrameLayout) QuickCanvas.this.findViewById(R.id.customCanvasHolder);
		RelativeLayout spenViewLayout = (RelativeLayout) QuickCanvas.this.findViewById(R.id.spenViewLayout);

		// Hides the pen layout and shows the raw canvas holder in its place.
		spenViewLayout.setVisibility(View.GONE);
		rawCanvasHolder.setVisibility(View.VISIBLE);

		penServiceRcanvas.setModeBackToPen();



		penServiceRcanvas.setBackgroundImage(BitmapFactory.decodeResource(getResources(), R.drawable.blank_image));


		// When editing an existing drawing, the stored image becomes the foreground over the blank
		// background.
		if (!isNewDrawing) {
			setForegroundImage(tinydb.getImage(editingImagePath));
		}


	}





}
