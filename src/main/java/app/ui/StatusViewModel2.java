package app.ui;

import androidx.lifecycle.q_2;
import androidx.lifecycle.y_2;

public class StatusViewModel2 extends y_2 {

    /**
     * A single Integer status holder. The field is final, so observers always share the same
     * instance.
     */
    public final q_2<Integer> status = new q_2<Integer>();

}
