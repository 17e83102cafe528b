package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

/**
 * Canvas that runs the whole game flow. `state` picks which screen handles a key press. Inside the
 * combat states 6, 15 and 16, `mode` picks a sub-phase such as fighting, the win prompt or the
 * retry prompt. toButtonMask, current_keyMap, lastReleasedKey and storyLines are not declared in
 * this class, so they come from BaseCanvas2.
 */
public final class GameScreen extends BaseCanvas2
 implements Runnable {

    //-----------游戏计时和循环相关------------
    private long startTime;
    private long elapsedTime;
    private int state;// 变量记录游戏状态
    /**
     * Set to 6, 15 or 16 before the pause menu or state 20 opens, and restored when they close.
     */
    private int returnState;// 暂停菜单关闭后返回的状态
    // 变量记录游戏难度
    private int difficulty = 0;
    /**
     * Starts at 95 and is refreshed from the player's health when a fight is retried.
     */
    private int displayedHealth = 95;
    /**
     * Values 0 to 7 select the main menu entries handled in keyPressed.
     */
    private int menuIndex = 0;// 主菜单选中项
    /**
     * 0 resumes, 1 opens the quit confirmation and 2 opens help.
     */
    private int optionIndex = 0;// 暂停菜单选中项
    private int levelIndex = 0;// 关卡选中项
    /**
     * Cutscene counter for state 14. Keys jump it to fixed checkpoints. It is reset on leaving
     * level select, on resume and on quitting from the pause menu.
     */
    private int storyProgress = 0;// 剧情进度
    private MainMidlet midlet;

    /**
     * A single entry, stepped through by pageIndex in the win prompt.
     */
    private String[] winMessages = {

    "0：胜利,击倒人数：" };// 胜利信息


    private String currentMessage = null;

    /**
     * Shared page counter for storyLines and winMessages. It is reset whenever those prompts move
     * on.
     */
    private int pageIndex = 0;
    /**
     * Ranges from 0 to 350 in steps of 35. It is shared by the main-menu help (state 8) and the
     * pause help (state 21), and reset to 0 when either one closes.
     */
    private int scrollOffset = 0;// 帮助文字滚动偏移
    private AnimatedSprite[] playerSprites = new AnimatedSprite[3];// 玩家角色
    private AnimatedSprite[] enemySprites = new AnimatedSprite[3];// 敌人角色
    private Fighter playerFighter = null;// 玩家角色
    private Fighter enemyFighter = null;// 敌人角色
    private int flashCount;
    /**
     * Static, so the stage survives new GameScreen instances. saveScore and loadScore move it to
     * and from the record store.
     */
    private static int savedStage;// 存档中的关卡进度
    /**
     * Sub-phase inside states 6, 15 and 16, such as fighting, the win prompt or the retry prompt.
     */
    private int mode;

    /**
     * Both images are set to null on resume and on quit from the pause menu, so they can be
     * collected.
     */
    private Image backgroundImage = null;
    private Image overlayImage = null;
    /**
     * Set once by markStarted and never cleared in this class.
     */
    private boolean initialized;

    public final void keyPressed(int keyCode) {
        // Every switch below compares against single mask values from toButtonMask. That mapping
        // therefore decides which physical key triggers each branch.
        int keyMask = toButtonMask(keyCode);
        // The mask is added to current_keyMap before dispatch, so held keys are tracked even when
        // the current state ignores them. keyReleased clears the bit again.
        current_keyMap |= keyMask;
        switch (state) {
        case 2:// 主菜单
            switch (keyMask) {
                case 1:
                case 4:
                    menuIndex--;
                    break;
                case 2:
                case 8:
                    menuIndex++;
                    break;
                case 2048:
                case 262144:
                    // Choices 0 and 1 both start at difficulty 0, but choice 1 first restores
                    // savedStage from the record store. Choices 2 and 3 select difficulties 1 and
                    // 2. The value returned by loadScore is not used, only its effect on
                    // savedStage.
                    switch (menuIndex) {
                        case 0:// 开始游戏
                            state = 3;
                            levelIndex = 0;
                            difficulty = 0;
                            break;
                        case 1:// 继续游戏
                            state = 3;
                            levelIndex = 0;
                            difficulty = 0;
                            loadScore();
                            break;
                        case 2:
                            state = 3;
                            levelIndex = 0;
                            difficulty = 1;
                            break;
                        case 3:
                            state = 3;
                            levelIndex = 0;
                            difficulty = 2;
                            break;
                        case 4:
                            midlet.menu.openMore();
                            break;
                        case 5:
                            state = 7;
                            break;
                        case 6:
                            state = 8;
                            break;
                        case 7:
                            midlet.menu.exit();
                            break;
                    }
                    // Runs after every confirm, including choices that only open another screen.
                    System.gc();
                    break;
            }
            break;
        case 3:// 选择关卡
            switch (keyMask) {
                case 1:
                case 4:
                    levelIndex--;
                    break;
                case 2:
                case 8:
                    levelIndex++;
                    break;
                case 2048:
                case 262144:
                    // Entering state 4 from level select restarts the story counter.
                    storyProgress = 0;
                    state = 4;
                    break;
                case 4096:// 返回
                    System.gc();
                    state = 2;
                    break;
            }
            break;
        case 6:// 战斗
            switch (mode) {
                case 0:
                    // Keys are read only while the enemy has health left. Once its health reaches
                    // 0, every press in this mode is ignored. Unlike modes 3, 5 and 7, mode 0
                    // offers no pause and no back key.
                    if (enemyFighter.getHealth() > 0) {
                        // The response to a key depends on the player's current action. From 0 and
                        // from 3 the full move set is read. From 1 and 2 only the two directions
                        // are read, and any other key returns to 0. From 4 to 7 and 28, direction
                        // taps push both fighters. From 11, only mask 512 is accepted.
                        switch (playerFighter.action) {
                        case 0:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                // 与上次松开的键相同时视为双击
                                if (playerFighter.facingLeft) {
                                    // A press counts as a double tap when it equals
                                    // lastReleasedKey, the mask that keyReleased stored on the
                                    // last release during combat. Only the mask is compared, so
                                    // any earlier release of the same key qualifies, however long
                                    // ago it was. Actions are chosen relative to facing. With
                                    // facingLeft set, mask 4 gives action 1, or 20 on a double
                                    // tap. Otherwise mask 4 gives action 2, or 21 on a double tap.
                                    // Mask 8 is the mirror of this.
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            case 262144:
                                // In mode 0 the 262144 key always gives action 11, whatever the
                                // character. Modes 3, 5 and 7 choose 11, 12 or 13 by character.
                                playerFighter.action = 11;
                                break;
                            }
                            break;
                        case 1:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                // While action is 1, any key other than the two directions drops
                                // the player back to action 0.
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 2:
                            switch (keyMask) {
                            case 4:
                                // During action 2, a single tap on the key that started action 2
                                // leaves it running. The opposite direction switches to action 1,
                                // and a double tap on either key still gives 20 or 21.
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 3:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                // During action 3, a single tap on the key that would give action
                                // 2 from idle leaves action 3 unchanged. Only the other direction
                                // and double taps change it.
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 28:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        // During actions 4 to 7 and 28, a single direction tap
                                        // moves both fighters instead of changing the action. The
                                        // sign of the speed follows facing. It is positive for the
                                        // key that would start action 1 from idle and negative for
                                        // the other key.
                                        pushFighters(playerSprites, enemySprites, playerFighter.getSpeed());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getSpeed());// 角色移动，推动
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getSpeed());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getSpeed());// 角色移动，推动
                                    }
                                }
                                break;
                            case 128:
                                // In this group, masks 128, 512 and 1024 all give action 9, 256
                                // gives 10 and 262144 gives 8.
                                playerFighter.action = 9;
                                break;
                            case 256:
                                playerFighter.action = 10;
                                break;
                            case 512:
                                playerFighter.action = 9;
                                break;
                            case 1024:
                                playerFighter.action = 9;
                                break;
                            case 262144:
                                playerFighter.action = 8;
                                break;
                            }
                            break;
                        case 11:
                            if (keyMask == 512) {
                                // From action 11 only mask 512 has an effect, and it goes through
                                // setAction rather than a direct assignment.
                                playerFighter.setAction(14);
                            }
                            break;
                        }
                    }
                    break;
                case 1:
                    if (keyMask == 262144) {
                        // In mode 1 only 262144 is accepted, and it leads to state 5.
                        state = 5;
                    }
                    break;
                case 3:
                case 5:
                case 7:
                    // Modes 3, 5 and 7 handle the pause keys before combat input, so these two
                    // keys never reach the action table. 4096 opens state 20 and 2048 opens the
                    // pause menu, state 12. Both record 6 as the state to return to.
                    if (keyMask == 4096) {
                        returnState = 6;
                        state = 20;
                    } else if (keyMask == 2048) {
                        returnState = 6;
                        state = 12;
                    } else if (enemyFighter.getHealth() > 0) {
                        // Same action table as mode 0, with two differences. The 262144 key
                        // depends on the character, and actions 12 and 13 also accept mask 512.
                        switch (playerFighter.action) {
                        case 0:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            case 262144:
                                // 根据角色发动不同的技能
                                if (playerFighter.character == 0) {
                                    playerFighter.action = 11;
                                } else if (playerFighter.character == 1) {
                                    playerFighter.setAction(12);
                                } else if (playerFighter.character == 2) {
                                    playerFighter.setAction(13);
                                }
                                break;
                            }
                            break;
                        case 1:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 2:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 3:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            case 262144:
                                if (playerFighter.character == 0) {
                                    playerFighter.action = 11;
                                } else if (playerFighter.character == 1) {
                                    playerFighter.setAction(12);
                                } else if (playerFighter.character == 2) {
                                    playerFighter.setAction(13);
                                }
                                break;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 28:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getSpeed());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getSpeed());// 角色移动，推动
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getSpeed());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getSpeed());// 角色移动，推动
                                    }
                                }
                                break;
                            case 128:
                                playerFighter.action = 9;
                                break;
                            case 256:
                                playerFighter.action = 10;
                                break;
                            case 512:
                                playerFighter.action = 9;
                                break;
                            case 1024:
                                playerFighter.action = 9;
                                break;
                            case 262144:
                                playerFighter.action = 8;
                                break;
                            }
                            break;
                        case 11:
                        case 12:
                        case 13:
                            // Any of the three special actions can be followed by action 14 on
                            // mask 512.
                            if (keyMask == 512) {
                                playerFighter.setAction(14);
                            }
                            break;
                        }
                    }
                    break;
                case 8:
                    // Any key in mode 8 clears the stored stage, resets mode to 0 and moves to
                    // state 18.
                    savedStage = 0;
                    mode = 0;
                    state = 18;
                    break;
                case 9:
                    // Confirm goes to state 4 and back goes to state 18. Both reset pageIndex.
                    if (keyMask == 262144) {
                        pageIndex = 0;
                        state = 4;
                    } else if (keyMask == 4096) {
                        pageIndex = 0;
                        state = 18;
                        System.gc();
                    }
                    break;
                case 10:
                    // The confirm key pages through storyLines while pageIndex is below the length
                    // minus 2. From there on, confirm leaves to state 4. For example, with 5 lines
                    // confirm steps pageIndex 0, 1, 2, 3, and the next confirm at 3 starts state
                    // 4. Back leaves to state 18 from any page, but only the final-page branch
                    // resets pageIndex.
                    if (pageIndex < storyLines.length - 2) {
                        if (keyMask == 262144) {
                            pageIndex++;
                        } else if (keyMask == 4096) {
                            state = 18;
                            currentMessage = null;
                            System.gc();
                        }
                    } else {
                        if (keyMask == 262144) {
                            pageIndex = 0;
                            state = 4;
                            currentMessage = null;
                        } else if (keyMask == 4096) {
                            pageIndex = 0;
                            state = 18;
                            currentMessage = null;
                            System.gc();
                        }
                    }
                    break;
            }
            break;
        case 7:
            if (keyMask == 4096) {
                state = 2;
            }
            break;
        case 8:// 帮助文字滚动
            if (keyMask == 2 || keyMask == 8) {
                // Help scrolls in steps of 35 between 0 and 350. Masks 2 and 8 scroll down and
                // masks 1 and 4 scroll up. 350 is exactly ten steps, so starting from 0 the offset
                // always lands on a multiple of 35 within that range. Back resets it to 0 and
                // returns to the main menu.
                if (scrollOffset < 350) {
                    scrollOffset += 35;
                }
            } else if (keyMask == 4 || keyMask == 1) {
                if (scrollOffset > 0) {
                    scrollOffset -= 35;
                }
            } else if (keyMask == 4096) {
                scrollOffset = 0;
                state = 2;
            }
            break;
        case 12:// 暂停菜单
            switch (keyMask) {
                case 1:
                case 4:
                    // Moving up from the first option wraps round to option 2.
                    if (optionIndex == 0) {
                        optionIndex = 2;
                    } else {
                        optionIndex--;
                    }
                    break;
                case 2:
                case 8:
                    optionIndex++;
                    break;
                case 2048:
                case 262144:
                    switch (optionIndex) {
                        // Resume drops both images and returns to the state that opened the menu.
                        // It also resets storyProgress and the selection.
                        case 0:
                            overlayImage = null;
                            backgroundImage = null;
                            state = returnState;
                            storyProgress = 0;
                            optionIndex = 0;
                            break;
                        case 1:
                            // Option 1 opens the quit confirmation, state 23. Option 2 opens help,
                            // state 21.
                            state = 23;
                            break;
                        case 2:
                            state = 21;
                            break;
                    }
                    break;
                case 4096:
                    // Back also resumes, but it leaves storyProgress and optionIndex as they are
                    // and requests garbage collection.
                    overlayImage = null;
                    backgroundImage = null;
                    state = returnState;
                    System.gc();
                    break;
            }
            break;
        case 14:// 剧情：按键跳到下一段
            // Each press jumps storyProgress to the end of the current cutscene segment. A value
            // that lies between one segment's end and the next segment's start falls through every
            // branch, and the press does nothing. The gaps are 176 to 179, 336 to 359, 488 to 499,
            // 560 to 574, 618 to 649, 695 to 709, 740 to 759 and 790 to 814. For example, at 100 a
            // press sets 176, at 178 nothing happens, and at 200 it sets 336. The branches must
            // stay in ascending order of threshold, because each test relies on the branches above
            // it having ruled out smaller values.
            if (storyProgress < 176) {
                storyProgress = 176;
            } else if (storyProgress >= 180) {
                if (storyProgress < 336) {
                    storyProgress = 336;
                } else if (storyProgress >= 340 && storyProgress >= 360) {
                    if (storyProgress < 410) {
                        storyProgress = 410;
                    } else if (storyProgress < 444) {
                        // Between 410 and 443, a press skips to 444 only once the first player
                        // sprite reports state 21. Until then the press is ignored.
                        if (playerSprites[0].getState() == 21) {
                            storyProgress = 444;
                        }
                    } else if (storyProgress < 488) {
                        storyProgress = 488;
                    } else if (storyProgress >= 500) {
                        if (storyProgress < 560) {
                            storyProgress = 560;
                        } else if (storyProgress >= 575) {
                            if (storyProgress < 618) {
                                storyProgress = 618;
                            } else if (storyProgress >= 650) {
                                if (storyProgress < 695) {
                                    storyProgress = 695;
                                } else if (storyProgress >= 710) {
                                    if (storyProgress < 740) {
                                        storyProgress = 740;
                                    } else if (storyProgress >= 760) {
                                        if (storyProgress < 790) {
                                            storyProgress = 790;
                                        } else if (storyProgress >= 800 && storyProgress >= 815) {
                                            if (storyProgress < 850) {
                                                storyProgress = 850;
                                            } else if (storyProgress < 860) {
                                                storyProgress = 860;
                                            } else if (storyProgress < 980) {
                                                storyProgress = 980;
                                            } else {
                                                flashCount = 0;
                                                storyProgress = 0;
                                                System.gc();
                                                state = 2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
        case 15:
            switch (mode) {
                case 2:
                    // In mode 2 any key starts the fight by switching to mode 3 with the page
                    // counter reset.
                    pageIndex = 0;
                    mode = 3;
                    break;
                case 3:
                    if (keyMask == 4096) {
                        // Same handling as state 6, but returnState is 15, so the pause menu and
                        // state 20 come back to this state.
                        returnState = 15;
                        state = 20;
                    } else if (keyMask == 2048) {
                        returnState = 15;
                        state = 12;
                    } else if (enemyFighter.getHealth() > 0) {
                        switch (playerFighter.action) {
                        case 0:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            case 262144:
                                if (playerFighter.character == 0) {
                                    playerFighter.action = 11;
                                } else if (playerFighter.character == 1) {
                                    playerFighter.setAction(12);
                                } else if (playerFighter.character == 2) {
                                    playerFighter.setAction(13);
                                }
                                break;
                            }
                            break;
                        case 1:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        playerFighter.action = 2;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 2:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            default:
                                playerFighter.action = 0;
                                break;
                            }
                            break;
                        case 3:
                            switch (keyMask) {
                            case 1:
                                playerFighter.action = 4;
                                break;
                            case 2:
                                playerFighter.action = 18;
                                break;
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                } else if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        playerFighter.action = 1;
                                    }
                                }
                                break;
                            case 16:
                                playerFighter.action = 19;
                                break;
                            case 32:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 5;
                                } else {
                                    playerFighter.action = 6;
                                }
                                break;
                            case 64:
                                if (playerFighter.facingLeft) {
                                    playerFighter.action = 6;
                                } else {
                                    playerFighter.action = 5;
                                }
                                break;
                            case 128:
                                playerFighter.action = 16;
                                break;
                            case 256:
                                playerFighter.action = 17;
                                break;
                            case 512:
                                playerFighter.action = 14;
                                break;
                            case 1024:
                                playerFighter.action = 30;
                                break;
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 28:
                            switch (keyMask) {
                            case 4:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getSpeed());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getSpeed());// 角色移动，推动
                                    }
                                }
                                break;
                            case 8:
                                if (playerFighter.facingLeft) {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 21;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, -playerFighter.getSpeed());// 角色移动，推动
                                    }
                                } else {
                                    if (keyMask == lastReleasedKey) {
                                        playerFighter.action = 20;
                                    } else {
                                        pushFighters(playerSprites, enemySprites, playerFighter.getSpeed());// 角色移动，推动
                                    }
                                }
                                break;
                            case 128:
                                playerFighter.action = 9;
                                break;
                            case 256:
                                playerFighter.action = 10;
                                break;
                            case 512:
                                playerFighter.action = 9;
                                break;
                            case 1024:
                                playerFighter.action = 9;
                                break;
                            case 262144:
                                playerFighter.action = 8;
                                break;
                            }
                            break;
                        case 11:
                        case 12:
                        case 13:
                            if (keyMask == 512) {
                                playerFighter.setAction(14);
                            }
                            break;
                        }
                    }
                    break;
                case 8:// 胜利信息
                    if (keyMask == 262144) {
                        // winMessages holds one entry, so the first confirm already takes the else
                        // branch. The stage counter advances and play continues in state 4.
                        if (pageIndex < winMessages.length - 1) {
                            pageIndex++;
                        } else {
                            pageIndex = 0;
                            // savedStage is static, so the advanced stage survives new GameScreen
                            // instances. It reaches the record store only through saveScore.
                            savedStage++;
                            state = 4;
                            currentMessage = null;
                        }
                    }
                    break;
                case 9:
                    // Either confirm key retries from stage 0. reset must run before the health is
                    // read, so that displayedHealth shows the restored value.
                    if (keyMask == 262144 || keyMask == 2048) {
                        pageIndex = 0;
                        savedStage = 0;
                        playerFighter.reset();
                        displayedHealth = playerFighter.getHealth();
                        state = 4;
                        System.gc();
                    } else if (keyMask == 4096) {
                        pageIndex = 0;
                        savedStage = 0;
                        state = 18;
                        currentMessage = null;
                        System.gc();
                    }
                    break;
            }
            break;
        case 16:
            // In state 16 only mode 3 reads keys, and every other mode ignores presses. The pause
            // keys and the action table match those of state 15, with 16 recorded as the return
            // state.
            if (mode == 3) {
                if (keyMask == 4096) {
                    returnState = 16;
                    state = 20;
                } else if (keyMask == 2048) {
                    returnState = 16;
                    state = 12;
                } else if (enemyFighter.getHealth() > 0) {
                    switch (playerFighter.action) {
                    case 0:
                        switch (keyMask) {
                        case 1:
                            playerFighter.action = 4;
                            break;
                        case 2:
                            playerFighter.action = 18;
                            break;
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            } else {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                } else {
                                    playerFighter.action = 2;
                                }
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                } else {
                                    playerFighter.action = 2;
                                }
                            } else {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            }
                            break;
                        case 16:
                            playerFighter.action = 19;
                            break;
                        case 32:
                            if (playerFighter.facingLeft) {
                                playerFighter.action = 5;
                            } else {
                                playerFighter.action = 6;
                            }
                            break;
                        case 64:
                            if (playerFighter.facingLeft) {
                                playerFighter.action = 6;
                            } else {
                                playerFighter.action = 5;
                            }
                            break;
                        case 128:
                            playerFighter.action = 16;
                            break;
                        case 256:
                            playerFighter.action = 17;
                            break;
                        case 512:
                            playerFighter.action = 14;
                            break;
                        case 1024:
                            playerFighter.action = 30;
                            break;
                        case 262144:
                            if (playerFighter.character == 0) {
                                playerFighter.action = 11;
                            } else if (playerFighter.character == 1) {
                                playerFighter.setAction(12);
                            } else if (playerFighter.character == 2) {
                                playerFighter.setAction(13);
                            }
                            break;
                        }
                        break;
                    case 1:
                        switch (keyMask) {
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            } else {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                } else {
                                    playerFighter.action = 2;
                                }
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                } else {
                                    playerFighter.action = 2;
                                }
                            } else {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            }
                            break;
                        default:
                            playerFighter.action = 0;
                            break;
                        }
                        break;
                    case 2:
                        switch (keyMask) {
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            } else if (keyMask == lastReleasedKey) {
                                playerFighter.action = 21;
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                }
                            } else {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            }
                            break;
                        default:
                            playerFighter.action = 0;
                            break;
                        }
                        break;
                    case 3:
                        switch (keyMask) {
                        case 1:
                            playerFighter.action = 4;
                            break;
                        case 2:
                            playerFighter.action = 18;
                            break;
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            } else if (keyMask == lastReleasedKey) {
                                playerFighter.action = 21;
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                }
                            } else {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    playerFighter.action = 1;
                                }
                            }
                            break;
                        case 16:
                            playerFighter.action = 19;
                            break;
                        case 32:
                            if (playerFighter.facingLeft) {
                                playerFighter.action = 5;
                            } else {
                                playerFighter.action = 6;
                            }
                            break;
                        case 64:
                            if (playerFighter.facingLeft) {
                                playerFighter.action = 6;
                            } else {
                                playerFighter.action = 5;
                            }
                            break;
                        case 128:
                            playerFighter.action = 16;
                            break;
                        case 256:
                            playerFighter.action = 17;
                            break;
                        case 512:
                            playerFighter.action = 14;
                            break;
                        case 1024:
                            playerFighter.action = 30;
                            break;
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 28:
                        switch (keyMask) {
                        case 4:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    pushFighters(playerSprites, enemySprites, playerFighter.getSpeed());// 角色移动，推动
                                }
                            } else {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                } else {
                                    pushFighters(playerSprites, enemySprites, -playerFighter.getSpeed());// 角色移动，推动
                                }
                            }
                            break;
                        case 8:
                            if (playerFighter.facingLeft) {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 21;
                                } else {
                                    pushFighters(playerSprites, enemySprites, -playerFighter.getSpeed());// 角色移动，推动
                                }
                            } else {
                                if (keyMask == lastReleasedKey) {
                                    playerFighter.action = 20;
                                } else {
                                    pushFighters(playerSprites, enemySprites, playerFighter.getSpeed());// 角色移动，推动
                                }
                            }
                            break;
                        case 128:
                            playerFighter.action = 9;
                            break;
                        case 256:
                            playerFighter.action = 10;
                            break;
                        case 512:
                            playerFighter.action = 9;
                            break;
                        case 1024:
                            playerFighter.action = 9;
                            break;
                        case 262144:
                            playerFighter.action = 8;
                            break;
                        }
                        break;
                    case 11:
                    case 12:
                    case 13:
                        if (keyMask == 512) {
                            playerFighter.setAction(14);
                        }
                        break;
                    }
                }
            }
            break;
        case 20:
            if (keyMask == 4096) {
                // Only back leaves state 20, and it returns to whichever combat state opened it.
                state = returnState;
            }
            break;
        case 21:// 帮助文字滚动
            // Same scrolling as the main-menu help, but back returns to the pause menu, state 12.
            if (keyMask == 2 || keyMask == 8) {
                if (scrollOffset < 350) {
                    scrollOffset += 35;
                }
            } else if (keyMask == 4 || keyMask == 1) {
                if (scrollOffset > 0) {
                    scrollOffset -= 35;
                }
            } else if (keyMask == 4096) {
                scrollOffset = 0;
                state = 12;
            }
            break;
        case 22:// 游戏退出
            // Any key exits. The state goes back to 0, the start flag is set if needed and the
            // main menu screen is shown.
            state = 0;
            markStarted();
            midlet.menu.show(midlet.menu.mainScreen);
            break;
        case 23:
            switch (keyMask) {
                // Confirm leaves the fight for state 18, dropping both images and resetting
                // storyProgress and the pause selection. Back returns to the pause menu.
                case 2048:
                case 262144:
                    overlayImage = null;
                    backgroundImage = null;
                    state = 18;
                    storyProgress = 0;
                    optionIndex = 0;
                    break;
                case 4096:
                    state = 12;
                    break;
            }
            break;
        }
    }

    /** 按键释放事件。 */
    public final void keyReleased(int keyCode) {
        int keyMask = toButtonMask(keyCode);
        // Only the combat states 6, 15 and 16 record the release for double-tap detection and stop
        // walking.
        if (state == 6 || state == 15 || state == 16) {// 战斗中
            lastReleasedKey = keyMask;
            // 松开方向键时停止移动
            switch (keyMask) {
            // Releasing mask 4 ends action 2 in either facing, but ends action 1 only when
            // facingLeft. Releasing mask 8 ends action 1 in either facing, but ends action 2 only
            // when facingLeft.
            case 4:
                switch (playerFighter.action) {
                case 1:
                    if (playerFighter.facingLeft) {
                        playerFighter.action = 0;
                    }
                    break;
                case 2:
                    playerFighter.action = 0;
                    break;
                }
                break;
            case 8:
                switch (playerFighter.action) {
                case 1:
                    playerFighter.action = 0;
                    break;
                case 2:
                    if (playerFighter.facingLeft) {
                        playerFighter.action = 0;
                    }
                    break;
                }
                break;
            }
        } // if end
        // The bit is cleared in every state, after the combat handling.
        current_keyMap &= ~keyMask;
    }

    /** 清空按键缓存。 */
    public final void clearKeys() {
        // Drops all held-key bits. lastReleasedKey is left as it is, so a later press can still
        // count as a double tap.
        current_keyMap = 0;
    }


    /**
     * Each time the canvas becomes visible, the start flag is set if it is not already.
     */
    public final void showNotify() {
        markStarted();
    }

    /**
     * Only the first call changes initialized. Later calls have no effect.
     */
    private void markStarted() {
        if (!initialized) {
            initialized = true;
        }
    }

    // 保存数据到RMS
    private static void saveScore() {
        // Stores savedStage as a single 4-byte int in the record store "saveGame", creating the
        // store on first use. Any exception is printed and swallowed, so callers cannot tell
        // whether the save succeeded.
        try {
            RecordStore rms = RecordStore.openRecordStore("saveGame", true);
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(baos1)).writeInt(savedStage);
            // 添加(写入)记录
            byte[] storybuf = baos1.toByteArray();
            // In a store that has never held a record, addRecord receives id 1. After that, record
            // 1 is overwritten, so the store keeps a single record.
            if (rms.getNumRecords() == 0) {
                rms.addRecord(storybuf, 0, storybuf.length);
            } else {
                rms.setRecord(1, storybuf, 0, storybuf.length);
            }
            // The stream is closed only after toByteArray has taken a copy of the written bytes.
            dos.close();
            rms.closeRecordStore();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    // 从RMS读出所保存的数据
    private static int loadScore() {
        // Reads record 1 back into savedStage and returns it. It returns 0 when the store has no
        // records or when reading fails. In both of those cases savedStage keeps its previous
        // value, so the return value and the field can differ.
        try {
            RecordStore rms;
            rms = RecordStore.openRecordStore("saveGame", true);
            if (rms.getNumRecords() == 0) {
                return 0;
            }
            byte[] storybuf = rms.getRecord(1);
            DataInputStream dis;
            // readInt needs the 4 bytes that saveScore writes. A shorter record throws and ends in
            // the catch block.
            savedStage = (dis = new DataInputStream(
                    new ByteArrayInputStream(storybuf))).readInt();
            dis.close();
            rms.closeRecordStore();
            System.gc();
        } catch (Exception ex) {
        	ex.printStackTrace();
            return 0;
        }
        return savedStage;
    }
}
