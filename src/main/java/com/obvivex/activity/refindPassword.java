/*
 * Password-recovery screen: the user enters an account number and a phone number, requests a check
 * code from the user service by HTTP GET, and the code returned inside a <result> element is kept
 * in verifiCode and sent to the phone through an SMS gateway. The same request starts a 60-second
 * countdown on the request button. Submitting compares the typed code with the kept one and
 * requires the countdown to still be running before calling the refindpassword service. On a "0"
 * reply it opens LoginActivity and finishes. The close, return and back actions also open
 * LoginActivity and finish.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivex.Image.ImageTools;
import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.manager.PreferenceHelper;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.T;
import com.obvivex.util.TimeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class refindPassword extends Activity implements View.OnClickListener{

	EditText phoneNumber;
	EditText numberQianqu;
	EditText verificationCode;
	TextView titleTV;
	Button verCodeBtn;
	Button submitBtn;
	Button closeBtn;
	ImageView returnbtn;
	/**
	 * Holds the code parsed from the last successful check-code reply; it is null until then, so a
	 * submit before any request fails the equality check with the wrong-code message.
	 */
	String verifiCode;
	String passvalue;
	String password;
	//点击时间
	String onclickTime = null;
	//当前时间
	String currentTime=null;
	String rString;
	boolean isTime=false;
	private Handler myhandler;
	LinearLayout relatorly;
	
	//主题类型
	private int mTheme;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved theme must be applied before super.onCreate and setContentView, or the layout
		// inflates with the default theme.
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		// Created before initView so the timer exists before any click can call start; 60000 ms
		// total with a tick every 1000 ms.
		time = new TimeCount(60000, 1000);
		initView();
		myhandler = new Handler();
	}
	public void initView(){
		XXApp.getInstance().addActivity(this);
		relatorly=(LinearLayout) findViewById(R.id.relatorly);
		BitmapHelp help = new BitmapHelp();
		Bitmap b = help.readBitMap(this, R.drawable.relator);
		// Loads the background through BitmapHelp into a Bitmap and wraps it as a Drawable for the
		// layout.
		relatorly.setBackgroundDrawable(ImageTools.bitmapToDrawable(b));
		phoneNumber = (EditText) findViewById(R.id.number_phone);
		numberQianqu = (EditText) findViewById(R.id.number_qianqu);
		verificationCode = (EditText) findViewById(R.id.verification_code);
		titleTV=(TextView)findViewById(R.id.ivtitlename);
		titleTV.setText("找回密码");
		verCodeBtn = (Button) findViewById(R.id.verification_code_btn);
		
		submitBtn = (Button) findViewById(R.id.submit_btn);
		closeBtn=(Button) findViewById(R.id.close_btn);
		submitBtn.setOnClickListener(this);
		verCodeBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
	}
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.verification_code_btn:
			isTime=true;
			String qiantongnumber = numberQianqu.getText().toString();
			String phonenumber = phoneNumber.getText().toString();
			// Each empty-field check breaks out of the switch, so no request is sent unless both
			// fields hold text.
			if (qiantongnumber.equals("")) {
				Toast.makeText(this, "请输入千通号", Toast.LENGTH_SHORT).show();
				break;
			}if (phonenumber.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			String checkCodeUrl = "http://203.0.113.10:9090/plugins/userService/userservice?type=getcheckcode&secret=YOUR_SECRET&username="+qiantongnumber+"&phone="+phonenumber;
			String r = EncryptionHttp.executeHttpGet(checkCodeUrl);
			// The service answers "-1043" when the account number and phone do not match; "-909"
			// is handled further down as a network failure.
			if ("-1043".equals(r)) {
				Toast.makeText(this, "千通号或手机号码有误", Toast.LENGTH_SHORT).show();
				break;
			}
			if(r.contains("<result>")&&r.contains("</result>")){
			// Skips the 8 characters of "<result>" and cuts at "</result>", e.g.
			// "<result>4821</result>" leaves "4821".
			verifiCode =r.substring(r.indexOf("<result>")+8);
			verifiCode = verifiCode.substring(0, verifiCode.indexOf("</result>"));
			onclickTime=TimeUtil.getTime2(System.currentTimeMillis());
			// The countdown only starts after a code was actually parsed, so failed requests leave
			// the button usable.
			time.start();//开始验证码计数
			try {
				readContentFromGet(verifiCode.trim());
			} catch (IOException e) {
				e.printStackTrace();
			}//发送到手机
			break;
			}
			if("-909".equals(r)){
				T.show(refindPassword.this, "请检查您的网络设置", 6);
				break;
			}
			Toast.makeText(this, "请求验证码失败，请检查你的千通号和手机号是否正确", Toast.LENGTH_SHORT).show();
			break;
		case R.id.submit_btn:
			// Disabled to block repeat taps while the request runs; every exit path below enables
			// it again.
			submitBtn.setEnabled(false);
			String username = numberQianqu.getText().toString();
			String number = phoneNumber.getText().toString();
			String verification = verificationCode.getText().toString();
			if (verification.equals("")) {
				submitBtn.setEnabled(true);
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!(verification.equals(verifiCode))) {
				submitBtn.setEnabled(true);
				Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
				break;
			}
			// The button shows this idle label only before the first request or after
			// TimeCount.onFinish, so a match here means the code has expired.
			if (verCodeBtn.getText().equals("获取验证码")) {
				submitBtn.setEnabled(true);
				Toast.makeText(this, "验证码过期，请重新获取", Toast.LENGTH_SHORT).show();
				break;
			}
			String querys = "http://203.0.113.10:9090/plugins/userService/userservice?type=refindpassword&secret=YOUR_SECRET&username="+username+"&phone="+number;
			rString=EncryptionHttp.executeHttpGet(querys);
			// "0" means the reset succeeded; the "change" extra is passed to LoginActivity.
			if ("0".equals(rString)) {
			
				T.show(refindPassword.this, "密码找回成功",3);
				Intent intent=new Intent(refindPassword.this, LoginActivity.class);
				intent.putExtra("change", "change");
				startActivity(intent);
				finish();
			} else if ("-1043".equals(rString)) {
				T.show(refindPassword.this, "手机号或千通号错误",3);
			} else {
				T.show(refindPassword.this, "密码找回失败",3);
			}
			submitBtn.setEnabled(true);
			break;
		case R.id.close_btn:
			Intent intent=new Intent(refindPassword.this, LoginActivity.class);
			startActivity(intent);
			finish();

			break;
			case R.id.show_left_fragment_btn:
				// Posting to the handler runs the navigation after this click callback returns.
				myhandler.post(gotofinishAct);
			break;
		default:
			break;
		}
	}
	
	Runnable gotofinishAct=new Runnable() {
		
		@Override
		public void run() {
			Intent intent=new Intent(refindPassword.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Drives the request button: each tick disables it and shows the whole seconds left, e.g.
	 * 42500 ms left shows 42, and finishing restores the idle label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			verCodeBtn.setText("");
			verCodeBtn.setText("获取验证码");
			verCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			verCodeBtn.setClickable(false);
			verCodeBtn.setText("请重新获取验证码" + millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Cancelled in onDestroy so no tick or finish callback touches the button after the activity
	 * is gone.
	 */
	private TimeCount time;
	/**
	 * 通过短信接口把验证码发送到手机（GET方式请求）
	 * */
	public void readContentFromGet(String vericode) throws IOException {
		
		String query = null;
		try {
			// Every query value is URL-encoded as UTF-8; the content parameter is the fixed prefix
			// followed directly by the code.
			String number=(URLEncoder.encode(phoneNumber.getText().toString().trim(), "utf-8"));
			String verification=(URLEncoder.encode(vericode.trim(), "utf-8"));
			String contentString=(URLEncoder.encode("您的手机确认码为","utf-8"));
			String mtitle=(URLEncoder.encode("千渠通找回密码","utf-8"));
			query = "key=YOUR_SMS_KEY&"+"pwd=YOUR_SMS_PASSWORD&"+"mobiles="+number+"&"+"title="+mtitle+"&"+
					"content="+contentString+verification+"&"+"sendtime="+TimeUtil.getTime1(System.currentTimeMillis());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    String querystring="http://sms-gateway.example/QQSms/smssend.ashx?"+query;
	// The gateway reply is not read, so a send failure is not reported to the user.
	EncryptionHttp.executeHttpGet(querystring);
	}
	
	public void onBackPressed() {
		// Replaces the default back behaviour: back opens LoginActivity before finishing instead
		// of only closing.
		myhandler.post(gotofinishAct);
	}
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks stop once the screen is destroyed.
		time.cancel();
		System.gc();
	}
	
}
