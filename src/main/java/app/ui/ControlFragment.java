/*
 * Hosts eight control tabs in a ViewPager and feeds each child fragment either values read from
 * the device or defaults from resources. It also runs the command sequence that reads those
 * values. onCreate loads the *Defaults arrays, onCreateView builds the pager, and onViewCreated
 * visits every page so ensureTabFragments can later find all eight children. applyTabValues and
 * updateHeaderVisibility branch on the same showRefreshed and refreshing test, so tab contents and
 * header agree. beginCommandSequence picks a command table by firmwareVersion, and sendNextCommand
 * sends one row per call, setting readComplete once the table is used up.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import app.util.DialogHelper;

import java.util.Arrays;

public class ControlFragment extends Fragment {

    /**
     * Each reference stays null until ensureTabFragments looks it up through the adapter. onStart
     * applies values only once all eight are set.
     */
    public ControlChildFragment limitsTab = null, remoteTab = null, analogTab = null, localTab = null, torTab = null, indicatorsTab = null, alarmTab = null, systemTab = null;
    public TabLayout tabLayout;
    public ControlPagerAdapter pagerAdapter;
    public Context context;
    public MainActivity activity = null;
    public ViewPager viewPager;
    /**
     * Static, so the choice outlives this fragment instance. When it is true and no refresh is
     * running, the tabs get the *Defaults arrays.
     */
    public static boolean showRefreshed;
    /**
     * Set in onCreate and read in onResume for the theme flag, so onCreate must run first.
     */
    public static SharedPreferences prefs;
    public boolean darkTheme;
    /**
     * The *Values and *Previous arrays start with null entries. The *Defaults arrays are replaced in
     * L, so their lengths follow the resources, not these sizes.
     */
    public String[] limitsValues = new String[8];
    public String[] limitsPrevious = new String[8];
    public String[] limitsDefaults = new String[8];
    public String[] remoteValues = new String[8];
    public String[] remotePrevious = new String[8];
    public String[] remoteDefaults = new String[8];
    public String[] analogValues = new String[5];
    public String[] analogPrevious = new String[5];
    public String[] analogDefaults = new String[5];
    public String[] localValues = new String[3];
    public String[] localPrevious = new String[3];
    public String[] localDefaults = new String[3];
    public String[] torValues = new String[4];
    public String[] torPrevious = new String[4];
    public String[] torDefaults = new String[4];
    public String[] indicatorValues = new String[13];
    public String[] indicatorPrevious = new String[13];
    public String[] indicatorsDefaults = new String[13];
    public String[] alarmValues = new String[4];
    public String[] alarmPrevious = new String[4];
    public String[] alarmDefaults = new String[4];
    public String[] systemValues = new String[10];
    public String[] systemPrevious = new String[10];
    public String[] systemDefaults = new String[10];
    public static String darkThemeKey;
    /**
     * Sized to commandCount only when a sequence starts from the activity, with readingIndex reset
     * to 0. Otherwise the earlier array stays.
     */
    public float[] readings;
    /**
     * Rows of at least five bytes, decoded by sendNextCommand. The table is taken from the
     * activity's three tables according to firmwareVersion.
     */
    public byte[][] commandTable;
    /**
     * Shared statics: mode 3 starts the retry timer in sendNextCommand, and sdkLevel is set in
     * onCreate. firmwareVersion starts at 168, which selects commandTableC and the longer
     * indicator source list until it is changed.
     */
    public static int mode, sdkLevel, firmwareVersion = 168;
    /**
     * commandIndex is the next row to send; it counts up to commandCount, the number of rows in
     * commandTable.
     */
    public int commandCount, commandIndex, readingIndex;
    /**
     * refreshing is set by the refresh button and cleared in updateHeaderVisibility. While it is
     * set, tabs show the *Values arrays whatever showRefreshed says.
     */
    public boolean running, readComplete, silentRead, sending, fromActivity, firstLoad = true, refreshRequested = false, refreshing = false, needsTabReset = false, ready = false;
    public boolean valuesLoaded;
    public static boolean redrawUnchanged;


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null state means a fresh creation rather than a restore, so only then are the tabs
        // visited once in onViewCreated.
        if (savedInstanceState == null) {
            needsTabReset = true;
        }

        context = getContext();
        activity = (MainActivity) getActivity();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        darkThemeKey = context.getResources().getString(R.string.key_dark_theme);

        // The instance is kept across configuration changes. The arrays and flags here survive
        // rotation while the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Each line copies the whole resource array, so each *Defaults length equals the resource
        // length. getStringArray is called twice per line, once for the data and once for the
        // length.
        limitsDefaults = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_limits_defaults), context.getResources().getStringArray(R.array.tab_limits_defaults).length);
        remoteDefaults = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_remote_cmds_defaults), context.getResources().getStringArray(R.array.tab_remote_cmds_defaults).length);
        analogDefaults = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_analog_cmds_defaults), context.getResources().getStringArray(R.array.tab_analog_cmds_defaults).length);
        localDefaults = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_local_cmds_defaults), context.getResources().getStringArray(R.array.tab_local_cmds_defaults).length);
        torDefaults = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_tor_mode_defaults), context.getResources().getStringArray(R.array.tab_tor_mode_defaults).length);
        indicatorsDefaults = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_indicators_defaults), context.getResources().getStringArray(R.array.tab_indicators_defaults).length);
        alarmDefaults = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_alarm_settings_defaults), context.getResources().getStringArray(R.array.tab_alarm_settings_defaults).length);
        systemDefaults = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_system_defaults), context.getResources().getStringArray(R.array.tab_system_defaults).length);

        // Kept static for sendNextCommand, which compares it with API level 25.
        sdkLevel = android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_control, container, false);

        // Mode 0 gives the eight control pages. The child fragment manager scopes those pages to
        // this fragment.
        pagerAdapter = new ControlPagerAdapter(getChildFragmentManager(), getContext(), 0);

        viewPager = rootView.findViewById(R.id.control_view_pager);
        // With eight pages, a limit of 7 covers every page on either side of the current one, so
        // each created page stays attached while the user moves between tabs.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = rootView.findViewById(R.id.control_tabs);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // applyTabValues dereferences all eight tabs, and the references start null, so it runs
        // only once every one has been found.
        if (limitsTab != null && remoteTab != null && analogTab != null && localTab != null && torTab != null && indicatorsTab != null && alarmTab != null && systemTab != null) {
            applyTabValues();
        }

        // Runs on every start, which also clears a pending refreshing flag.
        updateHeaderVisibility();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        final FloatingActionButton fab = rootView.findViewById(R.id.fab_control_refresh);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the sequence starts, so the next applyTabValues shows the *Values
                // arrays.
                refreshing = true;

                // The refresh branch of ClickHandler reads the values when connected and idle.
                new ClickHandler(ControlFragment.this, 0).onClick(view);
            }
        });

        // Visit every tab once so that all child fragments get created
        if (needsTabReset) {
            // Each step makes the adapter create the page at that index; page 0 is already
            // current. The pager is left on page 7.
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(2);
            viewPager.setCurrentItem(3);
            viewPager.setCurrentItem(4);
            viewPager.setCurrentItem(5);
            viewPager.setCurrentItem(6);
            viewPager.setCurrentItem(7);

            needsTabReset = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The title follows showRefreshed, the same flag that makes applyTabValues use the
        // *Defaults arrays when it is true.
        menu.findItem(R.id.overflow_factory_defaults).setTitle(showRefreshed ? context.getResources().getString(R.string.show_refreshed_values) : context.getResources().getString(R.string.show_factory_defaults));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.overflow_factory_defaults) {
            showRefreshed = !showRefreshed; // Flip the boolean state

            ensureTabFragments();  // Ensure all tab fragments are initialized
            applyTabValues();      // Apply the values based on current state
            updateHeaderVisibility(); // Update header visibility

            return true;
        }

        if (id == R.id.overflow_ranges) {
            AlertDialog.Builder builder;

            // darkTheme is read in onResume and defaults to true.
            if (darkTheme) {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogThemeDark));
            }
            else {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogThemeLight));
            }

            builder.setTitle(context.getResources().getString(R.string.dialog_ranges_title));
            // API 24 and above use the overload with flags, where 0 is legacy HTML mode. Older
            // versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.dialog_ranges_msg), 0));
            }
            else {
                builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.dialog_ranges_msg)));
            }
            // This listener stops being used once a click listener is set directly on the button
            // below.
            builder.setPositiveButton("OK", DialogClickListener.noopRemoteFirst);
            AlertDialog alert = DialogHelper.showDialog(builder, false);
            // Sized after showing, so the ranges dialog is only as wide as its content. The help
            // dialog below takes the full width.
            alert.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView messageText = alert.getWindow().findViewById(android.R.id.message);
            messageText.setTextSize(16);
            // getButton is read after showDialog. Setting the button's own click listener replaces
            // the AlertDialog handler, so the positive button runs DialogDismissListener instead
            // of the builder listener and its automatic dismiss.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            nbutton.setOnClickListener(new DialogDismissListener(alert, 2));

            return true;
        }

        if (id == R.id.overflow_help) {
            AlertDialog.Builder builder;

            if (darkTheme) {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogThemeDark));
            }
            else {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogThemeLight));
            }

            builder.setTitle(context.getResources().getString(R.string.dialog_help_control_title));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.dialog_help_control_msg), 0));
            }
            else {
                builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.dialog_help_control_msg)));
            }
            // Same steps as the ranges dialog, but with the help text, a full-width window and
            // DialogDismissListener kind 3.
            builder.setPositiveButton("OK", DialogClickListener.noopRemoteSecond);
            AlertDialog alert = DialogHelper.showDialog(builder, false);
            alert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView messageText = alert.getWindow().findViewById(android.R.id.message);
            messageText.setTextSize(16);
            Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            nbutton.setOnClickListener(new DialogDismissListener(alert, 3));

            return true;
        }

        // Returning false lets the activity or another fragment handle the item.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again because the retained fragment may now be attached to a new activity after a
        // configuration change.
        activity = (MainActivity) getActivity();
        // In portrait, small and normal screens use auto tabs, large screens fixed tabs, and extra
        // large screens auto tabs again; an undefined size keeps the current mode. Landscape
        // always uses fixed tabs.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                tabLayout.setTabMode(TabLayout.MODE_AUTO);
            }
            else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                tabLayout.setTabMode(TabLayout.MODE_AUTO);
            }
        }
        else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Defaults to true when the preference was never set. It is read here so each menu dialog
        // uses the current theme.
        darkTheme = prefs.getBoolean(darkThemeKey, true);
    }


    /**
     * Sends the row at commandIndex and advances the index, one row per call. Once the index has
     * reached commandCount, the call instead marks the sequence finished.
     */
    public final void sendNextCommand() {
        if (commandIndex < commandCount) {
            running = true;

            // Row layout: [0] command id, [2] low and [3] high byte of the parameter, [4] mode
            byte commandID = commandTable[commandIndex][0];
            // The high byte keeps its sign and the low byte is masked to 0 to 255. High 0x01 with
            // low 0xF4 gives 256 + 244 = 500; high 0xFF with low 0x00 gives -256.
            short commandParam = (short) ((commandTable[commandIndex][3] * 256) + (commandTable[commandIndex][2] & 0xFF));
            byte commandMode = commandTable[commandIndex][4];

            activity.sendCommand(commandID, commandParam, commandMode);

            // Only mode 3 starts a RetryTimer for each command sent.
            if (mode == 3) {
                int retryDelay = 400;
                int retryInterval = 100;

                // Older Android versions get slower retry timing
                if (sdkLevel <= Build.VERSION_CODES.N_MR1) {
                    retryDelay = 1000;
                    retryInterval = 200;
                }

                RetryTimer retryTimer = new RetryTimer(this, retryDelay, retryInterval);
                retryTimer.start();
            }

            // The index moves after the send. With commandCount 5, the call at index 4 sends the
            // last row and the following call ends the sequence.
            commandIndex += 1;
        }
        else {
            running = false;
            readComplete = true;

            // A sequence started from the activity leaves the UI state unchanged here.
            if (!fromActivity) {
                activity.enableUi(true);
            }
        }
    }

    /**
     * Resets sending, picks the table and sends the first row at once. Firmware below 165 uses
     * commandTableA, 165 to 167 uses commandTableB, and 168 and above uses commandTableC. An empty
     * table makes this first sendNextCommand call end the sequence immediately.
     */
    public void beginCommandSequence(boolean fromActivity) {
        sending = false;
        this.fromActivity = fromActivity;
        // Taken from getActivity, so the fragment must be attached when a sequence starts.
        activity = (MainActivity) getActivity();
        if (firmwareVersion < 165) {
            commandTable = activity.commandTableA;
        }
        else if (firmwareVersion < 168) {
            commandTable = activity.commandTableB;
        }
        else {
            commandTable = activity.commandTableC;
        }
        commandIndex = 0;
        commandCount = commandTable.length;

        if (this.fromActivity) {
            // Only sequences started from the activity get a new readings array, with one slot per
            // command.
            readings = new float[commandCount];
            readingIndex = 0;
        }

        sendNextCommand();
    }

    /**
     * All eight tabs are filled from the same source in one pass. ensureTabFragments runs first
     * because every call below dereferences a tab reference.
     */
    public final void applyTabValues() {
        ensureTabFragments();

        // The *Defaults arrays go in with true and the *Values arrays with false. A refresh in
        // progress always takes the second branch.
        if (showRefreshed && !refreshing) {
            limitsTab.refreshTabData(limitsDefaults, true);
            remoteTab.refreshTabData(remoteDefaults, true);
            analogTab.refreshTabData(analogDefaults, true);
            localTab.refreshTabData(localDefaults, true);
            torTab.refreshTabData(torDefaults, true);
            indicatorsTab.refreshTabData(indicatorsDefaults, true);
            alarmTab.refreshTabData(alarmDefaults, true);
            systemTab.refreshTabData(systemDefaults, true);
        }
        else {
            limitsTab.refreshTabData(limitsValues, false);
            remoteTab.refreshTabData(remoteValues, false);
            analogTab.refreshTabData(analogValues, false);
            localTab.refreshTabData(localValues, false);
            torTab.refreshTabData(torValues, false);
            indicatorsTab.refreshTabData(indicatorValues, false);
            alarmTab.refreshTabData(alarmValues, false);
            systemTab.refreshTabData(systemValues, false);
        }
    }

    /**
     * Looks up each missing tab by its page position, 0 to 7. FragmentPagerAdapter.instantiateItem
     * returns the fragment already added for that position or creates one through getItem, and
     * references that are already set are kept.
     */
    public final void ensureTabFragments() {
        if (limitsTab == null) {
            limitsTab = (ControlChildFragment) pagerAdapter.instantiateItem(viewPager, 0);
        }

        if (remoteTab == null) {
            remoteTab = (ControlChildFragment) pagerAdapter.instantiateItem(viewPager, 1);
        }

        if (analogTab == null) {
            analogTab = (ControlChildFragment) pagerAdapter.instantiateItem(viewPager, 2);
        }

        if (localTab == null) {
            localTab = (ControlChildFragment) pagerAdapter.instantiateItem(viewPager, 3);
        }

        if (torTab == null) {
            torTab = (ControlChildFragment) pagerAdapter.instantiateItem(viewPager, 4);
        }

        if (indicatorsTab == null) {
            indicatorsTab = (ControlChildFragment) pagerAdapter.instantiateItem(viewPager, 5);
        }

        if (alarmTab == null) {
            alarmTab = (ControlChildFragment) pagerAdapter.instantiateItem(viewPager, 6);
        }

        if (systemTab == null) {
            systemTab = (ControlChildFragment) pagerAdapter.instantiateItem(viewPager, 7);
        }
    }

    /**
     * Needs the fragment attached, as requireActivity throws otherwise. It shows exactly one of
     * the two column headers, using the test applyTabValues uses.
     */
    public final void updateHeaderVisibility() {
        if (showRefreshed && !refreshing) {
            requireActivity().findViewById(R.id.can_obj_refreshed_value_header).setVisibility(View.GONE);
            requireActivity().findViewById(R.id.can_obj_default_value_header).setVisibility(View.VISIBLE);
        }
        else {
            requireActivity().findViewById(R.id.can_obj_refreshed_value_header).setVisibility(View.VISIBLE);
            requireActivity().findViewById(R.id.can_obj_default_value_header).setVisibility(View.GONE);
        }

        // After a refresh it falls back to showRefreshed false, so later applyTabValues calls keep
        // showing the *Values arrays.
        if (refreshing) {
            refreshing = false;
            showRefreshed = false;
        }
    }


    // Firmware 168 and later adds the trigger position contacts
    public final String indicatorSourceText(Float sel){
    	// sel is unboxed for each comparison, so it must not be null. A value with no match
    	// returns null, such as 11 on firmware 167 or a fraction like 2.5.
    	String result = null;
        // Up to 167 the codes run 0 to 10. From 168, two trigger entries take 7 and 8 and the
        // later entries move up by two, so 7 means Motor Moving on older firmware but a trigger
        // comparison on newer firmware.
        if (firmwareVersion <= 167) {
        	if (sel == 0) {result = "Disable Contact";}
        	if (sel == 1) {result = "Close Position";}
        	if (sel == 2) {result = "Open Position";}
        	if (sel == 3) {result = "Control Monitor";}
        	if (sel == 4) {result = "In Remote Mode";}
        	if (sel == 5) {result = "Either Limit";}
        	if (sel == 6) {result = "Mid-travel";}
        	if (sel == 7) {result = "Motor Moving";}
        	if (sel == 8) {result = "Closing";}
        	if (sel == 9) {result = "Opening";}
        	if (sel == 10) {result = "Actuator Fault";}
        }
        else {
        	if (sel == 0) {result = "Disable Contact";}
        	if (sel == 1) {result = "Close Position";}
        	if (sel == 2) {result = "Open Position";}
        	if (sel == 3) {result = "Control Monitor";}
        	if (sel == 4) {result = "In Remote Mode";}
        	if (sel == 5) {result = "Either Limit";}
        	if (sel == 6) {result = "Mid-travel";}
        	if (sel == 7) {result = "Actuator Pos > Trigger Pos";}
        	if (sel == 8) {result = "Actuator Pos < Trigger Pos";}
        	if (sel == 9) {result = "Motor Moving";}
        	if (sel == 10) {result = "Closing";}
        	if (sel == 11) {result = "Opening";}
        	if (sel == 12) {result = "Actuator Fault";}
        }

        return result;
    }
    /**
     * Maps 0 and 1 to the two contact modes and any other value to null. sel must not be null, for
     * the same unboxing reason.
     */
    public final String indicatorModeText(Float sel){
    	String result = null;
        if (sel == 0) {result = "Normally Open";}
        if (sel == 1) {result = "Normally Closed";}

        return result;
    }
}
