// Small stand-in for the Fabric SDK, written for this project (not the SDK's code). The
// crash-reporting service is not rebuilt: kits do nothing.
package io.fabric.sdk.android;

/** A service that Fabric.with starts; in this stand-in it does nothing. */
public abstract class Kit {
}
