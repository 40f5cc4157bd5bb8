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
   public final void init() {
   }

   @Override
   public final void enterState() {
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // Kind 12 actors are hidden only in game states 8 and 9.
      if(12 != CGame.actorKinds[this.params[0]] || CGame.gameState != 8 && CGame.gameState != 9) {
         Actor2 sprite = this.getSprite();
         if(sprite != null) {
            sprite.drawFrame(graphics, this.params[7], this.frames[0], x, y, this.hasFlag(1));
            // Flag 8192 hides the status drawn 50 pixels above the actor.
            if(!this.hasFlag(8192)) {
               this.drawStatus(graphics, x, y - 50);
            }

            // The frame advances only when neither flag 8 nor flag 4 is set.
            if(!this.hasFlag(8) && !this.hasFlag(4)) {
               this.nextFrame();
            }
         }

      }
   }

   @Override
   public final boolean update() {
      // For kind 16 the animation follows how params[15] compares with variable 9: equal gives 1,
      // less gives 2, greater gives 0.
      if(16 == CGame.actorKinds[this.params[0]]) {
         if(this.params[15] == CGame.variables[9] && this.params[7] != 1) {
            this.params[7] = 1;
         } else if(this.params[15] < CGame.variables[9] && this.params[7] != 2) {
            this.params[7] = 2;
         } else if(this.params[7] != 0 && this.params[15] > CGame.variables[9]) {
            this.params[7] = 0;
         }
      }

      this.updateAnimation();
      return false;
   }

   @Override
   public final void onHit(short value) {
   }

   @Override
   public final boolean isDead() {
      return false;
   }

   @Override
   public final void onExit() {
   }

   @Override
   public final byte[][] getData() {
      return null;
   }
}
