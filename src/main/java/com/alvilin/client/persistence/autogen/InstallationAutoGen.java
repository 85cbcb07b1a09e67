package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Installation;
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
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/** Unversioned, auto-generated model object for an installation.
  
 */
public abstract class InstallationAutoGen extends AbstractRootPO<POType.Installation>
      implements Serializable, UnversionedPO {

   /**
    * Name of property 'installationId'
    */
   public static final String PROPERTY_INSTALLATION_ID = "installationId";

   /**
    * Name of property 'snapshotId'
    */
   public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

   /**
    * Name of property 'status'
    */
   public static final String PROPERTY_STATUS = "status";

   /**
    * Name of property 'details'
    */
   public static final String PROPERTY_DETAILS = "details";

   /** Property 'installationId' */
   protected ID<POType.Installation> installationId;

   /** Property 'snapshotId' */
   protected ID<POType.Snapshot> snapshotId;

   /** Property 'status' */
   protected Integer status;

   /** Optional validator for property 'status' */
   protected transient BigDecimalPropertyValidator statusValidator;

   /** Property 'details' */
   protected String details;

   /** Set of properties that have been altered by the user locally */
   protected Set<String> changedProperties;

   /**
    * {@inheritDoc}
    */
   @Override
   public ID<POType.Installation> getId() {
      // The id is not stored separately. It is the installationId property, so reading or writing
      // the id also goes through that property's accessors.
      return getInstallationId();
   }

   /**
    * {@inheritDoc}
    */
   public void setId(ID<POType.Installation> newValue) {
      // Delegates so that setting the id fires a change event for installationId and marks that
      // property as locally modified.
      setInstallationId(newValue);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void validate(Collection<ValidationError> validationErrors) {
      // This type adds no checks of its own, so only the superclass rules apply. The status
      // validator is built on request in getPropertyValidator and is not consulted here.
      super.validate(validationErrors);


   }

   /**
    * {@InheritDoc}
    */
   @Override
   public void setVersioningContext(VersioningContext context) {
      // There are no child objects that need the context, so only the superclass receives it.
      super.setVersioningContext(context);

   }

   /**
    * {@InheritDoc}
    * 
    * Finds all the external dependencies of this instance
    *
    * @return a list of objects that are dependended on by this instance
    */
   public List<PODependency> getExternalDependencies() {
      // The list starts empty and internalFindDependencies adds nothing for this type, so callers
      // always get an empty list. It is a new list on every call, so callers may change it.
      List<PODependency> ret = CollectionsFactory.newArrayList();
      // The empty string is the location path of the root object itself. The installationId is
      // passed as the target even when it is still null.
      internalFindDependencies(installationId, "", ret);
      return ret;
   }

   /**
    * {@inheritDoc}
    */
   public final POType getPOType() {
      return POType.Installation;
   }

   /**
    * Adds the ID-typed properties of this POject to the passed in list;
    * this type has none.
    *
    * @param targetId
    *           id of this POject
    * @param locationPath
    *           This is a string that represents where this POject is located
    */
   public void internalFindDependencies(ID targetId, String locationPath, List<PODependency> l) {
   }

   /**
    * {@inheritDoc}
    *
    * @return true if the POject was changed, false otherwise.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
      // There are no reference properties to rewrite, so this always reports that nothing changed.
      return false;
   }

   /**
    * Gets the {@link com.alvilin.client.persistence.common.validator.TWPropertyValidator TWPropertyValidator} for the specified property.
    *
    * @param propertyName name of the property
    * @return validator or <tt>null</tt> if property not found/supported
    */
   @Override
   public TWPropertyValidator getPropertyValidator(String propertyName) {
      // propertyName must not be null, because equals is called on it directly. Names this class
      // does not handle go to the superclass.
      if (propertyName.equals(PROPERTY_STATUS)) {
         // The validator is created once per instance and reused. The field is transient, so after
         // deserialization it is null and gets rebuilt on the next request.
         if (statusValidator == null) {
            statusValidator = new BigDecimalPropertyValidator();
            statusValidator.setPropertyName(propertyName);
            // The validator keeps a reference back to this object so that it can read the current
            // value of status.
            statusValidator.setModelObject(this);
         }
         return statusValidator;
      }
      return super.getPropertyValidator(propertyName);
   }

   /**
    * Gets mutable collection of all of property names supported by this class.
    *
    * @return non-null collection of property names
    */
   @Override
   public Collection<String> getPropertyNames() {
      // The superclass collection is extended in place. The order of the added names matches the
      // order of the fields.
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_INSTALLATION_ID);
      result.add(PROPERTY_SNAPSHOT_ID);
      result.add(PROPERTY_STATUS);
      result.add(PROPERTY_DETAILS);
      return result;
   }

   /**
    * Gets the value of the specified field.
    *
    * @param propertyName name of the property
    * @return value or <tt>null</tt> if property not found/supported
    */
   @Override
   public Object getPropertyValue(String propertyName) {
      // Each branch returns the raw field with no copy. Unknown names fall through to the
      // superclass, which may return null.
      if (propertyName.equals(PROPERTY_INSTALLATION_ID)) {
         return installationId;
      } else if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
         return snapshotId;
      } else if (propertyName.equals(PROPERTY_STATUS)) {
         return status;
      } else if (propertyName.equals(PROPERTY_DETAILS)) {
         return details;
      } else {
         return super.getPropertyValue(propertyName);
      }
   }

   /**
    * Sets the value of the specified field.
    *
    * @param propertyName  name of the property
    * @param propertyValue value to set
    * @return true if successful, false other wise
    */
   @Override
   public boolean setPropertyValue(String propertyName, Object propertyValue) {
      // The casts are unchecked. A value of the wrong type throws ClassCastException, and an
      // unchecked ID cast may only fail later, when the value is used. Each branch goes through
      // the normal setter, so change events and modification flags still apply.
      if (propertyName.equals(PROPERTY_INSTALLATION_ID)) {
         setInstallationId((ID<POType.Installation>)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
         setSnapshotId((ID<POType.Snapshot>)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_STATUS)) {
         setStatus((Integer)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_DETAILS)) {
         setDetails((String)propertyValue);
         return true;
      } else {
         return super.setPropertyValue(propertyName, propertyValue);
      }
   }

   /**
    * Clears the local modification state of all properties.
    */
   @Override
   public void clearLocalModificationState() {
      // This replaces the set rather than clearing it, so any reference to the old set taken
      // earlier keeps its old contents.
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * {@InheritDoc}
    */
   @Override
   protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
      // Listeners are always notified, even when the value did not change. Only the modification
      // flag is suppressed for equal values.
      super.firePropertyChange(propName, oldValue, newValue);
      // The equality check runs only when both values are non-null. Null to null, or null to a
      // value, always counts as modified. For example, setDetails(null) on a null field still
      // flags details.
      if (oldValue != null && newValue != null) {
         if (oldValue.equals(newValue)) {
            return; //Not really modified.
         }

      }
      setPropertyModified(propName, true);
   }

   /**
    * Manually sets the local modification state of the specified property.
    *
    * @param property name of the property
    * @param modified value to set
    */
   protected void setPropertyModified(String property, boolean modified) {
      // The set is created lazily, because firePropertyChange can run before
      // clearLocalModificationState has ever been called.
      if (changedProperties == null) {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified) {
         changedProperties.add(property);
      } else {
         changedProperties.remove(property);
      }
   }

   /**
    * Determines whether the specified property has been locally modified since
    * the last time this instance was marked unmodified or during construction.
    *
    * @param property name of the property
    * @return true if property has been modified
    */
   public boolean isPropertyModified(String property) {
      // A null set means nothing has been recorded yet, so every property reads as unmodified.
      return changedProperties != null && changedProperties.contains(property);
   }

   /**
    * {@InheritDoc}
    *
    * Recursively sets RecordState on this model object via the superclass.
    */
   @Override
   public void setRecordStateRecursively(int newState) {
      // There are no child objects, so only this object's state changes.
      super.setRecordStateRecursively(newState);
   }

   /**
    * Gets the installationId for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #installationId}
    */
   public ID<POType.Installation> getInstallationId() {
      return installationId;
   }

   /**
    * Sets the installationId for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #installationId}
    */
   public void setInstallationId(ID<POType.Installation> newValue) {
      ID<POType.Installation> oldValue = installationId;
      installationId = newValue;
      // The field is assigned before the event fires, so listeners that read the property see the
      // new value.
      firePropertyChange(PROPERTY_INSTALLATION_ID, oldValue, newValue);
   }

   /**
    * Gets the snapshotId for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #snapshotId}
    */
   public ID<POType.Snapshot> getSnapshotId() {
      return snapshotId;
   }

   /**
    * Sets the snapshotId for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #snapshotId}
    */
   public void setSnapshotId(ID<POType.Snapshot> newValue) {
      ID<POType.Snapshot> oldValue = snapshotId;
      snapshotId = newValue;
      firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
   }

   /**
    * Gets the status for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #status}
    */
   public Integer getStatus() {
      return status;
   }

   /**
    * Sets the status for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #status}
    */
   public void setStatus(Integer newValue) {
      Integer oldValue = status;
      status = newValue;
      firePropertyChange(PROPERTY_STATUS, oldValue, newValue);
   }

   /**
    * Gets the details for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #details}
    */
   public String getDetails() {
      return details;
   }

   /**
    * Sets the details for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #details}
    */
   public void setDetails(String newValue) {
      String oldValue = details;
      details = newValue;
      firePropertyChange(PROPERTY_DETAILS, oldValue, newValue);
   }

   /**
    * Returns string representation of object.
    *
    * @see java.lang.Object#toString()
    *
    * @return string representation of object.
    */
   @Override
   public String toString() {
      StringBuilder buf = new StringBuilder();
      // Each entry shows its local modification flag in parentheses, for example "status(true) =
      // 3".
      buf.append("installationId(" + isPropertyModified(PROPERTY_INSTALLATION_ID) + ") = " + installationId);
      buf.append(", snapshotId(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
      buf.append(", status(" + isPropertyModified(PROPERTY_STATUS) + ") = " + status);
      buf.append(", details(" + isPropertyModified(PROPERTY_DETAILS) + ") = " + details);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void toXML(Element root) {
      // The properties are written before the superclass content, in declaration order. Readers of
      // this XML rely on the element names being the property name constants.
      root.addContent(createElementWithContent(PROPERTY_INSTALLATION_ID, installationId));
      root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
      root.addContent(createElementWithContent(PROPERTY_STATUS, status));
      root.addContent(createElementWithContent(PROPERTY_DETAILS, details));
      super.toXML(root);
   }

   /**
    * {@inheritDoc}
    */
   public AbstractPO clonePO() throws AlraNoException {
      // The installationId is not copied, so the clone starts without an id. The setters run on
      // the new instance, which marks every copied property as modified unless both the old and
      // new values are non-null and equal.
      Installation cloning = new Installation();
      // The context is set before the properties, so it is already in place when their change
      // events fire.
      cloning.setVersioningContext(getVersioningContext());
      cloning.setSnapshotId(this.snapshotId);
      cloning.setStatus(this.status);
      cloning.setDetails(this.details);
      // This is applied last, after the setters, so their effects cannot change it.
      cloning.setRecordState(1);
      return cloning;
   }
}
