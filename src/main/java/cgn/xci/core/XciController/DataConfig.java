/*
 * Holds one configuration entry as strings: its name, its default value and a description, plus a
 * hidden flag. All four are fixed at construction because there are no setters. The constructor
 * logs every field at debug level, and XciConfig builds its dbConfig list from these objects.
 */
package cgn.xci.core.XciController;

import org.apache.log4j.Logger;

public class DataConfig {
	private static Logger logger = Logger.getLogger(DataConfig.class);

	private String name;
	private String value;
	private String description;
	private boolean hidden;

	public DataConfig(String name, String value, String description,
			boolean hidden) {
		this.name = name;
		this.value = value;
		this.description = description;
		this.hidden = hidden;

		logger.debug("DataConfig(): name: " + name + ", value: " + value
				+ ", description: " + description + ", hidden: " + hidden);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public boolean getHidden() {
		return hidden;
	}
}
