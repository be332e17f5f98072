package com.obvivex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivex.activity.ChatActivity;
import com.obvivex.activity.bandcardActivity;
import com.obvivex.fragment.changeBasicinfoActivity;
import com.obvivex.fragment.userBasicActivity;
import com.obvivex.service.XXService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import javax.imageio.ImageIO;

import backend.BackendServer;

public class ProfileJobsTest extends AppTestBase {
	static final String ACC = "13800000001";
	static final String BUSY = "头像正在上传，请勿频繁操作";
	static final String DONE = "头像上传完成";
	File icon = new File(ChatActivity.ICON_ROOT_PATH, ACC + ".png");
	File photo = new File(ChatActivity.FILE_ROOT_PATH, ACC + ".png");
	XXService service;
	File picked;

	@Before
	public void bind() throws Exception {
		icon.delete();
		photo.delete();
		icon.getParentFile().mkdirs();
		photo.getParentFile().mkdirs();
		saveLogin(ACC, "abc123");
		service = Robolectric.setupService(XXService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), service.onBind(null));
	}

	@After
	public void noUpload() throws Exception {
		busy(0);
	}

	private void busy(int v) throws Exception {
		Field f = userBasicActivity.class.getDeclaredField("uploading");
		f.setAccessible(true);
		f.setInt(null, v);
	}

	private static void png(File f, int w, int h) throws Exception {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	private static int width(File f) throws Exception {
		return ImageIO.read(f).getWidth();
	}

	private userBasicActivity openProfile() {
		final userBasicActivity a = open(userBasicActivity.class);
		waitFor(() -> ((TextView) a.findViewById(R.id.usernick)).getText().length() > 3);
		return a;
	}

	/** Opens the title bar menu and taps its item of that title. */
	private void menu(Activity a, String item) {
		a.findViewById(R.id.show_right_fragment_btn).performClick();
		LinearLayout list = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().equals(item)) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		fail("no item " + item);
	}

	/** Puts a 400x300 picture (picked) in the album and returns its row. */
	private Uri albumPicture() throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = app.getContentResolver().query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		picked = new File(c.getString(0));
		c.close();
		picked.getParentFile().mkdirs();
		png(picked, 400, 300);
		return row;
	}

	private static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.userpicture)).getDrawable()).getBitmap();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// The profile screen starts and binds XXService, and unbinds when it is destroyed.
	@Test
	public void profileBindsService() {
		ActivityController<userBasicActivity> c = Robolectric.buildActivity(userBasicActivity.class).setup();
		assertEquals(XXService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		c.pause().stop().destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	// A profile whose info never comes (a wrong saved password) stops waiting for it once closed.
	@Test
	public void closedProfileStopsWaitingForInfo() throws Exception {
		saveLogin(ACC, "wrong");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildActivity(userBasicActivity.class).setup().pause().stop().destroy();
		assertEquals(Collections.emptyList(), stillRunning(before));
	}

	// Basic info: name, email, nickname, phone, account and the saved avatar.
	@Test
	public void showsBasicInfoAndAvatar() throws Exception {
		png(icon, 120, 90);
		userBasicActivity a = openProfile();
		assertEquals("姓名：张三", text(a, R.id.user_name));
		assertEquals("邮件：zhang@club.example", text(a, R.id.useremail));
		assertEquals("昵称：小张", text(a, R.id.usernick));
		assertEquals("电话：13800000001", text(a, R.id.userphone));
		assertEquals("千通号：13800000001", text(a, R.id.userqianqunum));
		assertEquals(120, shown(a).getWidth());
	}

	// Album: the picked picture is scaled into ICON_ROOT_PATH, shown, the picked file uploaded, and the end toasted.
	@Test
	public void albumPickScalesShowsAndUploads() throws Exception {
		userBasicActivity a = openProfile();
		Uri row = albumPicture();
		menu(a, "相册");
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
		assertEquals(200, width(icon));
		assertEquals(200, shown(a).getWidth());
		waitFor(() -> BackendServer.upload(ACC) != null);
		assertArrayEquals(Files.readAllBytes(picked.toPath()), BackendServer.upload(ACC));
		waitFor(() -> DONE.equals(ShadowToast.getTextOfLatestToast()));
	}

	// An album upload that fails (no network) lets the user pick again.
	@Test
	public void failedAlbumUploadLetsTheUserPickAgain() throws Exception {
		userBasicActivity a = openProfile();
		Uri row = albumPicture();
		menu(a, "相册");
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		viaProxy(null, () -> {
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
			stillRunning(before);
		});
		assertNull(BackendServer.upload(ACC));
		menu(a, "相册");
		assertNotNull(shadowOf(a).getNextStartedActivityForResult());
	}

	// Camera: the photo is halved into ICON_ROOT_PATH, shown, uploaded, and the end toasted.
	@Test
	public void cameraPhotoHalvedShownAndUploaded() throws Exception {
		userBasicActivity a = openProfile();
		menu(a, "拍照");
		IntentForResult take = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		assertEquals(Uri.fromFile(photo), take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		png(photo, 160, 120);
		shadowOf(a).receiveResult(take.intent, Activity.RESULT_OK, null);
		assertEquals(80, width(icon));
		assertFalse(photo.exists());
		assertEquals(80, shown(a).getWidth());
		waitFor(() -> BackendServer.upload(ACC) != null);
		assertArrayEquals(Files.readAllBytes(icon.toPath()), BackendServer.upload(ACC));
		waitFor(() -> DONE.equals(ShadowToast.getTextOfLatestToast()));
	}

	// Real-name binding opens bandcardActivity.
	@Test
	public void realNameOpensBinding() {
		userBasicActivity a = openProfile();
		menu(a, "实名绑定");
		assertEquals(bandcardActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	// Edit info: fields from the profile, save through editinfo, back on the profile with the new values.
	@Test
	public void editInfoSavesAndProfileShowsIt() {
		userBasicActivity a = openProfile();
		menu(a, "更改其他信息");
		changeBasicinfoActivity e = open(changeBasicinfoActivity.class, nextStarted());
		assertEquals("张三", text(e, R.id.change_name));
		assertEquals("小张", text(e, R.id.change_nick));
		assertEquals("zhang@club.example", text(e, R.id.change_email));
		assertEquals("13800000001", text(e, R.id.change_phone));
		((EditText) e.findViewById(R.id.change_nick)).setText("张老三");
		((EditText) e.findViewById(R.id.change_phone)).setText("13811112222");
		e.findViewById(R.id.change_submit).performClick();
		assertEquals("张老三", BackendServer.member(ACC, "nickname"));
		Intent back = nextStarted();
		assertEquals("changbasic", back.getStringExtra("changbasic"));
		final userBasicActivity b = open(userBasicActivity.class, back);
		waitFor(() -> text(b, R.id.usernick).equals("昵称：张老三"));
		assertEquals("电话：13811112222", text(b, R.id.userphone));
	}

	// A failed save shows a toast and stays; back returns to the profile.
	@Test
	public void editInfoFailureAndBack() {
		saveLogin(ACC, "wrong");
		Intent in = new Intent(app, changeBasicinfoActivity.class).putExtra("nick", "新昵称");
		changeBasicinfoActivity e = open(changeBasicinfoActivity.class, in);
		e.findViewById(R.id.change_submit).performClick();
		assertEquals("修改失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("小张", BackendServer.member(ACC, "nickname"));
		e.onBackPressed();
		Intent back = nextStarted();
		assertEquals(userBasicActivity.class.getName(), back.getComponent().getClassName());
		assertNull(back.getStringExtra("changbasic"));
		assertTrue(e.isFinishing());
	}

	// While an upload runs, album, camera and edit info refuse with a toast.
	@Test
	public void uploadInProgressRefuses() throws Exception {
		userBasicActivity a = openProfile();
		busy(1);
		for (String item : new String[] { "相册", "拍照", "更改其他信息" }) {
			ShadowToast.reset();
			menu(a, item);
			assertEquals(item, BUSY, ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
