/*
 * Holds the pen-setting state shared by brush setting layouts: the pen plugin list with its live
 * plugin objects, the current pen's SpenSettingPenInfo, stored per-pen data and the canvas width
 * used to scale sizes. Sizes are kept relative to a 360-unit screen, so a setting value v is
 * canvasSize*v/360 pixels, and a change of canvas width rescales every pen. selectPen takes the
 * chosen pen's values from stored data or from its plugin, clamps the size and pushes everything
 * back to the plugin. savePreferences and setInfoList move data between preferences, caller lists
 * and plugins, and stored data is only consulted after loadPreferences has run.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class SpenSettingBrushBase extends RelativeLayout
{

    Context mContext;

    /**
     * Either built in initPenPlugin on top of mPluginManager, when this object owns it, or handed
     * in by the caller, who then keeps ownership.
     */
    SpenPenPluginManager mPenPluginManager;
    /**
     * Indexed with the positions returned by getPenPluginIndexByPenName, so its order must match
     * the manager's.
     */
    ArrayList<SpenPenPluginInfo> mPenPluginInfoList;

    DisplayMetrics localDisplayMetrics;
    Display mDisplay;

    SpenSettingPenInfo mSettingInfo;
    /**
     * Per-pen values from preferences or from setInfoList, matched to plugins by pen name.
     */
    List<SpenSettingPenInfo> mPenDataList;

    SpenSettingViewPenInterface mSettingViewPenInterface;

    SpenSharedPreferencesManager mPenSharedPreferencesManager;


    private static final String TAG = "SpenSettingBrushBase";

    static final int SMALLEST_WIDTH_TABLET = 768;

    static final int USE_PHYSICAL_SIZE = 1;
    static final int USE_DISPLAY_SIZE = 2;

    static final int SCREEN_WIDTH_WQHD = 1440;
    static final int SCREEN_WIDTH_WQHD_TB = 1520;
    static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    /**
     * Width of the reference screen in setting units, so a size setting of 12 on a 1440 px canvas
     * is 12*1440/360 = 48 px.
     */
    static final float SCREEN_UNIT = 360.0f;


    private SpenSettingViewInterface mSettingViewInterface;
    private boolean mIsOwnerOfPluginManager;
    private SpenPluginManager mPluginManager;


    final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
    /**
     * Alphas forced into the top byte of marker and Pencil2 colours: 76 is 0x4C and 160 is 0xA0.
     */
    private final int MARKER_ALPHA_VALUE = 76;
    private final int PENCIL2_ALPHA_VALUE = 160;

    int mPenNameIndex = 0;
    /**
     * Updated only by selectPen, and only for plugins that report attribute 1.
     */
    int mPenAlpha = 255;
    /**
     * The smaller display side in pixels; the WQHD width is only a starting value until construct
     * computes it.
     */
    int mCanvasSize = SCREEN_WIDTH_WQHD;
    private int mIsUsedDisplaySize = -1;
    private boolean mIsUserDataSet = false;



    /**
     * Owner variant: the SpenPluginManager is fetched here and construct builds a private
     * SpenPenPluginManager on it, so close later unloads the plugins.
     */
    SpenSettingBrushBase(Context context)
    {
        super(context);

        mContext = context;
        mIsOwnerOfPluginManager = true;
        mPluginManager = SpenPluginManager.getInstance(context);
        construct(context);
    }

    /**
     * Non-owner variant: mPluginManager stays null, and both close and
     * checkPenSizeByChangeCanvasSize leave the shared plugins untouched.
     */
    SpenSettingBrushBase(Context context, SpenPenPluginManager pluginManager)
    {
        super(context);

        mContext = context;
        mIsOwnerOfPluginManager = false;
        mPenPluginManager = pluginManager;
        construct(context);
    }

    void close()
    {
        // Plugin objects are given a null bitmap and unloaded, then every info entry is closed and
        // the list dropped. The stored pen list is cleared in place whatever the ownership, but
        // only when preferences were loaded; a list adopted through setInfoList is therefore
        // emptied for its caller too.
        if (mIsOwnerOfPluginManager) {
            if(mPenPluginInfoList != null && mPenPluginManager != null)
            {
                for(int i = 0; i < mPenPluginInfoList.size(); i++)
                {
                    if(mPenPluginInfoList.get(i).getPenPluginObject() != null)
                    {
                        mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                        mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
                    }
                }
            }
            if(mPenPluginInfoList != null)
            {
                for(SpenPenPluginInfo pluginInfo: mPenPluginInfoList)
                    pluginInfo.close();
                mPenPluginInfoList.clear();
                mPenPluginInfoList = null;
            }

            mPluginManager = null;
        }

        if(mPenSharedPreferencesManager != null && mPenDataList != null)
        {
            mPenDataList.clear();
            mPenDataList = null;
        }
    }


    /**
     * A null view is ignored. The first view only records its interfaces and recomputes the canvas
     * width. A later view also gets the marker or Pencil2 alpha reapplied to the current colour
     * and receives mSettingInfo, when it is a pen interface.
     */
    public void setCanvasView(SpenSettingViewInterface svi)
    {
        Log.d(TAG, "setCanvasView");
        if( svi == null ){
            return;
        } else if (mSettingViewInterface == null) {
            mSettingViewInterface = svi;
            if (svi instanceof SpenSettingViewPenInterface) {
                mSettingViewPenInterface = (SpenSettingViewPenInterface) svi;
            }
            mCanvasSize = calculateCanvasSize();
            Log.i(TAG, "setCanvasView canvas width = " + mCanvasSize);
        }
        else
        {
            mSettingViewInterface = svi;
            if (svi instanceof SpenSettingViewPenInterface) {
                mSettingViewPenInterface = (SpenSettingViewPenInterface) svi;
            }

            if (mSettingInfo != null && mSettingViewPenInterface != null) {
                modifyCurrentPenColor();

                mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
            }
        }


    }


    private void construct(Context context)
    {
        // initPenPlugin must run first because it depends on the ownership flag set by the
        // constructor. The metrics and display are fetched before calculateCanvasSize, which reads
        // them.
        initPenPlugin(context);

        mSettingViewInterface = null;
        mSettingViewPenInterface = null;

        localDisplayMetrics = context.getResources().getDisplayMetrics();
        mDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        mCanvasSize = calculateCanvasSize();
        mSettingInfo = new SpenSettingPenInfo();
    }

    private void initPenPlugin(Context context)
    {
        if (mIsOwnerOfPluginManager) {
            mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        }
        // In the non-owner case this dereferences the caller's manager, so that manager must not
        // be null.
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }


    void loadPreferences()
    {
        Log.d(TAG, "loadPreferences");
        // The list is taken before clearSharedPenData is called, and savePreferences later
        // rebuilds the saved data from the plugins and this list.
        mPenSharedPreferencesManager = new SpenSharedPreferencesManager(mContext,
                mPenPluginInfoList, 0.0f, 2 );
        mPenDataList = mPenSharedPreferencesManager.getPenDataList();
        mPenSharedPreferencesManager.clearSharedPenData();
    }

    void savePreferences()
    {
        Log.d(TAG, "savePreferences");
        // Nothing is saved before loadPreferences or after close has dropped the plugin list.
        if(mPenSharedPreferencesManager == null ||
                mSettingInfo == null || mPenPluginInfoList == null
                || mPenPluginManager == null) {
            return;
        }
        
        int i = 0;
        ArrayList<SpenSettingPenInfo> penDataList = new ArrayList<SpenSettingPenInfo>();
        Iterator<SpenPenPluginInfo> iterator = mPenPluginInfoList.iterator();
        
        // A plugin whose object cannot be loaded is skipped without advancing i, so i counts saved
        // entries.
        while(i < mPenPluginInfoList.size() && iterator.hasNext()) {
            SpenPenPluginInfo pluginInfo = iterator.next();
            if(pluginInfo.getPenPluginObject() == null) {
                mPenPluginManager.loadPenPlugin(mContext, pluginInfo.getPenName());
                if(pluginInfo.getPenPluginObject() == null)
                    continue;
            }
            // Size and colour come from the live plugin object, which selectPen, setInfoList and
            // canvas rescaling keep updated.
            SpenSettingPenInfo settingInfo = new SpenSettingPenInfo();
            settingInfo.name = pluginInfo.getPenName();
            settingInfo.size = pluginInfo.getPenPluginObject().getSize();
            settingInfo.color = pluginInfo.getPenPluginObject().getColor();
            // A pen never selected in this session still holds plugin defaults, so its stored
            // size and colour are saved back instead.
            if(mPenDataList != null && !pluginInfo.isLoaded()) {
                // There is no break, so if a name appears twice in the stored list the last entry
                // wins.
                for(SpenSettingPenInfo stored : mPenDataList) {
                    if(settingInfo.name.equals(stored.name)) {
                        settingInfo.size = stored.size;
                        settingInfo.color = stored.color;
                    }
                }
            }

            penDataList.add(settingInfo);

            i++;
        }

        mPenSharedPreferencesManager.setPenDataList(penDataList);
    }


    SpenSettingViewPenInterface getSettingViewPenInterface()
    {
        return mSettingViewPenInterface;
    }

    /**
     * A negative index, which setInfoList treats as no match, makes the list access throw here and
     * in the name-based overload.
     */
    SpenPenInterface getPenPluginObject(int index)
    {
        return mPenPluginInfoList.get(index).getPenPluginObject();
    }

    SpenPenInterface getPenPluginObject(String penName)
    {
        return getPenPluginObject(mPenPluginManager.getPenPluginIndexByPenName(penName));
    }


    /**
     * Forces the top byte of the current colour: a name containing Marker gets alpha 76 and one
     * containing Pencil2 gets 160, so a marker's 0xFF112233 becomes 0x4C112233. Marker is tested
     * first, and the result tells whether the colour was touched.
     */
    private boolean modifyCurrentPenColor()
    {
        boolean result = false;

        if( mSettingInfo.name.contains("Marker") )
        {
            mSettingInfo.color &= 0x00ffffff;
            mSettingInfo.color |= (MARKER_ALPHA_VALUE << 24);
            result = true;
        }
        else if( mSettingInfo.name.contains("Pencil2") )
        {
            mSettingInfo.color &= 0x00ffffff;
            mSettingInfo.color |= (PENCIL2_ALPHA_VALUE << 24);
            result = true;
        }

        return result;
    }



    int calculateCanvasSize()
    {
        return calculateCanvasSize(USE_DISPLAY_SIZE);
    }

    /**
     * The smaller side is taken so the result is the portrait width in either orientation. Below
     * API 23 the display's real size is used, and from 23 on the physical size of the current
     * mode. USE_DISPLAY_SIZE reads the display metrics instead, so 1080x2220 gives 1080.
     */
    int calculateCanvasSize(int type)
    {
        int size = mCanvasSize;
        int usedSize = mIsUsedDisplaySize;

        if(usedSize == -1)
        {
            if( type == USE_PHYSICAL_SIZE )
            {
                if( SDK_VERSION < android.os.Build.VERSION_CODES.M )
                {
                    android.graphics.Point outPoint = new android.graphics.Point();
                    mDisplay.getRealSize(outPoint);
                    size = (outPoint.x < outPoint.y) ? outPoint.x : outPoint.y;
                }
                else
                {
                    if( mDisplay.getMode().getPhysicalWidth() <
                            mDisplay.getMode().getPhysicalHeight() )
                    {
                        size = mDisplay.getMode().getPhysicalWidth();
                    }
                    else
                    {
                        size = mDisplay.getMode().getPhysicalHeight();
                    }
                }
            }
            else
            {
                // Without metrics the previous canvas width is kept.
                if(localDisplayMetrics != null)
                {
                    if(localDisplayMetrics.widthPixels < localDisplayMetrics.heightPixels)
                        size = localDisplayMetrics.widthPixels;
                    else
                        size = localDisplayMetrics.heightPixels;
                }
            }

            // Unknown and tablet-specific widths fall back to the WQHD width
            if( size == 0 || size == SCREEN_WIDTH_WQHD_TB || size == SCREEN_WIDTH_WQHD_TB_SPECIAL )
            {
                size = SCREEN_WIDTH_WQHD;
            }

            usedSize = size;
        }

        return usedSize;
    }

    /**
     * Keeps a pen at the same percentage between min and max when the canvas changes. With min 2
     * and max 12, size 24 on 1440 px is 6 units, so progress is (6-2)/10*100 = 40. On 1080 px the
     * range is 6 to 36, giving 6 + 30*0.40 = 18. Progress of 99 or more snaps to max and 0 or less
     * to min; the second progress value is only logged.
     */
    float updatePenSize(int canvasSizeOld, float size, int canvasSizeNew, float min, float max)
    {
        float factor = max - min;
        int progress = 0;
        int sizeProgress= 0;
        float minSize = (float)(canvasSizeNew) * min / (SCREEN_UNIT);
        float maxSize = (float)(canvasSizeNew) *  max / (SCREEN_UNIT);
        float newSize;

        progress = Math.round(((size * SCREEN_UNIT / (float)(canvasSizeOld)) - min) / factor * 100.0f);
        sizeProgress = progress;
        if( progress > 0 )
        {
            if( progress >= 99 )
            {
                newSize = maxSize;
            }
            else
            {
                newSize = minSize + ((maxSize - minSize) * progress / 100.0f);
            }
        }
        else
        {
            newSize = minSize;
        }

        progress = Math.round(((newSize * SCREEN_UNIT / (float)(canvasSizeNew)) - min) / factor * 100.0f);
        Log.d(TAG, "oldCanvas=" + canvasSizeOld + " oldSize=" + size + " oldProgress=" + sizeProgress
                    + " -> newCanvas=" + canvasSizeNew + " newSize=" + newSize + " newProgress=" + progress);

        return newSize;
    }

    void checkPenSizeByChangeCanvasSize(int canvasSizeOld, int canvasSizeNew)
    {
        // Only the owner rescales, so plugins from a caller's manager keep the caller's sizes, and
        // equal widths need no work.
        if( canvasSizeOld == canvasSizeNew || !mIsOwnerOfPluginManager )
        {
            return;
        }
        else
        {
            if( mPenPluginInfoList == null )
            {
                return;
            }
            else
            {
                ListIterator<SpenPenPluginInfo> iterator = mPenPluginInfoList.listIterator();
                float min = 0;
                float max = 0;
                float size = 0;
                float newSize = 0;
                while(iterator.hasNext())
                {
                    SpenPenPluginInfo pluginInfo = iterator.next();
                    if( pluginInfo.getPenPluginObject() == null )
                    {
                        // Plugin objects are loaded lazily; one that still cannot be loaded is
                        // skipped.
                        mPenPluginManager.loadPenPlugin(mContext, pluginInfo.getPenName());
                        if(pluginInfo.getPenPluginObject() == null)
                            continue;
                    }

                    min = pluginInfo.getPenPluginObject().getMinSettingValue();
                    max = pluginInfo.getPenPluginObject().getMaxSettingValue();
                    size = pluginInfo.getPenPluginObject().getSize();
                    newSize = updatePenSize(canvasSizeOld, size, canvasSizeNew, min, max);
                    if(newSize != pluginInfo.getPenPluginObject().getSize())
                    {
                        Log.d(TAG, "#change size [" + pluginInfo.getPenPluginObject().getSize() + "->" + newSize + "]");
                        pluginInfo.getPenPluginObject().setSize(newSize);
                    }
                }
            }
        }
    }

    void selectPen(String penName)
    {
        // If the plugin cannot be loaded, the method returns with the index and name already
        // switched but the colour and size untouched.
        mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();

        if(mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mContext, mSettingInfo.name);
            if(mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
                Log.d(TAG, "Failed loadPenPlugin() - index=" + mPenNameIndex + " penName=" + penName);
                return;
            }
        }

        // Stored values are used only on the first selection of a pen (isLoaded false) with a
        // non-empty name. After that, or with no stored list, the plugin's own values win.
        if(mPenDataList != null && !mPenPluginInfoList.get(mPenNameIndex).isLoaded()
                && !mPenPluginInfoList.get(mPenNameIndex).getPenName().equals(""))
        {

            boolean isContained = false;
            for(int j = 0; j < mPenDataList.size(); j++)
            {
                if(mSettingInfo.name.equals(mPenDataList.get(j).name))
                {
                    mSettingInfo.color = mPenDataList.get(j).color;
                    modifyCurrentPenColor();
                    mSettingInfo.isCurvable = mPenDataList.get(j).isCurvable;
                    mSettingInfo.size = mPenDataList.get(j).size;
                    mSettingInfo.advancedSetting = mPenDataList.get(j).advancedSetting;
                    mSettingInfo.isEraserEnabled = mPenDataList.get(j).isEraserEnabled;
                    isContained = true;
                    break;
                }
            }

            // Without a stored entry the plugin's colour is used, and it is written back to the
            // plugin only when its alpha had to be forced.
            if(!isContained)
            {
                mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
                boolean changedByAlpha = modifyCurrentPenColor();
                if (changedByAlpha) {
                    mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
                }
                mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();

                if(mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                    mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
                } else {
                    mSettingInfo.advancedSetting = "";
                }
            }
        }
        else
        {
            // Only the Pencil2 alpha is forced on this path; marker colours keep the plugin's
            // alpha.
            mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
            if( mSettingInfo.name.contains("Pencil2") )
            {
                mSettingInfo.color &= 0x00ffffff;
                mSettingInfo.color |= (PENCIL2_ALPHA_VALUE << 24);
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
            }
            mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
            mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();

            if(mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
            } else {
                mSettingInfo.advancedSetting = "";
            }
        }

        // Once marked loaded, later selections and savePreferences trust the plugin's values over
        // stored data.
        if(!mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        boolean isSizeChanged = false;
        float minSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float maxSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();

        // Clamps to the pixel range for this canvas: max 12 on 1440 px is 48, so a stored 60
        // becomes 48. Both bounds compare rounded values, and a size already inside the range is
        // still pushed to the plugin.
        if(Math.round((float)(mCanvasSize) * maxSize / SCREEN_UNIT) < Math.round(mSettingInfo.size))
        {
            mSettingInfo.size = Math.round(maxSize * (float)(mCanvasSize) / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            isSizeChanged = true;
        }

        if(Math.round((float)(mCanvasSize) * minSize / SCREEN_UNIT) > Math.round(mSettingInfo.size))
        {
            mSettingInfo.size = Math.round(minSize * (float)(mCanvasSize) / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            isSizeChanged = true;
        }

        if(!isSizeChanged)
        {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
        }

        // Eraser pens keep their own eraser flag.
        if(!mSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
        }

        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
        // Attribute 1 decides whether alpha is tracked: Pencil2 reports its fixed 160, and other
        // pens the colour's top byte, such as 76 for 0x4C112233.
        if(mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1))
        {
            if(mSettingInfo.name.contains("Pencil2"))
                mPenAlpha = PENCIL2_ALPHA_VALUE;
            else
                mPenAlpha = (mSettingInfo.color >> 24) & 0xFF;
        }
    }

    void setInfoList(List<SpenSettingPenInfo> list)
    {
        // Adopts the caller's list by reference and pushes each entry straight into its plugin,
        // skipping unknown names and plugins that are not loaded. Pencil2 colours get alpha 160,
        // but markers keep their stored alpha. Each plugin gets the current canvas width for both
        // resolution values. An exception from one plugin is printed and the next entry is still
        // handled.
        if(list != null)
        {
            mPenDataList = list;
            mIsUserDataSet = true;
            for(int i = 0; i < mPenDataList.size(); i++)
            {
                int penNameIndex = mPenPluginManager.getPenPluginIndexByPenName(mPenDataList.get(i).name);

                if(penNameIndex >= 0) {
                    SpenPenInterface object = mPenPluginInfoList.get(penNameIndex).getPenPluginObject();
                    if(object != null) {
                        try {
                            if(mPenDataList.get(i).name.contains("Pencil2"))
                                object.setColor((mPenDataList.get(i).color & 0x00ffffff) | (PENCIL2_ALPHA_VALUE << 24));
                            else
                                object.setColor(mPenDataList.get(i).color);
                            object.setSize(mPenDataList.get(i).size);
                            object.setScreenResolution(mCanvasSize, mCanvasSize);

                            if(object.getPenAttribute(4))
                                object.setAdvancedSetting(mPenDataList.get(i).advancedSetting);
                            if(object.getPenAttribute(3))
                                object.setCurveEnabled(mPenDataList.get(i).isCurvable);
                            if(!mPenDataList.get(i).name.contains("Eraser"))
                                object.setEraserEnabled(mPenDataList.get(i).isEraserEnabled);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.i(TAG, "setPenInfoList Pendata --- name: " + mPenDataList.get(i).name + ", color: " +
                            mPenDataList.get(i).color + ", size: " + mPenDataList.get(i).size + ", isEraserMode=" + mPenDataList.get(i).isEraserEnabled);
                }
            }
        }
    }

    /**
     * Snaps the size to one of level equal steps between min and max on the old canvas, then
     * rebuilds that step on the new canvas. With old 1440, min 1, max 5 and level 5, the steps run
     * from 4 to 20 px by 4. A size of 10 first fits under 12, which is step 2. On 1080 px it
     * becomes 3 + 4*0.75*2 = 9.
     */
    float updatePenSizeByLevel(int oldCanvas, float size, int newCanvas, float min, float max, int level)
    {
        float realMinSize = (float)(oldCanvas) * min / (SCREEN_UNIT);
        float realMaxSize = (float)(oldCanvas) * max / (SCREEN_UNIT);
        float oneStep = (realMaxSize - realMinSize) / (level - 1);
        int resizeLevel = -1;
        for(int i = 0; i < level; i++)
        {
            float factor = (float) i;
            float from = (i == (level - 1)) ? realMaxSize : (realMinSize + oneStep * factor);
            if(size <= from)
            {
                resizeLevel = i;
                break;
            }
        }

        // The top step maps straight to max on the new canvas instead of adding steps.
        if(resizeLevel != (level - 1)) {
            float factor = resizeLevel;
            size = (float)newCanvas * min / (SCREEN_UNIT) + oneStep * (float)newCanvas / (float)oldCanvas * factor;
        } else {
            size = (float)newCanvas * max / (SCREEN_UNIT);
        }

        return size;
    }
}
