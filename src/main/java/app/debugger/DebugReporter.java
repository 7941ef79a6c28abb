package app.debugger;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Sends the reports of a stopped frame to the debugger's package.
 */
public class DebugReporter {

	/**
	 * Broadcasts the variables of a stopped frame and its call chain.
	 */
	public static void sendFrame(String targetPackage, ArrayList names, ArrayList values, ArrayList kinds, ArrayList callchain, ArrayList lineNumbers, ArrayList methodKinds) {
		Intent frameMessage = new Intent("com.adrt.BREAKPOINT_HIT");
		frameMessage.putStringArrayListExtra("callchain", callchain);
		frameMessage.putStringArrayListExtra("lineNumbers", lineNumbers);
		frameMessage.putStringArrayListExtra("methodKinds", methodKinds);
		send(frameMessage, targetPackage, names, values, kinds);
	}

	/**
	 * Broadcasts the value at the given path and its fields.
	 */
	public static void sendFields(String targetPackage, String path, ArrayList names, ArrayList values, ArrayList kinds) {
		Intent fieldsMessage = new Intent("com.adrt.FIELDS");
		fieldsMessage.putExtra("path", path);
		send(fieldsMessage, targetPackage, names, values, kinds);
	}

	/** Adds the named values to the report and broadcasts it to the target package. */
	private static void send(Intent message, String targetPackage, ArrayList names, ArrayList values, ArrayList kinds) {
		message.setPackage(targetPackage);
		message.putStringArrayListExtra("names", names);
		message.putStringArrayListExtra("values", values);
		message.putStringArrayListExtra("kinds", kinds);
		LogcatMonitor.context.sendBroadcast(message);
	}
}
