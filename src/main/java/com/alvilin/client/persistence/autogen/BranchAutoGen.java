/*
 * Holds the stored fields of a branch record and exposes them two ways: typed getters and setters,
 * and string-keyed access through getPropertyNames, getPropertyValue and setPropertyValue, which
 * dispatch to those same setters. Every typed setter ends in firePropertyChange, which notifies
 * the superclass and records the property name in changedProperties unless the old and new values
 * are equal and both non-null; clearLocalModificationState empties that record again. Validators
 * for most properties are built on first request and cached in transient fields. toString, toXML
 * and clonePO walk the same properties in a fixed order and then hand off to the superclass.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ArchivablePO;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract base for branch persistence objects; clonePO builds a concrete Branch, so the generic
 * property plumbing here is shared with that subclass.
 */
public abstract class BranchAutoGen extends AbstractRootPO<POType.Branch> implements Serializable, ModificationAwarePO,
        NamedPO, DescribedPO, UnversionedPO, CreationAwarePO, ArchivablePO
{
   /**
    * Property-name keys used by the generic accessors, validator lookup and change tracking; each
    * value equals its field's name, which is also the element name that toXML writes.
    */
   public final static String PROPERTY_BRANCH_ID = "branchId";
   public final static String PROPERTY_CREATED_BY_USER_ID = "createdByUserId";
   public final static String PROPERTY_CREATED_ON = "createdOn";
   public final static String PROPERTY_LAST_MODIFIED = "lastModified";
   public final static String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   public final static String PROPERTY_IS_ARCHIVED = "isArchived";
   public final static String PROPERTY_ARCHIVED_ON = "archivedOn";
   public final static String PROPERTY_NAME = "name";
   public final static String PROPERTY_DESCRIPTION = "description";
   public final static String PROPERTY_TIP_SEQ_NUM = "tipSeqNum";
   public final static String PROPERTY_TIP_SNAPSHOT_ID = "tipSnapshotId";
   public final static String PROPERTY_IS_DEFAULT = "isDefault";
   public final static String PROPERTY_PROJECT_ID = "projectId";
   public final static String PROPERTY_BASE_SNAPSHOT_ID = "baseSnapshotId";

   protected ID<POType.Branch> branchId;
   protected ID<POType.User> createdByUserId;
   /**
    * Validator fields are transient and start null, so they are never serialized and
    * getPropertyValidator rebuilds them on first request after an object is deserialized.
    */
   protected transient BigDecimalPropertyValidator createdByUserIdValidator;
   protected Timestamp createdOn;
   protected transient DatePropertyValidator createdOnValidator;
   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
   protected boolean isArchived;
   protected transient BooleanPropertyValidator isArchivedValidator;
   protected Timestamp archivedOn;
   protected transient DatePropertyValidator archivedOnValidator;
   protected String name;
   protected transient StringPropertyValidator nameValidator;
   protected String description;
   protected transient StringPropertyValidator descriptionValidator;
   protected long tipSeqNum;
   protected transient BigDecimalPropertyValidator tipSeqNumValidator;
   protected ID<POType.Snapshot> tipSnapshotId;
   protected boolean isDefault;
   protected transient BooleanPropertyValidator isDefaultValidator;
   protected ID<POType.Project> projectId;
   protected ID<POType.Snapshot> baseSnapshotId;


   /**
    * Names of properties marked modified since the last clearLocalModificationState; stays null
    * until the first mark or clear, which is why every reader checks for null.
    */
   protected Set<String> changedProperties;

   /**
    * The generic id is the branchId field, so setId goes through setBranchId and fires a change
    * event for branchId.
    */
   public ID<POType.Branch> getId()
   {
      return getBranchId();
   }

   public void setId(ID<POType.Branch> newValue)
   {
      setBranchId(newValue);
   }

   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
   }

   public void setVersioningContext(VersioningContext context)
   {
      super.setVersioningContext(context);
   }

   /**
    * Builds a fresh list and lets internalFindDependencies fill it; in this class that hook adds
    * nothing, so the list comes back empty unless a subclass overrides the hook.
    */
   public List<PODependency> getExternalDependencies()
   {
      List<PODependency> ret = CollectionsFactory.newArrayList();
      internalFindDependencies(branchId, "", ret);
      return ret;
   }

   public final POType getPOType()
   {
      return POType.Branch;
   }

   public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
   {
   }

   /**
    * Applies none of the given updates and reports false.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      return false;
   }

   /**
    * The validator class is named by a string, not a class reference, so the compiler does not
    * check that this name still matches a real class.
    */
   protected String getServerSideValidatorClassName()
   {
      return "com.alvilin.server.core.validator.BranchServerSideValidator";
   }

   /**
    * Each branch below creates its validator once, binds it to this object and to the property
    * name, and returns the same cached instance on later calls; branchId, tipSnapshotId, projectId
    * and baseSnapshotId have no case here and fall through to the superclass, as does any unknown
    * name. A null propertyName throws NullPointerException on the first equals call.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
      {
         if (createdByUserIdValidator == null)
         {
            createdByUserIdValidator = new BigDecimalPropertyValidator();
            createdByUserIdValidator.setPropertyName(propertyName);
            createdByUserIdValidator.setModelObject(this);
         }
         return createdByUserIdValidator;
      }
      if (propertyName.equals(PROPERTY_CREATED_ON))
      {
         if (createdOnValidator == null)
         {
            createdOnValidator = new DatePropertyValidator();
            createdOnValidator.setPropertyName(propertyName);
            createdOnValidator.setModelObject(this);
         }
         return createdOnValidator;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED))
      {
         if (lastModifiedValidator == null)
         {
            lastModifiedValidator = new DatePropertyValidator();
            lastModifiedValidator.setPropertyName(propertyName);
            lastModifiedValidator.setModelObject(this);
         }
         return lastModifiedValidator;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
      {
         if (lastModifiedByUserIdValidator == null)
         {
            lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
            lastModifiedByUserIdValidator.setPropertyName(propertyName);
            lastModifiedByUserIdValidator.setModelObject(this);
         }
         return lastModifiedByUserIdValidator;
      }
      if (propertyName.equals(PROPERTY_IS_ARCHIVED))
      {
         if (isArchivedValidator == null)
         {
            isArchivedValidator = new BooleanPropertyValidator();
            isArchivedValidator.setPropertyName(propertyName);
            isArchivedValidator.setModelObject(this);
         }
         return isArchivedValidator;
      }
      if (propertyName.equals(PROPERTY_ARCHIVED_ON))
      {
         if (archivedOnValidator == null)
         {
            archivedOnValidator = new DatePropertyValidator();
            archivedOnValidator.setPropertyName(propertyName);
            archivedOnValidator.setModelObject(this);
         }
         return archivedOnValidator;
      }
      if (propertyName.equals(PROPERTY_NAME))
      {
         if (nameValidator == null)
         {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            // Only the name validator is given a length limit, 64; the description validator is
            // left without one.
            nameValidator.setLength(64);
         }
         return nameValidator;
      }
      if (propertyName.equals(PROPERTY_DESCRIPTION))
      {
         if (descriptionValidator == null)
         {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setPropertyName(propertyName);
            descriptionValidator.setModelObject(this);
         }
         return descriptionValidator;
      }
      if (propertyName.equals(PROPERTY_TIP_SEQ_NUM))
      {
         if (tipSeqNumValidator == null)
         {
            tipSeqNumValidator = new BigDecimalPropertyValidator();
            tipSeqNumValidator.setPropertyName(propertyName);
            tipSeqNumValidator.setModelObject(this);
         }
         return tipSeqNumValidator;
      }
      if (propertyName.equals(PROPERTY_IS_DEFAULT))
      {
         if (isDefaultValidator == null)
         {
            isDefaultValidator = new BooleanPropertyValidator();
            isDefaultValidator.setPropertyName(propertyName);
            isDefaultValidator.setModelObject(this);
         }
         return isDefaultValidator;
      }
      return super.getPropertyValidator(propertyName);
   }

   /**
    * Appends this class's fourteen property names to whatever collection the superclass returns,
    * so the result lists the superclass's properties first.
    */
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_BRANCH_ID);
      result.add(PROPERTY_CREATED_BY_USER_ID);
      result.add(PROPERTY_CREATED_ON);
      result.add(PROPERTY_LAST_MODIFIED);
      result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
      result.add(PROPERTY_IS_ARCHIVED);
      result.add(PROPERTY_ARCHIVED_ON);
      result.add(PROPERTY_NAME);
      result.add(PROPERTY_DESCRIPTION);
      result.add(PROPERTY_TIP_SEQ_NUM);
      result.add(PROPERTY_TIP_SNAPSHOT_ID);
      result.add(PROPERTY_IS_DEFAULT);
      result.add(PROPERTY_PROJECT_ID);
      result.add(PROPERTY_BASE_SNAPSHOT_ID);
      return result;
   }

   /**
    * Returns the raw field for the matching name; the two booleans come back as the shared Boolean
    * constants and tipSeqNum is autoboxed to a Long, so callers always receive an object, never a
    * primitive.
    */
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals(PROPERTY_BRANCH_ID))
      {
         return branchId;
      }
      if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
      {
         return createdByUserId;
      }
      if (propertyName.equals(PROPERTY_CREATED_ON))
      {
         return createdOn;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED))
      {
         return lastModified;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
      {
         return lastModifiedByUserId;
      }
      if (propertyName.equals(PROPERTY_IS_ARCHIVED))
      {
         return isArchived ? Boolean.TRUE : Boolean.FALSE;
      }
      if (propertyName.equals(PROPERTY_ARCHIVED_ON))
      {
         return archivedOn;
      }
      if (propertyName.equals(PROPERTY_NAME))
      {
         return name;
      }
      if (propertyName.equals(PROPERTY_DESCRIPTION))
      {
         return description;
      }
      if (propertyName.equals(PROPERTY_TIP_SEQ_NUM))
      {
         return tipSeqNum;
      }
      if (propertyName.equals(PROPERTY_TIP_SNAPSHOT_ID))
      {
         return tipSnapshotId;
      }
      if (propertyName.equals(PROPERTY_IS_DEFAULT))
      {
         return isDefault ? Boolean.TRUE : Boolean.FALSE;
      }
      if (propertyName.equals(PROPERTY_PROJECT_ID))
      {
         return projectId;
      }
      if (propertyName.equals(PROPERTY_BASE_SNAPSHOT_ID))
      {
         return baseSnapshotId;
      }
      return super.getPropertyValue(propertyName);
   }

   /**
    * Routes each known name through its typed setter, so generic writes fire change events and
    * mark properties modified exactly as direct setter calls do, and returns true; unknown names
    * go to the superclass. A value of the wrong type throws ClassCastException at the cast.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals(PROPERTY_BRANCH_ID))
      {
         setBranchId((ID<POType.Branch>) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
      {
         setCreatedByUserId((ID<POType.User>) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_CREATED_ON))
      {
         setCreatedOn((Timestamp) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED))
      {
         setLastModified((Timestamp) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
      {
         setLastModifiedByUserId((ID<POType.User>) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_IS_ARCHIVED))
      {
         // Unboxing here means a null value for isArchived, and likewise for tipSeqNum and
         // isDefault below, throws NullPointerException instead of storing a default.
         setIsArchived((Boolean) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_ARCHIVED_ON))
      {
         setArchivedOn((Timestamp) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_NAME))
      {
         setName((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_DESCRIPTION))
      {
         setDescription((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_TIP_SEQ_NUM))
      {
         setTipSeqNum((Long) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_TIP_SNAPSHOT_ID))
      {
         setTipSnapshotId((ID<POType.Snapshot>) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_IS_DEFAULT))
      {
         setIsDefault((Boolean) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_PROJECT_ID))
      {
         setProjectId((ID<POType.Project>) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_BASE_SNAPSHOT_ID))
      {
         setBaseSnapshotId((ID<POType.Snapshot>) propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   /**
    * Replaces the set instead of clearing it, so after this call isPropertyModified is false for
    * every property until a setter changes one again.
    */
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * The superclass is notified first on every call, even when the value is unchanged; only the
    * local modified mark is skipped for equal values.
    */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue)
   {
      super.firePropertyChange(propName, oldValue, newValue);

      // Don't set the modified flag if the old and new values
      // are equal.
      if (oldValue != null && newValue != null)
      {
         if (oldValue.equals(newValue))
            return;
      }

      // Marks are only ever added on this path; setting a property back to its earlier value
      // leaves it marked until clearLocalModificationState runs.
      setPropertyModified(propName, true);
   }

   /**
    * Creates the set lazily so marking works before any clear; passing false removes the name, and
    * removing a name that is absent leaves the set unchanged.
    */
   protected void setPropertyModified(String property, boolean modified)
   {
      if (changedProperties == null)
      {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified)
      {
         changedProperties.add(property);
      }
      else
      {
         changedProperties.remove(property);
      }
   }

   /**
    * Null-safe: an object never marked or cleared reports false for every property.
    */
   public boolean isPropertyModified(String property)
   {
      return changedProperties != null && changedProperties.contains(property);
   }

   public void setRecordStateRecursively(int newState)
   {
      super.setRecordStateRecursively(newState);
   }


   public ID<POType.Branch> getBranchId()
   {
      return branchId;
   }

   public void setBranchId(ID<POType.Branch> newValue)
   {
      ID<POType.Branch> oldValue = branchId;
      branchId = newValue;
      firePropertyChange(PROPERTY_BRANCH_ID, oldValue, newValue);
   }


   public ID<POType.User> getCreatedByUserId()
   {
      return createdByUserId;
   }

   public void setCreatedByUserId(ID<POType.User> newValue)
   {
      ID<POType.User> oldValue = createdByUserId;
      createdByUserId = newValue;
      firePropertyChange(PROPERTY_CREATED_BY_USER_ID, oldValue, newValue);
   }


   public Timestamp getCreatedOn()
   {
      return createdOn;
   }

   public void setCreatedOn(Timestamp newValue)
   {
      Timestamp oldValue = createdOn;
      createdOn = newValue;
      firePropertyChange(PROPERTY_CREATED_ON, oldValue, newValue);
   }


   public Timestamp getLastModified()
   {
      return lastModified;
   }

   public void setLastModified(Timestamp newValue)
   {
      Timestamp oldValue = lastModified;
      lastModified = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
   }


   public ID<POType.User> getLastModifiedByUserId()
   {
      return lastModifiedByUserId;
   }

   public void setLastModifiedByUserId(ID<POType.User> newValue)
   {
      ID<POType.User> oldValue = lastModifiedByUserId;
      lastModifiedByUserId = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
   }


   public boolean getIsArchived()
   {
      return isArchived;
   }

   /**
    * Old and new values are boxed so firePropertyChange can compare them with equals; setting true
    * over true is therefore not marked as modified.
    */
   public void setIsArchived(boolean newValue)
   {
      Boolean oldValue = Boolean.valueOf(isArchived);
      isArchived = newValue;
      firePropertyChange(PROPERTY_IS_ARCHIVED, oldValue, Boolean.valueOf(isArchived));
   }


   public Timestamp getArchivedOn()
   {
      return archivedOn;
   }

   public void setArchivedOn(Timestamp newValue)
   {
      Timestamp oldValue = archivedOn;
      archivedOn = newValue;
      firePropertyChange(PROPERTY_ARCHIVED_ON, oldValue, newValue);
   }


   public String getName()
   {
      return name;
   }

   public void setName(String newValue)
   {
      // Passes the new name to the superclass's setName before this class stores its own copy and
      // fires the change event, so both receive the same value.
      super.setName(newValue);
      String oldValue = name;
      name = newValue;
      firePropertyChange(PROPERTY_NAME, oldValue, newValue);
   }


   public String getDescription()
   {
      return description;
   }

   public void setDescription(String newValue)
   {
      String oldValue = description;
      description = newValue;
      firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
   }


   public long getTipSeqNum()
   {
      return tipSeqNum;
   }

   /**
    * Both longs are autoboxed for the change event, and Long.equals compares values, so writing 5
    * over 5 leaves tipSeqNum unmarked.
    */
   public void setTipSeqNum(long newValue)
   {
      long oldValue = tipSeqNum;
      tipSeqNum = newValue;
      firePropertyChange(PROPERTY_TIP_SEQ_NUM, oldValue, newValue);
   }


   public ID<POType.Snapshot> getTipSnapshotId()
   {
      return tipSnapshotId;
   }

   public void setTipSnapshotId(ID<POType.Snapshot> newValue)
   {
      ID<POType.Snapshot> oldValue = tipSnapshotId;
      tipSnapshotId = newValue;
      firePropertyChange(PROPERTY_TIP_SNAPSHOT_ID, oldValue, newValue);
   }


   public boolean getIsDefault()
   {
      return isDefault;
   }

   /**
    * Boxed the same way as isArchived, so repeating the current value does not mark isDefault as
    * modified.
    */
   public void setIsDefault(boolean newValue)
   {
      Boolean oldValue = Boolean.valueOf(isDefault);
      isDefault = newValue;
      firePropertyChange(PROPERTY_IS_DEFAULT, oldValue, Boolean.valueOf(isDefault));
   }


   public ID<POType.Project> getProjectId()
   {
      return projectId;
   }

   public void setProjectId(ID<POType.Project> newValue)
   {
      ID<POType.Project> oldValue = projectId;
      projectId = newValue;
      firePropertyChange(PROPERTY_PROJECT_ID, oldValue, newValue);
   }


   public ID<POType.Snapshot> getBaseSnapshotId()
   {
      return baseSnapshotId;
   }

   public void setBaseSnapshotId(ID<POType.Snapshot> newValue)
   {
      ID<POType.Snapshot> oldValue = baseSnapshotId;
      baseSnapshotId = newValue;
      firePropertyChange(PROPERTY_BASE_SNAPSHOT_ID, oldValue, newValue);
   }


   /**
    * Each entry shows the name, the modified mark in parentheses and the value, for example
    * "name(true) = Main" after setName("Main") on a fresh object, followed by the superclass's own
    * text.
    */
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      buf.append("branchId(" + isPropertyModified(PROPERTY_BRANCH_ID) + ") = " + branchId);
      buf.append(", createdByUserId(" + isPropertyModified(PROPERTY_CREATED_BY_USER_ID) + ") = " + createdByUserId);
      buf.append(", createdOn(" + isPropertyModified(PROPERTY_CREATED_ON) + ") = " + createdOn);
      buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
      buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
      buf.append(", isArchived(" + isPropertyModified(PROPERTY_IS_ARCHIVED) + ") = " + isArchived);
      buf.append(", archivedOn(" + isPropertyModified(PROPERTY_ARCHIVED_ON) + ") = " + archivedOn);
      buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
      buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
      buf.append(", tipSeqNum(" + isPropertyModified(PROPERTY_TIP_SEQ_NUM) + ") = " + tipSeqNum);
      buf.append(", tipSnapshotId(" + isPropertyModified(PROPERTY_TIP_SNAPSHOT_ID) + ") = " + tipSnapshotId);
      buf.append(", isDefault(" + isPropertyModified(PROPERTY_IS_DEFAULT) + ") = " + isDefault);
      buf.append(", projectId(" + isPropertyModified(PROPERTY_PROJECT_ID) + ") = " + projectId);
      buf.append(", baseSnapshotId(" + isPropertyModified(PROPERTY_BASE_SNAPSHOT_ID) + ") = " + baseSnapshotId);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * Adds one child element per property, in the same order as getPropertyNames lists them, and
    * only then lets the superclass append its elements, so document order is this class's fields
    * first.
    */
   public void toXML(Element root)
   {
      root.addContent(createElementWithContent("branchId", branchId));
      root.addContent(createElementWithContent("createdByUserId", createdByUserId));
      root.addContent(createElementWithContent("createdOn", createdOn));
      root.addContent(createElementWithContent("lastModified", lastModified));
      root.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));
      root.addContent(createElementWithContent("isArchived", isArchived));
      root.addContent(createElementWithContent("archivedOn", archivedOn));
      root.addContent(createElementWithContent("name", name));
      root.addContent(createElementWithContent("description", description));
      root.addContent(createElementWithContent("tipSeqNum", tipSeqNum));
      root.addContent(createElementWithContent("tipSnapshotId", tipSnapshotId));
      root.addContent(createElementWithContent("isDefault", isDefault));
      root.addContent(createElementWithContent("projectId", projectId));
      root.addContent(createElementWithContent("baseSnapshotId", baseSnapshotId));
      super.toXML(root);
   }

   /**
    * Every property except branchId is copied through the public setters, so the clone starts
    * without this branch's id and each copied property goes through firePropertyChange; on a fresh
    * Branch most old values are null, so those properties end up marked modified on the clone. The
    * versioning context is set before any property so that the setters run with it already in
    * place.
    */
   public AbstractPO clonePO() throws AlraNoException
   {
      Branch cloning = new Branch();
      cloning.setVersioningContext(this.getVersioningContext());
      cloning.setCreatedByUserId(createdByUserId);
      cloning.setCreatedOn(createdOn);
      cloning.setLastModified(lastModified);
      cloning.setLastModifiedByUserId(lastModifiedByUserId);
      cloning.setIsArchived(isArchived);
      cloning.setArchivedOn(archivedOn);
      cloning.setName(name);
      cloning.setDescription(description);
      cloning.setTipSeqNum(tipSeqNum);
      cloning.setTipSnapshotId(tipSnapshotId);
      cloning.setIsDefault(isDefault);
      cloning.setProjectId(projectId);
      cloning.setBaseSnapshotId(baseSnapshotId);
      // Record state is written after all setters have run, so it is the last state change applied
      // to the clone before it is returned.
      cloning.setRecordState(1);
      return cloning;
   }
}
