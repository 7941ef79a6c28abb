package app.debugger;

import java.util.ArrayList;
import java.util.List;

public class ValueStack {

	public void reset() {
		stopDepth = -1;
		stopMarker = -1;
	}

	/** While stepping, lines at this depth or above are reported; -1 when not stepping. */
	private int stopDepth = -1;
	/** Depth at which entering a frame ends the stepping; -1 when not stepping. */
	private int stopMarker = -1;

	/**
	 * Called for each executed line; reports it on a breakpoint or while stepping.
	 */
	public final void onLine(int lineNumber) {
		if (stopDepth == -1) {

			if (this.flags.length > lineNumber && this.flags[lineNumber]) {
				maybeReport(lineNumber);
			}
		} else if (this.depth <= stopDepth) {
			this.maybeReport(lineNumber);
		}
	}

	/** Variable names of all open frames; null for unnamed slots. */
	private String[] names = new String[10000];
	/** Types of local variables. */
	private char[] types = new char[10000];
	/** Integral values. */
	private long[] longValues = new long[10000];
	/** Float values. */
	private float[] floatValues = new float[10000];
	private double[] doubleValues = new double[10000];
	private Object[] objectValues = new Object[10000];
	/** Index of the first slot of the current frame. */
	private int frameBase;
	/** Index of the last used slot. */
	private int top;
	/** Number of open frames. */
	private int depth;

	/** Breakpoint flags per line of the current frame's method. */
	private boolean[] flags = new boolean[0];
	/** Id of the method of the current frame. */
	private long frameId;

	/**
	 * Reports all named local variables and their values, and the call chain.
	 */
	private void reportFrame(int lineNumber) {
		ArrayList variableNames = new ArrayList();
		ArrayList variableValues = new ArrayList();
		ArrayList variableKinds = new ArrayList();
		for (int index = frameBase; index <= top; ++index) {
			if (names[index] != null) {
				variableNames.add(names[index]);
				variableValues.add(valueToString(index, false));
				variableKinds.add("V");
			}
		}

		ArrayList callchain = new ArrayList();
		ArrayList lineNumbers = new ArrayList();
		ArrayList methodKinds = new ArrayList();
		collectStack(LogcatMonitor.getSourcePath(this.frameId), lineNumber, callchain, lineNumbers, methodKinds);

		DebugReporter.sendFrame(LogcatMonitor.getReportTarget(), variableNames, variableValues, variableKinds, callchain, lineNumbers, methodKinds);
	}

	/**
	 * Collects the call chain of the current thread, skipping synthetic accessors,
	 * with a location and a kind for each frame.
	 */
	private void collectStack(String sourceLocation, int lineNumber, ArrayList callStack, ArrayList lineNumbers, ArrayList methodKinds) {
		StackTraceElement[] dalvikStack = Thread.currentThread().getStackTrace();
		boolean stackStart = true;
		String methodKind = "D";
		for (int index = 6; index < dalvikStack.length; ++index) {
			StackTraceElement frame = dalvikStack[index];
			String methodName = frame.getMethodName();

			if (methodName.startsWith("access$")) {
				continue;
			}
			String className = frame.getClassName();
			String method;
			if (className.endsWith("$0$debug")) {
				className = className.substring(0, className.length() - 8);
				if (methodName.endsWith("$")) {
					methodName = methodName.substring(0, (methodName.length() - 1));
				}
				method = methodName + "() in " + className;
				methodKind = "D";
				++index;
			} else if (methodName.equals("<init>")) {
				method = className.substring(className.lastIndexOf('.') + 1)
						+ "() in " + className;
			} else {
				method = methodName + "() in " + className;
				methodKind = "E";
			}

			String packageName = className.contains(".")?
								className.substring(0, className.lastIndexOf('.')): "";
			String sourceFile = (packageName.replace('.', '/') + "/" + frame.getFileName());

			String lineInfo;
			if (stackStart) {
				lineInfo = sourceLocation + ":" + lineNumber;
				stackStart = false;
			} else {
				lineInfo = sourceFile + ":" + frame.getLineNumber();
			}
			callStack.add(method);
			lineNumbers.add(lineInfo);
			methodKinds.add(methodKind);

		}
	}

	/**
	 * Looks up the given variable, or field chain starting out of a variable
	 * on the current frame, and adds its value to the given lists.
	 */
	private void evaluatePath(String path, List resultNames, List resultValues, ArrayList resultKinds) {
		String[] chain = splitPath(path);
		if (chain.length == 0) {
			resultNames.add("");
			resultValues.add("<undefined>");
			resultKinds.add("O");
			return;
		}

		Object value = null;
		for (int index = frameBase; index <= top; ++index) {
			String name = names[index];
			if (chain[0].equals(name)) {
				if (chain.length == 1) {
					resultNames.add("");
					resultValues.add(valueToString(index, true));

					resultKinds.add(types[index] == 'L'? "O": "V");

					return;
				}
				if (types[index] == 'L') {
					value = objectValues[index];
				}
				break;
			}
		}

		if (value == null) {
			resultNames.add("");
			resultValues.add("<undefined>");
			resultKinds.add("O");
			return;
		}
		for (int index = 1; index < (chain.length - 1); ++index) {
			value = ObjectInspector.getField(value, chain[index]);
			if (value == null) {
				resultNames.add("");
				resultValues.add("<undefined>");
				resultKinds.add("O");
				return;
			}
		}

		ObjectInspector.addFieldValue(value, chain[chain.length - 1], resultNames, resultValues, resultKinds);

	}

	/**
	 * Converts to string the value of the given variable.
	 */
	private String valueToString(int index, boolean inFull) {
		String printedValue;
		switch (types[index]) {
			case 'B':

			printedValue = Byte.toString((byte) longValues[index]);
			break;
			case 'S':
			printedValue = Short.toString((short) longValues[index]);
			break;
			case 'I':
			printedValue = Integer.toString((int) longValues[index]);
			break;
			case 'J':
			printedValue = Long.toString(longValues[index]);
			break;
			case 'F':
			printedValue = Float.toString(floatValues[index]);
			break;
			case 'D':
			printedValue = Double.toString(doubleValues[index]);
			break;
			case 'C':
			printedValue = "'" + Character.toString((char) longValues[index]) + "'";
			break;
			case 'Z':
			printedValue = Boolean.toString(longValues[index] != 0);
			break;
			default:
			Object value = objectValues[index];
			printedValue = inFull? ObjectInspector.describe(value): ObjectInspector.summarize(value);

		}
		return printedValue;
	}

	/**
	 * Looks up the object referred to by the given path,
	 * and reports all its fields if any.
	 */
	private void fetchFields(String path, List resultNames, List resultValues, ArrayList resultKinds) {
		String[] chain = splitPath(path);
		if (chain.length == 0) {
			return;
		}
		Object value = null;
		for (int index = frameBase; index <= top; ++index) {
			String name = names[index];
			if (chain[0].equals(name)) {
				if (types[index] == 'L') {
					value = objectValues[index];
				}
				break;
			}
		}
		if (value == null) {
			return;
		}
		for (int index = 1; index < chain.length; ++index) {
			value = ObjectInspector.getField(value, chain[index]);
			if (value == null) {
				return;
			}
		}
		ObjectInspector.addFields(value, resultNames, resultValues, resultKinds);
	}

	/**
	 * Splits the given field path at its dot components, preserving any
	 * array suffixes.
	 */
	private String[] splitPath(String path) {
		String[] parts = path.split("\\.|\\[");
		String[] names = new String[parts.length];
		for (int i = 0; i < parts.length; ++i) {
			String part = parts[i];
			if (part.endsWith("]")) {
				names[i] = "[" + part;
			} else {
				names[i] = part;
			}
		}
		return names;
	}

	private void maybeReport(int lineNumber) {
		if (LogcatMonitor.beginBreak(this)) {
			reportFrame(lineNumber);
		}
		LogcatMonitor.endBreak();
	}

	/**
	 * Sets the value of "this" in the current frame.
	 */
	public final void setThis(Object value) {
		int index = frameBase + 0;
		if (index > top) {
			top = index;
		}
		if (index >= names.length) {
			growArrays();
		}
		types[index] = 'L';
		names[index] = "this";
		objectValues[index] = value;
	}

	/**
	 * Enlarges the value and name arrays of this value stack.
	 */
	private void growArrays() {

		String[] arrayClone = new String[names.length * 2];
		System.arraycopy(names, 0, arrayClone, 0, names.length);
		names = arrayClone;

		char[] typeClone = new char[types.length * 2];
		System.arraycopy(types, 0, typeClone, 0, types.length);
		types = typeClone;
		Object[] objectClone = new Object[objectValues.length * 2];

		System.arraycopy(objectValues, 0, objectClone, 0, objectValues.length);
		objectValues = objectClone;
		long[] longClone = new long[longValues.length * 2];
		System.arraycopy(longValues, 0, longClone, 0, longValues.length);
		longValues = longClone;

		float[] floatClone = new float[floatValues.length * 2];
		System.arraycopy(floatValues, 0, floatClone, 0, floatValues.length);
		floatValues = floatClone;
		double[] doubleClone = new double[doubleValues.length * 2];
		System.arraycopy(doubleValues, 0, doubleClone, 0, doubleValues.length);
		doubleValues = doubleClone;
	}

	/**
	 * Set a value for the given parameter.
	 */
	public final void pushByte(int param, byte value) {
		int index = frameBase + param;
		if (index > top) {
			top = index;
		}
		if (index >= names.length) {
			growArrays();
		}
		longValues[index] = value;
	}

	/**
	 * Set a value for the given parameter.
	 */
	public final void pushInt(int param, int value) {
		int index = frameBase + param;
		if (index > top) {
			top = index;
		}

		if (index >= names.length) {
			growArrays();
		}
		longValues[index] = value;
	}

	/**
	 * Set a value for the given parameter.
	 */
	public final void pushObject(int param, Object value) {
		int index = frameBase + param;
		if (index > top) {
			top = index;
		}
		if (index >= names.length) {
			growArrays();
		}
		objectValues[index] = value;
	}

	/**
	 * Set a value for the given parameter.
	 */
	public final void pushBoolean(int param, boolean value) {
		int index = frameBase + param;
		if (index > top) {
			top = index;
		}
		if (index >= names.length) {
			growArrays();
		}
		longValues[index] = value ? 1L : 0L;
	}

	/**
	 * Opens a new frame for the method with the given id.
	 */
	public final void enterFrame(long frameId) {

		frameIds[depth] = this.frameId;
		if (frameId != this.frameId) {
			this.frameId = frameId;
			flags = LogcatMonitor.getBreakpoints(frameId);
			if (flags == null) {
				flags = NO_FLAGS;
			}
		}

		savedBases[depth] = frameBase;
		frameBase = top + 1;
		++depth;

		if (depth == stopMarker) {
			stopDepth = -1;
			stopMarker = -1;
		}
		if (depth >= frameIds.length) {
			growFrameArrays();
		}
	}

	static private boolean[] NO_FLAGS = new boolean[0];
	/** Frame bases of the calling frames. */
	private int[] savedBases = new int[10000];

	/** Method ids of the calling frames. */
	private long[] frameIds = new long[10000];

	/**
	 * Enlarges the per-frame arrays.
	 */
	private void growFrameArrays() {
		int[] baseClone = new int[savedBases.length * 2];
		System.arraycopy(savedBases, 0, baseClone, 0, savedBases.length);
		savedBases = baseClone;
		long[] idClone = new long[frameIds.length * 2];
		System.arraycopy(frameIds, 0, idClone, 0, frameIds.length);
		frameIds = idClone;
	}

	/**
	 * Stops at the next line in a calling frame.
	 */
	public void stepOut() {
		stopDepth = depth - 1;
		stopMarker = depth;
	}

	/**
	 * Clears the current frame and returns to the frame of the caller.
	 */
	public final void popFrame() {
		for (int index = frameBase; index <= top; ++index) {
			names[index] = null;

			objectValues[index] = null;
		}
		--this.depth;
		top = frameBase - 1;
		frameBase = savedBases[depth];
		long callerId = frameIds[depth];
		if (callerId != frameId) {
			frameId = callerId;
			flags = LogcatMonitor.getBreakpoints(callerId);
			if (flags == null) {
				flags = NO_FLAGS;
			}
		}
	}

	/**
	 * Reports the value at the given path and its fields.
	 */
	public void sendVariables(String path) {
		ArrayList variableNames = new ArrayList();
		ArrayList variableValues = new ArrayList();
		ArrayList variableKinds = new ArrayList();

		evaluatePath(path, variableNames, variableValues, variableKinds);
		fetchFields(path, variableNames, variableValues, variableKinds);

		DebugReporter.sendFields(LogcatMonitor.getReportTarget(), path, variableNames, variableValues, variableKinds);
	}

	/**
	 * Set a value for the given local variable.
	 */
	public final void declareInt(String name, int param) {
		int index = frameBase + param;
		if (index > top) {
			top = index;
		}
		if (index >= names.length) {
			growArrays();
		}
		types[index] = 'I';
		names[index] = name;
		longValues[index] = 0;
	}

	/**
	 * Stops at the next line on the same or a calling frame.
	 */
	public void stepOver() {
		stopDepth = depth;
		stopMarker = depth;
	}

	/**
	 * Set a value for the given local variable.
	 */
	public final void declareByte(String name, int param) {
		int index = frameBase + param;
		if (index > top) {
			top = index;
		}
		if (index >= names.length) {
			growArrays();
		}
		types[index] = 'B';
		names[index] = name;
		longValues[index] = 0;
	}

	/**
	 * Set a value for the given local variable.
	 */
	public final void declareBoolean(String name, int param) {
		int index = frameBase + param;
		if (index > top) {
			top = index;
		}
		if (index >= names.length) {
			growArrays();
		}
		types[index] = 'Z';
		names[index] = name;
		longValues[index] = 0;
	}

	/**
	 * Stops at the next line, also within a called method.
	 */
	public void stepInto() {
		stopDepth = depth + 1;
		stopMarker = depth;
	}

	/**
	 * Set a value for the given local variable.
	 */
	public final void declareObject(String name, int param) {
		int index = frameBase + param;
		if (index > top) {
			top = index;
		}
		if (index >= names.length) {
			growArrays();
		}
		types[index] = 'L';
		names[index] = name;

		objectValues[index] = null;

	}

}
