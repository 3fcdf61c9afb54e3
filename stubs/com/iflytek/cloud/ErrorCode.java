// Stand-in for the cloud speech SDK, which no registry reachable here serves: its result codes.
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
}
