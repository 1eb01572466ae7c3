/*
 * Saves the text typed into a nickname dialog and closes that dialog. On a click it writes the
 * nickname to MainActivity's static preferences under SettingsFragment.nicknameKey, putting the
 * no_nickname string resource in place of empty input. It then dismisses the dialog, and when
 * proceed is set it refreshes btConnectFragment so the new value is shown.
 * MainActivity.preferences must already be set before any click.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

public final class NicknameSaveListener implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText nicknameField;
    public final AlertDialog dialog;
    public final boolean proceed;

    public NicknameSaveListener(MainActivity activity, EditText nicknameField,
                                AlertDialog dialog, boolean proceed) {
        this.activity = activity;
        this.nicknameField = nicknameField;
        this.dialog = dialog;
        this.proceed = proceed;
    }

    @Override
    public final void onClick(View v) {
        String nickname = nicknameField.getText().toString();
        // Each click replaces the shared static editor with a fresh one from the preferences.
        MainActivity.editor = MainActivity.preferences.edit();
        // Whitespace-only text is not empty, so it is stored exactly as typed.
        if (!nickname.isEmpty()) {
            MainActivity.editor.putString(SettingsFragment.nicknameKey, nickname);
        } else {
            // Empty input falls back to the default nickname text
            MainActivity.editor.putString(SettingsFragment.nicknameKey,
                    activity.getResources().getString(R.string.no_nickname));
        }
        // apply updates the in-memory preferences right away, so the refresh below already reads
        // the new nickname.
        MainActivity.editor.apply();
        dialog.dismiss();
        // When proceed is false, the click only saves the nickname and closes the dialog.
        if (proceed) {
            activity.btConnectFragment.refreshDisplay();
        }
    }
}
