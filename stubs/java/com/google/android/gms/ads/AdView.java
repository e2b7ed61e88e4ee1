// Stand-in for Google Mobile Ads (not served here): a banner that is a plain view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * The ad unit id, pause and resume are ignored; setAdSize only sets a minimum height, e.g.
 * BANNER's 50 dp.
 */
public class AdView extends View {
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        StandIn.answer(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (StandIn.fill) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(StandIn.NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
