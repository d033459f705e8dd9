/*
 * Each show builds a new AlertDialog. setListner must be called before show, since both buttons
 * call the listener.
 */
package com.evtalor.autograph;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Asks whether to go home without exporting; OK tells the listener and goes home.
 */
public class CustomDialogClass {
    private final Context context;
    private DialogListner listner;

    public CustomDialogClass(Context context) {
        this.context = context;
    }

    public void setListner(DialogListner listner) {
        this.listner = listner;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_home_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs before HomeActivity is started, so any flags it clears
                        // are already reset when home opens.
                        listner.onOKClick();
                        Intent intent = new Intent(context, HomeActivity.class);
                        // If HomeActivity is already in the task, CLEAR_TOP finishes every screen
                        // above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only tells the listener; the dialog then closes and no screen
                        // changes.
                        listner.onCancelClick();
                    }
                })
                .show();
    }

    public interface DialogListner {
        void onOKClick();

        void onCancelClick();
    }
}
