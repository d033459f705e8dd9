/*
 * Each show builds a new AlertDialog with one OK button. Dismissing it by back or an outside tap
 * reaches no listener.
 */
package com.evtalor.autograph;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Says that there is no signature to export yet; OK tells the listener set after show().
 */
public class CustomDialogAutograph {
    private final Context context;
    private CustomDialogAutographListener listener;

    public CustomDialogAutograph(Context context) {
        this.context = context;
    }

    public void setListener(CustomDialogAutographListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_nothing_to_export)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, OK only closes the dialog.
                        if (listener != null) {
                            listener.onOk();
                        }
                    }
                })
                .show();
    }

    public interface CustomDialogAutographListener {
        void onOk();
    }
}
