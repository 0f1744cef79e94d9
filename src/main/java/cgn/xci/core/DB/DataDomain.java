/*
 * Plain public-field holder for one domain: an id, name, country code, area code, main number and
 * vnr, all set by the constructor but left writable.
 */
package cgn.xci.core.DB;

public class DataDomain {

	public int domain_id;
	public String name;
	public String country_code;
	public String area_code;
	public String main_number;
	public String vnr;
	
	public DataDomain(int domain_id, String name, String country_code,
			String area_code, String main_number, String vnr) {
		this.domain_id = domain_id;
		this.name = name;
		this.country_code = country_code;
		this.area_code = area_code;
		this.main_number = main_number;
		this.vnr = vnr;
	}
	
}
