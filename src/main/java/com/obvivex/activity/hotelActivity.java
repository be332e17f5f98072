/*
 * Shows a screen of six image buttons, each opening WebBrowser on a query URL built from one fixed
 * category, the tapped button's label and the stored account and password. onCreate inflates the
 * layout, then a background thread sends message 1 to loadHandler, so initView and then setthemes
 * run on the main thread after onCreate returns. The return button and the back key both post
 * gotofinishAct, which starts chihewlActivity and finishes this screen.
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

public class hotelActivity extends Activity implements View.OnClickListener {

	private TextView mTitleNameView;
	ImageView kuaijiebtn,lvshebtn,kezhanbtn,wuxingbtn,sixingbtn,sanxingbtn,returnbtn;
	private String userString,password;
	Intent intent;
	String title;
	/**
	 * Base address ending in the tsub parameter; gotoweb appends the encoded category right after
	 * it, followed by tname, qtno and pwd.
	 */
	String query = "http://pay.portal.example/mobile/qudao/maininfo.aspx?t=Q&tsub=";
	/**
	 * Created in onCreate and used only to post gotofinishAct, so navigation runs after the
	 * current click or key event has finished.
	 */
	private Handler myhandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the layout cannot be inflated, XXApp.exit is called and the process is then killed
		// from a separate thread.
		try{
			setContentView(R.layout.jiudian_layout);
			// The thread only sends message 1. loadHandler is bound to the main looper, so the
			// view setup is queued there instead of running inside onCreate.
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
		System.gc();
		XXApp.getInstance().addActivity(this);
		myhandler = new Handler();
	}
	/**
	 * Field initializers run on the thread that builds the activity, which binds this Handler to
	 * the main looper. Only what == 1 is handled; any other code is ignored.
	 */
	Handler loadHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            switch(msg.what) 
            {
            case 1:
            	initView();
        		// Must follow initView, because setthemes writes to the button fields that
        		// initView assigns and would throw NullPointerException before that.
        		setthemes();
                break;
            }
		}
	};
	private void initView() {
		// gotoweb reads these two fields at tap time, so the values in use are the ones left after
		// the second read at the end of this method.
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");

		mTitleNameView = (TextView)findViewById(R.id.ivtitlename);
		mTitleNameView.setText("酒店");
		
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		
		kuaijiebtn = (ImageView) findViewById(R.id.kuaijiebtn);
		kuaijiebtn.setOnClickListener(this);
		
		lvshebtn = (ImageView) findViewById(R.id.lvshebtn);
		lvshebtn.setOnClickListener(this);

		kezhanbtn = (ImageView) findViewById(R.id.kezhanbtn);
		kezhanbtn.setOnClickListener(this);
		
		wuxingbtn = (ImageView) findViewById(R.id.wuxingbtn);
		wuxingbtn.setOnClickListener(this);

		sixingbtn = (ImageView) findViewById(R.id.sixingbtn);
		sixingbtn.setOnClickListener(this);
		 
		sanxingbtn = (ImageView) findViewById(R.id.sanxingbtn);
		sanxingbtn.setOnClickListener(this);

		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");
	}
    
    protected void setthemes(){
		
    	// Each button gets its own drawable in order jd02 to jd07, loaded through a new BitmapHelp
    	// instance.
    	Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.jd02);
      	kuaijiebtn.setImageBitmap(image);
      	
      	image = new BitmapHelp().readBitMap(this, R.drawable.jd03);
      	lvshebtn.setImageBitmap(image);
      	
      	image = new BitmapHelp().readBitMap(this, R.drawable.jd04);
      	kezhanbtn.setImageBitmap(image);
      	
      	image = new BitmapHelp().readBitMap(this, R.drawable.jd05);
      	wuxingbtn.setImageBitmap(image);
      	
      	image = new BitmapHelp().readBitMap(this, R.drawable.jd06);
      	sixingbtn.setImageBitmap(image);
      	
      	image = new BitmapHelp().readBitMap(this, R.drawable.jd07);
      	sanxingbtn.setImageBitmap(image);
	}
	

	@Override
	public void onClick(View v) {
		// Each category button stores its label in title and passes it to gotoweb with the shared
		// base query. Ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		case R.id.kuaijiebtn:
			title = "快捷";
			gotoweb(query,title);
			break;
		case R.id.lvshebtn:	
			title = "青年旅社";
			gotoweb(query,title);
			break;
		case R.id.kezhanbtn:	
			title = "客栈";
			gotoweb(query,title);
			break;
		case R.id.wuxingbtn:	
			title = "五星";
			gotoweb(query,title);
			break;
		case R.id.sixingbtn:	
			title = "四星";
			gotoweb(query,title);
			break;
		case R.id.sanxingbtn:	
			title = "三星";
			gotoweb(query,title);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the WebBrowser intent on a new thread. title holds the raw label and tag is always
	 * qds. url is the base, then the encoded category, &tname= and the encoded label, then &qtno=
	 * with the account appended unencoded, then &pwd= with the result of
	 * EncryptionHttp.encryption(password).
	 */
	private void gotoweb(final String url, final String title) {
		new Thread() {
			public void run() {
				String tsub = null, tname = null;
				try {
					tsub = URLEncoder.encode("酒店", "utf-8");
					tname = URLEncoder.encode(title, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(hotelActivity.this, WebBrowser.class);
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
	 * Opens chihewlActivity and then calls finish, so this screen leaves the back stack instead of
	 * staying under the new one.
	 */
	Runnable gotofinishAct = new Runnable(){
 		@Override
 		public void run() {
 			Intent intent = new Intent(hotelActivity.this,chihewlActivity.class);
 			startActivity(intent);
 			finish();
 		}
 	};
 	/**
 	 * Replaces the default back behaviour, which would only finish, with the same navigation as
 	 * the return button.
 	 */
 	public void onBackPressed() {
		  myhandler.post(gotofinishAct);
	}

}
