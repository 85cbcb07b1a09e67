/*
 * Converts values coming from the Rhino JavaScript engine into the Java types the symbol table
 * holds. toSTSupportedObject maps null and Undefined to null and unwraps Java wrappers and
 * JavaScript strings. It then turns a Date into a Calendar and a BigDecimal into a String, and
 * coerces the result to the expected base type. Text that cannot be coerced raises
 * AlraNoRuntimeException with a message key and the offending value. convertToNumberIfNeeded is a
 * separate static path that turns number-shaped strings into Integer or Double.
 */
package com.alvilin.core.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.utility.ExceptionLogger;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Undefined;

public class STConversionHelperImpl implements STConversionHelper
{
    private static final Category logger = Logger.getLogger( STConversionHelperImpl.class );

    private static final int TYPE_NOT_A_NUMBER = 0;
    private static final int TYPE_INTEGER = 1;
    private static final int TYPE_DOUBLE = 2;

    public Object toSTSupportedObject( Object object, TWClass expectedTWClass, boolean isArrayExpected )
    {
        if ( object == null )
        {
            return null;
        }

        if ( object instanceof Undefined )
        {
            return null;
        }

        if ( logger.isDebugEnabled() )
        {
            // The name is built only for the debug message; isArrayExpected has no other effect on
            // the conversion.
            String expectedTWClassName = ( expectedTWClass == null ) ? null : expectedTWClass.getName();

            if ( expectedTWClassName != null && isArrayExpected )
            {
                expectedTWClassName = expectedTWClassName + "[]";
            }

            logger.debug( "BEGIN: toSTSupportedObject(), class=" + object.getClass().getName() + ", object = "
                    + object + ", expectedTWClass = " + expectedTWClassName );
        }

        if ( object instanceof NativeJavaObject )
        {
            object = ( (NativeJavaObject) object ).unwrap();
        }
        else if ( object.getClass().getName().equals( "org.mozilla.javascript.NativeString" ) )
        {
            // A JavaScript string object is matched by class name rather than instanceof, and
            // replaced by its plain text so the String checks below apply to it.
            object = object.toString();
        }

        if ( object instanceof Date )
        {

            Date date = (Date) object;

            // The Date's instant is kept; the calendar adds the JVM default zone, which decides
            // the field values STCalendarHelper later writes.
            TimeZone tz = TimeZone.getDefault();

            Calendar result = Calendar.getInstance( tz );

            result.setTime( date );

            object = result;
        }
        
        if ( object instanceof BigDecimal )
        {
            // As text, a BigDecimal goes through the string parsing below, so 2.5 with an integer
            // expectation throws rather than passing unchanged.
            object = object.toString();
        }
        
        if ( expectedTWClass != null )
        {
            if ( expectedTWClass.isBaseTypeInteger() )
            {
                object = doIntegerConversionIfPossible( object, expectedTWClass );
            }
            else if ( expectedTWClass.isBaseTypeDecimal() )
            {
                object = doDoubleConversionIfPossible( object, expectedTWClass );
            }
            else if ( expectedTWClass.isBaseTypeBoolean() )
            {
                // Only the text true, in any letter case, becomes true; yes or 1 become false, and
                // non-string values pass unchanged.
                if ( object instanceof String )
                {
                    object = Boolean.valueOf( (String) object );
                }
            }
            else if (expectedTWClass.isXMLElement())
            {
                if ( object instanceof String )
                {
                    try {
                        object = XMLUtilities.stringToElement( (String)object );
                    }
                    catch( Exception e )
                    {
                        String msg = (e.getMessage() == null) ? e.toString() : e.getMessage();
                        throw new AlraNoRuntimeException("core.helpers.STConversionHelperImpl.string_to_xml_exception", new String[] { (String) object, msg });
                    }
                }
            }
            else if (expectedTWClass.isXMLDocument())
            {
                if ( object instanceof String )
                {
                    try {
                        object = XMLUtilities.stringToDocument( (String)object );
                    }
                    catch( Exception e )
                    {
                        String msg = (e.getMessage() == null) ? e.toString() : e.getMessage();
                        throw new AlraNoRuntimeException("core.helpers.STConversionHelperImpl.string_to_xml_exception", new String[] { (String) object, msg });
                    }
                }
            }
        }

        if ( logger.isDebugEnabled() )
        {
            logger.debug( "END: toSTSupportedObject(), class=" + object.getClass().getName() + ", object = " + object );
        }
        return object;
    }

    /**
     * Any Number becomes a Double, and a string is parsed, so "2.5" gives 2.5 and "abc" throws
     * with the decimal key. Other objects, such as a Boolean, come back unchanged.
     */
    private Object doDoubleConversionIfPossible( Object object, TWClass expectedTWClass )
    {
        if ( object instanceof Number )
        {
            Number n = (Number) object;
            object = n.doubleValue();
        }
        else if ( object instanceof String )
        {
            try
            {
                object = Double.parseDouble( (String) object );
            }
            catch ( NumberFormatException ex )
            {
                throw new AlraNoRuntimeException( "core.helpers.STConversionHelperImpl.decimal_number_format_exception", new String[] { (String) object,
                                expectedTWClass.getName() } );
            }
        }

        return object;
    }

    private Object doIntegerConversionIfPossible( Object object, TWClass expectedTWClass )
    {
        if ( object instanceof Number )
        {
            Number n = (Number) object;

            int intValue = n.intValue();
            double doubleValue = n.doubleValue();

            // Only a whole value that fits in an int is narrowed: 3.0 becomes 3, while 3.5 or
            // 5000000000 stays the original Number with no error.
            if ( intValue == doubleValue )
            {
                object = intValue;
            }
        }
        else if ( object instanceof String )
        {
            try
            {
                // Parsing as a double first lets text like 4.0 or 1e2 pass as the integers 4 and
                // 100.
                double doubleValue = Double.parseDouble( (String) object );

                if ( (int) doubleValue == doubleValue )
                {
                    object = (int) doubleValue;
                }
                else
                {
                    // Non-integral text such as 4.5 reaches the same catch, so it gets the same
                    // integer format error as text that is not a number.
                    throw new NumberFormatException();
                }
            }
            catch ( NumberFormatException ex )
            {
                throw new AlraNoRuntimeException( "core.helpers.STConversionHelperImpl.integer_number_format_exception", new String[] { (String) object,
                                expectedTWClass.getName() } );
            }
        }

        return object;
    }

    /**
     * A String that checkNumberType classifies as a number becomes an Integer or a Double, and
     * everything else comes back unchanged. An integer too large for int, such as 99999999999,
     * fails Integer.valueOf and stays a String.
     */
    public static Object convertToNumberIfNeeded( Object object )
    {
        Object result = object;
        if ( object instanceof String )
        {
            String str = (String) object;
            int numberType = checkNumberType( str );

            switch ( numberType )
            {
                case TYPE_INTEGER:
                {
                    try
                    {
                        result = Integer.valueOf( str );
                    }
                    catch ( NumberFormatException ignore )
                    {
                        ExceptionLogger.ignoreException( ignore );
                    }
                }
                    break;

                case TYPE_DOUBLE:
                {
                    try
                    {
                        result = Double.valueOf( str );
                    }
                    catch ( NumberFormatException ignore )
                    {
                        ExceptionLogger.ignoreException( ignore );
                    }
                }
                    break;

                case TYPE_NOT_A_NUMBER:
                    break;
            }
        }
        return result;
    }

    /**
     * Determines whether the given expression looks like an integer, a decimal number or no number at all.
     * 
     * @param expression the text to check
     * @return TYPE_INTEGER, TYPE_DOUBLE or TYPE_NOT_A_NUMBER
     */
    private static int checkNumberType( String expression )
    {
        int numberType = TYPE_INTEGER;

        if ( expression == null || !( expression instanceof String ) )
        {
            return TYPE_NOT_A_NUMBER;
        }

        char[] chars = expression.toCharArray();
        // A leading zero rejects the text unless it is exactly 0, so 007 and even 0.5 are not
        // numbers, while 0 is an integer.
        if ( chars.length == 0 || ( chars[ 0 ] == '0' && chars.length != 1 ) )
        {
            return TYPE_NOT_A_NUMBER;
        }

        for ( int i = 0; i < chars.length; ++i )
        {
            char c = chars[ i ];
            // A minus sign is allowed only first. The lone text - still returns integer, then
            // Integer.valueOf fails and the string is kept.
            if ( i == 0 && c == '-' )
            {
                continue;
            }
            // For example, 12 is an integer, 1.5 a decimal and 1.2.3 not a number; 5. counts as a
            // decimal, and Double.valueOf reads it as 5.0.
            if ( c == '.' )
            {
                if ( numberType == TYPE_DOUBLE )
                {
                    return TYPE_NOT_A_NUMBER;
                }
                numberType = TYPE_DOUBLE;
            }
            else if ( c < '0' || c > '9' )
            {
                return TYPE_NOT_A_NUMBER;
            }
        }
        return numberType;
    }
}
