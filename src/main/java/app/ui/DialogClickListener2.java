/*
 * Handles a dialog button for one of two activities, chosen by kind. Kind 0 checks the device
 * location settings against a low power request and hands the outcome to ActivityHolder. Any other
 * kind cancels the dialog, stops MainActivity.btService when it exists and a device name is set,
 * and finishes MainActivity.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.lordelio.Beck_Group_88.BtService;
import com.lordelio.Beck_Group_88.DeviceListActivity;
import com.lordelio.Beck_Group_88.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener2(Activity activity, int k) {
        kind = k;
        // Kept as Object; onClick casts it to DeviceListActivity for kind 0 and to MainActivity
        // otherwise, so a mismatched activity throws ClassCastException.
        target = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                DeviceListActivity activity = ((DeviceListActivity) target);

                // Low power location request with a one week interval, used for the settings check
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setInterval(604800000L);
                locationRequest.setFastestInterval(604800000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

                Task<LocationSettingsResponse> settingsCheck = LocationServices.getSettingsClient(activity)
                        .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build());

                // Registering with the activity ties both listeners to its lifecycle, so they are
                // removed once it stops. Each listener gets its own ActivityHolder.
                settingsCheck.addOnSuccessListener(activity, new ActivityHolder(activity));
                settingsCheck.addOnFailureListener(activity, new ActivityHolder(activity));

                dialog.cancel();

                break;
            default:
                MainActivity activity2 = ((MainActivity) target);
                dialog.cancel();
                BtService service = MainActivity.btService;
                if (service != null && MainActivity.deviceName != null) {
                    service.stop();
                }

                activity2.finish();

                break;
        }
    }
}
