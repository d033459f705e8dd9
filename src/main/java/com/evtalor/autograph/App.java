package com.evtalor.autograph;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The application: keeps the screen width and orientation that the drawing screens lay out by.
 */
public class App extends Application {
    /**
     * These are static so views can read them without a context. Only readScreen writes them.
     */
    public static int screenWidth;
    public static boolean isPortrait = true;

    @Override
    public void onCreate() {
        super.onCreate();
        readScreen(this, getResources().getConfiguration());
    }

    /**
     * Called at start and by BaseActivity after each rotation, before the screens read the fields.
     */
    static void readScreen(Context context, Configuration configuration) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Any orientation other than landscape, undefined included, counts as portrait.
        isPortrait = configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
