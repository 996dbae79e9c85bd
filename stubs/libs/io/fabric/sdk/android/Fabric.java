// Small stand-in for the Fabric SDK, written for this project (not the SDK's code). The
// crash-reporting service is not rebuilt: with() starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

/** Entry point the app calls once at start-up. Nothing is sent anywhere. */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
