/*
 * Shows a product page with ten category image buttons above a WebView. onCreate inflates the
 * layout, and a background thread sends message 1 to loadHandler, which runs on the main thread
 * and calls initView, setthemes, initweb and initData in that order. initData reads the stored
 * account and password and loads the first page with the password passed through
 * EncryptionHttp.encryption. Any link followed in that page, and any category button through
 * gotoweb, opens WebBrowser with the extra "chanping" and finishes this activity. Back and the
 * return button finish the activity by posting gotofinishAct to myhandler.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 产品类
 */
public class changpingActivity extends Activity implements View.OnClickListener {
	/**
	 * Base address for category pages. It ends at the tsub parameter so that gotoweb can append
	 * the encoded category title directly after it.
	 */
	String  query="http://pay.clubhub.example/mobile/qudao/maininfo.aspx?t=C&tsub=";
	private TextView mTitleNameView;
	ImageView returnbtn;
	ImageView nongxubtn;
	ImageView shipingbtn;
	ImageView fangzibtn;
	ImageView riyongbtn;
	ImageView pijubtn;
	ImageView dianzibtn;
	ImageView jixiebtn;
	ImageView gongyibtn;
	ImageView jiancaibtn;
	ImageView jujiabtn;
	String title;
	Intent intent;
    private Handler myhandler;
	WebView    webView;
    ProgressBar  mProgressBar;
    LinearLayout webLayout;
    TextView     noticeView;
    /**
     * onCreate hands this the WindowManager and onDestroy hands it null, so the two calls bracket
     * the activity's life.
     */
    Configcallback  configcallback=new Configcallback();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		     setContentView(R.layout.chanping_layout);
    		 configcallback.setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		      // The thread only posts message 1. loadHandler was built on the main thread, so the
		      // view setup it triggers runs there after onCreate returns.
		      new Thread(){
			    public void run() {
				     loadHandler.sendEmptyMessage(1);
			    }
		    }.start();
		} catch (Exception e1) {
              // If inflating or setup throws, the app shuts down: first XXApp.exit(), then the
              // process is killed from a separate thread.
              XXApp.getInstance().exit();
		      new Thread(){
			    public void run() {
				     android.os.Process.killProcess(android.os.Process.myPid()); 
			    }
		     }.start();
		}
        XXApp.getInstance().addActivity(this);
        myhandler=new Handler();
	}
     /**
      * Bound to the main looper, because field initializers run on the thread that constructs the
      * activity. Order matters: initView assigns the buttons and creates the WebView that
      * setthemes, initweb and initData use.
      */
     final Handler loadHandler=new Handler() {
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
	  * Routes every button click to onClick. The WebView is created in code rather than found in
	  * the layout, and initweb attaches it later.
	  */
	 private void initView() {
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("产品");

		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		
		nongxubtn= (ImageView) findViewById(R.id.nongxubtn);
		nongxubtn.setOnClickListener(this);

		shipingbtn= (ImageView) findViewById(R.id.shipingbtn);
		shipingbtn.setOnClickListener(this);
		
		fangzibtn= (ImageView) findViewById(R.id.fangzibtn);
		fangzibtn.setOnClickListener(this);
		
		riyongbtn= (ImageView) findViewById(R.id.riyongbtn);
		riyongbtn.setOnClickListener(this);
		
		pijubtn= (ImageView) findViewById(R.id.pijubtn);
		pijubtn.setOnClickListener(this);

		dianzibtn= (ImageView) findViewById(R.id.dianzibtn);
		dianzibtn.setOnClickListener(this);
		
		jixiebtn= (ImageView) findViewById(R.id.jixiebtn);
		jixiebtn.setOnClickListener(this);

		gongyibtn= (ImageView) findViewById(R.id.gongyibtn);
		gongyibtn.setOnClickListener(this);

		jiancaibtn= (ImageView) findViewById(R.id.jiancaibtn);
		jiancaibtn.setOnClickListener(this);
		
		jujiabtn= (ImageView) findViewById(R.id.jujiabtn);
		jujiabtn.setOnClickListener(this);
		webLayout=(LinearLayout)findViewById(R.id.ill_layout);
	    webView=new WebView(changpingActivity.this);
	    noticeView=(TextView)findViewById(R.id.notice);
	    mProgressBar = (ProgressBar)findViewById(R.id.pb);
	    
	}
	/**
	 * Enables JavaScript, DOM storage, zoom and network loads, then adds the WebView to ill_layout
	 * filling both dimensions. Needs initView to have run first.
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
	protected void setthemes() {
		Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.nongxu);
		nongxubtn.setImageBitmap(image);
	    image = new BitmapHelp().readBitMap(this, R.drawable.shiping);
		shipingbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.fangzi);
        fangzibtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.riyong);
		riyongbtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.piju);
		pijubtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.dianzi);
		dianzibtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.jixie);
		jixiebtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.gongyi);
		gongyibtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.jiancai);
		jiancaibtn.setImageBitmap(image);
		image = new BitmapHelp().readBitMap(this, R.drawable.jujia);
		jujiabtn.setImageBitmap(image);
	}

		String password="";
		String userString="";
		public void initData(){
		    password = PreferenceUtils.getPrefString(this, "password", "");
		    userString = PreferenceUtils.getPrefString(this,"account", "");
			// The account goes in qtno as stored, while the password goes in pwd only after
			// EncryptionHttp.encryption.
			String url="http://pay.clubhub.example/mobile/qudao/first.aspx?t=C&qtno="+userString+"&pwd="+EncryptionHttp.encryption(password);
			webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress){
			    // WebView reports progress from 0 to 100, but the bar uses an 80-step scale. A
			    // report of 50 shows 50 of 80. Any report of 80 or more pins the bar at 80 and
			    // hides both the bar and the notice.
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
					intent=new Intent(changpingActivity.this,WebBrowser.class);
					Bundle bundle=new Bundle();
					bundle.putString("title", "");
					bundle.putString("url", url);
					bundle.putString("chanping", "chanping");
					intent.putExtras(bundle);
		            startActivity(intent);
		            finish();
					return true;
				}
			});
			webView.loadUrl(url);
		}
			 /**
			  * Runs on a new thread. It URL-encodes the title as UTF-8 and builds the URL as url +
			  * encoded title + "&qtno=" + account + "&pwd=" + encrypted password. It then starts
			  * WebBrowser with the raw title and finishes.
			  */
			 private void gotoweb(final String url,final String title){
					new Thread() {
							public void run() {
								String titleEncode = "";
								try {
									titleEncode=URLEncoder.encode(title, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent();
								intent.setClass(changpingActivity.this,WebBrowser.class);
								Bundle bundle=new Bundle();
								bundle.putString("title", title);
								// userString and password come from initData. Clicks can only
								// arrive after the load message has run initData, because the
								// listeners are set in that same message.
								bundle.putString("url", url+titleEncode+"&qtno="+userString+"&pwd="+EncryptionHttp.encryption(password));
								bundle.putString("chanping", "chanping");
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
					}.start();
			}
			 @Override
		     public void onBackPressed() {
				 // Posts the finish to myhandler instead of calling super, so the activity closes
				 // on a later pass of the main loop, the same way the return button does.
				 myhandler.post(gotofinishAct);
		    }
		     Runnable  gotofinishAct=new Runnable() {
				@Override
				public void run() {
					changpingActivity.this.finish();
				}
		    };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		case R.id.nongxubtn:
			title="农畜产品";
			gotoweb(query,title);
			break;
		case R.id.shipingbtn:
			title="食品";
			gotoweb(query,title);
			break;
		case R.id.fangzibtn:
			title="纺织服装";
			gotoweb(query,title);
			break;
		case R.id.riyongbtn:
			title="日用品";
			gotoweb(query,title);
			break;
		case R.id.pijubtn:
			title="皮具包饰";
			gotoweb(query,title);
			break;
		case R.id.dianzibtn:
			title="电子产品";
			gotoweb(query,title);
			break;
		case R.id.jixiebtn:
			title="机械设备";
			gotoweb(query,title);
			break;
		case R.id.gongyibtn:
			title="工艺美术品";
			gotoweb(query,title);
			break;
		case R.id.jiancaibtn:
			title="建材";
			gotoweb(query,title);
			break;
		case R.id.jujiabtn:
			title="居家百货";
			gotoweb(query,title);
			break;
		}
	}
    @Override
    public void onDestroy() {
		// Relies on the load message having run, since webLayout and webView are set only by
		// initView. The WebView is detached from its parent before stopLoading and destroy.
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
