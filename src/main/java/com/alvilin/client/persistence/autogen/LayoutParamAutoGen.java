package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutParam;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class LayoutParamAutoGen extends AbstractPO<POType.LayoutParam>
                                         implements Serializable, ModificationAwarePO, NamedPO, VersionedPO, POWithGUID
{

   /**
    * The layoutParamId property name.
    */
   public static final String PROPERTY_LAYOUT_PARAM_ID = "layoutParamId";

   /**
    * The layoutId property name.
    */
   public static final String PROPERTY_LAYOUT_ID = "layoutId";

   /**
    * The name property name.
    */
   public static final String PROPERTY_NAME = "name";

   /**
    * The value property name.
    */
   public static final String PROPERTY_VALUE = "value";

   /**
    * The type property name.
    */
   public static final String PROPERTY_TYPE = "type";

   /**
    * The seq property name.
    */
   public static final String PROPERTY_SEQ = "seq";

   /**
    * The lastModified property name.
    */
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";

   /**
    * The lastModifiedByUserId property name.
    */
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   /**
    * The guid property name.
    */
   public static final String PROPERTY_GUID = "guid";

   /**
    * The versionId property name.
    */
   public static final String PROPERTY_VERSION_ID = "versionId";

   /**
    * The layoutParamId tag name.
    */
   public static final String TAG_LAYOUT_PARAM_ID = "layoutParamId";

   /**
    * The layoutId tag name.
    */
   public static final String TAG_LAYOUT_ID = "layoutId";

   /**
    * The name attribute name.
    */
   public static final String ATTR_NAME = "name";

   /**
    * The name tag name.
    */
   public static final String TAG_NAME = "name";

   /**
    * The value tag name.
    */
   public static final String TAG_VALUE = "value";

   /**
    * The type tag name.
    */
   public static final String TAG_TYPE = "type";

   /**
    * The seq tag name.
    */
   public static final String TAG_SEQ = "seq";

   /**
    * The lastModified tag name.
    */
   public static final String TAG_LAST_MODIFIED = "lastModified";

   /**
    * The lastModifiedByUserId tag name.
    */
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   /**
    * The guid tag name.
    */
   public static final String TAG_GUID = "guid";

   /**
    * The versionId tag name.
    */
   public static final String TAG_VERSION_ID = "versionId";
   protected ID<POType.LayoutParam> layoutParamId;
   protected transient BigDecimalPropertyValidator layoutParamIdValidator;
   protected ID<POType.Layout> layoutId;
   protected transient BigDecimalPropertyValidator layoutIdValidator;
   protected String name;
   protected transient StringPropertyValidator nameValidator;
   protected String value;
   protected transient StringPropertyValidator valueValidator;
   protected BigDecimal type;
   protected transient BigDecimalPropertyValidator typeValidator;
   protected BigDecimal seq;
   protected transient BigDecimalPropertyValidator seqValidator;
   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
   /**
    * Each new instance gets its own guid at construction. clonePO and overlay may replace it
    * later.
    */
   protected String guid = GUID.generateGUID();
   protected transient StringPropertyValidator guidValidator;
   protected TWUUID versionId;
   /**
    * versionSummaryId has no property name and fires no change event, so it never appears in the
    * change set, XML or export.
    */
   TWUUID versionSummaryId;
   protected Set<String> changedProperties;
   protected Layout parent;
   /**
    * Shared function that maps a param to its parent layout ID, following the same fallback rules
    * as getParentId.
    */
   public static final UnaryFunction<LayoutParamAutoGen, ID<POType.Layout>, RuntimeException> getParentIdFunction = new UnaryFunction<LayoutParamAutoGen, ID<POType.Layout>, RuntimeException>()
   {

      public ID<POType.Layout> execute(LayoutParamAutoGen po)
      {
         return po.getParentId();
      }

   };

   public LayoutParamAutoGen()
   {
   }

   public LayoutParamAutoGen(Layout parent)
   {
      // setParent also sets layoutId, so a param built with a parent starts with layoutId marked
      // as modified.
      this();
      setParent(parent);
   }

   /**
    * Gets the parent object I point to.
    * 
    * @return parent object I point to.
    */
   public Layout getParent()
   {
      return parent;
   }

   /**
    * @return the ID of this objects parent, or null if this object has no parent.
    **/
   public ID<POType.Layout> getParentId()
   {
      // A detached param still reports the layoutId it was loaded or imported with. When a parent
      // is attached, the parent's current ID wins, even if layoutId has drifted.
      return parent == null ? getLayoutId() : parent.getId();
   }

   /**
    * Gets the ID of this PO.
    */
   public ID<POType.LayoutParam> getId()
   {
      return getLayoutParamId();
   }

   /**
    * Sets the ID for this PO.
    */
   public void setId(ID<POType.LayoutParam> newValue)
   {
      setLayoutParamId(newValue);
   }

   /**
    * Sets the parent object I point to.
    * 
    * @param parent object I point to.
    */
   public void setParent(Layout parent)
   {
      this.parent = parent;
      // layoutId is kept in step with the parent so that the foreign key is stored even when only
      // the ID is persisted. Passing null clears both the parent and the layoutId.
      setLayoutId((parent == null) ? null : parent.getId());
   }

   /**
    * Runs validation to ensure that that data in this PO is okay. Collects up ValidationError objects for each problem encountered and places them into the
    * validationErrors list. Objects down in the graph may also add additional ValidationErrors to the validationErrors list.
    * 
    * @param validationErrors
    *           the list to add ValidationError objects to.
    */
   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
   }

   /**
    * INTERNAL USE ONLY.
    * 
    * @param context
    *           the VC to use to set my internal properties including versionId.
    */
   public void setVersioningContext(VersioningContext context)
   {
      super.setVersioningContext(context);
   }

   public final POType getPOType()
   {
      return POType.LayoutParam;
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
    * Internal method to walk down the graph of dependencies and find all references directly in the AOs working copy fields, but does not do recursive look up
    * at the children of each PO, just looks at the direct dependencies of this PO.
    * 
    * @param l
    *           the list to place the dependencies into
    */
   @SuppressWarnings("unchecked")
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
   {
   }

   /**
    * Internal method to update the saved dependencies on this object, replacing the keys of dependencyUpdates with their values.
    * 
    * @param dependencyUpdates
    *           a Map key'd by Refs to source, value is the Ref to replace the source record with
    * @return true if any changes were made during the updating.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      return false;
   }

   /**
    * Validators are created on first request and cached per property. They are transient, so they
    * are rebuilt after deserialization. The length limits are 64 for name and value and 128 for
    * guid. versionId has no validator here and falls through to the superclass, as does any
    * unknown name.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      if (propertyName.equals(PROPERTY_LAYOUT_PARAM_ID)) {
         if (layoutParamIdValidator == null) {
            layoutParamIdValidator = new BigDecimalPropertyValidator();
            layoutParamIdValidator.setPropertyName(propertyName);
            layoutParamIdValidator.setModelObject(this);
         }
         return layoutParamIdValidator;
      }
      if (propertyName.equals(PROPERTY_LAYOUT_ID)) {
         if (layoutIdValidator == null) {
            layoutIdValidator = new BigDecimalPropertyValidator();
            layoutIdValidator.setPropertyName(propertyName);
            layoutIdValidator.setModelObject(this);
         }
         return layoutIdValidator;
      }
      if (propertyName.equals(PROPERTY_NAME)) {
         if (nameValidator == null) {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            nameValidator.setLength(64);
         }
         return nameValidator;
      }
      if (propertyName.equals(PROPERTY_VALUE)) {
         if (valueValidator == null) {
            valueValidator = new StringPropertyValidator();
            valueValidator.setPropertyName(propertyName);
            valueValidator.setModelObject(this);
            valueValidator.setLength(64);
         }
         return valueValidator;
      }
      if (propertyName.equals(PROPERTY_TYPE)) {
         if (typeValidator == null) {
            typeValidator = new BigDecimalPropertyValidator();
            typeValidator.setPropertyName(propertyName);
            typeValidator.setModelObject(this);
         }
         return typeValidator;
      }
      if (propertyName.equals(PROPERTY_SEQ)) {
         if (seqValidator == null) {
            seqValidator = new BigDecimalPropertyValidator();
            seqValidator.setPropertyName(propertyName);
            seqValidator.setModelObject(this);
         }
         return seqValidator;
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
      if (propertyName.equals(PROPERTY_GUID)) {
         if (guidValidator == null) {
            guidValidator = new StringPropertyValidator();
            guidValidator.setPropertyName(propertyName);
            guidValidator.setModelObject(this);
            guidValidator.setLength(128);
         }
         return guidValidator;
      }
      return super.getPropertyValidator(propertyName);
   }

   /**
    * This appends to the collection returned by the superclass, so that collection must be
    * mutable.
    */
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_LAYOUT_PARAM_ID);
      result.add(PROPERTY_LAYOUT_ID);
      result.add(PROPERTY_NAME);
      result.add(PROPERTY_VALUE);
      result.add(PROPERTY_TYPE);
      result.add(PROPERTY_SEQ);
      result.add(PROPERTY_LAST_MODIFIED);
      result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
      result.add(PROPERTY_GUID);
      result.add(PROPERTY_VERSION_ID);
      return result;
   }

   /**
    * Unknown property names are delegated to the superclass. The fields are returned directly, so
    * no change events fire.
    */
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals(PROPERTY_LAYOUT_PARAM_ID)) {
         return layoutParamId;
      }
      if (propertyName.equals(PROPERTY_LAYOUT_ID)) {
         return layoutId;
      }
      if (propertyName.equals(PROPERTY_NAME)) {
         return name;
      }
      if (propertyName.equals(PROPERTY_VALUE)) {
         return value;
      }
      if (propertyName.equals(PROPERTY_TYPE)) {
         return type;
      }
      if (propertyName.equals(PROPERTY_SEQ)) {
         return seq;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
         return lastModified;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
         return lastModifiedByUserId;
      }
      if (propertyName.equals(PROPERTY_GUID)) {
         return guid;
      }
      if (propertyName.equals(PROPERTY_VERSION_ID)) {
         return versionId;
      }
      return super.getPropertyValue(propertyName);
   }

   /**
    * Values are cast without checks, so the wrong type for a known property throws
    * ClassCastException. Only unknown names fall through to the superclass.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals(PROPERTY_LAYOUT_PARAM_ID)) {
         setLayoutParamId((ID) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_LAYOUT_ID)) {
         setLayoutId((ID) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_NAME)) {
         setName((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_VALUE)) {
         setValue((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_TYPE)) {
         setType((BigDecimal) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_SEQ)) {
         setSeq((BigDecimal) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
         setLastModified((Timestamp) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
         setLastModifiedByUserId((ID) propertyValue);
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
      return super.setPropertyValue(propertyName, propertyValue);
   }

   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      // A fresh set is assigned rather than clearing the old one, so any set handed out earlier
      // keeps its old contents.
      changedProperties = CollectionsFactory.newHashSet();
   }

   protected void firePropertyChange(String propName, final Object oldValue, Object newValue)
   {
      super.firePropertyChange(propName, oldValue, newValue);
      // The superclass is always notified, but the modified flag is set only for a real change. A
      // change to or from null always counts as modified, even null to null. For example, setting
      // name from "a" to "a" leaves it unmarked, while null to null marks it.
      if (oldValue != null && newValue != null && (oldValue.equals(newValue))) {
         return;
      }
      setPropertyModified(propName, true);
   }

   protected void setPropertyModified(String property, boolean modified)
   {
      // changedProperties is created lazily, so an object that was never edited or cleared reports
      // no modified properties instead of throwing.
      if (changedProperties == null) {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified) {
         changedProperties.add(property);
      } else {
         changedProperties.remove(property);
      }
   }

   public boolean isPropertyModified(String property)
   {
      // A null set means that no property has changed since construction.
      return (changedProperties != null) && (changedProperties.contains(property));
   }

   /**
    * Sets this record's state (NEW, TO_BE_DELETED, etc) and, if allowed, the states on any PO's that hang off this object in the object graph.
    * 
    * @param newState
    *           the new RecordState.
    */
   public void setRecordStateRecursively(int newState)
   {
      super.setRecordStateRecursively(newState);
   }

   /**
    * Removes myself from my parent. If I'm a new param, then I'm just removed from the list of params, otherwise I'm put into a state where I get deleted from
    * the server.
    * 
    */
   public void remove()
   {
      // Record state 1 marks a param that has never been saved, so it is only dropped from the
      // parent's list. Any other state is set to 2 and handed to removeParam so the server deletes
      // it. This method assumes a non-null parent and throws NullPointerException on a detached
      // param.
      if (getRecordState() == 1) {
         parent.unlistParam((LayoutParam) this);
      } else {
         setRecordState(2);
         parent.removeParam((LayoutParam) this);
      }
   }

   /**
    * Merges the version details from the server with what we have locally.
    * 
    * @param pos
    *           An un-named {@link Map} result from the server.
    */
   public void syncWithServer(Map pos)
   {
      super.syncWithServer(pos);
      // Once the server has assigned IDs, the parent's ID may be new, so layoutId is copied again.
      // Record state 0 marks the param as in sync. A detached param keeps whatever state the
      // superclass sync left it in.
      if (parent != null) {
         setLayoutId(parent.getId());
         setRecordState(0);
      }
   }

   /**
    * Accessor for layoutParamId
    * 
    * @return the current value of layoutParamId
    */
   public ID<POType.LayoutParam> getLayoutParamId()
   {
      return layoutParamId;
   }

   /**
    * Setter for layoutParamId
    * 
    * @param newValue
    *           the new value to set
    */
   public void setLayoutParamId(ID<POType.LayoutParam> newValue)
   {
      // Every setter stores the value first and then fires, so listeners and the modified flag see
      // the new value already in place.
      ID oldValue = layoutParamId;
      layoutParamId = newValue;
      firePropertyChange(PROPERTY_LAYOUT_PARAM_ID, oldValue, newValue);
   }

   /**
    * Accessor for layoutId
    * 
    * @return the current value of layoutId
    */
   public ID<POType.Layout> getLayoutId()
   {
      return layoutId;
   }

   /**
    * Setter for layoutId
    * 
    * @param newValue
    *           the new value to set
    */
   public void setLayoutId(ID<POType.Layout> newValue)
   {
      ID oldValue = layoutId;
      layoutId = newValue;
      firePropertyChange(PROPERTY_LAYOUT_ID, oldValue, newValue);
   }

   public String getName()
   {
      return name;
   }

   public void setName(String newValue)
   {
      String oldValue = name;
      name = newValue;
      firePropertyChange(PROPERTY_NAME, oldValue, newValue);
   }

   public String getValue()
   {
      return value;
   }

   public void setValue(String newValue)
   {
      String oldValue = value;
      value = newValue;
      firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
   }

   public BigDecimal getType()
   {
      return type;
   }

   public void setType(BigDecimal newValue)
   {
      BigDecimal oldValue = type;
      type = newValue;
      firePropertyChange(PROPERTY_TYPE, oldValue, newValue);
   }

   public BigDecimal getSeq()
   {
      return seq;
   }

   public void setSeq(BigDecimal newValue)
   {
      BigDecimal oldValue = seq;
      seq = newValue;
      firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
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

   /**
    * Accessor for lastModifiedByUserId
    * 
    * @return the current value of lastModifiedByUserId
    */
   public ID<POType.User> getLastModifiedByUserId()
   {
      return lastModifiedByUserId;
   }

   /**
    * Setter for lastModifiedByUserId
    * 
    * @param newValue
    *           the new value to set
    */
   public void setLastModifiedByUserId(ID<POType.User> newValue)
   {
      ID oldValue = lastModifiedByUserId;
      lastModifiedByUserId = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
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

   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try {
         // lastModified and lastModifiedByUserId are not exported, and overlay does not read
         // layoutId or versionId back. After an import, those values come from the local object or
         // from the server.
         element.addContent(ExportImportUtil.exportToElement(TAG_LAYOUT_PARAM_ID, getLayoutParamId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_LAYOUT_ID, getLayoutId()));
         element.setAttribute(ATTR_NAME, getName());
         element.addContent(ExportImportUtil.exportToElement(TAG_VALUE, getValue()));
         element.addContent(ExportImportUtil.exportToElement(TAG_TYPE, getType()));
         element.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
         element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
      } catch (Exception e) {
         // Any failure, including a runtime one from a getter or from JDOM, is rethrown as an
         // ExportImportException so callers handle a single exception type.
         throw ExportImportException.asExportImportException(e);
      }
   }

   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try {
         // An element with no layoutParamId tag keeps the current ID rather than clearing it. The
         // other fields are overwritten unconditionally.
         ID<POType.LayoutParam> subPOId = ExportImportUtil.getID(POType.LayoutParam, element, TAG_LAYOUT_PARAM_ID);
         if (subPOId != null) {
            setLayoutParamId(subPOId);
         }
         // overlay reads name from a child tag, but export writes it as an attribute. Any name
         // obtained from a child tag depends on how ExportImportUtil.getString resolves it.
         setName(ExportImportUtil.getString(element, TAG_NAME));
         setValue(ExportImportUtil.getString(element, TAG_VALUE));
         setType(ExportImportUtil.getBigDecimal(element, TAG_TYPE));
         setSeq(ExportImportUtil.getBigDecimal(element, TAG_SEQ));
         // An element without a guid child gets a newly generated guid, so every imported param
         // ends up with one.
         if (element.getChild(TAG_GUID) == null) {
            setGuid(GUID.generateGUID());
         } else {
            setGuid(ExportImportUtil.getString(element, TAG_GUID));
         }
      } catch (Exception e) {
         // As in export, every failure surfaces as an ExportImportException. Setters that already
         // ran before the failure keep their new values.
         throw ExportImportException.asExportImportException(e);
      }
   }

   /**
    * Gets the contents of this object as a String. This is not XML. This is a plain old toString() method similar to one you'd get from the JVM default
    * toString().
    * 
    * @return the contents of this object as a String (not XML).
    */
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      buf.append(PROPERTY_LAYOUT_PARAM_ID + "(" + isPropertyModified(PROPERTY_LAYOUT_PARAM_ID) + ") = " + layoutParamId);
      buf.append(", " + PROPERTY_LAYOUT_ID + "(" + isPropertyModified(PROPERTY_LAYOUT_ID) + ") = " + layoutId);
      buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
      buf.append(", " + PROPERTY_VALUE + "(" + isPropertyModified(PROPERTY_VALUE) + ") = " + value);
      buf.append(", " + PROPERTY_TYPE + "(" + isPropertyModified(PROPERTY_TYPE) + ") = " + type);
      buf.append(", " + PROPERTY_SEQ + "(" + isPropertyModified(PROPERTY_SEQ) + ") = " + seq);
      buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
      buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
      buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
      buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * Converts this POJO's fields into their XML equivalents in the provided root Element. Does not make a copy of any PO fields.
    * 
    * @param root
    *           the Element to place my fields into.
    */
   public void toXML(Element root)
   {
      // The element names reuse the property names, which are separate from the export tag
      // constants even where the strings match. Subclass fields are written before the
      // superclass's.
      root.addContent(createElementWithContent(PROPERTY_LAYOUT_PARAM_ID, layoutParamId));
      root.addContent(createElementWithContent(PROPERTY_LAYOUT_ID, layoutId));
      root.addContent(createElementWithContent(PROPERTY_NAME, name));
      root.addContent(createElementWithContent(PROPERTY_VALUE, value));
      root.addContent(createElementWithContent(PROPERTY_TYPE, type));
      root.addContent(createElementWithContent(PROPERTY_SEQ, seq));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
      root.addContent(createElementWithContent(PROPERTY_GUID, guid));
      root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
      super.toXML(root);
   }

   public AbstractPO clonePO() throws AlraNoException
   {
      // The clone starts with no parent and no layoutParamId, so it is saved as a new record
      // rather than overwriting this one. It keeps the versioning context and data fields, but
      // gets a freshly generated guid so the two records never share an identity.
      LayoutParam cloning = new LayoutParam(null);
      cloning.setVersioningContext(getVersioningContext());
      // PK: layoutParamId
      cloning.setName(name);
      cloning.setValue(value);
      cloning.setType(type);
      cloning.setSeq(seq);
      cloning.setLastModified(lastModified);
      cloning.setLastModifiedByUserId(lastModifiedByUserId);
      cloning.setGuid(GUID.generateGUID());
      cloning.setVersionId(versionId);
      // State 1 marks the clone as new, so a later remove() only unlists it and never schedules a
      // server delete.
      cloning.setRecordState(1);
      return cloning;
   }

}
