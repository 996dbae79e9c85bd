package cn.lansarix.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Shadows that let framework methods run their own code where Robolectric's defaults differ from a device. */
public class DeviceShadows {

    /**
     * Robolectric reports every setSelection to the listener, even for the position already
     * selected; a device does not (FragmentMonitor's listener calls setSelection itself).
     */
    @Implements(AbsSpinner.class)
    public static class Spinner extends ShadowAbsSpinner {
        @RealObject private AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            reflector(SpinnerReflector.class, spinner).setSelection(position);
        }
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }

    /** Robolectric's onBackPressed only finishes; a device pops the fragment back stack first. */
    @Implements(Activity.class)
    public static class BackPress extends ShadowActivity {
        @RealObject private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            reflector(ActivityReflector.class, activity).onBackPressed();
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }

    /** Robolectric's WebView drops postUrl; here it loads the address as loadUrl does and keeps the body. */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        public byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            loadUrl(url);
            this.postData = postData;
        }
    }
}
