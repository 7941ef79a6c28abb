package app.debugger;

/**
 * Static tables describing the source files of the debugged app.
 */
public class SourceFileTable {

	/** Source file paths, relative to the source root. */
	public static String[] sourceNames = { "com/example/alone/MainActivity.java", "com/example/alone/BuildConfig.java", "com/example/alone/R.java" };
	public static int[] sourceIds = { 355, 364, 365 };
	public static int[][] lineCache = { null, null, null };
	public static int[][] fileCache = { null, null, null };
}
