/*
 * Turns key codes, from live input or from a recorded replay, into bit masks, and tracks which
 * keys are held, which were newly pressed and which were double-tapped. Callers put live keys
 * through enqueue or the public pressed field, then call update once per frame. The query methods
 * read the registers that update fills in. All state is static and shared, and reset clears it.
 */
package org.garsario.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// Keyboard helper
public final class KeyState 
{   
    // Replay flag
    public static boolean replaying;
    
    // Keyboard state registers
    private static int held;             // Key held last update
    private static int justPressed;      // Keys pressed this update
    private static int released;         // Key double-tapped this update
    private static int lastPressed;      // Keys pressed last update
    private static int frames;           //Number of update since key last pressed
    private static int writeIndex;       // Key queue write index
    private static int readIndex;        // Key queue read index
    /**
     * Ring buffer of six slots. One slot always stays empty so that a full buffer can be told from
     * an empty one, so at most five presses wait at a time.
     */
    private static int[] queue = new int[6];          // key queue

    // Pressed key this update, not tested against held
    public static int pressed;
    
    // Replay event
    private static Vector replayEvents = new Vector();
    
    // Convert keycode to bit
    public static int keyToBit(int key) 
    {
        // Both the small codes (for example 1) and the Canvas numeric codes (for example KEY_NUM2)
        // map to the same bit, here 1, so either source tests the same way.
        switch (key) {
            case -1: {
                return 0x00080000;
            }
            case Canvas.KEY_POUND: {
               return 0x8000;
            }
            case Canvas.KEY_STAR: {
                return 0x4000;
            }
            case 1:
            case Canvas.KEY_NUM2: {
                return 1;
            }
            case 3:
            case Canvas.KEY_NUM4: {
                return 4;
            }
            case 5:
            case Canvas.KEY_NUM5: {
                return 0x00040000;
            }
            case 7: {
                return 0x00020000;
            }
            case 2:
            case Canvas.KEY_NUM8: {
                return 2;
            }
            case 20: {
                return 0x00100000;
            }
            case Canvas.KEY_NUM9: {
                return 0x2000;
            }
            case 6: {
                return 0x00010000;
            }
            case 4:
            case Canvas.KEY_NUM6: {
                return 8;
            }
            case Canvas.KEY_NUM0: {
                return 0x10;
            }
            case Canvas.KEY_NUM1: {
                return 0x20;
            }
            case Canvas.KEY_NUM3: {
                return 0x80;
            }
            case Canvas.KEY_NUM7: {
                return 0x0800;
            }
        }

        // Any unlisted code gives 0, which no bit test will match.
        return 0;
    }

    // Reset the key state
    public static void reset()
    {
        KeyState.held = 0;
        KeyState.justPressed = 0;
        KeyState.released = 0;
        KeyState.lastPressed = 0;
        KeyState.frames = 0;
        KeyState.pressed = 0;
        for (int i = 0x00; i < 0x06; i++) {
            queue[i] = 0x00;
        }
        KeyState.readIndex = 0x00;
        KeyState.writeIndex = 0x00;
        // The game's key timer is cleared as well, so a reset also restarts that count.
        CGame.keyTimer = 0;
    }
      
    // Check if a key is in held state
    public static boolean keyPressed(int key)
    {
        return (KeyState.held & key) != 0;
    }

    // Check if a key has just been pressed
    public static boolean isJustPressed(int key)
    {
        // Passing 0 asks whether no key at all was newly pressed this update.
        if (key == 0 && KeyState.justPressed == 0) {
            return true;
        }

        return (KeyState.justPressed & key) != 0;
    }

    // Load recorded player input for replay
    public static void loadReplay(int[] data)
    {
        replaying = true;
        for (int i = 0; i < data.length; i++) {
            // Values are stored as strings in groups of four: key index, key state, duration, then
            // wait. update reads each group from the front.
            replayEvents.addElement (String.valueOf (data [i]));
        }
    }

    // Check if anything is just pressed
    public static boolean isAnyPressed()
    {
        return KeyState.justPressed != 0;
    }
    
    // Enqueue a key press
    public static boolean enqueue(int key)
    {
        // Example: with writeIndex 5 and readIndex 0, (5+1)%6 is 0, so the queue counts as full
        // and the key is dropped.
        if ((writeIndex + 1) % 6 == readIndex) {
            // Key queue is full
            return false;
        }
        queue[writeIndex] = key;
        writeIndex = (writeIndex + 1) % 6;
        
        return true;
    }

    // Update internal states
    public static void update() 
    {
        // Dequeue key and update held and justPressed
        if (replaying) {
            // When no replay events are left, replay ends. If the game state is 8, that state is
            // entered again.
            if (replayEvents.size () == 0) {
                replaying = false;
                if (CGame.gameState == 8) {
                    CGame.setState (CGame.gameState);
                }
                return;
            }
            int duration = Integer.parseInt((String)
                    replayEvents.elementAt(2));
            int keyState = Integer.parseInt ((String)
                    replayEvents.elementAt(1));
            int wait = Integer.parseInt ((String)
                    replayEvents.elementAt (3));
            int keyPressed;
            // The key index selects one bit. An unknown index gives -1, which sets every bit.
            switch (Integer.parseInt((String)
                    replayEvents.elementAt(0)))
            {
                case 0: {
                    keyPressed = 0x0010;
                    break;
                }
                case 1: {
                    keyPressed = 0x0020;
                    break;
                }
                case 2: {
                    keyPressed = 0x0001;
                    break;
                }
                case 3: {
                    keyPressed = 0x0080;
                    break;
                }
                case 4: {
                    keyPressed = 0x0004;
                    break;
                }
                case 5: {
                    keyPressed = 0x00040000;
                    break;
                }
                case 6: {
                    keyPressed = 0x0008;
                    break;
                }
                case 7: {
                    keyPressed = 0x0800;
                    break;
                }
                case 8: {
                    keyPressed = 0x0002;
                    break;
                }
                case 9: {
                    keyPressed = 0x2000;
                    break;
                }
                case 10: {
                    keyPressed = 0x4000;
                    break;
                }
                case 11: {
                    keyPressed = 0x8000;
                    break;
                }
                default : {
                    keyPressed = -1;
                }
            }
            // Update key state
            if (keyState == 2) {
                // Key state 2 takes this key out of the held mask before justPressed is computed.
                KeyState.held &= (~keyPressed);   
            }
            if (duration == 0) {
                keyPressed &= (~keyPressed);
                // While wait is above zero, all state is reset and the stored wait goes down by
                // one. The group stays at the front, so the same event runs again next update.
                if (wait > 0) {
                    reset();
                    replayEvents.removeElementAt(3);
                    replayEvents.insertElementAt(String.valueOf (wait - 1), 3);
                    return;
                }
                // Entries are removed from the highest index down, so each removal leaves the
                // lower positions in place.
                replayEvents.removeElementAt(3);
                replayEvents.removeElementAt(2);
                replayEvents.removeElementAt(1);
                replayEvents.removeElementAt(0);
            }
            else if (duration > 0){
                // The stored duration goes down by one, so the same key stays held for that many
                // more updates.
                duration--;
                replayEvents.removeElementAt(2);
                replayEvents.insertElementAt(String.valueOf (duration), 2);
            }
            // justPressed keeps only the bits that are set now but were not held before.
            KeyState.justPressed = ~KeyState.held & keyPressed;
            KeyState.held = keyPressed;
        }
        else {
            int current;
            // A queued key is used first, so short taps between updates are not lost. When the
            // queue is empty, the current pressed value is used.
            if (writeIndex == readIndex) {
                // Queue is empty, use actual value
                current = KeyState.pressed;
            }
            else {
                // Key queue has an entry
                current = KeyState.queue[readIndex];
                // Update readIndex
                readIndex = (readIndex + 1) % 6;
            }
            KeyState.justPressed = ~KeyState.held & current;
            KeyState.held = current;
        }
        // frames counts updates since the last press that started a tap sequence.
        frames++;
        // Check for double tap
        if (KeyState.justPressed != 0) {
            // Example: a key pressed when frames was reset to 0, and pressed again 7 updates
            // later, finds frames equal to 7. That is under 10, so it counts as a double tap.
            // Clearing lastPressed means a third tap starts a new sequence.
            if (lastPressed != 0 && frames < 10 && lastPressed == justPressed) {
                // Tap event has been generated
                released = justPressed;
                lastPressed = 0;
            }
            else {
                // A first tap, or a different key, starts a new sequence.
                frames = 0;
                released = 0;
                lastPressed = justPressed;
            }
        }
        else if (released != 0) {
            // The double-tap result lasts only until the next update that has no new press.
            released = 0;
        }
    }
}
