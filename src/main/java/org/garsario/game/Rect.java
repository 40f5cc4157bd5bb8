/*
 * Holds a rectangle's position and size, truncating each int argument to a short.
 */
package org.garsario.game;

public final class Rect {
   short x;
   short y;
   short width;
   short height;

   public Rect(int x, int y, int width, int height) {
      this.x = (short)x;
      this.y = (short)y;
      this.width = (short)width;
      this.height = (short)height;
   }
}
