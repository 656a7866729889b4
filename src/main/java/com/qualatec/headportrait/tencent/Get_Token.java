package com.qualatec.headportrait.tencent;

/**
 * Every field, even ret and expires_in, is a String that defaults to empty.
 */
public class Get_Token {
	/*
	 * ret pay_token pf sendinstall expires_in openid pfkey msg access_token
	 * installwording
	 */
	public String ret = "";
	public String pay_token = "";
	public String pf = "";
	public String sendinstall = "";
	public String expires_in = "";
	public String openid = "";
	public String pfkey = "";
	public String msg = "";
	public String access_token = "";
	public String installwording = "";

}
