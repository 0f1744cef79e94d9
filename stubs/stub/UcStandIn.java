package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.Endpoint;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import com.siemens.symphonia.authnauthority.generated.interf.*;
import com.siemens.symphonia.clientproxy.*;
import com.siemens.symphonia.contactservice.generated.interf.*;
import com.siemens.symphonia.passphraselogin.generated.interf.*;
import com.siemens.symphonia.presence.common.PresenceUserStatusDTO;
import com.siemens.symphonia.presence.generated.interf.*;
import com.siemens.symphonia.runtimebase.ServiceConnectorURI2;
import com.siemens.symphonia.userservice.generated.interf.*;

/**
 * UC server stand-in (a plain stand-in for the unified-communications sign-in and directory
 * server, which cannot be had here). Publishes the SOAP services the UC client uses on this
 * machine: discovery answers its own connector URI, login checks the users given at start and
 * hands out a statement token with a lease, the authority renews valid tokens, and the other
 * services check the token header and keep per user a presence status, a device list that marks
 * which devices may be chosen (a preferred device or target set is checked and printed), and a
 * contact directory of the users searched by name, number, id.
 *
 * Usage: java -cp target/xci-core.jar stub.UcStandIn [port] [user:password:number ...]
 *   (default port 4710, default users alice:alicepw:+49897000100 bob:bobpw:+49897000101)
 */
public class UcStandIn {

	static final String[] PATHS = { "uc/RemoteDiscovery", "uc/PassphraseLogin", "uc/AuthenticationAuthority",
			"uc/UserService", "uc/Presence", "uc/Contactservice", "uc/ContactserviceConfiguration" };

	static class UcUser {
		String name, password, number;
		int presence = 0;
		List<String[]> devices = new ArrayList<String[]>(); // id, name, address
	}

	final Map<String, UcUser> users = new LinkedHashMap<String, UcUser>();
	final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
	final Map<String, Long> leases = Collections.synchronizedMap(new HashMap<String, Long>());
	long validityMs = 300000;
	final String base;
	final List<Endpoint> endpoints = new ArrayList<Endpoint>();

	public UcStandIn(int port, String... userSpecs) {
		base = "http://127.0.0.1:" + port;
		for (String spec : userSpecs) {
			String[] a = spec.split(":");
			UcUser u = new UcUser();
			u.name = a[0].contains("@") ? a[0] : a[0] + "@system";
			u.password = a[1];
			u.number = a.length > 2 ? a[2] : "";
			u.devices.add(new String[] { "office", "Office phone", u.number });
			u.devices.add(new String[] { "mobile", "Mobile phone", u.number + "9" });
			u.devices.add(new String[] { "home", "Home phone", u.number + "8" });
			users.put(u.name, u);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4710;
		String[] specs = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length)
				: new String[] { "alice:alicepw:+49897000100", "bob:bobpw:+49897000101" };
		UcStandIn uc = new UcStandIn(port, specs);
		uc.start();
		System.out.println("UC stand-in on " + uc.base + ", users " + uc.users.keySet());
	}

	public void start() {
		Object[] impls = { new Discovery(), new Login(), new Authority(), new Users(), new Presence(), new Contacts(),
				new ContactConfig() };
		for (int i = 0; i < impls.length; i++) {
			Endpoint ep = Endpoint.create(impls[i]);
			if (i > 1) {
				List<Handler> chain = new ArrayList<Handler>();
				chain.add(new TokenCheck());
				ep.getBinding().setHandlerChain(chain);
			}
			ep.publish(base + "/" + PATHS[i]);
			endpoints.add(ep);
		}
	}

	public void stop() {
		for (Endpoint ep : endpoints)
			ep.stop();
	}

	UcUser user(String id) {
		UcUser u = users.get(id);
		if (u == null)
			throw new RuntimeException("Unknown user " + id);
		return u;
	}

	/** Rejects a request without the header of a live statement token. */
	class TokenCheck implements SOAPHandler<SOAPMessageContext> {
		public boolean handleMessage(SOAPMessageContext ctx) {
			if ((Boolean) ctx.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))
				return true;
			String key = null, value = null;
			try {
				SOAPHeader h = ctx.getMessage().getSOAPHeader();
				Iterator<?> it = h == null ? Collections.emptyIterator() : h.getChildElements();
				while (it.hasNext()) {
					Object header = it.next();
					if (!(header instanceof SOAPElement) || !((SOAPElement) header).getLocalName().equals("SoapHeaderAuthentication"))
						continue;
					Iterator<?> kids = ((SOAPElement) header).getChildElements();
					while (kids.hasNext()) {
						Object k = kids.next();
						if (k instanceof SOAPElement) {
							SOAPElement e = (SOAPElement) k;
							if (e.getLocalName().equals("Key"))
								key = e.getValue();
							else if (e.getLocalName().equals("Value"))
								value = e.getValue();
						}
					}
				}
			} catch (javax.xml.soap.SOAPException e) {
				throw new RuntimeException(e);
			}
			Long lease = value == null ? null : leases.get(value);
			if (!"AUTHN_STATEMENT".equals(key) || lease == null || lease < System.currentTimeMillis())
				throw new RuntimeException("Not authenticated");
			return true;
		}

		public boolean handleFault(SOAPMessageContext ctx) {
			return true;
		}

		public void close(MessageContext ctx) {
		}

		public Set<QName> getHeaders() {
			return Collections.emptySet();
		}
	}

	String newToken(String user) {
		String token = "tok-" + UUID.randomUUID();
		tokens.put(token, user);
		leases.put(token, System.currentTimeMillis() + validityMs);
		return token;
	}

	@WebService(endpointInterface = "com.siemens.symphonia.clientproxy.RemoteDiscoveryPortType")
	public class Discovery implements RemoteDiscoveryPortType {
		public ServiceDiscoveryReply2 discoverService2(ServiceDiscoveryRequest2 request) {
			ServiceDiscoveryReply2 reply = new ServiceDiscoveryReply2();
			for (String path : PATHS)
				if (path.replace('/', '.').equals(request.getInterfaceName())) {
					ServiceConnectorURI2 uri = new ServiceConnectorURI2();
					uri.setConnectorURI(base);
					uri.setServiceInterface(request.getInterfaceName());
					uri.setGuid(UUID.randomUUID().toString());
					reply.getServices().add(uri);
				}
			return reply;
		}
	}

	@WebService(endpointInterface = "com.siemens.symphonia.passphraselogin.generated.interf.PassphraseLoginPortType")
	public class Login implements PassphraseLoginPortType {
		public LoginReply login(LoginRequest request) {
			UcUser u = users.get(request.getUserInfo());
			if (u == null || !u.password.equals(request.getPassphrase()))
				throw new RuntimeException("Authentication failed");
			LoginReply reply = new LoginReply();
			reply.setStatementToken(newToken(u.name));
			StatementContentDTO content = new StatementContentDTO();
			content.setNotValidBefore(System.currentTimeMillis());
			content.setNotValidAfter(leases.get(reply.getStatementToken()));
			reply.setStatementContent(content);
			System.out.println("login " + u.name);
			return reply;
		}
	}

	@WebService(endpointInterface = "com.siemens.symphonia.authnauthority.generated.interf.AuthenticationAuthorityPortType")
	public class Authority implements AuthenticationAuthorityPortType {
		public StatementReply renewStatement(StatementRenewalRequest request) {
			String user = tokens.get(request.getToBeRenewed());
			if (user == null)
				throw new RuntimeException("Unknown statement");
			StatementReply reply = new StatementReply();
			reply.setAuthenticationStatement(newToken(user));
			System.out.println("renewed statement of " + user);
			return reply;
		}
	}

	@WebService(endpointInterface = "com.siemens.symphonia.presence.generated.interf.PresencePortType")
	public class Presence implements PresencePortType {
		public GetUserPresenceStatusReply getUserPresenceStatus(GetUserPresenceStatusRequest request) {
			GetUserPresenceStatusReply reply = new GetUserPresenceStatusReply();
			for (String id : request.getPresentities()) {
				PresenceUserStatusDTO dto = new PresenceUserStatusDTO();
				dto.setUserId(id);
				dto.setUserStatus(user(id).presence);
				reply.getUserPresenceStatusList().add(dto);
			}
			return reply;
		}

		public SetUserPresenceStatusReply setUserPresenceStatus(SetUserPresenceStatusRequest request) {
			PresenceUserStatusDTO dto = request.getUserPresenceStatus();
			user(dto.getUserId()).presence = dto.getUserStatus();
			System.out.println("presence of " + dto.getUserId() + " set to " + dto.getUserStatus());
			return new SetUserPresenceStatusReply();
		}
	}

	@WebService(endpointInterface = "com.siemens.symphonia.userservice.generated.interf.UserServicePortType")
	public class Users implements UserServicePortType {
		public GetDeviceListReply getDeviceList(GetDeviceListRequest request) {
			UcUser u = user(request.getUserId().getFullyQualifiedUserId());
			GetDeviceListReply reply = new GetDeviceListReply();
			reply.setResult(new DeviceListDTO());
			for (String[] d : u.devices) {
				DeviceDTO dto = new DeviceDTO();
				dto.setId(d[0]);
				dto.setName(d[1]);
				dto.setAddress(d[2]);
				dto.setPreferable(!d[0].equals("home")); // office and mobile may be chosen, home may not
				reply.getResult().getDevList().add(dto);
			}
			return reply;
		}

		public SetPreferredDeviceReply setPreferredDevice(SetPreferredDeviceRequest request) {
			UcUser u = user(request.getUserId().getFullyQualifiedUserId());
			System.out.println("preferred device of " + u.name + ": " + deviceId(u, request.getPreferredDevice().getId()));
			return new SetPreferredDeviceReply();
		}

		public SetPreferredTargetReply setPreferredTarget(SetPreferredTargetRequest request) {
			UcUser u = user(request.getUserId().getFullyQualifiedUserId());
			System.out.println("preferred target of " + u.name + ": " + deviceId(u, request.getPreferredTarget().getId()));
			return new SetPreferredTargetReply();
		}

		String deviceId(UcUser u, String id) {
			for (String[] d : u.devices)
				if (d[0].equals(id))
					return id;
			throw new RuntimeException("Unknown device " + id);
		}
	}

	@WebService(endpointInterface = "com.siemens.symphonia.contactservice.generated.interf.ContactserviceConfigurationPortType")
	public class ContactConfig implements ContactserviceConfigurationPortType {
		public GetPrivateContactSystemDefaultReply getPrivateContactSystemDefault(GetPrivateContactSystemDefaultRequest request) {
			GetPrivateContactSystemDefaultReply reply = new GetPrivateContactSystemDefaultReply();
			PrivateContactDirectoryConnectorDTO c = new PrivateContactDirectoryConnectorDTO();
			c.setId("private");
			reply.getPrivateConnectorList().add(c);
			return reply;
		}

		public GetGlobalContactSystemDefaultReply getGlobalContactSystemDefault(GetGlobalContactSystemDefaultRequest request) {
			GetGlobalContactSystemDefaultReply reply = new GetGlobalContactSystemDefaultReply();
			GlobalContactDirectoryConnectorDTO c = new GlobalContactDirectoryConnectorDTO();
			c.setId("global");
			reply.getGlobalConnectorList().add(c);
			return reply;
		}
	}

	/** The directory: one contact per user, in every connector asked for. */
	@WebService(endpointInterface = "com.siemens.symphonia.contactservice.generated.interf.ContactservicePortType")
	public class Contacts implements ContactservicePortType {
		List<BasicContactDTO> find(ConnectionDTO con, int max, String given, String last, String number, ContactId id) {
			List<BasicContactDTO> found = new ArrayList<BasicContactDTO>();
			for (String dir : con == null ? Collections.<String>emptyList() : con.getDirectoryConnectorList())
				for (UcUser u : users.values()) {
					String name = u.name.substring(0, u.name.indexOf('@'));
					boolean hit = given != null ? name.toLowerCase().startsWith(given.toLowerCase())
							: last != null ? name.toLowerCase().endsWith(last.toLowerCase())
							: number != null ? u.number.replaceAll("[^0-9]", "").endsWith(number.replaceAll("[^0-9]", ""))
							: id.getContactId().equals(name) && id.getDirectoryConnector().equals(dir);
					if (hit && found.size() < max) {
						BasicContactDTO c = new BasicContactDTO();
						c.setId(new ContactId());
						c.getId().setContactId(name);
						c.getId().setDirectoryConnector(dir);
						c.setDisplayName(name);
						c.setSymIdentityOfContact(u.name);
						PhoneDTO p = new PhoneDTO();
						p.setName("office");
						p.setValue(u.number);
						c.getPhoneList().add(p);
						EmailDTO e = new EmailDTO();
						e.setName("work");
						e.setValue(name + "@example.com");
						c.getEmailList().add(e);
						found.add(c);
					}
				}
			return found;
		}

		public FindContactByNumberReply findContactByNumber(FindContactByNumberRequest r) {
			FindContactByNumberReply reply = new FindContactByNumberReply();
			reply.getContactList().addAll(find(r.getConnectionParameter(), r.getMaxResults(), null, null,
					r.getPhoneNumber().getNormalizedValue(), null));
			return reply;
		}

		public FindContactByNameReply findContactByName(FindContactByNameRequest r) {
			FindContactByNameReply reply = new FindContactByNameReply();
			String given = r.getGivenName(), last = r.getLastName();
			if (given == null && last == null)
				last = r.getMiddleName();
			reply.getContactList().addAll(find(r.getConnectionParameter(), r.getMaxResults(), given, last, null, null));
			return reply;
		}

		public FindContactByIdReply findContactById(FindContactByIdRequest r) {
			FindContactByIdReply reply = new FindContactByIdReply();
			reply.getContactList().addAll(find(r.getConnectionParameter(), r.getMaxResults(), null, null, null, r.getId()));
			return reply;
		}
	}
}
