/*
 * Checks success and failure conditions on each update and reports the outcome through the shared
 * static state. Success needs every configured check to hold, and failure needs only one. A check
 * is unused when its first stats slot is -1. Each check compares either zero or the number of live
 * actors in one of three groups, meaning present and without flag 8192, against two configured
 * stats values via CGame.compare. On an outcome it sets state to 1 or -1, calls setActionFlags and
 * returns true.
 */
package org.garsario.game;

public final class ConditionTrigger extends Actor {
   /**
    * Static, so all instances share it. It is 0 while undecided, 1 after success and -1 after
    * failure, and it is reset to 0 at the start of every updateState.
    */
   private static byte state;

   @Override
   public final void initState() {
      // Success checks use stats[19..26] and failure checks use stats[28..35]. stats[18] and
      // stats[27] start at 0.
      this.stats = new int[37];
      this.stats[14] = this.props[15];
      this.stats[15] = this.props[16];
      this.stats[16] = this.props[17];
      this.stats[17] = this.props[18];
      this.stats[18] = 0;
      this.stats[19] = this.props[19];
      // Minutes in props[20] become frame counts: 1 minute at 50 ms a frame gives 60000/50 =
      // 1200; the cast to short wraps past 32767.
      this.stats[20] = (short)(this.props[20] * 60000 / CGame.frameMillis);
      this.stats[21] = this.props[21];
      this.stats[22] = this.props[22];
      this.stats[23] = this.props[23];
      this.stats[24] = this.props[24];
      this.stats[25] = this.props[25];
      this.stats[26] = this.props[26];
      this.stats[27] = 0;
      this.stats[28] = this.props[27];
      // This is the same minutes-to-frames conversion as stats[20], applied to the failure check's
      // limit, with the same short wrap.
      this.stats[29] = (short)(this.props[28] * 60000 / CGame.frameMillis);
      this.stats[30] = this.props[29];
      this.stats[31] = this.props[30];
      this.stats[32] = this.props[31];
      this.stats[33] = this.props[32];
      this.stats[34] = this.props[33];
      this.stats[35] = this.props[34];
      this.removeFlag(16);
   }

   @Override
   public final boolean updateLogic() {
      return false;
   }

   @Override
   public final void refreshState() {
   }

   @Override
   public final boolean updateState() {
      state = 0;
      // success conditions: all configured checks must hold
      if(-1 != 0) {
         // The & true leaves the value unchanged: success is only possible while the player lacks
         // flag 8192.
         boolean met = !CGame.player.hasFlag(8192) & true;
         // When all four success checks are disabled, met is forced false, so a trigger configured
         // with no success checks can only fail.
         if(this.stats[19] == -1 && this.stats[21] == -1 && this.stats[23] == -1 && this.stats[25] == -1) {
            met = false;
         }

         // Each met && guard skips the remaining checks once one has failed.
         if(met && this.stats[19] != -1) {
            met &= CGame.compare(0, this.stats[19], this.stats[20]);
         }

         int count;
         if(met && this.stats[21] != -1) {
            count = 0;

            // Null slots and actors flagged 8192 are not counted. For example, 5 ids with one null
            // and one flagged give a count of 3.
            for(int index = 0; index < CGame.groupOneCount; ++index) {
               Actor actor = CGame.actors[CGame.groupOneIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            met &= CGame.compare(count, this.stats[21], this.stats[22]);
         }

         int index;
         // This is the same count over group two, compared with stats[23] and stats[24].
         if(met && this.stats[23] != -1) {
            count = 0;

            for(index = 0; index < CGame.groupTwoCount; ++index) {
               Actor actor = CGame.actors[CGame.groupTwoIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            met &= CGame.compare(count, this.stats[23], this.stats[24]);
         }

         // Group three is checked against stats[25] and stats[26].
         if(met && this.stats[25] != -1) {
            count = 0;

            for(index = 0; index < CGame.groupThreeCount; ++index) {
               Actor actor = CGame.actors[CGame.groupThreeIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            met &= CGame.compare(count, this.stats[25], this.stats[26]);
         }

         if(met) {
            state = 1;
            this.setActionFlags();
            return true;
         }
      }

      // failure conditions: any configured check is enough
      if(state != 1) {
         // The | false leaves the value unchanged: the player having flag 8192 is enough for
         // failure on its own.
         boolean failed = CGame.player.hasFlag(8192) | false;
         // Each !failed guard stops evaluation at the first check that holds.
         if(!failed && this.stats[28] != -1) {
            failed |= CGame.compare(0, this.stats[28], this.stats[29]);
         }

         int count;
         if(!failed && this.stats[30] != -1) {
            count = 0;

            for(int index = 0; index < CGame.groupOneCount; ++index) {
               Actor actor = CGame.actors[CGame.groupOneIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            failed |= CGame.compare(count, this.stats[30], this.stats[31]);
         }

         int index;
         // The group-two failure count is compared with stats[32] and stats[33].
         if(!failed && this.stats[32] != -1) {
            count = 0;

            for(index = 0; index < CGame.groupTwoCount; ++index) {
               Actor actor = CGame.actors[CGame.groupTwoIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            failed |= CGame.compare(count, this.stats[32], this.stats[33]);
         }

         // The group-three failure count is compared with stats[34] and stats[35].
         if(!failed && this.stats[34] != -1) {
            count = 0;

            for(index = 0; index < CGame.groupThreeCount; ++index) {
               Actor actor = CGame.actors[CGame.groupThreeIds[index]];
               if(actor != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            failed |= CGame.compare(count, this.stats[34], this.stats[35]);
         }

         if(failed) {
            state = -1;
            this.setActionFlags();
            return true;
         }
      }

      // With neither outcome, state stays 0 and the caller gets false.
      return false;
   }

   @Override
   public final byte[][] getFrameTable() {
      return null;
   }
}
