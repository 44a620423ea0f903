/*
 * Models one combatant in a turn-based battle: its stats, its status effects, the actions it takes
 * on its turn, and the floating numbers drawn over it. Base stats come from readFrom or the copy
 * constructor. resetMaxStats copies them into the current tier, and syncEffectiveStats, applyBuffs
 * and takeTurn derive the effective tier that the combat formulas read. Each round calls
 * beginRound and then takeTurn, which runs handleAction until a subclass's chooseAction leads to a
 * completed attack, skill or item. HP changes in combat go through gainHp or applyDamage, which
 * fill a five-slot ring of damage numbers that paint draws and advances.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply the decisions (chooseAction, chooseSkill, chooseItem), the animation states
 * (setAnimation) and the reaction after being hit (onAfterAttack); the rest of the battle logic is
 * shared here.
 */
public abstract class BattleUnit {
    public static Screen screen = GameState.screen;
    public short kind;
    public String name;
    public String title;
    BattleUnit partner = null;
    /**
     * baseMaxHp is the loaded cap and maxHp the current cap set by resetMaxStats; gainHp and
     * applyDamage keep hp between 0 and maxHp.
     */
    public int baseMaxHp;
    public int hp;
    public int maxHp;
    public int baseMaxMp;
    public int mp;
    public int maxMp;
    public int baseMaxAnger;
    public int anger;
    public int maxAnger;
    /**
     * Attack, defense, agility and luck come in three tiers: base* is loaded, the plain field is
     * the current value from resetMaxStats, and effective* is the per-round value the formulas
     * read.
     */
    public int baseMinAttack;
    public int effectiveMinAttack;
    public int minAttack;
    public int baseMaxAttack;
    public int effectiveMaxAttack;
    public int maxAttack;
    public int baseDefense;
    public int effectiveDefense;
    public int defense;
    public int baseAgility;
    public int effectiveAgility;
    public int agility;
    public int baseLuck;
    public int effectiveLuck;
    public int luck;
    /**
     * Multiplies the per-turn burn damage in takeTurn and applyStatus.
     */
    public int attackMultiplier = 1;
    public short baseSkill1;
    public short skill1;
    public short effectiveSkill1;
    public short baseSkill2;
    public short skill2;
    public short effectiveSkill2;
    public short baseConfuseResist;
    public short effectiveConfuseResist;
    public short confuseResist;
    public int startLevel;
    public int level;
    public int exp = 0;
    public short[] skillCodes = new short[0];
    public String animationName;
    public short imageMode = -1;
    public short width;
    public short height;
    public short homeX = 20;
    public short homeY = 20;
    public String extraText;
    public short tier;
    public short rank;
    /**
     * takeTurn sets turnEnded from turnCountdown and beginRound clears it.
     */
    public boolean turnEnded;
    public boolean isTargeted;
    public boolean mirrored;
    /**
     * Actions left this round: beginRound sets 0, or 2 when skill code 42 is present.
     */
    public byte turnCountdown;
    public boolean hasActed;
    /**
     * Round flags rebuilt by beginRound from skillCodes. isMultiTarget lets a manual attack pick
     * two targets, hasWeaponBonus raises critical damage, isEnhanced scales damage with missing
     * HP, and attackCount sets the hits per attack.
     */
    private boolean isMultiTarget;
    public boolean hasSpecialAbility;
    private boolean hasWeaponBonus;
    private boolean isEnhanced;
    private int attackCount;
    private boolean hasItemUse;
    /**
     * Remaining turns of each timed effect. takeTurn counts them down, and a unit with frozenTurns
     * above zero skips its action. buffTurns is -1 after a reset and counts down in applyBuffs.
     */
    public short confusedTurns;
    public short burnTurns;
    public short frozenTurns;
    public short attackDownTurns;
    public short attackUpTurns;
    public short defenseUpTurns;
    public short buffTurns;
    /**
     * Buff amounts computed by applyBuffSkill; while buffTurns is positive, applyBuffs adds them
     * to the effective stats or heals by them each round.
     */
    public int maxAttackBonus;
    public int minAttackBonus;
    public int defenseBonus;
    public int hpRegen;
    public int mpRegen;
    /**
     * The next fields form a five-slot ring of floating numbers: gainHp and applyDamage write slot
     * damageWriteIndex and advance it modulo 5, and paint draws from damageReadIndex up to the
     * write index.
     */
    public boolean[] critFlags = new boolean[5];
    /**
     * performHit sets missed before rolling, and gainHp and applyDamage clear it; paint draws no
     * number while it is set.
     */
    private boolean missed;
    private int[] damageNumbers = new int[5];
    public int[] damageTimers = new int[5];
    /**
     * Per slot: x offset from homeX, height above homeY, horizontal speed and vertical speed.
     */
    public int[][] damageNumberPos = new int[5][4];
    public int burnDamage = 0;
    static boolean unusedFlag = false;
    public String lastMessage;
    public int damageReadIndex = 0;
    public int damageWriteIndex = 0;
    private short lastX;
    private short lastY;
    int damageCount = 0;
    int zeroSlot0 = 0;
    int zeroSlot1 = 0;
    int zeroSlot2 = 0;
    int zeroSlot3 = 0;
    int[] slotValues = {zeroSlot0, zeroSlot1, zeroSlot2, zeroSlot3};
    public boolean alive = true;
    public Sprite avatar;
    public Sprite actionSprite;
    public Sprite auraSprite;
    /**
     * Secondary stat chains are copied like the main tiers: hpDelta to angerDelta to mpDelta,
     * attackDelta to speedDelta to defenseDelta, pendingLuck to pendingSpeed to pendingDefense,
     * and pendingHpBonus to pendingAnger to pendingMpBonus, through resetMaxStats and then
     * syncEffectiveStats.
     */
    public short hpDelta;
    public short mpDelta;
    public short angerDelta;
    public short attackDelta;
    public short defenseDelta;
    public short speedDelta;
    public short baseFreezeResist;
    public short effectiveFreezeResist;
    public short freezeResist;
    public short pendingLuck;
    public short pendingDefense;
    public short pendingSpeed;
    public short pendingHpBonus;
    public short pendingMpBonus;
    public short pendingAnger;
    public short baseBurnResist;
    public short effectiveBurnResist;
    public short burnResist;
    public short baseHitRate;
    public short effectiveHitRate;
    public short hitRate;
    public short baseArmor;
    public short effectiveArmor;
    public short armor;
    /**
     * Multiplies defense in the flat damage reduction and in burn damage.
     */
    public short defenseFactor;

    public BattleUnit() {
    }

    /**
     * Rebuilds effective attack and defense from the current tier at the start of each round.
     * While buffTurns is positive, it spends one turn, adds the bonuses and applies the regen; a
     * value of 0 or -1 drops the bonuses. Because the reset happens here, the percentage modifiers
     * that takeTurn adds last only until the next round.
     */
    private void applyBuffs() {
        if (this.buffTurns > 0) {
            this.buffTurns = (short) (this.buffTurns - 1);
            this.effectiveMinAttack = this.minAttack + this.minAttackBonus;
            this.effectiveMaxAttack = this.maxAttack + this.maxAttackBonus;
            this.effectiveDefense = this.defense + this.defenseBonus;
            gainHp(this.hpRegen);
            gainMp(this.mpRegen);
        } else {
            this.effectiveMinAttack = this.minAttack;
            this.effectiveMaxAttack = this.maxAttack;
            this.effectiveDefense = this.defense;
        }
    }

    /**
     * Shows one looping status icon, checked in the order frozen, confused, burning; the confused
     * icon sits two thirds of the unit's height above its home point.
     */
    public void updateStatusIcon() {
        if (!this.alive) {
            return;
        }
        if (this.frozenTurns > 0) {
            this.actionSprite.playAnimation(4, true, false, true, false, this.homeX, this.homeY);
        } else if (this.confusedTurns > 0) {
            this.actionSprite.playAnimation(3, true, false, true, false, this.homeX, this.homeY - ((this.height * 2) / 3));
        } else if (this.burnTurns > 0) {
            this.actionSprite.playAnimation(2, true, false, true, false, this.homeX, this.homeY);
        } else {
            this.actionSprite.setVisible(false);
        }
    }

    /**
     * Runs one action for this unit and then ticks its status counters. It returns 1 when the turn
     * finished normally, 0 when handleAction was cancelled, and 2 when the battle was decided. A
     * dead or frozen unit skips the action but still reaches the countdown steps.
     */
    public int takeTurn(Army ownTeam, Army enemyTeam, boolean auto) {
        if (this.alive && this.frozenTurns <= 0) {
            if (this.confusedTurns > 0) {
                // a confused unit acts for the other side
                auto = true;
                // With the teams swapped, enemy-targeting attacks and skills land on the unit's
                // own allies.
                Army temp = ownTeam;
                ownTeam = enemyTeam;
                enemyTeam = temp;
            }
            this.actionSprite.setVisible(false);
            // Timed modifiers add a percentage of the current-tier stat on top of what applyBuffs
            // set this round; for example, minAttack 80 with attackUpPercent 25 adds 20. Each one
            // applies while its counter is positive and uses up one turn.
            if (this.attackDownTurns > 0) {
                this.attackDownTurns = (short) (this.attackDownTurns - 1);
                this.effectiveMinAttack -= (this.minAttack * GameState.attackDownPercent) / 100;
                this.effectiveMaxAttack -= (this.maxAttack * GameState.attackDownPercent) / 100;
            }
            if (this.attackUpTurns > 0) {
                this.attackUpTurns = (short) (this.attackUpTurns - 1);
                this.effectiveMinAttack += (this.minAttack * GameState.attackUpPercent) / 100;
                this.effectiveMaxAttack += (this.maxAttack * GameState.attackUpPercent) / 100;
            }
            if (this.defenseUpTurns > 0) {
                this.defenseUpTurns = (short) (this.defenseUpTurns - 1);
                this.effectiveDefense += (this.defense * GameState.defenseUpPercent) / 100;
            }
            // A cancel (0) or a decided battle (2) returns before any counter ticks, so a
            // cancelled turn costs no status duration.
            int actionResult = handleAction(ownTeam, enemyTeam, auto);
            if (actionResult != 1) {
                return actionResult;
            }
            this.isTargeted = false;
        }
        // When the own team is marked finished, for example by an escape item in applyItemEffect,
        // the turn ends without ticking the status counters.
        if (ownTeam.finished) {
            this.turnEnded = true;
            return 1;
        }
        if (this.confusedTurns > 0) {
            this.confusedTurns = (short) (this.confusedTurns - 1);
        }
        // Burn ticks only while an enemy is still alive. The counter drops before damage is dealt,
        // so burnTurns 3 deals damage on two turns (3 to 2 and 2 to 1), and the third tick only
        // clears it.
        if (this.burnTurns > 0 && enemyTeam.countAlive() > 0) {
            this.burnTurns = (short) (this.burnTurns - 1);
            if (this.burnTurns > 0) {
                this.actionSprite.playAnimation(2, true, false, true, false, this.homeX, this.homeY);
                // Burn damage is defenseFactor times current defense times attackMultiplier, for
                // example 2 * 15 * 1 = 30. It goes through gainHp, so it also shows as a floating
                // number.
                gainHp((-this.defenseFactor) * this.defense * this.attackMultiplier);
                CharacterPanel.redrawFrames(8);
                this.actionSprite.setVisible(false);
                onAfterAttack(ownTeam, enemyTeam, null);
                CharacterPanel.redrawFrames(5);
            }
            // battleResult is read right after endTurn, so a burn death that decides the battle
            // returns 2 here; the ending handler is skipped when battle flag bit 64 is set.
            Battle.instance.endTurn();
            if (Battle.battleResult == 2) {
                CharacterPanel.redrawFrames(1);
                boolean skipEnding = (Battle.battleFlags & 64) != 0;
                if (!skipEnding) {
                    handleBattleEnd();
                }
            }
            if (Battle.battleResult == 2) {
                return 2;
            }
        }
        if (this.frozenTurns > 0) {
            this.frozenTurns = (short) (this.frozenTurns - 1);
        }
        // A countdown of 0 becomes -1 and ends the turn after one action. A countdown of 2 becomes
        // 1 and leaves turnEnded false so the unit acts again, and then 0 ends the turn.
        this.turnCountdown = (byte) (this.turnCountdown - 1);
        if (this.turnCountdown <= 0) {
            this.turnEnded = true;
        } else {
            this.turnEnded = false;
        }
        this.hasActed = true;
        return 1;
    }

    /**
     * Loops on chooseAction until an action reports that it used the turn. Attack, skill and item
     * return false when nothing was chosen, and flee always returns false, so those cases ask
     * again, as do unknown codes. After each attempt endTurn runs, and a battleResult of 2 leaves
     * the loop with 2.
     */
    public int handleAction(Army ownTeam, Army enemyTeam, boolean auto) {
        boolean next = false;
        while (!next) {
            switch (chooseAction(auto)) {
                case -1:
                    CharacterPanel.setMessage("取消出手");
                    return 0;
                case 0:
                    CharacterPanel.setMessage("普通攻击");
                    next = attackTargets(ownTeam, enemyTeam, auto);
                    break;
                case 1:
                    CharacterPanel.setMessage("使用物品");
                    next = useItem(ownTeam, enemyTeam, auto, false);
                    break;
                case 2:
                    CharacterPanel.setMessage("释放技能");
                    next = useSkill(ownTeam, enemyTeam, auto);
                    break;
                case 3:
                    next = flee(ownTeam);
                    break;
                case 5:
                    CharacterPanel.setMessage("未出手");
                    next = true;
                    break;
                // Codes 6 and 7 use quick-slot items A and B through useItem's forced path,
                // skipping the item menu.
                case 6:
                    CharacterPanel.setMessage("使用物品");
                    GameState.party.selectedItemId = GameState.party.quickItemA;
                    next = useItem(ownTeam, enemyTeam, auto, true);
                    break;
                case 7:
                    CharacterPanel.setMessage("使用物品");
                    GameState.party.selectedItemId = GameState.party.quickItemB;
                    next = useItem(ownTeam, enemyTeam, auto, true);
                    break;
                default:
                    break;
            }
            Battle.instance.endTurn();
            this.isTargeted = false;
            if (Battle.battleResult == 2) {
                boolean skipEnding = (Battle.battleFlags & 64) != 0;
                if (!skipEnding) {
                    handleBattleEnd();
                }
                return 2;
            }
        }
        return 1;
    }

    private void handleBattleEnd() {
        if (TextUtil.debug) {
        }
    }

    /**
     * Copies identity, graphics, level, experience and the base-tier and loaded fields of another
     * unit. The current, effective and battle state keep their defaults, so refreshStats and
     * resetForBattle derive them. The avatar is copied with its copy method; the other sprites are
     * not set here.
     */
    public BattleUnit(BattleUnit other) {
        this.name = other.name;
        this.title = other.title;
        this.kind = other.kind;
        this.animationName = other.animationName;
        this.imageMode = other.imageMode;
        this.skillCodes = TextUtil.copyArray(other.skillCodes);
        if (other.avatar != null) {
            this.avatar = other.avatar.copy();
        }
        this.level = other.level;
        this.exp = other.exp;
        this.extraText = other.extraText;
        this.tier = other.tier;
        this.rank = other.rank;
        this.width = other.width;
        this.height = other.height;
        this.homeX = other.homeX;
        this.homeY = other.homeY;
        this.baseMinAttack = other.baseMinAttack;
        this.baseMaxAttack = other.baseMaxAttack;
        this.baseDefense = other.baseDefense;
        this.baseAgility = other.baseAgility;
        this.baseLuck = other.baseLuck;
        this.baseMaxHp = other.baseMaxHp;
        this.baseMaxMp = other.baseMaxMp;
        this.baseMaxAnger = other.baseMaxAnger;
        this.baseHitRate = other.baseHitRate;
        this.baseArmor = other.baseArmor;
        this.defenseFactor = other.defenseFactor;
        this.hpDelta = other.hpDelta;
        this.attackDelta = other.attackDelta;
        this.baseFreezeResist = other.baseFreezeResist;
        this.baseBurnResist = other.baseBurnResist;
        this.pendingLuck = other.pendingLuck;
        this.pendingHpBonus = other.pendingHpBonus;
        this.baseSkill1 = other.baseSkill1;
        this.baseSkill2 = other.baseSkill2;
        this.baseConfuseResist = other.baseConfuseResist;
    }

    /**
     * Reads one unit record in a fixed field order, so any change to the order shifts every later
     * field. Several shorts are read and discarded to step over their positions. On an
     * IOException, reading stops and the fields not yet reached keep their old values.
     */
    public void readFrom(DataInputStream stream) {
        try {
            this.name = stream.readUTF();
            this.title = stream.readUTF();
            this.kind = stream.readShort();
            stream.readShort();
            this.baseMinAttack = stream.readInt();
            this.baseMaxAttack = stream.readInt();
            this.baseDefense = stream.readInt();
            this.baseAgility = stream.readInt();
            this.baseLuck = stream.readInt();
            this.baseMaxHp = stream.readInt();
            stream.readShort();
            this.baseHitRate = stream.readShort();
            this.baseArmor = stream.readShort();
            this.defenseFactor = stream.readShort();
            stream.readShort();
            stream.readShort();
            this.baseFreezeResist = stream.readShort();
            this.hpDelta = stream.readShort();
            this.attackDelta = stream.readShort();
            this.baseBurnResist = stream.readShort();
            this.pendingLuck = stream.readShort();
            this.pendingHpBonus = stream.readShort();
            this.baseConfuseResist = stream.readShort();
            this.baseSkill1 = stream.readShort();
            this.baseSkill2 = stream.readShort();
            this.startLevel = stream.readShort();
            this.level = this.startLevel;
            this.exp = stream.readUnsignedShort();
            this.animationName = stream.readUTF();
            this.imageMode = stream.readShort();
            this.extraText = stream.readUTF();
            this.tier = stream.readShort();
            this.rank = stream.readShort();
            this.width = stream.readShort();
            this.height = stream.readShort();
            // A short count followed by that many skill codes, which beginRound scans each round.
            this.skillCodes = new short[stream.readShort()];
            for (int i = 0; i < this.skillCodes.length; i++) {
                this.skillCodes[i] = stream.readShort();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Copies the base tier into the current tier. It sets only the caps of hp, mp and anger, not
     * the values themselves.
     */
    public void resetMaxStats() {
        this.maxHp = this.baseMaxHp;
        this.maxMp = this.baseMaxMp;
        this.maxAnger = this.baseMaxAnger;
        this.minAttack = this.baseMinAttack;
        this.maxAttack = this.baseMaxAttack;
        this.defense = this.baseDefense;
        this.agility = this.baseAgility;
        this.luck = this.baseLuck;
        this.hitRate = this.baseHitRate;
        this.armor = this.baseArmor;
        this.angerDelta = this.hpDelta;
        this.speedDelta = this.attackDelta;
        this.freezeResist = this.baseFreezeResist;
        this.pendingSpeed = this.pendingLuck;
        this.pendingAnger = this.pendingHpBonus;
        this.burnResist = this.baseBurnResist;
        this.effectiveSkill1 = this.baseSkill1;
        this.effectiveSkill2 = this.baseSkill2;
        this.confuseResist = this.baseConfuseResist;
    }

    /**
     * Copies current values into effective ones. applyBuffs rebuilds attack and defense each
     * round, and performHit recomputes effectiveHitRate on every hit; the other effective values
     * stay until the next sync.
     */
    public void syncEffectiveStats() {
        this.effectiveMinAttack = this.minAttack;
        this.effectiveMaxAttack = this.maxAttack;
        this.effectiveDefense = this.defense;
        this.effectiveAgility = this.agility;
        this.effectiveLuck = this.luck;
        this.effectiveHitRate = this.hitRate;
        this.effectiveArmor = this.armor;
        this.mpDelta = this.angerDelta;
        this.defenseDelta = this.speedDelta;
        this.effectiveFreezeResist = this.freezeResist;
        this.pendingDefense = this.pendingSpeed;
        this.pendingMpBonus = this.pendingAnger;
        this.effectiveBurnResist = this.burnResist;
        this.skill1 = this.effectiveSkill1;
        this.skill2 = this.effectiveSkill2;
        this.effectiveConfuseResist = this.confuseResist;
    }

    /**
     * Revives, fully heals and clears statuses before a battle, leaving anger as it was. A
     * buffTurns of -1 means no buff, and applyBuffs treats it like 0.
     */
    public void resetForBattle() {
        this.alive = true;
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.buffTurns = (short) -1;
        this.confusedTurns = (short) 0;
        this.frozenTurns = (short) 0;
        this.burnTurns = (short) 0;
        syncEffectiveStats();
    }

    public void refreshStats() {
        resetMaxStats();
        syncEffectiveStats();
    }

    /**
     * condition is a bitmask of requirements: bit 2 needs the unit alive, 4 not confused, 8 not
     * burning and 16 not frozen. For example, condition 18 fails on a living frozen unit, and
     * condition 0 always passes.
     */
    public boolean canUseAction(int condition) {
        if (!this.alive && (condition & 2) != 0) {
            return false;
        }
        if (this.confusedTurns > 0 && (condition & 4) != 0) {
            return false;
        }
        if (this.burnTurns > 0 && (condition & 8) != 0) {
            return false;
        }
        if (this.frozenTurns <= 0 || (condition & 16) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Resets per-round state for a living unit; dead units keep their previous flags. Skill codes
     * are scanned after the flags are cleared, and applyBuffs runs last so the round starts from
     * fresh effective stats.
     */
    public void beginRound() {
        if (this.alive) {
            this.turnEnded = false;
            this.isTargeted = false;
            this.hasActed = false;
            setAnimation(0);
            for (int i = 0; i < this.critFlags.length; i++) {
                this.critFlags[i] = false;
            }
            this.turnCountdown = (byte) 0;
            this.hasSpecialAbility = false;
            this.isMultiTarget = false;
            this.hasWeaponBonus = false;
            this.isEnhanced = false;
            this.attackCount = 0;
            this.hasItemUse = false;
            // When several hit-count codes are present, the last one in skillCodes wins, because
            // each simply overwrites attackCount.
            for (int i = 0; i < this.skillCodes.length; i++) {
                if (this.skillCodes[i] == (short) 42) {
                    this.turnCountdown = (byte) 2;
                }
                if (this.skillCodes[i] == (short) 37) {
                    this.isMultiTarget = true;
                }
                if (this.skillCodes[i] == (short) 41) {
                    this.hasSpecialAbility = true;
                }
                if (this.skillCodes[i] == (short) 40) {
                    this.hasWeaponBonus = true;
                }
                if (this.skillCodes[i] == (short) 39) {
                    this.isEnhanced = true;
                }
                if (this.skillCodes[i] == (short) 38) {
                    this.attackCount = 2;
                }
                if (this.skillCodes[i] == (short) 43) {
                    this.attackCount = 3;
                }
                if (this.skillCodes[i] == (short) 44) {
                    this.attackCount = 4;
                }
                if (this.skillCodes[i] == (short) 1) {
                    this.hasItemUse = true;
                }
            }
            // Rewinding both ring indexes drops any numbers still floating from the previous
            // round.
            this.damageWriteIndex = 0;
            this.damageReadIndex = 0;
            applyBuffs();
        }
    }

    /**
     * Returns the action code that handleAction dispatches: -1 cancel, 0 attack, 1 item, 2 skill,
     * 3 flee, 5 pass, and 6 or 7 for quick items.
     */
    public abstract int chooseAction(boolean auto);

    public abstract LevelHeader chooseSkill(boolean auto);

    public abstract LevelHeader chooseItem(Army team, boolean auto);

    /**
     * Only set 2 is checked; any other set passes. For each resource, the value after the skill's
     * flat and percentage change must stay at or above zero, and a failure leaves its message in
     * lastMessage. For example, hp 100 with hpCost -30 and hpCostPercent -50 gives 100 - 30 - 50 =
     * 20, which passes. MP subtracts mpCost, as useSkill charges it.
     */
    public boolean canUse(int set, LevelHeader skill) {
        if (set == 2) {
            if (this.hp + skill.hpCost + (skill.hpCostPercent * this.hp) / 100 < 0) {
                this.lastMessage = "\u751f\u547d\u4e0d\u8db3";
                return false;
            }
            if (this.mp - skill.mpCost + (skill.mpCostPercent * this.mp) / 100 < 0) {
                this.lastMessage = "\u9b54\u6cd5\u4e0d\u8db3";
                return false;
            }
            if (this.anger + skill.angerCost + (skill.angerCostPercent * this.anger) / 100 < 0) {
                this.lastMessage = "\u6012\u6c14\u4e0d\u8db3";
                if (!GameState.tripleAngerEnabled) {
                    this.lastMessage = "\u6012\u6c14\u4e0d\u8db3|\u63a8\u8350\u5f00\u901a\u4e09\u500d\u6012\u6c14|\u6240\u5411\u62ab\u9761\u5a01\u731b\u65e0\u654c";
                }
                return false;
            }
        }
        return true;
    }

    /**
     * targetMode picks the side and the count. Modes 0 to 2 use the own team and 3 to 5 the enemy
     * team; 0 and 3 pick one unit, 1 and 4 pick skill.targetCount, and 2 and 5 take the whole team
     * with automatic picking. Items come through here too.
     */
    public BattleUnit[] selectTargets(Army ownTeam, Army enemyTeam, boolean auto, LevelHeader skill) {
        Army targetTeam = null;
        int count = 1;
        switch (skill.targetMode) {
            case 0:
                targetTeam = ownTeam;
                count = 1;
                break;
            case 1:
                targetTeam = ownTeam;
                count = skill.targetCount;
                break;
            case 2:
                targetTeam = ownTeam;
                count = ownTeam.units.length;
                auto = true;
                break;
            case 3:
                targetTeam = enemyTeam;
                count = 1;
                break;
            case 4:
                targetTeam = enemyTeam;
                count = skill.targetCount;
                break;
            case 5:
                targetTeam = enemyTeam;
                count = enemyTeam.units.length;
                auto = true;
                break;
            default:
                break;
        }
        // Flag bit 2, the same bit canUseAction uses for its alive check, is left out for reviving
        // records.
        int flags = 0;
        if (!skill.revives) {
            flags |= 2;
        }
        if (auto) {
            return targetTeam.pickTargets(flags, null, count);
        }
        return targetTeam.findTargets(flags, null, count);
    }

    /**
     * Chooses a skill and targets, pays the costs, plays the cast, and then applies damage or
     * buffs. Nothing is charged until targets are confirmed, so backing out of either choice is
     * free. Damage skills only store their numbers during the cast; HP changes come at the end,
     * after the hit animation.
     */
    public boolean useSkill(Army ownTeam, Army enemyTeam, boolean auto) {
        CharacterPanel.setMessage("选择技能");
        LevelHeader skill = chooseSkill(auto);
        if (skill == null) {
            return false;
        }
        BattleUnit[] targets = selectTargets(ownTeam, enemyTeam, auto, skill);
        if (targets == null) {
            return false;
        }
        if (targets.length <= 0) {
            return false;
        }
        // Costs are signed changes plus a percentage of the current value. For example, mp 200
        // with mpCostPercent -10 and mpCost 30 changes mp by -20 - 30 = -50, and gainMp clamps the
        // result.
        if (!(skill.hpCostPercent == 0 && skill.hpCost == 0)) {
            gainHp(((skill.hpCostPercent * this.hp) / 100) + skill.hpCost);
        }
        gainMp(((skill.mpCostPercent * this.mp) / 100) - skill.mpCost);
        gainAnger(((skill.angerCostPercent * this.anger) / 100) + skill.angerCost);
        CharacterPanel.setMessage("使用技能" + skill.name);
        for (BattleUnit target : targets) {
            target.isTargeted = false;
        }
        if (skill.kind == 0) {
            setAnimation(7);
        } else {
            setAnimation(7);
        }
        playActionAnim(skill.castAnim);
        CharacterPanel.redrawFrames(this.avatar.frameCount() / 2);
        // effectPhase 2 stages the screen (blackout, hiding units, recentering) before damage is
        // rolled, and phase 1 stages it after the hit delay.
        if (skill.effectPhase == 2) {
            applySkillEffects(skill, ownTeam, enemyTeam, targets[0]);
        }
        if (skill.kind == 0) {
            // A critical happens when TextUtil.random(9999) falls below effectiveLuck, so luck
            // acts as a chance out of about ten thousand.
            boolean isCritical = TextUtil.random(9999) < this.effectiveLuck;
            // A critical adds effectiveMaxAttack plus half of effectiveMinAttack when
            // hasWeaponBonus is set. For example, with min 50 and max 100 the roll gains 100 + 25.
            int damage = TextUtil.random(this.effectiveMinAttack, this.effectiveMaxAttack) + (isCritical ? this.effectiveMaxAttack + (this.hasWeaponBonus ? this.effectiveMinAttack : 0) / 2 : 0);
            // damagePercent scales on top of 100%: a roll of 200 with damagePercent 50 becomes 200
            // * 150 / 100 = 300.
            damage = (damage * (skill.damagePercent + 100)) / 100;
            // The bonus grows with missing HP: with maxHp 1000 and hp 250, damage 300 gains 300 *
            // 750 / 1000 = 225, for 525.
            if (this.isEnhanced) {
                damage += (damage * (this.maxHp - this.hp)) / this.maxHp;
            }
            // One damage value is shared by all targets, and applySkillHit reduces it separately
            // for each one.
            for (BattleUnit target : targets) {
                applySkillHit(target, damage, isCritical, skill);
            }
        } else if (skill.kind == 1) {
            CharacterPanel.redrawFrames(this.actionSprite.frameCount() / 2);
            for (BattleUnit target : targets) {
                target.applyBuffSkill(skill);
                target.playActionAnim(skill.hitAnim);
            }
        }
        // Later timings use the first target's action sprite length: the hit delay passes, and
        // then the remaining animTotal - hitDelay frames cover flash and shake.
        int animTotal = targets[0].actionSprite.frameCount();
        CharacterPanel.redrawFrames(skill.hitDelay);
        if (skill.effectPhase == 1) {
            applySkillEffects(skill, ownTeam, enemyTeam, targets[0]);
        }
        if (skill.shakeMode == 1) {
            CharacterPanel.startShake(true, false);
        } else if (skill.shakeMode == 2) {
            CharacterPanel.startShake(false, true);
        } else if (skill.shakeMode == 3) {
            CharacterPanel.startShake(true, true);
        }
        if (skill.flashMode == 1) {
            CharacterPanel.startFlash(animTotal - skill.hitDelay, 16711680);
        } else if (skill.flashMode == 2) {
            CharacterPanel.startFlash(animTotal - skill.hitDelay, 16777215);
        }
        CharacterPanel.redrawFrames(animTotal - skill.hitDelay);
        // applySkillHit stored each number without advancing the target's write index, so this
        // reads the same slot, and applyDamage applies it and then advances.
        if (skill.kind == 0) {
            for (BattleUnit target : targets) {
                target.applyDamage(this, target.damageNumbers[target.damageWriteIndex]);
                target.onAfterAttack(enemyTeam, ownTeam, this);
            }
        }
        CharacterPanel.setBlackout(false);
        Battle.instance.resetUnits();
        return true;
    }

    /**
     * Uses one item from the party inventory. forceItem looks up the id already in selectedItemId
     * among getItems with the filter {0, 4, 5}; otherwise chooseItem asks. Returning
     * item.consumesTurn lets a free item leave handleAction choosing again in the same turn.
     */
    public boolean useItem(Army ownTeam, Army enemyTeam, boolean auto, boolean forceItem) {
        LevelHeader item = null;
        BattleUnit[] targets;
        if (forceItem) {
            CharacterPanel.setMessage("选择用药对象");
            LevelHeader[] items = GameState.party.getItems(new int[]{0, 4, 5}, true);
            for (int i = 0; i < items.length; i++) {
                if (items[i].id == GameState.party.selectedItemId) {
                    item = items[i];
                    break;
                }
            }
        } else {
            CharacterPanel.setMessage("选择物品");
            item = chooseItem(ownTeam, auto);
        }
        // This is also null when the quick-slot id is no longer in the inventory.
        if (item == null) {
            return false;
        }
        CharacterPanel.setMessage("使用物品" + item.name);
        // Escape items skip targeting and are refused under battle flag bit 4. Otherwise
        // applyItemEffect runs on the own team, and for a kind 4 item it sets the team's finished
        // flag, which takeTurn checks.
        if (item.isEscape) {
            if ((Battle.battleFlags & 4) != 0) {
                CharacterPanel.drawMessageBox(GameState.graphics, "不允许逃跑", -1, 3);
                return false;
            }
            applyItemEffect(ownTeam, item);
            GameState.party.removeItem(item.id, 1);
            setAnimation(4);
            playActionAnim(9);
            CharacterPanel.redrawFrames(this.actionSprite.frameCount() / 2);
            setAnimation(0);
            CharacterPanel.redrawFrames(2);
            return true;
        }
        targets = selectTargets(ownTeam, enemyTeam, auto, item);
        if (targets == null) {
            return false;
        }
        if (targets.length == 0) {
            return false;
        }
        // The item is removed only after targets are confirmed, so cancelling the target choice
        // keeps it.
        GameState.party.removeItem(item.id, 1);
        setAnimation(4);
        for (BattleUnit target : targets) {
            if (item.hpPercent > 0 || item.hpAmount > 0) {
                target.damageTimers[target.damageWriteIndex] = 15;
                target.resetDamageNumber();
            }
            target.applyItemEffect(ownTeam, item);
            target.playActionAnim(12);
        }
        waitForAnimations(targets);
        return item.consumesTurn;
    }

    /**
     * Opens the buy menu for the first configured flee item and returns false, so handleAction
     * asks for another action. The cast to Hero fails for any other subclass.
     */
    public boolean flee(Army ownTeam) {
        CharacterPanel.showBuyMenu((Hero) this, new LevelHeader[]{CharacterData.loadRecord(1, GameState.fleeItems[0][1])});
        return false;
    }

    /**
     * Draws the unit and advances its sprites and floating numbers, so timers count down only as
     * paint runs. The aura loops only while isTargeted is set.
     */
    public void paint(Graphics g) {
        if (this.avatar.visible && this.avatar.active) {
            this.avatar.paint(g, 0, 0);
        }
        if (this.isTargeted) {
            this.auraSprite.visible = true;
            this.auraSprite.active = true;
            this.auraSprite.looping = true;
            this.auraSprite.paint(g, 0, 0);
            this.auraSprite.nextFrame();
        } else {
            this.auraSprite.visible = false;
            this.auraSprite.active = false;
        }
        if (this.actionSprite.visible) {
            this.actionSprite.paint(g, 0, 0);
            this.actionSprite.nextFrame();
        }
        // Slots run from damageReadIndex up to damageWriteIndex, wrapping past slot 4: read 3 and
        // write 1 give end 6, visiting slots 3, 4 and 0. Equal indexes draw nothing.
        int end = this.damageWriteIndex;
        if (this.damageReadIndex > this.damageWriteIndex) {
            end += 5;
        }
        for (int i = this.damageReadIndex; i < end; i++) {
            int slot = i % 5;
            // A slot is drawn while its 15-frame timer runs, unless the last hit missed or the
            // number is 0; a critical gets an extra prefix character before the sign.
            if (this.damageTimers[slot] > 0 && !this.missed && this.damageNumbers[slot] != 0) {
                String text;
                if (this.critFlags[slot]) {
                    text = new StringBuffer().append("暴").append(this.damageNumbers[slot] > 0 ? '+' : '-').append(String.valueOf(Math.abs(this.damageNumbers[slot]))).toString();
                    CharacterPanel.drawDigitString(g, this.critFlags[slot] ? 1 : 1, 0, CharacterPanel.toGlyphCodes(text), this.homeX + this.damageNumberPos[slot][0], this.homeY - this.damageNumberPos[slot][1], 2);
                } else {
                    text = new StringBuffer().append(this.damageNumbers[slot] > 0 ? '+' : '-').append(String.valueOf(Math.abs(this.damageNumbers[slot]))).toString();
                    CharacterPanel.drawDigitString(g, this.critFlags[slot] ? 1 : 1, 0, CharacterPanel.toGlyphCodes(text), this.homeX + this.damageNumberPos[slot][0], this.homeY - this.damageNumberPos[slot][1], 2);
                }
                // the number drifts sideways and bounces on its baseline
                this.damageNumberPos[slot][0] += this.damageNumberPos[slot][2];
                // Each frame the vertical speed drops by 3 and the height moves by it. For
                // example, height 40 and speed 2 become speed -1 and height 39, then speed -4 and
                // height 35. Below the baseline the height is mirrored and the speeds shrink to
                // 5/6 and 3/4.
                this.damageNumberPos[slot][3] -= 3;
                this.damageNumberPos[slot][1] += this.damageNumberPos[slot][3];
                if (this.damageNumberPos[slot][1] < 0) {
                    this.damageNumberPos[slot][1] = Math.abs(this.damageNumberPos[slot][1]);
                    this.damageNumberPos[slot][3] = Math.abs((this.damageNumberPos[slot][3] * 5) / 6);
                    this.damageNumberPos[slot][2] = (this.damageNumberPos[slot][2] * 3) / 4;
                }
                this.damageTimers[slot]--;
            }
        }
        // The read index moves one slot only when exactly four slots separate read from write, for
        // example read 0 and write 4.
        if (end == (this.damageReadIndex + 5) - 1) {
            this.damageReadIndex++;
            this.damageReadIndex %= 5;
        }
        // A frozen unit's avatar holds its current frame.
        if (this.frozenTurns <= 0) {
            this.avatar.nextFrame();
        }
    }

    /**
     * Redraws until this unit's avatar finishes and no target shows an unfinished action sprite,
     * for at most four frames, and then always waits five more. Finished avatars are reset to
     * state 0.
     */
    private void waitForAnimations(BattleUnit[] targets) {
        int timeout = 0;
        boolean done = false;
        while (!done && timeout <= 3) {
            timeout++;
            CharacterPanel.redrawFrames(1);
            if (this.avatar.animationDone) {
                setAnimation(0);
                done = true;
            }
            for (BattleUnit target : targets) {
                if (target.avatar.animationDone) {
                    target.setAnimation(0);
                }
                if (target.actionSprite.visible && !target.actionSprite.animationDone) {
                    done = false;
                }
            }
        }
        CharacterPanel.redrawFrames(5);
    }

    /**
     * Applies a signed HP change and records it for display. A loss larger than
     * GameState.maxDamage replaces it. Healing past maxHp shows only what was restored: hp 90,
     * maxHp 100 and amount 30 show +10. Reaching 0 marks the unit dead.
     */
    public void gainHp(int amount) {
        this.hp += amount;
        if (-amount >= -999999999 && GameState.maxDamage <= -amount) {
            GameState.maxDamage = -amount;
        }
        if ((Battle.battleFlags & 64) != 0 && (this instanceof Companion)) {
        }
        this.damageNumbers[this.damageWriteIndex] = amount;
        if (this.hp <= 0) {
            this.hp = 0;
            this.alive = false;
        } else if (this.hp > this.maxHp) {
            this.damageNumbers[this.damageWriteIndex] -= this.hp - this.maxHp;
            this.hp = this.maxHp;
        }
        this.missed = false;
        this.damageTimers[this.damageWriteIndex] = 15;
        resetDamageNumber();
        this.damageWriteIndex++;
        this.damageWriteIndex %= 5;
    }

    /**
     * Same bookkeeping as gainHp, but with battle flag bit 64 a Companion's HP, damageCount and
     * damage record are left untouched. The number is still shown, and the death and cap checks
     * still run on the unchanged HP.
     */
    public void applyDamage(BattleUnit attacker, int amount) {
        if ((Battle.battleFlags & 64) == 0 || !(this instanceof Companion)) {
            this.damageCount++;
            this.hp += amount;
            if (-amount >= -999999999 && GameState.maxDamage <= -amount) {
                GameState.maxDamage = -amount;
            }
        }
        this.damageNumbers[this.damageWriteIndex] = amount;
        if (this.hp <= 0) {
            this.hp = 0;
            this.alive = false;
        } else if (this.hp > this.maxHp) {
            this.damageNumbers[this.damageWriteIndex] -= this.hp - this.maxHp;
            this.hp = this.maxHp;
        }
        this.missed = false;
        this.damageTimers[this.damageWriteIndex] = 15;
        resetDamageNumber();
        this.damageWriteIndex++;
        this.damageWriteIndex %= 5;
    }

    public abstract void onAfterAttack(Army ownTeam, Army enemyTeam, BattleUnit attacker);

    public void gainMp(int amount) {
        this.mp += amount;
        this.mp = TextUtil.clamp(this.mp, 0, this.maxMp);
    }

    public void gainAnger(int amount) {
        this.anger += amount;
        this.anger = TextUtil.clamp(this.anger, 0, this.maxAnger);
    }

    /**
     * Rolls at most one status, checking freeze, then burn, then confusion; the first success wins
     * and clears the other two. Each chance is the skill's percentage minus the unit's effective
     * resist, so freezeChance 30 against resist 10 succeeds when TextUtil.random(99) is below 20.
     */
    public void applyStatus(LevelHeader skill, BattleUnit attacker) {
        if (TextUtil.random(99) < skill.freezeChance - this.effectiveFreezeResist) {
            this.frozenTurns = (short) skill.freezeTurns;
            this.burnTurns = (short) 0;
            this.confusedTurns = (short) 0;
            CharacterPanel.setMessage(new StringBuffer().append(this.name).append("冰冻").append(this.frozenTurns).append("回合").toString());
        } else if (TextUtil.random(99) < skill.burnChance - this.effectiveBurnResist) {
            // Records the per-turn burn value at the moment of infliction, using the same product
            // that takeTurn applies.
            this.burnDamage = this.defenseFactor * this.defense * this.attackMultiplier;
            this.burnTurns = (short) skill.burnTurns;
            this.confusedTurns = (short) 0;
            this.frozenTurns = (short) 0;
            CharacterPanel.setMessage(new StringBuffer().append(this.name).append("灼烧").append(this.burnTurns).append("回合").toString());
        } else if (TextUtil.random(99) < skill.confuseChance - this.effectiveConfuseResist) {
            this.confusedTurns = (short) skill.confuseTurns;
            this.burnTurns = (short) 0;
            this.frozenTurns = (short) 0;
            CharacterPanel.setMessage(new StringBuffer().append(this.name).append("混乱").append(this.confusedTurns).append("回合").toString());
        }
    }

    /**
     * Performs a normal attack: auto mode picks one enemy, and the player may pick two with
     * isMultiTarget. It returns false only when selection returns null, which makes handleAction
     * ask again; an empty selection still ends the action.
     */
    public boolean attackTargets(Army ownTeam, Army enemyTeam, boolean auto) {
        BattleUnit[] targets;
        boolean isCritical;
        CharacterPanel.setMessage("选择被打的对象");
        if (auto) {
            targets = enemyTeam.pickTargets(2, this, 1);
        } else {
            targets = enemyTeam.findTargets(2, this, this.isMultiTarget ? 2 : 1);
        }
        if (targets == null) {
            return false;
        }
        if (targets.length > 0) {
            CharacterPanel.setMessage(new StringBuffer().append(this.name).append("开始攻击").toString());
            boolean dir = this.avatar.flipX;
            // A confused unit closer to the screen centre than its target flips its avatar so it
            // faces the target; the original facing is restored after the attack.
            if (this.confusedTurns > 0) {
                int cx = Screen.width >> 1;
                if (Math.abs(this.homeX - cx) < Math.abs(targets[0].homeX - cx)) {
                    this.avatar.flipX = !this.avatar.flipX;
                }
            }
            setAnimation(8);
            this.lastX = this.homeX;
            this.lastY = this.homeY;
            // Each move starts from where the previous one ended, so multiple targets are visited
            // in turn.
            if (this.isMultiTarget) {
                for (BattleUnit target : targets) {
                    moveTowardTarget(target);
                }
            } else {
                moveTowardTarget(targets[0]);
            }
            int hitCount = 1;
            if (this.attackCount == 4) {
                hitCount = 4;
            } else if (this.attackCount == 3) {
                hitCount = 3;
            } else if (this.attackCount == 2) {
                hitCount = 2;
            }
            for (int i = 0; i < hitCount; i++) {
                int damage;
                // Each hit rolls its own critical and damage. A critical adds half of
                // effectiveMaxAttack, or all of it with hasWeaponBonus; for example, max 100 adds
                // 50, or 100 with the bonus.
                isCritical = TextUtil.random(9999) < this.effectiveLuck;
                damage = TextUtil.random(this.effectiveMinAttack, this.effectiveMaxAttack) + (isCritical ? (this.effectiveMaxAttack + (this.hasWeaponBonus ? this.effectiveMaxAttack : 0)) / 2 : 0);
                if (this.isEnhanced) {
                    damage += (damage * (this.maxHp - this.hp)) / this.maxHp;
                }
                setAnimation(isCritical ? 10 : 9);
                waitForAnimations(targets);
                if (!auto & isCritical) {
                    CharacterPanel.redrawFrames(this.avatar.frameCount() / 4);
                }
                for (BattleUnit target : targets) {
                    target.isTargeted = false;
                    performHit(target, damage, isCritical);
                }
                if (isCritical && !targets[0].missed) {
                    CharacterPanel.startFlash(3, 16711680);
                }
            }
            CharacterPanel.setMessage(null);
            if (!(this.extraText == null || this.tier != (short) 1)) {
            }
            for (BattleUnit target : targets) {
                target.onAfterAttack(enemyTeam, ownTeam, this);
            }
            this.avatar.flipX = dir;
            CharacterPanel.redrawFrames(2);
        }
        return true;
    }

    /**
     * Resolves one normal hit on a living target. The target is first marked missed with a fresh
     * display slot, so a miss shows no number; a landed hit clears the mark through applyDamage.
     */
    public void performHit(BattleUnit target, int damage, boolean isCritical) {
        if (!target.alive) {
            return;
        }
        target.missed = true;
        target.damageTimers[target.damageWriteIndex] = 15;
        target.resetDamageNumber();
        // The hit rate shifts by a third of the level gap: hitRate 90 at level 10 against level 16
        // gives 90 + (-6 / 3) = 88.
        this.effectiveHitRate = (short) (this.hitRate + ((this.level - target.level) / 3));
        if ((Battle.battleFlags & 64) != 0 && (this instanceof Companion)) {
            this.effectiveHitRate = (short) 999;
        }
        if (TextUtil.random(99) < this.effectiveHitRate) {
            // A hit that passes can still be dodged when TextUtil.random(9999) is below the
            // target's effectiveAgility, but a frozen target never dodges.
            if (this.effectiveHitRate < 9999 && TextUtil.random(9999) >= target.effectiveAgility || target.frozenTurns > 0) {
                // Armor removes a percentage, then defenseFactor times defense is subtracted, with
                // a floor of 1. For example, 200 with armor 20 gives 160, and defenseFactor 2 with
                // defense 30 leaves 100.
                int dmg = (damage * (100 - target.effectiveArmor)) / 100;
                dmg -= target.defenseFactor * target.effectiveDefense;
                if (dmg <= 0) {
                    dmg = 1;
                }
                target.critFlags[target.damageWriteIndex] = isCritical;
                target.applyDamage(this, -dmg);
                // Both attacker and target gain anger on every landed hit.
                gainAnger(GameState.hitAngerGain);
                target.gainAnger(GameState.hitAngerGain);
                target.setAnimation(2);
            } else {
                target.setAnimation(3);
                CharacterPanel.setMessage(new StringBuffer().append(target.name).append("躲过攻击").toString());
            }
        } else {
            target.setAnimation(3);
        }
    }

    /**
     * Seeds the write slot's motion: it starts at the unit's height above homeY with no x offset,
     * a small random sideways speed around 0, and a small upward speed.
     */
    private void resetDamageNumber() {
        this.damageNumberPos[this.damageWriteIndex][0] = 0;
        this.damageNumberPos[this.damageWriteIndex][1] = this.height;
        this.damageNumberPos[this.damageWriteIndex][2] = TextUtil.random(0, 6) - 3;
        this.damageNumberPos[this.damageWriteIndex][3] = TextUtil.random(1, 2);
    }

    /**
     * Uses the same reduction as performHit but with no hit or dodge roll, and it only stores the
     * number for useSkill to apply later. applyStatus is rolled right away, before any HP change.
     */
    public void applySkillHit(BattleUnit target, int baseDamage, boolean isCritical, LevelHeader skill) {
        target.playActionAnim(skill.hitAnim);
        int damage = (baseDamage * (100 - target.effectiveArmor)) / 100;
        damage -= target.defenseFactor * target.effectiveDefense;
        if (damage <= 0) {
            damage = 1;
        }
        target.critFlags[target.damageWriteIndex] = isCritical;
        target.damageNumbers[target.damageWriteIndex] = -damage;
        target.applyStatus(skill, this);
    }

    public abstract void setAnimation(int state);

    /**
     * Types 3 and 11 are drawn two thirds and one third of the unit's height above the avatar;
     * other types are drawn at the avatar.
     */
    public void playActionAnim(int actionType) {
        switch (actionType) {
            case 3:
                this.actionSprite.playAnimation(actionType, true, true, false, false, this.avatar.x, this.avatar.y - ((this.height * 2) / 3));
                break;
            case 11:
                this.actionSprite.playAnimation(actionType, true, true, false, false, this.avatar.x, this.avatar.y - ((this.height * 1) / 3));
                break;
            default:
                this.actionSprite.playAnimation(actionType, true, true, false, false, this.avatar.x, this.avatar.y);
                break;
        }
    }

    /**
     * Blacks out the screen when asked, hides the caster's team except the caster and the
     * defenders except the target, and recenters both units when the skill says so.
     */
    public void applySkillEffects(LevelHeader skill, Army attackerTeam, Army defenderTeam, BattleUnit target) {
        CharacterPanel.setBlackout(skill.blackout);
        if (skill.highlightCaster) {
            for (BattleUnit unit : attackerTeam.units) {
                unit.avatar.setVisible(false);
            }
            this.avatar.setVisible(true);
        }
        if (skill.highlightTarget) {
            for (BattleUnit unit : defenderTeam.units) {
                unit.avatar.setVisible(false);
            }
            if (skill.recenter) {
                target.resetPosition();
            }
            target.avatar.setVisible(true);
        }
        if (skill.recenter) {
            resetPosition();
        }
    }

    /**
     * Revives the unit first when the skill revives, then starts a buff if buffTurns is positive.
     * Regen is a percentage of the cap plus a flat amount: maxHp 500, hpRegenPercent 10 and
     * hpRegen 20 give 70 per round. The immediate applyBuffs call uses one turn, so a 3-turn buff
     * has 2 left.
     */
    public void applyBuffSkill(LevelHeader skill) {
        if (skill.revives) {
            this.alive = true;
            this.buffTurns = (short) -1;
            this.confusedTurns = (short) 0;
            this.frozenTurns = (short) 0;
            this.burnTurns = (short) 0;
        }
        if (skill.buffTurns > 0) {
            this.buffTurns = (short) skill.buffTurns;
            this.defenseBonus = (this.defense * skill.defenseBuffPercent) / 100;
            this.maxAttackBonus = (this.maxAttack * skill.attackBuffPercent) / 100;
            this.minAttackBonus = (this.minAttack * skill.attackBuffPercent) / 100;
            this.hpRegen = ((this.maxHp * skill.hpRegenPercent) / 100) + skill.hpRegen;
            this.mpRegen = ((this.maxMp * skill.mpRegenPercent) / 100) + skill.mpRegen;
            applyBuffs();
        }
    }

    /**
     * Steps toward the target until the two units' edges meet: dx 100 with widths 40 and 20 gives
     * an offset of 100 - 20 - 10 = 70.
     */
    public void moveTowardTarget(BattleUnit target) {
        if (target != null) {
            int dx = target.homeX - this.lastX;
            int dy = target.homeY - this.lastY;
            int sign = dx > 0 ? 1 : -1;
            int tx = ((Math.abs(dx) - (target.width / 2)) - (this.width / 2)) * sign;
            int ty = dy;
            int stepX = tx >> 1;
            int stepY = ty >> 1;
            // Three frames at zero, half and full offset; the shift rounds down and the clamp
            // keeps each step between 0 and the offset, so an offset of 71 gives 0, 35 and 70.
            for (int i = 0; i < 3; i++) {
                this.avatar.x = this.lastX + TextUtil.clamp(stepX * i, Math.min(0, tx), Math.max(0, tx));
                this.avatar.y = (this.lastY + TextUtil.clamp(stepY * i, Math.min(0, ty), Math.max(0, ty))) + 1;
                CharacterPanel.redrawFrames(1);
            }
            this.lastX = (short) this.avatar.x;
            this.lastY = (short) this.avatar.y;
        }
    }

    /**
     * Units whose home is on the left half move to a quarter of the screen width, and the others
     * move to the mirrored point; both go to three fifths of the height.
     */
    private void resetPosition() {
        int defaultX = Screen.width / 4;
        int defaultY = (Screen.height * 3) / 5;
        if (this.homeX < (Screen.width / 2)) {
            this.avatar.x = defaultX;
            this.avatar.y = defaultY;
            this.actionSprite.x = this.avatar.x;
            this.actionSprite.y = this.avatar.y;
            return;
        }
        this.avatar.x = Screen.width - defaultX;
        this.avatar.y = defaultY;
        this.actionSprite.x = this.avatar.x;
        this.actionSprite.y = this.avatar.y;
    }

    /**
     * Kind 0 restores by a percentage of each cap plus a flat amount, and kind 4 cures statuses
     * and handles escape; other kinds do nothing.
     */
    public void applyItemEffect(Army army, LevelHeader item) {
        switch (item.kind) {
            case 0:
                gainHp(((item.hpPercent * this.maxHp) / 100) + item.hpAmount);
                gainMp(((item.mpPercent * this.maxMp) / 100) + item.mpAmount);
                gainAnger(((item.angerPercent * this.maxAnger) / 100) + item.angerAmount);
                if (item.revives) {
                    this.alive = true;
                    this.buffTurns = (short) -1;
                    this.confusedTurns = (short) 0;
                    this.frozenTurns = (short) 0;
                    this.burnTurns = (short) 0;
                    // A reviving item that costs no turn clears turnEnded on every unit of the
                    // army, including units that have already acted.
                    if (!item.consumesTurn && army.units != null) {
                        for (BattleUnit unit : army.units) {
                            unit.turnEnded = false;
                        }
                    }
                }
                break;
            case 4:
                if (item.curesFreeze) {
                    this.frozenTurns = (short) 0;
                }
                if (item.curesBurn) {
                    this.burnTurns = (short) 0;
                }
                if (item.curesConfusion) {
                    this.confusedTurns = (short) 0;
                }
                if (item.isEscape) {
                    army.finished = true;
                }
                break;
            default:
                break;
        }
    }
}
