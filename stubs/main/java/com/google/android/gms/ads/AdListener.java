// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the ad events an app can follow.
package com.google.android.gms.ads;

/**
 * Only onAdClosed here; the SDK class has more callbacks, such as onAdLoaded.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
