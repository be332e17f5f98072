/*
 * Follows the app's start-up chain: run() builds each screen from the intent the one before it
 * started and returns the classes in order. The two tests compare its first and last entries, one
 * with no stored login and one after saveLogin stores a login in preferences.
 */
package com.obvivex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvivex.activity.LoginActivity;
import com.obvivex.activity.Mainwindow;
import com.obvivex.activity.startActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start run: builds the launcher activity named in the manifest, lets the splash's 3 seconds pass and builds
 * each activity the app starts from the recorded intent, printing each screen's class and title-bar text.
 */
public class AppStartTest extends AppTestBase {

	private List<Class<?>> run() throws Exception {
		List<Class<?>> screens = new ArrayList<Class<?>>();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			// asSubclass throws ClassCastException if the named component is not an Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			TextView title = (TextView) screen.findViewById(R.id.ivtitlename);
			System.out.println("screen: " + screen.getClass().getName() + "  title: "
					+ (title == null ? "(none)" : title.getText()));
			screens.add(screen.getClass());
			// Advancing the main looper's clock runs tasks posted with a delay, so a screen that
			// starts nothing within this window ends the chain.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Each call takes the oldest recorded start not yet taken; null, when nothing was
			// started, ends the loop.
			intent = shadowOf(app).getNextStartedActivity();
		}
		return screens;
	}

	@Test
	public void newUserEndsOnLogin() throws Exception {
		List<Class<?>> screens = run();
		assertEquals(startActivity.class, screens.get(0));
		assertEquals(LoginActivity.class, screens.get(screens.size() - 1));
	}

	@Test
	public void savedLoginGoesToMainWindow() throws Exception {
		saveLogin("20240002", "pass22");
		List<Class<?>> screens = run();
		assertEquals(Mainwindow.class, screens.get(screens.size() - 1));
	}
}
