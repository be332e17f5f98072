/*
 * Shows a page with six category image buttons above a WebView that loads a portal start page,
 * sending the stored account and EncryptionHttp.encryption of the stored password as query
 * parameters. onCreate inflates the layout, then a worker thread sends message 1 to loadHandler,
 * which builds the views, sets the button images, configures the WebView and loads the page. Any
 * link tapped inside the page, and any category button, opens WebBrowser with "url", "title" and
 * "chanping" set to "qianhui", then finishes this activity. The back key and the return button
 * finish the activity through a Runnable posted to myhandler.
 */
package com.obvivex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.util.Configcallback;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled") public class qianhuiActivity extends Activity implements View.OnClickListener {
	ImageView returnbtn,//返回按钮
				jiaoxubtn,ruanjianbtn,yiliaobtn,lvyoubtn,jinrongbtn,wenhuabtn;
	 private TextView mTitleNameView;
	 
	 /**
	  * Ends with "tsub=" so gotoweb can append the URL-encoded category title directly as its
	  * value, for example query + URLEncoder.encode("旅游", "utf-8").
	  */
	 String query="http://pay.portal.example/mobile/qudao/maininfo.aspx?t=P&tsub=";
		
	

	WebView webView;// WebView加载
	
	Configcallback configcallback = new Configcallback();

	/**
	 * Built on the main thread when the activity is constructed, so message 1 sent from the worker
	 * thread runs here on the UI thread, where views may be touched. The order matters: initView
	 * creates webView and webLayout, which setthemes, initweb and initData all use.
	 */
	Handler loadHandler = new Handler() { //处理后台线程发来的消息
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				initView();//初始化组件		
				setthemes();
				initweb();
				initData();//WebView加载启动页面
				break;				
			}
		}
	};

	String password="";
	String userString="";
	
	@SuppressLint("SetJavaScriptEnabled") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout or registering the WindowManager callback throws, the app exits
		// and the process is killed from a new thread. addActivity below still runs either way.
		try {
			setContentView(R.layout.qianhui_layout);// 引用layout
			configcallback.setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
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
		XXApp.getInstance().addActivity(this);//在全局XXAPP中加入该Activity

		// Used only by onClick and onBackPressed to post gotofinishAct.
		myhandler=new Handler();
	}

	ProgressBar mProgressBar;// 进度条
	LinearLayout webLayout;// web布局
	TextView noticeView;

	private void initView() {
		
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("千汇");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
        returnbtn.setOnClickListener(this);//返回按钮
        
        jiaoxubtn = (ImageView) findViewById(R.id.jiaoxubtn);
        jiaoxubtn.setOnClickListener(this);
        ruanjianbtn = (ImageView) findViewById(R.id.ruanjianbtn);
        ruanjianbtn.setOnClickListener(this);
        yiliaobtn = (ImageView) findViewById(R.id.yiliaobtn);
        yiliaobtn.setOnClickListener(this);
        lvyoubtn = (ImageView) findViewById(R.id.lvyoubtn);
        lvyoubtn.setOnClickListener(this);
        jinrongbtn = (ImageView) findViewById(R.id.jinrongbtn);
        jinrongbtn.setOnClickListener(this);
        wenhuabtn = (ImageView) findViewById(R.id.wenhuabtn);
        wenhuabtn.setOnClickListener(this);
		
		noticeView = (TextView) findViewById(R.id.notice);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);// 进度条
		webLayout = (LinearLayout) findViewById(R.id.ill_layout);// web布局
		// Created in code rather than from the layout; initweb adds it to webLayout with both
		// width and height set to MATCH_PARENT.
		webView = new WebView(this);

	}
	 @SuppressLint("SetJavaScriptEnabled") 
	 public void initweb(){
		//// 网页设置
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setCacheMode(WebSettings.LOAD_DEFAULT); 
			ws.setSupportZoom(true);
			ws.setBuiltInZoomControls(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
			
				ws.setBlockNetworkImage(false);
				ws.setBlockNetworkLoads(false);			
			
			webView.getSettings().setDomStorageEnabled(true);// 启用 DOM 存储 API
			int WC = LinearLayout.LayoutParams.MATCH_PARENT;// 宽高均填满父布局
			webLayout.addView(webView, WC, WC);// 将WebView加入布局
							
	 }
	
	 
	 protected void setthemes(){
		 Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.jiaoxuimg);
		 jiaoxubtn.setImageBitmap(image);	
		 image = new BitmapHelp().readBitMap(this, R.drawable.ruanjian);
		 ruanjianbtn.setImageBitmap(image);	
		 image = new BitmapHelp().readBitMap(this, R.drawable.yiliaoimg);
		 yiliaobtn.setImageBitmap(image);	
		 image = new BitmapHelp().readBitMap(this, R.drawable.lvyouimg);
		 lvyoubtn.setImageBitmap(image);	
		 image = new BitmapHelp().readBitMap(this, R.drawable.jinrongimg);
		 jinrongbtn.setImageBitmap(image);	
		 image = new BitmapHelp().readBitMap(this, R.drawable.wenhuaimg);
		 wenhuabtn.setImageBitmap(image);	 
	 }
	 
	 
	 
	 /**
	  * Missing preferences are read back as empty strings. The account goes into qtno as it is;
	  * only the password passes through EncryptionHttp.encryption before being placed in pwd.
	  */
	 public void initData(){
		 
		 password=PreferenceUtils.getPrefString(this, "password", "");
		 userString=PreferenceUtils.getPrefString(this, "account", "");
			// web路径
			String url = "http://pay.portal.example/mobile/qudao/first.aspx?t=P"
					+ "&qtno=" + userString+"&pwd="+ EncryptionHttp.encryption(password);
		 
			 
			// WebChromeClient监听网页加载进度
					webView.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(WebView view, int newProgress) {
							// The bar's maximum is 80, and any progress of 80 or more counts as
							// finished. For example, 40 shows the bar half full with the notice
							// visible, while 85 hides both the bar and the notice.
							mProgressBar.setMax(80);
							if (newProgress < 80) {
								if (mProgressBar.getVisibility() == View.GONE) {
									mProgressBar.setVisibility(View.VISIBLE);
									noticeView.setVisibility(View.VISIBLE);
								}
								mProgressBar.setProgress(newProgress);
							} else {
								mProgressBar.setProgress(80);
								mProgressBar.setVisibility(View.GONE);
								noticeView.setVisibility(View.GONE);

							}
							super.onProgressChanged(view, newProgress);
						}
					});

					// 页面内的链接交给WebBrowser打开
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {						
							intent=new Intent(qianhuiActivity.this, WebBrowser.class);
							Bundle bundle=new Bundle();
							bundle.putString("title", "");
							bundle.putString("url", url);
							bundle.putString("chanping", "qianhui");
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							return true;
						}
					});
					webView.loadUrl(url);
	 }
	 
	Intent intent;
	String title;
	private Handler myhandler;
	
	/**
	 * Runs on a new thread. If encoding fails, titleEncode stays "" and nothing follows tsub=. The
	 * final url is query + encoded title + "&qtno=" + account + "&pwd=" + encrypted password,
	 * while the "title" extra carries the raw, unencoded title.
	 */
	private void gotoweb(final String url,final String title){
		new Thread(){
			 public void run(){
					String titleEncode = "";
					try {
						titleEncode = URLEncoder.encode(title,"utf-8");
					} catch (UnsupportedEncodingException e) {						
						e.printStackTrace();
					}
			
				Intent intent=new Intent();
				intent.setClass(qianhuiActivity.this, WebBrowser.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url+titleEncode+"&qtno="+userString+"&pwd="+EncryptionHttp.encryption(password));
				bundle.putString("chanping", "qianhui");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			 }
		}.start();
	}

	 /**
	  * Posted to myhandler rather than called directly, so finish runs on the main looper after
	  * the current click or key event has returned.
	  */
	 Runnable gotofinishAct = new Runnable(){
		  public void run(){
              finish();
		  }
	 }; 
		@Override
		public void onBackPressed() {
			myhandler.post(gotofinishAct);
		}
		
	@Override
	public void onClick(View v) {
		// Each category button stores its display name in title and calls gotoweb with the same
		// query base. Only the tsub value differs between buttons.
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		case R.id.lvyoubtn://旅游
			title="旅游";
			gotoweb(query,title);
			break;
		case R.id.jiaoxubtn://教育培训
			 title="教育培训";
			 gotoweb(query,title);
			break;
		case R.id.ruanjianbtn://软件
			 title="软件";
			 gotoweb(query,title);
			break;
		case R.id.yiliaobtn://医疗
			 title="医疗健康";
			 gotoweb(query,title);
			break;
		case R.id.jinrongbtn://金融保险
			 title="金融保险";
			 gotoweb(query,title);
			break;
		case R.id.wenhuabtn://文化体育
			 title="文化体育";
			 gotoweb(query,title);
			break;
		}
	}


	@Override
	public void onDestroy() {
		// The WebView is detached from webLayout before it is stopped and destroyed. Passing null
		// to setConfigCallback undoes the registration made in onCreate.
		webLayout.removeAllViews();        
		webView.stopLoading();
		webView.removeAllViews();  
		webView.destroy(); 
		webView = null;
		configcallback.setConfigCallback(null);
		webLayout=null;
		finish();
		super.onDestroy();
		
	}
}
