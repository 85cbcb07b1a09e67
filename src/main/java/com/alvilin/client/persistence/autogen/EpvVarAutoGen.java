/*
 * Holds one persistent variable record that belongs to an Epv parent, with twelve named properties
 * reachable both through typed getters and setters and through the string-keyed getPropertyValue,
 * setPropertyValue and getPropertyValidator. Every setter passes its old and new value to
 * firePropertyChange, which records the property name in changedProperties unless the two values
 * are equal and non-null; clearLocalModificationState empties that record again. The parent link
 * is kept twice, as the live parent object and as the epvId property: setParent and syncWithServer
 * copy the parent's id into epvId. export and overlay move properties to and from JDOM elements,
 * clonePO builds an unsaved copy with a fresh guid, and the single outgoing dependency is the
 * variableTypeRef reference.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvVar;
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
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.JSIdentifierPropertyValidator;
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

public abstract class EpvVarAutoGen extends AbstractPO<POType.EpvVar> implements Serializable,
      ModificationAwarePO, NamedPO, VersionedPO, POWithGUID
{

   /**
    * These keys drive the string-keyed accessors, the validator cache and changedProperties, so
    * renaming one changes what isPropertyModified and setPropertyValue accept; toString and toXML
    * spell the same names as literals and would not follow a change here.
    */
   public static final String PROPERTY_EPV_VAR_ID = "epvVarId";
   public static final String PROPERTY_EPV_ID = "epvId";
   public static final String PROPERTY_NAME = "name";
   public static final String PROPERTY_VAR_NAME = "varName";
   public static final String PROPERTY_EXT_DESCRIPTION = "extDescription";
   public static final String PROPERTY_VARIABLE_TYPE_REF = "variableTypeRef";
   public static final String PROPERTY_DEFAULT_VALUE = "defaultValue";
   public static final String PROPERTY_IS_CHG_ACTIVE_PROC = "isChgActiveProc";
   public static final String PROPERTY_GUID = "guid";
   public static final String PROPERTY_VERSION_ID = "versionId";
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   /**
    * Child element names for export and overlay; they hold the same text as the PROPERTY_ keys but
    * are separate constants, so the XML names can change without touching property keys.
    */
   public static final String TAG_EPV_VAR_ID = "epvVarId";
   public static final String TAG_EPV_ID = "epvId";
   public static final String TAG_NAME = "name";
   public static final String TAG_VAR_NAME = "varName";
   public static final String TAG_EXT_DESCRIPTION = "extDescription";
   public static final String TAG_VARIABLE_TYPE_REF = "variableTypeRef";
   public static final String TAG_DEFAULT_VALUE = "defaultValue";
   public static final String TAG_IS_CHG_ACTIVE_PROC = "isChgActiveProc";
   public static final String TAG_GUID = "guid";
   public static final String TAG_VERSION_ID = "versionId";
   public static final String TAG_LAST_MODIFIED = "lastModified";
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   /* internal variables for each persistent attribute */
   protected ID<POType.EpvVar> epvVarId;
   /**
    * Validators are transient and built on first request in getPropertyValidator, so after
    * deserialization they start out null and are rebuilt on demand.
    */
   protected transient BigDecimalPropertyValidator epvVarIdValidator;
   protected ID<POType.Epv> epvId;
   protected transient BigDecimalPropertyValidator epvIdValidator;
   protected String name;
   protected transient JSIdentifierPropertyValidator nameValidator;
   protected String varName;
   protected transient JSIdentifierPropertyValidator varNameValidator;
   protected String extDescription;
   protected transient StringPropertyValidator extDescriptionValidator;
   /**
    * No validator field exists for this property or for versionId; getPropertyValidator hands both
    * names to the superclass.
    */
   protected Reference<POType.TWClass> variableTypeRef;
   protected String defaultValue;
   protected transient StringPropertyValidator defaultValueValidator;
   protected boolean isChgActiveProc;
   protected transient BooleanPropertyValidator isChgActiveProcValidator;
   /**
    * Every new instance gets a fresh guid from the initializer before any constructor body runs;
    * overlay and clonePO may replace it.
    */
   protected String guid = GUID.generateGUID();
   protected transient StringPropertyValidator guidValidator;
   protected TWUUID versionId;
   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

   /**
    * Kept outside the property machinery: it is not in getPropertyNames, not exported and not
    * marked as modified when set.
    */
   TWUUID versionSummaryId;
   /**
    * Stays null until setPropertyModified or clearLocalModificationState creates it;
    * isPropertyModified treats null as "nothing changed".
    */
   protected Set<String> changedProperties;

   public EpvVarAutoGen()
   {
   }

   /**
    * setParent fires a change for epvId, so a record built this way already reports epvId as
    * modified, even when parent is null.
    */
   public EpvVarAutoGen(Epv parent)
   {
      this();
      setParent(parent);
   }

   protected Epv parent;
   
   public Epv getParent()
   {
      return parent;
   }

   /**
    * A null parent clears epvId; either way the new epvId goes through setEpvId and is recorded as
    * changed when it differs.
    */
   public void setParent(Epv parent)
   {
      this.parent = parent;
      setEpvId(parent == null ? null : parent.getId());
   }
   
   /**
    * Prefers the attached parent's current id and falls back to the stored epvId when no parent
    * object is attached.
    */
   public ID<POType.Epv> getParentId()
   {
      return parent == null ? getEpvId() : parent.getId();
   }

   /**
    * The record id is the epvVarId property, so setId fires a change for that property name.
    */
   public ID<POType.EpvVar> getId()
   {
      return getEpvVarId();
   }

   public void setId(ID<POType.EpvVar> newValue)
   {
      setEpvVarId(newValue);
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
    * POType.EpvVar is cast to the raw POType because the method returns the unparameterized type.
    */
   public final POType getPOType()
   {
      return (POType) POType.EpvVar;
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
    * Adds at most one dependency, for a non-null variableTypeRef; location is concatenated with no
    * separator, so location "vars." gives "vars.variableTypeRef".
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
   {
        if (this.variableTypeRef != null) {
            PODependency dependency = new PODependency(sourceId, location + "variableTypeRef", this.variableTypeRef);
            l.add(dependency);
        }

   }

    /**
     * The current reference is the lookup key; when the map holds it, the mapped reference is cast
     * to a TWClass reference and stored through the setter, which marks the property modified, and
     * true is returned. No reference or no map entry leaves the record unchanged and returns
     * false.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = false;
        if (variableTypeRef != null) {
            Reference key = this.variableTypeRef;
            if (dependencyUpdates.containsKey(key)) {
                this.setVariableTypeRef(POType.TWClass.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }
        return rc;
    }

   /**
    * Each known property gets one validator per instance, created on first call and cached in its
    * transient field. Length limits set here are 64 for name and varName, 4000 for extDescription,
    * 255 for defaultValue and 128 for guid. Names without a branch here, including variableTypeRef
    * and versionId, go to the superclass; a null propertyName fails on equals.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      if (propertyName.equals(PROPERTY_EPV_VAR_ID ))
      {
         if(epvVarIdValidator == null)
         {
            epvVarIdValidator = new BigDecimalPropertyValidator();
            epvVarIdValidator.setPropertyName(propertyName);
            epvVarIdValidator.setModelObject(this);
         }
         return epvVarIdValidator;
      }
      else if (propertyName.equals(PROPERTY_EPV_ID ))
      {
         if(epvIdValidator == null)
         {
            epvIdValidator = new BigDecimalPropertyValidator();
            epvIdValidator.setPropertyName(propertyName);
            epvIdValidator.setModelObject(this);
         }
         return epvIdValidator;
      }
      else if (propertyName.equals(PROPERTY_NAME ))
      {
         if(nameValidator == null)
         {
            nameValidator = new JSIdentifierPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            nameValidator.setLength(64);
         }
         return nameValidator;
      }
      else if (propertyName.equals(PROPERTY_VAR_NAME ))
      {
         if(varNameValidator == null)
         {
            varNameValidator = new JSIdentifierPropertyValidator();
            varNameValidator.setPropertyName(propertyName);
            varNameValidator.setModelObject(this);
            varNameValidator.setLength(64);
         }
         return varNameValidator;
      }
      else if (propertyName.equals(PROPERTY_EXT_DESCRIPTION ))
      {
         if(extDescriptionValidator == null)
         {
            extDescriptionValidator = new StringPropertyValidator();
            extDescriptionValidator.setPropertyName(propertyName);
            extDescriptionValidator.setModelObject(this);
            extDescriptionValidator.setLength(4000);
         }
         return extDescriptionValidator;
      }
      else if (propertyName.equals(PROPERTY_DEFAULT_VALUE ))
      {
         if(defaultValueValidator == null)
         {
            defaultValueValidator = new StringPropertyValidator();
            defaultValueValidator.setPropertyName(propertyName);
            defaultValueValidator.setModelObject(this);
            defaultValueValidator.setLength(255);
         }
         return defaultValueValidator;
      }
      else if (propertyName.equals(PROPERTY_IS_CHG_ACTIVE_PROC ))
      {
         if(isChgActiveProcValidator == null)
         {
            isChgActiveProcValidator = new BooleanPropertyValidator();
            isChgActiveProcValidator.setPropertyName(propertyName);
            isChgActiveProcValidator.setModelObject(this);
         }
         return isChgActiveProcValidator;
      }
      else if (propertyName.equals(PROPERTY_GUID ))
      {
         if(guidValidator == null)
         {
            guidValidator = new StringPropertyValidator();
            guidValidator.setPropertyName(propertyName);
            guidValidator.setModelObject(this);
            guidValidator.setLength(128);
         }
         return guidValidator;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED ))
      {
         if(lastModifiedValidator == null)
         {
            lastModifiedValidator = new DatePropertyValidator();
            lastModifiedValidator.setPropertyName(propertyName);
            lastModifiedValidator.setModelObject(this);
         }
         return lastModifiedValidator;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID ))
      {
         if(lastModifiedByUserIdValidator == null)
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

   /**
    * Appends this class's twelve names to the collection the superclass returns, so the result
    * holds the inherited names first.
    */
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_EPV_VAR_ID );
      result.add(PROPERTY_EPV_ID );
      result.add(PROPERTY_NAME );
      result.add(PROPERTY_VAR_NAME );
      result.add(PROPERTY_EXT_DESCRIPTION );
      result.add(PROPERTY_VARIABLE_TYPE_REF );
      result.add(PROPERTY_DEFAULT_VALUE );
      result.add(PROPERTY_IS_CHG_ACTIVE_PROC );
      result.add(PROPERTY_GUID );
      result.add(PROPERTY_VERSION_ID );
      result.add(PROPERTY_LAST_MODIFIED );
      result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID );
      return result;
   }

   /**
    * The primitive flag is boxed to a shared Boolean constant; names not matched here return the
    * superclass's answer directly.
    */
   public Object getPropertyValue(String propertyName)
   {
      Object addr = null;
      if (propertyName.equals(PROPERTY_EPV_VAR_ID ))
      {
        addr = epvVarId;
      }
      else if (propertyName.equals(PROPERTY_EPV_ID ))
      {
        addr = epvId;
      }
      else if (propertyName.equals(PROPERTY_NAME ))
      {
        addr = name;
      }
      else if (propertyName.equals(PROPERTY_VAR_NAME ))
      {
        addr = varName;
      }
      else if (propertyName.equals(PROPERTY_EXT_DESCRIPTION ))
      {
        addr = extDescription;
      }
      else if (propertyName.equals(PROPERTY_VARIABLE_TYPE_REF ))
      {
        addr = variableTypeRef;
      }
      else if (propertyName.equals(PROPERTY_DEFAULT_VALUE ))
      {
        addr = defaultValue;
      }
      else if (propertyName.equals(PROPERTY_IS_CHG_ACTIVE_PROC ))
      {
        addr = isChgActiveProc ? Boolean.TRUE : Boolean.FALSE;
      }
      else if (propertyName.equals(PROPERTY_GUID ))
      {
        addr = guid;
      }
      else if (propertyName.equals(PROPERTY_VERSION_ID ))
      {
        addr = versionId;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED ))
      {
        addr = lastModified;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID ))
      {
        addr = lastModifiedByUserId;
      }
      else
      {
         return super.getPropertyValue(propertyName);
      }
      return addr;
   }

   /**
    * Each value is cast to the property's type, so a value of the wrong type throws
    * ClassCastException, and a null for isChgActiveProc fails when it is unboxed. Handled names
    * return true; any other name returns whatever the superclass reports.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals(PROPERTY_EPV_VAR_ID ))
      {
         setEpvVarId((ID)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_EPV_ID ))
      {
         setEpvId((ID)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_NAME ))
      {
         setName((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_VAR_NAME ))
      {
         setVarName((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_EXT_DESCRIPTION ))
      {
         setExtDescription((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_VARIABLE_TYPE_REF ))
      {
         setVariableTypeRef((Reference)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_DEFAULT_VALUE ))
      {
         setDefaultValue((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IS_CHG_ACTIVE_PROC ))
      {
         setIsChgActiveProc(((Boolean)propertyValue).booleanValue());
         return true;
      }
      else if (propertyName.equals(PROPERTY_GUID ))
      {
         setGuid((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_VERSION_ID ))
      {
         setVersionId((TWUUID)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED ))
      {
         setLastModified((Timestamp)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID ))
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
    * Replaces the change set with a new empty one, so every property reads as unmodified
    * afterwards.
    */
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * The superclass is told of every call, including calls whose values are equal.
    */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue)
   {
      super.firePropertyChange(propName, oldValue, newValue);
      // The early return needs both values non-null and equal; a null-to-null call still marks the
      // property, so setEpvId(null) on a fresh record records epvId as changed.
      if (oldValue != null && newValue != null && oldValue.equals(newValue))
      {
         return;
      }
      setPropertyModified(propName, true);
   }

   /**
    * Creates the set on first use, so callers can mark properties before
    * clearLocalModificationState has ever run.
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

   /**
    * A null set means no property has been marked yet, so every name returns false.
    */
   public boolean isPropertyModified(String property)
   {
      return changedProperties != null && changedProperties.contains(property);
   }
   public void setRecordStateRecursively(int newState)
   {
      super.setRecordStateRecursively(newState);
   }
   
   /**
    * Record state 1, the state clonePO gives fresh copies, only unlists the record from its
    * parent; any other state is first set to 2 and then removed through the parent. Both branches
    * need a non-null parent.
    */
   public void remove()
   {
      if (getRecordState() == 1)
      {
         parent.unlistEpvVar((EpvVar)this);
      }
      else
      {
         setRecordState(2);
         parent.removeEpvVar((EpvVar)this);
      }
   }
   
   /**
    * The superclass applies the server's updates first; afterwards epvId is copied back from the
    * attached parent, which can fire an epvId change, and the record state is set to 0. Without a
    * parent neither step runs.
    */
   public void syncWithServer(Map updates)
   {
      super.syncWithServer(updates);

      // Restore the association based on the parent id
      // after synchronizing with the server.
      if (parent != null) {
         this.setEpvId(parent.getId());
         this.setRecordState(0);
      }
      
   
   }

   /* property getter and setters */
    public ID<POType.EpvVar> getEpvVarId()
    {
        return this.epvVarId;
    }

    /**
     * Each setter captures the old value before assigning, so firePropertyChange can compare old
     * and new and skip marking equal non-null values.
     */
    public void setEpvVarId(ID<POType.EpvVar> newValue)
    {
        ID oldValue = this.epvVarId;
        this.epvVarId = newValue;
        firePropertyChange(PROPERTY_EPV_VAR_ID, oldValue, newValue);
    }

    public ID<POType.Epv> getEpvId()
    {
        return this.epvId;
    }

    public void setEpvId(ID<POType.Epv> newValue)
    {
        ID oldValue = this.epvId;
        this.epvId = newValue;
        firePropertyChange(PROPERTY_EPV_ID, oldValue, newValue);
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String newValue)
    {
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getVarName()
    {
        return this.varName;
    }

    public void setVarName(String newValue)
    {
        String oldValue = this.varName;
        this.varName = newValue;
        firePropertyChange(PROPERTY_VAR_NAME, oldValue, newValue);
    }

    public String getExtDescription()
    {
        return this.extDescription;
    }

    public void setExtDescription(String newValue)
    {
        String oldValue = this.extDescription;
        this.extDescription = newValue;
        firePropertyChange(PROPERTY_EXT_DESCRIPTION, oldValue, newValue);
    }

    public Reference<POType.TWClass> getVariableTypeRef()
    {
        return this.variableTypeRef;
    }

    public void setVariableTypeRef(Reference<POType.TWClass> newValue)
    {
        Reference oldValue = this.variableTypeRef;
        this.variableTypeRef = newValue;
        firePropertyChange(PROPERTY_VARIABLE_TYPE_REF, oldValue, newValue);
    }

    public String getDefaultValue()
    {
        return this.defaultValue;
    }

    public void setDefaultValue(String newValue)
    {
        String oldValue = this.defaultValue;
        this.defaultValue = newValue;
        firePropertyChange(PROPERTY_DEFAULT_VALUE, oldValue, newValue);
    }

    public boolean getIsChgActiveProc()
    {
        return this.isChgActiveProc;
    }

    public void setIsChgActiveProc(boolean newValue)
    {
        // Both values are boxed to Boolean and never null, so setting the flag to its current
        // value does not mark it modified.
        Boolean oldValue = this.isChgActiveProc;
        this.isChgActiveProc = newValue;
        firePropertyChange(PROPERTY_IS_CHG_ACTIVE_PROC, oldValue, this.isChgActiveProc);
    }

    public String getGuid()
    {
        return this.guid;
    }

    public void setGuid(String newValue)
    {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    public TWUUID getVersionId()
    {
        return this.versionId;
    }

    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    public Timestamp getLastModified()
    {
        return this.lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return this.lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

   /**
    * Writes ten child elements; lastModified and lastModifiedByUserId are not exported. Any
    * failure, checked or not, is rethrown as an ExportImportException.
    */
   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         element.addContent(ExportImportUtil.exportToElement(TAG_EPV_VAR_ID, getEpvVarId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_EPV_ID, getEpvId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_NAME, getName()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VAR_NAME, getVarName()));
         element.addContent(ExportImportUtil.exportToElement(TAG_EXT_DESCRIPTION, getExtDescription()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VARIABLE_TYPE_REF, getVariableTypeRef()));
         element.addContent(ExportImportUtil.exportToElement(TAG_DEFAULT_VALUE, getDefaultValue()));
         element.addContent(ExportImportUtil.exportToElement(TAG_IS_CHG_ACTIVE_PROC, getIsChgActiveProc()));
         element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
      }
      catch (Exception e)
      {
         throw ExportImportException.asExportImportException(e);
      }
   }
   
   /**
    * epvVarId is overwritten only when the element carries an id, while epvId, versionId,
    * lastModified and lastModifiedByUserId are never read here. The other fields are set from the
    * element unconditionally, each through its setter, so overlay also fills the change set. Any
    * failure is rethrown as an ExportImportException.
    */
   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         ID<POType.EpvVar> subPOId = ExportImportUtil.getID((POType)POType.EpvVar, element, TAG_EPV_VAR_ID); 
         if (subPOId != null)
         {
            setEpvVarId(subPOId);
         }
         setName(ExportImportUtil.getString(element, TAG_NAME));
         setVarName(ExportImportUtil.getString(element, TAG_VAR_NAME));
         setExtDescription(ExportImportUtil.getString(element, TAG_EXT_DESCRIPTION));
         setVariableTypeRef(ExportImportUtil.getReference((POType)POType.TWClass, ExportImportUtil.getChildElement(element, TAG_VARIABLE_TYPE_REF)));
         setDefaultValue(ExportImportUtil.getString(element, TAG_DEFAULT_VALUE));
         setIsChgActiveProc(ExportImportUtil.getBoolean(element, TAG_IS_CHG_ACTIVE_PROC));
         // A missing guid element gets a fresh guid rather than keeping the current one.
         if (element.getChild(TAG_GUID) == null)
         {
            //If there is no guid in the export file, a new guid is generated.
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
    * Each property appears with its modified flag, as in "name(true) = total", followed by the
    * superclass text.
    */
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      buf.append("epvVarId(" + this.isPropertyModified("epvVarId") + ") = " + epvVarId);
      buf.append(", epvId(" + this.isPropertyModified("epvId") + ") = " + epvId);
      buf.append(", name(" + this.isPropertyModified("name") + ") = " + name);
      buf.append(", varName(" + this.isPropertyModified("varName") + ") = " + varName);
      buf.append(", extDescription(" + this.isPropertyModified("extDescription") + ") = " + extDescription);
      buf.append(", variableTypeRef(" + this.isPropertyModified("variableTypeRef") + ") = " + variableTypeRef);
      buf.append(", defaultValue(" + this.isPropertyModified("defaultValue") + ") = " + defaultValue);
      buf.append(", isChgActiveProc(" + this.isPropertyModified("isChgActiveProc") + ") = " + isChgActiveProc);
      buf.append(", guid(" + this.isPropertyModified("guid") + ") = " + guid);
      buf.append(", versionId(" + this.isPropertyModified("versionId") + ") = " + versionId);
      buf.append(", lastModified(" + this.isPropertyModified("lastModified") + ") = " + lastModified);
      buf.append(", lastModifiedByUserId(" + this.isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId);
      buf.append(", " + super.toString());
      return buf.toString();
   }
   
   /**
    * Unlike export, writes all twelve properties, including lastModified and lastModifiedByUserId,
    * using literal names that match the PROPERTY_ keys.
    */
   public void toXML(Element root)
   {
      root.addContent(createElementWithContent("epvVarId", this.epvVarId));
      root.addContent(createElementWithContent("epvId", this.epvId));
      root.addContent(createElementWithContent("name", this.name));
      root.addContent(createElementWithContent("varName", this.varName));
      root.addContent(createElementWithContent("extDescription", this.extDescription));
      root.addContent(createElementWithContent("variableTypeRef", this.variableTypeRef));
      root.addContent(createElementWithContent("defaultValue", this.defaultValue));
      root.addContent(createElementWithContent("isChgActiveProc", this.isChgActiveProc));
      root.addContent(createElementWithContent("guid", this.guid));
      root.addContent(createElementWithContent("versionId", this.versionId));
      root.addContent(createElementWithContent("lastModified", this.lastModified));
      root.addContent(createElementWithContent("lastModifiedByUserId", this.lastModifiedByUserId));
      super.toXML(root);
   }
   
   /**
    * The copy has no parent and gets the versioning context before any setter runs; epvVarId and
    * epvId are not copied and the guid is fresh. Because every value goes through a setter, the
    * copied properties are recorded as modified on the copy, and record state 1 marks it as not
    * yet stored.
    */
   public AbstractPO clonePO() throws AlraNoException
   {
      EpvVar cloning = new EpvVar(null);
      cloning.setVersioningContext(getVersioningContext());
      cloning.setName(this.name);
      cloning.setVarName(this.varName);
      cloning.setExtDescription(this.extDescription);
      cloning.setVariableTypeRef(this.variableTypeRef);
      cloning.setDefaultValue(this.defaultValue);
      cloning.setIsChgActiveProc(this.isChgActiveProc);
      cloning.setGuid(GUID.generateGUID());
      cloning.setVersionId(this.versionId);
      cloning.setLastModified(this.lastModified);
      cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
      cloning.setRecordState(1);
   
      return cloning;
   }
  


	/**
	 * Wraps getParentId as a reusable UnaryFunction that declares only RuntimeException, so it can
	 * be passed wherever such a function is expected.
	 */
	public static final UnaryFunction<EpvVarAutoGen, ID<POType.Epv>, RuntimeException> getParentIdFunction = new UnaryFunction<EpvVarAutoGen, ID<POType.Epv>, RuntimeException>() {

        public ID<POType.Epv> execute(EpvVarAutoGen po) {
            return po.getParentId();
        }
    };
	
}
