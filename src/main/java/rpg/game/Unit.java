/*
 * Models one party member in battle as a per-tick state machine: update2 first advances the
 * animation frame through advanceFrame, then hands the current state to the attack, magic,
 * rage-skill, hurt, jump-back, death or special handler. Every state change goes through
 * setAction, which resets the frame counter and velocity and picks the follow-up state. A hit
 * flows from receiveAttack, which rolls the dodge and stores the attack, to updateHurt, which
 * applies it through takeDamage on frame 2. Buffs from castMagic are counted down by decayTimers
 * at each turn end. Experience and levels flow through addExp or addLevelProgress into levelUp.
 * The static actingUnit, multiTarget and pendingHits are shared by all units and with GameCanvas.
 */
package rpg.game;

import javax.microedition.lcdui.Image;

public final class Unit extends Actor{

    /**
     * Defense bonus subtracted from each hit in takeDamage; castMagic sets it and decayTimers
     * zeroes it once extra has counted down.
     */
    int guard;           //防御
    /**
     * Static, so shared by all units: each multi-hit shot launched by castMagic or castRageSkill
     * adds one here.
     */
    static int pendingHits;
    /**
     * Static flag shared by all units; set true before casts that hit several enemies and false
     * before single-target ones.
     */
    static boolean multiTarget;
    /**
     * Number shown by applyItemEffect effect 8, which then resets it to 0.
     */
    int pendingDamage;
    /**
     * Set when levelUp raises skillLevel; nothing here clears it.
     */
    boolean flashing;

    /**
     * Count of unlocked skills, raised by levelUp on every fourth level and never past 8.
     */
    int skillLevel;

    /**
     * Attack value stored by receiveAttack on a hit and consumed by takeDamage.
     */
    int incomingAttack;
    /**
     * Static selector shared by all units; castMagic, updateState and castRageSkill branch on its
     * value 0, 1 or 2 to choose the skill set, the melee style and the rage effect.
     */
    static int actingUnit;
    /**
     * Level captured by initUnit; kept apart from level, which levelUp and addExp raise.
     */
    int startLevel;
    // Rage gauge: speed refills in battle toward the cap dir; at 100 or more the rage skill can be used.
    int speed;
    int dir;
    // Attack buff, added to damage and cleared by decayTimers once its countdown rate runs out.
    int attackBuff;
    // Saved and loaded with the game record (GameData); nothing else uses it.
    int accessory;

    public Unit() {
    }

    /**
     * Maps an action state to an animation row, e.g. actions 2 and 10 share row 2, 9 and 11 share
     * row 4, 7 and 13 share row 5, and 0, 15 and 16 all use the idle row 0. Any action not listed,
     * such as 4 or 12, yields -1.
     */
    final int getFrameIndex(int action) {
        int ret = -1;
        switch (action) {
            case 3:
                ret = 3;
                break;
            case 2:
            case 10:
                ret = 2;
                break;
            case 9:
            case 11:
                ret = 4;
                break;
            case 7:
            case 13:
                ret = 5;
                break;
            case 8:
                ret = 6;
                break;
            case 5:
                ret = 7;
                break;
            case 6:
                ret = 8;
                break;
            case 1:
                ret = 1;
                break;
            case 0:
            case 15:
            case 16:
                ret = 0;
                break;
        }
        return ret;

    }


    //恢复飞速
    final void regenerate() {
        // Only refills while under the cap; a gauge already at or above dir is left as is. E.g.
        // speed 30 and a roll of 12 gives 42; with hasSave2 set it becomes 42 + 14 = 56, then it
        // is clamped to dir if over.
        if (this.speed < this.dir) {
            this.speed = this.speed + GameData.randomRange(8, 15);
            if (GameCanvas.hasSave2) {
                this.speed = this.speed + this.speed / 3;
            }
            if (this.speed > this.dir) {
                this.speed = this.dir;
            }
        }
    }

    /**
     * 增加经验  可以升级没有限制等级
     */
    public final void addExp(int exp) {
        // gold works as the experience pool and bonus as the amount needed for the next level.
        gold += exp;
        // At most one level per call, with the surplus kept in gold, e.g. gold 90, bonus 100 and
        // exp 30 end one level higher with gold 20.
        if (gold >= bonus) {
            level += 1;
            gold -= bonus;
            // levelUp recomputes bonus for the new level, so it must run after level has been
            // raised.
            levelUp();
        }
    }

    /**
     * 升级 获得当前级别技能
     */
    public final void addLevelProgress(int levelValue) {
        // levelUp runs once whatever levelValue is, so adding 3 levels grants a single round of
        // stat growth and the skill check sees only the final level.
        level += levelValue;
        levelUp();
    }

    /**
     * 受到攻击：按几率闪避，否则进入受伤动作
     *
     * @param attack
     * @param forceHit
     */
    public final void receiveAttack(int attack, boolean forceHit) {
        // The unit dodges only when forceHit is false and the roll is exactly 5; lastFrame is the
        // roll's upper bound, so a smaller bound leaves fewer other outcomes.
        int ranNum = GameData.randomRange(0, lastFrame);
        if (forceHit || ranNum != 5) {
            setAction((byte) 3);
            // The incoming attack is stored here; takeDamage reads it when the hurt animation
            // reaches frame 2.
            incomingAttack = attack;
        } else {
            setAction((byte) 6);
        }
        // While burst is nonzero, each attack uses one charge and skips the reset below. The first
        // attack after burst reaches 0 still rolls against the lowered bound and then restores 10.
        if(burst!=0){
            burst--;
            return;
        }
        lastFrame = 10;
    }

    /**
     * 切换动作
     */
    final void setAction(byte action) {
        state = action;
        frameOffset = facingDir;
        // Walking (1) and state 13 hand over to the action stored in mode once finished; all other
        // actions return to idle 0, except death 8, which is set to loop on itself.
        if (state == 1 || state == 13) {
            nextState = mode;
        } else {
            nextState = 0;
        }
        // Every action starts from frame 0 and standing still; a caller that needs motion, like
        // updateState starting the jump-back arc, must set velocity after calling this.
        frameStep = 0;
        velocityX = 0;
        velocityY = 0;
        switch (state) {
            case 8:
                nextState = 8;
                break;
            case 1:
                // Walk velocity comes from the 40-step cosTable at heading, scaled by 8/64, so an
                // entry of 64 gives 8. The second lookup is 10 steps, a quarter cycle, ahead,
                // giving the other axis.
                velocityX = (GameData.cosTable[heading] << 3) >> 6;
                velocityY = (GameData.cosTable[(10 + heading) % 40] << 3) >> 6;
                break;
            default:
        }
    }

    final void releaseSlot() {
        // Runs on every tick of the looping death state; the -1 check makes the slot clearing
        // happen once, when the death animation reaches its last frame.
        if (frameStep == getPartCount() && GameCanvas.heroOrder[kind2] != -1) {
            GameCanvas.heroOrder[kind2] = -1;
            // When countDeadUnits reports 3, the battle moves to step 13 and the revive offer flag
            // is raised.
            if (GameCanvas.countDeadUnits() == 3) {
                GameCanvas.setBattleStep(13);
                GameCanvas.cheatCode = 2;
                GameCanvas.purchaseType = 17;
                GameCanvas.reviveOffer = true;
            }
        }
    }

    /**
     * 多状态更新
     */
    public final void advanceFrame() {
        // frameStep runs from 0 up to getPartCount() inclusive; the final value lasts at least one
        // tick before the transition, and castMagic and castRageSkill act on getPartCount() - 1.
        switch (state) {
            case 0:
                // Idle steps one frame each time frameWait runs out, so Sprite.frameHold sets
                // the idle playback speed.
                if (frameStep < getPartCount()) {
                    if (frameWait-- <= 0) {
                        frameWait = Sprite.frameHold;
                        ++frameStep;
                    }
                } else {
                    setAction(nextState);
                }
                break;
                //远程
            case 10:
            case 11:
            case 9:
                // Unlike idle and walking, these states advance one frame per tick with no
                // frameWait delay.
                if (frameStep < getPartCount()) {
                    ++frameStep;
                } else {
                    // The turn does not end while any effect in heroSlots is still visible; the
                    // unit sits on its last frame and rechecks each tick, then resets
                    // cooldownTimer, counts down buffs and clears isRecording.
                    for (int i = 0; i < GameCanvas.heroSlots.length; i++) {
                        if (GameCanvas.heroSlots[i].visible) {
                            return;
                        }
                    }
                    cooldownTimer = 0;
                    decayTimers();
                    GameCanvas.isRecording = false;
                    setAction(nextState);
                }
                break;
            case 1:  //走到中间位置
                // Walking continues while posX is at or right of targetX(), looping the walk cycle
                // by resetting frameStep; once posX falls below it the unit switches to nextState,
                // which setAction took from mode.
                if (posX >= targetX()) {
                    if (frameStep < getPartCount()) {
                        if (frameWait-- <= 0) {
                            frameWait = Sprite.frameHold;
                            ++frameStep;
                        }
                    } else {
                        frameStep = 0;
                    }
                } else {
                    setAction(nextState);
                }
                break;
            case 13:
                if (frameStep < getPartCount()) {
                    ++frameStep;
                } else {
                    // After state 13's animation the unit is placed one target-width to the
                    // target's right, or 100 pixels when mode is 9; e.g. a target at x 60 with
                    // width 30 puts the unit at x 90.
                    int gap = GameCanvas.sprites[target].width;
                    if (mode == 9) {
                        gap = 100;
                    }
                    setPosition2(GameCanvas.sprites[target].posX + gap, GameCanvas.sprites[target].posY);
                    setAction(nextState);
                }
                break;
            case 15:
                if (frameStep < getPartCount()) {
                    ++frameStep;
                } else {
                    // Same turn-end wait as the magic and ranged states above.
                    for (int i = 0; i < GameCanvas.heroSlots.length; i++) {
                        if (GameCanvas.heroSlots[i].visible) {
                            return;
                        }
                    }
                    cooldownTimer = 0;
                    decayTimers();
                    GameCanvas.isRecording = false;
                    setAction(nextState);
                }
                break;
            default:
                // Hurt, dodge, death, jump-back and other actions play once and then go to
                // nextState; for death that is 8 again, so the death animation replays.
                if (frameStep < getPartCount()) {
                    ++frameStep;
                } else {
                    setAction(nextState);
                }
                break;
        }
    }

    final short getFrameCode(int idx) {
        // Animation frames are indexed by animGroup, so units sharing a group share frames; the
        // code returned also depends on the current frameStep.
        return GameData.frameData[animGroup][idx][frameStep];
    }

    final short[] getPartData(int idx) {
        // idx is 1-based here, so part 1 reads roleData entry 0.
        return GameData.roleData[animGroup][idx - 1];
    }

    final Image getImage(int idx) {
        // Images are looked up by idx directly, not by animGroup.
        return GameData.actorImages[idx];
    }

    final short[] getPartBox(int partId, int imageIndex) {
        // partId is a signed 1-based part id, so both -3 and 3 select box 2, whose four shorts sit
        // at entries 8..11.
        partId = Math.abs(partId) - 1;
        // A new four-element array is built on each call.
        short box[] = new short[4];
        for (int n = 0; n < box.length; n++) {
            box[n] = GameData.roleStats[animGroup][(partId << 2) + n];
        }

        return box;
    }

    /**
     * 初始化hero
     */
    final void initUnit(int ani_group, int level, int x_offset, int y_offset, int hp, int hpLimit, int base, int rangeValue, int moveValue, int maxValue, int gold, int mp, int mpLimit, int slot, int rage, int rageLimit, int bonus, int skill) {
        // Both posX and origin get the base offset; origin is where the unit returns after attacks
        // and after the knock-back in jumpBack.
        animGroup = ani_group;
        visible = true;
        this.level = level;
        // Parameters map to differently named fields: hp to energy, hpLimit to startHp, mp and
        // mpLimit to altX and altY, rage and rageLimit to speed and dir, base to attackPower,
        // rangeValue to defense, moveValue to moveSpeed, maxValue to damage, slot to kind2.
        energy = hp;
        startHp = hpLimit;
        altX = mp;
        altY = mpLimit;
        this.speed = rage;
        this.dir = rageLimit;
        skillLevel = skill;
        attackPower = base;
        defense = rangeValue;
        moveSpeed = moveValue;
        damage = maxValue;
        kind2 = slot;
        this.gold = gold;
        posX = originX = x_offset + GameData.scrollX;
        posY = originY = y_offset + GameData.scrollY;
        startLevel = level;
        frameOffset = 0;
        facingDir = 0;
        // A unit loaded with no energy starts in the looping death state rather than idle.
        if (energy <= 0) {
            System.out.println("siwang   ACTION DEATH");
            state = 8;
            nextState = 8;
        } else {
            state = 0;
            nextState = 0;
        }
        width = 8 * 2 + 14;
        height = 28 + 2;
        // frameHold is static, so initialising any unit resets the idle frame facingDir for all
        // sprites.
        Sprite.frameHold = 0;
        frameStep = 0;
        cooldownTimer = 0;
        homeX = -1;
        phase = 0;
        // Restores the normal dodge bound and clears any remaining dodge charges.
        lastFrame = 10;
        burst = 0;
        pendingDamage = 0;
        this.bonus = bonus;
    }

    final void jumpBack() {
        // Vertical arc: while rising, velocityY gains 4 per tick (-20, -16, ... 0), is bumped to 1
        // on reaching 0, then grows by 7 per tick (8, 15, 22, 29) and is clamped to 28 on the next
        // tick.
        if (velocityY < 0) {
            velocityY = velocityY + 4;
            if (velocityY >= 0) {
                velocityY = 1;
            }
        } else if (velocityY >= 28) {
            velocityY = 28;
        } else {
            velocityY = velocityY + 7;
        }
        // When the jump animation ends the unit snaps to its saved origin wherever the arc left
        // it, ends the turn like the other attack paths, and enters state 16, which plays once and
        // returns to idle.
        if (frameStep == getPartCount()) {
            setPosition2(originX, originY);
            cooldownTimer = 0;
            decayTimers();
            setAction((byte) 16);
            GameCanvas.isRecording = false;
        } else {
            update();
        }
    }

    final void applyItemEffect(int unitIdx, int spriteIdx, int effect) {
        // unitIdx indexes GameCanvas.units and spriteIdx GameCanvas.sprites; only effect 1 uses
        // spriteIdx.
        switch (effect) {
            case 8:
                GameCanvas.showEffectAt(GameCanvas.units[unitIdx].posX, GameCanvas.units[unitIdx].posY, GameCanvas.units[unitIdx].pendingDamage);
                GameCanvas.units[unitIdx].pendingDamage = 0;
                break;

            case 0:
                {
                    // Heals 45 + 5 per level, e.g. 60 at level 3, capped at startHp; the number
                    // shown is the full formula even when the cap cut the heal.
                    int heal = 45 + GameCanvas.units[unitIdx].level * 5;
                    GameCanvas.units[unitIdx].energy += heal;
                    if (GameCanvas.units[unitIdx].energy > GameCanvas.units[unitIdx].startHp) {
                        GameCanvas.units[unitIdx].energy = GameCanvas.units[unitIdx].startHp;
                        heal = 45 + GameCanvas.units[unitIdx].level * 5;
                    }
                    GameCanvas.showEffectAt(GameCanvas.units[unitIdx].posX, GameCanvas.units[unitIdx].posY, heal);
                }
                break;
            case 5:
            case 2:
                GameCanvas.units[unitIdx].phase = 0;
                break;
            case 3:
                // Revives a dead unit to idle and puts it back into heroOrder at its own index,
                // then heals a quarter of startHp, e.g. 50 of 200, capped at startHp.
                if (GameCanvas.units[unitIdx].state == 8) {
                    GameCanvas.units[unitIdx].setAction((byte)0);
                    GameCanvas.heroOrder[unitIdx] = (byte) unitIdx;
                }
                GameCanvas.units[unitIdx].energy += GameCanvas.units[unitIdx].startHp >> 2;
                if (GameCanvas.units[unitIdx].energy > GameCanvas.units[unitIdx].startHp) {
                    GameCanvas.units[unitIdx].energy = GameCanvas.units[unitIdx].startHp;
                }
                GameCanvas.showEffectAt(GameCanvas.units[unitIdx].posX, GameCanvas.units[unitIdx].posY, GameCanvas.units[unitIdx].startHp >> 2);
                break;

            case 1:
                // Effect 1 acts on an enemy sprite, putting it into state 3 and resetting its
                // phase.
                GameCanvas.sprites[spriteIdx].setState((byte) 3);
                GameCanvas.sprites[spriteIdx].phase = 0;
                break;

            case 4:
                 if (GameCanvas.units[unitIdx].state != 8) {
                    // Heals 6 + 6 per level, e.g. 36 at level 5, only for a unit not in the death
                    // state.
                    int heal = 6 + GameCanvas.units[unitIdx].level * 6;
                    GameCanvas.units[unitIdx].energy += heal;
                    if (GameCanvas.units[unitIdx].energy > GameCanvas.units[unitIdx].startHp) {
                        GameCanvas.units[unitIdx].energy = GameCanvas.units[unitIdx].startHp;
                        heal = 6 + GameCanvas.units[unitIdx].level * 6;
                    }
                    GameCanvas.showEffectAt(GameCanvas.units[unitIdx].posX, GameCanvas.units[unitIdx].posY, heal);
                }
                break;

            case 7:
                if (GameCanvas.units[unitIdx].state != 8) {
                    // Refills energy to startHp for a living unit and shows the full amount.
                    int heal = GameCanvas.units[unitIdx].startHp;
                    GameCanvas.units[unitIdx].energy = heal;
                    GameCanvas.showEffectAt(GameCanvas.units[unitIdx].posX, GameCanvas.units[unitIdx].posY, heal);
                }
                break;

            case 6:
                break;

        }
    }

    /**
     * 技能生效
     */
    final void castMagic() {
        int cost;
        // Runs on every tick of the cast animation but acts on a single frame, so each cast spawns
        // its effects and pays its cost once.
        if (frameStep != getPartCount() - 1) {
            return;
        }

        // enemy is the current target sprite and unit the ally chosen by GameData.cursorPos;
        // single-target spells aim at one or the other.
        Actor enemy = GameCanvas.sprites[target];
        Unit unit = GameCanvas.units[GameData.cursorPos];
        switch (actingUnit) {
            case 2:
                // levelValues keeps costs in blocks of eight per actingUnit: 0..7 for mode 0, 8..15 for
                // mode 1, 16..23 for mode 2, indexed by skillIndex.
                cost = GameCanvas.levelValues[16 + GameCanvas.selectedSkill];
                switch (GameCanvas.selectedSkill) {
                    case 0:
                        Projectile.spawn(unit.posX, unit.posY, 2, 0, 16, 0, 0, -1, 35, -1);
                        break;
                    case 1:
                        multiTarget = false;
                        Projectile.spawn(enemy.posX, enemy.posY, 2, 1, 30, 0, 0, -1, 10, -1);
                        break;
                    case 2:
                        Projectile.spawn(unit.posX, unit.posY, 2, 2, 24, 0, 0, -1, 11, GameData.cursorPos);
                        break;
                    case 3:
                        Projectile.spawn(unit.posX, unit.posY, 2, 3, 26, 0, 0, -1, 12, -1);
                        break;
                    case 4:
                        // Group casts loop over every unit, skip those in death state 8, and pass
                        // each index as the last spawn argument.
                        for (int n = 0; n < GameCanvas.units.length; n++) {
                            if (GameCanvas.units[n].state != 8) {
                                Projectile.spawn(GameCanvas.units[n].posX, GameCanvas.units[n].posY, 2, 0, 16, 0, 0, -1, 9, n);
                            }
                        }
                        break;
                    case 5:
                        for (int n = 0; n < GameCanvas.units.length; n++) {
                            if (GameCanvas.units[n].state != 8) {
                                Projectile.spawn(GameCanvas.units[n].posX, GameCanvas.units[n].posY, 2, 0, 16, 0, 0, -1, 34, n);
                            }
                        }
                        break;
                    case 6:
                        // Skill 6 hits every visible enemy sprite.
                        for (int n = 0; n < GameCanvas.sprites.length; n++) {
                            if (GameCanvas.sprites[n].visible) {
                                Projectile.spawn(GameCanvas.sprites[n].posX, GameCanvas.sprites[n].posY, 2, 3, 26, 0, 0, -1, 40, n);
                            }
                        }
                        break;
                    case 7:
                        for (int n = 0; n < GameCanvas.units.length; n++) {
                            if (GameCanvas.units[n].state != 8) {
                                Projectile.spawn(GameCanvas.units[n].posX, GameCanvas.units[n].posY, 2, 2, 24, 0, 0, -1, 39, n);
                            }
                        }
                        break;
                }
                // This branch takes the cost from this unit's own pool, altX.
                altX -= cost;
                break;

            case 0:
                cost = GameCanvas.levelValues[0 + GameCanvas.selectedSkill];
                switch (GameCanvas.selectedSkill) {
                    case 0:
                        // Buffs pair a value with a countdown (guard/extra, attackBuff/rate,
                        // cooldown/cycle). decayTimers clears the value only once the countdown
                        // reaches 0.
                        unit.guard = unit.level;
                        unit.extra = 5;
                        Projectile.spawn(unit.posX, unit.posY, 1, 0, 34, 0, 0, -1, 5, -1);
                        break;
                    case 1:
                        // Armor becomes one and a half times attackPower, e.g. 10 gives 15.
                        unit.attackBuff = unit.attackPower / 2 + unit.attackPower;
                        unit.rate = 5;
                        Projectile.spawn(unit.posX, unit.posY, 1, 1, 30, 0, 0, -1, 6, -1);
                        break;
                    case 2:
                        unit.cooldown = 2;
                        // Lasts 5 turns plus one per five levels, e.g. 7 at level 12.
                        unit.cycle = 5 + (unit.level / 5);
                        Projectile.spawn(unit.posX, unit.posY, 1, 2, 26, 0, 0, -1, 7, -1);
                        break;
                    case 3:
                        // Lowering lastFrame to 7 raises the dodge chance in receiveAttack; burst
                        // sets how many hits keep it lowered.
                        unit.lastFrame = 7;
                        unit.burst = 5 + (unit.level / 5);
                        Projectile.spawn(unit.posX, unit.posY, 1, 0, 34, 0, 0, -1, 5, -1);
                        break;
                    case 4:
                        for (int n = 0; n < GameCanvas.units.length; n++) {
                            // Party-wide attack buff of attackPower plus a quarter, truncated,
                            // e.g. 10 gives 12.
                            GameCanvas.units[n].attackBuff = GameCanvas.units[n].attackPower / 4 + GameCanvas.units[n].attackPower;
                            GameCanvas.units[n].rate = 5;
                            Projectile.spawn(GameCanvas.units[n].posX, GameCanvas.units[n].posY, 2, 0, 16, 0, 0, -1, 9, -1);
                        }
                        break;
                    case 5:
                        for (int n = 0; n < GameCanvas.units.length; n++) {
                            // Party-wide guard of half the level, e.g. 3 at level 7.
                            GameCanvas.units[n].guard = GameCanvas.units[n].level >> 1;
                            GameCanvas.units[n].extra = 5;
                            Projectile.spawn(GameCanvas.units[n].posX, GameCanvas.units[n].posY, 2, 0, 16, 0, 0, -1, 9, -1);
                        }
                        break;
                    case 6:
                        for (int n = 0; n < GameCanvas.units.length; n++) {
                            GameCanvas.units[n].cooldown = 2;
                            GameCanvas.units[n].cycle = 5;
                            Projectile.spawn(GameCanvas.units[n].posX, GameCanvas.units[n].posY, 2, 0, 16, 0, 0, -1, 9, -1);
                        }
                        break;
                    case 7:
                        for (int n = 0; n < GameCanvas.units.length; n++) {
                            GameCanvas.units[n].lastFrame = 7;
                            GameCanvas.units[n].burst = 5;
                            Projectile.spawn(GameCanvas.units[n].posX, GameCanvas.units[n].posY, 2, 0, 16, 0, 0, -1, 9, -1);
                        }
                        break;
                }
                // Inside this branch actingUnit is 0, so the cost is taken from units[0].
                GameCanvas.units[actingUnit].altX -= cost;
                break;

            case 1:
                cost = GameCanvas.levelValues[8 + GameCanvas.selectedSkill];
                switch (GameCanvas.selectedSkill) {
                    case 0:
                        multiTarget = false;
                        // These spawn points are fixed screen positions shifted by the scroll
                        // offset, so they do not depend on where the target stands.
                        Projectile.spawn(210 + GameData.scrollX, 0 + GameData.scrollY + 20, 0, Projectile.stateTable[GameCanvas.selectedSkill][1], -1, 0, 0, -1, 4, -1);
                        break;
                    case 1:
                        multiTarget = false;
                        Projectile.spawn(225 + GameData.scrollX, 60 + GameData.scrollY, 12, Projectile.stateTable[3][1], -1, 0, 0, -1, 3, -1);
                        break;
                    case 2: {
                        // multiTarget stays true for multi-target casts and false for single-hit ones.
                        multiTarget = true;
                        // 目标坐标 (x, y) 成对存放
                        int[] points = {
                                23, 193, 32, 219, 27, 250, 54, 260, 61, 227
                        };
                        // offsets holds each shot's starting y and points its landing spot; shot n
                        // flies from (210, offsets[n]) to (points[2n], points[2n+1]), all shifted
                        // by the scroll offset.
                        int[] offsets = {
                                20, 20, 50, 80, 20
                        };
                        int slot = 0;
                        for (int n = 0; n < 5; n++) {
                            // Only visible sprites among the first five are tagged with
                            // siblingIndex, yet all five shots are launched whether or not a
                            // sprite stands at that slot.
                            if (n < GameCanvas.sprites.length && GameCanvas.sprites[n].visible) {
                                GameCanvas.sprites[n].siblingIndex = n;
                            }
                            // Each launched slot adds to pendingHits; when no free slot is found that
                            // shot is skipped.
                            if ((slot = GameCanvas.findFreeEffect()) != -1) {
                                pendingHits++;
                                GameCanvas.heroSlots[slot].setup(210 + GameData.scrollX, offsets[n] + GameData.scrollY, 0, 4, points[n * 2] + GameData.scrollX, points[2 * n + 1] + GameData.scrollY);
                            }
                        }
                        break;
                    }
                    case 3:
                        multiTarget = false;
                        Projectile.spawn(enemy.posX, enemy.posY, 9, 0, 3, 0, 0, -1, 2, -1);
                        break;
                    case 4: {
                        multiTarget = true;
                        int[] points = {
                                23, 193, 24, 223, 54, 260
                        };
                        int[] offsets = {
                                20, 50, 80
                        };
                        int slot = 0;
                        // Three-shot version with the same fixed start x and its own landing
                        // points.
                        for (int n = 0; n < 3; n++) {
                            if (n < GameCanvas.sprites.length && GameCanvas.sprites[n].visible) {
                                GameCanvas.sprites[n].siblingIndex = n;
                            }
                            if ((slot = GameCanvas.findFreeEffect()) != -1) {
                                pendingHits++;
                                GameCanvas.heroSlots[slot].setup(210 + GameData.scrollX, offsets[n] + GameData.scrollY, 12, 3, points[n * 2] + GameData.scrollX, points[2 * n + 1] + GameData.scrollY);
                            }
                        }
                        break;
                    }
                    case 5:
                        multiTarget = false;
                        Projectile.spawn(enemy.posX, enemy.posY, 8, Projectile.stateTable[1][1], 13, 0, 0, -1, 1, -1);
                        break;
                    case 6:
                        multiTarget = true;
                        for (int n = 0; n < GameCanvas.sprites.length; n++) {
                            if (GameCanvas.sprites[n].visible) {
                                // Every visible sprite is tagged with its own index, and target is
                                // left pointing at the last visible one.
                                target = n;
                                GameCanvas.sprites[n].siblingIndex = n;
                                Projectile.spawn(GameCanvas.sprites[n].posX, GameCanvas.sprites[n].posY, 9, Projectile.stateTable[2][1], 3, 0, 0, n, 2, -1);
                            }
                        }
                        break;
                    case 7:
                        multiTarget = true;
                        for (int n = 0; n < GameCanvas.sprites.length; n++) {
                            if (GameCanvas.sprites[n].visible) {
                                target = n;
                                GameCanvas.sprites[n].siblingIndex = n;
                                Projectile.spawn(GameCanvas.sprites[n].posX, GameCanvas.sprites[n].posY, 8, Projectile.stateTable[1][1], 13, 0, 0, n, 1, -1);
                            }
                        }
                        break;
                }
                altX -= cost;
                break;
        }
    }

    final void updateHurt() {
        // Frame 1 raises isHeroDead and frame 2 applies the stored attack; the energy check runs
        // every tick, so the unit enters the death state as soon as energy reaches 0.
        if (frameStep == 1) {
            GameCanvas.isHeroDead = true;
        }
        if (frameStep == 2) {
            takeDamage();
        }
        if (energy <= 0) {//死亡
            setAction((byte) 8);
        }
    }

    final void tryUseSkill() {
        // Acts only when GameData.enemyMagic is not -1, and then only when the roll from
        // randomRange(0, 6) is 3.
        if (GameData.enemyMagic != -1) {
            int roll = GameData.randomRange(0, 6);
            if (roll != 3) {
                return;
            }
            Actor enemy = GameCanvas.sprites[target];
            switch (GameData.enemyMagic) {
                case 0:
                    enemy.phase = 7;
                    // This case also sets this unit's attackBuff to its full attackPower.
                    attackBuff = attackPower;
                    Projectile.spawn(enemy.posX + 10, enemy.posY - 10, 22, 0, 3, 0, 0, enemy.fightSlot, 36, -1);//闪光
                    break;

                case 1:
                    enemy.phase = 1;
                    Projectile.spawn(enemy.posX + 3, enemy.posY - 20, 3, 2, 80, 0, 0, enemy.fightSlot, 16, -1);//胖子  MP 0 2 80 17
                    break;

                case 2:
                    enemy.phase = 2;
                    Projectile.spawn(enemy.posX + 3, enemy.posY - 20, 3, 1, 60, 0, 0, enemy.fightSlot, 14, -1);//石人  MP 0 1 60 15
                    break;

                case 3:
                    enemy.phase = 4;
                    Projectile.spawn(enemy.posX + (enemy.width >> 1), enemy.posY - enemy.height, 19, 0, 100, 0, 0, enemy.fightSlot, 33, -1);//魔法攻击 (从天空飞火球)
                    // This case also sets the enemy's cooldown to -1.
                    enemy.cooldown = -1;
                    break;

                case 4:
                    enemy.phase = 5;
                    Projectile.spawn(enemy.posX + enemy.width, enemy.posY - (enemy.height >> 1), 20, 0, 13, 0, 0, enemy.fightSlot, 34, actingUnit);//英雄召唤
                    // This skill also heals the unit by attackPower minus the enemy's defense, capped
                    // at startHp.
                    energy += attackPower - enemy.defense;
                    // If enemy defense exceeds attackPower the added amount is negative and energy
                    // goes down; only the upper cap is applied.
                    if (energy > startHp) {
                        energy = startHp;
                    }
                    break;

                case 5:
                    enemy.phase = 6;
                    Projectile.spawn(enemy.posX + 10, enemy.posY - 10, 21, 0, 6, 0, 0, enemy.fightSlot, 35, -1);//阴雨闪电 MP 0 0 6 13
                    break;

                case 6:
                    enemy.phase = 3;
                    Projectile.spawn(enemy.posX + 3, enemy.posY - 20, 3, 0, 40, 0, 0, enemy.fightSlot, 15, -1);//火狼  MP 0 0 40 14  进来
                    break;

                case 7:
                    enemy.phase = 8;
                    Projectile.spawn(enemy.posX + 5, enemy.posY + 2, 23, 0, 60, 0, 0, enemy.fightSlot, 37, -1);//攻击魔兽
                    break;

                case 8:
                    enemy.phase = 9;
                    Projectile.spawn(enemy.posX + (enemy.width >> 1), enemy.posY - (enemy.height >> 1), 24, 0, 12, 0, 0, enemy.fightSlot, 38, -1);//地震
                    break;

                default:
                    // Any other enemyMagic value only resets the enemy's phase.
                    enemy.phase = 0;
                    break;
            }
        }
    }

    /**
     * 更新
     */
    final void updateState() {
        switch (state) {
            case 2://攻击
            case 10://攻击
                switch (actingUnit) {
                    case 0://近战普攻
                        // The melee hit lands on frame 4: a roll of 5 from randomRange(0, 10)
                        // makes the enemy dodge (state 6); otherwise the enemy is hurt, may answer
                        // with magic through tryUseSkill, and this unit's rage refills.
                        if (frameStep == 4) {
                            if (GameData.randomRange(0, 10) == 5) {
                                GameCanvas.sprites[target].setState((byte) 6);
                            } else {
                                GameCanvas.isHeroDead = true;//反击
                                tryUseSkill();//敌人魔法
                                GameCanvas.sprites[target].setState((byte) 3);//受伤
                                regenerate();
                            }
                        }
                        if (frameStep == getPartCount()) {
                            // Afterwards the unit jumps back with an upward start of -20, which
                            // jumpBack turns into an arc.
                            setAction((byte) 7);
                            // Velocity is set after setAction because setAction zeroes it.
                            velocityX = 10;
                            velocityY = -20;
                        }
                        break;

                    case 1:  //默认攻击
                        // This melee style hits on frame 5, never calls tryUseSkill, and instead
                        // of jumping back snaps home and ends the turn at once.
                        if (frameStep == 5) {
                            if (GameData.randomRange(0, 10) == 5) {
                                GameCanvas.sprites[target].setState((byte) 6);
                            } else {
                                GameCanvas.isHeroDead = true;
                                GameCanvas.sprites[target].setState((byte) 3);
                                regenerate();
                            }
                        }
                        if (frameStep == getPartCount()) {
                            setPosition2(originX, originY);
                            cooldownTimer = 0;
                            decayTimers();
                            setAction((byte) 0);
                            GameCanvas.isRecording = false;
                        }
                        break;

                    case 2:   //远程攻击
                        // The ranged attack refills rage and spawns one projectile at frame 2,
                        // placed 45 pixels right of the sprite at GameData.slotValue.
                        if (frameStep == 2) {
                            regenerate();
                            multiTarget = false;
                            Projectile.spawn(GameCanvas.sprites[GameData.slotValue].posX + 45, GameCanvas.sprites[GameData.slotValue].posY, 4, 0, -1, 0, 0, -1, 13, -1);
                        }
                        break;
                }
                break;
            case 11:
                // State 11 casts magic and state 9 the rage skill; both act on the frame before
                // the last of their animation.
                castMagic();
                break;
            case 9://放技能
                castRageSkill();
                break;
        }
    }

    final void takeDamage() {
        // Damage is incomingAttack - defense - guard, with a minimum of 1; e.g. an attack of 20,
        // defense 8 and guard 3 cost 9. Energy never drops below 0.
        if (defense + guard >= incomingAttack) {
            energy = energy - 1;
            GameCanvas.spawnEffect(posX - 5, posY - 45, 1, false);
        } else {
            energy = (energy - (incomingAttack - defense)) + guard;
            GameCanvas.spawnEffect(posX - 5, posY - 45, (incomingAttack - defense) - guard, false);
        }
        if (energy < 0) {
            energy = 0;
        }
        // Taking damage also refills the rage gauge.
        regenerate();
    }

    /**
     * 升级  提升属性
     */
    final void levelUp() {
        // Levels 4, 8, 12 and so on each unlock one more skill until 8 are known, and flashing
        // marks the change.
        if (level % 4 == 0 && skillLevel < 8) {
            skillLevel = 1 + skillLevel;
            flashing = true;
        }
        // Only animGroups 1, 3 and 4 grow stats, each refilling energy to the new startHp and altX
        // to the new altY; e.g. group 1 with startHp 100 gets 115 of both. Other groups only get
        // the new bonus threshold.
        switch (animGroup) {
            case 3:
                startHp = energy = startHp + 8;
                altY = altX = 15 + altY;
                attackPower = 1 + attackPower;
                defense = 1 + defense;
                damage = 1 + damage;
                break;
            case 4:
                attackPower = attackPower + 2;
                startHp = energy = startHp + 11;
                altY = altX = 10 + altY;
                defense = 1 + defense;
                damage = 1 + damage;
                break;
            case 1:
                startHp = energy = startHp + 15;
                altY = altX = 6 + altY;
                attackPower = attackPower + 2;
                defense = 1 + defense;
                damage = 1 + damage;
                break;
        }
        // Shift binds looser than +, so this is (1+level)*32 plus the curve term; e.g.
        // level 4 gives 160 plus 5*(1 + power(5,2)).
        bonus = (1 + level << 5) + 5 * ((1 + level) / 5 + GameData.power(1 + level, 2));
    }

    /**
     * 技能持续时间
     */
    final void decayTimers() {
        // Each value lasts one call past its countdown: extra = 5 is decremented over five calls
        // and guard is cleared on the sixth. The turn-end paths in advanceFrame, jumpBack and
        // updateState call this.
        if (extra > 0) {
            extra = extra - 1;
        } else {
            guard = 0;
        }
        if (rate > 0) {
            rate = rate - 1;
        } else {
            attackBuff = 0;
        }

        if (cycle > 0) {
            cycle = cycle - 1;
        } else {
            cooldown = 0;
        }
    }

    final void castRageSkill() {
        // Fires on the frame before the last and empties the rage gauge to 0 whichever effect
        // follows.
        if (frameStep == getPartCount() - 1) {
            speed = 0;
            switch (actingUnit) { //跳完之后动作
                case 0: // 近攻动要战
                    // actingUnit 0 strikes at units[0]'s x and the target's y.
                    Projectile.spawn(GameCanvas.units[0].posX, GameCanvas.sprites[target].posY, 13, 0, 10, 0, 0, -1, 0, -1);
                    break;
                case 1:  //默认
                    Projectile.spawn(this.posX - 15, this.posY, 14, 0, 20, 0, 0, -1, 25, -1);
                    break;
                case 2:  //跳完之后近攻动要战
                    multiTarget = true;
                    // actingUnit 2 sends a projectile 45 pixels past the right edge of every
                    // visible enemy, counts each in pendingHits, and leaves target on the last
                    // one.
                    for (int n = 0; n < GameCanvas.sprites.length; n++) {
                        if (GameCanvas.sprites[n].visible) {
                            target = n;
                            GameCanvas.sprites[n].siblingIndex = n;
                            pendingHits++;
                            Projectile.spawn(GameCanvas.sprites[n].posX + GameCanvas.sprites[n].width + 45, GameCanvas.sprites[n].posY, 4, 0, -1, 0, 0, -1, 13, -1);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 更新 update2
     */
    public final void update2() {

        // Per-tick entry point for the unit; an invisible unit does nothing.
        if (!visible) return;

        // Frames advance before the state handler, so the handlers below see the new frameStep.
        // setAction may already have changed state here.
        advanceFrame();
        // States 0, 5, 6, 13 and 16 need no handler beyond the frame advance.
        switch (state) {
            case 1://移动
                update();
                break;
            case 2://普攻
            case 10: //远程攻击
            case 11://骑兵攻击
            case 9://放技能
                updateState();
                break;

            case 7:  //死亡
                jumpBack();
                break;

            case 8://死亡
                releaseSlot();
                break;
            case 15:
                onSpecial();
                break;
            case 3://内部动作
                updateHurt();
                break;
        }

    }

    final void onSpecial() {
        // On its frame 1, state 15 plays an effect on the ally at GameData.cursorPos.
        if (frameStep == 1) {
            Projectile.spawn(GameCanvas.units[GameData.cursorPos].posX, GameCanvas.units[GameData.cursorPos].posY, 2, 0, 16, 0, 0, -1, 9, -1);
        }
    }
}
