// Small replacement for the crop library (com.isseiaoki.simplecropview), written here from its callers.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Told on the main thread how a save ended: the Uri written, or what went wrong.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
