/*
 * Carries one deferred UI step, chosen by kind, for posting to a Handler. Kind 0 stores the target
 * StringBuilder's text in MainActivity's preferences under preferenceKey. Any other kind takes the
 * target as a SetupFragmentsTimer and, in one transaction, hides the settings fragment if it is
 * added, then adds and shows a new status fragment. The target's type must match the kind, or the
 * cast throws.
 */
package app.ui;

import androidx.fragment.app.FragmentTransaction;

import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

public final class DeferredActionRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity.editor = MainActivity.preferences.edit();
                MainActivity.editor.putString(MainActivity.preferenceKey, ((StringBuilder) target).toString());
                MainActivity.editor.apply();
                break;
            default:
                SetupFragmentsTimer t = (SetupFragmentsTimer) target;
                FragmentTransaction transaction = t.activity.getSupportFragmentManager().beginTransaction();
                // hide settings fragment, then add and show status fragment
                if (t.activity.settingsFragment.isAdded()) {
                    transaction.hide(t.activity.settingsFragment);
                }
                t.activity.statusFragment = new StatusFragment2();
                transaction.add(R.id.main_fragment_container, t.activity.statusFragment,
                        "nav_status");
                transaction.show(t.activity.statusFragment);
                transaction.commit();
        }
    }
}
