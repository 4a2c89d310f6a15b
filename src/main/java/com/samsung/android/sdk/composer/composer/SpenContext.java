/*
 * Wraps a native pen-composer context and keeps it in step with the Android environment of one
 * parent view and activity. The constructor calls init, which creates the native context and
 * writing handles, pushes screen size, dpi, density, layout direction, rotation, debug level,
 * desktop mode, focus, TalkBack, font path, direct pen input, AirView and locales into it, and
 * registers an accessibility observer. Afterwards onConfigurationChanged, onActivityResumed and
 * the observer push changed values again. Each native setter is guarded by a nonzero
 * nativeContext, so before a successful init and after close they do nothing, and close releases
 * the native context and unregisters the observer.
 */
package com.samsung.android.sdk.composer.composer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.directpeninput.SemDirectPenInput;
import com.samsung.android.sdk.composer.util.ComposerUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class SpenContext {
    private final static String TAG = "SpenContext";

    // EditText's Layout Direction
    public static final int LAYOUT_DIRECTION_LTR = 0;
    /**
     * These values, with LTR above, equal Android's View.LAYOUT_DIRECTION_* constants; init passes
     * Configuration.getLayoutDirection() straight through, which yields only LTR or RTL.
     */
    public static final int LAYOUT_DIRECTION_RTL = 1;
    public static final int LAYOUT_DIRECTION_INHERIT = 2;
    public static final int LAYOUT_DIRECTION_LOCALE = 3;

    // Mode
    public static final int MODE_NONE = 0;
    /**
     * getMode falls back to MODE_NONE when no native context exists.
     */
    public static final int MODE_VIEW = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_EDIT_WRITING = 6;

    // Orientation
    public static final int ORIENTATION_0 = 0;
    /**
     * Together with ORIENTATION_0 these equal Surface.ROTATION_0 through ROTATION_270, which is
     * why init and onConfigurationChanged pass Display.getRotation() to setScreenOrientation
     * without conversion.
     */
    public static final int ORIENTATION_90 = 1;
    public static final int ORIENTATION_180 = 2;
    public static final int ORIENTATION_270 = 3;

    // InputTool Hover icon Types
    public static final int HOVER_ICON_DEFAULT = 0;
    public static final int HOVER_ICON_UP = 1;
    public static final int HOVER_ICON_DOWN = 2;
    public static final int HOVER_ICON_CURSOR = 3;
    public static final int HOVER_ICON_UP_DOWN_ARROW = 4;
    public static final int HOVER_ICON_4_DIRECTION_ARROW = 5;
    public static final int HOVER_ICON_WRITING_PEN = 6;
    public static final int HOVER_ICON_WRITING_ERASER = 7;
    public static final int HOVER_ICON_WRITING_SELECTION = 8;
    public static final int HOVER_ICON_WRITING_COLORPICKER = 9;
    public static final int HOVER_ICON_WRITING_CONTROL_CURSOR = 10;
    public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_0 = 11;
    public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_1 = 12;
    public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_2 = 13;
    public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_3 = 14;
    public static final int HOVER_ICON_WRITING_CONTROL_MOVE = 15;
    public static final int HOVER_ICON_WRITING_CONTROL_ROTATE = 16;
    public static final int HOVER_ICON_HAND = 17;
    public static final int HOVER_ICON_TOP_LEFT_RESIZE = 18;
    public static final int HOVER_ICON_TOP_RIGHT_RESIZE = 19;

    // For TalkBack, caution: don't change method name
    @SuppressWarnings("unused")
    private void onSpeak(String text) {
        // Forwards the text to AccessibilityUtil to be spoken with vibration; once close has
        // nulled the utility, calls are only logged.
        Log.d(TAG, "onSpeak content : " + text);
        if (mAccessibilityUtil != null) {
            mAccessibilityUtil.speakWithVibrator(text);
        }
    }

    // Private attribute
    private long nativeContext = 0;
    /**
     * Like nativeContext above, a native handle where 0 means none; every setter tests
     * nativeContext before calling native code, and close resets both to 0.
     */
    private long nativeWriting = 0;
    private View mParent = null;
    private Activity mActivity = null;
    private AccessibilityUtil mAccessibilityUtil = null;
    /**
     * Last AirView state read by setAirViewEnabled; isAirViewEnabled returns this cached value
     * instead of rereading the setting.
     */
    private boolean mIsAirViewEnabled = false;
    /**
     * Resolved once per class load in the static block and shared by all instances; null when
     * SemDirectPenInput or its method is missing, which makes setDirectPenInputEnabled report
     * false to native code.
     */
    private final static Method
            mCanStartDirectPenInput;
    /**
     * A no-argument Handler binds to the Looper of the thread constructing this object, so the
     * observer's onChange runs on that thread and the constructor needs a thread with a Looper.
     */
    private final Handler mHandler = new Handler();

    /**
     * On each change of the observed accessibility setting, rereads TalkBack state and pushes it
     * to native code; registered at the end of init and unregistered in close.
     */
    private final AccessibilityContentObserver mAccessibilityContentResolver = new AccessibilityContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "AccessibilityContentObserver.onChange: " + uri.toString());
            setTalkBackEnabled(isTalkBackEnabled());
        }
    };

    static {
        Method tempMethod;
        // getDeclaredMethod also finds non-public methods; the separate NoClassDefFoundError catch
        // is needed because that is an Error, not an Exception, thrown when the class itself is
        // absent on the platform.
        try {
            tempMethod = SemDirectPenInput.class.getDeclaredMethod("canStartDirectPenInput", boolean.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            tempMethod = null;
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, e.getMessage());
            tempMethod = null;
        }
        mCanStartDirectPenInput = tempMethod;
    }

    /**
     * @hide
     */
    public SpenContext(View parent, Activity activity) {
        mParent = parent;
        mActivity = activity;

        // With a null parent, init returns at once and the object stays inert.
        init();
    }

    /**
     * @hide
     */
    public long getWriting() {
        // Returns 0 before init has created the native context and after close.
        return nativeWriting;
    }

    private void init() {
        // Without a parent view nothing is created or registered: nativeContext stays 0 and every
        // setter becomes a no-op.
        if (mParent == null) {
            return;
        }

        // Initialize Spen Engine
        DisplayMetrics displaytMetrics = Resources.getSystem().getDisplayMetrics();
        // Must run first because each setter below needs a nonzero handle; it uses the system-wide
        // display metrics, while the setters then send the parent view's own metrics, which can
        // differ.
        nativeContext = Native_init(this, displaytMetrics.widthPixels, displaytMetrics.heightPixels, displaytMetrics.density);
        nativeWriting = Native_writingInit(nativeContext, mActivity.getApplicationContext());

        // Created before setTalkBackEnabled below, which queries it.
        mAccessibilityUtil = new AccessibilityUtil(mParent.getContext());

        // Initialize
        Resources res = mParent.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();

        // Window DM.
        WindowManager wm = (WindowManager) mParent.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // The same five values are resent from onConfigurationChanged.
        setLocalScreenSize(dm.widthPixels, dm.heightPixels);
        setRealDimension(dm.xdpi, dm.ydpi);
        setDensity(dm.density, dm.scaledDensity);
        setLayoutDirection(config.getLayoutDirection());
        setScreenOrientation(display.getRotation());

        // Debug Level
        setDebugLevel(getDebugLevel());

        // Desktop Mode
        setDesktopMode(isDesktopMode());

        // Window Focus
        setWindowFocus(mParent.hasWindowFocus());

        // TalkBack
        setTalkBackEnabled(mAccessibilityUtil.isTalkBackEnabled());

        // System Font Path
        setSystemFontPath(getSystemFontPath());

        // Direct Pen Input
        setDirectPenInputEnabled();

        // AirView
        setAirViewEnabled();

        // Locale List
        setLocaleList();

        // close unregisters through mActivity's content resolver, so it relies on mActivity still
        // being set at that point.
        mAccessibilityContentResolver.register(mActivity.getContentResolver());
    }

    /**
     * @hide
     */
    public void close() {
        // Releases the accessibility utility, then the native context, then the observer;
        // afterwards setters do nothing, getMode returns MODE_NONE, and isTalkBackEnabled and
        // isInitialized return false.
        if (mAccessibilityUtil != null) {
            mAccessibilityUtil.close();
            mAccessibilityUtil = null;
        }

        // Spen Context Closing.
        if (nativeContext != 0) {
            Native_finalize(nativeContext);
            nativeContext = 0;
        }

        mAccessibilityContentResolver.unregister(mActivity.getContentResolver());

        nativeWriting = 0;
        mActivity = null;
        mParent = null;
    }

    /**
     * Set local(Full) screen size.
     * <p>This API must have been called at least once.
     *
     * @param width  Width.
     * @param height Height.
     */
    public void setLocalScreenSize(int width, int height) {
        // Like every setter in this class, silently drops the value when there is no native
        // context, so calls before init or after close have no effect.
        if (nativeContext != 0) {
            Native_setLocalScreenSize(nativeContext, width, height);
        }
    }

    /**
     * Set screen's dpi.
     *
     * @param xdpi X DPI
     * @param ydpi Y DPI
     */
    public void setRealDimension(float xdpi, float ydpi) {
        if (nativeContext != 0) {
            Native_setRealDimension(nativeContext, xdpi, ydpi);
        }
    }

    /**
     * @param width  Width.
     * @param height Height.
     * @hide
     */
    public void setScreenSize(int width, int height) {
        if (nativeContext != 0) {
            Native_setScreenSize(nativeContext, width, height);
        }
    }

    /**
     * @param density      Density.
     * @param scaledDensity scaledDensity.
     * @hide
     */
    public void setDensity(float density, float scaledDensity) {
        if (nativeContext != 0) {
            Native_setDensity(nativeContext, density, scaledDensity);
        }
    }

    public void setLayoutDirection(int layoutDirection) {
        if (nativeContext != 0) {
            Native_setLayoutDirection(nativeContext, layoutDirection);
        }
    }

    /**
     * @param mode Mode.
     * @hide
     */
    public void setMode(int mode) {
        if (nativeContext != 0) {
            Native_setMode(nativeContext, mode);
        }
    }

    /**
     * Reads the persist.sys.composer.debug system property through the hidden
     * SystemProperties.getInt by reflection, caching the class and method in static fields after
     * the first successful lookup. Any failure, such as blocked reflection, yields 0, which is
     * also the value when the property is unset.
     */
    public static int getDebugLevel() {
        int debugLevel = 0;

        try {
            if ((null == mSystemPropertiesClazz) || (null == mGetIntMethod)) {
                mSystemPropertiesClazz = Class.forName("android.os.SystemProperties");
                mGetIntMethod = mSystemPropertiesClazz.getMethod("getInt", String.class, int.class);
            }

            if ((null != mSystemPropertiesClazz) && (null != mGetIntMethod)) {
                // getInt is static, so the receiver passed to invoke is ignored; the boxed Integer
                // result is unboxed into debugLevel.
                debugLevel = (Integer) mGetIntMethod.invoke(mSystemPropertiesClazz, "persist.sys.composer.debug" /* key */, 0 /* defaultValue */);
            }
        } catch (Exception e) {
        }

        return debugLevel;
    }

    public void setDebugLevel(int debugLevel) {
        if (nativeContext != 0) {
            Native_setDebugLevel(nativeContext, debugLevel);
        }
    }

    public void setScreenOrientation(int orientation) {
        if (nativeContext != 0) {
            Native_setScreenOrientation(nativeContext, orientation);
        }
    }

    /**
     * @param text Text to highlight.
     * @hide
     */
    public void setHighlightText(String text) {
        if (nativeContext != 0) {
            Native_setHighlightText(nativeContext, text);
        }
    }

    /**
     * @param path Path.
     * @hide
     */
    public void setSystemFontPath(String path) {
        if (nativeContext != 0) {
            Native_setSystemFontPath(nativeContext, path);
        }
    }

    public void setDesktopMode(boolean desktopMode) {
        if (nativeContext != 0) {
            Native_setDesktopMode(nativeContext, desktopMode);
        }
    }

    public void setWindowFocus(boolean hasWindowFocus) {
        if (nativeContext != 0) {
            Native_setWindowFocus(nativeContext, hasWindowFocus);
        }
    }

    /**
     * @param enabled TalkBack On/Off.
     * @hide
     */
    private void setTalkBackEnabled(boolean enabled) {
        // Called from init, onActivityResumed and the accessibility observer.
        if (nativeContext != 0) {
            Native_setTalkBackEnabled(nativeContext, enabled);
        }
    }

    public void setDoubleTapSelectionEnabled(boolean doubleTapSelection) {
        if (nativeContext != 0) {
            Native_setDoubleTapSelectionEnabled(nativeContext, doubleTapSelection);
        }
    }

    public void setRippleEffectEnabled(boolean rippleEffect) {
        if (nativeContext != 0) {
            Native_setRippleEffectEnabled(nativeContext, rippleEffect);
        }
    }

    /**
     * Get an editor mode.
     *
     * @return Editor mode.
     * @hide
     */
    public int getMode() {
        // Asks native code for the live mode rather than caching what setMode last sent.
        if (nativeContext != 0) {
            return Native_getMode(nativeContext);
        }

        return MODE_NONE;
    }

    /**
     * Call when configurationChanged is called by implements class.
     *
     * @param newConfig Current configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Resends the display values init set, read from the parent's current resources; layout
        // direction also comes from those resources rather than newConfig. Debug level, desktop
        // mode, focus, TalkBack and font path are not resent here, and nothing happens once close
        // has cleared mParent.
        if (mParent != null) {
            Resources res = mParent.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();

            // Window DM.
            WindowManager wm = (WindowManager) mParent.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Local Screen Size
            setLocalScreenSize(dm.widthPixels, dm.heightPixels);

            // Local Real Size
            setRealDimension(dm.xdpi, dm.ydpi);

            // Density
            setDensity(dm.density, dm.scaledDensity);

            // Layout Direction
            setLayoutDirection(res.getConfiguration().getLayoutDirection());

            // Orientation
            setScreenOrientation(display.getRotation());

            // Locale List
            setLocaleList();
        }
    }

    /**
     * Call when onActivityResumed is called by implements class.
     *
     * @param activity Current activity.
     */
    public void onActivityResumed(Activity activity) {
        // mAccessibilityUtil is non-null only between init and close, so this gate skips the
        // refresh on an inactive context.
        if (mAccessibilityUtil != null) {
            // TalkBack
            setTalkBackEnabled(mAccessibilityUtil.isTalkBackEnabled());

            // Debug Level
            setDebugLevel(getDebugLevel());

            // Direct Pen Input
            setDirectPenInputEnabled();

            // AirView
            setAirViewEnabled();
        }
    }

    public static boolean isDesktopMode() {
        // && short-circuits, so SemDesktopModeManager is called only on API 24 (N) and later;
        // earlier versions report false.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SemDesktopModeManager.isDesktopMode());
    }

    /**
     * Both branches ask, by reflection on static methods with a null receiver, for the font path
     * of Typeface.BOLD in the parent's context: devices that ComposerUtil.isSemDevice accepts use
     * the sem method, others the flip-font one. Any exception, including a missing method, yields
     * null, and init passes that null on to setSystemFontPath.
     */
    private String getSystemFontPath() {
        String path = null;

        try {
            if (ComposerUtil.isSemDevice()) {
                path = (String) Typeface.class.getMethod("semGetFontPathOfCurrentFontStyle", Context.class, int.class).invoke(null, mParent.getContext(), Typeface.BOLD);
                return path;
            }

            Class clazz = Class.forName("android.graphics.Typeface");
            Method method = clazz.getDeclaredMethod("getFontPathFlipFont", Context.class, int.class);
            path = (String) method.invoke(null, mParent.getContext(), Typeface.BOLD);
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }

        return path;
    }

    /**
     * Direct pen input On/Off.
     *
     * @hide
     */
    public void setDirectPenInputEnabled() {
        // Turns direct pen input on for the parent view just long enough to fetch its instance and
        // ask canStartDirectPenInput(true), turns it off again, and passes the answer to native
        // code. With the method missing or no parent, native code gets false; if a reflective call
        // throws, the exception is printed and native state is not updated.
        try {
            if (SpenContext.mCanStartDirectPenInput != null && mParent != null) {
                View.class.getMethod("semSetDirectPenInputEnabled", boolean.class).invoke(mParent, true);
                Method directPenInputEnabled = SpenContext.mCanStartDirectPenInput;
                {
                    // Needed because the method came from getDeclaredMethod and may not be public;
                    // access is reset right after the call.
                    directPenInputEnabled.setAccessible(true);
                    boolean result = (Boolean) directPenInputEnabled.invoke(View.class.getMethod("semGetDirectPenInputInstance", boolean.class).invoke(mParent, true), true);
                    Log.d(TAG, "directPenInputEnabled=" + result);
                    directPenInputEnabled.setAccessible(false);
                    View.class.getMethod("semSetDirectPenInputEnabled", boolean.class).invoke(mParent, false);

                    Native_setDirectPenInputEnabled(nativeContext, result);
                    return;
                }
            }
            Native_setDirectPenInputEnabled(nativeContext, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * AirView On/Off.
     *
     * @hide
     */
    private void setAirViewEnabled() {
        // Reads the pen_hovering system setting, treating any nonzero value as on and a missing
        // setting as 0, that is off; the key comes from the nested System class, not
        // android.provider.Settings.System.
        if (nativeContext != 0) {
            ContentResolver contentResolver = mParent.getContext().getContentResolver();
            mIsAirViewEnabled = Settings.System.getInt(contentResolver, System.PEN_HOVERING, 0) != 0;
            Native_setAirViewEnabled(nativeContext, mIsAirViewEnabled);
        }
    }

    public boolean isAirViewEnabled() {
        return mIsAirViewEnabled;
    }

    /**
     * On API 24 and later sends every locale in the user's preference order, e.g. en-US then ko-KR
     * gives two BCP 47 tags and size 2; earlier versions send only the default locale, size 1.
     */
    private void setLocaleList() {
        if (nativeContext == 0) {
            return;
        }

        ArrayList<String> localeList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = LocaleList.getDefault();
            for (int i = 0; i < locales.size(); i++) {
                localeList.add(locales.get(i).toLanguageTag());
            }
        } else {
            Locale locale = Locale.getDefault();
            localeList.add(locale.toLanguageTag());
        }

        Native_setLocaleList(nativeContext, localeList, localeList.size());
    }

    /**
     * @return Returns true if talkBack is enabled.
     * @hide
     */
    public boolean isTalkBackEnabled() {
        // False once close has nulled the utility, whatever the system setting.
        return mAccessibilityUtil != null && mAccessibilityUtil.isTalkBackEnabled();
    }

    /**
     * PDF viewing On/Off.
     *
     * @param pdfViewEnabled set pen pdf viewing enabled.
     * @hide
     */
    public void setPdfViewingEnabled(boolean pdfViewEnabled) {
        if (nativeContext != 0) {
            Native_setPdfViewEnabled(nativeContext, pdfViewEnabled);
        }
    }

    /**
     * False whenever there is no native context, regardless of the value last set.
     */
    public boolean isPdfViewingEnabled() {
        if (nativeContext != 0) {
            return Native_isPdfViewEnabled(nativeContext);
        }
        return false;
    }

    /**
     * AGifEnabled On/Off.
     *
     * @param enable set animated Gif enabled.
     */
    public void setAGifEnabled(boolean enable) {
        if (nativeContext != 0) {
            Native_setAGifEnabled(nativeContext, enable);
        }
    }

    /**
     * @return true if animated Gif is enabled or false
     * @hide
     */
    public boolean isAGifEnabled() {
        // As with PDF viewing, false whenever there is no native context.
        if (nativeContext != 0) {
            return Native_isAGifEnabled(nativeContext);
        }
        return false;
    }

    public void setBackgroundPattern(int type) {
        if (nativeContext != 0) {
            Native_setBackgroundPattern(nativeContext, type);
        }
    }

    public boolean isInitialized() {
        // Reports AccessibilityUtil's readiness, not whether the native context was created.
        return mAccessibilityUtil != null && mAccessibilityUtil.isInitialized();
    }

    // Native Context Methods
    private static native long Native_init(SpenContext spenContext, int width, int height, float density);

    /**
     * Built from the handle Native_init returned, so it can only follow a successful Native_init.
     */
    private static native long Native_writingInit(long nativeContext, Context context);

    private static native void Native_setMode(long nativeContext, int mode);

    private static native void Native_setLocalScreenSize(long nativeContext, int width, int height);

    private static native void Native_setScreenSize(long nativeContext, int width, int height);

    private static native void Native_setRealDimension(long nativeContext, float xdpi, float ydpi);

    private static native void Native_setDensity(long nativeContext, float density, float scaledDensity);

    private static native void Native_setLayoutDirection(long nativeContext, int layoutDirection);

    private static native void Native_setHighlightText(long nativeContext, String fullCursorPosition);

    private static native void Native_setSystemFontPath(long nativeContext, String systemFontPath);

    private static native void Native_setDesktopMode(long nativeContext, boolean desktopMode);

    private static native void Native_setWindowFocus(long nativeContext, boolean hasWindowFocus);

    private static native void Native_setTalkBackEnabled(long nativeContext, boolean enableTalkBack);

    private static native void Native_setDebugLevel(long nativeContext, int debugLevel);

    private static native void Native_setScreenOrientation(long nativeContext, int orientation);

    private static native void Native_setPdfViewEnabled(long nativeContext, boolean pdfViewEnabled);

    private static native void Native_setAirViewEnabled(long nativeContext, boolean airViewEnabled);

    private static native void Native_setDoubleTapSelectionEnabled(long nativeContext, boolean doubleTapSelection);

    private static native void Native_setRippleEffectEnabled(long nativeContext, boolean rippleEffect);

    private static native void Native_setDirectPenInputEnabled(long nativeContext, boolean directPenInputEnabled);

    private static native void Native_setLocaleList(long nativeContext, ArrayList<String> localeList, int size);

    private static native boolean Native_isPdfViewEnabled(long nativeContext);

    private static native void Native_setAGifEnabled(long nativeContext, boolean enabled);

    private static native boolean Native_isAGifEnabled(long nativeContext);

    private static native void Native_setBackgroundPattern(long nativeContext, int type);

    private static native int Native_getMode(long nativeContext);

    private static native void Native_finalize(long nativeContext);

    /**
     * Lazy cache for getDebugLevel's reflection, shared by all instances and filled on the first
     * successful call.
     */
    private static Class<?> mSystemPropertiesClazz = null;
    private static Method mGetIntMethod = null;

    /**
     * Named System, this nested class shadows java.lang.System throughout SpenContext, so
     * System.PEN_HOVERING resolves here; it only holds the settings key.
     */
    private static final class System {
        private static final String PEN_HOVERING = "pen_hovering";
    }
}
