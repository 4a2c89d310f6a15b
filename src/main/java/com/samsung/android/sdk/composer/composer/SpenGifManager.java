/*
 * Keeps a set of floating views laid over a parent view, keyed by image id, each playing a GIF
 * that Glide loads from a file path. addFloatingImageView brings the set in line with a new list
 * of ids: it moves and restarts views it already has, creates views for new ids and closes the
 * rest. A touch down or mode 2 stops playback through stopAll, which passes each GIF's next
 * decoded frame to the listener. The shared mIsShowing flag and a native on-screen check decide
 * whether a GIF that finishes loading is shown or dropped.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SpenGifManager{
	private final static String TAG = "SpenGifManager";

	private Context mContext = null;
	private SpenGifManagerListener mGifManagerListener = null;
	/**
	 * Views currently managed, keyed by image id; addFloatingImageView replaces the whole map on
	 * each successful call.
	 */
	private HashMap<Long, SpenFloatingImageView> mCacheMap = new HashMap();
	private static native boolean Native_isImageInScreen(long imageId, int height);
	/**
	 * When true, a touch down stops all playback; mode 2 clears it and mode 1 sets it again.
	 */
	private boolean mStopByTouch = true;
	/**
	 * Set by addFloatingImageView and cleared by stopAll; a GIF that finishes loading while this
	 * is false is discarded, not shown.
	 */
	private boolean mIsShowing = false;

	public SpenGifManager(Context context) {
		this.mContext = context;
	}

	public void setListener(SpenGifManagerListener listener) {
		mGifManagerListener = listener;
	}

	/**
	 * Index i of each of the three lists describes one image; if the lengths differ nothing
	 * changes and false is returned. Example: ids [5,7] with an old cache {5,9}: 5 is moved and
	 * restarted, 7 is created, 9 is closed, and the result is true.
	 */
	public boolean addFloatingImageView(ViewGroup parentview, long[] imageIds, ArrayList<RectF> rect, ArrayList<String> path) {
		int count = imageIds.length;

		boolean boolresult = false;

		if (count != rect.size() || count != path.size()) {
			Log.e(TAG, "addFloatingImageView error");
		} else {
			Log.d(TAG, "addFloatingImageView size: "+count);
			this.mIsShowing = true;
			HashMap<Long, SpenFloatingImageView> mapView = new HashMap();
			for(int i=0; i<count; i++) {
				long longKey = imageIds[i];
				SpenFloatingImageView findView = mCacheMap.get(longKey);
				if(findView != null) {
					mapView.put(longKey, findView);
					// Taking the view out of the old map keeps the removeAll below from closing
					// it.
					mCacheMap.remove(longKey);
					updatePosition(findView, rect.get(i));
					start(findView);
				} else {
					// addViewInView returns null when the parent or context is null, and that null
					// is stored under the key as it is.
					findView = addViewInView(parentview, imageIds[i], rect.get(i), path.get(i));
					mapView.put(longKey, findView);
				}
			}
			// Views left in the old cache are no longer wanted
			removeAll();
			this.mCacheMap = mapView;
			boolresult = true;
		}
		return boolresult;
	}

	/**
	 * mContext and mCacheMap are null afterwards, so the manager cannot be reused;
	 * NoClassDefFoundError is caught on its own because it is an Error, not an Exception.
	 */
	public void close() {
		removeAll();
		try {
			Glide.get(mContext).clearMemory();
		} catch (NoClassDefFoundError e) {
			Log.e(TAG, "close", e);
		} catch (Exception e) {
			Log.e(TAG, "close", e);
		}
		
		mGifManagerListener = null;
		this.mContext = null;
		this.mCacheMap = null;
	}

	public void onTouch(MotionEvent event) {
		// Masking strips the pointer index bits, so only the first finger going down counts as
		// ACTION_DOWN.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if(action == MotionEvent.ACTION_DOWN) {
			if(this.mStopByTouch == false) {
				return;
			}
			stopAll();
		}
	}

	/**
	 * Other values of act leave the state unchanged.
	 */
	public void onModeChanged(int act) {
		if (act == 2) {
			this.mStopByTouch = false;
			stopAll();
		} else if (act == 1) {
			this.mStopByTouch = true;
		}
	}
	
	public void onTrimMemory(int level) {
		Glide.get(mContext).trimMemory(level);
	}
	
	/**
	 * Returns false and leaves the view as it is when the view has no parent. Example: rect left
	 * 10, top 20.4, 100x50 in a 400x300 parent gives margins left 10, top 21, right 290 and bottom
	 * 229.
	 */
	private boolean updatePosition(SpenFloatingImageView spenFloatingImageView, RectF rectf) {
		ViewGroup parentView = (ViewGroup)spenFloatingImageView.getParent();
		if (parentView == null) {
			return false;
		}
		
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)rectf.width(), (int)rectf.height());
        params.leftMargin = (int)rectf.left;
        params.topMargin = (int)Math.ceil(rectf.top);
        params.rightMargin = (int)(parentView.getWidth() - (rectf.left + rectf.width()));
        params.bottomMargin = (int)(parentView.getHeight() - (rectf.top + rectf.height()));
        spenFloatingImageView.setLayoutParams(params);
        return true;
	}
	
	private SpenFloatingImageView addViewInView(ViewGroup parentview, long imageId, RectF rectf, String path) {
		if((parentview == null) || (this.mContext == null)) {
			return null;
		}

		final SpenFloatingImageView spenFloatingImageView = new SpenFloatingImageView(mContext, imageId);
		spenFloatingImageView.setListner(new SpenImageFloatingViewListener() {
			@Override
			public boolean isInScreen(long imageId, int height){
				return Native_isImageInScreen(imageId, height);
			}
		});
		spenFloatingImageView.setVisibility(View.GONE);
		parentview.addView(spenFloatingImageView);
		spenFloatingImageView.setVisibility(View.GONE);
		updatePosition(spenFloatingImageView, rectf);
        // Rounded up in the same way as the top margin, and passed to the native on-screen check.
        final int height = (int)Math.ceil(rectf.top);
        
        Glide.with(mContext)
        .load(path)
        .asGif()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .listener(new RequestListener<String, GifDrawable>() {
			@Override
			public boolean onException(Exception exception, String model, Target<GifDrawable> target, boolean isFirstResource) {
				Log.d(TAG, "addFloatingImageView onException() " + spenFloatingImageView + " , Exception: " + exception + " , String: " + model);
				return false;
			}

			@Override
			public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				Log.d(TAG, "addFloatingImageView onResourceReady() isShowing :" + SpenGifManager.this.mIsShowing + ", " + spenFloatingImageView);
				// Returning false lets Glide put the GIF into the view.
				if (SpenGifManager.this.mIsShowing && Native_isImageInScreen(imageId, height)) {
					spenFloatingImageView.setVisibility(View.VISIBLE);
					return false;
				}
				// Returning true tells Glide the result was handled, so the view is not filled; it
				// is then closed and its cache entry removed.
				spenFloatingImageView.setVisibility(View.GONE);
				removeView(spenFloatingImageView);
				return true;
			}
		})
        .into(spenFloatingImageView);
		return spenFloatingImageView;
	}
	
	/**
	 * Acts only once loading has put an animatable drawable in the view, and that drawable is
	 * taken to be a GifDrawable.
	 */
	private void start(SpenFloatingImageView findView) {
		Drawable drawable = findView.getDrawable();
		if (drawable instanceof Animatable) {
			Log.d(TAG, "start :"+findView);
			findView.setVisibility(View.VISIBLE);
			GifDrawable gifDrawable = (GifDrawable)drawable;
			if (gifDrawable != null) {
				gifDrawable.start();
				gifDrawable.setVisible(true, true);
			}
		}
	}

	public void startAll() {
		for(Map.Entry<Long, SpenFloatingImageView> entry : this.mCacheMap.entrySet()) {
			start(entry.getValue());
		}
	}

	/**
	 * Does nothing unless showing, so repeated touches do no repeated work. Each playing GIF hands
	 * its next frame and image id to the listener so a still can be shown; every view is hidden
	 * whatever its state.
	 */
	public void stopAll() {
		if(mIsShowing == false) {
			return;
		}
		Log.d(TAG, "stopAll");
		mIsShowing = false;
		for(Map.Entry<Long, SpenFloatingImageView> entry : this.mCacheMap.entrySet()) {
			SpenFloatingImageView findView = entry.getValue();
			Drawable drawable = findView.getDrawable();
			if (drawable instanceof Animatable) {
				GifDrawable gifDrawable = (GifDrawable)drawable;
				if (gifDrawable != null) {
					gifDrawable.stop();
					Bitmap bitmap = gifDrawable.getDecoder().getNextFrame();

					if(mGifManagerListener != null) {
						mGifManagerListener.onRequestSetNextFrameInImageHolder(entry.getKey(), bitmap);
					}

					gifDrawable.setVisible(false, false);
				}
			}

			findView.setVisibility(View.GONE);
		}
		Log.d(TAG, "stopAll end");
	}

	/**
	 * Matches by identity and removes the first matching entry; the view is closed and its Glide
	 * request cleared even when the map does not hold it.
	 */
	private void removeView(SpenFloatingImageView findView) {
		if(this.mCacheMap.containsValue(findView)) {
			Iterator<Map.Entry<Long, SpenFloatingImageView>> iterator = this.mCacheMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long, SpenFloatingImageView> entry = iterator.next();
				if (entry.getValue() == findView) {
					Log.d(TAG, "removeView :"+findView);
					this.mCacheMap.remove(entry.getKey());
					break;
				}
			}
		}
		
		findView.close();
		Glide.clear(findView);
	}

	/**
	 * Views are closed and their requests cleared but not detached from their parent.
	 */
	private void removeAll() {
		for(Map.Entry<Long, SpenFloatingImageView> entry : this.mCacheMap.entrySet()) {
			SpenFloatingImageView findView = entry.getValue();
			findView.close();
			Glide.clear(findView);
		}
		this.mCacheMap.clear();
	}
	
	/**
	 * Detaches views from their parents while leaving them in the map.
	 */
	private void detachAllView() {
		for(Map.Entry<Long, SpenFloatingImageView> entry : this.mCacheMap.entrySet()) {
			SpenFloatingImageView spenFloatingImageView = entry.getValue();
			ViewGroup parentView = (ViewGroup)spenFloatingImageView.getParent();
			if (parentView != null) {
				parentView.removeView(spenFloatingImageView);
			}
		}
	}
}
