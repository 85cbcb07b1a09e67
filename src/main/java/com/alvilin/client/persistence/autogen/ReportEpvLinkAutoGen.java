/*
 * Holds one persisted link from a report to an Epv reference, with its own ID, the owning report's
 * ID, a GUID, a version ID and last-modified data. Every property setter passes old and new values
 * to firePropertyChange, which records the property name in changedProperties; isPropertyModified
 * and toString read that set, and clearLocalModificationState empties it. The parent Report
 * supplies reportId through setParent and syncWithServer and does the actual removal in remove.
 * Property-name constants drive generic access through getPropertyValue, setPropertyValue and
 * getPropertyValidator, while export, overlay and toXML move the fields to and from JDOM elements.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportEpvLink;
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
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract base; remove and clonePO cast or construct ReportEpvLink, so the concrete subclass is
 * expected to be ReportEpvLink.
 */
public abstract class ReportEpvLinkAutoGen extends AbstractPO<POType.ReportEpvLink> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {
  
  /**
   * Property names act as keys for generic get and set, for validator lookup and for the entries
   * kept in changedProperties.
   */
  public static final String PROPERTY_REPORT_EPV_LINK_ID = "reportEpvLinkId";
  public static final String PROPERTY_REPORT_ID = "reportId";
  public static final String PROPERTY_EPV_REF = "epvRef";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /**
   * Tag names are the child element names that export writes and overlay reads; they hold the same
   * strings as the property names.
   */
  public static final String TAG_REPORT_EPV_LINK_ID = "reportEpvLinkId";
  public static final String TAG_REPORT_ID = "reportId";
  public static final String TAG_EPV_REF = "epvRef";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  
  protected ID<POType.ReportEpvLink> reportEpvLinkId;
  /**
   * Validators are transient and built lazily in getPropertyValidator, so after deserialization
   * they are null and get rebuilt on the next request.
   */
  protected transient BigDecimalPropertyValidator reportEpvLinkIdValidator;
  protected ID<POType.Report> reportId;
  protected transient BigDecimalPropertyValidator reportIdValidator;
  protected Reference<POType.Epv> epvRef;
  /**
   * Each new instance starts with a freshly generated GUID; clonePO, and overlay when the element
   * has no guid child, replace it with another new one.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;
  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
  /**
   * Package-private and set without firePropertyChange, so it is never marked modified, and it is
   * absent from getPropertyNames, export and toXML.
   */
  TWUUID versionSummaryId;
  /**
   * Stays null until the first recorded change or clearLocalModificationState; isPropertyModified
   * reads null as nothing modified.
   */
  protected Set<String>changedProperties;
  
  /**
   * May be null, as with the no-argument constructor or a clone; remove requires it to be set.
   */
  protected Report parent;
  
  public ReportEpvLinkAutoGen() {
    super();
  }

  /**
   * Goes through setParent, so reportId takes the parent's ID and reportId is already recorded as
   * modified when construction ends.
   */
  public ReportEpvLinkAutoGen(Report parent) {
    this();
    setParent(parent);
  }
  
  public Report getParent() {
    return this.parent;
  }
  
  /**
   * Passing null also clears reportId, which firePropertyChange records as a change.
   */
  public void setParent(Report parent) {
    this.parent = parent;
    setReportId(parent == null ? null : parent.getId());
  }
  
  /**
   * While a parent is attached its current ID wins even if reportId was never updated; the stored
   * reportId is used only when there is no parent.
   */
  public ID<POType.Report> getParentId() {
    return parent == null ? getReportId() : parent.getId();
  }
  
  public ID<POType.ReportEpvLink> getId() {
    return getReportEpvLinkId();
  }
  
  public void setId(ID<POType.ReportEpvLink> newValue) {
    setReportEpvLinkId(newValue);
  }
  
  public void validate(java.util.Collection<ValidationError>validationErrors) {
    super.validate(validationErrors);
  }
  
  public void setVersioningContext(VersioningContext context) {
    super.setVersioningContext(context);
  }

  public final POType getPOType() {
    return POType.ReportEpvLink;
  }

  public final TWUUID getVersionSummaryId() {
    return versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId) {
    this.versionSummaryId = versionSummaryId;
  }
  
  /**
   * Shared, stateless function that wraps getParentId so a link's parent ID can be passed wherever
   * a UnaryFunction is expected.
   */
  public static final UnaryFunction<ReportEpvLinkAutoGen, ID<POType.Report>, RuntimeException> getParentIdFunction = 
    new UnaryFunction<ReportEpvLinkAutoGen, ID<POType.Report>, RuntimeException>() {
      public ID<POType.Report> execute(ReportEpvLinkAutoGen po) {
        return po.getParentId();
      }
  };

  /**
   * Adds at most one dependency, and only when epvRef is set; location is concatenated with no
   * separator, so a location of "links/" yields "links/epvRef".
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
    PODependency dependency;

    if (epvRef != null) {
      dependency = new PODependency(sourceId, location + "epvRef", epvRef);
      dependencies.add(dependency);
    }

  }

  /**
   * Looks up the current epvRef as a map key, so a match depends on Reference equality; returns
   * true only when epvRef was replaced. The replacement goes through setEpvRef and is therefore
   * recorded as modified.
   */
  public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
    boolean rc = false;

    {
      Reference key;

      if (epvRef != null) {
        key = epvRef;
        if (dependencyUpdates.containsKey(key)) {
          setEpvRef(POType.Epv.cast(dependencyUpdates.get(key)));
          rc = true;
        }
      }

    }

    return rc;
  }

  
  /**
   * Each validator is created once per instance and reused on later calls; epvRef and versionId
   * have no validator here and fall through to the superclass, as does any unknown name.
   */
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    if (propertyName.equals(PROPERTY_REPORT_EPV_LINK_ID)) {
      if (this.reportEpvLinkIdValidator == null) {
        this.reportEpvLinkIdValidator = new BigDecimalPropertyValidator();
        this.reportEpvLinkIdValidator.setPropertyName(propertyName);
        this.reportEpvLinkIdValidator.setModelObject(this);
      }
      return reportEpvLinkIdValidator;
    }
    if (propertyName.equals(PROPERTY_REPORT_ID)) {
      if (this.reportIdValidator == null) {
        this.reportIdValidator = new BigDecimalPropertyValidator();
        this.reportIdValidator.setPropertyName(propertyName);
        this.reportIdValidator.setModelObject(this);
      }
      return reportIdValidator;
    }
    if (propertyName.equals(PROPERTY_GUID)) {
      if (this.guidValidator == null) {
        this.guidValidator = new StringPropertyValidator();
        this.guidValidator.setPropertyName(propertyName);
        this.guidValidator.setModelObject(this);
        // GUID values are checked against a maximum length of 128.
        this.guidValidator.setLength(128);
      }
      return guidValidator;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      if (this.lastModifiedValidator == null) {
        this.lastModifiedValidator = new DatePropertyValidator();
        this.lastModifiedValidator.setPropertyName(propertyName);
        this.lastModifiedValidator.setModelObject(this);
      }
      return lastModifiedValidator;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      if (this.lastModifiedByUserIdValidator == null) {
        this.lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        this.lastModifiedByUserIdValidator.setPropertyName(propertyName);
        this.lastModifiedByUserIdValidator.setModelObject(this);
      }
      return lastModifiedByUserIdValidator;
    }
    return super.getPropertyValidator(propertyName);
  }

  /**
   * Appends this class's seven names to the collection the superclass returns, so the result holds
   * both sets of names.
   */
  public Collection<String> getPropertyNames() {
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_REPORT_EPV_LINK_ID);
    result.add(PROPERTY_REPORT_ID);
    result.add(PROPERTY_EPV_REF);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }
  
  /**
   * Returns the raw field rather than calling the getter; names not handled here are delegated to
   * the superclass.
   */
  public Object getPropertyValue(String propertyName) {
    if (propertyName.equals(PROPERTY_REPORT_EPV_LINK_ID)) {
      return reportEpvLinkId;
    }
    else if (propertyName.equals(PROPERTY_REPORT_ID)) {
      return reportId;
    }
    else if (propertyName.equals(PROPERTY_EPV_REF)) {
      return epvRef;
    }
    else if (propertyName.equals(PROPERTY_GUID)) {
      return guid;
    }
    else if (propertyName.equals(PROPERTY_VERSION_ID)) {
      return versionId;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      return lastModified;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      return lastModifiedByUserId;
    }
    return super.getPropertyValue(propertyName);
  }
  
  /**
   * Returns true for the seven names handled here. A value of the wrong class fails with
   * ClassCastException at the cast, but the type arguments of ID and Reference are erased and go
   * unchecked.
   */
  @SuppressWarnings("unchecked")
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    if (propertyName.equals(PROPERTY_REPORT_EPV_LINK_ID)) {
      setReportEpvLinkId((ID<POType.ReportEpvLink>)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_REPORT_ID)) {
      setReportId((ID<POType.Report>)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_EPV_REF)) {
      setEpvRef((Reference<POType.Epv>)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_GUID)) {
      setGuid((String)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_VERSION_ID)) {
      setVersionId((TWUUID)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      setLastModified((Timestamp)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      setLastModifiedByUserId((ID<POType.User>)propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }
  
  /**
   * Installs a fresh empty set rather than null, so every property reads as unmodified until its
   * next change.
   */
  public void clearLocalModificationState() {
    super.clearLocalModificationState();
    changedProperties = CollectionsFactory.newHashSet();
  }
  
  /**
   * Any null on either side counts as a change. Setting guid to null while it is already null
   * still marks it, but setting an equal non-null Timestamp does not.
   */
  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    super.firePropertyChange(propName, oldValue, newValue);
    if(oldValue == null || newValue == null || !oldValue.equals(newValue)) {
      setPropertyModified(propName, true);
    }
  }
  
  /**
   * Creates the set lazily because changes can fire before clearLocalModificationState has run,
   * for example when the parent constructor calls setParent.
   */
  protected void setPropertyModified(String property, boolean modified) {
    if(this.changedProperties == null)
      this.changedProperties =  CollectionsFactory.newHashSet();
    if(modified) {
      this.changedProperties.add(property);
    } else {
      this.changedProperties.remove(property);
    }
  }
  
  public boolean isPropertyModified(String property) {
    return changedProperties != null && changedProperties.contains(property);
  }
  
  public void setRecordStateRecursively(int newState) {
    super.setRecordStateRecursively(newState);
  }

  /**
   * Requires a non-null parent; state 2 is set before the parent call so the parent sees the link
   * already marked removed.
   */
  public void remove() {
    // a new record (state 1) is only unlisted; otherwise mark it removed (state 2) and let the parent remove it
    if (this.getRecordState() == 1) {
      this.parent.unlistReportEpvLink((ReportEpvLink)this);
    } else {
      this.setRecordState(2);
      this.parent.removeReportEpvLink((ReportEpvLink)this);
    }
  }
  
  /**
   * Runs the superclass sync first and then re-applies the parent's ID, which may differ from the
   * stored reportId. Without a parent, reportId and the record state stay as the superclass left
   * them.
   */
  public void syncWithServer(Map updates) {
    super.syncWithServer(updates);
    if (this.parent != null) {
      // take the parent ID from the parent and reset the record state
      setReportId(this.parent.getId());
      setRecordState(0);
    }
  }

//Methods for each property.
  public ID<POType.ReportEpvLink> getReportEpvLinkId() {
    return reportEpvLinkId;
  }

  /**
   * Each setter stores the new value before firing, and passes the old value so firePropertyChange
   * can decide whether the property is marked modified.
   */
  public void setReportEpvLinkId(ID<POType.ReportEpvLink> newValue) {
    ID<POType.ReportEpvLink> oldValue = this.reportEpvLinkId;
    this.reportEpvLinkId = newValue;
    firePropertyChange(PROPERTY_REPORT_EPV_LINK_ID, oldValue, newValue);
  }

  public ID<POType.Report> getReportId() {
    return reportId;
  }

  public void setReportId(ID<POType.Report> newValue) {
    ID<POType.Report> oldValue = this.reportId;
    this.reportId = newValue;
    firePropertyChange(PROPERTY_REPORT_ID, oldValue, newValue);
  }

  public Reference<POType.Epv> getEpvRef() {
    return epvRef;
  }

  public void setEpvRef(Reference<POType.Epv> newValue) {
    Reference<POType.Epv> oldValue = this.epvRef;
    this.epvRef = newValue;
    firePropertyChange(PROPERTY_EPV_REF, oldValue, newValue);
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String newValue) {
    String oldValue = this.guid;
    this.guid = newValue;
    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
  }

  public TWUUID getVersionId() {
    return versionId;
  }

  public void setVersionId(TWUUID newValue) {
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }

  public Timestamp getLastModified() {
    return lastModified;
  }

  public void setLastModified(Timestamp newValue) {
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }

  public ID<POType.User> getLastModifiedByUserId() {
    return lastModifiedByUserId;
  }

  public void setLastModifiedByUserId(ID<POType.User> newValue) {
    ID<POType.User> oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }

  /**
   * Writes five of the seven properties: lastModified and lastModifiedByUserId are not exported.
   * Any failure is rethrown as an ExportImportException.
   */
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_EPV_LINK_ID, getReportEpvLinkId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_ID, getReportId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_EPV_REF, getEpvRef()));
      element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
    } catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Does not read reportId or versionId; reportId comes from the parent instead. epvRef is always
   * set from the epvRef child, and a missing guid child produces a new GUID rather than keeping
   * the current one.
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      // the ID is only overlaid when the element supplies one
      ID<POType.ReportEpvLink> subPOId = ExportImportUtil.getID(POType.ReportEpvLink, element, TAG_REPORT_EPV_LINK_ID);
      if(subPOId != null) { 
        setReportEpvLinkId(subPOId);
      }
      setEpvRef(ExportImportUtil.getReference(POType.Epv, ExportImportUtil.getChildElement(element, TAG_EPV_REF)));
      if (element.getChild(TAG_GUID) == null) {
        setGuid(GUID.generateGUID());
      } else {
        setGuid(ExportImportUtil.getString(element, TAG_GUID));
      }
    } catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Each entry reads name(modified) = value, so a changed GUID prints as guid(true) = followed by
   * the value, and the superclass text comes last.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append(PROPERTY_REPORT_EPV_LINK_ID + "(" + isPropertyModified(PROPERTY_REPORT_EPV_LINK_ID) + ") = " + reportEpvLinkId);
    buf.append(", " + PROPERTY_REPORT_ID + "(" + isPropertyModified(PROPERTY_REPORT_ID) + ") = " + reportId);
    buf.append(", " + PROPERTY_EPV_REF + "(" + isPropertyModified(PROPERTY_EPV_REF) + ") = " + epvRef);
    buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
    buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
    buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
    buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
    buf.append(", " + super.toString());
    return buf.toString();
  }
  
  /**
   * Unlike export, this writes all seven properties, using property names as element names, before
   * the superclass adds its own content.
   */
  public void toXML(Element root) {
    root.addContent(createElementWithContent(PROPERTY_REPORT_EPV_LINK_ID, reportEpvLinkId));
    root.addContent(createElementWithContent(PROPERTY_REPORT_ID, reportId));
    root.addContent(createElementWithContent(PROPERTY_EPV_REF, epvRef));
    root.addContent(createElementWithContent(PROPERTY_GUID, guid));
    root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
    root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
    root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
    
    super.toXML(root);
  }
  
  /**
   * The clone has no parent, no ID and no reportId, and gets a new GUID. It copies epvRef, the
   * version ID and the last-modified data, and each copy goes through a setter, so those
   * properties start out marked modified.
   */
  public AbstractPO clonePO() throws AlraNoException {
    ReportEpvLink cloning = new ReportEpvLink(null);
    cloning.setVersioningContext(getVersioningContext());
    cloning.setEpvRef(this.epvRef);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(this.versionId);
    cloning.setLastModified(this.lastModified);
    cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
    // State 1 is the one that remove treats as a new record, which is only unlisted from its
    // parent.
    cloning.setRecordState(1);

    return cloning;
  }

}
