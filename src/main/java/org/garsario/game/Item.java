/*
 * Models one inventory item as a type code plus a row index into GameData tables, reading names,
 * texts and base values from those tables and keeping per-item state in the data and stats arrays.
 * create builds an item and copies its starting stats; buildDescription, getLevelInfo and the
 * getters format or look up that state. tryLevelUp and applyEnchant change it: a level-up uses up
 * a matching stone found in player 0's bag, and enchanting scales stats by a random percent drawn
 * from chestDropChances.
 */
package org.garsario.game;

import java.util.Enumeration;

public final class Item {
	/**
	 * Per-item slots: 0 type, 1 table row, 3 key set by create, 4 current level, 5 level limit, 6
	 * checked before player stats are recalculated, 7 enchant bonus percent, 8 debuff kind, 9 and
	 * 10 values shown as "Over time", 11 difficulty at creation.
	 */
	public short data[] = new short[12];
	/**
	 * Stat values indexed like statNames; for type 0 items this is the item's own copy and changes
	 * with enchanting and level-ups.
	 */
	public short stats[] = new short[12];
	/**
	 * Indexed by difficulty; create multiplies type 0 stats by the entry.
	 */
	private static int levelMultipliers[] = { 1, 3 };
	private static String statNames[] = { "", "Max HP", "", "Max MP", "Attack", "Defense", "Critical", "Move Velocity", "Special Effect Probability", "Attack Bonus", "Defense Bonus", "EXP" };
	/**
	 * Indexed by difficulty and added to the base required level, e.g. base 12 on difficulty 1 is
	 * shown as 42.
	 */
	public static short levelOffsets[] = { 0, 30 };
	/**
	 * One row per chest level: base bonus percent and random spread; descriptions show the range
	 * base to base+spread, e.g. level 0 shows 5% and 10%.
	 */
	private static final int chestDropChances[][] = { { 5, 5 }, { 10, 5 }, { 15, 5 }, { 20, 5 }, { 25, 5 }, { 30, 5 } };
	private static String stoneNames[] = { "Attack Stone", "Defense Stone", "Critical Stone", "Chest Stone" };
	private static String stoneStatNames[] = { "Attack", "Defense", "Critical", "Chest Level" };
	private static String stoneEffects[] = { "Attack+10%", "Defense+4", "Critical+2%", "Chest level up one level" };
	public static final String levelUpMessages[] = { "The weapon has already reach the end level, could not be leveled up.", "You don't have enough gem to level up.", "Level up, Congratulations!" };

	/**
	 * Returns the first category 4 item in player 0's bag whose description, parsed as a number,
	 * equals this item's stoneCategory, or null when none matches.
	 */
	private Item findMatchingStone() {
		for (Enumeration enumeration = CGame.players[0].bagItems.keys(); enumeration.hasMoreElements();) {
			Item item = (Item) CGame.players[0].bagItems.get(enumeration.nextElement());
			if (item.getCategory() != 4)
				continue;
			String s = item.getDescription();
			if (s != null && !"".equals(s) && Integer.parseInt(s) == stoneCategory())
				return item;
		}

		return null;
	}

	/**
	 * Column 1 of the record or article stats row, column 6 of the entry row; -1 for any other
	 * type.
	 */
	public final short getSubValue() {
		short value = -1;
		switch (data[0]) {
		case 0:
			value = GameData.recordStats[data[1]][1];
			break;

		case 1:
			value = GameData.articleStats[data[1]][1];
			break;

		case 2:
			value = GameData.entryStats[data[1]][6];
			break;
		}
		return value;
	}

	/**
	 * Reads column 2 of this type's stats row, or -1 for other types; buildDescription uses it as
	 * the base required level.
	 */
	public final short getBaseValue(int i) {
		short value = -1;
		switch (data[0]) {
		case 0:
			value = GameData.recordStats[data[1]][2];
			break;

		case 1:
			value = GameData.articleStats[data[1]][2];
			break;

		case 2:
			value = GameData.entryStats[data[1]][2];
			break;
		}
		return value;
	}

	public static Item create(short type, short index) {
		Item item = new Item();
		item.data[0] = type;
		item.data[1] = index;
		// Packs the type above bit 12 and the index below it, e.g. type 1 row 5 gives 4101.
		item.data[3] = (short) (type << 12 | index);
		// Types 0 and 1 copy twelve starting stats from their table row; type 0 starts at level 1
		// with limit 10, type 1 at level 1 with limit 6.
		if (item.data[0] == 0) {
			System.arraycopy(GameData.recordValues[item.data[1]], 0, item.stats, 0, item.stats.length);
			item.data[4] = 1;
			item.data[5] = 10;
		} else if (item.data[0] == 1) {
			System.arraycopy(GameData.articleValues[item.data[1]], 0, item.stats, 0, item.stats.length);
			item.data[4] = 1;
			item.data[5] = 6;
		}
		item.data[11] = (short) CGame.settings.difficulty;
		// On difficulty 1 every type 0 stat except index 7 (Move Velocity) is tripled, e.g. Attack
		// 20 becomes 60; the copy was made first, so the GameData row keeps its values.
		if (type == 0)
			for (int i = item.stats.length - 1; i >= 0; i--)
				if (i != 7)
					item.stats[i] *= levelMultipliers[CGame.settings.difficulty];

		return item;
	}

	/**
	 * Items count as the same whenever their names match, even across different types or rows.
	 */
	public static final boolean isSameItem(Item item, Item item1) {
		return item.getName().equals(item1.getName());
	}

	/**
	 * With multiLine, lines are separated by "&"; otherwise entries are joined with double spaces.
	 * Type 1 text depends on category: 1 and 4 give name and text, 2 describes a chest whose level
	 * is its description text, any other lists the nonzero article stats.
	 */
	final String buildDescription(boolean multiLine) {
		StringBuffer buffer = new StringBuffer();
		switch (data[0]) {
		case 1:
			switch (getCategory()) {
			default:
				int i = GameData.articleValues[data[1]].length;
				buffer.append("  ");
				buffer.append(getName());
				// Positive values get a leading "+", and indices 6, 8, 9 and 10 are shown as
				// percentages.
				for (int j = 0; j < i; j++) {
					if (GameData.articleValues[data[1]][j] == 0)
						continue;
					if (multiLine)
						buffer.append("&");
					buffer.append("  ");
					buffer.append(statNames[j]);
					buffer.append(GameData.articleValues[data[1]][j] <= 0 ? "" : "+");
					buffer.append(GameData.articleValues[data[1]][j]);
					if (j == 6 || j == 8 || j == 9 || j == 10)
						buffer.append("%");
				}

				break;

			case 1:
			case 4:
				buffer.append(getName()).append(" &");
				String s = "";
				switch (data[0]) {
				case 0:
					s = getCategory() == 0 ? (new StringBuffer()).append("Attack").append("+ ").append(stats[4]).append(" &").append("Special Effect Attack").append(" ").append(stats[7] + stats[11] + stats[9]).append(" &").append("Special Effect Chance").append(" ").append(stats[6] + stats[10] + stats[8]).toString() : GameData.recordTexts[data[1]][1];
					break;

				case 1:
					s = GameData.articleTexts[data[1]][1];
					break;

				case 2:
					s = GameData.entryTexts[data[1]][1];
					break;

				default:
					s = "No Description";
					break;
				}
				buffer.append(s);
				break;

			case 2:
				if (multiLine) {
					buffer.append(" &");
					buffer.append("You will randomly obtain one item list below after open this chest:");
					// The chest level comes from the description text, which has to parse as an
					// integer that indexes the link tables and chestDropChances.
					Item contents[] = getChestContents((byte) Integer.parseInt(getDescription()));
					for (int k = 0; k < contents.length; k++) {
						buffer.append("& ");
						buffer.append(contents[k].getName());
					}

					buffer.append(" &").append("And, remove all bonus except for Move velocity.");
					buffer.append(chestDropChances[Integer.parseInt(getDescription())][0]);
					buffer.append("%");
					buffer.append("");
					buffer.append(chestDropChances[Integer.parseInt(getDescription())][0] + chestDropChances[Integer.parseInt(getDescription())][1]);
					buffer.append("%");
				} else {
					buffer.append("You will randomly obtain one item list below after open this chest:");
					Item contents[] = getChestContents((byte) Integer.parseInt(getDescription()));
					for (int k = 0; k < contents.length; k++) {
						buffer.append("  ");
						buffer.append(contents[k].getName());
					}

					buffer.append("  ").append("And, remove all bonus except for Move velocity.");
					buffer.append(chestDropChances[Integer.parseInt(getDescription())][0]);
					buffer.append("%");
					buffer.append("");
					buffer.append(chestDropChances[Integer.parseInt(getDescription())][0] + chestDropChances[Integer.parseInt(getDescription())][1]);
					buffer.append("%");
				}
				break;
			}
			break;

		case 0:
			if (multiLine) {
				buffer.append("Require Level");
				buffer.append(" ");
				// e.g. base 12 on difficulty 0 shows 12.
				buffer.append(getBaseValue(2) + levelOffsets[data[11]]);
				for (int k = 0; k < stats.length; k++) {
					if (stats[k] == 0)
						continue;
					buffer.append("&");
					buffer.append(statNames[k]);
					buffer.append(stats[k] <= 0 ? "" : "+");
					buffer.append(stats[k]);
					if (k == 6 || k == 8 || k == 9 || k == 10)
						buffer.append("%");
				}

				if (data[7] != 0) {
					buffer.append(" &");
					buffer.append(" ");
					buffer.append("Win bonus for all attributes except for Move velocity").append(data[7]).append("%");
					// Debuff lines appear only for category 0 records, the same condition under
					// which applyEnchant picks data[8].
					if (GameData.recordStats[data[1]][3] == 0) {
						switch (data[8]) {
						default:
							break;

						case 0:
							buffer.append(" &");
							buffer.append("Extra Poison debuff, to damage the enemy over time, Trigger chance:").append(" ").append(data[7]).append("%");
							buffer.append(" &");
							buffer.append("Over time:").append(data[9]).append("");
							buffer.append(" &");
							// Poison damage is attack times bonus percent, at least 1: attack 40
							// with bonus 17 gives 680/100 = 6; attack 5 with bonus 5 gives 0,
							// shown as 1.
							buffer.append("").append(stats[4] * data[7] / 100 != 0 ? stats[4] * data[7] / 100 : 1);
							break;

						case 1:
							buffer.append(" &");
							buffer.append("Extra Blast debuff, to cause a lot of damage instantly, Trigger chance:").append(" ").append(data[7]).append("%");
							buffer.append(" &");
							// Blast shows double the attack value.
							buffer.append("Cause").append(stats[4] << 1).append("point damage.").append(".");
							break;

						case 2:
							buffer.append(" &");
							buffer.append("Extra Frozen debuff, to cause the locked in ice, Trigger chance:").append(" ").append(data[7]).append("%");
							buffer.append(" &");
							buffer.append("Over time:").append(data[10]).append("");
							buffer.append(" &");
							// Unlike poison, this value has no floor and can show 0.
							buffer.append("").append(stats[4] * data[7] / 100);
							break;
						}
					}
				}
			} else {
				buffer.append(getName());
				buffer.append("(");
				buffer.append("Level");
				buffer.append(" ");
				buffer.append(data[4]);
				buffer.append(")");
				buffer.append("  ");
				buffer.append("Require Level");
				buffer.append(" ");
				buffer.append(getBaseValue(2) + levelOffsets[data[11]]);
				for (int l = 0; l < stats.length; l++) {
					if (stats[l] == 0)
						continue;
					buffer.append("  ");
					buffer.append(statNames[l]);
					buffer.append(stats[l] <= 0 ? "" : "+");
					buffer.append(stats[l]);
					if (l == 6 || l == 8 || l == 9 || l == 10)
						buffer.append("%");
				}

				if (data[7] != 0) {
					buffer.append(" ");
					buffer.append("Win bonus for all attributes except for Move velocity").append(data[7]).append("%");
					if (GameData.recordStats[data[1]][3] == 0) {
						switch (data[8]) {
						default:
							break;

						case 0:
							buffer.append("  ");
							buffer.append("Extra Poison debuff, to damage the enemy over time, Trigger chance:").append(data[7]).append("%");
							buffer.append("  ");
							buffer.append("Over time:").append(data[9]).append("");
							buffer.append("  ");
							buffer.append("").append(stats[4] * data[7] / 100 != 0 ? stats[4] * data[7] / 100 : 1);
							break;

						case 1:
							buffer.append("  ");
							buffer.append("Extra Blast debuff, to cause a lot of damage instantly, Trigger chance:").append(data[7]);
							buffer.append("  ");
							buffer.append("Cause").append(stats[4] << 1).append("point damage.");
							break;

						case 2:
							buffer.append("  ");
							buffer.append("Extra Frozen debuff, to cause the locked in ice, Trigger chance:").append(data[7]);
							buffer.append("  ");
							buffer.append("Over time:").append(data[10]).append("");
							buffer.append("  ");
							buffer.append("").append(stats[4] * data[7] / 100);
							break;
						}
					}
				}
			}
			break;
		}
		return buffer.toString();
	}

	/**
	 * i selects a chestDropChances row; the bonus j is its base plus GameUtil.randomInt of its
	 * spread. Every stat except index 7 is scaled by (j+100)/100 with integer truncation, e.g.
	 * attack 50 with j 17 becomes 58.
	 */
	public final void applyEnchant(int i) {
		int j = chestDropChances[i][0] + GameUtil.randomInt(chestDropChances[i][1]);
		for (int k = 0; k < stats.length; k++)
			if (k != 7)
				stats[k] = (short) (stats[k] * (j + 100) / 100);

		data[7] = (short) j;
		// Category 0 records also get a random debuff kind and level-based values: i 2 gives 15
		// and 8, i 0 gives 5 and 2.
		if (GameData.recordStats[data[1]][3] == 0) {
			data[8] = (short) GameUtil.randomInt(3);
			data[9] = (short) (10 + (i - 1) * 5);
			data[10] = (short) (5 + (i - 1) * 3);
		}
	}

	/**
	 * Lists a chest's contents in order: primary links as type 0, secondary as type 1, tertiary as
	 * type 2, each built by create.
	 */
	public static final Item[] getChestContents(byte chest) {
		int i = GameData.linkPrimary[chest].length;
		int j = GameData.linkSecondary[chest].length;
		int k = GameData.linkTertiary[chest].length;
		Item contents[] = new Item[i + j + k];
		int l = 0;
		int i1 = 0;
		for (; l < i; l++, i1++)
			contents[i1] = create((short) 0, GameData.linkPrimary[chest][l]);

		for (l = 0; l < j; l++, i1++)
			contents[i1] = create((short) 1, GameData.linkSecondary[chest][l]);

		for (l = 0; l < k; l++, i1++)
			contents[i1] = create((short) 2, GameData.linkTertiary[chest][l]);

		return contents;
	}

	/**
	 * Type 0 returns this item's own stats array; types 1 and 2 return the GameData row itself, so
	 * writing into the result changes that row for every item using it; other types give null.
	 */
	public final short[] getStatArray() {
		short values[] = null;
		switch (data[0]) {
		case 0:
			values = stats;
			break;

		case 1:
			values = GameData.articleValues[data[1]];
			break;

		case 2:
			values = GameData.entryValues[data[1]];
			break;
		}
		return values;
	}

	/**
	 * Equality by name, the same test as isSameItem.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof Item))
			return false;
		return this == obj || getName().equals(((Item) obj).getName());
	}

	public final String getDescription() {
		String s = null;
		switch (data[0]) {
		case 0:
			s = GameData.recordTexts[data[1]][2];
			break;

		case 1:
			s = GameData.articleTexts[data[1]][2];
			break;

		case 2:
			s = GameData.entryTexts[data[1]][2];
			break;

		default:
			s = "No Description";
			break;
		}
		return s;
	}

	/**
	 * Column 3 for records and articles, column 1 for entries; -1 otherwise.
	 */
	public final short getCategory() {
		short value = -1;
		switch (data[0]) {
		case 0:
			value = GameData.recordStats[data[1]][3];
			break;

		case 1:
			value = GameData.articleStats[data[1]][3];
			break;

		case 2:
			value = GameData.entryStats[data[1]][1];
			break;
		}
		return value;
	}

	public final short getSlot() {
		short value = -1;
		switch (data[0]) {
		case 0:
			value = GameData.recordStats[data[1]][0];
			break;

		case 1:
			value = GameData.articleStats[data[1]][0];
			break;

		case 2:
			value = GameData.entryStats[data[1]][0];
			break;

		// Type 3 reports slot 0.
		case 3:
			value = 0;
			break;
		}
		return value;
	}

	public final String getName() {
		StringBuffer buffer = new StringBuffer();
		switch (data[0]) {
		case 0:
			buffer.append(GameData.recordTexts[data[1]][0]);
			break;

		case 1:
			buffer.append(GameData.articleTexts[data[1]][0]);
			break;

		case 2:
			buffer.append(GameData.entryTexts[data[1]][0]);
			break;

		default:
			buffer.append("No Name");
			break;
		}
		return buffer.toString();
	}

	public final short getIndex() {
		return data[1];
	}

	public final short getType() {
		return data[0];
	}

	public final String getEnhanceEffect() {
		int i = stoneCategory();
		return stoneEffects[i];
	}

	/**
	 * How many of the matching stone player 0 holds; 0 when none is in the bag.
	 */
	private int countOwned() {
		Item item = findMatchingStone();
		return item == null ? 0 : (int) CGame.players[0].countItem(item);
	}

	public final short getKey() {
		return data[3];
	}

	/**
	 * Maps this item to an index into the stone tables: type 1 gives 3 (Chest Stone); otherwise
	 * category 0 gives 0, categories 1 to 3 give 1, category 4 gives 2, and any other category 0.
	 */
	private int stoneCategory() {
		int i = 0;
		if (data[0] == 1)
			i = 3;
		else
			switch (getCategory()) {
			case 0:
				i = 0;
				break;

			case 1:
			case 2:
			case 3:
				i = 1;
				break;

			case 4:
				i = 2;
				break;
			}
		return i;
	}

	/**
	 * Builds three "&"-separated lines: stones held, gems inlaid against the limit, and the
	 * current value of the stat the stone raises. Type 1 takes the count from its description
	 * number, others from data[4]-1, e.g. a new weapon shows 0/9.
	 */
	public final String getLevelInfo() {
		int i = stoneCategory();
		String s = (new StringBuffer()).append("").append("Have ").append(stoneNames[i]).append(" ").append(countOwned()).append("").append(" &").toString();
		String s1 = (new StringBuffer()).append(s).append("Gem Inlaied").append(i != 3 ? data[4] - 1 : Integer.parseInt(getDescription())).append("/").append(data[5] - 1).append("").append(" &").toString();
		String s2 = (new StringBuffer()).append(s1).append("Current ").append(stoneStatNames[i]).append(" ").append("").append(" ").toString();
		switch (i) {
		case 0:
			s2 = (new StringBuffer()).append(s2).append(stats[4]).toString();
			break;

		case 1:
			s2 = (new StringBuffer()).append(s2).append(stats[5]).toString();
			break;

		case 2:
			s2 = (new StringBuffer()).append(s2).append(stats[6]).toString();
			break;

		case 3:
			s2 = (new StringBuffer()).append(s2).append(Integer.parseInt(getDescription()) + 1).append("Level").toString();
			break;

		default:
			break;
		}
		return s2;
	}

	/**
	 * Returns an index into levelUpMessages: 0 at the level limit, 1 with no matching stone, 2
	 * after a level-up that used one stone.
	 */
	public final int tryLevelUp() {
		int i = 0;
		// Type 1 items level up by replacement: this item leaves the bag and the article at the
		// next row is added, so consecutive rows must hold consecutive levels. countOwned has
		// already found a stone, so the later lookup has one to remove.
		if (data[0] == 1) {
			if (Integer.parseInt(getDescription()) >= data[5] - 1)
				i = 0;
			else if (countOwned() == 0)
				i = 1;
			else {
				CGame.players[0].removeBagItem(data[3], 1);
				Item item = create((short) 1, (short) (data[1] + 1));
				CGame.players[0].addBagItem(item, false);
				CGame.players[0].removeBagItem(findMatchingStone().data[3], 1);
				i = 2;
			}
		} else if (data[4] >= data[5])
			i = 0;
		else if (countOwned() == 0)
			i = 1;
		else {
			data[4]++;
			CGame.players[0].syncDurability();
			switch (stoneCategory()) {
			case 0:
				// Attack gains a tenth with truncation, e.g. 25 becomes 27; defense gains 4 and
				// critical 2. Player stats are recalculated only when data[6] is 1.
				stats[4] += stats[4] / 10;
				if (data[6] == 1)
					CGame.players[0].recalcStats((byte) 1);
				break;

			case 1:
				stats[5] += 4;
				if (data[6] == 1)
					CGame.players[0].recalcStats((byte) 1);
				break;

			case 2:
				stats[6] += 2;
				if (data[6] == 1)
					CGame.players[0].recalcStats((byte) 1);
				break;

			default:
				System.out.println("");
				break;
			}
			CGame.players[0].removeBagItem(findMatchingStone().data[3], 1);
			i = 2;
		}
		return i;
	}
}
