/*
 * Dialog cancel listener offered as five shared instances for kinds 0 to 4. onCancel switches on
 * kind, but every case is empty, so a cancel through any of them only closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public static final CancelListener activityCancel = new CancelListener(0);
    public static final CancelListener firstCancel = new CancelListener(1);
    public static final CancelListener secondCancel = new CancelListener(2);
    public static final CancelListener thirdCancel = new CancelListener(3);
    public static final CancelListener fourthCancel = new CancelListener(4);
    /**
     * Any int is accepted, and a kind outside 0 to 4 matches no case, which ends the same way.
     */
    public final int kind;

    public CancelListener(int k) {kind = k;}

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling needs no action for any kind
        switch (kind) {
            case 0:

                break;
            case 1:

                break;
            case 2:

                break;
            case 3:

                break;
            case 4:

                break;
        }
    }
}
