// Stand-in for the Google ad consent SDK, which no registry here serves: the consent status, which here is always UNKNOWN (no server is asked).
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers at once, where the SDK answers after a network request.
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }
}
