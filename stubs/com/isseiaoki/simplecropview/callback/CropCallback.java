// Small replacement for the crop library (com.isseiaoki.simplecropview), written here from its callers.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Told on the main thread how a crop ended: the cut-out bitmap, or what went wrong.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
