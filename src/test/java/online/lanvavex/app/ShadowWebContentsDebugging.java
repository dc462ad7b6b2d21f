package online.lanvavex.app;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView that also keeps whether the app opened its pages to a remote debugger.
 */
@Implements(WebView.class)
public class ShadowWebContentsDebugging extends ShadowWebView {
    public static boolean enabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        ShadowWebContentsDebugging.enabled = enabled;
    }
}
