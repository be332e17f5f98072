/*
 * QR code scanner screen. onResume opens the camera, binds its preview to the SurfaceView and
 * registers this class for every preview frame. onPreviewFrame tries a zxing decode on each frame.
 * The first success sets a flag that stops further decoding and passes the text to handleResult.
 * handleResult opens an http or https text in the in-app browser and finishes, and shows any other
 * text in a dialog. onPause unhooks both callbacks and releases the camera so other apps can open
 * it.
 */
package com.obvivex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvivex.R;
import com.obvivex.app.XXApp;

/** 二维码扫描：相机预览，逐帧用 zxing 解码. */
public class MipcaActivityCapture extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set true after the first decode, and nothing here sets it back, so one instance of this
	 * screen handles at most one code.
	 */
	private boolean decoded = false;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		XXApp.getInstance().addActivity(this);
		((TextView) findViewById(R.id.ivtitlename)).setText("二维码");
		ImageView returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// Camera preview on older platform versions needs a push-buffer surface; newer versions
		// ignore this deprecated setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If open throws, the rest of the block is skipped and camera stays null, so onPause
			// and surfaceCreated leave it alone.
			camera = Camera.open();
			holder.addCallback(this);
			camera.setPreviewCallback(this);
			// This can run before the surface exists; its failure is caught, and surfaceCreated
			// starts the preview again once the surface is ready.
			startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The surface callback is removed before release so surfaceCreated cannot reach a camera
		// that is being torn down.
		holder.removeCallback(this);
		if (camera != null) {
			camera.stopPreview();
			// The frame callback is cleared before release so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder h) {
		// 界面就绪后重新绑定预览
		if (camera != null) {
			// Stop, then restart, so the preview attaches to the surface that now exists.
			camera.stopPreview();
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder h) {
	}

	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded) {
			return;
		}
		String text;
		try {
			Camera.Size size = cam.getParameters().getPreviewSize();
			// Preview frames start with a full-resolution luminance plane, which is all this
			// source reads. It covers the whole frame from 0,0 with no crop and no mirroring
			// (false).
			LuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
					size.height, 0, 0, size.width, size.height, false);
			// decode throws when the frame holds no readable code, which is the normal outcome for
			// most frames and is caught below.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			text = result.getText();
		} catch (Exception e) {
			// 本帧没有二维码
			return;
		} finally {
			// The reader is reset in finally, so state from one frame never carries into the next,
			// whether decoding succeeded or not.
			reader.reset();
		}
		decoded = true;
		handleResult(text);
	}

	private void handleResult(String text) {
		String lower = text.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, WebBrowser.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "二维码");
			bundle.putString("url", text);
			bundle.putString("tag", "qds");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(text)
					.setPositiveButton("确定", null).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
