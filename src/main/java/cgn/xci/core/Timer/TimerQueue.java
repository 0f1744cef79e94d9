/*
 * Keeps a single shared queue of Timer objects ordered by expiry time and fires them from a
 * background java.util.Timer that polls every 100 ms. Each expired timer is taken off the queue
 * under the queue lock, and its owner then gets a TimerMessage. Repeating timers are rescheduled
 * from the current time and queued again.
 */
package cgn.xci.core.Timer;

import cgn.xci.core.Msg.TimerMessage;

import java.util.Comparator;
import java.util.Date;
import java.util.PriorityQueue;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class TimerQueue {
	
	private static Logger logger = Logger.getLogger(TimerQueue.class);

	private static class SingletonHolder {
		private static final TimerQueue INSTANCE = new TimerQueue();
	}

	public static TimerQueue getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private PriorityQueue<Timer> timerQueue;
	
	private java.util.Timer timerThread;
	
	
	protected TimerQueue() {
		logger.debug("TimerQueue()");
		// The comparator puts the earliest getExpires() at the head, so peek() always shows the
		// next timer due.
		timerQueue = new PriorityQueue<Timer>(200, new Comparator<Timer>() {

			public int compare(Timer i, Timer j) {
				return Long.compare(i.getExpires(), j.getExpires());
			}
			
		});
		
        timerThread = new java.util.Timer();
        
        // Polling starts 100 ms after construction and repeats every 100 ms.
        timerThread.schedule(new CheckTimers(), 100, 100);
	}
		
	/**
	 * This task compares times in Timers
	 *
	 */
	private class CheckTimers extends TimerTask {
		public void run() {
			logger.debug("run()");
			while(true) {
				Timer t;
				synchronized(timerQueue) {
					t = timerQueue.peek();
					if(t == null) {
						break;
					}
					Date date = new Date();
					// The loop stops at the first timer not yet due, because every timer behind it
					// expires later.
					if(t.getExpires() > date.getTime()) {
						break;
					}
					timerQueue.poll();
				}
				// The owner is called after the lock is released, so other threads can add or
				// remove timers while a handler runs.
				TimerMessage message = new TimerMessage(t);
				t.getOwner().handleXciMessage(message);
				if(t.isRepeating()) {
					t.reSchedule();
					add(t);
				}
			} //while
			
		} //run
	} //CheckTimers
	
	public void add(Timer timer) {
		synchronized(timerQueue) {
			timerQueue.add(timer);
		}
	}
	
	public boolean remove(Timer timer) {
		synchronized(timerQueue) {
			return timerQueue.remove(timer);
		}
	}

}
