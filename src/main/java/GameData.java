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

    private static final String STORE_NAME = "feel";
    /** gameMode, sound level and switch, musicEnabled, vibration (nextScene), speed (currentPet). */
    private static final int SETTINGS = 1;
    /** clock[] at the save and the save time; read back into clockBase[] and lastTimeMillis. */
    private static final int CLOCK = 2;
    /** The pet: stage, name, gender, form, needs, condition, age and care samples. */
    private static final int PET = 3;
    /** attempts (flower dollars), score (gift tokens), bossPhase (total score). */
    private static final int PLAYER = 4;
    /** Online account: nickname, phone code and flags. */
    private static final int ACCOUNT = 5;
    /** The gift or message received: sender, texts and dialogType. */
    private static final int PROFILE = 6;
    /** saveData: 12 entries of 12 bytes, a form tag and an 8-byte name. */
    private static final int COLLECTION = 7;
    /** fileBuffer: 12 trait flags, 0 free and 1 used. */
    private static final int TRAITS = 8;
    /** The picture staged by the picture game. */
    private static final int PICTURE = 9;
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
            BallShotScreen.saveBuffer = new byte[14 * 12];
            for (int i = 0; i < BallShotScreen.saveBuffer.length; i++) {
                BallShotScreen.saveBuffer[i] = 7;
            }
        }
    }

    // ---- start-up ----

    /** Opens the store, creating it when it does not exist. */
    void open() {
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
            return 0;
        }
    }

    /** The saved growth stage (cameraMode), 0 when there is no saved pet. */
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
            out.writeByte(0);
            out.writeUTF("");
            out.writeChar('M');
            out.write(new byte[5 + 2 + 4 * 15]);
            put(PET, bytes.toByteArray());
            put(PLAYER, new byte[3 * 4]);
            put(ACCOUNT, new byte[2 + 2 + 5]);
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
    void refresh() {
        write(CLOCK);
        write(PET);
        write(PLAYER);
    }

    /** After an evolution: the new form and stage, and the used trait flags. */
    void reset() {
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
    void clear() {
        GameCanvas.lastTimeMillis = System.currentTimeMillis();
        System.arraycopy(GameCanvas.clock, 0, GameCanvas.clockBase, 0, 3);
    }

    /** Writes the pet as it is now (after a reset, the emptied pet). */
    void resetState() {
        write(PET);
    }

    /** Empties the saved pet and its trait flags; the collection and the player stay. */
    void deleteSave() {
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
    void flush() {
        stop();
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception e) {
        }
    }

    /** Closes the store; the next read or write opens it again. */
    void stop() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        store = null;
    }

    // ---- account and messages ----

    void saveAccount() {
        write(ACCOUNT);
    }

    void load() {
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
        return data(COLLECTION, 144);
    }

    byte[] loadSaveData() {
        return loadCollection();
    }

    void storeSaveData() {
        write(COLLECTION);
    }

    void saveItems() {
        write(COLLECTION);
        write(TRAITS);
    }

    void loadTraitFlags() {
        GameCanvas.fileBuffer = data(TRAITS, 12);
    }

    // ---- records ----

    private static RecordStore store() throws RecordStoreException {
        if (store == null) {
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
                in.readFully(data);
            }
        } catch (Exception e) {
        }
        return data;
    }

    private static void put(int id, byte[] data) throws RecordStoreException {
        RecordStore rs = store();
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
        return s == null ? "" : s;
    }

    /** Writes one record from its fields. Groups with nothing loaded or staged are left alone. */
    private void write(int id) {
        try {
            bytes.reset();
            switch (id) {
                case SETTINGS:
                    out.writeByte(GameCanvas.gameMode);
                    out.writeByte(canvas.actionQueue.level);
                    out.writeBoolean(canvas.actionQueue.enabled);
                    out.writeBoolean(GameCanvas.musicEnabled);
                    out.writeByte(GameCanvas.nextScene);
                    out.writeByte(GameCanvas.currentPet);
                    break;

                case CLOCK:
                    if (GameCanvas.clock == null) {
                        return;
                    }
                    for (int i = 0; i < 3; i++) {
                        out.writeInt(GameCanvas.clock[i]);
                    }
                    out.writeLong(System.currentTimeMillis());
                    break;

                case PET:
                    // cameraMode first, so readStage reads one byte.
                    out.writeByte(GameCanvas.cameraMode);
                    out.writeUTF(text(GameCanvas.playerName2));
                    out.writeChar(GameCanvas.gender);
                    out.writeByte(GameCanvas.buttonIndex);
                    out.writeByte(GameCanvas.eggState);
                    out.writeByte(GameCanvas.alertState);
                    out.writeByte(GameCanvas.accessoryLevel);
                    out.writeByte(GameCanvas.idleCounter);
                    out.writeShort(GameCanvas.bestStars);
                    out.writeInt(GameCanvas.ballY);
                    out.writeInt(GameCanvas.ballX);
                    out.writeInt(GameCanvas.bestScoreB);
                    out.writeInt(GameCanvas.counterD);
                    out.writeInt(GameCanvas.counterC);
                    out.writeInt(GameCanvas.counterG);
                    out.writeInt(GameCanvas.bitCount);
                    out.writeInt(GameCanvas.bitPosition);
                    for (int i = 0; i < 7; i++) {
                        out.writeInt(GameCanvas.nameCodes == null ? 0 : GameCanvas.nameCodes[i]);
                    }
                    break;

                case PLAYER:
                    out.writeInt(GameCanvas.attempts);
                    out.writeInt(GameCanvas.score);
                    out.writeInt(GameCanvas.bossPhase);
                    break;

                case ACCOUNT:
                    out.writeUTF(text(GameCanvas.playerName3));
                    out.writeUTF(text(GameCanvas.codeEntry));
                    out.writeByte(GameCanvas.registered);
                    out.writeByte(GameCanvas.accountFlag);
                    out.writeByte(GameCanvas.accountState);
                    out.writeByte(GameCanvas.eggType);
                    out.writeByte(GameCanvas.lockState);
                    break;

                case PROFILE:
                    out.writeUTF(text(GameCanvas.playerName));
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
                    if (GameCanvas.fileBuffer == null) {
                        return;
                    }
                    out.write(GameCanvas.fileBuffer);
                    break;

                case PICTURE:
                    // Only a picture the picture game has staged (bgmState 1) is written.
                    if (GameCanvas.bgmState != 1 || GameCanvas.soundData == null) {
                        return;
                    }
                    out.writeInt(GameCanvas.levelCounts[0]);
                    out.writeUTF(text(GameCanvas.descTexts[0]));
                    out.writeChar(GameCanvas.keyChars[0]);
                    out.writeUTF(text(GameCanvas.nameTexts[0]));
                    out.writeInt(GameCanvas.soundData[0].length);
                    out.write(GameCanvas.soundData[0]);
                    break;
            }
            put(id, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Reads one record back into the fields write takes it from. */
    private void read(int id) {
        try {
            DataInputStream in = record(id);
            if (in == null) {
                return;
            }
            switch (id) {
                case SETTINGS:
                    GameCanvas.gameMode = in.readByte();
                    canvas.actionQueue.level = in.readByte();
                    canvas.actionQueue.enabled = in.readBoolean();
                    GameCanvas.musicEnabled = in.readBoolean();
                    GameCanvas.nextScene = in.readByte();
                    GameCanvas.currentPet = in.readByte();
                    break;

                case CLOCK:
                    // Before initGameData the clock arrays do not exist yet; initTimers reads
                    // this record again once they do.
                    for (int i = 0; i < 3; i++) {
                        int value = in.readInt();
                        if (GameCanvas.clockBase != null) {
                            GameCanvas.clockBase[i] = value;
                        }
                    }
                    GameCanvas.lastTimeMillis = in.readLong();
                    break;

                case PET:
                    GameCanvas.cameraMode = in.readByte();
                    GameCanvas.playerName2 = in.readUTF();
                    GameCanvas.gender = in.readChar();
                    GameCanvas.buttonIndex = in.readByte();
                    GameCanvas.eggState = in.readByte();
                    GameCanvas.alertState = in.readByte();
                    GameCanvas.accessoryLevel = in.readByte();
                    GameCanvas.idleCounter = in.readByte();
                    GameCanvas.bestStars = in.readShort();
                    GameCanvas.ballY = in.readInt();
                    GameCanvas.ballX = in.readInt();
                    GameCanvas.bestScoreB = in.readInt();
                    GameCanvas.counterD = in.readInt();
                    GameCanvas.counterC = in.readInt();
                    GameCanvas.counterG = in.readInt();
                    GameCanvas.bitCount = in.readInt();
                    GameCanvas.bitPosition = in.readInt();
                    // nameCodes is allocated in initTimers, after the first read at start-up.
                    for (int i = 0; i < 7; i++) {
                        int value = in.readInt();
                        if (GameCanvas.nameCodes != null) {
                            GameCanvas.nameCodes[i] = value;
                        }
                    }
                    break;

                case PLAYER:
                    GameCanvas.attempts = in.readInt();
                    GameCanvas.score = in.readInt();
                    GameCanvas.bossPhase = in.readInt();
                    break;

                case ACCOUNT:
                    GameCanvas.playerName3 = in.readUTF();
                    GameCanvas.codeEntry = in.readUTF();
                    GameCanvas.registered = in.readByte();
                    GameCanvas.accountFlag = in.readByte();
                    GameCanvas.accountState = in.readByte();
                    GameCanvas.eggType = in.readByte();
                    GameCanvas.lockState = in.readByte();
                    break;

                case PROFILE:
                    GameCanvas.playerName = in.readUTF();
                    GameCanvas.altText = in.readUTF();
                    GameCanvas.dialogText = in.readUTF();
                    GameCanvas.dialogType = in.readByte();
                    break;

                case PICTURE:
                    GameCanvas.levelCounts = new int[] { in.readInt() };
                    GameCanvas.descTexts = new String[] { in.readUTF() };
                    GameCanvas.keyChars = new char[] { in.readChar() };
                    GameCanvas.nameTexts = new String[] { in.readUTF() };
                    byte[] cells = new byte[in.readInt()];
                    in.readFully(cells);
                    GameCanvas.soundData = new byte[][] { cells };
                    GameCanvas.bgmState = 1;
                    BallShotScreen.musicOn = true;
                    // The picture game starts from saveBuffer, so it gets its own copy.
                    BallShotScreen.saveBuffer = new byte[cells.length];
                    System.arraycopy(cells, 0, BallShotScreen.saveBuffer, 0, cells.length);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
