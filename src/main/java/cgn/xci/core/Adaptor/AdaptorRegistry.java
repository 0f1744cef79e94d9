/*
 * Keeps one process-wide table of adaptors keyed by id and runs connection checks over it. The
 * single instance starts a daemon timer that, from 90 seconds on, visits every adaptor each 32
 * seconds; refreshAllAdaptor instead schedules one check of all adaptors 5 seconds later. Each
 * access to the table locks on the map.
 */
package cgn.xci.core.Adaptor;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class AdaptorRegistry {

	HashMap<Integer, Adaptor>	map	= new HashMap<Integer, Adaptor>();

	private static Logger		logger				= Logger.getLogger(AdaptorRegistry.class);
	private static Timer checkTimer = null;
	private static Timer refreshTimer = null;
	private static boolean connectionCheckInProgress = false;
	
	protected AdaptorRegistry() {
		checkTimer = new Timer("TimerCheckAdaptors", true);
		checkTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				checkIsReceivedAnything();
			}
		}, 90000, 32000);
	}
	
	/**
	 * An active adaptor only has its flag cleared, so it is probed once it stays silent for a full
	 * period: activity at 100 s is cleared by the 122 s pass, and if nothing follows, the 154 s
	 * pass probes it.
	 */
	private synchronized void checkIsReceivedAnything() {
		synchronized(map) {
			for(Adaptor a : map.values()) {
				if(!a.getIsHappenedAnything()) {
					a.checkConnectionStatus();
				} else {
					a.setIsHappenedAnything(false);
				}
			}			
		}
	}
	
	private static class SingletonHolder {
		private static final AdaptorRegistry INSTANCE = new AdaptorRegistry();
	}

	public static AdaptorRegistry getInstance() {
		return SingletonHolder.INSTANCE;
	}
		
	public synchronized void registerAdaptor(Adaptor adaptor) {
		int id = adaptor.getId();
		synchronized(map) {
			logger.debug("registerAdaptor(): adaptor registered");
			map.put(id, adaptor);
		}
	}
	
	/**
	 * The static flag stays set until doRefreshAllAdaptor finishes, so further calls in the
	 * 5-second window schedule nothing; each accepted call creates its own timer.
	 */
	public synchronized void refreshAllAdaptor(){
		if(!connectionCheckInProgress) {
			connectionCheckInProgress = true;
			refreshTimer = new Timer("RefreshAdaptorsTimer", true);
			refreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					doRefreshAllAdaptor();
				}
			}, 5000);
		}
	}
	
	public synchronized void doRefreshAllAdaptor(){
		synchronized(map) {
			for(Adaptor adaptor : map.values()) {
				adaptor.checkConnectionStatus();
			}
		}
		// Clearing the flag after the loop lets the next refreshAllAdaptor schedule again; a
		// direct call to this method clears it too.
		connectionCheckInProgress = false;
	}
	
	/**
	 * Locks only the map, not the registry, and returns null for an id that is not registered.
	 */
	public Adaptor getById(int id) {
		Adaptor rv;
		synchronized(map) {
			rv = map.get(id);
		}
		return rv;
	}
	
	public synchronized void stopAll(){
		synchronized(map) {
			for(Adaptor a:map.values()){
				a.stopSmoothly();
			}
		}
	}
	
	public void removeAdaptor(Adaptor adaptor) {
		synchronized(map) {
			map.remove(adaptor.getId());
		}
	}

}
