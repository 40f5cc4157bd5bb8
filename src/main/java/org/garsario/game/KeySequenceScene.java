/*
 * Runs a key-entry challenge: the player must press, in order, the keys spelled by a series of
 * text entries while a prompt banner or hint effect shows the current step. initState reads the
 * configuration from props into sequenceTable and creates one hint effect per row plus a closing
 * effect. enter loads the first row's keys, handleKey matches presses and advances through the
 * rows, and draw shows the prompt or effect, calling reset once all rows are done. The static
 * instance and initialized flag are shared, and reset clears initialized so the next enter reloads
 * keys.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class KeySequenceScene extends Actor
{
	public static KeySequenceScene instance = new KeySequenceScene();
	public static boolean initialized = false;

	public boolean showingPrompt;
	private boolean wrongKeyAllowed;
	private byte hintCount;
	private short endTextIndex;
	/**
	 * Three shorts per row: prompt text index, key text index and hint sprite frame, where 0 means
	 * no hint.
	 */
	private short[] sequenceTable;
	private int keyIndex = 0;
	private int[] keySequence;
	private int idleTimer;
	private short sequenceCount;

	private TimedEffect[] animations;

	private int sequenceIndex = 0;

	private static int blinkTimer = 0;
	private static int blinkColor = 3143407;

	static
	{
		int[] keyMasks = {
			0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400, 0x0800, 0x1000, 0x2000, 0x10000, 0x20000 };
	}

	private boolean finished;

	private int addAnimation(short fileId, short frameStart, int horizontalOffset, int verticalOffset, int flipHorizontal, int flipVertical, boolean duplicateFrames, byte displayDuration, int repeatCount)
	{
		// Fills the first empty slot and returns its index, or -1 when every slot is taken.
		int index = -1;
		for (int i = 0; i < this.animations.length; i++)
		{
			if (this.animations[i] == null)
			{
				this.animations[i] = new TimedEffect(fileId, frameStart, horizontalOffset, verticalOffset, 0, 0, false, displayDuration, 100);
				index = i;
				break;
			}
		}
		return index;

	}

	private void loadKeySequence()
	{
		// Each character of the row's key text becomes one expected key code. Codes 97 and 98 ('a'
		// and 'b') become 6 and 7, and the rest keep their char code, so "2a8" gives {50, 6, 56}.
		int[] array = new int[CGame.texts[this.sequenceTable[this.sequenceIndex * 3 + 1]].length()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = CGame.texts[this.sequenceTable[(this.sequenceIndex * 3 + 1)]].charAt(i);
			if (array[i] == 97)
			{
				array[i] = 6;
			}
			if (array[i] == 98)
			{
				array[i] = 7;
			}
		}
		this.keySequence = array;
	}

	private void reset()
	{
		initialized = false;
		// Sets flag 8192 and clears 8, as MonsterActor.onPatrol does, then drops the effects.
		// Clearing initialized makes the next enter load keys again.
		addFlag(8192);
		removeFlag(8);
		int count = animations.length;
		while (--count > 0)
		{
			if (animations[count] != null)
			{
				animations[count] = null;
			}
		}
		animations = null;
	}

	@Override
	public void initState()
	{
		this.wrongKeyAllowed = (props[16] == 1);
		this.showingPrompt = (props[15] == 1);
		this.sequenceCount = props[17];
		// One extra slot holds the closing effect, at index sequenceCount.
		this.animations = new TimedEffect[this.sequenceCount + 1];
		this.endTextIndex = props[18];

		// Sequence rows start at props[19], three values per sequence; for example sequence 2
		// uses props 25, 26 and 27.
		sequenceTable = new short[sequenceCount * 3];
		for (int i = 0; i < this.sequenceCount; i++)
		{
			sequenceTable[i * 3 + 0] = props[i * 3 + 19];
			sequenceTable[i * 3 + 1] = props[i * 3 + 20];
			sequenceTable[i * 3 + 2] = props[i * 3 + 21];
			if (sequenceTable[i * 3 + 2] > 0)
			{
				this.animations[i] = new TimedEffect(CGame.effectSprites, sequenceTable[i * 3 + 2], 0, 0, 0, 0, false, (byte) -1, 100);
				hintCount += 1;
			}

		}

		// Each row's hint sits in its own slot; the closing effect takes the last one, where draw
		// looks for it.
		this.animations[this.sequenceCount] = new TimedEffect(CGame.effectSprites, (short) 75, 200, 120, 0, 0, false, (byte) 1, 100);
	}

	public void draw(Graphics g)
	{
		int yPos;

		if (this.showingPrompt)
		{
			// The banner goes to the top when gameState is 17 and near the bottom otherwise.
			yPos = CGame.gameState == 17 ? 15 : 230;
			// The post-increment makes the colour swap every seventh draw: the test sees 0 to 6
			// and fires on 6.
			if (blinkTimer++ > 5)
			{
				blinkTimer = 0;
				blinkColor = blinkColor == 3143407 ? 0xFFFFFFFF : 3143407;
			}

			GameUtil.fillRect(g, 0, yPos, 400, TextRenderer.lineHeight + 10, -1409286144);
			StringBuffer buffer = new StringBuffer();
			if (this.finished)
			{
				// handleKey only advances idleTimer when no prompt shows, so here it counts draws
				// from 0. The end text shows for 10 draws and the 11th calls reset.
				idleTimer += 1;
				if (idleTimer > 10)
				{
					this.reset();
				}
				else
				{
					TextRenderer.drawTextColored(g, buffer.append(CGame.texts[this.endTextIndex]).toString(), 200, yPos + 5, 17, blinkColor);
				}
			}
			else
			{
				TextRenderer.drawTextColored(g, buffer.append(CGame.texts[this.sequenceTable[(this.sequenceIndex * 3 + 0)]]).toString(), 200, yPos + 5, 17, blinkColor);
			}
		}
		else
		{
			if (this.finished)
			{
				// After the last row, the closing effect plays at screen centre until it reports
				// finished.
				if (this.animations[this.sequenceCount] != null)
				{
					this.animations[this.sequenceCount].render(g, 200, 120, 100);
					if (this.animations[this.sequenceCount].isFinished())
					{
						this.reset();
					}
				}
				else
				{
					this.reset();
				}
			}
			else if (this.animations[sequenceIndex] != null)
			{
				this.animations[this.sequenceIndex].render(g, 200, 120, 100);
			}
		}
	}

	public void enter(Actor to)
	{
		KeySequenceScene.instance = (KeySequenceScene) to;
		// Keys load only on the first enter after construction or reset; later calls only swap the
		// instance. The cast throws ClassCastException if to is another Actor type.
		if (!(KeySequenceScene.initialized))
		{
			KeySequenceScene.initialized = true;
			this.loadKeySequence();
		}
	}

	@Override
	public boolean updateLogic()
	{
		return false;
	}

	final boolean handleKey(int ch)
	{
		boolean flag;
		int key;

		if (this.finished)
		{
			flag = true;
		}
		else
		{
			// Key 5 is treated as char code 53 ('5'), so it matches a digit character in the key
			// text.
			key = (ch == 5) ? 53 : ch;

			// Without a prompt, every sixth key press, matched or not, sends the row back to its
			// first key, because a match does not reset the counter.
			if (!showingPrompt)
			{
				//idle 
				if (++idleTimer >= 6)
				{
					idleTimer = 0;
					keyIndex = 0;
				}
			}

			// A miss leaves keyIndex where it is, and only a full match moves on. Completing the
			// last row sets finished, after which every key returns true.
			if (key == this.keySequence[keyIndex])
			{
				if (++keyIndex == this.keySequence.length)
				{
					keyIndex = 0;
					sequenceIndex += 1;
					if (sequenceIndex >= this.sequenceCount)
					{
						this.finished = true;
					}
					else
					{
						this.loadKeySequence();
					}
				}
				flag = true;
			}
			else
			{
				flag = this.wrongKeyAllowed ? false : false;
			}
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
	}
}
