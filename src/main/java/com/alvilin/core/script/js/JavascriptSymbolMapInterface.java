package com.alvilin.core.script.js;

import org.jdom.Element;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * Defines the interface for accessing the JavaScript symbol map (that is, variables)
 * which is the base for the actual JavaScript scope used by the Engine.
 *
 *
 */
public interface JavascriptSymbolMapInterface
{
   /**
    * Set a javascript variable.
    *
    * @param variable  variable name
    * @param value     value of the variable
    */
   void put( String variable, Scriptable s, Object value );

   /**
    * Get the value of the specified variable.
    *
    * @param variable  name of the variable
    *
    * @return  the value of the variable
    */
   Object get( String variable, Scriptable s );


   /**
    * Does it have a property
    *
    * @param variable  name of the variable
    * @param s scriptable being asked
    *
    * @return  true if has
    */
   boolean has( String variable, Scriptable s );


   /**
    * Get an array specifying the valid javascript variables for the current symbol
    * table.
    *
    * @return  Array of valid variables.
    */
   NativeArray getAllVarsAsJSArray(Scriptable s);
   
   /**
    * Delete a javascript variable by its name.
    * 
    * @param key The name of the javascript variable to delete
    */
   void delete(String key);
   
   /**
    * Perform actions necessary to ensure that no subsquent modifiation can be
    * made to this javascript symbol table.
    */
   void setReadOnly();

   /**
    * Returns true if this javascript symbol table has been made read only.
    */
   boolean isReadOnly();

   /**
    * Return the javascript symbol table serialized out as XML.
    *
    * @return An XML representation of the symbol table.
    */
   Element toXML();

}
