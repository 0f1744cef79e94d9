package cgn.xci.core.Domain;

import cgn.xci.core.Adaptor.Adaptor;
import cgn.xci.core.Device.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p><i><b>Internal</b><br>
 *   Domain class consists of domain attributes - domain_id, name, country_code, nat_prefix, internat_prefix
 * outside_access, area_code, main_number, vnr. It also contains Lists of
 * Devices and Adaptors.
 * A Device is added to the domain's List&lt;Device&gt; by its addDevice method.</i></p>
 *
 */
public class Domain {
    private static Logger logger = Logger.getLogger(Domain.class);

    public int domain_id;
    public String name;
    public String country_code;
    public String nat_prefix;
    public String internat_prefix;
    public String outside_access;
    public String area_code;
    public String main_number;
    public String vnr;

    private List<Device> devices;
    private List<Adaptor> adaptors;
    /**
     * Domain Constructor. Devices List and Adaptors List are created in here.
     */
    public Domain(int domain_id, String name, String country_code, String nat_prefix, String internat_prefix, String outside_access, String area_code, String main_number, String vnr) {
        this.domain_id       = domain_id;
        this.name            = name;
        this.country_code    = country_code;
        this.nat_prefix      = nat_prefix;
        this.internat_prefix = internat_prefix;
        this.outside_access  = outside_access;
        this.area_code       = area_code;
        this.main_number     = main_number;
        this.vnr             = vnr;
        // The lists are synchronized per call. Code that iterates the lists returned by getDevices
        // or getAdaptors must hold the list's own lock.
        this.devices = Collections.synchronizedList(new ArrayList<Device>());
        this.adaptors = Collections.synchronizedList(new ArrayList<Adaptor>());
    }

    public int getId() {
        return domain_id;
    }

    public String getCountryCode() {
        return country_code;
    }

    public String getAreaCode() {
        return area_code;
    }

    public String getMainNumber() {
        return main_number;
    }

    public String getVnr() {
        return vnr;
    }

    /**
     * Returns domain canonical for given extension in the form
     * "+" + country code + "(" + area code + ")" + main number + "-" + extension
     *
     * @param extension String
     * @return String
     */
    public String extensionToCanonical(String extension) {
        return "+" + getCountryCode() + "(" + getAreaCode() + ")" + getMainNumber() + "-" + extension;
    }

    /**
     * Returns domain international format for given extension in the form
     * "+" + country code + area code + main number + extension
     *
     * @param extension String
     * @return String
     */
    public String extensionToInternational(String extension) {
        return "+" + getCountryCode() + getAreaCode() + getMainNumber() + extension;
    }

    /**
     * Returns PBX format for given extension, i.e. domain Vnr + extension
     *
     * @param extension String
     * @return String
     */
    public String extensionToPbxFormat(String extension) {
        return getVnr() + extension;
    }

    /**
     * Extracts the PBX number from a dial string: the part after '&lt;' up to
     * '!' or '&gt;', otherwise the part after 'N' up to '!' or the end.
     * Without '&lt;' and 'N' the input is returned unchanged.
     *
     * @param dialIn
     * @return dialOut, or null if '&gt;' is missing after '&lt;'
     */
    public static String sfrToPbxFormat(String dialIn) {
        // dialIn must not be null. Examples: "<1234>" gives "1234", "<12!34>" gives "12",
        // "N5678!9" gives "5678", and "<>" gives "".
        String dialOut;
        int brOpen = 0;
        int brClose = 0;
        int exclam = 0;

        // find <
        brOpen = dialIn.indexOf('<') + 1;
        int locN = dialIn.indexOf('N') + 1;

        if (brOpen > 0) {
            // get pos of >
            brClose = dialIn.indexOf('>');
            // Checks the first '>' only. Null is returned when '>' is missing (-1) or when the
            // first '>' comes before '<'.
            if (brClose < brOpen) {
                return null;
            }
            // get pos of !
            exclam = dialIn.indexOf('!');

            // is ! before < or after >
            if (exclam < brOpen || exclam > brClose) {
                dialOut = dialIn.substring(brOpen, brClose);
            } else {
                dialOut = dialIn.substring(brOpen, exclam);
            }

            // return result
            return dialOut;

        } else if (locN > 0) {

            // get pos of !
            exclam = dialIn.indexOf('!');

            // is ! after N
            if (exclam > locN) {
                dialOut = dialIn.substring(locN, exclam);
            } else {
                dialOut = dialIn.substring(locN);
            }

            // return result
            return dialOut;
        }
        return dialIn;
    }

    /**
     * Converts called canonical to dialable format which can be used by
     * operator. After removing "+", "(", ")", "-" and blanks:
     * <ul>
     * <li>called is inside the domain (country code, area code and main number
     * match): result is domain.vnr + called extension</li>
     * <li>only country code and area code match: result is
     * domain.outside_access + rest of called after area code</li>
     * <li>only country code matches: result is domain.outside_access +
     * domain.nat_prefix + rest of called after country code</li>
     * <li>country code does not match: result is domain.outside_access +
     * domain.internat_prefix + called</li>
     * </ul>
     *
     * @param canonical String
     * @return String
     */
    public String convertCanonicalToDialableCalledOutgoing(String canonical) {
        // Example with country 49, area 89, main 7000, vnr 8: "+49(89)7000-123" becomes
        // "49897000123", then "8123". An empty code matches any input, because startsWith("") is
        // true.
        if (canonical == null) {
            return null;
        }
        // remove leading +
        canonical = canonical.replaceAll("\\+", "");
        // remove ()-
        canonical = canonical.replaceAll("\\(", "");
        canonical = canonical.replaceAll("\\)", "");
        canonical = canonical.replaceAll("-", "");
        // remove whitespace
        canonical = canonical.replaceAll(" ", "");

        // check country code
        if (canonical.startsWith(this.country_code)) {
            // strip country code
            canonical = canonical.substring(this.country_code.length());
            // check area code
            if (canonical.startsWith(this.area_code)) {
                // strip area code
                canonical = canonical.substring(this.area_code.length());
                // check main_number
                if (canonical.startsWith(this.main_number)) {
                    // strip main number
                    canonical = canonical.substring(this.main_number.length());
                    // return domain.vnr + extension
                    return this.vnr + canonical;
                } else { // this "main number" is outside the domain
                    // return domain.outside_access + stripped_canonical
                    return this.outside_access + canonical;
                }
            } else { // this "area code" is outside the domain
                // return domain.outside_access + domain.nat_prefix + stripped_canonical
                return this.outside_access + this.nat_prefix + canonical;
            }
        } else { // this "country code" is outside the domain
            // return domain.outside_access + domain.internat_prefix + canonical
            return this.outside_access + this.internat_prefix + canonical;
        }
    }

    /**
     * Converts calling extension to international format
     *
     * Possible cases:
     * <ul>
     * <li>dialing = domain.vnr + extension: international format of the
     * extension in this domain</li>
     * <li>dialing = vnr of another domain of the given adaptor + extension:
     * international format of the extension in that domain</li>
     * <li>dialing = domain.outside_access + domain.internat_prefix + number:
     * "+" + number</li>
     * <li>dialing = domain.outside_access + domain.nat_prefix + number:
     * "+" + domain.country_code + number</li>
     * <li>dialing = domain.outside_access + number: "+" +
     * domain.country_code + domain.area_code + number</li>
     * </ul>
     *
     * @param adaptorId int
     * @param dialing String
     * @return String
     */
    public String convertDialingToInternational(int adaptorId, String dialing) {
        if (dialing == null) {
            return null;
        }
        // An empty outside_access matches every dialing, so such a domain always takes the outside
        // path below.
        if (!dialing.startsWith(this.outside_access)) {
            // With an empty vnr, every dialing would match the internal prefix anyway. The whole
            // string is treated as the extension.
            if (this.vnr.length() == 0) {
                return extensionToInternational(dialing);
            }
            if (dialing.startsWith(vnr)) { // this is internal call
                String ext = dialing.substring(this.vnr.length());
                return extensionToInternational(ext);
            } else {
                Adaptor adaptor = null;
                // Iterating a synchronizedList needs its lock held, or a concurrent add or remove
                // may break the loop.
                synchronized (adaptors) {
                    for (Adaptor tempAdaptor : adaptors) {
                        if (tempAdaptor.getId() == adaptorId) {
                            adaptor = tempAdaptor;
                            break;
                        }
                    }
                }
                if (adaptor == null) {
                    logger.error("Could not find adaptor for adaptorId: " + adaptorId);
                    return null;
                }
                // check whether one of adaptors domains matches
                List<Domain> domains = adaptor.getDomains();
                // The first domain whose vnr is a prefix wins, so the order of getDomains matters.
                // A domain with an empty vnr matches everything.
                for (Domain domain : domains) {
                    if (dialing.startsWith(domain.getVnr())) {
                        String ext = dialing.substring(domain.getVnr().length());
                        return domain.extensionToInternational(ext);
                    }
                }
                logger.warn("Can't find domain for dialing: " + dialing + ", domain:" + toString());

                return extensionToInternational(dialing);
            }
        }

        // Example with outside_access 0, internat_prefix 00 and nat_prefix 0: "000441234" becomes
        // "00441234", then "+441234". The international prefix is checked first because the
        // national prefix "0" is also a prefix of "00".
        String woOutside = dialing.substring(this.outside_access.length());
        if (woOutside.startsWith(this.internat_prefix)) {
            String res = woOutside.substring(this.internat_prefix.length());
            return "+" + res;
        }

        if (woOutside.startsWith(this.nat_prefix)) {
            String res = woOutside.substring(this.nat_prefix.length());
            return "+" + this.country_code + res;
        }
        // Example with country 49 and area 89: "01234" becomes "+49891234".
        return "+" + this.country_code + this.area_code + woOutside;
    }

    @Override
    public String toString() {
        return "Domain: ["
                + "domain_id: " + domain_id
                + " name: " + name
                + " country_code: " + country_code
                + "area_code: " + area_code
                + " main_number: " + main_number
                + " vnr: " + vnr + "]";
    }

    /**
     * Creates from canonical format country, area code and main number and
     * stores them in a tmp domain object
     *
     * @param canonical
     * @return tmp domain, or null if the input is not canonical
     */
    public static Domain createFromACanonical(String canonical) {
        // Expects '(' before ')' before '-', or substring throws. The -1 checks run before
        // charAt(0), so an empty string returns null instead of throwing. Example: "+49 (89)
        // 7000-12" gives country 49, area 89 and main 7000.
        int countryEnd = canonical.indexOf('(');
        int areaEnd = canonical.indexOf(')');
        int mainEnd = canonical.indexOf('-');
        if ((countryEnd == -1) || (areaEnd == -1) || (mainEnd == -1)
                || (canonical.charAt(0) != '+')) {
            logger.error("Not canonical! in: " + canonical);
            return null;
        }
        String country = canonical.substring(1, countryEnd).trim();
        String area = canonical.substring(countryEnd + 1, areaEnd).trim();
        String main = canonical.substring(areaEnd + 1, mainEnd).trim();
        // Only the three number parts are set. The id is always -1, so all such domains are equal
        // to each other under equals.
        return new Domain(-1, "tmp", country, "", "", "", area, main, "");
    }

    /**
     * Compares only country code, area code and main number
     *
     * @param obj
     * @return true if country code, area code and main number are equal
     */
    public boolean camEquals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        Domain test = (Domain) obj;
        // == covers the case where both values are null. equals covers non-null values. A null on
        // only one side is unequal.
        boolean ce = (this.country_code == test.getCountryCode())
                || (this.country_code != null && this.country_code.equals(test.getCountryCode()));
        boolean ae = (this.area_code == test.getAreaCode()) || (this.area_code != null && this.area_code.equals(test.getAreaCode()));
        boolean me = (this.main_number == test.getMainNumber()) || (this.main_number != null && this.main_number.equals(test.getMainNumber()));
        return ce && ae && me;
    }

    public void addDevice(Device device) {
        this.devices.add(device);
    }

    public void removeDevice(Device device) {
        this.devices.remove(device);
    }

    public List<Device> getDevices() {
        return this.devices;
    }

    /**
     * Adds the adaptor to the local list and this domain to the adaptor.
     *
     * @param adaptor
     */
    public void setToAdaptor(Adaptor adaptor) {
        // Keeps both sides of the link in step. Adding the same adaptor twice stores it twice
        // here, and remove takes out only one occurrence.
        this.adaptors.add(adaptor);
        adaptor.addDomain(this);
    }

    /**
     * Removes the adaptor from the local list and this domain from the adaptor.
     *
     * @param adaptor
     */
    public void removeDomainFromAdaptor(Adaptor adaptor) {
        // remove from local list
        this.adaptors.remove(adaptor);
        // remove domain from adaptor
        adaptor.removeDomain(this);
    }

    public List<Adaptor> getAdaptors() {
        return this.adaptors;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Domain other = (Domain) obj;
        // Identity rests on domain_id alone. Use camEquals to compare the numbers.
        if (this.domain_id != other.domain_id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Derived only from domain_id, matching equals. For example, id 5 gives 61*3+5 = 188.
        hash = 61 * hash + this.domain_id;
        return hash;
    }
}
