/*
 * Shows the WebView's load percentage in progressView and hides that view once loading reaches
 * 100.
 */
package com.galderex.alone;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

class ProgressChromeClient extends WebChromeClient {
    private final MainActivity activity;
    private final TextView progressView;

    ProgressChromeClient(MainActivity activity, TextView progressView) {
        this.activity = activity;
        this.progressView = progressView;
    }

    /**
     * Static accessor used by ProgressTextRunnable and ProgressTextUpdater to reach the activity.
     */
    static MainActivity getActivity(ProgressChromeClient client) {
        return client.activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressView.setText(new StringBuffer().append("加载中...("+ newProgress).append("%)").toString());
        // GONE also removes the view from layout. Nothing in this class makes it visible again, so
        // later loads in the same dialog show no progress.
        if (newProgress == 100) progressView.setVisibility(TextView.GONE);
    }
}
