/*
 * Returns true from onTouch whenever the adapter's showRefreshed flag is false, which consumes the
 * event and blocks the item's normal touch handling. ControlChildFragment's disableControls and
 * enableControls flip that flag.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

/*
 * Consumes touches on a list item unless the adapter's showRefreshed flag is set
 */
public final class ViewLockTouchListener implements View.OnTouchListener {

    public final int variant;
    public final ControlAdapter adapter;

    public ViewLockTouchListener(ControlAdapter adapter, int n) {
        this.variant = n;
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean showRefreshed;
        // Both variants read the same flag.
        switch (this.variant) {
            case 0: {
                showRefreshed = adapter.showRefreshed;
                break;
            }
            default: {
                showRefreshed = adapter.showRefreshed;
                break;
            }
        }
        return showRefreshed ? false : true;
    }
}
