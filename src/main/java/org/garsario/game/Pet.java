/*
 * Companion actor that follows the first hero, levels up, and applies a bonus chosen by its type.
 * The loot type also walks to queued items and collects them on contact. initState derives the
 * type and level threshold from GameData for the unit in props[17] and places the pet beside the
 * hero. updateState then runs a state machine in props[3]: 1 idle, 2 moving toward a target, 3
 * looting. The static followers queue and the petsByKey templates are shared by all pets;
 * findPetByType copies a template so that levelUp can hatch an unhatched pet into a random type.
 */
package org.garsario.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Pet extends Actor {
	public static Vector followers = new Vector(); // items waiting to be collected by the loot pet
	public static Hashtable petsByKey = new Hashtable(7); // pet types
	/**
	 * Shared by every pet. Each initState overwrites it with that pet's width, so the last pet
	 * initialised sets the speed for all of them.
	 */
	private static int moveSpeed = 7;
	public static final String[] elementNames = { "Unknown", "Gold", "Wood", "Water", "Fire", "Earth", "None" };
	public static final byte[] elementMap = { 0, 1, 3, 4, 2, -1 };
	public static final String[] skillNames = { "Unknown", "Gold Snake Dancing", "Wood Spirit", "Water Encircle", "Fire Storm", "Soil Wreckage", "Loot item" };
	/**
	 * Indexed by stats[17] + 1, so type -1 (unhatched) gets "Unknown" and type 5 gets the loot
	 * text.
	 */
	public static final String[] skillDescriptions = { "Unknown", 
		"Extend combo time, double combos, reduce the cooling down time", 
		"Increase EXP, from 10%, by 5% per 10 levels", 
		"Increase Restore, from 1%, by 1% per 20 levels", 
		"The lower HP, the Higher Critical chance", 
		"Expedite recovery the MP Out of combat, reduce the fatigue, from 5%, by 2% per 10 levels", 
		"Loot item for you, Add lucky, From 5%, by 1% per 10 level" };
	public int petId;
	public boolean lootPet;
	public boolean spawned = false; // spawn to world

	public Pet() {
		// Stat slots used here: 0 is the level, 14 the unit id, 15 the progress and 16 the
		// threshold that triggers levelUp, 17 the type, and 19 to 26 the per-type bonuses.
		stats = new int[27];
		velocityX = 0;
		velocityY = 0;
		targetX = 0;
		targetY = 0;
	}

	/**
	 * Counts updates, so the once-per-second effect fires on every multiple of
	 * CGame.ticksPerSecond.
	 */
	private int tickCounter = 0;
	private boolean followingPlayer = false;
	private int velocityX;
	private int velocityY;
	private int targetX;
	private int targetY;

	@Override
	public final void initState() {
		if (stats == null) {
			stats = new int[27];
		}
		stats[14] = props[17];
		stats[15] = 0;

		// pet type: -1 for a pet that has not hatched yet, 5 for the loot pet
		stats[17] = GameData.unitRefs[stats[14]].length == 0 ? -1 : GameData.unitRefs[stats[14]].length == 5 ? 5 : GameData.unitRefs[stats[14]][0];
		lootPet = stats[17] == 5;
		// Progress needed for the next level, taken from the level curve for the current level.
		stats[16] = computePower();

		// Without a first hero, the position is left as loaded.
		if (CGame.heroes[0] != null) {
			short randomOffsetX = (short) (GameUtil.randomInt(11) - 5);
			short randomOffsetY = (short) (GameUtil.randomInt(11) - 5);
			props[8] = (short) (randomOffsetX + CGame.heroes[0].props[8]);
			props[9] = (short) (randomOffsetY + CGame.heroes[0].props[9]);
			this.velocityX = 0;
			this.velocityY = 0;
		}
		props[7] = 1;

		moveSpeed = (short) getWidth();
		// A zero width would give zero velocity and a pet that never moves, so 8 is used instead.
		moveSpeed = moveSpeed == 0 ? 8 : moveSpeed; // default speed

		setSubState((short) 0);
		setState((short) 1); // idle
		refreshState();
	}

	/**
	 * Row 11 holds cubic, quadratic, linear and constant coefficients in hundredths, and each term
	 * is divided on its own, so fractions are lost term by term. Example at level 10 with
	 * coefficients 50, 200, 1000, 500: 500 + 200 + 100 + 5 = 805. Results above 32767 wrap when
	 * cast to short.
	 */
	private short computePower() {
		short lvl = (short) stats[0];
		short cubic = GameData.unitCategoryData[stats[14]][11][0];
		short quadratic = GameData.unitCategoryData[stats[14]][11][1];
		short linear = GameData.unitCategoryData[stats[14]][11][2];
		short constant = GameData.unitCategoryData[stats[14]][11][3];
		int curve = cubic * (lvl * lvl * lvl) / 100 + quadratic * (lvl * lvl) / 100;
		return (short) (lvl * linear / 100 + curve + constant / 100);
	}

	@Override
	public final void paint(Graphics g, int drawX, int drawY) {
		// Uses the same gate as updateState: flag 16 set, flag 8192 clear, and the game neither
		// busy nor frozen.
		if (hasFlag(16) && !hasFlag(8192) && !CGame.player.busy && !CGame.frozen) {
			BoneAnimation sprite = getAnimation();
			if (sprite != null) {
				// The last argument is true when props[16] is 1, or when props has no index 16.
				sprite.drawFrame(g, props[7], frameCursor[0], drawX, drawY, props.length > 16 ? props[16] == 1 : true);
				if (!hasFlag(8192)) {
					paintEffect(g, drawX, drawY - 50);
				}
			}
		}
	}

	@Override
	public final boolean updateLogic() {
		return false;
	}

	@Override
	public final byte[][] getFrameTable() {
		return null;
	}

	public final String getElementName() {
		short element = (short) stats[14];
		return GameData.unitTexts[element][0];
	}
	
	public final String getSkillDescription(){
		StringBuffer des = new StringBuffer();
		// The description comes first, and sections are joined with '&'.
		des.append(skillDescriptions[stats[17] + 1]).append("&");
		switch(stats[17]){
		case 0:
			des.append("Current Combo time extended:").append(stats[24]).append("%&");
			des.append("Current Bonus Combo:").append(stats[25]).append("%");
			break;
		case 1:
			des.append("Current EXP Increased:").append(stats[23]).append("%");
			break;
		case 2:
			// Shows the same percentage that updateState heals each second, 1 + level/20; at level
			// 45 that is 3%.
			des.append("Current HP Restore per second").append(1 +  stats[0] / 20).append("%");
			break;
		case 3:
			des.append("Current Combo chance Increased:").append(stats[19]).append("%");
			// The bonus grows as hero stat 2 falls below stat 3. Example: level 25 gives
			// 10*(2*2+1) = 50, and with stat 3 at 200 and stat 2 at 50 the result is 50*150/200 =
			// 37.
			des.append("Combo chance Increase caused by low HP:").append( 10 * ( stats[0] / 10 * 2 + 1  )  * (CGame.heroes[0].stats[3] - CGame.heroes[0].stats[2]) / CGame.heroes[0].stats[3]).append("%");
			break;
		case 4:
			des.append("Current MP restore Increased:").append(stats[20]).append("%&");
			des.append("Current MP cost reduced:").append(stats[21]).append("%");
			break;
		case 5:
			des.append("Current Lucky Increased:").append(stats[22]).append("%&");
			des.append("(").append("She is a pet assitant, not Ella the role" +
					" in the game story.Although they look like twins.").append(")");
			break;
		}
		return des.toString();
	}

	@Override
	public final boolean updateState() {
		if (!hasFlag(16) || hasFlag(8192) || CGame.player.busy || CGame.frozen) {
			return false;
		} else {
			tickCounter++;
			// levelUp resets progress to 0, so any surplus over the threshold is discarded, and at
			// most one level is gained per update.
			if (stats[15] >= stats[16]) {
				levelUp();
			}
			if (tickCounter % CGame.ticksPerSecond == 0) {
				switch (stats[17]) {
				case 2:
					// Heals a percentage of the hero's current stat 2, not of a maximum. For
					// example, 300 at level 20 gains 300*2/100 = 6, and clampStats runs after.
					CGame.heroes[0].stats[2] += CGame.heroes[0].stats[2] * (1 + stats[0] / 20) / 100;
					CGame.heroes[0].clampStats();
					break;
				}
				tickCounter = 0;
			}
			switch (props[3]) {
			case 1:
				if (lootPet) {
					// A loot pet starts moving as soon as items are queued. Otherwise, like other
					// pets, it moves only when more than 25 units from the hero.
					if (followers.size()!=0) {
						setState((short) 2);
						refreshState();
					} else {
						int diffX = props[8] - CGame.heroes[0].props[8];
						int diffY = props[9] - CGame.heroes[0].props[9];
						int totalDist = (int) GameUtil.isqrt((int) (diffX * diffX + diffY * diffY));
						if (totalDist > 25) {
							setState((short) 2);
							refreshState();
						}
					}
				} else {
					int diffX = props[8] - CGame.heroes[0].props[8];
					int diffY = props[9] - CGame.heroes[0].props[9];
					int totalDist = (int) GameUtil.isqrt((int) (diffX * diffX + diffY * diffY));
					if (totalDist > 25) {
						setState((short) 2);
						refreshState();
					}
				}
				break;
			case 2:// move toward the target
				// The previous tick's velocity is applied before the arrival check. The arrival
				// radius is 25 around the hero but 6 around an item, so items are reached closely.
				props[8] += this.velocityX;
				props[9] += this.velocityY;
				int diffX = props[8] - this.targetX;
				int diffY = props[9] - this.targetY;
				int totalDist = (int) GameUtil.isqrt((int) (diffX * diffX + diffY * diffY));
				if (totalDist < (this.followingPlayer ? 25 : 6)) {
					this.velocityX = 0;
					this.velocityY = 0;
					this.targetX = 0;
					this.targetY = 0;
					if (lootPet && followers.size()!=0) {
						// change status to loot.
						setState((short) 3);
						refreshState();
					} else {
						setState((short) 1);
						refreshState();
					}
				} else {
					boolean isTargetAvailable = false;
					if (lootPet && followers.size()!=0) {

						// The queue head is the target. A null or 8192-flagged head is removed,
						// and for this tick the pet falls back to the hero.
						JumpingEnemy item = (JumpingEnemy) followers.firstElement();
						if ( item!=null && !item.hasFlag(8192) ) {
							this.followingPlayer = false;
							this.targetX = item.props[8];
							this.targetY = item.props[9];
							isTargetAvailable = true;
						} 
						else {
							followers.removeElementAt(0);
						}
					}
					if (!isTargetAvailable) {
						this.followingPlayer = true;
						this.targetX = CGame.heroes[0].props[8];
						this.targetY = CGame.heroes[0].props[9];
					}
					// The heading is recomputed every tick, so a moving hero or item is tracked,
					// and velocity is scaled by moveSpeed.
					int angle = GameUtil.computeAngle(this.targetX - props[8], this.targetY - props[9]);
					this.velocityX = GameUtil.sinFixed(moveSpeed, angle);
					this.velocityY = GameUtil.cosFixed(moveSpeed, angle);
					// direction

					if (this.velocityX < 0) {
						props[16] = 1;
					} else {
						props[16] = 0;
					}
					subState = isOne(props[16]);
					// A facing change resyncs facing and sub-state and sets state 1, so the idle
					// check decides again on the next update.
					if (props[15] != subState) {
						syncFacing();
						syncSubState();
						setState((short) 1);
					}
				}
				break;
			case 3:// Loot item
				// check collision
				if (isAtFrameStart()) {
					for (int i = 0; i < followers.size(); i++) {
						JumpingEnemy loot = (JumpingEnemy) followers.elementAt(i);
						if (loot ==null) {
						} else {
							if (loot.hasFlag(8192)) {
								followers.removeElementAt(i);
							} else if (loot.collidesWith(this)) {
								loot.tick(CGame.player);
								followers.removeElementAt(i);
								break;
							}
						}
					}
					this.targetX = 0;
					this.targetY = 0;
					setState((short) 1);
					refreshState();
				}
				break;
			}

		}
		return false;
	}
	/**
	 * Reaching level 99 or above unlocks achievement 2. Bonuses are recomputed from the new level.
	 * For example, type 0 at level 20 gets 30, 15 and 100, and type 4 at level 35 gets 130 and 16.
	 */
	public final void levelUp(){
		stats[0] ++;
		if(stats[0] >= 99){
			Achievements.unlock(CGame.player, (byte) 2);
		}
		stats[15] = 0;
		stats[16] = computePower();
		switch(stats[17]){
		case -1:
			// an unhatched pet turns into a pet of random type at level 5
			if(stats[0] >= 5){
				Pet newPet = findPetByType(GameUtil.randomInt(5));
				newPet.stats[0] = -1;
				newPet.levelUp();
				removeFlag(16);
				removeFlag(8);
				addFlag(8192);
				// The new pet takes over the old pet's id and petBar entry. It joins the player's
				// world only if the old pet was spawned.
				for (Enumeration e = CGame.heroes[0].petBar.elements(); e
						.hasMoreElements();) {
					Pet pal = (Pet) e.nextElement();
					if (pal.petId == petId) {
						newPet.petId = pal.petId;
						CGame.heroes[0].petBar.put(newPet.petId + "", newPet);
						if (spawned) {
							CGame.player.addPet(newPet);
						}
						break;
					}
				}
				CGame.floatingTexts.addElement(new FloatingText(13, "Pet born", props[8], props[9]));
			}
			break;
		case 0:
			stats[24] = (short)(10 + stats[0] / 10 * 10);
			stats[26] = (short)(5 + stats[0] / 10 * 5);
			stats[25] = 100;
			break;
		case 1:
			stats[23] = (short)(10 + stats[0] / 10 *5);
			break;
		case 3:
			stats[19] = (short)(10 + stats[0]/10);
			break;
		case 4:
			stats[20] = (short)(100 + stats[0] / 10 *10);
			stats[21] = (short)(10 + 2 * (stats[0]/10));
			break;
		case 5:
			stats[22] = (short)(5+ stats[0] /10);
			break;
		}
		
	}

	@Override
	public final void refreshState() {
		super.setAnimFrame(props[3]);
	}

	public final void drawPetIcon(Graphics g, int posX, int posY) {
		short[] rect = UiForm.getBounds(posX, posY);
		BoneAnimation actor = getAnimation();
		short[] da = { 0, 0 };
		// Centres the icon horizontally and vertically in the form bounds, shifted by the form
		// offsets, and draws sequence 0 from a cursor at its start.
		int ppp = rect[0] + rect[2] / 2 - UiForm.offsetX;
		short ppq = rect[1];
		int qq = rect[3] / 2 + ppq - UiForm.offsetY;
		actor.paintSequence(g, 0, da, ppp, qq, false);

	}

	/**
	 * Copies the props of the first registered pet of that type; returns null if no template
	 * exists.
	 */
	public final static Pet findPetByType(int petEntryPoint) {
		// Hashtable enumeration order is unspecified, so when several templates share a type,
		// which one is copied is not fixed.
		for (Enumeration e = petsByKey.elements(); e.hasMoreElements();) {
			Pet pt = (Pet) e.nextElement();
			if (pt.stats[17] == petEntryPoint) {
				Pet pet = new Pet();
				pet.props = new short[pt.props.length];
				// The template's props array is copied, so changes to the new pet do not reach the
				// template.
				System.arraycopy(pt.props, 0, pet.props, 0, pt.props.length);
				pet.setProps(pet.props);
				return pet;
			}
		}
		return null;
	}
}
