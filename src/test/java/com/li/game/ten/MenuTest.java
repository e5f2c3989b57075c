package com.li.game.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.li.game.ten.activity.SelectActivity;
import com.li.game.ten.domain.Constant;
import com.li.game.ten.manager.BitmapManager;
import com.li.game.ten.util.SoundPoolUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class MenuTest extends AppTest {

	@Test
	public void menuSetsUpShowsItsButtonsAndPlaysMusic() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.li.game.ten/" + R.raw.backmusic1),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] music = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
		SelectActivity menu = startMenu();
		assertTrue(music[0].isPlaying());
		assertTrue(Constant.SCREEN_WIDTH > 0);
		assertEquals(Constant.SCREEN_WIDTH / 8, Constant.GRID_WIDTH);
		assertNotNull(SelectActivity.gameFace);
		assertNotNull(SelectActivity.textFace);
		assertEquals(Constant.GRID_WIDTH, BitmapManager.getInstance().getBitmapByNum(5).getWidth());
		assertNotNull(((BitmapDrawable) menu.findViewById(R.id.activity_select).getBackground()).getBitmap());
		assertTrue(menu.findViewById(R.id.ad_banner_view) instanceof PublisherAdView);
		int[] buttons = {R.id.mStartId, R.id.mStartRunId, R.id.mInfoImg, R.id.mShareId, R.id.mRankId, R.id.mGamesId};
		for (int id : buttons) {
			ImageView button = (ImageView) menu.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertTrue(button.getDrawable().getIntrinsicWidth() > 0);
			assertTrue(button.hasOnClickListeners());
		}
	}

	@Test
	public void stoppedMusicIsReleasedAndPlaysAfreshLater() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.li.game.ten/" + R.raw.backmusic1),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		startMenu();
		// A call that the player's state does not allow fails the test.
		shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		SoundPoolUtils.stopMedia(R.raw.backmusic1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		SoundPoolUtils.playMedia(R.raw.backmusic1);
		assertTrue(players.get(1).isPlaying());
	}

	/** The players are kept in a static map, so each test leaves none playing for the next. */
	@After
	public void stopMusic() {
		SoundPoolUtils.stopMedia(R.raw.backmusic1);
	}

	@Test
	public void firstBackOnMenuOnlyWarns() {
		SelectActivity menu = startMenu();
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(menu.getString(R.string.sureExitGame), ShadowToast.getTextOfLatestToast());
		assertTrue(!menu.isFinishing() && shadowOf(menu).getNextStartedActivity() == null);
	}
}
