/*
 * Runnable posted with a task code: code 0 sends one float command through the owning adapter's
 * activity, and any other code re-enables the activity's UI.
 */
package app.ui;

public final class ActionTask implements Runnable {
    public final int task;
    public final ControlAdapter owner;

    public ActionTask(ControlAdapter owner, int task) {
        this.task = task;
        this.owner = owner;
    }
    @Override
    public final void run() {
        switch (task) {
            case 0:
                owner.activity.sendFloatCommand((byte) 6, (short) 0x4030, (byte) 0x00, (float) 1);
                break;
            default:
                owner.activity.enableUi(true);
                break;
        }
    }
}
