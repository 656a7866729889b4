/*
 * Declares an empty type in the bean package, with no fields or methods.
 */
package com.qualatec.headportrait.bean;

public class Center {
}
