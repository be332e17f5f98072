/*
 * Tests the member-card flows against the backend replacement: the member tab's card button, the
 * MemberCard login, the MyCard screen and its explanation, and binding a real name and id number
 * in bandcardActivity. Each test starts screens through the member tab and then checks the started
 * intents' extras, the static StringUtil fields the card fetches fill, the views shown, and what
 * BackendServer stored. cardButton and nextStarted wait for intents that the app's threads start.
 * viaProxy swaps the backend for a fixed answer, to check how a card answer with no id part is
 * read.
 */
package com.obvivex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.activity.*;
import com.obvivex.entity.StringUtil;
import com.obvivex.fragment.userBasicActivity;
import com.obvivex.service.XXService;
import com.obvivex.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class CardJobsTest extends AppTestBase {

	/** The screen the member tab's card button starts. */
	private Intent cardButton() {
		// nextStarted is used rather than reading the started intent at once, because the start
		// may come from one of the app's threads.
		open(MemberActivity.class).findViewById(R.id.mycard).performClick();
		return nextStarted();
	}

	private MyCard myCard(String user, String password) {
		saveLogin(user, password);
		// MyCard is opened with the intent the button produced, so it gets the extras the card
		// fetch put there.
		return open(MyCard.class, cardButton());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertScreen(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private void assertPicture(Activity card, int kind) {
		ImageView pic = (ImageView) card.findViewById(R.id.card_pic);
		BitmapFactory.Options rgb565 = new BitmapFactory.Options();
		rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
		// The expected drawable is decoded as RGB_565 because Bitmap.sameAs compares the
		// configuration as well as the size and pixels.
		assertTrue(BitmapFactory.decodeResource(app.getResources(), kind, rgb565).sameAs(((BitmapDrawable) pic.getDrawable()).getBitmap()));
	}

	/** Each character's image: view first, then imageView(from+1)...; s0..s9, g for a dash. */
	private void assertDigits(Activity card, String s, int first, int from) {
		for (int i = 0; i < s.length(); i++) {
			// For "13800000001" with first R.id.cardNo and from 0, character 0 is checked on
			// cardNo and characters 1 to 10 on imageView1 to imageView10. The date with from 10
			// uses card_date, then imageView11 to imageView19.
			int id = i == 0 ? first : app.getResources().getIdentifier("imageView" + (from + i), "id", app.getPackageName());
			int res = shadowOf(card.findViewById(id).getBackground()).getCreatedFromResId();
			// A '-' expects the background resource g, and a '3' expects s3.
			assertEquals(s.charAt(i) == '-' ? "g" : "s" + s.charAt(i), app.getResources().getResourceEntryName(res));
		}
	}

	/** Card login from the member tab with no saved login. */
	private void cardLogin(String user, String password) {
		Intent intent = cardButton();
		assertScreen(MemberCard.class, intent);
		MemberCard login = open(MemberCard.class, intent);
		((EditText) login.findViewById(R.id.etUser)).setText(user);
		((EditText) login.findViewById(R.id.etPassWord)).setText(password);
		login.findViewById(R.id.bthuiyuan).performClick();
		// The login screen must finish after the click; the screen it goes on to start is left for
		// the caller's nextStarted.
		assertTrue(login.isFinishing());
	}

	private void bind(bandcardActivity screen, String name, String id) {
		((EditText) screen.findViewById(R.id.real_name)).setText(name);
		((EditText) screen.findViewById(R.id.idcardno)).setText(id);
		screen.findViewById(R.id.submit_btn1).performClick();
	}

	@Test
	public void cardLoginOpensMyCardOrTheWebLogin() {
		cardLogin("30000003", "qwe789");
		Intent web = nextStarted();
		assertScreen(WebBrowser.class, web);
		String url = web.getStringExtra("url");
		// Only the start and the end of the address are fixed: the end must carry the account and
		// Utils.encryption of the password, and the middle is not checked.
		assertTrue(url, url.startsWith("http://service.example/QQMem/usermem.ashx?op=login&")
				&& url.endsWith("&userno=30000003&pwd=" + Utils.encryption("qwe789")));
		cardLogin("13800000001", "abc123");
		Intent card = nextStarted();
		assertScreen(MyCard.class, card);
		assertEquals("jinka|2027-12-31", card.getStringExtra("result1") + "|" + card.getStringExtra("youxiaoqString"));
		// A card login through MemberCard fills kaming1 and kadate1, not kaming and kadate, along
		// with the card number and the holder's name and id.
		assertEquals("jinka|2027-12-31|13800000001|张三|01011234", StringUtil.kaming1 + "|" + StringUtil.kadate1 + "|"
				+ StringUtil.cardno + "|" + StringUtil.idname + "|" + StringUtil.idcard);
	}

	// A card answer with a holder but no id part neither crashes nor keeps the last holder's name and id.
	@Test
	public void cardAnswerWithoutIdShowsNoHolder() throws Exception {
		cardLogin("13800000001", "abc123");
		nextStarted();
		// Both answers have three '|' parts and no id part. The app reads this fixed text through
		// the proxy instead of the backend's answer for 20240002.
		for (String answer : new String[] { "yinka|2026-06-30|李", "yinka|2026-06-30|李四" }) {
			viaProxy(answer, () -> cardLogin("20240002", "pass22"));
			assertScreen(MyCard.class, nextStarted());
			// The first login filled idname and idcard, so both must be empty after each proxied
			// login.
			assertEquals("|", StringUtil.idname + "|" + StringUtil.idcard);
		}
		saveLogin("20240002", "pass22");
		// The saved-login path is fed the same answer, and its card button must still start
		// MyCard.
		viaProxy("yinka|2026-06-30|李四", () -> assertScreen(MyCard.class, cardButton()));
	}

	@Test
	public void cardButtonFetchesTheCardOfTheSavedLogin() {
		saveLogin("20240002", "pass22");
		Intent card = cardButton();
		assertScreen(MyCard.class, card);
		assertEquals("yinka|2026-06-30", card.getStringExtra("result1") + "|" + card.getStringExtra("youxiaoqString"));
		// The saved-login fetch fills kaming and kadate and the card number, and leaves the
		// holder's name and id empty for this member.
		assertEquals("yinka|2026-06-30|20240002||", StringUtil.kaming + "|" + StringUtil.kadate + "|"
				+ StringUtil.cardno + "|" + StringUtil.idname + "|" + StringUtil.idcard);
		// Both fields are cleared so that the next check shows the fetch for 30000003 wrote
		// nothing into them.
		StringUtil.kaming = StringUtil.kadate = "";
		saveLogin("30000003", "qwe789");
		assertScreen(MemberCard.class, cardButton());
		assertEquals("", StringUtil.kaming);
	}

	@Test
	public void myCardShowsTheCardAndOpensTheExplanation() {
		MyCard card = myCard("13800000001", "abc123");
		assertPicture(card, R.drawable.jinka);
		assertDigits(card, "13800000001", R.id.cardNo, 0);
		assertDigits(card, "2027-12-31", R.id.card_date, 10);
		assertEquals("真实姓名：张三", text(card, R.id.username));
		// The id line puts ten asterisks before the eight id characters kept in StringUtil.
		assertEquals("身份证号：**********01011234", text(card, R.id.id));
		ImageView qr = (ImageView) card.findViewById(R.id.erweimaview);
		// The QR image is set after setup, so the test polls for it.
		waitFor(() -> qr.getDrawable() != null);
		card.findViewById(R.id.show_right_fragment_btn).performClick();
		idle();
		Intent explain = nextStarted();
		assertScreen(ExplainActivity.class, explain);
		assertEquals("jinka", explain.getStringExtra("result"));
		// The explanation button passes the card kind as "result" and finishes MyCard.
		assertTrue(card.isFinishing());
	}

	@Test
	public void explanationShowsTheKindsTextAndBackReturnsToMyCard() {
		myCard("20240002", "pass22").findViewById(R.id.show_right_fragment_btn).performClick();
		idle();
		ExplainActivity explain = open(ExplainActivity.class, nextStarted());
		// The explanation text is the card kind's string resource followed by common_string.
		assertEquals(app.getString(R.string.yinka) + app.getString(R.string.common_string), text(explain, R.id.textView1));
		explain.onBackPressed();
		idle();
		assertTrue(explain.isFinishing());
		// Back on the explanation finishes it and starts MyCard again; that reopened screen still
		// shows the yinka picture.
		MyCard card = open(MyCard.class, nextStarted());
		assertPicture(card, R.drawable.yinka);
		card.onBackPressed();
		idle();
		assertTrue(card.isFinishing());
	}

	@Test
	public void bindingFromTheProfileMenuStoresTheIdAndLocksIt() {
		saveLogin("20240002", "pass22");
		// Robolectric hands this binder to the app's bindService call for XXService, which the
		// profile screen needs.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), new XXService().new XXBinder());
		open(userBasicActivity.class).findViewById(R.id.show_right_fragment_btn).performClick();
		((LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
		bind(open(bandcardActivity.class, nextStarted()), "李四", "11010119900101123X");
		assertEquals("身份信息验证成功", ShadowToast.getTextOfLatestToast());
		// StringUtil keeps only the last eight characters of the 18-character id, while the
		// backend stores the whole id.
		assertEquals("0101123X|李四", StringUtil.idcard + "|" + StringUtil.idname);
		assertEquals("11010119900101123X|李四", BackendServer.member("20240002", "idcard") + "|" + BackendServer.member("20240002", "realname"));
		StringUtil.idcard = StringUtil.idname = "";
		// The fields are cleared and then refilled by a card fetch from the backend, so the
		// reopened screen shows what the server returns: a masked id, the name, and both fields
		// disabled.
		XXService.getMyCard("20240002", "pass22");
		bandcardActivity bound = open(bandcardActivity.class);
		EditText id = (EditText) bound.findViewById(R.id.idcardno), name = (EditText) bound.findViewById(R.id.real_name);
		assertEquals("**********0101123X|李四", id.getText() + "|" + name.getText());
		assertFalse(id.isEnabled() || name.isEnabled());
	}

	@Test
	public void bindingRefusesBadInputAndReportsAServerRefusal() {
		saveLogin("20240002", "pass22");
		bandcardActivity screen = open(bandcardActivity.class);
		String[][] cases = { { "李四", "1101011990010112", "身份证号格式不正确" }, { "李四", "11010119900101123*", "身份证号格式不正确" },
				{ "", "11010119900101123X", "请填写您的真实姓名" }, { "李四", "", "请输入您的身份证号" } };
		for (String[] c : cases) {
			bind(screen, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertTrue(screen.findViewById(R.id.submit_btn1).isEnabled());
		}
		saveLogin("20240002", "wrong");
		// With a wrong saved password the server refuses the binding, and nothing is stored on
		// either side.
		bind(open(bandcardActivity.class), "李四", "11010119900101123X");
		assertEquals("身份信息验证失败", ShadowToast.getTextOfLatestToast());
		assertEquals("|", StringUtil.idcard + "|" + StringUtil.idname);
		assertEquals("", BackendServer.member("20240002", "idcard"));
	}
}
