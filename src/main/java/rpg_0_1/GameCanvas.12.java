package rpg_0_1;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
   static int[] keyBuffer;
   public static String[] mapNames;
   public static final short[][] chapterTable;
   public static final short[][] spriteTable;
   static byte[] bufferBytes;
   static int[][] gridValues;
   static int sortCount;
   static Actor[] sprites;
   static boolean isPaused;
   static boolean isWaiting;
   static boolean isLoading;
   int drawPhase;
   static int animFrame;
   static int cooldown;
   static final byte[] charWidths;
   static int actionCounter;
   static int textX;
   static int cursorMax;
   static boolean canContinue;
   static int lastChoice;
   static final int[] buffer;
   static int frameTick;
   static int dirCount;
   static int heroIndex;
   static boolean busy;
   static int bossIndex;
   static int animStep;
   static int comboCount;
   static boolean hasSave;
   static boolean isDefeated;
   static int battleTimer;
   static int coinReserve;
   static int bonusPoints;
   static int selectedSlot;
   static Projectile[] effectSprites;
   static boolean isLoaded;
   static long lastTime;
   static int currentEvent;
   static byte expMultiplier;
   static byte defeatStage;
   static byte[] itemFlags;
   static int encounterRate;
   static final Font smallFont = Font.getFont(0, 0, 8);
   static int[] itemSlots;
   static int screenState;
   static int[] eventFlags;
   static boolean hasItem;
   static int nextScreen;
   static final byte[][] cardData;
   boolean choiceResult;
   static int animIndex;
   static int activeEvent;
   static byte[] taskStates;
   int[] buttonCosts;
   String[][] choiceLabels;
   static int purchaseIndex;
   static Unit[] units;
   static int[] heroPositions;
   String hintText;
   String choiceText;
   static byte[] heroOrder;
   koonsky.sendMessage.SmsSender netClient;
   static boolean statsUnlocked;
   static boolean isPaidUnlock;
   static boolean maxMultiplier;
   static boolean reviveOffer;
   static boolean hasBonus;
   static boolean teleported;
   static int purchaseType;
   static int confirmCursor;
   static int bagOffset;
   static int cardIndex;
   static int blinkCounter;
   static byte[] fightLineup;
   int cursor;
   static GameData battleHandler;
   static TrapEntity[] npcSprites;
   static int defBonus;
   static Chaser hero;
   static Monster[][] actorTable;
   static int bagCount;

   // Confirm dialog of a paid purchase: fire/5 confirms or declines, 3/4 move the cursor.
   final void handlePurchaseKey(int key) {
      try {
         switch (key) {
            case -6:
            case 5:
               switch (confirmCursor) {
                  case 0:
                     netClient.reset();
                     if (reviveOffer) {
                        // The revive offer takes priority over purchaseType, so a revive is sent
                        // with code "6" and the price in buttonCosts[5], whatever shop item is
                        // selected.
                        choiceResult = netClient.send(this, choiceText, "6", buttonCosts[5], false);
                        setBattleState(14);
                        break;
                     }
                     // For shop purchases the code string sent equals purchaseIndex ("0" to "5")
                     // and the price is buttonCosts[purchaseIndex]; any other index sends nothing
                     // and leaves choiceResult as it was.
                     if (purchaseType == 16) {
                        if (purchaseIndex == 0) {
                           choiceResult = netClient.send(this, choiceLabels[1][purchaseIndex], "0", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 1) {
                           choiceResult = netClient.send(this, choiceLabels[1][purchaseIndex], "1", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 2) {
                           choiceResult = netClient.send(this, choiceLabels[1][purchaseIndex], "2", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 3) {
                           choiceResult = netClient.send(this, choiceLabels[1][purchaseIndex], "3", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 4) {
                           choiceResult = netClient.send(this, choiceLabels[1][purchaseIndex], "4", buttonCosts[purchaseIndex], false);
                        } else if (purchaseIndex == 5) {
                           choiceResult = netClient.send(this, choiceLabels[1][purchaseIndex], "5", buttonCosts[purchaseIndex], false);
                        }
                     } else {
                        // Other paid offers send hintText with code "5" and the price in
                        // buttonCosts[6], so buttonCosts needs at least seven entries.
                        choiceResult = netClient.send(this, hintText, "5", buttonCosts[6], false);
                     }
                     // Screen 18 waits for the send result, which applyPurchaseResult then
                     // applies.
                     setScreenState(18);
                     break;
                  case 1:
                     // Declining clears choiceResult so that a later applyPurchaseResult call
                     // grants nothing.
                     choiceResult = false;
                     if (purchaseType == 16) {
                        setScreenState(16);
                        break;
                     }
                     if (reviveOffer) {
                        setBattleState(7);
                        isDefeated = true;
                        defeatStage = 1;
                        break;
                     }
                     teleported = false;
                     // Declining a teleport puts the hero back at x = 120 on the current map.
                     hero.posX = 120;
                     // Maps 3 to 62 use screen state 1 and all other maps use state 0; the same
                     // split appears wherever this file picks a map screen.
                     if (GameData.currentMap >= 3 && GameData.currentMap < 63) {
                        setScreenState(1);
                        break;
                     }
                     setScreenState(0);
                     break;
                  default:
                     break;
               }
               break;
            case 3:
               // Moves the cursor left and clamps it at 0.
               confirmCursor = confirmCursor != 0 ? --confirmCursor : 0;
               break;
            case 4:
               // Moves the cursor right and clamps it at 1, so the dialog has only two choices.
               confirmCursor = confirmCursor != 1 ? ++confirmCursor : 1;
               break;
            default:
               break;
         }
      } catch (Exception e) {
         System.out.println("inputsend ex = " + e);
      }
   }

   // Applies the outcome of a finished purchase (type 16: shop item, type 17: revive or teleport).
   final void applyPurchaseResult(int done) {
      // A zero argument leaves every purchase flag unchanged, so this can be called before a
      // result exists.
      if (done != 0) {
         if (purchaseType == 16) {
            if (choiceResult) {
               switch (purchaseIndex) {
                  case 0:
                     // Each purchase triples the multiplier: 1, 3, 9, then 27. maxMultiplier is
                     // set only on the step that reaches exactly 9; a start value other than 1 or
                     // 3 never sets it.
                     expMultiplier *= 3;
                     if (expMultiplier == 9) {
                        maxMultiplier = true;
                     }
                     break;
                  case 1:
                     GameData.money += 30000;
                     break;
                  case 2:
                     isPaidUnlock = true;
                     break;
                  case 3:
                     for (int i = 0; i < units.length; i++) {
                        Unit unit = units[i];
                        // Sets both equipment levels of every unit to 200, not only the three
                        // front heroes.
                        units[i].armorLevel = 200;
                        unit.weaponLevel = 200;
                     }
                     statsUnlocked = true;
                     break;
                  case 4:
                     hasBonus = true;
                     break;
                  case 5:
                     System.out.println("lianshengsanji>>>>>>>>>>>>>>>>>>>>>>.");
                     // Only the first three units are affected, so units must hold at least three
                     // entries.
                     for (int i = 0; i < 3; i++) {
                        // Levels 148 and below gain three levels, for example 148 becomes 151.
                        // Higher levels are set straight to 151, so 151 is the cap this path
                        // allows.
                        if (units[i].level <= 148) {
                           for (int n = 1; n <= 3; n++) {
                              units[i].levelUp(1);
                           }
                        } else {
                           units[i].level = 151;
                        }
                     }
                     break;
                  default:
                     break;
               }
               setScreenState(16);
               purchaseType = -1;
               GameData.menuState = 0;
            } else if (!choiceResult) {
               setScreenState(16);
               purchaseType = -1;
               GameData.menuState = 0;
            }
         } else if (purchaseType == 17) {
            if (choiceResult) {
               if (reviveOffer) {
                  // revive fallen heroes and restore half of everyone's HP
                  for (int i = 0; i < units.length; i++) {
                     // State 8 marks a fallen hero. Reviving also puts the hero back into
                     // heroOrder at its own index.
                     if (units[i].state == 8) {
                        units[i].setState((byte) 0);
                        heroOrder[i] = (byte) i;
                     }
                     // Half of maxHp is added and then clamped; for example maxHp 300 and hp 200
                     // gives 350, clamped to 300. The heal number shown is always the full half,
                     // even if clamping reduced it.
                     units[i].hp += units[i].maxHp >> 1;
                     if (units[i].hp > units[i].maxHp) {
                        units[i].hp = units[i].maxHp;
                     }
                     showHealNumber(units[i].posX, units[i].posY, units[i].maxHp >> 1);
                  }
                  setBattleState(1);
               } else {
                  teleported = true;
                  // A paid teleport moves the hero to map 53 at (330, 168). handleKey(4) then runs
                  // with the new map already set.
                  GameData.currentMap = 53;
                  hero.posX = 330;
                  hero.posY = 168;
                  handleKey(4);
                  // Map 53 lies in 3..62, so with no change in between this branch picks screen
                  // state 1.
                  if (GameData.currentMap >= 3 && GameData.currentMap < 63) {
                     setScreenState(1);
                  } else {
                     setScreenState(0);
                  }
               }
               reviveOffer = false;
               purchaseType = -1;
            } else if (!choiceResult) {
               if (reviveOffer) {
                  // A declined revive sends the battle into defeat (state 7, defeat stage 1) and
                  // refreshes hero stats before the map screen is picked.
                  setBattleState(7);
                  isDefeated = true;
                  defeatStage = 1;
                  updateHeroStats();
                  if (GameData.currentMap >= 3 && GameData.currentMap < 63) {
                     setScreenState(1);
                  } else {
                     setScreenState(0);
                  }
               } else {
                  teleported = false;
                  hero.posX = 120;
                  if (GameData.currentMap >= 3 && GameData.currentMap < 63) {
                     setScreenState(1);
                  } else {
                     setScreenState(0);
                  }
                  purchaseType = -1;
               }
            }
         }
         // Every accepted result ends here with no pending purchase type and the menu reset,
         // whatever the branch before it did.
         purchaseType = -1;
         GameData.menuState = 0;
      }
   }

   static final boolean isFightScreen() {
      return nextScreen == 9;
   }

   static final boolean isRangeMet() {
      // cardData[cardIndex] holds three (item id, required amount) pairs at columns 0/1, 2/3 and
      // 4/5. Items not found count as 0, so any positive requirement for them fails.
      byte[] priorities = lookupIndices(true, cardData[cardIndex][0], cardData[cardIndex][2], cardData[cardIndex][4]);

      for (int i = 0; i < 3; i++) {
         if (priorities[i] < cardData[cardIndex][2 * i + 1]) {
            return false;
         }
      }

      return true;
   }

   public final void keyPressed(int key) {
      // Index 2 records the latest press for one-shot handling and index 3 holds the key while it
      // stays down; keyReleased clears only index 3.
      keyBuffer[2] = keyBuffer[3] = mapKeyToAction(key);
   }

   public final void keyReleased(int key) {
      keyBuffer[3] = 0;
   }

   public final void keyRepeated(int key) {
   }

   static final boolean anyHeroActive() {
      for (int i = 0; i < units.length; i++) {
         // Returns true for any acting hero, except when encounterRate is 2, which always yields
         // false.
         if (units[i].isActing && encounterRate != 2) {
            return true;
         }
      }

      return false;
   }

   static final void loadCartoonActors() {
      try {
         if (Monster.regionTable[Monster.scriptId] != null) {
            // regionTable rows have six shorts each; trailing values that do not fill a whole row
            // are ignored.
            int count = Monster.regionTable[Monster.scriptId].length / 6;

            for (int row = 0; row < count; row++) {
               short[] script = new short[6];

               for (int d = 0; d < 6; d++) {
                  script[d] = Monster.regionTable[Monster.scriptId][d + row * 6];
               }

               int j;
               // Column 0 of a row selects the actorTable group. Rows with no free cell are
               // skipped, and no image is loaded for them.
               if ((j = findFreeCell(script[0])) != -1) {
                  actorTable[script[0]][j].spawn(script);
                  // Actor image 7 in scripts 2 and 4 first frees image group 3 and then loads a
                  // framed image; frameWidths and frameHeights are indexed from actor 6, so this
                  // path needs an id of at least 6.
                  if (Monster.scriptId != 2 && Monster.scriptId != 4 || script[1] != 7) {
                     GameData.loadActorImage(script[1]);
                  } else {
                     GameData.freeImageGroup(3);
                     if (GameData.actorImages[script[1]] == null) {
                        GameData.actorImages[script[1]] = GameData.loadFramedImage("/res/actor/p" + script[1] + ".png", GameData.frameWidths[script[1] - 6], GameData.frameHeights[script[1] - 6], false);
                     }
                  }
               }
            }
         }

         if (Monster.scriptId == 7) {
            GameData.bossImage = GameData.createImage("/res/boss.png");
         }

         if (Monster.scriptId == 8) {
            GameData.bossImage = GameData.createImage("/res/boss1.png");
         }

         // Asks the VM to reclaim the images just replaced before the scene continues.
         System.gc();
      } catch (Exception e) {
         System.out.println(" load cartoon actor er : " + e);
      }
   }

   static final void loadNpcRows(int startRow, int rowCount) {
      short[] npcData = new short[GameData.npcRowSize];

      for (int i = 0; i < rowCount; i++) {
         for (int j = 0; j < GameData.npcRowSize; j++) {
            // startRow must not be -1 when rowCount is positive; initNpcs passes -1 only with a
            // count of 0, so the loop body never runs then.
            npcData[j] = GameData.npcRows[startRow * GameData.npcRowSize + j];
         }

         addSprite(npcData);
         GameData.loadNpcImage(16);
         startRow++;
      }
   }

   static final void loadFightResources() {
      resetFightState();

      for (int i = 0; i < heroOrder.length; i++) {
         heroOrder[i] = (byte) i;
      }

      blinkCounter = 0;
      defBonus = 0;
      GameData.menuState = 0;
      GameData.fightTimer = 0;
      GameData.fightRound = 0;
      GameData.fightTile = Chaser.tileFlags[0][7];
      // One lineup slot per enemy: bonusPoints is used as the enemy count of the fight.
      fightLineup = new byte[bonusPoints];
      // last reached step, printed when loading fails
      int step = 1;
      byte[] fixedSpriteIds = {14, 18, 20};

      try {
         step = 2;

         for (int i = 0; i < units.length; i++) {
            // The first hero gets type 1 and the others i + 2, so type 2 is never given here.
            // heroPositions holds x,y pairs per unit.
            units[i].initUnit(i == 0 ? 1 : i + 2, units[i].level, heroPositions[i * 2], heroPositions[i * 2 + 1], units[i].hp, units[i].maxHp, units[i].exp, units[i].attack, units[i].defense, units[i].strength, units[i].agility, units[i].mp, units[i].maxMp, i, units[i].weaponLevel, units[i].armorLevel, units[i].luck, units[i].skills);
         }

         step = 3;

         for (int i = 0; i < 4; i++) {
            GameData.turnOrder[i] = (byte) i;
         }

         step = 4;
         // A normal random fight is loaded unless event 50 is running, or event 44 is running with
         // taskStates[5] == 1 and no item; those two cases load a single boss.
         if ((currentEvent != 44 || hasItem || taskStates[5] != 1) && currentEvent != 50) {
            step = 9;

            for (int i = 0; i < bonusPoints; i++) {
               byte spriteId = GameData.enemyGroups[GameData.areaLevel - 1][GameData.random(0, GameData.enemyGroups[GameData.areaLevel - 1].length)];
               fightLineup[i] = spriteId;
               // In three-enemy fights, ids 25 and 26 in slot 1 or 2 force fixed companions (14 or
               // 18, or 20); otherwise the third enemy is changed to repeat slot 1 so the group
               // holds at most two kinds.
               if (bonusPoints == 3) {
                  if (fightLineup[1] != 25 && fightLineup[1] != 26 && fightLineup[2] != 25 && fightLineup[2] != 26) {
                     if (i == 2) {
                        if (fightLineup[0] != fightLineup[1]) {
                           if (spriteId == fightLineup[0] && spriteId != fightLineup[1]) {
                              spriteId = fightLineup[1];
                           }
                        } else if (spriteId != fightLineup[1]) {
                           spriteId = fightLineup[1];
                        }
                     }
                  } else {
                     if (i == 1) {
                        spriteId = fightLineup[i] == 25 ? (GameData.random(1, 11) % 2 == 0 ? fixedSpriteIds[0] : fixedSpriteIds[1]) : fixedSpriteIds[2];
                     } else if (i == 2) {
                        spriteId = fightLineup[i] == 25 ? fightLineup[1] : fixedSpriteIds[2];
                     }

                     // Writes back the forced id; the other branch replaces only the id loaded,
                     // not the stored lineup entry.
                     fightLineup[i] = spriteId;
                  }
               }

               step = 10;
               // enemyPositions is indexed by group size: for 3 enemies the base is (3-1)*3 = 6,
               // and enemy i reads 6+2i and 7+2i.
               sprites[i].load(GameData.enemyData[spriteId], i, GameData.enemyPositions[(bonusPoints - 1) * bonusPoints + i * 2], GameData.enemyPositions[(bonusPoints - 1) * bonusPoints + (i * 2 + 1)], spriteId, currentEvent > 39);
               GameData.loadEnemyImage(spriteId);
            }
         } else {
            step = 5;
            if (GameData.currentMap == 0) {
               step = 6;
               sprites[0].load(GameData.enemyData[34], 0, GameData.enemyPositions[0], GameData.enemyPositions[1], 34, false);
               step = 7;
               GameData.loadEnemyImage(34);
            } else {
               step = 8;
               // Event 44 uses boss 32 and the other case (event 50) uses 33; map 0 always uses
               // enemy 34.
               int bossId = currentEvent == 44 ? 32 : 33;
               sprites[0].load(GameData.enemyData[bossId], 0, GameData.enemyPositions[0], GameData.enemyPositions[1], bossId, false);
               GameData.loadEnemyImage(bossId);
            }
         }

         animIndex = 0;
         step = 11;
         computeFightStats();
         GameData.finishFightLoad();
      } catch (Exception e) {
         System.out.println(" load fight res err : " + e + " bug:" + step);
      }
   }

   static final void fillSlotList(int offset) {
      bagOffset = 0;

      for (int j = 0; j < itemSlots.length; j++) {
         itemSlots[j] = -1;
      }

      bagCount = 0;

      for (int i = 0; i < Chaser.actorSlots.length; i++) {
         if (offset == 25) {
            // With offset 25 the list takes kinds 26 to 40 and kinds above 92; any other offset
            // takes every kind at or above it.
            if (Chaser.actorSlots[i][0] > offset && Chaser.actorSlots[i][0] <= 40 || Chaser.actorSlots[i][0] > 92) {
               int slot;
               if ((slot = findFreeItemSlot()) != -1) {
                  itemSlots[slot] = i;
               }

               // bagCount counts all matches, even those with no free slot left, so it can exceed
               // itemSlots.length.
               bagCount++;
            }
         } else if (Chaser.actorSlots[i][0] >= offset) {
            int slot;
            if ((slot = findFreeItemSlot()) != -1) {
               itemSlots[slot] = i;
            }

            bagCount++;
         }
      }
   }

   static final void initNpcs() {
      int spawned = 0;
      int firstRow = -1;
      int fixedCount = GameData.fixedNpcRows.length / GameData.fixedNpcRowSize;

      for (int row = 0; row < GameData.npcRows.length / GameData.npcRowSize; row++) {
         // Column 9 of each NPC row holds the map id. Matching rows are assumed to be consecutive,
         // because loading starts at the first match and reads spawned rows in a row.
         if (GameData.currentMap == GameData.npcRows[9 + row * GameData.npcRowSize]) {
            spawned++;
            if (firstRow == -1) {
               firstRow = row;
            }
         }
      }

      // Fixed NPCs fill the first fixedCount entries and map NPCs the rest.
      npcSprites = new TrapEntity[fixedCount + spawned];

      for (int spriteId = 0; spriteId < fixedCount + spawned; spriteId++) {
         npcSprites[spriteId] = new TrapEntity();
      }

      if (npcSprites == null) {
         return;
      }

      // The fixed NPC sprites must be set up before loadNpcRows adds the map ones.
      initFightSprites(fixedCount);
      loadNpcRows(firstRow, spawned);
      System.gc();
   }

   public final void loadSavedGame(int slot) {
      // A failed load leaves all state unchanged and only limits the menu cursor to 1.
      if (!GameData.loadRecord(slot)) {
         System.out.println("loadGameRecord................................");
         cursorMax = 1;
         return;
      }

      for (int j = 0; j < 2; j++) {
         GameData.actorImages[j] = null;
      }

      hasSave = false;
      busy = false;
      GameData.freeResource(3);
      mapNames = GameData.readStrings(0);
      GameData.itemNames = GameData.readStrings(1);
      GameData.loadData(2);
      GameData.playTime = GameData.recordInfo[slot * 2 + 1];
      selectedSlot = 0;
      cursor = 0;
      GameData.resetPlayer();
      GameData.loadActorImage(0);
      hero.reset();
      // remember the map NPCs' state so createNpcs can restore it
      GameData.savedNpcStates = new int[actorTable[0].length * 4];

      for (int i = 0; i < actorTable[0].length; i++) {
         GameData.savedNpcStates[i * 4] = actorTable[0][i].posX;
         GameData.savedNpcStates[i * 4 + 1] = actorTable[0][i].posY;
         GameData.savedNpcStates[i * 4 + 2] = actorTable[0][i].direction;
         GameData.savedNpcStates[i * 4 + 3] = actorTable[0][i].pathPos;
      }

      // Unlike the other checks, this one writes screenState directly and uses an inclusive 62.
      if (GameData.currentMap >= 3 && GameData.currentMap <= 62) {
         screenState = 1;
      } else {
         screenState = 0;
      }

      handleKey(4);
   }

   static final void loadSceneResources() {
      try {
         battleHandler.loadMapData();
         GameData.resetScene();
         battleHandler.loadTileImages();
         battleHandler.loadLayerData();
         battleHandler.loadObjectData();
         battleHandler.loadTriggerData();
         GameData.freeResource(0);
         GameData.freeResource(2);
         // Screen state 10 is the cartoon scene; it skips events and normal NPCs, and only scripts
         // 5, 7 and 8 load enemy and collision data.
         if (screenState != 10) {
            battleHandler.loadEventData();
            battleHandler.loadEnemyData();
            battleHandler.loadCollisionData();
            initNpcs();
            createNpcs();
            battleHandler.initView();
            if (screenState == 1) {
               battleHandler.loadDungeonData();
            }
         } else {
            loadCartoonActors();
            if (Monster.scriptId == 5 || Monster.scriptId == 7 || Monster.scriptId == 8) {
               battleHandler.loadEnemyData();
               battleHandler.loadCollisionData();
               initNpcs();
            }
         }

         GameData.finishLoading();
         animStep = 0;
         System.gc();
      } catch (Exception e) {
         System.out.println(" load scene res : " + e);
      }
   }

   private static void initFightSprites(int count) {
      comboCount = 0;
      short[] spriteData = new short[GameData.fixedNpcRowSize];

      for (int i = 0; i < count; i++) {
         for (int j = 0; j < GameData.fixedNpcRowSize; j++) {
            // spriteData is reused between rows, so columns are copied only while that slot is
            // inactive; an active slot keeps the values of the row before.
            if (!npcSprites[i].active) {
               spriteData[j] = GameData.fixedNpcRows[comboCount * GameData.fixedNpcRowSize + j];
            }
         }

         npcSprites[i] = new TrapEntity(spriteData);
         GameData.loadNpcImage(spriteData[1]);
         comboCount++;
      }
   }

   static final void createNpcs() {
      try {
         if (GameData.currentMap == 57 && activeEvent == 16) {
            return;
         }

         if (screenState == 1) {
            GameData.restoreNpcs = false;
         }

         comboCount = 0;

         for (int i = 0; i < GameData.npcScripts.length / GameData.npcScriptSize; i++) {
            int group = 0;
            short[] script = new short[GameData.npcScriptSize];
            // Ids above 38 go to actorTable group 1 and all others to group 0.
            if (GameData.npcScripts[0 + i * GameData.npcScriptSize] > 38) {
               group = 1;
            }

            int cell;
            if ((cell = findFreeCell(group)) > -1) {
               // Ids 29 to 38 are created only while their eventFlags entry (id - 29) is 0; all
               // other ids are always created.
               boolean create = GameData.npcScripts[0 + i * GameData.npcScriptSize] <= 28 || GameData.npcScripts[0 + i * GameData.npcScriptSize] > 38 || GameData.npcScripts[0 + i * GameData.npcScriptSize] > 28 && GameData.npcScripts[0 + i * GameData.npcScriptSize] <= 38 && eventFlags[GameData.npcScripts[0 + i * GameData.npcScriptSize] - 29] == 0;
               if (create) {
                  for (int j = 0; j < GameData.npcScriptSize; j++) {
                     // Copies from row comboCount, which advances only when a cell was free, so it
                     // can lag behind i once a group is full.
                     script[j] = GameData.npcScripts[comboCount * GameData.npcScriptSize + j];
                  }

                  // Saved positions are restored only on normal maps for group 0. Restoring stops
                  // after the last script row, which also drops the saved array.
                  if (GameData.restoreNpcs && screenState == 0 && group == 0) {
                     script[2] = (short) GameData.savedNpcStates[i * 4];
                     script[3] = (short) GameData.savedNpcStates[i * 4 + 1];
                     script[4] = (short) GameData.savedNpcStates[i * 4 + 2];
                     actorTable[0][i].pathPos = GameData.savedNpcStates[i * 4 + 3];
                     if (i == GameData.npcScripts.length / GameData.npcScriptSize - 1) {
                        GameData.restoreNpcs = false;
                        GameData.savedNpcStates = null;
                     }
                  }

                  actorTable[group][cell].spawnAt(script, cell);
                  if (script[0] != 2 && script[0] != 27 && script[0] != 28) {
                     GameData.loadActorImage(script[1]);
                  } else {
                     GameData.freeImageGroup(3);
                     if (GameData.actorImages[script[1]] == null) {
                        GameData.actorImages[script[1]] = GameData.loadFramedImage("/res/actor/p" + script[1] + ".png", GameData.frameWidths[script[1] - 6], GameData.frameHeights[script[1] - 6], false);
                     }
                  }

                  // The task icon is loaded once, when the new NPC is the target of the current
                  // task step: taskStates 0 and 1 read columns 3 and 4 of the active chapter, and
                  // 2 reads column 3 of the next one.
                  if ((taskStates[activeEvent] == 0 && script[0] == chapterTable[activeEvent][3] || taskStates[activeEvent] == 2 && script[0] == chapterTable[activeEvent + 1][3] || taskStates[activeEvent] == 1 && script[0] == chapterTable[activeEvent][4]) && GameData.taskIcon == null) {
                     GameData.taskIcon = GameData.createImage(GameData.resourcePath(3, "taskmsg"));
                  }
               }

               comboCount++;
            }
         }
      } catch (Exception e) {
         System.out.println("create NPC error ,ex = " + e);
      }
   }

   static final byte[] lookupIndices(boolean lookup, int first, int second, int third) {
      byte[] result = new byte[]{0, 0, 0};

      // When several entries match an id, the last one wins; ids not found stay 0 in the result.
      for (int j = 0; j < Chaser.effectSlots.length; j++) {
         if (Chaser.effectSlots[j][0] == first) {
            if (lookup) {
               result[0] = (byte) Chaser.effectSlots[j][4];
            } else {
               result[0] = (byte) j;
            }
         } else if (Chaser.effectSlots[j][0] == second) {
            if (lookup) {
               result[1] = (byte) Chaser.effectSlots[j][4];
            } else {
               result[1] = (byte) j;
            }
         } else if (Chaser.effectSlots[j][0] == third) {
            if (lookup) {
               result[2] = (byte) Chaser.effectSlots[j][4];
            } else {
               result[2] = (byte) j;
            }
         }
      }

      return result;
   }

   static final int findFreeNpcSlot() {
      // Slots 0 to 2 are never handed out by this search.
      for (int j = 3; j < effectSprites.length; j++) {
         if (!effectSprites[j].active) {
            return j;
         }
      }

      return -1;
   }

   public static final void runEvent(int index) {
      triggerEvents(index);
      // activatePending runs only if triggerEvents left isLoaded false; the flag is then cleared
      // for the next call.
      if (!isLoaded) {
         activatePending(index);
      }

      isLoaded = false;
   }

   public static final void applyReward(int score) {
      GameData.rewardItem = chapterTable[score][9];
      GameData.rewardCount = spriteTable[score][1];
      switch (spriteTable[score][0]) {
         case 0:
            return;
         case 1:
            GameData.money += spriteTable[score][1];
            return;
         case 2:
            for (int i = 0; i < GameData.rewardCount; i++) {
               Chaser.addEffect(GameData.rewardItem, GameData.itemData[GameData.rewardItem][1], GameData.itemData[GameData.rewardItem][2], GameData.itemData[GameData.rewardItem][GameData.itemData[GameData.rewardItem].length - 1], true, -1);
            }
            return;
         case 3:
            // A type-3 reward with item 0 gives items 26, 99 and 104 once each instead of the
            // listed item.
            if (chapterTable[score][9] == 0) {
               Chaser.addEffect(26, GameData.itemData[26][1], GameData.itemData[26][2], GameData.itemData[GameData.rewardItem][GameData.itemData[GameData.rewardItem].length - 1], false, -1);
               Chaser.addEffect(99, GameData.itemData[99][1], GameData.itemData[99][2], GameData.itemData[GameData.rewardItem][GameData.itemData[GameData.rewardItem].length - 1], false, -1);
               Chaser.addEffect(104, GameData.itemData[104][1], GameData.itemData[104][2], GameData.itemData[GameData.rewardItem][GameData.itemData[GameData.rewardItem].length - 1], false, -1);
               return;
            }
            Chaser.addEffect(GameData.rewardItem, GameData.itemData[GameData.rewardItem][1], GameData.itemData[GameData.rewardItem][2], GameData.itemData[GameData.rewardItem][GameData.itemData[GameData.rewardItem].length - 1], true, -1);
            break;
         default:
            break;
      }
   }

   // Bubble sort of the first entries of gridValues by their third column.
   final void sortByDepth(int count) {
      sortCount = count;
      int last = count;
      while (--last >= 0) {
         for (int i = 0; i < last; i++) {
            // Entries whose first column is 0 are never moved forward, and later entries can only
            // pass them by being swapped backward.
            if (gridValues[i][0] != 0 && gridValues[i][2] > gridValues[i + 1][2]) {
               int[] swap;
               (swap = new int[3])[0] = gridValues[i][0];
               swap[1] = gridValues[i][1];
               swap[2] = gridValues[i][2];
               gridValues[i][0] = gridValues[i + 1][0];
               gridValues[i + 1][0] = swap[0];
               gridValues[i][1] = gridValues[i + 1][1];
               gridValues[i + 1][1] = swap[1];
               gridValues[i][2] = gridValues[i + 1][2];
               gridValues[i + 1][2] = swap[2];
            }
         }
      }
   }

   public final void paint(Graphics g) {
      try {
         g.setFont(smallFont);
         switch (nextScreen) {
            case 0:
               drawSplash(g);
               break;
            case 1:
               drawSoundMenu(g);
               break;
            case 3:
               drawMenuScreen(g);
               break;
            case 4:
               drawCurrentScreen(g);
               break;
            case 5:
            case 9:
               drawFightScene(g);
               break;
            case 6:
               drawPauseScreen(g);
               break;
            case 7:
               drawTip(g);
               break;
            default:
               break;
         }

         drawCachedFrame(g);
      } catch (Exception e) {
         System.out.println("paint error , ex = " + e);
      }
   }

   // Every 50 frames outside dungeons, living heroes regain a tenth of their HP and MP.
   static final void healHeroes() {
      if (screenState == 0 && frameTick % 50 == 0) {
         for (int j = 0; j < 3; j++) {
            // Fallen heroes (hp 0) are not healed.
            if (units[j].hp != 0) {
               // Heals a tenth of the maximum, or up to full when less than a tenth is missing.
               // For example maxHp 100 with hp 95 gives 100, and hp 50 gives 60.
               units[j].hp = units[j].hp < units[j].maxHp && units[j].maxHp - units[j].hp > units[j].maxHp / 10 ? units[j].hp + units[j].maxHp / 10 : units[j].maxHp;
               units[j].mp = units[j].mp < units[j].maxMp && units[j].maxMp - units[j].mp > units[j].maxMp / 10 ? units[j].mp + units[j].maxMp / 10 : units[j].maxMp;
            }
         }
      }
   }
}
