/*
 * Routes four WebView callbacks either to the static handlers in WebViewHooks or to the default
 * WebViewClient behaviour, depending on one static flag. When a call is routed, the handler
 * receives this instance and calls back through the superOn delegates, because a static method
 * cannot invoke super for it. Both paths show a long toast on errors and load every navigated URL
 * in the same view.
 */
package com.galderex.alone;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.debugger.LogcatMonitor;

class HookedWebViewClient extends WebViewClient {
    private final MainActivity activity;
    /**
     * Shared by all instances: while it is false, every override takes its else branch.
     */
    private static boolean hookEnabled;
    
    HookedWebViewClient(MainActivity activity) {
        this.activity = activity;
    }
    
    static {
        // Runs once when the class is initialised, so id 355 is registered before any WebViewHooks
        // handler asks LogcatMonitor for a stack under that id.
        LogcatMonitor.register(355L, "com.galderex.alone.MainActivity$100000004");
    }
    
    // Accessor for static hook methods
    static MainActivity getActivity(HookedWebViewClient instance) {
        return instance.activity;
    }

    // Original method delegate for hooked calls

    void superOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    void superOnPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    void superOnLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (HookedWebViewClient.hookEnabled)
            WebViewHooks.handleLoadResource(this, view, url);
        else
            super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (HookedWebViewClient.hookEnabled)
            WebViewHooks.handlePageFinished(this, view, url);
        else
            super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (HookedWebViewClient.hookEnabled)
            WebViewHooks.handleReceivedError(this, view, request, error);
        else {
            super.onReceivedError(view, request, error);
            // The activity serves as the Toast context, and the message appears only after the
            // default error handling has run.
            Toast.makeText(activity, "加载出错!请检查网络连接!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result;
        if (HookedWebViewClient.hookEnabled)
            result = WebViewHooks.handleUrlOverride(this, view, url);
        else {
            // Loading the URL here and returning true keeps the navigation inside this WebView
            // rather than letting the system handle it.
            view.loadUrl(url);
            result = true;
        }
        return result;
    }
}
