/*
 * Actor runs one monster in battle. load() fills its stats from a data row, and tick() first
 * advances the frame, then runs the handler for the current state. State 0 waits out a cooldown,
 * picks a living unit at random, and moves to state 1 (approach), 10 (skill) or 11 (attack). State
 * 1 walks until it passes targetX and then hands over to state 2, which hits the victim and
 * returns to the origin. State 3 takes a hit from the acting unit, and state 8 pays rewards,
 * updates the quest and removes the actor. The fields heading, activeIndex, target, mode and
 * killCount are static and shared by all actors, so they hold whatever the last actor to act
 * wrote.
 */
package rpg.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动态精灵：怪物
 * 个体属性 + 行为状态机
 */
public class Actor extends Sprite {

    /**
     * Indexed by actorType in load() to set level, so actorType must stay within 0 to 34.
     */
    static final short[] levels = {4, 15, 27, 2, 19, 28, 5, 18, 25, 6,
                                  15,  5, 27, 16,  9, 22, 25,  2,  9, 31,
                                   7, 23,  4,  8, 26, 10, 32,  2, 18,  7,
                                  22,  4,175, 25, 25};
    int bonus;
    int cooldown;
    int reserved;
    int reserved2;
    /**
     * Direction index into GameData.cosTable, from 0 to 39. faceTarget writes it and setState(1)
     * reads it to build the walking velocity.
     */
    static int heading;
    int extra;
    int attackPower;
    int rate;
    /**
     * Chooses the damage formula in resolveHit: 11 and 9 have their own formulas, and any other
     * value keeps the base damage.
     */
    static byte mode;
    /**
     * Index into GameCanvas.units of the current victim. It is shared, so each call to idleAct or
     * pickTarget replaces it for every actor.
     */
    static int activeIndex;
    /**
     * Current hit points. load() sets it to startHp, hits lower it, and the actor dies once it is
     * 0 or less on the last frame of state 3.
     */
    int energy;
    int moveSpeed;
    int burst;
    /**
     * Reset to 0 by every load() and increased by one when a death animation finishes.
     */
    static int killCount;
    int defense;
    int kind2;
    int cycle;
    int altX;
    int gold;
    int altY;
    /**
     * Once set, updateQuest sets no further event id or flag for any completed quest.
     */
    static boolean scoreAwarded;
    /**
     * Builds up in readyAfter by moveSpeed plus cooldown per call, and is reset to 0 after a
     * strike or after the state 10/11 animation finishes.
     */
    int cooldownTimer;
    int category;
    boolean doubled;
    int level;
    int homeX;
    int lastFrame;
    int startHp;
    int siblingIndex;
    int fightSlot;
    /**
     * Sprite index that targetX aims past for animGroups 1 and 3. resolveHit also passes it to
     * shiftSlots when the hit is not multi-target.
     */
    static int target;
    /**
     * Spawn point in world coordinates. strike() puts the actor back here at the end of its run.
     */
    int originX;
    int originY;
    int exitScreen;
    /**
     * Status code that afterStep acts on. It also limits idleAct, and getFrameIndex returns it for
     * action 14.
     */
    int phase;
    int damage;
    /**
     * Scratch list that is rebuilt on every pickTarget call.
     */
    static Vector candidates = new Vector();

    final void idleAct() {
        // Only actors with animGroup above 4 choose targets by themselves, and only while phase is
        // 0, 1, 5, 6 or 7.
        if (animGroup > 4) {
            switch (this.phase) {
                case 0:
                case 1:
                case 5:
                case 6:
                case 7:
                    // The actor stays idle while a recording is running or its timer is below 222.
                    // Each false readyAfter call adds to the timer, so the actor acts a few ticks
                    // later.
                    if (!GameCanvas.isRecording && readyAfter(222)) {
                        activeIndex = pickTarget();
                        // If the picked unit is invisible, nothing changes. The timer is already
                        // at the threshold, so the next tick picks again.
                        if (GameCanvas.units[activeIndex].visible) {
                            // Aims at the target's position plus a vertical offset taken from this
                            // actor's animGroup and fightSlot.
                            faceTarget(GameCanvas.units[activeIndex].posX,
                                GameCanvas.units[activeIndex].posY + GameCanvas.getBonusFor(animGroup, fightSlot));
                            // Ranged actor types always enter state 1 and skip the hit roll.
                            if (isRanged()) {
                                setState((byte) 1);
                                return;
                            }
                            // rollHit fails only when the roll is 5, which sends the actor to
                            // state 11 (emitAttack). A success goes to state 10 (emitSkill) for
                            // the listed groups and to state 1 (walk and strike) for the others.
                            if (rollHit()) {
                                switch (animGroup) {
                                    case 17:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 27:
                                    case 30:
                                        setState((byte) 10);
                                        return;
                                    default:
                                        setState((byte) 1);
                                        return;
                                }
                            } else {
                                setState((byte) 11);
                                return;
                            }
                        }
                    }
                    break;
                default:
                    return;
            }
        } else {
            return;
        }
    }

    short getFrameCode(int part) {
        // frameStep must stay within the frame row of this animGroup and part.
        return GameData.frameData[this.animGroup][part][frameStep];
    }

    short[] getPartData(int part) {
        // Parts are numbered from 1, so part 1 reads row 0.
        return GameData.roleData[this.animGroup][part - 1];
    }


    Image getImage(int index) {
        return GameData.actorImages[index];
    }

    short[] getPartBox(int part, int table){
        // A new array is filled each call, so callers get their own four values.
        short box[] = new short[4]; 
        // 人物帧部件相对角色中心位置
        int partIndex = Math.abs(part) - 1;

        // 获取当前数据
        for(int i = 0; i < box.length; ++i){
            // roleStats stores four shorts per part, so part n reads entries 4(n-1) to
            // 4(n-1)+3; part 3 reads 8 to 11. The sign of part is ignored.
            box[i] = GameData.roleStats[table][(partIndex << 2) + i];
        }
        return box;
    }


    public final int targetX() {
         // Groups 1 and 3 stop 25 px past the right edge of sprites[target]. The rest stop short
         // of the victim; for example, a victim at posX 100 with width 20 gives 70.
         switch (this.animGroup) {
            case 1:
            case 3:
                return GameCanvas.sprites[target].posX + GameCanvas.sprites[target].width + 25;
            default: {
                return GameCanvas.units[activeIndex].posX - GameCanvas.units[activeIndex].width - 10;
            }
        }
    }


    final boolean isRanged(){
        // Actor types 2, 4 and 16 to 29 are ranged. All other types melee through the hit roll.
        switch(actorType){
            case 2:
            case 4:
            case 16:
            case 17: 
            case 18: 
            case 19: 
            case 20: 
            case 21: 
            case 22: 
            case 23: 
            case 24: 
            case 25: 
            case 26: 
            case 27:
            case 28: 
            case 29: 
                return true;
        }
        return false;
    }


    // 挑选受击目标
    static final int pickTarget(){
        // Every unit in state 8 is left out, and one remaining index is then chosen at random.
        candidates.removeAllElements();
        for(int i = 0; i < GameCanvas.units.length; ++i){
            if(GameCanvas.units[i].state != 8){
                candidates.addElement(new Integer(i));
            }
        }
        // randomRange(0, size) is used as a list index here, so its result must be below size.
        return ((Integer)candidates.elementAt(GameData.randomRange(0, candidates.size()))).intValue();
    }



    final void faceTarget(int x, int y) {
        // The result is stored in the shared heading, so it takes effect when setState(1) builds
        // the velocity.
        heading = GameData.getDirection(x - posX, y - posY);
    }


    public final void drawFrame(Graphics g, int x, int y, int frame, Image image) {
        // Draws cell number frame, 16 by 16 px, from the image.
        GameData.drawCell(g, x, y, 16, 16, frame, image);
    }

    public final boolean readyAfter(int threshold) {
        // While another entity is active, the timer does not advance and the actor waits.
        if (GameCanvas.hasActiveEntity()) {
            return false;
        }
        // 未到阈值，继续积累
        if (this.cooldownTimer < threshold) {
            // For example, with moveSpeed 10 and cooldown 0 the timer climbs by 10 per call to 230
            // after 23 calls, and the 24th call returns true.
            this.cooldownTimer += this.moveSpeed + this.cooldown;
            return false;
        }
        return true;
    }

    final int getFlip() {
         // Returns 1 only when frameOffset is 2, otherwise 0.
         return super.frameOffset == 2 
            ? 1 
            : 0;
    }

    public void advanceFrame() {
        switch (this.state) {
            case 0: {
                // Idle frames advance only when frameWait runs down. With frameHold 2 the count
                // goes 2, 1, 0, so each frame shows for three ticks.
                if (frameStep < getPartCount()) {
                    // 帧停几拍是公共属性
                    if (frameWait-- <= 0) {
                        this.frameWait = Sprite.frameHold;
                        ++frameStep;
                    }
                    return;
                }
                // Returning to state 0 through setState runs idleAct at once.
                setState(nextState);
                return;
            }
            case 1: {
                // The walk loops its frames while posX is at or left of targetX. Once posX passes
                // it, the actor enters nextState, which is 2 (strike).
                if(posX <= targetX()){
                    // 移动中循环播放
                    if(frameStep < getPartCount()){
                        ++frameStep;
                        return;
                    }else{
                        frameStep = 0;
                        return;
                    }
                }else{
                    setState(this.nextState);
                    return;
                }
            }
            case 10:
            case 11: {
                if(frameStep < getPartCount()){
                    ++frameStep;
                    return;
                }
                // The state holds on its last frame while any visible hero slot has an effectKind
                // other than 21. Only then are the timer and recording flag released.
                for(int i = 0; i < GameCanvas.heroSlots.length; ++i){
                    if(GameCanvas.heroSlots[i].visible && GameCanvas.heroSlots[i].effectKind != 21){
                       return;
                   } 
                }  
                this.cooldownTimer = 0;
                GameCanvas.isRecording = false;
                setState(this.nextState);
                return;
            }
            default: {
                // Other states play their frames once and then enter nextState, which setState
                // made 0 for every state but 1.
                if (frameStep < getPartCount()) {
                    ++frameStep;
                    return;
                }
                setState(nextState);
                return;
            }
        }
    }

    
    final void setState(byte state){
        this.state = state;
        // Every state change resets frameStep and velocity, so callers must not rely on them
        // carrying over.
        this.frameOffset = facingDir;
        // Only the walk chains to the strike. Every other state returns to idle when its animation
        // ends.
        if(this.state == 1){
            this.nextState = 2;
        }else{
            this.nextState = 0;
        }
        frameStep = 0;
        velocityX = 0;
        velocityY = 0;
        switch(this.state){
            case 0:{
                // Entering state 0 runs idleAct inside this call, so one setState can chain
                // straight into another state change.
                idleAct();
                return;
            }
            case 1:{
                // GameData.cosTable is read with a quarter-turn offset of 10 out of 40 entries to give
                // the second component. Both components are scaled by 8/64, which is one eighth.
                this.velocityX = GameData.cosTable[heading] << 3;
                // For example, a table entry of 64 gives 64 << 3 = 512, and 512 >> 6 = 8 px per
                // tick.
                this.velocityX >>= 6;
                this.velocityY = GameData.cosTable[(heading + 10) % 40] << 3;
                this.velocityY >>= 6;
                return;
            }
            case 2:{
                // Entering the strike gives castSpell its one-in-ten chance at a side effect.
                castSpell();
                break;
            }
        }
        return; 
    }

    final void castSpell() {
        // Continues only when the roll is 5. Otherwise the strike adds nothing.
        if (GameData.randomRange(0, 10) != 5) {
            return;
        }
        // For types 2, 16, 22 and 24, the victim gets a phase and a projectile is spawned 30 px
        // above it, tied to the victim's fightSlot.
        Unit victim = GameCanvas.units[activeIndex];
        switch (actorType) {
            case 2: {
                victim.phase = 3;
                Projectile.spawn(victim.posX + 3, victim.posY - 30, 3, 0, 40, 0, 0, victim.fightSlot, 15, 1);
                return;
            }
            case 16:
            case 22: {
                victim.phase = 1;
                Projectile.spawn(victim.posX + 3, victim.posY - 30, 3, 2, 40, 0, 0, victim.fightSlot, 16, attackPower + 1);
                return;
            }
            case 24: {
                victim.phase = 2;
                Projectile.spawn(victim.posX + 3, victim.posY - 30, 3, 1, 40, 0, 0, victim.fightSlot, 14, attackPower);
                return;
            }
            case 4:
            case 17:
            case 18:
            case 21:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 23:
                return;
            default: {
               // Actor types not listed clear the victim's phase.
               victim.phase = 0;
               return;
            }
        }
    }




    static final boolean rollHit(){
        // True unless randomRange returns 5.
        return GameData.randomRange(0, 10) != 5;
    }


    final void emitAttack(int slotIndex) {
        // Runs each tick of state 11. Each type fires on one fixed frame, and frameStep passes
        // that value only once per run, so each attack spawns one projectile. Types not listed
        // spawn nothing.
        Unit victim = GameCanvas.units[activeIndex];
        switch(actorType){
            case 0 :{
                if(frameStep == 2){
                    Projectile.spawn(posX + 8, posY - 5, 5, 0, -1, 0, 0, -1, 17, attackPower + 5);
                }
                return;
            }
            case 1:{
                if(frameStep == 2){
                    Projectile.spawn(posX + 8, posY - 5, 10, 0, -1, 0, 0, -1, 18, attackPower + 5);
                }
                return;
            }
            case 13: 
            case 2: {
                if(frameStep == 2){
                    Projectile.spawn(posX + 8, posY - 5, 6, 0, -1, 0, 0, -1, 19, attackPower + 5);
                }
                return;
            }
            case 19:
            case 33:
            case 3:
            case 34: {
                if (frameStep == 2) {
                    Projectile.spawn(posX + 10, posY, 11, Projectile.stateTable[20][1], 13, 0, 0, -1, 20, attackPower + 5);
                }
                return;
            }
            case 5: {
                if(frameStep == 2){
                    Projectile.spawn(victim.posX, victim.posY, 8, 0, 10, 0, 0, -1, 26, attackPower + 5);    
                }
                return;
            }
            case 6: {
                if(frameStep == 1){
                    Projectile.spawn(posX, posY, 2, Projectile.stateTable[11][1], 30, 0, 0, slotIndex, 33, startHp);
                    // Type 6 refills its own energy to startHp on the same frame it casts.
                    energy = startHp;
                }
                return;
            }
            case 31:
            case 7: {
                if(frameStep == 1){
                    Projectile.spawn(victim.posX, victim.posY, 2, Projectile.stateTable[12][1], 30, 0, 0, -1, 31, attackPower + 5);
                }
                return;
            }
            case 10:
            case 30:
            case 8:
                if(frameStep == 1){
                    Projectile.spawn(victim.posX, victim.posY, 9, Projectile.stateTable[2][1], 5, 0, 0, -1, 28, attackPower + 5);    
                }
                return;
            case 32:
            case 9: {
                if(frameStep == 1){
                    Projectile.spawn(GameData.scrollX, 20 + GameData.scrollY, 0, Projectile.stateTable[22][1], -1, 0, 0, -1, 22, attackPower + 5);
                }
                return;
            }
            case 11: { 
                if(frameStep == 1){
                    Projectile.spawn(posX, victim.posY, 13, 1, 10, 0, 0, -1, 21, attackPower + 5);
                }
                return;
            }
            case 12: {
                if(frameStep == 1){
                    Projectile.spawn(GameData.scrollX, 20 + GameData.scrollY, 12, Projectile.stateTable[3][1], -1, 0, 0, -1, 27, attackPower + 5);   
                }
                return;
            }
            case 14: { 
                if(frameStep == 1){
                    Projectile.spawn(posX + 8, posY - 5, 5, 0, -1, 0, 0, -1, 17, attackPower + 5);
                }
                return;
            }
            case 15: {
                if(frameStep == 1){
                    Projectile.spawn(posX, posY, 1, Projectile.stateTable[5][1], 30, 0, 0, fightSlot, 32, attackPower + 5);
                }
                return;
            }
        }    
    }

    // 攻击动作：到命中帧时令目标受击
    final void strike() {
        // variance is added to attackPower as the hit value passed to receiveAttack.
        int variance = GameData.randomRange(1, 3);
        // The hit lands on one frame chosen by animGroup. The default is frame 4, and the listed
        // groups use frames 2, 3, 1 or 0, so each strike hits the victim once.
        switch (animGroup) {
            default: {
                if (frameStep != 4) {
                    break;
                }
                GameCanvas.units[activeIndex].receiveAttack(attackPower + variance, false);
                break;
            }
            case 16:
            case 18:
            case 25:
            case 13:
            case 12:
            case 26:
            case 28: {
                if (frameStep == 2) {
                    GameCanvas.units[activeIndex].receiveAttack(attackPower + variance, false);
                }
                break;
            }
            case 11: {
                if (frameStep == 3) {
                    GameCanvas.units[activeIndex].receiveAttack(attackPower + variance, false);
                }
                break;
            }
            case 14:
            case 15:
            case 19: {
                if (frameStep == 1) {
                    GameCanvas.units[activeIndex].receiveAttack(attackPower + variance, false);
                }
                break;
            }
            case 21: {
                if (frameStep != 0) {
                    break;
                }
                GameCanvas.units[activeIndex].receiveAttack(attackPower + variance, false);
            }
        }
        // On the last frame the actor jumps back to its origin and restarts its cooldown, and
        // advanceFrame then returns it to state 0.
        if (frameStep == getPartCount()) {
            setPosition2(originX, originY);
            cooldownTimer = 0;
        }
    }


    int getFrameIndex(int action) {
        // Several actions share a frame row. Action 14 uses phase, and any action not listed gives
        // -1.
        switch (action) {
            case 0:
            case 16: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 10:
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
            case 11:
            case 9: {
                return 4;
            }
            case 7:
            case 8: {
                return 5;
            }
            case 6: {
                return 6;
            }
            case 14: {
                return phase;
            }
        }
        return -1;
    }

    final void emitSkill() {
        // Runs during state 10 and spawns one projectile on frame 1 or 2, depending on type. Types
        // not listed spawn nothing.
        switch (actorType) {
            default: {
                break;
            }
            case 8:
            case 9:
            case 10:
            case 32: {
                if(frameStep == 1){
                    Projectile.spawn(posX + 8, posY - 5, 15, 0, 10, 0, 0, -1, 23, attackPower + 5);
                }
                break;
            }
            case 11:
            case 12:
            case 13: { 
                if(frameStep == 2){
                    Projectile.spawn(posX + 8, posY - 5, 17, 0, 10, 0, 0, -1, 29, attackPower + 5);
                }
                break;
            }
            case 30:
            case 31: { 
                if(frameStep == 2){
                    Projectile.spawn(posX + 8, posY - 15, 16, 0, 10, 0, 0, -1, 24, attackPower + 5);
                }
                break;
            }
            case 33:
            case 34: {
                if(frameStep == 2){
                    Projectile.spawn(posX, posY, 18, 0, 22, 0, 0, -1, 30, attackPower + 5);
                }
                break;
            }
        }    
    }

    static final void updateQuest(int killedKind) {
        // Called with the actorType of each actor whose death animation finishes.
        int quest = GameCanvas.activeEvent;
        // Counts only when the current quest is active (state 1), is of type 2, and targets the
        // killed nextState.
        if (GameCanvas.eventFlags2[quest] == 1 && GameCanvas.dropTable[quest][0] == 2
                && killedKind == GameCanvas.dropTable[quest][1]) {
            GameCanvas.questCounter++;
            // The counter is held at the quest target, and questFlag is set once it is reached.
            if (GameCanvas.questCounter >= GameCanvas.dropTable[quest][2]) {
                GameCanvas.questCounter = GameCanvas.dropTable[quest][2];
                GameCanvas.questFlag = true;
                if (!scoreAwarded) {
                    scoreAwarded = true;
                    // Quests 2, 5 and 10 set an event id, and quest 14 sets its eventFlags2 entry
                    // to 2. Other quests only set questFlag.
                    if (quest == 2) {
                        GameCanvas.eventId = 244;
                        return;
                    }
                    if (quest == 5) {
                        GameCanvas.eventId = 247;
                        return;
                    }
                    if (quest == 10) {
                        GameCanvas.eventId = 249;
                        return;
                    }
                    if (quest == 14) {
                        GameCanvas.eventFlags2[14] = 2;
                    }
                }
            }
        }
    }

    final void afterStep(){
        // Runs after the state handler on every tick, so phase effects apply in any state.
        switch(phase){
            case 1:{
                // Phase 1 takes one energy per tick. Death is still checked only in resolveHit.
                --energy;
                return;
            }
            case 4: {
                if(frameStep == getPartCount()){
                    // With cooldown at 0, readyAfter adds only moveSpeed from then on.
                    this.cooldown = 0;
                }
                return;
            }
            case 6:{
                if(frameStep == getPartCount()){
                    this.cooldownTimer = 0;
                }
                return;
            }
            case 7: {
                if(frameStep == 3){
                    // Phase 7 clears unit 0's attackBuff on frame 3.
                    GameCanvas.units[0].attackBuff = 0;
                }
                return;
            }
            case 9:{
                if(frameStep == getPartCount()){
                    // Phase 9 starts the death state when the current animation finishes.
                    setState((byte) 8);
                }
                return;
            }
            default:
                return;
   		}
    }

    final void resolveHit(){
        int dmg, roll; 
        // Damage is worked out once, on frame 1, and death is checked on the last frame.
        if(frameStep == 1){
            // The base damage is the attacker's attackPower plus attackBuff plus a random bonus.
            dmg = GameCanvas.units[Unit.actingUnit].attackPower + GameCanvas.units[Unit.actingUnit].attackBuff
            + GameData.randomRange(0, 5);
            // Mode 11 replaces the base damage for units other than 0, using the attacker's level
            // and GameCanvas.selectedSkill. Skills not listed keep the base damage.
            if(mode == 11){
                if(Unit.actingUnit != 0){
                    roll = GameData.randomRange(1, 6);
                    int attackerLevel = GameCanvas.units[Unit.actingUnit].level;
                    if(Unit.actingUnit == 1){
                        switch (GameCanvas.selectedSkill) {
                            case 0: {
                                // For example, level 10 with roll 3 gives 20 + 50 + 3, which is
                                // 73.
                                dmg = 20 + attackerLevel * 5 + roll;
                                break;
                            }
                            case 1: {
                                dmg = 30 + attackerLevel * 6 + roll;
                                break;
                            }  
                            case 3: {
                                // For example, roll 4 with attackerLevel 10 gives 4*10*10/2, which is
                                // 200.
                                dmg = (roll * attackerLevel * attackerLevel) >> 1;
                                break;
                            } 
                            case 6: {
                                // For example, roll 2 with level 9 gives 2 * 81 / 3, which is 54.
                                dmg = (roll * attackerLevel * attackerLevel / 3);
                                break;
                            }
                            case 5: {
                                dmg = 100 + attackerLevel * 3 + attackerLevel * roll;
                                break;
                            }
                            case 2: {
                                dmg = 20 + attackerLevel * 4 + roll;
                                break;
                            }
                            case 4: {
                                dmg = 30 + attackerLevel * 5 + roll;
                                break;
                            }
                            case 7: {
                                dmg = 100 + attackerLevel * 2 + attackerLevel * roll;
                                break;
                            }
                        }
                    
                    }else if(GameCanvas.selectedSkill == 1){
                        dmg = 20 + attackerLevel * 5 + roll;
                    }else if(GameCanvas.selectedSkill == 6){
                        dmg = 20 + attackerLevel * 4 + roll;
                    }
                }
            }else if(mode == 9){
                // The table is indexed by Unit.actingUnit, so actingUnit must be 0 to 2.
                int[] table = {10 + GameCanvas.units[Unit.actingUnit].level * 7, 15 + GameCanvas.units[1].level * 7, 7 + GameCanvas.units[2].level * 4};
                // For example, actingUnit 2 at level 5 gets 7 + 20, which is 27.
                dmg = table[Unit.actingUnit];
            }
   
             // Damage that does not exceed defense still costs 1 energy, so a hit is never free.
             if(defense >= dmg){
                --energy;
                GameCanvas.spawnEffect(posX - 4, posY - 45, 1, false);
             }else{
                // For example, damage 30 against defense 12 takes 18 energy, and 18 is the number
                // shown.
                int loss = dmg - defense;
                energy -= loss;
                GameCanvas.spawnEffect(posX - 4, posY - 45, loss, false);
             }
        }

        if(frameStep == getPartCount() && energy <= 0){

            // Shifts siblingIndex's slot on a multi-target hit and target's otherwise, then starts
            // the death state.
            if(Unit.multiTarget){
                GameData.shiftSlots(siblingIndex);
            }else{
                GameData.shiftSlots(target);
            }
            this.setState((byte) 8);
        }
   }

    public final void setPosition2(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    final void load(short[] data, int slotIndex, int x, int y, int actorType, boolean doubled) {
        // Data row layout: 0 hp, 1 attack, 2 defense, 3 speed, 4 damage, 6 width, 7 height, 8
        // animGroup, 10 gold.
        animGroup = data[8];
        this.actorType = actorType;
        this.fightSlot = slotIndex;
        // The given position is offset by the current scroll, so posX and posY are world
        // coordinates.
        originX = posX = x + GameData.scrollX;
        originY = posY = y + GameData.scrollY;
        frameOffset = 0;
        facingDir = 0;
        this.doubled = doubled;
        // 强化个体属性翻倍
        if (doubled) {
            startHp = energy = data[0] * 2;
            attackPower = data[1] * 2;
            defense = data[2] * 2;
            moveSpeed = data[3] * 2;
            damage = data[4] * 2;
        } else {
            startHp = energy = data[0];
            attackPower = data[1];
            defense = data[2];
            moveSpeed = data[3];
            damage = data[4];
        }
        level = levels[this.actorType];
        gold = data[10];
        width = data[6];
        height = data[7];
        visible = true;
        cooldownTimer = 0;
        state = 0;
        nextState = 0;
        // The static frameHold is reset for all actors each time one is loaded.
        Sprite.frameHold = 2;
        frameStep = 0;
        killCount = 0;
        phase = 0;
        // Sorts types 0 to 34 into categories 0 to 3.
        switch (actorType) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 34:
                category = 0;
                return;
            case 3:
            case 4:
            case 9:
            case 10:
            case 12:
            case 15:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                category = 1;
                return;
            case 5:
            case 8:
            case 11:
            case 13:
            case 14:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 33:
                category = 2;
                break;
            case 32:
                category = 3;
                return;
            default:
                break;
        }
    }

    final void tick(int slotIndex) {
        // The frame advances before the handler runs, so each handler sees the new frameStep.
        advanceFrame();
        switch (state) {
            case 0:
                idleAct();
                break;
            case 1:
                update();
                break;
            case 2:
                strike();
                break;
            case 3:
                resolveHit();
                // Phase 3 lasts for one hit only.
                if (phase == 3) {
                    phase = 0;
                }
                break;
            case 8:
                // 死亡：结算经验与金钱，掉落物品
                if (frameStep == 1) {
                    // Baseline 33 gives no experience. Otherwise weaker heroes gain more; for
                    // example, level 5 with hero level 6 gives (15-6)*3 + 1*3/2, which is 28.
                    if (actorType != 33) {
                        int before = GameData.rewardBase;
                        if (GameCanvas.units[0].level < 3 * level) {
                            GameData.rewardBase += (level * 3 - GameCanvas.units[0].level) * 3
                                + Math.abs(GameCanvas.units[0].level - level) * 3 / 2;
                        } else {
                            GameData.rewardBase += level * 3 / 2;
                        }
                        if (doubled) {
                            // A doubled actor gives this kill's share twice.
                            GameData.rewardBase += GameData.rewardBase - before;
                        }
                    }
                    // Integer percent: for example, gold 25 adds 17.
                    GameData.rewardTime += gold * 70 / 100;
                    int slot;
                    // The death effect is placed in the first free effect slot, or skipped when
                    // none is free.
                    if ((slot = GameCanvas.firstInactiveEffect()) != -1) {
                        GameCanvas.effectSprites[slot].place(posX, posY + 10, 7);
                    }
                }
                if (frameStep == getPartCount()) {
                    killCount++;
                    updateQuest(actorType);
                    visible = false;
                    // A actorType of -1 marks the actor as removed. It must be reloaded through
                    // load() before use.
                    actorType = -1;
                }
                break;
            case 10:
                emitSkill();
                break;
            case 11:
                emitAttack(slotIndex);
                break;
            default:
                break;
        }
        // Phase effects run after every state, including death.
        afterStep();
    }
}
