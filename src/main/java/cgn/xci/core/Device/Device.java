/*
 * Represents one telephone extension and drives a key-triggered menu application on it over CSTA.
 * Outgoing requests (MakeCall, DialDigits, SnapshotDevice, SendData, SetLampMode,
 * MonitorStart/Stop, StopDataPath) are wrapped in XciCstaMessage and passed to the adaptor. Switch
 * traffic and loaded menus come back through handleXciMessage. The usual flow is this: a
 * StartDataPath that leaves the DataPathManager ready triggers a MonitorStart. Digits arriving in
 * SendData requests are collected into a key number whose button URL is loaded through the
 * Dispatcher, and the resulting InvokeMessage becomes the active Menu. The fields menu,
 * connectionID, callMe, urlHistory and the digit counters carry state between these callbacks, and
 * closeApp resets them together. Tray pinging and the password database update sit beside this
 * flow.
 */
package cgn.xci.core.Device;

import cgn.msg.xml.csta3.AutoOriginate;
import cgn.msg.xml.csta3.CSTACommonArguments;
import cgn.msg.xml.csta3.CSTAPrivateData;
import cgn.msg.xml.csta3.CallAssociatedEvents;
import cgn.msg.xml.csta3.CallControlEvents;
import cgn.msg.xml.csta3.CallState;
import cgn.msg.xml.csta3.ConnectionID;
import cgn.msg.xml.csta3.DataPathResumedResponse;
import cgn.msg.xml.csta3.DataPathSuspendedResponse;
import cgn.msg.xml.csta3.DeviceID;
import cgn.msg.xml.csta3.DeviceMaintenanceEvents;
import cgn.msg.xml.csta3.DialDigits;
import cgn.msg.xml.csta3.ErrorValue;
import cgn.msg.xml.csta3.EventCause;
import cgn.msg.xml.csta3.IOCrossRefID;
import cgn.msg.xml.csta3.LocalConnectionState;
import cgn.msg.xml.csta3.LogicalDeviceFeatureEvents;
import cgn.msg.xml.csta3.MakeCall;
import cgn.msg.xml.csta3.MediaAttachmentEvents;
import cgn.msg.xml.csta3.MonitorFilter;
import cgn.msg.xml.csta3.MonitorObject;
import cgn.msg.xml.csta3.MonitorStart;
import cgn.msg.xml.csta3.MonitorStartResponse;
import cgn.msg.xml.csta3.MonitorStop;
import cgn.msg.xml.csta3.PhysicalDeviceFeatureEvents;
import cgn.msg.xml.csta3.SendData;
import cgn.msg.xml.csta3.SendDataResponse;
import cgn.msg.xml.csta3.ServiceInitiatedEvent;
import cgn.msg.xml.csta3.SetLampMode;
import cgn.msg.xml.csta3.SnapshotDevice;
import cgn.msg.xml.csta3.SnapshotDeviceData;
import cgn.msg.xml.csta3.SnapshotDeviceResponseInfo;
import cgn.msg.xml.csta3.StateIncompatibilityErrors;
import cgn.msg.xml.csta3.StopDataPath;
import cgn.msg.xml.csta3.VendorSpecEvents;
import cgn.msg.xml.csta3.VoiceEvents;
import cgn.msg.xml.xci.Ping;
import cgn.xci.core.Adaptor.Adaptor;
import cgn.xci.core.Adaptor.AdaptorRegistry;
import cgn.xci.core.Asn1.Csta3.CstaMessage;
import cgn.xci.core.Dispatcher.Dispatcher;
import cgn.xci.core.Domain.Domain;
import cgn.xci.core.Domain.DomainRegistry;
import cgn.xci.core.Msg.AppReqMessage;
import cgn.xci.core.Msg.InvokeMessage;
import cgn.xci.core.Msg.XciCstaMessage;
import cgn.xci.core.Msg.XciMessagable;
import cgn.xci.core.Msg.XciMessage;
import cgn.xci.core.Timer.TimerThread;
import cgn.xci.core.Util;
import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;


import org.apache.log4j.Logger;

public class Device implements XciMessagable
{

	private static Logger logger = Logger.getLogger(Device.class);


	private Adaptor adaptor;
	private int id;
	private Domain domain;
	private String extension,password, passwordHash, type, language; // device_type
	/**
	 * Digits collected from incoming SendData requests while no menu is active. They are parsed
	 * into functionKeyNumber once enough have arrived, and they are compared with the third
	 * character of a '$' key press to decide whether to close the app.
	 */
	private String functionKeyIoData = "";
	/**
	 * -1 means no key has been chosen yet. handleCstaSendDataRequest lights a lamp and loads a URL
	 * only while it is -1, and clearCollectedIoData puts it back.
	 */
	private int functionKeyNumber = -1;
	/**
	 * Counts accepted digit messages, not characters. It is compared with the adaptor's
	 * getNumberOfCharacterToCollect() before and after each append.
	 */
	private int numOfCharsAlreadyCollected = 0;
	private ButtonList buttonList;
	private DataPathManager dataPathManager;
	/**
	 * Set from the MonitorStart response. While it is non-null, stopMonitorPoint has a monitor to
	 * stop and a registry entry to remove.
	 */
	private String monitorCrossRefId;
	/**
	 * Connection saved from a ServiceInitiated event whose menu item URL was loaded instead of
	 * dialled. The next InvokeMessage then sends that menu's dial digits on it rather than showing
	 * the menu. sendDialDigits, closeApp and handleInvokeMessage clear it.
	 */
	private ConnectionID connectionID = null;
	/**
	 * Set by CloseAppTimerTask after the app is closed following a suspended data path. The next
	 * DataPathResumed is answered with NOT_ABLE_TO_RESUME and the flag is reset, so only one
	 * resume is refused.
	 */
	private boolean stopDataPathSent = false;


	public Device(int id, int adaptorId, int domainId, String extension, String password, String type, String language, ButtonList buttonList)
	{
		// The delegated constructor must run first, so the registry lookups happen before the
		// checks below. An unknown id is only logged and leaves the field null; a null domain also
		// skips Domain.addDevice.
		this(id, AdaptorRegistry.getInstance().getById(adaptorId), DomainRegistry.getInstance().getById(domainId), extension, password, type, language, buttonList);
		if (adaptor == null)
		{
			logger.fatal("Adaptor not found! id: " + adaptorId);
		}
		if (domain == null)
		{
			logger.fatal("Domain not found! id: " + domainId);
		}
	}

	public Device(int id, Adaptor adaptor, Domain domain, String extension, String password, String type, String language, ButtonList buttonList)
	{
		this.id = id;
		this.extension = extension;
		setPassword(password);
		this.type = type;
		this.language = language;
		this.adaptor = adaptor;
		this.domain = domain;
		if (domain != null)
		{
			this.domain.addDevice(this);
		}
		this.buttonList = buttonList;
		// The DataPathManager gets a back reference to this device and holds the I/O
		// cross-reference id that sendSendData and closeApp read.
		this.dataPathManager = new DataPathManager(this);
	}

	public Device(Device device)
	{
		// The adaptor and domain are looked up again in the registries by id. The button list is
		// wrapped in a new ButtonList, and the password goes through setPassword, so the hash is
		// recomputed.
		this(device.getId(), device.getAdaptor().getId(), device.getDomain().getId(), device.getExtension(), device.getPassword(), device.getType(), device.getLanguage(), new ButtonList(device.getButtonList()));
	}


	public int getId()
	{
		return id;
	}

	public int getAdaptorId()
	{
		// -1 stands for no adaptor, as the adaptor id is otherwise read straight from the object.
		if (adaptor == null)
		{
			return -1;
		}
		else
		{
			return adaptor.getId();
		}
	}

	public Adaptor getAdaptor()
	{
		return adaptor;
	}


	public String getExtension()
	{
		return extension;
	}

	public String getPbxFormat()
	{
		// Each of the three number formats is delegated to the domain and yields null when either
		// the domain or the extension is missing.
		if (domain == null || extension == null)
		{
			return null;
		}
		else
		{
			return domain.extensionToPbxFormat(extension);
		}
	}

	public String getInternational()
	{
		if (domain == null || extension == null)
		{
			return null;
		}
		else
		{
			return domain.extensionToInternational(extension);
		}
	}

	public String getCanonical()
	{
		if (domain == null || extension == null)
		{
			return null;
		}
		else
		{
			return domain.extensionToCanonical(extension);
		}
	}
        
	public Domain getDomain()
	{
		return domain;
	}

	public void setMonitorCrossRefId(String monitorCrossRefId)
	{
		this.monitorCrossRefId = monitorCrossRefId;
	}

	public String getMonitorCrossRefId()
	{
		return monitorCrossRefId;
	}

	/**
	 * Sends a DialDigits request that dials the given number on an existing connection; the
	 * dialled sequence is carried as a DeviceID value.
	 */
	public void sendDialDigits(ConnectionID connectionID, String called)
	{
		DeviceID deviceID = new DeviceID();
		deviceID.setValue(called);
		DialDigits dialDigits = new DialDigits();
		dialDigits.setDiallingConnection(connectionID);
		dialDigits.setDiallingSequence(deviceID);
		CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA_OPCODE_DIAL_DIGITS);

		cstaMessage.setXmlObject(dialDigits);
		XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);

		if (logger.isDebugEnabled())
		{
			logger.debug("Sending DialDigitsRequest! Message: " + xciCstaMsg.toString());
		}

                // The saved connection is used up once digits are sent. Clearing it here keeps
                // handleInvokeMessage from dialling on it a second time.
                this.connectionID = null;
		getAdaptor().handleXciMessage(xciCstaMsg);
	}

	/**
	 * Does nothing unless a monitor cross-reference is held. Otherwise it sends MonitorStop, drops
	 * the registry mapping and forgets the id, so a second call is a no-op.
	 */
	public void stopMonitorPoint()
	{
		if (monitorCrossRefId != null)
		{
			MonitorStop monitorStop = new MonitorStop();
			monitorStop.setMonitorCrossRefID(monitorCrossRefId);

			CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA_OPCODE_MONITOR_STOP);
			cstaMessage.setXmlObject(monitorStop);
			XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);

			if (logger.isDebugEnabled())
			{
				logger.debug("Sending MonitorStopRequest! Message: " + xciCstaMsg.toString());
			}

			getAdaptor().handleXciMessage(xciCstaMsg);


			// The registry entry is removed with the id before the field is nulled; swapping these
			// two lines would pass null to the registry.
			DeviceRegistry.getInstance().removeByMonitorCrossRefId(monitorCrossRefId);
			monitorCrossRefId = null;

		}
	}

	/**
	 * Requests a snapshot of this device in PBX format. The reply arrives as SNAPSHOT_DEVICE_DATA
	 * and goes to doDialDigitsOrMakeCall, which reads the number stored in callMe by loadUrl.
	 */
	public void sendSnapshotDevice()
	{
		SnapshotDevice snapshotDevice = new SnapshotDevice();
		DeviceID deviceID = new DeviceID();
                deviceID.setTypeOfNumber("dialingNumber");
		deviceID.setValue(getPbxFormat());
		snapshotDevice.setSnapshotObject(deviceID);

		CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE);
		cstaMessage.setXmlObject(snapshotDevice);
		XciMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);
		if (logger.isDebugEnabled())
		{
			logger.debug("Sending SnapshotDevice request! Message: "
					+ xciCstaMsg.toString());
		}
		getAdaptor().handleXciMessage(xciCstaMsg);
	}

	public void sendMakeCall(String called)
	{

		MakeCall makeCall = new MakeCall();

                // Any of '(', '+', '-' or a space marks the number as canonical, and the domain
                // turns it into a dialable one. For example "+49 89 1234" is converted, while
                // "0891234" is sent unchanged.
                if (called.contains("(") || called.contains("+") || called.contains("-") || called.contains(" ")) {
                    // called is in canonical form -> transform to dialable
                    called = domain.convertCanonicalToDialableCalledOutgoing(called);
                }

		DeviceID callingDevice = new DeviceID();
                callingDevice.setTypeOfNumber("dialingNumber");
		callingDevice.setValue(getPbxFormat());
		makeCall.setCallingDevice(callingDevice);

		DeviceID calledDevice = new DeviceID();
                calledDevice.setTypeOfNumber("dialingNumber");
		calledDevice.setValue(called);
		makeCall.setCalledDirectoryNumber(calledDevice);

		// DO_NOT_PROMPT asks the switch to originate without prompting the user at the calling
		// device.
		makeCall.setAutoOriginate(AutoOriginate.DO_NOT_PROMPT);

		CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_MAKE_CALL);

		cstaMessage.setXmlObject(makeCall);
		XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);

		if (logger.isDebugEnabled())
		{
			logger.debug("Sending MakeCallRequest! Message: " + xciCstaMsg.toString());
		}

		getAdaptor().handleXciMessage(xciCstaMsg);
	}

	/**
	 * Keys are UTF-16 character codes and values are the single byte sent to the phone display for
	 * that character. The double-brace form fills an anonymous HashMap subclass once, when the
	 * class is initialised. Characters without a key are handled by getByte.
	 */
	private static final Map<Integer, Integer> CornetMap = new HashMap<Integer, Integer>() {{
		put(0x0020,0x20);
		put(0x0021,0x21);
		put(0x0022,0x22);
		put(0x0023,0x23);
		put(0x0024,0x24);
		put(0x0025,0x25);
		put(0x0026,0x26);
		put(0x0027,0x27);
		put(0x0028,0x28);
		put(0x0029,0x29);
		put(0x002A,0x2A);
		put(0x002B,0x2B);
		put(0x002C,0x2C);
		put(0x002D,0x2D);
		put(0x002E,0x2E);
		put(0x002F,0x2F);
		put(0x0030,0x30);
		put(0x0031,0x31);
		put(0x0032,0x32);
		put(0x0033,0x33);
		put(0x0034,0x34);
		put(0x0035,0x35);
		put(0x0036,0x36);
		put(0x0037,0x37);
		put(0x0038,0x38);
		put(0x0039,0x39);
		put(0x003A,0x3A);
		put(0x003B,0x3B);
		put(0x003C,0x3C);
		put(0x003D,0x3D);
		put(0x003E,0x3E);
		put(0x003F,0x3F);
		put(0x0040,0x40);
		put(0x0041,0x41);
		put(0x0042,0x42);
		put(0x0043,0x43);
		put(0x0044,0x44);
		put(0x0045,0x45);
		put(0x0046,0x46);
		put(0x0047,0x47);
		put(0x0048,0x48);
		put(0x0049,0x49);
		put(0x004A,0x4A);
		put(0x004B,0x4B);
		put(0x004C,0x4C);
		put(0x004D,0x4D);
		put(0x004E,0x4E);
		put(0x004F,0x4F);
		put(0x0050,0x50);
		put(0x0051,0x51);
		put(0x0052,0x52);
		put(0x0053,0x53);
		put(0x0054,0x54);
		put(0x0055,0x55);
		put(0x0056,0x56);
		put(0x0057,0x57);
		put(0x0058,0x58);
		put(0x0059,0x59);
		put(0x005A,0x5A);
		put(0x005B,0x5B);
		put(0x005D,0x5D);
		put(0x005E,0x5E);
		put(0x005F,0x5F);
		put(0x0060,0x60);
		put(0x0061,0x61);
		put(0x0062,0x62);
		put(0x0063,0x63);
		put(0x0064,0x64);
		put(0x0065,0x65);
		put(0x0066,0x66);
		put(0x0067,0x67);
		put(0x0068,0x68);
		put(0x0069,0x69);
		put(0x006A,0x6A);
		put(0x006B,0x6B);
		put(0x006C,0x6C);
		put(0x006D,0x6D);
		put(0x006E,0x6E);
		put(0x006F,0x6F);
		put(0x0070,0x70);
		put(0x0071,0x71);
		put(0x0072,0x72);
		put(0x0073,0x73);
		put(0x0074,0x74);
		put(0x0075,0x75);
		put(0x0076,0x76);
		put(0x0077,0x77);
		put(0x0078,0x78);
		put(0x0079,0x79);
		put(0x007A,0x7A);
		put(0x007B,0x7B);
		put(0x007C,0x7C);
		put(0x007D,0x7D);
		put(0x00A1,0xEE);
		put(0x00A5,0x5C);
		put(0x00BF,0xED);
		put(0x00C0,0x80);
		put(0x00C1,0x81);
		put(0x00C2,0x82);
		put(0x00C3,0x83);
		put(0x00C4,0x84);
		put(0x00C5,0x85);
		put(0x00C6,0x86);
		put(0x00C7,0x87);
		put(0x00C8,0x88);
		put(0x00C9,0x89);
		put(0x00CA,0x8A);
		put(0x00CB,0x8B);
		put(0x00CC,0x8C);
		put(0x00CD,0x8D);
		put(0x00CE,0x8E);
		put(0x00CF,0x8F);
		put(0x00D0,0x90);
		put(0x00D1,0x91);
		put(0x00D2,0x92);
		put(0x00D3,0x93);
		put(0x00D4,0x94);
		put(0x00D5,0x96);
		put(0x00D6,0xEF);
		put(0x00D8,0x98);
		put(0x00D9,0x99);
		put(0x00DA,0x9A);
		put(0x00DB,0x9B);
		put(0x00DC,0x9C);
		put(0x00DD,0x9D);
		put(0x00DE,0x9E);
		put(0x00DF,0xE2);
		put(0x00E0,0xF0);
		put(0x00E2,0xF1);
		put(0x00E4,0xE1);
		put(0x00E6,0x97);
		put(0x00E7,0xF9);
		put(0x00E8,0xF3);
		put(0x00E9,0xF2);
		put(0x00EA,0xF4);
		put(0x00EB,0xF7);
		put(0x00EE,0xF8);
		put(0x00F5,0x1C);
		put(0x00F6,0xEF);
		put(0x00FC,0xF5);
		put(0x0104,0x9F);
		put(0x0106,0xAD);
		put(0x010C,0xAE);
		put(0x010E,0xB1);
		put(0x0110,0xB2);
		put(0x0118,0xAF);
		put(0x011A,0xB0);
		put(0x0130,0xEC);
		put(0x0139,0xAC);
		put(0x013D,0xA1);
		put(0x0141,0xA0);
		put(0x0143,0xB3);
		put(0x0147,0xB4);
		put(0x0150,0xB5);
		put(0x0151,0xB5);
		put(0x0153,0x97);
		put(0x0154,0xAA);
		put(0x0158,0xB6);
		put(0x015A,0xA2);
		put(0x015E,0xA4);
		put(0x0160,0xA3);
		put(0x0162,0xB9);
		put(0x0164,0xA6);
		put(0x016E,0xB7);
		put(0x0170,0xB8);
		put(0x0171,0xB8);
		put(0x0179,0xA7);
		put(0x017B,0xA9);
		put(0x017D,0xA8);
		put(0x01CD,0xAB);
		put(0x01E6,0xEB);
		put(0x0386,0xD9);
		put(0x0388,0xDA);
		put(0x0389,0xDC);
		put(0x038A,0xDD);
		put(0x038C,0xDE);
		put(0x038E,0xE0);
		put(0x038F,0xE3);
		put(0x0391,0x41);
		put(0x0392,0x42);
		put(0x0393,0xC4);
		put(0x0394,0xE4);
		put(0x0395,0x45);
		put(0x0396,0x5A);
		put(0x0397,0x48);
		put(0x0398,0xE5);
		put(0x0399,0x49);
		put(0x039A,0x4B);
		put(0x039B,0xE6);
		put(0x039C,0x4D);
		put(0x039D,0x4E);
		put(0x039E,0xE7);
		put(0x039F,0x4F);
		put(0x03A0,0xCB);
		put(0x03A1,0x50);
		put(0x03A3,0xF6);
		put(0x03A4,0x54);
		put(0x03A5,0x59);
		put(0x03A6,0xCD);
		put(0x03A7,0x58);
		put(0x03A8,0xE8);
		put(0x03A9,0xE9);
		put(0x03AA,0x8F);
		put(0x03AB,0xEA);
		put(0x0401,0x8B);
		put(0x0402,0xBA);
		put(0x0403,0xBB);
		put(0x0404,0xBC);
		put(0x0405,0x53);
		put(0x0406,0x49);
		put(0x0407,0x8F);
		put(0x0408,0x4A);
		put(0x0409,0xBD);
		put(0x040A,0xBE);
		put(0x040B,0xBF);
		put(0x040C,0xC0);
		put(0x040E,0xC1);
		put(0x040F,0xC2);
		put(0x0410,0x41);
		put(0x0411,0xC3);
		put(0x0412,0x42);
		put(0x0413,0xC4);
		put(0x0414,0xC5);
		put(0x0415,0x45);
		put(0x0416,0xC6);
		put(0x0417,0xC7);
		put(0x0418,0xC8);
		put(0x0419,0xC9);
		put(0x041A,0x4B);
		put(0x041B,0xCA);
		put(0x041C,0x4D);
		put(0x041D,0x48);
		put(0x041E,0x4F);
		put(0x041F,0xCB);
		put(0x0420,0x50);
		put(0x0421,0x43);
		put(0x0422,0x54);
		put(0x0423,0xCC);
		put(0x0424,0xCD);
		put(0x0425,0x58);
		put(0x0426,0xCE);
		put(0x0427,0xCF);
		put(0x0428,0xD0);
		put(0x0429,0xD1);
		put(0x042A,0xD2);
		put(0x042B,0xD3);
		put(0x042C,0xD4);
		put(0x042D,0xD5);
		put(0x042E,0xD6);
		put(0x042F,0xD7);
		put(0x1E20,0xFA);
		put(0x20AC,0x1E);
		put(0x2116,0xD8);
		put(0x2534,0x95);
		put(0x25A1,0xDB);
		put(0x25AA,0xA5);
		put(0x25AB,0xDF);
		put(0xE000,0x1F);
		put(0xE003,0x7E);
		put(0xE004,0xFB);
		put(0xE005,0x7F);
        put(0x00F3,0x6F);// ó
        put(0x00E1,0x61);// á
        put(0x00ED,0x69);// í
        put(0x00FA,0x75);// ú

	}};

	/**
	 * Looks up the char's numeric code in CornetMap; a missing key yields the fallback byte below.
	 */
	private static int getByte(char c)
	{
		int i = c;
		Integer mapped = CornetMap.get(i);
		if (mapped == null)
		{
			return 0x3F; // unknown characters are replaced with question mark
		}
		else
		{
			return mapped;
		}
	}

	/**
	 * Produces exactly one byte per UTF-16 char, so the output length equals input.length(); a
	 * character outside the map becomes the fallback byte rather than being dropped.
	 */
	public static byte[] toCornetTs(String input)
	{
		byte[] b = new byte[input.length()];
		for (int i = 0; i < input.length(); i++)
		{
			b[i] = (byte) getByte(input.charAt(i));
		}
		return b;
	}

	/**
	 * Sends text to the phone display over the open data path. The displayMode and
	 * audibleIndication values travel as private data, not inside SendData.
	 */
	public void sendSendData(String data, String displayMode, String audibleIndication)
	{

		int ioXref = dataPathManager.getIoCrossRefId();
		// A negative cross-reference means no data path is open, so nothing is sent; 0 passes this
		// check.
		if (ioXref < 0)
		{
			logger.error("sendSendData: ioXref < 0");
			return;
		}

		SendData sendData = new SendData();

		IOCrossRefID ioCrossRefID = new IOCrossRefID();
		ioCrossRefID.setSwitchProvided(Integer.toString(ioXref));

		sendData.setIoCrossRefID(ioCrossRefID);

		byte[] dataBytes = toCornetTs(data);

		// Only for CMI devices and only when the encoded text is exactly 0x30 bytes long. Three
		// bytes at offsets 0x10–0x12 and three at 0x28–0x2A are then overwritten with fixed values
		// after encoding.
		if ("CMI".equals(type) && dataBytes.length == 0x30)
		{

			dataBytes[0x10] = 0x30;
			dataBytes[0x11] = 0x31;
			dataBytes[0x12] = 0x30;

			dataBytes[0x28] = 0x34;
			dataBytes[0x29] = 0x32;
			dataBytes[0x2A] = 0x30;

		}

		sendData.setIoData(dataBytes);

		CSTACommonArguments commonArgs = new CSTACommonArguments();
		CSTAPrivateData privateData = new CSTAPrivateData();
		CSTAPrivateData.Private priv = new CSTAPrivateData.Private();

		privateData.setPrivate(priv);
		commonArgs.setPrivateData(privateData);
		sendData.setExtensions(commonArgs);

		CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_SEND_DATA);

		cstaMessage.setXmlObject(sendData);

		// Both values are inserted verbatim as element text; no XML escaping is applied here.
		String privData = "<displayMode>" + displayMode + "</displayMode>" +
				"<audibleIndication>" + audibleIndication + "</audibleIndication>";
		cstaMessage.setPrivData(privData);

		XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);

		if (logger.isDebugEnabled())
		{
			logger.debug("Sending SendDataRequest! Message: " + xciCstaMsg.toString());
		}

		getAdaptor().handleXciMessage(xciCstaMsg);
	}

	/**
	 * Number taken from a "dial:" URL in loadUrl, held until the snapshot reply arrives.
	 * doDialDigitsOrMakeCall consumes it and resets it to null.
	 */
	private String callMe = null;
        
        /**
         * Scheduled one second after a DataPathSuspended response. It closes the app while holding
         * the CSTA lock and marks stopDataPathSent so the following resume is refused.
         */
        class CloseAppTimerTask extends TimerTask
        {
            private Device device;

            public CloseAppTimerTask(Device device)
            {
                this.device = device;
            }
            
            public void run()
            {
                device.lockCsta();
                try
                {
                    device.closeApp();
                    // The flag is set only after closeApp has returned, inside the lock, so a
                    // resume handled after this point sees it.
                    device.stopDataPathSent = true;
                }
                finally
                {
                    device.releaseCsta();
                }
            }
        }

	/**
	 * Dispatches one incoming CSTA message by opcode to the data path manager, the SendData
	 * handler, the snapshot handling, the monitor setup or the service-initiated menu handling.
	 */
	public void handleXciCstaMessage(XciCstaMessage message)
	{
                
		CstaMessage csta = message.getCstaMessage();

                // Error handling
                if (csta.getCstaType() == CstaMessage.CstaType.ERROR)
                {
                    // An error is matched to its original request only for logging. The switch on
                    // the opcode below still runs after this block.
                    CstaMessage req = csta.getRelatedMessage();
                    if (req == null)
                    {
							logger.error("handleXciCstaMessage(): Error without request: " + message.toString());
							return;
                    }
                    else
                    {
                        switch(req.getOpCode())
                        {
                            default:
									logger.info("handleXciCstaMessage(): Error received (" + message.toString() + "), but there's nothing to do. Req: " + req.toString());
                        }
                    }
                    
                    
                }
                
		switch(csta.getOpCode())
		{
                case CstaMessage.CSTA3_OPCODE_ERROR:
                dataPathManager.handleCstaStartDataPath(message);
                break;

                case CstaMessage.CSTA3_OPCODE_SEND_DATA: // send data
                handleCstaSendData(message);
                break;

                case CstaMessage.CSTA3_OPCODE_FAST_DATA:
                dataPathManager.handleCstaFastData(message);
                break;

                case CstaMessage.CSTA3_OPCODE_STOP_DATA_PATH:
                dataPathManager.handleCstaStopDataPath(message);
                break;

            // Acknowledges the suspension at once with the same invoke id, then defers closing the
            // app by one second on the shared timer.
            case CstaMessage.CSTA3_OPCODE_DATA_PATH_SUSPENDED: // data path suspended
            {
                DataPathSuspendedResponse dataPathSuspendedResponse = new DataPathSuspendedResponse();
                CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.RESPONSE, csta.getInvokeId(), CstaMessage.CSTA3_OPCODE_DATA_PATH_SUSPENDED);

                cstaMessage.setXmlObject(dataPathSuspendedResponse);
                XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);

                if (logger.isDebugEnabled())
                {
                        logger.debug("Sending DataPathSuspendedResponse! Message: " + xciCstaMsg.toString());
                }

                getAdaptor().handleXciMessage(xciCstaMsg);
                CloseAppTimerTask catt = new CloseAppTimerTask(this);
                TimerThread.getTimer().schedule(catt, 1000L);
                break;
            }
            
            // A resume is accepted unless the app was already closed after a suspension, in which
            // case a NOT_ABLE_TO_RESUME error answers the same invoke id.
            case CstaMessage.CSTA3_OPCODE_DATA_PATH_RESUMED: // data path resumed
            {
                if (!stopDataPathSent)
                {
                    DataPathResumedResponse dataPathResumedResponse = new DataPathResumedResponse();
                    CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.RESPONSE, csta.getInvokeId(), CstaMessage.CSTA3_OPCODE_DATA_PATH_RESUMED);

                    cstaMessage.setXmlObject(dataPathResumedResponse);
                    XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);

                    if (logger.isDebugEnabled())
                    {
                            logger.debug("Sending DataPathResumedResponse! Message: " + xciCstaMsg.toString());
                    }

                    getAdaptor().handleXciMessage(xciCstaMsg);
                    
                }
                else
                {
                    ErrorValue errorValue = new ErrorValue();
                    errorValue.setStateIncompatibility(StateIncompatibilityErrors.NOT_ABLE_TO_RESUME);
                    CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.ERROR, csta.getInvokeId(), CstaMessage.CSTA3_OPCODE_ERROR);

                    cstaMessage.setXmlObject(errorValue);
                    XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);

                    if (logger.isDebugEnabled())
                    {
                            logger.debug("Sending not_able_to_resume error! Message: " + xciCstaMsg.toString());
                    }

                    getAdaptor().handleXciMessage(xciCstaMsg);
                    
                    // Resetting here limits the refusal to the first resume after the close.
                    stopDataPathSent = false;
                    
                }
                break;
            }

                // The snapshot requested by a "dial:" URL has arrived; decide between dialling on
                // an existing call and making a new one.
                case CstaMessage.CSTA3_OPCODE_SNAPSHOT_DEVICE_DATA:
                doDialDigitsOrMakeCall(csta);
                break;

            // Lamp mode responses need no handling.
            case CstaMessage.CSTA3_OPCODE_SET_LAMP_MODE: // set lamp mode
            break;

            // A call was started at the device. If the current menu item is a "dial:" URL its
            // number is dialled on the new connection. Otherwise the item's URL is loaded, and the
            // resulting menu's dial number is sent in handleInvokeMessage.
            case CstaMessage.CSTA_OPCODE_SERVICE_INITIATED_EVENT: // service initiated event
                ServiceInitiatedEvent serviceInitiatedEvent = (ServiceInitiatedEvent)csta.getXmlObject();
                ConnectionID connectionID = serviceInitiatedEvent.getInitiatedConnection();

                String dial = null;
                if (menu != null)
                {
                MenuItem menuItem = menu.getCurrentMenuItem();
                String tempUrl = menuItem.getUrl();
                if (tempUrl != null)
                {
                    // Only "dial:X" with exactly one colon yields a number. "dial:" alone splits
                    // into a single element and is treated as having no number.
                    if (tempUrl.startsWith("dial:"))
                    {
                        String[] split = tempUrl.split(":");
                        if (split.length == 2)
                        {
                                dial = split[1];
                        }
                    }
                }
                if (dial == null)
                {
                    // save the id of the connection to send dialdigits to it..
                    this.connectionID = connectionID;

                    loadUrl(menuItem.getUrl());
                }
                else
                {
                    // A MAKE_CALL cause means the connection came from this device's own MakeCall,
                    // which already carried the number, so no digits are dialled.
                    if (!serviceInitiatedEvent.getCause().equals(EventCause.MAKE_CALL))
                    {
                        sendDialDigits(connectionID, dial);
                    }
                    else
                    {
                        logger.debug("ServiceInitiated arrived after MakeCall.");
                    }
                }

            }
            else
            {
                logger.debug("Menu is null.");
            }
                    break;

            // The monitor is kept and registered only if the data path is still ready. Otherwise
            // stopMonitorPoint sends MonitorStop for the id just stored and removes it again.
            case CstaMessage.CSTA_OPCODE_MONITOR_START: // monitor start response
                MonitorStartResponse monitorStartResponse = (MonitorStartResponse)csta.getXmlObject();
                monitorCrossRefId = monitorStartResponse.getMonitorCrossRefID();
                if (dataPathManager.isReady())
                {
                        DeviceRegistry.getInstance().registerDeviceByMonitorCrossRefId(monitorCrossRefId, this);
                }
                else
                {
					stopMonitorPoint();
                }
                break;

            // Once the data path manager reports ready after a StartDataPath, a monitor is
            // requested for this device's PBX number.
            case CstaMessage.CSTA3_OPCODE_START_DATA_PATH:
            {
                dataPathManager.handleCstaStartDataPath(message);
                if (dataPathManager.isReady())
                {
                    DeviceID deviceID = new DeviceID();
                    deviceID.setValue(getPbxFormat());

                    MonitorObject monitorObject = new MonitorObject();
                    monitorObject.setDeviceObject(deviceID);

                    MonitorStart monitorStart = new MonitorStart();
                    monitorStart.setMonitorObject(monitorObject);
                    monitorStart.setRequestedMonitorFilter(getOnlyServiceInitiatedMonitorFilter());

                    CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA_OPCODE_MONITOR_START);
                    cstaMessage.setXmlObject(monitorStart);

                    XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);

                    if (logger.isDebugEnabled())
                    {
                            logger.debug("Sending SendDataRequest! Message: " + xciCstaMsg.toString());
                    }

                    getAdaptor().handleXciMessage(xciCstaMsg);
                }
                else
                {
                    logger.error("DataPath is not ready unable to set up monitor a monitor point.");
                }
                break;
            }   

            default:
			logger.fatal("Unknown CSTA3_OPCODE!" + message.toString());
			break;
		}
	}

	/**
	 * Scans the snapshot for a held and an initiated connection; in both loops a later entry
	 * overwrites an earlier one. With both present it closes the app and dials callMe on the
	 * initiated connection. Otherwise, including when the payload is not SnapshotDeviceData, it
	 * sends a MakeCall to callMe. callMe is cleared in either case.
	 */
	public void doDialDigitsOrMakeCall(CstaMessage csta)
	{
		ConnectionID holdFound = null;
		ConnectionID initiatedFound = null;

		Object xmlObject = csta.getXmlObject();
		if (xmlObject != null && (xmlObject instanceof SnapshotDeviceData))
		{
			SnapshotDeviceData snapshotDeviceData = (SnapshotDeviceData)xmlObject;
			List<SnapshotDeviceResponseInfo> list = snapshotDeviceData.getSnapshotData().getSnapshotDeviceResponseInfo();
			for (int i = 0; i < list.size(); i++)
			{
				SnapshotDeviceResponseInfo act = list.get(i);
				CallState callState = act.getLocalCallState();
				// Only the first local connection state of each entry's compound call state is
				// examined.
				if (callState.getCompoundCallState().getLocalConnectionState().get(0) == LocalConnectionState.HOLD)
				{
					holdFound = act.getConnectionIdentifier();
				}
				else if (callState.getCompoundCallState().getLocalConnectionState().get(0) == LocalConnectionState.INITIATED)
				{
					initiatedFound = act.getConnectionIdentifier();
				}
			}
		}
		if (holdFound != null && initiatedFound != null)
		{
			// closeApp runs before the dialling, so menu, history and data path are torn down
			// first; callMe and the connection are local values and survive it.
			closeApp();
			sendDialDigits(initiatedFound, callMe);
			callMe = null;
                }
		else
		{
			sendMakeCall(callMe);
			callMe = null;
		}
	}

        /**
         * Only SendData requests are acted on; any other message type under this opcode is
         * ignored.
         */
        public void handleCstaSendData(XciCstaMessage message) {
            CstaMessage.CstaType cstaMessageType = message.getCstaMessage().getCstaType();
            switch(cstaMessageType)
            {
                case REQUEST:
                    handleCstaSendDataRequest(message);
                    break;
                default:
                    break;
            }        
        }

	/**
	 * CMI devices get no lamp command. Others set the lamp numbered functionKeyNumber to steady or
	 * off.
	 */
	public void sendSetLampMode(boolean on)
	{
		if(type.equals("CMI"))
		{
			return;
		}

		SetLampMode setLampMode = new SetLampMode();
		DeviceID device = new DeviceID();
		device.setTypeOfNumber("dialingNumber");
		device.setValue(getPbxFormat());
		setLampMode.setDevice(device);
		setLampMode.setLamp(Integer.toString(functionKeyNumber));
		setLampMode.setLampMode(on ? CstaMessage.LAMP_MODE_STEADY : CstaMessage.LAMP_MODE_OFF);
		CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_SET_LAMP_MODE);
		cstaMessage.setXmlObject(setLampMode);
		XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);
		adaptor.handleXciMessage(xciCstaMsg);

	}

	/**
	 * Handles one key press reported by the phone. It always acknowledges first, then treats the
	 * payload as a '$' function-key sequence, as menu input when a menu is active, or as a digit
	 * of the key number being collected.
	 */
	public void handleCstaSendDataRequest(XciCstaMessage message)
	{
		logger.debug("SendDataRequest received for " + domain.extensionToCanonical(extension));
		SendData sendData = (SendData)message.getCstaMessage().getXmlObject();

		// The response echoes the request's invoke id and is sent before the payload is inspected,
		// so each request is acknowledged even when it is ignored below.
		SendDataResponse sendDataResponse = new SendDataResponse();
		CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.RESPONSE, message.getCstaMessage().getInvokeId(), CstaMessage.CSTA3_OPCODE_SEND_DATA);
		cstaMessage.setXmlObject(sendDataResponse);
		XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);
		adaptor.handleXciMessage(xciCstaMsg);
		logger.debug("SendDataResponse sent for " + domain.extensionToCanonical(extension));

		byte[] ioBytes = sendData.getIoData();

		char[] chars = new char[ioBytes.length];
		for(int i = 0;i < ioBytes.length;i ++)
		{
			// Masking with 0xFF turns the signed byte into 0–255 before widening, so a byte of -1
			// becomes char 255 rather than 0xFFFF.
			chars[i] = (char)(ioBytes[i] & 0xFF);
		}

		String ioData = new String(chars);

		// The payload is expected to be non-empty, since charAt(0) is read unguarded.
		if (ioData.charAt(0) == '$')
		{
			logger.debug("Probably should stop...");
			if (ioData.length() != 3)
			{
				logger.warn("Strange send data: " + sendData.toString());
				return;
			}
			logger.debug("Function key press, 3. char: " + (int) ioData.charAt(2));
			if (functionKeyIoData.length() > 0)
			{
				// Compares the collected key number with the numeric code of the third character.
				// For example, collected "15" closes the app when that character has code 15.
				if ( Integer.parseInt(functionKeyIoData) == ioData.charAt(2))
				{
					closeApp();
				}
				else
				{
					logger.debug("Function key press when an application was already running!"
							+ sendData.toString());
				}
			}
			else
			{
				logger.debug("Function key press when an application was already running!"
						+ sendData.toString());
			}

			return;

		}

		// While a menu is shown every key goes to it, and no digits are collected.
		if (menu != null)
		{
			logger.debug("BBBB key: " + ioData);
			menu.handleIoData(ioData);
			return;
		}

		// Only payloads starting with '0'–'9' are appended, and the whole payload is appended, not
		// just its first character.
		int numOfCharsToCollect = adaptor.getNumberOfCharacterToCollect();
		char fc = ioData.charAt(0); // number pressed first
		if (numOfCharsAlreadyCollected < numOfCharsToCollect && fc >= '0'
				&& fc <= '9')
		{
			functionKeyIoData += ioData;
			logger.debug("Collected iodata: " + functionKeyIoData);
			numOfCharsAlreadyCollected++;
		}

		// For example, with 2 characters to collect, payloads "1" then "5" give "15". Key 15's
		// lamp is lit and the URL stored for button 15 is loaded. A missing URL closes the app.
		if (numOfCharsAlreadyCollected >= numOfCharsToCollect
				&& functionKeyNumber == -1) // We've collected enough characters,
			// but we didn't lighted the key
		{
			functionKeyNumber = Integer.parseInt(functionKeyIoData);
			sendSetLampMode(true);
			String urlStr = buttonList.getApplicationURLByButton(functionKeyNumber);
			if (urlStr == null)
			{
				logger.error("URL not found for key: " + functionKeyNumber);
				closeApp();
				return;
			}
			logger.debug("Enough characters: " + functionKeyIoData + ", loading url: " + urlStr);
			loadUrl(urlStr);
		}

	}

	/**
	 * Resolves a menu URL and sends an application request for it. The resulting page returns as
	 * an InvokeMessage to handleInvokeMessage. "exit" closes the app, "back" steps through
	 * urlHistory, and "dial:" starts a call instead of loading a page.
	 */
	public void loadUrl(String urlString)
	{
        if(urlString == null)
        {
			return;
        }

        if(urlString.equals("exit"))
        {
			closeApp();
			return;
        }

		String usedUrl = urlString;

		if(usedUrl.equals("back"))
		{
			// The current page is on top unless it is an input page, which is not kept; with
			// nothing below it, the page on top is loaded again.
			if(urlHistoryIsEmpty())
			{
				return;
			}
			// For example, with history [A, B] and B on top, B and then A are popped and A is
			// loaded; handleInvokeMessage pushes A again when it arrives, leaving [A].
			usedUrl = urlHistoryPop();

			if(!urlHistoryIsEmpty())
			{
				usedUrl = urlHistoryPop();
			}
		}

		// "dial:1234" stores "1234" in callMe and requests a snapshot, whose reply decides between
		// DialDigits and MakeCall. A URL without exactly one colon-separated number is dropped.
		if(usedUrl.startsWith("dial:"))
		{
			String[] split = usedUrl.split(":");
			if(split.length == 2)
			{
				callMe = split[1];
				sendSnapshotDevice();
			}
			return;
		}

        // Placeholders are filled with this device's canonical and international numbers before
        // any escaping.
        usedUrl = usedUrl.replace("%phone%", getCanonical());
        usedUrl = usedUrl.replace("%international-phone%", getInternational());

		// Everything from the UCPASSWORD= marker to the end has '&' and '#' percent-encoded, so
		// characters in that value are not read as parameter or fragment separators. For example
		// "...?UCPASSWORD=a&b" becomes "...?UCPASSWORD=a%26b".
		if (usedUrl.contains("UCPASSWORD="))
		{
			String newPassword = usedUrl.substring(usedUrl.indexOf("UCPASSWORD="),usedUrl.length());
			newPassword = newPassword.replace("&", "%26");
			newPassword = newPassword.replace("#", "%23");
			usedUrl = usedUrl.substring(0,usedUrl.indexOf("UCPASSWORD=")) + newPassword;
		}

		// The order matters: ';' becomes the parameter separator, then literal '+' is encoded as
		// %2B, and only then spaces become '+', so encoded spaces are not escaped again.
		usedUrl = usedUrl.replace(";","&");
		usedUrl = usedUrl.replace("+","%2B");
		usedUrl = usedUrl.replace(" ","+");

		logger.debug("loadUrl(): usedUrl: " + usedUrl);

        URL url = null;
        try
        {
        url = new URL(usedUrl);
        }
        catch (MalformedURLException e)
        {
                logger.error("Malformed url: " + usedUrl);
                return;
        }

        // The request carries this device as the target, so the loaded page comes back through
        // handleXciMessage as an InvokeMessage.
        AppReqMessage req = new AppReqMessage(url, this, language);
			logger.debug("Sending app. req.: " + req.toString());
        Dispatcher.getInstance().handleXciMessage(req);
    }

	/**
	 * Active menu; non-null means an application is showing and key input is routed to it.
	 * closeApp clears it.
	 */
	private Menu menu = null;

	/**
	 * Parses the received page into a Menu. Pages without input items are pushed onto urlHistory
	 * for "back". A saved connectionID diverts the page to dialling its number instead of becoming
	 * the shown menu.
	 */
	public void handleInvokeMessage(InvokeMessage message)
	{
		if (menu != null)
		{
			// new menu while previous is running. Current dialed number is
			// valid?
		}
		Menu newMenu = Menu.loadMenu(this, message.getXmlMessage());
		if (newMenu == null)
		{
			logger.error("Loading menu failed! Message: " + message);
			return;
		}

		ArrayList<MenuItem> menuItems = newMenu.getMenuItems();
		boolean isInput = false;
		// The loop stops at the first MI_INPUT item; one input item makes the whole page an input
		// page.
		for (Iterator<MenuItem> it = menuItems.iterator(); it.hasNext() && !isInput;)
		{
			isInput = it.next().getMenuItemType()
					.equals(MenuItem.MenuItemType.MI_INPUT);
		}

		if (!isInput)
			urlHistoryPush(message.getUrl());

		// Without a saved connection the new menu replaces any running one and starts. With one,
		// its dial number is sent on that connection and the menu is not shown.
		if (connectionID == null)
		{
			menu = newMenu;
			menu.start();
		}
		else
		{
			String dial = newMenu.searchForDial();
			if (dial != null)
			{
				sendDialDigits(connectionID, dial);
			}
			connectionID = null;
		}
	}

	/**
	 * Entry point for messages addressed to this device: InvokeMessage carries a loaded page and
	 * XciCstaMessage carries switch traffic.
	 */
	@Override
	public void handleXciMessage(XciMessage message)
	{
		if (logger.isDebugEnabled())
		{
				logger.debug("handleXciMessage:" + message.toString());
		}

		switch (message.getMessageType())
		{
			case INVOKE_MESSAGE:
				handleInvokeMessage((InvokeMessage) message);
				break;
			case XCI_CSTA_MESSAGE:
				handleXciCstaMessage((XciCstaMessage) message);
				break;
			default:
				logger.fatal("Unknown message type!" + " (" + message.toString() + ")");
		}
	}

	/**
	 * Resets key collection so the next digits start a new key number.
	 */
	public void clearCollectedIoData()
	{
		functionKeyIoData = "";
		functionKeyNumber = -1;
		numOfCharsAlreadyCollected = 0;
	}

	/**
	 * Ends the running application: it drops the menu and saved connection and turns the key lamp
	 * off. It stops the data path when a positive cross-reference is held, clears collected digits
	 * and URL history, and finally stops the monitor.
	 */
	public void closeApp()
	{
		logger.debug("closeApp start");
		menu = null;
		connectionID = null;
		sendSetLampMode(false);
		int ioXref = dataPathManager.getIoCrossRefId();
		// Unlike sendSendData, which rejects only negative ids, a cross-reference of 0 skips
		// StopDataPath here.
		if (ioXref > 0)
		{
			StopDataPath stopDataPath = new StopDataPath();
			IOCrossRefID ioCrossrefID = new IOCrossRefID();
			ioCrossrefID.setSwitchProvided(Integer.toString(ioXref));
			stopDataPath.setIoCrossRefID(ioCrossrefID);
			CstaMessage cstaMessage = new CstaMessage(CstaMessage.CstaType.REQUEST, CstaMessage.INVALID_INVOKEID, CstaMessage.CSTA3_OPCODE_STOP_DATA_PATH);
			cstaMessage.setXmlObject(stopDataPath);
			XciCstaMessage xciCstaMsg = new XciCstaMessage(this, XciCstaMessage.OriginatorType.Application, cstaMessage);
			adaptor.handleXciMessage(xciCstaMsg);
		}
		// connectionClosed is called whether or not StopDataPath was sent, so the manager is reset
		// on both paths.
		dataPathManager.connectionClosed();
		clearCollectedIoData();
		urlHistoryClear();
		stopMonitorPoint();
	}

	/**
	 * Pads a display line with spaces to 24 characters or cuts it to 24. For example "abc" becomes
	 * "abc" plus 21 spaces; null is returned unchanged. The line length is 24 for every device
	 * type.
	 */
	public String fillUpWithSpaces(String inStr)
	{

		int lineLength = 24;
		if(useShort())
			lineLength = 24;

		if (inStr == null)
			return inStr;


		if (inStr.length() > lineLength)
		{
			logger.warn("Already longer: " + inStr);
			return inStr.substring(0, lineLength);
		}


		String outStr = inStr;
		for (int i=inStr.length(); i<lineLength; i++)
		{
			outStr += ' ';
		}


		return outStr;
	}


	/**
	 * True only for the "CMI" device type; a null type throws here.
	 */
	public boolean useShort()
	{
		if(type.equals("CMI"))
			return true;
		return false;
	}

	public void showMenu()
	{
		if (menu != null )
		{
			menu.showMenu();
		}
	}


	/**
	 * Pages shown so far, newest on top; loadUrl pops it for "back", handleInvokeMessage pushes
	 * non-input pages and closeApp clears it.
	 */
	private Stack<String> urlHistory = new Stack<String>();
	public boolean urlHistoryIsEmpty()
	{
		return urlHistory.isEmpty();
	}

	private void urlHistoryClear()
	{
		urlHistory.clear();
	}

	public void urlHistoryPush(String url)
	{
		urlHistory.push(url);
	}

	/**
	 * Stack.pop throws EmptyStackException on an empty history, which is why loadUrl checks
	 * urlHistoryIsEmpty before each pop.
	 */
	public String urlHistoryPop()
	{
		return urlHistory.pop();
	}

	public String urlHistoryPeek()
	{
		return urlHistory.peek();
	}


	private final Object cstaLock = new Object();
	private boolean cstaLockFlag = false;

	/**
	 * A non-reentrant lock built from a flag: a second lockCsta from the same thread blocks until
	 * some thread calls releaseCsta. Callers must pair it with releaseCsta in a finally block, as
	 * CloseAppTimerTask does.
	 */
	public void lockCsta()
	{
		synchronized(cstaLock)
		{
			while(cstaLockFlag)
			{
				try
				{
					// An interrupt is swallowed and the wait resumes, so a blocked caller leaves
					// only when the flag is cleared.
					cstaLock.wait();
				}
				catch(InterruptedException ex)
				{
					// do nothing
				}
			}
			cstaLockFlag = true;
		}
	}

	public void releaseCsta()
	{
		synchronized(cstaLock)
		{
			cstaLockFlag = false;
			// notify wakes a single waiter; it re-checks the flag in its loop and takes the lock.
			cstaLock.notify();
		}
	}

	public void setButtonList(ButtonList bl)
	{
		buttonList = bl;
	}


	private final Object dbLock = new Object();
	/**
	 * Writes the current plain password to tbl_device for this device id on a new connection per
	 * call. Calls are serialised by dbLock. An SQLException is only logged, and the connection is
	 * closed afterwards in either case.
	 */
	public void updateDevicePasswordInDB()
	{
		String sql = "UPDATE tbl_device SET password = ? " +
				"WHERE device_id = ?";

		synchronized (dbLock)
		{
			Connection mdbcon = null;
			try
			{
				mdbcon = DriverManager.getConnection(XciConfig.getCoreDBConnection());

				PreparedStatement stmt = mdbcon.prepareStatement(sql);
				stmt.setString(1, getPassword());
				stmt.setInt(2, getId());
				stmt.executeUpdate();

			}
			catch(SQLException e)
			{
				logger.fatal("updateDevicePassword(): SQLException occured! (" + sql + ")", e);

			}

			if (mdbcon != null)
			{
				try
				{
					mdbcon.close();
				}
				catch (SQLException ex)
				{
					logger.fatal("updateDevicePassword(): SQLException occured during close connection to database! (" + sql + ")", ex);
				}
			}
		}
	}

        
	/**
	 * The hash is recomputed on every change as SHA1 of the password between the fixed prefix
	 * "XCI" and suffix "Tray", so password and hash stay in step; final keeps the constructor's
	 * call to it from being overridden.
	 */
	public final void setPassword(String password) {
		this.password = password;
		passwordHash = Util.SHA1("XCI" + password + "Tray");
	}
	public void setType(String deviceType)
	{
		this.type = deviceType;
	}
	public void setLanguage(String language)
	{
		this.language = language;
	}
	public String getPassword()
	{
		return password;
	}
	public String getPasswordHash() {
		return passwordHash;
	}

	/**
	 * Periodic check of the tray client. It is skipped when no IP or port 0 is set, and the tray
	 * is logged out when a ping with the configured ping time fails.
	 */
	static class TrayPingerTask implements Runnable
	{
		private Device device = null;

		public TrayPingerTask(Device device)
		{
			this.device = device;
		}

		@Override
		public void run()
		{
			if (device.getTrayIp() == null || device.getTrayPort() == 0)
				return;

			Ping pingReq = new Ping();
			pingReq.setPingTime(XciConfig.getInstance().getPingTime());
			if (!XciController.getTrayHandler().pingTray(device, pingReq))
			{
				XciController.getTrayHandler().logoutTray(device);
			}
		}
	}

	private TrayPingerTask trayPingerTask = new TrayPingerTask(this);
	private ScheduledFuture<?> trayPingerTaskScheduled = null;

	private String trayIp = null;
	private int trayPort;

	public String getTrayIp()
	{
		return trayIp;
	}

	/**
	 * A null IP cancels the running pinger. A non-null IP starts one, with the configured ping
	 * time as delay, only when none is scheduled, so replacing one IP with another keeps the
	 * existing task.
	 */
	public void setTrayIp(String ip)
	{
		if(trayPingerTaskScheduled != null)
		{
			if(ip == null)
			{
				trayPingerTaskScheduled.cancel(false);
				trayPingerTaskScheduled = null;
			}
		}

		trayIp = ip;
		if(trayPingerTaskScheduled == null)
		{
			if(trayIp != null)
			{
				long delay = XciConfig.getInstance().getPingTime();
				trayPingerTaskScheduled = XciController.scheduleScheduledTask(trayPingerTask, delay, true);
			}
		}
	}

	public int getTrayPort()
	{
		return trayPort;
	}

	public void setTrayPort(int port)
	{
		trayPort = port;
	}


	/**
	 * The password is left out of the text, and the button list and data path manager are rendered
	 * by their own toString.
	 */
	@Override
	public String toString()
	{
		return "Device [adaptor (Id): " + adaptor.getId() + ", device_id: " + id + ", domain: " + domain + ", extension: " + extension
		 + "password (value not shown), "
				+ " device_type: " + type + ", language: " + language
				+ ", functionKeyIoData: " + functionKeyIoData
				+ ", functionKeyNumber: " + functionKeyNumber
				+ ", numOfCharsAlreadyCollected: " + numOfCharsAlreadyCollected
				+ ", trayIp: " + trayIp
				+ ", trayPort: " + trayPort
				+ ", buttonList: (" + buttonList.toString() + ")"
				+ ", dataPathManager: " + dataPathManager.toString()
				+ "]";
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	/**
	 * Adds this device to the given domain, which must be non-null here, unlike in the
	 * constructor.
	 */
	public void setDomain(Domain domain)
	{
		this.domain = domain;
		domain.addDevice(this);
	}

	public String getType()
	{
		return type;
	}

	public String getLanguage()
	{
		return language;
	}

	public ButtonList getButtonList()
	{
		return buttonList;
	}

	/**
	 * Cancels the pinger without interrupting a run in progress and forgets it, so a later
	 * setTrayIp can schedule a new one.
	 */
	public void killPingerTask()
	{
		if(trayPingerTaskScheduled != null)
		{
			trayPingerTaskScheduled.cancel(false);
			trayPingerTaskScheduled = null;
		}
	}

	/**
	 * Every Boolean flag of every event group is set true and then serviceInitiated alone is set
	 * false. Under CSTA filter semantics, where true filters an event out, service-initiated is
	 * the only event reported by this monitor.
	 */
	private MonitorFilter getOnlyServiceInitiatedMonitorFilter()
	{
		MonitorFilter monitorFilter = new MonitorFilter();
		// Call Control Events
		CallControlEvents cce = new CallControlEvents();
		setTrue(cce);
		cce.setServiceInitiated(false);
		// Call Associated Events
		CallAssociatedEvents cae = new CallAssociatedEvents();
		setTrue(cae);
		// LogicalDeviceFeatureEvents
		LogicalDeviceFeatureEvents ldfe = new LogicalDeviceFeatureEvents();
		setTrue(ldfe);
		// DeviceMaintenanceEvents
		DeviceMaintenanceEvents dme = new DeviceMaintenanceEvents();
		setTrue(dme);
		// MediaAttachmentEvents
		MediaAttachmentEvents mae = new MediaAttachmentEvents();
		setTrue(mae);
		// PhysicalDeviceFeatureEvents
		PhysicalDeviceFeatureEvents pdfe = new PhysicalDeviceFeatureEvents();
		setTrue(pdfe);
		// VendorSpecEvents
		VendorSpecEvents vse = new VendorSpecEvents();
		setTrue(vse);
		// VoiceEvents
		VoiceEvents ve = new VoiceEvents();
		setTrue(ve);
		// set these filters on global MonitorFilter
		monitorFilter.setCallAssociated(cae);
		monitorFilter.setCallcontrol(cce);
		monitorFilter.setLogicalDeviceFeature(ldfe);
		monitorFilter.setMaintenance(dme);
		monitorFilter.setMediaAttachment(mae);
		monitorFilter.setPhysicalDeviceFeature(pdfe);
		monitorFilter.setPrivate(vse);
		monitorFilter.setVoice(ve);
		return monitorFilter;
	}

	/**
	 * Uses reflection to call each public one-argument setter whose parameter type is
	 * java.lang.Boolean with TRUE. Setters taking primitive boolean do not match that name and are
	 * left alone, and a failing setter is logged while the rest still run.
	 */
	private void setTrue(Object object)
	{
		Class classType = object.getClass();

		Method[] methods = classType.getMethods(); // get the methods of the class

		for(int index = 0; index < methods.length; index++)
		{
			if(methods[index].getName().startsWith("set"))
			{
				Class[] types = methods[index].getParameterTypes();
				if(types.length == 1)
				{
					if(types[0].getName().equalsIgnoreCase("java.lang.Boolean"))
					{
						try
						{
							methods[index].invoke(object, Boolean.TRUE);
						}
						catch(IllegalAccessException ex)
						{
							logger.error("Exception while setting MonitorFilter", ex);

						}
						catch(IllegalArgumentException ex)
						{
							logger.error("Exception while setting MonitorFilter", ex);

						}
						catch(InvocationTargetException ex)
						{
							logger.error("Exception while setting MonitorFilter", ex);

						}
					}

				}
			}
		}
	}

}
