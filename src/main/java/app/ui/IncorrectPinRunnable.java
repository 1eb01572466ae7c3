/*
 * Runs once the PIN wait ends and decides the outcome from MainActivity.connectionState. State 3
 * starts a status refresh. Any other state shows an incorrect-PIN dialog that cannot be cancelled,
 * themed dark or light to match the activity, and re-enables the UI that the PIN send disabled.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.BtConnFragment;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import java.util.Objects;

import app.util.DialogHelper;

// Posted after sending the PIN; shows the incorrect PIN dialog unless the connection state is 3
public final class IncorrectPinRunnable implements Runnable
{
    /**
     * A single shared instance, so every posted check is the same object.
     */
    public static final IncorrectPinRunnable instance = new IncorrectPinRunnable();

    @Override
    public final void run()
    {
        final MainActivity mainActivity = BtConnFragment.mainActivity;

        if (MainActivity.connectionState == 3)
        {
            mainActivity.statusFragment.startRefresh(true);
        }
        else
        {
            final AlertDialog.Builder pinBuilder;

            if (mainActivity.darkTheme)
                pinBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, R.style.DialogThemeDark));
            else
                pinBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, R.style.DialogThemeLight));

            pinBuilder.setTitle(mainActivity.getResources().getString(R.string.incorrect_pin_dialog_title));
            pinBuilder.setMessage(mainActivity.getResources().getString(R.string.incorrect_pin_dialog_message));
            // Not cancelable, so the back key and outside taps do not close it; only OK does.
            pinBuilder.setCancelable(false);
            pinBuilder.setPositiveButton("OK", DialogClickListener.noopConnect);

            final AlertDialog pinDialog = DialogHelper.showDialog(pinBuilder, false);

            // Message text size 16
            ((TextView) Objects.requireNonNull(pinDialog.getWindow()).findViewById(android.R.id.message)).setTextSize(16);

            // Own click handler replaces the automatic dismiss
            pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogDismissListener(pinDialog, 5));

            // The UI is re-enabled only in this branch; the state-3 branch leaves it as it is.
            mainActivity.enableUi(true);
        }
    }
}
