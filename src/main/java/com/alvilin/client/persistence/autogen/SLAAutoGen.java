/*
 * Holds the generated persistent state of an SLA: ten properties, per-property validators, a
 * record of which properties changed, and conversion to and from XML elements. Every setter stores
 * the new value and then calls firePropertyChange, which adds the property name to
 * changedProperties unless the old and new values are equal and non-null. Access by name uses the
 * same set of ten properties in getPropertyValue, setPropertyValue and toString, in the order that
 * getPropertyNames appends them. Export writes seven values and overlay reads five back, while
 * toXML and clonePO work on the full field set. The only outward dependency reported or remapped
 * is the participant reference.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.SLA;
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
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Generated persistent-object base for SLA, holding its properties,
 * validators, modification tracking and export/import support.
 */
public abstract class SLAAutoGen extends AbstractLibraryPO<POType.SLA>
    implements Serializable, ModificationAwarePO, NamedPO, DescribedPO,
    VersionedPO, POWithGUID {

  /**
   * Property name keys used by getPropertyValue, setPropertyValue, getPropertyValidator and
   * isPropertyModified. toXML also uses them as element names, so changing one of these strings
   * changes the XML layout.
   */
  public static final String PROPERTY_SLA_ID = "slaId";
  public static final String PROPERTY_ITEM_TYPES = "itemTypesBitField";
  public static final String PROPERTY_XML_DATA = "xmlData";
  public static final String PROPERTY_PARTICIPANT_REF = "participantRef";
  public static final String PROPERTY_NAME = "name";
  public static final String PROPERTY_DESCRIPTION = "description";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /**
   * Export and import tag names; each holds the same string as its PROPERTY_ counterpart.
   * ATTR_NAME is used when exporting the name, and TAG_NAME is used when overlaying it.
   */
  public static final String TAG_SLA_ID = "slaId";
  public static final String TAG_ITEM_TYPES = "itemTypesBitField";
  public static final String TAG_XML_DATA = "xmlData";
  public static final String TAG_PARTICIPANT_REF = "participantRef";
  public static final String ATTR_NAME = "name";
  public static final String TAG_NAME = "name";
  public static final String TAG_DESCRIPTION = "description";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /**
   * Validator fields are transient and filled lazily by getPropertyValidator, so a deserialized
   * object starts with them null and rebuilds them on first request.
   */
  protected ID<POType.SLA> slaId;
  protected transient BigDecimalPropertyValidator slaIdValidator;

  protected Integer itemTypesBitField;
  protected transient IntegerPropertyValidator itemTypesBitFieldValidator;

  protected String xmlData;

  protected Reference<POType.Participant> participantRef;

  protected String name;
  protected transient StringPropertyValidator nameValidator;

  protected String description;
  protected transient StringPropertyValidator descriptionValidator;

  /**
   * Each new instance gets a freshly generated GUID at construction; setGuid or overlay can
   * replace it later.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;

  protected TWUUID versionId;

  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;

  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

  //not exported, written to XML or cloned
  TWUUID versionSummaryId;

  /**
   * Names of properties changed since the last clearLocalModificationState. It stays null until
   * the first change or clear, so every reader must handle null.
   */
  protected Set<String> changedProperties;

  /**
   * Get this persistent object's unique identifier, wrapped in an ID object.
   *
   * @return this persistent object's unique identifier.
   */
  public ID<POType.SLA> getId() {
    // The generic id and slaId are the same value, so setId and setSlaId both record the change
    // under "slaId".
    return getSlaId();
  }

  public void setId(ID<POType.SLA> newValue) {
    this.setSlaId(newValue);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate(Collection<ValidationError> validationErrors) {
    super.validate(validationErrors);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVersioningContext(VersioningContext context) {
    super.setVersioningContext(context);
  }

  /**
   * Find the objects that this object refers to that are either
   * in external jars or are versioned objects.
   *
   * @return the dependencies found
   */
  public List<PODependency> getExternalDependencies() {
    List<PODependency> ret = CollectionsFactory.newArrayList();
    // Uses this SLA's own id as the source and an empty root location, so the only dependency that
    // can be reported has location "participantRef".
    internalFindDependencies(slaId, "", ret);
    return ret;
  }

  /**
   * @return the persistent object type of this object, always SLA.
   */
  @Override
  public final POType getPOType() {
    return POType.SLA;
  }

  /**
   * versionSummaryId is package-private and is not listed in getPropertyNames, so name-based
   * access, toString, toXML and clonePO never see it; only these two accessors read or write it.
   */
  public final TWUUID getVersionSummaryId(){
         return this.versionSummaryId;
  }
  public final void setVersionSummaryId(TWUUID versionSummaryId){
         this.versionSummaryId = versionSummaryId;
  }

  /**
   * @param sourceId ID of the object being searched
   * @param location A "dot separated" list of property names starting
   *                 from the root where the dependency was seen
   *                 (e.g. if Library LA contains Process P1 which has Data A1  L1.P1.A1)
   * @param dependencies - the list of dependencies
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
    // Only the participant reference is treated as a dependency. A null reference adds nothing,
    // and the list is left unchanged.
    if (participantRef != null) {
      // The location is joined to the property name with no separator added. A caller passing
      // "L1.P1." gets "L1.P1.participantRef", so any non-empty prefix must already end with its
      // dot.
      PODependency dependency = new PODependency(sourceId,
        location  + PROPERTY_PARTICIPANT_REF, participantRef);
      dependencies.add(dependency);
    }
  }

   /**
    * Update this object's dependencies accordingly.
    * @param dependencyUpdates map of old IDs to new IDs
    * @return true if dependencies were updated
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
       boolean updated = false;
       if (participantRef != null) {
          Reference key = participantRef;
           // The lookup depends on Reference equals and hashCode, so the map keys must be equal to
           // the reference as it is stored here.
           if (dependencyUpdates.containsKey(key)) {
              // The new value goes through the setter, so participantRef is marked modified. It is
              // cast to a Participant reference whatever type the map held.
              setParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
               updated = true;
           }
       }
       // Returns false when there is no participant reference or when the map has no entry for it.
       return updated;
   }

  @Override
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    // Each branch creates its validator on first request, binds it to this object and the property
    // name, and then returns the same cached instance on later calls.
    if (propertyName.equals(PROPERTY_SLA_ID)) {
      if (this.slaIdValidator == null) {
       slaIdValidator = new BigDecimalPropertyValidator();
       slaIdValidator.setPropertyName(propertyName);
       slaIdValidator.setModelObject(this);
      }
     return this.slaIdValidator;
    }
    if (propertyName.equals(PROPERTY_ITEM_TYPES)) {
      if (this.itemTypesBitFieldValidator == null) {
       itemTypesBitFieldValidator = new IntegerPropertyValidator();
       itemTypesBitFieldValidator.setPropertyName(propertyName);
       itemTypesBitFieldValidator.setModelObject(this);
      }
     return this.itemTypesBitFieldValidator;
    }
    if (propertyName.equals(PROPERTY_NAME)) {
      if (this.nameValidator == null) {
       nameValidator = new StringPropertyValidator();
       nameValidator.setPropertyName(propertyName);
       nameValidator.setModelObject(this);
       // Names are limited to 64 characters. Descriptions are limited to 4000 and GUIDs to 128 in
       // the branches below.
       nameValidator.setLength(64);
      }
     return this.nameValidator;
    }
    if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      if (this.descriptionValidator == null) {
       descriptionValidator = new StringPropertyValidator();
       descriptionValidator.setPropertyName(propertyName);
       descriptionValidator.setModelObject(this);
       descriptionValidator.setLength(4000);
      }
     return this.descriptionValidator;
    }
    if (propertyName.equals(PROPERTY_GUID)) {
      if (this.guidValidator == null) {
       guidValidator = new StringPropertyValidator();
       guidValidator.setPropertyName(propertyName);
       guidValidator.setModelObject(this);
       guidValidator.setLength(128);
      }
     return this.guidValidator;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      if (this.lastModifiedValidator == null) {
       lastModifiedValidator = new DatePropertyValidator();
       lastModifiedValidator.setPropertyName(propertyName);
       lastModifiedValidator.setModelObject(this);
      }
     return this.lastModifiedValidator;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      if (this.lastModifiedByUserIdValidator == null) {
       lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
       lastModifiedByUserIdValidator.setPropertyName(propertyName);
       lastModifiedByUserIdValidator.setModelObject(this);
      }
     return this.lastModifiedByUserIdValidator;
    }
    // xmlData, participantRef, versionId and any name not handled here fall through to the
    // superclass.
    return super.getPropertyValidator(propertyName);
  }

  /**
   * @return a Collection of Strings representing all the properties
   * of this object.  Note that this should return property names in a predictable
   * order; if foreign key properties are included, they should appear in the order
   * of increasing object dependencies.
   */
  @Override
  public Collection<String> getPropertyNames() {
    // This class's names come after the superclass names. A new property must be added here and in
    // getPropertyValue, setPropertyValue, toString and toXML to stay consistent.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_SLA_ID);
    result.add(PROPERTY_ITEM_TYPES);
    result.add(PROPERTY_XML_DATA);
    result.add(PROPERTY_PARTICIPANT_REF);
    result.add(PROPERTY_NAME);
    result.add(PROPERTY_DESCRIPTION);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }

  /**
   * Allows retrieving a property value from this object by property name.
   *
   * @return the current value of the property.
   */
  @Override
  public Object getPropertyValue(final String propertyName) {
    // The name is compared with equals on the argument, so a null propertyName throws
    // NullPointerException instead of reaching the superclass.
    if (propertyName.equals(PROPERTY_SLA_ID)) {
      return this.slaId;
    }
    if (propertyName.equals(PROPERTY_ITEM_TYPES)) {
      return this.itemTypesBitField;
    }
    if (propertyName.equals(PROPERTY_XML_DATA)) {
      return this.xmlData;
    }
    if (propertyName.equals(PROPERTY_PARTICIPANT_REF)) {
      return this.participantRef;
    }
    if (propertyName.equals(PROPERTY_NAME)) {
      return this.name;
    }
    if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      return this.description;
    }
    if (propertyName.equals(PROPERTY_GUID)) {
      return this.guid;
    }
    if (propertyName.equals(PROPERTY_VERSION_ID)) {
      return this.versionId;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      return this.lastModified;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      return this.lastModifiedByUserId;
    }
    return super.getPropertyValue(propertyName);
  }

  /**
   * Allows updating a property value in this object by property name.
   *
   * @param propertyValue the new value for the property
   * @return true if the value was set, false if it was a read-only property.
   */
  @Override
  public boolean setPropertyValue(final String propertyName, final Object propertyValue) {
    // Each value is cast to the field's type, and a value of another class throws
    // ClassCastException. Every write goes through the setter, so the property is also marked
    // modified.
    if (propertyName.equals(PROPERTY_SLA_ID)) {
      this.setSlaId((ID<POType.SLA>) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_ITEM_TYPES)) {
      this.setItemTypesBitField((Integer) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_XML_DATA)) {
      this.setXmlData((String) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_PARTICIPANT_REF)) {
      this.setParticipantRef((Reference<POType.Participant>) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_NAME)) {
      this.setName((String) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      this.setDescription((String) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_GUID)) {
      this.setGuid((String) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_VERSION_ID)) {
      this.setVersionId((TWUUID) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      this.setLastModified((Timestamp) propertyValue);
      return true;
    }
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      this.setLastModifiedByUserId((ID<POType.User>) propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }

  @Override
  public void clearLocalModificationState() {
    // After the superclass clears its own state, a fresh empty set means isPropertyModified
    // returns false for every property until the next change.
    super.clearLocalModificationState();
    changedProperties = CollectionsFactory.newHashSet();
  }

  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    super.firePropertyChange(propName, oldValue, newValue);
    // Only equal non-null values skip the mark. Null to null counts as a change, so
    // setXmlData(null) on a null xmlData still marks xmlData. Setting itemTypesBitField from 3 to
    // 3 leaves its flag as it was and does not clear it.
    if (oldValue == null || newValue == null || !oldValue.equals(newValue)) {
       setPropertyModified (propName, true);
    }
  }

  protected void setPropertyModified(String property, boolean modified) {
    // Lazy creation covers changes made before clearLocalModificationState has ever run.
    if (changedProperties == null) {
      changedProperties = CollectionsFactory.newHashSet();
    }

    // Passing false removes a single property's flag, which lets callers undo a mark without
    // clearing the whole set.
    if (modified) {
      changedProperties.add(property);
    } else {
      changedProperties.remove(property);
    }
  }

  public boolean isPropertyModified(String property) {
    // Returns false, not an exception, while the set is still null.
    return changedProperties != null && changedProperties.contains(property);
  }

  @Override
  public void setRecordStateRecursively(int newState) {
    super.setRecordStateRecursively(newState);
  }

  public ID<POType.SLA> getSlaId() {
    return slaId;
  }

  public void setSlaId(ID<POType.SLA> newValue) {
    ID<POType.SLA> oldValue = this.slaId;
    this.slaId = newValue;
    // The literal matches PROPERTY_SLA_ID, so isPropertyModified(PROPERTY_SLA_ID) sees this
    // change. Each setter below uses the same pattern, and the literals must stay equal to the
    // constants.
    firePropertyChange("slaId", oldValue, newValue);
  }

  /**
   * These bitflag fields store what type of items a SLA applies to.
   */
  public Integer getItemTypesBitField() {
    return itemTypesBitField;
  }

  public void setItemTypesBitField(Integer newValue) {
    Integer oldValue = this.itemTypesBitField;
    this.itemTypesBitField = newValue;
    firePropertyChange("itemTypesBitField", oldValue, newValue);
  }

  public String getXmlData() {
    return xmlData;
  }

  public void setXmlData(String newValue) {
    String oldValue = this.xmlData;
    this.xmlData = newValue;
    firePropertyChange("xmlData", oldValue, newValue);
  }

  /**
   * The participant referenced by this SLA.
   */
  public Reference<POType.Participant> getParticipantRef() {
    return participantRef;
  }

  public void setParticipantRef(Reference<POType.Participant> newValue) {
    Reference<POType.Participant> oldValue = this.participantRef;
    this.participantRef = newValue;
    firePropertyChange("participantRef", oldValue, newValue);
  }

  /**
   * The SLA name.
   */
  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String newValue) {
    // The superclass is handed the new name first. Only then is the local field read as the old
    // value, replaced, and the change fired.
    super.setName(newValue);
    String oldValue = this.name;
    this.name = newValue;
    firePropertyChange("name", oldValue, newValue);
  }

  /**
   * The description of the SLA.
   */
  public String getDescription() {
    return description;
  }

  public void setDescription(String newValue) {
    String oldValue = this.description;
    this.description = newValue;
    firePropertyChange("description", oldValue, newValue);
  }

  /**
   * A unique identifier for the SLA.
   */
  public String getGuid() {
    return guid;
  }

  public void setGuid(String newValue) {
    String oldValue = this.guid;
    this.guid = newValue;
    firePropertyChange("guid", oldValue, newValue);
  }

  /**
   * The id of the version.
   */
  public TWUUID getVersionId() {
    return versionId;
  }

  public void setVersionId(TWUUID newValue) {
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    firePropertyChange("versionId", oldValue, newValue);
  }

  /**
   * Flag the time when this entity was last modified
   */
  public Timestamp getLastModified() {
    return lastModified;
  }

  public void setLastModified(Timestamp newValue) {
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    firePropertyChange("lastModified", oldValue, newValue);
  }

  /**
   * The id of the user who last modified this entity.
   */
  public ID<POType.User> getLastModifiedByUserId() {
    return lastModifiedByUserId;
  }

  public void setLastModifiedByUserId(ID<POType.User> newValue) {
    ID<POType.User> oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange("lastModifiedByUserId", oldValue, newValue);
  }

  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      // Children are appended in this order, and each value is passed as-is, including null.
      // xmlData, lastModified and lastModifiedByUserId are never exported.
      element.addContent(ExportImportUtil.exportToElement(TAG_SLA_ID, getSlaId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_ITEM_TYPES, getItemTypesBitField()));
      element.addContent(ExportImportUtil.exportToElement(TAG_PARTICIPANT_REF, getParticipantRef()));
      // The name is written as an attribute on the element itself, unlike the other values, which
      // become child elements.
      element.setAttribute(ATTR_NAME, getName());
      element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
      element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
    } catch (Exception e) {
      // Any failure, including runtime exceptions from the getters or JDOM, is rethrown as an
      // ExportImportException.
      throw ExportImportException.asExportImportException(e);
    }
  }

  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    // Only item types, participant reference, name, description and GUID are read back. The id and
    // the version and audit fields keep their current values, and each setter marks its property
    // modified.
    try {
      //No need to overlay key: id or ref:slaId
      this.setItemTypesBitField(ExportImportUtil.getInteger(element, TAG_ITEM_TYPES));
      //No need to overlay property: xmlData
      this.setParticipantRef(ExportImportUtil.<POType.Participant>getReference(POType.Participant, element, TAG_PARTICIPANT_REF));
      // The name is read with TAG_NAME, the same string as ATTR_NAME.
      this.setName(ExportImportUtil.getString(element, TAG_NAME));
      this.setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
      this.setGuid(ExportImportUtil.getString(element, TAG_GUID));
      //No need to overlay property: versionId
      //No need to overlay property: lastModified
      //No need to overlay property: lastModifiedByUserId
      //No need to overlay property: recordState
    } catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  @Override
  public String toString() {
    // Each entry shows its modified flag in parentheses, for example "name(true) = Gold,
    // description(false) = null", followed by the superclass text.
    StringBuilder buf = new StringBuilder();
    buf.append("slaId(" + this.isPropertyModified(PROPERTY_SLA_ID) + ") = " + this.slaId);
    buf.append(", itemTypesBitField(" + this.isPropertyModified(PROPERTY_ITEM_TYPES) + ") = " + this.itemTypesBitField);
    buf.append(", xmlData(" + this.isPropertyModified(PROPERTY_XML_DATA) + ") = " + this.xmlData);
    buf.append(", participantRef(" + this.isPropertyModified(PROPERTY_PARTICIPANT_REF) + ") = " + this.participantRef);
    buf.append(", name(" + this.isPropertyModified(PROPERTY_NAME) + ") = " + this.name);
    buf.append(", description(" + this.isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + this.description);
    buf.append(", guid(" + this.isPropertyModified(PROPERTY_GUID) + ") = " + this.guid);
    buf.append(", versionId(" + this.isPropertyModified(PROPERTY_VERSION_ID) + ") = " + this.versionId);
    buf.append(", lastModified(" + this.isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + this.lastModified);
    buf.append(", lastModifiedByUserId(" + this.isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + this.lastModifiedByUserId);
    buf.append(", " + super.toString());
    return buf.toString();
  }

  /* (non-Javadoc)
   * @see com.alvilin.client.persistence.common.AbstractPO#toXML(org.jdom.Element)
   */
  @Override
  public void toXML(Element root) {
    // Unlike export, this writes all ten properties, including xmlData and the audit fields.
    // Element names are the PROPERTY_ constants, and the order follows getPropertyNames.
    root.addContent(createElementWithContent(PROPERTY_SLA_ID, this.slaId));
    root.addContent(createElementWithContent(PROPERTY_ITEM_TYPES, this.itemTypesBitField));
    root.addContent(createElementWithContent(PROPERTY_XML_DATA, this.xmlData));
    root.addContent(createElementWithContent(PROPERTY_PARTICIPANT_REF, this.participantRef));
    root.addContent(createElementWithContent(PROPERTY_NAME, this.name));
    root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, this.description));
    root.addContent(createElementWithContent(PROPERTY_GUID, this.guid));
    root.addContent(createElementWithContent(PROPERTY_VERSION_ID, this.versionId));
    root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, this.lastModified));
    root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, this.lastModifiedByUserId));
    // Superclass content is appended after this class's elements.
    super.toXML(root);
  }

  public AbstractPO clonePO() throws AlraNoException {
    // The copy gets no slaId and no versionSummaryId, so it has no id until one is assigned
    // elsewhere.
    SLA cloning = new SLA();
    // The versioning context is copied before any property setter runs on the new object.
    cloning.setVersioningContext(this.getVersioningContext());
    cloning.setItemTypesBitField(this.itemTypesBitField);
    cloning.setXmlData(this.xmlData);
    cloning.setParticipantRef(this.participantRef);
    cloning.setName(this.name);
    cloning.setDescription(this.description);
    // A new GUID is generated instead of copying this one, so the original and the copy never
    // share a GUID.
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(this.versionId);
    cloning.setLastModified(this.lastModified);
    cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
    // Every setter above has already gone through firePropertyChange on the copy. Its record state
    // is set to 1 last.
    cloning.setRecordState(1);
    return cloning;
  }
}
