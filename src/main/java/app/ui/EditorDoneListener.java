/*
 * Lets the keyboard's Send action submit a dialog: it hides the keyboard and presses the dialog's
 * OK button.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.BtConnFragment;

// Clicks the dialog's positive button on the IME send action
public final class EditorDoneListener implements TextView.OnEditorActionListener
{
    public final AlertDialog dialog;

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean cancelActionId = false;

        // Only Send is handled. Returning true consumes it, while any other action returns false
        // and keeps the editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND)
        {
            BtConnFragment.mainActivity.hideKeyboard();

            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            cancelActionId = true;
        }

        return cancelActionId;
    }

    public EditorDoneListener(AlertDialog dialog)
    {
        this.dialog = dialog;
    }
}
