/*
 * Runs pooled sprites for flying projectiles, impact animations and floating damage or heal
 * numbers. spawn takes an inactive instance from GameCanvas.heroSlots, while setup, place and
 * showNumber configure an instance directly; each then shows itself. Each step, stepAnimation
 * advances the frame and then dispatches on effectKind. Depending on the kind, the sprite moves by
 * its velocity, tests overlap with a target, and moves through the phases listed in stateTable. At
 * exact timer values or frame steps it sets GameCanvas.isHeroDead, puts sprites into state 3, or
 * calls receiveAttack or applyItemEffect on units. The timer is only counted down by paintAndTick
 * and paintNumber, so timer-based effects depend on drawing happening as well as stepping.
 */
package rpg.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled projectile and effect sprite. Its behaviour is chosen by effectKind, and its lifetime by
 * timer, where -1 means it never expires on its own.
 */
public final class Projectile extends Sprite {
   /**
    * Chosen by showNumber; paintNumber uses it to pick between the healing digits
    * (fingerImages[2]) and the damage digits (fingerImages[1]).
    */
   boolean heal;
   /**
    * Index into GameCanvas.sprites. Kinds 1, 2 and 10 hit it in multi-target mode, and kind 33
    * shows its effect at that sprite's position; -1 when unset.
    */
   int targetIndex;
   // per kind: animation states used for the flight / hit phases
   static byte[][] stateTable = null;
   /**
    * Kinds that call receiveAttack pass it as the attacker. Kinds 9, 11, 34 and 39 use it as the
    * units index that applies an effect to itself, and kind 40 uses it as a sprites index. A value
    * of -1 skips the owner step in kinds 9, 11, 34 and 40.
    */
   int ownerId;
   /**
    * Selects the branch in spawn and updateBehavior; kind 34 is also drawn flipped by getFlip.
    */
   int effectKind;
   int number;
   /**
    * Counted down by paintAndTick and paintNumber and only read by updateBehavior, which fires on
    * exact values such as 8, 4, 3 or 0; -1 is never reached by those checks.
    */
   int timer;

   /**
    * Instances start hidden; spawn, setup, place and showNumber are what make them visible.
    */
   public Projectile() {
      Sprite.setStage(Sprite.stage);
      this.visible = false;
      this.targetIndex = -1;
   }

   /**
    * States map one-to-one onto GameData.effectFrames rows for projectiles.
    */
   public final int getFrameIndex(int state) {
      return state;
   }

   /**
    * Scans GameCanvas.sprites in order and returns the first index whose unflipped bounds overlap
    * this sprite, or -1 when none do.
    */
   final int findHitIndex() {
      for(int i = 0; i < GameCanvas.sprites.length; ++i) {
         if (this.overlapsRect(GameCanvas.sprites[i].getBounds(false))) {
            return i;
         }
      }

      return -1;
   }

   // rect is {x, y, width, height}; this sprite is anchored at bottom centre
   final boolean overlapsRect(int[] rect) {
      int left;
      int right;
      if (rect[0] < this.posX - (this.width >> 1)) {
         left = rect[0];
         right = this.posX + (this.width >> 1);
      } else {
         left = this.posX - (this.width >> 1);
         right = rect[0] + rect[2];
      }

      int top;
      int bottom;
      // Vertically this sprite spans posY - height up to posY.
      if (rect[1] < this.posY - this.height) {
         top = rect[1];
         bottom = this.posY;
      } else {
         top = this.posY - this.height;
         bottom = rect[1] + rect[3];
      }

      return right - left < rect[2] + this.width && bottom - top < rect[3] + this.height;
   }

   /**
    * The timer is compared before it is decremented, so a timer of 15 keeps the sprite visible for
    * 16 calls (15 down to 0) and leaves it at -1 once hidden.
    */
   public final void paintAndTick(Graphics g) {
      this.paint(g);
      if (this.timer != -1 && this.timer-- <= 0) {
         this.visible = false;
      }

   }

   /**
    * The number is drawn at posY + timer, so it rises one pixel per call as the timer counts down.
    * When it expires it also clears GameCanvas.isBusy, which releases whatever waited on this
    * effect.
    */
   final void paintNumber(Graphics g) {
      if (this.visible) {
         if (this.heal) {
            GameData.drawNumber(g, this.number, GameData.toScreenX(this.posX), GameData.toScreenY(this.posY + this.timer), 7, 10, GameData.fingerImages[2]);
         } else {
            GameData.drawNumber(g, this.number, GameData.toScreenX(this.posX), GameData.toScreenY(this.posY + this.timer), 7, 8, GameData.fingerImages[1]);
         }

         // The countdown works as in paintAndTick, so showNumber's 15 gives 16 draws at posY + 15
         // down to posY + 0, after which the number hides and isBusy is cleared.
         if (this.timer != -1 && this.timer-- <= 0) {
            this.visible = false;
            GameCanvas.isBusy = false;
         }

      }
   }

   /**
    * frameStep is the current frame position within the animation row.
    */
   final short getFrameCode(int frame) {
      return GameData.effectFrames[this.animGroup][frame][this.frameStep];
   }

   final int getFlip() {
      // Returns 1 only for kind 34, so only that kind is drawn flipped.
      return this.effectKind == 34?1:0;
   }

   final short[] getPartData(int part) {
      // Part numbers are 1-based, so part 1 reads row 0 of this animation group's layers.
      return GameData.effectLayers[this.animGroup][part - 1];
   }

   final Image getImage(int index) {
      // Effect sprites take their images from GameData.npcImages.
      return GameData.npcImages[index];
   }

   /**
    * The sign of part is ignored and parts are 1-based, with four shorts per part. For example,
    * part -3 reads GameData.effectData entries 8 to 11.
    */
   final short[] getPartBox(int part, int unused) {
      part = Math.abs(part) - 1;
      short[] box = new short[4];

      for(int i = 0; i < box.length; ++i) {
         box[i] = GameData.effectData[this.animGroup][(part << 2) + i];
      }

      return box;
   }

   /**
    * Aims at a fixed point with speed 12. GameData.cosTable has 40 steps, so adding 10 is a quarter turn
    * and gives the cosine. Scaling by >>6 means a table entry of 64 yields a full step of 12
    * pixels.
    */
   final void setup(int x, int y, int animGroup, int kind, int targetX, int targetY) {
      this.posX = x;
      this.posY = y;
      this.animGroup = animGroup;
      this.effectKind = kind;
      this.state = 0;
      this.frameStep = 0;
      // A timer of -1 means the sprite ends only through its kind's behaviour, or through
      // advanceFrame hiding it.
      this.timer = -1;
      this.visible = true;
      this.frameOffset = 0;
      this.width = 20;
      this.height = 20;
      this.targetIndex = -1;
      int angle = GameData.getDirection(targetX - this.posX, targetY - this.posY);
      this.velocityX = 12 * GameData.cosTable[angle] >> 6;
      this.velocityY = 12 * GameData.cosTable[(angle + 10) % 40] >> 6;
   }

   /**
    * Resets only position, group, state, visibility and timer. frameStep, velocities, effectKind,
    * size and targetIndex keep whatever an earlier use left in them.
    */
   final void place(int x, int y, int animGroup) {
      this.posX = x;
      this.posY = y;
      this.animGroup = animGroup;
      this.state = 0;
      this.visible = true;
      this.timer = -1;
   }

   /**
    * When every slot in GameCanvas.heroSlots is visible, findInactive gives null and the request
    * is dropped. The velocity arguments survive only for kinds outside the switch, because the
    * aimed kinds replace them. Kinds 0 to 13 aim at sprites[Actor.target], while kinds 17 and
    * above aim at units[Actor.activeIndex]. Speeds are 12 for kinds 0, 3, 4 and 27, 24 for kinds
    * 17 to 19, 21 to 24 and 29, and 32 for kinds 13 and 20.
    */
   static final void spawn(int x, int y, int animGroup, int state, int timer, int velocityX, int velocityY, int targetIndex, int kind, int ownerId) {
      Projectile projectile;
      if ((projectile = GameCanvas.findInactive(GameCanvas.heroSlots)) != null) {
         projectile.ownerId = ownerId;
         projectile.posX = x;
         projectile.posY = y;
         projectile.animGroup = animGroup;
         projectile.effectKind = kind;
         projectile.state = (byte)state;
         projectile.frameStep = 0;
         projectile.timer = timer;
         projectile.visible = true;
         projectile.frameOffset = 0;
         projectile.velocityX = velocityX;
         projectile.velocityY = velocityY;
         // Size is set before the switch because kind 4 reads height when aiming.
         projectile.width = 20;
         projectile.height = 20;
         projectile.targetIndex = targetIndex;
         int angle;
         // aimed kinds head straight for their target
         switch(projectile.effectKind) {
         case 0:
         case 3:
            angle = GameData.getDirection(GameCanvas.sprites[Actor.target].posX - projectile.posX, GameCanvas.sprites[Actor.target].posY - projectile.posY);
            projectile.velocityX = 12 * GameData.cosTable[angle] >> 6;
            projectile.velocityY = 12 * GameData.cosTable[(angle + 10) % 40] >> 6;
            break;
         case 4:
            // Kind 4 measures from the sprite's mid-height rather than its base: with height 20
            // the origin is 10 pixels above posY.
            angle = GameData.getDirection(GameCanvas.sprites[Actor.target].posX - projectile.posX, GameCanvas.sprites[Actor.target].posY - (projectile.posY - (projectile.height >> 1)));
            projectile.velocityX = 12 * GameData.cosTable[angle] >> 6;
            projectile.velocityY = 12 * GameData.cosTable[(angle + 10) % 40] >> 6;
            break;
         case 13:
            angle = GameData.getDirection(GameCanvas.sprites[Actor.target].posX - projectile.posX, GameCanvas.sprites[Actor.target].posY - projectile.posY);
            projectile.velocityX = 32 * GameData.cosTable[angle] >> 6;
            projectile.velocityY = 32 * GameData.cosTable[(angle + 10) % 40] >> 6;
            break;
         case 17:
         case 18:
         case 19:
            angle = GameData.getDirection(GameCanvas.units[Actor.activeIndex].posX - projectile.posX, GameCanvas.units[Actor.activeIndex].posY - projectile.posY);
            projectile.velocityX = 24 * GameData.cosTable[angle] >> 6;
            projectile.velocityY = 24 * GameData.cosTable[(angle + 10) % 40] >> 6;
            break;
         case 20:
            angle = GameData.getDirection(GameCanvas.units[Actor.activeIndex].posX - projectile.posX, GameCanvas.units[Actor.activeIndex].posY - projectile.posY);
            projectile.velocityX = 32 * GameData.cosTable[angle] >> 6;
            projectile.velocityY = 32 * GameData.cosTable[(angle + 10) % 40] >> 6;
            break;
         case 21:
         case 22:
         case 23:
         case 24:
         case 29:
            angle = GameData.getDirection(GameCanvas.units[Actor.activeIndex].posX - projectile.posX, GameCanvas.units[Actor.activeIndex].posY - projectile.posY);
            projectile.velocityX = 24 * GameData.cosTable[angle] >> 6;
            projectile.velocityY = 24 * GameData.cosTable[(angle + 10) % 40] >> 6;
            break;
         case 27:
            angle = GameData.getDirection(GameCanvas.units[Actor.activeIndex].posX - projectile.posX, GameCanvas.units[Actor.activeIndex].posY - projectile.posY);
            projectile.velocityX = 12 * GameData.cosTable[angle] >> 6;
            projectile.velocityY = 12 * GameData.cosTable[(angle + 10) % 40] >> 6;
            break;
         default:
            break;
         }

      }
   }

   /**
    * A fixed 15-tick effect drawn by paintNumber. number is the value drawn, and heal selects the
    * digits used for healing instead of those for damage.
    */
   final void showNumber(int x, int y, int number, boolean heal) {
      this.posX = x;
      this.posY = y;
      this.visible = true;
      this.timer = 15;
      this.number = number;
      this.heal = heal;
   }

   /**
    * Plays the row once. For a 4-frame row, calls move frameStep through 1, 2 and 3; the fourth
    * call resets it to 0 and hides the sprite.
    */
   final void advanceFrame() {
      if (this.frameStep < GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
         ++this.frameStep;
      } else {
         this.frameStep = 0;
         this.visible = false;
      }
   }

   /**
    * Loops the row and then runs the kind's behaviour. Because the wrap to 0 happens first, the
    * checks "frameStep == length - 1" below fire on the tick the last frame is reached, not after it
    * has been shown.
    */
   final void stepAnimation() {
      if (this.frameStep < GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
         ++this.frameStep;
      } else {
         this.frameStep = 0;
      }

      this.updateBehavior();
   }

   /**
    * Kinds with no case here do nothing on a step. Timer values are only read here, never changed.
    */
   private void updateBehavior() {
      int index;
      switch(this.effectKind) {
      // Flies straight with no hit test; when the timer reads 4, the target is put into state 3.
      case 0:
         this.posX += this.velocityX;
         this.posY += this.velocityY;
         if (this.timer != 4) {
            return;
         }

         GameCanvas.isHeroDead = true;
         GameCanvas.sprites[Actor.target].frameStep = 0;
         GameCanvas.sprites[Actor.target].state = 3;
         return;
      // Stays in place; timer 8 is the hit, and timers 4 and 1 only set isHeroDead again.
      case 1:
         if (this.timer == 8) {
            GameCanvas.isHeroDead = true;
            // In Unit.multiTarget mode the explicit targetIndex is hit. Otherwise Actor.target is hit.
            if (Unit.multiTarget) {
               GameCanvas.sprites[this.targetIndex].frameStep = 0;
               GameCanvas.sprites[this.targetIndex].state = 3;
            } else {
               GameCanvas.sprites[Actor.target].frameStep = 0;
               GameCanvas.sprites[Actor.target].state = 3;
            }
         }

         if (this.timer == 4) {
            GameCanvas.isHeroDead = true;
         }

         if (this.timer == 1) {
            GameCanvas.isHeroDead = true;
         }

         return;
      // Like kind 1, but the hit comes at timer 3 and goes through setState instead of assigning
      // state directly.
      case 2:
      case 10:
         if (this.timer == 3) {
            GameCanvas.isHeroDead = true;
            if (Unit.multiTarget) {
               GameCanvas.sprites[this.targetIndex].frameStep = 0;
               GameCanvas.sprites[this.targetIndex].setState((byte)3);
            } else {
               GameCanvas.sprites[Actor.target].frameStep = 0;
               GameCanvas.sprites[Actor.target].setState((byte)3);
            }
         }

         if (this.timer == 1) {
            GameCanvas.isHeroDead = true;
         }

         return;
      // Three phases taken from row 3 of stateTable. Entry 1 is a launch row that plays once,
      // entry 2 is flight until a hit, and any other state is the impact row, which hides the
      // sprite on its last frame.
      case 3:
         if (this.state == stateTable[this.effectKind][1]) {
            if (this.frameStep == GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
               this.frameStep = 0;
               this.state = stateTable[this.effectKind][2];
            }

            return;
         } else {
            if (this.state == stateTable[this.effectKind][2]) {
               index = 0;
               // In multi-target mode the projectile stops on any sprite or on a blocked tile. Otherwise
               // it only stops on Actor.target.
               if (Unit.multiTarget) {
                  if ((index = this.findHitIndex()) >= 0) {
                     this.frameStep = 0;
                     this.velocityX = 0;
                     this.velocityY = 0;
                     this.state = stateTable[this.effectKind][3];
                     GameCanvas.isHeroDead = true;
                  } else {
                     this.posX += this.velocityX;
                     this.posY += this.velocityY;
                     // An off-screen projectile ends in place as if it had hit, so multi-target
                     // flights always finish.
                     if (!GameData.isOnScreen(this.posX, this.posY, this.width, this.height)) {
                        this.frameStep = 0;
                        this.velocityX = 0;
                        this.velocityY = 0;
                        this.state = stateTable[this.effectKind][3];
                        GameCanvas.isHeroDead = true;
                     }
                  }
               } else if (this.overlapsRect(GameCanvas.sprites[Actor.target].getBounds(false))) {
                  this.frameStep = 0;
                  this.velocityX = 0;
                  this.velocityY = 0;
                  this.state = stateTable[this.effectKind][3];
                  GameCanvas.sprites[Actor.target].frameStep = 0;
                  GameCanvas.sprites[Actor.target].state = 3;
                  GameCanvas.isHeroDead = true;
               } else {
                  this.posX += this.velocityX;
                  this.posY += this.velocityY;
               }

               return;
            }

            if (this.frameStep == GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
               this.visible = false;
               this.frameStep = 0;
               // Each finished impact in multi-target mode uses up one pending hit. When the count reaches zero,
               // every visible sprite is put into state 3.
               if (Unit.multiTarget && --Unit.pendingHits == 0) {
                  for(index = 0; index < GameCanvas.sprites.length; ++index) {
                     if (GameCanvas.sprites[index].visible) {
                        GameCanvas.sprites[index].frameStep = 0;
                        GameCanvas.sprites[index].state = 3;
                     }
                  }
               }
            }
            break;
         }
      // Two phases: entry 1 is flight and any other state is impact. Only kind 4 stops when off
      // screen, so in multi-target mode kind 13 keeps flying until findHitIndex finds a sprite.
      case 4:
      case 13:
         if (this.state == stateTable[this.effectKind][1]) {
            index = 0;
            if (Unit.multiTarget) {
               if ((index = this.findHitIndex()) >= 0) {
                  this.frameStep = 0;
                  this.velocityX = 0;
                  this.velocityY = 0;
                  this.state = stateTable[this.effectKind][2];
                  GameCanvas.isHeroDead = true;
               } else {
                  this.posX += this.velocityX;
                  this.posY += this.velocityY;
                  if (this.effectKind == 4 && !GameData.isOnScreen(this.posX, this.posY, this.width, this.height)) {
                     this.frameStep = 0;
                     this.velocityX = 0;
                     this.velocityY = 0;
                     this.state = stateTable[this.effectKind][2];
                     GameCanvas.isHeroDead = true;
                  }
               }
            } else if (this.overlapsRect(GameCanvas.sprites[Actor.target].getBounds(false))) {
               this.frameStep = 0;
               this.velocityX = 0;
               this.velocityY = 0;
               this.state = stateTable[this.effectKind][2];
               GameCanvas.isHeroDead = true;
               GameCanvas.sprites[Actor.target].frameStep = 0;
               GameCanvas.sprites[Actor.target].state = 3;
            } else {
               this.posX += this.velocityX;
               this.posY += this.velocityY;
            }

            return;
         }

         if (this.frameStep == GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
            this.visible = false;
            this.frameStep = 0;
            if (Unit.multiTarget && --Unit.pendingHits == 0) {
               for(index = 0; index < GameCanvas.sprites.length; ++index) {
                  if (GameCanvas.sprites[index].visible) {
                     GameCanvas.sprites[index].frameStep = 0;
                     GameCanvas.sprites[index].state = 3;
                  }
               }
            }
         }
         break;
      // At timer 0, the cursor unit's pendingDamage picks the mode: positive gives 8, -1 gives 3,
      // and 0 or any other negative applies nothing.
      case 5:
      case 6:
      case 7:
      case 8:
         if (this.timer == 0) {
            if (GameCanvas.units[GameData.cursorPos].pendingDamage > 0) {
               GameCanvas.units[Unit.actingUnit].applyItemEffect(GameData.cursorPos, Actor.target, 8);
            } else if (GameCanvas.units[GameData.cursorPos].pendingDamage == -1) {
               GameCanvas.units[Unit.actingUnit].applyItemEffect(GameData.cursorPos, Actor.target, 3);
            }
         }

         return;
      // Same as kinds 5 to 8, preceded at timer 0 by the owner applying mode 4 to itself when
      // ownerId is set.
      case 9:
         if (this.timer == 0 && this.ownerId != -1) {
            GameCanvas.units[this.ownerId].applyItemEffect(this.ownerId, this.ownerId, 4);
         }

         if (this.timer == 0) {
            if (GameCanvas.units[GameData.cursorPos].pendingDamage > 0) {
               GameCanvas.units[Unit.actingUnit].applyItemEffect(GameData.cursorPos, Actor.target, 8);
            } else if (GameCanvas.units[GameData.cursorPos].pendingDamage == -1) {
               GameCanvas.units[Unit.actingUnit].applyItemEffect(GameData.cursorPos, Actor.target, 3);
            }
         }

         return;
      // At timer 0 the owner applies mode 5 to itself; with ownerId -1 only a console message is
      // printed.
      case 11:
      case 34:
         if (this.timer == 0) {
            if (this.ownerId != -1) {
               GameCanvas.units[this.ownerId].applyItemEffect(this.ownerId, this.ownerId, 5);
            } else {
               System.out.println(" magicHurt : -1");
            }
         }

         return;
      // Applies mode 3 at timer 0 whatever pendingDamage holds.
      case 12:
         if (this.timer == 0) {
            GameCanvas.units[Unit.actingUnit].applyItemEffect(GameData.cursorPos, Actor.target, 3);
         }

         return;
      // Flies at units[Actor.activeIndex]; the first overlap calls receiveAttack once and switches
      // to the impact row, which hides the sprite on its last frame.
      case 17:
      case 18:
      case 19:
         if (this.state == stateTable[this.effectKind][1]) {
            if (this.overlapsRect(GameCanvas.units[Actor.activeIndex].getBounds(false))) {
               this.frameStep = 0;
               this.velocityX = 0;
               this.velocityY = 0;
               this.state = stateTable[this.effectKind][2];
               GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
            } else {
               this.posX += this.velocityX;
               this.posY += this.velocityY;
            }

            return;
         }

         if (this.frameStep == GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
            this.visible = false;
            this.frameStep = 0;
         }

         return;
      // In the entry-1 state it holds still until frameStep reaches 8; in any other state it
      // moves. Damage comes at timer 3 wherever the sprite is.
      case 20:
         if (this.state == stateTable[this.effectKind][1]) {
            if (this.frameStep == 8) {
               this.frameStep = 0;
               this.state = stateTable[this.effectKind][2];
            }
         } else {
            this.posX += this.velocityX;
            this.posY += this.velocityY;
         }

         if (this.timer == 3) {
            GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
         }

         if (this.timer == 2) {
            GameCanvas.isHeroDead = true;
         }

         return;
      // Moves every step and deals damage when the timer reads 4, with no overlap test.
      case 21:
         this.posX += this.velocityX;
         this.posY += this.velocityY;
         if (this.timer != 4) {
            return;
         }

         GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
         return;
      // Same flight and impact flow as kinds 17 to 19.
      case 22:
         if (this.state == stateTable[this.effectKind][1]) {
            if (this.overlapsRect(GameCanvas.units[Actor.activeIndex].getBounds(false))) {
               this.frameStep = 0;
               this.velocityX = 0;
               this.velocityY = 0;
               this.state = stateTable[this.effectKind][2];
               GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
            } else {
               this.posX += this.velocityX;
               this.posY += this.velocityY;
            }

            return;
         }

         if (this.frameStep == GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
            this.visible = false;
            this.frameStep = 0;
         }

         return;
      // Moves every step and deals damage when the timer reads 6, with no overlap test.
      case 23:
      case 24:
      case 29:
         this.posX += this.velocityX;
         this.posY += this.velocityY;
         if (this.timer != 6) {
            return;
         }

         GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
         return;
      // Timer 9 is the hit on Actor.target. At timer 1, units[1] is returned to its origin, its
      // cooldown is cleared, its action is reset to 0, and GameCanvas.isRecording is turned off.
      case 25:
         if (this.timer == 9) {
            GameCanvas.isHeroDead = true;
         }

         if (this.timer == 9) {
            GameCanvas.sprites[Actor.target].setState((byte)3);
         }

         if (this.timer == 1) {
            Unit unit = GameCanvas.units[1];
            unit.setPosition2(unit.originX, unit.originY);
            unit.cooldownTimer = 0;
            unit.decayTimers();
            unit.setAction((byte)0);
            GameCanvas.isRecording = false;
         }

         return;
      // Damage at timer 8, then isHeroDead is set again at timers 4 and 1.
      case 26:
         if (this.timer == 8) {
            GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
         }

         if (this.timer == 4) {
            GameCanvas.isHeroDead = true;
         }

         if (this.timer == 1) {
            GameCanvas.isHeroDead = true;
         }

         return;
      case 27:
         // shares the state table row of kind 3
         if (this.state == stateTable[3][1]) {
            if (this.frameStep == GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
               this.frameStep = 0;
               this.state = stateTable[3][2];
            }

            return;
         } else if (this.state == stateTable[3][2]) {
            if (this.overlapsRect(GameCanvas.units[Actor.activeIndex].getBounds(false))) {
               this.frameStep = 0;
               this.velocityX = 0;
               this.velocityY = 0;
               this.state = stateTable[3][3];
               GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
            } else {
               this.posX += this.velocityX;
               this.posY += this.velocityY;
            }

            return;
         } else {
            if (this.frameStep == GameData.effectFrames[this.animGroup][this.getFrameIndex(this.state)].length - 1) {
               this.visible = false;
               this.frameStep = 0;
            }
            break;
         }
      // Damage at timer 3, then isHeroDead is set at timer 1.
      case 28:
         if (this.timer == 3) {
            GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
         }

         if (this.timer == 1) {
            GameCanvas.isHeroDead = true;
         }

         return;
      // Waits in state 0 until the timer is 10 or less. It then aims at speed 12 from a point 52
      // pixels right of and 15 above posX and posY, and switches to state 1, so movement starts on
      // the next step. Damage comes at timer 2.
      case 30:
         if (this.state == 0) {
            if (this.timer <= 10) {
               index = GameData.getDirection(GameCanvas.units[Actor.activeIndex].posX - (this.posX + 52), GameCanvas.units[Actor.activeIndex].posY - (this.posY - 15));
               this.velocityX = 12 * GameData.cosTable[index] >> 6;
               this.velocityY = 12 * GameData.cosTable[(index + 10) % 40] >> 6;
               this.frameStep = 0;
               this.state = 1;
            }
         } else {
            this.posX += this.velocityX;
            this.posY += this.velocityY;
         }

         if (this.timer == 2) {
            GameCanvas.isHeroDead = true;
            GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
         }

         return;
      // Triggers on frame positions, not the timer. Because stepAnimation wraps first, step 26
      // occurs only if the row has more than 26 frames.
      case 31:
         if (this.frameStep == 18 || this.frameStep == 14 || this.frameStep == 22) {
            GameCanvas.isHeroDead = true;
         }

         if (this.frameStep == 26) {
            GameCanvas.isHeroDead = true;
            GameCanvas.units[Actor.activeIndex].receiveAttack(this.ownerId, true);
         }

         return;
      // At timer 0, shows an effect for ownerId at the position of sprites[targetIndex].
      case 33:
         if (this.timer == 0) {
            GameCanvas.showEffectAt(GameCanvas.sprites[this.targetIndex].posX, GameCanvas.sprites[this.targetIndex].posY, this.ownerId);
         }

         return;
      case 35:
         // Only applies when Unit.actingUnit is 2, and only once the timer reaches zero.
         if (Unit.actingUnit != 2) {
            return;
         }

         if (this.timer != 0) {
            return;
         }

         // The mode passed is GameCanvas.selectedSkill instead of a fixed number.
         GameCanvas.units[2].applyItemEffect(GameData.cursorPos, Actor.target, GameCanvas.selectedSkill);
         return;
      case 39:
         if (this.timer != 0) {
            return;
         }

         // At timer 0 the owner applies mode 7 to itself; ownerId is not checked against -1 here.
         GameCanvas.units[this.ownerId].applyItemEffect(this.ownerId, this.ownerId, 7);
         return;
      case 40:
         // At timer 3, the owner is put into state 3, with ownerId used as an index into
         // GameCanvas.sprites.
         if (this.timer != 3) {
            return;
         }

         if (this.ownerId != -1) {
            GameCanvas.sprites[this.ownerId].frameStep = 0;
            GameCanvas.sprites[this.ownerId].setState((byte)3);
         }
      }
   }
}
