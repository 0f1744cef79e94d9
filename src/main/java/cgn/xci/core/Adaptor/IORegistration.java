/*
 * Carries out IO registration once the association is ready, moving from NOT_CONNECTED to
 * IO_REGISTER_SENT and then IO_READY. The request is marshalled, its empty private element is
 * replaced with Parser's private-data string, and it is written to the adaptor's socket. Its
 * invoke id comes from the adaptor's shared registry and is freed on the response or on a failed
 * send; connectionClosed resets the state so the next associationReady registers again.
 */
package cgn.xci.core.Adaptor;

import cgn.msg.xml.csta3.CSTACommonArguments;
import cgn.msg.xml.csta3.CSTAPrivateData;
import cgn.msg.xml.csta3.IORegister;
import cgn.xci.core.Adaptor.Adaptor.SocketMessage;
import cgn.xci.core.Asn1.Csta3.CstaMessage;
import cgn.xci.core.Asn1.Csta3.CstaMessage.CstaType;
import cgn.xci.core.Xml.Parser;

import org.apache.log4j.Logger;

public class IORegistration {

	private Adaptor adaptor;
	private static Logger logger = Logger.getLogger(IORegistration.class);
	private InvokeIdRegistry invokeIdRegistry;
	private State state;

	public IORegistration(Adaptor adaptor) {
		logger.debug("IORegistration()");
		state = State.NOT_CONNECTED;
		this.adaptor = adaptor;
		invokeIdRegistry = adaptor.getInvokeIdRegistry();
	}

	private enum State {
		NOT_CONNECTED, IO_REGISTER_SENT, IO_READY
	}

	public boolean isReady() {
		if (state == State.IO_READY) {
			return true;
		}
		return false;
	}

	public void connectionClosed() {
		state = State.NOT_CONNECTED;
	}

	/**
	 * Only NOT_CONNECTED triggers a send, so repeated calls while waiting or ready do nothing.
	 */
	public void associationReady(){
		if(state==State.NOT_CONNECTED){
			sendIORegister();
		}
	}

	public void sendIORegister() {
		logger.debug("sendIORegister()");
		IORegister ioReg = new IORegister();
		
		// Create and send Request
		CstaMessage cstaMessage = new CstaMessage(CstaType.REQUEST, invokeIdRegistry.getNext(), CstaMessage.CSTA3_OPCODE_IO_REGISTER);
		
		// Define private data manually.
		CSTACommonArguments commonArgs = new CSTACommonArguments();
		CSTAPrivateData privateData = new CSTAPrivateData();
		// The Private element is left empty so the marshalled XML contains an empty private tag
		// for the splice below.
		CSTAPrivateData.Private priv = new CSTAPrivateData.Private();
		
		privateData.setPrivate(priv);
		commonArgs.setPrivateData(privateData);
		
		ioReg.setExtensions(commonArgs);
		
		String xml = Parser.marshallObject(ioReg);
		if (xml == null) {
			logger.error("Marshalling of IORegister request failed! (adaptorid=" + adaptor.getId() + ")");
			invokeIdRegistry.free(cstaMessage.getInvokeId());
			return;
		}
		
		// HACK: There is a <private> tag that has to contain this private data.
		String[] splitted = xml.split("\\<private\\/\\>");
		String newxml = splitted[0] + "<private>" + Parser.siemensPrivData + "</private>" + splitted[1];
		
		
		// The invoke id taken above travels with the message; it is freed when the response
		// arrives, or here if the write fails.
		SocketMessage msg = new SocketMessage(newxml.getBytes(), SocketMessage.mType.XML, cstaMessage.getInvokeId());
		// The state moves only when the write reports success; on failure it stays NOT_CONNECTED,
		// so a later associationReady sends again.
		if(adaptor.writeXmlToSocket(msg)) {
			logger.debug("sendIORegister(): Ioregister request sent.");
			state = State.IO_REGISTER_SENT;
		} else {
			logger.debug("sendIORegister(): Ioregister request send failed.");
			invokeIdRegistry.free(cstaMessage.getInvokeId());
		}
	}

	public void handleCstaIORegisterResponse(CstaMessage cstaMessage) {
		logger.info("IORegister response received! (adaptorid=" + adaptor.getId() + ")");
		invokeIdRegistry.free(cstaMessage.getInvokeId());
		// Set whatever the previous state was.
		state = State.IO_READY;
	}
	
}
