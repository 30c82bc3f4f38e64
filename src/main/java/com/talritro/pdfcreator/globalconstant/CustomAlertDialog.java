/*
 * Wraps AlertDialog.Builder so that the positive and negative buttons run their listener without
 * closing the dialog, which lets a listener check input and leave the dialog open. The plain
 * setters pass straight to the builder, while the button setters only keep the listener. show()
 * builds the dialog and then swaps each button's click handler. Every setter must be called before
 * show(), because the listeners are read only there.
 */
package com.talritro.pdfcreator.globalconstant;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * An alert dialog whose buttons call their listener with the dialog and do not close it by
 * themselves: a listener closes it through dialogInterface.dismiss().
 */
public class CustomAlertDialog {

    private final AlertDialog.Builder builder;
    private DialogInterface.OnClickListener positiveListener, negativeListener;

    public CustomAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setView(View view) {
        builder.setView(view);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        // Passing null still makes the builder add the button; the real listener is attached in
        // show, once the button exists.
        builder.setPositiveButton(text, null);
        positiveListener = listener;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, null);
        negativeListener = listener;
    }

    public void show() {
        // getButton returns a button only once the dialog is shown, so keepOpen has to come after
        // show.
        AlertDialog dialog = builder.show();
        keepOpen(dialog, AlertDialog.BUTTON_POSITIVE, positiveListener);
        keepOpen(dialog, AlertDialog.BUTTON_NEGATIVE, negativeListener);
    }

    // Replaces the button's own handler, which would close the dialog after the listener.
    private static void keepOpen(final AlertDialog dialog, final int which, final DialogInterface.OnClickListener listener) {
        // With no listener, the button keeps the builder's default handler, which just closes the
        // dialog.
        if (listener != null) {
            dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
