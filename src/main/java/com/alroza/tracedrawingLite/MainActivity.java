/*
 * Opens the main screen. It hands the orders list view, this activity and the intent's "proMode"
 * flag (false when absent) to a TutorialLoader. The loader is not kept.
 */
package com.alroza.tracedrawingLite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.alroza.traceartist.util.AsyncJob;
import com.alroza.traceartist.util.TinyDB;
import com.alroza.traceartist.util.TutorialLoader;

/**
 * The start: shows the user's print orders.
 */
public class MainActivity extends Activity {

	public TinyDB tinydb;
	ListView ordersList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tinydb = new TinyDB(this);
		ordersList = (ListView) findViewById(R.id.ordersList);
		new TutorialLoader(ordersList, this, getIntent().getBooleanExtra("proMode", false));
	}

	/**
	 * Posting through AsyncJob lets background work call this. The toast is long and centred on
	 * the screen.
	 */
	public void toast(final String theText) {
		AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
			@Override
			public void doInUIThread() {
				Toast toast = Toast.makeText(MainActivity.this, theText, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
