/*
 * Callers use cropImageWithCheck in place of cropImage. CapturePreview forwards its permission
 * results to onRequestPermissionsResult, and the shared request code ties the two together.
 */
package com.evtalor.autograph;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs CapturePreview.cropImage() only with the storage permission: at once when it is held,
 * otherwise after the user grants it.
 */
final class BasicFragmentPermissionsDispatcher {
    /**
     * The request code that is checked against when the permission result comes back.
     */
    private static final int REQUEST_CROPIMAGE = 0;
    private static final String[] PERMISSION_CROPIMAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private BasicFragmentPermissionsDispatcher() {
    }

    static void cropImageWithCheck(CapturePreview target) {
        if (ContextCompat.checkSelfPermission(target, PERMISSION_CROPIMAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            target.cropImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CROPIMAGE, REQUEST_CROPIMAGE);
        }
    }

    static void onRequestPermissionsResult(CapturePreview target, int requestCode, int[] grantResults) {
        // A denial, an empty result array from an interrupted request, or another request code
        // each do nothing.
        if (requestCode == REQUEST_CROPIMAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            target.cropImage();
        }
    }
}
