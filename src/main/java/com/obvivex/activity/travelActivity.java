/*
 * Shows a travel menu with three category buttons. Each button opens WebBrowser with a URL built
 * from the fixed base in query, a URL-encoded fixed subcategory, the URL-encoded button title, the
 * stored account and the password after it passes through EncryptionHttp.encryption. Setup is
 * deferred through loadHandler in the same way as the home screen: initView reads the credentials
 * and binds the buttons, then setthemes loads their images. Both the back key and the title bar's
 * return button open chihewlActivity and finish this activity.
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

public class travelActivity extends Activity implements View.OnClickListener {
	ImageView returnbtn;
	ImageView huwaibtn;
	ImageView nongjiabtn;
	ImageView jingdiangbtn;
	private TextView mTitleNameView;
	/**
	 * The base ends in tsub=, so gotoweb appends the encoded subcategory directly, followed by the
	 * remaining parameters.
	 */
	String query = "https://pay.shop.example/mobile/qudao/maininfo.aspx?t=Q&tsub=";
	Intent intent;
	private String password;
	private String userString;
	String title;
	private Handler myhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.lvyou_layout);
			// The message is sent from a worker thread but handled on the main thread after
			// onCreate returns, so the views are bound then.
			new Thread() {
				public void run() {
					loadHandler.sendEmptyMessage(1);
				}
			}.start();
		} catch (Exception e1) {
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();

		}
		// myhandler is created after the try block, so it exists even when setup failed;
		// onBackPressed and the return button post to it.
		myhandler = new Handler();
		System.gc();
		XXApp.getInstance().addActivity(this);

	}

	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				initView();
				setthemes();
				break;
			}
		}
	};

	private void initView() {

		// The credentials are read once at setup, and empty strings are used when they are absent.
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("旅游");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		huwaibtn = (ImageView) findViewById(R.id.huwaibtn);
		huwaibtn.setOnClickListener(this);
		nongjiabtn = (ImageView) findViewById(R.id.nongjiabtn);
		nongjiabtn.setOnClickListener(this);
		jingdiangbtn = (ImageView) findViewById(R.id.jingdiangbtn);
		jingdiangbtn.setOnClickListener(this);
	}

	protected void setthemes() {

		Bitmap bitmap = new BitmapHelp().readBitMap(this, R.drawable.lv02);
		huwaibtn.setImageBitmap(bitmap);
		bitmap = new BitmapHelp().readBitMap(this, R.drawable.lv03);
		nongjiabtn.setImageBitmap(bitmap);

		bitmap = new BitmapHelp().readBitMap(this, R.drawable.lv04);
		jingdiangbtn.setImageBitmap(bitmap);

	}

	@Override
	public void onBackPressed() {

		// Back does not simply finish; it opens chihewlActivity first, then finishes.
		myhandler.post(gotofinishAct);
	}

	Runnable gotofinishAct = new Runnable() {
		public void run() {
			Intent intent = new Intent(travelActivity.this,
					chihewlActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.show_left_fragment_btn:

			myhandler.post(gotofinishAct);

			break;
		case R.id.huwaibtn:

			// Each title is both the WebBrowser title and, once encoded, the tname parameter.
			title = "户外拓展";

			gotoweb(query, title);

			break;
		case R.id.nongjiabtn:

			title = "农家乐";
			gotoweb(query, title);

			break;
		case R.id.jingdiangbtn:

			title = "旅游景点";
			gotoweb(query, title);
			break;

		default:
			break;
		}

	}

	private void gotoweb(final String url, final String title) {
		new Thread() {
			public void run() {
				// Both values start as null and stay null if encoding throws, in which case the
				// concatenation writes the text null into the URL.
				String tsub = null, tname = null;
				try {
					tsub = URLEncoder.encode("旅游", "utf-8");
					tname = URLEncoder.encode(title, "utf-8");

				} catch (UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(travelActivity.this, WebBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", title);

				// For a button, the URL becomes query + encoded subcategory + &tname= + encoded
				// title + &qtno= account + &pwd= encryption result.
				bundle.putString("url", url + tsub + "&tname=" + tname + "&qtno="
						+ userString + "&pwd="
						+ EncryptionHttp.encryption(password));
				bundle.putString("tag", "qds");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		}.start();
	}

}
