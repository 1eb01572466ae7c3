package app.ui;

import android.os.CountDownTimer;
import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import com.lordelio.Beck_Group_88.BtConnFragment;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

/**
 * Only the end of the countdown matters; onTick does nothing.
 */
public class SetupFragmentsTimer extends CountDownTimer {
    public final MainActivity activity;

    public SetupFragmentsTimer(MainActivity activity,
                               long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        // the following creates the fragment instances and adds them to the fragment manager; only settings is shown
        FragmentTransaction btConnectTransaction = activity.getSupportFragmentManager().beginTransaction();
        // bt connect fragment
        activity.btConnectFragment = new BtConnFragment();
        // Each fragment is stored on the activity before it is added, so later code can reach it
        // by field as well as by its tag.
        btConnectTransaction.add(R.id.main_fragment_container, activity.btConnectFragment,
                "nav_bt_conn");
        // All three fragments go into one transaction. Every one except settings is hidden right
        // after being added.
        btConnectTransaction.hide(activity.btConnectFragment);
        // documentation fragment
        activity.documentationFragment = new DocsPreferenceFragment();
        btConnectTransaction.add(R.id.main_fragment_container, activity.documentationFragment,
                                "nav_documentation");
        btConnectTransaction.hide(activity.documentationFragment);
        // settings fragment
        activity.settingsFragment = new SettingsFragment();
        btConnectTransaction.add(R.id.main_fragment_container, activity.settingsFragment,
                                "nav_settings");
        btConnectTransaction.show(activity.settingsFragment);
        // The status step is queued only after this transaction. Kind 1 makes the runnable read
        // the activity back from this timer. Handler() binds to the current thread's looper.
        btConnectTransaction.commit();
        // status fragment is shown in place of the settings fragment after a short delay
        new Handler().postDelayed(new DeferredActionRunnable(this, 1), 50L);
    }
}
