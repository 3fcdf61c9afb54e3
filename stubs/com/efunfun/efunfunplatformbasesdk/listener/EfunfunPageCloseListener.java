// Stand-in for a listener of the game platform SDK, which no registry serves.
package com.efunfun.efunfunplatformbasesdk.listener;

public interface EfunfunPageCloseListener {
	void onPageClosed(int resultCode);
}
