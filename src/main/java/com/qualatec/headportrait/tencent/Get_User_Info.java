/*
 * Field holder for a user info response: return code and message, nickname, several avatar URL
 * fields, gender, VIP and level values, all strings that default to empty.
 */
package com.qualatec.headportrait.tencent;

public class Get_User_Info {
	public String ret = "";
	public String msg = "";
	public String nickname = "";
	public String figureurl = ""; // 头像
	public String figureurl_1 = ""; // 头像
	public String figureurl_2 = ""; // 头像

	public String figureurl_qq_1 = "";// 头像
	public String figureurl_qq_2 = ""; // 头像

	public String gender = "";// 性别
	public String is_yellow_vip = "";
	public String vip = "";
	public String yellow_vip_level = "";
	public String level = "";
	public String is_yellow_year_vip = "";

}
