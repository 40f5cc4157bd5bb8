/*
 * Tracks achievement unlock flags and a few running play statistics in shared static arrays
 * indexed by achievement or statistic id. updateProgress folds a new reading into playStats and,
 * when a threshold is crossed, calls unlock, which sets the flag, grants the reward through
 * applyReward and passes the id to MenuScreen.queueReward. Rewards go to an ActionHandler's stats
 * array or its gold, and applyInitialRewards reapplies some of them for flags already set. The
 * text getters split each achievementData entry at its first "|" and at "||" into name,
 * description and reward.
 */
package org.garsario.game;

/***
 * 游戏成就
 */
public final class Achievements
{
    /** 游戏统计 */
    public static int[]     playStats     = new int[4];

    /** 游戏成就 */
    public static boolean[] achieved      = new boolean[18];
    /** 成就数据：名称|描述||奖励 */
    private static String[] achievementData =
                                          {
            "Unscathed|Pass any level unscathed||Add 50 point HP",
            "Speed Killer|Finish any level in 30 seconds||Add 10 point Attack power",
            "Beast Master|One of your pet level to 99||",
            "Authorised Edition|Active the authorised edition||Add 1000 Gold(Public)",
            "Rich King|Purchased 30 USD in game||Unlock all continents(Public)",
            "Combo King|Max combo to 100||Add 50 point MP",
            "Combo King|Max combo to 100||Add 50 point MP",
            "Ultimate Combo King|Max combo to 1000||Add 100 point MP and 100 point HP",
            "Newbie|Play the game more than 15 mins||Add 1000 Gold(Public)",
            "Average Joes|Play the game more than 1 Hour||Add 1000 Gold(Public)",
            "Senior Player|Play the game more than 5 Hour||Add 5000 Gold(Public)",
            "Hardcore Players|Play the game more than 10 Hours||Add 10000 Gold(Public)",
            "Rookie king|Level to level 10||Add 1 Skill Point",
            "Treasure Hunter|Discovered all of the treasure||Add 10000 Gold(Public)",
            "Story Clear|End the story one time with any class||Add Hard mode. Add 10000 Gold(Public)",
            "Passive Defender|Any of your class's all passive skills level to end||Add 10 Skill points",
            "Initiative Attacker|Any of your class's all initiative skills level to end||Add 10 Skill points",
            "Shoot King|Pass all of the shooting game levels||One ultimate chest"                       };

    /**
     * 返回成就的名称
     * 
     * @param id 成就ID
     * @return String 名称+是否完成
     */
    public static String getDisplayName(final byte id)
    {
        // An id at or past the end of the table (18 or more) returns the literal text "null"
        // instead of indexing the arrays.
        if (id >= achievementData.length)
        {
            return "null"; // 无效成就
        }
        // The name runs up to the first "|", so a name must not contain that character. Example:
        // "Unscathed|..." gives index 9 and the name "Unscathed", shown as "Unscathed(Achieve)"
        // once achieved[0] is set and "Unscathed(Not achieved)" before.
        final int sub = achievementData[id].indexOf("|");

        String s = achievementData[id].substring(0, sub);
        // achieved is indexed with the same ids as achievementData, so both arrays must keep the
        // same length (18 here).
        s += "(" + (achieved[id] ? "Achieve" : "Not achieved") + ")";

        return s;
    }

    /**
     * Reapplies the stat rewards of achievements that are already unlocked.
     *
     * @param h action handler to receive rewards.
     */
    public static void applyInitialRewards(final ActionHandler h)
    {
        // Reapplies ids 0, 1, 5, 6 and 7, whose rewards raise stats slots 2 to 6; gold rewards and
        // the stats[11] rewards are not reapplied here, and applyReward skips any id whose flag is
        // not set.
        applyReward(h, (byte) 0);
        applyReward(h, (byte) 1);
        applyReward(h, (byte) 5);
        applyReward(h, (byte) 6);
        applyReward(h, (byte) 7);
    }

    /**
     * 应用成就奖励.
     * 
     * @param h ActionHandler mainGame player
     * @param id achievement ID assigned
     */
    public static void applyReward(final ActionHandler h, final byte id)
    {
        // Nothing is granted unless the flag is already set and a handler exists, which is why
        // unlock sets the flag first. No record of applied rewards is kept, so each call adds its
        // bonus again. Ids 2 and 17, and any other id without a case, fall through the switch with
        // no reward.
        if (achieved[id] && h != null)
        {
            // award point
            switch (id)
            {
                case 0: // Unscathed
                    h.stats[3] += 50;
                    h.stats[2] += 50;
                    break;
                case 1: // Speed Killer
                    h.stats[6] += 10;
                    break;
                case 3: // Authorised Edition
                    h.addGold(1000);
                    break;
                case 4: // Rich King
                    h.addGold(50000);
                    break;
                case 5: // Combo King
                    h.stats[4] += 50;
                    h.stats[5] += 50;
                    break;
                case 6: // Combo King (duplicate entry)
                    h.stats[4] += 100;
                    h.stats[5] += 100;
                    break;
                case 7: // Ultimate Combo King
                    h.stats[2] += 100;
                    h.stats[3] += 100;
                    h.stats[4] += 100;
                    h.stats[5] += 100;
                    break;
                case 8: // Newbie
                    h.addGold(1000);
                    break;
                case 9: // Average Joes
                    h.addGold(1000);
                    break;
                case 10: // Senior Player
                    h.addGold(5000);
                    break;
                case 11: // Hardcore Players
                    h.addGold(10000);
                    break;
                case 12: // Rookie King
                    h.stats[11]++;
                    break;
                case 13: // Treasure Hunter
                    h.addGold(10000);
                    break;
                case 14: // Story Clear
                    h.addGold(10000);
                    break;
                case 15: // Passive Defender
                    h.stats[11] += 10;
                    break;
                case 16: // Initiative Attacker
                    h.stats[11] += 10;
                    break;
            }
        }
    }

    /**
     * 设置统计数据
     * 
     * @param id byte 统计数据ID
     * @param v int
     * 
     * @return boolean 是否更新
     */
    public static boolean updateProgress(final byte id, final int v)
    {
        // Statistic 0 accumulates, 1 keeps a maximum and 2 keeps a minimum; any other id changes
        // nothing and returns false.
        switch (id)
        {
        // Total Play Time (milliseconds)
            case 0:
                playStats[id] += v;

                // The chain unlocks at most one tier per call, the highest one the total has
                // reached; unlock ignores tiers already set.
                if (playStats[id] >= 36000000)
                {
                    unlock(CGame.actionHandler, (byte) 11); // 10 hrs (Hardcore
                                                            // Players)
                }
                else if (playStats[id] >= 18000000)
                {
                    unlock(CGame.actionHandler, (byte) 10); // 5 hrs (Senior
                                                            // Player)
                }
                else if (playStats[id] >= 3600000)
                {
                    unlock(CGame.actionHandler, (byte) 9); // 1 hrs (Average
                                                           // Joes)
                }
                else if (playStats[id] >= 900000)
                {
                    unlock(CGame.actionHandler, (byte) 8); // 15 mins (Newbie)
                }
                // This case always ends in the final return false, even when an achievement was
                // unlocked; only cases 1 and 2 report an update.
                break;
            // Highest Combo
            case 1:
                // A new combo counts only if strictly higher than the stored best, so a tie
                // returns false. Example: stored 120 and v 500 store 500, unlock id 6 and return
                // true.
                if (v > playStats[id])
                {
                    playStats[id] = v;

                    if (playStats[id] >= 1000)
                    {
                        unlock(CGame.actionHandler, (byte) 7); // Ultimate Combo
                                                               // King
                    }
                    else if (playStats[id] >= 500)
                    {
                        unlock(CGame.actionHandler, (byte) 6); // Combo King
                    }
                    else if (playStats[id] >= 100)
                    {
                        unlock(CGame.actionHandler, (byte) 5); // Combo King
                    }

                    // true means the record changed, whether or not an achievement was unlocked.
                    return true;
                }
                break;
            // Fastest Level Clear Time
            case 2:
                // A stored 0 means no clear time yet, so the first reading is always accepted;
                // after that only a strictly smaller v replaces it.
                if (v < playStats[id] || 0 == playStats[id])
                {
                    playStats[id] = v;

                    // Any stored time of 30 or less unlocks id 1; since unlock ignores repeats,
                    // later faster times grant nothing more.
                    if (playStats[id] <= 30)
                    {
                        unlock(CGame.actionHandler, (byte) 1); // Speed Killer
                    }

                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Returns true only for the first unlock of an id. The flag is set before applyReward because
     * applyReward grants nothing while achieved[id] is false; MenuScreen.queueReward then receives
     * the id.
     */
    public static boolean unlock(final ActionHandler h, final byte id)
    {
        if (achieved[id])
        {
            return false; // already unlocked
        }
        achieved[id] = true;
        applyReward(h, id);
        MenuScreen.queueReward(id);

        return true;
    }

    /**
     * 返回描述
     * 
     * @return String 描述
     */
    public static String getDescription(final byte id)
    {
        if (id >= achievementData.length)
        {
            return "null";
        }
        // The description lies between the first "|" and the first "||". For "Unscathed|Pass any
        // level unscathed||..." these are indices 10 and 34, giving "Pass any level unscathed".
        final int sub = achievementData[id].indexOf("|") + 1;
        final int sub2 = achievementData[id].indexOf("||");

        return achievementData[id].substring(sub, sub2);
    }

    /**
     * 返回奖励
     * 
     * @return String 奖励
     */
    public static String getReward(final byte id)
    {
        if (id >= achievementData.length)
        {
            return "null";
        }
        // The reward is everything after the first "||", so it may be empty, as for id 2 whose
        // entry ends with "||".
        final int sub = achievementData[id].indexOf("||") + 2;
        final int sub2 = achievementData[id].length();

        return achievementData[id].substring(sub, sub2);
    }
}
