/*
 * Holds the persisted state of a web service: eight scalar properties, a list of child operations,
 * and a list of operations removed since the last server sync. Each setter records the old value
 * and calls firePropertyChange, which adds the property name to changedProperties unless the old
 * and new values are both non-null and equal. Validation, versioning context, dependency search,
 * save preparation, record state and server sync first run the superclass step and then repeat on
 * each operation. JDOM elements carry the data out through export and toXML and back in through
 * overlay, and clonePO builds a deep copy with a fresh GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Base for WebService: methods cast this to WebService, so any concrete subclass must also be a
 * WebService or those casts throw ClassCastException.
 */
public abstract class WebServiceAutoGen extends AbstractLibraryPO<POType.WebService> implements Serializable, ModificationAwarePO,
    NamedPO, DescribedPO, VersionedPO, POWithGUID
{
  public WebServiceAutoGen()
  {
  }

  /**
   * Property WebServiceId of type ID<WebService>. Web service id
   */
  public final static String PROPERTY_WEB_SERVICE_ID = "webServiceId";

  /**
   * Property IsProtected of type Boolean, not nullable. Identifies if an entity is protected
   */
  public final static String PROPERTY_IS_PROTECTED = "isProtected";

  /**
   * Property Name of type String, not nullable. Short name. Non-nullable.
   */
  public final static String PROPERTY_NAME = "name";

  /**
   * Property Description of type String, nullable. Longer description. Nullable.
   */
  public final static String PROPERTY_DESCRIPTION = "description";

  /**
   * Property GUID of type String, not nullable. Global Unique Identifier for cross-environment identification
   */
  public final static String PROPERTY_GUID = "guid";

  /**
   * Property VersionId of type TWUUID, nullable. Current version identifier
   */
  public final static String PROPERTY_VERSION_ID = "versionId";

  /**
   * Property LastModified of type Timestamp, not nullable. When this object was last modified
   */
  public final static String PROPERTY_LAST_MODIFIED = "lastModified";

  /**
   * Property LastModifiedByUserId of type ID<User>, nullable. Who last modified this object, or null if unknown
   */
  public final static String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /**
   * Xml tag for web service id property.
   */
  public final static String TAG_WEB_SERVICE_ID = "webServiceId";

  /**
   * Xml tag for is protected property.
   */
  public final static String TAG_IS_PROTECTED = "isProtected";

  /**
   * Xml attribute for name property.
   */
  public final static String ATTR_NAME = "name";

  /**
   * Xml tag for name property.
   */
  public final static String TAG_NAME = "name";

  /**
   * Xml tag for description property.
   */
  public final static String TAG_DESCRIPTION = "description";

  /**
   * Xml tag for GUID property.
   */
  public final static String TAG_GUID = "guid";

  /**
   * Xml tag for version id property.
   */
  public final static String TAG_VERSION_ID = "versionId";

  /**
   * Xml tag for last modified property.
   */
  public final static String TAG_LAST_MODIFIED = "lastModified";

  /**
   * Xml tag for last modified by user id property.
   */
  public final static String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /**
   * Xml tag for operations property.
   */
  public final static String TAG_WEB_SERVICE_OPERATION = "webServiceOperation";

  /**
   * Web service id
   */
  protected ID<POType.WebService> webServiceId;

  /**
   * Transient, like every validator here, so it is not serialized; getPropertyValidator creates it
   * again on demand when it is null.
   */
  transient protected BigDecimalPropertyValidator webServiceIdValidator;

  /**
   * Identifies if an entity is protected
   */
  protected boolean isProtected;

  /**
   * Built lazily by getPropertyValidator with a BooleanPropertyValidator bound to this object.
   */
  transient protected BooleanPropertyValidator isProtectedValidator;

  /**
   * Short name. Non-nullable.
   */
  protected String name;

  /**
   * Created on first request with a length limit of 64.
   */
  transient protected StringPropertyValidator nameValidator;

  /**
   * Longer description. Nullable.
   */
  protected String description;

  /**
   * Created on first request with a length limit of 4000.
   */
  transient protected StringPropertyValidator descriptionValidator;

  /**
   * Global Unique Identifier for cross-environment identification
   */
  protected String guid = GUID.generateGUID();

  /**
   * Created on first request with a length limit of 128; a new object already has a generated
   * GUID, so the value starts non-null.
   */
  transient protected StringPropertyValidator guidValidator;

  /**
   * Current version identifier
   */
  protected TWUUID versionId;

  /**
   * When this object was last modified
   */
  protected Timestamp lastModified;

  /**
   * Built lazily by getPropertyValidator as a DatePropertyValidator for lastModified.
   */
  transient protected DatePropertyValidator lastModifiedValidator;

  /**
   * Who last modified this object, or null if unknown
   */
  protected ID<POType.User> lastModifiedByUserId;

  /**
   * Lazily built; the user id is checked with the same BigDecimal validator type as the web
   * service id.
   */
  transient protected BigDecimalPropertyValidator lastModifiedByUserIdValidator;

  /**
   * Package-private and not transient, so it is serialized; it is not one of the named properties
   * and is read and written only through its final accessors.
   */
  TWUUID versionSummaryId;

  /**
   * Null until getOperations or addOperation first creates it; clonePO assigns it directly on the
   * copy.
   */
  protected List<WebServiceOperation> operations;

  /**
   * Collects operations passed to removeOperation until syncWithServer marks them and resets this
   * field to null; addOperation(existing) takes an object back out of it.
   */
  protected List<WebServiceOperation> removed_operations;

  /**
   * Names of properties changed since the last clearLocalModificationState; created lazily, so
   * null means nothing has been marked yet.
   */
  protected Set<String> changedProperties;

  /**
   * Implementation of method from {@link com.alvilin.client.persistence.common.TWModelObject}
   */
  public ID<POType.WebService> getId()
  {
    // The model-level id is the web service id, so setId and setWebServiceId change the same field
    // and fire the same change event.
    return getWebServiceId();
  }

  public void setId(ID<POType.WebService> newValue)
  {
    setWebServiceId(newValue);
  }

  public void validate(Collection<ValidationError> validationErrors)
  {
    // Errors from the superclass and from every operation all go into the one collection the
    // caller passes, in that order.
    super.validate(validationErrors);
    if (getOperations() != null)
    {
      for (Iterator iterator = getOperations().iterator(); iterator.hasNext();)
      {
        TWModelObject child = (WebServiceOperation)iterator.next();
        child.validate(validationErrors);
      }
    }
  }

  /**
   * Overrides TWModelObject#setVersioningContext(VersioningContext).
   */
  public void setVersioningContext(VersioningContext context)
  {
    // Pushes the context down so every existing operation shares this object's context; operations
    // added later get it from addOperation().
    super.setVersioningContext(context);
    if (getOperations() != null)
    {
      for (WebServiceOperation child : getOperations())
      {
        child.setVersioningContext(context);
      }
    }
  }

  public List<PODependency> getExternalDependencies()
  {
    List<PODependency> ret = CollectionsFactory.newArrayList();
    // Uses this object's id as the source and an empty location, so each dependency path starts at
    // the operation level.
    internalFindDependencies(this.webServiceId, "", ret);
    return ret;
  }

  public final POType getPOType()
  {
    return POType.WebService;
  }

  public final TWUUID getVersionSummaryId()
  {
    return this.versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId)
  {
    this.versionSummaryId = versionSummaryId;
  }

  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
  {
    if (getOperations() != null)
    {
      for (WebServiceOperation child : getOperations())
      {
        // Example: with location "" and an operation whose external id string is "42", the child
        // searches under "operation:42/".
        String newlocation = location + "operation:" + ID.toExternalString(child.getId()) + "/";
        child.internalFindDependencies(sourceId, newlocation, l);
      }
    }
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
  {
    boolean rc = false;
    if (getOperations() != null)
    {
      for (WebServiceOperation child : getOperations())
      {
        // Non-short-circuit |= so every operation gets its update even after one has already
        // reported a change.
        rc |= child.updateExternalDependencies(dependencyUpdates);
      }
    }
    return rc;
  }

  protected String getServerSideValidatorClassName()
  {
    // The server resolves this class by name; renaming the server validator requires changing this
    // string.
    return "com.alvilin.server.core.validator.WebServiceServerSideValidator";
  }

  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    // A null name throws NullPointerException here. Each known name returns one cached validator
    // per object; versionId and unknown names fall through to the superclass.
    if (propertyName.equals(PROPERTY_WEB_SERVICE_ID))
    {
      if (webServiceIdValidator == null)
      {
        webServiceIdValidator = new BigDecimalPropertyValidator();
        webServiceIdValidator.setPropertyName(propertyName);
        webServiceIdValidator.setModelObject(this);
      }
      return webServiceIdValidator;
    }
    if (propertyName.equals(PROPERTY_IS_PROTECTED))
    {
      if (isProtectedValidator == null)
      {
        isProtectedValidator = new BooleanPropertyValidator();
        isProtectedValidator.setPropertyName(propertyName);
        isProtectedValidator.setModelObject(this);
      }
      return isProtectedValidator;
    }
    if (propertyName.equals(PROPERTY_NAME))
    {
      if (nameValidator == null)
      {
        nameValidator = new StringPropertyValidator();
        nameValidator.setPropertyName(propertyName);
        nameValidator.setModelObject(this);
        // Example: the cached name validator is configured with 64, matching the short-name
        // column.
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
        descriptionValidator.setLength(4000);
      }
      return descriptionValidator;
    }
    if (propertyName.equals(PROPERTY_GUID))
    {
      if (guidValidator == null)
      {
        guidValidator = new StringPropertyValidator();
        guidValidator.setPropertyName(propertyName);
        guidValidator.setModelObject(this);
        guidValidator.setLength(128);
      }
      return guidValidator;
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
    // Anything not handled above, including versionId, is resolved by the superclass.
    return super.getPropertyValidator(propertyName);
  }

  public Collection<String> getPropertyNames()
  {
    // Appends the eight property names to the collection returned by the superclass and returns
    // that same collection.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_WEB_SERVICE_ID);
    result.add(PROPERTY_IS_PROTECTED);
    result.add(PROPERTY_NAME);
    result.add(PROPERTY_DESCRIPTION);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }

  public Object getPropertyValue(String propertyName)
  {
    if (propertyName.equals(PROPERTY_WEB_SERVICE_ID))
    {
      return webServiceId;
    }
    if (propertyName.equals(PROPERTY_IS_PROTECTED))
    {
      // Returns one of the two shared Boolean constants instead of boxing a fresh value.
      return isProtected ? Boolean.TRUE : Boolean.FALSE;
    }
    if (propertyName.equals(PROPERTY_NAME))
    {
      return name;
    }
    if (propertyName.equals(PROPERTY_DESCRIPTION))
    {
      return description;
    }
    if (propertyName.equals(PROPERTY_GUID))
    {
      return guid;
    }
    if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      return versionId;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      return lastModified;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      return lastModifiedByUserId;
    }
    return super.getPropertyValue(propertyName);
  }

  /**
   * Routes through the setters so change events and modified flags behave as for direct calls;
   * returns true for a handled name and the superclass result otherwise.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    if (propertyName.equals(PROPERTY_WEB_SERVICE_ID))
    {
      // A value of the wrong type throws ClassCastException; for isProtected below, a null value
      // throws NullPointerException when unboxed.
      setWebServiceId((ID<POType.WebService>)propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_IS_PROTECTED))
    {
      setIsProtected(((Boolean)propertyValue).booleanValue());
      return true;
    }
    if (propertyName.equals(PROPERTY_NAME))
    {
      setName(((String)propertyValue));
      return true;
    }
    if (propertyName.equals(PROPERTY_DESCRIPTION))
    {
      setDescription(((String)propertyValue));
      return true;
    }
    if (propertyName.equals(PROPERTY_GUID))
    {
      setGuid(((String)propertyValue));
      return true;
    }
    if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      setVersionId(((TWUUID)propertyValue));
      return true;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      setLastModified(((Timestamp)propertyValue));
      return true;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      setLastModifiedByUserId(((ID<POType.User>)propertyValue));
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }

  public boolean isLocallyModified()
  {
    if (super.isLocallyModified())
    {
      return true;
    }
    // getOperations never returns null, so this loop needs no null check; the first modified
    // operation ends the search.
    for (WebServiceOperation current : this.getOperations())
    {
      if (current.isLocallyModified())
      {
        return true;
      }
    }
    return false;
  }

  public void prepareSave()
  {
    // The superclass prepares this object before any operation is prepared.
    super.prepareSave();
    for (WebServiceOperation current : this.getOperations())
    {
      current.prepareSave();
    }
  }

  public void clearLocalModificationState()
  {
    // Clears the operations as well, then starts a new empty set so no property of this object
    // reports as modified afterward.
    super.clearLocalModificationState();
    for (WebServiceOperation current : this.getOperations())
    {
      current.clearLocalModificationState();
    }
    changedProperties = CollectionsFactory.newHashSet();
  }

  protected void firePropertyChange(String propName, Object oldValue, Object newValue)
  {
    // The superclass is notified for every call, even when the value did not change; only the
    // modified flag below depends on equality.
    super.firePropertyChange(propName, oldValue, newValue);
    // Example: "a" to "a" leaves the flag alone, while null to null, null to "a" and "a" to null
    // all mark the property, since the equality test needs both sides non-null.
    if (oldValue != null && newValue != null)
    {
      if (oldValue.equals(newValue))
      {
        return;
      }
    }
    // Only adds a mark; a property stays marked until setPropertyModified(name, false) or
    // clearLocalModificationState.
    setPropertyModified(propName, true);
  }

  protected void setPropertyModified(String property, boolean modified)
  {
    // Lets the set be created on first change, so objects that are never edited carry no set.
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

  public boolean isPropertyModified(String property)
  {
    // Returns false before any property has been marked.
    return changedProperties != null && changedProperties.contains(property);
  }

  public void setRecordStateRecursively(int newState)
  {
    // Applies the new state to this object first, then to every operation and their descendants.
    super.setRecordStateRecursively(newState);
    if (getOperations() != null)
    {
      for (Iterator iterator = getOperations().iterator(); iterator.hasNext();)
      {
        AbstractPO po = (WebServiceOperation)iterator.next();
        po.setRecordStateRecursively(newState);
      }
    }
  }

  public void syncWithServer(Map updates)
  {
    super.syncWithServer(updates);
    // Live operations sync themselves first; removed ones are only marked here, not passed the
    // updates.
    for (WebServiceOperation current : getOperations())
    {
      current.syncWithServer(updates);
    }
    if (removed_operations != null)
    {
      for (WebServiceOperation current : removed_operations)
      {
        // Each operation removed since the last sync is given record state 2.
        current.setRecordState(2);
      }
      // Dropping the list keeps a later sync from marking the same operations again.
      removed_operations = null;
    }
  }

  /**
   * Web service id
   */
  public ID<POType.WebService> getWebServiceId()
  {
    return this.webServiceId;
  }

  /**
   * Web service id
   */
  public void setWebServiceId(ID<POType.WebService> newValue)
  {
    // Old value is read before assignment so the change event carries both values.
    ID oldValue = this.webServiceId;
    this.webServiceId = newValue;
    firePropertyChange(PROPERTY_WEB_SERVICE_ID, oldValue, newValue);
  }

  /**
   * Identifies if an entity is protected
   */
  public boolean getIsProtected()
  {
    return this.isProtected;
  }

  /**
   * Identifies if an entity is protected
   */
  public void setIsProtected(boolean newValue)
  {
    // Both values are boxed to Boolean, so firePropertyChange compares them with equals and marks
    // the property only when the flag actually changes.
    Boolean oldValue = this.isProtected;
    this.isProtected = newValue;
    firePropertyChange(PROPERTY_IS_PROTECTED, oldValue, this.isProtected);
  }

  /**
   * Short name. Non-nullable.
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Short name. Non-nullable.
   */
  public void setName(String newValue)
  {
    // The superclass setter runs first, and then this class's copy of the name is stored and its
    // change event fired.
    super.setName(newValue);
    String oldValue = this.name;
    this.name = newValue;
    firePropertyChange(PROPERTY_NAME, oldValue, newValue);
  }

  /**
   * Longer description. Nullable.
   */
  public String getDescription()
  {
    return this.description;
  }

  /**
   * Longer description. Nullable.
   */
  public void setDescription(String newValue)
  {
    // A null description is stored as is; a null to null call still marks the property as
    // modified.
    String oldValue = this.description;
    this.description = newValue;
    firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
  }

  /**
   * Global Unique Identifier for cross-environment identification
   */
  public String getGuid()
  {
    return this.guid;
  }

  /**
   * Global Unique Identifier for cross-environment identification
   */
  public void setGuid(String newValue)
  {
    // Replacing the GUID changes the cross-environment identity used in export and toXML.
    String oldValue = this.guid;
    this.guid = newValue;
    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
  }

  /**
   * Current version identifier
   */
  public TWUUID getVersionId()
  {
    return this.versionId;
  }

  /**
   * Current version identifier
   */
  public void setVersionId(TWUUID newValue)
  {
    // Stored as given; this property has no validator of its own in getPropertyValidator.
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }

  /**
   * When this object was last modified
   */
  public Timestamp getLastModified()
  {
    return this.lastModified;
  }

  /**
   * When this object was last modified
   */
  public void setLastModified(Timestamp newValue)
  {
    // Like the other setters, stores first and then fires with the old and new values.
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }

  /**
   * Who last modified this object, or null if unknown
   */
  public ID<POType.User> getLastModifiedByUserId()
  {
    return this.lastModifiedByUserId;
  }

  /**
   * Who last modified this object, or null if unknown
   */
  public void setLastModifiedByUserId(ID<POType.User> newValue)
  {
    // Null is accepted and means the modifier is unknown.
    ID oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }

  /**
   * Returns the web service's operations, creating the list on first access.
   */
  public List<WebServiceOperation> getOperations()
  {
    // Never returns null, so callers and the loops in this class can iterate without a check.
    if (operations == null)
    {
      operations = CollectionsFactory.newArrayList();
    }
    return this.operations;
  }

  public List<WebServiceOperation> getRemovedOperations()
  {
    // Unlike getOperations, this can return null when nothing has been removed since creation or
    // the last sync.
    return removed_operations;
  }

  /**
   * Adds a default object to the operations collection.
   */
  public WebServiceOperation addOperation()
  {
    // The new operation is constructed with this web service as its owner and then also given it
    // as parent.
    WebServiceOperation result = new WebServiceOperation((WebService)this);
    if (operations == null)
    {
      operations = CollectionsFactory.newArrayList();
    }
    this.operations.add(result);
    result.setParent((WebService)this);
    // Copies this object's versioning context so the new operation matches the ones set by
    // setVersioningContext.
    result.setVersioningContext(((WebService)this).getVersioningContext());
    // Listeners are told only after the operation is in the list and wired to its parent and
    // context.
    fireObjectAdded(result);
    return result;

  }

  /**
   * Adds an existing object to the operations collection.
   */
  public WebServiceOperation addOperation(final WebServiceOperation result)
  {
    if (operations == null)
    {
      operations = CollectionsFactory.newArrayList();
    }
    // An object that was removed and is added back leaves the removed list, so the next sync will
    // not mark it, and gets record state 3.
    if (removed_operations != null && removed_operations.remove(result))
    {
      result.setRecordState(3);
    }
    // An object in record state 2 is set, with all its descendants, to state 1 before it is listed
    // again.
    if (result.getRecordState() == 2)
    {
      result.setRecordStateRecursively(1);
    }
    this.operations.add(result);
    // Unlike the no-argument form, this sets the parent but does not set the versioning context.
    result.setParent((WebService)this);
    fireObjectAdded(result);
    return result;
  }

  /**
   * Unlists an object from the operations collection without tracking it as removed.
   */
  public void unlistOperation(WebServiceOperation obj)
  {
    if (operations != null)
    {
      // The object is not added to removed_operations, so syncWithServer will not mark it.
      operations.remove(obj);
      fireObjectRemoved(obj);
    }
  }

  /**
   * Removal of an object from the operations collection.
   */

  public void removeOperation(WebServiceOperation obj)
  {
    // When the list was never created nothing happens, not even the removal event.
    if (operations != null)
    {
      operations.remove(obj);
      if (removed_operations == null)
      {
        removed_operations = new ArrayList();
      }
      // Keeps the object so syncWithServer can set its record state after the server has applied
      // the removal.
      removed_operations.add(obj);
      fireObjectRemoved(obj);
    }
  }

  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      // Name goes out as an attribute and the others as child elements; lastModified and
      // lastModifiedByUserId are not written.
      element.addContent(ExportImportUtil.exportToElement(TAG_WEB_SERVICE_ID, getWebServiceId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_IS_PROTECTED, getIsProtected()));
      element.setAttribute(ATTR_NAME, getName());
      element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
      element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
      for (WebServiceOperation current : this.getOperations())
      {
        // Each operation fills its own webServiceOperation element, which overlay reads back by
        // the same tag.
        Element newElement = new Element(TAG_WEB_SERVICE_OPERATION);
        current.export(newElement, exportImportContext);
        element.addContent(newElement);
      }
    }
    catch (Exception e)
    {
      // Any failure, including ones from the operations, reaches the caller as an
      // ExportImportException.
      throw ExportImportException.asExportImportException(e);
    }
  }

  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      // Reads back the protected flag, name attribute, description and GUID; webServiceId and
      // versionId are not read.
      setIsProtected(ExportImportUtil.getBoolean(element, TAG_IS_PROTECTED));
      setName(ExportImportUtil.getString(element, ATTR_NAME));
      setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
      setGuid(ExportImportUtil.getString(element, TAG_GUID));
      for (Element currentElement : ((List<Element>)element.getChildren(TAG_WEB_SERVICE_OPERATION)))
      {
        // Each element becomes a new operation appended after any operations already present; the
        // existing list is not cleared first.
        WebServiceOperation current = addOperation();
        current.overlay(currentElement, exportImportContext);
      }
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }

  public String toString()
  {
    StringBuilder buf = new StringBuilder();

    // Each entry shows the modified flag in parentheses, e.g. "name(true) = Orders" after
    // setName("Orders").
    buf.append("webServiceId(" + isPropertyModified(PROPERTY_WEB_SERVICE_ID) + ") = " + webServiceId);
    buf.append(", isProtected(" + isPropertyModified(PROPERTY_IS_PROTECTED) + ") = " + isProtected);
    buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
    buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
    buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
    buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
    buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
    buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
    buf.append(", " + super.toString());
    return buf.toString();
  }

  public void toXML(Element root)
  {
    // Unlike export, every property is written, and the name is a child element instead of an
    // attribute.
    root.addContent(createElementWithContent(TAG_WEB_SERVICE_ID, webServiceId));
    root.addContent(createElementWithContent(TAG_IS_PROTECTED, isProtected));
    root.addContent(createElementWithContent(TAG_NAME, name));
    root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
    root.addContent(createElementWithContent(TAG_GUID, guid));
    root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
    for (WebServiceOperation current : this.getOperations())
    {
      // Operations appear under "operation", not the webServiceOperation tag used by export, and
      // each element is attached to root before the operation fills it.
      Element newElement = new Element("operation");
      root.addContent(newElement);
      current.toXML(newElement);
    }
    // Superclass content is written after this class's properties and operations.
    super.toXML(root);
  }

  public AbstractPO clonePO() throws AlraNoException
  {
    WebService cloning = new WebService();

    // The context is set before the properties and operations are copied, and the copy gets a
    // fresh GUID rather than this one.
    cloning.setVersioningContext(this.getVersioningContext());
    cloning.setIsProtected(this.isProtected);
    cloning.setName(this.name);
    cloning.setDescription(this.description);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(this.versionId);
    cloning.setLastModified(this.lastModified);
    cloning.setLastModifiedByUserId(this.lastModifiedByUserId);

    // webServiceId is not copied, and the copy's operation list is assigned directly, so no
    // object-added events fire.
    cloning.operations = CollectionsFactory.newArrayList();

    for (WebServiceOperation current : this.getOperations())
    {
      WebServiceOperation currentCloning = (WebServiceOperation)current.clonePO();
      // The parent field is set directly so each cloned operation belongs to the copy, not to this
      // object.
      currentCloning.parent = cloning;
      cloning.operations.add(currentCloning);
    }

    // The copy ends in record state 1, set only after all operations have been attached.
    cloning.setRecordState(1);
    return cloning;
  }
}
