package unnamed;

/**
 * Screen holding the fight state shared by both fighters (mode, difficulty, combo, scroll, slots).
 * updateFighter reads and writes this state on behalf of whichever fighter it is given.
 */
public final class GameScreen extends BaseCanvas2
     implements Runnable {

    private long startTime;
    private long window;
    private int tickCount;
    private int stepCount;
    /**
     * 0 gives three health bars per fighter. 1 ends the round on the first knockout.
     */
    private int difficulty = 0;
    private GameCanvas hud = null;
    /**
     * Set to 1, 2, 3, 4 or 5 by moves at contact 2, to 9 when level 19 completes, and to 0 when
     * the round ends.
     */
    private int activeSlot = 0;
    /**
     * The sideways step per tick while launched or knocked down (levels 23, 25, 27). It is negated
     * on overlap and cleared on getting up.
     */
    private int dashDistance;
    private int dashTarget;
    /**
     * Raised by hits on grounded or stunned opponents and reset to 0 when the opponent is in level
     * 2 or 3 or is launched.
     */
    private int comboCount = 0;
    /**
     * Set to 10 by chain hits and when a chain link finishes.
     */
    private int cooldown = 0;
    private boolean actionStarted;
    private boolean busy;
    private int scrollX;
    /**
     * Java runs the superclass constructor before this initializer, so this reads height as it was
     * at construction. The ground stays 40 above that value even if height changes later. Every
     * landing and rise check below compares against this one number.
     */
    private final int groundLevel = this.height - 40;
    private int lastTick;
    private int flashCount;
    private int mode;

    /**
     * Advances the state machine of one fighter (me/py) against its opponent (en/ai),
     * then turns the fighter's sprite to face the way py says.
     */
     private void updateFighter(AnimatedSprite[] me, RandomSpawner py, AnimatedSprite[] en, RandomSpawner ai) {
        // frozen is recomputed only while idle (level 0): it is true when this fighter's x is at
        // or past the opponent's. Every other level keeps the value from the last idle tick, so
        // facing and key mirroring stay fixed through a move even if the fighters cross.
        if (py.level == 0) {
            if (me[0].getX() >= en[0].getX()) {
                py.frozen = true;
            } else {
                py.frozen = false;
            }
        }
        switch (py.level) {
            case 0: {
                if (py.getHealth() > 0) {

                    // The first tick in a level only switches the animation. The level's effects
                    // begin on the following tick, once getAnim() reports it.
                    if (me[0].getAnim() != 5) {
                        me[0].setAnim((byte)5);
                    } else {
                        // Input is read only in modes 0, 3, 5 and 7, and only while the opponent
                        // still has health.
                        switch (this.mode) {
                            case 0:
                            case 3:
                            case 5:
                            case 7: {
                                if (ai.getHealth() > 0) {

                                    // keyState is matched against single values, 1 through 1024 as
                                    // powers of two plus 262144. A combined value such as 5
                                    // matches no case and leaves the fighter idle.
                                    switch (super.keyState) {
                                        case 1: {
                                            py.level = 4;
                                            break;
                                        }
                                        case 2: {
                                            py.level = 18;
                                            break;
                                        }
                                        case 4: {
                                            if (py.frozen) {
                                                // A key equal to the previous tick's key counts as
                                                // held and picks the longer moves 20 or 21. A fresh
                                                // press picks 1 or 2. Keys 4 and 8 map to the same
                                                // pair of levels with the roles swapped, and frozen
                                                // swaps them again.
                                                if (super.keyState == super.lastKeyState) {
                                                    py.level = 20;
                                                } else {
                                                    py.level = 1;
                                                }
                                            } else if (super.keyState == super.lastKeyState) {
                                                py.level = 21;
                                            } else {
                                                py.level = 2;
                                            }
                                            break;
                                        }
                                        case 8: {
                                            if (py.frozen) {
                                                if (super.keyState == super.lastKeyState) {
                                                    py.level = 21;
                                                } else {
                                                    py.level = 2;
                                                }
                                            } else if (super.keyState == super.lastKeyState) {
                                                py.level = 20;
                                            } else {
                                                py.level = 1;
                                            }
                                            break;
                                        }
                                        case 16: {
                                            py.level = 19;
                                            break;
                                        }
                                        case 32: {
                                            if (py.frozen) {
                                                py.level = 5;
                                            } else {
                                                py.level = 6;
                                            }
                                            break;
                                        }
                                        case 64: {
                                            if (py.frozen) {
                                                py.level = 6;
                                            } else {
                                                py.level = 5;
                                            }
                                            break;
                                        }
                                        case 128: {
                                            py.level = 16;
                                            break;
                                        }
                                        case 256: {
                                            py.level = 17;
                                            break;
                                        }
                                        case 512: {
                                            py.level = 14;
                                            break;
                                        }
                                        case 1024: {
                                            py.level = 30;
                                            break;
                                        }
                                        // pending holds how far the 262144 chain has got. Levels
                                        // 11, 12 and 13 set it to 1, 2 and 3 as their animations
                                        // start. A press from idle picks the next link, and with
                                        // pending at 3 the press does nothing.
                                        case 262144: {
                                            if (py.pending == 0) {
                                                py.level = 11;
                                            } else if (py.pending == 1) {
                                                py.setLevel(12);
                                            } else if (py.pending == 2) {
                                                py.setLevel(13);
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // With difficulty 0 a fighter gets three health bars. The first two knockouts
                    // refill health and advance the HUD bar and stage. The third changes mode only
                    // once the opponent's y has reached the ground.
                    if (this.difficulty == 0) {
                        if (py.stage == 0) {
                            py.resetHealth();
                            this.hud.setLeftBarState(1);
                            py.stage = 1;
                        } else if (py.stage == 1) {
                            py.resetHealth();
                            this.hud.setLeftBarState(2);
                            py.stage = 2;
                        } else if (en[0].getY() >= this.groundLevel) {
                            switch (this.mode) {
                                case 0: {
                                    this.mode = 10;
                                    break;
                                }
                                case 3:
                                case 5: {
                                    this.mode = 9;
                                    this.activeSlot = 0;
                                    this.busy = false;
                                    break;
                                }
                            }
                        } else {
                            // With the opponent still in the air, only mode 7 with the opponent in
                            // level 33 ends the round.
                            if (ai.level == 33) {
                                if (mode == 7) {
                                    mode = 9;
                                }
                            }
                        }
                    } else if (this.difficulty == 1) {
                        // With difficulty 1 the first knockout ends the round at once. Any other
                        // difficulty value does nothing here.
                        this.mode = 9;
                    }
                }
                break;
            }
            case 1: {
                if (me[0].getAnim() != 4) {
                    me[0].setAnim((byte)4);
                } else {
                    this.pushFighters(me, en, py.getDirection());
                    this.pushFighters(me, en, py.getDirection());
                }
                switch (super.keyState) {
                    case 4: {
                        if (py.frozen) {
                            if (super.keyState == super.lastKeyState) {
                                py.level = 20;
                            } else {
                                py.level = 1;
                            }
                        } else if (super.keyState == super.lastKeyState) {
                            py.level = 21;
                        } else {
                            py.level = 2;
                        }
                        break;
                    }
                    case 8: {
                        if (py.frozen) {
                            if (super.keyState == super.lastKeyState) {
                                py.level = 21;
                            } else {
                                py.level = 2;
                            }
                        } else if (super.keyState == super.lastKeyState) {
                            py.level = 20;
                        } else {
                            py.level = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (me[0].getAnim() != 4) {
                    me[0].setAnim((byte)4);
                } else {
                    this.pushFighters(me, en, -py.getDirection());
                    this.pushFighters(me, en, -py.getDirection());
                }
                switch (super.keyState) {
                    case 4: {
                        if (py.frozen) {
                            if (super.keyState == super.lastKeyState) {
                                py.level = 20;
                            } else {
                                py.level = 1;
                            }
                        } else if (super.keyState == super.lastKeyState) {
                            py.level = 21;
                        }
                        break;
                    }
                    case 8: {
                        if (py.frozen) {
                            if (super.keyState == super.lastKeyState) {
                                py.level = 21;
                            }
                        } else if (super.keyState == super.lastKeyState) {
                            py.level = 20;
                        } else {
                            py.level = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                if (py.getHealth() > 0) {
                    if (me[0].getAnim() != 13) {
                        me[0].setAnim((byte)13);
                    }
                    // This state lasts until no action has started, the opponent's pending is 0
                    // and en[1] is inactive. The key switch below runs in the same tick and can
                    // replace the return to idle.
                    if (!this.actionStarted && ai.pending == 0) {
                        if (!en[1].active) {
                            py.level = 0;
                        }
                    }
                } else {
                    py.level = 0;
                }
                switch (super.keyState) {
                    case 1: {
                        py.level = 4;
                        break;
                    }
                    case 2: {
                        py.level = 18;
                        break;
                    }
                    case 4: {
                        if (py.frozen) {
                            if (super.keyState == super.lastKeyState) {
                                py.level = 20;
                            } else {
                                py.level = 1;
                            }
                        } else if (super.keyState == super.lastKeyState) {
                            py.level = 21;
                        }
                        break;
                    }
                    case 8: {
                        if (py.frozen) {
                            if (super.keyState == super.lastKeyState) {
                                py.level = 21;
                            }
                        } else if (super.keyState == super.lastKeyState) {
                            py.level = 20;
                        } else {
                            py.level = 1;
                        }
                        break;
                    }
                    case 16: {
                        py.level = 19;
                        break;
                    }
                    case 32: {
                        if (py.frozen) {
                            py.level = 5;
                        } else {
                            py.level = 6;
                        }
                        break;
                    }
                    case 64: {
                        if (py.frozen) {
                            py.level = 6;
                        } else {
                            py.level = 5;
                        }
                        break;
                    }
                    case 128: {
                        py.level = 16;
                        break;
                    }
                    case 256: {
                        py.level = 17;
                        break;
                    }
                    case 512: {
                        py.level = 14;
                        break;
                    }
                    case 1024: {
                        py.level = 30;
                        break;
                    }
                }
                break;
            }
            case 4: {
                this.fallToGround(me, py);
                break;
            }
            case 5: {
                this.fallToGround(me, py);
                // Unary minus binds tighter than <<, so the value is (-direction) << 1. A
                // direction of 1 gives a streak of 2 in level 5 and -2 in level 6. It is applied
                // twice per tick and kept as the sideways drift for a later fall.
                py.streak = py.getDirection() << 1;
                this.pushFighters(me, en, py.streak);
                this.pushFighters(me, en, py.streak);
                break;
            }
            case 6: {
                this.fallToGround(me, py);
                py.streak = -py.getDirection() << 1;
                this.pushFighters(me, en, py.streak);
                this.pushFighters(me, en, py.streak);
                break;
            }
            case 7: {
                // Falling steps of 5, 15 and 60 land exactly on the thresholds G-80, G-75, G-60
                // and G, where G is groundLevel. From G-80 the path is G-75, then G-60, then G,
                // then landing. A y strictly between G-60 and G matches no branch and does not
                // move, so step sizes and thresholds must change together.
                if (me[0].getY() >= this.groundLevel) {
                    me[0].setY(this.groundLevel);
                    py.level = 26;
                } else if (me[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                    this.pushFighters(me, en, py.streak);
                    me[0].move(0, 5);
                } else if (me[0].getY() <= this.groundLevel - 60 - 15) {
                    if (me[0].getAnim() != 2) {
                        me[0].setAnim((byte)2);
                    }
                    this.pushFighters(me, en, py.streak);
                    me[0].move(0, 15);
                } else if (me[0].getY() <= this.groundLevel - 60) {
                    this.pushFighters(me, en, py.streak);
                    py.streak = 0;
                    me[0].move(0, 60);
                }
                break;
            }
            case 8: {
                if (me[0].getAnim() != 15) {
                    me[0].setAnim((byte)15);
                } else {
                    if (me[0].getY() >= this.groundLevel) {
                        me[0].setY(this.groundLevel);
                    } else if (me[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                        this.pushFighters(me, en, py.streak);
                        me[0].move(0, 5);
                    } else if (me[0].getY() <= this.groundLevel - 60 - 15) {
                        if (me[0].getAnim() != 2) {
                            me[0].setAnim((byte)2);
                        }
                        this.pushFighters(me, en, py.streak);
                        me[0].move(0, 15);
                    } else if (me[0].getY() <= this.groundLevel - 60) {
                        this.pushFighters(me, en, py.streak);
                        py.streak = 0;
                        me[0].move(0, 60);
                    }
                    // The hit test runs once: on the first tick with two or more contacts the
                    // fighter drops into the plain fall (level 7) and pending is cleared, whether
                    // or not it hit.
                    if (me[0].getContacts() >= 2) {
                        if (this.overlaps(me[0], 1, en[0], 0)) {
                            // Box 1 of this fighter is tested against box 0 of the opponent.
                            // Grounded and attacking opponent levels take 1 damage and go to hit
                            // stun (22). Level 2 is moved to level 3 without damage. Airborne
                            // levels are launched (23). Levels 2, 3 and the launch also clear the
                            // combo count.
                            switch (ai.level) {
                                case 0:
                                case 1:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 36: {
                                    py.pending = 1;
                                    ai.setLevel(22);
                                    ai.takeDamage(1);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    break;
                                }
                                case 2: {
                                    py.pending = 0;
                                    ai.setLevel(3);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    py.pending = 0;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    break;
                                }
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                case 37: {
                                    this.dashTarget = 4 * py.getDirection();
                                    ai.setLevel(23);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                            }
                            // This runs for every overlap, including opponent levels the switch
                            // does not list, so those still get their position reset and busy set.
                            this.resetAttackPosition(en[0], py.frozen);
                            this.busy = true;
                        }
                        py.level = 7;
                        py.pending = 0;
                    }
                }
                break;
            }
            case 9: {
                if (me[0].getAnim() != 22) {
                    // A move that uses me[1] is refused while me[1] is still active. Levels 9 and
                    // 10 then fall (7), and levels 16 to 18 return to idle.
                    if (!me[1].active) {
                        me[0].setAnim((byte)22);
                    } else {
                        py.level = 7;
                    }
                } else {
                    // Levels 9 and 10 end in the falling state rather than idle, since they start
                    // from level 28.
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 7;
                    }
                    if (me[0].getContacts() == 2) {
                        // The activeSlot check makes lastTick record the scroll only on the first
                        // tick of contact 2, not on every tick the contact lasts.
                        if (this.activeSlot != 3) {
                            this.activeSlot = 3;
                            this.lastTick = this.scrollX;
                        }
                    }
                }
                break;
            }
            case 10: {
                if (me[0].getAnim() != 3) {
                    if (!me[1].active) {
                        me[0].setAnim((byte)3);
                    } else {
                        py.level = 7;
                    }
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 7;
                    }
                    if (me[0].getContacts() == 2) {
                        if (this.activeSlot != 4) {
                            this.activeSlot = 4;
                            this.lastTick = this.scrollX;
                        }
                    }
                }
                break;
            }
            case 11: {
                // With mode 0 the chain links are run by updateLeftClimb instead of the code here.
                if (this.mode != 0) {
                if (me[0].getAnim() != 14) {
                    me[0].setAnim((byte)14);
                    py.pending = 1;
                } else {
                    if (me[0].getContacts() == 2) {
                        if (this.overlaps(me[0], 1, en[0], 0)) {
                            // Hits on grounded opponent levels, including one already in stun
                            // (22), add to comboCount and set cooldown to 10.
                            switch (ai.level) {
                                case 0:
                                case 1:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 22:
                                case 30: {
                                    ++this.comboCount;
                                    this.cooldown = 10;
                                    ai.setLevel(22);
                                    ai.takeDamage(1);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    break;
                                }
                                case 2: {
                                    ai.setLevel(3);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28: {
                                    this.dashTarget = 4 * py.getDirection();
                                    ai.setLevel(23);
                                    ai.takeDamage(1);
                                    // Launching an airborne opponent drops this fighter to idle at
                                    // once, which ends the chain.
                                    py.setLevel(0);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 33:
                                case 34:
                                case 35:
                                case 38: {
                                    this.resetAttackPosition(en[0], py.frozen);
                                    ai.takeDamage(1);
                                    this.busy = true;
                                    break;
                                }
                            }
                        } else {
                            // A miss at contact 2 breaks the chain and clears pending. The miss
                            // branch in level 12 leaves pending at 2.
                            py.level = 0;
                            py.pending = 0;
                        }
                    }
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        this.cooldown = 10;
                        // Holding 262144 when this animation ends goes straight into the next link
                        // (12). Any other key returns to idle, and pending keeps its value for the
                        // next press from idle.
                        if (super.keyState == 262144) {
                            py.setLevel(12);
                        } else {
                            py.setLevel(0);
                        }
                    }
                }
                } else {
                    this.updateLeftClimb(me, py, en, ai);
                }
                break;
            }
            case 12: {
                if (this.mode != 0) {
                if (me[0].getAnim() != 24) {
                    me[0].setAnim((byte)24);
                    py.pending = 2;
                } else {
                    if (me[0].getContacts() == 2) {
                        if (this.overlaps(me[0], 1, en[0], 0)) {
                            switch (ai.level) {
                                case 0:
                                case 1:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 22:
                                case 30: {
                                    ++this.comboCount;
                                    this.cooldown = 10;
                                    ai.setLevel(22);
                                    ai.takeDamage(1);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    break;
                                }
                                case 2: {
                                    ai.setLevel(3);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28: {
                                    this.dashTarget = 4 * py.getDirection();
                                    ai.setLevel(23);
                                    ai.takeDamage(1);
                                    py.setLevel(0);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 33:
                                case 34:
                                case 35:
                                case 38: {
                                    this.resetAttackPosition(en[0], py.frozen);
                                    ai.takeDamage(1);
                                    this.busy = true;
                                    break;
                                }
                            }
                        } else {
                            py.level = 0;
                        }
                    }
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        this.cooldown = 10;
                        // The same rule as in level 11, one link further: holding 262144 at the
                        // end goes on to 13.
                        if (super.keyState == 262144) {
                            py.setLevel(13);
                        } else {
                            py.setLevel(0);
                        }
                    }
                }
                } else {
                    this.updateLeftClimb(me, py, en, ai);
                }
                break;
            }
            case 13: {
                if (this.mode != 0) {
                if (me[0].getAnim() != 25) {
                    me[0].setAnim((byte)25);
                    py.pending = 3;
                } else {
                    if (me[0].getContacts() == 2) {
                        if (this.overlaps(me[0], 1, en[0], 0)) {
                            switch (ai.level) {
                                case 0:
                                case 1:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 17:
                                case 18:
                                case 22:
                                case 30: {
                                    ++this.comboCount;
                                    this.cooldown = 10;
                                    ai.setLevel(22);
                                    ai.takeDamage(1);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    break;
                                }
                                case 2: {
                                    ai.setLevel(3);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28: {
                                    this.dashTarget = 4 * py.getDirection();
                                    ai.setLevel(23);
                                    ai.takeDamage(1);
                                    py.setLevel(0);
                                    this.resetAttackPosition(en[0], py.frozen);
                                    this.busy = true;
                                    if (this.comboCount != 0) {
                                        this.comboCount = 0;
                                    }
                                    break;
                                }
                                case 33:
                                case 34:
                                case 35:
                                case 38: {
                                    this.resetAttackPosition(en[0], py.frozen);
                                    ai.takeDamage(1);
                                    this.busy = true;
                                    break;
                                }
                            }
                        } else {
                            py.level = 0;
                            py.pending = 0;
                        }
                    }
                    // Contact 3 is a second hit test with its own outcomes. Grounded levels are
                    // launched (23) instead of stunned, and levels 33, 34, 35 and 38 take 10
                    // damage instead of 1.
                    if (me[0].getContacts() == 3 && this.overlaps(me[0], 1, en[0], 0)) {
                        switch (ai.level) {
                            case 0:
                            case 1:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 16:
                            case 17:
                            case 18:
                            case 22:
                            case 30: {
                                py.pending = 0;
                                this.dashTarget = 4 * py.getDirection();
                                ai.level = 23;
                                this.resetAttackPosition(en[0], py.frozen);
                                this.busy = true;
                                ai.takeDamage(1);
                                break;
                            }
                            case 2: {
                                ai.setLevel(3);
                                this.resetAttackPosition(en[0], py.frozen);
                                this.busy = true;
                                if (this.comboCount != 0) {
                                    this.comboCount = 0;
                                }
                                break;
                            }
                            case 3: {
                                this.resetAttackPosition(en[0], py.frozen);
                                this.busy = true;
                                if (this.comboCount != 0) {
                                    this.comboCount = 0;
                                }
                                break;
                            }
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 28: {
                                py.pending = 0;
                                this.dashTarget = 4 * py.getDirection();
                                ai.level = 23;
                                this.resetAttackPosition(en[0], py.frozen);
                                ai.takeDamage(1);
                                this.busy = true;
                                break;
                            }
                            case 33:
                            case 34:
                            case 35:
                            case 38: {
                                this.resetAttackPosition(en[0], py.frozen);
                                this.busy = true;
                                ai.takeDamage(10);
                                break;
                            }
                        }
                    }
                    // Reaching the last frame ends the chain whatever key is held.
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                        py.pending = 0;
                    }
                }
                } else {
                    this.updateLeftClimb(me, py, en, ai);
                }
                break;
            }
            case 14: {
                // Mode 0 lunges without checking the opponent's level. Other modes choose the
                // outcome from the opponent's level below.
                if (this.mode == 0) {
                if (me[0].getAnim() != 20) {
                    // Starting the move needs useLeftGas() to succeed. A refusal returns to idle
                    // the same tick without changing the animation.
                    if (this.hud.useLeftGas()) {
                        me[0].setAnim((byte)20);
                        this.flashCount = 6;
                        this.lastTick = this.scrollX;
                    } else {
                        py.level = 0;
                    }
                } else {
                    // Frames 0 to 3 are wind-up and keep lastTick at the current scroll. Frames 4
                    // to 7 lunge 30 per tick toward the side frozen selects until the boxes
                    // overlap. Frames 8 up to the one before last step back 4 per tick the other
                    // way.
                    if (me[0].getFrame() < 4) {
                        this.lastTick = this.scrollX;
                    } else if (me[0].getFrame() >= 4 && me[0].getFrame() < 8) {
                        if (me[0].getContacts() > 1) {
                            if (this.overlaps(me[0], 1, en[0], 0)) {
                                py.level = 15;
                                this.resetAttackPosition(en[0], py.frozen);
                                ai.takeDamage(1);
                                this.busy = true;
                            } else if (py.frozen) {
                                this.pushFightersSimple(me, en, -30);
                            } else {
                                this.pushFightersSimple(me, en, 30);
                            }
                        } else if (py.frozen) {
                            this.pushFightersSimple(me, en, -30);
                        } else {
                            this.pushFightersSimple(me, en, 30);
                        }
                    } else if (me[0].getFrame() >= 8 && me[0].getFrame() < me[0].getFrameCount() - 1) {
                        if (py.frozen) {
                            this.pushFightersSimple(me, en, 4);
                        } else {
                            this.pushFightersSimple(me, en, -4);
                        }
                    }
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                    }
                }
                } else {
                if (me[0].getAnim() != 20) {
                    if (this.hud.useLeftGas()) {
                        me[0].setAnim((byte)20);
                        this.flashCount = 6;
                        this.lastTick = this.scrollX;
                    } else {
                        py.level = 0;
                    }
                } else {
                    if (me[0].getFrame() < 4) {
                        this.lastTick = this.scrollX;
                    } else if (me[0].getFrame() >= 4 && me[0].getFrame() < 8) {
                        if (me[0].getContacts() > 1) {
                            if (this.overlaps(me[0], 1, en[0], 0)) {
                                // If the opponent's level is not listed, for example 22 or 23, an
                                // overlap does nothing, and the lunge also stops for that tick.
                                switch (ai.level) {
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
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 20:
                                    case 21:
                                    case 28:
                                    case 30:
                                    case 36:
                                    case 37: {
                                        py.level = 15;
                                        ai.level = 22;
                                        this.resetAttackPosition(en[0], py.frozen);
                                        ai.takeDamage(1);
                                        ++this.comboCount;
                                        this.busy = true;
                                        break;
                                    }
                                    case 2: {
                                        ai.setLevel(3);
                                        // Jumping to frame 6 skips frames 4 and 5 of the lunge
                                        // window. The opponent is now in level 3, so later
                                        // overlaps in this window only repeat the frame check.
                                        if (me[0].getFrame() < 6) {
                                            me[0].setFrame((byte)6);
                                        }
                                        if (this.comboCount != 0) {
                                            this.comboCount = 0;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (me[0].getFrame() < 6) {
                                            me[0].setFrame((byte)6);
                                        }
                                        break;
                                    }
                                    // Two fighters both in level 14 cancel out: each is launched
                                    // (23) with a 4-per-step drift by its own direction, and
                                    // neither takes damage.
                                    case 14: {
                                        this.dashTarget = 4 * py.getDirection();
                                        this.dashDistance = 4 * ai.getDirection();
                                        py.setLevel(23);
                                        ai.setLevel(23);
                                        break;
                                    }
                                }
                            } else if (py.frozen) {
                                this.pushFightersSimple(me, en, -30);
                            } else {
                                this.pushFightersSimple(me, en, 30);
                            }
                        } else if (py.frozen) {
                            this.pushFightersSimple(me, en, -30);
                        } else {
                            this.pushFightersSimple(me, en, 30);
                        }
                    } else if (me[0].getFrame() >= 8 && me[0].getFrame() < me[0].getFrameCount() - 1) {
                        if (py.frozen) {
                            this.pushFightersSimple(me, en, 4);
                        } else {
                            this.pushFightersSimple(me, en, -4);
                        }
                    }
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                    }
                }
                }
                break;
            }
            case 15: {
                // With mode 0 this is the follow-up hit. Other modes hand over to updateLeftSlide.
                if (mode == 0) {
                if (me[0].getAnim() != 21) {
                    me[0].setAnim((byte)21);
                    this.flashCount = 3;
                } else {
                    if (me[0].getContacts() == 2) {
                        if (this.overlaps(me[0], 1, en[0], 0)) {
                            this.resetAttackPosition(en[0], py.frozen);
                            ai.takeDamage(1);
                            this.busy = true;
                        } else {
                            py.setLevel(0);
                        }
                    }
                    // A miss at contact 2 has already set level 0, so the finishing 10 damage
                    // normally follows a connected first hit.
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        ai.takeDamage(10);
                        py.level = 0;
                        py.pending = 0;
                    }
                }
                } else {
                    updateLeftSlide(me, py, en, ai);
                }
                break;
            }
            case 16: {
                if (me[0].getAnim() != 6) {
                    if (!me[1].active) {
                        me[0].setAnim((byte)6);
                    } else {
                        py.level = 0;
                    }
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                    }
                    if (me[0].getContacts() == 2) {
                        if (this.activeSlot != 1) {
                            this.lastTick = this.scrollX;
                            this.activeSlot = 1;
                        }
                    }
                }
                break;
            }
            case 17: {
                if (me[0].getAnim() != 6) {
                    if (!me[1].active) {
                        me[0].setAnim((byte)6);
                    } else {
                        py.level = 0;
                    }
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                    }
                    if (me[0].getContacts() == 2) {
                        if (this.activeSlot != 2) {
                            this.lastTick = this.scrollX;
                            this.activeSlot = 2;
                        }
                    }
                }
                break;
            }
            case 18: {
                if (me[0].getAnim() != 6) {
                    if (!me[1].active) {
                        me[0].setAnim((byte)6);
                    } else {
                        py.level = 0;
                    }
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                    }
                    if (me[0].getContacts() == 2) {
                        if (this.activeSlot != 5) {
                            this.activeSlot = 5;
                            this.lastTick = this.scrollX;
                        }
                    }
                }
                break;
            }
            case 19: {
                if (me[0].getAnim() != 7) {
                    if (!me[1].active) {
                        // This move needs two things before it starts: me[1] must be inactive and
                        // gas must be available. Either refusal returns to idle.
                        if (this.hud.useLeftGas()) {
                            me[0].setAnim((byte)7);
                            this.flashCount = 6;
                            this.lastTick = this.scrollX;
                        } else {
                            py.level = 0;
                        }
                    } else {
                        py.level = 0;
                    }
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        // activeSlot 9 and a fresh flashCount are set only when the animation
                        // completes.
                        this.activeSlot = 9;
                        this.flashCount = 6;
                        py.level = 0;
                    }
                }
                break;
            }
            case 20: {
                if (me[0].getAnim() != 0) {
                    me[0].setAnim((byte)0);
                } else {
                    // The shift makes the step four times the direction: a direction of -1 gives
                    // -4. Unlike level 21, the push starts only after the animation is set.
                    this.pushFighters(me, en, py.getDirection() << 2);
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        // This exits to idle only when y equals the ground exactly, and otherwise
                        // to the falling state. Level 21 below tests y < groundLevel instead.
                        if (me[0].getY() == this.groundLevel) {
                            py.level = 0;
                        } else {
                            py.level = 7;
                        }
                    }
                }
                break;
            }
            case 21: {
                if (me[0].getAnim() != 1) {
                    me[0].setAnim((byte)1);
                }
                // Same as (-direction) << 2, so a direction of 1 gives -4. This level pushes on
                // its first tick as well.
                this.pushFighters(me, en, -py.getDirection() << 2);
                if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                    if (me[0].getY() < this.groundLevel) {
                        py.level = 7;
                    } else {
                        py.level = 0;
                    }
                }
                break;
            }
            case 22: {
                if (me[0].getAnim() != 8) {
                    me[0].setAnim((byte)8);
                }
                // At the end of hit stun, zero or negative health turns into a knockdown (25)
                // instead of recovery.
                if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                    if (py.getHealth() <= 0) {
                        py.setLevel(25);
                    } else {
                        py.level = 0;
                    }
                }
                break;
            }
            case 23: {
                // The rise is the fall in reverse, ending at the same points: G goes to G-60 (and
                // the animation starts), then G-75, then G-80, then level 27. Each step also
                // carries the fighter sideways by dashDistance. Touching the opponent's body (box
                // 0 against box 0) cuts the rise short and goes straight to level 25.
                if (me[0].getY() >= this.groundLevel) {
                    if (me[0].getAnim() != 10) {
                        me[0].setAnim((byte)10);
                    }
                    me[0].move(0, -60);
                    this.pushFightersSimple(me, en, this.dashDistance);
                } else if (me[0].getY() >= this.groundLevel - 60) {
                    me[0].move(0, -15);
                    if (this.overlaps(me[0], 0, en[0], 0)) {
                        py.setLevel(25);
                    } else {
                        this.pushFightersSimple(me, en, this.dashDistance);
                    }
                } else if (me[0].getY() >= this.groundLevel - 60 - 15) {
                    me[0].move(0, -5);
                    if (this.overlaps(me[0], 0, en[0], 0)) {
                        py.setLevel(25);
                    } else {
                        this.pushFightersSimple(me, en, this.dashDistance);
                    }
                } else {
                    // Above G-80 the rise is over, and level 27 plays its animation before the
                    // fall.
                    py.level = 27;
                }
                break;
            }
            case 24: {
                if (me[0].getAnim() != 16) {
                    me[0].setAnim((byte)16);
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                    }
                }
                break;
            }
            case 25: {
                if (me[0].getY() >= this.groundLevel) {
                    me[0].setY(this.groundLevel);
                    if (me[0].getAnim() != 9) {
                        me[0].setAnim((byte)9);
                    } else {
                        // Getting up (24) clears dashDistance so the next launch starts without
                        // leftover drift.
                        if (me[0].getFrame() == me[0].getFrameCount() - 1 ) {
                            py.level = 24;
                            this.dashDistance = 0;
                        }
                    }
                } else if (me[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                    // While falling, overlapping the opponent flips the sign of dashDistance so
                    // the drift bounces back instead of pushing through.
                    if (this.overlaps(me[0], 0, en[0], 0)) {
                        this.dashDistance = -this.dashDistance;
                    } else {
                        this.pushFightersSimple(me, en, this.dashDistance);
                    }
                    me[0].move(0, 5);
                    // After each step the fighters are kept at least 30 apart along x. An offset
                    // inside (-30, 30) is pushed out to 30 in the direction of its sign, and an
                    // offset of 0 is pushed out to +30.
                    if (this.compareByX(me, en) < 0) {
                        if (this.compareByX(me, en) > -30) {
                            if (this.overlaps(me[0], 0, en[0], 0)) {
                                this.dashDistance = -this.dashDistance;
                            } else {
                                this.pushFightersSimple(me, en, -30);
                            }
                        }
                    } else if (this.compareByX(me, en) < 30) {
                        if (this.overlaps(me[0], 0, en[0], 0)) {
                            this.dashDistance = -this.dashDistance;
                        } else {
                            this.pushFightersSimple(me, en, 30);
                        }
                    }
                } else if (me[0].getY() <= this.groundLevel - 60 - 15) {
                    if (me[0].getAnim() != 12) {
                        me[0].setAnim((byte)12);
                    }
                    if (this.overlaps(me[0], 0, en[0], 0)) {
                        this.dashDistance = -this.dashDistance;
                    } else {
                        this.pushFightersSimple(me, en, this.dashDistance);
                    }
                    me[0].move(0, 15);
                    // In this band the separation uses shiftScroll on the opponent first, with the
                    // sign reversed, instead of pushing this fighter.
                    if (this.compareByX(me, en) < 0) {
                        if (this.compareByX(me, en) > -30) {
                            this.shiftScroll(en, me, 30);
                        }
                    } else if (this.compareByX(me, en) < 30) {
                        this.shiftScroll(en, me, -30);
                    }
                } else if (me[0].getY() <= this.groundLevel - 60) {
                    if (this.overlaps(me[0], 0, en[0], 0)) {
                        this.dashDistance = -this.dashDistance;
                    } else {
                        this.pushFightersSimple(me, en, this.dashDistance);
                    }
                    // Clearing the streak before the last 60 step means no sideways drift carries
                    // into the landing.
                    py.streak = 0;
                    me[0].move(0, 60);
                }
                break;
            }
            case 26: {
                if (me[0].getAnim() != 17) {
                    me[0].setAnim((byte)17);
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                    }
                }
                if (this.overlaps(me[0], 0, en[0], 0)) {
                    if (this.compareByX(me, en) < 0) {
                        if (this.isBeyondLeftLimit(me[0])) {
                            // The push is the distance from the current offset to minus the sum of
                            // both half widths. For widths 20 and 30 with compareByX at -10, it is
                            // -10 - 15 + 10 = -15, which brings the offset to -25. Integer
                            // division truncates each half width, so -21 / 2 gives -10.
                            this.pushFightersSimple(me, en, -me[0].getWidth(0) / 2 - en[0].getWidth(0) / 2 - this.compareByX(me, en));
                        } else if (this.isBeyondRightLimit(en[0])) {
                            this.shiftScroll(en, me, -(-me[0].getWidth(0) / 2 - en[0].getWidth(0) / 2 - this.compareByX(me, en)));
                        }
                    } else if (this.isBeyondRightLimit(me[0])) {
                        // This mirrors the branch above for the other side. For widths 20 and 30
                        // with compareByX at 10, the push is 10 + 15 - 10 = 15.
                        this.pushFightersSimple(me, en, me[0].getWidth(0) / 2 + en[0].getWidth(0) / 2 - this.compareByX(me, en));
                    } else if (this.isBeyondLeftLimit(en[0])) {
                        this.shiftScroll(en, me, -(me[0].getWidth(0) / 2 + en[0].getWidth(0) / 2 - this.compareByX(me, en)));
                    }
                }
                break;
            }
            case 27: {
                if (me[0].getAnim() != 11) {
                    me[0].setAnim((byte)11);
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        // The fall starts with one drift step so the first tick of level 25
                        // already moves sideways.
                        py.level = 25;
                        this.pushFightersSimple(me, en, this.dashDistance);
                    }
                }
                break;
            }
            case 28: {
                if (me[0].getAnim() != 18) {
                    me[0].setAnim((byte)18);
                }
                // Keys 512 and 1024 both reuse level 9. Keys 4 and 8 only nudge the fighter by one
                // direction step unless held, in which case they start 20 or 21.
                if (super.keyState == 262144) {
                    py.level = 8;
                } else if (super.keyState == 128) {
                    py.level = 9;
                } else if (super.keyState == 256) {
                    py.level = 10;
                } else if (super.keyState == 512) {
                    py.level = 9;
                } else if (super.keyState == 1024) {
                    py.level = 9;
                } else if (super.keyState == 4) {
                    if (py.frozen) {
                        if (super.keyState == super.lastKeyState) {
                            py.level = 20;
                        } else {
                            this.pushFighters(me, en, py.getDirection());
                        }
                    } else {
                        if (super.keyState == super.lastKeyState) {
                            py.level = 21;
                        } else {
                            this.pushFighters(me, en, -py.getDirection());
                        }
                    }
                } else if (super.keyState == 8) {
                    if (py.frozen) {
                        if (super.keyState == super.lastKeyState) {
                            py.level = 21;
                        } else {
                            this.pushFighters(me, en, -py.getDirection());
                        }
                    } else {
                        if (super.keyState == super.lastKeyState) {
                            py.level = 20;
                        } else {
                            this.pushFighters(me, en, py.getDirection());
                        }
                    }
                }
                // The end of this animation forces a fall (7) even if a key above has just picked
                // another level.
                if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                    py.level = 7;
                }
                break;
            }
            case 29: {
                // Level 29 has no animation of its own and becomes a knockdown at once.
                py.level = 25;
                break;
            }
            case 30: {
                if (me[0].getAnim() != 19) {
                    me[0].setAnim((byte)19);
                } else {
                    if (me[0].getFrame() == me[0].getFrameCount() - 1) {
                        py.level = 0;
                    }
                }
                break;
            }
            case 39: {
                // Level 39 only sets its animation and has no exit here, so the fighter stays in
                // it.
                if (me[0].getAnim() != 23) {
                    me[0].setAnim((byte)23);
                }
                break;
            }
            // Levels without a case here, such as 31 to 38, do nothing in this method. Only the
            // facing below still updates.
            default: {
                break;
            }
        }
        // setFacing is called only when the facing would change: 2 when frozen, 0 otherwise.
        if (py.frozen) {
            if (me[0].getFacing() != 2) {
                me[0].setFacing((byte)2);
            }
        } else if (me[0].getFacing() != 0) {
            me[0].setFacing((byte)0);
        }
    }

}
