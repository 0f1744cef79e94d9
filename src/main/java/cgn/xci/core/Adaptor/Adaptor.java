/*
 * Connects to a PBX over a single TCP socket and passes CSTA messages between it and the rest of
 * the system. The run loop reconnects when needed, reads at most one framed message per pass and,
 * once the association is ready, writes at most one queued outgoing message. Outgoing messages
 * enter a shared queue through handleXciMessage. Requests get an invoke id, are marshalled to XML,
 * framed and sent, and then wait in pendingRequests until a response or error with the same id
 * comes back. Incoming ASN.1 frames go to the association manager. Incoming XML frames are
 * classified and routed to the association manager, IO registration, devices, snapshot requesters
 * or the original requester. closeConnection resets the connection state, IO registration, pending
 * requests and invoke ids together.
 */
package cgn.xci.core.Adaptor;

import cgn.msg.xml.csta3.DataPathResumed;
import cgn.msg.xml.csta3.DataPathSuspended;
import cgn.msg.xml.csta3.FastData;
import cgn.msg.xml.csta3.FastDataResponse;
import cgn.msg.xml.csta3.IOCrossRefID;
import cgn.msg.xml.csta3.IORegisterAbort;
import cgn.msg.xml.csta3.IORegisterResponse;
import cgn.msg.xml.csta3.MakeCallResponse;
import cgn.msg.xml.csta3.MonitorStartResponse;
import cgn.msg.xml.csta3.RequestSystemStatus;
import cgn.msg.xml.csta3.RequestSystemStatusResponse;
import cgn.msg.xml.csta3.RequestTypes;
import cgn.msg.xml.csta3.SendData;
import cgn.msg.xml.csta3.SendDataResponse;
import cgn.msg.xml.csta3.ServiceInitiatedEvent;
import cgn.msg.xml.csta3.SetLampModeResponse;
import cgn.msg.xml.csta3.SnapshotCallResponse;
import cgn.msg.xml.csta3.SnapshotDeviceData;
import cgn.msg.xml.csta3.SnapshotDeviceResponse;
import cgn.msg.xml.csta3.StartDataPathResponse;
import cgn.msg.xml.csta3.StatusFilter;
import cgn.msg.xml.csta3.StopDataPath;
import cgn.msg.xml.csta3.StopDataPathResponse;
import cgn.msg.xml.csta3.SystemRegister;
import cgn.msg.xml.csta3.SystemRegisterAbort;
import cgn.msg.xml.csta3.SystemRegisterResponse;
import cgn.msg.xml.csta3.SystemStatus;
import cgn.xci.core.Asn1.Asn1Pdu;
import cgn.xci.core.Asn1.Csta3.CstaMessage;
import cgn.xci.core.Device.AdaptorIoCrossRefIdPair;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Dispatcher.Dispatcher;
import cgn.xci.core.Domain.Domain;
import cgn.xci.core.Msg.AdaptorPbxFormatPair;
import cgn.xci.core.Msg.XciCstaMessage;
import cgn.xci.core.Msg.XciMessagable;
import cgn.xci.core.Msg.XciMessage;
import cgn.xci.core.Xml.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

public class Adaptor implements Runnable, XciMessagable {
    private static Logger logger = Logger.getLogger(Adaptor.class);

    /**
     * Requests written to the PBX, keyed by invoke id. An entry is added only after a successful
     * socket write and removed when the response or error with that invoke id is handled, or all
     * at once in closeConnection.
     */
    private RequestMap pendingRequests = new RequestMap();
    /**
     * Source of invoke ids for outgoing requests. Ids are freed when a response or error arrives,
     * when a request write fails, or all together on close.
     */
    private InvokeIdRegistry invokeIdRegistry = new InvokeIdRegistry();
    /**
     * Set to true each time ciHandleCsta decodes an XML message; this class never resets it, so
     * outside code reads and clears it through the getter and setter.
     */
    private boolean isHappenedAnything = false;
    private List<Domain> domains;
    
	/**
	 * Key under which AdaptorRegistry holds this adaptor; it is also paired with IO cross ref ids
	 * and PBX-format numbers so that device lookups stay separate per adaptor.
	 */
	private final int id;
    /**
     * Set at creation and changed only through the setter; no other code in this class reads it.
     */
    private int numberOfCharactersToCollect;
    /**
     * Notified on connect and close, given every ASN.1 frame, and its isReady() decides whether
     * the run loop may write queued messages.
     */
    private AssociationManager associationManager;
    private IORegistration ioRegistration;
    
    public InvokeIdRegistry getInvokeIdRegistry() {
    	return invokeIdRegistry;
    }
    
    
    public int getId() {
        return id;
    }   
    
    public int getNumberOfCharacterToCollect() {
        return numberOfCharactersToCollect;
    }

	public void setNumberOfCharactersToCollect(int numberOfCharactersToCollect) {
		this.numberOfCharactersToCollect = numberOfCharactersToCollect;
	}
    
    /**
     * Maps the service cross ref id from a SnapshotDevice response to the requester, so that later
     * SnapshotDeviceData segments with that id reach the same requester.
     */
    private SnapshotDeviceRegistry snapshotDeviceRegistry = new SnapshotDeviceRegistry();   
    private InetAddress address;   
    private int port;    
    private Socket socket;    
    /**
     * outMsgQ and outMsgList are the same LinkedList. The queue view is used for offer and poll,
     * and the list view pushes a failed message back to the head. Every access locks outMsgQ, so
     * both views share one lock.
     */
    private Queue<XciCstaMessage> outMsgQ;
    private LinkedList<XciCstaMessage> outMsgList; // used as linked list.    
    /**
     * Cleared by stopSmoothly. run() checks it once at the top of each pass.
     */
    private boolean isRunning;
    
    /**
     * Returns null without creating anything when the id is already registered. Otherwise it
     * builds the adaptor and registers it. The check and the registration are two separate
     * registry calls, not one atomic step.
     */
    public static Adaptor createAdaptor(int id, InetAddress address, int port, int numOfCharactersToCollect) {
       logger.debug("createAdaptor() ");
       AdaptorRegistry ar = AdaptorRegistry.getInstance();
       if (ar.getById(id)!=null) {
           logger.fatal("createAdaptor(): Adaptor id already exists! id : "+id);
           return null;
       } else {
           Adaptor adaptor = new Adaptor(id, address, port, numOfCharactersToCollect);
           ar.registerAdaptor(adaptor);
           logger.debug("createAdaptor(): registering done.");           
           return adaptor;
       }
    }
    
	/**
	 * @return the isHappenedAnything
	 */
	public boolean getIsHappenedAnything() {
		return isHappenedAnything;
	}

	/**
	 * @param b the isHappenedAnything to set
	 */
	public void setIsHappenedAnything(boolean b) {
		this.isHappenedAnything = b;
	}
	
    public static void refreshAllAdaptor(){
        if (logger.isDebugEnabled())
        logger.debug("refreshAllAdaptor()");
        AdaptorRegistry ar = AdaptorRegistry.getInstance();
        ar.refreshAllAdaptor();
    }
    
    /**
     * Protected, so callers normally go through createAdaptor and get registered. No socket is
     * opened here; run() connects on its first pass, and isRunning starts true so that loop
     * proceeds straight away.
     */
    protected Adaptor(int id, InetAddress address, int port, int numOfCharactersToCollect) {
       logger.debug("Adaptor()");       
        this.id = id;
        setAddress(address);
        setPort(port);
        outMsgList = new LinkedList<XciCstaMessage>();
        outMsgQ = outMsgList;   
        this.numberOfCharactersToCollect = numOfCharactersToCollect;
        this.associationManager = new AssociationManager(this);
        this.ioRegistration = new IORegistration(this);
        this.isRunning = true;    
        // Collections.synchronizedList makes each single add, remove or get synchronized.
        // Iterating the list returned by getDomains still needs a lock on that list.
        domains =  Collections.synchronizedList(new ArrayList<Domain>());
        logger.debug("Adaptor() is set up. numberOfCharactersToCollect: " + numberOfCharactersToCollect);
    }
    
    public InetAddress getAddress() {
        return this.address;
    }
    
    public void setAddress(InetAddress address) {
        this.address = address;
    }
    
    public int getPort() {
        return this.port;
    }
    
    public void setPort(int port) {
        this.port = port;
    }    
    
    /**
     * Socket.connect here blocks with no timeout. On success the association manager is told the
     * connection is ready. On failure socket stays null, so isConnected() returns false and run()
     * waits 5 seconds before retrying.
     */
    public void openConnection() {
        logger.debug("openConnection()");
        try{
            InetSocketAddress ia = new InetSocketAddress(this.address, this.port);
           
            this.socket = new Socket();
            this.socket.connect(ia);
            this.associationManager.connectionReady();            
            logger.debug("openConnection(): now connection opened.");
        }catch(IOException e) {
            logger.error("openConnection(): exception:" + e.toString(), e);
            this.socket = null;
        }
    }
    
    /**
     * Returns at once if no socket is open. The finally block runs the whole reset even when
     * close() throws, so state is cleared once per open connection.
     */
    public void closeConnection() {
        logger.debug("closeConnection()");        
        if (this.socket == null) {
            logger.debug("closeConnection(): connection is already closed. ");
            return;
        }
        try {
            logger.debug("closeConnection(): closing connection.");
            this.socket.close();
        }catch(IOException e) {
            logger.error("closeConnection(): exception:" + e.toString(), e);
        }finally {
            this.socket = null;
            this.associationManager.connectionClosed();
            this.ioRegistration.connectionClosed();
            // Requests sent on the old socket can no longer be answered, so their entries and
            // invoke ids are dropped and the ids become reusable.
            this.pendingRequests.clear();
            this.invokeIdRegistry.clear();
            logger.debug("closeConnection(): connections were closed.");
        }
    }
    
    /**
     * A socket that has been closed, or whose input or output is shut down, counts as disconnected
     * and is torn down through closeConnection. Callers therefore see false, and the run loop
     * opens a new connection on its next pass.
     */
    private boolean isConnected() {
        if (this.socket == null)
            return false;
        if (this.socket.isClosed() || this.socket.isInputShutdown() || this.socket.isOutputShutdown())
        {
        	closeConnection();
            return false;
        }
        return true;
    }
  
    
    /**
     * Writes a RequestSystemStatus straight to the socket with a fresh invoke id, skipping the
     * queue and pendingRequests. ciHandleCsta drops the response. A failed write makes
     * writeXmlToSocket close the connection, which the run loop then reopens. The method returns
     * true in every case.
     */
    private boolean testReadWrite() {
    	if (isConnected())
		{
	    	RequestSystemStatus reqSysStatReq = new RequestSystemStatus();
			String xml = Parser.marshallObject(reqSysStatReq);
			if (xml == null) {
				logger.error("Marshalling of RequestSystemStatus request failed! (adaptorid=" + this.getId() + ")");
			}
			else {
				SocketMessage mesg = new SocketMessage(xml.getBytes(), SocketMessage.mType.XML, invokeIdRegistry.getNext());        
				writeXmlToSocket(mesg);
			}
    	}
    	return true;
    }
    
    public void checkConnectionStatus(){    	
    	if(logger.isDebugEnabled())
    		logger.debug("Check connection: Adaptor id: " + this.getId());
    	
    	testReadWrite(); 
    }
    
    /**
     * Only XCI_CSTA_MESSAGE is accepted, and other types are logged and dropped. Queued messages
     * are sent later by the run thread through writeOutOneMessage, so this call returns without
     * touching the socket.
     */
    @Override
    public void handleXciMessage(XciMessage message) {
        if (logger.isDebugEnabled())
            logger.debug("handleXciMessage(): " + message.toString());        
        switch(message.getMessageType()) {
            case XCI_CSTA_MESSAGE:
                logger.debug("handleXciMessage(): processing an xci_csta message.");
                XciCstaMessage xciCsta = (XciCstaMessage)message;
                synchronized(outMsgQ) {
                    outMsgQ.offer(xciCsta);
                }
                break;               
            default:
                logger.fatal("handleXciMessage(): Unexpected message! Type: " + message.getMessageType() + " Id: " + message.getId() + 
                    "");
                break;        
        }
    }
    
    /**
     * Synchronized on the adaptor, the same lock as writeSocket and readSocket. It returns false
     * when not connected, when msg is null or when the write fails; a failed write also closes the
     * connection.
     */
    public synchronized boolean writeXmlToSocket(SocketMessage msg) {
        logger.debug("writeXmlToSocket()");        
        if (!isConnected())
            return false;
        if(msg == null) {
            logger.error("writeXmlToSocket(): null SocketMessage to write!");
            return false;           
        }     
        try {
            OutputStream os = this.socket.getOutputStream();               
            if (msg.getType().equals(SocketMessage.mType.XML)) {
                byte[] zeros = new byte[2];
                os.write(zeros);                
                // The length counts the 8 header bytes as well: two zero bytes, two length bytes
                // and four invoke id digits. For example, a 100-byte payload gives len 108,
                // written as 0x00 0x6C. Values above 65535 lose their high bits.
                int len = msg.getData().length + 8;
                byte[] length = {(byte)(len>>>8), (byte)len};
                os.write(length);
                int invokeId = msg.getInvokeId();               
                byte[] invokeIdByte = new byte[4];
                
                // invoke id as four ASCII digits
                for(int g = 3; g >= 0; g--){
                	// Example: invokeId 42 becomes the digits '0','0','4','2'. Only the last four
                	// decimal digits are kept, so 12345 is sent as "2345".
                	invokeIdByte [g] = (byte)( (invokeId % 10) + 0x30);
                	invokeId = invokeId / 10;
                }
                
                os.write(invokeIdByte);                              
                os.write(msg.getData());
                if (logger.isDebugEnabled())
                	logger.debug("OUT XML: " + new String(msg.getData()));                
            } else if (msg.getType().equals(SocketMessage.mType.ASN1)) {                
                // ASN.1 frames have only a two-byte big-endian payload length with no invoke id. A
                // 258-byte payload is prefixed with 0x01 0x02.
                int al = msg.getData().length;
                byte[] length = {(byte)(al>>>8), (byte)al};                
                os.write(length);
                os.write(msg.getData());
            } 
        } catch(IOException e) {
            logger.error("writeXmlToSocket(): exception:" + e.toString(), e);
            closeConnection();
            return false;           
        }       
        if (logger.isDebugEnabled())
        	logger.debug("writeXmlToSocket(): write: " + msg.toString());   
        return true;
    }
    
    /**
     * Sends a raw payload with the same two-byte length prefix as the ASN.1 branch of
     * writeXmlToSocket, and under the same lock. An IOException closes the connection and returns
     * false.
     */
    public synchronized boolean writeSocket(byte[] msg) {
        logger.debug("writeSocket()");
        if (!isConnected())
            return false;
        if(msg == null) {
            logger.error("writeSocket(): null message to write!");
            return false;
        }        
        int al = msg.length;
        byte[] length = {(byte)(al>>>8), (byte)al};
        try {
            OutputStream os = this.socket.getOutputStream();
            os.write(length);
            os.write(msg);
        } catch(IOException e) {
            logger.error("writeSocket(): exception:" + e.toString(), e);
            closeConnection();
            return false;
        }        
        if (logger.isDebugEnabled())
	        logger.debug("writeSocket(): write: " + msg.toString());	        
	        return true;
        }
    
    /**
     * Returns null both when nothing is ready to read and after any error, so callers cannot tell
     * the two apart. On every error path the connection is closed first. readNBytes blocks until
     * it has the requested count or reaches end of stream, so a short count means the peer closed
     * mid-frame.
     */
    private synchronized SocketMessage readSocket() {        
        if (!isConnected())
            return null;        
        SocketMessage result = new SocketMessage();
        try {
            InputStream is = this.socket.getInputStream();
            int bytesRead;
            // Waits until at least 4 bytes are buffered before reading. The reads below wait for
            // the rest of the frame; only a connection closed before it is complete closes it.
            if (is.available() < 4)
                return null; // TODO:timeout -> close connection!
            byte firstBytes[] = new byte[2];            
            int firstBytesToRead = is.readNBytes(firstBytes, 0, 2);
            if (firstBytesToRead != 2) {
                closeConnection();
                return null;
            }
            
            // two zero bytes introduce an XML (CSTA) message, anything else is an ASN.1 length
            if ((firstBytes[0] == 0) && (firstBytes[1] == 0) ) {
                byte bLength[] = new byte[2];
                bytesRead = is.readNBytes(bLength, 0, 2);
                if (bytesRead!=2) {
                    logger.error("readSocket(): reading length failed, read bytes: " + bytesRead);
                    closeConnection();
                    return null;
                }
                // Subtracting 8 takes off the header that the length field includes. For example,
                // 0x00 0x6C gives 108 - 8 = 100 payload bytes. A length field below 8 is treated
                // as corrupt.
                int length = ((bLength[0]&0xff)<<8) + (bLength[1]&0xff) - 8;
                if (length < 0) {
                    logger.error("readSocket(): invalid message length: " + length);
                    closeConnection();
                    return null;
                }
                
                byte bInvokeId[] = new byte[4];
                bytesRead = is.readNBytes(bInvokeId, 0, 4);
                if (bytesRead != 4) {
                    logger.error("readSocket(): reading invokeId failed, read bytes: " + bytesRead);
                    closeConnection();
                    return null;
                }
                
                // The reverse of the digit encoding in writeXmlToSocket. For example, "0042" gives
                // 42. Bytes that are not digits are not rejected and give a meaningless id.
                int invokeId = ((bInvokeId[0]-0x30)*1000 + (bInvokeId[1]-0x30)*100 + (bInvokeId[2]-0x30)*10 + (bInvokeId[3]-0x30));
                
                byte data[] = new byte[length];
                bytesRead = is.readNBytes(data , 0, length);
                if (bytesRead!=length) {
                    logger.error("readSocket(): reading message failed, read bytes: " + bytesRead);
                    closeConnection();
                    return null;
                }
                result.setData(data);
                result.setType(SocketMessage.mType.XML);
                result.setInvokeId(invokeId);               
            } else {
                // Here the two bytes already read are the ASN.1 payload length. For example, 0x01
                // 0x02 gives 258.
                int length = ((firstBytes[0]&0xff)<<8) + (firstBytes[1]&0xff);
                byte data[] = new byte[length];
                bytesRead = is.readNBytes(data, 0, length);
                if (bytesRead==length) {
                    result.setData(data);
                    result.setType(SocketMessage.mType.ASN1);
                } else {
                    logger.error("readSocket(): reading message failed, read bytes: " + bytesRead);
                    closeConnection();
                    return null;
                }
            }
        } catch(IOException e) {
            logger.error("readSocket(): IOException: " + e.toString());
            closeConnection();
            return null;
        }        
        return result;
    }
    
    /**
     * Sends at most one queued message and returns true only if it was written. When the queue is
     * empty, marshalling fails or the write fails, it returns false, which lets the run loop
     * sleep.
     */
    private boolean writeOutOneMessage() {
        XciCstaMessage xciCsta;
        synchronized(outMsgQ) {
            xciCsta = outMsgQ.poll();
        }        
        if (xciCsta == null)
            return false;       
        CstaMessage csta = xciCsta.getCstaMessage();
        
        // StopDataPath (111) requests keep a preset invoke id
        if ((csta.getCstaType()==CstaMessage.CstaType.REQUEST && csta.getOpCode()!=CstaMessage.CSTA3_OPCODE_STOP_DATA_PATH) 
        		|| (((csta.getCstaType()==CstaMessage.CstaType.REQUEST && csta.getOpCode()==CstaMessage.CSTA3_OPCODE_STOP_DATA_PATH)) && csta.getInvokeId()==CstaMessage.INVALID_INVOKEID))
            csta.setInvokeId(invokeIdRegistry.getNext());        
            
        String marshalledXml = Parser.marshallObject(csta.getXmlObject());        
        if (marshalledXml == null) {            
            // The message has already been polled from the queue, so it is dropped here and not
            // retried.
            logger.debug("writeOutOneMessage(): Marshalling failed. Returning.");
            return false;
        }

        // StartDataPath (110) and SendData (112) requests carry private data
        if( (csta.getCstaType() == CstaMessage.CstaType.REQUEST) && ((csta.getOpCode() == CstaMessage.CSTA3_OPCODE_START_DATA_PATH) || (csta.getOpCode() == CstaMessage.CSTA3_OPCODE_SEND_DATA)) ) {
        	
        	// Relies on the marshalled XML containing an empty private element. The text before
        	// and after the first one is joined around a private element filled with the parser's
        	// fixed private data. Without the marker, splitted[1] does not exist and an exception
        	// is thrown.
        	String[] splitted = marshalledXml.split("<private/>");
        	marshalledXml = splitted[0] + "<private>" + Parser.siemensPrivData + "</private>" + splitted[1];

        	// Optional per-message private data is spliced in right after the first closing
        	// applicationId tag, using the same split-and-join approach as above.
        	String specPrivData = csta.getPrivData();
        	if (specPrivData != null) {
        		String[] spl = marshalledXml.split("</applicationId>");
        		marshalledXml = spl[0] + "</applicationId>" + specPrivData + spl[1];
        	}
        }
        
        SocketMessage socketMessage = new SocketMessage(marshalledXml.getBytes(), SocketMessage.mType.XML, csta.getInvokeId());
        
        if (!writeXmlToSocket(socketMessage)) {
            if (logger.isDebugEnabled())
                logger.debug("writeOutOneMessage(): put back message '" + socketMessage.toString() + "'");
            synchronized(outMsgQ) {
                // Putting the message back at the head keeps outgoing order, so it is retried
                // first after the next reconnect. The request's id is freed because a new one is
                // assigned on the next attempt.
                outMsgList.offerFirst(xciCsta); 
            }
            if (csta.getCstaType()==CstaMessage.CstaType.REQUEST)
                invokeIdRegistry.free(csta.getInvokeId()); 
            return false;
        }              
        
        if (logger.isDebugEnabled())
            logger.debug("writeOutOneMessage(): encoding: " + csta.toString());
        
        if (logger.isDebugEnabled()) {        
            logger.debug("writeOutOneMessage(): csta sent to PBX! Message: " + csta.toString());        
        }        
        // Only requests are tracked, because only they get a matching response or error back that
        // ciHandleResponseAndError looks up by invoke id.
        if (csta.getCstaType()==CstaMessage.CstaType.REQUEST) {
            logger.debug("writeOutOneMessage(): adding to pending requests");                                   
            pendingRequests.add(xciCsta);
        }       
        return true;        
    }
    
    /**
     * Returns true when a frame was consumed, which tells the run loop not to sleep. ASN.1 frames
     * carry association (ACSE) traffic and go to the association manager; XML frames carry CSTA.
     */
    private boolean readFromSocket() {
        SocketMessage message = readSocket();
        if (message == null)
            return false;
        if (logger.isDebugEnabled())
        	logger.debug("readFromSocket(): read: " + message.toString());
        if (message.type.equals(SocketMessage.mType.ASN1)) {
        	Asn1Pdu pdu = new Asn1Pdu();        	 
            pdu.setData(message.getData());            
            logger.info("readFromSocket(): pdu is Acse");			
            associationManager.handleAcse(pdu);            
            return true;
        } else if (message.type.equals(SocketMessage.mType.XML)) {
        	logger.info("readFromSocket(): CSTA received from PBX!");        	
        	if (logger.isDebugEnabled()) {
	        	logger.debug("IN XML: " + new String(message.getData()));        	
        	}
        	ciHandleCsta(message);        	
            return true;
        } else
            logger.error("readFromSocket(): unrecognized pdu received! pdu: " + message.toString());
        ciHandleCsta(message);
        return true;
    }    
    
    /**
     * Decides request, response or error from the first element name. It then picks an opcode from
     * the type of the unmarshalled object and routes the message. Association and IO-registration
     * replies are handled first and return early; everything else goes to ciHandleRequest or
     * ciHandleResponseAndError.
     */
    private void ciHandleCsta(SocketMessage message) {
        if (message == null) {
            logger.debug("ciHandleCsta(): message is empty, returning.");
            return;
        }
        CstaMessage cstaMsg=null;
        CstaMessage.CstaType cstaType = CstaMessage.CstaType.REQUEST;
        int opCode = 0x00;
        isHappenedAnything = true;
        if (logger.isDebugEnabled())
            logger.debug("ciHandleCsta decoding: " + message.toString());
        String msg = new String(message.getData());        
        // The lazy prefix and the [^?>] class skip an XML declaration. In "<?xml
        // version="1.0"?><SystemRegisterResponse xmlns=...>" the first '<' is followed by '?', so
        // the match is the second tag, and group(1) is "SystemRegisterResponse xmlns=...",
        // attributes included.
        Pattern pt = Pattern.compile(".*?<([^?>]*)>");
        Matcher m = pt.matcher(msg);
        if (!m.find()) {
            logger.error("ciHandleCsta(): no element found in message, ignoring it.");
            return;
        }
        String top = m.group(1);
        
        if(top.contains("response") || top.contains("Response")){
           cstaType=CstaMessage.CstaType.RESPONSE;
        } else if(top.contains("error") || top.contains("Error")){
            cstaType=CstaMessage.CstaType.ERROR;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), -1);
        } else {
            cstaType=CstaMessage.CstaType.REQUEST;
        }
        // If unmarshalling yields null, no instanceof test matches and the final else branch
        // handles it. Every branch of the chain below assigns cstaMsg, so only cstaType carries
        // over from the element-name check.
        Object o = Parser.unmarshallXml(msg);
        if (o instanceof FastData) {
            opCode = CstaMessage.CSTA3_OPCODE_FAST_DATA;
        	cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof FastDataResponse){
            opCode = CstaMessage.CSTA3_OPCODE_FAST_DATA;
        	cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if(o instanceof RequestSystemStatusResponse) {
           opCode = CstaMessage.CSTA3_OPCODE_REQUEST_SYSTEM_STATUS;
           cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if(o instanceof SystemStatus) {
           opCode = CstaMessage.CSTA3_OPCODE_SYSTEM_STATUS;
           cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if(o instanceof SystemRegisterResponse) {
           opCode = CstaMessage.CSTA3_OPCODE_SYSTEM_REGISTER;
           cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);               
        } else if(o instanceof IORegisterResponse){
            opCode = CstaMessage.CSTA3_OPCODE_IO_REGISTER;       
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if(o instanceof StartDataPathResponse){
            opCode = CstaMessage.CSTA3_OPCODE_START_DATA_PATH;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if(o instanceof SendData){
            opCode = CstaMessage.CSTA3_OPCODE_SEND_DATA;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof SendDataResponse){
            opCode = CstaMessage.CSTA3_OPCODE_SEND_DATA;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof SetLampModeResponse) {
        	opCode = CstaMessage.CSTA3_OPCODE_SET_LAMP_MODE;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof SnapshotCallResponse) {
            opCode = CstaMessage.CSTA3_OPCODE_SNAPSHOT_CALL;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof SnapshotDeviceResponse) {
        	opCode = CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof SnapshotDeviceData) {
        	opCode = CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE_DATA;
        	cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if ((o instanceof DataPathSuspended)) {
            opCode = CstaMessage.CSTA3_OPCODE_DATA_PATH_SUSPENDED;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof DataPathResumed) {
            opCode = CstaMessage.CSTA3_OPCODE_DATA_PATH_RESUMED;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof StopDataPath) {
            opCode = CstaMessage.CSTA3_OPCODE_STOP_DATA_PATH;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof StopDataPathResponse) {
            opCode = CstaMessage.CSTA3_OPCODE_STOP_DATA_PATH;
        	cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof MakeCallResponse) {
        	opCode = CstaMessage.CSTA3_OPCODE_MAKE_CALL;
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if(o instanceof IORegisterAbort) {
            opCode = CstaMessage.CSTA3_OPCODE_IO_REGISTER_ABORT;                
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if(o instanceof SystemRegisterAbort){                
            opCode = CstaMessage.CSTA3_OPCODE_SYSTEM_REGISTER_ABORT;                
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof MonitorStartResponse) {
        	opCode = CstaMessage.CSTA_OPCODE_MONITOR_START;
        	cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else if (o instanceof ServiceInitiatedEvent) {
        	opCode = CstaMessage.CSTA_OPCODE_SERVICE_INITIATED_EVENT;
        	cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), opCode);
        } else {
            // unknown message
            opCode = CstaMessage.CSTA_OPCODE_ERROR;            
            // Unrecognised bodies are built with opcode CSTA3_OPCODE_ERROR, while the local opCode is set to 10002,
            // so none of the opcode checks below match them.
            cstaMsg = new CstaMessage(cstaType, message.getInvokeId(), CstaMessage.CSTA3_OPCODE_ERROR);
        }
        cstaMsg.setXmlObject(o);
        
        if (logger.isDebugEnabled())
            logger.debug("ciHandleCsta(): received message: " + cstaMsg.toString());
       // The checks below run in order. SystemStatus requests and SystemRegister responses go to
       // the association manager, and IORegister responses go to IO registration; each of these
       // returns. RequestSystemStatus responses are dropped.
       if (opCode==CstaMessage.CSTA3_OPCODE_SYSTEM_STATUS && cstaType==CstaMessage.CstaType.REQUEST) {
    	   if (logger.isDebugEnabled())
               logger.debug("ciHandleCsta(): SystemStatus request received! " + cstaMsg.toString());
           //call association to finish sys reg try
           associationManager.handleCstaSystemStatusRequest(cstaMsg);
           return;
        }
        if ((opCode==CstaMessage.CSTA3_OPCODE_REQUEST_SYSTEM_STATUS)&&
            (cstaType==CstaMessage.CstaType.RESPONSE)) {
        	if (logger.isDebugEnabled())
        		logger.debug("ciHandleCsta(): RequestSystemStatus response received! " + cstaMsg.toString());
            return;
        }
        if ((opCode==CstaMessage.CSTA3_OPCODE_SYSTEM_REGISTER)&&
            (cstaType==CstaMessage.CstaType.RESPONSE)){
        	if (logger.isDebugEnabled())
        		logger.debug("ciHandleCsta(): SystemRegister response received! " + cstaMsg.toString());
            //call association to finish sys reg try
           associationManager.handleCstaSystemRegisterResponse(cstaMsg);
           return;
        }
        if ((opCode==CstaMessage.CSTA3_OPCODE_IO_REGISTER)&&
            (cstaType==CstaMessage.CstaType.RESPONSE)) {
        	logger.info("ciHandleCsta(): IORegister response received! " + cstaMsg.toString());
        	//call ioregistration to finish io reg try.
            ioRegistration.handleCstaIORegisterResponse(cstaMsg);
            return;
        }
        // A MonitorStart response is only logged here and then continues to the generic response
        // handling below.
        if ((opCode==CstaMessage.CSTA_OPCODE_MONITOR_START)&&
            (cstaType==CstaMessage.CstaType.RESPONSE)) {
        	logger.info("ciHandleCsta(): Monitor start response recieved! " + cstaMsg.toString());
        }
        // The device is found by the event's monitor cross ref id and gets the message directly.
        // There is no return, so the event also continues into the generic routing below.
        if (opCode==CstaMessage.CSTA_OPCODE_SERVICE_INITIATED_EVENT) {
        	logger.info("ciHandleCsta(): Service Initiated event recieved! " + cstaMsg.toString());
        	ServiceInitiatedEvent serviceInitiatedEvent = (ServiceInitiatedEvent)cstaMsg.getXmlObject();
        	String monitorCrossRefId = serviceInitiatedEvent.getMonitorCrossRefID();
        	Device device = DeviceRegistry.getInstance().getByMonitorCrossRefId(monitorCrossRefId);
        	if (device != null) {
                XciCstaMessage xciCstaMessage = new XciCstaMessage(this, XciCstaMessage.OriginatorType.PBX, cstaMsg);
        		device.handleXciCstaMessage(xciCstaMessage);
        	}
        	else {
        		logger.error("ciHandleCsta(): Cannot find device in registry by monitorCrossRefId: " + monitorCrossRefId);
        	}
        }
        if (cstaType==CstaMessage.CstaType.REQUEST) {
            ciHandleRequest(cstaMsg);
            return;
        }
        else {
            ciHandleResponseAndError(cstaMsg);
            return;
        }
    }

    /**
     * Each case finds the target device from data in the message body, and the common tail hands
     * the message to the Dispatcher with that device as owner. SnapshotDeviceData is different: it
     * goes directly to the requester stored in snapshotDeviceRegistry, and the entry is removed
     * after the last segment.
     */
    private void ciHandleRequest(CstaMessage cstaMessage) {
        logger.debug("ciHandleRequest()");
        XciMessage message=null;
        Device device = null;
        switch (cstaMessage.getOpCode()) {
            case CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE_DATA:
            	SnapshotDeviceData snapshotDeviceData = (SnapshotDeviceData)cstaMessage.getXmlObject();
            	if (logger.isDebugEnabled())
            		logger.debug("ciHandleRequest(): SnapshotDeviceDataRequest request: " + snapshotDeviceData.toString()); 
            	
            	int xref = Integer.parseInt(snapshotDeviceData.getServiceCrossRefID());
            	
            	logger.debug("AAA: before getby");
            	XciMessagable owner = snapshotDeviceRegistry.getById(xref);
            	logger.debug("AAA: after getby");
            	if (owner == null) {
            		logger.error("ciHandleRequest(): No owner found for xrefid: " + xref);
            		return;
            	}
            	
            	logger.debug("AAA: before new message");
            	message = new XciCstaMessage(device, XciCstaMessage.OriginatorType.PBX, cstaMessage);
            	logger.debug("AAA: after new message");
            	
                if (logger.isDebugEnabled())
                    logger.debug("ciHandleRequest(): sending SnapshotDeviceData (" + message.toString() + ") to " + owner.toString());
                
               
                logger.debug("AAA: before handle");
                owner.handleXciMessage(message);
                logger.debug("AAA: after handle");
                
                if (snapshotDeviceData.isLastSegment())
                	snapshotDeviceRegistry.removeId(xref);
                
                break;
                
            case CstaMessage.CSTA3_OPCODE_DATA_PATH_SUSPENDED:
        	    DataPathSuspended dataPathSuspended = (DataPathSuspended)cstaMessage.getXmlObject();
        		if (logger.isDebugEnabled())
        			logger.debug("ciHandleRequest(): DataPathSuspended request: " + dataPathSuspended.toString());

        		IOCrossRefID ioXrefID = dataPathSuspended.getIoCrossRefID();
       			// The switch-provided cross ref id is used when present, otherwise the
       			// computer-provided one. It is looked up together with this adaptor's id, so the
       			// same number on two adaptors maps to different devices.
       			int ioXref = Integer.parseInt( ioXrefID.getSwitchProvided() != null ? ioXrefID.getSwitchProvided() : ioXrefID.getComputerProvided());
        		if (ioXref == -1) {
        			logger.error("ciHandleRequest(): DataPathSuspended without IoCrossRefId");
        			return;
        		}
        		device = DeviceRegistry.getInstance().getByIoCrossRefId(new AdaptorIoCrossRefIdPair(id, ioXref));
        		if (device == null) {
        			logger.error("ciHandleRequest(): No device found for IoCrossRefId");
        			return;
        		}
        		break;
                
            case CstaMessage.CSTA3_OPCODE_DATA_PATH_RESUMED:
    			DataPathResumed dataPathResumed = (DataPathResumed)cstaMessage.getXmlObject();
    			if (logger.isDebugEnabled())
    				logger.debug("ciHandleRequest(): DataPathResumed request: " + dataPathResumed.toString());
    			
    			ioXrefID = dataPathResumed.getIoCrossRefID();
				ioXref = Integer.parseInt( ioXrefID.getSwitchProvided() != null ? ioXrefID.getSwitchProvided() : ioXrefID.getComputerProvided());
    			if (ioXref == -1) {
    				logger.error("ciHandleRequest(): DataPathResumed without IoCrossRefId");
    				return;
    			}
    			device = DeviceRegistry.getInstance().getByIoCrossRefId(new AdaptorIoCrossRefIdPair(id, ioXref));
    			if (device == null) {
    				logger.error("ciHandleRequest(): No device found for IoCrossRefId");
    				return;
    			}
    			break;
    			
    			
            case CstaMessage.CSTA3_OPCODE_SEND_DATA:
    			SendData sendData = (SendData)cstaMessage.getXmlObject();
    			if (logger.isDebugEnabled())
    				logger.debug("ciHandleRequest(): SendData request: " + sendData.toString());
    		
    			String computerProvided = sendData.getIoCrossRefID().getComputerProvided();
    			String switchProvided = sendData.getIoCrossRefID().getSwitchProvided();
    			ioXref = switchProvided != null ? Integer.parseInt(switchProvided) : Integer.parseInt(computerProvided);
    			if (ioXref == -1) {
    				logger.error("ciHandleRequest(): SendData without IoCrossRefId");
    				return;
    			}
    			device = DeviceRegistry.getInstance().getByIoCrossRefId(new AdaptorIoCrossRefIdPair(id, ioXref));
    			
    			// Up to three more lookups, 100 ms apart, about 300 ms in total. This runs on the
    			// run-loop thread, so no reads or writes happen while it waits.
    			int count = 0;
    			while (device == null && count < 3) {
    				logger.debug("ciHandleRequest(): trying to find device"); 
    				try { Thread.sleep(100); } catch (InterruptedException e) {logger.error("ciHandleRequest(): IOXref sleep interrupted! " + e, e); return;}
    				device = DeviceRegistry.getInstance().getByIoCrossRefId(new AdaptorIoCrossRefIdPair(id, ioXref));
    				count++;
    			}
    			if (device == null) {
    				logger.error("ciHandleRequest(): no device found for IoCrossRefId");
    				return;
    			}
    			break;
    			
            case CstaMessage.CSTA3_OPCODE_STOP_DATA_PATH:
        		StopDataPath stopDataPath = (StopDataPath)cstaMessage.getXmlObject();
        		if (logger.isDebugEnabled())
        			logger.debug("ciHandleRequest(): StopDataPath request: " + stopDataPath.toString());
        		ioXrefID = stopDataPath.getIoCrossRefID();
       			ioXref = Integer.parseInt( ioXrefID.getSwitchProvided() != null ? ioXrefID.getSwitchProvided() : ioXrefID.getComputerProvided());
        		if (ioXref == -1) {
        			logger.error("ciHandleRequest(): StopDataPath without IoCrossRefId");
        			return;
        		}
        		device = DeviceRegistry.getInstance().getByIoCrossRefId(new AdaptorIoCrossRefIdPair(id, ioXref));
        		count = 0;
    			while (device == null && count < 3) {
    				logger.debug("ciHandleRequest(): trying to find device"); 
    				try { Thread.sleep(100); } catch (InterruptedException e) {logger.error("ciHandleRequest(): IOXref sleep interrupted! " + e, e); return;}
    				device = DeviceRegistry.getInstance().getByIoCrossRefId(new AdaptorIoCrossRefIdPair(id, ioXref));
    				count++;
    			}
        		if (device == null) {
        			logger.error("ciHandleRequest(): No device found for IoCrossRefId");
        			return;
        		}
        		break;
            		
            case CstaMessage.CSTA3_OPCODE_FAST_DATA:
            	FastData fastData = (FastData)cstaMessage.getXmlObject();            
            	String dialingNumber = fastData.getObject().getDeviceObject().getValue();
            	
            	if (logger.isDebugEnabled())
					logger.debug("ciHandleRequest(): FastData request: " + fastData.toString());
            	
            	// The dialled number is converted to PBX format and paired with this adaptor's id
            	// for the lookup. If no device matches, the common tail logs the problem and the
            	// message goes nowhere.
            	String pbxFormat = Domain.sfrToPbxFormat(dialingNumber);
            	
            	device = DeviceRegistry.getInstance().getByAdaptorPbxFormatPair( new AdaptorPbxFormatPair(this.getId(),pbxFormat));
            	logger.debug("ciHandleRequest(): FastData, deviceId if found: "+ (device==null?"null":device.getId()) );
            	
            	break;
            	
            	
            // The next run-loop pass finds no socket, reconnects, and the association manager
            // starts again through connectionReady().
            case CstaMessage.CSTA3_OPCODE_SYSTEM_REGISTER_ABORT:
                if (logger.isDebugEnabled())
                    logger.debug("ciHandleRequest(): SystemRegisterAbort request arrived.");
                closeConnection();
                return; // close connection
            case CstaMessage.CSTA3_OPCODE_IO_REGISTER_ABORT:
                if (logger.isDebugEnabled())
                    logger.debug("ciHandleRequest(): IORegisterAbort request arrived. Doing nothing.");
                return; // do nothing
            default:
                logger.error("ciHandleRequest(): unknown request from PBX! " + cstaMessage.toString());
                return;
        }
        if (device == null) {
        	logger.error("ciHandleRequest(): can't find device for message: " + cstaMessage);
        } else {
        	message = new XciCstaMessage(device, XciCstaMessage.OriginatorType.PBX, cstaMessage);
        	Dispatcher.getInstance().handleXciMessage(message);
        }
    }
    
    /**
     * The pending request is removed and its invoke id freed before anything else. While the
     * association state is SYSREG_SENT, any response or error reaching this method is treated as a
     * failed system registration. This includes errors, which the opcode chain never maps to
     * SystemRegister.
     */
    private void ciHandleResponseAndError(CstaMessage cstaMessage) {
        logger.debug("ciHandleResponseAndError()");
        //find the pending request
        XciCstaMessage request = pendingRequests.remove(cstaMessage.getInvokeId());
        invokeIdRegistry.free(cstaMessage.getInvokeId());
        if(associationManager.getState().getAssociationState().equals(AssociationState.AssociationStates.SYSREG_SENT)){        	
        	// The 2-second wait blocks the run loop. The SystemRegister is then resent straight to
        	// the socket with every status filter enabled. It is not added to pendingRequests,
        	// because its response is handled by the SystemRegister check in ciHandleCsta.
        	try {Thread.sleep(2000);} catch (InterruptedException e) {};
        	//send sysreg requeest again.
            SystemRegister systemRegister = new SystemRegister() ;
            StatusFilter status = new StatusFilter();
            status.setOverloadImminent(true);
            status.setOverloadReached(true);
            status.setOverloadRelieved(true);
            status.setPartiallyDisabled(true);
            status.setDisabled(true);
            status.setEnabled(true);
            systemRegister.setRequestedStatusFilter(status);        
            RequestTypes requestTypes= new RequestTypes();
            requestTypes.setSystemStatus(true);
            systemRegister.setRequestTypes(requestTypes);
            if (logger.isDebugEnabled())
               logger.debug("handleNegResponseForSystemRegister(): sending SystemRegisterRequest again: " + systemRegister.toString());            
            String marshalledXml = Parser.marshallObject(systemRegister);
            SocketMessage msg2 = new SocketMessage(marshalledXml.getBytes(), SocketMessage.mType.XML, invokeIdRegistry.getNext());
            writeXmlToSocket(msg2);
        } else if (request == null) {
            logger.error("ciHandleResponseAndError(): No request for the received response/error! " + cstaMessage.toString());
            return;
        } else {
            //link the response to its request
        	cstaMessage.setRelatedMessage(request.getCstaMessage());
            if (cstaMessage.getOpCode()==CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE) {
                SnapshotDeviceResponse resp = (SnapshotDeviceResponse)cstaMessage.getXmlObject();
                if (logger.isDebugEnabled())
                    logger.debug("ciHandleResponseAndError(): CstaSnapshotDeviceResponse: "+resp.toString());
                // Registering the service cross ref id here is what lets SnapshotDeviceData
                // segments, handled in ciHandleRequest, find the requester later.
                if (resp.getCrossRefIDorSnapshotData().getServiceCrossRefID() != null) {
                	snapshotDeviceRegistry.registerId(Integer.parseInt(resp.getCrossRefIDorSnapshotData().getServiceCrossRefID()), request.getOwner());
                }
            } 
            XciMessage message = new XciCstaMessage(request.getOwner(), XciCstaMessage.OriginatorType.PBX, cstaMessage);
            logger.debug("ciHandleResponseAndError(): sending message to dispatcher. ");
            // The response goes directly to the requesting owner rather than through the
            // Dispatcher.
            request.getOwner().handleXciMessage(message);
        }
    }
   
 
    /**
     * Lets the current pass finish, after which run() returns. The socket is not closed here.
     */
    public void stopSmoothly() {
    	isRunning = false;
    }
    
    /**
     * Each pass ensures a connection, retrying every 5 seconds. It reads at most one frame, and
     * while the association is ready it writes at most one message. It sleeps 30 ms if nothing
     * happened. A RuntimeException is logged and the loop goes on, so one bad message does not
     * stop the adaptor.
     */
    @Override
	public void run() {
        logger.debug("run() start");
        while (isRunning) {
        	try{
                if (!isConnected()) {
                    openConnection();
                }
                
                if (!isConnected()) {
                    try {
                        logger.info("run(): Waiting for CAP Inside!");
                        Thread.sleep(5000);
                    } catch(InterruptedException e) {
                        logger.warn("run(): Wait for connection interrupted!", e);
                    }
                    continue; // wait until connection is made.
                } 
                boolean anythingHappened = false;
                anythingHappened |= readFromSocket();
                if (associationManager.isReady()) {
                    anythingHappened |= writeOutOneMessage();
                    // Called on every pass while the association is ready, not only once, so IO
                    // registration sees repeated calls.
                    ioRegistration.associationReady();
                }
                if (!anythingHappened) {
                    // XXX: readFromSocket should block.
                    try {
                        Thread.sleep(30);
                    } catch(InterruptedException e) {
                        logger.warn("run(): sleep interrupted!", e);
                    }
                }
            }catch(RuntimeException ex){
                logger.error("Unexpected exception: ", ex);
            }
        } 
    }
    
    /**
     * Configures log4j from the classpath, creates adaptor 12 for the loopback address on port
     * 1040, and runs its loop on the calling thread.
     */
    public static void main(String[] args) {
        URL url = Loader.getResource("config/log4j.properties");
        PropertyConfigurator.configure(url);
        Adaptor a;
        try {
            a = Adaptor.createAdaptor(12, InetAddress.getByName("127.0.0.1"), 1040, 2);
            createAdaptor(12, InetAddress.getByName("localhost"), 1040, 2);
            a.run();
        } catch (UnknownHostException e) {
        }
    }
   
    /**
     * Holds one frame's payload, its type and its invoke id. The invoke id is set only for XML
     * frames and stays 0 for ASN.1 frames built with the no-argument constructor.
     */
    public static class SocketMessage{
        enum mType{
            ASN1,
            XML
        };
        
        byte[] data;
        mType type;
        int invokeId;
        
        public SocketMessage(){
        }
        
        public SocketMessage(byte[] d, mType t, int i) {
            this.data = d;
            this.type = t;
            this.invokeId = i;
        }
        
        public void setData(byte[] d){
            this.data = d;
        }
        
        public byte[] getData(){
            return this.data;
        }
        public void setType(mType t){
            this.type = t;
        }
        public mType getType(){
            return this.type;
        }    
        
        public void setInvokeId(int invokeId) {
            this.invokeId = invokeId;
        }
        
        public int getInvokeId() {
            return this.invokeId;
        }
    }

    /**
     * Adds, lists and removes entries in the synchronized domains list; getDomains hands back the
     * live list, not a copy.
     */
    public void addDomain(Domain domain) {
    	domains.add(domain);
    }
    
    public List<Domain> getDomains() {
    	return domains;
    }
    
    public void removeDomain(Domain domain) {
    	domains.remove(domain);
    }
}
