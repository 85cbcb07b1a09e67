/*
 * Models one link between a report datasource and a TWProcess reference, with change tracking,
 * access to properties by name, and transfer to and from XML. Each setter stores its value and
 * then calls firePropertyChange, which records the property name in changedProperties unless the
 * old and new values are equal and non-null; clearLocalModificationState empties that set. A
 * parent ReportDatasource, when attached, supplies the datasource id, and remove hands the link
 * back to it. Access by name dispatches on the PROPERTY_ strings and passes unknown names to
 * AbstractPO, while export, overlay and toXML work with child elements named by the TAG_ strings.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceServiceLink;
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

public abstract class ReportDatasourceServiceLinkAutoGen
    extends AbstractPO<POType.ReportDatasourceServiceLink>
    implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
  // PROPERTY definitions
  public static final String PROPERTY_REPORT_DATASOURCE_SRV_LINK_ID = "reportDatasourceServiceLinkId";
  /**
   * Each PROPERTY_ string is the key matched with equals in getPropertyValidator, getPropertyValue
   * and setPropertyValue, and it is also the entry that firePropertyChange records in
   * changedProperties.
   */
  public static final String PROPERTY_REPORT_DATASOURCE_ID = "reportDatasourceId";
  public static final String PROPERTY_POS = "pos";
  public static final String PROPERTY_SERVICE_REF = "serviceRef";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  // XML TAG definitions
  public static final String TAG_REPORT_DATASOURCE_SRV_LINK_ID = "reportDatasourceServiceLinkId";
  /**
   * The TAG_ strings repeat the property strings but name XML child elements; export writes the
   * first six, while toXML writes all eight.
   */
  public static final String TAG_REPORT_DATASOURCE_ID = "reportDatasourceId";
  public static final String TAG_POS = "pos";
  public static final String TAG_SERVICE_REF = "serviceRef";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  // Stored attributes
  protected ID<POType.ReportDatasourceServiceLink> reportDatasourceServiceLinkId;

  /**
   * Validators are transient and built lazily by getPropertyValidator, so after deserialization
   * they are null and are rebuilt on the next request.
   */
  protected transient BigDecimalPropertyValidator reportDatasourceServiceLinkIdValidator;
  protected ID<POType.ReportDatasource> reportDatasourceId;

  protected transient BigDecimalPropertyValidator reportDatasourceIdValidator;
  protected BigDecimal pos;

  protected transient BigDecimalPropertyValidator posValidator;
  protected Reference<POType.TWProcess> serviceRef;
  /**
   * The initializer runs for every instance, including one made by the no-argument constructor, so
   * a new link has a guid before any setter runs; because it bypasses setGuid, guid is not marked
   * modified.
   */
  protected String guid = GUID.generateGUID();

  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;

  protected Timestamp lastModified;

  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;

  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

  /**
   * Package-private and outside the property scheme: getPropertyNames does not list it, it cannot
   * be reached by name, export, toXML and toString do not write it, and its setter fires no
   * change.
   */
  TWUUID versionSummaryId;

  // To identify changed attributes
  protected Set<String> changedProperties;

  // Parent PO that has a 1:n relationship with this PO
  protected ReportDatasource parent;

  /**
   * Adapter that lets code taking a UnaryFunction read a link's datasource id; for a detached link
   * it yields the stored reportDatasourceId.
   */
  public static final UnaryFunction<ReportDatasourceServiceLinkAutoGen, ID<POType.ReportDatasource>, RuntimeException>
    getParentIdFunction =
    new UnaryFunction<ReportDatasourceServiceLinkAutoGen, ID<POType.ReportDatasource>, RuntimeException>()
    {
      public ID<POType.ReportDatasource> execute(ReportDatasourceServiceLinkAutoGen po)
      {
        return (po.getParentId());
      }
    };

  // Default constructor.
  public ReportDatasourceServiceLinkAutoGen()
  {
  }

  /**
   * Calls setParent after default construction, so reportDatasourceId goes through its setter;
   * since the previous value is null, the property is always recorded as modified.
   */
  public ReportDatasourceServiceLinkAutoGen(ReportDatasource parent)
  {
    this();
    setParent(parent);
  }

  public ReportDatasource getParent()
  {
    return parent;
  }

  /**
   * Keeps reportDatasourceId in step with the parent: attaching copies parent.getId(), and passing
   * null clears the id; both paths go through the setter, so the change is tracked.
   */
  public void setParent(ReportDatasource parent)
  {
    this.parent = parent;
    setReportDatasourceId(parent == null ? null : parent.getId());
  }

  /**
   * Prefers the live parent's id, which can differ from the stored copy until setParent or
   * syncWithServer copies it again, and falls back to the stored reportDatasourceId when no parent
   * is attached.
   */
  public ID<POType.ReportDatasource> getParentId()
  {
    return ( (parent == null) ? getReportDatasourceId() : parent.getId());
  }

  /**
   * The link's identity is its reportDatasourceServiceLinkId; setId writes that same field through
   * its tracked setter.
   */
  public ID<POType.ReportDatasourceServiceLink> getId()
  {
    return getReportDatasourceServiceLinkId();
  }

  public void setId(ID<POType.ReportDatasourceServiceLink> newValue)
  {
    setReportDatasourceServiceLinkId(newValue);
  }

  public void validate(Collection<ValidationError> validationErrors)
  {
    super.validate(validationErrors);
  }

  public void setVersioningContext(VersioningContext newContext)
  {
    super.setVersioningContext(newContext);
  }

  /**
   * Final, so subclasses cannot report a type other than the one fixed by the generic parameter.
   */
  public final POType getPOType()
  {
    return POType.ReportDatasourceServiceLink;
  }

  // Methods for ReportDatasourceServiceLink related information
  public final TWUUID getVersionSummaryId()
  {
    return versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId)
  {
    this.versionSummaryId = versionSummaryId;
  }

  /**
   * Records the dependency on the referenced service, if any.
   * 
   * @param sourceId  Id of the PO that contains this PO
   * @param location  Prefix for the location of the dependency
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
  {
    // Without a reference no dependency is added. Example: with location "ds/links/0/" the
    // recorded location is "ds/links/0/serviceRef", since the suffix is appended with no
    // separator.
    if (this.serviceRef != null)
    {
      PODependency dependency = new PODependency(sourceId, location + "serviceRef",
          this.serviceRef);
      dependencies.add(dependency);
    }
  }

  /**
   * Replaces the service reference if it has a new target in the given map.
   * 
   * @param dependencyUpdates  Mapping from old references to new references.
   * @return Whether the service reference was replaced.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
  {
    boolean updated = false;

    if (this.serviceRef != null)
    {
      Reference key = this.serviceRef;
      // Uses containsKey rather than a null check on get, so an entry whose value is null still
      // counts as present and is passed to the cast. Example: if serviceRef is R1 and the map
      // holds R1 to R2, serviceRef becomes R2, the change is tracked and true is returned; with no
      // entry for R1 nothing changes and false is returned.
      if (dependencyUpdates.containsKey(key))
      {
          this.setServiceRef(POType.TWProcess.cast(dependencyUpdates.get(key)));
        updated = true;
      }
    }

    return updated;
  }

  // The following methods are related to property manipulation
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    // propertyName must be non-null, since equals is called on it. Each validator is created on
    // first request, bound to this object and cached in its transient field, so repeated calls
    // return the same instance; serviceRef and versionId have no validator here and fall through
    // to the superclass.
    if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_SRV_LINK_ID))
    {
      if (reportDatasourceServiceLinkIdValidator == null)
      {
        reportDatasourceServiceLinkIdValidator = new BigDecimalPropertyValidator();
        reportDatasourceServiceLinkIdValidator.setPropertyName(propertyName);
        reportDatasourceServiceLinkIdValidator.setModelObject(this);
      }
      return reportDatasourceServiceLinkIdValidator;
    }
    else if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID))
    {
      if (reportDatasourceIdValidator == null)
      {
        reportDatasourceIdValidator = new BigDecimalPropertyValidator();
        reportDatasourceIdValidator.setPropertyName(propertyName);
        reportDatasourceIdValidator.setModelObject(this);
      }
      return reportDatasourceIdValidator;
    }
    else if (propertyName.equals(PROPERTY_POS))
    {
      if (posValidator == null)
      {
        posValidator = new BigDecimalPropertyValidator();
        posValidator.setPropertyName(propertyName);
        posValidator.setModelObject(this);
      }
      return posValidator;
    }
    else if (propertyName.equals(PROPERTY_GUID))
    {
      if (guidValidator == null)
      {
        guidValidator = new StringPropertyValidator();
        guidValidator.setPropertyName(propertyName);
        guidValidator.setModelObject(this);
        // Of the validators built here, only the guid validator sets a length limit, 128.
        guidValidator.setLength(128);
      }
      return guidValidator;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      if (lastModifiedValidator == null)
      {
        lastModifiedValidator = new DatePropertyValidator();
        lastModifiedValidator.setPropertyName(propertyName);
        lastModifiedValidator.setModelObject(this);
      }
      return lastModifiedValidator;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      if (lastModifiedByUserIdValidator == null)
      {
        lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        lastModifiedByUserIdValidator.setPropertyName(propertyName);
        lastModifiedByUserIdValidator.setModelObject(this);
      }
      return lastModifiedByUserIdValidator;
    }
    else
    {
      return super.getPropertyValidator(propertyName);
    }
  }

  public Collection<String> getPropertyNames()
  {
    // Adds the eight names here to the collection returned by super and returns that same
    // collection.
    Collection<String> result = super.getPropertyNames();

    result.add(PROPERTY_REPORT_DATASOURCE_SRV_LINK_ID);
    result.add(PROPERTY_REPORT_DATASOURCE_ID);
    result.add(PROPERTY_POS);
    result.add(PROPERTY_SERVICE_REF);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);

    return result;
  }

  public Object getPropertyValue(String propertyName)
  {
    // Returns the raw fields rather than getter results, so overriding a getter does not change
    // what access by name sees.
    if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_SRV_LINK_ID))
    {
      return this.reportDatasourceServiceLinkId;
    }
    else if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID))
    {
      return this.reportDatasourceId;
    }
    else if (propertyName.equals(PROPERTY_POS))
    {
      return this.pos;
    }
    else if (propertyName.equals(PROPERTY_SERVICE_REF))
    {
      return this.serviceRef;
    }
    else if (propertyName.equals(PROPERTY_GUID))
    {
      return this.guid;
    }
    else if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      return this.versionId;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      return this.lastModified;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      return this.lastModifiedByUserId;
    }
    else
    {
      return super.getPropertyValue(propertyName);
    }
  }

  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    // Each branch casts without a check on generic arguments: a value of the wrong class throws
    // ClassCastException, but the generic arguments of ID and Reference are erased and not
    // checked. Values go through the setters, so writes by name are tracked like direct calls;
    // true means the name was handled here.
    if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_SRV_LINK_ID))
    {
      setReportDatasourceServiceLinkId((ID<POType.ReportDatasourceServiceLink>) propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID))
    {
      setReportDatasourceId((ID<POType.ReportDatasource>) propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_POS))
    {
      setPos((BigDecimal) propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_SERVICE_REF))
    {
      setServiceRef((Reference<POType.TWProcess>) propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_GUID))
    {
      setGuid((String) propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      setVersionId((TWUUID) propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      setLastModified((Timestamp) propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      setLastModifiedByUserId((ID<POType.User>) propertyValue);
      return true;
    }
    else
    {
      return super.setPropertyValue(propertyName, propertyValue);
    }
  }

  public void clearLocalModificationState()
  {
    super.clearLocalModificationState();
    // Replaces the set instead of clearing it, so afterwards isPropertyModified returns false for
    // every name until the next setter call.
    changedProperties = CollectionsFactory.newHashSet();
  }

  protected void firePropertyChange(String propName, Object oldValue, Object newValue)
  {
    // The superclass is notified on every call, whether the values are equal or not; only the
    // local modified flag can be skipped.
    super.firePropertyChange(propName, oldValue, newValue);

    // Only equal non-null values count as unchanged; setting null over null, or null over a value,
    // is marked. BigDecimal.equals also compares scale, so setPos(1.00) over 1.0 is marked
    // modified.
    if ( (oldValue != null) && (newValue != null) && oldValue.equals(newValue))
    {
      return;
    }

    setPropertyModified(propName, true);
  }

  protected void setPropertyModified(String property, boolean modified)
  {
    // The set is created lazily, so a link that was never changed or cleared has no set at all.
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
      // Passing false drops the name, so a single property can be unmarked; removing a name that
      // is absent does nothing.
      changedProperties.remove(property);
    }
  }

  public boolean isPropertyModified(String property)
  {
    // A null set means nothing has been recorded, so false is returned instead of failing.
    return ( (this.changedProperties != null) &&
             this.changedProperties.contains(property));
  }

  public void setRecordStateRecursively(int newState)
  {
    super.setRecordStateRecursively(newState);
  }

  public void remove()
  {
    // Needs a non-null parent in both branches. A link in state 1 is simply taken off the parent's
    // list; any other state is first set to 2, before the link is passed to
    // removeReportDatasourceServiceLink, so the parent receives it already in that state.
    if (getRecordState() == 1)
    {
      // NEW - remove from list
      parent.unlistReportDatasourceServiceLink((ReportDatasourceServiceLink) this);
    }
    else
    {
      // EXISTING - set to TO_BE_DELETED
      setRecordState(2);
      parent.removeReportDatasourceServiceLink((ReportDatasourceServiceLink) this);
    }
  }

  public void syncWithServer(Map updates)
  {
    // After the superclass applies the updates, an attached link copies the parent's current id
    // again, so the stored id matches what getParentId reports, and it is set to state 0; a
    // detached link keeps its stored id and its state.
    super.syncWithServer(updates);

    if (parent != null)
    {
      setReportDatasourceId(parent.getId());
      // EXISTING
      setRecordState(0);
    }
  }

  public ID<POType.ReportDatasourceServiceLink> getReportDatasourceServiceLinkId()
  {
    return reportDatasourceServiceLinkId;
  }

  public void setReportDatasourceServiceLinkId(ID<POType.ReportDatasourceServiceLink> newValue)
  {
    // Every setter in this class follows this shape: capture the old value, store the new one,
    // then fire the change, so the modified check sees both values.
    ID<POType.ReportDatasourceServiceLink> oldValue = this.reportDatasourceServiceLinkId;
    this.reportDatasourceServiceLinkId = newValue;
    firePropertyChange(PROPERTY_REPORT_DATASOURCE_SRV_LINK_ID, oldValue, newValue);
  }

  public ID<POType.ReportDatasource> getReportDatasourceId()
  {
    return reportDatasourceId;
  }

  public void setReportDatasourceId(ID<POType.ReportDatasource> newValue)
  {
    ID<POType.ReportDatasource> oldValue = this.reportDatasourceId;
    this.reportDatasourceId = newValue;
    firePropertyChange(PROPERTY_REPORT_DATASOURCE_ID, oldValue, newValue);
  }

  public BigDecimal getPos()
  {
    return pos;
  }

  public void setPos(BigDecimal newValue)
  {
    BigDecimal oldValue = this.pos;
    this.pos = newValue;
    firePropertyChange(PROPERTY_POS, oldValue, newValue);
  }

  public Reference<POType.TWProcess> getServiceRef()
  {
    return serviceRef;
  }

  public void setServiceRef(Reference<POType.TWProcess> newValue)
  {
    Reference<POType.TWProcess> oldValue = this.serviceRef;
    this.serviceRef = newValue;
    firePropertyChange(PROPERTY_SERVICE_REF, oldValue, newValue);
  }

  public String getGuid()
  {
    return guid;
  }

  public void setGuid(String newValue)
  {
    String oldValue = this.guid;
    this.guid = newValue;
    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
  }

  public TWUUID getVersionId()
  {
    return versionId;
  }

  public void setVersionId(TWUUID newValue)
  {
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }

  public Timestamp getLastModified()
  {
    return lastModified;
  }

  public void setLastModified(Timestamp newValue)
  {
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }

  public ID<POType.User> getLastModifiedByUserId()
  {
    return lastModifiedByUserId;
  }

  public void setLastModifiedByUserId(ID<POType.User> newValue)
  {
    ID<POType.User> oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }

  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      // Writes six child elements; lastModified and lastModifiedByUserId are not exported,
      // although toXML writes them. Any exception raised while building the elements is rethrown
      // as an ExportImportException.
      element.addContent(
        ExportImportUtil.exportToElement(TAG_REPORT_DATASOURCE_SRV_LINK_ID, getReportDatasourceServiceLinkId()));
      element.addContent(
        ExportImportUtil.exportToElement(TAG_REPORT_DATASOURCE_ID, getReportDatasourceId()));
      element.addContent(
        ExportImportUtil.exportToElement(TAG_POS, getPos()));
      element.addContent(
        ExportImportUtil.exportToElement(TAG_SERVICE_REF, getServiceRef()));
      element.addContent(
        ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
      element.addContent(
        ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }

  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      // The id is taken only when the element carries one, so overlaying an element without an id
      // keeps the current id. reportDatasourceId, versionId and the two last-modified fields are
      // never read here and keep their current values.
      ID<POType.ReportDatasourceServiceLink> subPOId = ExportImportUtil.getID(POType.ReportDatasourceServiceLink, element, TAG_REPORT_DATASOURCE_SRV_LINK_ID);
      if (subPOId != null)
      {
        setReportDatasourceServiceLinkId(subPOId);
      }

      // pos and serviceRef are set unconditionally, so whatever ExportImportUtil returns for a
      // missing tag replaces the current value.
      setPos(ExportImportUtil.getBigDecimal(element, TAG_POS));
      setServiceRef(ExportImportUtil.getReference(POType.TWProcess, ExportImportUtil.getChildElement(element, TAG_SERVICE_REF)));


      // Generate a fresh guid when the imported element carries none
      if (element.getChild(TAG_GUID) == null)
      {
        setGuid(GUID.generateGUID());
      }
      else
      {
        setGuid(ExportImportUtil.getString(element, TAG_GUID));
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

    // Each entry reads name(modified) = value; for example, after setPos(new BigDecimal("3")) on a
    // new link it shows pos(true) = 3. The superclass's text is appended last.
    buf.append(PROPERTY_REPORT_DATASOURCE_SRV_LINK_ID + "(" + isPropertyModified(PROPERTY_REPORT_DATASOURCE_SRV_LINK_ID) + ") = " + this.reportDatasourceServiceLinkId);
    buf.append(", " + PROPERTY_REPORT_DATASOURCE_ID + "(" + isPropertyModified(PROPERTY_REPORT_DATASOURCE_ID) + ") = " + this.reportDatasourceId);
    buf.append(", " + PROPERTY_POS + "(" + isPropertyModified(PROPERTY_POS) + ") = " + this.pos);
    buf.append(", " + PROPERTY_SERVICE_REF + "(" + isPropertyModified(PROPERTY_SERVICE_REF) + ") = " + this.serviceRef);
    buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + this.guid);
    buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + this.versionId);
    buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + this.lastModified);
    buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + this.lastModifiedByUserId);
    buf.append(", " + super.toString());

    return buf.toString();
  }

  // Xml <-> Java properties
  public void toXML(Element root)
  {
    // Unlike export, this writes all eight fields, taken directly from the fields, before the
    // superclass adds its own elements.
    root.addContent(createElementWithContent(TAG_REPORT_DATASOURCE_SRV_LINK_ID, this.reportDatasourceServiceLinkId));
    root.addContent(createElementWithContent(TAG_REPORT_DATASOURCE_ID, this.reportDatasourceId));
    root.addContent(createElementWithContent(TAG_POS, this.pos));
    root.addContent(createElementWithContent(TAG_SERVICE_REF, this.serviceRef));
    root.addContent(createElementWithContent(TAG_GUID, this.guid));
    root.addContent(createElementWithContent(TAG_VERSION_ID, this.versionId));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED, this.lastModified));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, this.lastModifiedByUserId));

    super.toXML(root);
  }

  public AbstractPO clonePO() throws AlraNoException
  {
    // The clone is built with a null parent, so its reportDatasourceId starts null, and remove
    // needs a parent to be attached first.
    ReportDatasourceServiceLink cloning = new ReportDatasourceServiceLink(null);
    cloning.setVersioningContext(this.getVersioningContext());

    // The ids are not copied; the clone gets a new guid
    cloning.setPos(this.pos);
    // Values go through the setters, so each copied property is marked modified on the clone even
    // when the value is null; serviceRef and versionId are the same objects as on the original.
    cloning.setServiceRef(this.serviceRef);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(this.versionId);
    cloning.setLastModified(this.lastModified);
    cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
    // NEW
    cloning.setRecordState(1);

    // The clone is left in state 1, the state in which remove only unlists it from the parent.
    return cloning;
  }
}
