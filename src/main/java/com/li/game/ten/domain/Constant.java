/*
 * Shared game constants: result flags, protocol operation names, UI state codes, board dimensions
 * and screen sizes written at runtime.
 */
package com.li.game.ten.domain;

/**
 * 常量
 */
public class Constant {
	/**
	 * 网络数据标记
	 */
	public static final String FAL_FLAG = "fail";
	public static final String SUC_FLAG = "success";
	/**
	 * The game server's address: this machine unless set otherwise.
	 */
	public static String SERVER_URL = "http://localhost:8765";
	public static final String TOP_FLAG = "top_flag";
	public static final String TOP_RUN_FLAG = "top_run_flag";
	/**
	 * UI状态
	 */
	public static final int SELECT_UI = 1;
	/**
	 * DOWN_Y has the same value 2 as GAME_UI and GAME_LOSE, so these codes are told apart only by
	 * where they are used.
	 */
	public static final int DOWN_Y = 2;
	/**
	 * 游戏UI状态
	 */
	public static final int GAME_UI = 2, GAME_WIN = 1, GAME_LOSE = 2, GAME_RESET = 3;
	/**
	 * 消息协议指令
	 */
	public static final String OP_START_GAME = "start_game"; // 开始游戏
	public static final String OP_UI_TURN = "ui_turn"; // UI转换
	public static final String OP_ADD_BODY = "add_body"; // 加体力
	public static final String OP_CLEAR_RECORD = "clear_record"; // 清理游戏记录
	public static final String OP_AGAIN_GAME = "again_game"; // 再次游戏
	/**
	 * 动态游戏信息
	 */
	public static int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0, GRID_WIDTH;
	/**
	 * 基本参数
	 */
	public static final int GRID_COUNT = 7;
	public static final int GRID_COUNT_Y = 9;
	/**
	 * Two orthogonally adjacent numbers that add up to this value form a merge, which
	 * BitmapManager avoids when choosing new numbers.
	 */
	public static final int MERGE_VALUE = 10;
	/**
	 * Upper bound on how many blocks one BitmapManager.randomGridList call places.
	 */
	public static final int RANDOM_COUNT = 5;
	
}
