package com.alvilin.core.annotation;

import com.alvilin.client.persistence.common.TWModelObject;

import java.util.List;

/**
 * A model object that carries annotations, at most one of each annotation type being looked up by
 * getAnnotationByType.
 */
public interface TWAnnotatable extends TWModelObject
{
   /**
    * getAnnotationByType searches in list order, so when two annotations share a type the first
    * one is returned.
    */
   public List<TWAnnotation> getAnnotations();

   /**
    * @return the first annotation whose getAnnotationType() equals annotationType, or null
    */
   public TWAnnotation getAnnotationByType(String annotationType);

   public void setAnnotations(List<TWAnnotation> annotations);

   /**
    * Adds the annotation and makes this object its annotated object.
    */
   public TWAnnotation addAnnotation(TWAnnotation annotation);

   /**
    * Undoes addAnnotation for one annotation; the result tells whether it was removed.
    */
   public boolean removeAnnotation(TWAnnotation annotation);
}
