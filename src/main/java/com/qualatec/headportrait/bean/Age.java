package com.qualatec.headportrait.bean;

/**
 * Holder for DetectionDetectResult.age; both ints stay 0 until assigned.
 */
public class Age {
	public int range;
	public int value;

	/*
	 年龄范围和估计年龄。
    range 年龄变化范围
    value 返回的年龄
	 */
}
