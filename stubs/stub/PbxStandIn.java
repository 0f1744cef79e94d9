/*
 * Calls exist here only as recorded connection states: MakeCall, DialDigits and the call command
 * send no call events, offhook sends only one ServiceInitiatedEvent, and each recognized request
 * gets a positive answer without any check of its devices or cross-reference ids. A CSTA switch,
 * by contrast, reports call progress to monitors through events and can answer a request with an
 * error value.
 */
package stub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import cgn.msg.xml.csta3.*;
import cgn.xci.core.Xml.Parser;

/**
 * PBX stand-in (a plain stand-in for the PBX, which cannot be had here; not a rebuilt PBX).
 * Listens on a TCP port for the server's PBX link, speaks its framing (ASN.1 frames for ACSE,
 * XML frames with invoke ids for CSTA), answers the ACSE request and every CSTA request from a
 * small state of phones and calls, and lets a user act as the phones with typed commands. Each
 * CSTA frame goes out in two TCP segments, as from a PBX across a network:
 *
 *   app EXT            press the application key (FastData)
 *   key EXT KEYS       press keys (SendData): digits * # and the words select left right
 *   fkey EXT N         press function key N again (SendData "$", 0, N)
 *   offhook EXT        go off-hook (ServiceInitiatedEvent on the phone's monitor)
 *   suspend EXT | resume EXT | stop EXT   data path events
 *   call A B           set up a connected call between A and B
 *   quit
 *
 * Usage: java -cp target/xci-core.jar stub.PbxStandIn [port]   (default 1040)
 */
public class PbxStandIn {

	static final String NS = "http://www.ecma-international.org/standards/ecma-323/csta/ed5";

	/** The AARE the server accepts (AssociationManager.handleAcse). */
	static final byte[] AARE = { 0x61, 0x2a, (byte) 0xa1, 0x07, 0x06, 0x05, 0x2b, 0x0c, 0x00, (byte) 0x81, 0x5a,
			(byte) 0xa2, 0x03, 0x02, 0x01, 0x00, (byte) 0xa3, 0x05, (byte) 0xa1, 0x03, 0x02, 0x01, 0x00,
			(byte) 0xbe, 0x13, 0x28, 0x11, 0x06, 0x07, 0x2b, 0x0c, 0x00, (byte) 0x82, 0x1d, (byte) 0x81, 0x48,
			(byte) 0xa0, 0x06, (byte) 0xa0, 0x04, 0x03, 0x02, 0x00, 0x04 };

	static class Phone {
		Socket link;
		String ioXref;
		String monitorXref;
	}

	static class Call {
		String id, calling, called;
		Map<String, LocalConnectionState> states = new LinkedHashMap<String, LocalConnectionState>();
	}

	final Map<String, Phone> phones = new LinkedHashMap<String, Phone>();
	final Map<String, Call> calls = new LinkedHashMap<String, Call>();
	final Map<String, String> snapshotXrefs = new LinkedHashMap<String, String>();
	int nextId = 1;
	int nextInvokeId = 9000;
	final List<Socket> links = java.util.Collections.synchronizedList(new ArrayList<Socket>());
	private final ServerSocket server;

	public PbxStandIn(int port) throws IOException {
		server = new ServerSocket(port);
	}

	public static void main(String[] args) throws Exception {
		final PbxStandIn pbx = new PbxStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 1040);
		pbx.startAccepting();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			try {
				pbx.command(line.trim());
			} catch (RuntimeException e) {
				out("error: " + e);
			}
		}
		if (line == null)
			Thread.currentThread().join(); // no typed input: keep serving
		pbx.close();
		System.exit(0);
	}

	/** Every line printed, for callers that follow what the phones show. */
	public static final List<String> OUTPUT = java.util.Collections.synchronizedList(new ArrayList<String>());

	static synchronized void out(String s) {
		OUTPUT.add(s);
		System.out.println(s);
		System.out.flush();
	}

	public void startAccepting() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				out("PBX stand-in listening on port " + server.getLocalPort());
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						out("link connected from " + s.getRemoteSocketAddress());
						new Thread(new Runnable() {
							public void run() {
								try {
									serve(s);
								} catch (IOException e) {
									out("link closed: " + e);
								}
							}
						}, "pbx-link").start();
					} catch (IOException e) {
						if (!server.isClosed())
							out("link error: " + e);
					}
				}
			}
		}, "pbx-link");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		server.close();
		for (Socket s : new ArrayList<Socket>(links))
			s.close();
	}

	void serve(Socket s) throws IOException {
		current.set(s);
		links.add(s);
		DataInputStream in = new DataInputStream(s.getInputStream());
		try {
			while (true) {
				int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
				if (b0 == 0 && b1 == 0) {
					int len = in.readUnsignedShort() - 8;
					byte[] id = new byte[4];
					in.readFully(id);
					byte[] body = new byte[len];
					in.readFully(body);
					handleXml(Integer.parseInt(new String(id, "US-ASCII")), new String(body, "UTF-8"));
				} else {
					// The ACSE request body is read and thrown away, and the same fixed AARE goes
					// back every time. A real ACSE responder builds its answer from the
					// association request it received and may reject it.
					byte[] body = new byte[(b0 << 8) + b1];
					in.readFully(body);
					out("ACSE request received, answering AARE");
					writeFrame(AARE, -1);
					sendRequest(systemStatus(SystemStatusValue.INITIALIZING));
				}
			}
		} finally {
			links.remove(s);
			s.close();
		}
	}

	/** The link of the message being handled; commands use the phone's link. */
	final ThreadLocal<Socket> current = new ThreadLocal<Socket>();
	Socket commandLink;

	synchronized void writeFrame(byte[] data, int invokeId) throws IOException {
		byte[] frame;
		if (invokeId < 0) {
			frame = new byte[data.length + 2];
			frame[0] = (byte) (data.length >>> 8);
			frame[1] = (byte) data.length;
			System.arraycopy(data, 0, frame, 2, data.length);
		} else {
			int len = data.length + 8;
			frame = new byte[len];
			frame[2] = (byte) (len >>> 8);
			frame[3] = (byte) len;
			byte[] id = String.format("%04d", invokeId % 10000).getBytes("US-ASCII");
			System.arraycopy(id, 0, frame, 4, 4);
			System.arraycopy(data, 0, frame, 8, data.length);
		}
		Socket s = current.get() != null ? current.get() : commandLink;
		OutputStream os = s.getOutputStream();
		int half = invokeId < 0 ? frame.length : 8 + data.length / 2;
		os.write(frame, 0, half);
		os.flush();
		if (half < frame.length) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			os.write(frame, half, frame.length - half);
			os.flush();
		}
	}

	void send(Object o, int invokeId) {
		try {
			writeFrame(Parser.marshallObject(o).getBytes("UTF-8"), invokeId);
		} catch (IOException e) {
			out("write failed: " + e);
		}
	}

	synchronized void sendRequest(Object o) {
		send(o, nextInvokeId++);
		if (nextInvokeId > 9999)
			nextInvokeId = 9000;
	}

	static SystemStatus systemStatus(SystemStatusValue value) {
		SystemStatus st = new SystemStatus();
		st.setSystemStatus(value);
		return st;
	}

	String newId() {
		return Integer.toString(nextId++);
	}

	Phone phone(String ext) {
		Phone p = phones.get(ext);
		if (p == null) {
			p = new Phone();
			phones.put(ext, p);
		}
		return p;
	}

	String extOfIoXref(IOCrossRefID x) {
		String id = x.getSwitchProvided() != null ? x.getSwitchProvided() : x.getComputerProvided();
		for (Map.Entry<String, Phone> e : phones.entrySet())
			if (id.equals(e.getValue().ioXref))
				return e.getKey();
		return "?";
	}

	static DeviceID deviceID(String value) {
		DeviceID d = new DeviceID();
		d.setTypeOfNumber("dialingNumber");
		d.setValue(value);
		return d;
	}

	static IOCrossRefID ioXref(String id) {
		IOCrossRefID x = new IOCrossRefID();
		x.setSwitchProvided(id);
		return x;
	}

	static ConnectionID connection(String callId, String device) {
		ConnectionID c = new ConnectionID();
		c.getContent().add(new JAXBElement<String>(new QName(NS, "callID"), String.class, callId));
		LocalDeviceID ld = new LocalDeviceID();
		ld.setStaticID(deviceID(device));
		c.getContent().add(new JAXBElement<LocalDeviceID>(new QName(NS, "deviceID"), LocalDeviceID.class, ld));
		return c;
	}

	static String callIdOf(ConnectionID c) {
		for (JAXBElement<?> e : c.getContent())
			if (e.getName().getLocalPart().equals("callID"))
				return e.getValue().toString();
		return null;
	}

	Call newCall(String calling, String called, LocalConnectionState callingState, LocalConnectionState calledState) {
		Call c = new Call();
		c.id = newId();
		c.calling = calling;
		c.called = called;
		c.states.put(calling, callingState);
		if (called != null)
			c.states.put(called, calledState);
		calls.put(c.id, c);
		return c;
	}

	/** Display bytes as the phone shows them: two lines of 24 characters. */
	static String display(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xff;
			if (i == 24)
				sb.append(" | ");
			sb.append(c >= 0x20 && c < 0x7f ? (char) c : '.');
		}
		return sb.toString();
	}

	synchronized void handleXml(int invokeId, String xml) {
		Object o = Parser.unmarshallXml(xml);
		if (o instanceof SystemRegister) {
			SystemRegisterResponse r = new SystemRegisterResponse();
			r.setSysStatRegisterID(newId());
			send(r, invokeId);
			out("SystemRegister answered");
			sendRequest(systemStatus(SystemStatusValue.NORMAL));
		} else if (o instanceof SystemStatusResponse) {
			out("SystemStatus answered");
		} else if (o instanceof RequestSystemStatus) {
			RequestSystemStatusResponse r = new RequestSystemStatusResponse();
			r.setSystemStatus(SystemStatusValue.NORMAL);
			send(r, invokeId);
			out("RequestSystemStatus answered (link check)");
		} else if (o instanceof IORegister) {
			IORegisterResponse r = new IORegisterResponse();
			r.setIoRegisterReqID(newId());
			send(r, invokeId);
			Matcher m = Pattern.compile("<applicationId>([^<]*)</applicationId>").matcher(xml);
			out("IORegister answered, AppId " + (m.find() ? m.group(1) : "none") + "; link READY");
		} else if (o instanceof StartDataPath) {
			String ext = ((StartDataPath) o).getObject().getDeviceObject().getValue();
			Phone p = phone(ext);
			p.link = current.get();
			p.ioXref = newId();
			StartDataPathResponse r = new StartDataPathResponse();
			r.setIoCrossRefID(ioXref(p.ioXref));
			send(r, invokeId);
			out("[" + ext + "] data path started, ioCrossRefID " + p.ioXref);
		} else if (o instanceof SendData) {
			SendData sd = (SendData) o;
			send(new SendDataResponse(), invokeId);
			out("[" + extOfIoXref(sd.getIoCrossRefID()) + "] display: " + display(sd.getIoData()));
		} else if (o instanceof StopDataPath) {
			String ext = extOfIoXref(((StopDataPath) o).getIoCrossRefID());
			send(new StopDataPathResponse(), invokeId);
			phone(ext).ioXref = null;
			out("[" + ext + "] data path stopped");
		} else if (o instanceof MonitorStart) {
			String ext = ((MonitorStart) o).getMonitorObject().getDeviceObject().getValue();
			Phone p = phone(ext);
			p.link = current.get();
			p.monitorXref = newId();
			MonitorStartResponse r = new MonitorStartResponse();
			r.setMonitorCrossRefID(p.monitorXref);
			send(r, invokeId);
			out("[" + ext + "] monitor started, " + p.monitorXref);
		} else if (o instanceof MonitorStop) {
			String xref = ((MonitorStop) o).getMonitorCrossRefID();
			send(new MonitorStopResponse(), invokeId);
			for (Map.Entry<String, Phone> e : phones.entrySet())
				if (xref.equals(e.getValue().monitorXref)) {
					e.getValue().monitorXref = null;
					out("[" + e.getKey() + "] monitor stopped");
				}
		} else if (o instanceof SetLampMode) {
			SetLampMode l = (SetLampMode) o;
			send(new SetLampModeResponse(), invokeId);
			out("[" + l.getDevice().getValue() + "] lamp " + l.getLamp() + (l.getLampMode() == 3 ? " on" : " off"));
		} else if (o instanceof SnapshotDevice) {
			String ext = ((SnapshotDevice) o).getSnapshotObject().getValue();
			String xref = newId();
			SnapshotDeviceResponse r = new SnapshotDeviceResponse();
			r.setCrossRefIDorSnapshotData(new SnapshotDeviceResponse.CrossRefIDorSnapshotData());
			r.getCrossRefIDorSnapshotData().setServiceCrossRefID(xref);
			send(r, invokeId);
			SnapshotDeviceData data = new SnapshotDeviceData();
			data.setServiceCrossRefID(xref);
			data.setLastSegment(true);
			data.setSnapshotData(new SnapshotDeviceDataList());
			for (Call c : calls.values()) {
				LocalConnectionState st = c.states.get(ext);
				if (st == null)
					continue;
				SnapshotDeviceResponseInfo info = new SnapshotDeviceResponseInfo();
				info.setConnectionIdentifier(connection(c.id, ext));
				info.setLocalCallState(new CallState());
				info.getLocalCallState().setCompoundCallState(new CallState.CompoundCallState());
				info.getLocalCallState().getCompoundCallState().getLocalConnectionState().add(st);
				data.getSnapshotData().getSnapshotDeviceResponseInfo().add(info);
			}
			sendRequest(data);
			out("[" + ext + "] snapshot: " + data.getSnapshotData().getSnapshotDeviceResponseInfo().size() + " call(s)");
		} else if (o instanceof SnapshotCall) {
			Call c = calls.get(callIdOf(((SnapshotCall) o).getSnapshotObject()));
			SnapshotCallResponse r = new SnapshotCallResponse();
			r.setCrossRefIDorSnapshotData(new SnapshotCallResponse.CrossRefIDorSnapshotData());
			SnapshotCallDataList list = new SnapshotCallDataList();
			r.getCrossRefIDorSnapshotData().setSnapshotData(list);
			if (c != null) {
				r.setCallingDevice(new CallingDeviceID());
				r.getCallingDevice().setDeviceIdentifier(deviceID(c.calling));
				r.setCalledDevice(new CalledDeviceID());
				r.getCalledDevice().setDeviceIdentifier(deviceID(c.called));
				for (Map.Entry<String, LocalConnectionState> e : c.states.entrySet()) {
					SnapshotCallResponseInfo info = new SnapshotCallResponseInfo();
					info.setDeviceOnCall(new SubjectDeviceID());
					info.getDeviceOnCall().setDeviceIdentifier(deviceID(e.getKey()));
					info.setLocalConnectionState(e.getValue());
					list.getSnapshotCallResponseInfo().add(info);
				}
			}
			send(r, invokeId);
			out("snapshot of call " + (c == null ? "unknown" : c.id + ": " + c.states.keySet()));
		} else if (o instanceof MakeCall) {
			MakeCall mc = (MakeCall) o;
			Call c = newCall(mc.getCallingDevice().getValue(), mc.getCalledDirectoryNumber().getValue(),
					LocalConnectionState.CONNECTED, LocalConnectionState.ALERTING);
			MakeCallResponse r = new MakeCallResponse();
			r.setCallingDevice(connection(c.id, c.calling));
			send(r, invokeId);
			out("[" + c.calling + "] call made to " + c.called + ", call " + c.id);
		} else if (o instanceof DialDigits) {
			DialDigits dd = (DialDigits) o;
			Call c = calls.get(callIdOf(dd.getDiallingConnection()));
			String digits = dd.getDiallingSequence().getValue();
			if (c != null) {
				c.called = digits;
				c.states.put(c.calling, LocalConnectionState.CONNECTED);
				c.states.put(digits, LocalConnectionState.ALERTING);
			}
			send(new DialDigitsResponse(), invokeId);
			out("[" + (c == null ? "?" : c.calling) + "] digits dialled: " + digits);
		} else if (o instanceof FastDataResponse || o instanceof SendDataResponse || o instanceof DataPathSuspendedResponse
				|| o instanceof DataPathResumedResponse || o instanceof StopDataPathResponse) {
			out(o.getClass().getSimpleName() + " received");
		} else if (o instanceof ErrorValue) {
			out("error received: " + xml);
		} else {
			out("unhandled message: " + xml);
		}
	}

	public synchronized void command(String line) {
		String[] a = line.split("\\s+");
		if (a.length < 2) {
			out("commands: app EXT | key EXT KEYS | fkey EXT N | offhook EXT | suspend EXT | resume EXT | stop EXT | call A B | quit");
			return;
		}
		Phone p = phone(a[1]);
		commandLink = p.link != null && links.contains(p.link) ? p.link : links.isEmpty() ? null : links.get(links.size() - 1);
		if (commandLink == null) {
			out("no link to the server");
			return;
		}
		if (p.ioXref == null && a[0].matches("key|fkey|suspend|resume|stop")) {
			out("[" + a[1] + "] has no data path");
		} else if (a[0].equals("app")) {
			FastData fd = new FastData();
			fd.setObject(new CSTAObject());
			fd.getObject().setDeviceObject(deviceID(a[1]));
			sendRequest(fd);
		} else if (a[0].equals("key") || a[0].equals("fkey")) {
			List<byte[]> keys = new ArrayList<byte[]>();
			if (a[0].equals("fkey"))
				keys.add(new byte[] { '$', 0, (byte) Integer.parseInt(a[2]) });
			else
				for (int i = 2; i < a.length; i++) {
					if (a[i].equals("select"))
						keys.add(new byte[] { (byte) 0xf3 });
					else if (a[i].equals("left"))
						keys.add(new byte[] { (byte) 0xf4 });
					else if (a[i].equals("right"))
						keys.add(new byte[] { (byte) 0xf5 });
					else
						for (char c : a[i].toCharArray())
							keys.add(new byte[] { (byte) c });
				}
			for (byte[] k : keys) {
				SendData sd = new SendData();
				sd.setIoCrossRefID(ioXref(p.ioXref));
				sd.setIoData(k);
				sendRequest(sd);
			}
		} else if (a[0].equals("offhook")) {
			Call c = newCall(a[1], null, LocalConnectionState.INITIATED, null);
			ServiceInitiatedEvent ev = new ServiceInitiatedEvent();
			ev.setMonitorCrossRefID(p.monitorXref);
			ev.setInitiatedConnection(connection(c.id, a[1]));
			ev.setCause(EventCause.NEW_CALL);
			sendRequest(ev);
		} else if (a[0].equals("suspend")) {
			DataPathSuspended ev = new DataPathSuspended();
			ev.setIoCrossRefID(ioXref(p.ioXref));
			sendRequest(ev);
		} else if (a[0].equals("resume")) {
			DataPathResumed ev = new DataPathResumed();
			ev.setIoCrossRefID(ioXref(p.ioXref));
			sendRequest(ev);
		} else if (a[0].equals("stop")) {
			StopDataPath ev = new StopDataPath();
			ev.setIoCrossRefID(ioXref(p.ioXref));
			sendRequest(ev);
		} else if (a[0].equals("call") && a.length > 2) {
			Call c = newCall(a[1], a[2], LocalConnectionState.CONNECTED, LocalConnectionState.CONNECTED);
			out("call " + c.id + " connected: " + a[1] + " - " + a[2]);
		} else {
			out("unknown command: " + line);
		}
	}
}
