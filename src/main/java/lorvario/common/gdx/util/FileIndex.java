/*
 * Keeps an index keyed by int hash: the map gives each hash a position, and three parallel lists
 * at that position hold a CRC, a length and a cipher flag. Entries get consecutive positions from
 * zero. write and read share one layout: a short count, then per entry an int hash, long CRC, int
 * length and boolean.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.LongArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lorvario.util.lang.GenericBean;

public class FileIndex extends GenericBean {

    public static final String NAME = "index";

    final IntIntMap hashes = new IntIntMap();
    final LongArray crcs = new LongArray();
    final IntArray lengths = new IntArray();
    final BooleanArray ciphereds = new BooleanArray();

    public void write(DataOutputStream os) throws IOException {
        int size = hashes.size;
        os.writeShort(size);
        for (int i = 0; i < size; i++) {
            // findKey(i, 0) looks up the hash whose stored position is i, so entries are written
            // in position order.
            os.writeInt(hashes.findKey(i, 0));
            os.writeLong(crcs.get(i));
            os.writeInt(lengths.get(i));
            os.writeBoolean(ciphereds.get(i));
        }
    }

    public void read(DataInputStream is) throws IOException {
        int count = is.readShort();
        hashes.ensureCapacity(count);
        crcs.ensureCapacity(count);
        lengths.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            int hash = is.readInt();
            hashes.put(hash, i);
            long crc = is.readLong();
            crcs.add(crc);
            lengths.add(is.readInt());
            ciphereds.add(is.readBoolean());
        }
    }

    public void add(int hash, long crc, int length, boolean ciphered) {
        // A repeated hash would overwrite its map position while still appending to the lists,
        // misaligning them, so duplicates fail validation.
        validate(!hashes.containsKey(hash));
        int index = hashes.size;
        hashes.put(hash, index);
        crcs.add(crc);
        lengths.add(length);
        ciphereds.add(ciphered);
    }

    public int findIndex(int hash) {
        return hashes.get(hash, -1);
    }


}
