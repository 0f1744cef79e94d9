/*
 * Writes banner lines to the log when the application starts and stops; start() also logs the name
 * and the specification and implementation metadata of the cgn.xci.core package, plus the running
 * Java version. Every line is logged at fatal level, the highest log4j level, so these lines
 * appear under any threshold short of turning logging off.
 */
package cgn.xci.core.VersionInfo;

import org.apache.log4j.Logger;

public class VersionInfo {

	private static Logger logger = Logger.getLogger(VersionInfo.class);

	public static void start() {
		logger.fatal("####################");
		logger.fatal("Application started!");
		logger.fatal("####################");

		Package myPackage = Package.getPackage("cgn.xci.core");
		String name = myPackage.getName();
		// The title, version and vendor values come from the manifest of the jar that defines this
		// package; when an attribute is missing the getter returns null and the log line reads
		// "null".
		String specificationTitle = myPackage.getSpecificationTitle();
		String specificationVersion = myPackage.getSpecificationVersion();
		String specificationVendor = myPackage.getSpecificationVendor();
		String implementationTitle = myPackage.getImplementationTitle();
		String implementationVersion = myPackage.getImplementationVersion();
		String implementationVendor = myPackage.getImplementationVendor();

		logger.fatal("Package name: " + name);
		logger.fatal("Specification title: " + specificationTitle);
		logger.fatal("Specification version: " + specificationVersion);
		logger.fatal("Specification vendor: " + specificationVendor);
		logger.fatal("Implementation title: " + implementationTitle);
		logger.fatal("Implementation version: " + implementationVersion);
		logger.fatal("Implementation vendor: " + implementationVendor);

		String version = System.getProperty("java.version");
		logger.fatal("Java version: " + version);
	}

	public static void stop() {
		logger.fatal("####################");
		logger.fatal("Application stopped!");
		logger.fatal("####################");
	}
}
