/*
 * Holds one application's numeric id, name, description and URL; only the id, which serves as the
 * registry key, and the URL have getters.
 */
package cgn.xci.core.Application;

public class Application {
	int xml_app_id;
	String name;
	String description;
	String URL;
	
	public Application(int xml_app_id,String name,String description,String URL) {
		this.xml_app_id = xml_app_id;
		this.name=name;
		this.description=description;
		this.URL=URL;
	}
	public int getId() {
		return xml_app_id;
	}
	public String getURL() {
		return URL;
	}
	
}
