/*
 * Player character that holds class stats, equipment, bag, pets and skills, and runs both the
 * field walking mode and the battle mode. Stats come from recalcStats: per-level growth tables,
 * plus equipped items, plus mastered skills. Each tick updateState runs advanceCombos, then
 * pollInput, which turn key presses into actionState. That value then drives the
 * setState/updateState state machine held in props[3]. performAttacks applies hits and leaves
 * static flags such as critPending, normalHitPending, hitX and hitY, which the next paint turns
 * into HUD effects. setActive switches between field mode (inField) and battle mode, and the two
 * modes use different update and paint branches.
 */
package org.garsario.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionHandler extends Actor {
    /**
     * Panel, blink and mark images are loaded once by setActive(true) and kept in statics. Only
     * the field alert states in paint draw them.
     */
    private static Image panelImage;
    private static Image blinkImage;
    private static Image markImage;
    /**
     * Set outside this class. The next battle paint reads it and clears it, and draws the current
     * rage level as digit sprites.
     */
    static boolean showDamageText;
    /**
     * Each hit in performAttacks sets exactly one of critPending and normalHitPending and stores
     * the target position in hitX/hitY. paint spawns the matching bubble only once its HUD slot (5
     * or 7) has finished, then clears the flag.
     */
    private static boolean critPending;
    private static boolean normalHitPending;
    private static boolean skillEffectPending;
    /**
     * Counts battle paints since the last level-up. Because it is reset to 0 there, levelUpPending
     * can only clear on a later frame.
     */
    private static int levelUpTicks;
    private static int hitX;
    private static int hitY;
    /**
     * Identity table: row i holds frame i for states 0 to 43. refreshState uses it to pick the
     * animation frame for the current state.
     */
    private static short[][] HEART_ATTRIBUTES = {new short[]{0}, new short[]{1}, new short[]{2}, new short[]{3}, new short[]{4}, new short[]{5}, new short[]{6}, new short[]{7}, new short[]{8}, new short[]{9}, new short[]{10}, new short[]{11}, new short[]{12}, new short[]{13}, new short[]{14}, new short[]{15}, new short[]{16}, new short[]{17}, new short[]{18}, new short[]{19}, new short[]{20}, new short[]{21}, new short[]{22}, new short[]{23}, new short[]{24}, new short[]{25}, new short[]{26}, new short[]{27}, new short[]{28}, new short[]{29}, new short[]{30}, new short[]{31}, new short[]{32}, new short[]{33}, new short[]{34}, new short[]{35}, new short[]{36}, new short[]{37}, new short[]{38}, new short[]{39}, new short[]{40}, new short[]{41}, new short[]{42}, new short[]{43}};
    /**
     * Static, so every instance shares it. setState sets it to 40 on skill, hurt and death states.
     * Each battle tick lowers it by one, and updateLogic reports the player as not hittable while
     * it is above 0.
     */
    private static int hitLockTimer = -1;
    // Column indices of skillSlots rows: step, priority, counter, hold flag, action, timeout
    private static int STATUS_BASE = 0;
    private static int STATUS_SPEED = 1;
    private static int STATUS_HUNGER = 2;
    private static int STATUS_BLEED = 3;
    private static int STATUS_INTENSITY = 4;
    private static int STATUS_TIMEOUT = 5;
    /**
     * equipItem's return value indexes EQUIP_MESSAGES: 0 equipped, 1 level too low, 2 class not
     * allowed, 3 already equipped.
     */
    public static final String[] EQUIP_MESSAGES = {"Item equiped", "Level is too low", "You're not allowed to equip this item", "Already equipped"};
    /**
     * useItemById's return value indexes USE_MESSAGES: 0 used, 1 no item or none left, 2 MP
     * already full, 3 HP already full.
     */
    public static final String[] USE_MESSAGES = {"Use successful!", "No such item!", "MP is full!", "HP is full!"};
    /**
     * Field mode reads only entries 0, 1 and 2 as the frame for the four walking directions.
     */
    private static short[] WALK_FRAMES = {2, 1, 0, 0, 2, 1, 0, 0};
    /**
     * The field alert panel slides by moving slideOffset toward slideTarget (18) by a third of the
     * gap each paint. alertDistance is the last target distance in the 10 to 64 range and sets the
     * blink period. alertTimer counts paints between blinks.
     */
    private int slideOffset;
    private int alertDistance;
    private int alertTimer;
    public byte characterClass;
    public int experience;
    public short appearance;
    public boolean isDead;
    public boolean hasCheckpoint, checkpointCleared;
    public short reputation, fame;
    public int nextLevelExperience;
    public boolean busy;
    /**
     * Actor indices of the field targets that the proximity panel tracks. An entry of -1 counts as
     * taken and is skipped; setActive also writes -1 where the saved treasure flags say so.
     */
    public short[] trackedTargets;
    /**
     * Field panel phase: 0 hidden, 1 sliding in, 2 shown and blinking, 3 sliding out, 4 standing
     * on a target with the mark shown.
     */
    private byte alertState;
    int levelFrames;
    int totalDamageTaken;
    int peakRage;
    public boolean inField;
    public boolean alertVisible;
    public int spiritAccumulator;
    public int elapsedTime;
    public int targetIndex;
    private boolean shouldTurn;
    private int actionState;
    private int comboStep;
    /**
     * Rage goes up by one each battle tick and by 50 per landing hit, then is rounded down to a
     * multiple of 50. rage / 50 is the hit-chain level that scales damage and the Attack+ label.
     */
    private int rage;
    private boolean skillBubbleActive;
    private boolean critBubbleActive;
    private boolean hitBubbleActive;
    /**
     * Recomputed every battle tick: 50, plus pet.stats[24] percent of 50, doubled in practice
     * mode. When rage % rageThreshold reaches rageThreshold - 1, the chain ends.
     */
    private int rageThreshold;
    private boolean levelUpEffectActive;
    /**
     * Skill keys stored as strings, so contains() compares by value and a key is kept only once.
     */
    private Vector learnedSkillKeys = new Vector<>();
    /**
     * Eight skills, built in initState from the class's row of GameData.chainPairs. Indices 0 to 3 are
     * the slots for skill states 11, 18, 13 and 14.
     */
    SkillNode[] skills = new SkillNode[8];
    /**
     * Rebuilt by recalcStats: entries 0 to 10 come from the growth tables, then equipment and
     * mastered-skill bonuses are added on top. Entry 11 of the growth table goes to
     * nextLevelExperience instead.
     */
    public short[] stats2 = new short[12];
    /**
     * Starts at regenInterval - 1, so the first eligible battle tick raises it to regenInterval
     * and MP regenerates right away instead of after a full interval.
     */
    private int regenTicks = (int) (CGame.ticksPerSecond - 1L);
    private boolean attacked = false;
    private int comboCount = 0;
    /**
     * Set to 0 by every landing hit. paint counts it back up to 49 while drawing the shrinking
     * gauge, so starting at 49 means no gauge shows before the first hit.
     */
    public int attackCharge = 49;
    /**
     * For each skill slot, the sequence of key masks that must be pressed in order. Row 0 is
     * empty, matching the disabled row 0 of skillSlots. A slot's last mask is also the key whose
     * hold keeps a hold-flagged slot firing.
     */
    public int[][] skillRequirements = {new int[0], {32}, {128}, {2048}, {8192}, {262656}, {260, 260}, {1032, 1032}};
    /**
     * Row 0 starts at step -2, which no method ever advances or resets, so it never fires. Its
     * priority of -1 lets any completed slot override a plain direction key in pollInput. The
     * other rows start at step 0 and wait for their first key.
     */
    private int[][] skillSlots = {{-2, -1, 0, 1, 0, 1}, {0, 1, 0, 0, 19, 6}, {0, 1, 0, 0, 29, 6}, {0, 1, 0, 0, 21, 6},
            {0, 1, 0, 0, 22, 6}, {0, 2, 0, 0, 18, 1}, {0, 1, 0, 1, 11, 6}, {0, 1, 0, 1, 12, 6}};
    /**
     * Actor index of the enemy that onDeath grabbed, or -1. It is cleared, and the enemy returned
     * to state 1, when the player is hit or enters state 1, 5, 6 or 7.
     */
    int targetPetIndex = -1;
    boolean levelUpPending = false;
    /**
     * All three tables are keyed by String.valueOf of an integer key. ownedItems holds equipment,
     * one entry per item. bagItems holds consumable stacks whose count is data[2]. petBar holds
     * pets keyed by petId.
     */
    public Hashtable ownedItems = new Hashtable<>();
    public Hashtable bagItems = new Hashtable<>();
    public Hashtable petBar = new Hashtable<>(7);
    public Pet pet = null;
    /**
     * Grows by one per added pet and never goes down, so petIds are not reused after removePet.
     */
    public int nextPetId = 1;
    /**
     * The panel's slide goal in pixels. updateState sets it back to 18 every time a slide starts.
     */
    private int slideTarget = 18;
    /**
     * Tracked-target index that last started a slide-in, so moving to a different target within
     * range restarts the slide.
     */
    private int lastTargetIndex = -1;

    /**
     * Restores the global class from the loaded player's props[6] and reloads music and the
     * class's sound effect set. The same player object is returned, and null is passed through.
     */
    public static ActionHandler restoreFrom(ActionHandler player) {
        if (player == null) {
            return null;
        }
        CGame.heroClass = (byte) player.props[6];
        MusicPlayer.reloadMusic();
        MusicPlayer.selectEffectSet(CGame.heroClass);
        return player;
    }

    /**
     * Takes the item under the given key off its category slot: categories 0 to 4 map to stats 22
     * to 26, and the matching 27 to 31 entry is zeroed. It then recomputes stats with flag 1, so
     * current HP and MP are not refilled, and marks the item not equipped in data[6].
     */
    private boolean unequipItem(int index) {
        Item item = (Item) this.ownedItems.get(String.valueOf(index));
        int pos = -1;
        switch (item.getCategory()) {
            case 0:
                pos = 22;
                break;
            case 1:
                pos = 23;
                break;
            case 2:
                pos = 24;
                break;
            case 3:
                pos = 25;
                break;
            case 4:
                pos = 26;
                break;
        }
        this.stats[pos] = -1;
        this.stats[pos + 5] = 0;
        recalcStats((byte) 1);
        item.data[6] = 0;
        return true;
    }

    /**
     * Puts a slot back to step 0 with its timeout counter cleared. Index -1 resets every slot. Row
     * 0 (step -2) is never touched, so it stays disabled.
     */
    private void resetSkillSlot(int index) {
        if (index == -1) {
            for (int i = 0; i < this.skillSlots.length; i++) {
                if (this.skillSlots[i][0] != -2) {
                    this.skillSlots[i][0] = 0;
                    this.skillSlots[i][STATUS_HUNGER] = 0;
                }
            }
            return;
        }
        if (this.skillSlots[index][0] != -2) {
            this.skillSlots[index][0] = 0;
            this.skillSlots[index][STATUS_HUNGER] = 0;
        }
    }

    private void clearAction() {
        this.actionState = 0;
    }

    /**
     * State 0 handler that maps actionState to the next state. Direction input goes to state 1,
     * the 9 to 12 group to state 2, 17 to state 3, and 19 to 22 to skill states 11, 12, 13 and 14.
     * With no input for more than 40 ticks, the player enters state 21.
     */
    private void handleIdle() {
        switch (this.actionState) {
            case 0:
                this.idleTimer++;
                if (this.idleTimer > 40) {
                    setState((short) 21);
                    return;
                }
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                // Facing and sub-state are synced before the switch only when the requested
                // direction differs from the current one. Either way the player goes to state 1.
                if (this.props[15] != this.subState) {
                    syncFacing();
                    syncSubState();
                    setState((short) 1);
                    return;
                }
                setState((short) 1);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
                setState((short) 2);
                return;
            case 17:
                setState((short) 3);
                return;
            // Action 18 first tries to collect a follower that overlaps the player: it ticks that
            // follower with the player, removes it from Pet.followers and enters state 19. With
            // nothing to collect, it starts the attack chain at state 5.
            case 18:
                boolean pickedUp = false;
                int i = 0;
                while (true) {
                    if (i >= Pet.followers.size()) {
                        break;
                    }
                    JumpingEnemy pickup = (JumpingEnemy) Pet.followers.elementAt(i);
                    if (pickup == null || !pickup.collidesWith((Actor) this)) {
                        i++;
                    } else {
                        pickup.tick(CGame.player);
                        Pet.followers.removeElementAt(i);
                        pickedUp = true;
                        break;
                    }
                }
                if (!pickedUp) {
                    setState((short) 5);
                    return;
                }
                setState((short) 19);
                return;
            case 19:
                setState((short) 11);
                return;
            case 20:
                setState((short) 12);
                return;
            case 21:
                setState((short) 13);
                return;
            case 22:
                setState((short) 14);
                return;
            case 29:
                setState((short) 18);
                return;
            default:
                return;
        }
    }

    /**
     * Sets actionState to 0, or to 1 to 4 for the direction masks tested in that order, so the
     * first pressed mask wins. Completed combo slots (step -1) can then replace it. Input is only
     * read when CGame.gameState is 4.
     */
    private void pollInput() {
        if (CGame.gameState != 4) {
            this.actionState = 0;
        } else {
            this.actionState = 0;
            if (KeyState.keyPressed(65)) {
                this.actionState = 1;
            } else if (KeyState.keyPressed(4098)) {
                this.actionState = 2;
            } else if (KeyState.keyPressed(260)) {
                this.actionState = 3;
            } else if (KeyState.keyPressed(1032)) {
                this.actionState = 4;
            }
            // best is the slot whose action was taken last. A later completed slot replaces it
            // only when its priority (column 1) is strictly higher; with equal priority the
            // earlier slot keeps the action.
            int best = 0;
            for (int slot = 0; slot < this.skillSlots.length; slot++) {
                if (this.skillSlots[slot][0] == -1) {
                    if (this.actionState == 0) {
                        this.actionState = this.skillSlots[slot][STATUS_INTENSITY];
                        // A slot stays completed, and fires again next tick, only while its hold
                        // flag is 1 and the last key of its sequence is still pressed. For
                        // example, rows 6 and 7 repeat actions 11 and 12 while the key is held;
                        // any other slot is reset after one use.
                        if (this.skillSlots[slot][STATUS_BLEED] != 1 || !KeyState.keyPressed(this.skillRequirements[slot][this.skillRequirements[slot].length - 1])) {
                            resetSkillSlot(slot);
                            best = slot;
                            continue;
                        }
                    } else {
                        // Because best starts at 0 and row 0 has priority -1, the first completed
                        // slot with priority 0 or more always overrides a direction key. Resetting
                        // row 0 does nothing.
                        if (this.skillSlots[slot][STATUS_SPEED] <= this.skillSlots[best][STATUS_SPEED]) {
                            continue;
                        }
                        resetSkillSlot(best);
                        this.actionState = this.skillSlots[slot][STATUS_INTENSITY];
                        if (this.skillSlots[slot][STATUS_BLEED] != 1 || !KeyState.keyPressed(this.skillRequirements[slot][this.skillRequirements[slot].length - 1])) {
                            resetSkillSlot(slot);
                            best = slot;
                            continue;
                        }
                    }
                    best = slot;
                } else if (this.skillSlots[slot][0] >= 0) {
                    // Counts polls since the slot last advanced. When the count reaches a multiple
                    // of column 5, the slot resets. With timeout 6 that is six polls without the
                    // next key; with timeout 1 (row 5) a partly entered slot resets on every poll.
                    this.skillSlots[slot][STATUS_HUNGER]++;
                    if (this.skillSlots[slot][STATUS_HUNGER] % this.skillSlots[slot][STATUS_TIMEOUT] == 0) {
                        resetSkillSlot(slot);
                    }
                }
            }
        }
    }

    /**
     * Moves each active slot one step when its next required mask is pressed, and resets it
     * otherwise. When a slot reaches the end of its sequence it becomes -1 (completed) for
     * pollInput to consume. updateState calls this only on ticks where some key is down, and
     * always before pollInput. Example: row 5 has one mask, so it goes 0 → 1 → -1 in a single
     * call.
     */
    private void advanceCombos() {
        for (int i = 0; i < this.skillSlots.length; i++) {
            int state = this.skillSlots[i][0];
            if (state >= 0) {
                if (KeyState.keyPressed(this.skillRequirements[i][state])) {
                    int[] iArr = this.skillSlots[i];
                    iArr[0] = iArr[0] + 1;
                    this.skillSlots[i][STATUS_HUNGER] = 0;
                    if (this.skillSlots[i][0] >= this.skillRequirements[i].length) {
                        this.skillSlots[i][0] = -1;
                    }
                } else {
                    resetSkillSlot(i);
                }
            }
        }
    }

    /**
     * Runs only on the frame where the animation ends and checkMoveStep agrees. It charges mana,
     * hits every enemy and object whose hit area overlaps the bounding box, and plays a hit or
     * miss sound.
     */
    private void performAttacks() {
        if (isAnimEnd() && checkMoveStep()) {
            if (!CGame.practiceMode) {
                // States 5 to 7 cost stats[17] MP per swing, and a pet refunds pet.stats[21]
                // percent of it. For example, a cost of 10 with 30 gives 3 back. State 12 costs
                // skill 1's mana each swing. Without enough MP the player goes to state 8 with a
                // no-mana text, but the damage loop below still runs this call.
                if (this.props[3] != 5 && this.props[3] != 6 && this.props[3] != 7) {
                    if (this.props[3] == 12) {
                        if (this.stats[4] < this.skills[1].getCost()) {
                            setState((short) 8);
                            CGame.floatingTexts.addElement(new FloatingText(9, -1, this.props[8], this.props[9]));
                        } else {
                            addMana(-this.skills[1].getCost());
                        }
                    }
                } else if (this.stats[4] < this.stats[17]) {
                    setState((short) 8);
                    CGame.floatingTexts.addElement(new FloatingText(9, -1, this.props[8], this.props[9]));
                } else {
                    addMana(-this.stats[17]);
                    if (this.pet != null) {
                        addMana(this.pet.stats[21] * this.stats[17] / 100);
                    }
                }
            }
            this.attacked = false;
            for (int i = 0; i < CGame.enemyCount; i++) {
                Actor target = CGame.actors[CGame.enemyIndices[i]];
                // A target counts only when it is in range, blocking, hittable by its own
                // updateLogic, and its hit area overlaps the player's bounding box.
                if (target != null && isInRange(target) && target.isBlocked() && target.updateLogic() && GameUtil.rectsIntersect(getBoundingBox(), target.getHitArea())) {
                    // Evasion roll: a target in states 4 to 8 dodges with chance stats[13]/3
                    // percent, and any other target with stats[13] percent. Only the roll that
                    // applies is evaluated. A dodge puts the target in state 9 and deals no
                    // damage.
                    if ((target.props[3] != 4 && target.props[3] != 5 && target.props[3] != 6 && target.props[3] != 7 && target.props[3] != 8
                            || !GameUtil.rollChance(target.stats[13] / 3, 100)) && (target.props[3] == 4 || target.props[3] == 5 || target.props[3] == 6
                            || target.props[3] == 7 || target.props[3] == 8 || !GameUtil.rollChance(target.stats[13], 100))) {
                        target.subState = isGreater((int) target.props[8], (int) this.props[8]);
                        if (!(target instanceof MonsterActor)) {
                            // Obstacles keep their state. Other targets get a reaction state of
                            // getFrameDelay() + 13, taken from the current animation frame.
                            target.setState((short) (getFrameDelay() + 13));
                        }
                        int hitPower = CGame.animations[this.props[6]].getBlend(this.props[7], this.frameCursor[0]);
                        // Base damage is attack plus randomInt(10) percent of attack. Example:
                        // attack 200 with a roll of 7 gives 14 + 200 = 214.
                        int damage = GameUtil.randomInt(10) * this.stats[6] / 100 + this.stats[6];
                        int critRate = this.stats[8];
                        if (this.pet != null && this.pet.stats[17] == 3) {
                            // A type-3 pet adds its stats[19], plus ((pet.stats[0] / 10) * 2 + 1)
                            // times the hero's missing HP in tenths. Example: pet.stats[0] 25
                            // gives 5; HP 300 of 1000 gives 7 tenths; 5 * 700 * 10 / 1000 = 35
                            // extra.
                            critRate = critRate + this.pet.stats[19] + ((this.pet.stats[0] / 10 << 1) + 1)
                                    * (CGame.heroes[0].stats[3] - CGame.heroes[0].stats[2]) * 10 / CGame.heroes[0].stats[3];
                        }
                        if (GameUtil.rollPercent(critRate)) {
                            critPending = true;
                            normalHitPending = false;
                            if (target instanceof Monster) {
                                ((Monster) target).critHit = true;
                            }
                        } else {
                            critPending = false;
                            normalHitPending = true;
                            if (target instanceof Monster) {
                                ((Monster) target).critHit = false;
                            }
                        }
                        hitX = target.props[8];
                        hitY = target.props[9];
                        // Combo count boosts the damage
                        int comboLevel = this.rage / 50;
                        if (comboLevel >= 100) {
                            damage *= 5;
                        } else if (comboLevel >= 75) {
                            damage *= 3;
                        } else if (comboLevel >= 50) {
                            damage <<= 1;
                        } else if (comboLevel >= 30) {
                            damage = damage / 2 + damage;
                        } else if (comboLevel >= 20) {
                            damage = damage / 5 + damage;
                        } else if (comboLevel >= 5) {
                            damage = damage / 20 + damage;
                        }
                        // Skill states 11 to 14 add the active skill's flat bonus (stats[4]) plus
                        // its percent bonus (stats[9]) of attack. The skill index is state - 11.
                        if (this.props[3] >= 11 && this.props[3] <= 14) {
                            damage = damage + this.skills[this.props[3] - 11].getStats()[4] + this.stats[6] * this.skills[this.props[3] - 11].getStats()[9] / 100;
                        }
                        if (CGame.practiceMode) {
                            // Practice mode replaces all of the above with 53 plus twice the chain
                            // level. Example: rage 120 with threshold 100 gives 55.
                            damage = (this.rage / this.rageThreshold << 1) + 53;
                        }
                        target.canInteract(this, damage);
                        if (hitPower > 4) {
                            CGame.vibrate(5, 400);
                        }
                        this.attacked = true;
                        // A landing hit adds 50 and rounds down to a multiple of 50. Example: 137
                        // becomes 187, then 150. The chain level goes up by one, and the counter
                        // restarts from the bottom of that level, which gives the next hit a full
                        // window before updateState ends the chain.
                        this.rage += 50;
                        this.rage = this.rage / 50 * 50;
                        this.attackCharge = 0;
                    } else {
                        target.setState((short) 9);
                    }
                }
            }
            // A hit plays one of effects 4 to 6. A miss plays effect 7 in state 9 and one of 0 to
            // 3 otherwise, each 80% of the time. The other 20% plays music player 2 instead.
            if (this.attacked) {
                CGame.soundPlayer.playEffect(GameUtil.randomInt(3) + 4, 1);
            } else if (GameUtil.randomInt(100) >= 20) {
                if (this.props[3] == 9) {
                    CGame.soundPlayer.playEffect(7, 1);
                } else {
                    CGame.soundPlayer.playEffect(GameUtil.randomInt(4) + 0, 1);
                }
            } else {
                MusicPlayer.playOnce(MusicPlayer.soundPlayers[2], 1);
            }
            for (int i = 0; i < CGame.objectCount; i++) {
                Actor target = CGame.actors[CGame.objectIndices[i]];
                if (target != null && isInRange(target) && target.updateLogic() && GameUtil.rectsIntersect(getBoundingBox(), target.getHitArea())) {
                    // Objects take no defense or dodge roll: damage is (hit power - 1) * 20, so
                    // hit power 3 deals 40. Touching any object also counts as a hit for the
                    // frame-cursor step in updateState.
                    target.canInteract(this, (CGame.animations[this.props[6]].getBlend(this.props[7], this.frameCursor[0]) - 1) * 20);
                    this.attacked = true;
                }
            }
        }
    }

    /**
     * Applies every non-zero effect of the bag item under itemKey: 0 heals HP, 1 raises max HP, 2
     * restores MP, 3 raises max MP, 4 to 6 raise attack, defense and crit. It then clamps stats
     * and uses up one from the stack, removing the entry at 0. The full-HP and full-MP checks
     * return before the count is lowered, so the item is not used up.
     */
    public final byte useItemById(int itemKey) {
        Item item = (Item) this.bagItems.get(String.valueOf(itemKey));
        if (item == null) {
            return (byte) 1;
        }
        if (item.data[2] > 0) {
            short[] effects = item.getStatArray();
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != 0) {
                    switch (i) {
                        case 0:
                            if (this.stats[2] == this.stats[3]) {
                                return (byte) 3;
                            }
                            addHealth(effects[i]);
                            break;
                        case 1:
                            this.stats[3] = effects[i] + this.stats[3];
                            break;
                        case 2:
                            if (this.stats[4] == this.stats[5]) {
                                return (byte) 2;
                            }
                            restoreMp(effects[i], true);
                            break;
                        case 3:
                            this.stats[5] = effects[i] + this.stats[5];
                            break;
                        case 4:
                            this.stats[6] = effects[i] + this.stats[6];
                            break;
                        case 5:
                            this.stats[7] = effects[i] + this.stats[7];
                            break;
                        case 6:
                            this.stats[8] = effects[i] + this.stats[8];
                            break;
                    }
                }
            }
            clampStats();
            item.data[2]--;
            if (item.data[2] <= 0) {
                this.bagItems.remove(String.valueOf(itemKey));
            }
            return (byte) 0;
        }
        return (byte) 1;
    }

    /**
     * Looks the item up again by its key, so only the stored bag entry's count changes, not the
     * object passed in.
     */
    public final byte useItem(Item item) {
        return useItemById(item.getKey());
    }

    @Override
    public final int getFrameDelay() {
        return CGame.animations[this.props[6]].getPriority(this.props[7], this.frameCursor[0]);
    }

    /**
     * Checks, in order: already equipped (3), slot type allowed for the class by
     * GameData.chainValues (2), level at least base value 2 plus Item.levelOffsets[data[11]] (1). It
     * then swaps out whatever holds that category slot and equips. Returns 0 on success.
     */
    public final int equipItem(Item item) {
        int id = item.getKey();
        Item equipSource = (Item) this.ownedItems.get(String.valueOf(id));
        if (equipSource.data[6] == 1) {
            return 3;
        }
        short[] slots = GameData.chainValues[this.stats[20]];
        boolean fitsSlot = false;
        int i = 0;
        while (true) {
            if (i >= slots.length) {
                break;
            }
            short s = GameData.chainValues[this.stats[20]][i];
            fitsSlot |= equipSource.data[1] == s;
            if (fitsSlot) {
                break;
            }
            i++;
        }
        if (!fitsSlot) {
            return 2;
        }
        if (this.stats[0] < equipSource.getBaseValue(2) + Item.levelOffsets[equipSource.data[11]]) {
            return 1;
        }
        int pos = -1;
        switch (equipSource.getCategory()) {
            case 0:
                pos = 22;
                break;
            case 1:
                pos = 23;
                break;
            case 2:
                pos = 24;
                break;
            case 3:
                pos = 25;
                break;
            case 4:
                pos = 26;
                break;
        }
        // The old item is unequipped through unequipItem so its data[6] flag is cleared before the
        // new key takes the slot.
        if (this.stats[pos] != -1) {
            unequipItem(this.stats[pos]);
        }
        this.stats[pos] = (short) id;
        this.stats[pos + 5] = equipSource.data[4];
        recalcStats((byte) 1);
        equipSource.data[6] = 1;
        // In battle mode only, outside practice, a category-0 item's description must parse as an
        // integer. The thousands digit and hundreds digit set the class's animation angles.
        // Example: "2300" gives direction / 1000 = 2 and s2 = 3; class 1 sets angle 0 to 3 and
        // angle 2 to 2.
        if (!this.inField && !CGame.practiceMode && equipSource.getCategory() == 0) {
            int direction = Integer.parseInt(equipSource.getDescription());
            int s2 = (direction % 1000) / 100;
            switch (this.stats[20]) {
                case 0:
                    setAngle(3, direction / 1000, 0);
                    break;
                case 1:
                    setAngle(0, s2, 0);
                    setAngle(2, direction / 1000, 0);
                    break;
                case 2:
                    setAngle(0, direction / 1000, 0);
                    break;
                case 3:
                    setAngle(3, direction / 1000, 0);
                    break;
            }
        }
        return 0;
    }

    /**
     * Type-0 items are equipment, where each owned copy is its own entry, so the matches are
     * counted. Any other type returns the stack count of the first bag entry with the same index.
     */
    public final short countItem(Item itemUsed) {
        short count = 0;
        if (itemUsed.getType() == 0) {
            Enumeration em = this.ownedItems.elements();
            while (em.hasMoreElements()) {
                if (((Item) em.nextElement()).getIndex() == itemUsed.getIndex()) {
                    count = (short) (count + 1);
                }
            }
        } else {
            Enumeration em2 = this.bagItems.elements();
            while (true) {
                if (!em2.hasMoreElements()) {
                    break;
                }
                Item compare = (Item) em2.nextElement();
                if (compare.getIndex() == itemUsed.getIndex()) {
                    count = compare.data[2];
                    break;
                }
            }
        }
        return count;
    }

    @Override
    public final void initState() {
        this.stats = new int[33];
        this.stats[15] = this.props[23];
        this.stats[16] = this.props[24];
        this.stats[12] = this.props[25];
        this.stats[17] = this.props[26];
        this.stats[18] = this.props[27];
        this.stats[20] = CGame.heroClass;
        this.stats[22] = -1;
        this.stats[23] = -1;
        this.stats[24] = -1;
        this.stats[25] = -1;
        this.stats[26] = -1;
        this.props[6] = (short) CGame.heroClass;
        short[] skillIds = GameData.chainPairs[this.stats[20]];
        for (int i = 0; i < 8; i++) {
            this.skills[i] = new SkillNode(skillIds[i << 1], i);
        }
        this.stats[0] = 1;
        recalcStats((byte) 0);
        this.props[3] = 0;
        this.subState = this.props[15];
        this.facing = this.props[16];
        hitLockTimer = -1;
    }

    /**
     * stats[0] is the level. equipFlag 0 refills current HP and MP to the new maximums (level-up,
     * init); 1 keeps them (equipment changes).
     */
    public final void recalcStats(byte equipFlag) {
        this.stats2 = new short[12];
        int level = this.stats[0];
        for (int i = 0; i < 12; i++) {
            int classId = this.stats[20];
            // Class 3 reads growth row 22 of GameData.unitCategoryData instead of row 3.
            if (classId == 3) {
                classId = 22;
            }
            short a = GameData.unitCategoryData[classId][i][0];
            short b = GameData.unitCategoryData[classId][i][1];
            short c = GameData.unitCategoryData[classId][i][2];
            short d = GameData.unitCategoryData[classId][i][3];
            // Each growth entry is the cubic a*L³/100 + b*L²/100 + c*L/100 + d/100, with every
            // term divided by 100 separately. Example: a=1, b=0, c=500, d=1000 at level 10 gives
            // 10 + 0 + 50 + 10 = 70.
            int growth = (((((a * (level * level)) * level) / 100) + (((b * level) * level) / 100)) + ((c * level) / 100)) + (d / 100);
            if (i == 11) {
                this.nextLevelExperience = growth;
            } else {
                this.stats2[i] = (short) growth;
            }
        }
        // stats[1] takes the base growth value before bonuses are added, so stats[21] below ends
        // up as only the equipment and skill part of entry 7.
        this.stats[1] = this.stats2[7];
        for (int i2 = 0; i2 < 5; i2++) {
            if (((short) this.stats[i2 + 22]) != -1) {
                short[] effects = ((Item) this.ownedItems.get(String.valueOf(this.stats[i2 + 22]))).getStatArray();
                for (int i3 = 0; i3 < 12; i3++) {
                    short[] sArr = this.stats2;
                    int i4 = i3;
                    sArr[i4] = (short) (sArr[i4] + effects[i3]);
                }
            }
        }
        for (int i5 = 0; i5 < this.skills.length; i5++) {
            // A skill's stat array is added only when it has upgrades and is at max level.
            if (this.skills[i5].getUpgrades() != 0 && this.skills[i5].isMaxLevel()) {
                short[] effects2 = this.skills[i5].getStats();
                for (int i6 = 0; i6 < 12; i6++) {
                    short[] sArr2 = this.stats2;
                    int i7 = i6;
                    sArr2[i7] = (short) (sArr2[i7] + effects2[i6]);
                }
            }
        }
        this.stats[3] = this.stats2[1];
        this.stats[5] = this.stats2[3];
        if (equipFlag == 0) {
            this.stats[2] = this.stats[3];
            this.stats[4] = this.stats[5];
        }
        this.stats[6] = this.stats2[4];
        this.stats[7] = this.stats2[5];
        int[] iArr = this.stats;
        // Entries 9 and 10 are percent boosts on attack and defense. Example: attack 100 with 20
        // becomes 120.
        iArr[6] = iArr[6] + ((this.stats[6] * this.stats2[9]) / 100);
        int[] iArr2 = this.stats;
        iArr2[7] = iArr2[7] + ((this.stats[7] * this.stats2[10]) / 100);
        this.stats[8] = this.stats2[6];
        this.stats[21] = (short) (this.stats2[7] - this.stats[1]);
        this.stats[32] = this.stats2[8];
        Achievements.applyInitialRewards(this);
        // While CGame.progress[31] is 5 or less, max HP and MP are forced to 999. canInteract also
        // never lets a hit take the last HP in that range.
        if (CGame.progress[31] <= 5) {
            this.stats[3] = 999;
            this.stats[5] = 999;
            if (equipFlag == 0) {
                this.stats[2] = this.stats[3];
                this.stats[4] = this.stats[5];
            }
        }
        if (CGame.practiceMode) {
            this.stats[6] = 53;
        }
        clampStats();
    }

    /**
     * Skill keys are kept as strings, and a key already present is not added again.
     */
    public final void learnSkill(int key) {
        if (!this.learnedSkillKeys.contains(String.valueOf(key))) {
            this.learnedSkillKeys.addElement(String.valueOf(key));
        }
    }

    /**
     * Adds MP, shows the amount as floating text type 1, and clamps. The text shows the requested
     * amount even if clamping lowers the gain.
     */
    public final void restoreMp(int mp, boolean show) {
        this.stats[4] += mp;
        CGame.floatingTexts.addElement(new FloatingText(1, mp, this.props[8], this.props[9]));
        clampStats();
    }

    @Override
    public final void paint(Graphics canvas, int cameraX, int cameraY) {
        if (CGame.practiceMode) {
            CGame.player.props[4] = 100;
        } else {
            CGame.player.props[4] = 0;
        }
        // HUD effect 1 is kept alive while stats[11] (points added on level-up) is above 0, and
        // dropped once it is 0.
        if (this.stats[11] > 0) {
            if (Effect.hudEffects[1] == null) {
                Effect.addHudEffect((byte) 1, CGame.effectSprites, (short) 74, 20, 85, null, (byte) -1);
            }
        } else {
            Effect.hudEffects[1] = null;
        }
        this.elapsedTime += CGame.frameMillis;
        Achievements.updateProgress((byte) 0, CGame.frameMillis);
        if (!this.inField) {
            BoneAnimation animation = getAnimation();
            if (animation != null) {
                if (!CGame.practiceMode) {
                    // Practice mode draws the plain frame; otherwise the frame is drawn with the
                    // per-part angles set in equipItem.
                    animation.paintStates(canvas, this.props[7], this.frameCursor[0], cameraX, cameraY, this.props[16] == 0, this.angles);
                } else {
                    animation.drawFrame(canvas, this.props[7], this.frameCursor[0], cameraX, cameraY, this.props[16] == 0);
                }
                if (!hasFlag(8192)) {
                    paintEffect(canvas, cameraX, cameraY - 50);
                }
                // Level-up is checked here, during paint. Experience restarts at 0, two points go
                // to stats[11], the level rises, and stats are rebuilt with HP and MP refilled.
                // Reaching level 10 unlocks achievement 12. Actor.debugHud and levelUpPending stay
                // on until the level-up effect in HUD slot 0 has finished.
                if (this.experience >= this.nextLevelExperience) {
                    MusicPlayer.playOnce(MusicPlayer.soundPlayers[1], 1);
                    this.experience = 0;
                    int[] iArr = this.stats;
                    iArr[11] = iArr[11] + 2;
                    int[] iArr2 = this.stats;
                    iArr2[0] = iArr2[0] + 1;
                    CGame.statCursor = 0;
                    recalcStats((byte) 0);
                    Actor.debugHud = true;
                    this.levelUpPending = true;
                    if (this.stats[0] == 10) {
                        Achievements.unlock(this, (byte) 12);
                    }
                    Effect.addHudEffect((byte) 0, CGame.effectSprites, (short) 62, 0, 0, this, (byte) 1);
                    levelUpTicks = 0;
                }
                this.levelUpEffectActive = Effect.hudEffects[0] == null ? false : !Effect.hudEffects[0].isFinished();
                // The levelUpTicks check lets the effect added this frame run at least one frame
                // before the pending state can clear.
                if (this.levelUpPending && !this.levelUpEffectActive && levelUpTicks != 0) {
                    Actor.debugHud = false;
                    this.levelUpPending = false;
                }
                levelUpTicks++;
                if (showDamageText) {
                    showDamageText = false;
                    String level = String.valueOf(this.rage / this.rageThreshold);
                    if (this.rage / this.rageThreshold != 0) {
                        for (int i = 0; i < level.length(); i++) {
                            // Each digit of the chain level becomes effect frame 10 + digit,
                            // right-aligned at 20 pixels per digit to x 345, with frame 32 after
                            // the last digit at x 360. Example: level 12 draws frame 11 at 305,
                            // frame 12 at 325 and frame 32 at 360.
                            Effect.addEffectLayered(CGame.effectSprites, (short) ((level.charAt(i) + '\n') - 48), 345 - ((level.length() - i) * 20), 70, 0, 0, 0, 0, 0, 0, null, (byte) 1);
                            if (i == level.length() - 1) {
                                Effect.addEffectLayered(CGame.effectSprites, (short) 32, 360, 70, 0, 0, 0, 0, 0, 0, null, (byte) 1);
                            }
                        }
                    }
                }
                this.critBubbleActive = Effect.hudEffects[5] == null ? false : !Effect.hudEffects[5].isFinished();
                if (critPending && !this.critBubbleActive) {
                    // A crit picks bubble frame 39 or 40, 40 pixels right of the hit, plus a fixed
                    // banner in slot 6, and vibrates. A normal hit picks one of frames 33 to 38 in
                    // slot 7. Both are placed relative to the camera.
                    short id = (short) (39 + GameUtil.randomInt(2));
                    Effect.addHudEffect((byte) 5, CGame.effectSprites, id, (hitX + 40) - CGame.cameraX, hitY - CGame.cameraY, null, (byte) 1);
                    Effect.addHudEffect((byte) 6, CGame.effectSprites, (short) 61, 200, 120, null, (byte) 1);
                    CGame.vibrate(4, 400);
                    critPending = false;
                }
                this.hitBubbleActive = Effect.hudEffects[7] == null ? false : !Effect.hudEffects[7].isFinished();
                if (normalHitPending && !this.hitBubbleActive) {
                    short id2 = (short) (33 + GameUtil.randomInt(6));
                    Effect.addHudEffect((byte) 7, CGame.effectSprites, id2, hitX - CGame.cameraX, hitY - CGame.cameraY, null, (byte) 1);
                    normalHitPending = false;
                }
                this.skillBubbleActive = Effect.hudEffects[2] == null ? false : !Effect.hudEffects[2].isFinished();
                if (skillEffectPending && !this.skillBubbleActive) {
                    Effect.addHudEffect((byte) 2, CGame.effectSprites, (short) 67, this.props[8] - CGame.cameraX, this.props[9] - CGame.cameraY, this, (byte) 1);
                    skillEffectPending = false;
                }
                int level2 = this.rage / 50;
                if (level2 != 0) {
                    // The gauge shows only while attackCharge is below 49 and counts up one per
                    // paint. The bar starts at x 313 + charge * 71 / 50 with width 71 minus that.
                    // Example: charge 25 gives offset 35 and width 36, so the bar shrinks toward
                    // the right edge.
                    if (this.attackCharge % 50 < 49) {
                        this.attackCharge++;
                        canvas.drawImage(CGame.gaugeImage, 318 + 70, 10 + 82, 10);
                        canvas.setColor(16769536);
                        canvas.fillRect(313 + ((this.attackCharge * 71) / 50), 91, 71 - ((this.attackCharge * 71) / 50), 1);
                        canvas.setColor(16719360);
                        canvas.fillRect(313 + ((this.attackCharge * 71) / 50), 10 + 82, 71 - ((this.attackCharge * 71) / 50), 1);
                    }
                    // The label's percent repeats performAttacks' tiers for rage / 50 (5, 20, 50,
                    // 100, 200, 400) and adds the active skill's percent bonus in states 11 to 14.
                    // With no boost the number is left out.
                    int attackBoost = 0;
                    StringBuffer sb = new StringBuffer();
                    sb.append("Attack+");
                    if (level2 >= 100) {
                        attackBoost = 0 + 400;
                    } else if (level2 >= 75) {
                        attackBoost = 0 + 200;
                    } else if (level2 >= 50) {
                        attackBoost = 0 + 100;
                    } else if (level2 >= 30) {
                        attackBoost = 0 + 50;
                    } else if (level2 >= 20) {
                        attackBoost = 0 + 20;
                    } else if (level2 >= 5) {
                        attackBoost = 0 + 5;
                    }
                    if (this.props[3] >= 11 && this.props[3] <= 14) {
                        attackBoost += this.skills[this.props[3] - 11].getStats()[9];
                    }
                    if (attackBoost != 0) {
                        sb.append(attackBoost);
                    }
                    sb.append("%");
                    if (sb.length() != 8) {
                        // Right-aligns the label box at x 395 from the text length times the width
                        // of one character. Example: "Attack+20%" is 10 characters, so the box
                        // starts 10 widths left of 395.
                        int x1 = (75 + 320) - (sb.length() * TextRenderer.oneCharWidth);
                        int w = (320 + 75) - x1;
                        InventoryPanel.fillGauge(canvas, 0, x1, 10 + 87, w, Fonts.topMargin, 60);
                        TextRenderer.drawTextColored(canvas, sb.toString(), x1 + (w / 2), 97 + (Fonts.topMargin / 2), 3, 7729884);
                    }
                }
            }
        } else {
            super.paint(canvas, cameraX, cameraY);
            if (this.alertVisible) {
                switch (this.alertState) {
                    case 1:
                        // Anchor 24 is TOP|RIGHT, so x is the panel's right edge. Sliding in moves
                        // it from 418 to 400 as slideOffset goes from 0 to 18.
                        canvas.drawImage(panelImage, (this.slideTarget + 400) - this.slideOffset, 0, 24);
                        if (this.slideOffset != this.slideTarget) {
                            // Each paint closes a third of the gap, and the last small steps snap
                            // to the goal. From 0 to 18 the offsets are 0, 6, 10, 12, 14, 15, 16,
                            // then 18. When it arrives the state becomes 2 and slideOffset goes
                            // back to 0 for the slide-out.
                            this.slideOffset += (this.slideTarget - this.slideOffset) / 3;
                            if ((this.slideTarget - this.slideOffset) / 3 == 0) {
                                this.slideOffset = this.slideTarget;
                            }
                        }
                        if (this.slideOffset == this.slideTarget) {
                            this.alertState = (byte) 2;
                            this.slideOffset = 0;
                            return;
                        }
                        return;
                    case 2:
                        this.alertTimer++;
                        canvas.drawImage(panelImage, 400, 0, 24);
                        // Blinks every alertDistance / 2 paints, so closer targets blink faster.
                        // Example: distance 40 blinks every 20 paints. alertDistance is only set
                        // to 10 to 64, so the divisor is at least 5; the zero test covers the time
                        // before any target is seen.
                        if (this.alertDistance == 0 || this.alertTimer % (this.alertDistance / 2) == 0) {
                            canvas.drawImage(blinkImage, 382, 12, 24);
                            this.alertTimer = 0;
                            return;
                        }
                        return;
                    case 3:
                        // Slide-out reverses the slide-in: the right edge moves from 400 to 418,
                        // then the state returns to 0 (hidden).
                        canvas.drawImage(panelImage, this.slideOffset + 400, 0, 24);
                        if (this.slideOffset != this.slideTarget) {
                            this.slideOffset += (this.slideTarget - this.slideOffset) / 3;
                            if ((this.slideTarget - this.slideOffset) / 3 == 0) {
                                this.slideOffset = this.slideTarget;
                            }
                        }
                        if (this.slideOffset == this.slideTarget) {
                            this.alertState = (byte) 0;
                            return;
                        }
                        return;
                    case 4:
                        canvas.drawImage(panelImage, 400, 0, 24);
                        canvas.drawImage(markImage, 382, 15, 24);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * true enters field mode: it loads the panel images, sets flags 16 and 8, picks one of two
     * field animations from appearance, resets to state 0 at frame 0, and makes the camera follow
     * the player. If a treasure record is saved for the current slot and its length matches, the
     * treasure panel is on as it was saved and targets already flagged -1 are dropped from
     * tracking. false returns to battle mode with the
     * pet attached, the class animation, and spawn point 0 as the start position.
     */
    public final void setActive(boolean active) {
        if (active) {
            this.inField = true;
            panelImage = GameUtil.loadImageIfMissing("luopan", panelImage);
            blinkImage = GameUtil.loadImageIfMissing("shan1", blinkImage);
            markImage = GameUtil.loadImageIfMissing("shan2", markImage);
            addFlag(16);
            addFlag(8);
            this.props[6] = this.appearance == 2 ? (short) 69 : (short) 76;
            setState((short) 0);
            refreshState();
            this.props[7] = 0;
            CGame.follow(this, 15);
            CGame.centerCamera(this.props[8] - 200, this.props[9] - 120);
            if (GameSave.readRecord("RMS_TREASURE", GameSave.currentSlot) && this.trackedTargets.length == GameSave.treasureFlags.length) {
                this.alertVisible = GameSave.hasTreasure;
                for (int i = 0; i < this.trackedTargets.length; i++) {
                    if (GameSave.treasureFlags[i] == -1) {
                        this.trackedTargets[i] = -1;
                    }
                }
                return;
            }
            return;
        }
        this.inField = false;
        attachPet();
        this.props[6] = (short) CGame.heroClass;
        setState((short) 0);
        this.startX = CGame.spawnPoints[0][8];
        this.startY = CGame.spawnPoints[0][9];
    }

    @Override
    public final boolean updateLogic() {
        if (this.stats == null || this.stats[2] != -1) {
            return hasFlag(16) && hasFlag(8) && !hasFlag(8192) && this.props[3] != 33 && this.props[3] != 20 && this.props[3] != 34 && this.props[3] != 23 && this.props[3] != 27 && this.props[3] != 11 && this.props[3] != 22 && this.props[3] != 37 && this.props[3] != 39 && this.props[3] != 40 && this.props[3] != 41 && this.props[3] != 38 && hitLockTimer <= 0;
        }
        return false;
    }

    // Uses the first bag item found among ids 0-3 (group 0) or 4-7 (group 1)
    public final boolean equipFirstAvailable(byte group) {
        switch (group) {
            case 0:
                for (short id = 0; id < 4; id++) {
                    Item wanted = Item.create((short) 1, id);
                    Enumeration em = this.bagItems.elements();
                    while (em.hasMoreElements()) {
                        Item owned = (Item) em.nextElement();
                        if (owned.getIndex() == wanted.getIndex()) {
                            useItem(owned);
                            return true;
                        }
                    }
                }
                break;
            case 1:
                for (short id = 4; id < 8; id++) {
                    Item wanted = Item.create((short) 1, id);
                    Enumeration em = this.bagItems.elements();
                    while (em.hasMoreElements()) {
                        Item owned = (Item) em.nextElement();
                        if (owned.getIndex() == wanted.getIndex()) {
                            useItem(owned);
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Lowers the stack by amount and removes the entry once the count reaches 0 or less. If
     * nothing is stored under the key, it logs the key's low 12 bits and returns false.
     */
    public final boolean removeBagItem(int itemKey, int amount) {
        Item bagItem = (Item) this.bagItems.get(String.valueOf(itemKey));
        if (bagItem == null) {
            System.out.println("\u6d93\u3220\u7d14\u9428\u52ed\u58bf\u935d\u4f77\u7b09\u701b\u6a3a\u6e6a\u951b\u5ba8d =  " + (itemKey & 0xfff));
            return false;
        }
        int remaningAmount = bagItem.data[2] - amount;
        if (remaningAmount > 0) {
            bagItem.data[2] = (short) remaningAmount;
        } else {
            bagItem.data[2] = (short) remaningAmount;
            this.bagItems.remove(String.valueOf(itemKey));
        }
        return true;
    }

    /**
     * Refuses null and refuses when six pets are already on the bar, with a notice. Pet ids start
     * at 8 (7 + nextPetId), so the first pet gets 8 and the next 9.
     */
    public final boolean addPet(Pet pet) {
        if (pet == null) {
            return false;
        }
        if (this.petBar.size() >= 6) {
            CGame.floatingTexts.addElement(new FloatingText(13, "Pet bar is full!", this.props[8], this.props[9]));
            return false;
        }
        pet.petId = 7 + this.nextPetId;
        this.petBar.put(String.valueOf(pet.petId) + "", pet);
        CGame.floatingTexts.addElement(new FloatingText(4, pet.getElementName(), this.props[8], this.props[9]));
        this.nextPetId++;
        return true;
    }

    @Override
    public final boolean canInteract(Actor other, int baseDamage) {
        if (hasFlag(8192)) {
            return false;
        }
        int damage = (other.stats[6] + baseDamage) - this.stats[7];
        if (damage <= 0) {
            damage = GameUtil.randomInt(6);
        }
        // While CGame.progress[31] is 5 or less, a hit that would take all remaining HP leaves 1
        // HP instead, and no damage text is shown.
        if (CGame.progress[31] > 5 || this.stats[2] > damage) {
            int[] iArr = this.stats;
            iArr[2] = iArr[2] - damage;
            CGame.floatingTexts.addElement(new FloatingText(13, damage, this.props[8] - 20, this.props[9]));
        } else {
            this.stats[2] = 1;
        }
        this.totalDamageTaken += damage;
        // At 0 HP or below the player enters state 33, whose updateState branch runs onPatrol and
        // opens the menu screen.
        if (this.stats[2] <= 0) {
            setState((short) 33);
            addFlag(16384);
        }
        // Being hit lets go of any enemy held by onDeath and returns that enemy to state 1.
        if (this.targetPetIndex != -1) {
            CGame.actors[this.targetPetIndex].setState((short) 1);
            this.targetPetIndex = -1;
        }
        CGame.playerHurt = true;
        return true;
    }

    /**
     * Equipped items (data[6] == 1) and negative keys are refused. The entry is removed once the
     * count would fall to 0 or below.
     */
    public final boolean removeOwnedItem(Item item, int count) {
        if (item == null) {
            return false;
        }
        int key = item.getKey();
        if (key < 0) {
            return false;
        }
        Item tmp = (Item) this.ownedItems.get(String.valueOf(key));
        if (tmp == null || tmp.data[6] == 1) {
            return false;
        }
        int remaningAmount = tmp.data[2] - count;
        if (remaningAmount > 0) {
            tmp.data[2] = (short) remaningAmount;
        } else {
            this.ownedItems.remove(String.valueOf(key));
        }
        return true;
    }

    /**
     * For categories 2 and 3, a fresh item is made from data[1] for each of count and added to the
     * bag one by one. Other items stack onto a matching bag entry, or else the passed object gets
     * count added to its own data[2] and is stored under its key.
     */
    public final boolean addItems(Item item, int count, boolean d) {
        if (item.getCategory() == 3 || item.getCategory() == 2) {
            for (int i = 0; i < count; i++) {
                Item tmp = Item.create((short) 1, item.data[1]);
                // With d set, index 46 turns into 10 of index 47 when the pet bar already holds
                // six pets. The recursive call passes d false, so it cannot come back here.
                if (d && tmp.getIndex() == 46) {
                    if (this.petBar.size() >= 6) {
                        CGame.showNotice = true;
                        CGame.noticeText = "Pet bar is full. 10 pet food bonus!";
                        addItems(Item.create((short) 1, (short) 47), 10, false);
                    } else {
                        addBagItem(tmp, false);
                    }
                } else {
                    addBagItem(tmp, false);
                }
            }
            return true;
        }
        Enumeration em = this.bagItems.keys();
        while (em.hasMoreElements()) {
            Item tmp2 = (Item) this.bagItems.get((String) em.nextElement());
            if (Item.isSameItem(tmp2, item)) {
                tmp2.data[2] = (short) (tmp2.data[2] + count);
                return true;
            }
        }
        item.data[2] = (short) (item.data[2] + count);
        this.bagItems.put(String.valueOf(item.getKey()), item);
        return true;
    }

    /**
     * Makes the item's key unique among copies of the same index: it adds the highest key already
     * owned for that index plus 100 to data[3]. The count is always 1, since equipment is not
     * stacked.
     */
    public final boolean addOwnedItem(Item item, boolean show) {
        int maxId = 0;
        Enumeration em = this.ownedItems.elements();
        while (em.hasMoreElements()) {
            Item element = (Item) em.nextElement();
            if (element.getIndex() == item.getIndex() && element.getKey() > maxId) {
                maxId = element.getKey();
            }
        }
        item.data[3] = (short) (item.data[3] + maxId + 100);
        item.data[2] = 1;
        this.ownedItems.put(String.valueOf(item.getKey()), item);
        if (show) {
            CGame.floatingTexts.addElement(new FloatingText(5, item.getName(), this.props[8], this.props[9]));
        }
        return true;
    }

    /**
     * Returns the item's stat array minus the one equipped in the same category, element by
     * element. Example: attack 30 against an equipped 20 gives 10. With nothing found for that
     * slot, the raw stats are returned.
     */
    public final short[] compareStats(Item item) {
        int i;
        switch (item.getCategory()) {
            case 0:
                i = 22;
                break;
            case 1:
                i = 23;
                break;
            case 2:
                i = 24;
                break;
            case 3:
                i = 25;
                break;
            case 4:
                i = 26;
                break;
            default:
                i = -1;
                break;
        }
        int pos = i;
        short[] changes = item.getStatArray();
        if (pos != -1) {
            Item equipped = (Item) this.ownedItems.get(String.valueOf(this.stats[pos]));
            if (equipped != null) {
                short[] equippedStats = equipped.getStatArray();
                short[] copy = new short[changes.length];
                for (int i2 = 0; i2 < equippedStats.length; i2++) {
                    copy[i2] = (short) (changes[i2] - equippedStats[i2]);
                }
                changes = copy;
            }
        }
        return changes;
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final void refreshState() {
        if (this.props[3] == 100) {
            super.setAnimFrame((short) 1);
        } else if (this.props[3] == 33) {
            super.setAnimFrame((short) 32);
        } else {
            super.setAnimFrame(HEART_ATTRIBUTES[this.props[3]][0]);
        }
    }

    /**
     * Takes 50000 HP unless flag 8192 is set, and enters the death state at 0 or below.
     */
    public final void drainStarvation(int level) {
        if (!hasFlag(8192)) {
            int[] iArr = this.stats;
            iArr[2] = iArr[2] - 50000;
            if (this.stats[2] <= 0) {
                setState((short) 33);
                addFlag(16384);
            }
        }
    }

    /**
     * The while(true) loop lets a skill state that cannot start fall back to state 0 through
     * continue, instead of recursing. Every other path returns after one pass. Each pass ends the
     * current action, records lastState, resets idleTimer and syncs facing before the per-state
     * setup.
     */
    @Override
    public final void setState(short id) {
        while (true) {
            if (id == 2) {
                MusicPlayer.playOnce(MusicPlayer.soundPlayers[0], 1);
            }
            // Starts at 4 so the fall-through cases below count it down to the slot index of each
            // skill state.
            int skillSlot = 4;
            clearAction();
            this.lastState = this.props[3];
            this.props[3] = id;
            this.idleTimer = 0;
            syncFacing();
            syncSubState();
            // Leaving state 0 always restarts the attack chain at its first step.
            switch (this.lastState) {
                case 0:
                    this.comboStep = 0;
                    break;
                default:
                    break;
            }
            switch (this.props[3]) {
                case 1:
                    this.targetPetIndex = -1;
                    break;
                case 5:
                    this.comboCount = 0;
                    this.comboStep = 0;
                    this.targetPetIndex = -1;
                    break;
                case 6:
                    this.comboCount = 0;
                    this.comboStep = 1;
                    this.targetPetIndex = -1;
                    break;
                case 7:
                    this.comboCount = 0;
                    this.comboStep = 2;
                    this.targetPetIndex = -1;
                    break;
                // Skill states map to skill slots: 11 -> 0, 18 -> 1, 13 -> 2, 14 -> 3
                case 11:
                    skillSlot = 4 - 1;
                case 18:
                    skillSlot--;
                case 13:
                    skillSlot--;
                case 14: {
                    skillSlot--;
                    this.subState = isOne(this.props[16]);
                    syncSubState();
                    int manaCost = this.skills[skillSlot].getCost();
                    // A pet lowers the cost by pet.stats[21] percent. Example: cost 20 with 25
                    // becomes 15.
                    if (this.pet != null) {
                        manaCost -= this.pet.stats[21] * manaCost / 100;
                    }
                    // Checks run in order, locked, cooling down, then not enough MP, and any of
                    // them turns the request into state 0. MP is only spent once all three pass,
                    // and practice mode skips the MP check.
                    if (!this.skills[skillSlot].isUnlocked()) {
                        id = 0;
                        continue;
                    }
                    if (this.skills[skillSlot].getBalance() != 0) {
                        CGame.floatingTexts.addElement(new FloatingText(13, "Skill is still cooling down!", this.props[8], this.props[9]));
                        id = 0;
                        continue;
                    }
                    if (!CGame.practiceMode) {
                        if (this.stats[4] - manaCost < 0) {
                            CGame.floatingTexts.addElement(new FloatingText(9, -1, this.props[8], this.props[9]));
                            id = 0;
                            continue;
                        }
                        addMana(-manaCost);
                    }
                    int bal = this.pet != null ? this.pet.stats[26] : 0;
                    MusicPlayer.playOnce(MusicPlayer.soundPlayers[4], 1);
                    // Cooldown is the skill's base cost lowered by pet.stats[26] percent, and the
                    // battle tick counts it down by one per tick.
                    this.skills[skillSlot].setBalance((this.skills[skillSlot].getBaseCost() * (100 - bal)) / 100);
                }
                // The skill block falls through into this case, so starting a skill also sets the
                // 40-tick hit lock.
                case 34:
                    hitLockTimer = 40;
                    break;
                case 20:
                    hitLockTimer = 40;
                    break;
                case 23:
                case 27:
                    hitLockTimer = 40;
                    break;
                case 33:
                    hitLockTimer = 40;
                    break;
                default:
                    break;
            }
            switch (this.props[3]) {
                case 5:
                case 6:
                case 7:
                    skillEffectPending = false;
                    // Entering 5, 6 or 7 without stats[17] MP drops straight to state 0 through a
                    // nested setState and returns, skipping the rest of this call.
                    if (this.stats[4] < this.stats[17]) {
                        setState((short) 0);
                        CGame.floatingTexts.addElement(new FloatingText(9, -1, this.props[8], this.props[9]));
                        return;
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                    // The skill effect is queued only when coming from another state, so
                    // re-entering the same skill state does not spawn a second bubble.
                    if (this.lastState != id) {
                        skillEffectPending = true;
                    }
                    break;
                default:
                    skillEffectPending = false;
                    break;
            }
            refreshState();
            // Step speed is half of getWidth() plus the bonus part of stats[21], capped at 30.
            // Example: 20 + 6 gives 13.
            this.stats[1] = (short) ((getWidth() + this.stats[21]) / 2);
            if (this.stats[1] > 30) {
                this.stats[1] = 30;
            }
            return;
        }
    }

    @Override
    public final boolean updateState() {
        if (this.inField) {
            this.stats[1] = 4;
            if (KeyState.isAnyPressed()) {
                advanceCombos();
            }
            pollInput();
            if (this.alertVisible) {
                this.targetIndex = -1;
                // Scans the tracked targets in order, so the first one within 64 pixels decides
                // the panel. Within 9 pixels it shows the mark (state 4) and sets targetIndex.
                // Within 64 it starts or keeps the blink, restarting the slide for a new target.
                // Reaching the last entry with nothing in range slides a visible panel out.
                for (int i3 = 0; this.trackedTargets != null && i3 < this.trackedTargets.length; i3++) {
                    if (this.trackedTargets[i3] == -1) {
                        if (i3 == this.trackedTargets.length - 1 && this.alertState != 0 && this.alertState != 3 && this.alertState != 1) {
                            this.slideOffset = 0;
                            this.slideTarget = 18;
                            this.alertState = (byte) 3;
                        }
                    } else {
                        int deltaX = CGame.actors[this.trackedTargets[i3]].props[8] - CGame.heroes[0].props[8];
                        int deltaY = CGame.actors[this.trackedTargets[i3]].props[9] - CGame.heroes[0].props[9];
                        // Distance is measured from CGame.heroes[0], not from this instance, using
                        // the integer square root of the squared offsets.
                        int distance = GameUtil.isqrt((deltaX * deltaX) + (deltaY * deltaY));
                        if (distance <= 9) {
                            this.alertState = (byte) 4;
                            this.lastTargetIndex = i3;
                            this.targetIndex = i3;
                            break;
                        }
                        if (distance <= 64) {
                            this.alertDistance = distance;
                            if (this.lastTargetIndex != i3) {
                                this.lastTargetIndex = i3;
                                this.slideOffset = 0;
                                this.slideTarget = 18;
                                this.alertState = (byte) 1;
                                break;
                            }
                            if (this.alertState == 4) {
                                this.alertState = (byte) 2;
                                break;
                            }
                            if (this.alertState == 0) {
                                this.alertState = (byte) 1;
                            }
                            break;
                        }
                        if (i3 == this.trackedTargets.length - 1 && this.alertState != 0 && this.alertState != 3 && this.alertState != 1) {
                            this.slideOffset = 0;
                            this.slideTarget = 18;
                            this.alertState = (byte) 3;
                        }
                    }
                }
            }
            switch (this.actionState) {
                case 0:
                    return false;
                case 1:
                    this.props[7] = WALK_FRAMES[0];
                    this.subState = (short) 2;
                    break;
                case 2:
                    this.props[7] = WALK_FRAMES[1];
                    this.subState = (short) 3;
                    break;
                case 3:
                    this.props[7] = WALK_FRAMES[2];
                    this.subState = (short) 0;
                    this.facing = isMovingState(this.subState);
                    syncFacing();
                    break;
                case 4:
                    this.props[7] = WALK_FRAMES[2];
                    this.subState = (short) 1;
                    this.facing = isMovingState(this.subState);
                    syncFacing();
                    break;
                case 18:
                    // The treasure action works only while a target is within 9 pixels. It copies
                    // that StageTable's gold and the optional goods and item (-1 means none, stats
                    // 14 to 19) into MenuScreen, then opens screen 25 in game state 17.
                    if (this.alertVisible && this.targetIndex != -1) {
                        StageTable st = (StageTable) CGame.actors[this.trackedTargets[this.targetIndex]];
                        MenuScreen.treasureAmount = st.stats[14];
                        MenuScreen.goldBonus = st.stats[15];
                        if (st.stats[16] != -1) {
                            MenuScreen.goods = Item.create((short) 1, (short) st.stats[16]);
                            MenuScreen.rewardAmount = st.stats[17];
                        }
                        if (st.stats[18] != -1) {
                            MenuScreen.item = Item.create((short) 0, (short) st.stats[18]);
                            MenuScreen.itemCount = st.stats[19];
                        }
                        MenuScreen.setScreen(25);
                        CGame.setState((byte) 17);
                    }
                    return false;
                default:
                    break;
            }
            if (this.props[15] != this.subState) {
                syncSubState();
            }
            moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
        } else {
            // levelFrames counts the battle's ticks for its result screen.
            this.levelFrames++;
            // MP regenerates only outside action states: every regenInterval idle ticks it adds
            // stats[18], plus pet.stats[20] percent of it. Any action state resets the count.
            this.regenTicks++;
            switch (this.props[3]) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 18:
                case 33:
                case 34:
                    this.regenTicks = 0;
                    break;
                default:
                    if (this.regenTicks % CGame.ticksPerSecond == 0L) {
                        if (this.pet != null) {
                            this.stats[4] += this.pet.stats[20] * this.stats[18] / 100;
                        }
                        int[] iArr3 = this.stats;
                        iArr3[4] = iArr3[4] + this.stats[18];
                        clampStats();
                        this.regenTicks = 0;
                    }
                    break;
            }
            for (int i4 = 0; i4 < this.skills.length; i4++) {
                if (this.skills[i4].isUnlocked()) {
                    this.skills[i4].setBalance(this.skills[i4].getBalance() - 1);
                }
            }
            // Auto potion uses the first bag item with id 0 to 3 once HP is half of max or lower.
            // It checks CGame.player but uses it from CGame.heroes[0].
            if (CGame.autoPotion && CGame.player.stats[2] <= CGame.player.stats[3] / 2) {
                CGame.heroes[0].equipFirstAvailable((byte) 0);
            }
            if (KeyState.isAnyPressed()) {
                advanceCombos();
            }
            pollInput();
            this.shouldTurn = false;
            // Actions 3 and 4 and their diagonal and 9 to 16 forms set facing 0 or 1. The next
            // switch maps the sixteen actions onto eight sub-states, the first group and the 9 to
            // 16 group sharing directions.
            switch (this.actionState) {
                case 3:
                case 5:
                case 7:
                case 11:
                case 13:
                case 15:
                    this.facing = 0;
                    break;
                case 4:
                case 6:
                case 8:
                case 12:
                case 14:
                case 16:
                    this.facing = 1;
                    break;
            }
            switch (this.actionState) {
                case 1:
                case 9:
                    this.subState = (short) 2;
                    break;
                case 2:
                case 10:
                    this.subState = (short) 3;
                    break;
                case 3:
                case 11:
                    this.subState = (short) 0;
                    break;
                case 4:
                case 12:
                    this.subState = (short) 1;
                    break;
                case 5:
                case 13:
                    this.subState = (short) 4;
                    break;
                case 6:
                case 14:
                    this.subState = (short) 5;
                    break;
                case 7:
                case 15:
                    this.subState = (short) 6;
                    break;
                case 8:
                case 16:
                    this.subState = (short) 7;
                    break;
            }
            // shouldTurn marks input pointing the opposite way to the current direction, using the
            // pairs 2/3, 0/1, 4/7 and 5/6. States 1 and 2 then drop to state 0 instead of moving.
            if (this.subState == 2 && this.props[15] == 3) {
                this.shouldTurn = true;
            } else if (this.subState == 3 && this.props[15] == 2) {
                this.shouldTurn = true;
            } else if (this.subState == 0 && this.props[15] == 1) {
                this.shouldTurn = true;
            } else if (this.subState == 1 && this.props[15] == 0) {
                this.shouldTurn = true;
            } else if (this.subState == 4 && this.props[15] == 7) {
                this.shouldTurn = true;
            } else if (this.subState == 7 && this.props[15] == 4) {
                this.shouldTurn = true;
            } else if (this.subState == 5 && this.props[15] == 6) {
                this.shouldTurn = true;
            } else if (this.subState == 6 && this.props[15] == 5) {
                this.shouldTurn = true;
            }
            // Rage rises by one each tick except in state 20 or with godMode or freeCamera on.
            if (this.props[3] != 20 && !godMode && !freeCamera) {
                this.rage = this.rage + 1;
            }
            this.rageThreshold = 50;
            if (this.pet != null) {
                this.rageThreshold += (this.pet.stats[24] * 50) / 100;
            }
            if (CGame.practiceMode) {
                this.rageThreshold <<= 1;
            }
            // The chain ends when the counter reaches one below the threshold. With threshold 50,
            // a hit puts rage at 50k, and 49 ticks later it reaches 50k + 49 and resets. So each
            // following hit must land within 49 ticks, and the level reached is saved in peakRage
            // first.
            if (this.rage % this.rageThreshold == this.rageThreshold - 1) {
                if (this.rage / this.rageThreshold > this.peakRage) {
                    this.peakRage = this.rage / this.rageThreshold;
                }
                this.rage = 0;
            }
            if (isAnimEnd()) {
                applyMove();
            }
            // hitLockTimer counts down to -1 and stops there.
            if (hitLockTimer >= 0) {
                hitLockTimer--;
            }
            switch (this.props[3]) {
                case 0:
                    handleIdle();
                    break;
                case 1:
                    onDeath();
                    break;
                case 2:
                    if (this.shouldTurn) {
                        setState((short) 0);
                        break;
                    }
                    switch (this.actionState) {
                        case 0:
                            // With no input in state 2, idleTimer counts down from -1 and the
                            // player stops once it passes -5, keeping the same direction for those
                            // ticks.
                            if (this.idleTimer > 0) {
                                this.idleTimer = -1;
                            } else {
                                this.idleTimer--;
                            }
                            if (this.idleTimer < -5) {
                                setState((short) 0);
                            }
                            moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                            break;
                        case 17:
                            setState((short) 4);
                            break;
                        case 18:
                            this.subState = isOne(this.props[16]);
                            syncSubState();
                            setState((short) 9);
                            break;
                        case 19:
                            setState((short) 11);
                            break;
                        case 20:
                            setState((short) 12);
                            break;
                        case 21:
                            setState((short) 13);
                            break;
                        case 22:
                            setState((short) 14);
                            break;
                    }
                    break;
                case 5:
                case 6:
                case 7:
                    // The chain's damage and MP use happen on the frame where the animation ends.
                    // Facing is then reset from props[16].
                    if (isAnimEnd()) {
                        clampStats();
                        performAttacks();
                        this.subState = isOne(this.props[16]);
                        syncSubState();
                    }
                    switch (this.actionState) {
                        case 0:
                            if (isAtFrameStart()) {
                                // Queued presses in comboCount move the chain to its next step at
                                // frame start. After step 2 it goes back to idle; with nothing
                                // queued it goes straight to idle.
                                if (this.comboCount > 0) {
                                    this.comboCount--;
                                    this.comboStep++;
                                    if (this.comboStep > 2) {
                                        this.comboStep = 0;
                                        setState((short) 0);
                                    } else {
                                        setState((short) (this.comboStep + 5));
                                    }
                                } else {
                                    setState((short) 0);
                                }
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (isAtFrameStart()) {
                                setState((short) 1);
                            }
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (isAtFrameStart()) {
                                setState((short) 2);
                            }
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            break;
                        case 17:
                            setState((short) 3);
                            break;
                        case 18:
                            // Holding the attack action queues one more step per tick. At frame
                            // start the chain moves on, and after step 2 it wraps to state 5
                            // instead of stopping.
                            this.comboCount++;
                            if (isAtFrameStart()) {
                                if (this.comboCount > 0) {
                                    this.comboCount--;
                                    this.comboStep++;
                                } else {
                                    this.comboStep = 0;
                                }
                                if (this.comboStep > 2) {
                                    this.comboStep = 0;
                                    setState((short) (this.comboStep + 5));
                                } else {
                                    setState((short) (this.comboStep + 5));
                                }
                            }
                            break;
                        case 19:
                            setState((short) 11);
                            break;
                        case 20:
                            setState((short) 12);
                            break;
                        case 21:
                            setState((short) 13);
                            break;
                        case 22:
                            setState((short) 14);
                            break;
                    }
                    break;
                case 8:
                    checkMoveStep();
                    performAttacks();
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 9:
                    performAttacks();
                    switch (this.actionState) {
                        case 0:
                            if (isAtFrameStart()) {
                                setState((short) 0);
                            }
                            moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            if (isAtFrameStart()) {
                                setState((short) 2);
                            }
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            if (isAtFrameStart()) {
                                setState((short) 2);
                            }
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                            break;
                        case 17:
                            if (isAtFrameStart()) {
                                setState((short) 0);
                            }
                            break;
                        case 18:
                            if (isAtFrameStart()) {
                                setState((short) 0);
                            }
                            break;
                        case 19:
                            if (isAtFrameStart()) {
                                setState((short) 0);
                            }
                            break;
                        case 20:
                            if (isAtFrameStart()) {
                                setState((short) 0);
                            }
                            break;
                        case 21:
                            if (isAtFrameStart()) {
                                setState((short) 0);
                            }
                            break;
                    }
                    break;
                case 11:
                    this.idleTimer++;
                    switch (this.actionState) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            break;
                    }
                    performAttacks();
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 12:
                    this.idleTimer++;
                    switch (this.actionState) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            break;
                    }
                    performAttacks();
                    // State 12 keeps going while skill 1's key flag stays held; once released at
                    // frame start it goes to state 8, which swings once more and returns to idle.
                    if (isAtFrameStart() && !KeyState.keyPressed(SkillNode.SKILL_FLAGS[this.skills[1].getSlot()])) {
                        setState((short) 8);
                    }
                    break;
                case 13:
                    this.idleTimer++;
                    switch (this.actionState) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            break;
                    }
                    performAttacks();
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 14:
                    this.idleTimer++;
                    switch (this.actionState) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.props[15] != this.subState) {
                                syncFacing();
                                syncSubState();
                            }
                            break;
                    }
                    performAttacks();
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 18:
                    checkMoveStep();
                    if (isAtFrameStart()) {
                        setState((short) 12);
                    }
                    break;
                case 19:
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 20:
                    performAttacks();
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 21:
                    if (this.actionState > 0) {
                        setState((short) 0);
                        handleIdle();
                    }
                    break;
                case 22:
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                    break;
                case 23:
                case 24:
                case 25:
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                    break;
                case 26:
                case 27:
                    if (isAtFrameStart()) {
                        setState((short) 22);
                    }
                    moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                    break;
                case 31:
                    if (isAtFrameStart()) {
                        setState((short) 22);
                    }
                    moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                    break;
                case 33:
                case 34:
                    onPatrol();
                    break;
                case 36:
                    // State 36 forces attack to 5000 for its hits; recalcStats brings the normal
                    // value back on a later rebuild.
                    this.stats[6] = 5000;
                    performAttacks();
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 37:
                    switch (this.actionState) {
                        case 0:
                            // State 37 dashes at speed 12. The action only chooses which of
                            // sub-states 1, 5 and 7 to move in, and attacks along the way.
                            this.stats[1] = 12;
                            this.subState = (short) 1;
                            syncSubState();
                            break;
                        case 1:
                        case 6:
                        case 9:
                        case 14:
                            this.stats[1] = 12;
                            this.subState = (short) 5;
                            syncSubState();
                            break;
                        case 2:
                        case 8:
                        case 10:
                        case 16:
                            this.stats[1] = 12;
                            this.subState = (short) 7;
                            syncSubState();
                            break;
                        case 3:
                        case 11:
                            this.stats[1] = 12;
                            this.subState = (short) 1;
                            syncSubState();
                            break;
                        case 4:
                        case 12:
                            this.stats[1] = 12;
                            this.subState = (short) 1;
                            syncSubState();
                            break;
                        case 5:
                        case 13:
                            this.stats[1] = 12;
                            this.subState = (short) 5;
                            syncSubState();
                            break;
                        case 7:
                        case 15:
                            this.stats[1] = 12;
                            this.subState = (short) 7;
                            syncSubState();
                            break;
                    }
                    performAttacks();
                    moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                    break;
                case 38:
                    // State 38 refills MP and pins the player to 200 pixels right of the camera
                    // unless the tile there is type 1. On a hit frame it strikes every blocking,
                    // hittable enemy with no range, overlap or dodge check.
                    this.stats[4] = this.stats[5];
                    if (CGame.tileMap.getTileAtPixel((byte) 2, CGame.cameraX + 200, this.props[9]) != 1) {
                        this.props[8] = (short) (CGame.cameraX + 200);
                    }
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    if (isAnimEnd() && checkMoveStep()) {
                        CGame.vibrate(1, 400);
                        this.attacked = false;
                        for (int j4 = 0; j4 < CGame.enemyCount; j4++) {
                            Actor target = CGame.actors[CGame.enemyIndices[j4]];
                            if (target != null && target.isBlocked() && target.updateLogic()) {
                                target.subState = isGreater((int) target.props[8], (int) this.props[8]);
                                target.setState((short) (getFrameDelay() + 13));
                                target.canInteract(this, (CGame.animations[this.props[6]].getBlend(this.props[7], this.frameCursor[0]) - 1) * 20);
                            }
                        }
                    }
                    break;
                case 39:
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 40:
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 41:
                    if (isAtFrameStart()) {
                        setState((short) 0);
                    }
                    break;
                case 100:
                    updateAi();
                    break;
            }
            // When the animation has ended and nothing was hit, the frame cursor moves on by a
            // full cycle of frames.
            if (isAnimEnd() && !this.attacked) {
                this.frameCursor[1] += getTotalFrames();
            }
        }
        return false;
    }

    /**
     * Refuses null and any pet already spawned. The current pet is detached before the new one is
     * attached.
     */
    public final boolean setPet(Pet pet) {
        if (pet != null && !pet.spawned) {
            if (this.pet != null) {
                detachPet();
            }
            this.pet = pet;
            attachPet();
            return true;
        }
        return false;
    }

    public final boolean consumeItem(Item item, int count) {
        return removeBagItem(item.getKey(), count);
    }

    /**
     * A category-3 item with data[0] 1 becomes a pet on the bar instead of a bag entry.
     * Non-equipment stacks onto a matching entry, or is stored with its count raised by one.
     */
    public final boolean addBagItem(Item item, boolean show) {
        if (item.data[0] == 1 && item.getCategory() == 3) {
            Pet pet = Pet.findPetByType(-1);
            return CGame.heroes[0].addPet(pet);
        }
        if (item.getCategory() != 2) {
            Enumeration em = this.bagItems.keys();
            while (em.hasMoreElements()) {
                Item stacked = (Item) this.bagItems.get((String) em.nextElement());
                if (Item.isSameItem(stacked, item)) {
                    stacked.data[2] = (short) (stacked.data[2] + 1);
                    if (show) {
                        CGame.floatingTexts.addElement(new FloatingText(4, item.getName(), this.props[8], this.props[9]));
                    }
                    return true;
                }
            }
            item.data[2] = (short) (item.data[2] + 1);
            this.bagItems.put(String.valueOf(item.getKey()), item);
            if (show) {
                CGame.floatingTexts.addElement(new FloatingText(4, item.getName(), this.props[8], this.props[9]));
            }
            return true;
        }
        // Equipment is not stacked: find the next free key
        short key = (short) (100 + item.data[3]);
        do {
            key = (short) (key + 1);
        } while (this.bagItems.get(String.valueOf(key)) != null);
        item.data[3] = key;
        item.data[2] = 1;
        this.bagItems.put(String.valueOf(item.getKey()), item);
        if (show) {
            CGame.floatingTexts.addElement(new FloatingText(4, item.getName(), this.props[8], this.props[9]));
        }
        return true;
    }

    @Override
    public final void onPatrol() {
        if (isAtFrameStart()) {
            CGame.fadeOut(2);
            MenuScreen.setScreen(29);
            CGame.setState((byte) 17);
        }
        moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
    }

    @Override
    public final void addHealth(int hp) {
        this.stats[2] += hp;
        CGame.floatingTexts.addElement(new FloatingText(0, hp, this.props[8], this.props[9]));
        clampStats();
    }

    /**
     * A spawned pet cannot be removed. Otherwise it leaves the bar and gets flag 8192.
     */
    public final boolean removePet(Pet pet) {
        if (pet.spawned) {
            return false;
        }
        this.petBar.remove(String.valueOf(pet.petId) + "");
        pet.spawned = false;
        pet.addFlag(8192);
        return true;
    }

    /**
     * Only adds to experience; the level-up itself happens in the next battle paint once
     * experience reaches nextLevelExperience.
     */
    public final void addExperience(int exp) {
        this.experience += exp;
        if (exp > 0) {
            CGame.floatingTexts.addElement(new FloatingText(2, exp, this.props[8], this.props[9]));
        }
    }

    @Override
    public final void addGold(int points) {
        if (this.spiritAccumulator < this.stats[10]) {
            this.spiritAccumulator = this.stats[10];
        }
        this.spiritAccumulator += points;
        if (this.spiritAccumulator < Short.MAX_VALUE) {
            this.stats[10] = (short) this.spiritAccumulator;
        } else {
            this.stats[10] = Short.MAX_VALUE;
        }
        if (points > 0) {
            CGame.floatingTexts.addElement(new FloatingText(3, points, this.props[8], this.props[9]));
        }
    }

    @Override
    public final void onDeath() {
        if (isAnimEnd() && this.targetPetIndex == -1) {
            this.targetPetIndex = -1;
            int found = 0;
            int i2 = 0;
            while (true) {
                if (i2 >= CGame.enemyCount) {
                    break;
                }
                if (CGame.actors[CGame.enemyIndices[i2]] != null && isInRange(CGame.actors[CGame.enemyIndices[i2]]) && CGame.actors[CGame.enemyIndices[i2]].isBlocked() && CGame.actors[CGame.enemyIndices[i2]].updateLogic() && GameUtil.rectsIntersect(getBoundingBox(), CGame.actors[CGame.enemyIndices[i2]].getHitArea())) {
                    this.targetPetIndex = CGame.enemyIndices[i2];
                    found = 1;
                    break;
                }
                i2++;
            }
            if (found != 0) {
                CGame.actors[this.targetPetIndex].facing = isZeroFlag(this.props[16]);
                CGame.actors[this.targetPetIndex].setState((short) 10);
                if (this.props[16] == 0) {
                    CGame.actors[this.targetPetIndex].props[8] = (short) (this.props[8] - 1);
                } else {
                    CGame.actors[this.targetPetIndex].props[8] = (short) (this.props[8] + 1);
                }
                CGame.actors[this.targetPetIndex].props[9] = (short) (this.props[9] - 1);
                return;
            }
        }
        if (this.shouldTurn) {
            setState((short) 0);
            return;
        }
        switch (this.actionState) {
            case 0:
                setState((short) 0);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.props[15] != this.subState) {
                    syncFacing();
                    syncSubState();
                }
                moveAndCollide(this.props[15], this.stats[1], this.stats[1]);
                return;
            case 17:
                setState((short) 3);
                return;
            case 18:
                boolean pickedUp = false;
                int i3 = 0;
                while (true) {
                    if (i3 >= Pet.followers.size()) {
                        break;
                    }
                    JumpingEnemy pickup = (JumpingEnemy) Pet.followers.elementAt(i3);
                    if (pickup == null || !pickup.collidesWith((Actor) this)) {
                        i3++;
                    } else {
                        pickup.tick(CGame.player);
                        Pet.followers.removeElementAt(i3);
                        pickedUp = true;
                        break;
                    }
                }
                // Collecting a follower leads to state 19 only without a pet; with a pet, or with
                // nothing collected, the attack chain starts.
                if (!pickedUp) {
                    setState((short) 5);
                    return;
                } else if (this.pet == null) {
                    setState((short) 19);
                    return;
                } else {
                    setState((short) 5);
                    return;
                }
            case 19:
                setState((short) 11);
                return;
            case 20:
                setState((short) 12);
                return;
            case 21:
                setState((short) 13);
                return;
            case 22:
                setState((short) 14);
                return;
            default:
                return;
        }
    }

    @Override
    public final void updateAi() {
        int oldPos;
        if (this.props[8] < this.targetX) {
            oldPos = 1;
        } else if (this.props[8] > this.targetX) {
            oldPos = 0;
        } else if (this.props[9] < this.targetY) {
            oldPos = 3;
        } else if (this.props[9] > this.targetY) {
            oldPos = 2;
        } else {
            oldPos = 1;
        }
        if (oldPos != this.props[15]) {
            setSubState((short) oldPos);
        }
        this.facing = isMovingState((short) oldPos);
        syncFacing();
        if (!moveAndCollide(this.props[15], 0, 0)) {
            this.stuckCount++;
        }
        switch (this.props[15]) {
            case 0:
                if (this.gridX < this.targetX) {
                    this.props[8] = this.targetX;
                    break;
                }
                break;
            case 1:
                if (this.gridX > this.targetX) {
                    this.props[8] = this.targetX;
                    break;
                }
                break;
            case 2:
                if (this.gridY < this.targetY) {
                    this.props[9] = this.targetY;
                    break;
                }
                break;
            case 3:
                if (this.gridY > this.targetY) {
                    this.props[9] = this.targetY;
                    break;
                }
                break;
        }
        if (this.stuckCount >= 4 || (this.props[8] == this.targetX && this.props[9] == this.targetY)) {
            setState((short) 0);
            setSubState(this.defaultState);
            this.facing = isMovingState(this.defaultState);
            syncFacing();
            if (hasFlag(2048)) {
                removeFlag(2048);
                this.activeCount--;
            }
        }
    }

    /**
     * Copies each equipped item's data[4] into the matching stats 27 to 31 entry.
     */
    public final void syncDurability() {
        for (int i = 0; i < 5; i++) {
            if (this.stats[i + 22] != -1) {
                Item tmp = (Item) this.ownedItems.get(String.valueOf(this.stats[i + 22]));
                this.stats[i + 27] = tmp.data[4];
            }
        }
    }

    /**
     * Unequips and re-equips each filled slot so the slot check, level check and category-0 angles
     * run again.
     */
    public final void reequipAll() {
        for (int i = 0; i < 5; i++) {
            if (this.stats[i + 22] != -1) {
                Item tmp = (Item) this.ownedItems.get(String.valueOf(this.stats[i + 22]));
                unequipItem((int) tmp.getKey());
                equipItem(tmp);
            }
        }
    }

    /**
     * Brings the player back for another try after a death: the death flag 16384 is cleared, HP
     * and MP are refilled and the state returns to 0.
     */
    public final void resetLevelState() {
        removeFlag(16384);
        recalcStats((byte) 0);
        setState((short) 0);
    }

    /**
     * Marks the pet not spawned, clears flags 16 and 8 and sets 8192, then drops the reference.
     */
    public final void detachPet() {
        if (this.pet != null) {
            this.pet.spawned = false;
            this.pet.removeFlag(16);
            this.pet.removeFlag(8);
            this.pet.addFlag(8192);
            this.pet = null;
        }
    }

    /**
     * If the pet is not already in CGame.actors at props[1], it is placed in the first free actor
     * slot. With no free slot it returns and the pet stays undeployed. Otherwise the pet is shown,
     * spawned, set to state 1 and moved to the player's position.
     */
    public final void attachPet() {
        if (this.pet != null) {
            if (this.pet.props[1] >= CGame.actors.length || CGame.actors[this.pet.props[1]] != this.pet) {
                int petIndex = CGame.findFreeActorSlot();
                if (petIndex == -1) {
                    return;
                }
                CGame.actors[petIndex] = this.pet;
                this.pet.props[1] = (short) petIndex;
            }
            this.pet.removeFlag(8192);
            this.pet.spawned = true;
            this.pet.addFlag(16);
            this.pet.addFlag(8);
            this.pet.setState((short) 1);
            this.pet.setPosition(this.props[8], this.props[9]);
        }
    }
}
