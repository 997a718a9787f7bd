/*
 * Shows the main layout as the app's entry screen when this activity is created.
 */
package com.belterio.mobile.ja;

import android.app.Activity;
import android.os.Bundle;

public class Belterio extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
