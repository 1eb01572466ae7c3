/*
 * Shows one control tab as a RecyclerView list of labels and values. onCreate reads the tab number
 * argument, stores it in a fragment-scoped StatusViewModel and loads every tab's label array from
 * resources. onCreateView then picks the label and value arrays for that tab and builds the
 * ControlAdapter. The list's scroll position is saved in onPause and reapplied in onResume, and
 * refreshTabData swaps in new values while keeping that position. On its first resume, the system
 * tab resets the control pager, hides the main fragments and schedules a switch to the main
 * screen.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import java.util.Arrays;

public class ControlChildFragment extends Fragment {
    // GUI objects
    public MainActivity activity;
    public ControlAdapter adapter;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the layout manager state captured in onPause or refreshTabData. savedState wraps it
     * under key_recycler_state and stays null until the first capture, which is what onResume
     * checks before restoring.
     */
    public Parcelable recyclerState;
    public Bundle savedState;
    public Context context;

    /* Fragment arguments on tab creation */
    public int tabNumber = 0;

    /* Arrays for storing labels */
    public String[] limitLabels, remoteLabels, analogLabels, localLabels, torModeLabels, indicatorLabels, alarmLabels, systemLabels;

    /* Arrays for storing values */
    public final String[] limitValues = new String[8];
    /**
     * Each value array is one entry shorter than its label array, for example 8 limit values
     * against 9 labels. The arrays start all null and are passed to the adapter as the tab's
     * initial values.
     */
    public final String[] remoteValues = new String[8];
    public final String[] analogValues = new String[5];
    public final String[] localValues = new String[3];
    public final String[] torModeValues = new String[4];
    public final String[] indicatorValues = new String[13];
    public final String[] alarmValues = new String[4];
    public final String[] systemValues = new String[10];

    // Set until the fragment has been shown for the first time
    public boolean firstShow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // ViewModelProvider(this) scopes the StatusViewModel to this fragment, so each tab
        // instance gets its own model holding its tab number.
        StatusViewModel viewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        // get arguments and populate array lists
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, tabNumber stays 0 and the fragment builds the limits tab.
            tabNumber = args.getInt("tab_number");
        }
        viewModel.statusData.setValue(tabNumber);
        // get descriptive labels for list display
        limitLabels = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_limits_strings), 9);
        remoteLabels = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_remote_cmds_strings), 9);
        analogLabels = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_analog_cmds_strings), 6);
        localLabels = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_local_cmds_strings), 4);
        torModeLabels = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_tor_mode_strings), 5);
        indicatorLabels = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_indicators_strings), 14);
        alarmLabels = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_alarm_settings_strings), 5);
        systemLabels = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_system_strings), 11);
        // Keeps this instance across activity recreation such as rotation, so the arrays and the
        // firstShow flag are not rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout
        final View view = inflater.inflate(R.layout.fragment_control_child_rv, container, false);
        //recycler view initialization
        recyclerView = view.findViewById(R.id.control_child_rv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // attach recycler view adapter for list display
        activity = (MainActivity) getActivity();
        // Tabs 0 to 7 map in order to limits, remote, analog, local, TOR mode, indicators, alarms
        // and system; no other value assigns an adapter here.
        switch (tabNumber) {
            case 0:
                adapter = new ControlAdapter(tabNumber, limitLabels, limitValues, getContext(), activity);
                break;
            case 1:
                adapter = new ControlAdapter(tabNumber, remoteLabels, remoteValues, getContext(), activity);
                break;
            case 2:
                adapter = new ControlAdapter(tabNumber, analogLabels, analogValues, getContext(), activity);
                break;
            case 3:
                adapter = new ControlAdapter(tabNumber, localLabels, localValues, getContext(), activity);
                break;
            case 4:
                adapter = new ControlAdapter(tabNumber, torModeLabels, torModeValues, getContext(), activity);
                break;
            case 5:
                adapter = new ControlAdapter(tabNumber, indicatorLabels, indicatorValues, getContext(), activity);
                break;
            case 6:
                adapter = new ControlAdapter(tabNumber, alarmLabels, alarmValues, getContext(), activity);
                break;
            case 7:
                adapter = new ControlAdapter(tabNumber, systemLabels, systemValues, getContext(), activity);
                break;
        }
        recyclerView.setAdapter(adapter);
        return view;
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
    public void onPause() {
        super.onPause();
        //save recycler view state
        savedState = new Bundle();
        // Needs the recyclerView from onCreateView; the saved state lets onResume put the list
        // back at the same scroll position.
        recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
        savedState.putParcelable("key_recycler_state", recyclerState);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = (MainActivity) getActivity();
        // on first show of the system tab, hide the main fragments and schedule the screen change
        if (firstShow) {
            // Only the system tab (7) does this: it moves the control pager back to page 0 and
            // hides each main fragment that is currently added.
            if (tabNumber == 7) {
                assert activity != null;
                activity.controlFragment.viewPager.setCurrentItem(0);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (activity.controlFragment.isAdded())
                    ft.hide(activity.controlFragment);
                if (activity.statusFragment.isAdded())
                    ft.hide(activity.statusFragment);
                if (activity.documentationFragment.isAdded())
                    ft.hide(activity.documentationFragment);
                if (activity.settingsFragment.isAdded())
                    ft.hide(activity.settingsFragment);
                // commit() only schedules the hide transaction, so the screen change is posted
                // separately after a delay.
                ft.commit();
                //post the screen change after a short delay
                final Handler handler = new Handler();
                // Posted 50 ms later on the Handler of the thread running onResume, which gives
                // the hide transaction a chance to run first.
                final Runnable r = new MainScreenRunnable(activity, 0);
                handler.postDelayed(r, 50);
                //release orientation lock
                activity.lockOrientation(false);
            }
            // Cleared for every tab, so the block above runs at most once per instance, and
            // because the instance is retained, not again after rotation.
            firstShow = false;
        }
        // restore recycler view state
        if (savedState != null) {
            recyclerState = savedState.getParcelable("key_recycler_state");
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Both toggles only flip the adapter's showRefreshed flag, which ViewLockTouchListener reads:
     * while it is false, list items consume touches, so the controls are locked.
     */
    public void disableControls() {adapter.showRefreshed = false;}
    public void enableControls() {adapter.showRefreshed = true;}

    // method to refresh tab data
    public void refreshTabData(final String[] commands, final boolean showRefreshNote) {
        // The position is saved first so that re-attaching the adapter below does not lose it.
        savedState = new Bundle();
        recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
        savedState.putParcelable("key_recycler_state", recyclerState);
        // set values to labels and notify adapter
        adapter.showDefault = showRefreshNote;
        // copyOf trims or null-pads commands to names.length - 1 entries. For example, 5 commands
        // on the limits tab give 8 entries, and the last 3 are null.
        adapter.defaultValues = Arrays.copyOf(commands, adapter.names.length - 1);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        // restore recycler view state
        if (savedState != null) {
            recyclerState = savedState.getParcelable("key_recycler_state");
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
        }
        recyclerView.setLayoutManager(layoutManager);
    }
}
