// Stand-in for the Google Mobile Ads SDK, which no registry here serves: listener of ad events (none ever happen here).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
