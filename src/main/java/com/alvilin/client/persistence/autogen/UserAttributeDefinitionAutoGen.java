/*
 * Persistent model object for a user attribute definition: it holds fourteen scalar properties
 * plus an owned list of UserAttributeDefValue children, and passes validation, versioning, save
 * preparation, server sync, record state, dependency discovery and XML output down to those
 * children. Every setter goes through firePropertyChange, which records the property name in
 * changedProperties unless old and new are equal non-null values; clearLocalModificationState
 * empties that record again. Children removed with removeUserAttributeDefValue wait in a separate
 * list until syncWithServer stamps them with record state 2 and drops the list. String property
 * names drive generic access through getPropertyValue, setPropertyValue and getPropertyValidator,
 * while export, overlay and toXML map the same properties to JDOM elements.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.UserAttributeDefValue;
import com.alvilin.client.persistence.UserAttributeDefinition;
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

/**
 * User Attribute Definition
 */
public abstract class UserAttributeDefinitionAutoGen extends AbstractLibraryPO<POType.UserAttributeDefinition>

    implements Serializable, ModificationAwarePO
        
        , NamedPO
    , DescribedPO
    , VersionedPO
    , POWithGUID
{
    
    ///////////////////////////////////////////////////////////////////////////
    // constants
    ///////////////////////////////////////////////////////////////////////////
    public static final String  PROPERTY_USER_ATTRIBUTE_ID = "userAttributeId";
    public static final String  PROPERTY_CLASS_REF = "classRef";
    public static final String  PROPERTY_STORAGE_PROVIDER = "storageProvider";
    public static final String  PROPERTY_STORAGE_PROVIDER_ATTRIBUTE = "storageProviderAttribute";
    public static final String  PROPERTY_STORAGE_SOURCE = "storageSource";
    public static final String  PROPERTY_STORAGE_SERVICE = "storageService";
    public static final String  PROPERTY_VALUES_SOURCE = "valuesSource";
    public static final String  PROPERTY_VALUES_SERVICE = "valuesService";
    public static final String  PROPERTY_NAME = "name";
    public static final String  PROPERTY_DESCRIPTION = "description";
    public static final String  PROPERTY_GUID = "guid";
    public static final String  PROPERTY_VERSION_ID = "versionId";
    public static final String  PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String  PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * The TAG_ constants hold the same strings as the PROPERTY_ constants; overlay and toXML name
     * their elements through TAG_ constants, while export and the generic property methods use
     * PROPERTY_ constants, so renaming only one set changes the XML of only some paths.
     */
    public static final String  TAG_USER_ATTRIBUTE_ID = "userAttributeId";
    public static final String  TAG_CLASS_REF = "classRef";
    public static final String  TAG_STORAGE_PROVIDER = "storageProvider";
    public static final String  TAG_STORAGE_PROVIDER_ATTRIBUTE = "storageProviderAttribute";
    public static final String  TAG_STORAGE_SOURCE = "storageSource";
    public static final String  TAG_STORAGE_SERVICE = "storageService";
    public static final String  TAG_VALUES_SOURCE = "valuesSource";
    public static final String  TAG_VALUES_SERVICE = "valuesService";
    /**
     * Used by export to write the name as an attribute of the element rather than as a child
     * element.
     */
    public static final String  ATTR_NAME = "name";
    public static final String  TAG_NAME = "name";
    public static final String  TAG_DESCRIPTION = "description";
    public static final String  TAG_GUID = "guid";
    public static final String  TAG_VERSION_ID = "versionId";
    public static final String  TAG_LAST_MODIFIED = "lastModified";
    public static final String  TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String  TAG_USER_ATTRIBUTE_DEF_VALUE = "USER_ATTRIBUTE_DEF_VALUE";

    ///////////////////////////////////////////////////////////////////////////
    // member variables
    ///////////////////////////////////////////////////////////////////////////
    
        protected  ID<POType.UserAttributeDefinition> userAttributeId;
            /**
             * Validator fields are transient and built lazily by getPropertyValidator, so they are
             * not serialized; a deserialized object builds each one again on its first request.
             */
            protected transient BigDecimalPropertyValidator  userAttributeIdValidator;
        protected  Reference<POType.TWClass> classRef;
            protected transient BigDecimalPropertyValidator  classRefValidator;
        protected  BigDecimal storageProvider;
            protected transient BigDecimalPropertyValidator  storageProviderValidator;
        protected  String storageProviderAttribute;
            protected transient StringPropertyValidator  storageProviderAttributeValidator;
        protected  BigDecimal storageSource;
            protected transient BigDecimalPropertyValidator  storageSourceValidator;
        protected  BigDecimal storageService;
            protected transient BigDecimalPropertyValidator  storageServiceValidator;
        protected  BigDecimal valuesSource;
            protected transient BigDecimalPropertyValidator  valuesSourceValidator;
        protected  BigDecimal valuesService;
            protected transient BigDecimalPropertyValidator  valuesServiceValidator;
        protected  String name;
            protected transient StringPropertyValidator  nameValidator;
        protected  String description;
            protected transient StringPropertyValidator  descriptionValidator;
        /**
         * Each new instance gets a freshly generated GUID at construction; clonePO gives its copy
         * another new one, and overlay or setGuid can overwrite it.
         */
        protected  String guid = GUID.generateGUID();
            protected transient StringPropertyValidator  guidValidator;
        /**
         * versionId has no validator field here, so getPropertyValidator leaves it to the
         * superclass.
         */
        protected  TWUUID versionId;
        protected  Timestamp lastModified;
            protected transient DatePropertyValidator  lastModifiedValidator;
        protected  ID<POType.User> lastModifiedByUserId;
            protected transient BigDecimalPropertyValidator  lastModifiedByUserIdValidator;
    


    /**
     * Its accessors fire no property change, so changes to this value are never recorded in
     * changedProperties.
     */
    TWUUID versionSummaryId;
    /**
     * Created lazily by getUserAttributeDefValues or the add methods; the loops in this class read
     * it through the getter, so a null list behaves like an empty one there.
     */
    protected List<UserAttributeDefValue> userAttributeDefValues;
    /**
     * Children taken out by removeUserAttributeDefValue, held until syncWithServer stamps them
     * with record state 2 and sets this back to null; null means no removals are pending.
     */
    protected List<UserAttributeDefValue> removed_userAttributeDefValues;

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////


    public ID<POType.UserAttributeDefinition> getId()
    {
        // The id is the userAttributeId property itself, so setId fires a change under the name
        // userAttributeId and marks that property modified.
        return getUserAttributeId();
    }
    public void setId( ID<POType.UserAttributeDefinition> newValue )
    {
        setUserAttributeId( newValue );
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        // The superclass runs first, so its errors come first in the shared collection, followed
        // by each child's errors in list order.
        super.validate(validationErrors);
        
        if( getUserAttributeDefValues() != null )
        {
            for( Iterator iterator = getUserAttributeDefValues().iterator(); iterator.hasNext(); )
            {
                // Each element is cast to the child type and validated through the TWModelObject
                // interface.
                TWModelObject child = (UserAttributeDefValue)iterator.next();
                child.validate(validationErrors);
            }
        }
    }



    @Override
    public void setVersioningContext( VersioningContext context )
    {
        // Children share the parent's context object; a child added later with the no-argument
        // addUserAttributeDefValue also receives it, but one added with the one-argument version
        // does not.
        super.setVersioningContext( context );
    
                
        if( getUserAttributeDefValues() != null )
        {
            for( UserAttributeDefValue child: getUserAttributeDefValues() )
            {
                child.setVersioningContext( context );
            }
        }

    }



/**
     * Returns the dependencies of this object and its children on other
     * objects.
     *
     * @return List of PODependency objects
     */
            public List<PODependency>getExternalDependencies()
            {
                // Dependencies use userAttributeId as their source and start from an empty
                // location, so a top-level class reference gets the location classRef and each
                // child's entries get the prefix userAttributeDefValue:<child external id>/.
                List<PODependency> ret = CollectionsFactory.newArrayList();
                internalFindDependencies( userAttributeId, "", ret );
                
                return ret;
            }
    

    /**
     * Get the POType of this object.
     */
    public final POType getPOType()
    {
        return (POType) POType.UserAttributeDefinition;
    }

    /*
     * Get the versionSummaryId
     */
    public final TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    /*
     * set the versionSummaryId
     */
    public final void setVersionSummaryId(TWUUID versionSummaryId)
    {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Appends to the caller's list instead of returning one, so a whole tree collects into a
     * single list; children are visited before this object's own classRef, which fixes the order
     * of the output.
     */
    public void internalFindDependencies( ID sourceId, String location, List<PODependency> l )
    {   
    if( getUserAttributeDefValues() != null )
    {
        for( UserAttributeDefValue child:getUserAttributeDefValues() )
        {
            // With location "" and a child whose external id string is E, the child receives
            // "userAttributeDefValue:E/" and extends that prefix further for anything it reports.
            String newlocation = location + "userAttributeDefValue:"+ID.toExternalString( child.getId() )+"/";
            child.internalFindDependencies( sourceId, newlocation, l );
        }
    }

            // Only classRef is reported as a dependency here, and only when it is non-null; the
            // BigDecimal properties are not treated as references.
            if( classRef != null )
        {
            l.add( new PODependency( sourceId, location+PROPERTY_CLASS_REF, classRef ));
        }
        

    }
    

    /**
     * The implementation of this is nearly identical to
     * internalFindDependencies, only instead of creating PODependency
     * objects, we are changing references.
     *
     * @param dependencyUpdates map from old to new references
     * @return true if any reference was changed
     *
     * @see "internalFindDependencies"
     */
    public boolean updateExternalDependencies( Map<Reference,Reference> dependencyUpdates)
    {
        boolean rc = false;
        if( getUserAttributeDefValues() != null )
        {
            for( UserAttributeDefValue child:getUserAttributeDefValues() )
            {
                // The non-short-circuit |= still calls every child after one has already reported
                // a change, so every child gets updated.
                rc |= child.updateExternalDependencies(dependencyUpdates);
            }
        }
        
    	        if( classRef != null )
        {
            // A change counts only when classRef is a key in the map; setClassRef then fires a
            // property change, which marks classRef as modified.
            if( dependencyUpdates.containsKey( classRef ))
            {
                setClassRef( POType.TWClass.cast( dependencyUpdates.get( classRef )));
                rc = true;
            }
        }

        return rc;
    }

    /**  
     * Returns the name of the server-side validator class for this type.
     *
     * @return the server-side validator class name
     */
    protected String getServerSideValidatorClassName()
    {
        return "com.alvilin.server.core.validator.UserAttributeDefinitionServerSideValidator";
    }

    
        
    /**
     * Returns the Property validator for a given Property name
     *
     * @param propertyName The Property name to get the validator for
     * @return The validator, or the superclass's validator if it is not handled here
     */
    public TWPropertyValidator getPropertyValidator( String propertyName )
    {
    
        // Each branch builds its validator on the first request and caches it in the matching
        // transient field, so later calls return the same instance; a null propertyName throws
        // NullPointerException from equals.
        if( propertyName.equals( PROPERTY_USER_ATTRIBUTE_ID ))
        {
            if( userAttributeIdValidator == null )
            {
                userAttributeIdValidator = new BigDecimalPropertyValidator();
                
                userAttributeIdValidator.setPropertyName( propertyName );
                userAttributeIdValidator.setModelObject( this );
        
            }
            return userAttributeIdValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_CLASS_REF ))
        {
            if( classRefValidator == null )
            {
                classRefValidator = new BigDecimalPropertyValidator();
                
                classRefValidator.setPropertyName( propertyName );
                classRefValidator.setModelObject( this );
        
            }
            return classRefValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_STORAGE_PROVIDER ))
        {
            if( storageProviderValidator == null )
            {
                storageProviderValidator = new BigDecimalPropertyValidator();
                
                storageProviderValidator.setPropertyName( propertyName );
                storageProviderValidator.setModelObject( this );
        
            }
            return storageProviderValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_STORAGE_PROVIDER_ATTRIBUTE ))
        {
            if( storageProviderAttributeValidator == null )
            {
                storageProviderAttributeValidator = new StringPropertyValidator();
                
                storageProviderAttributeValidator.setPropertyName( propertyName );
                storageProviderAttributeValidator.setModelObject( this );
        
                // String validators also get a maximum length, 255 characters for this property.
                storageProviderAttributeValidator.setLength( 255 );
            }
            return storageProviderAttributeValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_STORAGE_SOURCE ))
        {
            if( storageSourceValidator == null )
            {
                storageSourceValidator = new BigDecimalPropertyValidator();
                
                storageSourceValidator.setPropertyName( propertyName );
                storageSourceValidator.setModelObject( this );
        
            }
            return storageSourceValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_STORAGE_SERVICE ))
        {
            if( storageServiceValidator == null )
            {
                storageServiceValidator = new BigDecimalPropertyValidator();
                
                storageServiceValidator.setPropertyName( propertyName );
                storageServiceValidator.setModelObject( this );
        
            }
            return storageServiceValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_VALUES_SOURCE ))
        {
            if( valuesSourceValidator == null )
            {
                valuesSourceValidator = new BigDecimalPropertyValidator();
                
                valuesSourceValidator.setPropertyName( propertyName );
                valuesSourceValidator.setModelObject( this );
        
            }
            return valuesSourceValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_VALUES_SERVICE ))
        {
            if( valuesServiceValidator == null )
            {
                valuesServiceValidator = new BigDecimalPropertyValidator();
                
                valuesServiceValidator.setPropertyName( propertyName );
                valuesServiceValidator.setModelObject( this );
        
            }
            return valuesServiceValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_NAME ))
        {
            if( nameValidator == null )
            {
                nameValidator = new StringPropertyValidator();
                
                nameValidator.setPropertyName( propertyName );
                nameValidator.setModelObject( this );
        
                // Names are limited to 64 characters.
                nameValidator.setLength( 64 );
            }
            return nameValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_DESCRIPTION ))
        {
            if( descriptionValidator == null )
            {
                descriptionValidator = new StringPropertyValidator();
                
                descriptionValidator.setPropertyName( propertyName );
                descriptionValidator.setModelObject( this );
        
                // Descriptions are limited to 4000 characters.
                descriptionValidator.setLength( 4000 );
            }
            return descriptionValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_GUID ))
        {
            if( guidValidator == null )
            {
                guidValidator = new StringPropertyValidator();
                
                guidValidator.setPropertyName( propertyName );
                guidValidator.setModelObject( this );
        
                // GUID strings are limited to 128 characters.
                guidValidator.setLength( 128 );
            }
            return guidValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_LAST_MODIFIED ))
        {
            if( lastModifiedValidator == null )
            {
                lastModifiedValidator = new DatePropertyValidator();
                
                lastModifiedValidator.setPropertyName( propertyName );
                lastModifiedValidator.setModelObject( this );
        
            }
            return lastModifiedValidator;
        }
            
    
        if( propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ))
        {
            if( lastModifiedByUserIdValidator == null )
            {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                
                lastModifiedByUserIdValidator.setPropertyName( propertyName );
                lastModifiedByUserIdValidator.setModelObject( this );
        
            }
            return lastModifiedByUserIdValidator;
        }
            
        // Any name not matched above, versionId included, is answered by the superclass.
        return super.getPropertyValidator( propertyName );
    }

    
    public Collection<String> getPropertyNames()
    {
        // The fourteen names of this class are appended after the superclass entries, so this
        // relies on super returning a modifiable collection.
        Collection<String> result = super.getPropertyNames();
                                result.add( PROPERTY_USER_ATTRIBUTE_ID);
                                    result.add( PROPERTY_CLASS_REF);
                                    result.add( PROPERTY_STORAGE_PROVIDER);
                                    result.add( PROPERTY_STORAGE_PROVIDER_ATTRIBUTE);
                                    result.add( PROPERTY_STORAGE_SOURCE);
                                    result.add( PROPERTY_STORAGE_SERVICE);
                                    result.add( PROPERTY_VALUES_SOURCE);
                                    result.add( PROPERTY_VALUES_SERVICE);
                                    result.add( PROPERTY_NAME);
                                    result.add( PROPERTY_DESCRIPTION);
                                    result.add( PROPERTY_GUID);
                                    result.add( PROPERTY_VERSION_ID);
                                    result.add( PROPERTY_LAST_MODIFIED);
                                    result.add( PROPERTY_LAST_MODIFIED_BY_USER_ID);
                
        return result;
    }
    
     /**
      * Matching is exact and case-sensitive; a null name throws NullPointerException from equals.
      */
     public Object getPropertyValue( String name )
    {
        if( name.equals( PROPERTY_USER_ATTRIBUTE_ID ))
        {
            return userAttributeId;
        }
    
        if( name.equals( PROPERTY_CLASS_REF ))
        {
            return classRef;
        }
    
        if( name.equals( PROPERTY_STORAGE_PROVIDER ))
        {
            return storageProvider;
        }
    
        if( name.equals( PROPERTY_STORAGE_PROVIDER_ATTRIBUTE ))
        {
            return storageProviderAttribute;
        }
    
        if( name.equals( PROPERTY_STORAGE_SOURCE ))
        {
            return storageSource;
        }
    
        if( name.equals( PROPERTY_STORAGE_SERVICE ))
        {
            return storageService;
        }
    
        if( name.equals( PROPERTY_VALUES_SOURCE ))
        {
            return valuesSource;
        }
    
        if( name.equals( PROPERTY_VALUES_SERVICE ))
        {
            return valuesService;
        }
    
        if( name.equals( PROPERTY_NAME ))
        {
            // The parameter is also called name, so the field has to be reached through this.
            return this.name;
        }
    
        if( name.equals( PROPERTY_DESCRIPTION ))
        {
            return description;
        }
    
        if( name.equals( PROPERTY_GUID ))
        {
            return guid;
        }
    
        if( name.equals( PROPERTY_VERSION_ID ))
        {
            return versionId;
        }
    
        if( name.equals( PROPERTY_LAST_MODIFIED ))
        {
            return lastModified;
        }
    
        if( name.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ))
        {
            return lastModifiedByUserId;
        }
    
        return super.getPropertyValue( name );
    }
    
    /**
     * Each branch casts the value and calls the public setter, so the change passes through
     * firePropertyChange; a value of the wrong type throws ClassCastException, and a null value
     * passes the cast and is stored.
     */
    public boolean setPropertyValue( String propertyName, Object propertyValue )
    {
        if( propertyName.equals( PROPERTY_USER_ATTRIBUTE_ID ))
        {
            setUserAttributeId( (ID) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_CLASS_REF ))
        {
            setClassRef( (Reference) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_STORAGE_PROVIDER ))
        {
            setStorageProvider( (BigDecimal) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_STORAGE_PROVIDER_ATTRIBUTE ))
        {
            setStorageProviderAttribute( (String) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_STORAGE_SOURCE ))
        {
            setStorageSource( (BigDecimal) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_STORAGE_SERVICE ))
        {
            setStorageService( (BigDecimal) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_VALUES_SOURCE ))
        {
            setValuesSource( (BigDecimal) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_VALUES_SERVICE ))
        {
            setValuesService( (BigDecimal) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_NAME ))
        {
            setName( (String) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_DESCRIPTION ))
        {
            setDescription( (String) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_GUID ))
        {
            setGuid( (String) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_VERSION_ID ))
        {
            setVersionId( (TWUUID) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_LAST_MODIFIED ))
        {
            setLastModified( (Timestamp) propertyValue );
            return true;
        }
            
        if( propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ))
        {
            setLastModifiedByUserId( (ID) propertyValue );
            return true;
        }
            
        // True means a branch above handled the name; for any other name the superclass decides
        // the result.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    ///////////////////////////////////////////////////////////////////////////
    // client / server operations
    ///////////////////////////////////////////////////////////////////////////

    public boolean isLocallyModified()
    {
        // Returns true as soon as the superclass or any single child reports a modification, so
        // one changed child makes the whole definition count as modified.
        if (super.isLocallyModified())
        {
            return true;
        }
        
        for( Iterator<UserAttributeDefValue> iterator = getUserAttributeDefValues().iterator(); iterator.hasNext(); )
        {
            UserAttributeDefValue current = iterator.next();
            if( current.isLocallyModified() )
            {
                return true;
            }
        }
        
        return false;
    }

    public void prepareSave()
    {
        // Prepares the superclass state first, then each child in list order.
        super.prepareSave();
        for( Iterator<UserAttributeDefValue> iterator = getUserAttributeDefValues().iterator(); iterator.hasNext(); )
        {
            UserAttributeDefValue current = iterator.next();
            current.prepareSave();
        }
    }

    
    public void clearLocalModificationState()
    {
        // Superclass and child state are cleared before changedProperties is replaced with an
        // empty set, so isPropertyModified returns false for every property afterwards.
        super.clearLocalModificationState();
        
        for( Iterator<UserAttributeDefValue> iterator = getUserAttributeDefValues().iterator(); iterator.hasNext(); )
        {
            UserAttributeDefValue current = iterator.next();
            current.clearLocalModificationState();
        }

        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Stays null until the first recorded change; isPropertyModified treats null the same as an
     * empty set.
     */
    protected Set<String> changedProperties;

    protected void firePropertyChange( String propName, Object oldValue, Object newValue )
    {
        
        // The superclass always receives the event, even when the value did not change; only the
        // local modified flag is skipped.
        super.firePropertyChange( propName, oldValue, newValue );
        // Example: old "a" and new "a" return early and leave the flag alone, but old null with
        // new null, or old null with new "a", both fall through and mark the property, since
        // equality is only tested when both values are non-null; BigDecimal 1.0 against 1.00 is
        // also unequal under equals, so it too counts as a change.
        if( (oldValue != null && newValue != null) && oldValue.equals( newValue ))
        {
            return;
        }

        setPropertyModified( propName, true );
    }

    protected void setPropertyModified( String property, boolean modified )
    {
        // Creates the set on demand, so a property can be marked before any clear has happened.
        if( changedProperties == null )
        {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if( modified )
        {
            changedProperties.add( property );
        }
        else
        {
            // Passing false unmarks a single property without touching the others.
            changedProperties.remove( property );
        }
    }

    public boolean isPropertyModified( String property )
    {
        return (changedProperties != null && changedProperties.contains( property ));
    }

    public void setRecordStateRecursively(int recordState)
    {
        // The superclass state is set first, then each child recursively; children in the removed
        // list are not in this list and keep their state.
        super.setRecordStateRecursively(recordState);
    
        if( getUserAttributeDefValues() != null )
        {
            for( Iterator<UserAttributeDefValue> iterator = getUserAttributeDefValues().iterator(); iterator.hasNext(); )
            {
                AbstractPO po = iterator.next();
                po.setRecordStateRecursively(recordState);
            }
        }
    
    }

    public void syncWithServer(Map updates)
    {
        // Superclass and live children sync before the removed children are stamped.
        super.syncWithServer(updates);

        for( Iterator<UserAttributeDefValue> iterator = getUserAttributeDefValues().iterator(); iterator.hasNext(); )
        {
            UserAttributeDefValue current = iterator.next();
            current.syncWithServer(updates);
        }

        // Removed children are stamped with record state 2, and the list is then dropped, so a
        // later sync does not stamp them a second time.
        if( removed_userAttributeDefValues != null )
        {
            for( Iterator<UserAttributeDefValue> iterator = removed_userAttributeDefValues.iterator(); iterator.hasNext(); )
            {
                UserAttributeDefValue current = iterator.next();
                // mark as deleted
                current.setRecordState( 2 );
            }
            removed_userAttributeDefValues = null;
        }
    }

    // property getters and setters
        public ID<POType.UserAttributeDefinition> getUserAttributeId()
        {
            return userAttributeId;
        }
        public void setUserAttributeId( ID<POType.UserAttributeDefinition> newValue )
        {
            // Every setter follows the same order: save the old value, assign the new one, then
            // fire, so listeners already see the updated field.
            ID oldValue = userAttributeId;
            userAttributeId = newValue;
            
            firePropertyChange( PROPERTY_USER_ATTRIBUTE_ID, oldValue, newValue );
        }
    
        public Reference<POType.TWClass> getClassRef()
        {
            return classRef;
        }
        public void setClassRef( Reference<POType.TWClass> newValue )
        {
            Reference oldValue = classRef;
            classRef = newValue;
            
            firePropertyChange( PROPERTY_CLASS_REF, oldValue, newValue );
        }
    
        public BigDecimal getStorageProvider()
        {
            return storageProvider;
        }
        public void setStorageProvider( BigDecimal newValue )
        {
            BigDecimal oldValue = storageProvider;
            storageProvider = newValue;
            
            firePropertyChange( PROPERTY_STORAGE_PROVIDER, oldValue, newValue );
        }
    
        public String getStorageProviderAttribute()
        {
            return storageProviderAttribute;
        }
        public void setStorageProviderAttribute( String newValue )
        {
            String oldValue = storageProviderAttribute;
            storageProviderAttribute = newValue;
            
            firePropertyChange( PROPERTY_STORAGE_PROVIDER_ATTRIBUTE, oldValue, newValue );
        }
    
        public BigDecimal getStorageSource()
        {
            return storageSource;
        }
        public void setStorageSource( BigDecimal newValue )
        {
            BigDecimal oldValue = storageSource;
            storageSource = newValue;
            
            firePropertyChange( PROPERTY_STORAGE_SOURCE, oldValue, newValue );
        }
    
        public BigDecimal getStorageService()
        {
            return storageService;
        }
        public void setStorageService( BigDecimal newValue )
        {
            BigDecimal oldValue = storageService;
            storageService = newValue;
            
            firePropertyChange( PROPERTY_STORAGE_SERVICE, oldValue, newValue );
        }
    
        public BigDecimal getValuesSource()
        {
            return valuesSource;
        }
        public void setValuesSource( BigDecimal newValue )
        {
            BigDecimal oldValue = valuesSource;
            valuesSource = newValue;
            
            firePropertyChange( PROPERTY_VALUES_SOURCE, oldValue, newValue );
        }
    
        public BigDecimal getValuesService()
        {
            return valuesService;
        }
        public void setValuesService( BigDecimal newValue )
        {
            BigDecimal oldValue = valuesService;
            valuesService = newValue;
            
            firePropertyChange( PROPERTY_VALUES_SERVICE, oldValue, newValue );
        }
    
        public String getName()
        {
            return name;
        }
        public void setName( String newValue )
        {
            // The superclass setter receives the new value before this field changes and before
            // this class fires its own event.
            super.setName( newValue );
            String oldValue = name;
            name = newValue;
            
            firePropertyChange( PROPERTY_NAME, oldValue, newValue );
        }
    
        public String getDescription()
        {
            return description;
        }
        public void setDescription( String newValue )
        {
            String oldValue = description;
            description = newValue;
            
            firePropertyChange( PROPERTY_DESCRIPTION, oldValue, newValue );
        }
    
        public String getGuid()
        {
            return guid;
        }
        public void setGuid( String newValue )
        {
            String oldValue = guid;
            guid = newValue;
            
            firePropertyChange( PROPERTY_GUID, oldValue, newValue );
        }
    
        public TWUUID getVersionId()
        {
            return versionId;
        }
        public void setVersionId( TWUUID newValue )
        {
            TWUUID oldValue = versionId;
            versionId = newValue;
            
            firePropertyChange( PROPERTY_VERSION_ID, oldValue, newValue );
        }
    
        public Timestamp getLastModified()
        {
            return lastModified;
        }
        public void setLastModified( Timestamp newValue )
        {
            Timestamp oldValue = lastModified;
            lastModified = newValue;
            
            firePropertyChange( PROPERTY_LAST_MODIFIED, oldValue, newValue );
        }
    
        public ID<POType.User> getLastModifiedByUserId()
        {
            return lastModifiedByUserId;
        }
        public void setLastModifiedByUserId( ID<POType.User> newValue )
        {
            ID oldValue = lastModifiedByUserId;
            lastModifiedByUserId = newValue;
            
            firePropertyChange( PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue );
        }
    
    
    
        /**
         * Never returns null, because an empty list is created and stored on the first call; the
         * list returned is the live field, so adding through it skips the setParent and
         * fireObjectAdded calls that the add methods make.
         */
        public List<UserAttributeDefValue> getUserAttributeDefValues()
        {
            if( userAttributeDefValues == null )
            {
                userAttributeDefValues = CollectionsFactory.newArrayList();
            }
            return userAttributeDefValues;
        }
        
        /**
         * Returns the live pending-removal list, or null when nothing has been removed since the
         * last sync.
         */
        public List<UserAttributeDefValue> getRemovedUserAttributeDefValues()
        {
            return removed_userAttributeDefValues;
        }
        
        /**
         * The casts assume the runtime object is a UserAttributeDefinition; the new child gets
         * this object as parent and shares its versioning context before listeners are told about
         * it.
         */
        public UserAttributeDefValue addUserAttributeDefValue()
        {
            UserAttributeDefValue result = new UserAttributeDefValue(((UserAttributeDefinition) this));
            if( userAttributeDefValues == null )
            {
                userAttributeDefValues = CollectionsFactory.newArrayList();
            }
            userAttributeDefValues.add( result );
            result.setParent( ((UserAttributeDefinition) this) );
            result.setVersioningContext(((UserAttributeDefinition) this).getVersioningContext());
            fireObjectAdded( result );
            return result;
        }

        /**
         * Unlike the no-argument version, this keeps the child's own versioning context and only
         * adjusts its record state in the two cases below.
         */
        public UserAttributeDefValue addUserAttributeDefValue( UserAttributeDefValue result )
        {
            if( userAttributeDefValues == null )
            {
                userAttributeDefValues = CollectionsFactory.newArrayList();
            }
            
            // re-added after removal: mark as modified
            if( removed_userAttributeDefValues != null && removed_userAttributeDefValues.remove( result ))
            {
                // Example: a child removed and then added back before a sync leaves the removed
                // list and gets state 3, so the state-2 check below no longer applies to it.
                result.setRecordState( 3 );
            }

            // deleted objects are added back as new
            if( result.getRecordState() == 2 )
            {
                // A child already stamped 2 by an earlier sync is reset to state 1 together with
                // its descendants.
                result.setRecordStateRecursively( 1 );
            }

            // Nothing checks for duplicates, so adding an object that is already in the list
            // stores it twice.
            userAttributeDefValues.add( result );
            result.setParent( ((UserAttributeDefinition) this) );
            fireObjectAdded( result );
            return result;
        }
    
    /**
     * Use this method to remove an UserAttributeDefValue when you want to ensure
     * that the object is not considered part of the original or modified
     * document.
     */
    public void unlistUserAttributeDefValue( UserAttributeDefValue obj )
    {
        // Unlike removeUserAttributeDefValue, the child is not recorded in the removed list, so
        // syncWithServer never stamps it with state 2.
        if( userAttributeDefValues != null )
        {
            userAttributeDefValues.remove( obj );
            fireObjectRemoved( obj );
        }
    }
    
    public void removeUserAttributeDefValue( UserAttributeDefValue obj )
    {
        if( userAttributeDefValues != null )
        {
            // The result of List.remove is not checked, so an object that was not in the list is
            // still added to the removed list and still fires the removal event.
            userAttributeDefValues.remove( obj );
            if( removed_userAttributeDefValues == null )
            {
                removed_userAttributeDefValues = new ArrayList();
            }
            removed_userAttributeDefValues.add( obj );
            fireObjectRemoved( obj );
        }
    }


    public void export( Element element, ExportImportContext exportImportContext )
            throws ExportImportException
    {
        try
        {
            // ---- child attributes exported ----

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_USER_ATTRIBUTE_ID, getUserAttributeId() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_CLASS_REF, getClassRef() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_STORAGE_PROVIDER, getStorageProvider() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_STORAGE_PROVIDER_ATTRIBUTE, getStorageProviderAttribute() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_STORAGE_SOURCE, getStorageSource() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_STORAGE_SERVICE, getStorageService() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_VALUES_SOURCE, getValuesSource() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_VALUES_SERVICE, getValuesService() ) );

    element.setAttribute( ATTR_NAME, getName() );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_DESCRIPTION, getDescription() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_GUID, getGuid() ) );

    element.addContent( ExportImportUtil.exportToElement( PROPERTY_VERSION_ID, getVersionId() ) );

        }
        catch( Exception e )
        {
            // Any exception, checked or unchecked, comes out of this method as an
            // ExportImportException.
            throw ExportImportException.asExportImportException( e );
        }
    }

    public void overlay( final Element element, final ExportImportContext exportImportContext )
            throws ExportImportException
    {
        // Values are applied through the setters, so each one fires a change and can mark its
        // property modified; userAttributeId, versionId and the two last-modified properties keep
        // their current values, while the guid is replaced by the element's value.
        try
        {
            // classRef is read from a child element and resolved as a reference to a TWClass.
            setClassRef(ExportImportUtil.getReference((POType) POType.TWClass, ExportImportUtil.getChildElement( element, TAG_CLASS_REF)));
            setStorageProvider(ExportImportUtil.getBigDecimal( element, TAG_STORAGE_PROVIDER ));
            setStorageProviderAttribute(ExportImportUtil.getString( element, TAG_STORAGE_PROVIDER_ATTRIBUTE ));
            setStorageSource(ExportImportUtil.getBigDecimal( element, TAG_STORAGE_SOURCE ));
            setStorageService(ExportImportUtil.getBigDecimal( element, TAG_STORAGE_SERVICE ));
            setValuesSource(ExportImportUtil.getBigDecimal( element, TAG_VALUES_SOURCE ));
            setValuesService(ExportImportUtil.getBigDecimal( element, TAG_VALUES_SERVICE ));
            setName(ExportImportUtil.getString( element, TAG_NAME ));
            setDescription(ExportImportUtil.getString( element, TAG_DESCRIPTION ));
            setGuid(ExportImportUtil.getString( element, TAG_GUID ));
        }
        catch( Exception e )
        {
            // As in export, every failure is rethrown as an ExportImportException.
            throw ExportImportException.asExportImportException( e );
        }
    }

    /**
     * This returns a printable version of the data in this object.  This is
     * primarily of use to developers.
     *
     * @return printable representation of this object.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry has the form name(modified flag) = value, for example classRef(true) =
        // followed by the reference's own string; the superclass output comes last.
        buf.append( PROPERTY_USER_ATTRIBUTE_ID+"("+isPropertyModified(PROPERTY_USER_ATTRIBUTE_ID)+") = " + userAttributeId );
            buf.append( ", "+PROPERTY_CLASS_REF+"("+isPropertyModified(PROPERTY_CLASS_REF)+") = " + classRef );
            buf.append( ", "+PROPERTY_STORAGE_PROVIDER+"("+isPropertyModified(PROPERTY_STORAGE_PROVIDER)+") = " + storageProvider );
            buf.append( ", "+PROPERTY_STORAGE_PROVIDER_ATTRIBUTE+"("+isPropertyModified(PROPERTY_STORAGE_PROVIDER_ATTRIBUTE)+") = " + storageProviderAttribute );
            buf.append( ", "+PROPERTY_STORAGE_SOURCE+"("+isPropertyModified(PROPERTY_STORAGE_SOURCE)+") = " + storageSource );
            buf.append( ", "+PROPERTY_STORAGE_SERVICE+"("+isPropertyModified(PROPERTY_STORAGE_SERVICE)+") = " + storageService );
            buf.append( ", "+PROPERTY_VALUES_SOURCE+"("+isPropertyModified(PROPERTY_VALUES_SOURCE)+") = " + valuesSource );
            buf.append( ", "+PROPERTY_VALUES_SERVICE+"("+isPropertyModified(PROPERTY_VALUES_SERVICE)+") = " + valuesService );
            buf.append( ", "+PROPERTY_NAME+"("+isPropertyModified(PROPERTY_NAME)+") = " + name );
            buf.append( ", "+PROPERTY_DESCRIPTION+"("+isPropertyModified(PROPERTY_DESCRIPTION)+") = " + description );
            buf.append( ", "+PROPERTY_GUID+"("+isPropertyModified(PROPERTY_GUID)+") = " + guid );
            buf.append( ", "+PROPERTY_VERSION_ID+"("+isPropertyModified(PROPERTY_VERSION_ID)+") = " + versionId );
            buf.append( ", "+PROPERTY_LAST_MODIFIED+"("+isPropertyModified(PROPERTY_LAST_MODIFIED)+") = " + lastModified );
            buf.append( ", "+PROPERTY_LAST_MODIFIED_BY_USER_ID+"("+isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID)+") = " + lastModifiedByUserId );
        buf.append( ", "+super.toString() );
        return buf.toString();
    }

    /**
     * This returns a XML marshalled version of the data in this object.
     *
     * @param root Element to populate with the elements of this object
     */
    public void toXML( Element root )
    {
        
        // Fields are read directly rather than through getters, and an element is added for every
        // property whether or not its value is null.
        root.addContent( createElementWithContent( TAG_USER_ATTRIBUTE_ID, userAttributeId ) );
        
        root.addContent( createElementWithContent( TAG_CLASS_REF, classRef ) );
        
        root.addContent( createElementWithContent( TAG_STORAGE_PROVIDER, storageProvider ) );
        
        root.addContent( createElementWithContent( TAG_STORAGE_PROVIDER_ATTRIBUTE, storageProviderAttribute ) );
        
        root.addContent( createElementWithContent( TAG_STORAGE_SOURCE, storageSource ) );
        
        root.addContent( createElementWithContent( TAG_STORAGE_SERVICE, storageService ) );
        
        root.addContent( createElementWithContent( TAG_VALUES_SOURCE, valuesSource ) );
        
        root.addContent( createElementWithContent( TAG_VALUES_SERVICE, valuesService ) );
        
        root.addContent( createElementWithContent( TAG_NAME, name ) );
        
        root.addContent( createElementWithContent( TAG_DESCRIPTION, description ) );
        
        root.addContent( createElementWithContent( TAG_GUID, guid ) );
        
        root.addContent( createElementWithContent( TAG_VERSION_ID, versionId ) );
        
        root.addContent( createElementWithContent( TAG_LAST_MODIFIED, lastModified ) );
        
        root.addContent( createElementWithContent( TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId ) );

        for( Iterator<UserAttributeDefValue> it=getUserAttributeDefValues().iterator(); it.hasNext(); )
        {
            UserAttributeDefValue current = it.next();
            // Each child gets its own wrapper element, attached to root before the child fills it,
            // in list order.
            Element newElement = new Element( "userAttributeDefValue" );
            root.addContent( newElement );
            current.toXML( newElement );
        }
                // Superclass content comes after all the children.
                super.toXML( root );
    }

    /**
     * Clone this PO, including its UserAttributeDefValue children.
     * The clone gets a new GUID and is marked as new.
     *
     * @return a new object with copies
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        
        // Values are copied through the setters, so each copied property is marked modified in the
        // clone's changedProperties; userAttributeId is not copied, so the clone has no id until
        // one is assigned.
        UserAttributeDefinition cloning = new UserAttributeDefinition(); 
        // The clone has no children yet at this point, so this call does not reach the cloned
        // children added below; they take whatever context their own clonePO gives them.
        cloning.setVersioningContext( getVersioningContext() );
        
        cloning.setClassRef( classRef );
        cloning.setStorageProvider( storageProvider );
        cloning.setStorageProviderAttribute( storageProviderAttribute );
        cloning.setStorageSource( storageSource );
        cloning.setStorageService( storageService );
        cloning.setValuesSource( valuesSource );
        cloning.setValuesService( valuesService );
        cloning.setName( name );
        cloning.setDescription( description );
        // The clone receives a fresh GUID instead of sharing this one.
        cloning.setGuid( GUID.generateGUID() );
        cloning.setVersionId( versionId );
        cloning.setLastModified( lastModified );
        cloning.setLastModifiedByUserId( lastModifiedByUserId );
        // A fresh list replaces the one from the constructor, and the removed list is not carried
        // over to the clone.
        cloning.userAttributeDefValues = CollectionsFactory.newArrayList();
        for( Iterator<UserAttributeDefValue> it=getUserAttributeDefValues().iterator(); it.hasNext(); )
        {
            UserAttributeDefValue current = it.next();
            UserAttributeDefValue currentCloning = (UserAttributeDefValue)current.clonePO();
            // The parent field is set directly, so no fireObjectAdded event is raised for cloned
            // children.
            currentCloning.parent = cloning;
            cloning.userAttributeDefValues.add( currentCloning );
        }
        // mark as new
        cloning.setRecordState(1);
        // Record state 1 is set on the clone alone; its children keep whatever state their own
        // clonePO gave them.
        return cloning;
    }
}
