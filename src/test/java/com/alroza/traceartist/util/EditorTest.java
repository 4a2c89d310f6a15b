/*
 * Robolectric tests with native graphics that drive Editor and EditorC end to end. setUp stores a
 * two-frame project list, and the edited frame is at index 1 and traces a 100x100 grey picture.
 * Each test starts an activity with setup(), so onCreate has already picked the drawing back end.
 * Helpers send touch strokes to the CanvasView, read its pixels, press buttons and then idle the
 * main looper, and find colour swatches in the picker dialog's view tree. Assertions check results
 * in pixels, stored preferences and view state.
 */
package com.alroza.traceartist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.alroza.tracedrawingLite.Editor;
import com.alroza.tracedrawingLite.EditorC;
import com.alroza.tracedrawingLite.R;
import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Swatches are matched by exact colour, so this value must be one the picker shows.
     */
    private static final int TEAL = 0xff00bcd4; // a swatch of the default palette

    private TinyDB tinydb;
    private Frame frame;
    private Activity screen;
    private Editor activity;
    private PenServiceRcanvas raw;
    private CanvasView canvas;

    @Before
    public void setUp() {
        // The edited frame traces a grey picture and is second in the project list
        tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        frame = new Frame();
        frame.croppedImagePath = picture("grey.png", 100, 100, Color.GRAY);
        tinydb.putListFrames("AllProjects", new ArrayList<>(Arrays.asList(new Frame(), frame)));
        // The editors load the frame at this stored index, so the value 1 selects frame rather
        // than the blank one before it.
        tinydb.putInt("editingFramIndex", 1);
    }

    // A picture of vertical bands, one per colour, saved where the app keeps its images
    private String picture(String name, int w, int h, int... colors) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) bm.setPixel(x, y, colors[x * colors.length / w]);
        // The path is null if the PNG could not be written.
        return tinydb.putImage("test", name, bm);
    }

    private static <T extends Activity> T start(Class<T> type, boolean forceRaw) {
        ActivityController<T> controller = Robolectric.buildActivity(type);
        // The flag must be set before setup() runs onCreate, because that is when the pen service
        // is built.
        if (type == Editor.class) ((Editor) controller.get()).forceUseRawCanvas = forceRaw;
        else ((EditorC) controller.get()).forceUseRawCanvas = forceRaw;
        return controller.setup().get();
    }

    private void rawEditor() {
        // Forcing the raw canvas makes these tests independent of the device maker.
        screen = activity = start(Editor.class, true);
        raw = activity.penService.penServiceRcanvas;
        canvas = raw.rawCanvasView;
    }

    // EditorC picks the raw canvas on other makers' devices
    private EditorC rawEditorC() {
        // With the flag false, the raw canvas comes from the test device's maker, as the first
        // test checks.
        EditorC editor = start(EditorC.class, false);
        screen = editor;
        canvas = editor.penService.penServiceRcanvas.rawCanvasView;
        return editor;
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // In filling mode only this DOWN matters, since CanvasView floods on touch down.
        // stroke(30, 30, 30, 30) is therefore a plain tap.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private int pixel(int x, int y) {
        // getBitmap leaves out the background, so pixels nothing was drawn on read as TRANSPARENT.
        return canvas.getBitmap().getPixel(x, y);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idling runs the posted work, so dialogs and mode changes from the click exist before the
        // test continues.
        ShadowLooper.idleMainLooper();
    }

    private ColorPickerDialog picker() {
        // The picker is shown as a fragment. Pending transactions are run so the tag lookup can
        // find it.
        screen.getFragmentManager().executePendingTransactions();
        return (ColorPickerDialog) screen.getFragmentManager().findFragmentByTag("colorpicker");
    }

    /**
     * Depth-first walk that collects every view of the given type, including the root.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    private List<ColorPickerSwatch> swatches() {
        return views(picker().getDialog().getWindow().getDecorView(), ColorPickerSwatch.class, new ArrayList<>());
    }

    private void pickColour(int color) {
        for (ColorPickerSwatch s : swatches())
            if (((ColorDrawable) s.getBackground()).getColor() == color) s.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks the back end through both activity flags, the stored "forceUseRawCanvas" flag and the
     * maker field. It also checks that only the chosen back end's surface is shown.
     */
    @Test
    public void backEndIsPickedByTheStoredFlagTheActivityFlagAndTheDeviceMaker() {
        // Editor: the pen SDK unless the activity's or the stored flag asks for the raw canvas
        Editor spen = start(Editor.class, false);
        assertTrue(spen.penService.usingSpen);
        assertTrue(spen.findViewById(R.id.spenViewLayout).isShown());
        assertFalse(spen.findViewById(R.id.customCanvasHolder).isShown());
        assertFalse(start(Editor.class, true).penService.usingSpen);
        tinydb.putBoolean("forceUseRawCanvas", true);
        Editor stored = start(Editor.class, false);
        assertFalse(stored.penService.usingSpen);
        assertTrue(stored.findViewById(R.id.customCanvasHolder).isShown());
        assertFalse(stored.findViewById(R.id.spenViewLayout).isShown());

        // EditorC: the pen SDK on that maker's devices only, unless the activity's flag asks
        assertFalse(start(EditorC.class, false).penService.usingSpen);
        String maker = Build.MANUFACTURER;
        try {
            // The maker field is replaced by reflection and restored in finally, so later tests
            // see the real value.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "SAMSUNG");
            assertTrue(start(EditorC.class, false).penService.usingSpen);
            assertFalse(start(EditorC.class, true).penService.usingSpen);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    /**
     * The pen is selected from the start. A point 100 px below the stroke stays empty.
     */
    @Test
    public void strokesAreDrawnWithThePen() {
        rawEditor();
        assertTrue(activity.findViewById(R.id.penBtn).isSelected());
        stroke(20, 20, 200, 20);
        assertEquals(Color.BLACK, pixel(100, 20));
        assertEquals(Color.TRANSPARENT, pixel(100, 120));
    }

    /**
     * The second stroke erases only x 20 to 100, so the black at x 220 survives. The second eraser
     * tap shows the Editor's one-item menu, and its listener clears the whole drawing.
     */
    @Test
    public void eraserErasesAndItsSecondTapOffersToClearTheDrawing() {
        rawEditor();
        stroke(20, 20, 250, 20);
        click(R.id.eraserBtn);
        assertTrue(activity.penService.isErasing());
        stroke(20, 20, 100, 20);
        assertEquals(Color.TRANSPARENT, pixel(60, 20));
        assertEquals(Color.BLACK, pixel(220, 20));

        click(R.id.eraserBtn);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertSame(raw.popupMenu2, menu);
        assertEquals(1, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(Color.TRANSPARENT, pixel(220, 20));
    }

    /**
     * After the picker's choices, a pixel 10 px below the line stays empty, so the new stroke is
     * less than 20 px wide. The choice also closes the picker.
     */
    @Test
    public void secondTapOnThePenOpensThePickerAndTheChoiceApplies() {
        rawEditor();
        click(R.id.penBtn);
        for (Button b : views(picker().getDialog().getWindow().getDecorView(), Button.class, new ArrayList<>()))
            if (b.getText().toString().equals("10")) b.performClick();
        pickColour(TEAL);
        assertFalse(picker() != null && picker().isVisible());
        stroke(20, 20, 200, 20);
        assertEquals(TEAL, pixel(100, 20));
        assertEquals(Color.TRANSPARENT, pixel(100, 30));
    }

    /**
     * The first run stores and shows 17 colours. With 40 stored, the kept list holds entries 0 to
     * 16 and the 19 newest, 21 to 39. That is 17 + 19 = 36, so entries 17 to 20 are dropped.
     */
    @Test
    public void firstPickerRunSeedsMyColorsAndALongListIsTrimmed() {
        rawEditor();
        click(R.id.penBtn);
        assertEquals(17, tinydb.getListInt("myColors").size());
        assertEquals(17, swatches().size());
        picker().dismiss();

        ArrayList<Integer> many = new ArrayList<>();
        for (int i = 0; i < 40; i++) many.add(i);
        tinydb.putListInt("myColors", many);
        click(R.id.penBtn);
        // The 17 first colours and the newest are kept
        List<Integer> kept = tinydb.getListInt("myColors");
        assertEquals(36, kept.size());
        assertEquals(Arrays.asList(16, 21), kept.subList(16, 18));
        assertEquals(39, (int) kept.get(35));
        assertEquals(36, swatches().size());
    }

    /**
     * The line runs past both edges, so it splits the canvas fully. The picked colour goes to
     * "fillColor" rather than the pen. The tap floods only the left part: the line stays black and
     * the right part stays empty.
     */
    @Test
    public void fillingButtonAsksForTheFillColourAndFloodsTheTouchedArea() {
        rawEditor();
        // A line across the canvas splits it in two
        stroke(100, -20, 100, canvas.getHeight() + 20);
        click(R.id.fillingBtn);
        pickColour(TEAL);
        assertEquals(TEAL, tinydb.getInt("fillColor"));
        stroke(30, 30, 30, 30);
        assertEquals(TEAL, pixel(10, 200));
        assertEquals(Color.BLACK, pixel(100, 200));
        assertEquals(Color.TRANSPARENT, pixel(200, 200));
    }

    @Test
    public void fillFloodsThroughAGapErasedInTheLine() {
        rawEditor();
        stroke(100, -20, 100, canvas.getHeight() + 20);
        click(R.id.eraserBtn);
        // The eraser cuts a gap at y 150 across the line, so the flood started on the left also
        // reaches x 200.
        stroke(80, 150, 120, 150);
        click(R.id.fillingBtn);
        pickColour(TEAL);
        stroke(30, 30, 30, 30);
        assertEquals(TEAL, pixel(200, 200));
    }

    /**
     * Undo hides the stroke and redo shows it again. Both only move the history pointer.
     */
    @Test
    public void undoAndRedoButtons() {
        rawEditor();
        stroke(20, 20, 200, 20);
        click(R.id.undoBtnReal);
        assertEquals(Color.TRANSPARENT, pixel(100, 20));
        click(R.id.redoBtnReal);
        assertEquals(Color.BLACK, pixel(100, 20));
    }

    @Test
    public void pickedImageIsPlacedAndMergedIntoTheDrawingWhenThePenIsPickedAgain() {
        rawEditorC();
        click(R.id.imgObjBtn);
        // The image object button opens a chooser. Its result is faked below with the file URI of
        // a 40x20 red picture.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        String red = picture("red.png", 40, 20, Color.RED);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(red))));
        FrameLayout table = screen.findViewById(R.id.image_objects_table);
        assertTrue(table.isShown());
        assertEquals(1, table.getChildCount());
        // Advancing the clock by a second lets delayed work posted after placement run before the
        // pen is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Tapping the pen merges the placed image into the drawing and empties and hides the
        // table.
        click(R.id.penBtn);
        assertFalse(table.isShown());
        assertEquals(0, table.getChildCount());
        assertEquals(Color.RED, pixel(10, 10));
    }

    @Test
    public void backgroundIsStretchedOrFittedWithThePaletteDerivedFromIt() throws Exception {
        rawEditor();
        ImageView bg = activity.findViewById(R.id.customCanvasBGView);
        assertEquals(ImageView.ScaleType.FIT_XY, bg.getScaleType());
        assertEquals(Color.GRAY, ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(50, 50));

        int[] bands = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
                0xff804000, 0xff008040, 0xff400080, 0xff808080, 0xffff8000, 0xff0080ff};
        activity.penService.setBackgroundImageNoStretch(picture("bands.png", 120, 40, bands));
        assertEquals(ImageView.ScaleType.FIT_CENTER, bg.getScaleType());
        // The palette is built off the main thread, so the test waits up to 200 * 50 ms = 10 s for
        // it.
        for (int i = 0; i < 200 && raw.dColors.length != 19; i++) Thread.sleep(50);
        // Black, white, seven colours of the picture, then the ten defaults
        assertEquals(19, raw.dColors.length);
        assertEquals(Color.BLACK, raw.dColors[0]);
        assertEquals(Color.WHITE, raw.dColors[1]);
        // Black and white fill index 0 and 1 and the picture's seven colours fill 2 to 8, so index
        // 9 holds the first default.
        assertEquals(0xfff44336, raw.dColors[9]);
    }

    /**
     * Stepping up at full opacity stays at 1 and twelve steps down stop at 0. Two steps up then
     * give 0.2, so each step is 0.1. A reset goes back to 1, and setPreviousOpacity restores 0.2.
     */
    @Test
    public void transparencyStepsStopAtTheirEndsAndCanBeResetAndRestored() {
        rawEditor();
        View bg = activity.findViewById(R.id.customCanvasBGView);
        PenService pen = activity.penService;
        pen.setBasementTransparency(true);
        assertEquals(1f, bg.getAlpha(), 1e-6);
        for (int i = 0; i < 12; i++) pen.setBasementTransparency(false);
        assertEquals(0f, bg.getAlpha(), 1e-6);
        pen.setBasementTransparency(true);
        pen.setBasementTransparency(true);
        assertEquals(0.2f, bg.getAlpha(), 1e-6);
        pen.resetOpacity();
        assertEquals(1f, bg.getAlpha(), 1e-6);
        pen.setPreviousOpacity();
        assertEquals(0.2f, bg.getAlpha(), 1e-6);
    }

    /**
     * The capture has the canvas's width, with the black stroke over the grey background.
     */
    @Test
    public void captureDrawsTheDrawingOverTheBackground() {
        rawEditor();
        stroke(20, 20, 200, 20);
        Bitmap page = activity.penService.capturePage();
        assertEquals(canvas.getWidth(), page.getWidth());
        assertEquals(Color.BLACK, page.getPixel(100, 20));
        assertEquals(Color.GRAY, page.getPixel(100, 150));
    }

    /**
     * Leaving saves into the frame at index 1, keeping its id, writes the foreground file and
     * stores the frame under its id too. The next start loads that drawing back.
     */
    @Test
    public void draftIsSavedIntoTheFrameOnLeavingAndLoadedOnTheNextStart() {
        EditorC editor = rawEditorC();
        stroke(20, 20, 200, 20);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        Frame saved = tinydb.getListFrames("AllProjects").get(1);
        assertEquals(frame.id, saved.id);
        assertTrue(new File(saved.foregroundImagePath).exists());
        assertEquals(saved.foregroundImagePath, tinydb.getObject(frame.id, Frame.class).foregroundImagePath);

        rawEditorC();
        assertEquals(Color.BLACK, pixel(100, 20));
    }

    @Test
    public void imageOnTopOfTheBackgroundAndCanvasPoints() {
        rawEditor();
        PenService pen = activity.penService;
        // A wide picture is scaled to the background's width and centred on it
        String merged = pen.setImageOnTopCurrentBG(picture("top.png", 20, 10, Color.RED));
        Bitmap shown = BitmapFactory.decodeFile(merged);
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.GRAY, shown.getPixel(50, 10));
        assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.customCanvasBGView)).getDrawable()).getBitmap().getPixel(50, 50));
        assertEquals(frame.croppedImagePath, pen.currentBgPath);

        // With this layout, a touch at (40, 60) maps to the same canvas point.
        PointF point = pen.getCanvasPoint(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
        assertEquals(new PointF(40, 60), point);
    }

    /**
     * Starting the raw canvas stores a pen width of 40 and a black fill. Setting the pen to black
     * counts as erasing, and other pen colours are stored as "myLastPenColor".
     */
    @Test
    public void rawCanvasStoresItsDefaultsAndTakesBlackAsTheEraser() {
        rawEditor();
        assertEquals(40, tinydb.getInt("penWidthPref"));
        assertEquals(Color.BLACK, tinydb.getInt("fillColor"));
        activity.penService.setPenColor(Color.BLACK);
        assertTrue(activity.penService.isErasing());
        activity.penService.setPenColor(Color.RED);
        assertEquals(Color.RED, tinydb.getInt("myLastPenColor"));
    }
}
