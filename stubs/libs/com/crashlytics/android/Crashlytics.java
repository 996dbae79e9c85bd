// Small stand-in for Crashlytics, written for this project (not the SDK's code). The
// crash-reporting service is not rebuilt: this kit does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit passed to Fabric.with; it reports nothing. */
public class Crashlytics extends Kit {
}
