/*
 * Selection listener bound to one spinner row of a ControlAdapter at a fixed position. A real
 * choice records the value and parameter name on the adapter and applies it through setParameter,
 * but only while the activity's connection state is 3. Otherwise it shows a not-connected toast
 * and resets the spinner.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lordelio.Beck_Group_88.R;

public class SpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final ControlAdapter.ControlViewHolder holder;
    public final ControlAdapter owner;
    public final int position;

    public SpinnerListener(ControlAdapter owner, ControlAdapter.ControlViewHolder holder, int position) {

        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos, long id) {
        owner.lastPosition = holder.spinner.getSelectedItemPosition();
        // Index 0 is skipped, so resetting the spinner to 0 below does not re-run this handler's
        // work.
        if (owner.lastPosition != 0) {
            owner.activityState = owner.activity.connectionState;
            if (owner.activityState == 3) {
                owner.spinnerValue = holder.spinner.getItemAtPosition(pos).toString();
                owner.parameterName = owner.names[position];
                // The fixed position picks the parameter name, while pos picks the chosen item's
                // text.
                owner.setParameter(holder, owner.controlType, position, owner.spinnerValue);
                owner.activityState = owner.activity.connectionState;
                owner.spinnerChanged = true;
             }
            else {
                String notConnectedMessage = owner.context.getResources().getString(R.string.not_connected);
                Toast.makeText(owner.context, notConnectedMessage, Toast.LENGTH_SHORT).show();
                holder.spinner.setSelection(0, false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
