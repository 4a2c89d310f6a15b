/*
 * Parcelable holder for a center index, two vertical ratios and an optional list of integer
 * writing states, so the state can be saved and restored through a Parcel. CREATOR rebuilds it
 * with the Parcel constructor, which must read the fields in the same order that writeToParcel
 * writes them.
 */
package com.samsung.android.sdk.composer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SpenComposerState implements Parcelable {
    public static final android.os.Parcelable.Creator<SpenComposerState> CREATOR = new android.os.Parcelable.Creator<SpenComposerState>() {
        @Override // android.os.Parcelable.Creator
        public SpenComposerState createFromParcel(Parcel in) {
            return new SpenComposerState(in);
        }

        @Override // android.os.Parcelable.Creator
        public SpenComposerState[] newArray(int size) {
            return new SpenComposerState[size];
        }
    };
    private static final String TAG = "SpenComposerState";
    public float mCenterVerticalRatio;
    public float mCenterVerticalUnderLineRatio;
    public int mCenterIndex;
    public ArrayList<Integer> mWritingState;

    public SpenComposerState() {
        mWritingState = null;
    }

    protected SpenComposerState(Parcel in) {
        mWritingState = null;
        // The leading int is written as the list size but is only used as a presence flag; zero
        // means the list was null or empty when written, so an empty list comes back as null.
        if (in.readInt() != 0) {
            mWritingState = in.readArrayList(Integer.class.getClassLoader());
        }
        mCenterIndex = in.readInt();
        mCenterVerticalRatio = in.readFloat();
        mCenterVerticalUnderLineRatio = in.readFloat();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if (mWritingState != null && !mWritingState.isEmpty()) {
            parcel.writeInt(mWritingState.size());
            parcel.writeList(mWritingState);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(mCenterIndex);
        parcel.writeFloat(mCenterVerticalRatio);
        parcel.writeFloat(mCenterVerticalUnderLineRatio);
    }
}
