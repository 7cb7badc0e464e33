/*
 * Declares FiveType, an empty class with no fields or methods.
 */
package com.pelrenor.app.base.bean;

public class FiveType {
}
