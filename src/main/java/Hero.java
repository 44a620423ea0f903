/*
 * Models a player character whose stats are rebuilt in layers: resetMaxStats adds permanent
 * bonuses, level-based armor, equipped records, kind 2 skills and finally set bonuses to the base
 * values. addExp walks the GameState.levelExp table, grows base stats and may teach skills through
 * learnSkill, which reports via lastMessage. equipItem and restore rebuild set membership with
 * clearSetFlags and countSets before refreshStats, so counts never carry over from an old loadout.
 * save and restore share one field sequence.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

//user data
public class Hero extends BattleUnit {
	public final int stateVersion = 1;

	public boolean inBattle;
	private short mood;
	public short rank2;
	public short growthMp;
	public short growthMinAttack;
	public short growthMaxAttack;
	public short growthAgility;
	public short growthDefense;
	public short growthHp;
	public short growthAnger;
	public short growthLuck;

	public int bonusHp = 0; // 额外血量成长
	public int bonusMp = 0;
	public int bonusAnger = 0;
	public int bonusMinAttack = 0;
	public int bonusMaxAttack = 0;
	public int bonusDefense = 0;
	public int bonusAgility = 0;
	public int bonusLuck = 0;
	public int pendingExp = 0;
	public int bonusLevels = 0;
	/**
	 * This field hides the base-class kind; the level-skill lookup and showGrowth in addExp use
	 * super.kind instead.
	 */
	public int kind;

	/**
	 * -1 marks an empty slot; readFrom creates 16 empty slots, while restore takes the length from
	 * the save.
	 */
	public short[] equipIds;// 身上当前装备
	public short passiveSkillCount = 0;
	/**
	 * Per-slot flags and a piece count for GameState.equipSets[0]; the B to E pairs cover sets 1
	 * to 4. countSets indexes these arrays by slot, so equipIds must stay within 16 slots.
	 */
	public boolean slotInSetA[] = new boolean[16];
	public byte setCountA;
	public boolean slotInSetB[] = new boolean[16];
	public byte setCountB;
	public boolean slotInSetC[] = new boolean[16];
	public byte setCountC;
	public boolean slotInSetD[] = new boolean[16];
	public byte setCountD;
	public boolean slotInSetE[] = new boolean[16];
	public byte setCountE;

	public void onAfterAttack(Army ownTeam, Army enemyTeam, BattleUnit attacker) {
		if (hp > 0)
			return;
		setAnimation(6);
	}

	/**
	 * Levels up while exp covers levelExp[level], subtracting each cost. Example: level 3, exp 0,
	 * levelExp[3] = 100, levelExp[4] = 150; gaining 260 gives exp 160 at level 4, then exp 10 at
	 * level 5, stopping there if levelExp[5] exceeds 10. Dead heroes and heroes at the last table
	 * index gain nothing.
	 */
	public void addExp(int amount) {
		if (!alive || level >= GameState.levelExp.length - 1)
			return;
		exp += amount;
		StringBuffer infoString = new StringBuffer();
		int[] oldStatsSnapshot = getStatsSnapshot();
		int oldLevel = level;
		do {
			if (exp < GameState.levelExp[level])
				break;
			// Until GameState.levelCapLifted is set, reaching levelCap stops levelling and shows
			// panel 4, keeping the surplus exp.
			boolean levelCapped = level >= GameState.levelCap;
			if (levelCapped & !GameState.levelCapLifted) {
				CharacterPanel.selectItem(GameState.graphics, 4);
				if (level < GameState.levelCap)
					continue;
				break;
			}
			exp -= GameState.levelExp[level];
			level++;
			// The last table index applies no growth and pins exp to the final table entry.
			if (level < GameState.levelExp.length - 1) {
				applyLevelGrowth();
				refreshStats();
				resetForBattle();
				short skillId = GameState.levelSkills[super.kind][level];
				if (skillId != -1) {
					learnSkill(skillId);
					// Each learnSkill outcome left in lastMessage is collected, '|'-separated, for
					// the level-up dialog.
					infoString.append(lastMessage);
					infoString.append('|');
				}
			} else {
				exp = GameState.levelExp[GameState.levelExp.length - 1];
				break;
			}
		} while (true);
		if (level > oldLevel) { // 升级了
			TextUtil.playMusic(2, false);
			CharacterPanel.showPagedList(GameState.graphics, (new StringBuffer()).append(name).append("升级了").toString(), (new StringBuffer()).append(oldLevel).append("级->").append(level).append("级|").append(infoString.toString()).toString(), true);
			CharacterPanel.redrawFrames(1);
			int[] newStats = getStatsSnapshot();
			for (int i = 0; i < newStats.length; i++)
				newStats[i] = newStats[i] - oldStatsSnapshot[i];

			CharacterPanel.showGrowth(GameState.graphics, newStats, true, super.kind, true, true, this);
		}
		CharacterPanel.redrawFrames(1);
	}

	/**
	 * HP also gets a random offset from TextUtil.random(-1, 1), so equal levels can end with
	 * slightly different HP.
	 */
	public void applyLevelGrowth() {
		baseMaxHp += growthHp + TextUtil.random(-1, 1);
		baseMaxMp += growthMp;
		baseMaxAnger += growthAnger;
		baseMinAttack += growthMinAttack;
		baseMaxAttack += growthMaxAttack;
		baseDefense += growthDefense;
		baseAgility += growthAgility;
		baseLuck += growthLuck;
	}

	/**
	 * Uses the global GameState bonuses, except anger, which adds this hero's own growthAnger.
	 */
	public void applyGrowthBonus() {
		baseMaxHp += GameState.growthBonusHp;
		baseMaxMp += GameState.growthBonusMp;
		baseMaxAnger += growthAnger;
		baseMinAttack += GameState.growthBonusMinAttack;
		baseMaxAttack += GameState.growthBonusMaxAttack;
		baseDefense += GameState.growthBonusDefense;
		baseAgility += GameState.growthBonusAgility;
		baseLuck += GameState.growthBonusLuck;
	}

	/**
	 * Adds several levels of growth at once without HP randomness, e.g. growthHp 20 over 3 levels
	 * adds 60.
	 */
	public void applyGrowth(int levels) {
		baseMaxHp += levels * growthHp;
		baseMaxMp += levels * growthMp;
		baseMaxAnger += levels * growthAnger;
		baseMinAttack += levels * growthMinAttack;
		baseMaxAttack += levels * growthMaxAttack;
		baseDefense += levels * growthDefense;
		baseAgility += levels * growthAgility;
		baseLuck += levels * growthLuck;
	}

	/**
	 * Adds flat bonuses plus percentages of base values with integer division, e.g. baseMaxHp 500,
	 * maxHpPercent 10 and maxHpBonus 30 add 80. Serves both equipment and kind 2 skill records.
	 */
	private void addEquipStats(LevelHeader equip) {
		maxHp += equip.maxHpBonus + (equip.maxHpPercent * baseMaxHp) / 100;
		maxMp += equip.maxMpBonus + (equip.maxMpPercent * baseMaxMp) / 100;
		maxAnger += equip.maxAngerBonus;
		minAttack += equip.damageMin;
		maxAttack += equip.damageMax;
		defense += equip.defense;
		agility += equip.evasion;
		luck += equip.critical;
		hitRate += equip.hitBonus + equip.passiveHitBonus;
	}

	/**
	 * Order matters: base reset, permanent bonuses, armor, equipment, kind 2 skills, then set
	 * bonuses. Armor adds defenseFactor*level/10, e.g. factor 15 at level 8 adds 12.
	 */
	public void resetMaxStats() {
		super.resetMaxStats();
		maxHp += bonusHp;
		maxMp += bonusMp;
		maxAnger += bonusAnger;
		minAttack += bonusMinAttack;
		maxAttack += bonusMaxAttack;
		defense += bonusDefense;
		agility += bonusAgility;
		luck += bonusLuck;
		armor = (short) (baseArmor + (defenseFactor * level) / 10);

		int i;
		for (i = 0; i < equipIds.length; i++)
			if (equipIds[i] > -1)
				addEquipStats(CharacterData.loadRecord(0, equipIds[i]));

		for (i = 0; i < super.skillCodes.length; i++) {
			if (super.skillCodes[i] > -1) {
				LevelHeader skill = CharacterData.loadRecord(2, super.skillCodes[i]);
				if (skill.kind == 2)
					addEquipStats(skill);
			}
		}

		applySetBonuses();
	}

	// 套装加成
	private void applySetBonuses() {
		applySetA();
		applySetB();
		applySetC();
		applySetD();
		applySetE();
	}

	// 第五套装加成
	private void applySetE() {
		// Only a count of exactly 2 pays off here; any other count adds nothing.
		if (setCountE == 2) {
			maxMp += 400;
		}
	}

	// 第四套装加成
	private void applySetD() {
		if (setCountD == 2) {
			maxHp += 800;
		} else if (setCountD == 3) {
			maxHp += 1200;
			defense += 60;
		}
	}

	private void applySetC() {
		// Tiers replace rather than stack: a count of 3 gives +300 attack, not 200 plus 300, and
		// counts above 5 give nothing.
		if (setCountC == 2) {
			minAttack += 200;
			maxAttack += 200;
		} else if (setCountC == 3) {
			minAttack += 300;
			maxAttack += 300;
			maxHp += 600;
		} else if (setCountC == 4) {
			minAttack += 400;
			maxAttack += 400;
			maxHp += 800;
			agility += 400;
			luck += 400;
			maxMp += 400;
		} else if (setCountC == 5) {
			minAttack += 1250;
			maxAttack += 1250;
			maxHp += 1500;
			agility += 1000;
			luck += 1000;
			maxMp += 750;
			defense += 50;
			hitRate += 5;
		}
	}

	private void applySetB() {
		if (setCountB == 2) {
			minAttack += 600;
			maxAttack += 600;
		} else if (setCountB == 3) {
			minAttack += 900;
			maxAttack += 900;
			luck += 900;
		}
	}

	private void applySetA() {
		if (setCountA == 2) {
			minAttack += 200;
			maxAttack += 200;
		} else if (setCountA == 3) {
			minAttack += 300;
			maxAttack += 300;
			maxHp += 300;
		} else if (setCountA == 4) {
			minAttack += 400;
			maxAttack += 400;
			maxHp += 400;
			agility += 400;
			luck += 400;
		}
	}

	public void resetForBattle() {
		super.resetForBattle();
		pendingExp = 0;
	}

	/**
	 * Parses the static record after the base fields; the skipped list, the id list and the
	 * closing UTF string are consumed only to advance the stream. An IOException stops parsing
	 * silently, leaving later fields unchanged.
	 */
	public void readFrom(DataInputStream dis) {
		super.readFrom(dis);
		try {
			baseMaxMp = dis.readShort();
			baseMaxAnger = dis.readShort();
			// Narrowing to byte keeps the low 8 bits as a signed value, e.g. 300 becomes 44 and
			// 200 becomes -56.
			mood = (short) (byte) dis.readShort();
			rank2 = dis.readShort();
			growthMp = dis.readShort();
			growthAnger = dis.readShort();
			growthMinAttack = dis.readShort();
			growthMaxAttack = dis.readShort();
			growthDefense = dis.readShort();
			growthAgility = dis.readShort();
			growthLuck = dis.readShort();
			growthHp = dis.readShort();
			short skippedCount = dis.readShort();
			for (int i = 0; i < skippedCount; i++)
				dis.readShort();

			equipIds = new short[16];
			for (int i = 0; i < equipIds.length; i++)
				equipIds[i] = -1;

			short[] zeros = new short[equipIds.length];
			for (int j = 0; j < zeros.length; j++)
				zeros[j] = 0;

			int[] extraIds = new int[dis.readShort()];
			for (int k = 0; k < extraIds.length; k++)
				extraIds[k] = dis.readShort();

			dis.readUTF();
		} catch (IOException ioexception) {
		}
	}

	/**
	 * restore reads these fields back in exactly this order, so changing one side alone misaligns
	 * every later field. Lengths and level are written as bytes and stats as shorts, so larger
	 * values are truncated.
	 */
	public void save(DataOutputStream dos) {
		try {
			dos.writeByte(equipIds.length);
			for (int i = 0; i < equipIds.length; i++)
				dos.writeShort(equipIds[i]);

			dos.writeByte(super.skillCodes.length);
			for (int i = 0; i < super.skillCodes.length; i++)
				dos.writeShort(super.skillCodes[i]);

			dos.writeByte(level);
			dos.writeInt(exp);
			dos.writeShort(bonusMinAttack);
			dos.writeShort(bonusMaxAttack);
			dos.writeShort(bonusDefense);
			dos.writeShort(bonusLuck);
			dos.writeShort(bonusAgility);
			dos.writeShort(bonusHp);
			dos.writeShort(bonusMp);
			dos.writeShort(bonusAnger);
			dos.writeShort(baseMaxHp);
			dos.writeShort(baseMaxMp);
			dos.writeShort(baseMaxAnger);
			dos.writeShort(baseMinAttack);
			dos.writeShort(baseMaxAttack);
			dos.writeShort(baseDefense);
			dos.writeShort(baseAgility);
			dos.writeShort(baseLuck);
			dos.writeShort(hp);
			dos.writeShort(mp);
			dos.writeShort(anger);
			dos.writeBoolean(inBattle);
		} catch (IOException ioexception) {
		}
	}

	/**
	 * Set counts are rebuilt silently and stats refreshed before hp, mp and anger are read, so the
	 * saved current values override whatever resetForBattle set; a saved hp of 0 marks the hero
	 * dead.
	 */
	public void restore(DataInputStream dis) {
		try {
			equipIds = new short[dis.readByte()];
			for (int i = 0; i < equipIds.length; i++)
				equipIds[i] = dis.readShort();

			super.skillCodes = new short[dis.readByte()];
			for (int i = 0; i < super.skillCodes.length; i++)
				super.skillCodes[i] = dis.readShort();

			level = dis.readByte();
			applyGrowth(level - startLevel);
			exp = dis.readInt();
			bonusMinAttack = dis.readShort();
			bonusMaxAttack = dis.readShort();
			bonusDefense = dis.readShort();
			bonusLuck = dis.readShort();
			bonusAgility = dis.readShort();
			bonusHp = dis.readShort();
			bonusMp = dis.readShort();
			bonusAnger = dis.readShort();
			baseMaxHp = dis.readShort();
			baseMaxMp = dis.readShort();
			baseMaxAnger = dis.readShort();
			baseMinAttack = dis.readShort();
			baseMaxAttack = dis.readShort();
			baseDefense = dis.readShort();
			baseAgility = dis.readShort();
			baseLuck = dis.readShort();
			clearSetFlags();
			countSets(false);
			refreshStats();
			resetForBattle();
			hp = dis.readShort();
			mp = dis.readShort();
			anger = dis.readShort();
			if (hp == 0)
				alive = false;
			inBattle = dis.readBoolean();
		} catch (IOException ioexception) {
		}
	}

	public int chooseAction(boolean auto) {
		if (auto)
			return 0;
		else
			return CharacterPanel.chooseOption(this);
	}

	/**
	 * A dead hero always plays animation 6; idle order 0 adds animation 5 while hp is below a
	 * third of maxHp, e.g. under 300 of 900.
	 */
	public void setAnimation(int animOrder) {
		if (!alive)
			animOrder = 6;
		switch (animOrder) {
		case 0: // '\0'
			avatar.playAnimation(animOrder, false, false, true, false, homeX, homeY);
			if (hp < maxHp / 3)
				avatar.playAnimation(5, false, false, true, false, homeX, homeY);
			break;

		case 9: // '\t'
		case 10: // '\n'
			avatar.playAnimation(animOrder, false, false, true, false, avatar.x, avatar.y);
			break;

		default:
			avatar.playAnimation(animOrder, false, false, true, false, avatar.x, avatar.y);
			break;
		}
	}

	/**
	 * Every path sets lastMessage: a known skill changes nothing; a skill whose predecessorId is
	 * known replaces it in place; otherwise skillCodes grows by one. Only the last path draws a
	 * message box, and skill 15 sets GameState.specialSkillLearned.
	 */
	public void learnSkill(int skillId) {
		LevelHeader skill = CharacterData.loadRecord(2, skillId);
		if (TextUtil.contains((short) skillId, super.skillCodes)) {
			lastMessage = (new StringBuffer()).append("已经领悟").append(skill.name).toString();
			return;
		}
		int i;
		for (i = 0; i < super.skillCodes.length; i++) {
			if (super.skillCodes[i] <= -1 || super.skillCodes[i] != skill.predecessorId)
				continue;
			lastMessage = (new StringBuffer()).append(skill.name).append("等级提升").toString();
			super.skillCodes[i] = (short) skillId;
			return;
		}

		lastMessage = (new StringBuffer()).append("习得").append(skill.name).toString();
		CharacterPanel.drawMessageBox(GameState.graphics, lastMessage, 10, 2);
		if (skill.id == 15)
			GameState.specialSkillLearned = true;
		short[] grownCodes = new short[super.skillCodes.length + 1];
		TextUtil.copyShorts(super.skillCodes, 0, grownCodes, 0, super.skillCodes.length);
		grownCodes[super.skillCodes.length] = (short) skillId;
		super.skillCodes = grownCodes;
	}

	/**
	 * Sets matching slots to -1 instead of shrinking, so other skills keep their indices for
	 * getSkill; the other loops over skillCodes skip such slots.
	 */
	public void forgetSkill(int skillId) {
		CharacterData.loadRecord(2, skillId);
		for (int i = 0; i < super.skillCodes.length; i++)
			if (super.skillCodes[i] == skillId)
				super.skillCodes[i] = -1;
	}

	/**
	 * Auto mode picks a random skill from CharacterData's filtered list; with none available, or
	 * when not auto, the panel decides.
	 */
	public LevelHeader chooseSkill(boolean auto) {
		LevelHeader[] availableSkills = CharacterData.loadRecordsFiltered(2, super.skillCodes, 12582912);
		if (auto && availableSkills.length > 0)
			return availableSkills[TextUtil.random(0, availableSkills.length - 1)];
		else
			return CharacterPanel.selectEntry(availableSkills, this, 2);
	}

	public LevelHeader[] getSkills(int types[]) {
		Vector skillVector = new Vector();
		for (int i = 0; i < super.skillCodes.length; i++)
			if (super.skillCodes[i] > -1) {
				LevelHeader skill = CharacterData.loadRecord(2, super.skillCodes[i]);
				if (TextUtil.indexOf(skill.kind, types) >= 0)
					skillVector.addElement(skill);
			}

		LevelHeader skills[] = new LevelHeader[skillVector.size()];
		for (int j = 0; j < skills.length; j++ ) {
			skills[j] = (LevelHeader) skillVector.elementAt(j);
		}
		return skills;
	}

	public LevelHeader getSkill(int index) {
		return CharacterData.loadRecord(2, super.skillCodes[index]);
	}

	/**
	 * Offers party items of kinds 0, 4 and 5, chosen at random in auto mode when any exist,
	 * otherwise through the panel.
	 */
	public LevelHeader chooseItem(Army team, boolean auto) {
		int types[] = {
			0, 4, 5
		};
		LevelHeader items[] = GameState.party.getItems(types, true);

		if (auto && items.length > 0)
			return items[TextUtil.random(0, items.length - 1)];
		else
			return CharacterPanel.selectEntry(items, this, 1);
	}

	/**
	 * Kind 3 items teach item.skillId; other items may first add the global growth bonus. Stats
	 * are refreshed either way.
	 */
	public void applyItem(BattleParty party, LevelHeader item) {
		if (item.kind != 3) { // 道具
			if (item.grantsGrowth) {
				applyGrowthBonus();
			}
			super.applyItemEffect(party, item);
		} else { // 道法秘技
			learnSkill(item.skillId); // 习得技能
		}
		refreshStats();
	}

	/**
	 * Nine values with maxAttack at both 0 and 6, -defenseFactor*defense at 3 and luck/100 at 7
	 * (250 gives 2). Callers subtract snapshots element by element, so the order must stay fixed.
	 */
	public int[] getStatsSnapshot() {
		return (new int[] {
			maxAttack, minAttack, defense, -defenseFactor * defense, maxHp, maxMp, maxAttack, luck / 100, agility
		});
	}

	public LevelHeader getEquipAt(int equipPos) {
		if (equipIds[equipPos] == -1) {
			return null;
		} else {
			LevelHeader equip = CharacterData.loadRecord(0, equipIds[equipPos]);
			return equip;
		}
	}
	
	/**
	 * Returns the stat change, or null when the new piece is refused. The old piece goes back to
	 * the inventory first, so a refusal leaves the slot empty.
	 */
	public int[] equipItem(int equipPos, LevelHeader equip) {
		int[] oldStatsSnapshot = getStatsSnapshot();
		short oldEquipId = equipIds[equipPos];
		if (oldEquipId > -1) {
			GameState.party.addEquip(oldEquipId, 1);
		}

		if (equip == null) {
			// 卸下装备
			equipIds[equipPos] = -1;
		} else {
			// 检查穿戴条件
			if (!canUse(0, equip)) {
				equipIds[equipPos] = -1;
				clearSetFlags();
				countSets(false);
				refreshStats();
				return null;
			}
			
			// 穿上装备
			equipIds[equipPos] = equip.id;
			GameState.party.removeEquip(equip.id, 1);
		}
		
		clearSetFlags();
		countSets(true);
		refreshStats();
		
		int[] newStatsSnapshot = getStatsSnapshot();
		for (int i = 0; i < oldStatsSnapshot.length; i++)
			newStatsSnapshot[i] = newStatsSnapshot[i] - oldStatsSnapshot[i];

		return newStatsSnapshot;
	}

	private void clearSetFlags() {
		this.setCountA = 0;
		this.setCountB = 0;
		this.setCountC = 0;
		this.setCountD = 0;
		this.setCountE = 0;
		for (int i = 0; i < 16; i++) {
			slotInSetA[i] = false;
			slotInSetB[i] = false;
			slotInSetC[i] = false;
			slotInSetD[i] = false;
			slotInSetE[i] = false;
		}
	}

	/**
	 * Each slot matching a member of sets 0 to 4 raises that set's count and flags the slot; the
	 * message is chosen by the new count, so each suitTexts array needs an entry for every
	 * reachable count. An id listed twice in one set counts twice.
	 */
	private void countSets(boolean showMessages) {
		for (int i = 0; i < equipIds.length; i++) {
			for (int j = 0; j < GameState.equipSets.length; j++) {
				for (int k = 0; k < GameState.equipSets[j].length; k++) {
					if(j == 0) {
						if (equipIds[i] == GameState.equipSets[j][k]) {
							this.setCountA++;
							if (showMessages)
								CharacterPanel.drawMessageBox(GameState.graphics, CharacterPanel.suitTextsA[this.setCountA], 10, 0);
							this.slotInSetA[i] = true;
						}
					}else if(j == 1) {
						if (equipIds[i] == GameState.equipSets[j][k]) {
							this.setCountB++;
							if (showMessages)
								CharacterPanel.drawMessageBox(GameState.graphics, CharacterPanel.suitTextsB[this.setCountB], 10, 0);
							this.slotInSetB[i] = true;
						}
					}else if(j == 2) {
						if (equipIds[i] == GameState.equipSets[j][k]) {
							this.setCountC++;
							if (showMessages)
								CharacterPanel.drawMessageBox(GameState.graphics, CharacterPanel.suitTextsC[this.setCountC], 10, 0);
							this.slotInSetC[i] = true;
						}
					}else if(j == 3) {
						if (equipIds[i] == GameState.equipSets[j][k]) {
							this.setCountD++;
							if (showMessages)
								CharacterPanel.drawMessageBox(GameState.graphics, CharacterPanel.suitTextsD[this.setCountD], 10, 0);
							this.slotInSetD[i] = true;
						}
					}else if(j == 4) {
						if (equipIds[i] == GameState.equipSets[j][k]) {
							this.setCountE++;
							if (showMessages)
								CharacterPanel.drawMessageBox(GameState.graphics, CharacterPanel.suitTextsE[this.setCountE], 10, 0);
							this.slotInSetE[i] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Checks null, base rules, then for set 1 the item kind: kind 3 items need the taught skill's
	 * learnLevel and kind 5 are refused; then death unless the item revives, then requiredLevel.
	 * Each refusal leaves its reason in lastMessage, and the kind 3 path also recounts
	 * passiveSkillCount.
	 */
	public boolean canUse(int set, LevelHeader item) {
		if (item == null)
			return false;
		if (!super.canUse(set, item))
			return false;
		if (set != 0) {
			if (set == 1) {
				if (item.kind == 3) {
					LevelHeader skill = CharacterData.loadRecord(2, item.skillId);
					passiveSkillCount = 0;
					for (int i = 0; i < super.skillCodes.length; i++) {
						if (super.skillCodes[i] > -1 && CharacterData.loadRecord(2, super.skillCodes[i]).kind == 2)
							passiveSkillCount++;
					}

					if (skill.learnLevel > level) {
						lastMessage = "使用级别不够";
						return false;
					}
				} else if (item.kind == 5) {
					lastMessage = "任务道具不可使用";
					return false;
				}
			}
		}
		if (!alive && ! item.revives) {
			lastMessage = "角色已经死亡";
			return false;
		}

		if (level < item.requiredLevel) {
			lastMessage = "使用级别不够";
			return false;
		} else {
			return true;
		}
	}

}
