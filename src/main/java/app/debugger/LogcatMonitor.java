package app.debugger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
			} catch (IOException ex) { }
		} catch (IOException ex) { }
	}

	/** Application context of the monitored app, set on the first call of startMonitoring. */
	private static Context context;
}
