// Stand-in for the game platform SDK's user, which no registry serves: login id, token and state
// ("1" for a guest).
package com.efunfun.efunfunplatformbasesdk.dto;

public class EfunfunUser {
	private final String loginId;
	private final String value;
	private final String state;

	public EfunfunUser(String loginId, String value, String state) {
		this.loginId = loginId;
		this.value = value;
		this.state = state;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getValue() {
		return value;
	}

	public String getState() {
		return state;
	}

	@Override
	public String toString() {
		return "EfunfunUser{loginId=" + loginId + ", state=" + state + "}";
	}
}
