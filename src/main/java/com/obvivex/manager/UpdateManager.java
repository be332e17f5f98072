/*
 * Self-update flow. isUpdate makes a blocking request for an integer and compares it with the
 * installed versionCode. checkUpdate asks the user. Accepting opens a progress dialog that cannot
 * be cancelled and starts a worker thread that streams the APK to external storage. The worker
 * reports progress, finish or failure as messages to mHandler. mHandler updates the dialog on the
 * thread that created the manager and, on finish, hands the file to the package installer.
 */
package com.obvivex.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 检查新版本，下载 APK 并交给安装程序. */
public class UpdateManager {

	private static final String VERSION_URL = "http://pay.clubhost.example/mobile/qudao/version.aspx";
	private static final String APK_URL = "http://pay.clubhost.example/mobile/qudao/qudao.apk";

	/**
	 * Message codes the download thread sends to mHandler.
	 */
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Fixed location, so each download overwrites the previous file.
	 */
	private File apkFile = new File(Environment.getExternalStorageDirectory(), "obvivex/qudao.apk");

	/**
	 * A Handler built with no looper uses the creating thread's looper. The manager must therefore
	 * be constructed on a looper thread, normally the main thread, so the dialog is touched only
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				// arg1 is a percentage from 0 to 100, matching setMax(100).
				mProgressDialog.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mProgressDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mProgressDialog.dismiss();
				T.show(mContext, "下载失败", Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** 服务器上的版本号大于当前版本时返回 true. */
	public boolean isUpdate() {
		int serverVersion;
		try {
			// A non-numeric reply throws and yields false. The failure string "-909" parses as
			// -909, which is below any normal versionCode, so it also yields false.
			serverVersion = Integer.parseInt(EncryptionHttp.executeHttpGet(VERSION_URL));
		} catch (NumberFormatException e) {
			return false;
		}
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			// Example: server "12" with installed versionCode 10 returns true; equal values return
			// false.
			return serverVersion > versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	public void checkUpdate() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void showDownloadDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle("正在下载");
		mProgressDialog.setMax(100);
		// The dialog cannot be cancelled, so it stays up until the handler receives finish or
		// fail.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(APK_URL).openConnection();
			conn.connect();
			// Error statuses are turned into an exception here, so they end in DOWNLOAD_FAIL just
			// like I/O errors.
			if (conn.getResponseCode() >= 400) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length; then no progress messages go out and the
			// bar stays at 0 until the download finishes.
			int length = conn.getContentLength();
			apkFile.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int n;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
				count += n;
				if (length > 0) {
					// The long multiply keeps the percentage from overflowing; for example, count
					// 30,000,000 times 100 is beyond int range, and with length 60,000,000 the
					// result is 50.
					mHandler.obtainMessage(DOWNLOADING, (int) (count * 100L / length), 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			// Sent only after the file is closed, so the installer sees the complete APK.
			mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type lets ACTION_VIEW route the file to the package
		// installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
