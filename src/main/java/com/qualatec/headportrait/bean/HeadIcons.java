/*
 * Holds two lists of head icons; each icon has a name, image and thumb strings, an angle, and four
 * integer coordinates itu_x0 to itu_y1.
 */
package com.qualatec.headportrait.bean;

import java.util.ArrayList;

public class HeadIcons {
	public ArrayList<HeadIcon> list_1 = new ArrayList<HeadIcon>();
	public ArrayList<HeadIcon> list_2 = new ArrayList<HeadIcon>();

	public static class HeadIcon {
		public String name;
		public String image;
		public String thumb;
		public int angle;
		public int itu_x0;
		public int itu_y0;
		public int itu_x1;
		public int itu_y1;
	}
}
