package com.evtalor.autograph.utills;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;

import com.evtalor.autograph.R;

import java.io.File;

/**
 * Helpers shared by the screens: units, network state, the library folder and store links.
 */
public class CommonMethods {

    /**
     * True in the Lite flavour, which shows ads and keeps the Pro features locked; the flavour is
     * a resource of the build.
     */
    public static boolean isAutographLite(Context context) {
        return context.getResources().getBoolean(R.bool.autograph_lite);
    }

    public static int dpToPixels(int dp, Context context) {
        // The cast truncates. 44 dp at density 2 gives 88 px, while 3 dp at density 1.5 gives 4.5,
        // kept as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network when this is null. A network that is only connecting counts
        // as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The picture library folder, DCIM/Autograph, where the MediaStore saves go too.
     */
    public static File getFileDirect() {
        // This only builds the path and does not create the folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Autograph");
    }

    public static void gotoTheLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when nothing handles the URL, and openStorePage depends
        // on that.
        context.startActivity(intent);
    }

    public static void PlayStoreLinkEzyWaterMarkPhoto(Context context) {
        openStorePage(context, "com.evtalor.ezywatermark.photo");
    }

    public static void PlayStoreLinkEzyWaterMarkPhotoLite(Context context) {
        openStorePage(context, "com.evtalor.ezywatermark.photo.lite");
    }

    public static void PlayStoreLinkEzyWaterMarkVideo(Context context) {
        openStorePage(context, "com.evtalor.ezywatermark.video");
    }

    public static void PlayStoreLinkEzyWaterMarkVideoLite(Context context) {
        openStorePage(context, "com.evtalor.ezywatermark.video.lite");
    }

    /**
     * Opens the store app's page of a package, or its web page when no store app is installed.
     */
    public static void openStorePage(Context context, String packageName) {
        try {
            gotoTheLink(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException ignored) {
            // Only the missing store app is caught; a failure here reaches the caller.
            gotoTheLink(context, "http://play.google.com/store/apps/details?id=" + packageName);
        }
    }
}
