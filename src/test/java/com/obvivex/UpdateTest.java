package com.obvivex;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.obvivex.activity.serviceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

public class UpdateTest extends AppTestBase {

	private View banner() {
		return open(serviceActivity.class).findViewById(R.id.update);
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		BackendServer.setNewestVersion(101);
		View banner = banner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri data = install.getData();
		assertEquals("file", data.getScheme());
		assertArrayEquals(BackendServer.apk(), Files.readAllBytes(new File(data.getPath()).toPath()));
	}

	// Hidden with the same version, and with a newer one once the update preference is set.
	@Test
	public void bannerHiddenWithoutNewerVersionOrWhenTurnedOff() {
		BackendServer.setNewestVersion(100);
		assertEquals(View.GONE, banner().getVisibility());
		BackendServer.setNewestVersion(101);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("update", true).commit();
		assertEquals(View.GONE, banner().getVisibility());
	}
}
