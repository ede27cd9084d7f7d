/*
 * Reads and writes the game's MIDP record stores through static helpers that each open a store,
 * act on it and close it again. put chooses between setRecord and addRecord from getNextRecordID,
 * so the fixed records must be written in ascending id order before the map records that follow
 * them. save writes the save store, then the two flag store records, then a clear record only when
 * none exists, then overwrites the payments. Failures are printed or turned into false or null
 * instead of being thrown to the caller.
 */
package unnamed;

import current.CharacterData;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The record stores: the save store (records 1-10 and one per map from 11 on, read by TitleScreen.loadGame),
 * the flag store (records 1 and 2, kept across new games) and the data store (record 1 the clear record, record 2
 * the payments).
 */
public class SaveStores
{
    private static final String SAVE_STORE = "save";
    private static final String FLAG_STORE = "flag";
    private static final String DATA_STORE = "data";
    // the store that initRecords and initMapRecords fill
    public String recordStoreName = SAVE_STORE;

    public SaveStores()
    {
    }

    public SaveStores(GameCanvas canvas, Graphics graphics)
    {
    }

    public static boolean storeExists(String name)
    {
        // listRecordStores returns null when the MIDlet suite owns no stores, which the null check
        // in the loop covers.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++)
        {
            if (names[i].equals(name))
            {
                return true;
            }
        }
        return false;
    }

    public static void closeStore(RecordStore store)
    {
        try
        {
            if (store != null)
            {
                // MIDP closes a store only after one close per open, so each helper here pairs one
                // open with one close.
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    // complete: the store must also hold its fixed records
    private static boolean exists(String name, int records, boolean complete)
    {
        if (!storeExists(name))
        {
            return false;
        }
        RecordStore store = open(name, false);
        try
        {
            // With complete false any store that opens counts; saveStoreExists(true) on a store
            // holding 9 records gives false.
            return store != null && (!complete || store.getNumRecords() >= records);
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        finally
        {
            closeStore(store);
        }
    }

    private static RecordStore open(String name, boolean create)
    {
        try
        {
            // create true makes the store when it is missing; with false a missing store raises
            // RecordStoreNotFoundException, which comes back as null like any other
            // RecordStoreException.
            return RecordStore.openRecordStore(name, create);
        }
        catch (RecordStoreException e)
        {
            return null;
        }
    }

    // Records are only ever added in order, so record id n exists when n is below the next id.
    private static void put(RecordStore store, int id, byte[] data, boolean overwrite) throws RecordStoreException
    {
        // In a store holding records 1-10 the next id is 11: id 8 is rewritten only when overwrite
        // is true, while id 11 is added.
        if (id < store.getNextRecordID())
        {
            if (overwrite)
            {
                store.setRecord(id, data, 0, data.length);
            }
        }
        else
        {
            store.addRecord(data, 0, data.length);
        }
    }

    public boolean saveStoreExists(boolean complete)
    {
        // Only the fixed records 1-10 are counted here; map records from 11 on are not required.
        return exists(SAVE_STORE, 10, complete);
    }

    public boolean flagStoreExists(boolean complete)
    {
        return exists(FLAG_STORE, 2, complete);
    }

    public boolean dataStoreExists(boolean complete)
    {
        // The clear record alone makes the data store complete, so a store without the payments
        // record still passes.
        return exists(DATA_STORE, 1, complete);
    }

    public RecordStore openSaveStore()
    {
        return open(SAVE_STORE, false);
    }

    public RecordStore openFlagStore()
    {
        return open(FLAG_STORE, false);
    }

    public void createFlagStore(boolean create, boolean value)
    {
        // All 200 switches start at value and record 2 holds 100 zero variables; with overwrite
        // false, records already present are left as they are.
        boolean[] flags = new boolean[GameState.SWITCH_COUNT];
        for (int i = 0; i < flags.length; i++)
        {
            flags[i] = value;
        }
        writeRecord(FLAG_STORE, create, 1, boolBytes(flags), false);
        writeRecord(FLAG_STORE, create, 2, intBytes(new int[GameState.VARIABLE_COUNT]), false);
    }

    public void createSaveStore(GameState state, byte[] packedData, boolean create, boolean overwrite)
    {
        RecordStore store = open(SAVE_STORE, create);
        try
        {
            // The fixed records go first so that ids 1-10 exist and the map records are added from
            // id 11.
            writeRecords(store, state, packedData, overwrite);
            writeMapRecords(store, state, overwrite);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        closeStore(store);
    }

    public void initRecords(GameState state)
    {
        // recordStoreName defaults to the save store; pack takes the current music from
        // MapData.currentSound.
        RecordStore store = open(this.recordStoreName, true);
        try
        {
            writeRecords(store, state, pack(state), false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        closeStore(store);
    }

    public void initMapRecords(GameState state)
    {
        RecordStore store = open(this.recordStoreName, true);
        try
        {
            writeMapRecords(store, state, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        closeStore(store);
    }

    // the clear record: 1 once the game has been finished
    public byte[] defaultData()
    {
        // A single 0 byte, read by hasClearRecord as not cleared.
        return new byte[] {0};
    }

    public void createDataStore(byte[] data, boolean overwrite)
    {
        writeRecord(DATA_STORE, true, 1, data, overwrite);
    }

    /** Whether the clear record holds the given state (the ending asks before it overwrites a clear). */
    public boolean hasClearRecord(boolean cleared)
    {
        RecordStore store = open(DATA_STORE, false);
        try
        {
            // A missing store or record ends in the catch, so on a device without a data store
            // both hasClearRecord(true) and hasClearRecord(false) are false.
            return store != null && store.getRecord(1)[0] == (cleared ? 1 : 0);
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            closeStore(store);
        }
    }

    /** Writes the clear record. */
    public void writeClearRecord(boolean create, boolean cleared)
    {
        writeRecord(DATA_STORE, create, 1, new byte[] {(byte) (cleared ? 1 : 0)}, true);
    }

    /** Saves the whole game: the save store, both flag store records and the payments. */
    public void save(GameState state)
    {
        createSaveStore(state, pack(state), true, true);
        persistSwitches(state);
        persistVariables(state);
        // Record 1 must exist before record 2 is put; on an empty data store, putting id 2 first
        // would add it as record 1. Overwrite false keeps an existing clear record, so saving does
        // not reset a finished game.
        createDataStore(defaultData(), false);
        writeRecord(DATA_STORE, true, 2, intBytes(state.paidCounts), true);
    }

    /** The payments are record 2 of the data store, which a new game keeps. */
    static void readPayments(GameState state)
    {
        RecordStore store = null;
        try
        {
            // Without a data store open returns null and getRecord throws, leaving every slot of
            // paidCounts at 0. A record shorter than 8 ints (32 bytes) fills the earlier slots
            // before readInt fails.
            store = open(DATA_STORE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
            for (int i = 0; i < state.paidCounts.length; i++)
            {
                state.paidCounts[i] = in.readInt();
            }
        }
        catch (Exception e)
        {
            // nothing paid yet
        }
        // closeStore accepts null, so this also runs after a failed open.
        closeStore(store);
    }

    public void persistSwitches(GameState state)
    {
        // The kept switches go here; the running switches are saved as record 9 of the save store.
        writeRecord(FLAG_STORE, true, 1, boolBytes(state.keptSwitches), true);
    }

    public void persistVariables(GameState state)
    {
        writeRecord(FLAG_STORE, true, 2, intBytes(state.keptVariables), true);
    }

    private static void writeRecord(String name, boolean create, int id, byte[] data, boolean overwrite)
    {
        RecordStore store = open(name, create);
        try
        {
            put(store, id, data, overwrite);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        closeStore(store);
    }

    // one byte per switch or flag, 0 for a set one
    private static byte[] boolBytes(boolean[] values)
    {
        byte[] data = new byte[values.length];
        for (int i = 0; i < data.length; i++)
        {
            // createFlagStore(..., true) therefore writes 200 zero bytes and createFlagStore(...,
            // false) 200 ones.
            data[i] = (byte) (values[i] ? 0 : 1);
        }
        return data;
    }

    // big-endian ints
    private static byte[] intBytes(int[] values)
    {
        byte[] data = new byte[values.length * 4];
        for (int i = 0; i < data.length; i++)
        {
            // Byte i takes bits 24, 16, 8 and 0 of value i / 4 in turn, so 0x01020304 becomes 01
            // 02 03 04, matching DataInputStream.readInt; 100 variables give 400 bytes.
            data[i] = (byte) (values[i / 4] >> (24 - 8 * (i % 4)));
        }
        return data;
    }

    private static byte[] pack(GameState state)
    {
        // A null sheet or sound becomes "", because writeUTF throws NullPointerException on null.
        return new GameDataPacker(state.heroSheet == null ? "" : state.heroSheet, state.mapId, state.startX, state.startY,
                state.direction, state.playerFrame, state.playerState,
                MapData.currentSound == null ? "" : MapData.currentSound).toBytes();
    }

    // records 1-6 the characters, 7 money and items, 8 the packed position, 9 the switches, 10 the variables
    private static void writeRecords(RecordStore store, GameState state, byte[] packedData, boolean overwrite)
            throws IOException, RecordStoreException
    {
        Vector characters = RPGMIDlet.instance.party.characters;
        // Ids 1 to 6 are written every time, one per party slot; an empty slot is a single false
        // byte, so with 2 characters records 3 to 6 hold one byte each.
        for (int index = 1; index < 7; index++)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(index - 1 < characters.size());
            if (index - 1 < characters.size())
            {
                ((CharacterData) characters.elementAt(index - 1)).write(out);
            }
            put(store, index, bytes.toByteArray(), overwrite);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Record 7 is the money int, then the item count and pairs, then the equipment count and
        // pairs; 3 items and no equipment give 4 + 4 + 24 + 4 = 36 bytes.
        out.writeInt(RPGMIDlet.instance.inventory.money);
        writePairs(out, RPGMIDlet.instance.inventory.items);
        writePairs(out, RPGMIDlet.instance.inventory.equipment);
        put(store, 7, bytes.toByteArray(), overwrite);
        put(store, 8, packedData, overwrite);

        put(store, 9, boolBytes(state.switches), overwrite);
        put(store, 10, intBytes(state.variables), overwrite);
    }

    private static void writePairs(DataOutputStream out, Vector pairs) throws IOException
    {
        out.writeInt(pairs.size());
        for (int i = 0; i < pairs.size(); i++)
        {
            // Each element is cast to int[] and must hold at least two ints.
            int[] pair = (int[]) pairs.elementAt(i);
            out.writeInt(pair[0]);
            out.writeInt(pair[1]);
        }
    }

    // from record 11 on, one record per key that has a buffer, in key order
    private static void writeMapRecords(RecordStore store, GameState state, boolean overwrite)
            throws RecordStoreException
    {
        // The id grows only when a buffer is written, so the map records stay consecutive from 11.
        int id = 11;
        for (int i = 0; i < state.mapIds.length; i++)
        {
            // Keys outside 0-63 give null and are skipped without using an id; with the default
            // mapIds 0-63 every key has a buffer, giving records 11 to 74.
            byte[] buffer = state.getEventBits(state.mapIds[i]);
            if (buffer != null)
            {
                put(store, id++, buffer, overwrite);
            }
        }
    }
}
