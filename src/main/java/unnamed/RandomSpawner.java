package unnamed;

import java.util.Random;

/**
 * 随机生成掉落物品
 * 
 */
public final class RandomSpawner {
	/** 血量，初始为95 */
	private int health = 95;
	/** 掉落物品的概率 */
	int chance = 0;
	/** 掉落物品的概率多少分之１ */
	private int chanceRange = 11;
	/** 当前游戏的难度等级 */
	int level = 0;
	/** 当前待掉落的物品 */
	int pending;
	/** 是否有已经掉下的物品 */
	boolean fired;
	/** 运输机冰冻状态 */
	boolean frozen = false;
	/** 重复掉落奖励变量 */
	int streak = 0;
	/** 第几阶段调落的物品 */
	int stage = 0;
	/** 随机变量 */
	private Random random;
	
	/** 阶段零掉落物品 */
	private int[] stageZeroSpawns = { 11, 11, 11, 18, 18, 19, 2, 2, 14, 1, 30, 30, 4, 5, 6,
			20, 21, 16, 17 };
	/** 阶段一掉落物品 */
	private int[] stageOneSpawns = { 11, 11, 11, 18, 18, 19, 2, 2, 14, 1, 30, 30, 4, 5, 6,
			20, 21, 36, 36 };
	/** 阶段零掉落奖励 */
	private int[] stageZeroDrops = { 8, 20, 21, 28, 9, 9, 10, 10 };
	/** 阶段一掉落奖励 */
	private int[] stageOneDrops = { 8, 20, 21, 28, 37, 37, 37, 37 };
	/** 阶段二掉落物品 */
	private int[] stageTwoSpawns = { 34, 35, 38 };
	/** 安全时间掉落奖励 */
	private int[] bonusDrops = { 20, 21, 3, 3 };
	
	/**
	 * 构造函数，随机变量
	 */
	public RandomSpawner() {
		int[] haha = { 1, 2, 3 };
		random = new Random();
	}
	
	/**
	 * 设置等级
	 * @param level 等级
	 */
	protected final void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * 冰冻运输机
	 * @param flag 未使用
	 */
	protected final void freeze(boolean flag) {
		frozen = true;
	}
	
	/**
	 * 运输机移动速度
	 * @return 方向速度
	 */
	protected final int getDirection() {
		if(frozen) {
			// Frozen reverses the speed sign; nothing in this class clears frozen.
			return -4;
		} else {
			return 4;
		}
	}
	
	/**
	 * 产生掉落怪物
	 * @param x 运输机x坐标
	 * @return 怪物编号
	 */
	protected final int pickSpawn(int x) {
		if(stage == 0) {
			// Near the centre (|x| < 50) the index is 0..7 (19 - 11 = 8 choices); otherwise it is
			// 5..18. |nextInt() % n| is always below n.
			if(Math.abs(x) < 50) {
				return stageZeroSpawns[Math.abs(random.nextInt()
						% (stageZeroSpawns.length - 11))];
			} else {
				return stageZeroSpawns[Math.abs(random.nextInt()
						% (stageZeroSpawns.length - 5)) + 5];
			}
		} else if(stage == 1) {
			if(Math.abs(x) < 50) {
				return stageOneSpawns[Math.abs(random.nextInt()
						% (stageZeroSpawns.length - 11))];
			} else {
				return stageOneSpawns[Math.abs(random.nextInt()
						% (stageOneSpawns.length - 5)) + 5];
			}
		} else if(stage == 2) {
			// A stage other than 0, 1 or 2 gives 0.
			return stageTwoSpawns[Math.abs(random.nextInt()
					% stageTwoSpawns.length)];
		}
		
		return 0;
	}
	
	/**
	 * 掉落奖励
	 * @return 奖励编号
	 */
	protected final int pickDrop() {
		if(stage == 0) {
			return stageZeroDrops[Math.abs(random.nextInt()
					% stageZeroDrops.length)];
		} else if(stage == 1) {
			return stageOneDrops[Math.abs(random.nextInt()
					% stageOneDrops.length)];
		}
		// Stage 2 and above use the stage one rewards.
		return stageOneDrops[Math.abs(random.nextInt()
				% stageOneDrops.length)];
	}
	
	/**
	 * 随机奖励
	 * @return 奖励编号
	 */
	protected final int pickBonus() {
		return bonusDrops[Math.abs(random.nextInt() 
				% bonusDrops.length)];
	}
	
	/**
	 * 随机安全奖励
	 * @return 奖励编号
	 */
	protected final int pickBonusSafe() {
		// |4 - 2| = 2, so only the first two entries (20 and 21) can be picked.
		return bonusDrops[Math.abs(random.nextInt() 
				% Math.abs(bonusDrops.length - 2))];
	}
	
	/**
	 * 按概率判断是否掉落
	 * @return 是否要掉落物品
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
	 * 获得运输机血量
	 * @return 血量
	 */
	final int getHealth() {
		return health;
	}
	
	/**
	 * 运输机掉血
	 * @param damage 损失血量
	 */
	final void takeDamage(int damage) {
		// Health is not clamped and can go below 0.
		health -= damage;
	}
	
	/**
	 * 设置运输机血量
	 * @param health 血量
	 */
	public final void setHealth(int health) {
		this.health = health;
	}
	
	/**
	 * 运输机血量回满
	 */
	public final void resetHealth() {
		this.health = 95;
	}
}
