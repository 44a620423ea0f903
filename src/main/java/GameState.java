/*
 * Runs the game as one singleton: getInstance creates the Screen, its Graphics and the image
 * caches, and run plays the intro, loads the /b3 data and then alternates between the title loop
 * and a loop of maps until a quit is requested. Scripts and menus never switch maps directly:
 * warp, startGame, leaveScene and quitGame only set the pending fields (nextStage, nextX, toTitle,
 * newGameRequested, quitRequested) and stop the running map, and run reads them before it loads
 * the next map. Images are cached by key with a group tag so a whole group can be dropped at once.
 * Three save slots live in the record store "save" as records 1 to 3, and save and loadSlot must
 * write and read the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game: owns the screen, the party and the world state, loads the data, drives
 * intro -> title -> map loop, and keeps the three save slots.
 */
public class GameState implements Runnable {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static GameState instance;

    public static Screen screen;
    public static Graphics graphics;

    // image cache: key -> Image, key -> Integer group (1 animation images, 2 the rest)
    private static Hashtable images;
    /**
     * Same keys as images; the value is the group tag that releaseResources matches on.
     */
    private static Hashtable imageGroups;

    /**
     * Frame budget in milliseconds, so waitFrame caps the loops at about 16 frames a second.
     */
    private static final long FRAME_MILLIS = 60;
    private static long frameTime;

    private static int state;
    private static int nextState;
    private static int mode;

    // where the map loop goes next
    private static boolean quitRequested;
    /**
     * Checked at the top of each pass of the map loop in run; newGame and loadSlot clear it so a
     * loaded game is not wiped.
     */
    private static boolean newGameRequested;
    /**
     * Ends the inner map loop and returns to the title; warp sets it when x is negative, and run
     * clears it after each title loop.
     */
    private static boolean toTitle;
    private static int currentStage;
    private static int nextStage;
    /**
     * -1 in nextX means the map keeps its own player placement, because run only calls
     * activateSprite when nextX is at least 0.
     */
    private static int nextX = -1;
    private static int nextY = -1;
    private static int nextAction = -1;
    /**
     * Set to 0 by run before each map loop and to 1 by leaveScene.
     */
    public static int exitCode;
    public static int controlMode;

    public static BattleParty party;
    public static Hero[] heroes;
    public static GameMap currentMap;

    // world state
    public static int[] vars = new int[256];
    public static int hour;
    public static int minute;
    public static int fireTimer;
    public static boolean tilesHidden;
    public static boolean spotlightOn;
    public static boolean letterboxOn;
    public static boolean cornerFlashOn;
    public static boolean cornerFlashActive;
    public static boolean finished;
    public static boolean gameCleared;
    public static int progressLevel;
    public static String hintText;
    public static int hintValue;
    public static int[] unlockedFlags = new int[10];
    public static int lastRecord;

    // progression, achievements and paid features
    public static int insightLevel;
    public static boolean[] achievements = new boolean[10];
    public static int primaryFlag = 1;
    public static int secondaryFlag = 1;
    public static boolean skillUnlocked;
    public static boolean specialSkillLearned;
    public static boolean truthEnabled = true;
    public static boolean tripleAngerEnabled;
    public static boolean levelCapLifted;
    /**
     * Starts at 2 and is raised to levelExp.length - 1 (30, since the table has 31 entries) by
     * paid feature 4.
     */
    public static int levelCap = 2;
    public static int maxDamage;
    /**
     * Bit 1 << index for each feature granted by selectItemIndex; it is saved with every slot and
     * is not reset by newGame.
     */
    private static int paidFeatures;

    public static String[] loadingTips = { "按右软键打开人物菜单", "靠近人物按确定键可以对话", "怒气足够时可以施展技能",
            "记得在系统菜单中存档", "按0键查看任务" };
    /**
     * Picked at random at the start of loadData.
     */
    public static int loadingTipIndex;

    // tables
    public static int[] levelExp = { 10, 20, 50, 90, 140, 200, 270, 350, 440, 540, 650, 770, 900, 1040, 1190, 1350,
            1520, 1700, 1890, 2090, 2300, 2520, 2750, 2990, 3240, 3500, 3770, 4050, 4340, 4640, 4950 };
    /**
     * One row per kind (4) and one column per level in levelExp; the static block fills it in.
     */
    public static short[][] levelSkills = new short[4][levelExp.length];
    public static int growthBonusHp = 20;
    public static int growthBonusMp = 10;
    public static int growthBonusMinAttack = 3;
    public static int growthBonusMaxAttack = 3;
    public static int growthBonusDefense = 1;
    public static int growthBonusAgility = 1;
    public static int growthBonusLuck = 1;
    public static int expRate = 1;
    public static int goldRate = 1;
    public static int leaderPercent = 20;
    public static int levelPenaltyPercent = 10;
    public static int debuffPercent = 10;
    public static int attackDownPercent = 10;
    public static int attackUpPercent = 10;
    public static int defenseUpPercent = 10;
    public static int hitAngerGain = 5;
    public static int priceDivisor = 1;
    public static short[][] equipSets = { { 4, 5, 6, 7 }, { 8, 9, 10 }, { 11, 12, 13, 14, 15 }, { 16, 17, 18 }, { 1, 3 } };
    public static int[][] recipes = { { 0, 1, 1 } };
    public static short[] recipeIds = { 1 };
    public static short[][][] gambleTable = { { { 0, 0, 0, 0 }, { 10, 1, 0, 1 }, { 40, 0, 0, 2 } } };
    public static short[][] fleeItems = { { 0, 2 } };
    public static short[] defaultItemIds;
    public static short[] defaultItemCounts;
    public static short[] defaultEquipIds;
    public static short[] defaultEquipCounts;

    static {
        // Every entry starts at -1, and each of the four kinds then gets the value 1 at level
        // index 2.
        for (int kind = 0; kind < levelSkills.length; kind++) {
            for (int level = 0; level < levelSkills[kind].length; level++) {
                levelSkills[kind][level] = -1;
            }
            levelSkills[kind][2] = 1;
        }
    }

    public static GameState getInstance() {
        if (instance == null) {
            // The Screen is built before the instance so that graphics is valid as soon as
            // getInstance returns.
            screen = new Screen();
            graphics = screen.getGraphics();
            images = new Hashtable();
            imageGroups = new Hashtable();
            instance = new GameState();
        }
        return instance;
    }

    public void run() {
        // Order matters: intro first, then the character data, then the panel layout, all before
        // the first title loop.
        new IntroScreen().runIntro();
        loadData();
        CharacterPanel.initLayout();
        while (!quitRequested) {
            CharacterPanel.runTitleLoop(graphics);
            // Cleared after the title so that a warp to the title made during the previous game
            // does not end the new one at once.
            toTitle = false;
            while (!toTitle && !quitRequested) {
                if (newGameRequested) {
                    // Runs before loadMap because newGame sets nextStage back to 0 and loads fresh
                    // heroes.
                    newGame();
                }
                currentMap = GameMap.loadMap(nextStage, Screen.width, Screen.height);
                // Recorded because save writes currentStage, not nextStage, as the player's stage.
                currentStage = nextStage;
                if (nextX >= 0) {
                    currentMap.activateSprite(currentMap.playerSprite, nextAction, nextX, nextY);
                }
                // Reset for every map, so whatever the previous map left in these two fields is
                // not carried over.
                exitCode = 0;
                controlMode = 1;
                currentMap.runLoop();
                // Cleared so that leaveScene, if called between maps, does not touch a map that
                // has already ended.
                currentMap = null;
            }
        }
        // Reached only after quitRequested has ended both loops.
        GameMIDlet.instance.destroyApp(true);
    }

    private static void loadData() {
        loadingTipIndex = TextUtil.random(loadingTips.length);
        CharacterPanel.drawLoadingScreen(0);
        try {
            DataInputStream in = new DataInputStream(GameState.class.getResourceAsStream("/b3"));
            // /b3 holds three data sets read one after another; the loading bar goes to 30, 60 and
            // 90, then loadData sets it to 100.
            for (int set = 0; set < 3; set++) {
                CharacterData.loadSet(in, set);
                CharacterPanel.drawLoadingScreen(30 * set + 30);
            }
            in.close();
        } catch (IOException e) {
            // The error is only logged; sets not read yet stay unloaded and loading still ends at
            // 100.
            logError("/b3", e);
        }
        CharacterPanel.drawLoadingScreen(100);
    }

    // fresh hero templates into heroes[kind] and the starting party
    private static void loadHeroes() {
        try {
            DataInputStream in = new DataInputStream(GameState.class.getResourceAsStream("/b4"));
            heroes = new Hero[in.readShort()];
            for (int i = 0; i < heroes.length; i++) {
                Hero hero = new Hero();
                hero.readFrom(in);
                hero.refreshStats();
                hero.resetForBattle();
                heroes[((BattleUnit) hero).kind] = hero;
            }
            party = new BattleParty();
            party.readFrom(in);
            in.close();
        } catch (IOException e) {
            logError("/b4", e);
        }
        party.members = new Hero[heroes.length];
        // party.members starts as a copy of heroes in kind order, and then the leader (unitIds[0])
        // swaps places with slot 0; with unitIds[0] = 2, members[0] becomes hero 2 and members[2]
        // becomes hero 0.
        System.arraycopy(heroes, 0, party.members, 0, heroes.length);
        Hero leader = heroes[party.unitIds[0]];
        party.members[party.unitIds[0]] = party.members[0];
        party.members[0] = leader;
        leader.inBattle = true;
    }

    private static void newGame() {
        // Cleared first so the map loop does not start another new game on its next pass.
        newGameRequested = false;
        // Starting items and equipment for a new game: id 0 three times and equipment id 0 once.
        defaultItemIds = new short[] { 0 };
        defaultItemCounts = new short[] { 3 };
        defaultEquipIds = new short[] { 0 };
        defaultEquipCounts = new short[] { 1 };
        // Fresh heroes and party from /b4; paidFeatures and the rates and limits the paid features
        // changed are left as they are.
        loadHeroes();
        vars = new int[256];
        hour = 0;
        minute = 0;
        fireTimer = 0;
        CharacterPanel.timerActive = false;
        insightLevel = 0;
        achievements = new boolean[10];
        progressLevel = 0;
        finished = false;
        gameCleared = false;
        specialSkillLearned = false;
        maxDamage = 0;
        tilesHidden = false;
        spotlightOn = false;
        letterboxOn = false;
        cornerFlashOn = false;
        // Stage 0 with nextX at -1, so the first map places the player itself.
        nextStage = 0;
        nextX = -1;
        nextY = -1;
        nextAction = -1;
    }

    /** Enemy types of /b5 (s16 count, Companion records), indexed by type id; only the given ids are kept. */
    public static Companion[] loadCompanions(short[] ids) {
        Companion[] companions = null;
        try {
            DataInputStream in = new DataInputStream(GameState.class.getResourceAsStream("/b5"));
            companions = new Companion[in.readShort()];
            int last = 0;
            for (int i = 0; i < ids.length; i++) {
                last = Math.max(last, ids[i]);
            }
            for (int id = 0; id <= last; id++) {
                Companion companion = new Companion();
                companion.readFrom(in);
                if (TextUtil.contains((short) id, ids)) {
                    companions[id] = companion;
                }
            }
            in.close();
        } catch (IOException e) {
            logError("/b5", e);
        }
        return companions;
    }

    public static Image loadImage(String path) {
        // Plain loads are cached under their path in group 2.
        return cacheImage(path, path, 2);
    }

    public static Image loadImage(String path, int mode) {
        // Cached under path#mode in group 1; the mode only changes the key, so each mode gets its
        // own copy of the same file.
        return cacheImage(path + '#' + mode, path, 1);
    }

    /**
     * On a cache miss the image is loaded and stored with its group; if the load fails, null is
     * returned and nothing is cached, so a later call tries again.
     */
    private static Image cacheImage(String key, String path, int group) {
        Image image = (Image) images.get(key);
        if (image == null) {
            try {
                image = Image.createImage(GameState.class.getResourceAsStream(path));
            } catch (Exception e) {
                logError(path, e);
                return null;
            }
            images.put(key, image);
            imageGroups.put(key, new Integer(group));
        }
        return image;
    }

    public static void releaseImage(String key) {
        // Removes the cache's references only; the Image stays alive while a caller still holds
        // it.
        images.remove(key);
        imageGroups.remove(key);
    }

    public static void releaseImage(String path, int mode) {
        releaseImage(path + '#' + mode);
    }

    public static void releaseResources(int group) {
        // The matching keys are collected first so the tables are not changed while their keys are
        // being enumerated.
        Vector keys = new Vector();
        for (Enumeration e = imageGroups.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            if (((Integer) imageGroups.get(key)).intValue() == group) {
                keys.addElement(key);
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            releaseImage((String) keys.elementAt(i));
        }
    }

    public static void logError(String where, Exception e) {
        System.out.println(where + ": " + e);
    }

    public static void sleep(long millis) {
        try {
            // An interrupt is ignored, so the sleep may end early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** Waits out the rest of the frame begun by the previous call. */
    public static void waitFrame() {
        // Time left in the frame begun at frameTime; with frameTime 1000, FRAME_MILLIS 60 and the
        // clock at 1025, it sleeps 35 ms. An overrun only yields, and frameTime is taken after the
        // wait, so late frames are not caught up.
        long wait = frameTime + FRAME_MILLIS - System.currentTimeMillis();
        if (wait > 0) {
            sleep(wait);
        } else {
            Thread.yield();
        }
        frameTime = System.currentTimeMillis();
    }

    public static void waitForKey() {
        // Drops presses that came before the call, so the wait needs a new key press.
        Screen.endFrame();
        do {
            waitFrame();
            Screen.beginFrame();
        } while (!Screen.isKeyPressed(16383));
        // Consumes the press so the caller does not see it as input as well.
        Screen.endFrame();
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static void setNextState(int newState) {
        nextState = newState;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /** Title "start": a new game, also from a running map (script restart). */
    public static void startGame() {
        // Picked up by run before it loads the next map, where newGame resets the world.
        newGameRequested = true;
        leaveScene();
    }

    /** Ends the running map loop; the main loop then enters the pending map. */
    public static void leaveScene() {
        if (currentMap != null) {
            // Stops the running map loop; at the title there is no map and only exitCode is set.
            currentMap.running = false;
        }
        exitCode = 1;
    }

    /** Go to stage {@code stage}, player at (x, y) with action {@code action}; x < 0: back to the title. */
    public static void warp(int stage, int x, int y, int action) {
        // The stage is stored even for a title warp, where the negative x also skips player
        // placement later.
        nextStage = stage;
        nextX = x;
        nextY = y;
        nextAction = action;
        toTitle = x < 0;
        leaveScene();
    }

    /** Quit the application. */
    public static void quitGame() {
        quitRequested = true;
        leaveScene();
    }

    /** Sound setting. */
    public static void askMusic() {
        // Saying yes restarts the last track that playMusic remembered, even if it was requested
        // while music was off.
        if (CharacterPanel.showMessageDialog(graphics, "是否开启音乐?", true)) {
            TextUtil.musicOn = true;
            TextUtil.playMusic(TextUtil.musicTrack, TextUtil.musicLoop);
        } else {
            TextUtil.musicOn = false;
            TextUtil.stopMusic();
        }
    }

    /** Grants paid feature {@code index} (labels in TextUtil.labelIds); only after TextUtil.canSelect said paid. */
    public static void selectItemIndex(int index) {
        switch (index) {
        case 1:
            // Gold returns before the bit is recorded, so it is not stored in paidFeatures and is
            // not applied again when a slot is loaded.
            party.gold += 10000;
            return;
        case 2:
            tripleAngerEnabled = true;
            // Each call multiplies again (5 becomes 15, then 45), so loadSlot skips bits that are
            // already granted.
            hitAngerGain *= 3;
            break;
        case 4:
            levelCapLifted = true;
            levelCap = levelExp.length - 1;
            break;
        case 5:
            expRate = 2;
            break;
        case 6:
            goldRate = 2;
            break;
        case 7:
            priceDivisor = 2;
            break;
        case 8:
            skillUnlocked = true;
            break;
        }
        // Also records indexes with no case (0, 3); loadSlot checks bits 0 to 31.
        paidFeatures |= 1 << index;
    }

    private static RecordStore openSlots() throws Exception {
        // Slot n is record n + 1; empty records are added until three exist, so records 1 to 3 can
        // always be read and set.
        RecordStore store = RecordStore.openRecordStore("save", true);
        while (store.getNumRecords() < 3) {
            store.addRecord(new byte[0], 0, 0);
        }
        return store;
    }

    /**
     * Save (saving == 1) or load (saving == 0) through the slot chooser; returns the slot or -1.
     * Slot record: UTF label, s16 level, s16 stage, s16 x, s16 y, s16 action, s8 hour, s8 minute, s16 fireTimer,
     * s16 n + n x s32 vars, s8 insightLevel, s8 progressLevel, bool finished, gameCleared, skillUnlocked,
     * specialSkillLearned, s8 n + n x bool achievements, s32 maxDamage, s32 paid features, BattleParty.write.
     */
    public static int saveOrLoad(int saving) {
        boolean load = saving == 0;
        // Only the label and level at the start of each slot are read to fill the chooser; a
        // zero-length record is shown as an empty slot with level 0.
        boolean[] empty = new boolean[3];
        String[] levels = new String[3];
        String[] labels = new String[3];
        try {
            RecordStore store = openSlots();
            for (int i = 0; i < 3; i++) {
                empty[i] = store.getRecordSize(i + 1) == 0;
                if (empty[i]) {
                    labels[i] = "空记录";
                    levels[i] = "0";
                } else {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
                    labels[i] = in.readUTF();
                    levels[i] = String.valueOf(in.readShort());
                }
            }
            // Closed before the chooser opens; save and loadSlot open the store again.
            store.closeRecordStore();
        } catch (Exception e) {
            logError("saveOrLoad", e);
            return -1;
        }
        // A negative result means the player cancelled.
        int slot = CharacterPanel.chooseRecord(load, empty, levels, labels);
        if (slot < 0) {
            return -1;
        }
        if (load) {
            // loadSlot only logs its errors, so a failed load still returns the slot.
            loadSlot(slot);
        } else if (!save(slot)) {
            return -1;
        }
        lastRecord = slot;
        return slot;
    }

    /** Load a game through the slot chooser; true if one was loaded. */
    public static boolean loadGame() {
        return saveOrLoad(0) >= 0;
    }

    public static boolean save(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Label and level come first so that saveOrLoad can list slots without parsing the
            // rest; the field order below must match loadSlot exactly.
            out.writeUTF(party.members[0].name);
            out.writeShort(party.members[0].level);
            // Needs a running map, because the player's position comes from its player sprite.
            Sprite player = currentMap.playerSprite;
            out.writeShort(currentStage);
            out.writeShort(player.x);
            out.writeShort(player.y);
            out.writeShort(player.action);
            // Written as bytes and read back signed, so values must fit in -128 to 127.
            out.writeByte(hour);
            out.writeByte(minute);
            out.writeShort(fireTimer);
            out.writeShort(vars.length);
            for (int i = 0; i < vars.length; i++) {
                out.writeInt(vars[i]);
            }
            out.writeByte(insightLevel);
            out.writeByte(progressLevel);
            out.writeBoolean(finished);
            out.writeBoolean(gameCleared);
            out.writeBoolean(skillUnlocked);
            out.writeBoolean(specialSkillLearned);
            out.writeByte(achievements.length);
            for (int i = 0; i < achievements.length; i++) {
                out.writeBoolean(achievements[i]);
            }
            out.writeInt(maxDamage);
            out.writeInt(paidFeatures);
            party.write(out);
            RecordStore store = openSlots();
            try {
                store.setRecord(slot + 1, bytes.toByteArray(), 0, bytes.size());
            } finally {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            logError("save", e);
            return false;
        }
    }

    private static void loadSlot(int slot) {
        try {
            RecordStore store = openSlots();
            // The record is copied into memory, so the store can be closed before parsing.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(slot + 1)));
            store.closeRecordStore();
            // Skips the label and level that are only used by the slot chooser.
            in.readUTF();
            in.readShort();
            // Read into the pending fields, so the map loop enters the saved stage at the saved
            // position and action.
            nextStage = in.readShort();
            nextX = in.readShort();
            nextY = in.readShort();
            nextAction = in.readShort();
            hour = in.readByte();
            minute = in.readByte();
            fireTimer = in.readShort();
            CharacterPanel.timerActive = false;
            vars = new int[in.readShort()];
            for (int i = 0; i < vars.length; i++) {
                vars[i] = in.readInt();
            }
            insightLevel = in.readByte();
            progressLevel = in.readByte();
            finished = in.readBoolean();
            gameCleared = in.readBoolean();
            // Stays unlocked if paid feature 8 was already bought in this session.
            skillUnlocked = in.readBoolean() || (paidFeatures & 1 << 8) != 0;
            specialSkillLearned = in.readBoolean();
            achievements = new boolean[in.readByte()];
            for (int i = 0; i < achievements.length; i++) {
                achievements[i] = in.readBoolean();
            }
            maxDamage = in.readInt();
            // Only features saved in the slot and not yet granted are applied again; if the slot
            // holds bits 2 and 5 and bit 5 is already set, only feature 2 runs, so effects such as
            // the anger multiplier do not stack.
            int paid = in.readInt() & ~paidFeatures;
            for (int i = 0; i < 32; i++) {
                if ((paid & (1 << i)) != 0) {
                    selectItemIndex(i);
                }
            }
            // Builds fresh heroes and party before party.read fills them from the rest of the
            // record; in the other order the loaded party would be replaced.
            loadHeroes();
            party.read(in);
            // Stops the map loop from starting a new game over the state just loaded.
            newGameRequested = false;
        } catch (Exception e) {
            // A failure partway through leaves the fields read so far overwritten.
            logError("load", e);
        }
    }
}
