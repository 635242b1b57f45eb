// Stand-in for Fabric and Crashlytics, which no registry here serves: the crash reporting kit, which reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
