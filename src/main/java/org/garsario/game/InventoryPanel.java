/*
 * Draws the inventory and status panel: cursor frames that trail each other, item icons and
 * highlights, bars, gauges, digit-sprite numbers, stat comparisons and a sliding panel entrance.
 * Most methods take a UiForm element id pair, look up its bounds with UiForm.getBounds and
 * subtract UiForm.offsetX/offsetY to get screen coordinates. The class loads all its images in its
 * static initializer. Its statics are shared between calls: the slide fields carry the entrance
 * animation from frame to frame, and slotX/slotY carry the cursor trail.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryPanel
{
	/**
	 * Captured once, when the class is first used, from CGame.sprites[CGame.currentActorIndex];
	 * drawItemIcon draws its frames, so CGame must be set up before anything here is touched.
	 */
	static BoneAnimation ownerActor;
	/**
	 * Scratch copy of the bounds of the last element looked up by the drawing helpers that assign
	 * it; each one overwrites it before use.
	 */
	private static short[] lastRect;
	static Image[] cursorFrames;
	private static Image redDigitImage;
	private static Image greenDigitImage;
	private static Image mouseSheet;
	/**
	 * Current screen positions of the four trailing cursor frames, moved a step each drawSlots
	 * call.
	 */
	public static int[] slotX;
	public static int[] slotY;
	/**
	 * Offset of the panel in slideIn, counting from a negative start up to 0.
	 */
	private static int slideX;
	private static int slideY;
	private static int slideCount;
	private static int panelState;
	/**
	 * Per-frame step added to the slide offset; it grows by accelX/accelY each frame and is set to
	 * -12 on a bounce.
	 */
	private static int velocityX;
	private static int velocityY;
	private static int accelX;
	private static int accelY;
	/**
	 * True when the next slideIn call should reset the slide state; slideIn sets it again once the
	 * panel lands, so the next call starts a new entrance.
	 */
	private static boolean firstFrame;
	
	static
	{
		ownerActor = CGame.sprites[CGame.currentActorIndex];
		lastRect = new short[4];
		cursorFrames = new Image[4];
		redDigitImage = GameUtil.loadImage( "UI_shuzired" );
		greenDigitImage = GameUtil.loadImage( "UI_shuzigreen" );
		mouseSheet = GameUtil.loadImage( "mouse" );
		// The mouse sheet is one row of equal-width frames, one for each element of cursorFrames:
		// a 64-pixel-wide sheet gives four 16-pixel frames.
		final int frameWidth = mouseSheet.getWidth() / cursorFrames.length;
		final int frameHeight = mouseSheet.getHeight();
		for ( int i = 0; i < cursorFrames.length; i++ )
			cursorFrames[i] = Image.createImage( mouseSheet, i * frameWidth, 0, frameWidth, frameHeight, 0 );
		// Only the cut frames are kept after this point.
		mouseSheet = null;
		
		slotX = new int[4];
		slotY = new int[4];
		slideX = 0;
		slideY = 0;
		slideCount = 0;
		panelState = 0;
		velocityX = 0;
		velocityY = 0;
		accelX = 10;
		accelY = 10;
		firstFrame = true;
	}
	
	/**
	 * The trail moves toward the bottom-right corner of element (uiX, uiY). Frames are drawn from
	 * last to first, so frame 0 is drawn on top. Frame 0 chases the corner. Each later frame
	 * chases the previous one, whose position has not yet been updated this call, so the frames
	 * lag one step apart.
	 */
	public static void drawSlots( final Graphics g, final int uiX, final int uiY )
	{
		final short[] rect = UiForm.getBounds( uiX, uiY );
		for ( int i = cursorFrames.length - 1; i >= 0; i-- )
		{
			int targetX;
			int targetY;
			g.drawImage( cursorFrames[i], slotX[i], slotY[i], 0 );
			targetX = rect[0] + rect[2] - UiForm.offsetX;
			targetY = rect[1] + rect[3] - UiForm.offsetY;
			if ( i != 0 )
			{
				targetX = slotX[i - 1];
				targetY = slotY[i - 1];
			}
			// Move halfway each frame, snapping once the remaining step is zero
			if ( slotX[i] != targetX )
			{
				slotX[i] += ( targetX - slotX[i] ) / 2;
				// Halving truncates toward zero, so the gap shrinks until half of it is 0 and then
				// snaps. Example: from 0 toward 10 the position goes 5, 7, 8, then 9, and since
				// (10-9)/2 is 0 it jumps to 10.
				if ( ( targetX - slotX[i] ) / 2 == 0 ) slotX[i] = targetX;
			}
			if ( slotY[i] != targetY )
			{
				slotY[i] += ( targetY - slotY[i] ) / 2;
				if ( ( targetY - slotY[i] ) / 2 == 0 ) slotY[i] = targetY;
			}
		}
	}
	
	public static void drawItemSlot( final Graphics g, final int listId, final int slotKind, final int itemId )
	{
		if ( itemId != -1 )
		{
			// itemId must be a key of ownedItems in its decimal string form; a missing key gives
			// null and the next line throws.
			final Item item = (Item) CGame.players[0].ownedItems.get( String.valueOf( itemId ) );
			// A nonzero data[7] paints a solid highlight behind the slot before the icon is drawn.
			// listId is not used, and the element column is always 2.
			if ( item.data[7] != 0 )
			{
				final short[] rect = UiForm.getBounds( 2, slotKind );
				g.setColor( 16764536 );
				g.fillRect( rect[0] - UiForm.offsetX, rect[1] - UiForm.offsetY, rect[2], rect[3] );
			}
			drawItemIcon( g, 2, slotKind, item.getSlot() );
		}
	}
	
	/**
	 * pct from 0 to 100 becomes the alpha byte of the colour: 50 gives 50*255/100 = 127, so
	 * 0x7F000000 | color is filled.
	 */
	public static void fillGauge( final Graphics g, final int color, final int x, final int y, final int w, final int h,
		final int pct )
	{
		GameUtil.fillRect( g, x, y, w, h, pct * 255 / 100 << 24 | color );
	}
	
	/**
	 * Call once per frame until it returns true. targetY, when nonzero, selects a vertical
	 * entrance with acceleration targetY. Otherwise a nonzero targetX selects a horizontal one.
	 * The offset starts at half the element size minus 400 (or 240), speeds up each frame, and
	 * calls CGame.vibrate when the next step would reach 0. An overshoot of under 4 snaps to 0. A
	 * larger overshoot bounces back at -12 and accelerates in again.
	 */
	public static boolean slideIn( final Graphics g, final int uiX, final int uiY, final int unused, final int targetX,
		final int targetY )
	{
		final short[] rect = UiForm.getBounds( uiX, 1 );
		if ( firstFrame )
		{
			slideX = rect[2] / 2 - 240;
			slideY = rect[3] / 2 - 400;
			slideCount = 0;
			panelState = 0;
			firstFrame = false;
			velocityX = 0;
			velocityY = 0;
			accelX = targetX;
			accelY = targetY;
		}
		// If both targets are 0, nothing is drawn and the call keeps returning false.
		if ( targetY != 0 )
		{
			MenuScreen.drawPanelAt( g, uiX, 0, slideY );
			if ( slideY == 0 )
			{
				firstFrame = true;
				return true;
			}
			slideY += velocityY;
			// The velocity is updated before the test, so the check looks one step ahead: it asks
			// whether the next frame's position reaches 0.
			if ( ( velocityY += accelY ) + slideY >= 0 ) CGame.vibrate( 3, 400 );
			if ( slideY > 0 )
			{
				if ( slideY < 4 ) slideY = 0;
				velocityY = -12;
			}
		}
		else if ( targetX != 0 )
		{
			MenuScreen.drawPanelAt( g, uiX, slideX, 0 );
			if ( slideX == 0 )
			{
				firstFrame = true;
				return true;
			}
			slideX += velocityX;
			if ( ( velocityX += accelX ) + slideX >= 0 ) CGame.vibrate( 3, 400 );
			if ( slideX >= 0 )
			{
				if ( slideX < 4 ) slideX = 0;
				velocityX = -12;
			}
		}
		return false;
	}
	
	/**
	 * The bar is a white w by h box at the element's corner, nudged right by 3 and down by 6 when
	 * bottomAlign is set. Inside its 1-pixel border, pct pixels are filled with lightColor and the
	 * rest with darkColor.
	 */
	public static void drawBar( final Graphics g, final int uiX, final int uiY, int w, int pct, final int lightColor,
		final int darkColor, final int h, final boolean bottomAlign )
	{
		lastRect = UiForm.getBounds( uiX, uiY );
		final int x = lastRect[0] + 3 - UiForm.offsetX;
		final int y = lastRect[1] + ( bottomAlign ? 6 : 0 ) - UiForm.offsetY;
		// Taking 2 off keeps the fill inside the border: with w = 50 and pct = 50, the light part
		// is 48 wide and the dark part 50 - 48 - 2 = 0 wide.
		if ( pct > 2 ) pct -= 2;
		g.setColor( 16777215 );
		g.fillRect( x, y, w, h );
		g.setColor( lightColor );
		g.fillRect( x + 1, y + 1, pct, h - 2 );
		g.setColor( darkColor );
		g.fillRect( x + 1 + pct, y + 1, w - pct - 2, h - 2 );
	}
	
	/**
	 * Draws value as plain digits at the element's top-left, moved by (3, 4) when labelOffset is
	 * set.
	 */
	public static void drawCursorAt( final Graphics g, final int value, final int uiX, final int uiY,
		final boolean labelOffset )
	{
		lastRect = UiForm.getBounds( uiX, uiY );
		drawUnsignedNumber( g, value,
			( labelOffset ? lastRect[0] + 3 : lastRect[0] ) - UiForm.offsetX,
			( labelOffset ? lastRect[1] + 4 : lastRect[1] ) - UiForm.offsetY );
	}
	
	/**
	 * Draws a fixed 400-pixel-wide band from y = 100 to 140 with two-pixel rules at its top and
	 * bottom edges, and centres the text at (200, 120), the middle of the band.
	 */
	public static void drawTitleBar( final Graphics g, final String text )
	{
		GameUtil.fillRect( g, 0, 100, 400, 40, -802610135 );
		g.setColor( 11265340 );
		g.drawLine( 0, 100, 400, 100 );
		g.drawLine( 0, 101, 400, 101 );
		g.drawLine( 0, 139, 400, 139 );
		g.drawLine( 0, 140, 400, 140 );
		TextRenderer.drawTextColored( g, text, 200, 120, Graphics.HCENTER | Graphics.VCENTER, 16764023 );
	}
	
	public static void drawTextAt( final Graphics g, final String text, final int uiX, final int uiY )
	{
		lastRect = UiForm.getBounds( uiX, uiY );
		drawTextSmall( g, text, lastRect[0] - UiForm.offsetX, lastRect[1] - UiForm.offsetY );
	}
	
	/**
	 * digits holds ten equal-width glyphs for 0 to 9. Each character advances by digitWidth - 8,
	 * so glyphs overlap: a 150-pixel sheet gives 15-pixel glyphs placed 7 pixels apart. The third
	 * parameter is not used.
	 */
	public static void drawNumber( final Graphics g, final Image digits, final int unused, final int value, final int x,
		final int y )
	{
		final String text = String.valueOf( value );
		final int digitWidth = digits.getWidth() / 10;
		for ( int i = 0; i < text.length(); i++ )
		{
			final int digit = text.charAt( i ) - 48;
			// Anchor 20 is Graphics.TOP | Graphics.LEFT. A '-' in text would index outside the
			// digit range.
			g.drawRegion( digits, digit * digitWidth, 0, digitWidth, digits.getHeight(), 0, x + ( digitWidth - 8 ) * i, y,
				20 );
		}
	}
	
	/**
	 * Writes six current player stats into elements 39 to 44. When an item is given and forceBase
	 * is false, it also writes the value each stat would have with that item into elements 45 to
	 * 50. x and y are not used.
	 */
	public static void drawItemCompare( final Graphics g, final Item item, final int x, final int y,
		final boolean forceBase )
	{
		drawSlotMarker( g, CGame.players[0].stats[3], 2, 39 );
		drawSlotMarker( g, CGame.players[0].stats[5], 2, 40 );
		drawCursorAt( g, CGame.players[0].stats[6], 2, 41, true );
		drawCursorAt( g, CGame.players[0].stats[7], 2, 42, true );
		drawCursorAt( g, CGame.players[0].stats2[7], 2, 43, true );
		drawCursorAt( g, CGame.players[0].stats[8], 2, 44, true );
		if ( item != null && !forceBase )
		{
			final short[] delta = CGame.players[0].compareStats( item );
			// compareStats deltas map to stats as 1→stats[3], 3→stats[5], 4→stats[6], 5→stats[7],
			// 7→stats2[7] and 6→stats[8]. The sign character comes from the delta, which selects
			// the digit colour, and the digits show stat + delta. For example, stat 20 with delta
			// -3 shows "-17" in red.
			if ( delta[1] != 0 ) drawSignedNumber( g, ( delta[1] < 0 ? "-" : "+" ) + ( CGame.players[0].stats[3] + delta[1] ), 2, 45 );
			if ( delta[3] != 0 ) drawSignedNumber( g, ( delta[3] < 0 ? "-" : "+" ) + ( CGame.players[0].stats[5] + delta[3] ), 2, 46 );
			if ( delta[4] != 0 ) drawSignedNumber( g, ( delta[4] < 0 ? "-" : "+" ) + ( CGame.players[0].stats[6] + delta[4] ), 2, 47 );
			if ( delta[5] != 0 ) drawSignedNumber( g, ( delta[5] < 0 ? "-" : "+" ) + ( CGame.players[0].stats[7] + delta[5] ), 2, 48 );
			if ( delta[7] != 0 ) drawSignedNumber( g, ( delta[7] < 0 ? "-" : "+" ) + ( CGame.players[0].stats2[7] + delta[7] ), 2, 49 );
			if ( delta[6] != 0 )
				drawSignedNumber( g, ( delta[6] < 0 ? "-" : "+" ) + ( CGame.players[0].stats[8] + delta[6] ), 2, 50 );
		}
	}
	
	/**
	 * True when (px, py) lies inside the element's screen rectangle; GameUtil.isPointInRect takes
	 * the two opposite corners.
	 */
	public static boolean hitTestSlot( final int uiX, final int uiY, final int px, final int py )
	{
		final short[] rect = UiForm.getBounds( uiX, uiY );
		final int x0 = rect[0] - UiForm.offsetX;
		final int y0 = rect[1] - UiForm.offsetY;
		final int x1 = rect[0] + rect[2] - UiForm.offsetX;
		final int y1 = rect[1] + rect[3] - UiForm.offsetY;
		return GameUtil.isPointInRect( px, py, x0, y0, x1, y1 );
	}
	
	public static boolean hitTestSlotOffset( final int uiX, final int uiY, final int rectX, final int rectY,
		final int px, final int py )
	{
		final short[] rect = UiForm.getBounds( uiX, uiY );
		final short[] offsetRect = UiForm.getBounds( rectX, rectY );
		// The point is first made relative to the raw top-left of element (rectX, rectY), with no
		// scroll offset, and is then tested against the scrolled rectangle of (uiX, uiY).
		final int relX = px - offsetRect[0];
		final int relY = py - offsetRect[1];
		final int x0 = rect[0] - UiForm.offsetX;
		final int y0 = rect[1] - UiForm.offsetY;
		final int x1 = rect[0] + rect[2] - UiForm.offsetX;
		final int y1 = rect[1] + rect[3] - UiForm.offsetY;
		return GameUtil.isPointInRect( relX, relY, x0, y0, x1, y1 );
	}
	
	public static void drawTextSmall( final Graphics g, final String text, final int x, final int y )
	{
		for ( int i = 0; i < text.length(); i++ )
		{
			// A space draws nothing but still takes its 7-pixel cell, because positions come from
			// the index i.
			if ( text.charAt( i ) == ' ' )
			{
				continue;
			}
			// Digits come from 7-pixel cells of CGame.digitFont. '/' is a 5-pixel glyph at source
			// x 70, right after the ten digits. Any other character is read as a digit.
			final int srcX = text.charAt( i ) == '/' ? 70 : ( text.charAt( i ) - 48 ) * 7;
			final int width = text.charAt( i ) == '/' ? 5 : 7;
			g.drawRegion( CGame.digitFont, srcX, 0, width, 7, 0, x + i * 7, y, Graphics.TOP | Graphics.LEFT );
		}
	}
	
	/**
	 * Centres frame itemId of ownerActor in the element; -1 means an empty slot and draws nothing.
	 */
	public static void drawItemIcon( final Graphics g, final int uiX, final int uiY, final int itemId )
	{
		if ( itemId != -1 )
		{
			lastRect = UiForm.getBounds( uiX, uiY );
			final int centerX = lastRect[0] + lastRect[2] / 2 - UiForm.offsetX;
			final int centerY = lastRect[1] + lastRect[3] / 2 - UiForm.offsetY;
			ownerActor.drawFrame( g, itemId, 0, centerX, centerY, false );
		}
	}
	
	public static void drawSlotMarker( final Graphics g, final int value, final int uiX, final int uiY )
	{
		drawCursorAt( g, value, uiX, uiY, false );
	}
	
	private static void drawSignedNumber( final Graphics g, final String text, final int uiX, final int uiY )
	{
		lastRect = UiForm.getBounds( uiX, uiY );
		final int x = lastRect[0] + 3 - UiForm.offsetX;
		final int y = lastRect[1] + 4 - UiForm.offsetY;
		Image digits;
		// The first character only chooses the sheet: red for '-', green otherwise. In both cases
		// the first cell shows the glyph at source x 70 from that sheet.
		if ( text.charAt( 0 ) == '-' )
		{
			digits = InventoryPanel.redDigitImage;
			g.drawRegion( digits, 70, 0, 7, 7, 0, x, y, Graphics.TOP | Graphics.LEFT );
		}
		else
		{
			digits = greenDigitImage;
			g.drawRegion( digits, 70, 0, 7, 7, 0, x, y, Graphics.TOP | Graphics.LEFT );
		}
		// The digits after the sign use the same sheet: "+15" puts the glyph at x, '1' at x + 7
		// and '5' at x + 14.
		for ( int i = 1; i < text.length(); i++ )
		{
			final int digit = text.charAt( i ) - 48;
			g.drawRegion( digits, digit * 7, 0, 7, 7, 0, x + i * 7, y, Graphics.TOP | Graphics.LEFT );
		}
	}
	
	public static void drawUnsignedNumber( final Graphics g, final int number, final int x, final int y )
	{
		// Negative numbers are shown as 0, so no '-' reaches the digit lookup.
		final String text = String.valueOf( number < 0 ? 0 : number );
		for ( int i = 0; i < text.length(); i++ )
		{
			final int digit = text.charAt( i ) - 48;
			g.drawRegion( CGame.digitFont, digit * 7, 0, 7, 7, 0, x + i * 7, y, Graphics.TOP | Graphics.LEFT );
		}
	}
}
