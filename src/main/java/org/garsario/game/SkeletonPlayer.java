/*
 * Plays frame sequences from the packed tables of an AnimationData. setAction picks an action and
 * computes the first frame's points. Each update call advances a tick counter and steps frameIndex
 * forward, or backward when flag 2 is set. At the end of a sequence it raises flag 4 and either
 * holds the last frame (flag 8) or wraps around. Flag 1 stops ticking and raises flag 4 on every
 * update. draw decodes the frame's tile entries and draws each one, with optional mirroring.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public abstract class SkeletonPlayer
{
	/**
	 * Static scratch buffers shared by every instance; fetchSegment returns one of them, so its
	 * result is overwritten by the next call of the same kind.
	 */
	private static short[] bufferB;
	private static short[] bufferA;
	public int actionId;
	public int frameTick;
	public int frameIndex;
	private int waitTicks;
	/**
	 * Bit flags tested by hasState: 1 freezes ticking, 2 plays in reverse, 4 marks finished, 8
	 * holds at the sequence end.
	 */
	private int stateFlags;
	/**
	 * Twelve values derived from the current frame's two four-value boxes; rebuilt by
	 * computePoints on every frame change.
	 */
	private short[] points;
	public AnimationData skeleton;
	
	static
	{
		bufferB = new short[4];
		bufferA = new short[4];
	}
	
	public SkeletonPlayer( final AnimationData data )
	{
		points = new short[12];
		skeleton = data;
	}
	
	/**
	 * Always sets bit 4; the argument does not affect the result.
	 */
	private void setFinished( final int flag )
	{
		stateFlags |= 4;
	}
	
	private void setPoint( final int index, final int value )
	{
		points[index] = (short) value;
	}
	
	/**
	 * Each stateSlots entry takes two shorts per frame, and its low 10 bits index a pair of bytes
	 * in tileData. The first byte, times 4, locates a box in pointSlots (kind 1). The second byte
	 * does the same in hitOffsets (kind 2). Any other kind returns null.
	 */
	private short[] fetchSegment( final byte kind, final int actionId, final int absFrame )
	{
		final int index = skeleton.stateSlots[skeleton.stateOffsets[actionId] + ( absFrame << 1 )] & 0x3FF;
		short[] result;
		switch ( kind )
		{
		case 1:
		{
			final int offset = ( skeleton.tileData[index << 1] & 0xFF ) << 2;
			System.arraycopy( skeleton.pointSlots, offset, bufferA, 0, 4 );
			result = bufferA;
			break;
		}
		case 2:
		{
			final int offset = ( skeleton.tileData[( index << 1 ) + 1] & 0xFF ) << 2;
			System.arraycopy( skeleton.hitOffsets, offset, bufferB, 0, 4 );
			result = bufferB;
			break;
		}
		default:
			result = null;
			break;
		}
		return result;
	}
	
	private void computePoints()
	{
		final short[] segA = fetchSegment( (byte) 1, actionId, frameIndex );
		final short[] segB = fetchSegment( (byte) 2, actionId, frameIndex );
		// Slots 0 to 7 take the four values of segA and then of segB. Slots 8 and 9 repeat segA[2]
		// and segA[0]. Slots 10 and 11 are averages, because >> binds looser than +: (segA[0] +
		// segA[2]) >> 1 and (segA[1] + segA[3]) >> 1.
		setPoint( 1, segA[1] );
		setPoint( 3, segA[3] );
		setPoint( 5, segB[1] );
		setPoint( 7, segB[3] );
		setPoint( 11, segA[1] + segA[3] >> 1 );
		if ( -1 == 0 )
		{
			setPoint( 0, -segA[2] );
			setPoint( 2, -segA[0] );
			setPoint( 4, -segB[2] );
			setPoint( 6, -segB[0] );
			setPoint( 8, -segA[2] );
			setPoint( 9, -segA[0] );
			final short last = segA[2];
			setPoint( 10, -( segA[0] + last >> 1 ) );
		}
		else
		{
			setPoint( 0, segA[0] );
			setPoint( 2, segA[2] );
			setPoint( 4, segB[0] );
			setPoint( 6, segB[2] );
			setPoint( 8, segA[2] );
			setPoint( 9, segA[0] );
			final short last = segA[2];
			setPoint( 10, segA[0] + last >> 1 );
		}
	}
	
	public final int getKind()
	{
		return 0;
	}
	
	/**
	 * Does nothing while actionId is negative. Each call adds 3 to frameTick, and a frame lasts
	 * until frameTick reaches 3 times the 5-bit duration in bits 10 to 14 of its stateSlots entry.
	 * A duration of 2 therefore advances on the second call, and a duration of 0 advances on every
	 * call.
	 */
	public final void update()
	{
		if ( this.actionId >= 0 )
		{
			if ( !this.hasState( 2 ) )
			{
				if ( !this.hasState( 1 ) )
				{
					this.frameTick += 3;
				}
				else
				{
					this.setFinished( 4 );
				}
				final short offset = skeleton.stateOffsets[this.actionId];
				try
				{
					if ( this.frameTick < ( skeleton.stateSlots[( this.frameIndex << 1 ) + offset] >> 10 & 0x1F ) * 3 ) { return; }
					this.waitTicks = 0;
				}
				catch ( Exception e )
				{
					// If reading the table fails, the action state is printed and the method goes
					// on to advance the frame anyway.
					e.printStackTrace();
					System.out.println( "***m_actionID=" + this.actionId );
					System.out.println( "m_actionSequenceID =" + this.frameIndex );
					System.out.println( "offset =" + offset );
					System.out.println( "count=" + skeleton.stateData[this.actionId] );
				}
				this.frameTick = 0;
				this.frameIndex++;
				if ( this.frameIndex < skeleton.stateData[this.actionId] )
				{
					this.computePoints();
				}
				else
				{
					this.setFinished( 4 );
					// Past the last frame, flag 8 steps back to hold the final frame without
					// recomputing points. Without flag 8, playback loops to frame 0.
					if ( this.hasState( 8 ) )
					{
						this.frameIndex--;
					}
					else
					{
						this.frameIndex = 0;
						this.computePoints();
					}
				}
			}
			else
			{
				if ( !this.hasState( 1 ) )
				{
					this.frameTick += 3;
				}
				else
				{
					this.setFinished( 4 );
				}
				final short offset = skeleton.stateOffsets[this.actionId];
				try
				{
					if ( this.frameTick < ( skeleton.stateSlots[( this.frameIndex << 1 ) + offset] >> 10 & 0x1F ) * 3 ) { return; }
					this.waitTicks = 0;
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					System.out.println( "***m_actionID=" + this.actionId + "$$$m_actorID==" );
					System.out.println( "m_actionSequenceID =" + this.frameIndex );
					System.out.println( "offset =" + offset );
					System.out.println( "count=" + skeleton.stateData[this.actionId] );
				}
				this.frameTick = 0;
				// Reverse playback mirrors the forward branch: stepping below 0 either holds frame
				// 0 (flag 8) or wraps around.
				this.frameIndex--;
				if ( this.frameIndex >= 0 )
				{
					this.computePoints();
				}
				else
				{
					this.setFinished( 4 );
					if ( this.hasState( 8 ) )
					{
						this.frameIndex++;
					}
					else
					{
						// Wraps around to the last frame.
						this.frameIndex = skeleton.stateData[this.actionId] - 1;
						this.computePoints();
					}
				}
			}
		}
	}
	
	/**
	 * rootPart selects the stateOffsets row, and actionId is the frame within it. The first loop
	 * binds each skeleton entry to its current picture. The second loop draws every tile entry of
	 * that frame at (drawX, drawY) plus its decoded offset. The last parameter is not used.
	 */
	public final void draw( final Graphics g, final int rootPart, final int actionId, final int drawX, final int drawY,
			final boolean mirror, short[] unused )
	{
		final short[] refs = skeleton.pathSlots;
		for ( int k = 0; k < skeleton.entryCount; ++k )
		{
			final int outerKind = refs[k] >> 8 & 0xFF;
			final int innerKind = refs[k] & 0xFF;
			// The high byte picks an alternate part (0 means the default); the low byte is passed
			// to shareFrames.
			skeleton.entryIndexes[k] = ( outerKind == 0 ) ? skeleton.entryIds[k] : skeleton.entryLinks[k][outerKind - 1];
			AnimationData.pictures[skeleton.entryIndexes[k]].shareFrames( AnimationData.pictures[skeleton.entryIds[k]], innerKind );
		}
		final int seqAction = skeleton.stateSlots[skeleton.stateOffsets[rootPart] + ( actionId << 1 )] & 0x3FF;
		for ( int k = 0; k < skeleton.tileLayer[seqAction]; ++k )
		{
			final int entry = skeleton.tileOffsets[seqAction] + k;
			// An extraFlags word packs the tileFlags index in bits 18 to 27, dx in bits 9 to 17,
			// dy in bits 0 to 8 and the transform in bits 28 to 30.
			final int frameRef = ( skeleton.extraFlags[entry] >> 18 ) & 0x3FF;
			int dx = ( skeleton.extraFlags[entry] >> 9 ) & 0x1FF;
			int dy = skeleton.extraFlags[entry] & 0x1FF;
			int transform = ( skeleton.extraFlags[entry] >> 28 ) & 0x7;
			// dx and dy are 9-bit two's-complement values, so setting the upper bits sign-extends
			// them: a raw 0x1FE becomes -2.
			if ( ( dx & 0x100 ) != 0 )
			{
				dx |= 0xFFFFFE00;
			}
			if ( ( dy & 0x100 ) != 0 )
			{
				dy |= 0xFFFFFE00;
			}
			// The high half of tileFlags names the picture and the low half its frame number.
			// Pictures that getPicture cannot supply are skipped.
			final int packed = ( skeleton.tileFlags[frameRef] >> 16 ) & 0xFFFF;
			final int frameNo = skeleton.tileFlags[frameRef] & 0xFFFF;
			final FrameSet frameSet = skeleton.getPicture( packed );
			if ( frameSet == null )
			{
				continue;
			}
			// Mirroring swaps transforms in pairs: 0↔4, 2↔5, 1↔6 and 3↔7. Mirroring twice
			// therefore restores the original transform.
			if ( mirror )
			{
				if ( transform == 0 )
				{
					transform = 4;
				}
				else if ( transform == 4 )
				{
					transform = 0;
				}
				else if ( transform == 2 )
				{
					transform = 5;
				}
				else if ( transform == 5 )
				{
					transform = 2;
				}
				else if ( transform == 1 )
				{
					transform = 6;
				}
				else if ( transform == 3 )
				{
					transform = 7;
				}
				else if ( transform == 6 )
				{
					transform = 1;
				}
				else if ( transform == 7 )
				{
					transform = 3;
				}
				if ( transform == 1 || transform == 3 || transform == 6 || transform == 7 )
				{
					// Transforms 1, 3, 6 and 7 swap the axes, so the frame's height becomes its drawn
					// width.
					dx = -dx - frameSet.getHeight( frameNo );
				}
				else
				{
					// The offset is reflected about drawX. A tile at dx = 5 with width 10 spans 5
					// to 15, and mirrored it spans -15 to -5.
					dx = -dx - frameSet.getWidth( frameNo );
				}
			}
			// 20 is Graphics.TOP | Graphics.LEFT.
			frameSet.draw( g, frameNo, drawX + dx, drawY + dy, 20, transform );
		}
	}
	
	/**
	 * True only when every bit of n is set.
	 */
	public final boolean hasState( final int n )
	{
		return ( this.stateFlags & n ) == n;
	}
	
	/**
	 * Negative actions are refused, leaving the state unchanged. Any other value is stored without
	 * a range check, so it must be a valid row of stateData. The start frame is the last one in
	 * reverse mode and 0 otherwise. With flag 1, frameTick starts at -1.
	 */
	public final boolean setAction( final int n )
	{
		boolean result;
		if ( n < 0 )
		{
			result = false;
		}
		else
		{
			this.actionId = n;
			if ( this.hasState( 2 ) )
			{
				this.frameIndex = skeleton.stateData[this.actionId] - 1;
			}
			else
			{
				this.frameIndex = 0;
			}
			if ( this.hasState( 1 ) )
			{
				this.frameTick = -1;
			}
			else
			{
				this.frameTick = 0;
			}
			// Clears only the finished bit (4); the mode flags 1, 2 and 8 are kept across action
			// changes.
			this.stateFlags &= 0xFFFFFFFB;
			this.computePoints();
			result = true;
		}
		return result;
	}
}
