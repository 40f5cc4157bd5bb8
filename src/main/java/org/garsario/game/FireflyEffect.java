/*
 * Draws ten fireflies that share static state. The first drawFireflies call loads the image,
 * clears the arrays and spawns every firefly on an edge. Each later call draws each firefly, moves
 * it by its velocity and respawns it once either coordinate goes negative. The frame counter
 * alternates between two 12-pixel-wide cells of the image.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FireflyEffect {
   private static Image fireflyImage = null;
   private static int frame = 0;
   // 8.8 fixed-point coordinates and speeds
   private static int[][] positions = new int[10][2];
   private static int[][] velocities = new int[10][2];
   private static int[][] trails = new int[10][2];
   private static boolean initialized = false;

   private static void resetFirefly(int index) {
      // An even roll spawns on the bottom edge at y 240 (61440 >> 8) with a random x from
      // randomInRange(0, 400). Otherwise the firefly spawns on the right edge at x 400 (102400 >>
      // 8) with a random y.
      if(GameUtil.randomInRange(1, 2) % 2 == 0) {
         positions[index][0] = GameUtil.randomInRange(0, 400) << 8;
         positions[index][1] = 61440;
         // Both velocities are negated values between 512 and 2048, which is 2 to 8 pixels per
         // frame (512 >> 8, 2048 >> 8). Fireflies therefore move up and to the left.
         velocities[index][0] = -GameUtil.randomInRange(512, 2048);
         velocities[index][1] = -GameUtil.randomInRange(512, 2048);
      } else {
         positions[index][0] = 102400;
         positions[index][1] = GameUtil.randomInRange(0, 240) << 8;
         velocities[index][0] = -GameUtil.randomInRange(512, 2048);
         velocities[index][1] = -GameUtil.randomInRange(512, 2048);
      }

   }

   public static void drawFireflies(Graphics graphics) {
      if(!initialized) {
         initialized = true;
         if(fireflyImage == null) {
            fireflyImage = GameUtil.loadImageIfMissing("firefly", fireflyImage);
         }

         for(int i = 0; i < 10; ++i) {
            int[] position = positions[i];
            positions[i][1] = 0;
            position[0] = 0;
            int[] velocity = velocities[i];
            velocities[i][1] = 0;
            velocity[0] = 0;
            int[] trail = trails[i];
            trails[i][1] = 0;
            trail[0] = 0;
         }

         for(int i = 0; i < 10; ++i) {
            resetFirefly(i);
         }
      }

      for(int i = 0; i < 10; ++i) {
         // frame % 2 selects the source cell at x 0 or x 12, and >> 8 turns 8.8 coordinates into
         // pixels. Each firefly is drawn before it moves.
         graphics.drawRegion(fireflyImage, frame % 2 * 12, 0, 12, 13, 0, positions[i][0] >> 8, positions[i][1] >> 8, 0);
         positions[i][0] += velocities[i][0];
         positions[i][1] += velocities[i][1];
         // Only the left and top edges are tested, which matches the negative velocities.
         if(positions[i][0] < 0 || positions[i][1] < 0) {
            resetFirefly(i);
         }
      }

      ++frame;
   }
}
