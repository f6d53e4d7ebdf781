/*
 * The fields are package-private, so only same-package code can fill them.
 */
package com.zendatra.healthy.minescorecoin;

/**
 * 等级: 由 MineRankHelper.getRank 按积分算出
 */
public class MineRank {
	int score;
	String label;
	int level;

	public int getScore() {
		return score;
	}

	public String getLabel() {
		return label;
	}

	public int getLevel() {
		return level;
	}
}
