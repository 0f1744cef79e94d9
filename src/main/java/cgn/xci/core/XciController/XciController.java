/*
 * Holds the core's process-wide objects and runs startup and shutdown. The tray, notification,
 * user and XML-parser handlers are each created on their first getter call, under one shared lock.
 * start opens core.db, creates and updates its tables and config, loads the stored data into
 * memory and closes the connection. It then starts the HTTP receiver and builds the scheduled
 * thread pool. scheduleScheduledTask only works after start has built that pool; stop shuts down
 * the devices, the receiver, the pool and the adaptors.
 */
package cgn.xci.core.XciController;

import cgn.xci.core.Adaptor.AdaptorRegistry;
import cgn.xci.core.DB.DBConnector;
import cgn.xci.core.DB.DBUpdate;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.HttpReceiver.HttpReceiver;
import cgn.xci.core.Notification.NotificationHandler;
import cgn.xci.core.Tray.TrayHandler;
import cgn.xci.core.UC.UserHandler;
import cgn.xci.core.VersionInfo.VersionInfo;
import cgn.xci.core.Xml.XciXmlParser;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class XciController {

    private static XciController instance = null;
    private static Logger logger = Logger.getLogger(XciController.class);

    
    /**
     * Lazily creates the one controller object; synchronized on the class so concurrent first
     * calls get the same instance.
     */
    public static synchronized XciController getInstance() {

        if (instance == null) {

            instance = new XciController();
        }
        return instance;
    }

    //mutex for creating and find objects of core as tray, httpRecv, ...
    private static final Object createSync = new Object();

    /**
     * The central HttpReceiver instance.
     */
    private static HttpReceiver httpReceiver = null;

    /**
     * The central TrayHandler instance.
     */
    private static TrayHandler trayHandler = null;

    public static TrayHandler getTrayHandler() {

        // createSync is shared by all four handler getters, and the null check sits inside it, so
        // racing first calls create exactly one object per handler.
        synchronized (createSync) {

            if (trayHandler == null) {

                trayHandler = new TrayHandler();
            }
        }

        return trayHandler;
    }

    /**
     * The central NotificationHandler instance.
     */
    private static NotificationHandler notificationHandler = null;

    public static NotificationHandler getNotificationHandler() {

        synchronized (createSync) {

            if (notificationHandler == null) {

                notificationHandler = new NotificationHandler();
            }
        }

        return notificationHandler;
    }

    private static UserHandler userHandler = null;

    public static UserHandler getUserHandler() {

        synchronized (createSync) {

            if (userHandler == null) {

                userHandler = new UserHandler();
            }
        }

        return userHandler;
    }

    private static XciXmlParser xciXmlParser = null;

    public static XciXmlParser getXciXmlParser() {

        synchronized (createSync) {

            // If the parser constructor throws, the failure is logged and null is returned; the
            // field stays null, so the next call tries to create it again.
            if (xciXmlParser == null) {

                try {

                    xciXmlParser = new XciXmlParser();
                }
                catch (Exception e) {

                    logger.fatal("getXciXmlParser(): Can't create parser!", e);
                }
            }
        }

        return xciXmlParser;
    }

  
    /**
     * The schedulerThreadPoolExecuter for scheduled tasks.
     */
    private static ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = null;
    /**
     * Guards the reads of scheduledThreadPoolExecutor in scheduleScheduledTask.
     */
    private static final Object schedSync = new Object();

    /**
     * Returns null if start has not yet built the pool. schSeconds serves as both the first delay
     * and the period: with 30 and repeated set, r first runs after 30 s and then every 30 s;
     * otherwise it runs once after 30 s.
     */
    public static ScheduledFuture<?> scheduleScheduledTask(final Runnable r, final long schSeconds, final boolean repeated) {

        synchronized (schedSync) {

            if (scheduledThreadPoolExecutor == null) {

                logger.error("removeScheduledTask(): not yet inited.");
                return null;
            }

            if (repeated) {

                return scheduledThreadPoolExecutor.scheduleAtFixedRate(r, schSeconds, schSeconds, TimeUnit.SECONDS);
            }

            return scheduledThreadPoolExecutor.schedule(r, schSeconds, TimeUnit.SECONDS);

        }
    }

    /**
     * Starts working of XCI_Core.
     *
     * @return: 0: successful; 1: failed
     */
    public static int start() {
        
        // Returns 1 as soon as the JDBC class is missing, core.db cannot be opened or the schema
        // update fails. In those cases the HTTP receiver and the scheduler are never created, so
        // nothing is left running. The libsqlitejdbc property is set before the driver class is
        // loaded.
        VersionInfo.start();
        
        //path of the native sqlite library
        System.setProperty("libsqlitejdbc", System.getProperty("user.dir")
            + File.separator + "lib"
            + File.separator + "libsqlitejdbc.lib");
        
        //org.sqlite-Klasse testen
        try {

            Class.forName("org.sqlite.JDBC");
        }
        catch (ClassNotFoundException ex) {

            logger.fatal("start(): org.sqlite.JDBC not found", ex);
            
            return 1;
        }
        
        DBConnector coreDbConnector = new DBConnector();
        
        if (coreDbConnector.initSQLiteConnection("core.db") == false) {

            logger.fatal("start(): initialize SQLite failed.");
            
            return 1;
        }
        
        //check and create tables
        coreDbConnector.checkAndCreateTables();
        coreDbConnector.checkAndUpdateConfig();
        
        //update database (if necessary)
        if(DBUpdate.update(coreDbConnector) == false) {
            
            logger.fatal("start(): database update failed.");
            coreDbConnector.closeConnection();
            
            return 1;
        }
        
        // These loads all use the still-open connection, which is closed only after the
        // applications have been loaded.
        coreDbConnector.loadDomains();
        coreDbConnector.loadCapInsides();
        coreDbConnector.loadCidom();
        
        //load Devices
        coreDbConnector.loadDevices();
        
        //load Config
        coreDbConnector.loadConfig();
        
        //load Applications
        coreDbConnector.loadApplications();
        
        coreDbConnector.closeConnection();

        //create HttpReceiver (server)
        httpReceiver = new HttpReceiver();
        httpReceiver.start();

        //create scheduledExecuter for scheduledThreadPool
        ThreadFactory tf = new ThreadFactory() {

            // Gives the pool threads the names SchedTH-1, SchedTH-2 and so on; newThread is
            // synchronized so two threads never get the same number.
            int counter = 1;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setName("SchedTH-" + counter);
                counter++;
                return t;
            }
        };

        // The core size comes from XciConfig. Because core threads may time out, every pool
        // thread, including core ones, ends after 5 s idle, and new ones are made on demand.
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(XciConfig.getInstance().getMaxScheduledThreadCount(), tf);
        scheduledThreadPoolExecutor.setKeepAliveTime(5, TimeUnit.SECONDS);
        scheduledThreadPoolExecutor.allowCoreThreadTimeOut(true);

        
        // Creates the user handler at the end of start rather than on its first use.
        XciController.getUserHandler();

        return 0;
    }

    /**
     * Stops working of all devices XCI_Core.
     */
    public static void stop() {

        // Devices are stopped before the receiver, so no new requests reach them. shutdown on the
        // pool by default cancels periodic tasks but still runs one-shot delayed tasks that are
        // already queued.
        VersionInfo.stop();

        DeviceRegistry.getInstance().stopAllDevices();

        if (httpReceiver != null) {
            httpReceiver.stopSmoothly();
        }

        if (scheduledThreadPoolExecutor != null) {

            scheduledThreadPoolExecutor.shutdown();
        }

        //stop all adaptors
        AdaptorRegistry.getInstance().stopAll();

        try {
            // Blocks the caller for one second after the stops are issued; an interrupt ends the
            // wait early and is ignored.
            Thread.sleep(1000);
        }
        catch (InterruptedException ie) {
        }
    }
}
