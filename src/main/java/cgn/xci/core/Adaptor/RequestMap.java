/*
 * Remembers outstanding requests under the invoke id of their CSTA message so a response can be
 * matched back to its request. Each access locks on the map.
 */
package cgn.xci.core.Adaptor;

import cgn.xci.core.Msg.XciCstaMessage;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Manages association between outstanding requests and invokeIds.
 *
 */
public class RequestMap {
	
	private static Logger logger = Logger.getLogger(RequestMap.class);
	
	private HashMap<Integer, XciCstaMessage> requests = new HashMap<Integer, XciCstaMessage>();
	
	public RequestMap() {	}
	
	public void add(XciCstaMessage msg) {
		if (msg == null) {
			logger.error("called with null");
			return;
		}
		synchronized (requests) {
			logger.debug("add(): locked part");
			// A second request with the same invoke id replaces the first one.
			requests.put(msg.getCstaMessage().getInvokeId(), msg);
		}
	}
	
	public XciCstaMessage remove(int invokeId) {
		logger.debug("remove()");
		XciCstaMessage msg;
		synchronized (requests) {
			msg = requests.remove(invokeId);
		}
		if (msg != null) {
			logger.debug("remove(): removed invokeId " + invokeId);
			if (logger.isDebugEnabled()) {
				logger.debug("Found message for invokeid="
						+ invokeId + " csta: " + msg.toString());
			}
		} else {
			// An unknown or already removed id returns null, so each stored request is matched by
			// at most one response.
			logger.error("No message for invoke id! id=" + invokeId);
		}
		return msg;
	}

	public void clear() {
		synchronized (requests) {
			logger.debug("clear(): clearing requests");
			requests.clear();
		}
	}
	
}
