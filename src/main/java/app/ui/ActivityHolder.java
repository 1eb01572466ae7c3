package app.ui;

import com.lordelio.Beck_Group_88.DeviceListActivity;

/**
 * Wraps a DeviceListActivity so the listeners built in DialogClickListener2 can reach it.
 */
public final class ActivityHolder {
    public final DeviceListActivity activity;

    public ActivityHolder(DeviceListActivity act) {
        activity = act;
    }
}
