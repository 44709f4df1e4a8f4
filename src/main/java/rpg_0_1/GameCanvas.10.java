package rpg_0_1;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas for the game's menus and screens; all navigation state is static, so one instance drives
 * everything and input handlers read and write the same fields.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static final byte[][] chargeTab;
    public static final short[][] dropTable;
    public static final short[][] mapTable;
    static Actor[] actors;
    static boolean running;
    static int frameCount;
    static int scrollY;
    static final byte[] charWidths;
    static int saveStatus;
    static boolean redraw;
    static int timer;
    static final int[] keyCodes;
    static int choiceIndex;
    static int coinReserve;
    static boolean busy;
    static int counter;
    static boolean showHelp;
    static int dialogIndex;
    static int frameRate;
    static int selectedSlot;
    static int phase;
    static int mapHeight;
    static byte battleFlag;
    static int[] itemSlots;
    static int actionCursor;
    static int menuPage;
    static int screenState;
    static int attackCount;
    static int confirmStep;
    static int nextScreen;
    static int credits;
    static int mapStep;
    static boolean dirty;
    static int activeEvent;
    static byte[] eventFlags;
    static byte cheatCode;
    static int lastChoice;
    static Unit[] units;
    static int itemCursor;
    static boolean sceneReady;
    static boolean canContinue;
    static boolean isLocked;
    static boolean hasBonus;
    static int tipIndex;
    static int difficulty2;
    int cursor;
    static int doorCount;
    static int minTurns;
    static int lastIndex;
    static int returnScreen;
    static Chaser hora;
    static int bagCount;

    /**
     * Routes a key code to the open menu page. Nothing happens while counter is non-zero. Codes 1
     * and 2 step a cursor up and down, 5 and -6 both confirm, and 6 backs out one level. mapHeight
     * holds the sub-level inside a page.
     */
    public final void onKeyInput(final int i) {
        if (counter == 0) {
            switch (menuPage) {
                case 0:
                    switch (i){
                        case -6:
                        case 5:
                            // Confirm on the top menu opens the page chosen by
                            // GameState.menuState. Each entry resets selectedSlot and mapHeight so
                            // the new page starts at its first row. State 5 has no case, so
                            // confirming on it does nothing.
                            switch (GameState.menuState) {
                                case 0:
                                    selectedSlot = 0;
                                    mapHeight = 0;
                                    setSubState(1);
                                    break;
                                case 1:
                                    selectedSlot = 0;
                                    mapHeight = 0;
                                    setMode(11);
                                    setSubState(2);
                                    break;
                                case 2:
                                    selectedSlot = (int) (0);
                                    mapHeight = 0;
                                    setSubState(3);
                                    break;
                                case 3:
                                    setPendingCode(11);
                                    // setPendingCode runs before the check, so it applies even
                                    // when the bag is empty. The page opens only if bagCount is
                                    // non-zero.
                                    if (bagCount != 0) {
                                        selectedSlot = 0;
                                        setSubState(4);
                                    }
                                    break;
                                case 4:
                                    selectedSlot = (int) (0);
                                    mapHeight = 0;
                                    setSubState(5);
                                    break;
                                case 6:
                                    mapHeight = 0;
                                    selectedSlot = 0;
                                    setSubState(7);
                                    break;
                            }
                            break;
                        case 4:
                            GameState.selectCol(6, 0);
                            break;
                        case 6:
                            selectedSlot = 0;
                            mapHeight = 0;
                            // Back leaves the menu. Progress 3 through 62 inclusive returns to
                            // screen 1; anything else returns to screen 0.
                            if (GameState.progress >= 3 && GameState.progress <= 62) {
                                screenState = 1;
                            } else {
                                screenState = 0;
                            }
                            break;
                        case 3:
                            GameState.selectRow(0, 6);
                            break;
                    }
                    break;
                case 1:
                    switch (mapHeight) {
                        case 0:
                            switch (i) {
                                case 1:
                                    // Party members are rows 0 to 2, clamped at both ends, not
                                    // wrapped.
                                    selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                                    break;
                                case 2:
                                    selectedSlot = (selectedSlot >= 2) ? 2 : selectedSlot + 1;
                                    break;
                                case -6:
                                case 5:
                                    actionCursor = 0;
                                    mapHeight = 1;
                                    break;
                                case 6:
                                    selectedSlot = 0;
                                    menuPage = 0;
                                    break;
                            }
                            break;
                        case 1:
                            switch (i) {
                                case 1:
                                    actionCursor = (actionCursor <= 0) ? 0 : actionCursor - 1;
                                    break;
                                case 2:
                                    // Five actions, 0 to 4. The same index also picks an equipment
                                    // slot and an entry of the table at line 227.
                                    actionCursor = (actionCursor >= 4) ? 4 : actionCursor + 1;
                                    break;
                                case -6:
                                case 5:
                                    dialogIndex = 0;
                                    mapHeight = 5;
                                    break;
                                case 6:
                                    mapHeight = 0;
                                    break;
                            }
                            break;
                        case 2:
                            switch (i) {
                                case 1:
                                    itemCursor = (itemCursor <= 0) ? 0 : itemCursor - 1;
                                    break;
                                case 2:
                                    // With an empty bag the cursor stays at 0, so bagCount - 1
                                    // never makes it -1.
                                    if (bagCount == 0) {
                                        itemCursor = 0;
                                    } else {
                                        itemCursor = (itemCursor >= bagCount - 1) ? (bagCount - 1) : itemCursor + 1;
                                    }
                                    break;
                                case -6:
                                case 5:
                                    // Slots holding -1 are empty and cannot be opened.
                                    if (itemSlots[itemCursor] != -1) {
                                        confirmStep = 0;
                                        mapHeight = 3;
                                    }
                                    break;
                                case 6:
                                    mapHeight = 1;
                                    break;
                            }
                            break;
                        case 3:
                            switch (i) {
                                case 1:
                                    confirmStep = (confirmStep <= 0) ? 0 : confirmStep - 1;
                                    break;
                                case 2:
                                    confirmStep = (confirmStep >= 2) ? 2 : confirmStep + 1;
                                    break;
                                case -6:
                                case 5:
                                    if (confirmStep == 0) {
                                        // Column 4 of the slot's actorSlots row is compared with
                                        // the member's money, so the swap only happens if money
                                        // covers it. Otherwise mapHeight 4 shows a notice, and any
                                        // key returns to the list.
                                        if (units[selectedSlot].money >= Chaser.actorSlots[itemSlots[itemCursor]][4]) {
                                            swapItem();
                                        } else {
                                            mapHeight = 4;
                                        }
                                    } else if (confirmStep == 1) {
                                        // Second option: release the slot's effect and mark it
                                        // empty (-1) before going back to the list.
                                        Chaser.releaseEffect(itemSlots[itemCursor], Chaser.actorSlots[itemSlots[itemCursor]][1]);
                                        itemSlots[itemCursor] = -1;
                                        mapHeight = 2;
                                    } else {
                                        mapHeight = 2;
                                    }
                                    break;
                                case 6:
                                    mapHeight = 2;
                                    break;
                            }
                            break;
                        case 4:
                            if (i != 0) {
                                mapHeight = 2;
                            }
                            break;
                        case 5:
                            switch (i) {
                                case 1:
                                    dialogIndex = (dialogIndex <= 0) ? 0 : dialogIndex - 1;
                                    break;
                                case 2:
                                    dialogIndex = (dialogIndex >= 2) ? 2 : dialogIndex + 1;
                                    break;
                                case -6:
                                case 5:
                                    // Maps actionCursor to an action code. Action 0 never uses
                                    // this table; it uses selectedSlot + 8 instead, so each member
                                    // gets its own code, 8 to 10.
                                    byte soh[] = {8, 5, 6, 7, 4};
                                    if (dialogIndex == 0) {
                                        itemCursor = 0;
                                        if (actionCursor != 0) {
                                            startAction(soh[actionCursor]);
                                        } else {
                                            startAction(selectedSlot + 8);
                                        }
                                        mapHeight = 2;
                                    } else if (dialogIndex == 1) {
                                        // Unequip: -1 in the equipment slot means empty. The 11
                                        // bytes after the five slots are copied first, because
                                        // applyItemEffect may change the row before they are
                                        // moved.
                                        byte mp = Chaser.equipment[selectedSlot][actionCursor];
                                        if (mp != -1) {
                                            // the 11 bytes after the first five slots travel with slot 0
                                            byte[] mp_ = new byte[11];
                                            System.arraycopy(Chaser.equipment[selectedSlot], 5, mp_, 0, 11);
                                            applyItemEffect(soh[actionCursor], -1, mp, selectedSlot);
                                            // Slot 0 needs a free actor slot so its trailing bytes
                                            // can go with it. If the bag is full, only a message
                                            // is logged and the item stays equipped. Its effect
                                            // has already been removed by applyItemEffect at this
                                            // point.
                                            if (actionCursor == 0) {
                                                int freeSlot = Chaser.findFreeSlot();
                                                if (freeSlot != -1) {
                                                    Chaser.addItem(mp, GameState.itemData[mp][1], GameState.itemData[mp][2], GameState.itemData[mp][GameState.itemData[mp].length - 1], false,
                                                            freeSlot);
                                                    // Moves each trailing byte into the new slot, from
                                                    // index 5 on, and clears it on the member, so the
                                                    // data exists in one place only.
                                                    for (int ibi = 0; ibi < mp_.length; ibi++) {
                                                        Chaser.actorSlots[freeSlot][5 + ibi] = mp_[ibi];
                                                        Chaser.equipment[selectedSlot][5 + ibi] = -1;
                                                    }
                                                    Chaser.equipment[selectedSlot][0] = -1;
                                                } else {
                                                    System.out.println("bei bao man");
                                                }

                                            } else {
                                                // Other slots pass -1 as the target, leaving slot
                                                // choice to addItem. The equipment slot is cleared
                                                // even if the add finds no room.
                                                Chaser.addItem(mp, GameState.itemData[mp][1], GameState.itemData[mp][2], GameState.itemData[mp][GameState.itemData[mp].length - 1], false, -1);
                                                Chaser.equipment[selectedSlot][actionCursor] = -1;
                                            }
                                        }
                                        mapHeight = 1;
                                    } else {
                                        mapHeight = 1;
                                    }
                                    break;
                                case 6:
                                    mapHeight = 1;
                                    break;
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (mapHeight) {
                        case 0:
                            switch (i) {
                                case 1:
                                    selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                                    break;
                                case 2:
                                    if (bagCount == 0) {
                                        selectedSlot = 0;
                                    } else {
                                        selectedSlot = (selectedSlot >= bagCount - 1) ? (bagCount - 1) : selectedSlot + 1;
                                    }
                                    break;
                                case -6:
                                case 5:
                                    if (itemSlots[selectedSlot] != -1) {
                                        actionCursor = 0;
                                        mapHeight = 1;
                                    }
                                    break;
                                case 6:
                                    selectedSlot = 0;
                                    menuPage = 0;
                                    break;
                            }
                            break;
                        case 1:
                            switch (i) {
                                case 1:
                                    actionCursor = (actionCursor <= 0) ? 0 : actionCursor - 1;
                                    break;

                                case 2:
                                    actionCursor = (actionCursor >= 2) ? 2 : actionCursor + 1;
                                    break;

                                case -6:
                                case 5:
                                    if (actionCursor == 0) {
                                        final int soh[];
                                        // Column 1 of effectSlots is the item kind. Kinds below 4
                                        // go to a member picker. Kind 13 opens the special page
                                        // only when activeEvent indexes a valid dropTable row.
                                        // Every other kind shows a notice (mapHeight 3).
                                        if ((soh = Chaser.effectSlots[itemSlots[selectedSlot]])[1] < 4) {
                                            itemCursor = 0;
                                            mapHeight = 2;
                                        } else {
                                            if (soh[1] == 13) {
                                                if (activeEvent < dropTable.length) {
                                                    coinReserve = 0;
                                                    itemCursor = 0;
                                                    mapHeight = 4;
                                                } else {
                                                    itemCursor = 0;
                                                    mapHeight = 3;
                                                }
                                            } else {
                                                itemCursor = 0;
                                                mapHeight = 3;
                                            }
                                        }
                                    } else if (actionCursor == 1) {
                                        // Kind 12 cannot be discarded and shows a locked notice
                                        // (mapHeight 5). Any other kind is released, and the bag
                                        // slot is emptied once the count in column 4 drops below
                                        // 1.
                                        if (Chaser.effectSlots[itemSlots[selectedSlot]][1] != 12) {
                                            Chaser.releaseEffect(itemSlots[selectedSlot], Chaser.effectSlots[itemSlots[selectedSlot]][1]);
                                            if (Chaser.effectSlots[itemSlots[selectedSlot]][4] < 1) {
                                                itemSlots[selectedSlot] = -1;
                                            }
                                            actionCursor = 0;
                                            mapHeight = 0;
                                        } else {
                                            mapHeight = 5;
                                        }
                                    } else {
                                        actionCursor = 0;
                                        mapHeight = 0;
                                    }
                                    break;
                                case 6:
                                    actionCursor = 0;
                                    mapHeight = 0;
                                    break;
                            }
                            break;
                        case 2:
                            switch (i) {
                                case 1:
                                    itemCursor = (itemCursor <= 0) ? 0 : itemCursor - 1;
                                    break;
                                case 2:
                                    itemCursor = (itemCursor >= 2) ? 2 : itemCursor + 1;
                                    break;
                                case -6:
                                case 5:
                                    if (itemSlots[selectedSlot] != -1) {
                                        final int soh[];
                                        // Kinds 13 to 15 (column 2) do nothing on this page. Only
                                        // kinds below 4 are used on the member at itemCursor.
                                        switch ((soh = Chaser.effectSlots[itemSlots[selectedSlot]])[2]) {
                                            case 13:
                                            case 14:
                                            case 15:
                                                break;

                                            default:
                                                if (soh[2] < 4) {
                                                    // Kind 3 adds itemData column 4 to hp, capped at
                                                    // maxHp. For example, hp 90 + 30 with maxHp 100
                                                    // gives 100.
                                                    if (soh[1] == 3) {
                                                        units[itemCursor].hp += GameState.itemData[soh[0]][4];
                                                        if (units[itemCursor].hp >= units[itemCursor].maxHp) {
                                                            units[itemCursor].hp = units[itemCursor].maxHp;
                                                        }
                                                    } else {
                                                        System.out.println("blood   and   anger........................");
                                                        // Other kinds add column 4 to mp and column 5 to
                                                        // exp, but only when mp is non-zero. Both are then
                                                        // capped at their maximums.
                                                        if (units[itemCursor].mp != 0) {
                                                            units[itemCursor].mp += GameState.itemData[soh[0]][4];
                                                            units[itemCursor].exp += GameState.itemData[soh[0]][5];
                                                        } else {
                                                            System.out.println("zzenme ban ..................");
                                                        }
                                                        if (units[itemCursor].mp >= units[itemCursor].maxMp) {
                                                            units[itemCursor].mp = units[itemCursor].maxMp;
                                                        }
                                                        if (units[itemCursor].exp >= units[itemCursor].maxExp) {
                                                            units[itemCursor].exp = units[itemCursor].maxExp;
                                                        }
                                                    }
                                                    // The item is used up even when mp was zero and
                                                    // nothing was added.
                                                    Chaser.releaseEffect(itemSlots[selectedSlot], soh[1]);
                                                    if (Chaser.effectSlots[itemSlots[selectedSlot]][4] < 1) {
                                                        itemSlots[selectedSlot] = -1;
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                    break;

                                case 6:
                                    itemCursor = 0;
                                    actionCursor = 0;
                                    mapHeight = 0;
                                    break;
                            }
                            break;
                        case 3:
                            if (i != 0) {
                                mapHeight = 0;
                            }
                            break;
                        case 4:
                            // This page waits until coinReserve reaches charWidths.length, working
                            // as a frame countdown. Only after that does it teleport.
                            if (coinReserve < charWidths.length) {
                                break;
                            }
                            // The effect row is read before restoreState and loadChapter, so
                            // releasing it below uses the slot chosen before the reload.
                            final int effect[] = Chaser.effectSlots[itemSlots[selectedSlot]];
                            SceneManager.restoreState();
                            GameState.loadChapter();

                            // Progress is saved first so the screen choice at line 437 uses the
                            // value from before the jump. The reset puts the chaser at a fixed
                            // start point, 380, 400.
                            int pp = GameState.progress;
                            GameState.progress = 1;
                            hora.x = 380;
                            hora.y = 400;
                            Chaser.releaseEffect(itemSlots[selectedSlot], effect[1]);
                            if (effect[4] < 1) {
                                itemSlots[selectedSlot] = -1;
                            }

                            selectedSlot = 0;
                            mapHeight = 0;
                            handleKey(4);
                            // Returns to screen 0 only if the old progress was already 1.
                            screenState = pp != 1 ? 1 : 0;
                            pushScreen(0);
                            break;
                        case 5:
                            switch (i) {
                                case 5:
                                case 6:
                                    itemCursor = 0;
                                    actionCursor = 0;
                                    mapHeight = 0;
                                    break;
                            }
                            break;
                    }
                    break;
                case 3:
                    if (mapHeight == 0) {
                        switch (i) {
                            case 1:
                                selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                                break;
                            case 2:
                                selectedSlot = (selectedSlot >= 2) ? 2 : selectedSlot + 1;
                                break;
                            case -6:
                            case 5:
                                mapHeight = 1;
                                break;
                            case 6:
                                selectedSlot = 0;
                                menuPage = 0;
                                break;
                        }
                    }
                    else {
                        switch (i) {
                            case 6:
                                mapHeight = 0;
                                break;
                        }
                    }
                    break;
                case 4:
                    switch (i) {
                        case 1:
                            selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                            break;
                        case 2:
                            if (bagCount == 0) {
                                selectedSlot = 0;
                            } else {
                                selectedSlot = (selectedSlot >= bagCount - 1) ? (bagCount - 1) : selectedSlot + 1;
                            }
                            break;
                        case 6:
                            selectedSlot = 0;
                            menuPage = 0;
                            break;
                    }
                    break;
                case 5:
                    int maxIndex[];
                    if (mapHeight == 0) {
                        switch (i) {
                            case 1:
                                selectedSlot = (selectedSlot <= 0) ? 0 : selectedSlot - 1;
                                break;
                            case 2:
                                selectedSlot = (selectedSlot >= 2) ? 2 : selectedSlot + 1;
                                break;
                            case -6:
                            case 5:
                                mapHeight = 1;
                                break;
                            case 6:
                                selectedSlot = 0;
                                menuPage = 0;
                                break;
                        }

                    } else {
                        // Each member's skill list runs from 0 to skillLevel - 1. The cursor wraps
                        // at both ends; for example, with skillLevel 3 it goes 2 to 0 on down.
                        maxIndex = new int[]{
                                units[0].skillLevel - 1,
                                units[1].skillLevel - 1,
                                units[2].skillLevel - 1
                        };
                        switch (i) {
                            case 1:
                                cursor = cursor != 0 ? cursor - 1 : maxIndex[selectedSlot];
                                break;
                            case 2:
                                cursor = cursor != maxIndex[selectedSlot] ? cursor + 1 : 0;
                                break;
                            case 6:
                                mapHeight = 0;
                                cursor = 0;
                                break;
                        }
                    }
                    break;
                case 6:
                    break;
                case 7:
                    if (mapHeight == 0) {
                        switch (i) {
                            case 1:
                                cursor = (cursor != 0) ? cursor - 1 : 0;
                                break;
                            case 2:
                                cursor = (cursor != 4) ? cursor + 1 : 4;
                                break;

                            case -6:
                            case 5:
                                selectedSlot = 0;
                                if (cursor == 0) {
                                    // New-save and load pages start from a fresh 8-entry party
                                    // list when the current party is not ready.
                                    if (!GameState.isPartyReady()) {
                                        GameState.partyIds = new int[8];
                                    }
                                    mapHeight = 1;
                                    saveStatus = 0;
                                } else if (cursor == 1) {
                                    if (!GameState.isPartyReady()) {
                                        GameState.partyIds = new int[8];
                                    }
                                    mapHeight = 2;
                                    saveStatus = 0;
                                } else if (cursor == 2) {
                                    mapHeight = 3;
                                } else if (cursor == 3) {
                                    mapHeight = 4;
                                } else {
                                    // Quit to title: clears menu state, chapter flags (13
                                    // chapters), and every equipment slot to -1 before
                                    // handleKey(3).
                                    GameState.menuState = 0;
                                    cursor = 0;
                                    mapStep = 0;
                                    difficulty2 = 2;
                                    GameState.progress = 0;
                                    GameState.chapterFlags = new int[13];

                                    for (int n = 0; n < Chaser.equipment.length; n++) {
                                        for (int nn = 0; nn < Chaser.equipment[n].length; nn++) {
                                            Chaser.equipment[n][nn] = -1;
                                        }
                                    }

                                    handleKey(3);
                                }
                                break;
                            case 6:
                                menuPage = 0;
                                cursor = 0;
                                mapHeight = 0;
                                selectedSlot = 0;
                                break;
                        }
                    } else if (mapHeight == 1) {
                        if (saveStatus == 0) {
                            switch (i) {
                                case 1:
                                    // Four save slots, 0 to 3, clamped at both ends.
                                    selectedSlot = (selectedSlot != 0) ? --selectedSlot : 0;
                                    break;
                                case 2:
                                    selectedSlot = (selectedSlot != 3) ? ++selectedSlot : 3;
                                    break;
                                case -6:
                                case 5:
                                    // Outcomes: 3 means busy, 2 means no space or no free slot, 1
                                    // means saved after resetScene.
                                    if (!busy) {
                                        if (!(GameState.hasSpace(selectedSlot) && GameState.hasFreeSlot(selectedSlot))) {
                                            saveStatus = 2;
                                        } else {
                                            resetScene();
                                            saveStatus = 1;
                                        }
                                    } else {
                                        saveStatus = 3;
                                    }

                                    cursor = 0;
                                    break;
                                case 6:
                                    mapHeight = 0;
                                    selectedSlot = 0;
                                    saveStatus = 0;
                                    setSubState(7);
                                    break;
                            }
                        } else if (i != 0) {
                            // The result notice closes only once the party is ready again.
                            if (GameState.isPartyReady()) {
                                saveStatus = 0;
                            }
                        }
                    } else if (mapHeight == 2) {
                        if (saveStatus == 0) {
                            switch (i) {
                                case 1:
                                    selectedSlot = (selectedSlot != 0) ? --selectedSlot : 0;
                                    break;
                                case 2:
                                    selectedSlot = (selectedSlot != 3) ? ++selectedSlot : 3;
                                    break;

                                case -6:
                                case 5:
                                    loadSavedGame(selectedSlot);
                                    break;
                                case 6:
                                    mapHeight = 0;
                                    selectedSlot = 0;
                                    saveStatus = 0;
                                    setSubState(7);
                                    break;
                            }
                        } else if (i != 0) {
                            saveStatus = 0;
                        }
                    } else if (mapHeight == 3) {
                        switch (i) {
                            case -6:
                            case 5:
                                // Turning sound back on restarts the track for nextScreen.
                                if (GameState.soundOn) {
                                    GameState.soundOn = false;
                                    GameState.stopSound();
                                } else {
                                    GameState.soundOn = true;
                                    GameState.playSound(nextScreen);
                                }
                                break;
                            case 6:
                                mapHeight = 0;
                                selectedSlot = 0;
                                setSubState(7);
                                break;
                        }
                    } else if (mapHeight == 4) {
                        switch (i) {
                            case 1:
                                // The three entries wrap around, unlike the clamped lists
                                // elsewhere.
                                selectedSlot = (selectedSlot != 0) ? --selectedSlot : 2;
                                break;
                            case 2:
                                selectedSlot = (selectedSlot != 2) ? ++selectedSlot : 0;
                                break;
                            case 6:
                                mapHeight = 0;
                                selectedSlot = 0;
                                setSubState(7);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Chapter select. minTurns is the chapter index and frameRate a display row limited to 0 to 5;
     * both move together.
     */
    private void handlePartyKey(final int i) {
        switch (i) {
            case 1:
                minTurns = minTurns > 0 ? minTurns - 1 : 0;
                frameRate = frameRate > 0 ? frameRate - 1 : 0;
                break;
            case 2:
                minTurns = minTurns < GameState.chapterEnds.length - 1 ? minTurns + 1 : GameState.chapterEnds.length - 1;
                frameRate = frameRate < 5 ? frameRate + 1 : 5;
                break;
            case 5:
            case -6:
                // Locked chapters (flag 0), or the chapter already reached, are ignored.
                if (GameState.chapterFlags[minTurns] == 0 || GameState.progress == GameState.chapterEnds[minTurns]) {
                    break;
                }
                SceneManager.restoreState();
                GameState.resetChapter();

                // Progress is kept for the screen choice. Position and facing come from
                // chapterPos, three values per chapter: x, y, facing.
                int pp = GameState.progress;
                GameState.progress = GameState.chapterEnds[minTurns];
                hora.x = GameState.chapterPos[minTurns * 3];
                hora.y = GameState.chapterPos[minTurns * 3 + 1];
                hora.facing = GameState.chapterPos[minTurns * 3 + 2];
                handleKey(4);
                // Chapter 0 always returns to screen 1. Others use screen 0 only if the old
                // progress was 1.
                if (minTurns == 0) {
                    screenState = 1;
                    pushScreen(0);
                } else {
                    screenState = pp != 1 ? 1 : 0;
                    pushScreen(1);
                }
                break;
            case 6:
                // Back clears all chapter-select state and returns to the screen stored in
                // returnScreen.
                GameState.resetChapter();
                screenState = returnScreen;
                minTurns = 0;
                frameRate = 0;
                lastIndex = 0;
                returnScreen = 0;
                doorCount = 0;
                break;
        }
    }

    public final void onCommand(int command, int commandType) {
        // Commands count only when no battle and no phase is active.
        if (battleFlag == 0 && phase == 0) {
            switch (command) {
                case 6: {
                    cheatCode = 0;
                    pushScreen(16);
                    break;
                }
                case 7: {
                    // Screen 9 opens only when continuing is allowed, the screen is 1, and credits
                    // remain.
                    if (canContinue) {
                        if (screenState == 1) {
                            if (credits > 0) {
                                choiceIndex = 0;
                                pushScreen(9);
                            }
                        }
                    }
                    break;
                }
                case -6: {
                    menuPage = 0;
                    GameState.menuState = 0;
                    selectedSlot = 0;
                    choiceIndex = 0;

                    // counter = 1 blocks onKeyInput until it is cleared. When the active event
                    // charges by item (type 1), attackCount becomes the stock of the matching
                    // item. If several slots match, the last one wins.
                    counter = 1;
                    if (activeEvent < dropTable.length) {
                        for (int n = 0; n < Chaser.effectSlots.length; n++) {
                            if (chargeTab[activeEvent][0] == 1) {
                                if (Chaser.effectSlots[n][0] == chargeTab[activeEvent][1]) {
                                    attackCount = Chaser.effectSlots[n][4];
                                }
                            }
                        }
                    }
                    pushScreen(2);
                    break;
                }
                default: {
                    hora.onAction(commandType);
                    break;
                }
            }

            // The dirty flag is handled once per non-zero command. Event flag 8 = 2 with flag 9 =
            // 0 then loads map 261 and opens screen 6.
            if (dirty) {
                if (screenState != 6) {
                    if (command != 0) {
                        dirty = false;
                        keyReleased(command);
                        if (eventFlags[8] == 2) {
                            if (eventFlags[9] == 0) {
                                loadMap(261);
                                pushScreen(6);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void onMenuKey(final int code) {
        switch (code) {
            case 1:
                lastChoice = (lastChoice != 0) ? --lastChoice : 0;
                break;
            case 2:
                lastChoice = (lastChoice != 5) ? ++lastChoice : 5;
                break;
            case 5:
            case -6: {
                // && binds tighter than ||, so each pair reads as "this option chosen and locked".
                // Option 1 always shows the tip. Option 5 needs every member's money to be 151.
                if (lastChoice == 0 && !isLocked || lastChoice == 2 && !canContinue || lastChoice == 3 && !sceneReady
                        || lastChoice == 4 && !hasBonus || lastChoice == 1
                        || lastChoice == 5 && units[1].money != 151 || lastChoice == 5 && units[0].money != 151
                        || lastChoice == 5 && units[2].money != 151) {
                    pushScreen(17);
                    tipIndex = 16;
                }
                break;

            }
            case 6: {
                tipIndex = -1;
                // Same progress range as the main menu: 3 to 62 selects screen 1.
                if (GameState.progress >= 3 && GameState.progress <= 62) {
                    screenState = 1;
                } else {
                    screenState = 0;
                }
                pushScreen(screenState);
                break;
            }
        }
    }
}
