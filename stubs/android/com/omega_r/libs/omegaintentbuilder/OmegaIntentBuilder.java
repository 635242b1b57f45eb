// Stand-in for OmegaIntentBuilder, which no registry here serves: entry point of the intent builders (only sharing is used).
package com.omega_r.libs.omegaintentbuilder;

import android.content.Context;

import com.omega_r.libs.omegaintentbuilder.builders.ShareIntentBuilder;

public class OmegaIntentBuilder {

    private final Context context;

    public OmegaIntentBuilder(Context context) {
        this.context = context;
    }

    public ShareIntentBuilder share() {
        return new ShareIntentBuilder(context);
    }
}
