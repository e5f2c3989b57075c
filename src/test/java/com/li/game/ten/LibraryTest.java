package com.li.game.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.li.game.ten.activity.SelectActivity;
import com.li.game.ten.ad.BannerAd;
import com.li.game.ten.domain.Constant;
import com.li.game.ten.manager.BodyManager;
import com.li.game.ten.ui.view.SelectView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class LibraryTest extends AppTest {

	@Test
	public void staminaFollowsItsRules() {
		startMenu();
		BodyManager body = BodyManager.getInstance();
		assertFalse(body.isNeedAddBody());
		assertFalse(body.increaseBody(1));
		assertEquals(0, body.getLastBodyTime());

		assertTrue(body.decreaseBody());
		long started = body.getLastBodyTime();
		assertTrue(started > 0);
		assertTrue(body.decreaseBody());
		assertEquals(started, body.getLastBodyTime());
		assertEquals("1/3", body.getBodyText());
		assertTrue(body.isNeedAddBody());

		body.addFullBody();
		assertEquals(2, body.getOwnBodyValue());
		assertEquals(started, body.getLastBodyTime());
		assertTrue(body.increaseBody(5));
		assertEquals(3, body.getOwnBodyValue());
		assertEquals(0, body.getLastBodyTime());

		assertTrue(body.decreaseBody());
		assertTrue(body.decreaseBody());
		assertTrue(body.decreaseBody());
		assertFalse(body.decreaseBody());
		assertEquals(0, body.getOwnBodyValue());
	}

	/** Native graphics: the view sizes its title by measuring text, which legacy graphics don't. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void selectViewDrawsAndHitTestsItsFourItems() {
		SelectActivity menu = startMenu();
		SelectView view = new SelectView(menu);
		Bitmap bitmap = Bitmap.createBitmap(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(bitmap));
		int x = Constant.SCREEN_WIDTH / 2;
		int[] first = {-1, -1, -1, -1};
		for (int y = 0; y < Constant.SCREEN_HEIGHT; y++) {
			boolean[] hits = {view.isOnLevelItem(x, y), view.isOnPlayItem(x, y), view.isOnShareAppItem(x, y),
					view.isOnRateUsItem(x, y)};
			int count = 0;
			for (int i = 0; i < 4; i++) {
				if (hits[i]) {
					count++;
					first[i] = first[i] < 0 ? y : first[i];
				}
			}
			assertTrue("items overlap at " + y, count <= 1);
			assertFalse(view.isOnHomeIcon(x, y));
		}
		assertTrue(first[0] > 0 && first[0] < first[1] && first[1] < first[2] && first[2] < first[3]);
		assertFalse(view.isOnPlayItem(0, first[1]));
	}

	@Test
	public void bannerSitsAtTheBottomCentre() {
		SelectActivity menu = startMenu();
		RelativeLayout layout = (RelativeLayout) menu.findViewById(R.id.activity_select);
		int children = layout.getChildCount();
		new BannerAd(menu, layout, "banner");
		assertEquals(children + 1, layout.getChildCount());
		AdView banner = (AdView) layout.getChildAt(children);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
	}
}
