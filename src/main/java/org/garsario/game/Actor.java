/*
 * Abstract base of the game's actors, keeping each actor's state in a short array props (class id
 * at 0, flag bits at 2, state at 3, move type at 4, animation at 6, action at 7, position at 8 and
 * 9, hit box at 10 to 13, sub-state at 15, facing at 16) plus an int stats array, and reading
 * frame data from CGame.animations through frameCursor. setProps must run before the other
 * members, since it installs props, registers the actor with CGame and calls initState.
 * updateState dispatches on the state in props[3]. Movement goes through moveAndCollide, which
 * tests map tiles and then other actors' body rectangles via tryMove, while updateScript can
 * instead place the actor by interpolating keyframes. Static switches flipped by toggleOption are
 * shared by all actors, and checkMoveStep lets animation frame data flip them too.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {

    // subState
    public static final int MOVE_LEFT = 0;
    public static final int MOVE_RIGHT = 1;
    public static final int MOVE_UP = 2;
    public static final int MOVE_DOWN = 3;

    //property
    public static final byte CLASS_ID = 0;
    public static final byte ANIM_ID = 6;

    /**
     * Index 0 is the frame within the current action and index 1 the tick within that frame.
     * setAnimFrame zeroes both, resetFrames parks them on the last tick of the last frame, and
     * loadFrame advances them through BoneAnimation.advance.
     */
    public short[] frameCursor = new short[2];
    /**
     * Reused buffer: fillHitbox overwrites and returns this same array on every call, so a caller
     * that keeps it sees later values.
     */
    private short[] hitBox = new short[4];
    /**
     * -1 means no effect; paintEffect resets it to -1 once CGame.paintEffect reports the effect
     * finished.
     */
    private int effectId = -1;

    /**
     * The boolean switches below are flipped by toggleOption and all cleared by resetOptions.
     */
    public static boolean debugHud = false;
    public static boolean godMode = false;
    public static boolean freeCamera = false;
    public static boolean showBoxes = false;
    public static boolean skipAnim = false;
    public static boolean fastForward = false;
    /**
     * Number of actors sent off by spawn that have not yet arrived; updateAi decrements it only
     * for actors still carrying flag 2048, so each spawn is counted once.
     */
    public static byte activeCount = 0;
    /**
     * While true, CGame.frameInterval is held at 150 instead of 50.
     */
    private static boolean slowMotion = false;
    /**
     * While true, applyMove negates its step, so actors walk opposite to their sub-state
     * direction.
     */
    private static boolean reverseSpeed = false;

    static {
        short[] boxOffset = {-10, -10, 4, 4};
    }

    public static final byte[] codes = new byte[]{2, 3, 4, 7, 8, 9, 15};

    public static short isZeroFlag(short i) {
        return i == 0 ? (short) 1 : (short) 0;
    }

    /**
     * bodyRect holds x values at 0 and 2 and y values at 1 and 3, so both edges on each axis shift
     * by the same amount and the size is kept.
     */
    private void moveBody(int dx, int dy) {
        bodyRect[0] += dx;
        bodyRect[1] += dy;
        bodyRect[2] += dx;
        bodyRect[3] += dy;
    }

    /**
     * Shifts bodyRect by dist along x (axis true) or y, then tests overlap with CGame.mainActor
     * and with CGame.actors from the last index down to index 1; only actors with flag 16 and
     * class flag 2 count. On overlap the shift is undone and true returned; otherwise bodyRect
     * stays at its new place. Example: dist 5 on x moves [10,20,30,40] to [15,20,35,40], and back
     * again if it now overlaps another body.
     */
    private boolean tryMove(boolean axis, int dist) {
        boolean blocked = false;
        // Actors whose class lacks flag 2 have no body and are never blocked by other actors.
        if (!hasClassFlag(2)) {
            return blocked;
        }
        int dx = axis ? dist : 0;
        int dy = axis ? 0 : dist;
        moveBody(dx, dy);
        Actor a = CGame.mainActor;
        boolean hit = a != null && a != this && a.hasFlag(16) && a.hasClassFlag(2) && GameUtil.rectsIntersect(bodyRect, a.bodyRect);
        int i = CGame.actors.length;
        // The pre-decrement means index 0 of CGame.actors is never examined here, and the loop
        // stops at the first overlap.
        while (hit == false && --i > 0) {
            a = CGame.actors[i];
            if (a != null && a != this && (a.hasFlag(16)) && a.hasClassFlag(2)) {
                hit = GameUtil.rectsIntersect(bodyRect, a.bodyRect);
            }

        }
        if (hit) {
            moveBody(axis ? -dist : 0, axis ? 0 : -dist);
            blocked = true;
        }
        return blocked;
    }
    /**
     * Spawn position, copied from props[8] and props[9] in setProps.
     */
    protected short startX;
    public byte[] dataBytes;
    public byte[][] scriptData;
    protected short startY;
    public short subState;// 0 left  1 right 2 up 3 down
    public short direction;
    /**
     * Indices used here: 1 step in pixels, 2 health, 3 maximum health, 4 mana, 5 maximum mana, 6
     * weight.
     */
    public int[] stats;
    /**
     * Set by CGame.checkDeath; updateDeath reads it right after that call.
     */
    public boolean dead;
    /**
     * setState stores the outgoing props[3] here and in lastState, and the incoming one in
     * targetState.
     */
    public int prevState;
    public int targetState;
    /**
     * State number given to spawn; updateAi applies it as the sub-state and facing once the actor
     * arrives or gets stuck.
     */
    public short defaultState;
    /**
     * Consecutive updateAi steps on which moveAndCollide reported both axes blocked; 4 of them end
     * the walk.
     */
    public int stuckCount;

    public abstract byte[][] getFrameTable();

    /**
     * Shared with CGame through setProps; arrays of length 15 have no facing slot 16, which
     * setSubState and syncFacing check before writing.
     */
    public short[] props;
    /**
     * Reset by setState for every actor except a Spawner.
     */
    public short idleTimer;
    public short lastState;
    public byte[][] frameData;
    /**
     * Per-bone states copied from the animation on the first setAngle call and handed to
     * paintStates when the class has flag 4.
     */
    public short[] angles;
    public static boolean active;
    /**
     * Candidate position computed by moveAndCollide; updateAi reads it after the call even when
     * the move was blocked.
     */
    public short gridX, gridY;
    public short targetX, targetY;
    public short facing;
    /**
     * scriptIndex selects a row of CGame.scripts[CGame.sceneIndex], -1 when no script runs;
     * keyIndex is the current 9-byte keyframe in that row.
     */
    int scriptIndex = -1, keyIndex;
    private short[] bodyRect = new short[4];

    public abstract void initState();

    public abstract void refreshState();

    /**
     * Only the four axis directions have an opposite here; any other value, such as the diagonals
     * 4 to 7, gives -1.
     */
    public static final byte oppositeDir(int way) {
        switch (way) {
            case MOVE_LEFT:
                return MOVE_RIGHT;
            case MOVE_RIGHT:
                return MOVE_LEFT;
            case MOVE_UP:
                return MOVE_DOWN;
            case MOVE_DOWN:
                return MOVE_UP;
        }
        return -1;
    }

    public static short notFlag(short i) {
        return i == 0 ? (short) 1 : (short) 0;
    }

    public static short isOne(short b) {
        return b == 1 ? (short) 1 : (short) 0;
    }

    public static short isGreater(int a, int b) {
        return a > b ? (short) 1 : (short) 0;
    }

    /**
     * @return 1 for the right-facing directions 1, 5 and 7, else 0
     */
    public static short isMovingState(short st) {
        switch (st) {
            case 1:
            case 5:
            case 7:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Codes 2 and 9 to 14 flip a switch, 8 vibrates for 400, 15 resets everything, and any other
     * code does nothing. checkMoveStep feeds frame data in here, so animations can fire these
     * codes.
     */
    public static void toggleOption(int option) {
        switch (option) {
            case 2:
                reverseSpeed = !reverseSpeed;
                break;
            case 8:
                CGame.vibrate(1, 400);
                break;
            case 9:
                slowMotion = !slowMotion;
                if (slowMotion) {
                    CGame.frameInterval = 150L;
                } else {
                    CGame.frameInterval = 50L;
                }
                break;
            case 10:
                godMode = !godMode;
                break;
            case 11:
                freeCamera = !freeCamera;
                break;
            case 12:
                showBoxes = !showBoxes;
                break;
            case 13:
                skipAnim = !skipAnim;
                break;
            case 14:
                fastForward = !fastForward;
                break;
            case 15:
                resetOptions();
                break;
        }
    }

    /**
     * frameInterval is restored only if slow motion was on, so an interval set elsewhere is
     * otherwise left alone.
     */
    public static void resetOptions() {
        if (slowMotion) {
            CGame.frameInterval = 50L;
        }
        slowMotion = false;
        godMode = false;
        freeCamera = false;
        showBoxes = false;
        skipAnim = false;
        fastForward = false;
        reverseSpeed = false;
    }

    /**
     * Degrees are stored shifted left by 8, e.g. 90 becomes 23040. When the actor has no animation
     * (props[6] is -1) nothing is stored.
     */
    public final void setAngle(int axis, int degrees, int useScale) {
        if (angles == null) {
            if (props[ANIM_ID] != -1) {
                angles = CGame.animations[props[ANIM_ID]].copyStates();
            }
        }

        if (angles != null) {
            angles[axis] = (short) (degrees << 8);
        }
    }

    /**
     * Clears flag 4096 so loadFrame resumes advancing, then starts the new action in props[7] at
     * frame 0, tick 0.
     */
    public final void setAnimFrame(short i) {
        if (hasFlag(4096)) {
            removeFlag(4096);
        }
        props[7] = i;
        frameCursor[1] = 0;
        frameCursor[0] = 0;
    }

    /**
     * State 100 makes updateState route to updateAi, which walks the actor toward (x, y); flag
     * 2048 marks it as counted in activeCount until it arrives.
     */
    public final void spawn(int x, int y, int t, boolean dir) {
        targetX = (short) x;
        targetY = (short) y;
        defaultState = (short) t;
        stuckCount = 0;
        setState((short) 100);
        addFlag(2048);
        activeCount = (byte) (activeCount + 1);
    }

    /**
     * props is assigned before CGame.registerActor and initState so both can already read it.
     */
    public void setProps(short[] props) {
        this.props = props;
        CGame.registerActor(this);
        startX = this.props[8];
        startY = this.props[9];
        initState();
    }

    /**
     * Frames are drawn flipped unless props has a slot 16 holding a nonzero facing; class flag 4
     * selects bone painting with angles. The effect is drawn 50 above y unless flag 8192 is set.
     */
    public void paint(Graphics g, int x, int y) {
        boolean flip = true;
        BoneAnimation anim = getAnimation();
        if (anim != null) {
            if (hasClassFlag(4)) {
                anim.paintStates(g, props[7], frameCursor[0], x, y, props.length > 16 && props[(byte) 16] != 0 ? false
                        : flip, angles);
            } else {
                anim.drawFrame(g, props[7], frameCursor[0], x, y, props.length > 16 && props[(byte) 16] != 0 ? false
                        : flip);
            }

            if (!hasFlag(8192)) {
                paintEffect(g, x, y - 50);
            }
        }
    }

    /**
     * Skipped for 15-slot props; after storing the sub-state, refreshState lets the subclass
     * react.
     */
    public void setSubState(short b) {
        if (props.length != 15) {
            props[(byte) 15] = b;
            refreshState();
        }
    }

    public int getFrameDelay() {
        return CGame.animations[props[6]].getPriority(props[7], frameCursor[0]);
    }

    public final short getWeight() {
        return (short) stats[6];
    }

    public void setPosition(short x, short y) {
        props[8] = x;
        props[9] = y;
    }

    public abstract boolean updateLogic();

    /**
     * @param way 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7 down-right, -1 moves by x and y
     */
    public final boolean moveAndCollide(int way, int x, int y) {
        boolean collideX = false;
        boolean collideY = false;
        short oldX = props[8];
        gridX = oldX;
        short oldY = props[9];
        gridY = oldY;
        // The layer-1 tile under the actor is emptied while moving and restored with the saved
        // value at the end.
        int back = CGame.map.getTileAtPixel((byte) 1, oldX, oldY);
        CGame.map.setTileAtPixel((byte) 1, oldX, oldY, (byte) -1);
        if (way != -1) {
            int pixels = stats[1];
            switch (way) {
                case 0:
                    // A step is taken only if it stays inside the map, e.g. with a step of 4 an
                    // actor at x 3 does not move left.
                    if (gridX > pixels) {
                        gridX = (short) (gridX - pixels);
                    }
                    break;
                case 1:
                    if (gridX < CGame.map.getWidthPixels() - pixels) {
                        gridX = (short) (gridX + pixels);
                    }
                    break;
                case 2:
                    if (gridY > pixels) {
                        gridY = (short) (gridY - pixels);
                    }
                    break;
                case 3:
                    if (gridY < CGame.map.getHeightPixels() - pixels) {
                        gridY = (short) (gridY + pixels);
                    }
                    break;
                case 4:
                    if (gridY > pixels) {
                        gridY = (short) (gridY - pixels);
                    }
                    if (gridX > pixels) {
                        gridX = (short) (gridX - pixels);
                    }
                    break;
                // Example for way 5 with a step of 4: (100, 50) becomes (104, 46).
                case 5:
                    if (gridY > pixels) {
                        gridY = (short) (gridY - pixels);
                    }
                    if (gridX < CGame.map.getWidthPixels() - pixels) {
                        gridX = (short) (gridX + pixels);
                    }
                    break;
                case 6:
                    if (gridY < CGame.map.getHeightPixels() - pixels) {
                        gridY = (short) (gridY + pixels);
                    }
                    if (gridX > pixels) {
                        gridX = (short) (gridX - pixels);
                    }
                    break;
                case 7:
                    if (gridY < CGame.map.getHeightPixels() - pixels) {
                        gridY = (short) (gridY + pixels);
                    }
                    if (gridX < CGame.map.getWidthPixels() - pixels) {
                        gridX = (short) (gridX + pixels);
                    }
                    break;
            }
        } else {
            gridX = (short) (gridX + x);
            gridY = (short) (gridY + y);
            // Relative moves are pulled 8 pixels inside an edge they reach or cross, e.g. x -3
            // becomes 8, and x 330 on a 320-wide map becomes 312.
            if (gridX <= 0) {
                gridX = (short) 8;
            } else if (gridX >= CGame.map.getWidthPixels()) {
                gridX = (short) (CGame.map.getWidthPixels() - 8);
            }
            if (gridY <= 0) {
                gridY = (short) 8;
            } else if (gridY >= CGame.map.getHeightPixels()) {
                gridY = (short) (CGame.map.getHeightPixels() - 8);
            }
        }
        // A move type of 100 skips the map and body tests.
        int moveTypes = props[(byte) 4];
        if (moveTypes != 100) {
            if (oldX != gridX) {
                // The map is tested first; tryMove runs only when the tile is free, and it also
                // shifts bodyRect on success.
                collideX = CGame.map.isBlocked(gridX, oldY);
                if (!collideX) {
                    collideX = tryMove(true, gridX - oldX);
                }
            }
            if (oldY != gridY) {
                collideY = CGame.map.isBlocked(oldX, gridY);
                if (!collideY) {
                    collideY = tryMove(false, gridY - oldY);
                }
            }
        }

        // An ActionHandler may not leave CGame.viewRect; off screen, both axes count as blocked,
        // and tryMove's shift of bodyRect on a free axis is undone.
        if (this instanceof ActionHandler) {
            if (!GameUtil.isRectOnScreen(gridX, gridY, CGame.viewRect)) {
                if (moveTypes != 100 && hasClassFlag(2)) {
                    moveBody(collideX ? 0 : oldX - gridX, collideY ? 0 : oldY - gridY);
                }
                collideX = collideY = true;
            }
        }
        if (collideX == false) {
            setPosition(gridX, props[9]);
        }
        // setPosition reads props[8] here, which already holds the new x if x was free, so both
        // free axes are applied.
        if (collideY == false) {
            setPosition(props[8], gridY);
        }
        CGame.map
                .setTileAtPixel((byte) 1, oldX, oldY, (byte) back);

        return (!collideX || !collideY);
    }

    public boolean canInteract(Actor a, int type) {
        return true;
    }

    /**
     * Dispatches on the state in props[3] (1, 2, 6, 8 or 100) to the matching hook; other states
     * do nothing here, and the result is always false.
     */
    public boolean updateState() {
        switch (props[(byte) 3]) {
            case 1:
                onDeath();
                break;
            case 2:
                onAttack();
                break;
            case 6:
                onAttacked();
                break;
            case 8:
                onPatrol();
                break;
            case 100:
                updateAi();
                break;
        }
        return false;
    }

    public final short[] fillHitbox() {
        hitBox[0] = props[10];
        hitBox[1] = props[11];
        hitBox[2] = props[12];
        hitBox[3] = props[13];
        return hitBox;
    }

    /**
     * props[2] is a bit set; bits used here are 8 and 16 (16 makes the actor an obstacle in
     * tryMove), 256 and 512, 2048 (spawned), 4096 (held on last frame) and 8192 (no effect
     * painting).
     */
    public final boolean hasFlag(int flag) {
        return (props[(byte) 2] & flag) != 0;
    }

    public final void syncSubState() {
        props[(byte) 15] = subState;
    }

    /**
     * Compares vertical distance only: 50 for an ActionHandler in state 14, otherwise 14. For a
     * Monster, its groundY is used.
     */
    public final boolean isInRange(Actor target) {
        boolean inRange = false;
        if ((this instanceof ActionHandler)
                && ((ActionHandler) this).props[(byte) 3] == 14) {
            inRange = Math.abs((target.props[9]) - (props[9])) <= 50;
        } else {
            if ((target instanceof Monster)) {
                Monster monster = (Monster) target;
                inRange = Math.abs(monster.groundY - (props[9])) <= 14;
            } else {
                inRange = Math.abs((target.props[9]) - (props[9])) <= 14;
            }
        }
        return inRange;
    }

    /**
     * Takes frame box type 2 and mirrors it on x unless both x edges are 0 or the actor has a
     * nonzero facing, then offsets it by the position. Example: [-5, -20, 15, 0] mirrors to [-15,
     * -20, 5, 0].
     */
    public final short[] getBoundingBox() {
        BoneAnimation animation = CGame.animations[props[6]];
        short[] rect = animation.getFrameRect((byte) 2,
                (short) props[7],
                (short) frameCursor[0]);
        if (((rect[0] != 0) || (rect[0] != rect[2])) && (props.length <= 16 || props[(byte) 16] == 0)) {
            int flip = rect[0];
            rect[0] = (short) (-rect[2]);
            rect[2] = (short) (-flip);
        }
        GameUtil.offsetRect(rect, props[8], props[9]);
        return rect;
    }

    public final int getHeight() {
        BoneAnimation animation = CGame.animations[props[6]];
        int height = animation.getHeight((short) props[7]);
        return height;
    }

    /**
     * True when either flag 256 or flag 512 is set.
     */
    public final boolean isBlocked() {
        return hasFlag(256) || hasFlag(512);
    }

    public void onPatrol() {
    }

    /**
     * Health in stats[2] is then clamped to 0 through stats[3], e.g. 8 plus 5 with a maximum of 10
     * gives 10.
     */
    public void addHealth(int healthDelta) {
        stats[2] += healthDelta;
        clampStats();
    }

    /**
     * Nothing is drawn while CGame.gameState is 9 or hp is 0 or less. The bar is 44 wide, centred
     * on the actor's screen x, 20 above the hit area's height over its position; the red fill is
     * hp * 40 / maxHp, e.g. 15 of 60 gives 10. maxHp must not be 0. The clip is reset to 400 by
     * 240 afterwards.
     */
    public final void paintHealthBar(Graphics g, int hp, int maxHp) {
        if ((CGame.gameState != 9) && hp > 0) {
            short[] box = getHitArea();
            int left = (props[8]) - (CGame.cameraX);
            int y = props[9] - CGame.cameraY - (box[3] - box[1]) - 20;
            g.setColor(0x4a3642);
            g.fillRect(left - 22, y - 3, 44, 6);
            g.setColor(0xffdc75);
            g.fillRect(left - 21, y - 2, 42, 4);
            g.setColor(0x4a3642);
            g.fillRect(left - 20, y - 1, 40, 2);
            g.setColor(0xff0000);
            g.fillRect(left - 20, y - 1, hp * 40 / maxHp, 2);
            g.setClip(0, 0, 400, 240);
        }
    }

    /**
     * Sets the move type in props[4] to 0, so moveAndCollide runs its map and body tests again.
     */
    public final void clearMoveFlag(short flag) {
        props[4] = 0;
    }

    /**
     * Returns true only when CGame.checkDeath marks the actor dead during this call. A negative
     * props[5] or KeySequenceScene.initialized skips the check.
     */
    public final boolean updateDeath() {
        if (props[5] >= 0) {
            if (!dead) {
                if (KeySequenceScene.initialized) {
                    return false;
                }
                CGame.checkDeath(this);
                if (dead) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true:有此属性
     */
    public final boolean hasClassFlag(int flag) {
        // Class flags come from CGame.classFlags indexed by the class id in props[0]; bits used
        // here are 1 (no frame advance), 2 (body collision) and 4 (bone painting).
        return (CGame.classFlags[props[0]] & flag) != 0;
    }

    /**
     * Takes frame box type 1 and mirrors it on x whenever the actor has no nonzero facing in slot
     * 16; an x range of 0 to 0 mirrors to itself. The result is then offset by the position.
     */
    public final short[] getHitArea() {
        BoneAnimation animation = CGame.animations[props[6]];
        short[] rect = animation.getFrameRect((byte) 1,
                (short) props[7],
                (short) frameCursor[0]);
        if (((rect[0] == 0) && (rect[0] == rect[2])) || props.length <= 16
                || props[(byte) 16] == 0) {
            int flip = rect[0];
            rect[0] = (short) (-rect[2]);
            rect[2] = (short) (-flip);
        }
        GameUtil.offsetRect(rect, props[8], props[9]);
        return rect;
    }

    public final int getActionValue() {
        BoneAnimation animation = CGame.animations[props[6]];
        return animation.getAnchor(props[7]);
    }

    /**
     * Gives null for a negative animation id or an unloaded animation, after printing a
     * diagnostic; the other accessors here index CGame.animations directly with no such check.
     */
    public final BoneAnimation getAnimation() {
        short actorType = (short) props[ANIM_ID];
        if (actorType < 0) {
            return null;
        }
        if (CGame.animations[actorType] == null) {
            System.out
                    .println(">>ERROR\u951b\u6c2c\u59e9\u9422\u660f\u796b\u5a67\u612d\u75c5\u93c8\u590e\u6d47\u934f\ufffd =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation"
                            + "\n" + "\tactorID=" + props[1] + "\n"
                            + "\tclassID=" + props[0]);
            return null;
        }
        return CGame.animations[actorType];
    }

    public void onAttack() {
    }

    /**
     * The effect is repainted on every call until CGame.paintEffect returns true, which clears it.
     */
    public final void paintEffect(Graphics g, int x, int y) {
        if (effectId != -1) {
            if (CGame.paintEffect(g, (byte) 0, effectId, x,
                    y, false)) {
                setEffect(-1);
            }
        }
    }

    public final void setEffect(int id) {
        if (effectId == id) {
            return;
        }
        effectId = id;
    }

    public final boolean isAtFrameStart() {
        return frameCursor[0] == 0 && frameCursor[1] == 0;
    }

    public final int getTotalFrames() {
        BoneAnimation animation = CGame.animations[props[6]];

        int frames = animation.getDelay(props[7], frameCursor[0]);
        return frames;
    }

    public void onAttacked() {
    }

    public void addGold(int event) {
    }

    /**
     * True only on the first tick of a frame that the animation flags as an end frame.
     */
    public final boolean isAnimEnd() {
        BoneAnimation animation = CGame.animations[props[6]];
        boolean frameEnd = animation.hasFlag(props[7],
                frameCursor[0]);
        return frameCursor[1] == 0 && frameEnd;
    }

    public final int getFrameDuration() {
        BoneAnimation animation = CGame.animations[props[6]];
        return animation.getLayer(props[7],
                frameCursor[0]);
    }

    /**
     * 15-slot props have no facing slot, so facing stays local.
     */
    public void syncFacing() {
        if (props.length == 15) {
            return;
        }
        if (props[(byte) 16] != facing) {
            props[(byte) 16] = facing;
        }
    }

    public final void addFlag(int flag) {
        props[(byte) 2] |= flag;
    }

    /**
     * On the first tick of a frame, the frame's box index goes to toggleOption, so frame data can
     * flip switches or vibrate. The result is true on that tick when the index is 1 to 7.
     */
    public final boolean checkMoveStep() {
        int moveStep = CGame.animations[props[6]]
                .getBoxIndex(props[7], frameCursor[0]);
        if (frameCursor[1] == 0) {
            toggleOption(moveStep);
        }
        return frameCursor[1] == 0 && moveStep > 0 && moveStep < 8;
    }

    public final int getFrameSpeed() {
        int speed = CGame.animations[props[6]]
                .getTotalDuration(props[7]);
        return speed;
    }

    public void onDeath() {
    }

    public final void removeFlag(int flag) {
        props[(byte) 2] &= ~flag;
    }

    public final int getRangeFrames() {
        BoneAnimation animation = CGame.animations[props[6]];
        return animation.getFrameOffset(props[7], frameCursor);
    }

    /**
     * Chooses a direction toward the target, x first, then y, with MOVE_RIGHT once there. Only
     * MOVE_RIGHT gives facing 1. The step itself follows the sub-state in props[15], not this
     * direction.
     */
    public void updateAi() {
        int dir = (props[8]) < targetX ? MOVE_RIGHT
                : ((props[8]) > targetX ? MOVE_LEFT
                : ((props[9]) < targetY ? MOVE_DOWN
                : ((props[9]) > targetY ? MOVE_UP : MOVE_RIGHT)));
        facing = isMovingState((short) dir);
        syncFacing();

        if (!moveAndCollide(props[(byte) 15], 0, 0)) {
            stuckCount++;
        }
        // Clamps an overshoot onto the target, e.g. moving left with a step of 4 from x 102 toward
        // 100 gives gridX 98, so props[8] becomes 100.
        switch (props[(byte) 15]) {
            case MOVE_LEFT:
                if (gridX < targetX) {
                    props[8] = targetX;
                }
                break;
            case MOVE_RIGHT:
                if (gridX > targetX) {
                    props[8] = targetX;
                }
                break;
            case MOVE_UP:
                if (gridY < targetY) {
                    props[9] = targetY;
                }
                break;
            case MOVE_DOWN:
                if (gridY > targetY) {
                    props[9] = targetY;
                }
                break;
        }
        // Stops after 4 blocked steps or on arrival: back to state 0 with the spawn's default
        // state as sub-state and facing.
        if (stuckCount >= 4
                || ((props[8]) == targetX && (props[9]) == targetY)) {
            setState((short) 0);
            setSubState(defaultState);
            facing = isMovingState((short) defaultState);
            syncFacing();
            if (hasFlag(2048)) {
                removeFlag(2048);
                activeCount = (byte) (activeCount - 1);
            }
        }
    }

    /**
     * props[3] is updated before refreshState, so the subclass sees the new state there and the
     * old one in prevState.
     */
    public void setState(short i) {
        targetState = i;
        prevState = props[(byte) 3];
        lastState = (short) props[(byte) 3];
        props[(byte) 3] = i;
        if (!(this instanceof Spawner)) {
            idleTimer = 0;
        }
        refreshState();
    }

    /**
     * Mana in stats[4] is then clamped to 0 through stats[5].
     */
    public final void addMana(int manaChange) {
        stats[4] += manaChange;
        clampStats();
    }

    /**
     * Flag 16 also decides whether other actors collide with this one in tryMove.
     */
    public final void clearActionFlags() {
        removeFlag(16);
        removeFlag(8);
    }

    public final void setActionFlags() {
        addFlag(16);
        addFlag(8);
    }

    /**
     * Parks the cursor on the last tick of the last frame, e.g. 5 frames with a last delay of 3
     * give [4, 2], and sets flag 4096 so loadFrame stops advancing until setAnimFrame clears it.
     * An animation must be loaded.
     */
    public final void resetFrames(boolean dir) {
        BoneAnimation anim = this.getAnimation();
        int numFrames = anim.getFrameCount(props[7]);
        short delay = (short) (anim.getDelay(props[7], numFrames - 1) - 1);
        this.frameCursor[0] = (short) (numFrames - 1);
        this.frameCursor[1] = delay;
        addFlag(4096);
    }

    public final int getWidth() {
        return CGame.animations[props[6]]
                .getWidth(props[7]);
    }

    // Each key frame takes 9 bytes: time (2), animation, parameter, x (2), y (2), flags.
    final void updateScript() {
        byte[][] action = CGame.scripts[CGame.sceneIndex];
        byte[] data = action[scriptIndex];
        int endIndex = data.length / 9;
        int index;
        while (true) {
            index = keyIndex * 9;
            byte flags = data[index + 8];
            if (CGame.scriptTime == CGame.toShort(data[index], data[index + 1])) {
                if (CGame.scriptFrame % 3 == 0) {
                    if (!(this instanceof Trigger)) {
                        // Flag bits 2 or 4 remove the actor as an obstacle (4 also clears flag 8);
                        // bit 1 faces it left, otherwise right.
                        if ((flags & 2) != 2
                                && (flags & 4) != 4) {
                            addFlag(16);
                        } else {
                            removeFlag(16);
                            if ((flags & 4) == 4) {
                                removeFlag(8);
                            }
                        }
                        if ((flags & 1) != 1) {
                            subState = MOVE_RIGHT;
                            syncSubState();
                            facing = MOVE_RIGHT;
                            syncFacing();
                            refreshState();
                        } else {
                            subState = MOVE_LEFT;
                            syncSubState();
                            facing = MOVE_LEFT;
                            syncFacing();
                            refreshState();
                        }
                    }

                    // Flag bit 8 ends the script for this actor before the key's position is
                    // applied.
                    if ((flags & 8) == 8) {
                        scriptIndex = -1;
                        return;
                    }

                    int anim = data[index + 2] & 255;
                    props[8] = CGame.toShort(data[index + 4], data[index + 4 + 1]);
                    props[9] = CGame.toShort(data[index + 6], data[index + 6 + 1]);
                    byte flip = data[index + 3];
                    boolean leftDir = flip >= 0;
                    // For class type 1 the key's parameter byte goes to CGame.scriptParam, with
                    // any negative value passed on as -1.
                    if (CGame.classTypes[props[CLASS_ID]] == 1) {
                        if (leftDir) {
                            CGame.scriptParam = flip;
                        } else {
                            CGame.scriptParam = -1;
                        }
                    }
                    setAnimFrame((short) anim);
                }
                break;
            }
            if (CGame.scriptTime > CGame.toShort(data[data.length - 9], data[data.length - 9
                    + 1])
                    || (CGame.scriptTime > CGame.toShort(data[index],
                    data[index + 1]) && CGame.scriptTime < CGame.toShort(
                    data[index + 9], data[index + 9 + 1]))) {
                break;
            }
            if (CGame.scriptTime < CGame.toShort(data[index], data[index + 1])) {
                keyIndex--;
                // A script time before the first key clears flag 16 and leaves keyIndex at 0.
                if (keyIndex < 0) {
                    removeFlag(16);
                    keyIndex = 0;
                    return;
                }
                continue;
            }
            int scriptTime = CGame.scriptTime;
            int s2 = CGame.toShort(data[index + 9], data[index + 9 + 1]);
            if (scriptTime >= s2) {
                keyIndex++;
            }
        }
        // Key times count script time units and scriptFrame runs 3 per unit. Example: keys at 10
        // and 12 with x 100 and 160, scriptFrame 33: fSize 6, progress 3, x = 100 + 60 * 3 / 6 =
        // 130.
        if (keyIndex < endIndex - 1) {
            short oldX = CGame.toShort(data[index + 4], data[index + 4 + 1]);
            short oldY = CGame.toShort(data[index + 6], data[index + 6 + 1]);
            short nx = CGame.toShort(data[index + 4 + 9], data[index + 4 + 9
                    + 1]);
            short ny = CGame.toShort(data[index + 6 + 9], data[index + 6 + 9
                    + 1]);
            int fSize = (CGame.toShort(data[index + 9], data[index + 9 + 1])
                    - CGame.toShort(data[index], data[index + 1])) * 3;
            int progress = CGame.scriptFrame - CGame.toShort(data[index], data[index + 1]) * 3;
            props[8] = (short) (oldX + (nx - oldX) * progress / fSize);
            props[9] = (short) (progress * (ny - oldY) / fSize + oldY);
        }
    }

    /**
     * Keeps health within 0 to stats[3] and mana within 0 to stats[5].
     */
    public final void clampStats() {
        if (stats[2] < 0) {
            stats[2] = 0;
        } else if (stats[2] > stats[3]) {
            stats[2] = stats[3];
        }
        if (stats[4] < 0) {
            stats[4] = 0;
        } else if (stats[4] > stats[5]) {
            stats[4] = stats[5];
        }
    }

    /**
     * Frames advance only when the class lacks flag 1, the actor is not held on its last frame
     * (flag 4096), and the animation id, action and animation are all valid.
     */
    public final void loadFrame() {
        if (!hasClassFlag(1) && !hasFlag(4096)) {
            short id = props[6];
            short frame = props[7];
            if ((id >= 0) && (frame >= 0)) {
                BoneAnimation anim = CGame.animations[id];
                if (anim != null) {
                    anim.advance(frame, frameCursor);
                }
            }
        }
    }

    /**
     * Uses the current frame's value as a one-off step in stats[1], then restores the old step.
     * With reverseSpeed a value of 6 becomes -6, so a left move adds 6 to x.
     */
    public final void applyMove() {
        short speed = (short) getFrameDuration();
        if (speed != 0) {
            short origStat = (short) stats[(byte) 1];
            stats[1] = reverseSpeed ? (short) -speed : speed;
            moveAndCollide(props[(byte) 15], 0, 0);
            stats[(byte) 1] = origStat;
        }
    }
}
