package unnamed;

public final class GameScreen extends BaseCanvas2 implements Runnable {
   private long startTime;
   private long frameDelay;
   private int tickCount;
   private int phase;
   private int stage = 0;
   private int stageCount = 7;
   private int cursor = 0;
   private int offsetX = 0;
   private int offsetY = 0;
   private boolean paused = false;
   private AnimatedSprite[] playerSprites = new AnimatedSprite[3];
   private AnimatedSprite[] enemySprites = new AnimatedSprite[3];
   private int activeSlot = 0;
   private int comboStep;
   private int jumpOffset2;
   private int dashDistance;
   private RandomSpawner focusedButton = null;
   private boolean actionStarted;
   private boolean busy;
   private int scrollX;
   /**
    * Read once when the object is built, so later changes to height do not move it. For example,
    * height 320 gives 280, and updateFallingShot then ends a shot below y 300.
    */
   private final int groundLevel = super.height - 40;
   private int lastTick;
   private int mode;

   /**
    * Drives the straight shot held in attackerSprites[1]. The first call only spawns it at
    * attackerSprites[0] and sets its direction; later calls test hits and move it. comboStep is
    * set to 0 on any hit and when the shot leaves the screen horizontally.
    */
   private final void updateShot(AnimatedSprite[] defenderSprites, RandomSpawner fighter, AnimatedSprite[] attackerSprites, RandomSpawner fighter1) {
      if (!attackerSprites[1].active) {
         attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
         attackerSprites[1].setAnimation((byte)0);
         attackerSprites[1].active = true;
         if (fighter1.facingLeft) {
            attackerSprites[1].setTransform((byte)2);
            // This is the horizontal step per update, added to the frame delta. It is negative
            // when facing left, which goes with the mirrored transform 2.
            this.jumpOffset2 = -20;
         } else {
            attackerSprites[1].setTransform((byte)0);
            this.jumpOffset2 = 20;
         }
      } else {
         // Touching playerSprites[1] only places an effect at the shot; it applies no damage and
         // changes no state.
         if (this.playerSprites[1].active && overlaps(attackerSprites[1], 0, this.playerSprites[1], 0)) {
            this.comboStep = 0;
            placeEffect(attackerSprites[1], fighter1.facingLeft);
            this.actionStarted = true;
         }

         // A hit on box 1 of the defender counts only while fighter.state is 30 and the sprite has
         // exactly two boxes. It sets activeSlot to 1 and applies no damage.
         if (fighter.state == 30 && defenderSprites[0].getBoxCount() == 2 && overlaps(attackerSprites[1], 0, defenderSprites[0], 1)) {
            this.comboStep = 0;
            placeEffect(this.playerSprites[0], fighter1.facingLeft);
            this.actionStarted = true;
            this.activeSlot = 1;
         }

         if (overlaps(attackerSprites[1], 0, this.playerSprites[0], 0)) {
            // The switch reads focusedButton.state, but damage goes to fighter. States 0, 1,
            // 11-14, 16-18 and 30 become 22 with 10 damage. State 2 becomes 3 with 1 damage, and 3
            // stays 3 with 1. States 4-10, 20, 21 and 28 become 23 with 10 damage and dashDistance
            // 2 × strength, so strength 5 gives 10. States 33-35 and 38 only call descendSprite
            // and set busy. Any other state leaves the shot moving with no effect.
            switch(this.focusedButton.state) {
            case 0:
            case 1:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
               this.focusedButton.state = 22;
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(10);
               this.actionStarted = true;
               break;
            case 2:
               this.focusedButton.state = 3;
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(1);
               this.actionStarted = true;
               break;
            case 3:
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(1);
               this.actionStarted = true;
               break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 20:
            case 21:
            case 28:
               this.focusedButton.state = 23;
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(10);
               this.actionStarted = true;
               this.dashDistance = 2 * fighter1.getStrength();
               break;
            case 30:
               this.focusedButton.state = 22;
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(10);
               this.actionStarted = true;
               break;
            case 33:
            case 34:
            case 35:
            case 38:
               descendSprite(attackerSprites[0], fighter.facingLeft);
               this.busy = true;
               break;
            default:
               break;
            }

            attackerSprites[1].advance(takeFrameDelta() + this.jumpOffset2, 0);
         } else {
            attackerSprites[1].advance(takeFrameDelta() + this.jumpOffset2, 0);
         }
      }

      // Only x is checked here, so a shot never ends by height in this method.
      if (attackerSprites[1].getX() > super.width || attackerSprites[1].getX() < 0) {
         this.comboStep = 0;
      }

   }

   /**
    * Same as updateShot, except the shot also moves down 14 per update and also ends below
    * groundLevel + 20.
    */
   private final void updateFallingShot(AnimatedSprite[] defenderSprites, RandomSpawner fighter, AnimatedSprite[] attackerSprites, RandomSpawner fighter1) {
      if (!attackerSprites[1].active) {
         attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
         attackerSprites[1].setAnimation((byte)2);
         attackerSprites[1].active = true;
         if (fighter1.facingLeft) {
            attackerSprites[1].setTransform((byte)2);
            // Moves 14 sideways plus the frame delta, and 14 down, on each update.
            this.jumpOffset2 = -14;
         } else {
            attackerSprites[1].setTransform((byte)0);
            this.jumpOffset2 = 14;
         }
      } else {
         if (this.playerSprites[1].active && overlaps(attackerSprites[1], 0, this.playerSprites[1], 0)) {
            this.comboStep = 0;
            placeEffect(attackerSprites[1], fighter1.facingLeft);
            this.actionStarted = true;
         }

         if (fighter.state == 30 && defenderSprites[0].getBoxCount() == 2 && overlaps(attackerSprites[1], 0, defenderSprites[0], 1)) {
            this.comboStep = 0;
            placeEffect(this.playerSprites[0], fighter1.facingLeft);
            this.actionStarted = true;
            this.activeSlot = 1;
         }

         if (overlaps(attackerSprites[1], 0, this.playerSprites[0], 0)) {
            switch(this.focusedButton.state) {
            case 0:
            case 1:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
               this.focusedButton.state = 22;
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(10);
               this.actionStarted = true;
               break;
            case 2:
               this.focusedButton.state = 3;
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(1);
               this.actionStarted = true;
               break;
            case 3:
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(1);
               this.actionStarted = true;
               break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 20:
            case 21:
            case 28:
               this.focusedButton.state = 23;
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(10);
               this.actionStarted = true;
               this.dashDistance = 2 * fighter1.getStrength();
               break;
            case 30:
               this.focusedButton.state = 22;
               this.comboStep = 0;
               placeEffect(this.playerSprites[0], fighter1.facingLeft);
               fighter.applyHit(10);
               this.actionStarted = true;
               break;
            case 33:
            case 34:
            case 35:
            case 38:
               // Unlike updateShot, states 33-35 and 38 also take 10 damage here.
               descendSprite(attackerSprites[0], fighter.facingLeft);
               fighter.applyHit(10);
               this.busy = true;
               break;
            default:
               break;
            }

            attackerSprites[1].advance(takeFrameDelta() + this.jumpOffset2, 14);
         } else {
            attackerSprites[1].advance(takeFrameDelta() + this.jumpOffset2, 14);
         }
      }

      // The shot ends when it leaves the screen or drops below the ground
      if (attackerSprites[1].getX() > super.width || attackerSprites[1].getX() < 0 || attackerSprites[1].getY() > groundLevel + 20) {
         this.comboStep = 0;
         boolean wasFacingLeft = fighter1.facingLeft;
         // Ending always places an effect at the shot and sets actionStarted, whether or not
         // anything was hit.
         placeEffect(attackerSprites[1], fighter1.facingLeft);
         this.actionStarted = true;
      }
   }

   /**
    * The blast moves only by the frame delta and ends on its last animation frame, not at the
    * screen edge. Every listed state, including 2 and 3, becomes 23 with 8 damage and dashDistance
    * 6 × strength. States 33-35 and 38 descend and also take 8.
    */
   private final void updateBlast(RandomSpawner fighter, AnimatedSprite[] attackerSprites, RandomSpawner fighter1) {
      if (!attackerSprites[1].active) {
         attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
         attackerSprites[1].setAnimation((byte)3);
         attackerSprites[1].active = true;
         if (fighter1.facingLeft) {
            attackerSprites[1].setTransform((byte)2);
         } else {
            attackerSprites[1].setTransform((byte)0);
         }
      } else if (overlaps(attackerSprites[1], 0, this.playerSprites[0], 0)) {
         switch(this.focusedButton.state) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 16:
         case 17:
         case 18:
         case 20:
         case 21:
         case 28:
         case 30:
            this.focusedButton.state = 23;
            placeEffect(this.playerSprites[0], fighter1.facingLeft);
            fighter.applyHit(8);
            this.actionStarted = true;
            this.dashDistance = 6 * fighter1.getStrength();
            break;
         case 33:
         case 34:
         case 35:
         case 38:
            descendSprite(attackerSprites[0], fighter.facingLeft);
            fighter.applyHit(8);
            this.busy = true;
            break;
         default:
            break;
         }

         attackerSprites[1].advance(takeFrameDelta(), 0);
      } else {
         attackerSprites[1].advance(takeFrameDelta(), 0);
      }

      if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
         this.comboStep = 0;
      }

   }

   /**
    * Spawns on the first call, then tests each of its boxes against box 0 of the defender. It ends
    * on the last animation frame, and heavy hits set dashDistance to 6 × strength.
    */
   private final void updateSweepAttack(AnimatedSprite[] defenderSprites, RandomSpawner fighter, AnimatedSprite[] attackerSprites, RandomSpawner fighter1) {
      if (attackerSprites[1].active) {
         // Each overlapping box of the attack runs the hit switch again, so three boxes over the
         // defender apply three hits in one update. advance runs once per box, and only the first
         // of those calls gets a non-zero frame delta.
         for(int box = 0; box < attackerSprites[1].getBoxCount(); ++box) {
            if (overlaps(attackerSprites[1], box, defenderSprites[0], 0)) {
               switch(this.focusedButton.state) {
               case 0:
               case 1:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 16:
               case 17:
               case 18:
               case 20:
               case 21:
               case 28:
               case 30:
                  this.focusedButton.state = 23;
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(10);
                  this.actionStarted = true;
                  this.dashDistance = 6 * fighter1.getStrength();
                  break;
               // State 2 falls into case 3. It places two effects and applies 1 twice, 2 in total,
               // and ends in state 3.
               case 2:
                  fighter.state = 3;
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(1);
                  this.actionStarted = true;
                  // falls through to case 3
               case 3:
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(1);
                  this.actionStarted = true;
                  break;
               default:
                  break;
               }

               attackerSprites[1].advance(takeFrameDelta(), 0);
            } else {
               attackerSprites[1].advance(takeFrameDelta(), 0);
            }
         }
      } else {
         attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
         attackerSprites[1].setAnimation((byte)4);
         attackerSprites[1].active = true;
         if (fighter1.facingLeft) {
            attackerSprites[1].setTransform((byte)2);
         } else {
            attackerSprites[1].setTransform((byte)0);
         }
      }

      if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
         this.comboStep = 0;
      }

   }

   /**
    * Same as updateSweepAttack, except it uses animation 5.
    */
   private final void updateWaveAttack(AnimatedSprite[] defenderSprites, RandomSpawner fighter, AnimatedSprite[] attackerSprites, RandomSpawner fighter1) {
      if (attackerSprites[1].active) {
         for(int box = 0; box < attackerSprites[1].getBoxCount(); ++box) {
            if (overlaps(attackerSprites[1], box, defenderSprites[0], 0)) {
               switch(this.focusedButton.state) {
               case 0:
               case 1:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 16:
               case 17:
               case 18:
               case 20:
               case 21:
               case 28:
               case 30:
                  this.focusedButton.state = 23;
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(10);
                  this.actionStarted = true;
                  this.dashDistance = 6 * fighter1.getStrength();
                  break;
               // State 2 falls into case 3. It places two effects and applies 1 twice, 2 in total,
               // and ends in state 3.
               case 2:
                  fighter.state = 3;
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(1);
                  this.actionStarted = true;
                  // falls through to case 3
               case 3:
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(1);
                  this.actionStarted = true;
                  break;
               default:
                  break;
               }

               attackerSprites[1].advance(takeFrameDelta(), 0);
            } else {
               attackerSprites[1].advance(takeFrameDelta(), 0);
            }
         }
      } else {
         attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
         attackerSprites[1].setAnimation((byte)5);
         attackerSprites[1].active = true;
         if (fighter1.facingLeft) {
            attackerSprites[1].setTransform((byte)2);
         } else {
            attackerSprites[1].setTransform((byte)0);
         }
      }

      if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
         this.comboStep = 0;
      }

   }

   /**
    * Like updateSweepAttack, but the switch reads fighter.state instead of focusedButton.state,
    * and it uses animation 6.
    */
   private final void updateCounterAttack(AnimatedSprite[] defenderSprites, RandomSpawner fighter, AnimatedSprite[] attackerSprites, RandomSpawner fighter1) {
      if (attackerSprites[1].active) {
         for(int box = 0; box < attackerSprites[1].getBoxCount(); ++box) {
            if (overlaps(attackerSprites[1], box, defenderSprites[0], 0)) {
               switch(fighter.state) {
               case 0:
               case 1:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 16:
               case 17:
               case 18:
               case 20:
               case 21:
               case 28:
               case 30:
                  fighter.state = 23;
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(10);
                  this.actionStarted = true;
                  this.dashDistance = 6 * fighter1.getStrength();
                  break;
               // State 2 falls into case 3. It places two effects and applies 1 twice, 2 in total,
               // and ends in state 3.
               case 2:
                  fighter.state = 3;
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(1);
                  this.actionStarted = true;
                  // falls through to case 3
               case 3:
                  placeEffect(this.playerSprites[0], fighter1.facingLeft);
                  fighter.applyHit(1);
                  this.actionStarted = true;
                  break;
               default:
                  break;
               }

               attackerSprites[1].advance(takeFrameDelta(), 0);
            } else {
               attackerSprites[1].advance(takeFrameDelta(), 0);
            }
         }
      } else {
         attackerSprites[1].setPosition(attackerSprites[0].getX(), attackerSprites[0].getY());
         attackerSprites[1].setAnimation((byte)6);
         attackerSprites[1].active = true;
         if (fighter1.facingLeft) {
            attackerSprites[1].setTransform((byte)2);
         } else {
            attackerSprites[1].setTransform((byte)0);
         }
      }

      if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
         this.comboStep = 0;
      }

   }

   /**
    * Spawns at x 0 at the attacker's height and sets no transform, so the sprite keeps whichever
    * one it had. Effects go at defenderSprites[0], and the heavy hit is 20.
    */
   private final void updateScreenAttack(AnimatedSprite[] defenderSprites, RandomSpawner fighter, AnimatedSprite[] attackerSprites, RandomSpawner fighter1) {
      if (attackerSprites[1].active) {
         for(int box = 0; box < attackerSprites[1].getBoxCount(); ++box) {
            if (overlaps(attackerSprites[1], box, defenderSprites[0], 0)) {
               switch(fighter.state) {
               case 0:
               case 1:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 16:
               case 17:
               case 18:
               case 20:
               case 21:
               case 28:
               case 30:
                  fighter.state = 23;
                  placeEffect(defenderSprites[0], fighter1.facingLeft);
                  fighter.applyHit(20);
                  this.actionStarted = true;
                  this.dashDistance = 6 * fighter1.getStrength();
                  break;
               // Unlike the other box attacks, state 2 does not fall through here, so it takes 1
               // damage, not 2.
               case 2:
                  fighter.state = 3;
                  placeEffect(defenderSprites[0], fighter1.facingLeft);
                  fighter.applyHit(1);
                  this.actionStarted = true;
                  break;
               case 3:
                  placeEffect(defenderSprites[0], fighter1.facingLeft);
                  fighter.applyHit(1);
                  this.actionStarted = true;
                  break;
               default:
                  break;
               }

               attackerSprites[1].advance(takeFrameDelta(), 0);
            } else {
               attackerSprites[1].advance(takeFrameDelta(), 0);
            }
         }
      } else {
         attackerSprites[1].setPosition(0, attackerSprites[0].getY());
         attackerSprites[1].setAnimation((byte)7);
         attackerSprites[1].active = true;
      }

      if (attackerSprites[1].getFrame() == attackerSprites[1].getFrameCount() - 1) {
         this.comboStep = 0;
      }

   }

   private final void placeEffect(AnimatedSprite sprite, boolean mirrored) {
      // Does nothing when mode is 0 or slot 2 of enemySprites is null.
      if (this.mode != 0 && this.enemySprites[2] != null) {
         this.enemySprites[2].setAnimation((byte)0);
         if (mirrored) {
            this.enemySprites[2].setTransform((byte)2);
            // Puts the effect at the horizontal centre of the mirrored box 0 (reflected as in
            // overlaps) and at that box's vertical centre.
            this.enemySprites[2].setPosition(2 * sprite.getX() - sprite.getBoxX(0) - sprite.getBoxWidth(0) / 2, sprite.getBoxY(0) + sprite.getBoxHeight(0) / 2);
         } else {
            this.enemySprites[2].setTransform((byte)0);
            // This is the midpoint of the sprite x and the left edge of box 0, each halved before
            // adding. For example, x 40 and boxX 60 give 20 + 30 = 50, and x 41 and boxX 61 also
            // give 20 + 30 = 50.
            this.enemySprites[2].setPosition(sprite.getBoxX(0) / 2 + sprite.getX() / 2, sprite.getBoxY(0) + sprite.getBoxHeight(0) / 2);
         }

      }
   }

   private final void updateEffect() {
      if (this.mode != 0) {
         // The first call only switches the effect on. Once the effect shows its last frame,
         // actionStarted is cleared. Nothing here runs while mode is 0.
         if (!this.enemySprites[2].active) {
            this.enemySprites[2].active = true;
         } else if (this.enemySprites[2].getFrame() == this.enemySprites[2].getFrameCount() - 1) {
            this.actionStarted = false;
         }

         this.enemySprites[2].advance(takeFrameDelta(), 0);
      }
   }

   /**
    * Returns how far scrollX moved since the previous call and consumes that movement. Only the
    * first call after a change sees a non-zero value: with lastTick 100 and scrollX 120 it returns
    * 20, and a second call in the same update returns 0. Every advance below that calls this
    * therefore moves by the delta only once per scroll change.
    */
   private final int takeFrameDelta() {
      int delta = this.scrollX - this.lastTick;
      this.lastTick = this.scrollX;
      return delta;
   }

   // Boxes of a mirrored sprite (transform 2) are reflected around the sprite's x
   private static boolean overlaps(AnimatedSprite first, int firstBox, AnimatedSprite second, int secondBox) {
      // A mirrored box spans from 2*x - boxX - boxWidth to 2*x - boxX. For example, x 50, boxX 60
      // and width 10 give 30..40 instead of 60..70. Only x is reflected; y is compared as is.
      // Edges that just touch count as overlapping, because only a strict < rejects.
      if (first.getTransform() == 2) {
         if (second.getTransform() == 2) {
            if (2 * first.getX() - first.getBoxX(firstBox) - first.getBoxWidth(firstBox) + first.getBoxWidth(firstBox) < 2 * second.getX() - second.getBoxX(secondBox) - second.getBoxWidth(secondBox)) {
               return false;
            } else if (2 * second.getX() - second.getBoxX(secondBox) - second.getBoxWidth(secondBox) + second.getBoxWidth(secondBox) < 2 * first.getX() - first.getBoxX(firstBox) - first.getBoxWidth(firstBox)) {
               return false;
            } else if (first.getBoxY(firstBox) + first.getBoxHeight(firstBox) < second.getBoxY(secondBox)) {
               return false;
            } else if (second.getBoxY(secondBox) + second.getBoxHeight(secondBox) < first.getBoxY(firstBox)) {
               return false;
            } else {
               return true;
            }
         } else if (2 * first.getX() - first.getBoxX(firstBox) - first.getBoxWidth(firstBox) + first.getBoxWidth(firstBox) < second.getBoxX(secondBox)) {
            return false;
         } else if (second.getBoxX(secondBox) + second.getBoxWidth(secondBox) < 2 * first.getX() - first.getBoxX(firstBox) - first.getBoxWidth(firstBox)) {
            return false;
         } else if (first.getBoxY(firstBox) + first.getBoxHeight(firstBox) < second.getBoxY(secondBox)) {
            return false;
         } else if (second.getBoxY(secondBox) + second.getBoxHeight(secondBox) < first.getBoxY(firstBox)) {
            return false;
         } else {
            return true;
         }
      } else if (second.getTransform() == 2) {
         if (first.getBoxX(firstBox) + first.getBoxWidth(firstBox) < 2 * second.getX() - second.getBoxX(secondBox) - second.getBoxWidth(secondBox)) {
            return false;
         } else if (2 * second.getX() - second.getBoxX(secondBox) - second.getBoxWidth(secondBox) + second.getBoxWidth(secondBox) < first.getBoxX(firstBox)) {
            return false;
         } else if (first.getBoxY(firstBox) + first.getBoxHeight(firstBox) < second.getBoxY(secondBox)) {
            return false;
         } else if (second.getBoxY(secondBox) + second.getBoxHeight(secondBox) < first.getBoxY(firstBox)) {
            return false;
         } else {
            return true;
         }
      } else if (first.getBoxX(firstBox) + first.getBoxWidth(firstBox) < second.getBoxX(secondBox)) {
         return false;
      } else if (second.getBoxX(secondBox) + second.getBoxWidth(secondBox) < first.getBoxX(firstBox)) {
         return false;
      } else if (first.getBoxY(firstBox) + first.getBoxHeight(firstBox) < second.getBoxY(secondBox)) {
         return false;
      } else if (second.getBoxY(secondBox) + second.getBoxHeight(secondBox) < first.getBoxY(firstBox)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The result is negative when the lead sprite of first is left of that of second, and 0 at
    * equal x.
    */
   private static int compareByX(AnimatedSprite[] first, AnimatedSprite[] second) {
      return first[0].getX() - second[0].getX();
   }

   // Maps a key code to its input bit
   private static int toButtonMask(int keyCode) {
      // Unknown codes map to 0, so they set no bit. Some codes share one bit; for example, -1 and
      // 50 both give 1, so either key produces the same input.
      switch(keyCode) {
      case -7:
         return 4096;
      case -6:
         return 2048;
      case -5:
      case 53:
         return 262144;
      case -4:
      case 54:
         return 8;
      case -3:
      case 52:
         return 4;
      case -2:
      case 56:
         return 2;
      case -1:
      case 50:
         return 1;
      case 35:
         return 1024;
      case 42:
         return 512;
      case 48:
         return 16;
      case 49:
         return 32;
      case 51:
         return 64;
      case 55:
         return 128;
      case 57:
         return 256;
      default:
         return 0;
      }
   }
}
