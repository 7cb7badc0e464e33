/*
 * Declares shopping with four private fields and no constructors or accessors.
 */
package com.pelrenor.app.base.bean;

public class shopping {

    private String name;

    private String SendAddress;
    private Integer indentNumber;
    private String reciveAddress;
}
