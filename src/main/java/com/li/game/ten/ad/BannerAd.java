/*
 * Creates an AdMob banner view for the given ad unit id and adds it to the supplied layout,
 * centered horizontally at the bottom of the parent. All of this runs inside the constructor, so
 * the layout and activity must be ready when the object is built.
 */
package com.li.game.ten.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * banner广告
 *
 */
public class BannerAd {
	private Activity activity;
	private RelativeLayout layout;
	private String adMobKey;
	private AdView adMobBanner;
	
	public BannerAd(Activity activity, RelativeLayout layout, String adMobKey){
		this.activity = activity;
		this.layout = layout;
		this.adMobKey = adMobKey;
		init();
	}

	/**
	 * 初始化banner
	 */
	private void init() {
		// Wrap-content parameters let the view's standard banner size set its width and height.
		RelativeLayout.LayoutParams bannerParameters = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adMobBanner = new AdView(activity);
		adMobBanner.setAdSize(AdSize.BANNER);
		adMobBanner.setAdUnitId(adMobKey);
		layout.addView(adMobBanner, bannerParameters);
	}
	
}
