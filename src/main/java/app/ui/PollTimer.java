/*
 * Reply timeout for StatusFragment2: a tick that sees timerRunning cancels the timer and clears
 * the flag; otherwise onFinish sends the next command while sending.
 */
package app.ui;

import android.os.CountDownTimer;

public class PollTimer extends CountDownTimer {
    public final StatusFragment2 owner;
    public PollTimer(StatusFragment2 owner, long runTime, long tickInt) {
        super(runTime, tickInt);
        this.owner = owner;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        if (owner.timerRunning) {
            cancel();
            owner.timerRunning = false;
        }
    }
    @Override
    public void onFinish() { if (owner.sending) owner.sendNextCommand(); }

}
