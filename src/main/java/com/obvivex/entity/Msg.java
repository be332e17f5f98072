/*
 * Two global static ints, zero until some other code assigns them.
 */
package com.obvivex.entity;

public class Msg {
	public static int serch;
	public static int basic;
}
