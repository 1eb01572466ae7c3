/*
 * When the dialog it is attached to is cancelled, shows the canceled_pin text as a toast. It stops
 * the shared Bluetooth service only if both the service and a device name are set.
 */
package app.ui;

import android.content.DialogInterface;

import com.lordelio.Beck_Group_88.BtConnFragment;
import com.lordelio.Beck_Group_88.R;

public final class PinCancelListener implements DialogInterface.OnCancelListener {
    public final BtConnFragment activity;

    public PinCancelListener(BtConnFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showToast(activity.context.getResources().getString(R.string.canceled_pin));
        if (BtConnFragment.btService != null && BtConnFragment.deviceName != null) {
            BtConnFragment.btService.stop();
        }
    }
}
