import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player roster plus shared inventory. Extends {@link Army} so action
 * selection, formation placement, {@link #unitCount} and survivor queries operate
 * on whatever is currently attending battle. The roster lives separately in a
 * {@link Hero}{@code []} ({@link #members}) — the two must be kept in
 * sync manually: {@link #refreshMembers()} copies the <b>inBattle</b>
 * members into {@link Army#units}.
 *
 * Formation is expressed by reordering
 * {@link #members} so the active members occupy the leading indices.
 */
public class BattleParty extends Army {

    /** Money. */
    public int gold = 0;
    /** Parallel inventory arrays: item template id ↔ count. */
    public short[] itemIds;
    public short[] itemCounts;
    /** Parallel equipment arrays: equip template id ↔ count. */
    public short[] equipIds;
    public short[] equipCounts;

    // Spoils accumulated during a battle, granted by {@link #showRewards}.
    public short pendingGold;
    public short[] pendingItemIds;
    public short[] pendingEquipIds;

    /** Roster; reordered by swaps so the active members come first. */
    public Hero[] members;
    /** How many entries of {@link #members} are active. */
    public int memberCount;

    // Not used by this class.
    public short reserve1;
    public short reserve2;
    public short reserve3;
    public short selectedItemId;
    public short quickItemA;
    public short quickItemB;

    /** Re-place the active members via the base formation logic, then reset all the
     *  pending loot totals (gold + drop arrays) to a clean slate. */
    public void placeUnits(int[][] formationData) {
        super.placeUnits(formationData);
        pendingGold = 0;
        pendingItemIds = null;
        pendingEquipIds = null;
    }

    /**
     * Roll one {@link Companion}'s drop tables, accrue the gold payout
     * ({@code gold} minus the level-difference penalty), divide the XP
     * across active heroes (leader takes a cut), and park the loot in the pending
     * totals for {@link #showRewards} to reveal later.
     */
    public void addRewards(Companion find, Hero leader) {
        if (pendingItemIds == null) {
            pendingItemIds = new short[0];
        }
        // Roll the first table: each candidate is added if the random roll is below its chance.
        short[] news2 = new short[pendingItemIds.length + find.dropItemIds.length];
        TextUtil.copyShorts(pendingItemIds, 0, news2, 0, pendingItemIds.length);
        short count = 0;
        for (int i = 0; i < find.dropItemIds.length; i++) {
            if (TextUtil.random(99) < find.dropItemChances[i]) {
                news2[pendingItemIds.length + count] = find.dropItemIds[i];
                count = (short) (count + 1);
            }
        }
        // Trim to the actual drop count before accepting.
        int count2 = pendingItemIds.length + count;
        pendingItemIds = new short[count2];
        TextUtil.copyShorts(news2, 0, pendingItemIds, 0, count2);

        if (pendingEquipIds == null) {
            pendingEquipIds = new short[0];
        }
        // Same roll for the second table.
        short[] news3 = new short[pendingEquipIds.length + find.dropEquipIds.length];
        TextUtil.copyShorts(pendingEquipIds, 0, news3, 0, pendingEquipIds.length);
        short count3 = 0;
        for (int i1 = 0; i1 < find.dropEquipIds.length; i1++) {
            if (TextUtil.random(99) < find.dropEquipChances[i1]) {
                news3[pendingEquipIds.length + count3] = find.dropEquipIds[i1];
                count3 = (short) (count3 + 1);
            }
        }
        int count4 = pendingEquipIds.length + count3;
        pendingEquipIds = new short[count4];
        TextUtil.copyShorts(news3, 0, pendingEquipIds, 0, count4);

        // Gold: base gold minus a level-difference penalty,
        // scaled by the global gold rate.
        int newGold = find.gold;
        if (super.averageLevel > find.level) {
            newGold -= find.gold * (super.averageLevel - find.level) * GameState.levelPenaltyPercent / 100;
        }
        pendingGold += newGold * GameState.goldRate;

        // XP: the leader takes a cut, the rest is split evenly among the active members.
        Hero[] newUnits2 = getActiveMembers(true);
        int newExp = find.exp * GameState.expRate;
        if (leader != null) {
            int newExp2 = newExp * GameState.leaderPercent / 100;
            leader.pendingExp += newExp2;
            newExp -= newExp2;
        }
        int newExp3 = newExp / newUnits2.length;
        for (int i2 = 0; i2 < newUnits2.length; i2++) {
            newUnits2[i2].pendingExp += newExp3;
        }
    }

    /**
     * Reveal and commit all pending spoils: a paged summary of per-hero XP, then
     * the XP, gold and drops are granted and a second summary of gold and drop
     * names is shown if anything was gained.
     */
    public void showRewards() {
        if (pendingEquipIds == null) {
            pendingEquipIds = new short[0];
        }
        if (pendingItemIds == null) {
            pendingItemIds = new short[0];
        }
        Hero[] news = getActiveMembers(true);
        // builds a list of lines to show to the player
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < news.length; i++) {
            stringBuffer.append(news[i].name);
            stringBuffer.append("获得:");
            stringBuffer.append(news[i].pendingExp);
            stringBuffer.append('|');
        }
        CharacterPanel.showPagedList(GameState.graphics, "战斗获得经验", stringBuffer.toString(), true);
        CharacterPanel.redrawFrames(1);
        // flush per-hero xp (may trigger level-ups).
        for (int i2 = 0; i2 < news.length; i2++) {
            news[i2].addExp(news[i2].pendingExp);
            news[i2].pendingExp = 0;
        }
        StringBuffer stringBuffer2 = new StringBuffer();
        if (pendingGold < 0) {
            pendingGold = 1;
        }
        if (pendingGold > 0) {
            gold += pendingGold;
            stringBuffer2.append("获得金:");
            stringBuffer2.append(pendingGold);
            stringBuffer2.append('|');
        }
        // pendingEquipIds: named from stringsSet0, granted via addEquip.
        short[] arr = TextUtil.distinctIds(pendingEquipIds, false);
        short[] distinctIds = TextUtil.distinctIds(pendingEquipIds, true);
        short[] registerKills = new short[distinctIds.length];
        // Tally how many of each distinct id dropped.
        for (int i3 = 0; i3 < arr.length; i3++) {
            for (int i4 = 0; i4 < distinctIds.length; i4++) {
                if (arr[i3] == distinctIds[i4]) {
                    registerKills[i4] = (short) (registerKills[i4] + 1);
                }
            }
        }
        // Grant each distinct id and name it in the summary ("获得:name X count").
        for (int i5 = 0; i5 < distinctIds.length; i5++) {
            stringBuffer2.append("获得:");
            stringBuffer2.append(CharacterData.stringsSet0[distinctIds[i5]][0]);
            stringBuffer2.append('X');
            stringBuffer2.append(registerKills[i5]);
            stringBuffer2.append('|');
            addEquip(distinctIds[i5], registerKills[i5]);
        }

        // pendingItemIds: same tally-and-grant, named from stringsSet1, granted via addItem.
        short[] arr2 = TextUtil.distinctIds(pendingItemIds, false);
        short[] distinctIds2 = TextUtil.distinctIds(pendingItemIds, true);
        short[] registerKills2 = new short[distinctIds2.length];
        for (int i6 = 0; i6 < arr2.length; i6++) {
            for (int i7 = 0; i7 < distinctIds2.length; i7++) {
                if (arr2[i6] == distinctIds2[i7]) {
                    registerKills2[i7] = (short) (registerKills2[i7] + 1);
                }
            }
        }
        for (int i8 = 0; i8 < distinctIds2.length; i8++) {
            stringBuffer2.append("获得:");
            stringBuffer2.append(CharacterData.stringsSet1[distinctIds2[i8]][0]);
            stringBuffer2.append('X');
            stringBuffer2.append(registerKills2[i8]);
            stringBuffer2.append('|');
            addItem(distinctIds2[i8], registerKills2[i8]);
        }
        // only shows the page if there was actually something.
        if (stringBuffer2.length() > 0) {
            CharacterPanel.showPagedList(GameState.graphics, "战斗奖励", stringBuffer2.toString(), true);
        }

    }

    /** Subset of the active roster: the members in battle, optionally only those whose alive flag is set. */
    public Hero[] getActiveMembers(boolean deadOnly) {
        Vector vector = new Vector(4);
        for (int i = 0; i < this.memberCount; i++) {
            if (GameState.party.members[i].inBattle
                    && (!deadOnly || GameState.party.members[i].alive)) {
                vector.addElement(GameState.party.members[i]);
            }
        }
        Hero[] units2 = new Hero[vector.size()];
        for (int i2 = 0; i2 < vector.size(); i2++) {
            units2[i2] = (Hero) vector.elementAt(i2);
        }
        // Keep the active-count field in sync with the snapshot actually returned.
        this.unitCount = (short) units2.length;
        return units2;
    }

    /** Re-snapshot the heroes in battle into Army.units. */
    public void refreshMembers() {
        super.units = getActiveMembers(false);
    }

    /** Read the base block, skip the stored inventory lists and start from the default
     *  loadout with a single member. */
    public void readFrom(DataInputStream d) {
        super.readFrom(d);
        try {
            d.readShort();
            d.skipBytes(d.readShort() * 2);
            d.skipBytes(d.readShort() * 2);
            // Start from the canned default loadout.
            itemIds = GameState.defaultItemIds;
            itemCounts = GameState.defaultItemCounts;
            d.skipBytes(d.readShort() * 2);
            d.skipBytes(d.readShort() * 2);
            equipIds = GameState.defaultEquipIds;
            equipCounts = GameState.defaultEquipCounts;
            memberCount = 1;

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ask the player which hero should act, among those meeting
     * {@code condition}. Only units that have not ended their turn and pass
     * {@link BattleUnit#canUseAction} are offered. Returns the chosen unit, or
     * {@code null} on cancel/none available.
     */
    public BattleUnit findUnit(int condition) {
        Vector vector = new Vector(4);
        for (int i = 0; i < super.units.length; i++) {
            // An actor who still needs to act and can legally perform this action.
            if (!super.units[i].turnEnded && super.units[i].canUseAction(condition)) {
                BattleUnit heroVar = super.units[i];
                heroVar.slotValues[i]++;
                vector.addElement(super.units[i]);
            }
        }
        BattleUnit[] units2 = new BattleUnit[vector.size()];
        for (int i2 = 0; i2 < vector.size(); i2++) {
            units2[i2] = (BattleUnit) vector.elementAt(i2);
        }
        if (vector.size() <= 0) {
            return null;
        }
        CharacterPanel.setMessage("选择出手人物");
        BattleUnit[] newUnits2 = CharacterPanel.selectUnits(units2, 1, false);
        if (newUnits2 == null) {
            return null;
        }
        return newUnits2.length > 0 ? newUnits2[0] : null;
    }

    /**
     * Grant {@code id} units of item {@code newMoney}. Stacks if already owned, counts
     * stored clamped to [0,99]; appends a slot if the item is unseen.
     */
    public void addItem(int newMoney, int id) {
        if (id <= 0) {
            return;
        }
        for (int i2 = 0; i2 < this.itemIds.length; i2++) {
            if (newMoney == this.itemIds[i2]) {
                short[] sArr = this.itemCounts;
                sArr[i2] = (short) (sArr[i2] + id);
                short[] sArr2 = this.itemCounts;
                sArr2[i2] = (short) TextUtil.clamp(sArr2[i2], 0, 99);
                return;
            }
        }
        short[] news = new short[this.itemIds.length + 1];
        short[] news2 = new short[news.length];
        TextUtil.copyShorts(this.itemCounts, 0, news2, 0, this.itemCounts.length);
        news2[news.length - 1] = (short) id;
        news2[news.length - 1] = (short) TextUtil.clamp(news2[news.length - 1], 0, 99);
        TextUtil.copyShorts(this.itemIds, 0, news, 0, this.itemIds.length);
        news[news.length - 1] = (short) newMoney;
        this.itemIds = news;
        this.itemCounts = news2;
    }

    /** Subtract {@code amt} of item {@code id}; removes the slot entirely when the
     *  count hits zero or below. Silent no-op if the id isn't present. */
    public void removeItem(int id, int amt) {
        for (int i = 0; i < this.itemIds.length; i++) {
            if (id == this.itemIds[i]) {
                short[] sArr = this.itemCounts;
                sArr[i] = (short) (sArr[i] - amt);
                // Spend down to zero and remove the lot rather than leaving an empty slot.
                if (this.itemCounts[i] <= 0) {
                    for (int i2 = i; i2 < this.itemIds.length - 1; i2++) {
                        this.itemIds[i2] = this.itemIds[i2 + 1];
                        this.itemCounts[i2] = this.itemCounts[i2 + 1];
                    }
                    short[] sArr2 = new short[this.itemIds.length - 1];
                    short[] sArr3 = new short[sArr2.length];
                    TextUtil.copyShorts(this.itemCounts, 0, sArr3, 0, sArr3.length);
                    TextUtil.copyShorts(this.itemIds, 0, sArr2, 0, sArr2.length);
                    this.itemCounts = sArr3;
                    this.itemIds = sArr2;
                    return;
                }
                return;
            }
        }
    }

    /** Equipment analogue of {@link #addItem}; also ignores negative equipment ids. */
    public void addEquip(int newMoney, int id) {
        if (id <= 0 || newMoney < 0) {
            return;
        }
        int i = newMoney - 44;
        for (int i2 = 0; i2 < this.equipIds.length; i2++) {
            if (newMoney == this.equipIds[i2]) {
                short[] sArr = this.equipCounts;
                sArr[i2] = (short) (sArr[i2] + id);
                short[] sArr2 = this.equipCounts;
                sArr2[i2] = (short) TextUtil.clamp(sArr2[i2], 0, 99);
                return;
            }
        }
        short[] news = new short[this.equipIds.length + 1];
        short[] news2 = new short[news.length];
        TextUtil.copyShorts(this.equipCounts, 0, news2, 0, this.equipCounts.length);
        news2[news.length - 1] = (short) id;
        news2[news.length - 1] = (short) TextUtil.clamp(news2[news.length - 1], 0, 99);
        TextUtil.copyShorts(this.equipIds, 0, news, 0, this.equipIds.length);
        news[news.length - 1] = (short) newMoney;
        this.equipIds = news;
        this.equipCounts = news2;
    }

    /** Equipment analogue of {@link #removeItem}. */
    public void removeEquip(int id, int amt) {
        for (int i = 0; i < this.equipIds.length; i++) {
            if (id == this.equipIds[i]) {
                short[] sArr = this.equipCounts;
                sArr[i] = (short) (sArr[i] - amt);
                // Spend down to zero and remove the lot rather than leaving an empty slot.
                if (this.equipCounts[i] <= 0) {
                    for (int i2 = i; i2 < this.equipIds.length - 1; i2++) {
                        this.equipIds[i2] = this.equipIds[i2 + 1];
                        this.equipCounts[i2] = this.equipCounts[i2 + 1];
                    }
                    short[] sArr2 = new short[this.equipIds.length - 1];
                    short[] sArr3 = new short[sArr2.length];
                    TextUtil.copyShorts(this.equipCounts, 0, sArr3, 0, sArr3.length);
                    TextUtil.copyShorts(this.equipIds, 0, sArr2, 0, sArr2.length);
                    this.equipCounts = sArr3;
                    this.equipIds = sArr2;
                    return;
                }
                return;
            }
        }
    }

    /** Count of an equipment/item id (type 0 = equipment, 1 = items); 0 if absent. */
    public int getCount(int type, int id) {
        if (type == 0) {
            for (int i = 0; i < this.equipIds.length; i++) {
                if (this.equipIds[i] == id) {
                    return this.equipCounts[i];
                }
            }
            return 0;
        } else if (type != 1) {
            return 0;
        } else {
            for (int i2 = 0; i2 < this.itemIds.length; i2++) {
                if (this.itemIds[i2] == id) {
                    return this.itemCounts[i2];
                }
            }
            return 0;
        }
    }

    /**
     * Cap-aware count: if {@code count} is true, returns the stored amount;
     * otherwise returns the <b>remaining capacity</b> {@code (99 - stored)} so shop
     * UIs show how many more fit.
     */
    public int countOf(int i, int type, boolean count) {
        switch (type) {
            case 0:
                for (int i2 = 0; i2 < this.equipIds.length; i2++) {
                    if (i == this.equipIds[i2]) {
                        return count ? this.equipCounts[i2] : 99 - this.equipCounts[i2];
                    }
                }
                return count ? 0 : 99;
            case 1:
                for (int i3 = 0; i3 < this.itemIds.length; i3++) {
                    if (i == this.itemIds[i3]) {
                        return count ? this.itemCounts[i3] : 99 - this.itemCounts[i3];
                    }
                }
                return count ? 0 : 99;
            default:
                return count ? 0 : 99;
        }
    }

    /** Serialize inventory + equips (each with a count prefix) + gold + members, with a leading
     *  kind byte per member so the loader can seat shells before full payloads.
     */
    public void write(DataOutputStream d) {
        try {
            d.writeShort((short) this.itemIds.length);
            for (int i = 0; i < this.itemIds.length; i++) {
                d.writeShort(this.itemIds[i]);
                d.writeShort(this.itemCounts[i]);
            }
            d.writeShort(this.equipIds.length);
            for (int i2 = 0; i2 < this.equipIds.length; i2++) {
                d.writeShort(this.equipIds[i2]);
                d.writeShort(this.equipCounts[i2]);
            }
            d.writeInt(this.gold);
            d.writeByte(this.memberCount);
            // Kind bytes up front, then each member's full payload.
            for (int i3 = 0; i3 < this.members.length; i3++) {
                d.writeByte(((BattleUnit) this.members[i3]).kind);
            }
            for (int i4 = 0; i4 < this.members.length; i4++) {
                this.members[i4].save(d);
            }
        } catch (IOException ex) {
        }
    }

/** Mirror of {@link #write}: allocate before restore. Slots
     *  reference the static {@link GameState#heroes}. */
    public void read(DataInputStream d) {
        try {
            this.itemIds = new short[d.readShort()];
            this.itemCounts = new short[this.itemIds.length];
            for (int i = 0; i < this.itemIds.length; i++) {
                this.itemIds[i] = d.readShort();
                this.itemCounts[i] = d.readShort();
            }
            this.equipIds = new short[d.readShort()];
            this.equipCounts = new short[this.equipIds.length];
            for (int i2 = 0; i2 < this.equipIds.length; i2++) {
                this.equipIds[i2] = d.readShort();
                this.equipCounts[i2] = d.readShort();
            }
            this.gold = d.readInt();
            this.memberCount = d.readByte();
            short[] heroID = new short[4];
            for (int i3 = 0; i3 < heroID.length; i3++) {
                heroID[i3] = (short) d.readByte();
            }
            // Seat shells from the static heroes table, then fill each in turn
            this.members = new Hero[4];
            for (int i4 = 0; i4 < this.members.length; i4++) {
                this.members[i4] = GameState.heroes[heroID[i4]];
                this.members[i4].restore(d);
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Promote the roster member of kind {@code kind} into the active slots: it is
     * swapped into the first slot past the active block and the count is incremented.
     * The newcomer goes into battle only while fewer than 3 members are in battle.
     * Ignores kinds already active.
     */
    public void addMember(int kind) {
        int i = 0;
        while (true) {
            if (i >= this.memberCount) {
                break;
            } else if (((BattleUnit) this.members[i]).kind == kind) {
                return;
            } else {
                i++;
            }
        }
        if (kind != ((BattleUnit) this.members[this.memberCount]).kind) {
            // Find where this kind sits past the active prefix; else, use the kind as index.
            int destination = kind;
            for (int i2 = this.memberCount; i2 < this.members.length; i2++) {
                if (kind == ((BattleUnit) this.members[i2]).kind) {
                    destination = (byte) i2;
                    break;
                }
            }
            // swap it into the first slot past the active block
            Hero hero = this.members[this.memberCount];
            this.members[this.memberCount] = this.members[destination];
            this.members[destination] = hero;
        }
        this.memberCount++;
        // at most three members go into battle.
        if (getActiveMembers(false).length < 3) {
            GameState.heroes[kind].inBattle = true;
        } else {
            GameState.heroes[kind].inBattle = false;
        }
    }

    /** Retire a member: array-shift entries after it down, and park the
     *  retiree in the slot just past the active block. Silent no-op if not found. */
    public void removeMember(short kind) {
        int idx = indexOfMember(kind);
        if (idx < 0) {
            return;
        }
        Hero tmp = this.members[idx];
        // Close the gap by shifting subsequent members down one slot, then seat the
        // retiree at the end so removal does not destroy data.
        for (int i = idx; i < this.memberCount; i++) {
            if (i != this.members.length - 1) {
                this.members[i] = this.members[i + 1];
            }
        }
        this.members[Math.min(this.memberCount, this.members.length - 1)] = tmp;
        this.memberCount--;
    }

    /** Index of the first active member of the given kind, or -1. */
    public int indexOfMember(short type) {
        int i = -1;
        for (int i2 = 0; i2 < this.memberCount; i2++) {
            if (((BattleUnit) this.members[i2]).kind == type) {
                i = i2;
                break;
            }
        }
        return i;
    }

    /**
     * Inventory equipment whose {@link LevelHeader#slot} matches any of {@code ids}, with
     * the owned count stamped into {@link LevelHeader#count}.
     */
    public LevelHeader[] getEquips(int[] ids) {
        Vector vector = new Vector();
        for (int i = 0; i < this.equipIds.length; i++) {
            LevelHeader header = CharacterData.loadRecord(0, this.equipIds[i]);
            // copy the stock over to count
            header.count = this.equipCounts[i];
            for (int i2 = 0; i2 < ids.length; i2++) {
                if (ids[i2] == header.slot) {
                    vector.addElement(header);
                    break;
                }
            }
        }
        LevelHeader[] itemArr = new LevelHeader[vector.size()];
        for (int i3 = 0; i3 < itemArr.length; i3++) {
            itemArr[i3] = (LevelHeader) vector.elementAt(i3);
        }
        return itemArr;
    }

    /** Same as {@link #getEquips(int[])}; the second argument is not used. */
    public LevelHeader[] getEquipsFiltered(int[] ids, int gold) {
        Vector vector = new Vector();
        for (int i = 0; i < this.equipIds.length; i++) {
            LevelHeader header = CharacterData.loadRecord(0, this.equipIds[i]);
            header.count = this.equipCounts[i];
            for (int i2 = 0; i2 < ids.length; i2++) {
                if (ids[i2] == header.slot) {
                    vector.addElement(header);
                    break;
                }
            }
        }
        LevelHeader[] itemArr = new LevelHeader[vector.size()];
        for (int i3 = 0; i3 < itemArr.length; i3++) {
            itemArr[i3] = (LevelHeader) vector.elementAt(i3);
        }
        return itemArr;
    }

    /**
     * Like {@link #getItems(int[], boolean)} but adds a second filter keyed on
     * {@link LevelHeader#subKind}.
     */
    public LevelHeader[] getItemsOfKind(int[] ids, boolean allItems, int kind) {
        Vector itemList = new Vector();
        for (int i = 0; i < this.itemIds.length; i++) {
            LevelHeader item = CharacterData.loadRecord(1, this.itemIds[i]);
            // Kinds 0-2 are listed only with allItems or when notUsable is set.
            if ((allItems || (item.kind != 0 && item.kind != 1 && item.kind != 2))
                    || item.notUsable) {
                item.count = this.itemCounts[i];
                if (TextUtil.indexOf(item.kind, ids) >= 0 && kind == item.subKind) {
                    itemList.addElement(item);
                }
            }
        }
        LevelHeader[] items = new LevelHeader[itemList.size()];
        for (int i2 = 0; i2 < items.length; i2++) {
            items[i2] = (LevelHeader) itemList.elementAt(i2);
        }
        return items;
    }

/** Same as {@link #getEquips} but for inventory, filtered on {@link LevelHeader#kind} as subtype. */
    public LevelHeader[] getItems(int[] ids, boolean allItems) {
        Vector itemList = new Vector();
        for (int i = 0; i < this.itemIds.length; i++) {
            LevelHeader ItemPredef = CharacterData.loadRecord(1, this.itemIds[i]);
            if (allItems || ((ItemPredef.kind != 0 && ItemPredef.kind != 1 && ItemPredef.kind != 2)
                    || ItemPredef.notUsable)) {
                ItemPredef.count = this.itemCounts[i];
                if (TextUtil.indexOf(ItemPredef.kind, ids) >= 0) {
                    itemList.addElement(ItemPredef);
                }
            }
        }
        LevelHeader[] items = new LevelHeader[itemList.size()];
        for (int i2 = 0; i2 < items.length; i2++) {
            items[i2] = (LevelHeader) itemList.elementAt(i2);
        }
        return items;
    }
}
