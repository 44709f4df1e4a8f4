/*
 * Drives a map monster or scripted actor: spawnAt and spawn set it up, frameUpdate runs it each
 * frame, and draw paints it. frameUpdate moves the animation on through advance, which loops an
 * action by calling setAction with nextState; setAction entering action 1 calls updateBehavior
 * unless engaged, and that picks whether to patrol, wander or chase. Walking goes through
 * updatePath or updateIdle, and updateSight switches a zone 2 monster to moveMode 2 when the hero
 * enters its sight box, after which checkCatch steers toward the hero and starts an encounter
 * through GameCanvas.changeState(5) on contact. Scripted actors instead step through the static
 * scripts table: runScript loads a command, isScriptDone tests it each tick, and the end of a
 * script fires an event chosen by the static scriptId.
 */
package rpg.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster extends Sprite {

    /**
     * Set when a negative command with absolute value 45 runs while scriptId is 0; the next
     * positive command run under scriptId 0 shakes the screen and clears it.
     */
    static boolean pendingFlag;
    /**
     * Patrol points stored as flat x,y pairs for each pathId; updatePath reads entries pathPos and
     * pathPos + 1.
     */
    static short[][] patrolPath;
    /**
     * Indexed by scriptNo, then scriptIndex; each command starts with an opcode: 1 face, 3 walk,
     * 100 wait, 101 hide and wait, 102 hidden walk, 103 set an event flag, and negative values
     * open a dialog.
     */
    static short[][][] scripts;
    /**
     * Set from pickState: 1 steps toward the target on both axes, 2 slides only along X, 3 only
     * along Y, and -1 does none of these.
     */
    int moveState;
    public boolean onPath;
    /**
     * Index of the current x value in patrolPath[pathId]; it starts at 2, so the first target is
     * the second point, and it moves in steps of 2.
     */
    int pathPos = 2;
    int targetX = 0;
    int targetY = 0;
    /**
     * 0 means no patrol path, a positive value indexes patrolPath, and -1 marks a monster that
     * lost the hero while chasing and now wanders.
     */
    public int pathId;
    /**
     * Set when an axis snaps to its target; steerTo clears it and then chooses which axis to walk
     * next.
     */
    boolean moved;
    /**
     * While true, draw paints nothing; script opcode 101 sets it, and opcode 102 sets it while the
     * hero overlaps this actor.
     */
    boolean hidden;
    /**
     * True until updateSight first sees the hero; cleared there, and set again when the hero
     * leaves the sight box.
     */
    boolean idle = true;
    /**
     * Number of enemies in the encounter this monster starts, copied to GameCanvas.fightEnemyCount
     * by checkCatch.
     */
    int groupSize;
    /**
     * 0 pauses at a reached patrol point, 1 walks to the next point, 2 chases the hero, and -1
     * wanders after a chase; every value but 2 takes the default branch of updateIdle.
     */
    int moveMode;
    int sightRange;
    /**
     * Index given to spawnAt; checkCatch copies it to GameCanvas.effectCount.
     */
    int tableIndex;
    int spareValue;
    /**
     * Ticks to wait at a reached patrol point; updateBehavior counts it down in action 1, and the
     * path only moves on once it is at or below 0.
     */
    int pauseTimer;
    /**
     * Last patrol point reached; a target different from it puts the monster back into moveMode 1.
     */
    int lastPosX, lastPosY;
    /**
     * Zero means no wait is running; tick counts it up from 1 and resets both wait fields once it
     * passes waitTarget.
     */
    short waitCounter; // 脚本延迟计数器
    short waitTarget; // 脚本延迟目标值
    int talkDialog; // dialog index set by Chaser.onAction on talking; GameCanvas opens it with startDialog
    short targetPos;
    /**
     * scriptNo indexes scripts and scriptIndex the command within it; -1 means nothing has been
     * loaded yet.
     */
    short scriptNo;
    short scriptIndex;
    /**
     * Command being run; it is null until the first runScript, and in that case isScriptDone
     * catches the exception and returns false.
     */
    short[] scriptCommand;
    /**
     * Selects the eventTable row used when a script ends, plus the special cases in runScript and
     * checkScriptEvent; a single value shared by all actors.
     */
    static int scriptId; // 脚本事件ID
    /**
     * Countdown for action 2: advance holds the frame until it drops below 0, and it is reloaded
     * to 35 when an action ends.
     */
    int restTimer;
    /**
     * When set, entering action 1 skips updateBehavior.
     */
    boolean engaged;
    // sight box that getSightBox fills and returns
    int[] sightRect = new int[4];
    static final short[] tileIds;
    static final short[][] regionTable;
    /**
     * setAction uses speeds[0] for animGroup 0 and speeds[1] for all other groups; setDirection
     * and pickNewDirection use speeds[1].
     */
    static final byte[] speeds = new byte[]{4, 4, 7};
    /**
     * Per-axis flags shared by steerTo, updatePath and updateSight: true means that axis is at its
     * target or is not being walked right now.
     */
    boolean reachedX;
    boolean reachedY;
    static final short[] sightSizes;
    /**
     * Rows are chosen by scriptId; runScript reads column 4 as the stage id and columns 5 to 7 as
     * the hero's x, y and frame offset.
     */
    static final short[][] eventTable;
    /**
     * 0 makes walk commands finish on posX and any other value on posY; shared by all actors.
     */
    static byte axis;

    /**
     * Scripts start unset at -1, and the actor stays invisible until spawn or spawnAt makes it
     * visible.
     */
    public Monster() {
        this.scriptNo = -1;
        this.scriptIndex = -1;
        this.targetPos = 0;
        this.visible = false;
    }

    /**
     * Steers toward (tx, ty) and slides along one axis when blocked. In moveState 1, after an axis
     * has snapped, it frees the axis with the larger gap: with a gap of 30 on X and 10 on Y,
     * reachedX is cleared and X is walked next. When the bounds are not passable, pickState turns
     * a blocked vertical move into a horizontal slide (state 2) and a blocked horizontal move into
     * a vertical one (state 3).
     */
    final void steerTo(int tx, int ty) {
        if (GameData.canPass(this.getBounds(true))) {
            if (this.moveState == 1) {
                if (this.moved) {
                    this.moved = false;
                    if (Math.abs(this.posX - tx) >= Math.abs(this.posY - ty) && this.reachedY) {
                        this.reachedX = false;
                    } else if (this.reachedX) {
                        this.reachedY = false;
                    }
                }
                if (!this.reachedX) {
                    this.approachX(tx);
                }
                if (!this.reachedY) {
                    this.approachY(ty);
                }
            }
        } else {
            this.moveState = pickState();
        }

        if (this.moveState == 2) {
            if (this.posX >= tx) {
                // A slide keeps going while the next step stays at least 2 pixels short of tx;
                // otherwise it snaps to tx and picks a new state. For tx 100, posX 110 and
                // velocityX -4 it keeps moving left; at posX 104 the step would land on 100, so it
                // snaps.
                if (this.posX + velocityX >= tx + 2 && this.posX + velocityX >= tx - 2) {
                    setDirection(2);
                } else {
                    this.posX = tx;
                    this.moveState = pickState();
                }
            } else if (this.posX + velocityX <= tx + 2 && this.posX + velocityX <= tx - 2) {
                setDirection(3);
            } else {
                this.posX = tx;
                this.moveState = pickState();
            }
        } else if (this.moveState == 3) {
            // Works like the X slide but along Y, using velocityY and directions 0 for up and 1
            // for down.
            if (this.posY >= ty) {
                if (this.posY + velocityY >= ty + 2 && this.posY + velocityY >= ty - 2) {
                    setDirection(0);
                } else {
                    this.posY = ty;
                    this.moveState = pickState();
                }
            } else {
                if (this.posY + velocityY <= ty + 2 && this.posY + velocityY <= ty - 2) {
                    setDirection(1);
                } else {
                    this.posY = ty;
                    this.moveState = pickState();
                }

            }
        }
    }

    // 水平方向接近目标坐标
    private void approachX(int tx) {
        // setDirection calls update when the monster can move, so the test after it catches a step
        // that reached or passed tx; it then snaps to tx and marks X reached. A monster already on
        // tx is marked reached at once.
        if (this.posX < tx) {
            setDirection(3);
            if (this.posX >= tx) {
                this.posX = tx;
                this.reachedX = true;
                this.moved = true;
            }
        } else if (this.posX > tx) {
            setDirection(2);
            if (this.posX <= tx) {
                this.posX = tx;
                this.reachedX = true;
                this.moved = true;
            }
        } else {
            this.posX = tx;
            this.reachedX = true;
            this.moved = true;
        }
    }

    // 垂直方向接近目标坐标
    private void approachY(int ty) {
        // Mirrors approachX on the Y axis, with 1 for down and 0 for up.
        if (this.posY < ty) {
            setDirection(1);
            if (this.posY >= ty) {
                this.posY = ty;
                this.reachedY = true;
                this.moved = true;
            }
        } else if (this.posY > ty) {
            setDirection(0);
            if (this.posY <= ty) {
                this.posY = ty;
                this.reachedY = true;
                this.moved = true;
            }
        } else {
            this.posY = ty;
            this.reachedY = true;
            this.moved = true;
        }
    }

    /**
     * Runs one script step: outside battle (battleFlag 0) and with phase 0, a finished command
     * makes runScript load the next one. With waitTarget 10, a wait ends once waitCounter, which
     * starts at 1, has counted up to 10.
     */
    final void tick() {
        if (GameCanvas.battleFlag == 0 && GameCanvas.phase == 0) {
            if (this.isScriptDone()) {
                this.runScript();
            }
        }

        // Runs every tick, even during a wait, so a battle result (battleFlag 2) is handled as
        // soon as GameData.threadRunning is false.
        this.checkScriptEvent(this.scriptNo, this.scriptIndex);

        // waitCounter++ compares the old value; once it reaches waitTarget both fields return to
        // 0, and opcodes 100, 101 and 103 then count as done because 0 >= 0.
        if (this.waitCounter != 0 && this.waitCounter++ >= this.waitTarget) {
            this.waitTarget = 0;
            this.waitCounter = 0;
        }

    }

    int getFrameIndex(int code) {
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 6:
                return 0;
            case 3:
            case 4:
                return 4;
        }
        return -1;
    }

    /**
     * Returns 1 while the bounds are passable. When blocked, it picks a slide across the facing
     * direction: facing up or down (0, 1) gives 2 for X, facing left or right (2, 3) gives 3 for
     * Y, and any other facing gives -1, which steerTo treats as no movement.
     */
    final int pickState() {
        if (GameData.canPass(this.getBounds(true))) {
            return 1;
        } else {
            if (this.frameOffset != 0 && this.frameOffset != 1) {
                if (this.frameOffset != 2 && this.frameOffset != 3) {
                    return -1;
                } else {
                    return 3;
                }
            } else {
                return 2;
            }
        }

    }

    /**
     * Resetting scriptIndex to -1 lets the pre-increment in runScript load command 0 at once.
     */
    final void setScript(int script) {
        this.scriptNo = (short) script;
        this.scriptIndex = -1;
        this.runScript();
    }

    /**
     * Starts an action and sets the velocity that goes with it. nextState is reset to 1, so when
     * advance reaches the last frame the actor falls back to action 1. For actions 3 and 4 the
     * velocity follows frameOffset: for animGroup 2 facing left (2), velocityX becomes -speeds[1],
     * that is -4.
     */
    public void setAction(byte action) {
        this.state = action;
        // frameOffset is copied from facingDir only on screen state 10, or for monsters that have
        // a path or use animGroup 0; all others keep their current frameOffset.
        if (GameCanvas.screenState == 10) {
            this.frameOffset = this.facingDir;
        } else if (this.pathId != 0 || this.animGroup == 0) {
            this.frameOffset = this.facingDir;
        }
        this.nextState = 1;
        if (this.state == 3 && Chaser.blocked != 0) {
            this.frameStep = 2;
        } else {
            this.frameStep = 0;
        }

        // Velocity is cleared first, so actions 1 and 2 stand still and only actions 3 and 4 set a
        // new speed below.
        this.velocityX = 0;
        this.velocityY = 0;

        switch (this.state) {
            case 1:
                if (!this.engaged) {
                    this.updateBehavior();
                    return;
                }
                break;
            case 2:
                return;
            case 3:
            case 4:
                // On screen state 10 a walk keeps zero velocity and repeats itself through
                // nextState 3; isScriptDone sets the scripted speed instead.
                if (GameCanvas.screenState == 10) {
                    this.nextState = 3;
                    return;
                }
                byte moveX = this.animGroup == 0 ? speeds[0] : speeds[1];
                byte moveY = this.animGroup == 0 ? speeds[0] : speeds[1];
                switch (this.frameOffset) {
                    case 0:
                        this.velocityY = -moveY;
                        return;
                    case 1:
                        this.velocityY = moveY;
                        return;
                    case 2:
                        this.velocityX = -moveX;
                        return;
                    case 3:
                        this.velocityX = moveX;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final boolean hasPath() {
        return this.pathId != 0;
    }

    /**
     * Tests overlap with rect, given as {x, y, width, height} from its top-left corner, while this
     * actor's box is centred on posX and rises height above posY. It measures the span covering
     * both boxes on each axis and reports overlap when that span is shorter than the summed sizes,
     * so boxes that only touch do not count. Example: width 12 at posX 100 spans 94 to 106; rect x
     * 104 with width 10 gives a span of 94 to 114, which is 20, below 22, so X overlaps.
     */
    final boolean overlaps(int[] rect) {
        int left, right;
        int top, bottom;

        // 计算左右边界（考虑中心偏移）
        if (rect[0] < this.posX - (this.width >> 1)) {
            left = rect[0];
            right = this.posX + (this.width >> 1);
        } else {
            left = this.posX - (this.width >> 1);
            right = rect[0] + rect[2];
        }

        // 计算上下边界
        if (rect[1] < this.posY - this.height) {
            top = rect[1];
            bottom = this.posY;
        } else {
            top = this.posY - this.height;
            bottom = rect[1] + rect[3];
        }

        // 仅当两矩形在水平与垂直方向上同时重叠时才判定为碰撞
        if (right - left < rect[2] + this.width && (bottom - top < rect[3] + this.height)) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether the current command has finished and, for walk commands, calls update to
     * move the actor. For {3, 1, 1, 120} it walks down at speed 4 and is done once posY is at or
     * beyond 120; for {3, 2, 0, 146} it walks left and is done once posX is at or below 146. Any
     * exception, such as scriptCommand still being null, prints a message and counts as not
     * finished.
     */
    final boolean isScriptDone() {
        try {
            switch (this.scriptCommand[0]) {
                case 3:
                case 102:
                    if (this.scriptCommand[0] == 102) {
                        this.state = 3;
                    } else {
                        this.state = (byte) this.scriptCommand[0];
                    }
                    // facingDir holds the walking direction: 0 up, 1 down, 2 left, 3 right. mirrorX
                    // and mirrorY make the speed of 4 negative for left and up.
                    switch (this.facingDir) {
                        case 0:
                        case 1:
                            this.velocityX = 0;
                            this.velocityY = this.mirrorY(4);
                            break;
                        case 2:
                        case 3:
                            this.velocityX = this.mirrorX(4);
                            this.velocityY = 0;
                            break;
                        default:
                            break;
                    }
                    if (this.scriptCommand[0] == 102) {
                        // Opcode 102 hides the actor while the hero overlaps it but keeps moving
                        // it; opcode 3 for an animGroup other than 0 instead makes the actor
                        // invisible on contact and skips update for that tick.
                        if (GameCanvas.hero.overlaps(this.getBounds(true))) {
                            this.hidden = true;
                        } else {
                            this.hidden = false;
                        }
                        this.update();
                    } else if (this.animGroup != 0 && GameCanvas.hero.overlaps(this.getBounds(true))) {
                        this.visible = false;
                    } else {
                        this.update();
                    }
                    // 按轴向判断是否已越过目标坐标
                    if (axis == 0) {
                        if (this.posX >= this.targetPos && this.facingDir == 3 || this.posX <= this.targetPos && this.facingDir == 2) {
                            return true;
                        }
                        return false;
                    }
                    if (this.posY >= this.targetPos && this.facingDir == 1 || this.posY <= this.targetPos && this.facingDir == 0) {
                        return true;
                    }
                    return false;
                case 100:
                case 101:
                case 103:
                    // Opcode 103 sets no wait of its own, so it ends as soon as waitCounter is not
                    // below waitTarget.
                    if (this.waitCounter >= this.waitTarget) {
                        return true;
                    }
                    return false;
                default:
                    // Negative opcodes (map loads) finish at once. For other opcodes, such as 1,
                    // completion waits until the frame counter frameStep reaches the part count.
                    if (this.scriptCommand[0] < 0) {
                        return true;
                    }
                    if (this.frameStep >= this.getPartCount()) {
                        break;
                    }
                    return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" demo update : ").append(e).append("  type :").append(this.animGroup)
                    .toString());
            return false;
        }
    }

    /**
     * Only zone 2 actors (actorType above 38) start a chase here, and never on screen state 10 or
     * while GameCanvas.hasBonus is set.
     */
    final void updateSight() {
        // 英雄进入视野时开始追击
        if (GameCanvas.screenState != 10 && this.getZone() == 2 && this.inEyesArea(this.getSightBox()) && !GameCanvas.hasBonus) {
            this.moveMode = 2;
            // On first sight both axes are marked reached and moved is set, so the first steerTo
            // call frees the axis with the larger gap to the hero.
            if (this.idle) {
                this.idle = false;
                this.reachedX = true;
                this.reachedY = true;
                this.moved = true;
                this.moveState = 1;
            }
        }
    }

    /**
     * Nothing is drawn while hidden is set; an animGroup other than 0 paints on every call.
     */
    final void draw(Graphics graphics) {
        if (!this.hidden) {
            if (this.animGroup == 0) {
                // animGroup 0 is drawn only on even TrapEntity.cooldown values, which makes it flicker,
                // and nothing is drawn while the counter is negative.
                if (TrapEntity.cooldown >= 0) {
                    if (TrapEntity.cooldown % 2 == 0) {
                        this.paint(graphics);
                    }
                    GameCanvas.drawDamageNumber(graphics);
                }
                return;
            }
            if (this.animGroup != 0) {
                this.paint(graphics);
            }
        }
    }

    /**
     * Turns the top-left box into its bottom-centre point plus size, the form
     * GameCanvas.overlapsHero takes. A null box from getSightBox, which comes from a facing
     * outside 0 to 3 when not chasing, throws inside the try and yields false.
     */
    public final boolean inEyesArea(int[] target) {
        try {
            if (!GameCanvas.overlapsHero(target[0] + (target[2] >> 1), target[1] + target[3], target[2], target[3], false)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("enterEyesArea er : ").append(e).toString());
            return false;
        }
    }

    /**
     * Catches the hero on contact; otherwise it steers toward (toX, toY) through steerTo.
     */
    final void checkCatch(int toX, int toY) {
        int enemyIndex = 0;
        // The catch triggers only outside debug mode, when touching the hero and not in state 2,
        // and only if findHitMonster finds a matching actor. That actor's groupSize, tableIndex and
        // actorType become the encounter parameters.
        if (!GameCanvas.isDebug && GameCanvas.hero.overlaps(this.getBounds(true)) && this.state != 2) {
            if ((enemyIndex = GameCanvas.findHitMonster(this.getBounds(true), 1)) != -1) {
                GameCanvas.fightEnemyCount = GameCanvas.actorTable[1][enemyIndex].groupSize;
                GameCanvas.effectCount = GameCanvas.actorTable[1][enemyIndex].tableIndex;
                GameCanvas.currentEvent = GameCanvas.actorTable[1][enemyIndex].actorType;
                // Both actors drop to action 1 and the monster is made invisible before
                // GameCanvas.changeState(5) takes over.
                this.setAction((byte) 1);
                this.visible = false;
                GameCanvas.hero.setAction((byte) 1);
                GameCanvas.changeState(5);
            }

        } else {
            this.steerTo(toX, toY);
        }
    }

    /**
     * Moves the animation on by one frame per call. In action 2 the frame only advances once
     * restTimer, counted down from 35, has dropped below 0: the first 36 calls hold and each later
     * call advances. On screen states 10 and 11 it also runs the script through tick.
     */
    final void advance() {
        if (this.frameStep < this.getPartCount()) {
            if (this.state == 2) {
                if (this.restTimer-- < 0) {
                    this.frameStep++;
                }
            } else {
                this.frameStep++;
            }
        } else {
            // At the last frame the timer reloads and the action restarts with nextState, so animations
            // loop.
            this.restTimer = 35;
            this.setAction(this.nextState);
        }

        if (GameCanvas.screenState == 10 || GameCanvas.screenState == 11) {
            this.tick();
        }

    }

    /**
     * Walking for monsters without a patrol path. Any mode except 2 keeps walking while canMove
     * allows and otherwise drops to action 1, whose updateBehavior may pick a new direction. Mode
     * 2 chases the hero, gives up and wanders when hasBonus is set, and ends the chase with idle
     * set once the hero leaves the sight box.
     */
    final void updateIdle() {
        switch (this.moveMode) {
            default:
                if (this.canMove()) {
                    this.update();
                    return;
                }

                this.setAction((byte) 1);
                break;
            case 2:
                if (!GameCanvas.hasBonus) {
                    this.checkCatch(GameCanvas.hero.posX, GameCanvas.hero.posY);
                } else {
                    this.moveMode = -1;
                    this.pickNewDirection();
                }

                // After hasBonus has set moveMode to -1, getSightBox returns the small facing box
                // here instead of the chase box.
                if (!this.inEyesArea(this.getSightBox())) {
                    this.reachedX = false;
                    this.reachedY = false;
                    this.idle = true;
                    this.moveMode = -1;
                    return;
                }
        }

    }

    final int mirrorX(int val) {
        return this.facingDir == 2 ? -val : val;
    }

    final int mirrorY(int val) {
        return this.facingDir == 0 ? -val : val;
    }

    short getFrameCode(int frameIdx) {
        return GameData.frameData[this.animGroup][frameIdx][this.frameStep];
    }

    public final int getDir() {
        return this.frameOffset;
    }

    /**
     * Only facing left (2) reports 1; every other facing gives 0.
     */
    final int getFlip() {
        return this.frameOffset == 2 ? 1 : 0;
    }

    /**
     * The box depends on the facing direction. For 2 and 3, sightSizes[0] and [1] are swapped
     * because the box lies sideways. While chasing, the large sightSizes[2] x [3] box (240 x 240)
     * is used as the sight area.
     */
    public final int[] getSightBox() {
        // Example facing up (0) at posX 100, posY 200: the box is x 68, y 128, 64 wide and 48
        // high, so it ends 24 pixels above posY; facing down it starts at y 176 and covers posY.
        // The result is the shared sightRect array, overwritten by every call, and a facing
        // outside 0 to 3 returns null when not chasing.
        if (this.moveMode != 2) {
            switch (this.frameOffset) {
            case 0:
                this.sightRect[0] = this.posX - (sightSizes[0] >> 1);
                this.sightRect[1] = this.posY - sightSizes[1] - (sightSizes[1] >> 1);
                this.sightRect[2] = sightSizes[0];
                this.sightRect[3] = sightSizes[1];
                return this.sightRect;
            case 1:
                this.sightRect[0] = this.posX - (sightSizes[0] >> 1);
                this.sightRect[1] = this.posY - (sightSizes[1] >> 1);
                this.sightRect[2] = sightSizes[0];
                this.sightRect[3] = sightSizes[1];
                return this.sightRect;
            case 2:
                // Facing left the box lies fully left of posX, and facing right it starts at posX;
                // both start 48 pixels (64 minus 16) above posY and are 64 high.
                this.sightRect[0] = this.posX - sightSizes[1];
                this.sightRect[1] = this.posY - sightSizes[0] + (sightSizes[0] >> 2);
                this.sightRect[2] = sightSizes[1];
                this.sightRect[3] = sightSizes[0];
                return this.sightRect;
            case 3:
                this.sightRect[0] = this.posX;
                this.sightRect[1] = this.posY - sightSizes[0] + (sightSizes[0] >> 2);
                this.sightRect[2] = sightSizes[1];
                this.sightRect[3] = sightSizes[0];
                return this.sightRect;
            }
        } else {
            this.sightRect[0] = this.posX - (sightSizes[2] >> 1);
            this.sightRect[1] = this.posY - (sightSizes[3] >> 1);
            this.sightRect[2] = sightSizes[2];
            this.sightRect[3] = sightSizes[3];
            return this.sightRect;
        }
        return null;
    }

    /**
     * partIdx is 1-based, so part 1 reads row 0 of roleData for this animGroup.
     */
    short[] getPartData(int partIdx) {
        return GameData.roleData[this.animGroup][partIdx - 1];
    }

    Image getImage(int idx) {
        return GameData.actorImages[idx];
    }

    short[] getPartBox(int part, int side) {
        // Part codes are 1-based and may be negative, so the sign is dropped. Each box takes 4
        // shorts: code 3 reads entries 8 to 11.
        part = Math.abs(part) - 1;
        short[] box = new short[4];

        for (int i = 0; i < box.length; ++i) {
            box[i] = GameData.roleStats[this.animGroup][(part << 2) + i];
        }

        return box;
    }

    final int randomDelay() {
        return GameData.randomRange(10, 30);
    }

    /**
     * Sets up a scripted actor: entries 1 to 5 give animGroup, x, y, frameOffset and the script
     * number, and entry 0 is not read here. Its 8 x 11 box is smaller than the 12 x 12 of spawnAt,
     * and setScript loads the first command at once.
     */
    final void spawn(short[] spawnData) {
        this.animGroup = spawnData[1];
        this.posX = spawnData[2];
        this.posY = spawnData[3];
        this.frameOffset = spawnData[4];
        this.state = 1;
        this.nextState = 1;
        this.frameStep = 0;
        this.width = 8;
        this.height = 11;
        this.visible = true;
        this.hidden = false;
        this.setScript(spawnData[5]);
    }

    /**
     * Sets up a map monster from {actorType, animGroup, x, y, facing, pathId}. A negative facing
     * keeps the current position and facing, so only the type, group and path change. Actor types
     * 44 and 50 always get a group of 1; all other types draw a group size.
     */
    final void spawnAt(short[] spawnData, int index) {
        this.tableIndex = index;
        this.actorType = spawnData[0];
        this.animGroup = spawnData[1];
        // Actor types 2, 4, 6 and 13 get the wider sight range of 45; all others get 20.
        if (this.actorType != 2 && this.actorType != 4 && this.actorType != 6 && this.actorType != 13) {
            this.sightRange = 20;
        } else {
            this.sightRange = 45;
        }

        if (spawnData[4] >= 0) {
            this.posX = spawnData[2];
            this.posY = spawnData[3];
            this.facingDir = this.frameOffset = spawnData[4];
        }

        this.pathId = spawnData[5];
        // onPath records whether a path was given at spawn; it stays set even after a lost chase
        // changes pathId to -1.
        this.onPath = this.hasPath();
        this.width = 12;
        this.height = 12;
        this.visible = true;
        byte[] groupSizes;
        if (this.actorType != 44 && this.actorType != 50) {
            // The weighted table makes a group of 3 the most likely value (3 in 6) and a group of
            // 1 the least likely (1 in 6).
            groupSizes = new byte[]{1, 2, 2, 3, 3, 3};
            this.groupSize = groupSizes[GameData.randomRange(0, 5)];
        } else {
            this.groupSize = 1;
        }

        this.state = 1;
        this.nextState = 1;
        // The spawn point counts as the last reached patrol point, so updatePath walks to the
        // first target unless that target equals the spawn point.
        this.lastPosX = this.posX;
        this.lastPosY = this.posY;
        this.moveMode = 0;
        this.frameStep = 0;
        this.hidden = false;
        this.restTimer = 35;
    }

    /**
     * Checks that a 24 x 32 box at the moved position stays inside a 240 x 320 area; for posX 210
     * and dx 8 the right edge is 242, so it fails.
     */
    public final boolean inBounds(int dx, int dy) {
        return this.posX + dx >= 0 && this.posY + dy >= 0
                && this.posX + dx + 24 <= 240
                && this.posY + dy + 32 <= 320;
    }

    final void setDirection(int direction) {
        //根据朝向方向设置速度向量并开始移动
        this.velocityY = 0;
        this.velocityX = 0;
        this.frameOffset = direction;
        this.facingDir = direction;
        switch (direction) {
            case 0:
                this.velocityY = -speeds[1];
                break;
            case 1:
                this.velocityY = speeds[1];
                break;
            case 2:
                this.velocityX = -speeds[1];
                break;
            case 3:
                this.velocityX = speeds[1];
        }

        // When blocked, action 1 clears the velocity just set and lets updateBehavior choose
        // again.
        if (this.canMove()) {
            this.update();
        } else {
            this.setAction((byte) 1);
        }
    }

    /**
     * Moves to the next command of scripts[scriptNo] and starts it. Reaching exactly the end fires
     * the ending event once; later calls push scriptIndex past the end and return at once.
     * Positive opcodes set up state, facing, targets and waits that isScriptDone then tests;
     * negative ones pass their absolute value to GameCanvas.startDialog and push screen 11.
     */
    final void runScript() {
        // 跳出脚本命令集合（若越界则视为结束）
        ++this.scriptIndex;
        if (this.scriptIndex > scripts[this.scriptNo].length) {
            return;
        }

        // The event comes from eventTable[scriptId]: a positive column 4 runs the case for
        // scriptId, -1 sets battleFlag 1 with a fade-in, and zero or any other negative value
        // enters stage abs(stageId).
        if (this.scriptIndex >= scripts[this.scriptNo].length) {
            GameData.stageId = eventTable[scriptId][4];
            if (GameData.stageId > 0) {
                switch (scriptId) {
                    case 1:
                        GameCanvas.battleFlag = 1;
                        GameCanvas.fadeIn = true;
                        break;
                    case 3:
                        GameCanvas.phase = 11;
                        GameCanvas.frameTick = 0;
                        GameCanvas.counter = 0;
                        break;
                    // Case 5 moves the hero to the row's position and frame offset, sets event
                    // flag 7 and switches to state 4 on screen state 0.
                    case 5:
                        GameCanvas.hero.setPosition(eventTable[scriptId][5], eventTable[scriptId][6]);
                        GameCanvas.hero.setFrameOffset(eventTable[scriptId][7]);
                        GameData.stageId = eventTable[scriptId][4];
                        if (scriptId == 5) {
                            GameCanvas.activeEvent = 7;
                            GameCanvas.eventFlags2[7] = 1;
                            GameCanvas.dirty = true;
                        }
                        GameCanvas.screenState = 0;
                        GameCanvas.changeState(4);
                        break;
                    // Cases 7 and 8 clear the scene and start state 5 against one enemy, using
                    // currentEvent 44 and 50, the two actor types that spawnAt also gives a group
                    // of 1.
                    case 7:
                        GameCanvas.resetActors();
                        GameData.releaseSceneResources();
                        GameCanvas.currentEvent = 44;
                        GameCanvas.fightEnemyCount = 1;
                        GameCanvas.hero.setAction((byte) 1);
                        GameCanvas.changeState(5);
                        break;
                    case 8:
                        GameCanvas.resetActors();
                        GameData.releaseSceneResources();
                        GameCanvas.currentEvent = 50;
                        GameCanvas.fightEnemyCount = 1;
                        GameCanvas.hero.setAction((byte) 1);
                        GameCanvas.changeState(5);
                        break;
                    default:
                        GameCanvas.hero.setPosition(eventTable[scriptId][5], eventTable[scriptId][6]);
                        GameCanvas.hero.setFrameOffset(eventTable[scriptId][7]);
                        GameData.stageId = eventTable[scriptId][4];
                        // Stage ids from 3 to 62 inclusive pick screen state 1; all others pick 0.
                        if (GameData.stageId >= 3 && GameData.stageId <= 62) {
                            GameCanvas.screenState = 1;
                        } else {
                            GameCanvas.screenState = 0;
                        }

                        GameCanvas.changeState(4);
                        break;
                }
            } else if (GameData.stageId == -1) {
                GameCanvas.battleFlag = 1;
                GameCanvas.fadeIn = true;
            } else {
                GameCanvas.enterStage(Math.abs(GameData.stageId));
            }

            return;
        }
        this.scriptCommand = scripts[this.scriptNo][this.scriptIndex];
        if (this.scriptCommand[0] > 0) {
            // 正数表示指令，直接在此处理常用指令
            if (this.scriptCommand[0] == 103) {
                GameCanvas.dirty = true;
                GameCanvas.eventFlags2[(byte) this.scriptCommand[2]] = (byte) this.scriptCommand[3];
                GameCanvas.pushScreen(13);
            } else {
                switch (this.scriptCommand[0]) {
                    // Opcode 1 restarts the frames in action 1 facing command[1]; with {1, 2} the
                    // actor faces left and finishes when its frames run out.
                    case 1:
                        this.frameStep = 0;
                        this.state = (byte)this.scriptCommand[0];
                        this.facingDir = (byte) this.scriptCommand[1];
                        break;
                    // Walk commands take the form {op, facing, axis, target}: {3, 0, 1, 225} faces
                    // up, tests posY and stops once posY is at or below 225. Opcode 102 does the
                    // same in state 3, with the hidden handling of isScriptDone.
                    case 3:
                        this.state = (byte)this.scriptCommand[0];
                        axis = (byte) this.scriptCommand[2];
                        this.facingDir = (byte) this.scriptCommand[1];
                        this.targetPos = this.scriptCommand[3];
                        break;
                    case 100:
                        this.waitCounter = 1;
                        this.waitTarget = this.scriptCommand[1];
                        break;
                    // {101, wait, facing} hides the actor, idles it in action 1 facing command[2]
                    // and waits command[1] ticks.
                    case 101:
                        this.hidden = true;
                        this.frameStep = 0;
                        this.state = 1;
                        this.waitCounter = 1;
                        this.waitTarget = this.scriptCommand[1];
                        this.facingDir = (byte) this.scriptCommand[2];
                        break;
                    case 102:
                        this.state = 3;
                        axis = (byte) this.scriptCommand[2];
                        this.facingDir = (byte) this.scriptCommand[1];
                        this.targetPos = this.scriptCommand[3];
                }
            }

            if (scriptId == 0 && pendingFlag) {
                GameCanvas.setShake(1, 2, 40, 40);
                pendingFlag = false;
            }
        } else {
            // 负数指令表示切换地图/场景，按绝对值取出地图索引并加载
            GameCanvas.startDialog(Math.abs(this.scriptCommand[0]));
            GameCanvas.pushScreen(11);
            // {-45} under scriptId 0 arms pendingFlag, so the next positive command shakes the
            // screen.
            if (scriptId == 0 && Math.abs(this.scriptCommand[0]) == 45) {
                pendingFlag = true;
            }
        }

    }

    final int getZone() {
        if (!this.visible) {
            return -1;
        } else {
            // Actor types up to 28 are zone 0, 29 to 38 are zone 1, and above 38 are zone 2;
            // invisible monsters return -1.
            return this.actorType <= 38 ? (this.actorType <= 28 ? 0 : 1) : 2;
        }
    }

    /**
     * Called on entering action 1, it decides the next move. animGroups 5 to 9 and 33 to 39 act
     * only if onPath was set at spawn: a positive pathId starts walking once pauseTimer has
     * counted down, and -1 wanders through pickNewDirection. animGroup 10 also walks when moveMode
     * is 2 and wanders when pathId is 0 with moveMode -1. Other groups, and every group on screen
     * state 10, stay in action 1.
     */
    public final void updateBehavior() {
        if (GameCanvas.screenState != 10) {
            switch (this.animGroup) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                    if (this.onPath) {
                        if (this.pathId != -1) {
                            if (this.pathId > 0) {
                                if (this.pauseTimer <= 0) {
                                    this.setAction((byte) 3);
                                } else {
                                    --this.pauseTimer;
                                }
                            }
                        } else {
                            this.pickNewDirection();
                        }
                        return;
                    }
                    break;
                case 10:
                    switch (this.pathId) {
                        case -1:
                            switch (this.moveMode) {
                                case 2:
                                    this.setAction((byte) 3);
                                    return;
                                default:
                                    this.pickNewDirection();
                                    return;
                            }
                        case 0:
                            if (this.moveMode == 2) {
                                this.setAction((byte) 3);
                                return;
                            }
                            if (this.moveMode == -1) {
                                this.pickNewDirection();
                                return;
                            }
                            break;
                        default:
                            if (this.pauseTimer <= 0) {
                                this.setAction((byte) 3);
                                return;
                            }
                            --this.pauseTimer;
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Walks patrolPath[pathId] point by point: mode 1 walks to the target on both axes, and mode 0
     * waits randomDelay ticks on arrival, then moves pathPos on by 2, wrapping to 0 after the last
     * pair. With three points (length 6), pathPos runs 2, 4, 0, 2.
     */
    private void updatePath() {
        this.targetX = patrolPath[this.pathId][this.pathPos];
        this.targetY = patrolPath[this.pathId][this.pathPos + 1];
        if (this.lastPosX != this.targetX || this.lastPosY != this.targetY) {
            if (this.moveMode != 2) {
                this.moveMode = 1;
            }
        }

        if (this.moveMode == 1) {
            this.approachX(this.targetX);
            this.approachY(this.targetY);

            if (this.reachedX && this.reachedY) {
                this.moveMode = 0;
                this.reachedX = false;
                this.reachedY = false;
                this.pauseTimer = this.randomDelay();
            }
        }

        // pauseTimer is only counted down by updateBehavior, so pathPos stays put until that wait
        // is over; the new target then differs from the last point and starts mode 1.
        if (this.moveMode == 0) {
            this.lastPosX = this.targetX;
            this.lastPosY = this.targetY;

            if (this.pauseTimer <= 0) {
                if (this.pathPos < patrolPath[this.pathId].length - 2) {
                    this.pathPos += 2;
                } else {
                    this.pathPos = 0;
                }
            }
        }

        if (this.moveMode == 2) {
            if (!GameCanvas.hasBonus) {
                this.checkCatch(GameCanvas.hero.posX, GameCanvas.hero.posY);
            } else {
                this.moveMode = -1;
                this.pickNewDirection();
            }

            // Losing the hero sets pathId to -1, so frameUpdate hands this monster to updateIdle
            // from then on and it no longer patrols.
            if (!this.inEyesArea(this.getSightBox())) {
                this.pathId = -1;
                this.moveMode = -1;
                this.reachedX = false;
                this.reachedY = false;
                this.idle = true;
            }
        }

    }

    /**
     * Handles a finished battle (battleFlag 2) once GameData.threadRunning is false: scriptId 0
     * enters stage abs(GameData.stageId), scriptId 1 restarts the stage, and other ids do nothing.
     */
    final void checkScriptEvent(int script, int index) {
        if (GameCanvas.battleFlag == 2 && !GameData.threadRunning) {
            switch (scriptId) {
                case 0:
                    GameCanvas.enterStage(Math.abs(GameData.stageId));
                    return;
                case 1:
                    GameCanvas.restartStage();
                    return;
                default:
                    return;
            }
        }
    }

    final void frameUpdate() {
        // 不可见的怪物跳过更新
        if (!this.visible) {
            return;
        }
        // 推进帧或处于冷却/重置逻辑
        this.advance();
        // Only walking monsters (state 3) move here: pathId 0 or -1 go through updateIdle and
        // positive ids through updatePath. Sight is checked after movement on every frame except
        // on screen state 10.
        if (GameCanvas.screenState != 10) {
            switch (this.state) {
                case 3:
                    switch (this.pathId) {
                        case 0:
                        case -1:
                            this.updateIdle();
                            break;
                        default:
                            this.updatePath();
                    }
            }

            this.updateSight();
        }
    }

    final void pickNewDirection() {
        // 随机决定是否改变方向（概率判断）
        int changeChance = GameData.randomRange(0, 20);
        byte newDirection = -1;
        // Draws below 15 leave direction and action unchanged. The velocity set here only feeds
        // the inBounds test, because setAction at the end clears it and sets the speed for the new
        // facing.
        if (changeChance >= 15) {
            switch (this.frameOffset) {
                case 0:
                    this.velocityY = -speeds[1];
                    break;
                case 1:
                    this.velocityY = speeds[1];
                    break;
                case 2:
                    this.velocityX = -speeds[1];
                    break;
                case 3:
                    this.velocityX = speeds[1];
            }
            // 越界时挑选一个与当前不同的朝向
            if (!this.inBounds(this.velocityX, this.velocityY)) {
                // GameData.randomRange(0, 4) is assumed to return 0 to 3, matching the other direction draws.
                // The loop keeps drawing until the new direction differs from the current one, so
                // it ends once a different value comes up.
                while (newDirection == this.getDir() || newDirection == -1) {
                    newDirection = (byte) GameData.randomRange(0, 4);
                }

                this.facingDir = newDirection;
            } else {
                // 随机一个新的朝向
                this.facingDir = GameData.randomRange(0, 4);
            }
            this.frameOffset = this.facingDir;
            this.setAction((byte) 3);
        }
    }

    /**
     * True when the tile test passes and the hero is either not touching or touching while
     * GameCanvas.hasBonus is set, so with the bonus a monster walks through the hero.
     */
    public final boolean canMove() {
        return GameData.canPass(this.getBounds(true))
                && (!GameCanvas.hero.overlaps(this.getBounds(true))
                || GameCanvas.hero.overlaps(this.getBounds(true)) && GameCanvas.hasBonus);
    }

    static {
        tileIds = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242};
        // patrolPath starts null, so rows must be assigned before any monster with a positive
        // pathId reaches updatePath.
        patrolPath = null;
        sightSizes = new short[]{64, 48, 240, 240};
        regionTable = new short[][]{{0, 31, 168, 350, 0, 1, 0, 8, 105, 165, 3, 2, 0, 9, 105, 175, 3, 3, 0, 9, 105, 185, 3, 4, 0, 32, 168, 225, 0, 29}, null, {0, 32, 239, 345, 0, 7, 0, 7, 216, 53, 1, 27, 0, 7, 264, 53, 1, 28}, {0, 5, 168, 48, 1, 9, 0, 7, 168, 265, 0, 10}, {0, 7, 274, 200, 2, 12}, {0, 5, 554, 328, 3, 14}, {0, 31, 133, 128, 1, 16, 0, 32, 133, 128, 2, 17}, {0, 31, 120, 179, 2, 19, 0, 32, 120, 179, 3, 20}, {0, 31, 128, 234, 2, 22, 0, 32, 128, 234, 3, 23}, {0, 31, 123, 166, 1, 25, 0, 32, 159, 198, 2, 26}};
        eventTable = new short[][]{{63, 168, 178, 2, -1, 611, 204, 2, 0, 0}, {1, 567, 333, 1, 69, 168, 268, 0, 5, 0}, {2, 240, 136, 0, 2, 240, 70, 0, 6, 0}, {69, 197, 65, 2, 69, 197, 65, 2, 8, 0}, {1, 135, 188, 1, 1, 135, 188, 3, 11, 0}, {1, 663, 302, 0, 1, 663, 302, 2, 13, 0}, {68, 120, 345, 0, 1, 664, 298, 2, 15, 0}, {27, 120, 304, 0, 27, 120, 102, 0, 18, 0}, {57, 128, 288, 0, 57, 128, 234, 0, 21, 0}, {57, 121, 198, 0, 57, 121, 198, 1, 24, 0}};
        // Each script is a list of commands in runScript's formats; script 2, {{1, 3}, {100,
        // 700}}, faces right and then waits 700 ticks.
        scripts = new short[][][]{{{1, 2}, {100, 10}, {-45}, {100, 100}, {1, 1}, {100, 8}, {3, 1, 1, 120}, {100, 5}, {-46}, {1, 2}, {100, 10}, {-47}, {100, 8}, {1, 1}, {100, 45}, {-48}, {100, 5}, {-50}, {3, 1, 1, 320}}, {{1, 0}, {100, 70}, {3, 0, 1, 225}, {1, 2}, {100, 5}, {3, 2, 0, 146}, {1, 0}, {100, 48}, {3, 0, 1, 187}, {1, 3}, {100, 5}, {3, 3, 0, 168}, {100, 150}}, {{1, 3}, {100, 700}}, {{1, 3}, {100, 700}}, {{1, 3}, {100, 700}}, {{1, 1}, {100, 10}, {1, 2}, {100, 2}, {3, 2, 0, 380}, {100, 2}, {1, 0}, {100, 2}, {3, 0, 1, 211}, {100, 2}, {1, 2}, {100, 2}, {3, 2, 0, 135}, {100, 2}, {1, 0}, {100, 2}, {3, 0, 1, 185}, {100, 15}}, {{1, 0}, {100, 20}, {3, 0, 1, 70}, {1, 0}, {100, 10}, {-49}, {100, 10}, {1, 1}, {100, 75}, {-50}, {1, 0}, {100, 20}}, {{1, 0}, {100, 55}, {3, 0, 1, 100}, {1, 0}, {100, 10}, {-272}, {3, 0, 1, 70}, {100, 10}}, {{1, 2}, {100, 90}}, {{1, 1}, {100, 100}}, {{1, 0}, {100, 10}, {3, 0, 1, 85}, {1, 0}, {100, 10}, {-9}, {100, 60}}, {{1, 1}, {100, 35}, {1, 3}, {100, 25}}, {{1, 2}, {100, 10}, {3, 2, 0, 186}, {1, 2}, {100, 10}, {-15}, {100, 30}}, {{1, 0}, {100, 15}, {-20}, {103, 1, 6, 2}, {100, 5}, {1, 2}, {100, 35}}, {{1, 3}, {100, 20}, {3, 3, 0, 629}, {100, 8}, {-21}, {100, 40}}, {{1, 0}, {100, 10}, {3, 0, 1, 128}, {1, 3}, {100, 5}, {3, 3, 0, 133}, {1, 3}, {100, 5}, {1, 2}, {100, 315}, {-53}, {100, 10}, {3, 2, 0, 120}, {1, 1}, {100, 10}, {3, 1, 1, 320}, {100, 10}}, {{101, 102, 1}, {102, 1, 1, 145}, {1, 1}, {100, 10}, {1, 0}, {100, 20}, {-27}, {100, 225}, {3, 0, 1, 125}, {100, 10}}, {{101, 90, 2}, {102, 2, 0, 108}, {1, 2}, {100, 5}, {1, 3}, {100, 45}, {1, 0}, {100, 8}, {3, 0, 1, 50}, {1, 2}, {100, 8}, {3, 2, 0, 90}, {100, 8}, {1, 3}, {100, 8}, {3, 3, 0, 135}, {1, 3}, {100, 8}, {1, 1}, {100, 5}, {3, 1, 1, 60}, {100, 5}, {1, 3}, {100, 5}, {3, 3, 0, 200}, {1, 0}, {100, 8}, {-51}, {1, 1}, {100, 5}, {3, 1, 1, 55}, {1, 1}, {100, 3}, {1, 2}, {100, 3}, {3, 2, 0, 108}, {100, 3}, {1, 1}, {100, 3}, {3, 1, 1, 128}, {1, 1}, {100, 5}, {1, 3}, {100, 20}, {-52}, {100, 30}, {3, 3, 0, 126}, {100, 10}}, {{1, 0}, {100, 8}, {3, 0, 1, 268}, {100, 3}, {1, 3}, {100, 3}, {3, 3, 0, 176}, {100, 3}, {1, 0}, {100, 3}, {3, 0, 1, 179}, {100, 3}, {1, 2}, {100, 3}, {3, 2, 0, 120}, {100, 3}, {1, 0}, {100, 10}, {-54}, {100, 80}, {-57}, {100, 15}}, {{101, 108, 2}, {102, 2, 0, 98}, {1, 2}, {100, 5}, {1, 0}, {100, 200}}, {{101, 125, 3}, {102, 3, 0, 141}, {1, 3}, {100, 5}, {1, 0}, {100, 10}, {-55}, {100, 10}, {-56}, {100, 200}}, {{1, 0}, {100, 8}, {3, 0, 1, 234}, {1, 0}, {100, 8}, {-58}, {100, 135}}, {{101, 45, 2}, {102, 2, 0, 95}, {1, 2}, {100, 5}, {1, 0}, {100, 180}}, {{101, 60, 3}, {102, 3, 0, 164}, {1, 3}, {100, 5}, {1, 0}, {100, 10}, {-59}, {100, 8}, {3, 0, 1, 200}, {1, 2}, {100, 8}, {-60}, {1, 1}, {100, 5}, {3, 1, 1, 234}, {1, 0}, {100, 5}, {-61}, {100, 50}}, {{1, 0}, {100, 17}, {1, 3}, {100, 4}, {-271}, {100, 25}, {1, 0}, {100, 25}, {1, 1}, {100, 12}}, {{1, 1}, {100, 55}, {3, 1, 1, 199}, {100, 100}}, {{1, 2}, {100, 6}, {-44}, {100, 20}, {3, 2, 0, 120}, {100, 100}}, {{1, 1}, {100, 500}}, {{1, 1}, {100, 500}}, {{101, 105, 3}, {102, 3, 0, 190}, {1, 0}, {100, 50}, {3, 0, 1, 187}, {1, 2}, {100, 3}, {3, 2, 0, 168}, {100, 150}}};
    }
}
