package rpg_0_1;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class GameCanvas extends Canvas implements Runnable{
    static Chaser hero;
    static Unit[] units;

    static String[][] textTable;

    static Actor[] sprites;
    static Monster[][] actorTable;

    static TrapEntity[] npcSprites;
    public static final short[][] spriteTable;
    static final int[] valueTable;

    static byte[] eventFlags2;
    static int eventId;
    static int activeEvent;

    static int cursorIndex;
    static byte battleState;
    static int nextScreen;
    static int screenState;

    static boolean ready;
    static int mpPool;
    static int atkBonus;
    static int bonusCount;
    static int dialogIndex2;
    static int bonusStep;
    static boolean busy;
    static int credits;
    static int textX;
    static int frameTick;
    static int elapsedSeconds;
    static int blinkCounter;
    static boolean blocked;

    static final Font smallFont = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static int elapsed;
    static int bannerX;
    static int animSpeed;
    static int fadeState;
    static int counter;
    static int phase;
    static int pendingKey;

    static int sceneId;
    static int selection;
    static long lastTick;
    static int menuIndex;
    static int menuOffset;
    static byte modeFlag;
    static int stageIndex;
    static int[] scoreValues;
    static byte[] stateBytes;
    static int scrollOffset;

    // Slides the title text, then the banner image, into place.
    private void updateIntro() {
        int slideWidth;
        if (battleState == 0) {

            switch (fadeState) {
                case 0:
                case 2:
                    textX -= 3;
                    // In phase 0 the title text scrolls left until it is fully off screen, i.e.
                    // its length in characters times the width of one wide glyph. In phase 2 it
                    // stops at x = 10.
                    if (textX <= (fadeState == 0 ? -textTable[10][0].length() * smallFont.stringWidth("汪") : 10)) {
                        textX = fadeState == 0 ?
                                240 :
                                10;
                        // The phases run 0 (text out), 1 (banner in), 2 (text in), 3 (done). Phase
                        // 0 restarts the text at the right edge (240) for phase 2.
                        fadeState = fadeState == 0 ? 1 : 3;

                        // Reaching phase 3 ends the intro. battleState 1 together with ready lets
                        // later input move the game on.
                        if (fadeState == 3) {
                            battleState = 1;
                            ready = true;
                        }
                    }
                    break;

                case 1:
                    bannerX -= 3;
                    // The banner stops flush with the right edge of a 240-pixel screen. For
                    // example, a 100-pixel banner settles at x = 140.
                    slideWidth = 240 - GameData.bannerImage.getWidth();
                    if (bannerX <= slideWidth) {
                        bannerX =slideWidth;
                        fadeState = 2;
                    }
                    break;
            }
            return;
        }
        // After the intro, the banner image and title strings are dropped and a collection is
        // requested, so their memory is freed before the next screen loads.
        if (battleState == 2 && fadeState == 3) {
            handleKey(3);
            elapsed = 0;
            fadeState = 2;
            GameData.bannerImage = null;
            textTable = null;
            System.gc();
        }
    }

    /**
     * This is the per-frame world step. Any exception is caught and printed, so one bad frame does
     * not stop the game loop.
     */
    static final void updateWorld() {
        try {

        // Only phase 0 moves the hero, NPCs and monsters. Markers, timers and event checks still
        // run in other phases.
        if (phase == 0) {
            if (hero != null) {
                hero.tick2();
            }
            updateNpcs();
            // On screens 12 and 13 the monster tables are not ticked. Screen 12 runs the hero's
            // chase step below instead.
            if (screenState != 13 && screenState != 12) {
                for(int i=0; i<actorTable[0].length; i++) {
                    if(actorTable[0][i].visible) {
                        if(screenState == 10)
                            actorTable[0][i].update3();
                        else
                            actorTable[0][i].update3();
                    }
                    if(actorTable[1][i].visible) {
                        actorTable[1][i].update3();
                    }
                }
            }
        }
        drawMarkers();
        if (screenState == 12)
            hero.updateChase();
        // A pending eventId is consumed once. It is reset to -1 after its map loads, so the event
        // does not retrigger every frame.
        if (phase == 0)
            if (eventId != -1) {
                loadMap(eventId);
                pushScreen(6);
                eventId = -1;
            }

        if ( eventFlags2[14]  == 2 && activeEvent == 14 )
        {
            activeEvent = 16 ;
            enterStage(9);
        }
        if (battleState == 2 && GameData.currentMapId == 62) {
            pushScreen(4);
            battleState = 3;
        }

        if (GameData.currentMapId == 58) {
            // The entry on map 58 fires once. doneFlags[5] changes from -1 to 1, and it is skipped
            // while GameData.frozen is set.
            if (TrapEntity.doneFlags[5] == -1 && !GameData.frozen) {
                loadMap(252);
                pushScreen(6);
                TrapEntity.doneFlags[5] = 1;
            }
        }
        if (TrapEntity.cooldown > 0)
            TrapEntity.cooldown--;
        // credits grows by 1 every fourth frame and stops once it passes 360.
        if (credits <= 360)
            if (frameTick % 4 == 0)
                credits++;
        updateElapsedTime();
        updateTimer();

        } catch (Exception e) {
            System.out.println(" game word update er : " + e);
        }
    }

    final void advanceFade() {
        // The fade accelerates: the step grows by 5 each frame unless frozen. With the default
        // step 5, cursorIndex goes 5, 15, 30, 50 and so on until it reaches 200.
        cursorIndex += animSpeed;
        if (!GameData.frozen)
            animSpeed += 5;
        if (cursorIndex >= 200) {
            cursorIndex = 200;
            // At full fade the frame is painted and held for 500 ms before the pending key is
            // applied. Then the step resets to 5 and the fade restarts from 0.
            if (!GameData.frozen) {
                repaint();
                serviceRepaints();
                try {
                    Thread.sleep(500L);
                }
                catch (InterruptedException exp) {
                    exp.printStackTrace();
                }
                handleKey(pendingKey);
                if (battleState == 2)
                    battleState = 3;
                cursorIndex = 0;
                animSpeed = 5;
                if(screenState != 10) Monster.scriptId = -1;
            }
            else
                cursorIndex -= animSpeed;
        }
    }

    public final void tickIdle() {
        counter++;
        // After more than 30 ticks, key 1 is applied and the first two cached resources are
        // released.
        if (counter > 30) {
            handleKey(1);
            counter = 0;
            GameData.cachedResources[0] = null;
            GameData.cachedResources[1] = null;
        }
    }

    // Alternates the view offsets to shake the screen.
    static final void updateShake() {
        // Each shake frame adds the offset, then flips its sign. This moves the view back and
        // forth by the same amount for mpPool (X) or bonusCount (Y) frames.
        if (mpPool > 0) {
            GameData.viewOffsetX += atkBonus;
            atkBonus = -atkBonus;
            mpPool--;
        }
        if (bonusCount > 0) {
            GameData.viewOffsetY += bonusStep;
            bonusStep = -bonusStep;
            bonusCount--;
        }
    }

    static int cursor2;
    static int[][] gridValues;

    static final void drawMarkers() {
        // Only the first cursor2 rows of gridValues are live. Column 0 selects hero (1), or
        // actorTable row 0 (2) or row 1 (3); column 1 is the actor index.
        for(int i=0; i<cursor2; i++) {
            switch (gridValues[i][0]) {
                case 1:
                    GameData.markRegion(hero.posX - 8, hero.posY - 26, hero.posX + 8, hero.posY);
                    break;
                case 2:
                    GameData.markRegion(actorTable[0][gridValues[i][1]].posX
                                              - 8,
                              actorTable[0][gridValues[i][1]].posY
                              - 16, actorTable[0][gridValues[i][1]].posX + 8,
                              actorTable[0][gridValues[i][1]].posY);
                    break;
                case 3:
                    GameData.markRegion(actorTable[1][gridValues[i][1]].posX
                                              - 8,
                              actorTable[1][gridValues[i][1]].posY
                              - 16, actorTable[1][gridValues[i][1]].posX + 8,
                              actorTable[1][gridValues[i][1]].posY);
                    break;
                default:
                    break;
            }
        }
    }

    public final void processScript() {
        // The kind value in column 0 of itemData decides the result. Below 10 and 41 to 69 block
        // the script; 10 to 40, 78 to 92 and above 92 go to hasCoins with column 4.
        if (GameData.scriptIp < GameData.scripts[dialogIndex2].length) {
            byte action =  GameData.scripts[dialogIndex2][GameData.scriptIp];
            if (GameData.itemData[action][0] < 10) {
                blocked = true;
                return;
            }
            if (GameData.itemData[action][0] < 26) {
                hasCoins(GameData.itemData[action][4]);
                return;
            }
            if (GameData.itemData[action][0] < 41) {
                hasCoins(GameData.itemData[action][4]);
                return;
            }
            if (GameData.itemData[action][0] < 70) {
                blocked = true;
                return;
            }
            if (GameData.itemData[action][0] > 77
                && GameData.itemData[action][0] < 93) {
                hasCoins(GameData.itemData[action][4]);
                return;
            }
            if (GameData.itemData[action][0] > 92)
                hasCoins(GameData.itemData[action][4]);
        }
    }

    static final void updateTimer() {
        // The countdown drops one second every 17 frames while busy. When it reaches 0, screen 5
        // is pushed with 4 queued as the next screen.
        if (busy && blinkCounter++ >= 16) {
            blinkCounter = 0;
            elapsedSeconds--;
        }
        if (elapsedSeconds <= 0) {
            pushScreen(5);
            nextScreen = 4;
        }
    }

    static final void updateNpcs() {
        if(screenState != 10 && screenState != 11) {
            if(npcSprites != null) {
                for(int i=0; i<npcSprites.length; i++) {
                    if(npcSprites[i] != null && npcSprites[i].visible) {
                        npcSprites[i].update4();
                    }
                }
            }
        }
    }

    /**
     * Applies the stat change of swapping item srcB for srcA on units[slot]. A value of -1 means
     * no item on that side. For type 4, attack and defense take a tenth: a stat of 30 gives 3.
     */
    static final void applyItemEffect(int effectType, int srcA, int srcB, int slot) {
        int scratch1 = 0;
        int scratch2 = 0;
        int scratch3 = 0;
        int scratch4 = 0;

        switch (effectType) {
            case 4:
                if (srcA != -1) {
                    if (srcB != -1) {
                        units[slot].startHp += (GameData.itemData[srcA][7] - GameData.itemData[srcB][7]) * 100 / 100;
                        units[slot].maxMp += GameData.itemData[srcA][8] - GameData.itemData[srcB][8];
                        units[slot].attack += (GameData.itemData[srcA][6] - GameData.itemData[srcB][6]) * 10 / 100;
                        units[slot].defense += (GameData.itemData[srcA][5] - GameData.itemData[srcB][5]) * 10 / 100;
                    } else {
                        units[slot].startHp += GameData.itemData[srcA][7] * 100 / 100;
                        units[slot].maxMp += GameData.itemData[srcA][8] * 100 / 100;
                        units[slot].attack += GameData.itemData[srcA][6] * 10 / 100;
                        units[slot].defense += GameData.itemData[srcA][5] * 10 / 100;
                    }
                    return;
                }
                // Here srcA is -1, so srcB is removed. srcB must then not be -1 as well, or the
                // itemData lookup fails.
                units[slot].startHp -= (GameData.itemData[srcB][7] * 100) / 100;
                units[slot].maxMp -= GameData.itemData[srcB][8];
                units[slot].attack -= (GameData.itemData[srcB][6] * 10) / 100;
                units[slot].defense -= (GameData.itemData[srcB][5] * 10) / 100;
                return;
            case 5:
            case 6:
            case 7:
                if (srcA != -1) {
                    if (srcB != -1) {
                        units[slot].defense += (GameData.itemData[srcA][5] - GameData.itemData[srcB][5]);
                    } else {
                        units[slot].defense += GameData.itemData[srcA][5];
                    }
                    return;
                }
                units[slot].defense -= GameData.itemData[srcB][5];
                return;

            case 8:
            case 9:
            case 10:
                if (srcA != -1) {
                    if (srcB != -1) {
                        units[slot].attack += (GameData.itemData[srcA][5] - GameData.itemData[srcB][5]);
                    } else {
                        units[slot].attack += GameData.itemData[srcA][5];
                    }
                    return;
                }
                units[slot].attack -= GameData.itemData[srcB][5];
                return;
        }
    }

    final boolean isBlockingState(int state) {
        switch (state) {
            case 0:
            case 8:
                return true;
            default:
                return false;
        }
    }

    static final int findHitMonster(int[] box, int kind) {
        // Returns the first visible actor not in state 2 that overlaps box. Actors checked before
        // it that miss have engaged cleared; actors after it are left unchanged.
        for (int i=0; i<actorTable[kind].length; i++) {
            if(actorTable[kind][i].visible && actorTable[kind][i].state != 2) {
                if(actorTable[kind][i].overlaps(box)) {
                    return i;
                } else {
                    actorTable[kind][i].engaged = false;
                }
            }
        }
        return -1;
    }

}
