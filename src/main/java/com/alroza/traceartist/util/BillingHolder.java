/*
 * Keeps one process-wide BillingProcessor tied to the simple class name of the activity that last
 * requested it, releasing it and creating a fresh one whenever a different activity asks.
 */
package com.alroza.traceartist.util;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;

public class BillingHolder {

    private static BillingHolder single_instance = null;

    private BillingProcessor bp;
    public String lastBillingActivity = "";

    private BillingHolder() {

    }

    public static BillingHolder getInstance() {
        if (single_instance == null)
            single_instance = new BillingHolder();
        return single_instance;
    }

    public void killLast() {
        if (bp != null) {
            bp.release();
            bp = null;
        }

    }

    /**
     * Activities are compared by simple class name only, so two classes sharing a simple name
     * would share one processor.
     */
    public BillingProcessor getBp(Activity activity) {

        // activity changed so return new BillingProcessor
        if (!activity.getClass().getSimpleName().equals(lastBillingActivity)) {
            killLast();
            return getNew(activity);
        }

        // activity not changed and bp still exists
        if (bp != null)
            return bp;

        // activity not changed but bp was killed
        return getNew(activity);

    }


    private BillingProcessor getNew(Activity activity) {
        // The activity itself is cast to the billing handler, so it must implement IBillingHandler
        // or the cast throws.
        bp = BillingProcessor.newBillingProcessor(activity, null, (BillingProcessor.IBillingHandler) activity);
        bp.initialize();
        lastBillingActivity = activity.getClass().getSimpleName();
        return bp;
    }


}
