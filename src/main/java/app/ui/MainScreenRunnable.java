/*
 * Runs one of two UI steps on the activity, chosen by mode. Mode 0 shows the activity's
 * btConnectFragment if it is already added, shows the toolbar, unlocks the drawer and clears the
 * foreground of the main fragment container. Any other mode re-enables the activity's UI. It reads
 * and changes public fields of MainActivity, so those views and the fragment must exist when it
 * runs.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

public final class MainScreenRunnable implements Runnable {

    /* 0 = remove the content fragment and restore the main screen, otherwise = enableUi(true) */
    public final int mode;
    public final MainActivity activity;

    public MainScreenRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // A fragment that is not yet added is not shown, and the transaction then commits
                // only the transition.
                if (activity.btConnectFragment.isAdded()) {
                    transaction.show(activity.btConnectFragment);
                }
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
                activity.toolbar.setVisibility(View.VISIBLE);
                activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                ((FrameLayout) activity.findViewById(R.id.main_fragment_container)).setForeground(null);
            // Mode 0 returns here, so it never also reaches enableUi(true).
            return;
            default:
                // Any nonzero mode, such as 1 or -1, lands here.
                activity.enableUi(true);
            break;
        }
    }
}
