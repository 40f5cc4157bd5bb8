/*
 * Reads quest definitions from a binary stream into the static quests table indexed by quest id,
 * and formats one quest's description and rewards as "|"-separated text. load has to run before a
 * quest can be described; rewards absent from the stream keep -32768 and are left out of the text.
 * Read failures are rethrown unchecked through sneakyThrow.
 */
package org.garsario.game;

import java.io.DataInputStream;

public final class Quest {
	public static String TEXT_QUEST_DESCRIPTION = "Quest Description:";
	public static String TEXT_QUEST_REWARD = "Quest Reward:";
	/**
	 * Indexed by the id byte read in load.
	 */
	public static Quest[] quests = new Quest[40 + 87];
	public static int selectedIndex = -1;
	public String title;
	public short rank;
	public short statValueA;
	public short statValueB;
	public short itemCountA;
	public short itemCountB;
	private String description;
	/**
	 * -32768 marks a reward that the stream did not supply.
	 */
	public short statTypeA = -32768;
	public short statTypeB = -32768;
	public short itemIdA = -32768;
	public short itemIdB = -32768;

	/**
	 * Record layout: id byte, skipped byte, title, description, two skipped strings, then four
	 * reward blocks each opened by a flag byte; only a flag of 1 is followed by data. Stat blocks
	 * are type, skipped byte, value; item blocks are id and count.
	 */
	public static void load(DataInputStream stream) {
		try {
			short count = stream.readShort();
			for (int i = 0; i < count; i++) {
				byte id = stream.readByte();
				stream.readByte();
				quests[id] = new Quest();
				quests[id].title = stream.readUTF();
				quests[id].description = stream.readUTF();
				stream.readUTF();
				stream.readUTF();
				if (stream.readByte() == 1) {
					quests[id].statTypeA = stream.readShort();
					stream.readByte();
					quests[id].statValueA = stream.readShort();
				}
				if (stream.readByte() == 1) {
					quests[id].statTypeB = stream.readShort();
					stream.readByte();
					quests[id].statValueB = stream.readShort();
				}
				if (stream.readByte() == 1) {
					quests[id].itemIdA = stream.readShort();
					quests[id].itemCountA = stream.readShort();
				}
				if (stream.readByte() == 1) {
					quests[id].itemIdB = stream.readShort();
					quests[id].itemCountB = stream.readShort();
				}
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Sections are joined by "|": headers, description, then one entry per present reward. Stat
	 * types without a listed label add only the value. Item A is named as an article (type 1),
	 * item B as a record (type 0). With no rewards the text is "Nothing."; trim removes only
	 * whitespace, so a trailing "|" stays.
	 */
	public final String describe() {
		StringBuffer buffer = new StringBuffer();
		buffer.append((new StringBuffer()).append(TEXT_QUEST_DESCRIPTION).append("|").toString());
		buffer.append((new StringBuffer()).append(description).append("|").toString());
		buffer.append((new StringBuffer()).append(TEXT_QUEST_REWARD).append("|").toString());
		StringBuffer rewards = new StringBuffer();
		if (statTypeA != -32768) {
			switch (statTypeA) {
			default:
				break;

			case 0:
				rewards.append("Level").append(" + ");
				break;

			case 2:
				rewards.append("").append(" + ");
				break;

			case 3:
				rewards.append("Max HP").append(" + ");
				break;

			case 4:
				rewards.append("").append(" + ");
				break;

			case 5:
				rewards.append("Max MP").append(" + ");
				break;

			case 9:
				rewards.append("EXP").append(" + ");
				break;

			case 10:
				rewards.append("Gold").append(" + ");
				break;
			}
			rewards.append((new StringBuffer()).append(statValueA).append("|").toString());
		}
		if (statTypeB != -32768) {
			switch (statTypeB) {
			default:
				break;

			case 0:
				rewards.append("Level").append(" + ");
				break;

			case 2:
				rewards.append("").append(" + ");
				break;

			case 3:
				rewards.append("Max HP").append(" + ");
				break;

			case 4:
				rewards.append("").append(" + ");
				break;

			case 5:
				rewards.append("Max MP").append(" + ");
				break;

			case 9:
				rewards.append("EXP").append(" + ");
				break;

			case 10:
				rewards.append("Gold").append(" + ");
				break;
			}
			rewards.append((new StringBuffer()).append(statValueB).append("|").toString());
		}
		if (itemIdA != -32768) {
			rewards.append(Item.create((short) 1, itemIdA).getName());
			rewards.append(" * ");
			rewards.append(itemCountA);
			rewards.append("|");
		}
		if (itemIdB != -32768) {
			rewards.append(Item.create((short) 0, itemIdB).getName());
			rewards.append(" * ");
			rewards.append(itemCountB);
			rewards.append("|");
		}
		if (rewards.length() == 0) {
			rewards.append("Nothing.");
		}
		buffer.append(rewards.toString().trim());
		return buffer.toString();
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
