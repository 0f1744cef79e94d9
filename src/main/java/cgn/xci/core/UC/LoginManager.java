/*
 * Logs a user in with a passphrase and keeps the resulting authentication statement renewed.
 * login() resolves the passphrase-login and authentication-authority ports through Discovery and
 * attaches the SOAP handler to the authority port. It sends the login request, stores the token
 * and schedules RenewAuthentication at about 90% of the statement's remaining validity. When that
 * task runs, checkLogin renews the token through the authority port, or disconnects the User if
 * discovery was incomplete or renewal fails. The handler reads the shared token and adds it as a
 * header to each outbound message on ports it is attached to. isLoggedIn reports only whether a
 * renewal task is held.
 */
package cgn.xci.core.UC;

import cgn.xci.core.XciController.XciController;

import com.siemens.symphonia.authnauthority.generated.interf.AuthenticationAuthorityPortType;
import com.siemens.symphonia.authnauthority.generated.interf.AuthenticationAuthorityService;
import com.siemens.symphonia.authnauthority.generated.interf.StatementRenewalRequest;
import com.siemens.symphonia.authnauthority.generated.interf.StatementReply;
import com.siemens.symphonia.passphraselogin.generated.interf.LoginReply;
import com.siemens.symphonia.passphraselogin.generated.interf.LoginRequest;
import com.siemens.symphonia.passphraselogin.generated.interf.PassphraseLoginPortType;
import com.siemens.symphonia.passphraselogin.generated.interf.PassphraseLoginService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.log4j.Logger;

class LoginManager {
	
	private static Logger logger = Logger.getLogger(LoginManager.class);
	
	/**
	 * One handler instance is shared by every port it is attached to; it reads this manager's
	 * current token.
	 */
	private final AuthenticationStatementSOAPHandler authenticationStatementSOAPHandler = new AuthenticationStatementSOAPHandler();
	private final User user;
	
	private PassphraseLoginPortType passphraseLoginPortType = null;
	private PassphraseLoginService passphraseLoginService = null;
	private AuthenticationAuthorityPortType authenticationAuthorityPortType = null;
	private AuthenticationAuthorityService authenticationAuthorityService = null;
	
	private boolean loginDiscovered = false;
	private boolean authnAuthorityDiscovered = false;
	
	private Discovery discovery = null;
	/**
	 * Written by login and renewal and read by the handler; volatile makes each new token visible
	 * to other threads.
	 */
	private volatile String authenticationToken;
	private String userName;
	private String userPassword;
	
	private final RenewAuthentication renewAuthentication = new RenewAuthentication();
	/**
	 * Non-null exactly while a renewal task is held; isLoggedIn depends on this.
	 */
	private ScheduledFuture<?> renewTaskScheduled = null;
	
	
	public LoginManager(final Discovery discovery, final User user) {
		this.discovery = discovery;
		this.user = user;
	}
	
	/**
	 * JAX-WS returns a copy of the handler chain, so setHandlerChain is needed for the addition to
	 * take effect; calling this twice on one provider adds the handler twice.
	 */
	public void handleServiceAuthentication(final BindingProvider bindingProvider) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("handleServiceAuthentication(): add authentication handler to service handler chain for service: " + bindingProvider);
		}

		Binding binding = bindingProvider.getBinding();
		List<Handler> handlerChain = binding.getHandlerChain();
		handlerChain.add(authenticationStatementSOAPHandler);
		binding.setHandlerChain(handlerChain);
	}
	
	/*
	 * Performs login using passphrase
	 */
	
	public boolean loginUser(final String userName, final String userNamePassword) throws Exception{
		logger.info("start login handling for user: " + userName);

		// user names without a domain get the default "@system" suffix
		if(!userName.contains("@")) {
			// E.g. "user1" becomes "user1@system" while "user1@corp" is kept as given.
			this.userName = userName + "@system";
		}
		else {
			this.userName = userName;
		}
		
		userPassword = userNamePassword;
		
		try {
			login();
		} 
		catch (Exception e) {
			// Cancels any renewal left from an earlier login, so isLoggedIn turns false before the
			// exception is rethrown.
			stop();
			logger.error("loginUser(): login for user '" + userName + "' failed.", e);
			throw e;
		}
		
		// Failure is signalled only by the exception, never by false.
		return true;
	}
	
	public boolean isLoggedIn() {
		if (renewTaskScheduled == null)  {
			return false;
		}
		else {
			return true;
		}
	}

	public void stop() {
		logger.info("stop(): user: " + userName);
		if(renewTaskScheduled != null) {  
			// cancel(false) lets a renewal already in progress finish.
			renewTaskScheduled.cancel(false);
		}
		renewTaskScheduled = null;
	}
	
	private void stopUser() {
		if(user != null) {
			user.disconnect();
		}
	}
	
	/**
	 * Runs from the renewal task; both ports must have been discovered, otherwise the user is
	 * disconnected without a renewal attempt.
	 */
	private void checkLogin() {
		if(loginDiscovered && authnAuthorityDiscovered) {
			try {
				logger.info("checkLogin(): renew for user " + userName);
				renewAuthentication();
			} catch (Exception e) {
				// is set again in login()
				loginDiscovered = false;
				// With loginDiscovered now false, any later check takes the else branch until
				// login() runs again.
				logger.warn("checkLogin(): exception during renew: ", e);
				stopUser();
			}
		}
		else {
			logger.error("checkLogin(): invalid login! user: " + userName);
			stopUser();
		}
	}
	
	/**
	 * The login port is discovered first and the authority port only if that succeeded; either
	 * failure throws before any login request is sent.
	 */
	private void login()  throws Exception {
	
			passphraseLoginService = (PassphraseLoginService) discovery.getService(PassphraseLoginService.class);
			passphraseLoginPortType = passphraseLoginService.getPassphraseLoginPort();
			loginDiscovered = discovery.discoverSvc((BindingProvider) passphraseLoginPortType, null);
			if (loginDiscovered==true) {
				authenticationAuthorityService = (AuthenticationAuthorityService) discovery.getService(AuthenticationAuthorityService.class);
				authenticationAuthorityPortType = authenticationAuthorityService.getAuthenticationAuthorityPort();
				authnAuthorityDiscovered = discovery.discoverSvc((BindingProvider) authenticationAuthorityPortType, null);
				if (authnAuthorityDiscovered==false) {
					throw new Exception("Authentication discovery failed!");
				}	
			}
			else {
				throw new Exception("Login discovery failed!");
			}
				
				// The handler goes on the authority port only, so the login request carries no
				// statement while renewal requests carry the current one.
				handleServiceAuthentication((BindingProvider) authenticationAuthorityPortType);
				
				LoginRequest loginReq = new LoginRequest();
				loginReq.setLoginType("SymPassphrase"); 
				
				loginReq.setUserInfo(userName);
				loginReq.setPassphrase(userPassword);
				LoginReply loginReply = passphraseLoginPortType.login(loginReq);
	
				// Stored before scheduling, so the handler and renewal task see the new token.
				authenticationToken = loginReply.getStatementToken();
				
				// renew after 90% of the statement validity, in seconds
				long leaseTime = ((loginReply.getStatementContent().getNotValidAfter() -
				System.currentTimeMillis()) * 9) / 10000L;
				
				// Cancels an earlier renewal so a repeated login keeps a single scheduled task.
				if(renewTaskScheduled != null) {
					renewTaskScheduled.cancel(false);
				}
				
				// The lease is 90% of the remaining validity in seconds, e.g. 3,600,000 ms left
				// gives 3,600,000 × 9 / 10000 = 3240 s; with clock skew it can be 10 s or less,
				// even negative, so 60 s is used instead.
				if (leaseTime <= 10L) {
					logger.error("login(): login statement valid for " + leaseTime + " seconds. Please check clock settings!");
					logger.debug("login(): not valid before: " + loginReply.getStatementContent().getNotValidBefore());
					logger.debug("login(): not valid after: " + loginReply.getStatementContent().getNotValidAfter());
					logger.debug("login(): current time millis: " + System.currentTimeMillis());
					
					leaseTime = 60L;
				}
				
				// The returned future is what isLoggedIn and stop() rely on.
				renewTaskScheduled = XciController.scheduleScheduledTask(renewAuthentication, leaseTime, true);
				
				
				
				if (logger.isDebugEnabled()) {
					logger.debug("login(): user " + userName + " has been logged on. Not valid after: " + loginReply.getStatementContent().getNotValidAfter()
					+ " -> " + new Date(loginReply.getStatementContent().getNotValidAfter()));
				}
				
	}
	
	/**
	 * Sends the current token for renewal and replaces it with the returned one; exceptions
	 * propagate to checkLogin, which handles disconnecting.
	 */
	private void renewAuthentication() throws Exception {
		
		
		StatementRenewalRequest renewalReq = new StatementRenewalRequest();
		renewalReq.setToBeRenewed(authenticationToken);
		StatementReply statementReply = authenticationAuthorityPortType.renewStatement(renewalReq);
		authenticationToken = statementReply.getAuthenticationStatement();
		
		if(logger.isDebugEnabled()) {
			logger.debug("renewAuthentication(): renewed authentication statement");
		}
	}
	
	public class RenewAuthentication implements Runnable {

		@Override
		public void run() {
			checkLogin();
		}
	}
	
	/*
	 * Handles the authentication with SOAP header elements
	 */
	
	public class AuthenticationStatementSOAPHandler implements SOAPHandler<SOAPMessageContext> {

		// authn statement header
		private QName authnHeaderQName = new QName("http://symphonia.siemens.com/remoting/soap/types/headerelements",
						"SoapHeaderAuthentication");

		/**
		 * Returned from getHeaders so the JAX-WS runtime knows this handler processes the
		 * authentication header.
		 */
		private HashSet<QName> headers = new HashSet<QName>();

		public AuthenticationStatementSOAPHandler() {
			headers.add(authnHeaderQName);
		}

		@Override
		public boolean handleFault(final SOAPMessageContext context) {
			// Faults pass through unchanged; returning true continues the chain.
			return true;
		}

		@Override
		public boolean handleMessage(final SOAPMessageContext context) {

			try {
				// insert authentication header in out mode
				Boolean outMessageIndicator = (Boolean) context
						.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
				// Inbound messages are left untouched; a missing direction property causes an
				// exception that the catch below logs.
				if (!outMessageIndicator.booleanValue()) {
					return true;
				}

				// Before login there is no token, so the message is sent without the header.
				if (authenticationToken == null) {

					logger.debug("handleMessage(): no authentication statement available");

					// login() needed before
					return true;
				}

				// Adds a SOAP header when the envelope has none.
				SOAPEnvelope se = context.getMessage().getSOAPPart().getEnvelope();
				SOAPHeader sh = se.getHeader();
				if (sh == null) {
					sh = se.addHeader();
				}

				// Builds SoapHeaderAuthentication containing a Key element with the text
				// AUTHN_STATEMENT and a Value element holding the token; Key and Value carry no
				// namespace.
				SOAPFactory sFactory = SOAPFactory.newInstance();
				SOAPElement elAuthn = sFactory.createElement(authnHeaderQName);
				SOAPElement elAuthnKey = sFactory.createElement("Key");
				SOAPElement elAuthnValue = sFactory.createElement("Value");

				elAuthnKey.addTextNode("AUTHN_STATEMENT");
				elAuthnValue.addTextNode(authenticationToken);

				elAuthn.addChildElement(elAuthnKey);
				elAuthn.addChildElement(elAuthnValue);

				sh.addChildElement(elAuthn);
			} catch (Exception ex) {
				// A failure here is logged and the message is still sent, without the
				// authentication element.
				logger.warn("handleMessage(): exception: ", ex);
			}
			// Always true, so the message always continues through the chain.
			return true;
		}

		@Override
		public void close(MessageContext context) {
		}

		@Override
		public Set<QName> getHeaders() {
			return headers;
		}

	}

}
