/*
 * Shows five image buttons for one category. Each opens WebBrowser with a URL that combines that
 * category, the tapped button's label and the saved credentials. View setup is posted through
 * loadHandler from a short background thread, so it runs on the main thread once onCreate is done.
 * Leaving by the return button or the back key goes to chihewlActivity through the same Runnable.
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

public class lirenActivity extends Activity implements View.OnClickListener {
	private TextView mTitleNameView;
	ImageView meifabtn,meijiabtn,spabtn,huazhuangbtn,otherlrbtn,returnbtn;
	private String userString,password;
	Intent intent;
	String title;
	/**
	 * Ends with tsub=, so the category text must come directly after it before any other parameter
	 * is added.
	 */
	String query = "http://pay.portal.example/mobile/qudao/maininfo.aspx?t=Q&tsub=";
	private Handler myhandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure while inflating liren_layout shuts down the whole app, not just this screen.
		try{
			setContentView(R.layout.liren_layout);
			// Sending from another thread only queues message 1. initView and setthemes still run
			// on the main thread that owns loadHandler.
			new Thread(){
				public void run(){
					loadHandler.sendEmptyMessage(1);
				}
			}.start();
		}catch (Exception e) {
			XXApp.getInstance().exit();
			new Thread(){
				public void run(){
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
		// Assigned after the loading thread has started, which is harmless because myhandler is
		// only used from click and back events that come later.
		myhandler = new Handler();
		System.gc();
		XXApp.getInstance().addActivity(this);
	}
	/**
	 * Created as a field, so it uses the main looper. Message codes other than 1 fall through the
	 * switch unhandled.
	 */
	Handler loadHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            switch(msg.what) 
            {
            case 1:
            	initView();
                // Order matters: the button references used here are only assigned in initView.
                setthemes();
                break;
            }
		}
	};
	/**
	 * Loads credentials once, then binds the title text, the return button and the five category
	 * buttons to this click listener.
	 */
	private void initView() {
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");

		mTitleNameView = (TextView)findViewById(R.id.ivtitlename);
		mTitleNameView.setText("丽人");
		
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		
		meifabtn = (ImageView) findViewById(R.id.meifabtn);
		meifabtn.setOnClickListener(this);
		
		meijiabtn = (ImageView) findViewById(R.id.meijiabtn);
		meijiabtn.setOnClickListener(this);

		spabtn = (ImageView) findViewById(R.id.spabtn);
		spabtn.setOnClickListener(this);
		
		huazhuangbtn = (ImageView) findViewById(R.id.huazhuangbtn);
		huazhuangbtn.setOnClickListener(this);
		
		otherlrbtn = (ImageView) findViewById(R.id.otherlrbtn);
		otherlrbtn.setOnClickListener(this);
	}

	 protected void setthemes(){
   		
       	// Loads lr02 to lr06 onto the five buttons in layout order.
       	Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.lr02);
     	meifabtn.setImageBitmap(image);
     	
       	image = new BitmapHelp().readBitMap(this, R.drawable.lr03);
     	meijiabtn.setImageBitmap(image);
     	
       	image = new BitmapHelp().readBitMap(this, R.drawable.lr04);
     	spabtn.setImageBitmap(image);
     	
       	image = new BitmapHelp().readBitMap(this, R.drawable.lr05);
     	huazhuangbtn.setImageBitmap(image);
     	
       	image = new BitmapHelp().readBitMap(this, R.drawable.lr06);
     	otherlrbtn.setImageBitmap(image);

   	}
	@Override
	public void onClick(View v) {
		// Every category branch sets title and calls gotoweb. The return button posts
		// gotofinishAct instead of finishing straight away.
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		case R.id.meifabtn:	
			title = "美发";
			gotoweb(query,title);
			break;
		case R.id.meijiabtn:
			title = "美甲";
			gotoweb(query,title);
			break;
		case R.id.spabtn:
			title = "美容SPA";
			gotoweb(query,title);
			break;
		case R.id.huazhuangbtn:
			title = "化妆";
			gotoweb(query,title);
			break;
		case R.id.otherlrbtn:
			title = "其他";
			gotoweb(query,title);
			break;
		default:
			break;
		}
	}
	/**
	 * Runs on a worker thread. It URL-encodes the fixed category and the label, then puts title,
	 * url and the tag qds into the extras. For the label 美容SPA, the letters SPA stay as they are
	 * and each Chinese character becomes percent-escaped UTF-8 bytes.
	 */
	private void gotoweb(final String url, final String title) {
		new Thread() {
			public void run() {
				String tsub = null, tname = null;
				try {
					tsub = URLEncoder.encode("丽人", "utf-8");
					tname = URLEncoder.encode(title, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(lirenActivity.this, WebBrowser.class);
				Bundle bundle=new Bundle();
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
	/**
	 * Moves to chihewlActivity and finishes this one, so back from there does not return here.
	 */
	Runnable gotofinishAct = new Runnable(){
 		@Override
 		public void run() {
 			Intent intent = new Intent(lirenActivity.this,chihewlActivity.class);
 			startActivity(intent);
 			finish();
 		}
 	};
 	/**
 	 * Posted rather than run directly, the same as the return button's path.
 	 */
 	public void onBackPressed() {
		  myhandler.post(gotofinishAct);
	}

}
