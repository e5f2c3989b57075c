package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the ad service's interstitial (the real ads library is not served here), with no
 * network: it counts as loaded once asked to load, and show() closes it at once through the
 * listener's onAdClosed, so what follows the ad runs.
 */
public class PublisherInterstitialAd {
	private AdListener adListener;
	private boolean loaded;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
