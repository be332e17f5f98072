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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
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
