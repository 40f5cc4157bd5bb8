/*
 * Keeps short-lived sprite animations in two fixed static slot arrays, one for the world and one
 * for the HUD. Each renderEffects pass moves, draws and advances every live effect, then frees a
 * slot once its lifetime counts down to zero. The add methods fill slots between passes. Drawing
 * reads CGame.sprites, and anchored effects also read the camera position.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class Effect {
	/**
	 * Holds 90 slots. The add methods take the first null slot from index 0 and drop the new
	 * effect without notice when every slot is full.
	 */
	private static Effect[] worldEffects = new Effect[0x5a];
							
	public static Effect[] hudEffects = new Effect[8];
	
	/**
	 * Playback cursor that advance updates; isFinished treats both entries being zero as one
	 * completed pass of the animation.
	 */
	private short[] frameInfo = new short[2];
	
	private short resourceIndex = 0,animId = 0;
	
	private int posX = 0,posY = 0,velX = 0,velY = 0,accX = 0,accY = 0,stopY = 0;
	
	private byte motionType = 0;
	
	private Actor anchor = null;
	
	byte lifetime = 0;
	private Effect(short pResId, short animId,int pX, int pY, Actor anchor,
			byte motionType, byte lifetime) {
		resourceIndex = pResId;
		this.animId = animId;
		posX = pX;
		posY = pY;
		this.anchor = anchor;
		this.motionType = motionType;
		this.lifetime = lifetime;
	}
	/**
	 * A non-null anchor gives motion type 1, which tracks the actor in screen space. Otherwise it
	 * gives type 2, whose velocity and acceleration are never set here, so the effect stays where
	 * placed. Any effect already in the slot is overwritten.
	 */
	public static void addHudEffect(byte slotIndex, short pResId, short animId, int pX,
			int pY, Actor anchor, byte lifetime){
		Effect eff = null;
		if(anchor!=null){
			eff =new Effect(pResId, animId,pX, pY, anchor, (byte)1, lifetime);
		}
		else{
			eff =new Effect(pResId, animId,pX,pY,anchor,(byte) 2,lifetime);
		}
		hudEffects[slotIndex] = eff;
	}
	/**
	 * Both arrays are walked from the highest slot down, and a slot is cleared in the same pass
	 * that reports completion. World effects draw first, so HUD effects end up on top.
	 */
	public static void renderEffects(Graphics g) {
		for (int q = 89; q >= 0; q--) {
			Effect eff = worldEffects[q];
			if (eff != null) {
				boolean s = eff.updateEffect(g);
				if (s) {
					worldEffects[q] = null;
				}
			}
		}
		for (int q = 7; q >= 0; q--) {
			Effect eff = hudEffects[q];
			if (eff != null) {
				boolean s = eff.updateEffect(g);
				if (s) {
					hudEffects[q] = null;
				}
			}
		}
	}
	public static void addEffectLayered(short resId, short animId,int beginFrm, int endFrm, int totalTime, int intervalTime, int velX,int velY,
			int accelerateX,int accelerateY, Actor anchor, byte effectType) {
		// Builds a stationary effect (motion 0, lifetime 1) from resId, animId and beginFrm only,
		// then stores it in the first free world slot.
		Effect eff = new Effect(resId, animId, beginFrm, 70, null, (byte)0, (byte)1);
		for (int q = 0; q < 90; q++) 
		{
			if (worldEffects[q] == null) {
				worldEffects[q] = eff;
				break;
			}
		}
	}
	
	public static void addTimedEffect(short pResId, short animId,int direc, int frm, int duration, int gameSpeed,
			int beginTick,int animOffset, Actor anchor, byte lifetime) {
		Effect eff = new Effect(pResId, animId, direc, frm, null, (byte)0, (byte)1);
		for (int q = 0; q < 90; q++) 
		{
			if (worldEffects[q] == null) {
				worldEffects[q] = eff;
				break;
			}
		}
	}
	
	/**
	 * Returns true when the caller should free the slot. Lifetime counts completed passes: with
	 * lifetime 2, the first finished pass leaves 1 and the second leaves 0, which ends the effect.
	 * A lifetime of -1 never reaches zero.
	 */
	private boolean updateEffect(Graphics g) {
		boolean finished = false;
		if (lifetime == 0) {
			finished = true;
		} else {
			switch (motionType) {
				case 0 :
					break;
				case 1 :
					if (anchor != null) {
						// Anchor coordinates are in world space; subtracting the camera turns them
						// into screen space.
						posX = anchor.props[0x8] - CGame.cameraX;
						posY = anchor.props[0x9] - CGame.cameraY;
					}
					
					break;
				case 2 :
					posX += velX;
					posY += velY;
					velX += accX;
					velY += accY;
					break;
				case 3 :
					posX += velX;
					posY += velY;
					velX += accX;
					// Vertical acceleration stops only when velY exactly equals stopY. If accY
					// steps past stopY, acceleration continues.
					if (velY != stopY) {
						velY += accY;
					}
			}
			CGame.sprites[resourceIndex].drawFrame(g, animId, frameInfo[0], posX, posY,
				false);
			CGame.sprites[resourceIndex].advance(animId, frameInfo);
			if(isFinished()) {
				// lifetime -1 repeats forever
				if (lifetime != -1) {
					lifetime--;
				}
				if (lifetime == 0) {
					finished = true;
				}
			}
		}
		return finished;
	}
	public final boolean isFinished() {
		return frameInfo[0] == 0 && frameInfo[1] == 0;
	}
}
