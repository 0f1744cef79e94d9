/*
 * Drives one adaptor's association from an open socket to READY. connectionReady sends a fixed
 * AARQ byte block, and handleAcse accepts the reply only if it matches one fixed AARE block byte
 * for byte, closing the connection otherwise. After that, system status requests from the peer are
 * answered: INITIALIZING leads to a SystemRegister request and SYSREG_SENT, while NORMAL sets
 * READY. Invoke ids for outgoing requests come from the adaptor's registry, which IORegistration
 * draws on as well.
 */
package cgn.xci.core.Adaptor;

import cgn.msg.xml.csta3.RequestTypes;
import cgn.msg.xml.csta3.StatusFilter;
import cgn.msg.xml.csta3.SystemRegister;
import cgn.msg.xml.csta3.SystemStatus;
import cgn.msg.xml.csta3.SystemStatusResponse;
import cgn.msg.xml.csta3.SystemStatusValue;
import cgn.xci.core.Adaptor.Adaptor.SocketMessage;
import cgn.xci.core.Adaptor.AssociationState.AssociationStates;
import cgn.xci.core.Asn1.Asn1Pdu;
import cgn.xci.core.Asn1.Csta3.CstaMessage;
import cgn.xci.core.Asn1.Csta3.CstaMessage.CstaType;
import cgn.xci.core.Xml.Parser;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * 
 * manages connect up to ready
 * 
 */
public class AssociationManager {
	
	private static Logger logger = Logger.getLogger(AssociationManager.class);
	
	/**
	 * Taken from the adaptor, so ids used here share one pool with other users of that adaptor's
	 * registry.
	 */
	private InvokeIdRegistry invokeIdRegistry;
	private AssociationState state;
	private Adaptor adaptor;

	public AssociationManager(Adaptor adaptor) {
		logger.debug("AssociationManager()");
		state = new AssociationState();
		this.adaptor = adaptor;
		state.setAssociationState(AssociationStates.NOT_CONNECTED);
		invokeIdRegistry = adaptor.getInvokeIdRegistry();
	}
	
	/**
	 * SYSREG_SENT does not count; READY is set only when a status request carries NORMAL.
	 */
	public boolean isReady() {
		if(state.getAssociationState() == AssociationStates.READY) {
			return true;
		}
		return false;
	}
		
	public void connectionClosed() {
		state.setAssociationState(AssociationStates.NOT_CONNECTED);
	}
	
	public void connectionReady() {
		// CONNECTED lasts only until sendAarq below sets AARQ_SENT.
		state.setAssociationState(AssociationStates.CONNECTED);
		sendAarq();
	}
	
	public void handleAcse(Asn1Pdu pdu){
		logger.debug("handleAcse()");
		// check if AARE is negativ
		byte aaRe[] = {0x61, 0x2a, (byte)0xa1, 0x07, 
						0x06, 0x05, 0x2b, 0x0c, 0x00, (byte)0x81, 0x5a,
						(byte)0xa2, 0x03, 0x02, 0x01, 0x00,
					    (byte)0xa3, 0x05, (byte)0xa1, 0x03, 0x02, 0x01, 0x00, 
					    (byte)0xbe, 0x13, 0x28, 0x11, 0x06, 0x07, 0x2b, 0x0c,
					    0x00, (byte)0x82, 0x1d, (byte)0x81, 0x48, (byte)0xa0, 0x06,
					    (byte)0xa0, 0x04, 0x03, 0x02, 0x00, 0x04};
		// Arrays.equals needs the same length and every byte equal, so any other reply, even one
		// with an extra trailing byte, counts as negative.
		if (Arrays.equals(aaRe, pdu.getData())) {
			if(logger.isDebugEnabled()) {
				logger.info("AARE OK");
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.error("Negativ AARE! pdu: " + pdu.toString());
			}
			// The return skips the state change, so this method never moves past AARQ_SENT for a
			// rejected reply.
			adaptor.closeConnection();
			return;
		}
		state.setAssociationState(AssociationStates.AARE_RECEIVED);
	}
	
	private void sendAarq() {
		byte[] aaRq = new byte[] { 
				0x60, 0x27, (byte) 0xa1, 0x07, 0x06, 0x05, 0x2b, 0x0c, 0x00, (byte) 0x81, 0x5a,
			    (byte) 0xac, 0x07, (byte) 0x80, 0x05, 0x43, 0x41, 0x50, 0x2d, 0x49, 
			    (byte) 0xbe, 0x13, 0x28, 0x11, 0x06, 0x07, 0x2b, 0x0c, 0x00,
			    (byte) 0x82, 0x1d, (byte) 0x81, 0x48, (byte) 0xa0, 0x06, (byte) 0xa0, 0x04, 
			    0x03, 0x02, 0x00, 0x04 };
		logger.debug("sendAarq(): sending message. ");
		adaptor.writeSocket(aaRq);
		// Set once writeSocket returns; the write's result is not looked at.
		state.setAssociationState(AssociationStates.AARQ_SENT);
	}
	
	public void handleCstaSystemStatusRequest(CstaMessage cstaMessage) {
		logger.debug("handleSystemStatusRequest()");
		
		// The cast throws ClassCastException if the message carries any other object type.
		SystemStatus request = (SystemStatus) cstaMessage.getXmlObject();
		
		// Create and send response
		CstaMessage resMsg = new CstaMessage(CstaType.RESPONSE, cstaMessage.getInvokeId(), CstaMessage.CSTA3_OPCODE_SYSTEM_STATUS);
		SystemStatusResponse systemStatusResponse = new SystemStatusResponse();
		
		String xml = Parser.marshallObject(systemStatusResponse);
		
		// On a marshalling failure no response is sent and the state is left as it was.
		if (xml == null) {
			logger.error("Marshalling of SystemStatus response failed! (adaptorid=" + adaptor.getId() + ")");
			return;
		}
		
		SocketMessage msg = new SocketMessage(xml.getBytes(), SocketMessage.mType.XML, resMsg.getInvokeId());
		adaptor.writeXmlToSocket(msg);
		
		// Three outcomes: INITIALIZING falls through to send SystemRegister; NORMAL sets READY and
		// returns; any other value returns with the state unchanged.
		if(request.getSystemStatus() == SystemStatusValue.INITIALIZING) {
			logger.debug("handleCstaSystemStatusRequest(): system status is SYSTEM_STATUS_INITIALIZING");
		}else{

			if(request.getSystemStatus() == SystemStatusValue.NORMAL) {
				logger.debug("handleCstaSystemStatusRequest(): SYSTEM_STATUS_NORMAL");
				state.setAssociationState(AssociationStates.READY);
			}
			// if we are already initialized, do not send a system register request
			return;
		}
		
		SystemRegister systemRegister = new SystemRegister();
		// All six status kinds are switched on in the filter.
		StatusFilter status = new StatusFilter();
		status.setOverloadImminent(true);
		status.setOverloadReached(true);
		status.setOverloadRelieved(true);
		status.setPartiallyDisabled(true);
		status.setDisabled(true);
		status.setEnabled(true);
		
		systemRegister.setRequestedStatusFilter(status);
		RequestTypes requestTypes = new RequestTypes();
		requestTypes.setSystemStatus(true);
		systemRegister.setRequestTypes(requestTypes);
		
		if (logger.isDebugEnabled()) {
			logger.debug("handleCstaSystemStatusRequest(): sending SystemRegisterRequest: " + systemRegister.toString());
		}
		
		String marshalledXml = Parser.marshallObject(systemRegister);
		// This takes a fresh invoke id, which handleCstaSystemRegisterResponse frees when the
		// reply arrives.
		SocketMessage systemRegisterMsg = new SocketMessage(marshalledXml.getBytes(),
				SocketMessage.mType.XML, invokeIdRegistry.getNext());
		
		adaptor.writeXmlToSocket(systemRegisterMsg);
		state.setAssociationState(AssociationStates.SYSREG_SENT);
		
	}

	public void handleCstaSystemRegisterResponse(CstaMessage cstaMessage) {
		logger.info("SystemRegister response received");
		// Only the id is released; the state stays SYSREG_SENT until a NORMAL status request
		// arrives.
		invokeIdRegistry.free(cstaMessage.getInvokeId());
	}

	public AssociationState getState() {
		return state;
	}	
	
}
