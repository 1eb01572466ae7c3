package host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the radio link (host side, not the app's code): each RFCOMM socket to a device
 * gets its own Robolectric socket, whose two streams are handed to the Actuator paired under the
 * device's address. A device no actuator answers for cannot be connected to.
 */
@Implements(BluetoothDevice.class)
public class ShadowActuatorDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    /**
     * The uuid is ignored, unlike Android, which looks the service up by it, and the actuator
     * starts serving at creation rather than on connect().
     */
    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        Actuator actuator = Actuator.inRange(device.getAddress());
        if (actuator == null) {
            link.setConnectException(new IOException("no device answers at " + device.getAddress()));
        } else {
            actuator.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
        }
        return socket;
    }
}
