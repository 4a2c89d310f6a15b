/*
 * Tests the QuickCanvas sketch screen by sending raw touch events to its canvas view and reading
 * the pixels of the canvas bitmap. setUp stores a launch code of 3 before building the activity,
 * and finishing or leaving resets it to 0. The tests cover drawing, undo and redo, the eraser,
 * flood fill with a picked colour, the image-object mode that ignores touches, and saving the
 * sketch. They also cover the emoji panel and the confirmation shown on back.
 */
package com.alroza.tracedrawingLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alroza.traceartist.util.CanvasView;
import com.alroza.traceartist.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickCanvasTest {

    private QuickCanvas activity;
    private CanvasView canvas;
    private TinyDB tinydb;

    @Before
    public void setUp() {
        tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        // Stored before the activity is built; the finish and exit tests check that leaving resets
        // it to 0.
        tinydb.putInt("miniCanvasLaunchCode", 3);
        activity = Robolectric.buildActivity(QuickCanvas.class).setup().get();
        canvas = activity.penServiceRcanvas.rawCanvasView;
    }

    private boolean stroke(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up are 10 ms apart; only the result of the down event is returned, as it
        // shows whether the canvas took the touch.
        boolean taken = canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        return taken;
    }

    private int pixel(int x, int y) {
        return canvas.getBitmap().getPixel(x, y);
    }

    @Test
    public void strokesDrawnOnTheScreenReachTheBitmap() {
        assertTrue(stroke(20, 20, 80, 20));
        // The line runs along y = 20 from x 20 to 80, so its middle is black while a point 40
        // pixels below stays untouched.
        assertEquals(Color.BLACK, pixel(50, 20));
        assertEquals(Color.TRANSPARENT, pixel(50, 60));
    }

    @Test
    public void undoAndRedoStrokes() {
        stroke(20, 20, 80, 20);
        canvas.undo();
        assertEquals(Color.TRANSPARENT, pixel(50, 20));
        canvas.redo();
        assertEquals(Color.BLACK, pixel(50, 20));

        // A new stroke drops the undone one
        canvas.undo();
        // Drawing after an undo clears the redo history, so the redo that follows restores nothing
        // and the first line stays gone.
        stroke(20, 60, 80, 60);
        canvas.redo();
        assertEquals(Color.TRANSPARENT, pixel(50, 20));
        assertEquals(Color.BLACK, pixel(50, 60));
    }

    @Test
    public void eraserClearsWhatItTouches() {
        stroke(20, 20, 80, 20);
        canvas.setModeToEraser();
        // The eraser covers x 40 to 60 only, so x 25 keeps the first line.
        stroke(40, 20, 60, 20);
        assertEquals(Color.TRANSPARENT, pixel(50, 20));
        assertEquals(Color.BLACK, pixel(25, 20));
    }

    @Test
    public void fillFloodsTheTouchedAreaWithThePickedFillColour() {
        // A line across the canvas splits the white background in two
        stroke(100, -20, 100, canvas.getHeight() + 20);
        // With this flag set, the next colour picked is taken as the fill colour and stored under
        // "fillColor".
        tinydb.putBoolean("isGetFillColorMode", true);
        canvas.setPaintStrokeColorForNativeUser(Color.RED);
        canvas.setModeToFilling();
        stroke(30, 30, 30, 30);
        assertEquals(Color.RED, pixel(10, 200));
        assertEquals(Color.BLACK, pixel(100, 200));
        // The fill covers only the left region; the line itself and everything to the right of x =
        // 100 keep their pixels.
        assertEquals(Color.TRANSPARENT, pixel(150, 200));

        // The pick for the fill is taken once; the next one is the pen's
        canvas.setPaintStrokeColorForNativeUser(Color.BLUE);
        canvas.setModeToDraw();
        stroke(150, 50, 180, 50);
        assertEquals(Color.BLUE, pixel(160, 50));
        assertEquals(Color.RED, tinydb.getInt("fillColor"));
    }

    @Test
    public void imageObjectModeLeavesTouchesToTheImageObjects() {
        canvas.setModeToImageObject();
        // In image-object mode the canvas declines the down event, and nothing reaches the bitmap.
        assertFalse(stroke(20, 20, 80, 20));
        assertEquals(Color.TRANSPARENT, pixel(50, 20));
    }

    @Test
    public void finishSavesTheSketchWithItsShadowAndReturnsItsPath() throws Exception {
        stroke(20, 20, 80, 20);
        activity.findViewById(R.id.finishedBtn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("editedScenePath");
        File saved = new File(path);
        // The sketch is written into the app's external files directory under .CollageArtist/Temp.
        assertEquals(new File(activity.getExternalFilesDir(null), ".CollageArtist/Temp"), saved.getParentFile());
        Bitmap sketch = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(Color.BLACK, sketch.getPixel(50, 20));
        // Under the stroke, where nothing was drawn, lies its shadow
        assertEquals(Color.TRANSPARENT, pixel(50, 28));
        assertTrue(Color.alpha(sketch.getPixel(50, 28)) > 0);
        assertEquals(0, tinydb.getInt("miniCanvasLaunchCode"));
    }

    @Test
    public void emojiButtonShowsAndHidesItsPanelAndBackClosesItFirst() {
        View emojiBtn = activity.findViewById(R.id.picEmoji);
        View panel = activity.findViewById(R.id.emojicons);
        emojiBtn.performClick();
        // 400 ms of looper time lets the show animation reach full opacity before the checks.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(panel.isShown());
        assertEquals(1f, panel.getAlpha(), 0.01f);

        emojiBtn.performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(emojiBtn.isSelected());
        assertEquals(0f, panel.getAlpha(), 0.01f);

        emojiBtn.performClick();
        // With the panel open, back only closes it: no exit dialog appears and the activity stays
        // open.
        activity.onBackPressed();
        assertFalse(emojiBtn.isSelected());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingAndOkFinishes() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit sketch?", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());

        // Clicking OK finishes only after the looper runs, and leaving resets the launch code as
        // finishing does.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(0, tinydb.getInt("miniCanvasLaunchCode"));
    }
}
