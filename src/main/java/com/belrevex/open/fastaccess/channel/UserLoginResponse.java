/*
 * Gson fills these fields by reflection, since the class has no setters or constructor.
 */
package com.belrevex.open.fastaccess.channel;

/** The open API's "data" of a login or a registration. */
public class UserLoginResponse {
	private String userId;
	private String nickName;

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}
}
