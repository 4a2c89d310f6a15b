/*
 * Wraps one View and passes hover-popup and pointer-icon requests to View methods that it finds by
 * name through reflection. Anything thrown by the lookup or the invoke call is thrown again
 * unchanged. Below Android N the pointer-icon calls do nothing, and smart-clip extraction always
 * does nothing.
 */
package com.samsung.android.spen.libse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.PointerIcon;
import android.view.View;

import com.samsung.android.spen.libinterface.HoverPopupWindowInterface;
import com.samsung.android.spen.libinterface.ViewInterface;

public class SeView implements ViewInterface {
	
	/**
	 * Every reflective call is invoked on this view, which is set once in the constructor.
	 */
	private View instance;
	
	public SeView(View view) {
		instance = view;
	}
	
	@Override
	public HoverPopupWindowInterface getHoverPopupWindow() throws Exception {
		try {
			// Calls semGetHoverPopup(true) and wraps the popup it returns in SeHoverPopupWindow.
			return new SeHoverPopupWindow(View.class.getMethod("semGetHoverPopup", boolean.class).invoke(instance, true));
		} catch (Error e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void setHoverPopupType(int type) throws Exception {
		try {
			View.class.getMethod("semSetHoverPopupType", int.class).invoke(instance, type);
		} catch (Error e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void setPointerIcon(Context context, int resId) throws Exception {
		try {
			// PointerIcon exists only from API 24, so older devices skip the call without error.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				int TYPE_CUSTOM = 2;
				PointerIcon icon = PointerIcon.load(context.getResources(), resId);
				View.class.getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(instance, TYPE_CUSTOM, icon);
			}
		} catch (Error e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void setPointerIcon(Resources r, Bitmap bitmap, float hotSpotX,
			float hotSpotY) throws Exception {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				int TYPE_CUSTOM = 2;
				// The hotspot is in bitmap pixels and must lie inside the bitmap, or create throws
				// IllegalArgumentException.
				PointerIcon icon = PointerIcon.create(bitmap, hotSpotX, hotSpotY);
				View.class.getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(instance, TYPE_CUSTOM, icon);
			}
		} catch (Error e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void extractSmartClipData() throws Exception {
	}

}
