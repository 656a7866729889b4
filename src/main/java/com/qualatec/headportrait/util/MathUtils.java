/*
 * Computes the direction of the line between two integer points, in degrees.
 */
package com.qualatec.headportrait.util;

public class MathUtils {

	/**
	 * 两点连线的角度，单位为度
	 */
	public static float angle(int x0, int y0, int x1, int y1) {
		// atan2 returns -180..180 degrees; for example, (0,0) to (1,1) yields 45.
		return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
	}
}
