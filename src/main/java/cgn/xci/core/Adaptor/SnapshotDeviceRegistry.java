/*
 * Maps invoke ids to the destination that should receive snapshot device results, with each access
 * locked on the map.
 */
package cgn.xci.core.Adaptor;

import cgn.xci.core.Msg.XciMessagable;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Manages association between snapshotDeviceRequests and invokeIds.
 */

public class SnapshotDeviceRegistry {
	
	private static Logger logger = Logger.getLogger(SnapshotDeviceRegistry.class);
	HashMap<Integer, XciMessagable> map = new HashMap<Integer, XciMessagable>();

	
	public SnapshotDeviceRegistry() {	}

	// invokeid is the invokeid from the cstamessage, destination is the snapshotdevice
	public void registerId(int id, XciMessagable destination) {
		synchronized (map) {
			logger.debug("registerId(): locked part");
			// Registering an id that is already present replaces its destination.
			map.put(id, destination);
		}
	}

	public void removeId(int id) {
		synchronized (map) {
			logger.debug("removeId(): locked part");
			// Removing an id that is not present leaves the map unchanged.
			map.remove(id);
		}
	}
	
	public XciMessagable getById(int id) {
		XciMessagable rv;
		synchronized( map) {
			logger.debug("getById(): locked part");
			// Returns null when no destination is registered for the id.
			rv = map.get(id);
		}
		return rv;
	}
	
	@Override
	public String toString() {
		int mapSize;
		synchronized(map) {
			// The size is read under the lock so it reflects a consistent moment.
			mapSize = map.size();
		}
		return "SnapshotDeviceRegistry: [snapshots in the map: " + mapSize + "]";
	}

}
