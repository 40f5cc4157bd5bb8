package org.garsario.game;

/**
 * Shots of monsters that fight from afar (Monster.fireBullet). A shot flies from x along the
 * shooter's facing (towards smaller x when mirrored) and strikes the player when he stands ahead
 * of it in the shooter's lane; he then reacts as to a melee blow and takes the shooter's power.
 */
final class Bullets {

	static void fire(String tag, int bulletId, boolean mirrored, int x, int y, int height, Actor owner) {
		ActionHandler player = CGame.player;
		if (player == null || !player.updateLogic() || !owner.isInRange(player)) {
			return;
		}
		if (mirrored ? player.props[8] <= x : player.props[8] >= x) {
			player.subState = Actor.isGreater(player.props[8], owner.props[8]);
			player.setState((short) (owner.getFrameDelay() + 23));
			player.canInteract(owner, owner.stats[6]);
		}
	}
}
