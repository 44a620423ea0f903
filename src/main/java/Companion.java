import java.io.DataInputStream;
import java.io.IOException;

public class Companion extends BattleUnit {
	public int moveCost;
	public short tier2;
	public short[] targetIds;
	public short[] buffIds;
	public short[] attackIds;
	public short[] healIds;
	public short[] passiveIds;
	public short chosenSkillId = 0;

	public Companion() {
	}

	public Companion(Companion companion) {
		super(companion);
		moveCost = companion.moveCost;
		targetIds = TextUtil.copyArray(companion.targetIds);
		attackIds = TextUtil.copyArray(companion.attackIds);
		buffIds = TextUtil.copyArray(companion.buffIds);
		healIds = TextUtil.copyArray(companion.healIds);
		passiveIds = TextUtil.copyArray(companion.passiveIds);
	}

	public void onAfterAttack(Army army, Army army1, BattleUnit originUnit) {
		if (this.hp > 0)
			return;
		
		avatar.setVisible(false);
		playActionAnim(1);
		if (army1 == GameState.party) {
			if (originUnit instanceof Hero)
				GameState.party.addRewards(this, (Hero) originUnit);
			else
				GameState.party.addRewards(this, null);
		}
	}

	public void readFrom(DataInputStream dis) {
		super.readFrom(dis);
		if ((Battle.battleFlags & 0x40) != 0) {
			baseMaxAttack *= 10;
			baseMinAttack *= 10;
		}
		baseMaxMp = level * 20 + 140;
		baseMaxAnger = 100;
		try {
			moveCost = dis.readShort();
			tier2 = dis.readShort();
			targetIds = new short[dis.readShort()];
			for (int i = 0; i < targetIds.length; i++)
				targetIds[i] = dis.readShort();

			attackIds = new short[dis.readShort()];
			for (int j = 0; j < attackIds.length; j++)
				attackIds[j] = dis.readShort();

			buffIds = new short[dis.readShort()];
			for (int k = 0; k < buffIds.length; k++)
				buffIds[k] = dis.readShort();

			healIds = new short[dis.readShort()];
			for (int l = 0; l < healIds.length; l++)
				healIds[l] = dis.readShort();

			passiveIds = new short[dis.readShort()];
			for (int i1 = 0; i1 < passiveIds.length; i1++)
				passiveIds[i1] = dis.readShort();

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

	public int chooseAction(boolean isLocalPlayer) {
		if (isLocalPlayer) {
			if (passiveIds.length > 0) {
				for (int j = 0; j < passiveIds.length; j++) {
					if ((TextUtil.random(99) < passiveIds[j] || (Battle.battleFlags & 0x40) != 0) && canUse(2, CharacterData.loadRecord(2, skillCodes[j]))) {
						chosenSkillId = skillCodes[j];
						return 2;
					}
				}

			}
			boolean flag = (kind == 9) | (kind == 10) | (kind == 11) ;
			return flag ? 2 : 0;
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

	public LevelHeader chooseSkill(boolean random) {
		return CharacterData.loadRecord(2, chosenSkillId);
	}

	public LevelHeader chooseItem(Army army, boolean random) {
		return null;
	}
}
