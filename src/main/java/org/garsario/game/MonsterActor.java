package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class MonsterActor extends Actor
{
	private static short[][] stateAnimMap;

	private short[] stats;
	private short targetX;
	private short targetY;

	private boolean showingStrike;
	private short[] strikeState;
	private short strikeX;
	private short strikeY;

	/**
	 * The blast and volley flags are static, so they are shared by every monster; one monster's
	 * volley blocks the normal attack choice for all of them.
	 */
	private static boolean showingBlast;
	private short[] blastState;
	private short blastX;
	private short blastY;

	private short[][] volleyStates;
	private static boolean showingVolley;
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
		showingBlast = false;
		showingVolley = false;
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
	}

	private void setState(byte newState)
	{
		super.prevState = super.params[3];
		super.params[3] = newState;
		super.resetFrame();
		super.stopMotion();
		//设置动画
		this.updateAnimation();
	}

	private void tryHit(short frameType, short[] hitBox, short x, short y)
	{
		boolean osCurrentFrameHasHit = CGame.sprites[params[6]].hasAttackBox(frameType, hitBox[0]);
		// Only hits when hitBox[1] is 0 and the sprite frame has an attack box, and only if the
		// player is within 14 units vertically.
		if ((hitBox[1] == 0) && (osCurrentFrameHasHit))
		{
			int attackType = CGame.sprites[params[6]].getAttackType(frameType, hitBox[0]);
			super.setAttackType(attackType);

			if ((hitBox[1] == 0) && (attackType > 0) && (attackType < 8) && (CGame.player != null) && (CGame.player.isActive()) && (Math.abs(CGame.player.params[9] - y) <= 14))
			{
				short[] thits = CGame.sprites[params[6]].getBox((byte) 2, frameType, hitBox[0]);
				// When facing (params[16]) is 0, the box is mirrored horizontally: left and right
				// are swapped and negated.
				if (((thits[0] != 0) || (thits[0] != thits[2])) && (params[16] == 0))
				{
					short tmpLeft = thits[0];
					thits[0] = (short) -thits[2];
					thits[2] = (short) -tmpLeft;
				}

				GameUtil.offsetRect(thits, x, y);
				if (GameUtil.rectsIntersect(thits, CGame.player.getBounds()))
				{
					CGame.player.hitSide = getSide((int) CGame.player.params[8], (int) params[8]);
					CGame.player.hitDirection = getDirection(params[16]);
					CGame.player.playHitEffect((short) (CGame.sprites[params[6]].getEffectId(frameType, hitBox[0]) + 23));
					CGame.player.onHit(this, super.attributes[6]);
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
	 * attributes[20] is the percent chance of a volley (2) rather than a strike (3). With no
	 * overlap the state returns to 0.
	 */
	private void chooseAttack()
	{
		attackChoice = 0;
		short[] normalRange = { (short) (params[8] - super.attributes[16] / 2), (short) (params[9] - super.attributes[17] / 2), (short) (params[8] + super.attributes[16] / 2), (short) (params[9] + super.attributes[17] / 2) };
		short[] skillRange = { (short) (params[8] - super.attributes[18] / 2), (short) (params[9] - super.attributes[19] / 2), (short) (params[8] + super.attributes[18] / 2), (short) (params[9] + super.attributes[19] / 2) };
		if (GameUtil.rectsIntersect(CGame.player.getBounds(), skillRange))
		{
			attackChoice = 4;
		}
		else if ((GameUtil.rectsIntersect(CGame.player.getBounds(), normalRange)) && (!(showingVolley)))
		{
			if (GameUtil.rollPercent(super.attributes[20]))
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
	public void init()
	{
		super.attributes = new int[34];
		// Copies params 22 to 41 into attributes 14 to 33. attributes[22] selects the stat curve
		// and attributes[23] is the level.
		for (int i = 0; i < 20; i++)
		{
			super.attributes[(i + 14)] = params[(i + 22)];
		}
		int level = super.attributes[23];
		for (int i = 0; i < 12; i++)
		{
			int c0 = StatTable.curves[attributes[22]][i][0];
			int c1 = StatTable.curves[attributes[22]][i][1];
			int c2 = StatTable.curves[attributes[22]][i][2];
			int c3 = StatTable.curves[attributes[22]][i][3];
			// Each stat is a cubic in the level with coefficients divided by 100; for example
			// level 10 and curve (1, 0, 0, 500) gives 1000/100 + 0 + 0 + 5 = 15.
			int value = c0 * (level * level * level) / 100 + c1 * (level * level) / 100 + c2 * level / 100 + c3 / 100;

			this.stats[i] = (short) value;
		}
		super.attributes[2] = super.attributes[3] = (short) this.stats[1];
		super.attributes[4] = super.attributes[5] = (short) this.stats[3];
		super.attributes[6] = (short) this.stats[4];
		super.attributes[7] = (short) this.stats[5];
		super.attributes[8] = (short) this.stats[6];
		super.attributes[1] = (short) this.stats[7];

		super.params[3] = 1;
	}

	@Override
	public void draw(Graphics g, int offsetX, int offsetY)
	{
		getAnimator().drawFrame(g, params[7], super.animState[0], offsetX, offsetY, params[16] == 0);
		if (showingVolley)
		{
			Actor2 bop = getAnimator();
			// volleyCount grows by one per draw up to 48, releasing one projectile every 4 frames
			// for up to 12 projectiles.
			if (volleyCount < 48)
			{
				volleyCount++;
			}
			if (volleyIndex == 11)
			{
				showingVolley = false;
			}
			for (int i = volleyIndex; i < volleyCount / 4; ++i)
			{
				// Each projectile is placed 20 * i units along the line toward the saved target,
				// offset by -60 horizontally and +20 vertically. travelDistance is 0 when the
				// player stands exactly on the monster, which gives a division by zero.
				int VolleyX = params[8] + (targetX - params[8]) * 20 * i / travelDistance - 60;
				int VolleyY = params[9] + (targetY - params[9]) * 20 * i / travelDistance + 20;
				tryHit((short) 5, volleyStates[i], (short) VolleyX, (short) VolleyY);
				bop.drawFrame(g, 5, this.volleyStates[i][0], VolleyX - CGame.cameraX, VolleyY - CGame.cameraY, params[16] == 0);
				bop.nextFrame((short) 5, this.volleyStates[i]);
				if (isZeroVector(this.volleyStates[i]))
				{
					volleyIndex += 1;
				}
			}
		}
		if (showingStrike)
		{
			tryHit((short) 6, this.strikeState, this.strikeX, this.strikeY);
			Actor2 bop = getAnimator();
			bop.drawFrame(g, 6, this.strikeState[0], this.strikeX - CGame.cameraX, this.strikeY - CGame.cameraY, params[16] == 0);
			bop.nextFrame((short) 7, this.strikeState);
			if (isZeroVector(this.strikeState))
			{
				showingStrike = false;
			}
		}
		if (showingBlast)
		{
			tryHit((short) 7, this.blastState, this.blastX, this.blastY);
			Actor2 bop = getAnimator();
			bop.drawFrame(g, 7, this.blastState[0], this.blastX - CGame.cameraX, this.blastY - CGame.cameraY, params[16] == 0);
			bop.nextFrame((short) 7, this.blastState);
			if (isZeroVector(this.blastState))
			{
				showingBlast = false;
			}
		}
		if (!(super.hasFlag(8192)))
		{
			super.drawStatus(g, offsetX, offsetY - 50);
		}

	}

	@Override
	public boolean isActive()
	{
		return super.params[3] != 8;
	}

	@Override
	public boolean onHit(Actor attacker, int damage)
	{
		super.attributes[2] -= damage;
		String damageString = String.valueOf(Math.abs(damage));
		for (int i = 0; i < damageString.length(); i++)
		{
			// Shows one digit effect per character: digit d uses frame d + 41, and digits are
			// spaced 15 pixels apart.
			Effect.addTimedEffect(CGame.effectFileId, (short) (damageString.charAt(i) + 41 - 48), super.params[8] + i * 15 - CGame.cameraX, super.params[9] - 52 - CGame.cameraY, 0, 0, 0, 0, null, (byte) 1);
		}
		boolean flag;
		if (super.attributes[2] <= 0)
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
	public byte[][] getCollisionData()
	{

		return null;
	}

	@Override
	public void updateAnimation()
	{
		if ((super.params[3] == 5) || (super.params[3] == 6) || (super.params[3] == 7))
		{
			super.setAnimation((short) 1);
		}
		else if (super.params[3] < stateAnimMap.length)
		{
			super.setAnimation((short) stateAnimMap[super.params[3]][0]);
		}

	}

	@Override
	public boolean update()
	{
		boolean flag = false;

		if (!(super.isPaused()))
		{
			super.tick();
			switch (super.params[3])
			{
			case 0:
				if (super.isAnimationDone())
				{
					chooseAttack();
				}
				break;

			case 1://idle
				onWait();
				break;

			case 2:
				if (super.isAnimationDone())
				{
					MonsterActor.showingVolley = true;
					this.targetX = CGame.player.params[8];
					this.targetY = CGame.player.params[9];
					int xDiff = Math.abs(params[8] - CGame.player.params[8]);
					int yDiff = Math.abs(params[9] - CGame.player.params[9]);
					this.travelDistance = GameUtil.isqrt(xDiff * xDiff + yDiff * yDiff);
					this.volleyIndex = 0;
					this.volleyCount = 1;
					setState((byte) 5);
				}
				break;

			case 3:
				if (super.isAnimationDone())
				{
					this.showingStrike = true;
					this.strikeX = CGame.player.params[8];
					this.strikeY = CGame.player.params[9];
					setState((byte) 6);
				}
				break;
			case 4:
				if (super.isAnimationDone())
				{
					MonsterActor.showingBlast = true;
					this.blastX = CGame.player.params[8];
					this.blastY = CGame.player.params[9];
					setState((byte) 7);
				}
				break;
			case 5:
				if (super.isAnimationDone())
				{

					chooseAttack();
				}
				break;
			case 6:
				if (isZeroVector(super.animState))
				{
					chooseAttack();
				}
				break;

			case 7:
				if (isZeroVector(super.animState))
				{
					chooseAttack();
				}
				break;

			case 8:
				onDefeated();
				break;
			}
			if (super.needsRefresh())
			{
				refresh();
			}
		}
		return flag;
	}

	@Override
	public void onDefeated()
	{
		if (super.isAnimationDone())
		{
			super.setFlag(8192);
			super.clearFlag(16);
			super.clearFlag(8);
		}
	}

	@Override
	public void onWait()
	{
		if (super.isAnimationDone())
		{
			chooseAttack();
		}
	}
}
