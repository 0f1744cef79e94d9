/*
 * Carries an XML message object as an XCI_XML_MESSAGE, tagged with an XmlMessageType that tells
 * receivers what the untyped payload is, plus an optional reply target. Static helpers build a
 * StatusResponse, wrap it in a new message of type XML_MSG_STATUS_RESPONSE and hand it straight to
 * a destination's handleXciMessage on the caller's thread. The Nack variants choose the response
 * type, either NOK or one parsed from a string.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;

import org.apache.log4j.Logger;

public class XciXmlMessage extends XciMessage {
    private static Logger logger = Logger.getLogger(XciXmlMessage.class);

    public static enum XmlMessageType {
        XML_MSG_LOGIN_REQUEST,
        XML_MSG_CONNECT,
        XML_MSG_STATUS_RESPONSE,
        XML_MSG_GET_PRESENCE_STATUS_REQUEST,
        XML_MSG_GET_PRESENCE_STATUS_RESPONSE,
        XML_MSG_SET_PRESENCE_STATUS_REQUEST,
        XML_MSG_GET_DEVICE_LIST_REQUEST,
        XML_MSG_GET_DEVICE_LIST_RESPONSE,
        XML_MSG_SET_PREFERRED_DEVICE_REQUEST,
        XML_MSG_SEARCH_REQUEST,
        XML_MSG_SEARCH_RESPONSE,
        XML_MSG_EXECUTE,
        XML_MSG_GET_TRAY_MESSAGE_REQUEST,
        XML_MSG_TRAY_COMMAND,
        XML_MSG_PING,
        XML_MSG_LOGOUT_REQUEST,
        XML_MSG_GET_LOGIN_STATUS_REQUEST,
        XML_MSG_UC_LOGIN_STATUS_NOTIFICATION
    }
    private final XmlMessageType xmlType;
    /**
     * Typed as Object, so receivers cast it according to xmlType; nothing here checks that the two
     * match.
     */
    private final Object xmlMessage;
    /**
     * Null until setReplyTo is called, and the constructor never sets it.
     */
    private XciMessagable replyTo;

    public XciXmlMessage( XmlMessageType xmlType, Object xmlMessage ) {
        super(messageType.XCI_XML_MESSAGE);
        this.xmlType = xmlType;
        this.xmlMessage = xmlMessage;
        this.replyTo = null;
    }

    public Object getXmlMessage() {
        return(xmlMessage);
    }

    public XmlMessageType getType() {
        return(xmlType);
    }

    public XciMessagable getReplyTo() {
        return(this.replyTo);
    }
    public void setReplyTo(XciMessagable replyTo) {
    	this.replyTo = replyTo;
    }

    @Override
    public String toString(){
        return "XciXmlMessage(" + super.toString() + ")" + "[xmlMessage: " + xmlMessage + ", xmlType: " + xmlType + "]";
    }

	public static void sendStatusResponse(XciMessagable destination, ResponseType rt, String errorMessage) {
		// A null destination is logged and the response is dropped, so the caller gets no
		// exception.
		if (destination == null) {
			logger.error("sendNackStatusResponse: null destination.");

			return;
		}
		StatusResponse usr = new StatusResponse();
		usr.setAck(rt);
		usr.setErrorMessage(errorMessage);
		// The new message's replyTo is left null.
		XciXmlMessage xm = new XciXmlMessage(XmlMessageType.XML_MSG_STATUS_RESPONSE, usr);
		destination.handleXciMessage(xm);
	}
	public static void sendNackStatusResponse(XciMessagable destination, String errorMessage) {
		sendStatusResponse(destination, ResponseType.NOK, errorMessage);
	}

	/**
	 * Sends a status response of the given response type, falling back to NOK
	 * when the type is unknown.
	 */
	public static void sendNackStatusResponse(XciMessagable destination, String response, String errorMessage) {
		// Defaults to NOK and keeps that value when fromValue rejects the string. For example, a
		// response that matches no ResponseType value throws IllegalArgumentException, which is
		// logged, and NOK is sent.
		ResponseType	rt = ResponseType.NOK;
		
		try {
			rt = ResponseType.fromValue(response);
		} catch(IllegalArgumentException e) {
			logger.error("sendNackStatusResponse: unknown response: " + response);
		}
		sendStatusResponse(destination, rt, errorMessage);
	}
}
