package cgn.xci.core.Msg;

public abstract class XciMessage {
	public static enum messageType {
		TRAY_MESSAGE,
		INVOKE_MESSAGE,
		APPLICATION_REQUEST_MESSAGE, 
		COBS_MESSAGE, 
		CONTROLLER_MESSAGE, 
		APPLICATION_XML_REQUEST_MESSAGE, 
		XCI_CSTA_MESSAGE,					// encapsulates cstaMessage level		
		TIMER_MESSAGE, 
		NOTIFICATION_MESSAGE,
		XCI_XML_MESSAGE			// encapsulates JAXB Object level
	}

	/**
	 * Counter shared by all message types. It is guarded only through the synchronized getNextId,
	 * so it should not be written directly.
	 */
	protected static long objCounter = 0;
	/**
	 * Runs before the constructor body, so ids start at 1 and rise by one for each message
	 * created, across all subclasses.
	 */
	private long id = getNextId();
	protected messageType msgType;

	protected static synchronized long getNextId( ) {
	    return ((objCounter = objCounter +1 ));
	}

	protected XciMessage( messageType msgT ) {
	    setMessageType( msgT );
	}
	
	/**
	 * Returns the id of this message.
	 * 
	 * @return this ID of this object.
	 */
	public long getId() {
	    return (this.id);
	}

	protected void setMessageType( messageType m ) {
	    msgType = m;
	}

	public messageType getMessageType() {
	    return(msgType);
	}

	public String toString(){
		return "XciMessage[id: " + id + ", type: " + msgType + "]";
	}
}
