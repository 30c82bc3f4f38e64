/*
 * Shows and hides one modal spinner dialog kept in a static field, so hideLoading must only be
 * called after showLoading.
 */
package com.talritro.pdfcreator.globalconstant;

import android.app.ProgressDialog;
import android.content.Context;

import com.talritro.pdfcreator.R;

/**
 * The loading dialog shown while the PDF is written.
 */
public class CDialog {

    private static ProgressDialog loading;

    public static void showLoading(Context context) {
        // The arguments make it indeterminate and not cancelable by the user, so only hideLoading
        // closes it.
        loading = ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
    }

    public static void hideLoading() {
        loading.dismiss();
    }
}
