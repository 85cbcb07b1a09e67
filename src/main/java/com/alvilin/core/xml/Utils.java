package com.alvilin.core.xml;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.xml.XmlSerializationConfig;

import javax.xml.namespace.QName;

import org.jdom.Namespace;

class Utils {

    /**
     * Returns the xml serialization configuration
     * @return the xml serialization configuration
     */
    static XmlSerializationConfig getXmlSerializationConfig() {
        return TWConfiguration.getInstance().getCommon().getXmlSerialization();
    }

    /**
     * Returns an empty string rather than null when no serialization config is present, so callers
     * can use the result without a null check.
     */
    static String getDefaultNamespaceUri() {
        XmlSerializationConfig config = getXmlSerializationConfig();
        if(config != null) {
            return config.getDefaultNamespaceUri();
        } else {
            return "";
        }
    }

    /**
     * Returns a string with the first letter capitalized, or null if the parameter is null
     * @param s the string to capitalize
     * @return a string with the first letter capitalized, or null if the parameter 
     * passed in is null
     */
    static String capitalize(String s){
        // Requires a non-empty string, since substring(0,1) throws on "". For example, "name"
        // becomes "Name". Uses the default locale for upper-casing.
        return (s != null) ? s.substring(0,1).toUpperCase() + s.substring(1) : null;
    }

    /**
     * Return a jdom namespace from a QName
     * @param qname the qname
     * @return a jdom namespace
     */
    static Namespace getNamespace(QName qname) {
        // Keeps the QName's own prefix, so the jdom namespace binds that same prefix to the same
        // URI.
        return Namespace.getNamespace(qname.getPrefix(), qname.getNamespaceURI());
    }
}
