/*
 * Timeout for ControlFragment commands: a tick that sees ready cancels the timer and clears ready;
 * otherwise onFinish sends the next command while running.
 */
package app.ui;

import android.os.CountDownTimer;

public class RetryTimer extends CountDownTimer {
    public final ControlFragment owner;
    public RetryTimer(ControlFragment owner, long runTime, long tickInt) {
        super(runTime, tickInt);
        this.owner = owner;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        if (owner.ready) {
            cancel();
            owner.ready = false;
        }
    }
    @Override
    public void onFinish() { if (owner.running) owner.sendNextCommand(); }

}
