/*
 * View click handler put directly on an AlertDialog's buttons, replacing the dialog's own button
 * handling so that the dialog closes only through this code. The kind picks the closing call.
 * Kinds 1, 4, 6, 8 and anything above 8 cancel, which also runs the dialog's cancel listener,
 * while 0, 2, 3, 5 and 7 only dismiss. PreferenceChangeListener uses 8 and 9, so both of its
 * confirmation dialogs cancel and reach their cancel listeners.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.BtConnFragment;
import com.lordelio.Beck_Group_88.MainActivity;

public final class DialogDismissListener implements View.OnClickListener {
    /**
     * Values 0 to 8 each have a branch; every other value takes the cancelling default branch.
     */
    public final int kind;
    public final AlertDialog dialog;

    public DialogDismissListener(AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                MainActivity mainActivity = BtConnFragment.mainActivity;
                dialog.dismiss();
                break;
            case 1:
                mainActivity = BtConnFragment.mainActivity;
                dialog.cancel();
                break;
            case 2:
                int sdkLevel = ControlFragment.sdkLevel;
                dialog.dismiss();
                break;
            case 3:
                sdkLevel = ControlFragment.sdkLevel;
                dialog.dismiss();
                break;
            case 4:
                int sdkVersion = MainActivity.sdkVersion;
                dialog.cancel();
                break;
            case 5:
                sdkVersion = MainActivity.sdkVersion;
                dialog.dismiss();
                break;
            case 6:
                String nicknameKey = SettingsFragment.nicknameKey;
                dialog.cancel();
                break;
            case 7:
                nicknameKey = SettingsFragment.nicknameKey;
                dialog.dismiss();
                break;
            case 8:
                nicknameKey = SettingsFragment.nicknameKey;
                dialog.cancel();
                break;
            default:
                nicknameKey = SettingsFragment.nicknameKey;
                dialog.cancel();
        }
    }
}
