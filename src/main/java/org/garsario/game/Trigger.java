package org.garsario.game;

public final class Trigger extends Actor {

	@Override
	public final void init() {

	}

	@Override
	public final boolean isFlying() {
		return false;
	}

	@Override
	public final byte[][] getMask() {
		return new byte[][] { Actor.baseMask, new byte[0] };
	}


	@Override
	public final void enterState() {

	}

	@Override
	public final boolean updateState() {
		// A trigger fires when the player's position is within its on-screen bounds, or once
		// activate() has been called.
		if (CGame.activeTrigger != this) {
			ActionHandler prot = CGame.player;
			short[] bnd = getBounds();
			if ((activated || 
					GameUtil.isRectOnScreen(
							prot.params[8], prot.params[9], bnd))) {
				// deactivate the previously running trigger
				if(CGame.activeTrigger != null && CGame.activeTrigger!=this){
					((Actor) CGame.activeTrigger).eventState = -1;
					CGame.activeTrigger.setFlag(8192);
					CGame.activeTrigger.clearFlag(8);
					CGame.activeTrigger.clearFlag(16);
				}
				CGame.activeEvent = CGame.getEvent(params[1]);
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
