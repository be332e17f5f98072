/*
 * Lets the signed-in user bind a real name and ID number to the account stored in preferences.
 * onCreate applies the saved theme, injects the annotated view, wires buttons in initView, and in
 * initData locks the fields when StringUtil already holds values. Submit validates the input, then
 * sends a GET with the encrypted password and the URL-encoded name and number. A reply of "0"
 * counts as success and updates StringUtil. Every way out posts gotofinishAct, which opens
 * userBasicActivity.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obvivex.Image.ImageTools;
import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.BitmapHelp;
import com.obvivex.entity.StringUtil;
import com.obvivex.fragment.userBasicActivity;
import com.obvivex.manager.PreferenceHelper;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.T;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class bandcardActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreate, so initView must run after it.
	 */
	@ViewInject(R.id.relator12)
	LinearLayout relatorlayout;

	private int mTheme;
	Button close;
	
	EditText realname;
	EditText idcardno;
	String idcard_no;
	String real_name;
	String uid;
	Button submit;
	ImageView returnbtn;
	Handler myhandler;
	private TextView mTitleNameView;
	String password;
	String pwdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 加载
		// The theme is set before super.onCreate so the window uses it.
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.bandcard);
			ViewUtils.inject(this);
			initView();
			initData();
		} catch (Exception e) {

			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
		myhandler=new Handler();
	}

	public void initView() {
		
		Bitmap bm= new BitmapHelp().readBitMap(this, R.drawable.relator);
		relatorlayout.setBackgroundDrawable(ImageTools.bitmapToDrawable(bm));
		
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("实名绑定");
		idcardno=(EditText) findViewById(R.id.idcardno);
		realname=(EditText) findViewById(R.id.real_name);
		
		submit = (Button) findViewById(R.id.submit_btn1);
		submit.setOnClickListener(this);
		close = (Button) findViewById(R.id.close_btn1);
		close.setOnClickListener(this);
		
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
	}

	public void initData() {
		
		XXApp.getInstance().addActivity(this);
		uid = PreferenceUtils.getPrefString(this, "account", "");
		pwdString = PreferenceUtils.getPrefString(this, "password", "");
		// A stored ID fills and disables both fields, with a prefix string before the number.
		if(!StringUtil.idcard.equals("")){
			idcardno.setText(getString(R.string.idcardyc)+StringUtil.idcard);
			idcardno.setEnabled(false);
		
			realname.setText(StringUtil.idname);
			realname.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn1:
			// Disabled while handling. Every path enables it again before break.
			submit.setEnabled(false);
			 real_name = realname.getText().toString();
			 idcard_no = idcardno.getText().toString();
		
			// Applies only when no ID is stored. The number must pass isIdcardno and the name must
			// not be empty.
			if (!idcard_no.equals("") && StringUtil.idcard.length() == 0) {
				if (!isIdcardno(idcard_no)) {
					T.show(this, "身份证号格式不正确", 3);
					
					submit.setEnabled(true);
					break;
				}
				if (real_name.equals("")) {
					T.show(this, "请填写您的真实姓名", 3);
					
					submit.setEnabled(true);
					break;
				}
			}
			// A name typed with no number, while no name is stored, asks for the number.
			if (!real_name.equals("") && StringUtil.idname.length() == 0 && idcard_no.equals("")) {
				T.show(this, "请输入您的身份证号", 3);
				
				submit.setEnabled(true);
				break;
			}
		
			try {
			 password = EncryptionHttp.encryption(pwdString);
			
			// The request goes out only when no ID is stored and both fields are filled; otherwise
			// submit ends here.
			if(StringUtil.idcard.length()==0&&StringUtil.idcard.length()==0&&!real_name.equals("")&&!idcard_no.equals("")){
				String path = uid + "&pwd=" + password + "&realname="+URLEncoder.encode(real_name, "UTF-8")+"&idcard="+URLEncoder.encode(idcard_no, "UTF-8");
				 String urlPath="http://pay.memberclub.example/qqmem/usermem.ashx?op=editidcard&userno=" + path;
				
			// Called synchronously. The reply text "0" means success.
			if(EncryptionHttp.executeHttpGet(urlPath).equals("0")){
				
					// Keeps the characters from index 10 on, so an 18-character number leaves its
					// last 8.
					StringUtil.idcard=idcard_no.substring(10);
					StringUtil.idname=real_name;
					T.show(this, "身份信息验证成功", 3);
					submit.setEnabled(true);
				}else{
					T.show(this, "身份信息验证失败", 3);
					submit.setEnabled(true); 
				}
			}
			}catch (Exception e) {
				// Failures in encryption, encoding or the request all report failure.
				e.printStackTrace();
				T.show(this, "身份信息验证失败", 3);
			}
			submit.setEnabled(true);
			break;
		case R.id.close_btn1:
			
			myhandler.post(gotofinishAct);
			break;
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;

		default:
			break;
		}

	}
	

	@Override
	public void onBackPressed() {
		
		myhandler.post(gotofinishAct);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Used by close, the return icon and back. It opens userBasicActivity, then finishes.
	 */
	Runnable gotofinishAct = new Runnable() {

		public void run() {
			
			Intent intent = new Intent(bandcardActivity.this, userBasicActivity.class);
			startActivity(intent);
			bandcardActivity.this.finish();
		}
	};
	public boolean isIdcardno(String str) {

		// matches() needs the whole string: 17 digits and one digit or letter. For example, 17
		// digits plus "X" passes, while 16 digits plus "X" fails.
		Pattern pattern = Pattern.compile("(\\d{17}[0-9a-zA-Z])");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
}
