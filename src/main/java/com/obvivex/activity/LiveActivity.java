/*
 * Shows the life-services screen and works like IdleActivity, but with six category buttons and
 * its own layout, images and category name. onCreate inflates the layout and then starts a thread
 * that only sends message 1 to loadHandler. loadHandler runs initView and then setthemes on the
 * main thread after onCreate returns. Each category tap starts a thread that builds a WebBrowser
 * URL from the fixed category "生活服务", the tapped label, the stored account and
 * EncryptionHttp.encryption of the stored password. The back key and the title-bar back button
 * both post gotofinishAct, which opens chihewlActivity and finishes this screen.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LiveActivity extends Activity implements View.OnClickListener {
	Intent intent;
	ImageView returnbtn;
	private String userString, password;
	private TextView mTitleNameView;
	ImageView lirenbtn, flowerbtn, carbtn, edubtn, xiyibtn, jiazhengbtn;
	/**
	 * Base URL ending in "tsub=", the same one IdleActivity uses; only the encoded category and
	 * labels appended to it differ.
	 */
	String query = "http://pay.clubhost.example/mobile/qudao/maininfo.aspx?t=Q&tsub=";
	String title;
	private Handler myhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.live_layout);
			// The thread only sends the message, so all view work stays on the main thread.
			new Thread() { // 通知 handler 在主线程中初始化控件
				public void run() {
					loadHandler.sendEmptyMessage(1);
				}
			}.start();
		} catch (Exception e1) {
			// On a layout failure the app's activities are exited and the process is killed from
			// another thread; the lines after the catch still run.
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process
							.myPid());
				}
			}.start();
		}
		System.gc();
		// Created on the main thread, so gotofinishAct posted to it runs there.
		myhandler = new Handler();
		XXApp.getInstance().addActivity(this);
	}

	/**
	 * msg.what 1 is the only code handled; any other code is ignored.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initView();
				setthemes();
				break;
			}
		}
	};

	/**
	 * Used by both back paths: it launches chihewlActivity and then finishes this activity.
	 */
	Runnable gotofinishAct = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(LiveActivity.this, chihewlActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private void initView() {
		// The stored password and account are read once, with "" as the default, and are reused by
		// every later gotoweb call.
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("生活服务");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		lirenbtn = (ImageView) findViewById(R.id.lirenbtn);
		lirenbtn.setOnClickListener(this);
		flowerbtn = (ImageView) findViewById(R.id.flowerbtn);
		flowerbtn.setOnClickListener(this);
		carbtn = (ImageView) findViewById(R.id.carbtn);
		carbtn.setOnClickListener(this);
		edubtn = (ImageView) findViewById(R.id.edubtn);
		edubtn.setOnClickListener(this);
		xiyibtn = (ImageView) findViewById(R.id.xiyibtn);
		xiyibtn.setOnClickListener(this);
		jiazhengbtn = (ImageView) findViewById(R.id.jiazhengbtn);
		jiazhengbtn.setOnClickListener(this);
	}

	/**
	 * Needs the six buttons assigned in initView, so the call order in loadHandler matters; each
	 * button gets its own drawable.
	 */
	protected void setthemes() {

		Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.sh02);
		lirenbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.sh03);
		flowerbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.sh04);
		carbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.sh05);
		edubtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.sh06);
		xiyibtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.sh07);
		jiazhengbtn.setImageBitmap(image);

	}

	@Override
	public void onClick(View v) {
		// Each category case stores its label in title and passes it on, where it becomes both the
		// browser title and the tname parameter.
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		case R.id.lirenbtn:
			title = "丽人";
			gotoweb(query, title);
			break;
		case R.id.flowerbtn:
			title = "鲜花";
			gotoweb(query, title);
			break;
		case R.id.carbtn:
			title = "汽车养护";
			gotoweb(query, title);
			break;
		case R.id.edubtn:
			title = "教育培训";
			gotoweb(query, title);
			break;
		case R.id.xiyibtn:
			title = "洗衣店";
			gotoweb(query, title);
			break;
		case R.id.jiazhengbtn:
			title = "家政服务";
			gotoweb(query, title);
			break;

		default:
			break;
		}
	}

	/**
	 * Example for the beauty button: url + encoded "生活服务" + "&tname=" + encoded "丽人" + "&qtno=" +
	 * account + "&pwd=" + EncryptionHttp.encryption(password), sent to WebBrowser with tag "qds".
	 */
	private void gotoweb(final String url, final String title) {
		new Thread() {
			public void run() {
				String tsub = null, tname = null;
				try {
					// Both parts are UTF-8 percent-encoded, so the Chinese text fits in the query
					// string; the account is appended without encoding.
					tsub = URLEncoder.encode("生活服务", "utf-8");
					tname = URLEncoder.encode(title, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent();
				intent.setClass(LiveActivity.this, WebBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url + tsub + "&tname=" + tname + "&qtno="
						+ userString + "&pwd="
						+ EncryptionHttp.encryption(password));
				bundle.putString("tag", "qds");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}.start();
	}
	@Override
	public void onBackPressed() {
		// Back navigates to chihewlActivity through gotofinishAct instead of just finishing.
		myhandler.post(gotofinishAct);
	}
}
