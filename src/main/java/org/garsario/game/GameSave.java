/*
 * Saves and restores game progress by filling or reading a data stream in a fixed field order.
 * Depending on the record name, serialize writes the current player's character, the world
 * progress, the settings with achievements and title records, or the treasure state. deserialize
 * reads the same fields back in the same order into the three cached slot characters, CGame,
 * Achievements, TitleScreen and the treasure fields. The static readRecord and saveRecord wrappers
 * reach the base class through the single private instance. refreshLabels, clearSlot and serialize
 * keep slotLabels in step with slots. pendingBase and pendingExtended carry state from one
 * deserialize call to the next when a stored flag count is not 100.
 */
package org.garsario.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import unnamed.RecordStoreSerializer;

public final class GameSave extends RecordStoreSerializer {

    /**
     * Starts at 1, matching the 1-based slot numbers that readRecord, saveRecord and clearSlot
     * take.
     */
    public static byte currentSlot = 1;
    /**
     * Cached character per slot, indexed by slot number minus 1; a null entry is shown as an empty
     * slot by refreshLabels.
     */
    public static ActionHandler[] slots = new ActionHandler[3];
    /**
     * Set by serialize together with the label, true while slots holds a character at that index.
     */
    private static boolean[] slotUsed = new boolean[3];
    /**
     * Sole instance, since the constructor is private; the static wrappers call the inherited
     * instance methods through it.
     */
    private static GameSave instance = new GameSave();
    /**
     * Allocated lazily by refreshLabels; clearSlot and serialize write into it, so refreshLabels
     * must run before either of them.
     */
    public static String[] slotLabels = null;
    /**
     * Saved and restored with the settings and achievement fields.
     */
    public static int playCount;
    /**
     * Restored from the RMS_TREASURE record; serialize writes CGame.player.alertVisible at this
     * position.
     */
    public  static boolean hasTreasure;
    /**
     * Its length is read as one signed byte, so it holds at most 127 entries; serialize fills this
     * position from CGame.player.trackedTargets.
     */
    public static short[] treasureFlags;
    /**
     * Set when a full world record holds a flag count other than 100; the next deserialize call
     * then reads the short layout first.
     */
    public static boolean pendingBase;
    /**
     * Set when the short layout also fails the 100-flag check; the following call then reads the
     * long layout, which includes storyFlag and extraFlag.
     */
    public static boolean pendingExtended;

    private GameSave() {
    }

    /**
     * Reloads each of the three slots, then builds its label: a null slot gets the empty text,
     * otherwise the class name taken from stats[20] and the elapsed time.
     */
    public static final void refreshLabels() {
        // Allocated on the first call only; later calls overwrite the same array.
        if (slotLabels == null) {
            slotLabels = new String[3];
        }
        for(int i=0; i<3; i++){
            // Slot numbers 1 to 3, one per pass, so slots[i] reflects storage before it is
            // checked.
            readRecord("", (byte)(i+1));

            readRecord("", (byte)1);
            if(slots[i] == null){
                slotLabels[i] = "Empty slot!";
                continue;
            }
            
            // stats[20] must be a valid index into MenuScreen.classNames; the time parts come from
            // GameUtil.timeComponent with selectors 2, 1 and 0, joined with no separator.
            slotLabels[i] =  "Record" +":"+"Class"+":"+MenuScreen.classNames[slots[i].stats[20]] + "&"+
                    "Time"+":" + GameUtil.timeComponent((byte) 2, slots[i].elapsedTime)+"" +
                    GameUtil.timeComponent((byte) 1, slots[i].elapsedTime)+"" +
                    GameUtil.timeComponent((byte) 0, slots[i].elapsedTime)+"";
        }

    }

    /**
     * Takes a 1-based slot number, clears the slot's records including RMS_TREASURE, then relabels
     * the slot as free and drops its cached character; a number outside 1..3 throws once
     * slotLabels is indexed.
     */
    public static void clearSlot(int idx) {
        GameSave.instance.clearRecord("",idx, true);
        GameSave.instance.clearRecord("",idx, true);

        GameSave.instance.clearRecord("",idx, true);
        GameSave.instance.clearRecord("RMS_TREASURE",idx, true);
        slotLabels[idx - 1] = "You can use this slot!";
        slots[idx - 1] = null;
    }

    /**
     * The boolean comes from the base class's loadRecord on the shared instance; the data lands in
     * static fields, not in a return value.
     */
    public static boolean readRecord(String slot, byte slotNum) {
        return instance.loadRecord(slot, slotNum, true);
    }

     /**
      * Static counterpart of readRecord for writing, also going through the shared instance.
      */
     public static boolean saveRecord(String slot, int slotNum) {
        return instance.saveRecord(slot, slotNum,true);
    }


    /**
     * Reads one record in the exact order serialize writes it. The branch depends on the record
     * name and on the pending flags left by an earlier call. Reading past the end of the stream
     * throws IOException, except in the two try blocks, where missing trailing fields fall back to
     * defaults.
     */
    @Override
    public final boolean deserialize(String slot, int slotNum, DataInputStream dataInputStream) throws IOException {

        if(slot.equals("")){
            // Short layout, with no storyFlag and no extraFlag, used after a previous call found a
            // flag count other than 100.
            if(pendingBase){
                pendingBase = false;
                slot = "";
                CGame.currentStage = dataInputStream.readByte();
                CGame.activeQuest = dataInputStream.readInt();
                // A positive quest id selects that quest and switches CGame to state 2 with code
                // 314; zero or a negative id leaves the game state unchanged.
                if (CGame.activeQuest > 0) {
                    Quest.selectedIndex = CGame.activeQuest;
                    CGame.gameState = 2;
                    CGame.stateCode = 314;
                }
                int flagsLen = dataInputStream.readInt();
                // Any count other than 100 stops reading here, defers to the long layout on the
                // next call, and still returns true.
                if(flagsLen != 100){
                    pendingExtended = true;
                    return true;
                }
                for (int i2 = 0; i2 < flagsLen; i2++) {
                    // gameVars must have at least flagsLen entries.
                    CGame.gameVars[i2] = dataInputStream.readShort();
                }
                int storageLen = dataInputStream.readInt();
                // Ranks are read only for non-null quests, matching serialize, which writes the
                // full array length but skips null entries; quests needs at least storageLen
                // entries.
                for (int i2 = 0; i2 < storageLen; i2++) {
                    if (Quest.quests[i2] != null) {
                        Quest.quests[i2].rank = dataInputStream.readShort();
                    }
                }
            }
        // Long layout: stage, storyFlag and extraFlag come before the quest id, and the flag count
        // is used as stored, without the 100 check.
        if(pendingExtended){
            pendingExtended = false;
            slot = "";
                CGame.currentStage = dataInputStream.readByte();
                CGame.storyFlag = dataInputStream.readBoolean();
                CGame.extraFlag = dataInputStream.readBoolean();

                CGame.activeQuest = dataInputStream.readInt();
                if (CGame.activeQuest > 0) {
                    Quest.selectedIndex = CGame.activeQuest;
                    CGame.gameState = 2;
                    CGame.stateCode = 314;
                }
                int flagsLen = dataInputStream.readInt();
                for (int i2 = 0; i2 < flagsLen; i2++) {
                    CGame.gameVars[i2] = dataInputStream.readShort();
                }
                int storageLen = dataInputStream.readInt();
                for (int i2 = 0; i2 < storageLen; i2++) {
                    
                    if (Quest.quests[i2] != null) {
                        Quest.quests[i2].rank = dataInputStream.readShort();
                    }
                }
            }
        }

        // result is never changed below, so any call that returns normally reports success.
        boolean result = true;
        // Rebuilds the slot's character from scratch; slotNum is 1-based, and values outside 1..3
        // throw.
        if (slot.equals("")) {
            int idx0 = slotNum - 1;
            slots[idx0] = null;
            slots[idx0] = new ActionHandler();
            slots[idx0].spiritAccumulator = dataInputStream.readInt();
            slots[idx0].experience = dataInputStream.readInt();
            slots[idx0].characterClass = dataInputStream.readByte();
            slots[idx0].hasCheckpoint = dataInputStream.readBoolean();
            slots[idx0].checkpointCleared = dataInputStream.readBoolean();
            slots[idx0].elapsedTime = dataInputStream.readInt();
            int statCount = dataInputStream.readInt();
            // A stats array already present on the new ActionHandler is reused and must then hold
            // at least statCount entries; each short is widened into an int.
            if (slots[idx0].stats == null) {
                slots[idx0].stats = new int[statCount];
            }
            int i3 = 0;
            while (i3 < statCount) {
                slots[idx0].stats[i3] = dataInputStream.readShort();
                i3++;
            }
            int invLen = dataInputStream.readInt();
            for (int i5 = 0; i5 < invLen; i5++) {
                Item itemObj = new Item();
                itemObj.data = GameUtil.readShortArray(dataInputStream);
                itemObj.stats = GameUtil.readShortArray(dataInputStream);
                // Items are keyed by the string form of getKey, so stored items that share a key
                // leave only the last one.
                slots[idx0].ownedItems.put(itemObj.getKey() + "", itemObj);
            }
            int equipLen = dataInputStream.readInt();
            for (int i6 = 0; i6 < equipLen; i6++) {
                Item equipItem = new Item();
                equipItem.data = GameUtil.readShortArray(dataInputStream);
                // Bag entries carry only data, no stats, matching what serialize writes for them.
                slots[idx0].bagItems.put(equipItem.getKey() + "", equipItem);
            }
            int skillLen = dataInputStream.readInt();
            for (int i8 = 0; i8 < skillLen; i8++) {
                // Each node is built with its index and reads six fields in serialize's order;
                // skills must have at least skillLen entries.
                SkillNode skillNode = new SkillNode(i8);
                skillNode.setLevel(dataInputStream.readShort());
                skillNode.setUpgrades(dataInputStream.readShort());
                skillNode.setUnlocked(dataInputStream.readBoolean());
                skillNode.setSpent(dataInputStream.readShort());
                skillNode.setSlot(dataInputStream.readShort());
                skillNode.setBaseCost(dataInputStream.readShort());
                slots[idx0].skills[i8] = skillNode;
            }
            int propCount = dataInputStream.readInt();
            // props and angles are reallocated at their stored lengths, so their size follows the
            // save rather than the class's defaults.
            slots[idx0].props = new short[propCount];
            for (int i9 = 0; i9 < propCount; i9++) {
                slots[idx0].props[i9] = dataInputStream.readShort();
            }
            int angleCount = dataInputStream.readInt();
            slots[idx0].angles = new short[angleCount];
            for (int i10 = 0; i10 < angleCount; i10++) {
                slots[idx0].angles[i10] = dataInputStream.readShort();
            }
            slots[idx0].nextPetId = dataInputStream.readInt();
            int petCount = dataInputStream.readInt();
            for (int i11 = 0; i11 < petCount; i11++) {
                int petId = dataInputStream.readInt();
                Pet petObj = new Pet();
                petObj.petId = petId;
                petObj.stats = GameUtil.readIntArray(dataInputStream);
                petObj.props = GameUtil.readShortArray(dataInputStream);
                // A pet whose stats[17] equals 5 is flagged as lootPet, so stats must have at
                // least 18 entries.
                petObj.lootPet = petObj.stats[17] == 5;
                slots[idx0].petBar.put(petId + "", petObj);
            }
            int activePetId = dataInputStream.readInt();
            // Looked up by the stored id; serialize writes 0 when no pet is active, which gives
            // null unless a pet was stored under id 0.
            slots[idx0].pet = (Pet) slots[idx0].petBar.get(String.valueOf(activePetId));
            int i16 = 0;
            // No count is stored here: one array is read per existing entry, so skillRequirements
            // must have the same length as when the record was saved.
            while (i16 < slots[idx0].skillRequirements.length) {
                slots[idx0].skillRequirements[i16] = GameUtil.readIntArray(dataInputStream);
                i16++;
            }
            // Records that end before these two fields fail on the read; the failure is caught and
            // both values become 0.
            try {
               slots[idx0].reputation = dataInputStream.readShort();
               slots[idx0].fame = dataInputStream.readShort();
            } catch (Exception ex) {
                slots[idx0].reputation = 0;
                slots[idx0].fame = 0;
            }
        } else if (slot.equals("")) {
            CGame.currentStage = dataInputStream.readByte();
            CGame.storyFlag = dataInputStream.readBoolean();
            CGame.activeQuest = dataInputStream.readInt();
            if (CGame.activeQuest > 0) {
                Quest.selectedIndex = CGame.activeQuest;
                CGame.gameState = 2;
                CGame.stateCode = 314;
            }
            int flagsLen = dataInputStream.readInt();
            // Any count other than 100 reads nothing further and sets pendingBase, so the next
            // call parses the short layout.
            if(flagsLen != 100){
                pendingBase = true;
            }else{
            for (int i2 = 0; i2 < flagsLen; i2++) {
                // entries 7 and 52 are consumed but keep their current stats
                if(i2 == 7 || i2 == 52){
                    short kept = CGame.gameVars[i2];
                    CGame.gameVars[i2] = dataInputStream.readShort();
                    CGame.gameVars[i2] = kept;
                }else
                CGame.gameVars[i2] = dataInputStream.readShort();

            }

            int storageLen = dataInputStream.readInt();
            for (int i2 = 0; i2 < storageLen; i2++) {

                if (Quest.quests[i2] != null) {
                    Quest.quests[i2].rank = dataInputStream.readShort();
                }
            }
            // extraFlag is the last field; when it is missing, the read failure is caught and it
            // becomes true.
            try{
                CGame.extraFlag = dataInputStream.readBoolean();
            }catch(Exception exx){
                CGame.extraFlag = true;
            }}

        } else if (slot.equals("")) {
            // The counts 4 and 18 are fixed and must match the loops in serialize.
            CGame.settingsFlag = dataInputStream.readBoolean();
            for (int i11 = 0; i11 < 4; i11++) {
                Achievements.playStats[i11] = dataInputStream.readInt();
            }
            for (int i12 = 0; i12 < 18; i12++) {
                Achievements.achieved[i12] = dataInputStream.readBoolean();
            }
            playCount = dataInputStream.readInt();
            int eventLen = dataInputStream.readInt();
            if (eventLen > 0) {
                for (int i13 = 0; i13 < eventLen; i13++) {
                    Item eventRec = new Item();
                    eventRec.data = GameUtil.readShortArray(dataInputStream);
                    // Keyed by getKey, so a duplicate key keeps only the last record read.
                    TitleScreen.records.put(eventRec.getKey() + "", eventRec);
                }
            }
            int historyLen = dataInputStream.readInt();
            if (historyLen > 0) {
                for (int i14 = 0; i14 < historyLen; i14++) {
                    Item historyRec = new Item();
                    historyRec.data = GameUtil.readShortArray(dataInputStream);
                    // Saved records carry stats as well as data, unlike the event records above.
                    historyRec.stats = GameUtil.readShortArray(dataInputStream);
                    TitleScreen.savedRecords.put(historyRec.getKey() + "", historyRec);
                }
            }
        } else if (slot.equals("RMS_TREASURE")) {
            // Treasure flags are prefixed by a one-byte count, written by serialize from
            // trackedTargets.
            hasTreasure = dataInputStream.readBoolean();
            treasureFlags = new short[dataInputStream.readByte()];
            for (int i15 = 0; i15 < treasureFlags.length; i15++) {
                treasureFlags[i15] = dataInputStream.readShort();
            }
        }
        return result;
    }

    /**
     * Writes the fields for the named record and returns byteArrayOutputStream's bytes, which hold
     * those fields only if dataOutputStream writes into that buffer. An unrecognised name writes
     * nothing and returns null.
     */
    @Override
    public final byte[] serialize(String slot, int slotNum, ByteArrayOutputStream byteArrayOutputStream, DataOutputStream dataOutputStream) throws IOException {

        if(slot.equals("")){
            // Character layout, taken entirely from CGame.player.
            dataOutputStream.writeInt(CGame.player.spiritAccumulator);
			dataOutputStream.writeInt(CGame.player.experience);
			dataOutputStream.writeByte(CGame.player.characterClass);
			dataOutputStream.writeBoolean(CGame.player.hasCheckpoint);
			dataOutputStream.writeBoolean(CGame.player.checkpointCleared);

			dataOutputStream.writeInt(CGame.player.elapsedTime);

			dataOutputStream.writeInt(CGame.player.stats.length);
			for (int i = 0; i < CGame.player.stats.length; i++) {
				dataOutputStream.writeShort(CGame.player.stats[i]);
			}

			// Each map is written as its size followed by its entries in enumeration order;
			// deserialize re-keys them by getKey, so the order does not matter.
			Enumeration inventoryKeys = CGame.player.ownedItems.keys();
			dataOutputStream.writeInt(CGame.player.ownedItems.size());
			while (inventoryKeys.hasMoreElements()) {
				Item item = (Item) CGame.player.ownedItems.get(inventoryKeys
						.nextElement());
				GameUtil.writeShortArray(item.data, dataOutputStream);
                                GameUtil.writeShortArray(item.stats, dataOutputStream);
			}

			Enumeration equipKeys = CGame.player.bagItems.keys();
			dataOutputStream.writeInt(CGame.player.bagItems.size());
			while (equipKeys.hasMoreElements()) {
				GameUtil.writeShortArray(((Item) CGame.player.bagItems.get(equipKeys
						.nextElement())).data, dataOutputStream);
			}

			// Every skill entry must be non-null, since all six of its fields are written
			// unconditionally.
			dataOutputStream.writeInt(CGame.player.skills.length);
			for (int i = 0; i < CGame.player.skills.length; i++) {
				SkillNode skill = CGame.player.skills[i];
				dataOutputStream.writeShort(skill.getLevel());
				dataOutputStream.writeShort(skill.getUpgrades());
				dataOutputStream.writeBoolean(skill.isUnlocked());
				dataOutputStream.writeShort(skill.getSpent());
				dataOutputStream.writeShort(skill.getSlot());
				dataOutputStream.writeShort(skill.getBaseCost());
			}

			dataOutputStream.writeInt(CGame.player.props.length);
			for (int i = 0; i < CGame.player.props.length; i++) {
				dataOutputStream.writeShort(CGame.player.props[i]);
			}

			dataOutputStream.writeInt(CGame.player.angles.length);
			for (int i = 0; i < CGame.player.angles.length; i++) {
				dataOutputStream.writeShort(CGame.player.angles[i]);
			}

			Enumeration petKeys = CGame.player.petBar.keys();

			// nextPetId precedes the pet count, which is the order deserialize reads them in.
			dataOutputStream.writeInt(CGame.player.nextPetId);  

			dataOutputStream.writeInt(CGame.player.petBar.size());

			while (petKeys.hasMoreElements()) {
				String key = (String) petKeys.nextElement();
				Pet pet = (Pet) CGame.player.petBar.get(key);
				// Pet map keys must be numeric strings, because parseInt turns each key back into
				// the stored id; maps filled by deserialize use petId + "" as the key, which
				// satisfies this.
				dataOutputStream.writeInt(Integer.parseInt(key));
				GameUtil.writeIntArray(pet.stats, dataOutputStream);
				GameUtil.writeShortArray(pet.props, dataOutputStream);
			}

			// 0 is written when no pet is active.
			if (CGame.player.pet != null) {
				dataOutputStream.writeInt(CGame.player.pet.petId);
			} else {
				dataOutputStream.writeInt(0);
			}
			for (int i = 0; i < CGame.player.skillRequirements.length; i++) {
				GameUtil.writeIntArray(CGame.player.skillRequirements[i], dataOutputStream);
			}

			dataOutputStream.writeShort(CGame.player.reputation);
			dataOutputStream.writeShort(CGame.player.fame);
                        return byteArrayOutputStream.toByteArray();
        }else if(slot.equals("")){
            // World-progress layout; its field order matches the branch in deserialize that checks
            // for 100 flags.
            dataOutputStream.writeByte(CGame.currentStage);
            dataOutputStream.writeBoolean(CGame.storyFlag);
            dataOutputStream.writeInt(CGame.activeQuest);
            // The count is always 100, so a record written here never triggers the pending
            // layouts.
            dataOutputStream.writeInt(100);
            for (int i = 0; i < 100; i++) {
                dataOutputStream.writeShort(CGame.gameVars[i]);
            }
            // The full array length is written, but a rank only for each non-null quest;
            // deserialize skips the same null entries.
            dataOutputStream.writeInt(Quest.quests.length);
            for (int i = 0; i < Quest.quests.length; i++) {
                if (Quest.quests[i] != null) {
                    dataOutputStream.writeShort(Quest.quests[i].rank);
                }
            }
            dataOutputStream.writeBoolean(CGame.extraFlag);
            // Caches the current player as this slot's character and refreshes its label; slotNum
            // must be 1..3 and slotLabels already allocated.
            slots[slotNum - 1] = CGame.player;

            // The byte cast applies to slotNum before the subtraction; for slot numbers 1..3 this
            // gives 0..2.
            int idx1 = (byte) slotNum - 1;
            // slots[idx1] was just set to CGame.player, so this branch is taken only when
            // CGame.player is null.
            if (slots[idx1] == null) {
                slotUsed[idx1] = false;
                slotLabels[idx1] = "Empty slot!";
            } else {
                slotUsed[idx1] = true;
                slotLabels[idx1] =  "Record" +":"+"Class"+":"+MenuScreen.classNames[slots[idx1].stats[20]] + "&"+
                    "Time"+":" + GameUtil.timeComponent((byte) 2, slots[idx1].elapsedTime)+"" +
                    GameUtil.timeComponent((byte) 1, slots[idx1].elapsedTime)+"" +
                    GameUtil.timeComponent((byte) 0, slots[idx1].elapsedTime)+"";
            }
            return byteArrayOutputStream.toByteArray();
        }else if(slot.equals("")){
            // Settings layout: the fixed counts 4 and 18 match the reading loops in deserialize.
            dataOutputStream.writeBoolean(CGame.settingsFlag);
            for (int i = 0; i < 4; i++) {
                dataOutputStream.writeInt(Achievements.playStats[i]);
            }
            for (int i = 0; i < 18; i++) {
                dataOutputStream.writeBoolean(Achievements.achieved[i]);
            }
            dataOutputStream.writeInt(playCount);
            Enumeration eventKeys = TitleScreen.records.keys();
            dataOutputStream.writeInt(TitleScreen.records.size());
            while (eventKeys.hasMoreElements()) {
                Item item = (Item) TitleScreen.records.get(eventKeys
                        .nextElement());
                // Event records store data only; history records below store data and stats.
                GameUtil.writeShortArray(item.data, dataOutputStream);
            }

            Enumeration histKeys = TitleScreen.savedRecords.keys();
            dataOutputStream.writeInt(TitleScreen.savedRecords.size());
            while (histKeys.hasMoreElements()) {
                Item item = (Item) TitleScreen.savedRecords.get(histKeys
                        .nextElement());
                GameUtil.writeShortArray(item.data, dataOutputStream);
                GameUtil.writeShortArray(item.stats, dataOutputStream);
            }
            return byteArrayOutputStream.toByteArray();
        }else if(slot.equals("RMS_TREASURE")){
            // alertVisible is written where deserialize reads hasTreasure, and trackedTargets
            // where it reads treasureFlags; a null array is written as a count of 0.
            dataOutputStream.writeBoolean(CGame.player.alertVisible);
            if(CGame.player.trackedTargets != null){
            dataOutputStream.writeByte(CGame.player.trackedTargets.length);
            for(int i=0; i<CGame.player.trackedTargets.length; i++)
                dataOutputStream.writeShort(CGame.player.trackedTargets[i]);
            }else dataOutputStream.writeByte(0);
            return byteArrayOutputStream.toByteArray();
        }
        return null;
    
    }

}
