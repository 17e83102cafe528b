package unnamed;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas2
  implements Runnable
{
  private long startTime;
  private long elapsedTime;
  private int state;
  private int frameCount;
  private int gaugeValue = 0;
  private AnimatedSprite[] player = new AnimatedSprite[3];
  private int activeSlot = 0;
  private int comboStep;
  private int jumpOffset;
  private int dashTarget;
  private int cooldown = 0;
  private boolean busy;
  private int enemyX;
  private int scrollX;
  /**
   * Both bounds are computed once, when the field initializers run after the superclass
   * constructor. Later changes to width or height are not picked up. Example: width 240 gives
   * contentWidth 180, so the play area runs from x 30 to x 210.
   */
  private final int contentWidth = this.width - 60;
  private final int groundLevel = this.height - 40;
  private int lastTick;
  private int mode;

  /**
   * Clears the screen to black and draws pageText in white, scrolled up by gaugeValue. The bottom
   * 20 pixels are clipped away so the text never overlaps the label drawn in the bottom-right
   * corner.
   */
  private void drawBackButton(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.width, this.height);
    graphics.setColor(16777215);
    graphics.setClip(0, 0, this.width, this.height - 20);
    BaseCanvas2.drawWrappedText(graphics, this.pageText, this.width - 10, 5, 5 - this.gaugeValue, 20);
    graphics.setClip(0, 0, this.width, this.height);
    graphics.drawString("返回", this.width - graphics.getFont().stringWidth("返回") - 2, this.height - graphics.getFont().getHeight() - 2, 0);
  }

  /**
   * Returns null when the image cannot be read, so callers must handle null. The path is printed
   * with true or false either way.
   */
  private static Image loadImage(String path)
  {
    Image image = null;
    try
    {
      image = Image.createImage(path);
      System.out.println(new StringBuffer().append(path).append(" true").toString());
    }
    catch (IOException e)
    {
      System.out.println(new StringBuffer().append(path).append(" false").toString());
      e.printStackTrace();
    }
    return image;
  }

  /**
   * Steps sprites[0] upward (negative y is up) in shrinking increments until it is more than 75
   * above groundLevel, then sets the spawner level to 28. Example with groundLevel 280 and y 300:
   * 240, 225, 210, 205, 200, then level 28 on the next call.
   */
  private void fallToGround(AnimatedSprite[] sprites, RandomSpawner spawner)
  {
    if (sprites[0].getY() >= this.groundLevel)
    {
      // The action is set only on the first step, so an animation that is already playing is not
      // restarted each tick.
      if (sprites[0].getAction() != 2)
        sprites[0].setAction((byte)2);
      sprites[0].move(0, -60);
    }
    else if (sprites[0].getY() >= this.groundLevel - 60)
    {
      sprites[0].move(0, -15);
    }
    else if (sprites[0].getY() >= this.groundLevel - 60 - 15)
    {
      sprites[0].move(0, -5);
    }
    else
    {
      spawner.level = 28;
    }
  }

  /**
   * True while x is strictly right of the left bound, meaning the sprite may still step left.
   */
  private boolean isBeyondLeftLimit(AnimatedSprite sprite)
  {
    if (sprite.getX() > this.width / 2 - this.contentWidth / 2)
      return true;
    return false;
  }

  /**
   * True while x is strictly left of the right bound, meaning the sprite may still step right.
   */
  private boolean isBeyondRightLimit(AnimatedSprite sprite)
  {
    if (sprite.getX() < this.width / 2 + this.contentWidth / 2)
      return true;
    return false;
  }

  /**
   * Moves sprites[0] by dx, or scrolls the scene when it is held at a bound. In mode 0 it moves
   * the sprite only: left down to the left bound, right up to the screen centre. In other modes an
   * overlapping, active opponent on the far side is pushed along only if it can still move that
   * way. Otherwise nothing moves.
   */
  private void pushFighters(AnimatedSprite[] sprites, AnimatedSprite[] others, int dx)
  {
    if (this.mode == 0)
    {
      if (dx < 0)
      {
        if (isBeyondLeftLimit(sprites[0]))
          sprites[0].move(dx, 0);
      }
      else if ((dx > 0) && (sprites[0].getX() < this.width / 2))
      {
        sprites[0].move(dx, 0);
        return;
      }
    }
    else if (dx < 0)
    {
      if (sprites[0].getX() > this.width / 2 - this.contentWidth / 2)
      {
        if (!others[0].active)
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (!overlaps(sprites[0], 0, others[0], 0))
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (sprites[0].getX() <= others[0].getX())
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (isBeyondLeftLimit(others[0]))
        {
          others[0].move(dx, 0);
          sprites[0].move(dx, 0);
        }
      }
      else if (others[0].active)
      {
        if (!overlaps(sprites[0], 0, others[0], 0))
        {
          if ((others[0].getX() < this.width / 2 + this.contentWidth / 2) && (this.scrollX < -20))
          {
            // dx is negative, so scrollX rises. Scrolling stops once scrollX reaches -20. Example:
            // -22 with dx -4 gives -18, and the next call leaves it there.
            this.scrollX -= dx;
            shiftScroll(others, sprites, -dx);
          }
        }
        else if (sprites[0].getX() <= others[0].getX())
        {
          if (this.scrollX < -20)
          {
            this.scrollX -= dx;
            shiftScroll(others, sprites, -dx);
          }
        }
        else if (this.scrollX < -20)
          this.scrollX -= dx;
      }
      else if (this.scrollX < -20)
      {
        this.scrollX -= dx;
      }
    }
    else if (dx > 0)
    {
      if (sprites[0].getX() < this.width / 2 + this.contentWidth / 2)
      {
        if (!others[0].active)
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (!overlaps(sprites[0], 0, others[0], 0))
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (sprites[0].getX() > others[0].getX())
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (isBeyondRightLimit(others[0]))
        {
          others[0].move(dx, 0);
          sprites[0].move(dx, 0);
        }
      }
      else if (others[0].active)
      {
        if (!overlaps(sprites[0], 0, others[0], 0))
        {
          if ((others[0].getX() > this.width / 2 - this.contentWidth / 2) && (this.scrollX > this.width - this.enemyX))
          {
            // Right scrolling always uses a fixed step of 4 whatever dx is, and stops once scrollX
            // is no longer above width - enemyX.
            this.scrollX -= 4;
            shiftScroll(others, sprites, -4);
          }
        }
        else if (sprites[0].getX() > others[0].getX())
        {
          if (this.scrollX > this.width - this.enemyX)
          {
            this.scrollX -= 4;
            shiftScroll(others, sprites, -4);
          }
        }
        else if (isBeyondRightLimit(others[0]))
        {
          others[0].move(dx, 0);
          sprites[0].move(dx, 0);
        }
      }
      else if (this.scrollX > this.width - this.enemyX)
      {
        this.scrollX -= 4;
        shiftScroll(others, sprites, -4);
      }
    }
  }

  /**
   * Same movement rules as pushFighters, except the opponent is never pushed. The sprite either
   * moves alone, scrolls, or stays put.
   */
  private void pushFightersSimple(AnimatedSprite[] sprites, AnimatedSprite[] others, int dx)
  {
    if (this.mode == 0)
    {
      if (dx < 0)
      {
        if (sprites[0].getX() > this.width / 2 - this.contentWidth / 2)
        {
          sprites[0].move(dx, 0);
          return;
        }
      }
      else if ((dx > 0) && (sprites[0].getX() < this.width / 2))
      {
        sprites[0].move(dx, 0);
        return;
      }
    }
    else if (dx < 0)
    {
      if (sprites[0].getX() > this.width / 2 - this.contentWidth / 2)
      {
        if (!others[0].active)
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (!overlaps(sprites[0], 0, others[0], 0))
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (sprites[0].getX() <= others[0].getX())
        {
          sprites[0].move(dx, 0);
          return;
        }
      }
      else if (others[0].active)
      {
        if (!overlaps(sprites[0], 0, others[0], 0))
        {
          if ((others[0].getX() < this.width / 2 + this.contentWidth / 2) && (this.scrollX < -20))
          {
            this.scrollX -= dx;
            shiftScroll(others, sprites, -dx);
          }
        }
        else if ((sprites[0].getX() <= others[0].getX()) && (this.scrollX < -20))
        {
          this.scrollX -= dx;
          shiftScroll(others, sprites, -dx);
        }
      }
      else if (this.scrollX < -20)
      {
        this.scrollX -= dx;
        shiftScroll(others, sprites, -dx);
      }
    }
    else if (dx > 0)
    {
      if (sprites[0].getX() < this.width / 2 + this.contentWidth / 2)
      {
        if (!others[0].active)
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (!overlaps(sprites[0], 0, others[0], 0))
        {
          sprites[0].move(dx, 0);
          return;
        }
        if (sprites[0].getX() > others[0].getX())
        {
          sprites[0].move(dx, 0);
          return;
        }
      }
      else if (others[0].active)
      {
        if (!overlaps(sprites[0], 0, others[0], 0))
        {
          if ((others[0].getX() > this.width / 2 - this.contentWidth / 2) && (this.scrollX > this.width - this.enemyX))
          {
            this.scrollX -= 4;
            shiftScroll(others, sprites, -4);
          }
        }
        else if ((sprites[0].getX() > others[0].getX()) && (this.scrollX > this.width - this.enemyX))
        {
          this.scrollX -= 4;
          shiftScroll(others, sprites, -4);
        }
      }
      else if (this.scrollX > this.width - this.enemyX)
      {
        this.scrollX -= 4;
        shiftScroll(others, sprites, -4);
      }
    }
  }

  /**
   * Places the hit effect player[2] next to the given sprite, restarts its action and sets
   * cooldown to 10. lastTick records the scroll at the hit.
   */
  private void resetAttackPosition(AnimatedSprite sprite, boolean mirrored)
  {
    this.lastTick = this.scrollX;
    this.player[2].setAction((byte)0);
    this.cooldown = 10;
    if (mirrored)
    {
      this.player[2].setTransform((byte)2);
      // Mirrored x reflects the box centre about the sprite x. Example: x 100, box x 110, width 20
      // gives 80. The unmirrored x below, for the same numbers, gives 55 + 50 = 105. Each half is
      // truncated separately.
      this.player[2].setPosition(2 * sprite.getX() - sprite.getBoxX(0) - sprite.getBoxWidth(0) / 2, sprite.getBoxY(0) + sprite.getBoxHeight(0) / 2);
    }
    else
    {
      this.player[2].setTransform((byte)0);
      this.player[2].setPosition(sprite.getBoxX(0) / 2 + sprite.getX() / 2, sprite.getBoxY(0) + sprite.getBoxHeight(0) / 2);
    }
  }

  /**
   * On the first call it only activates the effect. On later calls busy is cleared once the last
   * frame is showing. The effect moves on every call either way.
   */
  private void updateDefender()
  {
    if (!this.player[2].active)
      this.player[2].active = true;
    else if (this.player[2].getFrame() == this.player[2].getFrameCount() - 1)
      this.busy = false;
    this.player[2].move(takeFrameDelta(), 0);
  }

  /**
   * The first call spawns the projectile shooter[1] at the shooter's position, facing left when
   * the shooter is frozen. Later calls test, in order, a projectile clash, the guard box 1 of a
   * level-30 target, then a body hit. More than one test can fire in the same tick, and the last
   * resetAttackPosition decides where the effect appears.
   */
  private void updateAttackHigh(AnimatedSprite[] shooter, RandomSpawner shooterInfo, AnimatedSprite[] target, RandomSpawner targetInfo)
  {
    if (!shooter[1].active)
    {
      shooter[1].setPosition(shooter[0].getX(), shooter[0].getY());
      shooter[1].setAction((byte)0);
      shooter[1].active = true;
      if (shooterInfo.frozen)
      {
        shooter[1].setTransform((byte)2);
        this.jumpOffset = -20;
      }
      else
      {
        shooter[1].setTransform((byte)0);
        this.jumpOffset = 20;
      }
    }
    else
    {
      if ((target[1].active) && (overlaps(shooter[1], 0, target[1], 0)))
      {
        this.activeSlot = 0;
        resetAttackPosition(shooter[1], shooterInfo.frozen);
        this.busy = true;
      }
      if ((targetInfo.level == 30) && (target[0].getBoxCount() == 2) && (overlaps(shooter[1], 0, target[0], 1)))
      {
        this.activeSlot = 0;
        resetAttackPosition(target[0], shooterInfo.frozen);
        this.busy = true;
        this.lastTick = this.scrollX;
        this.comboStep = 1;
      }
      if (overlaps(shooter[1], 0, target[0], 0))
      {
        // Targets at level 2 become 3. Level 3 stays at 3. Both take only 1 damage, where other
        // hit states take 10.
        switch (targetInfo.level)
        {
        case 0:
        case 1:
          // On a successful roll the target gets a bonus level and takes no damage.
          if (targetInfo.rollChance())
          {
            targetInfo.level = targetInfo.pickBonus();
            this.activeSlot = 0;
            resetAttackPosition(target[0], shooterInfo.frozen);
            this.busy = true;
            break;
          }
          targetInfo.level = 22;
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.busy = true;
          break;
        case 2:
          targetInfo.level = 3;
          this.activeSlot = 0;
          targetInfo.takeDamage(1);
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.busy = true;
          break;
        case 3:
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.lastTick = this.scrollX;
          this.busy = true;
          targetInfo.takeDamage(1);
          break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 20:
        case 21:
        case 28:
        case 37:
          // On a successful roll the level changes and nothing else happens. The projectile is not
          // consumed.
          if (targetInfo.rollChance())
          {
            targetInfo.level = targetInfo.pickBonusSafe();
            break;
          }
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          targetInfo.takeDamage(10);
          this.busy = true;
          // dashTarget is twice the shooter's direction.
          this.dashTarget = (2 * shooterInfo.getDirection());
          break;
        case 8:
        case 9:
        case 10:
          targetInfo.level = 23;
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          targetInfo.takeDamage(10);
          this.busy = true;
          this.dashTarget = (2 * shooterInfo.getDirection());
          break;
        case 11:
        case 12:
        case 13:
        case 14:
        case 16:
        case 17:
        case 18:
        case 36:
          targetInfo.level = 22;
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.busy = true;
          break;
        case 30:
          targetInfo.level = 22;
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.busy = true;
          break;
        case 33:
        case 34:
        case 35:
        case 38:
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.activeSlot = 0;
          targetInfo.takeDamage(10);
          this.busy = true;
          break;
        default:
          break;
        }

        // The projectile advances every tick, hit or not.
        shooter[1].move(takeFrameDelta() + this.jumpOffset, 0);
      }
      else
      {
        shooter[1].move(takeFrameDelta() + this.jumpOffset, 0);
      }
    }
    // Only the x range is checked, so leaving the screen clears activeSlot but does not reset the
    // effect.
    if ((shooter[1].getX() > this.width) || (shooter[1].getX() < 0))
    {
      this.activeSlot = 0;
      return;
    }
  }

  /**
   * Same flow as updateAttackHigh. The projectile moves 14 pixels up per tick and is slower
   * horizontally, and a hit on guard box 1 also counts for the states listed below.
   */
  private void updateAttackLow(AnimatedSprite[] shooter, RandomSpawner shooterInfo, AnimatedSprite[] target, RandomSpawner targetInfo)
  {
    if (!shooter[1].active)
    {
      shooter[1].setPosition(shooter[0].getX(), shooter[0].getY());
      shooter[1].setAction((byte)1);
      shooter[1].active = true;
      if (shooterInfo.frozen)
      {
        shooter[1].setTransform((byte)2);
        this.jumpOffset = -14;
      }
      else
      {
        shooter[1].setTransform((byte)0);
        this.jumpOffset = 14;
      }
    }
    else
    {
      if ((target[1].active) && (overlaps(shooter[1], 0, target[1], 0)))
      {
        this.activeSlot = 0;
        resetAttackPosition(shooter[1], shooterInfo.frozen);
        this.busy = true;
      }
      if ((targetInfo.level == 30) && (target[0].getBoxCount() == 2) && (overlaps(shooter[1], 0, target[0], 1)))
      {
        this.activeSlot = 0;
        resetAttackPosition(target[0], shooterInfo.frozen);
        this.busy = true;
        this.lastTick = this.scrollX;
        this.comboStep = 1;
      }
      if (overlaps(shooter[1], 0, target[0], 0))
      {
        switch (targetInfo.level)
        {
        case 0:
        case 1:
          if (targetInfo.rollChance())
          {
            // pickBonus is only compared here. The level that is actually assigned comes from a
            // separate pickBonusSafe call.
            if (targetInfo.pickBonus() == 3)
            {
              targetInfo.level = 3;
              this.activeSlot = 0;
              targetInfo.takeDamage(10);
              resetAttackPosition(target[0], shooterInfo.frozen);
              this.lastTick = this.scrollX;
              this.busy = true;
              break;
            }
            targetInfo.level = targetInfo.pickBonusSafe();
            break;
          }
          // without a roll, states 0 and 1 are handled like 11, 12, 13 and 16
        case 11:
        case 12:
        case 13:
        case 16:
          if ((target[0].getBoxCount() == 2) && (overlaps(shooter[1], 0, target[0], 1)))
          {
            this.activeSlot = 0;
            resetAttackPosition(target[0], shooterInfo.frozen);
            targetInfo.takeDamage(10);
            this.busy = true;
            this.lastTick = this.scrollX;
            this.comboStep = 1;
          }
          else
          {
            targetInfo.level = 22;
            targetInfo.takeDamage(10);
            this.activeSlot = 0;
            resetAttackPosition(target[0], shooterInfo.frozen);
            this.lastTick = this.scrollX;
            this.busy = true;
          }
          break;
        case 2:
          targetInfo.level = 3;
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.lastTick = this.scrollX;
          targetInfo.takeDamage(1);
          this.busy = true;
          break;
        case 3:
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.lastTick = this.scrollX;
          targetInfo.takeDamage(1);
          this.busy = true;
          break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 28:
        case 37:
          if (targetInfo.rollChance())
          {
            targetInfo.level = targetInfo.pickBonusSafe();
            break;
          }
          targetInfo.level = 23;
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.lastTick = this.scrollX;
          targetInfo.takeDamage(10);
          this.busy = true;
          this.dashTarget = (2 * shooterInfo.getDirection());
          break;
        case 8:
        case 9:
        case 10:
          targetInfo.level = 23;
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.lastTick = this.scrollX;
          targetInfo.takeDamage(10);
          this.busy = true;
          this.dashTarget = (2 * shooterInfo.getDirection());
          break;
        case 14:
        case 17:
        case 18:
        case 20:
        case 21:
        case 36:
          targetInfo.level = 22;
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.lastTick = this.scrollX;
          this.busy = true;
          break;
        case 30:
          // A two-box level-30 target is left to the guard check above, so only a one-box target
          // is hit on the body here.
          if (target[0].getBoxCount() == 1)
          {
            targetInfo.level = 22;
            targetInfo.takeDamage(10);
            this.activeSlot = 0;
            resetAttackPosition(target[0], shooterInfo.frozen);
            this.busy = true;
          }
          break;
        case 33:
        case 34:
        case 35:
        case 38:
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.lastTick = this.scrollX;
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          this.busy = true;
          break;
        default:
          break;
        }

        shooter[1].move(takeFrameDelta() + this.jumpOffset, -14);
      }
      else
      {
        shooter[1].move(takeFrameDelta() + this.jumpOffset, -14);
      }
    }
    // Unlike the other attacks, leaving the area here also spawns the effect and sets busy. The y
    // bound is groundLevel + 20.
    if ((shooter[1].getX() > this.width) || (shooter[1].getX() < 0) || (shooter[1].getY() > this.groundLevel + 20))
    {
      this.activeSlot = 0;
      resetAttackPosition(shooter[1], shooterInfo.frozen);
      this.busy = true;
      return;
    }
  }

  /**
   * Same flow as updateAttackHigh, except that a rolled pickBonus of 3 becomes level 3 without
   * damage, and states 4 to 7, 20, 21, 28 and 37 go to level 23 when the roll fails.
   */
  private void updateAttackMid(AnimatedSprite[] shooter, RandomSpawner shooterInfo, AnimatedSprite[] target, RandomSpawner targetInfo)
  {
    if (!shooter[1].active)
    {
      shooter[1].setPosition(shooter[0].getX(), shooter[0].getY());
      shooter[1].setAction((byte)0);
      shooter[1].active = true;
      if (shooterInfo.frozen)
      {
        shooter[1].setTransform((byte)2);
        this.jumpOffset = -20;
      }
      else
      {
        shooter[1].setTransform((byte)0);
        this.jumpOffset = 20;
      }
    }
    else
    {
      if ((target[1].active) && (overlaps(shooter[1], 0, target[1], 0)))
      {
        this.activeSlot = 0;
        resetAttackPosition(shooter[1], shooterInfo.frozen);
        this.busy = true;
      }
      if ((targetInfo.level == 30) && (target[0].getBoxCount() == 2) && (overlaps(shooter[1], 0, target[0], 1)))
      {
        this.activeSlot = 0;
        resetAttackPosition(target[0], shooterInfo.frozen);
        this.busy = true;
        this.lastTick = this.scrollX;
        this.comboStep = 1;
      }
      if (overlaps(shooter[1], 0, target[0], 0))
      {
        switch (targetInfo.level)
        {
        case 0:
        case 1:
          if (targetInfo.rollChance())
          {
            if (targetInfo.pickBonus() == 3)
            {
              targetInfo.level = 3;
              this.activeSlot = 0;
              resetAttackPosition(target[0], shooterInfo.frozen);
              this.busy = true;
              break;
            }
            targetInfo.level = targetInfo.pickBonusSafe();
            break;
          }
          targetInfo.level = 22;
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.busy = true;
          break;
        case 2:
          targetInfo.level = 3;
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          targetInfo.takeDamage(1);
          this.busy = true;
          break;
        case 3:
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          targetInfo.takeDamage(1);
          this.busy = true;
          break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 20:
        case 21:
        case 28:
        case 37:
          if (targetInfo.rollChance())
          {
            targetInfo.level = targetInfo.pickBonusSafe();
            break;
          }
          targetInfo.level = 23;
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          targetInfo.takeDamage(10);
          this.busy = true;
          this.dashTarget = (2 * shooterInfo.getDirection());
          break;
        case 8:
        case 9:
        case 10:
          targetInfo.level = 23;
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          targetInfo.takeDamage(10);
          this.busy = true;
          this.dashTarget = (2 * shooterInfo.getDirection());
          break;
        case 11:
        case 12:
        case 13:
        case 14:
        case 16:
        case 17:
        case 18:
        case 36:
          targetInfo.level = 22;
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.busy = true;
          break;
        case 30:
          targetInfo.level = 22;
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          resetAttackPosition(target[0], shooterInfo.frozen);
          this.busy = true;
          break;
        case 33:
        case 34:
        case 35:
        case 38:
          resetAttackPosition(target[0], shooterInfo.frozen);
          targetInfo.takeDamage(10);
          this.activeSlot = 0;
          this.busy = true;
          break;
        default:
          break;
        }

        shooter[1].move(takeFrameDelta() + this.jumpOffset, 0);
      }
      else
      {
        shooter[1].move(takeFrameDelta() + this.jumpOffset, 0);
      }
    }
    if ((shooter[1].getX() > this.width) || (shooter[1].getX() < 0))
    {
      this.activeSlot = 0;
      return;
    }
  }
}
