package com.example.kostas.iqtaxi;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view of gdpr_layout that shows the terms page; links open inside it rather than in a browser.
 */
public class GDPRWebView extends WebView {

    /**
     * Android calls this two-argument constructor when it inflates the view from a layout file.
     */
    public GDPRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }
}
