/*
 * Robolectric tests of classic mode. Tapping a column drops that column's next number, which tap
 * sets first, to the bottom or onto the number below. A pair that makes ten is removed and the
 * numbers above it fall. A full column or full board ends the game, and the best score is kept
 * under top_flag. Tests either start the loop through TestSurface and wait on it, or run frames
 * themselves through drop; fill writes rows 2 to 8 of whole columns.
 */
package com.li.game.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.li.game.ten.activity.GameActivity;
import com.li.game.ten.activity.SelectActivity;
import com.li.game.ten.gameObject.Grid;
import com.li.game.ten.gameObject.GridMap;
import com.li.game.ten.ui.view.GameView;
import com.li.game.ten.util.ShareFileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTest {
	private GameActivity game;
	private GameView view;

	private void openGame() {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.mStartId).performClick();
		game = next(menu, GameActivity.class);
		view = (GameView) game.findViewById(R.id.gameViewId);
	}

	private Grid[][] board() {
		return (Grid[][]) field(view, "gridArr");
	}

	private int status() {
		return (Integer) field(view, "gameStatus");
	}

	/** Gives the column's top number the value and taps the column, as a user does. */
	private void tap(int column, int value) {
		((GridMap) field(view, "gridMap")).getList().get(column).setValue(value);
		// Only x picks the column, with the same sum as GameRunTest's tap; y 50 is near the top of
		// the view.
		int x = (Integer) field(view, "borderSize") + (Integer) field(view, "unitGridSize") * column + 5;
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
	}

	/** Drops a number into the column frame by frame, until the board waits for a tap again. */
	private void drop(int column, int value) {
		// One frame runs before the tap, then at most 30 more until gameStatus is 1 again.
		view.run();
		tap(column, value);
		for (int i = 0; i < 30 && status() != 1; i++) {
			view.run();
		}
	}

	private static void fill(Grid[][] board, int fromX, int toX, int value) {
		for (int x = fromX; x <= toX; x++) {
			for (int y = 2; y < 9; y++) {
				board[x][y] = new Grid(x, y, value);
			}
		}
	}

	@Test
	public void classicGameDropsAndRemovesPairThenEndsAndStartsAgain() throws Exception {
		openGame();
		TestSurface.create(view);
		waitFor(() -> field(view, "gridMap") != null && status() == 1);
		tap(3, 7);
		// The 7 falls to the bottom of column 3.
		waitFor(() -> board()[3][8] != null && status() == 1);
		tap(3, 3);
		// The 3 lands on the 7 at (3,8); 3 + 7 = 10 removes both and scores 20.
		waitFor(() -> (Integer) field(view, "score") == 20);
		waitFor(() -> board()[3][8] == null && board()[3][7] == null && status() == 1);
		assertEquals(20, ShareFileUtils.getInt("top_flag", 0));

		// Column 3 is filled from row 2 down, so one more drop ends the game.
		fill(board(), 3, 3, 1);
		tap(3, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Score: 20", ((TextView) dialog.findViewById(R.id.winScoreText)).getText().toString());
		assertEquals("Best: 20", ((TextView) dialog.findViewById(R.id.winTopText)).getText().toString());

		// Again starts a fresh game in the same activity, which a second full column then ends.
		dialog.findViewById(R.id.againBtn).performClick();
		waitFor(() -> field(view, "gridMap") != null && status() == 1);
		fill(board(), 0, 0, 1);
		tap(0, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.menuBtn).performClick();
		// Idling lets the menu button's effect start SelectActivity before next checks for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		next(game, SelectActivity.class);
	}

	@Test
	public void loopStopsWithItsSurfaceAndRunsAgainOnTheNext() throws Exception {
		openGame();
		TestSurface.create(view);
		// downIndex grows while frames run, so a rise shows that the loop is alive.
		waitFor(() -> (Integer) field(view, "downIndex") > 0);
		TestSurface.destroy(view);
		Thread.sleep(100);
		int frames = (Integer) field(view, "downIndex");
		Thread.sleep(400);
		// The count is unchanged after 400 ms, so no frame ran without a surface.
		assertEquals(frames, field(view, "downIndex"));
		TestSurface.create(view);
		waitFor(() -> (Integer) field(view, "downIndex") > frames);
		view.cancelTask();
	}

	@Test
	public void backTwiceInGameReturnsToMenu() {
		openGame();
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only warns with a toast and starts nothing.
		assertEquals(game.getString(R.string.sureFinishGame), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(game, SelectActivity.class);
	}

	@Test
	public void pairSummingToTenIsRemovedAndNumbersAboveFall() throws Exception {
		openGame();
		view.run();
		board()[2][8] = new Grid(2, 8, 3);
		board()[2][7] = new Grid(2, 7, 6);
		// The 7 lands at (3,8) beside the 3 at (2,8); both go, and the 6 falls from (2,7) to
		// (2,8).
		drop(3, 7);
		assertNull(board()[3][8]);
		assertNull(board()[2][7]);
		assertEquals(6, board()[2][8].getValue());
		assertEquals(20, field(view, "score"));
		assertEquals(20, ShareFileUtils.getInt("top_flag", 0));
		// Classic mode writes only top_flag, so top_run_flag stays 0.
		assertEquals(0, ShareFileUtils.getInt("top_run_flag", 0));
	}

	@Test
	public void dropLandsOnBottomOrOnTheNumberBelow() throws Exception {
		openGame();
		drop(0, 1);
		assertEquals(1, board()[0][8].getValue());
		drop(0, 1);
		// 1 + 1 makes no ten, so the second 1 stays on the first and the score remains 0.
		assertEquals(1, board()[0][7].getValue());
		assertNull(board()[0][6]);
		assertEquals(0, field(view, "score"));
	}

	@Test
	public void fullColumnOrFullBoardEndsTheGameKeepingTheBest() throws Exception {
		// setContext must run before this write, because no activity has opened yet.
		ShareFileUtils.setContext(org.robolectric.RuntimeEnvironment.getApplication());
		ShareFileUtils.setInt("top_flag", 50);
		openGame();
		view.run();
		fill(board(), 4, 4, 1);
		// The drop fills column 4, but the dialog only comes on the following frame.
		drop(4, 1);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		view.run();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A score of 0 does not beat 50, so both the label and the stored best stay 50.
		assertEquals("Best: 50", ((TextView) dialog.findViewById(R.id.winTopText)).getText().toString());
		assertEquals(50, ShareFileUtils.getInt("top_flag", 0));

		openGame();
		view.run();
		fill(board(), 0, 6, 1);
		board()[5][2] = null;
		// The 1 lands in the one hole at (5,2) because (5,3) is taken, so rows 2 to 8 of every
		// column are full and the next frame shows a new dialog.
		drop(5, 1);
		view.run();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
