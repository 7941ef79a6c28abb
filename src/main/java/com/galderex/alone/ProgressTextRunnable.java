/*
 * Writes progressText into the activity's editor. When the static debugging flag is set, the write
 * goes through ProgressTextUpdater, which records it on the LogcatMonitor stack registered under
 * 355.
 */
package com.galderex.alone;

import app.debugger.LogcatMonitor;

class ProgressTextRunnable implements Runnable {
    private static boolean debugging;
    private final ProgressChromeClient chromeClient;
    final String progressText;

    static {
        // Runs once when the class loads, registering id 355 with the given class name before any
        // getStack(355L) call from this path.
        LogcatMonitor.register(355L, "com.galderex.alone.MainActivity$100000002$100000001");
    }

    ProgressTextRunnable(ProgressChromeClient chromeClient, String progressText) {
        this.chromeClient = chromeClient;
        this.progressText = progressText;
    }

    /**
     * Static accessor used by ProgressTextUpdater to reach the chrome client.
     */
    static ProgressChromeClient getChromeClient(ProgressTextRunnable runnable) {
        return runnable.chromeClient;
    }

    @Override
    public void run() {
        if (debugging) {
            ProgressTextUpdater.updateProgressText(this);
        } else {
            ProgressChromeClient.getActivity(chromeClient).editText.setText(progressText);
        }
    }
}
