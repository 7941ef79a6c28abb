package app.debugger;

import android.content.Context;
import android.content.Intent;

/**
 * Sends logcat lines as broadcasts to the target package.
 */
public class LogBroadcaster {

	public static void init(Context targetContext, String targetPackageName) {
		context = targetContext;
		targetPackage = targetPackageName;
	}

	/**
	 * Broadcasts the given logcat lines to the target package.
	 */
	public static void sendLines(String[] lines) {
		Intent lineMessage = new Intent();
		lineMessage.setPackage(targetPackage);
		lineMessage.setAction("com.adrt.LOGCAT_ENTRIES");
		lineMessage.putExtra("lines", lines);
		
		context.sendBroadcast(lineMessage);
	}

	/** The monitoring context. Used for sending broadcasts. */
	private static Context context;
	private static String targetPackage;
}
