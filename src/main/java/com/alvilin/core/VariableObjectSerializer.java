package com.alvilin.core;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class serializes, deserializes, and identifies objects associated with
 * variable data.
 */
public class VariableObjectSerializer
{
	private static final Logger logCat = Logger.getLogger(VariableObjectSerializer.class);
	private static final String isNullAttribute = "isNull";

        /**
         * Fallback context used only on the deserialization path, and only when a class name is
         * not visible from context. It is null when the serializer is created for writing.
         */
        private final VersioningContext rootContext;
        /**
         * Primary context used for every built-in type lookup and for new records.
         */
        private final VersioningContext context;

	/**
	 * Invokes Serializer.
	 * 
	 * @param obj
	 *            Object serialized
	 * @param twClass
	 *            Object Class. Can be null if unknown.
	 * @param isArray
	 *            Flag indicating whether the source object is an array.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
	 * @param context
	 */
        public static void serialize(final Object obj, final TWClass twClass,
                final boolean isArray, final Element parentElement,
                final VersioningContext context)
                throws AlraNoException {
            // The instrumentation call is closed in finally so that every begin is matched by an
            // end, even when serialization throws.
            final int instId = CommonServerInstrumentations.serializeCall.begin();
            try {
                VariableObjectSerializer serializer =
                        new VariableObjectSerializer(null, context);
                serializer.serializeInternal(obj, isArray, parentElement, twClass);
            } finally {
                CommonServerInstrumentations.serializeCall.end(instId);
            }
        }
	
	/**
	 * Invokes Serializer.
	 * 
	 * @param obj
	 *            Object to be serialized
	 * @param twClass
	 *            Object Class. Can be null if unknown.
	 * @param isArray
	 *            Flag indicating whether the source object is an array.
	 * @param context
	 */
        public static Element serialize(final Object obj,
                final TWClass twClass, final boolean isArray,
                final VersioningContext context) {
            final int instId = CommonServerInstrumentations.serializeCall.begin();
            try {
                Element parentElement;

                try {
                    // The root element is always named "variable", with the serialized type and
                    // content added beneath it.
                    parentElement =
                            new Element("variable");
                    VariableObjectSerializer serializer =
                            new VariableObjectSerializer(null, context);
                    serializer.serializeInternal(obj, isArray, parentElement, twClass);
                } catch(AlraNoException t) {
                    // This overload swallows the failure and returns null instead of a partial
                    // element, so callers must check for null.
                    parentElement = null;
                    logCat.error("Exception in serialize()", t);
                }

                return parentElement;
            } finally {
                CommonServerInstrumentations.serializeCall.end(instId);
            }
	}
	
	/**
	 * Invokes Serializer.  Static helper interface so that clients don't have
	 * to create an instance of this class.
	 * 
	 * @param element
	 *            XML document containing XML representation of variable
         * @param twClass
         *            TWClass of variable. Can be null if unknown.
	 * @param context
	 * @return Returns JavaScript object.  Returns NULL if source element is
	 *   null.
	 */
        public static Object deserialize(final Element element,
                final TWClass twClass, final boolean isArray,
                final VersioningContext rootContext,
                final VersioningContext context) throws AlraNoException {
            // The begin and end instrumentation calls are paired in finally, as on the serialize
            // side.
            final int instId = CommonServerInstrumentations.deserializeCall.begin();
            try {
                VariableObjectSerializer serializer =
                        new VariableObjectSerializer(rootContext, context);
                // Each call creates a fresh serializer, so no state carries over between calls.
                // The instance only holds the two contexts.
                return serializer.deserialize(element, isArray, twClass);
            } finally {
                CommonServerInstrumentations.deserializeCall.end(instId);
            }
        }

        /**
         *
         * @param rootContext the versioning context of the topmost global data,
         *                    if this serialization is happening within global data.
         *                    null otherwise
         * @param context the rootContext of whichever bar object this global data is associated
         *               with.
         * @throws AlraNoException
         */
        protected VariableObjectSerializer(
                final VersioningContext rootContext,
                final VersioningContext context)
                throws AlraNoException
        {
            this.rootContext = rootContext;
            this.context = context;
        }

	
	/**
	 * Serializes an object into the specified XML element.
	 * 
	 * @param obj
	 *            Object to be serialized
	 * @param isArray
	 *            Indicates whether or not the data is an array type.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
         * @param twClass
         *            TWClass of variable. Can be null if unknown.
	 * @throws AlraNoException
	 */
	protected void serializeInternal(
		Object obj,
		boolean isArray,
		Element parentElement,
                final TWClass twClass)
		throws AlraNoException
	{
		// If there is no object, do nothing.
		if (obj == null)
			return;
				
                // If the user passed in the TWClass instance for the
                // object, use it.  
		if (twClass != null && !twClass.isANY())
		{
			// Serialize simple types
			if (twClass.isSimpleType())
			{
                            // When a TWObject is not actually an array, the type attribute has
                            // already been set but no items are written. Reading this back gives
                            // an empty array of that type.
                            if( isArray ) {
                                // Set the element's type to be the type of the TWClass + "[]" (indicating array).
                                parentElement.setAttribute(
                                        "type",
                                        twClass.getName() + "[]" );

                                // Validate that the cast below is going to succeed.
                                if( !(obj instanceof TWObject) ) {
                                    throw new AlraNoException("Attempt to serialize object of type '"
                                            + twClass.getName() + "' failed because it is an array "
                                            + "type but its base type is not an instance of "
                                            + TWObject.class.getName()
                                            + ".  Its type is " + obj.getClass().getName()
                                            + ".");
                                }

                                TWObject twObject = (TWObject)obj;
                                // Validate that the array check is going to succeed.
                                if( !twObject.isArray() ) {
                                    logCat.warn("Attempted to serialize object of type '"
                                            + twClass.getName() + "' as an "
                                            + "array type, but there was no array data.  Returning empty string.");
                                    // Only a warning is logged. The parent element keeps its "[]"
                                    // type with no children.
                                    return;
                                }

                                // Items are written in index order, each as an "item" element.
                                // Deserialization appends them in document order, so positions are
                                // preserved.
                                for( int x=0, xMax=twObject.getArraySize(); x < xMax; x++ ) {
                                    Element itemElement =
                                                    new Element( "item" );
                                    parentElement.addContent( itemElement );

                                    Object value = twObject.getArrayData(x);
                                    // A value of null means an entry that is null.
                                    if( value == null ) {
                                        itemElement.setAttribute(
                                                "isNull",
                                                "true" );
                                    } else {
                                        itemElement.addContent(
                                                new CDATA( serializeSimpleType(value, twClass) ) );
                                    }
                                }
                            } else {
                                parentElement.setAttribute(
                                        "type", twClass.getName() );
                                parentElement.addContent(new CDATA(serializeSimpleType(obj, twClass)));
                            }
			}
			// Serialize system-types
			else if (twClass.isSystemClass())
                        {
                            if( isArray ) {
                                parentElement.setAttribute(
                                        "type",
                                        twClass.getName() + "[]" );

                                if( !(obj instanceof TWObject) ) {
                                    throw new AlraNoException("Attempt to serialize object of type '"
                                            + twClass.getName() + "' failed because it is an array "
                                            + "type but its base type is not an instance of "
                                            + TWObject.class.getName()
                                            + ".  Its type is " + obj.getClass().getName()
                                            + ".");
                                }

                                TWObject twObject = (TWObject)obj;
                                if( !twObject.isArray() ) {
                                    logCat.warn("Attempted to serialize object of type '"
                                            + twClass.getName() + "' as an "
                                            + "array type, but there was no array data.  Returning empty string.");
                                    return;
                                }

                                for( int x=0, xMax=twObject.getArraySize(); x < xMax; x++ ) {
                                    Element itemElement =
                                            new Element( "item" );
                                    parentElement.addContent( itemElement );

                                    Object arrayItem = twObject.getArrayData( x );

                                    if( arrayItem != null ) {
                                        // System-type items are written inside their own item
                                        // element, which receives the serialized content.
                                        serializeSystemType( arrayItem, itemElement, twClass );
                                    } else {
                                        itemElement.setAttribute(
                                                "isNull",
                                                "true" );
                                        // Null system items carry both isNull and type "ANY", so
                                        // both the typed and the untyped readers treat them as
                                        // null.
                                        itemElement.setAttribute(
                                                "type",
                                                "ANY");
                                    }
                                }
                            } else {
                                parentElement.setAttribute(
                                        "type", twClass.getName() );
				serializeSystemType(obj, parentElement, twClass);
                            }
			}
			// Serialize complex types
			else if (twClass.isComplexType())
			{
                            if( isArray ) {
                                parentElement.setAttribute(
                                        "type",
                                        twClass.getName() + "[]" );

                                if( !(obj instanceof TWObject) ) {
                                    throw new AlraNoException("Attempt to serialize object of type '"
                                            + twClass.getName() + "' failed because it is an array "
                                            + "type but its base type is not an instance of "
                                            + TWObject.class.getName()
                                            + ".  Its type is " + obj.getClass().getName()
                                            + ".");
                                }

                                TWObject twObject = (TWObject)obj;
                                if( !twObject.isArray() ) {
                                    logCat.warn("Attempted to serialize object of type '"
                                            + twClass.getName() + "' as an "
                                            + "array type, but there was no array data.  Returning empty string.");
                                    return;
                                }

                                for( int x=0, xMax=twObject.getArraySize(); x < xMax; x++ ) {
                                    Element itemElement =
                                            new Element( "item" );
                                    parentElement.addContent( itemElement );
                                    Object arrayItem = twObject.getArrayData( x );
                                    if( arrayItem != null ) {
                                        serializeComplexType(arrayItem, itemElement, twClass);
                                    } else {
                                        // A null complex item gets no type attribute, only isNull.
                                        itemElement.setAttribute(
                                                "isNull",
                                                "true" );

                                    }
                                }
                            } else {
                                parentElement.setAttribute(
                                        "type", twClass.getName() );
                                serializeComplexType( obj, parentElement, twClass );
                            }
			}
			else
			{
				// A class that is none of simple, system, complex or ANY cannot be written.
				throw new AlraNoException("Attempt to serialize object of "
					+ "type '" + twClass.getName() + "' failed "
					+ "because it is not a known type (simple, "
					+ "system, complex, or ANY).");
			}
		}
		// The class is an ANY, which means we have to guess the class at
                // runtime in order to figure out how to serialize it.
		else
		{
                    // If we still don't know if it's an array, perhaps
                    // we can guess.
                    if( obj instanceof TWObject ) {
                        TWObject twObject = (TWObject)obj;
                        // For an untyped (ANY) value, a TWObject decides for itself whether it is
                        // an array, so the caller's isArray flag is overwritten here. The flag
                        // only stays in force for objects that are not TWObjects.
                        isArray = twObject.isArray() || twObject.isArrayOfANY();
                    }
                                    
                    if( isArray ) {
                        if( !(obj instanceof TWObject) ) {
                            throw new AlraNoException("Attempt to serialize object of type '"
                                    + (twClass==null?"unknown":twClass.getName()) + "' failed because it is an array "
                                    + "type but its base type is not an instance of "
                                    + TWObject.class.getName()
                                    + ".  Its type is " + obj.getClass().getName()
                                    + ".");
                        }

                        TWObject twObject = (TWObject)obj;
                        if( !twObject.isArray() ) {
                            logCat.warn("Attempted to serialize object of type '"
                                            + (twClass==null?"unknown":twClass.getName()) + "' as an "
                                            + "array type, but there was no array data.  Returning empty string.");
                            return;
                        }

                        // An array of ANY writes a per-item type attribute, because each item may
                        // be a different class. Deserialization reads those attributes back in the
                        // isANY() loop further down. A typed array writes its item class only
                        // once, on the parent element.
                        if( twObject.isArrayOfANY() ) {
                            parentElement.setAttribute(
                                    "type",
                                    "ANY" + "[]");
                            for( int x=0, xMax=twObject.getArraySize(); x < xMax; x++ ) {
                                Element itemElement =
                                        new Element( "item" );
                                parentElement.addContent( itemElement );
                                Object arrayItem = twObject.getArrayData( x );
                                if( arrayItem != null ) {
                                        // Each ANY item's class is guessed on its own. A TWObject
                                        // that is itself an array is tagged "Class[]" and recursed
                                        // into as an array.
                                        TWClass itemClass = this.guessObjectType(arrayItem);
                                        boolean isArrayItemArray =
                                                (arrayItem instanceof TWObject)
                                                    && ((TWObject)arrayItem).isArray();
                                        String itemType = isArrayItemArray
                                                                ?itemClass.getName() + "[]"
                                                                :itemClass.getName();
                                        itemElement.setAttribute(
                                            "type",
                                            itemType );
                                        this.serializeInternal( arrayItem,
                                                                isArrayItemArray,
                                                                itemElement,
                                                                itemClass );
                                } else {
                                    // A null item in an untyped array is written only as type
                                    // "ANY", with no child content and no isNull attribute.
                                    itemElement.setAttribute(
                                            "type",
                                            "ANY");
                                }
                            }
                        } else {
                            // A typed array uses its own TWClass for every item. That class is
                            // written once, with "[]", on the parent element.
                            TWClass itemClass = twObject.getTWClass();
                            parentElement.setAttribute(
                                    "type",
                                    itemClass.getName() + "[]");
                            for( int x=0, xMax=twObject.getArraySize(); x < xMax; x++ ) {
                                Element itemElement =
                                        new Element( "item" );
                                parentElement.addContent( itemElement );
                                Object arrayItem = twObject.getArrayData( x );
                                if( arrayItem != null ) {
                                    boolean isArrayItemArray =
                                                (arrayItem instanceof TWObject)
                                                    && ((TWObject)arrayItem).isArray();
                                        this.serializeInternal( arrayItem,
                                                                isArrayItemArray,
                                                                itemElement,
                                                                itemClass );
                                } else {
                                    // Null items in a typed array are marked the same way as in
                                    // ANY arrays, with type "ANY" rather than isNull.
                                    itemElement.setAttribute(
                                            "type",
                                            "ANY");
                                }
                            }
                        }
                    } else {
                        // If the object is not an array, guess at the object's type so that
                        // we can work out how to serialize it.
                        TWClass anyClass = guessObjectType(obj);
                        parentElement.setAttribute(
				"type",
                                anyClass.getName() );
                        // The guessed class is passed back in, so the typed branch above handles
                        // the actual writing. Because of this, the type attribute set here is
                        // overwritten with the same name.
                        serializeInternal(obj, false, parentElement, anyClass);
                    }
		}
	}
	
	/**
	 * Determines the closest AlraNo base type definition to that of the
         * passed in object by examining the Java class of the object.
	 * 
	 * @param obj
         *         The object for which we should guess the type.
	 * @return Guessed object type.
         * @throws AlraNoException 
	 */
        @SuppressWarnings("unchecked")
	private TWClass guessObjectType(Object obj)
                throws AlraNoException {
		if (logCat.isDebugEnabled())
			logCat.debug("Attempting to guess type " 
                                + " of Java class '" + obj.getClass().getName()
                                + "'.");
		
		// Manage Java Calendar class
		if ((obj instanceof Date) || (obj instanceof Calendar))
			return findInternalClassByName("Date");
		// Manage Java Boolean class
                else if (obj instanceof Boolean) {
			return findInternalClassByName("Boolean");
                }
		else if ((obj instanceof Integer) || (obj instanceof Long)
			|| (obj instanceof Short) || (obj instanceof Byte))
                {
			// Long, Short and Byte are all guessed as Integer. When serialized, their values go
			// through intValue(), so a long outside the int range wraps. For example, 4294967297L
			// becomes 1.
			return findInternalClassByName("Integer");
                }
		else if ((obj instanceof Float) || (obj instanceof Double))
                {
			// Float and Double are guessed as Decimal and written through doubleValue(), so 1.5f
			// is written as "1.5".
			return findInternalClassByName("Decimal");
                }
		else if (obj instanceof TWObject)
		{
                        TWObject twObject = (TWObject)obj;
                        TWClass clazz = twObject.getTWClass();
                        // The object's own class is preferred. The lookup by class name is used
                        // only when the object carries no class instance.
                        if( clazz != null ) {
                            return clazz;
                        }
                        return findInternalClassByName(twObject.getTWClassName());
		}
		else if (obj instanceof Document)
			return findInternalClassByName("XMLDocument");
		else if (obj instanceof Element)
			return findInternalClassByName("XMLElement");
		else if (obj instanceof XMLNodeList)
			return findInternalClassByName("XMLNodeList");
		else if (obj instanceof Map)
			return findInternalClassByName("Map");
		else if (obj instanceof String)
		{
			String str = (String) obj;
			// A String is guessed by trying the date pattern, then int, then double, and otherwise
			// it is a String. For example, "42" gives Integer, "2147483648" overflows int and
			// gives Decimal, "1e3" and "NaN" give Decimal, and "abc" gives String.
			SimpleDateFormat dateFormat = 
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S z");
			try
			{
				// The parsed value is discarded; the call only tests whether the text matches the
				// pattern.
				dateFormat.parse(str);			
				return findInternalClassByName("Date");
			}
			catch (ParseException pe)
			{
				// Is this an Integer?
				try
				{
					Integer.parseInt(str);
					return findInternalClassByName("Integer");					
				}
				catch (NumberFormatException nfe)
				{
					// Not an Integer
				}
				
				// Is this an Decimal?
				try
				{
					Double.parseDouble(str);
					return findInternalClassByName("Decimal");					
				}
				catch (NumberFormatException nfe)
				{
					// Not a Decimal
				}
			}
			return findInternalClassByName("String");
		}
		else
		{
			// Any unrecognised Java class is treated as a String. serializeSimpleType then rejects
			// it unless it really is a String, so this guess can still end in an exception.
			logCat.warn("Unable to guess type of object java class '" + obj.getClass().getName() 
				+ "', assuming String");
			return findInternalClassByName("String");
		}
	}

    /**
     * Gets the TWClass instance for the specified class name.  The lookup is
     * done against this serializer's context.  If the class is not visible
     * from that context, an exception is thrown.  This method should therefore
     * only be used for finding internal system types or types used by the
     * system.
     * 
     * @param className
     *            Name of the private system class.
     * @return Returns the class with the given name.
     * @throws AlraNoException
     */
    protected TWClass findInternalClassByName(String className) throws AlraNoException {
        // Unlike the deserialization lookup, this only searches the local context and throws when
        // the name is missing. It is meant for built-in type names such as "String" or "Date".
        Reference<POType.TWClass> classRef = ReferenceHelper.getClassByName(context, className);
        
        if ( classRef != null )
            return TWClassFactory.getInstance().findByPrimaryKey(context, classRef);

        throw new AlraNoException("Internal type " + className + " not founnd under context " + context);
    }
			
    /**
     * Finds a class using version local context. Used during deserialization.
     * @param className class to look for
     * @return the class, or null if it cannot be found in either context
     */
    protected TWClass findClassByNameForDeserialization(final String className) throws AlraNoException {
        // The local context is tried first. rootContext is consulted only if the name is not
        // visible there, and null is returned, not an exception, when neither context has it.
        Reference<POType.TWClass> classRef = ReferenceHelper.getClassByName(context, className);
        if ( classRef != null )
            return TWClassFactory.getInstance().findByPrimaryKey(context, classRef);

        // If we're executing this, then we have to be deserializing global data. See if we can find any
        // version of the class.
        classRef = ReferenceHelper.getClassByName(rootContext, className);
        if ( classRef != null )
            return TWClassFactory.getInstance().findByPrimaryKey(rootContext, classRef);

        return null;
    }

    protected TWClass findClassByRef(VersioningContext context, Reference<POType.TWClass> ref)
            throws AlraNoException {
        return TWClassFactory.getInstance().findByPrimaryKey(context, ref);
    }

	/**
	 * Serializes a simple type.
	 * 
	 * @param obj
	 *            Object to be serialized.
	 * @param twClass
	 *            TWClass object representing object being serialized.
	 * @return XML string representation of object.
	 * @throws AlraNoException
	 */
	private String serializeSimpleType(Object obj, TWClass twClass)
		throws AlraNoException
	{
		// Boolean
		if (twClass.isBaseTypeBoolean())
			return Boolean.valueOf(obj.toString()).toString();
		
		// Date/Time
		else if (twClass.isBaseTypeDate() || twClass.isBaseTypeTime())
		{
			// If a Date object was passed in, use it.
			if (obj instanceof Date)
			{
				// A new SimpleDateFormat is built on every call because instances are not
				// thread-safe. The same pattern is used for writing and for the first parse
				// attempt on reading.
				SimpleDateFormat dateFormat = 
					new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S z");
				return dateFormat.format((Date) obj);
			}
			// If a Calendar object was passed in, use it.
			else if (obj instanceof Calendar)
			{
				Calendar calendar = (Calendar) obj;
				SimpleDateFormat dateFormat = 
					new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S z");
				return dateFormat.format(calendar.getTime());
			}
			// If a String was passed in
			else if (obj instanceof String)
			{	
				String dateString = (String)obj;
				SimpleDateFormat dateFormat = 
					new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S z");
				// First try to see if this is already in XPDL format
				try
				{
					// A date string that already parses in either accepted format is stored
					// verbatim, without being reformatted. The reader tries the two formats in the
					// same order.
					dateFormat.parse(dateString);				
					return dateString;
				}
				catch (ParseException pe)
				{
					// Not in XPDL.  Try JavaScript toString format
					dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
					try
					{
						dateFormat.parse(dateString);
						return dateString;
					}
					catch (ParseException jpe)
					{
						throw new AlraNoException("Attempt to serialize "
							+ "object of type '" + twClass.getName() 
							+ "' failed because the object is of base "
							+ "type Date but the value is a String whose "
							+ "format is incorrect.  The required "
							+ "format is '" 
							+ "yyyy/MM/dd HH:mm:ss.S z");
					}
				}
			}
			// Any other type cannot be serialized as a date.
			throw new AlraNoException("Attempt to serialize object "
				+ "of type '" + twClass.getName() + "' failed because "
				+ "the object is of base type Date but the value is not a "
				+ "java.util.Date instance.  Its type is " 
				+ obj.getClass().getName() + ", and its value is '" + obj + "'.");
		}
		// Serialize a decimal data type.  These are saved out as a double.
		else if (twClass.isBaseTypeDecimal())
		{
			// If it's a number, return it out as a double.  
			if (obj instanceof Number)
				return String.valueOf(((Number) obj).doubleValue());
			else if (obj instanceof String) {
                                return String.valueOf(Double.parseDouble((String)obj));
			}
		}
		// Serialize an integer value.  These are saved out as an integer.
		else if (twClass.isBaseTypeInteger())
		{
			// If it's a number, return it out as an integer.
			if (obj instanceof Number)
				return String.valueOf(((Number) obj).intValue());
			else if (obj instanceof String) {
                                try {
                                    // The string is re-rendered from the parsed value, so "+7" is
                                    // written as "7".
                                    return String.valueOf(Integer.parseInt((String)obj));
                                } catch (Exception e) {
                                    throw new AlraNoException("Attempt to serialize "
					+ "object of type '" + twClass.getName()
					+ "' failed because the object is of base type "
					+ "String but the value can not be parsed as "
					+ "java.lang.Integer instance.  Its type is "
                                        + obj.getClass().getName()
					+ ", and its value is '" + obj + "'.");
                                }
                        }
		}
		// Serialize a selection dropdown box.  These are saved out as a String.
		else if (twClass.isBaseTypeSelection())
		{
			// If it's a String, return it as-is.
			if (obj instanceof String)
				return (String) obj;
			else
			{
				throw new AlraNoException("Attempt to serialize "
					+ "object of type '" + twClass.getName() 
					+ "' failed because the object is of base type "
					+ "Selection but the value is not a java.lang.String "
					+ "instance.  Its type is " + obj.getClass().getName() 
					+ ", and its value is '" + obj + "'.");
			}	
		}
		// Serialize a String
		else if (twClass.isBaseTypeString())
		{
			if (obj instanceof String)
				return (String) obj;
                        else if (obj instanceof ScriptableObject) {
                                logCat.error("JavaScript scriptable objects can't be serialized. Obj.class: " + obj.getClass() + " Obj: " + obj);
                        } else
			{
				throw new AlraNoException("Attempt to serialize "
					+ "object of type '" + twClass.getName() 
					+ "' failed because the object is of base type "
					+ "String but the value is not a java.lang.String "
					+ "instance.  Its type is " + obj.getClass().getName() 
					+ ", and its value is '" + obj + "'.");
			}
		}
		
		throw new AlraNoException("Attempt to serialize object of "
			+ "type '" + twClass.getName() + "' "
			+ "failed because the type is simple but not of a known base type.");		
	}
	
	/**
	 * Serializes a system type.
	 * 
	 * @param obj
	 *            Object to be serialized.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
	 * @param twClass
	 *            TWClass object representing object being serialized.
	 * @throws AlraNoException
	 */
	private void serializeSystemType(
		Object obj,
		Element parentElement,
                final TWClass twClass)
		throws AlraNoException
	{
		// System types are matched by exact class name, with one branch per built-in type.
		if ("Map".equals(twClass.getName()))
		{
			if (obj instanceof Map)
			{
				serializeMap((Map) obj, parentElement);
			}
			else
			{
				throw new AlraNoException("Attempt to serialize "
					+ "object of type '" + "Map" 
					+ "' failed because the object is not an instance of "
					+ "java.util.Map.  Its type is " + obj.getClass().getName() + ".");
			}
		}
		else if ("Record".equals(twClass.getName()))
		{
			if (obj instanceof TWObject)
			{
				serializeRecord((TWObject) obj, parentElement);
			}
			else
			{
				throw new AlraNoException("Attempt to serialize "
					+ "object of type '" + "Record" 
					+ "' failed because the object is not an instance of "
					+ TWObject.class.getName() + ".  Its "
					+ "type is " + obj.getClass().getName() + ".");
			}
		}
		else if ("XMLDocument".equals(twClass.getName()))
		{
			if (obj instanceof Document)
			{
				serializeXmlDocument((Document) obj, parentElement);
			}
			else
			{
				throw new AlraNoException("Attempt to serialize "
					+ "object of type '" + "XMLDocument" 
					+ "' failed because the object is not an instance of "
					+ Document.class.getName() + ".  Its "
					+ "type is " + obj.getClass().getName() + ".");
			}
		}
		else if ("XMLElement".equals(twClass.getName()))
		{
			if (obj instanceof Element)
			{
				serializeXmlElement((Element) obj, parentElement);
			}
			else
			{
				throw new AlraNoException("Attempt to serialize "
					+ "object of type '" + "XMLElement" 
					+ "' failed because the object is not an instance of "
					+ Element.class.getName() + ".  Its "
					+ "type is " + obj.getClass().getName() + ".");
			}
		}
		else if ("XMLNodeList".equals(twClass.getName()))
		{
			if (obj instanceof XMLNodeList)
			{
				serializeXmlNodeList((XMLNodeList) obj, parentElement);
			}
			else
			{
				throw new AlraNoException("Attempt to serialize "
					+ "object of type '" + "XMLNodeList" 
					+ "' failed because the object is not an instance of "
					+ XMLNodeList.class.getName() + ".  Its "
					+ "type is " + obj.getClass().getName() + ".");
			}
		}
		else
		{
			throw new AlraNoException("Attempt to serialize object of "
				+ "type '" + twClass.getName() + "' "
				+ "failed because the type is a system type but is not a "
				+ "recognized system type.  The object's Java class is "
				+ obj.getClass().getName() + ".");
		}
	}

	/**
	 * Serializes a Map.
	 * 
	 * @param map
	 *            The map to be serialized.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
	 * @throws AlraNoException
	 */
	@SuppressWarnings("unchecked")
	private void serializeMap(Map map, Element parentElement)
		throws AlraNoException
	{
            // Keys and values are serialized with no class, so each one's type is guessed at
            // runtime and written as its own type attribute. That attribute is what lets
            // deserializeMap read them back with a null class.
            for (final Object key : map.keySet()) {
                final Object value = map.get(key);
                final Element entryElement = new Element("entry");
                parentElement.addContent(entryElement);

                final Element keyElement = new Element("key");
                entryElement.addContent(keyElement);
                serializeInternal(key, false, keyElement, null);

                final Element valueElement = new Element("value");
                entryElement.addContent(valueElement);
                serializeInternal(value, false, valueElement, null);
            }
	}

	/**
	 * Serializes a Record.
	 * 
	 * @param recordObj
	 *            The record object to be serialized.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
	 * @throws AlraNoException
	 */
	private void serializeRecord(TWObject recordObj, Element parentElement)
		throws AlraNoException
	{
            for (final Object name : recordObj.getPropertyNames()) {
                final String propertyName = (String) name;
                final Object value = recordObj.getPropertyValue(propertyName);
                final Element propertyElement = new Element(propertyName);
                parentElement.addContent(propertyElement);
                // Each record property becomes an element named after the property. The name must
                // therefore be a legal XML element name, or JDOM rejects it when the Element is
                // built.
                serializeInternal(value, false, propertyElement, null);
            }
	}


	/**
	 * Serializes a Document.
	 * 
	 * @param docObj
	 *            The document object to be serialized.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
	 */
	private void serializeXmlDocument(Document docObj, Element parentElement)
	{
		// Dump the XML to a string.
		String xmlString = XMLUtilities.getXMLAsString(docObj, false, false, false);
		// Save the string to the parent element.
		parentElement.addContent(new CDATA(xmlString));			
	}

	/**
	 * Serializes an Element.
	 * 
	 * @param elementObj
	 *            The element object to be serialized.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
	 */
	private void serializeXmlElement(Element elementObj, Element parentElement)
	{
		// Dump the XML to a string.
		String xmlString = XMLUtilities.getXMLAsString(elementObj, false, false, false);
		// Save the string to the parent element.
		parentElement.addContent(new CDATA(xmlString));			
	}

	/**
	 * Serializes a node list.
	 * 
	 * @param nodeListObj
	 *            Node list to be serialized.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
	 */
        @SuppressWarnings("unchecked")
	private void serializeXmlNodeList(XMLNodeList nodeListObj, Element parentElement)
	{
		// Add each item in the node list as a child item.
            for (final Element node : (List<Element>)nodeListObj.getNodeList()) {
                final Element itemElement =
                    new Element("item" );
                parentElement.addContent(itemElement);
                // Dump the XML to a string.
                final String xmlString = XMLUtilities.getXMLAsString(node, false, false, false);
                // Save the string to the item element.
                itemElement.addContent(new CDATA(xmlString));
            }
	}

	/**
	 * Serializes a complex type.
	 * 
	 * @param obj
	 *            Object to be serialized.
	 * @param parentElement
	 *            Parent element in XML document to add serialized object to.
	 * @param twClass
	 *            TWClass object representing object being serialized.
	 * @throws AlraNoException
	 */
        @SuppressWarnings("unchecked")
	private void serializeComplexType(
		Object obj, 
		Element parentElement,
                final TWClass twClass)
		throws AlraNoException
	{
		// If the object isn't a TWObject, something has gone wrong.
		// Complex types are always expected to be TWObjects.
		if ((obj instanceof TWObject) == false)
		{
			throw new AlraNoException("Attempt to serialize complex "
				+ "object of type '" + twClass.getName() + "' failed "
				+ "because obj is not an instance of " + TWObject.class.getName()
				+ ".  Its type is " + obj.getClass().getName() + ".");
		}			
		
		TWObject twObject = (TWObject) obj;
		// Look up the complex type information.
		List classProperties = twClass.getDefinition().getProperties();
		
		// Add each property to the XML data.
                for (final TWClassProperty classProperty : (List<TWClassProperty>)classProperties) {
                    final TWClass classPropertyClass =
                            findClassByRef(twClass.getVersioningContext(), classProperty.getClassRef());
                    if (classPropertyClass == null)
                        throw new AlraNoException("Type '" + twClass.getName()
                            + "' has a property '" + classProperty.getName()
                            + "' which has a class ID " + classProperty.getClassRef()
                            + " which does not exist in the system.");
                    // Retrieve the property value from the object.
                    final Object propertyValue =
                            twObject.getPropertyValue(classProperty.getName());
                    // If the property exists on the object, put a copy of it
                    // in the XML data.
                    if( propertyValue != null )
                    {
                        // Put the property in a new element with the same name as
                        // the property name.
                        Element propertyElement = new Element(classProperty.getName());
                        parentElement.addContent(propertyElement);
                        // Serialize the property object.
                        this.serializeInternal(propertyValue,
                                               classProperty.isArrayProperty(),
                                               propertyElement,
                                               classPropertyClass);
                    }
                }
	}
	
	/**
	 * Deserializes an object from the specified XML document.
	 * 
	 * @param element
	 *            Element object contains XML representation of the object.
         * @param isArray
         *            Used in cases where we don't know the type for sure.
         *            If the object is definitely an array, we need to
         *            be able to specify this so that we can properly
         *            serialize it.
	 * @param twClass
	 *            TWClass instance representing object's type
	 * @return Returns JavaScript object deserialized from XML document.
	 * @throws AlraNoException
	 */
        @SuppressWarnings("unchecked")
	protected Object deserialize(
		Element element,
                boolean isArray,
                final TWClass twClass)
		throws AlraNoException
	{
		// If the element is empty, return null.
		if (element == null)
			return null;

                // If the user passed in the TWClass instance for the
                // object, use it.
		if (twClass != null && !twClass.isANY())
		{
			// Each typed branch sets retval or throws, so null is returned only by the element ==
			// null check above.
			Object retval = null;
                        Iterator it;
                        TWObject array;
			// Deserialize simple types
			if (twClass.isSimpleType())
			{
                            if( isArray ) {
                                // Create a new array-type TWObject instance for use
                                // in collecting the items from XML and adding them to
                                // a JavaScript array type.
                                array = TWObject.newTypedArray( twClass );

                                // Iterate over each item in the array.
                                for (it = element.getChildren().iterator();
                                        it.hasNext();) {

                                    Element itemElement = (Element)it.next();
                                    if( "item".equals(
                                            itemElement.getName() ) == false )
                                    {
                                        // Array children must all be named "item", and any other
                                        // child aborts the read.
                                        throw new AlraNoException("Attempt to deserialize array element of simple "
                                                + "type " + twClass.getName() + " failed because the "
                                                + "message contained an element whose name is not '"
                                                + "item" + "'.  "
                                                + "Its name is '" + itemElement.getName() + ".");
                                    }

                                    // Boolean.parseBoolean returns false for a missing attribute,
                                    // so an item without isNull is always deserialized as a value.
                                    // Only the text "true", in any case, produces a null entry.
                                    if( Boolean.parseBoolean(
                                            itemElement.getAttributeValue(
                                                    "isNull")) ) {
                                        array.addArrayData(null);
                                    } else {
                                        array.addArrayData( deserializeSimpleType( itemElement, twClass ) );
                                    }
                                }

                                retval = array;
                            } else {
                                retval = deserializeSimpleType( element, twClass );
                            }
			}
			else if (twClass.isSystemClass())
                        {
                            if( isArray ) {
                                // Create a new array-type TWObject instance for use
                                // in collecting the items from XML and adding them to
                                // a JavaScript array type.
                                array = TWObject.newTypedArray( twClass );

                                // Iterate over each item in the array.
                                for (it = element.getChildren().iterator();
                                        it.hasNext();)
                                {
                                    Element itemElement = (Element)it.next();
                                    if( "item".equals(
                                            itemElement.getName() ) == false )
                                    {
                                        throw new AlraNoException("Attempt to deserialize array element of simple "
                                                + "type " + twClass.getName() + " failed because the "
                                                + "message contained an element whose name is not '"
                                                + "item" + "'.  "
                                                + "Its name is '" + itemElement.getName() + ".");
                                    }

                                    if( Boolean.parseBoolean(
                                            itemElement.getAttributeValue(
                                                    "isNull" ) ))
                                    {
                                        array.addArrayData(null);
                                    } else {
                                        // System items are delegated per item, using the same
                                        // element-name dispatch as the non-array case.
                                        array.addArrayData(deserializeSystemType(itemElement, twClass));
                                    }
                                }

                                retval = array;
                            } else {
                                retval = deserializeSystemType(element, twClass);
                            }
			}
			else if (twClass.isComplexType())
			{
                            if( isArray ) {
                                // Create a new array-type TWObject instance for use
                                // in collecting the items from XML and adding them to
                                // a JavaScript array type.
                                array = TWObject.newTypedArray( twClass );

                                // Iterate over each item in the array.
                                for (it = element.getChildren().iterator();
                                        it.hasNext();) {

                                    Element itemElement = (Element)it.next();
                                    if( !"item".equals(
                                            itemElement.getName()) )
                                    {
                                        throw new AlraNoException("Attempt to deserialize array element of complex "
                                                + "type " + twClass.getName() + " failed because the "
                                                + "message contained an element whose name is not '"
                                                + "item" + "'.  "
                                                + "Its name is '" + itemElement.getName() + ".");
                                    }

                                    if( Boolean.parseBoolean(
                                            itemElement.getAttributeValue(
                                                "isNull")) ) {
                                        array.addArrayData(null);
                                    } else {
                                        // Each complex item gets a new object built from the class
                                        // definition.
                                        array.addArrayData(deserializeComplexType( itemElement, twClass ));
                                    }
                                }

                                retval = array;
                            } else {
                                retval = deserializeComplexType( element, twClass );
                            }
			}
			else
			{
				throw new AlraNoException("Attempt to deserialize "
					+ "element of type '" + twClass.getName() + "' failed "
					+ "because it is not a known type (simple, "
					+ "system, complex, or ANY).");
			}

			return retval;
		}
		// If the class is specified as ANY, we must work out the object's
		// actual type by examining its 'type' attribute, if there is one.
		else
                {
                    String typeName = element.getAttributeValue(
                            "type");
                    // For an untyped target, the "[]" suffix on the type attribute alone decides
                    // array handling, and it replaces the caller's isArray. For example,
                    // "Customer[]" is read as an array whose item type name is "Customer".
                    isArray = (typeName != null && typeName.endsWith("[]"));
                    // Deserialize arrays
                    if (isArray) {
                        // Get the array's specific type
                        String arrayTypeName = typeName.substring(0, typeName.length()-2);
                        TWClass arrayItemClass = findClassByNameForDeserialization(arrayTypeName);

                        // An array whose declared item type is not visible from either context
                        // falls back to an array of ANY. It is not rejected.
                        if (arrayItemClass == null) {
                            arrayItemClass =
				findInternalClassByName( "ANY" );
                        }

                        // Create a new array-type TWObject instance for use
                        // in collecting the items from XML and adding them to
                        // a JavaScript array type.
                        TWObject array = TWObject.newTypedArray(arrayItemClass);

                        // Iterate over each item in the array.
                        Iterator it;
                        // An ANY item type means every item carries its own type attribute,
                        // possibly with "[]" for a nested array. Typed arrays instead reuse
                        // arrayItemClass for every item.
                        if (arrayItemClass.isANY()) {
                            for (it = element.getChildren().iterator(); it.hasNext() ;) {
                                Element itemElement = (Element)it.next();
                                 if( !"item".equals(itemElement.getName()) )
                                 {
                                    throw new AlraNoException("Attempt to deserialize array element of simple "
                                                   + "type " + twClass.getName() + " failed because the "
                                                   + "message contained an element whose name is not '"
                                                   + "item" + "'.  "
                                                   + "Its name is '" + itemElement.getName() + ".");
                                 }

                                String itemTypeName =
                                        itemElement.getAttributeValue(
                                        "type");
                                final boolean isArrayItemArray =
                                        itemTypeName != null && itemTypeName.endsWith("[]");
                                final String itemRootTypeName =
                                        (isArrayItemArray)
                                                ?itemTypeName.substring(0, itemTypeName.length()-2)
                                                :itemTypeName;
                                TWClass itemClass;
                                // The top-level type attribute is tested here, not the item's own
                                // attribute.
                                if( typeName == null || typeName.trim().length() == 0 ) {
                                     itemClass =
					findInternalClassByName( "String" );
                                }
                                else {
                                    // When the item class name cannot be resolved, this yields
                                    // null. deserialize() then takes its untyped branch for the
                                    // item and resolves the item's own type attribute instead.
                                    itemClass = findClassByNameForDeserialization(itemRootTypeName);
                                }
                               array.addArrayData(this.deserialize(
                                       itemElement, isArrayItemArray, itemClass));
                            }
                        } else {
                            for (it = element.getChildren().iterator(); it.hasNext() ;) {
                                Element itemElement = (Element)it.next();
                                 if( !"item".equals(itemElement.getName()) )
                                 {
                                    throw new AlraNoException("Attempt to deserialize array element of simple "
                                                   + "type " + twClass.getName() + " failed because the "
                                                   + "message contained an element whose name is not '"
                                                   + "item" + "'.  "
                                                   + "Its name is '" + itemElement.getName() + ".");
                                 }
                                if( "ANY".equals(itemElement.getAttributeValue("type")) ) {
                                    array.addArrayData(null);
                                } else {
                                    array.addArrayData(this.deserialize(
                                            itemElement, false, arrayItemClass));
                                }
                            }
                        }

                        return array;
                    }
                    // Deserialize other ANY object types
                    else
                    {
                        // An untyped element with no type attribute, or a blank one, is read as a
                        // String.
                        if( typeName == null || typeName.trim().length() == 0 )
                            return this.deserialize(element, isArray,
				findInternalClassByName( "String" ));
                        else {
                            // A named type is resolved first in the local context and then in
                            // rootContext.
                            TWClass itemClass = findClassByNameForDeserialization(typeName);
                            if( itemClass == null ) {
                                // For a single untyped value, an unresolved type name is an error.
                                // For an array, an unresolved item type falls back to ANY instead.
                                throw new AlraNoException("Cannot find TW class '" + typeName + "'.");
                            }
                            if( itemClass.isANY() ) {
                                return null;
                            }
                            return this.deserialize(element, isArray, itemClass);
                        }
                    }
		}
	}
	
	/**
	 * Deserializes a simple type.
	 * 
	 * @param element
	 *            Element object containing XML data.
	 * @param twClass
	 *            TWClass object representing object being serialized.
	 * @return Deserialized object of a simple type.
	 * @throws AlraNoException
	 */
	private Object deserializeSimpleType(
		Element element,
                final TWClass twClass)throws AlraNoException
	{
            String valueText = element.getText();
            Object retval = null;

            // Deserialize a Boolean
            if (twClass.isBaseTypeBoolean()) {
                    // Any text other than "true", ignoring case, deserializes to false, including
                    // empty text.
                    retval = Boolean.valueOf(valueText);
            }

            // Deserialize a Date
            else if (twClass.isBaseTypeDate() || twClass.isBaseTypeTime()) {
                    Date date;
                    try {
                        SimpleDateFormat dateFormat =
                                        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S z");
                        // The primary pattern is tried first, and the JavaScript toString pattern
                        // is used only if that one fails.
                        date = dateFormat.parse(valueText);
                    } catch(java.text.ParseException e) {
                        // Not in XPDL format. Try JavaScript format.
                        try {
                            SimpleDateFormat dateFormat =
                                    new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                            date = dateFormat.parse(valueText);
                        } catch(java.text.ParseException jsException) {
                            logCat.error(e);
                            throw AlraNoException.asAlraNoException(e);
                        }
                    }

                    // Create calendar instance
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(date);

                    // Put the calendar in the JavaScript variable.
                    retval = calendar;
            }
            else if (twClass.isBaseTypeDecimal())
                retval = new Double(valueText);
            else if (twClass.isBaseTypeInteger())
                retval = new Integer(valueText);

            else if (twClass.isBaseTypeSelection())
                retval = valueText;
            else if (twClass.isBaseTypeString())
                retval = valueText;
            else
            {
                // This fetches the raw validator type number, used only to make the error message
                // more specific.
                int type = twClass.getDefinition()
                    .getValidator().getConfigData().getType();
                throw new AlraNoException("Attempt to deserialize element "
                    + "of simple type " + twClass.getName() + " failed "
                    + "because its type does not have a known base type.  Its "
                    + "type is " + type + ".");
            }

            return retval;
	}

	/**
	 * Deserializes a system type.
	 * 
	 * @param element
	 *            Element object containing XML data.
	 * @param twClass
	 *            TWClass object representing object being serialized.
	 * @return Deserialized object of a system type.
	 * @throws AlraNoException
	 */
	private Object deserializeSystemType(
		Element element,
                final TWClass twClass)
		throws AlraNoException
	{
		Object retval = null;
				
		// System types are dispatched by class name, so these names must match the ones written by
		// serializeSystemType.
		if ("Map".equals(twClass.getName()))
		{
			retval = deserializeMap(element);
		}
		else if ("Record".equals(twClass.getName()))
		{
			retval = deserializeRecord(element, twClass);
		}
		else if ("XMLDocument".equals(twClass.getName()))
		{
			retval = deserializeXmlDocument(element);
		}
		else if ("XMLElement".equals(twClass.getName()))
		{
			retval = deserializeXmlElement(element);
		}
		else if ("XMLNodeList".equals(twClass.getName()))
		{
			retval = deserializeXmlNodeList(element, twClass);
		}
		else
		{
			throw new AlraNoException(
				"Attempt to deserialize element of type '" + twClass.getName() 
				+ "' failed "
				+ "because the type is a system type but is not "
				+ "a recognized system type.");
		}
		
		return retval;
	}

	/**
	 * Deserializes a Map from XML.
	 * 
	 * @param element
	 *            Element object containing XML data.
	 * @return Map generated from XML data.
	 * @throws AlraNoException
	 */
	private Map deserializeMap(Element element)
		throws AlraNoException
	{
		// A HashMap is used, so entry order from the XML is not kept. A repeated key keeps the
		// last value read.
		Map map = new HashMap();
		
		// Add each item in the map.
                for (final Iterator it = element.getChildren().iterator(); it.hasNext();) {
                    final Element entryElement = (Element)it.next();
                    // Make sure that the element is named correctly.
                    if (!"entry".equals(entryElement.getName())) {
                        throw new AlraNoException("Attempt to deserialize "
                            + "element of type '" + "Map" 
                            + "' failed because the message contained an "
                            + "element whose name is not '"
                            + "entry" + "'.");
                    }

                    Element keyElement = entryElement.getChild("key");
                    Element valueElement = entryElement.getChild("value");

                    // An entry is dropped unless both key and value children exist and the key
                    // element has non-blank direct text. A key serialized as nested elements
                    // rather than text is therefore skipped on read.
                    if (keyElement != null && valueElement != null && keyElement.getText() != null &&
                            keyElement.getText().trim().length() > 0) {

                        final Object key = this.deserialize(keyElement, false, null);
                        final Object value = this.deserialize(valueElement, false, null);
                        map.put(key, value);
                    }
            }
		
            return map;
	}
	
	/**
	 * Deserializes a Record from XML.
	 * 
	 * @param element 
	 *            Element object containing XML data.
	 * @param twClass
         *            TWClass instance for the TWObject.
	 * @return JavaScript representation of a Record.
	 * @throws AlraNoException
	 */
	private TWObject deserializeRecord(Element element, final TWClass twClass)
		throws AlraNoException
	{
            // Records are always created in this serializer's context, whatever class was passed
            // in.
            final TWObject recordObj = TWObject.newRecord(this.context);

            // Deserialize each property in the record
            for (final Iterator it = element.getChildren().iterator(); it.hasNext();) {
                final Element propertyElement = (Element)it.next();

                final String propertyName = propertyElement.getName();
                // Record properties are read with no class, so each child's type attribute decides
                // its type. A child without one becomes a String.
                final Object value = this.deserialize(propertyElement, false, null);

                recordObj.setPropertyValue(propertyName, value);
            }

            return recordObj;
	}
	
	/**
	 * Deserializes an XML Document from XML.
	 * 
	 * @param element
	 *            Element object containing XML data.
	 * @return JavaScript representation of a Document.
	 * @throws AlraNoException
	 */
	private Document deserializeXmlDocument(Element element)
		throws AlraNoException
	{
		// Retrieve the XML string from the element.
		Document docObj;
		try
		{
			SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
			StringReader in = new StringReader(element.getText());
			// The element's text is the CDATA written by serializeXmlDocument and is parsed as a
			// whole document. Malformed XML surfaces as a AlraNoException.
			docObj = saxBuilder.build(in);
		}
		catch (JDOMException | java.io.IOException jde)
		{
			logCat.error("Exception deserializing XML Document", jde);
			throw AlraNoException.asAlraNoException(jde);
		}
		
		return docObj;
	}

	/**
	 * Deserializes an XML Element from XML.
	 * 
	 * @param element
	 *            Element object containing XML data.
	 * @return JavaScript representation of an Element.
	 * @throws AlraNoException
	 */
	private Element deserializeXmlElement(Element element)
		throws AlraNoException
	{
		// Retrieve the XML string from the element.
		Element elementObj;
		try
		{
			SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
			StringReader in = new StringReader(element.getText());
			Document doc = saxBuilder.build(in);
			// Only the root element of the parsed text is kept, mirroring serializeXmlElement,
			// which writes one element as text.
			elementObj = doc.getRootElement();
		}
		catch (JDOMException | java.io.IOException jde)
		{
			logCat.error("Exception deserializing XML Document", jde);
			throw AlraNoException.asAlraNoException(jde);
		}
		
		return elementObj;
	}
	
	/**
	 * Deserializes an XML Node list from XML.
	 * 
	 * @param xmlElement
	 *            Element object containing XML data.
         * @param twClass
         *            TWClass instance representing the TWObject.
	 * @return JavaScript representation of a NodeList.
	 * @throws AlraNoException
	 */
	private XMLNodeList deserializeXmlNodeList(
		Element xmlElement, TWClass twClass)
			throws AlraNoException
	{
                List nodeList = new ArrayList();

		// Add each item in the node list.
                for (final Iterator it = xmlElement.getChildren().iterator(); it.hasNext();) {
                    final Element itemElement = (Element)it.next();
                    if( !"item".equals(itemElement.getName()) )
                    {
                        throw new AlraNoException("Attempt to deserialize object of system type "
                                + "'XMLNodeList'"
                                + twClass.getName() + " failed because the "
                                + "message contained an element whose name is not '"
                                + "item" + "'.  "
                                + "Its name is '" + itemElement.getName() + ".");
                    }

                 // Retrieve the XML string from the element.
                 Element node;
                 try
                 {
                 SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
                 // Each item holds one serialized element as text. Its root element becomes one
                 // node, and document order is kept.
                 StringReader in = new StringReader(itemElement.getText());
                 Document doc = saxBuilder.build(in);
                 node = doc.getRootElement();
                 nodeList.add(node);
                 }
                 catch (JDOMException | java.io.IOException jde)
                 {
                 logCat.error("Exception deserializing XML Document", jde);
                 throw AlraNoException.asAlraNoException(jde);
                 }
                }

		return new XMLNodeList(nodeList);
	}
	
	/**
	 * Deserializes a complex type from XML.
	 * 
	 * @param element
	 *            Element object containing XML data.
	 * @param twClass
	 *            TWClass object representing object being deserialized.
	 * @return JavaScript representation of a complex type
	 * @throws AlraNoException
	 */
        @SuppressWarnings("unchecked")
	private Object deserializeComplexType(
		Element element,
                final TWClass twClass)
		throws AlraNoException
	{
                // Create a new TWObject for the specified complex type.
		TWObject object = TWObject.newObject(twClass);

                // Create a map on the object type properties using property names
                // as keys for easy access during deserialization.
                final Map propertyNameToClassPropertyMap = new HashMap();

                // The property definitions are indexed by name, so each child element is matched
                // in constant time rather than by scanning the list.
                for (final Iterator it =
                        twClass.getDefinition().getProperties().iterator();
                        it.hasNext();) {

                    final TWClassProperty classProperty = (TWClassProperty)it.next();
                    propertyNameToClassPropertyMap.put(classProperty.getName(),
                            classProperty);
                }

                // Walk through each property in the XML document, looking up the
                // definition for the property in order to know how to deserialize
                // the property.
                for (final Iterator it = element.getChildren().iterator();
                        it.hasNext();) {

                    final Element propertyElement = (Element)it.next();
                    final String propertyName = propertyElement.getName();

                    // Look up the property definition.
                    final TWClassProperty classProperty =
                            (TWClassProperty)propertyNameToClassPropertyMap.
                                get(propertyName);
                    // Every child element must match a property declared on the class, and an
                    // unknown name aborts the whole deserialization.
                    if( classProperty == null ) {
                        throw new AlraNoException(
                            "Attempt to deserialize element of complex type "
                                + twClass.getName()
                                + "failed because the property name '" + propertyName
                                + "' specified in the XML content does not exist "
                                + "on the specified type.");
                    }

                    // Look up the property type definition
                    final TWClass propertyClass =
                            findClassByRef(twClass.getVersioningContext(), classProperty.getClassRef());
                    // Deserialize the property data and set it on the object.
                    object.setPropertyValue(
                        propertyName,
                        deserialize(propertyElement,
                                    classProperty.isArrayProperty(),
                                    propertyClass));
                }

            return object;
	}
}
