/*
 * Shows the services page: six image buttons above a WebView whose first page is built from the
 * stored account and encrypted password. It starts up the same way as the product page: a
 * background thread sends message 1 to loadHandler, which runs initView, setthemes, initweb and
 * initData in order on the main thread. Links followed in the WebView open WebBrowser tagged "qds"
 * while this activity stays open. Each button opens its own activity and finishes this one.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 吃喝玩乐主界面
 */
public class chihewlActivity extends Activity implements View.OnClickListener {
	private TextView   mTitleNameView;
	ImageView  returnbtn;
	ImageView meishibtn;
	ImageView jiudianbtn;
	ImageView lvyoubtn;
	ImageView xiuxianyulebtn;
	ImageView shenghuobtn;
	ImageView lirenbtn;
	WebView    webView;
    ProgressBar  mProgressBar;
    LinearLayout webLayout;
	TextView     noticeView;
 	Configcallback  configcallback=new Configcallback();
    Handler myhandler;
	Intent   intent;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		        setContentView(R.layout.chihewanle);
		        // Paired with setConfigCallback(null) in onDestroy.
		        configcallback.setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
			    // loadHandler belongs to the main thread, so the setup it triggers runs there once
			    // onCreate has returned.
			    new Thread(){
				    public void run() {
					    loadHandler.sendEmptyMessage(1);
				     }
			    }.start();
		} catch (Exception e) {
            // Any setup failure exits through XXApp, then kills the process from another thread.
            XXApp.getInstance().exit();
			new Thread(){
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid()); 
				}
		    }.start();
		}
	    // Only requests a collection; the runtime may ignore it.
	    System.gc();
        XXApp.getInstance().addActivity(this);
        myhandler=new Handler();
	}
    /**
     * initView must run first. It assigns the buttons that setthemes uses and creates the WebView
     * that initweb attaches and initData loads.
     */
    Handler loadHandler=new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			 switch (msg.what) {
		        case 1:
			     initView();
			     setthemes();
			     initweb();
			     initData();
			     break;
		       }
		 };
     };
	/**
	 * Finds the title, the six service buttons and the progress widgets. The WebView is built in
	 * code and added to ill_layout only by initweb.
	 */
	private void initView() {
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("服务");

		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		
		meishibtn= (ImageView) findViewById(R.id.meishibtn);
		meishibtn.setOnClickListener(this);

		jiudianbtn= (ImageView) findViewById(R.id.jiudianbtn);
		jiudianbtn.setOnClickListener(this);
		
		lvyoubtn= (ImageView) findViewById(R.id.lvyoubtn);
		lvyoubtn.setOnClickListener(this);
		
		xiuxianyulebtn= (ImageView) findViewById(R.id.xiuxianyulebtn);
		xiuxianyulebtn.setOnClickListener(this);
		
		shenghuobtn= (ImageView) findViewById(R.id.shenghuobtn);
		shenghuobtn.setOnClickListener(this);

		lirenbtn= (ImageView) findViewById(R.id.lirenbtn);
		lirenbtn.setOnClickListener(this);
		
		webLayout=(LinearLayout)findViewById(R.id.ill_layout);
	    webView=new WebView(chihewlActivity.this);
	    noticeView=(TextView)findViewById(R.id.notice);
	    mProgressBar = (ProgressBar)findViewById(R.id.pb);

	}

	protected void setthemes() {
		Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.meishi);
		meishibtn.setImageBitmap(image);
	    image = new BitmapHelp().readBitMap(this, R.drawable.jiudian);
		jiudianbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.lvyou);
		lvyoubtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.xiuxianyule);
		xiuxianyulebtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.shenghuo);
		shenghuobtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.liren);
		lirenbtn.setImageBitmap(image);
	}
	
	/**
	 * Turns on JavaScript, DOM storage, zoom and network loads, then attaches the WebView filling
	 * ill_layout.
	 */
	public void initweb() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
	    ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setSupportZoom(true); 
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ws.setBlockNetworkImage(false);
		ws.setBlockNetworkLoads(false);
		ws.setDomStorageEnabled(true);
		webLayout.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}
	String password="";
	String userString="";
	public void initData(){	
		password = PreferenceUtils.getPrefString(this, "password", "");
	    userString = PreferenceUtils.getPrefString(this,"account", "");
		// Same credential scheme as the product page, with t=Q. The password goes through
		// EncryptionHttp.encryption before it is placed in pwd.
		String url="http://pay.clubhub.example/mobile/qudao/first.aspx?t=Q&qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
             webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress){
			    // Progress is shown on an 80-step scale. A report of 40 fills 40 of 80, and any
			    // report of 80 or more hides the bar and the notice.
			    mProgressBar.setMax(80);
				if(newProgress < 80){
				    if(mProgressBar.getVisibility() == View.GONE){// 如果当前不可见，修改为可见
				        mProgressBar.setVisibility(View.VISIBLE);
						noticeView.setVisibility(View.VISIBLE);
				    }
					mProgressBar.setProgress(newProgress);
				}else{
					mProgressBar.setProgress(80);
					mProgressBar.setVisibility(View.GONE);
					noticeView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
		      }
           });

		    webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                intent=new Intent(chihewlActivity.this,WebBrowser.class);
					Bundle bundle=new Bundle();
					bundle.putString("title", "");
					bundle.putString("url", url);
					bundle.putString("tag", "qds");
					intent.putExtras(bundle);
				    startActivity(intent);
					return true;
				}
			});
			webView.loadUrl(url);
		}
     @Override
     public void onBackPressed() {
	    	// Posts the finish to myhandler, as the return button does.
	    	myhandler.post(gotofinishAct);
         }
    Runnable  gotofinishAct=new Runnable() {
				@Override
				public void run() {
					chihewlActivity.this.finish();
				}
    };		 	
	@Override
	public void onClick(View v) {
		// This local variable shadows the intent field that the WebView client uses.
		Intent intent;
		// Every service button starts its own activity and finishes this one, so backing out of
		// that screen does not return here.
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
	    	myhandler.post(gotofinishAct);
			break;
		case R.id.meishibtn:
			intent=new Intent(this,meishiActivity.class);
		    startActivity(intent);
		    finish();
			break;
		case R.id.jiudianbtn:
			intent=new Intent(this,hotelActivity.class);
		    startActivity(intent);
		    finish();
			break;
		case R.id.lvyoubtn:
			intent=new Intent(this,travelActivity.class);
		    startActivity(intent);
		    finish();
			break;
		case R.id.xiuxianyulebtn:
			intent=new Intent(this,IdleActivity.class);
		    startActivity(intent);
		    finish();
			break;
		case R.id.shenghuobtn:
			intent=new Intent(this,LiveActivity.class);
		    startActivity(intent);
		    finish();
			break;
		case R.id.lirenbtn:
			intent=new Intent(this,lirenActivity.class);
		    startActivity(intent);
		    finish();
			break;
		}
	}
	@Override
    public void onDestroy() {
		// Needs webLayout and webView from initView. The WebView is detached before stopLoading
		// and destroy, and the fields are cleared afterwards.
		webLayout.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		configcallback.setConfigCallback(null);
		webLayout=null;
		finish();
    	super.onDestroy();
    	System.gc();
    }
}
