package com.obvivex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvivex.activity.AboutActivity;
import com.obvivex.activity.LoginActivity;
import com.obvivex.activity.WebBrowser;
import com.obvivex.activity.helpActivity;
import com.obvivex.activity.registerWeb;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The app's browser screens, About and Help. */
public class WebBrowserTest extends AppTestBase {
	static final String PAGE = "http://pay.clubhost.example/mobile/qudao/register.aspx";
	static final String MISSING = "http://pay.clubhost.example/nothing/here.html";
	static final String TOAST = "服务器未响应或检查网络设置！";

	Intent browse(Class<?> cls, String url, String tag) {
		return new Intent(app, cls).putExtra("title", "页").putExtra("url", url).putExtra("chanping", tag);
	}

	WebView webView(Activity a) {
		waitFor(() -> NavigationTest.webView(a) != null);
		return NavigationTest.webView(a);
	}

	Intent next(String action) {
		Intent next = nextStarted();
		assertEquals(action, next.getAction());
		return next;
	}

	@Test
	public void pageLoadsOnlyWhenItsStatusCheckPassesAndBackCloses() {
		for (Class<? extends Activity> cls : new Class[] { WebBrowser.class, registerWeb.class }) {
			ShadowToast.reset();
			Activity ok = open(cls, browse(cls, PAGE, null));
			assertEquals(PAGE, shadowOf(webView(ok)).getLastLoadedUrl());
			assertNull(ShadowToast.getTextOfLatestToast());
			ok.onBackPressed();
			idle();
			assertTrue(ok.isFinishing());
			Activity missing = open(cls, browse(cls, MISSING, null));
			assertNull(shadowOf(webView(missing)).getLastLoadedUrl());
			assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void linksStartPhoneMailAndPagesThenBackWalksHistory() {
		WebBrowser b = open(WebBrowser.class, browse(WebBrowser.class, PAGE, null));
		WebView v = webView(b);
		WebViewClient client = shadowOf(v).getWebViewClient();
		shadowOf(v).pushEntryToHistory(PAGE); // Robolectric's WebView keeps no history of its own
		client.shouldOverrideUrlLoading(v, MISSING); // a dead link blocks no later link
		assertEquals(PAGE, shadowOf(v).getLastLoadedUrl());
		assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
		client.shouldOverrideUrlLoading(v, "tel:10086");
		assertEquals("tel:10086", next(Intent.ACTION_CALL).getDataString());
		client.shouldOverrideUrlLoading(v, "mailto:zhang@club.example");
		assertArrayEquals(new String[] { "zhang@club.example" },
				next(Intent.ACTION_SEND).getStringArrayExtra(Intent.EXTRA_EMAIL));
		String link = "http://pay.clubhost.example/mobile/qudao/mysr.aspx";
		client.shouldOverrideUrlLoading(v, link);
		assertEquals(link, shadowOf(v).getLastLoadedUrl());
		shadowOf(v).pushEntryToHistory(link);
		b.onBackPressed();
		assertEquals(1, shadowOf(v).getGoBackInvocations());
		assertEquals(PAGE, v.getUrl());
		assertFalse(b.isFinishing());
		b.onBackPressed();
		idle();
		assertTrue(b.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aboutShowsVersionAndOpensTheHomepage() {
		AboutActivity a = open(AboutActivity.class);
		assertEquals("1.0.0", ((TextView) a.findViewById(R.id.subVersion)).getText().toString());
		a.findViewById(R.id.app_information).performClick();
		assertEquals("http://www.homepage.example", next(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void helpOpensThePayPageAndBackGoesToLogin() {
		helpActivity h = open(helpActivity.class);
		h.findViewById(R.id.help_web).performClick();
		assertEquals("http://pay.clubhub.example", next(Intent.ACTION_VIEW).getDataString());
		h.onBackPressed();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Psetting", login.getStringExtra("Psetting"));
		assertTrue(h.isFinishing());
	}
}
