/*
 * Loads an interstitial ad as soon as it is built. When asked to show it, it shows the ad if it
 * has loaded; otherwise it calls the listener's bootstrap straight away. Closing a shown ad also
 * calls bootstrap and then queues an adStatTask on the shared event pool, so both paths end in
 * bootstrap. The listener must be non-null at construction, because acquireActivity is called on
 * it there.
 */
package com.li.game.ten.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.li.game.ten.manager.EventPoolManager;
import com.li.game.ten.task.adStatTask;

/**
 * 插屏广告,结束接口用于关闭广告页面
 *
 */
public class InterAd {
	private static final int SEC_INDEX = 1; // 渠道2索引
	private Activity activity;
	private InterAdListener listener;
	private PublisherInterstitialAd adMobAd;
	private int adIndex;
	private String adMobKey;
	private String startAdKey;
	
	public InterAd(InterAdListener listener, int adIndex, String adMobKey, String startAdKey){
		this.listener = listener;
		this.activity = listener.acquireActivity();
		this.adIndex = adIndex;
		this.adMobKey = adMobKey;
		this.startAdKey = startAdKey;
		init();
	}
	
	private void init() {
		adMobAd = new PublisherInterstitialAd(activity);
		PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();
		adMobAd.setAdUnitId(adMobKey);
		adMobAd.loadAd(publisherAdRequest);
		adMobAd.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
				// The game resumes before the statistics task is queued, and that task runs on a
				// pool thread rather than the UI thread.
				startGame();
				EventPoolManager.getInstance().executeTask(new adStatTask());
			}

			@Override
			public void onAdLoaded() {
			}
		});
	}

	/**
	 * 展示广告
	 */
	public void showAd() {
		showAdMobAd();
	}
	
	/**
	 * 展示接入商广告,未加载完成则直接启动游戏
	 */
	private void showAdMobAd() {
		// The ad is not waited for: a load still in progress counts as not loaded, and play starts
		// without the ad.
		if (adMobAd.isLoaded()) {
			adMobAd.show();
		} else {
			startGame();
		}
	}
	
	/**
	 * 启动游戏
	 */
	private void startGame() {
		if (listener != null) {
			listener.bootstrap();
		}
	}
	
}
