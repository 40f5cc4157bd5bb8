/*
 * An Actor whose only movement logic walks it toward targetX and targetY, settling x before y, one
 * step per update while props[3] is 100. It draws the current frame of animation props[7],
 * mirrored according to props[16] when that slot exists and to flag 1 otherwise. Reaching the
 * goal, or four failed moves, returns it to state 0 and its default sub-state.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {

    public Enemy() {
        moveDirection = 0;
    }

    /**
     * stats[1] starts at the width, and props[16] records at creation whether flag 1 was set, with
     * 0 meaning set.
     */
    @Override
    public final void initState() {
        stats = new int[14];
        stats[1] = (short)getWidth();
        if(props.length > 16)
            if(hasFlag(1))
                props[16] = 0;
            else
                props[16] = 1;
    }

    @Override
    public final void paint(Graphics g, int i, int j) {
        BoneAnimation animation = getAnimation();
        if(animation != null) {
            // Mirrors when props[16] is 0, that is, when flag 1 was set at initState; without that
            // slot, flag 1 is read on every frame.
            boolean flag = props.length > 16 ? props[16] == 0 : hasFlag(1);
            animation.drawFrame(g, props[7], frameCursor[0], i, j, flag);
            // The effect is drawn 50 pixels above the position unless flag 8192 is set.
            if(!hasFlag(8192))
                paintEffect(g, i, j - 50);
        }
    }

    @Override
    public final boolean updateLogic() {
        return false;
    }

    @Override
    public final boolean canInteract(Actor actor, int i) {
        return false;
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final void refreshState() {
        // State 100 shows row 1 of frameTable; other states use the row that matches props[3].
        if(props[3] == 100)
            super.setAnimFrame(frameTable[1][0]);
        else
            super.setAnimFrame(frameTable[props[3]][0]);
    }

    @Override
    public final boolean updateState() {
        // stats[1] takes the frame's duration each time an animation ends with a nonzero one.
        if(isAnimEnd() && getFrameDuration() != 0)
            stats[1] = (short)getFrameDuration();
        // The AI runs only while updateDeath returns false and the state is 100.
        if(!updateDeath()) {
            switch(props[3]) {
            case 100:
                updateAi();
                break;
            }
        }
        return false;
    }

    @Override
    public final void updateAi() {
        // Directions: 1 raises props[8], 0 lowers it, 3 raises props[9] and 2 lowers it; x is
        // settled before y, and 1 is kept when both already match.
        moveDirection = 1;
        if(props[8] < targetX)
            moveDirection = 1;
        else
        if(props[8] > targetX)
            moveDirection = 0;
        else
        if(props[9] < targetY)
            moveDirection = 3;
        else
        if(props[9] > targetY)
            moveDirection = 2;
        if(moveDirection != props[15])
            setSubState(moveDirection);
        facing = isMovingState(moveDirection);
        syncFacing();
        stats[1] = 8;
        // A blocked move only counts toward the four-failure limit; the goal check below runs
        // either way.
        if(!moveAndCollide(props[15], 0, 0))
            stuckCount++;
        // snap the goal once the grid position has passed it
        switch(props[15]) {
        case 0:
            if(gridX < targetX)
                props[8] = targetX;
            break;

        case 1:
            if(gridX > targetX)
                props[8] = targetX;
            break;

        case 2:
            if(gridY < targetY)
                props[9] = targetY;
            break;

        case 3:
            if(gridY > targetY)
                props[9] = targetY;
            break;
        }
        // When it stops while flag 2048 is set, the flag is cleared and activeCount drops by one.
        if(stuckCount >= 4 || props[8] == targetX && props[9] == targetY) {
            setState((short)0);
            setSubState(defaultState);
            facing = isMovingState(defaultState);
            syncFacing();
            if(hasFlag(2048)) {
                removeFlag(2048);
                activeCount--;
            }
        }
    }

    private static short frameTable[][] = {
        {
            0
        }, {
            1
        }, {
            0
        }, {
            3
        }, {
            4
        }, {
            5
        }, {
            6
        }, {
            7
        }, {
            8
        }, {
            10
        }, {
            11
        }, {
            12
        }, {
            13
        }, {
            14
        }, {
            15
        }
    };
    /**
     * Last direction chosen by updateAi, from 0 to 3.
     */
    private byte moveDirection;
}
