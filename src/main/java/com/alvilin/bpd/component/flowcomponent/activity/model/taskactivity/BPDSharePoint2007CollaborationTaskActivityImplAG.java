/*
 * Holds the collaboration and scheduling settings of one task activity in a process model and
 * exposes them in three ways. Typed getters and setters raise property change events. Name-keyed
 * lookups (getPropertyValue, setPropertyValue, getPropertyNames, getPropertyValidator) fall back
 * to BPDTaskActivityImpl for any other name. A pair of XML routines writes and reads one child
 * element per property. All thirteen properties follow the same pattern, so adding one means
 * touching the fields, every name dispatch, both XML routines, and clone when it has a validator.
 * The superclass always goes first in the name list and in both XML routines.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Abstract, so instances come only from concrete subclasses. Each property is stored as a String
 * or an Integer and has its own transient validator slot, which is built lazily and skipped by
 * Java serialization.
 */
public abstract class BPDSharePoint2007CollaborationTaskActivityImplAG extends BPDTaskActivityImpl
      implements Cloneable, Serializable {

   /**
    * Package-private, so only classes in this package can chain to it; the object id and parent
    * activity go straight to BPDTaskActivityImpl.
    */
   BPDSharePoint2007CollaborationTaskActivityImplAG(BPDObjectIdImpl objectId, BPDActivityImpl parent) {
      super(objectId, parent);
   }

   /**
    * String properties start as null, and a null value is left out of the XML written by
    * propertiesToXML.
    */
   protected String inviteeList = null;
   protected String forumName = null;
   protected String threadTitle = null;
   protected String threadDescription = null;
   /**
    * The three Integer type properties default to 0 instead of null, so a freshly built object
    * writes timeScheduleType, timezoneType and holidayScheduleType elements even when nothing was
    * set.
    */
   protected Integer timeScheduleType = 0;
   /**
    * The timing settings come in groups of a type, an expression and a name (for the time zone, a
    * plain value instead of a name). The code here stores and persists each one separately and
    * never checks them against each other.
    */
   protected String timeScheduleExpression = null;
   protected String timeScheduleName = null;
   protected String timezone = null;
   protected Integer timezoneType = 0;
   protected String timezoneExpression = null;
   protected String holidayScheduleName = null;
   protected Integer holidayScheduleType = 0;
   protected String holidayScheduleExpression = null;

   /**
    * Validators are cached per object and marked transient, so after deserialization or clone they
    * are null and getPropertyValidator recreates them on the next request.
    */
   protected transient StringPropertyValidator inviteeListValidator;
   protected transient StringPropertyValidator forumNameValidator;
   protected transient StringPropertyValidator threadTitleValidator;
   protected transient StringPropertyValidator threadDescriptionValidator;
   protected transient IntegerPropertyValidator timeScheduleTypeValidator;
   protected transient StringPropertyValidator timeScheduleExpressionValidator;
   protected transient StringPropertyValidator timeScheduleNameValidator;
   protected transient StringPropertyValidator timezoneValidator;
   protected transient IntegerPropertyValidator timezoneTypeValidator;
   protected transient StringPropertyValidator timezoneExpressionValidator;
   protected transient StringPropertyValidator holidayScheduleNameValidator;
   protected transient IntegerPropertyValidator holidayScheduleTypeValidator;
   protected transient StringPropertyValidator holidayScheduleExpressionValidator;

   //
   // Validation
   //
   public TWPropertyValidator getPropertyValidator(String propertyName) {
      // rc stays null when the name matches none of the thirteen properties, and that null is the
      // signal to ask the superclass further down.
      TWPropertyValidator rc = null;
      // The literal is the receiver of equals, so a null propertyName fails every comparison here
      // and reaches the superclass instead of throwing NullPointerException.
      if ("inviteeList".equals(propertyName)) {
         // Built on first request and reused afterwards: two calls with "inviteeList" return the
         // same validator instance, already bound to this object and to this property name.
         if (inviteeListValidator == null) {
            inviteeListValidator = new StringPropertyValidator();
            inviteeListValidator.setModelObject(this);
            inviteeListValidator.setPropertyName("inviteeList");
         }
         rc = inviteeListValidator;
      } else if ("forumName".equals(propertyName)) {
         if (forumNameValidator == null) {
            forumNameValidator = new StringPropertyValidator();
            forumNameValidator.setModelObject(this);
            forumNameValidator.setPropertyName("forumName");
         }
         rc = forumNameValidator;
      } else if ("threadTitle".equals(propertyName)) {
         if (threadTitleValidator == null) {
            threadTitleValidator = new StringPropertyValidator();
            threadTitleValidator.setModelObject(this);
            threadTitleValidator.setPropertyName("threadTitle");
         }
         rc = threadTitleValidator;
      } else if ("threadDescription".equals(propertyName)) {
         if (threadDescriptionValidator == null) {
            threadDescriptionValidator = new StringPropertyValidator();
            threadDescriptionValidator.setModelObject(this);
            threadDescriptionValidator.setPropertyName("threadDescription");
         }
         rc = threadDescriptionValidator;
      } else if ("timeScheduleType".equals(propertyName)) {
         if (timeScheduleTypeValidator == null) {
            timeScheduleTypeValidator = new IntegerPropertyValidator();
            timeScheduleTypeValidator.setModelObject(this);
            timeScheduleTypeValidator.setPropertyName("timeScheduleType");
         }
         rc = timeScheduleTypeValidator;
      } else if ("timeScheduleExpression".equals(propertyName)) {
         if (timeScheduleExpressionValidator == null) {
            timeScheduleExpressionValidator = new StringPropertyValidator();
            timeScheduleExpressionValidator.setModelObject(this);
            timeScheduleExpressionValidator.setPropertyName("timeScheduleExpression");
         }
         rc = timeScheduleExpressionValidator;
      } else if ("timeScheduleName".equals(propertyName)) {
         if (timeScheduleNameValidator == null) {
            timeScheduleNameValidator = new StringPropertyValidator();
            timeScheduleNameValidator.setModelObject(this);
            timeScheduleNameValidator.setPropertyName("timeScheduleName");
         }
         rc = timeScheduleNameValidator;
      } else if ("timezone".equals(propertyName)) {
         if (timezoneValidator == null) {
            timezoneValidator = new StringPropertyValidator();
            timezoneValidator.setModelObject(this);
            timezoneValidator.setPropertyName("timezone");
         }
         rc = timezoneValidator;
      } else if ("timezoneType".equals(propertyName)) {
         if (timezoneTypeValidator == null) {
            timezoneTypeValidator = new IntegerPropertyValidator();
            timezoneTypeValidator.setModelObject(this);
            timezoneTypeValidator.setPropertyName("timezoneType");
         }
         rc = timezoneTypeValidator;
      } else if ("timezoneExpression".equals(propertyName)) {
         if (timezoneExpressionValidator == null) {
            timezoneExpressionValidator = new StringPropertyValidator();
            timezoneExpressionValidator.setModelObject(this);
            timezoneExpressionValidator.setPropertyName("timezoneExpression");
         }
         rc = timezoneExpressionValidator;
      } else if ("holidayScheduleName".equals(propertyName)) {
         if (holidayScheduleNameValidator == null) {
            holidayScheduleNameValidator = new StringPropertyValidator();
            holidayScheduleNameValidator.setModelObject(this);
            holidayScheduleNameValidator.setPropertyName("holidayScheduleName");
         }
         rc = holidayScheduleNameValidator;
      } else if ("holidayScheduleType".equals(propertyName)) {
         if (holidayScheduleTypeValidator == null) {
            holidayScheduleTypeValidator = new IntegerPropertyValidator();
            holidayScheduleTypeValidator.setModelObject(this);
            holidayScheduleTypeValidator.setPropertyName("holidayScheduleType");
         }
         rc = holidayScheduleTypeValidator;
      } else if ("holidayScheduleExpression".equals(propertyName)) {
         if (holidayScheduleExpressionValidator == null) {
            holidayScheduleExpressionValidator = new StringPropertyValidator();
            holidayScheduleExpressionValidator.setModelObject(this);
            holidayScheduleExpressionValidator.setPropertyName("holidayScheduleExpression");
         }
         rc = holidayScheduleExpressionValidator;
      }
      // Any name not handled above, such as one defined by BPDTaskActivityImpl, gets whatever
      // validator the superclass provides.
      if (rc == null) {
         rc = super.getPropertyValidator(propertyName);
      }
      return rc;
   }

   //
   // Properties
   //
   public Collection<String> getPropertyNames() {
      // Adds to the collection the superclass returns, so that collection must be modifiable; the
      // superclass names are collected first.
      Collection<String> rc = super.getPropertyNames();
      rc.add("inviteeList");
      rc.add("forumName");
      rc.add("threadTitle");
      rc.add("threadDescription");
      rc.add("timeScheduleType");
      rc.add("timeScheduleExpression");
      rc.add("timeScheduleName");
      rc.add("timezone");
      rc.add("timezoneType");
      rc.add("timezoneExpression");
      rc.add("holidayScheduleName");
      rc.add("holidayScheduleType");
      rc.add("holidayScheduleExpression");
      return rc;
   }

   public Object getPropertyValue(String propertyName) {
      // Each branch reads through the public getter rather than the field, so a subclass that
      // overrides a getter also changes what name-based reads return.
      if ("inviteeList".equals(propertyName)) {
         return getInviteeList();
      } else if ("forumName".equals(propertyName)) {
         return getForumName();
      } else if ("threadTitle".equals(propertyName)) {
         return getThreadTitle();
      } else if ("threadDescription".equals(propertyName)) {
         return getThreadDescription();
      } else if ("timeScheduleType".equals(propertyName)) {
         return getTimeScheduleType();
      } else if ("timeScheduleExpression".equals(propertyName)) {
         return getTimeScheduleExpression();
      } else if ("timeScheduleName".equals(propertyName)) {
         return getTimeScheduleName();
      } else if ("timezone".equals(propertyName)) {
         return getTimezone();
      } else if ("timezoneType".equals(propertyName)) {
         return getTimezoneType();
      } else if ("timezoneExpression".equals(propertyName)) {
         return getTimezoneExpression();
      } else if ("holidayScheduleName".equals(propertyName)) {
         return getHolidayScheduleName();
      } else if ("holidayScheduleType".equals(propertyName)) {
         return getHolidayScheduleType();
      } else if ("holidayScheduleExpression".equals(propertyName)) {
         return getHolidayScheduleExpression();
      }
      return super.getPropertyValue(propertyName);
   }

   /**
    * Returns true as soon as a name is handled here, even if the value did not change. The value
    * is cast to the property's declared type, so passing the String "5" for "timezoneType" throws
    * ClassCastException, while null passes the cast and clears the property.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue) {
      if ("inviteeList".equals(propertyName)) {
         // Goes through the public setter, so name-based writes fire the same change events as
         // direct setter calls.
         setInviteeList((String)propertyValue);
         return true;
      } else if ("forumName".equals(propertyName)) {
         setForumName((String)propertyValue);
         return true;
      } else if ("threadTitle".equals(propertyName)) {
         setThreadTitle((String)propertyValue);
         return true;
      } else if ("threadDescription".equals(propertyName)) {
         setThreadDescription((String)propertyValue);
         return true;
      } else if ("timeScheduleType".equals(propertyName)) {
         // The three type properties take Integer. An int argument is boxed to Integer by the
         // caller and passes; a Long or a String does not.
         setTimeScheduleType((Integer)propertyValue);
         return true;
      } else if ("timeScheduleExpression".equals(propertyName)) {
         setTimeScheduleExpression((String)propertyValue);
         return true;
      } else if ("timeScheduleName".equals(propertyName)) {
         setTimeScheduleName((String)propertyValue);
         return true;
      } else if ("timezone".equals(propertyName)) {
         setTimezone((String)propertyValue);
         return true;
      } else if ("timezoneType".equals(propertyName)) {
         setTimezoneType((Integer)propertyValue);
         return true;
      } else if ("timezoneExpression".equals(propertyName)) {
         setTimezoneExpression((String)propertyValue);
         return true;
      } else if ("holidayScheduleName".equals(propertyName)) {
         setHolidayScheduleName((String)propertyValue);
         return true;
      } else if ("holidayScheduleType".equals(propertyName)) {
         setHolidayScheduleType((Integer)propertyValue);
         return true;
      } else if ("holidayScheduleExpression".equals(propertyName)) {
         setHolidayScheduleExpression((String)propertyValue);
         return true;
      }
      // Unknown names are passed on, and the superclass decides the boolean result.
      return super.setPropertyValue(propertyName, propertyValue);
   }

   public String getInviteeList() {
      return inviteeList;
   }

   /**
    * Every setter follows the same three steps: read the old value, store the new one, then fire a
    * change event named after the property.
    */
   public void setInviteeList(String inviteeList) {
      // The old value must be read before the assignment. Reading it afterwards would report the
      // new value twice, and listeners could not see what changed.
      String oldValue = getInviteeList();
      this.inviteeList = inviteeList;
      // The event name is the same string used by getPropertyValue and by the XML element, so
      // listeners can key on it.
      firePropertyChange("inviteeList", oldValue, inviteeList);
   }

   public String getForumName() {
      return forumName;
   }

   public void setForumName(String forumName) {
      String oldValue = getForumName();
      this.forumName = forumName;
      firePropertyChange("forumName", oldValue, forumName);
   }

   public String getThreadTitle() {
      return threadTitle;
   }

   public void setThreadTitle(String threadTitle) {
      String oldValue = getThreadTitle();
      this.threadTitle = threadTitle;
      firePropertyChange("threadTitle", oldValue, threadTitle);
   }

   public String getThreadDescription() {
      return threadDescription;
   }

   public void setThreadDescription(String threadDescription) {
      String oldValue = getThreadDescription();
      this.threadDescription = threadDescription;
      firePropertyChange("threadDescription", oldValue, threadDescription);
   }

   public Integer getTimeScheduleType() {
      return timeScheduleType;
   }

   /**
    * Accepts null, unlike the 0 default. After a null is set, later XML output no longer contains
    * a timeScheduleType element.
    */
   public void setTimeScheduleType(Integer timeScheduleType) {
      Integer oldValue = getTimeScheduleType();
      this.timeScheduleType = timeScheduleType;
      firePropertyChange("timeScheduleType", oldValue, timeScheduleType);
   }

   public String getTimeScheduleExpression() {
      return timeScheduleExpression;
   }

   public void setTimeScheduleExpression(String timeScheduleExpression) {
      String oldValue = getTimeScheduleExpression();
      this.timeScheduleExpression = timeScheduleExpression;
      firePropertyChange("timeScheduleExpression", oldValue, timeScheduleExpression);
   }

   public String getTimeScheduleName() {
      return timeScheduleName;
   }

   public void setTimeScheduleName(String timeScheduleName) {
      String oldValue = getTimeScheduleName();
      this.timeScheduleName = timeScheduleName;
      firePropertyChange("timeScheduleName", oldValue, timeScheduleName);
   }

   public String getTimezone() {
      return timezone;
   }

   public void setTimezone(String timezone) {
      String oldValue = getTimezone();
      this.timezone = timezone;
      firePropertyChange("timezone", oldValue, timezone);
   }

   public Integer getTimezoneType() {
      return timezoneType;
   }

   public void setTimezoneType(Integer timezoneType) {
      Integer oldValue = getTimezoneType();
      this.timezoneType = timezoneType;
      firePropertyChange("timezoneType", oldValue, timezoneType);
   }

   public String getTimezoneExpression() {
      return timezoneExpression;
   }

   public void setTimezoneExpression(String timezoneExpression) {
      String oldValue = getTimezoneExpression();
      this.timezoneExpression = timezoneExpression;
      firePropertyChange("timezoneExpression", oldValue, timezoneExpression);
   }

   public String getHolidayScheduleName() {
      return holidayScheduleName;
   }

   public void setHolidayScheduleName(String holidayScheduleName) {
      String oldValue = getHolidayScheduleName();
      this.holidayScheduleName = holidayScheduleName;
      firePropertyChange("holidayScheduleName", oldValue, holidayScheduleName);
   }

   public Integer getHolidayScheduleType() {
      return holidayScheduleType;
   }

   public void setHolidayScheduleType(Integer holidayScheduleType) {
      Integer oldValue = getHolidayScheduleType();
      this.holidayScheduleType = holidayScheduleType;
      firePropertyChange("holidayScheduleType", oldValue, holidayScheduleType);
   }

   public String getHolidayScheduleExpression() {
      return holidayScheduleExpression;
   }

   public void setHolidayScheduleExpression(String holidayScheduleExpression) {
      String oldValue = getHolidayScheduleExpression();
      this.holidayScheduleExpression = holidayScheduleExpression;
      firePropertyChange("holidayScheduleExpression", oldValue, holidayScheduleExpression);
   }

   //
   // XML
   //
   public void propertiesToXML(Element e) {
      // Superclass properties are written first, then these in a fixed order. The readers here
      // look children up by name, so that order is not needed to load these thirteen back.
      super.propertiesToXML(e);
      // Each writer skips its own null property, so one unset value never blocks the others from
      // being written.
      inviteeListToXML(e);
      forumNameToXML(e);
      threadTitleToXML(e);
      threadDescriptionToXML(e);
      timeScheduleTypeToXML(e);
      timeScheduleExpressionToXML(e);
      timeScheduleNameToXML(e);
      timezoneToXML(e);
      timezoneTypeToXML(e);
      timezoneExpressionToXML(e);
      holidayScheduleNameToXML(e);
      holidayScheduleTypeToXML(e);
      holidayScheduleExpressionToXML(e);
   }

   /**
    * Each ...ToXML method is protected, so a subclass can change how a single property is written
    * without copying propertiesToXML.
    */
   protected void inviteeListToXML(Element parent) {
      String value = getInviteeList();
      // A null value produces no element at all, and propertiesFromXML treats a missing element as
      // "leave the field as it is". String fields start as null, so an unset value round-trips as
      // null.
      if (value != null) {
         Element e = new Element("inviteeList");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void forumNameToXML(Element parent) {
      String value = getForumName();
      if (value != null) {
         Element e = new Element("forumName");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void threadTitleToXML(Element parent) {
      String value = getThreadTitle();
      if (value != null) {
         Element e = new Element("threadTitle");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void threadDescriptionToXML(Element parent) {
      String value = getThreadDescription();
      if (value != null) {
         Element e = new Element("threadDescription");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   /**
    * Same shape as the String writers, but an Integer is handed to XMLHelper.toXML.
    */
   protected void timeScheduleTypeToXML(Element parent) {
      Integer value = getTimeScheduleType();
      // Because this field defaults to 0, the element is skipped only after an explicit null has
      // been set.
      if (value != null) {
         Element e = new Element("timeScheduleType");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void timeScheduleExpressionToXML(Element parent) {
      String value = getTimeScheduleExpression();
      if (value != null) {
         Element e = new Element("timeScheduleExpression");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void timeScheduleNameToXML(Element parent) {
      String value = getTimeScheduleName();
      if (value != null) {
         Element e = new Element("timeScheduleName");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void timezoneToXML(Element parent) {
      String value = getTimezone();
      if (value != null) {
         Element e = new Element("timezone");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void timezoneTypeToXML(Element parent) {
      Integer value = getTimezoneType();
      if (value != null) {
         Element e = new Element("timezoneType");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void timezoneExpressionToXML(Element parent) {
      String value = getTimezoneExpression();
      if (value != null) {
         Element e = new Element("timezoneExpression");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void holidayScheduleNameToXML(Element parent) {
      String value = getHolidayScheduleName();
      if (value != null) {
         Element e = new Element("holidayScheduleName");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void holidayScheduleTypeToXML(Element parent) {
      Integer value = getHolidayScheduleType();
      if (value != null) {
         Element e = new Element("holidayScheduleType");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   protected void holidayScheduleExpressionToXML(Element parent) {
      String value = getHolidayScheduleExpression();
      if (value != null) {
         Element e = new Element("holidayScheduleExpression");
         XMLHelper.toXML(e, value);
         parent.addContent(e);
      }
   }

   /**
    * Reads the superclass part first, then each property. A BpmnException from any step stops the
    * rest, so the properties after the failing one keep their earlier values.
    */
   public void propertiesFromXML(Element e) throws BpmnException {
      // Runs first, so if the superclass throws, none of these thirteen fields are touched.
      super.propertiesFromXML(e);
      inviteeListFromXML(e);
      forumNameFromXML(e);
      threadTitleFromXML(e);
      threadDescriptionFromXML(e);
      timeScheduleTypeFromXML(e);
      timeScheduleExpressionFromXML(e);
      timeScheduleNameFromXML(e);
      timezoneFromXML(e);
      timezoneTypeFromXML(e);
      timezoneExpressionFromXML(e);
      holidayScheduleNameFromXML(e);
      holidayScheduleTypeFromXML(e);
      holidayScheduleExpressionFromXML(e);
   }

   /**
    * Uses JDOM getChild, which looks only at direct children of parent for the first one named
    * inviteeList; deeper descendants are not searched.
    */
   protected void inviteeListFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("inviteeList");
      // A missing element is not an error here; the field keeps whatever value it held before the
      // call.
      if (e != null) {
         // Assigns the field directly rather than through setInviteeList, so no property change
         // event fires while a model is being loaded.
         this.inviteeList = XMLHelper.stringFromXML(e);
      }
   }

   protected void forumNameFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("forumName");
      if (e != null) {
         this.forumName = XMLHelper.stringFromXML(e);
      }
   }

   protected void threadTitleFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("threadTitle");
      if (e != null) {
         this.threadTitle = XMLHelper.stringFromXML(e);
      }
   }

   protected void threadDescriptionFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("threadDescription");
      if (e != null) {
         this.threadDescription = XMLHelper.stringFromXML(e);
      }
   }

   protected void timeScheduleTypeFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("timeScheduleType");
      if (e != null) {
         // Same as the String readers, except the element text is converted by
         // XMLHelper.integerFromXML. An absent element keeps the current value, which is 0 on a
         // new object.
         this.timeScheduleType = XMLHelper.integerFromXML(e);
      }
   }

   protected void timeScheduleExpressionFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("timeScheduleExpression");
      if (e != null) {
         this.timeScheduleExpression = XMLHelper.stringFromXML(e);
      }
   }

   protected void timeScheduleNameFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("timeScheduleName");
      if (e != null) {
         this.timeScheduleName = XMLHelper.stringFromXML(e);
      }
   }

   protected void timezoneFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("timezone");
      if (e != null) {
         this.timezone = XMLHelper.stringFromXML(e);
      }
   }

   protected void timezoneTypeFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("timezoneType");
      if (e != null) {
         this.timezoneType = XMLHelper.integerFromXML(e);
      }
   }

   protected void timezoneExpressionFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("timezoneExpression");
      if (e != null) {
         this.timezoneExpression = XMLHelper.stringFromXML(e);
      }
   }

   protected void holidayScheduleNameFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("holidayScheduleName");
      if (e != null) {
         this.holidayScheduleName = XMLHelper.stringFromXML(e);
      }
   }

   protected void holidayScheduleTypeFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("holidayScheduleType");
      if (e != null) {
         this.holidayScheduleType = XMLHelper.integerFromXML(e);
      }
   }

   protected void holidayScheduleExpressionFromXML(Element parent) throws BpmnException {
      Element e = parent.getChild("holidayScheduleExpression");
      if (e != null) {
         this.holidayScheduleExpression = XMLHelper.stringFromXML(e);
      }
   }

   /**
    * Adds no child objects of its own to the walk; it only hands over to the superclass.
    */
   public void visitChildren(BPDVisitor visitor) throws BpmnException {
      super.visitChildren(visitor);
   }

   /**
    * The Element form mirrors the object form and passes the XML element and visitor straight
    * through.
    */
   public void visitChildren(Element e, BPDVisitor visitor) throws BpmnException {
      super.visitChildren(e, visitor);
   }

   /**
    * super.clone() copies these fields shallowly, which is enough here: they are Strings and
    * Integers, both immutable. The transient validators point at the source object through
    * setModelObject, so they are cleared and the clone builds its own on demand.
    */
   public Object clone() throws CloneNotSupportedException {
      BPDSharePoint2007CollaborationTaskActivityImplAG rc = (BPDSharePoint2007CollaborationTaskActivityImplAG)super
            .clone();
      // A validator left uncleared would keep validating the source object when reached through
      // the clone. Each new validator field needs its own line here.
      rc.inviteeListValidator = null;
      rc.forumNameValidator = null;
      rc.threadTitleValidator = null;
      rc.threadDescriptionValidator = null;
      rc.timeScheduleTypeValidator = null;
      rc.timeScheduleExpressionValidator = null;
      rc.timeScheduleNameValidator = null;
      rc.timezoneValidator = null;
      rc.timezoneTypeValidator = null;
      rc.timezoneExpressionValidator = null;
      rc.holidayScheduleNameValidator = null;
      rc.holidayScheduleTypeValidator = null;
      rc.holidayScheduleExpressionValidator = null;

      return rc;
   }

   /**
    * Leaves dependencies unchanged and does not consult the superclass. None of the fields here is
    * a Reference or an ID.
    */
   public void internalFindDependencies(ID includedFrom, String depType, List<PODependency> dependencies) {
      return;
   }

   /**
    * Makes no change and returns false without reading allUpdates; none of the fields here holds a
    * Reference.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> allUpdates) {
      return false;
   }
}
