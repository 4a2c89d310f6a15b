// Stand-in for the platform library's voice recorder; no recording device here, so a recording never starts.
package com.samsung.android.spen.libwrapper;

import android.content.Context;

import com.samsung.android.spen.libinterface.MediaRecorderInterface;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

public class MediaRecorderWrapper {
    public static MediaRecorderWrapper create(Context context) throws PlatformException {
        return new MediaRecorderWrapper();
    }

    public static boolean isRecorderWorking() throws PlatformException {
        return false;
    }

    public void setActionListener(MediaRecorderInterface.ActionListener listener) throws PlatformException {
    }

    public void setTimeListener(MediaRecorderInterface.TimeListener listener) throws PlatformException {
    }

    public boolean start(String path, MediaRecorderInterface.MediaRecorderListener listener, int maxDuration, int maxFileSize) throws PlatformException {
        return false;
    }

    public void stop(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
    }

    public void pause(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
    }

    public void resume(MediaRecorderInterface.MediaRecorderListener listener) throws PlatformException {
    }

    public void cancel() throws PlatformException {
    }

    public void reset() throws PlatformException {
    }

    public void release() throws PlatformException {
    }
}
