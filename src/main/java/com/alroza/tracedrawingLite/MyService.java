package com.alroza.tracedrawingLite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps running in the background; when it is destroyed it asks SensorRestarterBroadcastReceiver
 * to start it again.
 */
public class MyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to restart the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// An explicit intent to the restarter, sent on every destroy.
		sendBroadcast(new Intent(this, SensorRestarterBroadcastReceiver.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
