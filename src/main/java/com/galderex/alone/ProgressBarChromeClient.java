/*
 * Same progress display as ProgressChromeClient. When the static debugging flag is set, updates go
 * through ProgressBarUpdater so they are recorded on the LogcatMonitor stack.
 */
package com.galderex.alone;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import app.debugger.LogcatMonitor;

class ProgressBarChromeClient extends WebChromeClient {
    private static boolean debugging;
    final TextView progressView;

    ProgressBarChromeClient(MainActivity activity, TextView progressView) {
        this.activity = activity;
        this.progressView = progressView;
    }

    /**
     * Declared after the constructor but still assigned there; field order does not matter for a
     * final field.
     */
    private final MainActivity activity;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (debugging) {
            ProgressBarUpdater.updateProgress(this, view, newProgress);
        } else {
            progressView.setText(new StringBuffer().append("加载中...("+ newProgress).append("%)").toString());
            if (newProgress == 100) progressView.setVisibility(TextView.GONE);
        }
    }
    
    static {
        // Registers under 355, the same id that ProgressTextRunnable uses.
        LogcatMonitor.register(355L, "com.galderex.alone.MainActivity$100000003");
    }
}
