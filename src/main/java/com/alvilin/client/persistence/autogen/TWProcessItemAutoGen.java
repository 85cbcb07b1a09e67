/*
 * Holds the persistent state of one process item: a set of scalar properties, a link to its owning
 * TWProcess, and an owned list of TWProcessItemPrePost children. Every setter stores the new value
 * and then calls firePropertyChange, which records the property name in changedProperties unless
 * old and new are equal non-null values; clearLocalModificationState empties that record again.
 * Generic access by name goes through getPropertyValue, setPropertyValue and getPropertyValidator,
 * and each falls back to the superclass for names it does not handle. Lifecycle calls such as
 * validate, prepareSave, syncWithServer and setRecordStateRecursively handle this object first and
 * then cascade to every child. export and overlay convert the item to and from XML elements for
 * export and import, while toXML writes a fuller dump.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessItemPrePost;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Several methods cast this object to TWProcessItem when they hand it to children or to the
 * parent, so every instance must in fact be a TWProcessItem for those casts to succeed.
 */
public abstract class TWProcessItemAutoGen extends AbstractPO<POType.ProcessItem> implements Serializable, ModificationAwarePO, NamedPO, VersionedPO, POWithGUID {
  /**
   * Property names are the keys used by getPropertyValue, setPropertyValue, getPropertyValidator
   * and the changedProperties set, so renaming one changes what callers must pass in.
   */
  public static final String PROPERTY_PROCESS_ITEM_ID = "processItemId";
  public static final String PROPERTY_PROCESS_ID = "processId";
  public static final String PROPERTY_NAME = "name";
  public static final String PROPERTY_TWCOMPONENT_NAME = "tWComponentName";
  public static final String PROPERTY_TWCOMPONENT_ID = "tWComponentId";
  public static final String PROPERTY_IS_LOG_ENABLED = "isLogEnabled";
  public static final String PROPERTY_IS_TRACE_ENABLED = "isTraceEnabled";
  public static final String PROPERTY_TRACE_CATEGORY = "traceCategory";
  public static final String PROPERTY_TRACE_LEVEL = "traceLevel";
  public static final String PROPERTY_TRACE_MESSAGE = "traceMessage";
  public static final String PROPERTY_TRACE_SYMBOL_TABLE = "traceSymbolTable";
  public static final String PROPERTY_IS_EXECUTION_CONTEXT_TRACED = "isExecutionContextTraced";
  public static final String PROPERTY_SAVE_EXECUTION_CONTEXT = "saveExecutionContext";
  public static final String PROPERTY_DOCUMENTATION = "documentation";
  public static final String PROPERTY_DATA = "data";
  public static final String PROPERTY_IS_ERROR_HANDLER_ENABLED = "isErrorHandlerEnabled";
  public static final String PROPERTY_ERROR_HANDLER_ITEM_ID = "errorHandlerItemId";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /**
   * Name of the child collection, kept apart from the scalar names that getPropertyNames reports.
   */
  public static final String COLLECTION_PROCESS_ITEM_PRE_POSTS = "processItemPrePosts";

  /**
   * XML element names used by export, overlay and toXML; each has the same text as the matching
   * PROPERTY_ constant except the child tag at the end of the list.
   */
  public static final String TAG_PROCESS_ITEM_ID = "processItemId";
  public static final String TAG_PROCESS_ID = "processId";
  public static final String TAG_NAME = "name";
  public static final String TAG_TWCOMPONENT_NAME = "tWComponentName";
  public static final String TAG_TWCOMPONENT_ID = "tWComponentId";
  public static final String TAG_IS_LOG_ENABLED = "isLogEnabled";
  public static final String TAG_IS_TRACE_ENABLED = "isTraceEnabled";
  public static final String TAG_TRACE_CATEGORY = "traceCategory";
  public static final String TAG_TRACE_LEVEL = "traceLevel";
  public static final String TAG_TRACE_MESSAGE = "traceMessage";
  public static final String TAG_TRACE_SYMBOL_TABLE = "traceSymbolTable";
  public static final String TAG_IS_EXECUTION_CONTEXT_TRACED = "isExecutionContextTraced";
  public static final String TAG_SAVE_EXECUTION_CONTEXT = "saveExecutionContext";
  public static final String TAG_DOCUMENTATION = "documentation";
  public static final String TAG_DATA = "data";
  public static final String TAG_IS_ERROR_HANDLER_ENABLED = "isErrorHandlerEnabled";
  public static final String TAG_ERROR_HANDLER_ITEM_ID = "errorHandlerItemId";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  /**
   * export writes each child under this tag and overlay reads children back from it. toXML uses
   * the literal "processItemPrePost" instead, so overlay only understands child elements written
   * by export.
   */
  public static final String TAG_PROCESS_ITEM_PRE_POST = "processPrePosts";

  /**
   * The primary key
   */
  protected ID<POType.ProcessItem> processItemId;
  
  /**
   * The mutual TWProcess reference
   */
  protected ID<POType.TWProcess> processId;
  
  protected String name;
  /**
   * Validator fields are transient and are only built on demand in getPropertyValidator, so after
   * deserialization they are null and are simply rebuilt the next time they are requested.
   */
  protected transient StringPropertyValidator nameValidator;

  /**
   * Name of the TWComponent
   */
  protected String tWComponentName;
  protected transient StringPropertyValidator tWComponentNameValidator;
  
  /**
   * The reference to the workflow Component
   */
  protected ID<POType.Component> tWComponentId;
  
  /**
   * true for the components that produce Log
   */
  protected boolean isLogEnabled;
  protected transient BooleanPropertyValidator isLogEnabledValidator;

  /**
   * true for the components that produce Trace
   */
  protected boolean isTraceEnabled;
  protected transient BooleanPropertyValidator isTraceEnabledValidator;
  
  /**
   * Trace category
   */
  protected String traceCategory;
  protected transient StringPropertyValidator traceCategoryValidator;

  /**
   * Trace level
   */
  protected BigDecimal traceLevel;
  protected transient BigDecimalPropertyValidator traceLevelValidator;
  
  /**
   * Trace Message
   */
  protected String traceMessage;
  protected transient StringPropertyValidator traceMessageValidator;
  
  protected String traceSymbolTable;
  protected transient StringPropertyValidator traceSymbolTableValidator;

  protected boolean isExecutionContextTraced;
  protected transient BooleanPropertyValidator isExecutionContextTracedValidator;
  
  protected boolean saveExecutionContext;
  protected transient BooleanPropertyValidator saveExecutionContextValidator;

  /**
   * The documentation string
   */
  protected String documentation;
  protected transient StringPropertyValidator documentationValidator;
  
  /**
   * data has no validator field, so getPropertyValidator passes requests for it on to the
   * superclass.
   */
  protected String data;
  
  protected boolean isErrorHandlerEnabled;
  protected transient BooleanPropertyValidator isErrorHandlerEnabledValidator;

  /**
   * The reference to the TWProcessItem
   */
  protected ID<POType.ProcessItem> errorHandlerItemId;
  
  /**
   * Every new instance receives a freshly generated GUID when it is constructed; overlay may
   * replace it with the imported value, and clonePO always gives the copy a new one.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;

  /**
   * versionId has no validator of its own and is handled only through the generic property
   * methods, export and toXML.
   */
  protected TWUUID versionId;

  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;

  /**
   * Reference to the user who last modified the process object
   */
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
  
  /**
   * UUID of the version summary of this object.
   */
  TWUUID versionSummaryId;

  /**
   * Collection of TWProcessItemPrePost items.
   */
  protected List<TWProcessItemPrePost> processItemPrePosts;
  /**
   * Stays null until the first call to removeProcessItemPrePost. syncWithServer marks the listed
   * children with record state 2 and then resets the list to null.
   */
  protected List<TWProcessItemPrePost> removed_processItemPrePosts;

  /**
   * Created lazily by setPropertyModified; isPropertyModified treats a null set as "nothing
   * modified".
   */
  protected Set<String> changedProperties;

  /** Reference to the parent TWProcess object */
  protected TWProcess parent;

  /**
   * Shared stateless function that maps an item to its parent process ID through getParentId, for
   * callers that group or key items by their parent.
   */
  public static final UnaryFunction<TWProcessItemAutoGen, ID<POType.TWProcess>, RuntimeException> getParentIdFunction = 
    new UnaryFunction<TWProcessItemAutoGen, ID<POType.TWProcess>, RuntimeException>() {
       public ID<POType.TWProcess> execute(TWProcessItemAutoGen po) {
         return po.getParentId();
        }
      };


  /**
   * Default codegen constructor 
   * Constructs child object with no parent.
   */
  public TWProcessItemAutoGen() {
  }

  /**
   * Default constructor 
   * Constructs child object with a required parent object
   * @param parent Required parent object
   */
  public TWProcessItemAutoGen(TWProcess parent) {
    // setParent also assigns processId through its setter, so a freshly constructed child already
    // has processId in its changed-property set.
    this();
    // Set parent object reference
    setParent(parent);
  }


  /** Parent TWProcess accessor */
  public TWProcess getParent() {
    // Returns null for items built with the no-argument constructor or detached by
    // setParent(null).
    return parent;
  }

  /** Parent TWProcess mutator */
  public void setParent(TWProcess parent) {
    // Set reference
    this.parent = parent;

    // Set FK with parent
    setProcessId(parent == null ? null : parent.getId());
  }
  
  /** Parent TWProcess ID accessor */
  public ID<POType.TWProcess> getParentId() {
    // Prefers the live parent's current ID and falls back to the stored processId foreign key when
    // no parent object is attached, so a loaded item can still report its parent.
    return parent == null ? getProcessId() : parent.getId();
  }

  /** {@inheritDoc} */
  public ID<POType.ProcessItem> getId() {
    // The generic ID accessors are aliases for processItemId, so changes made through setId are
    // recorded under the processItemId property name.
    return getProcessItemId();
  }

  /** {@inheritDoc} without calling super */
  public void setId(ID<POType.ProcessItem> id) {
    setProcessItemId(id);
  }

  /** {@inheritDoc} */
  @Override
  public void validate(Collection<ValidationError> validationErrors) {
    // Superclass checks run first, and then each child appends its errors to the same collection,
    // so callers see a single flattened list.
    super.validate(validationErrors);

    // Validate child objects
    if(getProcessItemPrePosts() != null) {
      for(TWProcessItemPrePost child : getProcessItemPrePosts()) {
        child.validate(validationErrors);
      }
    }
  }

  /**
   * Sets VersioningContext of this Persistable and all children Persistable instances.
   */
  @Override
  public void setVersioningContext(VersioningContext context) {
    // Pushing the context down the hierarchy keeps children consistent with their parent; children
    // added later through addProcessItemPrePost() pick up the parent's context at creation time.
    super.setVersioningContext(context);

    // Set VersioningContext in Children
    if(getProcessItemPrePosts() != null) {
      for(TWProcessItemPrePost child : getProcessItemPrePosts()) {
        child.setVersioningContext(context);
      }
    }
  }

  /** {@inheritDoc} */
  public final POType getPOType() {
    // Fixed type tag; the method is final so subclasses cannot report a different type.
    return POType.ProcessItem;
  }

  public final TWUUID getVersionSummaryId() {
    // versionSummaryId is package-private and is not a named property, so getPropertyNames, export
    // and toXML leave it out.
    return this.versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId) {
    this.versionSummaryId = versionSummaryId;
  }

  /**
   * Contributes no dependencies of its own and only recurses into the children, extending the
   * location path for each one.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
    if(getProcessItemPrePosts() != null) {
      for(TWProcessItemPrePost child : getProcessItemPrePosts()) {
        // The path grows by one segment per child. For example, location "p/" and a child whose
        // external ID string is "X" give "p/processItemPrePost:X/".
        String newlocation = location + "processItemPrePost:" + ID.toExternalString(child.getId()) + "/";
        child.internalFindDependencies(sourceId, newlocation, dependencies);
      }
    }
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    // Reports whether any child changed while applying the reference updates; with no children the
    // result stays false.
    boolean rc = false;
    if(getProcessItemPrePosts() != null) {
      for(TWProcessItemPrePost child : getProcessItemPrePosts()) {
        // Uses the non-short-circuit |= so that every child is updated even after an earlier child
        // has already returned true.
        rc |= child.updateExternalDependencies(dependencyUpdates);
      }
    }
    return rc;
  }

  /** {@inheritDoc} */
  @Override
  public TWPropertyValidator getPropertyValidator(String name) {
    // Each branch builds its validator on the first request and caches it in the matching
    // transient field, so later calls return the same instance bound to this object.
    if (name.equals(PROPERTY_NAME)) {
      if (nameValidator == null) {
        nameValidator = new StringPropertyValidator();
        nameValidator.setPropertyName(name);
        nameValidator.setModelObject(this);
        // The name value is limited to 64 characters; the other string limits are 80 for
        // tWComponentName, 255 for traceCategory, 1024 for traceMessage, 4 for traceSymbolTable
        // and 128 for guid.
        nameValidator.setLength(64);
      }
      return nameValidator;
    }
    if (name.equals(PROPERTY_TWCOMPONENT_NAME)) {
      if (tWComponentNameValidator == null) {
        tWComponentNameValidator = new StringPropertyValidator();
        tWComponentNameValidator.setPropertyName(name);
        tWComponentNameValidator.setModelObject(this);
        tWComponentNameValidator.setLength(80);
      }
      return tWComponentNameValidator;
    }
    if (name.equals(PROPERTY_IS_LOG_ENABLED)) {
      if (isLogEnabledValidator == null) {
        isLogEnabledValidator = new BooleanPropertyValidator();
        isLogEnabledValidator.setPropertyName(name);
        isLogEnabledValidator.setModelObject(this);
      }
      return isLogEnabledValidator;
    }
    if (name.equals(PROPERTY_IS_TRACE_ENABLED)) {
      if (isTraceEnabledValidator == null) {
        isTraceEnabledValidator = new BooleanPropertyValidator();
        isTraceEnabledValidator.setPropertyName(name);
        isTraceEnabledValidator.setModelObject(this);
      }
      return isTraceEnabledValidator;
    }
    if (name.equals(PROPERTY_TRACE_CATEGORY)) {
      if (traceCategoryValidator == null) {
        traceCategoryValidator = new StringPropertyValidator();
        traceCategoryValidator.setPropertyName(name);
        traceCategoryValidator.setModelObject(this);
        traceCategoryValidator.setLength(255);
      }
      return traceCategoryValidator;
    }
    if (name.equals(PROPERTY_TRACE_LEVEL)) {
      if (traceLevelValidator == null) {
        traceLevelValidator = new BigDecimalPropertyValidator();
        traceLevelValidator.setPropertyName(name);
        traceLevelValidator.setModelObject(this);
      }
      return traceLevelValidator;
    }
    if (name.equals(PROPERTY_TRACE_MESSAGE)) {
      if (traceMessageValidator == null) {
        traceMessageValidator = new StringPropertyValidator();
        traceMessageValidator.setPropertyName(name);
        traceMessageValidator.setModelObject(this);
        traceMessageValidator.setLength(1024);
      }
      return traceMessageValidator;
    }
    if (name.equals(PROPERTY_TRACE_SYMBOL_TABLE)) {
      if (traceSymbolTableValidator == null) {
        traceSymbolTableValidator = new StringPropertyValidator();
        traceSymbolTableValidator.setPropertyName(name);
        traceSymbolTableValidator.setModelObject(this);
        traceSymbolTableValidator.setLength(4);
      }
      return traceSymbolTableValidator;
    }
    if (name.equals(PROPERTY_IS_EXECUTION_CONTEXT_TRACED)) {
      if (isExecutionContextTracedValidator == null) {
        isExecutionContextTracedValidator = new BooleanPropertyValidator();
        isExecutionContextTracedValidator.setPropertyName(name);
        isExecutionContextTracedValidator.setModelObject(this);
      }
      return isExecutionContextTracedValidator;
    }
    if (name.equals(PROPERTY_SAVE_EXECUTION_CONTEXT)) {
      if (saveExecutionContextValidator == null) {
        saveExecutionContextValidator = new BooleanPropertyValidator();
        saveExecutionContextValidator.setPropertyName(name);
        saveExecutionContextValidator.setModelObject(this);
      }
      return saveExecutionContextValidator;
    }
    // documentation is the only string validator here that gets no setLength call.
    if (name.equals(PROPERTY_DOCUMENTATION)) {
      if (documentationValidator == null) {
        documentationValidator = new StringPropertyValidator();
        documentationValidator.setPropertyName(name);
        documentationValidator.setModelObject(this);
      }
      return documentationValidator;
    }
    if (name.equals(PROPERTY_IS_ERROR_HANDLER_ENABLED)) {
      if (isErrorHandlerEnabledValidator == null) {
        isErrorHandlerEnabledValidator = new BooleanPropertyValidator();
        isErrorHandlerEnabledValidator.setPropertyName(name);
        isErrorHandlerEnabledValidator.setModelObject(this);
      }
      return isErrorHandlerEnabledValidator;
    }
    if (name.equals(PROPERTY_GUID)) {
      if (guidValidator == null) {
        guidValidator = new StringPropertyValidator();
        guidValidator.setPropertyName(name);
        guidValidator.setModelObject(this);
        guidValidator.setLength(128);
      }
      return guidValidator;
    }
    if (name.equals(PROPERTY_LAST_MODIFIED)) {
      if (lastModifiedValidator == null) {
        lastModifiedValidator = new DatePropertyValidator();
        lastModifiedValidator.setPropertyName(name);
        lastModifiedValidator.setModelObject(this);
      }
      return lastModifiedValidator;
    }
    if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      if (lastModifiedByUserIdValidator == null) {
        lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        lastModifiedByUserIdValidator.setPropertyName(name);
        lastModifiedByUserIdValidator.setModelObject(this);
      }
      return lastModifiedByUserIdValidator;
    }
    // Any name without a branch above, including processItemId, processId, tWComponentId, data,
    // errorHandlerItemId and versionId, is resolved by the superclass.
    return super.getPropertyValidator(name);
  }

  /** {@inheritDoc} */
  @Override
  public Collection<String> getPropertyNames() {
    // Adds this class's property names to the collection the superclass returns, then hands that
    // same collection back.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_PROCESS_ITEM_ID);
    result.add(PROPERTY_PROCESS_ID);
    result.add(PROPERTY_NAME);
    result.add(PROPERTY_TWCOMPONENT_NAME);
    result.add(PROPERTY_TWCOMPONENT_ID);
    result.add(PROPERTY_IS_LOG_ENABLED);
    result.add(PROPERTY_IS_TRACE_ENABLED);
    result.add(PROPERTY_TRACE_CATEGORY);
    result.add(PROPERTY_TRACE_LEVEL);
    result.add(PROPERTY_TRACE_MESSAGE);
    result.add(PROPERTY_TRACE_SYMBOL_TABLE);
    result.add(PROPERTY_IS_EXECUTION_CONTEXT_TRACED);
    result.add(PROPERTY_SAVE_EXECUTION_CONTEXT);
    result.add(PROPERTY_DOCUMENTATION);
    result.add(PROPERTY_DATA);
    result.add(PROPERTY_IS_ERROR_HANDLER_ENABLED);
    result.add(PROPERTY_ERROR_HANDLER_ITEM_ID);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public Object getPropertyValue(String propertyName) {
    if (propertyName.equals(PROPERTY_PROCESS_ITEM_ID)) {
      return processItemId;
    }
    if (propertyName.equals(PROPERTY_PROCESS_ID)) {
      return processId;
    }
    if (propertyName.equals(PROPERTY_NAME)) {
      return name;
    }
    if (propertyName.equals(PROPERTY_TWCOMPONENT_NAME)) {
      return tWComponentName;
    }
    if (propertyName.equals(PROPERTY_TWCOMPONENT_ID)) {
      return tWComponentId;
    }
    if (propertyName.equals(PROPERTY_IS_LOG_ENABLED)) {
      // Boolean fields are returned as the shared Boolean constants so that callers always receive
      // an object.
      return (isLogEnabled ? Boolean.TRUE : Boolean.FALSE);
    }
    if (propertyName.equals(PROPERTY_IS_TRACE_ENABLED)) {
      return (isTraceEnabled ? Boolean.TRUE : Boolean.FALSE);
    }
    if (propertyName.equals(PROPERTY_TRACE_CATEGORY)) {
      return traceCategory;
    }
    if (propertyName.equals(PROPERTY_TRACE_LEVEL)) {
      return traceLevel;
    }
    if (propertyName.equals(PROPERTY_TRACE_MESSAGE)) {
      return traceMessage;
    }
    if (propertyName.equals(PROPERTY_TRACE_SYMBOL_TABLE)) {
      return traceSymbolTable;
    }
    if (propertyName.equals(PROPERTY_IS_EXECUTION_CONTEXT_TRACED)) {
      return (isExecutionContextTraced ? Boolean.TRUE : Boolean.FALSE);
    }
    if (propertyName.equals(PROPERTY_SAVE_EXECUTION_CONTEXT)) {
      return (saveExecutionContext ? Boolean.TRUE : Boolean.FALSE);
    }
    if (propertyName.equals(PROPERTY_DOCUMENTATION)) {
      return documentation;
    }
    if (propertyName.equals(PROPERTY_DATA)) {
      return data;
    }
    if (propertyName.equals(PROPERTY_IS_ERROR_HANDLER_ENABLED)) {
      return (isErrorHandlerEnabled ? Boolean.TRUE : Boolean.FALSE);
    }
    if (propertyName.equals(PROPERTY_ERROR_HANDLER_ITEM_ID)) {
      return errorHandlerItemId;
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
    // Any name not matched here is looked up by the superclass.
    return super.getPropertyValue(propertyName);
  }

  /** {@inheritDoc} */
  @Override
  public boolean setPropertyValue(String name, Object value) {
    // Returns true once the name is handled and delegates to the typed setter, so change tracking
    // still applies. The casts are unchecked: a value of the wrong type throws ClassCastException,
    // and a null for a boolean property fails when it is unboxed.
    if (name.equals(PROPERTY_PROCESS_ITEM_ID)) {
      setProcessItemId((ID<POType.ProcessItem>)value);
      return true;
    }
    if (name.equals(PROPERTY_PROCESS_ID)) {
      setProcessId((ID<POType.TWProcess>)value);
      return true;
    }
    if (name.equals(PROPERTY_NAME)) {
      setName((String)value);
      return true;
    }
    if (name.equals(PROPERTY_TWCOMPONENT_NAME)) {
      setTWComponentName((String)value);
      return true;
    }
    if (name.equals(PROPERTY_TWCOMPONENT_ID)) {
      setTWComponentId((ID<POType.Component>)value);
      return true;
    }
    if (name.equals(PROPERTY_IS_LOG_ENABLED)) {
      setIsLogEnabled((Boolean)value);
      return true;
    }
    if (name.equals(PROPERTY_IS_TRACE_ENABLED)) {
      setIsTraceEnabled((Boolean)value);
      return true;
    }
    if (name.equals(PROPERTY_TRACE_CATEGORY)) {
      setTraceCategory((String)value);
      return true;
    }
    if (name.equals(PROPERTY_TRACE_LEVEL)) {
      setTraceLevel((BigDecimal)value);
      return true;
    }
    if (name.equals(PROPERTY_TRACE_MESSAGE)) {
      setTraceMessage((String)value);
      return true;
    }
    if (name.equals(PROPERTY_TRACE_SYMBOL_TABLE)) {
      setTraceSymbolTable((String)value);
      return true;
    }
    if (name.equals(PROPERTY_IS_EXECUTION_CONTEXT_TRACED)) {
      setIsExecutionContextTraced((Boolean)value);
      return true;
    }
    if (name.equals(PROPERTY_SAVE_EXECUTION_CONTEXT)) {
      setSaveExecutionContext((Boolean)value);
      return true;
    }
    if (name.equals(PROPERTY_DOCUMENTATION)) {
      setDocumentation((String)value);
      return true;
    }
    if (name.equals(PROPERTY_DATA)) {
      setData((String)value);
      return true;
    }
    if (name.equals(PROPERTY_IS_ERROR_HANDLER_ENABLED)) {
      setIsErrorHandlerEnabled((Boolean)value);
      return true;
    }
    if (name.equals(PROPERTY_ERROR_HANDLER_ITEM_ID)) {
      setErrorHandlerItemId((ID<POType.ProcessItem>)value);
      return true;
    }
    if (name.equals(PROPERTY_GUID)) {
      setGuid((String)value);
      return true;
    }
    if (name.equals(PROPERTY_VERSION_ID)) {
      setVersionId((TWUUID)value);
      return true;
    }
    if (name.equals(PROPERTY_LAST_MODIFIED)) {
      setLastModified((Timestamp)value);
      return true;
    }
    if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      setLastModifiedByUserId((ID<POType.User>)value);
      return true;
    }
    // The superclass decides, and reports, whether it recognizes any other name.
    return super.setPropertyValue(name, value);
  }

  /** {@inheritDoc} */
  public boolean isLocallyModified() {
    // Returns on the first hit: the item's own state is checked first, then each child in list
    // order.
    if(super.isLocallyModified()) {
      return true;
    }
    for(final TWProcessItemPrePost current : getProcessItemPrePosts()) {
      if(current.isLocallyModified()) {
        return true;
      }
    }
    return false;
  }

  /** {@inheritDoc} */
  public void prepareSave() {
    // The item is prepared before its children.
    super.prepareSave();
    for (final TWProcessItemPrePost current : getProcessItemPrePosts()) {
      current.prepareSave();
    }
  }

  /** {@inheritDoc} */
  public void clearLocalModificationState() {
    // Clears the superclass state, then each child's state, and finally discards this item's
    // changed-property names by swapping in a new empty set.
    super.clearLocalModificationState();
    for (final TWProcessItemPrePost current : getProcessItemPrePosts()) {
      current.clearLocalModificationState();
    }
    changedProperties = CollectionsFactory.newHashSet();
  }

  /** {@inheritDoc} */
  @Override
  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    // The superclass is always notified, even for equal values; the check below only skips the
    // local modified-flag bookkeeping.
    super.firePropertyChange(propName, oldValue, newValue);
    // Only two equal non-null values count as "unchanged". For example, setting name "a" over "a"
    // is not recorded, but setting null over null is recorded as modified.
    if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
      return;
    }
    setPropertyModified(propName, true);
  }

  /** {@inheritDoc} */
  protected void setPropertyModified(String property, boolean modified) {
    // Creates the set on first use, because it may still be null after construction or
    // deserialization.
    if(this.changedProperties == null) {
      this.changedProperties = CollectionsFactory.newHashSet();
    }
    if (modified) {
      this.changedProperties.add(property);
    } else {
      this.changedProperties.remove(property);
    }
  }

  /** {@inheritDoc} */
  public boolean isPropertyModified(String property) {
    // Null-safe, so it reports false before any change has been recorded.
    return this.changedProperties != null && this.changedProperties.contains(property);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  public void setRecordStateRecursively(int newState) {
    // Sets this item's state through the superclass, then applies the same value to each child,
    // which in turn passes it to its own children.
    super.setRecordStateRecursively(newState);
    if (getProcessItemPrePosts() != null) {
      for (final TWProcessItemPrePost po : (Collection<TWProcessItemPrePost>) getProcessItemPrePosts()) {
        po.setRecordStateRecursively(newState);
      }
    }
  }

  /** {@inheritDoc} */
  public void remove() {
    // A record that was never saved is just dropped from the parent; otherwise it is marked for deletion
    if (getRecordState() == 1) {
      ((parent))
          .unlistProcessItem(((TWProcessItem) TWProcessItemAutoGen.this));
    } else {
      // Needs a non-null parent on both branches. The record is tagged with state 2 and handed to
      // the parent's removeProcessItem, whereas a state-1 record only goes through
      // unlistProcessItem.
      setRecordState(2);
      parent.removeProcessItem((TWProcessItem) TWProcessItemAutoGen.this);
    }
  }

  /** {@inheritDoc} */
  public void syncWithServer(Map updates) {
    // Only when a parent is attached does the item re-read the parent's ID and reset its own
    // record state to 0; a detached item keeps its current state.
    super.syncWithServer(updates);
    if(parent != null) {
      // id should use the new record id of parent
      setProcessId(parent.getId());
      setRecordState(0);
    }
    // Children sync after the parent ID has been refreshed, so they see this item's updated state.
    for (final TWProcessItemPrePost current : getProcessItemPrePosts()) {
      current.syncWithServer(updates);
    }
    // Children removed since the last sync are tagged with state 2 and the list is dropped, so
    // each removal is reported to the server only once.
    if(removed_processItemPrePosts != null) {
      for(final TWProcessItemPrePost current : removed_processItemPrePosts) {
        current.setRecordState(2);
      }
      removed_processItemPrePosts = null;
    }
  }

  /**
   * The primary key
   *
   * @return -  the processItemId
   */
  public ID<POType.ProcessItem> getProcessItemId() {
    return this.processItemId;
  }

  /**
   * The primary key
   *
   * @param newValue New value
   */
  public void setProcessItemId(ID<POType.ProcessItem> newValue) {
    // The shared setter pattern: capture the old value, assign the field, then fire. Listeners
    // therefore already see the new value on the object.
    ID<POType.ProcessItem> oldValue = this.processItemId;
    this.processItemId = newValue;
    firePropertyChange(PROPERTY_PROCESS_ITEM_ID, oldValue, newValue);
  }

  /**
   * The mutual TWProcess reference
   *
   * @return -  the processId
   */
  public ID<POType.TWProcess> getProcessId() {
    return this.processId;
  }

  /**
   * The mutual TWProcess reference
   *
   * @param newValue New value
   */
  public void setProcessId(ID<POType.TWProcess> newValue) {
    ID<POType.TWProcess> oldValue = this.processId;
    this.processId = newValue;
    firePropertyChange(PROPERTY_PROCESS_ID, oldValue, newValue);
  }
/**
   * @return -  the name
   */
  public String getName() {
    return this.name;
  }
/**
   * @param newValue New value
   */
  public void setName(String newValue) {
    String oldValue = this.name;
    this.name = newValue;
    firePropertyChange(PROPERTY_NAME, oldValue, newValue);
  }
/**
   * Name of the TWComponent
   *
   * @return -  the tWComponentName
   */
  public String getTWComponentName() {
    return this.tWComponentName;
  }
/**
   * Name of the TWComponent
   *
   * @param newValue New value
   */
  public void setTWComponentName(String newValue) {
    String oldValue = this.tWComponentName;
    this.tWComponentName = newValue;
    firePropertyChange(PROPERTY_TWCOMPONENT_NAME, oldValue, newValue);
  }
/**
   * The reference to the workflow Component
   *
   * @return -  the tWComponentId
   */
  public ID<POType.Component> getTWComponentId() {
    return this.tWComponentId;
  }
/**
   * The reference to the workflow Component
   *
   * @param newValue New value
   */
  public void setTWComponentId(ID<POType.Component> newValue) {
    ID<POType.Component> oldValue = this.tWComponentId;
    this.tWComponentId = newValue;
    firePropertyChange(PROPERTY_TWCOMPONENT_ID, oldValue, newValue);
  }
/**
   * true for the components that produce Log
   *
   * @return -  the isLogEnabled
   */
  public boolean getIsLogEnabled() {
    return this.isLogEnabled;
  }
/**
   * true for the components that produce Log
   *
   * @param newValue New value
   */
  public void setIsLogEnabled(boolean newValue) {
    // The old value is boxed so that firePropertyChange can compare two Boolean objects; setting
    // the same boolean again is not recorded as a change.
    Boolean oldValue = this.isLogEnabled;
    this.isLogEnabled = newValue;
    firePropertyChange(PROPERTY_IS_LOG_ENABLED, oldValue, this.isLogEnabled);
  }
/**
   * true for the components that produce Trace
   *
   * @return -  the isTraceEnabled
   */
  public boolean getIsTraceEnabled() {
    return this.isTraceEnabled;
  }
/**
   * true for the components that produce Trace
   *
   * @param newValue New value
   */
  public void setIsTraceEnabled(boolean newValue) {
    Boolean oldValue = this.isTraceEnabled;
    this.isTraceEnabled = newValue;
    firePropertyChange(PROPERTY_IS_TRACE_ENABLED, oldValue, this.isTraceEnabled);
  }
/**
   * Trace category
   *
   * @return -  the traceCategory
   */
  public String getTraceCategory() {
    return this.traceCategory;
  }
/**
   * Trace category
   *
   * @param newValue New value
   */
  public void setTraceCategory(String newValue) {
    String oldValue = this.traceCategory;
    this.traceCategory = newValue;
    firePropertyChange(PROPERTY_TRACE_CATEGORY, oldValue, newValue);
  }
/**
   * Trace level
   *
   * @return -  the traceLevel
   */
  public BigDecimal getTraceLevel() {
    return this.traceLevel;
  }
/**
   * Trace level
   *
   * @param newValue New value
   */
  public void setTraceLevel(BigDecimal newValue) {
    BigDecimal oldValue = this.traceLevel;
    this.traceLevel = newValue;
    firePropertyChange(PROPERTY_TRACE_LEVEL, oldValue, newValue);
  }
/**
   * Trace Message
   *
   * @return -  the traceMessage
   */
  public String getTraceMessage() {
    return this.traceMessage;
  }
/**
   * Trace Message
   *
   * @param newValue New value
   */
  public void setTraceMessage(String newValue) {
    String oldValue = this.traceMessage;
    this.traceMessage = newValue;
    firePropertyChange(PROPERTY_TRACE_MESSAGE, oldValue, newValue);
  }
/**
   * @return -  the traceSymbolTable
   */
  public String getTraceSymbolTable() {
    return this.traceSymbolTable;
  }
/**
   * @param newValue New value
   */
  public void setTraceSymbolTable(String newValue) {
    String oldValue = this.traceSymbolTable;
    this.traceSymbolTable = newValue;
    firePropertyChange(PROPERTY_TRACE_SYMBOL_TABLE, oldValue, newValue);
  }
/**
   * @return -  the isExecutionContextTraced
   */
  public boolean getIsExecutionContextTraced() {
    return this.isExecutionContextTraced;
  }
/**
   * @param newValue New value
   */
  public void setIsExecutionContextTraced(boolean newValue) {
    Boolean oldValue = this.isExecutionContextTraced;
    this.isExecutionContextTraced = newValue;
    firePropertyChange(PROPERTY_IS_EXECUTION_CONTEXT_TRACED, oldValue, this.isExecutionContextTraced);
  }
/**
   * @return -  the saveExecutionContext
   */
  public boolean getSaveExecutionContext() {
    return this.saveExecutionContext;
  }
/**
   * @param newValue New value
   */
  public void setSaveExecutionContext(boolean newValue) {
    Boolean oldValue = this.saveExecutionContext;
    this.saveExecutionContext = newValue;
    firePropertyChange(PROPERTY_SAVE_EXECUTION_CONTEXT, oldValue, this.saveExecutionContext);
  }
/**
   * The documentation string
   *
   * @return -  the documentation
   */
  public String getDocumentation() {
    return this.documentation;
  }
/**
   * The documentation string
   *
   * @param newValue New value
   */
  public void setDocumentation(String newValue) {
    String oldValue = this.documentation;
    this.documentation = newValue;
    firePropertyChange(PROPERTY_DOCUMENTATION, oldValue, newValue);
  }
/**
   * @return -  the data
   */
  public String getData() {
    return this.data;
  }
/**
   * @param newValue New value
   */
  public void setData(String newValue) {
    String oldValue = this.data;
    this.data = newValue;
    firePropertyChange(PROPERTY_DATA, oldValue, newValue);
  }
/**
   * @return -  the isErrorHandlerEnabled
   */
  public boolean getIsErrorHandlerEnabled() {
    return this.isErrorHandlerEnabled;
  }
/**
   * @param newValue New value
   */
  public void setIsErrorHandlerEnabled(boolean newValue) {
    Boolean oldValue = this.isErrorHandlerEnabled;
    this.isErrorHandlerEnabled = newValue;
    firePropertyChange(PROPERTY_IS_ERROR_HANDLER_ENABLED, oldValue, this.isErrorHandlerEnabled);
  }
/**
   * The reference to the TWProcessItem
   *
   * @return -  the errorHandlerItemId
   */
  public ID<POType.ProcessItem> getErrorHandlerItemId() {
    return this.errorHandlerItemId;
  }
/**
   * The reference to the TWProcessItem
   *
   * @param newValue New value
   */
  public void setErrorHandlerItemId(ID<POType.ProcessItem> newValue) {
    ID<POType.ProcessItem> oldValue = this.errorHandlerItemId;
    this.errorHandlerItemId = newValue;
    firePropertyChange(PROPERTY_ERROR_HANDLER_ITEM_ID, oldValue, newValue);
  }
/**
   * @return -  the guid
   */
  public String getGuid() {
    return this.guid;
  }
/**
   * @param newValue New value
   */
  public void setGuid(String newValue) {
    String oldValue = this.guid;
    this.guid = newValue;
    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
  }
/**
   * @return -  the versionId
   */
  public TWUUID getVersionId() {
    return this.versionId;
  }
/**
   * @param newValue New value
   */
  public void setVersionId(TWUUID newValue) {
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }
/**
   * @return -  the lastModified
   */
  public Timestamp getLastModified() {
    return this.lastModified;
  }
/**
   * @param newValue New value
   */
  public void setLastModified(Timestamp newValue) {
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }
/**
   * Reference to the user who last modified the process object
   *
   * @return -  the lastModifiedByUserId
   */
  public ID<POType.User> getLastModifiedByUserId() {
    return this.lastModifiedByUserId;
  }
/**
   * Reference to the user who last modified the process object
   *
   * @param newValue New value
   */
  public void setLastModifiedByUserId(ID<POType.User> newValue) {
    ID<POType.User> oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }
/**
   * Collection of TWProcessItemPrePost items.
   *
   * @return -  the processItemPrePosts
   */
  public List<TWProcessItemPrePost> getProcessItemPrePosts() {
    // Creates an empty list on first access, so this getter never returns null and the loops that
    // call it do not need a null check.
    if (this.processItemPrePosts == null) {
      this.processItemPrePosts = CollectionsFactory.newArrayList();
    }
    return this.processItemPrePosts;
  }

  /**
   * TWProcessItemPrePost items removed since the last sync with the server.
   */
  public List<TWProcessItemPrePost> getRemovedProcessItemPrePosts() {
    // Returns the live pending-removal list, which is null until something has been removed and
    // after each syncWithServer.
    return removed_processItemPrePosts;
  }

  /**
   * Creates a new TWProcessItemPrePost and adds it to the collection.
   *
   * @return the new item
   */
  public TWProcessItemPrePost addProcessItemPrePost() {
    // The new child is created with this item as its parent, appended to the end of the list, and
    // then given the parent again through setParent.
    TWProcessItemPrePost result = new TWProcessItemPrePost((TWProcessItem) TWProcessItemAutoGen.this);
    if(this.processItemPrePosts == null) {
      processItemPrePosts = CollectionsFactory.newArrayList();
    }
    processItemPrePosts.add(result);
    result.setParent((TWProcessItem) TWProcessItemAutoGen.this);
    // Copies this item's current versioning context into the new child; the overload that takes an
    // existing child does not do this.
    result.setVersioningContext(((TWProcessItem) TWProcessItemAutoGen.this).getVersioningContext());
    fireObjectAdded(result);
    return result;
  }

  /**
   * Collection of TWProcessItemPrePost items.
   *
   * @param result Object to add to collection
   */
  public TWProcessItemPrePost addProcessItemPrePost(TWProcessItemPrePost result) {
    if(this.processItemPrePosts == null) {
      processItemPrePosts = CollectionsFactory.newArrayList();
    }
    // Re-adding a child that is still pending removal takes it off the removed list, so the next
    // sync will not mark it with state 2, and tags it with state 3.
    if(removed_processItemPrePosts != null && removed_processItemPrePosts.remove(result)) {
      result.setRecordState(3);
    }
    // A child already marked with state 2 is reset to state 1 together with its descendants before
    // it is listed again.
    if(result.getRecordState() == 2) {
      result.setRecordStateRecursively(1);
    }
    processItemPrePosts.add(result);
    result.setParent((TWProcessItem) TWProcessItemAutoGen.this);
    fireObjectAdded(result);
    return result;
  }

  /**
   * Collection of TWProcessItemPrePost items.
   *
   * @param obj
   */
  public void unlistProcessItemPrePost(TWProcessItemPrePost obj) {
    // Drops the child from the list without recording it for the server, unlike
    // removeProcessItemPrePost; nothing happens while the list has never been created.
    if(this.processItemPrePosts != null) {
      processItemPrePosts.remove(obj);
      fireObjectRemoved(obj);
    }
  }
/**
   * Collection of TWProcessItemPrePost items.
   *
   * @param obj
   */
  public void removeProcessItemPrePost(TWProcessItemPrePost obj) {
    // Removes the first matching entry and queues the object in removed_processItemPrePosts, so
    // that syncWithServer can mark it deleted later.
    if(this.processItemPrePosts != null) {
      processItemPrePosts.remove(obj);
      if(removed_processItemPrePosts == null) {
        removed_processItemPrePosts = new ArrayList<TWProcessItemPrePost>();
      }
      removed_processItemPrePosts.add(obj);
      fireObjectRemoved(obj);
    }
  }
/**
   * {@inheritDoc}
   *
   * @param element  XML Element content container
   * @param exportImportContext
   *
   * @throws ExportImportException Export process exception
   */
  public void export(org.jdom.Element element, ExportImportContext exportImportContext) throws ExportImportException {
    // Writes scalar fields in a fixed order and then one element per child; data, lastModified and
    // lastModifiedByUserId are not written here.
    try {
      element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_ITEM_ID, (getProcessItemId())));
      element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_ID, (getProcessId())));
      element.addContent(ExportImportUtil.exportToElement(TAG_NAME, (getName())));
      element.addContent(ExportImportUtil.exportToElement(TAG_TWCOMPONENT_NAME, (getTWComponentName())));
      element.addContent(ExportImportUtil.exportToElement(TAG_TWCOMPONENT_ID, (getTWComponentId())));
      element.addContent(ExportImportUtil.exportToElement(TAG_IS_LOG_ENABLED, (getIsLogEnabled())));
      element.addContent(ExportImportUtil.exportToElement(TAG_IS_TRACE_ENABLED, (getIsTraceEnabled())));
      element.addContent(ExportImportUtil.exportToElement(TAG_TRACE_CATEGORY, (getTraceCategory())));
      element.addContent(ExportImportUtil.exportToElement(TAG_TRACE_LEVEL, (getTraceLevel())));
      element.addContent(ExportImportUtil.exportToElement(TAG_TRACE_MESSAGE, (getTraceMessage())));
      element.addContent(ExportImportUtil.exportToElement(TAG_TRACE_SYMBOL_TABLE, (getTraceSymbolTable())));
      element.addContent(ExportImportUtil.exportToElement(TAG_IS_EXECUTION_CONTEXT_TRACED, (getIsExecutionContextTraced())));
      element.addContent(ExportImportUtil.exportToElement(TAG_SAVE_EXECUTION_CONTEXT, (getSaveExecutionContext())));
      element.addContent(ExportImportUtil.exportToElement(TAG_DOCUMENTATION, (getDocumentation())));
      element.addContent(ExportImportUtil.exportToElement(TAG_IS_ERROR_HANDLER_ENABLED, (getIsErrorHandlerEnabled())));
      element.addContent(ExportImportUtil.exportToElement(TAG_ERROR_HANDLER_ITEM_ID, (getErrorHandlerItemId())));
      element.addContent(ExportImportUtil.exportToElement(TAG_GUID, (getGuid())));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, (getVersionId())));
      // Each child fills its own freshly created element before that element is attached under
      // this item's element.
      for (final TWProcessItemPrePost current : getProcessItemPrePosts()) {
        org.jdom.Element newElement = new org.jdom.Element(TAG_PROCESS_ITEM_PRE_POST);
        current.export(newElement, exportImportContext);
        element.addContent(newElement);
      }
    } catch (java.lang.Exception e) {
      // Any failure, including a runtime exception, is rethrown as an ExportImportException.
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * {@inheritDoc}
   *
   * @param element  XML Element content container
   * @param exportImportContext
   *
   * @throws ExportImportException Overlay process exception
   */
  public void overlay(org.jdom.Element element, ExportImportContext exportImportContext) throws ExportImportException {
    // Reads values back from elements written by export. processId and versionId are not read, so
    // the item keeps its current parent link and version.
    try {
      ID<POType.ProcessItem> subPOId = (ExportImportUtil.getID(POType.ProcessItem, element, TAG_PROCESS_ITEM_ID));
      // An absent ID element leaves the existing primary key in place instead of clearing it.
      if (subPOId != null) {
        setProcessItemId(subPOId);
      }
      setName(ExportImportUtil.getString(element, TAG_NAME));
      setTWComponentName(ExportImportUtil.getString(element, TAG_TWCOMPONENT_NAME));
      setTWComponentId(ExportImportUtil.getID(POType.Component, element, TAG_TWCOMPONENT_ID));
      setIsLogEnabled(ExportImportUtil.getBoolean(element, TAG_IS_LOG_ENABLED));
      setIsTraceEnabled(ExportImportUtil.getBoolean(element, TAG_IS_TRACE_ENABLED));
      setTraceCategory(ExportImportUtil.getString(element, TAG_TRACE_CATEGORY));
      setTraceLevel(ExportImportUtil.getBigDecimal(element, TAG_TRACE_LEVEL));
      setTraceMessage(ExportImportUtil.getString(element, TAG_TRACE_MESSAGE));
      setTraceSymbolTable(ExportImportUtil.getString(element, TAG_TRACE_SYMBOL_TABLE));
      setIsExecutionContextTraced(ExportImportUtil.getBoolean(element, TAG_IS_EXECUTION_CONTEXT_TRACED));
      setSaveExecutionContext(ExportImportUtil.getBoolean(element, TAG_SAVE_EXECUTION_CONTEXT));
      setDocumentation(ExportImportUtil.getString(element, TAG_DOCUMENTATION));
      setIsErrorHandlerEnabled(ExportImportUtil.getBoolean(element, TAG_IS_ERROR_HANDLER_ENABLED));
      setErrorHandlerItemId(ExportImportUtil.getID(POType.ProcessItem, element, TAG_ERROR_HANDLER_ITEM_ID));
      // When the element has no guid child the item gets a newly generated GUID; when the child
      // exists, even with empty text, its string is used.
      if (element.getChild(TAG_GUID) == null) {
        setGuid(GUID.generateGUID());
      } else {
        setGuid(ExportImportUtil.getString(element, TAG_GUID));
      }
      // Existing children are removed by iterating over a copy, so the loop stays valid even if
      // remove() takes a child out of the live list.
      for (final TWProcessItemPrePost current : CollectionsFactory.newArrayList(getProcessItemPrePosts())) {
        current.remove();
      }
      for (final org.jdom.Element currentElement : ((List<org.jdom.Element>) element.getChildren(TAG_PROCESS_ITEM_PRE_POST))) {
        // Each imported child is created through addProcessItemPrePost(), so it gets this item as
        // its parent and the current versioning context before its own overlay runs.
        final TWProcessItemPrePost current = addProcessItemPrePost();
        current.overlay(currentElement, exportImportContext);
      }
    } catch (java.lang.Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    // Each field appears as name(modified) = value; for example, a name "Start" that was changed
    // since the last clear prints as "name(true) = Start".
    final StringBuilder buf = new StringBuilder();
    buf.append(PROPERTY_PROCESS_ITEM_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ITEM_ID) + ") = " + processItemId);
    buf.append(", " + PROPERTY_PROCESS_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ID) + ") = " + processId);
    buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
    buf.append(", " + PROPERTY_TWCOMPONENT_NAME + "(" + isPropertyModified(PROPERTY_TWCOMPONENT_NAME) + ") = " + tWComponentName);
    buf.append(", " + PROPERTY_TWCOMPONENT_ID + "(" + isPropertyModified(PROPERTY_TWCOMPONENT_ID) + ") = " + tWComponentId);
    buf.append(", " + PROPERTY_IS_LOG_ENABLED + "(" + isPropertyModified(PROPERTY_IS_LOG_ENABLED) + ") = " + isLogEnabled);
    buf.append(", " + PROPERTY_IS_TRACE_ENABLED + "(" + isPropertyModified(PROPERTY_IS_TRACE_ENABLED) + ") = " + isTraceEnabled);
    buf.append(", " + PROPERTY_TRACE_CATEGORY + "(" + isPropertyModified(PROPERTY_TRACE_CATEGORY) + ") = " + traceCategory);
    buf.append(", " + PROPERTY_TRACE_LEVEL + "(" + isPropertyModified(PROPERTY_TRACE_LEVEL) + ") = " + traceLevel);
    buf.append(", " + PROPERTY_TRACE_MESSAGE + "(" + isPropertyModified(PROPERTY_TRACE_MESSAGE) + ") = " + traceMessage);
    buf.append(", " + PROPERTY_TRACE_SYMBOL_TABLE + "(" + isPropertyModified(PROPERTY_TRACE_SYMBOL_TABLE) + ") = " + traceSymbolTable);
    buf.append(", " + PROPERTY_IS_EXECUTION_CONTEXT_TRACED + "(" + isPropertyModified(PROPERTY_IS_EXECUTION_CONTEXT_TRACED) + ") = " + isExecutionContextTraced);
    buf.append(", " + PROPERTY_SAVE_EXECUTION_CONTEXT + "(" + isPropertyModified(PROPERTY_SAVE_EXECUTION_CONTEXT) + ") = " + saveExecutionContext);
    buf.append(", " + PROPERTY_DOCUMENTATION + "(" + isPropertyModified(PROPERTY_DOCUMENTATION) + ") = " + documentation);
    buf.append(", " + PROPERTY_DATA + "(" + isPropertyModified(PROPERTY_DATA) + ") = " + data);
    buf.append(", " + PROPERTY_IS_ERROR_HANDLER_ENABLED + "(" + isPropertyModified(PROPERTY_IS_ERROR_HANDLER_ENABLED) + ") = " + isErrorHandlerEnabled);
    buf.append(", " + PROPERTY_ERROR_HANDLER_ITEM_ID + "(" + isPropertyModified(PROPERTY_ERROR_HANDLER_ITEM_ID) + ") = " + errorHandlerItemId);
    buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
    buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
    buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
    buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
    // The superclass description is appended last, after this class's fields.
    buf.append(", " + super.toString());
    return buf.toString();
  }

  /** {@inheritDoc} */
  public void toXML(org.jdom.Element root) {
    // Unlike export, this writes every property, including data and both last-modified fields.
    root.addContent(createElementWithContent(TAG_PROCESS_ITEM_ID, processItemId));
    root.addContent(createElementWithContent(TAG_PROCESS_ID, processId));
    root.addContent(createElementWithContent(TAG_NAME, name));
    root.addContent(createElementWithContent(TAG_TWCOMPONENT_NAME, tWComponentName));
    root.addContent(createElementWithContent(TAG_TWCOMPONENT_ID, tWComponentId));
    root.addContent(createElementWithContent(TAG_IS_LOG_ENABLED, isLogEnabled));
    root.addContent(createElementWithContent(TAG_IS_TRACE_ENABLED, isTraceEnabled));
    root.addContent(createElementWithContent(TAG_TRACE_CATEGORY, traceCategory));
    root.addContent(createElementWithContent(TAG_TRACE_LEVEL, traceLevel));
    root.addContent(createElementWithContent(TAG_TRACE_MESSAGE, traceMessage));
    root.addContent(createElementWithContent(TAG_TRACE_SYMBOL_TABLE, traceSymbolTable));
    root.addContent(createElementWithContent(TAG_IS_EXECUTION_CONTEXT_TRACED, isExecutionContextTraced));
    root.addContent(createElementWithContent(TAG_SAVE_EXECUTION_CONTEXT, saveExecutionContext));
    root.addContent(createElementWithContent(TAG_DOCUMENTATION, documentation));
    root.addContent(createElementWithContent(TAG_DATA, data));
    root.addContent(createElementWithContent(TAG_IS_ERROR_HANDLER_ENABLED, isErrorHandlerEnabled));
    root.addContent(createElementWithContent(TAG_ERROR_HANDLER_ITEM_ID, errorHandlerItemId));
    root.addContent(createElementWithContent(TAG_GUID, guid));
    root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
    for(final TWProcessItemPrePost current : getProcessItemPrePosts()) {
      // The child element is attached to root first and filled by the child afterwards.
      org.jdom.Element newElement = new org.jdom.Element("processItemPrePost");
      root.addContent(newElement);
      current.toXML(newElement);
    }
    // Superclass content is written after this item's fields and children.
    super.toXML(root);
  }

  /** {@inheritDoc} */
  public AbstractPO clonePO() throws AlraNoException {
    // The copy starts without a parent and without a primary key; scalar values are copied through
    // the setters, so the copy's change tracking records them.
    final TWProcessItem cloning = new TWProcessItem(null);
    cloning.setVersioningContext(getVersioningContext());
    cloning.setName(name);
    cloning.setTWComponentName(tWComponentName);
    cloning.setTWComponentId(tWComponentId);
    cloning.setIsLogEnabled(isLogEnabled);
    cloning.setIsTraceEnabled(isTraceEnabled);
    cloning.setTraceCategory(traceCategory);
    cloning.setTraceLevel(traceLevel);
    cloning.setTraceMessage(traceMessage);
    cloning.setTraceSymbolTable(traceSymbolTable);
    cloning.setIsExecutionContextTraced(isExecutionContextTraced);
    cloning.setSaveExecutionContext(saveExecutionContext);
    cloning.setDocumentation(documentation);
    cloning.setData(data);
    cloning.setIsErrorHandlerEnabled(isErrorHandlerEnabled);
    cloning.setErrorHandlerItemId(errorHandlerItemId);
    // The copy always receives a new GUID instead of sharing the source's value.
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(versionId);
    cloning.setLastModified(lastModified);
    cloning.setLastModifiedByUserId(lastModifiedByUserId);
    // The child list is filled directly rather than through addProcessItemPrePost, so no add
    // events are fired for the cloned children.
    cloning.processItemPrePosts = CollectionsFactory.newArrayList();
    for(final TWProcessItemPrePost current : getProcessItemPrePosts()) {
      // Each child is cloned and its parent field is pointed at the copy directly, without calling
      // setParent.
      TWProcessItemPrePost currentCloning = ((TWProcessItemPrePost) current.clonePO());
      ((currentCloning)).parent = cloning;
      cloning.processItemPrePosts.add(currentCloning);
    }
    // The copy is marked with state 1, which remove treats as a record that has never been saved.
    cloning.setRecordState(1);
    return cloning;
  }
}
