/*
 * Copies servlet request parameters onto a JavaBean through its setter methods. The constructor
 * introspects the bean class once and builds one mapper for each writable property of type String,
 * primitive boolean, primitive int or JDOM Element. map then runs every mapper against a parameter
 * map, in property-descriptor order. Each scalar mapper reads the parameter named after the
 * property with a 'z' prefix and a capitalised first letter, converts it and calls the setter,
 * while the Element mapper gathers all "AP_" parameters into one element. Mapping only reads the
 * mapper list, so one instance can serve any number of beans of the class.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class AutoMapper
{
   static public final String fileVersion =
   "#%#Id#%#";

   public static final Category logCat = Logger.getLogger( AutoMapper.class.getName() );


   /**
    * Mapper list filled by the constructor and only read afterwards; each entry is a subclass of
    * the inner Map class, one per supported writable property.
    */
   private ArrayList variables = null;


   /**
    * Binds one setter to one request parameter name; subclasses decide how the string value
    * becomes the setter's argument.
    */
   private abstract class Map
   {
      protected Method m = null;
      protected String name = null;


      Map( Method m, String name ) 
      { 
         this.m = m;
         this.name = name;
      }


      /**
       * A parameter absent from the map leaves the bean property untouched instead of calling the
       * setter with null. Values are cast to String, so the map must hold String values.
       */
      void map( Object o, java.util.Map map ) throws LswServletException
      {
         String value = (String)map.get( name );
         if( value == null )
            return;

         internalMap( o, value );
      }


      void internalMap( Object o, String value )
         throws LswServletException
      {
      if(logCat.isDebugEnabled())
         logCat.debug( "Found value " + value + " for variable " + name );

         try {
            // convertValue runs inside the try, so a NumberFormatException from IntegerMap, being
            // an IllegalArgumentException, is also wrapped under that label; every reflective
            // failure surfaces as LswServletException.
            m.invoke( o,  new Object[] { convertValue( value ) } );
         } catch( IllegalAccessException iae ) {
            throw new LswServletException( logCat,  "IllegalAccessException", iae );
         } catch( IllegalArgumentException iarge ) {
            throw new LswServletException( logCat,  "IllegalArgumentException", iarge );
         } catch( InvocationTargetException ite ) {
            throw new LswServletException( logCat,  "InvocationTargetException", ite );
         } catch( NullPointerException npe ) {
            throw new LswServletException( logCat,  "NullPointerException", npe );
         } catch( ExceptionInInitializerError eiie ) {
            throw new LswServletException( logCat,  "ExceptionInInitializerError", eiie );
         }
      }


      abstract Object convertValue( String val );


      /**
       * @return parameter_name => method_to_call
       */
      public String toString()
      {
         // Gives e.g. "zName => setName" for a name property.
         return name + " => " + m.getName();
      }
   }


   private class StringMap extends Map
   {
      StringMap( Method m, String name )
      {
         super( m, name );
      }


      Object convertValue( String val )
      {
         return val;
      }
   }


   private class IntegerMap extends Map
   {
      IntegerMap( Method m, String name )
      {
         super( m, name );
      }


      Object convertValue( String val )
      {
         // Parses decimal text such as "42" into an Integer, which reflection unboxes for the int
         // setter; non-numeric text throws here.
         return new Integer( val );
      }
   }


   private class BooleanMap extends Map
   {
      BooleanMap( Method m, String name )
      {
         super( m, name );
      }


      Object convertValue( String val )
      {
         // Presence alone means true: any value, even "false" or empty, yields Boolean.TRUE, and
         // an absent parameter never calls the setter, so this mapper never sets the property to
         // false.
         return Boolean.TRUE;
      }
   }


   /**
    * Fills an Element property from every parameter carrying the "AP_" prefix rather than from a
    * single parameter; the plain property name, without the 'z' form, names the element.
    */
   private class JdomMap extends Map
   {
      JdomMap( Method m, String name )
      {
         super( m, name );
      }


      /**
       * Unlike the scalar mappers, this calls the setter even when no AP_ parameter exists,
       * passing an empty element. Example: AP_city=Paris for property address gives
       * <address><city>Paris</city></address>.
       */
      void map( Object o, java.util.Map map ) throws LswServletException
      {
         // get field name and value from parameter
         // map attached params with AP_ prefix
         Element el = new Element( name );

      Iterator it = map.keySet().iterator();
      while( it.hasNext() ) {
         // This local shadows the field name; the element above was already created from the
         // field.
         String name = (String)it.next();
         if( isAttachedParam( name ) )
            mapAttachedParam( el, name, (String)map.get( name ) );
      }

         mapElement( o, el );
      }


      void map( Object o, HttpServletRequest request ) throws LswServletException
      {
         // get field name and value from parameter
         // map attached params with AP_ prefix
         Element el = new Element( name );

         Enumeration en = request.getParameterNames();
         while( en.hasMoreElements() ) {
            String name = (String)en.nextElement();
            if( isAttachedParam( name ) )
               mapAttachedParam( el, name, request.getParameter( name ) );
         }

         mapElement( o, el );
      }


      boolean isAttachedParam( String name )
      {
         return name.startsWith( "AP_" );
      }


      void mapAttachedParam( Element el, String name, String value )
      {
         // Drops the three-character "AP_" prefix to form the child element name.
         Element newEl = new Element( name.substring( 3 ) );
         newEl.addContent( value );
         el.addContent( newEl );
      }


      void mapElement( Object o, Element el ) throws LswServletException
      {
      try {
         m.invoke( o,  new Object[] { el } );
      } catch( IllegalAccessException iae ) {
         throw new LswServletException( logCat,  "IllegalAccessException", iae );
      } catch( IllegalArgumentException iarge ) {
         throw new LswServletException( logCat,  "IllegalArgumentException", iarge );
      } catch( InvocationTargetException ite ) {
         throw new LswServletException( logCat,  "InvocationTargetException", ite );
      } catch( NullPointerException npe ) {
         throw new LswServletException( logCat,  "NullPointerException", npe );
      } catch( ExceptionInInitializerError eiie ) {
         throw new LswServletException( logCat,  "ExceptionInInitializerError", eiie );
      }
      }


      Object convertValue( String val )
      {
         return val;
      }
   }


   public AutoMapper( Class beanClass ) throws LswServletException
   {
      try {
      // Properties without a setter, such as the read-only class property, are skipped below.
      BeanInfo info = Introspector.getBeanInfo( beanClass );
      PropertyDescriptor[] pd = info.getPropertyDescriptors();

      variables = new ArrayList();

      for( int i = 0; i < pd.length; i++ ) {
         Method m = pd[i].getWriteMethod();
         if( m == null )
            continue;

         Class klass = pd[i].getPropertyType();
         // Type checks are exact: wrapper types Boolean and Integer, like any other type, fall
         // through to the debug log and get no mapper.
         if( klass == String.class )
            variables.add( new StringMap( m, makeRequestName( pd[i].getName() ) ) );
         else if( klass == Boolean.TYPE )
            variables.add( new BooleanMap( m, makeRequestName( pd[i].getName() ) ) );
         else if( klass == Integer.TYPE )
            variables.add( new IntegerMap( m, makeRequestName( pd[i].getName() ) ) );
         else if( klass == Element.class )
            variables.add( new JdomMap( m, pd[i].getName() ) );
         else
            logCat.debug( "Name " + pd[i].getName() + " class " + klass.getName() );
      }
      } catch( IntrospectionException ie ) {
         throw new LswServletException( logCat, "IntrospectionException", ie );
      }
   }


   /**
    * The name uppercase first character and prepend 'z'
    */
   private String makeRequestName( String s )
   {
      // Example: property firstName becomes request name zFirstName.
      char[] ca = s.toCharArray();

      ca[0] = Character.toUpperCase( ca[0] );

      StringBuffer sb = new StringBuffer( ca.length + 1 );
      sb.append( 'z' );
      sb.append( ca );
      return sb.toString();
   }


   public void map( Object beanObject, LswRequestWrapper wrapper ) throws LswServletException
   {
      map( beanObject, wrapper.getParameterMap() );
   }


   public void map( Object beanObject, java.util.Map map ) throws LswServletException
   {
      int max = variables.size();
      // A setter failure throws out of this loop, so the remaining mappers do not run for that
      // bean.
      for( int i = 0; i < max; i++ ) {
         Map m = (Map)variables.get( i );
         m.map( beanObject, map );
      }
   }


   public String toString()
   {
      // Produces e.g. "AutoMapper( zName => setName zActive => setActive )".
      StringBuffer sb = new StringBuffer( 100 );
      sb.append( "AutoMapper( " );
      int max = variables.size();
      for( int i = 0; i < max; i++ ) {
         Map m = (Map)variables.get( i );
         sb.append( m.toString() ).append( " " );
      }
      sb.append( ")" );
      return sb.toString();
   }
}
