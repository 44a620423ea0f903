/*
 * Reads up to three sets of variable-length records from a DataInputStream and turns one record at
 * a time into a LevelHeader. loadSet reads an entry count, has allocateSets create fresh temp
 * arrays, fills them entry by entry with loadEntry and then lets commitSet publish those temp
 * arrays as the chosen set's arrays, so a later load never touches data already committed.
 * loadRecord points the shared current fields at one entry and fillRecord reads fixed slots from
 * them, with the layout chosen by the entry's first byte. Because that state is static and shared,
 * calls must not interleave across threads. loadRecords and loadRecordsFiltered run loadRecord
 * over a list of entries, the latter keeping only kinds accepted by a bit mask.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class CharacterData {
    /**
     * The entry picked by the latest loadRecord call: these eight fields hold references to that
     * entry's arrays in its set, not copies, and fillRecord reads only from them, so a direct
     * fillRecord call depends on them having been set first.
     */
    public static short[] currentShorts = null;
    public static int[] currentInts = null;
    public static boolean[] currentFlags = null;
    public static short[][] currentShortRows = null;
    public static byte[] currentBytes = null;
    public static String[] currentStrings = null;
    public static byte[][] currentByteRows = null;
    public static byte[] currentTailBytes = null;
    /**
     * Set 1 as published by commitSet(1): the count from loadSet plus eight arrays indexed by
     * entry number, with one entry spread across the same index of every array; sets 0 and 2 below
     * have the same shape.
     */
    public static int countSet1 = 0;
    public static short[][] shortsSet1 = null;
    public static int[][] intsSet1 = null;
    public static boolean[][] flagsSet1 = null;
    public static short[][][] shortRowsSet1 = null;
    public static byte[][] bytesSet1 = null;
    public static String[][] stringsSet1 = null;
    public static byte[][][] byteRowsSet1 = null;
    public static byte[][] tailBytesSet1 = null;
    public static byte[][] spareByteRows = null;
    /**
     * Set 0, the only set whose loadRecord result gets its description rebuilt as a stat summary.
     */
    public static int countSet0 = 0;
    public static short[][] shortsSet0 = null;
    public static int[][] intsSet0 = null;
    public static boolean[][] flagsSet0 = null;
    public static short[][][] shortRowsSet0 = null;
    public static byte[][] bytesSet0 = null;
    public static String[][] stringsSet0 = null;
    public static byte[][][] byteRowsSet0 = null;
    public static byte[][] tailBytesSet0 = null;
    /**
     * Set 2, whose records always get tileWidth, tileHeight and level from their last two bytes in
     * fillRecord.
     */
    public static int countSet2 = 0;
    public static short[][] shortsSet2 = null;
    public static int[][] intsSet2 = null;
    public static boolean[][] flagsSet2 = null;
    public static short[][][] shortRowsSet2 = null;
    public static byte[][] bytesSet2 = null;
    public static String[][] stringsSet2 = null;
    public static byte[][][] byteRowsSet2 = null;
    public static byte[][] tailBytesSet2 = null;
    public static String[][] spareStrings = null;
    public static byte[] spareBytes = null;
    /**
     * Working arrays: allocateSets replaces them with new arrays of the entry count, loadEntry
     * fills them and commitSet hands the same references to a set, so they are only meaningful
     * between those calls for one set.
     */
    public static short[][] shortsTemp = null;
    public static int[][] intsTemp = null;
    public static boolean[][] flagsTemp = null;
    public static short[][][] shortRowsTemp = null;
    public static byte[][] bytesTemp = null;
    public static String[][] stringsTemp = null;
    public static byte[][][] byteRowsTemp = null;
    public static byte[][] tailBytesTemp = null;
    /**
     * Number of leading slots in each entry's byte array before the bytes from the stream; slot 0
     * receives the kind byte, so loaded bytes start at index 1.
     */
    private static int headerSize = 0;
    // Bytes to skip in /EnemyTeam.bin to reach each team's record
    public static final int[] teamOffsets = new int[] {
        2,     8,   16,   26,   36,   48,   58,   70,  82,  94, 104, 116,
        128, 140, 154, 164, 170, 182, 194, 204, 218, 228, 242, 254, 268,
        280, 294, 304, 316, 328, 340, 346, 358, 372, 386, 396, 408, 422,
        432, 444, 456, 466, 478, 486, 494, 502, 516, 526, 536, 548, 560,
        572, 584, 594, 606, 616, 630, 642, 654, 660, 674, 686, 698, 712,
        724, 734, 746, 756, 768, 778, 790, 804, 812, 826, 836, 848, 860,
        870, 884, 896, 902, 910, 916, 922, 928, 934, 940
    };
    /**
     * Loads one set: a signed short count, then that many entries in stream order. For a set value
     * other than 0, 1 or 2 the entries are still read but no set field changes. An IOException
     * stops loading without a report; commitSet is then not reached, so the set keeps its earlier
     * arrays while its count already holds the new value.
     */
    public static void loadSet(DataInputStream stream, int set) {
        int entryCount = 0;
        try {
            // A negative count makes allocateSets throw NegativeArraySizeException, which is not
            // an IOException and so propagates out of this method.
            entryCount = stream.readShort();
            switch(set) {
            case 0: countSet0 = entryCount; break;
            case 1: countSet1 = entryCount; break;
            case 2: countSet2 = entryCount; break;
            }
            allocateSets(entryCount);
            for(int i = 0; i < entryCount; i++) {
                loadEntry(i, stream, set);
            }
            // Publishing only after every entry is read means a partly read set never shows
            // through the set fields.
            commitSet(set);
        } catch(IOException e) {}
    }
    /**
     * Reads one entry in a fixed field order and stores each part at index entry of the temp
     * arrays. Every length prefix is one signed byte, so a list holds 0 to 127 items and a
     * negative prefix throws NegativeArraySizeException. The id, kind, name and description are
     * read between the lists but stored only after their arrays exist: id into shorts slot 0, kind
     * into bytes slot 0, name and description into string slots 0 and 1.
     */
    private static void loadEntry(int entry, DataInputStream stream, int set) throws IOException {
        String name = null, description = null;
        // One reserved byte slot, for the kind, in every set.
        headerSize = 1;
        if(set == 2) headerSize = 1;
        // Slots 0 and 1 are filled with the two strings read after the list
        stringsTemp[entry] = new String[2 + stream.readByte()];
        // Extra strings start at slot 2: a prefix of 2 gives length 4, and slots 2 and 3 get the
        // next two UTF strings, which set 2 layouts read as musicName and soundName.
        for(int i = 2; i < stringsTemp[entry].length; i++) {
            stringsTemp[entry][i] = stream.readUTF();
        }
        name = stream.readUTF();
        description = stream.readUTF();
        tailBytesTemp[entry] = new byte[stream.readByte()];
        for(int i = 0; i < tailBytesTemp[entry].length; i++)
            tailBytesTemp[entry][i] = stream.readByte();
        // Each row has its own byte length prefix, so rows may differ in size; set 2 layout 2
        // reads rows 0 and 1 as point lists.
        shortRowsTemp[entry] = new short[stream.readByte()][];
        for(int i = 0; i < shortRowsTemp[entry].length; i++) {
            shortRowsTemp[entry][i] = new short[stream.readByte()];
            for(int j = 0; j < shortRowsTemp[entry][i].length; j++)
                shortRowsTemp[entry][i][j] = stream.readShort();
        }
        // Held until the shorts array exists, then stored into its slot 0.
        short id = stream.readShort();
        flagsTemp[entry] = new boolean[stream.readByte()];
        for(int i = 0; i < flagsTemp[entry].length; i++)
            flagsTemp[entry][i] = stream.readBoolean();
        // One extra slot in front for the id: a prefix of 3 gives [id, s1, s2, s3], which is why
        // fillRecord reads stats from index 1.
        shortsTemp[entry] = new short[1 + stream.readByte()];
        for(int i = 1; i < shortsTemp[entry].length; i++)
            shortsTemp[entry][i] = stream.readShort();
        shortsTemp[entry][0] = id;
        // Held until the bytes array exists; stored at slot 0, where loadRecord takes it as the
        // layout.
        byte kind = stream.readByte();
        byteRowsTemp[entry] = new byte[stream.readByte()][];
        for(int i = 0; i < byteRowsTemp[entry].length; i++) {
            byteRowsTemp[entry][i] = new byte[stream.readByte()];
            for(int j = 0; j < byteRowsTemp[entry][i].length; j++)
                byteRowsTemp[entry][i][j] = stream.readByte();
        }
        // Worked case: byteCount 3 with headerSize 1 gives length 4; the loop fills indices 1 to 3
        // and index 0 gets the kind, so the array is [kind, b1, b2, b3].
        byte byteCount = stream.readByte();
        bytesTemp[entry] = new byte[byteCount + headerSize];
        for(int i = 1; i <= byteCount; i++)
            bytesTemp[entry][i] = stream.readByte();
        bytesTemp[entry][0] = kind;
        intsTemp[entry] = new int[stream.readByte()];
        for(int i = 0; i < intsTemp[entry].length; i++)
            intsTemp[entry][i] = stream.readInt();
        // Name and description were read before the lists and go last into the two reserved slots.
        stringsTemp[entry][0] = name;
        stringsTemp[entry][1] = description;
    }
    /**
     * Hands the current temp array references to the chosen set without copying; the next
     * allocateSets assigns new arrays to the temp fields, so the committed set stays as it is. A
     * set value outside 0 to 2 changes nothing.
     */
    public static void commitSet(int set) {
        switch(set) {
        case 0:
            shortsSet0 = shortsTemp;
            intsSet0 = intsTemp;
            flagsSet0 = flagsTemp;
            shortRowsSet0 = shortRowsTemp;
            bytesSet0 = bytesTemp;
            stringsSet0 = stringsTemp;
            byteRowsSet0 = byteRowsTemp;
            tailBytesSet0 = tailBytesTemp;
            break;
        case 1:
            shortsSet1 = shortsTemp;
            intsSet1 = intsTemp;
            flagsSet1 = flagsTemp;
            shortRowsSet1 = shortRowsTemp;
            bytesSet1 = bytesTemp;
            stringsSet1 = stringsTemp;
            byteRowsSet1 = byteRowsTemp;
            tailBytesSet1 = tailBytesTemp;
            break;
        case 2:
            shortsSet2 = shortsTemp;
            intsSet2 = intsTemp;
            flagsSet2 = flagsTemp;
            shortRowsSet2 = shortRowsTemp;
            bytesSet2 = bytesTemp;
            stringsSet2 = stringsTemp;
            byteRowsSet2 = byteRowsTemp;
            tailBytesSet2 = tailBytesTemp;
            break;
        }
    }
    /**
     * Points the current fields at one entry and converts it through fillRecord, using the entry's
     * first byte, its kind, as the layout. entry must be a valid index of the set. For a set
     * outside 0 to 2 the current fields keep the previous entry. Only set 0 results get their
     * description replaced by a summary text.
     */
    public static LevelHeader loadRecord(int set, int entry) {
        switch(set) {
        case 0:
            currentShorts = shortsSet0[entry];
            currentInts = intsSet0[entry];
            currentFlags = flagsSet0[entry];
            currentShortRows = shortRowsSet0[entry];
            currentBytes = bytesSet0[entry];
            currentStrings = stringsSet0[entry];
            currentByteRows = byteRowsSet0[entry];
            currentTailBytes = tailBytesSet0[entry];
            break;
        case 1:
            currentShorts = shortsSet1[entry];
            currentInts = intsSet1[entry];
            currentFlags = flagsSet1[entry];
            currentShortRows = shortRowsSet1[entry];
            currentBytes = bytesSet1[entry];
            currentStrings = stringsSet1[entry];
            currentByteRows = byteRowsSet1[entry];
            currentTailBytes = tailBytesSet1[entry];
            break;
        case 2:
            currentShorts = shortsSet2[entry];
            currentInts = intsSet2[entry];
            currentFlags = flagsSet2[entry];
            currentShortRows = shortRowsSet2[entry];
            currentBytes = bytesSet2[entry];
            currentStrings = stringsSet2[entry];
            currentByteRows = byteRowsSet2[entry];
            currentTailBytes = tailBytesSet2[entry];
            break;
        }
        if(set == 0) {
            // Build a comma-separated summary of the non-zero stats
            LevelHeader result = fillRecord(set, currentBytes[0]);
            StringBuffer buf = new StringBuffer();
            // A non-empty stored description is kept in front, separated by '|'.
            if(result.description != null && result.description.length() != 0) {
                buf.append(result.description);
                buf.append('|');
            }
            // Then the required level, a fixed label character, the name and a comma; each stat
            // group below starts with its own label character, ends with a comma and is left out
            // when its values are zero.
            buf.append(Integer.toString(result.requiredLevel));
            buf.append("\u7ea7");
            buf.append(result.name);
            buf.append(',');
            if(result.damageMax != 0 || result.damageMin != 0) {
                buf.append('\u653b');
                buf.append(Integer.toString(result.damageMin));
                buf.append('-');
                buf.append(Integer.toString(result.damageMax));
                buf.append(',');
            }
            if(result.defense != 0 || result.itemJ != 0) {
                buf.append('\u9632');
                buf.append(Integer.toString(result.defense));
                buf.append(',');
            }
            // Evasion and critical are shown divided by 100 with integer division: 250 prints 2,
            // and any value from -99 to 99 leaves the group out.
            if(result.evasion / 100 != 0) {
                buf.append('\u95ea');
                buf.append(Integer.toString(result.evasion / 100));
                buf.append(',');
            }
            if(result.critical / 100 != 0) {
                buf.append('\u66b4');
                buf.append(Integer.toString(result.critical / 100));
                buf.append(',');
            }
            if(result.maxHpBonus != 0) {
                buf.append('\u547d');
                buf.append(Integer.toString(result.maxHpBonus));
                buf.append(',');
            }
            if(result.maxMpBonus != 0) {
                buf.append('\u6c14');
                buf.append(Integer.toString(result.maxMpBonus));
                buf.append(',');
            }
            if(result.resistance != 0) {
                buf.append('\u6297');
                buf.append(Integer.toString(result.resistance));
                buf.append(',');
            }
            String description = new String(buf);
            // A comma always follows the name, so the text always ends in one here; for
            // requiredLevel 5, damage 3 to 7 and no other non-zero stats, removing it leaves the
            // damage range "3-7" as the last part.
            if(description.charAt(description.length() - 1) == ',')
                description = description.substring(0, description.length() - 1);
            result.description = description;
            return result;
        }
        // Sets 1 and 2 return the header exactly as fillRecord builds it.
        return fillRecord(set, currentBytes[0]);
    }
    /**
     * Creates only the outer arrays; loadEntry allocates each entry's inner arrays from its length
     * prefixes. A count of zero gives empty arrays, and loadRecord on such a set throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void allocateSets(int count) {
        bytesTemp = new byte[count][];
        shortsTemp = new short[count][];
        intsTemp = new int[count][];
        flagsTemp = new boolean[count][];
        shortRowsTemp = new short[count][][];
        tailBytesTemp = new byte[count][];
        stringsTemp = new String[count][];
        byteRowsTemp = new byte[count][][];
    }
    /**
     * Converts each listed entry in order, so results[i] belongs to entries[i]; a negative entry
     * throws ArrayIndexOutOfBoundsException. Each call moves the shared current fields, so
     * afterwards they point at the last entry.
     */
    public static LevelHeader[] loadRecords(int set, short[] entries) {
        LevelHeader[] results = new LevelHeader[entries.length];
        for(int i = 0; i < entries.length; i++)
            results[i] = loadRecord(set, entries[i]);
        return results;
    }
    /**
     * Accepts a header when a mask bit paired with its kind is set: kind 0 pairs with bits 0, 11
     * and 22 (values 1, 2048, 4194304), kind 1 with bits 1 and 23, kind 2 with bits 3 and 24,
     * kinds 3, 4 and 5 with bits 4, 5 and 6. Example: mask 3 accepts kinds 0 and 1. Bit 2 matches
     * no kind, and a kind outside 0 to 5 is never accepted.
     */
    private static boolean isEligible(LevelHeader header, int mask) {
        if(header.kind == 0 && (mask & 1) != 0) return true;
        if(header.kind == 1 && (mask & 2) != 0) return true;
        if(header.kind == 2 && (mask & 8) != 0) return true;
        if(header.kind == 3 && (mask & 16) != 0) return true;
        if(header.kind == 4 && (mask & 32) != 0) return true;
        if(header.kind == 5 && (mask & 64) != 0) return true;
        if(header.kind == 0 && (mask & 2048) != 0) return true;
        if(header.kind == 0 && (mask & 4194304) != 0) return true;
        if(header.kind == 1 && (mask & 8388608) != 0) return true;
        if(header.kind == 2 && (mask & 16777216) != 0) return true;
        return false;
    }
    /**
     * Entries below 0 are skipped as empty; the rest are loaded and kept in list order when
     * isEligible accepts them, so the result can be shorter than entries and is empty when nothing
     * matches.
     */
    public static LevelHeader[] loadRecordsFiltered(int set, short[] entries, int mask) {
        // Capacity covers the case where every entry passes.
        Vector eligible = new Vector(entries.length);
        LevelHeader header;
        for(int i = 0; i < entries.length; i++) {
            if(entries[i] > -1) {
                header = loadRecord(set, entries[i]);
                if(isEligible(header, mask))
                    eligible.addElement(header);
            }
        }
        LevelHeader[] results = new LevelHeader[eligible.size()];
        for(int i = 0; i < results.length; i++)
            results[i] = (LevelHeader)eligible.elementAt(i);
        return results;
    }
    // Battle effect slots (b = bytes, s = shorts, f = flags, t = tail bytes; costs and amounts are signed deltas,
    // a cost is negative, except mpCost, a positive number, as the skill menu spends it):
    // set 1 layout 0 (potion): b1 hpPercent, b2 mpPercent, b3 angerPercent, b4 targetMode, s3 hpAmount,
    //   s4 mpAmount, s5 angerAmount, f1 revives (usable on the dead), f3 consumesTurn, t0 targetCount
    // set 1 layout 4 (cure/escape): b1 targetMode, f0 curesFreeze, f1 curesBurn, f2 curesConfusion, f3 isEscape,
    //   f5 consumesTurn, t0 targetCount
    // set 2 layout 0 (attack) and 1 (buff): b2 targetMode, b3 targetCount, b4 castAnim, b5 hitAnim, b6 hitDelay,
    //   b7 effectPhase, b8 shakeMode, b9 flashMode, b10 hpCostPercent, t0 mpCostPercent, t1 angerCostPercent,
    //   f0 revives, f1 blackout, f2 highlightCaster, f3 highlightTarget, f4 recenter;
    //   last byte but one = level, last byte = learnLevel (required level)
    // set 2 layout 0: b11 freezeChance, b12 freezeTurns, b13 burnChance, b14 burnTurns, b15 confuseChance,
    //   b16 confuseTurns, s1 hpCost, s2 mpCost, s3 angerCost, s4 damagePercent
    // set 2 layout 1: s1 hpCost, s2 attackBuffPercent, s3 angerCost, s4 mpCost, s5 hpRegen, s6 mpRegen,
    //   t2 buffTurns, t3 defenseBuffPercent, t4 hpRegenPercent, t5 mpRegenPercent
    public static LevelHeader fillRecord(int set, int layout) {
        // Builds a header from the current fields: set and layout pick which fixed slots feed
        // which header fields, with stats starting at index 1 because loadEntry reserves slot 0. A
        // layout with no case leaves only the common fields set at the end. The current arrays
        // must be long enough for every slot a layout reads, or ArrayIndexOutOfBoundsException
        // follows.
        LevelHeader header = new LevelHeader();
        switch(set) {
        case 0:
            switch(layout) {
            case 0:
                header.requiredLevel = currentBytes[1];
                header.hitBonus = currentBytes[2];
                header.resistance = currentBytes[3];
                header.bgLayerD = currentBytes[4];
                header.fgLayerA = currentBytes[5];
                header.fgLayerB = currentBytes[6];
                header.fgLayerC = currentBytes[7];
                header.fgLayerD = currentBytes[8];
                header.parallaxA = currentBytes[9];
                header.parallaxB = currentBytes[10];
                header.parallaxC = currentBytes[11];
                header.maxHpBonus = currentShorts[1];
                header.maxMpBonus = currentShorts[2];
                header.maxAngerBonus = currentShorts[3];
                header.buyPrice = currentShorts[4];
                header.sellPrice = currentShorts[5];
                header.damageMin = currentShorts[6];
                header.damageMax = currentShorts[7];
                header.defense = currentShorts[8];
                header.evasion = currentShorts[9];
                header.critical = currentShorts[10];
                // Row 0 of the byte rows is shared by reference with the stored set.
                header.tileData = currentByteRows[0];
                header.iconColumn = currentTailBytes[0];
                header.iconRow = currentTailBytes[1];
                header.slot = currentTailBytes[2];
                break;
            }  break;
        case 1:
            switch(layout) {
            case 0:
                header.scrollSpeedX = currentBytes[1];
                header.scrollSpeedY = currentBytes[2];
                header.layerCount = currentBytes[3];
                header.objectCount = currentBytes[4];
                header.buyPrice = currentShorts[1];
                header.sellPrice = currentShorts[2];
                header.endX = currentShorts[3];
                header.endY = currentShorts[4];
                header.timeLimit = currentShorts[5];
                header.notUsable = currentFlags[0];
                header.revives = currentFlags[1];
                header.grantsGrowth = currentFlags[2];
                header.gravity = currentTailBytes[0];
                header.potionIcon = currentTailBytes[1];
                // From here the same byte, short, flag and tail slots are read again into the
                // potion effect fields, so each of those slots feeds two header fields.
                header.hpPercent = currentBytes[1];
                header.mpPercent = currentBytes[2];
                header.angerPercent = currentBytes[3];
                header.targetMode = currentBytes[4];
                header.hpAmount = currentShorts[3];
                header.mpAmount = currentShorts[4];
                header.angerAmount = currentShorts[5];
                header.consumesTurn = currentFlags[3];
                header.targetCount = currentTailBytes[0];
                break;
            case 1:
                header.requiredLevel = currentBytes[1];
                header.buyPrice = currentShorts[1];
                header.sellPrice = currentShorts[2];
                header.subKind = currentTailBytes[0];
                header.gemIcon = currentTailBytes[1];
                break;
            case 2:
                header.sellPrice = currentShorts[1];
                header.checkpointX = currentShorts[2];
                header.checkpointY = currentShorts[3];
                header.spawnDelay = currentShorts[4];
                header.hasBoss = currentFlags[0];
                header.missionIcon = currentTailBytes[0];
                header.bossHealth = currentTailBytes[1];
                break;
            case 3:
                header.requiredLevel = currentBytes[1];
                header.buyPrice = currentShorts[1];
                header.sellPrice = currentShorts[2];
                header.skillId = currentShorts[3];
                header.gravity = currentTailBytes[0];
                header.bossPhase = currentTailBytes[1];
                break;
            case 4:
                header.scrollSpeedX = currentBytes[1];
                header.buyPrice = currentShorts[1];
                header.sellPrice = currentShorts[2];
                header.hasWater = currentFlags[0];
                header.hasWind = currentFlags[1];
                header.hasFog = currentFlags[2];
                header.hasRain = currentFlags[3];
                header.notUsable = currentFlags[4];
                header.gravity = currentTailBytes[0];
                // Cure and escape fields reread slots used above; flag 5 is read, so a layout 4
                // entry needs at least six flags.
                header.targetMode = currentBytes[1];
                header.curesFreeze = currentFlags[0];
                header.curesBurn = currentFlags[1];
                header.curesConfusion = currentFlags[2];
                header.isEscape = currentFlags[3];
                header.consumesTurn = currentFlags[5];
                header.targetCount = currentTailBytes[0];
                break;
            case 5:
                header.buyPrice = currentShorts[1];
                header.sellPrice = currentShorts[2];
                header.hasSnow = currentFlags[0];
                // Reads the first extra string, so a layout 5 entry needs an extra-string prefix
                // of at least 1.
                header.backgroundName = currentStrings[2];
                header.bgLayerA = currentTailBytes[0];
                break;
            }  break;
        case 2:
            switch(layout) {
            case 0:
                header.predecessorId = currentBytes[1];
                header.itemE = currentBytes[2];
                header.itemF = currentBytes[3];
                header.itemG = currentBytes[4];
                header.itemH = currentBytes[5];
                header.scrollSpeedX = currentBytes[6];
                header.itemI = currentBytes[7];
                header.itemJ = currentBytes[8];
                header.resistance = currentBytes[9];
                header.bgLayerD = currentBytes[10];
                header.fgLayerA = currentBytes[11];
                header.fgLayerB = currentBytes[12];
                header.fgLayerC = currentBytes[13];
                header.fgLayerD = currentBytes[14];
                header.parallaxA = currentBytes[15];
                header.parallaxB = currentBytes[16];
                header.parallaxC = currentBytes[17];
                header.learnLevel = currentBytes[18];
                header.enemyX = currentShorts[1];
                header.mpCost = currentShorts[2];
                header.enemySpeed = currentShorts[3];
                header.enemyRange = currentShorts[4];
                header.enemyDelay = currentShorts[5];
                header.enemyFlip = currentFlags[0];
                header.enemyActive = currentFlags[1];
                header.enemyAlive = currentFlags[2];
                header.enemyVisible = currentFlags[3];
                header.enemyBoss = currentFlags[4];
                // Slots 2 and 3 are the first two extra strings, so a skill entry needs at least
                // two of them.
                header.musicName = currentStrings[2];
                header.soundName = currentStrings[3];
                header.gravity = currentTailBytes[0];
                header.slotL = currentTailBytes[1];
                header.slotM = currentTailBytes[2];
                header.slotN = currentTailBytes[3];
                header.slotO = currentTailBytes[4];
                header.slotP = currentTailBytes[5];
                header.slotQ = currentTailBytes[6];
                header.slotR = currentTailBytes[7];
                header.slotS = currentTailBytes[8];
                // Fills the effect slots both skill layouts share; the attack-only effect fields
                // follow.
                fillSkillEffects(header);
                header.freezeChance = currentBytes[11];
                header.freezeTurns = currentBytes[12];
                header.burnChance = currentBytes[13];
                header.burnTurns = currentBytes[14];
                header.confuseChance = currentBytes[15];
                header.confuseTurns = currentBytes[16];
                header.damagePercent = currentShorts[4];
                header.revives = currentFlags[0];
                break;
            case 1:
                header.predecessorId = currentBytes[1];
                header.maxHpPercent = currentBytes[2];
                header.maxMpPercent = currentBytes[3];
                header.itemE = currentBytes[4];
                header.itemF = currentBytes[5];
                header.itemG = currentBytes[6];
                header.scrollSpeedX = currentBytes[7];
                header.slotV = currentBytes[8];
                header.slotW = currentBytes[9];
                header.slotX = currentBytes[10];
                header.slotY = currentBytes[11];
                header.learnLevel = currentBytes[12];
                header.extraX = currentShorts[1];
                header.extraY = currentShorts[2];
                header.enemyX = currentShorts[3];
                header.mpCost = currentShorts[4];
                header.enemySpeed = currentShorts[5];
                header.extraZ = currentShorts[6];
                header.enemyDelay = currentShorts[7];
                header.revives = currentFlags[0];
                header.enemyFlip = currentFlags[1];
                header.enemyActive = currentFlags[2];
                header.enemyAlive = currentFlags[3];
                header.enemyVisible = currentFlags[4];
                header.enemyBoss = currentFlags[5];
                header.musicName = currentStrings[2];
                header.soundName = currentStrings[3];
                header.gravity = currentTailBytes[0];
                header.slotO = currentTailBytes[1];
                header.slotP = currentTailBytes[2];
                header.slotQ = currentTailBytes[3];
                header.slotR = currentTailBytes[4];
                header.slotS = currentTailBytes[5];
                // Shared effect slots, then the buff-only fields from shorts 2, 5 and 6 and tail
                // bytes 2 to 5.
                fillSkillEffects(header);
                header.attackBuffPercent = currentShorts[2];
                header.hpRegen = currentShorts[5];
                header.mpRegen = currentShorts[6];
                header.buffTurns = currentTailBytes[2];
                header.defenseBuffPercent = currentTailBytes[3];
                header.hpRegenPercent = currentTailBytes[4];
                header.mpRegenPercent = currentTailBytes[5];
                break;
            case 2:
                header.predecessorId = currentBytes[1];
                header.extraFlagA = currentBytes[2];
                header.extraFlagB = currentBytes[3];
                header.slotX = currentBytes[4];
                header.slotY = currentBytes[5];
                header.learnLevel = currentBytes[6];
                header.damageMin = currentShorts[1];
                header.damageMax = currentShorts[2];
                header.defense = currentShorts[3];
                header.evasion = currentShorts[4];
                header.critical = currentShorts[5];
                header.passiveHitBonus = currentShorts[6];
                header.maxHpBonus = currentShorts[7];
                header.maxMpBonus = currentShorts[8];
                header.maxAngerBonus = currentShorts[9];
                // Rows 0 and 1 of the short rows serve as point lists, so a layout 2 entry needs
                // at least two rows.
                header.pointsX = currentShortRows[0];
                header.pointsY = currentShortRows[1];
                header.musicName = currentStrings[2];
                header.soundName = currentStrings[3];
                header.slotM = currentTailBytes[0];
                header.slotO = currentTailBytes[1];
                break;
            }  header.tileWidth = currentBytes[currentBytes.length - 2];
            // Runs for every set 2 layout, including unknown ones: for a layout 0 record of
            // exactly 19 bytes, tileWidth and level read index 17 and tileHeight reads index 18,
            // the same slot as learnLevel.
            header.tileHeight = currentBytes[currentBytes.length - 1];
            header.level = currentBytes[currentBytes.length - 2];
            break;
        }
        // Common fields for every set, all from slots loadEntry reserves: kind from bytes slot 0,
        // name and description from string slots 0 and 1, id from shorts slot 0.
        header.kind = currentBytes[0];
        header.name = currentStrings[0];
        header.description = currentStrings[1];
        header.id = currentShorts[0];
        return header;
    }

    // the effect slots skill layouts 0 and 1 share (see the table above fillRecord)
    private static void fillSkillEffects(LevelHeader header) {
        // Reads bytes 2 to 10, shorts 1 and 3, flags 1 to 4 and tail bytes 0 and 1, so skill
        // records must be at least that long; flag 0 is left to each layout, which reads it as
        // revives.
        header.targetMode = currentBytes[2];
        header.targetCount = currentBytes[3];
        header.castAnim = currentBytes[4];
        header.hitAnim = currentBytes[5];
        header.hitDelay = currentBytes[6];
        header.effectPhase = currentBytes[7];
        header.shakeMode = currentBytes[8];
        header.flashMode = currentBytes[9];
        header.hpCostPercent = currentBytes[10];
        header.hpCost = currentShorts[1];
        header.angerCost = currentShorts[3];
        header.blackout = currentFlags[1];
        header.highlightCaster = currentFlags[2];
        header.highlightTarget = currentFlags[3];
        header.recenter = currentFlags[4];
        header.mpCostPercent = currentTailBytes[0];
        header.angerCostPercent = currentTailBytes[1];
    }
}
