/*
 * Turns debugger command broadcasts into calls on LogcatMonitor, which hold, release or step a
 * thread stopped at a breakpoint. register must run once to start a HandlerThread and attach the
 * receiver, and onReceive then dispatches each action by its name on that thread.
 */
package app.debugger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

public class BreakpointReceiver extends BroadcastReceiver {

	public static void register(Context context) {
		// Handle the debugger commands on a separate thread.
		HandlerThread receiverThread = new HandlerThread("ADRTReceiver");
		receiverThread.start();
		// Passing this handler makes onReceive run on the looper of the new thread instead of the
		// main thread.
		Handler handler = new Handler(receiverThread.getLooper());

		// Register a receiver for all debugger commands.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.adrt.RESUME");
		filter.addAction("com.adrt.SET_BREAKPOINTS");
		filter.addAction("com.adrt.STEP_OVER");
		filter.addAction("com.adrt.STEP_IN");
		filter.addAction("com.adrt.STEP_OUT");
		filter.addAction("com.adrt.GET_FIELDS");
		filter.addAction("com.adrt.DISCONNECT");

		filter.addAction("com.adrt.KILL");
		BreakpointReceiver receiver = new BreakpointReceiver();
		// Registered on the application context, so the receiver is not tied to the lifetime of
		// the caller's context.
		context.getApplicationContext().registerReceiver(receiver, filter, null, handler);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.adrt.RESUME".equals(intent.getAction())) {
			// A missing extra gives null here, which setBreakpoints turns into an empty list
			// before the stopped thread is released.
			LogcatMonitor.resume(intent.getStringArrayListExtra("breakpoints"));
		} else if ("com.adrt.SET_BREAKPOINTS".equals(intent.getAction())) {
			LogcatMonitor.setBreakpoints(intent.getStringArrayListExtra("breakpoints"));

		} else if ("com.adrt.STEP_OVER".equals(intent.getAction())) {
			// With no stopped thread, a step command only releases.
			LogcatMonitor.stepOver();
		} else if ("com.adrt.STEP_IN".equals(intent.getAction())) {
			LogcatMonitor.stepIn();
		} else if ("com.adrt.STEP_OUT".equals(intent.getAction())) {
			LogcatMonitor.stepOut();
		} else if ("com.adrt.GET_FIELDS".equals(intent.getAction()))
			LogcatMonitor.getFields(intent.getStringExtra("path"));
		  else if ("com.adrt.DISCONNECT".equals(intent.getAction())) {
			LogcatMonitor.disconnect();

		} else if ("com.adrt.KILL".equals(intent.getAction())) {
			// This ends the whole process, including any thread held at a break.
			LogcatMonitor.kill();
		}
	}
}
