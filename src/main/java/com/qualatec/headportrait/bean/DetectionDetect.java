/*
 * Holds the request parameters for a face detection call and renders them as a URL query string
 * that starts with '?'.
 */
package com.qualatec.headportrait.bean;

public class DetectionDetect {
	public String api_key = "YOUR_API_KEY";
	public String api_secret = "YOUR_API_SECRET";

	public String url = "http://i3.cqnews.net/fashion/attachement/jpg/site82/2013-11-19/4198071439259551865.jpg";
	public byte[] img;
	public String mode="normal";
	
	/**
	 *  人脸属性识别请求参数gender,age,race,smiling,glass,pose
	 */
	public String attribute = "gender,age,race,smiling,glass,pose";

	public String tag;/*作为标志请求（request）的参数*/
	
	@Override
	public String toString() {
		// Values are appended as they stand; img and tag do not appear in the string, so they
		// reach the request only if sent some other way.
		return "?api_key="+api_key+"&api_secret="+api_secret+"&url="+url+"&mode="+mode+"&attribute="+ attribute;
	}
}
