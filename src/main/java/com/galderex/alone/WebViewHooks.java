/*
 * Holds the routed bodies of the four WebView callbacks, and each one takes the client instance as
 * an explicit parameter. Every handler gets a ValueStack for id 355 from LogcatMonitor and records
 * the instance with setThis. It then declares and pushes each argument under its name and a slot
 * number, and marks each step with onLine. After that it does the same work as the client's
 * unrouted branch. Slot numbers start at 1 in every handler and follow parameter order.
 */
package com.galderex.alone;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import app.debugger.LogcatMonitor;
import app.debugger.ValueStack;

public class WebViewHooks {
    
    // === Hooked method implementations ===
    
    // Hook for: void onLoadResource(WebView view, String url)
    public static final void handleLoadResource(HookedWebViewClient instance, WebView view, String url) {
        // Every getStack is matched by popFrame in finally, so the frame is removed even if the
        // super call or Toast throws.
        ValueStack stack = LogcatMonitor.getStack(355L);
        try {
            stack.setThis(instance);
            
            stack.declareObject("view", 1);
            stack.pushObject(1, view);
            stack.declareObject("url", 2);
            stack.pushObject(2, url);

            // The numbers passed to onLine increase step by step within a handler: here 226 comes
            // before the super call and 228 before the return.
            stack.onLine(226);
            // Goes through the delegate because this static method cannot reach WebViewClient's
            // implementation with super.
            instance.superOnLoadResource(view, url);

            stack.onLine(228);
            return;
        } finally {
            stack.popFrame();
        }
    }
    
    // Hook for: void onPageFinished(WebView view, String url)
    public static final void handlePageFinished(HookedWebViewClient instance, WebView view, String url) {
        ValueStack stack = LogcatMonitor.getStack(355L);
        try {
            stack.setThis(instance);
            
            stack.declareObject("view", 1);
            stack.pushObject(1, view);
            stack.declareObject("url", 2);
            stack.pushObject(2, url);

            stack.onLine(232);
            // Same delegation pattern as above, marked with 232 before the call and 235 before the
            // return.
            instance.superOnPageFinished(view, url);

            stack.onLine(235);
            return;
        } finally {
            stack.popFrame();
        }
    }
    
    // Hook for: void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    public static final void handleReceivedError(HookedWebViewClient instance, WebView view, WebResourceRequest request, WebResourceError error) {
        ValueStack stack = LogcatMonitor.getStack(355L);
        try {
            stack.setThis(instance);
            
            stack.declareObject("view", 1);
            stack.pushObject(1, view);
            stack.declareObject("request", 2);
            stack.pushObject(2, request);
            // This callback has three parameters, so error takes slot 3 after view (1) and request
            // (2).
            stack.declareObject("error", 3);
            stack.pushObject(3, error);

            stack.onLine(220);
            instance.superOnReceivedError(view, request, error );

            stack.onLine(221);
            // getActivity supplies the Toast context because the client's activity field is
            // private.
            Toast.makeText(HookedWebViewClient.getActivity(instance), "加载出错!请检查网络连接!", Toast.LENGTH_LONG).show();

            stack.onLine(222);
            return;
        } finally {
            stack.popFrame();
        }
    }
    
    // Hook for: boolean shouldOverrideUrlLoading(WebView view, String url)
    public static final boolean handleUrlOverride(HookedWebViewClient instance, WebView view, String url) {
        ValueStack stack = LogcatMonitor.getStack(355L);
        try {
            stack.setThis(instance);
            
            stack.declareObject("view", 1);
            stack.pushObject(1, view);
            stack.declareObject("url", 2);
            stack.pushObject(2, url);

            stack.onLine(214);
            // Loads the URL in the same view and returns true, matching the unrouted branch of
            // shouldOverrideUrlLoading.
            view.loadUrl(url);

            stack.onLine(215);
            return true;
        } finally {
            // Runs after the return value true has been evaluated, so the frame is popped before
            // the caller receives the result.
            stack.popFrame();
        }
    }
    
}
