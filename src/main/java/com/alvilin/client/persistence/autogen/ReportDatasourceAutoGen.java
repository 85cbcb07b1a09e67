/*
 * Holds one report data-source record on the client: scalar properties with change tracking, a
 * link back to its owning Report, and three child lists of service, IC and layout links. Every
 * setter routes through firePropertyChange, which records the property name in changedProperties
 * so that isPropertyModified, isLocallyModified and toString can report edits. Operations over the
 * whole tree, such as validate, prepareSave, syncWithServer, dependency search and clonePO, act on
 * this object and then recurse into each of the three child lists in a fixed order. Children are
 * added and removed through dedicated methods, and each list keeps a record of removed items until
 * syncWithServer marks them and clears it. export and overlay convert the object to and from JDOM
 * elements for import and export, while toXML writes a separate property dump.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceICLink;
import com.alvilin.client.persistence.ReportDatasourceLayoutLink;
import com.alvilin.client.persistence.ReportDatasourceServiceLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The code casts this to ReportDatasource when adding children, in remove() and in clonePO, so at
 * runtime every instance must be that subclass or those calls throw ClassCastException.
 */
public abstract class ReportDatasourceAutoGen extends AbstractPO<POType.ReportDatasource>
    implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

  //
  // Property identifiers
  //
  public static final String PROPERTY_REPORT_DATASOURCE_ID = "reportDatasourceId";
  /**
   * These names are the keys for the string dispatch in getPropertyValidator, getPropertyValue,
   * setPropertyValue and toXML, and they are the entries stored in changedProperties, so renaming
   * one changes all of those at once.
   */
  public static final String PROPERTY_REPORT_ID = "reportId";
  public static final String PROPERTY_LAYOUT_REF = "layoutRef";
  public static final String PROPERTY_SCRIPT = "script";
  public static final String PROPERTY_NAME = "name";
  public static final String PROPERTY_DESCRIPTION = "description";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  //
  // Import/export identifiers
  //
  public static final String TAG_REPORT_DATASOURCE_ID = "reportDatasourceId";
  /**
   * Tag names for export and overlay. Most scalars become child elements, but export writes the
   * name through ATTR_NAME as an attribute on the element itself.
   */
  public static final String TAG_REPORT_ID = "reportId";
  public static final String TAG_LAYOUT_REF = "layoutRef";
  public static final String TAG_SCRIPT = "script";
  public static final String ATTR_NAME = "name";
  public static final String TAG_NAME = "name";
  public static final String TAG_DESCRIPTION = "description";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  /**
   * Names of the wrapper elements that hold one exported child each; overlay finds children by
   * these same names.
   */
  public static final String TAG_REPORT_DATASOURCE_SERVICE_LINK = "ReportDatasourceServiceLink";
  public static final String TAG_REPORT_DATASOURCE_IC_LINK = "ReportDatasourceICLink";
  public static final String TAG_REPORT_DATASOURCE_LAYOUT_LINK = "ReportDatasourceLayoutLink";

  /**
   * Primary key, also reached through getId and setId.
   */
  protected ID<POType.ReportDatasource> reportDatasourceId;
  /**
   * The validators are transient and built lazily by getPropertyValidator, so after Java
   * deserialization they come back null and are rebuilt on the next request.
   */
  protected transient BigDecimalPropertyValidator reportDatasourceIdValidator;
  /**
   * Key of the owning report; setParent and syncWithServer overwrite it with the parent's id.
   */
  protected ID<POType.Report> reportId;
  protected transient BigDecimalPropertyValidator reportIdValidator;
  /**
   * There is no validator field for layoutRef, so getPropertyValidator falls through to the
   * superclass for it. It is the only reference this object reports as an external dependency.
   */
  protected Reference<POType.Layout> layoutRef;
  protected String script;
  protected transient StringPropertyValidator scriptValidator;
  protected String name;
  protected transient StringPropertyValidator nameValidator;
  protected String description;
  protected transient StringPropertyValidator descriptionValidator;
  /**
   * Each new instance gets a fresh GUID at construction. overlay replaces it only when the
   * imported element has a guid child, and clonePO gives every copy a new one.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;
  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
  /**
   * Package-private and outside the property machinery: setVersionSummaryId fires no change event,
   * and the value is not listed by getPropertyNames, exported, or copied by clonePO.
   */
  TWUUID versionSummaryId;
  /**
   * Each child list is created lazily by its getter or add method. The matching removed_ list
   * holds items passed to the remove method until syncWithServer marks them and sets the list back
   * to null.
   */
  protected List<ReportDatasourceServiceLink> reportDatasourceServiceLinks;
  protected List<ReportDatasourceServiceLink> removed_reportDatasourceServiceLinks;
  protected List<ReportDatasourceICLink> reportDatasourceICLinks;
  protected List<ReportDatasourceICLink> removed_reportDatasourceICLinks;
  protected List<ReportDatasourceLayoutLink> reportDatasourceLayoutLinks;
  protected List<ReportDatasourceLayoutLink> removed_reportDatasourceLayoutLinks;
  /**
   * Names of the properties that fired a change. The set is null until the first change and is
   * reset to a new empty set by clearLocalModificationState.
   */
  protected Set<String> changedProperties;
  /**
   * The owning report; it may be null. In that case getParentId falls back to reportId, but
   * remove() dereferences it and so requires it to be set.
   */
  protected Report parent;

  public ReportDatasourceAutoGen()
  {
  }

  /**
   * Binds to the parent at once, so reportId starts as the parent's id, or null for a null parent.
   */
  public ReportDatasourceAutoGen(Report parent)
  {
    this();
    setParent(parent);
  }

  public Report getParent()
  {
    return parent;
  }

  public void setParent(Report parent)
  {
    this.parent = parent;
    // Keeps reportId in step with the parent. firePropertyChange skips marking only when both
    // values are non-null and equal, so even setParent(null) on a fresh object marks reportId as
    // modified.
    setReportId(parent == null ? null : parent.getId());
  }

  public ID<POType.Report> getParentId()
  {
    // Prefers the live parent's id and falls back to the stored reportId when only the key is
    // known, for example before setParent has been called.
    return parent == null ? getReportId() : parent.getId();
  }

  public ID<POType.ReportDatasource> getId()
  {
    // getId and setId are aliases for the reportDatasourceId accessors, so setId also fires the
    // reportDatasourceId change event.
    return getReportDatasourceId();
  }

  public void setId(ID<POType.ReportDatasource> newValue)
  {
    setReportDatasourceId(newValue);
  }

  public void validate(Collection<ValidationError> validationErrors) {
    // The superclass checks run first. Each child's validate then appends into the same
    // collection, so errors from the whole subtree gather in one place in list order: service
    // links, then IC links, then layout links.
    super.validate(validationErrors);
    {
      // The getter creates the list on demand and never returns null here, so the loop runs zero
      // times when nothing was added.
      if (getReportDatasourceServiceLinks() != null) {
        for (Iterator iterator = getReportDatasourceServiceLinks().iterator(); iterator.hasNext();) {
          ReportDatasourceServiceLink child = (ReportDatasourceServiceLink)
              iterator.next();
          child.validate(validationErrors);
        }
      }
    }
    {
      if (getReportDatasourceICLinks() != null) {
        for (Iterator iterator = getReportDatasourceICLinks().iterator(); iterator.hasNext();) {
          ReportDatasourceICLink child = (ReportDatasourceICLink)
              iterator.next();
          child.validate(validationErrors);
        }
      }
    }
    {
      if (getReportDatasourceLayoutLinks() != null) {
        for (Iterator iterator = getReportDatasourceLayoutLinks().iterator(); iterator.hasNext();) {
          ReportDatasourceLayoutLink child = (ReportDatasourceLayoutLink)
              iterator.next();
          child.validate(validationErrors);
        }
      }
    }
  }

  public void setVersioningContext(VersioningContext context)
  {
    // Pushes the context down to children already listed. Children added later through the
    // no-argument add methods copy the context from this object at that time.
    super.setVersioningContext(context);
    {
      if (getReportDatasourceServiceLinks() != null) {
        for (ReportDatasourceServiceLink child: getReportDatasourceServiceLinks()) {
          child.setVersioningContext(context);
        }
      }
    }
    {
      if (getReportDatasourceICLinks() != null) {
        for (ReportDatasourceICLink child: getReportDatasourceICLinks()) {
          child.setVersioningContext(context);
        }
      }
    }
    {
      if (getReportDatasourceLayoutLinks() != null) {
        for (ReportDatasourceLayoutLink child: getReportDatasourceLayoutLinks()) {
          child.setVersioningContext(context);
        }
      }
    }
  }

  public final POType getPOType()
  {
    return POType.ReportDatasource;
  }

  public final TWUUID getVersionSummaryId()
  {
    return versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID id)
  {
    this.versionSummaryId = id;
  }

  /**
   * Collects the dependencies of the whole subtree into l. Each child gets the location extended
   * by its kind and external id, so with location "x/" a service link's entries start with
   * "x/reportDatasourceServiceLink:", then its id and "/".
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
  {
    {
      if (getReportDatasourceServiceLinks() != null) {
        for (ReportDatasourceServiceLink child: getReportDatasourceServiceLinks()) {
          String newlocation = location + "reportDatasourceServiceLink:"
                             + ID.toExternalString(child.getId()) + "/";
          child.internalFindDependencies(sourceId, newlocation, l);
        }
      }
    }
    {
      if (getReportDatasourceICLinks() != null) {
        for (ReportDatasourceICLink child: getReportDatasourceICLinks()) {
          String newlocation = location + "reportDatasourceICLink:"
                             + ID.toExternalString(child.getId()) + "/";
          child.internalFindDependencies(sourceId, newlocation, l);
        }
      }
    }
    {
      if (getReportDatasourceLayoutLinks() != null) {
        for (ReportDatasourceLayoutLink child: getReportDatasourceLayoutLinks()) {
          String newlocation = location + "reportDatasourceLayoutLink:"
                             + ID.toExternalString(child.getId()) + "/";
          child.internalFindDependencies(sourceId, newlocation, l);
        }
      }
    }
    // The layout is this object's own only outgoing reference; a null layoutRef adds nothing.
    if (layoutRef != null) {
      PODependency dependency = new PODependency(sourceId, location + "layoutRef", layoutRef);
      l.add(dependency);
    }
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
  {
    // rc ends up true if any child or this object changed.
    boolean rc = false;
    {
      if (getReportDatasourceServiceLinks() != null) {
        for (ReportDatasourceServiceLink child: getReportDatasourceServiceLinks()) {
          // |= does not short-circuit, so every child is still updated after one of them has
          // reported a change.
          rc |= child.updateExternalDependencies(dependencyUpdates);
        }
      }
    }
    {
      if (getReportDatasourceICLinks() != null) {
        for (ReportDatasourceICLink child: getReportDatasourceICLinks()) {
          rc |= child.updateExternalDependencies(dependencyUpdates);
        }
      }
    }
    {
      if (getReportDatasourceLayoutLinks() != null) {
        for (ReportDatasourceLayoutLink child: getReportDatasourceLayoutLinks()) {
          rc |= child.updateExternalDependencies(dependencyUpdates);
        }
      }
    }
    if (layoutRef != null) {
      Reference key = layoutRef;
      // Only an exact key match in the map replaces the reference. POType.Layout.cast narrows the
      // mapped value to a layout reference before setLayoutRef fires the usual change event.
      if (dependencyUpdates.containsKey(key)) {
        setLayoutRef(POType.Layout.cast(dependencyUpdates.get(key)));
        rc = true;
      }
    }
    return rc;
  }

  //
  // special PropertyAwareBean support
  //
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    // Each branch builds its validator once, binds it to the property name and to this object, and
    // caches it in the transient field, so repeated calls return the same instance.
    if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID)) {
      if (reportDatasourceIdValidator == null) {
        reportDatasourceIdValidator = new BigDecimalPropertyValidator();
        reportDatasourceIdValidator.setPropertyName(propertyName);
        reportDatasourceIdValidator.setModelObject(this);
      }
      return reportDatasourceIdValidator;
    }
    if (propertyName.equals(PROPERTY_REPORT_ID)) {
      if (reportIdValidator == null) {
        reportIdValidator = new BigDecimalPropertyValidator();
        reportIdValidator.setPropertyName(propertyName);
        reportIdValidator.setModelObject(this);
      }
      return reportIdValidator;
    }
    if (propertyName.equals(PROPERTY_SCRIPT)) {
      if (scriptValidator == null) {
        scriptValidator = new StringPropertyValidator();
        scriptValidator.setPropertyName(propertyName);
        scriptValidator.setModelObject(this);
      }
      return scriptValidator;
    }
    if (propertyName.equals(PROPERTY_NAME)) {
      if (nameValidator == null) {
        nameValidator = new StringPropertyValidator();
        nameValidator.setPropertyName(propertyName);
        nameValidator.setModelObject(this);
        // The name, description and guid validators are given lengths of 64, 4000 and 128. The id,
        // script and date validators get no length here.
        nameValidator.setLength(64);
      }
      return nameValidator;
    }
    if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      if (descriptionValidator == null) {
        descriptionValidator = new StringPropertyValidator();
        descriptionValidator.setPropertyName(propertyName);
        descriptionValidator.setModelObject(this);
        descriptionValidator.setLength(4000);
      }
      return descriptionValidator;
    }
    if (propertyName.equals(PROPERTY_GUID)) {
      if (guidValidator == null) {
        guidValidator = new StringPropertyValidator();
        guidValidator.setPropertyName(propertyName);
        guidValidator.setModelObject(this);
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
        lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        lastModifiedByUserIdValidator.setPropertyName(propertyName);
        lastModifiedByUserIdValidator.setModelObject(this);
      }
      return lastModifiedByUserIdValidator;
    }
    // layoutRef, versionId and unknown names are left to the superclass.
    return super.getPropertyValidator(propertyName);
  }

  @Override
  public Collection<String> getPropertyNames()
  {
    // Appends to whatever collection the superclass returns, so that collection must be mutable;
    // the superclass names come first.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_REPORT_DATASOURCE_ID);
    result.add(PROPERTY_REPORT_ID);
    result.add(PROPERTY_LAYOUT_REF);
    result.add(PROPERTY_SCRIPT);
    result.add(PROPERTY_NAME);
    result.add(PROPERTY_DESCRIPTION);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }

  @Override
  public Object getPropertyValue(String propertyName)
  {
    // Returns the raw field values and bypasses the getters.
    if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID)) {
      return reportDatasourceId;
    }
    if (propertyName.equals(PROPERTY_REPORT_ID)) {
      return reportId;
    }
    if (propertyName.equals(PROPERTY_LAYOUT_REF)) {
      return layoutRef;
    }
    if (propertyName.equals(PROPERTY_SCRIPT)) {
      return script;
    }
    if (propertyName.equals(PROPERTY_NAME)) {
      return name;
    }
    if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      return description;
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
  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    // Each branch casts without checking, so a value of the wrong type throws ClassCastException.
    // Because the value goes through the setter, the change event and the modified flag still
    // apply. Names handled here return true; other names get the superclass's answer.
    if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID)) {
      setReportDatasourceId((ID<POType.ReportDatasource>) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_REPORT_ID)) {
      setReportId((ID<POType.Report>) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_LAYOUT_REF)) {
      setLayoutRef((Reference<POType.Layout>) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_SCRIPT)) {
      setScript((String) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_NAME)) {
      setName((String) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      setDescription((String) propertyValue);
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

  public boolean isLocallyModified()
  {
    // Returns true at the first modified item it finds, checking this object before its children.
    if (super.isLocallyModified()) {
      return true;
    }
    // The getters create the lists on demand, so these loops need no null check.
    for (ReportDatasourceServiceLink current : getReportDatasourceServiceLinks()) {
      if (current.isLocallyModified()) {
        return true;
      }
    }
    for (ReportDatasourceICLink current : getReportDatasourceICLinks()) {
      if (current.isLocallyModified()) {
        return true;
      }
    }
    for (ReportDatasourceLayoutLink current : getReportDatasourceLayoutLinks()) {
      if (current.isLocallyModified()) {
        return true;
      }
    }
    return false;
  }

  public void prepareSave()
  {
    // The parent is prepared before its children, and the children in the same order as the lists
    // are declared.
    super.prepareSave();
    for (ReportDatasourceServiceLink current : getReportDatasourceServiceLinks()) {
        current.prepareSave();
    }
    for (ReportDatasourceICLink current : getReportDatasourceICLinks()) {
        current.prepareSave();
    }
    for (ReportDatasourceLayoutLink current : getReportDatasourceLayoutLinks()) {
        current.prepareSave();
    }
  }

  public void clearLocalModificationState()
  {
    // Clears this object and all its children. changedProperties is replaced by a new empty set,
    // so isPropertyModified answers false for every name afterwards.
    super.clearLocalModificationState();
    for (ReportDatasourceServiceLink current : getReportDatasourceServiceLinks()) {
        current.clearLocalModificationState();
    }
    for (ReportDatasourceICLink current : getReportDatasourceICLinks()) {
        current.clearLocalModificationState();
    }
    for (ReportDatasourceLayoutLink current : getReportDatasourceLayoutLinks()) {
        current.clearLocalModificationState();
    }
    changedProperties = CollectionsFactory.newHashSet();
  }

  @Override
  protected void firePropertyChange(String propName, Object oldValue, Object newValue)
  {
    super.firePropertyChange(propName, oldValue, newValue);
    // Listeners are told about every set, and the modified flag is skipped only when both values
    // are non-null and equal. For example, setName("a") on name "a" leaves the flag alone, while
    // setting a null field to null marks it modified.
    if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
      return;
    }
    setPropertyModified(propName, true);
  }

  protected void setPropertyModified(String property, boolean modified)
  {
    // Creates the set lazily, so objects that never change allocate nothing.
    if (changedProperties == null) {
      changedProperties = CollectionsFactory.newHashSet();
    }
    if (modified) {
      changedProperties.add(property);
    }
    else {
      // Passing false unmarks a single property and leaves the others as they are.
      changedProperties.remove(property);
    }
  }

  public boolean isPropertyModified(String property)
  {
    // Answers false before any change has been recorded, because the set is still null.
    return changedProperties != null && changedProperties.contains(property);
  }

  public void setRecordStateRecursively(int newState)
  {
    // Applies the state to this object first and then to every listed child in all three lists.
    // Children held only in the removed lists are not reached.
    super.setRecordStateRecursively(newState);
    if (getReportDatasourceServiceLinks() != null) {
      for (Iterator iterator = getReportDatasourceServiceLinks().iterator();
           iterator.hasNext();) {
        AbstractPO po = (ReportDatasourceServiceLink) iterator.next();
        po.setRecordStateRecursively(newState);
      }
    }
    if (getReportDatasourceICLinks() != null) {
      for (Iterator iterator = getReportDatasourceICLinks().iterator();
           iterator.hasNext();) {
        AbstractPO po = (ReportDatasourceICLink) iterator.next();
        po.setRecordStateRecursively(newState);
      }
    }
    if (getReportDatasourceLayoutLinks() != null) {
      for (Iterator iterator = getReportDatasourceLayoutLinks().iterator();
           iterator.hasNext();) {
        AbstractPO po = (ReportDatasourceLayoutLink) iterator.next();
        po.setRecordStateRecursively(newState);
      }
    }
  }

  public void remove()
  {
    // Record state 1 leads to a plain unlist at the parent. Any other state is first set to 2, and
    // the object is then passed to the parent's remove method.
    if (getRecordState() == 1) {
      parent.unlistReportDatasource((ReportDatasource) this);
    }
    else {
      setRecordState(2);
      parent.removeReportDatasource((ReportDatasource) this);
    }
  }

  public void syncWithServer(Map updates)
  {
    // After the superclass sync, reportId is refreshed from the parent and the state set to 0.
    // Next the children are synced, and finally the items waiting in each removed list are set to
    // state 2 and the list is dropped.
    super.syncWithServer(updates);
    if (parent != null) {
      setReportId(parent.getId());
      setRecordState(0);
    }
    for (ReportDatasourceServiceLink current : getReportDatasourceServiceLinks()) {
      current.syncWithServer(updates);
    }
    // Removed children never see the updates map; they only receive state 2 before the list is
    // discarded.
    if (removed_reportDatasourceServiceLinks != null) {
      for (ReportDatasourceServiceLink current : removed_reportDatasourceServiceLinks) {
        current.setRecordState(2);
      }
      removed_reportDatasourceServiceLinks = null;
    }
    for (ReportDatasourceICLink current : getReportDatasourceICLinks()) {
      current.syncWithServer(updates);
    }
    if (removed_reportDatasourceICLinks != null) {
      for (ReportDatasourceICLink current : removed_reportDatasourceICLinks) {
        current.setRecordState(2);
      }
      removed_reportDatasourceICLinks = null;
    }
    for (ReportDatasourceLayoutLink current : getReportDatasourceLayoutLinks()) {
      current.syncWithServer(updates);
    }
    if (removed_reportDatasourceLayoutLinks != null) {
      for (ReportDatasourceLayoutLink current : removed_reportDatasourceLayoutLinks) {
        current.setRecordState(2);
      }
      removed_reportDatasourceLayoutLinks = null;
    }
  }

  public ID<POType.ReportDatasource> getReportDatasourceId()
  {
    return reportDatasourceId;
  }

  public void setReportDatasourceId(ID<POType.ReportDatasource> newValue)
  {
    // Each setter captures the old value before assigning so that firePropertyChange can compare
    // old and new; every property below follows this pattern.
    ID oldValue = reportDatasourceId;
    this.reportDatasourceId = newValue;
    firePropertyChange(PROPERTY_REPORT_DATASOURCE_ID, oldValue, newValue);
  }

  public ID<POType.Report> getReportId()
  {
    return reportId;
  }

  public void setReportId(ID<POType.Report> newValue)
  {
    ID oldValue = reportId;
    this.reportId = newValue;
    firePropertyChange(PROPERTY_REPORT_ID, oldValue, newValue);
  }

  public Reference<POType.Layout> getLayoutRef()
  {
    return layoutRef;
  }

  public void setLayoutRef(Reference<POType.Layout> newValue)
  {
    Reference oldValue = layoutRef;
    this.layoutRef = newValue;
    firePropertyChange(PROPERTY_LAYOUT_REF, oldValue, newValue);
  }

  public String getScript()
  {
    return script;
  }

  public void setScript(String newValue)
  {
    String oldValue = script;
    this.script = newValue;
    firePropertyChange(PROPERTY_SCRIPT, oldValue, newValue);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String newValue)
  {
    String oldValue = name;
    this.name = newValue;
    firePropertyChange(PROPERTY_NAME, oldValue, newValue);
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String newValue)
  {
    String oldValue = description;
    this.description = newValue;
    firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
  }

  public String getGuid()
  {
    return guid;
  }

  public void setGuid(String newValue)
  {
    String oldValue = guid;
    this.guid = newValue;
    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
  }

  public TWUUID getVersionId()
  {
    return versionId;
  }

  public void setVersionId(TWUUID newValue)
  {
    TWUUID oldValue = versionId;
    this.versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }

  public Timestamp getLastModified()
  {
    return lastModified;
  }

  public void setLastModified(Timestamp newValue)
  {
    Timestamp oldValue = lastModified;
    this.lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }

  public ID<POType.User> getLastModifiedByUserId()
  {
    return lastModifiedByUserId;
  }

  public void setLastModifiedByUserId(ID<POType.User> newValue)
  {
    ID oldValue = lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }

  /**
   * Returns the list of children of type ReportDatasourceServiceLink.  Changes made to the returned
   * list may not be persisted so you should use the add/unlist/removeReportDatasourceServiceLink
   * methods to add/remove objects from this list.
   * @see #addReportDatasourceServiceLink()
   * @see #unlistReportDatasourceServiceLink(ReportDatasourceServiceLink obj)
   * @see #removeReportDatasourceServiceLink(ReportDatasourceServiceLink obj)
   * @see #addReportDatasourceServiceLink(ReportDatasourceServiceLink obj)
   * @see #getRemovedReportDatasourceServiceLinks()
   */
  public List<ReportDatasourceServiceLink> getReportDatasourceServiceLinks()
  {
    if (reportDatasourceServiceLinks == null) {
      reportDatasourceServiceLinks = CollectionsFactory.newArrayList();
    }
    return reportDatasourceServiceLinks;
  }

  /**
   * Used internally to get items which have been removed from this list but not yet persisted.  This call should not
   * normally be called directly.
   * @see #getReportDatasourceServiceLinks()
   */
  public List<ReportDatasourceServiceLink> getRemovedReportDatasourceServiceLinks()
  {
    // May return null when nothing has been removed since the last sync.
    return removed_reportDatasourceServiceLinks;
  }

  public ReportDatasourceServiceLink addReportDatasourceServiceLink()
  {
    // handle adding a new object
    ReportDatasourceServiceLink result = new ReportDatasourceServiceLink((ReportDatasource) this);  
    // The new child is constructed with this object as parent, listed, bound again through
    // setParent, and given this object's versioning context before the added event fires.
    if (reportDatasourceServiceLinks == null) {
      reportDatasourceServiceLinks = CollectionsFactory.newArrayList();
    }
    reportDatasourceServiceLinks.add(result);
    result.setParent((ReportDatasource) this);
    // Only this no-argument form copies the versioning context; the form that takes an existing
    // object leaves the child's context as it was.
    result.setVersioningContext(((ReportDatasource) this).getVersioningContext());
    fireObjectAdded(result);
    return result;
  }

  public ReportDatasourceServiceLink addReportDatasourceServiceLink(ReportDatasourceServiceLink result)
  {
    if (reportDatasourceServiceLinks == null) {
      reportDatasourceServiceLinks = CollectionsFactory.newArrayList();
    }

    // Re-adding an item that was removed but not yet synced takes it back out of the removed list
    // and sets its state to 3, so syncWithServer will not give it state 2.
    if (removed_reportDatasourceServiceLinks != null && removed_reportDatasourceServiceLinks.remove(result)) {
      result.setRecordState(3);
    }
    // This branch fires only for items that did not come from this object's removed list, because
    // those were just set to 3. It moves the item and its subtree from state 2 to state 1.
    if (result.getRecordState() == 2) {
      result.setRecordStateRecursively(1);
    }
    // There is no duplicate check, so adding an object that is already listed lists it twice.
    reportDatasourceServiceLinks.add(result);
    result.setParent((ReportDatasource) this);
    fireObjectAdded(result);
    return result;
  }

  /**
   * Removes the object from the list but does not remove it from persisted storage.
   */
  public void unlistReportDatasourceServiceLink(ReportDatasourceServiceLink obj)
  {
    // Does nothing when the list was never created. Otherwise the removed event fires even if obj
    // was not in the list, and obj is not tracked for deletion.
    if (reportDatasourceServiceLinks != null) {
      reportDatasourceServiceLinks.remove(obj);
      fireObjectRemoved(obj);
    }
  }

  public void removeReportDatasourceServiceLink(ReportDatasourceServiceLink obj)
  {
    // obj goes into the removed list whether or not List.remove found it, so syncWithServer will
    // later set its state to 2. The event fires after obj has been recorded.
    if (reportDatasourceServiceLinks != null) {
      reportDatasourceServiceLinks.remove(obj);
      if (removed_reportDatasourceServiceLinks == null) {
        removed_reportDatasourceServiceLinks = new ArrayList<ReportDatasourceServiceLink>();
      }
      removed_reportDatasourceServiceLinks.add(obj);
      fireObjectRemoved(obj);
    }
  }

  /**
   * Returns the list of children of type ReportDatasourceICLink.  Changes made to the returned
   * list may not be persisted so you should use the add/unlist/removeReportDatasourceICLink
   * methods to add/remove objects from this list.
   * @see #addReportDatasourceICLink()
   * @see #unlistReportDatasourceICLink(ReportDatasourceICLink obj)
   * @see #removeReportDatasourceICLink(ReportDatasourceICLink obj)
   * @see #addReportDatasourceICLink(ReportDatasourceICLink obj)
   * @see #getRemovedReportDatasourceICLinks()
   */
  public List<ReportDatasourceICLink> getReportDatasourceICLinks()
  {
    if (reportDatasourceICLinks == null) {
      reportDatasourceICLinks = CollectionsFactory.newArrayList();
    }
    return reportDatasourceICLinks;
  }

  /**
   * Used internally to get items which have been removed from this list but not yet persisted.  This call should not
   * normally be called directly.
   * @see #getReportDatasourceICLinks()
   */
  public List<ReportDatasourceICLink> getRemovedReportDatasourceICLinks()
  {
    return removed_reportDatasourceICLinks;
  }

  public ReportDatasourceICLink addReportDatasourceICLink()
  {
    // handle adding a new object
    ReportDatasourceICLink result = new ReportDatasourceICLink((ReportDatasource) this);  
    // Same lazy creation as the service-link list, so adding the first IC link also allocates the
    // list.
    if (reportDatasourceICLinks == null) {
      reportDatasourceICLinks = CollectionsFactory.newArrayList();
    }
    reportDatasourceICLinks.add(result);
    result.setParent((ReportDatasource) this);
    result.setVersioningContext(((ReportDatasource) this).getVersioningContext());
    fireObjectAdded(result);
    return result;
  }

  public ReportDatasourceICLink addReportDatasourceICLink(ReportDatasourceICLink result)
  {
    if (reportDatasourceICLinks == null) {
      reportDatasourceICLinks = CollectionsFactory.newArrayList();
    }

    // The same rule applies as for service links: an IC link taken back from the removed list gets
    // state 3 before the state-2 check.
    if (removed_reportDatasourceICLinks != null && removed_reportDatasourceICLinks.remove(result)) {
      result.setRecordState(3);
    }
    if (result.getRecordState() == 2) {
      result.setRecordStateRecursively(1);
    }
    reportDatasourceICLinks.add(result);
    result.setParent((ReportDatasource) this);
    fireObjectAdded(result);
    return result;
  }

  /**
   * Removes the object from the list but does not remove it from persisted storage.
   */
  public void unlistReportDatasourceICLink(ReportDatasourceICLink obj)
  {
    // Does nothing if the IC list was never allocated; the link is not kept for deletion.
    if (reportDatasourceICLinks != null) {
      reportDatasourceICLinks.remove(obj);
      fireObjectRemoved(obj);
    }
  }

  public void removeReportDatasourceICLink(ReportDatasourceICLink obj)
  {
    if (reportDatasourceICLinks != null) {
      // The removed list is allocated on first use and lasts until syncWithServer sets it back to
      // null.
      reportDatasourceICLinks.remove(obj);
      if (removed_reportDatasourceICLinks == null) {
        removed_reportDatasourceICLinks = new ArrayList<ReportDatasourceICLink>();
      }
      removed_reportDatasourceICLinks.add(obj);
      fireObjectRemoved(obj);
    }
  }

  /**
   * Returns the list of children of type ReportDatasourceLayoutLink.  Changes made to the returned
   * list may not be persisted so you should use the add/unlist/removeReportDatasourceLayoutLink
   * methods to add/remove objects from this list.
   * @see #addReportDatasourceLayoutLink()
   * @see #unlistReportDatasourceLayoutLink(ReportDatasourceLayoutLink obj)
   * @see #removeReportDatasourceLayoutLink(ReportDatasourceLayoutLink obj)
   * @see #addReportDatasourceLayoutLink(ReportDatasourceLayoutLink obj)
   * @see #getRemovedReportDatasourceLayoutLinks()
   */
  public List<ReportDatasourceLayoutLink> getReportDatasourceLayoutLinks()
  {
    if (reportDatasourceLayoutLinks == null) {
      reportDatasourceLayoutLinks = CollectionsFactory.newArrayList();
    }
    return reportDatasourceLayoutLinks;
  }

  /**
   * Used internally to get items which have been removed from this list but not yet persisted.  This call should not
   * normally be called directly.
   * @see #getReportDatasourceLayoutLinks()
   */
  public List<ReportDatasourceLayoutLink> getRemovedReportDatasourceLayoutLinks()
  {
    return removed_reportDatasourceLayoutLinks;
  }

  public ReportDatasourceLayoutLink addReportDatasourceLayoutLink()
  {
    // handle adding a new object
    ReportDatasourceLayoutLink result = new ReportDatasourceLayoutLink((ReportDatasource) this);  
    // The layout-link child follows the same construction and context-copy sequence as the other
    // two kinds.
    if (reportDatasourceLayoutLinks == null) {
      reportDatasourceLayoutLinks = CollectionsFactory.newArrayList();
    }
    reportDatasourceLayoutLinks.add(result);
    result.setParent((ReportDatasource) this);
    result.setVersioningContext(((ReportDatasource) this).getVersioningContext());
    fireObjectAdded(result);
    return result;
  }

  public ReportDatasourceLayoutLink addReportDatasourceLayoutLink(ReportDatasourceLayoutLink result)
  {
    if (reportDatasourceLayoutLinks == null) {
      reportDatasourceLayoutLinks = CollectionsFactory.newArrayList();
    }

    // A layout link taken back from the removed list gets state 3, which keeps it out of the
    // state-2 marking at the next sync.
    if (removed_reportDatasourceLayoutLinks != null && removed_reportDatasourceLayoutLinks.remove(result)) {
      result.setRecordState(3);
    }
    if (result.getRecordState() == 2) {
      result.setRecordStateRecursively(1);
    }
    reportDatasourceLayoutLinks.add(result);
    result.setParent((ReportDatasource) this);
    fireObjectAdded(result);
    return result;
  }

  /**
   * Removes the object from the list but does not remove it from persisted storage.
   */
  public void unlistReportDatasourceLayoutLink(ReportDatasourceLayoutLink obj)
  {
    // Unlisting fires the removed event but records nothing for syncWithServer.
    if (reportDatasourceLayoutLinks != null) {
      reportDatasourceLayoutLinks.remove(obj);
      fireObjectRemoved(obj);
    }
  }

  public void removeReportDatasourceLayoutLink(ReportDatasourceLayoutLink obj)
  {
    if (reportDatasourceLayoutLinks != null) {
      // The link is recorded for state 2 at the next sync even if it was not in the list.
      reportDatasourceLayoutLinks.remove(obj);
      if (removed_reportDatasourceLayoutLinks == null) {
        removed_reportDatasourceLayoutLinks = new ArrayList<ReportDatasourceLayoutLink>();
      }
      removed_reportDatasourceLayoutLinks.add(obj);
      fireObjectRemoved(obj);
    }
  }

  /**
   * Populates XML element with contents of this object.
   */	
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try {
      // Scalars are written as child elements in a fixed order; lastModified and
      // lastModifiedByUserId are not exported.
      element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_DATASOURCE_ID, getReportDatasourceId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_ID, getReportId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_LAYOUT_REF, getLayoutRef()));
      element.addContent(ExportImportUtil.exportToElement(TAG_SCRIPT, getScript()));

      // The name goes on the element itself as an attribute, not as a child element.
      element.setAttribute(ATTR_NAME, getName());
      element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
      element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));


      // Each child exports into its own wrapper element, grouped by kind: all service links first,
      // then IC links, then layout links.
      for (ReportDatasourceServiceLink current : getReportDatasourceServiceLinks()) {
          Element newElement = new Element(TAG_REPORT_DATASOURCE_SERVICE_LINK);
          current.export(newElement, exportImportContext);
          element.addContent(newElement);
      }
      for (ReportDatasourceICLink current : getReportDatasourceICLinks()) {
          Element newElement = new Element(TAG_REPORT_DATASOURCE_IC_LINK);
          current.export(newElement, exportImportContext);
          element.addContent(newElement);
      }
      for (ReportDatasourceLayoutLink current : getReportDatasourceLayoutLinks()) {
          Element newElement = new Element(TAG_REPORT_DATASOURCE_LAYOUT_LINK);
          current.export(newElement, exportImportContext);
          element.addContent(newElement);
      }
    }
    catch (Exception e) {
      // Any failure, checked or unchecked, is rethrown wrapped as an ExportImportException by
      // asExportImportException.
      throw ExportImportException.asExportImportException(e);
    }
  }
  
  /**
   * Overlays the contents of this object with the contents of the passed XML element.
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try {
      // The id is taken only when present, so overlaying an element without one keeps the current
      // id. reportId and versionId are not read.
      ID<POType.ReportDatasource> subPOId = ExportImportUtil.getID(POType.ReportDatasource, element, TAG_REPORT_DATASOURCE_ID);
      if (subPOId != null) {
        setReportDatasourceId(subPOId);
      }

      // layoutRef, script, name and description are always assigned, so a child missing from the
      // element replaces the current value with whatever ExportImportUtil returns for it.
      setLayoutRef(ExportImportUtil.getReference(POType.Layout, ExportImportUtil.getChildElement(element, TAG_LAYOUT_REF)));
      setScript(ExportImportUtil.getString(element, TAG_SCRIPT));

      setName(ExportImportUtil.getString(element, TAG_NAME));
      setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
      // A missing guid child gives a freshly generated GUID instead of an empty value.
      if (element.getChild(TAG_GUID) == null) {
        setGuid(GUID.generateGUID());
      }
      else {
        setGuid(ExportImportUtil.getString(element, TAG_GUID));
      }

      // Children are appended through the no-argument add methods, so each gets this object as
      // parent and its versioning context. Existing children are kept, so overlaying the same
      // element twice doubles them.
      for (Element currentElement : (List<Element>) element.getChildren(TAG_REPORT_DATASOURCE_SERVICE_LINK)) {
        ReportDatasourceServiceLink current = addReportDatasourceServiceLink();
        current.overlay(currentElement, exportImportContext);
      }
      for (Element currentElement : (List<Element>) element.getChildren(TAG_REPORT_DATASOURCE_IC_LINK)) {
        ReportDatasourceICLink current = addReportDatasourceICLink();
        current.overlay(currentElement, exportImportContext);
      }
      for (Element currentElement : (List<Element>) element.getChildren(TAG_REPORT_DATASOURCE_LAYOUT_LINK)) {
        ReportDatasourceLayoutLink current = addReportDatasourceLayoutLink();
        current.overlay(currentElement, exportImportContext);
      }
    }
    catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    // Each entry reads as name(modified flag) = value, for example "name(true) = Sales" after
    // setName("Sales") on a fresh object; the superclass text comes last.
    buf.append(PROPERTY_REPORT_DATASOURCE_ID + "(" + isPropertyModified(PROPERTY_REPORT_DATASOURCE_ID) + ") = " + reportDatasourceId);
    buf.append(", " + PROPERTY_REPORT_ID + "(" + isPropertyModified(PROPERTY_REPORT_ID) + ") = " + reportId);
    buf.append(", " + PROPERTY_LAYOUT_REF + "(" + isPropertyModified(PROPERTY_LAYOUT_REF) + ") = " + layoutRef);
    buf.append(", " + PROPERTY_SCRIPT + "(" + isPropertyModified(PROPERTY_SCRIPT) + ") = " + script);
    buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
    buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
    buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
    buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
    buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
    buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
    buf.append(", " + super.toString());
    return buf.toString();
  }

  public void toXML(Element root)
  {
    // Uses property names rather than export tags, and includes lastModified and
    // lastModifiedByUserId, which export leaves out.
    root.addContent(createElementWithContent(PROPERTY_REPORT_DATASOURCE_ID, reportDatasourceId));
    root.addContent(createElementWithContent(PROPERTY_REPORT_ID, reportId));
    root.addContent(createElementWithContent(PROPERTY_LAYOUT_REF, layoutRef));
    root.addContent(createElementWithContent(PROPERTY_SCRIPT, script));
    root.addContent(createElementWithContent(PROPERTY_NAME, name));
    root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
    root.addContent(createElementWithContent(PROPERTY_GUID, guid));
    root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
    root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
    root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
    for (ReportDatasourceServiceLink current : getReportDatasourceServiceLinks()) {
        Element newElement = new Element("reportDatasourceServiceLink");
        // Each child's element is attached to root before the child fills it; the superclass
        // content is appended after all children.
        root.addContent(newElement);
        current.toXML(newElement);
    }
    for (ReportDatasourceICLink current : getReportDatasourceICLinks()) {
        Element newElement = new Element("reportDatasourceICLink");
        root.addContent(newElement);
        current.toXML(newElement);
    }
    for (ReportDatasourceLayoutLink current : getReportDatasourceLayoutLinks()) {
        Element newElement = new Element("reportDatasourceLayoutLink");
        root.addContent(newElement);
        current.toXML(newElement);
    }
    super.toXML(root);
  }


  public AbstractPO clonePO() throws AlraNoException {
    // The copy is built with a null parent, is not given this object's reportId or
    // reportDatasourceId, and gets a new GUID. The other scalars and the versioning context are
    // assigned by reference.
    ReportDatasource cloning = new ReportDatasource(null);
    cloning.setVersioningContext(getVersioningContext());
    cloning.setLayoutRef(layoutRef);
    cloning.setScript(script);
    cloning.setName(name);
    cloning.setDescription(description);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(versionId);
    cloning.setLastModified(lastModified);
    cloning.setLastModifiedByUserId(lastModifiedByUserId);
    // Each child list on the copy is a fresh list, so the copy never shares this object's lists.
    cloning.reportDatasourceServiceLinks = CollectionsFactory.newArrayList();
    for (ReportDatasourceServiceLink current : getReportDatasourceServiceLinks()) {
      // Children are cloned through their own clonePO and linked by assigning their parent field
      // directly, which bypasses the child's setParent.
      ReportDatasourceServiceLink currentCloning = (ReportDatasourceServiceLink) current.clonePO();
      currentCloning.parent = cloning;
      cloning.reportDatasourceServiceLinks.add(currentCloning);
    }
    cloning.reportDatasourceICLinks = CollectionsFactory.newArrayList();
    for (ReportDatasourceICLink current : getReportDatasourceICLinks()) {
      ReportDatasourceICLink currentCloning = (ReportDatasourceICLink) current.clonePO();
      currentCloning.parent = cloning;
      cloning.reportDatasourceICLinks.add(currentCloning);
    }
    cloning.reportDatasourceLayoutLinks = CollectionsFactory.newArrayList();
    for (ReportDatasourceLayoutLink current : getReportDatasourceLayoutLinks()) {
      ReportDatasourceLayoutLink currentCloning = (ReportDatasourceLayoutLink) current.clonePO();
      currentCloning.parent = cloning;
      cloning.reportDatasourceLayoutLinks.add(currentCloning);
    }
    // The copy ends in record state 1, the state in which remove() only unlists instead of
    // tracking a deletion.
    cloning.setRecordState(1);
    return cloning;
  }

  /**
   * A shared stateless function that returns getParentId for any instance, for code that takes a
   * UnaryFunction.
   */
  public static final UnaryFunction<ReportDatasourceAutoGen, ID<POType.Report>, RuntimeException>
    getParentIdFunction =
    new UnaryFunction<ReportDatasourceAutoGen, ID<POType.Report>, RuntimeException>() {
      public ID<POType.Report> execute(ReportDatasourceAutoGen po) {
        return po.getParentId();
      }
    };

}
