package cgn.xci.core.Dispatcher;

import cgn.xci.core.Device.Device;
import cgn.xci.core.Msg.XciCstaMessage;
import cgn.xci.core.Msg.XciMessagable;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Worker that takes CSTA messages from a shared queue and hands each to its owner.
 */
public class CstaProcessorThread extends Thread {
	final private LinkedList<XciCstaMessage>	messageQ;
	private static Logger						logger		= Logger.getLogger(CstaProcessorThread.class);
	private static int							idCounter	= 0;
	private volatile boolean					isRunning;

	/**
	 * Get the next id. Synchronized.
	 * 
	 * @return next id.
	 */
	protected synchronized static int getNextId() {
		idCounter++;
		return idCounter;
	}

	public CstaProcessorThread(LinkedList<XciCstaMessage> messageQ) {
		logger.debug("CstaProcessorThread()");
		this.messageQ = messageQ;
		isRunning = true;
		setName("CstaProcessorThread-" + getNextId());
	}

	/**
	 * Makes the thread to stop smoothly. The last message will be processed, but then it is going to stop.
	 */
	public void stopSmoothly() {
		isRunning = false;
		synchronized (messageQ) {
			messageQ.notifyAll();
		}
	}

	@Override
	public void run() {
		// This loop is here in case an un-caught exception halts the thread.
		while ( isRunning ) {
			try {
				realRun();
			} catch ( Throwable t ) {
				logger.error("run(): exception realRun():", t);
			}
		}
	}

	public void realRun() {
		logger.debug("realRun().");
		while ( isRunning ) {
			Device device = null;
			XciCstaMessage message;
			XciMessagable destination;
			synchronized (messageQ) {
				// The loop re-checks emptiness, since another worker may take the message after
				// notify.
				while ( isRunning && messageQ.isEmpty() ) {
					try {
						logger.debug("run(): waiting for next message");
						messageQ.wait();
					} catch ( InterruptedException ex ) {
						logger.error("run(): interrupted!");
					}
				}
				if ( !isRunning )
					return;

				message = messageQ.removeFirst();
				if ( logger.isDebugEnabled() )
					logger.debug("run(): next message is: " + message.toString());
				destination = message.getOwner();

				// lock the device's CSTA handling while it processes the message
				if ( destination != null && destination.getClass() == Device.class ) {
					logger.debug("run(): message owner (destination) is a device ");
					device = (Device) destination;
					if ( logger.isDebugEnabled() )
						logger.debug("run(): device's number (if device is not null) is '" + ( device == null ? "null" : device.getCanonical() ) + "'");
				}
			}
			if ( device != null ) {
				// Locked after the queue monitor is released, so a busy device does not stall
				// the other workers and producers.
				device.lockCsta();
				logger.debug("run(): sending message to device '" + device.getCanonical() + "'");

				try {
					device.handleXciMessage(message);
				} catch ( Throwable t ) {
					logger.error("run(): exception in device.handleXciMessage():", t);
				}

				// Released even when handling throws, since the exception is caught above.
				device.releaseCsta();
			} else if ( destination != null ) {
				logger.debug("run(): sending message to a non-device object.");
				try {
					destination.handleXciMessage(message);
				} catch ( Throwable t ) {
					logger.error("run(): exception in destination.handleXciMessage():", t);
				}
			} else
				logger.error("run(): can't find destination for: " + message);
		}
	}
}
