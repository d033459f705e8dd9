// Small replacement for the crop library (com.isseiaoki.simplecropview), written here from its callers.
package com.isseiaoki.simplecropview.callback;

/**
 * Told how an image load ended.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
