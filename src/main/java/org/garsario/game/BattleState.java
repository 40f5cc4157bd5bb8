package org.garsario.game;

/**
 * Whether the battle result has been shown; MenuScreen clears it when the result screen opens.
 */
public final class BattleState {
	public static boolean resultShown;
}
