/*
 * Robolectric tests that drive login, the register entry, password recovery and password change
 * through the real activities. They check the results both on screen and in state kept by
 * BackendServer. Helpers type into fields, click and then idle, read the latest toast or alert
 * dialog, and check which activity was started next. Several tests also assert what was not
 * changed, such as stored passwords or started screens, after a rejected input.
 */
package com.obvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.activity.ChangePasswordActivity;
import com.obvivex.activity.LoginActivity;
import com.obvivex.activity.Mainwindow;
import com.obvivex.activity.MemberActivity;
import com.obvivex.activity.MyCard;
import com.obvivex.activity.refindPassword;
import com.obvivex.activity.registerWeb;
import com.obvivex.entity.StringUtil;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.BackendServer;

/** Login, register entry, find password and change password through the real screens and the backend replacement. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * The address the register button must pass as the "url" extra and the WebView must load.
	 */
	private static final String REGISTER = "http://pay.clubhost.example/mobile/qudao/register.aspx";

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private void assertToast(String text) {
		// Only the newest toast is read, so every step asserts before the next step's toast
		// replaces it.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private String pref(String key) {
		return PreferenceUtils.getPrefString(app, key, null);
	}

	private String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no dialog exists or it was dismissed, so waitFor can poll
		// until the expected message appears.
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private void assertStarted(Class<?> cls) {
		assertEquals(cls.getName(), nextStarted().getComponent().getClassName());
	}

	/** The Button the layout wires to onLoginClick. */
	private Button loginButton(View v) {
		// The login button is found by the layout's android:onClick attribute. A
		// DeclaredOnClickListener holds that method name in its private mMethodName field.
		View.OnClickListener l = shadowOf(v).getOnClickListener();
		if (v instanceof Button && l != null && l.getClass().getSimpleName().equals("DeclaredOnClickListener")
				&& "onLoginClick".equals(ReflectionHelpers.getField(l, "mMethodName"))) {
			return (Button) v;
		}
		// Depth-first search through child views; the first match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = loginButton(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private void login(LoginActivity a, String account, String password) {
		type(a, R.id.account_input, account);
		type(a, R.id.password, password);
		// With no matching button this throws a NullPointerException, which fails the test.
		loginButton(a.getWindow().getDecorView()).performClick();
		idle();
	}

	@Test
	public void loginSavesAccountFetchesInfoAndOpensMainWindow() {
		LoginActivity a = open(LoginActivity.class);
		((CheckBox) a.findViewById(R.id.hide_login)).setChecked(true);
		login(a, "13800000001", "abc123");
		assertToast("登录成功");
		assertEquals("13800000001", pref("account"));
		assertEquals("abc123", pref("password"));
		assertEquals("xa", pref("status_mode"));
		// Basic info arrives after login returns, so the check polls instead of reading once.
		waitFor(() -> "小张".equals(Utils.users.get("nickname")));
		assertEquals("zhang@club.example", Utils.users.get("email"));
		assertStarted(Mainwindow.class);
		assertTrue(a.isFinishing());
	}

	// Logging in as another member drops the cached card: the member tab's card is the new member's own.
	@Test
	public void loginAsAnotherMemberShowsThatMembersCard() {
		// Each row gives account, password and expected card name; the second login must replace
		// the first member's cached card.
		for (String[] m : new String[][] { { "20240002", "pass22", "yinka" }, { "13800000001", "abc123", "jinka" } }) {
			login(open(LoginActivity.class), m[0], m[1]);
			open(Mainwindow.class, nextStarted());
			// The member tab is opened only after the card name is cached.
			waitFor(() -> StringUtil.kaming.length() > 0);
			open(MemberActivity.class).findViewById(R.id.mycard).performClick();
			Intent card = nextStarted();
			assertEquals(MyCard.class.getName(), card.getComponent().getClassName());
			// The card name reaches MyCard in the "result1" extra.
			assertEquals(m[2], card.getStringExtra("result1"));
		}
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordAndMayForgetPassword() {
		LoginActivity a = open(LoginActivity.class);
		// Empty account, empty password and wrong password are each refused with their own toast,
		// start nothing and save no account.
		login(a, "", "abc123");
		assertToast(app.getString(R.string.null_account_prompt));
		login(a, "13800000001", "");
		assertToast(app.getString(R.string.password_input_prompt));
		login(a, "13800000001", "abc124");
		assertToast("登录失败，请检查您的用户名和密码是否正确");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(pref("account"));
		((CheckBox) a.findViewById(R.id.auto_save_password)).setChecked(false);
		login(a, "20240002", "pass22");
		assertEquals("20240002", pref("account"));
		assertEquals("", pref("password"));
		assertEquals("available", pref("status_mode"));
		assertStarted(Mainwindow.class);
		waitFor(() -> "阿李".equals(Utils.users.get("nickname")));
	}

	@Test
	public void loginEntriesOpenRegisterFindAndChangePassword() {
		LoginActivity a = open(LoginActivity.class);
		click(a, R.id.register);
		Intent i = nextStarted();
		assertEquals(REGISTER, i.getStringExtra("url"));
		registerWeb w = open(registerWeb.class, i);
		final LinearLayout ill = (LinearLayout) w.findViewById(R.id.ill_layout);
		// The WebView is added to ill_layout at run time, so the test waits for its first child to
		// exist and to have loaded the register address.
		waitFor(() -> ill.getChildCount() > 0
				&& REGISTER.equals(shadowOf((WebView) ill.getChildAt(0)).getLastLoadedUrl()));
		click(a, R.id.refind_password);
		assertStarted(refindPassword.class);
		// Opening password recovery finishes the login screen, so a fresh login screen is opened
		// for the next entry.
		assertTrue(a.isFinishing());
		click(open(LoginActivity.class), R.id.change_password);
		assertStarted(ChangePasswordActivity.class);
	}

	@Test
	public void findPasswordSendsCodeAndResetsPassword() {
		refindPassword a = open(refindPassword.class);
		type(a, R.id.number_qianqu, "20240002");
		type(a, R.id.number_phone, "13900000002");
		click(a, R.id.verification_code_btn);
		// The code is read from the member's server record, since the test cannot know it in
		// advance.
		String code = BackendServer.member("20240002", "code");
		// Each SMS is logged as "phone|text".
		assertEquals("13900000002|您的手机确认码为" + code, BackendServer.sms().get(0));
		assertTrue(((TextView) a.findViewById(R.id.verification_code_btn)).getText().toString().startsWith("请重新获取验证码"));
		type(a, R.id.verification_code, code);
		click(a, R.id.submit_btn);
		assertToast("密码找回成功");
		assertStarted(LoginActivity.class);
		assertTrue(a.isFinishing());
		// The second SMS carries the new password, and the server must hold its MD5.
		String sms = BackendServer.sms().get(1), prefix = "13900000002|您的新密码为";
		assertTrue(sms, sms.startsWith(prefix));
		assertEquals(EncryptionHttp.encryption(sms.substring(prefix.length())), BackendServer.member("20240002", "password"));
	}

	@Test
	public void findPasswordRefusesBadInputWrongOrExpiredCodeAndNoNetwork() throws Exception {
		final refindPassword a = open(refindPassword.class);
		// The checks run in order: missing number, then missing phone, then a phone that does not
		// belong to the number.
		click(a, R.id.verification_code_btn);
		assertToast("请输入千通号");
		type(a, R.id.number_qianqu, "20240002");
		click(a, R.id.verification_code_btn);
		assertToast("请输入手机号");
		type(a, R.id.number_phone, "13800000001");
		click(a, R.id.verification_code_btn);
		assertToast("千通号或手机号码有误");
		type(a, R.id.number_phone, "13900000002");
		// Sent through viaProxy(null, …), the click gets the network-settings toast and no SMS is
		// recorded.
		viaProxy(null, () -> click(a, R.id.verification_code_btn));
		assertToast("请检查您的网络设置");
		assertTrue(BackendServer.sms().isEmpty());
		click(a, R.id.verification_code_btn);
		click(a, R.id.submit_btn);
		assertToast("请输入验证码");
		type(a, R.id.verification_code, "x");
		click(a, R.id.submit_btn);
		assertToast("验证码输入错误");
		// Advancing the main looper 60 seconds resets the button text and makes the earlier
		// correct code count as expired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", ((TextView) a.findViewById(R.id.verification_code_btn)).getText().toString());
		type(a, R.id.verification_code, BackendServer.member("20240002", "code"));
		click(a, R.id.submit_btn);
		assertToast("验证码过期，请重新获取");
		// After all these refusals the password on the server is still the original one, and no
		// screen was started.
		assertEquals(EncryptionHttp.encryption("pass22"), BackendServer.member("20240002", "password"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void changeTo(ChangePasswordActivity a, String old, String pw, String again) {
		type(a, R.id.oldpassword, old);
		type(a, R.id.user_password, pw);
		type(a, R.id.ensure_password, again);
		click(a, R.id.submit_btn);
	}

	@Test
	public void changePasswordSavesNewPasswordAndGoesToLogin() {
		saveLogin("20240002", "pass22");
		ChangePasswordActivity a = open(ChangePasswordActivity.class);
		changeTo(a, "pass22", "new_pw1", "new_pw1");
		waitFor(() -> dialogMessage().equals("密码修改成功！"));
		// The new password is saved and login opened only after the success dialog's positive
		// button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("new_pw1", pref("password"));
		assertEquals(EncryptionHttp.encryption("new_pw1"), BackendServer.member("20240002", "password"));
		assertStarted(LoginActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void changePasswordRulesInOrder() {
		saveLogin("20240002", "pass22");
		ChangePasswordActivity a = open(ChangePasswordActivity.class);
		// The sequence fixes the rule order: old password empty, then wrong, then new password
		// empty, then bad characters, then length 6 to 18, with 5 and 19 refused.
		changeTo(a, "", "new_pw1", "new_pw1");
		assertToast("请输入原密码");
		changeTo(a, "pass23", "new_pw1", "new_pw1");
		assertToast("原密码输入错误");
		changeTo(a, "pass22", "", "");
		assertToast("请输入新密码");
		changeTo(a, "pass22", "new-pw1", "new-pw1");
		assertToast("新密码是由字母、数字、下划线组成，长度为6-18位");
		changeTo(a, "pass22", "ab_12", "ab_12");
		assertToast("新密码长度应为6-18位");
		changeTo(a, "pass22", "abcdefghij_12345678", "abcdefghij_12345678");
		assertToast("新密码长度应为6-18位");
		// An 18-character password passes the length rule, so the mismatch is what gets reported.
		changeTo(a, "pass22", "abcdefghij_1234567", "x");
		assertToast("新密码和确认密码输入不一致");
		// A new password equal to the old one is refused before an empty confirmation is reported.
		changeTo(a, "pass22", "pass22", "pass22");
		assertToast("新密码和旧密码相同，请重新输入");
		changeTo(a, "pass22", "new_p1", "");
		assertToast("请输入确认新密码");
		changeTo(a, "pass22", "new_p1", "new_p2");
		assertToast("新密码和确认密码输入不一致");
		assertNull(shadowOf(app).getNextStartedActivity());
		// No rule failure opens a dialog, starts a screen or changes the server password.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(EncryptionHttp.encryption("pass22"), BackendServer.member("20240002", "password"));
	}

	@Test
	public void changePasswordShowsFailureAndMaintenanceDialogs() throws Exception {
		// The locally saved old password matches what is typed, so the local check passes, but the
		// server still holds pass22 and rejects the change.
		saveLogin("20240002", "old_pw1");
		final ChangePasswordActivity a = open(ChangePasswordActivity.class);
		final Button submit = (Button) a.findViewById(R.id.submit_btn);
		changeTo(a, "old_pw1", "new_pw1", "new_pw1");
		waitFor(() -> dialogMessage().equals("密码修改失败，请检查你的原密码是否正确"));
		assertTrue(submit.isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Under viaProxy("-2", …) the reply is the maintenance code; the submit button stays
		// disabled while the request runs and is enabled again afterwards.
		viaProxy("-2", () -> {
			submit.performClick();
			assertFalse(submit.isEnabled());
			waitFor(() -> dialogMessage().equals("服务器正在维护，请换个时间重试"));
		});
		assertTrue(submit.isEnabled());
		// Neither failure changes the saved password or the server record.
		assertEquals("old_pw1", pref("password"));
		assertEquals(EncryptionHttp.encryption("pass22"), BackendServer.member("20240002", "password"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
