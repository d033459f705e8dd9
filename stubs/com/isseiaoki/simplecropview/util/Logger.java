// Small replacement for the crop library (com.isseiaoki.simplecropview), written here from its callers.
package com.isseiaoki.simplecropview.util;

import android.util.Log;

/**
 * The crop library's log, under one tag.
 */
public class Logger {
    private static final String TAG = "SimpleCropView";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
