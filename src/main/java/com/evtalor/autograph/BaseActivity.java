package com.evtalor.autograph;

import android.app.Activity;
import android.content.res.Configuration;

import com.evtalor.autograph.utills.Logger;

/**
 * The drawing screens' common base: keeps App's screen fields current on rotation, and a debug
 * log under the screen's own name.
 */
public class BaseActivity extends Activity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This is reached only for changes the screen handles itself instead of being recreated,
        // so App stays current without a restart.
        App.readScreen(this, newConfig);
    }

    public void log_d(String message) {
        Logger.debugLog(getClass().getSimpleName(), message);
    }
}
