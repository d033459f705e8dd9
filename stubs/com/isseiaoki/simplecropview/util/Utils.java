// Small replacement for the crop library (com.isseiaoki.simplecropview), written here from its callers.
package com.isseiaoki.simplecropview.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers: the EXIF orientation of an image, the largest size worth decoding, a decode
 * that fits a size, and the matrix that turns an image upright.
 */
public class Utils {
    /**
     * The longest side, in pixels, that is decoded; a bitmap texture of this size is drawn by
     * every current device.
     */
    private static final int MAX_SIZE = 4096;

    /**
     * The EXIF orientation tag of the image at uri (ExifInterface.ORIENTATION_*), or
     * ORIENTATION_UNDEFINED when it has none or cannot be read.
     */
    public static int getExifOrientation(Context context, Uri uri) {
        if (uri == null) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
        InputStream in = null;
        try {
            ExifInterface exif;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return ExifInterface.ORIENTATION_UNDEFINED;
                }
                exif = new ExifInterface(in);
            } else {
                return ExifInterface.ORIENTATION_UNDEFINED;
            }
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException | RuntimeException e) {
            Logger.i("getExifOrientation: " + e);
            return ExifInterface.ORIENTATION_UNDEFINED;
        } finally {
            close(in);
        }
    }

    /**
     * Always the fixed 4096 in this stub, while the library asks OpenGL for the device's largest
     * texture size and caps it there.
     */
    public static int getMaxSize() {
        return MAX_SIZE;
    }

    /**
     * Decodes the image at uri so that neither side is longer than requestSize: first sampled by
     * a power of two as far as it stays at least that long, then scaled down the rest of the way.
     * Returns null when the image cannot be read.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int requestSize) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            close(in);
            int longSide = Math.max(options.outWidth, options.outHeight);
            if (longSide <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (longSide / (sampleSize * 2) >= requestSize) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return null;
            }
            int decodedLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (requestSize > 0 && decodedLongSide > requestSize) {
                float scale = (float) requestSize / decodedLongSide;
                int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Logger.i("decodeSampledBitmapFromUri: " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The matrix that shows an image with this EXIF orientation tag upright.
     */
    public static Matrix getMatrixFromExifOrientation(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                break;
        }
        return matrix;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
