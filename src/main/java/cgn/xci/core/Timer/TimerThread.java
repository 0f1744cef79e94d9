package cgn.xci.core.Timer;

/**
 * Holds a shared {@link java.util.Timer} instance.
 */
public class TimerThread {

	/**
	 * Created on first getTimer call. All its tasks share one thread, so a slow task delays the
	 * rest.
	 */
	private static class SingletonHolder { 
		private static final java.util.Timer INSTANCE = new java.util.Timer();
	}

	public static java.util.Timer getTimer() {
		return SingletonHolder.INSTANCE;
	}
}
