package com.obvivex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvivex.activity.MemberActivity;
import com.obvivex.activity.MipcaActivityCapture;
import com.obvivex.activity.WebBrowser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class QrScannerTest extends AppTestBase {

	/** Reaches the scanner from the member tab's scan button, as a user does. */
	private MipcaActivityCapture scanner() {
		saveLogin("20240002", "pass22");
		MemberActivity member = open(MemberActivity.class);
		member.findViewById(R.id.erweima).performClick();
		Intent intent = nextStarted();
		assertEquals(MipcaActivityCapture.class.getName(), intent.getComponent().getClassName());
		return open(MipcaActivityCapture.class, intent);
	}

	/** Feeds the screen's camera one NV21 preview frame holding text as a QR code (null: a blank frame). */
	private void frame(MipcaActivityCapture scanner, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		byte[] nv21 = new byte[w * h * 3 / 2];
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				nv21[y * w + x] = (byte) (m != null && m.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(nv21);
		idle();
	}

	@Test
	public void scannedAddressOpensInBrowser() throws Exception {
		MipcaActivityCapture scanner = scanner();
		String url = "http://pay.shop.example/mobile/qudao/shop.aspx?id=7";
		frame(scanner, url);
		Intent web = nextStarted();
		assertEquals(WebBrowser.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("url"));
		assertTrue(scanner.isFinishing());
	}

	// A blank frame is skipped; plain text is shown in a dialog, nothing started; a later frame is ignored.
	@Test
	public void plainTextIsShown() throws Exception {
		MipcaActivityCapture scanner = scanner();
		frame(scanner, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		frame(scanner, "会员 20240002");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("扫描结果", shadowOf(dialog).getTitle().toString());
		assertEquals("会员 20240002", shadowOf(dialog).getMessage().toString());
		frame(scanner, "http://pay.shop.example/");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(scanner.isFinishing());
		scanner.findViewById(R.id.show_left_fragment_btn).performClick();
		assertTrue(scanner.isFinishing());
	}
}
