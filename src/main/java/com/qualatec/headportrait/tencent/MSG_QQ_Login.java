/*
 * Holds a login request: the requesting activity's name and the scope string.
 */
package com.qualatec.headportrait.tencent;

public class MSG_QQ_Login {
	public String activity = "";// 请求登录的Activity
	public String scope = "";
}
