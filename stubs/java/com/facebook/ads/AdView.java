// Stand-in for the Facebook Audience Network SDK (not served here): a banner that is a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * loadAd fetches nothing, the placement id and size are ignored, and a destroyed banner gets no
 * answer.
 */
public class AdView extends View implements Ad {
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadAdConfig<AdListener> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(final LoadAdConfig<AdListener> config) {
        StandIn.answer(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (StandIn.fill) {
                    config.listener.onAdLoaded(AdView.this);
                } else {
                    config.listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
