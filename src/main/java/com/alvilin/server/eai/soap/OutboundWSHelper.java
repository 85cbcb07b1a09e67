/*
 * Classifies WSDL types as simple or date/time and turns values returned by a SOAP call into forms
 * the scripting side can hold. The QName checks work against a fixed set of XSD type names, while
 * the TWTypeData overloads rely on the type's own simple-type flag. Conversion is recursive:
 * arrays and collections become untyped TWObject arrays whose elements are converted in turn.
 */
package com.alvilin.server.eai.soap;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.helpers.SymbolTableObjectHelperRegistry;
import com.alvilin.data.wsdl.TWTypeData;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.XMLType;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Helper class which is used by different classes in the soap implementation to facilitate
 * in the proper handling of a few special cases.
 */
public class OutboundWSHelper {

    private static final Category logger = Logger.getLogger(OutboundWSHelper.class);
    /**
     * Holds the string forms ("{ns}local") of the XSD primitive types plus the Axis void type. It
     * is filled once in the static block and consulted only by isSimpleType(QName).
     */
    private static final Set<String> SIMPLE_TYPES = new HashSet<String>();
    static {
        SIMPLE_TYPES.add(XMLType.XSD_INT.toString());
        SIMPLE_TYPES.add(XMLType.XSD_STRING.toString());
        SIMPLE_TYPES.add(XMLType.XSD_SHORT.toString());
        SIMPLE_TYPES.add(XMLType.XSD_LONG.toString());
        SIMPLE_TYPES.add(XMLType.XSD_DOUBLE.toString());
        SIMPLE_TYPES.add(XMLType.XSD_FLOAT.toString());
        SIMPLE_TYPES.add(XMLType.XSD_BOOLEAN.toString());
        SIMPLE_TYPES.add(XMLType.XSD_BYTE.toString());
        SIMPLE_TYPES.add(XMLType.AXIS_VOID.toString());
    }

    private OutboundWSHelper() {
    }

    /**
     * Delegates to the type's own flag; the SIMPLE_TYPES set plays no part here.
     */
    public static boolean isSimpleType(TWTypeData type) {
        if (type.isSimpleType()) {
            return true;
        }
        return false;
    }

    /**
     * Non-simple types always yield false. A simple type counts as date/time if its own name or
     * its root base type is xsd:dateTime, xsd:date or xsd:time, so a restriction of xsd:date
     * qualifies through its base type.
     */
    public static boolean isDateOrTime(TWTypeData type) {
        if (type.isSimpleType()) {
            if (isDateOrTime(type.getName())) {
                return true;
            }
            if (type.getRootBaseType() != null && isDateOrTime(type.getRootBaseType())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isSimpleType(QName type) {
        // Compares string forms, so a QName matches only when both namespace and local part equal
        // one of the listed types.
        return SIMPLE_TYPES.contains(type.toString());
    }

    public static boolean isDateOrTime(QName type) {
        return XMLType.XSD_DATETIME.equals(type) || XMLType.XSD_DATE.equals(type) || XMLType.XSD_TIME.equals(type);
    }


    /**
     * The checks run in a fixed order: null and String return immediately, then dates, then arrays
     * and collections, then objects known to the helper registry, and finally toString. For arrays
     * and collections, each element goes through this same sequence.
     */
    public static Object convertToSTValue(Object temp,VersioningContext context) {
        //special case: null value
        if (temp == null) {
            return null;
        }

        //just silly optimization if the type is String, nothing to do.
        if (temp instanceof String) {
            return temp;
        }

        //special case: date object
        if (temp instanceof Date) {
            Date date = (Date)temp;
            if (logger.isDebugEnabled()) {
                logger.debug("convertToSTValue(), Date object found. before create Calendar, date = " + date);
            }
            // A Date is turned into a Calendar via GMT2local, so callers receive a Calendar and
            // never a Date.
            Calendar calendar = UtilityAllCore.GMT2local(date);
            if (logger.isDebugEnabled()) {
                logger.debug("convertToSTValue(), after setting calendar to GMT calendar = " + calendar);
            }
            return calendar;
        } else if (temp instanceof Calendar) {
            Calendar calendar = (Calendar)temp;
            if (logger.isDebugEnabled()) {
                logger.debug("convertToSTValue(), Calendar object found. before setTimeZone(), Calendar = " + calendar);
            }
            // This changes the caller's Calendar object itself; the instant stays the same and
            // only its time-zone view moves to the default zone.
            calendar.setTimeZone(TimeZone.getDefault());
            if (logger.isDebugEnabled()) {
                logger.debug("convertToSTValue(), Calendar object found. after setTimeZoe(), Calendar = " + calendar);
            }
            return calendar;
        }

        //special case: proper (deserialized) array object
        if (temp.getClass().isArray()) {
            // Primitive arrays work too: Array.get boxes each element, so an int[] of length 2
            // yields two Integer values, which are converted recursively.
            int length = Array.getLength(temp);
            TWObject result = TWObject.newUntypedArray(context);
            for(int i=0 ; i<length ; i++) {
                Object value = Array.get(temp, i);
                result.addArrayData(convertToSTValue(value,context));
            }
            return result;
        }
        else if (temp instanceof Collection) {
            //special case: proper (deserialized) Collection object
            Iterator iterator = ((Collection)temp).iterator();
            TWObject result = TWObject.newUntypedArray(context);
            while (iterator.hasNext()) {
                result.addArrayData(convertToSTValue(iterator.next(),context));
            }
            return result;
        }

        //In case the object is a native JavaScript handled object we simply return the object. 
        if (SymbolTableObjectHelperRegistry.isObjectSupported(temp)) {
            // Objects the registry supports are returned unchanged rather than turned into
            // strings.
            return temp;
        }

        //default: just return string representation as parameter value.
        return temp.toString();
    }
}
