/*
 * Shows a full-screen splash image and, after 3 seconds, opens the main window if both a saved
 * password and a saved account are non-empty, or the login screen otherwise. Whichever activity
 * opens, this one then finishes. The back key ends the whole process, which also stops the pending
 * delayed runnable.
 */
package com.obvivex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvivex.R;
import com.obvivex.util.PreferenceUtils;

public class startActivity extends FragmentActivity {
	Intent intent;
	String userString = "";
	private Handler mHandler;
	TextView backsetting;
	String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		initview();
		mHandler = new Handler();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initdata();

	}

	Runnable gotoMainAct = new Runnable() {
		public void run() {

			startActivity(new Intent(startActivity.this, Mainwindow.class));
			// Finishing removes the splash screen, so back from the next screen does not return
			// here.
			finish();
		}

	};

	Runnable gotoLoginAct = new Runnable() {
		public void run() {
			startActivity(new Intent(startActivity.this, LoginActivity.class));
			finish();

		}

	};

	private void initdata() {
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");
		// Saved credentials go straight to the main window, otherwise to login
		if (password.length() != 0 && userString.length() != 0) {
			// mHandler is created on the main thread in onCreate, so both runnables run there
			// after the 3000 ms delay.
			mHandler.postDelayed(gotoMainAct, 3000);
		} else {
			mHandler.postDelayed(gotoLoginAct, 3000);
		}
	}

	public void initview() {
		backsetting = (TextView) findViewById(R.id.backsetting);
		backsetting.setBackgroundResource(R.drawable.satrtpicturw);
	}

	@Override
	public void onBackPressed() {
		System.exit(0);
	}

}
