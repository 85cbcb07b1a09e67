package com.alvilin.core.xml.schema.imp;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * XMLSchema type import specification.
 * Holds customization parameters for resolving XMLSchema type 
 * to TW Data Class.
 */
public class XSTypeImportSpec
    implements Serializable
{
    
    private boolean isElement;
    
    /**
     * XML Schema type name, either element name or complex type name.
     */
    private QName xsTypeName;
    
    /**
     * TW type name, or null if it is to be resolved.
     */
    private String twTypeName;
    
    /**
     * Type of operation used to import XML schema component.
     */
    private XSTypeImportOperation operation = XSTypeImportOperation.AUTO;
    
    /**
     * Exclusion rule for this type.
     */
    private XSTypeExclusionRule exclusionRule;

    
    public XSTypeImportOperation getOperation()
    {
        return operation;
    }
    
    public void setOperation(XSTypeImportOperation operation)
    {
        this.operation = operation;
    }
    
    public String getTWTypeName()
    {
        return twTypeName;
    }

    public void setTWTypeName(String twTypeName)
    {
        this.twTypeName = twTypeName;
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

    public XSTypeExclusionRule getExclusionRule()
    {
        return exclusionRule;
    }

    public void setExclusionRule(XSTypeExclusionRule exclusionMethod)
    {
        this.exclusionRule = exclusionMethod;
    }

}
