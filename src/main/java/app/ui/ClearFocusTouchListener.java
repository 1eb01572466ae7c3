/*
 * Runs the same steps for every variant: the adapter's activity hides the soft keyboard, then the
 * holder's EditText loses focus.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

/*
 * Hides the keyboard and clears focus from the EditText in a list item on touch
 */
public final class ClearFocusTouchListener implements View.OnTouchListener {
    public final int variant;
    public final ControlAdapter adapter;
    public final ControlAdapter.ControlViewHolder holder;

    public ClearFocusTouchListener(ControlAdapter adapter, ControlAdapter.ControlViewHolder controlViewHolder, int n) {
        this.variant = n;
        this.adapter = adapter;
        this.holder = controlViewHolder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.variant) {
            case 0: {
                // adapter.activity must already be set when a touch arrives, because the next line
                // calls through it.
                assert adapter.activity != null;
                adapter.activity.hideKeyboard();
                holder.editText.clearFocus();
                // Returning false leaves the touch unconsumed, so the touched view still gets it
                // for its usual handling.
                return false;
            }
            default: {
                assert adapter.activity != null;
                adapter.activity.hideKeyboard();
                holder.editText.clearFocus();
                return false;
            }
        }
    }
}
