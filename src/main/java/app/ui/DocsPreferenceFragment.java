/*
 * Shows a documentation preference screen and opens two of its entries as links. super.onCreate
 * builds the screen from doc_preferences through onCreatePreferences, so the findPreference call
 * that follows can find the category. onCreate reads the preference keys from resources into
 * static fields, and a click on either link key starts an ACTION_VIEW intent with an address from
 * string resources.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.lordelio.Beck_Group_88.R;

public class DocsPreferenceFragment extends PreferenceFragmentCompat {

    public PreferenceCategory docCategory;
    public Context context;
    public static String docCategoryKey, instructionManualsKey, wiringDiagramsKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        docCategoryKey = context.getResources().getString(R.string.key_pref_category_documentation);
        instructionManualsKey = context.getResources().getString(R.string.key_instruction_manuals);
        wiringDiagramsKey = context.getResources().getString(R.string.key_wiring_diagrams);

        docCategory = (PreferenceCategory) findPreference(docCategoryKey);

        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu hides every options item while this screen is shown, including items
        // added elsewhere.
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.doc_preferences, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String key = preference.getKey();

        Intent launchIntent;

        // Compared with static keys filled in onCreate, so clicks rely on onCreate having run
        // first.
        if (key.equals(instructionManualsKey)) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(context.getResources().getString(R.string.doc_link_instruction_manuals)));
            startActivity(launchIntent);

            return true;
        }
        else if (key.equals(wiringDiagramsKey)) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(context.getResources().getString(R.string.doc_link_wiring_diagrams)));
            startActivity(launchIntent);

            return true;
        }

        // Every click is reported as handled, even for keys that match neither link, so no
        // preference gets the default click handling.
        return true;
    }

}
