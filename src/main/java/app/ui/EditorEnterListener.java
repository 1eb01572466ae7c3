/*
 * Lets the keyboard's Done action submit a dialog. It hides the keyboard through the owner's
 * activity and presses the positive button, which runs whatever listener that button carries.
 * Modes 0 and 1 expect a SettingsFragment owner, and any other mode expects a MainActivity. Apart
 * from that, the three branches behave the same.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.MainActivity;

// Dialog editor action listener for the Done key
public final class EditorEnterListener implements TextView.OnEditorActionListener
{
    public final int mode;
    public final Object owner;
    public final AlertDialog dialog;

    public EditorEnterListener(Object owner, AlertDialog dialog, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Returning true consumes Done, so the editor's default handling does not also run; other
        // actions return false.
        boolean cancelActionId = false;

        switch (mode)
        {
            case 1:

                SettingsFragment settingsFragment = (SettingsFragment) owner;
                AlertDialog settingsDialog = dialog;

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    settingsFragment.activity.hideKeyboard();

                    settingsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

                    cancelActionId = true;
                }

                return cancelActionId;

            case 0:

                SettingsFragment nicknameFragment = (SettingsFragment) owner;
                AlertDialog nicknameDialog = dialog;

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    nicknameFragment.activity.hideKeyboard();

                    nicknameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

                    cancelActionId = true;
                }

                return cancelActionId;

            default:

                // The nickname dialog reaches this branch with mode 2; the owner must be a
                // MainActivity or the cast throws.
                MainActivity activity = (MainActivity) owner;

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    activity.hideKeyboard();

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

                    cancelActionId = true;
                }

                return cancelActionId;
        }

    }
}
