/*
 * Wraps one interstitial ad and reports its life cycle to a ShowAdViewListener. Callers set the
 * listener, then call loadFullScreenAd, which does anything only when
 * CommonMethods.isAutographLite is true. Load success, load failure and closing are forwarded to
 * the listener. showFullScreenAd later shows the ad if it has loaded, or tells the listener to
 * carry on without one.
 */
package com.evtalor.autograph.utills;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evtalor.autograph.R;

import java.util.EventListener;

public class ShowAdView {
    private InterstitialAd mInterstitialAd;
    Context context = null;
    /**
     * Must be set before loadFullScreenAd, because every forwarding callback and showFullScreenAd
     * call it without a null check.
     */
    private ShowAdViewListener showAdViewListener = null;
    boolean isOnAdLoaded = false;

    public ShowAdView(Context context) {
        this.context = context;
    }
    public void setListener(ShowAdViewListener listener) {
        this.showAdViewListener = listener;
    }
    public void loadFullScreenAd() {

        // Outside this case no ad object is created, so showFullScreenAd must not be called
        // afterwards.
        if(CommonMethods.isAutographLite(context)) {
            Log.i("TAGFlavour", "AutographLTE");

            String adUnitId = context.getString(R.string.Full_Screen_Ad_Id);

            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(adUnitId);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    // Forwards success only when the ad reports itself loaded.
                    if (!mInterstitialAd.isLoaded()) {
                        return;
                    } else {
                        isOnAdLoaded = true;
                        showAdViewListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isOnAdLoaded = false;
                    showAdViewListener.onAdLoadFail();
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                    showAdViewListener.onAdClose();
                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Requires a prior loadFullScreenAd that created the ad. If the ad is still loading or failed,
     * onProceedWithoutAd lets the caller continue at once.
     */
    public void showFullScreenAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            showAdViewListener.onShowAd();
        } else {
            showAdViewListener.onProceedWithoutAd();
        }
    }

    public interface ShowAdViewListener extends EventListener {
        void onAdLoaded();
        void onAdLoadFail();
        void onAdClose();
        void onProceedWithoutAd();
        void onShowAd();
    }
}
