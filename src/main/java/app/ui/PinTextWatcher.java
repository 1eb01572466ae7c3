/*
 * Keeps a dialog's OK button enabled only while its text field holds exactly six characters.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.BtConnFragment;

// Watches the PIN input and enables OK only when exactly six characters are present
public class PinTextWatcher implements TextWatcher {
    public final AlertDialog dialog;
    public final EditText input;

    public PinTextWatcher(BtConnFragment btConnFragment, AlertDialog dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts characters and re-checks after every edit: 12345 disables OK and 123456 enables
        // it. The OK handler checks the byte length separately.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(input.getText().length() == 6);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No-op
    }
}
