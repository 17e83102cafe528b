package unnamed;

public final class GameScreen extends BaseCanvas2 implements Runnable {

    private long startTime;
    private long elapsedTime;
    private int state;
    private int frameCount;
    private int displayedHealth = 95;
    private AnimatedSprite[] playerSprites = new AnimatedSprite[3];
    private int activeSlot = 0;
    private int comboStep;
    private int jumpOffset;
    private int jumpOffset2;
    private int dashDistance;
    private int dashTarget;
    private int attackCooldown = 0;
    private Fighter focusedButton = null;
    private boolean actionStarted;
    private boolean busy;
    private int enemyX;
    private int scrollX;
    /**
     * Field initializers run after the BaseCanvas constructor, so width must already be set there.
     * A width of 240 gives 180.
     */
    private final int contentWidth = ((BaseCanvas) this).width - 60;
    /**
     * A height of 320 gives 280. The projectile checks below end an attack once y passes
     * groundLevel + 20, here 300.
     */
    private final int groundLevel = ((BaseCanvas) this).height - 40;
    private int lastTick;
    private int flashCount;
    
    /**
     * Left fighter's projectile attack. The first call spawns playerSprites[1]. Each later call
     * checks contacts and moves it. The attack ends by setting activeSlot to 0 and busy to true.
     */
    private void updateLeftAttack(final AnimatedSprite[] playerSprites, Fighter player1, final AnimatedSprite[] playerSprites2, Fighter player2) {
        // The projectile starts at the fighter's position. jumpOffset takes the sign of the facing
        // so it can be added to the frame delta in move.
        if (!playerSprites[1].active) {
            playerSprites[1].setPosition(playerSprites[0].getX(), playerSprites[0].getY());
            playerSprites[1].setAnimation((byte)2);
            playerSprites[1].active = true;
            if (player1.facingLeft) {
                playerSprites[1].setTransform((byte)2);
                this.jumpOffset = -14;
            }
            else {
                playerSprites[1].setTransform((byte)0);
                this.jumpOffset = 14;
            }
        }
        else {
            // These three checks are independent, so one tick can run more than one of them.
            if (playerSprites2[1].active && this.overlaps(playerSprites[1], 0, playerSprites2[1], 0)) {
                this.activeSlot = 0;
                this.resetAttackPosition(playerSprites[1], player1.facingLeft);
                this.busy = true;
            }
            // When the target is in action 30 and has a second hitbox, a touch on that hitbox ends
            // the attack. It records scrollX in lastTick and sets comboStep to 1.
            if (player2.action == 30 && playerSprites2[0].getHitBoxCount() == 2 && this.overlaps(playerSprites[1], 0, playerSprites2[0], 1)) {
                this.activeSlot = 0;
                this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                this.busy = true;
                this.lastTick = this.scrollX;
                this.comboStep = 1;
            }
            // A guarded hit only changes the target's action. activeSlot and busy stay as they
            // are, so the projectile keeps flying and can touch again. Actions 22 and 23, which
            // the damaging cases set, have no case, so a struck target is not damaged twice.
            if (this.overlaps(playerSprites[1], 0, playerSprites2[0], 0)) {
                switch (player2.action) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 36: {
                        player2.action = 22;
                        player2.takeDamage(10);
                        this.activeSlot = 0;
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        this.busy = true;
                        break;
                    }
                    case 30: {
                        player2.action = 22;
                        player2.takeDamage(10);
                        this.activeSlot = 0;
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        this.busy = true;
                        break;
                    }
                    case 0:
                    case 1: {
                        if (player2.isGuarding()) {
                            // Guard state 3 ends the attack with the target set to action 3 and no
                            // damage dealt.
                            if (player2.getGuardState() == 3) {
                                player2.action = 3;
                                this.activeSlot = 0;
                                this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                                this.busy = true;
                                break;
                            }
                            player2.action = player2.getGuardAction();
                            break;
                        }
                        player2.action = 22;
                        player2.takeDamage(10);
                        this.activeSlot = 0;
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        this.busy = true;
                        break;
                    }
                    case 2: {
                        player2.action = 3;
                        player2.takeDamage(1);
                        this.activeSlot = 0;
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        this.busy = true;
                        break;
                    }
                    case 3: {
                        this.activeSlot = 0;
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        player2.takeDamage(1);
                        this.busy = true;
                        break;
                    }
                    case 38:
                    case 35:
                    case 34:
                    case 33: {
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        this.activeSlot = 0;
                        this.busy = true;
                        break;
                    }
                    case 4:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37: {
                        if (player2.isGuarding()) {
                            player2.action = player2.getGuardAction();
                            break;
                        }
                        player2.action = 23;
                        this.activeSlot = 0;
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        player2.takeDamage(10);
                        this.busy = true;
                        // dashTarget scales with the attacker's power. Power 5 gives 10 here, 30
                        // for fall and recover hits (6 x power), and 20 for the slide's heavy hit
                        // (4 x power).
                        this.dashTarget = 2 * player1.getPower();
                        break;
                    }
                    case 8:
                    case 9:
                    case 10: {
                        player2.action = 23;
                        this.activeSlot = 0;
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        player2.takeDamage(10);
                        this.busy = true;
                        this.dashTarget = 2 * player1.getPower();
                        break;
                    }
                    case 6: {
                        if (player2.isGuarding()) {
                            player2.action = player2.getGuardAction();
                            break;
                        }
                        player2.action = 23;
                        this.activeSlot = 0;
                        this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                        player2.takeDamage(10);
                        this.busy = true;
                        this.dashTarget = 2 * player1.getPower();
                        break;
                    }
                    case 5: {
                        if(player2.isGuarding()) {
                            player2.action = player2.getGuardAction();
                        }
                        else {
                            player2.action = 23;
                            this.activeSlot = 0;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(10);
                            this.busy = true;
                            this.dashTarget = 2 * player1.getPower();
                        }
                        break;
                    }
                }
                // y grows by 14 each tick, which is what lets the groundLevel + 20 check below end
                // the projectile.
                playerSprites[1].move(this.takeFrameDelta() + this.jumpOffset, 14);
            }
            else {
                playerSprites[1].move(this.takeFrameDelta() + this.jumpOffset, 14);
            }
        }
        // This also runs on the spawn tick. Leaving the screen sideways or dropping past
        // groundLevel + 20 ends the attack the same way a hit does.
        if (playerSprites[1].getX() > ((BaseCanvas)this).width || playerSprites[1].getX() < 0 || playerSprites[1].getY() > this.groundLevel + 20) {
            this.activeSlot = 0;
            this.resetAttackPosition(playerSprites[1], player1.facingLeft);
            this.busy = true;
        }
    }
    
    /**
     * Left fighter's fall attack. Its sprite spawns at the fighter and keeps its y. Direct hits
     * deal 8 damage. It ends only on the last animation frame, not on the first hit.
     */
    private void updateLeftFall(final AnimatedSprite[] playerSprites, Fighter player1, final AnimatedSprite[] playerSprites2, Fighter player2) {
        if (!playerSprites[1].active) {
            playerSprites[1].setPosition(playerSprites[0].getX(), playerSprites[0].getY());
            playerSprites[1].setAnimation((byte)3);
            playerSprites[1].active = true;
            if (player1.facingLeft) {
                playerSprites[1].setTransform((byte)2);
            }
            else {
                playerSprites[1].setTransform((byte)0);
            }
        }
        else if (this.overlaps(playerSprites[1], 0, playerSprites2[0], 0)) {
            // Every damaging case sets action 23, which has no case here, so a target knocked down
            // by this fall is not hit again on later ticks. Actions not listed pass through
            // untouched, and the sprite still moves.
            switch (player2.action) {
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
                case 37: {
                    player2.action = 23;
                    this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                    player2.takeDamage(8);
                    this.busy = true;
                    this.dashTarget = 6 * player1.getPower();
                    break;
                }
                case 6: {
                    player2.action = 23;
                    this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                    player2.takeDamage(8);
                    this.busy = true;
                    this.dashTarget = 6 * player1.getPower();
                    break;
                }
                case 7:
                case 28: {
                    if (player2.isGuarding()) {
                        player2.action = player2.getGuardAction();
                        break;
                    }
                    player2.action = 23;
                    this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                    player2.takeDamage(8);
                    this.busy = true;
                    this.dashTarget = 6 * player1.getPower();
                    break;
                }
                case 20:
                case 21: {
                    player2.action = 23;
                    this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                    player2.takeDamage(8);
                    this.busy = true;
                    this.dashTarget = 6 * player1.getPower();
                    break;
                }
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: {
                    if (player2.isGuarding()) {
                        player2.action = player2.getGuardAction();
                        break;
                    }
                    player2.action = 23;
                    this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                    player2.takeDamage(8);
                    this.busy = true;
                    this.dashTarget = 6 * player1.getPower();
                    break;
                }
                case 36:
                case 30: {
                    if (player2.isGuarding()) {
                        player2.action = player2.getGuardAction();
                        break;
                    }
                    player2.action = 23;
                    this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                    player2.takeDamage(8);
                    this.busy = true;
                    this.dashTarget = 6 * player1.getPower();
                    break;
                }
                // For these actions the damage is deferred. pendingHit is raised now, and 20
                // damage is dealt when the animation reaches its last frame.
                case 38:
                case 35:
                case 34:
                case 33: {
                    this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                    player2.pendingHit = true;
                    this.busy = true;
                    break;
                }
            }
            playerSprites[1].move(this.takeFrameDelta(), 0);
        }
        else {
            playerSprites[1].move(this.takeFrameDelta(), 0);
        }
        // This also runs on the spawn tick. On the last frame the attack ends whether or not it
        // hit. pendingHit is cleared either way, so a deferred hit from this attack is not carried
        // into the next one.
        if (playerSprites[1].getFrame() == playerSprites[1].getFrameCount() - 1) {
            if (player2.pendingHit) {
                this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                player2.takeDamage(20);
                this.busy = true;
            }
            player2.pendingHit = false;
            this.activeSlot = 0;
        }
    }
    
    /**
     * Left fighter's recover attack. Its sprite spawns at x 0 rather than at the fighter's x.
     * Every damaging case deals 20.
     */
    private void updateLeftRecover(final AnimatedSprite[] playerSprites, Fighter player1, final AnimatedSprite[] playerSprites2, Fighter player2) {
        if (!playerSprites[1].active) {
            playerSprites[1].setPosition(0, playerSprites[0].getY());
            playerSprites[1].setAnimation((byte)7);
            playerSprites[1].active = true;
        }
        else {
            // Movement sits inside the hitbox loop, so the sprite advances once per hitbox every
            // tick. With three hitboxes it moves three frame deltas per tick. Every damaging case
            // sets action 23, which has no case here, so later hitboxes on the same tick deal no
            // more damage.
            for (int i = 0; i < playerSprites[1].getHitBoxCount(); ++i) {
                if (this.overlaps(playerSprites[1], i, playerSprites2[0], 0)) {
                    switch (player2.action) {
                        case 0:
                        case 1:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 16:
                        case 17:
                        case 18:
                        case 36: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 28:
                        case 7: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 21:
                        case 20: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 6: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 5: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 4: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 10:
                        case 9:
                        case 8: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 3: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 2: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 30: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 37: {
                            player2.action = 23;
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.takeDamage(20);
                            this.busy = true;
                            this.dashTarget = 6 * player1.getPower();
                            break;
                        }
                        case 38:
                        case 35:
                        case 34:
                        case 33: {
                            this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                            player2.pendingHit = true;
                            this.busy = true;
                            break;
                        }
                    }
                    playerSprites[1].move(this.takeFrameDelta(), 0);
                }
                else {
                    playerSprites[1].move(this.takeFrameDelta(), 0);
                }
            }
            // This is the same last-frame rule, but it sits inside the else branch, so it never
            // runs on the spawn tick.
            if (playerSprites[1].getFrame() == playerSprites[1].getFrameCount() - 1) {
                if (player2.pendingHit) {
                    this.resetAttackPosition(playerSprites2[0], player1.facingLeft);
                    player2.takeDamage(20);
                    this.busy = true;
                }
                player2.pendingHit = false;
                this.activeSlot = 0;
            }
        }
    }
    
    /**
     * On the first call the method only switches to animation 21 and sets flashCount to 3. Hit
     * checks start on the next tick.
     */
    private void updateLeftSlide(final AnimatedSprite[] sprites1, final Fighter player1, final AnimatedSprite[] sprites2, final Fighter player2) {
        if (sprites1[0].getAnimation() != 21) {
            sprites1[0].setAnimation((byte)21);
            this.flashCount = 3;
        }
        else {
            // On a two-hitbox frame, a miss with hitbox 1 ends the slide at once. A touch deals 1
            // damage and raises attackCooldown on every tick it overlaps.
            if (sprites1[0].getHitBoxCount() == 2) {
                if (this.overlaps(sprites1[0], 1, sprites2[0], 0)) {
                    this.resetAttackPosition(sprites2[0], player1.facingLeft);
                    player2.takeDamage(1);
                    this.busy = true;
                    player2.action = 22;
                    ++this.attackCooldown;
                }
                else {
                    player1.action = 0;
                }
            }
            // A three-hitbox frame gives the heavy hit: 10 damage, dashTarget of 4 x power, action
            // 23, and step reset to 0.
            if (sprites1[0].getHitBoxCount() == 3 && this.overlaps(sprites1[0], 1, sprites2[0], 0)) {
                this.resetAttackPosition(sprites2[0], player1.facingLeft);
                player2.takeDamage(10);
                this.busy = true;
                this.dashTarget = 4 * player1.getPower();
                player2.action = 23;
                player1.step = 0;
                ++this.attackCooldown;
            }
            if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                player1.action = 0;
                player1.step = 0;
            }
        }
    }
    
    /**
     * Unlike the slide, hit checks run on the same tick the animation is set. Only two-hitbox
     * frames do anything.
     */
    private void updateLeftClimb(final AnimatedSprite[] sprites1, final Fighter player1, final AnimatedSprite[] sprites2, final Fighter player2) {
        if (sprites1[0].getAnimation() != 14) {
            sprites1[0].setAnimation((byte)14);
            player1.step = 1;
        }
        if (sprites1[0].getHitBoxCount() == 2) {
            if (this.overlaps(sprites1[0], 1, sprites2[0], 0)) {
                // This is an exact equality check on keyState. Any other value ends the climb
                // after this touch, and the damage below is still dealt.
                if (super.keyState != 262144) {
                    player1.action = 0;
                    player1.step = 0;
                }
                // This deals 1 damage on every tick the hitboxes overlap.
                player2.takeDamage(1);
                this.resetAttackPosition(sprites2[0], player1.facingLeft);
                this.busy = true;
            }
            else {
                player1.action = 0;
                player1.step = 0;
            }
            if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                player1.step = 0;
            }
        }
    }
    
    /**
     * Each call steps y by a shrinking amount until it is above groundLevel - 75, then sets action
     * 28. With groundLevel 280 and y 280, the steps are 280 to 220, then 205, then 200, and the
     * next call sets action 28.
     */
    private void descendSprite(final AnimatedSprite[] sprites, final Fighter player) {
        if (sprites[0].getY() >= this.groundLevel) {
            if (sprites[0].getAnimation() != 2) {
                sprites[0].setAnimation((byte)2);
            }
            sprites[0].move(0, -60);
        }
        else if (sprites[0].getY() >= this.groundLevel - 60) {
            sprites[0].move(0, -15);
        }
        else if (sprites[0].getY() >= this.groundLevel - 60 - 15) {
            sprites[0].move(0, -5);
        }
        else {
            player.action = 28;
        }
    }
    
    // Moves the first sprite by dx, or scrolls the scene and the second sprite once the first leaves the central area.
    private void shiftScroll(final AnimatedSprite[] sprites1, final AnimatedSprite[] sprites2, final int dx) {
        // With width 240, contentWidth is 180, so the central band runs from x 30 to x 210. A dx
        // of 0 does nothing.
        if (dx < 0) {
            if (sprites1[0].getX() > ((BaseCanvas)this).width / 2 - this.contentWidth / 2) {
                if (!sprites2[0].active) {
                    sprites1[0].move(dx, 0);
                }
                else if (!this.overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    sprites1[0].move(dx, 0);
                }
                else if (sprites1[0].getX() <= sprites2[0].getX()) {
                    sprites1[0].move(dx, 0);
                }
            }
            else if (sprites2[0].active) {
                if (!this.overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    // Scrolling is allowed only while scrollX < -20. Because the check comes
                    // before the step, one step can overshoot: -22 with dx -5 becomes -17.
                    if (sprites2[0].getX() < ((BaseCanvas)this).width / 2 + this.contentWidth / 2 && this.scrollX < -20) {
                        // scrollX rises by |dx| and sprites2 moves the opposite way, so sprites2
                        // keeps its place in the scene while sprites1 stays put.
                        this.scrollX -= dx;
                        sprites2[0].move(-dx, 0);
                    }
                }
                else if (sprites1[0].getX() <= sprites2[0].getX() && this.scrollX < -20) {
                    this.scrollX -= dx;
                    sprites2[0].move(-dx, 0);
                }
            }
            else if (this.scrollX < -20) {
                this.scrollX -= dx;
                sprites2[0].move(-dx, 0);
            }
        }
        else if (dx > 0) {
            if (sprites1[0].getX() < ((BaseCanvas)this).width / 2 + this.contentWidth / 2) {
                if (!sprites2[0].active) {
                    sprites1[0].move(dx, 0);
                }
                else if (!this.overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    sprites1[0].move(dx, 0);
                }
                else if (sprites1[0].getX() > sprites2[0].getX()) {
                    sprites1[0].move(dx, 0);
                }
            }
            else if (sprites2[0].active) {
                if (!this.overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    // The right-hand scroll uses a fixed step of 4 whatever dx is. It is allowed
                    // only while scrollX stays above width - enemyX.
                    if (sprites2[0].getX() > ((BaseCanvas)this).width / 2 - this.contentWidth / 2 && this.scrollX > ((BaseCanvas)this).width - this.enemyX) {
                        this.scrollX -= 4;
                        sprites2[0].move(-4, 0);
                    }
                }
                else if (sprites1[0].getX() > sprites2[0].getX() && this.scrollX > ((BaseCanvas)this).width - this.enemyX) {
                    this.scrollX -= 4;
                    sprites2[0].move(-4, 0);
                }
            }
            else if (this.scrollX > ((BaseCanvas)this).width - this.enemyX) {
                this.scrollX -= 4;
                sprites2[0].move(-4, 0);
            }
        }
    }
    
    /**
     * Right fighter's projectile attack. It spawns with animation 0 and an offset of ±20, and its
     * y never changes. Hits set comboStep to 0 and actionStarted to true rather than touching
     * activeSlot and busy.
     */
    private void updateRightAttack(final AnimatedSprite[] sprites1, final Fighter player1, final AnimatedSprite[] sprites2, final Fighter player2) {
        if (!sprites2[1].active) {
            sprites2[1].setPosition(sprites2[0].getX(), sprites2[0].getY());
            sprites2[1].setAnimation((byte)0);
            sprites2[1].active = true;
            if (player2.facingLeft) {
                sprites2[1].setTransform((byte)2);
                this.jumpOffset2 = -20;
            }
            else {
                sprites2[1].setTransform((byte)0);
                this.jumpOffset2 = 20;
            }
        }
        else {
            if (this.playerSprites[1].active && this.overlaps(sprites2[1], 0, this.playerSprites[1], 0)) {
                this.comboStep = 0;
                this.placeEffect(sprites2[1], player2.facingLeft);
                this.actionStarted = true;
            }
            // This mirrors the left side's action-30 check, but here activeSlot becomes 1, whereas
            // the left side sets comboStep to 1.
            if (player1.action == 30 && sprites1[0].getHitBoxCount() == 2 && this.overlaps(sprites2[1], 0, sprites1[0], 1)) {
                this.comboStep = 0;
                this.placeEffect(this.playerSprites[0], player2.facingLeft);
                this.actionStarted = true;
                this.activeSlot = 1;
            }
            if (this.overlaps(sprites2[1], 0, this.playerSprites[0], 0)) {
                switch (player1.action) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18: {
                        this.focusedButton.action = 22;
                        this.comboStep = 0;
                        this.placeEffect(this.playerSprites[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.actionStarted = true;
                        break;
                    }
                    case 8:
                    case 9:
                    case 10:
                    case 28:
                    case 7:
                    case 21:
                    case 20:
                    case 6:
                    case 5:
                    case 4: {
                        this.focusedButton.action = 23;
                        this.comboStep = 0;
                        this.placeEffect(this.playerSprites[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.actionStarted = true;
                        this.dashDistance = 2 * player2.getPower();
                        break;
                    }
                    case 3: {
                        this.comboStep = 0;
                        this.placeEffect(this.playerSprites[0], player2.facingLeft);
                        player1.takeDamage(1);
                        this.actionStarted = true;
                        break;
                    }
                    case 2: {
                        this.focusedButton.action = 3;
                        this.comboStep = 0;
                        this.placeEffect(this.playerSprites[0], player2.facingLeft);
                        player1.takeDamage(1);
                        this.actionStarted = true;
                        break;
                    }
                    case 0:
                    case 1: {
                        this.focusedButton.action = 22;
                        this.comboStep = 0;
                        this.placeEffect(this.playerSprites[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.actionStarted = true;
                        break;
                    }
                    case 30: {
                        if (sprites1[0].getHitBoxCount() == 2 && this.overlaps(sprites2[1], 0, sprites1[0], 1)) {
                            this.comboStep = 0;
                            this.placeEffect(this.playerSprites[0], player2.facingLeft);
                            this.actionStarted = true;
                            this.activeSlot = 1;
                        }
                        this.focusedButton.action = 22;
                        this.comboStep = 0;
                        this.placeEffect(this.playerSprites[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.actionStarted = true;
                        break;
                    }
                    case 38:
                    case 35:
                    case 34:
                    case 33: {
                        this.resetAttackPosition(sprites2[0], player1.facingLeft);
                        player1.takeDamage(10);
                        this.busy = true;
                        break;
                    }
                }
                sprites2[1].move(this.takeFrameDelta() + this.jumpOffset2, 0);
            }
            else {
                sprites2[1].move(this.takeFrameDelta() + this.jumpOffset2, 0);
            }
        }
        // Since y is fixed here, only the horizontal bounds are checked. Leaving them only clears
        // comboStep.
        if (sprites2[1].getX() > ((BaseCanvas)this).width || sprites2[1].getX() < 0) {
            this.comboStep = 0;
        }
    }
    
    /**
     * Right fighter's fall attack. It spawns at the fighter with an offset of ±14, and y changes
     * by -14 each tick.
     */
    private void updateRightFall(final AnimatedSprite[] sprites1, final Fighter player1, final AnimatedSprite[] sprites2, final Fighter player2) {
        if (!sprites2[1].active) {
            sprites2[1].setPosition(sprites2[0].getX(), sprites2[0].getY());
            sprites2[1].setAnimation((byte)1);
            sprites2[1].active = true;
            if (player2.facingLeft) {
                sprites2[1].setTransform((byte)2);
                this.jumpOffset2 = -14;
            }
            else {
                sprites2[1].setTransform((byte)0);
                this.jumpOffset2 = 14;
            }
        }
        else {
            if (sprites1[1].active && this.overlaps(sprites2[1], 0, sprites1[1], 0)) {
                this.comboStep = 0;
                this.placeEffect(sprites2[1], player2.facingLeft);
                this.actionStarted = true;
            }
            if (player1.action == 30 && sprites1[0].getHitBoxCount() == 2 && this.overlaps(sprites2[1], 0, sprites1[0], 1)) {
                this.comboStep = 0;
                this.placeEffect(this.playerSprites[0], player2.facingLeft);
                this.actionStarted = true;
                this.activeSlot = 1;
            }
            // Action 22 and action 23 have no case, so a target already struck by this sprite
            // takes no further damage from it.
            if (this.overlaps(sprites2[1], 0, sprites1[0], 0)) {
                switch (player1.action) {
                    case 36:
                    case 21:
                    case 20:
                    case 18:
                    case 17:
                    case 16:
                    case 14:
                    case 13:
                    case 12:
                    case 11:
                    case 1:
                    case 0: {
                        player1.action = 22;
                        this.comboStep = 0;
                        this.placeEffect(sprites1[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.actionStarted = true;
                        break;
                    }
                    case 30: {
                        player1.action = 22;
                        this.comboStep = 0;
                        this.placeEffect(sprites1[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.actionStarted = true;
                        break;
                    }
                    case 37:
                    case 28:
                    case 7:
                    case 6:
                    case 5:
                    case 4: {
                        player1.action = 23;
                        this.comboStep = 0;
                        this.placeEffect(sprites1[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.actionStarted = true;
                        this.dashTarget = 2 * player2.getPower();
                        break;
                    }
                    case 10:
                    case 9:
                    case 8: {
                        player1.action = 23;
                        this.comboStep = 0;
                        this.placeEffect(sprites1[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.actionStarted = true;
                        this.dashTarget = 2 * player2.getPower();
                        break;
                    }
                    case 3: {
                        this.comboStep = 0;
                        this.placeEffect(sprites1[0], player2.facingLeft);
                        player1.takeDamage(1);
                        this.actionStarted = true;
                        break;
                    }
                    case 38:
                    case 35:
                    case 34:
                    case 33: {
                        this.placeEffect(sprites1[0], player2.facingLeft);
                        player1.takeDamage(10);
                        this.comboStep = 0;
                        this.actionStarted = true;
                        break;
                    }
                    case 2: {
                        player1.action = 3;
                        this.comboStep = 0;
                        this.placeEffect(sprites1[0], player2.facingLeft);
                        player1.takeDamage(1);
                        this.actionStarted = true;
                        break;
                    }
                }
                sprites2[1].move(this.takeFrameDelta() + this.jumpOffset2, -14);
            }
            else {
                sprites2[1].move(this.takeFrameDelta() + this.jumpOffset2, -14);
            }
        }
        // Leaving the screen sideways or passing groundLevel + 20 places an effect at the sprite
        // and sets actionStarted, the same as a hit.
        if (sprites2[1].getX() > ((BaseCanvas)this).width || sprites2[1].getX() < 0 || sprites2[1].getY() > this.groundLevel + 20) {
            this.comboStep = 0;
            this.placeEffect(sprites2[1], player2.facingLeft);
            this.actionStarted = true;
        }
    }
}
