package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;

import com.lordelio.Beck_Group_88.BtService;

import java.util.Collections;

/**
 * Stand-in for the phone the app runs on (its host here is Robolectric): it does no more than a
 * phone would before the app starts. It hands bindService the BtService binder, switches the
 * Bluetooth adapter on and pairs the actuator, which is switched on and in range; an actuator
 * left on from before is switched off first.
 */
public final class Phone {
    public static final String ACTUATOR_NAME = "EVA-S1024";
    public static final String ACTUATOR_ADDRESS = "00:11:22:33:44:55";
    public static final String ACTUATOR_PIN = "123456";

    private Phone() {
    }

    public static Actuator setUp(Application application) {
        Actuator.switchOffAll();
        // This binder's BtService is only constructed: unlike Android, which creates a bound
        // service itself, nothing calls its onCreate or onBind or attaches a Context.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BtService.class), new BtService().new LocalBinder());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Actuator actuator = new Actuator(ACTUATOR_NAME, ACTUATOR_ADDRESS, ACTUATOR_PIN).switchOn();
        BluetoothDevice device = adapter.getRemoteDevice(ACTUATOR_ADDRESS);
        shadowOf(device).setName(ACTUATOR_NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return actuator;
    }
}
