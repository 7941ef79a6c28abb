/*
 * Debug-traced form of ProgressBarChromeClient.onProgressChanged. It records the receiver, the
 * view in slot 1 and the progress in slot 2, marks lines around each step of the same
 * text-and-hide update, and always pops its frame.
 */
package com.galderex.alone;

import android.webkit.WebView;
import android.widget.TextView;

import app.debugger.LogcatMonitor;
import app.debugger.ValueStack;

public class ProgressBarUpdater {
    public static final void updateProgress(ProgressBarChromeClient client, WebView view, int newProgress) {
        ValueStack stack = LogcatMonitor.getStack(355L);
        try {
            stack.setThis(client);
            // Each value is declared by name and slot before it is pushed into that same slot.
            stack.declareObject("view", 1);
            stack.pushObject(1, view);
            stack.declareInt("progress", 2);
            stack.pushInt(2, newProgress);
            stack.onLine(205);
            client.progressView.setText(new StringBuffer().append("加载中...("+ newProgress).append("%)").toString());
            stack.onLine(206);
            if (newProgress == 100) {
                stack.onLine(207);
                client.progressView.setVisibility(TextView.GONE);
            }
            stack.onLine(209);
            stack.popFrame();
            return;
        } catch (Throwable e) {
            stack.popFrame();
            throw e;
        }
    }
}
