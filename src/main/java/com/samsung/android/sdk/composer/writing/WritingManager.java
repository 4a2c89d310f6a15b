/*
 * Connects a native writing engine, reached through the `nativeWriting` handle, to Android views,
 * listeners and helper objects. The constructor wires setting-view, pen-effect and context-menu
 * callbacks, most of which forward to `Native_*` calls. It then hands this instance and the handle
 * to `Native_init`. Stylus input passes through `onPreTouchEvent` for a performance boost and then
 * `onTouchEvent`, which records the stroke path, notifies the listener and feeds the pen effect.
 * The private `on*` methods pass events on to the listeners, the text box overlay, the context
 * menu or the setting views. `saveState`/`restoreState` pack the open setting, current action and
 * selected objects into an `Integer` list. `close()` finalizes the handle and sets it to 0, so the
 * guarded methods become no-ops.
 */
package com.samsung.android.sdk.composer.writing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.composer.SpenActionListener;
import com.samsung.android.sdk.composer.SpenWritingControl;
import com.samsung.android.sdk.composer.SpenWritingControlListener;
import com.samsung.android.sdk.composer.composer.SpenComposerContextMenu;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.engine.hyperlink.CustomLinkify;
import com.samsung.android.sdk.composer.util.DateTimeLinkify;
import android.util.Patterns;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.composer.util.SpenDvfsManager;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.spen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class WritingManager {
	private static final String TAG = "WritingManager";

	/**
	 * These are slot indices into the list built by `saveState`: slot 0 holds the state id, slot 1
	 * the action and slot 2 the count of control objects; object indices follow from slot 3.
	 */
	private static final int RESTORE_ID = 0;
	private static final int RESTORE_ACTION = RESTORE_ID + 1;
	private static final int RESTORE_CONTROL = RESTORE_ID + 2;
	/**
	 * This sentinel is written at `RESTORE_CONTROL + 1` in place of an object index when the only
	 * control object is an empty text box. The slot after it then holds the box's top coordinate
	 * cast to int.
	 */
	private static final int RESTORE_EMPTH_TEXTBOX = -444;	// 빈 텍스트 박스의 id 를 위한 변수.
	/**
	 * The constructor multiplies this by display density to get `mMinStrokeLength` in pixels; for
	 * example, density 3 gives 45 px.
	 */
	private static final float MIN_STROKE_LENGTH = 15; // 최소 drawing dp_value
	private static final int RESTORE_FLOAT_ZOOMPAD_HEIGHT = 0;
	/**
	 * This is appended to the package name to form the private `SharedPreferences` file name.
	 */
	private static final String PREFERENCE_NAME = "_writing";
	/**
	 * When the key is absent, reading it defaults to true. `onChangeGuideTextVisible` writes
	 * false, so the guide text shows on each construction until that has happened once.
	 */
	private static final String KEY_EASYWRITINGPAD_GUIDE_TEXT = "EASYWRITINGPAD_GUIDETEXT";

	private SpenWritingControlListener mSpenWritingControlListener = null;
	private SpenActionListener mComposerActionListener = null;
	private SpenComposerContextMenu mContextMenu = null;
	/**
	 * Holds the screen position that `getPasteLocation` converts to page coordinates. It is
	 * updated by `onContextMenu`, the text box's context-menu callback, `setContextMenuPos` and
	 * the re-anchoring done in `setScreenSize`.
	 */
	private PointF mContextMenuPos = new PointF(); //mContextMenuPos means PointF(left, top);
	private WritingTextBox mTextBox = null;
	private AlertDialog mTextPopupDialog = null;

	private ViewGroup mCanvasLayout;
	private WritingObjectRuntimeVideo mObjectRuntimeVideo = null;
	/**
	 * Handle to the native engine; 0 means none, which is the state after `close()`. Most public
	 * methods check for 0 and return early or return a default.
	 */
	private long nativeWriting = 0;
	private View mView;
	private WritingSettingViewManager mSettingViewManager;
	private WritingPenEffect mPenEffect;
	private SpenDvfsManager mDvfsManager = null;

	private Context mContext;
	/**
	 * Zoom and pan are kept as reported by `onZoom`. They are read by `getRelativeRect`,
	 * `getPasteLocation`, video positioning and the pen effect's zoom callback.
	 */
	private float mZoomRatio = 1;
	private PointF mPan = new PointF();
	private Toast mRemoverToastMessage = null;
	/**
	 * Pen-setting logging on stroke end happens once while this is false. `setFocus(true)` clears
	 * it again.
	 */
	private boolean mIsFirstWriting;
	private boolean mIsActionLinkEnabled = false;
	/**
	 * Id of the thread that ran the constructor. `onVisibleChanged` posts to `mView` when called
	 * from any other thread.
	 */
	private long mThreadId;
	private boolean mIsFocused;
	private boolean mIsEasyWritingPadEnabled = false;

	/**
	 * True from `ACTION_POINTER_DOWN` until the next up, cancel or down. While true, touch events
	 * are not forwarded to the pen effect.
	 */
	private boolean mIsMultiTouch = false;
	private SharedPreferences mSharedPreferences;
	/**
	 * The path starts at each `ACTION_DOWN` and grows only while the engine reports drawing.
	 * `isSkippedLongpress` measures it with `mTouchMeasure` against `mMinStrokeLength`.
	 */
	private Path mTouchPath;
	private float mMinStrokeLength;
	private PathMeasure mTouchMeasure;
	/**
	 * Set by a drawing touch and cleared when pen settings or the tool-type action change.
	 * `isTouchedAfterPenSetting` exposes it.
	 */
	private boolean mIsTouched;
	private UndoRedoTask mUndoRedoTask;
	/**
	 * Holds the text box content captured when the box gains focus; on blur it is compared with
	 * the new text for analytics, then cleared.
	 */
	private String mTextBoxStr;
	/**
	 * Holds the last masked action seen by `onTouchEvent`. `UndoRedoTask` polls it from its
	 * background thread to decide when to stop.
	 */
	private int mAction;

	/**
	 * Builds the setting, pen-effect and context-menu helpers and registers their callbacks before
	 * calling `Native_init`. It also captures the current thread id, which `onVisibleChanged`
	 * later compares against.
	 */
	public WritingManager(long nativeHandle, Context context, View view) {
		this.nativeWriting = nativeHandle;
		mContext = context;
		mView = view;

		mSettingViewManager = new WritingSettingViewManager(mContext, mView);
		// Each setting callback returns early, or returns 0, while the handle is 0; otherwise it
		// forwards its arguments unchanged to the matching native call.
		mSettingViewManager.setActionListener(new WritingSettingViewManager.SettingActionListener() {
			@Override
			public void onRequestStopPlayingVideo() {
				stopPlayingVideo();
			}

			@Override
			public void onRequestSetPenSettingInfo(String penJsonInfo, float zoomRatio, int unifiedWidthPixel, String toolTypeActionJsonInfo, boolean isVelocityEnabled, boolean isLoggingAble) {
				if (nativeWriting == 0) {
					return;
				}

				Native_setPenSettingInfo(nativeWriting, penJsonInfo, zoomRatio, unifiedWidthPixel, toolTypeActionJsonInfo, isVelocityEnabled, isLoggingAble);
				// 펜 세팅 변경 후 아무 것도 터치하지 않아도 로깅하는 문제 방지.
				mIsTouched = false;
				// The same pen JSON and zoom ratio are also given to the pen effect for haptic
				// feedback.
				if (mPenEffect != null) {
					mPenEffect.setHapticPenInfo(penJsonInfo, zoomRatio);
				}
			}

			@Override
			public void onRequestSetRemoverSettingInfo(int eraserType, float size) {
				if (nativeWriting == 0) {
					return;
				}

				Native_setRemoverSettingInfo(nativeWriting, eraserType, size);
				if (mPenEffect != null) {
					// The eraser size is mirrored to the pen effect for haptics, as with pen info.
					mPenEffect.setHapticRemoverInfo(size);
				}
			}

			@Override
			public void onRequestSetToolTypeAction(int actionType, int pressLevel) {
				if (nativeWriting == 0) {
					return;
				}

				Native_setToolTypeAction(nativeWriting, actionType, pressLevel);
				// Like a pen setting change, a new tool-type action clears `mIsTouched` so logging
				// waits for a fresh touch.
				mIsTouched = false;
			}

			@Override
			public int onRequestGetToolTypeAction(int type) {
				if (nativeWriting == 0) {
					return 0;
				}

				return Native_getToolTypeAction(nativeWriting, type);
			}

			@Override
			public void onRequestSetSelectionSettingInfo(int mode) {
				if (nativeWriting == 0) {
					return;
				}

				Native_setSelectionSettingInfo(nativeWriting, mode);
			}

			@Override
			public void onRequestSetTextSettingInfo(int style, int size, int color, int align, int lineSpace,
			                                        String typefaceName, boolean pen, int paragraphDirection,
			                                        float paragraphIndentFirst, int ruleMode, float ruleInterval,
			                                        int ruleColor) {
				if (nativeWriting == 0) {
					return;
				}

				Native_setTextSettingInfo(nativeWriting, style, size, color, align,  lineSpace,
						typefaceName, pen, paragraphDirection, paragraphIndentFirst, ruleMode, ruleInterval, ruleColor);
			}

			@Override
			public void onRequestSetSettingVisible(int type, boolean visible) {
				if (nativeWriting == 0) {
					return;
				}

				Native_setSettingVisible(nativeWriting, type, visible);
			}

			@Override
			public void onRequestClearAll() {
				if (nativeWriting == 0) {
					return;
				}

				Native_clearAll(nativeWriting);
			}

			@Override
			public void onCloseControl() {
				if (nativeWriting == 0) {
					return;
				}

				// The native control is closed first, then any playing video is stopped.
				Native_closeControl(nativeWriting);
				stopPlayingVideo();
			}
		});

		mPenEffect = new WritingPenEffect(mContext);
		// The pen effect pulls the zoom ratio and page doc through these callbacks, so it sees the
		// latest values from `onZoom` and the engine rather than copies.
		mPenEffect.setListener(new WritingPenEffect.PenEffectListener() {
			@Override
			public float onRequestZoomRatio() {
				return mZoomRatio;
			}

			@Override
			public SpenPageDoc onRequestPageDoc() {
				return getPageDoc();
			}
		});

		mContextMenu = new SpenComposerContextMenu(mView, new SpenComposerContextMenu.ComposerContextMenuListener() {
			@Override
			public boolean onCreateActionMode(Object object, Menu menu) {
				if (mSpenWritingControlListener != null) {
					mSpenWritingControlListener.onCreateActionMode(object, menu);
				}
				return true;
			}

			@Override
			public boolean onActionItemClicked(Object object, MenuItem item) {
				if (mSpenWritingControlListener != null) {
					return mSpenWritingControlListener.onActionItemClicked(object, item);
				}
				return false;
			}

			@Override
			public void onContextMenuDeleted() {
			}
		});

		// Registers this instance together with the handle with the engine before any other native
		// call is made.
		Native_init(this, nativeWriting);
		// Uses the default locale's language at construction time; the flag is true only for the
		// code "ar".
		Native_enableArabicLanguage(nativeWriting, Locale.getDefault().getLanguage().equals("ar"));
		mTouchPath = new Path();
		mTouchMeasure = new PathMeasure();
		mMinStrokeLength = MIN_STROKE_LENGTH * mContext.getResources().getDisplayMetrics().density; // dpi 에서 px 변경
		mThreadId = Thread.currentThread().getId();

		mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + PREFERENCE_NAME, Context.MODE_PRIVATE);
		// With no stored value, the guide text is shown.
		boolean bfloatover = mSharedPreferences.getBoolean(KEY_EASYWRITINGPAD_GUIDE_TEXT, true);
		Native_setGuideTextVisible(nativeWriting, bfloatover);
	}

	public void setActionListener(SpenWritingControlListener actionListener) {
		mSpenWritingControlListener = actionListener;
	}

	public SpenWritingControlListener getActionListener() {
		return mSpenWritingControlListener;
	}

	public void setDvfsManager(SpenDvfsManager dvfsManager) {
		mDvfsManager = dvfsManager;
	}

	/**
	 * Finalizes the engine first and zeroes the handle so guarded methods become no-ops, then
	 * dismisses the dialog and closes each helper. `mContext` and `mView` are nulled too, so
	 * methods that use them without a check, such as `onTextBoxFocusChanged`, `playVideo` and
	 * `onShowRemoverMessage`, need a manager that has not been closed.
	 */
	public void close() {
		if (nativeWriting != 0) {
			Native_finalize(nativeWriting);
			nativeWriting = 0;
		}

		mSpenWritingControlListener = null;
		mComposerActionListener = null;

		if (mTextPopupDialog != null) {
			if (mTextPopupDialog.isShowing()) {
				mTextPopupDialog.dismiss();
			}
			mTextPopupDialog = null;
		}

		if (mObjectRuntimeVideo != null) {
			mObjectRuntimeVideo.close();
			mObjectRuntimeVideo = null;
		}

		if (mContextMenu != null) {
			mContextMenu.hideContextMenu();
			mContextMenu.close();
			mContextMenu = null;
		}

		if (mPenEffect != null) {
			mPenEffect.close();
			mPenEffect = null;
		}

		if (mSettingViewManager != null) {
			mSettingViewManager.close();
			mSettingViewManager = null;
		}

		mDvfsManager = null;
		mContext = null;
		mView = null;
		mCanvasLayout = null;
		mSharedPreferences = null;
	}

	public void setCanvasLayout(ViewGroup canvasLayout) {
		// A null layout keeps the previous `mCanvasLayout`, but the setting manager still receives
		// the argument as given.
		if (canvasLayout != null) {
			mCanvasLayout = canvasLayout;
		}

		if (mSettingViewManager != null) {
			mSettingViewManager.setCanvasLayout(canvasLayout);
		}
	}

	public void setSettingContainer(ViewGroup container) {
		if (mSettingViewManager != null) {
			mSettingViewManager.setSettingContainer(container);
		}
	}

	public WritingSettingViewManager getSettingViewManager() {
		return mSettingViewManager;
	}

	/**
	 * `visible` is only logged here; the setting manager gets the type, the touchable flag and the
	 * clicked rect.
	 */
	private void settingVisible(int type, boolean visible, boolean settingTouchable, RectF clickedRect) {
		Log.d(TAG, "settingVisible type :" + type + ", visible :" + visible + ", toolbarRect :" + clickedRect);

		// developer can change visible status about a setting view.
		if (mSettingViewManager != null) {
			mSettingViewManager.settingVisible(type, settingTouchable, clickedRect);
		}
	}

	private void onVisibleChanged(int type) {
		// Opens the given setting type with touchable false and no anchor rect; `closeSetting`
		// passes type 0.
		onVisibleChanged(type, true, false, null);
	}

	private void onVisibleChanged(final int type, final boolean visible, final boolean settingTouchable, final RectF clickedRect) {
		if (mView == null) {
			return;
		}
		Log.d(TAG, "onVisibleChanged type :" + type + ", visible :" + visible + ", toolbarRect :" + clickedRect);

		// On the constructor's thread the change is applied at once. From any other thread it is
		// posted to `mView`'s message queue and runs later.
		if (Thread.currentThread().getId() != mThreadId) {
			mView.post(new Runnable() {
				@Override
				public void run() {
					settingVisible(type, visible, settingTouchable, clickedRect);
				}
			});
		} else {
			settingVisible(type, visible, settingTouchable, clickedRect);
		}
	}

	private void rearrageSettingView(int type, RectF toolbarRect) {
		if (mSettingViewManager != null) {
			mSettingViewManager.rearrangeSettingView(type, toolbarRect);
		}
	}


	private void onControlFocusChanged(boolean isFocused) {
		Log.d(TAG, "onControlFocusChanged " + isFocused);
		if (mSpenWritingControlListener != null) {
			mSpenWritingControlListener.onControlFocusChanged(isFocused);
		}
	}

	/**
	 * On focus, creates a new `WritingTextBox` for the shape, wires its listeners, focuses it,
	 * shows the soft keyboard and adds it to `mCanvasLayout`, which must already be set through
	 * `setCanvasLayout`. On blur, it hides and closes the box, then logs whether the text changed.
	 * The listener is notified last in both cases.
	 */
	private void onTextBoxFocusChanged(SpenObjectShape shape, boolean isFocused) {
		Log.d(TAG, "onTextBoxFocusChanged " + isFocused);
		if (isFocused) {
			if (shape != null) {
				// Keeps the text as it was on focus, for the change check on blur.
				mTextBoxStr = shape.getText();
			}

			mTextBox = new WritingTextBox(mContext);
			mTextBox.setObjectText(shape);

			mTextBox.setActionListener(new WritingTextBox.TextBoxActionListener() {
				@Override
				public void onUpdateSettingInfo(SpenSettingTextInfo textInfo) {
					// Sizes coming from the box are converted from native to API units before the
					// listener sees them.
					convertTextSettingInfo(textInfo, false, true);
					if (mSpenWritingControlListener != null) {
						mSpenWritingControlListener.onTextSpanChanged(textInfo);
					}
				}

				@Override
				public void onCloseControl() {
					Native_closeControl(nativeWriting);
					stopPlayingVideo();
				}
			});

			mTextBox.setContextMenuListener(new WritingTextBox.ContextMenuListener() {
				@Override
				public void onRequestShowContextMenu(ContextMenu menu) {
					if (mSpenWritingControlListener != null) {
						mSpenWritingControlListener.onCreateContextMenu(menu);
					}

					if (mTextBox != null) {
						// The text box supplies the position used later by `getPasteLocation`.
						mContextMenuPos = mTextBox.getDexPopupPos();
					}
				}

				@Override
				public void onRequestShowContextMenu(boolean visible, RectF rect) {
					Log.i(TAG, "onRequestShowContextMenu() visible : " + visible);
					// In desktop mode the floating menu is neither shown nor hidden here.
					if (mContextMenu != null && !SpenContext.isDesktopMode()) {
						if (visible) {
							mContextMenu.showContextMenu(rect);
							// Menu type 3 marks a text-box menu; `setScreenSize` uses it to
							// re-anchor the menu to the text box's selected rect.
							mContextMenu.setMenuType(3);
						} else {
							mContextMenu.hideContextMenu();
							mContextMenu.setMenuType(0);
						}
					}
				}

				@Override
				public boolean isContextMenuShown() {
					return mContextMenu != null && mContextMenu.isShowing();
				}
			});
			mTextBox.setSoftInputListener(new WritingTextBox.SoftInputListener() {
				@Override
				public boolean onShowSoftInput(boolean show) {
					if(mSpenWritingControlListener != null) {
						return mSpenWritingControlListener.onShowSoftInput(show);
					}
					return false;
				}

				@Override
				public boolean onShowClipboard(boolean show) {
					if(mSpenWritingControlListener != null) {
						return mSpenWritingControlListener.onShowClipboard(show);
					}
					return false;
				}

				@Override
				public boolean onKeyShortcut(int keyCode, KeyEvent event) {
					if(mSpenWritingControlListener != null) {
						return mSpenWritingControlListener.onKeyShortcut(keyCode, event);
					}
					return false;
				}

				@Override
				public boolean onPerformContextMenuAction(int id) {
					if(mSpenWritingControlListener != null) {
						return mSpenWritingControlListener.onPerformContextMenuAction(id);
					}
					return false;
				}

			});
			mTextBox.setFocusable(true);
			mTextBox.setClickable(true);
			mTextBox.requestFocus();
			mTextBox.showSoftInput();
			mCanvasLayout.addView(mTextBox);
		} else {
			if (mTextBox != null) {
				mTextBox.hideSoftInput();
				mTextBox.close();
				mTextBox = null;
			}

			if (shape != null) {
				// The analytics event id depends only on whether the shape is a plain text box
				// object.
				int eventId = shape.getType() == SpenObjectBase.TYPE_TEXT_BOX ? SpenAnalyticsUtil.EVENT_EDIT_PEN_TEXTBOX : SpenAnalyticsUtil.EVENT_EDIT_PEN_SHAPE_OBJECT_TEXTBOX;
				String str = shape.getText();
				// Text is treated as edited when the before and after strings differ, or when only
				// one of them is null. For example, "ab" to "ab" logs `EXTRA_NONE`, while null to
				// "a" logs `EXTRA_EDIT`.
				if (mTextBoxStr != null && str != null) {
					if (str.compareTo(mTextBoxStr) != 0) {
						SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, eventId, SpenAnalyticsUtil.EXTRA_EDIT);
					} else {
						SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, eventId, SpenAnalyticsUtil.EXTRA_NONE);
					}
				} else if (mTextBoxStr == null && str == null) {
					SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, eventId, SpenAnalyticsUtil.EXTRA_NONE);
				} else {
					SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, eventId, SpenAnalyticsUtil.EXTRA_EDIT);
				}
			}

			mTextBoxStr = null;
		}

		if (mSpenWritingControlListener != null) {
			mSpenWritingControlListener.onTextBoxFocusChanged(isFocused);
		}
	}

	public void setContextMenuPos(PointF position) {
		mContextMenuPos = position;
	}

	/**
	 * Returns false when desktop mode is on or when the listener's `onPreCreateActionMode` claims
	 * the event, and true otherwise. Showing the menu records its top-left for pasting and sets
	 * menu type 2, which `setScreenSize` uses to re-anchor the menu to `Native_getControlRect`.
	 */
	private boolean onContextMenu(boolean visible, float left, float top, float right, float bottom) {
		Log.d(TAG, "onContextMenu visible:" + visible + "   rect = " + left + ", " + top + ", " + right + ", " + bottom );

		if (SpenContext.isDesktopMode()) {
			Log.d(TAG, "onContextMenu isDesktopMode : true");
			return false;
		}

		if (!visible) {
			if (mContextMenu != null) {
				mContextMenu.hideContextMenu();
				mContextMenu.setMenuType(0);
			}
		} else {
			if (mSpenWritingControlListener != null && mSpenWritingControlListener.onPreCreateActionMode()) {
				Log.d(TAG, "onContextMenu onPreCreateActionMode returns true.");
				return false;
			}

			mContextMenuPos.set(left, top);
			mContextMenu.showContextMenu(new RectF(left, top, right, bottom));
			mContextMenu.setMenuType(2);
		}

		return true;
	}

	private void onZoom(float deltaX, float deltaY, float zoom) {
		Log.d(TAG, "onZoom deltaX :" + deltaX +", deltaY :" + deltaY + ", zoomRatio : " + zoom);

		// Pan is stored on every call. The zoom is kept only if it is at least `Float.MIN_VALUE`,
		// the smallest positive float, so 0 or a negative value keeps the previous ratio while 1.5
		// replaces it.
		mPan.x = deltaX;
		mPan.y = deltaY;

		if (zoom >= Float.MIN_VALUE) {
			mZoomRatio = zoom;
		}
	}

	private void onLayout(int width, int height) {
		Log.d(TAG, "onLayout width :" + width + ", height :" + height);
	}

	private void onMoreButtonDown(String text) {
		// Null or empty text is logged and dropped. Otherwise only the text's length is logged
		// before it is passed on.
		if (text == null || text.isEmpty()) {
			Log.e(TAG, "onMoreButtonDown invalid argument");
			return;
		}

		Log.d(TAG, "onMoreButtonDown : textLen = " + text.length());

		if (mSpenWritingControlListener != null) {
			mSpenWritingControlListener.onMoreButtonDown(text);
		}
	}

	public void setToolTypeAction(int toolType) {
		// Clears `mIsTouched`, the same way the setting callbacks do.
		mIsTouched = false;
	}

	public boolean isControlShown() {
		// Reports true when the engine fills the list with at least one control object; it reports
		// false when the handle is 0.
		if (nativeWriting != 0) {
			ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();
			Native_getControlObject(nativeWriting, objects);
			if (objects.size() > 0) {
				return true;
			}
		}
		return false;
	}

	public void closeControl() {
		if (nativeWriting != 0) {
			Native_closeControl(nativeWriting);
		}
	}

	public void updateCanvas() {
		Native_updateCanvas(nativeWriting);
	}

	public RectF getDrawnRect() {
		return Native_getSelectedRect(nativeWriting);
	}

	/**
	 * These text helpers act on the focused text box and do nothing when none exists.
	 */
	public void appendText(String text) {
		if (mTextBox != null) {
			mTextBox.appendText(text);
		}
	}

	public void removeText() {
		if (mTextBox != null) {
			mTextBox.removeText();
		}
	}

	public String getSelectedText() {
		if (mTextBox != null) {
			return mTextBox.getText(true);
		}
		return null;
	}

	public void selectAllText() {
		if (mTextBox != null) {
			mTextBox.selectAll();
			mTextBox.update();
		}
	}

	public boolean canSelectAllText() {
		return (mTextBox != null) && mTextBox.canSelectAllText();
	}

	/**
	 * Converts a text size between API and native units. The ratio is 3, or page width / 360 when
	 * `checkPageDoc` is set; with `checkPageDoc` and no page doc, nothing changes. API to native
	 * multiplies; native to API divides only positive sizes. The result is then rounded by adding
	 * 0.5 and truncating. For example, a page width of 1440 gives ratio 4, so API 12 becomes 48,
	 * and native 50 becomes 12.5, which rounds to 13.
	 */
	private void convertTextSettingInfo(SpenSettingTextInfo textInfo, boolean isAPItoNative, boolean checkPageDoc) {
		if (textInfo == null) {
			return;
		}

		Log.i(TAG, "info.size: " + textInfo.size + ", toPixel: " + isAPItoNative + ", usePageDoc: " + checkPageDoc);
		float APP_TO_PAN_RATIO = 3.0f;

		if (checkPageDoc) {
			SpenPageDoc pageDoc = getPageDoc();
			if (pageDoc == null) {
				return;
			}

			APP_TO_PAN_RATIO = pageDoc.getWidth() / 360.0f;
		}

		if (isAPItoNative) {    // Native
			textInfo.size *= APP_TO_PAN_RATIO;
		} else {                // API
			if (textInfo.size > 0) {
				textInfo.size /= APP_TO_PAN_RATIO;
			}
		}
		textInfo.size = (int) (textInfo.size + 0.5d);
	}

	public void setTextSettingInfo(SpenSettingTextInfo textInfo, SpenWritingControl.TextSpanType type) {
		// Converts to native units in place before the text box applies the info, so the caller's
		// object is changed.
		convertTextSettingInfo(textInfo, true, true);

		if (mTextBox != null) {
			mTextBox.setTextSettingInfo(textInfo, type);
		}
	}

	/**
	 * Maps the stored screen position to page coordinates: subtract the engine's start position,
	 * then divide by zoom. For example, a position of (300, 500), start (100, 0) and zoom 2 give
	 * (100, 250). Returns null without a page doc.
	 */
	public PointF getPasteLocation() {
		SpenPageDoc pageDoc = Native_getPageDoc(nativeWriting);
		if (pageDoc == null || mContextMenuPos == null) {
			return null;
		}

		PointF startPos = Native_getStartPos(nativeWriting);
		PointF point = new PointF(mContextMenuPos.x, mContextMenuPos.y);
		point.offset(-startPos.x, -startPos.y);
		point.x /= mZoomRatio;
		point.y /= mZoomRatio;

		return point;
	}

	public void stopActionMode() {
		if (mContextMenu != null && mContextMenu.isShowing()) {
			mContextMenu.hideContextMenu();
		}

		if (mTextBox != null) {
			// Collapses the selection to its end, which clears the highlighted range but keeps the
			// cursor where the selection ended.
			int selEnd = mTextBox.getSelectionEnd();
			mTextBox.setSelection(selEnd, selEnd);
			mTextBox.update();
		}
	}

	/**
	 * Plays the video named by the object's "VideoPath" extra. Returns false if the handle is 0,
	 * the path is missing or empty, the file does not exist or the player fails to start. The
	 * player is created once, inside `mView`'s parent, and reused for later calls.
	 */
	public boolean playVideo(SpenObjectBase object) {
		if (nativeWriting == 0) {
			return false;
		}

		String path = object.getExtraDataString("VideoPath");

		if (path == null || path.isEmpty()) {
			Log.d(TAG, "playVideo : Invalid file path");
			return false;

		}

		File file = new File(path);
		Log.d(TAG, "playVideo : Video path = " + path);
		if (!file.exists()) {
			Log.d(TAG, "playVideo : File does not exist");
			return false;

		}

		boolean ret = true;
		if (mObjectRuntimeVideo == null) {
			mObjectRuntimeVideo = new WritingObjectRuntimeVideo(mContext, (ViewGroup) mView.getParent());
		}

		// The object's page rect is turned into view coordinates before the engine moves it into
		// the visible area.
		RectF rect = getRelativeRect(object.getRect());
		Native_moveIntoScreen(nativeWriting, rect);

		// Positioning uses the current pan, zoom and start position; `setScreenSize` repeats this
		// after a resize while the video plays.
		mObjectRuntimeVideo.setPosition(mPan, mZoomRatio, Native_getStartPos(nativeWriting));
		mObjectRuntimeVideo.setActionListener(new WritingObjectRuntimeVideo.ActionListener() {
			@Override
			public void onUpdate() {
				updateCanvas();
			}

			@Override
			public void onCloseControl() {
				if (nativeWriting != 0) {
					Native_closeControl(nativeWriting);
				}
			}

			@Override
			public void onCompleted() {
				if (nativeWriting == 0) {
					return;
				}

				SpenPageDoc pageDoc = Native_getPageDoc(nativeWriting);
				// When playback completes, the object is selected again on the page.
				if (pageDoc != null && object != null) {
					pageDoc.selectObject(object);
				}
			}
		});

		if (mObjectRuntimeVideo.start(object) == false) {
			Log.d(TAG, "playVideo : Failed to start the video");
			ret = false;
		}

		return ret;
	}

	private void stopPlayingVideo() {
		if (mObjectRuntimeVideo == null) {
			return;
		}

		// Does nothing when no player was ever created or when it is not playing.
		if (mObjectRuntimeVideo.isPlay()) {
			mObjectRuntimeVideo.stop();
		}
	}

	/**
	 * Returns an info object whose fields stay null when the handle is 0 or the selected rect is
	 * null or empty. Otherwise it makes an ARGB_8888 bitmap sized from the rect (fractions
	 * truncated, so a width of 120.7 gives 120 px), clears it to transparent, and lets the engine
	 * draw the selection into it and fill the object list.
	 */
	public ThumbnailInfo getSelectedData() {
		ThumbnailInfo info = new ThumbnailInfo();

		if (nativeWriting == 0) {
			return info;
		}

		info.drawnRect = Native_getSelectedRect(nativeWriting);
		Log.d(TAG, "getSelectedData() rect : " + info.drawnRect);

		if (info.drawnRect != null && !info.drawnRect.isEmpty()) {
			info.thumbnail = Bitmap.createBitmap((int) info.drawnRect.width(),
					(int) info.drawnRect.height(), Bitmap.Config.ARGB_8888);
			info.thumbnail.eraseColor(0);
			info.objectList = new ArrayList<SpenObjectBase>();
			Native_getSelectedData(nativeWriting, info.thumbnail, info.objectList, info.drawnRect);
		}

		return info;
	}

	private boolean isWritingDrawing() {
		return (nativeWriting != 0) && Native_isWritingDrawing(nativeWriting);
	}

	public boolean isWritingTextBoxFocused() {
		return (mTextBox != null) && mTextBox.isFocused();
	}

	public void registerPensoundSolution() {
		if (mPenEffect != null) {
			mPenEffect.setHapticEnabled(true);
		}
	}

	public void unregisterPensoundSolution() {
		if (mPenEffect != null) {
			mPenEffect.setHapticEnabled(false);
		}
	}

	public void onPreTouchEvent(MotionEvent event) {
		// Only pointer 0 with a stylus tool type is considered. `getAction()` is compared
		// unmasked, so only a primary down or up matches, not pointer-down events.
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mDvfsManager != null) {
					long time = SystemClock.uptimeMillis();
					// A performance boost is acquired on stylus down and released on stylus up;
					// the log records how long acquiring took.
					mDvfsManager.acquire(1);
					Log.d(TAG, "PenLatency::dvfs acquire time:" + (SystemClock.uptimeMillis() - time));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mDvfsManager != null) {
					mDvfsManager.release();
				}
			}
		}
	}

	/**
	 * Records the action for `UndoRedoTask`, handles down and up bookkeeping, and then, only while
	 * the engine reports drawing, notifies the listener of the down, extends the stroke path, sets
	 * `mIsTouched` and forwards the event to the pen effect. The engine's action is read before
	 * any of this, and the pen effect receives it as `lastAction`.
	 */
	public void onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int lastAction = Native_getAction(nativeWriting);

		mAction = action;

		if (action == MotionEvent.ACTION_DOWN) {
			// A down while the control's menu is showing, with no text box and nothing selected on
			// the page, closes the control and hides the menu.
			if (mContextMenu != null && mContextMenu.isShowing() && mTextBox == null) {
				SpenPageDoc pageDoc = getPageDoc();
				if (pageDoc != null) {
					ArrayList<SpenObjectBase> list = pageDoc.getSelectedObject();
					if (list == null || list.size() == 0) {
						Native_closeControl(nativeWriting);
						mContextMenu.hideContextMenu();
					}
				}
			}
			stopPlayingVideo();

			// Each new gesture starts a fresh path at the down point, so `isSkippedLongpress`
			// measures only the current stroke.
			mTouchPath.rewind();
			mTouchPath.moveTo(event.getX(), event.getY());

			mIsMultiTouch = false;

		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			mIsMultiTouch = true;
		}

		// The listener hears every up or cancel, even when the engine is not drawing.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mSpenWritingControlListener != null) {
				mSpenWritingControlListener.onDrawing(action);
			}
			// Pen settings are logged once per focus period, after the first stroke ends, and only
			// when the tool-type action for this pointer's tool is 2.
			if (mIsTouched && !mIsFirstWriting) {
				// 펜 동작일 때 펜 세팅 정보를 로깅한다.
				if (mSettingViewManager != null && mSettingViewManager.getToolTypeAction(event.getToolType(0)) == 2) {
					mSettingViewManager.updateGSIMLoggingPenSettingInfo();
				}
				mIsFirstWriting = true;
				mIsTouched = true;
			}
			mIsMultiTouch = false;
		}

		boolean isWritingDrawing = isWritingDrawing();

		// The steps below run only while the engine is in its drawing state.
		if (!isWritingDrawing) {
			return;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			if (mSpenWritingControlListener != null) {
				mSpenWritingControlListener.onDrawing(action);
			}
		}
		mTouchPath.lineTo(event.getX(), event.getY());
		mIsTouched = true;

		if (mPenEffect != null && mIsMultiTouch == false) {
			mPenEffect.onTouchEvent(event, lastAction);
		}
	}

	/**
	 * Passes the new size to the pen effect. After 100 ms it re-anchors a visible context menu:
	 * type 2 uses the engine's control rect, type 3 uses the text box's selected rect (and does
	 * nothing if that is null), and any other type keeps the menu's own content rect. A playing
	 * video is repositioned after the same delay.
	 */
	public void setScreenSize(int w, int h) {
		Log.d(TAG, "setScreenSize w:" + w + " h:" + h);

		if (mPenEffect != null) {
			mPenEffect.setScreenSize(w, h, 0, 0);
		}

		if (mContextMenu != null && mContextMenu.isShowing()) {
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mContextMenu != null) {
						RectF rect = mContextMenu.getContentRect();
						int type = mContextMenu.getMenuType();
						if (type == 2) {
							rect = Native_getControlRect(nativeWriting);
						} else if (type == 3 && mTextBox != null) {
							rect = mTextBox.getSelectedRect();
							if (rect == null) {
								return;
							}
						}

						mContextMenuPos.set(rect.left, rect.top);

						mContextMenu.setContentRect(rect);
					}
				}
			}, 100);
		}

		if (mObjectRuntimeVideo != null && mObjectRuntimeVideo.isPlay() && nativeWriting != 0) {
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mObjectRuntimeVideo.setPosition(mPan, mZoomRatio, Native_getStartPos(nativeWriting));
					mObjectRuntimeVideo.updateRect();
				}
			}, 100);
		}

	}

	public void setFocus(boolean isFocused) {
		mIsFocused = isFocused;

		// Gaining focus re-arms the one-time pen-setting logging in `onTouchEvent`.
		if (isFocused) {
			mIsFirstWriting = false;
		}
	}

	public boolean isFocused() {
		return mIsFocused;
	}

	/**
	 * Returns whether the color spuit, pen, remover or selection setting was showing, then
	 * requests setting type 0. It reads `mSettingViewManager` without a null check, so it needs a
	 * manager that has not been closed.
	 */
	public boolean closeSetting() {
		boolean retVal = mSettingViewManager.isColorSpuitShown();
		retVal |= mSettingViewManager.isPenSettingViewShown();
		retVal |= mSettingViewManager.isRemoverSettingViewShown();
		retVal |= mSettingViewManager.isSelectionSettingViewShown();

		onVisibleChanged(0);
		return retVal;
	}

	private void onColorPicker(int type) {
		if (mSettingViewManager != null) {
			mSettingViewManager.setColorPicker(type);
		}
	}

	public SpenPageDoc getPageDoc() {
		return Native_getPageDoc(nativeWriting);
	}

	/**
	 * The ids are what `saveState` stores in slot 0. `getTypeById` scans the values in order and
	 * returns `NONE` for an unknown id.
	 */
	enum SaveInstanceState {
		NONE(0), SETTING_PEN(1), SETTING_REMOVER(2), SETTING_SELECTION(3), SETTING_COLORPICKER_POPUP(4), SETTING_COLORPICKER_SPOID(5), ZOOMPAD(6);

		private int mId;

		SaveInstanceState(int id) {
			this.mId = id;
		}

		public int getId() {
			return mId;
		}

		public static SaveInstanceState getTypeById(int id) {
			SaveInstanceState[] values = SaveInstanceState.values();
			int count = values.length;
			for (int i = 0; i < count; i++) {
				if (values[i].getId() == id) {
					return values[i];
				}
			}
			return NONE;
		}
	}

	/**
	 * Later checks overwrite earlier ones, so the priority is spuit, then color picker popup, then
	 * selection, remover and pen. An open easy writing pad overrides all of them. For example,
	 * with two controlled objects at page indices 4 and 7 the list is [state id, action, 2, 4, 7].
	 */
	public ArrayList<Integer> saveState() {
		SaveInstanceState state = SaveInstanceState.NONE;
		if (mSettingViewManager != null) {
			if (mSettingViewManager.isPenSettingViewShown()) {
				state = SaveInstanceState.SETTING_PEN;
			}

			if (mSettingViewManager.isRemoverSettingViewShown()) {
				state = SaveInstanceState.SETTING_REMOVER;
			}

			if (mSettingViewManager.isSelectionSettingViewShown()) {
				state = SaveInstanceState.SETTING_SELECTION;
			}

			if (mSettingViewManager.isColorPickerPopupShown()) {
				state = SaveInstanceState.SETTING_COLORPICKER_POPUP;
			}

			if (mSettingViewManager.isColorSpuitShown()) {
				state = SaveInstanceState.SETTING_COLORPICKER_SPOID;
			}
		}

		if (Native_isEasyWritingPadEnabled(nativeWriting)) {
			Log.d(TAG, "Native_isEasyWritingPadEnabled() = true");
			state = SaveInstanceState.ZOOMPAD;

		} else	{
			Log.d(TAG, "Native_isEasyWritingPadEnabled() = false");
		}


		ArrayList<Integer> value = new ArrayList<Integer>();
		value.add(RESTORE_ID, state.getId());
		value.add(RESTORE_ACTION, Native_getAction(nativeWriting));

		SpenPageDoc page = getPageDoc();
		if (page != null) {
			ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();
			Native_getControlObject(nativeWriting, objects);
			int count = objects.size();
			// Counts of 100 or more store a count of 0, so no selection is restored.
			if (count < 100) {
				value.add(RESTORE_CONTROL, count);
				if (objects.size() > 0) {
					// check empty text box
					if (objects.size() == 1) {
						SpenObjectBase base = objects.get(0);
						// A single object of type 2 is treated as a text box. It counts as empty
						// when hint text and the template property are off and its text is empty.
						// In that case the list becomes [state id, action, 1, -444, top].
						if (base.getType() == 2) {
							SpenObjectTextBox textBox = (SpenObjectTextBox) base;
							if (!textBox.isHintTextEnabled() && !textBox.getTemplateProperty()
									&& TextUtils.isEmpty(textBox.getText())) {
								// empty text box
								Log.d(TAG, "saveState empty textbox");
								value.add(RESTORE_CONTROL + 1, RESTORE_EMPTH_TEXTBOX);
								value.add(RESTORE_CONTROL + 2, (int) textBox.getRect().top);
								return value;
							}
						}
					}

					// normal case
					try {
						// Object indices follow the count, starting at slot 3. If an exception
						// occurs, it is logged and no further indices are added.
						int index = 1;
						Iterator<SpenObjectBase> it = objects.iterator();
						while (it.hasNext()) {
							value.add(RESTORE_CONTROL + index, page.getObjectIndex(it.next()));
							++index;
						}
					} catch (Exception e) {
						Log.e(TAG, "saveState", e);
					}
				}
			} else {
				value.add(RESTORE_CONTROL, 0);
			}
		} else {
			value.add(RESTORE_CONTROL, 0);
		}
		return value;
	}

	/**
	 * Reopens the saved setting view, restores the engine action and rebuilds the control. An
	 * empty-text-box entry reads the saved top from slot `RESTORE_CONTROL + 2`, passes it to
	 * `Native_makeControl` and returns at once. Otherwise the listed objects are selected and a
	 * control is made with 0.
	 */
	public void restoreState(ArrayList<Integer> value) {
		if (value == null) {
			return;
		}

		SaveInstanceState state = SaveInstanceState.getTypeById(value.get(RESTORE_ID));

		switch (state) {
			case SETTING_PEN:
				onVisibleChanged(1);
				break;

			case SETTING_REMOVER:
				onVisibleChanged(2);
				break;

			case SETTING_SELECTION:
				onVisibleChanged(3);
				break;

			case SETTING_COLORPICKER_POPUP:
				if (mSettingViewManager != null) {
					mSettingViewManager.showColorPickerPopup();
				}
				break;

			case SETTING_COLORPICKER_SPOID:
				if (mSettingViewManager != null) {
					mSettingViewManager.showColorSpuit();
				}
				break;

			case ZOOMPAD:
				// nothing to restore
				break;

			default:
				break;
		}

		Native_setAction(nativeWriting, value.get(RESTORE_ACTION));

		SpenPageDoc page = getPageDoc();
		if (page != null) {
			int count = value.get(RESTORE_CONTROL);
			ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();
			for (int i = 1; i <= count; ++i) {
				int index = value.get(RESTORE_CONTROL + i);

				// check empty text box
				if (index == RESTORE_EMPTH_TEXTBOX) {
					float scrollY = value.get(RESTORE_CONTROL + 2);
					Log.d(TAG, "restoreState empty textbox");
					Native_makeControl(nativeWriting, scrollY);
					return;
				}
				objects.add(page.getObject(index));
			}

			if (objects.size() > 0) {
				page.selectObject(objects);
				Native_makeControl(nativeWriting, 0);
			}
		}
	}

	private void onShowRemoverMessage() {
		Log.d(TAG, "onShowRemoverMessage");
		// Any previous toast is cancelled first, so only the newest message stays on screen.
		if (mRemoverToastMessage != null) {
			mRemoverToastMessage.cancel();
		}

		mRemoverToastMessage = Toast.makeText(mContext, mContext.getResources()
				.getString(R.string.pen_string_unable_to_erase_heavy_lines), Toast.LENGTH_SHORT);
		mRemoverToastMessage.show();
	}

	public void setComposerActionListener(SpenActionListener actionListener) {
		mComposerActionListener = actionListener;
	}

	/**
	 * Forwards to the composer listener's `zoomIn` or `zoomOut` while holding this object's
	 * monitor; without a listener it only logs.
	 */
	private synchronized void onZoomInOut(boolean isZoomIn) {
		Log.d(TAG, "onZoomInOut : " + isZoomIn);
		if(mComposerActionListener != null) {
			if (isZoomIn) {
				mComposerActionListener.zoomIn();
			} else {
				mComposerActionListener.zoomOut();
			}
		}
	}

	/**
	 * Collects hypertext spans: custom links first, then phone numbers longer than 6 characters,
	 * then date and time matches. It returns that span's hypertext type, writing its start and end
	 * into `pos.x` and `pos.y`, only when exactly one span was found. With none, or more than one,
	 * it returns 0 and leaves `pos` untouched.
	 */
	private int checkHyperText(String text, Point pos) {
		if (text == null || text.isEmpty()) {
			return 0;
		}

		SpannableStringBuilder span = new SpannableStringBuilder(text);
		ArrayList<SpenTextSpan> spans = new ArrayList<SpenTextSpan>();
		CustomLinkify.addLinks(span, 11, spans);

		// Any `URLSpan`s left on the builder by the first pass are removed, so the next scan sees
		// only phone links.
		URLSpan[] list = span.getSpans(0, span.length(), URLSpan.class);
		for (int i=list.length-1; i>=0; --i) {
			span.removeSpan(list[i]);
		}

		// A match is kept only when it is longer than 6 characters: "123456" has end equal to
		// start + 6 and is rejected, while a 7-character match is kept.
		final Linkify.MatchFilter sPhoneNumberMatchFilter = new Linkify.MatchFilter() {
			@Override
			public final boolean acceptMatch(CharSequence s, int start, int end) {
				// Exclude matches of 6 characters or fewer.
				return end > start + 6;
			}
		};
		Linkify.addLinks(span, Patterns.PHONE, "tel:", sPhoneNumberMatchFilter, null);

		URLSpan[] array = span.getSpans(0, span.length(), URLSpan.class);
		for (URLSpan urlspan : array) {
			int start = span.getSpanStart(urlspan);
			int end = span.getSpanEnd(urlspan);
			// Each phone link becomes a span with hypertext type 3, added after the custom-link
			// entries.
			SpenTextSpan obj = new SpenTextSpan(16, start, end, 2);
			obj.setHypertextType(3);
			spans.add(obj);
		}

		DateTimeLinkify.addLinks(span, 16, mContext, spans);

		for(SpenTextSpan obj : spans) {
			Log.d(TAG, "hyperType:" + obj.getHypertextType() + ", dateType:" + obj.getDateTimeType() + ", [" + obj.getStart() + "~" + obj.getEnd() + "]");
		}

		if (spans.size() == 1) {
			SpenTextSpan obj = spans.get(0);
			pos.x = obj.getStart();
			pos.y = obj.getEnd();
			return obj.getHypertextType();
		}

		return 0;
	}

	public void setSpenOnlyMode(boolean penOnlyMode) {
		if (nativeWriting == 0) {
			return;
		}

		Native_setPenOnlyMode(nativeWriting, penOnlyMode);
	}

	public boolean isSpenOnlyMode() {
		return (nativeWriting != 0) && Native_isPenOnlyMode(nativeWriting);
	}

	/**
	 * Maps a page rect to view coordinates as (value - pan) * zoom, so pan is in page units. For
	 * example, left 200, pan.x 50 and zoom 2 give 300.
	 */
	private RectF getRelativeRect(RectF rect) {
		RectF out = new RectF();

		out.left = (rect.left - mPan.x) * mZoomRatio;
		out.top = (rect.top - mPan.y) * mZoomRatio;
		out.right = (rect.right - mPan.x) * mZoomRatio;
		out.bottom = (rect.bottom - mPan.y) * mZoomRatio;

		return out;
	}

	public void setRichCanvasEnabled(boolean isRichCanvasEnabled) {
		if (nativeWriting == 0) {
			return;
		}
		Native_setRichCanvasEnabled(nativeWriting, isRichCanvasEnabled);
	}

	public void setShapeRecognitionEnabled(boolean isShapeRecognitionEnabled) {
		if (nativeWriting == 0) {
			return;
		}
		Native_setShapeRecognitionEnabled(nativeWriting, isShapeRecognitionEnabled);
	}

	private boolean onVisibleImageSheet(boolean visible) {
		Log.d(TAG, "onVisibleImageSheet : " + visible);
		boolean ret = false;

		if (mComposerActionListener != null) {
			ret = mComposerActionListener.onVisibleImageSheet(visible);
		}

		return ret;
	}

	public void appendTextObject(String text) {
		if (nativeWriting == 0) {
			return;
		}

		// With a focused text box the text is inserted there; otherwise the engine appends it as a
		// new text object.
		if (mTextBox != null) {
			appendText(text);
		} else {
			Native_appendTextObject(nativeWriting, text);
		}
	}

	public void appendImageObject(String path) {
		if (nativeWriting == 0) {
			return;
		}
		Native_appendImageObject(nativeWriting, path);
	}

	public void stopTouch(boolean isStopped) {
		if (nativeWriting == 0) {
			return;
		}

		Native_stopTouch(nativeWriting, isStopped);
	}

	/**
	 * Starts a new task on every call. The task runs until the last touch action stored in
	 * `mAction` is no longer a move.
	 */
	private void onStartUpdateHistory(int count) {
		Log.d(TAG, "onStartUpdateHistory : " + count);
		mUndoRedoTask = new UndoRedoTask();
		mUndoRedoTask.execute(count);
	}

	/**
	 * Polls the history update while a move gesture lasts. Each loop blocks the background thread
	 * until `Native_updateHistory` has run on the UI thread, then sleeps 300 ms if that call
	 * returned true, or 100 ms otherwise. It returns true once `mAction` is not `ACTION_MOVE`.
	 */
	class UndoRedoTask extends AsyncTask<Integer, Void, Boolean> {
		private boolean mIsScroll = false;
		private Handler mHandler;

		@Override
		protected Boolean doInBackground(Integer... params) {
			Log.d(TAG, "UndoRedoTask doInBackground : " + params[0]);
			int count = params[0];
			while (true) {
				// keep updating while the touch is moving
				if (mAction != MotionEvent.ACTION_MOVE) {
					break;
				}
				// Cleared before each UI call, so the sleep choice reflects only the call that
				// just ran.
				mIsScroll = false;

				new BlockingOnUIRunnable(mView, new BlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						mIsScroll = Native_updateHistory(nativeWriting, count);
					}
				}).startOnUiAndWait();

				Log.d(TAG, "UndoRedoTask doInBackground : " + mIsScroll);
				if (mIsScroll) {
					SystemClock.sleep(300);
				} else {
					SystemClock.sleep(100);
				}
			}

			return true;
		}
	}

	/**
	 * Types 6 to 9 build the pen, eraser, selection or color-picker hover icon from the current
	 * settings; any other type is passed to the pen effect as a control icon type. Both helpers
	 * must still be open.
	 */
	public PointerIcon getPointerIcon(int type) {
		switch (type) {
			case 6:
				return mPenEffect.getPenHoverIcon(mSettingViewManager.getPenSettingInfo());
			case 7:
				return mPenEffect.getEraserHoverIcon(mSettingViewManager.getRemoverSettingInfo());
			case 8:
				return mPenEffect.getSelectionHoverIcon(mSettingViewManager.getSelectionSettingInfo());
			case 9:
				return mPenEffect.getColorPickerHoverIcon();
			default:
				return mPenEffect.getControlHoverIcon(type);
		}
	}

	/**
	 * Maps types to drawables the same way `getPointerIcon` maps them to icons.
	 */
	public Drawable getPointerDrawble(int type) {
		switch (type) {
			case 6:
				return mPenEffect.getPenHoverDrawable(mSettingViewManager.getPenSettingInfo());
			case 7:
				return mPenEffect.getEraserHoverDrawable(mSettingViewManager.getRemoverSettingInfo());
			case 8:
				return mPenEffect.getSelectionHoverDrawable(mSettingViewManager.getSelectionSettingInfo());
			case 9:
				return mPenEffect.getColorPickerHoverDrawable();
			default:
				return mPenEffect.getControlHoverDrawable(type);
		}
	}

	public void setToolbarVisible(boolean visible) {
		if (nativeWriting != 0) {
			Native_setToolbarVisible(nativeWriting, visible);
		}
	}

	public void undo() {
		if (nativeWriting != 0) {
			// Any open control is closed before the engine steps back or forward in its history.
			Native_closeControl(nativeWriting);
			Native_undo(nativeWriting);
		}
	}

	public void redo() {
		if (nativeWriting != 0) {
			Native_closeControl(nativeWriting);
			Native_redo(nativeWriting);
		}
	}

	public boolean isUndoable() {
		if (nativeWriting != 0) {
			return Native_isUndoable(nativeWriting);
		}
		return false;
	}

	public boolean isRedoable() {
		if (nativeWriting != 0) {
			return Native_isRedoable(nativeWriting);
		}
		return false;
	}

	public boolean isTouchedAfterPenSetting() {
		return mIsTouched;
	}

	private void onShowCalculationPopup(int drawnStatus, String result) {
		Log.d(TAG, "onShowCalculationPopup index : " + drawnStatus + ", text : " + result);
		if (mSpenWritingControlListener != null) {
			mSpenWritingControlListener.onShowCalculationPopup(drawnStatus, result);
		}
	}

	/**
	 * Apply and cancel use the same native call and differ only in its cancel flag.
	 */
	public void applyToCalculation(int drawnStatus) {
		Log.d(TAG, "applyToCalculation index : " + drawnStatus);
		if (nativeWriting != 0) {
			Native_applyToCalculation(nativeWriting, drawnStatus, false);
		}
	}

	public void cancelToCalculation(int drawnStatus) {
		Log.d(TAG, "cancelToCalculation index : " + drawnStatus);
		if (nativeWriting != 0) {
			Native_applyToCalculation(nativeWriting, drawnStatus, true);
		}
	}

	/**
	 * Returns false when not focused. Otherwise it returns true when the current stroke path is
	 * longer than `mMinStrokeLength`; for example, at density 2 the limit is 30 px, so a 40 px
	 * stroke returns true.
	 */
	public boolean isSkippedLongpress() {
		if (!mIsFocused) {
			return false;
		}
		mTouchMeasure.setPath(mTouchPath, false);
		Log.d(TAG, "mTouchMeasure.getLength() : " + mTouchMeasure.getLength() + ", mMinStrokeLength : " + mMinStrokeLength);
		if (mTouchMeasure.getLength() > mMinStrokeLength) {
			return true;
		}

		return false;
	}

	public boolean isUseEdgeEffect() {
		if (nativeWriting == 0) {
			return false;
		}
		return Native_isUseEdgeEffect(nativeWriting);
	}

	public void requestShapeRecognition() {
		if (nativeWriting == 0) {
			return;
		}

		Native_requestShapeRecognition(nativeWriting);
	}


	/**
	 * The flag is stored only while the handle is live, so the getter reports the last value
	 * actually sent to the engine.
	 */
	public void setActionLinkEnabled(boolean isActionLinkEnabled) {
		if (nativeWriting != 0) {
			mIsActionLinkEnabled = isActionLinkEnabled;
			Native_setActionLinkEnabled(nativeWriting, isActionLinkEnabled);
		}
	}

	public boolean isActionLinkEnabled() {
		return mIsActionLinkEnabled;
	}

	/**
	 * Enables the feature as a whole; `openEasyWritingPad` and `closeEasyWritingPad` show or hide
	 * the pad itself.
	 */
	public void setEasyWritingPadEnabled(boolean isEasyWritingPadEnabled) {
		if (nativeWriting != 0) {
			mIsEasyWritingPadEnabled = isEasyWritingPadEnabled;
			Native_setEasyWritingPadFeatureEnabled(nativeWriting, isEasyWritingPadEnabled);
		}
	}

	public boolean isEasyWritingPadEnabled() {
		return mIsEasyWritingPadEnabled;
	}

	private void onTextRecognition(SpenContentBase content) {
		if (mComposerActionListener != null) {
			// The content is cast to handwriting content, so any other content type throws a
			// `ClassCastException`.
			mComposerActionListener.onTextRecognition((SpenContentHandWriting) content);
		}
	}

	/**
	 * Action codes 2, 4 and 6 are the values these mode methods read and write; `saveState` stores
	 * the same action value in slot 1.
	 */
	public boolean isPenMode() {
		return (nativeWriting != 0) && Native_getAction(nativeWriting) == 2;
	}

	public void setPenMode() {
		if (nativeWriting != 0) {
			Native_setAction(nativeWriting, 2);
		}
	}

	public boolean isEraserMode() {
		return (nativeWriting != 0) && Native_getAction(nativeWriting) == 4;
	}

	public void setEraserMode() {
		if (nativeWriting != 0) {
			Native_setAction(nativeWriting, 4);
		}
	}

	public boolean isSelectionMode() {
		return (nativeWriting != 0) && Native_getAction(nativeWriting) == 6;
	}

	public void setSelectionMode() {
		if (nativeWriting != 0) {
			Native_setAction(nativeWriting, 6);
		}
	}

	/**
	 * Setting types 1 to 5 open the selection, pen, eraser, color picker and spuit views;
	 * `restoreState` reuses 1 to 3.
	 */
	public void openSelectionSetting() {
		onVisibleChanged(3);
	}

	public boolean isEraserPossible() {
		return true;
	}

	public boolean isSelectionPossible() {
		return true;
	}

	public void deleteAll() {
		if (nativeWriting != 0) {
			Native_clearAll(nativeWriting);
		}
	}

	public void openPenSetting() {
		onVisibleChanged(1);
	}

	public void openEraserSetting() {
		onVisibleChanged(2);
	}

	public void openColorPicker() {
		onVisibleChanged(4);
	}

	public void openSpuit() {
		onVisibleChanged(5);
	}

	public void openEasyWritingPad() {
		if (nativeWriting != 0) {
			Native_setEasyWritingPadEnabled(nativeWriting, true);
		}
	}

	public void closeEasyWritingPad() {
		if (nativeWriting != 0) {
			Native_setEasyWritingPadEnabled(nativeWriting, false);
		}
	}

	public boolean isEasyWritingPadOpened() {
		return (nativeWriting != 0) && Native_isEasyWritingPadEnabled(nativeWriting);
	}

	/**
	 * Storing false hides the guide text the next time a manager reads the preference in its
	 * constructor.
	 */
	private void onChangeGuideTextVisible() {
		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean(KEY_EASYWRITINGPAD_GUIDE_TEXT, false);
			editor.apply();
		}
	}

	/**
	 * Returns 0 when the handle is 0 or there is no page doc; otherwise it asks the page doc for
	 * its count of type-4 objects with the second argument true.
	 */
	public int getImageObjectCount() {
		if (nativeWriting == 0) {
			return 0;
		}
		SpenPageDoc page = getPageDoc();

		if (page != null) {
			return page.getObjectCount(4, true);
		}

		return 0;
	}

	/**
	 * All three fields stay null unless `getSelectedData` found a non-empty selected rect.
	 */
	public class ThumbnailInfo {
		public Bitmap thumbnail;
		public ArrayList<SpenObjectBase> objectList;
		public RectF drawnRect;
	}

	/**
	 * These are static native methods; apart from `Native_init`, each takes the engine handle as
	 * its first argument.
	 */
	private static native void Native_setPenSettingInfo(long nativeWriting, String penJsonInfo, float zoomRatio, int unifiedWidthPixel, String toolTypeActionJsonInfo, boolean isVelocityEnabled, boolean isLoggingAble);
	private static native void Native_setTextSettingInfo(long nativeWriting, int style, int size, int color, int align, int lineSpace, String typefaceName, boolean pen, int paragraphDirection, float paragraphIndentFirst, int ruleMode, float ruleInterval, int ruleColor);
	private static native void Native_setRemoverSettingInfo(long nativeWriting, int shapeType, float width);
	private static native void Native_setSelectionSettingInfo(long nativeWriting, int shapeType);
	private static native void Native_undo(long nativeWriting);
	private static native void Native_redo(long nativeWriting);
	private static native boolean Native_isUndoable(long nativeWriting);
	private static native boolean Native_isRedoable(long nativeWriting);
	private static native int Native_getAction(long nativeWriting);
	private static native void Native_setAction(long nativeWriting, int actionType);
	private static native void Native_updateCanvas(long nativeWriting);
	private static native PointF Native_getStartPos(long nativeWriting);
	private static native SpenPageDoc Native_getPageDoc(long nativeWriting);
	private static native void Native_init(WritingManager control, long nativeWriting);
	private static native void Native_clearAll(long nativeWriting);
	private static native void Native_finalize(long nativeWriting);
	private static native RectF Native_getSelectedRect(long nativeWriting);
	private static native boolean Native_isWritingDrawing(long nativeWriting);
	private static native void Native_setSettingVisible(long nativeWriting, int type, boolean isVisible);
	private static native void Native_makeControl(long nativeWriting, float scrollY);
	private static native void Native_closeControl(long nativeWriting);
	private static native RectF Native_getControlRect(long nativeWriting);
	private static native void Native_getControlObject(long nativeWriting, ArrayList<SpenObjectBase> list);

	private static native boolean Native_getSelectedData(long nativeWriting, Bitmap thumbnail, ArrayList<SpenObjectBase> objects, RectF rect);
	private static native boolean Native_isPenOnlyMode(long nativeWriting);
	private static native void Native_setPenOnlyMode(long nativeWriting, boolean penOnlyMode);
	private static native void Native_enableArabicLanguage(long nativeWriting, boolean isEnable);
	private static native void Native_setRichCanvasEnabled(long nativeWriting, boolean isRichCanvasEnabled);
	private static native void Native_setShapeRecognitionEnabled(long nativeWriting, boolean isShapeRecognitionEnabled);
	private static native void Native_inVisibleUpdate(long nativeWriting, int type, boolean isRightBottom);
	private static native void Native_appendTextObject(long nativeWriting, String content);
	private static native void Native_appendImageObject(long nativeWriting, String path);
	private static native void Native_stopTouch(long nativeWriting, boolean isStopped);
	private static native boolean Native_updateHistory(long nativeWriting, int count);
	private static native void Native_setToolbarVisible(long nativeWriting, boolean visible);
	private static native void Native_moveIntoScreen(long nativeWriting, RectF objectRect);
	private static native void Native_applyToCalculation(long nativeWriting, int status, boolean isCanceled);
	private static native boolean Native_isUseEdgeEffect(long nativeWriting);
	private static native void Native_requestShapeRecognition(long nativeWriting);
	private static native void Native_setActionLinkEnabled(long nativeWriting, boolean isEnable);
	private static native void Native_setEasyWritingPadFeatureEnabled(long nativeWriting, boolean isEnable);
	private static native boolean Native_isEasyWritingPadEnabled(long nativeWriting);
	private static native void Native_setEasyWritingPadEnabled(long nativeWriting, boolean visible);
	private static native void Native_setGuideTextVisible(long nativeWriting, boolean visible);
	private static native void Native_setToolTypeAction(long nativeWriting, int actionType, int pressLevel);
	private static native int Native_getToolTypeAction(long nativeWriting, int pressLevel);
}
