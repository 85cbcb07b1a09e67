/*
 * Describes one property of a schema type: its name, XML name, XSD type, the array, simple-type,
 * wildcard, attribute and nillable flags, and a parent model group compositor string. All values
 * are set through setters. getJavaClass derives a Java class from the XSD type. toXMLElement
 * writes the fields out as attributes of one JDOM element. equals and hashCode use all nine
 * fields, so instances with the same settings behave as the same key in hash-based collections.
 */
package com.alvilin.data.wsdl;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.XMLType;
import org.jdom.Element;

public class TWTypePropertyData implements Serializable {

    private String name;
    private QName xmlName;
    private QName xsdType;
    private boolean array;
    private boolean simpleType;
    private boolean wildcard;
    private boolean isAttribute;
    private boolean nillable;
    private String parentModelGroupCompositor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QName getXsdType() {
        return xsdType;
    }

    public void setXsdType(QName xsdType) {
        this.xsdType = xsdType;
    }

    public String toString() {
        return "TWTypePropertyData(name = " + name + ", isArray = " + array + ", xsdType = " + xsdType + ')';
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    /**
     * xsdType must be set before this is called, or the namespace lookup throws a
     * NullPointerException. Only a namespace that Axis recognises as XML Schema is checked
     * further. For example, {XSD namespace}string gives String.class, {XSD namespace}int gives
     * Object.class, and a local part of "string" in any other namespace also gives Object.class.
     */
    public Class getJavaClass() {
        // only xsd:string maps to a specific Java class; everything else is Object
        if (XMLType.isSchemaXSD(xsdType.getNamespaceURI())) {
            if ("string".equals(xsdType.getLocalPart())) {
                return String.class;
            }
            return Object.class;
        }
        return Object.class;
    }

    public boolean isSimpleType() {
        return simpleType;
    }

    public void setSimpleType(boolean simpleType) {
        this.simpleType = simpleType;
    }

    public boolean isAttribute() {
        return isAttribute;
    }

    public void setAttribute(boolean attribute) {
        isAttribute = attribute;
    }

    public boolean isNillable() {
        return nillable;
    }

    public void setNillable(boolean nillable) {
        this.nillable = nillable;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public void setWildcard(boolean wildcard) {
        this.wildcard = wildcard;
    }

    public QName getXmlName() {
        return xmlName;
    }

    public void setXmlName(QName xmlName) {
        this.xmlName = xmlName;
    }

    public String getParentModelGroupCompositor() {
        return parentModelGroupCompositor;
    }

    public void setParentModelGroupCompositor(String parentModelGroupCompositor) {
        this.parentModelGroupCompositor = parentModelGroupCompositor;
    }

    public Element toXMLElement() {
        // The element takes the simple name of the runtime class, so a subclass instance gets the
        // subclass name. Null strings and QNames are left out, but the five flags are always
        // written as "true" or "false". QNames are written in their toString form, such as
        // "{urn:a}b".
        Element result = new Element(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));
        if (name != null)
            result.setAttribute("name", name);
        if (xmlName != null)
            result.setAttribute("xmlName", xmlName.toString());
        if (xsdType != null)
            result.setAttribute("xsdType", xsdType.toString());
        result.setAttribute("array", String.valueOf(array));
        result.setAttribute("simpleType", String.valueOf(simpleType));
        result.setAttribute("isAttribute", String.valueOf(isAttribute));
        result.setAttribute("isNillable", String.valueOf(nillable));
        result.setAttribute("isWildcard", String.valueOf(wildcard));
        if (parentModelGroupCompositor != null)
            result.setAttribute("parentModelGroupCompositor", parentModelGroupCompositor);
        return result;
    }

    @Override
    public int hashCode() {
        int result;
        result = (name != null ? name.hashCode() : 0);
        result = 31 * result + (xmlName != null ? xmlName.hashCode() : 0);
        result = 31 * result + (xsdType != null ? xsdType.hashCode() : 0);
        result = 31 * result + (array ? 1231 : 1237);
        result = 31 * result + (simpleType ? 1231 : 1237);
        result = 31 * result + (wildcard ? 1231 : 1237);
        result = 31 * result + (isAttribute ? 1231 : 1237);
        result = 31 * result + (nillable ? 1231 : 1237);
        result = 31 * result + (parentModelGroupCompositor != null ? parentModelGroupCompositor.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TWTypePropertyData)) return false;

        final TWTypePropertyData that = (TWTypePropertyData) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (xmlName != null ? !xmlName.equals(that.xmlName) : that.xmlName != null) return false;
        if (xsdType != null ? !xsdType.equals(that.xsdType) : that.xsdType != null) return false;
        if (array != that.array) return false;
        if (simpleType != that.simpleType) return false;
        if (wildcard != that.wildcard) return false;
        if (isAttribute != that.isAttribute) return false;
        if (nillable != that.nillable) return false;
        if (parentModelGroupCompositor != null ? !parentModelGroupCompositor.equals(that.parentModelGroupCompositor) : that.parentModelGroupCompositor != null)
            return false;

        return true;
    }
}
