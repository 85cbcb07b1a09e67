package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Launcher;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/** Unversioned, auto-generated model object for a launcher.
  
 */
public abstract class LauncherAutoGen extends AbstractRootPO<POType.Launcher>
      implements Serializable, NamedPO, DescribedPO, UnversionedPO {

   /**
    * Name of property 'launcherId'
    */
   public static final String PROPERTY_LAUNCHER_ID = "launcherId";

   /**
    * Name of property 'name'
    */
   public static final String PROPERTY_NAME = "name";

   /**
    * Name of property 'description'
    */
   public static final String PROPERTY_DESCRIPTION = "description";

   /**
    * Name of property 'seq'
    */
   public static final String PROPERTY_SEQ = "seq";

   /**
    * Name of property 'userId'
    */
   public static final String PROPERTY_USER_ID = "userId";

   /**
    * Name of property 'cmd'
    */
   public static final String PROPERTY_CMD = "cmd";

   /**
    * Name of property 'cmdType'
    */
   public static final String PROPERTY_CMD_TYPE = "cmdType";

   /** Property 'launcherId' */
   protected ID<POType.Launcher> launcherId;

   /** Optional validator for property 'launcherId' */
   protected transient BigDecimalPropertyValidator launcherIdValidator;

   /** Property 'name' */
   protected String name;

   /** Optional validator for property 'name' */
   protected transient StringPropertyValidator nameValidator;

   /** Property 'description' */
   protected String description;

   /** Optional validator for property 'description' */
   protected transient StringPropertyValidator descriptionValidator;

   /** Property 'seq' */
   protected BigDecimal seq;

   /** Optional validator for property 'seq' */
   protected transient BigDecimalPropertyValidator seqValidator;

   /** Property 'userId' */
   protected BigDecimal userId;

   /** Optional validator for property 'userId' */
   protected transient BigDecimalPropertyValidator userIdValidator;

   /** Property 'cmd' */
   protected String cmd;

   /** Optional validator for property 'cmd' */
   protected transient StringPropertyValidator cmdValidator;

   /** Property 'cmdType' */
   protected BigDecimal cmdType;

   /** Optional validator for property 'cmdType' */
   protected transient BigDecimalPropertyValidator cmdTypeValidator;

   /** Set of properties that have been altered by the user locally */
   protected Set<String> changedProperties;

   /**
    * {@inheritDoc}
    */
   @Override
   public ID<POType.Launcher> getId() {
      // The id is the launcherId property, so the id accessors share its change tracking and
      // modification flag.
      return getLauncherId();
   }

   /**
    * {@inheritDoc}
    */
   public void setId(ID<POType.Launcher> newValue) {
      // Delegates so that an id change fires an event and marks launcherId as modified.
      setLauncherId(newValue);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void validate(Collection<ValidationError> validationErrors) {
      // This type adds no checks of its own. The length limits live in the validators returned by
      // getPropertyValidator, not in this method.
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
      // internalFindDependencies adds nothing for this type, so the result is always a new empty
      // list.
      List<PODependency> ret = CollectionsFactory.newArrayList();
      // The empty string is the location path of the root object. launcherId is passed even when
      // it is still null.
      internalFindDependencies(launcherId, "", ret);
      return ret;
   }

   /**
    * {@inheritDoc}
    */
   public final POType getPOType() {
      return POType.Launcher;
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
      // There are no reference properties to rewrite, so this always returns false.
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
      // propertyName must not be null. Each validator is built once per instance and cached in a
      // transient field, so it is rebuilt after deserialization.
      if (propertyName.equals(PROPERTY_LAUNCHER_ID)) {
         if (launcherIdValidator == null) {
            launcherIdValidator = new BigDecimalPropertyValidator();
            launcherIdValidator.setPropertyName(propertyName);
            launcherIdValidator.setModelObject(this);
         }
         return launcherIdValidator;
      }
      // The length limits differ per property: name 64, description 255, cmd 1024. A limit is
      // applied only when the validator is first created, so changing the number here does not
      // affect instances that already hold a validator.
      if (propertyName.equals(PROPERTY_NAME)) {
         if (nameValidator == null) {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            // A name longer than 64 characters is rejected by this validator. The setter itself
            // does not enforce the limit.
            nameValidator.setLength(64);
         }
         return nameValidator;
      }
      if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         if (descriptionValidator == null) {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setPropertyName(propertyName);
            descriptionValidator.setModelObject(this);
            // Descriptions are limited to 255 characters, by this validator only.
            descriptionValidator.setLength(255);
         }
         return descriptionValidator;
      }
      if (propertyName.equals(PROPERTY_SEQ)) {
         if (seqValidator == null) {
            seqValidator = new BigDecimalPropertyValidator();
            seqValidator.setPropertyName(propertyName);
            seqValidator.setModelObject(this);
         }
         return seqValidator;
      }
      if (propertyName.equals(PROPERTY_USER_ID)) {
         if (userIdValidator == null) {
            userIdValidator = new BigDecimalPropertyValidator();
            userIdValidator.setPropertyName(propertyName);
            userIdValidator.setModelObject(this);
         }
         return userIdValidator;
      }
      if (propertyName.equals(PROPERTY_CMD)) {
         if (cmdValidator == null) {
            cmdValidator = new StringPropertyValidator();
            cmdValidator.setPropertyName(propertyName);
            cmdValidator.setModelObject(this);
            // cmd allows the longest text of any property here, 1024 characters.
            cmdValidator.setLength(1024);
         }
         return cmdValidator;
      }
      if (propertyName.equals(PROPERTY_CMD_TYPE)) {
         if (cmdTypeValidator == null) {
            cmdTypeValidator = new BigDecimalPropertyValidator();
            cmdTypeValidator.setPropertyName(propertyName);
            cmdTypeValidator.setModelObject(this);
         }
         return cmdTypeValidator;
      }
      // Names this class does not handle are resolved by the superclass.
      return super.getPropertyValidator(propertyName);
   }

   /**
    * Gets mutable collection of all of property names supported by this class.
    *
    * @return non-null collection of property names
    */
   @Override
   public Collection<String> getPropertyNames() {
      // The superclass collection is extended in place, and these seven names are appended in
      // field order.
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_LAUNCHER_ID);
      result.add(PROPERTY_NAME);
      result.add(PROPERTY_DESCRIPTION);
      result.add(PROPERTY_SEQ);
      result.add(PROPERTY_USER_ID);
      result.add(PROPERTY_CMD);
      result.add(PROPERTY_CMD_TYPE);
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
      // Each branch returns the raw field. Names this class does not handle fall through to the
      // superclass.
      if (propertyName.equals(PROPERTY_LAUNCHER_ID)) {
         return launcherId;
      } else if (propertyName.equals(PROPERTY_NAME)) {
         return name;
      } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         return description;
      } else if (propertyName.equals(PROPERTY_SEQ)) {
         return seq;
      } else if (propertyName.equals(PROPERTY_USER_ID)) {
         return userId;
      } else if (propertyName.equals(PROPERTY_CMD)) {
         return cmd;
      } else if (propertyName.equals(PROPERTY_CMD_TYPE)) {
         return cmdType;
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
      // The casts are unchecked. seq, userId and cmdType must be passed as BigDecimal, or a
      // ClassCastException is thrown. Each branch uses the normal setter, so events and
      // modification flags still apply.
      if (propertyName.equals(PROPERTY_LAUNCHER_ID)) {
         setLauncherId((ID<POType.Launcher>)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_NAME)) {
         setName((String)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         setDescription((String)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_SEQ)) {
         setSeq((BigDecimal)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_USER_ID)) {
         setUserId((BigDecimal)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_CMD)) {
         setCmd((String)propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_CMD_TYPE)) {
         setCmdType((BigDecimal)propertyValue);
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
      // This replaces the set rather than clearing it, which resets the flags of all seven
      // properties at once.
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * {@InheritDoc}
    */
   @Override
   protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
      // Listeners are always notified. Only the modification flag is skipped, and only when both
      // values are non-null and equal.
      super.firePropertyChange(propName, oldValue, newValue);
      // BigDecimal.equals also compares scale, so changing seq from 1.0 to 1.00 counts as a
      // modification.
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
      // The set is created lazily, because a setter may fire before any call to
      // clearLocalModificationState.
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
      // A null set means nothing has been recorded, so every property reads as unmodified.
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
    * Gets the launcherId for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #launcherId}
    */
   public ID<POType.Launcher> getLauncherId() {
      return launcherId;
   }

   /**
    * Sets the launcherId for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #launcherId}
    */
   public void setLauncherId(ID<POType.Launcher> newValue) {
      ID<POType.Launcher> oldValue = launcherId;
      launcherId = newValue;
      // The field is assigned before the event fires, so listeners read the new value.
      firePropertyChange(PROPERTY_LAUNCHER_ID, oldValue, newValue);
   }

   /**
    * Gets the name for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #name}
    */
   public String getName() {
      return name;
   }

   /**
    * Sets the name for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #name}
    */
   @Override
   public void setName(String newValue) {
      // Unlike the other setters, this one first hands the name to the superclass and then updates
      // its own field. The superclass call runs while name still holds the old value.
      super.setName(newValue);
      String oldValue = name;
      name = newValue;
      // The event fires after both the superclass and the local field have been updated.
      firePropertyChange(PROPERTY_NAME, oldValue, newValue);
   }

   /**
    * Gets the description for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #description}
    */
   public String getDescription() {
      return description;
   }

   /**
    * Sets the description for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #description}
    */
   public void setDescription(String newValue) {
      String oldValue = description;
      description = newValue;
      firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
   }

   /**
    * Gets the seq for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #seq}
    */
   public BigDecimal getSeq() {
      return seq;
   }

   /**
    * Sets the seq for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #seq}
    */
   public void setSeq(BigDecimal newValue) {
      BigDecimal oldValue = seq;
      seq = newValue;
      firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
   }

   /**
    * Gets the userId for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #userId}
    */
   public BigDecimal getUserId() {
      return userId;
   }

   /**
    * Sets the userId for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #userId}
    */
   public void setUserId(BigDecimal newValue) {
      BigDecimal oldValue = userId;
      userId = newValue;
      firePropertyChange(PROPERTY_USER_ID, oldValue, newValue);
   }

   /**
    * Gets the cmd for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #cmd}
    */
   public String getCmd() {
      return cmd;
   }

   /**
    * Sets the cmd for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #cmd}
    */
   public void setCmd(String newValue) {
      String oldValue = cmd;
      cmd = newValue;
      firePropertyChange(PROPERTY_CMD, oldValue, newValue);
   }

   /**
    * Gets the cmdType for the model object.
    * <i>Auto-generated method comment</i>
    * @return value set as {@link #cmdType}
    */
   public BigDecimal getCmdType() {
      return cmdType;
   }

   /**
    * Sets the cmdType for the model object.
    * <i>Auto-generated method comment</i>
    * @param newValue value to set in {@link #cmdType}
    */
   public void setCmdType(BigDecimal newValue) {
      BigDecimal oldValue = cmdType;
      cmdType = newValue;
      firePropertyChange(PROPERTY_CMD_TYPE, oldValue, newValue);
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
      // Each entry shows the property's local modification flag in parentheses, for example
      // "name(false) = x".
      buf.append("launcherId(" + isPropertyModified(PROPERTY_LAUNCHER_ID) + ") = " + launcherId);
      buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
      buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
      buf.append(", seq(" + isPropertyModified(PROPERTY_SEQ) + ") = " + seq);
      buf.append(", userId(" + isPropertyModified(PROPERTY_USER_ID) + ") = " + userId);
      buf.append(", cmd(" + isPropertyModified(PROPERTY_CMD) + ") = " + cmd);
      buf.append(", cmdType(" + isPropertyModified(PROPERTY_CMD_TYPE) + ") = " + cmdType);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void toXML(Element root) {
      // The properties are written in declaration order before the superclass content, and each
      // element is named by its property constant.
      root.addContent(createElementWithContent(PROPERTY_LAUNCHER_ID, launcherId));
      root.addContent(createElementWithContent(PROPERTY_NAME, name));
      root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
      root.addContent(createElementWithContent(PROPERTY_SEQ, seq));
      root.addContent(createElementWithContent(PROPERTY_USER_ID, userId));
      root.addContent(createElementWithContent(PROPERTY_CMD, cmd));
      root.addContent(createElementWithContent(PROPERTY_CMD_TYPE, cmdType));
      super.toXML(root);
   }

   /**
    * {@inheritDoc}
    */
   public AbstractPO clonePO() throws AlraNoException {
      // launcherId is not copied, so the clone has no id until one is assigned. Each setter call
      // may flag its property as modified on the new instance.
      Launcher cloning = new Launcher();
      // The context is set first, so it is already present when the property setters fire their
      // events.
      cloning.setVersioningContext(getVersioningContext());
      // This goes through the overridden setName, so the superclass also receives the name.
      cloning.setName(this.name);
      cloning.setDescription(this.description);
      cloning.setSeq(this.seq);
      cloning.setUserId(this.userId);
      cloning.setCmd(this.cmd);
      cloning.setCmdType(this.cmdType);
      // This is applied after all the setters, so nothing they trigger can change it afterwards.
      cloning.setRecordState(1);
      return cloning;
   }
}
