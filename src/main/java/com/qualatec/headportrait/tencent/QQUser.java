/*
 * Process-wide static login values that Add_Pic_T copies into each new request.
 */
package com.qualatec.headportrait.tencent;

public class QQUser {

	public static String access_token = "";
	public static String oauth_consumer_key = "";
	public static String openid = "";
}
