package com.evtalor.autograph;

import android.app.Activity;

import com.evtalor.autograph.utills.Logger;

/**
 * The screens' common base: a debug log under the screen's own name.
 */
public class BaseActivity extends Activity {

    public void log_d(String message) {
        Logger.debugLog(getClass().getSimpleName(), message);
    }
}
