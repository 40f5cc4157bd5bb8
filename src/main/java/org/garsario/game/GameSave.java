package org.garsario.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import unnamed.StateData;

public final class GameSave extends StateData {

    public static byte currentSlot = 1;
    public static ActionHandler[] slots = new ActionHandler[3];
    private static boolean[] slotUsed = new boolean[3];
    private static GameSave abGameSave = new GameSave();
    public static String[] slotLabels = null;
    public static int playCount;
    public  static boolean hasTreasure;
    public static short[] treasureFlags;
    public static boolean pendingBase;
    public static boolean pendingExtended;

    private GameSave() {
    }

    public static final void refreshLabels() {
        if (slotLabels == null) {
            slotLabels = new String[3];
        }
        for(int i=0; i<3; i++){
            hasRecord("", (byte)(i+1));

            hasRecord("", (byte)1);
            if(slots[i] == null){
                slotLabels[i] = "Empty slot!";
                continue;
            }
            
            slotLabels[i] =  "Record" +":"+"Class"+":"+MenuScreen.classNames[(int)slots[i].values[20]] + "&"+
                    "Time"+":" + GameUtil.timeComponent((byte) 2, slots[i].playTime)+"" +
                    GameUtil.timeComponent((byte) 1, slots[i].playTime)+"" +
                    GameUtil.timeComponent((byte) 0, slots[i].playTime)+"";
        }

    }

    public static void clearSlot(int idx) {
        GameSave.abGameSave.clearRecord("",idx, true);
        GameSave.abGameSave.clearRecord("",idx, true);

        GameSave.abGameSave.clearRecord("",idx, true);
        GameSave.abGameSave.clearRecord("RMS_TREASURE",idx, true);
        slotLabels[idx - 1] = "You can use this slot!";
        slots[idx - 1] = null;
    }

    public static boolean hasRecord(String slot, byte slotNum) {
        return abGameSave.loadRecord(slot, slotNum, true);
    }

     public static boolean readRecord(String slot, int slotNum) {
        return abGameSave.saveRecord(slot, slotNum,true);
    }


    @Override
    public final boolean deserialize(String slot, int slotNum, DataInputStream dataInputStream) throws IOException {

        if(slot.equals("")){
            if(pendingBase){
                pendingBase = false;
                slot = "";
                CGame.currentStage = dataInputStream.readByte();
                CGame.activeQuest = dataInputStream.readInt();
                if (CGame.activeQuest > 0) {
                    Quest.selectedIndex = CGame.activeQuest;
                    CGame.gameState = 2;
                    CGame.stateCode = 314;
                }
                int flagsLen = dataInputStream.readInt();
                if(flagsLen != 100){
                    pendingExtended = true;
                    return true;
                }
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

        boolean result = true;
        if (slot.equals("")) {
            int idx0 = slotNum - 1;
            slots[idx0] = null;
            slots[idx0] = new ActionHandler();
            slots[idx0].gold = dataInputStream.readInt();
            slots[idx0].experience = dataInputStream.readInt();
            slots[idx0].grade = dataInputStream.readByte();
            slots[idx0].questFlag = dataInputStream.readBoolean();
            slots[idx0].eventFlag = dataInputStream.readBoolean();
            slots[idx0].playTime = dataInputStream.readInt();
            int i2 = dataInputStream.readInt();
            if (slots[idx0].values == null) {
                slots[idx0].values = new int[i2];
            }
            int i3 = 0;
            while (i3 < i2) {
                slots[idx0].values[i3] = dataInputStream.readShort();
                i3++;
            }
            int invLen = dataInputStream.readInt();
            for (int i5 = 0; i5 < invLen; i5++) {
                Item itemObj = new Item();
                itemObj.data = GameUtil.readShortArray(dataInputStream);
                itemObj.stats = GameUtil.readShortArray(dataInputStream);
                slots[idx0].inventory.put(itemObj.getKey() + "", itemObj);
            }
            int equipLen = dataInputStream.readInt();
            for (int i6 = 0; i6 < equipLen; i6++) {
                Item equipItem = new Item();
                equipItem.data = GameUtil.readShortArray(dataInputStream);
                slots[idx0].equipment.put(equipItem.getKey() + "", equipItem);
            }
            int skillLen = dataInputStream.readInt();
            for (int i8 = 0; i8 < skillLen; i8++) {
                SkillNode skillNode = new SkillNode(i8);
                skillNode.setLevel(dataInputStream.readShort());
                skillNode.setUpgrades(dataInputStream.readShort());
                skillNode.setUnlocked(dataInputStream.readBoolean());
                skillNode.setSpent(dataInputStream.readShort());
                skillNode.setSlot(dataInputStream.readShort());
                skillNode.setBaseCost(dataInputStream.readShort());
                slots[idx0].skills[i8] = skillNode;
            }
            int slotCount = dataInputStream.readInt();
            slots[idx0].attrs = new short[slotCount];
            for (int i9 = 0; i9 < slotCount; i9++) {
                slots[idx0].attrs[i9] = dataInputStream.readShort();
            }
            int cdLen = dataInputStream.readInt();
            slots[idx0].cooldowns = new short[cdLen];
            for (int i10 = 0; i10 < cdLen; i10++) {
                slots[idx0].cooldowns[i10] = dataInputStream.readShort();
            }
            slots[idx0].nextPetId = dataInputStream.readInt();
            int petCount = dataInputStream.readInt();
            for (int i11 = 0; i11 < petCount; i11++) {
                int petId = dataInputStream.readInt();
                Pet petObj = new Pet();
                petObj.petId = petId;
                petObj.attributes = GameUtil.readIntArray(dataInputStream);
                petObj.levels = GameUtil.readShortArray(dataInputStream);
                petObj.lootPet = petObj.attributes[17] == 5;
                slots[idx0].pets.put(petId + "", petObj);
            }
            int activePetId = dataInputStream.readInt();
            slots[idx0].activePet = (Pet) slots[idx0].pets.get(String.valueOf(activePetId));
            int i16 = 0;
            while (i16 < slots[idx0].skillSets.length) {
                slots[idx0].skillSets[i16] = GameUtil.readIntArray(dataInputStream);
                i16++;
            }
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
            if(flagsLen != 100){
                pendingBase = true;
            }else{
            for (int i2 = 0; i2 < flagsLen; i2++) {
                // entries 7 and 52 are consumed but keep their current values
                if(i2 == 7 || i2 == 52){
                    short i9 = CGame.gameVars[i2];
                    CGame.gameVars[i2] = dataInputStream.readShort();
                    CGame.gameVars[i2] = i9;
                }else
                CGame.gameVars[i2] = dataInputStream.readShort();

            }

            int storageLen = dataInputStream.readInt();
            for (int i2 = 0; i2 < storageLen; i2++) {

                if (Quest.quests[i2] != null) {
                    Quest.quests[i2].rank = dataInputStream.readShort();
                }
            }
            try{
                CGame.extraFlag = dataInputStream.readBoolean();
            }catch(Exception exx){
                CGame.extraFlag = true;
            }}

        } else if (slot.equals("")) {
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
                    TitleScreen.records.put(eventRec.getKey() + "", eventRec);
                }
            }
            int historyLen = dataInputStream.readInt();
            if (historyLen > 0) {
                for (int i14 = 0; i14 < historyLen; i14++) {
                    Item historyRec = new Item();
                    historyRec.data = GameUtil.readShortArray(dataInputStream);
                    historyRec.stats = GameUtil.readShortArray(dataInputStream);
                    TitleScreen.savedRecords.put(historyRec.getKey() + "", historyRec);
                }
            }
        } else if (slot.equals("RMS_TREASURE")) {
            hasTreasure = dataInputStream.readBoolean();
            treasureFlags = new short[dataInputStream.readByte()];
            for (int i15 = 0; i15 < treasureFlags.length; i15++) {
                treasureFlags[i15] = dataInputStream.readShort();
            }
        }
        return result;
    }

    @Override
    public final byte[] serialize(String slot, int slotNum, ByteArrayOutputStream byteArrayOutputStream, DataOutputStream dataOutputStream) throws IOException {

        if(slot.equals("")){
            dataOutputStream.writeInt(CGame.player.gold);
			dataOutputStream.writeInt(CGame.player.experience);
			dataOutputStream.writeByte(CGame.player.grade);
			dataOutputStream.writeBoolean(CGame.player.questFlag);
			dataOutputStream.writeBoolean(CGame.player.eventFlag);

			dataOutputStream.writeInt(CGame.player.playTime);

			dataOutputStream.writeInt(CGame.player.values.length);
			for (int i = 0; i < CGame.player.values.length; i++) {
				dataOutputStream.writeShort(CGame.player.values[i]);
			}

			Enumeration inventoryKeys = CGame.player.inventory.keys();
			dataOutputStream.writeInt(CGame.player.inventory.size());
			while (inventoryKeys.hasMoreElements()) {
				Item item = (Item) CGame.player.inventory.get(inventoryKeys
						.nextElement());
				GameUtil.writeShortArray(item.data, dataOutputStream);
                                GameUtil.writeShortArray(item.stats, dataOutputStream);
			}

			Enumeration equipKeys = CGame.player.equipment.keys();
			dataOutputStream.writeInt(CGame.player.equipment.size());
			while (equipKeys.hasMoreElements()) {
				GameUtil.writeShortArray(((Item) CGame.player.equipment.get(equipKeys
						.nextElement())).data, dataOutputStream);
			}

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

			dataOutputStream.writeInt(CGame.player.attrs.length);
			for (int i = 0; i < CGame.player.attrs.length; i++) {
				dataOutputStream.writeShort(CGame.player.attrs[i]);
			}

			dataOutputStream.writeInt(CGame.player.cooldowns.length);
			for (int i = 0; i < CGame.player.cooldowns.length; i++) {
				dataOutputStream.writeShort(CGame.player.cooldowns[i]);
			}

			Enumeration petKeys = CGame.player.pets.keys();

			dataOutputStream.writeInt(CGame.player.nextPetId);  

			dataOutputStream.writeInt(CGame.player.pets.size());

			while (petKeys.hasMoreElements()) {
				String key = (String) petKeys.nextElement();
				Pet pet = (Pet) CGame.player.pets.get(key);
				dataOutputStream.writeInt(Integer.parseInt(key));
				GameUtil.writeIntArray(pet.attributes, dataOutputStream);
				GameUtil.writeShortArray(pet.levels, dataOutputStream);
			}

			if (CGame.player.activePet != null) {
				dataOutputStream.writeInt(CGame.player.activePet.petId);
			} else {
				dataOutputStream.writeInt(0);
			}
			for (int i = 0; i < CGame.player.skillSets.length; i++) {
				GameUtil.writeIntArray(CGame.player.skillSets[i], dataOutputStream);
			}

			dataOutputStream.writeShort(CGame.player.reputation);
			dataOutputStream.writeShort(CGame.player.fame);
                        return byteArrayOutputStream.toByteArray();
        }else if(slot.equals("")){
            dataOutputStream.writeByte(CGame.currentStage);
            dataOutputStream.writeBoolean(CGame.storyFlag);
            dataOutputStream.writeInt(CGame.activeQuest);
            dataOutputStream.writeInt(100);
            for (int i = 0; i < 100; i++) {
                dataOutputStream.writeShort(CGame.gameVars[i]);
            }
            dataOutputStream.writeInt(Quest.quests.length);
            for (int i = 0; i < Quest.quests.length; i++) {
                if (Quest.quests[i] != null) {
                    dataOutputStream.writeShort(Quest.quests[i].rank);
                }
            }
            dataOutputStream.writeBoolean(CGame.extraFlag);
            slots[slotNum - 1] = CGame.player;

            int idx1 = (byte) slotNum - 1;
            if (slots[idx1] == null) {
                slotUsed[idx1] = false;
                slotLabels[idx1] = "Empty slot!";
            } else {
                slotUsed[idx1] = true;
                slotLabels[idx1] =  "Record" +":"+"Class"+":"+MenuScreen.classNames[(int)slots[idx1].values[20]] + "&"+
                    "Time"+":" + GameUtil.timeComponent((byte) 2, slots[idx1].playTime)+"" +
                    GameUtil.timeComponent((byte) 1, slots[idx1].playTime)+"" +
                    GameUtil.timeComponent((byte) 0, slots[idx1].playTime)+"";
            }
            return byteArrayOutputStream.toByteArray();
        }else if(slot.equals("")){
            dataOutputStream.writeBoolean(CGame.settingsFlag);
            for (int i = 0; i < 4; i++) {
                dataOutputStream.writeInt(Achievements.playStats[i]);
            }
            for (int i = 0; i < 18; i++) {
                dataOutputStream.writeBoolean(Achievements.achieved[i]);
            }
            dataOutputStream.writeInt(CGame.player.totalPlays);
            Enumeration eventKeys = TitleScreen.records.keys();
            dataOutputStream.writeInt(TitleScreen.records.size());
            while (eventKeys.hasMoreElements()) {
                Item item = (Item) TitleScreen.records.get(eventKeys
                        .nextElement());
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
            dataOutputStream.writeBoolean(CGame.player.treasureFound);
            if(CGame.player.treasureIds != null){
            dataOutputStream.writeByte(CGame.player.treasureIds.length);
            for(int i=0; i<CGame.player.treasureIds.length; i++)
                dataOutputStream.writeShort(CGame.player.treasureIds[i]);
            }else dataOutputStream.writeByte(0);
            return byteArrayOutputStream.toByteArray();
        }
        return null;
    
    }

}
