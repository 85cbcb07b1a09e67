/*
 * Loads one or more XML Schema documents with a Xerces XMLSchemaLoader and combines the resulting
 * grammars into a single XSModel. load configures the loader on every call, parses the input
 * sources in iteration order and builds the model from the grammar array. Errors and fatal errors
 * stop loading at once and surface as XSException. Warnings are gathered by an inner proxy handler
 * and also passed to an optional handler set by the caller. A static helper reads the annotation
 * list of whichever component kind it is given.
 */
package com.alvilin.core.xml.schema.xs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.impl.xs.XSModelImpl;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeGroupDefinition;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSIDCDefinition;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

public class XSLoader
{
   /**
    * Xerces feature that makes the loader create annotations for components that have non-schema
    * attributes but no annotation element of their own.
    */
   public static final String GENERATE_SYNTHETIC_ANNOTATIONS_FEATURE = "http://apache.org/xml/features/generate-synthetic-annotations";

   private XMLEntityResolver entityResolver;
   private XMLErrorHandler errorHandler;
   /**
    * Registered with the loader in place of errorHandler and kept for the life of this object, so
    * warnings from every load call pile up in its list.
    */
   private ErrorHandlerProxy errorHandlerProxy = new ErrorHandlerProxy();
   /**
    * One loader is reused by every load call and is configured again each time.
    */
   private XMLSchemaLoader loader = new XMLSchemaLoader();

   public void setEntityResolver(XMLEntityResolver entityResolver)
   {
      this.entityResolver = entityResolver;
   }

   public XMLEntityResolver getEntityResolver()
   {
      return entityResolver;
   }

   public XMLErrorHandler getErrorHandler()
   {
      return errorHandler;
   }

   public void setErrorHandler(XMLErrorHandler errorHandler)
   {
      this.errorHandler = errorHandler;
   }

   public XSModel load(Collection<XMLInputSource> sources)
      throws XSException
   {
      // The feature is set and then read back, so a loader that ignores it fails here rather than
      // yielding a model without synthetic annotations.
      loader.setFeature(GENERATE_SYNTHETIC_ANNOTATIONS_FEATURE, true);
      if (!loader.getFeature(GENERATE_SYNTHETIC_ANNOTATIONS_FEATURE)) {
         throw new XSException("XML Schema Loader configuration error, couldn't" +
            " enable '" + GENERATE_SYNTHETIC_ANNOTATIONS_FEATURE + "' feature.");
      }
      // The resolver is read on each call, so a later setEntityResolver applies to the next load.
      loader.setEntityResolver(entityResolver);
      loader.setErrorHandler(errorHandlerProxy);
      int length = sources.size();
      // The empty check comes after configuration, so a call with no sources still changes the
      // loader's settings before it throws.
      if (length == 0) {
         throw new XSException("Couldn't load schema, no input sources to be processed.");
      }
      // Grammars keep the collection's iteration order; three sources fill grammars[0], [1] and
      // [2] in the order the iterator yields them.
      SchemaGrammar[] grammars = new SchemaGrammar[length];
      Iterator<XMLInputSource> sourcesIter = sources.iterator();
      for (int i = 0; i < length; i++) {
         XMLInputSource source = sourcesIter.next();
         grammars[i] = loadGrammar(loader, source);
      }
      // If any source fails, the exception leaves before this point and no model is built from the
      // grammars already loaded.
      return new XSModelImpl(grammars);
   }

   /**
    * Parse problems arrive as XMLParseException because the proxy rethrows them. Both these and
    * I/O failures become an XSException whose message is the original's toString and whose cause
    * is the original.
    */
   private SchemaGrammar loadGrammar(XMLSchemaLoader loader, XMLInputSource source)
      throws XSException
   {
      try {
         return (SchemaGrammar)loader.loadGrammar(source);
      } catch (XMLParseException ex) {
         throw new XSException(ex.toString(), ex);
      } catch (IOException ex) {
         throw new XSException(ex.toString(), ex);
      }
   }

   /**
    * Returns the proxy's own list, not a copy; it is never cleared, so it also holds warnings from
    * earlier loads on this instance.
    */
   public Collection<XSException> getWarnings()
   {
      return errorHandlerProxy.getWarnings();
   }
   /**
    * Tests the component against each annotated kind in turn and returns that kind's annotation
    * list. An object that implements several of these interfaces takes the first matching branch,
    * and null or any other kind gives null.
    */
   public static XSObjectList getAnnotations(XSObject comp)
   {
      if (comp instanceof XSComplexTypeDefinition) {
         return ((XSComplexTypeDefinition)comp).getAnnotations();
      } else if (comp instanceof XSSimpleTypeDefinition) {
         return ((XSSimpleTypeDefinition)comp).getAnnotations();
      } else if (comp instanceof XSElementDeclaration) {
         return ((XSElementDeclaration)comp).getAnnotations();
      } else if (comp instanceof XSAttributeDeclaration) {
         return ((XSAttributeDeclaration)comp).getAnnotations();
      } else if (comp instanceof XSAttributeGroupDefinition) {
         return ((XSAttributeGroupDefinition)comp).getAnnotations();
      } else if (comp instanceof XSAttributeUse) {
         return ((XSAttributeUse)comp).getAnnotations();
      } else if (comp instanceof XSWildcard) {
         return ((XSWildcard)comp).getAnnotations();
      } else if (comp instanceof XSModelGroup) {
         return ((XSModelGroup)comp).getAnnotations();
      } else if (comp instanceof XSModelGroupDefinition) {
         return ((XSModelGroupDefinition)comp).getAnnotations();
      } else if (comp instanceof XSIDCDefinition) {
         return ((XSIDCDefinition)comp).getAnnotations();
      } else if (comp instanceof XSFacet) {
         return ((XSFacet)comp).getAnnotations();
      } else if (comp instanceof XSMultiValueFacet) {
         return ((XSMultiValueFacet)comp).getAnnotations();
      } else if (comp instanceof XSParticle) {
         return ((XSParticle)comp).getAnnotations();
      }
      return null;
   }

   private class ErrorHandlerProxy
      implements XMLErrorHandler
   {
      private List<XSException> warnings = new ArrayList<XSException>();

      public List<XSException> getWarnings()
      {
         return warnings;
      }

      /**
       * Rethrowing ends the schema load; the caller's errorHandler is only told about warnings,
       * never about errors.
       */
      public void error(String domain, String key, XMLParseException exception)
         throws XNIException
      {
         throw exception;
      }

      /**
       * Fatal errors take the same path as errors and end the load through loadGrammar's catch.
       */
      public void fatalError(String domain, String key, XMLParseException exception)
         throws XNIException
      {
         throw exception;
      }

      @Override
      public void warning(String domain, String key, XMLParseException exception)
         throws XNIException
      {
         // warnings are collected and loading goes on
         XSException warning = new XSException(exception.getMessage(), exception);
         // The warning is recorded before it is forwarded, so it is kept even if the caller's
         // handler throws.
         warnings.add(warning);
         // errorHandler is read from the enclosing loader each time a warning arrives, so setting
         // it between loads takes effect on the next warning.
         if (errorHandler != null) {
            errorHandler.warning(domain, key, exception);
         }
      }
   }
}
