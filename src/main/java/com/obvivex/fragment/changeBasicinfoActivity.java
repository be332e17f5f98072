/*
 * Screen for editing a member's basic info. It prefills four fields from intent extras and reads
 * the stored account and password. On submit it sends one GET carrying the MD5 of the password and
 * the URL-encoded fields. A reply of "0" clears the cached Utils.users and reopens
 * userBasicActivity with a "changbasic" extra; any other reply shows a toast. Back and the
 * title-bar button both return to userBasicActivity through a posted runnable.
 */
package com.obvivex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.manager.PreferenceHelper;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.T;
import com.obvivex.util.Utils;

import java.net.URLEncoder;

public class changeBasicinfoActivity extends Activity implements
		View.OnClickListener {

	private int mTheme;
	EditText changeName;
	EditText changeNick;
	EditText changeEmail;
	EditText changePhone;
	Button submit;
	ImageView returnbtn;
	Handler myhandler;
	private TextView mTitleNameView;
	String uid;
	String pwdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 加载
		// The theme has to be set before super.onCreate and setContentView for the inflated layout
		// to use it.
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_changebasic);
			initView();
			initData();
		} catch (Exception e) {

			// Any failure while building the screen finishes every recorded activity and then
			// kills the whole process from a new thread.
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
		// The handler is bound to the main looper; the back paths post gotofinishAct through it.
		myhandler = new Handler();
	}

	public void initView() {
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("修改基本信息");
		changeName = (EditText) findViewById(R.id.change_name);
		changeNick = (EditText) findViewById(R.id.change_nick);
		changeEmail = (EditText) findViewById(R.id.change_email);
		changePhone = (EditText) findViewById(R.id.change_phone);

		submit = (Button) findViewById(R.id.change_submit);
		submit.setOnClickListener(this);

		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
	}

	public void initData() {
		XXApp.getInstance().addActivity(this);
		// With no saved login, userno is empty and pwd is the MD5 of an empty string.
		uid = PreferenceUtils.getPrefString(this, "account", "");
		pwdString = PreferenceUtils.getPrefString(this, "password", "");
		// 显示原有信息
		Intent intent = getIntent();
		// A missing extra gives null, which TextView shows as an empty field.
		changeName.setText(intent.getStringExtra("name"));
		changeNick.setText(intent.getStringExtra("nick"));
		changeEmail.setText(intent.getStringExtra("email"));
		changePhone.setText(intent.getStringExtra("phone"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_submit:
			try {
				// Each free-text value is UTF-8 URL-encoded so spaces, & or non-ASCII input cannot
				// break the query; uid is inserted as stored.
				String urlPath = "http://pay.memberclub.example/qqmem/usermem.ashx?op=editinfo&userno="
						+ uid
						+ "&pwd="
						+ EncryptionHttp.encryption(pwdString)
						+ "&name="
						+ URLEncoder.encode(changeName.getText().toString(), "UTF-8")
						+ "&nickname="
						+ URLEncoder.encode(changeNick.getText().toString(), "UTF-8")
						+ "&email="
						+ URLEncoder.encode(changeEmail.getText().toString(), "UTF-8")
						+ "&phone="
						+ URLEncoder.encode(changePhone.getText().toString(), "UTF-8");
				// executeHttpGet never returns null and returns "-909" on any failure, which takes
				// the toast branch.
				if (EncryptionHttp.executeHttpGet(urlPath).equals("0")) {
					// 修改成功，返回基本信息并重新获取
					Utils.users.clear();
					Intent intent = new Intent(this, userBasicActivity.class);
					intent.putExtra("changbasic", "changbasic");
					startActivity(intent);
					finish();
				} else {
					T.show(this, "修改失败，请稍后重试", 3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.show_left_fragment_btn:
			// Posting runs the switch back after the current click event has finished.
			myhandler.post(gotofinishAct);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back always opens a new userBasicActivity instead of simply
		// returning to the previous screen.
		myhandler.post(gotofinishAct);
	}

	Runnable gotofinishAct = new Runnable() {

		// This start carries no "changbasic" extra, which sets it apart from the start after a
		// successful save.
		public void run() {
			Intent intent = new Intent(changeBasicinfoActivity.this,
					userBasicActivity.class);
			startActivity(intent);
			changeBasicinfoActivity.this.finish();
		}
	};
}
