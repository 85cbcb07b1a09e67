/*
 * Tracks which objects have already been written during one serialization, keyed by identity, so
 * the registry can point to an earlier element with tw-ref instead of writing an object twice. The
 * registry calls isRegistered, then either register or getRef. Ids are assigned only when a
 * reference is first requested.
 */
package com.alvilin.core.helpers;

import java.util.HashMap;

import org.jdom.Element;

/**
 * Objects registered in this context are written as tw-ref references when they are met again.
 */
public class XMLSerializationContext
{
    public static final String XML_ATTR_ID = "tw-id";
    public static final String XML_ATTR_REF = "tw-ref";
    private static final String ID_PREFIX = "id:";


    private HashMap objectToElements = new HashMap();
    private int idCounter = 0;

    public void register( Object obj, Element element )
    {
    	// Registering twice is an error; the registry registers only after isRegistered has
    	// returned false.
    	if ( isRegistered(obj) )
    		throw new RuntimeException( "XMLSerializationContext: object was registered, obj = " + obj );

    	// Strings and booleans are never tracked for references
    	if ( obj instanceof String )
    		return;
    	if ( obj instanceof Boolean )
    		return;
    	
        objectToElements.put( new Wrapper(obj), element);
    }

    public boolean isRegistered( Object obj )
    {
        return objectToElements.containsKey( new Wrapper( obj ) );
    }

    public String getRef( Object obj )
    {
        Element objectElement = (Element) objectToElements.get( new Wrapper( obj ) );

        if ( objectElement == null )
            throw new RuntimeException( "XMLSerializationContext: Non registered object: " + obj );

        String id = objectElement.getAttributeValue( XML_ATTR_ID );

        if ( id == null )
        {
            id = nextId();
            objectElement.setAttribute( XML_ATTR_ID, id );
        }

        return id;
    }

    private String nextId()
    {
        // Ids run id:0, id:1 and so on, in the order references are first requested.
        return ID_PREFIX + ( idCounter++ );
    }

    private static class Wrapper
    {
        private Object obj;

        private Wrapper( Object obj )
        {
            this.obj = obj;
        }

        public int hashCode()
        {
            return ( obj == null ) ? 0 : obj.hashCode();
        }

        public boolean equals( Object otherWrapper )
        {
            if ( !( otherWrapper instanceof Wrapper ) )
            {
                return false;
            }

            // Equality is by identity while hashCode uses the object's own hash, so two equal but
            // distinct lists are tracked apart and each is written in full.
            return (obj == ( (Wrapper) otherWrapper ).obj);
        }
    }
}
