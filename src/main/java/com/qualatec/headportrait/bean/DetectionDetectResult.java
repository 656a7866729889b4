/*
 * Field holder for a face detection response: image size and ids, a face list, and per-face size,
 * landmark locations and attributes.
 */
package com.qualatec.headportrait.bean;

import java.util.ArrayList;

public class DetectionDetectResult {
	public ArrayList<Face> face;
	public int img_height,img_width;
	public String img_id,session_id,url;
	
	public float height,width;
	
	public String face_id;
	public Location center;
	public Location eye_left,eye_right;
	public Location mouth_left,mouth_right,nose;
	public Attribute attribute;
	public Age age;
	public Gender gender;
	
}
