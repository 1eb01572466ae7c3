/*
 * Focus handler with two uses, chosen by focusAction. For 0 to 3, it sets the host dialog's window
 * to soft-input mode 5 each time the watched view gains focus, and leaves the mode alone on focus
 * loss. These four differ only in which static field they read first. Any other value sets the
 * visibility of the refresh floating button in the host adapter's activity: 8 while the view is
 * focused, 0 otherwise.
 */
package app.ui;

import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.BtConnFragment;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

/**
 * For focusAction 0 to 3, host must be an AlertDialog. For any other value it must be a ControlAdapter.
 */
public final class SoftInputFocusListener implements View.OnFocusChangeListener {
    public final Object host;
    /**
     * Chosen once at construction. The host is cast on every focus change, so a host of the wrong
     * type throws only when focus first changes.
     */
    public final int focusAction;

    public SoftInputFocusListener(Object host, int focusAction) {
        this.focusAction = focusAction;
        this.host = host;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Window window;
        switch (focusAction) {
            case 0:
                AlertDialog dialog = (AlertDialog) host;
                MainActivity mainActivity = BtConnFragment.mainActivity;
                if (hasFocus) {
                    window = dialog.getWindow();
                    assert window != null;
                    window.setSoftInputMode(5);
                }
                break;
            case 1:
                dialog = (AlertDialog) host;
                int sdkVersion = MainActivity.sdkVersion;
                if (hasFocus) {
                    window = dialog.getWindow();
                    assert window != null;
                    window.setSoftInputMode(5);
                }
                break;
            case 2:
                dialog = (AlertDialog) host;
                String nicknameKey = SettingsFragment.nicknameKey;
                if (hasFocus) {
                    window = dialog.getWindow();
                    assert window != null;
                    window.setSoftInputMode(5);
                }
                break;
            case 3:
                dialog = (AlertDialog) host;
                nicknameKey = SettingsFragment.nicknameKey;
                if (hasFocus) {
                    window = dialog.getWindow();
                    assert window != null;
                    window.setSoftInputMode(5);
                }
                break;
            default:
                int visibility = hasFocus ? 8 : 0;
                (((ControlAdapter) host).activity.findViewById(R.id.fab_control_refresh)).setVisibility(visibility);
        }

    }
}
