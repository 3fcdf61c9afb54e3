// Stand-in for the game platform SDK's game-server record, which no registry serves.
package com.efunfun.efunfunplatformbasesdk.dto;

public class EfunfunServerInfo {
	private String serverid;
	private String name;

	public EfunfunServerInfo(String serverid, String name) {
		this.serverid = serverid;
		this.name = name;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "EfunfunServerInfo{serverid=" + serverid + ", name=" + name + "}";
	}
}
