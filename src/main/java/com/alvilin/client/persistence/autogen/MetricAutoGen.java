/*
 * Abstract persistent object for a metric: it holds the metric's fields and exposes each through a
 * typed getter and setter and through string-keyed generic access, validation and listing. Every
 * setter saves the old value, stores the new one and calls firePropertyChange, which notifies
 * listeners and records the property name in a shared changed-properties set;
 * clearLocalModificationState empties that set. The only external dependency is the rollup metric
 * reference, which dependency discovery reports and a remapping table can replace. The fields are
 * written to and read from JDOM elements by export/overlay, which cover a subset, and toXML, which
 * covers all eleven; clonePO copies the fields into a new Metric with a fresh GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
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
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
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

public abstract class MetricAutoGen extends AbstractLibraryPO<POType.Metric> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
  /**
   * Property names are the keys for generic access, validation and modification tracking. The TAG_
   * constants below reuse most of them as XML tag names, so renaming one of these strings also
   * renames its XML tag.
   */
  public static final String PROPERTY_METRIC_ID = "metricId";
  public static final String PROPERTY_ROLLUP_METRIC_REF = "rollupMetricRef";
  public static final String PROPERTY_ROLLUP_MULTIPLIER = "rollupMultiplier";
  public static final String PROPERTY_UNIT = "unit";
  public static final String PROPERTY_XML_DATA = "xmlData";
  public static final String PROPERTY_NAME = "name";
  public static final String PROPERTY_DESCRIPTION = "description";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  public static final String TAG_METRIC_ID = PROPERTY_METRIC_ID;
  public static final String TAG_ROLLUP_METRIC_REF = PROPERTY_ROLLUP_METRIC_REF;
  public static final String TAG_ROLLUP_MULTIPLIER = PROPERTY_ROLLUP_MULTIPLIER;
  public static final String TAG_UNIT = PROPERTY_UNIT;
  public static final String TAG_XML_DATA = PROPERTY_XML_DATA;
  /**
   * ATTR_NAME is the attribute that export and overlay use for the name, while toXML writes the
   * name as a child element under TAG_NAME.
   */
  public static final String ATTR_NAME = "name";
  public static final String TAG_NAME = "name";
  public static final String TAG_DESCRIPTION = PROPERTY_DESCRIPTION;
  public static final String TAG_GUID = PROPERTY_GUID;
  public static final String TAG_VERSION_ID = PROPERTY_VERSION_ID;
  public static final String TAG_LAST_MODIFIED = PROPERTY_LAST_MODIFIED;
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = PROPERTY_LAST_MODIFIED_BY_USER_ID;

  protected ID<POType.Metric> metricId;
  protected Reference<POType.Metric> rollupMetricRef;
  protected BigDecimal rollupMultiplier;
  /**
   * The validator fields are transient and start null; getPropertyValidator creates each on first
   * request, so after deserialization they are rebuilt when next asked for.
   */
  protected transient BigDecimalPropertyValidator rollupMultiplierValidator;
  protected Integer unit;
  protected transient IntegerPropertyValidator unitValidator;
  protected String xmlData;
  protected transient StringPropertyValidator xmlDataValidator;
  protected String name;
  protected transient StringPropertyValidator nameValidator;
  protected String description;
  protected transient StringPropertyValidator descriptionValidator;
  /**
   * Each new instance gets a freshly generated GUID at construction; clonePO likewise gives its
   * copy a new one instead of copying this one.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;
  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
  /**
   * Not a named property: it is absent from getPropertyNames, generic access, toString and toXML,
   * and changing it fires no event.
   */
  TWUUID versionSummaryId;

  /**
   * Stays null until the first fired change or the first clearLocalModificationState;
   * isPropertyModified treats null as "nothing modified".
   */
  protected Set<String> changedProperties;

  @Override
  public ID<POType.Metric> getId()
  {
    // The generic id is the metric id, so setId goes through setMetricId and fires a metricId
    // change.
    return getMetricId();
  }

  public void setId(ID<POType.Metric> newValue)
  {
    setMetricId(newValue);
  }

  @Override
  public void validate(Collection<ValidationError> validationErrors)
  {
    super.validate(validationErrors);
  }

  @Override
  public void setVersioningContext(VersioningContext context)
  {
    super.setVersioningContext(context);
  }

  /**
   * Uses the metric id as the source and an empty location, so a reported dependency's location is
   * exactly "rollupMetricRef".
   */
  public List<PODependency> getExternalDependencies()
  {
    List<PODependency> ret = CollectionsFactory.newArrayList();
    internalFindDependencies(metricId, "", ret);
    return ret;
  }
  
  public final POType getPOType()
  {
    return POType.Metric;
  }

  public final TWUUID getVersionSummaryId()
  {
    return versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId)
  {
    this.versionSummaryId = versionSummaryId;
  }

  /**
   * Adds at most one dependency, and only when a rollup reference is set. The location is a plain
   * prefix, so a location of "parent." yields "parent.rollupMetricRef".
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
  {
    if (rollupMetricRef != null)
    {
      PODependency dependency = new PODependency(sourceId, location + "rollupMetricRef", rollupMetricRef);
      dependencies.add(dependency);
    }
  }
  
  /**
   * Looks up the current rollup reference as a map key, so a match depends on Reference equality.
   * The reference is replaced through its setter, which fires a change, and the method returns
   * true only then. A null reference or an absent key leaves the object untouched and returns
   * false.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
  {
    boolean rc = false;
    if (rollupMetricRef != null)
    {
      Reference key = rollupMetricRef;
      if (dependencyUpdates.containsKey(key))
      {
        setRollupMetricRef(POType.Metric.cast(dependencyUpdates.get(key)));
        rc = true;
      }
    }
    return rc;
  }

  /**
   * Each branch builds its validator once, binds it to this object and the property name, and
   * returns the cached instance afterwards. The length limits are 64 for name, 4000 for
   * description and 128 for guid. metricId, rollupMetricRef and versionId have no branch and fall
   * through to the superclass. A null propertyName throws NullPointerException at the first equals
   * call.
   */
  @Override
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    if (propertyName.equals(PROPERTY_ROLLUP_MULTIPLIER))
    {
      if (rollupMultiplierValidator == null)
      {
        rollupMultiplierValidator = new BigDecimalPropertyValidator();
        rollupMultiplierValidator.setPropertyName(propertyName);
        rollupMultiplierValidator.setModelObject(this);
      }
      return rollupMultiplierValidator;
    }
    else if (propertyName.equals(PROPERTY_UNIT))
    {
      if (unitValidator == null)
      {
        unitValidator = new IntegerPropertyValidator();
        unitValidator.setPropertyName(propertyName);
        unitValidator.setModelObject(this);
      }
      return unitValidator;
    }
    else if (propertyName.equals(PROPERTY_XML_DATA))
    {
      if (xmlDataValidator == null)
      {
        xmlDataValidator = new StringPropertyValidator();
        xmlDataValidator.setPropertyName(propertyName);
        xmlDataValidator.setModelObject(this);
      }
      return xmlDataValidator;
    }
    else if (propertyName.equals(PROPERTY_NAME))
    {
      if (nameValidator == null)
      {
        nameValidator = new StringPropertyValidator();
        nameValidator.setPropertyName(propertyName);
        nameValidator.setModelObject(this);
        nameValidator.setLength(64);
      }
      return nameValidator;
    }
    else if (propertyName.equals(PROPERTY_DESCRIPTION))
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
    else if (propertyName.equals(PROPERTY_GUID))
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

  @Override
  public Collection<String> getPropertyNames()
  {
    // Appends the eleven names declared here to whatever collection the superclass returns, and
    // returns that same collection.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_METRIC_ID);
    result.add(PROPERTY_ROLLUP_METRIC_REF);
    result.add(PROPERTY_ROLLUP_MULTIPLIER);
    result.add(PROPERTY_UNIT);
    result.add(PROPERTY_XML_DATA);
    result.add(PROPERTY_NAME);
    result.add(PROPERTY_DESCRIPTION);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }

  /**
   * Reads the fields directly rather than calling the getters. A name not handled here goes to the
   * superclass, and a null name throws NullPointerException.
   */
  @Override
  public Object getPropertyValue(String propertyName)
  {
    if (propertyName.equals(PROPERTY_METRIC_ID))
    {
      return metricId;
    }
    else if (propertyName.equals(PROPERTY_ROLLUP_METRIC_REF))
    {
      return rollupMetricRef;
    }
    else if (propertyName.equals(PROPERTY_ROLLUP_MULTIPLIER))
    {
      return rollupMultiplier;
    }
    else if (propertyName.equals(PROPERTY_UNIT))
    {
      return unit;
    }
    else if (propertyName.equals(PROPERTY_XML_DATA))
    {
      return xmlData;
    }
    else if (propertyName.equals(PROPERTY_NAME))
    {
      return name;
    }
    else if (propertyName.equals(PROPERTY_DESCRIPTION))
    {
      return description;
    }
    else if (propertyName.equals(PROPERTY_GUID))
    {
      return guid;
    }
    else if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      return versionId;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      return lastModified;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      return lastModifiedByUserId;
    }
    else
    {
      return super.getPropertyValue(propertyName);
    }
  }

  /**
   * Goes through the typed setters, so a generic set fires the same change event and modification
   * marking as a direct call. A value of the wrong type throws ClassCastException before anything
   * changes. Returns true for the eleven names handled here; otherwise it returns the superclass
   * result.
   */
  @Override
  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    if (propertyName.equals(PROPERTY_METRIC_ID))
    {
      setMetricId((ID)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_ROLLUP_METRIC_REF))
    {
      setRollupMetricRef((Reference)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_ROLLUP_MULTIPLIER))
    {
      setRollupMultiplier((BigDecimal)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_UNIT))
    {
      setUnit((Integer)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_XML_DATA))
    {
      setXmlData((String)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_NAME))
    {
      setName((String)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_DESCRIPTION))
    {
      setDescription((String)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_GUID))
    {
      setGuid((String)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      setVersionId((TWUUID)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      setLastModified((Timestamp)propertyValue);
      return true;
    }
    else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      setLastModifiedByUserId((ID)propertyValue);
      return true;
    }
    else
    {
      return super.setPropertyValue(propertyName, propertyValue);
    }
  }

  /**
   * Replaces the set rather than clearing it, so every isPropertyModified call returns false until
   * the next change.
   */
  @Override
  public void clearLocalModificationState()
  {
    super.clearLocalModificationState();

    changedProperties = CollectionsFactory.newHashSet();
  }

  @Override
  protected void firePropertyChange(String propName, Object oldValue, Object newValue)
  {
    // The superclass is notified before the equality check, so listeners see every set call, even
    // one that leaves the property unmarked.
    super.firePropertyChange(propName, oldValue, newValue);

    // an equal non-null value does not mark the property as modified
    if (oldValue != null && newValue != null && oldValue.equals(newValue))
    {
      return;
    }

    setPropertyModified(propName, true);
  }

  /**
   * Creates the set on demand, so marking works even before clearLocalModificationState has been
   * called. Passing false removes the name, which undoes a mark.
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

  public boolean isPropertyModified(String property)
  {
    return ((changedProperties != null) && changedProperties.contains(property));
  }

  @Override
  public void setRecordStateRecursively(int newState)
  {
    super.setRecordStateRecursively(newState);
  }

  public ID<POType.Metric> getMetricId()
  {
    return metricId;
  }

  public void setMetricId(ID<POType.Metric> newValue)
  {
    // The old value is captured before the field is overwritten so the change event can carry both
    // values; the same order holds in each setter below.
    ID oldValue = this.metricId;
    this.metricId = newValue;
    firePropertyChange(PROPERTY_METRIC_ID, oldValue, newValue);
  }

  public Reference<POType.Metric> getRollupMetricRef()
  {
    return rollupMetricRef;
  }

  public void setRollupMetricRef(Reference<POType.Metric> newValue)
  {
    Reference oldValue = this.rollupMetricRef;
    this.rollupMetricRef = newValue;
    firePropertyChange(PROPERTY_ROLLUP_METRIC_REF, oldValue, newValue);
  }

  public BigDecimal getRollupMultiplier()
  {
    return rollupMultiplier;
  }

  public void setRollupMultiplier(BigDecimal newValue)
  {
    BigDecimal oldValue = this.rollupMultiplier;
    this.rollupMultiplier = newValue;
    firePropertyChange(PROPERTY_ROLLUP_MULTIPLIER, oldValue, newValue);
  }

  public Integer getUnit()
  {
    return unit;
  }

  public void setUnit(Integer newValue)
  {
    Integer oldValue = this.unit;
    this.unit = newValue;
    firePropertyChange(PROPERTY_UNIT, oldValue, newValue);
  }

  public String getXmlData()
  {
    return xmlData;
  }

  public void setXmlData(String newValue)
  {
    String oldValue = this.xmlData;
    this.xmlData = newValue;
    firePropertyChange(PROPERTY_XML_DATA, oldValue, newValue);
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String newValue)
  {
    // The superclass setName runs before the field is assigned and before this class fires its own
    // change for the name property.
    super.setName(newValue);
    String oldValue = this.name;
    this.name = newValue;
    firePropertyChange(PROPERTY_NAME, oldValue, newValue);
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String newValue)
  {
    String oldValue = this.description;
    this.description = newValue;
    firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
  }

  @Override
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
    ID oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }

  /**
   * Exports only a subset: xmlData, lastModified and lastModifiedByUserId are not written, and the
   * name becomes an attribute instead of a child element. Any exception, checked or unchecked, is
   * rethrown as an ExportImportException.
   */
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      element.addContent(ExportImportUtil.exportToElement(PROPERTY_METRIC_ID, getMetricId()));
      element.addContent(ExportImportUtil.exportToElement(PROPERTY_ROLLUP_METRIC_REF, getRollupMetricRef()));
      element.addContent(ExportImportUtil.exportToElement(PROPERTY_ROLLUP_MULTIPLIER, getRollupMultiplier()));
      element.addContent(ExportImportUtil.exportToElement(PROPERTY_UNIT, getUnit()));
      element.setAttribute(ATTR_NAME, getName());
      element.addContent(ExportImportUtil.exportToElement(PROPERTY_DESCRIPTION, getDescription()));
      element.addContent(ExportImportUtil.exportToElement(PROPERTY_GUID, getGuid()));
      element.addContent(ExportImportUtil.exportToElement(PROPERTY_VERSION_ID, getVersionId()));
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Reads back fewer fields than export writes. metricId and versionId are exported but not read
   * here, so they keep their current values. Each value goes through its setter and fires a
   * change. If a later read throws, the setters already called keep their new values before the
   * exception is wrapped.
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      setRollupMetricRef(ExportImportUtil.getReference(POType.Metric, ExportImportUtil.getChildElement(element, PROPERTY_ROLLUP_METRIC_REF)));
      setRollupMultiplier(ExportImportUtil.getBigDecimal(element, PROPERTY_ROLLUP_MULTIPLIER));
      setUnit(ExportImportUtil.getInteger(element, PROPERTY_UNIT));
      setName(ExportImportUtil.getString(element, ATTR_NAME));
      setDescription(ExportImportUtil.getString(element, PROPERTY_DESCRIPTION));
      setGuid(ExportImportUtil.getString(element, PROPERTY_GUID));
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }

  @Override
  public String toString()
  {
    // Lists each property with its modification flag, for example "unit(true) = 5", and then
    // appends the superclass string.
    StringBuilder buf = new StringBuilder();
    buf.append(PROPERTY_METRIC_ID + "(" + isPropertyModified(PROPERTY_METRIC_ID) + ") = " + metricId);
    buf.append(", " + PROPERTY_ROLLUP_METRIC_REF + "(" + isPropertyModified(PROPERTY_ROLLUP_METRIC_REF) + ") = " + rollupMetricRef);
    buf.append(", " + PROPERTY_ROLLUP_MULTIPLIER + "(" + isPropertyModified(PROPERTY_ROLLUP_MULTIPLIER) + ") = " + rollupMultiplier);
    buf.append(", " + PROPERTY_UNIT + "(" + isPropertyModified(PROPERTY_UNIT) + ") = " + unit);
    buf.append(", " + PROPERTY_XML_DATA + "(" + isPropertyModified(PROPERTY_XML_DATA) + ") = " + xmlData);
    buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
    buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
    buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
    buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
    buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
    buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
    buf.append(", " + super.toString());
    return buf.toString();
  }

  /**
   * Unlike export, writes all eleven fields as child elements, including xmlData and the
   * last-modified data, before the superclass adds its own content.
   */
  @Override
  public void toXML(Element root)
  {
    root.addContent(createElementWithContent(TAG_METRIC_ID, metricId));
    root.addContent(createElementWithContent(TAG_ROLLUP_METRIC_REF, rollupMetricRef));
    root.addContent(createElementWithContent(TAG_ROLLUP_MULTIPLIER, rollupMultiplier));
    root.addContent(createElementWithContent(TAG_UNIT, unit));
    root.addContent(createElementWithContent(TAG_XML_DATA, xmlData));
    root.addContent(createElementWithContent(TAG_NAME, name));
    root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
    root.addContent(createElementWithContent(TAG_GUID, guid));
    root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
    super.toXML(root);
  }

  /**
   * Copies the versioning context first, then the other fields through the clone's setters, so the
   * clone fires its own change events. metricId is not copied, and the GUID is newly generated
   * instead of copied. The record state is set to 1 before the clone is returned.
   */
  public AbstractPO clonePO() throws AlraNoException
  {
    Metric cloning = new Metric();
    cloning.setVersioningContext(getVersioningContext());
    cloning.setRollupMetricRef(rollupMetricRef);
    cloning.setRollupMultiplier(rollupMultiplier);
    cloning.setUnit(unit);
    cloning.setXmlData(xmlData);
    cloning.setName(name);
    cloning.setDescription(description);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(versionId);
    cloning.setLastModified(lastModified);
    cloning.setLastModifiedByUserId(lastModifiedByUserId);
    cloning.setRecordState(1);
    return cloning;
  }
}
