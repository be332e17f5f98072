/*
 * Shows the member page: image buttons that open profile, login, about, card and scanner screens
 * or load server pages in WebBrowser. It also shows an image fetched from the server for the saved
 * account. initView binds the views and reads the saved account and password, and every server URL
 * built here carries them as qtno and an encrypted pwd. onCreate then posts message 1 to
 * loadHandler to fetch that image and calls setthemes to paint the buttons. The card button
 * chooses between MyCard and MemberCard from the StringUtil card fields.
 */
package com.obvivex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvivex.Image.ImageTools;
import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.entity.StringUtil;
import com.obvivex.fragment.userBasicActivity;
import com.obvivex.service.XXService;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MemberActivity extends FragmentActivity implements
		View.OnClickListener {
	ImageView serchboxbtn;
	ImageView serchbtn;
	EditText serchText;
	ImageView tongzhibtn;
	ImageView loginbtn;
	ImageView aboutbtn;
	ImageView basicbtn;
	private RelativeLayout personSetting;
	ImageView mygongzi;
	ImageView mymony;
	ImageView myapply;
	ImageView mycard;
	ImageView erweima;
	ImageView erweicode;
	Intent intent;
	private String userString;
	private String password;
	String query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception while building the screen exits the app through XXApp and then kills the
		// process from a separate thread; the lines after the catch still run on this thread.
		try {
			setContentView(R.layout.member_layout);

			initView();
			// The thread only posts message 1. loadHandler was created on the thread that builds
			// the activity, so handleMessage runs there, after initView has filled erweicode and
			// the credentials.
			new Thread()
			{
				@Override
				public void run() {
					loadHandler.sendEmptyMessage(1);
					
				}
			}.start();
		
			setthemes();

		} catch (Exception e1) {
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
		System.gc();
		 // Registers the page with XXApp; this runs on both the normal and the failure path.
		 XXApp.getInstance().addActivity(this);
	}
	  /**
	   * Handles message 1 only and ignores other codes. Any failure while fetching or setting the
	   * bitmap is printed, and the image is left as it was.
	   */
	  Handler loadHandler=new Handler()
	    {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		String url;
	    		Bitmap bitmap;
	    		switch (msg.what) {
	    		case 1:
	    		    try {
	    			// The password goes through EncryptionHttp.encryption before joining the
	    			// query, while the account is inserted as stored, without URL encoding.
	    			url="http://service.example/mobile/qudao/qudaoqr.aspx?"+"qtno="
	    			+userString+"&pwd="+EncryptionHttp.encryption(password);					
	    			bitmap=EncryptionHttp.getHttpBitmap(url);
	    			erweicode.setImageBitmap(bitmap);
	    		    }catch (Exception e) {
	    			e.printStackTrace();
	    		    }
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    };
	private void initView() {
		basicbtn = (ImageView) findViewById(R.id.basicinfo);
		personSetting = (RelativeLayout) findViewById(R.id.personal_setting);
		aboutbtn = (ImageView) findViewById(R.id.about_layout);
		loginbtn = (ImageView) findViewById(R.id.loginbtn);
		mymony = (ImageView) findViewById(R.id.mymony);
		myapply = (ImageView) findViewById(R.id.myapply);
		mycard = (ImageView) findViewById(R.id.mycard);
		mygongzi = (ImageView) findViewById(R.id.mygongzi);
		mygongzi.setOnClickListener(this);
		tongzhibtn = (ImageView) findViewById(R.id.tongzhibtn);
		tongzhibtn.setOnClickListener(this);
		serchboxbtn = (ImageView) findViewById(R.id.serchboxbtn);
		serchboxbtn.setOnClickListener(this);
		serchText = (EditText) findViewById(R.id.serch_text);
		serchText.setText("");
		erweima = (ImageView) findViewById(R.id.erweima);
		erweicode = (ImageView) findViewById(R.id.erweicode);
		erweima.setOnClickListener(this);
		basicbtn.setOnClickListener(this);
		loginbtn.setOnClickListener(this);
		aboutbtn.setOnClickListener(this);
		mymony.setOnClickListener(this);
		myapply.setOnClickListener(this);
		mycard.setOnClickListener(this);
		// Both default to the empty string; the card branch of onClick treats an empty value as
		// not logged in.
		password = PreferenceUtils.getPrefString(this, "password", "");
		userString = PreferenceUtils.getPrefString(this, "account", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basicinfo:// 基本资料
			intent = new Intent(this, userBasicActivity.class);
			startActivity(intent);
			break;
		case R.id.loginbtn:// 登录注册
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.about_layout:// 关于我们
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		// This URL already holds qtno, so gotoweb passes it on unchanged.
		case R.id.tongzhibtn:// 通知公告
			query = "http://service.example/mobile/qudao2/qudao/msginfo.aspx?qtno="
					+ userString + "&pwd="
					+ EncryptionHttp.encryption(password);
			gotoweb(query, "通知公告");
			break;
		// This URL and the next two have no query, so gotoweb appends qtno and pwd to them.
		case R.id.mygongzi:
			query = "http://service.example/mobile/qudao2/registerGong.aspx";
			gotoweb(query, "工资卡");
			break;
		case R.id.mymony:// 我的收入
			query = "http://service.example/mobile/qudao/mysr.aspx";
			gotoweb(query, "我的收入");
			break;
		case R.id.myapply:// 我的申请
			query = "http://service.example/mobile/qudao/myap.aspx";
			gotoweb(query, "我的申请");
			break;
		case R.id.mycard:// 我的卡包
			// There are three paths. If both card fields are filled, MyCard opens at once; if the
			// account or password is missing, the MemberCard form opens. Otherwise
			// XXService.getMyCard runs on this thread and the fields are checked again, falling
			// back to the form if either is still empty.
			if (StringUtil.kaming.length() > 0
					&& StringUtil.kadate.length() > 0) {
				intent = new Intent(this, MyCard.class);
				// The keys result1 and youxiaoqString carry kaming and kadate; MemberCard.mycard
				// launches MyCard with the same keys.
				intent.putExtra("result1", StringUtil.kaming);
				intent.putExtra("youxiaoqString", StringUtil.kadate);
				startActivity(intent);
			} else if (TextUtils.isEmpty(password)
					|| TextUtils.isEmpty(userString)) {
				intent = new Intent();
				intent.setClass(this, MemberCard.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "会员卡");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				XXService.getMyCard(userString, password);
				if (StringUtil.kaming.length() > 0
						&& StringUtil.kadate.length() > 0) {
					intent = new Intent(this, MyCard.class);
					intent.putExtra("result1", StringUtil.kaming);
					intent.putExtra("youxiaoqString", StringUtil.kadate);
					startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(this, MemberCard.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "会员卡");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		case R.id.erweima://  二维码
			intent=new Intent(this,MipcaActivityCapture.class);
			startActivity(intent);
			break;
		case R.id.serchboxbtn:// 搜索功能
			String name=serchText.getText().toString();
			try {
				// Encodes the search text as UTF-8 for the tname parameter; every Java platform
				// must support UTF-8, so the catch leaves name raw only in principle.
				name=URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			query = "http://service.example/mobile/qudao/search.aspx?tname="+name+"&qtno="
					+ userString + "&pwd="
					+ EncryptionHttp.encryption(password);
			gotoweb(query, "搜索");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and starts the WebBrowser intent on a new thread. A URL containing qtno= is passed
	 * unchanged, and any other gets the credentials appended, so .../mysr.aspx becomes
	 * .../mysr.aspx?qtno=<account>&pwd=<encrypted password>. The bundle also carries the title and
	 * the tag qds.
	 */
	private void gotoweb(final String url, final String title) {
		
		new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(MemberActivity.this, WebBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", url.contains("qtno=") ? url : url + "?qtno=" + userString + "&pwd="
						+ EncryptionHttp.encryption(password));
				bundle.putString("tag", "qds");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		}.start();
	}

	/**
	 * Decodes each drawable through BitmapHelp.readBitMap and assigns it, reusing one local
	 * variable; bg becomes the settings area's background through ImageTools. This needs initView
	 * to have run first.
	 */
	protected void setthemes() {
		Bitmap image1 = new BitmapHelp().readBitMap(this, R.drawable.bg);
		personSetting.setBackgroundDrawable(ImageTools
				.bitmapToDrawable(image1));
		image1 = new BitmapHelp().readBitMap(this, R.drawable.basicinfo);
		basicbtn.setImageBitmap(image1);
		image1 = new BitmapHelp().readBitMap(this, R.drawable.loginimg);
		loginbtn.setImageBitmap(image1);
		image1 = new BitmapHelp().readBitMap(this, R.drawable.myabout);
		aboutbtn.setImageBitmap(image1);
		image1 = new BitmapHelp().readBitMap(this, R.drawable.myapply);
		myapply.setImageBitmap(image1);
		image1 = new BitmapHelp().readBitMap(this, R.drawable.mymony);
		mymony.setImageBitmap(image1);
		image1 = new BitmapHelp().readBitMap(this, R.drawable.cardimg);
		mycard.setImageBitmap(image1);
		image1 = new BitmapHelp().readBitMap(this, R.drawable.gongzicard);
		mygongzi.setImageBitmap(image1);
	}

	/**
	 * Does not call super, so back skips the default finish of this page and goes straight to
	 * XXApp.exit.
	 */
	@Override
	public void onBackPressed() {
		XXApp.getInstance().exit();
	}

}
