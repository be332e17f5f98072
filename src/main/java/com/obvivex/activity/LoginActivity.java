/*
 * Runs the login screen. It starts XXService, fills in the account and password fields, and links
 * to the registration page and the screens for recovering or changing a password. onLoginClick
 * clears the cached static data when the entered account differs from the saved one, then checks
 * both fields and shows the login dialog. It then sends an HTTP GET with the account and
 * EncryptionHttp.encryption of the password. A response of exactly "1" saves preferences, starts a
 * background fetch of basic info when Utils.users is empty, and opens Mainwindow. Any other
 * response shows a failure message and dismisses the dialog.
 */
package com.obvivex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivex.R;
import com.obvivex.app.XXApp;
import com.obvivex.entity.Msg;
import com.obvivex.entity.StringUtil;
import com.obvivex.service.XXService;
import com.obvivex.util.DialogUtil;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.T;
import com.obvivex.util.Utils;

public class LoginActivity extends FragmentActivity implements
		View.OnClickListener {
	private Dialog mLoginDialog;
	private EditText mAccountEt;
	private EditText mPasswordEt;
	private CheckBox mHideLoginCK;
	private CheckBox mAutoSavePasswordCK;
	private RelativeLayout findPassword, changePassword;
	private Animation mTipsAnimation;
	private TextView mTipsTextView;
	Uri uri;
	public static final String LOGIN_ACTION = "com.obvivex.action.LOGIN";
	String query;
	public static String USERID;
	Intent intent;
	/**
	 * Set on every login attempt; the background thread started after a successful login reads
	 * them to call XXService.BasicInfo.
	 */
	public static String mAccount;
	public static String mPassword;
	String savedAccount;
	TextView mTitleNameView;
	ImageView returnbtn;
	private Button registerBtn;
	int failedcount = 0;
	int logincount = 0;
	int successcount = 0;
	int successtmp = 0;
	/**
	 * Copied from StringUtil.maccount in onCreate; when it is not empty it takes precedence over
	 * the saved account in the account field.
	 */
	String accounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Started before the layout is inflated, so the service starts even if setContentView
		// throws.
		startService(new Intent(this, XXService.class));
		try {
			setContentView(R.layout.loginpage);
			// Must be assigned before initview, which reads it.
			accounts = StringUtil.maccount;
			initview();

		} catch (Exception e) {
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process
							.myPid());
				}
			}.start();
		}
		// 调用gc() 对垃圾进行收集
		System.gc();
		XXApp.getInstance().addActivity(this);
	}

	/**
	 * 初始化布局控件
	 */
	public void initview() {
		mTitleNameView = (TextView) findViewById(R.id.ivtitlename);
		mTitleNameView.setText("登录注册");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);

		registerBtn = (Button) findViewById(R.id.register);
		findPassword = (RelativeLayout) findViewById(R.id.refind_password);
		changePassword = (RelativeLayout) findViewById(R.id.change_password);
		findPassword.setOnClickListener(this);
		changePassword.setOnClickListener(this);

		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens registerWeb on the registration page, with the same "qds" tag the category
				// screens pass to WebBrowser.
				String query = "http://pay.clubhost.example/mobile/qudao/register.aspx";
				intent = new Intent();
				intent.setClass(LoginActivity.this, registerWeb.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "渠道商注册");
				bundle.putString("url", query);
				bundle.putString("tag", "qds");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		mTipsAnimation = AnimationUtils.loadAnimation(this, R.anim.connection);
		mAutoSavePasswordCK = (CheckBox) findViewById(R.id.auto_save_password);
		mHideLoginCK = (CheckBox) findViewById(R.id.hide_login);
		mAccountEt = (EditText) findViewById(R.id.account_input);
		mPasswordEt = (EditText) findViewById(R.id.password);
		String account = PreferenceUtils
				.getPrefString(LoginActivity.this, "account", "");
		String password = PreferenceUtils.getPrefString(this, "password", "");
		// Set the username and password
		if (accounts != null && accounts.length() != 0) {
			mAccountEt.setText(accounts);
			mPasswordEt.setText("");
		} else if (!TextUtils.isEmpty(account)) {
			mAccountEt.setText(account);
		}

		if (!TextUtils.isEmpty(password)) {
			mPasswordEt.setText(password);
		}
		// Created once and reused by every login attempt in onLoginClick.
		mLoginDialog = DialogUtil.getLoginDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Check the version of the application
		if (!TextUtils.equals(
				PreferenceUtils
						.getPrefString(LoginActivity.this, "app_version", ""),
				getString(R.string.app_version))
				|| TextUtils.isEmpty(PreferenceUtils.getPrefString(
						LoginActivity.this, "account", ""))) {
			// Store the current app_version
			PreferenceUtils.setPrefString(LoginActivity.this, "app_version",
					getString(R.string.app_version));
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		if ((mTipsTextView != null) && (mTipsAnimation != null)) {
			mTipsTextView.clearAnimation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.show_left_fragment_btn:
			// Unlike the category screens, the back button and the back key simply finish this
			// activity.
			finish();
			break;
		case R.id.refind_password:
			// The password screens are launched and this activity finishes, so going back from
			// them does not return here.
			Intent intent = new Intent(this, refindPassword.class);
			startActivity(intent);
			finish();
			break;
		case R.id.change_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 登录按钮的点击处理，作用是登录应用
	 */
	public void onLoginClick(View v) {
		mAccount = mAccountEt.getText().toString();
		mPassword = mPasswordEt.getText().toString();

		// The saved account is written only after a successful login. A first login (saved "") or
		// any change of account resets Msg flags, the Utils lists and the card and ID strings.
		// This happens before validation, so even an empty or failed attempt clears them.
		savedAccount = PreferenceUtils.getPrefString(this, "account", "");
		if (!savedAccount.equals(mAccount)) {
			// 账号变更时清空缓存的数据
			Msg.serch = 0;
			Msg.basic = 0;
			if (!Utils.childList.isEmpty()) {
				Utils.childList.clear();
			}
			if (!Utils.list.isEmpty()) {
				Utils.list.clear();
			}
			if (!Utils.username.isEmpty()) {
				Utils.username.clear();
			}
			if (!Utils.users.isEmpty()) {
				Utils.users.clear();
			}
			StringUtil.kaming = StringUtil.kadate = StringUtil.idcard = StringUtil.idname = StringUtil.cardno = "";
		}
		// The account is checked before the password, so only the first empty field is reported.
		if (TextUtils.isEmpty(mAccount)) {
			T.showShort(this, R.string.null_account_prompt);
		} else if (TextUtils.isEmpty(mPassword)) {
			T.showShort(this, R.string.password_input_prompt);
		} else {
			if (mLoginDialog != null && !mLoginDialog.isShowing()) {
				mLoginDialog.show();
			}
			// Example: account "u100" gives the base URL + "?qtno=u100&pwd=" +
			// EncryptionHttp.encryption(password).
			this.query = mAccount + "&pwd="
					+ EncryptionHttp.encryption(mPassword);
			query = "http://pay.clubhost.example/mobile/qudao/qudao.ashx?qtno="
					+ query;
			// The dialog stays up until executeHttpGet returns. Only an exact "1" counts as
			// success; any other response takes the failure branch.
			String result = EncryptionHttp.executeHttpGet(query);
			if (result.equals("1")) {
				T.show(this, "登录成功", 3);
				// Saved before Mainwindow opens, so the account is stored for the next comparison
				// at the top of this method.
				save2Preferences();
				new Thread() {
					public void run() {
						// Basic info is fetched only when Utils.users is empty, for example after
						// an account change has cleared it. Msg.basic is set to 1 after BasicInfo
						// returns, and this thread keeps running after the activity finishes.
						if (Utils.users.size() == 0) {
							XXService.BasicInfo(mAccount, mPassword);
							Msg.basic = 1;
						}
					}
				}.start();
				mLoginDialog.dismiss();
				Intent intent = new Intent(this, Mainwindow.class);
				startActivity(intent);
				finish();
			} else {
				T.show(this, "登录失败，请检查您的用户名和密码是否正确", 5);
				if (mLoginDialog.isShowing()) {
					mLoginDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Save extra data to Preferences
	 */
	private void save2Preferences() {
		// The account is always stored. The password is stored only when auto-save is checked,
		// otherwise "" replaces any earlier one. status_mode is "xa" when hide-login is checked
		// and "available" otherwise.
		boolean isAutoSavePassword = mAutoSavePasswordCK.isChecked();
		boolean isHideLogin = mHideLoginCK.isChecked();
		PreferenceUtils.setPrefString(this, "account", mAccount);
		if (isAutoSavePassword) {
			PreferenceUtils.setPrefString(this, "password", mPassword);
		} else {
			PreferenceUtils.setPrefString(this, "password", "");
		}
		if (isHideLogin) {
			PreferenceUtils.setPrefString(this, "status_mode", "xa");
		} else {
			PreferenceUtils.setPrefString(this, "status_mode", "available");
		}
	}

	/**
	 * 单位转换(dip -> pixel), 跟设备分辨率有关
	 */
	public static int dip2px(Context context, float dpValue) {
		// Example: density 1.5 and 10 dp give 15.0 + 0.5 = 15.5, cast to 15; adding 0.5 before
		// truncating rounds positive values to the nearest pixel.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
