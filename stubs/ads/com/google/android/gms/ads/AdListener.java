package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (the real ads library is not served here).
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
