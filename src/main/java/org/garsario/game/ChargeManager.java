/*
 * Runs the in-game purchase points: it reads a billing configuration resource, builds the prompt
 * texts, and saves and restores purchase and progress state in a record store. The constructor
 * must run first, because it fills every configuration array and sets the shared charge object.
 * selectCharge picks a purchase point and passes its price and message to the charge object.
 * handleKey then starts the charge on confirm and, once it finishes, applies the reward for the
 * chosen point and saves everything. All state is static and shared with CGame, MenuScreen and the
 * player object.
 */
package org.garsario.game;

import com.garsario.framework.plugin.cz.LTCharge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import lt.resource.GRAS;

public final class ChargeManager {

	/**
	 * Game state that handleKey switches to after a successful SERVICE_HELPER purchase, in place
	 * of CGame.returnState.
	 */
	public static byte mode;

	// 计费点编号
	public final static byte CHAR_BEACH = 0;
	public final static byte CHAR_DOUBLE_EXP = 1;
	// 新大陆
	public final static byte PLAYGROUND_ARTIC = 2;
	public final static byte PLAYGROUND_VULCAN = 3;
	public final static byte PLAYGROUND_DESERT = 4;
	// 仓库
	public final static byte SERVICE_STORAGE = 5;
	public final static byte SERVICE_HELPER = 6;
	public final static byte SERVICE_SKILL_LEVEL = 7;
	public final static byte SERVICE_SKILL_POINT_RESET = 8;
	public final static byte SERVICE_DIAMOND_PURCHASE = 9;

	public final static byte SERVICE_EXPAN_CHAR = 10;

	/**
	 * Only the length of this array is used in the shown code: it sizes purchased and levels at 11
	 * entries, one per charge constant 0 to 10.
	 */
	private static String[] strPhoneNums = { "激活游戏", "双倍经验", "激活大陆", "激活大陆", "激活大陆", "激活仓库", "爱娜辅助",
			"快速升级", "技能洗点", "宝箱之石", "硬卡计费" };

	/**
	 * Game state that handleKey switches to when a SERVICE_HELPER charge fails.
	 */
	public static byte payType;

	private static int CHANNEL_FLAG;
	private static int[] price = null;
	private static int[] doIndex = null;
	public static boolean[] boolValid = null;
	private static String[] strNumber = null;
	private static String[] strPassword = null;
	private static String[] strDecodeNumber = null;
	private static String[] strChanel = null;

	private static String[] strContents = null;

	private static String[] strServices = null;
	private static String[] strUpdate = null;
	private static String[] strTexts = null;
	private static String[] strRecommand = null;
	/**
	 * One row per price_fee entry; column 0 holds the number of unit charges and column 1 holds
	 * the unit amount, both filled by initTexts.
	 */
	private static int[][] fee = null;
	private static int[] price_fee = null;
	private static int[][][] RESULT = null;
	/**
	 * Billing configuration resource that loadConfig reads, section by section.
	 */
	private static String resPath = "/bin/l1.bin";
	private static String[] strMessage = {
			"您已经成功激活正版游戏&\"海盗王\"!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以继续后续的关卡了！",
			"您已经成功激活双倍经验!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以尽情冲级了！",
			"您已经成功激活新大陆&\"冰封极地\"!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以继续后续的关卡了！",
			"您已经成功激活新大陆&\"火炎洞窟\"!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以继续后续的关卡了！",
			"您已经成功激活最后一&个新大陆&\"炙热沙漠\"!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以继续后续的关卡了！",
			"您已经成功激活仓库!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以使用仓库和其他职业通用装备了！",
			"您已经购买了&\"爱娜辅助\"!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以去宠物栏查看了!",
			"您的等级提升了10级!&为避免不正常退出游戏,造成购买丢失,请及时存档！&现在可以去技能栏查看更新的技能点了!",
			"您的技能点已经全部重置了!&为避免不正常退出游戏,造成购买丢失,请即时存档！&现在可以去技能栏重新分配点数了!",
			"您获取了&宝箱之石!&为避免不正常退出游戏,造成购买丢失,请即时存档！&现在可以去背包查看了!",
			"您已经成功激活正版游戏&\"海盗王\"!&现在可以继续后续的关卡了！", };

	/**
	 * Stored as the first int of the saved record and restored by load.
	 */
	public static int saveValue;
	/**
	 * Set by selectCharge and read by handleKey, so a result always applies to the point chosen
	 * last.
	 */
	private static byte selectedIndex = 0;

	/**
	 * 0:激活游戏 1:双倍经验 2:激活大陆‘冰封极地’ 3:激活大陆‘火炎洞窟’ 4:激活大陆‘炙热沙漠’
	 * **** 5:激活仓库 6:爱娜辅助 7:快速升级 8:技能洗点 9:宝箱之石 10:硬卡计费 ****
	 * 
	 */
	public static boolean[] purchased = new boolean[strPhoneNums.length];
	/**
	 * Written and read as one byte per charge point, right after purchased, so its length is part
	 * of the saved record layout.
	 */
	private static byte[] levels = new byte[strPhoneNums.length];

	private static int bonusCount;
	// 确认键
	private static int confirmKey = 6;

	/**
	 * Three flags written to the record right after saveValue; changing this length moves every
	 * later field in the layout.
	 */
	public static boolean[] unlocked = new boolean[3];

	private static String[] operators = { "确认", "返回" };

	private static Image msgBg = null;
	private static Image cancel = null;

	public static LTCharge charge = null;

	/**
	 * Order matters: initContents needs strContents and strChanel from loadConfig, and initTexts
	 * needs price, price_fee, fee and strServices. The static charge field is set only here, so
	 * selectCharge and handleKey need an instance constructed first.
	 */
	public ChargeManager() {
		loadConfig();
		initContents();
		load();
		initTexts();
		charge = LTCharge.getInstance();
	}

	/**
	 * XORs each byte of s with every key byte in turn, which equals one XOR with the XOR of all
	 * key bytes. For example, key bytes 3 and 5 act as a single XOR with 6.
	 */
	private static final String decode(String s, String s1) {
		byte data[] = s.getBytes();
		byte keyBytes[] = s1.getBytes();
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < keyBytes.length; j++)
				data[i] = (byte) (keyBytes[j] ^ data[i]);

		}

		return new String(data);
	}

	/**
	 * Writes one record in a fixed order: int saveValue, unlocked, purchased, levels, int
	 * bonusCount, a short for each gameVars entry whose type is 0, int diamonds, then the
	 * charUnlocked, levelUnlocked and functionFlags booleans. load reads the same order, so the
	 * two must change together.
	 */
	public static void save() {
		RecordStore recordstore = null;
		try {
			try {
				recordstore = RecordStore.openRecordStore("RMS_FEE", false);
			} catch (Exception e) {
			}
			// When opening the existing store fails, it is created with a one-byte placeholder
			// record, so record id 1 exists for the setRecord call below.
			if (recordstore == null) {
				try {
					recordstore = RecordStore.openRecordStore("RMS_FEE", true);
					byte temp[] = { 0 };
					recordstore.addRecord(temp, 0, temp.length);
				} catch (Exception e) {
				}
			}
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			try {

				dataoutputstream.writeInt(saveValue);

				for (int j = 0; j < unlocked.length; j++) {
					dataoutputstream.writeBoolean(unlocked[j]);
				}

				for (int j = 0; j < purchased.length; j++) {
					dataoutputstream.writeBoolean(purchased[j]);
				}
				for (int i = 0; i < levels.length; i++) {
					dataoutputstream.writeByte(levels[i]);
				}
				dataoutputstream.writeInt(bonusCount);
				// Only variables whose type is 0 are stored, so the record's size depends on
				// gameVarTypes as well as on the array length.
				for (int i = 0; i < CGame.gameVars.length; i++) {
					if (CGame.gameVarTypes[i] == 0) {
						dataoutputstream.writeShort(CGame.gameVars[i]);
					}
				}
				dataoutputstream.writeInt(MenuScreen.diamonds);
				for (int i = 0; i < MenuScreen.charUnlocked.length; i++) {
					dataoutputstream.writeBoolean(MenuScreen.charUnlocked[i]);
				}
				for (int i = 0; i < MenuScreen.levelUnlocked.length; i++) {
					dataoutputstream.writeBoolean(MenuScreen.levelUnlocked[i]);
				}
				for (int i = 0; i < MenuScreen.functionFlags.length; i++) {
					dataoutputstream.writeBoolean(MenuScreen.functionFlags[i]);
				}
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
			dataoutputstream.close();
			byte bytes[] = bytearrayoutputstream.toByteArray();
			// If neither open nor create gave a store, recordstore is still null here, and the
			// outer catch prints the exception.
			recordstore.setRecord(1, bytes, 0, bytes.length);
			recordstore.closeRecordStore();
			bytearrayoutputstream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The flag parameter is not read. The charge object gets the price and success message for
	 * index srci, so srci must be inside price and strMessage. The game moves to state 19 only
	 * when boolValid allows that point; otherwise the state stays as it was.
	 */
	public static void selectCharge(byte srci, boolean flag) {
		selectedIndex = srci;
		KeyState.reset();
		KeyState.pressed = 0;
		charge.setPrice(price[selectedIndex],
				strMessage[selectedIndex]);

		if (boolValid[selectedIndex]) {
			levels[selectedIndex] = 0;
			CGame.setState((byte) 19);
		}

		return;
	}

	/**
	 * Opens the second recommend entry through the MIDlet platform request unless it starts with
	 * '#'. loadConfig has already set such entries to null, so a null entry ends in the catch,
	 * which prints it.
	 */
	public static void openRecommend(int i) {
		try {
			if (strRecommand[1].startsWith("#") == false) {
				CMIDlet.instance.platformRequest(strRecommand[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Images are loaded on first paint and kept until release clears them. Anchor 20 is
	 * Graphics.TOP|LEFT (16|4), so both images are placed by their top-left corner.
	 */
	public static void paint(Graphics graphics, short flags) {
		CGame.drawBackground(graphics);

		graphics.setFont(Fonts.boldSmallFont);
		if (msgBg == null) {
			msgBg = GameUtil.loadImageIfMissing("msgbg",
					msgBg);
			
		}
		if (cancel == null) {
			cancel = GameUtil.loadImageIfMissing("back", cancel);
		}
		graphics.drawImage(msgBg, 0, 0, 20);
		graphics.drawImage(cancel, 357, 197, 20);
	}

	/**
	 * Sends key code 6, the confirm key, to the game, as if the player had pressed it.
	 */
	public static void pressConfirm(CGame game) {
		game.keyPressed(confirmKey);
	}

	/**
	 * Dropping both references makes the next paint call load the images again.
	 */
	public static void release() {
		cancel = null;
		msgBg = null;
		System.gc();
	}

	/**
	 * The confirm key starts a charge only if none has started; back (7) leaves then. The result is handled once the
	 * charge has started and is no longer running, and setStarted(false) at the end ensures it is
	 * processed only once.
	 */
	public static void handleKey(int keyCode) {
		// Both key states are cleared before the key is acted on, so this press is not seen again
		// on the next update.
		CGame.keyState = 0;
		KeyState.pressed = 0;
		if (keyCode == confirmKey) {
			if (charge.isStarted() == false) {
				charge.startCharge();
			}
		} else if (keyCode == 7 && charge.isStarted() == false) {
			// Back leaves the dialog while no charge is under way.
			CGame.setState(CGame.returnState);
		}
		// Runs on every call after the charge has started. Nothing is applied while isRunning is
		// still true, so the result waits for a later key event.
		if (charge.isRunning() == false && charge.isStarted() == true) {
			if (charge.chargeSuccess()) {
				// The purchase flag is set before the per-point reward, and save below writes it
				// to the record store at once.
				purchased[selectedIndex] = true;
				switch (selectedIndex) {
				case CHAR_BEACH: // 总体激活
					Achievements.unlock(CGame.player, (byte) 3);
					// gameVars[7] is set to 4 here and for the desert point, to 2 and 3 for the
					// other two continents, and to 0 after a failed charge.
					CGame.gameVars[7] = 4;
					CGame.setState(CGame.returnState);
					break;
				case CHAR_DOUBLE_EXP: // 双倍经验激活
					CGame.setState(CGame.returnState);
					break;
				case PLAYGROUND_ARTIC:// 激活大陆1
					CGame.gameVars[7] = 2;
					CGame.setState(CGame.returnState);

					break;
				case PLAYGROUND_VULCAN:// 激活大陆2
					CGame.gameVars[7] = 3;

					CGame.setState(CGame.returnState);
					break;
				case PLAYGROUND_DESERT: // 激活大陆3
					CGame.gameVars[7] = 4;
					CGame.setState(CGame.returnState);
					break;
				case SERVICE_STORAGE:// 仓库
					MenuScreen.menuMode = 1;
					CGame.setState(CGame.returnState);
					break;
				case SERVICE_HELPER:// 爱娜辅助
					Pet pet = Pet.findPetByType(5);
					CGame.player.addPet(pet);
					CGame.player.setPet(pet);
					// Unlike the other points, success here returns to the state kept in mode
					// instead of CGame.returnState.
					CGame.setState(mode);
					break;
				case SERVICE_SKILL_LEVEL:// 快速升级
					// Adds 10 to stats[0] and 20 to stats[11], which matches the reset below that
					// gives two points per level.
					CGame.player.stats[0] += 10;
					CGame.player.stats[11] += 20;
					if (CGame.player.stats[0] >= 10) {
						Achievements.unlock(CGame.player, (byte) 12);
					}
					CGame.player.recalcStats((byte) 4);
					CGame.setState(CGame.returnState);
					break;
				case SERVICE_SKILL_POINT_RESET:// 技能重置
					// Sets skill points to twice (stats[0] - 1); for example, stats[0] = 11 gives
					// (11 - 1) << 1 = 20.
					CGame.player.stats[11] = (short) ((CGame.player.stats[0] - 1) << 1);
					Achievements.applyReward(CGame.player, (byte) 12);
					Achievements.applyReward(CGame.player, (byte) 15);
					Achievements.applyReward(CGame.player, (byte) 16);
					// The row of chainPairs is chosen by stats[20], and the eight skill nodes are
					// rebuilt from entries 0, 2, ..., 14 of that row.
					short[] params = GameData.chainPairs[CGame.player.stats[20]];
					for (int i = 0; i < 8; i++) {
						// Only the even entries of params are taken, so each row of chainPairs
						// needs at least 16 values.
						CGame.player.skills[i] = new SkillNode(params[(i << 1)], i);
					}
					// Replaces the requirements table with fixed single values for each of the 11
					// rows, with row 0 empty.
					CGame.player.skillRequirements = new int[][] { {}, { 65 }, { 4098 },
							{ 260 }, { 1032 }, { 32 }, { 128 },
							{ 2048 }, { 8192 }, { 262656 }, { 262656 } };
					CGame.player.recalcStats((byte) 2);
					CGame.setState(CGame.returnState);
					break;
				case SERVICE_DIAMOND_PURCHASE:// 宝箱之石
					// Three copies of the item made from the arguments (1, 29) go into the
					// player's inventory.
					Item pieces = Item.create((short) 1, (short) 29);
					CGame.player.addItems(pieces, 3, false);
					CGame.setState(CGame.returnState);
					break;
				case SERVICE_EXPAN_CHAR:// 硬卡计费
					Achievements.unlock(CGame.player, (byte) 3);
					CGame.setState((byte) 4);
					break;
				}
				KeyState.reset();
				save();
			} else {

				if (selectedIndex == CHAR_BEACH) {// 总体激活
					CGame.gameVars[7] = 1;
					CGame.setState(CGame.returnState);

				} else if (selectedIndex == CHAR_DOUBLE_EXP) {// 双倍经验激活
					CGame.setState(CGame.returnState);

				} else if (selectedIndex >= PLAYGROUND_ARTIC
						&& selectedIndex < PLAYGROUND_DESERT) {
					CGame.setState(CGame.returnState);

				} else if (selectedIndex == PLAYGROUND_DESERT) {
					CGame.setState(CGame.returnState);

				} else if (selectedIndex == SERVICE_STORAGE) {
					CGame.setState(CGame.returnState);

				} else if (selectedIndex == SERVICE_HELPER) {
					// A failed helper purchase goes to the state kept in payType; every other
					// point returns to CGame.returnState.
					CGame.setState(payType);

				} else if (selectedIndex == SERVICE_SKILL_LEVEL) {
					CGame.setState(CGame.returnState);

				} else if (selectedIndex == SERVICE_SKILL_POINT_RESET) {
					CGame.setState(CGame.returnState);

				} else if (selectedIndex == SERVICE_DIAMOND_PURCHASE) {
					CGame.setState(CGame.returnState);

				} else if (selectedIndex == SERVICE_EXPAN_CHAR) {
					CGame.setState(CGame.returnState);

				}

				KeyState.reset();
				// Cleared on every failed charge, after the branch for the chosen point has run.
				CGame.gameVars[7] = 0;

			}

			charge.setStarted(false);

		}

	}

	/**
	 * Reads the record in the order save writes it. Any exception stops the reading without a
	 * message, so fields before the failure keep the new values and the rest keep their old ones.
	 * No store means nothing changes.
	 */
	private static void load() {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("RMS_FEE", false);
		} catch (Exception e) {

		}
		if (recordstore != null) {
			try {
				byte record[] = recordstore.getRecord(1);
				DataInputStream datainputstream = new DataInputStream(
						new ByteArrayInputStream(record));

				saveValue = datainputstream.readInt();

				for (int j = 0; j < unlocked.length; j++) {
					unlocked[j] = datainputstream.readBoolean();
				}

				for (int j = 0; j < purchased.length; j++) {
					purchased[j] = datainputstream.readBoolean();
				}
				for (int i = 0; i < levels.length; i++) {
					levels[i] = datainputstream.readByte();
				}

				bonusCount = datainputstream.readInt();
				for (int i = 0; i < CGame.gameVars.length; i++) {
					if (CGame.gameVarTypes[i] == 0) {
						CGame.gameVars[i] = datainputstream.readShort();
					}
				}
				MenuScreen.diamonds = datainputstream.readInt();
				for (int i = 0; i < MenuScreen.charUnlocked.length; i++) {
					MenuScreen.charUnlocked[i] = datainputstream.readBoolean();
				}
				for (int i = 0; i < MenuScreen.levelUnlocked.length; i++) {
					MenuScreen.levelUnlocked[i] = datainputstream.readBoolean();
				}
				for (int i = 0; i < MenuScreen.functionFlags.length; i++) {
					MenuScreen.functionFlags[i] = datainputstream.readBoolean();
				}

				datainputstream.close();
				recordstore.closeRecordStore();
			}

			catch (Exception e) {

			}

		}
	}

	/**
	 * Puts the first channel string in front of each content name. This needs loadConfig to have
	 * filled strContents and strChanel with at least one channel.
	 */
	private static void initContents() {
		for (int i = 0; i < strContents.length; i++) {
			strContents[i] = (new StringBuffer().append(strChanel[0]).append(
					strContents[i])).toString();
			System.out
					.println((new StringBuffer()).append("strContents[").append(
							i).append("] ").append(strContents[i]).toString());
		}
	}

	/**
	 * Runs only when the first unit price is positive. In each text, 'S' becomes the first digit
	 * of price_fee[i], 'N' the number of unit charges and 'P' the unit amount; then strServices[0]
	 * is added. Example: price[0] = 2 and price_fee[i] = 6 give N = 3 and P = 2, and fee[i] = {3,
	 * 2}. With price_fee[i] = 1, N = 1 and P = 1.
	 */
	private static void initTexts() {
		if (price[0] > 0) {
			for (int i = 0; i < strTexts.length; i++) {
				// replace puts in one char, so only the leading digit is used; a fee of 10 puts in
				// '1'.
				char t = (new StringBuffer()).append("").append(price_fee[i])
						.toString().charAt(0);
				strTexts[i] = strTexts[i].replace('S', t);
				int num = (price_fee[i] >= price[0]) ? price_fee[i] / price[0]
						: 1;
				t = (new StringBuffer()).append("").append(num).toString()
						.charAt(0);
				strTexts[i] = strTexts[i].replace('N', t);
				fee[i][0] = num;
				num = (price_fee[i] >= price[0]) ? price[0] : price_fee[i];
				t = (new StringBuffer()).append("").append(num).toString()
						.charAt(0);
				strTexts[i] = strTexts[i].replace('P', t);
				fee[i][1] = num;
				strTexts[i] = (new StringBuffer()).append(strTexts[i]).append(
						strServices[0]).toString();
				System.out.println((new StringBuffer()).append("texts[")
						.append(i).append("]=").append(strTexts[i]).toString());
			}

		}
		return;
	}

	/**
	 * Reads 13 sections and then an int flag. Each section is an int count followed by that many
	 * values. Any exception stops the reading and prints it, leaving later arrays null.
	 */
	private static void loadConfig() {
		try {
			DataInputStream datainputstream = new DataInputStream(
					GRAS.getResourceAsStream(resPath));
			int temp;
			temp = datainputstream.readInt();// 第1段，电话号码
			System.out.println((new StringBuffer()).append("number len =")
					.append(temp).toString());
			strNumber = new String[temp];
			for (int i = 0; i < temp; i++) {
				strNumber[i] = datainputstream.readUTF();
				System.out.println((new StringBuffer()).append("number=")
						.append(strNumber[i]).toString());
			}
			temp = datainputstream.readInt();// 第2段，读KEY
			System.out.println((new StringBuffer()).append("password len =")
					.append(temp).toString());
			strPassword = new String[temp];
			strDecodeNumber = new String[temp];
			// Each key is paired with the number of the same index, so the section-2 count must
			// not exceed the section-1 count.
			for (int i = 0; i < temp; i++) {
				strPassword[i] = datainputstream.readUTF();
				System.out.println((new StringBuffer()).append("password[")
						.append(i).append("]=").append("***")
						.toString());

				strDecodeNumber[i] = decode(strNumber[i], strPassword[i]);
				System.out.println((new StringBuffer()).append("number[")
						.append(i).append("]=").append(strDecodeNumber[i])
						.toString());
			}
			temp = datainputstream.readInt();// 第3段 短信通道号
			System.out.println((new StringBuffer()).append("chanel len =")
					.append(temp).toString());
			strChanel = new String[temp];
			for (int i = 0; i < temp; i++) {
				strChanel[i] = datainputstream.readUTF();
				System.out.println((new StringBuffer()).append("chanel=")
						.append(strChanel[i]).toString());
			}

			temp = datainputstream.readInt();// 第4段，计费点名称
			strContents = new String[temp];

			System.out.println((new StringBuffer()).append("contents len =")
					.append(temp).toString());
			for (int i = 0; i < temp; i++) {
				strContents[i] = datainputstream.readUTF();
				System.out.println((new StringBuffer()).append("contents[")
						.append(i).append("]=").append(strContents[i])
						.toString());
			}
			temp = datainputstream.readInt();// 第5段，单价
			price = new int[temp];
			System.out.println((new StringBuffer()).append("price len =")
					.append(temp).toString());
			for (int i = 0; i < temp; i++) {
				price[i] = datainputstream.readInt();
				System.out.println((new StringBuffer()).append("price[")
						.append(i).append("]").append(" = ").append(price[i])
						.append(" ").toString());
			}

			int size[] = new int[2];
			price_fee = new int[temp = datainputstream.readInt()];// 第6段
			// fee gets one two-column row per price_fee entry; initTexts fills it later.
			fee = new int[size[0] = price_fee.length][size[1] = 2];
			System.out.println((new StringBuffer()).append("fee len =")
					.append(temp).toString());
			for (int i = 0; i < temp; i++) {
				price_fee[i] = datainputstream.readInt();
				System.out.println((new StringBuffer()).append("fee[").append(i)
						.append("]").append(" = ").append(price_fee[i])
						.append(" ").toString());
			}
			doIndex = new int[temp = datainputstream.readInt()];// 第7段，宏序号
			System.out.println((new StringBuffer()).append("doIndex len =")
					.append(temp).toString());
			for (int i = 0; i < temp; i++) {
				doIndex[i] = datainputstream.readInt();
				System.out.println((new StringBuffer()).append("doIndex[")
						.append(i).append("]").append(" = ").append(doIndex[i])
						.append(" ").toString());
			}
			boolValid = new boolean[temp = datainputstream.readInt()];
			// 第8段，开关量
			System.out.println((new StringBuffer()).append(
					"boolValid len = ").append(temp).toString());
			for (int i = 0; i < temp; i++) {
				boolValid[i] = datainputstream.readBoolean();
				System.out.println((new StringBuffer()).append("VALID[")
						.append(i).append("]=").append(boolValid[i]).toString());
			}

			RESULT = new int[temp = datainputstream.readInt()][][];
			// 第9段，计费点返回列表
			System.out.println((new StringBuffer()).append("RESULT len =")
					.append(temp).toString());
			for (int i = 0; i < temp; i++) {
				// Each result entry has its own row count, read first, with two ints per row.
				size = (new int[] { datainputstream.readInt(), 2 });
				RESULT[i] = new int[size[0]][size[1]];
				for (int j = 0; j < RESULT[i].length; j++) {
					for (int k = 0; k < RESULT[i][j].length; k++) {
						RESULT[i][j][k] = datainputstream.readInt();
						System.out
								.print((new StringBuffer()).append("RESULT[")
										.append(i).append("]").append("[")
										.append(j).append("]").append("[")
										.append(k).append("] =").append(
												RESULT[i][j][k]).append("   ")
										.toString());
					}
				}

			}
			strServices = new String[temp = datainputstream.readInt()];
			// 第10段，服务内容
			System.out.println((new StringBuffer()).append(
					"strServices len =").append(temp).toString());
			for (int i = 0; i < temp; i++) {
				strServices[i] = datainputstream.readUTF();
				System.out.println((new StringBuffer()).append(
						"strServices[").append(i).append("]=").append(
						strServices[i]).toString());
			}
			strUpdate = new String[temp = datainputstream.readInt()];
			// 第11段，计费点更新内容
			System.out.println((new StringBuffer()).append("strUpdate len =")
					.append(temp).toString());
			for (int i = 0; i < temp; i++) {
				strUpdate[i] = datainputstream.readUTF();
				System.out.println((new StringBuffer()).append("strUpdate[")
						.append(i).append("]=").append(strUpdate[i]).toString());
			}
			strTexts = new String[temp = datainputstream.readInt()];
			// 第12段，计费点显示内容
			System.out.println((new StringBuffer()).append("texts len =")
					.append(temp).toString());
			for (int i = 0; i < temp; i++) {
				strTexts[i] = datainputstream.readUTF();
				System.out.println((new StringBuffer()).append("texts[")
						.append(i).append("]=").append(strTexts[i]).toString());
			}

			strRecommand = new String[temp = datainputstream.readInt()];// 第13段
			System.out.println((new StringBuffer()).append("strRecommand len =")
					.append(temp).toString());
			for (int i = 0; i < temp; i++) {
				strRecommand[i] = datainputstream.readUTF();
				System.out.println((new StringBuffer()).append("strRecommand[")
						.append(i).append("]=").append(strRecommand[i])
						.toString());
				// Entries that begin with '#' are stored as null.
				if (strRecommand[i].charAt(0) == '#') {
					strRecommand[i] = (null);

				}
			}
			CHANNEL_FLAG = datainputstream.readInt();
			System.out
					.println((new StringBuffer()).append("CHANNEL_FLAG=======")
							.append(CHANNEL_FLAG).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

}
