/*
 * Draws an on-screen keypad overlay and tracks which key was last pressed. loadImages must run
 * first: it fills the image arrays and computes each key's top-left and size from its centre
 * point. pressKey turns a keypad code into a key index stored in pressedKey. drawKeys draws the
 * key images, a pressed highlight or a direction arrow, and a blinking icon, and it uses
 * pressedKey and checkHidden to decide which feedback appears.
 */
package org.garsario.game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class TouchKeys
{
	private static boolean enabled = true;
	private static boolean paused = false;
	/**
	 * Per key: left, top (clamped to 0), width and height. Set only for images loaded during the
	 * current loadImages call.
	 */
	private static short[][] keyBounds;
	private static int baseX = 52;
	private static int baseY = 195;
	
	private static final String[] keyImageNames =
	{
		"menu", "", "direction", "attack", "skill", "skill", "skill", "skill", "skill", "skill", "quest"
	};
	private static final String[] checkImageNames =
	{
		"menu_ck", "", "", "attack_ck", "skill_ck", "skill_ck", "skill_ck", "skill_ck", "skill_ck", "skill_ck", "quest_ck"
	};
	private static final String[] arrowImageNames = { "up_ck", "down_ck", "left_ck", "right_ck" };
	private static Image[] keyImages = new Image[keyImageNames.length];
	private static Image[] checkImages = new Image[checkImageNames.length];
	private static Image[] arrowImages = new Image[4];
	/**
	 * Centre point of each key image, indexed like keyImageNames; keys 1 and 2 share the
	 * direction-pad centre (baseX, baseY).
	 */
	private static final short[][] keyCenters =
	{
		{ 273, 11 },
		{ (short) baseX, (short) baseY },
		{ (short) baseX, (short) baseY },
		{ 365, 205 },
		{ 203, 223 },
		{ 237, 223 },
		{ 271, 223 },
		{ 305, 223 },
		{ 169, 223 },
		{ 135, 223 },
		{ 380, 45 }
	};
	/**
	 * When true, the highlight image is suppressed and pressedKey is left for the arrow drawing in
	 * drawKeys.
	 */
	private static boolean checkHidden = false;
	/**
	 * Key index 0 to 10, or -1 for none. Indexes 0 to 3 double as the up, left, right and down
	 * arrow codes when checkHidden is set.
	 */
	public static int pressedKey = -1;
	
	private static Image loadKeyImage( String name ) throws IOException
	{
		return Image.createImage( GRAS.getResourceAsStream( "/bin/keyres/" + name + ".png" ) );
	}
	
	/**
	 * Loads only the slots that are still null. A failed load, whether IOException or
	 * NullPointerException, leaves its slot null; drawKeys skips null key and highlight images.
	 */
	public static void loadImages()
	{
		keyBounds = new short[keyImageNames.length][4];
		for ( int i = 0; i < keyImages.length; i++ )
		{
			try
			{
				if ( keyImages[i] == null )
				{
					keyImages[i] = loadKeyImage( keyImageNames[i] );
					short width = (short) keyImages[i].getWidth();
					short height = (short) keyImages[i].getHeight();
					keyBounds[i][0] = (short) ( keyCenters[i][0] - width / 2 ) < 0 ? 0 : (short) ( keyCenters[i][0] - width / 2 );
					keyBounds[i][1] = (short) ( keyCenters[i][1] - height / 2 ) < 0 ? 0 : (short) ( keyCenters[i][1] - height / 2 );
					keyBounds[i][2] = width;
					keyBounds[i][3] = height;
				}
			}
			catch ( NullPointerException e ) {}
			catch ( IOException e ) {}
		}
		
		for ( int i = 0; i < checkImages.length; i++ )
		{
			try
			{
				if ( checkImages[i] == null )
					checkImages[i] = loadKeyImage( checkImageNames[i] );
			}
			catch ( NullPointerException e ) {}
			catch ( IOException e ) {}
		}
		
		for ( int i = 0; i < arrowImages.length; i++ )
		{
			try
			{
				if ( arrowImages[i] == null )
					arrowImages[i] = loadKeyImage( arrowImageNames[i] );
			}
			catch ( NullPointerException e ) {}
			catch ( IOException e ) {}
		}
	}
	
	/**
	 * Keys 1, 3, 7, 9, * and # map to the skill keys 4 to 9, and key 5 maps to the attack key 3;
	 * these show a highlight. Keys 2, 4, 6 and 8 map to arrow codes 0 to 3 and set checkHidden, so
	 * an arrow is drawn instead. Unmapped codes clear pressedKey.
	 */
	public static void pressKey( final int key )
	{
		checkHidden = false;
		switch ( key )
		{
		case Canvas.KEY_NUM1:
			pressedKey = 4;
			break;
			
		case Canvas.KEY_NUM3:
			pressedKey = 5;
			break;
			
		case Canvas.KEY_NUM7:
			pressedKey = 6;
			break;
			
		case Canvas.KEY_NUM9:
			pressedKey = 7;
			break;
			
		case Canvas.KEY_STAR:
			pressedKey = 8;
			break;
			
		case Canvas.KEY_POUND:
			pressedKey = 9;
			break;
			
		case Canvas.KEY_NUM5:
			pressedKey = 3;
			break;
			
		case 7:
			pressedKey = 0;
			break;
			
		case Canvas.KEY_NUM2:
			pressedKey = 0;
			checkHidden = true;
			break;
			
		case Canvas.KEY_NUM4:
			pressedKey = 1;
			checkHidden = true;
			break;
			
		case Canvas.KEY_NUM6:
			pressedKey = 2;
			checkHidden = true;
			break;
			
		case Canvas.KEY_NUM8:
			pressedKey = 3;
			checkHidden = true;
			break;
			
		default:
			pressedKey = -1;
		}
	}
	
	public static void drawKeys( Graphics g )
	{
		if ( !paused && enabled )
		{
			for ( int i = 0; i < keyImages.length; i++ )
			{
				if ( i != 1 )
				{
					// Only keys 0, 2, 3 and 10 draw their base image here; key 1 is skipped above.
					if ( ( i < 4 | i == 10 ) && keyImages[i] != null )
						g.drawImage( keyImages[i], keyCenters[i][0], keyCenters[i][1], Graphics.HCENTER | Graphics.VCENTER );
					if ( pressedKey == i && !checkHidden && checkImages[i] != null )
					{
						g.drawImage( checkImages[i], keyCenters[i][0], keyCenters[i][1],
							Graphics.HCENTER | Graphics.VCENTER );
						// A highlight appears for one frame and then clears pressedKey. Key 5
						// therefore flashes the attack highlight once, and no arrow is drawn for
						// it.
						pressedKey = -1;
					}
				}
			}
			
			// Blinking icon, switching image every three frames
			if ( CGame.blinkIconVisible )
			{
				CGame.blinkTick++;
				if ( CGame.blinkTick >= 6 ) CGame.blinkTick = 0;
				if ( CGame.blinkTick < 3 ) g.drawImage( CGame.blinkImageA, 325, 35, 0 );
				else if ( CGame.blinkTick < 6 ) g.drawImage( CGame.blinkImageB, 325, 35, 0 );
			}
			
			// Any press that arrives between frames is drawn as a highlight only if pressKey
			// clears this flag again.
			checkHidden = true;
			
			/**
			 * 绘制方向键的箭头 * Draw direction keys
			 */
			switch ( pressedKey )
			{
			case 0:
				g.drawImage( arrowImages[0], 52, 175, Graphics.HCENTER | Graphics.VCENTER );
				break;
				
			case 1:
				g.drawImage( arrowImages[2], 30, 195, Graphics.HCENTER | Graphics.VCENTER );
				break;
				
			case 2:
				g.drawImage( arrowImages[3], 73, 195, Graphics.HCENTER | Graphics.VCENTER );
				break;
				
			case 3:
				g.drawImage( arrowImages[1], 52, 216, Graphics.HCENTER | Graphics.VCENTER );
				break;
			}
		}
	}
	
	public static void setPaused( final boolean paused )
	{
		TouchKeys.paused = paused;
	}
	
	public static void setEnabled( final boolean enabled )
	{
		TouchKeys.enabled = enabled;
	}
}
