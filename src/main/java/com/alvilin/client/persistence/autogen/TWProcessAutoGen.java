/*
 * Abstract base for a process persistent object that holds twenty-one scalar properties and seven
 * child lists: parameters, variables, labels, items, links, EPV links and resource links. Every
 * setter sends its change through firePropertyChange, which records the changed property name in a
 * set that clearLocalModificationState resets. Lifecycle calls such as validate, prepareSave,
 * setVersioningContext, setRecordStateRecursively and syncWithServer run the superclass version
 * first. They then cascade to the children, list by list, in the same fixed order. Removed
 * children wait in per-list removed_ lists until syncWithServer marks them and drops those lists.
 * Export, overlay, toXML and clonePO move state between this object, JDOM elements and a fresh
 * TWProcess.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.EpvProcessLink;
import com.alvilin.client.persistence.ResourceProcessLink;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessLabel;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class TWProcessAutoGen
    extends AbstractLibraryPO<POType.TWProcess>
    implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
   /**
    * The generic identity accessors map onto processId. As a result, setId goes through
    * setProcessId and is recorded as a change of PROPERTY_PROCESS_ID, like any other setter call.
    */
   public ID<POType.TWProcess> getId()
   {
      return getProcessId();
   }

   public void setId( ID<POType.TWProcess> newId )
   {
      setProcessId( newId );
   }

   /* =================
    *  POIdType
    */

   public final POType getPOType()
   {
      // Declared final, so every subclass reports the same type constant that the generic
      // superclass parameter names.
      return POType.TWProcess;
   }

   /* =================
    *  Validatable
    */

   public void validate( Collection<ValidationError> validationErrors )
   {
      // Superclass checks run first, so their errors come before the children's in the shared
      // collection. Nothing here stops at the first error; every child adds its own errors to the
      // same collection.
      super.validate( validationErrors );
      if ( getProcessParameters() != null )
      {
         // Each list is walked with a raw iterator and each element is cast to the model-object
         // type. Children are therefore validated in list order: parameters, variables, labels,
         // items, links, EPV links, then resource links. Calling the getters here also creates an
         // empty list for any collection not yet touched.
         for ( Iterator iterator = getProcessParameters().iterator(); iterator.hasNext(); )
         {
            TWModelObject child = ( TWModelObject )iterator.next();
            child.validate( validationErrors );
         }
      }
      if ( getProcessVariables() != null )
      {
         for ( Iterator iterator = getProcessVariables().iterator(); iterator.hasNext(); )
         {
            TWModelObject child = ( TWModelObject )iterator.next();
            child.validate( validationErrors );
         }
      }
      if ( getProcessLabels() != null )
      {
         for ( Iterator iterator = getProcessLabels().iterator(); iterator.hasNext(); )
         {
            TWModelObject child = ( TWModelObject )iterator.next();
            child.validate( validationErrors );
         }
      }
      if ( getProcessItems() != null )
      {
         for ( Iterator iterator = getProcessItems().iterator(); iterator.hasNext(); )
         {
            TWModelObject child = ( TWModelObject )iterator.next();
            child.validate( validationErrors );
         }
      }
      if ( getProcessLinks() != null )
      {
         for ( Iterator iterator = getProcessLinks().iterator(); iterator.hasNext(); )
         {
            TWModelObject child = ( TWModelObject )iterator.next();
            child.validate( validationErrors );
         }
      }
      if ( getEpvProcessLinks() != null )
      {
         for ( Iterator iterator = getEpvProcessLinks().iterator(); iterator.hasNext(); )
         {
            TWModelObject child = ( TWModelObject )iterator.next();
            child.validate( validationErrors );
         }
      }
      if ( getResourceProcessLinks() != null )
      {
         for ( Iterator iterator = getResourceProcessLinks().iterator(); iterator.hasNext(); )
         {
            TWModelObject child = ( TWModelObject )iterator.next();
            child.validate( validationErrors );
         }
      }
   }

   /**
    * Sets the context on this object through the superclass, then pushes the same instance to
    * every current child. Children created later by the no-argument add methods copy it at
    * creation. The add methods that take an existing child leave that child's context as it was.
    */
   public void setVersioningContext( VersioningContext context )
   {
      super.setVersioningContext( context );
      if ( getProcessParameters() != null )
         for ( TWProcessParameter child : getProcessParameters() )
            child.setVersioningContext( context );
      if ( getProcessVariables() != null )
         for ( TWProcessVariable child : getProcessVariables() )
            child.setVersioningContext( context );
      if ( getProcessLabels() != null )
         for ( TWProcessLabel child : getProcessLabels() )
            child.setVersioningContext( context );
      if ( getProcessItems() != null )
         for ( TWProcessItem child : getProcessItems() )
            child.setVersioningContext( context );
      if ( getProcessLinks() != null )
         for ( TWProcessLink child : getProcessLinks() )
            child.setVersioningContext( context );
      if ( getEpvProcessLinks() != null )
         for ( EpvProcessLink child : getEpvProcessLinks() )
            child.setVersioningContext( context );
      if ( getResourceProcessLinks() != null )
         for ( ResourceProcessLink child : getResourceProcessLinks() )
            child.setVersioningContext( context );
   }
    
   /*=================
    *  ExternalDependent
    */
   public List<PODependency> getExternalDependencies()
   {
      // The walk starts with this process's own processId as the source and an empty location.
      // Every dependency found below is therefore reported against this process, with a
      // slash-separated path measured from here.
      List<PODependency> ret = CollectionsFactory.newArrayList();
      internalFindDependencies( this.processId, "", ret );
      return ret;
   }

   /**
    * Each child is visited with the location extended by a tag, a colon, the string from
    * ID.toExternalString for the child's id, and a slash. With an empty starting location and a
    * parameter whose string is "7", the child receives "processParameter:7/". Children report into
    * the same list, and the sourceId passed in is handed down unchanged.
    */
   public void internalFindDependencies( ID sourceId, String location, List<PODependency> dependencies )
   {
      if ( getProcessParameters() != null )
         for( TWProcessParameter child : getProcessParameters() )
         {
            String newlocation = location + "processParameter:" + ID.toExternalString( child.getId() ) + '/';
            child.internalFindDependencies( sourceId, newlocation, dependencies );
         }
      if ( getProcessVariables() != null )
         for( TWProcessVariable child : getProcessVariables() )
         {
            String newlocation = location + "processVariable:" + ID.toExternalString( child.getId() ) + '/';
            child.internalFindDependencies( sourceId, newlocation, dependencies );
         }
      if ( getProcessLabels() != null )
         for( TWProcessLabel child : getProcessLabels() )
         {
            String newlocation = location + "processLabel:" + ID.toExternalString( child.getId() ) + '/';
            child.internalFindDependencies( sourceId, newlocation, dependencies );
         }
      if ( getProcessItems() != null )
         for( TWProcessItem child : getProcessItems() )
         {
            String newlocation = location + "processItem:" + ID.toExternalString( child.getId() ) + '/';
            child.internalFindDependencies( sourceId, newlocation, dependencies );
         }
      if ( getProcessLinks() != null )
         for( TWProcessLink child : getProcessLinks() )
         {
            String newlocation = location + "processLink:" + ID.toExternalString( child.getId() ) + '/';
            child.internalFindDependencies( sourceId, newlocation, dependencies );
         }
      if ( getEpvProcessLinks() != null )
         for( EpvProcessLink child : getEpvProcessLinks() )
         {
            String newlocation = location + "epvProcessLink:" + ID.toExternalString( child.getId() ) + '/';
            child.internalFindDependencies( sourceId, newlocation, dependencies );
         }
      if ( getResourceProcessLinks() != null )
         for( ResourceProcessLink child : getResourceProcessLinks() )
         {
            String newlocation = location + "resourceProcessLink:" + ID.toExternalString( child.getId() ) + '/';
            child.internalFindDependencies( sourceId, newlocation, dependencies );
         }
      // The participant reference is the only dependency held directly by the process. Its
      // location is the current prefix plus "participantRef". When the walk starts from
      // getExternalDependencies, that gives just "participantRef".
      if ( participantRef != null )
      {
         PODependency dependency = new PODependency( sourceId, location + "participantRef", participantRef );
         dependencies.add( dependency );
      }
   }

   /**
    * Returns true when this object or any child replaced at least one reference. Results are
    * combined with the non-short-circuit |=, so every child is still visited after one of them
    * reports a change. A short-circuit || would skip the remaining children and leave their
    * references unchanged.
    */
   public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates )
   {
      boolean rc = false;
      if ( getProcessParameters() != null )
         for( TWProcessParameter child : getProcessParameters() )
            rc |= child.updateExternalDependencies( dependencyUpdates );
      if ( getProcessVariables() != null )
         for( TWProcessVariable child : getProcessVariables() )
            rc |= child.updateExternalDependencies( dependencyUpdates );
      if ( getProcessLabels() != null )
         for( TWProcessLabel child : getProcessLabels() )
            rc |= child.updateExternalDependencies( dependencyUpdates );
      if ( getProcessItems() != null )
         for( TWProcessItem child : getProcessItems() )
            rc |= child.updateExternalDependencies( dependencyUpdates );
      if ( getProcessLinks() != null )
         for( TWProcessLink child : getProcessLinks() )
            rc |= child.updateExternalDependencies( dependencyUpdates );
      if ( getEpvProcessLinks() != null )
         for( EpvProcessLink child : getEpvProcessLinks() )
            rc |= child.updateExternalDependencies( dependencyUpdates );
      if ( getResourceProcessLinks() != null )
         for( ResourceProcessLink child : getResourceProcessLinks() )
            rc |= child.updateExternalDependencies( dependencyUpdates );
      if ( participantRef != null )
      {
         Reference key = participantRef;
         // The reference is swapped only when the map has an entry for it. The mapped value is
         // cast to a participant reference and stored through setParticipantRef, so listeners are
         // told. rc becomes true even if the mapped value equals the current one, though in that
         // case the property is not marked modified.
         if ( dependencyUpdates.containsKey( key ) )
         {
            setParticipantRef( POType.Participant.cast( dependencyUpdates.get( key ) ) );
            rc = true;
         }
      }
      return rc;
   }

   /* =================
    *  Persistence
    */

   public static final String PROPERTY_PROCESS_ID = "processId";
   /**
    * Property names used by getPropertyValue, setPropertyValue, getPropertyValidator,
    * getPropertyNames, toXML and the changed-properties set. Each string equals the name of the
    * field it stands for, and toString uses the same literals.
    */
   public static final String PROPERTY_IMAGE = "image";
   public static final String PROPERTY_TAB_GROUP = "tabGroup";
   public static final String PROPERTY_STARTING_PROCESS_ITEM_ID = "startingProcessItemId";
   public static final String PROPERTY_IS_ROOT_PROCESS = "isRootProcess";
   public static final String PROPERTY_PROCESS_TYPE = "processType";
   public static final String PROPERTY_DATA = "data";
   public static final String PROPERTY_IS_ERROR_HANDLER_ENABLED = "isErrorHandlerEnabled";
   public static final String PROPERTY_ERROR_HANDLER_ITEM_ID = "errorHandlerItemId";
   public static final String PROPERTY_IS_LOGGING_VARIABLES = "isLoggingVariables";
   public static final String PROPERTY_IS_TRANSACTIONAL = "isTransactional";
   public static final String PROPERTY_PROCESS_TIMING_LEVEL = "processTimingLevel";
   public static final String PROPERTY_PARTICIPANT_REF = "participantRef";
   public static final String PROPERTY_EXPOSED_TYPE = "exposedType";
   public static final String PROPERTY_IS_TRACKING_ENABLED = "isTrackingEnabled";
   public static final String PROPERTY_NAME = "name";
   public static final String PROPERTY_DESCRIPTION = "description";
   public static final String PROPERTY_GUID = "guid";
   public static final String PROPERTY_VERSION_ID = "versionId";
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   /**
    * Names of the seven child lists, each equal to the field name of the list it describes.
    */
   public static final String COLLECTION_PROCESS_PARAMETERS = "processParameters";
   public static final String COLLECTION_PROCESS_VARIABLES = "processVariables";
   public static final String COLLECTION_PROCESS_LABELS = "processLabels";
   public static final String COLLECTION_PROCESS_ITEMS = "processItems";
   public static final String COLLECTION_PROCESS_LINKS = "processLinks";
   public static final String COLLECTION_EPV_PROCESS_LINKS = "epvProcessLinks";
   public static final String COLLECTION_RESOURCE_PROCESS_LINKS = "resourceProcessLinks";

   /**
    * Element names used by export and overlay. Most equal the property names, but some differ, so
    * a document written by export does not use the same element names as one written by toXML.
    */
   public static final String TAG_PROCESS_ID = "processId";
   public static final String TAG_IMAGE = "image";
   public static final String TAG_TAB_GROUP = "tabGroup";
   public static final String TAG_STARTING_PROCESS_ITEM_ID = "startingProcessItemId";
   public static final String TAG_IS_ROOT_PROCESS = "isRootProcess";
   public static final String TAG_PROCESS_TYPE = "processType";
   /**
    * The data property is tagged uiData in the export vocabulary, while toXML writes it under
    * PROPERTY_DATA, which is data.
    */
   public static final String TAG_DATA = "uiData";
   public static final String TAG_IS_ERROR_HANDLER_ENABLED = "isErrorHandlerEnabled";
   public static final String TAG_ERROR_HANDLER_ITEM_ID = "errorHandlerItemId";
   public static final String TAG_IS_LOGGING_VARIABLES = "isLoggingVariables";
   public static final String TAG_IS_TRANSACTIONAL = "isTransactional";
   public static final String TAG_PROCESS_TIMING_LEVEL = "processTimingLevel";
   public static final String TAG_PARTICIPANT_REF = "participantRef";
   public static final String TAG_EXPOSED_TYPE = "exposedType";
   public static final String TAG_IS_TRACKING_ENABLED = "isTrackingEnabled";
   /**
    * Export stores the name as an attribute under ATTR_NAME, and overlay reads it through
    * ExportImportUtil.getString with TAG_NAME. Both constants are "name", so changing one without
    * the other makes the two paths disagree.
    */
   public static final String ATTR_NAME = "name";
   public static final String TAG_NAME = "name";
   public static final String TAG_DESCRIPTION = "description";
   public static final String TAG_GUID = "guid";
   public static final String TAG_VERSION_ID = "versionId";
   public static final String TAG_LAST_MODIFIED = "lastModified";
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   /**
    * Tags for child elements written by export and read by overlay. Parameters and variables use
    * the same names that toXML uses. Labels, items and links use note, item and link instead, and
    * the EPV and resource link tags are upper-case, so those differ from toXML's element names for
    * the same lists.
    */
   public static final String TAG_PROCESS_PARAMETER = "processParameter";
   public static final String TAG_PROCESS_VARIABLE = "processVariable";
   public static final String TAG_PROCESS_LABEL = "note";
   public static final String TAG_PROCESS_ITEM = "item";
   public static final String TAG_PROCESS_LINK = "link";
   public static final String TAG_EPV_PROCESS_LINK = "EPV_PROCESS_LINK";
   public static final String TAG_RESOURCE_PROCESS_LINK = "RESOURCE_PROCESS_LINK";

   /**
    * Backing field for getId and setId. clonePO does not copy it, so a clone starts without an id.
    */
   protected ID<POType.TWProcess> processId;
   protected String image;
   /**
    * Validator fields are transient and filled lazily by getPropertyValidator. After Java
    * deserialization they are null and are rebuilt on the next request rather than restored.
    */
   protected transient StringPropertyValidator imageValidator;
   protected String tabGroup;
   protected transient StringPropertyValidator tabGroupValidator;
   protected ID<POType.ProcessItem> startingProcessItemId;
   /**
    * The boolean flags are primitives and default to false. getPropertyValue boxes them and
    * setPropertyValue unboxes, so these properties can never hold null.
    */
   protected boolean isRootProcess;
   protected transient BooleanPropertyValidator isRootProcessValidator;
   protected BigDecimal processType;
   protected transient BigDecimalPropertyValidator processTypeValidator;
   protected String data;
   protected boolean isErrorHandlerEnabled;
   protected transient BooleanPropertyValidator isErrorHandlerEnabledValidator;
   protected ID<POType.ProcessItem> errorHandlerItemId;
   protected boolean isLoggingVariables;
   protected transient BooleanPropertyValidator isLoggingVariablesValidator;
   protected boolean isTransactional;
   protected transient BooleanPropertyValidator isTransactionalValidator;
   protected String processTimingLevel;
   protected transient StringPropertyValidator processTimingLevelValidator;
   /**
    * The only property of this object that it reports as an external dependency, and the only one
    * that updateExternalDependencies rewrites.
    */
   protected Reference<POType.Participant> participantRef;
   /**
    * Held as an Integer and read back by overlay with ExportImportUtil.getInteger. Its validator
    * is the BigDecimal kind, the same kind used for processType.
    */
   protected Integer exposedType;
   protected transient BigDecimalPropertyValidator exposedTypeValidator;
   protected boolean isTrackingEnabled;
   protected transient BooleanPropertyValidator isTrackingEnabledValidator;
   protected String name;
   protected transient StringPropertyValidator nameValidator;
   protected String description;
   protected transient StringPropertyValidator descriptionValidator;
   /**
    * Every new instance gets a freshly generated GUID at construction. setGuid and overlay can
    * replace it, and clonePO gives the clone a fresh GUID of its own instead of this one.
    */
   protected String guid = GUID.generateGUID();
   protected transient StringPropertyValidator guidValidator;
   protected TWUUID versionId;
   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
   /**
    * Package-private and outside the property machinery. It is not listed by getPropertyNames,
    * firing no change when set, and it is left out of toString, toXML and clonePO.
    */
   TWUUID versionSummaryId;
   /**
    * Each child list is created lazily by its getter or add methods. Its removed_ partner collects
    * children taken out through the matching remove method. syncWithServer later gives those
    * children record state 2 and sets the partner list back to null.
    */
   protected List<TWProcessParameter> processParameters;
   protected List<TWProcessParameter> removed_processParameters;
   protected List<TWProcessVariable> processVariables;
   protected List<TWProcessVariable> removed_processVariables;
   protected List<TWProcessLabel> processLabels;
   protected List<TWProcessLabel> removed_processLabels;
   protected List<TWProcessItem> processItems;
   protected List<TWProcessItem> removed_processItems;
   protected List<TWProcessLink> processLinks;
   protected List<TWProcessLink> removed_processLinks;
   protected List<EpvProcessLink> epvProcessLinks;
   protected List<EpvProcessLink> removed_epvProcessLinks;
   protected List<ResourceProcessLink> resourceProcessLinks;
   protected List<ResourceProcessLink> removed_resourceProcessLinks;

   /**
    * Names of properties that received a different value since the last
    * clearLocalModificationState. The set is created on first change, so null just means nothing
    * has been recorded yet.
    */
   protected Set<String> changedProperties;

   public final TWUUID getVersionSummaryId()
   {
      return versionSummaryId;
   }

   public final void setVersionSummaryId( TWUUID versionSummaryId )
   {
      this.versionSummaryId = versionSummaryId;
   }

   /**
    * Returns the same cached validator for a property on every call, creating it on first request
    * and tying it to this object and the property name. Names not handled here fall through to the
    * superclass: processId, startingProcessItemId, data, errorHandlerItemId, participantRef and
    * versionId. propertyName must not be null, because equals is called on it.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      if (propertyName.equals(PROPERTY_IMAGE))
      {
         if (imageValidator == null)
         {
            imageValidator = new StringPropertyValidator();
            imageValidator.setPropertyName(propertyName);
            imageValidator.setModelObject(this);
            // String validators carry a length cap: 255 for image and tab group, 1 for
            // processTimingLevel, 64 for name and 128 for guid. The description validator gets no
            // cap here.
            imageValidator.setLength( 255 );
         }
         return imageValidator;
      }
      else if (propertyName.equals(PROPERTY_TAB_GROUP))
      {
         if (tabGroupValidator == null)
         {
            tabGroupValidator = new StringPropertyValidator();
            tabGroupValidator.setPropertyName(propertyName);
            tabGroupValidator.setModelObject(this);
            tabGroupValidator.setLength( 255 );
         }
         return tabGroupValidator;
      }
      else if (propertyName.equals(PROPERTY_IS_ROOT_PROCESS))
      {
         if (isRootProcessValidator == null)
         {
            isRootProcessValidator = new BooleanPropertyValidator();
            isRootProcessValidator.setPropertyName(propertyName);
            isRootProcessValidator.setModelObject(this);
         }
         return isRootProcessValidator;
      }
      else if (propertyName.equals(PROPERTY_PROCESS_TYPE))
      {
         if (processTypeValidator == null)
         {
            processTypeValidator = new BigDecimalPropertyValidator();
            processTypeValidator.setPropertyName(propertyName);
            processTypeValidator.setModelObject(this);
         }
         return processTypeValidator;
      }
      else if (propertyName.equals(PROPERTY_IS_ERROR_HANDLER_ENABLED))
      {
         if (isErrorHandlerEnabledValidator == null)
         {
            isErrorHandlerEnabledValidator = new BooleanPropertyValidator();
            isErrorHandlerEnabledValidator.setPropertyName(propertyName);
            isErrorHandlerEnabledValidator.setModelObject(this);
         }
         return isErrorHandlerEnabledValidator;
      }
      else if (propertyName.equals(PROPERTY_IS_LOGGING_VARIABLES))
      {
         if (isLoggingVariablesValidator == null)
         {
            isLoggingVariablesValidator = new BooleanPropertyValidator();
            isLoggingVariablesValidator.setPropertyName(propertyName);
            isLoggingVariablesValidator.setModelObject(this);
         }
         return isLoggingVariablesValidator;
      }
      else if (propertyName.equals(PROPERTY_IS_TRANSACTIONAL))
      {
         if (isTransactionalValidator == null)
         {
            isTransactionalValidator = new BooleanPropertyValidator();
            isTransactionalValidator.setPropertyName(propertyName);
            isTransactionalValidator.setModelObject(this);
         }
         return isTransactionalValidator;
      }
      else if (propertyName.equals(PROPERTY_PROCESS_TIMING_LEVEL))
      {
         if (processTimingLevelValidator == null)
         {
            processTimingLevelValidator = new StringPropertyValidator();
            processTimingLevelValidator.setPropertyName(propertyName);
            processTimingLevelValidator.setModelObject(this);
            processTimingLevelValidator.setLength( 1 );
         }
         return processTimingLevelValidator;
      }
      else if (propertyName.equals(PROPERTY_EXPOSED_TYPE))
      {
         if (exposedTypeValidator == null)
         {
            exposedTypeValidator = new BigDecimalPropertyValidator();
            exposedTypeValidator.setPropertyName(propertyName);
            exposedTypeValidator.setModelObject(this);
         }
         return exposedTypeValidator;
      }
      else if (propertyName.equals(PROPERTY_IS_TRACKING_ENABLED))
      {
         if (isTrackingEnabledValidator == null)
         {
            isTrackingEnabledValidator = new BooleanPropertyValidator();
            isTrackingEnabledValidator.setPropertyName(propertyName);
            isTrackingEnabledValidator.setModelObject(this);
         }
         return isTrackingEnabledValidator;
      }
      else if (propertyName.equals(PROPERTY_NAME))
      {
         if (nameValidator == null)
         {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            nameValidator.setLength( 64 );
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
            guidValidator.setLength( 128 );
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
      // Any name not matched above, including names this class does not define at all, is answered
      // by the superclass.
      return super.getPropertyValidator(propertyName);
   }

   /**
    * Adds this class's twenty-one names to whatever collection the superclass returns, so that
    * collection must be modifiable. versionSummaryId and the child lists are not included.
    */
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_PROCESS_ID);
      result.add(PROPERTY_IMAGE);
      result.add(PROPERTY_TAB_GROUP);
      result.add(PROPERTY_STARTING_PROCESS_ITEM_ID);
      result.add(PROPERTY_IS_ROOT_PROCESS);
      result.add(PROPERTY_PROCESS_TYPE);
      result.add(PROPERTY_DATA);
      result.add(PROPERTY_IS_ERROR_HANDLER_ENABLED);
      result.add(PROPERTY_ERROR_HANDLER_ITEM_ID);
      result.add(PROPERTY_IS_LOGGING_VARIABLES);
      result.add(PROPERTY_IS_TRANSACTIONAL);
      result.add(PROPERTY_PROCESS_TIMING_LEVEL);
      result.add(PROPERTY_PARTICIPANT_REF);
      result.add(PROPERTY_EXPOSED_TYPE);
      result.add(PROPERTY_IS_TRACKING_ENABLED);
      result.add(PROPERTY_NAME);
      result.add(PROPERTY_DESCRIPTION);
      result.add(PROPERTY_GUID);
      result.add(PROPERTY_VERSION_ID);
      result.add(PROPERTY_LAST_MODIFIED);
      result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
      return result;
   }

   /**
    * Booleans come back as the shared Boolean.TRUE or Boolean.FALSE. Other fields are returned as
    * stored, so a caller may get null for any non-boolean property. Unknown names go to the
    * superclass.
    */
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals(PROPERTY_PROCESS_ID))
         return processId;
      else if (propertyName.equals(PROPERTY_IMAGE))
         return image;
      else if (propertyName.equals(PROPERTY_TAB_GROUP))
         return tabGroup;
      else if (propertyName.equals(PROPERTY_STARTING_PROCESS_ITEM_ID))
         return startingProcessItemId;
      else if (propertyName.equals(PROPERTY_IS_ROOT_PROCESS))
         return isRootProcess ? Boolean.TRUE : Boolean.FALSE;
      else if (propertyName.equals(PROPERTY_PROCESS_TYPE))
         return processType;
      else if (propertyName.equals(PROPERTY_DATA))
         return data;
      else if (propertyName.equals(PROPERTY_IS_ERROR_HANDLER_ENABLED))
         return isErrorHandlerEnabled ? Boolean.TRUE : Boolean.FALSE;
      else if (propertyName.equals(PROPERTY_ERROR_HANDLER_ITEM_ID))
         return errorHandlerItemId;
      else if (propertyName.equals(PROPERTY_IS_LOGGING_VARIABLES))
         return isLoggingVariables ? Boolean.TRUE : Boolean.FALSE;
      else if (propertyName.equals(PROPERTY_IS_TRANSACTIONAL))
         return isTransactional ? Boolean.TRUE : Boolean.FALSE;
      else if (propertyName.equals(PROPERTY_PROCESS_TIMING_LEVEL))
         return processTimingLevel;
      else if (propertyName.equals(PROPERTY_PARTICIPANT_REF))
         return participantRef;
      else if (propertyName.equals(PROPERTY_EXPOSED_TYPE))
         return exposedType;
      else if (propertyName.equals(PROPERTY_IS_TRACKING_ENABLED))
         return isTrackingEnabled ? Boolean.TRUE : Boolean.FALSE;
      else if (propertyName.equals(PROPERTY_NAME))
         return name;
      else if (propertyName.equals(PROPERTY_DESCRIPTION))
         return description;
      else if (propertyName.equals(PROPERTY_GUID))
         return guid;
      else if (propertyName.equals(PROPERTY_VERSION_ID))
         return versionId;
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
         return lastModified;
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
         return lastModifiedByUserId;
      else
         return super.getPropertyValue(propertyName);
   }
   

   /**
    * Returns true when the name belongs to this class, after the matching setter has run, so the
    * change is tracked exactly like a direct setter call. A null value for a boolean property
    * fails with NullPointerException when unboxed. A value of the wrong class fails with
    * ClassCastException, though the generic ID and Reference casts cannot check their type
    * argument.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals(PROPERTY_PROCESS_ID))
      {
         setProcessId((ID<POType.TWProcess>)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IMAGE))
      {
         setImage((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_TAB_GROUP))
      {
         setTabGroup((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_STARTING_PROCESS_ITEM_ID))
      {
         setStartingProcessItemId((ID<POType.ProcessItem>)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IS_ROOT_PROCESS))
      {
         setIsRootProcess((Boolean)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_PROCESS_TYPE))
      {
         setProcessType((BigDecimal)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_DATA))
      {
         setData((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IS_ERROR_HANDLER_ENABLED))
      {
         setIsErrorHandlerEnabled((Boolean)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_ERROR_HANDLER_ITEM_ID))
      {
         setErrorHandlerItemId((ID<POType.ProcessItem>)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IS_LOGGING_VARIABLES))
      {
         setIsLoggingVariables((Boolean)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IS_TRANSACTIONAL))
      {
         setIsTransactional((Boolean)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_PROCESS_TIMING_LEVEL))
      {
         setProcessTimingLevel((String)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_PARTICIPANT_REF))
      {
         setParticipantRef((Reference<POType.Participant>)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_EXPOSED_TYPE))
      {
         // exposedType expects an Integer here; passing a BigDecimal or Long fails the cast even
         // though the number may fit.
         setExposedType((Integer)propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IS_TRACKING_ENABLED))
      {
         setIsTrackingEnabled((Boolean)propertyValue);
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
         setLastModifiedByUserId((ID<POType.User>)propertyValue);
         return true;
      }
      else
      {
         // For names this class does not own, the result is whatever the superclass reports.
         return super.setPropertyValue(propertyName, propertyValue);
      }
   }

   /**
    * Returns true if this object has had any changes since it was retrieved from the server.
    * This includes changes to collections and contained objects.
    */
   public boolean isLocallyModified()
   {
      // The superclass flag is checked first. Each list is then scanned, and the method returns at
      // the first child that reports a change, so a change anywhere among the children counts as a
      // change to the process. The getters create any missing list, so these loops never meet
      // null.
      if (super.isLocallyModified())
         return true;
      for (TWProcessParameter current : getProcessParameters())
         if (current.isLocallyModified())
            return true;
      for (TWProcessVariable current : getProcessVariables())
         if (current.isLocallyModified())
            return true;
      for (TWProcessLabel current : getProcessLabels())
         if (current.isLocallyModified())
            return true;
      for (TWProcessItem current : getProcessItems())
         if (current.isLocallyModified())
            return true;
      for (TWProcessLink current : getProcessLinks())
         if (current.isLocallyModified())
            return true;
      for (EpvProcessLink current : getEpvProcessLinks())
         if (current.isLocallyModified())
            return true;
      for (ResourceProcessLink current : getResourceProcessLinks())
         if (current.isLocallyModified())
            return true;
      return false;
   }

   /**
    * This is invoked prior to saving the object and cascades to all
    * contained objects.
    */
   public void prepareSave()
   {
      // The process prepares itself before any child, and children are prepared in the usual list
      // order. Only current children are reached; those waiting in the removed_ lists are not.
      super.prepareSave();
      for (TWProcessParameter current : getProcessParameters())
         current.prepareSave();
      for (TWProcessVariable current : getProcessVariables())
         current.prepareSave();
      for (TWProcessLabel current : getProcessLabels())
         current.prepareSave();
      for (TWProcessItem current : getProcessItems())
         current.prepareSave();
      for (TWProcessLink current : getProcessLinks())
         current.prepareSave();
      for (EpvProcessLink current : getEpvProcessLinks())
         current.prepareSave();
      for (ResourceProcessLink current : getResourceProcessLinks())
         current.prepareSave();
   }

   /**
    * Clears the superclass state and every child's state, then replaces changedProperties with an
    * empty set. After that, isPropertyModified answers false for every name until a setter changes
    * a value again.
    */
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      for (TWProcessParameter current : getProcessParameters())
         current.clearLocalModificationState();
      for (TWProcessVariable current : getProcessVariables())
         current.clearLocalModificationState();
      for (TWProcessLabel current : getProcessLabels())
         current.clearLocalModificationState();
      for (TWProcessItem current : getProcessItems())
         current.clearLocalModificationState();
      for (TWProcessLink current : getProcessLinks())
         current.clearLocalModificationState();
      for (EpvProcessLink current : getEpvProcessLinks())
         current.clearLocalModificationState();
      for (ResourceProcessLink current : getResourceProcessLinks())
         current.clearLocalModificationState();
      // The removed_ lists are left alone, so pending removals survive this call and are still
      // marked by the next syncWithServer.
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * Superclass listeners are always notified, even when the value did not change; only the
    * modified flag is skipped. A value counts as unchanged only when old and new are both non-null
    * and equal. Setting "a" over "a" records nothing, while null over null, null over "a" and "a"
    * over null all mark the property modified.
    */
   protected void firePropertyChange( String propName, Object oldValue, Object newValue )
   {
      super.firePropertyChange( propName, oldValue, newValue );
      if ( ( oldValue != null ) && ( newValue != null ) && oldValue.equals( newValue ) )
      {
         // new and old values are identical; properties were not modified
         return;
      }
      setPropertyModified( propName, true );
   }

   /**
    * Creates the set on first use. Passing false removes the name, which clears one property's
    * flag without touching the others.
    */
   protected void setPropertyModified( String property, boolean modified )
   {
      if ( changedProperties == null )
         changedProperties = CollectionsFactory.newHashSet();
      if ( modified )
         changedProperties.add( property );
      else 
         changedProperties.remove( property );
   }

   public boolean isPropertyModified( String property )
   {
      // Before any change has been recorded the set is null, and every property reads as
      // unmodified.
      return ((changedProperties != null) && changedProperties.contains( property ));
   }

   /**
    * Applies the state to this object through the superclass, then to every current child through
    * the same recursive call, so deeper levels are reached by each child's own override. Children
    * waiting in the removed_ lists keep their state.
    */
   public void setRecordStateRecursively( int newState )
   {
      super.setRecordStateRecursively( newState );
      if ( getProcessParameters() != null )
         for (Iterator iterator = getProcessParameters().iterator(); iterator.hasNext(); )
         {
            AbstractPO po = (AbstractPO)iterator.next();
            po.setRecordStateRecursively( newState );
         }
      if ( getProcessVariables() != null )
         for (Iterator iterator = getProcessVariables().iterator(); iterator.hasNext(); )
         {
            AbstractPO po = (AbstractPO)iterator.next();
            po.setRecordStateRecursively( newState );
         }
      if ( getProcessLabels() != null )
         for (Iterator iterator = getProcessLabels().iterator(); iterator.hasNext(); )
         {
            AbstractPO po = (AbstractPO)iterator.next();
            po.setRecordStateRecursively( newState );
         }
      if ( getProcessItems() != null )
         for (Iterator iterator = getProcessItems().iterator(); iterator.hasNext(); )
         {
            AbstractPO po = (AbstractPO)iterator.next();
            po.setRecordStateRecursively( newState );
         }
      if ( getProcessLinks() != null )
         for (Iterator iterator = getProcessLinks().iterator(); iterator.hasNext(); )
         {
            AbstractPO po = (AbstractPO)iterator.next();
            po.setRecordStateRecursively( newState );
         }
      if ( getEpvProcessLinks() != null )
         for (Iterator iterator = getEpvProcessLinks().iterator(); iterator.hasNext(); )
         {
            AbstractPO po = (AbstractPO)iterator.next();
            po.setRecordStateRecursively( newState );
         }
      if ( getResourceProcessLinks() != null )
         for (Iterator iterator = getResourceProcessLinks().iterator(); iterator.hasNext(); )
         {
            AbstractPO po = (AbstractPO)iterator.next();
            po.setRecordStateRecursively( newState );
         }
   }

   /**
    * For each list in turn, the current children sync with the same update map. Then every child
    * in the matching removed_ list gets record state 2 and that list is set to null. A child
    * removed before this call and re-added afterwards is no longer found among the removed ones.
    * It skips the state 3 branch of the add method and, still at 2, is reset recursively to 1.
    */
   public void syncWithServer( Map updates )
   {
      super.syncWithServer( updates );
      for (TWProcessParameter current : getProcessParameters())
         current.syncWithServer( updates );
      if ( removed_processParameters != null )
      {
         for ( TWProcessParameter current : removed_processParameters )
            current.setRecordState( 2 );
         // Setting the list to null rather than clearing it also makes getRemovedProcessParameters
         // return null until the next removal.
         removed_processParameters = null;
      }
      for (TWProcessVariable current : getProcessVariables())
         current.syncWithServer( updates );
      if ( removed_processVariables != null )
      {
         for ( TWProcessVariable current : removed_processVariables )
            current.setRecordState( 2 );
         removed_processVariables = null;
      }
      for (TWProcessLabel current : getProcessLabels())
         current.syncWithServer( updates );
      if ( removed_processLabels != null )
      {
         for ( TWProcessLabel current : removed_processLabels )
            current.setRecordState( 2 );
         removed_processLabels = null;
      }
      for (TWProcessItem current : getProcessItems())
         current.syncWithServer( updates );
      if ( removed_processItems != null )
      {
         for ( TWProcessItem current : removed_processItems )
            current.setRecordState( 2 );
         removed_processItems = null;
      }
      for (TWProcessLink current : getProcessLinks())
         current.syncWithServer( updates );
      if ( removed_processLinks != null )
      {
         for ( TWProcessLink current : removed_processLinks )
            current.setRecordState( 2 );
         removed_processLinks = null;
      }
      for (EpvProcessLink current : getEpvProcessLinks())
         current.syncWithServer( updates );
      if ( removed_epvProcessLinks != null )
      {
         for ( EpvProcessLink current : removed_epvProcessLinks )
            current.setRecordState( 2 );
         removed_epvProcessLinks = null;
      }
      for (ResourceProcessLink current : getResourceProcessLinks())
         current.syncWithServer( updates );
      if ( removed_resourceProcessLinks != null )
      {
         for ( ResourceProcessLink current : removed_resourceProcessLinks )
            current.setRecordState( 2 );
         removed_resourceProcessLinks = null;
      }
   }

   /*=================
    *  Accessors
    */

   public ID<POType.TWProcess> getProcessId()
   {
      return this.processId;
   }

   /**
    * Like every scalar setter below, this stores the new value before firing, so listeners see the
    * object already updated. The old value is passed along so the change tracker can compare the
    * two.
    */
   public void setProcessId( ID<POType.TWProcess> newValue )
   {
      ID<POType.TWProcess> oldValue = this.processId;
      this.processId = newValue;
      firePropertyChange(PROPERTY_PROCESS_ID, oldValue, newValue);
   }

   public String getImage()
   {
      return this.image;
   }

   public void setImage( String newValue )
   {
      String oldValue = this.image;
      this.image = newValue;
      firePropertyChange(PROPERTY_IMAGE, oldValue, newValue);
   }

   public String getTabGroup()
   {
      return this.tabGroup;
   }

   public void setTabGroup( String newValue )
   {
      String oldValue = this.tabGroup;
      this.tabGroup = newValue;
      firePropertyChange(PROPERTY_TAB_GROUP, oldValue, newValue);
   }

   public ID<POType.ProcessItem> getStartingProcessItemId()
   {
      return this.startingProcessItemId;
   }

   public void setStartingProcessItemId( ID<POType.ProcessItem> newValue )
   {
      ID<POType.ProcessItem> oldValue = this.startingProcessItemId;
      this.startingProcessItemId = newValue;
      firePropertyChange(PROPERTY_STARTING_PROCESS_ITEM_ID, oldValue, newValue);
   }

   public boolean getIsRootProcess()
   {
      return this.isRootProcess;
   }

   public void setIsRootProcess( boolean newValue )
   {
      // The old value is boxed into a Boolean, so firePropertyChange compares two non-null values
      // with equals. Setting the same flag twice therefore records no change, while false to true
      // does.
      Boolean oldValue = this.isRootProcess;
      this.isRootProcess = newValue;
      firePropertyChange(PROPERTY_IS_ROOT_PROCESS, oldValue, this.isRootProcess);
   }

   public BigDecimal getProcessType()
   {
      return this.processType;
   }

   public void setProcessType( BigDecimal newValue )
   {
      BigDecimal oldValue = this.processType;
      this.processType = newValue;
      firePropertyChange(PROPERTY_PROCESS_TYPE, oldValue, newValue);
   }

   public String getData()
   {
      return this.data;
   }

   public void setData( String newValue )
   {
      String oldValue = this.data;
      this.data = newValue;
      firePropertyChange(PROPERTY_DATA, oldValue, newValue);
   }

   public boolean getIsErrorHandlerEnabled()
   {
      return this.isErrorHandlerEnabled;
   }

   public void setIsErrorHandlerEnabled( boolean newValue )
   {
      Boolean oldValue = this.isErrorHandlerEnabled;
      this.isErrorHandlerEnabled = newValue;
      firePropertyChange(PROPERTY_IS_ERROR_HANDLER_ENABLED, oldValue, this.isErrorHandlerEnabled);
   }

   public ID<POType.ProcessItem> getErrorHandlerItemId()
   {
      return this.errorHandlerItemId;
   }

   public void setErrorHandlerItemId( ID<POType.ProcessItem> newValue )
   {
      ID<POType.ProcessItem> oldValue = this.errorHandlerItemId;
      this.errorHandlerItemId = newValue;
      firePropertyChange(PROPERTY_ERROR_HANDLER_ITEM_ID, oldValue, newValue);
   }

   public boolean getIsLoggingVariables()
   {
      return this.isLoggingVariables;
   }

   public void setIsLoggingVariables( boolean newValue )
   {
      Boolean oldValue = this.isLoggingVariables;
      this.isLoggingVariables = newValue;
      firePropertyChange(PROPERTY_IS_LOGGING_VARIABLES, oldValue, this.isLoggingVariables);
   }

   public boolean getIsTransactional()
   {
      return this.isTransactional;
   }

   public void setIsTransactional( boolean newValue )
   {
      Boolean oldValue = this.isTransactional;
      this.isTransactional = newValue;
      firePropertyChange(PROPERTY_IS_TRANSACTIONAL, oldValue, this.isTransactional);
   }

   public String getProcessTimingLevel()
   {
      return this.processTimingLevel;
   }

   public void setProcessTimingLevel( String newValue )
   {
      String oldValue = this.processTimingLevel;
      this.processTimingLevel = newValue;
      firePropertyChange(PROPERTY_PROCESS_TIMING_LEVEL, oldValue, newValue);
   }

   public Reference<POType.Participant> getParticipantRef()
   {
      return this.participantRef;
   }

   public void setParticipantRef( Reference<POType.Participant> newValue )
   {
      Reference<POType.Participant> oldValue = this.participantRef;
      this.participantRef = newValue;
      firePropertyChange(PROPERTY_PARTICIPANT_REF, oldValue, newValue);
   }

   public Integer getExposedType()
   {
      return this.exposedType;
   }

   public void setExposedType( Integer newValue )
   {
      Integer oldValue = this.exposedType;
      this.exposedType = newValue;
      firePropertyChange(PROPERTY_EXPOSED_TYPE, oldValue, newValue);
   }

   public boolean getIsTrackingEnabled()
   {
      return this.isTrackingEnabled;
   }

   public void setIsTrackingEnabled( boolean newValue )
   {
      Boolean oldValue = this.isTrackingEnabled;
      this.isTrackingEnabled = newValue;
      firePropertyChange(PROPERTY_IS_TRACKING_ENABLED, oldValue, this.isTrackingEnabled);
   }

   public String getName()
   {
      return this.name;
   }

   public void setName( String newValue )
   {
      // The superclass setName runs before the local field is assigned, so the name is kept in
      // both places. The superclass sees the new value before PROPERTY_NAME is fired here.
      super.setName( newValue );
      String oldValue = this.name;
      this.name = newValue;
      firePropertyChange(PROPERTY_NAME, oldValue, newValue);
   }

   public String getDescription()
   {
      return this.description;
   }

   public void setDescription( String newValue )
   {
      String oldValue = this.description;
      this.description = newValue;
      firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
   }

   public String getGuid()
   {
      return this.guid;
   }

   /**
    * Overwrites the GUID generated at construction; overlay uses this to adopt the GUID from an
    * imported element.
    */
   public void setGuid( String newValue )
   {
      String oldValue = this.guid;
      this.guid = newValue;
      firePropertyChange(PROPERTY_GUID, oldValue, newValue);
   }

   public TWUUID getVersionId()
   {
      return this.versionId;
   }

   public void setVersionId( TWUUID newValue )
   {
      TWUUID oldValue = this.versionId;
      this.versionId = newValue;
      firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
   }

   public Timestamp getLastModified()
   {
      return this.lastModified;
   }

   public void setLastModified( Timestamp newValue )
   {
      Timestamp oldValue = this.lastModified;
      this.lastModified = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
   }

   public ID<POType.User> getLastModifiedByUserId()
   {
      return this.lastModifiedByUserId;
   }

   public void setLastModifiedByUserId( ID<POType.User> newValue )
   {
      ID<POType.User> oldValue = this.lastModifiedByUserId;
      this.lastModifiedByUserId = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
   }

   /**
    * Never returns null: the list is created on first access and the live field itself is
    * returned. Adding or removing through the returned list therefore skips fireObjectAdded,
    * fireObjectRemoved and pending-removal tracking. The same holds for every list getter below.
    */
   public List<TWProcessParameter> getProcessParameters()
   {
      if ( processParameters == null )
         processParameters = CollectionsFactory.newArrayList();
      return processParameters;
   }

   /**
    * May return null; the list exists only between the first removeProcessParameter and the next
    * syncWithServer.
    */
   public List<TWProcessParameter> getRemovedProcessParameters()
   {
      return removed_processParameters;
   }
   
   /**
    * Creates a child bound to this process, appends it, sets its parent and copies this process's
    * versioning context before announcing it, so listeners receive a fully attached child. The
    * casts to TWProcess require the runtime object to be a TWProcess.
    */
   public TWProcessParameter addProcessParameter()
   {
      TWProcessParameter result = new TWProcessParameter( ( TWProcess )this );
      if ( processParameters == null )
         processParameters = CollectionsFactory.newArrayList();
      processParameters.add( result );
      result.setParent( ( TWProcess )this );
      result.setVersioningContext( (( TWProcess )this).getVersioningContext() );
      fireObjectAdded( result );
      return result;
   }
   
   /**
    * Re-attaches an existing child. If its removal is still pending, it leaves the removed list
    * and gets record state 3. Otherwise, a child at state 2 is reset to 1 together with its
    * descendants. Its versioning context is not changed. Adding a child that is already present
    * puts it in the list twice.
    */
   public TWProcessParameter addProcessParameter( TWProcessParameter result )
   {
      if ( processParameters == null )
         processParameters = CollectionsFactory.newArrayList();
      // List.remove returns true only when the child was actually pending, so the state 3 branch
      // is taken only for a child removed since the last sync.
      if (( removed_processParameters != null ) && ( removed_processParameters.remove( result ))) 
         result.setRecordState( 3 );
      if ( result.getRecordState() == 2 )
         result.setRecordStateRecursively( 1 );
      processParameters.add( result );
      result.setParent(( TWProcess )this );
      fireObjectAdded( result );
      return result;
   }
    
   /**
    * Takes the child out without recording it in removed_processParameters, so syncWithServer
    * never marks it. The removal event fires even if the child was not in the list. Nothing
    * happens while the list has never been created.
    */
   public void unlistProcessParameter( TWProcessParameter obj )
   {
      if (processParameters != null)
      {
         // List.remove drops only the first equal element, so a child added twice stays listed
         // once.
         processParameters.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   /**
    * Moves the child to the pending-removal list and fires the removal event. The child is
    * recorded even if it was not in the list. Nothing happens while the list has never been
    * created, but the getters and add methods create it, so this matters only for an untouched
    * process.
    */
   public void removeProcessParameter( TWProcessParameter obj )
   {
      if (processParameters != null)
      {
         processParameters.remove(obj);
         if ( removed_processParameters == null )
            removed_processParameters = new ArrayList<TWProcessParameter>();
         removed_processParameters.add( obj );
         fireObjectRemoved(obj);
      }
   }

   /**
    * Variables follow the same lazy list, add, unlist and remove rules as parameters, with
    * removed_processVariables as their pending-removal list.
    */
   public List<TWProcessVariable> getProcessVariables()
   {
      if ( processVariables == null )
         processVariables = CollectionsFactory.newArrayList();
      return processVariables;
   }

   public List<TWProcessVariable> getRemovedProcessVariables()
   {
      return removed_processVariables;
   }
   
   /**
    * Overlay builds variables through this method, so each imported variable is attached and gets
    * the process's versioning context before its own overlay fills it.
    */
   public TWProcessVariable addProcessVariable()
   {
      TWProcessVariable result = new TWProcessVariable( ( TWProcess )this );
      if ( processVariables == null )
         processVariables = CollectionsFactory.newArrayList();
      processVariables.add( result );
      result.setParent( ( TWProcess )this );
      result.setVersioningContext( (( TWProcess )this).getVersioningContext() );
      fireObjectAdded( result );
      return result;
   }
   
   public TWProcessVariable addProcessVariable( TWProcessVariable result )
   {
      if ( processVariables == null )
         processVariables = CollectionsFactory.newArrayList();
      if (( removed_processVariables != null ) && ( removed_processVariables.remove( result ))) 
         result.setRecordState( 3 );
      if ( result.getRecordState() == 2 )
         result.setRecordStateRecursively( 1 );
      processVariables.add( result );
      result.setParent(( TWProcess )this );
      fireObjectAdded( result );
      return result;
   }
    
   public void unlistProcessVariable( TWProcessVariable obj )
   {
      if (processVariables != null)
      {
         processVariables.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   public void removeProcessVariable( TWProcessVariable obj )
   {
      if (processVariables != null)
      {
         processVariables.remove(obj);
         if ( removed_processVariables == null )
            removed_processVariables = new ArrayList<TWProcessVariable>();
         removed_processVariables.add( obj );
         fireObjectRemoved(obj);
      }
   }

   /**
    * Labels follow the same rules as parameters; export writes each one under the note tag, and
    * toXML under processLabel.
    */
   public List<TWProcessLabel> getProcessLabels()
   {
      if ( processLabels == null )
         processLabels = CollectionsFactory.newArrayList();
      return processLabels;
   }

   public List<TWProcessLabel> getRemovedProcessLabels()
   {
      return removed_processLabels;
   }
   
   public TWProcessLabel addProcessLabel()
   {
      TWProcessLabel result = new TWProcessLabel( ( TWProcess )this );
      if ( processLabels == null )
         processLabels = CollectionsFactory.newArrayList();
      processLabels.add( result );
      result.setParent( ( TWProcess )this );
      result.setVersioningContext( (( TWProcess )this).getVersioningContext() );
      fireObjectAdded( result );
      return result;
   }
   
   public TWProcessLabel addProcessLabel( TWProcessLabel result )
   {
      if ( processLabels == null )
         processLabels = CollectionsFactory.newArrayList();
      if (( removed_processLabels != null ) && ( removed_processLabels.remove( result ))) 
         result.setRecordState( 3 );
      if ( result.getRecordState() == 2 )
         result.setRecordStateRecursively( 1 );
      processLabels.add( result );
      result.setParent(( TWProcess )this );
      fireObjectAdded( result );
      return result;
   }
    
   public void unlistProcessLabel( TWProcessLabel obj )
   {
      if (processLabels != null)
      {
         processLabels.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   public void removeProcessLabel( TWProcessLabel obj )
   {
      if (processLabels != null)
      {
         processLabels.remove(obj);
         if ( removed_processLabels == null )
            removed_processLabels = new ArrayList<TWProcessLabel>();
         removed_processLabels.add( obj );
         fireObjectRemoved(obj);
      }
   }

   /**
    * Items follow the same rules as parameters; export tags each one as item, and toXML as
    * processItem.
    */
   public List<TWProcessItem> getProcessItems()
   {
      if ( processItems == null )
         processItems = CollectionsFactory.newArrayList();
      return processItems;
   }

   public List<TWProcessItem> getRemovedProcessItems()
   {
      return removed_processItems;
   }
   
   public TWProcessItem addProcessItem()
   {
      TWProcessItem result = new TWProcessItem( ( TWProcess )this );
      if ( processItems == null )
         processItems = CollectionsFactory.newArrayList();
      processItems.add( result );
      result.setParent( ( TWProcess )this );
      result.setVersioningContext( (( TWProcess )this).getVersioningContext() );
      fireObjectAdded( result );
      return result;
   }
   
   public TWProcessItem addProcessItem( TWProcessItem result )
   {
      if ( processItems == null )
         processItems = CollectionsFactory.newArrayList();
      if (( removed_processItems != null ) && ( removed_processItems.remove( result ))) 
         result.setRecordState( 3 );
      if ( result.getRecordState() == 2 )
         result.setRecordStateRecursively( 1 );
      processItems.add( result );
      result.setParent(( TWProcess )this );
      fireObjectAdded( result );
      return result;
   }
    
   public void unlistProcessItem( TWProcessItem obj )
   {
      if (processItems != null)
      {
         processItems.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   public void removeProcessItem( TWProcessItem obj )
   {
      if (processItems != null)
      {
         processItems.remove(obj);
         if ( removed_processItems == null )
            removed_processItems = new ArrayList<TWProcessItem>();
         removed_processItems.add( obj );
         fireObjectRemoved(obj);
      }
   }

   /**
    * Process links have list, unlist and remove operations here; as elsewhere, unlisting bypasses
    * removed_processLinks while removing records the link there.
    */
   public List<TWProcessLink> getProcessLinks()
   {
      if ( processLinks == null )
         processLinks = CollectionsFactory.newArrayList();
      return processLinks;
   }

   public List<TWProcessLink> getRemovedProcessLinks()
   {
      return removed_processLinks;
   }
   
   public void unlistProcessLink( TWProcessLink obj )
   {
      if (processLinks != null)
      {
         processLinks.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   public void removeProcessLink( TWProcessLink obj )
   {
      if (processLinks != null)
      {
         processLinks.remove(obj);
         if ( removed_processLinks == null )
            removed_processLinks = new ArrayList<TWProcessLink>();
         removed_processLinks.add( obj );
         fireObjectRemoved(obj);
      }
   }

   /**
    * EPV links follow the same rules as parameters; overlay recreates them from EPV_PROCESS_LINK
    * elements through addEpvProcessLink.
    */
   public List<EpvProcessLink> getEpvProcessLinks()
   {
      if ( epvProcessLinks == null )
         epvProcessLinks = CollectionsFactory.newArrayList();
      return epvProcessLinks;
   }

   public List<EpvProcessLink> getRemovedEpvProcessLinks()
   {
      return removed_epvProcessLinks;
   }
   
   public EpvProcessLink addEpvProcessLink()
   {
      EpvProcessLink result = new EpvProcessLink( ( TWProcess )this );
      if ( epvProcessLinks == null )
         epvProcessLinks = CollectionsFactory.newArrayList();
      epvProcessLinks.add( result );
      result.setParent( ( TWProcess )this );
      result.setVersioningContext( (( TWProcess )this).getVersioningContext() );
      fireObjectAdded( result );
      return result;
   }
   
   public EpvProcessLink addEpvProcessLink( EpvProcessLink result )
   {
      if ( epvProcessLinks == null )
         epvProcessLinks = CollectionsFactory.newArrayList();
      if (( removed_epvProcessLinks != null ) && ( removed_epvProcessLinks.remove( result ))) 
         result.setRecordState( 3 );
      if ( result.getRecordState() == 2 )
         result.setRecordStateRecursively( 1 );
      epvProcessLinks.add( result );
      result.setParent(( TWProcess )this );
      fireObjectAdded( result );
      return result;
   }
    
   public void unlistEpvProcessLink( EpvProcessLink obj )
   {
      if (epvProcessLinks != null)
      {
         epvProcessLinks.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   public void removeEpvProcessLink( EpvProcessLink obj )
   {
      if (epvProcessLinks != null)
      {
         epvProcessLinks.remove(obj);
         if ( removed_epvProcessLinks == null )
            removed_epvProcessLinks = new ArrayList<EpvProcessLink>();
         removed_epvProcessLinks.add( obj );
         fireObjectRemoved(obj);
      }
   }

   /**
    * Resource links follow the same rules as parameters; overlay recreates them from
    * RESOURCE_PROCESS_LINK elements through addResourceProcessLink.
    */
   public List<ResourceProcessLink> getResourceProcessLinks()
   {
      if ( resourceProcessLinks == null )
         resourceProcessLinks = CollectionsFactory.newArrayList();
      return resourceProcessLinks;
   }

   public List<ResourceProcessLink> getRemovedResourceProcessLinks()
   {
      return removed_resourceProcessLinks;
   }
   
   public ResourceProcessLink addResourceProcessLink()
   {
      ResourceProcessLink result = new ResourceProcessLink( ( TWProcess )this );
      if ( resourceProcessLinks == null )
         resourceProcessLinks = CollectionsFactory.newArrayList();
      resourceProcessLinks.add( result );
      result.setParent( ( TWProcess )this );
      result.setVersioningContext( (( TWProcess )this).getVersioningContext() );
      fireObjectAdded( result );
      return result;
   }
   
   public ResourceProcessLink addResourceProcessLink( ResourceProcessLink result )
   {
      if ( resourceProcessLinks == null )
         resourceProcessLinks = CollectionsFactory.newArrayList();
      if (( removed_resourceProcessLinks != null ) && ( removed_resourceProcessLinks.remove( result ))) 
         result.setRecordState( 3 );
      if ( result.getRecordState() == 2 )
         result.setRecordStateRecursively( 1 );
      resourceProcessLinks.add( result );
      result.setParent(( TWProcess )this );
      fireObjectAdded( result );
      return result;
   }
    
   public void unlistResourceProcessLink( ResourceProcessLink obj )
   {
      if (resourceProcessLinks != null)
      {
         resourceProcessLinks.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   public void removeResourceProcessLink( ResourceProcessLink obj )
   {
      if (resourceProcessLinks != null)
      {
         resourceProcessLinks.remove(obj);
         if ( removed_resourceProcessLinks == null )
            removed_resourceProcessLinks = new ArrayList<ResourceProcessLink>();
         removed_resourceProcessLinks.add( obj );
         fireObjectRemoved(obj);
      }
   }


   /* =================
    *  ExportImport Operations
    */

   public void export( org.jdom.Element element, ExportImportContext exportImportContext )
      throws ExportImportException
   {
      // Any failure, including one thrown by a child's export, is wrapped by
      // ExportImportException.asExportImportException, so callers see a single exception type.
      // Content appended before the failure stays in the element.
      try
      {
         // Each scalar becomes one child element built by ExportImportUtil.exportToElement under
         // its TAG_ name, in the order written here. The primitive flags are passed as booleans.
         element.addContent( ExportImportUtil.exportToElement( TAG_PROCESS_ID, getProcessId() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_IMAGE, getImage() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_TAB_GROUP, getTabGroup() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_STARTING_PROCESS_ITEM_ID, getStartingProcessItemId() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_IS_ROOT_PROCESS, getIsRootProcess() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_PROCESS_TYPE, getProcessType() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_IS_ERROR_HANDLER_ENABLED, getIsErrorHandlerEnabled() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_ERROR_HANDLER_ITEM_ID, getErrorHandlerItemId() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_IS_LOGGING_VARIABLES, getIsLoggingVariables() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_IS_TRANSACTIONAL, getIsTransactional() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_PROCESS_TIMING_LEVEL, getProcessTimingLevel() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_PARTICIPANT_REF, getParticipantRef() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_EXPOSED_TYPE, getExposedType() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_IS_TRACKING_ENABLED, getIsTrackingEnabled() ));
         // The name goes into an attribute of the element itself rather than a child element built
         // by ExportImportUtil.exportToElement.
         element.setAttribute( ATTR_NAME, getName() );
         element.addContent( ExportImportUtil.exportToElement( TAG_DESCRIPTION, getDescription() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_GUID, getGuid() ));
         element.addContent( ExportImportUtil.exportToElement( TAG_VERSION_ID, getVersionId() ));
         // Each child writes into a fresh element named by its TAG_ constant. That element is
         // appended only after the child's export returns, so a child that throws leaves no
         // partial element behind.
         for (TWProcessParameter current : getProcessParameters())
         {
            Element newElement = new Element( TAG_PROCESS_PARAMETER );
            current.export( newElement, exportImportContext );
            element.addContent( newElement );
         }
         for (TWProcessVariable current : getProcessVariables())
         {
            Element newElement = new Element( TAG_PROCESS_VARIABLE );
            current.export( newElement, exportImportContext );
            element.addContent( newElement );
         }
         for (TWProcessLabel current : getProcessLabels())
         {
            Element newElement = new Element( TAG_PROCESS_LABEL );
            current.export( newElement, exportImportContext );
            element.addContent( newElement );
         }
         for (TWProcessItem current : getProcessItems())
         {
            Element newElement = new Element( TAG_PROCESS_ITEM );
            current.export( newElement, exportImportContext );
            element.addContent( newElement );
         }
         for (EpvProcessLink current : getEpvProcessLinks())
         {
            Element newElement = new Element( TAG_EPV_PROCESS_LINK );
            current.export( newElement, exportImportContext );
            element.addContent( newElement );
         }
         for (ResourceProcessLink current : getResourceProcessLinks())
         {
            Element newElement = new Element( TAG_RESOURCE_PROCESS_LINK );
            current.export( newElement, exportImportContext );
            element.addContent( newElement );
         }
      }
      catch (Exception e)
      {
         throw ExportImportException.asExportImportException(e);
      }
   }

   public void overlay( org.jdom.Element element, ExportImportContext exportImportContext )
      throws ExportImportException
   {
      try
      {
         // Values go through the setters, so each one that differs from the current value is
         // marked modified and listeners are notified. Child elements become new children through
         // the no-argument add methods, which append to the existing lists. Overlaying the same
         // element twice therefore adds a second set of children.
         setImage( ExportImportUtil.getString( element, TAG_IMAGE ));
         setTabGroup( ExportImportUtil.getString( element, TAG_TAB_GROUP ));
         // Item ids are read as ProcessItem ids through ExportImportUtil.getID, matching the field
         // type of startingProcessItemId and errorHandlerItemId.
         setStartingProcessItemId( ExportImportUtil.getID( POType.ProcessItem, element, TAG_STARTING_PROCESS_ITEM_ID ));
         setIsRootProcess( ExportImportUtil.getBoolean( element, TAG_IS_ROOT_PROCESS ));
         setIsErrorHandlerEnabled( ExportImportUtil.getBoolean( element, TAG_IS_ERROR_HANDLER_ENABLED ));
         setErrorHandlerItemId( ExportImportUtil.getID( POType.ProcessItem, element, TAG_ERROR_HANDLER_ITEM_ID ));
         setIsLoggingVariables( ExportImportUtil.getBoolean( element, TAG_IS_LOGGING_VARIABLES ));
         setProcessTimingLevel( ExportImportUtil.getString( element, TAG_PROCESS_TIMING_LEVEL ));
         setExposedType( ExportImportUtil.getInteger( element, TAG_EXPOSED_TYPE ));
         // setName also updates the superclass copy of the name, so an imported name reaches both
         // places.
         setName( ExportImportUtil.getString( element, TAG_NAME ));
         setDescription( ExportImportUtil.getString( element, TAG_DESCRIPTION ));
         setGuid( ExportImportUtil.getString( element, TAG_GUID ));
         // JDOM's getChildren returns a raw list, hence the cast to List<Element> before
         // iterating.
         for ( Element currentElement : ( List<Element>)element.getChildren( TAG_PROCESS_VARIABLE ) )
         {
            // The new child is attached and announced before its overlay runs, so fireObjectAdded
            // listeners see it still empty.
            TWProcessVariable current = addProcessVariable();
            current.overlay( currentElement, exportImportContext );
         }
         for ( Element currentElement : ( List<Element>)element.getChildren( TAG_PROCESS_LABEL ) )
         {
            TWProcessLabel current = addProcessLabel();
            current.overlay( currentElement, exportImportContext );
         }
         for ( Element currentElement : ( List<Element>)element.getChildren( TAG_EPV_PROCESS_LINK ) )
         {
            EpvProcessLink current = addEpvProcessLink();
            current.overlay( currentElement, exportImportContext );
         }
         for ( Element currentElement : ( List<Element>)element.getChildren( TAG_RESOURCE_PROCESS_LINK ) )
         {
            ResourceProcessLink current = addResourceProcessLink();
            current.overlay( currentElement, exportImportContext );
         }
      }
      catch (Exception e)
      {
         // As in export, every failure, including a child's, leaves as an ExportImportException.
         // Properties and children applied before it remain on this object.
         throw ExportImportException.asExportImportException(e);
      }
   }

   /**
    *  Returns a string representation of this TWProcess.
    */
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      // Each property prints as name(flag) = value, where flag comes from isPropertyModified for
      // that name. A changed name of Order prints as name(true) = Order; an untouched null image
      // prints as image(false) = null.
      buf.append( "processId(" + isPropertyModified( "processId" ) + ") = " + processId ); //$NON-NLS-1$
      buf.append( ", image(" + isPropertyModified( "image" ) + ") = " + image ); //$NON-NLS-1$
      buf.append( ", tabGroup(" + isPropertyModified( "tabGroup" ) + ") = " + tabGroup ); //$NON-NLS-1$
      buf.append( ", startingProcessItemId(" + isPropertyModified( "startingProcessItemId" ) + ") = " + startingProcessItemId ); //$NON-NLS-1$
      buf.append( ", isRootProcess(" + isPropertyModified( "isRootProcess" ) + ") = " + isRootProcess ); //$NON-NLS-1$
      buf.append( ", processType(" + isPropertyModified( "processType" ) + ") = " + processType ); //$NON-NLS-1$
      buf.append( ", data(" + isPropertyModified( "data" ) + ") = " + data ); //$NON-NLS-1$
      buf.append( ", isErrorHandlerEnabled(" + isPropertyModified( "isErrorHandlerEnabled" ) + ") = " + isErrorHandlerEnabled ); //$NON-NLS-1$
      buf.append( ", errorHandlerItemId(" + isPropertyModified( "errorHandlerItemId" ) + ") = " + errorHandlerItemId ); //$NON-NLS-1$
      buf.append( ", isLoggingVariables(" + isPropertyModified( "isLoggingVariables" ) + ") = " + isLoggingVariables ); //$NON-NLS-1$
      buf.append( ", isTransactional(" + isPropertyModified( "isTransactional" ) + ") = " + isTransactional ); //$NON-NLS-1$
      buf.append( ", processTimingLevel(" + isPropertyModified( "processTimingLevel" ) + ") = " + processTimingLevel ); //$NON-NLS-1$
      buf.append( ", participantRef(" + isPropertyModified( "participantRef" ) + ") = " + participantRef ); //$NON-NLS-1$
      buf.append( ", exposedType(" + isPropertyModified( "exposedType" ) + ") = " + exposedType ); //$NON-NLS-1$
      buf.append( ", isTrackingEnabled(" + isPropertyModified( "isTrackingEnabled" ) + ") = " + isTrackingEnabled ); //$NON-NLS-1$
      buf.append( ", name(" + isPropertyModified( "name" ) + ") = " + name ); //$NON-NLS-1$
      buf.append( ", description(" + isPropertyModified( "description" ) + ") = " + description ); //$NON-NLS-1$
      buf.append( ", guid(" + isPropertyModified( "guid" ) + ") = " + guid ); //$NON-NLS-1$
      buf.append( ", versionId(" + isPropertyModified( "versionId" ) + ") = " + versionId ); //$NON-NLS-1$
      buf.append( ", lastModified(" + isPropertyModified( "lastModified" ) + ") = " + lastModified ); //$NON-NLS-1$
      buf.append( ", lastModifiedByUserId(" + isPropertyModified( "lastModifiedByUserId" ) + ") = " + lastModifiedByUserId ); //$NON-NLS-1$
      // The superclass string comes last, after a comma, so this class's properties always lead.
      buf.append( ", " + super.toString() );
      return buf.toString();
   }

   /**
    * Serialize this TWProcess as a JDOM element.
    */
   public void toXML( Element root )
   {
      // Writes all twenty-one properties as child elements named by their PROPERTY_ constants,
      // with values read straight from the fields rather than through the getters.
      root.addContent(createElementWithContent(PROPERTY_PROCESS_ID, processId));
      root.addContent(createElementWithContent(PROPERTY_IMAGE, image));
      root.addContent(createElementWithContent(PROPERTY_TAB_GROUP, tabGroup));
      root.addContent(createElementWithContent(PROPERTY_STARTING_PROCESS_ITEM_ID, startingProcessItemId));
      root.addContent(createElementWithContent(PROPERTY_IS_ROOT_PROCESS, isRootProcess));
      root.addContent(createElementWithContent(PROPERTY_PROCESS_TYPE, processType));
      root.addContent(createElementWithContent(PROPERTY_DATA, data));
      root.addContent(createElementWithContent(PROPERTY_IS_ERROR_HANDLER_ENABLED, isErrorHandlerEnabled));
      root.addContent(createElementWithContent(PROPERTY_ERROR_HANDLER_ITEM_ID, errorHandlerItemId));
      root.addContent(createElementWithContent(PROPERTY_IS_LOGGING_VARIABLES, isLoggingVariables));
      root.addContent(createElementWithContent(PROPERTY_IS_TRANSACTIONAL, isTransactional));
      root.addContent(createElementWithContent(PROPERTY_PROCESS_TIMING_LEVEL, processTimingLevel));
      root.addContent(createElementWithContent(PROPERTY_PARTICIPANT_REF, participantRef));
      root.addContent(createElementWithContent(PROPERTY_EXPOSED_TYPE, exposedType));
      root.addContent(createElementWithContent(PROPERTY_IS_TRACKING_ENABLED, isTrackingEnabled));
      root.addContent(createElementWithContent(PROPERTY_NAME, name));
      root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
      root.addContent(createElementWithContent(PROPERTY_GUID, guid));
      root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
      // Each child element is appended to root before the child fills it, the reverse of export's
      // order. A failure inside a child therefore leaves a partly filled element in the tree. The
      // element names here are written as literals, not TAG_ constants.
      for (TWProcessParameter current : getProcessParameters())
      {
         Element newElement = new Element("processParameter");
         root.addContent(newElement);
         current.toXML(newElement);
      }
      for (TWProcessVariable current : getProcessVariables())
      {
         Element newElement = new Element("processVariable");
         root.addContent(newElement);
         current.toXML(newElement);
      }
      for (TWProcessLabel current : getProcessLabels())
      {
         Element newElement = new Element("processLabel");
         root.addContent(newElement);
         current.toXML(newElement);
      }
      for (TWProcessItem current : getProcessItems())
      {
         Element newElement = new Element("processItem");
         root.addContent(newElement);
         current.toXML(newElement);
      }
      for (TWProcessLink current : getProcessLinks())
      {
         Element newElement = new Element("processLink");
         root.addContent(newElement);
         current.toXML(newElement);
      }
      for (EpvProcessLink current : getEpvProcessLinks())
      {
         Element newElement = new Element("epvProcessLink");
         root.addContent(newElement);
         current.toXML(newElement);
      }
      for (ResourceProcessLink current : getResourceProcessLinks())
      {
         Element newElement = new Element("resourceProcessLink");
         root.addContent(newElement);
         current.toXML(newElement);
      }
      // Superclass content is appended after every property and child, so it ends up last under
      // root.
      super.toXML(root);
   }

   public AbstractPO clonePO() throws AlraNoException
   {
      // The clone receives this object's versioning context first, then every property through its
      // setter, so the clone's changedProperties fills up. A string copied over the clone's
      // initial null is marked even when it is null too. A boolean that stays false is not marked,
      // because the boxed values are equal.
      TWProcess cloning = new TWProcess();
      cloning.setVersioningContext( getVersioningContext() );

      cloning.setImage( this.image );
      cloning.setTabGroup( this.tabGroup );
      cloning.setStartingProcessItemId( this.startingProcessItemId );
      cloning.setIsRootProcess( this.isRootProcess );
      cloning.setProcessType( this.processType );
      cloning.setData( this.data );
      cloning.setIsErrorHandlerEnabled( this.isErrorHandlerEnabled );
      cloning.setErrorHandlerItemId( this.errorHandlerItemId );
      cloning.setIsLoggingVariables( this.isLoggingVariables );
      cloning.setIsTransactional( this.isTransactional );
      cloning.setProcessTimingLevel( this.processTimingLevel );
      // Setters store what they are given, so the clone shares the same participant reference, id
      // and BigDecimal objects as this one.
      cloning.setParticipantRef( this.participantRef );
      cloning.setExposedType( this.exposedType );
      cloning.setIsTrackingEnabled( this.isTrackingEnabled );
      cloning.setName( this.name );
      cloning.setDescription( this.description );
      // processId is not copied, and the clone takes a newly generated GUID rather than this
      // object's. versionId and both last-modified fields are copied unchanged.
      cloning.setGuid( com.alvilin.core.GUID.generateGUID() );
      cloning.setVersionId( this.versionId );
      cloning.setLastModified( this.lastModified );
      cloning.setLastModifiedByUserId( this.lastModifiedByUserId );

      // Child lists are assigned directly, and each cloned child's parent field is set directly,
      // bypassing the add methods. No object-added events fire, and no versioning context is
      // pushed to the children here.
      cloning.processParameters = com.gartaro.langutil.collections.CollectionsFactory.newArrayList();
      for (TWProcessParameter current : getProcessParameters())
      {
         // Each child clones itself through its own clonePO, and the result is cast back to the
         // child's type.
         TWProcessParameter currentCloning = (TWProcessParameter)current.clonePO();
         currentCloning.parent = cloning;
         cloning.processParameters.add( currentCloning );
      }
      cloning.processVariables = com.gartaro.langutil.collections.CollectionsFactory.newArrayList();
      for (TWProcessVariable current : getProcessVariables())
      {
         TWProcessVariable currentCloning = (TWProcessVariable)current.clonePO();
         currentCloning.parent = cloning;
         cloning.processVariables.add( currentCloning );
      }
      cloning.processLabels = com.gartaro.langutil.collections.CollectionsFactory.newArrayList();
      for (TWProcessLabel current : getProcessLabels())
      {
         TWProcessLabel currentCloning = (TWProcessLabel)current.clonePO();
         currentCloning.parent = cloning;
         cloning.processLabels.add( currentCloning );
      }
      cloning.epvProcessLinks = com.gartaro.langutil.collections.CollectionsFactory.newArrayList();
      for (EpvProcessLink current : getEpvProcessLinks())
      {
         EpvProcessLink currentCloning = (EpvProcessLink)current.clonePO();
         currentCloning.parent = cloning;
         cloning.epvProcessLinks.add( currentCloning );
      }
      cloning.resourceProcessLinks = com.gartaro.langutil.collections.CollectionsFactory.newArrayList();
      for (ResourceProcessLink current : getResourceProcessLinks())
      {
         ResourceProcessLink currentCloning = (ResourceProcessLink)current.clonePO();
         currentCloning.parent = cloning;
         cloning.resourceProcessLinks.add( currentCloning );
      }
      // The record state is set last, after every setter and child copy has run, so no later step
      // in this method overrides it.
      cloning.setRecordState( 1 );
      return cloning;
   }

}
