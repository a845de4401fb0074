/*
 * Base activity that starts MainRadioService each time it becomes visible. It stops the service
 * only when it is stopped while finishing.
 */
package com.lanmetia.hotradio;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.lanmetia.services.MainRadioService;

public class BaseActivity extends AppCompatActivity {

	private Intent myServiceIntent;

	@Override
	protected void onStart() {
		myServiceIntent = new Intent(this, MainRadioService.class);
		startService(myServiceIntent);
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (this.isFinishing())
			stopService(myServiceIntent);
		super.onStop();
	}

}
