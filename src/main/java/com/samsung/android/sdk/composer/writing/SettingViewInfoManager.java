/*
 * Keeps the pen, remover and selection settings of a settings view and stores each one as a single
 * colon-separated string in a per-package SharedPreferences file. The constructor first tries the
 * newer file and falls back to the older file read by loadData_1_5. It then matches the pen list
 * against the pens SpenPenManager reports as installed and writes all three strings back, so data
 * read from the older file ends up in the newer one. Install and uninstall callbacks repeat the
 * matching and pass the new list to the registered InfoListChangeListener. Setters change
 * in-memory state and save at once, and close releases everything.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenInfo;
import com.samsung.android.sdk.pen.pen.SpenPenManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingViewInfoManager {
    private static final boolean DBG = true;
    private static final String PREFERENCE_NAME = "_spensettings0_1";
    private static final String TAG = "SettingViewInfoManager";

    /**
     * Receives the rebuilt pen list after a pen package is installed or removed; the argument is
     * the manager's own mPenInfoList, not a copy.
     */
    public interface InfoListChangeListener {
        void onPenInfoListChanged(ArrayList<SpenSettingPenInfo> arrayList);
    }

    private SpenPenManager mPenManager;
    private List<SpenPenInfo> mPenList;
    /**
     * Holds a pen that exists only so getCandidatePenList can read a newly found pen's default
     * size; that pen is destroyed right away, so what is left in this field refers to a destroyed
     * pen.
     */
    private SpenPen mPen = null;
    private int mSelectedPenIndex = 0;
    private ArrayList<SpenSettingPenInfo> mPenInfoList;
    private SpenSettingRemoverInfo[] mRemoverInfoList;
    private int mSelectedRemoverIndex;
    private SpenSettingSelectionInfo mSelectionInfo;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;
    private InfoListChangeListener mInfoListChangeListener;

    private static final String KEY_SETTING_PEN_INFO = "KEY_SETTING_PEN_INFO";
    private static final String KEY_SETTING_REMOVER_INFO = "KEY_SETTING_REMOVER_INFO";
    private static final String KEY_SETTING_SELECTION_INFO = "KEY_SETTING_SELECTION_INFO";

    private static final int PEN_INFO_ITEM_COUNT = 6;
    private static final int REMOVER_INFO_ITEM_COUNT = 2;

    public SettingViewInfoManager(Context context) {
        // Mode 0 is MODE_PRIVATE. The editor is created once here and reused by every save method.
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() + PREFERENCE_NAME, 0);
        mSharedPreferencesEditor = mSharedPreferences.edit();
        boolean isLoadedBefore_1_5 = false;
        // An empty pen string means the newer file has never been written, so the older file is
        // tried; loadData_1_5 returns false when that file has no pen string either.
        if (mSharedPreferences.getString(KEY_SETTING_PEN_INFO, "").isEmpty()) {
            isLoadedBefore_1_5 = loadData_1_5(context);
        }
        mPenList = new ArrayList<>();
        mPenManager = new SpenPenManager(context);
        // Both callbacks rebuild the list from the pens installed now and then notify the
        // listener; the package name argument is not used.
        mPenManager.setListener(new SpenPenManager.InstallListener() {

            @Override
            public void onUninstalled(String packageName) {
                getCandidatePenList();
                if (mInfoListChangeListener != null) {
                    mInfoListChangeListener.onPenInfoListChanged(getSettingPenInfoList());
                }
            }

            @Override
            public void onInstalled(String packageName) {
                getCandidatePenList();
                if (mInfoListChangeListener != null) {
                    mInfoListChangeListener.onPenInfoListChanged(getSettingPenInfoList());
                }
            }
        });

        // loadData fills in defaults for anything missing, so it runs whenever the older file
        // supplied nothing. It must run before getCandidatePenList, which reads mPenInfoList and
        // mSelectedPenIndex.
        if (!isLoadedBefore_1_5) {
            loadData();
        }
        // Rebuilding the pen list also saves it; the two saves that follow write remover and
        // selection data into the newer file, which completes the move when those values came from
        // the older file.
        getCandidatePenList();
        saveRemoverData();
        saveSelectionData();
    }

    /**
     * After this call the instance must not be reused: getCandidatePenList returns early because
     * mPenManager is null, but the getters and setters would dereference null fields.
     */
    public void close() {
        if (mPenInfoList != null) {
            mPenInfoList.clear();
            mPenInfoList = null;
        }
        if (mPenList != null) {
            mPenList.clear();
            mPenList = null;
        }
        if (mPenManager != null) {
            mPenManager.setListener(null);
            mPenManager.close();
            mPenManager = null;
        }
        mPen = null;
        mRemoverInfoList = null;
        mSelectionInfo = null;

        mSharedPreferences = null;
        mSharedPreferencesEditor = null;
        mInfoListChangeListener = null;
    }

    public final void setInfoListChangeListener(InfoListChangeListener listener) {
        mInfoListChangeListener = listener;
    }

    /**
     * Rebuilds mPenInfoList in the order SpenPenManager lists installed pens. A pen already known
     * by name keeps its saved entry, a new pen gets an entry built from a temporary pen, and saved
     * entries for pens no longer installed are dropped. The selection is then found again by name
     * and the list is saved. mPenInfoList must be non-empty and mSelectedPenIndex valid, because
     * the current pen's name and color are read first.
     */
    final void getCandidatePenList() {
        float size;
        ArrayList<SpenSettingPenInfo> newPenInfoList = new ArrayList<>();
        if (mPenManager == null) {
            return;
        }
        // When the manager returns null, the previous mPenList is kept and used.
        if (mPenManager.getPenInfoList() != null) {
            mPenList.clear();
            mPenList = mPenManager.getPenInfoList();
        }
        if (mPenList == null) {
            Log.e(TAG, "Pen List is null!!");
            return;
        }
        // The name and color are captured before the list is replaced, so the selection can be
        // found again afterwards and new pens can take over the color.
        int count = mPenInfoList.size();
        String selectedPenName = mPenInfoList.get(mSelectedPenIndex).name;
        int selectedPenColor = mPenInfoList.get(mSelectedPenIndex).color;

        Iterator<SpenPenInfo> iter = mPenList.iterator();
        while (iter.hasNext()) {
            SpenPenInfo penInfo = iter.next();
            boolean find = false;
            for (int i = 0; i < count; i++) {
                SpenSettingPenInfo peninfo = mPenInfoList.get(i);
                if (peninfo.name.equals(penInfo.className)) {
                    find = true;
                    newPenInfoList.add(peninfo);
                    break;
                }
            }
            // createPen is used only to get the pen's default size; if it throws or returns null,
            // the pen is left out of the new list.
            if (!find) {
                mPen = null;
                try {
                    mPen = mPenManager.createPen(penInfo);
                } catch (Exception e) {
                    Log.e(TAG, "getCandidatePenList() : fail to create penmanager");
                }
                if (mPen != null) {
                    SpenSettingPenInfo settingPenInfo = new SpenSettingPenInfo();
                    // Marker keeps the current pen's RGB but sets alpha to 0x7f. For a current
                    // color 0xFF252525, masking with 0xffffff gives 0x00252525, and OR-ing with
                    // 0x7f000000 gives 0x7F252525. MagicPen always starts at 0x7F000000, and any
                    // other new pen copies the current color as it is.
                    if (penInfo.className.equals("Marker")) {
                        settingPenInfo.color = selectedPenColor & 0xffffff | 0x7f000000;
                    } else if (penInfo.className.equals("MagicPen")) {
                        settingPenInfo.color = 0x7F000000;
                    } else {
                        settingPenInfo.color = selectedPenColor;
                    }

                    settingPenInfo.advancedSetting = "";
                    settingPenInfo.isCurvable = true;
                    settingPenInfo.name = penInfo.className;
                    size = mPen.getSize();
                    settingPenInfo.size = size;
                    newPenInfoList.add(settingPenInfo);
                    mPenManager.destroyPen(mPen);
                }
            }
        }
        mPenInfoList.clear();
        mPenInfoList = newPenInfoList;

        // If the selected name is still present, its new position is taken; otherwise the loop
        // ends with index 0. For example, a selection at index 3 whose pen was removed moves to 0.
        // With an empty list the loop does not run and the old index stays.
        int newCount = mPenInfoList.size();
        for (int newIndex = 0; newIndex < newCount; newIndex++) {
            if (mPenInfoList.get(newIndex).name.equals(selectedPenName)) {
                mSelectedPenIndex = newIndex;
                break;
            }
            mSelectedPenIndex = 0;
        }

        savePenData();
    }

    /**
     * Returns the stored object itself, so changing its fields changes the manager's state without
     * saving it; setSettingPenInfo is the path that saves.
     */
    public SpenSettingPenInfo getSettingPenInfoByIndex(int index) {
        return mPenInfoList.get(index);
    }

    public ArrayList<SpenSettingPenInfo> getSettingPenInfoList() {
        return mPenInfoList;
    }

    public int getSettingPenSelectedIndex() {
        return mSelectedPenIndex;
    }

    /**
     * Finds the entry by name, stores a copy made by makePenInfo, selects it and saves; a name
     * that is not in the list changes nothing.
     */
    public void setSettingPenInfo(SpenSettingPenInfo info) {
        int cnt = mPenInfoList.size();
        for (int i = 0; i < cnt; i++) {
            if (mPenInfoList.get(i).name.equals(info.name)) {
                mSelectedPenIndex = i;
                mPenInfoList.set(i, makePenInfo(info));
                savePenData();
                break;
            }
        }
    }

    public SpenSettingRemoverInfo getSettingRemoverInfoByIndex(int index) {
        return mRemoverInfoList[index];
    }

    public SpenSettingRemoverInfo[] getSettingRemoverInfoList() {
        return mRemoverInfoList;
    }

    public int getSettingRemoverSelectedIndex() {
        return mSelectedRemoverIndex;
    }

    /**
     * The type is also the array index, so only types 0 and 1 are accepted and any other type is
     * ignored without notice. Only type and size are copied before saving.
     */
    public void setSettingRemoverInfo(SpenSettingRemoverInfo info) {
        if (info.type < REMOVER_INFO_ITEM_COUNT && info.type >= 0) {
            mSelectedRemoverIndex = info.type;
            mRemoverInfoList[mSelectedRemoverIndex].type = info.type;
            mRemoverInfoList[mSelectedRemoverIndex].size = info.size;
            saveRemoverData();
        }
    }

    /**
     * Only the type is copied into the existing object, which the constructor always creates
     * through one of the two load methods.
     */
    public void setSettingSelectionInfo(SpenSettingSelectionInfo info) {
        mSelectionInfo.type = info.type;
        saveSelectionData();
    }

    public SpenSettingSelectionInfo getSettingSelectionInfo() {
        return mSelectionInfo;
    }

    /**
     * Parses the newer format and uses built-in defaults for any missing string. The pen layout is
     * count:selectedIndex: followed by color:advancedSetting:isCurvable:name:size:sizeLevel: for
     * each pen, so pen i's fields start at token 2 + 6i; for i = 1, color is token 8 and sizeLevel
     * is token 13. The advancedSetting token is skipped on load. No field may contain a colon, or
     * every later index shifts.
     */
    private void loadData() {
        SettingViewDefaultInfo defaultInfo = new SettingViewDefaultInfo();

        mPenInfoList = new ArrayList<SpenSettingPenInfo>();
        String penPref = mSharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        if (penPref.isEmpty()) {
            StringBuilder penInfoBuilder = new StringBuilder();
            for (int j = 0; j < PEN_INFO_ITEM_COUNT; j++) {
                // color, advancedSetting (empty), isCurvable, name, size, sizeLevel
                penInfoBuilder.append(defaultInfo.penColor[j] + "::" + true + ":" + SettingViewDefaultInfo.penName[j]
                        + ":" + defaultInfo.penSize[j] + ":" + defaultInfo.penSizeLevel[j] + ":");
            }
            // The defaults are six pens built from SettingViewDefaultInfo's arrays, with the first
            // one selected; advancedSetting is written empty, and split keeps that as an empty
            // token between two colons.
            penPref = PEN_INFO_ITEM_COUNT + ":" + 0 + ":" + penInfoBuilder.toString();
        }
        String[] penData = penPref.split(":");
        int count = Integer.parseInt(penData[0]);
        mSelectedPenIndex = Integer.parseInt(penData[1]);
        Log.d(TAG, "loadData()");
        Log.d(TAG + "-", "count = " + count + " ,  SelectedPenIndex" + mSelectedPenIndex);
        for (int i = 0; i < count; i++) {
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            info.color = Integer.parseInt(penData[2 + (i * PEN_INFO_ITEM_COUNT)]);
            info.isCurvable = Boolean.parseBoolean(penData[4 + (i * PEN_INFO_ITEM_COUNT)]);
            info.name = penData[5 + (i * PEN_INFO_ITEM_COUNT)];
            info.size = Float.parseFloat(penData[6 + (i * PEN_INFO_ITEM_COUNT)]);
            info.sizeLevel = Integer.parseInt(penData[7 + (i * PEN_INFO_ITEM_COUNT)]);
            mPenInfoList.add(info);
            Log.i(TAG + "-",
                    "Pendata name: " + mPenInfoList.get(i).name + ":" + mPenInfoList.get(i).color + ":"
                            + mPenInfoList.get(i).size + ":" + mPenInfoList.get(i).isCurvable + ":"
                            + mPenInfoList.get(i).advancedSetting);
        }

        mRemoverInfoList = new SpenSettingRemoverInfo[REMOVER_INFO_ITEM_COUNT];
        mRemoverInfoList[0] = new SpenSettingRemoverInfo();
        mRemoverInfoList[1] = new SpenSettingRemoverInfo();

        String removerPref = mSharedPreferences.getString(KEY_SETTING_REMOVER_INFO, "");
        if (removerPref.isEmpty()) {
            StringBuilder removerInfoBuilder = new StringBuilder();
            for (int k = 0; k < REMOVER_INFO_ITEM_COUNT; k++) {
                removerInfoBuilder.append(k + ":" + 0.0f + ":");
            }
            // The default remover string is 1:0:0.0:1:0.0:, which selects index 1 and gives types
            // 0 and 1, both with size 0.0.
            removerPref = 1 + ":" + removerInfoBuilder.toString();
        }
        String[] removerData = removerPref.split(":");
        mSelectedRemoverIndex = Integer.parseInt(removerData[0]);
        Log.d(TAG + "-", "Remover : selected = " + mSelectedRemoverIndex);
        // The remover layout is selected:type0:size0:type1:size1:, so the entry at index uses
        // tokens 1 + 2·index and 2 + 2·index.
        for (int index = 0; index < 2; index++) {
            mRemoverInfoList[index].type = Integer.parseInt(removerData[1 + (index * REMOVER_INFO_ITEM_COUNT)]);
            mRemoverInfoList[index].size = Float.parseFloat(removerData[2 + (index * REMOVER_INFO_ITEM_COUNT)]);
            Log.d(TAG + "-", "Remover : type = " + mRemoverInfoList[index].type + " ,  size = "
                    + mRemoverInfoList[index].size);
        }

        mSelectionInfo = new SpenSettingSelectionInfo();

        String selectPref = mSharedPreferences.getString(KEY_SETTING_SELECTION_INFO, "");
        if (selectPref.isEmpty()) {
            // The selection string is the type followed by one colon; the default type is 0.
            selectPref = 0 + ":";
        }
        String[] selectionData = selectPref.split(":");
        mSelectionInfo.type = Integer.parseInt(selectionData[0]);
        Log.d(TAG + "-", "Selection : type = " + mSelectionInfo.type);
    }

    /**
     * Writes the list in the layout loadData reads, taking the count from the current list size;
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private void savePenData() {
        int count = mPenInfoList.size();
        String penPref = count + ":" + mSelectedPenIndex + ":";
        Log.d(TAG, "savePenData()");
        Log.d(TAG + "+", "count = " + count + " ,  SelectedPenIndex" + mSelectedPenIndex);
        StringBuilder penInfoBuilder = new StringBuilder();
        for (SpenSettingPenInfo info : mPenInfoList) {
            String penInfoPref = info.color + ":" + info.advancedSetting + ":" + info.isCurvable + ":" + info.name
                    + ":" + info.size + ":" + info.sizeLevel + ":";
            penInfoBuilder.append(penInfoPref);
            Log.i(TAG + "+", "Pendata : " + penInfoPref);
        }
        penPref = penPref + penInfoBuilder.toString();
        mSharedPreferencesEditor.putString(KEY_SETTING_PEN_INFO, penPref);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Reads the array through its getter; it is non-null once either load method has run.
     */
    private void saveRemoverData() {
        String removerPref = mSelectedRemoverIndex + ":";
        SpenSettingRemoverInfo[] removerInfoList = getSettingRemoverInfoList();
        StringBuilder removerInfoBuilder = new StringBuilder();
        for (SpenSettingRemoverInfo info : removerInfoList) {
            String removerInfoPref = info.type + ":" + info.size + ":";
            removerInfoBuilder.append(removerInfoPref);
        }
        removerPref = removerPref + removerInfoBuilder.toString();
        mSharedPreferencesEditor.putString(KEY_SETTING_REMOVER_INFO, removerPref);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Writes nothing when there is no selection info.
     */
    private void saveSelectionData() {
        String selectPref = "";
        SpenSettingSelectionInfo info = getSettingSelectionInfo();
        if (info == null) {
            return;
        }
        selectPref = info.type + ":";
        mSharedPreferencesEditor.putString(KEY_SETTING_SELECTION_INFO, selectPref);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Copies the six fields one by one into a new object, so a stored entry never shares the
     * caller's instance.
     */
    public SpenSettingPenInfo makePenInfo(SpenSettingPenInfo info) {
        SpenSettingPenInfo temp = new SpenSettingPenInfo();
        temp.color = info.color;
        temp.advancedSetting = info.advancedSetting;
        temp.isCurvable = info.isCurvable;
        temp.name = info.name;
        temp.size = info.size;
        temp.sizeLevel = info.sizeLevel;
        return temp;
    }

    // Legacy 1.5 preference format
    private static final String PREFERENCE_NAME_1_5 = "_spensettings0";
    private static final int PEN_INFO_ITEM_COUNT_1_5 = 5;

    /**
     * Reads the older file, whose pen records have five fields instead of six. Pen i's fields
     * start at token 2 + 5i and are read at offsets 0, 2, 3 and 4; there is no sizeLevel. Returns
     * false only when the pen string is empty, leaving the fields untouched so that loadData runs
     * instead. Otherwise it reads remover and selection data from the same file with the same
     * defaults as loadData and returns true.
     */
    private boolean loadData_1_5(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + PREFERENCE_NAME_1_5, 0);
        String penPref = sharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        if (penPref.isEmpty()) {
            return false;
        }

        String[] penData = penPref.split(":");
        int count = Integer.parseInt(penData[0]);
        mSelectedPenIndex = Integer.parseInt(penData[1]);
        Log.d(TAG, "loadData 1.5()");
        Log.d(TAG + "-", "count = " + count + " ,  SelectedPenIndex" + mSelectedPenIndex);
        mPenInfoList = new ArrayList<SpenSettingPenInfo>();
        for (int i = 0; i < count; i++) {
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            info.color = Integer.parseInt(penData[2 + (i * PEN_INFO_ITEM_COUNT_1_5)]);
            info.isCurvable = Boolean.parseBoolean(penData[4 + (i * PEN_INFO_ITEM_COUNT_1_5)]);
            info.name = penData[5 + (i * PEN_INFO_ITEM_COUNT_1_5)];
            info.size = Float.parseFloat(penData[6 + (i * PEN_INFO_ITEM_COUNT_1_5)]);
            mPenInfoList.add(info);
            Log.i(TAG + "-",
                    "Pendata name: " + mPenInfoList.get(i).name + ":" + mPenInfoList.get(i).color + ":"
                            + mPenInfoList.get(i).size + ":" + mPenInfoList.get(i).isCurvable + ":"
                            + mPenInfoList.get(i).advancedSetting);
        }

        mRemoverInfoList = new SpenSettingRemoverInfo[REMOVER_INFO_ITEM_COUNT];
        mRemoverInfoList[0] = new SpenSettingRemoverInfo();
        mRemoverInfoList[1] = new SpenSettingRemoverInfo();

        String removerPref = sharedPreferences.getString(KEY_SETTING_REMOVER_INFO, "");
        if (removerPref.isEmpty()) {
            StringBuilder removerInfoBuilder = new StringBuilder();
            for (int k = 0; k < REMOVER_INFO_ITEM_COUNT; k++) {
                removerInfoBuilder.append(k + ":" + 0.0f + ":");
            }
            removerPref = 1 + ":" + removerInfoBuilder.toString();
        }

        String[] removerData = removerPref.split(":");
        mSelectedRemoverIndex = Integer.parseInt(removerData[0]);
        Log.d(TAG + "-", "Remover : selected = " + mSelectedRemoverIndex);
        for (int index = 0; index < 2; index++) {
            mRemoverInfoList[index].type = Integer.parseInt(removerData[1 + (index * REMOVER_INFO_ITEM_COUNT)]);
            mRemoverInfoList[index].size = Float.parseFloat(removerData[2 + (index * REMOVER_INFO_ITEM_COUNT)]);
            Log.d(TAG + "-", "Remover : type = " + mRemoverInfoList[index].type + " ,  size = "
                    + mRemoverInfoList[index].size);
        }

        mSelectionInfo = new SpenSettingSelectionInfo();

        String selectPref = sharedPreferences.getString(KEY_SETTING_SELECTION_INFO, "");
        if (selectPref.isEmpty()) {
            selectPref = 0 + ":";
        }
        String[] selectionData = selectPref.split(":");
        mSelectionInfo.type = Integer.parseInt(selectionData[0]);
        Log.d(TAG + "-", "Selection : type = " + mSelectionInfo.type);

        return true;
    }
}
