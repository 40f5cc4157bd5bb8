/*
 * Drives a simple enemy actor. initState seeds stats from props. canInteract takes damage and
 * enters state 6 unless the actor is already in state 6 or 8. onAttacked then chooses state 8 or 0
 * from stats[2]. When an animation ends on a completed move step, onPatrol hits the player and any
 * Monster or Minion whose hit area overlaps this actor's bounding box. At the end of a cycle with
 * stats[2] at or below zero, it may spawn a copy of a JumpingEnemy.
 */
package org.garsario.game;

public final class Minion extends Actor {

    static {
        short[][] frameTable = {
            new short[]{
                0
            },
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[0],
            new short[]{
                1
            },
            new short[0],
            new short[]{
                2
            }
        };
    }

    @Override
    public final void setSubState(short targetId) {
        // Stored in props[15], which initState copies into stats[14] as the id of the actor to
        // copy.
        props[15] = targetId;
    }

    /**
     * Active unless props[3] equals 6 or 8, the codes canInteract and onAttacked pass to setState,
     * or flag 8192 is set.
     */
    @Override
    public final boolean updateLogic() {
        return props[3] != 6 && props[3] != 8 && !hasFlag(8192);
    }

    /**
     * Returns false and takes no damage when props[3] is already 6 or 8; otherwise subtracts the
     * source's weight plus force and enters state 6. Example: weight 20 with force 200 subtracts
     * 220.
     */
    @Override
    public final boolean canInteract(Actor source, int force) {
        boolean result = true;
        if (props[3] != 6 && props[3] != 8) {
            addHealth(-(source.getWeight() + force));
            setState((short) 6);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final void refreshState() {
    }

    /**
     * Acts only at the first frame: goes to state 8 when stats[2], seeded from props[23], is at or
     * below 0, otherwise back to state 0.
     */
    @Override
    public final void onAttacked() {
        if (isAtFrameStart()) if (stats[2] <= 0) setState((short) 8); else setState((short) 0);
    }

    @Override
    public final boolean updateState() {
        // Runs the Actor update only while updateDeath returns false; this method always returns
        // false.
        if (!updateDeath()) {
            super.updateState();
        }
        return false;
    }

    @Override
    public final void syncFacing() {
        // Copies facing into props[16], the slot initState reads into stats[15].
        props[16] = facing;
    }

    @Override
    public final void onPatrol() {
        // Hits are checked only when the animation has ended and checkMoveStep succeeds.
        if (isAnimEnd() && checkMoveStep()) {
            short[] attackBox = getBoundingBox();
            if (CGame.player != null && !CGame.player.hasFlag(8192) && CGame.player.updateLogic() && isInRange(CGame.player) && GameUtil.rectsIntersect(attackBox, CGame.player.getHitArea())) {
                CGame.player.subState = isGreater(CGame.player.props[8], props[8]);
                // The player enters state 23 plus getFrameDelay() and takes force 100; monsters
                // below enter 13 plus that delay and take force 200.
                CGame.player.setState((short) (getFrameDelay() + 23));
                CGame.player.canInteract(this, 100);
            }

            for (int i = 0; i < CGame.actorCount; ++i) {
                Actor other = CGame.findActor(CGame.actorIds[i]);
                if (other != null && !other.hasFlag(8192) && other.updateLogic() && isInRange(other) && GameUtil.rectsIntersect(attackBox, other.getHitArea())) {
                    if (other instanceof Monster) {
                        other.subState = isGreater(other.props[8], props[8]);
                        other.setState((short) (getFrameDelay() + 13));
                        other.canInteract(this, 200);
                    }

                    // Other minions get no explicit state here; their own canInteract sets state
                    // 6.
                    if (other instanceof Minion) {
                        other.subState = isGreater(other.props[8], props[8]);
                        other.canInteract(this, 200);
                    }
                }
            }
        }

        // stats[15] is the spawn chance passed to rollPercent, and stats[14] is the id of the
        // actor to copy; only a JumpingEnemy target is copied.
        if (isAnimEnd() && frameCursor[0] == 1 && stats[2] <= 0 && GameUtil.rollPercent(stats[15])) {
            Actor target = CGame.findActor(stats[14]);
            if (target instanceof JumpingEnemy) {
                JumpingEnemy jumper = ((JumpingEnemy) CGame.spawnCopy(target, false));
                // The copy is placed at this minion's props[8] and at props[9] plus 3.
                jumper.setPosition(props[8], (short) (props[9] + 3));
            }
        }

        // Flag 8192 makes updateLogic return false, and the hit checks in onPatrol skip actors
        // that carry it.
        if (isAtFrameStart()) {
            removeFlag(16);
            removeFlag(8);
            addFlag(8192);
        }

    }

    @Override
    public final void initState() {
        // Sixteen entries cover indices 2, 3, 14 and 15 used here; props[7] gives the starting
        // state.
        stats = new int[16];
        stats[3] = stats[2] = props[23];
        stats[14] = props[15];
        stats[15] = props[16];
        setState(props[7]);
    }
}
