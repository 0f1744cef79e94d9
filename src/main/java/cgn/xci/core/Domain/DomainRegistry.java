/*
 * Keeps domains keyed by their id in one shared instance, guarding the map with locks on the map
 * itself. Registering a second domain with the same id replaces the first.
 */
package cgn.xci.core.Domain;

import cgn.xci.core.Adaptor.Adaptor;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * The DomainRegistry stores domains by their domain_ids. Access to the map
 * is synchronized. The DomainRegistry is a singleton.
 *
 */
public class DomainRegistry {
    private static Logger logger = Logger.getLogger(DomainRegistry.class);

    HashMap<Integer, Domain> map;

    protected DomainRegistry() {
        logger.debug("DomainRegistry()");
        // construct map
        map = new HashMap<>();
    }

    /**
     * The holder class is set up only on the first getInstance call, and Java class initialization
     * creates the instance once even across threads.
     */
    private static class SingletonHolder {
        private static final DomainRegistry INSTANCE = new DomainRegistry();
    }

    public static DomainRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void registerDomain(Domain domain) {
        int id = domain.getId();
        synchronized (this.map) {
            // Readers and removers lock only the map, not the registry, so this map lock is what
            // keeps them consistent.
            this.map.put(id, domain);
        }
    }

    public Domain getById(int id) {
        Domain rv;
        synchronized (this.map) {
            // Yields null when no domain has that id.
            rv = this.map.get(id);
        }
        return rv;
    }

    @Override
    public String toString() {
        int mapSize;
        synchronized (this.map) {
            mapSize = this.map.size();
        }
        return "DomainRegistry: [domains in the map: " + mapSize + "]";
    }

    /**
     *
     * @param domain Domain
     * @return Domain
     */
    public Domain removeDomain(Domain domain) {
        // Detaches the domain from each adaptor it lists before dropping its map entry.
        for (Adaptor a : domain.getAdaptors()) {
            a.removeDomain(domain);
        }
        synchronized (this.map) {
            // Returns the removed domain, or null if none was registered under its id.
            return this.map.remove(domain.getId());
        }
    }
}
