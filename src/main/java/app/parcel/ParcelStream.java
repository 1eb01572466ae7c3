/*
 * Reads and writes values on an Android Parcel and frames them into keyed blocks so that a reader
 * can jump to a field by its key. writeBlockStart writes a zero length and the key, and the next
 * writeBlockStart or finishBlock patches the real length in. skipToKey later walks those headers
 * by their lengths. Other reads and writes pass straight to the Parcel, each read mirroring its
 * write, and copy gives nested data a stream over the same Parcel that shares the method and
 * adapter maps.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

public class ParcelStream extends BaseStream {
    public final Parcel parcel;
    public final int startPos;
    public final int endPos;
    /**
     * Maps each block key to the Parcel offset of that block's length header.
     */
    public final SparseIntArray positions = new SparseIntArray();
    /**
     * Key of the block still waiting for its length; -1 before any block is started.
     */
    public int lastMark = -1;
    public int readPos = 0;
    public int currentKey = -1;
    public final String prefix;

    /**
     * Covers the Parcel from its current position to its data size, with an empty prefix and fresh
     * empty maps.
     */
    public ParcelStream(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelStream(Parcel parcel, int startPos, int endPos, String prefix,
                         ArrayMap<String, Method> rMethods,
                         ArrayMap<String, Method> wMethods,
                         ArrayMap<String, Class> adapters) {
        super(rMethods, wMethods, adapters);
        this.parcel = parcel;
        this.startPos = startPos;
        this.endPos = endPos;
        this.readPos = startPos;
        this.prefix = prefix;
    }

    // writes the length of the last started block into its header
    @Override
    public void finishBlock() {
        if (lastMark < 0) {
            return;
        }
        final int start = positions.get(lastMark);
        final int endPos = parcel.dataPosition();
        parcel.setDataPosition(start);
        // The length includes the 8-byte header. A header at 100 with data up to 132 stores 32,
        // which is the distance to the next header.
        parcel.writeInt(endPos - start);
        parcel.setDataPosition(endPos);
    }

    @Override
    public BaseStream copy() {
        // After skipToKey has moved readPos, the copy ends at the end of the block just entered.
        // The prefix grows by two spaces per nesting level.
        return new ParcelStream(parcel, parcel.dataPosition(),
                readPos == startPos ? endPos : readPos, prefix + "  ", readMethods, writeMethods, adapterClasses);
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        final int length = parcel.readInt();
        if (length < 0) {
            return null;
        }
        // Parcel's byte-array write adds its own length, so the stored form holds two. The outer
        // one marks null as -1 and sizes this buffer.
        final byte[] data = new byte[length];
        parcel.readByteArray(data);
        return data;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    // steps over the length-prefixed blocks until the one with the given key is reached
    @Override
    public boolean skipToKey(int key) {
        while (readPos < endPos && currentKey != key) {
            // Keys compare as decimal strings, so 10 sorts before 9. The search gives up once the
            // last key read sorts after the wanted one, and the starting -1 sorts before any
            // non-negative key.
            if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            parcel.setDataPosition(readPos);
            final int blockSize = parcel.readInt();
            currentKey = parcel.readInt();
            // The Parcel now sits at this block's data, while readPos points at the next header.
            readPos += blockSize;
        }
        return currentKey == key;
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(ParcelStream.class.getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void writeBlockStart(int counter) {
        finishBlock();
        lastMark = counter;
        positions.put(lastMark, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(counter);
    }

    @Override
    public void writeBoolean(boolean flag) {
        parcel.writeInt(flag ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] src) {
        if (src != null) {
            parcel.writeInt(src.length);
            parcel.writeByteArray(src);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence s) {
        TextUtils.writeToParcel(s, parcel, 0);
    }

    @Override
    public void writeInt(int i) {
        parcel.writeInt(i);
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void writeString(String s) {
        parcel.writeString(s);
    }
}
