package com.gartaro.office.sharepoint.collaborationservice;

import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.soap.SOAPConstants;

/**
 * Axis client stub of the collaboration service's SOAP 1.2 port: the same operations as the
 * SOAP 1.1 stub, sent as SOAP 1.2 messages.
 */
public class LombardiCollaborationServiceSoap12Stub extends LombardiCollaborationServiceSoapStub {

    public LombardiCollaborationServiceSoap12Stub() throws AxisFault {
        // A null service makes the superclass create a default Axis service.
        this(null);
    }

    public LombardiCollaborationServiceSoap12Stub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service);
    }

    public LombardiCollaborationServiceSoap12Stub(javax.xml.rpc.Service service) throws AxisFault {
        super(service);
    }

    /**
     * The only difference from the parent stub: invoke sends every operation with SOAP 1.2
     * constants.
     */
    @Override
    protected SOAPConstants getSOAPVersion() {
        return SOAPConstants.SOAP12_CONSTANTS;
    }
}
