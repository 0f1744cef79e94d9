package cgn.xci.core.DB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class gives access to the database lock.
 * 
 * If the server creates a file, then the database is locked.
 * All applications can check if the database is locked without any concurrency 
 * problems. There is no need to do an additional exists check.
 *
 */
public class DBLock {

	/**
	 * Whether the database is locked is decided only by whether this file exists; its content is
	 * only informational.
	 */
	private final String fileName = "serverLock.sem";
	
	private String fileSep = System.getProperty("file.separator");
	private File f;
	
	private static Logger logger = Logger.getLogger(DBLock.class);
	
	public DBLock() {
		// On Windows the path is relative to the working directory; elsewhere it is absolute.
		if (System.getProperty("os.name").startsWith("Windows")) {
			f = new File("config" + fileSep + fileName);
		} else {
			f = new File(fileSep + "opt" + fileSep + "acme" + fileSep + "CSTA" + fileSep + "config" + fileSep + fileName);
		}
	}
	
	/**
	 * This method creates the lock file and sets the lock.
	 * @throws IOException if the lock file cannot be created or written
	 */
	public void createLock() throws IOException {
		logger.debug("createLock()");
		try {
                    // createNewFile does nothing when the file already exists. FileWriter then
                    // truncates it and writes the current time, so calling this again just
                    // refreshes the timestamp.
                    f.createNewFile();
                    FileWriter fw = new FileWriter(f);
                    fw.write(new Date().toString());
                    fw.close();
		} catch (IOException e) {
                    logger.error("createLock(): IOException occured during locking database! ", e);
                    throw e;
		}
		
	}
	
	/**
	 * This method deletes the lock file and released the lock.
	 * @return {@link boolean} - true: if lock is deleted, false otherwise.
	 */
	public boolean releaseLock() {
		logger.debug("releaseLock()");
		// Returns false when there was no lock file to delete.
		return f.delete();
	}
	
	/**
	 * This method returns the lock status.
	 * @return {@link boolean} - true: if database is locked, false otherwise.
	 */
	public boolean isDBLocked() {
		logger.debug("isDBLocked()");
		FileInputStream fis = null;
		try {
			// Opening the file is the existence check. A file that exists but cannot be opened for
			// reading also throws FileNotFoundException and is reported as not locked.
			fis = new FileInputStream(f);
			logger.error("isDBLocked() database is locked!");
		} catch (FileNotFoundException e) {
			logger.debug("isDBLocked() database is not locked!");
			return false;
		}
		
		//close if input stream is open
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				logger.error("isDBLocked(): IOException occured during closing file inputstream! ", e);
			}
		}
		return true;
	}
	
}
