// Stand-in for a listener of the game platform SDK, which no registry serves.
package com.efunfun.efunfunplatformbasesdk.listener;

import com.efunfun.efunfunplatformbasesdk.dto.EfunfunServerInfo;

public interface EfunfunChangeServiceListener {
	void changeSuccess(EfunfunServerInfo serverInfo);
}
