/*
 * Control goes from the permission check (or its request and result) to openCamera, then to the
 * camera app, then through onActivityResult and decodePhoto to CapturePreview. photoFile is the
 * only state carried between openCamera and onActivityResult. It is deleted whatever the capture
 * result, so only the decoded bitmap remains. A denial, a missing camera app and any capture
 * result each end this screen with finish().
 */
package com.evtalor.autograph.Customcamera;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evtalor.autograph.CapturePreview;
import com.evtalor.autograph.R;
import com.evtalor.autograph.utills.AutographBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo of a signature with the device's camera app, which writes it to a cache file
 * shared through the app's FileProvider. The photo, scaled to about the screen's size, becomes
 * AutographBitmap.scanBitmap and CapturePreview opens; a cancelled or failed capture just ends.
 */
public class CameraActivity extends Activity {
    /**
     * Two distinct codes keep the permission reply and the capture reply apart.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * This must match the provider authority declared for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.evtalor.autograph.fileprovider";

    /**
     * Set by openCamera and read when the camera app returns.
     */
    File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult, which either opens the camera or
            // finishes.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, R.string.scan_camera_permission_needed, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void openCamera() {
        try {
            // Photos go in a camera subfolder of the app cache, which the FileProvider's paths
            // must cover.
            File dir = new File(getCacheDir(), "camera");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // createTempFile gives a new unique name on each run, so earlier files are never
            // overwritten.
            photoFile = File.createTempFile("scan_", ".jpg", dir);
            Uri photoUri = FileProvider.getUriForFile(this, AUTHORITY, photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // These grants let the camera app write through the content URI without any storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (IOException | ActivityNotFoundException e) {
            Log.e("AUTOGRAPH_LOG", "openCamera() :" + e.getMessage());
            Toast.makeText(this, R.string.scan_no_camera, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        // A cancelled capture or a null photoFile skips decoding, but the cleanup below still
        // runs.
        if (resultCode == RESULT_OK && photoFile != null) {
            Bitmap photo = decodePhoto(photoFile);
            if (photo != null) {
                AutographBitmap.scanBitmap = photo;
                // CapturePreview reads the photo from the static field rather than from the
                // intent.
                startActivity(new Intent(CameraActivity.this, CapturePreview.class));
            } else {
                Toast.makeText(this, R.string.ERROR, Toast.LENGTH_SHORT).show();
            }
        }
        // The file is removed once decoding is done, because the bitmap is already in memory.
        if (photoFile != null) {
            photoFile.delete();
        }
        // This screen finishes at once, leaving CapturePreview on top when it was started.
        finish();
    }

    /**
     * Decodes the photo so that its longer side is at most the screen's longer side, turned
     * upright by its EXIF orientation. Null when the file holds no image.
     */
    private Bitmap decodePhoto(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        decodeFile(file, options);
        int photoLongSide = Math.max(options.outWidth, options.outHeight);
        // BitmapFactory reports -1 sizes for a file that is not an image, and a failed open leaves
        // them at 0, so both cases give null.
        if (photoLongSide <= 0) {
            return null;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while one more halving would still keep the long side at or
        // above the screen's. For example, a 4000 px photo on a 1920 px screen: 4000/2 = 2000 ≥
        // 1920 gives size 2, then 4000/4 = 1000 < 1920 stops, so the photo decodes at 2000 px.
        while (photoLongSide / (options.inSampleSize * 2) >= screenLongSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decodeFile(file, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The sampled long side is then scaled exactly to the screen; in the example, 1920/2000 =
        // 0.96.
        if (longSide > screenLongSide) {
            float scale = (float) screenLongSide / longSide;
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(exifRotation(file));
        // With no scale and a rotation of 0 the matrix stays the identity, and the decoded bitmap
        // is returned without a copy.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        // Filtering smooths the pixels while they are scaled and rotated.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * try-with-resources closes the stream on every path; an unreadable file gives null.
     */
    private static Bitmap decodeFile(File file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only the three plain rotations map to angles. Flipped or transposed orientations, a missing
     * tag and any read error all give 0.
     */
    private int exifRotation(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
