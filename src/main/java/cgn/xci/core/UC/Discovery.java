package cgn.xci.core.UC;

import cgn.xci.core.XciController.XciConfig;

import com.siemens.symphonia.clientproxy.RemoteDiscoveryPortType;
import com.siemens.symphonia.clientproxy.RemoteDiscoveryService;
import com.siemens.symphonia.clientproxy.ServiceDiscoveryReply2;
import com.siemens.symphonia.clientproxy.ServiceDiscoveryRequest2;
import com.siemens.symphonia.runtimebase.ServiceConnectorURI2;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;

import org.apache.log4j.Logger;

/**
 * The Discovery class handle the discovery process for connecting into the
 * Universal Connect. It will be used by other classes to have an appropriate
 * interface to connect to the UC.
 * 
 */
public class Discovery {
    
	private static final Logger logger = Logger.getLogger(Discovery.class);
	
    private RemoteDiscoveryPortType discoveryPortType;
    /**
     * Unseeded, so the connector chosen among equal candidates varies between runs.
     */
    private Random rnd = new Random();

    public Discovery() {
        // The constructor relies on getService returning a service; if getService returns null,
        // this cast succeeds but the next call throws.
        RemoteDiscoveryService discoveryService = (RemoteDiscoveryService) getService(RemoteDiscoveryService.class);
        discoveryPortType = discoveryService.getRemoteDiscoveryPort();
        BindingProvider bind = (BindingProvider) discoveryPortType;
        Map<String, Object> reqCtx = bind.getRequestContext();
        String endpointAddress = (String) reqCtx.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
        XciConfig xciConfig = XciConfig.getInstance();
        
        endpointAddress = endpointAddress.replace(xciConfig.getUCDefaultURL(), xciConfig.getUCProtocolName() + "://" + xciConfig.getUCServerName() + ":" + xciConfig.getUCProtocolPort() + "/");
        logger.debug("Set endpoint address of discovery to: " + endpointAddress);
        
        reqCtx.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointAddress);
        // Property key of the JDK-internal JAX-WS runtime; the value is an Integer in
        // milliseconds.
        reqCtx.put("com.sun.xml.internal.ws.request.timeout", ConnectionManager.DEFAULT_REQUEST_TIMEOUT);
    }

    /**
     * Return the service for the given webservice client classname object
     * 
     * @param cls , classObject
     * @return Service , the webservice client
     */
    public final Service getService(Class cls) {
        // Unchecked assignment: cls must be a generated Service subclass carrying
        // @WebServiceClient, otherwise annotation is null and the next line throws.
        Class<Service> serviceClass = cls;
        WebServiceClient annotation = serviceClass.getAnnotation(WebServiceClient.class);
        // The filename is the part after the last '/', e.g. "file:/x/y/Svc.wsdl" gives "Svc.wsdl";
        // with no '/' the whole string is used.
        String wsdlLocStr = annotation.wsdlLocation();

        // get filename only
        String wsdlFilename = wsdlLocStr.substring(wsdlLocStr.lastIndexOf('/') + 1);

        String serviceName = annotation.name();
        String serviceNamespace = annotation.targetNamespace();

        // Looked up at the classpath root through the thread's context class loader; null when not
        // found.
        URL wsdlLocUrl = getURLFromClasspath(wsdlFilename);
        

        Service service = null;
        // No local WSDL, so the no-arg constructor uses the location compiled into the generated
        // class.
        if (wsdlLocUrl == null) {
            try {
                logger.debug("Create the service with the default path for the WSDL: " + wsdlLocStr);

                service = serviceClass.newInstance();
            } catch (Exception e) {
                logger.warn("Cannot create instance of the service(1)", e);

            }
        } else {
            try {
                logger.debug("Create the service with WSDL " + wsdlLocUrl);

                QName serviceQName = new QName(serviceNamespace, serviceName);
                // Looks up a public (URL, QName) constructor by exact parameter classes, which
                // generated service classes provide.
                Constructor<Service> constructor = serviceClass.getConstructor(wsdlLocUrl.getClass(), 
                		serviceQName.getClass());
                service = constructor.newInstance(wsdlLocUrl, serviceQName);
            } catch (Exception e) {
                logger.warn("Cannot create instance of the service(2)", e);
            }
        }
        // Null when either creation path failed; each failure is only logged as a warning.
        return service;
    }
    
    

    /**
     * This method searches for the service 
     * 
     * @param provider
     * @param searchFilter
     * @return boolean
     */
    public boolean discoverSvc(BindingProvider provider, String searchFilter) {
        // Returns true only when a connector was found and the provider's endpoint was rewritten;
        // false leaves the endpoint unchanged.
        boolean result = false;
        try {
            Map<String, Object> reqCtx = provider.getRequestContext();
            String endpointAddress = (String) reqCtx.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
            // Assumes the endpoint still starts with the default URL, e.g. D + "com/x/Foo" gives
            // the interface name "com.x.Foo".
            String interfaceName = endpointAddress.replace(XciConfig.getInstance().getUCDefaultURL(), "").replace('/', '.');
            if (logger.isDebugEnabled()) {
                logger.debug("send discovery request for service interface: " + interfaceName);
            }
            ServiceDiscoveryRequest2 serviceDiscoveryRequest = new ServiceDiscoveryRequest2();
            serviceDiscoveryRequest.setInterfaceName(interfaceName);
            serviceDiscoveryRequest.setProtocol(XciConfig.getInstance().getUCProtocolName());
            // set search filter
            serviceDiscoveryRequest.setSearchFilter(searchFilter);

            // Sent over the shared discovery port whose endpoint the constructor redirected.
            ServiceDiscoveryReply2 serviceDiscoveryReply = discoveryPortType.discoverService2(serviceDiscoveryRequest);

            printServiceDiscoveryReply(serviceDiscoveryReply);

            // An empty reply means no matching service; the provider is left unchanged.
            if (serviceDiscoveryReply.getServices().isEmpty()) {
                result = false;
            } else {

                // randomly choose a service
                int index = rnd.nextInt(serviceDiscoveryReply.getServices().size());

                // nextInt(size) gives an index in [0, size), e.g. 0, 1 or 2 for three services,
                // each equally likely.
                ServiceConnectorURI2 serviceConnectorUri = serviceDiscoveryReply.getServices().get(index);

                String selectedServiceUri = serviceConnectorUri.getConnectorURI() + "/"
                        + serviceConnectorUri.getServiceInterface().replace('.', '/') + "?GUID=" + serviceConnectorUri.getGuid();

                if (logger.isDebugEnabled()) {
                    logger.debug("Set endpoint address of " + provider.getClass().getSimpleName() + " to: " + selectedServiceUri);
                }
                reqCtx.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, selectedServiceUri);
                // The selected port gets the same request timeout as the discovery port.
                reqCtx.put("com.sun.xml.internal.ws.request.timeout", ConnectionManager.DEFAULT_REQUEST_TIMEOUT);
                result = true;
            }
        } catch (Exception e) {
            // Any failure, such as a network error or a malformed reply, is reported as false
            // rather than thrown.
            logger.warn("Exception while discovering a service: ", e);
            result = false;
        }
        return result;
    }

    /**
     * The list is walked and the text built only when debug logging is on.
     */
    private void printServiceDiscoveryReply(ServiceDiscoveryReply2 serviceDiscoveryReply2) {
        if (logger.isDebugEnabled()) {

            if (serviceDiscoveryReply2.getServices().isEmpty()) {
                logger.debug("No service found.");
            } else {
                StringBuilder urls = new StringBuilder("Found " + serviceDiscoveryReply2.getServices().size() + " service(s):\n");
                for (ServiceConnectorURI2 serviceUri : serviceDiscoveryReply2.getServices()) {
                    urls.append("\tconnector uri = " + serviceUri.getConnectorURI() + ", interface = " + serviceUri.getServiceInterface() + ", guid = " + serviceUri.getGuid() + "\n");
                }
                logger.debug(urls.toString());
            }
        }
    }
    
    
    /**
     * Returns null for a null path or a resource the class loader cannot find.
     */
    private static URL getURLFromClasspath(final String filePath) {
    	URL result = null;
    	if (filePath != null) {
    		ClassLoader loader = Thread.currentThread().getContextClassLoader();
    		result = loader.getResource(filePath);
    	}
        return result;
    }
    
}
