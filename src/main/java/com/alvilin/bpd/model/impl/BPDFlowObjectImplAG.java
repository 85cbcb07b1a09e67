/*
 * Holds the shared state and behaviour of a flow object in a process diagram: its position,
 * category list, icon settings, colour input, optional component, and four child collections
 * (input ports, output ports, assignments, attached events). Subclasses supply the child lists,
 * lookup by id, and creation of children during restore through the abstract methods. Named
 * property access, validators and XML element names use the same string keys, and each unmatched
 * name falls through to the superclass. Simple properties travel as XML child elements. Children
 * are traversed by visitors, and restoring merges the XML children into the existing ones by id.
 * Cloning deep-copies some fields and rebuilds the child lists.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.bpd.model.view.BPDViewLocation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class BPDFlowObjectImplAG
   extends BPDObjectImpl
   implements Cloneable, Serializable
{

   /**
    * Assigned in this class only by positionFromXML; setPropertyValue has no branch for it, so a
    * "position" write goes to the superclass.
    */
   protected BPDViewLocation position;
   protected String positionId = null;
   /**
    * Starts as an empty array rather than null because categoryToXML reads its length without a
    * null check.
    */
   protected String[] category = new String[0];
   protected String iconUrl = null;
   /**
    * Defaults to 0, so dropIconUrlToXML writes the element unless it has been set to null.
    */
   protected Integer dropIconUrl = 0;
   protected String colorInput = "Color";
   protected BPDFlowComponentModel component = null;
   /**
    * Created lazily by getPropertyValidator and bound to this object; transient, so they are
    * rebuilt after deserialization, and clone clears them.
    */
   transient protected StringPropertyValidator positionIdValidator;
   transient protected StringPropertyValidator iconUrlValidator;
   transient protected IntegerPropertyValidator dropIconUrlValidator;
   transient protected StringPropertyValidator colorInputValidator;
   /**
    * Child collections; clone replaces input ports, output ports and attached events with empty
    * containers and deep-copies assignments.
    */
   protected ArrayList inputPorts = new ArrayList();
   protected ArrayList outputPorts = new ArrayList();
   protected ArrayList assignments = new ArrayList();
   protected BPDListMap attachedEvents = new BPDListMap();

   BPDFlowObjectImplAG(BPDObjectIdImpl bPDObjectIdImplArg)
   {
      super(bPDObjectIdImplArg);
   }

   /**
    * Maps a property name to a validator, creating it on first request and caching it in the
    * matching field. For example, the first "iconUrl" call builds a StringPropertyValidator bound
    * to this object, and later calls return that same instance. Names with no branch here, such as
    * "category" or "component", reach the superclass.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      TWPropertyValidator validator = null;
      if ("positionId".equals(propertyName))
      {
         if (positionIdValidator == null)
         {
            positionIdValidator = new StringPropertyValidator();
            positionIdValidator.setModelObject(this);
            positionIdValidator.setPropertyName("positionId");
         }
         validator = positionIdValidator;
      }
      else
         if ("iconUrl".equals(propertyName))
         {
            if (iconUrlValidator == null)
            {
               iconUrlValidator = new StringPropertyValidator();
               iconUrlValidator.setModelObject(this);
               iconUrlValidator.setPropertyName("iconUrl");
            }
            validator = iconUrlValidator;
         }
         else
            if ("dropIconUrl".equals(propertyName))
            {
               if (dropIconUrlValidator == null)
               {
                  dropIconUrlValidator = new IntegerPropertyValidator();
                  dropIconUrlValidator.setModelObject(this);
                  dropIconUrlValidator.setPropertyName("dropIconUrl");
               }
               validator = dropIconUrlValidator;
            }
            else
               if ("colorInput".equals(propertyName))
               {
                  if (colorInputValidator == null)
                  {
                     colorInputValidator = new StringPropertyValidator();
                     colorInputValidator.setModelObject(this);
                     colorInputValidator.setPropertyName("colorInput");
                  }
                  validator = colorInputValidator;
               }

      // Reached with null only when no branch above matched, so only unknown names are delegated.
      if (validator == null)
      {
         validator = super.getPropertyValidator(propertyName);
      }
      return validator;
   }

   /**
    * Appends this level's seven names to whatever the superclass returns, so that collection must
    * accept add.
    */
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add("position");
      result.add("positionId");
      result.add("category");
      result.add("iconUrl");
      result.add("dropIconUrl");
      result.add("colorInput");
      result.add("component");
      return result;
   }

   /**
    * Returns the live category array, not a copy, so changing its elements changes this object
    * without a property-change event.
    */
   public Object getPropertyValue(String propertyName)
   {
      if ("position".equals(propertyName))
      {
         return getPosition();
      }
      if ("positionId".equals(propertyName))
      {
         return getPositionId();
      }
      if ("category".equals(propertyName))
      {
         return getCategory();
      }
      if ("iconUrl".equals(propertyName))
      {
         return getIconUrl();
      }
      if ("dropIconUrl".equals(propertyName))
      {
         return getDropIconUrl();
      }
      if ("colorInput".equals(propertyName))
      {
         return getColorInput();
      }
      if ("component".equals(propertyName))
      {
         return getComponent();
      }
      return super.getPropertyValue(propertyName);
   }

   /**
    * Each branch casts the value to the property's type, so a value of the wrong type throws
    * ClassCastException. Returns true once handled here; otherwise the superclass's answer is
    * returned.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if ("positionId".equals(propertyName))
      {
         setPositionId((String) propertyValue);
         return true;
      }
      if ("category".equals(propertyName))
      {
         setCategory((String[]) propertyValue);
         return true;
      }
      if ("iconUrl".equals(propertyName))
      {
         setIconUrl((String) propertyValue);
         return true;
      }
      if ("dropIconUrl".equals(propertyName))
      {
         setDropIconUrl((Integer) propertyValue);
         return true;
      }
      if ("colorInput".equals(propertyName))
      {
         setColorInput((String) propertyValue);
         return true;
      }
      if ("component".equals(propertyName))
      {
         setComponent((BPDFlowComponentModel) propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   /**
    * Runs the superclass checks first, then validates every child in order: input ports, output
    * ports, assignments, attached events. Errors are collected into the same collection, and a
    * null list is skipped.
    */
   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
      if (getInputPorts() != null)
      {
         Iterator iter = getInputPorts().iterator();
         for (; iter.hasNext();)
         {
            // Every element of these lists must be a TWModelObject, or the cast fails.
            TWModelObject child = (TWModelObject) iter.next();
            child.validate(validationErrors);
         }
      }
      if (getOutputPorts() != null)
      {
         Iterator iter = getOutputPorts().iterator();
         for (; iter.hasNext();)
         {
            TWModelObject child = (TWModelObject) iter.next();
            child.validate(validationErrors);
         }
      }
      if (getAssignments() != null)
      {
         Iterator iter = getAssignments().iterator();
         for (; iter.hasNext();)
         {
            TWModelObject child = (TWModelObject) iter.next();
            child.validate(validationErrors);
         }
      }
      if (getAttachedEvents() != null)
      {
         Iterator iter = getAttachedEvents().iterator();
         for (; iter.hasNext();)
         {
            TWModelObject child = (TWModelObject) iter.next();
            child.validate(validationErrors);
         }
      }
   }

   public BPDViewLocation getPosition()
   {
      return position;
   }

   public String getPositionId()
   {
      return positionId;
   }

   public void setPositionId(String positionId)
   {
      // The old value is read before the field is overwritten so the change event carries both
      // values; the other setters follow the same order.
      String oldValue = getPositionId();
      this.positionId = positionId;
      firePropertyChange("positionId", oldValue, positionId);
   }

   public String[] getCategory()
   {
      return category;
   }

   public String getCategory(int index)
   {
      // An index outside the array throws ArrayIndexOutOfBoundsException.
      return category[index];
   }

   public void setCategory(String[] category)
   {
      String[] oldValue = getCategory();
      // Stores the caller's array itself; categoryToXML later reads its length, so it is expected
      // to be non-null.
      this.category = category;
      firePropertyChange("category", oldValue, category);
   }

   public void setCategory(int index, String category) throws BpmnException
   {
      // The array is changed in place, so a snapshot is taken first; without it the event's old
      // and new values would be the same array. Example: ["a","b"] with index 1 set to "c" fires
      // old ["a","b"], new ["a","c"].
      String[] oldValue = new String[getCategory().length];
      System.arraycopy(this.category, 0, oldValue, 0, this.category.length);
      // A bad index throws here, after the copy but before any event is fired.
      this.category[index] = category;
      firePropertyChange("category", oldValue, this.category);
   }

   public String getIconUrl()
   {
      return iconUrl;
   }

   public void setIconUrl(String iconUrl)
   {
      String oldValue = getIconUrl();
      this.iconUrl = iconUrl;
      firePropertyChange("iconUrl", oldValue, iconUrl);
   }

   public Integer getDropIconUrl()
   {
      return dropIconUrl;
   }

   public void setDropIconUrl(Integer dropIconUrl)
   {
      Integer oldValue = getDropIconUrl();
      this.dropIconUrl = dropIconUrl;
      firePropertyChange("dropIconUrl", oldValue, dropIconUrl);
   }

   public String getColorInput()
   {
      return colorInput;
   }

   public void setColorInput(String colorInput)
   {
      String oldValue = getColorInput();
      this.colorInput = colorInput;
      firePropertyChange("colorInput", oldValue, colorInput);
   }

   public BPDFlowComponentModel getComponent()
   {
      return component;
   }

   public void setComponent(BPDFlowComponentModel component)
   {
      BPDFlowComponentModel oldValue = getComponent();
      this.component = component;
      firePropertyChange("component", oldValue, component);
   }

   protected abstract List getInputPorts();

   protected abstract BPDPortImpl getInputPort(BpmnObjectId objectId);

   protected abstract List getOutputPorts();

   protected abstract BPDPortImpl getOutputPort(BpmnObjectId objectId);

   protected abstract List getAssignments();

   protected abstract BPDAssignmentImpl getAssignment(BpmnObjectId objectId);

   protected abstract List getAttachedEvents();

   protected abstract BPDFlowObjectImpl getAttachedEvent(BpmnObjectId objectId);

   /**
    * Writes the simple properties in a fixed order after the superclass's. The component and child
    * collections are not written here; they are reached through visitChildren.
    */
   public void propertiesToXML(Element element)
   {
      super.propertiesToXML(element);
      positionToXML(element);
      positionIdToXML(element);
      categoryToXML(element);
      iconUrlToXML(element);
      dropIconUrlToXML(element);
      colorInputToXML(element);
   }

   protected void positionToXML(Element parent)
   {
      BPDViewLocation value = getPosition();
      // A null value writes no element; the other writers below skip null the same way.
      if (value != null)
      {
         Element element = new Element("position");
         XMLHelper.toXML(element, value);
         parent.addContent(element);
      }
   }

   protected void positionIdToXML(Element parent)
   {
      String value = getPositionId();
      if (value != null)
      {
         Element element = new Element("positionId");
         XMLHelper.toXML(element, value);
         parent.addContent(element);
      }
   }

   protected void categoryToXML(Element parent)
   {
      String[] value = getCategory();
      // An empty category array writes no element, so on restore the field keeps its current
      // value.
      if (value.length > 0)
      {
         Element element = new Element("category");
         XMLHelper.toXML(element, value);
         parent.addContent(element);
      }
   }

   protected void iconUrlToXML(Element parent)
   {
      String value = getIconUrl();
      if (value != null)
      {
         Element element = new Element("iconUrl");
         XMLHelper.toXML(element, value);
         parent.addContent(element);
      }
   }

   protected void dropIconUrlToXML(Element parent)
   {
      Integer value = getDropIconUrl();
      if (value != null)
      {
         Element element = new Element("dropIconUrl");
         XMLHelper.toXML(element, value);
         parent.addContent(element);
      }
   }

   protected void colorInputToXML(Element parent)
   {
      String value = getColorInput();
      if (value != null)
      {
         Element element = new Element("colorInput");
         XMLHelper.toXML(element, value);
         parent.addContent(element);
      }
   }

   /**
    * Reads back what propertiesToXML wrote. Fields are assigned directly, so no property-change
    * events fire. A missing element leaves the field unchanged rather than resetting it.
    */
   public void propertiesFromXML(Element element) throws BpmnException
   {
      super.propertiesFromXML(element);
      positionFromXML(element);
      positionIdFromXML(element);
      categoryFromXML(element);
      iconUrlFromXML(element);
      dropIconUrlFromXML(element);
      colorInputFromXML(element);
   }

   protected void positionFromXML(Element element) throws BpmnException
   {
      Element child = element.getChild("position");
      if (child != null)
      {
         // The only place in this class that assigns position.
         position = XMLHelper.bPDViewLocationFromXML(this, child);
      }
   }

   protected void positionIdFromXML(Element element) throws BpmnException
   {
      Element child = element.getChild("positionId");
      if (child != null)
      {
         positionId = XMLHelper.stringFromXML(child);
      }
   }

   protected void categoryFromXML(Element element) throws BpmnException
   {
      Element child = element.getChild("category");
      if (child != null)
      {
         category = XMLHelper.stringArrayFromXML(child);
      }
   }

   protected void iconUrlFromXML(Element element) throws BpmnException
   {
      Element child = element.getChild("iconUrl");
      if (child != null)
      {
         iconUrl = XMLHelper.stringFromXML(child);
      }
   }

   protected void dropIconUrlFromXML(Element element) throws BpmnException
   {
      Element child = element.getChild("dropIconUrl");
      if (child != null)
      {
         dropIconUrl = XMLHelper.integerFromXML(child);
      }
   }

   protected void colorInputFromXML(Element element) throws BpmnException
   {
      Element child = element.getChild("colorInput");
      if (child != null)
      {
         colorInput = XMLHelper.stringFromXML(child);
      }
   }

   /**
    * Visits the component, then each child collection, in the same order as the restore overload
    * below, after the superclass's children.
    */
   public void visitChildren(BPDVisitor visitor) throws BpmnException
   {
      super.visitChildren(visitor);
      visitComponent(visitor);
      visitInputPort(visitor);
      visitOutputPort(visitor);
      visitAssignment(visitor);
      visitAttachedEvent(visitor);
   }

   /**
    * Restore traversal: the same order as above, driven by the child elements of the given XML
    * element.
    */
   public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
   {
      super.visitChildren(element, visitor);
      visitComponent(element, visitor);
      visitInputPort(element, visitor);
      visitOutputPort(element, visitor);
      visitAssignment(element, visitor);
      visitAttachedEvent(element, visitor);
   }

   protected void visitComponent(BPDVisitor visitor) throws BpmnException
   {
      BPDFlowComponentModel value = getComponent();
      if (value != null)
      {
         ((BPDVisitorHost) value).accept("component", visitor);
      }
   }

   protected abstract BPDVisitorHost createForRestoreComponent(Element el) throws BpmnException;

   /**
    * Points the visitor's parent element at the component element while the host built by the
    * subclass accepts it, then sets it back to this element so later siblings see the right
    * parent.
    */
   protected void visitComponent(Element element, BPDVisitor visitor) throws BpmnException
   {
      Element child = element.getChild("component");
      if (child != null)
      {
         visitor.setParentElement(child);
         createForRestoreComponent(child).accept(child, visitor);
         visitor.setParentElement(element);
      }
   }

   /**
    * Each port is visited in list order under the role name "inputPort", the same name the restore
    * overload looks for in XML.
    */
   protected void visitInputPort(BPDVisitor visitor) throws BpmnException
   {
      List hosts = getInputPorts();
      for (int i = 0; i < hosts.size(); ++i)
      {
         BPDPortImpl host = (BPDPortImpl) hosts.get(i);
         host.accept("inputPort", visitor);
      }
   }

   protected abstract BPDPortImpl createForRestoreInputPort(BPDObjectIdImpl objectId, Element el) throws BpmnException;

   /**
    * Merges the XML input ports into the existing ones by id. Every existing id is collected
    * first. Each XML child either updates the port with that id, and its id is struck from the
    * set, or has a new port built by the subclass. Ids still left after the loop had no XML
    * counterpart, and those ports are removed. Example: existing A and B, XML with B and C; B is
    * updated, C is created, A is removed.
    */
   protected void visitInputPort(Element element, BPDVisitor visitor) throws BpmnException
   {
      Set existingIds = getIdsOfExistingObjects(getInputPorts());
      List children = element.getChildren("inputPort");
      for (int i = 0; i < children.size(); ++i)
      {
         Element child = (Element) children.get(i);
         visitor.setParentElement(child);
         // The id comes from the child element, or is created when the element carries none, so a
         // port new to the XML falls into the create branch.
         BPDObjectIdImpl objectId = getOrCreateObjectId(child);
         BPDPortImpl inputPort = getInputPort(objectId);
         if (inputPort != null)
         {
            existingIds.remove(inputPort.getBpmnId());
            inputPort.accept(child, visitor);
         }
         else
         {
            createForRestoreInputPort(objectId, child).accept(child, visitor);
         }
      }
      // Removal waits until every XML child is processed, so an id is dropped only once it is
      // known to be absent from the whole list.
      for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
      {
         BpmnObjectId objectId = (BpmnObjectId) iterator.next();
         BPDPortImpl bpmnObjectImpl = getInputPort(objectId);
         // Looked up again by id, and skipped if no port with that id is found.
         if (bpmnObjectImpl != null)
         {
            bpmnObjectImpl.remove();
         }
      }
      // Each iteration points the parent at its child, so it is reset here for whatever the
      // visitor does next.
      visitor.setParentElement(element);
   }

   protected void visitOutputPort(BPDVisitor visitor) throws BpmnException
   {
      List hosts = getOutputPorts();
      for (int i = 0; i < hosts.size(); ++i)
      {
         BPDPortImpl host = (BPDPortImpl) hosts.get(i);
         host.accept("outputPort", visitor);
      }
   }

   protected abstract BPDPortImpl createForRestoreOutputPort(BPDObjectIdImpl objectId, Element el) throws BpmnException;

   /**
    * Same merge as visitInputPort, applied to "outputPort" elements and the output port list.
    */
   protected void visitOutputPort(Element element, BPDVisitor visitor) throws BpmnException
   {
      Set existingIds = getIdsOfExistingObjects(getOutputPorts());
      List children = element.getChildren("outputPort");
      for (int i = 0; i < children.size(); ++i)
      {
         Element child = (Element) children.get(i);
         visitor.setParentElement(child);
         BPDObjectIdImpl objectId = getOrCreateObjectId(child);
         BPDPortImpl outputPort = getOutputPort(objectId);
         if (outputPort != null)
         {
            existingIds.remove(outputPort.getBpmnId());
            outputPort.accept(child, visitor);
         }
         else
         {
            createForRestoreOutputPort(objectId, child).accept(child, visitor);
         }
      }
      for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
      {
         BpmnObjectId objectId = (BpmnObjectId) iterator.next();
         BPDPortImpl bpmnObjectImpl = getOutputPort(objectId);
         if (bpmnObjectImpl != null)
         {
            bpmnObjectImpl.remove();
         }
      }
      visitor.setParentElement(element);
   }

   protected void visitAssignment(BPDVisitor visitor) throws BpmnException
   {
      List hosts = getAssignments();
      for (int i = 0; i < hosts.size(); ++i)
      {
         BPDAssignmentImpl host = (BPDAssignmentImpl) hosts.get(i);
         host.accept("assignment", visitor);
      }
   }

   protected abstract BPDAssignmentImpl createForRestoreAssignment(BPDObjectIdImpl objectId, Element el) throws BpmnException;

   /**
    * Same merge as visitInputPort, applied to "assignment" elements and the assignment list.
    */
   protected void visitAssignment(Element element, BPDVisitor visitor) throws BpmnException
   {
      Set existingIds = getIdsOfExistingObjects(getAssignments());
      List children = element.getChildren("assignment");
      for (int i = 0; i < children.size(); ++i)
      {
         Element child = (Element) children.get(i);
         visitor.setParentElement(child);
         BPDObjectIdImpl objectId = getOrCreateObjectId(child);
         BPDAssignmentImpl assignment = getAssignment(objectId);
         if (assignment != null)
         {
            existingIds.remove(assignment.getBpmnId());
            assignment.accept(child, visitor);
         }
         else
         {
            createForRestoreAssignment(objectId, child).accept(child, visitor);
         }
      }
      for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
      {
         BpmnObjectId objectId = (BpmnObjectId) iterator.next();
         BPDAssignmentImpl bpmnObjectImpl = getAssignment(objectId);
         if (bpmnObjectImpl != null)
         {
            bpmnObjectImpl.remove();
         }
      }
      visitor.setParentElement(element);
   }

   protected void visitAttachedEvent(BPDVisitor visitor) throws BpmnException
   {
      List hosts = getAttachedEvents();
      for (int i = 0; i < hosts.size(); ++i)
      {
         BPDFlowObjectImpl host = (BPDFlowObjectImpl) hosts.get(i);
         host.accept("attachedEvent", visitor);
      }
   }

   protected abstract BPDFlowObjectImpl createForRestoreAttachedEvent(BPDObjectIdImpl objectId, Element el) throws BpmnException;

   /**
    * Same merge as visitInputPort, applied to "attachedEvent" elements and the attached event
    * list.
    */
   protected void visitAttachedEvent(Element element, BPDVisitor visitor) throws BpmnException
   {
      Set existingIds = getIdsOfExistingObjects(getAttachedEvents());
      List children = element.getChildren("attachedEvent");
      for (int i = 0; i < children.size(); ++i)
      {
         Element child = (Element) children.get(i);
         visitor.setParentElement(child);
         BPDObjectIdImpl objectId = getOrCreateObjectId(child);
         BPDFlowObjectImpl attachedEvent = getAttachedEvent(objectId);
         if (attachedEvent != null)
         {
            existingIds.remove(attachedEvent.getBpmnId());
            attachedEvent.accept(child, visitor);
         }
         else
         {
            createForRestoreAttachedEvent(objectId, child).accept(child, visitor);
         }
      }
      for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
      {
         BpmnObjectId objectId = (BpmnObjectId) iterator.next();
         BPDFlowObjectImpl bpmnObjectImpl = getAttachedEvent(objectId);
         if (bpmnObjectImpl != null)
         {
            bpmnObjectImpl.remove();
         }
      }
      visitor.setParentElement(element);
   }

   /**
    * Starts from the superclass's copy, which shares references with the original, then replaces
    * the fields that must not be shared.
    */
   public Object clone() throws CloneNotSupportedException
   {
      BPDFlowObjectImplAG clone = (BPDFlowObjectImplAG) super.clone();
      // The cached validators were bound to the original through setModelObject, so they are
      // cleared and the clone builds its own on demand.
      clone.positionIdValidator = null;
      clone.iconUrlValidator = null;
      clone.dropIconUrlValidator = null;
      clone.colorInputValidator = null;
      if (clone.category != null)
      {
         // Copying the array keeps setCategory(int, String) on the clone from changing the
         // original's entries.
         clone.category = clone.category.clone();
      }
      if (clone.position != null)
      {
         // Position and component are deep-copied through BPDBeanPropertiesImpl, so they must be
         // instances of it.
         clone.position = (BPDViewLocation) ((BPDBeanPropertiesImpl) clone.position).clone();
      }
      if (clone.component != null)
      {
         clone.component = (BPDFlowComponentModel) ((BPDBeanPropertiesImpl) clone.component).clone();
      }
      // Input ports, output ports and attached events start empty in the clone; only assignments
      // are copied one by one below.
      ArrayList clonedInputPort = new ArrayList();
      clone.inputPorts = clonedInputPort;
      ArrayList clonedOutputPort = new ArrayList();
      clone.outputPorts = clonedOutputPort;
      ArrayList clonedAssignment = new ArrayList();
      for (int i = 0; i < clone.assignments.size(); ++i)
      {
         clonedAssignment.add(((BPDBeanPropertiesImpl) clone.assignments.get(i)).clone());
      }
      clone.assignments = clonedAssignment;
      BPDListMap clonedAttachedEvent = new BPDListMap();
      clone.attachedEvents = clonedAttachedEvent;
      return clone;
   }
   
   /**
    * Collects dependencies from every child in each collection, extending the location path with
    * the role and child id. Example: location "root/" and an input port with id p1 pass
    * "root/inputPort:p1/" to that port, which adds its findings to l.
    */
   @Override
   public void internalFindDependencies( ID sourceId, String location, List<PODependency> l ) {
   	   	   	   	   	   	   	   	   	  
   	Iterator iter = getInputPorts().iterator();
   	while( iter.hasNext() ) {
   		BPDPortImpl o = (BPDPortImpl) iter.next();
   		
   		String newlocation = location + "inputPort:"+o.getBpmnId().getObjectId()+"/";
   		
   		o.internalFindDependencies( sourceId, newlocation, l );
   	}
   	
   	iter = getOutputPorts().iterator();
   	while( iter.hasNext() ) {
   		BPDPortImpl o = (BPDPortImpl) iter.next();
   		
   		String newlocation = location + "outputPort:"+o.getBpmnId().getObjectId()+"/";
   		
   		o.internalFindDependencies( sourceId, newlocation, l );
   	}
   	
   	iter = getAssignments().iterator();
   	while( iter.hasNext() ) {
   		BPDAssignmentImpl o = (BPDAssignmentImpl) iter.next();
   		
   		String newlocation = location + "assignment:"+o.getBpmnId().getObjectId()+"/";
   		
   		o.internalFindDependencies( sourceId, newlocation, l );
   	}
   	
   	iter = getAttachedEvents().iterator();
   	while( iter.hasNext() ) {
   		BPDFlowObjectImpl o = (BPDFlowObjectImpl) iter.next();
   		
   		String newlocation = location + "attachedEvent:"+o.getBpmnId().getObjectId()+"/";
   		
   		o.internalFindDependencies( sourceId, newlocation, l );
   	}   	   
   }
   
   /**
    * Passes the same update map to every child and reports whether any child changed.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
   	   boolean rc = false;
   	   	   
   	   Iterator iter = getInputPorts().iterator();
   	   while( iter.hasNext() ) {
   		   BPDPortImpl o = (BPDPortImpl) iter.next();
   		   // |= does not short-circuit, so each child is still updated after an earlier one
   		   // returned true.
   		   rc |= o.updateExternalDependencies(dependencyUpdates);
   	   }
   	   iter = getOutputPorts().iterator();
   	   while( iter.hasNext() ) {
   		   BPDPortImpl o = (BPDPortImpl) iter.next();
   		   rc |= o.updateExternalDependencies(dependencyUpdates);
   	   }
   	   iter = getAssignments().iterator();
   	   while( iter.hasNext() ) {
   		   BPDAssignmentImpl o = (BPDAssignmentImpl) iter.next();
   		   rc |= o.updateExternalDependencies(dependencyUpdates);
   	   }
   	   iter = getAttachedEvents().iterator();
   	   while( iter.hasNext() ) {
   		   BPDFlowObjectImpl o = (BPDFlowObjectImpl) iter.next();
   		   rc |= o.updateExternalDependencies(dependencyUpdates);
   	   }   	   
   	   
   	   return rc;
   }      
}
