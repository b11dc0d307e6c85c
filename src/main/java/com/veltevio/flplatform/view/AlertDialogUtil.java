/*
 * Builds, shows and returns a one-button alert in a single call.
 */
package com.veltevio.flplatform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtil {

    /**
     * Shows a dialog with one positive button that hands the click to the listener.
     */
    public static AlertDialog popTipsDialog(Context context, String title, String message, String buttonText, boolean cancelable, DialogInterface.OnClickListener listener) {
        // With cancelable false, neither back nor a touch outside closes the dialog; the button
        // does.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .setCancelable(cancelable)
                .create();
        // The dialog is already showing when returned, so the caller needs no show call of its
        // own.
        dialog.show();
        return dialog;
    }
}
