/*
 * Runs a TCP accept loop on the loopback interface and hands each accepted socket to a fixed pool
 * of HttpReceiverThread workers through the shared inSocketQ list. The constructor reads the port
 * and pool size from XciConfig and starts the workers at once, before run() opens the listener.
 * run() accepts a connection, appends it to the queue under the queue's monitor and notifies one
 * waiting thread. stopSmoothly clears the run flag, closes the listener so a blocked accept
 * returns, asks every worker to stop and wakes all threads waiting on the queue.
 */
package cgn.xci.core.HttpReceiver;

import cgn.xci.core.XciController.XciConfig;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * There are two kinds of threads, HttpReceiver and HttpReceiverThread called 
 * by it.
 */
public class HttpReceiver extends Thread implements HttpReceiverCodes {
  
  
  /**
   * Read from XciConfig in the constructor and used there to decide how many workers to start.
   */
  private int                               numThreads;
  /** The socket listening for incoming connections. */
  private ServerSocket                      listener;
  
  private static Logger                     logger                  = Logger.getLogger( HttpReceiver.class);
  
  /**
   * Cleared by stopSmoothly or by a failed bind; run() tests it before each accept.
   */
  private boolean                           doRun;
  
  /**
   * Used only in log messages; run() binds to the port it reads again from XciConfig.
   */
  int                                       portOfXciHttp;
  /** The HttpReceiverThread objects created by this HttpReceiver class */
  private final LinkedList<HttpReceiverThread> httpRecThreads  = new LinkedList<HttpReceiverThread>();

  /** The queue of accepted sockets, shared with the HttpReceiverThread objects.
   */
  private final LinkedList<Socket>    inSocketQ               = new LinkedList<Socket>();

  public HttpReceiver( ) {
    logger.debug("HttpReceiver(): starts");
    XciConfig xconf = XciConfig.getInstance();

    portOfXciHttp = xconf.getPortOfXciHttp();
    numThreads   = xconf.getHttpReceiverThreads();
    doRun        = true;
    // Every worker gets the same inSocketQ instance, which is the only channel between this
    // acceptor and the workers.
    for (int i = 0; i < numThreads; i++) {
      HttpReceiverThread hrec = new HttpReceiverThread(inSocketQ);
      httpRecThreads.add(hrec);
      hrec.start();
    }
    logger.debug("HttpReceiver(): started with parameters: portOfXciHttp: " + portOfXciHttp 
                   + ", numThreads: " + numThreads );
    setName("HttpRec-main")       ;
  }

  /**
   * Only updates the stored count; the pool was already built in the constructor, so no worker is
   * started or stopped here.
   */
  public void setThreadCount( int numThreads ) {
    this.numThreads = numThreads;
  }

  public ServerSocket getListeningPort() {
    return listener;
  }

  /**
   * The listener is closed before the workers are told to stop, so a thread blocked in accept gets
   * an IOException and run() sees isClosed and leaves its loop; notifyAll then wakes every thread
   * waiting on inSocketQ's monitor.
   */
  public void stopSmoothly() {
    doRun = false;
    if (listener != null) {
      try {
        listener.close();
      }
      catch (java.io.IOException ie) {
        ;
      }
    }
    for (HttpReceiverThread hrt : httpRecThreads) {
      hrt.stopSmoothly();
    } 
    synchronized (inSocketQ) {
      inSocketQ.notifyAll();
    }
    logger.debug("stopSmoothly(): Stop flag set to exit.");
  }

  @Override
  public void run() {
    logger.debug("HttpReceiver run -- started.");
    Socket newSock;
    // On either failure doRun is cleared, so the accept loop is skipped and run() returns;
    // BindException is caught first because it is a subclass of IOException.
    try {
      // bound to the loopback address only
      listener = new ServerSocket(XciConfig.getInstance().getPortOfXciHttp(), 0, InetAddress.getByName(null));
    }
    catch (java.net.BindException be) {
      logger.fatal("run(): cannot bind to port " + portOfXciHttp + ". Already in use? Exiting", be);
      doRun = false;
    }
    catch (java.io.IOException ie) {
      logger.fatal("run(): cannot open the socket on " + portOfXciHttp + ". Already in use? Exiting", ie);
      doRun = false;
    }
    logger.debug("run(): now listening on port " + listener);
    while (doRun) {
      logger.debug("run() started to wait for new incoming connection");
      try {
        newSock = listener.accept();
      }
      catch (java.io.IOException ie) {
        // A closed listener (stopSmoothly) ends the loop; any other failure is logged and
        // accept is tried again after the pause below.
        if (listener.isClosed())
          break;
        logger.error("run(): accept failed: ", ie);
        newSock = null;
      }
      logger.debug("run() returned from waiting for new incoming connection");
      // newSock is null only after an accept failure on an open listener; the 10 ms sleep below
      // keeps a persistent error from spinning the loop.
      if (newSock != null) {
        logger.debug("run() received new connection from " + newSock + ";");
        synchronized (inSocketQ) {
          inSocketQ.add(newSock);
          // notify rather than notifyAll wakes one waiting thread per socket, since each queued
          // socket is consumed once.
          inSocketQ.notify();
          logger.debug("run(): new socket added to socketQ: " + newSock + ";");
        }
      }
      else {
        try {
          Thread.sleep(10);
        }
        catch (InterruptedException ex) {
          logger.debug("run(): interrupt in sleep.");
        }
      }
    }
  }

  /**
   * Runs only if the garbage collector finalizes this object; it stops and removes every worker,
   * then closes any sockets still in the queue.
   */
  @Override
  protected void finalize() {
    logger.debug("finalize(): started to shut down.");
    HttpReceiverThread rec;
    Socket             sock;
    // Every thread created is stopped, whatever setThreadCount set.
    while (!httpRecThreads.isEmpty()) {
      rec = httpRecThreads.removeFirst();
      rec.stopSmoothly();
    }
    while (!inSocketQ.isEmpty()) {
      sock = inSocketQ.removeFirst();
      try {
        sock.close();
      }
      catch (java.io.IOException ie) { ; }
    }
    logger.debug("finalize(): HttpReceiver shutdown completed. Bye");
  }

  /**
   * Only configures log4j from config/log4j.properties on the classpath; it neither creates nor
   * starts an HttpReceiver.
   */
  public static void main(String[] args) {
    java.net.URL url;
    url = org.apache.log4j.helpers.Loader.getResource("config/log4j.properties");
    org.apache.log4j.PropertyConfigurator.configure(url.getFile());
  }
}
