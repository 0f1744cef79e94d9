package cgn.xci.core.Timer;

import cgn.xci.core.Msg.XciMessagable;

import java.util.Date;

/**
 * A one-shot or repeating deadline that notifies its owner. Creating a Timer does not queue it; it
 * must be passed to TimerQueue.add.
 */
public class Timer {
	
	/**
	 * Delay of this timer in ms.
	 */
	private final int delay;
	
	/**
	 * Should this timer be repeated?
	 */
	private boolean repeating;
	
	/**
	 * The owner of this timer. This object will receive the TimerMessage when
	 * the timer expires.
	 */
	private final XciMessagable owner;
	
	/**
	 * The time that this timer last set out.
	 */
	private long lastTime;
	
	/**
	 * The time that this timer will expire.
	 */
	private long expires;
	
	/**
	 * The deadline starts counting at construction, so a timer added to the queue later has less
	 * than delay ms left.
	 */
	public Timer(XciMessagable owner, int delay) {
		this.owner = owner;
		this.delay = delay;
		reSchedule();
	}

	public int getDelay() {
		return delay;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	public XciMessagable getOwner() {
		return owner;
	}
	
	public long getExpires() {
		return expires;
	}

	/**
	 * Reschedules this timer to expire <code>delay</code> ms from now.
	 */
	public void reSchedule() {
		lastTime = new Date().getTime();
		expires = lastTime + delay;
	}

	public String toString() {
		return "Timer: [delay: " + delay + 
			" repeating: " + repeating +
			" owner: " + owner.toString() + "]";
	}
}
