package app.debugger;

/**
 * Thread-local container for the current ValueStack
 * of a thread.
 */
public class ThreadLocalValueStack extends ThreadLocal {

	@Override
	protected Object initialValue() {
		return this.createStack();
	}

	/**
	 * Creates the value stack of a thread.
	 */
	protected ValueStack createStack() {
		return new ValueStack();
	}
}
