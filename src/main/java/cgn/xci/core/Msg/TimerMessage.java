/*
 * Carries a Timer as a TIMER_MESSAGE so it can travel as an XciMessage; toString needs a non-null
 * timer.
 */
package cgn.xci.core.Msg;

import cgn.xci.core.Timer.Timer;

public class TimerMessage extends XciMessage {
	private final Timer		timer;
	
	public TimerMessage(Timer timer) {
		super(messageType.TIMER_MESSAGE);
		this.timer = timer;
	}

	public Timer getTimer() {
		return timer;
	}

	@Override
	public String toString() {
		return "MessageLogger: [timer: " + timer.toString() + "]";
	}
}
