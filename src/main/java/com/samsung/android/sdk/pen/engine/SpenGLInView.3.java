package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
	private long nativeCanvas;
	private View mView;
	private Handler mUpdateHandler;
	private Surface mSurface;
	private SurfaceTexture mSurfaceTexture;
	private boolean mIsStretch;
	private int mStretchWidth;
	private int mStretchHeight;
	private float mRatio;
	
	public static class StretchInfo {
		public boolean isStretch;
		public int stretchWidth;
		public int stretchHeight;
	}
	
	/**
	 * Rebuilds the native layer buffers only when the page size changed, the layer set was flagged
	 * as changed, or the layer count differs from the current page; otherwise it returns early and
	 * keeps the existing buffers.
	 */
	private void createBitmap(SpenPageDoc pageDoc) {
		if (nativeCanvas == 0 || pageDoc == null) {
			return;
		}
		if (pageDoc.isValid() == false) {
			return;
		}
		
		// The previous size is saved before mBitmapWidth/mBitmapHeight are overwritten, so the
		// comparison below can detect a resize.
		int tmpWidth = mBitmapWidth;
		int tmpHeight = mBitmapHeight;
		boolean isBufferChanged = false;
		mBitmapWidth = pageDoc.getWidth();
		mBitmapHeight = pageDoc.getHeight();
		// A zero width or height throws, but only after the fields were already overwritten with
		// the new size.
		if(mBitmapWidth == 0) {
			SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
			return;
		} else if(mBitmapHeight == 0) {
			SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
			return;
		}
		if (tmpWidth != mBitmapWidth || tmpHeight != mBitmapHeight) {
			isBufferChanged = true;
		}
		// With the same size and no layer change flag, only a different layer count versus
		// mPageDoc forces a rebuild; with no mPageDoc yet, it always rebuilds.
		if (!isBufferChanged && pageDoc.isLayerChanged() == false) {
			if (mPageDoc != null) {
				if (mPageDoc.getLayerCount() == pageDoc.getLayerCount()) {
					return;
				}
			}
		}
		
		Log.d("SpenGLInView", "createBitmap "+"Width="+mBitmapWidth+" Height="+mBitmapHeight+" IsLayerChanged="+pageDoc.isLayerChanged());
		
		Native_setBitmapSize(nativeCanvas, mBitmapWidth, mBitmapHeight);
		int i;
		int layerId = 0;
		Log.d("SpenGLInView", "Added Layer Count="+pageDoc.getLayerCount());
		// All existing layer buffers are dropped before re-adding, so the native side ends up with
		// exactly one buffer per current layer, in index order.
		Native_removeCanvasBitmap(nativeCanvas);
		for (i = 0; i < pageDoc.getLayerCount(); i++) {
			layerId = pageDoc.getLayerIdByIndex(i);
			Native_setCanvasBitmap(nativeCanvas, layerId, mBitmapWidth, mBitmapHeight);
		}
		
		// Scroll limits and screen fit depend on the bitmap size, so they are recomputed after
		// every rebuild.
		deltaZoomSizeChanged();
	}

	/**
	 * Prepares the neighbouring page buffers. Each side is rebuilt only when its size or layer
	 * count differs from the cached mPrevPageDoc or mNextPageDoc, or when nothing is cached. A
	 * null argument leaves that side untouched.
	 */
	private void createBitmap(SpenPageDoc prevPageDoc, SpenPageDoc nextPageDoc) {
		if (nativeCanvas == 0) {
			return;
		}
		
		if (prevPageDoc != null) {
			int tmpWidth = prevPageDoc.getWidth();
			int tmpHeight = prevPageDoc.getHeight();
			int layerCount = prevPageDoc.getLayerCount();
			boolean isBufferChanged = true;
			if (mPrevPageDoc != null) {
				if (mPrevPageDoc.getWidth() == tmpWidth
					&& mPrevPageDoc.getHeight() == tmpHeight
					&& mPrevPageDoc.getLayerCount() == layerCount) {
					isBufferChanged = false;
				}
			}
			if (isBufferChanged) {
				Native_removePrevCanvasBitmap(nativeCanvas);
				int i;
				for (i = 0; i < layerCount; i++) {
					int layerId = prevPageDoc.getLayerIdByIndex(i);
					Native_setPrevCanvasBitmap(nativeCanvas, layerId, tmpWidth, tmpHeight);
				}
			}
		}
		if (nextPageDoc != null) {
			int tmpWidth = nextPageDoc.getWidth();
			int tmpHeight = nextPageDoc.getHeight();
			int layerCount = nextPageDoc.getLayerCount();
			boolean isBufferChanged = true;
			if (mNextPageDoc != null) {
				if (mNextPageDoc.getWidth() == tmpWidth
					&& mNextPageDoc.getHeight() == tmpHeight
					&& mNextPageDoc.getLayerCount() == layerCount) {
					isBufferChanged = false;
				}
			}
			if (isBufferChanged) {
				Native_removeNextCanvasBitmap(nativeCanvas);
				int i;
				for (i = 0; i < layerCount; i++) {
					int layerId = nextPageDoc.getLayerIdByIndex(i);
					Native_setNextCanvasBitmap(nativeCanvas, layerId, tmpWidth, tmpHeight);
				}
			}
		}
	}
	
	private void updateDottedLine() {
		if (mDottedLineEnable) {
			if (nativeCanvas == 0) {
				return;
			}
			Native_updateDottedLine(nativeCanvas);
		}
	}
	
	private void updateHighlight() {
		if (mHighlightInfoList != null && nativeCanvas != 0) {
			int count = mHighlightInfoList.size();
			RectF screenRect = new RectF();
			
			for (int i = 0; i < count; i++) {
				SpenHighlightInfo info = mHighlightInfoList.get(i);
				
				// Converts the page-space rectangle to screen space. For example, with delta 100,
				// ratio 2 and left 150, the result is (150-100)*2 = 100. It is then clipped to the
				// drawn bitmap area, shifted by the centering offset, and clipped to the screen.
				screenRect.left = (info.rect.left-mDeltaX)*mRatio;
				screenRect.top = (info.rect.top-mDeltaY)*mRatio;
				screenRect.right = (info.rect.right-mDeltaX)*mRatio;
				screenRect.bottom = (info.rect.bottom-mDeltaY)*mRatio;
				screenRect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
				screenRect.offset(mScreenStartX, mScreenStartY);
				screenRect.intersect(0, 0, mScreenWidth, mScreenHeight);
				Native_updateHighLight(nativeCanvas, i, info.rect, info.size, info.color);
			}
		}
	}
	
	private void onPageAnimationEnd() {
		if (nativeCanvas == 0)
			return;
		
		if (mView != null && mUpdateHandler != null) {
			// The finish work runs later on the handler thread, so nativeCanvas is checked again
			// there because the canvas may have been released in between.
			mUpdateHandler.post(new Runnable() {
				public void run() {
					if (nativeCanvas == 0) {
						Log.w("SpenGLInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
						return;
					}
					
					if (mPageEffectListener != null) {
						mPageEffectListener.onFinish();
					}
					Native_onPageAnimationStop(nativeCanvas);
					updateNotepad();
					Native_updateScreen(nativeCanvas);
					Log.i("SpenGLInView", "animation onFinish page turn call");
				}
			});
		}
	}
	
	/**
	 * Only one redraw path runs per update, in priority order: native animation, page drag, image
	 * animation, then a plain screen update.
	 */
	private void onUpdateCanvas() {
		if (nativeCanvas == 0) {
			return;
		}

		if (mPageDoc != null) {
			if (Native_isWorkingAnimation(nativeCanvas)) {
				Log.i("SpenGLInView", "thread animation running...");

			} else if (mPageDragHandler != null && mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
				mPageDragHandler.drawAnimation(null);

			} else if (mImageAnimation != null && mImageAnimation.isWorking()) {
				mImageAnimation.drawAnimation();

			} else {
				Native_updateScreen(nativeCanvas);
				if (mScroll != null && mScroll.isScroll()) {
					mScroll.invalidate();
				}
			}
		} else {
			Native_updateScreen(nativeCanvas);
		}
	}
	
	/**
	 * Any earlier surface is released first, so only one Surface/SurfaceTexture pair is ever held.
	 * Its buffer is sized to the current screen.
	 */
	private void createSurfaceTexture(int textureId) {
		releaseSurfaceTexture();
		mSurfaceTexture = new SurfaceTexture(textureId);
		mSurfaceTexture.setDefaultBufferSize(mScreenWidth, mScreenHeight);
		mSurface = new Surface(mSurfaceTexture);
	}
	
	private void releaseSurfaceTexture() {
		if (mSurface != null) {
			mSurface.release();
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
		}
		mSurface = null;
		mSurfaceTexture = null;
	}
	
	/**
	 * Lets the pre-draw listener paint into the surface's canvas. After posting, updateTexImage
	 * latches the new frame into the GL texture, so it must run on the thread that owns the GL
	 * context.
	 */
	private void preDrawing(RectF inval) {
		if (nativeCanvas == 0) {
			return;
		}
		
		if (mSurface == null) {
			Log.d("SpenGLInView", "preDrawing - mSurface is null");
			return;
		}
		
		// Get canvas from the surface.
		Canvas canvas = mSurface.lockCanvas(null);

		if (mPreDrawListener != null) {
			mPreDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, inval);
		}
		
		// Post a updated canvas.
		mSurface.unlockCanvasAndPost(canvas);
		mSurfaceTexture.updateTexImage();
	}
	
	private void postDrawing(RectF inval) {
		if (nativeCanvas == 0) {
			return;
		}
		
		if (mSurface == null) {
			Log.d("SpenGLInView", "postDrawing - mSurface is null");
			return;
		}
		
		// Get canvas from the surface.
		Canvas canvas = mSurface.lockCanvas(null);
		
		if (mPostDrawListener != null) {
			mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, inval);
		}
		
		// Post a updated canvas.
		mSurface.unlockCanvasAndPost(canvas);
		mSurfaceTexture.updateTexImage();
	}

	@Override
	public boolean setForceStretchView(boolean isStretch, int stretchWidth, int stretchHeight) {
		if (nativeCanvas == 0) {
			return false;
		}

		StretchInfo info = new StretchInfo();
		mIsStretch = isStretch;
		info.isStretch = isStretch;
		mStretchWidth = stretchWidth;
		info.stretchWidth = stretchWidth;
		mStretchHeight = stretchHeight;
		info.stretchHeight = stretchHeight;
		// Ratios reset to 1 when not stretching. A zero bitmap dimension also keeps the ratio at 1
		// and avoids a division by zero.
		mStretchXRatio = mStretchYRatio = 1;
		if (mIsStretch) {
			if (mBitmapWidth > 0)
				mStretchXRatio = (float) mStretchWidth / mBitmapWidth;
			if (mBitmapHeight > 0)
				mStretchYRatio = (float) mStretchHeight / mBitmapHeight;
		}

		ArrayList<Object> objList = new ArrayList<Object>();
		objList.add(info);
		// Command 1 carries the stretch settings to the native canvas as a single StretchInfo
		// object.
		Native_command(nativeCanvas, 1, objList, objList.size());
		deltaZoomSizeChanged();
		return true;
	}
	
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	private int mRatioBitmapWidth = 0;
	private int mRatioBitmapHeight = 0;
	private int mRtoBmpItstScrWidth = 0;
	private int mRtoBmpItstScrHeight = 0;

	private SpenControlBase mControl;
	private SpenPageDoc mPageDoc = null;
	private SpenPageDoc mPrevPageDoc = null;
	private SpenPageDoc mNextPageDoc = null;
	private SpenColorPickerListener mColorPickerListener = null;
	private SpenDrawListener mPreDrawListener = null;
	private SpenDrawListener mPostDrawListener = null;
	private SpenPageEffectListener mPageEffectListener = null;
	private SpenReplayListener mReplayListener = null;
	private SpenLayeredReplayListener mLayeredReplayListener = null;
	private SpenZoomListener mZoomListener = null;
	private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
	private SpenHapticSound mSpenHapticSound;
	private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
	private SpenScrollBar mScroll = null;
	private SpenNotePad mNotePad;
	private boolean mDottedLineEnable;
	private SpenGLImageAnimation mImageAnimation;
	private SpenGLPageDragHandler mPageDragHandler = null;
	private float mDeltaX;
	private float mDeltaY;
	private float mMaxDeltaX;
	private float mMaxDeltaY;
	// For stretch view mode.
	private float mStretchXRatio;
	private float mStretchYRatio;

	/**
	 * Derives the scroll limits and the on-screen bitmap rectangle from the size, zoom and stretch
	 * state. In the non-stretch case, a 1000-wide bitmap at ratio 2 on a 1080-wide screen gives a
	 * max delta of 1000-540 = 460.
	 */
	private void getVariableForOnUpdateCanvas() {
		if (nativeCanvas == 0) {
			return;
		}

		if (mIsStretch) {
			mMaxDeltaX = (mStretchWidth - mScreenWidth / mRatio) / mStretchXRatio;
		} else {
			mMaxDeltaX = mBitmapWidth - (mScreenWidth / mRatio);
		}
		// When the scaled bitmap is smaller than the screen, the maximum delta clamps to 0, and
		// the current delta is pulled back inside the new limit.
		if (mMaxDeltaX < 0) {
			mMaxDeltaX = 0;
		}
		if (mDeltaX > mMaxDeltaX) {
			mDeltaX = mMaxDeltaX;
		}

		if (mIsStretch) {
			mMaxDeltaY = (mStretchHeight - mScreenHeight / mRatio) / mStretchYRatio;
		} else {
			mMaxDeltaY = mBitmapHeight - (mScreenHeight / mRatio);
		}
		if (mMaxDeltaY < 0) {
			mMaxDeltaY = 0;
		}
		if (mDeltaY > mMaxDeltaY) {
			mDeltaY = mMaxDeltaY;
		}

		if (mIsStretch) {
			mRatioBitmapWidth = (int) (mBitmapWidth * mRatio * mStretchXRatio);
			mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
		} else {
			mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
			mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
		}

		// The visible bitmap area is the scaled bitmap size capped at the screen size.
		mRtoBmpItstScrWidth = mRatioBitmapWidth;
		if (mRatioBitmapWidth >= mScreenWidth) {
			mRtoBmpItstScrWidth = mScreenWidth;
		}
		mRtoBmpItstScrHeight = mRatioBitmapHeight;
		if (mRatioBitmapHeight >= mScreenHeight) {
			mRtoBmpItstScrHeight = mScreenHeight;
		}

		// Centers the bitmap horizontally. The vertical offset is recomputed only when a notepad
		// exists and is disabled; otherwise the previous value is kept.
		mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2f);

		if (mNotePad != null && !mNotePad.isEnabled()) {
			mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2f);
		}
	}
	private void deltaZoomSizeChanged() {
		getVariableForOnUpdateCanvas();

		if (mSmartScaleGestureDetector != null) {
			// Gesture and scroll helpers receive the already clamped deltas, so they stay
			// consistent with the limits just computed.
			mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
			mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
		}
		if (mScroll != null) {
			mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth, mRatioBitmapHeight);
			mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
		}
		if (mSpenHapticSound != null) {
			mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
		}
		Log.d("SpenGLInView", "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY);
	}
	private void onZoom(float deltaX, float deltaY, float ratio) {
		if (nativeCanvas == 0) {
			return;
		}
		mDeltaX = deltaX;
		mDeltaY = deltaY;
		// State is stored before the dependent updates, because the highlight, the dotted line and
		// deltaZoomSizeChanged all read the new ratio and delta. The zoom listener receives the
		// raw arguments, even if they were clamped.
		mRatio = ratio;
		updateDottedLine();
		updateHighlight();
		deltaZoomSizeChanged();
		
		if (mPageDragHandler != null) {
			mPageDragHandler.setPanY(mDeltaY);
		}
		if (mImageAnimation != null) {
			mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
		}
		
		if (mZoomListener != null) {
			mZoomListener.onZoom(deltaX, deltaY, ratio);
		}
		
		if (mControl != null) {
			if (mControl instanceof SpenControlTextBox) {
				((SpenControlTextBox)mControl).fitInternal(false);
			} else if (mControl instanceof SpenControlShape) {
				((SpenControlShape)mControl).fitInternal(false);
			}
			mControl.onZoom();
		}
	}
	private void onColorPickerChanged(int x, int y, int color) {
		Log.d("SpenGLInView", "onColorPickerChanged color" + color);
		if (null != mColorPickerListener) {
			if (mControl != null && mControl instanceof SpenTextBoxInterface) {
				// Over a text box, the picked color is blended with the control's pixel using the
				// pixel's alpha. For example, with a background alpha of 128, about 50% of each
				// channel comes from the background, and the result is opaque. A pixel value of 0
				// means no blending.
				int bgColor = mControl.getPixel(x + mScreenStartX, y + mScreenStartY);
				if(bgColor != 0) {
					float bgAlpha = Color.alpha(bgColor) / 255f;
					float bgAlphaInv = 1 - bgAlpha;
					
					int r = (int)(Color.red(bgColor) * bgAlpha + Color.red(color) * bgAlphaInv);
					int g = (int)(Color.green(bgColor) * bgAlpha + Color.green(color) * bgAlphaInv);
					int b = (int)(Color.blue(bgColor) * bgAlpha + Color.blue(color) * bgAlphaInv);
					color = Color.argb(255, r, g, b);
				}
			}
			mColorPickerListener.onChanged(color, x, y);
		}
	}
	private void onProgressChanged(int lastElementIndex, int progress) {
		if (null != mReplayListener) {
			mReplayListener.onProgressChanged(lastElementIndex, progress);
		}
	}
	/**
	 * The plain replay listener is given the layer id in the slot the two-argument form uses for
	 * the last element index.
	 */
	private void onProgressChanged(int layerId, int lastElementIndex, int progress) {
		if (null != mReplayListener) {
			mReplayListener.onProgressChanged(layerId, progress);
		}
		if(mLayeredReplayListener != null) {
			mLayeredReplayListener.onProgressChanged(layerId, lastElementIndex, progress);
		}
	}
	private void onCompleted() {
		Log.d("SpenGLInView", "Replay onCompleted");
		if (null != mReplayListener) {
			mReplayListener.onCompleted();
		}
		if(mLayeredReplayListener != null) {
			mLayeredReplayListener.onCompleted();
		}
	}
}
