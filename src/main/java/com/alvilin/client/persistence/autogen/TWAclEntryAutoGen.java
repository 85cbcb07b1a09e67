/*
 * Holds a persisted access-control entry linking a user id and a group id to an object identified
 * by a type number and a TWUUID, together with a long mask, as a root persistent object. Values
 * are reachable through typed getters and setters and through string-keyed property access. Each
 * setter passes through firePropertyChange, which informs the base class and records the property
 * name in changedProperties until clearLocalModificationState resets it. Validators are created
 * lazily per property and cached in transient fields. clonePO copies every field except the
 * entry's own id.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWAclEntry;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class TWAclEntryAutoGen extends AbstractRootPO<POType.TWAclEntry> implements Serializable, UnversionedPO {
   
   public final static String PROPERTY_ACL_ENTRY_ID = "aclEntryId";

   public final static String PROPERTY_USER_ID = "userId";

   public final static String PROPERTY_GROUP_ID = "groupId";

   public final static String PROPERTY_PO_TYPE = "poType";

   public final static String PROPERTY_PO_ID = "poId";

   public final static String PROPERTY_MASK = "mask";

   protected ID<POType.TWAclEntry> aclEntryId;
   /**
    * Validator fields are transient, so they come back null after deserialization and
    * getPropertyValidator rebuilds them on demand.
    */
   protected transient BigDecimalPropertyValidator aclEntryIdValidator;

   protected ID<POType.User> userId;
   protected transient BigDecimalPropertyValidator userIdValidator;

   protected ID<POType.UserGroup> groupId;
   protected transient BigDecimalPropertyValidator groupIdValidator;

   protected Integer poType;
   protected transient BigDecimalPropertyValidator poTypeValidator;

   /**
    * poId has no validator of its own; getPropertyValidator passes its name to the superclass.
    */
   protected TWUUID poId;

   /**
    * Primitive long, so it defaults to 0 rather than null and is boxed to Long whenever it travels
    * through generic property calls or firePropertyChange.
    */
   protected long mask;
   protected transient BigDecimalPropertyValidator maskValidator;

   /**
    * Set of property names changed since the last clear; it is not transient. It stays null until
    * the first change or clear, which isPropertyModified reads as unmodified.
    */
   protected Set<String> changedProperties;

   @Override
   public ID<POType.TWAclEntry> getId() {
      return getAclEntryId();
   }

   public void setId(ID<POType.TWAclEntry> newValue) {
      setAclEntryId(newValue);
   }

   public void validate(Collection<ValidationError> validationErrors) {
      super.validate(validationErrors);
   }

   public void setVersioningContext(VersioningContext context) {
      super.setVersioningContext(context);
   }

   /**
    * internalFindDependencies adds nothing in this class, so the result is an empty list even when
    * userId or groupId is set.
    */
   public List<PODependency> getExternalDependencies() {
      List<PODependency> ret = CollectionsFactory.newArrayList();
      internalFindDependencies(aclEntryId, "", ret);
      return ret;
   }

   public final POType getPOType() {
      return POType.TWAclEntry;
   }

   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {

   }

   /**
    * Returns false without reading the map, so no stored id here is remapped by this method.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
      return false;
   }

   /**
    * Each branch creates its validator once and then reuses it. Every validator built here is a
    * BigDecimal validator, including those for the Integer poType and the long mask. Names without
    * a branch, such as poId, go to the superclass.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName) {
      if (propertyName.equals(PROPERTY_ACL_ENTRY_ID)) {
         if (aclEntryIdValidator == null) {
            aclEntryIdValidator = new BigDecimalPropertyValidator();
            aclEntryIdValidator.setPropertyName(propertyName);
            aclEntryIdValidator.setModelObject(this);
         }
         return aclEntryIdValidator;
      } else if (propertyName.equals(PROPERTY_USER_ID)) {
         if (userIdValidator == null) {
            userIdValidator = new BigDecimalPropertyValidator();
            userIdValidator.setPropertyName(propertyName);
            userIdValidator.setModelObject(this);
         }
         return userIdValidator;
      } else if (propertyName.equals(PROPERTY_GROUP_ID)) {
         if (groupIdValidator == null) {
            groupIdValidator = new BigDecimalPropertyValidator();
            groupIdValidator.setPropertyName(propertyName);
            groupIdValidator.setModelObject(this);
         }
         return groupIdValidator;
      } else if (propertyName.equals(PROPERTY_PO_TYPE)) {
         if (poTypeValidator == null) {
            poTypeValidator = new BigDecimalPropertyValidator();
            poTypeValidator.setPropertyName(propertyName);
            poTypeValidator.setModelObject(this);
         }
         return poTypeValidator;
      } else if (propertyName.equals(PROPERTY_MASK)) {
         if (maskValidator == null) {
            maskValidator = new BigDecimalPropertyValidator();
            maskValidator.setPropertyName(propertyName);
            maskValidator.setModelObject(this);
         }
         return maskValidator;
      } else {
         return super.getPropertyValidator(propertyName);
      }
   }

   /**
    * Appends the six names after whatever the superclass collection already holds and returns that
    * same collection.
    */
   public Collection<String> getPropertyNames() {
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_ACL_ENTRY_ID);
      result.add(PROPERTY_USER_ID);
      result.add(PROPERTY_GROUP_ID);
      result.add(PROPERTY_PO_TYPE);
      result.add(PROPERTY_PO_ID);
      result.add(PROPERTY_MASK);
      return result;
   }

   public Object getPropertyValue(String propertyName) {
      if (propertyName.equals(PROPERTY_ACL_ENTRY_ID)) {
         return aclEntryId;
      } else if (propertyName.equals(PROPERTY_USER_ID)) {
         return userId;
      } else if (propertyName.equals(PROPERTY_GROUP_ID)) {
         return groupId;
      } else if (propertyName.equals(PROPERTY_PO_TYPE)) {
         return poType;
      } else if (propertyName.equals(PROPERTY_PO_ID)) {
         return poId;
      } else if (propertyName.equals(PROPERTY_MASK)) {
         // The primitive mask is autoboxed, so callers receive a Long.
         return mask;
      } else {
         return super.getPropertyValue(propertyName);
      }
   }

   /**
    * Each value is cast to the field's type, so a mismatched type throws ClassCastException and
    * leaves the field unchanged. For mask, a null value also fails, with NullPointerException when
    * the Long is unboxed for setMask.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue) {
      if (propertyName.equals(PROPERTY_ACL_ENTRY_ID)) {
         setAclEntryId((ID) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_USER_ID)) {
         setUserId((ID) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_GROUP_ID)) {
         setGroupId((ID) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_PO_TYPE)) {
         setPoType((Integer) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_PO_ID)) {
         setPoId((TWUUID) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_MASK)) {
         setMask((Long) propertyValue);
         return true;
      } else {
         return super.setPropertyValue(propertyName, propertyValue);
      }
   }

   public void clearLocalModificationState() {
      super.clearLocalModificationState();
      // Installs a fresh empty set, so every property of this class reads as unmodified
      // afterwards.
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * Equality uses equals on the boxed values, so setMask(5) over a mask of 5 compares Long 5 with
    * Long 5 and skips the mark, while the superclass still receives the event. Null over null is
    * still marked, because the check needs both sides non-null.
    */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
      super.firePropertyChange(propName, oldValue, newValue);
      if (oldValue != null && newValue != null && oldValue.equals(newValue))
         return;
      setPropertyModified(propName, true);
   }

   /**
    * Creates the set lazily so this works before any clear; passing false removes the name instead
    * of adding it.
    */
   protected void setPropertyModified(String property, boolean modified) {
      if (changedProperties == null) {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified) {
         changedProperties.add(property);
      } else {
         changedProperties.remove(property);
      }
   }

   public boolean isPropertyModified(String property) {
      return (changedProperties != null && changedProperties.contains(property));
   }

   public void setRecordStateRecursively(int newState) {
      super.setRecordStateRecursively(newState);
   }

   public ID<POType.TWAclEntry> getAclEntryId() {
      return aclEntryId;
   }

   public void setAclEntryId(ID<POType.TWAclEntry> newValue) {
      ID oldValue = aclEntryId;
      aclEntryId = newValue;
      firePropertyChange(PROPERTY_ACL_ENTRY_ID, oldValue, newValue);
   }

   public ID<POType.User> getUserId() {
      return userId;
   }

   public void setUserId(ID<POType.User> newValue) {
      ID oldValue = userId;
      userId = newValue;
      firePropertyChange(PROPERTY_USER_ID, oldValue, newValue);
   }

   public ID<POType.UserGroup> getGroupId() {
      return groupId;
   }

   public void setGroupId(ID<POType.UserGroup> newValue) {
      ID oldValue = groupId;
      groupId = newValue;
      firePropertyChange(PROPERTY_GROUP_ID, oldValue, newValue);
   }

   public Integer getPoType() {
      return poType;
   }

   public void setPoType(Integer newValue) {
      Integer oldValue = poType;
      poType = newValue;
      firePropertyChange(PROPERTY_PO_TYPE, oldValue, newValue);
   }

   public TWUUID getPoId() {
      return poId;
   }

   public void setPoId(TWUUID newValue) {
      TWUUID oldValue = poId;
      poId = newValue;
      firePropertyChange(PROPERTY_PO_ID, oldValue, newValue);
   }

   public long getMask() {
      return mask;
   }

   public void setMask(long newValue) {
      long oldValue = mask;
      mask = newValue;
      // Both values are autoboxed to Long here and can never be null, so setting an unchanged mask
      // never marks it modified.
      firePropertyChange(PROPERTY_MASK, oldValue, newValue);
   }

   public String toString() {
      StringBuilder buf = new StringBuilder();
      // Lists each property as name(modifiedFlag) = value, e.g. mask(true) = 5, then appends the
      // superclass text after a comma.
      buf.append(PROPERTY_ACL_ENTRY_ID + "(" + isPropertyModified(PROPERTY_ACL_ENTRY_ID) + ") = " + aclEntryId);
      buf.append(", " + PROPERTY_USER_ID + "(" + isPropertyModified(PROPERTY_USER_ID) + ") = " + userId);
      buf.append(", " + PROPERTY_GROUP_ID + "(" + isPropertyModified(PROPERTY_GROUP_ID) + ") = " + groupId);
      buf.append(", " + PROPERTY_PO_TYPE + "(" + isPropertyModified(PROPERTY_PO_TYPE) + ") = " + poType);
      buf.append(", " + PROPERTY_PO_ID + "(" + isPropertyModified(PROPERTY_PO_ID) + ") = " + poId);
      buf.append(", " + PROPERTY_MASK + "(" + isPropertyModified(PROPERTY_MASK) + ") = " + mask);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   public void toXML(Element root) {
      // Writes one element per property of this class in declaration order, then lets the
      // superclass add its own.
      root.addContent(createElementWithContent(PROPERTY_ACL_ENTRY_ID, aclEntryId));
      root.addContent(createElementWithContent(PROPERTY_USER_ID, userId));
      root.addContent(createElementWithContent(PROPERTY_GROUP_ID, groupId));
      root.addContent(createElementWithContent(PROPERTY_PO_TYPE, poType));
      root.addContent(createElementWithContent(PROPERTY_PO_ID, poId));
      root.addContent(createElementWithContent(PROPERTY_MASK, mask));
      super.toXML(root);
   }

   public AbstractPO clonePO() throws AlraNoException {
      // Copies user, group, object type, object id and mask onto a new TWAclEntry but not
      // aclEntryId, leaving the copy without an id until one is assigned.
      TWAclEntry cloning = new TWAclEntry();
      cloning.setVersioningContext(getVersioningContext());
      cloning.setUserId(userId);
      cloning.setGroupId(groupId);
      cloning.setPoType(poType);
      cloning.setPoId(poId);
      cloning.setMask(mask);
      // Record state is set after all setters have run, so 1 is the state the copy ends with.
      cloning.setRecordState(1);
      return cloning;
   }
}
