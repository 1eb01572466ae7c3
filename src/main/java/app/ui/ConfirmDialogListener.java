/*
 * Handles the OK press of a confirmation dialog: it acts on the owner according to the mode, then
 * closes the dialog. Modes 0 to 2 expect a SettingsFragment owner and cancel a factory reset, run
 * the reset, or delete a saved configuration. Any other mode expects a DeviceListActivity and
 * requests the location permissions that activity has flagged.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.DeviceListActivity;
import com.lordelio.Beck_Group_88.R;

import androidx.core.app.ActivityCompat;

// Confirmation dialog OK listener bound to the dialog
public final class ConfirmDialogListener implements View.OnClickListener
{
    public final int mode;
    public final Object owner;
    public final AlertDialog dialog;

    public ConfirmDialogListener(Object owner, AlertDialog dialog, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        switch (mode)
        {
            default:

                DeviceListActivity deviceActivity = (DeviceListActivity) owner;
                AlertDialog permissionDialog = dialog;

                // Each flag is cleared after its request, so a later press does not ask again.
                // Request codes 0 and 1 keep the coarse and fine results apart.
                if (deviceActivity.extraFlagOne)
                {
                    ActivityCompat.requestPermissions(deviceActivity.activity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);

                    deviceActivity.extraFlagOne = false;
                }

                if (deviceActivity.extraFlagTwo)
                {
                    ActivityCompat.requestPermissions(deviceActivity.activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                    deviceActivity.extraFlagTwo = false;
                }

                permissionDialog.dismiss();

                break;

            case 2:

                SettingsFragment settingsFragment = (SettingsFragment) owner;
                AlertDialog deleteDialog = dialog;

                // Uses the shared static editor as it stands, so that editor must already exist;
                // pendingTitle is the preference key being removed.
                SettingsFragment.prefsEditor.remove(settingsFragment.pendingTitle);
                SettingsFragment.prefsEditor.apply();
                settingsFragment.showShortToast(settingsFragment.context.getResources().getString(R.string.setting_config_deleted));

                deleteDialog.dismiss();

                break;

            case 1:

                SettingsFragment resetFragment = (SettingsFragment) owner;
                AlertDialog resetDialog = dialog;

                resetFragment.runResetSequence();

                resetDialog.dismiss();

                break;

            case 0:

                SettingsFragment cancelFragment = (SettingsFragment) owner;
                Dialog cancelDialog = dialog;

                // Calls cancel() instead of dismiss(), so the dialog's cancel listener also runs,
                // and the toast follows.
                cancelDialog.cancel();
                cancelFragment.showShortToast(cancelFragment.context.getResources().getString(R.string.setting_factory_reset_cancel));

                break;
        }
    }
}
