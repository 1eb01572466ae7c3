/*
 * Button handler for alert dialogs whose behavior is picked by an action number from 0 to 18, with
 * one shared instance per number. Only action 6 acts, by cancelling the dialog. Every other action
 * reads one static field into a local and returns. Where a dialog's buttons are later given their
 * own View click handlers, as in PreferenceChangeListener, those handlers replace this one.
 */
package app.ui;

import android.content.DialogInterface;

import com.lordelio.Beck_Group_88.BtConnFragment;
import com.lordelio.Beck_Group_88.DeviceListActivity;
import com.lordelio.Beck_Group_88.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; values above 17 share the default branch.
     */
    public final int action;

    public DialogClickListener(int action) {
        this.action = action;
    }

    /**
     * Each shared instance's number equals its case in onClick, so one object per action serves
     * every dialog. noopDefault, with 18, reaches the default branch.
     */
    public static final DialogClickListener noopMainFirst = new DialogClickListener(0);
    public static final DialogClickListener noopMainSecond = new DialogClickListener(1);
    public static final DialogClickListener noopMainThird = new DialogClickListener(2);
    public static final DialogClickListener noopRemoteFirst = new DialogClickListener(3);
    public static final DialogClickListener noopRemoteSecond = new DialogClickListener(4);
    public static final DialogClickListener noopDeviceList = new DialogClickListener(5);
    public static final DialogClickListener cancelNoop = new DialogClickListener(6);
    public static final DialogClickListener noopLogin = new DialogClickListener(7);
    public static final DialogClickListener noopScan = new DialogClickListener(8);
    public static final DialogClickListener noopConnect = new DialogClickListener(9);
    public static final DialogClickListener restoreNoop = new DialogClickListener(10);
    public static final DialogClickListener deleteNoop = new DialogClickListener(11);
    public static final DialogClickListener noopPreference = new DialogClickListener(12);
    public static final DialogClickListener noopSetting = new DialogClickListener(13);
    public static final DialogClickListener noopBackup = new DialogClickListener(14);
    public static final DialogClickListener noopRestore = new DialogClickListener(15);
    public static final DialogClickListener noopRemove = new DialogClickListener(16);
    public static final DialogClickListener noopDelete = new DialogClickListener(17);
    public static final DialogClickListener noopDefault = new DialogClickListener(18);

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // AlertDialog closes itself after any button click it routes here, so the branches that do
        // nothing still leave the dialog closed.
        switch (action) {
            case 0:
                MainActivity mainActivity = BtConnFragment.mainActivity;
                break;
            case 1:
                mainActivity = BtConnFragment.mainActivity;
                break;
            case 2:
                mainActivity = BtConnFragment.mainActivity;
                break;
            case 3:
                // Actions 3 and 4 read ControlFragment's value, 5 reads DeviceListActivity's, 6 to
                // 9 read MainActivity's, and 10 and up read SettingsFragment's key.
                int sdkLevel = ControlFragment.sdkLevel;
                break;
            case 4:
                sdkLevel = ControlFragment.sdkLevel;
                break;
            case 5:
                int sdkVersion = DeviceListActivity.sdkVersion;
                break;
            case 6:
                sdkVersion = MainActivity.sdkVersion;
                // cancel, unlike dismiss, invokes the dialog's OnCancelListener before closing it.
                dialog.cancel();
                break;
            case 7:
                sdkVersion = MainActivity.sdkVersion;
                break;
            case 8:
                sdkVersion = MainActivity.sdkVersion;
                break;
            case 9:
                sdkVersion = MainActivity.sdkVersion;
                break;
            case 10:
                String k = SettingsFragment.nicknameKey;
                break;
            case 11:
                k = SettingsFragment.nicknameKey;
                break;
            case 12:
                k = SettingsFragment.nicknameKey;
                break;
            case 13:
                k = SettingsFragment.nicknameKey;
                break;
            case 14:
                k = SettingsFragment.nicknameKey;
                break;
            case 15:
                k = SettingsFragment.nicknameKey;
                break;
            case 16:
                k = SettingsFragment.nicknameKey;
                break;
            case 17:
                k = SettingsFragment.nicknameKey;
                break;
            default:
                k = SettingsFragment.nicknameKey;
        }
    }
}
