/*
 * Supplies InterAd with its host activity and with the step to run after the ad.
 */
package com.li.game.ten.ad;

import android.app.Activity;

/**
 * 插屏广告接口
 *
 */
public interface InterAdListener {

	void bootstrap();
	
	Activity acquireActivity();
}
