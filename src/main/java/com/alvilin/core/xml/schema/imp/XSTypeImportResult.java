package com.alvilin.core.xml.schema.imp;

import com.alvilin.client.persistence.TWClass;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * Result of the XML schema type resolution to TW data class.
 */
public class XSTypeImportResult
    implements Serializable
{
    
    /**
     * Tells whether xsTypeName names an element or a complex type.
     */
    private boolean isElement;
    
    /**
     * XML Schema type name, either element name or complex type name.
     */
    private QName xsTypeName;

    private TWClass twClass;

    /**
     * XML schema component reference.
     * It links schema type and TW class for resolution across multiple imports.
     */
    private String xscRef;
    
    /**
     * Type of operation used to import XML schema component.
     */
    private XSTypeImportOperation operation;

    public XSTypeImportOperation getOperation()
    {
        return operation;
    }
    
    public void setOperation(XSTypeImportOperation operation)
    {
        this.operation = operation;
    }
    
    public TWClass getTWClass()
    {
        return twClass;
    }

    public void setTWClass(TWClass twClass)
    {
        this.twClass = twClass;
    }

    public QName getXSTypeName()
    {
        return xsTypeName;
    }

    public void setXSTypeName(QName xsTypeName)
    {
        this.xsTypeName = xsTypeName;
    }

    public boolean isElement()
    {
        return isElement;
    }

    public void setElement(boolean isElement)
    {
        this.isElement = isElement;
    }

    public String getXSCRef()
    {
        return xscRef;
    }

    public void setXSCRef(String xscRef)
    {
        this.xscRef = xscRef;
    }

    @Override
    public String toString()
    {
        // Throws NullPointerException when twClass is not set. The trailing ", " before "]" is
        // part of the output format.
        StringBuffer b = new StringBuffer(500);
        b.append("XSTypeImportResult");
        b.append("["); 
        b.append(xsTypeName).append(", ");
        b.append(twClass.getName()).append(", ");
        b.append(xscRef).append(", ");
        b.append("]");
        return b.toString();
    }
}
