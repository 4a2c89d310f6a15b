// Stand-in for the platform library's voice recorder interface: its listeners.
package com.samsung.android.spen.libinterface;

public interface MediaRecorderInterface {
    interface MediaRecorderListener {
        void onStarted();

        void onStopped();

        void onPaused();

        void onResumed();

        void onError();
    }

    interface ActionListener {
        void onInfo(int what, int args);

        void onError(int what, int args);
    }

    interface TimeListener {
        void onUpdateTime(int progress);
    }
}
