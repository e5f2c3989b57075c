package com.li.game.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.li.game.ten.activity.GameActivity;
import com.li.game.ten.activity.MoreGameActivity;
import com.li.game.ten.activity.SelectActivity;
import com.li.game.ten.domain.Constant;
import com.li.game.ten.domain.UserRank;
import com.li.game.ten.manager.EventPoolManager;
import com.li.game.ten.manager.ResourceManager;
import com.li.game.ten.task.InitUserInfoTask;
import com.li.game.ten.task.SubmitScoreTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import gameserver.GameServer;

public class ServerJobsTest extends AppTest {
	private static final String ID = "860000000012345";
	private GameServer server;
	private SelectActivity menu;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(0, Paths.get("stubs/server/gameserver/apps.properties"));
		Constant.SERVER_URL = server.getUrl();
		ResourceManager.IMEI = "";
		ResourceManager.NAME = "";
		ResourceManager.getInstance().setUserRankList(new ArrayList<UserRank>());
		ResourceManager.getInstance().setThisAppConfig(null);
		ResourceManager.getInstance().setShowMoreGame(false);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(ID);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the menu and waits for the user data that it fetches at start. */
	private void openMenu() throws InterruptedException {
		menu = startMenu();
		waitFor(() -> ID.equals(ResourceManager.IMEI));
	}

	private List<UserRank> ranks() {
		return ResourceManager.getInstance().getUserRankList();
	}

	private void otherUserScores(int score) throws Exception {
		new URL(server.getUrl() + "/init?userId=999").openStream().close();
		new URL(server.getUrl() + "/score?userId=999&score=" + score).openStream().close();
	}

	@Test
	public void menuFetchesUserData() throws Exception {
		openMenu();
		ResourceManager manager = ResourceManager.getInstance();
		assertEquals("Player2345", ResourceManager.NAME);
		assertEquals(1, ranks().size());
		assertEquals(Long.parseLong(ID), ranks().get(0).getUserId());
		assertEquals("Ten", manager.getThisAppConfig().getAppName());
		assertEquals(2, manager.getAppInfoList().size());
		assertTrue(manager.isShowMoreGame());
		assertEquals(0, manager.getAdIndex());
	}

	@Test
	public void nameDialogRenamesUserAndEmptyNameQueuesNothing() throws Exception {
		openMenu();
		menu.findViewById(R.id.mInfoImg).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.nameEdit);
		assertEquals("Player2345", edit.getText().toString());
		edit.setText("Alice");
		dialog.findViewById(R.id.nameOkBtn).performClick();
		waitFor(() -> "Alice".equals(ResourceManager.NAME));
		assertEquals("Alice", ranks().get(0).getName());

		Field pool = EventPoolManager.class.getDeclaredField("eventExecute");
		pool.setAccessible(true);
		long queued = ((ThreadPoolExecutor) pool.get(null)).getTaskCount();
		menu.findViewById(R.id.mInfoImg).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nameEdit)).setText("  ");
		dialog.findViewById(R.id.nameOkBtn).performClick();
		assertEquals(queued, ((ThreadPoolExecutor) pool.get(null)).getTaskCount());
		assertEquals("Alice", ResourceManager.NAME);
	}

	@Test
	public void rankingListsUsersByBestWithOwnPlace() throws Exception {
		openMenu();
		otherUserScores(50);
		new SubmitScoreTask(30).run();
		new SubmitScoreTask(10).run();
		menu.findViewById(R.id.mRankId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.rankListView);
		assertEquals("1. Player999  50", list.getAdapter().getItem(0));
		assertEquals("2. Player2345  30", list.getAdapter().getItem(1));
		assertEquals("2. Player2345  30", ((TextView) dialog.findViewById(R.id.myRankText)).getText().toString());

		ResourceManager.IMEI = "42";
		menu.findViewById(R.id.mRankId).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != dialog);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.myRankText).getVisibility());

		ResourceManager.getInstance().setUserRankList(new ArrayList<UserRank>());
		dialog = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.mRankId).performClick();
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	@Test
	public void shareSendsAppNameAndLinkOrNothingWithoutThem() throws Exception {
		openMenu();
		menu.findViewById(R.id.mShareId).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("Make pairs that add up to ten in Ten: https://example.com/apps/ten", intent.getStringExtra(Intent.EXTRA_TEXT));

		ResourceManager.getInstance().setThisAppConfig(null);
		menu.findViewById(R.id.mShareId).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void gameEndAndPauseSubmitScoreAndClosedAdIsReported() throws Exception {
		openMenu();
		otherUserScores(50);
		menu.findViewById(R.id.mStartId).performClick();
		waitFor(() -> server.getAdCloses(ID) == 1);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ActivityController<GameActivity> controller = ActivityController.of(new GameActivity(), intent).setup();
		setField(controller.get().findViewById(R.id.gameViewId), "score", 40);
		controller.pause();
		waitFor(() -> ranks().size() == 2 && ranks().get(1).getScore() == 40);
		controller.get().gameOver(60);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ranks().get(0).getScore() == 60);
		assertEquals(Long.parseLong(ID), ranks().get(0).getUserId());
	}

	@Test
	public void failAnswerOrUnreachableServerLeavesDataAsItWas() throws Exception {
		openMenu();
		List<UserRank> before = ranks();
		ResourceManager.IMEI = "1";
		new SubmitScoreTask(70).run();
		assertTrue(ranks() == before);
		server.stop();
		ResourceManager.IMEI = "";
		new InitUserInfoTask(menu).run();
		assertEquals("", ResourceManager.IMEI);
		assertTrue(ranks() == before);
		assertEquals("Ten", ResourceManager.getInstance().getThisAppConfig().getAppName());
	}

	@Test
	public void moreGamesListsAppsAndOpensTappedLink() throws Exception {
		openMenu();
		menu.findViewById(R.id.mGamesId).performClick();
		MoreGameActivity games = next(menu, MoreGameActivity.class);
		ListView list = (ListView) games.findViewById(R.id.decorateListView);
		assertEquals(2, list.getCount());
		assertEquals("Blocks", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Lines", ((TextView) list.getChildAt(1)).getText().toString());
		assertTrue(list.getPaddingTop() > 0);
		assertTrue(list.getChildAt(0).getTop() >= list.getPaddingTop());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent view = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/apps/lines", view.getDataString());
		games.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		next(games, SelectActivity.class);

		ResourceManager.getInstance().setShowMoreGame(false);
		menu.findViewById(R.id.mGamesId).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
