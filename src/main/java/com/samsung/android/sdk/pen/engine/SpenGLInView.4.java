package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

/**
 * Bridges a native canvas handle and the Android view layer: turns native selection, hover and
 * update callbacks into controls, hover popups and listener calls. Every native-facing method
 * first checks nativeCanvas, and 0 means no canvas.
 */
class SpenGLInView implements SpenInViewInterface{
	private long nativeCanvas;

	private Context mContext = null;
	private SpenPageDoc mPageDoc = null;

	private int mScreenOrientation;
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;

	private DisplayInfo mDisplayInfo;

	private float mDeltaX;
	private float mDeltaY;
	private float mMaxDeltaX;
	private float mMaxDeltaY;
	private float mRatio;

	private boolean mIsTouchPre;

	private boolean mMagicPenEnabled = true;

	private SpenControlBase mControl;

	private View mView;
	private ViewGroup mParentLayout;

	private SpenControlListener mControlListener = null;
	private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
	private SpenHyperTextListener mHyperTextListener = null;

	private SpenSettingTextInfo mTextSettingInfo = null;
	ArrayList<SpenObjectBase> mSelectObjectList = null;

	private SpenHoverPointerIconWrapper mHoverPointer = null;
	/**
	 * Builds the control for a new selection. Returns true when a control was set, or when the
	 * control listener vetoed creation. Returns false when the selection is unchanged, the current
	 * control ignores touch, the list is null, empty or holds a null object, or the page rejects
	 * the selection.
	 */
	private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int action, int actionType, float x, float y,
								   int objectsType) {

		if (mControl != null) {
			// With actionType 0, selecting the same list again keeps the existing control. This
			// avoids closing it and opening an identical one.
			if (actionType == 0) {
				if (objectList.equals(mSelectObjectList))
					return false;
			}
		}

		if (mControl != null) {
			// A control that has touch disabled keeps the selection locked, so the new selection
			// is dropped rather than replacing it.
			if (!mControl.isTouchEnabled()) {
				return false;
			} else {
				closeControl();
			}
		}

		if (!mSelectObjectList.isEmpty()) {
			mSelectObjectList.clear();
			mSelectObjectList = null;
			mSelectObjectList = new ArrayList<SpenObjectBase>();
		}

		// The field takes the incoming reference even when it is null or empty. The checks after
		// it therefore run with the field already overwritten.
		mSelectObjectList = objectList;

		if (objectList == null) {
			Log.d("SpenGLInView", "onSelectObject ObjectList is nulll");
			return false;
		}

		if(objectList.size() == 0) {
			Log.d("SpenGLInView", "onSelectObject : selected list size is zero.");
			return false;
		}

		ArrayList<Rect> rectList = new ArrayList<Rect>();
		ArrayList<SpenContextMenuItemInfo> menuItemList = new ArrayList<SpenContextMenuItemInfo>();
		ArrayList<Integer> styleList = new ArrayList<Integer>();

		PointF point = new PointF(x, y);

		RectF boundaryRectF = new RectF();
		Rect boundaryRect = new Rect(0, 0, 0, 0);

		Log.d("SpenGLInView", "onSelectObject : objectList.size() =" + objectList.size());
		for (int i = 0; i < objectList.size(); i++) {
			final SpenObjectBase object = objectList.get(i);

			if (object == null) {
				Log.d("SpenGLInView", "onSelectObject : object is null.");
				return false;
			}

			Rect rect = new Rect();

			// Each object rect is mapped from page to screen space using the current pan (mDeltaX,
			// mDeltaY) and zoom (mRatio). The union starts from an empty Rect, and Rect.union
			// ignores an empty rectangle, so the first object rect becomes the starting bounds.
			SpenEngineUtil.relativeCoordinate(boundaryRectF, object.getRect(), mDeltaX, mDeltaY, mRatio);
			boundaryRectF.round(rect);
			rectList.add(rect);
			boundaryRect.union(rect);
		}

		Log.d("SpenGLInView", "onSelectObject : boundaryRect finished");

		// Style 0 is the default. The control listener can change it through styleList before the
		// control reads styleList.get(0).
		styleList.add(0);

		if (objectList.size() > 1) {
			if (mControlListener != null) {
				// A listener that returns false handles the selection itself. This method then
				// reports success without building a control or selecting on the page.
				if (!mControlListener.onCreated(objectList, rectList, menuItemList, styleList, actionType, point)) {
					return true;
				}
			}

			// The objects are selected on the page only when nothing is selected there yet, so a
			// selection already made on the page is kept as is.
			if (mPageDoc.getSelectedObjectCount() == 0) {
				try {
					mPageDoc.selectObject(objectList);
				} catch (IllegalArgumentException e) {
					Log.e("SpenGLInView", "selectObject : object is not in current layer");
					return false;
				} catch (IllegalStateException e) {
					Log.e("SpenGLInView", "selectObject : pageDoc is not loaded");
					return false;
				}
			}
			SpenControlList controlList = new SpenControlList(mContext, mPageDoc);
			controlList.setStyle(styleList.get(0));
			controlList.setContextMenu(menuItemList);
			controlList.setObject(objectList);

			setControl(controlList);

			return true;
		} else {
			final SpenObjectBase object = (SpenObjectBase) objectList.get(0);

			if (mPageDoc.getSelectedObjectCount() == 0) {
				try {
					mPageDoc.selectObject(object);
				} catch (IllegalArgumentException e) {
					Log.e("SpenGLInView", "selectObject : object is not in current layer");
					return false;
				} catch (IllegalStateException e) {
					Log.e("SpenGLInView", "selectObject : pageDoc is not loaded");
					return false;
				}
			}

			SpenControlBase control = null;

			switch (object.getType()) {
				case 1: {
					Log.d("SpenGLInView", "TYPE_STROKE");
					control = new SpenControlStroke(mContext, mPageDoc);
					SpenControlStroke stroke = (SpenControlStroke) control;
					stroke.setObject((SpenObjectStroke) object);
					break;
				}

				case 4: {
					Log.d("SpenGLInView", "TYPE_CONTAINER");
					control = new SpenControlContainer(mContext, mPageDoc);
					SpenControlContainer container = (SpenControlContainer) control;
					container.setObject((SpenObjectContainer) object);
					break;
				}

				case 2: {
					Log.d("SpenGLInView", "TYPE_TEXT_BOX");

					boolean isObjectEditable = true;
					// A text box is read-only when action 6 is bound to any of tool types 1 to 4,
					// or when actionType is 2.
					if (getToolTypeAction(1) == 6 ||
							getToolTypeAction(2) == 6 ||
							getToolTypeAction(3) == 6 ||
							getToolTypeAction(4) == 6 ||
							actionType == 2) {
						isObjectEditable = false;
					}

					if (mTextSettingInfo == null) {
						mTextSettingInfo = new SpenSettingTextInfo();
					}
					SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);
					control = new SpenControlTextBox(mContext, mPageDoc);
					SpenControlTextBox textBox = (SpenControlTextBox) control;
					textBox.setObject((SpenObjectTextBox) object);
					// The soft keyboard is offered only for a fresh editable selection (actionType
					// 0), and only when the prior input was touch (mIsTouchPre).
					if (actionType == 0 && isObjectEditable) {
						textBox.setShowSoftInputEnable(mIsTouchPre);
					}
					textBox.setEditable(isObjectEditable);
					break;
				}

				case 8: {
					Log.d("SpenGLInView", "TYPE_LINE");
					control = new SpenControlLine(mContext, mPageDoc);
					SpenControlLine line = (SpenControlLine) control;
					line.setObject((SpenObjectLine) object);
					break;
				}

				case 7: {
					Log.d("SpenGLInView", "TYPE_SHAPE");
					boolean isUseSoftInputWindow = false;
					// A shape's text becomes editable only when action 7 is bound to tool types 1
					// to 3 and the selection came with actionType 1. Otherwise the shape is kept
					// non-editable.
					if (getToolTypeAction(1) == 7 ||
							getToolTypeAction(2) == 7 ||
							getToolTypeAction(3) == 7) {
						if (actionType == 1) {
							isUseSoftInputWindow = true;
						}
					}
					if (mTextSettingInfo == null) {
						mTextSettingInfo = new SpenSettingTextInfo();
					}
					SpenObjectShape shape = (SpenObjectShape) object;
					SpenEngineUtil.applyTextSetting(shape, mTextSettingInfo);
					control = new SpenControlShape(mContext, mPageDoc);
					SpenControlShape shapeControl = (SpenControlShape) control;
					shapeControl.setObject((SpenObjectShape) object);
					if (isUseSoftInputWindow) {
						shapeControl.setShowSoftInputEnable(mIsTouchPre);
					}
					shapeControl.setEditable(isUseSoftInputWindow);
					break;
				}

				case 3: {
					Log.d("SpenGLInView", "TYPE_IMAGE");
					control = new SpenControlImage(mContext, mPageDoc);
					SpenControlImage image = (SpenControlImage) control;
					image.setObject((SpenObjectImage) object);
					break;
				}

				default:
					break;
			}

			// In the single-object path the listener runs after the control exists, so a veto here
			// drops a control that was already built.
			if (mControlListener != null) {
				if (!mControlListener.onCreated(objectList, rectList, menuItemList, styleList, actionType, point)) {
					return true;
				}
			}

			if (control != null) {
				control.setStyle(styleList.get(0));
				control.setContextMenu(menuItemList);
				control.setFocusable(true);
				control.requestFocus();
				control.setNextFocusDownId(240784);
				// When focus moves onto the current control, a synthetic DPAD_RIGHT key-down is
				// sent to it.
				control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && mControl != null) {
							mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
						}
					}
				});
				setControl(control);
				return true;
			}
			return false;
		}
	}

	/**
	 * Forwards a hypertext selection to the listener, always as a text box. For a shape (type 7),
	 * a temporary text box is built that copies the shape's text, spans and paragraphs. Other
	 * object types are ignored.
	 */
	private void onHyperText(String text, int type, int huuid) {
		if (mHyperTextListener != null && mPageDoc != null) {
			SpenObjectBase objectBase = mPageDoc.getObjectByRuntimeHandle(huuid);
			if (objectBase.getType() == 2) {
				mHyperTextListener.onSelected(text, type, (SpenObjectTextBox)objectBase);
			} else if (objectBase.getType() == 7) {
				SpenObjectTextBox textBoxObject = new SpenObjectTextBox(false);
				SpenObjectShape shapeObject = (SpenObjectShape) objectBase;
				textBoxObject.setText(shapeObject.getText());
				textBoxObject.setTextSpan(shapeObject.getTextSpan());
				textBoxObject.setTextParagraph(shapeObject.getTextParagraph());

				mHyperTextListener.onSelected(text, type, textBoxObject);
			}
		}
	}

	private long mHoverEnterTime;
	private SpenHyperTextSpan mHoverSpan;
	/**
	 * Returns hover state to idle: closes any shown popup, clears the remembered span, sets the
	 * enter time to -1 (no pending hover) and turns off the pointer's "more" icon.
	 */
	private void resetVariableForHoverHyperText() {
		if (mHoverSpan != null) {
			SpenEngineUtil.dismissHermes(mContext);
			mHoverSpan = null;
		}
		mHoverEnterTime = -1L;
		if (mHoverPointer != null) {
			mHoverPointer.setSpenIconMore(false);
		}
	}

	private SpenTextMeasure mTextMeasure;
	/**
	 * Shows a link preview popup when the pen hovers over a hypertext span of type 3 in a visible,
	 * selectable text box that is not being edited. It works in two steps: the first hover move
	 * starts a timer and shows the "more" icon, and a later move more than 300 ms after that opens
	 * the popup. Returns true while a link span is under the pointer and a step is pending or
	 * done.
	 */
	private boolean onHoverHyperText(MotionEvent motionEvent) {
		if (motionEvent == null) {
			return false;
		}

		if (nativeCanvas == 0) {
			return false;
		}
		if (mPageDoc == null || !mPageDoc.isValid()) {
			return false;
		}

		if (mView == null || mHoverPointer == null) {
			return false;
		}

		if (mParentLayout == null) {
			return false;
		}

		int action = motionEvent.getActionMasked();
		if (action == MotionEvent.ACTION_HOVER_EXIT) {
			resetVariableForHoverHyperText();
			return false;
		}

		int toolType = motionEvent.getToolType(0);
		if (!SpenEngineUtil.isLinkPreviewEnabled(mContext, toolType)) {
			return false;
		}

		if (action == MotionEvent.ACTION_HOVER_MOVE) {
			// This offsets the caller's MotionEvent in place, so callers see the shifted
			// coordinates after this call.
			motionEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
			// The point is carried as the right/bottom of a rect from the origin, so the rect
			// coordinate helper can convert it to page space.
			RectF hoverRect = new RectF(0, 0, motionEvent.getX(), motionEvent.getY());
			SpenEngineUtil.absoluteCoordinate(hoverRect, hoverRect, mDeltaX, mDeltaY, mRatio);

			final PointF hoverPoint = new PointF(hoverRect.right, hoverRect.bottom);

			SpenObjectTextBox hoverObject = null;
			if (mPageDoc != null) {
				hoverObject = (SpenObjectTextBox)(mPageDoc.findTopObjectAtPosition(2, hoverPoint.x, hoverPoint.y));
			}

			// hoverObject is null : if hover is out of text box object
			if (hoverObject == null || !hoverObject.isSelectable() || !hoverObject.isVisible()) {
				resetVariableForHoverHyperText();
				return false;
			}

			// If the text box object is being edited by SpenControlTextBox
			if (mControl != null && mControl instanceof SpenTextBoxInterface &&
					mControl.getObjectBase().equals(hoverObject) && ((SpenTextBoxInterface) mControl).isEditable()) {
				resetVariableForHoverHyperText();
				return false;
			}

			// If the text box object has no text
			if (hoverObject.getText() == null) {
				resetVariableForHoverHyperText();
				return false;
			}

			final String hoverText = hoverObject.getText();
			final int size = hoverText.length();
			if (size <= 0) {   // Object has no text
				resetVariableForHoverHyperText();
				return false;
			}

			int hoveredTextIndex = -1;
			PointF hoverPointInObject = new PointF(hoverPoint.x, hoverPoint.y);

			final float angle = hoverObject.getRotation();
			final RectF visibleRect = hoverObject.getDrawnRect();
			final RectF originalRect = hoverObject.getRect();

			// To test against unrotated text rects, the hover point is rotated back by the
			// object's angle around the drawn rect's centre. Rotating by 360 - angle is the same
			// as rotating by -angle. For example, at 90 degrees a point 10 right of centre maps to
			// 10 above it in y-down coordinates.
			if (angle != 0) {
				final double degree = 360 - angle;
				final double rad = (degree / 180.0f) * Math.PI;

				final double c = Math.cos(rad);
				final double s = Math.sin(rad);

				final double tranX = hoverPointInObject.x - visibleRect.centerX();
				final double tranY = hoverPointInObject.y - visibleRect.centerY();

				hoverPointInObject.x = (float)(c * tranX - s * tranY) + visibleRect.centerX();
				hoverPointInObject.y = (float)(s * tranX + c * tranY) + visibleRect.centerY();
			}

			hoverPointInObject.offset(-originalRect.left, -originalRect.top);    // getTextRect() is based on 0, 0 so hover point in object should be in same pos

			if (mTextMeasure == null) {
				mTextMeasure = new SpenTextMeasure();
			}
			mTextMeasure.setObjectText(hoverObject);

			// Linear scan over character rects. The first character whose rect holds the point
			// wins.
			for (int i = 0; i < size; i++) {
				RectF rect = mTextMeasure.getTextRect(i);
				if (rect != null && rect.contains(hoverPointInObject.x, hoverPointInObject.y)) {
					hoveredTextIndex = i;
					break;
				}
			}

			if (hoveredTextIndex < 0 || hoveredTextIndex >= size)  {
				resetVariableForHoverHyperText();
				return false;
			}

			final ArrayList<SpenTextSpanBase> textSpans = hoverObject.findTextSpan(hoveredTextIndex, hoveredTextIndex);

			// textSpans is null : 'hover is in object but out of text' or 'object doesn't have text span'
			if (textSpans == null) {
				resetVariableForHoverHyperText();
				return false;
			}

			// Find an appropriate text spans
			SpenHyperTextSpan hyperTextSpan = null;

			for (int i = 0; i < textSpans.size(); i++) {
				SpenTextSpanBase tempSpan = textSpans.get(i);

				if (tempSpan == null || !(tempSpan instanceof SpenHyperTextSpan))
					continue;

				if (((SpenHyperTextSpan)tempSpan).getHyperTextType() == 3) {
					hyperTextSpan = (SpenHyperTextSpan)tempSpan;
					break;
				}
			}

			// hyperTextSpan is null : 'point is out of link area' or 'object doesn't have hyper text span'
			if (hyperTextSpan == null) {
				resetVariableForHoverHyperText();
				return false;
			}

			// Clamp the span range to the text length
			int endSize = hyperTextSpan.getEnd() <= size ? hyperTextSpan.getEnd() : size;
			int startSize = hyperTextSpan.getStart() > 0 ? hyperTextSpan.getStart() : 0;
			String spanText = hoverObject.getText().substring(startSize, endSize);

			if (spanText == null || spanText.length() <= 0) {
				resetVariableForHoverHyperText();
				return false;
			}

			// Prevent hermes flickering
			if (mHoverSpan != null && (startSize == mHoverSpan.getStart()) && (endSize == mHoverSpan.getEnd())) {
				return false;
			}

			// mHoverEnterTime : first step of hermes
			if (mHoverEnterTime > 0L) {
				// if 300ms elapsed
				if (System.currentTimeMillis() - mHoverEnterTime > 300L) {
					if (mHoverSpan != null) {
						SpenEngineUtil.dismissHermes(mContext);
					}
					// reset mHoverEnterTime to -1
					mHoverEnterTime = -1L;

					// remember last hovered span for preventing flickering
					mHoverSpan = hyperTextSpan;

					// convert RectF from text index
					RectF textRect = mTextMeasure.getTextRect(hoveredTextIndex);
					if (textRect == null) {
						resetVariableForHoverHyperText();
						return false;
					}
					// The text rect goes from object-local to page space, then to screen space,
					// then to global window coordinates. Rotation is applied after the screen
					// mapping, around the object's screen centre.
					textRect.offset(originalRect.left, originalRect.top);
					SpenEngineUtil.relativeCoordinate(textRect, textRect, mDeltaX, mDeltaY, mRatio);
					SpenEngineUtil.relativeCoordinate(originalRect, originalRect, mDeltaX, mDeltaY, mRatio);
					textRect.offset(mScreenStartX, mScreenStartY);
					originalRect.offset(mScreenStartX, mScreenStartY);

					// if object is rotated : need to rotate rectangle
					if (angle != 0) {
						Matrix matrix = new Matrix();
						matrix.reset();
						matrix.setRotate(angle, originalRect.centerX(), originalRect.centerY());
						matrix.mapRect(textRect);
					}

					// Add offset from calling SpenSurfaceView Layout position and create bounds
					Rect globalOffsets = new Rect();
					mView.getGlobalVisibleRect(globalOffsets);
					textRect.offset(globalOffsets.left, globalOffsets.top);

					// For orientations 0 and 8 the display width and height are swapped before
					// clipping.
					final RectF possibleBounds = new RectF(0.0f, 0.0f, mDisplayInfo.width, mDisplayInfo.height);
					final RectF rotatePossibleBounds;
					if (mScreenOrientation == 0 || mScreenOrientation == 8) {
						rotatePossibleBounds = new RectF(0.0f, 0.0f, mDisplayInfo.height, mDisplayInfo.width);
					} else {
						rotatePossibleBounds = possibleBounds;
					}
					textRect.intersect(rotatePossibleBounds);
					// Anchor the popup horizontally at the raw hover position
					final int hoverX = (int)motionEvent.getRawX();
					textRect.left = hoverX;
					textRect.right = hoverX + 1;
					Rect hermesAnchor = new Rect((int)textRect.left, (int)textRect.top, (int)textRect.right, (int)textRect.bottom);
					SpenEngineUtil.showHermes(mContext, spanText, hermesAnchor);
				}
			} else {
				// this code is first step of hermes : mHoverEnterTime is -1 now
				mHoverEnterTime = System.currentTimeMillis();

				// set more icon on pointer
				if (mHoverPointer != null) {
					mHoverPointer.setSpenIconMore(true);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Assumes the control has at least one object. It re-fits the control, or closes it when its
	 * first object is no longer on the page.
	 */
	private void fitControlToObject() {
		if(mControl != null) {
			SpenObjectBase object = (SpenObjectBase) mControl.getObjectList().get(0);
			if(mPageDoc.isObjectContained(object))
			{
				mControl.fit();
				mControl.invalidate();
			} else {
				closeControl();
			}
		}
	}

	private SpenNotePad mNotePad = null;

	private void updateNotepad() {
		if (mNotePad == null || !mNotePad.isEnabled())
			return;
		mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
		mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
		mNotePad.checkBox();
		mNotePad.updateLayout();
		mNotePad.updatePad();
	}
	// Image Animation
	private SpenGLImageAnimation mImageAnimation;
	/**
	 * Only mode 1 starts an animation. Other modes are only logged, and an exception from the
	 * animation is logged and swallowed.
	 */
	private void onNotifyImageAnimation(int mode, int left, int top, int right, int bottom) {
		Log.d("SpenGLInView", "onNotifyImageAnimation=" + mode + " left=" + left + " top=" + top
				+ " right=" + right + " bottom="+bottom);

		Rect rect = new Rect(left,top,right,bottom);

		if(mode == 1) {
			try {
				mImageAnimation.startAnimation(rect);
			} catch (Exception e)
			{
				Log.d("SpenGLInView", "onNotifyImageAnimation="+e.getMessage());
			}
		}
	}
	/**
	 * Redraws from native, then reports magic-pen availability when it changes. It is available
	 * only with a fully opaque background (alpha byte 0xFF) or a background image. For example,
	 * 0x80FFFFFF without an image disables it.
	 */
	@Override
	public synchronized void update() {
		if(nativeCanvas == 0)
			return;

		createBitmap(mPageDoc);
		Native_update(nativeCanvas);
		if(mPageDoc != null && mPageDoc.isValid()) {
			if(mBackgroundColorChangeListener != null) {
				boolean changeEnable = false;
				int background = mPageDoc.getBackgroundColor();
				if (((background >> 24) & 0xFF) == 0xFF || mPageDoc.hasBackgroundImage()) {
					changeEnable = true;
				}

				// The listener fires only on a transition, and mMagicPenEnabled starts as true, so
				// the first call notifies only when the pen becomes unavailable.
				if(changeEnable != mMagicPenEnabled) {
					mBackgroundColorChangeListener.onChanged(changeEnable);
					mMagicPenEnabled = changeEnable;
				}
			}
		}
		updateNotepad();

	}

	@Override
	public synchronized void updateWithAnimation() {
		if(nativeCanvas == 0)
			return;

		Native_updateWithAnimation(nativeCanvas);
		if(mPageDoc != null && mPageDoc.isValid()) {
			if(mBackgroundColorChangeListener != null) {
				boolean changeEnable = false;
				int background = mPageDoc.getBackgroundColor();
				if (((background >> 24) & 0xFF) == 0xFF || mPageDoc.hasBackgroundImage()) {
					changeEnable = true;
				}

				if(changeEnable != mMagicPenEnabled) {
					mBackgroundColorChangeListener.onChanged(changeEnable);
					mMagicPenEnabled = changeEnable;
				}
			}
		}
	}
}
