/*
 * Debug-traced form of ProgressTextRunnable.run. It does the same editor write, wrapped in
 * ValueStack bookkeeping: it sets the receiver, marks a line before and after the write, and pops
 * the frame on every exit.
 */
package com.galderex.alone;

import app.debugger.LogcatMonitor;
import app.debugger.ValueStack;

public class ProgressTextUpdater {
    public static final void updateProgressText(ProgressTextRunnable runnable) {
        ValueStack stack = LogcatMonitor.getStack(355L);
        try {
            stack.setThis(runnable);
            stack.onLine(131);
            ProgressChromeClient.getActivity(ProgressTextRunnable.getChromeClient(runnable)).editText.setText(runnable.progressText);
            stack.onLine(132);
            stack.popFrame();
            return;
        } catch (Throwable e) {
            stack.popFrame();
            // The frame is popped before rethrowing so the stack stays balanced even when the
            // write fails.
            throw e;
        }
    }
}
