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
		frameMessage.setPackage(targetPackage);
		frameMessage.putStringArrayListExtra("names", names);
		frameMessage.putStringArrayListExtra("values", values);
		frameMessage.putStringArrayListExtra("kinds", kinds);
		frameMessage.putStringArrayListExtra("callchain", callchain);
		frameMessage.putStringArrayListExtra("lineNumbers", lineNumbers);
		frameMessage.putStringArrayListExtra("methodKinds", methodKinds);
		LogcatMonitor.context.sendBroadcast(frameMessage);
	}

	/**
	 * Broadcasts the value at the given path and its fields.
	 */
	public static void sendFields(String targetPackage, String path, ArrayList names, ArrayList values, ArrayList kinds) {
		Intent fieldsMessage = new Intent("com.adrt.FIELDS");
		fieldsMessage.setPackage(targetPackage);
		fieldsMessage.putExtra("path", path);
		fieldsMessage.putStringArrayListExtra("names", names);
		fieldsMessage.putStringArrayListExtra("values", values);
		fieldsMessage.putStringArrayListExtra("kinds", kinds);
		LogcatMonitor.context.sendBroadcast(fieldsMessage);
	}
}
