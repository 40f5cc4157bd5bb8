package org.garsario.game;

// Skill Node - Class that hold information about skill
public final class SkillNode
{
    // Skill upgrade messages
    public static final String[] MESSAGES = {
       "Point successful added!",
       "You don't have enough skill point!",
       "End of skill level!"
    };

    // Flag table for skill slot selection
    public static final int[] SKILL_FLAGS = {
       0x0020, 0x0080, 0x0800, 0x2000
    };

    // Current skill level
    private int level;
    
    // Number of upgrades
    private int upgrades;
    
    // Skill node state
    private boolean unlocked; 
    
    // Skill point spent on this upgrades
    private int spent;
    
    // Skill position on skill tree
    private int slot;
    
    // Skill cost
    private int baseCost;
    
    // Balance on base cost
    private int balance;

    // Constructor with default slot
    public SkillNode(int level)
    {
        // A node built this way starts on slot 5, which is past the end of SKILL_FLAGS (4
        // entries), so swapSlot must not be used on it until setSlot gives it a slot from 0 to 3.
        this(level, 5);
    }

    // Skill node constructor
    public SkillNode(int level, int slot) 
    {
        this.level = level;
        this.upgrades = 0;
        this.unlocked = false;
        this.spent = 0;
        this.slot = slot;
        this.baseCost = 250;
        this.balance = 0;
    }
    
    // Build description for current level and next level
    private String describeLevel(boolean next) 
    {
        StringBuffer desc = new StringBuffer();

        // Levels run in blocks of ten, so a level ending in 9 is the last one in its block and has
        // no next level to describe.
        if (next && level % 10 == 9) {
            return "Already end level!";
        }
        else {
            desc.append ((next ? "Next Level, ," : "Current Level,"));
            // Column 1 of entryInfos holds the level text, and column 0 holds the name that
            // getName reads.
            desc.append (GameData.entryTexts [next ? (level + 1) : level][1]);
            return desc.toString ();
        }
    }
    
    // Calculate needed skill point
    private int nextCost()
    {
       // The cost of the next level is read from the entryBounds row for level + 1, so that row
       // must exist whenever advance gets past its end-of-level check.
       return GameData.entryStats [level + 1][6];
    }
    
    // Unlock this skill
    public final void setUnlocked(boolean unlocked)
    {
      this.unlocked = unlocked;
    }
    
    // Check whether current skill locked or not
    public final boolean isUnlocked()
    {
        return this.unlocked;
    }
    
    // Get delta stats of this skill
    public final short[] getStats()
    {
       return GameData.entryValues [level];
    }
    
    // Number of upgrades 
    public final int getUpgrades ()
    {
        return upgrades;
    }
    
    // get basic information string
    public final String getDescription()
    {
        StringBuffer desc = new StringBuffer();

        if (!unlocked) {
            desc.append("&").append("Require");
            desc.append(" ");
            desc.append (getCost ());
            desc.append(" ");
            desc.append(" point Skill Point to unlock");
        }
        else {
            desc.append("&").append("Require");
            desc.append(" ");
            desc.append (getCost ());
            desc.append(" ");
            desc.append(" point skill point.");
        }
        desc.append ("&");
        desc.append (describeLevel (false));

        if (unlocked) {
            desc.append ("&");
            desc.append (describeLevel (true));
        }

        return desc.toString ();
    }
    
    // Get skill level
    public final int getLevel()
    {
      return this.level;      
    }
    
    // Get skill name
    public final String getName()
    {
       return GameData.entryTexts [level][0];
    }
    
    // Get skill icon id
    public final short getIconId()
    {
      return GameData.entryStats [level][9];
    }

    // Apply temporary point
    public final void selectNext()
    {
        level++;
        upgrades++;
        unlocked = true;
    }

    // Cancel upgrade
    public final void cancelUpgrade()
    {
        // The level steps back by every upgrade counted, so cancelling twice never drops it
        // further.
        if (upgrades != 0) {
            level -= upgrades;
        }
        upgrades = 0;
        unlocked = false;
        CGame.player.recalcStats ((byte) 0x02);
    }
    
    // Set current skill slot
    public final void setSlot(int slot)
    {
      this.slot = slot;
    }
    
    // Get current skill slot
    public final int getSlot()
    {
      return this.slot;
    }
    
    // Set current level
    public final void setLevel(int level)
    {
      this.level = level;
    }
    
    // Increase skill id to next level
    public final int advance() 
    {
        // At the end of skill level
        if (GameData.entryStats [level][2] == -1) {
            return 2;
        }
        // Check whether player has enough skill points for next level or not
        if (CGame.players [0].stats [11] < nextCost()) {
           // The return value indexes MESSAGES: 0 means the point was added, 1 means too few
           // points, and 2 means the end level was reached.
           return 1;
        }
        // nextCost is read here before level is raised, so the amount deducted and the amount
        // added to spent are both the cost of the new level.
        CGame.players [0].stats [11] -= nextCost();
        spent += nextCost();
        level++;
        upgrades++;
        CGame.players [0].recalcStats ((byte) 0x02);

        int[] maxCount = new int[2];
        // The player's skills that have reached their end level are counted in two groups, split
        // by isMaxLevel. Four in either group unlocks achievement 15 or 16. Each achievement fires
        // only on the call where its count is exactly 4.
        for (int i = 0; i < CGame.player.skills.length; i++) {
            if (GameData.entryStats[CGame.player.skills[i].level][2] == -1) {
                if (CGame.player.skills[i].isMaxLevel()) {
                    maxCount[0]++;
                    if (maxCount[0] == 4) {
                        Achievements.unlock(CGame.player ,
                            (byte) 15);
                    }
                }
                else {
                    maxCount[1]++;
                    if (maxCount[1] == 4) {
                        Achievements.unlock(CGame.player ,
                            (byte) 16);
                    }
                }
            }
        }

        return 0;
    }

    // Buy this skill
    public final boolean buy()
    {
        if (CGame.players [0].stats [11] < getCost()) {
            return false;
        }
        CGame.players [0].stats [11] -= getCost ();
        upgrades++;
        unlocked = true;
        CGame.players [0].recalcStats ((byte) 0x02);

        return true;
    }
    
    // Get expended skill point
    public final int getSpent()
    {
       return spent;
    }

    // Set expended skill point
    public final void setSpent(int spent)
    {
      this.spent = spent;
    }
    
    // Set numbers of upgrade
    public final void setUpgrades(int upgrades)
    {
      this.upgrades = upgrades;
    }
    
    // Check skill type flag
    public final boolean isMaxLevel()
    {
        return GameData.entryStats [level][1] == 2;
    }
    
    // Refund expended skill point
    public final boolean refund()
    {
        // If upgrades is 0 or 1, at most the purchase itself has been made, so there is nothing to
        // refund.
        if (upgrades <= 1) {
            return false;
        }
        else {
            CGame.players [0].stats [11] += spent;
            spent = 0;
            // The level drops back by every upgrade except the first, which was the purchase. For
            // example, upgrades 4 at level 13 gives level 10 with upgrades 1.
            level -= upgrades - 1;
            upgrades = 1;
            CGame.player.recalcStats ((byte) 0x02);

            return true;
        }
    }
    
    // Get current skill cost 
    public final int getCost()
    {
      return GameData.entryStats [level][6];
    }
    
    // Get base cost
    public final int getBaseCost()
    {
      return this.baseCost;
    }
    
    // Set basic cost
    public final void setBaseCost(int cost)
    {
      this.baseCost = cost;
    }
    
    // Get the balance between base cost and current cost
    public final int getBalance()
    {
      return this.balance;
    }
    
    // Set current balance
    public final void setBalance(int balance)
    {
        this.balance = balance;
        // A negative balance is stored as 0.
        if (this.balance < 0) {
            this.balance = 0;
        }
    }
    
    // Swap skill slot
    public final void swapSlot(int slot)
    {
        if (this.slot != slot) {
            int slot1 = 0;
            int slot2 = 0;
            // Entry 0 of skillRequirements is never searched. If a flag is not found, its index stays 0,
            // so entry 0 would be overwritten.
            for (int i = 1; i < CGame.players [0].skillRequirements.length; i++) {
                if (CGame.players [0].skillRequirements [i] [0]  == 
                        SKILL_FLAGS [slot]) 
                { 
                    slot2 = i;
                }
                else if (CGame.players [0].skillRequirements [i] [0] == 
                        SKILL_FLAGS [this.slot]) 
                {
                    slot1 = i;
                }
            }
            // Swap key bindings
            CGame.players [0].skillRequirements [slot2] [0] = SKILL_FLAGS [this.slot];
            CGame.players [0].skillRequirements [slot1] [0] = SKILL_FLAGS [slot];

            // Change skill slot on player skill table
            for (int j = 0; j < CGame.players [0].skills.length; j++) {
                // The skill that already holds the target slot takes this node's old slot; this
                // node moves to the target slot either way, as the key bindings above did.
                if (CGame.players[0].skills[j].slot == slot) {
                    CGame.players[0].skills[j].slot = this.slot;
                    break;
                }
            }
            this.slot = slot;
        }
    }
        
    // Get skill type
    public final int getId()
    {
      return GameData.entryStats [level][0];
    }
}
