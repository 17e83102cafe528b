package unnamed;

import java.util.Random;

/**
 * 格斗者的状态(动作、朝向、血量)及随机出招
 * 
 */
public final class RandomSpawner {
	/** 血量，初始为95 */
	private int health = 95;
	/** 闪避的概率 */
	int chance = 0;
	/** 闪避的概率多少分之１ */
	private int chanceRange = 11;
	/** 当前动作编号 */
	int action = 0;
	/** 连击进度 */
	int chainStep;
	/** 是否有延迟的伤害 */
	boolean deferredHit;
	/** 是否面向左 */
	boolean facingLeft = false;
	/** 跳跃时每步的水平位移 */
	int jumpDrift = 0;
	/** 第几阶段(血条) */
	int stage = 0;
	/** 随机变量 */
	private Random random;
	
	/** 阶段零的出招 */
	private int[] stageZeroMoves = { 11, 11, 11, 18, 18, 19, 2, 2, 14, 1, 30, 30, 4, 5, 6,
			20, 21, 16, 17 };
	/** 阶段一的出招 */
	private int[] stageOneMoves = { 11, 11, 11, 18, 18, 19, 2, 2, 14, 1, 30, 30, 4, 5, 6,
			20, 21, 36, 36 };
	/** 阶段零的空中动作 */
	private int[] stageZeroAirMoves = { 8, 20, 21, 28, 9, 9, 10, 10 };
	/** 阶段一的空中动作 */
	private int[] stageOneAirMoves = { 8, 20, 21, 28, 37, 37, 37, 37 };
	/** 阶段二的出招 */
	private int[] stageTwoMoves = { 34, 35, 38 };
	/** 闪避动作 */
	private int[] evasions = { 20, 21, 3, 3 };
	
	/**
	 * 构造函数，随机变量
	 */
	public RandomSpawner() {
		random = new Random();
	}
	
	/**
	 * 设置动作
	 * @param action 动作
	 */
	protected final void setAction(int action) {
		this.action = action;
	}
	
	/**
	 * 转向左
	 * @param flag 未使用
	 */
	protected final void faceLeft(boolean flag) {
		facingLeft = true;
	}
	
	/**
	 * 移动速度
	 * @return 方向速度
	 */
	protected final int getDirection() {
		if(facingLeft) {
			// Facing left reverses the speed sign; nothing in this class clears facingLeft.
			return -4;
		} else {
			return 4;
		}
	}
	
	/**
	 * 选择出招
	 * @param x 与对手的x距离
	 * @return 动作编号
	 */
	protected final int pickMove(int x) {
		if(stage == 0) {
			// Near the opponent (|x| < 50) the index is 0..7 (19 - 11 = 8 choices); otherwise it is
			// 5..18. |nextInt() % n| is always below n.
			if(Math.abs(x) < 50) {
				return stageZeroMoves[Math.abs(random.nextInt()
						% (stageZeroMoves.length - 11))];
			} else {
				return stageZeroMoves[Math.abs(random.nextInt()
						% (stageZeroMoves.length - 5)) + 5];
			}
		} else if(stage == 1) {
			if(Math.abs(x) < 50) {
				return stageOneMoves[Math.abs(random.nextInt()
						% (stageZeroMoves.length - 11))];
			} else {
				return stageOneMoves[Math.abs(random.nextInt()
						% (stageOneMoves.length - 5)) + 5];
			}
		} else if(stage == 2) {
			// A stage other than 0, 1 or 2 gives 0.
			return stageTwoMoves[Math.abs(random.nextInt()
					% stageTwoMoves.length)];
		}
		
		return 0;
	}
	
	/**
	 * 选择空中动作
	 * @return 动作编号
	 */
	protected final int pickAirMove() {
		if(stage == 0) {
			return stageZeroAirMoves[Math.abs(random.nextInt()
					% stageZeroAirMoves.length)];
		} else if(stage == 1) {
			return stageOneAirMoves[Math.abs(random.nextInt()
					% stageOneAirMoves.length)];
		}
		// Stage 2 and above use the stage one air moves.
		return stageOneAirMoves[Math.abs(random.nextInt()
				% stageOneAirMoves.length)];
	}
	
	/**
	 * 随机闪避动作
	 * @return 动作编号
	 */
	protected final int pickEvasion() {
		return evasions[Math.abs(random.nextInt() 
				% evasions.length)];
	}
	
	/**
	 * 随机冲刺动作
	 * @return 动作编号
	 */
	protected final int pickDash() {
		// |4 - 2| = 2, so only the first two entries (20 and 21) can be picked.
		return evasions[Math.abs(random.nextInt() 
				% Math.abs(evasions.length - 2))];
	}
	
	/**
	 * 按概率判断是否闪避
	 * @return 是否闪避
	 */
	final boolean rollChance() {
		if(chance > 0) {
			// True for chance out of chanceRange (11) remainders, e.g. chance 3 is about 3/11. A
			// chance of 11 or more is always true.
			return Math.abs(random.nextInt()) % chanceRange < chance;
		}
		return false;
	}
	
	/**
	 * 获得血量
	 * @return 血量
	 */
	final int getHealth() {
		return health;
	}
	
	/**
	 * 掉血
	 * @param damage 损失血量
	 */
	final void takeDamage(int damage) {
		// Health is not clamped and can go below 0.
		health -= damage;
	}
	
	/**
	 * 设置血量
	 * @param health 血量
	 */
	public final void setHealth(int health) {
		this.health = health;
	}
	
	/**
	 * 血量回满
	 */
	public final void resetHealth() {
		this.health = 95;
	}
}
