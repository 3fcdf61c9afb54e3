// Stand-in for a listener of the game platform SDK, which no registry serves.
package com.efunfun.efunfunplatformbasesdk.listener;

import com.efunfun.efunfunplatformbasesdk.dto.EfunfunServerInfo;
import com.efunfun.efunfunplatformbasesdk.dto.EfunfunUser;

public interface EfunfunLoginListener {
	void onLoginResult(EfunfunUser user, EfunfunServerInfo serverInfo);
}
