/*
 * Axis service locator for the collaboration service. For each of its two ports, Soap12 and Soap,
 * it keeps a mutable endpoint address and a WSDD port name, and it builds stub proxies from them.
 * The no-argument port getters parse the stored address into a URL and delegate to the URL
 * overloads. Those overloads construct the stub bound to this locator and set its port name.
 * setEndpointAddress and the per-port setters change the stored addresses, which affects only
 * stubs created afterwards.
 */
package com.gartaro.office.sharepoint.collaborationservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

@SuppressWarnings("serial")
public class LombardiCollaborationServiceLocator extends Service implements LombardiCollaborationService {

    public LombardiCollaborationServiceLocator() {
    }


    /**
     * Passes the Axis engine configuration to the base Service.
     */
    public LombardiCollaborationServiceLocator(EngineConfiguration config) {
        super(config);
    }

    /**
     * Builds the base Service from a WSDL location and a service QName.
     */
    public LombardiCollaborationServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for LombardiCollaborationServiceSoap12
    private String LombardiCollaborationServiceSoap12_address = "http://collab-host.example/LombardiCollaborationService.asmx";

    /**
     * Reflects any address set through setLombardiCollaborationServiceSoap12EndpointAddress or
     * setEndpointAddress.
     */
    public String getLombardiCollaborationServiceSoap12Address() {
        return LombardiCollaborationServiceSoap12_address;
    }

    // The WSDD service name defaults to the port name.
    private String LombardiCollaborationServiceSoap12WSDDServiceName = "LombardiCollaborationServiceSoap12";

    public String getLombardiCollaborationServiceSoap12WSDDServiceName() {
        return LombardiCollaborationServiceSoap12WSDDServiceName;
    }

    /**
     * The new name is applied only to Soap12 stubs created after this call.
     */
    public void setLombardiCollaborationServiceSoap12WSDDServiceName(String name) {
        LombardiCollaborationServiceSoap12WSDDServiceName = name;
    }

    public LombardiCollaborationServiceSoap getLombardiCollaborationServiceSoap12() throws ServiceException {
       URL endpoint;
        try {
            // A malformed stored address surfaces here as a ServiceException that wraps the
            // MalformedURLException.
            endpoint = new URL(LombardiCollaborationServiceSoap12_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getLombardiCollaborationServiceSoap12(endpoint);
    }

    public LombardiCollaborationServiceSoap getLombardiCollaborationServiceSoap12(URL portAddress) throws ServiceException {
        try {
            LombardiCollaborationServiceSoap12Stub _stub = new LombardiCollaborationServiceSoap12Stub(portAddress, this);
            _stub.setPortName(getLombardiCollaborationServiceSoap12WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            // If the stub cannot be built, callers receive null instead of an exception, so the
            // result must be checked.
            return null;
        }
    }

    /**
     * The address is stored unparsed; an invalid value is detected only when a stub is next
     * requested.
     */
    public void setLombardiCollaborationServiceSoap12EndpointAddress(String address) {
        LombardiCollaborationServiceSoap12_address = address;
    }


    // Use to get a proxy class for LombardiCollaborationServiceSoap
    private String LombardiCollaborationServiceSoap_address = "http://collab-host.example/LombardiCollaborationService.asmx";

    public String getLombardiCollaborationServiceSoapAddress() {
        return LombardiCollaborationServiceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String LombardiCollaborationServiceSoapWSDDServiceName = "LombardiCollaborationServiceSoap";

    public String getLombardiCollaborationServiceSoapWSDDServiceName() {
        return LombardiCollaborationServiceSoapWSDDServiceName;
    }

    public void setLombardiCollaborationServiceSoapWSDDServiceName(String name) {
        LombardiCollaborationServiceSoapWSDDServiceName = name;
    }

    public LombardiCollaborationServiceSoap getLombardiCollaborationServiceSoap() throws ServiceException {
       URL endpoint;
        try {
            // A malformed stored address becomes a ServiceException, as for the Soap12 port.
            endpoint = new URL(LombardiCollaborationServiceSoap_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getLombardiCollaborationServiceSoap(endpoint);
    }

    public LombardiCollaborationServiceSoap getLombardiCollaborationServiceSoap(URL portAddress) throws ServiceException {
        try {
            LombardiCollaborationServiceSoapStub _stub = new LombardiCollaborationServiceSoapStub(portAddress, this);
            _stub.setPortName(getLombardiCollaborationServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            // Stub construction failure yields null here as well.
            return null;
        }
    }

    public void setLombardiCollaborationServiceSoapEndpointAddress(String address) {
        LombardiCollaborationServiceSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        // Unlike the named getters, any failure here, including a bad address or stub construction
        // error, is rethrown as a ServiceException.
        try {
            // The test passes when the given interface is LombardiCollaborationServiceSoap or a
            // subtype of it; in that case a Soap12 stub at the current Soap12 address is returned.
            if (LombardiCollaborationServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                LombardiCollaborationServiceSoap12Stub _stub = new LombardiCollaborationServiceSoap12Stub(new URL(LombardiCollaborationServiceSoap12_address), this);
                _stub.setPortName(getLombardiCollaborationServiceSoap12WSDDServiceName());
                return _stub;
            }
            if (LombardiCollaborationServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                LombardiCollaborationServiceSoapStub _stub = new LombardiCollaborationServiceSoapStub(new URL(LombardiCollaborationServiceSoap_address), this);
                _stub.setPortName(getLombardiCollaborationServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        // Reached when the interface is not LombardiCollaborationServiceSoap or a subtype of it.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given port name, get the stub implementation; falls back to
     * lookup by interface for unknown port names.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // With no port name, the lookup relies on the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of portName does not affect which port
        // is chosen.
        if ("LombardiCollaborationServiceSoap12".equals(inputPortName)) {
            return getLombardiCollaborationServiceSoap12();
        }
        else if ("LombardiCollaborationServiceSoap".equals(inputPortName)) {
            return getLombardiCollaborationServiceSoap();
        }
        else  {
            // For an unknown local part, the stub comes from the interface lookup and is then
            // labelled with the caller's QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        // A new QName is built on every call.
        return new QName("http://office.gartaro.com/sharepoint/collaborationservice/", "LombardiCollaborationService");
    }

    /**
     * Set of this service's port QNames, built on the first getPorts call.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        // Filled once; later calls return an iterator over the same two entries.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://office.gartaro.com/sharepoint/collaborationservice/", "LombardiCollaborationServiceSoap12"));
            ports.add(new QName("http://office.gartaro.com/sharepoint/collaborationservice/", "LombardiCollaborationServiceSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

// Port names must match exactly, including case; anything else throws.
if ("LombardiCollaborationServiceSoap12".equals(portName)) {
            setLombardiCollaborationServiceSoap12EndpointAddress(address);
        }
        else
if ("LombardiCollaborationServiceSoap".equals(portName)) {
            setLombardiCollaborationServiceSoapEndpointAddress(address);
        }

        else
        { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Only the local part of the QName is used to choose the port.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
