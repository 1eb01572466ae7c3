package app.ui;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lordelio.Beck_Group_88.DeviceListActivity;

/**
 * Wraps a DeviceListActivity so the listeners built in DialogClickListener2 can reach it. The
 * location settings check scans on success; on failure it starts the resolution when there is
 * one.
 */
public final class ActivityHolder implements OnSuccessListener<LocationSettingsResponse>, OnFailureListener {
    public final DeviceListActivity activity;

    public ActivityHolder(DeviceListActivity act) {
        activity = act;
    }

    @Override
    public void onSuccess(LocationSettingsResponse response) {
        activity.startDiscovery();
    }

    @Override
    public void onFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                ((ResolvableApiException) e).startResolutionForResult(activity, DeviceListActivity.REQUEST_LOCATION_SETTINGS);
            } catch (IntentSender.SendIntentException ignored) {
                // The settings screen could not be opened; the list keeps its paired devices.
            }
        }
    }
}
