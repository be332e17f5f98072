/*
 * Global strings caching the current member's card data. All start empty, and XXService.getMyCard
 * fills five of them.
 */
package com.obvivex.entity;

/** 会员卡信息缓存 */
public class StringUtil {
	public static String kaming = "";
	public static String kaming1 = "";
	public static String kadate = "";
	public static String kadate1 = "";
	public static String idcard = "";
	public static String idname = "";
	public static String cardno = "";
	public static String maccount = "";
}
