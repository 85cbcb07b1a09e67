/*
 * Holds one named parameter, with its name, value and sequence number, that belongs to an
 * UnderCoverAgentDef parent, along with its own ID, GUID, version and last-modified fields. Every
 * setter stores the new value and then calls firePropertyChange, which adds the property name to
 * changedProperties; isPropertyModified and toString read that set, and
 * clearLocalModificationState empties it. The validator, name-list, get and set methods dispatch
 * on property-name strings and pass names they do not handle to AbstractPO. setParent keeps ucaId
 * in step with the parent's id, remove and syncWithServer act through the parent and the record
 * state, and the export, overlay, toXML and clonePO methods copy field values to and from JDOM
 * elements or a fresh UnderCoverAgentParm.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentParm;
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

public abstract class UnderCoverAgentParmAutoGen
       extends AbstractPO<POType.UCAParam>
       implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{       
  /**
   * These names are the keys for the name-dispatch methods. Each setter passes a string literal
   * with the same text to firePropertyChange, so a constant and its literal must stay identical,
   * or isPropertyModified(PROPERTY_X) will never see the change.
   */
  public static final String PROPERTY_UCA_PARM_ID = "ucaParmId";
  public static final String PROPERTY_UCA_ID = "ucaId";
  public static final String PROPERTY_SEQ = "seq";
  public static final String PROPERTY_PARM_NAME = "parmName";
  public static final String PROPERTY_PARM_VALUE = "parmValue";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /**
   * These are the child element names that export and overlay use. toXML does not use them: it
   * writes its own string literals, which currently have the same text.
   */
  public static final String TAG_UCA_PARM_ID = "ucaParmId";
  public static final String TAG_UCA_ID = "ucaId";
  public static final String TAG_SEQ = "seq";
  public static final String TAG_PARM_NAME = "parmName";
  public static final String TAG_PARM_VALUE = "parmValue";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";



  protected ID<POType.UCAParam> ucaParmId;
  /**
   * Each validator is transient and starts null, and getPropertyValidator builds it on first
   * request. After deserialization the field is null again, so the validator is simply rebuilt on
   * the next request.
   */
  protected transient BigDecimalPropertyValidator ucaParmIdValidator;

  protected ID<POType.UCA> ucaId;
  protected transient BigDecimalPropertyValidator ucaIdValidator;

  protected BigDecimal seq;
  protected transient BigDecimalPropertyValidator seqValidator;

  protected String parmName;
  protected transient StringPropertyValidator parmNameValidator;

  protected String parmValue;
  protected transient StringPropertyValidator parmValueValidator;

  /**
   * Every new instance starts with a freshly generated GUID. overlay can replace it with an
   * imported one, and clonePO gives the copy a new one.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;

  /**
   * No validator field exists for versionId, so getPropertyValidator passes that name through to
   * the superclass.
   */
  protected TWUUID versionId;

  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;

  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

  /**
   * versionSummaryId is package-private and is changed only through its final setter, which fires
   * no property change. It is also left out of getPropertyNames, export and toXML.
   */
  TWUUID versionSummaryId;


  /**
   * This set stays null until the first change or the first clear. isPropertyModified treats null
   * as "nothing modified".
   */
  protected Set<String> changedProperties;


  /**
   * The parent may be null, for example on an instance made by clonePO. remove dereferences it
   * without a check, so a parent must be set before remove is called.
   */
  protected UnderCoverAgentDef parent;

  public UnderCoverAgentParmAutoGen()
  {
  }


  /**
   * This goes through setParent, so ucaId is assigned and fires a change. Even new
   * UnderCoverAgentParm(null) marks ucaId as modified, because firePropertyChange counts null to
   * null as a change.
   */
  public UnderCoverAgentParmAutoGen(UnderCoverAgentDef parent)
  {
    this();
    setParent(parent);
  }

  public UnderCoverAgentDef getParent()
  {
    return parent;
  }

  public void setParent(UnderCoverAgentDef parent)
  {
    this.parent = parent;
    // ucaId copies the parent's id at this moment. If the parent's id is assigned later,
    // syncWithServer copies it again.
    setUcaId(parent == null ? null : parent.getId());
  }

  public ID<POType.UCA> getParentId() {
    // A live parent's id takes precedence over the stored ucaId, which may be stale. ucaId is used
    // only when no parent object is attached, for example on a detached instance.
    return parent == null ? getUcaId() : parent.getId();
  }

  /**
   * Wraps getParentId as a value so it can be passed to code that takes a UnaryFunction. It
   * declares no checked exception beyond RuntimeException.
   */
  public static final UnaryFunction<UnderCoverAgentParmAutoGen, ID<POType.UCA>, RuntimeException> getParentIdFunction =
    new UnaryFunction<UnderCoverAgentParmAutoGen, ID<POType.UCA>, RuntimeException>()
    {
      public ID<POType.UCA> execute(UnderCoverAgentParmAutoGen po)
      {
        return po.getParentId();
      }
    };

  /**
   * The generic id is an alias for ucaParmId. setId routes through setUcaParmId, so change
   * tracking applies to it as well.
   */
  public ID<POType.UCAParam> getId()
  {
    return getUcaParmId();
  }

  public void setId(ID<POType.UCAParam> newValue)
  {
    setUcaParmId(newValue);
  }

  public void validate(Collection<ValidationError> validationErrors)
  {
    super.validate(validationErrors);
  }

  public void setVersioningContext(VersioningContext context)
  {
    super.setVersioningContext(context);
  }

  public final POType getPOType()
  {
    return POType.UCAParam;
  }

  /**
   * These accessors are final and bypass firePropertyChange, so changing versionSummaryId never
   * marks anything as modified.
   */
  public final TWUUID getVersionSummaryId() {
    return versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId) {
    this.versionSummaryId = versionSummaryId;
  }


  /**
   * Inner method to find dependencies in the source id's files.
   *
   * @param sourceId is the id of the source of the dependencies (unused in this implementation)
   * @param location is the location of the source (unused in this implementation)
   * @param dependencies is the List in to which found dependencies are placed (unused in this implementation)
   */
  public void internalFindDependencies(
    ID sourceId,                        // the source of the dependencies
    String location,                    // the location of the source
    List<PODependency> dependencies)
  {
  }

  /**
   * Update any external dependencies that match the indicated collection. The
   * "destination" id's in the map, that match already-existing dependencies,
   * have new values.
   *
   * @param dependencyUpdates is a Map of referenced objects (old and new).
   *    For the dependencies already collected in this object, the destination
   *    is the PO's reference, and the source is the new object being referenced.
   * @return true if any dependencies were updated.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
  {
     // This type records no external dependencies, so there is never anything to update and the
     // result is always false.
     return false;
  }

  /**
   * Returns the TWPropertyValidator for the property with the specified name for this PO instance.
   *
   * @param propertyName is the property name.
   *
   * @return A property validator for this POType.
   */
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    // The name is compared with a chain of equals calls, so a null propertyName throws
    // NullPointerException. Each validator is created once, bound to this object and cached; for
    // example, the first call with "parmName" builds a validator with length 255, and every later
    // call returns that same instance.
    if (propertyName.equals(PROPERTY_UCA_PARM_ID))
    {
      if (ucaParmIdValidator == null)
      {
        ucaParmIdValidator = new BigDecimalPropertyValidator();
        ucaParmIdValidator.setPropertyName(propertyName);
        ucaParmIdValidator.setModelObject(this);
      }
      return ucaParmIdValidator;
    }
    else
    if (propertyName.equals(PROPERTY_UCA_ID))
    {
      if (ucaIdValidator == null)
      {
        ucaIdValidator = new BigDecimalPropertyValidator();
        ucaIdValidator.setPropertyName(propertyName);
        ucaIdValidator.setModelObject(this);
      }
      return ucaIdValidator;
    }
    else
    if (propertyName.equals(PROPERTY_SEQ))
    {
      if (seqValidator == null)
      {
        seqValidator = new BigDecimalPropertyValidator();
        seqValidator.setPropertyName(propertyName);
        seqValidator.setModelObject(this);
      }
      return seqValidator;
    }
    else
    if (propertyName.equals(PROPERTY_PARM_NAME))
    {
      if (parmNameValidator == null)
      {
        parmNameValidator = new StringPropertyValidator();
        parmNameValidator.setPropertyName(propertyName);
        parmNameValidator.setModelObject(this);
        // These limits are 255 for parmName, 1024 for parmValue and 128 for guid. The numeric and
        // date properties have no length set here.
        parmNameValidator.setLength(255);
      }
      return parmNameValidator;
    }
    else
    if (propertyName.equals(PROPERTY_PARM_VALUE))
    {
      if (parmValueValidator == null)
      {
        parmValueValidator = new StringPropertyValidator();
        parmValueValidator.setPropertyName(propertyName);
        parmValueValidator.setModelObject(this);
        parmValueValidator.setLength(1024);
      }
      return parmValueValidator;
    }
    else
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
    else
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
    else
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
    else
    {
        // versionId and any name not listed above go to AbstractPO.
        return super.getPropertyValidator(propertyName);
    }
  }


  /**
   * Returns a collection that includes all property names
   * for this PO instance.
   *
   * @return A collection of property names for this PO instance.
   */
  public Collection<String> getPropertyNames()
  {
    // The nine local names are appended to whatever collection the superclass returns, so that
    // collection must accept additions.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_UCA_PARM_ID);
    result.add(PROPERTY_UCA_ID);
    result.add(PROPERTY_SEQ);
    result.add(PROPERTY_PARM_NAME);
    result.add(PROPERTY_PARM_VALUE);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }


  /**
   * Returns the value for the property with the specified name.
   *
   * @param propertyName is the property name.
   *
   * @return The value for the property with the given name.
   */
  public Object getPropertyValue(String propertyName)
  {
    // Values are read straight from the fields rather than through the getters. Unknown names fall
    // through to the superclass.
    if (propertyName.equals(PROPERTY_UCA_PARM_ID))
    {
      return ucaParmId;
    }
    else
    if (propertyName.equals(PROPERTY_UCA_ID))
    {
      return ucaId;
    }
    else
    if (propertyName.equals(PROPERTY_SEQ))
    {
      return seq;
    }
    else
    if (propertyName.equals(PROPERTY_PARM_NAME))
    {
      return parmName;
    }
    else
    if (propertyName.equals(PROPERTY_PARM_VALUE))
    {
      return parmValue;
    }
    else
    if (propertyName.equals(PROPERTY_GUID))
    {
      return guid;
    }
    else
    if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      return versionId;
    }
    else
    if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      return lastModified;
    }
    else
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      return lastModifiedByUserId;
    }
    else
    {
        return super.getPropertyValue(propertyName);
    }
  }

  /**
   * Sets the property with the specified name to the specified value.
   *
   * @return true if the property was set here, otherwise the result of the superclass.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    // Each value is cast to the field's type before the setter is called. A wrong type throws
    // ClassCastException, while null passes the cast. Because every branch goes through a setter,
    // change tracking and notification apply, and the method returns true once the name is handled
    // here.
    if (propertyName.equals(PROPERTY_UCA_PARM_ID))
    {
      setUcaParmId((ID<POType.UCAParam>)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_UCA_ID))
    {
      setUcaId((ID<POType.UCA>)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_SEQ))
    {
      setSeq((BigDecimal)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_PARM_NAME))
    {
      setParmName((String)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_PARM_VALUE))
    {
      setParmValue((String)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_GUID))
    {
      setGuid((String)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      setVersionId((TWUUID)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      setLastModified((Timestamp)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      setLastModifiedByUserId((ID<POType.User>)propertyValue);
      return true;
    }
    else
    {
        return super.setPropertyValue(propertyName, propertyValue);
    }
  }


  /**
   * This clears the modification state information for ALL properties.
   */
  public void clearLocalModificationState()
  {
    super.clearLocalModificationState();

    // The set is replaced with a fresh empty one instead of null. isPropertyModified then returns
    // false for every name until the next setter call.
    changedProperties = CollectionsFactory.newHashSet();
  }

  /**
   * Notifies all observers of this objects modification.
   *
   * @param propName is the property that has changed.
   * @param oldValue is the old (previous) value of the property.
   * @param newValue is the new value of the property.
   */
  protected void firePropertyChange(
    String propName,
    Object oldValue,
    Object newValue)
  {
    // The superclass is notified first, even when the value did not change. Only the local
    // modified flag depends on the comparison below.
    super.firePropertyChange(propName, oldValue, newValue);

    // The change is skipped only when both values are non-null and equal. For example, "a" to "a"
    // is skipped, but null to null and null to "a" are both marked. Setting a property back to its
    // old value never clears the flag.
    if (oldValue != null  &&  newValue != null  &&   oldValue.equals(newValue))
    {
      return;
    }

    setPropertyModified(propName, true);
  }


  /**
   * Inner method set the given property modified or unmodified, as appropriate.
   *
   * @param property is the property name.
   * @param modified is true if the property is to be set modified false otherwise.
   */
  protected void setPropertyModified(String property, boolean modified)
  {
    // The set is created here if no clear has happened yet, so the first modification on a fresh
    // object still gets recorded.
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
   * Public method to get the PO property modified state for a property.
   *
   * @param property is the property name of interest.
   *
   * @return true if the indicated property has been modified, false otherwise.
   */
  public boolean isPropertyModified(String property)
  {
    return changedProperties != null && changedProperties.contains(property);
  }

  /**
   * Sets the record state of this object recursively.
   *
   * @param newState is the new record state.
   */
  public void setRecordStateRecursively(int newState)
  {
    super.setRecordStateRecursively(newState);
  }


  public void remove()
  {
    // Record state 1 is the state clonePO gives a new copy. Such an object is only unlisted from
    // the parent, while any other state is first set to 2 and then handed to the parent's remove
    // method.
    if (getRecordState() == 1)
    {
      parent.unlistUnderCoverAgentParm((UnderCoverAgentParm) this);
    }
    else
    {
      // The state is changed before the parent is called, so the parent sees this object already
      // in state 2.
      setRecordState(2);
      parent.removeUnderCoverAgentParm((UnderCoverAgentParm) this);
    }
  }

  public void syncWithServer(Map updates)
  {
    // The superclass applies the server updates first. With no parent, ucaId and the record state
    // are left as they are.
    super.syncWithServer(updates);

    if (parent != null)
    {
      // This recopies the parent's id, which may have been assigned during the sync, and then sets
      // record state 0. Because setUcaId fires a change, ucaId is marked modified again.
      setUcaId(parent.getId());

      setRecordState(0);
    }
  }

  public ID<POType.UCAParam> getUcaParmId()
  {
    return ucaParmId;
  }

  /**
   * Every setter follows the same pattern: keep the old value, assign the new one, then fire using
   * a literal that matches the PROPERTY_ constant. No setter validates its value; validation is
   * left to the property validators.
   */
  public void setUcaParmId(ID<POType.UCAParam> newValue)
  {
    ID<POType.UCAParam> oldValue = ucaParmId;
    ucaParmId = newValue;
    firePropertyChange("ucaParmId", oldValue, newValue);
  }

  public ID<POType.UCA> getUcaId()
  {
    return ucaId;
  }

  public void setUcaId(ID<POType.UCA> newValue)
  {
    ID<POType.UCA> oldValue = ucaId;
    ucaId = newValue;
    firePropertyChange("ucaId", oldValue, newValue);
  }

  public BigDecimal getSeq()
  {
    return seq;
  }

  public void setSeq(BigDecimal newValue)
  {
    BigDecimal oldValue = seq;
    seq = newValue;
    firePropertyChange("seq", oldValue, newValue);
  }

  public String getParmName()
  {
    return parmName;
  }

  public void setParmName(String newValue)
  {
    String oldValue = parmName;
    parmName = newValue;
    firePropertyChange("parmName", oldValue, newValue);
  }

  public String getParmValue()
  {
    return parmValue;
  }

  public void setParmValue(String newValue)
  {
    String oldValue = parmValue;
    parmValue = newValue;
    firePropertyChange("parmValue", oldValue, newValue);
  }

  public String getGuid()
  {
    return guid;
  }

  public void setGuid(String newValue)
  {
    String oldValue = guid;
    guid = newValue;
    firePropertyChange("guid", oldValue, newValue);
  }

  public TWUUID getVersionId()
  {
    return versionId;
  }

  public void setVersionId(TWUUID newValue)
  {
    TWUUID oldValue = versionId;
    versionId = newValue;
    firePropertyChange("versionId", oldValue, newValue);
  }

  public Timestamp getLastModified()
  {
    return lastModified;
  }

  public void setLastModified(Timestamp newValue)
  {
    Timestamp oldValue = lastModified;
    lastModified = newValue;
    firePropertyChange("lastModified", oldValue, newValue);
  }

  public ID<POType.User> getLastModifiedByUserId()
  {
    return lastModifiedByUserId;
  }

  public void setLastModifiedByUserId(ID<POType.User> newValue)
  {
    ID<POType.User> oldValue = lastModifiedByUserId;
    lastModifiedByUserId = newValue;
    firePropertyChange("lastModifiedByUserId", oldValue, newValue);
  }


  /**
   * Only the seven id, content, GUID and version fields are written, so lastModified and
   * lastModifiedByUserId do not travel through export. Any failure is rethrown as an
   * ExportImportException.
   */
  public void export(Element element, ExportImportContext exportImportContext)
    throws ExportImportException
  {
    try
    {
      element.addContent(ExportImportUtil.exportToElement(TAG_UCA_PARM_ID, getUcaParmId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_UCA_ID, getUcaId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
      element.addContent(ExportImportUtil.exportToElement(TAG_PARM_NAME, getParmName()));
      element.addContent(ExportImportUtil.exportToElement(TAG_PARM_VALUE, getParmValue()));
      element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }

  public void overlay(Element element, ExportImportContext exportImportContext)
    throws ExportImportException
  {
    try
    {
    // An absent id leaves the current ucaParmId untouched. ucaId and versionId are not read at
    // all, so the parent link set through setParent stays in effect.
    ID<POType.UCAParam> subPOId = ExportImportUtil.getID(POType.UCAParam, element, TAG_UCA_PARM_ID);
      if (subPOId != null)
      {
        setUcaParmId(subPOId);
      }
      // These three fields are overwritten unconditionally with whatever ExportImportUtil returns
      // for their tags.
      setSeq(ExportImportUtil.getBigDecimal(element, TAG_SEQ));
      setParmName(ExportImportUtil.getString(element, TAG_PARM_NAME));
      setParmValue(ExportImportUtil.getString(element, TAG_PARM_VALUE));
      // When the element has no guid child, the object gets a freshly generated GUID instead of
      // keeping its current one.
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


  /**
   * Each field is shown with its modified flag, for example "seq(true) = 3", followed by the
   * superclass's text.
   */
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("ucaParmId(" + isPropertyModified("ucaParmId") + ") = " + ucaParmId);
    buf.append(", ucaId(" + isPropertyModified("ucaId") + ") = " + ucaId);
    buf.append(", seq(" + isPropertyModified("seq") + ") = " + seq);
    buf.append(", parmName(" + isPropertyModified("parmName") + ") = " + parmName);
    buf.append(", parmValue(" + isPropertyModified("parmValue") + ") = " + parmValue);
    buf.append(", guid(" + isPropertyModified("guid") + ") = " + guid);
    buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + versionId);
    buf.append(", lastModified(" + isPropertyModified("lastModified") + ") = " + lastModified);
    buf.append(", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId);
    buf.append(", " + super.toString());
    return buf.toString();
  }

  /**
   * All nine fields are written here, including the last-modified pair that export omits, before
   * the superclass adds its own content.
   */
  public void toXML(Element root)
  {
    root.addContent(createElementWithContent("ucaParmId", ucaParmId));
    root.addContent(createElementWithContent("ucaId", ucaId));
    root.addContent(createElementWithContent("seq", seq));
    root.addContent(createElementWithContent("parmName", parmName));
    root.addContent(createElementWithContent("parmValue", parmValue));
    root.addContent(createElementWithContent("guid", guid));
    root.addContent(createElementWithContent("versionId", versionId));
    root.addContent(createElementWithContent("lastModified", lastModified));
    root.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));
    super.toXML(root);
  }

    public AbstractPO clonePO()
        throws AlraNoException
    {
      // The copy starts with a null parent, so its ucaId is null and marked modified. ucaParmId is
      // not copied either, which leaves identity assignment to whoever attaches the copy.
      UnderCoverAgentParm cloning = new UnderCoverAgentParm(null);
      cloning.setVersioningContext(getVersioningContext());
      cloning.setSeq(seq);
      cloning.setParmName(parmName);
      cloning.setParmValue(parmValue);
      // The copy gets a new GUID rather than sharing this one. The other setters mark each copied
      // field as modified on the clone.
      cloning.setGuid(GUID.generateGUID());
      cloning.setVersionId(versionId);
      cloning.setLastModified(lastModified);
      cloning.setLastModifiedByUserId(lastModifiedByUserId);
     // State 1 makes a later remove() on the clone take the unlist branch rather than the state-2
     // path.
     cloning.setRecordState(1);
      return cloning;
    }
}
