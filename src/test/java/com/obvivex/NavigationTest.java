/*
 * Drives the main window and the screens its tabs open, checking the class, address and title that
 * each click starts and the address each screen's web view loads. The helpers chain together: page
 * waits for the web view a screen adds to ill_layout and reads its last loaded address, started
 * and web check the next started intent, categories clicks a list of buttons through web, and
 * backReturnsTo checks where back leaves a browser screen. Most tests first save the login
 * 13800000001/abc123, because the expected addresses end with CRED, which is built from it.
 */
package com.obvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.activity.*;
import com.obvivex.fragment.userBasicActivity;
import com.obvivex.util.EncryptionHttp;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Set;

/** The main window, its three tabs and the screens they open, as a user runs them. */
public class NavigationTest extends AppTestBase {
	/**
	 * This query part ends every checked page address, so each test that checks one saves this
	 * same login first.
	 */
	static final String CRED = "qtno=13800000001&pwd=" + EncryptionHttp.encryption("abc123");

	static String enc(String s) throws Exception {
		// Form encoding turns a space into '+', so "茶 叶" is expected with a '+' between the
		// characters.
		return URLEncoder.encode(s, "utf-8");
	}

	int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	static WebView webView(Activity a) {
		LinearLayout ill = (LinearLayout) a.findViewById(R.id.ill_layout);
		// This returns null until the screen has added its web view as the first child of
		// ill_layout.
		return ill.getChildCount() == 0 ? null : (WebView) ill.getChildAt(0);
	}

	/** The address the screen's web view loaded, once its setup has run. */
	String page(Activity a) {
		waitFor(() -> webView(a) != null);
		// The shadow records the address passed to the web view's last load.
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	Intent started(Class<?> cls) {
		Intent next = nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	Intent web(String url, String title) {
		Intent next = started(WebBrowser.class);
		assertEquals(url, next.getStringExtra("url"));
		assertEquals(title, next.getStringExtra("title"));
		return next;
	}

	/** Clicks each "button:name" of the list, checking the page each one opens. */
	Intent categories(Activity a, String list, String prefix, String suffix) throws Exception {
		Intent last = null;
		for (String cat : list.split(" ")) {
			// For "nongxubtn:农畜产品" the test clicks the view with id nongxubtn and expects prefix,
			// then enc("农畜产品"), then suffix, with 农畜产品 as the title. The last intent is returned
			// so the caller can check its extras.
			String name = cat.split(":")[1];
			a.findViewById(id(cat.split(":")[0])).performClick();
			last = web(prefix + enc(name) + suffix, name);
		}
		return last;
	}

	/** Back on the WebBrowser the intent opens returns to the given screen. */
	void backReturnsTo(Intent intent, Class<?> cls) {
		WebBrowser b = open(WebBrowser.class, intent);
		// The test waits for the page first so that the browser's setup has run before back is
		// pressed.
		page(b);
		b.onBackPressed();
		started(cls);
		assertTrue(b.isFinishing());
	}

	@Test
	public void mainWindowRadioButtonsSwitchTabs() {
		Mainwindow w = open(Mainwindow.class);
		// The tab host is reached through a static getter, and the window starts on tab 0.
		assertEquals(0, Mainwindow.getmTabHost().getCurrentTab());
		int[] plain = { R.id.service, R.id.qudaoshang, R.id.huiyuan_member };
		int[] selected = { R.id.service1, R.id.qudaoshang1, R.id.huiyuan_member1 };
		// The order 1, 2, 0 switches each tab in from a different one and ends back on the first.
		for (int tab : new int[] { 1, 2, 0 }) {
			w.findViewById(plain[tab]).performClick();
			assertEquals(tab, Mainwindow.getmTabHost().getCurrentTab());
			for (int t = 0; t < 3; t++) {
				// The selected tab hides its plain button and shows its counterpart, and every
				// other tab shows the reverse.
				assertEquals(t == tab ? View.GONE : View.VISIBLE, w.findViewById(plain[t]).getVisibility());
				assertEquals(t == tab ? View.VISIBLE : View.GONE, w.findViewById(selected[t]).getVisibility());
			}
		}
	}

	@Test
	public void serviceTabOpensItsPagesAndScreensAndBackLeaves() throws Exception {
		saveLogin("13800000001", "abc123");
		serviceActivity s = open(serviceActivity.class);
		assertEquals("https://pay.shop.example/mobile/qudao2/index/index.aspx?" + CRED, page(s));
		((EditText) s.findViewById(R.id.serch_text)).setText("茶 叶");
		s.findViewById(R.id.serchboxbtn).performClick();
		web("https://pay.shop.example/mobile/qudao/search.aspx?tname=" + enc("茶 叶") + "&" + CRED, "搜索");
		s.findViewById(R.id.tongzhibtn).performClick();
		web("https://pay.shop.example/mobile/qudao2/qudao/msginfo.aspx?" + CRED, "通知公告");
		int[] ids = { R.id.chanping_btn, R.id.chihewanle, R.id.qianhui, R.id.erweima };
		Class<?>[] screens = { changpingActivity.class, chihewlActivity.class, qianhuiActivity.class,
				MipcaActivityCapture.class };
		for (int i = 0; i < ids.length; i++) {
			s.findViewById(ids[i]).performClick();
			started(screens[i]);
		}
		String link = "http://pay.shop.example/mobile/qudao/news.aspx?id=7";
		// Calling the client's shouldOverrideUrlLoading stands for the page following a link; the
		// tab must start a browser with that address and an empty title.
		shadowOf(webView(s)).getWebViewClient().shouldOverrideUrlLoading(webView(s), link);
		web(link, "");
		AboutActivity other = open(AboutActivity.class);
		s.onBackPressed();
		// Back on the service tab must finish both the tab and the AboutActivity opened after it.
		assertTrue(s.isFinishing() && other.isFinishing());
	}

	@Test
	public void productsOpenTheirTenCategoriesAndBackReturns() throws Exception {
		saveLogin("13800000001", "abc123");
		changpingActivity c = open(changpingActivity.class);
		assertEquals("http://pay.clubhub.example/mobile/qudao/first.aspx?t=C&" + CRED, page(c));
		Intent last = categories(c, "nongxubtn:农畜产品 shipingbtn:食品 fangzibtn:纺织服装 riyongbtn:日用品 "
				+ "pijubtn:皮具包饰 dianzibtn:电子产品 jixiebtn:机械设备 gongyibtn:工艺美术品 jiancaibtn:建材 "
				+ "jujiabtn:居家百货", "http://pay.clubhub.example/mobile/qudao/maininfo.aspx?t=C&tsub=", "&" + CRED);
		// The last category intent marks which screen opened it: "chanping" here, "qianhui" for
		// the qianhui screen.
		assertEquals("chanping", last.getStringExtra("chanping"));
		backReturnsTo(last, changpingActivity.class);
	}

	@Test
	public void eatDrinkPlayOpensItsPageAndSixScreens() {
		saveLogin("13800000001", "abc123");
		chihewlActivity c = open(chihewlActivity.class);
		assertEquals("http://pay.clubhub.example/mobile/qudao/first.aspx?t=Q&" + CRED, page(c));
		int[] ids = { R.id.meishibtn, R.id.jiudianbtn, R.id.lvyoubtn, R.id.xiuxianyulebtn, R.id.shenghuobtn,
				R.id.lirenbtn };
		Class<?>[] screens = { meishiActivity.class, hotelActivity.class, travelActivity.class, IdleActivity.class,
				LiveActivity.class, lirenActivity.class };
		for (int i = 0; i < ids.length; i++) {
			c.findViewById(ids[i]).performClick();
			started(screens[i]);
		}
	}

	@Test
	public void eatDrinkPlayScreensOpenTheirCategoriesAndBackReturns() throws Exception {
		saveLogin("13800000001", "abc123");
		// Each row holds the screen, the host of its addresses, its title, which is also the tsub
		// value, and its buttons.
		Object[][] screens = {
				{ meishiActivity.class, "http://pay.portal.example", "美食",
						"zhongcanbtn:中餐 huoguobtn:火锅 kuaicanbtn:小吃快餐 otherfoodbtn:其他美食" },
				{ hotelActivity.class, "http://pay.portal.example", "酒店",
						"kuaijiebtn:快捷 lvshebtn:青年旅社 kezhanbtn:客栈 wuxingbtn:五星 sixingbtn:四星 sanxingbtn:三星" },
				{ travelActivity.class, "https://pay.shop.example", "旅游", "huwaibtn:户外拓展 nongjiabtn:农家乐 jingdiangbtn:旅游景点" },
				{ IdleActivity.class, "http://pay.clubhost.example", "休闲娱乐",
						"moviebtn:电影 playbtn:运动健身 wenquanbtn:温泉洗浴 otherbtn:其他" },
				{ LiveActivity.class, "http://pay.clubhost.example", "生活服务",
						"lirenbtn:丽人 flowerbtn:鲜花 carbtn:汽车养护 edubtn:教育培训 xiyibtn:洗衣店 jiazhengbtn:家政服务" },
				{ lirenActivity.class, "http://pay.portal.example", "丽人",
						"meifabtn:美发 meijiabtn:美甲 spabtn:美容SPA huazhuangbtn:化妆 otherlrbtn:其他" } };
		for (Object[] s : screens) {
			Activity a = open(((Class<?>) s[0]).asSubclass(Activity.class));
			TextView title = (TextView) a.findViewById(R.id.ivtitlename);
			// The title is filled in after setup, so the test polls until it matches.
			waitFor(() -> s[2].equals(title.getText().toString()));
			categories(a, (String) s[3], s[1] + "/mobile/qudao/maininfo.aspx?t=Q&tsub=" + enc((String) s[2]) + "&tname=",
					"&" + CRED);
			a.onBackPressed();
			// Back on each of these screens starts chihewlActivity and finishes the screen.
			started(chihewlActivity.class);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void qianhuiOpensItsSixCategoriesAndBackReturns() throws Exception {
		saveLogin("13800000001", "abc123");
		qianhuiActivity q = open(qianhuiActivity.class);
		assertEquals("http://pay.portal.example/mobile/qudao/first.aspx?t=P&" + CRED, page(q));
		Intent last = categories(q, "jiaoxubtn:教育培训 ruanjianbtn:软件 yiliaobtn:医疗健康 lvyoubtn:旅游 jinrongbtn:金融保险 "
				+ "wenhuabtn:文化体育", "http://pay.portal.example/mobile/qudao/maininfo.aspx?t=P&tsub=", "&" + CRED);
		assertEquals("qianhui", last.getStringExtra("chanping"));
		backReturnsTo(last, qianhuiActivity.class);
	}

	@Test
	public void channelCarouselAdvancesOnItsTimer() {
		// counts is static and outlives earlier activities, so it is reset before the test expects
		// position 0 first.
		qudaosahngActivity.counts = 0;
		qudaosahngActivity q = open(qudaosahngActivity.class);
		LinearLayout points = (LinearLayout) q.findViewById(R.id.gallery_point_linear);
		assertEquals(3, points.getChildCount());
		for (int cur : new int[] { 0, 1 }) {
			final int want = cur;
			// The position is changed by the carousel's timer, so the test polls for it.
			waitFor(() -> q.images_ga.getSelectedItemPosition() == want);
			for (int i = 0; i < 3; i++) {
				// Only the point at the current position uses feature_point_cur.
				assertEquals(i == cur ? R.drawable.feature_point_cur : R.drawable.feature_point,
						shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId());
			}
		}
	}

	// Closing the channel tab, even while its carousel's timer task waits for the paused tab, ends the threads it started.
	@Test
	public void channelTabEndsItsCarouselThreadsWhenClosed() throws Exception {
		// The snapshot lets stillRunning consider only the threads this activity starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<qudaosahngActivity> c = Robolectric.buildActivity(qudaosahngActivity.class).setup();
		idle();
		Thread.sleep(2000);
		// The tab is paused 2 s in, so that the timer task comes due while it is paused.
		c.pause();
		Thread.sleep(3500); // the timer task comes due at 5 s and waits for the tab to resume
		c.stop().destroy();
		// stillRunning joins each new default-named thread for up to 10 s, so an empty list means
		// all of them ended.
		assertEquals(Collections.emptyList(), stillRunning(before));
	}

	@Test
	public void channelTabOpensItsPagesAndBackLeaves() throws Exception {
		saveLogin("13800000001", "abc123");
		qudaosahngActivity q = open(qudaosahngActivity.class);
		String host = "http://pay.channel.example/mobile/";
		assertEquals(host + "qudao2/qudao/qudao.aspx?" + CRED, page(q));
		((EditText) q.findViewById(R.id.serch_text)).setText("茶叶");
		q.findViewById(R.id.serchboxbtn).performClick();
		web(host + "qudao/search.aspx?tname=" + enc("茶叶") + "&" + CRED, "搜索");
		q.findViewById(R.id.tongzhibtn).performClick();
		web(host + "qudao2/qudao/msginfo.aspx?" + CRED, "通知公告");
		// Each entry is button:page:title; for example cpsqbtn must open host +
		// "qudao/applyC.aspx?" + CRED with the title 产品申请.
		for (String apply : ("cpsqbtn:applyC:产品申请 servicesqbtn:applyF:服务申请 xiangmubtn:applyB:项目报备 "
				+ "memberbtn:applyX:会员需求 xuqiubtn:applyXInfo:需求信息 business_desc:smlist:业务说明").split(" ")) {
			String[] p = apply.split(":");
			q.findViewById(id(p[0])).performClick();
			web(host + "qudao/" + p[1] + ".aspx?" + CRED, p[2]);
		}
		q.onBackPressed();
		assertTrue(q.isFinishing());
	}

	@Test
	public void memberTabShowsItsQrCodeAndOpensItsScreensAndPages() throws Exception {
		saveLogin("13800000001", "abc123");
		MemberActivity m = open(MemberActivity.class);
		ImageView qr = (ImageView) m.findViewById(R.id.erweicode);
		// The code image is set after setup, so the test waits until it is a BitmapDrawable.
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The image is read back with ZXing's QRCodeReader from its ARGB pixels, and it must
		// encode the saved account.
		assertEquals("13800000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
		int[] ids = { R.id.basicinfo, R.id.loginbtn, R.id.about_layout, R.id.erweima, R.id.mycard };
		Class<?>[] screens = { userBasicActivity.class, LoginActivity.class, AboutActivity.class,
				MipcaActivityCapture.class, MyCard.class };
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			Intent next = started(screens[i]);
			if (screens[i] == MyCard.class) {
				// The card button starts MyCard here because the saved login's card fetch
				// succeeds; its result1 extra carries the card kind.
				assertEquals("jinka", next.getStringExtra("result1"));
			}
		}
		// each address carries the saved account and encrypted password once (gotoweb adds them to plain pages)
		String host = "http://service.example/mobile/";
		((EditText) m.findViewById(R.id.serch_text)).setText("茶叶");
		// The search page puts tname first and then '&' before CRED; the other pages have CRED
		// alone after the '?'.
		String[][] pages = { { "tongzhibtn", "qudao2/qudao/msginfo.aspx?", "通知公告" },
				{ "mygongzi", "qudao2/registerGong.aspx?", "工资卡" }, { "mymony", "qudao/mysr.aspx?", "我的收入" },
				{ "myapply", "qudao/myap.aspx?", "我的申请" },
				{ "serchboxbtn", "qudao/search.aspx?tname=" + enc("茶叶") + "&", "搜索" } };
		for (String[] p : pages) {
			m.findViewById(id(p[0])).performClick();
			web(host + p[1] + CRED, p[2]);
		}
	}
}
