package com.obvivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obvivex.entity.Msg;
import com.obvivex.entity.StringUtil;
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend replacement, clears the app's static state, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void startBackend() {
		BackendServer.start();
		BackendServer.reset();
		app = RuntimeEnvironment.getApplication();
		StringUtil.kaming = StringUtil.kaming1 = StringUtil.kadate = StringUtil.kadate1 = "";
		StringUtil.idcard = StringUtil.idname = StringUtil.cardno = StringUtil.maccount = "";
		Msg.basic = Msg.serch = 0;
		Utils.users.clear();
	}

	/** Lets the app's background info and card fetches end, so that none fills the next test's state. */
	@After
	public void joinFetches() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains("com.obvivex.service.XXService")) {
				t.join(10000);
			}
		}
	}

	/** A step of a test that may throw. */
	protected interface Step {
		void run() throws Exception;
	}

	/** Runs r with the proxy at a server answering body to every request, or at a closed port when body is null. */
	protected void viaProxy(final String body, Step r) throws Exception {
		HttpServer s = null;
		int port;
		if (body == null) {
			ServerSocket closed = new ServerSocket(0);
			port = closed.getLocalPort();
			closed.close();
		} else {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.createContext("/", ex -> {
				byte[] b = body.getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			s.start();
			port = s.getAddress().getPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			r.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(BackendServer.start()));
			if (s != null) {
				s.stop(0);
			}
		}
	}

	/** The app's threads and timers (default names) started since the snapshot that still run after up to 10 s each. */
	protected List<Thread> stillRunning(Set<Thread> before) throws InterruptedException {
		List<Thread> running = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().matches("(Thread|Timer)-\\d+")) {
				t.join(10000);
				if (t.isAlive()) {
					running.add(t);
				}
			}
		}
		return running;
	}

	/** Saves a login as LoginActivity does. */
	protected void saveLogin(String account, String password) {
		PreferenceUtils.setPrefString(app, "account", account);
		PreferenceUtils.setPrefString(app, "password", password);
	}

	/** Creates, starts and resumes a screen, then runs what its own threads post to the main looper. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app, cls));
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (the app's background threads need a moment). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app started, waiting for the ones its threads start. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}
}
