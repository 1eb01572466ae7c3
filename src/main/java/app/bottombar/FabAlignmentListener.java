package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabAlignmentListener extends FloatingActionButton.a_2 {
    public final BottomAppBar bar;
    public final int offset;

    public FabAlignmentListener(BottomAppBar bar, int offset) {
        this.bar = bar;
        this.offset = offset;
    }

    /**
     * Sets the button's horizontal translation from the bar's value for offset before attaching
     * the nested listener, which only calls back into the bar.
     */
    @Override
    public void a(FloatingActionButton fab) {
        fab.setTranslationX(bar.D(offset));
        fab.o(new FloatingActionButton.a_2() {
            @Override
            public void b(FloatingActionButton fab) {
                BottomAppBar.w(bar);
            }
        }, true);
    }
}
