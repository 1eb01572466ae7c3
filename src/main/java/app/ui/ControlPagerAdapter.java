package app.ui;

import android.content.Context;

import androidx.fragment.app.a0_2;
import androidx.fragment.app.f0_2;

/**
 * Mode 0 gives the eight control pages; any other mode gives two.
 */
public class ControlPagerAdapter extends f0_2 {
    public final int pageMode;
    public final Context context;

    public ControlPagerAdapter(a0_2 fm, Context context, int mode) {
        // Only the current page reaches the resumed state; the other retained pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pageMode = mode;
        this.context = context;
    }

    @Override
    public int c() {
        switch (pageMode) {
            case 0:
                return 8;
            default:
                return 2;
        }
    }
}
