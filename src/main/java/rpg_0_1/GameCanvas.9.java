package rpg_0_1;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    public static final boolean resolveCollision(boolean set) {
        // Centres are converted to left edges: hero.x and target.x are horizontal centres, so
        // subtracting half the width gives the left edge of each box. Example: x 100, width 20
        // gives left edge 90.
        int h = hero.x - (hero.width >> 1), t = hero.target.x - (hero.target.width >> 1);
        // Direction 0 checks for a target above the hero, 1 below, 2 to the left and 3 to the
        // right. Each case needs overlap on the other axis so a diagonal neighbour never counts.
        switch (hero.direction) {
            case 0:
                // y is the bottom edge of each box, since the target's top is taken as target.y -
                // target.height. Here the hero must be below the target's bottom while the
                // horizontal spans overlap; touching edges count because the tests use <= and >=.
                if (hero.y > hero.target.y && h <= t + hero.target.width && h + hero.width >= t) {
                    // turn the target to face the hero
                    if (set) hero.target.lastDirection = hero.target.direction = 1;
                    return true;
                }
                break;
            case 1:
                // The hero's bottom must be above the target's top. The target then faces the
                // opposite way (0), back towards the hero.
                if (hero.y < hero.target.y - hero.target.height && h <= t + hero.target.width && h + hero.width >= t) {
                    if (set) hero.target.lastDirection = hero.target.direction = 0;
                    return true;
                }
                break;
            case 2:
                // The hero's left edge must be at or past the target's right edge, and the
                // vertical spans must overlap, including when the edges only touch.
                if (h >= t + hero.target.width && hero.y >= hero.target.y - hero.target.height && hero.y - hero.height <= hero.target.y) {
                    if (set) hero.target.lastDirection = hero.target.direction = 3;
                    return true;
                }
                break;
            case 3:
                // h <= t only compares left edges, so any overlap where the hero's left edge is at
                // or left of the target's passes. This case is looser than case 2.
                if (h <= t && hero.y >= hero.target.y - hero.target.height && hero.y - hero.height <= hero.target.y) {
                    if (set) hero.target.lastDirection = hero.target.direction = 2;
                    return true;
                }
                break;
        }
        // Clearing collisionState happens on every miss, including when set is false, so even a
        // probe call changes the target's state.
        hero.target.collisionState = -1;
        return false;
    }

    /**
     * The screen id is narrowed to a byte before it is stored, so values outside -128..127 wrap.
     * enterState still gets the full int.
     */
    static final void setState2(int state) {
        nextScreen = (byte) state;
        enterState(state);
    }

    public final void hideNotify() {
        // Screen 6 is the paused screen. The check keeps a second hide from overwriting the saved
        // screen with 6, which would make resume return to the pause screen.
        if (nextScreen != 6) {
            GameData.onPause();
            // The screen to resume is stored in chestCount. handleInput case 6 restores it on the
            // next key press.
            chestCount = nextScreen;
            // Screens 17/18 and game states 13/14 are left as they are; for every other state, a
            // key of 6 is sent as the app is hidden.
            if (screenState != 18 && screenState != 17 && gameState != 14 && gameState != 13) handleKey(6);
        }
    }

    /**
     * This runs only when the active event is in state 1 and its drop entry has type 3. Each call
     * adds one count, and when the count reaches the drop entry's index-2 target, events 3 and 13
     * queue follow-up event ids.
     */
    static final void updateQuestProgress() {
        if (eventFlags2[activeEvent] == 1 && dropTable[activeEvent][0] == 3) {
            attackCount++;
            // The kind value of the current hero actor, minus 29, picks a flag slot. It needs kind
            // >= 29, or the index goes negative and throws.
            eventFlags[actorTable[0][heroIndex].kind - 29] = 1;
            if (attackCount >= dropTable[activeEvent][2]) {
                if (activeEvent == 3) eventId = 245;
                else if (activeEvent == 13) eventId = 251;
            }
        }
    }

    /**
     * States 3 and 8 reload the scene. State 4 recentres the camera. States 5 and 9 reset the menu
     * cursor. All other states do nothing.
     */
    protected static final void enterState(int state) {
        switch (state) {
            case 3:
            case 8:
                GameData.loadScene();
                GameData.initScene();
                // The battle flag moves from state 2 to 3 once the scene has been rebuilt.
                if (battleFlag == 2) battleFlag = 3;
                for (int idx = 0; idx < TrapEntity.doneFlags.length; idx++) {
                    // -1 marks every trap as not done, so the reloaded scene can fire its traps
                    // again.
                    TrapEntity.doneFlags[idx] = -1;
                }
                return;
            case 0:
                GameData.loadMenu();
                GameData.initMenu();
                return;
            case 4:
                // The camera is placed so the hero sits 120 px right and 160 px down from its
                // origin; for example, a 240x320 screen with the hero at the centre.
                GameData.cameraX = hero.x - 120;
                GameData.cameraY = hero.y - 160;
                GameData.updateCamera();
                return;
            case 5:
            case 9:
                GameData.menuIndex = 0;
            // Cases 5 and 9 fall through to here on purpose. They only reset menuIndex.
            default:
                return;
        }
    }

    /**
     * index is used both as the mapNames entry for the footer and, through cursorRow, as the
     * dialog id that advanceDialog checks later.
     */
    public static final void loadMap(int index) {
        dialogActive = true;
        cursorRow = index;
        footerText = mapNames[cursorRow];
        dialogText = readNextLine();
        GameData.openDialog();
    }

    static final void buildShopSlots() {
        // Every slot starts at -1 (empty) before refilling. maxEquipIndex then counts up from -1,
        // so it ends as the highest filled slot index, or -1 when there are none.
        for (int s = 0; s < bufferBytes.length; s++) bufferBytes[s] = -1;
        maxEquipIndex = -1;
        if (GameData.shopTables == null || Chaser.effectSlots == null) {
            System.out.println(" shop null or goods null");
        } else {
            // An effect slot is listed once for each matching goods entry in shop table 9. The
            // loop also stops adding items once nextShopSlot returns -1.
            for (int m = 0; m < Chaser.effectSlots.length; m++) {
                if (Chaser.effectSlots[m][0] != -1) {
                    for (int g = 0; g < GameData.shopTables[9].length; g++) {
                        if (Chaser.effectSlots[m][0] == GameData.shopTables[9][g]) {
                            int slot = nextShopSlot();
                            if (slot != -1) {
                                // The buffer holds effect-slot indices as bytes. Indices above 127
                                // would wrap negative.
                                bufferBytes[slot] = (byte) m;
                                maxEquipIndex++;
                            }
                        }
                    }
                }
            }
        }
    }

    static final void resetGame() {
        clearShopState();
        GameData.progress = 0;
        // A new game replaces these with fresh zeroed arrays rather than clearing the old ones in
        // place.
        TrapEntity.savedState = new int[7][5];
        TrapEntity.savedSwitchData = new short[26][6];
        TrapEntity.storedCount = 0;
        TrapEntity.switchValues = new short[22];
        eventFlags2 = null;
        eventFlags2 = new byte[15];
        activeEvent = 0;
        attackCount = 0;
        questStep = 0;
        for (int i = 0; i < 2; i++) {
            GameData.slots[i] = null;
        }
        GameData.loadChapter(0);
    }

    static final void resetCounters2() {
        animState = 0;
        actionCounter = 0;
    }

    protected final void handleInput() {
        // Key codes are moved from the pending slots (2 and 3) to the current slots (1 and 0).
        // Only slot 2 is cleared, so the last keyCode in slot 3 carries over into the next frame.
        keyBuffer[1] = keyBuffer[2];
        keyBuffer[0] = keyBuffer[3];
        keyBuffer[2] = 0;
        try {
            switch (nextScreen) {
                case 1:
                    onMenuKey2(keyBuffer[1]);
                    return;
                case 3:
                    if (battleFlag == 0) onKeyInput2(keyBuffer[1]);
                    return;
                case 4:
                    dispatchKey(keyBuffer[1], keyBuffer[0]);
                    return;
                case 5:
                    handleMenuKey(keyBuffer[1]);
                    return;
                case 6:
                    // Any key press ends the pause and returns to the screen saved in hideNotify.
                    if (keyBuffer[1] != 0) {
                        nextScreen = chestCount;
                        GameData.onResume(chestCount);
                    }
                    return;
                case 9:
                    updateTurn();
                    return;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("input error , ex = ").append(ex).toString());
        }
    }

    /**
     * A fire key (5) first completes the current page at once. A second press turns the page, or
     * closes the dialog when it is on its last line.
     */
    static final void advanceDialog(int key) {
        if (key == 5 && dialogActive) {
            if (!choiceMade) {
                // hoverIndex is the number of lines per page. The last line shown is the end of
                // the current page, capped at the final line. For example, with 4 lines per page,
                // page 1 and 6 lines gives index 5.
                if (lineCount <= hoverIndex * (pageIndex + 1)) {
                    lastPlayer = lineCount - 1;
                } else {
                    lastPlayer = (pageIndex + 1) * hoverIndex - 1;
                }
                // chapterNo becomes the full length of the last line, which marks it as fully
                // revealed.
                chapterNo = dialogLines[lastPlayer].length();
            } else {
                // lineCount / hoverIndex is the last page index, so the page only moves forward
                // while more pages remain.
                if (lineCount != -1 && pageIndex < lineCount / hoverIndex) {
                    pageIndex += 1;
                    choiceMade = false;
                }
                if (lastPlayer == lineCount - 1) {
                    if (isNameEmpty()) {
                        if (screenState == 11) {
                            pushScreen(10);
                        } else {
                            GameData.closeDialog();
                            dialogActive = false;
                            // The event-2 / event-3 flag combination starts phase 10 in place of
                            // the usual post-dialog handling.
                            if (eventFlags2[2] == 2 && eventFlags2[3] == 0) {
                                phase = 10;
                                frameTick = 0;
                                counter = 0;
                            } else {
                                if (actorTable[0][heroIndex].getRole() == 1) {
                                    // Role-1 actors are turned off and count toward quest
                                    // progress, unless the quest id is 9.
                                    if (questId != 9) {
                                        actorTable[0][heroIndex].active = false;
                                        updateQuestProgress();
                                        pushScreen(1);
                                    }
                                } else if (eventId != -1) {
                                    pushScreen(1);
                                } else if (GameData.mapId >= 3 && GameData.mapId <= 62) {
                                    screenState = 1;
                                } else {
                                    screenState = 0;
                                }
                                // The actor kind and the dialog id pick a follow-up screen. Kinds
                                // 4, 6 and 13 open shop screen 3, each with its own dialogIndex2.
                                if (actorTable[0][heroIndex].kind == 2 && cursorRow == 228 && eventFlags2[1] == 2) {
                                    pushScreen(7);
                                } else if (actorTable[0][heroIndex].kind == 4) {
                                    dialogIndex2 = 0;
                                    shopMode = 8;
                                    pushScreen(3);
                                } else if (actorTable[0][heroIndex].kind == 6) {
                                    dialogIndex2 = 8;
                                    shopMode = 8;
                                    pushScreen(3);
                                } else if (actorTable[0][heroIndex].kind == 13) {
                                    dialogIndex2 = 1;
                                    shopMode = 8;
                                    pushScreen(3);
                                }
                                // Certain dialog ids start a follow-up after the dialog closes:
                                // 25/37 start a battle, 26 gives a reward and marks event 8, 229
                                // opens screen 9, and 252 sets busy.
                                if (cursorRow == 25 || cursorRow == 37) {
                                    battleFlag = 3;
                                    shouldRefresh = true;
                                } else if (cursorRow == 26) {
                                    applyReward(8);
                                    eventFlags2[8] = 2;
                                    dirty = true;
                                } else if (cursorRow == 229) {
                                    encounterFlag = false;
                                    pushScreen(9);
                                } else if (cursorRow == 252) {
                                    busy = true;
                                }
                            }
                        }
                    } else {
                        dialogText = readNextLine();
                    }
                    // resetLevel runs after the last line, whichever branch was taken.
                    resetLevel();
                }
            }
        }
    }

    public final void dispatchKey(int key, int keyCode) {
        switch (screenState) {
            case 0:
            case 1:
                onCommand(key, keyCode);
                break;
            case 2:
                onKeyInput(key);
                break;
            case 3:
                onShopKey(key);
                break;
            case 4:
            case 10:
            case 12:
            default:
                break;
            case 5:
                if (key != 0 && battleFlag == 0) {
                    battleFlag = 1;
                    shouldRefresh = true;
                }
                break;
            case 6:
            case 11:
                advanceDialog(key);
                // Dialog screens also send the key to keyReleased, so a held key does not advance
                // several lines at once.
                keyReleased(key);
                break;
            case 7:
                onCraftKey(key);
                break;
            case 8:
                handlePartyKey(key);
                break;
            case 9:
                if (key == 7) {
                    pushScreen(1);
                }
                break;
            case 13:
                if (key != 0) {
                    // The map return flag takes priority over a dirty flag that is still pending;
                    // the flag is cleared so it fires only once.
                    if (TrapEntity.returnToMap) {
                        screenState = 1;
                        nextScreen = 4;
                        TrapEntity.returnToMap = false;
                    } else {
                        if (dirty) {
                            dirty = false;
                            pushScreen(10);
                        }
                    }
                }
                break;
            case 14:
                if (key == 7) {
                    startNewGame();
                }
                break;
            case 16:
                onMenuKey(key);
                break;
            case 17:
                handleKey2(key);
                break;
            case 18:
                confirmChoice(key);
                break;
        }
    }

    final void handleMenuKey(int key) {
        switch (gameState) {
            case 0:
                if (phase == 0) {
                    switch (key) {
                        case -6:
                        case 5:
                            // A preferred skill of -1, or an item that fails isValidItem, makes
                            // the code fall back to the first default skill in the attack, skill
                            // and item branches.
                            int selectedItem = units[Unit.mode2].preferredSkill;

                            switch (GameData.menuIndex) {
                                case 5:
                                    int value;
                                    // randomInt(0, 6) is 3 with the chance set by that method's
                                    // range. Only that roll sets the rate to 0, and events 44 and
                                    // 50 always force 1.
                                    int r = GameData.randomInt(0, 6);
                                    if (r != 3 || currentEvent == 44 || currentEvent == 50) {
                                        value = 1;
                                    } else {
                                        value = 0;
                                    }
                                    encounterRate = value;
                                    counter = 0;
                                    setState(8);
                                    break;
                                case 3:
                                    setState(5);
                                    break;
                                case 2:
                                    Unit.actionType = 11;
                                    cooldown = 30;
                                    setState(3);
                                    if (selectedItem == -1) {
                                        GameData.selectedSkill = GameData.defaultSkills[0];
                                    } else if (!isValidItem(selectedItem)) {
                                        GameData.selectedSkill = GameData.defaultSkills[0];
                                    } else {
                                        GameData.selectedSkill = selectedItem;
                                    }
                                    break;
                                case 1:
                                    Unit.actionType = 9;
                                    if (selectedItem == -1) {
                                        GameData.selectedSkill = GameData.defaultSkills[0];
                                    } else if (!isValidItem(selectedItem)) {
                                        GameData.selectedSkill = GameData.defaultSkills[0];
                                    } else {
                                        GameData.selectedSkill = selectedItem;
                                    }
                                    if (Unit.mode2 == 0) {
                                        // Units 0 and 1 go to target selection when power is full
                                        // (>= 100). Unit 2's full-power action starts at once with
                                        // no target choice. Power below 100 shows state 10.
                                        if (units[0].power >= 100) {
                                            setState(4);
                                        } else {
                                            gameState = 10;
                                        }
                                    } else if (Unit.mode2 == 1) {
                                        if (units[1].power >= 100) {
                                            setState(4);
                                        } else {
                                            gameState = 10;
                                        }
                                    } else if (units[2].power >= 100) {
                                        animState = 2;
                                        GameData.targetUnit = 2;
                                        GameData.ultimateActive = true;
                                        isBusy = true;
                                        units[2].setAction((byte) 9);
                                        setState(1);
                                    } else {
                                        gameState = 10;
                                    }
                                    break;
                                case 0:
                                    Unit.actionType = 2;
                                    setState(4);
                                    if (selectedItem == -1) {
                                        GameData.selectedSkill = GameData.defaultSkills[0];
                                    } else if (!isValidItem(selectedItem)) {
                                        GameData.selectedSkill = GameData.defaultSkills[0];
                                    } else {
                                        GameData.selectedSkill = selectedItem;
                                    }
                                    break;
                                case 4:
                                    units[Unit.mode2].actionTimer = 0;
                                    units[Unit.mode2].decayTimers();
                                    // Guarding sets the guard value to the unit's level and counts
                                    // one more guard use.
                                    units[Unit.mode2].guard = units[Unit.mode2].level;
                                    units[Unit.mode2].guardCount++;
                                    units[Unit.mode2].setAction((byte) 5);
                                    isRecording = false;
                                    setState(1);
                                    break;
                            }
                            break;
                        case 3:
                            GameData.selectLeft(0, 5);
                            break;
                        case 4:
                            GameData.selectRight(5, 0);
                            break;
                    }
                }
                if (key == 5) {
                    phase = 0;
                    break;
                }
                break;
            case 1:
            case 2:
                break;
            case 3: {
                int heroCount = units[0].skillCount - 1;
                int heroCount1 = units[1].skillCount - 1;
                int heroCount2 = units[2].skillCount - 1;
                int[] info = new int[]{heroCount, heroCount1, heroCount2};
                switch (key) {
                    case -6:
                    case 5:
                        GameData.chosenSlot = selectedSlot;
                        selectedSlot = 0;
                        commitSelectedSlot();
                        break;
                    case 1:
                        // The grid has two columns: moving up steps back 2 within range. Moving
                        // down adds 2 while below the last slot.
                        if (selectedSlot >= 2 && selectedSlot <= info[Unit.mode2]) {
                            selectedSlot -= 2;
                        }
                        if (selectedSlot >= info[Unit.mode2]) {
                            selectedSlot -= 0;
                        }
                        cooldown = 30;
                        break;
                    case 2:
                        if (selectedSlot < info[Unit.mode2] - 1) {
                            if ((selectedSlot - 1) % 2 <= 1) {
                                selectedSlot += 2;
                            } else if (selectedSlot % 2 >= 2) {
                                selectedSlot = 0;
                            }
                        }
                        cooldown = 30;
                        break;
                    case 3:
                        selectedSlot = selectedSlot != 0 ? --selectedSlot : 0;
                        cooldown = 30;
                        break;
                    case 4:
                        // Left and right are clamped at 0 and the unit's last skill index; they do
                        // not wrap.
                        selectedSlot = selectedSlot != info[Unit.mode2] ? ++selectedSlot : info[Unit.mode2];
                        cooldown = 30;
                        break;
                    case 6:
                        gameState = 0;
                        selectedSlot = 0;
                        break;
                }
                break;
            }
            case 4:
                int t = bonusPoints - Actor.listOffset - 1;
                switch (key) {
                    case -6:
                    case 5:
                        confirmSelection();
                        break;
                    case 1:
                        GameData.scrollUp(t, 0);
                        break;
                    case 2:
                        GameData.scrollDown(t, 0);
                        break;
                    case 6:
                        setState(0);
                        break;
                }
                break;
            case 5:
                switch (key) {
                    case -6:
                    case 5:
                        if (maxEquipIndex != -1 && bufferBytes[selectedSlot] != -1) {
                            GameData.targetUnit = Unit.mode2;
                            // Effect type 14 is the rebirth item. inTown records it for the
                            // target-selection state 12.
                            if (Chaser.effectSlots[bufferBytes[selectedSlot]][1] == 14) {
                                inTown = true;
                            } else {
                                inTown = false;
                            }
                            setState(12);
                        }
                        break;
                    case 1:
                        cooldown = 25;
                        if (maxEquipIndex != -1) {
                            // The item list wraps from the top slot to maxEquipIndex and back, and
                            // only when at least one item exists.
                            selectedSlot = selectedSlot != 0 ? --selectedSlot : maxEquipIndex;
                        }
                        break;
                    case 2:
                        cooldown = 25;
                        if (maxEquipIndex != -1) {
                            selectedSlot = selectedSlot != maxEquipIndex ? ++selectedSlot : 0;
                        }
                        break;
                    case 6:
                        setState(0);
                        break;
                }
                break;
            case 6:
                switch (key) {
                    case -6:
                    case 5:
                        isFullMap = false;
                        if (!hasSave && canBuy) {
                            if (encounterRate == 0 && (units[0].level > units[0].startLevel || units[1].level > units[1].startLevel || units[2].level > units[2].startLevel)) {
                                encounterRate = 1;
                            } else if (anyHeroActive()) {
                                encounterRate = 2;
                            } else if (allHeroesInactive()) {
                                canBuy = false;
                                frameTick = 0;
                                counter = 0;
                                phase = 9;
                            }
                        }
                        break;
                }
            case 7:
            case 8:
                break;
            case 9:
                switch (key) {
                    case -6:
                    case 5:
                        units[Unit.mode2].setAction((byte) 11);
                        setState(1);
                        break;
                    case 1:
                        GameData.selectUp(0, 2);
                        break;
                    case 2:
                        GameData.selectDown(0, 2);
                        break;
                    case 6:
                        cooldown = 30;
                        setState(3);
                        break;
                }
                break;
            case 10:
                if (key != 0) {
                    gameState = 0;
                    break;
                }
                break;
            case 11:
                if (key != 0) {
                    gameState = 3;
                    cooldown = 30;
                    break;
                }
                break;
            case 12:
                switch (key) {
                    case -6:
                    case 5: {
                        int[] info = Chaser.effectSlots[bufferBytes[selectedSlot]];
                        if (info[1] == 3) {
                            Unit unit = units[GameData.targetUnit];
                            unit.power += GameData.itemStats[info[0]][4];
                            // Restored values are capped at their maximums. Power uses stat column
                            // 4; hp uses column 4 and mp column 5.
                            if (units[GameData.targetUnit].power >= units[GameData.targetUnit].maxPower) {
                                units[GameData.targetUnit].power = units[GameData.targetUnit].maxPower;
                            }
                        } else if (info[1] == 14) {
                            System.out.println("use rebirth");
                        } else {
                            Unit unit2 = units[GameData.targetUnit];
                            unit2.hp += GameData.itemStats[info[0]][4];
                            Unit unit3 = units[GameData.targetUnit];
                            unit3.mp += GameData.itemStats[info[0]][5];
                            if (units[GameData.targetUnit].hp >= units[GameData.targetUnit].maxHp) {
                                units[GameData.targetUnit].hp = units[GameData.targetUnit].maxHp;
                            }
                            if (units[GameData.targetUnit].mp >= units[GameData.targetUnit].maxMp) {
                                units[GameData.targetUnit].mp = units[GameData.targetUnit].maxMp;
                            }
                        }
                        // pendingDamage shows the amount restored, taking hp first, then mp, or -1
                        // when neither is positive.
                        if (GameData.itemStats[info[0]][4] > 0) {
                            units[GameData.targetUnit].pendingDamage = GameData.itemStats[info[0]][4];
                        } else if (GameData.itemStats[info[0]][5] > 0) {
                            units[GameData.targetUnit].pendingDamage = GameData.itemStats[info[0]][5];
                        } else {
                            units[GameData.targetUnit].pendingDamage = -1;
                        }
                        Chaser.releaseEffect(bufferBytes[selectedSlot], info[1]);
                        // A -1 in info[4] means the effect is gone, so its shop slot is cleared.
                        // Otherwise the slot stays in place for later uses.
                        if (info[4] == -1) {
                            bufferBytes[selectedSlot] = -1;
                        }
                        units[Unit.mode2].actionTimer = 0;
                        units[Unit.mode2].setAction((byte) 15);
                        setState(1);
                        break;
                    }
                    case 1:
                        GameData.selectUp(0, 2);
                        break;
                    case 2:
                        GameData.selectDown(0, 2);
                        break;
                    case 6:
                        setState(5);
                        break;
                }
                break;
            case 13:
                handleKey2(key);
                break;
            case 14:
                confirmChoice(key);
                break;
        }
    }

    static int[] keyBuffer;
    public static String[] mapNames;
    public static final byte[][] dropTable;
    public static final short[][] spriteTable;
    static int tickCount;
    static int[][] gridValues;
    static int cursor2;
    static int levelNo;
    static Actor[] sprites;
    static boolean actionPending;

    static int questStep;
    static boolean dialogOpen;
    static int damageValue;
    static int questId;
    static boolean isBusy;
    static int mapIndex;
    static boolean isLoading;

    static boolean isPaused;


    int drawPhase;

    static int animFrame;

    static int heroIndex;

    static int cursorMax;

    static int frameTick;

    static int coinReserve;

    static boolean busy;

    static int actionCounter;

    static int animStep;

    static int counter;

    static int comboCount;

    static boolean hasSave;

    static boolean shouldRefresh;

    static int cooldown;

    public static int cursorRow;

    static int bonusPoints;

    static int selectedSlot;

    static int phase;

    static int currentEvent;

    static int maxEquipIndex;

    static byte battleFlag;

    static byte[] bufferBytes;

    static int encounterRate;

    static int gameState;

    static boolean encounterFlag;

    static int chapterNo;

    static int screenState;

    static int attackCount;

    static int[] eventFlags;

    static boolean canBuy;

    static boolean isFullMap;

    static int nextScreen;

    static boolean dirty;

    static int activeEvent;

    static byte[] eventFlags2;

    static boolean choiceMade;

    static String dialogText;
    static String footerText;
    static int pageIndex;

    static Unit[] units;


    static boolean inTown;

    static int animState;

    static int lastPlayer;

    static int hoverIndex;
    static int dialogIndex2;

    static int shopMode;

    static boolean isRecording;

    static int lineCount;

    static String[] dialogLines;

    static int eventId;

    static boolean dialogActive;

    static int chestCount;

    static Chaser hero;

    static Monster[][] actorTable;
}
