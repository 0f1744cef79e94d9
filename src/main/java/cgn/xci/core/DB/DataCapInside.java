/*
 * Plain holder for an id, name, IP, port and a list of DataDomain entries; the constructor stores
 * the given list itself, so the caller shares it.
 */
package cgn.xci.core.DB;

import java.util.ArrayList;

public class DataCapInside {
	
	public int ci_id;
	public String name;
	public String ip;
	public int port;
	public ArrayList<DataDomain> domainList;
	
	public DataCapInside(int ci_id, String name, String ip, int port,
			ArrayList<DataDomain> domainList) {
		this.ci_id = ci_id;
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.domainList = domainList;
	}
}
