/*
 * Shows the signed-in user's membership card: a card picture, the card number and validity date
 * drawn one character at a time from drawables, the holder's name and id, and an image fetched
 * over HTTP into erweimaview. onCreate reads the account and password through initView, then asks
 * loadHandler to fetch that image. It calls mycard only while StringUtil.kaming is null, and
 * mycard caches the parsed server reply in StringUtil's static fields. initData then renders from
 * intent extras, falling back to those statics. The back key and the left title button finish the
 * screen through myhandler; the right button opens ExplainActivity.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.entity.StringUtil;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.Utils;

import java.lang.reflect.Field;

public class MyCard extends Activity implements View.OnClickListener {

	private String result;
	/**
	 * Injected by ViewUtils.inject in onCreate; every other view is looked up by hand in initView.
	 */
	@ViewInject(R.id.card_pic)
	ImageView cardPicture;
	ImageView cardNo,cardDate,returnbtn,explain;
	TextView username,idcard;
	private String cardDateString;
	private String cardNoString;
	private String cardName="";
	/**
	 * Static, so the last parsed holder values are shared by every instance of this screen.
	 */
	private static String holderName="";
	private static String holderId="";
	ImageView cardNo1,cardDate1,cardNo2,cardDate2,cardNo3,cardDate3
	,cardNo4,cardDate4,cardNo5,cardDate5,cardNo6,cardDate6,cardNo7,cardDate7
	,cardNo8,cardDate8,cardNo9,cardDate9,cardNo10;
	private TextView titleTV;
	ImageView erweimaview;
	String userno;
	String password;
	String youxiaoqString="";
	/**
	 * Built during construction on the main thread, so its messages run on the main looper.
	 */
	Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Needs userno and password from initView; this URL carries the account and
					// the password after EncryptionHttp.encryption.
					String url = "http://pay.cardclub.example/mobile/qudao/qrhy.aspx?qtno="
							+ userno
							+ "&pwd="
							+ EncryptionHttp.encryption(password);
					Bitmap bitmap = EncryptionHttp.getHttpBitmap(url);
					erweimaview.setImageBitmap(bitmap);
				} catch (Exception e) {
					// A failed fetch is only logged, and erweimaview keeps its layout content.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.huiyuan_layout);
			ViewUtils.inject(this);
			XXApp.getInstance().addActivity(this);
			// initView must run first: it fills userno and password, which both the handler and
			// mycard use.
			initView();
			// This thread only posts message 1; the image fetch itself runs later in
			// handleMessage, on the main looper.
			new Thread() {
				public void run() {
					loadHandler.sendEmptyMessage(1);
					
				}
			}.start();
			
			// Server data is fetched only while the card name has not been cached, so later
			// openings reuse the StringUtil values.
			if (StringUtil.kaming==null) {
				mycard();
			}
			initData();
				
			
		} catch (Exception e1) {
			XXApp.getInstance().exit();
			new Thread(){
				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
		// Created after the try/catch, so onClick and onBackPressed have a handler once onCreate
		// returns.
		myhandler=new Handler();

	}

	public void initView(){
		userno = PreferenceUtils.getPrefString(MyCard.this, "account", "");
		password = PreferenceUtils.getPrefString(MyCard.this,
				"password", "");
		erweimaview=(ImageView) findViewById(R.id.erweimaview);
		username=(TextView) findViewById(R.id.username);
		idcard=(TextView) findViewById(R.id.id);
		titleTV=(TextView) findViewById(R.id.ivTitleName);
		cardNo=(ImageView) findViewById(R.id.cardNo);
		cardDate=(ImageView) findViewById(R.id.card_date);
		cardNo1=(ImageView) findViewById(R.id.imageView1);
		cardDate1=(ImageView) findViewById(R.id.imageView11);
		cardNo2=(ImageView) findViewById(R.id.imageView2);
		cardDate2=(ImageView) findViewById(R.id.imageView12);
		cardNo3=(ImageView) findViewById(R.id.imageView3);
		cardDate3=(ImageView) findViewById(R.id.imageView13);
		cardNo4=(ImageView) findViewById(R.id.imageView4);
		cardDate4=(ImageView) findViewById(R.id.imageView14);
		cardNo5=(ImageView) findViewById(R.id.imageView5);
		cardDate5=(ImageView) findViewById(R.id.imageView15);
		cardNo6=(ImageView) findViewById(R.id.imageView6);
		cardDate6=(ImageView) findViewById(R.id.imageView16);
		cardNo7=(ImageView) findViewById(R.id.imageView7);
		cardDate7=(ImageView) findViewById(R.id.imageView17);
		cardNo8=(ImageView) findViewById(R.id.imageView8);
		cardDate8=(ImageView) findViewById(R.id.imageView18);
		cardNo9=(ImageView) findViewById(R.id.imageView9);
		cardDate9=(ImageView) findViewById(R.id.imageView19);
		cardNo10=(ImageView) findViewById(R.id.imageView10);
		titleTV.setText("会员卡");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		explain=(ImageView) findViewById(R.id.show_right_fragment_btn);
		explain.setVisibility(View.VISIBLE);
		explain.setOnClickListener(this);
	}
	// Response is split on "|" into card name, validity date, holder name and id card number.
	public void mycard() {
		String query = "&userno="+userno+"&pwd="+Utils.encryption(password);
		String result=EncryptionHttp.executeHttpGet("http://pay.cardclub.example/qqmem/usermem.ashx?op=loginmdata"+query);

		if(result.length()>14 && result.contains("|")){
			cardName = result.substring(0, result.indexOf("|"));
			// replace removes each occurrence of the segment plus its separator, which drops the
			// leading one here.
			result=result.replace(cardName+"|", "");
			if(result.contains("|")){
				youxiaoqString=result.substring(0, result.indexOf("|"));
				result=result.replace(youxiaoqString+"|", "");
				if (result.contains("|")) {
					holderName=result.substring(0, result.indexOf("|"));
					holderId=result.replace(holderName+"|", "");
				}else{
					holderName = "";
					holderId = "";
				}
			}else{
				// A reply with only two fields keeps the remainder as the validity string and
				// blanks the holder fields.
				holderName = "";
				holderId = "";
				youxiaoqString=result;
			}
			StringUtil.idcard=holderId;
			StringUtil.idname=holderName;
			StringUtil.kaming=cardName;
			StringUtil.cardno=userno;
			StringUtil.kadate=youxiaoqString;
		}
	}

	public void initData() {
		String id = StringUtil.idcard;
		String name = StringUtil.idname;
		// Labels are set only for non-empty values; otherwise the layout text stays.
		if (id.length()!=0 ) {
			idcard.setText(getString(R.string.idcard)+getString(R.string.idcardyc)+id);
		} 
		if (name.length()!=0) {
			username.setText(getString(R.string.zsxingming)+name);
		}
		
		try {
			Intent intent=getIntent();
			result=intent.getStringExtra("result1");
			cardDateString=intent.getStringExtra("youxiaoqString");
			
			// An intent extra wins over the cache, and an empty kadate falls back to kadate1.
			if (cardDateString==null) {
				
				if (StringUtil.kadate.length()>0) {
					cardDateString=StringUtil.kadate;
				}else {
					cardDateString=StringUtil.kadate1;
				}
			}
			if(result!=null){
				// The card name doubles as a drawable name; getReflect turns it into a resource id
				// for BitmapHelp.
				image=new BitmapHelp().readBitMap(MyCard.this,
						getReflect(result));
				cardPicture.setImageBitmap(image);
			}else{
				// An empty cached kaming falls back to kaming1.
				if (StringUtil.kaming.length()>0) {
					result=StringUtil.kaming;
				}else {
					result=StringUtil.kaming1;
				}
				
				image=new BitmapHelp().readBitMap(MyCard.this,
						getReflect(result));
				cardPicture.setImageBitmap(image);
			}


			cardNoString=StringUtil.cardno;
			if (cardNoString==null) {
				cardNoString=StringUtil.cardno;
			}
			// Each character c is shown by the drawable named "s"+c. For "123", cardNo gets s1,
			// cardNo1 gets s2 and cardNo2 gets s3. Only the first 11 characters have a view.
			for (int x = 0; x < cardNoString.length(); x++) {
				String digitName="s"+cardNoString.charAt(x);
				if (x==0) {
					cardNo.setBackgroundResource(getReflect(digitName));
				}else if (x==1) {
					cardNo1.setBackgroundResource(getReflect(digitName));
				}else if (x==2) {
					cardNo2.setBackgroundResource(getReflect(digitName));
				}else if (x==3) {
					cardNo3.setBackgroundResource(getReflect(digitName));
				}else if (x==4) {
					cardNo4.setBackgroundResource(getReflect(digitName));
				}else if (x==5) {
					cardNo5.setBackgroundResource(getReflect(digitName));
				}else if (x==6) {
					cardNo6.setBackgroundResource(getReflect(digitName));
				}else if (x==7) {
					cardNo7.setBackgroundResource(getReflect(digitName));
				}else if (x==8) {
					cardNo8.setBackgroundResource(getReflect(digitName));
				}else if (x==9) {
					cardNo9.setBackgroundResource(getReflect(digitName));
				}else if (x==10) {
					cardNo10.setBackgroundResource(getReflect(digitName));
				}
			}

			for (int y = 0; y < cardDateString.length(); y++) {
				String digitName="s"+cardDateString.charAt(y);
				if (y==0) {
					cardDate.setBackgroundResource(getReflect(digitName));
				}else if (y==1) {
					cardDate1.setBackgroundResource(getReflect(digitName));
				}else if (y==2) {
					cardDate2.setBackgroundResource(getReflect(digitName));
				}else if (y==3) {
					cardDate3.setBackgroundResource(getReflect(digitName));
				}else if (y==4) {
					// Positions 4 and 7 always get drawable g, whatever the character, while the
					// other positions follow the text. Only the first 10 characters are shown.
					cardDate4.setBackgroundResource(R.drawable.g);
				}else if (y==5) {
					cardDate5.setBackgroundResource(getReflect(digitName));
				}else if (y==6) {
					cardDate6.setBackgroundResource(getReflect(digitName));
				}else if (y==7) {
					cardDate7.setBackgroundResource(R.drawable.g);
				}else if (y==8) {
					cardDate8.setBackgroundResource(getReflect(digitName));
				}else if (y==9) {
					cardDate9.setBackgroundResource(getReflect(digitName));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Looks up a drawable resource id by its field name; 0 if not found.
	public int getReflect(String result) {
		Field field = null;
		try {
			field = R.drawable.class.getField(result);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// If the lookup failed, field is null and getInt throws; that is caught too, so 0 is
		// returned. setBackgroundResource(0) removes the background.
		int resourceId = 0;
		try {
			resourceId = field.getInt(new R.drawable());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resourceId;
	}

	Bitmap image=null;
	/**
	 * Passes the card name held in result to ExplainActivity and closes this screen.
	 */
	Runnable gotoExplainAct=new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(MyCard.this, ExplainActivity.class);
			intent.putExtra("result", result);
			startActivity(intent);
			finish();

		}
	};
	Runnable gotofinishAct=new Runnable() {

		@Override
		public void run() {
			finish();
		}
	};
	private Handler myhandler;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			// Both buttons post to myhandler, so the action runs after the current click finishes.
			myhandler.post(gotofinishAct);
			break;
		case R.id.show_right_fragment_btn:
			myhandler.post(gotoExplainAct);

			break;
		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// Overrides default back handling with the same finish action as the left button.
		myhandler.post(gotofinishAct);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a request to the garbage collector after teardown.
		System.gc();
	}
}
