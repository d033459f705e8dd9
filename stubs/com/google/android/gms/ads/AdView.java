// Stand-in for the ad service's client library (no ad server exists here); see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.evtalor.autograph.R;

/**
 * A banner's place on the screen. It shows nothing: every load fails, as with no ad server.
 */
public class AdView extends View implements AdRequest.AdListenerHolder {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** A banner from a layout takes its size and ad unit from ads:adSize and ads:adUnitId. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        adUnitId = a.getString(R.styleable.AdView_adUnitId);
        // Only BANNER is read here; the real AdView also accepts other named sizes.
        adSize = "BANNER".equals(a.getString(R.styleable.AdView_adSize)) ? AdSize.BANNER : null;
        a.recycle();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        AdRequest.answer(this);
    }
}
