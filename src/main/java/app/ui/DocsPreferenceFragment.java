package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.b_2;

import com.lordelio.Beck_Group_88.R;

/**
 * Lists the documentation preferences and opens the matching link in a viewer when one is tapped.
 */
public class DocsPreferenceFragment extends b_2 {

    public PreferenceCategory docCategory;
    public Context context;
    /**
     * These static keys are reloaded from string resources each time the fragment is created.
     */
    public static String docCategoryKey, instructionManualsKey, wiringDiagramsKey;

    @Override
    public void L(Bundle savedInstanceState) {
        super.L(savedInstanceState);

        context = q();
        docCategoryKey = context.getResources().getString(R.string.key_pref_category_documentation);
        instructionManualsKey = context.getResources().getString(R.string.key_instruction_manuals);
        wiringDiagramsKey = context.getResources().getString(R.string.key_wiring_diagrams);

        docCategory = (PreferenceCategory) e(docCategoryKey);

        p0(true);
    }

    @Override
    public void U(Menu menu) {
        // Empties the menu passed in, so this screen shows no options.
        menu.clear();
    }

    @Override
    public void T() {
        super.T();
    }

    @Override
    public void W() {
        super.W();
    }

    @Override
    public void y0(Bundle savedInstanceState, String rootKey) {
        z0(R.xml.doc_preferences, rootKey);
    }

    @Override
    public boolean i(Preference preference) {
        // A preference without a key makes the equals calls below throw NullPointerException.
        final String key = preference.l;

        Intent launchIntent;

        if (key.equals(instructionManualsKey)) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(context.getResources().getString(R.string.doc_link_instruction_manuals)));
            x0(launchIntent);

            return true;
        }
        else if (key.equals(wiringDiagramsKey)) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(context.getResources().getString(R.string.doc_link_wiring_diagrams)));
            x0(launchIntent);

            return true;
        }

        // Returns true for every preference, whether matched or not.
        return true;
    }

}
