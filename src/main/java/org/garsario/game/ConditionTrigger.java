package org.garsario.game;

public final class ConditionTrigger extends Actor {
   private static byte state;

   @Override
   public final void init() {
      this.values = new int[37];
      this.values[14] = this.params[15];
      this.values[15] = this.params[16];
      this.values[16] = this.params[17];
      this.values[17] = this.params[18];
      this.values[18] = 0;
      this.values[19] = this.params[19];
      // Minutes in params[20] become frame counts: 1 minute at 50 ms a frame gives 60000/50 =
      // 1200; the cast to short wraps past 32767.
      this.values[20] = (short)(this.params[20] * 60000 / CGame.frameMillis);
      this.values[21] = this.params[21];
      this.values[22] = this.params[22];
      this.values[23] = this.params[23];
      this.values[24] = this.params[24];
      this.values[25] = this.params[25];
      this.values[26] = this.params[26];
      this.values[27] = 0;
      this.values[28] = this.params[27];
      this.values[29] = (short)(this.params[28] * 60000 / CGame.frameMillis);
      this.values[30] = this.params[29];
      this.values[31] = this.params[30];
      this.values[32] = this.params[31];
      this.values[33] = this.params[32];
      this.values[34] = this.params[33];
      this.values[35] = this.params[34];
      this.applyFlag(16);
   }

   @Override
   public final boolean isDead() {
      return false;
   }

   @Override
   public final void enterState() {
   }

   @Override
   public final boolean update() {
      // state is static, so every trigger shares it; it is reset on each update.
      state = 0;
      // success conditions: all configured checks must hold
      if(-1 != 0) {
         boolean met = !CGame.player.hasFlag(8192) & true;
         // With all four success checks set to -1 the trigger can never succeed, only fail.
         if(this.values[19] == -1 && this.values[21] == -1 && this.values[23] == -1 && this.values[25] == -1) {
            met = false;
         }

         // Each check is skipped when its id is -1; checks after the first false result are
         // skipped too.
         if(met && this.values[19] != -1) {
            met &= CGame.compare(0, this.values[19], this.values[20]);
         }

         int count;
         if(met && this.values[21] != -1) {
            count = 0;

            // Counts live actors in group one, skipping null slots and actors flagged 8192.
            for(int index = 0; index < CGame.groupOneCount; ++index) {
               Actor actor = CGame.actors[CGame.groupOneIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            met &= CGame.compare(count, this.values[21], this.values[22]);
         }

         int index;
         if(met && this.values[23] != -1) {
            count = 0;

            for(index = 0; index < CGame.groupTwoCount; ++index) {
               Actor actor = CGame.actors[CGame.groupTwoIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            met &= CGame.compare(count, this.values[23], this.values[24]);
         }

         if(met && this.values[25] != -1) {
            count = 0;

            for(index = 0; index < CGame.groupThreeCount; ++index) {
               Actor actor = CGame.actors[CGame.groupThreeIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            met &= CGame.compare(count, this.values[25], this.values[26]);
         }

         // On success the failure checks do not run for this update.
         if(met) {
            state = 1;
            this.activate();
            return true;
         }
      }

      // failure conditions: any configured check is enough
      if(state != 1) {
         // A player flagged 8192 fails the trigger whatever the other checks say.
         boolean failed = CGame.player.hasFlag(8192) | false;
         if(!failed && this.values[28] != -1) {
            failed |= CGame.compare(0, this.values[28], this.values[29]);
         }

         int count;
         if(!failed && this.values[30] != -1) {
            count = 0;

            for(int index = 0; index < CGame.groupOneCount; ++index) {
               Actor actor = CGame.actors[CGame.groupOneIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            failed |= CGame.compare(count, this.values[30], this.values[31]);
         }

         int index;
         if(!failed && this.values[32] != -1) {
            count = 0;

            for(index = 0; index < CGame.groupTwoCount; ++index) {
               Actor actor = CGame.actors[CGame.groupTwoIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            failed |= CGame.compare(count, this.values[32], this.values[33]);
         }

         // One failing check is enough, and later checks are skipped once failed is true.
         if(!failed && this.values[34] != -1) {
            count = 0;

            for(index = 0; index < CGame.groupThreeCount; ++index) {
               Actor actor = CGame.actors[CGame.groupThreeIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            failed |= CGame.compare(count, this.values[34], this.values[35]);
         }

         if(failed) {
            state = -1;
            this.activate();
            return true;
         }
      }

      return false;
   }

   @Override
   public final byte[][] getData() {
      return null;
   }
}
