/*
 * Tracks one device's data path through three states. A FastData request is answered and followed
 * by a StartDataPath request, which moves the state to START_DATA_PATH_REQ_SENT. The matching
 * response stores the switch-provided IO cross-reference id, registers the device under it in
 * DeviceRegistry and marks the path ready, while an error response resets the state to
 * NOT_STARTED. A StopDataPath request is answered, drops the id registration and closes the
 * device's application, and connectionClosed resets both state and id. All outgoing messages go
 * through the device's adaptor.
 */
package cgn.xci.core.Device;

import cgn.msg.xml.csta3.CSTACommonArguments;
import cgn.msg.xml.csta3.CSTAObject;
import cgn.msg.xml.csta3.CSTAPrivateData;
import cgn.msg.xml.csta3.DeviceID;
import cgn.msg.xml.csta3.FastDataResponse;
import cgn.msg.xml.csta3.StartDataPath;
import cgn.msg.xml.csta3.StartDataPathResponse;
import cgn.msg.xml.csta3.StopDataPathResponse;
import cgn.xci.core.Asn1.Csta3.CstaMessage;
import cgn.xci.core.Msg.XciCstaMessage;

import org.apache.log4j.Logger;

public class DataPathManager {
	private static Logger logger = Logger.getLogger(DataPathManager.class);

	private enum DataPathState {
		NOT_STARTED,
		START_DATA_PATH_REQ_SENT,
		DATA_PATH_READY
	}

	private final Device device;
	private DataPathState state;
	/**
	 * -1 means no id is held; only other values get registered in DeviceRegistry.
	 */
	private int ioCrossRefId = -1;

	public DataPathManager(Device device) {
		this.device = device;
		state = DataPathState.NOT_STARTED;
		// The id is still -1 here, so this only removes a possible (adaptor, -1) key from the
		// registry.
		clearIoCrossRefId();
	}

	public boolean isReady() {
		if (state == DataPathState.DATA_PATH_READY) return true; else return false;
	}

	/**
	 * Resets to NOT_STARTED and unregisters the id, so a FastData request after reconnecting is
	 * accepted without closing the application.
	 */
	public void connectionClosed() {
		state = DataPathState.NOT_STARTED;
		clearIoCrossRefId();
	}

	public void handleCstaFastData(XciCstaMessage message) {
		switch (message.getCstaMessage().getCstaType()) {
		case REQUEST:
			handleCstaFastDataRequest(message);
			break;
		default:
			break;
		}
	}

	public void handleCstaStopDataPath(XciCstaMessage message) {
		switch (message.getCstaMessage().getCstaType()) {
		case REQUEST:
			StopDataPathResponse response = new StopDataPathResponse();
			CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.RESPONSE, message.getCstaMessage().getInvokeId(), 
							CstaMessage.CSTA3_OPCODE_STOP_DATA_PATH);
			cstaMessage.setXmlObject(response);
			XciCstaMessage xciCstaMsg = new XciCstaMessage(device, XciCstaMessage.OriginatorType.Application, cstaMessage);
			logger.debug("Sending StopDataPathResponse! Message: " + xciCstaMsg.toString());
			device.getAdaptor().handleXciMessage(xciCstaMsg);

			clearIoCrossRefId();
			device.closeApp();
			break;
		default:
			break;
		}
	}

	/* ****** HANDLING OF MESSAGES FAST DATA REQUEST/RESPONSE ************************/

	public void handleCstaFastDataRequest(XciCstaMessage message) {
		// Outside NOT_STARTED the application is closed, but the method still answers and sends a
		// fresh StartDataPath request below.
		if (state != DataPathState.NOT_STARTED) {
			logger.error("handleCstaFastDataRequest(): FastData arrived in state " + state.toString());
			device.closeApp();
		}
		if (logger.isDebugEnabled()) 
			logger.debug("handleCstaFastDataRequest(): Received FastDataRequest! Message: " + message.toString());
		// send FastDataResponse
		int invokeId = message.getCstaMessage().getInvokeId();
		FastDataResponse fastDataRes = new FastDataResponse();
		// The response reuses the request's invoke id so that it matches the request.
		CstaMessage cstaMsg = new CstaMessage(CstaMessage.CstaType.RESPONSE, invokeId, CstaMessage.CSTA3_OPCODE_FAST_DATA);
		cstaMsg.setXmlObject(fastDataRes);
		XciCstaMessage xciCstaMsg = new XciCstaMessage(device, XciCstaMessage.OriginatorType.Application, cstaMsg);
		if (logger.isDebugEnabled())
			logger.debug("Sending FastDataResponse! Message: " + xciCstaMsg.toString());
		device.getAdaptor().handleXciMessage(xciCstaMsg);
		// send StartDataPathRequest
		StartDataPath startData = new StartDataPath();
		CSTAObject cstaObject = new CSTAObject();
		DeviceID deviceID = new DeviceID();
		deviceID.setTypeOfNumber("dialingNumber");
		// The StartDataPath target is the device's own number in PBX format, sent as a dialing
		// number.
		deviceID.setValue(device.getPbxFormat());
		cstaObject.setDeviceObject(deviceID);
		startData.setObject(cstaObject);
		CSTACommonArguments commonArgs = new CSTACommonArguments();
		CSTAPrivateData privateData = new CSTAPrivateData();
		CSTAPrivateData.Private priv = new CSTAPrivateData.Private();
		privateData.setPrivate(priv);
		commonArgs.setPrivateData(privateData);
		startData.setExtensions(commonArgs);
		startData.setNumberOfCharactersToCollect(1L);
		CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_START_DATA_PATH);
		cstaMessage.setXmlObject(startData);
		xciCstaMsg = new XciCstaMessage(device, XciCstaMessage.OriginatorType.Application, cstaMessage);
		if (logger.isDebugEnabled())
			logger.debug("Sending StartDataPathRequest! Message: " + xciCstaMsg.toString());
		device.getAdaptor().handleXciMessage(xciCstaMsg);
		// Set only after both messages are handed to the adaptor; handleCstaStartDataPathResponse
		// accepts a response only in this state.
		state = DataPathState.START_DATA_PATH_REQ_SENT;
	}

	/* ****** HANDLING OF RESPONSES StartDataPath ************************/

	public void handleCstaStartDataPath(XciCstaMessage message) {
		switch (message.getCstaMessage().getCstaType()) {
		case RESPONSE:
			handleCstaStartDataPathResponse(message);
			break;
		case ERROR:
			handleCstaStartDataPathErrorResponse(message);
			break;
		default:
			break;
		}
	}

	public int getIoCrossRefId() {
		return ioCrossRefId;
	}

	private void setIoCrossRefId(int ioCrossRefId) {
		// Drops the previous registration first, so the registry never keeps the device under a
		// stale id.
		if (this.ioCrossRefId != -1) clearIoCrossRefId();
		this.ioCrossRefId = ioCrossRefId;
		// A value of -1 clears the id without registering a new key.
		if (ioCrossRefId == -1) return;
		DeviceRegistry.getInstance().registerDeviceByIoCrossRefId(new AdaptorIoCrossRefIdPair(device.getAdaptorId(), ioCrossRefId), device);
	}

	private void clearIoCrossRefId() {
		// Removing an absent key leaves the map unchanged, so this is called even when no id is
		// held.
		DeviceRegistry.getInstance().removeDeviceByIoCrossRefId(new AdaptorIoCrossRefIdPair(device.getAdaptorId(), ioCrossRefId));
		ioCrossRefId = -1;
	}

	public void handleCstaStartDataPathResponse(XciCstaMessage message) {
		if (state == DataPathState.START_DATA_PATH_REQ_SENT) {
			if (logger.isDebugEnabled())
				logger.debug("Received StartDataPathResponse! Message: " + message.toString());

			StartDataPathResponse resp = (StartDataPathResponse) message.getCstaMessage().getXmlObject();
			// Integer.parseInt throws NumberFormatException on a non-numeric id, in which case the
			// state stays START_DATA_PATH_REQ_SENT.
			setIoCrossRefId(Integer.parseInt(resp.getIoCrossRefID().getSwitchProvided()));
			state = DataPathState.DATA_PATH_READY;
		} else {
			logger.error("Improper state for " + message.toString());
		}
	}

	private void handleCstaStartDataPathErrorResponse(XciCstaMessage message) {
		if (logger.isDebugEnabled())
			logger.debug("Received error message for StartDataPath: " + message.toString());
		// Back to NOT_STARTED, so the next FastData request starts the exchange again without
		// closing the application.
		state = DataPathState.NOT_STARTED;
	}
}
