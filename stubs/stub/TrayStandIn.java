package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import cgn.msg.xml.xci.Ping;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.TrayCommand;
import cgn.msg.xml.xci.TrayMessageRequest;
import cgn.msg.xml.xci.UCLoginStatusNotificationRequest;
import cgn.xci.core.Util;
import cgn.xci.core.Xml.XciXmlParser;

/**
 * Tray client stand-in (a small working stand-in for the desktop tray program) for one phone.
 * Listens on a local port, registers it with the server on 127.0.0.1:3102, answers Ping with
 * PONG and TrayMessageRequest with OK, then fetches the message and prints it. Typed commands:
 *   start startwebcollaboration|mailto|callinfo   send a Start
 *   password NEW                                  change the phone's password
 *   register                                      register again
 *   quit
 *
 * Usage: java -cp target/xci-core.jar stub.TrayStandIn PHONE PASSWORD [port]
 *   e.g. stub.TrayStandIn "+49(89)7000-100" secret 9998
 */
public class TrayStandIn {

	private final String phone;
	private volatile String password;
	private final ServerSocket server;
	private final XciXmlParser parser;

	public TrayStandIn(String phone, String password, int port) throws Exception {
		this.phone = phone;
		this.password = password;
		this.server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		this.parser = new XciXmlParser();
	}

	public static void main(String[] args) throws Exception {
		TrayStandIn tray = new TrayStandIn(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
		tray.start();
		out("register: " + tray.register());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] a = line.trim().split("\\s+");
			if (a[0].equals("start") && a.length > 1)
				out("start: " + tray.start(a[1]));
			else if (a[0].equals("password") && a.length > 1)
				out("password: " + tray.changePassword(a[1]));
			else if (a[0].equals("register"))
				out("register: " + tray.register());
			else
				out("commands: start CMD | password NEW | register | quit");
		}
		if (line == null)
			Thread.currentThread().join(); // no typed input: keep serving
		System.exit(0);
	}

	/** Every line printed, for callers that follow what the tray gets. */
	public static final java.util.List<String> OUTPUT = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

	static synchronized void out(String s) {
		OUTPUT.add(s);
		System.out.println(s);
		System.out.flush();
	}

	public String hash() {
		return Util.SHA1("XCI" + password + "Tray");
	}

	/** Sends one line to the server and returns its answer line. */
	public String send(String line) throws IOException {
		Socket s = new Socket("127.0.0.1", 3102);
		try {
			PrintWriter pw = new PrintWriter(s.getOutputStream(), true);
			pw.println(line);
			return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
		} finally {
			s.close();
		}
	}

	public String register() throws IOException {
		return send("cmd=<Register><phone>" + phone + "</phone><IP>127.0.0.1</IP><port>" + server.getLocalPort()
				+ "</port><auth>" + password + "</auth></Register>");
	}

	public String start(String cmd) throws IOException {
		return send("cmd=<Start><cmd>" + cmd + "</cmd><phone>" + phone + "</phone><authEncoded>" + hash()
				+ "</authEncoded></Start>");
	}

	public String changePassword(String newPassword) throws IOException {
		String answer = send("cmd=<ChangePassword><device>" + phone + "</device><authEncoded>" + hash()
				+ "</authEncoded><newPassword>" + newPassword + "</newPassword></ChangePassword>");
		if (answer != null && answer.contains("<ack>ok</ack>"))
			password = newPassword;
		return answer;
	}

	public String fetch(String id) throws IOException {
		return send("cmd=<GetTrayMessageRequest><id>" + id + "</id><authEncoded>" + hash()
				+ "</authEncoded></GetTrayMessageRequest>");
	}

	public void start() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						serve(server.accept());
					} catch (IOException e) {
						if (!server.isClosed())
							out("tray error: " + e);
					}
				}
			}
		}, "tray");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		server.close();
	}

	void serve(Socket s) throws IOException {
		String id = null;
		try {
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
			Object o = line == null ? null : parser.unmarshall(line);
			StatusResponse sr = new StatusResponse();
			sr.setErrorMessage("");
			if (o instanceof Ping) {
				sr.setAck(ResponseType.PONG);
				out("ping (" + ((Ping) o).getPingTime() + " s) answered");
			} else if (o instanceof TrayMessageRequest) {
				sr.setAck(ResponseType.OK);
				id = ((TrayMessageRequest) o).getId();
			} else {
				sr.setAck(ResponseType.NOK);
			}
			PrintWriter pw = new PrintWriter(s.getOutputStream(), true);
			pw.println(parser.marshall(sr));
		} finally {
			s.close();
		}
		if (id != null) {
			String answer = fetch(id);
			Object m = answer == null ? null : parser.unmarshall(answer);
			if (m instanceof TrayCommand)
				out("command: " + ((TrayCommand) m).getCmd());
			else if (m instanceof UCLoginStatusNotificationRequest)
				out("UC login status: " + ((UCLoginStatusNotificationRequest) m).getStatus() + " "
						+ ((UCLoginStatusNotificationRequest) m).getErrorMessage());
			else
				out("fetch answer: " + answer);
		}
	}
}
