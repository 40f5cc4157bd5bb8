/*
 * Drives one enemy actor through its whole life: it builds stats from spawn data, moves along a
 * scripted path or through a tick-based chase AI, takes hits and status effects, and pays out
 * experience and drops once it dies. Each tick, updateState first advances any status effect and
 * knockback bounce. It then either steps the scripted pattern (stats[37] == 0) or picks an action
 * from distances and detection boxes around the player and runs the state machine keyed on
 * props[3]. Every state change in this class goes through setState, which reloads the frame and
 * move speed. Damage arrives through canInteract and addHealth, and paint draws the sprite, health
 * bar and overlays from the flags those methods leave.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {
    /**
     * Maps a state number (props[3]) to the animation frame refreshState shows for it. Only entry
     * [0] of each row is read, and states past the end of the table keep their current frame.
     */
    private static short[][] stateAnimTable;
    /**
     * Overlay drawn while health is at or below zero. onPatrol restarts it as the reward animation
     * and waits for it to finish before rolling drops.
     */
    private TimedEffect hitEffect;
    /**
     * Y position the knockback bounce lands on. canInteract records it when a bounce starts, and
     * updateState copies props[9] into it on every tick with no bounce running. onPatrol places
     * drops three pixels below it.
     */
    public short groundY;
    private TimedEffect effectSprite;
    private TimedEffect stateSprite;
    private TimedEffect env2;
    private TimedEffect env3;
    private TimedEffect env4;
    private TimedEffect markEffect;
    /**
     * Selects which status overlay paint draws and which counter logic applies. Type 0 removes
     * health on a timer, type 1 is a one-off burst, type 2 runs env2 then env3, which freezes
     * updateState through chargeFlag; -1 means none.
     */
    private byte effectType;
    /**
     * Length of the current status effect in ticks, and the ticks already spent. paint and
     * updateState raise the counter until it equals the duration, at which point the effect is
     * over. Example: data[9] of 3 with a tickInterval of 10 gives a duration of 30.
     */
    private short effectDuration;
    private short effectCounter;
    /**
     * Health removed each time the effect counter reaches a multiple of CGame.ticksPerSecond while
     * the type 0 overlay is running. canInteract keeps it at 1 or more.
     */
    private short tickDamage;
    /**
     * Knockback bounce: each tick the velocity is added to props[9] and the acceleration to the
     * velocity, until props[9] is back at groundY. canInteract reads both from the current
     * animation (getHeight and getActionValue).
     */
    private short bounceVelocity;
    private short bounceAccel;
    /**
     * Set by strikePlayer only when its latest swing overlapped the player. updateState then
     * leaves frameCursor[1] alone at the animation end.
     */
    private boolean hitPlayer;
    /**
     * Mirrors the type 0 overlay: true while its render call has not reported done, and only then
     * does the effect tick remove health.
     */
    private boolean hitEffectActive;
    private boolean effectActive;
    /**
     * Set while the env3 stage of a type 2 effect is still rendering. While it is set, updateState
     * returns before any movement, and updateLogic falls back to reporting true.
     */
    private boolean chargeFlag;
    private boolean idleFlag;
    /**
     * True from the hit that starts a bounce until the bounce lands. While set, further hits do
     * not restart the bounce, and states 13 and 14 hold off returning to state 1.
     */
    private boolean isBouncing;
    /**
     * Set on an AI tick when the chosen subState is the reverse of the current direction
     * props[15]. States 3 and onDeath then return to state 1 instead of moving.
     */
    private boolean patrolFlag;
    /**
     * Action picked by the AI each tick. 0 is none, 1 to 8 lead to walking in state 2, and 9 to 16
     * cover the same eight directions through state 3. 17 leads to state 8, 18 to states 4 to 6,
     * and 19 to state 24.
     */
    private int actionIndex;
    /**
     * Offset added to 4 when action 18 picks its state. It is drawn from GameUtil.randomInt(3) in
     * the close-range branches and cleared whenever state 1 is left.
     */
    private int patrolTimer;
    /**
     * Behaviour timers (this one and rushTimer, trackTimer, dashTimer, strafeTimer, orbitTimer,
     * jumpTimer) use -1 for idle. A branch in updateState that runs sets its own timer and puts
     * every other timer back to -1, so at most one is non-negative. That branch keeps control
     * until its timer counts below zero.
     */
    private int waitTimer;
    private int rushTimer;
    /**
     * Direction locked in during the early ticks of a strafeTimer run, while that timer is still
     * above 10. It stays -1 until the first such run.
     */
    private int lockedDirection;
    private int trackTimer;
    private int dashTimer;
    private int strafeTimer;
    private int orbitTimer;
    private int jumpTimer;
    /**
     * AI ticks since the last landed hit. canInteract refills stats[15] from stats[14] when more
     * than 5 ticks have passed.
     */
    private int ticksSinceHit;
    /**
     * Extra passes already made over the whole scripted pattern. updateState compares it with
     * stats[36] to decide when the script hands over to the AI.
     */
    private int patternRepeats;
    /**
     * When set, canInteract doubles the incoming damage and addHealth draws the digits with the
     * larger glyph set and wider spacing. The effect tick clears it before calling addHealth, so
     * tick damage is drawn with the normal digits.
     */
    boolean critHit;
    /**
     * Latch so that onPatrol pays experience only once.
     */
    private boolean rewardGiven;
    /**
     * Latch for state 27: the first loop start sets it, and the second moves to state 22 and
     * clears it.
     */
    private boolean patrolComplete;
    /**
     * One row per scripted segment. Column [0] is the row of FlyerDataLoader.byteTable holding
     * dx,dy pairs, [1] the number of times to repeat the segment, [2] the repeats done so far, [3]
     * the next pair index, and [4] the animation frame for the segment. It stays null when
     * props[21] is -1.
     */
    private short[][] patternMeter;
    /**
     * Twelve values computed by initStats. Slots 1 and 3 to 7 seed the live stats, and slot 11 is
     * the experience reward paid in onPatrol.
     */
    private short[] monsterBaseStats;
    public static final short[] rangeBounds;

    /**
     * Starts every behaviour timer at -1 (idle). initState resets them again when the actor is set
     * up.
     */
    public Monster() {
        this.rushTimer = -1;
        this.waitTimer = -1;
        this.strafeTimer = -1;
        this.dashTimer = -1;
        this.trackTimer = -1;
        this.orbitTimer = -1;
        this.jumpTimer = -1;
        this.monsterBaseStats = new short[12];
        this.lockedDirection = -1;
    }

    /**
     * Returns the eight-way direction code pointing from this monster's position (props[8],
     * props[9]) toward the point (n, n2). The angle from GameUtil.computeAngle is bucketed into
     * 32-unit slices that start above 16, and anything at or below 16 or above 240 becomes code 1.
     * Example: an angle of 100 lies in (80, 112] and gives 6. Only n3 == 8 is handled; any other
     * count returns -1.
     */
    private short directionIndex(final int n, final int n2, final int n3) {
        final int computeAngle = GameUtil.computeAngle(n - super.props[8], n2 - super.props[9]);
        short n4 = -1;
        Label_0332:
        {
            // maps the angle towards the target to one of eight directions
            switch (n3) {
                case 8: {
                    if (16 < computeAngle && computeAngle <= 48) {
                        n4 = 7;
                        break;
                    }
                    if (48 < computeAngle && computeAngle <= 80) {
                        n4 = 3;
                        break;
                    }
                    if (80 < computeAngle && computeAngle <= 112) {
                        n4 = 6;
                        break;
                    }
                    if (112 < computeAngle && computeAngle <= 144) {
                        n4 = 0;
                        break;
                    }
                    if (144 < computeAngle && computeAngle <= 176) {
                        n4 = 4;
                        break;
                    }
                    if (176 < computeAngle && computeAngle <= 208) {
                        n4 = 2;
                        break;
                    }
                    if (208 < computeAngle && computeAngle <= 240) {
                        n4 = 5;
                        break;
                    }
                    n4 = 1;
                    break;
                }
                default: {
                    break Label_0332;
                }
            }
        }
        return n4;
    }

    /**
     * Runs each tick of state 24. When isAnimEnd reports true, it fires the bullet type in
     * props[22], mirrored when props[16] is 0, with values taken from the bounding box and
     * props[9]. If props[22] is negative, it falls back to a melee strikePlayer instead. At the
     * next loop start the monster returns to state 1.
     */
    private void fireBullet() {
        if (super.isAnimEnd()) {
            if (super.props[22] >= 0) {
                final short short1 = super.getBoundingBox()[0];
                final short short2 = super.getBoundingBox()[1];
                // The first argument is a readable label built from props[1] and the bullet id.
                // The last value passed is the vertical gap between box value [1] and props[9].
                Bullets.fire("Enemy " + String.valueOf(super.props[1]) + ": bulletID=" + String.valueOf(super.props[22]), super.props[22], super.props[16] == 0, short1, super.props[9], Math.abs(short2 - super.props[9]), this);
            } else {
                this.strikePlayer();
            }
        }
        if (super.isAtFrameStart()) {
            this.setState((short) 1);
        }
    }

    /**
     * Area hit used by states 15, 16 and 20. When the animation ends and checkMoveStep allows it,
     * every ordered actor that passes all the checks below is hit: it is not this monster, is in
     * range, is blocked, is hittable (updateLogic) and overlaps the bounding box. Each such actor
     * gets a subState from comparing x positions, this monster's facing, state
     * getFrameDelay()+13, and a canInteract call with -(stats[6] - 5). Example: stats[6] of 12
     * passes -7. Dynamic actors are then hit through pushOthers.
     */
    private void pushNearby() {
        if (super.isAnimEnd() && this.checkMoveStep()) {
            for (int i = 0; i < CGame.actorCount; ++i) {
                final Actor actor = CGame.actors[CGame.actorOrder[i]];
                if (actor != null && actor != this && this.isInRange(actor) && actor.isBlocked() && actor.updateLogic() && GameUtil.rectsIntersect(super.getBoundingBox(), actor.getHitArea())) {
                    actor.subState = this.isGreater(actor.props[8], super.props[8]);
                    actor.facing = super.props[16];
                    actor.setState((short)(this.getFrameDelay() + 13));
                    actor.canInteract(this, -(super.stats[6] - 5));
                }
            }
            this.pushOthers();
        }
    }

    /**
     * Calls canInteract with zero damage on every dynamic actor that is in range, hittable and
     * overlapping this monster's bounding box. Both strikePlayer and pushNearby end with it, so
     * their swings also reach those actors.
     */
    private void pushOthers() {
        for (int i = 0; i < CGame.dynamicCount; ++i) {
            final Actor actor = CGame.actors[CGame.dynamicOrder[i]];
            if (actor != null && this.isInRange(actor) && actor.updateLogic() && GameUtil.rectsIntersect(super.getBoundingBox(), actor.getHitArea())) {
                actor.canInteract(this, 0);
            }
        }
    }

    /**
     * Melee swing against CGame.player, run at animation end when checkMoveStep agrees. hitPlayer
     * is cleared first and set only when the player is hittable, in range and overlapping, so it
     * always reflects this swing alone. On a hit the player is turned, given state
     * getFrameDelay()+23, and damaged by stats[6] through canInteract. A sound plays when the tile
     * lookup for this monster's frame returns more than 1.
     */
    private void strikePlayer() {
        if (super.isAnimEnd() && this.checkMoveStep()) {
            this.hitPlayer = false;
            if (CGame.player != null && CGame.player.updateLogic() && this.isInRange(CGame.player) && GameUtil.rectsIntersect(super.getBoundingBox(), CGame.player.getHitArea())) {
                CGame.player.subState = this.isGreater((int)CGame.player.props[8], (int)super.props[8]);
                CGame.player.facing = this.isZeroFlag(super.props[16]);
                CGame.player.setState((short)(this.getFrameDelay() + 23));
                final int c = CGame.mapTiles[super.props[6]].getBlend(super.props[7], super.frameCursor[0]);
                CGame.player.canInteract(this, super.stats[6]);
                if (c > 1) {
                    CGame.vibrate(1, 400);
                }
                this.hitPlayer = true;
            }
            this.pushOthers();
        }
    }

    /**
     * Builds a fresh 51-slot stats array from the spawn data in props and resets all behaviour.
     * Detection box sizes, chances, drops and mode fields are copied slot by slot. Because the
     * array is new, every slot not copied here, such as stats[35] and stats[36], starts at 0. A
     * props[21] of -1 starts the AI at once in state stats[38]; otherwise the scripted pattern is
     * loaded and stats[37] stays 0 until it finishes.
     */
    @Override
    public final void initState() {
        super.stats = new int[51];
        super.subState = super.props[15];
        super.facing = super.props[16];
        super.stats[16] = (int)super.props[25];
        super.stats[17] = (int)super.props[26];
        // stats[16] and stats[17] size the first detection box in updateState, the trackTimer
        // branch. A zero or negative size becomes 600 by 200 so that box is never empty.
        if (super.stats[16] <= 0) {
            super.stats[16] = 600;
        }
        if (super.stats[17] <= 0) {
            super.stats[17] = 200;
        }
        super.stats[18] = (int)super.props[27];
        super.stats[19] = (int)super.props[28];
        super.stats[20] = (int)super.props[29];
        super.stats[21] = (int)super.props[30];
        super.stats[22] = (int)super.props[31];
        super.stats[23] = (int)super.props[32];
        super.stats[24] = (int)super.props[33];
        super.stats[25] = (int)super.props[34];
        super.stats[26] = (int)super.props[35];
        super.stats[27] = (int)super.props[36];
        super.stats[28] = (int)super.props[37];
        super.stats[31] = (int)super.props[40];
        super.stats[32] = (int)super.props[41];
        super.stats[29] = (int)super.props[38];
        super.stats[30] = (int)super.props[39];
        super.stats[13] = (int)super.props[23];
        super.stats[33] = (int)super.props[42];
        super.stats[34] = (int)super.props[43];
        super.stats[38] = (int)super.props[44];
        super.stats[39] = (int)super.props[47];
        super.stats[40] = (int)super.props[48];
        super.stats[41] = (int)super.props[49];
        super.stats[42] = (int)super.props[50];
        super.stats[43] = (int)super.props[51];
        super.stats[47] = (int)super.props[52];
        super.stats[44] = (int)super.props[45];
        super.stats[45] = (int)super.props[46];
        super.stats[46] = (int)super.props[55];
        super.stats[48] = (int)super.props[56];
        super.stats[49] = (int)super.props[53];
        // Stored one below props[54]. canInteract checks it against the pet's stats[17] with
        // findCodeIndex to decide whether the pet's bonus reduces damage.
        super.stats[50] = (short)(super.props[54] - 1);
        this.dashTimer = -1;
        this.waitTimer = -1;
        this.rushTimer = -1;
        this.strafeTimer = -1;
        this.trackTimer = -1;
        this.jumpTimer = -1;
        this.orbitTimer = -1;
        // Must run after stats[44] and stats[45] are copied, since initStats reads both to compute
        // the base stats.
        this.initStats();
        // The effect sprites are created once here and later restarted with reinit, so canInteract
        // and onPatrol only reuse them.
        this.hitEffect = new TimedEffect(CGame.effectSprites, (short)66, 0, 0, 0, 0, false, 0, 100);
        this.effectSprite = new TimedEffect(CGame.effectSprites, (short)69, 0, 0, 0, 0, false, 0, 100);
        this.stateSprite = new TimedEffect(CGame.effectSprites, (short)70, 0, 0, 0, 0, false, 0, 100);
        this.env2 = new TimedEffect(CGame.effectSprites, (short)71, 0, 0, 0, 0, false, 0, 100);
        this.env3 = new TimedEffect(CGame.effectSprites, (short)72, 0, 0, 0, 0, false, 0, 100);
        this.env4 = new TimedEffect(CGame.effectSprites, (short)73, 0, 0, 0, 0, false, 0, 100);
        // The mark overlay exists only when stats[49] is 1, and paint checks the same condition
        // before drawing it.
        if (super.stats[49] == 1) {
            this.markEffect = new TimedEffect(CGame.effectSprites, (short)68, 0, 0, 0, 0, false, -1, 100);
        }
        if (super.props[21] != -1) {
            // Each segment copies its byteTable row, repeat limit and frame from tripleTable, and
            // starts with no repeats done and step index 1. The first segment's frame is shown
            // right away, since stats[35] (the current segment) is 0.
            this.patternMeter = new short[FlyerDataLoader.tripleTable[super.props[21]].length][5];
            for (int n = 0; n < this.patternMeter.length; ++n) {
                for (int n2 = 0; n2 < this.patternMeter[0].length; ++n2) {
                    this.patternMeter[n][0] = FlyerDataLoader.tripleTable[super.props[21]][n][0];
                    this.patternMeter[n][1] = FlyerDataLoader.tripleTable[super.props[21]][n][1];
                    this.patternMeter[n][2] = 0;
                    this.patternMeter[n][3] = 1;
                    this.patternMeter[n][4] = FlyerDataLoader.tripleTable[super.props[21]][n][2];
                }
            }
            super.setAnimFrame(this.patternMeter[0][4]);
            super.stats[37] = 0;
        }
        else {
            super.stats[37] = 1;
            super.setState((short)super.stats[38]);
        }
    }

    /**
     * Draws the current frame, mirrored when props[16] is 0, then the health bar and status
     * overlays. In debug, active or free-camera mode it also runs the status-effect tick here (and
     * the whole updateState when props[7] is 11), unless a level-up is pending. The overlay for
     * the current effect type is drawn while the counter is below the duration. The overlay flags
     * are set from each render's result, so they only change while the monster is painted.
     */
    @Override
    public final void paint(final Graphics graphics, final int n, final int n2) {
        final BoneAnimation animation2 = super.getAnimation();
        if (animation2 != null) {
            animation2.drawFrame(graphics, super.props[7], super.frameCursor[0], n, n2, super.props[16] == 0);
            if (Actor.debugHud || Actor.active || Actor.freeCamera) {
                if (!CGame.player.levelUpPending) {
                    if (super.props[7] == 11) {
                        this.updateState();
                    }
                    Actor.active = false;
                    if (this.effectCounter < this.effectDuration) {
                        ++this.effectCounter;
                        if (this.hitEffectActive) {
                            if (this.effectCounter % CGame.ticksPerSecond == 0L) {
                                this.critHit = false;
                                this.addHealth(-this.tickDamage);
                            }
                        }
                        else if (this.chargeFlag) {
                            Actor.active = true;
                        }
                    }
                }
            }
            // Flag 8192, set by onPatrol once the monster is finished, hides the health bar and
            // the effect icon. paintEffect draws 50 pixels above the given y.
            if (!super.hasFlag(8192)) {
                super.paintHealthBar(graphics, super.stats[2], super.stats[3]);
                this.paintEffect(graphics, n, n2 - 50);
            }
            if (this.effectCounter != this.effectDuration) {
                switch (this.effectType) {
                    case 0: {
                        this.hitEffectActive = !this.effectSprite.render(graphics, super.props[8] - CGame.cameraX, super.props[9] - CGame.cameraY, 100);
                        break;
                    }
                    case 1: {
                        this.effectActive = !this.stateSprite.render(graphics, super.props[8] - CGame.cameraX, super.props[9] - CGame.cameraY, 100);
                        // When the burst overlay reports done, duration and counter are both
                        // zeroed. The effect then counts as over, and type 1 has no closing
                        // overlay to draw.
                        if (!this.effectActive) {
                            this.effectDuration = 0;
                            this.effectCounter = 0;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.idleFlag = !this.env2.render(graphics, super.props[8] - CGame.cameraX, super.props[9] - CGame.cameraY, 100);
                        // Type 2 runs in two stages. env2 plays first, and only once it reports
                        // done does env3 play. chargeFlag stays set while env3 has not finished,
                        // which freezes updateState.
                        if (!this.idleFlag) {
                            this.chargeFlag = !this.env3.render(graphics, super.props[8] - CGame.cameraX, super.props[9] - CGame.cameraY, 100);
                            break;
                        }
                        break;
                    }
                }
            }
            else {
                // Once the counter has reached the duration, only type 2 has a closing overlay,
                // env4, which keeps drawing.
                switch (this.effectType) {
                    case 2: {
                        this.env4.render(graphics, super.props[8] - CGame.cameraX, super.props[9] - CGame.cameraY, 100);
                        break;
                    }
                }
            }
            if (super.stats[2] <= 0) {
                this.hitEffect.render(graphics, super.props[8] - CGame.cameraX, super.props[9] - CGame.cameraY, 100);
            }
            if (super.stats[49] == 1) {
                this.markEffect.render(graphics, super.props[8] - CGame.cameraX, super.props[9] - CGame.cameraY, 100);
            }
        }
    }

    /**
     * Says whether this monster can be hit by other actors' swings right now. It is false when
     * stats exist with health below zero, or in states 12 and 26. Otherwise it needs flags 16 and
     * 8, must lack flag 8192, must not be in state 20, 22 or 26, and in states 13 and 14 needs
     * getFrameSpeed() - getRangeFrames() under 8 (under 0 for state 15). When those fail it
     * returns chargeFlag. Example: state 13 with speed 12 and range 3 gives 9, so the monster is
     * not yet hittable.
     */
    @Override
    public final boolean updateLogic() {
        return (super.stats != null && super.stats[2] < 0) || super.props[3] == 12 || super.props[3] == 26 ? false
                : super.hasFlag(16) && super.hasFlag(8) && !super.hasFlag(8192) && super.props[3] != 12
                && (super.props[3] != 13 || super.getFrameSpeed() - super.getRangeFrames() < 8)
                && (super.props[3] != 14 || super.getFrameSpeed() - super.getRangeFrames() < 8)
                && (super.props[3] != 15 || super.getFrameSpeed() - super.getRangeFrames() < 0)
                && super.props[3] != 22 && super.props[3] != 26 && super.props[3] != 20 ? true : this.chargeFlag;
    }

    /**
     * Receives a hit of n from actor and returns true only when the damage was applied and the
     * monster survived. It first starts a knockback bounce if none is running and the animation
     * gives a non-zero height. Then, unless flag 8192 or 16384 is set, it applies damage, may roll
     * an item status effect and updates the stats[15] gauge. With either flag set it only moves to
     * state 12 and returns false.
     */
    @Override
    public final boolean canInteract(final Actor actor, final int n) {
        this.bounceVelocity = (short) super.getHeight();
        this.bounceAccel = (short) super.getActionValue();
        if (!this.isBouncing && this.bounceVelocity != 0) {
            this.isBouncing = true;
            super.props[4] = 100;
            this.groundY = super.props[9];
        }
        boolean b;
        if (!super.hasFlag(8192) && !super.hasFlag(16384)) {
            // A hit during the scripted pattern switches the monster to AI mode, and nothing in
            // this class sets stats[37] back to 0.
            if (super.stats[37] == 0) {
                super.stats[37] = 1;
            }
            // Damage is n minus the reduction in stats[7], minus the pet's stats[0] when
            // findCodeIndex matches, and doubled on a crit. Anything at or below zero still costs
            // 1 health. Example: n of 20, stats[7] of 8, no pet match and a crit give 20 - 8 = 12,
            // doubled to 24.
            int n2 = n - super.stats[7];
            if (CGame.player.pet != null && GameUtil.findCodeIndex(CGame.player.pet.stats[17], super.stats[50]) == 0) {
                n2 -= CGame.player.pet.stats[0];
            }
            if (this.critHit) {
                n2 <<= 1;
            }
            if (n2 <= 0) {
                this.addHealth(-1);
            }
            else {
                this.addHealth(-n2);
            }
            // On death any status effect is dropped, so paint stops drawing it and any freeze from
            // chargeFlag ends.
            if (super.stats[2] <= 0) {
                this.effectType = -1;
                this.effectCounter = 0;
                this.effectDuration = 0;
                this.chargeFlag = false;
                b = false;
            }
            else {
                // stats[22] of the first player holds the key of an item in ownedItems, or -1 for
                // none. item.data[7] is the percent chance for an effect and data[8] selects its
                // type.
                if (CGame.players2[0].stats[22] != -1) {
                    final Item item = (Item)CGame.players2[0].ownedItems.get(String.valueOf(CGame.players2[0].stats[22]));
                    final short n4 = item.data[7];
                    if (n4 != 0 && GameUtil.rollPercent(n4)) {
                        switch (item.data[8]) {
                            case 0: {
                                this.effectSprite.reinit(CGame.effectSprites, (short)69, 0, 0, false, -1);
                                // Type 0 lasts data[9] tick intervals. Each tick removes
                                // item.stats[4] scaled by the chance, with a minimum of 1.
                                // Example: stats[4] of 30 and a chance of 25 give 30 * 25 / 100 =
                                // 7.
                                this.effectDuration = (short)(item.data[9] * CGame.ticksPerSecond);
                                short n5;
                                if ((n5 = (short)(item.stats[4] * n4 / 100)) == 0) {
                                    n5 = 1;
                                }
                                this.tickDamage = n5;
                                this.effectType = 0;
                                break;
                            }
                            case 1: {
                                // The unary minus applies before the shift, so the burst deals
                                // -(item.stats[4]) * 2 at once. Example: stats[4] of 20 removes
                                // 40. The overlay then lasts 10 ticks.
                                this.addHealth(-item.stats[4] << 1);
                                this.stateSprite.reinit(CGame.effectSprites, (short)70, 0, 0, false, 1);
                                this.effectDuration = 10;
                                this.effectType = 1;
                                break;
                            }
                            case 2: {
                                this.env2.reinit(CGame.effectSprites, (short)71, 0, 0, false, 1);
                                this.env3.reinit(CGame.effectSprites, (short)72, 0, 0, false, -1);
                                this.env4.reinit(CGame.effectSprites, (short)73, 0, 0, false, 1);
                                // Type 2 lasts data[10] tick intervals, and its env3 stage freezes
                                // the monster through chargeFlag.
                                this.effectDuration = (short)(item.data[10] * CGame.ticksPerSecond);
                                this.effectType = 2;
                                break;
                            }
                        }
                        // The counter restarts only when the roll succeeds, so a failed roll
                        // leaves any running effect untouched.
                        this.effectCounter = 0;
                    }
                }
                else {
                    // Without an item key, the effect type and tick damage are cleared, but the
                    // counter and duration are kept.
                    this.effectType = -1;
                    this.tickDamage = 0;
                }
                ActionHandler.showDamageText = true;
                // stats[15] works as a gauge. After more than 5 AI ticks without a hit it refills
                // to stats[14], and each hit lowers it by the attacker's stats[6]. Example:
                // stats[14] of 50 and two quick hits from an attacker with stats[6] of 12 leave
                // 26.
                if (this.ticksSinceHit > 5) {
                    super.stats[15] = super.stats[14];
                }
                this.ticksSinceHit = 0;
                super.stats[15] -= actor.stats[6];
                b = true;
            }
        }
        else {
            // A monster already finished (flag 8192) or dying (flag 16384) is put into state 12,
            // so onPatrol keeps running for it.
            this.setState((short)12);
            b = false;
        }
        return b;
    }

    /**
     * This actor type has no per-frame table, so callers get null.
     */
    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    /**
     * Picks the animation frame for the current state. State 100, the updateAi walk, uses frame 1.
     * Other states take the first entry of their stateAnimTable row, and states beyond the table
     * keep the frame they have.
     */
    @Override
    public final void refreshState() {
        if (super.props[3] == 100) {
            super.setAnimFrame((short)1);
        }
        else if (super.props[3] < Monster.stateAnimTable.length) {
            super.setAnimFrame(Monster.stateAnimTable[super.props[3]][0]);
        }
    }

    /**
     * Stores the previous state in prevState, restarts the idle counter, and reapplies the
     * animation and direction before refreshState picks the new frame. Leaving state 1 clears
     * patrolTimer, and entering state 10 forces AI mode. stats[1], the speed passed to
     * moveAndCollide, is reloaded from getWidth() on every change, replacing the value from
     * initStats.
     */
    @Override
    public final void setState(final short n) {
        super.prevState = super.props[3];
        super.props[3] = n;
        super.idleTimer = 0;
        super.syncFacing();
        super.syncSubState();
        switch (super.prevState) {
            case 1: {
                this.patrolTimer = 0;
                break;
            }
        }
        switch (super.props[3]) {
            case 10: {
                super.stats[37] = 1;
                break;
            }
        }
        this.refreshState();
        super.stats[1] = (short)super.getWidth();
    }

    /**
     * Per-tick update that always returns false. The order matters: the status effect advances
     * first, and a frozen monster (chargeFlag) stops right there. Next the bounce moves props[9].
     * Then either the scripted pattern takes one step or, while updateDeath reports false, the AI
     * picks an action and the state machine runs. The last step advances frameCursor[1] at
     * animation end when no swing hit the player.
     */
    @Override
    public final boolean updateState() {
        Actor.active = false;
        // The effect counter rises toward the duration. While the type 0 overlay is running,
        // health drops by tickDamage whenever the counter is a multiple of CGame.ticksPerSecond.
        // Example: a duration of 50 with an interval of 10 deals five ticks of damage.
        if (this.effectCounter < this.effectDuration) {
            ++this.effectCounter;
            if (this.hitEffectActive) {
                if (this.effectCounter % CGame.ticksPerSecond == 0L) {
                    this.critHit = false;
                    this.addHealth(-this.tickDamage);
                }
            }
            else if (this.chargeFlag) {
                Actor.active = true;
                return false;
            }
        }
        // Bounce trace with velocity -6 and acceleration 2: props[9] moves by -6, -4, -2, 0, 2, 4,
        // 6 and is back on groundY on the seventh tick, where it is snapped. An acceleration of 0
        // lands on the first tick. Landing in state 14 moves the monster to state 27.
        if (this.isBouncing) {
            final short[] props = super.props;
            final int n = 9;
            props[n] += this.bounceVelocity;
            this.bounceVelocity += this.bounceAccel;
            if (super.props[9] >= this.groundY || this.bounceAccel == 0) {
                super.props[9] = this.groundY;
                if (super.props[3] == 14) {
                    this.setState((short)27);
                }
                super.props[4] = 0;
                this.isBouncing = false;
            }
        }
        else {
            // While no bounce runs, groundY follows the monster, so the next bounce lands where it
            // started.
            this.groundY = super.props[9];
        }
        // In god mode every monster not in state 12 to 16, 22 or 26 is held in state 1.
        if (Actor.godMode && super.props[3] != 12 && super.props[3] != 13 && super.props[3] != 14 && super.props[3] != 15 && super.props[3] != 16 && super.props[3] != 22 && super.props[3] != 26) {
            this.setState((short)1);
        }
        // Scripted mode: each tick moves the monster by the next dx,dy pair of its segment's
        // byteTable row, read at indices 2k and 2k+1 for step k. Step k starts at 1 and is reset
        // to 1, so this loop does not read the pair at indices 0 and 1.
        if (super.stats[37] == 0) {
            if (super.stats[37] != 1) {
                final short[][] byteTable = FlyerDataLoader.byteTable;
                final short n2 = this.patternMeter[super.stats[35]][0];
                final short n3 = this.patternMeter[super.stats[35]][3];
                final int n4 = n3 << 1;
                final int n5 = super.props[8] + byteTable[n2][n4];
                final int n6 = n3 * 2 + 1;
                final int n7 = super.props[9] + byteTable[n2][n6];
                int n8;
                // The target is clamped into the map. At or below zero it becomes half a tile; at
                // or past the edge it becomes the edge minus half a tile. Example with 16-pixel
                // tiles and a 320-pixel map: x of -3 becomes 8, and x of 330 becomes 312.
                if (n5 <= 0) {
                    n8 = CGame.map.getCellWidth() >> 1;
                }
                else {
                    n8 = n5;
                    if (n5 >= CGame.map.getWidthPixels()) {
                        n8 = CGame.map.getWidthPixels() - (CGame.map.getCellWidth() >> 1);
                    }
                }
                int n9;
                if (n7 <= 0) {
                    n9 = CGame.map.getCellHeight() >> 1;
                }
                else {
                    n9 = n7;
                    if (n7 >= CGame.map.getHeightPixels()) {
                        n9 = CGame.map.getHeightPixels() - (CGame.map.getCellHeight() >> 1);
                    }
                }
                this.setPosition((short)n8, (short)n9);
                final short[] array = this.patternMeter[super.stats[35]];
                final int n10 = 3;
                ++array[n10];
                // A pass over a segment ends once the step index reaches the pair count (row
                // length / 2). The segment repeats until its repeat count reaches column 1, and
                // then the next segment starts with its own frame.
                if (this.patternMeter[super.stats[35]][3] >= byteTable[this.patternMeter[super.stats[35]][0]].length / 2) {
                    final short[] array2 = this.patternMeter[super.stats[35]];
                    final int n11 = 2;
                    ++array2[n11];
                    if (this.patternMeter[super.stats[35]][2] < this.patternMeter[super.stats[35]][1]) {
                        final short[] array3 = this.patternMeter[super.stats[35]];
                        final int n12 = 3;
                        short n13 = 1;
                        array3[n12] = n13;
                    }
                    else {
                        final int[] stats = super.stats;
                        final int n14 = 35;
                        ++stats[n14];
                        // After the last segment, a stats[36] of -1 loops the pattern forever.
                        // Otherwise the whole pattern restarts while stats[36] exceeds
                        // patternRepeats + 1, and then hands over to the AI in state stats[38].
                        // Example: stats[36] of 3 runs it three times (3 > 1, 3 > 2, then 3 > 3
                        // fails), while 0 or 1 runs it once.
                        if (super.stats[35] < this.patternMeter.length) {
                            this.patternMeter[super.stats[35]][2] = 0;
                            super.setAnimFrame(this.patternMeter[super.stats[35]][4]);
                        }
                        else if (super.stats[36] == -1) {
                            super.stats[35] = 0;
                            for (int j = 0; j < this.patternMeter.length; ++j) {
                                for (int k = 0; k < this.patternMeter[0].length; ++k) {
                                    this.patternMeter[j][2] = 0;
                                    final short[] array4 = this.patternMeter[j];
                                    final int n15 = 3;
                                    short n16 = 1;
                                    array4[n15] = n16;
                                }
                            }
                        }
                        else if (super.stats[36] > this.patternRepeats + 1) {
                            super.stats[35] = 0;
                            for (int l = 0; l < this.patternMeter.length; ++l) {
                                for (int n17 = 0; n17 < this.patternMeter[0].length; ++n17) {
                                    this.patternMeter[l][2] = 0;
                                    final short[] array5 = this.patternMeter[l];
                                    final int n18 = 3;
                                    short n19 = 1;
                                    array5[n18] = n19;
                                }
                            }
                            ++this.patternRepeats;
                        }
                        else {
                            super.stats[37] = 1;
                            this.setState((short)super.stats[38]);
                        }
                    }
                }
            }
        }
        else if (!super.updateDeath()) {
            // AI mode runs only while updateDeath reports false. n20 is the distance to the
            // player, from GameUtil.isqrt of the squared offsets, and abs2 is the vertical gap.
            // The close-range tests below need n20 of at most 16 and abs2 of at most 4. Example:
            // offsets of 12 and 3 give 153 under the root, about 12, so they count as close.
            ++super.idleTimer;
            ++this.ticksSinceHit;
            this.actionIndex = 0;
            final int n20 = GameUtil.isqrt(Math.abs((super.props[8] - CGame.player.props[8]) * (super.props[8] - CGame.player.props[8]) + (super.props[9] - CGame.player.props[9]) * (super.props[9] - CGame.player.props[9])));
            Math.abs(super.props[8] - CGame.player.props[8]);
            final int abs2 = Math.abs(super.props[9] - CGame.player.props[9]);
            // When GameUtil.isRectOnScreen reports the position outside CGame.homeRect widened by
            // 10 on each side, every other behaviour is dropped and trackTimer runs. The action is
            // a state 3 move toward the player 80% of the time, otherwise a walk 80% of the time,
            // otherwise action 18.
            if (!GameUtil.isRectOnScreen(super.props[8], super.props[9], new short[] { (short)(CGame.homeRect[0] - 10), CGame.homeRect[1], (short)(CGame.homeRect[2] + 10), CGame.homeRect[3] })) {
                this.dashTimer = -1;
                this.strafeTimer = -1;
                this.waitTimer = -1;
                this.orbitTimer = -1;
                this.rushTimer = -1;
                this.jumpTimer = -1;
                // Timer pattern used by every branch: an idle (-1) timer is set to its length, and
                // a running one counts down. With 15, the branch holds control for the starting
                // tick plus 16 more (15 down to -1).
                if (this.trackTimer < 0) {
                    this.trackTimer = 15;
                }
                else if (this.trackTimer >= 0) {
                    --this.trackTimer;
                }
                final short directionIndex = this.directionIndex(CGame.player.props[8], CGame.player.props[9], 8);
                if (GameUtil.rollChance(80, 100)) {
                    if (CGame.map.isBlocked(super.props[8] + 16, super.props[9]) || CGame.map.isBlocked(super.props[8] - 16, super.props[9])) {
                        this.actionIndex = 2;
                    }
                    switch (directionIndex) {
                        case 0: {
                            this.actionIndex = 11;
                            break;
                        }
                        case 1: {
                            this.actionIndex = 12;
                            break;
                        }
                        case 2: {
                            this.actionIndex = 9;
                            break;
                        }
                        case 3: {
                            this.actionIndex = 10;
                            break;
                        }
                        case 4: {
                            this.actionIndex = 13;
                            break;
                        }
                        case 5: {
                            this.actionIndex = 14;
                            break;
                        }
                        case 6: {
                            this.actionIndex = 15;
                            break;
                        }
                        case 7: {
                            this.actionIndex = 16;
                            break;
                        }
                    }
                }
                else if (GameUtil.rollChance(80, 100)) {
                    switch (directionIndex) {
                        case 0: {
                            this.actionIndex = 3;
                            break;
                        }
                        case 1: {
                            this.actionIndex = 4;
                            break;
                        }
                        case 2: {
                            this.actionIndex = 1;
                            break;
                        }
                        case 3: {
                            this.actionIndex = 2;
                            break;
                        }
                        case 4: {
                            this.actionIndex = 5;
                            break;
                        }
                        case 5: {
                            this.actionIndex = 6;
                            break;
                        }
                        case 6: {
                            this.actionIndex = 7;
                            break;
                        }
                        case 7: {
                            this.actionIndex = 8;
                            break;
                        }
                    }
                }
                else {
                    this.actionIndex = 18;
                }
            }
            else if ((this.trackTimer >= 0 && this.dashTimer < 0 && this.strafeTimer < 0 && this.rushTimer < 0 && this.orbitTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) || GameUtil.rectsIntersect(new short[] { (short)(CGame.player.props[8] - 5), (short)(CGame.player.props[9] - 20), (short)(CGame.player.props[8] + 5), CGame.player.props[9] }, new short[] { (short)(super.props[8] - super.stats[16] / 2), (short)(super.props[9] - super.stats[17] / 2), (short)(super.props[8] + super.stats[16] / 2), (short)(super.props[9] + super.stats[17] / 2) }) && GameUtil.rollPercent(super.stats[28]) && this.dashTimer < 0 && this.strafeTimer < 0 && this.rushTimer < 0 && this.orbitTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) {
                // Each behaviour branch is entered in one of two ways, since && binds tighter than
                // ||. Either its own timer runs while all others are idle, or the player's foot
                // box (x±5, y-20 to y) overlaps a box centred on the monster, a percent roll
                // passes and all timers are idle. Branch order sets priority: trackTimer (box
                // stats[16]×stats[17], chance stats[28]), dashTimer (18/19, 31), orbitTimer
                // (20/21, 32), rushTimer (22/23, 29), strafeTimer (24/25, 30), jumpTimer (26/27,
                // 33).
                if (n20 <= 16 && abs2 <= 4) {
                    this.trackTimer = -1;
                    this.dashTimer = -1;
                    this.strafeTimer = -1;
                    this.rushTimer = -1;
                    this.waitTimer = -1;
                    this.jumpTimer = -1;
                    if (this.orbitTimer < 0) {
                        this.orbitTimer = 1;
                    }
                    else if (this.orbitTimer >= 0) {
                        --this.orbitTimer;
                    }
                    this.actionIndex = 18;
                    this.patrolTimer = GameUtil.randomInt(3);
                }
                else {
                    // If the player is not close, the trackTimer run walks in the player's
                    // direction. If the player is close, the run above was swapped for a one-step
                    // orbitTimer run with action 18 and a random patrolTimer.
                    this.dashTimer = -1;
                    this.strafeTimer = -1;
                    this.rushTimer = -1;
                    this.orbitTimer = -1;
                    this.jumpTimer = -1;
                    this.waitTimer = -1;
                    if (this.trackTimer < 0) {
                        this.trackTimer = 15;
                    }
                    else if (this.trackTimer >= 0) {
                        --this.trackTimer;
                    }
                    switch (this.directionIndex(CGame.player.props[8], CGame.player.props[9], 8)) {
                        case 0: {
                            this.actionIndex = 3;
                            break;
                        }
                        case 1: {
                            this.actionIndex = 4;
                            break;
                        }
                        case 2: {
                            this.actionIndex = 1;
                            break;
                        }
                        case 3: {
                            this.actionIndex = 2;
                            break;
                        }
                        case 4: {
                            this.actionIndex = 5;
                            break;
                        }
                        case 5: {
                            this.actionIndex = 6;
                            break;
                        }
                        case 6: {
                            this.actionIndex = 7;
                            break;
                        }
                        case 7: {
                            this.actionIndex = 8;
                            break;
                        }
                    }
                }
            }
            else if ((this.dashTimer >= 0 && this.trackTimer < 0 && this.strafeTimer < 0 && this.rushTimer < 0 && this.orbitTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) || GameUtil.rectsIntersect(new short[] { (short)(CGame.player.props[8] - 5), (short)(CGame.player.props[9] - 20), (short)(CGame.player.props[8] + 5), CGame.player.props[9] }, new short[] { (short)(super.props[8] - super.stats[18] / 2), (short)(super.props[9] - super.stats[19] / 2), (short)(super.props[8] + super.stats[18] / 2), (short)(super.props[9] + super.stats[19] / 2) }) && GameUtil.rollPercent(super.stats[31]) && this.trackTimer < 0 && this.strafeTimer < 0 && this.rushTimer < 0 && this.orbitTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) {
                this.trackTimer = -1;
                this.strafeTimer = -1;
                this.rushTimer = -1;
                this.orbitTimer = -1;
                this.waitTimer = -1;
                this.jumpTimer = -1;
                if (this.dashTimer < 0) {
                    this.dashTimer = 15;
                }
                else if (this.dashTimer >= 0) {
                    --this.dashTimer;
                }
                // The walk action is chosen from oppositeDir applied to the direction toward the
                // player.
                switch (this.oppositeDir(this.directionIndex(CGame.player.props[8], CGame.player.props[9], 8))) {
                    case 0: {
                        this.actionIndex = 3;
                        break;
                    }
                    case 1: {
                        this.actionIndex = 4;
                        break;
                    }
                    case 2: {
                        this.actionIndex = 1;
                        break;
                    }
                    case 3: {
                        this.actionIndex = 2;
                        break;
                    }
                    case 4: {
                        this.actionIndex = 5;
                        break;
                    }
                    case 5: {
                        this.actionIndex = 6;
                        break;
                    }
                    case 6: {
                        this.actionIndex = 7;
                        break;
                    }
                    case 7: {
                        this.actionIndex = 8;
                        break;
                    }
                }
            }
            else if ((this.orbitTimer >= 0 && this.dashTimer < 0 && this.trackTimer < 0 && this.rushTimer < 0 && this.strafeTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) || GameUtil.rectsIntersect(new short[] { (short)(CGame.player.props[8] - 5), (short)(CGame.player.props[9] - 20), (short)(CGame.player.props[8] + 5), CGame.player.props[9] }, new short[] { (short)(super.props[8] - super.stats[20] / 2), (short)(super.props[9] - super.stats[21] / 2), (short)(super.props[8] + super.stats[20] / 2), (short)(super.props[9] + super.stats[21] / 2) }) && GameUtil.rollPercent(super.stats[32]) && this.dashTimer < 0 && this.trackTimer < 0 && this.rushTimer < 0 && this.strafeTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) {
                // In the orbitTimer branch a close player turns the run into a dashTimer run, and
                // the action stays 0 from the top of this AI step. Otherwise orbitTimer runs from
                // 5 with action 18 and a random patrolTimer.
                if (n20 <= 16 && abs2 <= 4) {
                    this.trackTimer = -1;
                    this.strafeTimer = -1;
                    this.rushTimer = -1;
                    this.orbitTimer = -1;
                    this.waitTimer = -1;
                    this.jumpTimer = -1;
                    if (this.dashTimer < 0) {
                        this.dashTimer = 15;
                    }
                    else if (this.dashTimer >= 0) {
                        --this.dashTimer;
                    }
                }
                else {
                    this.trackTimer = -1;
                    this.dashTimer = -1;
                    this.strafeTimer = -1;
                    this.rushTimer = -1;
                    this.waitTimer = -1;
                    this.jumpTimer = -1;
                    if (this.orbitTimer < 0) {
                        this.orbitTimer = 5;
                    }
                    else if (this.orbitTimer >= 0) {
                        --this.orbitTimer;
                    }
                    this.actionIndex = 18;
                    this.patrolTimer = GameUtil.randomInt(3);
                }
            }
            else if ((this.rushTimer >= 0 && this.dashTimer < 0 && this.orbitTimer < 0 && this.trackTimer < 0 && this.strafeTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) || GameUtil.rectsIntersect(new short[] { (short)(CGame.player.props[8] - 5), (short)(CGame.player.props[9] - 20), (short)(CGame.player.props[8] + 5), CGame.player.props[9] }, new short[] { (short)(super.props[8] - super.stats[22] / 2), (short)(super.props[9] - super.stats[23] / 2), (short)(super.props[8] + super.stats[22] / 2), (short)(super.props[9] + super.stats[23] / 2) }) && GameUtil.rollPercent(super.stats[29]) && this.dashTimer < 0 && this.orbitTimer < 0 && this.trackTimer < 0 && this.strafeTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) {
                this.trackTimer = -1;
                this.dashTimer = -1;
                this.strafeTimer = -1;
                this.orbitTimer = -1;
                this.waitTimer = -1;
                this.jumpTimer = -1;
                // On its first tick the rushTimer run faces the player and starts at 5. Action 17
                // is not remapped below, so that subState holds while state 8 runs.
                if (this.rushTimer < 0) {
                    super.subState = this.directionIndex(CGame.player.props[8], CGame.player.props[9], 8);
                    this.rushTimer = 5;
                }
                else if (this.rushTimer >= 0) {
                    --this.rushTimer;
                }
                this.actionIndex = 17;
            }
            else if ((this.strafeTimer >= 0 && this.dashTimer < 0 && this.rushTimer < 0 && this.orbitTimer < 0 && this.trackTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) || GameUtil.rectsIntersect(new short[] { (short)(CGame.player.props[8] - 5), (short)(CGame.player.props[9] - 20), (short)(CGame.player.props[8] + 5), CGame.player.props[9] }, new short[] { (short)(super.props[8] - super.stats[24] / 2), (short)(super.props[9] - super.stats[25] / 2), (short)(super.props[8] + super.stats[24] / 2), (short)(super.props[9] + super.stats[25] / 2) }) && GameUtil.rollPercent(super.stats[30]) && this.dashTimer < 0 && this.rushTimer < 0 && this.orbitTimer < 0 && this.trackTimer < 0 && this.jumpTimer < 0 && this.waitTimer < 0) {
                if (n20 <= 16 && abs2 <= 4) {
                    this.trackTimer = -1;
                    this.dashTimer = -1;
                    this.strafeTimer = -1;
                    this.rushTimer = -1;
                    this.waitTimer = -1;
                    this.jumpTimer = -1;
                    if (this.orbitTimer < 0) {
                        this.orbitTimer = 1;
                    }
                    else if (this.orbitTimer >= 0) {
                        --this.orbitTimer;
                    }
                    this.actionIndex = 18;
                    this.patrolTimer = GameUtil.randomInt(3);
                }
                else {
                    this.trackTimer = -1;
                    this.dashTimer = -1;
                    this.orbitTimer = -1;
                    this.rushTimer = -1;
                    this.waitTimer = -1;
                    this.jumpTimer = -1;
                    if (this.strafeTimer < 0) {
                        this.strafeTimer = 15;
                    }
                    else if (this.strafeTimer >= 0) {
                        --this.strafeTimer;
                    }
                    // The strafe direction is re-aimed only while the timer is above 10, that is
                    // on the first five ticks of a run (15 to 11). After that it stays locked.
                    if (this.strafeTimer > 10) {
                        this.lockedDirection = this.directionIndex(CGame.player.props[8], CGame.player.props[9], 8);
                    }
                    switch (this.lockedDirection) {
                        case 0: {
                            this.actionIndex = 11;
                            break;
                        }
                        case 1: {
                            this.actionIndex = 12;
                            break;
                        }
                        case 2: {
                            this.actionIndex = 9;
                            break;
                        }
                        case 3: {
                            this.actionIndex = 10;
                            break;
                        }
                        case 4: {
                            this.actionIndex = 13;
                            break;
                        }
                        case 5: {
                            this.actionIndex = 14;
                            break;
                        }
                        case 6: {
                            this.actionIndex = 15;
                            break;
                        }
                        case 7: {
                            this.actionIndex = 16;
                            break;
                        }
                    }
                }
            }
            else if ((this.jumpTimer >= 0 && this.dashTimer < 0 && this.rushTimer < 0 && this.orbitTimer < 0 && this.trackTimer < 0 && this.strafeTimer < 0 && this.waitTimer < 0) || GameUtil.rectsIntersect(new short[] { (short)(CGame.player.props[8] - 5), (short)(CGame.player.props[9] - 20), (short)(CGame.player.props[8] + 5), CGame.player.props[9] }, new short[] { (short)(super.props[8] - super.stats[26] / 2), (short)(super.props[9] - super.stats[27] / 2), (short)(super.props[8] + super.stats[26] / 2), (short)(super.props[9] + super.stats[27] / 2) }) && GameUtil.rollPercent(super.stats[33]) && this.dashTimer < 0 && this.rushTimer < 0 && this.orbitTimer < 0 && this.trackTimer < 0 && this.strafeTimer < 0 && this.waitTimer < 0) {
                this.trackTimer = -1;
                this.dashTimer = -1;
                this.strafeTimer = -1;
                this.rushTimer = -1;
                this.waitTimer = -1;
                this.orbitTimer = -1;
                if (this.jumpTimer < 0) {
                    this.jumpTimer = 5;
                }
                else if (this.jumpTimer >= 0) {
                    --this.jumpTimer;
                }
                // The jumpTimer run faces the player every tick and requests action 19, which
                // leads to state 24 and fireBullet.
                super.subState = this.directionIndex(CGame.player.props[8], CGame.player.props[9], 8);
                this.actionIndex = 19;
            }
            else if (n20 <= 16 && abs2 <= 4) {
                // With no behaviour chosen, a close player starts a dashTimer run and leaves the
                // action at 0.
                this.trackTimer = -1;
                this.strafeTimer = -1;
                this.rushTimer = -1;
                this.orbitTimer = -1;
                this.jumpTimer = -1;
                this.waitTimer = -1;
                if (this.dashTimer < 0) {
                    this.dashTimer = 15;
                }
                else if (this.dashTimer >= 0) {
                    --this.dashTimer;
                }
            }
            else {
                // Fallback: waitTimer counts down from 2 with action 0, so state 1 just waits on
                // idleTimer.
                this.trackTimer = -1;
                this.dashTimer = -1;
                this.strafeTimer = -1;
                this.orbitTimer = -1;
                this.jumpTimer = -1;
                this.rushTimer = -1;
                if (this.waitTimer < 0) {
                    this.waitTimer = 2;
                }
                else if (this.waitTimer >= 0) {
                    --this.waitTimer;
                }
                this.actionIndex = 0;
            }
            // facing follows the direction to the player every tick. Actions 1 to 16 then set
            // subState, and the walk and state 3 actions share a direction per slot (1 and 9 give
            // 2, 2 and 10 give 3, and so on).
            super.facing = super.isMovingState(this.directionIndex(CGame.player.props[8], CGame.player.props[9], 8));
            switch (this.actionIndex) {
                case 1:
                case 9: {
                    super.subState = 2;
                    break;
                }
                case 2:
                case 10: {
                    super.subState = 3;
                    break;
                }
                case 3:
                case 11: {
                    super.subState = 0;
                    break;
                }
                case 4:
                case 12: {
                    super.subState = 1;
                    break;
                }
                case 5:
                case 13: {
                    super.subState = 4;
                    break;
                }
                case 6:
                case 14: {
                    super.subState = 5;
                    break;
                }
                case 7:
                case 15: {
                    super.subState = 6;
                    break;
                }
                case 8:
                case 16: {
                    super.subState = 7;
                    break;
                }
            }
            this.patrolFlag = false;
            // A reversal is any pair where subState is the opposite of the current props[15]: 0
            // and 1, 2 and 3, 4 and 7, or 5 and 6.
            if (super.subState == 2 && super.props[15] == 3) {
                this.patrolFlag = true;
            }
            else if (super.subState == 3 && super.props[15] == 2) {
                this.patrolFlag = true;
            }
            else if (super.subState == 0 && super.props[15] == 1) {
                this.patrolFlag = true;
            }
            else if (super.subState == 1 && super.props[15] == 0) {
                this.patrolFlag = true;
            }
            else if (super.subState == 4 && super.props[15] == 7) {
                this.patrolFlag = true;
            }
            else if (super.subState == 7 && super.props[15] == 4) {
                this.patrolFlag = true;
            }
            else if (super.subState == 5 && super.props[15] == 6) {
                this.patrolFlag = true;
            }
            else if (super.subState == 6 && super.props[15] == 5) {
                this.patrolFlag = true;
            }
            if (super.isAnimEnd()) {
                // applyMove runs once at each animation end, before the state switch below can
                // change props[3].
                super.applyMove();
            }
            // State machine on props[3]. States 0 and 23 wait 40 idle ticks, state 1 turns the
            // action into a state, and states 2 and 3 carry out the moves. States 4 to 8 move and
            // swing at the player, 9 walks and may pick an attack, and 12 and 26 run onPatrol.
            // States 13 and 14 wait for the bounce to land, 15, 16 and 20 sweep nearby actors, and
            // 24 fires.
            switch (super.props[3]) {
                case 0: {
                    if (super.idleTimer > 40) {
                        this.setState((short)1);
                        break;
                    }
                    break;
                }
                case 1: {
                    switch (this.actionIndex) {
                        case 0: {
                            // Idle in state 1 for more than 40 ticks moves to state 2 seventy
                            // percent of the time, otherwise to state 23.
                            if (super.idleTimer > 40) {
                                if (GameUtil.rollChance(70, 100)) {
                                    this.setState((short)2);
                                    break;
                                }
                                this.setState((short)23);
                                break;
                            }
                            break;
                        }
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            // A walk action first only turns the monster. State 2 begins on a
                            // later tick, once props[15] already matches subState.
                            if (super.props[15] != super.subState) {
                                super.syncFacing();
                                super.syncSubState();
                                break;
                            }
                            this.setState((short)2);
                            break;
                        }
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16: {
                            this.setState((short)3);
                            break;
                        }
                        case 17: {
                            this.setState((short)8);
                            break;
                        }
                        case 18: {
                            // patrolTimer picks among the states starting at 4. It was drawn from
                            // GameUtil.randomInt(3) when action 18 was set.
                            this.setState((short)(this.patrolTimer + 4));
                            break;
                        }
                        case 19: {
                            this.setState((short)24);
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    // State 2 hands the move to onDeath, which keeps walking for actions 1 to 8
                    // and redirects the others.
                    this.onDeath();
                    break;
                }
                case 3: {
                    // A reversal ends the move and returns to state 1, where the turn is handled.
                    if (this.patrolFlag) {
                        this.setState((short)1);
                        break;
                    }
                    switch (this.actionIndex) {
                        case 0: {
                            this.setState((short)1);
                            break;
                        }
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            if (super.props[15] != super.subState) {
                                super.syncFacing();
                                super.syncSubState();
                            }
                            this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                            break;
                        }
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16: {
                            if (super.props[15] != super.subState) {
                                super.syncFacing();
                                super.syncSubState();
                            }
                            this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                            break;
                        }
                        case 17: {
                            this.setState((short)8);
                            break;
                        }
                        case 18: {
                            this.setState((short)7);
                            break;
                        }
                        case 19: {
                            this.setState((short)24);
                            break;
                        }
                    }
                    break;
                }
                case 4:
                case 5:
                case 6: {
                    // States 4 to 6 take subState from props[16] through isOne, move, and swing
                    // at animation end. At the next loop start they follow the current action;
                    // actions 17 and 19 switch at once.
                    super.subState = this.isOne(super.props[16]);
                    super.syncSubState();
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    if (super.isAnimEnd()) {
                        this.strikePlayer();
                    }
                    switch (this.actionIndex) {
                        case 0: {
                            if (super.isAtFrameStart()) {
                                this.setState((short)1);
                                break;
                            }
                            break;
                        }
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            if (super.isAtFrameStart()) {
                                this.setState((short)2);
                            }
                            if (super.props[15] != super.subState) {
                                super.syncFacing();
                                super.syncSubState();
                                break;
                            }
                            break;
                        }
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16: {
                            if (super.isAtFrameStart()) {
                                this.setState((short)3);
                            }
                            if (super.props[15] != super.subState) {
                                super.syncFacing();
                                super.syncSubState();
                                break;
                            }
                            break;
                        }
                        case 17: {
                            this.setState((short)8);
                            break;
                        }
                        case 18: {
                            if (super.isAtFrameStart()) {
                                this.setState((short)1);
                                break;
                            }
                            break;
                        }
                        case 19: {
                            this.setState((short)24);
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    if (super.isAtFrameStart()) {
                        this.setState((short)1);
                    }
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    if (super.isAnimEnd()) {
                        this.strikePlayer();
                        break;
                    }
                    break;
                }
                case 8: {
                    if (super.isAtFrameStart()) {
                        this.setState((short)1);
                    }
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    if (super.isAnimEnd()) {
                        this.strikePlayer();
                        break;
                    }
                    break;
                }
                case 9: {
                    // State 9 takes subState from notFlag of the player-facing value. At each
                    // loop start it rolls stats[34]. On success, up to three 30% rolls may pick
                    // state 4 or 5 (both need stats[32]) or state 8 (needs stats[29]), and if all
                    // fail it stays in 9. If stats[34] fails, it returns to state 1.
                    super.subState = super.notFlag(super.isMovingState(this.directionIndex(CGame.player.props[8], CGame.player.props[9], 8)));
                    super.syncSubState();
                    if (super.isAtFrameStart()) {
                        if (GameUtil.rollPercent(super.stats[34])) {
                            if (GameUtil.rollChance(30, 100) && super.stats[32] != 0) {
                                this.setState((short)4);
                            }
                            else if (GameUtil.rollChance(30, 100) && super.stats[32] != 0) {
                                this.setState((short)5);
                            }
                            else if (GameUtil.rollChance(30, 100) && super.stats[29] != 0) {
                                this.setState((short)8);
                            }
                        }
                        else {
                            this.setState((short)1);
                        }
                    }
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    break;
                }
                case 10: {
                    // State 10 ends after 30 idle ticks, or when the player's targetPetIndex is
                    // -1. The player is put back into state 0 at the same time.
                    if (super.idleTimer > 30 || CGame.player.targetPetIndex == -1) {
                        this.setState((short)1);
                        CGame.player.setState((short)0);
                        break;
                    }
                    break;
                }
                case 12:
                case 26: {
                    this.onPatrol();
                    break;
                }
                case 13: {
                    // States 13 and 14 return to state 1 only after the bounce has landed,
                    // snapping to groundY. Until then they keep moving, with getWidth() as the
                    // first step value.
                    if (super.isAtFrameStart()) {
                        if (!this.isBouncing) {
                            super.props[9] = this.groundY;
                            this.setState((short)1);
                        }
                    }
                    this.moveAndCollide(super.props[15], super.getWidth(), super.stats[1]);
                    if (super.isAnimEnd()) {
                        // At animation end, state 13 takes a new speed from the frame duration,
                        // but only when that duration is non-zero.
                        if (super.getFrameDuration() != 0) {
                            super.stats[1] = (short)super.getFrameDuration();
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 14: {
                    if (super.isAtFrameStart()) {
                        if (!this.isBouncing) {
                            super.props[9] = this.groundY;
                            this.setState((short)1);
                        }
                    }
                    this.moveAndCollide(super.props[15], super.getWidth(), super.stats[1]);
                    break;
                }
                case 15: {
                    // States 15 and 19 lead to state 22, while states 16, 17 and 18 lead to state
                    // 27 at the next loop start.
                    if (super.isAtFrameStart()) {
                        this.setState((short)22);
                    }
                    this.pushNearby();
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    break;
                }
                case 16: {
                    if (super.isAtFrameStart()) {
                        this.setState((short)27);
                    }
                    this.pushNearby();
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    break;
                }
                case 17:
                case 18: {
                    if (super.isAtFrameStart()) {
                        this.setState((short)27);
                    }
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    break;
                }
                case 19: {
                    if (super.isAtFrameStart()) {
                        this.setState((short)22);
                    }
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    break;
                }
                case 20: {
                    // State 20 is the one state addHealth does not end at zero health. Its death
                    // is resolved here at the loop start, moving to state 26 with flag 16384.
                    if (super.isAtFrameStart()) {
                        if (super.stats[2] <= 0) {
                            this.setState((short)26);
                            super.addFlag(16384);
                        }
                        else {
                            this.setState((short)22);
                        }
                    }
                    this.pushNearby();
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    break;
                }
                case 22: {
                    if (super.isAtFrameStart()) {
                        this.setState((short)1);
                        break;
                    }
                    break;
                }
                case 23: {
                    if (super.idleTimer > 40) {
                        this.setState((short)1);
                        break;
                    }
                    break;
                }
                case 24: {
                    this.fireBullet();
                    break;
                }
                case 27: {
                    if (super.isAtFrameStart()) {
                        // State 27 needs two loop starts: the first sets patrolComplete, the
                        // second clears it and moves to state 22. The monster swings at every
                        // animation end in between.
                        if (this.patrolComplete) {
                            this.setState((short)22);
                            this.patrolComplete = false;
                            break;
                        }
                        this.patrolComplete = true;
                    }
                    if (super.isAnimEnd()) {
                        this.strikePlayer();
                        break;
                    }
                    break;
                }
                case 100: {
                    // State 100 walks to targetX and targetY through updateAi.
                    this.updateAi();
                    break;
                }
            }
            // frameCursor[1] advances by a whole animation length at each animation end, unless
            // the last strikePlayer connected. hitPlayer keeps the result of that swing until the
            // next strikePlayer call.
            if (super.isAnimEnd() && !this.hitPlayer) {
                final short[] frameCursor = super.frameCursor;
                final int n21 = 1;
                frameCursor[n21] += super.getTotalFrames();
            }
        }
        return false;
    }

    /**
     * Runs while the monster sits in state 12 or 26 after death. The first call pays experience
     * and starts the reward overlay. A later call at a loop start, once that overlay has finished,
     * rolls the drops and sets flag 8192, clearing flags 16 and 8 so updateLogic treats the
     * monster as not hittable. Every call also moves it with the current speed.
     */
    @Override
    public final void onPatrol() {
        if (!this.rewardGiven) {
            // Experience starts at monsterBaseStats[11]. A pet gets half the base added to its
            // stats[15], and the reward grows by the pet's stats[23] percent of the base. Example:
            // a base of 40 and a pet stats[23] of 25 give the pet 20 and a reward of 50, or 100
            // after doubling.
            int n = this.monsterBaseStats[11];
            if (CGame.players2[0].pet != null) {
                final ActionHandler actionHandler = CGame.players2[0];
                actionHandler.pet.stats[15] += n / 2;
                n += CGame.players2[0].pet.stats[23] * this.monsterBaseStats[11] / 100;
            }
            // The reward doubles when ChargeManager slot 1 is both valid and purchased, or when
            // MenuScreen.functionFlags[5] is set.
            if ((ChargeManager.boolValid[1] && ChargeManager.purchased[1]) || MenuScreen.functionFlags[5]) {
                n += n;
            }
            // The full reward goes to CGame.player when the first player's stats[0] minus 15 is
            // below this monster's stats[45], or during a dialog or menu. Otherwise only 1 is
            // given. Example: stats[0] of 30 against stats[45] of 16 pays in full; against 15 it
            // pays 1.
            if (CGame.players2[0].stats[0] - 15 < super.stats[45] || CGame.inDialog || CGame.inMenu) {
                final ActionHandler player = CGame.player;
                player.experience += n;
            }
            else {
                final ActionHandler player2 = CGame.player;
                ++player2.experience;
            }
            this.hitEffect.reinit(CGame.effectSprites, (short)66, 120, 160, false, 1);
            super.idleTimer = 2;
            this.rewardGiven = true;
        }
        else if (super.isAtFrameStart() && this.hitEffect.isFinished()) {
            // Each drop roll adds the first player's stats[32] and the pet's stats[22] to its
            // percent chance.
            int n2 = CGame.players2[0].stats[32];
            if (CGame.players2[0].pet != null) {
                n2 += CGame.players2[0].pet.stats[22];
            }
            int n3 = -1;
            // The drops use stats[39] (marked with stats[14] of 2) and stats[41] (marked with 1),
            // and each is skipped when its id is -1. n3 goes from -1 to 0 when the first drop
            // spawns, so the second is placed (n3 + 1) * 4 pixels to the right. Example: with both
            // spawned, the first sits at x and the second at x + 4.
            if (super.stats[39] != -1 && GameUtil.rollPercent(super.stats[40] + n2)) {
                final Actor newActor = CGame.newActor(JumpingEnemy.frameLow);
                if (newActor instanceof JumpingEnemy) {
                    final JumpingEnemy jumpingEnemy = (JumpingEnemy)CGame.checkedCast(newActor, false);
                    jumpingEnemy.setPosition((short)super.props[8], (short)(this.groundY + 3));
                    jumpingEnemy.props[7] = GameData.articleStats[super.stats[39]][0];
                    jumpingEnemy.stats[14] = 2;
                    jumpingEnemy.stats[15] = super.stats[39];
                    Pet.followers.addElement(jumpingEnemy);
                    ++n3;
                }
            }
            if (GameUtil.rollPercent(super.stats[42] + n2) && super.stats[41] != -1) {
                final Actor newActor2 = CGame.newActor(JumpingEnemy.frameLow);
                if (newActor2 instanceof JumpingEnemy) {
                    final int n4 = n3 + 1;
                    final JumpingEnemy jumpingEnemy2 = (JumpingEnemy)CGame.checkedCast(newActor2, false);
                    if (jumpingEnemy2 != null) {
                        jumpingEnemy2.setPosition((short)(super.props[8] + (n4 << 2)), (short)(this.groundY + 3));
                        jumpingEnemy2.props[7] = GameData.recordStats[super.stats[41]][0];
                        jumpingEnemy2.stats[14] = 1;
                        jumpingEnemy2.stats[15] = super.stats[41];
                        Pet.followers.addElement(jumpingEnemy2);
                    }
                }
            }
            // stats[46] BounceAnimation actors spawn at the same spot when the stats[48] roll
            // passes, and none spawn when stats[46] is 0.
            if (GameUtil.rollPercent(super.stats[48] + n2) && super.stats[46] != 0) {
                for (int i = 0; i < super.stats[46]; ++i) {
                    final Actor newActor3 = CGame.newActor(JumpingEnemy.frameHigh);
                    if (newActor3 instanceof BounceAnimation) {
                        final BounceAnimation bounceAnimation = (BounceAnimation)CGame.checkedCast(newActor3, false);
                        if (bounceAnimation != null) {
                            bounceAnimation.setPosition(super.props[8], (short)(this.groundY + 3));
                            Pet.followers.addElement(bounceAnimation);
                        }
                    }
                }
            }
            super.addFlag(8192);
            super.removeFlag(16);
            super.removeFlag(8);
        }
        this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
    }

    /**
     * Adds n to health (stats[2]), clamps it through clampStats, and shows the absolute value as
     * digit sprites 52 pixels above the monster. Each character c uses frame c - '0' + 41 (+51 on
     * a crit), spaced 15 pixels apart (35 on a crit). Example: n of -27 without a crit shows
     * frames 43 and 48 at x and x + 15. Reaching zero moves to state 12 with flag 16384, except in
     * state 20, which handles this itself.
     */
    @Override
    public final void addHealth(final int n) {
        super.stats[2] += n;
        super.clampStats();
        final String string = String.valueOf(Math.abs(n));
        final int firstFrame = (this.critHit ? 10 : 0) + 41;
        final int n2 = this.critHit ? 35 : 15;
        for (int i = 0; i < string.length(); ++i) {
            Effect.addTimedEffect(CGame.effectSprites, (short)(string.charAt(i) + firstFrame - 48), super.props[8] + i * n2 - CGame.cameraX, super.props[9] - 52 - CGame.cameraY, 0, 0, 0, 0, null, (byte)1);
        }
        if (super.stats[2] <= 0 && super.props[3] != 20) {
            this.setState((short)12);
            super.addFlag(16384);
        }
    }

    /**
     * Carries out the AI's chosen move from state 2. A reversal or action 0 returns to state 1,
     * and walk actions turn if needed and keep moving. The other actions switch to their own
     * states: 3, 8, 4 plus patrolTimer, or 24.
     */
    @Override
    public final void onDeath() {
        if (this.patrolFlag) {
            this.setState((short)1);
        }
        else {
            switch (this.actionIndex) {
                case 0: {
                    this.setState((short)1);
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    if (super.props[15] != super.subState) {
                        super.syncFacing();
                        super.syncSubState();
                    }
                    this.moveAndCollide(super.props[15], super.stats[1], super.stats[1]);
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    this.setState((short)3);
                    break;
                }
                case 17: {
                    this.setState((short)8);
                    break;
                }
                case 18: {
                    this.setState((short)(this.patrolTimer + 4));
                    break;
                }
                case 19: {
                    this.setState((short)24);
                    break;
                }
            }
        }
    }

    /**
     * Moves one step toward (targetX, targetY) in state 100, settling x before y. The direction is
     * 1 while x is below the target, 0 while above it, then 3 while y is below, 2 while above, and
     * 1 once on the target. A change of direction goes through setSubState and restarts the
     * animation.
     */
    @Override
    public final void updateAi() {
        int n;
        if (super.props[8] < super.targetX) {
            n = 1;
        }
        else if (super.props[8] > super.targetX) {
            n = 0;
        }
        else if (super.props[9] < super.targetY) {
            n = 3;
        }
        else if (super.props[9] > super.targetY) {
            n = 2;
        }
        else {
            n = 1;
        }
        if (n != super.props[15]) {
            this.setSubState((short)n);
            super.facing = super.isMovingState((short)n);
            super.syncFacing();
        }
        // A blocked move (moveAndCollide returns false) adds to stuckCount, and four blocked steps
        // end the walk even short of the target.
        if (!this.moveAndCollide(super.props[15], 0, 0)) {
            ++super.stuckCount;
        }
        // When gridX or gridY has gone past the target along the current direction, the position
        // is snapped onto the target so the walk does not overshoot.
        switch (super.props[15]) {
            case 0: {
                if (super.gridX < super.targetX) {
                    super.props[8] = super.targetX;
                    break;
                }
                break;
            }
            case 1: {
                if (super.gridX > super.targetX) {
                    super.props[8] = super.targetX;
                    break;
                }
                break;
            }
            case 2: {
                if (super.gridY < super.targetY) {
                    super.props[9] = super.targetY;
                    break;
                }
                break;
            }
            case 3: {
                if (super.gridY > super.targetY) {
                    super.props[9] = super.targetY;
                    break;
                }
                break;
            }
        }
        if (super.stuckCount < 4 && (super.props[8] != super.targetX || super.props[9] != super.targetY)) {
            return;
        }
        // Arrival, or being stuck, returns the monster to state 1 facing defaultState. A monster
        // holding flag 2048 releases it and lowers Actor.activeCount once.
        this.setState((short)1);
        this.setSubState(super.defaultState);
        super.facing = super.isMovingState(super.defaultState);
        super.syncFacing();
        if (super.hasFlag(2048)) {
            super.removeFlag(2048);
            --Actor.activeCount;
        }
    }

    /**
     * Evaluates a cubic in stats[45] for each of 12 stats, with coefficients from row stats[44] of
     * GameData.unitCategoryData. Each term is divided by 100 on its own, so each term's remainder is
     * dropped. Example: coefficients 1, 2, 30 and 500 with stats[45] of 10 give 1000/100 + 200/100
     * + 300/100 + 500/100 = 20. The sum is then cast to short.
     */
    public final void initStats() {
        final int packOffset = super.stats[45];
        for (int i = 0; i < 12; i++) {
            short a = GameData.unitCategoryData[super.stats[44]][i][0];
            short b = GameData.unitCategoryData[super.stats[44]][i][1];
            short c = GameData.unitCategoryData[super.stats[44]][i][2];
            short d = GameData.unitCategoryData[super.stats[44]][i][3];
            short stat = (short)((a * (packOffset * packOffset * packOffset)) / 100 + (b * (packOffset * packOffset)) / 100 + (c * packOffset) / 100 + (d / 100));
            monsterBaseStats[i] = stat;
        }
        // Health and its maximum both start at base stat 1. stats[6] is the damage strikePlayer
        // deals, and stats[7] the amount canInteract subtracts from each hit. stats[1] is the
        // speed until the next setState reloads it.
        stats[2] = stats[3] = monsterBaseStats[1];
        stats[4] = stats[5] = monsterBaseStats[3];
        stats[6] = monsterBaseStats[4];
        stats[7] = monsterBaseStats[5];
        stats[8] = monsterBaseStats[6];
        stats[1] = monsterBaseStats[7];
    }
    
    static {
        // One row per state number from 0 to 27, and refreshState reads only entry [0]. Several
        // states share a frame: 0 and 1 show 0, 16 and 17 show 15, and 25 to 27 show 24.
        Monster.stateAnimTable = new short[][] { { 0 }, { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, new short[0], { 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 15 }, { 16 }, { 17 }, { 18 }, new short[0], { 20 }, { 21 }, { 22 }, { 24 }, { 24 }, { 24 } };
        rangeBounds = new short[] { 0, 30 };
    }
}
