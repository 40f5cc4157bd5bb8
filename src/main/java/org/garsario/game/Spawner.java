package org.garsario.game;

import javax.microedition.lcdui.Graphics;

// Spawner class
public final class Spawner extends Actor
{
    public byte animState;                // State of this spawner
    // Trigger actors
    private short[] members;          // Member
    private short count;              // Count number of spawner

    public Spawner()
    {
      // The spawner holds at most 127 members. register ignores any actor past that.
      members = new short [127];
    }
    
    // Extract spawner stats
    @Override
    public final void initState()
    {
        stats = new int [36];
        stats [14] = props[15];
        stats [15] = props[16];
        stats [16] = props[17];
        // These times are converted from seconds into update counts. For example, 2 seconds with
        // frameMillis 50 gives 40 updates.
        stats [17] = (short) (props[18] * 1000 / CGame.frameMillis);
        stats [18] = (short) (props[19] * 1000 / CGame.frameMillis);
        stats [19] = props[20];
        stats [22] = (short) (props[21] * 1000 / CGame.frameMillis);
        for (int i = 0; i < 12; i++) {
            stats[i + 24] = props[i + 22];
        }
    }

    // Render actor to screen
    @Override
    public final void paint(Graphics g, int offX, int offY) 
    {

    }
    
    // Register actor's intance Id
    public final void register(Actor actor)
    {
        short instanceId = actor.props[1];
        if (count < 127) {
            members [count++] = instanceId;
        }
    }
    
    // Trigger mechanism
    public final void trigger(boolean once)
    {
        // Get member actor list
        for (int i =0; i < count; i++) {
            Actor actor = CGame.findActor (members [i]);
            if (actor == null || actor.hasFlag (0x2000)) {
                continue;
            }
            if (actor.hasFlag (0x0008) ||
                    actor.hasFlag (0x0010)) 
            {
                continue;
            }
            // With once set, only actors triggered by player collision (props[17] == 1) are
            // checked.
            if (once && actor.props[17] != 1) {
                continue;
            }
            switch (actor.props[17]) {
                // Triggered via player coliision
                case 1: {
                    if (GameUtil.rectsIntersect (CGame.playerBounds, actor.fillHitbox ())) {
                        actor.setActionFlags ();
                    }
                    break;
                }
                // Triggered via other actor death
                case 2: {
                    Actor target = CGame.findActor (actor.props[19]);
                    if (target != null && target.hasFlag (0x2000)) {
                        actor.setActionFlags ();
                    }
                    break;
                }
                // Timed triggered
                case 3: {
                    // The trigger time is in seconds converted at a fixed 50 ms per update, not at
                    // CGame.frameMillis. For example, 3 seconds gives 60 ticks.
                    if (idleTimer >= actor.props[18] * 1000 / 50) {
                        actor.setActionFlags ();
                    }
                    break;
                }
                // Health triggered
                case 4: {
                    // Must target actor
                    Actor target = CGame.findActor(actor.props[19]);
                    if (target != null && 
                        target.stats[2] < actor.props[18]) 
                    {
                         actor.setActionFlags ();
                    }
                }
            }
        }
    }
    
    // Check whether this spawner is solid or not
    @Override
    public final boolean updateLogic ()
    {
        return false;
    }

    // Get actor collision map
    @Override
    public final byte[][] getFrameTable()
    {
        return null;
    }

    // Does nothing for a spawner
    @Override
    public final void refreshState()
    {
      
    }

    // Update state of spawner
    @Override
    public final boolean updateState() 
    {
        // Only runs while flag 0x0008 is set
        if (hasFlag (0x0008)) {
            idleTimer++;
            if (updateDeath()) {
                return false;
            }
            trigger (false);
            // While the countdown in stats[23] is running, nothing else is updated. When it
            // reaches zero, the spawner finishes, kills its monsters if stats[16] is 1, and marks
            // itself with flag 0x2000.
            if (stats [23] > 0) {
                stats [23]--;
                if (stats [23] == 0) {
                    if (stats [16] == 1) {
                        // Kill members
                        for (int i =0; i < count; i++) {
                            Actor actor = CGame.findActor (members [i]);
                            if (actor == null || actor.hasFlag (0x2000)) {
                                continue;
                            }
                            if (actor instanceof Monster) {
                                actor.setState ((short) 12);
                            }
                        }
                    }
                    clearActionFlags ();
                    addFlag (0x2000);
                    return true;
                }
                else {
                    return false;
                }
            }
            if (stats [20] > 0) {
                stats [20]--;
            }
            if (stats [21] > 0) {
                stats [21]--;
            }
            animState = -1;
            // Check whether we need AI_IDLE state
            boolean idle = false;
            // The idle state is chosen only when every live member lacks flag 0x0200. A spawner
            // with no members is never idle.
            if (count != 0) {
                idle = true;
                for (int i =0; i < count; i++) {
                    Actor actor = CGame.findActor (members[i]);
                    if (actor == null || actor.hasFlag (0x2000)) {
                        continue;
                    }
                    if (actor.hasFlag (0x0200)) {
                        idle = false;
                        break;
                    }
                }
            }
            if (idle) {
                animState = 0;
            }
            // Check for spawning
            else if (stats[17] > 0 && stats[20] == 0) {
                animState = 1;
            }
            else if (stats[18] > 0 && stats[21] == 0) {
                animState = 2;
            }

            // Should this spawner update state to new animation?
            boolean updateable = animState != -1;
            if (updateable) {
                // A delay of zero or less still waits one update before the spawner finishes.
                if (stats[22] <= 0) {
                    stats[23] = 1;
                }
                else {
                    stats[23] = stats[22];
                }
                addFlag (0x4000);
            }
        }

        return false;
    }

    // Start spawner
    public final void start()
    {
        idleTimer = 0;
        // The spawn timers start at their full intervals, so neither spawn state can be chosen
        // before its first interval has passed.
        stats[20] = stats[17];
        stats[21] = stats[18];
        CGame.lockArea (fillHitbox (), 15);
        CGame.setMode ((stats [15] == 1 ? 15 : 14));
        // Activate members that have no trigger
        for (int j = 0; j < count; j++) {
            Actor actor = CGame.findActor (members[j]);
            if (actor == null || actor.hasFlag (0x2000)) {
                continue;
            }
            // Only target non-triggered type
            if (actor.props [17] == 0) {
                actor.setActionFlags ();
            }
        }
        // Members with no trigger (props[17] == 0) are activated right away. Triggered members
        // are left for trigger to activate.
        setActionFlags();
        CGame.activeSpawner = this;
        // The player's battle counters (time, damage taken, best chain) restart when the area locks,
        // and the hit gauge is hidden.
        CGame.players[0].levelFrames = 0;
        CGame.players[0].totalDamageTaken = 0;
        CGame.players[0].peakRage = 0;
        CGame.player.attackCharge = 49;
    }
}
