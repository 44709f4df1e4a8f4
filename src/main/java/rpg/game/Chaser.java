/*
 * Drives a walking actor and keeps several static game tables. onAction turns input codes into a
 * buffered direction, an interaction or a stop, and setAction starts a state with its velocity.
 * tick2 runs each frame: it advances animation, checks trap areas through updatePath and
 * chooseDialog, and moves through stepTowardOrAct, which applies velocity, sidesteps via
 * steerAroundObstacle, or starts enemy or ally contact. Each move ends in followCamera, which
 * eases GameData.scrollX/scrollY toward the actor. A camera pan runs beginTracking once, then
 * updateChase each frame through chaseState 0 to 2. addItem, removeItem and clearTables maintain
 * itemRows (stackable rows with a count in column 4) and equipRows (actor slots).
 */
package rpg.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Chaser extends Monster {

    /**
     * Each actor slot row holds 16 ints; column 0 is the object id and -1 marks the row free,
     * which is what findFreeEquipRow looks for.
     */
    static int[][] equipRows = new int[40][16];
    /**
     * Effect rows: column 0 object id, 1 type, 2 param, 3 paramx, 4 stack count; -1 in column 0
     * marks the row free.
     */
    static int[][] itemRows = new int[40][6];
    // records of trapSlotSize values: stage, area x, y, w, h, chapter (-1 = none)
    static final short[] trapSlots = new short[]{1, 384, 592, 64, 16, -1, 1, 385, 32, 64, 16, -1, 1, 664, 288, 16, 16, 8, 12, 160, 112, 32, 16,
            2, 26, 48, 32, 32, 16, 4, 46, 288, 32, 80, 16, 12, 56, 224, 18, 32, 16, 13, 57, 128, 304, 32, 16, 14};
    /**
     * Stride of one trapSlots record, so the table holds 48 / 6 = 8 records; record r starts at r
     * * 6.
     */
    static int trapSlotSize = 6;
    /**
     * steerAroundObstacle sets this to 1 just before setAction(3), so the sidestep starts at
     * frameStep 2, and clears it again before returning.
     */
    static byte blocked;
    /**
     * Three rows of 16 flags, reset to -1 by clearTables.
     */
    static byte[][] tileFlags = new byte[][]{new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    /**
     * Set by beginTracking; chaseState 1 matches them against npcSprites animGroup and trapKind.
     */
    static int spawnGroup, spawnId;
    /**
     * Direction last chosen by onAction codes 1 to 4, shared by every instance; -1 after a stop.
     * steerAroundObstacle and followCamera read it.
     */
    static int facing = -1;
    /**
     * stepX/stepY are per-frame deltas for the pan. chaseState 0 scrolls toward the target, 1
     * settles matching sprites and 2 grows the letterbox until the scene switches.
     */
    static int stepX, stepY, chaseState;
    /**
     * Pan target in map pixels, scroll position when the pan began, and the measure of pan length
     * that updateChase compares against.
     */
    int panTargetX, panTargetY, originX, originY, distance;
    /**
     * tileX/tileY hold a screen position taken from toScreenX/toScreenY and moved by
     * moveTowardTarget. savedX/savedY keep the scroll from before a pan step. tickCount counts
     * walking frames and selects walking speed.
     */
    int mapWidth, mapHeight, tileX, tileY, savedX, savedY, tickCount;
    Monster target;

    /**
     * animGroup 0 selects this actor's rows in frameData, roleData and roleStats.
     */
    public Chaser() {
        this.animGroup = 0;
    }

    /**
     * Maps states 0, 1, 2 and 6 to frame base 0, states 3 and 4 to base 4, and any other state to
     * -1.
     */
    final int actionFrameBase(int action) {
        switch (action) {
            case 0:
            case 1:
            case 2:
            case 6:
                return 0;
            case 3:
            case 4:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Returns the lowest free row, so slots fill from the top; -1 when all 40 rows are taken.
     */
    static final int findFreeEquipRow() {
        for (int i = 0; i < equipRows.length; i++) {
            if (equipRows[i][0] == -1) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Release actor or effect slot
     */
    static final boolean removeItem(int row, int itemType) {
        // Types 1, 2, 3 and 11 to 14 use effect rows: a count of 3 drops to 2 and returns true,
        // while a count of 1 clears columns 0 to 4 and also returns true. Column 5 is left as it
        // was. An empty effect row returns false. Any other type clears an occupied actor row but
        // still returns false.
        switch (itemType) {

            case 1:
            case 2:
            case 3:
            case 11:
            case 12:
            case 13:
            case 14:
                if (itemRows[row][0] != -1) {
                    if (itemRows[row][4] > 1) {
                        itemRows[row][4]--;
                        return true;
                    } else {
                        for (int i = 0; i < 5; i++) {
                            itemRows[row][i] = -1;
                        }
                        return true;
                    }
                }
                break;
            default:
                if (equipRows[row][0] != -1) {
                    // Every column of the actor row is reset, so nothing from the previous
                    // occupant survives a later addItem that fills only some columns.
                    for (int i = 0, slotRowLen = equipRows[row].length; i < slotRowLen; i++) {
                        equipRows[row][i] = -1;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Add to effect or actor slots
     */
    static final boolean addItem(int objId, int itemType, int param, int paramx, boolean lastX, int actorSlot) {
        // Object ids 6 to 40 and 78 or above are actors taking their stats from GameData.shopData;
        // for example, id 50 or id 3 falls through to the effect rows below.
        if (objId >= 6 && (objId <= 40 || objId >= 78)) {
            //actor
            short[] data = GameData.shopData[objId];
            // With -1 the first free row is used; an explicit slot is overwritten whatever it
            // holds.
            if (actorSlot == -1) {
                actorSlot = findFreeEquipRow();
            }
            if (actorSlot == -1) {
                return false;
            }
            equipRows[actorSlot][0] = objId;
            equipRows[actorSlot][1] = itemType;
            equipRows[actorSlot][2] = param;
            equipRows[actorSlot][3] = paramx;
            equipRows[actorSlot][4] = data[4];
            // Item types 4 to 7 copy only stats 4 to 9, so columns 10 to 15 keep whatever the
            // row held before.
            switch (itemType) {
                case 4:
                case 5:
                case 6:
                case 7:
                    equipRows[actorSlot][5] = data[5];
                    equipRows[actorSlot][6] = data[6];
                    equipRows[actorSlot][7] = data[7];
                    equipRows[actorSlot][8] = data[8];
                    equipRows[actorSlot][9] = data[9];
                    break;

                default:
                    equipRows[actorSlot][5] = data[5];
                    equipRows[actorSlot][6] = data[6];
                    equipRows[actorSlot][7] = data[7];
                    equipRows[actorSlot][8] = data[8];
                    equipRows[actorSlot][9] = data[9];
                    equipRows[actorSlot][14] = data[11];
                    equipRows[actorSlot][15] = data[12];
                    if (lastX) {
                        equipRows[actorSlot][10] = data[10];
                    } else {
                        equipRows[actorSlot][10] = data[10];
                    }
                    // Columns 11 to 13 start at zero for every type other than 4 to 7.
                    equipRows[actorSlot][12] = equipRows[actorSlot][13] = equipRows[actorSlot][11] = 0;
                    break;
            }
            return true;
        }

        //effect
        int freeSlot = -1;
        // A row already holding objId gets its count raised and the call returns before any free
        // row is used, so duplicates stack in one row and keep the first call's type and params.
        for (int i = 0; i < itemRows.length; i++) {
            if (itemRows[i][0] == objId) {
                itemRows[i][4]++;
                return true;
            } else {
                if (freeSlot == -1 && itemRows[i][0] == -1) {
                    freeSlot = i;
                }

            }
        }
        // freeSlot is the lowest free row found in the scan; when there is no match and no free
        // row, the call returns false and nothing changes.
        if (freeSlot != -1 && itemRows[freeSlot][0] == -1) {
            itemRows[freeSlot][0] = objId;
            itemRows[freeSlot][1] = itemType;
            itemRows[freeSlot][2] = param;
            itemRows[freeSlot][3] = paramx;
            itemRows[freeSlot][4] = 1;
            return true;
        }
        return false;
    }

    /**
     * Both tables have 40 rows, so one index clears both. Afterwards three effect rows are seeded,
     * with object ids 0, 2 and 75, each with a count of 1.
     */
    static final void clearTables() {

        for (int i = 0; i < itemRows.length; i++) {
            for (int j = 0; j < itemRows[i].length; j++) {
                itemRows[i][j] = -1;
            }
            for (int k = 0; k < equipRows[i].length; k++) {
                equipRows[i][k] = -1;
            }
        }
        for (int m = 0; m < tileFlags.length; m++) {
            for (int n = 0; n < tileFlags[m].length; n++) {
                tileFlags[m][n] = -1;
            }
        }
        itemRows[0][0] = 0;
        itemRows[0][1] = 1;
        itemRows[0][2] = 1;
        itemRows[0][3] = 109;
        itemRows[0][4] = 1;
        itemRows[1][0] = 2;
        itemRows[1][1] = 2;
        itemRows[1][2] = 2;
        itemRows[1][3] = 111;
        itemRows[1][4] = 1;
        itemRows[2][0] = 75;
        itemRows[2][1] = 13;
        itemRows[2][2] = 5;
        itemRows[2][3] = 184;
        itemRows[2][4] = 1;
    }

    //add time to timer
    static final void addTime(int num) {
        // Changes GameCanvas.money, the same field that spawnAt sets to its time argument.
        GameCanvas.money += num;
    }

    //sub time to timer
    static final void subTime(int num) {
        GameCanvas.money -= num;
    }

    // black bars growing from the top and bottom edges
    static final void drawLetterbox(Graphics graphics) {
        // Drawn only on screen state 12; each bar is counter pixels tall, so with counter at 160
        // the two bars together cover the full 240x320 area.
        if (GameCanvas.screenState == 12) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, GameCanvas.counter);
            graphics.fillRect(0, 320 - GameCanvas.counter, 240, GameCanvas.counter);
        }
    }

    final short getFrameCode(int frameIndex) {
        // Indexed by this actor's group, the frame, then the current frameStep.
        return GameData.frameData[this.animGroup][frameIndex][this.frameStep];
    }

    final short[] getPartData(int partIndex) {
        // partIndex is 1-based: part 1 reads row 0.
        return GameData.roleData[this.animGroup][partIndex - 1];
    }

    final Image getImage(int index) {
        return GameData.actorImages[index];
    }

    /*
     * Four box values of the given part
     */
    final short[] getPartBox(int partIndex, int side) {
        // The sign is dropped and the index is 1-based; part -3 becomes index 2 and reads
        // roleStats entries 8 to 11.
        partIndex = Math.abs(partIndex) - 1;
        short[] box = new short[4];
        for (int i = 0; i < box.length; i++) {
            box[i] = GameData.roleStats[this.animGroup][(partIndex << 2) + i];
        }
        return box;
    }

    /**
     * Starts an action facing the buffered direction in facingDir; velocity is cleared first and only
     * walking states 3 and 4 set it again.
     */
    public final void setAction(byte action) {
        this.state = action;
        this.frameOffset = this.facingDir;
        this.nextState = 1;
        // A sidestep started by steerAroundObstacle (blocked is 1) begins at frameStep 2 instead
        // of 0.
        if (this.state != 3 || blocked == 0) {
            this.frameStep = 0;
        } else {
            this.frameStep = 2;
        }
        this.velocityY = this.velocityX = 0;
        switch (this.state) {
            case 1:
                break;
            case 3:
            case 4:
                // On screen 10 walking sets nextState 3 but no velocity, so the actor does not move.
                if (GameCanvas.screenState == 10) {
                    this.nextState = 3;
                    break;
                }
                // walking speed depends on how many steps have been taken
                byte speedX = this.tickCount >= 10 ? Monster.speeds[2] : Monster.speeds[0];
                byte speedY = this.tickCount >= 10 ? Monster.speeds[2] : Monster.speeds[0];
                // frameOffset was just copied from facingDir, so 0 to 3 are up, down, left and
                // right.
                switch (this.frameOffset) { // movement offset
                    case 0: // move UP
                        this.velocityY = -speedY;
                        break;
                    case 1: // move DOWN
                        this.velocityY = speedY;
                        break;
                    case 2: // move LEFT
                        this.velocityX = -speedX;
                        break;
                    case 3: // move RIGHT
                        this.velocityX = speedX;
                        break;
                }
                break;
            case 6:
                // State 6 raises the loading flag and stores the actor's screen position in
                // damageX/damageY.
                GameCanvas.isLoading = true;
                GameCanvas.damageX = GameData.toScreenX(posX);
                GameCanvas.damageY = GameData.toScreenY(posY);
                break;
        }
    }

    public final void moveBy(int xOff, int yOff, int direction) {
        // Moves by a raw offset with no collision check, then lets the camera follow in the given
        // direction.
        this.posX += xOff;
        this.posY += yOff;
        this.followCamera(direction);
    }

    public final void update() {
        // Applies the velocity set by setAction; stepTowardOrAct calls this only when the moved
        // bounds pass canPass.
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        this.followCamera(this.frameOffset);
    }

    /**
     * Apply an action code: 1-4 start walking, 5 interacts with the target,
     * anything else stops
     */
    final void onAction(int actionId) {
        switch (actionId) {
            case 1:
                // Codes 1 to 4 only buffer the direction and request state 3; velocity comes
                // later, when setAction runs with that facingDir.
                this.nextState = 3;
                this.facingDir = 0;
                facing = 0;
                break;
            case 2:
                this.nextState = 3;
                this.facingDir = 1;
                facing = 1;
                break;
            case 3:
                this.nextState = 3;
                this.facingDir = 2;
                facing = 2;
                break;
            case 4:
                this.nextState = 3;
                this.facingDir = 3;
                facing = 3;
                break;
            case 5:
                // With no target, or while GameCanvas.dirty is set, the interaction does nothing.
                if (target == null || GameCanvas.dirty) {
                    break;
                }
                // The target's current facing is kept in spareValue before the event runs.
                target.spareValue = target.frameOffset;
                // assign transform value
                if (getZone() != 2) {
                    // actorType is 1-based. A tileIds entry of -1 means the dialog is chosen per
                    // chapter from dialogData; any other value is used as a fixed dialog id.
                    if (Monster.tileIds[target.actorType - 1] == -1) {
                        int column = GameCanvas.chapterTable.length - 1;
                        short[] dialogIds = GameData.dialogData[target.actorType - 1];
                        // Picks a dropTable column from the event flags: column 0 when the first
                        // flag is 0, otherwise the first flag equal to 1, or the slot after a
                        // finished flag 2 whose next flag is 0; the last column once all are
                        // finished.
                        for (int n = 0; n < GameCanvas.chapterTable.length; n++) {
                            // Example: flags {2, 2, 0, ...} skip n = 0 because its next flag is 2,
                            // then match n = 1, whose flag is 2 with a 0 after it, giving column
                            // 2.
                            if (GameCanvas.eventFlags2[0] == 0) {
                                column = 0;
                                break;
                            } else if (GameCanvas.eventFlags2[n] == 1) {
                                column = n;
                                break;
                            } else if (n != GameCanvas.chapterTable.length - 1 && GameCanvas.eventFlags2[n] == 2 && GameCanvas.eventFlags2[n + 1] == 0) {
                                column = n + 1;
                                break;
                            }
                        }
                        target.talkDialog = dialogIds[column];
                    } else {
                        target.talkDialog = Monster.tileIds[target.actorType - 1];
                    }
                }
                // The event runs only when resolveCollision(true) reports a hit.
                if (GameCanvas.resolveCollision(true)) {
                    GameCanvas.runEvent(target.actorType);
                }
                break;
            default:
                // Only a walking actor has its frameStep reset to getPartCount(). Velocity, walk
                // ticks and the shared facing are cleared in every case.
                if (this.state != 1) {
                    this.nextState = 1;
                    this.frameStep = getPartCount();
                }
                this.velocityY = this.velocityX = 0;
                this.tickCount = 0;
                facing = -1;
                break;
        }

    }

    final void resetState() {
        // Like spawnAt but keeps position, direction, state and timer; it also sets restoreNpcs.
        Monster.setStage(Sprite.stage);
        GameData.restoreNpcs = true;
        this.height = 10;
        this.width = 10;
        this.onPath = true;
        this.visible = true;
        Sprite.frameHold = 0;
        this.velocityY = this.velocityX = 0;
    }

    /**
     * Whether this actor lies within the given radius of a point,
     * measured from the vertical middle of a body of the given height
     */
    public final boolean isWithinRadius(int x, int y, int bodyHeight, int radius) {
        // Compares squared distances, so no square root is needed. Example: actor at (10, 0),
        // point (10, 20) with height 20 gives y = 10, squared distance 100, and radius 10 passes
        // because 100 <= 100.
        y -= bodyHeight / 2;
        return (this.posX - x) * (this.posX - x) + (this.posY - y) * (this.posY - y) <= radius * radius;
    }

    /**
     * First visible actor of the first group whose radius reaches this one
     */
    public final Monster findNearestTarget() {
        // Uses each actor's sightRange field as its radius, and stores the index of the hit in
        // heroIndex.
        for (int i = 0; i < GameCanvas.actorTable[0].length; i++) {
            // Loop through all actors of the group to check if any are within range
            if (GameCanvas.actorTable[0][i].visible && isWithinRadius(GameCanvas.actorTable[0][i].posX, GameCanvas.actorTable[0][i].posY, GameCanvas.actorTable[0][i].height, GameCanvas.actorTable[0][i].sightRange)) {
                // Actors are checked in table order, so the lowest index in range wins even if a
                // later one is closer.
                GameCanvas.heroIndex = i;
                return GameCanvas.actorTable[0][i];
            }
        }
        return null;
    }

    /**
     * Position this actor to stand right next to the given box,
     * on the side it is facing from
     */
    public final void alignToBox(int x, int y, int w, int h) {
        // x is used as the box's horizontal centre. Facing left with x 100, w 32 and width 10
        // gives posX = 100 + 16 + 5 + 1 = 122. Facing down uses h; facing up uses this actor's own
        // height.
        if (this.frameOffset == 2) {
            this.posX = x + (w >> 1) + (this.width >> 1) + 1;
        } else if (this.frameOffset == 3) {
            this.posX = x - (w >> 1) - (this.width >> 1) - 1;
        } else if (this.frameOffset == 0) {
            this.posY = y + this.height + 1;
        } else if (this.frameOffset == 1) {
            this.posY = y - h - 1;
        }
        this.followCamera(this.frameOffset);
    }

    /**
     * Places the actor standing still at a point and sets the stage timer to time.
     */
    final void spawnAt(int px, int py, int direction, int time) {
        // The stage is set first, then position, a 10x10 box and a standing state; any velocity
        // left over is dropped.
        Monster.setStage(Sprite.stage);
        this.posX = px;
        this.posY = py;
        GameCanvas.money = time;
        this.width = 10; // assign bounding box width
        this.height = 10; // assign bounding box height
        this.onPath = true; // set movement flag
        this.visible = true; // mark as visible
        this.frameOffset = direction;
        this.facingDir = direction;
        this.state = 1; // set state to standing (default)
        this.nextState = 1;
        Sprite.frameHold = 0;
        this.velocityY = this.velocityX = 0;
    }

    /**
     * Move the camera toward this actor: two pixels per step while farther
     * than eight pixels away, otherwise snap onto it.
     * <br />
     * <br />
     * Scroll bounds are set to:
     * <br />
     * Minimum scroll value = 0
     * <br />
     * Maximum scroll value = map size - screen size
     */
    private void followCamera(int direction) {
        // Map size in pixels from the tile grid, which uses 16-pixel tiles.
        int mapWidth = GameData.tiles[0].length << 4;
        int mapHeight = GameData.tiles.length << 4;
        int goalX = 0;
        int goalY = 0;
        int baseX = 0;
        int baseY = 0;
        // Subtracting 120 and 160, half of the 240x320 screen, centres the actor on one axis. Any
        // other direction leaves the goal at (0, 0), so the camera drifts toward the top-left
        // corner.
        switch (direction) {
            case 0:
            case 1:
                // facing up (index 0) or down (index 1): keep horizontal scroll, compute vertical target
                goalY = this.posY - 160;
                baseX = goalX = GameData.scrollX;
                baseY = goalY;
                break;
            case 2:
            case 3:
                // facing left (index 2) or right (index 3): keep vertical scroll, compute horizontal target
                goalX = this.posX - 120;
                goalY = GameData.scrollY;
                baseX = goalX;
                baseY = goalY;
                break;
        }

        // While npcSprites[0] of group 1 is touching, the goal axis follows the shared facing
        // instead of the direction argument: a vertical facing centres Y, a horizontal facing
        // centres X, and facing -1 keeps the base goal.
        if (GameCanvas.npcSprites != null && GameCanvas.npcSprites[0].animGroup == 1 && GameCanvas.npcSprites[0].touching) {
            if (facing != 0 && facing != 1) {
                if (facing != 2 && facing != 3) {
                    goalX = baseX;
                    goalY = baseY;
                } else {
                    goalX = this.posX - 120;
                    goalY = baseY;
                }
            } else {
                goalX = baseX;
                goalY = this.posY - 160;
            }
        }

        // The goal is clamped so the screen stays inside the map; a 640-pixel-wide map caps goalX
        // at 400.
        if (goalX < 0) {
            goalX = 0;
        } else if (goalX > mapWidth - 240) {
            goalX = mapWidth - 240;
        }
        if (goalY < 0) {
            goalY = 0;
        } else if (goalY > mapHeight - 320) {
            goalY = mapHeight - 320;
        }
        // Example: scrollX 100 and goal 120 step 102, 104 and so on up to 112; the gap is then 8
        // and the next call snaps to 120.
        if (Math.abs(GameData.scrollX - goalX) > 8) { // step-based smooth horizontal scrolling
            if (GameData.scrollX > goalX) {
                GameData.scrollX -= 2; // move left
            } else if (GameData.scrollX < goalX) {
                GameData.scrollX += 2; // move right
            }
        } else {
            GameData.scrollX = goalX; // snap for small offset
        }
        if (Math.abs(GameData.scrollY - goalY) > 8) { // step-based smooth vertical scrolling
            if (GameData.scrollY > goalY) {
                GameData.scrollY -= 2; // move up
            } else if (GameData.scrollY < goalY) {
                GameData.scrollY += 2; // move down
            }
            // X is already settled at this point, so returning early only skips the Y snap.
            return;
        }
        GameData.scrollY = goalY; // snap for small offset
    }

    final void steerAroundObstacle() {
        // Normalize foot position into tile coordinates
        int footRow = posY / 16;
        int column = posX / 16;
        int midRow = (posY - height / 2) / 16;

        // Probe the two tiles one tile ahead on the side of the current facing
        byte[] sample = new byte[2];
        // In tile row 0 or column 0 the probes stay 0 and give matching results, so no sidestep
        // happens; facing -1 behaves the same way.
        if (footRow != 0 && column != 0) {
            switch (facing) {
                case 0:
                    sample[0] = GameData.tiles[midRow - 1][(posX - (width >> 1)) >> 4];
                    sample[1] = GameData.tiles[midRow - 1][(posX + (width >> 1)) >> 4];
                    break;
                case 1:
                    sample[0] = GameData.tiles[midRow + 1][(posX - (width >> 1)) >> 4];
                    sample[1] = GameData.tiles[midRow + 1][(posX + (width >> 1)) >> 4];
                    break;
                case 2:
                    sample[0] = GameData.tiles[(posY - height) >> 4][column - 1];
                    sample[1] = GameData.tiles[footRow][column - 1];
                    break;
                case 3:
                    sample[0] = GameData.tiles[(posY - height) >> 4][column + 1];
                    sample[1] = GameData.tiles[footRow][column + 1];
                    break;
            }
        }

        // exactly one probe is free: sidestep toward it
        if (isBlockedTile(sample[0]) && !isBlockedTile(sample[1]) || !isBlockedTile(sample[0]) && isBlockedTile(sample[1])) {
            // Going up or down with the left probe blocked slides right (3), with the right probe
            // blocked slides left (2). Going left or right with the upper probe blocked slides
            // down (1), with the foot probe blocked slides up (0).
            if ((isBlockedTile(GameData.tiles[midRow - 1][(posX - (width >> 1)) >> 4])) && (facing == 0)
                    || (isBlockedTile(GameData.tiles[midRow + 1][(posX - (width >> 1)) >> 4])) && (facing == 1)) {
                facingDir = 3;
                blocked = 1;
                setAction((byte) 3);
            } else if ((isBlockedTile(GameData.tiles[midRow - 1][(posX + (width >> 1)) >> 4]) && (facing == 0))
                    || (isBlockedTile(GameData.tiles[midRow + 1][(posX + (width >> 1)) >> 4]) && (facing == 1))) {
                facingDir = 2;
                blocked = 1;
                setAction((byte) 3);
            } else if ((isBlockedTile(GameData.tiles[((posY - height) >> 4)][column - 1]) && (facing == 2))
                    || (isBlockedTile(GameData.tiles[((posY - height) >> 4)][column + 1]) && (facing == 3))) {
                facingDir = 1;
                blocked = 1;
                setAction((byte) 3);
            } else if ((isBlockedTile(GameData.tiles[footRow][column - 1]) && (facing == 2))
                    || (isBlockedTile(GameData.tiles[footRow][column + 1]) && (facing == 3))) {
                facingDir = 0;
                blocked = 1;
                setAction((byte) 3);
            }

        }
        // Reset here so only the setAction call inside this method sees the flag.
        blocked = 0;
    }

    /**
     * Looks the tile value up in GameData.walkableTiles, the codes canPass lets through, ignoring
     * its sign. A listed value gives false, an unlisted value gives true, and an empty list gives
     * false.
     */
    final boolean isBlockedTile(byte tile) {
        // Example with a list {3, 5}: tile -5 becomes 5 and matches at i = 1, giving false; tile 7
        // misses i = 0 and returns true at i = 1 because count has reached length - 1.
        int val = Math.abs(tile);
        int count = 0;
        for (int i = 0; i < GameData.walkableTiles.length; i++) {
            if (val == GameData.walkableTiles[i]) {
                return false;
            } else if (count >= GameData.walkableTiles.length - 1) {
                return true;
            }
            count++;

        }
        return false;
    }

    /**
     * Returns the dialog index for a trap record, or -1 for none. Later checks override earlier
     * ones, so the last matching rule wins.
     */
    final int chooseDialog(int quest, int record) {
        short dialogId = -1;
        // Base choice: event flag 0 at 0 gives dialog 254; flag 0 at 1 gives chapter 0's column 10
        // when it is set.
        if (GameCanvas.eventFlags2[0] == 0) {
            dialogId = 254;
        } else if (GameCanvas.eventFlags2[0] == 1 && GameCanvas.chapterTable[0][10] != -1) {
            dialogId = GameCanvas.chapterTable[0][10];
        }

        // A record on the current stage with a chapter c uses chapter c's column 11 while flag c
        // is not 2, or always while activeEvent is 16.
        if (GameData.stageId == trapSlots[record * trapSlotSize] && trapSlots[record * trapSlotSize + 5] != -1) {
            if ((GameCanvas.eventFlags2[trapSlots[record * trapSlotSize + 5]] != 2 || GameCanvas.activeEvent == 16) && GameCanvas.chapterTable[trapSlots[record * trapSlotSize + 5]][11] != -1) {
                dialogId = GameCanvas.chapterTable[trapSlots[record * trapSlotSize + 5]][11];
            }
        }

        // Once the quest flag is 2 and the next one is 0, records without a chapter take the next
        // chapter's column 10. The record with chapter 8, record 2, takes chapter 8's column 11
        // until flag 8 reaches 2.
        if (GameCanvas.activeEvent < GameCanvas.eventFlags2.length - 1 && GameCanvas.eventFlags2[quest] == 2 && GameCanvas.eventFlags2[quest + 1] == 0 && GameCanvas.chapterTable[quest + 1][10] != -1) {
            if (trapSlots[record * trapSlotSize + 5] == -1) {
                dialogId = GameCanvas.chapterTable[quest + 1][10];
            } else if (trapSlots[record * trapSlotSize + 5] == 8 && GameCanvas.eventFlags2[8] != 2) {
                dialogId = GameCanvas.chapterTable[8][11];
            }
        }

        // Flag 6 at 1 overrides all of the above for records without a chapter, even when
        // chapterTable[6][11] is -1, which gives no dialog.
        if (GameCanvas.eventFlags2[6] == 1) {
            if (trapSlots[record * trapSlotSize + 5] == -1) {
                dialogId = GameCanvas.chapterTable[6][11];
            }
        }
        
        return dialogId;
    }

    final void beginTracking(int targetX, int targetY, int group, int id) {
        // Map size, starting scroll and the actor's screen position are captured once, so
        // updateChase can measure progress from them and restore the scroll at the end.
        mapWidth = GameData.tiles[0].length << 4;
        mapHeight = GameData.tiles.length << 4;
        originX = GameData.scrollX;
        originY = GameData.scrollY;
        tileX = GameData.toScreenX(this.posX);
        tileY = GameData.toScreenY(this.posY);
        panTargetX = targetX;
        panTargetY = targetY;
        // Subtracting 120 and 160 turns the target into the scroll position that centres it, so
        // the direction points from the current scroll toward that goal.
        int angleIdx = GameData.getDirection(panTargetX - 120 - originX, panTargetY - 160 - originY);
        // The cosine table has 40 entries and adding 10 (a quarter turn) gives the other axis; >>
        // 6 divides by 64, so a table value of 64 yields a 12-pixel step.
        stepX = (12 * GameData.cosTable[angleIdx]) >> 6;
        stepY = (12 * GameData.cosTable[(angleIdx + 40 / 4) % 40]) >> 6;
        GameCanvas.counter = 0;
        GameCanvas.frameTick = 0;
        chaseState = 0;
        spawnGroup = group;
        spawnId = id;
        // beginTracking resets counter, frameTick and chaseState before this call, so updateChase
        // always starts in state 0.
        updateDistance();
    }

    //update distance
    final void updateDistance() {
        //left
        if (panTargetX < 120) {
            //top-left
            if (panTargetY < 160) {
                // Near the left and top edges the centring scroll clamps to 0, so the offsets are
                // originX and originY themselves. distance is levelFromValue of the squared
                // length, the same measure updateChase applies to the current scroll.
                distance = GameData.levelFromValue(GameData.power(originX, 2) + GameData.power(originY, 2));
            }//bottom-left
            else if (panTargetY > mapHeight - 160) {
                // Near the bottom edge the goal scroll Y clamps to mapHeight - 320.
                distance = GameData.levelFromValue(GameData.power(originX, 2) + GameData.power(mapHeight - 320 - originY, 2));
            } else {
                distance = GameData.levelFromValue(GameData.power(originX, 2) + GameData.power(Math.abs(panTargetY - 160 - originY), 2));
            }
        }//top-right, bottom-right
        else if (panTargetX > mapWidth - 120) {
            //top-right
            if (panTargetY < 160) {
                // Near the right edge the goal scroll X clamps to mapWidth - 240; the three cases
                // below pair it with the top, bottom or unclamped Y offset.
                distance = GameData.levelFromValue(GameData.power(mapWidth - 240 - originX, 2) + GameData.power(originY, 2));
            }//bottom-right
            else if (panTargetY > mapHeight - 160) {
                distance = GameData.levelFromValue(GameData.power(mapWidth - 240 - originX, 2) + GameData.power(mapHeight - 320 - originY, 2));
            } else {
                distance = GameData.levelFromValue(GameData.power(mapWidth - 240 - originX, 2) + GameData.power(Math.abs(panTargetY - 160 - originY), 2));
            }
        } //up,down,left,right
        else {
            //up
            if (panTargetY < 160) {
                // Horizontal target away from both edges: the X offset is the unclamped centring
                // distance.
                distance = GameData.levelFromValue(GameData.power(Math.abs(panTargetX - 120 - originX), 2) + GameData.power(originY, 2));
            }//down
            else if (panTargetY > mapHeight - 160) {
                distance = GameData.levelFromValue(GameData.power(Math.abs(panTargetX - 120 - originX), 2) + GameData.power(mapHeight - 320 - originY, 2));
            }//left,right
            else {
                // Target away from every edge: both offsets are plain centring distances.
                distance = GameData.levelFromValue(GameData.power(Math.abs(panTargetX - 120 - originX), 2) + GameData.power(Math.abs(panTargetY - 160 - originY), 2));
            }
        }
    }

    final void moveTowardTarget() {
        // Without map data the marker stays put and, after 50 frames, the pan moves on to state 1.
        if (GameCanvas.mapData == null) {
            stepY = stepX = 0;
            if (GameCanvas.frameTick >= 50) {
                chaseState = 1;
                GameCanvas.frameTick = 0;
            }
            return;
        }
        // The direction is measured from the marker's screen position toward the target's screen
        // position.
        int angleIdx = GameData.getDirection(GameData.toScreenX(panTargetX) - tileX, GameData.toScreenY(panTargetY) - tileY);

        // Arrival means within 20 pixels on either side horizontally and 0 to 20 pixels above the
        // target vertically; the marker then waits until frameTick reaches 50.
        if (tileX <= GameData.toScreenX(panTargetX) + 20 && tileX >= GameData.toScreenX(panTargetX) - 20 && tileY <= GameData.toScreenY(panTargetY) && tileY >= GameData.toScreenY(panTargetY) - 20) {
            stepY = stepX = 0;
            if (GameCanvas.frameTick >= 50) {
                chaseState = 1;
                GameCanvas.frameTick = 0;
            }
        } else {
            // Steps while homing are 8 pixels at full table value, slower than the 12 used for
            // scrolling.
            stepX = (8 * GameData.cosTable[angleIdx]) >> 6;
            stepY = (8 * GameData.cosTable[(angleIdx + 40 / 4) % 40]) >> 6;
        }
        // The marker moves after the check, so once the steps are zeroed it stays still.
        tileX += stepX;
        tileY += stepY;
    }

    final void updateChase() {
        if (chaseState == 0) {
            // Current scroll distance from the start, using the same measure as distance.
            int scrollDist = GameData.levelFromValue(GameData.power(Math.abs(GameData.scrollX - originX), 2) + GameData.power(Math.abs(GameData.scrollY - originY), 2));
            if (scrollDist < distance) {
                // The scroll before the step is kept so the code below can tell whether clamping
                // stopped both axes.
                savedX = GameData.scrollX;
                savedY = GameData.scrollY;
                GameData.scrollX += stepX;
                GameData.scrollY += stepY;
                if (GameData.scrollX <= 0) {
                    GameData.scrollX = 0;
                } else if (GameData.scrollX >= mapWidth - 240) {
                    GameData.scrollX = mapWidth - 240;
                }
                if (GameData.scrollY <= 0) {
                    GameData.scrollY = 0;
                } else if (GameData.scrollY >= mapHeight - 320) {
                    GameData.scrollY = mapHeight - 320;
                }
                // When both axes are pinned at the map edge, the scroll cannot move, so the marker
                // moves toward the target instead.
                if (savedX == GameData.scrollX && savedY == GameData.scrollY) {
                    moveTowardTarget();
                }
            } else {
                moveTowardTarget();
            }
        } else if (chaseState == 1) {
            // Every frame in state 1, visible sprites matching spawnGroup and spawnId are held in
            // state 1; after more than 30 frames the pan goes to state 2.
            for (int i = 0; i < GameCanvas.npcSprites.length; i++) {
                if (GameCanvas.npcSprites[i].animGroup == spawnGroup && GameCanvas.npcSprites[i].trapKind == spawnId) {
                    if (GameCanvas.npcSprites[i].visible) {
                        if (GameCanvas.npcSprites[i].state != 1) {
                            GameCanvas.npcSprites[i].state = 1;
                        }
                    }
                }
            }
            if (GameCanvas.frameTick > 30) {
                chaseState = 2;
            }
        } else if (chaseState == 2) {
            // counter grows by 3 from 0, reaching 162 on the 54th frame; the next call restores
            // the start scroll, rebuilds the map buffer and switches screens. drawLetterbox reads
            // the same counter.
            if (GameCanvas.counter >= 160) {
                GameData.scrollX = originX;
                GameData.scrollY = originY;
                GameData.initMapBuffer();
                GameCanvas.screenState = 1;
                GameCanvas.nextScreen = 4;
                GameCanvas.phase = 5;
                GameCanvas.frameTick = 0;
                savedY = 0;
                savedX = 0;
                tileY = 0;
                tileX = 0;
            } else {
                GameCanvas.counter += 3;
            }
        }
    }

    final void stepTowardOrAct() {
        // Cleared on each walking frame; tick2 only increments it while the actor stands.
        GameCanvas.defBonus = 0;

        // The order of checks sets priority: door carry, enemy contact, ally contact, platform
        // carry, then a plain move or sidestep. At a door, GameCanvas.hero is moved by the
        // sprite's speed plus this actor's velocity; a sprite direction of -1 falls back to this
        // actor's facing.
        if (GameCanvas.npcSprites != null && GameCanvas.npcSprites[0].animGroup == 1 && TrapEntity.isPlayerAtDoor(velocityX, velocityY)) {
            GameCanvas.hero.moveBy(GameCanvas.npcSprites[0].horizontalSpeed(GameCanvas.npcSprites[0].speed) + velocityX, GameCanvas.npcSprites[0].verticalSpeed(GameCanvas.npcSprites[0].speed) + velocityY, GameCanvas.npcSprites[0].direction == -1 ? this.frameOffset : GameCanvas.npcSprites[0].direction);
            return;
        }

        int enemyIndex = GameCanvas.findHitMonster(this.getBounds(true), 1);

        // Contact with an enemy that is not in state 2 stops the actor, records the enemy's group
        // size, table index and type, and switches to game state 5; the isDebug flag skips this.
        if (enemyIndex != -1 && GameCanvas.actorTable[1][enemyIndex].state != 2 && !GameCanvas.isDebug) {
            this.setAction((byte) 1);
            GameCanvas.fightEnemyCount = GameCanvas.actorTable[1][enemyIndex].groupSize;
            GameCanvas.effectCount = GameCanvas.actorTable[1][enemyIndex].tableIndex;
            GameCanvas.currentEvent = GameCanvas.actorTable[1][enemyIndex].actorType;
            // The hidden enemy is looked up by its tableIndex value, not by enemyIndex.
            GameCanvas.actorTable[1][GameCanvas.effectCount].visible = false;
            GameCanvas.changeState(5);
            return;
        }

        int allyIndex = GameCanvas.findHitMonster(this.getBounds(true), 0);

        // Touching an ally stops both actors and marks the ally engaged.
        if (allyIndex != -1) {
            this.setAction((byte) 1);
            GameCanvas.actorTable[0][allyIndex].engaged = true;
            GameCanvas.actorTable[0][allyIndex].setAction((byte) 1);
            return;
        }

        if (GameCanvas.npcSprites != null && GameCanvas.npcSprites[0].animGroup == 1) {
            // When riding sprite 0 with no wait and the non-true bounds blocked, the actor is
            // carried by the sprite's speed instead of walking.
            if (GameCanvas.npcSprites[0].touching && GameCanvas.npcSprites[0].waitTimer == 0 && !GameData.canPass(this.getBounds(false))) {
                GameCanvas.hero.moveBy(GameCanvas.npcSprites[0].horizontalSpeed(GameCanvas.npcSprites[0].speed), GameCanvas.npcSprites[0].verticalSpeed(GameCanvas.npcSprites[0].speed),
                        GameCanvas.npcSprites[0].direction == -1 ? this.frameOffset : GameCanvas.npcSprites[0].direction);
                return;
            }
        }


        // The else-if repeats the same test, so steering runs exactly when the moved bounds are
        // blocked.
        if (GameData.canPass(getBounds(true))) {
            update();
        } else if (!GameData.canPass(getBounds(true))) {
            steerAroundObstacle();
        }
    }

    final void tick2() {
        // Animation advances before anything else, so on screen 10 the actor animates but its
        // logic is frozen.
        this.advance();
        if (GameCanvas.screenState == 10) {
            return;
        }

        switch (this.state) {
            case 1:
                // While standing, defBonus counts up only when bgOffset is 0; stepTowardOrAct
                // clears it when walking.
                if (GameCanvas.bgOffset == 0) {
                    GameCanvas.defBonus++;
                }

                if (GameCanvas.npcSprites != null && GameCanvas.npcSprites[0].animGroup == 1) {
                    //player at door
                    if (TrapEntity.isPlayerAtDoor(GameCanvas.npcSprites[0].horizontalSpeed(GameCanvas.npcSprites[0].speed), GameCanvas.npcSprites[0].verticalSpeed(GameCanvas.npcSprites[0].speed))) {
                        GameCanvas.hero.moveBy(GameCanvas.npcSprites[0].horizontalSpeed(GameCanvas.npcSprites[0].speed), GameCanvas.npcSprites[0].verticalSpeed(GameCanvas.npcSprites[0].speed), GameCanvas.npcSprites[0].direction == -1 ? this.frameOffset : GameCanvas.npcSprites[0].direction);
                        break;
                    }

                    if (GameCanvas.npcSprites[0].touching && GameCanvas.npcSprites[0].waitTimer == 0 && !GameData.canPass(this.getBounds(false))) {
                        GameCanvas.hero.moveBy(GameCanvas.npcSprites[0].horizontalSpeed(GameCanvas.npcSprites[0].speed), GameCanvas.npcSprites[0].verticalSpeed(GameCanvas.npcSprites[0].speed), GameCanvas.npcSprites[0].direction == -1 ? this.frameOffset : GameCanvas.npcSprites[0].direction);
                    }
                }
                break;
            case 3:
            case 4:
                // Traps are checked before moving, so a trap dialog can stop the actor this frame;
                // tickCount then feeds setAction's speed choice.
                updatePath();
                stepTowardOrAct();
                tickCount++;
                break;
        }

        // Contacts are updated only when no enemy overlaps, since an enemy hit already changes the
        // game state.
        if (GameCanvas.findHitMonster(this.getBounds(true), 1) == -1) {
            GameCanvas.updateContacts();
        }

    }

    /**
     * Checks every trap record; if the hero stands in an active area on the current stage, stops
     * the hero and opens that record's dialog. Record 2 goes to stage 5 instead while event flag 6
     * equals 1.
     */
    private void updatePath() {
        // Every record gets chooseDialog first; it fires only on the current stage, inside its
        // area and with a dialog other than -1. The loop keeps going after a match.
        for (int record = 0; record < trapSlots.length / trapSlotSize; record++) {
            int dialogId;
            if ((dialogId = chooseDialog(GameCanvas.activeEvent, record)) != -1 && GameData.stageId == trapSlots[record * trapSlotSize]
                    && GameCanvas.overlapsHero(trapSlots[record * trapSlotSize + 1], trapSlots[record * trapSlotSize + 2], trapSlots[record * trapSlotSize + 3], trapSlots[record * trapSlotSize + 4], true)) {
                if (record == 2 && GameCanvas.eventFlags2[6] == 1) {
                    GameCanvas.enterStage(5);
                    return;
                }

                // The shared facing is cleared too, so followCamera and steerAroundObstacle see no
                // direction while the dialog runs.
                this.velocityX = 0;
                this.velocityY = 0;
                this.frameStep = getPartCount();
                this.setAction((byte) 1);
                facing = -1;
                GameCanvas.startDialog(dialogId);
                GameCanvas.pushScreen(6);
            }
        }
    }
}
