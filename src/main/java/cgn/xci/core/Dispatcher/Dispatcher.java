/*
 * Routes messages into two worker pools: CSTA messages go to a queue served by CstaProcessorThread
 * workers, application requests to a queue served by HttpRequesterThread workers. The single
 * instance is built on the first getInstance call, and its constructor starts the configured
 * number of threads for each pool, which wait on the queue monitors until work arrives.
 * handleXciMessage only enqueues and wakes one waiting worker, so callers never wait for
 * processing.
 */
package cgn.xci.core.Dispatcher;

import cgn.xci.core.Msg.AppReqMessage;
import cgn.xci.core.Msg.XciCstaMessage;
import cgn.xci.core.Msg.XciMessagable;
import cgn.xci.core.Msg.XciMessage;
import cgn.xci.core.XciController.XciConfig;

import java.net.URL;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

public class Dispatcher implements XciMessagable {

	private static Logger logger = Logger.getLogger(Dispatcher.class);

	/**
	 * The holder class is initialized on the first getInstance call, so the instance is built once
	 * under the JVM's class-initialization locking.
	 */
	private static class SingletonHolder {
		private static final Dispatcher INSTANCE = new Dispatcher();
	}

	public static Dispatcher getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Shared by every CSTA worker; its own monitor guards it and carries the wake-up signals.
	 */
	LinkedList<XciCstaMessage>	cstaQ = new LinkedList<XciCstaMessage>();
	LinkedList<CstaProcessorThread> cstaThreads = new LinkedList<CstaProcessorThread>();

	LinkedList<AppReqMessage>	httpQ = new LinkedList<AppReqMessage>();
	LinkedList<HttpRequesterThread> httpThreads = new LinkedList<HttpRequesterThread>();

	protected Dispatcher() {
		logger.debug("Dispatcher()");

		for (int i=0; i < XciConfig.getInstance().getCstaThreads(); i++) {
			CstaProcessorThread t = new CstaProcessorThread(cstaQ);
			cstaThreads.add(t);
			t.start();
		}
		if ( logger.isDebugEnabled() )
			logger.debug("Dispatcher(): CstaProcessorThreads initialized. Number of threads: " + XciConfig.getInstance().getCstaThreads());

		for (int i=0; i < XciConfig.getInstance().getHttpRequesterThreads(); i++) {
			HttpRequesterThread t = new HttpRequesterThread(httpQ);
			httpThreads.add(t);
			t.start();
		}
		if ( logger.isDebugEnabled() )
			logger.debug("Dispatcher(): HttpRequesterThreads initialized. Number of threads: " + XciConfig.getInstance().getHttpRequesterThreads());
	}

	@Override
	public void handleXciMessage(XciMessage message) {

		if ( logger.isDebugEnabled())
			logger.debug("handleXciMessage(): " + message.toString());

		// Messages of any other type are not queued.
		if ( message.getMessageType() == XciMessage.messageType.XCI_CSTA_MESSAGE ) {
			logger.debug("handleXciMessage(): CstaMessage");
			synchronized(cstaQ) {
				cstaQ.addLast((XciCstaMessage)message);
				// notify wakes a single waiting worker, which is enough since one message was
				// added.
				cstaQ.notify();
			}
		} else if ( message.getMessageType() == XciMessage.messageType.APPLICATION_REQUEST_MESSAGE ) {
			logger.debug("handleXciMessage(): Application request message");
			synchronized(httpQ) {
				httpQ.addLast((AppReqMessage)message);
				httpQ.notify();
			}
		}
	}

	/**
	 * Only configures log4j from the bundled properties file.
	 */
	public static void main(String[] args) {
		URL url = Loader.getResource("config/log4j.properties");
		PropertyConfigurator.configure(url.getFile());
	}

}
