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
    public void placeUnits(int[][] positions) {
        // The base placement runs first, then pending loot is cleared so a new battle starts
        // empty.
        super.placeUnits(positions);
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
    public void addRewards(Companion enemy, Hero leader) {
        if (pendingItemIds == null) {
            pendingItemIds = new short[0];
        }
        // Roll the first table: each candidate is added if the random roll is below its chance.
        short[] itemDrops = new short[pendingItemIds.length + enemy.dropItemIds.length];
        // The buffer is sized for the worst case of every candidate dropping, then trimmed below.
        // For example, 2 pending plus 3 candidates gives a buffer of 5; if 1 drops, 3 are kept.
        TextUtil.copyShorts(pendingItemIds, 0, itemDrops, 0, pendingItemIds.length);
        short itemDropCount = 0;
        // Each entry is rolled independently, so one enemy can drop several entries, and an id
        // listed twice can drop twice.
        for (int i = 0; i < enemy.dropItemIds.length; i++) {
            if (TextUtil.random(99) < enemy.dropItemChances[i]) {
                itemDrops[pendingItemIds.length + itemDropCount] = enemy.dropItemIds[i];
                itemDropCount = (short) (itemDropCount + 1);
            }
        }
        // Trim to the actual drop count before accepting.
        int itemTotal = pendingItemIds.length + itemDropCount;
        pendingItemIds = new short[itemTotal];
        TextUtil.copyShorts(itemDrops, 0, pendingItemIds, 0, itemTotal);

        if (pendingEquipIds == null) {
            pendingEquipIds = new short[0];
        }
        // Same roll for the second table.
        short[] equipDrops = new short[pendingEquipIds.length + enemy.dropEquipIds.length];
        TextUtil.copyShorts(pendingEquipIds, 0, equipDrops, 0, pendingEquipIds.length);
        short equipDropCount = 0;
        for (int i = 0; i < enemy.dropEquipIds.length; i++) {
            if (TextUtil.random(99) < enemy.dropEquipChances[i]) {
                equipDrops[pendingEquipIds.length + equipDropCount] = enemy.dropEquipIds[i];
                equipDropCount = (short) (equipDropCount + 1);
            }
        }
        int equipTotal = pendingEquipIds.length + equipDropCount;
        pendingEquipIds = new short[equipTotal];
        TextUtil.copyShorts(equipDrops, 0, pendingEquipIds, 0, equipTotal);

        // Gold: base gold minus a level-difference penalty,
        // scaled by the global gold rate.
        int newGold = enemy.gold;
        if (super.averageLevel > enemy.level) {
            // For example, gold 100, average level 12, enemy level 10 and penalty 10% give 100 × 2
            // × 10 / 100 = 20, so 80 remains. A large enough level gap makes the result negative.
            newGold -= enemy.gold * (super.averageLevel - enemy.level) * GameState.levelPenaltyPercent / 100;
        }
        // The compound assignment narrows the int result to short without a cast. A sum past 32767
        // wraps negative.
        pendingGold += newGold * GameState.goldRate;

        // XP: the leader takes a cut, the rest is split evenly among the active members.
        Hero[] heroes = getActiveMembers(true);
        int newExp = enemy.exp * GameState.expRate;
        if (leader != null) {
            // For example, exp 50 at rate 2 gives 100; with a 20% cut the leader takes 20. A
            // leader who is also an alive active member gets a share as well.
            int leaderShare = newExp * GameState.leaderPercent / 100;
            leader.pendingExp += leaderShare;
            newExp -= leaderShare;
        }
        // At least one alive member must be in battle, otherwise this divides by zero. Remainders
        // are dropped: 80 over 3 heroes gives 26 each.
        int share = newExp / heroes.length;
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].pendingExp += share;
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
        Hero[] heroes = getActiveMembers(true);
        // builds a list of lines to show to the player
        StringBuffer expText = new StringBuffer();
        for (int i = 0; i < heroes.length; i++) {
            expText.append(heroes[i].name);
            expText.append("获得:");
            expText.append(heroes[i].pendingExp);
            expText.append('|');
        }
        // The XP summary is shown before the XP is applied, so it lists the amounts about to be
        // granted.
        CharacterPanel.showPagedList(GameState.graphics, "战斗获得经验", expText.toString(), true);
        CharacterPanel.redrawFrames(1);
        // flush per-hero xp (may trigger level-ups).
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].addExp(heroes[i].pendingExp);
            // Reset so the next battle accumulates from zero.
            heroes[i].pendingExp = 0;
        }
        StringBuffer rewardText = new StringBuffer();
        // A negative total, whether from the penalty or from wrapping, is granted as 1 gold.
        if (pendingGold < 0) {
            pendingGold = 1;
        }
        if (pendingGold > 0) {
            gold += pendingGold;
            rewardText.append("获得金:");
            rewardText.append(pendingGold);
            rewardText.append('|');
        }
        // pendingEquipIds: named from stringsSet0, granted via addEquip.
        short[] equipDrops = TextUtil.distinctIds(pendingEquipIds, false);
        short[] distinctEquipIds = TextUtil.distinctIds(pendingEquipIds, true);
        short[] equipDropCounts = new short[distinctEquipIds.length];
        // Tally how many of each distinct id dropped.
        for (int i = 0; i < equipDrops.length; i++) {
            for (int j = 0; j < distinctEquipIds.length; j++) {
                if (equipDrops[i] == distinctEquipIds[j]) {
                    equipDropCounts[j] = (short) (equipDropCounts[j] + 1);
                }
            }
        }
        // Grant each distinct id and name it in the summary ("获得:name X count").
        for (int i = 0; i < distinctEquipIds.length; i++) {
            rewardText.append("获得:");
            // Names are looked up by raw id, so every dropped id must index stringsSet0.
            rewardText.append(CharacterData.stringsSet0[distinctEquipIds[i]][0]);
            rewardText.append('X');
            rewardText.append(equipDropCounts[i]);
            rewardText.append('|');
            // The line is added to the summary even though addEquip clamps the stack to 99 and
            // ignores negative ids.
            addEquip(distinctEquipIds[i], equipDropCounts[i]);
        }

        // pendingItemIds: same tally-and-grant, named from stringsSet1, granted via addItem.
        short[] itemDrops = TextUtil.distinctIds(pendingItemIds, false);
        short[] distinctItemIds = TextUtil.distinctIds(pendingItemIds, true);
        short[] itemDropCounts = new short[distinctItemIds.length];
        for (int i = 0; i < itemDrops.length; i++) {
            for (int j = 0; j < distinctItemIds.length; j++) {
                if (itemDrops[i] == distinctItemIds[j]) {
                    itemDropCounts[j] = (short) (itemDropCounts[j] + 1);
                }
            }
        }
        for (int i = 0; i < distinctItemIds.length; i++) {
            rewardText.append("获得:");
            rewardText.append(CharacterData.stringsSet1[distinctItemIds[i]][0]);
            rewardText.append('X');
            rewardText.append(itemDropCounts[i]);
            rewardText.append('|');
            addItem(distinctItemIds[i], itemDropCounts[i]);
        }
        // only shows the page if there was actually something.
        if (rewardText.length() > 0) {
            CharacterPanel.showPagedList(GameState.graphics, "战斗奖励", rewardText.toString(), true);
        }

    }

    /** Subset of the active roster: the members in battle, optionally only those whose alive flag is set. */
    public Hero[] getActiveMembers(boolean aliveOnly) {
        // Every call overwrites unitCount. After a call with aliveOnly set, it holds the alive
        // count.
        Vector vector = new Vector(4);
        for (int i = 0; i < this.memberCount; i++) {
            // The loop bound is this object's memberCount, but entries are read from
            // GameState.party's roster.
            if (GameState.party.members[i].inBattle
                    && (!aliveOnly || GameState.party.members[i].alive)) {
                vector.addElement(GameState.party.members[i]);
            }
        }
        Hero[] active = new Hero[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            active[i] = (Hero) vector.elementAt(i);
        }
        // Keep the active-count field in sync with the snapshot actually returned.
        this.unitCount = (short) active.length;
        return active;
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
            // Each skipped list is an s16 count followed by that many 16-bit values.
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
                BattleUnit unit = super.units[i];
                // The counter indexed by this unit's position in units is bumped even if the
                // player later cancels.
                unit.slotValues[i]++;
                vector.addElement(super.units[i]);
            }
        }
        BattleUnit[] candidates = new BattleUnit[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            candidates[i] = (BattleUnit) vector.elementAt(i);
        }
        // Returns null without prompting when nobody qualifies.
        if (vector.size() <= 0) {
            return null;
        }
        CharacterPanel.setMessage("选择出手人物");
        BattleUnit[] chosen = CharacterPanel.selectUnits(candidates, 1, false);
        if (chosen == null) {
            return null;
        }
        return chosen.length > 0 ? chosen[0] : null;
    }

    /**
     * Grant {@code count} units of item {@code id}. Stacks if already owned, counts
     * stored clamped to [0,99]; appends a slot if the item is unseen.
     */
    public void addItem(int id, int count) {
        // Counts of zero or less are ignored. Unlike addEquip, negative ids are accepted.
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < this.itemIds.length; i++) {
            if (id == this.itemIds[i]) {
                this.itemCounts[i] = (short) (this.itemCounts[i] + count);
                // Stacks cap at 99 and the excess is lost. For example, 95 plus 10 stores 99.
                this.itemCounts[i] = (short) TextUtil.clamp(this.itemCounts[i], 0, 99);
                return;
            }
        }
        short[] newIds = new short[this.itemIds.length + 1];
        short[] newCounts = new short[newIds.length];
        TextUtil.copyShorts(this.itemCounts, 0, newCounts, 0, this.itemCounts.length);
        // A new slot is clamped too, so a grant of 150 stores 99.
        newCounts[newIds.length - 1] = (short) count;
        newCounts[newIds.length - 1] = (short) TextUtil.clamp(newCounts[newIds.length - 1], 0, 99);
        TextUtil.copyShorts(this.itemIds, 0, newIds, 0, this.itemIds.length);
        newIds[newIds.length - 1] = (short) id;
        this.itemIds = newIds;
        this.itemCounts = newCounts;
    }

    /** Subtract {@code amt} of item {@code id}; removes the slot entirely when the
     *  count hits zero or below. Silent no-op if the id isn't present. */
    public void removeItem(int id, int amt) {
        for (int i = 0; i < this.itemIds.length; i++) {
            if (id == this.itemIds[i]) {
                // No lower clamp is applied; removing more than is owned removes the slot.
                this.itemCounts[i] = (short) (this.itemCounts[i] - amt);
                // Spend down to zero and remove the lot rather than leaving an empty slot.
                if (this.itemCounts[i] <= 0) {
                    // Shifts left, then drops the last entry. For example, [3,5,7] minus 5 becomes
                    // [3,7,7] and then [3,7].
                    for (int j = i; j < this.itemIds.length - 1; j++) {
                        this.itemIds[j] = this.itemIds[j + 1];
                        this.itemCounts[j] = this.itemCounts[j + 1];
                    }
                    short[] newIds = new short[this.itemIds.length - 1];
                    short[] newCounts = new short[newIds.length];
                    TextUtil.copyShorts(this.itemCounts, 0, newCounts, 0, newCounts.length);
                    TextUtil.copyShorts(this.itemIds, 0, newIds, 0, newIds.length);
                    this.itemCounts = newCounts;
                    this.itemIds = newIds;
                    return;
                }
                return;
            }
        }
    }

    /** Equipment analogue of {@link #addItem}; also ignores negative equipment ids. */
    public void addEquip(int id, int count) {
        if (count <= 0 || id < 0) {
            return;
        }
        for (int i = 0; i < this.equipIds.length; i++) {
            if (id == this.equipIds[i]) {
                this.equipCounts[i] = (short) (this.equipCounts[i] + count);
                this.equipCounts[i] = (short) TextUtil.clamp(this.equipCounts[i], 0, 99);
                return;
            }
        }
        short[] newIds = new short[this.equipIds.length + 1];
        short[] newCounts = new short[newIds.length];
        TextUtil.copyShorts(this.equipCounts, 0, newCounts, 0, this.equipCounts.length);
        newCounts[newIds.length - 1] = (short) count;
        newCounts[newIds.length - 1] = (short) TextUtil.clamp(newCounts[newIds.length - 1], 0, 99);
        TextUtil.copyShorts(this.equipIds, 0, newIds, 0, this.equipIds.length);
        newIds[newIds.length - 1] = (short) id;
        this.equipIds = newIds;
        this.equipCounts = newCounts;
    }

    /** Equipment analogue of {@link #removeItem}. */
    public void removeEquip(int id, int amt) {
        for (int i = 0; i < this.equipIds.length; i++) {
            if (id == this.equipIds[i]) {
                this.equipCounts[i] = (short) (this.equipCounts[i] - amt);
                // Spend down to zero and remove the lot rather than leaving an empty slot.
                if (this.equipCounts[i] <= 0) {
                    for (int j = i; j < this.equipIds.length - 1; j++) {
                        this.equipIds[j] = this.equipIds[j + 1];
                        this.equipCounts[j] = this.equipCounts[j + 1];
                    }
                    short[] newIds = new short[this.equipIds.length - 1];
                    short[] newCounts = new short[newIds.length];
                    TextUtil.copyShorts(this.equipCounts, 0, newCounts, 0, newCounts.length);
                    TextUtil.copyShorts(this.equipIds, 0, newIds, 0, newIds.length);
                    this.equipCounts = newCounts;
                    this.equipIds = newIds;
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
            for (int i = 0; i < this.itemIds.length; i++) {
                if (this.itemIds[i] == id) {
                    return this.itemCounts[i];
                }
            }
            return 0;
        }
    }

    /**
     * Cap-aware count: if {@code owned} is true, returns the stored amount;
     * otherwise returns the <b>remaining capacity</b> {@code (99 - stored)} so shop
     * UIs show how many more fit.
     */
    public int countOf(int id, int type, boolean owned) {
        switch (type) {
            case 0:
                for (int i = 0; i < this.equipIds.length; i++) {
                    if (id == this.equipIds[i]) {
                        // Remaining capacity is 99 minus stored. An absent id or an unknown type
                        // reports 99.
                        return owned ? this.equipCounts[i] : 99 - this.equipCounts[i];
                    }
                }
                return owned ? 0 : 99;
            case 1:
                for (int i = 0; i < this.itemIds.length; i++) {
                    if (id == this.itemIds[i]) {
                        return owned ? this.itemCounts[i] : 99 - this.itemCounts[i];
                    }
                }
                return owned ? 0 : 99;
            default:
                return owned ? 0 : 99;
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
            for (int i = 0; i < this.equipIds.length; i++) {
                d.writeShort(this.equipIds[i]);
                d.writeShort(this.equipCounts[i]);
            }
            d.writeInt(this.gold);
            // A kind byte is written for every roster slot, not just memberCount slots. The reader
            // expects exactly 4, so the roster length must be 4 for the save to round-trip.
            d.writeByte(this.memberCount);
            // Kind bytes up front, then each member's full payload.
            for (int i = 0; i < this.members.length; i++) {
                d.writeByte(((BattleUnit) this.members[i]).kind);
            }
            for (int i = 0; i < this.members.length; i++) {
                this.members[i].save(d);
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
            for (int i = 0; i < this.equipIds.length; i++) {
                this.equipIds[i] = d.readShort();
                this.equipCounts[i] = d.readShort();
            }
            this.gold = d.readInt();
            // readByte is signed, so counts above 127 do not round-trip.
            this.memberCount = d.readByte();
            short[] kinds = new short[4];
            for (int i = 0; i < kinds.length; i++) {
                kinds[i] = d.readByte();
            }
            // Seat shells from the static heroes table, then fill each in turn
            this.members = new Hero[4];
            for (int i = 0; i < this.members.length; i++) {
                // Slots point at the shared GameState.heroes objects indexed by kind, and restore
                // fills those shared objects. Each kind must be a valid index.
                this.members[i] = GameState.heroes[kinds[i]];
                this.members[i].restore(d);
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
        // Requires memberCount below members.length, because the slot just past the active block
        // is read here.
        if (kind != ((BattleUnit) this.members[this.memberCount]).kind) {
            // Find where this kind sits past the active prefix; else, use the kind as index.
            int destination = kind;
            for (int j = this.memberCount; j < this.members.length; j++) {
                if (kind == ((BattleUnit) this.members[j]).kind) {
                    destination = (byte) j;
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
            // Avoids reading past the end when the active block fills the whole array.
            if (i != this.members.length - 1) {
                this.members[i] = this.members[i + 1];
            }
        }
        this.members[Math.min(this.memberCount, this.members.length - 1)] = tmp;
        this.memberCount--;
    }

    /** Index of the first active member of the given kind, or -1. */
    public int indexOfMember(short kind) {
        int index = -1;
        for (int i = 0; i < this.memberCount; i++) {
            if (((BattleUnit) this.members[i]).kind == kind) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Inventory equipment whose {@link LevelHeader#slot} matches any of {@code slots}, with
     * the owned count stamped into {@link LevelHeader#count}.
     */
    public LevelHeader[] getEquips(int[] slots) {
        Vector vector = new Vector();
        for (int i = 0; i < this.equipIds.length; i++) {
            LevelHeader header = CharacterData.loadRecord(0, this.equipIds[i]);
            // copy the stock over to count
            header.count = this.equipCounts[i];
            for (int j = 0; j < slots.length; j++) {
                if (slots[j] == header.slot) {
                    vector.addElement(header);
                    break;
                }
            }
        }
        LevelHeader[] equips = new LevelHeader[vector.size()];
        for (int i = 0; i < equips.length; i++) {
            equips[i] = (LevelHeader) vector.elementAt(i);
        }
        return equips;
    }

    /** Same as {@link #getEquips(int[])}; the second argument is not used. */
    public LevelHeader[] getEquipsFiltered(int[] slots, int heroIndex) {
        Vector vector = new Vector();
        for (int i = 0; i < this.equipIds.length; i++) {
            LevelHeader header = CharacterData.loadRecord(0, this.equipIds[i]);
            header.count = this.equipCounts[i];
            for (int j = 0; j < slots.length; j++) {
                if (slots[j] == header.slot) {
                    vector.addElement(header);
                    break;
                }
            }
        }
        LevelHeader[] equips = new LevelHeader[vector.size()];
        for (int i = 0; i < equips.length; i++) {
            equips[i] = (LevelHeader) vector.elementAt(i);
        }
        return equips;
    }

    /**
     * Like {@link #getItems(int[], boolean)} but adds a second filter keyed on
     * {@link LevelHeader#subKind}.
     */
    public LevelHeader[] getItemsOfKind(int[] types, boolean allItems, int kind) {
        Vector itemList = new Vector();
        for (int i = 0; i < this.itemIds.length; i++) {
            LevelHeader item = CharacterData.loadRecord(1, this.itemIds[i]);
            // Kinds 0-2 are listed only with allItems or when notUsable is set.
            if ((allItems || (item.kind != 0 && item.kind != 1 && item.kind != 2))
                    || item.notUsable) {
                item.count = this.itemCounts[i];
                // Both filters must match: kind must be in types and subKind must equal the
                // argument.
                if (TextUtil.indexOf(item.kind, types) >= 0 && kind == item.subKind) {
                    itemList.addElement(item);
                }
            }
        }
        LevelHeader[] items = new LevelHeader[itemList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (LevelHeader) itemList.elementAt(i);
        }
        return items;
    }

/** Same as {@link #getEquips} but for inventory, filtered on {@link LevelHeader#kind} as subtype. */
    public LevelHeader[] getItems(int[] types, boolean allItems) {
        Vector itemList = new Vector();
        for (int i = 0; i < this.itemIds.length; i++) {
            LevelHeader item = CharacterData.loadRecord(1, this.itemIds[i]);
            if (allItems || ((item.kind != 0 && item.kind != 1 && item.kind != 2)
                    || item.notUsable)) {
                item.count = this.itemCounts[i];
                if (TextUtil.indexOf(item.kind, types) >= 0) {
                    itemList.addElement(item);
                }
            }
        }
        LevelHeader[] items = new LevelHeader[itemList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (LevelHeader) itemList.elementAt(i);
        }
        return items;
    }
}
