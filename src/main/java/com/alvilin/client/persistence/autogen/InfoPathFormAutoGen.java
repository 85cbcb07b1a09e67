/*
 * Holds one InfoPath form record: its URL, template version, a reference to a TWClass data source,
 * name, description, GUID, version id and last-modified data. Callers reach every field either
 * through typed getters and setters or by string name through getPropertyValue and
 * setPropertyValue, which route into the same setters. Each setter keeps the old value, assigns
 * the new one and calls firePropertyChange, which records the property name in the shared
 * changedProperties set. That set is what isPropertyModified and toString report, until
 * clearLocalModificationState empties it. The export/overlay pair, toXML and clonePO copy the
 * fields to and from JDOM elements or a fresh InfoPathForm.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.InfoPathForm;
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
 * Abstract, so instances come from a concrete subclass; clonePO builds an InfoPathForm for that
 * reason.
 */
public abstract class InfoPathFormAutoGen extends AbstractLibraryPO<POType.InfoPathForm> implements
                Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{

   // property name strings
   public static final String PROPERTY_INFOPATH_FORM_ID = "infoPathFormId";
   /**
    * The dispatch methods below compare against string literals rather than these constants, so a
    * renamed constant must be matched by hand in getPropertyValidator, getPropertyNames,
    * getPropertyValue and setPropertyValue.
    */
   public static final String PROPERTY_URL = "url";
   public static final String PROPERTY_TEMPLATE_VERSION = "templateVersion";
   public static final String PROPERTY_DATA_SOURCE_CLASS_REF = "dataSourceClassRef";
   public static final String PROPERTY_NAME = "name";
   public static final String PROPERTY_DESCRIPTION = "description";
   public static final String PROPERTY_GUID = "guid";
   public static final String PROPERTY_VERSION_ID = "versionId";
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   // XML tag strings for fields in the object.
   public static final String TAG_INFOPATH_FORM_ID = "infoPathFormId";
   /**
    * export writes the name as an attribute under ATTR_NAME, while toXML writes it and overlay
    * reads it as a child element under TAG_NAME; the other fields use child elements throughout.
    */
   public static final String TAG_URL = "url";
   public static final String TAG_TEMPLATE_VERSION = "templateVersion";
   public static final String TAG_DATA_SOURCE_CLASS_REF = "dataSourceClassRef";
   public static final String ATTR_NAME = "name";
   public static final String TAG_NAME = "name";
   public static final String TAG_DESCRIPTION = "description";
   public static final String TAG_GUID = "guid";
   public static final String TAG_VERSION_ID = "versionId";
   public static final String TAG_LAST_MODIFIED = "lastModified";
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   /**
    * Primary key of the form; getId and setId delegate here, and getExternalDependencies uses it
    * as the source id of each dependency.
    */
   protected ID<POType.InfoPathForm> infoPathFormId;
   /**
    * The validator fields are transient, so they are null after deserialization and are rebuilt on
    * demand by getPropertyValidator; each is created at most once per instance.
    */
   protected transient BigDecimalPropertyValidator infoPathFormIdValidator;
   protected String url;
   protected transient StringPropertyValidator urlValidator;
   protected String templateVersion;
   protected transient StringPropertyValidator templateVersionValidator;
   /**
    * The only outgoing reference and so the only dependency reported or rewritten; it has no
    * validator of its own, so validation requests for it fall through to the superclass.
    */
   protected Reference<POType.TWClass> dataSourceClassRef;
   protected String name;
   protected transient StringPropertyValidator nameValidator;
   protected String description;
   protected transient StringPropertyValidator descriptionValidator;
   /**
    * A new GUID is generated on construction; overlay and setGuid can replace it, and clonePO
    * always gives the copy a different one.
    */
   protected String guid = GUID.generateGUID();
   protected transient StringPropertyValidator guidValidator;
   protected TWUUID versionId;
   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

   /**
    * Package-private and not one of the named properties, so it is never change-tracked,
    * validated, exported or written by toXML.
    */
   TWUUID versionSummaryId;

   /**
    * Created lazily; null and empty both mean no property has been marked as modified.
    */
   protected Set<String> changedProperties;

   public ID<POType.InfoPathForm> getId()
   {
      return getInfoPathFormId();
   }

   public void setId(ID<POType.InfoPathForm> newValue)
   {
      setInfoPathFormId(newValue);
   }

   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
   }

   public void setVersioningContext(VersioningContext context)
   {
      super.setVersioningContext(context);
   }
   /**
    * Starts with an empty location prefix, so the single possible entry has the location
    * "dataSourceClassRef"; the list is empty when no data source is set.
    */
   public List<PODependency> getExternalDependencies()
   {
      List<PODependency> ret = CollectionsFactory.newArrayList();
      internalFindDependencies(infoPathFormId, "", ret);
      return ret;
   }

   public final POType getPOType()
   {
      return POType.InfoPathForm;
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
    * Adds at most one entry, only when dataSourceClassRef is non-null, and appends to the caller's
    * list rather than replacing it. The location is the given prefix plus the field name, e.g.
    * prefix "forms/" gives "forms/dataSourceClassRef", so an enclosing object can nest this form's
    * dependencies under its own path.
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
   {
      if (dataSourceClassRef != null) {
         PODependency dependency = new PODependency(sourceId, location + "dataSourceClassRef", dataSourceClassRef);
         dependencies.add(dependency);
      }
   }

   /**
    * Looks up the current reference as a map key; on a hit it goes through the setter, so the
    * change event fires and the property is marked modified when the value differs. Returns true
    * whenever the key is present, even if it maps to an equal reference.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      boolean updated = false;
      if (dataSourceClassRef != null) {
         Reference key = dataSourceClassRef;
         if (dependencyUpdates.containsKey(key)) {
            setDataSourceClassRef(POType.TWClass.cast(dependencyUpdates.get(key)));
            updated = true;
         }
      }
      return updated;
   }

   /**
    * The class is named only by string, so renaming or moving it is not caught at compile time.
    */
   protected String getServerSideValidatorClassName()
   {
      return "com.alvilin.server.core.validator.InfoPathFormServerSideValidator";
   }

   /**
    * Each validator is built on first request, bound to this object and the property name, then
    * cached. String limits set here are url 1024, templateVersion 32, name 64, description 4000
    * and guid 128; the id, user id and timestamp validators get no length. Names not matched,
    * including dataSourceClassRef and versionId, go to the superclass. A null propertyName throws
    * NullPointerException at the first equals call.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName) {
      if (propertyName.equals("infoPathFormId")) {
         if (infoPathFormIdValidator == null) {
            infoPathFormIdValidator = new BigDecimalPropertyValidator();
            infoPathFormIdValidator.setPropertyName(propertyName);
            infoPathFormIdValidator.setModelObject(this);
         }
         return infoPathFormIdValidator;
      }
      if (propertyName.equals("url")) {
         if (urlValidator == null) {
            urlValidator = new StringPropertyValidator();
            urlValidator.setPropertyName(propertyName);
            urlValidator.setModelObject(this);
            urlValidator.setLength(1024);
         }
         return urlValidator;
      }
      if (propertyName.equals("templateVersion")) {
         if (templateVersionValidator == null) {
            templateVersionValidator = new StringPropertyValidator();
            templateVersionValidator.setPropertyName(propertyName);
            templateVersionValidator.setModelObject(this);
            templateVersionValidator.setLength(32);
         }
         return templateVersionValidator;
      }
      if (propertyName.equals("name")) {
         if (nameValidator == null) {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            nameValidator.setLength(64);
         }
         return nameValidator;
      }
      if (propertyName.equals("description")) {
         if (descriptionValidator == null) {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setPropertyName(propertyName);
            descriptionValidator.setModelObject(this);
            descriptionValidator.setLength(4000);
         }
         return descriptionValidator;
      }
      if (propertyName.equals("guid")) {
         if (guidValidator == null) {
            guidValidator = new StringPropertyValidator();
            guidValidator.setPropertyName(propertyName);
            guidValidator.setModelObject(this);
            guidValidator.setLength(128);
         }
         return guidValidator;
      }
      if (propertyName.equals("lastModified")) {
         if (lastModifiedValidator == null) {
            lastModifiedValidator = new DatePropertyValidator();
            lastModifiedValidator.setPropertyName(propertyName);
            lastModifiedValidator.setModelObject(this);
         }
         return lastModifiedValidator;
      }
      if (propertyName.equals("lastModifiedByUserId")) {
         if (lastModifiedByUserIdValidator == null) {
            lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
            lastModifiedByUserIdValidator.setPropertyName(propertyName);
            lastModifiedByUserIdValidator.setModelObject(this);
         }
         return lastModifiedByUserIdValidator;
      }

      return super.getPropertyValidator(propertyName);
   }
   /**
    * Adds this class's ten names to the collection the superclass returns, so its result depends
    * on that collection accepting additions.
    */
   public Collection<String> getPropertyNames() {
      Collection<String> result = super.getPropertyNames();
      result.add("infoPathFormId");
      result.add("url");
      result.add("templateVersion");
      result.add("dataSourceClassRef");
      result.add("name");
      result.add("description");
      result.add("guid");
      result.add("versionId");
      result.add("lastModified");
      result.add("lastModifiedByUserId");
      return result;
   }

   /**
    * Returns the raw field, not a copy; unknown names are answered by the superclass.
    */
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals("infoPathFormId")) {
         return infoPathFormId;
      }
      if (propertyName.equals("url")) {
         return url;
      }
      if (propertyName.equals("templateVersion")) {
         return templateVersion;
      }
      if (propertyName.equals("dataSourceClassRef")) {
         return dataSourceClassRef;
      }
      if (propertyName.equals("name")) {
         return name;
      }
      if (propertyName.equals("description")) {
         return description;
      }
      if (propertyName.equals("guid")) {
         return guid;
      }
      if (propertyName.equals("versionId")) {
         return versionId;
      }
      if (propertyName.equals("lastModified")) {
         return lastModified;
      }
      if (propertyName.equals("lastModifiedByUserId")) {
         return lastModifiedByUserId;
      }
      return super.getPropertyValue(propertyName);
   }

   /**
    * The casts are unchecked at compile time, so a value of the wrong type throws
    * ClassCastException; null passes every cast. Going through the setters keeps change tracking
    * in effect. Returns true for each name handled here, otherwise whatever the superclass
    * answers.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue) {
      if (propertyName.equals("infoPathFormId")) {
         setInfoPathFormId((ID)propertyValue);
         return true;
      }
      if (propertyName.equals("url")) {
         setUrl((String)propertyValue);
         return true;
      }
      if (propertyName.equals("templateVersion")) {
         setTemplateVersion((String)propertyValue);
         return true;
      }
      if (propertyName.equals("dataSourceClassRef")) {
         setDataSourceClassRef((Reference)propertyValue);
         return true;
      }
      if (propertyName.equals("name")) {
         setName((String)propertyValue);
         return true;
      }
      if (propertyName.equals("description")) {
         setDescription((String)propertyValue);
         return true;
      }
      if (propertyName.equals("guid")) {
         setGuid((String)propertyValue);
         return true;
      }
      if (propertyName.equals("versionId")) {
         setVersionId((TWUUID)propertyValue);
         return true;
      }
      if (propertyName.equals("lastModified")) {
         setLastModified((Timestamp)propertyValue);
         return true;
      }
      if (propertyName.equals("lastModifiedByUserId")) {
         setLastModifiedByUserId((ID)propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   /**
    * Replaces the set rather than clearing it, so isPropertyModified returns false for every
    * property until the next change.
    */
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * The superclass is notified first on every call, then the property is marked. Marking is
    * skipped only when both values are non-null and equal: setUrl("a") while url is "a" leaves the
    * flag alone, but setUrl(null) while url is null still marks url as modified. An equal
    * assignment never unmarks a property that is already marked.
    */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue)
   {
      super.firePropertyChange(propName, oldValue, newValue);
      if ( (oldValue != null) && (newValue != null) &&
           (oldValue.equals(newValue)) )
         return;
      setPropertyModified(propName, true);
   }

   /**
    * Creates the set on first use so callers never see a null set here; unmarking a name that is
    * absent has no effect.
    */
   protected void setPropertyModified(String property, boolean modified)
   {
      if (changedProperties == null)
         changedProperties = CollectionsFactory.newHashSet();
      if (modified)
         changedProperties.add(property);
      else
         changedProperties.remove(property);
   }

   /**
    * The null check lets this be called before any setter has run, returning false.
    */
   public boolean isPropertyModified(String property)
   {
      return ((changedProperties != null) && changedProperties.contains(property));
   }
   public void setRecordStateRecursively(int newState) {
      super.setRecordStateRecursively(newState);
   }
   public ID<POType.InfoPathForm> getInfoPathFormId()
   {
      return infoPathFormId;
   }
   /**
    * Every setter follows this order: read the old value, assign, then fire the change, so
    * listeners and the modified check see the new field value along with the value it replaced.
    */
   public void setInfoPathFormId(ID<POType.InfoPathForm> newValue)
   {
      ID oldValue = infoPathFormId;
      infoPathFormId = newValue;
      firePropertyChange(PROPERTY_INFOPATH_FORM_ID, oldValue, newValue);
   }
   public String getUrl()
   {
      return url;
   }
   public void setUrl(String newValue)
   {
      String oldValue = url;
      url = newValue;
      firePropertyChange(PROPERTY_URL, oldValue, newValue);
   }
   public String getTemplateVersion()
   {
      return templateVersion;
   }
   public void setTemplateVersion(String newValue)
   {
      String oldValue = templateVersion;
      templateVersion = newValue;
      firePropertyChange(PROPERTY_TEMPLATE_VERSION, oldValue, newValue);
   }
   public Reference<POType.TWClass> getDataSourceClassRef()
   {
      return dataSourceClassRef;
   }
   public void setDataSourceClassRef(Reference<POType.TWClass> newValue)
   {
      Reference oldValue = dataSourceClassRef;
      dataSourceClassRef = newValue;
      firePropertyChange(PROPERTY_DATA_SOURCE_CLASS_REF, oldValue, newValue);
   }
   public String getName()
   {
      return name;
   }
   public void setName(String newValue)
   {
      // The superclass is given the name first, and then this class keeps its own copy in the name
      // field, which the getter and the dispatch methods read.
      super.setName(newValue);
      String oldValue = name;
      name = newValue;
      firePropertyChange(PROPERTY_NAME, oldValue, newValue);
   }
   public String getDescription()
   {
      return description;
   }
   public void setDescription(String newValue)
   {
      String oldValue = description;
      description = newValue;
      firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
   }
   public String getGuid()
   {
      return guid;
   }
   public void setGuid(String newValue)
   {
      String oldValue = guid;
      guid = newValue;
      firePropertyChange(PROPERTY_GUID, oldValue, newValue);
   }
   public TWUUID getVersionId()
   {
      return versionId;
   }
   public void setVersionId(TWUUID newValue)
   {
      TWUUID oldValue = versionId;
      versionId = newValue;
      firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
   }
   public Timestamp getLastModified()
   {
      return lastModified;
   }
   public void setLastModified(Timestamp newValue)
   {
      Timestamp oldValue = lastModified;
      lastModified = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
   }
   public ID<POType.User> getLastModifiedByUserId()
   {
      return lastModifiedByUserId;
   }
   public void setLastModifiedByUserId(ID<POType.User> newValue)
   {
      ID oldValue = lastModifiedByUserId;
      lastModifiedByUserId = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
   }
   /**
    * Writes id, URL, template version, data source reference, name, description, GUID and version
    * id; lastModified and lastModifiedByUserId are not written. Any exception, checked or not, is
    * rethrown as an ExportImportException.
    */
   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         element.addContent(ExportImportUtil.exportToElement(TAG_INFOPATH_FORM_ID, getInfoPathFormId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_URL, getUrl()));
         element.addContent(ExportImportUtil.exportToElement(TAG_TEMPLATE_VERSION, getTemplateVersion()));
         element.addContent(ExportImportUtil.exportToElement(TAG_DATA_SOURCE_CLASS_REF, getDataSourceClassRef()));
         element.setAttribute(ATTR_NAME, getName());
         element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
         element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
      }
      catch (Exception e)
      {
         throw ExportImportException.asExportImportException(e);
      }
   }

   /**
    * Reads back only URL, template version, data source reference, name, description and GUID; the
    * id and version id keep their current values. Each value goes through its setter, so every
    * field that differs from the element is marked modified. A failure partway leaves the fields
    * already set in place before the exception is rethrown.
    */
   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         setUrl(ExportImportUtil.getString(element, TAG_URL));
         setTemplateVersion(ExportImportUtil.getString(element, TAG_TEMPLATE_VERSION));
         // The child element is looked up first and then turned into a TWClass reference.
         setDataSourceClassRef(ExportImportUtil.getReference(POType.TWClass, ExportImportUtil.getChildElement(element, TAG_DATA_SOURCE_CLASS_REF)));
         setName(ExportImportUtil.getString(element, TAG_NAME));
         setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
         setGuid(ExportImportUtil.getString(element, TAG_GUID));
      } catch (Exception e) {
         throw ExportImportException.asExportImportException(e);
      }
   }
   /**
    * Each field is shown with its modified flag in parentheses, e.g. "url(false) = null" for an
    * untouched, unset URL, followed by the superclass's own text.
    */
   public String toString() {
      StringBuilder buf = new StringBuilder();
      buf.append("infoPathFormId(" + isPropertyModified(PROPERTY_INFOPATH_FORM_ID) + ") = " + infoPathFormId);
      buf.append(", url(" + isPropertyModified(PROPERTY_URL) + ") = " + url);
      buf.append(", templateVersion(" + isPropertyModified(PROPERTY_TEMPLATE_VERSION) + ") = " + templateVersion);
      buf.append(", dataSourceClassRef(" + isPropertyModified(PROPERTY_DATA_SOURCE_CLASS_REF) + ") = " + dataSourceClassRef);
      buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
      buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
      buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
      buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
      buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
      buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * Unlike export, this writes all ten fields as child elements, including both last-modified
    * fields, then lets the superclass append its content to the same root.
    */
   public void toXML(Element root) {
      root.addContent(createElementWithContent(TAG_INFOPATH_FORM_ID, infoPathFormId));
      root.addContent(createElementWithContent(TAG_URL, url));
      root.addContent(createElementWithContent(TAG_TEMPLATE_VERSION, templateVersion));
      root.addContent(createElementWithContent(TAG_DATA_SOURCE_CLASS_REF, dataSourceClassRef));
      root.addContent(createElementWithContent(TAG_NAME, name));
      root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
      root.addContent(createElementWithContent(TAG_GUID, guid));
      root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
      root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
      super.toXML(root);
   }
   /**
    * The copy gets this object's versioning context before any setter runs. The id is not copied,
    * so the copy has none, and it gets a fresh GUID instead of this one. The same Reference
    * instance is passed for the data source, since the setter assigns it directly. The record
    * state is set to 1 as the last step.
    */
   public AbstractPO clonePO() throws AlraNoException
   {
         InfoPathForm cloning = new InfoPathForm();
         cloning.setVersioningContext(getVersioningContext());
         cloning.setUrl(url);
         cloning.setTemplateVersion(templateVersion);
         cloning. setDataSourceClassRef(dataSourceClassRef);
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
