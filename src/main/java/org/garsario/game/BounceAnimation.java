/*
 * Drives a gold pickup through states held in props[3]. refreshState seeds a random launch for
 * state 1, and updateState moves the pickup along that arc until it is back at its launch y, then
 * switches to state 0. After 400 idle ticks updateState switches to state 2, where paint blinks it
 * before it is hidden with flag 8192. tick pays the gold that initState copied into stats[14] and
 * moves to state 3.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class BounceAnimation extends JumpingEnemy {
   private int speed;
   private int accel;
   private int targetY;
   private int dir = 2;

   @Override
   public final void initState() {
      // stats needs 15 slots so index 14 can hold the gold amount taken from props[15].
      this.stats = new int[15];
      this.stats[14] = this.props[15];
      this.setAnimFrame((short)0);
      this.props[3] = 0;
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      switch(this.props[3]) {
      case 0:
         super.paint(graphics, x, y);
         return;
      case 1:
         super.paint(graphics, x, y);
         return;
      // Case 2 falls through to an empty default on purpose; drawing every third idleTimer tick gives
      // the blink.
      case 2:
         // blink while disappearing
         if(this.idleTimer % 3 == 0) {
            super.paint(graphics, x, y);
         }
      default:
      }
   }

   @Override
   public final void tick(ActionHandler handler) {
      handler.addGold(this.stats[14]);
      CGame.pickupCounter = 0;
      this.removeFlag(16);
      this.setState((short)3);
   }

   @Override
   public final void refreshState() {
      if(this.props[3] == 1) {
         idleTicks = 0;
         int roll = GameUtil.randomInt(9);
         // The same roll feeds speed and the drift sign. For example, a roll of 4 gives speed -14,
         // so y changes by -14, -12, -10 and so on, turning back once accel makes speed positive.
         this.speed = roll - 18;
         this.accel = 2;
         int drift = GameUtil.randomInt(5);
         // A roll above 4 uses drift as it is and any other roll negates it, so the pickup can
         // drift either way along x.
         this.dir = roll > 4?drift:-drift;
         // targetY remembers the launch y, and landing is checked against it. With zero speed it
         // keeps its previous value.
         if(this.speed != 0) {
            this.targetY = this.props[9];
         }
      }

      if(3 != this.props[3]) {
         this.setAnimFrame((short)0);
      }

   }

   @Override
   public final boolean updateState() {
      // The props[3] != 2 check stops setState from being called again on every tick after the
      // 400-tick limit.
      if(idleTicks >= 400 && this.props[3] != 2) {
         this.setState((short)2);
      }

      idleTicks++;
      switch(this.props[3]) {
      case 1:
         // A step is taken only while the next y stays at 0 or above.
         if(this.props[9] + this.speed >= 0) {
            this.props[8] -= this.dir;
            this.props[9] += this.speed;
            this.speed += this.accel;
         }

         // Landing clamps y exactly to the launch y, so an overshoot such as 3 pixels past it is
         // removed.
         if(this.props[9] >= this.targetY) {
            this.props[9] = (short)this.targetY;
            this.setState((short)0);
         }
         break;
      case 2:
         // The idleTimer must exceed 10 and the animation must finish before the object is hidden and
         // flagged.
         if(this.idleTimer++ > 10 && this.isAtFrameStart()) {
            this.removeFlag(16);
            this.removeFlag(8);
            this.addFlag(8192);
         }
      default:
      }

      return false;
   }
}
