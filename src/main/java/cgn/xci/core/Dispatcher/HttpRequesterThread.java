/*
 * Serves application requests queued by the dispatcher: each worker takes the next AppReqMessage,
 * fetches its URL with an HTTP or HTTPS GET, and passes the reply body, wrapped in an
 * InvokeMessage with the request URL, back to the message's sender. When the fetch fails, a Device
 * sender gets a fixed error screen instead and other senders get nothing. stopSmoothly clears the
 * running flag and wakes waiting workers so they leave their loop. main queues thirty requests
 * through the Dispatcher singleton, whose constructor starts the worker pools.
 */
package cgn.xci.core.Dispatcher;

import cgn.xci.core.Device.Device;
import cgn.xci.core.Msg.AppReqMessage;
import cgn.xci.core.Msg.InvokeMessage;
import cgn.xci.core.Msg.MessageLogger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

public class HttpRequesterThread extends Thread {
	/**
	 * Shared with the other workers and the dispatcher; its monitor guards every access and
	 * carries the wake-ups.
	 */
	final private LinkedList<AppReqMessage> httpQ;
	private static Logger					logger		= Logger.getLogger(HttpRequesterThread.class);

	/**
	 * Shared by all instances; the first thread is named HttpRequesterThread-1.
	 */
	private static int						idCounter	= 0;

	/**
	 * Get the next id. Synchronized.
	 * 
	 * @return next id.
	 */
	protected synchronized static int getNextId() {
		idCounter++;
		return idCounter;
	}

	/**
	 * Reply sent to a Device sender when its request yields no message.
	 */
	private String DEFAULT_CCS_ERROR_MSG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
			+ "<CAPPhoneText>" 
			+ "<title>CCS ERROR:</title>" 
			+ "<text>Timeout</text>" 
			+ "</CAPPhoneText>";

	private volatile boolean	isRunning;

	public HttpRequesterThread(LinkedList<AppReqMessage> messageQ) {
		logger.debug("HttpRequesterThread()");
		this.httpQ = messageQ;
		isRunning = true;
		setName("HttpRequesterThread-" + getNextId());
	}

	/**
	 * Blocks until a request is queued; an interrupt is logged and the wait resumes. Returns null
	 * once the thread is stopped.
	 */
	private AppReqMessage getNext() {
		logger.debug("AppReqMessage()");
		AppReqMessage rv = null;

		synchronized (httpQ) {
			while ( isRunning && httpQ.isEmpty() ) {
				try {
					httpQ.wait();
				} catch ( InterruptedException ex ) {
					logger.error("AppReqMessage(): interrupted!");
				}

			}
			// A stop wins over pending entries, which are left in the queue.
			if ( !isRunning )
				return null;
			rv = httpQ.removeFirst();
		}
		return rv;
	}

	/**
	 * Makes the thread to stop smoothly. The last request will be processed, but then it is going to stop.
	 */
	public void stopSmoothly() {
		isRunning = false;
		synchronized (httpQ) {
			httpQ.notifyAll();
		}
	}

	/**
	 * Returns null on any IOException so run can tell a failure from a reply; a non-200 response
	 * still counts as a reply.
	 */
	public InvokeMessage makeRequest(AppReqMessage req) {
		logger.debug("makeRequest()");

		String reply = "";

		URL url = null;

		try {
			url = req.getUrl();
			logger.debug("makeRequest(): url is '" + url + "'");

			reply = invokeUrl(url, req.getLanguage());
		} catch ( MalformedURLException e ) {
			// MalformedURLException is an IOException, so this catch must stay above the next one.
			logger.error("Malformed url: " + req.getUrl().toString());
			return null;
		} catch ( IOException e ) {
			logger.error("IOException for url: " + req.getUrl().toString() + ", exception: " + e);
			return null;
		}

		return new InvokeMessage(reply, url.toExternalForm());
	}

	@Override
	public void run() {
		logger.debug("run()");

		while (isRunning) {
			try {
				// getNext blocks; null means the thread was stopped while waiting.
				AppReqMessage req = getNext();
				if ( req == null )
					break;
				
				if ( logger.isDebugEnabled() )
					logger.debug("run(): processing message started! Message: " + req.toString());
				
				InvokeMessage message = makeRequest(req);

				if ( message == null ) {
					logger.debug("run(): null message.");
					if ( req.getSender() instanceof Device ) {
						logger.debug("Sending default CCS error message to Device: " + DEFAULT_CCS_ERROR_MSG);
						req.getSender().handleXciMessage(new InvokeMessage(DEFAULT_CCS_ERROR_MSG,""));
					}
					continue;
				}
				
				if ( logger.isDebugEnabled() )
					logger.debug("run(): message from recipient parsed into: '" + message + "'");

				if ( req.getSender() != null ) {
					req.getSender().handleXciMessage(message);
				} else {
					logger.error("run(): no sender in message! message=" + message.toString());
				}

				if ( logger.isDebugEnabled() )
					logger.debug("run(): processing message finished! Message: " + req.toString());				
			} catch (Throwable t) {
				// A failure while handling one request is logged and the loop goes on to the next.
				logger.error("run(): caught exception: ", t);
			}
		}
	}

	public String invokeUrl(URL url, String language) throws IOException, ConnectException {

		String host= url.getHost();
		// getPort is -1 when the URL names no port, leaving the scheme's default port to
		// HttpClient.
		int port = url.getPort();

		HttpHost httphost = null;

		// Any scheme other than https, compared case-insensitively, is sent as plain http.
		if ( url.getProtocol().equalsIgnoreCase("https") ) {
			httphost = new HttpHost(host, port, "https");
			logger.debug("invokeUrl(): using https");
		}
		else {
			httphost = new HttpHost(host, port, "http");
			logger.debug("invokeUrl(): using http");
		}

		// 10 seconds each for connecting, leasing a connection and waiting on the socket.
		int DEFAULT_TIMEOUT = 10000;
		RequestConfig requestConfig = RequestConfig.custom()
	    .setConnectTimeout(DEFAULT_TIMEOUT)
	    .setConnectionRequestTimeout(DEFAULT_TIMEOUT)
	    .setSocketTimeout(DEFAULT_TIMEOUT)
	    .build();

		// A new client is built for every request and closed when it is done.
		CloseableHttpClient closeableClient = HttpClients.custom()
	    .setDefaultRequestConfig(requestConfig)
	    .setSSLSocketFactory(new HttpSecureConnectionSocketFactory())
	    .build();

		// getFile keeps path and query, e.g. "/menu?id=3"; the host is passed to execute
		// separately.
		HttpGet method = new HttpGet(url.getFile());
		method.addHeader(new BasicHeader("Content-type", "text/xml; charset=utf-8"));
		if ( language != null ) {
			method.addHeader("Accept-Language", language);
		}

		logger.info("Invoking: " + url.toString());
		String res;
		try {
			HttpResponse httpResponse = closeableClient.execute(httphost, method);
			// The body is read before the status check, so error pages are returned to the caller
			// as well.
			res = EntityUtils.toString(httpResponse.getEntity());

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if ( statusCode == 200 ) {
				logger.debug("Received from: " + url.toString() + ": " + res.replaceAll("(\\r|\\n)", ""));
			} else {
				logger.error("Http error code:" + statusCode + " from :" + url.toString());
			} 					

			method.releaseConnection();
		} finally {
			// Closing in finally also frees the client when execute or reading the body throws.
			closeableClient.close();
		}
		return res;
	}

	public static void main(String[] args) {
		URL curl = Loader.getResource("config/log4j.properties");
		PropertyConfigurator.configure(curl.getFile());

		MessageLogger msgLogger = new MessageLogger();
		for ( int i=0; i < 30; i++ ) { 
			URL	url = null;
			try {
				url = new URL("http://intranet.example/");
			} catch ( MalformedURLException e) {
			}
			if	( url != null ) {
				AppReqMessage req = new AppReqMessage(url, msgLogger, "en");
				Dispatcher.getInstance().handleXciMessage(req);
			}
		}
	}

}
