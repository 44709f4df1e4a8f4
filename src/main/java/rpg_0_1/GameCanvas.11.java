package rpg_0_1;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;

// Key handling for the title menu, the shop, the smithy and the sound prompt.
public final class GameCanvas extends Canvas implements Runnable {
   static int[] menuFlags;
   public static String[] textLines;
   public static final short[][] tableData;
   static int dismantleStep;
   static int pendingValue;
   static boolean toggled;
   static int tick;
   static boolean enabled;
   static int upgradeStep;
   static int upgradeResult;
   static int textScrollLimit;
   static int popupState;
   static int fadeAlpha;
   static int gauge;
   static int animTimer;
   static boolean redraw;
   static int transition;
   static byte loadStage;
   static int[] slotList;
   static boolean buyAllowed;
   static int currentMusic;
   static int obtainedItem;
   static final byte[][] recipeTable;
   static int confirmChoice;
   static int titleScreen;
   static int scrollOffset;
   static int socketIndex;
   static int shopCategory;
   static int shopList;
   static int yesNo;
   static int shopState;
   static int upgradeChoice;
   static int forgeState;
   static int smithyState;
   static int forgeResult;
   static int recipeCursor;
   static int textLine;
   static int nextScreen;
   static int slotCount;

   /**
    * Handles keys on the title screen and its sub-screens. Nothing changes while a transition is
    * running, but animTimer still advances by 2 on every call, keyed or not.
    */
   public final void titleKey(int key) {
      if (transition == 0) {
         switch (titleScreen) {
            case 0:
               switch (key) {
                  case -6:
                  case 5:
                     switch (GameLogic.cursor) {
                        case 0:
                           // Frees the first two cached images before loading the stage's strings.
                           for (int i = 0; i < 2; i++) {
                              GameLogic.cachedImages[i] = null;
                           }
                           textLines = GameLogic.loadStrings(0);
                           GameLogic.dialogLines = GameLogic.loadStrings(1);
                           GameLogic.initStage(2);
                           currentMusic = 4;
                           setScreen(14);
                           loadStage = 3;
                           redraw = true;
                           fadeAlpha = 255;
                           animTimer = 0;
                           textLine = 0;
                           scrollOffset = 0;
                           // The same three text-scroll resets appear wherever a text screen
                           // opens. textScrollLimit is 240 each time.
                           textScrollLimit = 240;
                           break;
                        case 1:
                           // This re-check always passes, because the outer test already required
                           // transition == 0. It only matters if this branch is ever reached
                           // another way.
                           if (transition == 0) {
                              GameLogic.prepareNewGame();
                              // The menu entries start either transition 2 or transition 4.
                              // nextScreen names the title screen to show once the transition
                              // ends.
                              transition = 2;
                              animTimer = 0;
                              nextScreen = 2;
                              popupState = 0;
                           }
                           break;
                        case 2:
                           if (transition == 0) {
                              transition = 4;
                              animTimer = 0;
                              nextScreen = 3;
                           }
                           break;
                        case 3:
                           if (transition == 0) {
                              transition = 4;
                              animTimer = 0;
                              nextScreen = 4;
                           }
                           break;
                        case 4:
                           if (transition == 0) {
                              transition = 2;
                              animTimer = 0;
                              nextScreen = 5;
                           }
                           break;
                        case 5:
                           // Both paths break, so a failed platform request only logs the error
                           // and leaves the menu where it was.
                           try {
                              GameMIDlet.instance.platformRequest("http://wap.games.example");
                              break;
                           } catch (ConnectionNotFoundException e) {
                              System.out.println(new StringBuffer().append("\u66f4\u591a\u7cbe\u5f69 err  = ")
                                      .append(e).toString());
                              break;
                           }
                        case 6:
                           GameLogic.stopMusic();
                           // -1 marks no track as current. Turning sound back on in screen 3
                           // passes this value to playMusic.
                           currentMusic = -1;
                           break;
                        default:
                           break;
                     }
                     break;
                  case 1:
                     GameLogic.moveCursorUp(0, 6);
                     break;
                  case 2:
                     GameLogic.moveCursorDown(6, 0);
                     break;
                  default:
                     break;
               }
               break;
            case 2:
               // While a popup is open, any nonzero key only closes it. Menu keys are not handled
               // until popupState is back to 0.
               if (popupState == 0) {
                  switch (key) {
                     case -6:
                     case 5:
                        selectMenu(GameLogic.cursor);
                        textLine = 0;
                        scrollOffset = 0;
                        textScrollLimit = 240;
                        break;
                     case 1:
                        GameLogic.moveCursorUp(0, 3);
                        break;
                     case 2:
                        GameLogic.moveCursorDown(3, 0);
                        break;
                     case 6:
                        if (transition == 0) {
                           transition = 4;
                           animTimer = 0;
                           nextScreen = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               }
               if (key != 0) {
                  popupState = 0;
               }
               break;
            case 3:
               switch (key) {
                  case -6:
                  case 5:
                     // Confirm only acts when the choice differs from the current setting, so
                     // reselecting the active option does not restart or stop the music.
                     if (GameLogic.cursor == 0 && !GameLogic.soundOn) {
                        GameLogic.soundOn = true;
                        GameLogic.playMusic(currentMusic);
                        break;
                     }
                     if (GameLogic.cursor == 1 && GameLogic.soundOn) {
                        GameLogic.soundOn = false;
                        GameLogic.stopMusic();
                     }
                     break;
                  case 1:
                     GameLogic.moveCursorUp(0, 1);
                     break;
                  case 2:
                     GameLogic.moveCursorDown(1, 0);
                     break;
                  case 6:
                     if (transition == 0) {
                        transition = 2;
                        animTimer = 0;
                        nextScreen = 0;
                     }
                     // The cursor is reset even when the transition check fails. Back therefore
                     // always homes the cursor, even if it does not leave the screen.
                     GameLogic.cursor = 0;
                     break;
                  default:
                     break;
               }
               break;
            case 4:
               switch (key) {
                  case 1:
                     GameLogic.moveCursorUp(0, 2);
                     break;
                  case 2:
                     GameLogic.moveCursorDown(2, 0);
                     break;
                  case 6:
                     if (transition == 0) {
                        transition = 2;
                        animTimer = 0;
                        nextScreen = 0;
                     }
                     GameLogic.cursor = 0;
                     break;
                  default:
                     break;
               }
               break;
            case 5:
               switch (key) {
                  case 6:
                     // Unlike the other back actions, this one does not check transition. Inside
                     // this method it is always 0 here anyway.
                     transition = 4;
                     animTimer = 0;
                     nextScreen = 0;
                     GameLogic.cursor = 0;
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }
      }
      animTimer += 2;
   }

   /**
    * Handles keys for the shop. shopState selects the sub-screen: 0 category list, 1 buy list, 2
    * sell list, 3 buy confirm, 4–6 message popups, 7 sell confirm, 8 buy/sell choice, 9 a refusal
    * shown when selling fails.
    */
   public final void shopKey(int key) {
      System.out.println("shop..................");
      switch (shopState) {
         case 1:
            {
               int length = GameLogic.shopItems[shopList].length;
               switch (key) {
                  case -6:
                  case 5:
                     // Selecting past the end of the list does nothing. Column 3 of itemData is
                     // used as the price throughout.
                     if (GameLogic.cursor < GameLogic.shopItems[shopList].length) {
                        // List 8 skips the buyAllowed check, so it can always be bought from when
                        // gold is enough.
                        if (shopList == 8) {
                           if (GameLogic.gold >= GameLogic.itemData[GameLogic.shopItems[shopList][GameLogic.cursor]][3]) {
                              yesNo = 0;
                              shopState = 3;
                              break;
                           }
                           shopState = 5;
                           break;
                        }
                        if (buyAllowed) {
                           if (GameLogic.gold >= GameLogic.itemData[GameLogic.shopItems[shopList][GameLogic.cursor]][3]) {
                              yesNo = 0;
                              shopState = 3;
                              break;
                           }
                           shopState = 5;
                           break;
                        }
                        // State 6 is reached only when buyAllowed is false, and state 5 only when
                        // gold is short.
                        shopState = 6;
                     }
                     break;
                  case 1:
                     // The buy list is laid out in two columns, so up and down move the cursor by
                     // 2. For example, with length 7, up from 5 goes to 3.
                     if (GameLogic.cursor >= 2 && GameLogic.cursor < length) {
                        GameLogic.cursor -= 2;
                     }
                     // Pulls a cursor at or past the last index back by one.
                     if (GameLogic.cursor >= length - 1) {
                        GameLogic.cursor--;
                     }
                     animTimer = 0;
                     break;
                  case 2:
                     if (GameLogic.cursor < length - 2) {
                        // In Java, (cursor - 1) % 2 is always -1, 0 or 1, so this test always
                        // passes. The else branch can never run, because cursor % 2 is never 2 or
                        // more.
                        if ((GameLogic.cursor - 1) % 2 <= 1) {
                           GameLogic.cursor += 2;
                        } else if (GameLogic.cursor % 2 >= 2) {
                           GameLogic.cursor = 0;
                        }
                     }
                     animTimer = 0;
                     break;
                  case 3:
                     GameLogic.moveCursorUp(0, length - 1);
                     animTimer = 0;
                     break;
                  case 4:
                     GameLogic.moveCursorDown(length - 1, 0);
                     animTimer = 0;
                     break;
                  case 6:
                     GameLogic.cursor = 0;
                     // Back goes to the buy/sell choice for item shops and to the category list
                     // otherwise.
                     if (isItemShop(shopList)) {
                        shopState = 8;
                        break;
                     }
                     shopState = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
         case 2:
            switch (key) {
               case -6:
               case 5:
                  if (isItemShop(shopList)) {
                     // Sold-out entries are -1 in slotList and cannot be selected.
                     if (slotList[GameLogic.cursor] != -1) {
                        shopState = 7;
                     }
                     break;
                  }
                  if (slotList[GameLogic.cursor] != -1) {
                     shopState = 7;
                  }
                  break;
               case 1:
                  if (!isItemShop(shopList)) {
                     if (GameLogic.cursor >= 2 && GameLogic.cursor < slotCount) {
                        GameLogic.cursor -= 2;
                     }
                     // The slotCount != 0 guard keeps an empty list from pushing the cursor to -1.
                     if (GameLogic.cursor > slotCount - 1 && slotCount != 0) {
                        GameLogic.cursor--;
                     }
                     animTimer = 0;
                     break;
                  }
                  // Item shops use a single column, so up and down step by 1. The cursor is
                  // clamped to the range 0..slotCount-1.
                  GameLogic.cursor = GameLogic.cursor <= 0 ? 0 : --GameLogic.cursor;
                  break;
               case 2:
                  {
                     if (!isItemShop(shopList)) {
                        if (GameLogic.cursor < slotCount - 2) {
                           if ((GameLogic.cursor - 1) % 2 <= 1) {
                              GameLogic.cursor += 2;
                           } else if (GameLogic.cursor % 2 >= 2) {
                              GameLogic.cursor = 0;
                           }
                        }
                        animTimer = 0;
                        break;
                     }
                     // For an empty list, last is 0, so the cursor cannot go negative.
                     int last = slotCount == 0 ? 0 : slotCount - 1;
                     GameLogic.cursor = GameLogic.cursor >= last ? last : ++GameLogic.cursor;
                     break;
                  }
               case 3:
                  GameLogic.cursor = GameLogic.cursor <= 0 ? 0 : --GameLogic.cursor;
                  animTimer = 0;
                  break;
               case 4:
                  {
                     int last = slotCount == 0 ? 0 : slotCount - 1;
                     GameLogic.cursor = GameLogic.cursor >= last ? last : ++GameLogic.cursor;
                     break;
                  }
               case 6:
                  GameLogic.cursor = 0;
                  shopState = 8;
                  break;
               default:
                  break;
            }
            return;
         case 3:
            // confirm a purchase
            switch (key) {
               case -6:
               case 5:
                  if (yesNo == 0) {
                     byte itemId = -1;
                     // If the guard fails, itemId stays -1, and the itemData lookup in the next
                     // line would then throw.
                     if (GameLogic.cursor < GameLogic.shopItems[shopList].length && shopList != -1) {
                        itemId = GameLogic.shopItems[shopList][GameLogic.cursor];
                     }
                     // The purchase is charged only after addItem succeeds. A full inventory leads
                     // to state 4 with no gold taken.
                     if (!Inventory.addItem(itemId, GameLogic.itemData[itemId][1], GameLogic.itemData[itemId][2], GameLogic.itemData[itemId][GameLogic.itemData[itemId].length - 1], false, -1)) {
                        shopState = 4;
                        break;
                     }
                     shopState = 1;
                     // The price is looked up again from the cursor instead of from itemId. This
                     // gives the same value only because the cursor has not moved since the lookup
                     // above.
                     Inventory.spendGold(GameLogic.itemData[GameLogic.shopItems[shopList][GameLogic.cursor]][3]);
                     break;
                  }
                  yesNo = 0;
                  shopState = 1;
                  break;
               case 3:
                  // yesNo is kept within 0..1. Here 0 means yes.
                  yesNo = yesNo != 0 ? --yesNo : 0;
                  break;
               case 4:
                  yesNo = yesNo != 1 ? ++yesNo : 1;
                  break;
               case 6:
                  yesNo = 0;
                  shopState = 1;
                  break;
               default:
                  break;
            }
            return;
         case 4:
         case 5:
         case 6:
            if (key != 0) {
               shopState = 1;
               return;
            }
            break;
         case 7:
            // confirm a sale
            switch (key) {
               case -6:
               case 5:
                  {
                     int unused = 0;
                     if (yesNo == 0) {
                        int itemIndex;
                        if (isItemShop(shopList)) {
                           // slotList holds indices into itemSlots in item shops and into
                           // equipSlots otherwise. The item id is column 0 of that slot.
                           itemIndex = Inventory.itemSlots[slotList[GameLogic.cursor]][0];
                        } else {
                           itemIndex = Inventory.equipSlots[slotList[GameLogic.cursor]][0];
                        }
                        // Items of type 12 cannot be sold, and state 9 reports that.
                        if (GameLogic.itemData[itemIndex][1] != 12) {
                           // Items sell for half their price, rounded down. For example, a price
                           // of 75 gives 37.
                           Inventory.earnGold(GameLogic.itemData[itemIndex][3] >> 1);
                           Inventory.removeItem(slotList[GameLogic.cursor], GameLogic.itemData[itemIndex][1]);
                           // Types 4–10 are single equipment pieces, so their entry always
                           // empties. Other items are stacks and empty only when the count in
                           // column 4 drops below 1.
                           switch (GameLogic.itemData[itemIndex][1]) {
                              case 4:
                              case 5:
                              case 6:
                              case 7:
                              case 8:
                              case 9:
                              case 10:
                                 slotList[GameLogic.cursor] = -1;
                                 break;
                              default:
                                 // This reads itemSlots even when the slot index came from
                                 // equipSlots. It is only correct because the earlier switch
                                 // catches types 4–10.
                                 if (Inventory.itemSlots[slotList[GameLogic.cursor]][4] < 1) {
                                    slotList[GameLogic.cursor] = -1;
                                 }
                                 break;
                           }
                           shopState = 2;
                           break;
                        }
                        shopState = 9;
                        break;
                     }
                     yesNo = 0;
                     shopState = 2;
                     break;
                  }
               case 3:
                  yesNo = yesNo != 0 ? --yesNo : 0;
                  break;
               case 4:
                  yesNo = yesNo != 1 ? ++yesNo : 1;
                  break;
               case 6:
                  yesNo = 0;
                  shopState = 2;
                  break;
               default:
                  break;
            }
            return;
         case 8:
            // buy / sell choice
            switch (key) {
               case -6:
               case 5:
                  if (GameLogic.cursor == 0) {
                     // The cursor is reset to 0 on both branches, so the next list starts at its
                     // top entry.
                     GameLogic.cursor = 0;
                     if (isItemShop(shopList)) {
                        animTimer = 0;
                        shopState = 1;
                        break;
                     }
                     shopState = 0;
                     break;
                  }
                  GameLogic.cursor = 0;
                  // Builds the sell list. List 0 and list 8 go through fillShopList, with -1 and
                  // 11 respectively. Every other list uses fillSlotList(6).
                  if (shopList == 0) {
                     fillShopList(-1);
                  } else if (shopList == 8) {
                     fillShopList(11);
                  } else {
                     fillSlotList(6);
                  }
                  shopState = 2;
                  break;
               case 1:
                  GameLogic.cursorUpTo(0);
                  break;
               case 2:
                  GameLogic.cursorDownTo(1);
                  break;
               case 6:
                  // Leaving the shop restores the saved game state after switching back to screen
                  // 0.
                  GameLogic.leaveShop();
                  GameLogic.cursor = 0;
                  setScreen(0);
                  GameLogic.restoreState();
                  break;
               default:
                  break;
            }
            return;
         case 9:
            // Keys other than 5 and 6 leave the refusal message on screen. Note that -6 does not
            // dismiss it here.
            if (key != 5 && key != 6) {
               break;
            }
            yesNo = 0;
            shopState = 2;
            break;
         default:
            // category selection
            switch (key) {
               case -6:
               case 5:
                  switch (shopCategory) {
                     case 0:
                        {
                           byte[] lists;
                           // Only index 3 of each four-entry array is ever used, so each category
                           // maps to one fixed list. For example, category 0 maps to list 5.
                           shopList = (lists = new byte[]{13, 19, 25, 5})[3];
                           GameLogic.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 1:
                        {
                           byte[] lists;
                           shopList = (lists = new byte[]{14, 20, 26, 6})[3];
                           GameLogic.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 2:
                        {
                           byte[] lists;
                           shopList = (lists = new byte[]{15, 21, 27, 7})[3];
                           GameLogic.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 3:
                        {
                           byte[] lists;
                           shopList = (lists = new byte[]{10, 16, 22, 2})[3];
                           GameLogic.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 4:
                        {
                           byte[] lists;
                           shopList = (lists = new byte[]{11, 17, 23, 3})[3];
                           GameLogic.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 5:
                        {
                           byte[] lists;
                           shopList = (lists = new byte[]{12, 18, 24, 4})[3];
                           GameLogic.cursor = 0;
                           shopState = 1;
                           break;
                        }
                     case 6:
                        // Category 6 opens list 1 directly.
                        shopList = 1;
                        GameLogic.cursor = 0;
                        shopState = 1;
                        break;
                     case 7:
                        // Category 7 goes straight to the buy/sell choice without opening a list.
                        shopState = 8;
                        break;
                     default:
                        break;
                  }
                  break;
               case 3:
                  // The category index wraps around within 0..7.
                  shopCategory = shopCategory <= 0 ? 7 : --shopCategory;
                  break;
               case 4:
                  shopCategory = shopCategory >= 7 ? 0 : ++shopCategory;
                  break;
               case 6:
                  shopState = 8;
                  break;
               default:
                  break;
            }
            return;
      }
   }

   /**
    * Handles keys for the smithy. smithyState 0 is the menu, 1 is forging, 2 is dismantling and 3
    * is upgrading. Each sub-mode keeps its own step field.
    */
   static final void smithyKey(int key) {
      switch (smithyState) {
         case 0:
            switch (key) {
               case -6:
               case 5:
                  switch (GameLogic.cursor) {
                     case 0:
                        // Each action is refused while slotCount is 0, so the sub-modes can index
                        // slotList[cursor] without checking for an empty list.
                        if (slotCount != 0) {
                           smithyState = 1;
                           GameLogic.cursor = 0;
                        }
                        break;
                     case 1:
                        if (slotCount != 0) {
                           dismantleStep = 0;
                           GameLogic.cursor = 0;
                           smithyState = 2;
                        }
                        break;
                     case 2:
                        if (slotCount != 0) {
                           smithyState = 3;
                           upgradeStep = 0;
                           GameLogic.cursor = 0;
                        }
                        break;
                     case 3:
                        setScreen(0);
                        GameLogic.cursor = 0;
                        // Quitting through the menu entry also clears menuFlags[3]. Quitting with
                        // the back key does not.
                        menuFlags[3] = 0;
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  GameLogic.cursorUpTo(0);
                  break;
               case 2:
                  GameLogic.cursorDownTo(3);
                  break;
               case 6:
                  setScreen(0);
                  break;
               default:
                  break;
            }
            return;
         case 1:
            // forging gems into equipment sockets
            switch (forgeState) {
               case 0:
                  switch (key) {
                     case -6:
                     case 5:
                        // Column 10 of the equipment slot must be nonzero before sockets can be
                        // chosen. Otherwise state 3 shows a notice that the next key dismisses.
                        if (Inventory.equipSlots[slotList[GameLogic.cursor]][10] != 0) {
                           socketIndex = 0;
                           forgeState = 1;
                           break;
                        }
                        forgeState = 3;
                        break;
                     case 1:
                        GameLogic.cursorUpTo(0);
                        break;
                     case 2:
                        GameLogic.cursorDownTo(slotCount - 1);
                        break;
                     case 6:
                        GameLogic.cursor = 0;
                        smithyState = 0;
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  switch (key) {
                     case -6:
                     case 5:
                        recipeCursor = 0;
                        forgeResult = 0;
                        forgeState = 2;
                        break;
                     case 6:
                        socketIndex = 0;
                        forgeState = 0;
                        break;
                     default:
                        break;
                  }
                  break;
               case 2:
                  if (forgeResult == 0) {
                     int unused = 0;
                     switch (key) {
                        case -6:
                        case 5:
                           {
                              int socketed;
                              // Columns 7 onward hold the recipe in each socket, and -1 means
                              // empty. A socket that holds a different recipe is refused with
                              // result 1, while the same recipe can be stacked.
                              if ((socketed = Inventory.equipSlots[slotList[GameLogic.cursor]][7 + socketIndex]) != -1 && socketed != recipeCursor) {
                                 forgeResult = 1;
                                 break;
                              }
                              // A forge costs 100 gold. The checks run in order: gold (result 2),
                              // inventory space (result 3), then the socket level in column
                              // 11+socketIndex against the cap in column 15 (result 4).
                              if (GameLogic.gold >= 100) {
                                 if (hasInventorySpace()) {
                                    if (Inventory.equipSlots[slotList[GameLogic.cursor]][11 + socketIndex] < Inventory.equipSlots[slotList[GameLogic.cursor]][15]) {
                                       GameLogic.gold -= 100;
                                       // In each recipe row, even indices 0, 2 and 4 are material
                                       // ids and odd indices 1, 3 and 5 are the counts to consume.
                                       // For example, {a,2,b,1,c,0} removes two of a and one of b.
                                       byte[] materials = pickMaterials(false, recipeTable[recipeCursor][0], recipeTable[recipeCursor][2], recipeTable[recipeCursor][4]);
                                       for (int i = 0; i < 3; i++) {
                                          for (int j = 0; j < recipeTable[recipeCursor][2 * i + 1]; j++) {
                                             Inventory.removeItem(materials[i], 11);
                                          }
                                       }
                                       Inventory.equipSlots[slotList[GameLogic.cursor]][7 + socketIndex] = recipeCursor;
                                       // Result 5 means the first forge into an empty-level
                                       // socket, and result 6 means a level-up. The level is
                                       // increased after this test, so the test sees the old
                                       // value.
                                       if (Inventory.equipSlots[slotList[GameLogic.cursor]][11 + socketIndex] == 0) {
                                          forgeResult = 5;
                                       } else {
                                          forgeResult = 6;
                                       }
                                       Inventory.equipSlots[slotList[GameLogic.cursor]][11 + socketIndex]++;
                                       break;
                                    }
                                    forgeResult = 4;
                                    break;
                                 }
                                 forgeResult = 3;
                                 break;
                              }
                              forgeResult = 2;
                              break;
                           }
                        case 1:
                           // The recipe grid has 9 entries laid out three per row. Up moves back 3
                           // from rows 2 and 3.
                           if (recipeCursor >= 3 && recipeCursor < 9) {
                              recipeCursor -= 3;
                           }
                           if (recipeCursor >= 8) {
                              recipeCursor--;
                           }
                           break;
                        case 2:
                           if (recipeCursor < 6) {
                              // (recipeCursor - 1) % 3 is always 2 or less, so any cursor below 6
                              // moves down by 3. The else branch can never run.
                              if ((recipeCursor - 1) % 3 <= 2) {
                                 recipeCursor += 3;
                              } else if (recipeCursor % 3 >= 3) {
                                 recipeCursor = 0;
                              }
                           }
                           break;
                        case 3:
                           // Left and right wrap around within 0..8.
                           recipeCursor = recipeCursor != 0 ? --recipeCursor : 8;
                           break;
                        case 4:
                           recipeCursor = recipeCursor != 8 ? ++recipeCursor : 0;
                           break;
                        case 6:
                           recipeCursor = 0;
                           forgeState = 1;
                           break;
                        default:
                           break;
                     }
                     break;
                  }
                  // While a forge result is shown, any nonzero key clears it and returns to the
                  // recipe grid.
                  if (key != 0) {
                     forgeResult = 0;
                  }
                  break;
               case 3:
                  if (key != 0) {
                     forgeState = 0;
                  }
                  break;
               default:
                  break;
            }
            return;
         case 2:
            // dismantling equipment
            if (dismantleStep == 0) {
               switch (key) {
                  case -6:
                  case 5:
                     if (slotList[GameLogic.cursor] != -1) {
                        confirmChoice = 0;
                        dismantleStep = 1;
                     }
                     break;
                  case 1:
                     GameLogic.cursorUpTo(0);
                     break;
                  case 2:
                     GameLogic.cursorDownTo(slotCount - 1);
                     break;
                  case 6:
                     // Backing out refills the list with fillSlotList(25) before returning to the
                     // menu.
                     fillSlotList(25);
                     GameLogic.cursor = 0;
                     smithyState = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
            if (dismantleStep == 1) {
               switch (key) {
                  case -6:
                  case 5:
                     if (confirmChoice == 0) {
                        int recipe;
                        if ((recipe = Inventory.equipSlots[slotList[GameLogic.cursor]][7]) != -1) {
                           // For a socketed item, 1 to 3 copies of one material from its
                           // first-socket recipe are returned. picks maps the count to a recipe
                           // column, for example count 2 gives column 2, the second material.
                           int count = GameLogic.randomInt(1, 3);
                           byte[] picks = {0, 0, 2, 4};
                           byte result;
                           obtainedItem = result = recipeTable[recipe][picks[count]];
                           for (int i = 0; i < count; i++) {
                              // addItem results are ignored here, so copies that do not fit are
                              // lost while the equipment is still removed.
                              Inventory.addItem(result, GameLogic.itemData[result][1], GameLogic.itemData[result][2], GameLogic.itemData[result][GameLogic.itemData[result].length - 1], false, -1);
                           }
                        } else {
                           // An unsocketed item returns one of three fixed items, as 1 + column 10
                           // copies when column 10 is positive. For example, a value of 2 gives 3
                           // copies.
                           int amount = 1;
                           if (Inventory.equipSlots[slotList[GameLogic.cursor]][10] > 0) {
                              amount = 1 + Inventory.equipSlots[slotList[GameLogic.cursor]][10];
                           }
                           int pick = GameLogic.randomInt(0, 2);
                           byte[] picks;
                           obtainedItem = (picks = new byte[]{56, 57, 58})[pick];
                           for (int i = 0; i < amount; i++) {
                              Inventory.addItem(picks[pick], GameLogic.itemData[picks[pick]][1], GameLogic.itemData[picks[pick]][2],
                                      GameLogic.itemData[picks[pick]][GameLogic.itemData[picks[pick]].length - 1], false, -1);
                           }
                        }
                        Inventory.removeItem(slotList[GameLogic.cursor], Inventory.equipSlots[slotList[GameLogic.cursor]][1]);
                        // The dismantled entry is marked -1, so it cannot be selected again from
                        // this list.
                        slotList[GameLogic.cursor] = -1;
                        dismantleStep = 2;
                        break;
                     }
                     dismantleStep = 0;
                     break;
                  case 6:
                     dismantleStep = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
            if (key != 0) {
               dismantleStep = 0;
            }
            return;
         case 3:
            // upgrading equipment
            if (upgradeStep == 0) {
               switch (key) {
                  case -6:
                  case 5:
                     upgradeChoice = 0;
                     upgradeStep = 1;
                     break;
                  case 1:
                     GameLogic.cursorUpTo(0);
                     break;
                  case 2:
                     GameLogic.cursorDownTo(slotCount - 1);
                     break;
                  case 6:
                     GameLogic.cursor = 0;
                     smithyState = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
            if (upgradeStep == 1) {
               switch (key) {
                  case -6:
                  case 5:
                     if (upgradeChoice == 0) {
                        if (GameLogic.gold >= 100) {
                           // An upgrade costs 100 gold and raises column 10 by one, up to the cap
                           // in column 14. Result 1 means the cap was reached, and result 2 means
                           // not enough gold.
                           if (Inventory.equipSlots[slotList[GameLogic.cursor]][10] < Inventory.equipSlots[slotList[GameLogic.cursor]][14]) {
                              GameLogic.gold -= 100;
                              Inventory.equipSlots[slotList[GameLogic.cursor]][10]++;
                              upgradeResult = 0;
                           } else {
                              upgradeResult = 1;
                           }
                        } else {
                           upgradeResult = 2;
                        }
                        upgradeStep = 2;
                        break;
                     }
                     upgradeChoice = 0;
                     upgradeStep = 0;
                     break;
                  case 1:
                  case 2:
                     // The yes/no choice toggles between 0 and 1 with either vertical key.
                     upgradeChoice = upgradeChoice == 0 ? 1 : 0;
                     break;
                  case 6:
                     upgradeChoice = 0;
                     upgradeStep = 0;
                     break;
                  default:
                     break;
               }
               return;
            }
            // Any key after a result returns to the confirm prompt, not to the item list.
            if (key != 0) {
               upgradeStep = 1;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Handles keys for the startup sound prompt. Confirm and back both accept the highlighted
    * choice, where 0 means sound on, and then move to state 3.
    */
   public final void soundPromptKey(int key) {
      switch (key) {
         case -6:
         case 5:
         case 6:
            if (GameLogic.cursor == 0) {
               GameLogic.soundOn = true;
               GameLogic.playMusic(-1);
            } else {
               GameLogic.soundOn = false;
            }
            enterState(3);
            break;
         case 1:
         case 2:
            // With two options, either vertical key toggles the cursor between 0 and 1.
            GameLogic.cursor = GameLogic.cursor > 0 ? 0 : 1;
            return;
         default:
            break;
      }
   }
}
