package cgn.xci.core;

import cgn.xci.core.XciController.XciConfig;

import java.io.IOException;

import org.apache.log4j.Logger;

/** 
 * This is intended to provide easy start/stop for CSTA version of MySql server for XCI. 
 * It executes "mysqld" command to start the service and "mysqladmin shutdown" to stop the service. 
 *
*/
public class MySqlStarter
{
	/** 
	 * Variables to keep track of two processes - the server process and the shutdown command.
	 **/	 
	Process mySqlProcess = null;
	/**
	 * Set by stop() so a shutdown command still running can be destroyed along with the server.
	 */
	Process mySqlStopProcess = null;


	/** 
	 * Logger. 
	 */
	private static Logger logger = Logger.getLogger(MySqlStarter.class);

    public MySqlStarter()
    {
    }
    
    /** Starts the internal MySql server.
	* @return - results (0 if no error encountered).
	**/	
	public int start()
	{
    	logger.debug("start().");

        // Only one server process per instance; a second start returns 1 without launching. The
        // field is never cleared, so after stop() start keeps refusing.
        if(mySqlProcess != null)
        {
        	logger.warn("Start(): MySql was started already. Try to stop it first. ");
        	return 1;
        }

        // Relative Windows paths, so the working directory must contain the mysql folder.
        String command = "mysql\\bin\\mysqld --defaults-file=mysql\\my.ini";
        
         try
         {
             mySqlProcess = Runtime.getRuntime().exec(command);
             return 0;
         }
         catch (IOException ie)
         {
           logger.error("Start(): possibly failed to start mySql.");
         }
         return 1;
       
    }// End start().
	
	
	/** Stops the internal mysql process. 
	 *  @return - result code (returns 0 if everything went OK). 
	*/	
	public int stop() 
	{
		logger.debug("stop() started.");
		// With three tries of 3000 ms each, the server gets about 9 seconds to exit before being
		// destroyed.
		int maxNumTries = 3;
		boolean isMySqlRunning = true;
		String username = XciConfig.getDbLogin();
		String passwd = XciConfig.getDbPassword();

		// Before we run the command to stop mySql, make sure that it was started.  
		if(mySqlProcess == null)
		{
			// Returns 1 when this instance never launched the server.
			return 1;
		}		
		
        // The password goes to mysqladmin in its environment, not on the command line, which any
        // local user can list.
        ProcessBuilder command = new ProcessBuilder("mysql\\bin\\mysqladmin.exe", "shutdown", "--user=" + username);
        command.environment().put("MYSQL_PWD", passwd);
        logger.debug("stop(): issuing stop command");
        try 
        { 
        	mySqlStopProcess = command.start();
        	
        } 
        catch (IOException ie)
        {
            logger.error("Stop(): error while sending shutdown command to mySql");
        }        
		
		// Wait for the mySql process to stop.
		for(int numTry = 0; isMySqlRunning && numTry < maxNumTries; numTry++)
		{
			// Sleep before checking on it.
			try
			{
				Thread.sleep(3000);
			}
			catch(InterruptedException ie)
			{
				// keeps the interrupt for the caller
				Thread.currentThread().interrupt();
			}
			// If the process is alive, the method below will throw an exception.
			try 
			{
				// A nonzero exit value ends no loop: the process counts as running and is
				// destroyed after the last try.
				if(mySqlProcess.exitValue() == 0)
				{
					isMySqlRunning = false;
				}
			}
			catch(IllegalThreadStateException it)
			{
				isMySqlRunning = true;
			}
		}
		
		if(isMySqlRunning)
		{
	    	logger.debug("Stop(): mySql has not stopped on time. Trying to stop forcibly.");
			mySqlProcess.destroy();
			if(mySqlStopProcess != null)
			{
				mySqlStopProcess.destroy();
			}
		}
		else
		{
	    	logger.debug("Stop(): mySql stopped normally");
		}
		
		// Returns 0 even if the server had to be destroyed or the shutdown command failed to
		// start.
		return 0;
	}// End Stop().	
	
	
	public static void main(String args[])
	{		
		MySqlStarter sq = new MySqlStarter();
		sq.start();
		sq.stop();
	}// end main().
}// end MySqlStarter Class.
