// Stand-in for Fabric and Crashlytics, which no registry here serves: a kit that Fabric starts.
package io.fabric.sdk.android;

/**
 * Not generic and declares no abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
