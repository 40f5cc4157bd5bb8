/*
 * Loads UI layout tables and draws their elements. The constructor reads the form list and then
 * the element table from one /bin/uiform.bin stream, and loads the shared animations from
 * /bin/uires.bin on the first construction. Each element is 18 shorts: fields 2 and 3 drive icons,
 * 9 to 12 hold x, y, width and height, 14 is the text mode, 15 goes to CGame.uiValue and 16 is the
 * stateful action. Draw methods subtract offsetX and offsetY from element bounds and point
 * AnimationData.pictures at this class's frameSets before painting a gauge.
 */
package org.garsario.game;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class UiForm {
   public static int offsetX;
   private static long scrollStartTime;
   private static short currentAction;
   private static StatGauge iconGauge;
   private static String[] formNames;
   private static short[][] formItems;
   public static short[][][] elements;
   public static int offsetY;
   private static StatGauge stateGauge;
   public static Hashtable frameStates;
   private static AnimationData[] animations = new AnimationData[35];
   private static FrameSet[] frameSets = new FrameSet[35];
   private static AnimationData resources;
   private static int scrollOffset = 0;
   private static int counter = 0;
   /**
    * This is the number of milliseconds wrapped text waits before it starts scrolling.
    */
   private static int scrollDelay = 1500;
   /**
    * Holds the last text drawn in mode 1. A different string restarts the scroll.
    */
   private static String scrollText = "";

   public UiForm() {
      DataInputStream stream;
      try {
         // Both tables come from one stream, so readForms must run before readElements.
         stream = new DataInputStream(GRAS.getResourceAsStream("/bin/uiform.bin"));
         readForms(stream);
         readElements(stream);
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The animations array is static, so loading happens only while slot 0 is empty. frameStates
      // and the offsets are reset on every construction.
      if(animations[0] == null) {
         resources = new AnimationData();
         AnimationData.load("/bin/uires.bin", new int[]{0}, animations, frameSets);
         iconGauge = new StatGauge(animations[0], 0, 0, 0);
         stateGauge = new StatGauge(animations[0], 0, 0, 0);
      }

      frameStates = new Hashtable();
      // For example, an element at x 100, y 50 is drawn at 100 - (-80) = 180 and 50 - 24 = 26.
      offsetX = -80;
      offsetY = 24;
   }

   private static short getAnimationId(int form, int element) {
      return elements[form][element][2];
   }

   private static void readForms(DataInputStream stream) {
      try {
         // The layout is a form count, then for each form an item count, that many shorts and a
         // readUTF name.
         short formCount = stream.readShort();
         formNames = new String[formCount];
         formItems = new short[formCount][];

         for(int i = 0; i < formCount; ++i) {
            short itemCount = stream.readShort();
            formItems[i] = new short[itemCount];

            for(int j = 0; j < itemCount; ++j) {
               formItems[i][j] = stream.readShort();
            }

            formNames[i] = stream.readUTF();
         }

      } catch (Throwable t) {
         // Rethrows the original throwable unchecked, so the constructor's catch receives it.
         throw sneakyRethrow(t);
      }
   }

   private static void paintIconGauge(Graphics graphics) {
      iconGauge.update();
      iconGauge.paint(graphics);
   }

   public static void drawIcon(Graphics graphics, int form, int element) {
      // An element index of -1 draws nothing and prints a message.
      if(element == -1) {
         System.out.println("ui数据已经被逻辑删除");
      } else if(getAnimationId(form, element) >= 0) {
         currentAction = getActionId(form, element);
         short[] bounds = getBounds(form, element);
         // The icon is centred on the box. For example, x 10 and width 40 give 10 + 20 + 80 = 110.
         int x = bounds[0] + bounds[2] / 2 - offsetX;
         short top = bounds[1];
         int y = top + bounds[3] / 2 - offsetY;
         iconGauge.setX(x);
         iconGauge.setY(y);
         iconGauge.setAction(currentAction);
         // pictures is a shared static, so it is pointed at this class's frame sets before every
         // paint.
         AnimationData.pictures = frameSets;
         paintIconGauge(graphics);
      }
   }

   public static void drawIconOffset(Graphics graphics, int form, int element, int dx, int dy) {
      if(element == -1) {
         System.out.println("ui数据已经被逻辑删除");
      } else if(getAnimationId(form, element) >= 0) {
         currentAction = getActionId(form, element);
         short[] bounds = getBounds(form, element);
         // dx and dy shift the box before it is centred, unlike in drawIcon.
         int x = bounds[0] + dx + bounds[2] / 2 - offsetX;
         int top = bounds[1] + dy;
         int y = top + bounds[3] / 2 - offsetY;
         iconGauge.setX(x);
         iconGauge.setY(y);
         iconGauge.setAction(currentAction);
         AnimationData.pictures = frameSets;
         paintIconGauge(graphics);
      }
   }

   public static void drawLabel(Graphics graphics, String text, int form, int element, int anchor, int color, int outlineColor) {
      short[] bounds = getBounds(form, element);
      int x;
      int y;
      // Anchor 17 is HCENTER|TOP, so x is the box centre. Other anchors use the left edge, and y
      // is always the box top.
      if(anchor == 17) {
         x = bounds[0] + bounds[2] / 2 - offsetX;
         y = bounds[1] - offsetY;
      } else {
         x = bounds[0] - offsetX;
         y = bounds[1] - offsetY;
      }

      // A non-negative outlineColor first draws the text four times at one-pixel offsets to
      // outline it. A negative value skips this.
      if(outlineColor >= 0) {
         TextRenderer.drawTextColored(graphics, text, x + 1, y, anchor, outlineColor);
         TextRenderer.drawTextColored(graphics, text, x - 1, y, anchor, outlineColor);
         TextRenderer.drawTextColored(graphics, text, x, y + 1, anchor, outlineColor);
         TextRenderer.drawTextColored(graphics, text, x, y - 1, anchor, outlineColor);
      }

      TextRenderer.drawTextColored(graphics, text, x, y, anchor, color);
   }

   public static final void drawText(Graphics graphics, String text, int form, int element, int anchor, int color, int extra, int extraFlags) {
      short[] bounds = getBounds(form, element);
      // element field 14 selects the text mode
      switch(elements[form][element][14]) {
      case 0:
         // Mode 0 passes a Rect, so these coordinates are truncated to short.
         TextRenderer.drawScrolling(graphics, text, new Rect(bounds[0] - offsetX, bounds[1] - offsetY, bounds[2], bounds[3]), color, -1);
         break;
      case 1:
         if(!scrollText.equals(text)) {
            scrollOffset = 0;
            scrollText = text;
            scrollStartTime = System.currentTimeMillis();
         }

         // scrollOffset is passed as the vertical shift, and the returned height decides whether
         // scrolling is needed.
         int textHeight = TextRenderer.drawWrapped(graphics, text, scrollOffset, bounds[0] - offsetX, bounds[1] - offsetY, bounds[2], bounds[3], anchor, color, -1);
         // Scrolling starts once scrollDelay has passed, and only for text taller than the box. It
         // moves up one pixel per call.
         if(System.currentTimeMillis() - scrollStartTime >= scrollDelay && textHeight > bounds[3]) {
            --scrollOffset;
         }

         // After the text has fully left the top, it restarts from the bottom of the box. For
         // example, a box 30 high sets scrollOffset to 30.
         if(-scrollOffset > textHeight) {
            scrollOffset = bounds[3];
         }
         break;
      default:
         // Any other mode draws a plain label without an outline.
         drawLabel(graphics, text, form, element, anchor, color, -1);
      }

   }

   public static short[] getBounds(int form, int element) {
      // Returns a new array holding element fields 9 to 12, so callers can change it without
      // altering the table.
      short[] bounds = new short[4];
      System.arraycopy(elements[form][element], 9, bounds, 0, 4);
      return bounds;
   }

   private static short getActionId(int form, int element) {
      return elements[form][element][3];
   }

   private static void readElements(DataInputStream stream) {
      try {
         short formCount = stream.readShort();
         elements = new short[formCount][][];

         for(int i = 0; i < formCount; ++i) {
            short elementCount = stream.readShort();
            elements[i] = new short[elementCount][];

            for(int j = 0; j < elementCount; ++j) {
               // Each element is a fixed 18 shorts, and the file carries no per-element length.
               elements[i][j] = new short[18];

               for(int k = 0; k < 18; ++k) {
                  elements[i][j][k] = stream.readShort();
               }
            }
         }

      } catch (Throwable t) {
         throw sneakyRethrow(t);
      }
   }

   public static void drawStatefulIcon(Graphics graphics, int form, int element) {
      // Field 15 is stored globally even when the icon ends up not drawn.
      CGame.uiValue = elements[form][element][15];
      currentAction = getStateActionId(form, element);
      if(currentAction >= 0) {
         short[] bounds = getBounds(form, element);
         int x = bounds[0] + bounds[2] / 2 - offsetX;
         short top = bounds[1];
         int y = top + bounds[3] / 2 - offsetY;
         stateGauge.setX(x);
         stateGauge.setY(y);
         String key = "" + currentAction;
         // On an action change the saved progress for that action is restored. If the action is
         // unchanged, the gauge keeps its running frame.
         if(stateGauge.actionId != currentAction) {
            stateGauge.setAction(currentAction);
            // restore the saved "frame|frameTimer" state for this action
            if(frameStates.get(key) != null) {
               String saved = (String)frameStates.get(key);
               stateGauge.frameIndex = Integer.parseInt(saved.substring(0, saved.indexOf("|")));
               stateGauge.frameTick = Integer.parseInt(saved.substring(saved.indexOf("|") + 1, saved.length()));
            }
         }

         AnimationData.pictures = frameSets;
         stateGauge.update();
         stateGauge.paint(graphics);
         // Progress is saved per action after each paint as "frame|tick" text. Elements sharing
         // stateGauge therefore resume their own animation when drawn in turn.
         frameStates.put(key, stateGauge.frameIndex + "|" + stateGauge.frameTick);
      }
   }

   public static void drawStatefulIconRelative(Graphics graphics, int form, int element, int parentForm, int parentElement) {
      currentAction = getStateActionId(form, element);
      if(currentAction >= 0) {
         short[] bounds = getBounds(form, element);
         short[] parentBounds = getBounds(parentForm, parentElement);
         // The child's bounds are added to the parent's x and y. No frame state is saved or
         // restored here.
         int x = parentBounds[0] + bounds[0] + bounds[2] / 2 - offsetX;
         int top = parentBounds[1] + bounds[1];
         int y = top + bounds[3] / 2 - offsetY;
         stateGauge.setX(x);
         stateGauge.setY(y);
         if(stateGauge.actionId != currentAction) {
            stateGauge.setAction(currentAction);
         }

         AnimationData.pictures = frameSets;
         stateGauge.update();
         stateGauge.paint(graphics);
      }
   }

   private static short getStateActionId(int form, int element) {
      return elements[form][element][16];
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
      // The unchecked cast to T lets a checked throwable escape without a throws clause. The
      // RuntimeException return type only lets callers write throw.
      throw (T) thrown;
   }
}
