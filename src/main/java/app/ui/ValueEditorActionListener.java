/*
 * Handles the send action from a list item's EditText. When the activity's connection state is 3
 * and the text is not empty, it stores the text, marks it changed, sets the parameter name for
 * this row and calls the adapter's setParameter; otherwise it shows a short toast. The keyboard is
 * hidden after any send action.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

/*
 * Applies the value typed into a list item's EditText when the editor action is triggered
 */
public final class ValueEditorActionListener implements TextView.OnEditorActionListener {
    public final ControlAdapter adapter;
    public final ControlAdapter.ControlViewHolder holder;
    public final int position;

    public ValueEditorActionListener(ControlAdapter adapter, ControlAdapter.ControlViewHolder controlViewHolder, int n) {
        this.adapter = adapter;
        this.holder = controlViewHolder;
        this.position = n;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = true;
        // 4 is the IME "send" action
        if (actionId == 4) {
            assert adapter.activity != null;
            // The check also copies the connection state into the static
            // ControlAdapter.activityState.
            if ((ControlAdapter.activityState = MainActivity.connectionState) == 3) {
                // textValue is assigned even when the text is empty, so the adapter keeps the last
                // entered text.
                if (!(adapter.textValue = holder.editText.getText().toString()).isEmpty()) {
                    adapter.textChanged = true;
                    adapter.parameterName = adapter.names[position];
                    adapter.setParameter(holder, adapter.controlType, position, null);
                } else {
                    adapter.showShortToast(adapter.context.getResources().getString(R.string.enter_value));
                }
            } else {
                adapter.showShortToast(adapter.context.getResources().getString(R.string.not_connected));
            }

            assert adapter.activity != null;
            adapter.activity.hideKeyboard();
        } else {
            // Returning false for other actions lets the default editor handling run.
            handled = false;
        }

        return handled;
    }
}
