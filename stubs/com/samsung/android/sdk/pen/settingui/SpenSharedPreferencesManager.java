// Stand-in for the pen SDK's setting store: pens, current pen and status values in the app's shared preferences.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

import java.util.ArrayList;
import java.util.List;

class SpenSharedPreferencesManager {
    private static final String PEN_COUNT = "pen_count";
    private static final String CURRENT_PEN = "current_pen";
    private final SharedPreferences mPrefs;

    SpenSharedPreferencesManager(Context context, ArrayList<SpenPenPluginInfo> penPluginInfoList, float ratio, int type) {
        mPrefs = context.getSharedPreferences("spen_setting_" + type, Context.MODE_PRIVATE);
    }

    List<SpenSettingPenInfo> getPenDataList() {
        List<SpenSettingPenInfo> list = new ArrayList<SpenSettingPenInfo>();
        for (int i = 0; i < mPrefs.getInt(PEN_COUNT, 0); i++) {
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            info.name = mPrefs.getString("pen_name_" + i, null);
            info.size = mPrefs.getFloat("pen_size_" + i, 0);
            info.color = mPrefs.getInt("pen_color_" + i, 0);
            list.add(info);
        }
        return list;
    }

    void setPenDataList(List<SpenSettingPenInfo> list) {
        SharedPreferences.Editor editor = mPrefs.edit().putInt(PEN_COUNT, list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.putString("pen_name_" + i, list.get(i).name).putFloat("pen_size_" + i, list.get(i).size)
                    .putInt("pen_color_" + i, list.get(i).color);
        }
        editor.apply();
    }

    void clearSharedPenData() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (int i = 0; i < mPrefs.getInt(PEN_COUNT, 0); i++) {
            editor.remove("pen_name_" + i).remove("pen_size_" + i).remove("pen_color_" + i);
        }
        editor.remove(PEN_COUNT).apply();
    }

    String getCurrentPenName() {
        return mPrefs.getString(CURRENT_PEN, null);
    }

    void setCurrentPenName(String name) {
        mPrefs.edit().putString(CURRENT_PEN, name).apply();
    }

    void removeCurrentPenData() {
        mPrefs.edit().remove(CURRENT_PEN).apply();
    }

    // -1 when the value was never stored
    int getSettingStatusData(String key) {
        return mPrefs.getInt(key, -1);
    }

    void setSettingStatusData(int value, String key) {
        mPrefs.edit().putInt(key, value).apply();
    }
}
