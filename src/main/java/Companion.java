/*
 * Builds a computer-controlled battle unit from a binary record: readFrom fills stats, gold, drop
 * tables and per-skill chances, and syncEffectiveStats refills hp, mp and anger to their maxima.
 * Each turn, chooseAction rolls against skillChances and stores the winner in chosenSkillId, which
 * chooseSkill then loads, so the two must run in that order. When hp reaches zero, onAfterAttack
 * hides the avatar and, if the unit fought the player party, passes it to
 * GameState.party.addRewards.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Companion extends BattleUnit {
	public int gold;
	public short tier2;
	public short[] dropItemIds;
	public short[] dropEquipIds;
	public short[] dropItemChances;
	public short[] dropEquipChances;
	/**
	 * Indexed in step with skillCodes: entry j is the value TextUtil.random(99) must fall below
	 * for skill j to be picked, so skillCodes needs at least as many entries.
	 */
	public short[] skillChances;
	public short chosenSkillId = 0;

	public Companion() {
	}

	public Companion(Companion companion) {
		super(companion);
		gold = companion.gold;
		dropItemIds = TextUtil.copyArray(companion.dropItemIds);
		dropItemChances = TextUtil.copyArray(companion.dropItemChances);
		dropEquipIds = TextUtil.copyArray(companion.dropEquipIds);
		dropEquipChances = TextUtil.copyArray(companion.dropEquipChances);
		skillChances = TextUtil.copyArray(companion.skillChances);
	}

	public void onAfterAttack(Army ownTeam, Army enemyTeam, BattleUnit attacker) {
		if (this.hp > 0)
			return;
		
		avatar.setVisible(false);
		playActionAnim(1);
		// Rewards are given only when this unit's enemies are the player party; the killer is
		// credited only if it is a Hero, otherwise null is passed.
		if (enemyTeam == GameState.party) {
			if (attacker instanceof Hero)
				GameState.party.addRewards(this, (Hero) attacker);
			else
				GameState.party.addRewards(this, null);
		}
	}

	public void readFrom(DataInputStream dis) {
		super.readFrom(dis);
		// With bit 0x40 of Battle.battleFlags set, the attack range is multiplied by ten; max MP
		// is rebuilt from level, e.g. level 5 gives 5*20+140 = 240.
		if ((Battle.battleFlags & 0x40) != 0) {
			baseMaxAttack *= 10;
			baseMinAttack *= 10;
		}
		baseMaxMp = level * 20 + 140;
		baseMaxAnger = 100;
		try {
			gold = dis.readShort();
			tier2 = dis.readShort();
			dropItemIds = new short[dis.readShort()];
			for (int i = 0; i < dropItemIds.length; i++)
				dropItemIds[i] = dis.readShort();

			dropItemChances = new short[dis.readShort()];
			for (int j = 0; j < dropItemChances.length; j++)
				dropItemChances[j] = dis.readShort();

			dropEquipIds = new short[dis.readShort()];
			for (int k = 0; k < dropEquipIds.length; k++)
				dropEquipIds[k] = dis.readShort();

			dropEquipChances = new short[dis.readShort()];
			for (int l = 0; l < dropEquipChances.length; l++)
				dropEquipChances[l] = dis.readShort();

			skillChances = new short[dis.readShort()];
			for (int i1 = 0; i1 < skillChances.length; i1++)
				skillChances[i1] = dis.readShort();

			// Three trailing shorts are read and dropped so the stream ends at the start of the
			// next record.
			dis.readShort();
			dis.readShort();
			dis.readShort();
		} catch (IOException ioexception) {
		}
	}

	public void syncEffectiveStats() {
		super.syncEffectiveStats();
		hp = maxHp;
		mp = maxMp;
		anger = maxAnger;
	}

	public int chooseAction(boolean auto) {
		if (auto) {
			if (skillChances.length > 0) {
				for (int j = 0; j < skillChances.length; j++) {
					if ((TextUtil.random(99) < skillChances[j] || (Battle.battleFlags & 0x40) != 0) && canUse(2, CharacterData.loadRecord(2, skillCodes[j]))) {
						chosenSkillId = skillCodes[j];
						return 2;
					}
				}

			}
			// Kinds 9, 10 and 11 still return 2 when no roll succeeded, and chooseSkill then loads
			// whatever chosenSkillId already holds.
			boolean skillsOnly = (kind == 9) | (kind == 10) | (kind == 11) ;
			return skillsOnly ? 2 : 0;
		} else {
			return 0;
		}
	}

	public void setAnimation(int animOrder) {
		switch (animOrder) {
		case 0: // '\0'
			avatar.playAnimation(animOrder, false, false, true, false, homeX, homeY);
			break;

		case 5: // '\005'
			setAnimation(0);
			break;

		case 7:
			avatar.playAnimation(3, false, false, true, false, homeX, homeY);
			break;

		case 2:
			avatar.playAnimation(animOrder, true, false, false, false, homeX, homeY);
			break;

		case 9: // '\t'
		case 10: // '\n'
			avatar.playAnimation(9, false, false, false, false, avatar.x, avatar.y);
			break;

		case 4: // '\004'
		case 8: // '\b'
			avatar.playAnimation(0, true, false, false, false, avatar.x, avatar.y);
			break;

		default:
			avatar.playAnimation(animOrder, false, false, false, false, avatar.x, avatar.y);
			break;
		}
	}

	public LevelHeader chooseSkill(boolean auto) {
		return CharacterData.loadRecord(2, chosenSkillId);
	}

	public LevelHeader chooseItem(Army team, boolean auto) {
		return null;
	}
}
