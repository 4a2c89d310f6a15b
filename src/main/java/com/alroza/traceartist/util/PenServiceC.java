/*
 * Dispatches drawing, background, opacity and persistence calls for EditorC to either
 * PenServiceSpenC or PenServiceRcanvasC. The backend is fixed at construction by the device
 * manufacturer and the activity's forceUseRawCanvas field. Every public method branches on
 * usingSpen; some calls apply to one backend only, such as zoom reset and destroy for Spen and
 * fill mode for the raw canvas. Shared state is the current background path and an opacity step
 * from 0 to 10. Saving updates TinyDB under the frame id and in the "AllProjects" list.
 */
package com.alroza.traceartist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alroza.tracedrawingLite.EditorC;

import java.util.ArrayList;

public class PenServiceC {

    private int mToolType = 2;
    Context context;
    EditorC activity;
    public boolean usingSpen;
    public PenServiceSpenC penServiceSpen;
    public PenServiceRcanvasC penServiceRcanvas;
    TinyDB tinydb;

    /**
     * Spen is picked only when Build.MANUFACTURER, lowercased, equals "samsung", and even then
     * activity.forceUseRawCanvas can switch it off. The backend that is not built stays null.
     */
    public PenServiceC(EditorC a, Context ctx, Frame frame) {
        context = ctx;
        activity = a;
        tinydb = new TinyDB(ctx);
        boolean isSamsung = Build.MANUFACTURER.toLowerCase().equals("samsung");

        usingSpen= isSamsung; //spen is the default on samsung devices

        if(usingSpen && activity.forceUseRawCanvas){
            usingSpen = false;
        }

        if(!usingSpen) penServiceRcanvas = new PenServiceRcanvasC(a, ctx, frame);
        else penServiceSpen = new PenServiceSpenC(a, ctx, frame);
    }

    public void resetZoom(){
        if(usingSpen) penServiceSpen.resetZoom();
    }

    public void setPenInfo(int penStyle, float penSize, String penColor){
        if(usingSpen) penServiceSpen.setPenInfo(penStyle,penSize,penColor);
        else penServiceRcanvas.setPenInfo(penStyle,penSize,penColor);
    }

    public void setPenColor(int color){
        if(usingSpen) penServiceSpen.setPenColor(color);
        else penServiceRcanvas.setPenColor(color);
    }

    /**
     * Does nothing on the Spen backend. On the raw canvas it switches to filling, stores
     * "isGetFillColorMode" and opens the colour picker.
     */
    public void setModeToFillColor(){
        if(!usingSpen){
            penServiceRcanvas.rawCanvasView.setModeToFilling();
            tinydb.putBoolean("isGetFillColorMode",true);
            penServiceRcanvas.showColourPicker();
        }
    }

    public void destroy(){
        if(usingSpen) penServiceSpen.destroy();
    }

    public void clearCanvas(){
        if(usingSpen) penServiceSpen.clearSCanvas();
        else penServiceRcanvas.clearCanvas();
    }

    /**
     * On Spen the touch is divided by the zoom ratio and shifted by the pan: y=400 at zoom 4 with
     * pan y=20 becomes 400/4+20=120. On the raw canvas the touch is used as is.
     */
    public PointF getCanvasPoint(MotionEvent event){
        if(usingSpen){
            float posX = penServiceSpen.mSpenSurfaceView.getPan().x;
            float posY = penServiceSpen.mSpenSurfaceView.getPan().y;
            float zoom = penServiceSpen.mSpenSurfaceView.getZoomRatio();
            return new PointF((event.getX()/zoom)+posX, (event.getY()/zoom)+posY);
        }
        else return new PointF(event.getX(),event.getY());
    }

    /**
     * An interrupt cuts the sleep short and only prints the stack trace.
     */
    public void sleepThread(int millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opacity is reset to full before the backend save unless wantKeepOpacity is set. The frame is
     * then put under its id and replaces entry "editingFramIndex" of the "AllProjects" list; an
     * index outside that list makes ArrayList.set throw.
     */
    public void saveDrawingData(Frame frame, boolean wantKeepOpacity){
        if(!wantKeepOpacity) resetOpacity();
        if(usingSpen) penServiceSpen.saveNoteFile(frame);
        else penServiceRcanvas.saveDraft(frame);
        tinydb.putObject(frame.id,frame); //save the frame to db
        //update the frame in the project list too
        int index = tinydb.getInt("editingFramIndex");
        ArrayList<Frame> frames = tinydb.getListFrames("AllProjects");
        frames.set(index,frame);
        tinydb.putListFrames("AllProjects",frames); //frame updated. save it
    }

    /**
     * The Spen note load does not restore the background, so croppedImagePath is applied right
     * after it.
     */
    public void loadDrawingData(Frame frame){
        if(usingSpen) {
            penServiceSpen.loadNoteDoc(frame);
            penServiceSpen.setBackgroundImage(frame.croppedImagePath);
        }
        else  penServiceRcanvas.loadDraftFrame(frame);
    }

    public void setModeBackToPen(){
        if(usingSpen) penServiceSpen.setModeBackToPen();
        else penServiceRcanvas.setModeBackToPen();
    }

    public boolean isErasing(){
        if(usingSpen) return penServiceSpen.isErasing();
        else return penServiceRcanvas.isErasing();
    }

    /**
     * Spen reads the eraser settings view, while the raw canvas reads its paint stroke width.
     */
    public float getEraserSize(){
        if(usingSpen) return penServiceSpen.mEraserSettingView.getInfo().size;
        else return penServiceRcanvas.rawCanvasView.getPaintStrokeWidth();
    }

    /**
     * Set by every background setter and read by setImageOnTopCurrentBG as the image to draw on.
     */
    String currentBgPath;
    public void setBackgroundImage(String path){
        currentBgPath = path;
        if(usingSpen) penServiceSpen.setBackgroundImage(path);
        else penServiceRcanvas.setBackgroundImage(path);
    }

    public void setBackgroundImageNoStretch(String path){
        currentBgPath = path;
        if(usingSpen) penServiceSpen.setBackgroundImageNoStretch(path);
        else penServiceRcanvas.setBackgroundImageNoStretch(path);
    }

    private void setBackgroundImageCustom(String path){
        currentBgPath = path;
        if(usingSpen) penServiceSpen.setBackgroundImage(path);
        else penServiceRcanvas.setBackgroundImage(path);
    }

    public Bitmap capturePage(){
        Bitmap bitmap;
        if(usingSpen) bitmap = penServiceSpen.capturePage();
        else bitmap = penServiceRcanvas.capturePage();
        return bitmap;
    }

    /**
     * Both values count steps from 0 to 10 and reach the backend divided by 10: step 4 gives 0.4.
     */
    float previousOpacity = 10f;
    float opacity = 10f;
    /**
     * A decrease at step 0 or an increase at step 10 returns without change. Step 5 raised becomes
     * 6, which sends 0.6 and is recorded in previousOpacity.
     */
    public void setBasementTransparency(boolean increase){
        if(!increase && opacity<1f) return;
        if(increase && opacity>9f) return;
        if(increase) opacity++;
        else opacity--;
        float theopacity = opacity/10f;
        if(usingSpen) penServiceSpen.setBackgroundTransparency(theopacity);
        else penServiceRcanvas.setBackgroundTransparency(theopacity);
        previousOpacity = opacity;
    }

    /**
     * Does not change previousOpacity, so setPreviousOpacity can bring back the user's level
     * later.
     */
    public void resetOpacity(){
        opacity = 10f;
        float theopacity = opacity/10f;
        if(usingSpen) penServiceSpen.setBackgroundTransparency(theopacity);
        else penServiceRcanvas.setBackgroundTransparency(theopacity);
    }

    public void setPreviousOpacity(){
        opacity = previousOpacity;
        float theopacity = opacity/10f;
        if(usingSpen) penServiceSpen.setBackgroundTransparency(theopacity);
        else penServiceRcanvas.setBackgroundTransparency(theopacity);
    }

    //returns filepath where image on canvas ss is saved
    public String setImageOnTopCurrentBG(String pathToImgOnTopCanvas){
        // Copying gives a mutable ARGB_8888 bitmap that the Canvas below can draw into, while the
        // loaded original stays unchanged.
        Bitmap orig = tinydb.getImage(currentBgPath);
        Bitmap result= orig.copy(Bitmap.Config.ARGB_8888,true);
        int width = result.getWidth();
        int height = result.getHeight();

        //we resize the top img here to fit canvas
        Bitmap top = tinydb.getImage(pathToImgOnTopCanvas);
        top = resizeImageToFitCanvasRect(top,width,height);
        // Centers the top image on the background.
        float centerX = (width - top.getWidth())*.5f;
        float centerY = (height - top.getHeight())*.5f;

        // With a 600x400 background and a top image scaled to 500x400, drawing starts at (50, 0).
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, centerX, centerY, null);

        String path = tinydb.putImage("LearnStation/TempFiles","questionOnCanvas.png",result);

        // Recycling waits until putImage has written the result. The background shown next is read
        // back from the saved path.
        recycleBitmap(result); result = null;
        recycleBitmap(top); top = null;
        recycleBitmap(orig); orig = null;

        //show the combined image as background, but keep currentBgPath on the original
        String tempsave = currentBgPath;
        setBackgroundImageCustom(path);
        currentBgPath = tempsave;

        return path;
    }

    /**
     * Works for both enlarging and shrinking, because the smaller ratio can exceed 1 as well as
     * fall below it.
     */
    public  Bitmap resizeImageToFitCanvasRect(Bitmap bitmap, int canvasWidth, int canvasHeight) {
        // Get the original image's dimensions
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        long statim = System.nanoTime();

        // Scales by the tighter side; 200x100 on a 400x300 canvas gives 400x200, and the result
        // always fits inside the canvas.
        float scaleFactor = Math.min((float) canvasWidth / originalWidth, (float) canvasHeight / originalHeight);

        // Calculate the new dimensions to fit the canvas rect without squishing
        int scaledWidth = Math.round(originalWidth * scaleFactor);
        int scaledHeight = Math.round(originalHeight * scaleFactor);

        // Resize the bitmap
        return resizeBitmap(bitmap, scaledHeight, scaledWidth);
    }

    /**
     * Height comes before width here, opposite to Bitmap.createScaledBitmap. Scaling is
     * unfiltered.
     */
    public Bitmap resizeBitmap(Bitmap input, int destinationHeight, int destinationWidth) {
        return Bitmap.createScaledBitmap(input, destinationWidth,destinationHeight,false);
    }
    /**
     * Draws a grey STROKE outline, 3 pixels wide, from (3,3) to (pxwidth, pxheight) with no fill.
     */
    public void drawRectangleOnImage(Canvas canvas, int pxwidth, int pxheight){
        // now we draw a rectange in center to mark the canvas
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#9d9d9d"));
        paint.setStrokeWidth(3);

        // Calculate the coordinates for the rectangle
        float left = 3;
        float top = 3;
        float right = pxwidth;
        float bottom = pxheight;

        // Draw the rectangle on the canvas
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * The result has top's dimensions. bottom is stretched to match and painted first, so opaque
     * parts of top hide it.
     */
    private Bitmap getOverlayedBm(Bitmap bottom, Bitmap top){
        int width = top.getWidth();
        int height = top.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        bottom = Bitmap.createScaledBitmap(bottom,width,height,false);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return newBitmap;
    }

    public void recycleBitmap(Bitmap bitmap){
        if(bitmap == null) return;
        bitmap.recycle();
    }

    /**
     * The result is truncated: 300 px at density 2.0 gives 150, and 7 px at density 2.0 gives 3.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((px) / (displayMetrics.density));
    }

    /**
     * Truncates the product, so 3 dp at density 2.75 gives 8 px.
     */
    public int DpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Runs on the main thread through AsyncJob, so it is callable from worker threads.
     */
    public void toast(String thetext){
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(context,
                        thetext,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
