package com.alvilin.core.annotation;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Extra information attached to a model object (for example how a class definition maps to an XML
 * schema type). Annotations are exported and imported with the object that carries them, and cloned
 * with it.
 */
public interface TWAnnotation extends TWModelObject, Serializable, Cloneable
{
   /**
    * @return the name of this kind of annotation; TWAnnotationFactory creates the annotation of an
    *         imported element from it
    */
   public String getAnnotationType();

   /**
    * @return the classes of the objects this annotation can be attached to
    */
   public Class[] getAnnotatedTypes();

   /**
    * The object this annotation is attached to; addAnnotation on that object sets it.
    */
   public TWAnnotatable getAnnotatedObject();

   public void setAnnotatedObject(TWAnnotatable annotatedObject);

   /**
    * Writes this annotation into the export element of the object that carries it.
    */
   public void export(ExportImportContext exportImportContext, Element root) throws ExportImportException;

   /**
    * Reads this annotation's values back from an imported element, the counterpart of export.
    */
   public void overlay(ExportImportContext exportImportContext, Element root) throws ExportImportException;

   /**
    * A copy of this annotation, still pointing at the same annotated object until the caller sets
    * another.
    */
   public Object clone() throws CloneNotSupportedException;
}
