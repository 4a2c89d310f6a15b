/*
 * Restarts MyService when a broadcast arrives and the service is not among the running services.
 * onReceive stores its Context in a field first, because myServiceIsRunning and toast read it from
 * there. If startService throws IllegalStateException, as Android does when a background start is
 * refused, the stack trace is printed and the receiver returns normally.
 */
package com.alroza.tracedrawingLite;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alroza.traceartist.util.AsyncJob;

public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must come first; myServiceIsRunning reads this field.
		this.context = context;
		Log.i(SensorRestarterBroadcastReceiver.class.getSimpleName(), "Service Stops! Oooooooooooooppppssssss!!!!");

		if (!myServiceIsRunning(MyService.class)) {
			try {
				context.startService(new Intent(context, MyService.class));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches by fully qualified class name against every entry getRunningServices returns.
	 */
	private boolean myServiceIsRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	public void toast(final String theText) {
		// Posts to the main thread, so it can be called off it.
		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Toast toast =  Toast.makeText(context, theText, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}


}
