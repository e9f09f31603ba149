/*
 * Stand-in for the banner view of the ad service, which is not served here. It shows no ad, only
 * a grey band of the banner's size. A load answers later on the main thread: onAdLoaded when an ad
 * unit id is set, else onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : Math.round(adSize.width * density),
                adSize == null ? 0 : Math.round(adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                // With no ad unit id this stub reports onAdFailedToLoad, while the SDK's loadAd
                // throws IllegalStateException when the ad size or ad unit id was not set first.
                if (adUnitId != null && !adUnitId.isEmpty()) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
