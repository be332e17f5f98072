/*
 * Shows the home screen. It inflates the splash layout, then posts to loadHandler to wire the
 * buttons, set their images, build a WebView and load a portal page whose query carries the saved
 * account and the password after it passes through EncryptionHttp.encryption. Link taps inside
 * that page and most buttons open other activities; the search and notice buttons open WebBrowser
 * with a title, a url and the tag "qds". onClick reuses the userString and password that initData
 * reads, so those buttons rely on the load message having already run. onDestroy detaches and
 * destroys the WebView and clears the config callback that onCreate registered.
 */
package com.obvivex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.manager.PreferenceHelper;
import com.obvivex.manager.UpdateManager;
import com.obvivex.util.Configcallback;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class serviceActivity extends FragmentActivity implements View.OnClickListener {

	WebView webView;
	LinearLayout webLayout;
	TextView noticeView;
	ProgressBar mProgressBar;
	View picturelayout;

	ImageView erweima;
	ImageView chanpingbtn;
	ImageView tongzhibtn;
	ImageView qianhui;
	ImageView serchboxbtn;
	ImageView serchbtn;
	EditText serchText;
	ImageView chihewanle;
	public List<String> urls;
	public static int counts = 0;
	double nLenStart;
	UpdateManager manager;
	LinearLayout updateView;

	Intent intent;
	private String password;
	private String userString;

	Configcallback configcallback = new Configcallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If layout inflation or the update check throws, the app is told to exit and the process
		// is killed from a background thread.
		try {
			setContentView(R.layout.splash);

			// loadHandler belongs to the main thread, so this message is handled only after
			// onCreate returns, and view setup runs then rather than inside onCreate.
			new Thread() {
				public void run() {
					loadHandler.sendEmptyMessage(1);
				}
			}.start();
			configcallback
					.setConfigCallback((WindowManager) getApplicationContext()
							.getSystemService(Context.WINDOW_SERVICE));
			updateView = (LinearLayout) findViewById(R.id.update);

			updateView.setOnClickListener(this);

			manager = new UpdateManager(this);
			// The update banner appears only when the manager reports an update and the stored
			// update flag is false.
			if (manager.isUpdate() && !PreferenceHelper.getUpdate(this)) {
				updateView.setVisibility(View.VISIBLE);

			}
		} catch (Exception e) {
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();

		}
		System.gc();
		XXApp.getInstance().addActivity(this);
	}

	/**
	 * Runs the setup in a fixed order: initView must come first because setthemes, initweb and
	 * initData all use the views it assigns, and initweb must attach the WebView before initData
	 * loads the page.
	 */
	Handler loadHandler = new Handler() {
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
		}

	};

	private void initView() {

		chihewanle = (ImageView) findViewById(R.id.chihewanle);
		chihewanle.setOnClickListener(this);

		chanpingbtn = (ImageView) findViewById(R.id.chanping_btn);
		chanpingbtn.setOnClickListener(this);

		erweima = (ImageView) findViewById(R.id.erweima);
		erweima.setOnClickListener(this);

		webLayout = (LinearLayout) findViewById(R.id.ill_layout);
		// The WebView is built in code rather than taken from the layout; initweb attaches it to
		// ill_layout.
		webView = new WebView(this);

		noticeView = (TextView) findViewById(R.id.notice);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);

		tongzhibtn = (ImageView) findViewById(R.id.tongzhibtn);
		tongzhibtn.setOnClickListener(this);

		serchboxbtn = (ImageView) findViewById(R.id.serchboxbtn);
		serchboxbtn.setOnClickListener(this);

		serchText = (EditText) findViewById(R.id.serch_text);
		serchText.setText("");
		qianhui = (ImageView) findViewById(R.id.qianhui);
		qianhui.setOnClickListener(this);

	}

	protected void setthemes() {

		Bitmap image = new BitmapHelp().readBitMap(this,
				R.drawable.btn01);
		chanpingbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.btn03);
		chihewanle.setImageBitmap(image);

		image = new BitmapHelp().readBitMap(this, R.drawable.qianhui);
		qianhui.setImageBitmap(image);

	}

	@Override
	public void onBackPressed() {

		XXApp.getInstance().exit();

	}

	public void initweb() {

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setSupportZoom(true);

		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);

		ws.setAllowFileAccess(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		ws.setBlockNetworkImage(false);

		ws.setBlockNetworkLoads(false);

		ws.setDomStorageEnabled(true);

		webLayout.addView(webView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

	}

	public void initData() {

		// Missing preferences become empty strings, which leaves qtno and pwd empty in the URLs
		// built here and in onClick.
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");

		// The account is appended exactly as stored, so an account of a1 gives
		// ...index.aspx?qtno=a1&pwd= followed by the encryption result.
		String url = "https://pay.shop.example/mobile/qudao2/index/index.aspx?qtno="
				+ userString + "&pwd="
				+ EncryptionHttp.encryption(password);

		webView.setWebChromeClient(new WebChromeClient() {
			// Show the progress bar and notice while the page is below 80%
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar's maximum is 80, so progress reaches the full bar at 80. For example, 50
				// shows 50/80 with the notice visible, while 85 sets the bar to 80 and hides both
				// the bar and the notice.
				mProgressBar.setMax(80);
				if (newProgress < 80) {

					if (mProgressBar.getVisibility() == ProgressBar.GONE) {
						mProgressBar.setVisibility(ProgressBar.VISIBLE);
						noticeView.setVisibility(View.VISIBLE);

					}

					mProgressBar.setProgress(newProgress);

				}

				else {

					mProgressBar.setProgress(80);
					mProgressBar.setVisibility(ProgressBar.GONE);
					noticeView.setVisibility(View.GONE);

				}
				super.onProgressChanged(view, newProgress);
			}
		});

		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				// Cancelling stops the load for any certificate error, so such a page never
				// appears in this WebView.
				handler.cancel();
			}

			// Every link opens in a separate WebBrowser activity
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				intent = new Intent(serviceActivity.this,
						WebBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "");
				bundle.putString("url", url);
				bundle.putString("tag", "qds");

				intent.putExtras(bundle);
				startActivity(intent);
				return true;
			}

		}

		);

		webView.loadUrl(url);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values; for
		// example, a density of 1.5 and 10 dp give 15.5, which becomes 15.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// counts is static, so resetting it here affects every reader of serviceActivity.counts.
		counts = 0;
		// The WebView is removed from its parent before it is stopped and destroyed.
		webLayout.removeAllViews();

		webView.stopLoading();
		webView.removeAllViews();

		webView.destroy();

		webView = null;
		// Passing null undoes the callback registered with the WindowManager in onCreate.
		configcallback.setConfigCallback(null);
		webLayout = null;
		super.onDestroy();

		System.gc();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serchboxbtn:
			String tname = serchText.getText().toString();
			try {
				// The search text is URL-encoded as UTF-8; if encoding throws, the raw text stays
				// in tname.
				tname = URLEncoder.encode(tname, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			String query = "https://pay.shop.example/mobile/qudao/search.aspx?tname="
					+ tname
					+ "&qtno="
					+ userString
					+ "&pwd="
					+ EncryptionHttp.encryption(password);
			gotoweb(query, "\u641c\u7d22");
			break;
		case R.id.erweima:
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			startActivity(intent);
			break;

		// query is the local declared in the search case; Java switch scope allows it here, and it
		// is assigned before use.
		case R.id.tongzhibtn:
			query = "https://pay.shop.example/mobile/qudao2/qudao/msginfo.aspx?qtno="
					+ userString
					+ "&pwd="
					+ EncryptionHttp.encryption(password);
			gotoweb(query, "\u901a\u77e5\u516c\u544a");

			break;
		case R.id.chanping_btn:
			Intent intent1 = new Intent(this, changpingActivity.class);
			startActivity(intent1);

			break;
		case R.id.chihewanle:
			Intent intent2 = new Intent(this, chihewlActivity.class);
			startActivity(intent2);
			break;

		case R.id.qianhui:
			Intent intent3 = new Intent(this, qianhuiActivity.class);
			startActivity(intent3);
			break;
		case R.id.update:
			// Starts the update check and hides the banner, so it does not reappear until the
			// activity is created again.
			manager.checkUpdate();
			updateView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the WebBrowser intent with the same three extras that link taps use, and starts it
	 * from a new thread.
	 */
	private void gotoweb(final String url, final String title) {
		new Thread() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(serviceActivity.this, WebBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url);
				bundle.putString("tag", "qds");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}.start();
	}

	

}
