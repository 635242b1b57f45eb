// Stand-in for the Google Mobile Ads SDK, which no registry here serves: start-up of the SDK, with nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
