/*
 * Declares an empty type; it has no fields or methods.
 */
package com.qualatec.headportrait.tencent;

public class MSG_QQ_LoginResult {

}
