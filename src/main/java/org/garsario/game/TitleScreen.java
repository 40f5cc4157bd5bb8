/*
 * Runs the title menu and the opening story as static state machines. update reads keys and
 * changes state, paint draws the current state, and handlePointer turns touches into the same key
 * presses, so both kinds of input share one path. The menu animation and its frame sets are loaded
 * in enterMenu and freed by release. Sub-screen images are loaded on entry and set to null on
 * leaving. Career loading goes through loadResources, which clears the loading flag that paint and
 * update check. The story runs through paintStory and updateStory, with storyMode driving the
 * fades between phases, and it ends in CGame.enterStage(0).
 */
package org.garsario.game;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen
{
    /**
     * update's selection switch has cases for indices 0 to 5; navigation wraps over all seven
     * entries and skips null ones.
     */
    private static String[] menuItems = {
        "PLAY", "RESUME", "Game Center", "OPTIONS", "HELP", "ABOUT", "QUIT"
    };
    /**
     * The current menu row; the sound screen reuses it as its on/off choice, with 0 for on and 1
     * for off.
     */
    private static int selectedIndex;
    /**
     * Set when the selection changes or the menu is entered, and cleared at the end of each menu
     * paint; update ignores menu input while it is set, so at most one move is taken per painted
     * frame.
     */
    private static boolean menuChanged = false;
    /**
     * Loaded on entering the menu and set to null in release.
     */
    private static Image mmCharImage = null;
    /**
     * Wraps the text at 380 pixels with the bold small font into CGame.infoLines and loads the
     * about, help and back images; both screen images are loaded whichever screen opens, and
     * leaving help or about in update nulls all three.
     */
    private static void loadSubScreen(final String text)
    {
        CGame.infoLines = null;
        CGame.infoLines = GameUtil.wrapText(text, Fonts.boldSmallFont, 380);
        selectedIndex = 0;
        aboutImage = GameUtil.loadImageIfMissing("about", aboutImage);
        helpImage = GameUtil.loadImageIfMissing("help", helpImage);
        backImage = GameUtil.loadImageIfMissing("back", backImage);
    }
    /**
     * Top-left corners of the sound on and off buttons; handlePointer treats each as a 51 by 28
     * touch area, so the on button covers x 175 to 226 and y 85 to 113.
     */
    private static short[][] buttonRects =
    {
        {
            175, 85
        }, {
            175, 127
        }
    };
    /**
     * Half-height of the bar drawn by drawProgressBar; each call grows it by 16 up to half the
     * rect height, and that method never resets it.
     */
    public static int barWidth = 8;
    /**
     * Colour arguments for the bar fill, its outer border and its inner border, in that order.
     */
    private static int barBgColor = -1290993620;
    private static int barBorderColor = 3678465;
    private static int barFillColor = 16765782;
    /**
     * In each row, indices 1 to 4 are x, y, width and height; row 0 is the bar rect and row 1 the
     * selector area. The last layout has only a bar rect, with a margin of one digit width on each
     * side of the 400-pixel screen.
     */
    private static int[][][] menuLayouts =
    {
        {
            {
                -1, 8, 178, 384, 60
            }, {
                -1, 2, 160, 86, 16
            }
        }, {
            {
                -1, 8, 178, 384, 60
            }, {
                -1, 288, 160, 110, 16
            }
        }, {
            {
                -1, 0, 182, 400, 58
            }, {
                -1, 0, 166, 16, 16
            }
        }, {
            {
                -1, Fonts.digitWidth, 80, 400 - Fonts.digitWidth * 2, 80
            }
        }
    };
    /**
     * Scrolled up one pixel per frame in the intro phase of paintStory.
     */
    private static String introText = "Akin to being in deep darkness, once light is found, moths would fly towards it. However, this has nothing to do with their self-consciousness. They have lost their will to escape the light. As for pirates who turn to a life of eternity out at sea, the sea is that light. That source of that light out at sea is the elusive Golden City , which has also been deemed a dream.";
    /**
     * Scrolled in the first story phase beneath story1Image.
     */
    private static String storyText1 = "The key to \u201cGolden City\u201d lies in the hands of one man! Known as the \u201cPirate King\u201d, \u201cMaster of the Seas\u201d, Captain Morgan! He made the sea his home and vowed never to set foot on mainland. [When I\u2019m at sea, my crew address me as Captain Morgan. When I\u2019m at sea, I pitting against God\u2019s will. When I\u2019m at sea, wandering, I search for my prey. One day I was drained out, so I came here!] Eventually Morgan was exhausted with the lifestyle he led at sea, the never-ending journey. He decided to settle down at Noah Harbor, little did he know, he was betrayed, and captured by the Royal Arrest Unit. Morgan was arrested and sentenced to death by hanging.";
    /**
     * Scrolled in the second story phase beneath story2Image.
     */
    private static String storyText2 = "Two youths decide to embark on a journey to search for the path Captain Morgan left to the \u201cGolden City\u201d. Who will they encounter on their travels? The despicable band of pirates led by Red Beard? The Desert Lion with an odd personality? Also, friends to be made in unexplored lands. In a vast endless ocean, it is a stage where men showcase their will power and true courage.";
    /**
     * Resets the selection and the music, loads the menu animation only once, then rewinds it to
     * action 0 at screen centre (200, 120).
     */
    public static void enterMenu()
    {
        selectedIndex = 0;
        // Makes the first update after entry ignore input until a paint has run.
        menuChanged = true;
        MusicPlayer.stopAll();
        if (CGame.soundEnabled)
        {
            MusicPlayer.playMusic("mm.mid", -1);
        }
        // The section array and menu are kept until release, so re-entering the menu reuses them
        // and reloads only after release has set them to null.
        if (resourceSections == null)
        {
            resourceSections = new AnimationData[1];
        }
        if (menu == null)
        {
            // Loads resource section 0 into resourceSections with its frames in
            // CGame.titleFrameSets, which paint installs as the active pictures.
            AnimationData.load("/bin/res.bin", new int[]
            {
                0
            }, resourceSections, CGame.titleFrameSets);
            menu = new StatGauge(resourceSections[0]);
        }
        menu.setAction(0);
        menu.frameTick = 0;
        menu.frameIndex = 0;
        menu.setX(200);
        menu.setY(120);
        mmCharImage = GameUtil.loadImageIfMissing("MMchar", mmCharImage);
        bannerImage = GameUtil.loadImageIfMissing("zhuda", bannerImage);
    }
    /**加载额外资源.@param path */
    public static void loadResources(final String path, final int[] animationIds, final BoneAnimation[] animations, final FrameSet[] frameSets)
    {
        try
        {
            final DataInputStream stream = CGame.openResource(path);
            // One bit per FrameSet slot, 64 per long; frameSets.length 130 gives 3 longs, so bit j
            // sits at used[j / 64] bit j % 64.
            final long[] used = new long[frameSets.length / 64 + 1];
            // Each header count is followed by count + 1 int offsets for its section.
            final short animationCount = stream.readShort();
            final short frameSetCount = stream.readShort();
            // animationCount + 1 offsets bound animationCount entries, so entry j spans animationOffsets[j] to
            // animationOffsets[j + 1] and can be skipped without parsing.
            final int[] animationOffsets = new int[animationCount + 1];
            for (int i = 0; i < animationOffsets.length; i++)
            {
                animationOffsets[i] = stream.readInt();
            }
            // loadStep counts finished stages and reaches 4 on success; the painted percentage is
            // driven separately by loadProgress.
            ++loadStep;
            int match = 0;
            // Walks every animations slot. For animationIds {0, 2, 5}: slot 0 is read, slot 1
            // skipped, slot 2 read (match becomes 2), slots 3 and 4 skipped, slot 5 read, and
            // match stays at 2.
            for (int j = 0; j < animations.length; j++)
            {
                // animationIds must be sorted ascending; match only moves forward and is clamped at the
                // last id, so after the last id is read the later slots fall through to the skip
                // branch.
                if (animationIds.length > 0 && j == animationIds[match])
                {
                    animations[j] = BoneAnimation.read(stream);
                    ++match;
                    if (match >= animationIds.length - 1)
                    {
                        match = animationIds.length - 1;
                    }
                }
                else if (j < animationCount)
                {
                    // Slots past animationCount have no data in the stream and are left untouched.
                    stream.skip(animationOffsets[j + 1] - animationOffsets[j]);
                }
            }
            ++loadStep;
            // The second offset table is reached only after every animation entry has been read or
            // skipped, which is why the first loop also skips unlisted entries.
            final int[] frameSetOffsets = new int[frameSetCount + 1];
            for (int j = 0; j < frameSetOffsets.length; j++)
            {
                frameSetOffsets[j] = stream.readInt();
            }
            // Every non-null slot marks the frame sets it needs, including slots filled by earlier
            // calls.
            for (int j = 0; j < animations.length; j++)
            {
                if (animations[j] != null)
                {
                    animations[j].markUsed(used);
                }
            }
            ++loadStep;
            // Stops at the shorter of frameSets and the stream's frame-set count. A set is parsed
            // only when it is marked and still empty; loaded or unused sets are skipped by their
            // span, so offsets 100 and 160 skip 60 bytes.
            for (int j = 0; j < frameSets.length && j < frameSetOffsets.length - 1; j++)
            {
                if ((used[j / 64] & 1L << j % 64) != 0L && frameSets[j] == null)
                {
                    frameSets[j] = FrameSet.read(stream);
                }
                else
                {
                    stream.skip(frameSetOffsets[j + 1] - frameSetOffsets[j]);
                }
            }
            ++loadStep;
            // Clearing loading lets the career paint and update move from the loading bar to the
            // menu screens.
            loading = false;
            stream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Values of state; paint, update and handlePointer each switch on it.
     */
    private static final byte STATE_MENU = 0, STATE_CAREER = 1, STATE_SPEND = 3, STATE_SOUND = 4, STATE_HELP = 5, STATE_ABOUT = 6, STATE_EXIT = 7;
    /**
     * Slide position used by paintOptionSelector, counted in half-widths of the selector area.
     */
    public static byte optionIndex = 0;
    /**
     * When optionIndex equals this value, the next LEFT paint sets it to -2 and the next RIGHT
     * paint sets it to 2, which restarts the slide.
     */
    public static byte maxOption = 100;
    public static void paint(final Graphics graphics)
    {
        switch (state)
        {
            case STATE_MENU:
            {
                CGame.clearScreen(graphics, 0);
                // The menu animation draws from the title frame sets, so they are made the active
                // pictures before each paint.
                AnimationData.pictures = CGame.titleFrameSets;
                menu.paint(graphics);
                menu.update();
                // When action 0 has state 4 the menu switches to action 1; the diamond count is
                // drawn only in action 1.
                if (menu.actionId == MM_PHASE_MOON && menu.hasState(MM_PHASE_DIALOG))
                {
                    menu.setAction(1);
                }
                if (menu.actionId == MM_PHASE_TREE)
                {
                    TimedEffect.drawDigits(graphics, CGame.digitImage, MenuScreen.diamonds + "", 66, 6, 20, 10);
                }
                // The diamond dialog is drawn over the menu, and while it shows, handlePointer and
                // update send input to it.
                if (MenuScreen.showDialog)
                {
                    MenuScreen.paintDiamondMenu(graphics);
                }
                menuChanged = false;
            }
            break;
            case STATE_CAREER:
            case STATE_SPEND:
            {
                CGame.clearScreen(graphics, 0);
                if (loading)
                {
                    // Progress rises by 2 per frame and stops at 99, so after 50 frames it holds
                    // there until loading is cleared.
                    loadProgress = (byte)(loadProgress + 2);
                    if (loadProgress >= 100)
                    {
                        loadProgress = 99;
                    }
                    final int imgW = CGame.loadBarImage.getWidth();
                    // Anchor 33 is HCENTER|BOTTOM, which centres the label on x 200 just above the
                    // bar at y 225.
                    TextRenderer.drawTextColored(graphics, new StringBuffer().append("Loading career")
                                                  .append((loadProgress > 100 ? 99 : loadProgress))
                                                  .append("%").toString(), 200, 222, 33, 16777215);
                    // Crops the bar image to the progress share of its width, so a 200-pixel image
                    // at 40 shows 80 pixels; the left edge is placed so the full bar would be
                    // centred on x 200. Anchor 20 is TOP|LEFT.
                    graphics.drawRegion(CGame.loadBarImage, 0, 0, imgW * loadProgress / 100, CGame.loadBarImage.getHeight(), 0, 200 - imgW / 2, 225, 20);
                }
                else
                {
                    CGame.drawBackground(graphics);
                    MenuScreen.paintMenuState(graphics);
                }
            }
            break;
            case STATE_SOUND:
            {
                CGame.clearScreen(graphics, 0);
                graphics.drawImage(musicBgImage, 0, 0, 20);
                // The checked image marks the current setting: the on button when sound is
                // enabled, the off button otherwise.
                if (CGame.soundEnabled)
                {
                    graphics.drawImage(soundOnChecked, buttonRects[0][0], buttonRects[0][1], 20);
                    graphics.drawImage(soundOffImage, buttonRects[1][0], buttonRects[1][1], 20);
                }
                else
                {
                    graphics.drawImage(soundOnImage, buttonRects[0][0], buttonRects[0][1], 20);
                    graphics.drawImage(soundOffChecked, buttonRects[1][0], buttonRects[1][1], 20);
                }
                // The back button at (357, 197) matches the touch area of x 357 to 400 and y 197
                // to 240 in handlePointer.
                graphics.drawImage(backImage, 357, 197, 20);
            }
            break;
            case STATE_HELP:
            {
                CGame.clearScreen(graphics, 0);
                graphics.drawImage(helpImage, 0, 0, 20);
                graphics.drawImage(backImage, 357, 197, 20);
            }
            break;
            case STATE_ABOUT:
            {
                CGame.clearScreen(graphics, 0);
                graphics.drawImage(aboutImage, 0, 0, 20);
                graphics.drawImage(backImage, 357, 197, 20);
            }
            break;
            case STATE_EXIT:
            {
                CGame.clearScreen(graphics, 0);
                graphics.drawImage(exitBgImage, 0, 0, 20);
            }
            break;
            default:
        }
    }
    public static final void drawLayoutRect(final Graphics graphics, final int layout)
    {
        // Draws only row 0 of the layout; layout must be one of the four layout ids, since any
        // other id makes getLayout return null.
        drawProgressBar(graphics, getLayout(layout)[0]);
    }
    /**
     * Draws a filled bar with two outlines, centred vertically on the rect and 4 pixels wider on
     * each side, then grows barWidth for the next call and sets barFilled once it reaches half the
     * rect height. For {-1, 8, 178, 384, 60} the first call fills x 4, y 198, 392 by 16, and
     * barWidth then goes 8, 24, 30, then barFilled.
     */
    public static final void drawProgressBar(final Graphics graphics, final int[] rect)
    {
        GameUtil.fillRect(graphics, rect[1] - 4, rect[2] + rect[4] / 2 - barWidth - 2, rect[3] + 8, barWidth << 1, barBgColor);
        graphics.setColor(barBorderColor);
        // drawRect covers width + 1 by height + 1 pixels, so this outline sits one pixel outside
        // the fill on every side.
        graphics.drawRect(rect[1] - 4 - 1, rect[2] + rect[4] / 2 - barWidth - 2 - 1, rect[3] + 8 + 1, (barWidth << 1) + 1);
        graphics.setColor(barFillColor);
        // Width - 1 makes this outline cover exactly the fill's edge pixels.
        graphics.drawRect(rect[1] - 4, rect[2] + rect[4] / 2 - barWidth - 2, rect[3] + 8 - 1, (barWidth << 1) - 1);
        if (barWidth < rect[4] >> 1)
        {
            barWidth += 16;
            // Clamped so the bar never exceeds the rect height: 24 + 16 = 40 becomes 30 for a
            // height of 60.
            barWidth = barWidth < rect[4] >> 1 ? barWidth : rect[4] >> 1;
        }
        else
        {
            barFilled = true;
        }
    }
    /**
     * Maps a touch point to the current state's action, mostly by setting selectedIndex and
     * sending a key press, so update handles it exactly like key input.
     */
    public static void handlePointer(final CGame game, final int x, final int y)
    {
        switch (state)
        {
            case STATE_MENU:
            {

                // While the diamond dialog shows, it takes every touch.
                if (MenuScreen.showDialog)
                {
                    MenuScreen.handleDiamondPointer(game, x, y);
                }
                else
                {
                    // Top-strip regions, each down to y 40: x 108 to 175 opens the diamond dialog
                    // and returns; 212 to 247 and 248 to 280 ask the platform to open web pages;
                    // 176 to 210 starts the game directly.
                    if (GameUtil.isRectOnScreen(x, y, new short[] {108, 0, 175, 40}))
                    {
                        MenuScreen.showDialog = true;
                        return;
                    }
                    if (GameUtil.isRectOnScreen(x, y, new short[] {212, 0, 247, 40}))
                    {
                        // Any failure of the platform request is ignored and the menu stays as it
                        // is.
                        try
                        {
                            CMIDlet.instance.platformRequest("http://www.facebook.com/examplegames");
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    else
                        if (GameUtil.isRectOnScreen(x, y, new short[] {248, 0, 280, 40}))
                        {
                            try
                            {
                                CMIDlet.instance.platformRequest("http://www.twitter.com/examplegames");
                            }
                            catch (Exception ex1)
                            {
                            }
                        }
                        else
                            if (GameUtil.isRectOnScreen(x, y, new short[] {176, 0, 210, 40}))
                            {
                                // Direct start: installs a new player handler, applies the hero
                                // template, loads sprite animations for playAnimationIds, then
                                // sets game state 17 and menu screen 34.
                                gameStarted = true;
                                CGame.setPlayer(new ActionHandler());
                                CGame.applyHeroTemplate(CGame.heroTemplate, -1);
                                // Puts CGame.heroClass into the first slot of playAnimationIds whose value is below 4,
                                // and only that one.
                                for (int idx = 0; idx < CGame.playAnimationIds.length; ++idx)
                                {
                                    if (CGame.playAnimationIds[idx] < 4)
                                    {
                                        CGame.playAnimationIds[idx] = CGame.heroClass;
                                        break;
                                    }
                                }
                                // Loads into CGame.sprites with frames in CGame.spriteData;
                                // setPictures then makes those frames the active set.
                                loadResources("animation.mp3", CGame.playAnimationIds, CGame.sprites, CGame.spriteData);
                                BoneAnimation.setPictures(CGame.spriteData);
                                // Binds the inventory panel to the sprite at currentActorIndex.
                                InventoryPanel.ownerActor = CGame.sprites[CGame.currentActorIndex];
                                CGame.setState((byte) 17);
                                MenuScreen.setScreen(34);
                            }
                    // A right-hand column of six rows, each 37 pixels tall, starting at y 13 and
                    // spanning x 282 to 398; row 0 covers y 13 to 50 and row 5 covers 198 to 235.
                    // A hit becomes selectedIndex and sends KEY_NUM5. This loop also runs after a
                    // top-strip hit, except the dialog hit, which returns first.
                    for (int idx = 0; idx < 6; ++idx)
                    {
                        if (GameUtil.isRectOnScreen(x, y, new short[] {282, (short)(13 + idx * 37), 398, (short)(13 + (idx + 1) * 37)}))
                        {
                            selectedIndex = idx;
                            game.keyPressed(Canvas.KEY_NUM5);
                        }
                    }
                }
            }
            break;
            case STATE_CAREER:
            case STATE_SPEND:
            {
                MenuScreen.handlePointer(game, x, y);
            }
            break;
            case STATE_SOUND:
            {
                // A tap on the on or off button selects it and sends KEY_NUM5 so update applies
                // the choice; a tap in the back area sends key code 7.
                if (GameUtil.isPointInRect(x, y, buttonRects[0][0], buttonRects[0][1], buttonRects[0][0] + 51, buttonRects[0][1] + 28))
                {
                    selectedIndex = 0;
                    game.keyPressed(Canvas.KEY_NUM5);
                }
                if (GameUtil.isPointInRect(x, y, buttonRects[1][0], buttonRects[1][1], buttonRects[1][0] + 51, buttonRects[1][1] + 28))
                {
                    selectedIndex = 1;
                    game.keyPressed(Canvas.KEY_NUM5);
                }
                if (GameUtil.isPointInRect(x, y, 357, 197, 400, 240))
                {
                    game.keyPressed(7);
                }
            }
            break;
            case STATE_HELP:
            case STATE_ABOUT:
            {
                if (GameUtil.isPointInRect(x, y, 357, 197, 400, 240))
                {
                    game.keyPressed(7);
                }
            }
            break;
            case STATE_EXIT:
            {
                // The two exit-screen buttons send key codes 6 and 7; a tap anywhere else does
                // nothing.
                if (GameUtil.isRectOnScreen(x, y, new short[] {60, 110, 120, 150}))
                {
                    game.keyPressed(6);
                }
                else
                    if (GameUtil.isRectOnScreen(x, y, new short[] {170, 110, 230, 150}))
                    {
                        game.keyPressed(7);
                    }
            }
            default:
        }
    }
    /**
     * Maps an item's key string to the item; addScore adds scores here.
     */
    public static Hashtable records = new Hashtable();
    /**
     * Filled by storeRecord; an item with the same key string replaces the earlier one.
     */
    public static Hashtable savedRecords = new Hashtable();
    // 图像资源.
    private static Image bannerImage;
    // 界面动画.
    private static AnimationData[] resourceSections;
    // 菜单动画.
    private static StatGauge menu;
    // 状态.
    private static byte state = STATE_MENU;
    private static int previousState;
    // 已加载的图像资源.
    private static Image musicBgImage, soundOnImage, soundOffImage, soundOnChecked, soundOffChecked, backImage, aboutImage, helpImage, exitBgImage;
    public static boolean gameStarted;
    public static boolean menuFlag;
    /**增加一个新纪录.@param item*/
    public static boolean storeRecord(final Item item)
    {
        savedRecords.put(item.getKey() + "", item);
        return true;
    }
    /**为指定物品增加分数.@param item@param score*/
    public static boolean addScore(final Item item, final int score)
    {
        // Scans linearly using Item.isSameItem rather than the key. The first match gets the score
        // added to data[2], and the compound assignment narrows to short, so 32000 + 1000 wraps to
        // -32536.
        final Enumeration enumeration = records.keys();
        String key = null;
        while (enumeration.hasMoreElements())
        {
            key = (String)enumeration.nextElement();
            final Item equipItem = (Item)records.get(key);
            if (Item.isSameItem(equipItem, item))
            {
                final short[] array2 = equipItem.data;
                final int n = 2;
                array2[n] += score;
                return true;
            }
        }
        // With no match, the score replaces data[2] of the given item after a cast to short (40000
        // becomes -25536), and that item is stored under its key. Both paths return true.
        final short[] array2 = item.data;
        final int n = 2;
        array2[n] = (short) score;
        records.put(item.getKey() + "", item);
        return true;
    }
    /**
     * 得到一个布局.
     * @param layout布局ID
     * @return 布局
     */
    public static final int[][] getLayout(final int layout)
    {
        // Any id other than the four layout constants returns null.
        switch (layout)
        {
            case PK_OPTION_ITEM_QUANTITY_LEFT:
            {
                return menuLayouts[0];
            }
            case PK_OPTION_ITEM_QUANTITY_RIGHT:
            {
                return menuLayouts[1];
            }
            case PK_OPTION_TXT:
            {
                return menuLayouts[2];
            }
            case PK_OPTION_ITEM_QUANTITY_TITLE:
            {
                return menuLayouts[3];
            }
        }
        return null;
    }
    /**
     * Indices of the empty slots among the first four CGame.sprites, filled by startLoading.
     */
    public static int[] freeSlots;
    /**
     * True from startLoading until loadResources finishes; while it is true, the career screens
     * show the loading bar and ignore keys.
     */
    private static boolean loading = false;
    /**
     * 加载步骤.
     */
    private static byte loadStep;
    /**
     * The displayed percentage; only paint advances it.
     */
    private static byte loadProgress;
    /**亮度.*/
    private static short fadeAlpha = 255;
    /**
     * 开场动画阶段.
     */
    private static final byte STORY_PHASE_INTRO = 0, STORY_PHASE_STORY1 = 1, STORY_PHASE_ARROW = 2, STORY_PHASE_STORY2 = 3, STORY_PHASE_COMPLETED = 4;
    /**故事阶段和亮度开启关闭.*/
    private static byte storyStep, storyMode;
    /**
     * storyTimer counts frames within a phase and sets the scroll offset; textHeight holds the
     * last height returned by drawWrappedText, which decides when scrolling stops.
     */
    private static int storyTimer, textHeight;
    private static Image story1Image, story2Image;
    /**
     * Set by drawProgressBar once the bar has reached full height.
     */
    public static boolean barFilled;
    /**
     * 退出菜单.
     */
    public static void returnToMenu()
    {
        // Restores the row the user left from; clearing loading also ends the career loading bar.
        selectedIndex = previousState;
        state = STATE_MENU;
        loading = false;
        menu.setAction(0);
    }
    /**重置故事.*/
    public static void resetStory()
    {
        // Nulling the images makes the next loadStory read them again; storyTimer, storyMode and
        // fadeAlpha are left as they are.
        TitleScreen.story1Image = null;
        TitleScreen.story2Image = null;
        storyStep = STORY_PHASE_INTRO;
    }
    /**加载故事.*/
    public static void loadStory()
    {
        story1Image = GameUtil.loadImageIfMissing("story_1", story1Image);
        story2Image = GameUtil.loadImageIfMissing("story_2", story2Image);
        // Stops the menu music and starts the story track if sound is on, then loads the cover
        // image drawn at the edges of the scrolling text.
        MusicPlayer.stopAll();
        if (CGame.soundEnabled)
        {
            MusicPlayer.playMusic("story.mid", -1);
        }
        CGame.dialogCoverImage = GameUtil.loadImageIfMissing("dialogCover", CGame.dialogCoverImage);
    }
    /**按键进入下一段故事.*/
    public static void updateStory()
    {
        // Input 16 skips to the next phase, which restarts with a fade from black (fadeAlpha 255,
        // storyMode 1) and a zeroed timer.
        if (KeyState.isJustPressed(16))
        {
            fadeAlpha = 255;
            storyMode = 1;
            storyTimer = 0;
            ++storyStep;
        }
        // Skipping beyond the last phase hands control on through CGame.enterStage(0).
        if (storyStep >= 5)
        {
            CGame.enterStage(0);
        }
    }
    /**
     * Handles input for the current state; menu navigation and selection run only while
     * menuChanged is clear and the diamond dialog is closed.
     */
    public static void update()
    {
        switch (state)
        {
            case STATE_MENU:
            {
                if (!menuChanged)
                {
                    if (MenuScreen.showDialog)
                    {
                        MenuScreen.handleDiamondKeys();
                    }
                    else
                    {
                        final String[] items = menuItems;
                        int index = selectedIndex;
                        // Key bits 8 or 2 move forward and 4 or 1 move back, wrapping and skipping
                        // null entries; with seven items, forward from 6 gives 0 and back from 0
                        // gives 6. lastKeyBit is cleared so one press moves one row.
                        if (CGame.lastKeyBit == 8 || CGame.lastKeyBit == 2)
                        {
                            CGame.lastKeyBit = 0;
                            ++index;
                            index %= items.length;
                            while (items[index] == null)
                            {
                                ++index;
                                index %= items.length;
                            }
                            menuChanged = true;
                        }
                        else if (CGame.lastKeyBit == 4 || CGame.lastKeyBit == 1)
                        {
                            CGame.lastKeyBit = 0;
                            --index;
                            index = (index + items.length) % items.length;
                            while (items[index] == null)
                            {
                                --index;
                                index %= items.length;
                            }
                            menuChanged = true;
                        }
                        selectedIndex = index;
                        // The key mask 327680 acts on the selected row; each branch stores the row
                        // in previousState so leaving the sub-screen restores it.
                        if (KeyState.isJustPressed(327680))
                        {
                            switch (selectedIndex)
                            {
                                case -2:
                                {
                                    try
                                    {
                                        ChargeManager.openRecommend(1);
                                        Thread.sleep(100);
                                    }
                                    catch (Exception ex2)
                                    {
                                        ex2.printStackTrace();
                                    }
                                }
                                break;
                                case 0:
                                {
                                    // When both CGame checks hold, only a console message is
                                    // printed and the menu stays.
                                    if (CGame.o_6 && CGame.a_10())
                                    {
                                        System.out.println("\u7487\u5cf0\u6e6a\u942a\u71b8\u6e80\u6d93\u5a45\u7e4d\u741b\u5c8b\u7d12");
                                    }
                                    else
                                    {
                                        // touchMode 0 with the career state makes startLoading
                                        // load missing sprites; row 1 sets touchMode 1 and the
                                        // spend state, for which startLoading loads nothing.
                                        MenuScreen.touchMode = 0;
                                        previousState = 0;
                                        state = STATE_CAREER;
                                        startLoading();
                                    }
                                }
                                break;
                                case 1:
                                {
                                    if (CGame.o_6 && CGame.a_10())
                                    {
                                        System.out.println("\u7487\u5cf0\u6e6a\u942a\u71b8\u6e80\u6d93\u5a45\u7e4d\u741b\u5c8b\u7d12");
                                    }
                                    else
                                    {
                                        MenuScreen.touchMode = 1;
                                        previousState = 1;
                                        state = STATE_SPEND;
                                        startLoading();
                                    }
                                }
                                break;
                                case 2:
                                {
                                    previousState = 2;
                                    state = STATE_SOUND;
                                    // Loads the sound screen images and preselects the current
                                    // setting, row 0 when sound is on.
                                    musicBgImage = GameUtil.loadImageIfMissing("music_bg", musicBgImage);
                                    soundOnImage = GameUtil.loadImageIfMissing("on", soundOnImage);
                                    soundOffImage = GameUtil.loadImageIfMissing("off", soundOffImage);
                                    soundOnChecked = GameUtil.loadImageIfMissing("on_ck", soundOnChecked);
                                    soundOffChecked = GameUtil.loadImageIfMissing("off_ck", soundOffChecked);
                                    backImage = GameUtil.loadImageIfMissing("back", backImage);
                                    selectedIndex = CGame.soundEnabled ? 0 : 1;
                                }
                                break;
                                case 3:
                                {
                                    previousState = 3;
                                    state = STATE_ABOUT;
                                    // Row 3 opens the about screen and row 4 the help screen, each
                                    // with the first entry of its text table.
                                    loadSubScreen(CGame.aboutTexts[0]);
                                }
                                break;
                                case 4:
                                {
                                    previousState = 4;
                                    state = STATE_HELP;
                                    loadSubScreen(CGame.helpTexts[0]);
                                }
                                break;
                                case 5:
                                {
                                    previousState = 5;
                                    // Row 5 only loads the exit image; confirming on that screen
                                    // ends the game.
                                    exitBgImage = GameUtil.loadImageIfMissing("exit_bg", exitBgImage);
                                    state = STATE_EXIT;
                                }
                            }
                        }
                    }
                }
            }
            break;
            case STATE_CAREER:
            case STATE_SPEND:
            {
                // Keys are ignored until loading is cleared, then go to MenuScreen.
                if (!loading)
                {
                    MenuScreen.handleKeys();
                }
            }
            break;
            case STATE_SOUND:
            {
                if (KeyState.isJustPressed(327680))
                {
                    // Applies the preselected row: 0 enables sound and starts the menu track, 1
                    // disables it and stops all music.
                    final boolean music = selectedIndex == 0;
                    CGame.soundEnabled = music;
                    if (music)
                    {
                        MusicPlayer.playMusic("mm.mid", -1);
                    }
                    else
                    {
                        MusicPlayer.stopAll();
                    }
                }
                if (KeyState.isJustPressed(131072))
                {
                    selectedIndex = previousState;
                    state = STATE_MENU;
                    // The back key frees the button images, including backImage, and restores the
                    // menu row; musicBgImage is kept.
                    soundOnImage = (soundOffImage = (soundOnChecked = (soundOffChecked = (backImage = null))));
                    menu.setAction(0);
                    System.gc();
                }
            }
            break;
            case STATE_HELP:
            case STATE_ABOUT:
            {
                if (KeyState.isJustPressed(131072))
                {
                    state = STATE_MENU;
                    CGame.infoLines = null;
                    selectedIndex = previousState;
                    menu.setAction(0);
                    // Leaving help or about drops the wrapped text and the three sub-screen
                    // images.
                    aboutImage = (helpImage = (backImage = null));
                }
            }
            break;
            case STATE_EXIT:
            {
                // On the exit screen, mask 327680 destroys the game and 131072 returns to the
                // menu.
                if (KeyState.isJustPressed(327680))
                {
                    CGame.destroyGame();
                }
                if (KeyState.isJustPressed(131072))
                {
                    state = STATE_MENU;
                    selectedIndex = previousState;
                    menu.setAction(0);
                    exitBgImage = null;
                    System.gc();
                }
            }
        }
    }
    /**画故事.*/
    public static void paintStory(final Graphics graphics)
    {
        // Draws the current phase first, then the second switch overlays the fade for storyMode: 1
        // fades in from black, 2 fades out, -1 adds nothing, and 0 means the screen is fully
        // black, so the phase code advances on its next paint.
        CGame.clearScreen(graphics, 0);
        switch (storyStep)
        {
            case STORY_PHASE_INTRO:
            {
                // The text scrolls up one pixel per frame from y 160 in the 350 by 80 box at (25,
                // 80); with a textHeight of 200 the phase ends after 280 frames and phase 1 starts
                // with a fade in. Anchor 17 is HCENTER|TOP.
                textHeight = GameUtil.drawWrappedText(graphics, introText, 160 - ++storyTimer, new short[]
                                                      {
                                                          -1, 25, 80, 350, 80
                                                      }, 17, 16764536);
                // The cover is drawn at the top of the text area and again, with transform 3
                // (rotate 180), at its bottom edge.
                graphics.drawImage(CGame.dialogCoverImage, 200, 80, 17);
                graphics.drawRegion(CGame.dialogCoverImage, 0, 0, CGame.dialogCoverImage.getWidth(), CGame.dialogCoverImage.getHeight(), 3, 197, 160, 33);
                if (storyTimer >= textHeight + 80)
                {
                    storyStep = STORY_PHASE_STORY1;
                    storyTimer = 0;
                    storyMode = 1;
                }
            }
            break;
            case STORY_PHASE_STORY1:
            {
                // storyMode 0 means the fade out has finished, so the arrow phase starts with a
                // fade in.
                if (storyMode == 0)
                {
                    storyStep = STORY_PHASE_ARROW;
                    storyTimer = 0;
                    storyMode = 1;
                    return;
                }
                // After the fade in (mode -1), storyText1 scrolls up from y 120 until storyTimer
                // exceeds textHeight - 80, then mode 2 starts the fade out; the image is drawn in
                // every mode.
                if (storyMode == -1)
                {
                    if (storyTimer <= textHeight - 80)
                    {
                        textHeight = GameUtil.drawWrappedText(graphics, storyText1, 120 - ++storyTimer, new short[]
                                                              {
                                                                  -1, 20, 140, 360, 80
                                                              }, 17, 16764536);
                        graphics.drawImage(CGame.dialogCoverImage, 200, 140, 17);
                        graphics.drawRegion(CGame.dialogCoverImage, 0, 0, CGame.dialogCoverImage.getWidth(), CGame.dialogCoverImage.getHeight(), 3, 198, 220, 33);
                    }
                    else
                    {
                        storyMode = STORY_PHASE_ARROW;
                    }
                }
                graphics.drawImage(story1Image, 200, 60, 3);
            }
            break;
            case STORY_PHASE_ARROW:
            {
                // Shows the caption for 40 frames after the fade in, then fades out.
                if (storyMode == 0)
                {
                    storyStep = STORY_PHASE_STORY2;
                    storyTimer = 0;
                    storyMode = 1;
                    return;
                }
                if (storyMode == -1 && ++storyTimer > 40)
                {
                    storyMode = STORY_PHASE_ARROW;
                }
                TextRenderer.drawTextColored(graphics, "After many years.", 200, 120, 33, 16764536);
            }
            break;
            case STORY_PHASE_STORY2:
            {
                // Uses the same scroll and fade as the first story phase, with storyText2 and
                // story2Image.
                if (storyMode == 0)
                {
                    storyStep = STORY_PHASE_COMPLETED;
                    storyTimer = 0;
                    storyMode = 1;
                    return;
                }
                if (storyMode == -1)
                {
                    if (storyTimer <= textHeight - 80)
                    {
                        textHeight = GameUtil.drawWrappedText(graphics, storyText2, 120 - ++storyTimer, new short[]
                                                              {
                                                                  -1, 20, 140, 360, 80
                                                              }, 17, 16764536);
                        graphics.drawImage(CGame.dialogCoverImage, 200, 140, 17);
                        graphics.drawRegion(CGame.dialogCoverImage, 0, 0, CGame.dialogCoverImage.getWidth(), CGame.dialogCoverImage.getHeight(), 3, 198, 220, 33);
                    }
                    else
                    {
                        storyMode = STORY_PHASE_ARROW;
                    }
                }
                graphics.drawImage(story2Image, 200, 60, 3);
            }
            break;
            case STORY_PHASE_COMPLETED:
            {
                // The completed phase hands over to stage 0 from paint, the same call updateStory
                // makes for steps past the last phase.
                CGame.enterStage(0);
            }
        }
        switch (storyMode)
        {
            case 1:
            {
                // fadeAlpha drops by 5 per frame from 255, and the overlay, with alpha in the top
                // byte over zero colour bits, is drawn at 250 down to 0 (51 frames); the step to
                // -5 ends the fade with mode -1.
                if ((fadeAlpha -= 5) >= 0)
                {
                    GameUtil.fillRect(graphics, 0, 0, 400, 240, fadeAlpha << 24);
                }
                else
                {
                    storyMode = -1;
                }
            }
            break;
            case STORY_PHASE_ARROW:
            {
                // Rises from where the fade in stopped (-5) through 0, 5 and on to 255, drawing
                // each frame; past 255 the whole screen is filled with the current graphics
                // colour, and mode 0 tells the phase to advance.
                if ((fadeAlpha += 5) <= 255)
                {
                    GameUtil.fillRect(graphics, 0, 0, 400, 240, fadeAlpha << 24);
                }
                else
                {
                    graphics.fillRect(0, 0, 400, 240);
                    storyMode = 0;
                }
            }
        }
    }
    /**
     * 数额选择布局.
     */
    private static final int PK_OPTION_ITEM_QUANTITY_LEFT = 327680, PK_OPTION_ITEM_QUANTITY_RIGHT = 327681, PK_OPTION_TXT = 327682, PK_OPTION_ITEM_QUANTITY_TITLE = 327683;
    /**
     * 绘制数额选择.
     * @param graphics
     * @param type 类型
     */
    public static void paintOptionSelector(final Graphics graphics, final int type)
    {
        // Row 1 of the layout is the selector area; PK_OPTION_ITEM_QUANTITY_TITLE has no row 1, so
        // only the other three ids fit here.
        final int[] layout = getLayout(type)[1];
        switch (type)
        {
            // LEFT moves optionIndex up toward 0 and RIGHT moves it down toward 0, one step per
            // paint; a value equal to maxOption restarts at -2 or 2. So LEFT goes 100, -2, -1, 0,
            // 0 and RIGHT goes 100, 2, 1, 0.
            case PK_OPTION_ITEM_QUANTITY_LEFT:
            {
                if (optionIndex == maxOption)
                {
                    optionIndex = -2;
                }
                else
                {
                    optionIndex = ++optionIndex < 0 ? optionIndex : 0;
                }
            }
            break;
            case PK_OPTION_ITEM_QUANTITY_RIGHT:
            {
                optionIndex = (optionIndex == maxOption) ? 2 : (--optionIndex > 0 ? optionIndex : 0);
            }
            break;
        }
        final int halfWidth = layout[3] >> 1;
        // Marker and label are offset by optionIndex half-widths; with LEFT's {-1, 2, 160, 86,
        // 16}, halfWidth is 43, and optionIndex -2 puts the marker at x -84, sliding to x 2 at
        // rest. Anchor 36 is BOTTOM|LEFT, placed at the area's bottom edge.
        graphics.drawImage(CGame.markerImage, layout[1] + optionIndex * halfWidth, layout[2] + layout[4], 36);
        TextRenderer.drawTextColored(graphics, CGame.optionLabel, halfWidth * optionIndex + (layout[1] + halfWidth), layout[2], 17, CGame.optionLabelColor);
    }
    /**开始加载.*/
    private static void startLoading()
    {
        // Refreshes slot labels and navigation in both modes; only touchMode 0 goes on to load
        // sprites.
        CGame.refreshSlotLabels();
        MenuScreen.resetNavigation();
        if (MenuScreen.touchMode != 0)
        {
            return;
        }
        // Starts one load if any of the first four sprites is missing; if none is missing, loading
        // stays false and the menu shows at once.
        for (int i = 0; i < 4; ++i)
        {
            if (CGame.sprites[i] == null)
            {
                loading = true;
                loadStep = 0;
                loadProgress = 0;
                final int[] ids = new int[4];
                int index = 0;
                for (int j = 0; j < 4; ++j)
                {
                    if (CGame.sprites[j] == null)
                    {
                        ids[index++] = j;
                    }
                }
                // A trimmed copy of the empty indices, so null sprites 1 and 3 give {1, 3}; one
                // MusicThread is then started and the method returns.
                TitleScreen.freeSlots = new int[index];
                System.arraycopy(ids, 0, TitleScreen.freeSlots, 0, index);
                new MusicThread().start();
                return;
            }
        }
    }
    private static final int MM_PHASE_MOON = 0, MM_PHASE_TREE = 1, MM_PHASE_DIALOG = 4;
    /**释放资源.*/
    public static void release()
    {
        // Frees section 0 and each title frame set it marks as used, then nulls the section array
        // and menu so enterMenu loads them again.
        if (resourceSections != null)
        {
            final int[] resourceIds = new int[]
            {
                0
            };
            final AnimationData[] sections = resourceSections;
            final FrameSet[] animations = CGame.titleFrameSets;
            final long[] used = new long[animations.length / 64 + 1];
            for (int i = 0; i < resourceIds.length; ++i)
            {
                if (sections[resourceIds[i]] != null)
                {
                    sections[resourceIds[i]].markUsed(used);
                    sections[resourceIds[i]].release();
                }
            }
            for (int i = 0; i < animations.length; ++i)
            {
                // Bit i of used, held in used[i / 64], selects title frame set i.
                if ((used[i / 64] & 1L << (i % 64)) != 0L)
                {
                    animations[i].release();
                }
            }
        }
        resourceSections = null;
        menu = null;
        System.gc();
        mmCharImage = null;
        bannerImage = null;
    }
}
