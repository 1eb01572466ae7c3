/*
 * Keeps the factory-reset dialog's Confirm button enabled only while the typed text exactly equals
 * the string resource setting_factory_reset_text. SettingsFragment attaches it after showing the
 * dialog and disabling that button, so Confirm stays off until a match.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.R;

public class ResetConfirmWatcher implements TextWatcher {
    public final SettingsFragment fragment;

    public final EditText input;
    public final AlertDialog dialog;
    public ResetConfirmWatcher(SettingsFragment fragment, AlertDialog dialog, EditText input) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.input = input;
    }
    @Override
    public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        String input = this.input.getText().toString();
        String resetText = fragment.context.getResources().getString(R.string.setting_factory_reset_text);
        // The comparison is exact and case-sensitive, so any extra or missing character turns the
        // button off again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(input.equals(resetText));
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
