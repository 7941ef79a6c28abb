/*
 * Plays the IDE's side of the debugger under Robolectric and checks what the app broadcasts back.
 * Each test starts from a cleared LogcatMonitor context and no log file. It then installs the IDE
 * package, marks the app debuggable and launches through Start.launch. Commands go out as
 * broadcasts, and the three report actions are collected in arrival order. The link handler runs
 * on a worker thread, so a breakpoint can block it while the test thread keeps idling the main
 * looper.
 */
package com.galderex.alone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import app.debugger.LogcatMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Does the IDE's part: its package installed, the app debuggable, its reports received. */
@RunWith(RobolectricTestRunner.class)
public class DebuggerTest {
    /**
     * Reports must be addressed to this package, and installIde puts it on the shadow package
     * manager.
     */
    static final String IDE = "com.aide.ui";
    /**
     * The first test writes a log line here and expects it to come back in a report, so setUp
     * deletes it to keep lines from leaking between tests.
     */
    static final Path LOGCAT = Paths.get(System.getenv("LOGCAT_FILE"));
    static final String URL = "https://help.example/link";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver on the main looper, so it only grows while a test idles that looper.
     */
    final List<Intent> reports = new ArrayList<>();
    MainActivity activity;
    /**
     * Set by the worker thread in followLink and read after join.
     */
    boolean returned;

    /** A new start of the app's process. */
    static void newProcess() throws Exception {
        // Clearing this static lets the next launch behave like a fresh process; without it, state
        // set up by an earlier launch or test would carry over.
        java.lang.reflect.Field context = LogcatMonitor.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        Files.deleteIfExists(LOGCAT);
        IntentFilter filter = new IntentFilter("com.adrt.LOGCAT_ENTRIES");
        filter.addAction("com.adrt.BREAKPOINT_HIT");
        filter.addAction("com.adrt.FIELDS");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reports.add(intent);
            }
        }, filter);
    }

    void installIde() {
        PackageInfo ide = new PackageInfo();
        ide.packageName = IDE;
        shadowOf(app.getPackageManager()).installPackage(ide);
    }

    MainActivity debugStart() throws Exception {
        installIde();
        // Changes the shared ApplicationInfo in place, and the first test clears it again with &=
        // ~.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return Start.launch();
    }

    /**
     * Polls for up to 100 × 50 ms, idling the looper so queued broadcasts reach the receiver. It
     * asserts the exact count, so an extra report fails too, and it returns the count-th report
     * (1-based).
     */
    Intent await(int count) throws InterruptedException {
        for (int i = 0; i < 100 && reports.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, reports.size());
        return reports.get(count - 1);
    }

    /**
     * A String value becomes a string extra, a String[] becomes a string ArrayList extra, and null
     * sends no extra. The idle makes the app handle the command before the next step.
     */
    void command(String action, String extra, Object value) {
        Intent intent = new Intent(action);
        if (value instanceof String) intent.putExtra(extra, (String) value);
        else if (value != null) intent.putStringArrayListExtra(extra, new ArrayList<>(Arrays.asList((String[]) value)));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the traced link handler of the help page on a worker thread. */
    Thread followLink() {
        shadowOf(activity).clickMenuItem(102);
        WebView web = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview);
        HookedWebViewClient client = (HookedWebViewClient) shadowOf(web).getWebViewClient();
        // Runs off the main thread because a hit breakpoint blocks the calling thread. returned is
        // true only if the handler answered true and the web view then loaded URL.
        Thread worker = new Thread(() -> returned = WebViewHooks.handleUrlOverride(client, web, URL)
                && URL.equals(shadowOf(web).getLastLoadedUrl()));
        worker.start();
        return worker;
    }

    Thread stopAt214() throws Exception {
        activity = debugStart();
        command("com.adrt.SET_BREAKPOINTS", "breakpoints", new String[] {"com/example/alone/MainActivity.java:214"});
        for (int i = 0; i < 100 && LogcatMonitor.getBreakpoints(355L) == null; i++) Thread.sleep(50);
        Thread worker = followLink();
        await(1);
        return worker;
    }

    @Test
    public void logcatLinesReachTheIdeOnlyWhenDebuggableWithTheIdeInstalled() throws Exception {
        // Three launches. The first is debuggable without the IDE, the second has the IDE but is
        // not debuggable, and only the third has both. The reports after the first two must be
        // empty.
        Files.write(LOGCAT, "12-18 13:00:00.000  1  2 I Tag: hello\n".getBytes());
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Start.launch();
        newProcess();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        installIde();
        Start.launch();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports.isEmpty());

        newProcess();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Start.launch();
        // The written line arrives without its trailing newline.
        assertArrayEquals(new String[] {"12-18 13:00:00.000  1  2 I Tag: hello"},
                await(1).getStringArrayExtra("lines"));
    }

    @Test
    public void breakpointStopsReportsStepsAndResumes() throws Exception {
        Thread worker = stopAt214();
        Intent frame = reports.get(0);
        assertEquals(IDE, frame.getPackage());
        // These are the stopped frame's variables in order. Index 2 is the string argument, which
        // ObjectInspector quotes.
        assertEquals(Arrays.asList("this", "view", "url"), frame.getStringArrayListExtra("names"));
        assertEquals("\"" + URL + "\"", frame.getStringArrayListExtra("values").get(2));
        // Entry 0 is the innermost frame, the one at the breakpoint.
        assertEquals("com/example/alone/MainActivity.java:214", frame.getStringArrayListExtra("lineNumbers").get(0));
        assertFalse(frame.getStringArrayListExtra("callchain").isEmpty());

        command("com.adrt.GET_FIELDS", "path", "url");
        Intent fields = await(2);
        assertEquals("url", fields.getStringExtra("path"));
        // A string path yields its own value first, quoted in the form summarize gives strings.
        assertEquals("\"" + URL + "\"", fields.getStringArrayListExtra("values").get(0));

        command("com.adrt.STEP_OVER", null, null);
        assertTrue(await(3).getStringArrayListExtra("lineNumbers").get(0).endsWith(":215"));
        // A step leaves the thread stopped at the next line; it does not release it.
        assertTrue(worker.isAlive());

        // An empty breakpoint list with the resume lets the handler finish without stopping again.
        command("com.adrt.RESUME", "breakpoints", new String[0]);
        worker.join(5000);
        assertTrue(returned);
    }

    @Test
    public void disconnectReleasesTheThreadAndLaterHitsRunThrough() throws Exception {
        Thread worker = stopAt214();
        command("com.adrt.DISCONNECT", null, null);
        worker.join(5000);
        assertTrue(returned);

        returned = false;
        Thread later = followLink();
        later.join(5000);
        assertTrue(returned);
        // The breakpoint at 214 is still set, yet after the disconnect the second run sends no
        // frame, so only the first report exists.
        assertEquals(1, reports.size());
    }

    @Test
    public void fieldsOfAStoppedFrame() throws Exception {
        Thread worker = stopAt214();
        // Paths are dotted field names that start at a frame variable.
        command("com.adrt.GET_FIELDS", "path", "this.activity");
        assertTrue(await(2).getStringArrayListExtra("names").contains("editText"));

        // The editor's text buffer, and its first element.
        command("com.adrt.GET_FIELDS", "path", "this.activity.editText.mText.mText");
        // Characters come back in single quotes, as summarize writes a Character.
        String first = "'" + activity.editText.getText().charAt(0) + "'";
        Intent buffer = await(3);
        // addFields names array elements "[i]", so the element is looked up by that name.
        int index = buffer.getStringArrayListExtra("names").indexOf("[0]");
        assertEquals(first, buffer.getStringArrayListExtra("values").get(index));
        command("com.adrt.GET_FIELDS", "path", "this.activity.editText.mText.mText[0]");
        Intent element = await(4);
        // A Character counts as kind "V", which cannot be opened further.
        assertEquals(Arrays.asList(first, "V"), Arrays.asList(element.getStringArrayListExtra("values").get(0),
                element.getStringArrayListExtra("kinds").get(0)));

        command("com.adrt.GET_FIELDS", "path", "this.missing");
        // addFieldValue writes this text for a field that is not there.
        assertEquals("<undefined>", await(5).getStringArrayListExtra("values").get(0));

        // Releases the worker so it does not stay blocked after the test.
        command("com.adrt.RESUME", "breakpoints", new String[0]);
        worker.join(5000);
    }
}
