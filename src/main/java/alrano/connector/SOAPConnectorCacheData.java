/*
 * Holds one parsed WSDL document together with the service, port and operation metadata it
 * resolves for a given set of names. All fields are final and set in the constructor, so an
 * instance never changes once built. validate tells whether the instance was built for the same
 * WSDL URL and the same three names, so a caller can decide whether to reuse it.
 */
package alrano.connector;

import com.alvilin.data.wsdl.TWOperationData;
import com.alvilin.data.wsdl.TWPortData;
import com.alvilin.data.wsdl.TWServiceData;
import com.alvilin.server.eai.soap.wsdl.TWWSDLMetaDataContext;

import java.net.URL;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.axis.wsdl.gen.Parser;

class SOAPConnectorCacheData {
    
    /**
     * These four values identify the instance and are exactly what validate compares.
     */
    private final URL wsdlURL;
    private final QName serviceName;
    private final QName portName;
    private final QName operationName;    
    
    private final Parser parser;
    private final Definition definition;
    private final TWWSDLMetaDataContext wsdlMetaDataContext;
    private final TWServiceData serviceData;
    private final TWPortData portData;
    private final TWOperationData operationData;

    public SOAPConnectorCacheData(
            URL wsdlURL, 
            QName serviceName, 
            QName portName, 
            QName operationName, 
            Parser parser, 
            Definition definition,
            TWWSDLMetaDataContext wsdlMetaDataContext) {
        this.wsdlURL = wsdlURL;
        this.serviceName = serviceName;
        this.portName = portName;
        this.operationName = operationName;

        this.parser = parser;
        this.definition = definition;
        this.wsdlMetaDataContext = wsdlMetaDataContext;
        // Each lookup uses the result of the one before, so the service is resolved first, then
        // the port within it, then the operation within the port; this is done once here instead
        // of on every access.
        this.serviceData = wsdlMetaDataContext.getWSDLMetaData().getServiceByName(serviceName);
        this.portData = serviceData.getPortByName(portName);
        this.operationData = portData.getOperationByName(operationName);
    }

    public URL getWsdlURL() {
        return wsdlURL;
    }

    public QName getServiceName() {
        return serviceName;
    }

    public QName getPortName() {
        return portName;
    }

    public QName getOperationName() {
        return operationName;
    }

    public Parser getParser() {
        return parser;
    }

    public Definition getDefinition() {
        return definition;
    }

    public TWWSDLMetaDataContext getWSDLMetaDataContext() {
        return wsdlMetaDataContext;
    }

    public TWServiceData getServiceData() {
        return serviceData;
    }

    public TWPortData getPortData() {
        return portData;
    }

    public TWOperationData getOperationData() {
        return operationData;
    }
    
    /**
     * The stored values must be non-null, or this throws NullPointerException; a null argument
     * simply gives false. URL.equals may resolve host names, so a check can wait on a name lookup.
     */
    public boolean validate(URL wsdlURL, QName serviceName, QName portName, QName operationName) {
        return this.wsdlURL.equals(wsdlURL) &&
                this.serviceName.equals(serviceName) &&
                this.portName.equals(portName) &&
                this.operationName.equals(operationName);
    }
}
