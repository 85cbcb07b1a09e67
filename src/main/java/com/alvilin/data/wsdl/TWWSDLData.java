/*
 * Holds what was gathered from a WSDL: a list of services, the target namespace, XSD type
 * descriptions keyed by QName, an XSCD flag and a namespace context map. Callers fill it through
 * addService and addXSDType. getServiceByName finds a service, and toXMLElement renders the whole
 * model as one JDOM tree through each child's own toXMLElement. The getters hand out the live list
 * and map, so changes made through them alter this object.
 */
package com.alvilin.data.wsdl;

import com.alvilin.core.XMLUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.jdom.Element;

public class TWWSDLData implements Serializable {
    private static final long serialVersionUID = 8404057138475669682L;

    private List<TWServiceData> services = new ArrayList<TWServiceData>();
    private String targetNamespace;
    private Map<QName, TWTypeData> xsdTypes = new HashMap<QName, TWTypeData>();
    private boolean xscdEnabled;
    private Map<String, String> namespaceContext;

    public TWWSDLData() {
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public List<TWServiceData> getServices() {
        return services;
    }

    public void addService(TWServiceData service) {
        services.add(service);
    }

    /**
     * Takes two passes and returns the first match in list order. The first pass needs full QName
     * equality, both namespace and local part. The second pass compares local parts only, so
     * looking up {urn:a}Svc when only {urn:b}Svc is present still returns it. serviceName must not
     * be null, and by the second pass every service must have a non-null name. The method returns
     * null when neither pass matches.
     */
    public TWServiceData getServiceByName(QName serviceName) {
        for (int i = 0; i < services.size(); i++) {
            final TWServiceData current = services.get(i);
            if (serviceName.equals(current.getName())) {
                return current;
            }
        }
        // no exact match: fall back to comparing local parts only
        for (int i = 0; i < services.size(); i++) {
            final TWServiceData current = services.get(i);
            if (serviceName.getLocalPart().equals(current.getName().getLocalPart())) {
                return current;
            }
        }
        return null;
    }

    public Element toXMLElement() {
        // Service elements come first, in list order, and type elements follow. The types follow
        // HashMap iteration order, so their order is not the order in which they were added.
        Element result = new Element(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
        if (targetNamespace != null)
            result.setAttribute("targetNamespace", targetNamespace);
        if (services != null) {
            final Iterator<TWServiceData> iter = services.iterator();
            while (iter.hasNext()) {
                TWServiceData current = iter.next();
                result.addContent(current.toXMLElement());
            }
        }
        if (xsdTypes != null) {
            final Iterator<TWTypeData> iter = xsdTypes.values().iterator();
            while (iter.hasNext()) {
                TWTypeData current = iter.next();
                result.addContent(current.toXMLElement());
            }
        }
        return result;
    }

    public String toString() {
        return XMLUtilities.getXMLAsString(toXMLElement(), true, true, false);
    }

    public TWTypeData getXSDType(QName typeName) {
        return xsdTypes.get(typeName);
    }

    public Map<QName, TWTypeData> getXSDTypes() {
        return xsdTypes;
    }

    public Collection<TWTypeData> getXSDTypesValues() {
        return xsdTypes.values();
    }

    /**
     * put replaces any type already stored under the same QName. The key is stored as given and is
     * not checked against the type data.
     */
    public void addXSDType(QName typeName, TWTypeData typeData) {
        xsdTypes.put(typeName, typeData);
    }

    public boolean isXSCDEnabled() {
        return xscdEnabled;
    }

    public void setXSCDEnabled(boolean xscdEnabled) {
        this.xscdEnabled = xscdEnabled;
    }

    public Map<String, String> getNamespaceContext() {
        return namespaceContext;
    }

    public void setNamespaceContext(Map<String, String> namespaceBindings) {
        this.namespaceContext = namespaceBindings;
    }
}
