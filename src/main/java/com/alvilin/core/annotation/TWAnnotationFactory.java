package com.alvilin.core.annotation;

import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Creates annotations from exported elements. The "type" attribute of the element is the
 * annotation type, which is the class name of the annotation (see XMLTypeAnnotation.ANNOTATION_TYPE);
 * only classes implementing TWAnnotation are created.
 */
public class TWAnnotationFactory
{
   private static final Logger log = Logger.getLogger(TWAnnotationFactory.class);

   /**
    * The factory keeps no state, so one eagerly made instance serves every caller.
    */
   private static final TWAnnotationFactory instance = new TWAnnotationFactory();

   private TWAnnotationFactory()
   {
   }

   public static TWAnnotationFactory getInstance()
   {
      return instance;
   }

   /**
    * Creates the annotation an element names and overlays the element onto it.
    */
   public TWAnnotation overlay(ExportImportContext exportImportContext, Element root) throws ExportImportException
   {
      // A missing type attribute gives null here, which create rejects before any overlay is
      // attempted.
      TWAnnotation annotation = create(root.getAttributeValue(TWAnnotationImpl.ATTR_TYPE));
      annotation.overlay(exportImportContext, root);
      return annotation;
   }

   /**
    * A new, empty annotation of the given type.
    */
   public TWAnnotation create(String annotationType) throws ExportImportException
   {
      if (annotationType == null || annotationType.length() == 0)
      {
         throw new ExportImportException("Annotation element has no type");
      }
      try
      {
         // The class is loaded and initialized through this class's loader, so annotation classes
         // must be visible to it.
         Class<?> type = Class.forName(annotationType, true, TWAnnotationFactory.class.getClassLoader());
         if (!TWAnnotation.class.isAssignableFrom(type))
         {
            throw new ExportImportException("Not an annotation type: " + annotationType);
         }
         // Needs a no-argument constructor that is accessible from here; any failure to
         // instantiate ends in the generic catch below.
         return (TWAnnotation) type.getDeclaredConstructor().newInstance();
      }
      catch (ExportImportException e)
      {
         // Rethrown unchanged so these messages are not wrapped and logged a second time by the
         // catch below.
         throw e;
      }
      catch (Exception e)
      {
         log.error("Cannot create annotation of type " + annotationType, e);
         throw new ExportImportException("Cannot create annotation of type " + annotationType, e);
      }
   }
}
