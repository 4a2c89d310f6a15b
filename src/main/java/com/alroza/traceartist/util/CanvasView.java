package com.alroza.traceartist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw drawing view: finger strokes, eraser, flood fill and image-object modes, with undo and
 * redo of each step drawn over the bitmap last given to drawBitmap.
 */
public class CanvasView extends View {

    /**
     * IMAGE_OBJECT leaves touches to the image objects; the other modes decide what a touch-down
     * adds to the history.
     */
    private enum Mode { DRAW, ERASER, FILLING, IMAGE_OBJECT }

    // One undoable step: a stroke (path and its paint) or a fill (bitmap of the filled pixels)
    private static class Step {
        Path path;
        Paint paint;
        /**
         * When fill is set, path and paint are unused, because drawHistory checks fill first.
         */
        Bitmap fill;
    }

    public Bitmap bitmap;
    private final List<Step> history = new ArrayList<>();
    /**
     * Steps below historyPointer are shown, and those from it to the end are undone but kept for
     * redo. It stays between 0 and history.size().
     */
    private int historyPointer = 0;
    private Path currentPath;
    private Mode mode = Mode.DRAW;
    private int paintStrokeColor = Color.BLACK;
    private float paintStrokeWidth = 10F;
    private ImageView backgroundView;
    private TinyDB tinydb;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives access to the stored fill colour and the fill-colour pick flag.
        tinydb = new TinyDB(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Its own layer, so the eraser clears the drawing only
        int count = canvas.saveLayer(null, null);
        drawHistory(canvas);
        canvas.restoreToCount(count);
    }

    private void drawHistory(Canvas canvas) {
        // The base bitmap is drawn inside the same layer, so eraser strokes clear it too.
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        // Undone steps stay in the list but are skipped here.
        for (int i = 0; i < historyPointer; i++) {
            Step step = history.get(i);
            if (step.fill != null) canvas.drawBitmap(step.fill, 0, 0, null);
            else canvas.drawPath(step.path, step.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Image objects take the touches in this mode
        if (mode == Mode.IMAGE_OBJECT) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Step step = new Step();
                if (mode == Mode.FILLING) {
                    step.fill = fill((int) x, (int) y);
                    // A fill touch off the view adds no step and leaves redo intact.
                    if (step.fill == null) return true;
                } else {
                    currentPath = new Path();
                    currentPath.moveTo(x, y);
                    // The zero-length segment lets a tap with no movement still draw a round dot.
                    currentPath.lineTo(x, y);
                    step.path = currentPath;
                    // Each stroke gets its own paint, so later colour, width or mode changes leave
                    // earlier strokes as they were.
                    step.paint = createPaint();
                }
                // A new step drops the undone ones
                history.subList(historyPointer, history.size()).clear();
                history.add(step);
                historyPointer++;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only strokes set currentPath, so moves after a fill touch draw nothing.
                if (currentPath != null) currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the stroke; moves that follow are ignored until the next touch-down.
                currentPath = null;
                break;
        }
        invalidate();
        return true;
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(paintStrokeWidth);
        paint.setColor(paintStrokeColor);
        // CLEAR wipes pixels under the stroke inside the layer, whatever the paint colour.
        if (mode == Mode.ERASER) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    /**
     * Floods the area of the touched colour, as seen over the background view, with the stored
     * fill colour; returns the filled pixels, or null when the touch is off the view.
     */
    private Bitmap fill(int x, int y) {
        int w = getWidth();
        int h = getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) return null;
        // Target colours are taken from what the user sees, with the background view under the
        // drawing.
        Bitmap seen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(seen);
        if (backgroundView != null) backgroundView.draw(canvas);
        // The drawing gets its own layer, as in onDraw, so eraser strokes uncover the background
        // instead of leaving holes.
        int count = canvas.saveLayer(null, null);
        drawHistory(canvas);
        canvas.restoreToCount(count);
        int[] pixels = new int[w * h];
        seen.getPixels(pixels, 0, w, 0, 0, w, h);
        seen.recycle();

        int target = pixels[y * w + x];
        int fillColor = tinydb.getInt("fillColor");
        // Unfilled pixels stay 0, which is fully transparent, so only the flooded area shows when
        // the fill bitmap is drawn.
        int[] filled = new int[w * h];
        // Each pixel is marked as it is pushed, so the stack never holds more than w * h
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = y * w + x;
        // The mark target + 1 never equals target, even when it wraps around (-1 + 1 = 0).
        pixels[y * w + x] = target + 1;
        while (top > 0) {
            int i = stack[--top];
            filled[i] = fillColor;
            // Left and right are -1 at the row ends, so the fill cannot wrap. With w = 100, i =
            // 200 is x 0 and has no left neighbour (199 ends the row above).
            int[] next = {i % w > 0 ? i - 1 : -1, i % w < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int n : next) {
                // Only 4-connected pixels of exactly the target colour join, so antialiased edges
                // stop the fill.
                if (n >= 0 && n < pixels.length && pixels[n] == target) {
                    pixels[n] = target + 1;
                    stack[top++] = n;
                }
            }
        }
        return Bitmap.createBitmap(filled, w, h, Bitmap.Config.ARGB_8888);
    }

    public void undo() {
        if (historyPointer > 0) historyPointer--;
        invalidate();
    }

    public void redo() {
        if (historyPointer < history.size()) historyPointer++;
        invalidate();
    }

    // Drops the steps and the bitmap (callers may have recycled it)
    public void clear() {
        history.clear();
        historyPointer = 0;
        currentPath = null;
        // The bitmap is only dropped here, not recycled.
        bitmap = null;
        invalidate();
    }

    public void drawBitmap(Bitmap bitmap) {
        // Kept by reference; the history stays and is drawn over the new bitmap.
        this.bitmap = bitmap;
        invalidate();
    }

    // A new bitmap of the view's size holding what is drawn
    public Bitmap getBitmap() {
        // Needs a laid-out view, because createBitmap rejects a zero width or height.
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // The background view is not included, and the caller owns the returned bitmap.
        drawHistory(new Canvas(bm));
        return bm;
    }

    public void setBackgroundView(ImageView backgroundView) {
        this.backgroundView = backgroundView;
    }

    public void setModeToDraw() {
        mode = Mode.DRAW;
    }

    public void setModeToEraser() {
        mode = Mode.ERASER;
    }

    public void setModeToFilling() {
        mode = Mode.FILLING;
    }

    public void setModeToImageObject() {
        mode = Mode.IMAGE_OBJECT;
    }

    public boolean isInImageObjectMode() {
        return mode == Mode.IMAGE_OBJECT;
    }

    public void setPaintStrokeColor(int color) {
        paintStrokeColor = color;
    }

    // The colour picker serves both the pen and the fill; a pick made for the fill is taken once
    public void setPaintStrokeColorForNativeUser(int color) {
        if (tinydb.getBoolean("isGetFillColorMode")) {
            // The fill reads this stored colour on every fill touch.
            tinydb.putInt("fillColor", color);
            tinydb.putBoolean("isGetFillColorMode", false);
        } else {
            setPaintStrokeColor(color);
        }
    }

    public void setPaintStrokeWidth(float width) {
        paintStrokeWidth = width;
    }

    public float getPaintStrokeWidth() {
        return paintStrokeWidth;
    }
}
