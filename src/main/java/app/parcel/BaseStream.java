/*
 * Declares what a keyed value stream must supply: reads and writes for booleans, ints, strings,
 * char sequences, byte arrays and Parcelables, plus block and key handling. Subclasses supply the
 * storage. The constructor keeps the three cache maps it is given as they are, so every stream
 * built from the same maps, including a copy, uses the same entries.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A keyed stream of values. Subclasses decide where the values go; the three caches are shared
 * with every copy.
 */
public abstract class BaseStream {
    /**
     * Held by reference and never replaced. Filling one of these maps through any stream shows up
     * in every stream that shares it.
     */
    public final ArrayMap<String, Method> readMethods;
    public final ArrayMap<String, Method> writeMethods;
    public final ArrayMap<String, Class> adapterClasses;

    public BaseStream(ArrayMap<String, Method> readMethods,
                      ArrayMap<String, Method> writeMethods,
                      ArrayMap<String, Class> adapterClasses) {
        this.readMethods = readMethods;
        this.writeMethods = writeMethods;
        this.adapterClasses = adapterClasses;
    }

    public abstract void finishBlock();

    public abstract BaseStream copy();

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    public abstract CharSequence readCharSequence();

    /**
     * ParcelStreamTest shows the contract: true once a block with this key is reached, false for a
     * key that was never written, and a later key can still be found after a miss.
     */
    public abstract boolean skipToKey(int key);

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    /**
     * Begins the block whose key skipToKey later looks for. The values written next belong to it
     * until the next block start or finishBlock.
     */
    public abstract void writeBlockStart(int counter);

    public abstract void writeBoolean(boolean flag);

    public abstract void writeByteArray(byte[] src);

    public abstract void writeCharSequence(CharSequence s);

    public abstract void writeInt(int i);

    public abstract void writeParcelable(Parcelable parcelable);

    public abstract void writeString(String s);
}
