package unnamed;

/**
 * Holds the fight state that updateMoves advances one frame at a time. Fighters' levels are codes
 * shared by both RandomSpawner objects, and one fighter's code decides how the other's attacks
 * land.
 */
public final class GameScreen extends BaseCanvas2 implements Runnable {

    private long startTime, elapsedTime;
    private int state;

    private int difficulty = 0;
    private GameCanvas hud = null;
    /**
     * Index 0 is the body whose X decides frozen for every fighter. Index 1 is tested for active
     * in cases 3 and mode 7.
     */
    private AnimatedSprite[] playerSprites = new AnimatedSprite[3];
    /**
     * comboStep holds the marker of the last combo move (1 to 9), and lastTick holds scrollX from
     * when that marker was set.
     */
    private int comboStep, dashDistance, dashTarget;
    private RandomSpawner focusedButton = null;
    private boolean actionStarted, busy;
    private int enemyCount = 0;
    private int scrollX;
    /**
     * Computed once, when the field initialiser runs after the superclass constructor. It does not
     * follow later changes to height. The jump and hover heights are all offsets from it: 60, 75,
     * 80 and 95 above.
     */
    private final int groundLevel = this.height - 40;
    private int lastTick;
    private int flashCount;
    /**
     * Static, so every GameScreen shares one difficultyLevel. It shortens the pick delay at
     * difficulty 1.
     */
    private static int difficultyLevel;
    private int mode;

    // Runs one frame of the state machine of spawner1 (drawn by sprites1) against the opponent spawner2/sprites2.
    private void updateMoves(final AnimatedSprite[] sprites2, final RandomSpawner spawner2,
            final AnimatedSprite[] sprites1, final RandomSpawner spawner1) {

        // The timer and mode logic runs only while both fighters have health above 0. The level
        // switch after it runs on every call, so a fighter whose health has run out still animates
        // and can land.
        if (spawner2.getHealth() > 0 && spawner1.getHealth() > 0) {
            // Facing is refreshed only when idle on the ground (0) or hovering (33). If sprites1
            // is playerSprites itself, the comparison is always true.
            if (spawner1.level == 0 || spawner1.level == 33) {
                if (sprites1[0].getX() >= playerSprites[0].getX()) {
                    spawner1.frozen = true;
                } else {
                    spawner1.frozen = false;
                }
            }
            // Difficulty values other than 0 and 1 skip the timers entirely, leaving the level to
            // the switch below.
            switch (difficulty) {
                case 0:
                    if (mode == 3) {
                        if (spawner1.stage != 0) {
                            spawner1.stage = 0;
                        }
                        // enemyCount is a single field that counts frames in this mode. It resets
                        // to 0 each time a move is picked or a block is released.
                        ++enemyCount;
                        if (spawner1.level == 0 && enemyCount >= 30) {
                            spawner1.level = spawner1.pickSpawn(compareByX(sprites2, sprites1));
                            enemyCount = 0;
                        }
                        // A block (level 3) is held for 30 frames and then turned into back-off 2.
                        if (spawner1.level == 3 && enemyCount >= 30) {
                            spawner1.setLevel(2);
                            enemyCount = 0;
                        }
                    } else if (mode == 5) {
                        if (spawner1.stage != 1) {
                            spawner1.stage = 1;
                        }
                        ++enemyCount;
                        if (spawner1.level == 0 && enemyCount >= 15) {
                            spawner1.level = spawner1.pickSpawn(compareByX(sprites2, sprites1));
                            enemyCount = 0;
                        }
                        // The block lasts 30 frames here as well, even though picks come every 15.
                        if (spawner1.level == 3 && enemyCount >= 30) {
                            spawner1.setLevel(2);
                            enemyCount = 0;
                        }
                    } else if (mode == 7) {
                        if (spawner1.stage != 2) {
                            spawner1.stage = 2;
                        }
                        ++enemyCount;
                        // Mode 7 picks only from the hovering level 33. A pick of 38 is turned
                        // into 34 while sprites1[1] is active.
                        if (spawner1.getHealth() > 0 && spawner1.level == 33) {
                            if (enemyCount >= 15) {
                                spawner1.level = spawner1.pickSpawn(compareByX(sprites2, sprites1));
                                enemyCount = 0;
                                if (sprites1[1].active) {
                                    if (spawner1.level == 38) {
                                        spawner1.setLevel(34);
                                    }
                                }
                            }
                        }
                    } else if (mode == 4) {
                        // Modes 4, 6 and 8 keep the fighter idle while both are alive.
                        if (spawner1.level != 0) {
                            spawner1.setLevel(0);
                        }
                    } else if (mode == 6) {
                        if (spawner1.level != 0) {
                            spawner1.setLevel(0);
                        }
                    } else if (mode == 8) {
                        if (spawner1.level != 0) {
                            spawner1.setLevel(0);
                        }
                    }
                    // Level 28 is replaced here, before the level switch below runs. So while both
                    // fighters are alive and difficulty is 0 or 1, the case 28 branch further down
                    // is not reached from this frame.
                    if (spawner1.level == 28) {
                        spawner1.level = spawner1.pickDrop();
                    }
                    break;
                case 1:
                    if (mode == 3) {
                        if (spawner1.stage != 0) {
                            spawner1.stage = 0;
                        }
                        // While in level 3 the count is advanced in the block below instead of
                        // here, so it still goes up once per frame.
                        if (spawner1.level != 3) {
                            ++enemyCount;
                        }
                        if (spawner1.level == 0) {
                            // The wait before the next pick shrinks by 2 frames per
                            // difficultyLevel and is floored at 15. For example, level 3 waits 24
                            // frames, level 7 waits 16, and level 8 or higher waits 15.
                            if (30 - (difficultyLevel << 1) > 15) {
                                if (enemyCount >= 30 - (difficultyLevel << 1)) {
                                    spawner1.level = spawner1.pickSpawn(compareByX(sprites2, sprites1));
                                    enemyCount = 0;
                                }
                            } else {
                                if (enemyCount >= 15) {
                                    spawner1.level = spawner1.pickSpawn(compareByX(sprites2, sprites1));
                                    enemyCount = 0;
                                }
                            }
                        }
                        if (spawner1.level == 3) {
                            ++enemyCount;
                            if (enemyCount >= 30) {
                                spawner1.setLevel(2);
                                enemyCount = 0;
                            }
                        }
                    } else if (mode == 8) {
                        if (spawner1.level != 0) {
                            spawner1.setLevel(0);
                        }
                    }
                    // As at difficulty 0, level 28 is re-picked before the level switch.
                    if (spawner1.level == 28) {
                        spawner1.level = spawner1.pickDrop();
                    }
                    break;
            }
        }
        switch (spawner1.level) {
            case 0:
                // Idle while above ground counts as falling and goes through case 7.
                if (sprites1[0].getY() < this.groundLevel) {
                    spawner1.setLevel(7);
                } else {
                    if (spawner1.getHealth() > 0) {
                        // A stage-2 fighter never rests on the ground and rises back to the hover
                        // height through case 31.
                        if (spawner1.stage == 2) {
                            spawner1.setLevel(31);
                        } else {
                            if (sprites1[0].getAnimation() != 5) {
                                sprites1[0].setAnimation((byte) 5);
                            }
                        }
                    } else {
                        if (sprites1[0].getAnimation() != 5) {
                            sprites1[0].setAnimation((byte) 5);
                        }
                        if (sprites2[0].getY() >= this.groundLevel) {
                            // Once the opponent is on the ground, a fighter with no health left
                            // sets the mode from its stage: stage 0 gives 4 or 8 by difficulty,
                            // stage 1 gives 6, and stage 2 gives 8.
                            if (spawner1.stage == 0) {
                                if (this.difficulty == 0) {
                                    if (mode != 4) {
                                        mode = 4;
                                    }
                                } else if (this.difficulty == 1) {
                                    mode = 8;
                                }
                            } else if (spawner1.stage == 1) {
                                if (mode != 6) {
                                    mode = 6;
                                }
                            } else if (spawner1.stage == 2) {
                                if (mode != 8) {
                                    mode = 8;
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                if (sprites1[0].getAnimation() != 4) {
                    sprites1[0].setAnimation((byte) 4);
                } else {
                    // Walks forward until the body boxes touch. On contact, a frozen fighter backs
                    // off through 2, while any other restarts the walk through setLevel(1).
                    if (spawner1.frozen) {
                        if (!overlaps(sprites1[0], 0, sprites2[0], 0)) {
                            shiftScroll(sprites1, sprites2, spawner1.getDirection());
                        } else {
                            spawner1.setLevel(2);
                        }
                    } else {
                        if (!overlaps(sprites1[0], 0, sprites2[0], 0)) {
                            shiftScroll(sprites1, sprites2, spawner1.getDirection());
                        } else {
                            spawner1.setLevel(1);
                        }
                    }
                }
                if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                    spawner1.level = 0;
                }
                break;
            case 2:
                if (sprites1[0].getAnimation() != 4) {
                    sprites1[0].setAnimation((byte) 4);
                } else {
                    // Called twice, so the back-off per frame is twice the step of a forward walk
                    // in case 1.
                    shiftScroll(sprites1, sprites2, -spawner1.getDirection());
                    shiftScroll(sprites1, sprites2, -spawner1.getDirection());
                }
                if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                    spawner1.level = 0;
                }
                break;
            case 3:
                if (sprites1[0].getAnimation() != 13) {
                    sprites1[0].setAnimation((byte) 13);
                }
                // Leaving the block needs all three of these: busy false, playerSprites[1]
                // inactive and focusedButton.pending 0. focusedButton starts out null, so it must
                // be assigned before any fighter reaches level 3.
                if (!busy) {
                    if (!playerSprites[1].active) {
                        if (focusedButton.pending == 0) {
                            spawner1.level = 0;
                        }
                    }
                }
                break;
            case 4:
                descendSprite(sprites1, spawner1);
                break;
            case 5:
                descendSprite(sprites1, spawner1);
                // Streak is saved so case 7 keeps the same drift. It is applied twice here, so the
                // horizontal shift per frame is twice streak.
                spawner1.streak = spawner1.getDirection() << 1;
                shiftScroll(sprites1, sprites2, spawner1.streak);
                shiftScroll(sprites1, sprites2, spawner1.streak);
                break;
            case 6:
                descendSprite(sprites1, spawner1);
                spawner1.streak = -spawner1.getDirection() << 1;
                shiftScroll(sprites1, sprites2, spawner1.streak);
                shiftScroll(sprites1, sprites2, spawner1.streak);
                break;
            // Only Y on or above groundLevel - 60 is moved. A Y strictly between groundLevel - 60
            // and groundLevel matches no branch and stays where it is.
            case 7:
                if (sprites1[0].getY() >= this.groundLevel) {
                    sprites1[0].setY(this.groundLevel);
                } else {
                    if (sprites1[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                        // While falling, the fighter drifts by streak on each step. Streak is
                        // cleared on the last step, so a later fall does not inherit it.
                        shiftScroll(sprites1, sprites2, spawner1.streak);
                        sprites1[0].move(0, 5);
                    } else {
                        if (sprites1[0].getY() <= this.groundLevel - 60 - 15) {
                            if (sprites1[0].getAnimation() != 2) {
                                sprites1[0].setAnimation((byte) 2);
                            }
                            shiftScroll(sprites1, sprites2, spawner1.streak);
                            sprites1[0].move(0, 15);
                        } else {
                            if (sprites1[0].getY() <= this.groundLevel - 60) {
                                shiftScroll(sprites1, sprites2, spawner1.streak);
                                spawner1.streak = 0;
                                sprites1[0].move(0, 60);
                                spawner1.level = 26;
                            }
                        }
                    }
                }
                break;
            case 8:
                if (sprites1[0].getAnimation() != 15) {
                    sprites1[0].setAnimation((byte) 15);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 7;
                    }
                }
                break;
            case 9:
                if (sprites1[0].getAnimation() != 22) {
                    sprites1[0].setAnimation((byte) 22);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 7;
                    }
                    // A combo marker: comboStep and lastTick are written only on the first frame
                    // of step 2, so lastTick keeps the scrollX of that frame.
                    if (sprites1[0].getStep() == 2) {
                        if (comboStep != 3) {
                            lastTick = scrollX;
                            comboStep = 3;
                        }
                    }
                }
                break;
            case 10:
                if (sprites1[0].getAnimation() != 3) {
                    sprites1[0].setAnimation((byte) 3);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 7;
                    }
                    if (sprites1[0].getStep() == 2) {
                        if (comboStep != 4) {
                            lastTick = scrollX;
                            comboStep = 4;
                        }
                    }
                }
                break;
            case 11:
                if (sprites1[0].getAnimation() != 14) {
                    sprites1[0].setAnimation((byte) 14);
                    // pending is set only on the frame the animation starts. It is cleared on a
                    // miss, on a blocked hit and when the attacker is sent back to 0.
                    spawner1.pending = 1;
                } else {
                    // This check runs on every frame for which getStep() returns 2, so each such
                    // frame can deal damage again.
                    if (sprites1[0].getStep() == 2) {
                        // Box 1 of the attacker (the strike) is tested against box 0 of the
                        // defender (the body).
                        if (overlaps(sprites1[0], 1, sprites2[0], 0)) {
                            // The outcome depends on what the defender is doing. Level 2 is turned
                            // into block 3, level 3 stays blocking, the listed grounded and
                            // attacking levels get hit reaction 22, the levels in 4 to 10 and 28
                            // are launched into 23, and the hover levels 33 to 38 only take
                            // damage.
                            switch (spawner2.level) {
                                case 2:
                                    // When flags equals 262144, a blocked hit does not end the
                                    // attacker's chain.
                                    if (flags != 262144) {
                                        spawner1.setLevel(0);
                                        spawner1.pending = 0;
                                    }
                                    spawner2.setLevel(3);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 3:
                                    if (flags != 262144) {
                                        spawner1.setLevel(0);
                                        spawner1.pending = 0;
                                    }
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 0:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 13:
                                case 1:
                                case 11:
                                case 12:
                                case 14:
                                case 22:
                                    spawner2.setLevel(22);
                                    spawner2.takeDamage(1);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                    // A launched defender drifts during 23 by dashTarget, not by
                                    // this value. The attacker's chain ends here.
                                    dashDistance = 4 * spawner1.getDirection();
                                    spawner2.setLevel(23);
                                    spawner2.takeDamage(1);
                                    spawner1.setLevel(0);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 34:
                                case 33:
                                case 35:
                                case 38:
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    spawner2.takeDamage(1);
                                    actionStarted = true;
                                    break;
                            }
                        } else {
                            spawner1.level = 0;
                            spawner1.pending = 0;
                        }
                    }
                    // Chain order on the last frame: 11 goes to 12, 12 goes to 13, and 13 goes
                    // back to 0.
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.setLevel(12);
                    }
                }
                break;
            case 12:
                if (sprites1[0].getAnimation() != 24) {
                    sprites1[0].setAnimation((byte) 24);
                    spawner1.pending = 1;
                } else {
                    if (sprites1[0].getStep() == 2) {
                        if (overlaps(sprites1[0], 1, sprites2[0], 0)) {
                            switch (spawner2.level) {
                                case 2:
                                    if (flags != 262144) {
                                        spawner1.setLevel(0);
                                        spawner1.pending = 0;
                                    }
                                    spawner2.setLevel(3);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 3:
                                    if (flags != 262144) {
                                        spawner1.setLevel(0);
                                        spawner1.pending = 0;
                                    }
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 0:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 13:
                                case 1:
                                case 11:
                                case 12:
                                case 14:
                                case 22:
                                    spawner2.setLevel(22);
                                    spawner2.takeDamage(1);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                    dashDistance = 4 * spawner1.getDirection();
                                    spawner2.setLevel(23);
                                    spawner2.takeDamage(1);
                                    spawner1.setLevel(0);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 34:
                                case 33:
                                case 35:
                                case 38:
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    spawner2.takeDamage(1);
                                    actionStarted = true;
                                    break;
                            }
                        } else {
                            spawner1.level = 0;
                            spawner1.pending = 0;
                        }
                    }
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.setLevel(13);
                    }
                }
                break;
            case 13:
                if (sprites1[0].getAnimation() != 25) {
                    sprites1[0].setAnimation((byte) 25);
                    spawner1.pending = 1;
                } else {
                    if (sprites1[0].getStep() == 2) {
                        if (overlaps(sprites1[0], 1, sprites2[0], 0)) {
                            switch (spawner2.level) {
                                case 2:
                                    if (flags != 262144) {
                                        spawner1.setLevel(0);
                                        spawner1.pending = 0;
                                    }
                                    spawner2.setLevel(3);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 3:
                                    if (flags != 262144) {
                                        spawner1.setLevel(0);
                                        spawner1.pending = 0;
                                    }
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 0:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 13:
                                case 1:
                                case 11:
                                case 12:
                                case 14:
                                case 22:
                                    spawner2.setLevel(22);
                                    spawner2.takeDamage(1);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                    dashDistance = 4 * spawner1.getDirection();
                                    spawner2.setLevel(23);
                                    spawner2.takeDamage(1);
                                    spawner1.setLevel(0);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 34:
                                case 33:
                                case 35:
                                case 38:
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    spawner2.takeDamage(1);
                                    actionStarted = true;
                                    break;
                            }
                        } else {
                            spawner1.level = 0;
                            spawner1.pending = 0;
                        }
                    }
                    // The second strike window of case 13. Here a block does not stop the
                    // attacker, grounded targets of any listed level are launched, and hovering
                    // targets take 10 damage instead of 1.
                    if (sprites1[0].getStep() == 3) {
                        if (overlaps(sprites1[0], 1, sprites2[0], 0)) {
                            switch (spawner2.level) {
                                case 2:
                                    spawner2.setLevel(3);
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 3:
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    break;
                                case 0:
                                case 16:
                                case 17:
                                case 18:
                                case 30:
                                case 13:
                                case 1:
                                case 11:
                                case 12:
                                case 14:
                                case 22:
                                    spawner1.pending = 0;
                                    dashDistance = 4 * spawner1.getDirection();
                                    // The level is assigned directly here, not through setLevel as
                                    // in the step-2 window.
                                    spawner2.level = 23;
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    spawner2.takeDamage(1);
                                    actionStarted = true;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 28:
                                    spawner1.pending = 0;
                                    dashDistance = 4 * spawner1.getDirection();
                                    spawner2.level = 23;
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    spawner2.takeDamage(1);
                                    actionStarted = true;
                                    break;
                                case 34:
                                case 33:
                                case 35:
                                case 38:
                                    placeEffect(sprites2[0], spawner1.frozen);
                                    actionStarted = true;
                                    spawner2.takeDamage(10);
                                    break;
                            }
                        }
                    }
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }
                }
                break;
            case 14:
                if (sprites1[0].getAnimation() != 20) {
                    // The move starts only if hud.useRightGas() returns true. Otherwise the
                    // fighter drops back to 0 without animating.
                    if (hud.useRightGas() == true) {
                        sprites1[0].setAnimation((byte) 20);
                        flashCount = 6;
                        lastTick = scrollX;
                    } else {
                        spawner1.level = 0;
                    }
                } else {
                    // Lunge frames 4 to 7 move 30 per frame, with the sign taken from frozen
                    // rather than from getDirection(). The hit test starts only once getStep()
                    // exceeds 1.
                    if (sprites1[0].getFrame() >= 4 && sprites1[0].getFrame() < 8) {
                        if (sprites1[0].getStep() > 1) {
                            if (overlaps(sprites1[0], 1, sprites2[0], 0)) {
                                switch (spawner2.level) {
                                    case 2:
                                        // A blocked lunge skips ahead to frame 6, cutting the
                                        // remaining lunge frames short.
                                        if (sprites1[0].getFrame() < 6) {
                                            sprites1[0].setFrame((byte) 6);
                                        }
                                        spawner2.setLevel(3);
                                        break;
                                    case 3:
                                        if (sprites1[0].getFrame() < 6) {
                                            sprites1[0].setFrame((byte) 6);
                                        }
                                        break;
                                    case 0:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 30:
                                    case 13:
                                    case 1:
                                    case 11:
                                    case 12:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 28:
                                        // A connecting lunge chains straight into follow-up 15.
                                        spawner1.level = 15;
                                        placeEffect(sprites2[0], spawner2.frozen);
                                        spawner2.takeDamage(1);
                                        actionStarted = true;
                                        break;
                                    // Both fighters are launched into 23. dashTarget is one field
                                    // set from the opponent's direction, and both launches drift
                                    // by it.
                                    case 14:
                                        dashTarget = 4 * spawner2.getDirection();
                                        dashDistance = 4 * spawner1.getDirection();
                                        spawner2.setLevel(23);
                                        spawner1.setLevel(23);
                                        break;
                                    case 33:
                                    case 34:
                                    case 35:
                                    case 38:
                                        // Against a hovering target, busy is set. That keeps any
                                        // fighter in block level 3 from returning to 0 (see case
                                        // 3).
                                        resetAttackPosition(sprites1[0], spawner2.frozen);
                                        spawner2.takeDamage(1);
                                        busy = true;
                                        break;
                                }
                            } else {
                                if (spawner1.frozen) {
                                    shiftScroll(sprites1, sprites2, -30);
                                } else {
                                    shiftScroll(sprites1, sprites2, 30);
                                }
                            }
                        } else {
                            if (spawner1.frozen) {
                                shiftScroll(sprites1, sprites2, -30);
                            } else {
                                shiftScroll(sprites1, sprites2, 30);
                            }
                        }
                    } else if (sprites1[0].getFrame() >= 8) {
                        if (sprites1[0].getFrame() < sprites1[0].getFrameCount() - 1) {
                            if (spawner1.frozen) {
                                shiftScroll(sprites1, sprites2, 4);
                            } else {
                                shiftScroll(sprites1, sprites2, -4);
                            }
                        }
                    }
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }
                }
                break;
            case 15:
                if (sprites1[0].getAnimation() != 21) {
                    sprites1[0].setAnimation((byte) 21);
                    flashCount = 3;
                } else {
                    if (sprites1[0].getStep() == 2) {
                        if (overlaps(sprites1[0], 1, sprites2[0], 0)) {
                            placeEffect(sprites2[0], spawner1.frozen);
                            spawner2.takeDamage(1);
                            actionStarted = true;
                            spawner2.level = 22;
                        } else {
                            spawner1.setLevel(0);
                        }
                    }
                    // The second hit of the follow-up does 10 damage and launches the opponent.
                    if (sprites1[0].getStep() == 3) {
                        if (overlaps(sprites1[0], 1, sprites2[0], 0)) {
                            resetAttackPosition(sprites2[0], spawner1.frozen);
                            spawner2.takeDamage(10);
                            actionStarted = true;
                            dashDistance = 4 * spawner1.getDirection();
                            spawner2.level = 23;
                            spawner1.pending = 0;
                        }
                    }
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                        spawner1.pending = 0;
                    }
                }
                break;
            case 16:
                if (sprites1[0].getAnimation() != 6) {
                    sprites1[0].setAnimation((byte) 6);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }
                    if (sprites1[0].getStep() == 2) {
                        if (comboStep != 1) {
                            lastTick = scrollX;
                            comboStep = 1;
                        }
                    }
                }
                break;
            case 17:
                if (sprites1[0].getAnimation() != 6) {
                    sprites1[0].setAnimation((byte) 6);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }
                    if (sprites1[0].getStep() == 2) {
                        if (comboStep != 2) {
                            lastTick = scrollX;
                            comboStep = 2;
                        }
                    }
                }
                break;
            case 18:
                if (sprites1[0].getAnimation() != 6) {
                    sprites1[0].setAnimation((byte) 6);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }
                    if (sprites1[0].getStep() == 2) {
                        // This marker is recorded only for a stage-2 fighter.
                        if (spawner1.stage == 2) {
                            if (comboStep != 8) {
                                comboStep = 8;
                                lastTick = scrollX;
                            }
                        }
                    }
                }
                break;
            case 19:
                if (sprites1[0].getAnimation() != 7) {
                    if (hud.useRightGas() == true) {
                        sprites1[0].setAnimation((byte) 7);
                        flashCount = 6;
                        lastTick = scrollX;
                    } else {
                        spawner1.level = 0;
                    }
                } else {
                    // The finisher's marker is set on the last frame rather than at step 2,
                    // together with a fresh flash and lastTick.
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        comboStep = 9;
                        flashCount = 6;
                        lastTick = scrollX;
                        spawner1.level = 0;
                    }
                }
                break;
            case 20:
                if (sprites1[0].getAnimation() != 0) {
                    sprites1[0].setAnimation((byte) 0);
                }
                // Dashes 4 times the direction per frame. An exact ground height ends in 0, any
                // other height ends in the fall case 7.
                shiftScroll(sprites1, sprites2, spawner1.getDirection() << 2);
                if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                    if (sprites1[0].getY() == this.groundLevel) {
                        spawner1.level = 0;
                    } else {
                        spawner1.level = 7;
                    }
                }
                break;
            case 21:
                if (sprites1[0].getAnimation() != 1) {
                    sprites1[0].setAnimation((byte) 1);
                }
                // Backs off 4 per frame until the bodies touch, then turns into the forward dash
                // 20.
                if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                    spawner1.setLevel(20);
                } else {
                    shiftScroll(sprites1, sprites2, -spawner1.getDirection() << 2);
                }
                if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                    if (sprites1[0].getY() < this.groundLevel) {
                        spawner1.level = 7;
                    } else {
                        spawner1.level = 0;
                    }
                }
                break;
            case 22:
                if (sprites1[0].getAnimation() != 8) {
                    sprites1[0].setAnimation((byte) 8);
                }
                if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                    // Only health strictly below 0 goes to 25. Health of exactly 0 returns to
                    // idle.
                    if (spawner1.getHealth() < 0) {
                        spawner1.setLevel(25);
                    } else {
                        spawner1.level = 0;
                    }
                }
                break;
            case 23:
                // Knock-up climb over three frames: up 60, then 15, then 5, reaching groundLevel -
                // 80. On the next frame Y is above groundLevel - 75, so this case hands over to 27
                // for the apex. Cases 7, 25 and 29 come down through the same heights in reverse
                // (5, 15, 60), so these offsets have to stay matched with theirs.
                if (sprites1[0].getY() >= this.groundLevel) {
                    if (sprites1[0].getAnimation() != 10) {
                        sprites1[0].setAnimation((byte) 10);
                    }
                    sprites1[0].move(0, -60);
                    shiftScroll(sprites1, sprites2, dashTarget);
                } else {
                    if (sprites1[0].getY() >= this.groundLevel - 60) {
                        sprites1[0].move(0, -15);
                        shiftScroll(sprites1, sprites2, dashTarget);
                    } else {
                        if (sprites1[0].getY() >= this.groundLevel - 60 - 15) {
                            sprites1[0].move(0, -5);
                            if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                                spawner1.setLevel(25);
                            } else {
                                shiftScroll(sprites1, sprites2, dashTarget);
                            }
                        } else {
                            spawner1.level = 27;
                        }
                    }
                }
                break;
            case 24:
                if (sprites1[0].getAnimation() != 16) {
                    sprites1[0].setAnimation((byte) 16);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }
                }
                // Pushes overlapping bodies apart until their centres are half of both widths
                // apart. For example, with widths 40 and 30 and compareByX of -20, the shift is
                // -20 - 15 + 20 = -15. Which fighter moves depends on the limit checks, and if
                // neither check holds, nothing moves this frame.
                if (overlaps(sprites1[0], 0, sprites2[0], 0)) {
                    if (compareByX(sprites1, sprites2) < 0) {
                        if (isBeyondLeftLimit(sprites1[0])) {
                            shiftScroll(sprites1, sprites2, -sprites1[0].getSize(0) / 2 - sprites2[0].getSize(0) / 2 - compareByX(sprites1, sprites2));
                        } else if (isBeyondRightLimit(sprites2[0])) {
                            pushFightersSimple(sprites2, sprites1, -(-sprites1[0].getSize(0) / 2 - sprites2[0].getSize(0) / 2 - compareByX(sprites1, sprites2)));
                        }
                    } else {
                        if (isBeyondRightLimit(sprites1[0])) {
                            shiftScroll(sprites1, sprites2, sprites1[0].getSize(0) / 2 + sprites2[0].getSize(0) / 2 - compareByX(sprites1, sprites2));
                        } else if (isBeyondLeftLimit(sprites2[0])) {
                            pushFightersSimple(sprites2, sprites1, -(sprites1[0].getSize(0) / 2 + sprites2[0].getSize(0) / 2 - compareByX(sprites1, sprites2)));
                        }
                    }
                }
                break;
            case 25:
                if (sprites1[0].getY() >= this.groundLevel) {
                    sprites1[0].setY(groundLevel);
                    if (sprites1[0].getAnimation() != 9) {
                        sprites1[0].setAnimation((byte) 9);
                    } else {
                        if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                            // dashTarget is cleared before getting up, so later drift from 7 or 25
                            // starts from 0.
                            dashTarget = 0;
                            spawner1.level = 24;
                        }
                    }
                } else {
                    if (sprites1[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                        // Touching the opponent while coming down reverses the drift, so the
                        // fighter bounces away instead of passing through.
                        if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                            dashTarget = -dashTarget;
                        } else {
                            shiftScroll(sprites1, sprites2, dashTarget);
                        }
                        sprites1[0].move(0, 5);
                    } else {
                        if (sprites1[0].getY() <= this.groundLevel - 60 - 15) {
                            if (sprites1[0].getAnimation() != 12) {
                                sprites1[0].setAnimation((byte) 12);
                            }
                            if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                                dashTarget = -dashTarget;
                            } else {
                                shiftScroll(sprites1, sprites2, dashTarget);
                            }
                            sprites1[0].move(0, 15);
                        } else {
                            // The last 60-pixel step does not test for contact, unlike the two
                            // above it.
                            if (sprites1[0].getY() <= this.groundLevel - 60) {
                                shiftScroll(sprites1, sprites2, dashTarget);
                                spawner1.streak = 0;
                                sprites1[0].move(0, 60);
                            }
                        }
                    }
                }
                break;
            case 26:
                if (sprites1[0].getAnimation() != 17) {
                    sprites1[0].setAnimation((byte) 17);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }
                }
                // Same separation as case 24, with the same example numbers.
                if (overlaps(sprites1[0], 0, sprites2[0], 0)) {
                    if (compareByX(sprites1, sprites2) < 0) {
                        if (isBeyondLeftLimit(sprites1[0])) {
                            shiftScroll(sprites1, sprites2, -sprites1[0].getSize(0) / 2 - sprites2[0].getSize(0) / 2 - compareByX(sprites1, sprites2));
                        } else if (isBeyondRightLimit(sprites2[0])) {
                            pushFightersSimple(sprites2, sprites1, -(-sprites1[0].getSize(0) / 2 - sprites2[0].getSize(0) / 2 - compareByX(sprites1, sprites2)));
                        }
                    } else {
                        if (isBeyondRightLimit(sprites1[0])) {
                            shiftScroll(sprites1, sprites2, sprites1[0].getSize(0) / 2 + sprites2[0].getSize(0) / 2 - compareByX(sprites1, sprites2));
                        } else if (isBeyondLeftLimit(sprites2[0])) {
                            pushFightersSimple(sprites2, sprites1, -(sprites1[0].getSize(0) / 2 + sprites2[0].getSize(0) / 2 - compareByX(sprites1, sprites2)));
                        }
                    }
                }
                break;
            case 27:
                if (sprites1[0].getAnimation() != 11) {
                    sprites1[0].setAnimation((byte) 11);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 25;
                        // One last drift step is applied as the apex animation ends and the fall
                        // begins.
                        shiftScroll(sprites1, sprites2, dashTarget);
                    }
                }
                break;
            case 28:
                if (sprites1[0].getAnimation() != 18) {
                    sprites1[0].setAnimation((byte) 18);
                }
                if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                    spawner1.level = 7;
                }
                break;
            case 29:
                if (sprites1[0].getY() >= this.groundLevel) {
                    sprites1[0].setY(this.groundLevel);
                    if (sprites1[0].getAnimation() != 9) {
                        sprites1[0].setAnimation((byte) 9);
                    } else {
                        if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                            spawner1.level = 24;
                        }
                    }
                } else {
                    if (sprites1[0].getY() <= this.groundLevel - 60 - 15 - 5) {
                        if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                            dashTarget = -dashTarget;
                        } else {
                            shiftScroll(sprites1, sprites2, dashTarget);
                        }
                        sprites1[0].move(0, 5);
                    } else {
                        if (sprites1[0].getY() <= this.groundLevel - 60 - 15) {
                            if (sprites1[0].getAnimation() != 12) {
                                sprites1[0].setAnimation((byte) 12);
                            }
                            if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                                // Contact restarts this case through setLevel instead of reversing
                                // dashTarget as case 25 does. Landing here also leaves dashTarget
                                // unchanged.
                                spawner1.setLevel(29);
                            } else {
                                shiftScroll(sprites1, sprites2, dashTarget);
                            }
                            sprites1[0].move(0, 15);
                        } else {
                            if (sprites1[0].getY() <= this.groundLevel - 60) {
                                if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                                    spawner1.setLevel(29);
                                } else {
                                    shiftScroll(sprites1, sprites2, dashTarget);
                                }
                                spawner1.streak = 0;
                                sprites1[0].move(0, 60);
                            }
                        }
                    }
                }
                break;
            case 30:
                if (sprites1[0].getAnimation() != 19) {
                    sprites1[0].setAnimation((byte) 19);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }

                }
                break;
            case 31:
                if (sprites1[0].getY() == this.groundLevel - 60 - 15 - 5 - 15) {
                    if (sprites1[0].getAnimation() != 5) {
                        sprites1[0].setAnimation((byte) 5);
                    }
                    if (sprites1[0].getX() >= playerSprites[0].getX()) {
                        spawner1.frozen = true;
                    } else {
                        spawner1.frozen = false;
                    }
                }
                // Hover rise: 10 per frame while below groundLevel - 80. From the ground, eight
                // steps reach groundLevel - 80. The next frame fails this test and snaps to
                // groundLevel - 95, which is the exact height that this case and case 33 compare
                // with ==.
                if (sprites1[0].getY() > this.groundLevel - 60 - 15 - 5) {
                    sprites1[0].move(0, -10);
                    if (sprites1[0].getAnimation() != 18) {
                        sprites1[0].setAnimation((byte) 18);
                    }
                } else if (sprites1[0].getY() > this.groundLevel - 60 - 15 - 5 - 15) {
                    // The snap is what makes the == tests at groundLevel - 95 hold. Any other
                    // resting height sends case 33 straight back here.
                    sprites1[0].setY(this.groundLevel - 60 - 15 - 5 - 15);
                    if (sprites1[0].getAnimation() != 5) {
                        sprites1[0].setAnimation((byte) 18);
                    }
                    // Hover is entered through setLevel, after the height has been snapped.
                    spawner1.setLevel(33);
                }
                break;
            case 32:
                // Falls 10 per frame and is clamped on arrival. From groundLevel - 95, ten steps
                // give groundLevel + 5 for one frame, and the else branch then sets it back to
                // groundLevel before handing over to 25.
                if (sprites1[0].getY() < this.groundLevel) {
                    sprites1[0].move(0, 10);
                    if (sprites1[0].getAnimation() != 12) {
                        sprites1[0].setAnimation((byte) 12);
                    }
                } else {
                    sprites1[0].setY(this.groundLevel);
                    // Landing from the hover fall uses the same get-up sequence as a knock-up (25,
                    // then 24).
                    spawner1.setLevel(25);
                }
                break;
            case 33:
                if (spawner1.getHealth() > 0) {
                    // Hover holds only at exactly groundLevel - 95. Any other height climbs back
                    // through 31, and a fighter with no health left falls through 32.
                    if (sprites1[0].getY() == this.groundLevel - 60 - 15 - 5 - 15) {
                        if (sprites1[0].getAnimation() != 5) {
                            sprites1[0].setAnimation((byte) 5);
                        }
                        if (sprites1[0].getX() >= playerSprites[0].getX()) {
                            spawner1.frozen = true;
                        } else {
                            spawner1.frozen = false;
                        }
                    } else {
                        spawner1.setLevel(31);
                    }
                } else {
                    spawner1.setLevel(32);
                }
                break;
            case 34:
                if (sprites1[0].getAnimation() != 0) {
                    sprites1[0].setAnimation((byte) 0);
                } else {
                    // Hover drift: 34 moves -10 and 35 moves +10 per frame, with fixed signs.
                    // Touching the opponent swaps one for the other, and the last frame returns to
                    // hover 33.
                    if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                        spawner1.setLevel(35);
                    } else {
                        if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                            spawner1.setLevel(33);
                        } else {
                            // The fighter only moves while not touching the opponent and before
                            // the last frame.
                            shiftScroll(sprites1, sprites2, -10);
                        }
                    }
                }
                break;
            case 35:
                if (sprites1[0].getAnimation() != 0) {
                    sprites1[0].setAnimation((byte) 0);
                } else {
                    if (overlaps(sprites2[0], 0, sprites1[0], 0)) {
                        spawner1.setLevel(34);
                    } else {
                        if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                            spawner1.setLevel(33);
                        } else {
                            shiftScroll(sprites1, sprites2, 10);
                        }
                    }
                }
                break;
            case 36:
                if (sprites1[0].getAnimation() != 6) {
                    sprites1[0].setAnimation((byte) 6);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 0;
                    }
                    if (sprites1[0].getStep() == 2) {
                        if (comboStep != 6) {
                            lastTick = scrollX;
                            comboStep = 6;
                        }
                    }
                }
                break;
            case 37:
                if (sprites1[0].getAnimation() != 3) {
                    sprites1[0].setAnimation((byte) 3);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 7;
                    }
                    if (sprites1[0].getStep() == 2) {
                        if (comboStep != 7) {
                            lastTick = scrollX;
                            comboStep = 7;
                        }
                    }
                }
                break;
            case 38:
                if (sprites1[0].getAnimation() != 6) {
                    // A new 38 starts only when comboStep is 0. Otherwise the fighter returns to
                    // hover and the pick is lost.
                    if (this.comboStep == 0) {
                        sprites1[0].setAnimation((byte) 6);
                    } else {
                        spawner1.setLevel(33);
                    }
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.level = 33;
                    }
                    if (sprites1[0].getStep() == 2) {
                        if (comboStep != 8) {
                            lastTick = scrollX;
                            comboStep = 8;
                        }
                    }
                }
                break;
            case 39:
                if (sprites1[0].getAnimation() != 23) {
                    sprites1[0].setAnimation((byte) 23);
                } else {
                    if (sprites1[0].getFrame() == sprites1[0].getFrameCount() - 1) {
                        spawner1.setLevel(0);
                    }
                }
                break;
        }

        // Stance follows frozen on every call, including for fighters with no health left. Stance
        // 2 is frozen and 0 is not.
        if (spawner1.frozen) {
            if (sprites1[0].getStance() != 2) {
                sprites1[0].setStance((byte) 2);
            }
        } else {
            if (sprites1[0].getStance() != 0) {
                sprites1[0].setStance((byte) 0);
            }
        }
    }

}
