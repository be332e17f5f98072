/*
 * Service holding account network calls. The two static methods each make one GET with the account
 * and the MD5 of the password, then parse the reply into the static caches StringUtil and
 * Utils.users. changeImage posts a file as the raw request body using the stored login and returns
 * the trimmed reply. XXBinder gives a bound client the service instance. Every call blocks on the
 * network.
 */
package com.obvivex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvivex.entity.StringUtil;
import com.obvivex.util.EncryptionHttp;
import com.obvivex.util.PreferenceUtils;
import com.obvivex.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XXService extends Service {

	/** 获取会员卡信息，解析方式同MyCard.mycard() */
	public static void getMyCard(String user, String password) {
		// The query starts with '&' because it is appended after the op parameter.
		String query = "&userno=" + user + "&pwd="
				+ EncryptionHttp.encryption(password);
		String result = EncryptionHttp
				.executeHttpGet("http://pay.cardclub.example/qqmem/usermem.ashx?op=loginmdata"
						+ query);
		String cardName = "";
		String holderName = "";
		String holderId = "";
		String youxiaoqString = "";
		// Replies of 14 characters or fewer, or with no '|', leave the cache unchanged; this
		// includes the failure string "-909".
		if (result.length() > 14 && result.contains("|")) {
			cardName = result.substring(0, result.indexOf("|"));
			result = result.replace(cardName + "|", "");
			// Example: a|b|c|d gives card a, validity b, holder c and id d, while a|b takes the
			// else branch with validity b and empty holder fields.
			if (result.contains("|")) {
				youxiaoqString = result.substring(0, result.indexOf("|"));
				result = result.replace(youxiaoqString + "|", "");
				// For a|b|c the last part "c" has no '|', so holder name and id stay empty.
				if (result.contains("|")) {
					holderName = result.substring(0, result.indexOf("|"));
					// The id is everything after the holder name, including any further '|'
					// separators.
					holderId = result.replace(holderName + "|", "");
				}
			} else {
				holderName = "";
				holderId = "";
				youxiaoqString = result;
			}
			StringUtil.idcard = holderId;
			StringUtil.idname = holderName;
			StringUtil.kaming = cardName;
			// The card number cached is the account passed in, not a field from the reply.
			StringUtil.cardno = user;
			StringUtil.kadate = youxiaoqString;
		}
	}

	/** 获取基本信息：name|nickname|email|phone */
	public static void BasicInfo(String user, String password) {
		String query = "&userno=" + user + "&pwd="
				+ EncryptionHttp.encryption(password);
		String result = EncryptionHttp
				.executeHttpGet("http://pay.cardclub.example/qqmem/usermem.ashx?op=basicinfo"
						+ query);
		// A limit of -1 keeps trailing empty fields, so "n|k||" still gives four fields with empty
		// email and phone; any other field count, "-909" included, leaves Utils.users untouched.
		String[] info = result.split("\\|", -1);
		if (info.length == 4) {
			Utils.users.put("name", info[0]);
			Utils.users.put("nickname", info[1]);
			Utils.users.put("email", info[2]);
			Utils.users.put("phone", info[3]);
		}
	}

	/** 上传头像，返回服务器应答 */
	public String changeImage(File file) throws IOException {
		// Login values come from default preferences with this service as the context, so the
		// service must already be created.
		String user = PreferenceUtils.getPrefString(this, "account", "");
		String password = PreferenceUtils.getPrefString(this, "password", "");
		URL url = new URL(
				"http://pay.cardclub.example/qqmem/usermem.ashx?op=uploadicon&userno="
						+ user + "&pwd=" + EncryptionHttp.encryption(password));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(EncryptionHttp.TIMEOUT);
			conn.setReadTimeout(EncryptionHttp.TIMEOUT);
			// Fixed-length mode sends Content-Length and streams the file without buffering it
			// whole. The int cast requires files under 2^31 bytes.
			conn.setFixedLengthStreamingMode((int) file.length());
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = conn.getOutputStream();
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					// Closing the output ends the request body before the status is read.
					out.close();
				}
			} finally {
				in.close();
			}
			// Error statuses become an IOException, so the caller never gets an error page back as
			// a normal reply.
			if (conn.getResponseCode() >= 400) {
				throw new IOException("upload failed: " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
			} finally {
				is.close();
			}
			return new String(bos.toByteArray(), "UTF-8").trim();
		} finally {
			// disconnect runs even when the upload or the read throws.
			conn.disconnect();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new XXBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}
}
