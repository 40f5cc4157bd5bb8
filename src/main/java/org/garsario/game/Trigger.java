/*
 * Actor that makes itself CGame's single active trigger once activate() has been called or the
 * player-position rectangle test passes. Taking over retires the previous trigger and loads the
 * event keyed by props[1].
 */
package org.garsario.game;

public final class Trigger extends Actor {

	@Override
	public final void initState() {

	}

	@Override
	public final boolean updateLogic() {
		return false;
	}

	@Override
	public final byte[][] getFrameTable() {
		return new byte[][] { Actor.codes, new byte[0] };
	}


	@Override
	public final void refreshState() {

	}

	@Override
	public final boolean updateState() {
		// The current active trigger never re-fires; updateState returns true only on the tick it
		// takes over.
		if (CGame.activeTrigger != this) {
			ActionHandler prot = CGame.player;
			short[] bnd = fillHitbox();
			// activate() bypasses the rectangle test, and the flag stays set.
			if ((activated || 
					GameUtil.isRectOnScreen(
							prot.props[8], prot.props[9], bnd))) {
				// deactivate the previously running trigger
				if(CGame.activeTrigger != null && CGame.activeTrigger!=this){
					((Actor) CGame.activeTrigger).scriptIndex = -1;
					// The retired trigger loses its script index and flags 8 and 16 and gains
					// 8192.
					CGame.activeTrigger.addFlag(8192);
					CGame.activeTrigger.removeFlag(8);
					CGame.activeTrigger.removeFlag(16);
				}
				CGame.activeEvent = CGame.getEvent(props[1]);
				CGame.activeTrigger = this;
				return true;
			}
		}
		return false;
	}
	
	private boolean activated;
	
	public final void activate(){
		activated = true;
	}
}
