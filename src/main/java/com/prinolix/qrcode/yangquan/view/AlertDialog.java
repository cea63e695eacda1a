/*
 * A small dialog wrapper whose calls chain. builder() must run first, because setCancelable uses
 * the dialog it creates; the other order throws NullPointerException. It shares its name with
 * android.app.AlertDialog, which ParentActivity imports, so check imports when using either.
 */
package com.prinolix.qrcode.yangquan.view;

import android.app.Dialog;
import android.content.Context;

/** The app's own dialog, built in steps: builder() makes it, setCancelable sets it up. */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        dialog = new Dialog(context);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
}
