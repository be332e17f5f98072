/*
 * Lets the user change the account password. onClick checks the form fields in a fixed order and
 * only then calls changePassword. changePassword encrypts the old and new passwords and sends
 * them, with the stored account name, as an HTTP GET on a background thread. The server's reply is
 * parsed as an integer result code and delivered to mHandler on the main thread, which shows a
 * dialog for it and re-enables the submit button. The close button, the return button and the back
 * key all open LoginActivity through gotofinishAct.
 */
package com.obvivex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.T;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p><b>【描述】</b><br>
 * 修改密码<br>
*/
public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	
	TextView titleTV;
	EditText oldPasswd;
	EditText userNickname;
	EditText userPasswd;
	EditText ensurePasswd;
	String oldpassword;
	String ensurepasswordString;
	
	EditText userPhone;
	EditText userEmail;
	Button submitBtn;
	Button closeBtn;
	ImageView returnbtn;
	String passvalue;
	String passwd;
	LinearLayout relatorly;
	protected String flag;
	protected String flag1;
	protected String flag2;


	/** 当前主题. */
	private int mTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获取当前主题
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.changepassword);
		initView();

	}

	public void initView() {
		XXApp.getInstance().addActivity(this);
		relatorly = (LinearLayout) findViewById(R.id.relatorly);
		Bitmap	image = new BitmapHelp().readBitMap(this, R.drawable.relator);
		relatorly.setBackgroundDrawable(ImageTools.bitmapToDrawable(image));
		
		oldPasswd=(EditText)findViewById(R.id.oldpassword);
		userPasswd = (EditText) findViewById(R.id.user_password);
		ensurePasswd=(EditText)findViewById(R.id.ensure_password);
		titleTV = (TextView) findViewById(R.id.ivtitlename);
		titleTV.setText("修改密码");
		userPhone = (EditText) findViewById(R.id.user_private_phone);
		userEmail = (EditText) findViewById(R.id.user_email);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		closeBtn = (Button) findViewById(R.id.close_btn);

		submitBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			oldpassword=oldPasswd.getText().toString();
			passwd = userPasswd.getText().toString();
			ensurepasswordString=ensurePasswd.getText().toString();
			// Validation stops at the first failed check, in this order: old password present, old
			// password equal to the stored one, new password present, word characters only, length
			// 6 to 18, different from the old password, confirmation present, confirmation equal.
			// For example, "abc12" passes the character check but fails the length check.
			if(oldpassword.equals("")){
				Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
				break;
			}
			else{
				// The old password is compared as plain text with the value stored under the
				// "password" preference.
				String ps = PreferenceUtils.getPrefString(ChangePasswordActivity.this,"password", "");
				if(oldpassword.equals(ps)){
					if (passwd.equals("")) {
						Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT)
								.show();
						break;
					} 
					else {
						if(!isPassword(passwd)){
							T.show(this, "新密码是由字母、数字、下划线组成，长度为6-18位", 6);
							break;
						}
						if (!((passwd.length() >= 6) && (passwd.length() <= 18))) {
							
							T.show(this, "新密码长度应为6-18位", 3);
							break;
						} else {
							
							if(passwd.equals(oldpassword)){
								Toast.makeText(this, "新密码和旧密码相同，请重新输入",Toast.LENGTH_SHORT).show();
								break;
							}
							else{
								if (ensurepasswordString.equals("")) {
									Toast.makeText(this, "请输入确认新密码",Toast.LENGTH_SHORT).show();
									break;
								}
								else{
									if(!passwd.equals(ensurepasswordString)){
										Toast.makeText(this, "新密码和确认密码输入不一致",Toast.LENGTH_SHORT).show();
										break;
									}
									else{
										// Submit stays disabled until mHandler has handled the
										// reply, so a second request cannot be sent meanwhile.
										changePassword();
										submitBtn.setEnabled(false);
										break;
									}
								}
							}
							
						}
					}
				}
				else{
					Toast.makeText(this, "原密码输入错误",Toast.LENGTH_SHORT).show();
					break;
				}
			}
		case R.id.close_btn:
			mHandler.post(gotofinishAct);
			break;
		case R.id.show_left_fragment_btn:
			mHandler.post(gotofinishAct);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The network call runs off the main thread. The response body is expected to be a decimal
	 * integer, which is posted to mHandler as msg.what.
	 */
	private void readContentFromGet(final String URL) {

		new Thread(new Runnable() {

			public void run() {
				String r = EncryptionHttp.executeHttpGet(URL);
				Looper.prepare();
				mHandler.sendEmptyMessage(Integer.valueOf(r));
			}
		}).start();
	}

	public void changePassword() {
		try {
			String oldPassword = oldPasswd.getText().toString();
			// The old and new passwords both go through EncryptionHttp.encryption before they are
			// placed in the query. The account name is URL-encoded as UTF-8.
			oldPassword = EncryptionHttp.encryption(oldPassword);
			
			passvalue = userPasswd.getText().toString();
			passvalue = EncryptionHttp.encryption(passvalue);
			
			String usr = URLEncoder.encode(PreferenceUtils.getPrefString(ChangePasswordActivity.this, "account", ""), "utf-8");
			String query = "username=" + usr
					+"&oldpassword" + "=" +oldPassword
					+"&password" + "=" +passvalue;
			// Adds the service endpoint and type=update in front of the username, oldpassword and
			// password parameters.
			query = "http://203.0.113.10:9090/plugins/userService/userservice?type=update&secret=YOUR_SECRET&" + query;
			readContentFromGet(query);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Result code 0 means success, -2 means the server is under maintenance, and any other
		// value is treated as a failed change.
		public void handleMessage(Message msg) {
			int result = msg.what;
			if (result == 0) {

				new AlertDialog.Builder(ChangePasswordActivity.this)
						.setMessage("密码修改成功！").setTitle("提示")
						.setCancelable(false)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// The new password is saved as plain text whichever button
										// is pressed, so the next comparison in onClick uses it.
										// Only the positive button also goes on to LoginActivity.
										PreferenceUtils.setPrefString(ChangePasswordActivity.this,"password", passwd);
										Intent intent=new Intent(ChangePasswordActivity.this,LoginActivity.class);
										startActivity(intent);
										finish();
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										PreferenceUtils.setPrefString(ChangePasswordActivity.this,"password", passwd);
									}
								}).show();
			} 
			else if(result == -2) {
				new AlertDialog.Builder(ChangePasswordActivity.this)
						.setMessage("服务器正在维护，请换个时间重试")
						.setTitle("网络故障")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} 
			else {
				new AlertDialog.Builder(ChangePasswordActivity.this)
						.setMessage("密码修改失败，请检查你的原密码是否正确")
						.setTitle("密码修改失败")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			// Reached after every result code, so the submit button disabled in onClick is always
			// re-enabled.
			submitBtn.setEnabled(true);
		}
	};
	/**
	 * Opens LoginActivity rather than simply returning, then finishes this screen.
	 */
	Runnable gotofinishAct=new Runnable() {
		@Override
		public void run() {
			Intent intent=new Intent(ChangePasswordActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};
	@Override
	public void onBackPressed() {
		mHandler.post(gotofinishAct);
	}
	public static boolean isPassword(String pwd) {
        // Without flags, \w matches only ASCII letters, digits and underscore, and + rejects an
        // empty string. So "abc_12" returns true, while "abc-12" and "" return false.
        Pattern p = Pattern.compile("^\\w+$");
        Matcher m = p.matcher(pwd);
        return m.matches();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}


}
