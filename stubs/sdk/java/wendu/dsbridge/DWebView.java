/*
 * Stand-in for DSBridge's wendu.dsbridge.DWebView, which is not available here. A plain WebView
 * subclass: everything the app calls is android.webkit.WebView's own.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DWebView(Context context) {
        super(context);
    }
}
