/*
 * Describes a picture-post request: getURL builds the endpoint with the access_token,
 * oauth_consumer_key and openid copied from QQUser, and getParams returns null. The copies are
 * made when an instance is created, so later changes to QQUser do not reach an existing instance.
 */
package com.qualatec.headportrait.tencent;

public class Add_Pic_T implements RequestPostMessage {
	/* access_token, oauth_consumer_key, openid, format, content, pic, syncflag */

	public String access_token = QQUser.access_token;
	public String oauth_consumer_key = QQUser.oauth_consumer_key;
	public String openid = QQUser.openid;
	public String format = "";
	public String content = "";
	public String pic = "";
	public String syncflag = "";

	@Override
	public String getURL() {
		return "https://graph.qq.com/t/add_pic_t" + "?access_token="
				+ access_token + "&oauth_consumer_key=" + oauth_consumer_key
				+ "&openid=" + openid;
	}

	@Override
	public String getParams() {
		return null;
	}

}
