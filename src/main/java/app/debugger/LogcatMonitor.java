package app.debugger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class LogcatMonitor implements Runnable {

	public static void startMonitoring(Context targetContext, String targetPackageName) {
		if (context == null) {
			context = targetContext.getApplicationContext();
			if ((targetContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				try {
					// Validate whether the target package is currently installed.
					targetContext.getPackageManager().getPackageInfo(targetPackageName, PackageManager.GET_META_DATA);				
					
					// Start listening on logcat entries.
					LogBroadcaster.init(context, targetPackageName);
					new Thread(new LogcatMonitor(), "LogCat").start();
					reportTarget = targetPackageName;
					attached = true;
					BreakpointReceiver.register(context);
				} catch (PackageManager.NameNotFoundException ex) { }
			}
		}
	}

	@Override
	public void run() {
		try {
			Process process = Runtime.getRuntime().exec("logcat -v threadtime");
			InputStream inputStream = null;
			BufferedReader reader = null;
			try {
				inputStream = process.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream), 20);
				String line;
				while ((line = reader.readLine()) != null) {
					String[] lines = { line };
					LogBroadcaster.sendLines(lines);
				}
			} catch (IOException ex) {
			} finally {
				if (reader != null) {
					try { reader.close(); } catch (IOException ex) { }
				}
				process.destroy();
			}
		} catch (IOException ex) { }
	}

	/** Records the class that was compiled from the source with the given id. */
	public static synchronized void register(long id, String className) {
		classNames.put(id, className);
	}

	/** Opens a frame for the given source id on the calling thread's stack. */
	public static ValueStack getStack(long id) {
		ValueStack stack = (ValueStack) stacks.get();
		stack.enterFrame(id);
		return stack;
	}

	/** Returns the source path of the given id, as breakpoints name it. */
	public static synchronized String getSourcePath(long id) {
		for (int index = 0; index < SourceFileTable.sourceIds.length; ++index) {
			if (SourceFileTable.sourceIds[index] == id) {
				return SourceFileTable.sourceNames[index];
			}
		}
		String className = classNames.get(id);
		if (className == null) {
			return null;
		}
		int inner = className.indexOf('$');
		return (inner < 0? className: className.substring(0, inner)).replace('.', '/') + ".java";
	}

	/** Returns the breakpoint flags per line of the given source, or null when it has none. */
	public static synchronized boolean[] getBreakpoints(long id) {
		String prefix = getSourcePath(id) + ":";
		boolean[] flags = new boolean[0];
		for (String breakpoint : breakpoints) {
			if (breakpoint.startsWith(prefix)) {
				int line = Integer.parseInt(breakpoint.substring(prefix.length()));
				if (flags.length <= line) {
					flags = Arrays.copyOf(flags, line + 1);
				}
				flags[line] = true;
			}
		}
		return flags.length == 0? null: flags;
	}

	public static synchronized String getReportTarget() {
		return reportTarget;
	}

	/**
	 * Makes the given stack the one in a break, once no other is; false when no debugger is
	 * attached.
	 */
	public static synchronized boolean beginBreak(ValueStack stack) {
		try {
			while (attached && stopped != null) {
				LogcatMonitor.class.wait();
			}
		} catch (InterruptedException ex) {
			return false;
		}
		if (attached) {
			stopped = stack;
		}
		return attached;
	}

	/** Holds the calling thread while its stack is in a break. */
	public static synchronized void endBreak() {
		try {
			while (stopped != null && stopped == stacks.get()) {
				LogcatMonitor.class.wait();
			}
		} catch (InterruptedException ex) {
			release();
		}
	}

	/** Lets the stopped thread go on. */
	private static void release() {
		stopped = null;
		LogcatMonitor.class.notifyAll();
	}

	public static synchronized void setBreakpoints(ArrayList<String> lines) {
		breakpoints = lines != null? lines: new ArrayList<String>();
	}

	public static synchronized void resume(ArrayList<String> lines) {
		setBreakpoints(lines);
		if (stopped != null) {
			stopped.reset();
		}
		release();
	}

	public static synchronized void stepOver() {
		if (stopped != null) {
			stopped.stepOver();
		}
		release();
	}

	public static synchronized void stepIn() {
		if (stopped != null) {
			stopped.stepInto();
		}
		release();
	}

	public static synchronized void stepOut() {
		if (stopped != null) {
			stopped.stepOut();
		}
		release();
	}

	public static synchronized void getFields(String path) {
		if (stopped != null) {
			stopped.sendVariables(path);
		}
	}

	public static synchronized void disconnect() {
		attached = false;
		setBreakpoints(null);
		if (stopped != null) {
			stopped.reset();
		}
		release();
	}

	public static void kill() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Application context of the monitored app, set on the first call of startMonitoring. */
	static Context context;
	/** Package of the debugger that receives the reports. */
	private static String reportTarget;
	/** True from the start of monitoring until the debugger disconnects. */
	private static boolean attached;
	/** Breakpoints as "source path:line". */
	private static ArrayList<String> breakpoints = new ArrayList<String>();
	/** Class names registered under their source ids. */
	private static HashMap<Long, String> classNames = new HashMap<Long, String>();
	private static ThreadLocalValueStack stacks = new ThreadLocalValueStack();
	/** The stack in a break, or null. */
	private static ValueStack stopped;
}
