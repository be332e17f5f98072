/*
 * Shows a web page inside the app, with its title, start address and a tag taken from the
 * launching Intent's extras. onCreate inflates the layout, then a worker thread sends message 1 to
 * loadHandler. That handler runs initweb, which reads the extras, sets up the WebView and adds it
 * to the container. It then runs initData, which checks the start address's HTTP status, installs
 * the clients and loads the page. The back button and the return icon share one rule: step back
 * through history, or leave and open another screen chosen by the tag. onDestroy detaches and
 * destroys the WebView.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.util.Configcallback;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.T;

public class WebBrowser extends Activity implements View.OnClickListener {
	
	/**
	 * Used to post the leaving runnables. It is assigned after the try block, so it exists even
	 * when setup failed.
	 */
	Handler myhandler;
	/**
	 * Built in code by initView rather than inflated, and attached to ill only in initweb.
	 */
	WebView webView;
	LinearLayout ill;
	ProgressBar mProgressBar;
	ImageButton explain;
	Intent intent;
	/**
	 * Status of the start address, set in initData. Link handling checks it again, so while it is
	 * 400, 404 or 500 every later http link also stops.
	 */
	int status;
	/**
	 * Start address. Back handling compares it with the current page, and it is set to "" when
	 * leaving.
	 */
	String url;
	String title;
	ImageView returnbtn;
	TextView titleTV;
	TextView noticeView;
	Configcallback configcallback = new Configcallback();

	/**
	 * Created on the main thread when the activity is built, so both setup calls run there.
	 * initweb must come first because initData uses url and the WebView set up by initweb.
	 */
	Handler loadHandler = new Handler() {// 收到消息后初始化网页并加载

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				initweb();
				initData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_web_browser);
			XXApp.getInstance().addActivity(this);
			initView();
			
			WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			configcallback.setConfigCallback(windowManager);
		
			// Sending from a thread only defers setup until a message loop pass after onCreate.
			new Thread() {// 通知handler初始化网页

				@Override
				public void run() {

					loadHandler.sendEmptyMessage(1);
				}

			}.start();

		} catch (Exception e1) {

			// Any exception during setup ends the app and kills the process.
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
		myhandler = new Handler();
	}

	public void initView() {
		ill = (LinearLayout) findViewById(R.id.ill_layout);
		webView = new WebView(this);
		noticeView = (TextView) findViewById(R.id.notice);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		titleTV = (TextView) findViewById(R.id.ivtitlename);
        returnbtn =  (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		
	}

	/**
	 * Holds the "chanping" extra and picks the screen opened on leaving. It is null when the extra
	 * is absent.
	 */
	String tag = "";

	public void initweb() {
		
		intent = getIntent();
		// The Intent must carry extras with "title" and "url". title is compared later in back
		// handling.
		Bundle bundle = intent.getExtras();
		 title = bundle.getString("title");
		 url = bundle.getString("url");
		 tag = bundle.getString("chanping");
		 titleTV.setText(title);

		

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setBlockNetworkImage(false);
		ws.setBlockNetworkLoads(false);
		ws.setDomStorageEnabled(true);
		
		// MATCH_PARENT for both width and height, so the WebView fills ill.
		int WC = ViewGroup.LayoutParams.MATCH_PARENT;
		ill.addView(webView, WC, WC);
	}

	public void initData() {
		EncryptionHttp http = new EncryptionHttp();
		// The status request runs synchronously here, before any page load.
		status = http.getRespStatus(url);
	
		//　获取网页加载进度并通知UI线程动态显示
		WebChromeClient mWebChromeClient = new WebChromeClient() {

			//更新Title
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTV.setText(title);
			}
			

			// 获取加载网页进度并显示进度条
			public void onProgressChanged(WebView view, int newProgress) {
				
				// A max of 80 treats 80 to 100 as done. For example, 45 draws 45 of 80 with the
				// notice shown, while 85 sets 80 and hides both the bar and the notice.
				mProgressBar.setMax(80);// 将进度条的最大进度值设为80
				if (newProgress < 80) {
					if (mProgressBar.getVisibility() == View.GONE)
					{
						mProgressBar.setVisibility(View.VISIBLE);
						noticeView.setVisibility(View.VISIBLE);
					}
					
					mProgressBar.setProgress(newProgress);// 设置进度值
				} else {
					//设定当前进度为进度条最大值。此处最大值是80
					mProgressBar.setProgress(80);
					mProgressBar.setVisibility(View.GONE);// 隐藏进度条
					noticeView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		};

		webView.setWebChromeClient(mWebChromeClient);
		 // 跳转控制
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view,
				     SslErrorHandler handler, SslError error) {
				     // Any certificate error cancels that load.
				     System.err.println("SSL ERROR");
				     // 证书有误时取消加载
				     handler.cancel();


				    }
			// Always returns true, so the WebView never follows a link itself. tel: starts a call,
			// and mailto: opens a send chooser. An http or https link is loaded with loadUrl only
			// after its own status check, and other schemes are ignored.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
				    try {
				        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				        startActivity(intent);
				    } catch (Exception e) {
				        e.printStackTrace();
				    }
				} else if (status==404||status==500||status==400) {
					view.stopLoading();
					T.show(WebBrowser.this,"服务器未响应或检查网络设置！", 3); 
				} else if (!url.startsWith("http:") && !url.startsWith("https:") ) {
					if (url.startsWith("mailto:")) {
						// The text after the scheme becomes the single recipient.
						url = url.replace("mailto:", "");
						Intent i = new Intent(Intent.ACTION_SEND);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						String[] tos = { url };
						i.putExtra(Intent.EXTRA_EMAIL, tos);
						i.setType("text/plain");
						startActivity(i);
					}

				}

				else {
					 EncryptionHttp http = new EncryptionHttp();
						// This local shadows the field, so only this link's status decides here.
						int status = http.getRespStatus(url);
						if (status == 404||status==500||status==400) {
							view.stopLoading();
							
							T.show(WebBrowser.this, "服务器未响应或检查网络设置！", 3);

						} else {
							view.loadUrl(url);
						}
				}

				return true;
			}

		});
		// Same three codes as in the client. Any other status, including a failed lookup result,
		// loads the page.
		if (status == 404||status==500||status==400) {

			webView.stopLoading();
			T.show(this,"服务器未响应或检查网络设置！", 3); 
		} else {
			webView.loadUrl(url);
		}
		
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView history is written into the same bundle.
		webView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
		// These four fixed titles close at once, with no history step.
		if(title.equals("产品申请")||title.equals("服务申请")||title.equals("项目报备")||title.equals("会员需求")){
			myhandler.post(gotofinishAct);
		}else{
		// Steps back only when history exists and the current page is not the start address, then
		// shows the title of the new current item.
		if (webView.canGoBack() && !webView.getUrl().equals(url)) {
			webView.goBack();
			WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
			String title =  mWebBackForwardList.getCurrentItem().getTitle();
			titleTV.setText(title);
			
		} else {
			url = "";
			webView.clearView();
			// Both checks run. "chanping" posts gotochanPAct and then gotofinishAct, because the
			// second check fails. "qianhui" posts only gotoqianHAct, and any other tag, or null,
			// just finishes.
			if (tag != null && tag.equals("chanping")) {
				myhandler.post(gotochanPAct);
			}
			if (tag != null && tag.equals("qianhui")) {
				myhandler.post(gotoqianHAct);
			}else{
				myhandler.post(gotofinishAct);
			}

		}
		}

	}

	/**
	 * Each runnable opens its screen and then finishes this one.
	 */
	Runnable gotochanPAct = new Runnable() {

		public void run() {
			startActivity(new Intent(WebBrowser.this, changpingActivity.class));
			WebBrowser.this.finish();
		}
	};
	Runnable gotoqianHAct = new Runnable() {

		public void run() {

			startActivity(new Intent(WebBrowser.this, qianhuiActivity.class));

			WebBrowser.this.finish();
		}
	};
	Runnable gotofinishAct = new Runnable() {

		public void run() {

			WebBrowser.this.finish();
		}
	};

	
	/**
	 * Distance between the two pointers when the second finger went down.
	 */
	double nLenStart;
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	int nCnt = event.getPointerCount();
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		// Every first touch that reaches the activity reloads the page.
    		webView.reload();
    	}
        // With exactly two pointers, stores their distance. For example, points (0,0) and (3,4)
        // give 5.
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == nCnt)//多点触碰
    	{
    		Point ptStart[] = new Point[2];
    		for(int i = 0; i < nCnt; i++)
    		{
    			float x = event.getX(i);
    			float y = event.getY(i);
    			ptStart[i] = new Point((int)x,(int)y);
    		}
    		
    		int xlen = Math.abs((int)event.getX(0) - (int)event.getX(1));
    		int ylen = Math.abs((int)event.getY(0) - (int)event.getY(1));
    		nLenStart = Math.sqrt((double)xlen*xlen + (double)ylen*ylen);
    	}
    	else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && 2 == nCnt)
    	{    		
    		Point ptEnd[] = new Point[2];
    		for(int i = 0; i < nCnt; i++)
    		{
    			float x = event.getX(i);
    			float y = event.getY(i);
    			ptEnd[i] = new Point((int)x,(int)y);
    		}
    		
    		// The same distance is computed into a local at second-pointer up. The event then goes
    		// to the default handler.
    		int xlen = Math.abs((int)event.getX(0) - (int)event.getX(1));
    		int ylen = Math.abs((int)event.getY(0) - (int)event.getY(1));
    		double nLen = Math.sqrt((double)xlen*xlen + (double)ylen*ylen);
    	}
    	

        return super.onTouchEvent(event);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			
			// Same rules as onBackPressed.
			if(title.equals("产品申请")||title.equals("服务申请")||title.equals("项目报备")||title.equals("会员需求")){
				myhandler.post(gotofinishAct);
			}else{
			if (webView.canGoBack() && !webView.getUrl().equals(url)) {
				webView.goBack();
				WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
				String title =  mWebBackForwardList.getCurrentItem().getTitle();
				titleTV.setText(title);
				
			} else {
				  
				url = "";
				webView.clearView();
				if (tag != null && tag.equals("chanping")) {
					myhandler.post(gotochanPAct);
				}
				if (tag != null && tag.equals("qianhui")) {
					myhandler.post(gotoqianHAct);
				}else{
					myhandler.post(gotofinishAct);
				}

			}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// The WebView is detached from its container before it is destroyed. setConfigCallback
		// gets null where onCreate passed the WindowManager.
		ill.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		configcallback.setConfigCallback(null);
		ill = null;
		url = "";
		WebBrowser.this.finish();
		super.onDestroy();
	}

}
