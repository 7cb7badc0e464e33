/*
 * Shared constants: the server base address, a storage name for the saved user name and password,
 * four attraction type codes, and integer ids that select which dialog to show.
 */
package com.pelrenor.app.common;

public class Contants {
	/**线上地址**/
	public static final String HOST = "http://203.0.113.10:8080/pelrenor/";
	
	
	public static final String USERNAME_PASSWORD_FILE_NAME = "saveUserNamePwd";
	public static final int ATTRACTION_TYPE_1 = 1;
	public static final int ATTRACTION_TYPE_2 = 2;
	public static final int ATTRACTION_TYPE_3 = 3;
	public static final int ATTRACTION_TYPE_4 = 4;
	
	public static final int DIALOG_LOGIN_FAIELD = 2;//登录验证失败对话框
	public static final int DIALOG_CONNECT_ERROR = 3;//网络链接异常对话框
	public static final int DIALOG_USER_PWD_EMPTY = 4;//用户名密码为空的验证
	public static final int DIALOG_CONNECT_CLOSE = 7;//网络未开启
	
}
