/*
 * Shows the about screen. onCreate applies the saved theme and inflates the layout, then initView
 * wires the views and initData fills in the formatted version and the underlined link text.
 * Tapping the link text opens a web page through an ACTION_VIEW intent. The back key and the
 * title's return button both post gotofinishAct to myhandler, which finishes the activity. If
 * building the screen throws, the application exits and the process is killed.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivex.Image.ImageTools;
import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.manager.PreferenceHelper;

public class AboutActivity extends Activity implements View.OnClickListener {
	ImageView returnbtn;
	TextView tv;
	RelativeLayout backg;
	TextView subVersion;
	
	String code;

	/** 当前主题. */
	private int mTheme;
	/** title. */
	private TextView mTitleNameView;
	private int versionCode;
	Handler myhandler;
	/**
	 * Runs finish() on a later pass of the main looper, after the click or back event that posted
	 * it has returned.
	 */
	Runnable gotofinishAct=new Runnable() {
		@Override
		public void run() {
			finish();

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获取当前主题
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.about);
			initView();
			initData();
		} catch (Exception e) {
			// On any failure in layout, view lookup or data loading, the application's exit
			// routine runs and the process then kills itself from a separate thread.
			XXApp.getInstance().exit();  
		    new Thread(){  
		        @Override  
		        public void run() {  
		            android.os.Process.killProcess(android.os.Process.myPid());  
		        }  
		    }.start();  
		}
		// This is created after the try block, so it exists even when setup failed.
		myhandler=new Handler();

	}

	public void initView() {
		backg = (RelativeLayout) findViewById(R.id.back_layout);
		Bitmap image = new BitmapHelp().readBitMap(this,R.drawable.about_background);
		backg.setBackgroundDrawable(ImageTools.bitmapToDrawable(image));
		// Registers this screen with the same application object whose exit() is called on setup
		// failure.
		XXApp.getInstance().addActivity(this);
		subVersion = (TextView) findViewById(R.id.subVersion);
		// The 50dp top padding is converted to pixels for the device density, so the gap looks the
		// same on every screen.
		subVersion.setPadding(0, LoginActivity.dip2px(this, 50), 0, 0);// 根据手机分辨率
		tv = (TextView) findViewById(R.id.app_information);
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("关于");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		tv.setOnClickListener(this);

	}

	public void initData() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionCode = packageInfo.versionCode;
		// Puts dots after the first and second digits, so versionCode 123 becomes "1.2.3" and 1045
		// becomes "1.0.45". The code needs at least two digits for charAt(1). A zero code leaves
		// the label as it is in the layout.
		if (versionCode != 0) {
			code = String.valueOf(versionCode); // convert int type versionCode to string type
			String first = code.charAt(0) + ".";
			String second = code.charAt(1) + ".";
			String third = code.substring(2);
			code = first + second + third;
			subVersion.setText(code);
		}
		String contentString = getString(R.string.app_information);
		SpannableString ss = new SpannableString(contentString);
		// The blue colour and the underline both span the whole string, from 0 to its length, so
		// the text reads as a link.
		ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, contentString
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new UnderlineSpan(), 0, contentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}
	
	@Override
	public void onBackPressed() {
		myhandler.post(gotofinishAct);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		case R.id.app_information:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// This page is opened in whatever app handles ACTION_VIEW for an http URI.
			Uri content_url = Uri.parse("http://www.homepage.example");
			intent.setData(content_url);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
