/*
 * Declares a type with no fields or methods; DetectionDetectResult holds one in its attribute
 * field.
 */
package com.qualatec.headportrait.bean;

public class Attribute {
}
