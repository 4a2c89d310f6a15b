/*
 * Delays a commit until 500 ms have passed since the uptime stored under "time" in a message's
 * Bundle. It re-checks every 100 ms, then calls the listener's onCommit.
 */
package com.samsung.android.sdk.pen.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

class SpenWetdryStrokeHandler extends Handler {

    private final static String TAG = "SpenWetdryStroke";
    private static final int WETDRY_TIME = 500;
    private Listener mListener = null;

    public interface Listener {
        void onCommit();
    }

    public SpenWetdryStrokeHandler() {

    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        long current = SystemClock.uptimeMillis();
        long up = b.getLong("time");
        Log.v(TAG, "WETDRY Handler current= " + current + ", up= " + up);
        // With up = 1000 and current = 1300, the message is reposted with the same time; from 1500
        // on, the commit runs.
        if (current - up < WETDRY_TIME) {
            Message nextMsg = this.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putLong("time", up);
            nextMsg.setData(bundle);
            sendMessageDelayed(nextMsg, 100);
        } else {
            mListener.onCommit();
        }
    }

    public void close() {
        // obtainMessage() leaves what at 0, so this also cancels the reposted checks.
        removeMessages(0);
        if(mListener != null) {
            mListener = null;
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
