package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Each start bumps bar.V once. The end hook calls back into the bar and clears a static field.
 */
public class BottomBarAnimListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public BottomBarAnimListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.w(bar);
        com.lordelio.Beck_Group_88.R = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        bar.V++;
    }
}
