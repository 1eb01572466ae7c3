/*
 * Handles a tap on one of the Bluetooth option rows of a BtOptionsAdapter and picks the action
 * from the row index fixed at construction. Clicks do nothing while the adapter is disabled or has
 * no listener, and that listener is taken to be the BtConnFragment. Index 0 opens either the
 * device list or the system Bluetooth-enable prompt. Index 1 stops the running Bluetooth service.
 * Index 2 builds and shows the nickname dialog and wires its buttons and input field to listeners
 * in this package.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.BtConnFragment;
import com.lordelio.Beck_Group_88.BtOptionsAdapter;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import java.util.Objects;

// Handles clicks on the Bluetooth option rows
public final class ActionClickListener implements View.OnClickListener
{
    /**
     * Adapter whose enabled flag and listener are read on every click.
     */
    public final BtOptionsAdapter owner;
    /**
     * Row index that selects the action: 0 for device choice or the enable prompt, 1 for the
     * service stop, 2 for the nickname dialog. Any other value does nothing.
     */
    public final int mode;

    public ActionClickListener(BtOptionsAdapter owner, int mode)
    {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v)
    {
        final BtOptionsAdapter adapter = owner;
        int index = mode;

        if (adapter.enabled)
        {
            BtOptionsAdapter.BtOptionListener optionListener = adapter.listener;
            if (optionListener != null)
            {
                // The listener must be a BtConnFragment; any other implementation throws
                // ClassCastException here.
                final BtConnFragment btFragment = (BtConnFragment) optionListener;

                switch (index)
                {
                    case 2:

                        final MainActivity mainActivity = BtConnFragment.mainActivity;
                        final EditText nicknameInput = new EditText(mainActivity);
                        InputFilter[] inputFilter = new InputFilter[1];
                        // Caps the nickname at 22 characters; the filter drops any typing past
                        // that.
                        inputFilter[0] = new InputFilter.LengthFilter(22);
                        nicknameInput.setFilters(inputFilter);
                        // Input type 1 is InputType.TYPE_CLASS_TEXT, which gives plain text entry.
                        nicknameInput.setInputType(1);
                        // Done matches the IME_ACTION_DONE check in EditorEnterListener, whose
                        // branch for mode 2 presses OK.
                        nicknameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        nicknameInput.setFocusable(true);
                        final LinearLayout nicknameLayout = new LinearLayout(mainActivity);
                        nicknameLayout.setOrientation(LinearLayout.VERTICAL);
                        nicknameLayout.addView(nicknameInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        nicknameLayout.setGravity(Gravity.CENTER);
                        nicknameLayout.setPadding(80, 0, 80, 0);
                        final AlertDialog.Builder nicknameBuilder = new AlertDialog.Builder(mainActivity);
                        nicknameBuilder.setTitle(mainActivity.getResources().getString(R.string.nickname_dialog_title));
                        nicknameBuilder.setMessage(mainActivity.getResources().getString(R.string.nickname_dialog_message));
                        nicknameBuilder.setView(nicknameLayout);
                        nicknameBuilder.setPositiveButton("OK", DialogClickListener.noopLogin);
                        nicknameBuilder.setNegativeButton("Cancel", DialogClickListener.noopScan);
                        final AlertDialog nicknameDialog = nicknameBuilder.create();
                        nicknameDialog.setCanceledOnTouchOutside(false);
                        // Mode 32 is SOFT_INPUT_ADJUST_PAN, so the window pans to keep the field
                        // visible above the keyboard.
                        Objects.requireNonNull(nicknameDialog.getWindow()).setSoftInputMode(32);
                        // The buttons and the message view exist only after show(), so every
                        // lookup and listener swap below has to come after this call.
                        nicknameDialog.show();
                        ((TextView) nicknameDialog.getWindow().findViewById(android.R.id.message)).setTextSize(16);
                        nicknameDialog.setOnCancelListener(CancelListener.activityCancel);
                        // Replacing the positive button's click listener stops AlertDialog from
                        // dismissing on OK by itself. NicknameSaveListener receives the dialog, so
                        // it decides when to close it.
                        nicknameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new NicknameSaveListener(mainActivity, nicknameInput, nicknameDialog, true));
                        nicknameDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDismissListener(nicknameDialog, 4));
                        nicknameInput.setOnEditorActionListener(new EditorEnterListener(mainActivity, nicknameDialog, 2));
                        nicknameInput.setOnFocusChangeListener(new SoftInputFocusListener(nicknameDialog, 1));
                        nicknameInput.requestFocus();

                        break;

                    case 1:

                        // Stops the service only when one exists and a device name is set;
                        // otherwise the tap is ignored.
                        if (BtConnFragment.btService != null && BtConnFragment.deviceName != null)
                            BtConnFragment.btService.stop();

                        break;

                    case 0:

                        // When Bluetooth is on, request code 2 asks for a device choice. Otherwise
                        // request code 3 asks the system to enable the adapter first, and the
                        // distinct codes let the two results be told apart.
                        if (BtConnFragment.bluetoothAdapter.isEnabled())
                            btFragment.startActivityForResult(BtConnFragment.deviceListIntent, 2);
                        else btFragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);

                        break;
                }
            }
        }
    }
}
