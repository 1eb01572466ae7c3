/*
 * Handles OK in three text-input dialogs, chosen by mode. Mode 1 starts the factory reset on a
 * SettingsFragment. Mode 0 saves the current configuration under a generated key and starts the
 * command sequence. Any other mode treats the owner as a BtConnFragment: it frames the typed PIN
 * into the fragment's read buffer and sends it. After the send, the PIN path waits 5.5 seconds and
 * hands the outcome to IncorrectPinRunnable.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lordelio.Beck_Group_88.BtConnFragment;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

// Dialog OK button listener
public final class DialogButtonListener implements View.OnClickListener
{
    public final int mode;
    public final Object owner;
    public final EditText input;
    public final AlertDialog dialog;

    public DialogButtonListener(Fragment owner, EditText input, AlertDialog dialog, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        switch (mode)
        {
            case 1:

                SettingsFragment fragment = (SettingsFragment) owner;
                EditText input = this.input;
                AlertDialog dialog = this.dialog;

                // The flag is set before the sequence starts, so runResetSequence sees the reset
                // as running.
                fragment.factoryResetRunning = true;
                fragment.runResetSequence();

                input.setText("");
                dialog.dismiss();

                break;

            case 0:

                SettingsFragment saveFragment = (SettingsFragment) owner;
                EditText saveInput = this.input;
                AlertDialog saveDialog = this.dialog;

                saveFragment.activity.disableUi(true);
                saveFragment.showShortToast(saveFragment.context.getResources().getString(R.string.setting_save_running));

                // This runs only while listenersEnabled is set. A placeholder key is written and
                // then removed in two separately applied edits, and clearing the flag makes later
                // saves skip the step. Each edit() call stores a fresh editor in the shared static
                // field.
                if (saveFragment.listenersEnabled)
                {
                    SettingsFragment.prefsEditor = SettingsFragment.prefs.edit();
                    SettingsFragment.prefsEditor.putString("arbitraryConfigSave", "arbitraryString");
                    SettingsFragment.prefsEditor.apply();
                    SettingsFragment.prefsEditor = SettingsFragment.prefs.edit();
                    SettingsFragment.prefsEditor.remove("arbitraryConfigSave");
                    SettingsFragment.prefsEditor.apply();
                    saveFragment.listenersEnabled = false;
                }

                final String userString = saveInput.getText().toString();
                final String timeStamp = (new SimpleDateFormat(saveFragment.context.getResources().getString(R.string.setting_save_time_format), Locale.getDefault())).format(new Date());

                // Example: mode code M, timestamp T, prefix P, nickname N and user text abc give
                // config-M-T-P-N-abc. With empty user text the key ends at -N.
                String tempKey = "config-" + SettingsFragment.modeCode + "-" + timeStamp + "-" + SettingsFragment.deviceNamePrefix + "-" + SettingsFragment.nickname;

                if (!userString.isEmpty())
                    tempKey += "-" + userString;

                // Assigned before beginCommandSequence(true) runs.
                MainActivity.preferenceKey = tempKey;

                saveFragment.activity.controlFragment.beginCommandSequence(true);

                saveInput.setText("");
                saveDialog.dismiss();

                break;

            default:

                BtConnFragment pinFragment = (BtConnFragment) owner;
                EditText pinInput = this.input;
                AlertDialog pinDialog = this.dialog;

                // The typed text is kept on the fragment as pendingMessage whether or not it is
                // valid.
                pinFragment.pendingMessage = pinInput.getText().toString();
                // getBytes() uses the default charset, so the length check counts bytes. For
                // example, 123456 gives 6 bytes and passes, while six multi-byte characters fail.
                final byte[] pinBytes = pinFragment.pendingMessage.getBytes();

                // Empty input and a wrong length each show a toast and leave the dialog open; only
                // a valid PIN dismisses it.
                if (!pinFragment.pendingMessage.isEmpty())
                {
                    if (pinBytes.length != 6)
                    {
                        pinFragment.showToast(pinFragment.context.getResources().getString(R.string.pin_not_6_digits));
                    }
                    else
                    {
                        pinFragment.writeBuffer = Arrays.copyOf(pinBytes, pinBytes.length);

                        pinDialog.dismiss();

                        // Frame layout: byte 0 is 0x5A, bytes 1 to 6 hold the PIN, and byte 7
                        // holds the CRC8 of bytes 0 to 6, so readBuffer must hold at least 8
                        // bytes.
                        pinFragment.readBuffer[0] = (byte) 0x5A;

                        if (pinFragment.writeBuffer.length != 6)
                        {
                            pinFragment.readBuffer[1] = 0x00;
                            pinFragment.readBuffer[2] = 0x00;
                            pinFragment.readBuffer[3] = 0x00;
                            pinFragment.readBuffer[4] = 0x00;
                            pinFragment.readBuffer[5] = 0x00;
                            pinFragment.readBuffer[6] = 0x00;
                        }
                        else
                        {
                            pinFragment.readBuffer[1] = pinFragment.writeBuffer[0];
                            pinFragment.readBuffer[2] = pinFragment.writeBuffer[1];
                            pinFragment.readBuffer[3] = pinFragment.writeBuffer[2];
                            pinFragment.readBuffer[4] = pinFragment.writeBuffer[3];
                            pinFragment.readBuffer[5] = pinFragment.writeBuffer[4];
                            pinFragment.readBuffer[6] = pinFragment.writeBuffer[5];
                        }

                        // Length 7 covers the header and the PIN but not the checksum slot itself.
                        pinFragment.readBuffer[7] = BtConnFragment.mainActivity.crc8(pinFragment.readBuffer, 7);

                        BtConnFragment.mainActivity.sendBytes(pinFragment.readBuffer);
                        // The UI stays disabled until IncorrectPinRunnable runs 5500 ms later and
                        // checks the connection state.
                        BtConnFragment.mainActivity.disableUi(true);

                        (new Handler()).postDelayed(IncorrectPinRunnable.instance, 5500);
                    }
                }
                else
                {
                    pinFragment.showToast(pinFragment.context.getResources().getString(R.string.enter_pin_null));
                }

                break;
        }
    }
}
