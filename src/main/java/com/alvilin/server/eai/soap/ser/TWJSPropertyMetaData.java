/*
 * Describes one property of an XML schema type, pairing the name and TWClass that the value gets
 * on the TWObject with its XML name, schema type and shape flags. TWJSDeserializer reads these to
 * pick a deserializer and to build a TWJSPropertyTarget for each child element or attribute. Each
 * field has a plain getter and setter and no checks, so every value may be null or false until it
 * is set.
 */
package com.alvilin.server.eai.soap.ser;

import com.alvilin.client.persistence.TWClass;

import javax.xml.namespace.QName;

public class TWJSPropertyMetaData
{
    /**
     * Name under which the deserialized value is stored on the TWObject; it becomes the target's
     * propertyName, which may differ from the local name of the XML element.
     */
    private String twName;
    private TWClass twType;

    private QName xmlName;
    /**
     * Declared schema type. When it equals xsd:anyType or xsd:anySimpleType, the deserializer
     * marks the property polymorphic. An xsi:type on the element with known metadata takes
     * precedence over it.
     */
    private QName xmlType;

    /**
     * The deserializer only sets an attribute's value from this metadata when this flag is true,
     * even if the lookup asked for an attribute.
     */
    private boolean isAttribute;
    /**
     * When true, the deserializer appends each occurrence to an array property. This holds even
     * when the xsi:type metadata says the type is not an array.
     */
    private boolean isArray;
    private boolean isNillable;
    private boolean isSimpleType;
    /**
     * When true, the deserializer uses a TWXMLDeserializer for the element, whatever the
     * simple-type and type settings say.
     */
    private boolean wildcard;
    private String parentModelGroupCompositor;

    /**
     * Passed to getDeserializer, which falls back to it only when the XML type is null.
     */
    private Class javaClass;


    public String getTWName()
    {
        return twName;
    }

    public void setTWName(String twName)
    {
        this.twName = twName;
    }

    public TWClass getTWType()
    {
        return twType;
    }

    public void setTWType(TWClass twType)
    {
        this.twType = twType;
    }

    public QName getXMLName()
    {
        return xmlName;
    }

    public void setXMLName(QName xmlName)
    {
        this.xmlName = xmlName;
    }

    public QName getXMLType()
    {
        return xmlType;
    }

    public void setXMLType(QName xmlType)
    {
        this.xmlType = xmlType;
    }

    public boolean isAttribute()
    {
        return isAttribute;
    }

    public void setAttribute(boolean isAttribute)
    {
        this.isAttribute = isAttribute;
    }

    public boolean isNillable()
    {
        return isNillable;
    }

    public void setNillable(boolean isNillable)
    {
        this.isNillable = isNillable;
    }

    public boolean isSimpleType()
    {
        return isSimpleType;
    }

    public void setSimpleType(boolean isSimpleType)
    {
        this.isSimpleType = isSimpleType;
    }

    public Class getJavaClass()
    {
        return javaClass;
    }

    public void setJavaClass(Class javaClass)
    {
        this.javaClass = javaClass;
    }

    public boolean isArray()
    {
        return isArray;
    }

    public void setArray(boolean isArray)
    {
        this.isArray = isArray;
    }

    public boolean isWildcard()
    {
        return wildcard;
    }

    public void setWildcard(boolean wildcard)
    {
        this.wildcard = wildcard;
    }

    public String getParentModelGroupCompositor()
    {
        return parentModelGroupCompositor;
    }

    public void setParentModelGroupCompositor(String parentModelGroupCompositor)
    {
        this.parentModelGroupCompositor = parentModelGroupCompositor;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(400);
        sb.append("TWJSPropertyMetaData");
        sb.append('[');
        sb.append("twName=").append(twName).append(", ");
        // The twType is printed by name, and the compositor only when non-null, so the text stays
        // short for logging.
        sb.append("twType=").append(twType != null ? twType.getName() : "null").append(", ");
        sb.append("xmlName=").append(xmlName).append(", ");
        sb.append("xmlType=").append(xmlType).append(", ");
        sb.append("isAttribute=").append(isAttribute).append(", ");
        sb.append("isNillable=").append(isNillable).append(", ");
        sb.append("isArray=").append(isArray).append(", ");
        sb.append("isSimpleType=").append(isSimpleType).append(", ");
        sb.append("isWildcard=").append(wildcard).append(", ");
        if( parentModelGroupCompositor != null )
        {
            sb.append("parentModelGroupCompositor=").append(parentModelGroupCompositor).append(", ");
        }
        sb.append("javaClass=").append(javaClass).append(", ");
        sb.append(']');

        return sb.toString();
    }

}
