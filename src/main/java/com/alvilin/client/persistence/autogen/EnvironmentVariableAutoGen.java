/*
 * Holds one environment-variable record inside a parent set, with its scalar properties, its list
 * of default-value children and per-property change tracking. Every setter goes through
 * firePropertyChange, which records the property name in changedProperties, and
 * clearLocalModificationState resets that set. Lifecycle calls such as validate, prepareSave,
 * syncWithServer, setVersioningContext and setRecordStateRecursively run on this object first and
 * then on each child. Children removed with removeDefaultValue are parked in removed_defaultValues
 * until syncWithServer sets their state and drops the list. export and overlay move the record to
 * and from JDOM elements, and clonePO builds a detached copy with a fresh guid.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableDefault;
import com.alvilin.client.persistence.EnvironmentVariableSet;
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
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.EnvironmentVariableNameValidator;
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
 * Methods here cast this to EnvironmentVariable when wiring children and the parent, so instances
 * are expected to be that subclass.
 */
public abstract class EnvironmentVariableAutoGen extends AbstractPO<POType.EnvironmentVariable> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {
  public static final String PROPERTY_ENV_VAR_ID = "envVarId";
  public static final String PROPERTY_ENV_VAR_SET_ID = "envVarSetId";
  public static final String PROPERTY_DEFAULT_VALUE = "defaultValue";
  public static final String PROPERTY_NAME = "name";
  public static final String PROPERTY_DESCRIPTION = "description";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  public static final String COLLECTION_ENV_VAR_DEFAULTS = "defaultValues";
  public static final String TAG_ENV_VAR_ID = "envVarId";
  public static final String TAG_ENV_VAR_SET_ID = "envVarSetId";
  public static final String TAG_DEFAULT_VALUE = "defaultValue";
  public static final String ATTR_NAME = "name";
  public static final String TAG_NAME = "name";
  public static final String TAG_DESCRIPTION = "description";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  public static final String TAG_ENV_VAR_DEFAULT = "envVarDefault";
  /**
   * envVarId also serves as the object's id through getId and setId.
   */
  protected ID<POType.EnvironmentVariable> envVarId;
  protected ID<POType.EnvironmentVariableSet> envVarSetId;
  protected String defaultValue;
  /**
   * Validator fields are transient and built lazily by getPropertyValidator, so after
   * deserialization they are null and get rebuilt on first request.
   */
  protected transient StringPropertyValidator defaultValueValidator;
  protected String name;
  protected transient EnvironmentVariableNameValidator nameValidator;
  protected String description;
  protected transient StringPropertyValidator descriptionValidator;
  /**
   * Each new instance starts with a freshly generated guid; overlay and clonePO replace it.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;
  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
  /**
   * versionSummaryId sits outside the named property set: it is not in getPropertyNames, not
   * exported, and its setter fires no change event.
   */
  TWUUID versionSummaryId;
  /**
   * Created on demand by getDefaultValues or addDefaultValue; clonePO assigns a fresh list to the
   * copy directly.
   */
  protected List<EnvironmentVariableDefault> defaultValues;
  /**
   * Stays null until the first removeDefaultValue, and syncWithServer sets it back to null.
   */
  protected List<EnvironmentVariableDefault> removed_defaultValues;
  /**
   * Created lazily by setPropertyModified and replaced by clearLocalModificationState; while it is
   * null, isPropertyModified reports false for every name.
   */
  protected Set<String> changedProperties;
  /**
   * Live reference to the owning set; setParent keeps envVarSetId in step with it.
   */
  protected EnvironmentVariableSet parent;
  /**
   * Wraps getParentId as a UnaryFunction that throws no checked exception, so it can be passed
   * wherever a UnaryFunction over these records is accepted.
   */
  public static final UnaryFunction<EnvironmentVariableAutoGen, ID<POType.EnvironmentVariableSet>, RuntimeException> getParentIdFunction = new UnaryFunction<EnvironmentVariableAutoGen, ID<POType.EnvironmentVariableSet>, RuntimeException>()
  {
    public ID<POType.EnvironmentVariableSet> execute(EnvironmentVariableAutoGen po)
    {
      return po.getParentId();
    }
  };

  public EnvironmentVariableAutoGen() {
  }

  /**
   * Chaining to this() and then setParent fills envVarSetId from the parent at construction, which
   * also marks envVarSetId as modified through firePropertyChange.
   */
  public EnvironmentVariableAutoGen(EnvironmentVariableSet parent) {
    this();
    setParent(parent);
  }

  public EnvironmentVariableSet getParent() {
    return this.parent;
  }

  /**
   * Passing null also clears envVarSetId.
   */
  public void setParent(EnvironmentVariableSet parent) {
    this.parent = parent;
    setEnvVarSetId(parent == null ? null : parent.getId());
  }

  /**
   * Reads the live parent's id when a parent is attached, so an id the parent gets after setParent
   * is seen here even though envVarSetId still holds the value copied earlier; the stored id is
   * used only without a parent.
   */
  public ID<POType.EnvironmentVariableSet> getParentId() {
    return this.parent == null ? getEnvVarSetId() : this.parent.getId();
  }

  public ID<POType.EnvironmentVariable> getId() {
    return getEnvVarId();
  }

  public void setId(ID<POType.EnvironmentVariable> newValue) {
    setEnvVarId(newValue);
  }
  /**
   * Errors accumulate in the caller's collection: super checks this record first, then each
   * default-value child appends its own.
   */
  public void validate(Collection<ValidationError> validationErrors) {
    super.validate(validationErrors);
    if (getDefaultValues() != null) {
      for(Iterator iterator = getDefaultValues().iterator(); iterator.hasNext();) {
        TWModelObject child = (EnvironmentVariableDefault)iterator.next(); 
        child.validate(validationErrors);
      }
    }
  }

  /**
   * Pushes the same context down to every current child; children created later by the no-argument
   * addDefaultValue copy it there, but the overload taking an existing child does not set it.
   */
  public void setVersioningContext(VersioningContext context) {
    super.setVersioningContext(context);
    if (getDefaultValues() != null) {
      for(EnvironmentVariableDefault child : getDefaultValues()) {
        child.setVersioningContext(context);
      }
    }
  }

  public final POType getPOType() {
    return POType.EnvironmentVariable;
  }

  public final TWUUID getVersionSummaryId() {
    return this.versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId) {
    this.versionSummaryId = versionSummaryId;
  }
  /**
   * Builds a path for each child by appending its external id, e.g. location "set/var/" and a
   * child whose external id string is "D1" give "set/var/defaultValue:D1/", then lets the child
   * add its dependencies to l; this record adds none of its own here.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    if (getDefaultValues() != null) {
      for(EnvironmentVariableDefault child : getDefaultValues()) {
        String newlocation = location + "defaultValue:"+ID.toExternalString(child.getId())+"/";
        child.internalFindDependencies(sourceId, newlocation, l);
      }
    }
  }

  /**
   * Uses |= rather than || so every child is visited even after one reports a change; the result
   * is true if at least one child updated a reference.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    boolean rc = false;
    if (getDefaultValues() != null) {
      for(EnvironmentVariableDefault child : getDefaultValues()) {
        rc |= child.updateExternalDependencies(dependencyUpdates);
      }
    }
    return rc;
  }

  /**
   * Each validator is created once and cached on first request; name is limited to 64 and guid to
   * 128 through setLength, while the other string validators get no length here. Properties
   * without a branch, such as envVarId or versionId, fall through to the superclass.
   */
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    if (propertyName.equals("defaultValue")) {
      if (this.defaultValueValidator == null) {
        this.defaultValueValidator = new StringPropertyValidator();
        this.defaultValueValidator.setPropertyName(propertyName);
        this.defaultValueValidator.setModelObject(this);
      }
      return this.defaultValueValidator;
    }if (propertyName.equals("name")) {
      if (this.nameValidator == null) {
        this.nameValidator = new EnvironmentVariableNameValidator();
        this.nameValidator.setPropertyName(propertyName);
        this.nameValidator.setModelObject(this);
        this.nameValidator.setLength(64);
      }
      return this.nameValidator;
    }if (propertyName.equals("description")) {
      if (this.descriptionValidator == null) {
        this.descriptionValidator = new StringPropertyValidator();
        this.descriptionValidator.setPropertyName(propertyName);
        this.descriptionValidator.setModelObject(this);
      }
      return this.descriptionValidator;
    }if (propertyName.equals("guid")) {
      if (this.guidValidator == null) {
        this.guidValidator = new StringPropertyValidator();
        this.guidValidator.setPropertyName(propertyName);
        this.guidValidator.setModelObject(this);
        this.guidValidator.setLength(128);
      }
      return this.guidValidator;
    }if (propertyName.equals("lastModified")) {
      if (this.lastModifiedValidator == null) {
        this.lastModifiedValidator = new DatePropertyValidator();
        this.lastModifiedValidator.setPropertyName(propertyName);
        this.lastModifiedValidator.setModelObject(this);
      }
      return this.lastModifiedValidator;
    }if (propertyName.equals("lastModifiedByUserId")) {
      if (this.lastModifiedByUserIdValidator == null) {
        this.lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        this.lastModifiedByUserIdValidator.setPropertyName(propertyName);
        this.lastModifiedByUserIdValidator.setModelObject(this);
      }
      return this.lastModifiedByUserIdValidator;
    }
    return super.getPropertyValidator(propertyName);
  }
  /**
   * Appends the nine scalar property names to whatever the superclass returns, so that collection
   * must be mutable; the child list and versionSummaryId are not included.
   */
  public Collection<String> getPropertyNames() {
    Collection<String> result = super.getPropertyNames();
    result.add("envVarId");
    result.add("envVarSetId");
    result.add("defaultValue");
    result.add("name");
    result.add("description");
    result.add("guid");
    result.add("versionId");
    result.add("lastModified");
    result.add("lastModifiedByUserId");
    return result;
  }

  /**
   * Covers the same nine names as getPropertyNames and returns the raw field values; unknown names
   * are delegated to super.
   */
  public Object getPropertyValue(String propertyName) {
    if (propertyName.equals("envVarId")) {
      return this.envVarId;
    }if (propertyName.equals("envVarSetId")) {
      return this.envVarSetId;
    }if (propertyName.equals("defaultValue")) {
      return this.defaultValue;
    }if (propertyName.equals("name")) {
      return this.name;
    }if (propertyName.equals("description")) {
      return this.description;
    }if (propertyName.equals("guid")) {
      return this.guid;
    }if (propertyName.equals("versionId")) {
      return this.versionId;
    }if (propertyName.equals("lastModified")) {
      return this.lastModified;
    }if (propertyName.equals("lastModifiedByUserId")) {
      return this.lastModifiedByUserId;
    }
    return super.getPropertyValue(propertyName);
  }
  /**
   * Goes through the typed setters so change tracking still happens; a value of the wrong type
   * fails with ClassCastException at the cast, and a false result can only come from super for
   * names not handled here.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    if (propertyName.equals("envVarId")) {
      setEnvVarId((ID<POType.EnvironmentVariable>)propertyValue);
      return true;
    }if (propertyName.equals("envVarSetId")) {
      setEnvVarSetId((ID<POType.EnvironmentVariableSet>)propertyValue);
      return true;
    }if (propertyName.equals("defaultValue")) {
      setDefaultValue((String)propertyValue);
      return true;
    }if (propertyName.equals("name")) {
      setName((String)propertyValue);
      return true;
    }if (propertyName.equals("description")) {
      setDescription((String)propertyValue);
      return true;
    }if (propertyName.equals("guid")) {
      setGuid((String)propertyValue);
      return true;
    }if (propertyName.equals("versionId")) {
      setVersionId((TWUUID)propertyValue);
      return true;
    }if (propertyName.equals("lastModified")) {
      setLastModified((Timestamp)propertyValue);
      return true;
    }if (propertyName.equals("lastModifiedByUserId")) {
      setLastModifiedByUserId((ID<POType.User>)propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }
  /**
   * True when the superclass reports this record changed or any child does; the first modified
   * child ends the scan.
   */
  public boolean isLocallyModified() {
    if(super.isLocallyModified()) return true;
    for(Iterator<EnvironmentVariableDefault> iter0 = getDefaultValues().iterator(); iter0.hasNext();) {
      EnvironmentVariableDefault current = iter0.next();
      if(current.isLocallyModified()) return true;
    }
    return false;
  }
  /**
   * The record prepares first, then each child in list order.
   */
  public void prepareSave() {
    super.prepareSave();
    for(Iterator<EnvironmentVariableDefault> iter0 = getDefaultValues().iterator(); iter0.hasNext();) {
      EnvironmentVariableDefault current = iter0.next();
      current.prepareSave();
    }
  }
  /**
   * After the children are cleared, changedProperties is replaced by an empty set rather than
   * nulled, so isPropertyModified keeps answering false until a setter fires again.
   */
  public void clearLocalModificationState() {
    super.clearLocalModificationState();
    for(Iterator<EnvironmentVariableDefault> iter0 = getDefaultValues().iterator(); iter0.hasNext();) {
      EnvironmentVariableDefault current = iter0.next();
      current.clearLocalModificationState();
    }
    this.changedProperties = CollectionsFactory.newHashSet();
  }
  /**
   * The event always reaches super; only a change between two non-null equal values is left
   * unmarked. Example: setName("a") when name is already "a" leaves "name" unmarked, but
   * setName(null) when name is already null marks it, since a null on either side counts as a
   * change.
   */
  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    super.firePropertyChange(propName, oldValue, newValue);
    if ((oldValue != null) && (newValue != null) && (oldValue.equals(newValue))) {
      return;
    }
    setPropertyModified(propName, true);
  }
  /**
   * Passing false removes the name again; in both cases the set is created first if missing.
   */
  protected void setPropertyModified(String property, boolean modified) {
    if (this.changedProperties == null) {
      this.changedProperties = CollectionsFactory.newHashSet();
    }
    if (modified)
      this.changedProperties.add(property);
    else
      this.changedProperties.remove(property);
  }
  public boolean isPropertyModified(String property) {
    return ((this.changedProperties != null) && (this.changedProperties.contains(property)));
  }
  /**
   * Applies the state to this record through super, then to each child recursively, so the whole
   * subtree carries the same state.
   */
  public void setRecordStateRecursively(int newState) {
    super.setRecordStateRecursively(newState);
    if (getDefaultValues() != null)
      for (Iterator i = getDefaultValues().iterator(); i.hasNext(); ) {
        AbstractPO po = (EnvironmentVariableDefault)i.next();
        po.setRecordStateRecursively(newState);
      }
  }

  /**
   * A record in state 1 is only unlisted from the parent; any other record is first set to state 2
   * and then passed to the parent's removeEnvironmentVariable. Both paths need a non-null parent.
   */
  public void remove()
  {
    if (getRecordState() == 1)
      this.parent.unlistEnvironmentVariable((EnvironmentVariable)this);
    else {
      setRecordState(2);
      this.parent.removeEnvironmentVariable((EnvironmentVariable)this);
    }
  }
  /**
   * After super, a record still attached to a parent copies the parent's current id into
   * envVarSetId and moves to state 0, while a parentless record keeps its state. Children sync
   * next; then children parked by removeDefaultValue are set to state 2 and the parking list is
   * dropped, so a later addDefaultValue of one of them no longer takes the restore branch.
   */
  public void syncWithServer(Map updates) {
    super.syncWithServer(updates);
    if (this.parent != null) {
      setEnvVarSetId(this.parent.getId());
      setRecordState(0);
    }
    for(Iterator<EnvironmentVariableDefault> iter0 = getDefaultValues().iterator(); iter0.hasNext();) {
      EnvironmentVariableDefault current = iter0.next();
      current.syncWithServer(updates);
    }
    if (this.removed_defaultValues != null) {
      for(Iterator<EnvironmentVariableDefault> iter0 = this.removed_defaultValues.iterator(); iter0.hasNext();) {
        EnvironmentVariableDefault current = iter0.next();
        current.setRecordState(2);
      }
      this.removed_defaultValues = null;
    }
  }

  public ID<POType.EnvironmentVariable> getEnvVarId()
  {
    return this.envVarId;
  }
  /**
   * Each setter stores the new value before firing, so listeners that read the field see the new
   * value; the same pattern repeats for every property below.
   */
  public void setEnvVarId(ID<POType.EnvironmentVariable> newValue) {
    ID<POType.EnvironmentVariable> oldValue = this.envVarId;
    this.envVarId = newValue;
    firePropertyChange("envVarId", oldValue, newValue);
  }

  public ID<POType.EnvironmentVariableSet> getEnvVarSetId()
  {
    return this.envVarSetId;
  }
  public void setEnvVarSetId(ID<POType.EnvironmentVariableSet> newValue) {
    ID<POType.EnvironmentVariableSet> oldValue = this.envVarSetId;
    this.envVarSetId = newValue;
    firePropertyChange("envVarSetId", oldValue, newValue);
  }

  public String getDefaultValue()
  {
    return this.defaultValue;
  }
  public void setDefaultValue(String newValue) {
    String oldValue = this.defaultValue;
    this.defaultValue = newValue;
    firePropertyChange("defaultValue", oldValue, newValue);
  }

  public String getName()
  {
    return this.name;
  }
  public void setName(String newValue) {
    String oldValue = this.name;
    this.name = newValue;
    firePropertyChange("name", oldValue, newValue);
  }

  public String getDescription()
  {
    return this.description;
  }
  public void setDescription(String newValue) {
    String oldValue = this.description;
    this.description = newValue;
    firePropertyChange("description", oldValue, newValue);
  }

  public String getGuid()
  {
    return this.guid;
  }
  public void setGuid(String newValue) {
    String oldValue = this.guid;
    this.guid = newValue;
    firePropertyChange("guid", oldValue, newValue);
  }

  public TWUUID getVersionId()
  {
    return this.versionId;
  }
  public void setVersionId(TWUUID newValue) {
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    firePropertyChange("versionId", oldValue, newValue);
  }

  public Timestamp getLastModified()
  {
    return this.lastModified;
  }
  public void setLastModified(Timestamp newValue) {
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    firePropertyChange("lastModified", oldValue, newValue);
  }

  public ID<POType.User> getLastModifiedByUserId()
  {
    return this.lastModifiedByUserId;
  }
  public void setLastModifiedByUserId(ID<POType.User> newValue) {
    ID<POType.User> oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange("lastModifiedByUserId", oldValue, newValue);
  }
  /**
   * Creates the list on first access, so the loops in this class never see null; the field itself
   * is returned, so changes made through it bypass fireObjectAdded and fireObjectRemoved.
   */
  public List<EnvironmentVariableDefault> getDefaultValues()
  {
    if (this.defaultValues == null) {
      this.defaultValues = CollectionsFactory.newArrayList();
    }
    return this.defaultValues;
  }

  /**
   * Null when nothing has been removed since the last sync.
   */
  public List<EnvironmentVariableDefault> getRemovedDefaultValues()
  {
    return this.removed_defaultValues;
  }
  /**
   * Creates a child bound to this record, appends it, and copies this record's versioning context
   * so it matches the children already present; setParent repeats the binding already passed to
   * the constructor.
   */
  public EnvironmentVariableDefault addDefaultValue() {
    EnvironmentVariableDefault result = new EnvironmentVariableDefault((EnvironmentVariable)this);
    if (this.defaultValues == null)
      this.defaultValues = CollectionsFactory.newArrayList();
    this.defaultValues.add(result);
    result.setParent((EnvironmentVariable)this);
    result.setVersioningContext(((EnvironmentVariable)this).getVersioningContext());
    fireObjectAdded(result);
    return result;
  }
  /**
   * A child parked by removeDefaultValue is taken off the removed list and set to state 3; a child
   * otherwise in state 2 is reset to state 1 with its subtree. Duplicates are not checked, so
   * adding the same object twice lists it twice.
   */
  public EnvironmentVariableDefault addDefaultValue(EnvironmentVariableDefault result)
  {
    if (this.defaultValues == null)
      this.defaultValues = CollectionsFactory.newArrayList();
    if ((this.removed_defaultValues != null) && 
      (this.removed_defaultValues.remove(result))) {
      result.setRecordState(3);
    }
    if (result.getRecordState() == 2) {
      result.setRecordStateRecursively(1);
    }
    this.defaultValues.add(result);
    result.setParent((EnvironmentVariable)this);
    fireObjectAdded(result);
    return result;
  }

  /**
   * Drops the child from the list without recording it in removed_defaultValues, so a later
   * syncWithServer does not set its state.
   */
  public void unlistDefaultValue(EnvironmentVariableDefault obj) {
    if (this.defaultValues != null) {
      this.defaultValues.remove(obj);
      fireObjectRemoved(obj);
    }
  }

  /**
   * Unlike unlistDefaultValue, keeps the child in removed_defaultValues so that syncWithServer can
   * set it to state 2 and addDefaultValue can restore it; the event fires even when obj was not in
   * the list.
   */
  public void removeDefaultValue(EnvironmentVariableDefault obj) {
    if (this.defaultValues != null) {
      this.defaultValues.remove(obj);
      if (this.removed_defaultValues == null)
        this.removed_defaultValues = new ArrayList();
      this.removed_defaultValues.add(obj);
      fireObjectRemoved(obj);
    }
  }





  /**
   * Writes the id fields, defaultValue, description, guid and versionId as child elements and name
   * as an attribute; lastModified and lastModifiedByUserId are not exported. Each child goes into
   * its own envVarDefault element, the tag overlay reads back, and any failure is rethrown as
   * ExportImportException.
   */
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      element.addContent(ExportImportUtil.exportToElement("envVarId", getEnvVarId()));
      element.addContent(ExportImportUtil.exportToElement("envVarSetId", getEnvVarSetId()));
      element.addContent(ExportImportUtil.exportToElement("defaultValue", getDefaultValue()));
      element.setAttribute("name", getName());
      element.addContent(ExportImportUtil.exportToElement("description", getDescription()));
      element.addContent(ExportImportUtil.exportToElement("guid", getGuid()));
      element.addContent(ExportImportUtil.exportToElement("versionId", getVersionId()));

      for(EnvironmentVariableDefault current : getDefaultValues()) {
        Element newElement = new Element("envVarDefault");
        current.export(newElement, exportImportContext);
        element.addContent(newElement);
      }
    } catch(Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }


  /**
   * envVarId is replaced only when the element carries one, while defaultValue, name and
   * description are always overwritten; envVarSetId, versionId and the timestamps are not read and
   * keep their current values.
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      ID<POType.EnvironmentVariable> subPOId = ExportImportUtil.getID(POType.EnvironmentVariable, element, "envVarId");
      if (subPOId != null)
        setEnvVarId(subPOId);
      setDefaultValue(ExportImportUtil.getString(element, "defaultValue"));
      setName(ExportImportUtil.getString(element, "name"));
      setDescription(ExportImportUtil.getString(element, "description"));


      // An element without a guid child gets a new guid rather than keeping the current one, so
      // importing the same guid-less element twice yields two different guids.
      if (element.getChild("guid") == null) {
        setGuid(GUID.generateGUID());
      }
      else {
        setGuid(ExportImportUtil.getString(element, "guid"));
      }


      // Each envVarDefault element becomes a new child appended to the existing list, so
      // overlaying onto a record that already has children keeps them and adds more.
      for(Iterator<Element> iter = element.getChildren("envVarDefault").iterator(); iter.hasNext();) {
        Element currentElement = iter.next();
        EnvironmentVariableDefault current = addDefaultValue();
        current.overlay(currentElement, exportImportContext);
      }


    } catch(Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Prints every property with its modified flag, e.g. "name(true) = PATH" after setName changed
   * the name to PATH, followed by the superclass text.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("envVarId(" + isPropertyModified("envVarId") + ") = " + this.envVarId);
    buf.append(", envVarSetId(" + isPropertyModified("envVarSetId") + ") = " + this.envVarSetId);
    buf.append(", defaultValue(" + isPropertyModified("defaultValue") + ") = " + this.defaultValue);
    buf.append(", name(" + isPropertyModified("name") + ") = " + this.name);
    buf.append(", description(" + isPropertyModified("description") + ") = " + this.description);
    buf.append(", guid(" + isPropertyModified("guid") + ") = " + this.guid);
    buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + this.versionId);
    buf.append(", lastModified(" + isPropertyModified("lastModified") + ") = " + this.lastModified);
    buf.append(", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + this.lastModifiedByUserId);

    buf.append(", " + super.toString());
    return buf.toString();
  }
  /**
   * Unlike export, writes all nine properties as elements, timestamps included, then one element
   * named defaultValue per child, and finally the superclass content.
   */
  public void toXML(Element root) {
    root.addContent(createElementWithContent("envVarId", this.envVarId));
    root.addContent(createElementWithContent("envVarSetId", this.envVarSetId));
    root.addContent(createElementWithContent("defaultValue", this.defaultValue));
    root.addContent(createElementWithContent("name", this.name));
    root.addContent(createElementWithContent("description", this.description));
    root.addContent(createElementWithContent("guid", this.guid));
    root.addContent(createElementWithContent("versionId", this.versionId));
    root.addContent(createElementWithContent("lastModified", this.lastModified));
    root.addContent(createElementWithContent("lastModifiedByUserId", this.lastModifiedByUserId));

    for(EnvironmentVariableDefault current : getDefaultValues()) {
      Element newElement = new Element("defaultValue");
      root.addContent(newElement);
      current.toXML(newElement);
    }
    super.toXML(root);
  }
  /**
   * The copy is built with a null set, envVarId is not copied and the guid is freshly generated,
   * while the other values and the versioning context are kept. Each child is cloned through its
   * own clonePO and attached by assigning parent directly, so no add events fire; record state 1
   * is set last, after the setters have run.
   */
  public AbstractPO clonePO()
    throws AlraNoException
  {
    EnvironmentVariable cloning = new EnvironmentVariable((EnvironmentVariableSet)null);
    cloning.setVersioningContext(getVersioningContext());
    cloning.setDefaultValue(this.defaultValue);
    cloning.setName(this.name);
    cloning.setDescription(this.description);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(this.versionId);
    cloning.setLastModified(this.lastModified);
    cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
    cloning.defaultValues = CollectionsFactory.newArrayList();
    for(EnvironmentVariableDefault current : getDefaultValues()) {
      EnvironmentVariableDefault currentCloning = (EnvironmentVariableDefault)current.clonePO();
      currentCloning.parent = cloning;
      cloning.defaultValues.add(currentCloning);
    }
    cloning.setRecordState(1);
    return cloning;
  }
}
