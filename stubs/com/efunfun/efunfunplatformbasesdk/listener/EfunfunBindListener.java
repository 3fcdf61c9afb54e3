// Stand-in for a listener of the game platform SDK, which no registry serves.
package com.efunfun.efunfunplatformbasesdk.listener;

import com.efunfun.efunfunplatformbasesdk.dto.EfunfunUser;

public interface EfunfunBindListener {
	void onBindResult(EfunfunUser user);
}
