package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cgn.msg.xml.xci.CAPPhoneInput;
import cgn.msg.xml.xci.CAPPhoneMenu;
import cgn.msg.xml.xci.CAPPhoneText;
import cgn.msg.xml.xci.InputFlagsType;
import cgn.msg.xml.xci.InputItemInfo;
import cgn.msg.xml.xci.MenuItemInfo;
import cgn.xci.core.Xml.XciXmlParser;

/**
 * Application stand-in (a small working stand-in for a phone application, a separate HTTP server).
 * Answers with phone pages built from each request:
 *   /app?PHONE=p            menu titled with the phone, items: input page, dial, text page, exit
 *   /input?PHONE=p          input page; its value comes back as &value=... on /show
 *   /input?PHONE=p&mode=A   the same for letters, with a long item name
 *   /show?PHONE=p&value=v   text page showing v
 *   /text?PHONE=p           text page
 *
 * Usage: java -cp target/xci-core.jar stub.AppStandIn [port]   (default 8090)
 */
public class AppStandIn implements HttpHandler {

	private final HttpServer server;
	private final String base;

	public AppStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 10);
		server.createContext("/", this);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws Exception {
		AppStandIn app = new AppStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		app.start();
		System.out.println("application stand-in on " + app.base);
	}

	public String getBase() {
		return base;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	static MenuItemInfo item(String name, String url) {
		MenuItemInfo i = new MenuItemInfo();
		i.setName(name);
		i.setUrl(url);
		return i;
	}

	static Map<String, String> query(String q) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null)
			for (String kv : q.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		return m;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String phone = q.get("PHONE");
		String p = "PHONE=" + java.net.URLEncoder.encode(phone == null ? "" : phone, "UTF-8");
		System.out.println("GET " + ex.getRequestURI());
		Object page;
		if (path.endsWith("/input")) {
			CAPPhoneInput in = new CAPPhoneInput();
			in.setTitle("Input");
			in.setUrl(base + "show?" + p);
			InputItemInfo ii = new InputItemInfo();
			boolean letters = "A".equals(q.get("mode"));
			ii.setName(letters ? "Names in the phone book" : "Value");
			ii.setQueryParam("value");
			ii.setDefaultValue("");
			ii.setInputFlags(letters ? InputFlagsType.AP : InputFlagsType.N);
			in.setInputItem(ii);
			in.getCommandItem().add(item("Back", "back"));
			page = in;
		} else if (path.endsWith("/show") || path.endsWith("/text")) {
			CAPPhoneText t = new CAPPhoneText();
			t.setTitle(path.endsWith("/show") ? "You typed" : "Text");
			t.setText(path.endsWith("/show") ? q.get("value") : "Hello " + phone);
			t.getCommandItem().add(item("Back", "back"));
			t.getCommandItem().add(item("Exit", "exit"));
			page = t;
		} else {
			CAPPhoneMenu m = new CAPPhoneMenu();
			m.setTitle("Menu " + phone);
			m.getMenuItem().add(item("Input", base + "input?" + p));
			m.getMenuItem().add(item("Dial 101", "dial:101"));
			m.getMenuItem().add(item("Text", base + "text?" + p));
			m.getMenuItem().add(item("Letters", base + "input?" + p + "&mode=A"));
			m.getMenuItem().add(item("Exit", "exit"));
			page = m;
		}
		byte[] body;
		try {
			body = new XciXmlParser().marshall(page).getBytes("UTF-8");
		} catch (Exception e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
