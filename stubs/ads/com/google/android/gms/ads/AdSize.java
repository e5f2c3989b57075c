package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size (the real ads library is not served here): only the
 * size the app asks for.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
