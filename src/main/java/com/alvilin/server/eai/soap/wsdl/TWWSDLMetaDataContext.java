package com.alvilin.server.eai.soap.wsdl;

import com.alvilin.data.wsdl.TWTypeData;
import com.alvilin.data.wsdl.TWWSDLData;

import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.xs.XSModel;

/**
 * The model of a WSDL a SOAP connector works with: the schema model of its types and the WSDL
 * data built from it, with the types also found by their XSC reference.
 */
public class TWWSDLMetaDataContext {

    private final XSModel xsModel;
    private final TWWSDLData wsdlData;
    /**
     * Filled on the first lookup and kept. Types added to the WSDL data afterwards are not seen.
     */
    private Map<String, TWTypeData> typesByXSCRef;

    public TWWSDLMetaDataContext(XSModel xsModel, TWWSDLData wsdlData) {
        this.xsModel = xsModel;
        this.wsdlData = wsdlData;
    }

    public XSModel getXSModel() {
        return xsModel;
    }

    public TWWSDLData getWSDLMetaData() {
        return wsdlData;
    }

    /**
     * The type whose XSC reference is given, or null when none has it (XSC references are only
     * set when the WSDL data was built with them enabled).
     */
    public synchronized TWTypeData resolveTypeByXSCRef(String xscRef) {
        if (xscRef == null) {
            return null;
        }
        // Built under the method's lock, so concurrent callers never see a half-filled map.
        if (typesByXSCRef == null) {
            typesByXSCRef = new HashMap<String, TWTypeData>();
            for (TWTypeData type : wsdlData.getXSDTypesValues()) {
                if (type.getXSCRef() != null) {
                    // When two types share an XSC reference, the later one in iteration order
                    // wins. Types without a reference are left out.
                    typesByXSCRef.put(type.getXSCRef(), type);
                }
            }
        }
        return typesByXSCRef.get(xscRef);
    }
}
