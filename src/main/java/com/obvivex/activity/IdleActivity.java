/*
 * Shows the leisure screen: four image buttons, each opening a WebBrowser activity on a server
 * page for one leisure category. onCreate inflates the layout and then starts a thread that only
 * sends message 1 to loadHandler. loadHandler is created with the activity on the main thread, so
 * initView and then setthemes run there after onCreate returns. A category tap builds the page URL
 * from the category, the stored account and a value derived from the stored password. The
 * title-bar back button and the system back key both post gotofinishAct.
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

public class IdleActivity extends Activity implements View.OnClickListener {
	Intent intent;
	ImageView returnbtn,moviebtn,playbtn,wenquanbtn,otherbtn;
	private String userString, password;
	private TextView mTitleNameView;
	/**
	 * Base URL ending in "tsub=", so gotoweb can append the encoded category directly and add
	 * every later parameter with its own "&name=" prefix.
	 */
	String query = "http://pay.clubhost.example/mobile/qudao/maininfo.aspx?t=Q&tsub=";
	String title;
	private Handler myhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		try {
			setContentView(R.layout.idle_layout);
			// The views exist once setContentView has returned, and the message reaches them only
			// through the main-thread handler.
			new Thread() { // 通知 handler 在主线程中初始化控件
				public void run() {
					loadHandler.sendEmptyMessage(1);
				}
			}.start();
		} catch (Exception e1) {
			// If inflating the layout throws, the app's activities are exited and the process is
			// killed from a separate thread; the rest of onCreate still runs.
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process
							.myPid());
				}
			}.start();
		}
		// Created on the main thread, so gotofinishAct posted to it runs there.
		myhandler = new Handler();
		System.gc();
		XXApp.getInstance().addActivity(this);
	}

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
	 * Opens chihewlActivity and finishes this one, so this screen is removed from the back stack.
	 */
	Runnable gotofinishAct = new Runnable() {

		@Override
		public void run() {

			Intent intent = new Intent(IdleActivity.this, chihewlActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private void initView() {
		// The credentials are read once, with "" as the default, so a later change to the stored
		// values is not seen until the activity is created again.
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("休闲娱乐");
		returnbtn=(ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		moviebtn=(ImageView) findViewById(R.id.moviebtn);
		moviebtn.setOnClickListener(this);
		playbtn=(ImageView) findViewById(R.id.playbtn);
		playbtn.setOnClickListener(this);
		wenquanbtn=(ImageView) findViewById(R.id.wenquanbtn);
		wenquanbtn.setOnClickListener(this);
		otherbtn=(ImageView) findViewById(R.id.otherbtn);
		otherbtn.setOnClickListener(this);

	}

	/**
	 * Uses the button fields assigned in initView, so it must run after it, as loadHandler
	 * ensures.
	 */
	protected void setthemes() {

		Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.yl02);
		moviebtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.yl03);
		playbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.yl05);
		wenquanbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.yl06);
		otherbtn.setImageBitmap(image);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		case R.id.moviebtn:
			title = "电影";
			gotoweb(query, title);
			break;
		case R.id.playbtn:
			title = "运动健身";
			gotoweb(query, title);
			break;
		case R.id.wenquanbtn:
			title = "温泉洗浴";
			gotoweb(query, title);
			break;
		case R.id.otherbtn:
			title = "其他";
			gotoweb(query, title);
			break;

		default:
			break;
		}
	}

	/**
	 * Example for the movie button: url + encoded "休闲娱乐" + "&tname=" + encoded "电影" + "&qtno=" +
	 * account + "&pwd=" + EncryptionHttp.encryption(password), with "电影" also passed as the
	 * browser title.
	 */
	private void gotoweb(final String url, final String title) {
		new Thread() {
			public void run() {
				String tsub = null, tname = null;
				try {
					// tsub is always this screen's own category name; both values are UTF-8
					// percent-encoded by URLEncoder.
					tsub = URLEncoder.encode("休闲娱乐", "utf-8");
					tname = URLEncoder.encode(title, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent();
				intent.setClass(IdleActivity.this, WebBrowser.class);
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
		// Back does not just finish; it takes the same route as the title-bar button.
		myhandler.post(gotofinishAct);
	}

}
