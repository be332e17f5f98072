/*
 * Uses reflection to walk from WebView through mWebViewCore and mBrowserFrame to the static
 * sConfigCallback, then sets that callback's mWindowManager to the given one. If any field is
 * missing the exception is swallowed and nothing changes; a null callback returns early.
 */
package com.obvivex.util;

import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;

/** 解决 WebView 的 sConfigCallback 持有 Activity 造成的内存泄漏 */
public class Configcallback {

	public void setConfigCallback(WindowManager windowManager) {
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			// Each step looks up the next field on the previous field's declared type, so the
			// chain follows field types rather than live objects.
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			// A null target works here because sConfigCallback is static.
			Object configCallback = field.get(null);
			if (configCallback == null) {
				return;
			}
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
			// 新版本没有这些字段，忽略
		}
	}
}
