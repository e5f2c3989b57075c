package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for the ad service's request (the real ads library is not served here): it carries
 * nothing.
 */
public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
