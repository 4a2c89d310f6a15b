/*
 * Tests app startup and the keep-alive pair of service and receiver. The first test resolves the
 * launcher from the manifest, starts it and expects the orders list. The second test checks that
 * the receiver starts MyService only while the activity manager lists no running MyService. The
 * third test checks that destroying MyService sends a broadcast to that receiver.
 */
package com.alroza.tracedrawingLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherActivityShowsTheOrdersList() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms that the manifest's launcher intent resolves to MainActivity before the test
        // builds it.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = activity.findViewById(R.id.ordersList);
        assertTrue(list.isShown());
        assertNotNull(activity.tinydb);
    }

    @Test
    public void receiverRestartsTheServiceOnlyWhenItIsNotRunning() {
        Context context = RuntimeEnvironment.getApplication();
        // With no running services registered, the receiver has to start MyService.
        new SensorRestarterBroadcastReceiver().onReceive(context, new Intent());
        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, MyService.class);
        // MyService is now reported as running, so a second broadcast must start nothing.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        new SensorRestarterBroadcastReceiver().onReceive(context, new Intent());
        assertNull(shadowOf((android.app.Application) context).getNextStartedService());
    }

    @Test
    public void destroyedServiceAsksTheReceiverToRestartIt() {
        Robolectric.buildService(MyService.class).create().destroy();
        // The first broadcast sent after destroy is expected to be addressed to the restarter
        // receiver.
        Intent sent = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(SensorRestarterBroadcastReceiver.class.getName(), sent.getComponent().getClassName());
    }
}
