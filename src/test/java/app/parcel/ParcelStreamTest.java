/*
 * Writes three keyed blocks through a ParcelStream, rewinds the parcel and reads them back through
 * a second stream. It shows that skipToKey finds a later block, returns false for an absent key,
 * and still finds the block after that miss.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelStreamTest {
    @Test
    public void keyedBlocksComeBackByKeyAndAMissingKeyIsReported() {
        Parcel parcel = Parcel.obtain();
        ParcelStream out = new ParcelStream(parcel);
        out.writeBlockStart(1);
        out.writeInt(42);
        out.writeBlockStart(2);
        out.writeString("valve");
        out.writeByteArray(new byte[]{1, 2, 3});
        out.writeBlockStart(4);
        out.writeBoolean(true);
        // Closes the last block (key 4), which otherwise has no following block start to end it.
        out.finishBlock();

        // Rewinds to the start, so the reading stream sees the blocks from the first one.
        parcel.setDataPosition(0);
        ParcelStream in = new ParcelStream(parcel);
        assertTrue(in.skipToKey(2));
        assertEquals("valve", in.readString());
        assertArrayEquals(new byte[]{1, 2, 3}, in.readByteArray());
        // Key 3 was never written. The next assertion shows that this miss does not lose block 4.
        assertFalse(in.skipToKey(3));
        assertTrue(in.skipToKey(4));
        assertTrue(in.readBoolean());
        parcel.recycle();
    }
}
