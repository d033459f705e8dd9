package com.evtalor.autograph;

import android.app.Application;
import android.content.res.Configuration;

/**
 * The application: keeps the screen width and orientation that the drawing screens lay out by.
 */
public class App extends Application {
    public static int screenWidth;
    public static boolean isPortrait = true;

    @Override
    public void onCreate() {
        super.onCreate();
        readScreen(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readScreen(newConfig);
    }

    private void readScreen(Configuration configuration) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        isPortrait = configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
