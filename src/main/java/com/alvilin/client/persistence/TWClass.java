package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TWClassAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.validation.Validator;
import com.alvilin.core.validation.ValidatorException;
import com.alvilin.core.validation.ValidatorFactory;
import com.alvilin.data.twclass.TWClassDefinitionData;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.data.twclass.ValidatorConfigData;
import com.alvilin.expimp.ExportImportException;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.jdom.Element;

/**
 * The TWClass class represents a AlraNo class, which is essentially a data container.
 * Instances of AlraNo classes are called "tuples".  AlraNo classes can be complex types, simple types, or ANY type.
 * Complex types contain properties of other AlraNo classes.  Simple types can be String, Integer, Decimal, Date, Time, Selection, or Boolean.
 * <p>
 * Keywords: AlraNo classes, AlraNo objects, tuples
 * </p>
 */
public class TWClass extends TWClassAutoGen
{
	private static final org.apache.log4j.Category logCat = org.apache.log4j.Logger.getLogger(TWClass.class);

    public static final String PROPERTY_DEFINITION = "definition";
    public static final String TAG_DEFINITION = "definition";
    /**
     * A type value indicating that this AlraNo class is a simple type.
     */
    public static final BigDecimal SIMPLE_TYPE = BigDecimal.valueOf(0);
    /**
     * A type value indicating that this AlraNo class is a complex type.
     */
    public static final BigDecimal COMPLEX_TYPE = BigDecimal.valueOf(1);
    /**
     * A type value indicating that this AlraNo class is of type ANY.
     */
    public static final BigDecimal ANY_TYPE = BigDecimal.valueOf(2);
    /**
     * A type value indicating that this AlraNo class is a system type.
     */
    public static final BigDecimal SYSTEM_CLASS_TYPE = BigDecimal.valueOf(3);

    /**
     * A type value indicating that this AlraNo class is hidden.
     */
    public static final BigDecimal HIDDEN_TYPE = BigDecimal.valueOf(4);

    /**
     * The AlraNoClassDefinition object describing the definition of a AlraNo class.
     */
    private TWClassDefinitionData definition;

    private static final Map<String, String> _databaseTypes = new HashMap<String, String>();

    /**
     * Return the database type for a simple type id, loading the mapping from the server configuration on first use.
     */
    public static String getDatabaseTypeFromType(int type)
    {
        // The map is filled lazily and only while it is empty, so if configuration loading fails
        // or yields no entries every later call retries the load. The fill is not synchronized;
        // concurrent first calls may both populate the shared HashMap.
        if (_databaseTypes.isEmpty())
        {
            try {
                com.alvilin.core.config.server.ClassDatabaseTypeConfig[] dbtypes
                    = com.alvilin.core.config.TWConfiguration.getInstance().getServer().getClassDatabaseType();
                if (dbtypes != null)
                {
                    for (com.alvilin.core.config.server.ClassDatabaseTypeConfig dbtype : dbtypes)
                    {
                        // Keys are the type id as a decimal string, matching the lookup below; for
                        // example id 3 is stored under "3".
                        _databaseTypes.put(String.valueOf(dbtype.getId()), dbtype.getDbtype());
                    }
                }
            }
            catch (Exception e) {
                // A failure is logged and swallowed, leaving the map empty, so the caller gets
                // null rather than an exception.
                logCat.warn("Init TWClass failed : " + e);
            }
        }

        // Returns null for a type id with no configured mapping.
        return _databaseTypes.get("" + type);
    }


    /**
     * The AlraNo Object Holder class prefix.
     */
    private static final String ALRANO_HOLDER_CLASS_PREFIX = "AlraNo_HolderClass_";
    /**
     * The AlraNo Array Object Holder class prefix.
     */
    private static final String ALRANO_ARRAY_HOLDER_CLASS_PREFIX = "AlraNo_ArrayHolderClass_";
	 static final long serialVersionUID = 6321626689878794111L;

    /**
     * A cached validator for this TWClass.
     */
    private transient Validator validator;

    /**
     * This property stores a reference to an object in memory that is defined for this object.
     */
    private Object importData;

    public Object getImportData() {
        return importData;
    }

    public void setImportData(Object importData) {
        this.importData = importData;
    }

    /**
     * Determine whether or not this class is a Complex Type.
     *
     * @return true if this Class is a Complex Type; false if not
     */
    public boolean isComplexType()
    {
        return COMPLEX_TYPE.equals(getType());
    }

    /**
     * Determine whether or not this class is a Simple Type.
     *
     * @return true if this Class is a Simple Type; false if not
     */
    public boolean isSimpleType()
    {
        return SIMPLE_TYPE.equals(getType());
    }

    /**
     * Determine whether or not this class is the ANY class.
     *
     * @return true if this class is the ANY class; false if not
     */
    public boolean isANY()
    {
        return ANY_TYPE.equals(getType());
    }

    /**
     * Determine whether or not this class is a System Class.
     *
     * @return true if this class is a System Class; false if not
     */
    public boolean isSystemClass()
    {
        return SYSTEM_CLASS_TYPE.equals(getType());
    }

    /**
     * Determine whether or not this class is the XMLElement system class.
     * @return true if this class is the XMLElement sys class; false if not
     */
    public boolean isXMLElement()
    {
        return (isSystemClass() && getName().equals("XMLElement"));
    }

    /**
     * Determine whether or not this class is the XMLDocument system class.
     * @return true if this class is the XMLDocument sys class; false if not
     */
    public boolean isXMLDocument()
    {
        return (isSystemClass() && getName().equals("XMLDocument"));
    }


    /**
     * Determine whether or not this class is the Date simple type.
     *
     * @return true if this class is a Date; false if not
     */
    public boolean isDate()
    {
        if (isSimpleType())
        {
            // Type code 3 is the Date base type, as isBaseTypeDate also checks; a simple type is
            // assumed to have a validator and config data.
            ValidatorConfigData configData = getDefinition().getValidator().getConfigData();
            return configData.getType() == 3;
        }
        return false;
    }

    /**
     * Determine whether or not this class is the Time simple type.
     *
     * @return true if this class is a Time; false if not
     */
    public boolean isTime()
    {
        if (isSimpleType())
        {
            ValidatorConfigData configData = getDefinition().getValidator().getConfigData();
            return configData.getType() == 4;
        }
        return false;
    }

    /**
     * Get the AlraNo class definition object
     * @return the AlraNoClassDefinition object
     */
    public TWClassDefinitionData getDefinition()
    {
    	// The definition is created on first access and bound to this class, so callers of
    	// getDefinition never see null; code that must distinguish "no definition" reads the field
    	// directly, as export and toXML do.
    	if (definition == null) {
    		definition  = new TWClassDefinitionData(this);
    	}
        return definition;
    }

    /**
     * Set the AlraNo class definition object
     * @param newValue the new value for the "definition" property
     */
    public void setDefinition(TWClassDefinitionData newValue) {
        TWClassDefinitionData oldValue = this.definition;
        this.definition = newValue;
        firePropertyChange("definition", oldValue, newValue);
    }


    /**
     * Write this TWClass as an XML element.
     *
     * @param element the Element to write this TWClass to
     * @param exportImportContext the ExportImportContext used to manage this export process
     * @exception ExportImportException
     */
    public void export(org.jdom.Element element, com.alvilin.expimp.ExportImportContext exportImportContext)
            throws com.alvilin.expimp.ExportImportException {
        super.export(element, exportImportContext);
		// The field is tested rather than getDefinition(), so exporting never creates an empty
		// definition; an absent one is written as an element flagged isNull="true", which overlay
		// recognises.
		if (definition != null) {
            org.jdom.Element definitionElement = new org.jdom.Element(PROPERTY_DEFINITION);
			definition.export(exportImportContext, definitionElement);
			element.addContent(definitionElement);
        } else {
            org.jdom.Element definitionElement = new org.jdom.Element(PROPERTY_DEFINITION);
            definitionElement.setAttribute("isNull", "true");
            element.addContent(definitionElement);
        }
    }

    /**
     * Create this TWClass from an XML element.
     *
     * @param element the Element that represents a TWClass
     * @param exportImportContext the ExportImportContext used to manage this export process
     * @exception ExportImportException
     */
    public void overlay(org.jdom.Element element, com.alvilin.expimp.ExportImportContext exportImportContext)
            throws com.alvilin.expimp.ExportImportException {
        super.overlay(element, exportImportContext);
        org.jdom.Element definitionElement = com.alvilin.expimp.ExportImportUtil.getChildElement(element, PROPERTY_DEFINITION);
        // An element flagged isNull leaves the current definition untouched instead of clearing
        // it; any other element replaces it through setDefinition so listeners are notified.
        if (!"true".equals(definitionElement.getAttributeValue("isNull"))) {
            // The new definition is bound to this class before its content is read.
            com.alvilin.data.twclass.TWClassDefinitionData definition = new com.alvilin.data.twclass.TWClassDefinitionData(this);
            definition.overlay(exportImportContext, definitionElement);
            setDefinition(definition);
        }
    }

 	/**
     * Write this TWClass as an XML element.
     *
     * @param element the Element to write this TWClass to
     */
    public void toXML(org.jdom.Element element) {
        super.toXML(element);
        try {
            Element definitionElement = new Element(PROPERTY_DEFINITION);
            if (definition != null) {
                // Passes a null export context; an absent definition yields an empty element with
                // no isNull flag, unlike export.
                definition.export(null, definitionElement);
            }
            element.addContent(definitionElement);
        } catch (Exception e) {
            // toXML declares no checked exceptions, so failures are rethrown unchecked.
            throw com.alvilin.core.AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }

    }

    /**
     * Create a copy of this TWClass, also cloning the TWClassDefinition instance associated with this TWClass.
     *
     * @return a copy of this TWClass
     * @exception AlraNoException
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        TWClass cloning = (TWClass) super.clonePO();
        if (definition != null) {
            // The cloned definition must be re-pointed at the clone; otherwise it would still
            // refer back to the original class.
            cloning.setDefinition((TWClassDefinitionData)definition.clone());
            cloning.getDefinition().setTWClass(cloning);
        }
        return cloning;
    }

    /**
     * Return the class references of all properties of this Complex Type.
     *
     * @return a list of those class references, or null if this is not a Complex Type
     */
    public List<Reference<POType.TWClass>> getRefsOfDependentClasses() {
        // Returns null rather than an empty list for non-complex classes, so callers must test for
        // null; a complex class with no properties gives an empty list.
        if (isComplexType()) {
            List<Reference<POType.TWClass>> result = com.gartaro.langutil.collections.CollectionsFactory.newArrayList();
            for (int i = 0; i < getDefinition().getProperties().size(); i++) {
                TWClassProperty current = getDefinition().getProperties().get(i);
                result.add(current.getClassRef());
            }
            return result;
        }
        return null;    // indicates no dependency
    }

    /**
     * Return the Java class name of a Java array of this base type, if it is a Simple Base Type.
     *
     * @return the Java class name of the array
     */
    public String getSimpleTypeArrayJavaClass()
    {
        if (isSimpleType())
        {
            ValidatorConfigData configData = getDefinition().getValidator().getConfigData();

            // Codes 0 to 6 are String, Integer, Decimal, Date, Time, Selection and Boolean; Date
            // and Time share one array class, and Selection is carried as strings.
            switch (getDefinition().getValidator().getConfigData().getType())
            {
                case 0:
                    return "com.alvilin.server.eai.soap.array.StringArray";
                case 1:
                    return "com.alvilin.server.eai.soap.array.IntegerArray";
                case 2:
                    return "com.alvilin.server.eai.soap.array.DoubleArray";
                case 3:
                    return "com.alvilin.server.eai.soap.array.CalendarArray";
                case 4:
                    return "com.alvilin.server.eai.soap.array.CalendarArray";
                case 5:
                    return "com.alvilin.server.eai.soap.array.StringArray";
                case 6:
                    return "com.alvilin.server.eai.soap.array.BooleanArray";
                default:
                    throw new RuntimeException("Unknown Simple AlraNo Type, type = " + getDefinition().getValidator().getConfigData().getType());
            }
        }
        // Complex, ANY and system classes have no simple array class and return null.
        return null;
    }

    /**
     * Determine whether or not the base type of this class is String.
     *
     * @return true if this base type is String; false if not
     */
    public boolean isBaseTypeString()
    {
        return isSimpleType() && getDefinition().getValidator().getConfigData().getType() == 0;
    }

    /**
     * Determine whether or not the base type of this class is Integer.
     *
     * @return true if this base type is Integer; false if not
     */
    public boolean isBaseTypeInteger()
    {
        return isSimpleType() && getDefinition().getValidator().getConfigData().getType() == 1;
    }

    /**
     * Determine whether or not the base type of this class is Decimal.
     *
     * @return true if this base type is Decimal; false if not
     */
    public boolean isBaseTypeDecimal()
    {
        return isSimpleType() && getDefinition().getValidator().getConfigData().getType() == 2;
    }

    /**
     * Determine whether or not the base type of this class is Date.
     *
     * @return true if this base type is Date; false if not
     */
    public boolean isBaseTypeDate()
    {
        return isSimpleType() && getDefinition().getValidator().getConfigData().getType() == 3;
    }

    /**
     * Determine whether or not the base type of this class is Time.
     *
     * @return true if this base type is Time; false if not
     */
    public boolean isBaseTypeTime()
    {
        return isSimpleType() && getDefinition().getValidator().getConfigData().getType() == 4;
    }

    /**
     * Determine whether or not the base type of this class is Selection.
     *
     * @return true if this base type is Selection; false if not
     */
    public boolean isBaseTypeSelection()
    {
        return isSimpleType() && getDefinition().getValidator().getConfigData().getType() == 5;
    }

    /**
     * Determine whether or not the base type of this class is Boolean.
     *
     * @return true if this base type is Boolean; false if not
     */
    public boolean isBaseTypeBoolean()
    {
        return isSimpleType() && getDefinition().getValidator().getConfigData().getType() == 6;
    }

    /**
     * Return the JavaScript Class Name for a TWClass
     *
     * @return the JavaScript Class Name for the TWClass
     */
    public String getJSClassName()
    {
        if (isSimpleType())
        {
            ValidatorConfigData configData = getDefinition().getValidator().getConfigData();

            // Same code table as the other simple type mappings; any other code is treated as an
            // error rather than falling back to the name.
            switch (configData.getType()) {
                case 0 :
                    return "String";
                case 1:
                    return "int";
                case 2:
                    return "double";
                case 3:
                    return "TWDate";
                case 4:
                    return "TWDate";
                case 5:
                    return "String";
                case 6:
                    return "boolean";
                default:
                    throw new RuntimeException("Unknown Simple AlraNo Type, type = " + getDefinition().getValidator().getConfigData().getType());
            }
        }
        else
        {
            // Non-simple classes use their own name as the script class name.
            return getName();
        }
    }


	/**
     * Return the Java class name of this TWClass, if it is a Simple Base Type.
     *
     * @return the Java class name of this TWClass, if it is a Simple Base Type
     */
    public String getWebServiceJavaType()
    {
        if (isSimpleType())
        {
            ValidatorConfigData configData = getDefinition().getValidator().getConfigData();

            switch (getDefinition().getValidator().getConfigData().getType())
            {
                case 0:
                    return "java.lang.String";
                case 1:
                    return "java.lang.Integer";
                case 2:
                    return "java.lang.Double";
                case 3:
                    return "java.util.Calendar";
                case 4:
                    return "java.util.Calendar";
                case 5:
                    return "java.lang.String";
                case 6:
                    return "java.lang.Boolean";
                default:
                    throw new RuntimeException("Unknown Simple AlraNo Type, type = " + getDefinition().getValidator().getConfigData().getType());
            }
        }
        else
        {
            return getName();
        }
    }


	/**
     * Return the database type this TWClass, if it is a Simple Base Type.
     *
     * @return the database type this TWClass, if it is a Simple Base Type
     */
    public String getDatabaseType()
    {
		ValidatorConfigData configData = getDefinition().getValidator().getConfigData();
        // Only simple types have a database column type; the result may be null if the
        // configuration has no entry for the code.
        if (SIMPLE_TYPE.equals(getType())) {
            return getDatabaseTypeFromType(getDefinition().getValidator().getConfigData().getType());
        } else {
            throw new RuntimeException("Cannot use complex types in database");
        }
    }

    /**
     * Return the Java class name for a generated Holder class for this complex type if isArray is false,
     * otherwise return the Java class name for a generated Holder class for an array of this complex type.
     *
     * @param isArray a flag indicating to use this holder class for an array or not
     * @return the Java class name for a generated Holder class
     */
    public String getWebServiceJavaTypeHolder(boolean isArray)
    {
        // The array case is tested first in effect, so an array of a simple type still gets a
        // generated array holder name rather than a standard holder.
        if ( !isArray && isSimpleType())
        {
            ValidatorConfigData configData = getDefinition().getValidator().getConfigData();

            switch (configData.getType())
            {
                case 0:
                    return "javax.xml.rpc.holders.StringHolder";
                case 1:
                    return "javax.xml.rpc.holders.IntegerWrapperHolder";
                case 2:
                    return "javax.xml.rpc.holders.DoubleWrapperHolder";
                case 3:
                    return "javax.xml.rpc.holders.CalendarHolder";
                case 4:
                    return "javax.xml.rpc.holders.CalendarHolder";
                case 5:
                    return "javax.xml.rpc.holders.StringHolder";
                case 6:
                    return "javax.xml.rpc.holders.BooleanWrapperHolder";
                default:
                    throw new RuntimeException("Unknown Simple AlraNo Type, type = " + getDefinition().getValidator().getConfigData().getType());
            }
        }
        else if (isArray)
        {
            // For example a class named Customer gives "AlraNo_ArrayHolderClass_Customer".
            return ALRANO_ARRAY_HOLDER_CLASS_PREFIX + getName();
        }
        else
        {
            return ALRANO_HOLDER_CLASS_PREFIX + getName();
        }
    }

	/**
     * Populate the list of PODependency instances for this TWClass object.  Internal use only.
     *
     * @param l the list to populate
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
        super.internalFindDependencies(sourceId, location, l);
        if (getDefinition() != null && getDefinition().getProperties() != null)
        {
            // Property names can repeat, so each dependency location carries a per-name occurrence
            // index starting at 0; for example properties a, b, a give "property:a:0",
            // "property:b:0", "property:a:1".
            Map<String,Integer> usageCounts = com.gartaro.langutil.collections.CollectionsFactory.newHashMap();
            for (TWClassProperty prop : getDefinition().getProperties()) {
                Integer count = usageCounts.get(prop.getName());
                if (count == null) {
                    count = 0;
                } else {
                    count++;
                }
                usageCounts.put(prop.getName(), count);
                PODependency dependency = new PODependency(sourceId, "property:" + prop.getName() + ":" + count, prop.getClassRef());
                l.add(dependency);
            }
        }
    }

	/**
	 * Update the external references of this POType with provided mapping.  Internal use only.
	 *
	 * @param dependencyUpdates the Map of reference updates
	 * @return true if any updates are done; false if not
	 */
  	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		// The superclass result is combined so that true is returned if either this class or its
		// parent updated anything.
		boolean rc = super.updateExternalDependencies(dependencyUpdates);
        if (getDefinition() != null && getDefinition().getProperties() != null)
        {
            for (TWClassProperty prop : getDefinition().getProperties())
            {
                Reference key = prop.getClassRef();
                if (dependencyUpdates.containsKey(key))
                {
                	// Each matching property reference is replaced in place with its mapped value,
                	// cast to a class reference.
                	prop.setClassRef(POType.TWClass.cast(dependencyUpdates.get(key)));
                    rc = true;
                }
            }
        }
		return rc;
	}

    /**
     * Return the XSD base type of this simple type class.
     *
     * @return the XSD base type of this simple type class
     */
    public String getXSDBaseType()
    {
        // Unlike the other mappers, non-simple classes raise an error here instead of returning a
        // name.
        if (!isSimpleType())
        {
            throw new RuntimeException("TWClass.getXSDBaseType() must be used only with simple types");
        }
		ValidatorConfigData configData = getDefinition().getValidator().getConfigData();

        switch (getDefinition().getValidator().getConfigData().getType())
        {
            case 0:
                return org.apache.axis.encoding.XMLType.XSD_STRING.getLocalPart();
            case 1:
                return org.apache.axis.encoding.XMLType.XSD_INT.getLocalPart();
            case 2:
                return org.apache.axis.encoding.XMLType.XSD_DOUBLE.getLocalPart();
            case 3:
                return org.apache.axis.encoding.XMLType.XSD_DATETIME.getLocalPart();
            case 4:
                return org.apache.axis.encoding.XMLType.XSD_DATETIME.getLocalPart();
            case 5:
                return org.apache.axis.encoding.XMLType.XSD_STRING.getLocalPart();
            case 6:
                return org.apache.axis.encoding.XMLType.XSD_BOOLEAN.getLocalPart();
            default:
                throw new RuntimeException("Unknown Simple AlraNo Type, type = " + getDefinition().getValidator().getConfigData().getType());
        }
    }

    /**
     * Determine whether or not the web service validation of the value for this class is required.
     *
     * @return true if the web service validation of the value for this class is required; false if not
     */
    public boolean requiresWebServicesValidation()
    {
        if (isSimpleType())
        {
            ValidatorConfigData configData = getDefinition().getValidator().getConfigData();
            // Date and Time values (codes 3 and 4) are exempt; every other simple type needs
            // validation, and non-simple types never do.
            return (( configData.getType() != 3) && (configData.getType() != 4) );
        }
        return false;
    }

    /**
     * Return the XSD Java <code>javax.xml.namespace.QName</code> representing this type.
     *
     * @return the XSD Java <code>javax.xml.namespace.QName</code> representing this type
     */
    public QName getXSDType()
    {
        if (isSimpleType())
        {
            ValidatorConfigData configData = getDefinition().getValidator().getConfigData();

            if (configData.getType() == 0) {
                return org.apache.axis.encoding.XMLType.XSD_STRING;
            }
            if (configData.getType() == 1) {
                return org.apache.axis.encoding.XMLType.XSD_INT;
            }
            if (configData.getType() == 2) {
                return org.apache.axis.encoding.XMLType.XSD_DOUBLE;
            }
            if (configData.getType() == 3) {
                return org.apache.axis.encoding.XMLType.XSD_DATETIME;
            }
            if (configData.getType() == 4) {
                return org.apache.axis.encoding.XMLType.XSD_DATETIME;
            }
            if (configData.getType() == 5) {
                return org.apache.axis.encoding.XMLType.XSD_STRING;
            }
            if (configData.getType() == 6) {
                return org.apache.axis.encoding.XMLType.XSD_BOOLEAN;
            }
            // An unrecognised simple code falls back to a name-based QName instead of raising an
            // error as the other mappers do.
            return new QName(getName());
        }
        else
        {
            return new QName(getName());
        }
    }

    /**
     * Determine whether or not the passed class is a AlraNo Base Type Class.
     *
     * @param clazz the class to check
     * @return true if the passed class is a AlraNo Base Type Class; false if not
     */
    public static boolean isTWPrimitiveClass(Class clazz)
    {
        // Long, Short, Byte, Float and Character are accepted here although no base type matches
        // them; isBaseClassMatch then rejects them in assertValidValue.
        return clazz.equals(String.class) ||
                            clazz.equals(Long.class) ||
                            clazz.equals(Integer.class) ||
                            clazz.equals(Short.class) ||
                            clazz.equals(Byte.class) ||
                            clazz.equals(Double.class) ||
                            clazz.equals(Float.class) ||
                            clazz.equals(Boolean.class) ||
                            clazz.equals(Character.class);
    }

	/**
     * Assert that the passed object is an array of this TWClass
     *
     * @param value the object value
     * @exception AlraNoException
     */
    public void assertValidArrayValue(Object value) throws AlraNoException
    {
        if (value == null)
        {
            return;
        }
        // TWObject type codes 0 and 2 are the ones accepted as array values; any other object,
        // including a non-array TWObject, falls through to the must_be_array error.
        if (value instanceof TWObject && (((TWObject) value).getType() == 0 || ((TWObject) value).getType() == 2))
        {
            // An ANY class accepts an array of any item class.
            if (this.isANY()) {
                return;
            }
            TWObject twObject = (TWObject) value;
            if (!getId().equals(twObject.getArrayItemTWClassId()))
            {
                String foundTWClassName;
                // A null item class id means the array holds ANY items, reported as "ANY[]".
                if (twObject.getArrayItemTWClassId() == null)
                {
                    foundTWClassName = "ANY[]";
                }
                else
                {
                    TWClass arrayItemClass = twObject.getTWClass();
                    foundTWClassName = arrayItemClass.getName() + "[]";
                }

                throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.type_mismatch_must_be_array_of", new Object[]{getName()+"[]", foundTWClassName, value}));
            }
            return;
        }
        throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.must_be_array", new Object[]{value, value.getClass().getName()}));

    }

    public Object convertValue(Object value) {
        // Only simple types are converted, and only when the value's Java class is not already the
        // expected base class.
        if (value == null) return null;
        // to control data passed to SymbolTable
        if (this.isSimpleType() ) {
            if (!isBaseClassMatch(value.getClass()))
                value = com.alvilin.core.helpers.SymbolTableObjectHelperRegistry.toSTSupportedObject(value, this, false);
        }
        return value;
    }

    /**
     * Assert that the passed object is valid from this TWClass
     *
     * @param value the value to assert validity on
     * @exception AlraNoException if the passed value is not valid for this TWClass
     */
    public void assertValidValue(Object value) throws AlraNoException
    {
        // ANY accepts every value, and null is valid for every class.
        if (isANY()) {
            return;
        }

        if (value == null)
        {
            return;
        }
        if (isSimpleType())
        {
            // Dates and times are accepted as Calendar or Date before the primitive check, which
            // would reject both.
            if (isBaseTypeDate() || isBaseTypeTime())
            {
                if (value instanceof Calendar || value instanceof Date)
                {
                    return;
                }
            }

            if (!isTWPrimitiveClass(value.getClass()))
            {
                if (value instanceof TWObject)
                {
                    String twClassName = ((TWObject) value).getTWClassName();
                    throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.type_mismatch_tw_classes", new Object[]{getName(), twClassName, value}));
                }
                else
                {
                    throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.type_mismatch_java_classes", new Object[]{getName(), value.getClass().getName(), value}));
                }
            }
            if (!isBaseClassMatch(value.getClass()))
            {
                throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.type_mismatch_simple_type_base_class", new Object[]{getName(), value.getClass().getName(), value}));
            }
            // Validation runs on the string form of the value using the cached validator; the
            // configured error message is added when present.
            if (!getValidator().validate(value.toString()) ) {
                String errorMessage = null;
                if (this.getDefinition().getValidator() != null) {
                    errorMessage = this.getDefinition().getValidator().getErrorMessage();
                }
                throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.validation_error", new Object[]{value.toString(), getName(), errorMessage}));
            }
        }
        else if (!isComplexType())
        {
            com.alvilin.core.config.common.JSMappingsSystemClassConfig[] config = com.alvilin.core.config.TWConfiguration.getInstance().getCommon().getStSupportedObjects().getSystemClass();
            String javaClassName = null;
            for (int i = 0, len = config.length; i < len; i++) {
                if (config[i].getName().equals(getName())) {
                    javaClassName = config[i].getJavaClass();
                    break;
                }
            }
            // If no configured entry matches this class name, javaClassName stays null and every
            // value is rejected.
            if (!value.getClass().getName().equals(javaClassName))
            {
                throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.system_object_type_mismatch", new Object[]{getName(), value.getClass().getName(), value}));
            }
        }
        else
        {
            if (!(value instanceof TWObject))
            {
                throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.must_be_tw_object", new Object[]{value, value.getClass().getName()}));
            }
            TWObject twObject = (TWObject) value;
            // Complex values must be tuples of exactly this class; subclass relations are not
            // considered.
            if (!getId().equals(twObject.getTWClassId()))
            {
                throw new AlraNoException(com.alvilin.core.util.MessageCache.getInstance().getMessage("client.persistence.TWClass.complex_object_type_mismatch", new Object[]{value, getName()}));
            }
        }
    }


    /**
     * Exactly one base type check can be true; a simple type with an unknown code, or a non-simple
     * class, matches nothing.
     */
    private boolean isBaseClassMatch(Class valueClass)
    {
        if (isBaseTypeString())
        {
            return String.class.equals(valueClass);
        }
        else if (isBaseTypeInteger())
        {
            return Integer.class.equals(valueClass);
        }
        else if (isBaseTypeDecimal())
        {
            return Double.class.equals(valueClass);
        }
        else if (isBaseTypeDate())
        {
            return Calendar.class.equals(valueClass) || Date.class.equals(valueClass);
        }
        else if (isBaseTypeTime())
        {
            return Calendar.class.equals(valueClass) || Date.class.equals(valueClass);
        }
        else if (isBaseTypeSelection())
        {
            return String.class.equals(valueClass);
        }
        else if (isBaseTypeBoolean())
        {
            return Boolean.class.equals(valueClass);
        }
        return false;
    }

    /**
     * Get the Validator associated with this class.  It will do this by accessing the TWClass's underlying TWClassDefinition
     * instance and call validator getters.  The Validator instance is cached in this TWClass.
     *
     * @return the Validator instance that this class uses
     */
    public Validator getValidator()
    {
        if (!isSimpleType())
        {
            throw new RuntimeException("getValidator() method is only available for simple types");
        }
        // The validator is built once and cached in a transient field, so it is rebuilt after
        // deserialization; later changes to the definition do not refresh it.
        if (validator == null)
        {
            try
            {
                String jClass = getDefinition().getValidator().getClassName();
                ValidatorConfigData validatorData = getDefinition().getValidator().getConfigData();
                validator = ValidatorFactory.getInstance().getValidator(validatorData);
                validator.setErrorMessage(getDefinition().getValidator().getErrorMessage());
            }
            catch (ValidatorException ve)
            {
                throw com.alvilin.core.AlraNoRuntimeException.asAlraNoRuntimeException(ve);
            }
        }

        return validator;
    }

    /**
     * Load the details of this TWClass from an XML representation.
     *
     * @param xml the XML representation of a TWClass (what was written with saveXML())
     * @throws ExportImportException
     */
    public void loadXML(Element xml) throws ExportImportException
    {
        // Reads into the lazily created definition, so the definition always exists afterwards.
        getDefinition().overlay(null, xml);
    }

    /**
     * Save the details of this TWClass to an XML representation.
     *
     * @param xml the XML element to write to
     */
    public void saveXML(Element xml) throws ExportImportException {
        TWClassDefinitionData definition = getDefinition();
        // getDefinition never returns null, so this test always passes and an empty definition is
        // written when none was set.
        if (definition != null) {
            definition.export(null, xml);
        }
    }

}
