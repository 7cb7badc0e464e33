package com.pelrenor.app.common;

/**
 * @describe 接口请求地址
 *
 */
public class RequestURL {
	
	
	/**--------------------------用户接口-----------------------------**/
	/**--------------------------用户接口-----------------------------**/
	/**--------------------------用户接口-----------------------------**/
	
	/**验证短信验证码**/
	public static final String identifyCode = "user/identifyCode"; 
	
}
