/*
 * Holds a member's profile as plain fields filled one at a time through setters, with no checks on
 * the values. Strings stay null, numbers 0 and booleans false until they are set.
 */
package com.pelrenor.app.base.ui.login;

/**
 * 会员信息
 */
public class UserInfo {

	private String id;
	private String birth;
	private double amount;
	private double balance;
	/**
	 * date and birth are kept as the strings given, not parsed into dates.
	 */
	private String date;
	private int gender; // 0男 1女
	/**
	 * out defaults to false until setOut is called.
	 */
	private boolean out;
	private String petname;
	private String imagePath;
	private int point;
	/**
	 * userId is a separate string from id, and nothing in this class ties the two together.
	 */
	private String userId;
	private String mobile;
	private String location;

	public void setId(String id) {
		this.id = id;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setOut(boolean out) {
		this.out = out;
	}

	public void setPetname(String petname) {
		this.petname = petname;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
