/*
 * Enemy actor whose state in props[3] runs an attack cycle against CGame.player. initState turns
 * props into stats, using cubic level curves for twelve values. updateState reads the state each
 * tick, picks an attack by range, records the player's position and switches to a firing state.
 * paint draws the body and advances up to three kinds of projectile cursors, testing each against
 * the player's hit area through tryHit. canInteract applies incoming damage, shows it as digit
 * effects and moves to state 8 once the stat reaches zero, where onPatrol sets flag 8192.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class MonsterActor extends Actor
{
	/**
	 * Row n holds the animation for state n; refreshState overrides states 5 to 7.
	 */
	private static short[][] stateAnimMap;

	/**
	 * Results of the twelve level curves, kept apart from the inherited int stats they feed.
	 */
	private short[] stats;
	private short targetX;
	private short targetY;

	private boolean showingStrike;
	/**
	 * Cursor pairs: paint draws frame [0] and ends the effect when advance brings the pair back to
	 * {0, 0}.
	 */
	private short[] strikeState;
	private short strikeX;
	private short strikeY;

	/**
	 * The blast and volley flags are each monster's own; a monster's volley blocks its own normal
	 * attack choice.
	 */
	private boolean showingBlast;
	private short[] blastState;
	private short blastX;
	private short blastY;

	/**
	 * Twelve projectile cursors, one per volley projectile. volleyCount / 4 caps how many are
	 * live, reaching 12 at 48.
	 */
	private short[][] volleyStates;
	private boolean showingVolley;
	private int travelDistance;
	private int volleyIndex;
	private int volleyCount;

	private int attackChoice;

	static
	{
		stateAnimMap = new short[][]
		{
			{ 0 },
			{ 1 },
			{ 2 },
			{ 3 },
			{ 4 },
			{ 5 },
			{ 6 },
			{ 7 },
			{ 8 }
		};
	}

	public MonsterActor()
	{
		this.stats = new short[12];
		this.targetX = 0;
		this.targetY = 0;
		this.strikeX = 0;
		this.strikeY = 0;
		this.blastX = 0;
		this.blastY = 0;
		this.travelDistance = 0;
		this.strikeState = new short[2];
		this.blastState = new short[2];
		this.volleyStates = new short[12][2];
		this.volleyIndex = 0;
		this.volleyCount = 1;
		this.showingBlast = false;
		this.showingVolley = false;
	}

	private void setState(byte newState)
	{
		// props[3] must be written before refreshState, which reads it to pick the animation.
		super.prevState = super.props[3];
		super.props[3] = newState;
		super.syncFacing();
		super.syncSubState();
		//设置动画
		this.refreshState();
	}

	private void tryHit(short frameType, short[] hitBox, short x, short y)
	{
		// A test only happens while hitBox[1] is 0 and the sprite marks frame hitBox[0] of
		// frameType with the flag.
		boolean osCurrentFrameHasHit = CGame.sprites[props[6]].hasFlag(frameType, hitBox[0]);
		if ((hitBox[1] == 0) && (osCurrentFrameHasHit))
		{
			int attackType = CGame.sprites[props[6]].getBoxIndex(frameType, hitBox[0]);
			super.toggleOption(attackType);

			// Only box types 1 to 7 can hit, and only a player within 14 units vertically whose
			// updateLogic returns true.
			if ((hitBox[1] == 0) && (attackType > 0) && (attackType < 8) && (CGame.player != null) && (CGame.player.updateLogic()) && (Math.abs(CGame.player.props[9] - y) <= 14))
			{
				short[] thits = CGame.sprites[props[6]].getFrameRect((byte) 2, frameType, hitBox[0]);
				// When facing (props[16]) is 0, the box is mirrored horizontally: left and right
				// are swapped and negated.
				if (((thits[0] != 0) || (thits[0] != thits[2])) && (props[16] == 0))
				{
					short tmpLeft = thits[0];
					thits[0] = (short) -thits[2];
					thits[2] = (short) -tmpLeft;
				}

				// The box is relative to the projectile and is moved to (x, y) before the
				// intersection test.
				GameUtil.offsetRect(thits, x, y);
				if (GameUtil.rectsIntersect(thits, CGame.player.getHitArea()))
				{
					// On a hit, the player gets a sub-state from comparing the two x positions, a
					// facing taken from the monster's, state priority + 23, and damage stats[6].
					CGame.player.subState = isGreater((int) CGame.player.props[8], (int) props[8]);
					CGame.player.facing = isZeroFlag(props[16]);
					CGame.player.setState((short) (CGame.sprites[props[6]].getPriority(frameType, hitBox[0]) + 23));
					CGame.player.canInteract(this, super.stats[6]);
				}
			}
		}
	}

	private static boolean isZeroVector(short[] v)
	{
		return v[0] == 0 && v[1] == 0;
	}

	/**
	 * A skill-range overlap takes priority over a normal-range one; inside normal range,
	 * stats[20] is the percent chance of a volley (2) rather than a strike (3). With no
	 * overlap the state returns to 0.
	 */
	private void chooseAttack()
	{
		attackChoice = 0;
		// Both ranges are rectangles centred on the monster at (props[8], props[9]). At (100, 50)
		// with stats[16] 40 and stats[17] 20, the normal range is {80, 40, 120, 60}; integer
		// halving drops an odd extra unit.
		short[] normalRange = { (short) (props[8] - super.stats[16] / 2), (short) (props[9] - super.stats[17] / 2), (short) (props[8] + super.stats[16] / 2), (short) (props[9] + super.stats[17] / 2) };
		short[] skillRange = { (short) (props[8] - super.stats[18] / 2), (short) (props[9] - super.stats[19] / 2), (short) (props[8] + super.stats[18] / 2), (short) (props[9] + super.stats[19] / 2) };
		if (GameUtil.rectsIntersect(CGame.player.getHitArea(), skillRange))
		{
			attackChoice = 4;
		}
		else if ((GameUtil.rectsIntersect(CGame.player.getHitArea(), normalRange)) && (!(showingVolley)))
		{
			if (GameUtil.rollPercent(super.stats[20]))
			{
				attackChoice = 2;
			}
			else
			{
				attackChoice = 3;
			}
		}
		switch (attackChoice)
		{
		case 2:
			setState((byte) 2);
			break;
		case 3:
			setState((byte) 3);
			break;
		case 4:
			setState((byte) 4);
			break;
		default:
			setState((byte) 0);
		}
	}

	@Override
	public void initState()
	{
		// Replaces the inherited array with 34 entries: the code below derives some of 1 to 13
		// from the curves and copies 14 to 33 from props.
		super.stats = new int[34];
		// Copies props 22 to 41 into stats 14 to 33. stats[22] selects the stat curve
		// and stats[23] is the level.
		for (int i = 0; i < 20; i++)
		{
			super.stats[(i + 14)] = props[(i + 22)];
		}
		int level = super.stats[23];
		for (int i = 0; i < 12; i++)
		{
			int c0 = GameData.unitCategoryData[super.stats[22]][i][0];
			int c1 = GameData.unitCategoryData[super.stats[22]][i][1];
			int c2 = GameData.unitCategoryData[super.stats[22]][i][2];
			int c3 = GameData.unitCategoryData[super.stats[22]][i][3];
			// Each term is divided by 100 separately, so fractions are dropped per term. Level 10
			// with coefficients {1, 20, 300, 500} gives 10 + 20 + 30 + 5 = 65, which is then cast
			// to short.
			int value = c0 * (level * level * level) / 100 + c1 * (level * level) / 100 + c2 * level / 100 + c3 / 100;

			this.stats[i] = (short) value;
		}
		// Curve 1 fills both stats[2] and stats[3], and stats[2] is what canInteract lowers. Curve
		// 3 likewise fills 4 and 5.
		super.stats[2] = super.stats[3] = (short) this.stats[1];
		super.stats[4] = super.stats[5] = (short) this.stats[3];
		super.stats[6] = (short) this.stats[4];
		super.stats[7] = (short) this.stats[5];
		super.stats[8] = (short) this.stats[6];
		super.stats[1] = (short) this.stats[7];

		// New monsters start in state 1, whose handler picks the first attack at the next frame
		// start.
		super.props[3] = 1;
	}

	@Override
	public void paint(Graphics g, int offsetX, int offsetY)
	{
		getAnimation().drawFrame(g, props[7], super.frameCursor[0], offsetX, offsetY, props[16] == 0);
		if (showingVolley)
		{
			BoneAnimation bop = getAnimation();
			// volleyCount grows by one per paint up to 48, so one more projectile joins every four
			// paints, up to twelve.
			if (volleyCount < 48)
			{
				volleyCount++;
			}
			// volleyIndex rises each time a projectile's cursor comes back to zero, and the loop
			// starts at it. Reaching 11 ends the volley after this paint.
			if (volleyIndex == 11)
			{
				showingVolley = false;
			}
			for (int i = volleyIndex; i < volleyCount / 4; ++i)
			{
				// Each projectile is placed 20 * i units along the line toward the saved target,
				// offset by -60 horizontally and +20 vertically. travelDistance is at least 1, so a
				// player standing exactly on the monster gets every projectile at that one place.
				int VolleyX = props[8] + (targetX - props[8]) * 20 * i / travelDistance - 60;
				int VolleyY = props[9] + (targetY - props[9]) * 20 * i / travelDistance + 20;
				// For a monster at x 200 aiming at x 300 with travelDistance 100, projectile 3
				// lands at 200 + 60 - 60 = 200, and tryHit tests it there.
				tryHit((short) 5, volleyStates[i], (short) VolleyX, (short) VolleyY);
				bop.drawFrame(g, 5, this.volleyStates[i][0], VolleyX - CGame.cameraX, VolleyY - CGame.cameraY, props[16] == 0);
				bop.advance((short) 5, this.volleyStates[i]);
				if (isZeroVector(this.volleyStates[i]))
				{
					volleyIndex += 1;
				}
			}
		}
		if (showingStrike)
		{
			tryHit((short) 6, this.strikeState, this.strikeX, this.strikeY);
			BoneAnimation bop = getAnimation();
			bop.drawFrame(g, 6, this.strikeState[0], this.strikeX - CGame.cameraX, this.strikeY - CGame.cameraY, props[16] == 0);
			bop.advance((short) 6, this.strikeState);
			if (isZeroVector(this.strikeState))
			{
				showingStrike = false;
			}
		}
		if (showingBlast)
		{
			tryHit((short) 7, this.blastState, this.blastX, this.blastY);
			BoneAnimation bop = getAnimation();
			bop.drawFrame(g, 7, this.blastState[0], this.blastX - CGame.cameraX, this.blastY - CGame.cameraY, props[16] == 0);
			bop.advance((short) 7, this.blastState);
			if (isZeroVector(this.blastState))
			{
				showingBlast = false;
			}
		}
		// Flag 8192 is the one onPatrol sets in state 8, so the extra effect stops being painted
		// then.
		if (!(super.hasFlag(8192)))
		{
			super.paintEffect(g, offsetX, offsetY - 50);
		}

	}

	@Override
	public boolean updateLogic()
	{
		return super.props[3] != 8;
	}

	@Override
	public boolean canInteract(Actor attacker, int damage)
	{
		// A negative damage raises stats[2]; Math.abs only hides the sign in the digits. Each
		// digit shows effect frame digit + 41, spaced 15 units apart and 52 above the monster, so
		// 37 shows frames 44 and 48.
		super.stats[2] -= damage;
		String damageString = String.valueOf(Math.abs(damage));
		for (int i = 0; i < damageString.length(); i++)
		{
			Effect.addTimedEffect(CGame.effectSprites, (short) (damageString.charAt(i) + 41 - 48), super.props[8] + i * 15 - CGame.cameraX, super.props[9] - 52 - CGame.cameraY, 0, 0, 0, 0, null, (byte) 1);
		}
		boolean flag;
		// Returns false once stats[2] is at or below 0, after switching to state 8; updateLogic
		// then also reports false.
		if (super.stats[2] <= 0)
		{
			setState((byte) 8);
			flag = false;
		}
		else
		{
			flag = true;
		}
		return flag;
	}

	@Override
	public byte[][] getFrameTable()
	{

		return null;
	}

	@Override
	public void refreshState()
	{
		// States 5 to 7 share animation 1. A state past the table leaves the animation unchanged.
		if ((super.props[3] == 5) || (super.props[3] == 6) || (super.props[3] == 7))
		{
			super.setAnimFrame((short) 1);
		}
		else if (super.props[3] < stateAnimMap.length)
		{
			super.setAnimFrame((short) stateAnimMap[super.props[3]][0]);
		}

	}

	@Override
	public boolean updateState()
	{
		boolean flag = false;

		// When updateDeath returns true, the whole tick is skipped. flag is never set, so
		// updateState returns false in every case.
		if (!(super.updateDeath()))
		{
			super.loadFrame();
			switch (super.props[3])
			{
			case 0:
				if (super.isAtFrameStart())
				{
					chooseAttack();
				}
				break;

			// State 1 goes through onDeath, which calls chooseAttack at a frame start.
			case 1://idle
				onDeath();
				break;

			case 2:
				if (super.isAtFrameStart())
				{
					// The target and distance are captured once here, so the volley flies toward
					// where the player stood at launch. Math.max keeps the divisor used in paint
					// at 1 or more.
					this.showingVolley = true;
					this.targetX = CGame.player.props[8];
					this.targetY = CGame.player.props[9];
					int xDiff = Math.abs(props[8] - CGame.player.props[8]);
					int yDiff = Math.abs(props[9] - CGame.player.props[9]);
					this.travelDistance = Math.max(1, GameUtil.isqrt(xDiff * xDiff + yDiff * yDiff));
					this.volleyIndex = 0;
					this.volleyCount = 1;
					setState((byte) 5);
				}
				break;

			case 3:
				if (super.isAtFrameStart())
				{
					this.showingStrike = true;
					this.strikeX = CGame.player.props[8];
					this.strikeY = CGame.player.props[9];
					setState((byte) 6);
				}
				break;
			case 4:
				if (super.isAtFrameStart())
				{
					this.showingBlast = true;
					this.blastX = CGame.player.props[8];
					this.blastY = CGame.player.props[9];
					setState((byte) 7);
				}
				break;
			case 5:
				if (super.isAtFrameStart())
				{

					chooseAttack();
				}
				break;
			case 6:
				// Strike and blast states wait for the monster's own frame cursor to return to {0,
				// 0} before choosing again, unlike state 5, which re-chooses at a frame start.
				if (isZeroVector(super.frameCursor))
				{
					chooseAttack();
				}
				break;

			case 7:
				if (isZeroVector(super.frameCursor))
				{
					chooseAttack();
				}
				break;

			case 8:
				onPatrol();
				break;
			}
			// applyMove runs only when the animation has ended.
			if (super.isAnimEnd())
			{
				applyMove();
			}
		}
		return flag;
	}

	@Override
	public void onPatrol()
	{
		if (super.isAtFrameStart())
		{
			super.addFlag(8192);
			super.removeFlag(16);
			super.removeFlag(8);
		}
	}

	@Override
	public void onDeath()
	{
		if (super.isAtFrameStart())
		{
			chooseAttack();
		}
	}
}
