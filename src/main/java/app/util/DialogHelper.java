/*
 * Two small helpers for the dialogs: one creates and shows an AlertDialog, and one reads a text
 * field as a float that no range check can accept when the text is not a number.
 */
package app.util;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Shared helpers for the dialogs and value fields.
 */
public final class DialogHelper {

    /**
     * Creates the dialog, sets whether a touch outside cancels it, shows it and returns it. The
     * buttons and the message view exist only once it is shown.
     */
    public static AlertDialog showDialog(AlertDialog.Builder builder, boolean cancelOnTouchOutside) {
        AlertDialog dialog = builder.create();
        // Set before show(), so the setting is in place from the first frame the dialog draws.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * The field's text as a float, or NaN when it is not a number, so every range check fails.
     */
    public static float readFloat(EditText field) {
        try {
            // trim() drops surrounding spaces, so " 2.5 " gives 2.5. An empty or blank field
            // throws and comes back as NaN.
            return Float.parseFloat(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
