/*
 * Shows the PCB list tab. onCreate reads the tab number argument, stores it in a fragment-scoped
 * StatusViewModel and loads the board names, and onCreateView builds a PcbAdapter over those names
 * and two six-entry value arrays. The scroll position is saved in onPause and reapplied in
 * onResume. On its first resume, the instance with tab number 1 resets the status pager, hides the
 * status fragment and adds a new ControlFragment to the main container.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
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

public class StatusPcbFragment extends Fragment {
    // GUI objects
    public MainActivity activity;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public Parcelable recyclerState;
    public Bundle savedState;
    public Context context;

    /* Fragment arguments on tab creation */
    public int tabNumber = 0;

    /* Arrays for storing labels */
    public String[] pcbNames;

    /* Arrays for storing values */
    public final String[] serialNumbers = new String[6];
    /**
     * Six values sit against seven name slots, because PcbAdapter uses the last slot for the
     * refresh note row. Both arrays start null, so every serial and version cell reads N/A.
     */
    public final String[] softwareVersions = new String[6];

    /* Status Adapter reference */
    public PcbAdapter adapter;

    // Set until the fragment has been shown for the first time
    public boolean firstShow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        StatusViewModel viewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        // get arguments and populate array lists
        Bundle args = getArguments();
        if (args != null) {
            tabNumber = args.getInt("tab_number");
        }
        viewModel.statusData.setValue(tabNumber);
        // get descriptive labels for list display
        pcbNames = Arrays.copyOf(context.getResources().getStringArray(R.array.tab_pcbs_strings), 7);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout
        final View view = inflater.inflate(R.layout.fragment_status_child_pcb_rv, container, false);
        //recycler view initialization
        recyclerView = view.findViewById(R.id.status_child_pcb_rv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // attach recycler view adapter for list display
        activity = (MainActivity) getActivity();
        // A new adapter is built on each view creation and snapshots the arrays as they are at
        // that moment.
        adapter = new PcbAdapter(tabNumber, pcbNames, serialNumbers, softwareVersions, getContext(), activity);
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
        // Needs the recyclerView from onCreateView; the saved state lets onResume restore the
        // scroll position.
        recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
        savedState.putParcelable("key_recycler_state", recyclerState);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = (MainActivity) getActivity();
        // on first show of this tab, reset the status pager and switch to a new control fragment
        if (firstShow) {
            // Only tab 1 switches screens; other tabs just clear firstShow below.
            if (tabNumber == 1) {
                assert activity != null;
                activity.statusFragment.viewPager.setCurrentItem(0);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (activity.statusFragment.isAdded())
                    ft.hide(activity.statusFragment);
                // The assignment replaces activity.controlFragment right away, so code reading
                // that field sees the new instance even before the scheduled commit runs.
                ft.add(R.id.main_fragment_container, activity.controlFragment = new ControlFragment(), "nav_control");
                ft.show(activity.controlFragment);
                ft.commit();
            }
            firstShow = false;
        }
        // restore recycler view state
        if (savedState != null) {
            recyclerState = savedState.getParcelable("key_recycler_state");
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
        }
        recyclerView.setLayoutManager(layoutManager);
    }
}
