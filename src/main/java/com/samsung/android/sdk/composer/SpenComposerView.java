/*
 * Wraps a natively backed document canvas in an Android View. init creates the native handle,
 * input, focus and layout events are forwarded to native methods, and drawing goes through
 * SpenDrawLoop. Private callbacks, several marked as called from the native library, notify app
 * listeners, keep SpenInputManager bound to the text item under the cursor, add transparent
 * floating helper views to the parent layout and schedule the context menu through
 * ContextMenuHandler. The handle nativeCanvas gates almost every call: it is zero before a
 * successful init and after close. Callers construct the view, call setDocument, interact, then
 * close. Activity lifecycle callbacks pause and resume native work and make invalidate a no-op
 * while the activity is stopped.
 */
package com.samsung.android.sdk.composer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.samsung.android.sdk.composer.composer.SpenBitmapLoader;
import com.samsung.android.sdk.composer.composer.SpenComposerContextMenu;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.composer.SpenDrawLoop;
import com.samsung.android.sdk.composer.composer.SpenFloatingHolderListener;
import com.samsung.android.sdk.composer.composer.SpenFloatingHolderManager;
import com.samsung.android.sdk.composer.composer.SpenFloatingImageButton;
import com.samsung.android.sdk.composer.composer.SpenFloatingTextView;
import com.samsung.android.sdk.composer.composer.SpenGifManager;
import com.samsung.android.sdk.composer.composer.SpenGifManagerListener;
import com.samsung.android.sdk.composer.composer.SpenResources;
import com.samsung.android.sdk.composer.composer.SpenScrollBar;
import com.samsung.android.sdk.composer.composer.SpenScrollBarEdgeEffectListener;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.document.SpenContentWeb;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.util.SpenSDocUtil;
import com.samsung.android.sdk.composer.input.SpenInputManager;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.sdk.pen.engine.hyperlink.CustomLinkify;
import com.samsung.android.sdk.composer.util.DateTimeLinkify;
import android.util.Patterns;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.composer.util.SpenDvfsManager;
import com.samsung.android.sdk.composer.voice.FloatingVoiceView;
import com.samsung.android.sdk.composer.voice.MediaKeyEventManager;
import com.samsung.android.sdk.composer.voice.SpenFloatingVoiceViewListener;
import com.samsung.android.sdk.composer.voice.VoiceManager;
import com.samsung.android.sdk.composer.writing.WritingManager;
import com.samsung.android.sdk.pen.recognition.SPenRecognitionWorker;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * View that renders composed objects such as text,Images,Pen,etc.
 */
public class SpenComposerView extends View {

    private final static String TAG = "SpenComposerView";

    /**
     * Handle returned by Native_init and passed as the first argument to every native call. Zero
     * means init failed or close already ran, and most methods then return early without touching
     * native code. close sets it to zero before it nulls mSpenContext, so a non-zero handle also
     * means the context is still present.
     */
    private long nativeCanvas = 0;
    /**
     * Shared state object built in init from this view and the owning activity. It holds the mode,
     * window focus, screen size, background pattern and feature flags; close closes it and sets it
     * to null.
     */
    private SpenContext mSpenContext = null;
    /**
     * Renders each frame in onDraw. close closes it but nulls it only when the view is detached.
     * Otherwise onDetachedFromWindow releases it later, once it sees nativeCanvas at zero.
     */
    private SpenDrawLoop mSpenDrawLoop = null;
    /**
     * Turns the raw touch stream fed in by onTouchEvent into tap, double tap, long press, fling
     * and scroll calls to native code; built in init and nulled in close.
     */
    private GestureDetector mGestureDetector = null;
    /**
     * First Activity found by unwrapping the view's context, or null. It is used to register
     * lifecycle callbacks, to initialize recognition and as the application context source for
     * media sessions.
     */
    private Activity mActivity = null;
    /**
     * Registered on the activity and its application in init and unregistered in close. After
     * close the field is null, so onConfigurationChanged then does nothing.
     */
    private LifecycleCallback mLifecycleCallback  = new LifecycleCallback();
    private SpenContextMenuListener mSpenContextMenuListener = null;
    private SpenScrollListener mSpenScrollListener = null;
    private SpenItemClickListener mSpenItemClickListener = null;
    private SpenSoftInputListener mSpenSoftInputListener = null;
    private SpenCursorChangedListener mSpenCursorChangedListener = null;
    private SpenActionListener mSpenActionListener = null;
    private SpenImageResizeListener mSpenImageResizeListener = null;
    private SpenItemLongPressListener mSpenItemLongPressListener = null;
    private SpenDialogActionListener mSpenDialogActionListener = null;
    /**
     * Bridges the soft keyboard to the focused text content: it filters key events, builds the
     * InputConnection and holds the current text item; created in init and closed in close.
     */
    private SpenInputManager mInputManager = null;

    /**
     * Document shown by the native canvas, set only through setDocument and cleared in close.
     * Accessibility, back-key handling and action-mode methods return early while it is null.
     */
    private SpenSDoc mDocument = null;
    /**
     * Mouse wheel multiplier, equal to SCROLL_FACTOR times display density. At density 2.0 it is
     * 20, so a wheel axis value of -1 becomes a native delta of -20. It is recomputed on
     * configuration changes.
     */
    private float mScrollFactor;
    /**
     * Last vertical scroll offset reported by onScrollChanged. It is added to the native context
     * menu rectangle so the menu lines up with the scrolled content.
     */
    private float mDeltaY = 0;

    /**
     * Size from the last non-zero layout. onScrollChanged uses it to size the scroll bar range,
     * and onLayout pushes it to the scroll bar and writing manager.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Cache of the last hover icon request. onSetHoverIcon returns without work when type and
     * argument both match. Because the argument starts at -1, the first request (0, 0) differs and
     * is applied.
     */
    private int mPrevHoverType = 0;
    private int mPrevHoverArg1 = -1;
    /**
     * Tool type of the most recent hover event, stored before native hover handling so any icon
     * update that follows can pick mouse or stylus icons.
     */
    private int mHoverToolType;

    /**
     * Sticky across events: set when either shift key goes down and cleared only by a shift key-up
     * handled in edit mode, so while it is set META_SHIFT_ON is forced into every forwarded key.
     */
    private boolean mIsShiftKeyPressed = false;	//Hardware keyboard shift pressed or not

    // Position info for context menu in DeX mode
    private PointF mDexPopupPos = new PointF();

    /**
     * Handwriting support: focus, pen sound, edge effect, pointer drawables, settings panel and
     * saved state. onTouchEvent and the gesture listener call it without a null check, so they
     * rely on init having created it and close not having run.
     */
    private WritingManager mWritingManager = null;
    /**
     * Scroll bar view added as a sibling in the parent on attach and removed in close.
     * onScrollChanged feeds it the offset and range, and onTouchEvent and onHoverEvent feed it
     * events.
     */
    private SpenScrollBar mScrollBar = null;
    /**
     * Created lazily by getWritingControl around mWritingManager, and closed in close.
     */
    private SpenWritingControl mSpenWritingControl = null;
    /**
     * Sets hover pointer icons and is built around the scroll bar; onSetHoverIcon drives it.
     */
    private SpenHoverPointerIconWrapper mHoverPointer = null;

    // Voice menu
    private FloatingVoiceView mFloatingVoiceView = null;
    /**
     * Voice item currently playing, recording or paused, as reported by mVoiceListener. It is null
     * once playback or recording ends, which makes updateVoiceMenu hide the floating voice view.
     */
    private SpenContentVoice mContentVoice = null;

    /**
     * Selection menu rebuilt by createContextMenu on every setDocument with a non-null document.
     * Passing null leaves the previous menu in place.
     */
    private SpenComposerContextMenu mContextMenu = null;
    /**
     * Posts the delayed show and hide requests for mContextMenu. It is replaced together with the
     * menu and closed before the menu in close.
     */
    private ContextMenuHandler mContextMenuHandler = null;

    /**
     * Animates image holders. It receives every touch, and its frames are pushed into native image
     * holders through the listener set in init.
     */
    private SpenGifManager mGifManager = null;
    /**
     * Manages floating holder views. Native code adds views through onAddFloatingHolderView, and
     * frames go back to native through its listener.
     */
    private SpenFloatingHolderManager mFloatingHolderManager = null;
    /**
     * True from onImageResize until onImageResizeFinish. While it is set, the back key only hides
     * the resize handle.
     */
    private boolean mIsResizeHandleShowing = false;

    /**
     * True between onFlingStart and onFlingFinish. While it is set, every touch event raises and
     * acquires the performance level through mDvfsManager.
     */
    private boolean mIsFling = false;
    /**
     * Performance level manager shared with the writing manager. Flings raise its level, and
     * onFlingFinish releases it and resets the level to 1.
     */
    private SpenDvfsManager mDvfsManager = null;

    /**
     * Set by a hover-exit accessibility event or while the context is not initialized. The next
     * accessibility-focused event then clears it and returns without adding document text.
     */
    private boolean mSkipAccessibilityByHover = false;
    /**
     * Per-density base for mScrollFactor.
     */
    private static final float SCROLL_FACTOR = 10;
    /**
     * Cached so isRichCanvasEnabled answers even when the writing manager is absent.
     */
    private boolean mIsRichCanvasEnabled = false;
    /**
     * Cached so isShapeRecognitionEnabled answers even when the writing manager is absent.
     */
    private boolean mIsShapeRecognitionEnabled = false;

    /**
     * Last value accepted by setBackgroundPattern. It starts at 0, which equals
     * BACKGROUND_PATTERN_NONE.
     */
    private int mBackgroundPattern;

    /**
     * Set when the owning activity stops and cleared when it starts or resumes. While it is true,
     * invalidate drops the request.
     */
    private boolean mIsNotDraw = false;

    /**
     * Flags value passed to InputMethodManager.showSoftInput in onDirectPenInputClicked.
     */
    private static final int SHOW_HWR = 16;

    /**
     * Alert codes received by onShowAlertDialog. ALERT_NONE matches no case there, so it requests
     * no dialog.
     */
    private static final int ALERT_NONE = 0;
    private static final int ALERT_REMOVE_RECORDING_VOICE = 1;
    private static final int ALERT_REMOVE_DELKEY_CONTENT = 2;
    private static final int ALERT_REMOVE_DELKEY_RECORDING_VOICE = 3;

    /**
     * No background pattern.
     */
    public static final int BACKGROUND_PATTERN_NONE = 0;
    /**
     * Line spacing patterns use 1 to 4 and check patterns use 11 to 14. setBackgroundPattern only
     * rejects values below BACKGROUND_PATTERN_NONE or above BACKGROUND_PATTERN_CHECK_DENSITY_4.
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_1 = 1;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_2 = 2;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_3 = 3;
    public static final int BACKGROUND_PATTERN_LINE_SPACING_4 = 4;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_1 = 11;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_2 = 12;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_3 = 13;
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_4 = 14;

    /**
     * First item among holder items. (= 0)
     */
    public static final int FIRST_HOLDER_INDEX    = 0;
    /**
     * Category item of composer view. (= -2)
     */
    public static final int CATEGORY_HOLDER_INDEX = -2;
    /**
     * Title item of composer view. (= -1)
     */
    public static final int TITLE_HOLDER_INDEX    = -1;
    /**
     * There is no item. (= -4)
     */
    public static final int NO_HOLDER_INDEX       = -4;
    /**
     * Last modified time of composer view. (= -3)
     */
    public static final int LAST_MODIFIED_TIME_INDEX    = -3;

    /**
     * No item type
     */
    private static final int ITEM_TYPE_NONE = 0;

    /**
     * Category type
     */
    private static final int ITEM_TYPE_CATEGORY = 1;
    /**
     * Title type
     */
    private static final int ITEM_TYPE_TITLE  = 2;
    /**
     * Holder type
     */
    private static final int ITEM_TYPE_HOLDER = 3;
    /**
     * Cursor type
     */
    private static final int ITEM_TYPE_CURSOR = 4;
    /**
     * Last modified time type
     */
    private static final int ITEM_TYPE_LAST_MODIFIED_TIME = 5;

    /**
     * Composer view is in view mode.
     * @see #getMode()
     * @see #setMode(int)
     */
    public static final int MODE_VIEW   = 1;
    /**
     * Composer view is in edit mode.
     * @see #getMode()
     * @see #setMode(int)
     */
    public static final int MODE_EDIT = 2;
    /**
     * Composer view is in recycle bin mode.
     * @see #getMode()
     * @see #setMode(int)
     */
    public static final int MODE_RECYCLEBIN = 3;

    /**
     * Pop-up or hide FloatingVoiceView
     */
    private VoiceManager.OnStateChanged mVoiceListener = new VoiceManager.OnStateChanged() {
        // The callbacks fall into two groups. Those reporting active or paused playback or
        // recording store the content and create a media session from the activity's application
        // context. Those reporting stop, completion, cancellation or error hide the floating voice
        // view, clear mContentVoice and release the media session.
        @Override
        public void Play_onPrepared(SpenContentVoice content, int duration) {
            mContentVoice = content;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onError(SpenContentVoice content, int what) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Play_onStarted(SpenContentVoice content) {
            mContentVoice = content;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onPaused(SpenContentVoice content) {
            mContentVoice = content;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onResumed(SpenContentVoice content) {
            mContentVoice = content;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onStopped(SpenContentVoice content) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Play_onSeekComplete(SpenContentVoice content, int currTime) {
            mContentVoice = content;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Play_onComplete(SpenContentVoice content) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        // Info events change no state here.
        @Override
        public void OnInfo(SpenContentVoice content, int what) {
        }

        @Override
        public void Record_onStarted(SpenContentVoice content, String filePath) {
            mContentVoice = content;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Record_onStopped(SpenContentVoice content) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Record_onCancelled(SpenContentVoice content) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Record_onPaused(SpenContentVoice content) {
            mContentVoice = content;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        @Override
        public void Record_onResumed(SpenContentVoice content) {
            mContentVoice = content;
            MediaKeyEventManager.getInstance().createMediaSession(mActivity.getApplicationContext());
        }

        // Only refreshes mContentVoice on each time update; it neither creates nor releases the
        // media session.
        @Override
        public void Record_onUpdateTime(SpenContentVoice content, int time) {
            mContentVoice = content;
        }

        // Besides the usual cleanup, an error code of 5008 asks the dialog listener, if set, to
        // show the not-enough-space dialog.
        @Override
        public void Record_onError(SpenContentVoice content, int what) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }
            mContentVoice = null;
            MediaKeyEventManager.getInstance().releaseMediaSession();

            // 5008: not enough storage space
            if (what == 5008) {
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowNotEnoughSpaceDialog();
                }
            }
        }
    };

    /**
     * Constructor.
     * @param context activity context which contain this view
     */
    public SpenComposerView(Context context) {
        // Every constructor ends in init, so a constructed view already has its native canvas,
        // helpers and activity callbacks. A failed native init throws an unchecked exception from
        // inside the constructor.
        super(context);
        init(context);
    }

    /**
     * Constructor.
     * @param context activity context which contain this view
     * @param attrs AttributeSet
     */
    public SpenComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor.
     * @param context activity context which contain this view
     * @param attrs AttributeSet
     * @param defStyleAttr Default style for the view.
     */
    public SpenComposerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Constructor.
     * @param context activity context which contain this view
     * @param attrs AttributeSet
     * @param defStyleAttr Default style for the view.
     * @param defStyleRes Default style resource id for the view.
     */
    public SpenComposerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /** @hide */
    @Override
    protected void onAttachedToWindow() {
        // Window focus is pushed to the context on every attach, because focus may have changed
        // while the view was detached.
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow :" + nativeCanvas);
        if (mSpenContext != null) {
            mSpenContext.setWindowFocus(hasWindowFocus());
        }

        // The parent is cast to ViewGroup here and below, so this view has to be placed inside a
        // ViewGroup.
        if (mWritingManager != null) {
            mWritingManager.setCanvasLayout((ViewGroup)getParent());
        }

        ViewGroup parent;
        // The scroll bar and the floating voice view live as siblings of this view. The getParent
        // checks keep a re-attach from adding them twice, and close removes them again.
        if ((mScrollBar != null) && (mScrollBar.getParent() == null)) {
            parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.addView(mScrollBar);
            }
        }

        if ((mFloatingVoiceView != null) && (mFloatingVoiceView.getParent() == null)) {
            parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.addView(mFloatingVoiceView);
            }
        }
    }

    /** @hide */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow :" + nativeCanvas);
        // Releases the draw loop only when close already ran (handle zero). A live view that is
        // detached and attached again keeps its draw loop. close nulls the loop only when
        // detached, so one of the two places always drops it.
        if (mSpenDrawLoop != null && nativeCanvas == 0) {
            mSpenDrawLoop.onViewDetachedFromWindow();
            mSpenDrawLoop = null;
        }
    }

    /** @hide */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a successful init or after close.
        if (nativeCanvas == 0) {
            return;
        }

        if (mSpenDrawLoop != null) {
            mSpenDrawLoop.onDraw(canvas);
        }

        // Runs every frame so the floating voice view appears or disappears as the active voice
        // item scrolls off or onto the screen.
        updateVoiceMenu();

        super.onDraw(canvas);

        // debug
        if (mSpenContext != null) {
            // At debug level 2 the document's thumbnail count is drawn in red, 30 px text, at (40,
            // 40) over the content.
            if (SpenContext.getDebugLevel() == 2) {
                if (mDocument != null) {
                    String thumbnailCount = String.valueOf(mDocument.getThumbnailCount());
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);
                    paint.setTextSize(30);
                    canvas.drawText(thumbnailCount, 40, 40,paint);
                }
            }
        }
    }

    /** @hide */
    @Override
    protected void onCreateContextMenu(ContextMenu menu){
        // A focused writing area gets the menu first and receives the position saved from the last
        // secondary-button press. Otherwise the app's context menu listener, if any, fills the
        // menu.
        super.onCreateContextMenu(menu);
        if (mWritingManager != null && mWritingManager.isFocused()) {
            mWritingManager.setContextMenuPos(mDexPopupPos);
            SpenWritingControlListener listener = mWritingManager.getActionListener();
            if (listener != null) {
                listener.onCreateContextMenu(menu);
            }
        } else if (mSpenContextMenuListener != null) {
            mSpenContextMenuListener.onCreateContextMenu(menu);
        }
    }

    /** @hide */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout() - changed : " + changed + "(" + left + ", " + top + ", " + right + ", " + bottom + ")");
        super.onLayout(changed, left, top, right, bottom);

        if (nativeCanvas == 0) {
            return;
        }

        // Width and height come from the layout bounds; for example bounds (0, 0, 1080, 1920) give
        // a 1080 by 1920 screen size.
        int width = right - left;
        int height = bottom - top;
        // A zero width or height is ignored, so the last real size stays in mScreenWidth and
        // mScreenHeight and in every helper.
        if (width == 0 || height == 0) {
            return;	// Ignore a zero-sized layout
        }

        mScreenWidth = width;
        mScreenHeight = height;

        // The same size goes to the context, the scroll bar (with zero padding) and the writing
        // manager, so they all agree.
        if (mSpenContext != null) {
            mSpenContext.setScreenSize(width, height);
        }

        if (mScrollBar != null) {
            mScrollBar.setScreenInfo(mScreenWidth, mScreenHeight, /*paddingRight*/0, /*paddingBottom*/0);
        }

        if (mWritingManager != null) {
            mWritingManager.setScreenSize(mScreenWidth, mScreenHeight);
        }

        // When the context menu is already showing, its anchor is read again from native code and
        // shifted by mDeltaY so the menu follows the new layout.
        if (mContextMenu != null && mContextMenu.isShowing()){
            if (nativeCanvas == 0) {
                return;
            }

            RectF rect  = Native_getContextMenuRect(nativeCanvas);
            rect.offset(0,mDeltaY);
            mContextMenu.setContentRect(rect);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.d(TAG, "onFocusChanged gain:" + gainFocus + " direction:" + direction + " rect:" + previouslyFocusedRect);

        if (nativeCanvas != 0) {
            // The last argument is true only when focus arrives moving downward from a non-empty
            // previously focused rectangle; every other arrival passes false.
            Native_onViewFocusChanged(nativeCanvas, gainFocus, direction == View.FOCUS_DOWN && previouslyFocusedRect != null && !previouslyFocusedRect.isEmpty());
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /** @hide */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (nativeCanvas == 0) {
            return;
        }

        // No null check is needed here: a non-zero handle means close has not yet nulled
        // mSpenContext.
        mSpenContext.setWindowFocus(hasWindowFocus);

        // Pen sound stays registered only while the window has focus and the focused item is
        // handwriting. Any other focused item, or none, unregisters it.
        if (mWritingManager != null) {
            SpenContentBase focusedContent = getFocusItem();
            // 3: handwriting item
            if (focusedContent != null && focusedContent.getType() == 3) {
                if (hasWindowFocus) {
                    Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
                    mWritingManager.registerPensoundSolution();
                } else {
                    Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
                    mWritingManager.unregisterPensoundSolution();
                }
            } else {
                mWritingManager.unregisterPensoundSolution();
            }
        }
    }

    /** @hide */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "PenLatency::onTouchEvent action:" + MotionEvent.actionToString(event.getAction()));
        // Start time for the latency log written just before returning.
        long startTime = SystemClock.uptimeMillis();
        if (nativeCanvas == 0) {
            return super.onTouchEvent(event);
        }

        // The floating voice view sees the event first. If it consumes the event, native code,
        // gestures and the scroll bar never see it.
        if (mFloatingVoiceView != null) {
            if (mFloatingVoiceView.onTouch(event)) {
                return true;
            }
        }

        // The animation manager observes every event but cannot consume it.
        if (mGifManager != null) {
            mGifManager.onTouch(event);
        }

        // Handwriting items get a pre-touch pass before native handling and a second pass after
        // it; the focus item is read once and used for both.
        SpenContentBase content=getFocusItem();
        if (content != null && content.getType() == 3) {
            mWritingManager.onPreTouchEvent(event);
        }

        // Need to handle double tap
        mGestureDetector.onTouchEvent(event);
        // The native result becomes this method's return value. The result of super.onTouchEvent
        // below is ignored.
        boolean result = Native_onTouch(nativeCanvas, event, event.getToolType(/*pointerIndex*/0));
        if (content != null && content.getType() == 3) {
            mWritingManager.onTouchEvent(event);
        }

        // The scroll bar gets touches only while the writing manager uses edge effects.
        if (mWritingManager.isUseEdgeEffect()) {
            mScrollBar.onTouch(event);
        }

        // View's own touch handling, such as click and long-click detection, is skipped while a
        // writing text box has focus.
        if (!mWritingManager.isWritingTextBoxFocused()) {
            super.onTouchEvent(event);
        }

        // During a fling each touch event sets the performance level to 2 and acquires it.
        // onFlingFinish releases it.
        if (mIsFling && mDvfsManager != null) {
            mDvfsManager.setDvfsValue(2);
            mDvfsManager.acquire(2);
        }

        Log.d(TAG, "PenLatency::onTouchEvent time:" + (SystemClock.uptimeMillis() - startTime));

        return result;
    }

    /** @hide */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (nativeCanvas != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // Vertical wheel only. An axis value of 1 at mScrollFactor 20 sends a delta of 20
                // at the pointer position. super still runs, so the event is not reported as
                // consumed here.
                float delta = event.getAxisValue(MotionEvent.AXIS_VSCROLL) * mScrollFactor;
                Native_onMouseWheel(nativeCanvas, event.getX(), event.getY(), delta);
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /** @hide */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (nativeCanvas == 0) {
            return super.onHoverEvent(event);
        }

        // Hover entry clears accessibility focus anywhere in the window, but only when a screen
        // reader is enabled; see ClearAllAccessiblityFocus.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            ClearAllAccessiblityFocus();
        }

        // Stored before the native call so any hover icon update made during it uses this event's
        // tool type.
        mHoverToolType = event.getToolType(0);
        Native_onHover(nativeCanvas, event, event.getToolType(/*pointerIndex*/0));
        // Entering or leaving requests the default icon 0. The cache in onSetHoverIcon makes this
        // a no-op if 0 is already set.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER || event.getAction() == MotionEvent.ACTION_HOVER_EXIT)
            onSetHoverIcon(0, 0);
        // Reached only with a live handle, and the scroll bar exists from init until close.
        mScrollBar.onHover(event);

        return super.onHoverEvent(event);
    }

    /** @hide */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Input Filter
        if (mInputManager != null) {
            // Order of handling: the input manager's pre-filter, then native code, then the input
            // manager again in edit mode only, then View. Each stage that returns true stops the
            // chain.
            if (mInputManager.onPreKeyDown(keyCode, event)) {
                return true;
            }
        }

        if (nativeCanvas == 0) {
            return super.onKeyDown(keyCode, event);
        }

        // Example: shift-left goes down and sets the flag. A later key whose own meta state lacks
        // shift is still forwarded with META_SHIFT_ON.
        int metaState = event.getMetaState();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mIsShiftKeyPressed = true;
        }

        if (mIsShiftKeyPressed) {
            metaState |= KeyEvent.META_SHIFT_ON;
        }

        // Native code receives the event as separate fields rather than the KeyEvent object.
        if (Native_onKeyEvent(nativeCanvas, event.getAction(), keyCode,
                event.getDownTime(), event.getEventTime(), event.getRepeatCount(), metaState, event.getFlags())) {
            return true;
        }

        if (mSpenContext != null) {
            if (mSpenContext.getMode() == MODE_EDIT) {
                if (mInputManager != null) {
                    if (mInputManager.onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /** @hide */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The pre-filter runs on every key-up, but its result is ignored.
        if (mInputManager != null) {
            mInputManager.onPreKeyUp(keyCode, event);
        }

        if (nativeCanvas == 0) {
            return super.onKeyUp(keyCode, event);
        }

        // Key-ups reach native code only in edit mode. In other modes the shift flag is not
        // cleared by a shift release.
        if (mSpenContext != null) {
            if (mSpenContext.getMode() == MODE_EDIT) {
                int metaState = event.getMetaState();
                // The shift release itself is still sent with META_SHIFT_ON while the sticky flag
                // is cleared.
                if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                    metaState |= KeyEvent.META_SHIFT_ON;
                    mIsShiftKeyPressed = false;
                }

                if (mIsShiftKeyPressed) {
                    metaState |= KeyEvent.META_SHIFT_ON;
                }

                if (Native_onKeyEvent(nativeCanvas, event.getAction(), keyCode, event.getDownTime(), event.getEventTime(), event.getRepeatCount(), metaState, event.getFlags())) {
                    return true;
                }

                if (mInputManager != null) {
                    if (mInputManager.onKeyUp(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /** @hide */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Without a document the key is reported as unhandled at once, bypassing View's pre-IME
        // handling.
        if (mDocument == null) {
            return false;
        }
        // The back key closes one layer per press, in priority order: resize handle, selection
        // with a menu, writing control, writing settings. Only when none is open does View handle
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsResizeHandleShowing) {
                setResizeHandleVisible(false);
                return true;
            } else if (mContextMenu != null && mDocument.isSelected()) {
                stopActionMode();
                return true;
            } else if (mWritingManager != null) {
                if (mWritingManager.isControlShown()){
                    mWritingManager.closeControl();
                    return true;
                } else if (mWritingManager.closeSetting()) {
                    return true;
                } else {
                    return super.onKeyPreIme(keyCode, event);
                }
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /** @hide */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // A custom connection is built only when the view is enabled, the input manager exists and
        // the mode is edit. The second argument is false while the category has focus.
        if (isEnabled() && mInputManager != null && getMode() == MODE_EDIT) {
            InputConnection ic = mInputManager.onCreateInputConnection(outAttrs, !isCategoryFocused());
            // Outside the title, the keyboard may commit images and GIFs.
            if (!mInputManager.isTitleFocused()) {
                final String[] mimeTypes = { "image/*", "image/gif" };
                EditorInfoCompat.setContentMimeTypes(outAttrs, mimeTypes);
            }

            InputConnectionCompat.OnCommitContentListener callback =
                    new InputConnectionCompat.OnCommitContentListener() {
                        @Override
                        public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                            Log.d(TAG, "onCommitContent() flags = " + flags);

                            // Committed content is accepted only when the read-URI permission flag
                            // is set. Otherwise the listener receives null and false tells the
                            // keyboard the commit was rejected.
                            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0 ) {
                                if (mSpenActionListener != null) {
                                    mSpenActionListener.onCommitContent(inputContentInfo);
                                }
                                return true;
                            }
                            if (mSpenActionListener != null) {
                                mSpenActionListener.onCommitContent(null);
                            }
                            return false;
                        }
                    };

            // The keyboard check is looked up by reflection because the method is not part of the
            // standard InputMethodManager API. If it is missing or fails, an error is logged and
            // the flag stays false.
            InputMethodManager imManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean CurrentInputMethodAsSamsungKeyboard = false;
            try {
                // reflection
                Method method = InputMethodManager.class.getMethod("isCurrentInputMethodAsSamsungKeyboard");
                CurrentInputMethodAsSamsungKeyboard = (Boolean) method.invoke(imManager);
            } catch (Exception e) {
                Log.e(TAG, "isCurrentInputMethodAsSamsungKeyboard method not found", e);
            }

            // Native code is told whether direct pen input applies, based on the reflective check
            // above.
            if (nativeCanvas != 0) {
                Native_setDirectPenInputEnabled(nativeCanvas, CurrentInputMethodAsSamsungKeyboard);
            }

            // The compat wrapper routes content commits from the keyboard to the callback above.
            return InputConnectionCompat.createWrapper(ic, outAttrs, callback);
        }

        return super.onCreateInputConnection(outAttrs);
    }

    /** @hide */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Delegates to the lifecycle callback, which refreshes resources, the context and the
        // scroll factor. After close the callback is null and nothing happens.
        if (mLifecycleCallback != null) {
            mLifecycleCallback.onConfigurationChanged(newConfig);
        }
    }

    /** @hide */
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
       super.onPopulateAccessibilityEvent(event);

       // In edit mode the spoken event includes the editable text of the focused text content.
       if (getMode() == MODE_EDIT) {
            if (mInputManager != null && mInputManager.getContent() != null) {
                event.getText().add(mInputManager.getEditable());
            }
        }
    }

    /** @hide */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event){
        // The item count is fixed at 10 regardless of the document.
        event.setItemCount(10);

        super.onInitializeAccessibilityEvent(event);

        // A hover-exit event, or a context that is not yet initialized, arms the one-shot skip
        // used below.
        if ((event.getEventType() & AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) > 0) {
            mSkipAccessibilityByHover = true;
        } else if (mSpenContext != null && !mSpenContext.isInitialized()) {
           mSkipAccessibilityByHover = true;
        }

        // A focused event builds one string: the title line, then one line per content item.
        // Example: title "Trip", one image and one text "Hi" give "Trip\n", the image label and
        // "\n", then "Hi\n".
        if ((event.getEventType() & AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) > 0) {
            if (mSkipAccessibilityByHover) {
                mSkipAccessibilityByHover = false;
                return;
            }

            if (mDocument == null) {
                return;
            }

            List<CharSequence> text = event.getText();
            String allText = "";

            String title = "";
            if (mDocument.getTitle().getText() != null) {
                title = mDocument.getTitle().getText() + "\n";
                allText += title;
            }

            // Types 2, 3, 4 and 6 are spoken as fixed resource labels, type 5 is cast to a web
            // item and spoken as its URI, and every other type uses its own text. Null results are
            // skipped.
            for (int i = 0; i < mDocument.getContentCount(); i++) {
                String content = "";
                SpenContentBase contentBase =  mDocument.getContent(i);
                if (contentBase.getType() == 2) {
                    content = getResources().getString(R.string.composer_image);
                } else if (contentBase.getType() == 3) {
                    content = getResources().getString(R.string.handwriting);
                } else if (contentBase.getType() == 4) {
                    content = getResources().getString(R.string.composer_title_drawing);
                } else if (contentBase.getType() == 6) {
                    content = getResources().getString(R.string.voice_assistant_map);
                } else if (contentBase.getType() == 5) {
                    content = ((SpenContentWeb)contentBase).getUri();
                } else {
                    content = contentBase.getText();
                }

                if (content != null) {
                    allText += content + "\n";
                }
            }
            text.add(allText);
        }
    }

    /** @hide */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In desktop mode a secondary-button press records its position, and onCreateContextMenu
        // later passes it to the writing manager.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY && SpenContext.isDesktopMode()) {
            mDexPopupPos.x = event.getX();
            mDexPopupPos.y = event.getY();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Sets the Context Menu listener.
     * @param listener SpenContextMenuListener
     * @see SpenContextMenuListener
     */
    public void setContextMenuListener(SpenContextMenuListener listener) {
        mSpenContextMenuListener = listener;
    }

    /**
     * Sets the Scroll listener.
     * @param listener SpenScrollListener
     * @see SpenScrollListener
     */
    public void setScrollListener(SpenScrollListener listener) {
        mSpenScrollListener = listener;
    }

    /**
     * Sets the analytics listener.
     * @param listener SpenAnalyticsListener
     * @see SpenAnalyticsListener
     */
    public void setLoggingListener(SpenAnalyticsListener listener) {
        SpenAnalyticsUtil.getInstance().setListener(listener);
    }

    /**
     * Sets the item click listener.
     * @param listener SpenItemClickListener
     * @see SpenItemClickListener
     */
    public void setItemClickListener(SpenItemClickListener listener) {
        mSpenItemClickListener = listener;
    }

    /**
     * Sets the item long press listener.
     * @param listener SpenItemLongPressListener
     * @see SpenItemLongPressListener
     */
    public void setItemLongPressListener(SpenItemLongPressListener listener) {
        mSpenItemLongPressListener = listener;
    }

    /** @hide */
    public void setSoftInputListener(SpenSoftInputListener listener) {
        mSpenSoftInputListener = listener;
    }

    /** @hide */
    public void setCursorChangedListener(SpenCursorChangedListener listener) {
        mSpenCursorChangedListener = listener;
    }

    /**
     * Sets the Composer action listener.
     * @param listener SpenActionListener
     * @see SpenActionListener
     */
    public void setActionListner(SpenActionListener listener) {
        // The writing manager is used without a null check, so this must be called between
        // construction and close.
        mSpenActionListener = listener;
        mWritingManager.setComposerActionListener(listener);
    }

    /**
     * Sets the image resize listener.
     * @param listener SpenImageResizeListener
     * @see SpenImageResizeListener
     */
    public void setImageResizeListener(SpenImageResizeListener listener) {
        mSpenImageResizeListener = listener;
    }

    /** @hide */
    public void setDialogActionListener(SpenDialogActionListener listener) {
        mSpenDialogActionListener = listener;
    }

    /**
     * Sets the edge effect listener.
     * @param listener SpenScrollBarEdgeEffectListener
     * @see SpenScrollBarEdgeEffectListener
     */
    public void setEdgeEffectListener(SpenScrollBarEdgeEffectListener listener) {
        if (mScrollBar != null) {
            mScrollBar.setEdgeEffectListener(listener);
        }
    }

    /**
     * Returns the current state of an SpenComposerView.
     * @return The saved state of an SpenComposerView.
     * @see #restoreState(SpenComposerState) 
     */
    public SpenComposerState saveState() {
        // Captures the writing state plus the native center holder index and its two vertical
        // ratios, so restoreState can bring the same spot back to the screen center.
        SpenComposerState state = new SpenComposerState();

        if (mWritingManager != null) {
            state.mWritingState = mWritingManager.saveState();
        }

        state.mCenterIndex = Native_getCenterIndex(nativeCanvas);
        state.mCenterVerticalRatio = Native_getCenterVerticalRatio(nativeCanvas);
        state.mCenterVerticalUnderLineRatio = Native_getCenterVerticalUnderLineRatio(nativeCanvas);
        return state;
    }

    /**
     * Sets the saved state of an SpenComposerView.
     * @param state The state to restore.
     * @see #saveState()
     */
    public void restoreState(SpenComposerState state) {
        // A null state is ignored.
        if (state == null) {
            return;
        }

        if (mWritingManager != null) {
            mWritingManager.restoreState(state.mWritingState);
        }

        // The center holder is restored after the writing state.
        Native_setCenterHolder(nativeCanvas, state.mCenterIndex, state.mCenterVerticalRatio, state.mCenterVerticalUnderLineRatio);
    }

    /**
     * Sets whether to ignore the input finger of touch or hover events.
     * So if it's set, input by S Pen is only allowed.
     * @param isSpenOnlyMode The value set can be "true" or "false".<br>
     *        "true" : Use of only S Pen, disable touch input.<br>
     *        "false" : Use of both touch finger and S Pen.
     */
    public void setSpenOnlyMode(boolean isSpenOnlyMode) {
        if (mWritingManager != null) {
            mWritingManager.setSpenOnlyMode(isSpenOnlyMode);
        }
    }

    /**
     * Returns whether to ignore the input finger of touch or hover events.
     * It returns true when you use SpenComposerView only S-Pen; otherwise it is false.
     * @return Whether to ignore touch or hover events.
     */
    public boolean isSpenOnlyMode() {
        if (mWritingManager != null) {
            return mWritingManager.isSpenOnlyMode();
        }

        return false;
    }

    /**
     * Releases the SpenComposerView.
     */
    public void close() {
        // Teardown order: the document reference, the performance manager, shared resources, the
        // menu handler before the menu, input, the floating voice view and scroll bar removed from
        // the parent, the managers, and only then the native handle, draw loop, context, activity
        // callbacks and voice listener.
        Log.d(TAG, "close start");

        // Dropping the document first makes the document-guarded methods, such as stopActionMode,
        // return early from here on.
        mDocument = null;

        if (mDvfsManager != null) {
            mDvfsManager.release();
            mDvfsManager.close();
            mDvfsManager = null;
        }

        SpenResources.clearResources();

        // The handler is closed before the menu so no pending show message can reach a closed
        // menu.
        if (mContextMenuHandler != null) {
            mContextMenuHandler.close();
            mContextMenuHandler = null;
        }

        if (mContextMenu != null) {
            mContextMenu.close();
            mContextMenu = null;
        }

        if (mInputManager != null) {
            mInputManager.close();
            mInputManager = null;
        }

        // The voice view loses its listener before it is removed from the parent, so a late
        // callback cannot request a dialog.
        if (mFloatingVoiceView != null) {
            mFloatingVoiceView.setListener(null);
            if (mFloatingVoiceView.getParent() != null) {
                ViewGroup parent = (ViewGroup) this.getParent();
                if (parent != null) {
                    parent.removeView(mFloatingVoiceView);
                }
            }
            mFloatingVoiceView = null;
        }

        if (mGifManager != null) {
            mGifManager.close();
            mGifManager = null;
        }

        if(mFloatingHolderManager != null) {
            mFloatingHolderManager.close();
            mFloatingHolderManager = null;
        }

        // The scroll bar's edge effect listener is cleared after close, so no edge callback
        // outlives the view.
        if (mScrollBar != null) {
            if (mScrollBar.getParent() != null) {
                ViewGroup parent = (ViewGroup) this.getParent();
                if (parent != null) {
                    parent.removeView(mScrollBar);
                }
            }
            mScrollBar.close();
            mScrollBar.setEdgeEffectListener(null);
            mScrollBar = null;
        }

        if (mSpenWritingControl != null) {
            mSpenWritingControl.close();
            mSpenWritingControl = null;
        }

        if (mWritingManager != null ) {
            mWritingManager.close();
            mWritingManager = null;
        }

        // From here nativeCanvas is zero, so every handle-guarded method becomes a no-op and
        // onDetachedFromWindow may release the draw loop.
        if (nativeCanvas != 0) {
            Native_finalize(nativeCanvas);
            nativeCanvas = 0;
        }

        // An attached draw loop is closed but kept until onDetachedFromWindow.
        if (mSpenDrawLoop != null) {
            mSpenDrawLoop.close();

            if (!isAttachedToWindow()) {
                mSpenDrawLoop = null;
            }
        }

        if (mSpenContext != null) {
            mSpenContext.close();
            mSpenContext = null;
        }

        // Unregisters from the same activity and application that init registered with.
        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(mLifecycleCallback);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallback);
            mActivity = null;
        }

        mGestureDetector = null;

        // Only this observer type is removed, so other voice observers keep their listeners.
        VoiceManager.removeStateListener(VoiceManager.ObserverType.SDK_Composer);
        mLifecycleCallback = null;

        SpenAnalyticsUtil.getInstance().setListener(null);

        Log.d(TAG, "close end");
    }

    /**
     * Sets the mode of an SpenComposerView.
     * @param mode The mode of the SpenComposerView.
     * @see #MODE_VIEW
     * @see #MODE_EDIT
     * @see #MODE_RECYCLEBIN
     */
    public void setMode(int mode) {
        // The mode lives in the context, so without a context the call does nothing.
        if (mSpenContext != null) {
            mSpenContext.setMode(mode);
        }
    }

    /**
     * Returns the current mode of an SpenComposerView.
     * @return The current mode of the SpenComposerView.
     * @see #MODE_VIEW
     * @see #MODE_EDIT
     * @see #MODE_RECYCLEBIN
     */
    public int getMode() {
        // Without a context the mode is 0, which matches none of MODE_VIEW, MODE_EDIT or
        // MODE_RECYCLEBIN.
        if (mSpenContext != null) {
            return mSpenContext.getMode();
        }

        return 0;
    }

    /**
     * Sets the category item name String to the category item.
     * @param name Category name
     * @return Whether it sets the category item name String.
     * @see #setLastModifiedTime(String)
     * @see #setContentHintText(String)
     */
    public boolean setCategoryName(String name) {
        // A null name is rejected without a native call. Unlike this method, setLastModifiedTime
        // passes null through.
        if (name == null) {
            return false;
        }

        boolean result = false;
        if (nativeCanvas != 0)  {
            result = Native_setCategoryName(nativeCanvas, name);
        }
        return result;
    }

    /**
     * Sets the last modified time String to the text view.
     * @param time last modified time String to be set to the text view. If this value is null, hide last modify time.
     * @return Whether it sets the last modified time String to the text view.
     * @see #setCategoryName(String)
     */
    public boolean setLastModifiedTime(String time) {
        // Null is forwarded unchanged, and the javadoc says null hides the time. Without a handle
        // the result is false.
        boolean result = false;
        if (nativeCanvas != 0) {
            result = Native_setLastModifiedTime(nativeCanvas, time);
        }
        return result;
    }

    /**
     * Sets the content hint text.
     * @param text Setting text string.
     * @return Whether you set the content hint text.
     */
    public boolean setContentHintText(String text) {
        if (text == null) {
            return false;
        }

        boolean result = false;
        if (nativeCanvas != 0) {
            result = Native_setContentHintTextString(nativeCanvas, text);
        }
        return result;
    }

    /**
     * Sets a document.
     * @param document {@link SpenSDoc} instance SpenComposerView will display.
     * @return Whether to set SpenSDoc.
     */
    public boolean setDocument(SpenSDoc document) {
        Log.d(TAG, "setDocument : " + document);
        // No document is accepted without a native canvas.
        if (nativeCanvas == 0) {
            return false;
        }

        // Passing the current document again returns false, and nothing is re-bound or recreated.
        if (document == mDocument) {
            Log.d(TAG, "same document");
            return false;
        }

        // Null detaches the document. A previous document that is still open is only logged and is
        // not closed here.
        if (document == null) {
            if (mDocument != null) {
                if (!mDocument.isClosed()) {
                    Log.d(TAG, "prev document is not closed.");
                }
            }
        }

        // The input manager gets the document before native code, then the context menu is
        // rebuilt. For null the old menu stays, because createContextMenu needs a document.
        mDocument = document;
        if (mInputManager != null) {
            mInputManager.setDocument(document);
        }

        createContextMenu();
        return Native_setDocument(nativeCanvas, document);
    }

    /**
     * Sets the setting control container which is used for the control area when you close the view.
     * @param container Group to be used for its container.
     */
    public void setSettingContainer(ViewGroup container) {
        if (mWritingManager != null) {
            mWritingManager.setSettingContainer(container);
        }
    }

    /**
     * Shows a context menu on the current SpenComposerView.
     */
    public void startActionMode() {
        Log.d(TAG, "startActionMode");
        // Without a document nothing is started.
        if(mDocument==null) {
            return;
        }

        // Any menu already showing is hidden before native code is told a context menu was
        // created.
        if (mContextMenu != null) {
            mContextMenu.hideContextMenu(false);
        }

        if(nativeCanvas != 0) {
            Native_onContextMenuCreated(nativeCanvas);
        }
    }

    /**
     * Hides a context menu.
     */
    public void stopActionMode() {
        Log.d(TAG, "stopActionMode");
        // Only an open document is touched, so after close this does nothing.
        if (mDocument != null && !mDocument.isClosed()) {
            if (mDocument.isSelected()) {
                // In view mode the selection and cursor are cleared and the view redrawn. In other
                // modes the selection collapses to a cursor at its end.
                if (mSpenContext.getMode() == MODE_VIEW) {
                    mDocument.clearCursorPosition();
                    mDocument.clearSelection();
                    invalidate();
                } else {
                    // Example: selection from (index 2, pos 3) to (index 4, pos 7) collapses to
                    // the cursor (index 4, pos 7).
                    SpenSDoc.CursorInfo info = mDocument.getSelectedRegionEnd();
                    mDocument.setCursorPosition(info);
                }
            }
            if (mContextMenu != null && mContextMenu.isShowing()){
                mContextMenu.hideContextMenu(true);
            }
        }
    }

    /**
     * Returns WritingControl.
     * @return WritingControl instance
     * @see SpenWritingControl
     */
    public SpenWritingControl getWritingControl() {
        // Created on first request and reused until close. It wraps whatever mWritingManager is at
        // that moment.
        if (mSpenWritingControl == null) {
            mSpenWritingControl = new SpenWritingControl(mWritingManager);
        }
        return mSpenWritingControl;
    }

    /**
     * Sets the focus to a content item.
     * @param item {@link SpenContentBase} instance SpenComposerView to be set.
     */
    public void setFocus(SpenContentBase item) {
        if (nativeCanvas == 0) {
            return;
        }

        // Focusing a handwriting item (type 3) first initializes the recognition worker with the
        // activity; null or other items go straight to native code.
        if (item != null) {
            if (item.getType() == 3) {
                SPenRecognitionWorker.initializeSelf(mActivity);
            }
        }

        Native_setFocus(nativeCanvas, item);
    }

    /**
     * Removes focus from an item.
     */
    @Override
    public void clearFocus() {
        // Only the native item focus is cleared; View's own focus handling is not run here.
        if (nativeCanvas == 0) {
            return;
        }

        Native_clearFocus(nativeCanvas);
    }

    /**
     * Sets whether you do the handling of saving for a focused text box.
     * @param ready You set 'true' if you are ready to save focused text box, or 'false'.
     */
    public void requestReadyForSave(boolean ready) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_requestReadyForSave(nativeCanvas, ready);
    }

    /**
     * Returns a content item having focus.
     * @return focus item or null if focus item is invalid.
     */
    public SpenContentBase getFocusItem() {
        if (nativeCanvas == 0) {
            return null;
        }

        return Native_getFocusItem(nativeCanvas);
    }

    /**
     * It scrolls so that the cursor inside is caught in the current window.
     */
    public void scrollToCursor() {
        if (nativeCanvas == 0) {
            return;
        }

        Native_scrollToCursor(nativeCanvas);
    }

    /**
     * It scrolls a page vertically for a center in the current window.
     * @param pan x coordinate of SpenComposerView.
     * @return 'true' if there is scrolling, or 'false'.
     */
    public boolean setPan(float pan) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setPan(nativeCanvas, pan);
    }

    /**
     * Returns x coordinate of SpenComposerView.
     * @return x coordinate of SpenComposerView.
     */
    public float getPan() {
        if (nativeCanvas == 0) {
            return 0;
        }
        return Native_getPan(nativeCanvas);
    }


    /**
     * Highlights the specific text.
     * @param text Text need to be highlighted.
     */
    public void setHighlightText(String text) {
        if (mSpenContext != null) {
            mSpenContext.setHighlightText(text);
        }
    }

    /**
     * Shows or hides the resizing handle of focused item.
     * @param show The value set can be "true" or "false".<br>
     *             "true" : Shows the resizing handle of focused item.<br>
     *             "false" : Hides the resizing handle of focused item.
     */
    public void setResizeHandleVisible(boolean show) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_setResizeHandleVisible(nativeCanvas, show);
    }

    /**
     * Returns whether resizing handle is visible or not.
     * @return Whether resizing handle is visible or not.
     */
    public boolean isResizeHandleVisible() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isResizeHandleVisible(nativeCanvas);
    }

    /**
     * Returns ratio between image original size and the width of the view.
     * @param width image's width.
     * @param height image's height.
     * @return ratio
     */
    public float getDefaultImageRatioInScreen(int width, int height) {
        // Without a native canvas the ratio defaults to 1.
        if (nativeCanvas != 0) {
            return Native_getDefaultImageRatioInScreen(nativeCanvas, width, height);
        }

        return 1;
    }

    /**
     * Sets whether to use RichCanvas.
     * @param enable Whether or not to use RichCanvas.
     */
    public void setRichCanvasEnabled(boolean enable) {
        // The flag is cached even without a writing manager, so the getter reflects the last
        // request.
        if (mWritingManager != null) {
            mWritingManager.setRichCanvasEnabled(enable);
        }
        mIsRichCanvasEnabled = enable;
    }

    /**
     * Returns whether RichCanvas is used or not.
     * @return Whether RichCanvas is used or not.
     */
    public boolean isRichCanvasEnabled() {
        return mIsRichCanvasEnabled;
    }

    /**
     * Sets whether shape recognition is supported or not.
     * @param enabled Whether shape recognition is supported or not.
     */
    public void setShapeRecognitionEnabled(boolean enabled) {
        if (mWritingManager != null) {
            mWritingManager.setShapeRecognitionEnabled(enabled);
        }
        mIsShapeRecognitionEnabled = enabled;
    }

    /**
     * Returns whether shape recognition is supported or not.
     * @return Whether shape recognition is supported or not.
     */
    public boolean isShapeRecognitionEnabled() {
        return mIsShapeRecognitionEnabled;
    }

    /**
     * Sets the data to Search.
     * It can search for the stored text and highlight it.
     * @param searchData Search result data.
     */
    public void setSearchData(ArrayList<SpenSDoc.SearchData> searchData) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_setSearchData(nativeCanvas, searchData);
    }

    /**
     * Sets the background pattern.
     * @param linePattern Background pattern. It can be one of the following.
     *                    <ol>
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_LINE_SPACING_1}
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_LINE_SPACING_2}
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_LINE_SPACING_3}
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_LINE_SPACING_4}
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_CHECK_DENSITY_1}
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_CHECK_DENSITY_2}
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_CHECK_DENSITY_3}
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_CHECK_DENSITY_4}
     *                    <li>{@link SpenComposerView#BACKGROUND_PATTERN_NONE}
     *                    </ol>
     */
    public void setBackgroundPattern(int linePattern) {
        // Values below 0 or above 14 are ignored, leaving both the context and the cached value
        // unchanged.
        if (linePattern < BACKGROUND_PATTERN_NONE || linePattern > BACKGROUND_PATTERN_CHECK_DENSITY_4) {
            return;
        }

        // The pattern goes to the context first and is cached afterwards.
        if (mSpenContext != null) {
            mSpenContext.setBackgroundPattern(linePattern);
        }
        mBackgroundPattern = linePattern;
    }

    /**
     * Returns the background pattern.
     * @return one of background patterns.
     *         <ol>
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_LINE_SPACING_1}
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_LINE_SPACING_2}
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_LINE_SPACING_3}
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_LINE_SPACING_4}
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_CHECK_DENSITY_1}
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_CHECK_DENSITY_2}
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_CHECK_DENSITY_3}
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_CHECK_DENSITY_4}
     *         <li>{@link SpenComposerView#BACKGROUND_PATTERN_NONE}
     *         </ol>
     */
    public int getBackgroundPattern() {
        return mBackgroundPattern;
    }

    /**
     * Sets the flag to enable linking of general text[web URLs, phone numbers, email address etc.]
     * @param enabled if it is true, the flag is enabled. when it is false, the flag is disabled.
     */
    public void setActionLinkEnabled(boolean enabled) {
        if (mWritingManager != null) {
            mWritingManager.setActionLinkEnabled(enabled);
        }
    }

    /** @hide */
    public boolean isActionLinkEnabled() {
        if (mWritingManager != null) {
            return mWritingManager.isActionLinkEnabled();
        }

        return false;
    }

    /** @hide */
    public void setEasyWritingPadEnabled(boolean enabled) {
        if (mWritingManager != null) {
            mWritingManager.setEasyWritingPadEnabled(enabled);
        }
    }

    /** @hide */
    public boolean isEasyWritingPadEnabled() {
        if (mWritingManager != null) {
            return mWritingManager.isEasyWritingPadEnabled();
        }

        return false;
    }

    /** @hide */
    public void setAGifEnabled(boolean enabled) {
        if(mSpenContext != null) {
            mSpenContext.setAGifEnabled(enabled);
        }
    }

    /** @hide */
    public boolean isAGifEnabled() {
        if (mSpenContext != null) {
            return mSpenContext.isAGifEnabled();
        }
        return false;
    }

    /** @hide */
    public void setPdfDetailViewEnabled(boolean enabled) {
        if(mSpenContext != null) {
            mSpenContext.setPdfViewingEnabled(enabled);
        }
    }

    /** @hide */
    public boolean isPdfDetailViewEnabled() {
        if (mSpenContext != null) {
            return mSpenContext.isPdfViewingEnabled();
        }
        return false;
    }

    /**
     * Returns whether the category has focus or not.
     * @return Whether the category has focus or not.
     */
    public boolean isCategoryFocused() {
        if (nativeCanvas != 0) {
            return Native_isCategoryFocused(nativeCanvas);
        }
        return false;
    }

    /**
     * Framework initialization
     */
    private void init(Context context) {
        // The native handle must exist before anything else. On failure an unchecked exception is
        // thrown and no helper is created.
        nativeCanvas = Native_init();
        if (nativeCanvas == 0) {
            SpenError.ThrowUncheckedException(8, "failed native_init");
            return;
        }

        Resources resources = getResources();
        // Example: density 3.0 gives a scroll factor of 30.
        mScrollFactor = SCROLL_FACTOR * resources.getDisplayMetrics().density;

        // The activity is found before the context is built because the context needs it, and it
        // may be null.
        mActivity = getActivity();
        mSpenContext = new SpenContext(this, mActivity);

        // Double-tap selection stays enabled unless the feature flag disables it. Desktop mode
        // re-enables it even then, and a lookup failure disables it.
        boolean enabled = true;
        try {
            CscFeatureWrapper cscFeature = CscFeatureWrapper.create(context);
            enabled = !cscFeature.getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false) || SpenContext.isDesktopMode();
        } catch (PlatformException e) {
            enabled = false;
            e.printStackTrace();
        }
        mSpenContext.setDoubleTapSelectionEnabled(enabled);
        // The draw loop must exist before Native_construct, which receives it.
        mSpenDrawLoop = new SpenDrawLoop(0, this);

        // Resources are set before construction; close clears them and configuration changes set
        // them again.
        SpenResources.setResources(resources);
        // Binds the native canvas to this view, its context and draw loop. Failure throws with the
        // last error code.
        if (!Native_construct(nativeCanvas, this, mSpenContext, mSpenDrawLoop)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        SpenHwuiHandler.isHWUISupported();

        // Taps, double taps and long presses reach native code only while the view is clickable;
        // flings and scrolls are forwarded regardless. Every listener method checks the handle
        // first.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (nativeCanvas != 0) {
                    if (isClickable()) {
                        SpenComposerView.Native_onSingleTapUp(nativeCanvas, e, e.getToolType(/*pointerIndex*/0));
                    }
                }

                // A single tap in recycle-bin mode also asks the dialog listener to show the
                // device-not-supported dialog.
                if (mSpenDialogActionListener != null && getMode() == MODE_RECYCLEBIN) {
                    Log.d(TAG, "onRequestShowDeviceNotSupportedDialog()");
                    mSpenDialogActionListener.onRequestShowDeviceNotSupportedDialog();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (nativeCanvas != 0) {
                    if (isClickable()) {
                        // The writing manager can veto long presses, for example while it is
                        // handling its own input.
                        if (!mWritingManager.isSkippedLongpress()) {
                            SpenComposerView.Native_onLongPress(nativeCanvas, e, e.getToolType(/*pointerIndex*/0));
                        }
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
                if (nativeCanvas != 0) {
                    SpenComposerView.Native_onFling(nativeCanvas, e1, e1.getToolType(/*pointerIndex*/0),e2, e2.getToolType(/*pointerIndex*/0),velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (nativeCanvas != 0) {
                    if (isClickable()) {
                        SpenComposerView.Native_onDoubleTap(nativeCanvas, e, e.getToolType(/*pointerIndex*/0));
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
                // Without a handle, scroll is reported as unhandled.
                if (nativeCanvas != 0) {
                    SpenComposerView.Native_onScroll(nativeCanvas, e1, e1.getToolType(/*pointerIndex*/0),e2, e2.getToolType(/*pointerIndex*/0), distanceX, distanceY);
                    return true;
                }
                return false;
            }
        });

        if (mActivity != null) {
            // registerComponentCallbacks ==> for memory callbacks.
            // registerActivityLifecycleCallbacks ==> for activity lifecycle callbacks
            mActivity.registerComponentCallbacks(mLifecycleCallback);
            mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallback);
        }

        // Composing and committing both notify native code and then report a text change to the
        // action listener.
        mInputManager = new SpenInputManager(this);
        mInputManager.setActionListener(new SpenInputManager.TextBoxActionListener() {
            @Override
            public void onComposingText() {
                if (nativeCanvas != 0) {
                    Native_onComposingText(nativeCanvas);
                }
                if (mSpenActionListener != null) {
                    mSpenActionListener.onTextChanged();
                }
            }

            @Override
            public void onCommitText() {
                if (nativeCanvas != 0) {
                    SpenComposerView.Native_onComposingText(nativeCanvas);
                }
                if (mSpenActionListener != null) {
                    mSpenActionListener.onTextChanged();
                }
            }

            @Override
            public void onContentRemoved() {
                // remove selection buttons
                removeFloatingImageButton(null, null);
            }

            @Override
            public boolean onPerformContextMenuAction(int id) {
                if (mSpenActionListener != null) {
                   return mSpenActionListener.onPerformContextMenuAction(id);
                }
                return false;
            }

            @Override
            public void onContextMenuShow() {
                if(nativeCanvas != 0) {
                    Native_onContextMenuCreated(nativeCanvas);
                }
            }
        });

        // The hover pointer wrapper needs the scroll bar, and the writing manager needs the
        // context's writing object, so this order matters.
        mScrollBar = new SpenScrollBar(context);
        mHoverPointer = new SpenHoverPointerIconWrapper(context, mScrollBar);
        mDvfsManager = new SpenDvfsManager(context);
        mWritingManager = new WritingManager(mSpenContext.getWriting(), context, this);
        mWritingManager.setDvfsManager(mDvfsManager);

        // voice popup menu
        mFloatingVoiceView = new FloatingVoiceView(context);
        // The voice view's request to remove a recording is routed to the app's dialog listener.
        mFloatingVoiceView.setListener(new SpenFloatingVoiceViewListener() {
            @Override
            public void showRemoveRecordingDialog() {
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowRemoveRecordingVoiceDialog();
                }
            }
        });
        // Picks up a voice item that was already playing or recording before this view existed, so
        // the floating view can show at once.
        mContentVoice = VoiceManager.getContentVoice();
        VoiceManager.setStateListener(mVoiceListener, VoiceManager.ObserverType.SDK_Composer);

        mGifManager = new SpenGifManager(context);
        // The frame callback reads nativeCanvas when the frame arrives, not when the listener was
        // set.
        mGifManager.setListener(new SpenGifManagerListener() {
            @Override
            public void onRequestSetNextFrameInImageHolder(long handle, Bitmap bitmap) {
                Native_setNextFrameInImageHolder(nativeCanvas, handle, bitmap);
            }
        });

        // Same pattern for floating holders: each frame is handed to native code together with the
        // holder handle.
        mFloatingHolderManager = new SpenFloatingHolderManager(context, this);
        mFloatingHolderManager.setListener(new SpenFloatingHolderListener() {
            @Override
            public void onRequestSetNextFrame(long handle, Bitmap bitmap) {
                Native_setNextFrameInFloatingHolder(nativeCanvas, handle, bitmap);
            }
        });

        // Analytics is initialized here, and close clears its listener.
        SpenAnalyticsUtil.getInstance().init();
    }

    private Activity getActivity() {
        // Walks the chain of base contexts. Example: a theme wrapper around an activity unwraps
        // once to the activity. An application context unwraps to a context that is not a wrapper,
        // and the result is null.
        Context context = getContext();

        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Log.d(TAG, "getActivity - Activity found");
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        Log.d(TAG, "getActivity - Activity NOT found");
        return null;
    }

    /**
     * Creates the context menu.
     */
    private void createContextMenu() {
        // Menus exist only with a document.
        if (mDocument == null) {
            return;
        }
        // Creating an action mode always succeeds, item clicks return false without an app
        // listener, and deletion of the menu is reported to native code.
        mContextMenu = new SpenComposerContextMenu(this, new SpenComposerContextMenu.ComposerContextMenuListener() {
            @Override
            public boolean onCreateActionMode(Object mode, Menu menu) {
                if (mSpenContextMenuListener != null) {
                    mSpenContextMenuListener.onCreateActionMode(mode, menu);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(Object mode, MenuItem item) {
                if (mSpenContextMenuListener != null) {
                    return mSpenContextMenuListener.onActionItemClicked(mode, item);
                }
                return false;
            }

            @Override
            public void onContextMenuDeleted() {
                if(nativeCanvas != 0) {
                    SpenComposerView.Native_onContextMenuDeleted(nativeCanvas);
                }
            }
        });

        // The old handler is closed so messages queued for the previous menu are dropped. The new
        // handler references this view weakly.
        if (mContextMenuHandler != null) {
            mContextMenuHandler.close();
            mContextMenuHandler = null;
        }
        mContextMenuHandler = new ContextMenuHandler(this);
    }

    static {
        // Runs once per class load and starts the bitmap loader on the shared thread pool,
        // independent of any view instance.
        SpenBitmapLoader loader = new SpenBitmapLoader();
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calculates ContextMenu delay time.
     */
    private int calcDelayTime() {
        int timeMillis = 0;
        // Keyboard height in pixels; zero or less means no keyboard is visible.
        int sipHeight = ComposerUtil.getInputMethodWindowVisibleHeight(getContext());
        Log.d(TAG, "calcDelayTime sipHeight = " + sipHeight);
        // The delay applies only in edit mode with no visible keyboard and a selection inside a
        // single item. Text gives 200 ms and any other item type 400 ms. A cross-item selection,
        // no selection, a visible keyboard or another mode gives 0.
        if (sipHeight <= 0 && mSpenContext.getMode() == SpenComposerView.MODE_EDIT) {
            if (mDocument.isSelected()) {
                SpenSDoc.CursorInfo st = mDocument.getSelectedRegionBegin();
                SpenSDoc.CursorInfo ed = mDocument.getSelectedRegionEnd();
                if (st.index == ed.index) {
                    // 1: text item
                    if (mDocument.getContent(st.index).getType() == 1) {
                        timeMillis = 200;
                    } else {
                        timeMillis = 400;
                    }
                } else {
                    timeMillis = 0;
                }
            } else {
                timeMillis = 0;
            }

            Log.d(TAG, "calcDelayTime = " + timeMillis);
        } else {
            Log.d(TAG, "calcDelayTime = " + timeMillis);
        }

        return timeMillis;
    }

    /**
     * Composer Context menu handler class.
     */
    private static class ContextMenuHandler extends Handler {
        /**
         * Message codes, so showContextMenu and hideContextMenu can cancel each other's pending
         * requests.
         */
        public static final int SHOW_MESSAGE = 1;
        public static final int HIDE_MESSAGE = 2;
        /**
         * A weak reference, so queued messages do not keep the view alive; close drops it as well.
         */
        private WeakReference<SpenComposerView> mComposerView;

        /**
         * Constructor.
         * @param view SpenComposerView instance
         */
        ContextMenuHandler(SpenComposerView view) {
            super();
            mComposerView = new WeakReference<SpenComposerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenComposerView mComposerView = null;
            if (this.mComposerView == null) {
                return;
            }

            mComposerView = this.mComposerView.get();
            if (mComposerView == null) {
                return;
            }

            // Without a menu, messages are ignored.
            if (mComposerView.mContextMenu == null) {
                return;
            }

            switch (msg.what) {
                case SHOW_MESSAGE:
                    Log.d(TAG, "ContextMenuHandler::SHOW_MESSAGE");
                    // Clear the item focus before showing the context menu.
                    mComposerView.setFocus(null);

                    if (mComposerView.nativeCanvas == 0) {
                        return;
                    }

                    // The anchor comes from native code and is then shifted by the scroll offset.
                    RectF rect = Native_getContextMenuRect(mComposerView.nativeCanvas);

                    // DeltaY compensation
                    rect.offset(0, mComposerView.mDeltaY);
                    mComposerView.mContextMenu.showContextMenu(rect);
                    break;
                case HIDE_MESSAGE:
                    Log.d(TAG, "ContextMenuHandler::HIDE_MESSAGE");
                    if (mComposerView.mContextMenu != null){
                        mComposerView.mContextMenu.hideContextMenu(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Shows the context menu with delay.
         * @param delay show delay
         */
        public void showContextMenu(int delay) {
            // A pending hide is cancelled, so the latest request wins. Example: hide then
            // show(200) leaves only the show, which runs 200 ms later.
            Log.d(TAG, "ContextMenuHandler::showContextMenu(" + delay + ")");
            // remove HIDE_MESSAGE message
            removeMessages(HIDE_MESSAGE);
            sendEmptyMessageDelayed(SHOW_MESSAGE, delay);
        }

        /**
         * Hides the context menu.
         */
        public void hideContextMenu() {
            // A pending show is cancelled and the hide is queued without delay.
            Log.d(TAG, "ContextMenuHandler::hideContextMenu()");
            // remove SHOW_MESSAGE message
            removeMessages(SHOW_MESSAGE);
            sendEmptyMessage(HIDE_MESSAGE);
        }

        /**
         * Removes pending messages and releases the view reference.
         */
        public void close() {
            // Both message kinds are cleared, and later handleMessage calls return at the null
            // reference check.
            Log.d(TAG, "ContextMenuHandler::close()");
            removeMessages(SHOW_MESSAGE);
            removeMessages(HIDE_MESSAGE);
            mComposerView = null;
        }
    }

    /**
     * Life cycle of the Activity
     */
    private class LifecycleCallback implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
        /** @hide */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        /** @hide */
        @Override
        public void onActivityStarted(Activity activity) {
            // Reacts only to the activity this view belongs to; other activities in the
            // application are ignored.
            if (activity == mActivity) {
                mIsNotDraw = false;
                Log.i(TAG, "onActivityStarted");
                // for popup
                Native_onStart(nativeCanvas);
            }
        }

        /** @hide */
        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming also re-enables invalidate, for cases where start was not observed.
            if (activity == mActivity) {
                mIsNotDraw = false;
                Log.i(TAG, "onActivityResumed");
            }

            // Native resume happens only with a live handle; the floating voice view and
            // recognition worker are refreshed at the same time.
            if (activity == mActivity && nativeCanvas != 0) {
                Log.d(TAG, "onResume. Restore GL resources");
                mSpenContext.onActivityResumed(activity);
                Native_onResume(nativeCanvas);
                mFloatingVoiceView.Resumed();
                SPenRecognitionWorker.initializeSelf(getContext());
            }
        }

        /** @hide */
        @Override
        public void onActivityPaused(Activity activity) {
        }

        /** @hide */
        @Override
        public void onActivityStopped(Activity activity) {
            // Suppresses invalidate until the activity starts again and tells native code it
            // stopped.
            if (activity == mActivity) {
                mIsNotDraw = true;
                Log.i(TAG, "onActivityStopped");
                Native_onStop(nativeCanvas);	// for popup
            }
        }

        /** @hide */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        /** @hide */
        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /** @hide */
        @Override
        public void onLowMemory() {
            // no-op
        }

        /** @hide */
        @Override
        public void onTrimMemory(int level) {
            // Only TRIM_MEMORY_COMPLETE triggers a release: shared resources are cleared, native
            // code is paused and animation frames are trimmed. Other levels are ignored.
            if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE && nativeCanvas != 0) {
                Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
                SpenResources.clearResources();
                Native_onPause(nativeCanvas);
                if (mGifManager != null) {
                    mGifManager.onTrimMemory(level);
                }
            }
        }

        /** @hide */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Resources are set again before the context reacts, and the wheel factor follows any
            // density change.
            SpenResources.setResources(getResources());
            if (mSpenContext != null) {
                mSpenContext.onConfigurationChanged(newConfig);
            }

            mScrollFactor = SCROLL_FACTOR * getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Returns detected information of cursor looking for the location of the touched.
     * @param x x coordinate of the click.
     * @param y y coordinate of the click.
     * @return Detected information of cursor.
     */
    public SpenSDoc.CursorInfo getCursorInfo(float x, float y) {
        // Index comes from native hit testing. Indices below -1, such as the category (-2), last
        // modified time (-3) or no item (-4), return without a position. The title (-1) and
        // content items get a cursor position within the item.
        SpenSDoc.CursorInfo info = new SpenSDoc.CursorInfo();

        Log.d(TAG, "getCursorInfo x[" + x + "] y[" + y + "]");

        info.index = Native_findItemIndex(nativeCanvas, x, y);
        if (info.index < -1) {
            Log.d(TAG, "getCursorInfo index[" + info.index + "] pos[" + info.pos + "]");
            return info;
        }

        info.pos = Native_findCursorIndexInItem(nativeCanvas, x, y);
        Log.d(TAG, "getCursorInfo index[" + info.index + "] pos[" + info.pos + "]");
        return info;
    }

    /**
     * Showing uses the delay from calcDelayTime, and hiding is immediate. Without both a menu and
     * its handler, only an error is logged.
     */
    private void onShowMenu(boolean flag) {
        Log.d(TAG, "onShowMenu " + flag);
        if (mContextMenu != null && mContextMenuHandler != null) {
            if (flag) {
                mContextMenuHandler.showContextMenu(calcDelayTime());
            } else {
                mContextMenuHandler.hideContextMenu();
            }
        } else {
            Log.e(TAG, "onShowMenu() ContextMenu is invalid.");
        }
    }

    // Called from native library
    private void onModeChanged(int mode) {
        // Animations, the action listener and input permission follow the new mode. Text input is
        // allowed only in edit mode.
        if (mGifManager != null) {
            mGifManager.onModeChanged(mode);
        }

        if (mSpenActionListener != null) {
           mSpenActionListener.onModeChanged(mode);
        }

        if (mInputManager != null) {
            mInputManager.requestDisallowInputText(mode != MODE_EDIT);
        }

        // Restarting an active input connection makes the framework call onCreateInputConnection
        // again, which builds a connection only in edit mode.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            imm.restartInput(this);
        }
    }

    // Called from native library
    private void onItemClicked(int type, SpenContentBase base) {
        Log.d(TAG, "onItemClicked : " + type + ", base = " + base);

        // No click sound for the category or for holder items of content type 7.
        if (! (type == SpenComposerView.ITEM_TYPE_CATEGORY
                || (type == SpenComposerView.ITEM_TYPE_HOLDER
                    && base != null
                    && base.getType() == 7))) {
            playClickSound();
        }

        // Holder clicks pass the item; title clicks pass it as text and are skipped when it is
        // null. Category and empty-area clicks carry no item, and any other type is ignored.
        switch (type) {
        case SpenComposerView.ITEM_TYPE_HOLDER:
            if (mSpenItemClickListener != null) {
                mSpenItemClickListener.onClicked(base);
            }
            break;
        case SpenComposerView.ITEM_TYPE_TITLE:
            if (mSpenItemClickListener != null && base != null) {
                mSpenItemClickListener.onTitleClicked((SpenContentText)base);
            }
            break;
        case SpenComposerView.ITEM_TYPE_CATEGORY:
            if (mSpenItemClickListener != null) {
                mSpenItemClickListener.onCategoryClicked();
            }
            break;
        case SpenComposerView.ITEM_TYPE_CURSOR:
            if (mSpenItemClickListener != null) {
                mSpenItemClickListener.onEmptyAreaClicked();
            }
            break;
        default:
            break;
        }
    }

    private void onItemLongPressed() {
        Log.d(TAG, "onItemLongPressed.onEmptyTextAreaLongPressed");
        if (mSpenItemLongPressListener != null) {
            mSpenItemLongPressListener.onEmptyTextAreaLongPressed();
        }
    }

    private void onSelectionAreaLongPressed() {
        Log.d(TAG, "onItemLongPressed.onSelectionAreaLongPressed");
        if (mSpenItemLongPressListener != null) {
            mSpenItemLongPressListener.onSelectionAreaLongPressed();
        }
    }

    private void onShowInput(boolean flag) {
        Log.d(TAG, "onShowInput " + flag);

        if (mSpenSoftInputListener != null) {
            mSpenSoftInputListener.onShowInput(flag);
        }
    }

    private void onFocusChanged(SpenContentBase prevBase, SpenContentBase base) {
        Log.d(TAG, "onFocusChanged unfocus : " + prevBase + ", focus : " + base);
        // The old handwriting item loses pen sound and focus before the new one gains them, so
        // moving between two handwriting items ends registered.
        if (mWritingManager != null) {
            if (prevBase != null && prevBase.getType() == 3) {
                mWritingManager.unregisterPensoundSolution();
                mWritingManager.setFocus(false);
            }

            if (base != null && base.getType() == 3) {
                mWritingManager.registerPensoundSolution();
                mWritingManager.setFocus(true);
            }
        }
    }

    private void onCursorChanged(int beginIndex, int beginPos, int endIndex, int endPos) {
        Log.d(TAG, "onCursorChanged beginIndex : " + beginIndex + ", beginPos : " + beginPos + ", endIndex : " + endIndex + ", endPos : " + endPos);

        if (mInputManager != null) {
            // Only a cursor or selection within one item is synced to the input manager; a
            // multi-item selection just notifies the listener.
            if (beginIndex == endIndex) {
                // Indices below -1 are not text targets and return before the cursor listener is
                // notified.
                if (beginIndex < -1) {
                    return;
                }

                // The title index (-1) maps to the document title; any other index maps to the
                // content at that index.
                boolean isTitle = (beginIndex == SpenComposerView.TITLE_HOLDER_INDEX);
                SpenContentBase content = isTitle ? mDocument.getTitle() : mDocument.getContent(beginIndex);

                // When the cursor leaves the text item bound to the input manager, that item's
                // composing and background spans are removed and it is split at line breaks before
                // the new item is bound.
                SpenContentText textContent = mInputManager.getContent();

                // When the cursor moves to another item, split the previous text content by line breaks
                if (textContent != null && !textContent.equals(content)) {
                    mInputManager.removeComposingSpans();
                    mInputManager.removeBackgroundSpans();

                    int index = mDocument.getContentIndex(textContent);
                    SpenSDocUtil util = new SpenSDocUtil();
                    util.setDocument(mDocument);
                    util.divideTextContentByEnter(index, index);
                }

                // Only text items (type 1) are bound, with the selection from beginPos to endPos.
                // Any other type unbinds the input manager.
                int type = content.getType();
                if (type == 1) {
                    mInputManager.setContent((SpenContentText)content, isTitle);
                    mInputManager.setSelection(beginPos, endPos);
                } else {
                    mInputManager.setContent(null, isTitle);
                }
            }
        }

        if (mSpenCursorChangedListener != null) {
            mSpenCursorChangedListener.onChanged();
        }
    }

    private void onScrollChanged(int deltaY, int pageHeight) {
        Log.d(TAG, "onScrollChanged y : " + deltaY + ", pageheight : " + pageHeight);
        // Example: offset 500 and page height 3000 on a 1000 px screen give the scroll bar a
        // position of -500 over a range of 2000.
        mDeltaY = deltaY;
        if (mSpenScrollListener != null) {
            mSpenScrollListener.onScrollChanged(deltaY);
        }

        if (mScrollBar != null) {
            mScrollBar.setScreenInfo(mScreenWidth, mScreenHeight, 0, 0);
            mScrollBar.setDeltaValue(0,-mDeltaY, 0, pageHeight - mScreenHeight);
        }
    }

    /**
     * The floating voice view hides when there is no active voice or the voice item is not in this
     * document. It also hides when the item scrolls on screen, and shows when the item is off
     * screen while playback or recording is active.
     */
    private void updateVoiceMenu() {
        if (mContentVoice == null) {
            mFloatingVoiceView.hide();
            return;
        }

        // The voice is not appended to the in-memory document
        if (mDocument != null && mDocument.getContentIndex(mContentVoice) < 0) {
            mFloatingVoiceView.hide();
            return;
        }

        if (mFloatingVoiceView != null) {
            if (mFloatingVoiceView.isShow()){
                if (Native_isInScreen(nativeCanvas, mContentVoice)) {
                    mFloatingVoiceView.hide();
                }
            } else{
                if (!Native_isInScreen(nativeCanvas, mContentVoice)){
                    if (VoiceManager.isPlayingActivated() || VoiceManager.isRecordingActivated()){
                        mFloatingVoiceView.show();
                    }
                }
            }
        }
    }



    private void playClickSound() {
        // No click sound is played while recording, so it does not reach the recording.
        if(!VoiceManager.isRecordingActivated())
        {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
    }

    private boolean releaseAccessibility(ViewGroup vp) {
        // Depth-first search that clears accessibility focus on the first focused view found and
        // stops there.
        int count = vp.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vp.getChildAt((i));
            if (child.isAccessibilityFocused()) {
                child.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                return true;
            } else if (child instanceof ViewGroup) {
                if (releaseAccessibility((ViewGroup)child)) {
                    return true;
                }
            }
        }
        return false;
    }
    private void  ClearAllAccessiblityFocus(){
        // Does nothing unless a screen reader is enabled.
        if(!mSpenContext.isTalkBackEnabled() )
            return;

        // Announces this view as focused, then clears focus from whatever other view in the window
        // held it.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        View top = getRootView();
        if (top != null && top instanceof ViewGroup) {
            releaseAccessibility((ViewGroup) top);
        }
    }

    private void onFlingStart(){
        Log.d(TAG, "onFlingStart");
        // While set, onTouchEvent raises the performance level on every event.
        mIsFling = true;
    }

    private void onFlingFinish(){
        Log.d(TAG, "onFlingFinish");
        mIsFling = false;
        // The level is released and reset to 1 once the fling ends.
        if (mDvfsManager != null){
            mDvfsManager.release();
            mDvfsManager.setDvfsValue(1);
        }
    }

    private void onHypertextClicked(String text, int type, int datetime, boolean isActionLink) {
        Log.d(TAG, "onHypertextClicked content : " + text + ", type:" + type + ", datetime:" + datetime);
        // Action links and ordinary hypertext go to separate listener methods; the date-time
        // argument goes only to the latter.
        if (mSpenItemClickListener != null) {
            if (isActionLink) {
                mSpenItemClickListener.onHyperActionLinkClicked(text, type);
            } else {
                mSpenItemClickListener.onHyperTextClicked(text, type, datetime);
            }
        }
    }

    private void onShowLinkPreview(RectF rect, String strURL, float charHeight) {
        Log.d(TAG, "onshowLinkPreview rect : " + rect + ", url:" + strURL + ", fontSize:" + charHeight);
        // If an identical text view is already there, nothing is added. Otherwise all other
        // floating text views are closed first.
        if (removeFloatingTextView(rect, strURL)) {
            return;
        }

        // A transparent view is placed over the link's rectangle. Example: rect left 10.5, top
        // 20.2, width 100 in a 500 px parent gives leftMargin 10, topMargin 21 and rightMargin
        // 389.
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            SpenFloatingTextView link = new SpenFloatingTextView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)rect.width(), (int)rect.height());
            params.leftMargin = (int)rect.left;
            params.topMargin = (int)Math.ceil(rect.top);
            params.rightMargin = (int)(parentView.getWidth() - (rect.left + rect.width()));
            link.setLayoutParams(params);
            link.setTextSize(charHeight);
            link.setAlpha(0);

            // The whole URL string becomes one URLSpan so the invisible view exposes a real link.
            SpannableString ss = new SpannableString(strURL);
            URLSpan span = new URLSpan(strURL);
            ss.setSpan(span, 0, strURL.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            link.setText(ss);

            parentView.addView(link);
        }
    }

    private void onShowAlertDialog(int alertType, SpenContentBase content) {
        Log.d(TAG, "onShowAlertDialog id=" + alertType);
        // Each alert code maps to one dialog request; ALERT_NONE and unknown codes do nothing.
        switch (alertType) {
        case ALERT_REMOVE_RECORDING_VOICE:
            if (mSpenDialogActionListener != null) {
                mSpenDialogActionListener.onRequestShowRemoveRecordingVoiceDialog();
            }
            break;
        case ALERT_REMOVE_DELKEY_CONTENT: 	//delete case
            if (mSpenDialogActionListener != null) {
                mSpenDialogActionListener.onRequestShowConfirmRemoveDialog(content);
            }
            break;
        case ALERT_REMOVE_DELKEY_RECORDING_VOICE:
            if (mSpenDialogActionListener != null) {
                mSpenDialogActionListener.onRequestShowCancelVoiceDialog();
            }
            break;
        }
    }

    private synchronized void onZoomInOut(boolean isZoomingIn) {
    }

    /**
     * Marks the resize handle as shown so the back key hides it first.
     */
    private void onImageResize() {
        mIsResizeHandleShowing = true;
        if (mSpenImageResizeListener != null) {
        	mSpenImageResizeListener.start();
        }
    }

    private void onImageResizeFinish() {
        // Clears the flag that onKeyPreIme checks.
        mIsResizeHandleShowing = false;
        if (mSpenImageResizeListener != null) {
            mSpenImageResizeListener.finish();
        }
    }

    private void onDirectPenInputClicked() {
        // Asks the keyboard to show with SHOW_HWR as the flags value; no null check is made on the
        // service.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, SHOW_HWR);
    }

    private void onImageButtonClicked() {
        // called by user touch
        playClickSound();
    }

    private boolean removeFloatingTextView(RectF rect, String strURL) {
        // With a null string every floating text view is closed and false is returned.
        boolean allTextView = (strURL == null);

        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            int count = parentView.getChildCount();
            for (int i = 0; i < count; ++i) {
                View childView = parentView.getChildAt(i);
                if (childView != null && childView instanceof SpenFloatingTextView) {
                    if (allTextView) {
                        ((SpenFloatingTextView)childView).close();
                    } else {
                        RelativeLayout.LayoutParams params = null;
                        if (rect != null) {
                            params = (RelativeLayout.LayoutParams)childView.getLayoutParams();
                        }
                        SpenFloatingTextView tv = (SpenFloatingTextView)childView;
                        CharSequence charURL = tv.getText();
                        // A view matches when its left margin, rounded-up top margin and text
                        // equal the request. The first match returns true immediately, so views
                        // after it are not visited; each non-matching view met before it is
                        // closed.
                        if (params != null && params.leftMargin == (int)rect.left && params.topMargin == (int)Math.ceil(rect.top) && charURL != null && charURL.toString().compareTo(strURL) == 0) {
                            Log.d(TAG, "FloatingTextView already exists");
                            return true;
                        } else{
                            ((SpenFloatingTextView)childView).close();
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean removeFloatingImageButton(RectF rect, String strURL) {
        // Same scheme for image buttons, except that the match compares content descriptions
        // instead of text.
        boolean allButton = (strURL == null);

        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            int count = parentView.getChildCount();
            for (int i = 0; i < count; ++i) {
                View childView = parentView.getChildAt(i);
                if (childView != null && childView instanceof SpenFloatingImageButton) {
                    if (allButton) {
                        ((SpenFloatingImageButton)childView).close();
                    } else {
                        RelativeLayout.LayoutParams params = null;
                        if (rect != null) {
                            params = (RelativeLayout.LayoutParams)childView.getLayoutParams();
                        }
                        CharSequence charURL = childView.getContentDescription();
                        if (charURL != null && charURL.toString().compareTo(strURL) == 0 && params != null && params.leftMargin == (int)rect.left && params.topMargin == (int)Math.ceil(rect.top)) {
                            Log.d(TAG, "FloatingImageButton already exists");
                            return true;
                        } else{
                            ((SpenFloatingImageButton)childView).close();
                        }
                    }
                }
            }
        }

        return false;
    }

    private void onAddFloatingTextView(RectF rect, String des, float fontSize) {
        Log.d(TAG, "onAddFloatingTextView - rect : " + rect + ", des : " + des + ", fontSize : " + fontSize);
        //Initialize Hover pointer ==> if linkpreview, floatingTextview, floatingButton
        onSetHoverIcon(0, 0);

        // An existing view with the same position and text is kept, and any other floating text
        // view is replaced.
        if (removeFloatingTextView(rect, des)) {
            return;
        }

        // The single-line, fully transparent text view covers the rectangle so the text is exposed
        // without drawing over native content.
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            SpenFloatingTextView link = new SpenFloatingTextView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)rect.width(), (int)rect.height());
            params.leftMargin = (int)rect.left;
            params.topMargin = (int)Math.ceil(rect.top);
            params.rightMargin = (int)(parentView.getWidth() - (rect.left + rect.width()));
            link.setLayoutParams(params);
            link.setTextSize(fontSize);
            link.setText(des);
            link.setSingleLine();
            link.setAlpha(0);
            parentView.addView(link);
        }
    }

    private void onAddFloatingImageButton(RectF rect, String des) {
        Log.d(TAG, "onAddFloatingImageButton - rect : " + rect + ", des : " + des);
        //Initialize Hover pointer ==> if linkpreview, floatingTextview, floatingButton
        onSetHoverIcon(0, 0);

        // An existing button with the same position and description is kept; other buttons are
        // closed.
        if (removeFloatingImageButton(rect, des)) {
            return;
        }

        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            // The invisible button exposes the description over the rectangle.
            SpenFloatingImageButton button = new SpenFloatingImageButton(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)rect.width(), (int)rect.height());
            params.leftMargin = (int)rect.left;
            params.topMargin = (int)Math.ceil(rect.top);
            params.rightMargin = (int)(parentView.getWidth() - (rect.left + rect.width()));
            button.setLayoutParams(params);
            button.setContentDescription(des);
            button.setAlpha(0);
            parentView.addView(button);
        }
    }

    /**
     * Chooses the hover pointer for an icon type reported from native hit testing and the tool
     * type of the last hover, skipping repeats. Types 0 to 3, 10 and 17 to 19 use built-in icon
     * ids; types 6 to 9 and 11 to 16 use drawables from the writing manager.
     */
    private void onSetHoverIcon(int type, int arg) {
        // Not support not supported model.
        if (!ComposerUtil.isSemDevice()) {
            return;
        }

        // Hover icons change only when air view is enabled or in desktop mode.
        if (!mSpenContext.isAirViewEnabled() && !SpenContext.isDesktopMode()) {
            return;
        }

        // After a touch following the pen settings, type 6 falls back to the default icon 0.
        if (type == 6 && mWritingManager.isTouchedAfterPenSetting()) {
            type = 0;
        }

        // Unknown types still update the cache even though no case below handles them.
        if (type != mPrevHoverType || arg != mPrevHoverArg1) {
            Log.d(TAG, "onSetHoverIcon type=" + type + " arg1=" + arg + " tooltype=" + mHoverToolType);
            mPrevHoverType = type;
            mPrevHoverArg1 = arg;
        } else {
            return;
        }

        // Hotspot of (50, 50) for custom icons; type 6 uses (50, 100) instead.
        Point hotspot = new Point(50, 50);
        Drawable drawable = null;

        switch (type) {
            // For type 0 a stylus gets its own icon id, while mouse and every other tool share
            // one.
            case 0:
                if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                    mHoverPointer.setHoveringSpenIcon(mHoverToolType, 1000);
                } else if(mHoverToolType == MotionEvent.TOOL_TYPE_STYLUS) {
                     mHoverPointer.setHoveringSpenIcon(mHoverToolType, 20001);
                } else {
                    mHoverPointer.setHoveringSpenIcon(mHoverToolType, 1000);
                }
                break;
            case 1:
                if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 20011);
                } else {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 20011);
                }
                break;
            case 2:
                if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 20015);
                } else {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 20015);
                }
                break;
            case 3:
                if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1008);
                } else {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, ComposerUtil.getTextIconType());
                }
                break;
            // Types 6 to 8 keep the current pointer in desktop mode; types 9 and 11 to 16 below
            // apply in every mode.
            case 6:
                if (SpenContext.isDesktopMode()) {
                    break;
                }
                drawable = mWritingManager.getPointerDrawble(type);
                hotspot.set(50, 100);
                if (drawable != null) {
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setCustomHoveringSpenIcon(drawable, hotspot, MotionEvent.TOOL_TYPE_MOUSE);
                    } else {
                        mHoverPointer.setCustomHoveringSpenIcon(drawable, hotspot, MotionEvent.TOOL_TYPE_STYLUS);
                    }
                }
                break;
            case 7:
            case 8:
                if (SpenContext.isDesktopMode()) {
                    break;
                }
                drawable = mWritingManager.getPointerDrawble(type);
                if (drawable != null) {
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setCustomHoveringSpenIcon(drawable, hotspot, MotionEvent.TOOL_TYPE_MOUSE);
                    } else {
                        mHoverPointer.setCustomHoveringSpenIcon(drawable, hotspot, MotionEvent.TOOL_TYPE_STYLUS);
                    }
                }
                break;
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                drawable = mWritingManager.getPointerDrawble(type);
                if (drawable != null) {
                    if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setCustomHoveringSpenIcon(drawable, hotspot, MotionEvent.TOOL_TYPE_MOUSE);
                    } else {
                        mHoverPointer.setCustomHoveringSpenIcon(drawable, hotspot, MotionEvent.TOOL_TYPE_STYLUS);
                    }
                }
                break;
            case 10:
                if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1008);
                } else {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, ComposerUtil.getTextIconType());
                }
                break;
            case 17:
                if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1002);
                } else {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 1002);
                }
                break;
            case 18:
                if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1017);
                } else {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 1017);
                }
                break;
            case 19:
                if (mHoverToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_MOUSE, 1016);
                } else {
                    mHoverPointer.setHoveringSpenIcon(MotionEvent.TOOL_TYPE_STYLUS, 1016);
                }
                break;
        }
    }

    /**
     * Collects hyperlink spans for native code: CustomLinkify spans first, then phone numbers not
     * already covered, then date and time spans. Null or empty text returns null.
     */
    private ArrayList<SpenTextSpan> onFindHyperText(String content) {
        class URLSpanTextMatchFilter implements Linkify.MatchFilter {
            @Override
            public boolean acceptMatch(CharSequence s, int start, int end) {
                // Only matches longer than six characters count as phone numbers. Example:
                // "555-1234" (8 characters) is accepted, while "12345" is rejected.
                return end > start + 6;
            }
        }

        if (content != null && content.length() > 0) {
            SpannableStringBuilder spanText = new SpannableStringBuilder(content);
            ArrayList<SpenTextSpan> textList = new ArrayList<SpenTextSpan>();
            // CustomLinkify both records spans in textList and leaves URLSpans in the text.
            CustomLinkify.addLinks(spanText, 11, textList);

            // Those URLSpans are removed so that, after the phone pass, every URLSpan left is a
            // phone match.
            URLSpan[] webURLSpans = spanText.getSpans(0, spanText.length(), URLSpan.class);
            for (int i = webURLSpans.length - 1; i >= 0; --i) {
                spanText.removeSpan(webURLSpans[i]);
            }

            Linkify.MatchFilter matchFilter = new URLSpanTextMatchFilter();
            Linkify.addLinks(spanText, Patterns.PHONE, "tel:", matchFilter, null);

            // Only the spans present before the phone pass are checked for containment, so phone
            // spans never suppress each other.
            int textListSize = textList.size();
            URLSpan[] linkSpans = spanText.getSpans(0, spanText.length(), URLSpan.class);
            for (URLSpan span : linkSpans) {
                int spanStart = spanText.getSpanStart(span);
                int spanEnd = spanText.getSpanEnd(span);
                boolean contains = false;

                // A phone span is dropped when it lies fully inside an earlier span. Example: an
                // earlier span 0 to 20 covers a phone match 5 to 15; partial overlaps are still
                // added.
                for (int i = textListSize - 1; i >= 0; --i) {
                    int start = textList.get(i).getStart();
                    int end = textList.get(i).getEnd();

                    if (start <= spanStart && spanEnd <= end) {
                        contains = true;
                        break;
                    }
                }

                // Add phone number spans not covered by an existing span
                if (!contains) {
                    SpenTextSpan textSpan = new SpenTextSpan(16, spanStart, spanEnd, 2);
                    textSpan.setHypertextType(3);
                    textList.add(textSpan);
                }
            }

            // Date and time spans are appended last, using the activity.
            DateTimeLinkify.addLinks(spanText, 16, mActivity, textList);
            return textList;
        } else {
            return null;
        }
    }

    /**
     * Edge effects run only while the scroll bar exists.
     */
    private void onEdgeEffectStarted(int edgeType) {
        if (mScrollBar != null) {
            mScrollBar.onEdgeEffectStart(edgeType);
        }
    }

    private void onCategoryFocus(boolean flag)
    {
        Log.d(TAG, "onCategoryFocus = " + Boolean.toString(flag));

        // Only edit mode changes input permission, and each branch changes it only when the
        // current state differs.
        if (getMode() == MODE_EDIT) {
            if (mInputManager != null) {
                if (flag) {     // You must not input a text when you put the focus to the category.
                    if (mInputManager.canInputText()) {
                        mInputManager.requestDisallowInputText(true);
                    }
                } else {
                    if (!mInputManager.canInputText()) {
                        mInputManager.requestDisallowInputText(false);
                    }
                }

                mInputManager.restartInput();   //Update keyboard for each case.
           }
        }
    }

    /**
     * Accepts the batch only when every content item is an image (type 2) whose thumbnail path
     * ends in ".gif". Example: three items where the second is a PNG add nothing at all.
     */
    void onAddFloatingImageView(long[] handles, ArrayList<RectF> rectList, ArrayList<SpenContentBase> contentList) {
        Log.d(TAG, "onAddFloatingImageView()");
        ArrayList<String> pathList = new ArrayList<String>();

        SpenContentImage image;
        // Paths are collected in the same order as the items, so they line up with the handles and
        // rectangles passed along.
        for (int i = 0; i < contentList.size(); i++) {
            // OK only gif type.
            if (contentList.get(i).getType() != 2) {
                Log.e(TAG, "Fail to addFloatingImageView ! The type of content is not image.");
                return;
            }

            image = (SpenContentImage)contentList.get(i);
            if (image == null) {
                Log.e(TAG, "Fail to addFloatingImageView ! The type of content is not image.");
                return;
            }

            if (!image.getThumbnailPath().endsWith(".gif")) {
                Log.e(TAG, "Fail to addFloatingImageView ! It is not gif image.");
                return;
            }

            pathList.add(image.getThumbnailPath());
        }

        // The animation manager places the views in the parent layout.
        if (mGifManager != null) {
            mGifManager.addFloatingImageView((ViewGroup) getParent(), handles, rectList, pathList);
        }
    }

    /**
     * Stops every floating animation.
     */
    void onRequestAllFloatingImageViewHidden() {
        if (mGifManager != null) {
            mGifManager.stopAll();
        }
    }

    /**
     * Forwarded unchanged; nothing is added after close.
     */
    void onAddFloatingHolderView(long handle, SpenContentBase obj, int mode, RectF rect) {
        if (mFloatingHolderManager != null) {
            mFloatingHolderManager.addFloatingView(handle, obj, mode, rect);
        }
    }

    /** @hide */
    @Override
    public void invalidate() {
        // mIsNotDraw will be set to true when the activity's onStop() is called
        // mIsNotDraw will be set to false when the activity is in onStart() state

        // In this way, invalidates while the activity is stopped are discarded.

        if (mIsNotDraw) {
            return;
        }

        super.invalidate();
    }

    /**
     * Every native method is static and takes the handle first, so instance state reaches native
     * code only through Native_construct and the arguments.
     */
    private static native boolean Native_construct(long nativeCanvas, SpenComposerView classObject, SpenContext context, SpenDrawLoop drawLoop);

    private static native void Native_finalize(long nativeCanvas);

    /**
     * Returns the new handle, or zero on failure, which init turns into an exception.
     */
    private static native long Native_init();

    private static native RectF Native_getContextMenuRect(long nativeCanvas);

    private static native boolean Native_setDocument(long nativeCanvas, SpenSDoc target);

    private static native RectF Native_getSelectedRect(long nativeCanvas);

    private static native boolean Native_isSelected(long nativeCanvas);

    private static native boolean Native_onContextMenuCreated(long nativeCanvas);

    private static native boolean Native_onContextMenuDeleted(long nativeCanvas);

    private static native boolean Native_onSingleTapUp(long nativeCanvas, MotionEvent e, int toolType);

    private static native boolean Native_onDoubleTap(long nativeCanvas, MotionEvent e, int toolType);

    private static native boolean Native_onLongPress(long nativeCanvas, MotionEvent e, int toolType);

    private static native boolean Native_onFling(long nativeCanvas, MotionEvent e1, int tool1, MotionEvent e2, int tool2, float velocityX, float velocityY);

    private static native boolean Native_onScroll(long nativeCanvas, MotionEvent e1, int tool1, MotionEvent e2, int tool2,float distanceX, float distanceY);

    private static native void Native_onMouseWheel(long nativeCanvas, float xPos, float yPos, float delta);

    private static native boolean Native_onTouch(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_onHover(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_onKeyEvent(long nativeCanvas, int action, int keyCode, long downTime, long eventTime, int repeatCount, int metaState, int flags);

    private static native void Native_onResume(long nativeCanvas);

    private static native void Native_onStart(long nativeCanvas);

    private static native void Native_onPause(long nativeCanvas);

    private static native void Native_onStop(long nativeCanvas);

    private static native boolean Native_setCategoryName(long nativeCanvas, String strName);

    private static native boolean Native_setLastModifiedTime(long nativeCanvas, String time);

    private static native boolean Native_setContentHintTextString(long nativeCanvas, String strContentHintText);

    private static native void Native_setFocus(long nativeCanvas, SpenContentBase content);

    private static native void Native_clearFocus(long nativeCanvas);

    private static native SpenContentBase Native_getFocusItem(long nativeCanvas);

    private static native void Native_requestReadyForSave(long nativeCanvas, boolean isReady);

    private static native void Native_scrollToCursor(long nativeCanvas);

    private static native boolean Native_setPan(long nativeCanvas, float yPos);

    private static native float Native_getPan(long nativeCanvas);

    private static native void Native_onViewFocusChanged(long nativeCanvas, boolean gainFocus, boolean inDirection);

    private static native void Native_setResizeHandleVisible(long nativeCanvas, boolean show);

    private static native boolean Native_isResizeHandleVisible(long nativeCanvas);

    private static native float Native_getDefaultImageRatioInScreen(long nativeCanvas, int width, int height);

    private static native boolean Native_onComposingText(long nativeCanvas);

    /**
     * Used by getCursorInfo, together with Native_findCursorIndexInItem, to turn a point into an
     * item index and position.
     */
    private static native int Native_findItemIndex(long nativeCanvas, float x, float y);

    private static native int Native_findCursorIndexInItem(long nativeCanvas, float x, float y);

    private static native void Native_setDirectPenInputEnabled(long nativeCanvas, boolean enabled);

    private static native boolean Native_isInScreen(long nativeCanvas, SpenContentBase content);

    private static native boolean Native_isCategoryFocused(long nativeCanvas);

    private static native void Native_setNextFrameInImageHolder(long nativeCanvas, long handle, Bitmap bitmap);

    private static native void Native_setNextFrameInFloatingHolder(long nativeCanvas, long handle, Bitmap bitmap);

    private static native void Native_setSearchData(long nativeCanvas, ArrayList<SpenSDoc.SearchData> searchDataList);

    private static native int Native_getCenterIndex(long nativeCanvas);

    private static native float Native_getCenterVerticalRatio(long nativeCanvas);

    private static native float Native_getCenterVerticalUnderLineRatio(long nativeCanvas);

    private static native void Native_setCenterHolder(long nativeCanvas, int index, float verticalRatio, float verticalUnderLineRatio);

}
