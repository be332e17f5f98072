/*
 * Static helpers: lowercase hex MD5 of a string, and blocking HTTP GETs that all go through open,
 * with 10-second connect and read timeouts. executeHttpGet returns the trimmed UTF-8 body, or
 * "-909" for an error status or any exception. getHttpBitmap decodes the body as an image, and
 * getRespStatus returns only the status code.
 */
package com.obvivex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/** MD5 加密和 HTTP GET 请求 */
public class EncryptionHttp {
	/**
	 * Milliseconds; XXService's upload uses the same value.
	 */
	public static final int TIMEOUT = 10000;

	/** 小写十六进制 MD5 */
	public static String encryption(String plain) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// Java bytes are signed, so masking gives 0-255; values below 16 get a leading
				// zero, for example 0x0a becomes "0a", so the result is always 32 characters.
				int v = b[i] & 0xff;
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Every Java platform must support MD5 and UTF-8, so this empty result is practically
			// never reached.
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		return conn;
	}

	/** GET 请求，返回去掉首尾空白的内容；失败返回 "-909" */
	public static String executeHttpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// Statuses 400 and up give the same "-909" as network errors, so callers cannot tell
			// the two apart.
			if (conn.getResponseCode() >= 400) {
				return "-909";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// Trimming strips surrounding whitespace and line breaks, so a reply such as "0\r\n"
			// still matches checks like equals("0").
			return new String(out.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "-909";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 下载图片，失败返回 null */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// There is no status check: an error status makes getInputStream throw, which ends in
			// null, and a body that is not an image also decodes to null.
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 服务器响应码，连不上返回 -1 */
	public int getRespStatus(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// getResponseCode sends the request itself; the catch turns connection failures into
			// -1.
			return conn.getResponseCode();
		} catch (Exception e) {
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
