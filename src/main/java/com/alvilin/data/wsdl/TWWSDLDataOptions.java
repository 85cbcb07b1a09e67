/*
 * Holds options for building WSDL data: a compatibility flag that starts true, an XSC reference
 * flag that starts false, and a namespace context map that starts null. There is only a
 * no-argument constructor and plain accessors, so callers switch off the defaults through the
 * setters.
 */
package com.alvilin.data.wsdl;

import java.io.Serializable;
import java.util.Map;

public class TWWSDLDataOptions implements Serializable {

    private boolean pre601Compatible = true;
    private boolean xscRefEnabled;
    private Map<String, String> namespaceContext;

    public TWWSDLDataOptions() {
    }

    public boolean isPre601Compatible() {
        return pre601Compatible;
    }

    public void setPre601Compatible(boolean pre601Compatible) {
        this.pre601Compatible = pre601Compatible;
    }

    public boolean isXSCRefEnabled() {
        return xscRefEnabled;
    }

    public void setXSCRefEnabled(boolean xscRefEnabled) {
        this.xscRefEnabled = xscRefEnabled;
    }

    public Map<String, String> getNamespaceContext() {
        return namespaceContext;
    }

    public void setNamespaceContext(Map<String, String> namespaceBindings) {
        this.namespaceContext = namespaceBindings;
    }
}
