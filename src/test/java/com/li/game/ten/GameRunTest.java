/*
 * Robolectric tests of run mode on a board of 7 columns by 9 rows. A tapped number walks a free
 * path to a tapped empty cell, a number moved beside one that makes ten with it removes both, and
 * a full board ends the game. Each test opens GameRunActivity from the menu, then either starts
 * the real loop through TestSurface or calls view.run itself. set and fill write the board
 * directly.
 */
package com.li.game.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.li.game.ten.activity.GameRunActivity;
import com.li.game.ten.activity.SelectActivity;
import com.li.game.ten.domain.NodeInfo;
import com.li.game.ten.gameObject.Grid;
import com.li.game.ten.ui.view.GameRunView;
import com.li.game.ten.util.PathUtil;
import com.li.game.ten.util.ShareFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class GameRunTest extends AppTest {
	private GameRunActivity game;
	private GameRunView view;

	@Before
	public void openGame() {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.mStartRunId).performClick();
		game = next(menu, GameRunActivity.class);
		view = (GameRunView) game.findViewById(R.id.gameRunViewId);
	}

	private Grid[][] board() {
		return (Grid[][]) field(view, "gridArr");
	}

	private int status() {
		// gameStatus 1 is the state in which the board waits for the player.
		return (Integer) field(view, "gameStatus");
	}

	private int count() {
		int count = 0;
		for (Grid[] column : board()) {
			for (Grid grid : column) {
				count += grid == null ? 0 : 1;
			}
		}
		return count;
	}

	/** Empties the board and the score, then puts each {x, y, value} on the board. */
	private void set(int[]... grids) {
		setField(view, "score", 0);
		Grid[][] board = board();
		for (Grid[] column : board) {
			java.util.Arrays.fill(column, null);
		}
		for (int[] g : grids) {
			board[g[0]][g[1]] = new Grid(g[0], g[1], g[2]);
		}
	}

	/** Puts a 1 on every cell of the board. */
	private void fill() {
		Grid[][] board = board();
		for (int x = 0; x < 7; x++) {
			for (int y = 0; y < 9; y++) {
				board[x][y] = new Grid(x, y, 1);
			}
		}
	}

	private void tap(int x, int y) {
		int unit = (Integer) field(view, "unitGridSize");
		int px = (Integer) field(view, "borderSize") + unit * x + 5;
		// x maps to borderSize plus whole cells, and y starts below startY plus intervalSize; the
		// extra 5 px puts the touch inside the cell. With unit 100 and border 10, column 3 becomes
		// px 315.
		int py = (Integer) field(view, "startY") + (Integer) field(view, "intervalSize") + unit * y + 5;
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
	}

	/** Runs frames until the board waits for the player. */
	private void frames() {
		view.run();
		// One frame always runs, then at most 80 more until status is 1, so a board that never
		// settles cannot hang the test.
		for (int i = 0; i < 80 && status() != 1; i++) {
			view.run();
		}
	}

	@Test
	public void runGameMovesPickedNumberAndBringsNewBatch() throws Exception {
		TestSurface.create(view);
		waitFor(() -> status() == 1);
		int batch = count();
		assertTrue(batch > 0 && batch <= 5);
		set(new int[]{0, 0, 1}, new int[]{6, 8, 2});
		tap(0, 0);
		tap(3, 4);
		waitFor(() -> status() != 1);
		waitFor(() -> status() == 1);
		assertEquals(1, board()[3][4].getValue());
		// The 1 is now at the target, and more than the two numbers that were set are on the
		// board, so a new batch arrived after the move.
		assertTrue(count() > 2);
		view.cancelTask();
	}

	@Test
	public void loopStopsWithItsSurfaceAndRunsAgainOnTheNext() throws Exception {
		TestSurface.create(view);
		waitFor(() -> status() == 1);
		TestSurface.destroy(view);
		Thread.sleep(100);
		fill();
		Thread.sleep(400);
		// A frame on a full board would have ended the game and cleared it, so 63 cells prove that
		// no frame ran.
		assertEquals(63, count());
		TestSurface.create(view);
		// The new surface restarts the loop, whose frame finds the full board and clears it.
		waitFor(() -> count() == 0);
	}

	@Test
	public void movedNumberWalksTheShortestFreeWay() throws Exception {
		frames();
		set(new int[]{2, 2, 1}, new int[]{3, 6, 2}, new int[]{6, 7, 2});
		tap(2, 2);
		tap(3, 8);
		@SuppressWarnings("unchecked")
		List<NodeInfo> path = (List<NodeInfo>) field(view, "pathList");
		// From (2,2) to (3,8) is 1 + 6 = 7 steps, so 8 nodes counting the start; one such way runs
		// down column 2 and then right, clear of the 2 at (3,6).
		assertEquals(8, path.size());
		assertEquals(2, path.get(0).getX());
		assertEquals(2, path.get(0).getY());
		for (int i = 1; i < path.size(); i++) {
			NodeInfo from = path.get(i - 1), to = path.get(i);
			assertEquals(1, Math.abs(to.getX() - from.getX()) + Math.abs(to.getY() - from.getY()));
			assertNull(board()[to.getX()][to.getY()]);
		}
		assertEquals(3, path.get(7).getX());
		assertEquals(8, path.get(7).getY());
		// pathList is already set at the tap; the frames only carry the number along it.
		frames();
		assertEquals(1, board()[3][8].getValue());
	}

	@Test
	public void pickWithoutPathIsDroppedAndPathUtilFindsFreeWays() throws Exception {
		frames();
		set(new int[]{0, 0, 1}, new int[]{5, 8, 2}, new int[]{6, 7, 2});
		// (6,8) is the corner walled in by the 2s at (5,8) and (6,7), so no path exists, while
		// (6,6) is open.
		assertNull(PathUtil.findPath(board(), new Grid(0, 0), new Grid(6, 8)));
		List<NodeInfo> path = PathUtil.findPath(board(), new Grid(0, 0), new Grid(6, 6));
		assertNotNull(path);
		NodeInfo end = path.get(path.size() - 1);
		assertEquals(6, end.getX());
		assertEquals(6, end.getY());

		tap(0, 0);
		tap(6, 8);
		frames();
		// With no path the pick is dropped: startGrid is cleared and neither cell changes.
		assertNull(field(view, "startGrid"));
		assertEquals(1, board()[0][0].getValue());
		assertNull(board()[6][8]);
	}

	@Test
	public void movedNumberMakingTenIsRemovedAndBestKeptForRunMode() throws Exception {
		frames();
		set(new int[]{0, 0, 3}, new int[]{5, 8, 7});
		tap(0, 0);
		// (4,8) is beside the 7 at (5,8), and 3 + 7 = 10.
		tap(4, 8);
		view.run();
		for (int i = 0; i < 80 && (Integer) field(view, "score") == 0; i++) {
			view.run();
		}
		assertNull(board()[4][8]);
		assertNull(board()[5][8]);
		assertEquals(20, field(view, "score"));
		// Run mode keeps its best under top_run_flag, and the classic key stays 0.
		assertEquals(20, ShareFileUtils.getInt("top_run_flag", 0));
		assertEquals(0, ShareFileUtils.getInt("top_flag", 0));
	}

	@Test
	public void fullBoardEndsTheGame() throws Exception {
		frames();
		set();
		fill();
		view.run();
		view.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Score: 0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.winScoreText)).getText().toString());
		// Ending the game clears the board.
		assertEquals(0, count());
	}
}
