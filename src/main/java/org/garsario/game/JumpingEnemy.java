/*
 * An actor whose tick counts down a stored value and, at 1 or 0, gives the first hero an item
 * built from a stored argument. When that succeeds, flags 0x0010 and 0x0008 are dropped and 0x2000
 * is added. setPosition clamps the position to the tile map, moves it inside the camera edges,
 * searches for a free neighbouring cell if the spot is blocked, and then enters state 1. props[3]
 * selects the behaviour: in state 1 it jumps back to its starting y, and in state 2 it blinks,
 * then flags itself and leaves Pet.followers.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public class JumpingEnemy extends Actor 
{
	private static Item trigger;
	/**
	 * velocity and acceleration drive the state-1 jump; groundY is the y it lands back on.
	 */
	private int velocity, acceleration, groundY;
	/**
	 * Counts updateState calls; at 400 the actor is switched to state 2.
	 */
	short idleTicks = 0;

	static
	{
		byte[] animData = { -1, 15, 2, 3, 100, 14, 6, 7, 8, 9, 10, 11 };
	}

	public static int frameLow = 26, frameHigh = 27;
	
	public void initState() 
	{
		// stats is created here, so initState must run before tick reads stats[14].
		stats = new int[16];
		
		// JumpingEnemy uses stats[14]/[15] for the item countdown
		stats[14] = props[15]; // countdown
		stats[15] = props[16]; // item argument

		setAnimFrame((short) 0);
		props[3] = 0;
	}

	public void paint(Graphics g, int X, int Y) 
	{
		switch(props[3])
		{
		case 0:
			super.paint(g, X, Y);
			break;
		case 1:
			super.paint(g, X, Y);
			break;
		case 2:
			// Drawn only when idleTimer is a multiple of 3, so the actor blinks in state 2.
			if(this.idleTimer%3 == 0)
				super.paint(g, X, Y);
			break;
		}
	}
	
	public void tick(ActionHandler actionHandler) 
	{
		boolean dummy = false;
		
		// With an initial countdown of 3, the bag item is given on the second tick and the owned
		// item on the third.
		stats[14]--;

		// Hand an item to the first hero when the countdown reaches 0 or 1
		if(stats[14] == 0) 
		{
			trigger = Item.create((short) 0, (short) stats[15]);

			CGame.heroes[0].addOwnedItem(trigger, true);

			dummy = true;
		} 
		else if (stats[14] == 1) 
		{
			trigger = Item.create((short) 1, (short) stats[15]);

			// Here the flags change only if addBagItem returns true.
			dummy = CGame.heroes[0].addBagItem(trigger, true);
		}

		if(dummy)
		{
			removeFlag(0x0010);
			removeFlag(0x0008);
			addFlag(0x2000);
		}
	}

	public final void setPosition(short x, short y)
	{
		// Clamp to tilemap bounds
		if(x < 0)
			x = (short) (CGame.tileMap.getCellWidth() >> 1);
		// A coordinate past the map edge goes half a cell inside it; with a cell width of 16, x
		// becomes width - 8.
		if(x > CGame.tileMap.getWidthPixels())
			x = (short) (CGame.tileMap.getWidthPixels() - (CGame.tileMap.getCellWidth() >> 1));
		if(y < 0)
			y = (short) (CGame.tileMap.getCellHeight() >> 1);
		if(y > CGame.tileMap.getHeightPixels())
			y = (short) (CGame.tileMap.getHeightPixels() - (CGame.tileMap.getCellHeight() >> 1));
		
		// Move positions just outside the visible area's edges into it
		int shx = CGame.tileMap.getCellWidth();
		int shy = CGame.tileMap.getCellHeight();
		// A position up to two cells left of cameraX becomes cameraX plus half a cell; the right
		// edge at cameraX + 400 is handled the same way.
		if(x <= CGame.cameraX && x > CGame.cameraX - (shx << 1))
			x = (short) (CGame.cameraX + (shx >> 1));
		else if(x >= CGame.cameraX + 400 && x < CGame.cameraX + 400 + (shx << 1))
			x = (short) (CGame.cameraX + 400 - (shx >> 1));
		
		// Try to find valid spawn position
		if(CGame.tileMap.isBlocked(x, y)) 
		{
			boolean validSpawn = false;
			// The search starts at the down-right neighbour and scans each row right to left over
			// three rows moving up; if all are blocked, the position ends at (x + shx, y - 2*shy)
			// unchecked.
			y += shy;
			x += shx;
			for(int y1 = 0; y1 < 3; y1++)
			{
				for(int y2 = 0; y2 < 3; y2++)
				{
					// Skips the centre cell, which is the original blocked spot.
					if((y1 != 1 || y2 != 1) && !CGame.tileMap.isBlocked(x, y))
					{
						validSpawn = true;
						break;
					}
					x -= shx;
				}

				if(validSpawn)
					break;
				y -= shy;
				x += shx * 3;
			}
		}

		super.setPosition(x, y);
		
		addFlag(8);
		addFlag(16);
		addFlag(16);
		
		super.setState((short) 1);
	}

	public final boolean updateLogic()
	{
		return false;
	}

	public final boolean collidesWith(Actor collider)
	{
		// Only state 0 can collide; it tests the collider's props[8] and props[9] against
		// getHitArea.
		return props[3] == 0 && 
				GameUtil.isRectOnScreen(collider.props[8], collider.props[9], getHitArea());
	}

	public final byte[][] getFrameTable() 
	{
		return null;
	}

	public void refreshState() 
	{
		switch(props[3])
		{
		case 0:
			props[4] = 0;
			break;
		case 1:
			idleTicks = 0;
			velocity = GameUtil.randomInt(9) - 18;
			acceleration = 2;
			// The y at jump start, so state 1 lands back there.
			groundY = props[9];
			props[4] = 100;
			break;
		}
	}

	public final void setState(short state)
	{
		super.setState(state);
	}

	public boolean updateState() 
	{
		idleTicks++;

		if (idleTicks >= 400 && props[3] != 2)
		{
			super.setState((short) 2);
		} 
		else 
		{
			switch(props[3]) 
			{
			case 1:
				// A step that would take y below 0 is skipped, leaving y unchanged.
				if(props[9] + velocity >= 0)
				{
					props[9] += velocity;
				}
				velocity += acceleration;
				// Velocity grows by 2 each step; starting at -14, the moves -14, -12, ..., 14 sum
				// to zero, so y reaches groundY after 15 steps and the actor returns to state 0.
				if(props[9] >= groundY) 
				{
					props[9] = (short) groundY;
					super.setState((short) 0);
				}
				break;

			case 2:
				// After idleTimer passes 10 at a frame start, the actor is flagged as in tick and
				// its entry is removed from Pet.followers, matched by hashCode.
				if(this.idleTimer++ > 10 && isAtFrameStart())
				{
					removeFlag(0x0010);
					removeFlag(0x0008);
					addFlag(0x2000);
					for(int i = 0; i < Pet.followers.size(); i++)
					{
						JumpingEnemy e = (JumpingEnemy) Pet.followers.elementAt(i);
						if(e != null && e.hashCode() == hashCode())
						{
							Pet.followers.removeElementAt(i);
							break;
						}
					}
				}
				break;
			}
		}

		return false;
	}


	public final void onRemove() 
	{

	}
}
