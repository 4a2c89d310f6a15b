/*
 * Builds an Android Path from a flat int array of point coordinates and renders it filled into a
 * new bitmap. Each contour is a start point followed by groups of three points drawn as cubic
 * Bézier segments. jFillPath replaces the shared resultPath, and jDrawPath,
 * jBeautifyPaint_setLineStyle and jResultPath_getBounds all read it, so the path should be filled
 * first. beautifyPaint keeps color, stroke width and at most one shader or mask filter between
 * calls.
 */
package com.samsung.android.sdk.pen.pen;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

public class SpenBeautifySkiaDrawer {

    private static final String LOG_TAG = "SpenBeautifySkiaDrawer";
	public static final int ADVANCEDSETTING_LINETYPE_GRADIENT = 1;
	public static final int ADVANCEDSETTING_LINETYPE_EMBOSS = 2;
	public static final int ADVANCEDSETTING_LINETYPE_BLUR = 3;
	
	/**
	 * Union of all contours from the latest jFillPath call; it is rewound there, so it never
	 * accumulates across calls.
	 */
	Path resultPath = null;
	Paint beautifyPaint = null;
	
	public static final int[] GRADIENT_COLORS = { 0xFFFF0000, 0xFFFFA500, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFA020F0 };
	
	public SpenBeautifySkiaDrawer() {
		resultPath = new Path();

		beautifyPaint = new Paint();
		beautifyPaint.setDither(true);
		beautifyPaint.setAntiAlias(true);
		beautifyPaint.setStyle(Paint.Style.FILL);
		beautifyPaint.setStrokeJoin(Paint.Join.ROUND);
		beautifyPaint.setStrokeCap(Paint.Cap.ROUND);
		beautifyPaint.setStrokeWidth(1);
		beautifyPaint.setColor(0xFF000000);
		beautifyPaint.setAlpha(0xFF);
	}
	
	// Contours are separated by (65535, 0); (65535, 65535) or (65535, 7) ends the data.
	public void jFillPath(int[] arrChar, int nByteLen)
	{
		int i, j, k;
		Path tmpPath = new Path();

		resultPath.rewind();

		j = 0;
		k = 0;
		// Steps one (x, y) pair at a time: j counts pairs since the last separator and k is the
		// index where the current contour starts. For example
		// [x0,y0,x1,y1,x2,y2,x3,y3,65535,0,65535,65535] reaches the separator at index 8 with j =
		// 4, adds a four-point contour from index 0, then stops at index 10. Pairs after the last
		// (65535, 0) are never added.
		for (i = 0; (i + 1 < nByteLen) && !(arrChar[i] == 65535 && arrChar[i + 1] == 65535) && !(arrChar[i] == 65535 && arrChar[i + 1] == 7); i += 2) {
			
			if (arrChar[i] == 65535 && arrChar[i + 1] == 0) {
				if (nByteLen >= j) {
					tmpPath.rewind();
					
					setBezierContour(tmpPath, arrChar, k, j);
					
					resultPath.addPath(tmpPath);
				}
				k = i + 2;
				j = 0; 
			} else {
				j++;
			}			
		}
	}
	
	protected void setBezierContour(Path gp, int[] pBegin, int offset, int num) {
		 
		int i;
		gp.moveTo(pBegin[offset], pBegin[offset + 1]);
		// Point 0 is the move target and points i, i+1 and i+2 form one cubic, so num = 7 gives
		// moveTo p0, a cubic through p1-p3 and another through p4-p6. A (0, 0) first control point
		// ends the contour early.
		for (i = 1; i < num; i+=3) {
			if (pBegin[offset + (i * 2)] == 0 && pBegin[offset + (i * 2) + 1] == 0) {
				break;
			}
			gp.cubicTo(
					(float)pBegin[offset + (i * 2)], (float)pBegin[offset + (i * 2) + 1],
					(float)pBegin[offset + ((i + 1) * 2)], (float)pBegin[offset + ((i + 1) * 2) + 1],
					(float)pBegin[offset + ((i + 2) * 2)], (float)pBegin[offset + ((i + 2) * 2) + 1]);
		}
		gp.close();
	}
	
	public Bitmap jDrawPath(int width, int height) {

	    // A fresh ARGB_8888 bitmap is allocated on each call and is not kept by this object.
	    Bitmap renderedbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(renderedbitmap);
	    canvas.drawPath(resultPath, this.beautifyPaint);

		return renderedbitmap;
	}

	public void jBeautifyPaint_setLineStyle(int advancedSettingLineType) {
		// Both effects are cleared first, so switching style leaves only the new effect, and an
		// unknown type leaves none.
		beautifyPaint.setShader(null);
		beautifyPaint.setMaskFilter(null);
	
		switch (advancedSettingLineType) {
		case ADVANCEDSETTING_LINETYPE_GRADIENT: {
			RectF bound = new RectF();
			// The gradient runs diagonally across the current path's bounding box, so it must be
			// set after jFillPath and does not follow later path changes. With null positions the
			// seven colors are spaced evenly, and REPEAT tiles them beyond the box.
			resultPath.computeBounds(bound, false);
	
			Shader shader = new LinearGradient(bound.left, bound.top, bound.right, bound.bottom, GRADIENT_COLORS, null,
					android.graphics.Shader.TileMode.REPEAT);
			beautifyPaint.setShader(shader);
		}
			break;
	
		case ADVANCEDSETTING_LINETYPE_EMBOSS: {
			float[] direction = { 1, 1, 1 };
			float light = 0.4f;
			float specular = 6;
			float blur = 3.5f;
	
			MaskFilter mMaskFilter = new EmbossMaskFilter(direction, light, specular, blur);
			beautifyPaint.setMaskFilter(mMaskFilter);
		}
			break;		
	
		case ADVANCEDSETTING_LINETYPE_BLUR: {
			MaskFilter mMaskFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
			beautifyPaint.setMaskFilter(mMaskFilter);
		}
			break;					
	
		default:
			Log.e(LOG_TAG, "setLineStyle does not support lineType = " + advancedSettingLineType); 
			break;
		}
	}
	
	public void jBeautifyPaint_setStrokeWidth(float w) {
		beautifyPaint.setStrokeWidth(w);
	}
	
	public float jBeautifyPaint_getStrokeWidth() {
		return beautifyPaint.getStrokeWidth();
	}
	
	public void jBeautifyPaint_setColor(int color) {
		beautifyPaint.setColor(color);	
	}
	
	public int jBeautifyPaint_getColor() {
		return beautifyPaint.getColor();
	}
	
	public RectF jResultPath_getBounds() {
		RectF bound = new RectF();
		resultPath.computeBounds(bound, false);
		
		return bound;
	}
}
