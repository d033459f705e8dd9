/*
 * Builds an adaptive banner ad inside a given layout. loadAdaptiveBanner creates an AdView, makes
 * it the container's only child, sizes it with getAdSize, then loads it with a request that
 * registers one test device. getAdSize takes the width from the container, or from the screen if
 * the container has no width yet, in density-independent pixels. The attached listener only writes
 * each ad event to the debug log under the "mLogs" tag.
 */
package com.evtalor.autograph.utills;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evtalor.autograph.R;

public class AdsUtils {
    /**
     * Used to create the ad view and, in getAdSize, cast to Activity, so it must be an Activity.
     */
    private Context context;
    public AdsUtils(Context context) {
        this.context=context;
    }
    public void loadAdaptiveBanner(RelativeLayout adContainerView){

        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.Banner_Ad));
        // Clears any earlier banner so repeated calls leave a single ad view in the container.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // The size is set before loadAd below.
        adView.setAdSize(getAdSize(adContainerView));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d("mLogs", "onAdClosed: ");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("mLogs", "onAdFailedToLoad: ");

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d("mLogs", "onAdLeftApplication: ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d("mLogs", "onAdOpened: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("mLogs", "onAdLoaded: ");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d("mLogs", "onAdClicked: ");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d("mLogs", "onAdImpression: ");
            }
        });
    }
    private AdSize getAdSize(RelativeLayout adContainerView) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // getWidth returns 0 until the container has been laid out, e.g. when called from
        // onCreate.
        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp, truncating: 1080 px at density 2.75 gives 392.7, so 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


}
