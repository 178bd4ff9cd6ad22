/*
 * Stand-in for the uucun ad SDK's points callback. The real SDK (an ad and offer-wall service)
 * can't be had here and is not rebuilt: see UUAppConnect.
 */
package com.uucun.adsdk;

public interface UpdatePointListener {
	void onSuccess(String unit, int total);

	void onError(String msg);
}
