/*
 * Holds a user's coin balance as a plain integer.
 */
package com.zendatra.healthy.minescorecoin;

public class MineCoin {
	int coin;

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}
}
