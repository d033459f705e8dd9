// Stand-in for the ad service's client library (no ad server exists here); see README.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Starts the ad service; the stand-in keeps the application id.
 */
public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
