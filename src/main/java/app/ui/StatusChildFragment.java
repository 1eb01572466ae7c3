/*
 * Inflates the status layout and exposes its eight text views as public fields; nothing in this
 * class sets their text.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordelio.Beck_Group_88.R;

public class StatusChildFragment extends Fragment {
    public TextView positionTurns, positionPercent, locStatus, internalTemp, motorTemp, heaterStatus, humidity, railVoltage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout
        final View view = inflater.inflate(R.layout.fragment_status_child_status, container, false);

        // initialize views
        positionTurns = view.findViewById(R.id.status_position_turns);
        positionPercent = view.findViewById(R.id.status_pos_percent);
        locStatus = view.findViewById(R.id.status_loc_status);
        internalTemp = view.findViewById(R.id.status_internal_temp);
        motorTemp = view.findViewById(R.id.status_motor_temp);
        heaterStatus = view.findViewById(R.id.status_heater_status);
        humidity = view.findViewById(R.id.status_humidity);
        railVoltage = view.findViewById(R.id.status_rail_voltage);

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
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across rotation, but onCreateView reassigns them
        // to the newly inflated views each time.
        setRetainInstance(true);
        // Needed for onPrepareOptionsMenu to be called, where the menu is cleared so no items show
        // while this fragment is active.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }
}
