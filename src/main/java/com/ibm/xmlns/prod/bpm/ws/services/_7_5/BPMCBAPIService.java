/*
 * JAX-WS client for the callback service. A static initializer resolves BPMCB.wsdl beside this
 * class for the no-argument constructor, while the two-argument constructor takes an explicit WSDL
 * URL and service name. Either getter returns a proxy implementing BPMCBAPIPortType for the SOAP
 * port, optionally configured with features.
 */
package com.ibm.xmlns.prod.bpm.ws.services._7_5;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "BPMCBAPIService", wsdlLocation = "BPMCB.wsdl", targetNamespace = "http://www.ibm.com/xmlns/prod/bpm/ws/services/7.5.1")
public class BPMCBAPIService
    extends Service
{

    private final static URL BPMCBAPISERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(com.ibm.xmlns.prod.bpm.ws.services._7_5.BPMCBAPIService.class.getName());

    static {
        // If getResource(".") returns null, the relative spec has no protocol and new URL throws
        // MalformedURLException, leaving url null for the no-argument constructor.
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = com.ibm.xmlns.prod.bpm.ws.services._7_5.BPMCBAPIService.class.getResource(".");
            // Resolves against this class's package directory, so the WSDL must sit beside the
            // class.
            url = new URL(baseUrl, "BPMCB.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'BPMCB.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // Assigned once after the try so the final field is set on both the success and the
        // failure path.
        BPMCBAPISERVICE_WSDL_LOCATION = url;
    }

    /**
     * The constructor replyTo uses, with its own WSDL URL and the matching service QName.
     */
    public BPMCBAPIService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public BPMCBAPIService() {
        super(BPMCBAPISERVICE_WSDL_LOCATION, new QName("http://www.ibm.com/xmlns/prod/bpm/ws/services/7.5.1", "BPMCBAPIService"));
    }

    /**
     * 
     * @return
     *     returns BPMCBAPIPortType
     */
    @WebEndpoint(name = "BPMCBAPISoapPort")
    public BPMCBAPIPortType getBPMCBAPISoapPort() {
        // The port QName must match a port in the loaded WSDL, and each call returns a new proxy.
        return super.getPort(new QName("http://www.ibm.com/xmlns/prod/bpm/ws/services/7.5.1", "BPMCBAPISoapPort"), BPMCBAPIPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns BPMCBAPIPortType
     */
    @WebEndpoint(name = "BPMCBAPISoapPort")
    public BPMCBAPIPortType getBPMCBAPISoapPort(WebServiceFeature... features) {
        // Features not given keep their default values on the returned proxy.
        return super.getPort(new QName("http://www.ibm.com/xmlns/prod/bpm/ws/services/7.5.1", "BPMCBAPISoapPort"), BPMCBAPIPortType.class, features);
    }

}
