/*
 * One click listener serves three buttons, with the whichClicked code given at construction
 * picking the branch. The owner is cast per branch: code 0 expects a ControlFragment, code 1 a
 * DeviceListActivity, and any other code a StatusFragment2, so a mismatched pair throws
 * ClassCastException on click. The refresh branches check the owner's connection value and busy
 * flag before starting a command series and disabling the UI. The scan branch resets the device
 * list and goes through location-permission checks before scanning.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lordelio.Beck_Group_88.DeviceListActivity;
import com.lordelio.Beck_Group_88.R;

public final class ClickHandler implements
        View.OnClickListener {
    /**
     * Selects the onClick branch and therefore the type that owner is cast to.
     */
    public final int whichClicked;
    public final Object owner;

    public ClickHandler(Object owner, int whichClicked) {
        this.whichClicked = whichClicked;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (whichClicked) {
            /*------
             * Refresh button of the control fragment.
             */
            case 0:
                // While firstLoad is false the click does nothing and shows no message.
                if (((ControlFragment)owner).
                        firstLoad) {
                    // Refresh goes ahead only when mode is 3 and no sequence is running: it shows
                    // a snackbar, sets refreshRequested, starts the command sequence with false
                    // and disables the activity UI. Any other case, including a sequence already
                    // in progress, shows the not-connected toast.
                    if (ControlFragment.mode == 3 && !((ControlFragment)owner).running) {
                        Snackbar info = Snackbar.make(v, ((ControlFragment)owner).
                                context.getResources().getString(R.string.refresh_actuator_values), Snackbar.LENGTH_LONG);
                        info.setAction("Action", null);
                        info.show();
                        ((ControlFragment)owner).refreshRequested = true;
                        ((ControlFragment)owner).beginCommandSequence(false);
                        ((ControlFragment)owner).activity.disableUi(true);
                    }
                    else {
                        String notConnectedMessage = ((ControlFragment)owner).getString(R.string.not_connected);
                        Toast.makeText(((ControlFragment) owner).
                                getActivity(), notConnectedMessage, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            /*------
             * Called when the user clicks the Scan button.
             */
            case 1:
                ((DeviceListActivity)owner).discoveryFinished = false;
                ((DeviceListActivity)owner).newDevicesAdapter.clear();
                // The list is cleared and holds only the scanning placeholder before any
                // permission result is known.
                String scanning = ((DeviceListActivity)owner).getResources().getString(R.string.scanning);
                ((DeviceListActivity)owner).newDevicesAdapter.add(scanning);
                // Three API ranges: 23 to 28 need coarse location, below 23 scans without a
                // runtime check, and 29 and up need fine location.
                if (DeviceListActivity.sdkVersion >= 23 && DeviceListActivity.sdkVersion < 29) {
                    int permissionCheck = ContextCompat.checkSelfPermission(((DeviceListActivity)owner),
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                    // -1 is PackageManager.PERMISSION_DENIED; on denial the matching extra flag is
                    // set and the location dialog is shown instead of scanning.
                    if (permissionCheck == -1) {
                        ((DeviceListActivity)owner).extraFlagOne = true;
                        ((DeviceListActivity)owner).showLocationDialog();}
                    else if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                        ((DeviceListActivity)owner).ensureLocationThenScan();
                }
                else if (DeviceListActivity.sdkVersion < 29){
                    ((DeviceListActivity)owner).ensureLocationThenScan();
                } else {
                    // API level 29 and above: check fine location access
                    int permissionCheck = ContextCompat.checkSelfPermission(((DeviceListActivity)owner),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck == -1) {
                        ((DeviceListActivity)owner).extraFlagTwo = true;
                        ((DeviceListActivity)owner).showLocationDialog();
                    }
                    else if (permissionCheck == PackageManager.PERMISSION_GRANTED )
                        ((DeviceListActivity)owner).ensureLocationThenScan();
                }
                // The scan button is hidden on every path, even when permission was denied and no
                // scan started.
                v.setVisibility(View.GONE);
                break;
            default:
                // Same guard as code 0 for the status screen: refresh runs only when enabled,
                // state is 3 and nothing is sending, and startRefresh(false) runs a normal series
                // that ends with a completion toast.
                if (((StatusFragment2)owner).enabled) {
                    if (StatusFragment2.state == 3 && !((StatusFragment2)owner).sending) {
                        Snackbar info = Snackbar.make(v, ((StatusFragment2)owner)
                                .context.getResources().getString(R.string.refresh_actuator_values), Snackbar.LENGTH_LONG);
                        info.setAction("Action", null);
                        info.show();
                        ((StatusFragment2)owner).startRefresh(false);
                        ((StatusFragment2)owner).activity.disableUi(true);
                    }
                    else {
                        String notConnectedMessage = ((StatusFragment2)owner).getString(R.string.not_connected);
                        Toast.makeText(((StatusFragment2) owner).
                                getActivity(), notConnectedMessage, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
