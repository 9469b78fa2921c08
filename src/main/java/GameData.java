import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The save store: one RecordStore, "feel", with a fixed set of records. Each record holds one
 * group of GameCanvas fields written with a DataOutputStream; a save call writes its records at
 * once and a read call reads them back into the same fields. A missing or empty record leaves its
 * fields as they are. Store errors are swallowed so a failed save never stops the game thread;
 * only createRecords reports one.
 */
public final class GameData {
    /** Rebuilds the records on the next start even when the store is not empty. */
    static boolean forceReload;

    /**
     * Saves live under this name; any other name starts with an empty store.
     */
    private static final String STORE_NAME = "feel";
    /** savedGameMarker, sound level and switch, musicEnabled, vibration (vibrationMode), speed (speedLevel). */
    private static final int SETTINGS = 1;
    /** clock[] at the save and the save time; read back into clockBase[] and lastTimeMillis. */
    private static final int CLOCK = 2;
    /** The pet: stage, name, gender, form, needs, condition, age and care samples. */
    private static final int PET = 3;
    /** money (flower dollars), giftTokens (gift tokens), totalScore (total score). */
    private static final int PLAYER = 4;
    /** Online account: nickname, phone code and flags. */
    private static final int ACCOUNT = 5;
    /** The gift or message received: sender, texts and dialogType. */
    private static final int PROFILE = 6;
    /** saveData: 12 entries of 12 bytes, a form tag and an 8-byte name. */
    private static final int COLLECTION = 7;
    /** usedTraits: 12 trait flags, 0 free and 1 used. */
    private static final int TRAITS = 8;
    /** The picture staged by the picture game. */
    private static final int PICTURE = 9;
    /**
     * Record ids follow the order of addRecord from 1, so each constant above must stay the id it
     * was created with. A new group takes the next id and raises this count.
     */
    private static final int RECORD_COUNT = 9;
    private static final byte[] EMPTY = new byte[0];

    /** Shared, so the store stays opened once however many times the canvas builds a GameData. */
    private static RecordStore store;

    private final GameCanvas canvas;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    GameData(GameCanvas canvas) {
        this.canvas = canvas;
        // The picture game copies its board into saveBuffer and starts from it, so it must exist
        // before any picture is saved: a blank 14 x 12 board, all white (palette index 7).
        if (BallShotScreen.saveBuffer == null) {
            // A 14 x 12 board is 168 cells, one palette index per byte.
            BallShotScreen.saveBuffer = new byte[14 * 12];
            for (int i = 0; i < BallShotScreen.saveBuffer.length; i++) {
                BallShotScreen.saveBuffer[i] = 7;
            }
        }
    }

    // ---- start-up ----

    /** Opens the store, creating it when it does not exist. */
    void open() {
        // Errors are ignored here, and every later call tries to open the store again.
        try {
            store();
        } catch (Exception e) {
        }
    }

    /** Number of records in the store; 0 means a first start. */
    int readRecordCount() {
        try {
            return store().getNumRecords();
        } catch (Exception e) {
            // A store that cannot be opened counts as a first start.
            return 0;
        }
    }

    /** The saved growth stage (growthStage), 0 when there is no saved pet. */
    int readStage() {
        try {
            DataInputStream in = record(PET);
            return in == null ? 0 : in.readByte();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Makes sure every record exists; false only when that fails. */
    boolean createRecords() {
        try {
            RecordStore rs = store();
            // Tops the store up to ids 1-9 with empty records; a store that has them all is left
            // as it is, so saved records survive.
            while (rs.getNextRecordID() <= RECORD_COUNT) {
                rs.addRecord(EMPTY, 0, 0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The records of a new game, blank: no pet (empty name, gender M, every number 0), no player
     * counters, no account and no gift. readProgress then takes the blank pet and counters into
     * the fields, which after Reset Game still hold the old game.
     */
    void writeInitial() {
        try {
            bytes.reset();
            // Same byte layout as the PET case of write, with growthStage 0 and an empty name.
            out.writeByte(0);
            out.writeUTF("");
            out.writeChar('M');
            // Zeroes for the rest of the PET layout: five bytes from petForm to ageStage, the
            // two-byte droppingCount, then eight pet ints and seven care counters.
            out.write(new byte[5 + 2 + 4 * 15]);
            put(PET, bytes.toByteArray());
            // money, giftTokens and totalScore as three zero ints.
            put(PLAYER, new byte[3 * 4]);
            // Two empty UTF strings (a two-byte zero length each) and the five account bytes.
            put(ACCOUNT, new byte[2 + 2 + 5]);
            // Three empty UTF strings and a zero dialogType.
            put(PROFILE, new byte[2 + 2 + 2 + 1]);
        } catch (Exception e) {
        }
    }

    void writeSettings() {
        write(SETTINGS);
    }

    void readSettings() {
        read(SETTINGS);
    }

    void readTimestamps() {
        read(CLOCK);
    }

    void readProgress() {
        read(PET);
        read(PLAYER);
    }

    void writeProgress() {
        write(PET);
        write(PLAYER);
    }

    void readExtras() {
        read(ACCOUNT);
        read(PROFILE);
        read(PICTURE);
    }

    // ---- settings ----

    void saveSettings() {
        write(SETTINGS);
    }

    void saveOptions() {
        write(SETTINGS);
    }

    void saveSound() {
        write(SETTINGS);
    }

    void saveLaunch() {
        write(SETTINGS);
    }

    // ---- game ----

    /** Everything the game changes while playing, and the picture when one is staged. */
    void saveAll() {
        write(SETTINGS);
        write(CLOCK);
        write(PET);
        write(PLAYER);
        write(ACCOUNT);
        write(PROFILE);
        write(TRAITS);
        write(PICTURE);
    }

    void save() {
        saveAll();
    }

    void saveProgress() {
        write(PET);
        write(PLAYER);
    }

    void saveStats() {
        write(PET);
        write(PLAYER);
    }

    /** After a mini-game: the pet, the player's counters and the clock. */
    void saveAfterGame() {
        write(CLOCK);
        write(PET);
        write(PLAYER);
    }

    /** After an evolution: the new form and stage, and the used trait flags. */
    void saveEvolution() {
        write(PET);
        write(TRAITS);
    }

    void saveClock() {
        write(CLOCK);
        write(TRAITS);
    }

    /**
     * Marks the time away as caught up: the catch-up base becomes now and the current clock, the
     * same values the next clock write stores.
     */
    void markCaughtUp() {
        GameCanvas.lastTimeMillis = System.currentTimeMillis();
        // Only the first three entries are copied, the ones a CLOCK record holds.
        System.arraycopy(GameCanvas.clock, 0, GameCanvas.clockBase, 0, 3);
    }

    /** Writes the pet as it is now (after a reset, the emptied pet). */
    void resetState() {
        write(PET);
    }

    /** Empties the saved pet and its trait flags; the collection and the player stay. */
    void deleteSave() {
        // The records are emptied, not deleted, so their ids stay and later writes go to the same
        // records.
        empty(PET);
        empty(TRAITS);
    }

    void clearAll() {
        deleteSave();
    }

    /** A new pet: its fields, its fresh trait flags and the clock it starts at. */
    void createSave() {
        write(CLOCK);
        write(PET);
        write(TRAITS);
    }

    /** Reset Game: deletes the whole store; the next write creates it again. */
    void deleteStore() {
        // Closed first, because deleteRecordStore throws while this MIDlet still has the store
        // open.
        closeStore();
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception e) {
        }
    }

    /** Closes the store; the next read or write opens it again. */
    void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        // Cleared even when closing failed, so the next call opens a new handle.
        store = null;
    }

    // ---- account and messages ----

    void saveAccount() {
        write(ACCOUNT);
    }

    void loadAccount() {
        read(ACCOUNT);
    }

    void loadWardrobe() {
        read(ACCOUNT);
        read(PROFILE);
    }

    void saveProfile() {
        write(PROFILE);
    }

    void loadMessages() {
        read(PROFILE);
    }

    // ---- collection and trait flags ----

    /** The 144-byte collection, zeros when nothing is saved. */
    byte[] loadCollection() {
        // 12 entries of 12 bytes.
        return data(COLLECTION, 144);
    }

    byte[] loadSaveData() {
        return loadCollection();
    }

    void saveCollection() {
        write(COLLECTION);
    }

    void saveItems() {
        write(COLLECTION);
        write(TRAITS);
    }

    void loadTraitFlags() {
        // A missing record gives 12 zeros, with every trait free.
        GameCanvas.usedTraits = data(TRAITS, 12);
    }

    // ---- records ----

    private static RecordStore store() throws RecordStoreException {
        if (store == null) {
            // true creates the store when it is missing, so any read or write after deleteStore
            // starts a new one.
            store = RecordStore.openRecordStore(STORE_NAME, true);
        }
        return store;
    }

    /** The record's data as a stream, or null when the record is missing or empty. */
    private static DataInputStream record(int id) throws RecordStoreException {
        byte[] data;
        try {
            data = store().getRecord(id);
        } catch (InvalidRecordIDException e) {
            return null;
        }
        // deleteSave leaves its records empty, so an emptied pet reads as no pet: readStage gives
        // 0 and read leaves the fields alone.
        if (data == null || data.length == 0) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** A record of raw bytes, zero-filled when missing. */
    private static byte[] data(int id, int length) {
        byte[] data = new byte[length];
        try {
            DataInputStream in = record(id);
            if (in != null) {
                // A shorter record fills the front and leaves the rest 0; a longer one is cut at
                // length.
                in.readFully(data);
            }
        } catch (Exception e) {
        }
        return data;
    }

    private static void put(int id, byte[] data) throws RecordStoreException {
        RecordStore rs = store();
        // A write to a fresh store first adds every lower id, since ids cannot be skipped.
        while (rs.getNextRecordID() <= id) {
            rs.addRecord(EMPTY, 0, 0);
        }
        rs.setRecord(id, data, 0, data.length);
    }

    private static void empty(int id) {
        try {
            put(id, EMPTY);
        } catch (Exception e) {
        }
    }

    private static String text(String s) {
        // writeUTF throws on null, which would lose the whole record.
        return s == null ? "" : s;
    }

    /** Writes one record from its fields. Groups with nothing loaded or staged are left alone. */
    private void write(int id) {
        try {
            // The buffer is shared by every record; without the reset each write would carry the
            // bytes of the one before.
            bytes.reset();
            switch (id) {
                case SETTINGS:
                    out.writeByte(GameCanvas.savedGameMarker);
                    out.writeByte(canvas.soundPlayer.level);
                    out.writeBoolean(canvas.soundPlayer.enabled);
                    out.writeBoolean(GameCanvas.musicEnabled);
                    out.writeByte(GameCanvas.vibrationMode);
                    out.writeByte(GameCanvas.speedLevel);
                    break;

                case CLOCK:
                    // Returning before put leaves the saved record as it was.
                    if (GameCanvas.clock == null) {
                        return;
                    }
                    for (int i = 0; i < 3; i++) {
                        out.writeInt(GameCanvas.clock[i]);
                    }
                    // The save time comes back as lastTimeMillis, the start of the time away to
                    // catch up.
                    out.writeLong(System.currentTimeMillis());
                    break;

                case PET:
                    // growthStage first, so readStage reads one byte.
                    out.writeByte(GameCanvas.growthStage);
                    out.writeUTF(text(GameCanvas.petName));
                    out.writeChar(GameCanvas.gender);
                    out.writeByte(GameCanvas.petForm);
                    out.writeByte(GameCanvas.eggState);
                    out.writeByte(GameCanvas.petCondition);
                    out.writeByte(GameCanvas.dirtLevel);
                    out.writeByte(GameCanvas.ageStage);
                    out.writeShort(GameCanvas.droppingCount);
                    out.writeInt(GameCanvas.petGrowth);
                    out.writeInt(GameCanvas.petFullness);
                    out.writeInt(GameCanvas.digestedFood);
                    out.writeInt(GameCanvas.petHealth);
                    out.writeInt(GameCanvas.petDirt);
                    out.writeInt(GameCanvas.ageMinutes);
                    out.writeInt(GameCanvas.careSampleCount);
                    out.writeInt(GameCanvas.roundScore);
                    for (int i = 0; i < 7; i++) {
                        // Writes zeros while careCounters is not allocated yet, so the record
                        // length stays fixed.
                        out.writeInt(GameCanvas.careCounters == null ? 0 : GameCanvas.careCounters[i]);
                    }
                    break;

                case PLAYER:
                    out.writeInt(GameCanvas.money);
                    out.writeInt(GameCanvas.giftTokens);
                    out.writeInt(GameCanvas.totalScore);
                    break;

                case ACCOUNT:
                    out.writeUTF(text(GameCanvas.accountNickname));
                    out.writeUTF(text(GameCanvas.phoneNumber));
                    out.writeByte(GameCanvas.registered);
                    out.writeByte(GameCanvas.accountFlag);
                    out.writeByte(GameCanvas.accountState);
                    out.writeByte(GameCanvas.sharingFlag);
                    out.writeByte(GameCanvas.lockState);
                    break;

                case PROFILE:
                    out.writeUTF(text(GameCanvas.senderName));
                    out.writeUTF(text(GameCanvas.altText));
                    out.writeUTF(text(GameCanvas.dialogText));
                    out.writeByte(GameCanvas.dialogType);
                    break;

                case COLLECTION:
                    if (GameCanvas.saveData == null) {
                        return;
                    }
                    out.write(GameCanvas.saveData);
                    break;

                case TRAITS:
                    if (GameCanvas.usedTraits == null) {
                        return;
                    }
                    out.write(GameCanvas.usedTraits);
                    break;

                case PICTURE:
                    // Only a picture the picture game has staged (pictureStaged 1) is written.
                    if (GameCanvas.pictureStaged != 1 || GameCanvas.pictureCells == null) {
                        return;
                    }
                    // Only the first picture entry is saved.
                    out.writeInt(GameCanvas.levelCounts[0]);
                    out.writeUTF(text(GameCanvas.pictureAuthors[0]));
                    out.writeChar(GameCanvas.pictureGenders[0]);
                    out.writeUTF(text(GameCanvas.pictureNames[0]));
                    // The length prefix lets read size the cell array.
                    out.writeInt(GameCanvas.pictureCells[0].length);
                    out.write(GameCanvas.pictureCells[0]);
                    break;
            }
            // Cases that return above never reach this line, so their record keeps its old bytes.
            put(id, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Reads one record back into the fields write takes it from. */
    private void read(int id) {
        // A record shorter than the fields expect throws at the end of its data: the fields read
        // before that keep their new values, and the rest keep their old ones.
        try {
            DataInputStream in = record(id);
            if (in == null) {
                return;
            }
            switch (id) {
                case SETTINGS:
                    // Fields come back in exactly the order write puts them; reordering one side
                    // alone shifts every later value.
                    GameCanvas.savedGameMarker = in.readByte();
                    canvas.soundPlayer.level = in.readByte();
                    canvas.soundPlayer.enabled = in.readBoolean();
                    GameCanvas.musicEnabled = in.readBoolean();
                    GameCanvas.vibrationMode = in.readByte();
                    GameCanvas.speedLevel = in.readByte();
                    break;

                case CLOCK:
                    // Before initGameData the clock arrays do not exist yet; initTimers reads
                    // this record again once they do.
                    for (int i = 0; i < 3; i++) {
                        // Read even when clockBase is null, so lastTimeMillis still lines up after
                        // the three ints.
                        int value = in.readInt();
                        if (GameCanvas.clockBase != null) {
                            GameCanvas.clockBase[i] = value;
                        }
                    }
                    GameCanvas.lastTimeMillis = in.readLong();
                    break;

                case PET:
                    GameCanvas.growthStage = in.readByte();
                    GameCanvas.petName = in.readUTF();
                    GameCanvas.gender = in.readChar();
                    GameCanvas.petForm = in.readByte();
                    GameCanvas.eggState = in.readByte();
                    GameCanvas.petCondition = in.readByte();
                    GameCanvas.dirtLevel = in.readByte();
                    GameCanvas.ageStage = in.readByte();
                    GameCanvas.droppingCount = in.readShort();
                    GameCanvas.petGrowth = in.readInt();
                    GameCanvas.petFullness = in.readInt();
                    GameCanvas.digestedFood = in.readInt();
                    GameCanvas.petHealth = in.readInt();
                    GameCanvas.petDirt = in.readInt();
                    GameCanvas.ageMinutes = in.readInt();
                    GameCanvas.careSampleCount = in.readInt();
                    GameCanvas.roundScore = in.readInt();
                    // careCounters is allocated in initTimers, after the first read at start-up.
                    for (int i = 0; i < 7; i++) {
                        int value = in.readInt();
                        if (GameCanvas.careCounters != null) {
                            GameCanvas.careCounters[i] = value;
                        }
                    }
                    break;

                case PLAYER:
                    GameCanvas.money = in.readInt();
                    GameCanvas.giftTokens = in.readInt();
                    GameCanvas.totalScore = in.readInt();
                    break;

                case ACCOUNT:
                    GameCanvas.accountNickname = in.readUTF();
                    GameCanvas.phoneNumber = in.readUTF();
                    GameCanvas.registered = in.readByte();
                    GameCanvas.accountFlag = in.readByte();
                    GameCanvas.accountState = in.readByte();
                    GameCanvas.sharingFlag = in.readByte();
                    GameCanvas.lockState = in.readByte();
                    break;

                case PROFILE:
                    GameCanvas.senderName = in.readUTF();
                    GameCanvas.altText = in.readUTF();
                    GameCanvas.dialogText = in.readUTF();
                    GameCanvas.dialogType = in.readByte();
                    break;

                case PICTURE:
                    // Each list holds just the saved picture.
                    GameCanvas.levelCounts = new int[] { in.readInt() };
                    GameCanvas.pictureAuthors = new String[] { in.readUTF() };
                    GameCanvas.pictureGenders = new char[] { in.readChar() };
                    GameCanvas.pictureNames = new String[] { in.readUTF() };
                    // The length comes from the record itself, so a picture of any saved size
                    // reads back.
                    byte[] cells = new byte[in.readInt()];
                    in.readFully(cells);
                    GameCanvas.pictureCells = new byte[][] { cells };
                    // Marked staged, so saveAll keeps writing the picture it was read from.
                    GameCanvas.pictureStaged = 1;
                    BallShotScreen.pictureFramed = true;
                    // The picture game starts from saveBuffer, so it gets its own copy.
                    BallShotScreen.saveBuffer = new byte[cells.length];
                    System.arraycopy(cells, 0, BallShotScreen.saveBuffer, 0, cells.length);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
