package app.ui;

import android.view.View;
import android.widget.EditText;

import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

/**
 * Saves the typed nickname, then closes the dialog.
 */
public final class NicknameSaveListener implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText nicknameField;
    public final androidx.appcompat.app.a_2 dialog;
    public final boolean proceed;

    public NicknameSaveListener(MainActivity activity, EditText nicknameField,
                                androidx.appcompat.app.a_2 dialog, boolean proceed) {
        this.activity = activity;
        this.nicknameField = nicknameField;
        this.dialog = dialog;
        this.proceed = proceed;
    }

    @Override
    public final void onClick(View v) {
        String nickname = nicknameField.getText().toString();
        // A new editor is taken on every click and kept in the shared static field.
        MainActivity.preferencesEditor = MainActivity.sharedPreferences.edit();
        // Whitespace-only input is not empty, so it is stored as typed.
        if (!nickname.isEmpty()) {
            MainActivity.preferencesEditor.putString(MainActivity.nicknameKey, nickname);
        } else {
            // Empty input falls back to the default nickname text
            MainActivity.preferencesEditor.putString(MainActivity.nicknameKey,
                    activity.getResources().getString(R.string.no_nickname));
        }
        MainActivity.preferencesEditor.apply();
        dialog.dismiss();
        // The content fragment reloads only when proceed is set.
        if (proceed) {
            activity.contentFragment.reload();
        }
    }
}
