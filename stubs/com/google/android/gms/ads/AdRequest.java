// Stand-in for the ad service's client library (no ad server exists here); see README.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad request; the stand-in only keeps the test devices it was given.
 */
public class AdRequest {
    /** The code a load fails with when the ad server cannot be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }

    /**
     * Answers a load as the network would, a second later on the main thread: there is no ad
     * server, so it fails. The listener is read when the answer arrives.
     */
    static void answer(final AdListenerHolder holder) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdListener listener = holder.getAdListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        }, 1000);
    }

    interface AdListenerHolder {
        AdListener getAdListener();
    }
}
