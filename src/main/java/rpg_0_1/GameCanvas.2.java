package rpg_0_1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    String[] messageLines;
    public static final byte[][] completeConditions;
    public static final short[][] chapterTable;
    public static final short[][] auxTable;
    public static final byte[][] acceptConditions;
    static int loadStep;
    static int[][] aRenderGroups;
    static int highestRenderCount;
    static Sprite[] sprites;
    static int mapIndex;
    static boolean paused;
    static int cursorY;
    static final byte[] formationIndex;
    static int talkTarget;
    static int cursorX;
    static boolean onExit;
    static int menuIndex;
    static final int[] stripeColors;
    static int subState;
    static boolean soundOn;
    static int effectFrame;
    static int pageIndex;
    static int dirCount;
    static Effect[] heroSlots;
    static Effect[] effectSprites;
    static boolean questCompleted;
    static byte talkMode;
    static byte[] saveData;
    static int lastKey;
    static int gameState;
    static boolean keyLocked;
    static int dialogPage;
    static final byte[][] formations;
    static int screenState;
    static int questProgress;
    static int selectedIcon;
    static int effectTimer;
    static int effectStep;
    static final short[][] battleLayout;
    static boolean questFlag;
    static boolean questUpdated;
    static int activeEvent;
    // Quest states: 0 = not taken, 1 = accepted, 2 = finished.
    static byte[] eventFlags2;
    static int iconIndex;
    static boolean dialogDone;
    static String dialogText;
    static String inputText;
    static int dialogLine;
    static Unit[] units;
    static int dialogChar;
    static int dialogTimer;
    static int buttonIndex;
    static int shopMode;
    static String[][] textTable;
    static int dialogCount;
    static String[] dialogBuffer;
    static boolean dialogActive;
    static int blinkCounter;
    static int blinkFrame;
    static MapObject[] npcSprites;
    static int effectX;
    static int effectY;
    static int stripeScroll;
    static Hero hero;
    static Monster[][] actorTable;

    // Hands in accepted quests at the given NPC; -1 checks quests that finish without an NPC.
    public static final void checkQuestTurnIn(int npcId) {
        for (int quest = 0; quest < chapterTable.length; quest++) {
            if (eventFlags2[quest] == 1) {
                if (npcId != -1) {
                    if (chapterTable[quest][4] == npcId) {
                        // Column 2 set to -1 means the quest has no completion condition and
                        // finishes on talking to the hand-in NPC alone.
                        if (chapterTable[quest][2] != -1) {
                            if (isConditionMet(quest, npcId)) {
                                eventFlags2[quest] = 2;
                                // Quest 8 finishing does not raise questUpdated, matching
                                // checkQuestAccept, which also skips it for quest 8.
                                if (quest != 8) {
                                    questUpdated = true;
                                }
                                // Progress is cleared before the finishing dialog and reward so
                                // the next quest starts counting from zero.
                                resetQuestProgress();
                                if (chapterTable[quest][7] != -1 && isDialogAllowed(true)) {
                                    startDialog(chapterTable[quest][7]);
                                    setScreenState(6);
                                    questCompleted = true;
                                }
                                if (chapterTable[quest][9] != -1) {
                                    grantReward(quest);
                                }
                            } else if (chapterTable[quest][6] != -1) {
                                if (chapterTable[quest][3] == npcId && isDialogAllowed(true)) {
                                    startDialog(chapterTable[quest][6]);
                                    setScreenState(6);
                                } else {
                                    if (isDialogAllowed(true)) {
                                        // Quest 5 shows dialog 16 here instead of the NPC's usual
                                        // line.
                                        if (quest == 5) {
                                            startDialog(16);
                                        } else {
                                            startDialog(actorTable[0][talkTarget].dialogId);
                                        }
                                    }
                                    setScreenState(6);
                                }
                            }
                        } else {
                            eventFlags2[quest] = 2;
                            questUpdated = true;
                            if (chapterTable[quest][7] != -1 && isDialogAllowed(true)) {
                                startDialog(chapterTable[quest][7]);
                                setScreenState(6);
                                questCompleted = true;
                            }
                            if (chapterTable[quest][9] != -1) {
                                grantReward(quest);
                            }
                        }
                    } else if (chapterTable[quest][3] == npcId && isDialogAllowed(true)) {
                        startDialog(chapterTable[quest][6]);
                        setScreenState(6);
                    } else if (isDialogAllowed(true)) {
                        startDialog(actorTable[0][talkTarget].dialogId);
                        setScreenState(6);
                    }
                } else if (eventFlags2[quest] == 1 && chapterTable[quest][4] <= 0
                        && Math.abs(chapterTable[quest][4]) == chapterTable[quest][8] && isConditionMet(quest, npcId)) {
                    eventFlags2[quest] = 2;
                    questUpdated = true;
                    resetQuestProgress();
                    if (chapterTable[quest][8] != -1) {
                        runScript(chapterTable[quest][8]);
                    }
                }
            }
        }
    }

    public static final boolean isConditionMet(int quest, int npcId) {
        // Column 0 of completeConditions picks the test; columns 1 and 2 hold its item or NPC id
        // and its required amount.
        switch (completeConditions[quest][0]) {
            case 0:
                if (npcId != -1 && npcId == completeConditions[quest][1]) {
                    return true;
                }
                break;
            case 1:
                // Inventory rows hold the item id in column 0 and the count in column 4.
                for (int slot = 0; slot < Hero.inventory.length; slot++) {
                    if (Hero.inventory[slot][0] == completeConditions[quest][1]
                            && Hero.inventory[slot][4] >= completeConditions[quest][2]) {
                        System.out.println("jjjjjjjjjjjjjjjjjjjjjjjj");
                        // Items are only taken when handed in at the finishing NPC; quest 7 keeps
                        // them here, since canAccept for quest 8 takes them instead.
                        if (npcId != -1 && npcId == chapterTable[quest][4] && quest != 7) {
                            // One item is consumed per unit of questProgress, not per required
                            // amount.
                            for (int n = 0; n < questProgress; n++) {
                                Hero.consumeItem(slot, 12);
                            }
                            return true;
                        }
                        return true;
                    }
                }
                break;
            case 2:
                if (questFlag) {
                    return true;
                }
                break;
            case 3:
                if (questProgress >= completeConditions[quest][2]) {
                    return true;
                }
                break;
            case 4:
                // Case 4 never returns true; it only opens a dialog screen while talkMode is 0, so
                // such a quest cannot finish through this test.
                if (talkMode == 0) {
                    if (quest == 8) {
                        startDialog(26);
                    }
                    setScreenState(6);
                }
                break;
            case 6:
                {
                    // Every listed item has to be carried in the given amount.
                    byte[] itemIds = {57, 68, 44, 51};
                    byte[] amounts = {10, 10, 10, 10};
                    int[] slots = new int[itemIds.length];
                    int found = 0;
                    // found counts matching slots, so two slots holding the same listed item can
                    // together reach the total even though another item is missing.
                    for (int slot = 0; slot < Hero.inventory.length; slot++) {
                        for (int k = 0; k < itemIds.length; k++) {
                            if (Hero.inventory[slot][0] == itemIds[k] && Hero.inventory[slot][4] >= amounts[k]) {
                                slots[k] = slot;
                                found++;
                            }
                        }
                    }
                    // Items are consumed only at the finishing NPC; with npcId -1 the check passes
                    // and nothing is taken.
                    if (found >= itemIds.length) {
                        if (npcId != -1 && npcId == chapterTable[quest][4]) {
                            for (int k = 0; k < itemIds.length; k++) {
                                for (int n = 0; n < amounts[k]; n++) {
                                    Hero.consumeItem(slots[k], 11);
                                }
                            }
                            return true;
                        }
                        return true;
                    }
                    break;
                }
            default:
                break;
        }
        return false;
    }

    // Offers the next quest at the given NPC; -1 checks quests that start without an NPC.
    public static final void checkQuestAccept(int npcId) {
        for (int quest = 0; quest < chapterTable.length; quest++) {
            if (eventFlags2[quest] == 0) {
                // Quests run strictly in order: while the previous quest is still accepted and not
                // finished, no later quest is offered.
                if (quest != 0 && eventFlags2[quest - 1] == 1) {
                    return;
                }
                if (npcId != -1) {
                    if (chapterTable[quest][3] == npcId) {
                        // Column 1 set to -1 means no accept condition; the quest is taken at once
                        // but activeEvent is not moved to it.
                        if (chapterTable[quest][1] != -1) {
                            if (canAccept(quest)) {
                                eventFlags2[quest] = 1;
                                activeEvent = quest;
                                if (quest != 8) {
                                    questUpdated = true;
                                }
                                if (chapterTable[quest][5] != -1 && isDialogAllowed(true)) {
                                    startDialog(chapterTable[quest][5]);
                                    setScreenState(6);
                                }
                            } else if (isDialogAllowed(true)) {
                                startDialog(actorTable[0][talkTarget].dialogId);
                                setScreenState(6);
                            }
                        } else {
                            eventFlags2[quest] = 1;
                            questUpdated = true;
                            if (chapterTable[quest][5] != -1 && isDialogAllowed(true)) {
                                startDialog(chapterTable[quest][5]);
                                setScreenState(6);
                            }
                        }
                    } else if (isDialogAllowed(true)) {
                        startDialog(actorTable[0][talkTarget].dialogId);
                        setScreenState(6);
                    }
                } else if (eventFlags2[quest - 1] == 2 && chapterTable[quest][3] <= 0
                        && Math.abs(chapterTable[quest][3]) == chapterTable[quest][8] && chapterTable[quest][1] != -1
                        && canAccept(quest)) {
                    eventFlags2[quest] = 1;
                    activeEvent = quest;
                    questUpdated = true;
                    if (chapterTable[quest][8] != -1) {
                        runScript(chapterTable[quest][8]);
                    }
                }
            }
        }
    }

    private static boolean canAccept(int quest) {
        switch (acceptConditions[quest][0]) {
            case 0:
                // Accepting needs the previous quest finished; quest 0 would read index -1 and
                // throw.
                if (eventFlags2[quest - 1] == 2) {
                    // Accepting quest 8 takes the items counted by quest 7's completion condition,
                    // one per questProgress, from every slot that qualifies.
                    if (quest == 8) {
                        for (int slot = 0; slot < Hero.inventory.length; slot++) {
                            if (Hero.inventory[slot][0] == completeConditions[7][1]
                                    && Hero.inventory[slot][4] >= completeConditions[7][2]) {
                                for (int n = 0; n < questProgress; n++) {
                                    Hero.consumeItem(slot, 12);
                                }
                            }
                        }
                        return true;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    static final void resetActors() {
        for (int row = 0; row < actorTable.length; row++) {
            for (int col = 0; col < actorTable[row].length; col++) {
                // The first null entry ends the whole reset, including the effect counters below,
                // so tables must be filled from the front without gaps.
                if (actorTable[row][col] == null) {
                    return;
                }
                if (actorTable[row][col].active) {
                    actorTable[row][col].timer = 0;
                    actorTable[row][col].active = false;
                }
            }
        }
        stripeScroll = 0;
        effectStep = 0;
        effectY = 0;
        effectTimer = 0;
        effectX = 0;
        effectFrame = 0;
    }

    static final void resetUnits() {
        for (int i = 0; i < units.length; i++) {
            units[i].buffAttack = 0;
            units[i].buffDefense = 0;
            units[i].buffHp = 0;
            units[i].buffMp = 0;
            units[i].buffRage = 0;
            // 10 is the base action speed every unit returns to once buffs are removed.
            units[i].actionSpeed = 10;
            units[i].actionTimer = 0;
        }
    }

    private static void resetQuestProgress() {
        questProgress = 0;
        questFlag = false;
        Sprite.questTriggered = false;
    }

    // Tests whether a box anchored at its bottom centre overlaps the hero's box.
    static final boolean overlapsHero(int x, int y, int width, int height, boolean withOffset) {
        // Boxes are anchored at the bottom centre: a width of 20 at x 100 spans 90 to 110, and a
        // height of 30 at y 200 spans 170 to 200.
        int heroLeft = hero.posX - (hero.width >> 1);
        int heroTop = hero.posY - hero.height;
        int heroWidth = hero.width;
        int heroHeight = hero.height;
        int left = x - (width >> 1);
        // Edges that only touch count as overlap because the comparisons are inclusive.
        if (heroLeft + (withOffset ? hero.offsetX : 0) <= left + width
                && heroLeft + heroWidth + (withOffset ? hero.offsetX : 0) >= left
                && heroTop + (withOffset ? hero.offsetY : 0) <= y
                && heroTop + heroHeight + (withOffset ? hero.offsetY : 0) >= y - height) {
            return true;
        }
        return false;
    }

    static final void updateContacts() {
        int misses = 0;
        if (npcSprites == null) {
            return;
        }
        for (int i = 0; i < npcSprites.length; i++) {
            if (npcSprites[i] != null) {
                // Anchored or attached objects, and types 14 and 15, are tested against the hero
                // box shifted by the hero's offset.
                if (!npcSprites[i].anchored && !npcSprites[i].attached && npcSprites[i].type != 14
                        && npcSprites[i].type != 15) {
                    // Types 8 and 9 use their separate trigger area instead of their drawn box.
                    if (npcSprites[i].type != 8 && npcSprites[i].type != 9) {
                        npcSprites[i].touchingHero = overlapsHero(npcSprites[i].posX, npcSprites[i].posY,
                                npcSprites[i].width, npcSprites[i].height, false);
                    } else {
                        npcSprites[i].touchingHero = overlapsHero(npcSprites[i].areaX, npcSprites[i].areaY,
                                npcSprites[i].areaWidth, npcSprites[i].areaHeight, false);
                    }
                } else {
                    npcSprites[i].touchingHero = overlapsHero(npcSprites[i].posX, npcSprites[i].posY,
                            npcSprites[i].width, npcSprites[i].height, true);
                }
                // Touching a type 16 object sets onExit; it is cleared only once every slot has
                // missed, so one null slot keeps it from ever being cleared.
                if (npcSprites[i].touchingHero && npcSprites[i].type == 16) {
                    onExit = true;
                } else {
                    misses++;
                    if (misses == npcSprites.length) {
                        onExit = false;
                    }
                }
            }
        }
    }

    static final void spawnEffect(int x, int y, int kind, boolean flag) {
        int slot;
        if ((slot = nextEffectSlot()) != -1) {
            effectSprites[slot].start(x, y, kind, flag);
        }
    }

    static final void addMapObject(short[] data) {
        for (int i = 0; i < npcSprites.length; i++) {
            // Every slot must be non-null; when all are active the object is silently dropped.
            if (!npcSprites[i].active) {
                npcSprites[i].init(data, i);
                return;
            }
        }
    }

    // The last three effect slots are reserved.
    static final int firstInactiveEffect() {
        // The last three slots belong to the secondary drawing pass in paintSprites and are never
        // handed out here.
        for (int i = 0; i < effectSprites.length - 3; i++) {
            if (!effectSprites[i].visible) {
                return i;
            }
        }
        return -1;
    }

    static final void resetDialog() {
        dialogTimer = 0;
        dialogLine = 0;
        dialogChar = 0;
        dialogPage = 0;
        dialogDone = false;
        dialogCount = 0;
        dialogBuffer = null;
        // The talked-to actor goes back to its resting frame before the target is released;
        // restFrame -1 means it has none.
        if (hero.target != null && hero.target.restFrame != -1) {
            hero.target.frame = hero.target.baseFrame = hero.target.restFrame;
        }
        dialogBuffer = new String[20];
        hero.target = null;
        System.gc();
    }

    static final boolean isInputEmpty() {
        if (inputText.equals("")) {
            return true;
        }
        return false;
    }

    private void paintMessage(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(12640373);
        for (int i = 0; i < messageLines.length; i++) {
            g.drawString(messageLines[i], 120, 50 + i * 20, 17);
        }
    }

    final void paintWorld(Graphics g) {
        refreshHitFlash();
        for (int i = 0; i < highestRenderCount; i++) {
            switch (aRenderGroups[i][0]) {
                case 1:
                    hero.paintHero(g);
                    break;
                case 2:
                    actorTable[0][aRenderGroups[i][1]].draw(g);

                    // Blinking marker above an NPC that has something to say for the current quest.
                    if (activeEvent < eventFlags2.length && ((eventFlags2[activeEvent] == 0 && actorTable[0][aRenderGroups[i][1]].baseline == chapterTable[activeEvent][3]) || (eventFlags2[activeEvent] == 1 && actorTable[0][aRenderGroups[i][1]].baseline == chapterTable[activeEvent][4] && isBlockingState()) || (eventFlags2[activeEvent] == 2 && actorTable[0][aRenderGroups[i][1]].baseline == chapterTable[activeEvent + 1][3]))) {
                        // blinkCounter toggles the frame every 5 paints: frame 1 at 5, frame 0 and
                        // a reset at 10.
                        blinkCounter++;
                        if (blinkCounter == 5) {
                            blinkFrame = 1;
                        } else if (blinkCounter == 10) {
                            blinkFrame = 0;
                            blinkCounter = 0;
                        }
                        // The marker is 14 by 16, centred on the actor and drawn 35 pixels above
                        // its position.
                        GameLogic.drawFrameAnim(g, actorTable[0][aRenderGroups[i][1]].posX - GameLogic.cameraX - 7, actorTable[0][aRenderGroups[i][1]].posY - GameLogic.cameraY - 35, 14, 16, blinkFrame, GameLogic.showIcon);
                    }

                    break;
                case 3:
                    actorTable[1][aRenderGroups[i][1]].draw(g);
                    break;
                case 4:
                    npcSprites[aRenderGroups[i][1]].render(g);
                    break;
            }
        }
    }

    final void paintOverlay(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameLogic.images[3], 0, 0, 20);
        GameLogic.drawBanner(g, 120, 0, 120, 24, 0, GameLogic.images[3]);

        if (gameState != 6) {
            for (int i = 0; i < units.length; i++) {
                if (units[i].visible && units[i].state != 8) {
                    units[i].drawAt(g, 222 - units[i].iconOffset, 4, units[i].iconFrame, GameLogic.iconImages[0]);
                }
            }
            for (int i = 0; i < dirCount; i++) {
                if (sprites[i].visible) {
                    sprites[i].drawAt(g, 222 - sprites[i].iconOffset, 4, sprites[i].iconFrame, GameLogic.iconImages[5]);
                }
            }
        }
    }

    // Draws the light circle around the hero and blacks out the rest of the screen.
    static final void paintLight(Graphics g) {
        if (GameLogic.mapImage != null) {
            int w2 = GameLogic.mapImage.getWidth() >> 1;
            g.setClip(0, 0, 240, 320);
            if (screenState != 12) {
                g.drawImage(GameLogic.mapImage, GameLogic.worldToScreenX(hero.posX - w2), GameLogic.worldToScreenY(hero.posY - w2), 20);
                g.setColor(0);
                // The four black rectangles fill screen above, below, left and right of the light
                // image; a side where the hero is within half the image of the map edge gets zero
                // size.
                g.fillRect(0, 0, 240, (hero.posY < w2) ? 0 : Math.abs(GameLogic.cameraY - (hero.posY - w2)));
                g.fillRect(0, GameLogic.worldToScreenY(hero.posY + w2), 240, 320 - GameLogic.worldToScreenY(hero.posY + w2));
                g.fillRect(0, 0, (hero.posX < w2) ? 0 : Math.abs(GameLogic.cameraX - (hero.posX - w2)), 320);
                g.fillRect(GameLogic.worldToScreenX(hero.posX + w2), 0, 240 - Math.abs(GameLogic.cameraX - (hero.posX + w2)), 320);
            } else {
                // Screen state 12 places the light on the hero's screen position rather than
                // converting from world coordinates.
                g.drawImage(GameLogic.mapImage, hero.screenX - w2, hero.screenY - w2, 20);
                g.setColor(0);
                g.fillRect(0, 0, 240, hero.screenY - w2);
                g.fillRect(0, hero.screenY + w2, 240, 320 - (hero.screenY + w2));
                g.fillRect(0, 0, hero.screenX - w2, 320);
                g.fillRect(hero.screenX + w2, 0, 240 - (hero.screenX + w2), 320);
            }
        }
    }

    final void drawBar(Graphics g, int x, int y, int u, int max_v) {
        // Filled from the right by the missing share: max_v 60 with hp 30 of 120 blanks the last
        // 45 pixels. maxHp and maxMp must not be zero, while maxRage is checked.
        int v = max_v * units[u].hp / units[u].maxHp;
        g.setClip(0, 0, 240, 320);
        g.setColor(3215629);
        g.fillRect(v + x, y, max_v - v, 6);
        v = max_v * units[u].mp / units[u].maxMp;
        g.setColor(3215629);
        g.fillRect(v + x, y + 11, max_v - v, 6);
        g.setColor(3215629);
        if (units[u].maxRage != 0) {
            v = max_v * units[u].rage / units[u].maxRage;
            g.fillRect(v + x, y + 22, max_v - v, 6);
        }
    }

    final void paintShop(Graphics g) {
        if (shopMode != 1) {
            drawShadowBox(g, 1, 28, 296);
        }
        g.setClip(0, 0, 240, 320);
        if (shopMode == 3) {
            drawShadowedString(g, "\u8d2d\u4e70", 80, 298, (buttonIndex == 0) ? 16777215 : 7709935, 20);
            drawShadowedString(g, "\u53d6\u6d88", 120, 298, (buttonIndex == 1) ? 16777215 : 7709935, 20);
        }
        if (shopMode == 5) {
            drawShadowedString(g, "\u91d1\u5e01\u4e0d\u8db3", 120, 298, 16314520, 17);
        }
        if (shopMode == 6) {
            drawShadowedString(g, "\u7b49\u7ea7\u4e0d\u591f", 120, 298, 16314520, 17);
        }
    }

    final void paintMarker(Graphics g) {
        if ((screenState == 10 || screenState == 11) && GameLogic.overlayImage != null) {
            g.setClip(0, 0, 240, 320);
            if (Monster.scriptId == 7) {
                g.drawImage(GameLogic.overlayImage, 100 - GameLogic.cameraX, 75 - GameLogic.cameraY, 20);
            } else if (Monster.scriptId == 8) {
                g.drawImage(GameLogic.overlayImage, 104 - GameLogic.cameraX, 135 - GameLogic.cameraY, 20);
            }
        }
    }

    // Each formation holds triples of (sprite index, x offset, y offset); a negative index draws mirrored.
    final void drawSprites(Graphics g, int id) {
        if (id < formationIndex.length) {
            byte[] offsets = formations[formationIndex[id]];
            // Entries are taken three at a time; a trailing partial triple is ignored.
            for (int j = 0; j < offsets.length / 3; j++) {
                int side = 0;
                if (offsets[j * 3] < 0) {
                    side = 1;
                }
                int sprite_idx = Math.abs(offsets[3 * j]);
                // Sprite indices start at 1, so index 0 in a formation would read
                // battleLayout[-1].
                short[] spriteData = battleLayout[sprite_idx - 1];
                switch (side) {
                    case 0:
                        GameLogic.drawSpriteFrame(g, spriteData, 120 + offsets[j * 3 + 1], 160 + offsets[j * 3 + 2], 0, GameLogic.arrowImages[2]);
                        break;
                    case 1:
                        // Mirrored entries flip the x offset around the screen centre at 120.
                        GameLogic.drawSpriteFrame(g, spriteData, 120 - offsets[j * 3 + 1], 160 + offsets[j * 3 + 2], 1, GameLogic.arrowImages[2]);
                        break;
                }
            }
        }
    }

    public static final void paintDialog(Graphics g) {
        if (dialogActive) {
            paintStatusBar(g);
            drawWrappedText(g, dialogText, 8, 260, 3, 225, -4, 0, 16773120);
        }
    }

    public static final void paintStatusBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.fillRect(8, 224, 34, 33);
        g.setColor(0);
        g.fillRect(10, 226, 30, 29);
        g.setColor(16777215);
        g.fillRect(40, 231, 96, 25);
        g.setColor(0);
        g.fillRect(42, 233, 92, 21);
        g.setColor(16777215);
        g.fillRect(7, 256, 230, 67);
        g.setColor(0);
        g.fillRect(9, 258, 226, 61);
        // Icons sit in a 6-wide grid of 20-pixel cells: icon 8 is taken from column 2, row 1, at
        // (40, 20).
        GameLogic.drawCursorImage(g, (selectedIcon % 6) * 20, (selectedIcon / 6) * 20, 20, 20, 14, 233, GameLogic.frameImages[3]);
        drawLines(g, textTable[3][iconIndex], 89, 236, 10, 17);
    }

    final void drawOptions(Graphics g, int set, boolean highlight) {
        for (int j = 0; j < GameLogic.menuItems[set].length; j++) {
            drawShadowedString(g, GameLogic.labels[GameLogic.itemTable[GameLogic.menuItems[set][j]][0]], j % 2 * 95 + 31, (j >> 1) * 30 + 40, (highlight && j == GameLogic.menuCursor) ? 16777215 : 7709935, 20);
        }
    }

    static final void paintItems(Graphics g) {
        int l = heroSlots.length;

        for (int i = 0; i < l; i++) {
            if (heroSlots[i].visible) {
                heroSlots[i].paintAndTick(g);
            }
        }
    }

    // One stripe per colour, starting at the given colour index and wrapping around.
    static final void drawStripes(Graphics g, int x, int y, int stripeWidth, int stripeHeight, int colorIndex) {
        int stripe = 0;
        while (stripe < stripeColors.length) {
            // colorIndex must be within stripeColors; after the last colour it wraps to 0, so e.g.
            // with 12 colours and a start of 10 the order is 10, 11, 0, 1 and onward.
            g.setColor(stripeColors[colorIndex]);
            if (colorIndex >= stripeColors.length - 1) {
                colorIndex = -1;
            }
            g.fillRect(x + stripe * stripeWidth, y, stripeWidth, stripeHeight);
            stripe++;
            colorIndex++;
        }
    }

    static final void drawScrollingStripes(Graphics g, int x, int y, int stripeWidth, int stripeHeight, int colorIndex, int layer) {
        // The 12 assumes stripeColors holds 12 colours, one stripe each.
        int patternWidth = 12 * stripeWidth;
        // One extra copy plus the inclusive loop keeps the screen covered while the offset moves
        // left by up to a whole pattern.
        int repeats = 240 / patternWidth + 1;
        for (int n = 0; n <= repeats; n++) {
            // Layer 0 scrolls by blinkCounter, which the quest marker also advances, so the two
            // share one counter.
            drawStripes(g, x + n * patternWidth + (layer == 0 ? blinkCounter : stripeScroll), y, stripeWidth, stripeHeight, colorIndex);
        }
        // Wrap the scroll offset once a whole pattern has moved off screen.
        if (x + patternWidth + (layer == 0 ? blinkCounter : stripeScroll) <= 0) {
            if (layer == 0) {
                blinkCounter = 0;
                return;
            }
            stripeScroll = 0;
        }
    }

    static final void paintSprites(Graphics g) {
        int l = effectSprites.length - 3;
        for (int i = 0; i < l; i++) {
            if (effectSprites[i].visible) {
                g.setClip(0, 0, 240, 320);
                effectSprites[i].paintAndTick(g);
            }
            // Every pass also draws the slot three further on, which reaches into the reserved
            // last three slots.
            effectSprites[3 + i].paint2(g);
        }

    }

    final void drawStats(Graphics g, short[] skillArray) {
        g.setClip(0, 0, 240, 320);
        // Types below 11 are buffs; type 6 to 10 picks the label and its matching value, so type 6
        // shows the value in column 7.
        if (skillArray[0] < 11) {
            String[] s1 = {"\u751f\u547d\u4e0a\u9650", "\u9b54\u6cd5\u4e0a\u9650", "\u6012\u6c14\u503c", "\u653b", "\u9632"};
            short[] v1 = {skillArray[7], skillArray[8], skillArray[9], skillArray[6], skillArray[5]};
            drawShadowedString(g, new StringBuffer().append(s1[skillArray[0] - 6]).append("\u589e\u52a0").append(v1[skillArray[0] - 6]).append("%").toString(), 80, 207, 16314520, 20);
            drawLines(g, GameLogic.labels[skillArray[10]], 29, 117 * 2, 10, 20);
        } else {
            switch (skillArray[1]) {
                case 5:
                case 6:
                case 7:
                    drawShadowedString(g, "\u9632", 64, 207, 16314520, 20);
                    drawLines(g, new StringBuffer().append(skillArray[5]).append("").toString(), 47 * 2, 207, 16314520, 17);
                    drawLines(g, GameLogic.labels[skillArray[9]], 29, 117 * 2, 10, 20);
                    drawShadowedString(g, new StringBuffer().append("\u7ea7\u522b\uff1a").append(skillArray[4]).toString(), 122, 207, 16314520, 20);
                    break;
                case 8:
                case 9:
                case 10:
                    drawShadowedString(g, "\u653b", 64, 207, 16314520, 20);
                    drawShadowedString(g, new StringBuffer().append(skillArray[5]).append("~").append(skillArray[6]).toString(), 52 * 2, 207, 16314520, 17);
                    drawShadowedString(g, new StringBuffer().append("\u7ea7\u522b\uff1a").append(skillArray[4]).toString(), 66 * 2, 207, 16314520, 20);
                    drawLines(g, GameLogic.labels[skillArray[13]], 29, 117 * 2, 10, 20);
                    break;
            }
        }
    }

}
