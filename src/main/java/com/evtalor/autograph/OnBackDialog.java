package com.evtalor.autograph;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to leave the screen and drop the signature; yes finishes the screen that owns it.
 */
public class OnBackDialog {
    private final Context context;

    public OnBackDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // The context must be an Activity, because yes casts it to one and finishes it. No only
        // dismisses the dialog and keeps the screen.
        new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_back_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }
}
