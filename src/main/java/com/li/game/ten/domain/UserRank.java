/*
 * One ranking entry, parsed by ServerTask.parseRankList and kept in ResourceManager; RankDialog
 * prints its name, its score and, on the user's own line, its rankIndex.
 */
package com.li.game.ten.domain;

/**
 * 排行信息: a user of the ranking with the best score the server keeps for it. rankIndex is the
 * 1-based place, set when the entry is picked out of the list.
 */
public class UserRank {
	private long userId;
	private String name;
	private int score;
	/**
	 * Stays 0 until setRankIndex runs.
	 */
	private int rankIndex;
	
	public UserRank(long userId, String name, int score){
		this.userId = userId;
		this.name = name;
		this.score = score;
	}

	public long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	public int getRankIndex() {
		return rankIndex;
	}

	public void setRankIndex(int rankIndex) {
		this.rankIndex = rankIndex;
	}
}
