/*
 * Declares an empty type; DetectionDetectResult holds one in its gender field.
 */
package com.qualatec.headportrait.bean;

public class Gender {
}
