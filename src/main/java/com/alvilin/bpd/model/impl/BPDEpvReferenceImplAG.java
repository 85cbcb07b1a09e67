/*
 * Holds one property, epvId, a typed reference to a persisted Epv object, with generic property
 * access by name, change events, XML reading and writing, and dependency tracking.
 * internalFindDependencies reports the reference as a dependency, and updateExternalDependencies
 * swaps it for a new one when a remapping table contains it.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDEpvReferenceImplAG extends BPDBeanPropertiesWithIdImpl
            implements Cloneable, Serializable {
   protected Reference<POType.Epv> epvId = null;

   BPDEpvReferenceImplAG(BPDObjectIdImpl id) {
      super(id);
   }

   /**
    * This class has no validator of its own, so every property name is passed to the superclass.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName) {
      TWPropertyValidator validator = null;
      if (validator == null) {
         validator = super.getPropertyValidator(propertyName);
      }
      return validator;
   }

   public Collection<String> getPropertyNames() {
      Collection<String> result = super.getPropertyNames();
      result.add("epvId");
      return result;
   }

   public Object getPropertyValue(String propertyName) {
      if ("epvId".equals(propertyName)) {
         return getEpvId();
      }
      return super.getPropertyValue(propertyName);
   }

   public boolean setPropertyValue(String propertyName, Object propertyValue) {
      if ("epvId".equals(propertyName)) {
         // The cast is unchecked; a value of another type fails later, where the reference is
         // used.
         setEpvId((Reference<POType.Epv>) propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   public Reference<POType.Epv> getEpvId() {
      return epvId;
   }

   public void setEpvId(Reference<POType.Epv> epvId) {
      Reference<POType.Epv> oldValue = getEpvId();
      this.epvId = epvId;
      firePropertyChange("epvId", oldValue, epvId);
   }

   public void propertiesToXML(Element elt) {
      super.propertiesToXML(elt);

      epvIdToXML(elt);
   }

   /**
    * A null reference writes no element, and reading such a file keeps the current epvId.
    */
   protected void epvIdToXML(Element parent) {

      Reference<POType.Epv> value = getEpvId();
      if (value != null) {
         Element elt = new Element("epvId");
         XMLHelper.toXML(elt, value);
         parent.addContent(elt);
      }
   }

   public void propertiesFromXML(Element elt) throws BpmnException {
      super.propertiesFromXML(elt);
      epvIdFromXML(elt);

   }


   protected void epvIdFromXML(Element elt) throws BpmnException {
      Element subElt = elt.getChild("epvId");
      if (subElt != null) {
         epvId = XMLHelper.referenceFromXML(POType.Epv, subElt);
      }
   }

   public void visitChildren(BPDVisitor visitor) throws BpmnException {
      super.visitChildren(visitor);
   }

   public void visitChildren(Element elt, BPDVisitor visitor) throws BpmnException {
      super.visitChildren(elt, visitor);
   }

   public Object clone() throws CloneNotSupportedException {
      BPDEpvReferenceImplAG clone = (BPDEpvReferenceImplAG) super.clone();

      return clone;
   }


   public void internalFindDependencies(ID sourceId, String sourcePath, List<PODependency> dependencies) {
      epvIdInternalDependency(sourceId, sourcePath, dependencies);
   }

   /**
    * Looks up the current reference as a key in the table; for example, with a table {r1 -> r2}
    * and epvId equal to r1, epvId becomes r2, a change event fires and the method returns true.
    * The lookup depends on the equals and hashCode of Reference.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
      boolean rc = false;
      if (epvId != null) {
         Reference<POType.Epv> key = epvId;
         if (dependencyUpdates.containsKey(key)) {
            setEpvId((Reference<POType.Epv>) dependencyUpdates.get(key));
            rc = true;
         }
      }
      return rc;
   }

   /**
    * The path is the caller's prefix followed directly by "epvId", with no separator added; the
    * prefix "pool." gives "pool.epvId".
    */
   protected void epvIdInternalDependency(final ID sourceId, final String sourcePath, final List<PODependency> dependencies) {
      if (epvId != null) {
         PODependency d = new PODependency(sourceId, sourcePath + "epvId", epvId);
         dependencies.add(d);
      }
   }
}
