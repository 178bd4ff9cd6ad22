/*
 * Stand-in for the uucun ad SDK (com.uucun.adsdk), an ad and points service that can't be had
 * here and is not rebuilt. It answers unpaid: the account starts with 0 points, the offer wall
 * shows and awards nothing, and only a test's own call to awardPoints gives points.
 */
package com.uucun.adsdk;

import android.content.Context;

public class UUAppConnect {
	private static UUAppConnect instance;
	private int points = 0;

	public static synchronized UUAppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new UUAppConnect();
		}
		return instance;
	}

	public void startupCatchBugs() {
	}

	public void initSdk() {
	}

	public void exitSdk() {
	}

	public void showOffers() {
	}

	public synchronized void getPoints(UpdatePointListener listener) {
		listener.onSuccess("积分", points);
	}

	public synchronized void spendPoints(int amount, UpdatePointListener listener) {
		if (amount <= points) {
			points -= amount;
			listener.onSuccess("积分", points);
		} else {
			listener.onError("积分不足");
		}
	}

	/** For tests only: nothing in the app calls it. */
	public synchronized void awardPoints(int amount) {
		points += amount;
	}
}
