/*
 * Reacts to settings changes. Switching the dark theme key marks the theme as toggled and
 * recreates the activity, and picking a config in a restore or delete list opens a confirmation
 * dialog. List values are 1-based positions into the parallel configKeys and configNames arrays,
 * and configNames.length + 1 means no choice, so that value opens nothing. Before showing a
 * dialog, the handler stores the chosen key and display name on the fragment, plus the parsed
 * values and firmware flags for a restore. The positive button is wired to a ConfirmDialogListener
 * built with that fragment.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.DialogHelper;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SettingsFragment fragment;

    public PreferenceChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SettingsFragment settingsFragment = fragment;
        String nicknameKey = SettingsFragment.nicknameKey;
        if (key.equals(SettingsFragment.darkThemeKey)) {
            // The flag is saved through the shared editor before recreate rebuilds the activity
            // and its fragments.
            SettingsFragment.prefsEditor.putBoolean(SettingsFragment.appThemeToggledKey, true);
            SettingsFragment.prefsEditor.apply();
            settingsFragment.activity.recreate();
        }
        if (key.equals(SettingsFragment.configRestoreConnectedKey) || key.equals(SettingsFragment.configRestoreAnyKey)) {
            // Sentinel for no choice: with 3 configs, selections are 1 to 3 and 4 means none.
            String nullConfig = Integer.toString(settingsFragment.configNames.length + 1);
            String restoredConfig;
            if (key.equals(SettingsFragment.configRestoreConnectedKey)) {
                restoredConfig = settingsFragment.restoreConnectedPref.getValue();
            } else if (key.equals(SettingsFragment.configRestoreAnyKey)) {
                restoredConfig = settingsFragment.restoreAnyPref.getValue();
            } else {
                restoredConfig = null;
            }
            assert restoredConfig != null;
            // An empty config list opens nothing, even for a non-sentinel value. A value that is
            // not a number, or that is out of range, throws here or on the array access below.
            if (!restoredConfig.equals(nullConfig) && settingsFragment.configKeys.length != 0) {
                // List value 2 gives index 1, so configKeys[1] and configNames[1] are used.
                int selectedConfigIndex = Integer.parseInt(restoredConfig) - 1;
                settingsFragment.pendingTitle = settingsFragment.configKeys[selectedConfigIndex];
                // The config key doubles as the preference key that holds the saved values, read
                // from MainActivity's preferences.
                String configRestoredSerialized = MainActivity.preferences.getString(settingsFragment.pendingTitle, null);
                float[] configRestored;
                if (configRestoredSerialized != null) {
                    // Values are stored as one string joined by comma and space, so "1.0, 2.5, -3"
                    // parses to three floats. A missing entry leaves restoredValues null, and a
                    // malformed number throws NumberFormatException.
                    String[] configRestoredArray = configRestoredSerialized.split(", ");
                    configRestored = new float[configRestoredArray.length];
                    for (int i = 0; i < configRestoredArray.length; i++) {
                        configRestored[i] = Float.parseFloat(configRestoredArray[i]);
                    }
                } else {
                    configRestored = null;
                }
                settingsFragment.restoredValues = configRestored;
                // Restore flags come from the firmware marker in the config key: "-164-" picks table
                // A (configRestoreEnabled), "-165-" or "-167-" picks table B (configRestoreBlocked).
                settingsFragment.configRestoreEnabled = settingsFragment.pendingTitle.contains("-164-");
                settingsFragment.configRestoreBlocked = settingsFragment.pendingTitle.contains("-165-");
                if (!settingsFragment.configRestoreBlocked) {
                    settingsFragment.configRestoreBlocked = settingsFragment.pendingTitle.contains("-167-");
                }
                // Set as soon as a valid restore choice is made, before the user confirms.
                settingsFragment.configRestoreRunning = true;
                settingsFragment.pendingMessage = settingsFragment.configNames[selectedConfigIndex];
                AlertDialog.Builder configRestoreBuilder;
                // The dialog theme follows the fragment's darkTheme flag by wrapping the activity
                // in the matching style.
                if (settingsFragment.darkTheme) {
                    configRestoreBuilder = new AlertDialog.Builder(new ContextThemeWrapper(settingsFragment.activity, R.style.DialogThemeDark));
                } else {
                    configRestoreBuilder = new AlertDialog.Builder(new ContextThemeWrapper(settingsFragment.activity, R.style.DialogThemeLight));
                }
                String dialogTitleConfigRestore = settingsFragment.context.getResources().getString(R.string.dialog_restore_confirm_title);
                configRestoreBuilder.setTitle(dialogTitleConfigRestore);
                // The message names the chosen config, for example "Restore X?".
                String dialogMessageConfigRestore = "Restore " + settingsFragment.pendingMessage + "?";
                configRestoreBuilder.setMessage(dialogMessageConfigRestore);
                // These builder listeners only stand until the View click handlers set on the
                // buttons below replace them.
                DialogClickListener clickListener = DialogClickListener.noopRestore;
                String buttonText = "Restore";
                configRestoreBuilder.setPositiveButton(buttonText, clickListener);
                clickListener = DialogClickListener.noopRemove;
                buttonText = "Cancel";
                configRestoreBuilder.setNegativeButton(buttonText, clickListener);
                AlertDialog dialogConfigRestoreFinal = DialogHelper.showDialog(configRestoreBuilder, false);
                Window dialogWindowRestore = dialogConfigRestoreFinal.getWindow();
                assert dialogWindowRestore != null;
                final TextView dialogMessageConfigRestoreTextView = dialogWindowRestore.findViewById(android.R.id.message);
                // setTextSize with only a float uses scaled pixels, so 16 follows the user's font
                // size setting.
                dialogMessageConfigRestoreTextView.setTextSize(16.0F);
        // Any cancel reaches this listener, including one from the negative button below, whose
        // kind 8 cancels.
        dialogConfigRestoreFinal.setOnCancelListener(CancelListener.thirdCancel);

                //override positive button
                dialogConfigRestoreFinal.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new ConfirmDialogListener(settingsFragment, dialogConfigRestoreFinal, 1));
                //override negative button - cancels the dialog
                DialogDismissListener listener = new DialogDismissListener(dialogConfigRestoreFinal, 8);
                // getButton returns null until the dialog has been created, so these overrides
                // must follow showDialog. A View listener on a button also stops the dialog from
                // closing on its own after that button is pressed.
                dialogConfigRestoreFinal.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(listener);
            }
        }
        // Same flow as restore, but only the key and name are stored. restoredValues and the
        // firmware flags keep whatever the last restore set.
        if (key.equals(SettingsFragment.configDeleteConnectedKey) || key.equals(SettingsFragment.configDeleteAnyKey)) {
            String nullConfig = Integer.toString(settingsFragment.configNames.length + 1);
            String deletedConfig;
            if (key.equals(SettingsFragment.configDeleteConnectedKey)) {
                deletedConfig = settingsFragment.deleteConnectedPref.getValue();
            } else if (key.equals(SettingsFragment.configDeleteAnyKey)) {
                deletedConfig = settingsFragment.deleteAnyPref.getValue();
            } else {
                deletedConfig = null;
            }
            assert deletedConfig != null;
            if (!deletedConfig.equals(nullConfig) && settingsFragment.configKeys.length != 0) {
                int selectedConfigIndex = Integer.parseInt(deletedConfig) - 1;
                settingsFragment.pendingTitle = settingsFragment.configKeys[selectedConfigIndex];
                settingsFragment.pendingMessage = settingsFragment.configNames[selectedConfigIndex];
                AlertDialog.Builder configDeleteBuilder;
                if (settingsFragment.darkTheme) {
                    configDeleteBuilder = new AlertDialog.Builder(new ContextThemeWrapper(settingsFragment.activity, R.style.DialogThemeDark));
                } else {
                    configDeleteBuilder = new AlertDialog.Builder(new ContextThemeWrapper(settingsFragment.activity, R.style.DialogThemeLight));
                }
                String dialogTitleConfigDelete = settingsFragment.context.getResources().getString(R.string.dialog_delete_confirm_title);
                configDeleteBuilder.setTitle(dialogTitleConfigDelete);
                String dialogMessageConfigDelete = "Delete " + settingsFragment.pendingMessage + "?";
                configDeleteBuilder.setMessage(dialogMessageConfigDelete);
                DialogClickListener clickListener = DialogClickListener.noopDelete;
                String buttonText = "Delete";
                configDeleteBuilder.setPositiveButton(buttonText, clickListener);
                clickListener = DialogClickListener.noopDefault;
                buttonText = "Cancel";
                configDeleteBuilder.setNegativeButton(buttonText, clickListener);
                AlertDialog dialogConfigDeleteFinal = DialogHelper.showDialog(configDeleteBuilder, false);
                Window dialogWindowDelete = dialogConfigDeleteFinal.getWindow();
                assert dialogWindowDelete != null;
                final TextView dialogMessageConfigDeleteTextView = dialogWindowDelete.findViewById(android.R.id.message);
                dialogMessageConfigDeleteTextView.setTextSize(16.0F);
        // A cancel reaches this listener, including one from the negative button below, whose kind
        // 9 falls to DialogDismissListener's cancelling default.
        dialogConfigDeleteFinal.setOnCancelListener(CancelListener.fourthCancel);

                // The positive press goes to ConfirmDialogListener with 2 as its last argument,
                // against 1 for restore; both are built on this fragment and dialog.
                dialogConfigDeleteFinal.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new ConfirmDialogListener(settingsFragment, dialogConfigDeleteFinal, 2));
                DialogDismissListener listener = new DialogDismissListener(dialogConfigDeleteFinal, 9);
                dialogConfigDeleteFinal.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(listener);
            }
        }
    }
}
