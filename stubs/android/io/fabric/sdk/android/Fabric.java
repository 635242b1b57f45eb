// Stand-in for Fabric and Crashlytics, which no registry here serves: start-up of the kits, with nothing to start and no crash reports sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Returns a new instance on every call, unlike Fabric's shared singleton.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
