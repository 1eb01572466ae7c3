/*
 * Supplies the pager's pages in two modes: mode 0 gives eight control tabs, and any other mode
 * gives two status pages. Titles are read from the matching string array by position, so each
 * array needs at least as many entries as getCount returns.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lordelio.Beck_Group_88.R;

public class ControlPagerAdapter extends FragmentPagerAdapter {
    public final int pageMode;
    public final Context context;

    public ControlPagerAdapter(FragmentManager fm, Context context, int mode) {
        // With this behavior only the page in view reaches resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pageMode = mode;
        this.context = context;
    }

    @Override
    public int getCount() {
        switch (pageMode) {
            case 0:
                return 8;
            default:
                return 2;
        }
    }

    /**
     * Mode 0: the control tab of that position. Otherwise: the status card, then the PCB list.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment page;
        // Only the status card at position 0 is returned without a tab_number argument.
        if (pageMode == 0) page = new ControlChildFragment();
        else if (position == 0) return new StatusChildFragment();
        else page = new StatusPcbFragment();
        Bundle args = new Bundle();
        args.putInt("tab_number", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(pageMode == 0 ? R.array.control_tab_titles
                : R.array.status_tab_titles)[position];
    }
}
