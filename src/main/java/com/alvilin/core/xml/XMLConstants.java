/*
 * Holds fixed namespace data for XML Schema, XML Schema instance and WSDL, and a lookup table that
 * sorts built-in XML Schema type names into six value categories: String, Decimal, Integer, Date,
 * Time and Boolean. The jdom Namespace constants are built from the prefix and URI constants just
 * above them. The table is filled once, in the static initializer, when the class is first loaded.
 */
package com.alvilin.core.xml;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Namespace;

/**
 * Constants for XML schema handling
 */
public class XMLConstants {
    /**
     * Private so the class cannot be instantiated; it serves only as a holder of static members.
     */
    private XMLConstants() {
    }

    public static final String XML_SCHEMA_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema";
    public static final String XML_SCHEMA_NAMESPACE_PREFIX = "xs";
    public static final Namespace XML_SCHEMA_NAMESPACE = Namespace.getNamespace(XML_SCHEMA_NAMESPACE_PREFIX, XML_SCHEMA_NAMESPACE_URI);

    public static final String XML_SCHEMA_INSTANCE_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XML_SCHEMA_INSTANCE_PREFIX = "xsi";
    public static final Namespace XML_SCHEMA_INSTANCE_NAMESPACE = Namespace.getNamespace(XML_SCHEMA_INSTANCE_PREFIX, XML_SCHEMA_INSTANCE_NAMESPACE_URI);

    public static final String WSDL_SCHEMA_NAMESPACE_URI = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * Keys are local type names without a prefix and are case-sensitive, so "int" gives "Integer"
     * while "xs:int" or "INT" gives null, as does any schema type not listed, such as anyType.
     */
    public static final Map<String, String> BUILTIN_SCHEMA_TYPES_MAP;
    static {
        BUILTIN_SCHEMA_TYPES_MAP = new HashMap<String, String>();
        BUILTIN_SCHEMA_TYPES_MAP.put("string", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("normalizedString", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("token", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("language", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("Name", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("NMTOKEN", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("NMTOKENS", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("NCName", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("ID", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("IDREF", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("ENTITY", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("IDREFS", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("ENTITIES", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("base64Binary", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("hexBinary", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("anyURI", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("QName", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("NOTATION", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("gYearMonth", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("gYear", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("gMonthDay", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("gDay", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("gMonth", "String");
        BUILTIN_SCHEMA_TYPES_MAP.put("duration", "String");
        // Floating-point types share the "Decimal" category with decimal, so "double" and "float"
        // both map to "Decimal".
        BUILTIN_SCHEMA_TYPES_MAP.put("decimal", "Decimal");
        BUILTIN_SCHEMA_TYPES_MAP.put("double", "Decimal");
        BUILTIN_SCHEMA_TYPES_MAP.put("float", "Decimal");
        // Every integer type, signed or unsigned and of any width, maps to "Integer", so
        // "unsignedLong" gives "Integer" just like "int".
        BUILTIN_SCHEMA_TYPES_MAP.put("int", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("integer", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("short", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("long", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("byte", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("nonNegativeInteger", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("nonPositiveInteger", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("negativeInteger", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("positiveInteger", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("unsignedLong", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("unsignedInt", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("unsignedShort", "Integer");
        BUILTIN_SCHEMA_TYPES_MAP.put("unsignedByte", "Integer");

        // date and dateTime share "Date", while time alone gets "Time"; the g* calendar types and
        // duration above map to "String" instead.
        BUILTIN_SCHEMA_TYPES_MAP.put("date", "Date");
        BUILTIN_SCHEMA_TYPES_MAP.put("dateTime", "Date");

        BUILTIN_SCHEMA_TYPES_MAP.put("time", "Time");

        BUILTIN_SCHEMA_TYPES_MAP.put("boolean", "Boolean");
    }
}
