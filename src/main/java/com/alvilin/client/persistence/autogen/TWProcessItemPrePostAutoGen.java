/*
 * A persistent object for one pre/post script entry attached to a process item, holding its own
 * id, the parent item's id, a decimal location, the script text, a GUID, a version id and
 * last-modified data. Every typed setter stores the new value and then calls firePropertyChange,
 * which records the property name in changedProperties; clearLocalModificationState empties that
 * set again. Name-based access (getPropertyNames, getPropertyValue, setPropertyValue,
 * getPropertyValidator) dispatches on the PROPERTY_ constants and hands unknown names to
 * AbstractPO. The parent link keeps processItemId equal to the parent's id, and remove and
 * syncWithServer act through the parent and the record state. export and overlay move part of the
 * fields to and from a JDOM element, and clonePO builds a copy with a fresh GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessItemPrePost;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract base holding the generated field handling; the concrete TWProcessItemPrePost is what
 * remove, clonePO and the parent callbacks cast to or instantiate.
 */
public abstract class TWProcessItemPrePostAutoGen extends AbstractPO<POType.ProcessItemPrePost>
    implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{

  /**
   * Property names are the keys for name-based access, validator lookup, change tracking and toXML
   * element names.
   */
  public static final String PROPERTY_PROCESS_ITEM_PRE_POST_ID = "processItemPrePostId";
  public static final String PROPERTY_PROCESS_ITEM_ID = "processItemId";
  public static final String PROPERTY_LOCATION = "location";
  public static final String PROPERTY_SCRIPT = "script";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  /**
   * Tag names reuse the property names, so elements written by export carry the same names that
   * toXML uses.
   */
  public static final String TAG_PROCESS_ITEM_PRE_POST_ID = PROPERTY_PROCESS_ITEM_PRE_POST_ID;
  public static final String TAG_PROCESS_ITEM_ID = PROPERTY_PROCESS_ITEM_ID;
  public static final String TAG_LOCATION = PROPERTY_LOCATION;
  public static final String TAG_SCRIPT = PROPERTY_SCRIPT;
  public static final String TAG_GUID = PROPERTY_GUID;
  public static final String TAG_VERSION_ID = PROPERTY_VERSION_ID;
  public static final String TAG_LAST_MODIFIED = PROPERTY_LAST_MODIFIED;
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = PROPERTY_LAST_MODIFIED_BY_USER_ID;

  protected ID<POType.ProcessItemPrePost> processItemPrePostId;
  protected ID<POType.ProcessItem> processItemId;
  protected BigDecimal location;
  /**
   * The validator fields are transient and start out null; getPropertyValidator creates each one
   * on first request, so after deserialization they are rebuilt lazily.
   */
  protected transient BigDecimalPropertyValidator locationValidator;
  protected String script;
  /**
   * The initial GUID is assigned directly, not through setGuid, so a new object does not start
   * with guid marked as modified.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;
  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
  /**
   * Package-private and outside the property list, so it is not exported, not written by toXML and
   * not change-tracked.
   */
  TWUUID versionSummaryId;
  /**
   * Stays null until the first tracked change or clear; isPropertyModified treats null as nothing
   * modified.
   */
  protected Set<String> changedProperties;

  protected TWProcessItem parent;


  public TWProcessItem getParent() {
    return this.parent;
  }

  /**
   * Going through setProcessItemId keeps the stored id equal to the parent's id and marks it
   * modified; a null parent clears the id.
   */
  public void setParent(TWProcessItem parent) {
    this.parent = parent;
    setProcessItemId(parent == null
        ? null
        : parent.getId());
  }


  /**
   * Falls back to the stored processItemId when no parent object is attached, so the id is still
   * available when only the key is known.
   */
  public ID<POType.ProcessItem> getParentId() {
    return this.parent == null
        ? getProcessItemId()
        : this.parent.getId();
  }

  /**
   * Wraps getParentId as a UnaryFunction so callers can pass parent-id extraction as a value; it
   * never throws a checked exception.
   */
  public static final UnaryFunction<TWProcessItemPrePostAutoGen, ID<POType.ProcessItem>, RuntimeException> getParentIdFunction =
      new UnaryFunction<TWProcessItemPrePostAutoGen, ID<POType.ProcessItem>, RuntimeException>() {

        @Override
        public ID<POType.ProcessItem> execute(TWProcessItemPrePostAutoGen po) {
          return po.getParentId();
        }
      };

  public TWProcessItemPrePostAutoGen() {
  }

  /**
   * Delegates to setParent so processItemId is filled in from the parent at construction.
   */
  public TWProcessItemPrePostAutoGen(TWProcessItem parent) {
    this();
    setParent(parent);
  }

  /**
   * The object id is the processItemPrePostId property; setId goes through its setter, so id
   * changes are tracked like any other property.
   */
  @Override
  public ID<POType.ProcessItemPrePost> getId() {
    return getProcessItemPrePostId();
  }

  public void setId(ID<POType.ProcessItemPrePost> newValue) {
    setProcessItemPrePostId(newValue);
  }

  @Override
  public void validate(Collection<ValidationError> validationErrors) {
    super.validate(validationErrors);
  }

  @Override
  public void setVersioningContext(VersioningContext context) {
    super.setVersioningContext(context);
  }

  public final POType getPOType() {
    return (POType) POType.ProcessItemPrePost;
  }

  public final TWUUID getVersionSummaryId() {
    return versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId) {
    this.versionSummaryId = versionSummaryId;
  }

  /**
   * Reports nothing: the list is left untouched, and updateExternalDependencies below returns
   * false without reading the map.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    return false;
  }

  /**
   * Only location, guid, lastModified and lastModifiedByUserId get a validator here; the other
   * four property names fall through to AbstractPO.
   */
  @Override
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    if (propertyName.equals(PROPERTY_LOCATION)) {
      if (locationValidator == null) {
        locationValidator = new BigDecimalPropertyValidator();
        locationValidator.setPropertyName(propertyName);
        locationValidator.setModelObject(this);
      }
      return locationValidator;
    }
    if (propertyName.equals(PROPERTY_GUID)) {
      if (guidValidator == null) {
        guidValidator = new StringPropertyValidator();
        guidValidator.setPropertyName(propertyName);
        guidValidator.setModelObject(this);
        // The GUID validator is limited to a length of 128.
        guidValidator.setLength(128);
      }
      return guidValidator;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      if (lastModifiedValidator == null) {
        lastModifiedValidator = new DatePropertyValidator();
        lastModifiedValidator.setPropertyName(propertyName);
        lastModifiedValidator.setModelObject(this);
      }
      return lastModifiedValidator;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      if (lastModifiedByUserIdValidator == null) {
        // lastModifiedByUserId is checked with the same BigDecimal validator type as location,
        // although the field is an ID.
        lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        lastModifiedByUserIdValidator.setPropertyName(propertyName);
        lastModifiedByUserIdValidator.setModelObject(this);
      }
      return lastModifiedByUserIdValidator;
    }
    return super.getPropertyValidator(propertyName);
  }

  @Override
  public Collection<String> getPropertyNames() {
    // Appends to the collection returned by AbstractPO, so that collection must be mutable.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_PROCESS_ITEM_PRE_POST_ID);
    result.add(PROPERTY_PROCESS_ITEM_ID);
    result.add(PROPERTY_LOCATION);
    result.add(PROPERTY_SCRIPT);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }

  @Override
  public Object getPropertyValue(String propertyName) {
    if (propertyName.equals(PROPERTY_PROCESS_ITEM_PRE_POST_ID)) {
      return processItemPrePostId;
    }
    if (propertyName.equals(PROPERTY_PROCESS_ITEM_ID)) {
      return processItemId;
    }
    if (propertyName.equals(PROPERTY_LOCATION)) {
      return location;
    }
    if (propertyName.equals(PROPERTY_SCRIPT)) {
      return script;
    }
    if (propertyName.equals(PROPERTY_GUID)) {
      return guid;
    }
    if (propertyName.equals(PROPERTY_VERSION_ID)) {
      return versionId;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      return lastModified;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      return lastModifiedByUserId;
    }
    return super.getPropertyValue(propertyName);
  }

  @Override
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    // The casts are unchecked for ID types; a value of the wrong class fails with
    // ClassCastException before any field changes. Handled names return true, and any other name
    // is left to AbstractPO.
    if (propertyName.equals(PROPERTY_PROCESS_ITEM_PRE_POST_ID)) {
      setProcessItemPrePostId((ID<POType.ProcessItemPrePost>) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_PROCESS_ITEM_ID)) {
      setProcessItemId((ID<POType.ProcessItem>) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_LOCATION)) {
      setLocation((BigDecimal) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_SCRIPT)) {
      setScript((String) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_GUID)) {
      setGuid((String) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_VERSION_ID)) {
      setVersionId((TWUUID) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      setLastModified((Timestamp) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      setLastModifiedByUserId((ID<POType.User>) propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }

  @Override
  public void clearLocalModificationState() {
    super.clearLocalModificationState();
    // A fresh empty set replaces the old one after the superclass clears its own state, so every
    // property reads as unmodified afterwards.
    changedProperties = CollectionsFactory.newHashSet();
  }

  @Override
  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    // The superclass is notified first, and then the property is marked modified here.
    super.firePropertyChange(propName, oldValue, newValue);
    // The mark is skipped only when both values are non-null and equal. For example,
    // setScript("a") while script is "a" leaves script unmarked, but setScript(null) while script
    // is already null still marks it.
    if (oldValue != null) {
        if (newValue != null) {
            if (oldValue.equals(newValue)) {
                return;
            }
        }
    }
    setPropertyModified(propName, true);
  }

  protected void setPropertyModified(String property, boolean modified) {
    // Created lazily so tracking works even if clearLocalModificationState was never called.
    if (changedProperties == null) {
      changedProperties = CollectionsFactory.newHashSet();
    }
    if (modified) {
      changedProperties.add(property);
    }
    else {
      changedProperties.remove(property);
    }
  }

  public boolean isPropertyModified(String property) {
    return (changedProperties != null && changedProperties.contains(property));
  }

  @Override
  public void setRecordStateRecursively(int newState) {
    super.setRecordStateRecursively(newState);
  }

  @Override
  public void remove() {
    // In state 1 the entry is only unlisted from the parent; otherwise it is put into state 2 and
    // handed to the parent's remove. Both branches need a non-null parent, and the cast needs the
    // concrete subclass. clonePO sets state 1, so a clone takes the unlist branch.
    if (getRecordState() == 1) {
        this.parent.unlistProcessItemPrePost((TWProcessItemPrePost) this);
    } else {
        setRecordState(2);
        this.parent.removeProcessItemPrePost((TWProcessItemPrePost) this);
    }
  }

  @Override
  public void syncWithServer(Map updates) {
    // After the superclass sync, the parent's current id is copied into processItemId and the
    // record state is set to 0; without a parent both steps are skipped.
    super.syncWithServer(updates);
    if (this.parent != null) {
        setProcessItemId(parent.getId());
        setRecordState(0);
    }
  }

  // Property processItemPrePostId
  public ID<POType.ProcessItemPrePost> getProcessItemPrePostId() {
    return this.processItemPrePostId;
  }

  public void setProcessItemPrePostId(ID<POType.ProcessItemPrePost> newValue) {
    // The old value is captured before overwriting so firePropertyChange can compare it with the
    // new one; the setters below follow the same order.
    ID oldValue = this.processItemPrePostId;
    this.processItemPrePostId = newValue;
    firePropertyChange(PROPERTY_PROCESS_ITEM_PRE_POST_ID, oldValue, newValue);
  }

  // Property processItemId
  public ID<POType.ProcessItem> getProcessItemId() {
    return this.processItemId;
  }

  public void setProcessItemId(ID<POType.ProcessItem> newValue) {
    ID oldValue = this.processItemId;
    this.processItemId = newValue;
    firePropertyChange(PROPERTY_PROCESS_ITEM_ID, oldValue, newValue);
  }

  // Property location
  public BigDecimal getLocation() {
    return this.location;
  }

  public void setLocation(BigDecimal newValue) {
    BigDecimal oldValue = this.location;
    this.location = newValue;
    firePropertyChange(PROPERTY_LOCATION, oldValue, newValue);
  }

  // Property script
  public String getScript() {
    return this.script;
  }

  public void setScript(String newValue) {
    String oldValue = this.script;
    this.script = newValue;
    firePropertyChange(PROPERTY_SCRIPT, oldValue, newValue);
  }

  // Property guid
  public String getGuid() {
    return this.guid;
  }

  /**
   * overlay and clonePO both replace the GUID through this setter, so those replacements are
   * tracked as modifications.
   */
  public void setGuid(String newValue) {
    String oldValue = this.guid;
    this.guid = newValue;
    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
  }

  // Property versionId
  public TWUUID getVersionId() {
    return this.versionId;
  }

  public void setVersionId(TWUUID newValue) {
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }

  // Property lastModified
  public Timestamp getLastModified() {
    return this.lastModified;
  }

  public void setLastModified(Timestamp newValue) {
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }

  // Property lastModifiedByUserId
  public ID<POType.User> getLastModifiedByUserId() {
    return this.lastModifiedByUserId;
  }

  public void setLastModifiedByUserId(ID<POType.User> newValue) {
    ID oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }

  /**
   * Writes six properties; lastModified and lastModifiedByUserId are not included. Any exception,
   * including a runtime one, is rethrown as ExportImportException.
   */
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
        element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_ITEM_PRE_POST_ID, getProcessItemPrePostId()));
        element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_ITEM_ID, getProcessItemId()));
        element.addContent(ExportImportUtil.exportToElement(TAG_LOCATION, getLocation()));
        element.addContent(ExportImportUtil.exportToElement(TAG_SCRIPT, getScript()));
        element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
        element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
    } catch (Exception e) {
        throw ExportImportException.asExportImportException(e);
    }
  }

  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
        // The id is applied only when the element yields one, so an element without it keeps the
        // current id.
        ID<POType.ProcessItemPrePost> subPOId = ExportImportUtil.getID((POType) POType.ProcessItemPrePost, element, TAG_PROCESS_ITEM_PRE_POST_ID);
        if (subPOId != null) {
            setProcessItemPrePostId(subPOId);
        }
        // location and script are set from the element unconditionally, so whatever the util
        // returns for a missing tag replaces the current values; processItemId and versionId are
        // not read.
        setLocation(ExportImportUtil.getBigDecimal(element, TAG_LOCATION));
        setScript(ExportImportUtil.getString(element, TAG_SCRIPT));
        // A missing GUID tag gets a freshly generated GUID, while a present tag is copied as read.
        if (element.getChild(TAG_GUID) == null) {
            setGuid(GUID.generateGUID());
        } else {
            setGuid(ExportImportUtil.getString(element, TAG_GUID));
        }
    } catch (Exception e) {
        throw ExportImportException.asExportImportException(e);
    }
  }

  @Override
  public String toString() {
        // Each entry shows its modified flag in parentheses, for example "script(true) = x", and
        // the superclass text is appended last.
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_PROCESS_ITEM_PRE_POST_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ITEM_PRE_POST_ID) + ") = " + processItemPrePostId);
        buf.append(", " + PROPERTY_PROCESS_ITEM_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ITEM_ID) + ") = " + processItemId);
        buf.append(", " + PROPERTY_LOCATION + "(" + isPropertyModified(PROPERTY_LOCATION) + ") = " + location);
        buf.append(", " + PROPERTY_SCRIPT + "(" + isPropertyModified(PROPERTY_SCRIPT) + ") = " + script);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
    buf.append(", " + super.toString());
    return buf.toString();
  }

  @Override
  public void toXML(Element root) {
    // Unlike export, this writes all eight properties and then lets the superclass add its own
    // elements.
    root.addContent(createElementWithContent(PROPERTY_PROCESS_ITEM_PRE_POST_ID, this.processItemPrePostId));
    root.addContent(createElementWithContent(PROPERTY_PROCESS_ITEM_ID, this.processItemId));
    root.addContent(createElementWithContent(PROPERTY_LOCATION, this.location));
    root.addContent(createElementWithContent(PROPERTY_SCRIPT, this.script));
    root.addContent(createElementWithContent(PROPERTY_GUID, this.guid));
    root.addContent(createElementWithContent(PROPERTY_VERSION_ID, this.versionId));
    root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, this.lastModified));
    root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, this.lastModifiedByUserId));
    super.toXML(root);
  }

  public AbstractPO clonePO() throws AlraNoException {
    // The copy is created with a null parent, and its versioning context is set before any field
    // setters run.
    final TWProcessItemPrePost cloning = new TWProcessItemPrePost(null);
    cloning.setVersioningContext(getVersioningContext());
    cloning.setLocation(this.location);
    cloning.setScript(this.script);
    // The copy gets a new GUID instead of this object's; processItemPrePostId and processItemId
    // are not copied.
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(this.versionId);
    cloning.setLastModified(this.lastModified);
    cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
    // State 1 is set last, after all the setters, so the copy ends in that state.
    cloning.setRecordState(1);
    return cloning;
  }

}
