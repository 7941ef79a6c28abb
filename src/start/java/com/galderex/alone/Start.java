/*
 * The start: Robolectric is the app's host. This launcher does the device's part (the installed
 * package carries a signing certificate, never the app's key), starts MainActivity, lets the
 * config load finish and prints what the screen shows.
 */
package com.galderex.alone;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Gives the installed package a certificate, as every device does. */
    public static void signPackage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.galderex.alone").signatures =
                new Signature[] {new Signature("30820001")};
    }

    /** Runs the main looper until the editor shows text or five seconds pass. */
    public static MainActivity launch() throws InterruptedException {
        signPackage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.editText.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = launch();
        System.out.println(activity.editText.getText());
        System.out.println("finishing: " + activity.isFinishing());
    }
}
