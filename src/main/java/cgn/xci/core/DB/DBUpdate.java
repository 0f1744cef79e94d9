/*
 * Brings the stored database schema and application rows up to version 6 in numbered steps, each
 * guarded by the version read once at the start. Because dbVersionInt is never reassigned, every
 * step above the stored version runs in order during one call, and each step records its own
 * number through updateDbVersion when it finishes. A missing version counts as 0, so all steps
 * run, while a non-numeric one aborts before any change. The method returns false only on that
 * parse failure or on a failed step 3, leaving the remaining steps for a later call.
 */
package cgn.xci.core.DB;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class DBUpdate {
	
	private static Logger logger = Logger.getLogger(DBUpdate.class);
	
	public static boolean update(DBConnector dbConnector) {
		
		
		// Stays 0 when getDBVersion returns null, which sends the database through every step.
		// Example: a stored "4" skips steps 2 to 4 and runs only 5 and 6.
		int dbVersionInt = 0;
		
		String dbVersion = dbConnector.getDBVersion();
		if (dbVersion != null) {
			try {
				dbVersionInt = Integer.parseInt(dbVersion);
			} catch (NumberFormatException e) {
				logger.fatal("DBUpdate.update(): database version cannot be checked! " + e);
				return false;
			}
		}
		
		// The two new applications are added only when no row with that name exists, so a rerun
		// does not duplicate them. URLs and descriptions are rewritten only for rows that already
		// exist, and absent rows are not created.
		if (dbVersionInt < 2) {
			if (!dbConnector.checkStringDBEntry("tbl_application", "name", "Web Collaboration")) {
				dbConnector.addApplication("Web Collaboration", 
						"Starts a collaboration session with the participant of a phone call", 
						"%CONFIG_TOMCAT_BASE_URL%/ccs/WCServlet?PHONE=%phone%");
			}
			
			if (!dbConnector.checkStringDBEntry("tbl_application", "name", "Easy UC")) {
				dbConnector.addApplication("Easy UC", 
						"Menu for UC applications: UCStatus, UCDevice, UCLookup", 
						"%CONFIG_TOMCAT_BASE_URL%/ccs/UCMenu?PHONE=%phone%");
			}
			
			if (dbConnector.checkStringDBEntry("tbl_application", "name", "AllAppsMenu")) {
				dbConnector.updateStringDBEntry("tbl_application", "url",  
						"name like 'AllAppsMenu'",
						"%CONFIG_TOMCAT_BASE_URL%/ccs/menu");
				
				dbConnector.updateStringDBEntry("tbl_application", "description",  
						"name like 'AllAppsMenu'",
						"Menu for Applications: EasyLookup, EasySee, EasyMail, EasyShare, Web Collaboration and Easy UC");
			}
			
			if (dbConnector.checkStringDBEntry("tbl_application", "name", "EasyLookup")) {
				dbConnector.updateStringDBEntry("tbl_application", "url", 
						"name like 'EasyLookup'",
						"%CONFIG_TOMCAT_BASE_URL%/ccs/ccs?PHONE=%phone%");
			}
			
			if (dbConnector.checkStringDBEntry("tbl_application", "name", "EasyMail")) {
				dbConnector.updateStringDBEntry("tbl_application", "url", 
						"name like 'EasyMail'",
						"%CONFIG_TOMCAT_BASE_URL%/ccs/mailme?PHONE=%phone%");
			}
			
			if (dbConnector.checkStringDBEntry("tbl_application", "name", "EasySee")) {
				dbConnector.updateStringDBEntry("tbl_application", "url", 
						"name like 'EasySee'",
						"%CONFIG_TOMCAT_BASE_URL%/ccs/pc?PHONE=%phone%");
			}
			
			if (dbConnector.checkStringDBEntry("tbl_application", "name", "EasyShare")) {
				dbConnector.updateStringDBEntry("tbl_application", "url", 
						"name like 'EasyShare'",
						"%CONFIG_TOMCAT_BASE_URL%/ccs/netmeeting?PHONE=%phone%");
			}
			
			dbConnector.updateDbVersion("2");
		}
		
		// Moves every button pointing at EasyShare over to Web Collaboration before the EasyShare
		// row is deleted, so no button keeps the id of a deleted row.
		if (dbVersionInt < 3) {
			int easyShareId = dbConnector.queryXmlAppId("EasyShare");
			int webCollabId = dbConnector.queryXmlAppId("Web Collaboration");
			// An id of 0 is taken as "not found"; returning here leaves the stored version at 2,
			// so this step runs again next time. A database that never had EasyShare (a fresh
			// one) has nothing to merge.
			if (webCollabId == 0) {
				logger.fatal("update(): could not retrieve application id");
				return false;
			}
			if (easyShareId != 0) {
				String update = "UPDATE tbl_button SET xml_app_id = " + webCollabId + " WHERE xml_app_id = " + easyShareId;
				if (!dbConnector.runDBUpdate(update)) {
					return false;
				}
				String delete = "DELETE FROM tbl_application WHERE xml_app_id=" + easyShareId;
				if (!dbConnector.runDBUpdate(delete)) {
					return false;
				}
			}
			dbConnector.updateDbVersion("3");
		}
		
		// Renames Web Collaboration to EasyShare, so after steps 3 and 4 the single remaining row
		// carries the old name together with the Web Collaboration URL.
		if (dbVersionInt < 4) {
			dbConnector.updateStringDBEntry("tbl_application", "name", "name like 'Web Collaboration'", "EasyShare");
			dbConnector.updateDbVersion("4");
		}
		
		// Creates the suspension-list tables and seeds two config rows. The same map is cleared
		// and refilled, so the second insert carries only its own three columns.
		if (dbVersionInt < 5) {
			dbConnector.addTable("tbl_bench", "id integer primary key autoincrement", "ban_id text", "type text", 
					"date numeric not null", "num_of_fails numeric not null", "exp_date numeric not null");
			dbConnector.addTable("tbl_bench_config", "id integer primary key autoincrement", 
					"name text not null", "value text not null", "desc text");
			HashMap<String,String> insert = new HashMap<String,String>();
			insert.put("name", "bench");
			insert.put("value", "Enabled");
			insert.put("desc", "Enables and disables the suspension list");
			dbConnector.insertRow("tbl_bench_config", insert);
			insert.clear();
			insert.put("name", "masterlogin");
			insert.put("value", "Disabled");
			insert.put("desc", "Allow authentication from host server without suspension checking.");
			dbConnector.insertRow("tbl_bench_config", insert);
			dbConnector.updateDbVersion("5");
		}
		
		// Creates the tables for LDAP configurations, user groups and the mappings of groups to
		// configurations and devices; no rows are inserted.
		if (dbVersionInt < 6) {
			dbConnector.addTable("tbl_ldap_configs", "id INTEGER PRIMARY KEY", "name TEXT", "enabled TEXT");
			dbConnector.addTable("tbl_ldap_map_grp_conf", "usrgrpid NUMERIC", "ldapconfid NUMERIC");
			dbConnector.addTable("tbl_ldap_usr_grp", "id INTEGER PRIMARY KEY", "name TEXT, desc TEXT");
			dbConnector.addTable("tbl_usrgrp_device_map", "device_id NUMERIC", "grp_id NUMERIC");
			dbConnector.updateDbVersion("6");
		}
		
		return true;
	}

}
