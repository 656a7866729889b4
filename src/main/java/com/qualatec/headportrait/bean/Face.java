/*
 * Declares an empty type; DetectionDetectResult keeps a list of these in its face field.
 */
package com.qualatec.headportrait.bean;

public class Face {
}
