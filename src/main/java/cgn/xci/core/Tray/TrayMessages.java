/*
 * Stores pending tray messages in a HashMap keyed by unpredictable id hashes, guarding every
 * access with the map's lock. A CheckExpired task, scheduled at construction, removes entries
 * older than the configured expiration time. Each id combines a counter with a 160-bit
 * SecureRandom nonce, hashed through Util.SHA1.
 */
package cgn.xci.core.Tray;

import cgn.xci.core.Util;
import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class TrayMessages {
	private static Logger logger = Logger.getLogger(TrayMessages.class);

	class CheckExpired implements Runnable {
		public void run() {
			logger.debug("CheckExpired.run(): checking for expired tray messages");
			long et = XciConfig.getInstance().getTrayMessageExpirationTime();
			long ct = System.currentTimeMillis();
		
			synchronized(pendingMessages) {
				Set<Map.Entry<String, PendingMessage>> set = pendingMessages.entrySet();
				Iterator<Map.Entry<String, PendingMessage>> it = set.iterator();
				while(it.hasNext()) {
					Map.Entry<String, PendingMessage> me = it.next();
					PendingMessage pm = me.getValue();
					// Example: with et=60000, sendTime=1000 and ct=61001, 61000 < 61001, so the
					// entry is dropped.
					if(pm.sendTime + et < ct) {
						logger.warn("CheckExpired.run(): message expired: " + pm.message);
						// Removing through the iterator avoids a ConcurrentModificationException
						// during the scan.
						it.remove();
					}
				}
			}
		}
	}

	private CheckExpired expiredTask = null;
	
	public TrayMessages() {
		expiredTask = new CheckExpired();
		// The configured check interval is divided by 1000 using integer division before
		// scheduling.
		XciController.scheduleScheduledTask(expiredTask, XciConfig.getInstance().getTrayMessageExpirationCheck() / 1000, true);
	}
	
	private long messageId = 1;
	private final Object idSync = new Object();
	
	private long getNextMessageId() {
		long messageId;
		synchronized(idSync) {
			this.messageId++;
			// The counter is incremented before it is read, so the first id is 2. It wraps to 0
			// when it reaches Long.MAX_VALUE.
			if(this.messageId == Long.MAX_VALUE) {
				this.messageId = 0;
			}
			messageId = this.messageId;
		}
		
		return messageId;
	}
	
	private final SecureRandom idRandom = new SecureRandom();
	
	public String getNextIdHash() {
		long id = getNextMessageId();
		byte[] nonce = new byte[20];
		idRandom.nextBytes(nonce);
		// The nonce is read as unsigned and printed in hex, so ids stay distinct even if the
		// counter wraps.
		return Util.SHA1("XCIMsg" + id + new BigInteger(1, nonce).toString(16) + "TrayID");
	}
	
	private final Map<String, PendingMessage> pendingMessages = new HashMap<String, PendingMessage>(); 
	
	public void addPendingMessage(String hash, PendingMessage pm) {
		synchronized(pendingMessages) {
			// Putting an existing hash replaces its earlier entry.
			pendingMessages.put(hash, pm);
		}
	}
	
	public PendingMessage removePendingMessage(String hash) {
		PendingMessage message;
		synchronized(pendingMessages) {
			message = pendingMessages.remove(hash);
		}
		
		return message;
	}
}
