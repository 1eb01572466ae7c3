package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordelio.Beck_Group_88.R;

/**
 * Only looks up the status TextViews. Nothing in this class sets their text.
 */
public class StatusChildFragment extends Fragment {
    /**
     * These fields stay null until onCreateView has run.
     */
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
    public void N() {
        G = true;
    }

    @Override
    public void O() {
        G = true;
    }

    @Override
    public void T() {
        G = true;
    }

    @Override
    public void W() {
        G = true;
    }

    @Override
    public void Y() {
        G = true;
    }

    @Override
    public void Z() {
        G = true;
    }

    @Override
    public void L(Bundle savedInstanceState) {
        super.L(savedInstanceState);
        // Both flags are set to true when this method runs.
        u0(true);
        p0(true);
    }

    @Override
    public void U(Menu menu) {
        // Removes every item from the menu passed in, whatever added it.
        menu.clear();
    }
}
