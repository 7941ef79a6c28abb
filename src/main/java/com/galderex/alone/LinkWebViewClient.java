/*
 * Keeps navigation inside the dialog's WebView and shows a toast whenever a load error is
 * reported.
 */
package com.galderex.alone;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class LinkWebViewClient extends WebViewClient {
    private final MainActivity activity;

    LinkWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL in the same view and returning true tells the WebView the navigation is
        // handled here.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This overload is called for sub-resources as well as the main page, so one page can
        // raise several toasts.
        Toast.makeText(activity, "加载出错!请检查网络连接!", Toast.LENGTH_LONG).show();
    }
}
