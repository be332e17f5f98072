/*
 * Shows a channel-partner home screen: a banner gallery that advances every five seconds, a row of
 * image buttons and a search box that each open WebBrowser on a server page, and an embedded
 * WebView that loads the signed-in account's page. onCreate only inflates the layout. View lookup,
 * banner images, WebView setup and the first page load run later on the main thread, when
 * loadHandler receives message 1. A Timer task advances the gallery; its run blocks while the
 * activity is paused, and a watcher thread wakes it about 1.5 seconds after onResume. onDestroy
 * stops the timer, releases any waiting task and tears down the WebView.
 */
package com.obvivex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvivex.Image.GuideGallery;
import com.obvivex.R;
import com.obvivex.adapter.changeAdapter;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.manager.UpdateManager;
import com.obvivex.util.Configcallback;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class qudaosahngActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Static, so it is shared by every instance; it counts indicator dots created across init
	 * calls, and only the first three are added to the layout. onDestroy resets it so a recreated
	 * activity adds its dots again.
	 */
	public static int counts = 0;
	ImageView erweima,tongzhibtn;
	EditText serchText;
	ImageView serchboxbtn, memberbtn,cpsqbtn,businessDesc,servicesqbtn,xiangmubtn,xuqiubtn,serchbtn,returnbtn;
	LinearLayout webLayout;
	Uri uri;
	WebView webView;
	ProgressBar mProgressBar = null;
	TextView netTextView,noticeView;
	Intent intent;
	public GuideGallery images_ga;
	/**
	 * Index of the indicator dot that is currently highlighted; changePointView reads it and
	 * updates it.
	 */
	private int position = 0;
	private Thread timeThread = null;
	/**
	 * onResume sets this to false, and the watcher thread in picture() sets it back to true after
	 * each 1.5 s check, so one resume causes one wake-up.
	 */
	public boolean timeFlag = true;
	LinearLayout updateView;
	UpdateManager manager;
	/**
	 * Volatile so the watcher loop sees onDestroy's write without locking.
	 */
	private volatile boolean isExit = false;
	public ImageTimerTask timeTask = null;
	int galleryPosition = 0;
	Timer autoGallery = new Timer();
	double nLenStart;
	private String userString,password;
	String query;
	Configcallback configcallback = new Configcallback();
	/**
	 * Built on the main thread, so it runs there. The order matters: initView assigns every view
	 * field that setthemes, initweb and initData use, and initweb configures the WebView before
	 * initData loads the first URL.
	 */
	Handler loadHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initView();
				picture();
				setthemes();
				initweb();
				initData();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Lets the timer thread move the gallery: the view change happens on the main thread, using
	 * the position sent under the key "pos".
	 */
	final Handler autoGalleryHandler = new Handler() {
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				images_ga.setSelection((message.getData()).getInt("pos"));
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.qudaoshang);
			// The thread only posts message 1, so the heavy setup runs after onCreate returns, in
			// a later main-thread message.
			new Thread(){
				public void run() {
					loadHandler.sendEmptyMessage(1);
				}
			}.start();
			// The WindowManager registered here is cleared with null in onDestroy.
			configcallback.setConfigCallback((WindowManager)(getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE)));
		} catch (Exception e) {
			XXApp.getInstance().exit();
			new Thread(){
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				};
			}.start();
		}
		System.gc();
		XXApp.getInstance().addActivity(this);
	}
	private void initView() {
		erweima = (ImageView)findViewById(R.id.erweima);
		erweima.setOnClickListener(this);
		tongzhibtn = (ImageView)findViewById(R.id.tongzhibtn);
		tongzhibtn.setOnClickListener(this);
		serchboxbtn = (ImageView)findViewById(R.id.serchboxbtn);
		serchboxbtn.setOnClickListener(this);
		serchText = (EditText)findViewById(R.id.serch_text);
		serchText.setText("");
		webLayout = (LinearLayout)findViewById(R.id.ill_layout);
		// The WebView is created in code rather than in the layout; initweb adds it to webLayout,
		// and onDestroy detaches it before destroying it.
		webView=new WebView(this);
		noticeView = (TextView)findViewById(R.id.notice);
		mProgressBar = (ProgressBar)findViewById(R.id.pb);
		businessDesc = (ImageView)findViewById(R.id.business_desc);
		businessDesc.setOnClickListener(this);
		cpsqbtn = (ImageView)findViewById(R.id.cpsqbtn);
		cpsqbtn.setOnClickListener(this);
		servicesqbtn = (ImageView)findViewById(R.id.servicesqbtn);
		servicesqbtn.setOnClickListener(this);
		xiangmubtn = (ImageView)findViewById(R.id.xiangmubtn);
		xiangmubtn.setOnClickListener(this);
		memberbtn = (ImageView)findViewById(R.id.memberbtn);
		memberbtn.setOnClickListener(this);
		xuqiubtn = (ImageView)findViewById(R.id.xuqiubtn);
		xuqiubtn.setOnClickListener(this);
	}
	
	protected void setthemes() {
		// Each button gets a bitmap decoded through BitmapHelp, with bt01 to bt06 going to the six
		// buttons in this order.
		Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.bt01);
		cpsqbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.bt02);
		servicesqbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.bt03);
		xiangmubtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.bt04);
		memberbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.bt05);
		xuqiubtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.bt06);
		businessDesc.setImageBitmap(image);
	}
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void initweb() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setSupportZoom(true);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setBlockNetworkImage(false);
		ws.setBlockNetworkLoads(false);
		ws.setDomStorageEnabled(true);
		// MATCH_PARENT is used for both width and height, so the page fills webLayout.
		int WC = LinearLayout.LayoutParams.MATCH_PARENT;
		webLayout.addView(webView, WC,WC);
	}
	@SuppressWarnings("deprecation")
	public void initData() {
		// Both values come from preferences and default to empty. The account goes into the query
		// string as is; the password first goes through EncryptionHttp.encryption.
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");
		String url = "http://pay.channel.example/mobile/qudao2/qudao/qudao.aspx?qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The scale is capped at 80, so any progress of 80 or more counts as finished. For
				// example, 50 shows the bar at 50/80, while 85 hides both the bar and the notice.
				mProgressBar.setMax(80);
				if (newProgress < 80) {// 载入没完成，显示进度条
					// The bar and notice are only re-shown when hidden, which restores them when a
					// later load starts.
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
						noticeView.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				} else {// 载完成隐藏进度条和提示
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
				intent = new Intent(qudaosahngActivity.this,WebBrowser.class);
				Bundle bundle = new Bundle();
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
	private void gotoweb(final String url,final String title) {
		// The intent is built and started from a new thread, carrying the caller's title and url
		// plus tag "qds".
		new Thread(){
			public void run() {
				Intent intent = new Intent();
				intent.setClass(qudaosahngActivity.this, WebBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url);
				bundle.putString("tag", "qds");
				intent.putExtras(bundle);
				startActivity(intent);
			};
		}.start();
	}
	protected void picture() {
		timeTask = new ImageTimerTask();
		// The first run comes after 5 s, then every 5 s at a fixed rate on the Timer's single
		// background thread.
		autoGallery.scheduleAtFixedRate(timeTask, 5000, 5000);
		timeThread = new Thread() {
			public void run() {
				// Every 1.5 s, if onResume has cleared timeFlag, the thread sets timeCondition
				// under the task's monitor and notifies the task, which wakes it from wait(). It
				// stops once onDestroy sets isExit.
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (timeTask) {
						if (!timeFlag) {
							timeTask.timeCondition = true;
							timeTask.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};
		timeThread.start();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the adapter is set again each time.
		init();
	}
	private void init() {
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		this.images_ga.setImageActivity(this);
		changeAdapter imageAdapter = new changeAdapter(this);
		this.images_ga.setAdapter(imageAdapter);
		LinearLayout pointLinear = (LinearLayout) this
				.findViewById(R.id.gallery_point_linear);
		// counts keeps growing across calls. The first call reaches 1, 2 and 3 and adds three
		// dots; a later onStart reaches 4, 5 and 6 and adds none.
		for (int i = 0; i < 3; i++) {
			ImageView pointView = new ImageView(this);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			counts++;
			if (counts < 4) {
				pointLinear.addView(pointView);
			}
		}
		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println(arg2 + "arg2");
			}
		});
	}
	/**
	 * Moves the highlight from the dot at position to the dot at cur. If either child is missing,
	 * nothing changes and position keeps its old value.
	 */
	public void changePointView(int cur) {
		LinearLayout pointLinear = (LinearLayout) this
				.findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(position);
		View curView = pointLinear.getChildAt(cur);
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			position = cur;
		}
	}
	
	/**
	 * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating,
	 * which rounds to nearest. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	public class ImageTimerTask extends TimerTask {
		/**
		 * False pauses the gallery: run waits until another thread sets this to true and notifies.
		 */
		public volatile boolean timeCondition = true;
		@Override
		public void run() {
			// wait() releases this monitor, so the watcher thread and onDestroy can enter
			// synchronized(timeTask) to wake it. The loop rechecks the flag after every wake-up,
			// and an interrupt only clears the flag and loops again.
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}
			try {
				// The next position is the current selection plus one, read on the timer thread
				// and handed to autoGalleryHandler in a Bundle.
				galleryPosition = images_ga.getSelectedItemPosition() + 1;
				System.out.println(galleryPosition+"");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", galleryPosition);
				msg.setData(data);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected void onResume() {
		super.onResume();
		// Arms the watcher thread so it releases a paused task within about 1.5 s.
		timeFlag = false;
	}
	protected void onPause() {
		super.onPause();
		// The next timer run blocks in wait(), and later runs queue behind it on the same Timer
		// thread.
		timeTask.timeCondition = false;
	}
	@Override
	protected void onDestroy() {
		counts = 0;
		// The order ends the watcher loop, cancels future timer runs, then wakes a task blocked in
		// wait() so the timer thread can finish.
		isExit = true;
		autoGallery.cancel();
		synchronized (timeTask) {// 唤醒暂停时等待的轮播任务，让计时器线程结束
			timeTask.timeCondition = true;
			timeTask.notifyAll();
		}
		// The WebView is detached from its parent before it stops loading and is destroyed.
		webLayout.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		configcallback.setConfigCallback(null);
		webLayout = null;
		super.onDestroy();
		System.gc();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serchboxbtn:
			// The text is URL-encoded as UTF-8, so "a b" becomes "a+b" and non-ASCII text survives
			// the query string. If the encoding throws, the raw text is sent.
			String result = serchText.getText().toString();
			try {
				result = URLEncoder.encode(result, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String query = "http://pay.channel.example/mobile/qudao/search.aspx?tname="+result+"&qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			gotoweb(query,"搜索");
			break;
		case R.id.erweima:
			intent = new Intent(this, MipcaActivityCapture.class);
			startActivity(intent);
			break;
		case R.id.tongzhibtn:
			String query1 = "http://pay.channel.example/mobile/qudao2/qudao/msginfo.aspx?qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			gotoweb(query1,"通知公告");
			break;
		case R.id.cpsqbtn:
			// Each button page gets the same account and encrypted password parameters; the result
			// is kept in the query field, while search and notices use locals.
			this.query ="http://pay.channel.example/mobile/qudao/applyC.aspx?qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			gotoweb(this.query,"产品申请");
			break;
		case R.id.servicesqbtn:
			this.query ="http://pay.channel.example/mobile/qudao/applyF.aspx?qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			gotoweb(this.query,"服务申请");
			break;
		case R.id.xiangmubtn:
			this.query ="http://pay.channel.example/mobile/qudao/applyB.aspx?qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			gotoweb(this.query,"项目报备");
			break;
		case R.id.memberbtn:
			this.query ="http://pay.channel.example/mobile/qudao/applyX.aspx?qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			gotoweb(this.query,"会员需求");
			break;
		case R.id.xuqiubtn:
			this.query ="http://pay.channel.example/mobile/qudao/applyXInfo.aspx?qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			gotoweb(this.query,"需求信息");
			break;
		case R.id.business_desc:
			this.query ="http://pay.channel.example/mobile/qudao/smlist.aspx?qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			gotoweb(this.query,"业务说明");
			
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back is routed to XXApp.exit instead of the default finish of this activity.
		XXApp.getInstance().exit();
	}
	
}
