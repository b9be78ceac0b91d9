package br.com.lanvato.booster.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * A WebView that plays a GIF from the assets folder on a transparent page, so the parent's
 * background shows around it.
 */
public class AnimatedWebView extends WebView {

    public AnimatedWebView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /** Loads a page showing assets/assetName at the view's width. */
    public void loadAnimation(String assetName) {
        String html = "<html><body style=\"margin:0\"><img src=\"" + assetName
                + "\" style=\"width:100%\"/></body></html>";
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }
}
