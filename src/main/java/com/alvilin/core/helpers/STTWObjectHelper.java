/*
 * Lets objects that write themselves take part in registry serialization: both methods cast to
 * TWObject and delegate to it. The checked AlraNoException from reading the class name is rethrown
 * unchecked, because the helper interface declares no checked exceptions.
 */
package com.alvilin.core.helpers;

import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class STTWObjectHelper implements SymbolTableObjectHelper {
    private static final Category logger = Logger.getLogger( STTWObjectHelper.class );

    public void serializeToXML(Serializable obj, Element objectXmlElement,
                               XMLSerializationContext context) {
        TWObject theObject = (TWObject) obj;
        theObject.serializeToXML( objectXmlElement, context );
    }

    public String getTWClassName(Serializable obj) {
        TWObject theObject = (TWObject) obj;
        try
        {
            return theObject.getTWClassName();
        }
        catch( AlraNoException e )
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
        }
    }

}
