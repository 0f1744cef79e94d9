/*
 * Serves one client connection at a time on a worker thread: it takes a socket from a queue shared
 * with the code that accepts connections, reads one text message, and sorts it into a plain
 * request with a station number after STNO=, a plain request carrying XML after '?', or an XML
 * command after a cmd= or notification= prefix. Most XML commands are authenticated where required
 * and passed to the tray, notification or user handlers with this thread as the reply target, and
 * their XML replies come back through handleXciMessage and are written straight to the socket. A
 * connected-devices request instead starts a CSTA exchange: a SnapshotDevice request goes to the
 * device's adaptor, adaptor messages are queued on inMsg, and processXciMessage drains them until
 * the collected call parties are written back as a SnapshotCall. devInfo, parties and
 * doWaitForResponse are reset at the start of every cycle, while sentMessageId keeps the id of the
 * last request sent to an adaptor.
 */
package cgn.xci.core.HttpReceiver;

import cgn.msg.xml.csta3.CallState;
import cgn.msg.xml.csta3.ConnectionID;
import cgn.msg.xml.csta3.DeviceID;
import cgn.msg.xml.csta3.LocalConnectionState;
import cgn.msg.xml.csta3.SnapshotCallDataList;
import cgn.msg.xml.csta3.SnapshotCallResponse;
import cgn.msg.xml.csta3.SnapshotCallResponseInfo;
import cgn.msg.xml.csta3.SnapshotDevice;
import cgn.msg.xml.csta3.SnapshotDeviceData;
import cgn.msg.xml.csta3.SnapshotDeviceDataList;
import cgn.msg.xml.csta3.SnapshotDeviceResponse;
import cgn.msg.xml.csta3.SnapshotDeviceResponseInfo;
import cgn.msg.xml.xci.AddCapInside;
import cgn.msg.xml.xci.AddDevice;
import cgn.msg.xml.xci.AddDomain;
import cgn.msg.xml.xci.ChangePassword;
import cgn.msg.xml.xci.DeleteCapInside;
import cgn.msg.xml.xci.DeleteDevice;
import cgn.msg.xml.xci.DeleteDomain;
import cgn.msg.xml.xci.Execute;
import cgn.msg.xml.xci.GetConnectedDevicesRequest;
import cgn.msg.xml.xci.GetTrayMessageRequest;
import cgn.msg.xml.xci.ModifyCapInside;
import cgn.msg.xml.xci.ModifyDevice;
import cgn.msg.xml.xci.ModifyDomain;
import cgn.msg.xml.xci.RefreshAllCapInside;
import cgn.msg.xml.xci.Register;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.Start;
import cgn.msg.xml.xci.UCConnect;
import cgn.msg.xml.xci.UCGetDeviceListRequest;
import cgn.msg.xml.xci.UCGetLoginStatusRequest;
import cgn.msg.xml.xci.UCGetPresenceStatusRequest;
import cgn.msg.xml.xci.UCLoginRequest;
import cgn.msg.xml.xci.UCLogoutRequest;
import cgn.msg.xml.xci.UCOriginatorType;
import cgn.msg.xml.xci.UCSearchRequest;
import cgn.msg.xml.xci.UCSetPreferredDeviceRequest;
import cgn.msg.xml.xci.UCSetPresenceStatusRequest;
import cgn.xci.core.Adaptor.Adaptor;
import cgn.xci.core.Asn1.Csta3.CstaMessage;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Dispatcher.Dispatcher;
import cgn.xci.core.Msg.AppReqMessage;
import cgn.xci.core.Msg.CobsMessage;
import cgn.xci.core.Msg.CobsMessageGetConnectedDevicesRequest;
import cgn.xci.core.Msg.CobsMessageGetConnectedDevicesRequestXml;
import cgn.xci.core.Msg.NotifMessageAddCapInside;
import cgn.xci.core.Msg.NotifMessageAddDevice;
import cgn.xci.core.Msg.NotifMessageAddDomain;
import cgn.xci.core.Msg.NotifMessageDeleteCapInside;
import cgn.xci.core.Msg.NotifMessageDeleteDevice;
import cgn.xci.core.Msg.NotifMessageDeleteDomain;
import cgn.xci.core.Msg.NotifMessageModifyCapInside;
import cgn.xci.core.Msg.NotifMessageModifyDevice;
import cgn.xci.core.Msg.NotifMessageModifyDomain;
import cgn.xci.core.Msg.NotifMessageRefreshAllCapInside;
import cgn.xci.core.Msg.TrayMessageRegister;
import cgn.xci.core.Msg.XciCstaMessage;
import cgn.xci.core.Msg.XciMessagable;
import cgn.xci.core.Msg.XciMessage;
import cgn.xci.core.Msg.XciXmlMessage;
import cgn.xci.core.Util;
import cgn.xci.core.XciController.PasswordCheck;
import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;
import cgn.xci.core.Xml.XciXmlParser;
import cgn.xci.core.Xml.XmlSocketMarshall;

import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

/**
 * This object takes care of accepting and understanding incoming messages from
 * the clients. Three message types are expected:
 * <ol>
 * <li>xml messages ("cmd=..." or "notification=..."),</li>
 * <li>plain html messages ("STNO=...")</li>
 * <li>plain html messages with XML messages</li>
 * </ol>
 * Xml messages are handed to the tray, notification or user handlers. Requests
 * for connected devices in turn create XCI_CSTA messages which are sent to the
 * adaptors via sendMessageToAdaptor(CstaMessage, String).
 *
 * @see Adaptor
 * @see Dispatcher
 */
public class HttpReceiverThread extends Thread implements HttpReceiverCodes, XciMessagable
{
    /**
     * Static, so every receiver thread writes to the same logger category; the per-thread name set
     * in the constructor is what tells the threads apart.
     */
    private static Logger logger = Logger.getLogger(HttpReceiverThread.class);
    /** Unique thread id.*/
    private final int threadId;
    /** Counter for all receiver threads.*/
    private static int threadCounter;
    /**
     * List of sockets to be used. The first socket of this list will be used,
     * and then removed.
     */
    private final LinkedList<Socket> sockQ;
    /** Messages to be processed by this tread. */
    private final LinkedList<XciMessage> inMsg;
    /**
     * Replaced by getNextSocket at the start of each cycle and otherwise read only in toString;
     * all reading and writing goes through xmlSM.
     */
    private Socket socket; //socket to read/write to clients
    /**
     * Built around the current socket in getNextSocket and closed and cleared in run's finally
     * block. handleXciMessage, which other threads call, writes through whichever marshaller is
     * current at that moment.
     */
    private XmlSocketMarshall xmlSM; //xml marshaller for the socket (only read and write string-s)

    /**
     * Read by run and getNextSocket and cleared only by stopSmoothly, so a running cycle always
     * finishes before the loop ends.
     */
    private boolean doRun; //flag telling the thread to keep on running
    /** Set between sending Csta request and receiving Csta response. */
    private boolean doWaitForResponse;
    /**
     * Set in sendMessageToAdaptor from the outgoing message and compared in isRecentMessage. It is
     * not reset between cycles, and inMsg is never cleared, so messages still queued from an
     * earlier request are screened by this comparison alone.
     */
    private long sentMessageId; //id of the last message sent to the adaptor; incoming messages
    //with an id not above it are discarded as old ones

    DeviceInfo devInfo; //some data about the clients (about the device dialed)
    /**
     * Together with devInfo it is package-private, nulled by initSettingsForCycle and created only
     * once a SnapshotDevice request has reached an adaptor. It is first seeded with the requested
     * device's canonical and PBX numbers, may later receive a service cross-reference id, and is
     * extended with the parties of the SnapshotCall response; sendSnapshotResponseToCobs reads it
     * whenever the exchange ends.
     */
    PartiesInCall parties; //contains data about the parties involved so far (i.e. when
    //the snapshot call is initiated, there will be just the calling and
    //the called party to track, later, other parties can also join.

    public HttpReceiverThread(LinkedList<Socket> sockQ)
    {
        logger.debug("HttpReceiverThread: starting up");
        socket = null;
        // The id comes from the synchronized static counter, so two threads created at the same
        // time never get the same name.
        this.threadId = getNextId();
        setName("HttpRec-" + threadId);
        doRun = true;

        // The queue is shared with the code that accepts connections and doubles as the monitor
        // getNextSocket waits on, so sockets have to be added and notified under that same lock
        // for this thread to see them.
        this.sockQ = sockQ;
        // Private to this object but filled by other threads through handleXciMessage; every
        // access is guarded by the list's own monitor.
        inMsg = new LinkedList<XciMessage>();

        // No CSTA exchange is open until sendMessageToAdaptor sets the flag; run checks it to
        // decide whether to call processXciMessage.
        doWaitForResponse = false;
        sentMessageId = 0;
    }

    //creates unique id for each object

    /**
     * @return Next unique id for this thread.
     */
    protected synchronized static int getNextId()
    {
        // Runs under the class lock, so concurrent constructors each get a distinct value; the
        // first thread created gets 1.
        threadCounter += 1;
        return threadCounter;
    }

    /**
     * Sends a Cobs request to the adaptor of the requested device.
     *
     * @param msgIn
     * @return 0 if the message was a Cobs message, 1 otherwise
     */
    private int sendMessageFromSocket(XciMessage msgIn)
    {
        logger.debug("sendMessageFromSocket(): attempting to send message from socket " + msgIn);
        // Only COBS messages start CSTA work here; any other type returns 1 without touching
        // state.
        switch (msgIn.getMessageType())
        {
            case COBS_MESSAGE:
                logger.debug("sendMessageFromSocket(): cobs message");
                CobsMessage amesg = (CobsMessage) msgIn;
                // Both request kinds build the same SnapshotDevice request; they differ only in
                // where the number came from and in how devInfo is built.
                switch (amesg.getCobsMessageType())
                {
                    // Plain-request path, fed by the STNO= parameter that processPlainHtml
                    // extracted.
                    case GET_CONNECTED_DEVICES_REQUEST:
                        CobsMessageGetConnectedDevicesRequest mreq = (CobsMessageGetConnectedDevicesRequest) amesg;
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("sendMessageFromSocket(): getConnectedDevicesRequest received: " + mreq.toString());
                        }
                        // %2B or %2b becomes '+', giving the canonical number used as the
                        // DeviceRegistry key, e.g. "%2B4930123" becomes "+4930123".
                        String canonical = fromHtmlFormat(mreq.getDialNum());
                        // null when the number is not registered; the request is then skipped and
                        // the cycle ends without any reply to the client.
                        String pbxFormat = getPbxFormat(canonical);
                        int rv = 0;
                        if (pbxFormat != null)
                        {
                            SnapshotDevice snapshotDevice = new SnapshotDevice();
                            DeviceID deviceID = new DeviceID();
                            // The adaptor is asked about the PBX form of the number, while the
                            // canonical form is what sendMessageToAdaptor uses to find the
                            // adaptor.
                            deviceID.setTypeOfNumber("dialingNumber");
                            deviceID.setValue(pbxFormat);
                            snapshotDevice.setSnapshotObject(deviceID);
                            CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE);
                            cstaMessage.setXmlObject(snapshotDevice);
                            // On success this also sets doWaitForResponse and sentMessageId; when
                            // no adaptor is found it returns 1 and changes neither.
                            rv = sendMessageToAdaptor(cstaMessage, canonical);
                        }
                        // Either failure clears the wait flag so run skips processXciMessage;
                        // devInfo and parties then stay null from initSettingsForCycle.
                        if (rv != 0 || pbxFormat == null)
                        {
                            doWaitForResponse = false;
                            break;
                        }
                        // Created only after the request was handed over. This order works because
                        // handleXciMessage merely queues adaptor replies, and they are not handled
                        // until processXciMessage runs on this same thread after this method
                        // returns.
                        devInfo = new DeviceInfo(fromHtmlFormat(canonical));
                        // Seeded with both forms of the requested number before any reply is
                        // processed; sendSnapshotResponseToCobs depends on it being set.
                        parties = new PartiesInCall(canonical, pbxFormat);
                        break;
                    // XML path from a GetConnectedDevicesRequest element; the CSTA request built
                    // below is the same as in the plain path.
                    case GET_CONNECTED_DEVICES_REQUEST_XML:
                        CobsMessageGetConnectedDevicesRequestXml mreqXml = (CobsMessageGetConnectedDevicesRequestXml) amesg;
                        String canonicalXml = fromHtmlFormat(mreqXml.getDialNum());
                        String pbxFormatXml = getPbxFormat(canonicalXml);
                        int rvXml = 0;
                        if (pbxFormatXml != null)
                        {
                            SnapshotDevice snapshotDevice = new SnapshotDevice();
                            DeviceID deviceID = new DeviceID();
                            deviceID.setTypeOfNumber("dialingNumber");
                            deviceID.setValue(pbxFormatXml);
                            snapshotDevice.setSnapshotObject(deviceID);

                            CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE);
                            cstaMessage.setXmlObject(snapshotDevice);
                            rvXml = sendMessageToAdaptor(cstaMessage, canonicalXml);
                        }
                        if (rvXml != 0 || pbxFormatXml == null)
                        {
                            doWaitForResponse = false;
                            break;
                        }
                        // The DeviceInfo is built empty and the dial number set afterwards,
                        // instead of being passed to the constructor as in the plain path.
                        devInfo = new DeviceInfo();
                        devInfo.setDialNum(canonicalXml);
                        parties = new PartiesInCall(canonicalXml, pbxFormatXml);
                        break;
                    // An unknown COBS subtype is logged only; the wait flag stays false, so run
                    // does not wait for replies.
                    default:
                        logger
                                .error("sendMessageFromSocket(): Cobs message of unknwon type ("
                                        + amesg.getCobsMessageType()
                                        + ") to send from sendMessageFromSocket");
                        break;
                }
                // Returns 0 for every COBS message, even when no request could be sent; the
                // outcome shows in doWaitForResponse.
                return 0;

            default:
                return 1;
        }
    }

    /**
     * Puts incoming XciMessages on the inMsg queue.
     *
     * @param msg
     */
    public void handleXciMessage(XciMessage msg)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("handleXciMessage(): Xci message '" + msg.toString()
                    + "' received.");
        }
        //xml messages are written straight back to the socket:
        if (msg.getMessageType().equals(XciMessage.messageType.XCI_XML_MESSAGE))
        {
            // Runs on the calling thread, not this one, writing the reply to the current client at
            // once; replies to tray, notification and user requests reach the client this way.
            xmlSM.writeMessage(((XciXmlMessage) msg).getXmlMessage(), false);
            return;
        }
        // Non-XML messages, in practice CSTA replies from adaptors, are queued for
        // processXciMessage instead of being handled on the caller's thread.
        synchronized (inMsg)
        {
            inMsg.add(msg);
            // A single notify is enough because inMsg is private and only processXciMessage waits
            // on it.
            inMsg.notify(); //notifying processXciMessage();
        }
    }

    /**
     * True only for ids strictly above sentMessageId: with sentMessageId 41, a message with id 42
     * is accepted and one with id 41 or lower is treated as left over from an earlier request.
     */
    private boolean isRecentMessage(XciMessage msg)
    {
        if (msg.getId() > sentMessageId)
        {
            logger.debug("isRecentMessage(): incoming message (id: " + msg.getId() + ") is a recent message ");
            return true;
        }
        logger.debug("isRecentMessage(): incoming message is an old message, discarding. ");
        return false;
    }

    /**
     * Storing the messageId of the last sent message.
     */
    private void setSentMessageId(XciMessage msg)
    {
        // Overwritten on every successful send, so only replies newer than the most recent request
        // pass isRecentMessage.
        sentMessageId = msg.getId();
        logger.debug(": sent messageId stored: " + msg.getId());
    }

    /**
     * Processes incoming XciCstaMessage-s. The message is first read from the
     * inMsg queue and then handled via handleInXciCstaMessage(XciMessage).
     */
    private void processXciMessage()
    {
        // Stays true until handleInXciCstaMessage reports that the reply to the client has been
        // sent.
        boolean doLoop = true;
        // waiting here until CstaMsgResponseTimeout:
        int timeOut = XciConfig.getInstance().getCstaMsgResponseTimeout();

        // Each pass handles at most one queued message; a message that is stale or of the wrong
        // type is skipped and the loop waits again.
        while (doLoop)
        {
            logger.debug("processXciMessage(): checking XciMessage queue inMsg.");
            XciMessage msg;
            try
            {
                synchronized (inMsg)
                {
                    if (inMsg.isEmpty())
                    {
                        logger.debug("processXciMessage(): waiting for next Xci message. ");
                        // The timeout applies to each wait separately, not to the whole exchange,
                        // so every arriving message restarts the clock. An interrupt or spurious
                        // wake-up with nothing queued is treated the same as a timeout.
                        inMsg.wait(timeOut);
                    }
                }
            }
            catch (InterruptedException ie)
            {   //we got interrupted... ignore
            }
            // Polled in a second synchronized block; pollFirst returns null rather than throwing
            // when the wait ended with the queue still empty.
            synchronized (inMsg)
            {
                msg = inMsg.pollFirst();
            }
            // A null here ends the exchange without writing anything to the client; replies that
            // arrive later remain in inMsg and are screened by isRecentMessage in a later cycle.
            if (msg == null)
            {
                logger.error("processXciMessage(): CstaMsgResponseTimeout reached, exiting from processXciMessage (any further related messages will be discarded).");
                return;
            }
            else
            {
                logger.debug("processXciMessage(): new message in XciMessage queue (processXciMessage). ");
                // Only CSTA messages belong to this exchange; anything else is logged and the loop
                // keeps waiting.
                if (msg.getMessageType() != XciMessage.messageType.XCI_CSTA_MESSAGE)
                {
                    logger.error("processXciMessage(): Unexpected message (" + msg.getMessageType() + ").");
                }
                else
                {
                    // Stale messages are dropped without affecting doLoop, so an old reply never
                    // ends the current exchange.
                    if (!isRecentMessage(msg))
                    {
                        logger.error("processXciMessage(): a not recent message was received: " + msg.toString());
                    }
                    else doLoop = handleInXciCstaMessage(msg);
                }
            }
        }
    }

    /**
     * Handles the Csta Responses from the adaptor.
     *
     * @return false if the response to the Cobs was sent and no more messages
     * are expected, true otherwise
     */
    private boolean handleInXciCstaMessage(XciMessage msg)
    {
        XciCstaMessage xcm = (XciCstaMessage) msg;
        CstaMessage cmsg = xcm.getCstaMessage();
        logger.debug("handleInXciCstaMessage(): XciCstaMessage received. ");
        // Four opcodes drive the exchange: the SnapshotDevice response, SnapshotDeviceData
        // segments, the SnapshotCall response and SnapshotCallData, which is ignored. Returning
        // false ends processXciMessage; true keeps it waiting.
        switch (cmsg.getOpCode())
        {
            case CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE:
                logger.debug("handleInXciCstaMessage(): SnapshotDevice received. ");
                // A message with this opcode that is not a response falls through to break and
                // leaves the loop waiting.
                if (cmsg.getCstaType() == CstaMessage.CstaType.RESPONSE)
                {
                    SnapshotDeviceResponse res = (SnapshotDeviceResponse) cmsg.getXmlObject();
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("handleInXciCstaMessage(): SnapshotDeviceResponse received: " + res.toString());
                    }
                    // Snapshot data returned inline is not used; the loop simply keeps waiting for
                    // further messages.
                    if (res.getCrossRefIDorSnapshotData().getSnapshotData() != null)
                    {   //nothing to do
                    } else if (res.getCrossRefIDorSnapshotData().getServiceCrossRefID() != null)
                    {
                        logger.debug("handleInXciCstaMessage(): snapshotData: service crossRefId chosen.");
                        String serviceXRefId = res.getCrossRefIDorSnapshotData().getServiceCrossRefID();
                        // Stored so that later SnapshotDeviceData segments can be matched to this
                        // request; a non-numeric id throws NumberFormatException, which run's
                        // catch logs before the cycle ends.
                        devInfo.setServiceCrossRefId(Integer.parseInt(serviceXRefId));
                    } else
                    {
                        // With neither choice present the client still gets an answer, built from
                        // whatever parties holds at this point, and the exchange ends.
                        logger.error("handleInXciCstaMessage(): error determining result choice of CstaSnapshotDeviceResponse. ");
                        sendSnapshotResponseToCobs();
                        return false;
                    }
                }
                break;
            case CstaMessage.CSTA3_OPCODE_SNAPSHOT_CALL:
                logger.debug(": CstaSnapshotCall message. ");
                if (cmsg.getCstaType() == CstaMessage.CstaType.RESPONSE)
                {
                    SnapshotCallResponse res = (SnapshotCallResponse) cmsg.getXmlObject();
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("handleInXciCstaMessage(): SnapshotCallResponse message: " + res.toString());
                    }
                    // A cross-reference id is stored in parties and the loop keeps waiting; only
                    // inline snapshot data ends the exchange in this case.
                    if (res.getCrossRefIDorSnapshotData().getServiceCrossRefID() != null)
                    {
                        parties.setServXRefId(Integer.parseInt(res.getCrossRefIDorSnapshotData().getServiceCrossRefID()));
                    } else if (res.getCrossRefIDorSnapshotData().getSnapshotData() != null)
                    {
                        SnapshotCallDataList scdList = res.getCrossRefIDorSnapshotData().getSnapshotData();
                        List<SnapshotCallResponseInfo> list = scdList.getSnapshotCallResponseInfo();

                        // remove all deviceNumbers from SnapshotCallResponseInfo:
                        Iterator<SnapshotCallResponseInfo> it = list.iterator();
                        // Entries whose device identifier is typed "deviceNumber" are removed from
                        // the response's own list, so only entries with other number types can be
                        // added as extra parties.
                        while (it.hasNext())
                        {
                            SnapshotCallResponseInfo temp = it.next();
                            if (temp.getDeviceOnCall().getDeviceIdentifier()
                                    .getTypeOfNumber().equals("deviceNumber"))
                            {
                                it.remove();
                                logger.trace("typeOfNumber=\"deviceNumber\" found, removing SnapshotCallResponseInfo for deviceId: "
                                        + temp.getDeviceOnCall().getDeviceIdentifier().getValue());
                            }
                        }

                        // The order is fixed: calling party first, called party second, then each
                        // remaining device on the call that differs from both. For example,
                        // calling A, called B and devices on call B, C and A give [A, B, C].
                        // Calling and called are added even when equal.
                        ArrayList<String> partiesA = new ArrayList<String>();

                        String calling = res.getCallingDevice()
                                .getDeviceIdentifier().getValue();
                        String called = res.getCalledDevice()
                                .getDeviceIdentifier().getValue();
                        partiesA.add(calling);
                        partiesA.add(called);
                        for (int i = 0; i < list.size(); i++)
                        {
                            String deviceOnCall =
                                    list.get(i).getDeviceOnCall()
                                            .getDeviceIdentifier().getValue();
                            if (!deviceOnCall.equals(calling)

                                    && !deviceOnCall.equals(called))
                            {
                                partiesA.add(deviceOnCall);
                            }
                        }
                        // addParties gets the array together with its length; sending the reply
                        // and returning false closes the exchange.
                        String[] partiesArray = partiesA.toArray(new String[partiesA.size()]);

                        parties.addParties(partiesArray, partiesArray.length);
                        sendSnapshotResponseToCobs();
                        return false;
                    } else if (logger.isDebugEnabled())
                    {
                        // This message is only logged with debug logging on; in either case the
                        // switch falls to break and the loop keeps waiting.
                        logger.error("handleInXciCstaMessage(): error with SnapshotCallResponse: cannot decide whether servXRefId or SnapshotData was chosen? "
                                + res.toString());
                    }
                }
                break;
            case CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE_DATA:
                logger.debug("handleInXciCstaMessage(): CstaSnapshotDeviceData received. ");
                // Handled only while a request is in progress (devInfo set) and before a
                // SnapshotCall has been sent, so segments arriving afterwards are ignored; these
                // segments reach this thread typed as REQUEST.
                if(devInfo!=null&& !devInfo.wasSnapshotCallSent() //if the snapshotCall was not yet asked
                        && cmsg.getCstaType() == CstaMessage.CstaType.REQUEST)
                {
                    SnapshotDeviceData snapshotDeviceData = (SnapshotDeviceData) cmsg.getXmlObject();
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("handleInXciCstaMessage(): CstaSnapshotDeviceRepsonse received: " + snapshotDeviceData.toString());
                    }
                    // Segments for other cross-reference ids are logged and skipped, leaving the
                    // loop waiting for a matching one.
                    if (Integer.parseInt(snapshotDeviceData.getServiceCrossRefID()) == devInfo.getServiceCrossRefId())
                    {
                        SnapshotDeviceDataList snapshotDeviceDataList = snapshotDeviceData.getSnapshotData();
                        // -1 marks that no connected or alerting call was found in this segment.
                        long callId = -1;

                        // Stays null unless a qualifying entry carries a deviceID element, which
                        // is then added to the SnapshotCall as it is.
                        JAXBElement localDeviceID = null;
                        List<SnapshotDeviceResponseInfo> list
                                = snapshotDeviceDataList.getSnapshotDeviceResponseInfo();
                        // All entries of the segment are scanned; there is no early exit on the
                        // first match.
                        for (int i = 0; i < list.size(); i++)
                        {
                            SnapshotDeviceResponseInfo act = list.get(i);
                            CallState callState = act.getLocalCallState();
                            // Only the first local connection state of each entry is tested, and
                            // CONNECTED and ALERTING both qualify. When several entries qualify,
                            // later ones overwrite callId and localDeviceID, so the last
                            // qualifying entry wins.
                            if(callState.getCompoundCallState()
                                    .getLocalConnectionState().get(0)==LocalConnectionState.CONNECTED
                                    || callState.getCompoundCallState()
                                            .getLocalConnectionState().get(0)==LocalConnectionState.ALERTING
                                    )
                            {
                                ConnectionID connectionID = act.getConnectionIdentifier();
                                List<JAXBElement<?>> content = connectionID.getContent();
                                // ConnectionID holds a mixed JAXB content list; elements are
                                // picked by local name, callID parsed as a long and deviceID kept
                                // as the raw element.
                                for (int j = 0; j < content.size(); j++)
                                {
                                    if (content.get(j).getName().getLocalPart().equals("callID"))
                                        callId = Long.parseLong(content.get(j).getValue().toString());
                                    else if (content.get(j).getName().getLocalPart().equals("deviceID"))
                                        localDeviceID = (JAXBElement) content.get(j);

                                }

                            }
                        }
                        // callId is still -1 when no entry qualified or when a qualifying entry
                        // lacked a callID element.
                        if (callId == -1)
                        {
                            // No call in the final segment means the exchange cannot go on, so the
                            // client gets an answer from the parties known so far.
                            if (snapshotDeviceData.isLastSegment())
                            {// there was a problem
                                sendSnapshotResponseToCobs();
                                return false;
                            }
                            // Not the last segment: the loop keeps waiting, and the next segment
                            // is matched and scanned the same way.
                            break; // no call in this segment, wait for the next one
                        }

                        // Fully qualified because two SnapshotCall classes are used in this file:
                        // this csta3 one goes to the adaptor, the xci one goes back to the client.
                        cgn.msg.xml.csta3.SnapshotCall snapshotCall = new cgn.msg.xml.csta3.SnapshotCall();
                        ConnectionID connectionID = new ConnectionID();

                        // The callID is rebuilt as a String-typed element with an unqualified
                        // name, e.g. callId 17 becomes an element callID with value "17".
                        JAXBElement callID = new JAXBElement(new QName ("callID"),
                             String.class,String.valueOf(callId));



                        // callID goes first and deviceID second; if no deviceID element was found,
                        // null is added to the content list.
                        connectionID.getContent().add(callID);
                        connectionID.getContent().add(localDeviceID);
                        snapshotCall.setSnapshotObject(connectionID);
                        CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_SNAPSHOT_CALL);
                        cstaMessage.setXmlObject(snapshotCall);
                        // Sent directly to the adaptor instead of through sendMessageToAdaptor, so
                        // sentMessageId is not moved and replies are still screened against the id
                        // of the SnapshotDevice request.
                        XciCstaMessage msgOut = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);
                        if (logger.isDebugEnabled()) logger.debug("handleInXciCstaMessage(): CstaSnapshotCallRequest created: " + snapshotCall.toString());
                        // The adaptor is looked up again by canonical dial number; if none is
                        // found nothing is sent, the flag stays false, and a later matching
                        // segment will try again.
                        Adaptor ad = getAdaptor(devInfo.getDialNum());
                        if (ad == null)
                        {
                            logger.error("handleInXciCstaMessage(): adaptor not found for " + devInfo.getDialNum());
                        } else
                        {
                            ad.handleXciMessage(msgOut);
                            // Set only after the handover, so later SnapshotDeviceData segments
                            // are ignored and at most one SnapshotCall is issued per exchange.
                            devInfo.setWasSnapshotCallSent(true);
                            logger.debug("handleInXciCstaMessage(): sending snapshotCallRequest");
                        }
                    } else
                        logger.error("handleInXciCstaMessage(): snapshotDeviceData with not matching serviceCrossRefId arrived. Expected: "
                                + devInfo.getServiceCrossRefId() + "; received: " + snapshotDeviceData.getServiceCrossRefID());
                }
                break;
            case CstaMessage.CSTA3_OPCODE_SNAPSHOT_CALL_DATA:
                logger.debug("handleInXciCstaMessage(): SnapshotCallData message. ");
                // Logged and otherwise ignored; the loop keeps waiting.
                break;
            default:
                logger.error("handleInXciCstaMessage(): unexpected Xci message received: " + msg.toString());
                break;
        }
        // Every path that does not return early keeps processXciMessage waiting for the next
        // queued message.
        return true;
    }

    /**
     * Sends the parties collected so far to the Cobs.
     */
    private void sendSnapshotResponseToCobs()
    {
        logger.debug("sendSnapshotResponseToCobs: creating snapshotResponse for Cobs. ");
        // The xci SnapshotCall is the reply format for the client, unlike the csta3 SnapshotCall
        // built for adaptors.
        cgn.msg.xml.xci.SnapshotCall resp = new cgn.msg.xml.xci.SnapshotCall();
        // Copies the parties collected so far into the reply; parties is set whenever a request
        // reached an adaptor, which every caller of this method requires.
        parties.fillUpConnectedParties(resp);

        logger.info("sendSnapshotResponseToCobs: message to Cobs: '" + resp + "'");
        // Written with the second argument true, whereas the direct XML replies in
        // handleXciMessage pass false.
        xmlSM.writeMessage(resp, true);
    }

    /**
     * @param req a Csta request. It is sent to the adaptor of the device with
     * the given canonical phone number.
     * @return 0 if sent, 1 if no adaptor was found
     */
    private int sendMessageToAdaptor(CstaMessage req, String phoneNumber)
    {
        // The message names this thread as its source, and its id is what later replies must
        // exceed.
        XciCstaMessage msgOut = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, req);
        logger.debug("sendMessageToAdaptor(): sending CstaMessage to the adaptor: " + req);
        // The adaptor is found from the canonical number through DeviceRegistry, not from the PBX
        // form placed inside the request.
        Adaptor ad = getAdaptor(phoneNumber);
        if (ad == null)
        {
            logger.error("sendMessageToAdaptor(): adaptor not found. ");
            return 1;
        } else
        {
            logger.debug("sendMessageToAdaptor(): adaptor chosen (adaptorId): " + ad.getId());
        }
        // Both the flag and the id are set before the adaptor sees the message; run reads the flag
        // to decide whether to call processXciMessage.
        doWaitForResponse = true;
        setSentMessageId(msgOut);
        ad.handleXciMessage(msgOut);
        return 0;
    }

    /**
     * Sends the InvokeInterface request to dispatcher.
     *
     * @param urlBeg  The url part which is after the host name of the Tomcat
     *                server, up to the phone number.
     * @param callStationNumber  Canonical form.
     */
    private int sendInvokeMessage(String urlBeg, String callStationNumber)
    {
     // For example, number "+4930" with urlBeg "/ccs/pc?PHONE=" gives the configured Tomcat base
     // followed by /ccs/pc?PHONE=%2B4930.
     String fileInUrl = XciConfig.getInstance().getTomcatBaseUrl() + urlBeg + toHtmlFormat(callStationNumber);
        try
        {
            URL url = new URL(fileInUrl);
            AppReqMessage appMsg = new AppReqMessage(url,null,null);
            // Handed to the Dispatcher singleton; this method does not wait for any result.
            Dispatcher.getInstance().handleXciMessage(appMsg);
            if (logger.isDebugEnabled())
            {
                logger.debug("sendInvokeMessage(): sending invoke message: " + appMsg.toString());
            }
        } catch (MalformedURLException ex)
        {
            logger.error("sendInvokeMessage(): malformed url: " + urlBeg + ", " + callStationNumber);
        }
        // Always 0, even after a malformed URL, which is only logged; the callers in processXml
        // report OK to the client in either case.
        return 0;
    }

    /**
     * Removes the next socket from the queue, waiting while the queue is empty
     * and the thread is running.
     */
    private void getNextSocket()
    {
        // Waiting and removal both happen under sockQ's monitor, so several receiver threads can
        // share one queue and each socket is removed by exactly one of them.
        synchronized (sockQ)
        {
            while (sockQ.isEmpty() && doRun)
            {
               try
                {
                    logger.debug("getNextSocket(): waiting for next socket.");
                    // Woken only by a notify on sockQ or an interrupt; stopSmoothly does not
                    // notify, so a waiting thread notices the cleared flag only after the next
                    // notify or interrupt.
                    sockQ.wait();
                }
                catch (InterruptedException ie)
                { //nothing to do
                }
            }
            //at this point the first socket can removed from the queue or stop is
            //called. We want to fall out of here anyway.
            if (doRun)
            {
                // The queue is known to be non-empty here because the loop above only exits on an
                // empty queue when doRun is false.
                socket = sockQ.removeFirst();
                // A null entry is accepted: the timeout step is skipped, but the marshaller below
                // is still built around it.
                if (socket != null) //this is a trick to set timeout to
                //a socket only after the actual socket was received

                {
                    try
                    {
                        // The socket read timeout limits how long xmlSM.read can block in
                        // readXciMessageFromSocketLow; failing to set it is only logged.
                        socket.setSoTimeout(
                                XciConfig.getInstance().getSocketTimeout());
                    } catch (SocketException ex)
                    {
                        logger.error("getNextSocket(): can't set timeout.");
                    }
                } //end trick
                // A fresh marshaller per socket, parsing with the controller's shared XML parser;
                // run's finally block closes it when the cycle ends.
                xmlSM = new XmlSocketMarshall(socket, XciController.getXciXmlParser()); //here comes a socket...
                logger.debug("getNextSocket(): got next socket.");
            }
        }
    }

    /**
     * Sets the stop flag; the thread exits its loop after the current cycle.
     */
    public void stopSmoothly()
    {
        // Takes effect at the next check of doRun in run or getNextSocket; a cycle that is already
        // reading or waiting for CSTA replies runs to its end.
        doRun = false;
        logger.debug("stopSmoothly(): Stop flag set to exit.");
    }

    /**
     * Clears per-request state so that one connection's devInfo, parties or wait flag never
     * carries over to the next; sentMessageId and inMsg are left as they are.
     */
    private void initSettingsForCycle()
    {
        doWaitForResponse = false;
        devInfo = null;
        parties = null;
    }

    /**
     * Main thread loop. Gets the next socket to work with, retrieves a message
     * from the client, and handles it depending on the message type.
     */
    public void run()
    {
        logger.debug("run(): started.");
        while (doRun)
        {
            try
            {
                // The reset comes before waiting for a socket, so the SnapshotDeviceData branch
                // sees devInfo null until a new request has been sent.
                initSettingsForCycle();
                getNextSocket();
                // stopSmoothly may have been called while waiting, in which case getNextSocket
                // returns without taking a socket and the loop condition ends the thread.
                if (doRun == false) continue;

                //if we still want to hear, ...

                XciMessage msgToProcess = readXciMessageFromSocketLow(); // blocks
                // null covers a failed read, a rejected plain request and every XML command
                // already handled inside processXml.
                if (msgToProcess != null)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("run(): parsed message: " + msgToProcess.toString());
                    }

                    // Only COBS connected-device requests produce CSTA traffic; for them
                    // doWaitForResponse is set when the request reached an adaptor.
                    sendMessageFromSocket(msgToProcess);

                    if (doWaitForResponse)
                    {
                        // Blocks this thread until the exchange ends or a reply times out; the
                        // socket stays open meanwhile so the final SnapshotCall can be written to
                        // it.
                        processXciMessage();
                    }
                }
            }
            catch (Throwable t)
            {
                // Any failure, such as a NumberFormatException while parsing ids, ends only this
                // cycle; the loop goes on to the next socket.
                logger.error("run(): Exception:", t);
            }
            finally
            {
                // Runs whatever happened in the cycle, so each connection serves at most one
                // message before it is closed.
                if (xmlSM != null)
                {
                    xmlSM.close();
                    xmlSM = null;
                }
            }
        }
    }

    /**
     * Reads message from the socket. If a message was successfully read,
     * converts to XciMessage (s).
     *
     * @return A success message can be: <ol> <li>null - for failed attempt,</li>
     * <li>XciMessage - if there was just one message </li> </ol>
     */
    private XciMessage readXciMessageFromSocketLow()
    {
        // A null result ends the cycle without a reply; run skips all processing for it.
        String textFromSocket = xmlSM.read(); //this is blocking

        if (textFromSocket == null)
        {
            return null;
        }
        return processTextFromSocket(textFromSocket);
    }


    /**
     * Sends an OK message to the CallControl. To test.
     */
    private void sendNotificationResponse_()
    {
        // Writes a bare text acknowledgement instead of an XML message.
        xmlSM.write("Received");
    }

    private XciMessage processTextFromSocket(String text)
    {
        // Any text containing InvokeInterface is treated as the plain HTML form, even if it also
        // contains cmd=.
        if (text.indexOf("InvokeInterface") >= 0)
        {
            return processPlainHtml(text);
        } else
        {
            if (text.indexOf("cmd=") >= 0)
            {
                // Drops the first four characters, the length of "cmd=", so the prefix is expected
                // at the very start and the rest is the XML.
                text = text.substring(4);
            } else if (text.indexOf("notification=") >= 0)
            {
                // Drops thirteen characters, the length of "notification=", on the same assumption
                // that the prefix opens the text.
                text = text.substring(13);
            }
            // Text with neither prefix is passed on unchanged as XML.
            return processXml(text);
        }
    }

    private boolean isMyDigit(char d)
    {
        // Accepts '+' and ASCII digits only; spaces, hyphens, parentheses and '%' end the number
        // scan in processPlainHtml.
        if (d != '+' && (d < '0' || d > '9'))
        {
            return false;
        }
        return true;
    }

    /**
     * @return The Adaptor used by the phone number.
     */
    private Adaptor getAdaptor(String canonicalNumber)
    {
        // Registration is keyed by canonical number, so the '+' form is needed here rather than
        // the %2B form.
        Device dev = DeviceRegistry.getInstance().getByCanonical(canonicalNumber);
        Adaptor adaptor = null;
        // adaptor stays null when the number is unknown; callers treat null as "cannot send".
        if (dev != null)
            adaptor = dev.getAdaptor();
        if (logger.isDebugEnabled())
        {
            logger.debug("getAdaptor(): getting adaptor for canonical number (" + canonicalNumber + "): " + adaptor);
        }
        return adaptor;
    }

    /**
     * @param phone canonical dialnum
     * @return pbxformat, or null
     */
    private String getPbxFormat(String phone)
    {
        // Same registry lookup as getAdaptor; null means the number is not registered, which stops
        // the request in sendMessageFromSocket.
        Device dev = DeviceRegistry.getInstance().getByCanonical(phone);
        String pbxformat = null;
        if (dev != null)
        {
            pbxformat = dev.getPbxFormat();
        }
        logger.debug("getPbxFormat(): getting pbxFormat for canonical number (" + phone + "): " + pbxformat);
        return pbxformat;
    }

    /**
     * Processes plain html messages sent by the Cobs: either a request with
     * the phone number after "STNO=", or an attached GetConnectedDevicesRequest
     * xml, which is processed via processXml.
     */
    private XciMessage processPlainHtml(String text)
    {
        logger.debug("processPlainHtml(): begin");
        int stnoPos = 0;
        // STNO= must not open the text: an index of 0 fails the > 0 test and the request is
        // rejected.
        if ((stnoPos = text.indexOf("STNO=")) > 0)
        {
            if (stnoPos == text.length() - 1)
            {
                logger.error("processPlainHtml(): getConnectedDeviceRequest, no dialing Number after Cobs-request found: '" + text + "'");
                return null;
            }
            int endPhoneNum = 0;
            // The number ends at the first "HTTP" in the text, as in a request line GET
            // /InvokeInterface?STNO=4930 HTTP/1.1, where the space before HTTP is trimmed later.
            if ((endPhoneNum = text.indexOf("HTTP")) < 0)
            {
                // Without HTTP the scan starts two characters into the number (STNO= is five long,
                // +7 skips two more) and runs over digits and '+'. With STNO= at index 20 in
                // "...STNO=4930123", scanning starts at 27 and stops at the end, giving 4930123.
                // Math.min keeps the start inside the text.
                endPhoneNum = Math.min(stnoPos + 7, text.length());
                while (endPhoneNum < text.length() && isMyDigit(text.charAt(endPhoneNum)))
                {
                    endPhoneNum++;
                }
            }

            // The part between STNO= and the end position is decoded for '+' and trimmed before it
            // becomes the request's dial number.
            String phoneNum = fromHtmlFormat(text.substring(stnoPos + "STNO=".length(),endPhoneNum)).trim();
            logger.debug("processPlainHtml(): getConnectedDeviceRequest for device '" + phoneNum + "'");
            // Returned to run, which sends it on through sendMessageFromSocket.
            return new CobsMessageGetConnectedDevicesRequest(phoneNum);
        } else if (text.indexOf("GetConnectedDevicesRequest") > 0)
        {
            // The XML starts after the first '?'; a '?' at index 0 counts as missing.
            int qMarkPos = text.indexOf("?");
            if (qMarkPos > 0)
            {
                return processXml(text.substring(qMarkPos + 1));
            } else
            {
                logger.error("processPlainHtml(): failed to get the xml from Html command: '" + text + "'. Returning null");
                return null;
            }
        } else
        {
            logger.error("processPlainHtml(): message from Cobs arrived without phone number: " + text + "; returning null.");
            return null;
        }
    }

    /**
     * Create an XciMessage from (xml) command. Messages handled offline are
     * passed to the tray, notification or user handlers.
     *
     * @return null, if offline command was handled, an Xci message if a change
     * was needed to send to the adaptor
     */
    private XciMessage processXml(String command)
    {
        // Decoding runs again here; text that was already decoded is unchanged because it no
        // longer contains %2B.
        command = fromHtmlFormat(command);
        // The class of the parsed object selects one branch below; every branch except
        // GetConnectedDevicesRequest completes the command itself and returns null.
        Object o = XciController.getXciXmlParser().unmarshall(command);


            ///Trying to recognize messages:

            if(o instanceof Register){
            Register reg = (Register)o;
                // A password sent in clear in auth is hashed with Util.SHA1 over "XCI" + auth +
                // "Tray" into authEncoded, the field the tray handler receives; an authEncoded
                // already present is kept.
                if (reg.getAuthEncoded() == null && reg.getAuth() != null){
                    reg.setAuthEncoded(Util.SHA1("XCI"+reg.getAuth()+"Tray"));
                }
            TrayMessageRegister register = new TrayMessageRegister(reg, this);
            if (logger.isDebugEnabled())
                logger.debug("processXml(): register message: " + register.toString());
            // Handled synchronously through the tray handler, with this thread inside the wrapped
            // message for replies.
            XciController.getTrayHandler().handleTrayRegisterMessage(register);
            return null;
            }
            if(o instanceof Start){
                Start start = (Start)o;
                String commandType = start.getCmd();
                // Every Start command is checked against the phone's password before the command
                // name is looked at.
                if (!PasswordCheck.check(start.getPhone(), start.getAuthEncoded())){
                    XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Authentication failed");
                    return null;
                }
                // Command names match case-insensitively; startnetmeeting is refused while still
                // reaching the client as a status response.
                if(commandType.equalsIgnoreCase("startnetmeeting"))
                {
                    XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Not supported!");
                    return null;
                }
                // Each of the three supported commands sends an invoke request for the phone to a
                // servlet path and reports OK at once, without waiting for the servlet.
                if(commandType.equalsIgnoreCase("startwebcollaboration")){
                    sendInvokeMessage("/ccs/WCServlet?PHONE=", start.getPhone());
                    XciXmlMessage.sendStatusResponse(this, ResponseType.OK, "");
                    return null;
                }
                if(commandType.equalsIgnoreCase("mailto")){
                    sendInvokeMessage("/ccs/mailme?PHONE=", start.getPhone());
                    XciXmlMessage.sendStatusResponse(this, ResponseType.OK, "");
                    return null;
                }
                if(commandType.equalsIgnoreCase("callinfo")){
                    sendInvokeMessage("/ccs/pc?PHONE=", start.getPhone());
                    XciXmlMessage.sendStatusResponse(this, ResponseType.OK, "");
                    return null;
                }
                // Any other command name gets a NOK status after being logged.
                logger.error("processXml(): start message with unknown commandType arrived: '" + commandType + "'");
                XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Unknown message!");
                return null;
            }
            // Notification messages are wrapped into the matching NotifMessage type and passed to
            // the notification handler with this thread for replies; this method performs no
            // authentication for them.
            if(o instanceof AddCapInside){
                NotifMessageAddCapInside mesg = new NotifMessageAddCapInside((AddCapInside)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): AddCapInside message: " + mesg.toString());
                XciController.getNotificationHandler().handleAddCapInside(mesg, this);
                return null;
            }
            if(o instanceof DeleteCapInside){
                NotifMessageDeleteCapInside mesg = new NotifMessageDeleteCapInside((DeleteCapInside)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): AddCapInside message: " + mesg.toString());
                XciController.getNotificationHandler().handleDeleteCapInside(mesg, this);
                return null;
            }
            if(o instanceof ModifyCapInside){
                NotifMessageModifyCapInside mesg = new NotifMessageModifyCapInside((ModifyCapInside)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): AddCapInside message: " + mesg.toString());
                XciController.getNotificationHandler().handleModifyCapInside(mesg, this);
                return null;
            }
            if(o instanceof RefreshAllCapInside){
                NotifMessageRefreshAllCapInside mesg = new NotifMessageRefreshAllCapInside((RefreshAllCapInside)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): RefreshAllCapInside message: " + mesg.toString());
                XciController.getNotificationHandler().handleRefreshAllCapInside(mesg, this);
                return null;
            }
            if(o instanceof AddDomain){
                NotifMessageAddDomain mesg = new NotifMessageAddDomain((AddDomain)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): AddDomain message: " + mesg.toString());
                XciController.getNotificationHandler().handleAddDomain(mesg, this);
                return null;
            }
            if(o instanceof ModifyDomain){
                NotifMessageModifyDomain mesg = new NotifMessageModifyDomain((ModifyDomain)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): AddDomain message: " + mesg.toString());
                XciController.getNotificationHandler().handleModifyDomain(mesg, this);
                return null;
            }
            if(o instanceof DeleteDomain){
                NotifMessageDeleteDomain mesg = new NotifMessageDeleteDomain((DeleteDomain)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): AddDomain message: " + mesg.toString());
                XciController.getNotificationHandler().handleDeleteDomain(mesg, this);
                return null;
            }
            if(o instanceof AddDevice){
                NotifMessageAddDevice mesg = new NotifMessageAddDevice((AddDevice)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): AddDevice message: " + mesg.toString());
                XciController.getNotificationHandler().handleAddDevice(mesg, this);
                return null;
            }
            if(o instanceof ModifyDevice){
                NotifMessageModifyDevice mesg = new NotifMessageModifyDevice((ModifyDevice)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): ModifyDevice message: " + mesg.toString());
                XciController.getNotificationHandler().handleModifyDevice(mesg, this);
                return null;
            }
            if(o instanceof DeleteDevice){
                NotifMessageDeleteDevice mesg = new NotifMessageDeleteDevice((DeleteDevice)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): DeleteDevice message: " + mesg.toString());
                XciController.getNotificationHandler().handleDeleteDevice(mesg, this);
                return null;
            }
            // Forwarded to the tray handler as an XML message whose replies come back through
            // handleXciMessage.
            if(o instanceof Execute){
                XciXmlMessage mesg = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_EXECUTE, o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): Execute message: " + mesg.toString());
                mesg.setReplyTo(this);
                XciController.getTrayHandler().handleXciMessage(mesg);
                return null;
            }
            if(o instanceof GetConnectedDevicesRequest){
                CobsMessageGetConnectedDevicesRequestXml mesg = new CobsMessageGetConnectedDevicesRequestXml((GetConnectedDevicesRequest)o);
                if (logger.isDebugEnabled())
                    logger.debug("processXml(): GetConnectedDevicesRequestXml message: " + mesg.toString());
                // The only XML command returned to run, which turns it into a SnapshotDevice
                // request in sendMessageFromSocket.
                return mesg;
            }
        //
        //
        // Handling UCMessages:
        //
        //
        if(o instanceof UCLoginRequest)
            {
                logger.debug("processTextFromSocket(): UCLoginRequest received");
                UCLoginRequest ulr = (UCLoginRequest)o;
                // PHONE originators are checked against the single configured phone password; any
                // other originator against the named device's password through PasswordCheck.
                if(ulr.getOriginator() == UCOriginatorType.PHONE)
                    {//Cobs login, authenticate with the security password
                    if(!XciConfig.getPhoneDefaultPassword().equals(ulr.getAuthEncoded()))
                        {
                        XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Authentication failed");
                        return null;
                    }
                //continue parsing
                }
                else
                    {//Tray login, authenticate against the database
                    if(!PasswordCheck.check(ulr.getDevice(), ulr.getAuthEncoded()))
                    {
                        XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Authentication failed");
                        return null;
                    }
                }
            // Reached only after authentication passed; the user handler answers through this
            // thread's handleXciMessage.
            XciXmlMessage ucMessage = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_LOGIN_REQUEST, o);
            ucMessage.setReplyTo(this);
            XciController.getUserHandler().handleXciMessage(ucMessage);
            return null;
            }
        // Same two-way authentication as login before the request is forwarded.
        if(o instanceof UCLogoutRequest)
            {
                logger.debug("processTextFromSocket(): UCLogoutRequest received");
                UCLogoutRequest ulr = (UCLogoutRequest)o;
                if(ulr.getOriginator() == UCOriginatorType.PHONE)
                    {//Cobs login, authenticate with the security password
                    if(!XciConfig.getPhoneDefaultPassword().equals(ulr.getAuthEncoded()))
                        {
                        XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Authentication failed");
                        return null;
                    }
                //continue parsing
                }
                else
                    {//Tray login, authenticate against the database
                    if(!PasswordCheck.check(ulr.getDevice(), ulr.getAuthEncoded()))
                    {
                        XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Authentication failed");
                        return null;
                    }
                }
            XciXmlMessage ucMessage = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_LOGOUT_REQUEST, o);
            ucMessage.setReplyTo(this);
            XciController.getUserHandler().handleXciMessage(ucMessage);
            return null;
            }
            // UCConnect, presence, device-list and preferred-device requests are forwarded to the
            // user handler without any check in this method.
            if(o instanceof UCConnect)
            {
                logger.debug("processTextFromSocket(): UCConnect received");
                XciXmlMessage ucMessage = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_CONNECT, o);
                ucMessage.setReplyTo(this);
                XciController.getUserHandler().handleXciMessage(ucMessage);
                return null;
            }
            if(o instanceof UCSetPresenceStatusRequest)
            {
                logger.debug("processTextFromSocket(): UCSetPresenceStatusRequest received");
                XciXmlMessage ucMessage = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_SET_PRESENCE_STATUS_REQUEST, o);
                ucMessage.setReplyTo(this);
                XciController.getUserHandler().handleXciMessage(ucMessage);
                return null;
            }
            if(o instanceof UCGetPresenceStatusRequest)
            {
                logger.debug("processTextFromSocket(): UCGetPresenceStatusRequest received");
                XciXmlMessage ucMessage = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_GET_PRESENCE_STATUS_REQUEST, o);
                ucMessage.setReplyTo(this);
                XciController.getUserHandler().handleXciMessage(ucMessage);
                return null;
            }
            if(o instanceof UCGetDeviceListRequest)
            {
                logger.debug("processTextFromSocket(): UCGetDeviceListRequest received");
                XciXmlMessage ucMessage = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_GET_DEVICE_LIST_REQUEST, o);
                ucMessage.setReplyTo(this);
                XciController.getUserHandler().handleXciMessage(ucMessage);
                return null;
            }
            if(o instanceof UCSetPreferredDeviceRequest)
            {
                logger.debug("processTextFromSocket(): UCSetPreferredDeviceRequest received");
                XciXmlMessage ucMessage = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_SET_PREFERRED_DEVICE_REQUEST, o);
                ucMessage.setReplyTo(this);
                XciController.getUserHandler().handleXciMessage(ucMessage);
                return null;

            }
            // Same authentication rules as login and logout.
            if(o instanceof UCGetLoginStatusRequest)
            {
                logger.debug("processTextFromSocket(): UCGetLoginStatusRequest received");
                UCGetLoginStatusRequest uglsr =(UCGetLoginStatusRequest)o;
                if(uglsr.getOriginator() == UCOriginatorType.PHONE)
                    {//Cobs login, authenticate with the security password
                    if(!XciConfig.getPhoneDefaultPassword().equals(uglsr.getAuthEncoded()))
                        {
                        XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Authentication failed");
                        return null;
                    }
                //continue parsing
                }
                else
                    {//Tray login, authenticate against the database
                    if(!PasswordCheck.check(uglsr.getDevice(), uglsr.getAuthEncoded()))
                    {
                        XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Authentication failed");
                        return null;
                    }
                }
                XciXmlMessage ucMessage = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_GET_LOGIN_STATUS_REQUEST, o);
                ucMessage.setReplyTo(this);
                XciController.getUserHandler().handleXciMessage(ucMessage);
                return null;

            }
            // Goes to the tray handler rather than the user handler, without any check in this
            // method.
            if(o instanceof GetTrayMessageRequest)
            {
                logger.debug("processTextFromSocket(): GetTrayMessageRequest received");
                XciXmlMessage message = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_GET_TRAY_MESSAGE_REQUEST, o);
                message.setReplyTo(this);
                XciController.getTrayHandler().handleXciMessage(message);
                return null;
            }
            if(o instanceof UCSearchRequest)
            {
                logger.debug("processTextFromSocket(): UCSearchRequest received");
                XciXmlMessage message = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_SEARCH_REQUEST, o);
                message.setReplyTo(this);
                XciController.getUserHandler().handleXciMessage(message);
                return null;
            }
            if(o instanceof ChangePassword)
            {
                logger.debug("processTextFromSocket(): UCGetLoginStatusRequest received");
                ChangePassword cp = (ChangePassword)o;
                // The device must be registered under the given canonical number before its
                // current password can be checked.
                Device device = DeviceRegistry.getInstance().getByCanonical(cp.getDevice());
                if(device== null)
                {
                    XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Device not found!");
                    return null;
                }
                if(!PasswordCheck.check(device,cp.getAuthEncoded()))
                {
                    XciXmlMessage.sendStatusResponse(this, ResponseType.NOK, "Authentication failed");
                    return null;
                }
                // The new password is set on the in-memory device first and then written to the
                // database.
                device.setPassword(cp.getNewPassword());
                device.updateDevicePasswordInDB();
                XciXmlMessage.sendStatusResponse(this, ResponseType.OK, "");
                return null;
            }
        //
        //
        // end handling UCMessages.
        //
        //

            logger.error("processXml(): unknown message arrived: '" + XciXmlParser.maskSecrets(command) + "'");
            // Unrecognised messages end here; maskSecrets is applied before the command text is
            // logged.
            return null;
    }

    public String toString()
    {
        // threadCounter is the number of receiver threads created so far, not this thread's own
        // id.
        return "HttPReceiverThread["
                + "HttpRecThrCounter: " + threadCounter
                + ", socket" + socket
                + ", doRun" + doRun
                + ", doWaitForResponse" + doWaitForResponse
                + ", sentMessageId" + sentMessageId
                + ", devInfo" + devInfo
                + ", parties" + parties
                + "]";
    }

    /**
     * Converts "+" characters to their html code "%2B".
     * @return s string converted in the above indicated way.
     */
    public static String toHtmlFormat(String in)
    {
      // Only '+' is encoded, e.g. "+4930" becomes "%2B4930"; every other character passes through
      // unchanged.
      return in.replaceAll("\\+","%2B");
    }

    private String fromHtmlFormat(String in)
    {
       // Inverse of toHtmlFormat, accepting both %2B and %2b; other percent escapes stay as they
       // are.
       return in.replaceAll("%2[bB]","+");
    }

    /**
     * Prints sample number conversions, a URL and a marshalled xci SnapshotCall; none of the
     * thread's state is used.
     */
    public static void main(String[] args)
    {
        String phon = "+36(1)555-0100";
        // After this line the '+' is already encoded, so toHtmlFormat below has nothing left to
        // replace and prints the same %2B36(1)555-0100.
        phon = phon.replaceAll("\\+", "%2B");
        System.out.println("And now comes: " + phon);
        System.out.println("And now comes: " + toHtmlFormat(phon));

        try
        {
            String msg = "HTTP";
            // Built from separate protocol, host, port and file parts; the exception branch runs
            // if java.net.URL rejects the protocol.
            URL url2 = new URL(msg, "receiver-host.example", 3102, "/file");
            System.out.println("Text: " + url2);
        } catch (MalformedURLException me)
        {
            System.out.println("Problem ...");
        }

        String message = "";
        cgn.msg.xml.xci.SnapshotCall resp = new cgn.msg.xml.xci.SnapshotCall();
        // One empty device entry is added to the reply's device list before marshalling.
        resp.getDevice().add("");

        try
        {
            // newInstance takes a package context path; if the context cannot be built the
            // exception is swallowed and message stays empty, so only the label is printed.
            JAXBContext jc = JAXBContext.newInstance("src.Msg.Xml");
            // serialize to xml
            Marshaller marshaller = jc.createMarshaller();
            StringWriter strWriter = new StringWriter();
            marshaller.marshal(resp, strWriter);
            message = strWriter.toString();
        } catch (JAXBException je)
        {
            
        }
        System.out.println("Message is: " + message);


        System.out.println();

    }
}
