package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomBarMenuAnimListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    public final int menuSize;
    public final boolean animateIn;

    public boolean cancelled;

    public BottomBarMenuAnimListener(BottomAppBar bar,
                              ActionMenuView menuView,
                              int menuSize,
                              boolean animateIn) {
        this.bar = bar;
        this.menuView = menuView;
        this.menuSize = menuSize;
        this.animateIn = animateIn;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // An Animator calls onAnimationCancel before onAnimationEnd, so a cancelled run skips all
        // end work.
        if (!cancelled) {
            final int pendingItem = bar.W;
            final boolean shouldAnimate = pendingItem != 0;
            if (pendingItem != 0) {
                // The pending value is cleared before the menu is rebuilt, so it is applied only
                // once.
                bar.W = 0;
                bar.getMenu().clear();
                bar.n(pendingItem);
            }
            Runnable task = new MenuTranslationRunnable(bar, menuView, menuSize, animateIn);
            // After a menu change the translation is posted, so it runs on a later pass of the
            // view's queue; otherwise it is applied at once.
            if (shouldAnimate) {
                menuView.post(task);
            } else {
                task.run();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }
}
