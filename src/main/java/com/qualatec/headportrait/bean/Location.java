/*
 * Declares an empty type that DetectionDetectResult uses for the center, eye, mouth and nose
 * positions.
 */
package com.qualatec.headportrait.bean;

public class Location {
}
