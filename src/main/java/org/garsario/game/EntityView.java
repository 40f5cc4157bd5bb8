/*
 * An actor that only displays an animation. paint draws the current frame of its BoneAnimation,
 * plus an effect 50 pixels higher unless flag 8192 is set. updateState chooses the animation for
 * kind-16 actors from CGame.variables[9] and then advances the frame. Its remaining overrides are
 * empty or return false or null.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class EntityView extends Actor {
   boolean flag = false;

   public EntityView() {
   }

   public EntityView(boolean flag) {
      this.flag = flag;
   }

   @Override
   public final void initState() {
   }

   @Override
   public final void refreshState() {
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // Kind-12 actors are skipped while gameState is 8 or 9, and every other case draws.
      if(12 != CGame.actorKinds[this.props[0]] || CGame.gameState != 8 && CGame.gameState != 9) {
         BoneAnimation sprite = this.getAnimation();
         if(sprite != null) {
            // props[7] chooses the animation and frameCursor[0] the frame. Flag 1 is passed
            // through as drawFrame's last argument.
            sprite.drawFrame(graphics, this.props[7], this.frameCursor[0], x, y, this.hasFlag(1));
            if(!this.hasFlag(8192)) {
               this.paintEffect(graphics, x, y - 50);
            }

            // paint also advances the frame, unless flag 8 or flag 4 is set.
            if(!this.hasFlag(8) && !this.hasFlag(4)) {
               this.loadFrame();
            }
         }

      }
   }

   @Override
   public final boolean updateState() {
      // For kind 16 the animation follows how props[15] compares with variable 9: equal gives 1,
      // less gives 2, greater gives 0.
      if(16 == CGame.actorKinds[this.props[0]]) {
         // Each branch writes only when props[7] differs from the new value, so an unchanged
         // comparison leaves the animation untouched.
         if(this.props[15] == CGame.variables[9] && this.props[7] != 1) {
            this.props[7] = 1;
         } else if(this.props[15] < CGame.variables[9] && this.props[7] != 2) {
            this.props[7] = 2;
         } else if(this.props[7] != 0 && this.props[15] > CGame.variables[9]) {
            this.props[7] = 0;
         }
      }

      this.loadFrame();
      return false;
   }

   @Override
   public final void setSubState(short value) {
   }

   @Override
   public final boolean updateLogic() {
      return false;
   }

   @Override
   public final void syncFacing() {
   }

   @Override
   public final byte[][] getFrameTable() {
      return null;
   }
}
