/*
 * Grants in-game rewards: giveGift adds diamonds to MenuScreen and saves through ChargeManager,
 * and addGift routes an amount by the static gift_type, where only type 1 does anything, adding
 * gold to the first player. gift_type is static, so every Gift instance shares one routing choice,
 * and isActGame reads the first purchase flag.
 */
package com.garsario.framework.plugin.cz;

import org.garsario.game.CGame;
import org.garsario.game.ChargeManager;
import org.garsario.game.MenuScreen;

public class Gift 
{
  public static int gift_type = 1;

  public static int gift_count = 0;

  public static void giveGift(int diamond)
  {
    // The diamond total is persisted right away, so a grant survives a restart only because
    // save follows.
    MenuScreen.diamonds += diamond;
    ChargeManager.save();
  }

  public static boolean shifou() {
    return true;
  }

  public void activeBySms() {
  }

  public void addGold(int add) {
    CGame.players[0].addGold(add);
  }

  public void addGift(int add)
  {
    // Only type 1 has a case, so any other gift_type value drops the amount without error.
    switch (gift_type)
    {
    case 1:
      addGold(add);

      break;
    }
  }

  public boolean isActGame()
  {
    // Index 0 of the purchase flags is the one that counts as activation here.
    return ChargeManager.purchased[0];
  }

  public String getGiftType()
  {
    String type;
    switch (gift_type)
    {
    case 1:
      type = "Gold";
      break;
    case 2:
      type = "\u59d8\u5b58\u6ae0";
      break;
    default:
      type = "\u6d94\u612c\u7af5";
      break;
    }
    return type;
  }
}
