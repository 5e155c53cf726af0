package unnamed;

/**
 * The save data, kept in the "mapInforJunHun6" store in the records RecordStoreHelper.initialize
 * lays out: 1 mission flags (9 per battle), 3 battle states (-1 locked, 0 open, 1 cleared),
 * 4 item counts (0..8) and tactic unlocks (9..17), 5 honor, tech points, earned tech points,
 * 7 settings (sound), 8 tower unlocks, 9 tech flags (written by the battle), 10 level count.
 * Progress, the screen manager, extends it, so the battle reads it as GameState or Progress.
 */
public class GameState {
    private static final String STORE = "mapInforJunHun6";
    private static byte[] missions;
    private static byte[] battles;
    private static byte[] items;
    private static byte[] towers;
    private static int honor;
    private static int points;
    /** Every tech point earned so far; a tech-tree reset gives them all back. */
    public static int savedPoints;
    /** The highest open battle. */
    public static int currentBattle;
    public static int clearedCount;
    /** Downloaded levels, kept in records 11 to 10 + levelCount. */
    public static int levelCount;
    /** Tech points a custom level starts with. */
    public static int unlocked;
    public static boolean freePlay;
    /** Key codes typed on the main menu, ended by -7. */
    public static String cheatCode = "5050565652545254-7";

    /** Reads the save data from the store. */
    public static void init() {
        missions = RecordStoreHelper.readRecord(STORE, 1, 0, 0);
        battles = RecordStoreHelper.readRecord(STORE, 3, 0, 0);
        items = RecordStoreHelper.readRecord(STORE, 4, 0, 0);
        byte[] state = RecordStoreHelper.readRecord(STORE, 5, 0, 0);
        towers = RecordStoreHelper.readRecord(STORE, 8, 0, 0);
        honor = readInt(state, 0);
        points = readInt(state, 4);
        savedPoints = readInt(state, 8);
        levelCount = readInt(RecordStoreHelper.readRecord(STORE, 10, 0, 0), 0);
        countBattles();
    }

    /** Writes the save data back to the store. */
    public static void save() {
        byte[] state = RecordStoreHelper.readRecord(STORE, 5, 0, 0);
        writeInt(state, 0, honor);
        writeInt(state, 4, points);
        writeInt(state, 8, savedPoints);
        RecordStoreHelper.writeRecord(STORE, 1, missions);
        RecordStoreHelper.writeRecord(STORE, 3, battles);
        RecordStoreHelper.writeRecord(STORE, 4, items);
        RecordStoreHelper.writeRecord(STORE, 5, state);
        RecordStoreHelper.writeRecord(STORE, 8, towers);
        countBattles();
    }

    public static void saveLevelCount() {
        byte[] countRecord = RecordStoreHelper.readRecord(STORE, 10, 0, 0);
        writeInt(countRecord, 0, levelCount);
        RecordStoreHelper.writeRecord(STORE, 10, countRecord);
    }

    /** Recreates the store with its first-run records; downloaded levels go with it. */
    public static void resetProgress() {
        new RecordStoreHelper().initialize(true);
        LevelMenuScreen.levelList.clear();
        init();
        SoundManager.getInstance().enable();
    }

    /** Drops what a battle changed since the last save. */
    public static void resetState() {
        init();
    }

    private static void countBattles() {
        currentBattle = 0;
        clearedCount = 0;
        for (int i = 0; i < battles.length; i++) {
            if (battles[i] >= 0) {
                currentBattle = i;
            }
            if (battles[i] == 1) {
                clearedCount++;
            }
        }
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    private static void writeInt(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 24);
        b[at + 1] = (byte) (value >> 16);
        b[at + 2] = (byte) (value >> 8);
        b[at + 3] = (byte) value;
    }

    public static int getMaxUnlocked() {
        return currentBattle;
    }

    public static int getCurrentStage() {
        return currentBattle;
    }

    /** Marks the battle before stage as cleared and opens stage (past the last battle only the clear counts). */
    public static void unlockStage(int stage) {
        if (stage > 0 && stage <= battles.length) {
            battles[stage - 1] = 1;
        }
        if (stage < battles.length && battles[stage] < 0) {
            battles[stage] = 0;
        }
        countBattles();
    }

    public static void setMissionFlag(int stage, int index, byte value) {
        missions[stage * 9 + index] = value;
    }

    /** Honor (荣誉值): battle rewards add to it, a tech-tree reset costs 200 of it; it sets the rank. */
    public static int getHonor() {
        return honor;
    }

    public static int getMoney() {
        return honor;
    }

    public static int getRenown() {
        return honor;
    }

    public static void setMoney(int value) {
        honor = value;
    }

    /** The score shown with the rank on the honor screen is the honor held. */
    public static int getScore() {
        return honor;
    }

    /** The rank whose threshold the honor has reached, 0 .. rankNames.length - 1. */
    public static int getRank() {
        int rank = 0;
        while (rank + 1 < Config.rankNames.length && honor >= Config.rankThresholds[rank + 1]) {
            rank++;
        }
        return rank;
    }

    /** Tech points left to spend. */
    public static int getPoints() {
        return points;
    }

    public static int getStars() {
        return points;
    }

    public static void setPoints(int value) {
        points = value;
    }

    /** A custom level starts with its own tech points. */
    public static void setUnlocked(int value) {
        unlocked = value;
        points = value;
    }

    /** How many techs are open (record 9). */
    public static int getTechCount() {
        byte[] techs = RecordStoreHelper.readRecord(STORE, 9, 0, 0);
        int n = 0;
        for (int i = 0; i < techs.length; i++) {
            n += techs[i];
        }
        return n;
    }

    public static void unlockTower(int tower) {
        towers[tower] = 1;
    }

    public static boolean isTowerUnlocked(int tower) {
        return tower < towers.length && towers[tower] == 1;
    }

    /** How many tower types are open: the build bar's slots. */
    public static int getMaxSlot() {
        int n = 0;
        for (int i = 0; i < towers.length; i++) {
            n += towers[i];
        }
        return n;
    }

    public static void addItem(int item, int count) {
        items[item] += count;
    }

    public static int getItemCount(int item) {
        return items[item];
    }

    /** One flag per tactic, 1 when open. */
    public static byte[] getTacticUnlocks() {
        byte[] tactics = new byte[9];
        System.arraycopy(items, 9, tactics, 0, 9);
        return tactics;
    }
}
