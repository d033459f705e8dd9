/*
 * Shows a titled dialog offering the Pro package. Yes passes that package name to
 * CommonMethods.openStorePage, which opens the store app's page and falls back to the web page if
 * no app can take it. No has no listener, so it only closes the dialog.
 */
package com.evtalor.autograph;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evtalor.autograph.utills.CommonMethods;

/**
 * Offers the Pro version; yes opens its store page.
 */
public class UpgradeDialog {
    private final Context context;

    public UpgradeDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_upgrade_title)
                .setMessage(R.string.dialog_upgrade_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonMethods.openStorePage(context, "com.evtalor.autograph.pro");
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }
}
