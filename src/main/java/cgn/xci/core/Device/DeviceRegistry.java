/*
 * Process-wide registry that finds devices by canonical string, by adaptor plus PBX-format value,
 * by device id, by adaptor plus IO cross-reference id, and by monitor cross-reference id. Each map
 * is guarded by locking on the map itself, so a lookup in one map never waits on another map.
 * registerDevice fills the first three maps, while the IO and monitor cross-reference entries are
 * added separately as those ids become known. removeDevice takes a device out of four maps, out of
 * its domain and stops its pinger. The update methods rebuild devices by removing each one and
 * registering a fresh copy.
 */
package cgn.xci.core.Device;

import cgn.xci.core.Adaptor.Adaptor;
import cgn.xci.core.Domain.Domain;
import cgn.xci.core.Msg.AdaptorPbxFormatPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DeviceRegistry {
	private static Logger logger = Logger.getLogger(DeviceRegistry.class);

	/**
	 * Each map holds one device per key, and registering a key again replaces the earlier device.
	 */
	private final HashMap<String,Device> canonicalMap;
	private final HashMap<AdaptorPbxFormatPair,Device> adaptorPbxFormatPairMap;
	private final HashMap<AdaptorIoCrossRefIdPair,Device> ioCrossRefIdMap;
	private final HashMap<Integer,Device> deviceIdMap;
	private final HashMap<String, Device> monitorCrossRefIdMap;

	// Singleton
	protected DeviceRegistry() {
		logger.debug("DeviceRegistry()");
		canonicalMap = new HashMap<String, Device>();
		adaptorPbxFormatPairMap = new HashMap<AdaptorPbxFormatPair, Device>();
		ioCrossRefIdMap = new HashMap<AdaptorIoCrossRefIdPair, Device>();
		deviceIdMap = new HashMap<Integer, Device>();
		monitorCrossRefIdMap = new HashMap<String, Device>();
	}

	/**
	 * Holder-class idiom: the instance is built when getInstance first loads this class, and class
	 * initialization makes that thread-safe without explicit locking.
	 */
	private static class SingletonHolder {
		private static final DeviceRegistry INSTANCE = new DeviceRegistry();
	}

	public static DeviceRegistry getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The three puts take separate locks, so another thread can briefly see the device in one map
	 * but not yet in the next.
	 */
	public void registerDevice(Device device) {
		String canonical = device.getCanonical();
		if (logger.isDebugEnabled()) 
			logger.debug("registerDevice(): device: " + device.toString());
		synchronized (canonicalMap) {
			canonicalMap.put(canonical, device);
		}
		AdaptorPbxFormatPair ae = new AdaptorPbxFormatPair(device.getAdaptorId(), 
				device.getPbxFormat());
		logger.debug("registerDevice(): adding to adaptorPbxFormatPairMap ");

		synchronized (adaptorPbxFormatPairMap) {
			adaptorPbxFormatPairMap.put(ae, device);
		}
		int deviceId = device.getId();
		logger.debug("registerDevice(): adding to deviceIdMap ");
		synchronized (deviceIdMap) {
			deviceIdMap.put(deviceId, device);
		}
	}

	public Device getByCanonical(String canonical) {
		Device rv;
		logger.debug("getByCanonical(): number: " + canonical);

		synchronized (canonicalMap) {
			rv = canonicalMap.get(canonical);
		}
		return rv;
	}

	public Device getByAdaptorPbxFormatPair(AdaptorPbxFormatPair p) {
		Device rv;
		if (logger.isDebugEnabled())
			logger.debug("getByAdaptorPbxFormatPair(): number: " + p.toString());

		synchronized (adaptorPbxFormatPairMap) {
			rv = adaptorPbxFormatPairMap.get(p);
		}
		return rv;
	}

	public Device getByDeviceId(int deviceId) {
		Device rv;
		logger.debug("getByDeviceId(): devideId: " + deviceId);

		synchronized (deviceIdMap) {
			rv = deviceIdMap.get(deviceId);
		}
		return rv;
	}

	public void  registerDeviceByIoCrossRefId(AdaptorIoCrossRefIdPair ioCrossPair, Device device) {
		if (logger.isDebugEnabled()) 
			logger.debug("registerDeviceByIoCrossRefId(): AdaptorIoCrossRefIdPair: " + ioCrossPair + ", device: " + device.toString());
		
		synchronized (ioCrossRefIdMap) {
			ioCrossRefIdMap.put(ioCrossPair, device);
		}
	}

	public Device getByIoCrossRefId(AdaptorIoCrossRefIdPair ioCrossPair) {
		logger.debug("getByIoCrossRefId(): ioCrossPair: " + ioCrossPair);

		Device rv;
		synchronized (ioCrossRefIdMap) {
			rv = ioCrossRefIdMap.get(ioCrossPair);
		}
		return rv;
	}

	public void removeDeviceByIoCrossRefId(AdaptorIoCrossRefIdPair ioCrossPair) {
		logger.debug("removeDeviceByIoCrossRefId(): ioCrossPair: " + ioCrossPair);
		
		synchronized (ioCrossRefIdMap) {
			ioCrossRefIdMap.remove(ioCrossPair);
		}
	}

	public void stopAllDevices() {
		// closeApp runs on each device while the deviceIdMap lock is held, and the devices stay
		// registered.
		synchronized (deviceIdMap) {
			logger.debug("stopAllDevices()");

			Iterator<Device> i = deviceIdMap.values().iterator();
			while (i.hasNext()) {
				Device device = i.next();
				device.closeApp();
			}
		}
	}

	/**
	 * add device with tray config to list
	 * @param list
	 */
	public void addDevicesWithTray(List<Device> list) {
		// Picks devices with a tray IP and a nonzero tray port. For each add it takes the list
		// lock inside the deviceIdMap lock and wakes one thread waiting on the list.
		Device d;
		synchronized (deviceIdMap) {
			Iterator<Device> i = deviceIdMap.values().iterator();
			while (i.hasNext()) {
				d = i.next();
				if (d != null) {
					if (d.getTrayIp() != null && d.getTrayPort() != 0) {
						synchronized (list) {
							list.add(d);
							list.notify();
						}
					}
				}
			}
		}
	}

	/**
	 * Removes a device from the registry (canonicalMap, adaptorPbxFormatPairMap, deviceIdMap, ioCrossRefIdMap and device specific domain)
	 * @param device
	 */
	public Device removeDevice(Device device) {
		if (device == null)
			return null;
		
		// Each map is searched by device id rather than by key, so the IO cross-reference entry is
		// found even though its pair is not known here.
		removeFromMap(device, deviceIdMap);
		removeFromMap(device, canonicalMap);
		removeFromMap(device, adaptorPbxFormatPairMap);
		removeFromMap(device, ioCrossRefIdMap);
		device.getDomain().removeDevice(device);
		device.killPingerTask();
		
		return device;
	}
	
	@SuppressWarnings("unchecked")
	private void removeFromMap(Device device, Map<?,Device> map) {
		synchronized (map) {
			if(map.containsValue(device)) {
				for(Object key : ((Map<Object, Device>)map).keySet()) {
					if(map.get(key).getId()==device.getId()) {
						map.remove(key);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Removes all devices for a domain and re-adds them after re-creating them.
	 * @param domain
	 */
	
	public void updateDevicesAtDomain(Domain domain) {
		// The domain's devices are copied first because removeDevice calls the domain's
		// removeDevice, which may change the collection being iterated.
		List<Device> devicesForModify = new ArrayList<Device>();
		
		for (Device device : domain.getDevices())
			devicesForModify.add(device);
		
		for (Device device : devicesForModify) {
			removeDevice(device);
			// Each device is replaced by a new Device built from the old one, which then goes
			// through registerDevice; the removed instance has already had its pinger task killed.
			registerDevice(new Device(device));	
		}
	}
	
	/**
	 * Removes all devices for an adaptor and re-adds them after re-creating them.
	 * 
	 * @param adaptorId
	 */
	public void updateDevicesAtAdaptor(int adaptorId) {
		List<Device> devicesForModify = new ArrayList<Device>();
		
		// The key set is read under the map lock, and devices are collected before any are
		// removed for the same reason as above.
		synchronized (adaptorPbxFormatPairMap) {
			for (AdaptorPbxFormatPair adaptorPbxFormatPair : adaptorPbxFormatPairMap.keySet()) {
				if (adaptorPbxFormatPair.getAdaptorId() == adaptorId)
					devicesForModify.add(adaptorPbxFormatPairMap.get(adaptorPbxFormatPair));
			}
		}
		
		for (Device device : devicesForModify) {
			removeDevice(device);
			registerDevice(new Device(device));	
		}
	}

	
	/**
	 * Removes all devices for specific domain.
	 * @param domain
	 */
	public void removeDevices(Domain domain) {
		// The snapshot is taken for the same reason as in updateDevicesAtDomain.
		List<Device> devicesForDelete = new ArrayList<Device>();
		
		for (Device device : domain.getDevices())
			devicesForDelete.add(device);
		
		for (Device device : devicesForDelete)
			removeDevice(device);
	}

	/**
	 * Removes all devices for a specific adaptor
	 * @param adaptor
	 */
	public void removeDevices(Adaptor adaptor) {
		
		List<Device> devicesForDelete = new ArrayList<Device>();
		
		// Same locked snapshot as in updateDevicesAtAdaptor; removal happens only after
		// collection.
		synchronized (adaptorPbxFormatPairMap) {
			for (AdaptorPbxFormatPair adaptorPbxFormatPair : adaptorPbxFormatPairMap.keySet()) {
				if (adaptorPbxFormatPair.getAdaptorId() == adaptor.getId())
					devicesForDelete.add(adaptorPbxFormatPairMap.get(adaptorPbxFormatPair));			
			}
		}
		
		for(Device device : devicesForDelete) {
			removeDevice(device);		
		}
		
	}

	/**
	 * Neither registerDevice nor removeDevice touches this map; entries are added here and dropped
	 * only through removeByMonitorCrossRefId.
	 */
	public void registerDeviceByMonitorCrossRefId(String monitorCrossRefId, Device device) {
		if (logger.isDebugEnabled()) 
			logger.debug("registerDeviceByMonitorCrossRefI(): monitorCrossRefId: " + monitorCrossRefId + ", device: " + device.toString());
		
		synchronized (monitorCrossRefIdMap) {
			monitorCrossRefIdMap.put(monitorCrossRefId, device);
		}
	}

	public Device getByMonitorCrossRefId(String monitorCrossRefId) {
		Device rv;
		
		logger.debug("getByMonitorCrossRefId(): monitorCrossRefId: " + monitorCrossRefId);

		synchronized (monitorCrossRefIdMap) {
			rv = monitorCrossRefIdMap.get(monitorCrossRefId);
		}
		return rv;
	}
	
	public void removeByMonitorCrossRefId(String monitorCrossRefId) {
		logger.debug("removeByMonitorCrossRefId: monitorCrossRefId: " + monitorCrossRefId);

		synchronized (monitorCrossRefIdMap) {
			monitorCrossRefIdMap.remove(monitorCrossRefId);
		}
	}
}
