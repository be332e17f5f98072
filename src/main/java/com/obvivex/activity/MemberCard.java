/*
 * Collects a card number and password, checks them against the member service and routes the user
 * by the reply. mycard sends a GET with the URL-encoded user and the Utils-encrypted password. A
 * reply longer than 14 characters that contains | is split into card name, validity text, holder
 * name and holder id, stored in StringUtil and handed to MyCard. Any other reply opens WebBrowser
 * on the login page with the same query. Both the back key and the header return button reopen
 * MemberActivity and close this screen.
 */
package com.obvivex.activity;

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
import com.obvivex.entity.StringUtil;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MemberCard extends Activity implements View.OnClickListener {
	private TextView titleTV;
	private String title;
	private Button bthuiyuan;
	private String cardName = "";
	String youxiaoqString = "";
	/**
	 * These are static, so the last parsed holder name and id are kept across instances until the
	 * next parse overwrites them.
	 */
	private static String holderName = "";
	private static String holderId = "";
	private EditText etUser;
	private EditText etPassword;
	private Handler myhandler;
	ImageView returnbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XXApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_member_card);
		etUser = (EditText) findViewById(R.id.etUser);
		etPassword = (EditText) findViewById(R.id.etPassWord);
		titleTV = (TextView) findViewById(R.id.ivtitlename);
		bthuiyuan = (Button) findViewById(R.id.bthuiyuan);
		bthuiyuan.setOnClickListener(this);
		Intent intent = getIntent();
		// Callers must pass an extras bundle with title, and both launches in MemberActivity do;
		// without extras getExtras returns null and this line throws.
		title = intent.getExtras().getString("title");
		titleTV.setText(title);
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		myhandler = new Handler();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bthuiyuan: // 提交资料
			mycard();
			break;
		case R.id.show_left_fragment_btn:
			myhandler.post(gotofinishAct);
			break;
		default:
			break;
		}
	}

	public void mycard() {
		try {

			String password = etPassword.getText().toString();
			String userno = URLEncoder.encode(etUser.getText().toString(),
					"utf-8");
			String query = "&userno=" + userno + "&pwd="
					+ Utils.encryption(password);
			String url = "http://service.example/qqmem/usermem.ashx?op=loginmdata"
					+ query;
			String result = EncryptionHttp.executeHttpGet(url);
			// Example: CardX|20301231|Holder|ID9 gives cardName CardX, then youxiaoqString
			// 20301231, then holderName Holder and holderId ID9. With only two fields, the text
			// after the first bar becomes youxiaoqString and the holder values are cleared.
			// replace drops every occurrence of a field plus its bar, not only the first.
			if (result.length() > 14 && result.contains("|")) {
				cardName = result.substring(0, result.indexOf("|"));
				result = result.replace(cardName + "|", "");
				if (result.contains("|")) {
					youxiaoqString = result.substring(0, result.indexOf("|"));
					result = result.replace(youxiaoqString + "|", "");
					if (result.contains("|")) {
						holderName = result.substring(0, result.indexOf("|"));
						holderId = result.replace(holderName + "|", "");
					} else {
						holderName = "";
						holderId = "";
					}
				} else {
					holderName = "";
					holderId = "";
					youxiaoqString = result;
				}
				StringUtil.idcard = holderId;
				StringUtil.idname = holderName;
				StringUtil.kaming1 = cardName;
				StringUtil.kadate1 = youxiaoqString;
				// cardno stores the URL-encoded form of the typed user, the same value sent as the
				// user extra.
				StringUtil.cardno = userno;
				Intent intent = new Intent(this, MyCard.class);
				intent.putExtra("result1", cardName);
				intent.putExtra("user", userno);
				intent.putExtra("youxiaoqString", youxiaoqString);
				startActivity(intent);
				finish();
			} else {
				// The fallback reuses the query built above, so the login page gets the same
				// userno and pwd parameters.
				query = "http://service.example/QQMem/usermem.ashx?op=login"
						+ query;
				Intent intent = new Intent();
				intent.setClass(this, WebBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "会员卡");
				bundle.putString("url", query);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted through myhandler, so the switch runs after the current event finishes; it starts
	 * MemberActivity with a plain intent and then finishes this screen.
	 */
	Runnable gotofinishAct = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(MemberCard.this, MemberActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {

		myhandler.post(gotofinishAct);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
