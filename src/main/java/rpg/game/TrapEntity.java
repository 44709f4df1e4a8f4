/*
 * Runs the map objects held in GameCanvas.npcSprites: traps that hurt the hero, objects that
 * follow paths, switches, item containers, a floor-list trigger and doors. The short-array
 * constructor and loadFromData build an object. update4 advances its frame and branches on
 * trapType and then trapKind, and render draws it by the same two fields. Switch states live in
 * static tables shared by every instance. A door calls saveMapState before leaving, which writes
 * the stage's states into switchValues, savedSwitchData and savedState, and the constructor reads
 * them back when that stage's objects are built again.
 */
package rpg.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrapEntity
    extends Sprite
{

	// 陷阱类型表 
    static final byte trapTable[][] = 
    {
            {
                8, 13, 18, 23, 28, 33, 38, 43, 48, 53, 
                58
            }, {
                7, 
                12, 17, 22, 27, 32, 37, 42, 47, 52, 57
            }, {
                14, 32, 10, 32, 16, 17, 14, 7, 48, 9, 
                16, 16, 64, 24, 16, 32, -1, 19
            }, {
                18, 32, 10, 26, 16, 16, 13, 9, 16, 51, 
                60, 60, 16, 14, 24, 32, -1, 17
            }, {
                -1, -1, -1, 10, -1, -1, 10, 10, 10, 10, 
                10, 10, 10, -1, -1, -1, -1, -1
            }
    }
    /**
     * Rows 0 and 1 are stage id lists that loadFromData matches against GameData.stageId. Rows 2
     * and 3 give width and height per animGroup, and row 4 gives base damage per animGroup, where
     * -1 marks groups with no damage value.
     */
    ;
    /**
     * Indexed by -triggerId - 1 in updateDoor, so triggers -1 to -6 map to entries 0 to 5. -1
     * means the one-time event has not run yet, and 1 means it ran and the door now acts as a
     * plain door.
     */
    static byte doneFlags[] = 
    {
        -1, -1, -1, -1, -1, -1
    }
    ;
    /**
     * moveAlongPath reads row pathId as x,y point pairs, so this has to hold rows before any path
     * object moves.
     */
    static short pathTable[][] = null;
    /**
     * Up to 7 rows of {stageId, posX, posY, direction, pathIndex} for the animGroup 1 object of a
     * stage. buildState writes them, and the constructor restores position and path progress from
     * them.
     */
    static int savedState[][] = new int[7][5];
    /**
     * Rows of {stageId, group 0 state, row[2] state, group 5 state, group 7 kind 4 state, group 1
     * state}, as built by buildState. Only the first storedCount rows are used, and at most 26
     * stages fit.
     */
    static short savedSwitchData[][] = new short[26][6];
    /**
     * State of each animGroup 17 object, indexed by slotIndex - 1. It is kept per slot rather than
     * per stage.
     */
    static short switchValues[] = new short[22];
    static int storedCount = 0;
    /**
     * Picks the update4 and render branch: 0 hurts the hero on touch, 1 and 2 react to touch or
     * the action key, and 3 is a door built by loadFromData.
     */
    byte trapType;
    byte trapKind;
    byte speed;
    byte damage;
    /**
     * 0 moves up (y decreases), 1 down, 2 left (x decreases), 3 right, and -1 stops between path
     * legs; for doors it also picks the state in loadFromData.
     */
    int direction;
    int variant;
    int pathId;
    /**
     * Taken from a data[6] below -1 as |data[6]| - 10, so -12 gives slot 2; 0 means the object has
     * no slot.
     */
    int slotIndex;
    /**
     * Hero position after a door moves him to stage tileId.
     */
    int exitX;
    int exitY;
    int triggerId;
    /**
     * Set by drawSpikeWall to the world-space rectangle of the part of the wall currently shown.
     */
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    int pathIndex;
    /**
     * Pause counter at path corners; while it is above 0, moveAlongPath only counts it down.
     */
    int waitTimer;
    boolean movingRight;
    boolean pressed;
    boolean alerted;
    boolean hitting;
    boolean activated;
    boolean extended;
    boolean touching;
    boolean anchored;
    boolean attached;
    short animTick;
    /**
     * Shared by all traps; hitPlayer does nothing while it is not 0 and sets it to 30 after a hit.
     */
    static int cooldown;
    /**
     * Value shown by drawCoinCount: -1 means a full bag, above 100 is a coin amount, and 0 to 100
     * is an index into GameData.messages.
     */
    static int coins;
    short itemId;
    static boolean showBag = false;
    /**
     * Destination stage of a door; tile 53 opens a screen instead (see useTrap).
     */
    byte tileId;


    /**
     * Identity map: the state number is used directly as the frame row in GameData.frameData.
     */
    public final int getFrameIndex(int i)
    {
        return i;
    }

    /**
     * True when any animGroup 4 sprite is touching; the trapType 2 kind 3 switch uses it to extend
     * or retract the walls.
     */
    final boolean anyTouching()
    {
        for(int i = 0; i < GameCanvas.npcSprites.length; i++)
            if(GameCanvas.npcSprites[i].animGroup == 4 && GameCanvas.npcSprites[i].touching)
                return true;

        return false;
    }

    /**
     * Placeholder that stays invisible until loadFromData or another setup fills it.
     */
    public TrapEntity()
    {
        visible = false;
    }

    /**
     * data is {trapType, animGroup, trapKind, x, y, type-specific value, path or slot}. data[6] >=
     * 0 is a pathId, -1 means neither, and below -1 gives a slotIndex.
     */
    public TrapEntity(short data[])
    {
        int mismatches = 0;
        trapType = (byte) data[0];
        animGroup = data[1];
        trapKind = (byte)data[2];
        posX = data[3];
        posY = data[4];
        direction = 0;
        pathIndex = 0;
        int i = 0;
        // Only an animGroup 1 object gets its position, direction and path progress back, from the
        // first savedState row whose stage matches.
        do
        {
            if(i >= savedState.length)
                break;
            if(GameData.stageId == savedState[i][0] && animGroup == 1)
            {
            	posX = savedState[i][1];
            	posY = savedState[i][2];
                direction = savedState[i][3];
                pathIndex = savedState[i][4];
                break;
            }
            i++;
        } while(true);
        // Size comes from trapTable rows 2 and 3 by animGroup, so animGroup must be within 0 to
        // 17.
        width = trapTable[2][animGroup];
        height = trapTable[3][animGroup];
        if(data[6] >= 0)
            pathId = data[6];
        else
            if(data[6] < -1)
                slotIndex = Math.abs(data[6]) - 10;
        // animGroup 12 with kind 12 starts in state 1 and ignores every saved value.
        if(animGroup == 12 && trapKind == 12)
        {
            state = 1;
        } else
        {
            // A slot object takes its state from switchValues, which saveMapState filled from the
            // last stage that held that slot.
            if(slotIndex != 0)
            {
                state = (byte) switchValues[(byte)slotIndex - 1];
            } else
            {
                // With no saved rows yet, every object starts in state 0.
                if(storedCount == 0)
                {
                    state = 0;
                } else
                {
                    // This scans every saved row. The last row whose mapId matches sets the state.
                    // If no row matches, the mismatches counter reaches storedCount and the state
                    // becomes 0.
                    for(int k = 0; k < storedCount; k++)
                    {
                        if(savedSwitchData[k][0] != GameData.stageId)
                        {
                            mismatches++;
                            if(mismatches >= storedCount)
                                state = 0;
                            continue;
                        }
                        if(animGroup == 0)
                            state = (byte) savedSwitchData[k][1];
                        else
                        if(animGroup == 3)
                            state = (byte) savedSwitchData[k][2];
                        else
                        if(animGroup == 5)
                            state = (byte) savedSwitchData[k][3];
                        else
                        if(animGroup == 7 && trapKind == 4)
                            state = (byte) savedSwitchData[k][4];
                        else
                        if(animGroup == 1)
                            state = (byte) savedSwitchData[k][5];
                        else
                            state = 0;
                    }

                }
            }
        }
        // reset must run after the state has been restored, because it touches only flags, timers
        // and frameWait and leaves state unchanged.
        reset();
        switch(trapType)
        {
        case 0:
            // Base damage plus 5 per level; group 3 at level 2 gives 10 + 10 = 20. The byte cast
            // wraps past 127.
            damage = (byte)(trapTable[4][animGroup] + GameData.level * 5);
            switch(trapKind)
            {
            case 3:
                // For kind 3 (path hazard) data[5] is the move speed used by moveAlongPath.
                speed = (byte) data[5];
                break;

            case 2:
                break;

            case 1:
                break;
            }
            break;

        case 1:
            // For trapType 1 data[5] is the move speed for its path.
            speed = (byte) data[5];
            break;

        case 2:
            switch(trapKind)
            {
            case 1:
            default:
                break;

            case 6:
                // data[5] is the item or time id handed over when the container is opened in
                // update4.
                itemId = data[5];
                break;

            case 4:
                // Any data[5] other than -1 lets kind 4 switch to state 1 on touch without the
                // event flag.
                pressed = data[5] != -1;
                break;

            case 2:
                break;
            }
            break;

        default:
            break;
        }
    }

    final void drawSpikeWall(Graphics g)
    {
    	// Only the image of the last part in the frame survives the loop; the source rectangle
    	// comes from roleStats instead of the part data.
    	short[] partData = getPartData(getFrameCode(getFrameIndex(state) + direction));
                    Image img = null;
                    for(int i = 0; i < partData.length / 4; i++)
                        img = getImage(partData[i << 2]);

                    short srcX = GameData.roleStats[animGroup][0];
                    
                    short srcY = GameData.roleStats[animGroup][1]; 
                    short srcW = GameData.roleStats[animGroup][2]; 
                    short srcH = GameData.roleStats[animGroup][3];
                    
        
            // posX is the horizontal center and posY the bottom edge of the object on screen.
            int drawX = (posX - GameData.scrollX) - width / 2;
            int drawY = (posY - GameData.scrollY) - height;
            // Group 8 grows horizontally and group 9 vertically. animTick (0 to 33, driven in
            // update4) cuts that many pixels from the source, so srcW 40 with animTick 10 draws 30
            // pixels starting 10 pixels into the image.
            if(animGroup == 8)
            {
                short src[] = {
                    (short)(srcX + animTick), srcY, (short)(srcW - animTick), srcH
                };
                if(trapKind == 5)
                {
                    clipX = posX - animTick;
                    clipY = posY;
                    clipWidth = srcW - animTick;
                    clipHeight = srcH;
                    GameData.drawFrame(g, src, drawX, drawY, 0, img);
                    return;
                }
                if(trapKind == 6)
                {
                    // Kind 6 moves both the clip and the draw position right by animTick and
                    // passes transform code 1 to drawFrame.
                    clipX = posX + animTick;
                    clipY = posY;
                    clipWidth = srcW - animTick;
                    clipHeight = srcH;
                    GameData.drawFrame(g, src, drawX + animTick, drawY, 1, img);
                    return;
                }
            } else
            if(animGroup == 9)
            {
                short src[] = { 
                    srcX, (short)(srcY + animTick), srcW, (short)(srcH - animTick)
                };
                if(trapKind == 7)
                {
                    clipX = posX;
                    clipY = posY - animTick;
                    clipWidth = srcW;
                    clipHeight = srcH - animTick;
                    GameData.drawFrame(g, src, drawX, drawY, 0, img);
                    return;
                }
                // Kind 8 is the vertical counterpart of kind 6: the draw shifts down by animTick
                // with transform code 2.
                if(trapKind == 8)
                {
                    clipX = posX;
                    clipY = posY + animTick;
                    clipWidth = srcW;
                    clipHeight = srcH - animTick;
                    GameData.drawFrame(g, src, drawX, drawY + animTick, 2, img);
                }
            } 
    }

    /**
     * True when the hero's box, moved by the offsets, lies inside the box of npcSprites[0], with
     * his feet at least 2 pixels above its bottom edge. Both boxes are centered on posX and end at
     * posY.
     */
    public final static boolean isPlayerAtDoor(int xOffset, int yOffset)
    {
 
        return  (GameCanvas.hero.posX - GameCanvas.hero.width / 2+xOffset>= GameCanvas.npcSprites[0].posX - (GameCanvas.npcSprites[0]. width>>1)&&
       		 GameCanvas.hero.posX + GameCanvas.hero.width / 2+xOffset <= GameCanvas.npcSprites[0].posX + (GameCanvas.npcSprites[0].width>>1) &&
       		 GameCanvas.hero.posY - GameCanvas.hero.height+yOffset >= GameCanvas.npcSprites[0].posY - GameCanvas.npcSprites[0].height && 
       		 GameCanvas.hero.posY+yOffset <= GameCanvas.npcSprites[0].posY    - 2);

    }

    final static void drawCoinCount(Graphics g)
    {
        // showBag is set when a container is opened in update4. The clip is reset to the full
        // 240x320 screen, and anchor 17 is HCENTER|TOP, so the text is centered on x 120 inside
        // the box.
        if(showBag)
        {
            g.setClip(0, 0, 240, 320);
            GameCanvas.drawShadowBox(g, 60, 85, 120, 26);
            if(coins == -1)
                g.drawString("背包已满", 120, 94,  17);
            else
            if(coins > 100)
                g.drawString("金币:" + coins, 120, 94, 17);
            else
                g.drawString(GameData.messages[coins], 120, 94, 17);
        }
    }

    final void render(Graphics g)
    {
        // Any exception while drawing is printed, so one broken frame does not stop the caller's
        // drawing.
        try
        {
            switch(trapType)
            {
            default:
                break;

            case 1:
            case 2:
                paint(g);
                break;

            case 3:
                // Doors built with variant -1 are not drawn.
                if(variant != -1)
                    paint(g);
                break;

            case 0:
                switch(trapKind)
                {
                case 1:
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                	paint(g);
            		break;
                
                case 2:
                	// Once triggered (state 1), kind 2 blinks. It paints only when the
                	// pre-increment animTick is a multiple of 3 (0, 3, ... 18, 21). After the
                	// paint at 21, animTick is 22, so the object is hidden and the counter resets.
                	if(state==1)
                	{
                		if(animTick++%3==0)
                		{
                			paint(g);
                			if(animTick>=20)
                			{
                				visible=false;
                				animTick=0;
                				
                			}
                		}
                	}else
                	{
                		paint(g);
                	}
                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                	drawSpikeWall(g);
                    break;

                }
                break;
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("draw trap error , trapType = ").append(trapType).append(" , whichTrap = ").append(trapKind).toString());
        }
    }

    /**
     * Door transition. Tile 53 opens the encounter screen instead of moving the hero, and only
     * does so once while teleported is false.
     */
    final void useTrap()
    {
    	// teleported makes tile 53 fire once; after that, touches fall through to the normal stage
    	// change below with stageId 53.
    	if(tileId==53&& !GameCanvas.teleported)
    	{
    	 	GameCanvas.teleported=true;
            GameCanvas.hero.setAction((byte)1);
            GameCanvas.hero.velocityX=0;
            GameCanvas.hero.velocityY=0;
            // Puts the hero on the last frame index of his current animation.
            GameCanvas.hero.frameStep = GameCanvas.hero.getPartCount();
            Chaser.facing = -1;
            GameCanvas.pushScreen(17);
            // purchaseType is only set here when it is still -1, so an existing value is kept.
            if(GameCanvas.purchaseType == -1)
            {
                GameCanvas.cheatCode = 1;
                GameCanvas.purchaseType = 17;
            }
    		return;
    	}
    	// Normal door: switch stage, place the hero at the exit point, then push screen 1 for
    	// stages 3 to 62 and screen 0 for all others.
    	GameData.stageId = tileId;
    	GameCanvas.hero.posX=exitX;
    	GameCanvas.hero.posY=exitY;
    	GameCanvas.changeState(4);
        if(GameData.stageId>=3&&GameData.stageId<63)
            GameCanvas.pushScreen(1);
        else
            GameCanvas.pushScreen(0);
    }

    final void updateFrame()
    {
        try
        {
            // frameStep advances on every call; frameWait only counts down and reloads from the
            // shared Sprite.frameHold when it passes 0.
            frameStep++;
            // frameStep wraps to 0 after the last frame of the current state. getPartCount returns
            // length-1, so frameStep stays a valid index.
            if(frameStep > getPartCount())
            {
            	frameStep=0;
            }
            if(frameWait--<=0)
            {
            	frameWait=Sprite.frameHold;
            }
            
        }
        catch(Exception exception)
        {
            System.out.println(" frame updatte er : "+exception);
        }  
    }

    final short getFrameCode(int index)
    {
    	// Rows of frameTable are read by [animGroup][frame index][frameStep].
    	return GameData.frameData[animGroup][index][frameStep];
    }
 
    /**
     * Last valid frameStep index for the current state's frame row; updateFrame wraps past it.
     */
    public final int getPartCount()
    {
        return GameData.frameData[animGroup][getFrameIndex(state)].length -1; 
    }

    /**
     * Frame codes are 1-based: code 1 reads roleData[animGroup][0].
     */
    final short[] getPartData(int index)
    {
        return GameData.roleData[animGroup][index- 1];
    }

    final Image getImage(int index)
    {
        return GameData.textImages[index];
    }

    /**
     * The sign of partId is ignored. Each box uses 4 shorts, so partId 3 reads
     * partBoxes[group][8..11]. The image index is not used.
     */
    final short[] getPartBox(int partId,int imageIndex)
    {
 
        partId = Math.abs(partId) - 1;
        short box[] = new short[4];
        for(int i = 0; i < box.length; i++)
            box[i] = GameData.roleStats[animGroup][(partId << 2) + i];

        return box;
    }

    // Collects the switch states of the current map; returns null when none were found
    private static short[] buildState()
    {
        // found marks which of the five slots already has a value, so only the first matching
        // sprite per slot is recorded.
        short row[] = new short[6];
        byte found[] = new byte[5];
        byte missing = 0;
        row[0] = (short)GameData.stageId;
        for(int i = 0; i < GameCanvas.npcSprites.length; i++)
            if(GameCanvas.npcSprites[i].animGroup == 0 && found[0] == 0)
            {
                row[1] = GameCanvas.npcSprites[i].state;
                found[0] = 1;
            } else
            if(GameCanvas.npcSprites[i].animGroup != 3 && !GameCanvas.npcSprites[i].activated || found[1] != 0)
            {
                if(GameCanvas.npcSprites[i].animGroup == 5 && found[2] == 0)
                {
                    row[3] = GameCanvas.npcSprites[i].state;
                    found[2] = 1;
                } else
                if(GameCanvas.npcSprites[i].animGroup == 7 && GameCanvas.npcSprites[i].trapKind == 4 && found[3] == 0)
                {
                    row[4] = GameCanvas.npcSprites[i].state;
                    found[3] = 1;
                } else
                if(GameCanvas.npcSprites[i].animGroup == 1 && found[4] == 0)
                {
                    row[5] = GameCanvas.npcSprites[i].state;
                    found[4] = 1;
                    // Reuses the row already holding this stage or else the first empty row (stage
                    // 0). With all 7 rows taken by other stages, nothing is saved.
                    for(int j = 0; j < savedState.length; j++)
                    {
                        if(savedState[j][0] != GameData.stageId && savedState[j][0] != 0)
                            continue;
                        savedState[j][0] = GameData.stageId;
                        savedState[j][1] = GameCanvas.npcSprites[i].posX;
                        savedState[j][2] = GameCanvas.npcSprites[i].posY;
                        savedState[j][3] = GameCanvas.npcSprites[i].direction;
                        savedState[j][4] = GameCanvas.npcSprites[i].pathIndex;
                        break;
                    }

                }
            } else
            {
                row[2] = GameCanvas.npcSprites[i].state;
                found[1] = 1;
            }

        // Counts the slots no sprite filled; they keep the 0 of the new array.
        for(int k = 0; k < found.length; k++)
            if(found[k] == 0)
            {
                row[k + 1] = 0;
                missing++;
            }

        // null when the stage has no switch of any kind, so saveMapState adds no row for it.
        if(missing == found.length)
            return null;
        else
            return row;
    }

    /**
     * Called from the constructor after the state is restored; it makes the object visible and
     * clears its per-run flags and counters.
     */
    final void reset()
    {
  
        extended = false;
        touching = false;
        hitting = false;
        visible = true;
        movingRight = true;
        alerted = false;
        animTick=0;
        // This also clears Sprite.frameHold for every sprite, not just this one.
        frameWait=Sprite.frameHold=0;
        waitTimer=0;
    }

    /**
     * coords is {tileId, x, y, width, height, exitX, exitY, direction, triggerId, -, variant}. The
     * object is always a trapType 3 door of animGroup 16.
     */
    public final void loadFromData(short[] coords, int count)
    {
        visible = true;
        animGroup = 16;
        trapType = 3;
        tileId = (byte)coords[0];
        posX = coords[1];
        posY = coords[2];
        width = coords[3];
        height = coords[4];
        exitX = coords[5];
        exitY = coords[6];
        direction = coords[7];
        triggerId= coords[8];
        variant = coords[10];
        // For variant 1 the state depends on which stage list holds the current stage: stage 13
        // with direction 3 is in row 0 and gives state 2, and stage 12 with direction 2 is in row
        // 1 and gives state 1. A stage in neither list leaves the state unchanged. Other variants
        // map directions 0 to 3 onto states 4 to 7.
        for(int j = 0; j < trapTable[0].length; j++)
            if(variant == 1)
            {
                if(GameData.stageId == trapTable[0][j])
                {
                    if(direction == 2)
                        state = 0;
                    else
                    if(direction == 3)
                        state = 2;
                    continue;
                }
                if(GameData.stageId != trapTable[1][j])
                    continue;
                if(direction == 2)
                    state = 1;
                else
                if(direction == 3)
                    state = 3;
            } else
            if(direction == 0)
                state = 4;
            else
            if(direction == 1)
                state = 5;
            else
            if(direction == 2)
                state = 6;
            else
            if(direction == 3)
                state = 7;

        // When count is the last index, every animGroup 3 sprite already in state 1 is marked
        // activated and hidden, which also makes buildState record it in row[2].
        if(count == GameCanvas.npcSprites.length - 1)
        {
            for(int i = 0; i < GameCanvas.npcSprites.length; i++)
            {
                if(GameCanvas.npcSprites[i].animGroup != 3 || GameCanvas.npcSprites[i].state != 1)
                	continue;
                
                    GameCanvas.npcSprites[i].activated = true;
                    GameCanvas.npcSprites[i].visible = false;
            }

        }
    }

    public static final void saveMapState()
    {
        int rowsChecked = 0;
        // Group 17 states go to switchValues by slot first; slotIndex must be at least 1 for these
        // sprites.
        for(int n = 0; n < GameCanvas.npcSprites.length; n++)
            if(GameCanvas.npcSprites[n].animGroup == 17)
                switchValues[GameCanvas.npcSprites[n].slotIndex - 1] = GameCanvas.npcSprites[n].state;

        for(int k = 0; k < storedCount; k++)
        {
            // A stage that already has a row is overwritten in place with a fresh snapshot.
            if(savedSwitchData[k][0] == (short)GameData.stageId)
            {
                savedSwitchData[k] = buildState();
                return;
            }
            rowsChecked++;
        }

        // Reaching here means no row matched, so a new row is appended at index storedCount.
        if(rowsChecked == storedCount)
        {
            short row[] = buildState();
            if(row != null)
            {
                storedCount++;
                savedSwitchData[storedCount - 1] = row;
            }
        }
    }

    /**
     * Signed step for horizontal directions (2 is left, 3 is right); any other direction gives 0.
     */
    final int horizontalSpeed(int step)
    {
        switch(direction)
        {
        case 2:
            return -step;

        case 3:
            return step;
        }
        return 0;
    }

    /**
     * Signed step for vertical directions (0 is up, 1 is down); any other direction gives 0.
     */
    final int verticalSpeed(int step)
    {
        switch(direction)
        {
        case 0:
            return -step;

        case 1:
            return step;
        }
        return 0;
    }

    final void hitPlayer()
    {
        if(cooldown == 0)
        {
            GameCanvas.hero.setAction((byte)6);
            GameCanvas.damageValue = damage;
            cooldown = 30;
            // Damage is taken from every unit but never below 1: energy 15 with damage 20 ends at
            // 1, not -5.
            for(int i = 0; i < GameCanvas.units.length; i++)
            {
                GameCanvas.units[i].energy -= damage;
                if(GameCanvas.units[i].energy <= 0)
                    GameCanvas.units[i].energy = 1;
            }

        }
    }

    public final void update4()
    {
        
        // Group 7 does not advance frames here.
        if(animGroup!=7)
            updateFrame();
        switch(trapType)
        {
        case 0:
            switch(trapKind)
            {
            // Swing logic: frame code 1 is one end, where it waits until animTick passes 18 and
            // then steps forward; code 3 is the other end and steps back; code 2 keeps the current
            // direction. These steps add to the one updateFrame makes. The hero is hit only while
            // it swings with movingRight true.
            case 1:
                if(GameData.frameData[animGroup][state][frameStep] == 1 )
                {
                    movingRight = true;
                    if(animTick++ >= 18)
                    {
                        animTick = 0;
                        frameStep++;
                    }
                } else
                if(GameData.frameData[animGroup][state][frameStep] == 3)
                {
                    movingRight = false;
                    if(animTick++ >= 18)
                    {
                        animTick = 0;
                        frameStep--;
                    }
                } else
                if(GameData.frameData[animGroup][state][frameStep] == 2)
                {
                    if(movingRight)
                        frameStep++;
                    else
                        frameStep--;
                }
                if(touching && movingRight)
                    hitPlayer();
                break;

            case 2:
                if(state == 1)
                    activated = true;
                if(touching)
                {
                    hitting = true;
                    // Kind 2 pins the hero to the trap's box while it hurts him.
                    GameCanvas.hero.alignToBox(posX, posY, width, height);
                    hitPlayer();
                } else
                {
                    hitting = false;
                }
                break;

            case 3:
                moveAlongPath();
                if(touching)
                    hitPlayer();
                break;

            case 4:
                // Once in state 1, kind 4 holds frame 2 and stops hurting; otherwise it hurts on
                // touch.
                if(state == 1)
                {
                    frameStep++;
                    if(frameStep >= 2)
                        frameStep = 2;
                    movingRight = false;
                } else
                {
                    GameData.frameData[animGroup][state][frameStep] = 1;
                    movingRight = true;
                }
                if(touching && movingRight)
                    hitPlayer();
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                // Walls extend by 3 per call up to 33, which is 11 calls from 0, and retract by 1
                // per call down to 0. drawSpikeWall draws from this value.
                if(extended)
                {
                    if((animTick += 3) >= 33)
                        animTick = 33;
                } else
                if(animTick-- <= 0)
                    animTick = 0;
                if(touching)
                    hitPlayer();
                break;

            case 9:
            case 10:
            case 11:
            case 12:
                // Only frames whose code is 6, 7, 13 or 14 hurt the hero.
                if(touching && (GameData.frameData[animGroup][state][frameStep] == 6 || GameData.frameData[animGroup][state][frameStep] == 7 || GameData.frameData[animGroup][state][frameStep] == 13 || GameData.frameData[animGroup][state][frameStep] == 14))
                	
                    hitPlayer();
                break;

            }
            break;

        case 1:
            switch(trapKind)
            {
            case 0:
                // keyBuffer[1] == 5 is the action key. One press while touching marks every
                // visible group 1 sprite with showInfo and sets state 1, so it cannot fire again.
                if(state != 1 && touching && GameCanvas.keyBuffer[1] == 5)
                {
                    for(int j = 0; j < GameCanvas.npcSprites.length; j++)
                        if(GameCanvas.npcSprites[j].animGroup == 1 && GameCanvas.npcSprites[j].visible)
                            GameCanvas.showInfo(GameCanvas.npcSprites[j].posX, GameCanvas.npcSprites[j].posY, GameCanvas.npcSprites[j].animGroup, GameCanvas.npcSprites[j].trapKind);

                    state = 1;
                }
                break;

            case 1:
                // A trapType 1 kind 1 object follows its path only after something set its state
                // to 1.
                if(state == 1)
                {
                    moveAlongPath();
                }
                break;

            }
            break;

        case 2:
            switch(trapKind)
            {
            case 1:
                if(touching)
                {
                    if(state == 0)
                    {
                        // state is checked inside the loop, so only the first unset kind 4 hazard
                        // is shown. Stepping off sets state back to 0, so the next touch can fire
                        // again.
                        for(int i = 0; i < GameCanvas.npcSprites.length; i++)
                            if(GameCanvas.npcSprites[i].trapType == 0 && GameCanvas.npcSprites[i].trapKind == 4 && state == 0 && GameCanvas.npcSprites[i].state != 1)
                            {
                                GameCanvas.showInfo(GameCanvas.npcSprites[i].posX, GameCanvas.npcSprites[i].posY, GameCanvas.npcSprites[i].animGroup, GameCanvas.npcSprites[i].trapKind);
                                GameCanvas.hero.frameStep = 0;
                                GameCanvas.hero.setAction((byte)1);
                                state = 1;
                            }

                    }
                } else
                {
                    state = 0;
                }
              
                break;

            case 2:
                // Action key while touching sets state 1 once and marks every visible group 3
                // sprite.
                if(state != 1 && touching && GameCanvas.keyBuffer[1] == 5)
                {
                    state = 1;
                    for(int k = 0; k < GameCanvas.npcSprites.length; k++)
                        if(GameCanvas.npcSprites[k].animGroup == 3 && GameCanvas.npcSprites[k].visible)
                            GameCanvas.showInfo(GameCanvas.npcSprites[k].posX, GameCanvas.npcSprites[k].posY, GameCanvas.npcSprites[k].animGroup, GameCanvas.npcSprites[k].trapKind);

                }
                break;

            case 3:
                // While any group 4 sprite touches, all group 8 and 9 walls extend; otherwise all
                // type 0 kinds 5 to 8 retract.
                if(anyTouching())
                {
                    state = 1;
                    for(int i = 0; i < GameCanvas.npcSprites.length; i++)
                        if(GameCanvas.npcSprites[i].animGroup == 8 || GameCanvas.npcSprites[i].animGroup == 9)
                            GameCanvas.npcSprites[i].extended = true;

                } else
                {
                    state = 0;
                    for(int i = 0; i < GameCanvas.npcSprites.length; i++)
                        if(GameCanvas.npcSprites[i].trapType == 0 && (GameCanvas.npcSprites[i].trapKind == 5 || GameCanvas.npcSprites[i].trapKind == 6 || GameCanvas.npcSprites[i].trapKind == 7 || GameCanvas.npcSprites[i].trapKind == 8))
                            GameCanvas.npcSprites[i].extended = false;

                }
                break;

            case 6:
            	// An opened container (state 1) ignores further touches.
            	if(state==1)
            		break;
                            if(touching)
                            {
                                if(GameCanvas.keyBuffer[1] == 5)
                                {    state=1;
                                    // Ids below 110 are items and index chaseRoutes. When
                                    // addItem reports failure, the chest stays closed with its
                                    // item and coins becomes -1, which the coin box shows as a full
                                    // bag. Ids of 110 and above go to addTime.
                                    if(itemId < 110)
                                    {
                                        if(!Chaser.addItem(itemId, GameData.shopData[itemId][1], GameData.shopData[itemId][2], GameData.shopData[itemId][GameData.shopData[itemId].length - 1],  false, -1))
                                        {
                                            GameCanvas.dialogOpen = true;
                                            state = 0;
                                        } else
                                        {
                                            GameCanvas.dialogOpen = false;
                                        }
                                    } else
                                    {
                                        Chaser.addTime(itemId);
                                    }
                                    // The result goes to the coin box: -1 when the item could not
                                    // be added, otherwise the id. Screen 13 shows it through
                                    // drawCoinCount.
                                    coins = state == 0 ? -1 : itemId;
                                    GameCanvas.frameTick = 0;
                                    showBag = true;
                                    GameCanvas.pushScreen(13);
                                }
                            }
                            break;
            case 4:
            	   if(touching)
                   {
            		 // state 1 needs either a non -1 data[5] or eventFlags2[8] == 2; the hero is
            		 // stopped only on the first touch until reset clears alerted.
            		 if(  pressed || GameCanvas.eventFlags2[8]==2)
                       {
                           state = 1;
                       }
               
                       if(!alerted)
                       {
                           GameCanvas.hero.setAction((byte)1);
                           alerted = true;
                       }
                   }
            	   break;

            case 5:
                if(touching)
                {
                    // On map 62 a touch while no fade runs stops the hero and starts a fade-out
                    // (battleFlag 1) instead of opening the floor select.
                    if(GameData.stageId==62&&GameCanvas.battleFlag==0)
                    {
                        GameCanvas. hero.setAction((byte)1);
                        GameCanvas.battleFlag=1;
                        GameCanvas.fadeIn=true;
                    	
                    	
                    	break;
                    }
                    if(GameCanvas.keyBuffer[1] == 5)
                    {
                        // Opens the floor list: its cursor and scroll values start at 0, and the
                        // current screen is kept in returnScreen. A 0 entry in progressFlags for
                        // this stage is set to 1.
                        GameData.loadTransImages();
                        GameCanvas.floorIndex = 0;
                        GameCanvas.floorRow = 0;
                        GameCanvas.lastIndex = 0;
                        GameCanvas.floorListY = 0;
                        GameCanvas.floorBarY = 0;
                        GameCanvas.returnScreen=GameCanvas.screenState;
                        for(int i = 0; i < GameData.levelMarks.length; i++)
                            if(GameData.stageId == GameData.levelMarks[i] && GameData.progressFlags[i] == 0)
                                GameData.progressFlags[i] = 1;

                        GameCanvas.pushScreen(8);
                        // Clearing the key keeps one press from opening the list again.
                        GameCanvas.keyBuffer[1] = 0;
                    }
                }
                break;
            }
            break;

        case 3:
            updateDoor();
            break;
        }
    }

    private void updateDoor()
    {
        // Switch states are saved before any stage change, so the constructor finds them when this
        // stage is built again.
        if(touching){
            saveMapState();
            if(triggerId == 0){
                useTrap();
                return;
            }
            // Negative triggers run a one-time event picked by doneFlags. A positive triggerId
            // does nothing here.
            if(triggerId < 0){
                if(doneFlags[Math.abs(triggerId) - 1] == -1){
                    switch(triggerId){
                    case -1:
                        doneFlags[Math.abs(triggerId) - 1] = 1;
                        GameCanvas.enterStage(2);
                        break;

                    case -2:
                        // The event runs only while eventFlags2[4] is 2 and [5] is 0; otherwise
                        // the door acts as plain and doneFlags stays -1.
                        if(GameCanvas.eventFlags2[4] == 2 && GameCanvas.eventFlags2[5] == 0){
                            doneFlags[Math.abs(triggerId) - 1] = 1;
                            GameCanvas.checkQuestAccept(-1);
                        } else
                        {
                            useTrap();
                        }
                        break;

                    case -3:
                        if(GameCanvas.eventFlags2[8] == 2 && GameCanvas.eventFlags2[9] == 0){
                            doneFlags[Math.abs(triggerId) - 1] = 1;
                            // Each entry of itemRows with id 77 is passed to removeItem with 12
                            // before the quest check.
                            for(int i = 0; i < Chaser.itemRows.length; i++)
                                if(Chaser.itemRows[i][0] == 77)
                                    Chaser.removeItem(i, 12);

                            GameCanvas.checkQuestAccept(-1);
                        } else
                        {
                            useTrap();
                        }
                        break;

                    case -4:
                        doneFlags[Math.abs(triggerId) - 1] = 1;
                        GameCanvas.enterStage(7);
                        break;

                    case -5:
                        doneFlags[Math.abs(triggerId) - 1] = 1;
                        GameCanvas.enterStage(8);
                        break;

                    case -6:
                        // Trigger -6 never sets its flag, so it always acts as a plain door.
                        useTrap();
                        break;
                    }
                } else
                {
                    useTrap();
                }
            }
        }
    }

    final void moveAlongPath()
    {
        short endX;
        short endY;
        // pathIndex points at the x of the current point and the target is the next pair. From the
        // last pair it wraps to the first: for {0,0,40,0,40,20}, pathIndex 4 targets (0,0).
        if(pathIndex >= pathTable[pathId].length - 2)
        {
            endX = pathTable[pathId][0];
            endY = pathTable[pathId][1];
        } else
        {
            endX = pathTable[pathId][pathIndex + 2];
            endY = pathTable[pathId][pathIndex + 3];
        }
        if(pathIndex < pathTable[pathId].length)
        {
            // x is compared first; only when posX already equals the target x does the y
            // comparison pick up or down.
            if(pathTable[pathId][pathIndex] > endX)
                direction = 2;
            else
            if(pathTable[pathId][pathIndex] < endX)
                direction = 3;
            if(posX == endX)
                if(pathTable[pathId][pathIndex + 1] > endY)
                    direction = 0;
                else
                if(pathTable[pathId][pathIndex + 1] < endY)
                    direction = 1;
        } else
        {
            pathIndex = 0;
        }
        // During a pause nothing moves. When it ends, speed becomes 2, whatever it was at the
        // start.
        if(waitTimer > 0)
        {
            waitTimer--;
            if(waitTimer <= 0)
                speed = 2;
        } else
        {
            switch(direction)
            {
            case 2:
                if (posX>endX)
                {
                    posX+= horizontalSpeed(speed);
                    // Movement clamps to the target instead of overshooting: posX 41, endX 40,
                    // speed 2 gives 39, then 40. The next pair is taken and a 35-call pause
                    // starts. animGroup 6 moves on without pausing and keeps its speed.
                    if(posX <= endX)
                    {
                        posX = endX;
                        pathIndex += 2;
                        direction = -1;
                        waitTimer = animGroup != 6 ? 35 : 0;
                        speed = animGroup != 6 ? 0 : speed;
                    }
                    return ;
                }
                break;
            case 3:
                if(posX < endX)
                {
                    posX+= horizontalSpeed(speed);
                    if(posX >= endX)
                    {
                        posX = endX;
                        pathIndex += 2;
                        direction = -1;
                        waitTimer = animGroup != 6 ? 35 : 0;
                        speed = animGroup != 6 ? 0 : speed;
                    }
                    return ;
                }
                break;
            case 0:
                if(posY>endY)
                {
                    posY+= verticalSpeed(speed);
                    if(posY <= endY)
                    {
                        posY = endY;
                        pathIndex += 2;
                        direction = -1;
                        waitTimer = animGroup != 6 ? 35 : 0;
                        speed = animGroup != 6 ? 0 : speed;
                    }
                    return ;
                }
                break;
            case 1:
            if(posY<endY)
            {
            	posY+= verticalSpeed(speed);
            	if(posY >= endY)
            	{
            		posY = endY;
                    pathIndex += 2;
                    direction = -1;
                    waitTimer = animGroup != 6 ? 35 : 0;
                    speed = animGroup != 6 ? 0 : speed;
            	}
            	return;
            }
            break;
            }
        }
    }

}
