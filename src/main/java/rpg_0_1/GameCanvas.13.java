package rpg_0_1;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

// Main game canvas: runs the game loop and updates the battle, menu and screen state,
// plus helpers for unit stats, party slots and row tables.
public final class GameCanvas extends Canvas implements Runnable {
    static int[] keyBuffer;
    public static final short[][] shortTables;
    static int stepValue;
    static int[][] gridValues;
    static Actor[] sprites;
    static boolean flagActive;
    static boolean aiActive;
    static boolean flagReady;
    static boolean isPaused;
    int viewMode;
    static int offsetValue;
    static int textX;
    static int limitValue;
    static boolean flagDone;
    static int dirCount;
    static final int[] presetValues;
    static int colorIndex;
    static int frameTick;
    static int coinReserve;
    static int battleTimer;
    static boolean flagLocked;
    static int markerIndex;
    static int markerCount;
    static int counter;
    static int scoreValue;
    static boolean isPaidUnlock;
    static int hitFlash;
    static boolean fadeIn;
    static int selectIndex;
    static int targetIndex;
    public static int sharedValue;
    static int frameRate;
    static int bonusPoints;
    static int scrollValue;
    static Projectile[] heroSlots;
    static int phase;
    static Projectile[] effectSprites;
    static boolean flagBusy;
    static long timestamp;
    static int delayValue;
    static int waitValue;
    static int gapValue;
    static int[] frameBuffer;
    static byte battleFlag;
    static byte[] bufferBytes;
    static int encounterRate;
    static int gameState;
    static boolean encounterFlag;
    static int stepIndex;
    static int[] itemSlots;
    static int screenState;
    static int bonusCount;
    static int bonusStep;
    static boolean canBuy;
    static boolean isFullMap;
    static int nextScreen;
    static int credits;
    static int elapsed;
    static int activeEvent;
    static byte[] eventFlags2;
    static int bannerX;
    static Unit[] units;
    static boolean inTown;
    static byte[] levelValues;
    static int gangState;
    static boolean hasSave2;
    static boolean continueFlag;
    static int lastChoice;
    static boolean isRecording;
    static long recordTime;
    static int difficulty2;
    static final int[] colorLevels;
    int grid;
    static int resumeScreen;
    static int doorCount;
    static int minTurns;
    static int lastIndex;
    static NpcSprite[] npcSprites;
    static int mpPool;
    static int atkBonus;
    static Chaser hero;
    static Monster[][] actorTable;
    static int bagCount;

    static final void initUnitStats() {
        // eight stat bytes per unit
        byte[] defaultStats = {58, 12, 100, 7, 0, 6, 1, 1, 25, 33, 100, 2, 0, 6, 1, 1, 40, 20, 100, 5, 0, 7, 1, 1};
        for (int i = 0; i < units.length; ++i) {
            // Each unit reads 8 bytes starting at i * 8, so the table covers exactly three units;
            // a fourth unit would read past the 24 bytes and throw ArrayIndexOutOfBoundsException.
            units[i].baseAttack = defaultStats[i * 8];
            // Attack and defense both start from the same byte, offset 0. For unit 1 that gives 25
            // for each.
            units[i].baseDefense = defaultStats[i * 8];
            // Offset 1 feeds both exp and expBase, so every unit begins with exp equal to its base
            // value.
            units[i].exp = defaultStats[i * 8 + 1];
            units[i].expBase = defaultStats[i * 8 + 1];
            // With hasSave2 set, power and guard start at double the table value. For unit 0 that
            // is 100 * 2 = 200.
            if (hasSave2) {
                units[i].power = defaultStats[i * 8 + 2] * 2;
                units[i].guard = defaultStats[i * 8 + 2] * 2;
            } else {
                units[i].power = defaultStats[i * 8 + 2];
                units[i].guard = defaultStats[i * 8 + 2];
            }

            units[i].evade = defaultStats[i * 8 + 3];
            units[i].magic = defaultStats[i * 8 + 4];
            units[i].speedStat = defaultStats[i * 8 + 5];
            units[i].hp = defaultStats[i * 8 + 6];
            units[i].skillLevel = defaultStats[i * 8 + 7];

        }
    }

    static final int findFreeItemSlot() {
        for (int i = 0; i < itemSlots.length; i++) {
            if (itemSlots[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    static final int countDeadUnits() {
        int count = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i].state == 8) {
                count++;
            }
        }
        return count;
    }

    static final int getAttackPower() {
        int power = sprites[GameData.heroIndex].attack;
        switch (sprites[GameData.heroIndex].typeId) {
            case 11: // '\013'
            case 18: // '\022'
                // Types 11 and 18 deal double the base attack.
                power *= 2;
                break;
        }
        return power;
    }

    static final int getOffsetX() {
        int offset = sprites[GameData.heroIndex].height / 2;
        switch (bonusPoints) {
            case 1: // '\001'
                if (sprites[GameData.heroIndex].typeId != 19) {
                    offset = 0;
                } else {
                    offset = -offset;
                }
                break;
            case 2: // '\002'
                if (GameData.heroIndex == 0) {
                    switch (sprites[GameData.heroIndex].typeId) {
                        case 14: // '\016'
                        case 15: // '\017'
                            offset = -offset;
                            break;
                        case 28: // '\034'
                            // For type 28 with half-height h, the offset is 10 - 2h. For example,
                            // h = 12 gives -14.
                            offset = 10 - 2 * offset;
                            break;
                    }
                }
                break;
            case 3: // '\003'
                if (GameData.heroIndex == 0) {
                    offset = -offset;
                    break;
                }
                if (GameData.heroIndex == 1) {
                    offset = -offset;
                } else {
                    // For heroes other than 0 and 1, the offset is tripled, so a half-height of 8
                    // becomes 24.
                    offset += 2 * offset;
                }
                break;
        }
        return offset;
    }

    static final boolean isPartyMember(int typeId) {
        // Only the first bonusPoints - hitCount party ids are searched. A zero or negative count
        // always gives false.
        int maxChar = bonusPoints - Actor.hitCount;
        for (int i = 0; i < maxChar; i++) {
            if (typeId == GameData.partyIds[i]) {
                return true;
            }
        }
        return false;
    }

    static final int getBonusFor(int typeId, int type) {
        int bonus = 0;
        if (bonusPoints == 1) {
            if (Actor.activeIndex == 2) {
                switch (typeId) {
                    case 11: // '\013'
                    case 12: // '\f'
                    case 13: // '\r'
                    case 14: // '\016'
                    case 16: // '\020'
                    case 18: // '\022'
                    case 19: // '\023'
                    case 25: // '\031'
                    case 26: // '\032'
                    case 28: // '\034'
                        bonus = 20;
                        break;
                }
            }
        } else if (bonusPoints == 2) {
            if (type == 0) {
                if (Actor.activeIndex == 0) {
                    bonus = 20;
                } else if (Actor.activeIndex == 1) {
                    bonus = 0;
                } else {
                    bonus = 20;
                }
            } else if (Actor.activeIndex == 0) {
                bonus = 3;
            } else if (Actor.activeIndex == 1) {
                bonus = 0;
            } else {
                bonus = 5;
            }
        } else if (type == 0) {
            if (Actor.activeIndex == 2 && typeId != 15) {
                bonus = 15;
            }
        } else if (type == 1) {
            if (Actor.activeIndex == 0) {
                if (typeId != 15) {
                    bonus = 20;
                }
            } else if (Actor.activeIndex == 2 && typeId != 15) {
                bonus = 20;
            }
        }
        return bonus;
    }

    // Splits on '&'; each field must be terminated by '&'.
    static final String[] splitFields(String domain) {
        try {
            Vector vector = new Vector();
            int start = 0;
            for (int i = 0; i < domain.length(); i++) {
                if (domain.charAt(i) == '&') {
                    vector.addElement(domain.substring(start, i));
                    start = i + 1;
                }
            }

            // A string with no '&' gives an empty array, not null.
            String fields[] = new String[vector.size()];
            vector.copyInto(fields);
            return fields;
        } catch (Exception e) {
            System.out.println("retunStr error  = " + e);
        }
        return null;
    }

    final void resetSession() {
        GameData.menuIndex = 0;

        grid = 0;
        elapsed = 0;

        difficulty2 = 2;

        GameData.saveOffset = 0;
        GameData.levelSlots = new int[13];

        for (int i = 0; i < Chaser.tileFlags.length; i++) {
            for (int j = 0; j < Chaser.tileFlags[i].length; j++) {
                Chaser.tileFlags[i][j] = -1;
            }
        }

        continueFlag = false;

        lastChoice = -1;
    }

    static final int findFreeByteSlot() {
        for (int i = 0; i < bufferBytes.length; i++) {
            if (bufferBytes[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    public final void run() {
        // The loop runs until nextScreen is -1, and then the MIDlet quits.
        while (nextScreen != -1) {
            try {
                // Each frame targets at least 50 ms, about 20 frames per second, by busy-waiting
                // after repaint. A slow frame simply runs long and is never shortened.
                long startTime = System.currentTimeMillis() + 50L;

                this.handleInput();
                this.tick();
                this.repaint();
                this.serviceRepaints();
                while (startTime > System.currentTimeMillis()) {
                }
            } catch (Exception e) {
                System.out.println(" run er : " + e);
            }
        }
        GameMIDlet.quit();
    }

    static final boolean hasActiveEntity() {
        for (int i = 0; i < bonusPoints; i++) {
            if (sprites[i].active && sprites[i].hp != 0) {
                return true;
            }
        }
        for (int i = 0; i < effectSprites.length; i++) {
            if (effectSprites[i].active) {
                return true;
            }
        }
        for (int i = 0; i < units.length; i++) {
            if (units[i].active && units[i].state != 0 && units[i].state != 8) {
                return true;
            }
        }
        return false;
    }

    static final void collectByType(int targetType) {
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = -1;
        }
        bagCount = 0;

        // bagCount counts every match, even when itemSlots is full, so it can exceed the number of
        // slots actually stored.
        for (int i = 0; i < Chaser.actorSlots.length; i++) {
            if (Chaser.actorSlots[i][1] == targetType) {
                int index = findFreeItemSlot();
                if (index != -1) {
                    itemSlots[index] = i;
                }
                bagCount++;
            }
        }

    }

    static final void advanceAttack() {
        GameData.activeUnit = Unit.mode2;
        inTown = false;
        switch (Unit.mode2) {
            case 0: // '\0'
                // Unit thresholds are stored in groups of eight stages: unit 1 uses offset 8 and
                // unit 2 uses offset 16.
                if (units[Unit.mode2].exp >= levelValues[GameData.stageIndex]) {
                    if (GameData.stageIndex > 3) {
                        units[Unit.mode2].setAction((byte) 11);
                        setState(1);
                    } else {
                        setState(9);
                    }
                } else {
                    gameState = 11;
                }
                break;
            case 1: // '\001'
                if (units[1].exp >= levelValues[GameData.stageIndex + 8]) {
                    switch (GameData.stageIndex) {
                        case 2: // '\002'
                        case 4: // '\004'
                        case 6: // '\006'
                        case 7: // '\007'
                            GameData.skipTurn = true;
                            aiActive = true;
                            units[1].setAction((byte) 11);
                            setState(1);
                            break;
                        default:
                            if (isFightScreen()) {
                                commitAction();
                            } else {
                                setState(4);
                            }
                            break;
                    }
                } else {
                    gameState = 11;
                }
                break;
            case 2: // '\002'
                if (units[2].exp >= levelValues[GameData.stageIndex + 16]) {
                    if (GameData.stageIndex == 3 || GameData.stageIndex == 7) {
                        inTown = true;
                    }
                    switch (GameData.stageIndex) {
                        case 1: // '\001'
                            if (isFightScreen()) {
                                commitAction();
                            } else {
                                setState(4);
                            }
                            break;
                        case 4: // '\004'
                        case 5: // '\005'
                        case 6: // '\006'
                        case 7: // '\007'
                            GameData.skipTurn = true;
                            units[2].setAction((byte) 11);
                            setState(1);
                            break;
                        default:
                            setState(9);
                            break;
                    }
                } else {
                    gameState = 11;
                }
                break;
        }
    }

    static final void commitAction() {
        Actor.target = GameData.heroIndex;
        switch (Unit.mode2) {
            case 0: // '\0'
                // The unit is placed at the hero's x minus the attack power, and offset vertically
                // by getOffsetX.
                units[0].moveTo(sprites[GameData.heroIndex].posX - getAttackPower(), sprites[GameData.heroIndex].posY + getOffsetX());
                units[0].heroSlot = GameData.heroIndex;
                GameData.skipTurn = false;
                if (Unit.pendingAction == 11) {
                    units[0].setAction((byte) 11);
                    break;
                }
                if (Unit.pendingAction == 9) {
                    aiActive = true;
                    GameData.activeUnit = 0;
                    gangState = 2;
                    units[0].setAction((byte) 9);
                    break;
                }
                units[0].setAction((byte) 1);
                break;
            case 1: // '\001'
                units[1].heroSlot = GameData.heroIndex;
                GameData.skipTurn = false;
                if (Unit.pendingAction == 11) {
                    aiActive = true;
                    units[1].setAction((byte) 11);
                    break;
                }
                if (Unit.pendingAction == 9) {
                    aiActive = true;
                    GameData.activeUnit = 1;
                    gangState = 2;
                    units[1].setAction((byte) 13);
                    break;
                }
                units[1].setAction((byte) 13);
                break;
            case 2: // '\002'
                GameData.skipTurn = false;
                units[2].heroSlot = GameData.heroIndex;
                if (Unit.pendingAction == 11) {
                    units[2].setAction((byte) 11);
                    break;
                }
                if (Unit.pendingAction == 9) {
                    aiActive = true;
                    GameData.activeUnit = 2;
                    GameData.skipTurn = true;
                    units[2].setAction((byte) 9);
                    break;
                }
                units[2].setAction((byte) 10);
                break;
        }

        setState(1);
    }

    static final void collectSlots(int typeId) {
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = -1;
        }
        bagCount = 0;

        // A typeId of -1 collects every occupied effect slot. Any other value collects only slots
        // whose type field matches it.
        for (int i = 0; i < Chaser.effectSlots.length; i++) {
            if (Chaser.effectSlots[i][0] != -1) {

                int index = findFreeItemSlot();
                if (typeId == -1) {
                    if (index != -1) {
                        itemSlots[index] = i;
                    }
                    bagCount++;
                } else if (Chaser.effectSlots[i][1] == typeId) {
                    if (index != -1) {
                        itemSlots[index] = i;
                    }
                    bagCount++;
                }
            }

        }

    }

    static final void collectOthers(int typeId) {
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = -1;
        }
        bagCount = 0;

        // Slots whose column 0 holds -1 are empty and skipped. bagCount can exceed the number of
        // indices stored, as in collectByType.
        for (int i = 0; i < Chaser.effectSlots.length; i++) {
            if (Chaser.effectSlots[i][0] != -1) {
                int index = findFreeItemSlot();

                if (Chaser.effectSlots[i][1] != typeId) {
                    if (index != -1) {
                        itemSlots[index] = i;
                    }
                    bagCount++;
                }
            }

        }

    }

    final void buildRows() {
        int count = 0;
        if (hero != null) {
            setRow(count, 1, 0, hero.amount);
            count++;
        }

        // actorTable[1] is indexed with the length of actorTable[0], so it must be at least as
        // long.
        for (int i = 0; i < actorTable[0].length; i++) {
            if (actorTable[0][i].active) {
                setRow(count, 2, i, actorTable[0][i].amount);
                count++;
            }
            if (actorTable[1][i].active) {
                setRow(count, 3, i, actorTable[1][i].amount);
                count++;
            }
        }

        if (screenState != 10 && screenState != 11 && npcSprites != null) {
            for (int i = 0; i < npcSprites.length; i++) {
                if (npcSprites[i] != null && npcSprites[i].active) {
                    // NPC rows sort by amount minus height. Rows 10 and 11 leave NPCs out of the
                    // list.
                    setRow(count, 4, i, npcSprites[i].amount - npcSprites[i].height);
                    count++;
                }
            }
        }
        // Only the first count rows of gridValues are valid, and gridValues must have room for
        // every active entry.
        sortEntries(count);
    }

    final void setRow(int row, int type, int index, int y) {
        gridValues[row][0] = type;
        gridValues[row][1] = index;
        gridValues[row][2] = y;
    }

    static final void setBonusValues(int step, int atk, int count, int mp) {
        bonusStep = step;
        atkBonus = atk;
        bonusCount = count;
        mpPool = mp;
    }

    static final void markTime() {
        recordTime = System.currentTimeMillis();
    }

    public final void showNotify() {
        if (screenState == 18 || screenState == 17 || gameState == 14 || gameState == 13) {
            // On return from screens 17 or 18, or game states 13 or 14, the saved resumeScreen is
            // restored.
            nextScreen = resumeScreen;
            GameData.restoreScreen(resumeScreen);
        }
    }

    static final boolean anyNpcTouching() {
        if (npcSprites != null) {
            for (int i = 0; i < npcSprites.length; i++) {
                // Every entry is dereferenced without a null check, so the array must hold no null
                // elements.
                if ((npcSprites[i].kindId == 0 || npcSprites[i].kindId == 5 || npcSprites[i].kindId == 13) && npcSprites[i].touching) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    protected final void tick() {
        try {
            updateFade();
            switch (nextScreen) {
                case 0: // '\0'
                    tickIdle();
                    break;
                case 4: // '\004'
                    updateScreen();
                    break;
                case 5: // '\005'
                case 9: // '\t'
                    updateBattle();
                    break;
                case 7: // '\007'
                    advanceFade();
                    break;
            }
        } catch (Exception e) {
            System.out.println("update error , ex = " + e);
        }
    }

    static final void updateActors() {
        for (int i = 0; i < units.length; i++) {
            if (units[i].active) {
                units[i].update2();
            }
        }
        for (int i = 0; i < bonusPoints; i++) {
            if (sprites[i].active) {
                sprites[i].update(i);
            }
        }
    }

    static final void updateHeroSlots() {
        if (heroSlots != null) {
            for (int i = 0; i < heroSlots.length; i++) {
                if (heroSlots[i] != null) {
                    if (heroSlots[i].active) {
                        heroSlots[i].update();
                        // release the slot once the linked sprite is gone
                        if (heroSlots[i].linkedSlot != -1 && !sprites[heroSlots[i].linkedSlot].active) {
                            heroSlots[i].active = false;
                            sprites[heroSlots[i].linkedSlot].linkFlag = 0;
                            heroSlots[i].linkedSlot = -1;
                        }
                    } else if (heroSlots[i].linkedSlot != -1) {
                        sprites[heroSlots[i].linkedSlot].linkFlag = 0;
                        heroSlots[i].linkedSlot = -1;
                    }
                }
            }
        }
    }

    static final void updateEffects() {
        // The last three effect sprites are never animated by this loop, so only slots below
        // length - 3 advance on their own.
        for (int i = 0; i < effectSprites.length - 3; i++) {
            if (effectSprites[i].active) {
                effectSprites[i].animate();
            }
        }
    }

    final void updateFade() {
        // The fade steps 15 per frame, taking 17 frames from 0 to 255. Flag 1 becomes 2 at full
        // brightness, and flag 3 then fades back to 0.
        if (battleFlag > 0) {
            if (fadeIn) {
                dirCount += 15;
                if (dirCount >= 255) {
                    dirCount = 255;
                    if (this.battleFlag != 3) {
                        this.battleFlag = 2;
                    }
                    if (this.battleFlag == 3) {
                        fadeIn = false;
                        isPaused = true;
                    }
                }
            }
            if (isPaused) {
                dirCount -= 15;
                if (dirCount <= 0) {
                    dirCount = 0;
                    isPaused = false;
                    counter = 0;
                    this.battleFlag = 0;
                    // After fade-out, the pending event is retried. If event 12 is 2 and event 13
                    // is 0, map 38 is loaded.
                    if (activeEvent < eventFlags2.length) {
                        canTrigger(activeEvent, -1);
                        if (eventFlags2[12] == 2) {
                            if (eventFlags2[13] == 0) {
                                loadMap(38);
                                pushScreen(6);
                            }
                        }
                    }
                }
            }
            // The pixel buffer is rebuilt on every frame while a fade is active.
            this.frameBuffer = createBlankPixels(240, 320, dirCount);
        }
    }

    static final void updateBattleEnd() {
        // The counter is compared before the increment, so it climbs to 6 and then restarts at 0,
        // a cycle of seven ticks.
        if (counter++ > 5) {
            counter = 0;
        }
        battleTimer++;
        int index;
        if (isFullMap) {
            // With a full map, effects are placed at ticks 1, 7 and 13 at y 90, 125 and 162. A
            // tick with no free slot skips its effect and does not retry.
            if (battleTimer == 1) {
                index = findFreeSlot();
                if (index != -1) {
                    effectSprites[index].place(120 + GameData.effectOffsetX, 90 + GameData.effectOffsetY, 7);
                }
            } else if (battleTimer == 7) {
                index = findFreeSlot();
                if (index != -1) {
                    effectSprites[index].place(120 + GameData.effectOffsetX, 125 + GameData.effectOffsetY, 7);
                }
            } else if (battleTimer == 13) {
                index = findFreeSlot();
                if (index != -1) {
                    effectSprites[index].place(120 + GameData.effectOffsetX, 162 + GameData.effectOffsetY, 7);
                }
            }
        }
        // At tick 80, if every unit's hp is at or below its startLevel, the end phase starts, but
        // only when phase is still 0. Otherwise encounterRate moves from 0 to 1.
        if (battleTimer == 80) {
            if (units[0].hp <= units[0].startLevel && units[1].hp <= units[1].startLevel && units[2].hp <= units[2].startLevel) {
                if (phase == 0) {
                    canBuy = false;
                    phase = 8;
                    frameTick = 0;
                    counter = 0;
                }
            } else if (encounterRate == 0) {
                encounterRate = 1;
            }
        }
        // Once encounterRate is 2, only the tick-170 check runs, and the tick-130 branch below is
        // skipped.
        if (encounterRate == 2) {
            if (canBuy && battleTimer == 170) {
                canBuy = false;
                phase = 8;
                frameTick = 0;
                counter = 0;
            }
            return;
        }
        // At tick 130, any active hero pushes the ending out to tick 170 by setting encounterRate
        // to 2. With no hero active the end phase starts at once.
        if (canBuy && battleTimer == 130) {
            if (anyHeroActive()) {
                if (encounterRate != 2) {
                    encounterRate = 2;
                }
                return;
            }
            canBuy = false;
            phase = 8;
            frameTick = 0;
            counter = 0;
        }
    }

    public final void updateScreen() {
        switch (screenState) {
            case 0: // '\0'
            case 1: // '\001'
            case 10: // '\n'
            case 12: // '\f'
            case 13: // '\r'
                updateWorld();
                break;
            case 2: // '\002'
                updateGameMenu();
                break;
            case 3: // '\003'
                processScript();
                break;
            case 4: // '\004'
                updateIntro();
                break;
            case 5: // '\005'
                if (battleFlag == 2) {
                    handleKey(3);
                    elapsed = 0;
                    GameData.saveBuffer = null;
                    GameData.saveOffset = 0;
                    System.gc();
                }
                break;
            case 6: // '\006'
                drawMarkers();
                break;
            case 8: // '\b'
                updateScrollOffset();
                break;
            case 9: // '\t'
                if (encounterFlag) {
                    loadMap(229);
                    pushScreen(6);
                }
                // Credits fall by one on every even frameTick, with a floor of 5. Reaching that
                // floor switches to screen 1.
                if (this.frameTick % 2 == 0) {
                    credits--;
                }
                if (credits <= 5) {
                    credits = 5;
                    pushScreen(1);
                }
                break;
            case 14: // '\016'
                updateBannerScroll();
                break;
        }
        // frameTick advances only while no fade runs: 10 per frame on the menu and 2 elsewhere.
        if (battleFlag == 0) {
            if (screenState == 2) {
                this.frameTick += 10;
            } else {
                this.frameTick += 2;
            }
        }
        coinReserve++;
    }

    static final void updateBattle() {
        switch (gameState) {
            case 0: // '\0'
                updateActors();
                break;
            case 1: // '\001'
                try {
                    for (int i = 0; i < units.length; i++) {
                        if (units[i].active) {
                            if (units[i].state == 0) {
                                switch (units[i].subState) {
                                    case 0: // '\0'
                                    case 1: // '\001'
                                        // Units in state 0 with subState 0 or 1 hand control to
                                        // the player when in range, but only while some sprite is
                                        // still unhit.
                                        if (Actor.hitCount != bonusPoints
                                                && units[i].isInRange(222)) {
                                            aiActive = false;
                                            isRecording = true;
                                            Unit.mode2 = i;
                                            frameTick = 0;
                                            phase = 14;
                                            resetCounters2();
                                            setState(0);
                                        }
                                        break;
                                }
                            }
                            units[i].update2();

                        }
                    }
                    updateHeroSlots();
                    // The stage ends only when hitCount equals bonusPoints, the unit at mode2 is
                    // idle in state 0, and no hero slot is active.
                    if (Actor.hitCount == bonusPoints && units[Unit.mode2].state == 0 && allHeroesInactive()) {
                        // A paid unlock restarts at stage 0 and restores the default stats. The
                        // flag is cleared, so this happens only once.
                        if (isPaidUnlock) {
                            enterStage(0);
                            isPaidUnlock = false;
                            initUnitStats();
                        } else {
                            isFullMap = true;
                            setState(6);
                        }
                    }
                    for (int i = 0; i < bonusPoints; i++) {
                        if (sprites[i].active) {
                            sprites[i].update(i);
                        }
                    }
                    break;
                } catch (Exception e) {
                    System.out.println(" updateGameFight er : " + e);
                }
                break;
            case 4: // '\004'
            case 9: // '\t'
            case 12: // '\f'
                updateActors();
                updateHeroSlots();
                break;
            case 6: // '\006'
                for (int i = 0; i < units.length; i++) {
                    if (units[i].active) {
                        units[i].update2();
                    }
                }
                updateBattleEnd();
                break;
            case 7: // '\007'
                if (battleFlag == 2) {
                    pushScreen(5);
                    nextScreen = 4;
                    break;
                }
                break;
            case 8: // '\b'
                // After 30 frames in state 8, encounterRate 0 goes to phase 12. Any other value
                // resets the current unit and resumes state 1.
                if (counter == 30) {
                    if (encounterRate == 0) {
                        frameTick = 0;
                        phase = 12;
                    } else {
                        units[Unit.mode2].waitFrames = 0;
                        units[Unit.mode2].decayTimers();
                        units[Unit.mode2].setAction((byte) 0);
                        isRecording = false;
                        setState(1);
                    }
                }
                counter++;
                break;
            default:
                break;
        }

        // The tick rate depends on game state: 4 per frame in state 0, 2 in state 6, and 1
        // otherwise.
        if (gameState == 0) {
            frameTick += 4;
        } else if (gameState == 6) {
            frameTick += 2;
        } else {
            frameTick++;
        }
        updateEffects();
    }

    private void updateBannerScroll() {
        if (battleFlag == 0) {
            // colorIndex can reach colorLevels.length, one past the last index, so readers must
            // bound-check it.
            if (frameTick != 0 && frameTick % 3 == 0 && colorIndex < colorLevels.length) {
                colorIndex++;
            }
            // Every 84 frames difficulty2 steps up. A fade starts at 3 and again at 7. The banner
            // scrolls left only while difficulty2 is at most 3, and stops at the image's right
            // edge.
            if (difficulty2 <= 3) {
                bannerX--;
                if (bannerX <= 240 - GameData.sceneImages[0].getWidth()) {
                    bannerX = 240 - GameData.sceneImages[0].getWidth();
                }
                if (frameTick >= 84) {
                    frameTick = 0;
                    colorIndex = 0;
                    difficulty2++;
                    if (difficulty2 == 3) {
                        this.battleFlag = 1;
                        fadeIn = true;
                    }

                }
            } else if (frameTick >= 84) {
                frameTick = 0;
                colorIndex = 0;
                difficulty2++;
                if (difficulty2 == 7) {
                    this.battleFlag = 1;
                    fadeIn = true;
                }
            }
        } else {
            if (battleFlag == 2) {
                if (difficulty2 == 3) {
                    difficulty2 = 4;
                    battleFlag = 3;
                } else if (difficulty2 == 7) {
                    // After the second fade both scene images are released and a new game starts,
                    // fading back in from full.
                    GameData.sceneImages[0] = GameData.sceneImages[1] = null;

                    startNewGame();
                    battleFlag = 3;
                    dirCount = 255;
                    frameTick = difficulty2 = bannerX = 0;
                    textX = 240;
                }
            }
        }
    }

    public final void updateGameMenu() {
        try {
            // Menu images load once, when counter is 1; counter is then reset to 0. Icon 10 is
            // skipped.
            if (this.counter == 1) {
                for (int i = 5; i < 16; i++) {
                    if (i != 10) {
                        System.out.println("i==================" + i);
                        GameData.menuIcons[i] = GameData.loadImage(GameData.loadData(4, "g" + i));
                    }
                }
                // Labels load only when both are still null.
                if (GameData.menuLabels[1] == null && GameData.menuLabels[2] == null) {
                    GameData.menuLabels[1] = GameData.loadImage(GameData.loadData(3, "s1"));
                    GameData.menuLabels[2] = GameData.loadImage(GameData.loadData(3, "deliver"));
                }
                counter = 0;
            }
        } catch (Exception e) {
            System.out.println("game menu update error , ex = " + e);
        }
    }

    private void updateScrollOffset() {
        if (frameRate == 0) {
            // lastIndex 0 allows up scrolling; lastIndex 1 needs minTurns of at least 5.
            if (minTurns <= GameData.mapTiles.length - 6) {
                lastIndex = 0;
            }
        } else if (frameRate == 5) {
            if (minTurns >= 5) {
                lastIndex = 1;
            }
        } else {
            lastIndex = 2;
        }
        if (keyBuffer[1] == 1 || keyBuffer[1] == 50) {
            if (lastIndex == 0) {
                // Offsets are 22 per step for doorCount and 16 for hitFlash. For example, minTurns
                // 3 gives -66 and 48.
                doorCount = -minTurns * 22;
                hitFlash = minTurns * 16;
            }
        } else {
            if (keyBuffer[1] == 2 || keyBuffer[1] == 56) {
                if (lastIndex == 1) {
                    // The lower page counts from step 5, so minTurns 7 gives -44 and 32.
                    doorCount = -(minTurns - 5) * 22;
                    hitFlash = (minTurns - 5) * 16;
                }
            }
        }
    }
}
