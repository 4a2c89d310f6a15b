// Stand-in for the pen SDK's page object: its place on the page.
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

import java.util.HashMap;

public class SpenObjectBase {
    RectF mRect = new RectF();

    public void setRect(RectF rect, boolean regardRotation) {
        // The regardRotation argument is ignored and the rect is stored as given, unlike the SDK,
        // which can take the object's rotation into account when placing it.
        mRect = new RectF(rect);
    }

    public RectF getRect() {
        return new RectF(mRect);
    }

    // the object types the engine tells apart
    public static final int TYPE_STROKE = 1;
    public static final int TYPE_TEXT_BOX = 2;

    final HashMap<String, Integer> mExtraInt = new HashMap<>();
    final HashMap<String, String> mExtraString = new HashMap<>();
    final HashMap<String, String[]> mExtraStringArray = new HashMap<>();
    final HashMap<String, byte[]> mExtraByteArray = new HashMap<>();
    final HashMap<String, Integer> mSorInt = new HashMap<>();
    final HashMap<String, String> mSorString = new HashMap<>();
    private final int mType;
    private String mSorInfo;
    private String mSorPackageLink;
    private float mRotation;
    private int mResizeOption;
    private float mMinWidth;
    private float mMinHeight;
    private boolean mMovable = true;
    private boolean mRotatable = true;
    private boolean mSelectable = true;
    private boolean mVisible = true;
    private boolean mRecorded = true;
    private boolean mOutOfViewEnabled;
    private boolean mChanged;

    public SpenObjectBase(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    // no native object behind it
    public int getRuntimeHandle() {
        return 0;
    }

    public RectF getDrawnRect() {
        // The drawn rect is just the stored rect here, so rotation and stroke width never widen it
        // as they can in the SDK.
        return getRect();
    }

    public void copy(SpenObjectBase source) {
        // Only the rect, rotation and the four extra-data maps are copied; sor data, min size,
        // resize option and the movable, rotatable, selectable, visible and recorded flags stay as
        // they were on this object, unlike the SDK's copy of an object's properties.
        mRect = new RectF(source.mRect);
        mRotation = source.mRotation;
        mExtraInt.putAll(source.mExtraInt);
        mExtraString.putAll(source.mExtraString);
        mExtraStringArray.putAll(source.mExtraStringArray);
        mExtraByteArray.putAll(source.mExtraByteArray);
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void clearChangedFlag() {
        mChanged = false;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
        mChanged = true;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setResizeOption(int option) {
        mResizeOption = option;
    }

    public int getResizeOption() {
        return mResizeOption;
    }

    public void setMinSize(float width, float height) {
        mMinWidth = width;
        mMinHeight = height;
    }

    public float getMinWidth() {
        return mMinWidth;
    }

    public float getMinHeight() {
        return mMinHeight;
    }

    // no upper limit
    public float getMaxWidth() {
        return 0;
    }

    public float getMaxHeight() {
        return 0;
    }

    public void setMovable(boolean movable) {
        mMovable = movable;
    }

    public boolean isMovable() {
        return mMovable;
    }

    public void setRotatable(boolean rotatable) {
        mRotatable = rotatable;
    }

    public boolean isRotatable() {
        return mRotatable;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setVisibility(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setRecorded(boolean recorded) {
        mRecorded = recorded;
    }

    public boolean isRecorded() {
        return mRecorded;
    }

    public void setOutOfViewEnabled(boolean enabled) {
        mOutOfViewEnabled = enabled;
    }

    public boolean isOutOfViewEnabled() {
        return mOutOfViewEnabled;
    }

    public void setExtraDataInt(String tag, int value) {
        mExtraInt.put(tag, value);
    }

    public int getExtraDataInt(String tag) {
        Integer value = mExtraInt.get(tag);
        return value == null ? 0 : value;
    }

    public boolean hasExtraDataInt(String tag) {
        return mExtraInt.containsKey(tag);
    }

    public void removeExtraDataInt(String tag) {
        mExtraInt.remove(tag);
    }

    public void setExtraDataString(String tag, String value) {
        mExtraString.put(tag, value);
    }

    public String getExtraDataString(String tag) {
        return mExtraString.get(tag);
    }

    public boolean hasExtraDataString(String tag) {
        return mExtraString.containsKey(tag);
    }

    public void removeExtraDataString(String tag) {
        mExtraString.remove(tag);
    }

    public void setExtraDataStringArray(String tag, String[] value) {
        mExtraStringArray.put(tag, value);
    }

    public String[] getExtraDataStringArray(String tag) {
        return mExtraStringArray.get(tag);
    }

    public boolean hasExtraDataStringArray(String tag) {
        return mExtraStringArray.containsKey(tag);
    }

    public void removeExtraDataStringArray(String tag) {
        mExtraStringArray.remove(tag);
    }

    public void setExtraDataByteArray(String tag, byte[] value) {
        mExtraByteArray.put(tag, value);
    }

    public byte[] getExtraDataByteArray(String tag) {
        return mExtraByteArray.get(tag);
    }

    public boolean hasExtraDataByteArray(String tag) {
        return mExtraByteArray.containsKey(tag);
    }

    public void removeExtraDataByteArray(String tag) {
        mExtraByteArray.remove(tag);
    }

    public void setSorDataInt(String tag, int value) {
        mSorInt.put(tag, value);
    }

    public int getSorDataInt(String tag) {
        Integer value = mSorInt.get(tag);
        return value == null ? 0 : value;
    }

    public boolean hasSorDataInt(String tag) {
        return mSorInt.containsKey(tag);
    }

    public void removeSorDataInt(String tag) {
        mSorInt.remove(tag);
    }

    public void setSorDataString(String tag, String value) {
        mSorString.put(tag, value);
    }

    public String getSorDataString(String tag) {
        return mSorString.get(tag);
    }

    public boolean hasSorDataString(String tag) {
        return mSorString.containsKey(tag);
    }

    public void removeSorDataString(String tag) {
        mSorString.remove(tag);
    }

    public void setSorInfo(String sorInfo) {
        mSorInfo = sorInfo;
    }

    public String getSorInfo() {
        return mSorInfo;
    }

    public void setSorPackageLink(String link) {
        mSorPackageLink = link;
    }

    public String getSorPackageLink() {
        return mSorPackageLink;
    }
}
