/*
 * In-app browser that shows the page named by the "url" extra under the "title" extra, with a
 * "chanping" extra choosing which screen to return to. onCreate builds the views, then a worker
 * thread sends message 1 to loadHandler, which configures the WebView and starts loading. Before
 * loading, the server's status code is checked, and 400, 404 or 500 shows a message instead of the
 * page. The back key and the return button step back through WebView history and leave once at the
 * start page. onDestroy detaches and destroys the WebView and clears the window callback.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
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

public class registerWeb extends Activity implements View.OnClickListener {

	
	/**
	 * Given the window manager in onCreate and reset to null in onDestroy.
	 */
	Configcallback configcallback = new Configcallback();
	WebView webView;// web框架
	TextView noticeView;// 提示框框
	ProgressBar mProgressBar;
	LinearLayout ill;// layout
	String url;
	String title;
	int status;
	TextView titleTV;
	ImageButton explain;
	ImageView returnbtn;
	Intent intent;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * though message 1 is sent from a worker thread.
	 */
	Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initweb();
				initData();
				break;
			}
		}
	};
	String tag="";
	Handler myhandler;
	
	Runnable gotochanPAct=new Runnable() {
		
		@Override
		public void run() {
			startActivity(new Intent(registerWeb.this, changpingActivity.class));
			registerWeb.this.finish();
		}
	};
	
	Runnable gotoqianHAct=new Runnable() {
		
		@Override
		public void run() {
			startActivity(new Intent(registerWeb.this, qianhuiActivity.class));
			registerWeb.this.finish();
		}
	};
	
	Runnable gotofinishAct=new Runnable() {
		
		@Override
		public void run() {
			registerWeb.this.finish();
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception while building the screen exits all registered activities and kills the
		// process.
		try {
			
			setContentView(R.layout.activity_web_browser);
			XXApp.getInstance().addActivity(this);
			initView();
			configcallback.setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
			new Thread() {
				public void run() {
					loadHandler.sendEmptyMessage(1);
				};
			}.start();
		} catch (Exception e) {
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process
							.killProcess(android.os.Process.myPid());
				};
			}.start();
		} 
		myhandler = new Handler();
		
	}
	
	public void initView() {
		ill = (LinearLayout) findViewById(R.id.ill_layout);
		// The WebView is built in code, not inflated; initweb adds it to the ill layout.
		webView = new WebView(this);
		noticeView = (TextView) findViewById(R.id.notice);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		titleTV = (TextView) findViewById(R.id.ivtitlename);
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		
	}

	/**
	 * Needs the Intent extras bundle, and title must be non-null because the back handling calls
	 * equals on it.
	 */
	public void initweb() {
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		title = bundle.getString("title");
		url = bundle.getString("url");
		tag=bundle.getString("chanping");
		titleTV.setText(title);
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
		// Fills the container in both directions.
		ill.addView(webView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	}

	public void initData() {
		// 检查服务器的响应状态
		status = new EncryptionHttp().getRespStatus(url);
		// 加载网页
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTV.setText(title);
			}
			
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载进度条设置最大值
				mProgressBar.setMax(80);
				if (newProgress < 80) {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
						noticeView.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				} else {
					mProgressBar.setProgress(80);// 进度达到80即视为加载完成
					mProgressBar.setVisibility(View.GONE);
					noticeView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				System.err.println("SSL ERROR");
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}
		});
		if (status == 404 || status == 500 || status == 400) {
			webView.stopLoading();
			T.show(this, "服务器未响应或检查网络设置！", 3);
		} else {
			
			webView.loadUrl(url);
		}
	}

	/**
	 * 保存WebView的状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView history in the same bundle as the activity state.
		webView.saveState(outState);
	}

	// 重写onBackPressed()方法，系统默认是关闭当前的Activity
	@Override
	public void onBackPressed() {

		// Pages with these four titles close directly without stepping through history.
		if (title.equals("产品申请")||title.equals("服务申请")||title.equals("项目报备")||title.equals("会员需求")) {
			myhandler.post(gotofinishAct);//返回活动
			
		}else {
			// Steps back only while history exists and the current page is not the start URL, then
			// shows the title of the history entry now current.
			if (webView.canGoBack()&&!webView.getUrl().equals(url)) {
				webView.goBack();
				// 这个拿到的是一个精确的 要后退到页面的  历史记录类  你也可以用这个类来进行 前进 后退操作 与webview里的 前进后退方法对应
				WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
				String title =  mWebBackForwardList.getCurrentItem().getTitle();
				// 显示后退到的页面标题
				titleTV.setText(title);
			}else {
				// Tag "chanping" opens changpingActivity and tag "qianhui" opens qianhuiActivity;
				// each target runnable also finishes this activity.
				url="";
				webView.clearView();//防止webview的失效方法
				if (tag!=null&&tag.equals("chanping")) {
					myhandler.post(gotochanPAct);
				}
				if (tag!=null&&tag.equals("qianhui")){
					myhandler.post(gotoqianHAct);
				}
				else {
					myhandler.post(gotofinishAct);
				}
			}
		}
		
	}
	
	/**
	 * Distance between two pointers when the second touches down; e.g. offsets of 30 and 40 pixels
	 * give 50.
	 */
	double nLenStart;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int nCnt = event.getPointerCount();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Every first touch-down reloads the page.
			webView.reload();
		}
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == nCnt) {

			for (int i = 0; i < nCnt; i++) {

				float x = event.getX(i);

				float y = event.getY(i);

				Point pt = new Point((int) x, (int) y);

			}

			int xlen = Math.abs((int) event.getX(0) - (int) event.getX(1));

			int ylen = Math.abs((int) event.getY(0) - (int) event.getY(1));

			nLenStart = Math.sqrt((double) xlen * xlen + (double) ylen * ylen);

		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && 2 == nCnt) {

			for (int i = 0; i < nCnt; i++) {

				float x = event.getX(i);

				float y = event.getY(i);

				Point pt = new Point((int) x, (int) y);

			}

			int xlen = Math.abs((int) event.getX(0) - (int) event.getX(1));

			int ylen = Math.abs((int) event.getY(0) - (int) event.getY(1));

			double nLenEnd = Math.sqrt((double) xlen * xlen + (double) ylen * ylen);

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			// Same decision path as onBackPressed, so the two must be changed together.
			if (title.equals("产品申请")||title.equals("服务申请")||title.equals("项目报备")||title.equals("会员需求")) {
				myhandler.post(gotofinishAct);//返回活动
				
			}else {
				if (webView.canGoBack()&&!webView.getUrl().equals(url)) {
					webView.goBack();
					// 这个拿到的是一个精确的 要后退到页面的  历史记录类  你也可以用这个类来进行 前进 后退操作 与webview里的 前进后退方法对应
					WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
					String title =  mWebBackForwardList.getCurrentItem().getTitle();
					// 显示后退到的页面标题
					titleTV.setText(title);
				}else {
					url="";
					webView.clearView();//防止webview的失效方法
					if (tag!=null&&tag.equals("chanping")) {
						myhandler.post(gotochanPAct);
					}
					if (tag!=null&&tag.equals("qianhui")){
						myhandler.post(gotoqianHAct);
					}
					else {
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
		// The WebView is removed from its parent and stopped before destroy; afterwards webView is
		// null, so nothing may use it later.
		ill.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		configcallback.setConfigCallback(null);
		ill = null;
		url = "";
		finish();
		super.onDestroy();
	}
}
