/*
 * Holds one user's session with a unified-communications back end and turns this module's XML
 * requests into web-service calls for that user. The constructor normalizes the credentials.
 * login() then signs the user in through a LoginManager, builds four service ports from the shared
 * Discovery and registers each port. Public operations (presence, preferred device, device list,
 * contact search) each call connect() first, which logs in only if no session is held, and then
 * call the ports while holding the ucCommSync lock. Search results are filtered, de-duplicated and
 * enriched with presence before being wrapped in response objects. handleXciMessage_ routes
 * incoming messages to these operations and sends the result to the sender's reply target.
 */
package cgn.xci.core.UC;

import cgn.msg.xml.xci.PreferredType;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.UCCommunicationEntry;
import cgn.msg.xml.xci.UCContactEntry;
import cgn.msg.xml.xci.UCDevice;
import cgn.msg.xml.xci.UCGetDeviceListResponse;
import cgn.msg.xml.xci.UCLoginStatusNotificationRequest;
import cgn.msg.xml.xci.UCNotificationType;
import cgn.msg.xml.xci.UCSearchRequest;
import cgn.msg.xml.xci.UCSearchResponse;
import cgn.msg.xml.xci.UCSetPreferredDeviceRequest;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Msg.XciMessagable;
import cgn.xci.core.Msg.XciMessage;
import cgn.xci.core.Msg.XciXmlMessage;
import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;

import com.siemens.symphonia.contactservice.generated.interf.BasicContactDTO;
import com.siemens.symphonia.contactservice.generated.interf.ConnectionDTO;
import com.siemens.symphonia.contactservice.generated.interf.ContactId;
import com.siemens.symphonia.contactservice.generated.interf.ContactserviceConfigurationPortType;
import com.siemens.symphonia.contactservice.generated.interf.ContactserviceConfigurationService;
import com.siemens.symphonia.contactservice.generated.interf.ContactservicePortType;
import com.siemens.symphonia.contactservice.generated.interf.ContactserviceService;
import com.siemens.symphonia.contactservice.generated.interf.EmailDTO;
import com.siemens.symphonia.contactservice.generated.interf.FindContactByIdReply;
import com.siemens.symphonia.contactservice.generated.interf.FindContactByIdRequest;
import com.siemens.symphonia.contactservice.generated.interf.FindContactByNameReply;
import com.siemens.symphonia.contactservice.generated.interf.FindContactByNameRequest;
import com.siemens.symphonia.contactservice.generated.interf.FindContactByNumberReply;
import com.siemens.symphonia.contactservice.generated.interf.FindContactByNumberRequest;
import com.siemens.symphonia.contactservice.generated.interf.GetGlobalContactSystemDefaultReply;
import com.siemens.symphonia.contactservice.generated.interf.GetGlobalContactSystemDefaultRequest;
import com.siemens.symphonia.contactservice.generated.interf.GetPrivateContactSystemDefaultReply;
import com.siemens.symphonia.contactservice.generated.interf.GetPrivateContactSystemDefaultRequest;
import com.siemens.symphonia.contactservice.generated.interf.GlobalContactDirectoryConnectorDTO;
import com.siemens.symphonia.contactservice.generated.interf.PhoneDTO;
import com.siemens.symphonia.contactservice.generated.interf.PrivateContactDirectoryConnectorDTO;
import com.siemens.symphonia.coretypes.generated.interf.UserIdentityDTO;
import com.siemens.symphonia.presence.common.PresenceUserStatusDTO;
import com.siemens.symphonia.presence.generated.interf.GetUserPresenceStatusReply;
import com.siemens.symphonia.presence.generated.interf.GetUserPresenceStatusRequest;
import com.siemens.symphonia.presence.generated.interf.PresencePortType;
import com.siemens.symphonia.presence.generated.interf.PresenceService;
import com.siemens.symphonia.presence.generated.interf.SetUserPresenceStatusRequest;
import com.siemens.symphonia.userservice.generated.interf.DeviceDTO;
import com.siemens.symphonia.userservice.generated.interf.DeviceListDTO;
import com.siemens.symphonia.userservice.generated.interf.GetDeviceListReply;
import com.siemens.symphonia.userservice.generated.interf.GetDeviceListRequest;
import com.siemens.symphonia.userservice.generated.interf.SetPreferredDeviceRequest;
import com.siemens.symphonia.userservice.generated.interf.SetPreferredTargetRequest;
import com.siemens.symphonia.userservice.generated.interf.TargetDTO;
import com.siemens.symphonia.userservice.generated.interf.UserServicePortType;
import com.siemens.symphonia.userservice.generated.interf.UserServiceService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

/**
 * User entity of the UC module.
 * At any given time the UCUser encapsulates the whole state of one user login.
 * The user can change certain settings: presence, telephone
 */
class User {

    private static Logger logger = Logger.getLogger(User.class);

    /**
     * fully qualified username.
     */
    private final String username;

    /**
     * user password.
     */
    private final String password;

    /**
     * canonical device ID of the admin device. (the device the tray tries to be in sync with)
     */
    private final String deviceCan;

    /**
     * mutex object. should be locked before any access from
     * outside to any UC entity (port or service)
     * 
     */
    private final Object ucCommSync = new Object();

    /**
     * Created and initialised by the constructor; nothing else in this class reads it.
     */
    private ConnectionManager connectionManager = null;

    /**
     * Created once per user and used for the whole session. It supplies the service objects in
     * createServicePorts() and is passed to each new LoginManager, so every login of this user
     * shares it.
     */
    private Discovery discovery = null;
    /**
     * Doubles as the session flag: non-null means a login succeeded and has not been stopped.
     * login() sets it, and login() (on failure) and logout() clear it. isConnected() and the early
     * return in login() depend on it.
     */
    private LoginManager loginManager = null;

    // webservice entities
    private UserServiceService userServiceService = null;
    /**
     * The four ports are assigned by createServicePorts() during login and are not cleared by
     * logout(), so after a disconnect they still refer to the previous session's ports.
     */
    private UserServicePortType userServiceServicePT = null;
    private PresenceService presenceService = null;
    private PresencePortType presenceServicePT = null;
    private ContactserviceService contactserviceService = null;
    private ContactservicePortType contactserviceServicePT = null;
    private ContactserviceConfigurationService contactserviceConfigurationService = null;
    private ContactserviceConfigurationPortType contactserviceConfigurationServicePT = null;

    /**
     * Set to true after the first fully successful login and never set back to false in this
     * class, so it records that the credentials once worked, not that a session is open now.
     */
    private boolean loginChecked = false;

    /**
     * create new UCUser.
     * 
     * @param username
     *            fully qualified username of the user
     * @param password
     *            user login password
     * @param deviceCan
     *            canonical device ID of the admin device
     */
    public User(final String username, String password, final String deviceCan) {
        // A bare login name gets the default domain appended. For example "operator" becomes
        // "operator@system", while "operator@corp" is kept as given.
        if (!username.contains("@")) {
            this.username = username + "@system";
            logger.debug("User() : " + username + " changed to " + this.username + ".\n");
        } else {
            this.username = username;
        }
        // replace in password string necessary
        password = password.replace("%23", "#");
        password = password.replace("%26", "&");

        this.password = password;
        this.deviceCan = deviceCan;

        // init() runs right after construction so the manager is prepared before any login is
        // attempted.
        connectionManager = new ConnectionManager();
        connectionManager.init();

        discovery = new Discovery();
        loginChecked = false;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * return the canonical device ID of the admin device.
     * @return the canonical device ID of the admin device
     */
    public String getCanonicalDevice() {
        return deviceCan;
    }

    /**
     * Outcomes of authenticate(): OK when login (and the optional logout) succeeded, EXPIRED or
     * FAILED when the server answered with a SOAP fault, and CANNOT_CHECK for any other exception,
     * such as the service being unreachable.
     */
    public enum AuthenticationStatus {
        AUTH_OK,
        AUTH_CANNOT_CHECK,
        AUTH_FAILED,
        AUTH_EXPIRED
    }

    /**
     * Authenticate user against database service.
     * @return the result of the authentication
     * @param stayConnected if true, the user stays logged in after a successful login
     */
    public AuthenticationStatus authenticate(boolean stayConnected) {
        // The whole login/logout sequence runs under the lock so that no port call from another
        // thread can interleave with a half-built session.
        synchronized (ucCommSync) {
            try {
                login();
                // With stayConnected false the login serves only as a credential check and the
                // session is closed right away. A session that was already open before this call
                // is closed as well, because login() returns early and logout() still runs.
                if (!stayConnected) {
                    logout();
                }
            } catch (SOAPFaultException soape) {
                // The fault text is searched for the password-expiry phrase. A match is reported
                // as EXPIRED, and any other SOAP fault counts as wrong credentials.
                if (soape.getMessage().indexOf("Passphrase must be changed") > -1) {
                    logger.warn("Error in authenticate() (expired): ", soape);
                    return AuthenticationStatus.AUTH_EXPIRED;
                }
                logger.warn("Error in authenticate() (failed): ", soape);
                return AuthenticationStatus.AUTH_FAILED;
            } catch (Exception e) {
                logger.warn("Error in authenticate(): ", e);
                return AuthenticationStatus.AUTH_CANNOT_CHECK;
            }
        }
        // Reached only when no exception was thrown inside the synchronized block.
        return AuthenticationStatus.AUTH_OK;
    }

    /**
     * Connect user to UC service.
     * If the user does not have a valid connection to UC, try to login.
     * 
     * @return true if successful, false otherwise
     */
    public boolean connect() {
        // Because login() returns at once when a session exists, connect() is cheap to call before
        // every operation. It makes a network login only after a disconnect or a failed login. Any
        // login exception becomes a false result.
        synchronized (ucCommSync) {
            try {
                login();
            } catch (Exception e) {
                logger.warn("connect(): login to UC failed for user: " + username);
                return false;
            }
            return true;
        }
    }

    /**
     * Disconnect user from UC service.
     * If the user has a valid connection to UC, we send a logout to UC,
     * otherwise ignore.
     */
    public void disconnect() {
        // logout() does nothing when no session is held, so calling disconnect() twice is
        // harmless.
        synchronized (ucCommSync) {
            logout();
        }
    }

    /**
     * returns true if the user is already logged into UC.
     * 
     * @return true if the user is already logged into UC.
     */
    public boolean isConnected() {
        // Reads the field without taking ucCommSync, so the answer can be outdated by the time the
        // caller acts on it.
        return (loginManager != null);
    }

    /**
     * to be called if the user is expecting to be already logged in.
     * If no login has succeeded yet, the credentials are checked by a login and logout.
     * @return true if the user is ready
     */
    public boolean isReady() {
        // Once any login has succeeded, this returns true without contacting the server. Otherwise
        // it runs a full login followed by a logout as a credential check, and only AUTH_OK counts
        // as ready.
        if (loginChecked) return true;
        if (authenticate(false) == AuthenticationStatus.AUTH_OK) return true;
        return false;
    }
    
    /**
     * login using {@link LoginManager}.
     * 
     * @throws Exception
     *             if login failed.
     */
    private void login() throws Exception {
        // Makes login idempotent: an existing session is reused and no second LoginManager is
        // created.
        if (loginManager != null) {
            return;
        }
        try {
            // The steps must run in this order. The ports can only be built once the user is
            // logged in, and registerServices() needs both the manager and the ports. loginChecked
            // becomes true only if every step succeeded.
            loginManager = new LoginManager(discovery, this);
            loginManager.loginUser(username, password);
            createServicePorts();
            registerServices();
            loginChecked = true;
        } catch (Exception e) {
            logger.error("login(): error in login for user " + username, e);
            // Clearing the manager on any failure lets the next connect() retry from scratch
            // rather than short-circuit on a broken session. The LoginManager is stopped first.
            if (loginManager != null) {
                loginManager.stop();
            }
            loginManager = null;
            // The original exception is rethrown, so authenticate() can still tell SOAP faults
            // from other errors.
            throw e;
        }
    }

    /**
     * disconnect the user.
     */
    private void logout() {
        // Stops the session if there is one and always leaves the field null, so the next
        // connect() starts a fresh login.
        if (loginManager != null) {
            loginManager.stop();
        }
        loginManager = null;
    }

    /**
     * create service ports for each service the API provides.
     * 
     */
    private void createServicePorts() {
        // Each service object comes from Discovery by class and yields its port. The ports are
        // reassigned on every login, replacing any from an earlier session.
        userServiceService = (UserServiceService) discovery.getService(UserServiceService.class);
        userServiceServicePT = userServiceService.getUserServicePort();
        presenceService = (PresenceService) discovery.getService(PresenceService.class);
        presenceServicePT = presenceService.getPresencePort();
        contactserviceService = (ContactserviceService) discovery.getService(ContactserviceService.class);
        contactserviceServicePT = contactserviceService.getContactservicePort();
        contactserviceConfigurationService = (ContactserviceConfigurationService) discovery
                .getService(ContactserviceConfigurationService.class);
        contactserviceConfigurationServicePT = contactserviceConfigurationService
                .getContactserviceConfigurationPort();
    }

    /**
     * register each service using {@link LoginManager}.
     * 
     */
    private void registerServices() {
        // Guards against running without a session, in which case no port is registered and the
        // method only logs.
        if (loginManager == null) {
            logger.error("registerServices(): no login manager! user: " + username);
            return;
        }
        // For each of the four ports the order is the same: discovery first, then the login
        // manager's authentication handling on the same port.
        discovery.discoverSvc((BindingProvider) userServiceServicePT, null);
        loginManager.handleServiceAuthentication((BindingProvider) userServiceServicePT);
        discovery.discoverSvc((BindingProvider) presenceServicePT, null);
        loginManager.handleServiceAuthentication((BindingProvider) presenceServicePT);
        discovery.discoverSvc((BindingProvider) contactserviceServicePT, null);
        loginManager.handleServiceAuthentication((BindingProvider) contactserviceServicePT);
        discovery.discoverSvc((BindingProvider) contactserviceConfigurationServicePT, null);
        loginManager.handleServiceAuthentication((BindingProvider) contactserviceConfigurationServicePT);
    }

    /**
     * Set the given presence status to the given user.
     * 
     * @param status
     *            new presence status
     * @return true if successful
     */
    public boolean setPresenceStatus(final int status) {
        // Ensures a session exists before building the request. The port call then takes the lock
        // again separately.
        if (!connect()) return false;

        SetUserPresenceStatusRequest setUserPresenceStatusRequest = new SetUserPresenceStatusRequest();

        PresenceUserStatusDTO pus = new PresenceUserStatusDTO();
        // The status is set for this user's own identity. The integer code is passed through
        // unchanged.
        pus.setUserId(username);
        pus.setUserStatus(status);
        setUserPresenceStatusRequest.setUserPresenceStatus(pus);
        synchronized (ucCommSync) {
            try {
                presenceServicePT.setUserPresenceStatus(setUserPresenceStatusRequest);
            } catch (Exception e) {
                logger.error("setPresenceStatus(): failed to set status.", e);
                return false;
            }
        }
        logger.debug("setPresenceStatus(): presence is set for user " + username + " to " + status + ".\n");
        return true;
    }

    /**
     * Set preferred device for incoming and outgoing calls.
     * 
     * @param prefDevice
     *            preferred device
     * @param prefType
     *            type of preferred device
     * @return true if successful
     */
    public boolean setPreferredDevice(final UCDevice prefDevice, final PreferredType prefType) {
        // Failures are collected in result rather than returned early, so with BOTH the target
        // request is still tried even when the device request failed.
        if (!connect()) return false;

        boolean result = true;
        UserIdentityDTO user = new UserIdentityDTO();
        user.setFullyQualifiedUserId(username);

        // OUTGOING and BOTH send the full device (name, address, id) as the preferred device for
        // calls this user makes.
        if (prefType == PreferredType.OUTGOING || prefType == PreferredType.BOTH) {
            DeviceDTO ddto = new DeviceDTO();
            ddto.setName(prefDevice.getName());
            ddto.setAddress(prefDevice.getAddress());
            ddto.setId(prefDevice.getId());

            SetPreferredDeviceRequest setPreferredDeviceRequest = new SetPreferredDeviceRequest();
            setPreferredDeviceRequest.setUserId(user);
            setPreferredDeviceRequest.setPreferredDevice(ddto);

            synchronized (ucCommSync) {
                try {
                    userServiceServicePT.setPreferredDevice(setPreferredDeviceRequest);
                } catch (Exception e) {
                    logger.error("setPreferredDevice(): failed to set device.", e);
                    result = false;
                }
            }
        }

        // INCOMING and BOTH send only the device id, as the preferred target for calls to this
        // user. If prefType is null, neither branch runs and the method reports true.
        if (prefType == PreferredType.INCOMING || prefType == PreferredType.BOTH) {
            TargetDTO target = new TargetDTO();
            target.setId(prefDevice.getId());

            SetPreferredTargetRequest setPreferredTargetRequest = new SetPreferredTargetRequest();
            setPreferredTargetRequest.setPreferredTarget(target);
            setPreferredTargetRequest.setUserId(user);

            synchronized (ucCommSync) {
                try {
                    userServiceServicePT.setPreferredTarget(setPreferredTargetRequest);
                } catch (Exception e) {
                    logger.error("setPreferredDevice(): failed to set target.", e);
                    result = false;
                }
            }
        }
        logger.debug("setPreferredDevice(): Preferred device is set for user " + username + " to "
                + prefDevice.getAddress() + ".");
        return result;
    }

    /**
     * get the list of devices for given user.
     * 
     * @return list of devices, null in case of error, empty list if no devices found.
     */
    public List<UCDevice> getDeviceList() {
        // Null signals an error here (no session, failed call or missing list), which is distinct
        // from an empty list meaning no preferable devices.
        if (!connect()) return null;

        UserIdentityDTO ui = new UserIdentityDTO();
        ui.setFullyQualifiedUserId(username);
        
        GetDeviceListRequest getDeviceListRequest = new GetDeviceListRequest();
        getDeviceListRequest.setUserId(ui);

        GetDeviceListReply getDeviceListReply = null;
        synchronized (ucCommSync) {
            try {
                getDeviceListReply = userServiceServicePT.getDeviceList(getDeviceListRequest);
            } catch (Exception e) {
                logger.error("getDeviceList(): failed to get devices.", e);
                return null;
            }
        }

        DeviceListDTO deviceList = getDeviceListReply.getResult();
        List<DeviceDTO> rl = deviceList.getDevList();
        if (rl == null) {
            return null;
        }
        
        // Sized for the whole reply even though non-preferable devices are dropped, so the list
        // may end up shorter than its capacity.
        List<UCDevice> l = new ArrayList<UCDevice>(rl.size());

        // only preferable devices are returned
        for (DeviceDTO d : rl) {
            // Devices the server marks as not preferable are skipped, because only those that can
            // be chosen by setPreferredDevice() are offered.
            if (!d.isPreferable()) continue;
            
            UCDevice ud = new UCDevice();
            ud.setName(d.getName());
            ud.setId(d.getId());
            ud.setAddress(d.getAddress());
            l.add(ud);
        }
        logger.debug("Get devices for user " + username + ".\n");

        // return created list
        return l;
    }
    
    /**
     * get all private directories for user.
     * @return connection parameter listing the private directories, null on error
     */
    private ConnectionDTO getPrivateDirectories() {
        // Asks the configuration service for the user's default private contact systems and packs
        // their connector ids into a ConnectionDTO, which the find requests use to pick the
        // directories to search.
        GetPrivateContactSystemDefaultRequest contactListsReq;
        contactListsReq = new GetPrivateContactSystemDefaultRequest();
        // A null connection parameter is sent. The reply is expected to list the connectors for
        // the authenticated session.
        contactListsReq.setConnectionParameter(null);

        GetPrivateContactSystemDefaultReply reply;
        
        try {
            reply = contactserviceConfigurationServicePT
                    .getPrivateContactSystemDefault(contactListsReq);
        } catch (Exception e) {
            logger.error("getPrivateDirectories(): exception: ", e);
            // A failure yields null, and the search methods pass that null on as their connection
            // parameter.
            return null;
        }

        List<PrivateContactDirectoryConnectorDTO> retrvdContactLists = reply
                .getPrivateConnectorList();

        ConnectionDTO packedContactListNames;
        packedContactListNames = new ConnectionDTO();
        packedContactListNames.setRequesterIdentification(null);
        // Only the connector ids are copied. An empty connector list gives a ConnectionDTO with no
        // directories.
        for (PrivateContactDirectoryConnectorDTO lm : retrvdContactLists) {
            packedContactListNames.getDirectoryConnectorList().add(lm.getId());
        }
        
        return packedContactListNames;
    }
    
    /**
     * get all global directories for user.
     * @return connection parameter listing the global directories, null on error
     */
    private ConnectionDTO getGlobalDirectories() {
        // Same as getPrivateDirectories() but for the global (shared) contact systems. It is used
        // whenever the request's address book is anything other than "private", including null.
        GetGlobalContactSystemDefaultRequest contactListsReq;
        contactListsReq = new GetGlobalContactSystemDefaultRequest();
        contactListsReq.setConnectionParameter(null);

        GetGlobalContactSystemDefaultReply reply;
        
        try {
            reply = contactserviceConfigurationServicePT
                    .getGlobalContactSystemDefault(contactListsReq);
        } catch (Exception e) {
            logger.error("getGlobalDirectories(): exception: ", e);
            return null;
        }

        List<GlobalContactDirectoryConnectorDTO> retrvdContactLists = reply
                .getGlobalConnectorList();
        
        ConnectionDTO packedContactListNames;
        packedContactListNames = new ConnectionDTO();
        packedContactListNames.setRequesterIdentification(null);
        for (GlobalContactDirectoryConnectorDTO lm : retrvdContactLists) {
            packedContactListNames.getDirectoryConnectorList().add(lm.getId());
        }
        
        return packedContactListNames;
    }
    
    
    /**
     * search for contacts using the search type given in the request
     * (by number, by name or by contact ID).
     * 
     * @param req search request
     * @return matching contacts, null on error
     */
    public UCSearchResponse search(UCSearchRequest req) {
        // Checked before connect(): contactserviceService is only set by a completed login, so a
        // user who has never logged in gets null here.
        if (contactserviceService == null) {
            logger.fatal("search(): service is not available for user '" + getUsername() + "'.");
            return null;
        }
        if (req == null) {
            logger.warn("search(): null request.");
            return null;
        }
        
        if (!connect()) return null;
        
        List<BasicContactDTO> result = null;
        
        // One search type runs under the lock. An unknown type leaves result null, and the method
        // then returns null.
        synchronized (ucCommSync) {
            switch (req.getSearchType()) {
            case SEARCH_BY_NUMBER:
                result = searchByNumber(req);
                break;
            case SEARCH_BY_NAME:
                result = searchByName(req);
                break;
            case SEARCH_BY_ID:
                result = searchById(req);
                break;
            default:
                logger.error("search(): unknown search type: " + req.getSearchType());
                break;
            }
        }
        
        // Null from the search helpers (error) becomes a null response, while an empty list gives
        // a response with zero results.
        if (result == null) return null;
        UCSearchResponse resp = new UCSearchResponse();
        HashSet<String> idSet = new HashSet<String>();
        
        // When the back end returns more hits than the configured maximum, all of them are
        // discarded and an empty response is returned. For example, with a maximum of 10, 12 hits
        // give numberOfResults 0, which tells the client to narrow the query.
        if (result.size() <= XciConfig.getInstance().getUCSearchMaxResults()) {
            for (BasicContactDTO inc : result) {
                // The id joins contact id and directory connector with '@', for example
                // "4711@dirA". searchById() splits this same format, so an id from a result can be
                // fed back as a search by id.
                String id = inc.getId().getContactId() + "@" + inc.getId().getDirectoryConnector();
                // The same contact can come back more than once, for example from the given-name
                // and last-name passes of searchByName(). Only its first occurrence is kept.
                if (idSet.contains(id)) {
                    logger.info("search(): id already added (" + id + ")");
                    continue;
                }
                idSet.add(id);
                
                UCContactEntry ce = new UCContactEntry();
                ce.setName(inc.getDisplayName());
                ce.setId(id);
                
                for (EmailDTO ee : inc.getEmailList()) {
                    UCCommunicationEntry coe = new UCCommunicationEntry();
                    coe.setName(ee.getName());
                    coe.setValue(ee.getValue());
                    ce.getEmails().add(coe);
                }
                for (PhoneDTO pe : inc.getPhoneList()) {
                    UCCommunicationEntry coe = new UCCommunicationEntry();
                    String name = pe.getName();
                    // A phone entry without a label uses its number as its display name. For
                    // example, an entry with name "" and value "+4930123" is shown as "+4930123".
                    if (name.length() == 0) {
                        name = pe.getValue();
                    }
                    coe.setName(name);
                    coe.setValue(pe.getValue());
                    ce.getPhones().add(coe);
                }
                
                // Presence is looked up one contact at a time, only for contacts linked to a
                // system identity. Each lookup is a separate call made outside the lock, and a
                // failure shows as status -1.
                String cu = inc.getSymIdentityOfContact();
                if (cu != null) {
                    ce.setStatus(getPresenceStatus(cu));
                }
                resp.getResult().add(ce);
            }
        }
        // Counted after de-duplication, so this can be lower than the number of raw hits from the
        // back end.
        resp.setNumberOfResults(resp.getResult().size());
        return resp;
    }
    
    /**
     * search by number.
     * @param req UCSearchRequest
     * @return list of contacts, can be empty (null if error)
     */
    private List<BasicContactDTO> searchByNumber(UCSearchRequest req) {
        try {
            FindContactByNumberRequest findContactByNumberRequest = new FindContactByNumberRequest();
            
            PhoneDTO pdto = new PhoneDTO();
            // The input is placed in the normalized-number field, so the matching is done on the
            // server's normalized form.
            pdto.setNormalizedValue(req.getSearchInput());
            
            findContactByNumberRequest.setPhoneNumber(pdto);
            // The back end is asked for at most 5 matches here, while search() compares against
            // the configured maximum.
            findContactByNumberRequest.setMaxResults(5);
            
            if ("private".equals(req.getAddressBook())) {
                findContactByNumberRequest.setConnectionParameter(getPrivateDirectories());
            } else {
                findContactByNumberRequest.setConnectionParameter(getGlobalDirectories());
            }

            FindContactByNumberReply findContactByNumberReply = contactserviceServicePT.
                findContactByNumber(findContactByNumberRequest);

            return findContactByNumberReply.getContactList();
        } catch (Exception e) {
            logger.warn("searchByNumber(): Exception: ", e);
            return null;
        }
    }

    /**
     * Builds the first request for searchByName_: a given-name query with at most 5 results,
     * limited to the private or global directories chosen by the address-book value.
     */
    private FindContactByNameRequest sbnCreate(UCSearchRequest req) {
        FindContactByNameRequest findContactByNameRequest = new FindContactByNameRequest();

        findContactByNameRequest.setGivenName(req.getSearchInput());
        findContactByNameRequest.setMaxResults(5);
        
        if ("private".equals(req.getAddressBook())) {
            findContactByNameRequest.setConnectionParameter(getPrivateDirectories());
        } else {
            findContactByNameRequest.setConnectionParameter(getGlobalDirectories());
        }
        return findContactByNameRequest;
    }
    
    /**
     * Runs one name query and appends its hits. Any exception is logged and swallowed, so the
     * later passes still run and the caller gets partial results.
     */
    private void sbnRun(LinkedList<BasicContactDTO> allResults, FindContactByNameRequest findContactByNameRequest) {
        try {
            FindContactByNameReply findContactByNameReply = contactserviceServicePT.
                findContactByName(findContactByNameRequest);
            allResults.addAll(findContactByNameReply.getContactList());
        } catch (Exception e) {
            logger.warn("sbnRun(): Exception: ", e);
        }
    }
    
    /**
     * Switches the same request object from given name to last name. The given name is cleared so
     * the two criteria are not combined.
     */
    private void sbnSetLastName(FindContactByNameRequest findContactByNameRequest, UCSearchRequest req) {
        findContactByNameRequest.setGivenName(null);
        findContactByNameRequest.setLastName(req.getSearchInput());
    }
    
    /**
     * Clears the last name set by sbnSetLastName(), so this must follow it. Otherwise the given
     * name from sbnCreate() would still be set.
     */
    private void sbnSetMiddleName(FindContactByNameRequest findContactByNameRequest, UCSearchRequest req) {
        findContactByNameRequest.setLastName(null);
        findContactByNameRequest.setMiddleName(req.getSearchInput());
    }
    
    /**
     * Runs three passes (given name, last name, then middle name), each reusing and rewriting the
     * same request. Unlike searchByName(), a failing pass does not make the result null.
     */
    private List<BasicContactDTO> searchByName_(UCSearchRequest req) {
        LinkedList<BasicContactDTO> allResults = new LinkedList<BasicContactDTO>();

        FindContactByNameRequest findContactByNameRequest = sbnCreate(req);
        sbnRun(allResults, findContactByNameRequest);
        
        sbnSetLastName(findContactByNameRequest, req);
        sbnRun(allResults, findContactByNameRequest);

        sbnSetMiddleName(findContactByNameRequest, req);
        sbnRun(allResults, findContactByNameRequest);

        return allResults;
    }

    
    /**
     * search by name.
     * @param req UCSearchRequest
     * @return list of contacts, can be empty (null if error)
     */
    private List<BasicContactDTO> searchByName(UCSearchRequest req) {
        try {
            LinkedList<BasicContactDTO> allResults = new LinkedList<BasicContactDTO>();
            FindContactByNameRequest findContactByNameRequest = new FindContactByNameRequest();
            findContactByNameRequest.setGivenName(req.getSearchInput());
            // Unlike the other finders, this asks the back end for up to the configured maximum,
            // so search() can still see a result list of that size.
            findContactByNameRequest.setMaxResults(XciConfig.getInstance().getUCSearchMaxResults());
            
            // The directories are fetched once and kept in the request for both passes.
            if ("private".equals(req.getAddressBook())) {
                findContactByNameRequest.setConnectionParameter(getPrivateDirectories());
            } else {
                findContactByNameRequest.setConnectionParameter(getGlobalDirectories());
            }

            FindContactByNameReply findContactByNameReply = contactserviceServicePT.
                findContactByName(findContactByNameRequest);
            allResults.addAll(findContactByNameReply.getContactList());
            
            // The request is reused for the last-name pass, with the given name cleared so the
            // query matches on the last name alone. Hits from both passes are appended, and
            // duplicates are removed later in search().
            findContactByNameRequest.setGivenName(null);
            findContactByNameRequest.setLastName(req.getSearchInput());
            
            findContactByNameReply = contactserviceServicePT.
            findContactByName(findContactByNameRequest);
            allResults.addAll(findContactByNameReply.getContactList());
            
            return allResults;
        } catch (Exception e) {
            logger.warn("searchByName(): Exception: ", e);
            return null;
        }
    }

    /**
     * search by ID.
     * @param req UCSearchRequest
     * @return list of contacts, can be empty (null if error)
     */
    private List<BasicContactDTO> searchById(UCSearchRequest req) {
        try {
            FindContactByIdRequest findContactByIdRequest = new FindContactByIdRequest();
            if (req.getSearchInput() == null) {
                logger.warn("searchById(): missing search string.");
                return null;
            }
            // Splitting with a limit of 3 lets the length check reject inputs with more than one
            // '@'. For example, "4711@dirA" gives two parts and is accepted, "4711" gives one and
            // "a@b@c" gives three, and both of those are rejected.
            String[] splitId = req.getSearchInput().split("@", 3);
            if (splitId.length != 2) {
                logger.warn("searchById(): invalid input: '" + req.getSearchInput() + "'");
                return null;
            }
            
            // The two parts map back to the fields that search() joined to build the id.
            ContactId cid = new ContactId();
            cid.setContactId(splitId[0]);
            cid.setDirectoryConnector(splitId[1]);
            
            findContactByIdRequest.setId(cid);
            findContactByIdRequest.setMaxResults(5);

            if ("private".equals(req.getAddressBook())) {
                findContactByIdRequest.setConnectionParameter(getPrivateDirectories());
            } else {
                findContactByIdRequest.setConnectionParameter(getGlobalDirectories());
            }

            FindContactByIdReply findContactByIdReply = contactserviceServicePT.
                findContactById(findContactByIdRequest);
    
            return findContactByIdReply.getContactList();
        } catch (Exception e) {
            logger.warn("searchById(): Exception: ", e);
            return null;
        }
    }
    
    /**
     * get the presence status of the given user.
     * @param user user to query
     * @return presence status, -1 on error
     */
    public int getPresenceStatus(String user) {
        // As in search(), this returns -1 until a login has built the presence service.
        if (presenceService == null) {
            logger.fatal("getPresenceStatus(): service is not available for user '" + getUsername() + "'.");
            return -1;
        }

        if (!connect()) return -1;

        try {
            GetUserPresenceStatusRequest getUserPresenceStatusRequest;
            getUserPresenceStatusRequest = new GetUserPresenceStatusRequest();
            // The query is made as this user (the subscriber) about the given user (the
            // presentity).
            getUserPresenceStatusRequest.setSubscriber(getUsername());
            getUserPresenceStatusRequest.getPresentities().add(user);

            GetUserPresenceStatusReply getUserPresenceStatusReply = presenceServicePT.
                getUserPresenceStatus(getUserPresenceStatusRequest);

            // Only one presentity was asked for, so only the first entry is used. Extra entries
            // are just logged, and an empty list is treated like an error.
            List<PresenceUserStatusDTO> result = getUserPresenceStatusReply.getUserPresenceStatusList();
            int rs = result.size();
            if (rs < 1) {
                logger.error("getPresenceStatus(): can't find user '" + user + "'");
                return -1;
            }
            if (rs > 1) {
                logger.warn("getPresenceStatus(): more than 1 presence for '" + user + "' (" + rs + ")");
            }
            return result.get(0).getUserStatus();
        } catch (Exception e) {
            // The exception is logged and control falls through to the -1 below.
            logger.warn("getPresenceStatus(): Exception: ", e);
       }
       return -1;
    }
    
    /**
     * handle an {@link XciMessage} sent to this module.
     * @param message the xci message to handle
     */
    public void handleXciMessage_(final XciMessage message) {
        if (logger.isDebugEnabled()) {
            logger.debug("User.handleXciMessage(): " + message.toString());
        }
        // Only XML messages are handled. Other message types are logged and dropped without a
        // reply.
        if (message.getMessageType() != XciMessage.messageType.XCI_XML_MESSAGE) {
            logger.warn("Invalid message for UC User '" + username + "': "
                + message.toString());
            return;
        }
        
        XciXmlMessage m = (XciXmlMessage)message;
        
        switch (m.getType()) {
        case XML_MSG_GET_DEVICE_LIST_REQUEST:
            try {
                // The result of connect() is not checked here. getDeviceList() and
                // setPreferredDevice() call connect() again themselves.
                connect();
                UCGetDeviceListResponse resp = new UCGetDeviceListResponse();
                resp.getUcDeviceList().addAll(getDeviceList());
                XciMessagable replyTo = m.getReplyTo();
                // Without a reply target the work is still done, but nothing is sent back.
                if (replyTo != null) {
                    replyTo.handleXciMessage(new XciXmlMessage(
                        XciXmlMessage.XmlMessageType.XML_MSG_GET_DEVICE_LIST_RESPONSE, resp));
                }
            } catch (Exception e) {
                logger.error("Error while getting the device list for user '"
                    + username + "'", e);
            }
            break;
        case XML_MSG_SET_PREFERRED_DEVICE_REQUEST:
            try {
                connect();
                // The payload is cast to the request type that matches this message type.
                UCSetPreferredDeviceRequest o = (UCSetPreferredDeviceRequest)m.getXmlMessage();
                boolean done = setPreferredDevice(o.getPrefDevice(), o.getLineType());
                
                StatusResponse usr = new StatusResponse();
                // The boolean result is turned into the "ok" or "nok" acknowledgement value of the
                // status response.
                usr.setAck(ResponseType.fromValue(done ? "ok" : "nok"));
                
                XciMessagable replyTo = m.getReplyTo();
                if (replyTo != null) {
                    XciXmlMessage um = new XciXmlMessage(
                        XciXmlMessage.XmlMessageType.XML_MSG_STATUS_RESPONSE,
                        usr);
                    replyTo.handleXciMessage(um);
                }
            } catch (Exception e) {
                logger.error("Error while setting presence status for user '"
                    + username + "'", e);
            }
            break;
        default:
            logger.warn("Unhandled message for UC User '" + username + "': "
                + message.toString());
        }
    }
    
    private void notifyTray_nemkell(UCNotificationType status, String message) {
        // The tray is found through the device registry using the admin device's canonical id.
        // With no registered device, the method only logs.
        Device d = DeviceRegistry.getInstance().getByCanonical(deviceCan);
        if (d == null) {
            logger.info("notifyTray(): no tray for device: " + deviceCan);
            return;
        }
        
        UCLoginStatusNotificationRequest st = new UCLoginStatusNotificationRequest();
        st.setStatus(status);
        // The error text is optional. With null it is left unset and only the status is sent.
        if (message != null) st.setErrorMessage(message);
        XciController.getTrayHandler().sendLoginStatus(d, st);
    }
}
