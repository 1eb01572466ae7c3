/*
 * Runs the settings screen. It resolves preference keys from resources into static fields, opens
 * help, factory-reset and save dialogs, refreshes the restore and delete lists, and launches
 * browser or dialer intents. reloadConfigs finds saved configs by scanning every SharedPreferences
 * key for the "config-" prefix and fills three parallel arrays used by the list preferences.
 * Factory reset and config restore share runResetSequence, which streams rows of a command table
 * to MainActivity on a 50 ms timer. It runs the table twice, using resetStep to count passes, then
 * sends one closing command and posts SdkVersionRunnable. The factoryResetRunning or
 * configRestoreRunning flag decides where the sent values come from, and it is cleared after the
 * second pass.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.util.DialogHelper;

import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

@SuppressWarnings("FieldCanBeLocal")
public class SettingsFragment extends PreferenceFragmentCompat {

    public MainActivity activity = null;
    public Context context;

    /**
     * runResetSequence reads this to choose a command table during a factory reset. With the
     * default 168, a factory reset matches neither the "< 165" branch nor the 165/167 branch, so
     * it falls through to table C.
     */
    public static int modeCode = 168;

    public PreferenceCategory configCategory;
    public PreferenceCategory customizeCategory;
    public PreferenceCategory aboutCategory;

    public ListPreference restoreConnectedPref;

    public ListPreference restoreAnyPref;

    public ListPreference deleteConnectedPref;

    public ListPreference deleteAnyPref;

    public Preference versionPref;

    /**
     * These are static so the listener and helper classes can reach them. The editor is created
     * once in onCreate and reused.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public boolean darkTheme;

    /**
     * This holds one value per command-table row and is sent in place of the defaults during a
     * config restore. It must be filled before configRestoreRunning is set, because the timer
     * indexes it directly.
     */
    public float[] restoredValues = null;

    public boolean factoryResetRunning = false;
    public boolean configRestoreRunning = false;

    /**
     * A value of 0 means the first pass of runResetSequence and 1 means the second. onFinish moves
     * it from 0 to 1 and resets it to 0 after the second pass.
     */
    public int resetStep = 0;

    /**
     * These are one-shot filters for reloadConfigs. A tap handler sets one of them just before the
     * call, and reloadConfigs clears it after applying the default selection.
     */
    public boolean connectedOnly = false;
    public boolean anyOnly = false;

    public static String nickname;
    public static String deviceNamePrefix;

    /**
     * These are parallel arrays rebuilt by reloadConfigs: full preference keys, display names, and
     * 1-based index strings used as list values.
     */
    public String[] configKeys;
    public String[] configNames;
    public String[] configIndexes;

    public String[] noItemsEntries;
    public String[] noItemsValues;

    public static String configCategoryKey;
    public static String customizeCategoryKey;
    public static String aboutCategoryKey;

    public static String darkThemeKey;
    public static String appThemeToggledKey;

    public static String configSaveKey;
    public static String configRestoreConnectedKey;
    public static String configRestoreAnyKey;
    public static String configDeleteConnectedKey;
    public static String configDeleteAnyKey;
    public static String factoryResetKey;
    public static String websiteKey;
    public static String phoneKey;
    public static String appVersionKey;

    public static String nicknameKey;

    public static SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;

    public String pendingMessage = null;
    public String pendingTitle = null;

    public boolean listenersEnabled = true;

    /**
     * Together with configRestoreRunning, these choose command-table group 1 (enabled) or group 2
     * (blocked) in runResetSequence.
     */
    public boolean configRestoreEnabled = false;
    public boolean configRestoreBlocked = false;

    public final void showLongToast(String message) {
        Context context = getActivity();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first, because PreferenceFragmentCompat inflates the preference
        // XML through onCreatePreferences there. Without that, every findPreference below would
        // return null.
        super.onCreate(savedInstanceState);


        context = getContext();

        activity = (MainActivity) getActivity();

        String appVersion = "";
        // If the package lookup fails, appVersion stays empty and the version summary shows blank.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        prefsEditor = prefs.edit();

        // The keys are resolved once into static fields so other classes can compare incoming keys
        // against them without a Context.
        configCategoryKey = context.getResources().getString(R.string.key_pref_category_config);
        customizeCategoryKey = context.getResources().getString(R.string.key_pref_category_customize);
        aboutCategoryKey = context.getResources().getString(R.string.key_pref_category_about);


        darkThemeKey = context.getResources().getString(R.string.key_dark_theme);
        appThemeToggledKey = context.getResources().getString(R.string.key_app_theme_toggled);

        configSaveKey = context.getResources().getString(R.string.key_config_save);

        configRestoreConnectedKey = context.getResources().getString(R.string.key_config_restore_connected);
        configRestoreAnyKey = context.getResources().getString(R.string.key_config_restore_any);
        configDeleteConnectedKey = context.getResources().getString(R.string.key_config_delete_connected);
        configDeleteAnyKey = context.getResources().getString(R.string.key_config_delete_any);
        factoryResetKey = context.getResources().getString(R.string.key_factory_reset);
        websiteKey = context.getResources().getString(R.string.key_website);
        phoneKey = context.getResources().getString(R.string.key_phone);
        appVersionKey = context.getResources().getString(R.string.key_app_version);

        configCategory = (PreferenceCategory) findPreference(configCategoryKey);
        customizeCategory = (PreferenceCategory) findPreference(customizeCategoryKey);
        aboutCategory = (PreferenceCategory) findPreference(aboutCategoryKey);

        SwitchPreference darkThemePreference = (SwitchPreference) findPreference(darkThemeKey);

        Preference configSavePref = findPreference(configSaveKey);
        restoreConnectedPref = (ListPreference) findPreference(configRestoreConnectedKey);
        restoreAnyPref = (ListPreference) findPreference(configRestoreAnyKey);
        deleteConnectedPref = (ListPreference) findPreference(configDeleteConnectedKey);
        deleteAnyPref = (ListPreference) findPreference(configDeleteAnyKey);
        Preference factoryResetPref = findPreference(factoryResetKey);
        versionPref = findPreference(appVersionKey);

        noItemsEntries = context.getResources().getStringArray(R.array.listpref_no_items_entries);
        noItemsValues = context.getResources().getStringArray(R.array.listpref_no_items_values);

        // On a fresh start the config actions stay disabled. When the fragment is restored, they
        // are enabled only if MainActivity.connectionState equals 3.
        if (savedInstanceState == null) {
            configCategory.setEnabled(false);
        }

        if (savedInstanceState != null) {
            configCategory.setEnabled(MainActivity.connectionState == 3);
        }

        versionPref.setSummary(appVersion);

        // kept in a static field so the same instance is registered in onResume and unregistered in onPause;
        // SharedPreferences only removes the exact listener object it was given
        prefChangeListener = new PreferenceChangeListener(this);

        setHasOptionsMenu(true);

        // A retained instance keeps these fields, including running flags and resetStep, across
        // activity recreation.
        setRetainInstance(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled here. Returning false for any other item lets other
        // handlers process it.
        if (item.getItemId() == R.id.overflow_help) {
            AlertDialog.Builder dialogBuilder;
            if (darkTheme) {
                dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogThemeDark));
            } else {
                dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogThemeLight));
            }
            String dialogTitle = context.getResources().getString(R.string.dialog_help_settings_title);
            dialogBuilder.setTitle(dialogTitle);
            Spanned settingsHelpText;
            // FROM_HTML_MODE_LEGACY exists only from API 24. Older devices use the deprecated
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                settingsHelpText = Html.fromHtml(context.getResources().getString(R.string.dialog_help_settings_msg), Html.FROM_HTML_MODE_LEGACY);
            } else {
                //noinspection deprecation
                settingsHelpText = Html.fromHtml(context.getResources().getString(R.string.dialog_help_settings_msg));
            }
            dialogBuilder.setMessage(settingsHelpText);
            dialogBuilder.setPositiveButton("OK", DialogClickListener.noopPreference);
            AlertDialog dialog = DialogHelper.showDialog(dialogBuilder, false);
            // Both the layout change and the text-size change act on the dialog's window, which
            // has its views only once the dialog is built.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Window window = dialog.getWindow();
            assert window != null;
            TextView messageText = window.findViewById(android.R.id.message);
            messageText.setTextSize(16);
            // Replacing the button's click listener directly bypasses AlertDialog's automatic
            // dismissal, so closing is left to DialogDismissListener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogDismissListener(dialog, 7));
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // These two overflow items are hidden while this fragment provides the menu.
        menu.findItem(R.id.overflow_factory_defaults).setVisible(false);
        menu.findItem(R.id.overflow_ranges).setVisible(false);
    }

    @Override
    public void onPause() {
        // This must remove the same object registered in onResume. Otherwise, the listener would
        // keep firing while the screen is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
        activity = (MainActivity) getActivity();

        // Re-read on every resume so the dialogs follow a theme change. It defaults to dark when
        // the key is unset.
        darkTheme = prefs.getBoolean(darkThemeKey, true);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        activity = (MainActivity) getActivity();

        String preferenceKey = preference.getKey();
        // The keys are compared in order and only one branch runs. Any key that matches no branch
        // is still reported as handled by the final return true.
        if (preferenceKey.equals(factoryResetKey)) {
            final EditText dialogInput = new EditText(activity);
            // Input is capped at 7 characters. The typed text must still match the reset string
            // exactly before Confirm is enabled.
            dialogInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            dialogInput.setInputType(InputType.TYPE_CLASS_TEXT);
            dialogInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            dialogInput.setFocusable(true);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layout.addView(dialogInput, inputParams);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(80, 0, 80, 0);
            dialogInput.setGravity(Gravity.CENTER_HORIZONTAL);
            dialogInput.setEms(4);
            AlertDialog.Builder dialogBuilder;
            if (darkTheme) {
                dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogThemeDark));
            } else {
                dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogThemeLight));
            }
            String dialogTitle = context.getResources().getString(R.string.setting_title_factory);
            dialogBuilder.setTitle(dialogTitle);

            String dialogMsg = context.getResources().getString(R.string.setting_dialog_msg_factory);
            dialogBuilder.setMessage(dialogMsg);
            dialogBuilder.setView(layout);
            dialogBuilder.setPositiveButton("Confirm", DialogClickListener.noopSetting);
            dialogBuilder.setNegativeButton("Cancel", DialogClickListener.noopBackup);
            AlertDialog factoryResetDialog = dialogBuilder.create();
            factoryResetDialog.setCanceledOnTouchOutside(false);
            Window factoryResetWindow = factoryResetDialog.getWindow();
            assert factoryResetWindow != null;
            factoryResetWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // show() must run before getButton and the message lookup, because AlertDialog creates
            // its buttons and message view only when shown. Those calls would return null
            // otherwise.
            factoryResetDialog.show();
            TextView messageText = factoryResetDialog.getWindow().findViewById(android.R.id.message);
            messageText.setTextSize(16);
            // The button starts disabled, and ResetConfirmWatcher enables it only once the
            // confirmation text matches.
            factoryResetDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            dialogInput.addTextChangedListener(new ResetConfirmWatcher(this, factoryResetDialog, dialogInput));
            factoryResetDialog.setOnCancelListener(CancelListener.secondCancel);
            // Replacing the positive button's handler keeps the dialog open on click until
            // DialogButtonListener decides what to do. The Done key on the keyboard is routed to
            // EditorEnterListener with the same mode value, 1.
            factoryResetDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogButtonListener(this, dialogInput, factoryResetDialog, 1));
            factoryResetDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ConfirmDialogListener(this, factoryResetDialog, 0));
            dialogInput.setOnEditorActionListener(new EditorEnterListener(this, factoryResetDialog, 1));
            dialogInput.setOnFocusChangeListener(new SoftInputFocusListener(factoryResetDialog, 3));
            // Requesting focus triggers SoftInputFocusListener, which handles the keyboard for the
            // dialog.
            dialogInput.requestFocus();
        } else if (preferenceKey.equals(configSaveKey)) {
            final EditText dialogInput = new EditText(activity);
            nickname = prefs.getString(nicknameKey, context.getResources().getString(R.string.no_nickname));
            assert nickname != null;
            int actualLength = nickname.length();
            // The name length is limited so that the name plus the nickname stays within 44
            // characters. For example, a 10-character nickname leaves room for 34 characters.
            int maxLength = 44 - actualLength;
            dialogInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            dialogInput.setInputType(InputType.TYPE_CLASS_TEXT);
            dialogInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            dialogInput.setFocusable(true);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layout.addView(dialogInput, inputParams);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(80, 0, 80, 0);
            AlertDialog.Builder dialogBuilder;
            if (darkTheme) {
                dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogThemeDark));
            } else {
                dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogThemeLight));
            }
            String dialogTitle = context.getResources().getString(R.string.setting_title_save);
            dialogBuilder.setTitle(dialogTitle);
            String dialogMsg = context.getResources().getString(R.string.setting_dialog_msg_save);
            dialogBuilder.setMessage(dialogMsg);
            dialogBuilder.setView(layout);
            dialogBuilder.setPositiveButton("Save", DialogClickListener.restoreNoop);
            dialogBuilder.setNegativeButton("Cancel", DialogClickListener.deleteNoop);
            AlertDialog configSaveDialog = dialogBuilder.create();
            configSaveDialog.setCanceledOnTouchOutside(false);
            Window configSaveWindow = configSaveDialog.getWindow();
            assert configSaveWindow != null;
            configSaveWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            configSaveDialog.show();
            TextView messageText = configSaveDialog.getWindow().findViewById(android.R.id.message);
            messageText.setTextSize(16);
            configSaveDialog.setOnCancelListener(CancelListener.firstCancel);
            // The save path uses mode 0 for both the button and the Done key, while the
            // factory-reset dialog uses 1.
            configSaveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogButtonListener(this, dialogInput, configSaveDialog, 0));
            configSaveDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DialogDismissListener(configSaveDialog, 6));
            dialogInput.setOnEditorActionListener(new EditorEnterListener(this, configSaveDialog, 0));
            dialogInput.setOnFocusChangeListener(new SoftInputFocusListener(configSaveDialog, 2));
            dialogInput.requestFocus();
        } else if (preferenceKey.equals(configRestoreConnectedKey)) {
            // The list is rebuilt from the stored keys on every tap, so newly saved or deleted
            // configs appear. reloadConfigs consumes the flag and clears it.
            connectedOnly = true;
            reloadConfigs();
            restoreConnectedPref.setEntries(configNames);
            restoreConnectedPref.setEntryValues(configIndexes);
        } else if (preferenceKey.equals(configRestoreAnyKey)) {
            anyOnly = true;
            reloadConfigs();
            restoreAnyPref.setEntries(configNames);
            restoreAnyPref.setEntryValues(configIndexes);
        } else if (preferenceKey.equals(configDeleteConnectedKey)) {
            connectedOnly = true;
            reloadConfigs();
            deleteConnectedPref.setEntries(configNames);
            deleteConnectedPref.setEntryValues(configIndexes);
        } else if (preferenceKey.equals(configDeleteAnyKey)) {
            anyOnly = true;
            reloadConfigs();
            deleteAnyPref.setEntries(configNames);
            deleteAnyPref.setEntryValues(configIndexes);
        } else if (preferenceKey.equals(websiteKey)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example"));
            startActivity(intent);
        } else if (preferenceKey.equals(phoneKey)) {
            String phoneNumber = context.getResources().getString(R.string.setting_summary_phone);
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.main_preferences, rootKey);
    }

    /**
     * This lists saved configs for the restore and delete preferences. How names are filtered
     * depends on which of connectedOnly or anyOnly is set on entry.
     */
    public final void reloadConfigs() {
        // The key set's string form looks like "[a, b, c]". Splitting on ", " yields the keys,
        // with the brackets left on the first and last entries.
        String preferenceKeys = prefs.getAll().keySet().toString();
        String[] entries = preferenceKeys.split(", ");
        ArrayList<String> shortKeys = new ArrayList<>();
        ArrayList<String> fullKeys = new ArrayList<>();
        nickname = prefs.getString(nicknameKey, context.getResources().getString(R.string.no_nickname));
        for (String entry : entries) {
            // the first and last entries carry the brackets of the set's string form
            entry = entry.replace("[", "");
            entry = entry.replace("]", "");
            if (entry.startsWith("config-")) {
                // The short name starts after the first 11 characters of the key. If it contains
                // deviceNamePrefix, that prefix and the "-nickname" suffix are also removed.
                String shortKey = entry.substring(11);
                if (shortKey.contains(deviceNamePrefix)) {
                    shortKey = shortKey.replace(deviceNamePrefix + "-", "");
                    shortKey = shortKey.replace("-" + nickname, "");
                    // In connected mode, only keys containing the device prefix are listed. In any
                    // mode, every "config-" key is listed, with the prefix and nickname stripped
                    // when present.
                    if (connectedOnly) {
                        shortKeys.add(shortKey);
                        fullKeys.add(entry);
                    }
                }
                if (anyOnly) {
                    shortKeys.add(shortKey);
                    fullKeys.add(entry);
                }
            }
        }
        if (!shortKeys.isEmpty()) {
            ArrayList<String> sortedKeys;
            ArrayList<String> sortedFullKeys;
            TreeMap<String, String> hashMap;
            // The TreeMap sorts names in reverse order, so names a, c, b become c, b, a. Two keys
            // with the same short name collapse into one entry that keeps the later full key. The
            // rebuilt lists stay aligned because keySet and values iterate in the same order.
            hashMap = new TreeMap<>(Collections.reverseOrder());
            for (int i = 0; i < shortKeys.size(); i++) {
                hashMap.put(shortKeys.get(i), fullKeys.get(i));
            }
            Set<String> set = hashMap.keySet();
            sortedKeys = new ArrayList<>(set);
            Collection<String> col = hashMap.values();
            sortedFullKeys = new ArrayList<>(col);
            shortKeys = sortedKeys;
            fullKeys = sortedFullKeys;
        }
        configKeys = new String[fullKeys.size()];
        configKeys = fullKeys.toArray(configKeys);
        configNames = new String[shortKeys.size()];
        configNames = shortKeys.toArray(configNames);
        if (!shortKeys.isEmpty()) {
            configIndexes = new String[configNames.length];
            for (int i = 0; i < configNames.length; i++) {
                // Indexes are 1-based strings, so three names get "1", "2" and "3".
                configIndexes[i] = Integer.toString(i + 1);
            }
        } else {
            // When nothing matches, the list shows the placeholder entries and values from the
            // no-items resources instead.
            configNames = Arrays.copyOf(noItemsEntries, noItemsEntries.length);
            configIndexes = Arrays.copyOf(noItemsValues, noItemsValues.length);
        }
        // With saved configs, the value is one past the last index; for three names that is "4",
        // which matches no entry. Both the restore and delete preferences for the chosen mode get
        // this value, and the mode flag is then cleared.
        String defaultIndex = Integer.toString(configNames.length + 1);
        if (connectedOnly) {
            restoreConnectedPref.setValue(defaultIndex);
            deleteConnectedPref.setValue(defaultIndex);
            connectedOnly = false;
        } else if (anyOnly) {
            restoreAnyPref.setValue(defaultIndex);
            deleteAnyPref.setValue(defaultIndex);
            anyOnly = false;
        }
    }

    public final void showShortToast(String message) {
        Context context = getActivity();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public final void runResetSequence()
    {
        final int sdkVersion = MainActivity.sdkVersion;
        // The UI is disabled at the start of each pass.
        activity.disableUi(sdkVersion >= 26);
        // choose which command table and value set to send
        int group = 0;
        // The branches are checked top to bottom and the first match wins. For example, a factory
        // reset with modeCode 160 uses group 1, with 165 or 167 uses group 2, and with anything
        // else uses the default group.
        if (factoryResetRunning && SettingsFragment.modeCode < 165) {
            group = 1;
        } else if (configRestoreRunning && configRestoreEnabled) {
            group = 1;
        }
        else if (factoryResetRunning && (SettingsFragment.modeCode == 165 || SettingsFragment.modeCode == 167))
        {
            group = 2;
        }
        else if (configRestoreRunning && configRestoreBlocked)
        {
            group = 2;
        }
        byte[][] commandTable;
        float[] defaultValues;
        switch (group) {
            case 1:
                commandTable = activity.commandTableA;
                defaultValues = activity.defaultValuesA;
                break;
            case 2:
                commandTable = activity.commandTableB;
                defaultValues = activity.defaultValuesB;
                break;
            default:
                commandTable = activity.commandTableC;
                defaultValues = activity.defaultValuesC;
                break;
        }

        float[] values = defaultValues;
        // The last 5 rows of the chosen table are never sent. A 20-row table sends only rows 0
        // through 14.
        int limit = commandTable.length - 5;

        if (factoryResetRunning && resetStep == 0) {
            String text = context.getResources().getString(R.string.setting_factory_reset_running);
            showLongToast(text);
        } else if (configRestoreRunning && resetStep == 0) {
            String text = context.getResources().getString(R.string.setting_config_restore_running);
            showLongToast(text);
        }
        activity.controlFragment.sending = true;
        // The timer runs 50 ms per table row plus 50 ms and ticks every 50 ms. That is more ticks
        // than the limit rows to send, so every sendable row goes out before onFinish.
        int delay = commandTable.length * 50;

        CountDownTimer cmdTimer = new ResetCountdown(delay + 50, 50) {
            int index = 0;

            short command;
            float value = 0;

            @Override
            public void onTick(long l) {
                if (index < limit) {
                    // little-endian from bytes 2 (low) and 3 (high); Java bytes are signed, so
                    // the low byte is masked to 0..255
                    command = (short) (commandTable[index][3] * 256 + (commandTable[index][2] & 0xFF));
                    byte channel = commandTable[index][4];
                    // During a factory reset, the value is the group default. During a restore, it
                    // is the same index of restoredValues. If neither flag is set, the previous
                    // value is resent, and that is 0 on the first row.
                    if (factoryResetRunning) {
                        value = values[index];
                    } else if (configRestoreRunning) {
                        value = restoredValues[index];
                    }
                    activity.sendFloatCommand(6, command, channel, value);
                    index++;
                    // sending is cleared once limit - 1 rows have gone out, one row before the
                    // last. With limit 15, that happens after the 14th send.
                    if (index == limit - 1) {
                        activity.controlFragment.sending = false;
                    }
                }
            }

            @Override
            public void onFinish() {
                index = 0;
                // The first pass starts a second full pass over the same table. The running toast
                // appears only on step 0, so it is not repeated.
                if (resetStep == 0) {
                    resetStep++;
                    runResetSequence();
                } else {
                    String message;
                    if (factoryResetRunning) {
                        message = context.getResources().getString(R.string.setting_factory_reset_complete);
                        showLongToast(message);
                        factoryResetRunning = false;
                    } else if (configRestoreRunning) {
                        message = context.getResources().getString(R.string.setting_config_restore_complete);
                        showLongToast(message);
                        configRestoreRunning = false;
                    }
                    resetStep = 0;
                    // Runs once after the second pass, after the running flag and resetStep are
                    // cleared. SdkVersionRunnable is posted 1250 ms later and receives this timer,
                    // from which it reaches the fragment.
                    activity.sendFloatCommand(6, (short) 16432, (byte) 0, 1);

                    Handler handler = new Handler();
                    handler.postDelayed(new SdkVersionRunnable(this, sdkVersion), 1250);
                }
            }
        };
        cmdTimer.start();
    }

    /**
     * The timer of runResetSequence; SdkVersionRunnable reaches the fragment through it.
     */
    public abstract class ResetCountdown extends CountDownTimer {
        /**
         * This captures the enclosing fragment, so code holding only the timer can reach it.
         */
        public final SettingsFragment fragment = SettingsFragment.this;

        public ResetCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
    }
}
