package cgn.xci.core.Adaptor;

import cgn.xci.core.Asn1.Csta3.CstaMessage;

import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Class to generate and manage CSTA invoke ids.
 */
public class InvokeIdRegistry {
	
	private static Logger logger = Logger.getLogger(InvokeIdRegistry.class);
	private int nextId = 1;		// Next id to grant
	private HashSet<Integer> set = new HashSet<Integer>(); // Set of ids in use
	private static final int MAX_ID = 9998;
	
	/**
	 * Get the next free invoke id. Mark it as used
	 * @return Next available invoke id.
	 * It is up to the caller to free it after use.
	 */
	public int getNext() {
		logger.debug("getNext()");
		int id;
		synchronized (set) {
			logger.debug("getNext(): starting locked part");
			// The search starts after the last id granted, so freed ids are not reused at once.
			id = nextId;
			// The id just before the start, going round 1..9997.
			int last = nextId == 1 ? MAX_ID - 1 : nextId - 1;
			boolean isUsed = set.contains(id);
			while (isUsed) {
				id++;
				// Ids stay in 1..9997 and wrap back to 1.
				if (id >= MAX_ID) {
					id = 1;
				}
				isUsed = set.contains(id);
				// Coming back round to the id just before the start means every id has been tried.
				if (id != last) {
					continue;
				}
				logger.error("Run out of invokeids! Set size: " + set.size());
				// Instead of b0rking out on the user, return -1
				break;
			}
			// The test runs outside the loop too, so -1 is returned whenever the chosen id is the
			// one just before the start.
			if (id == last) {
				logger.debug("getNext(): INVALID_INVOKEID");
				return CstaMessage.INVALID_INVOKEID;
			}
			nextId = id + 1;
			if (nextId >= MAX_ID) {
				nextId = 1;
			}
			set.add(id);
		}
		logger.debug("Found available invokeid: " + id);
		return id;
	}
	
	/**
	 *
	 * @param id
	 * id to free
	 */
	public void free(int id) {
		boolean ok = false;
		synchronized (set) {
			ok = set.remove(id);
		}
		// Freeing an id that was never granted, or freeing it twice, only logs an error.
		if (!ok) {
			logger.error("Freed not used id: " + id);
		} else {
			logger.debug("Freed id: " + id);
		}
	}
	
	public void clear() {
		synchronized (this.set) {
			logger.debug("clear() in locked part");
			this.set.clear();
		}
	}

}
