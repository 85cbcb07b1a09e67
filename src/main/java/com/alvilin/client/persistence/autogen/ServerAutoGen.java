/*
 * Models one server record as a persistable object that tracks changes, with creation and
 * modification stamps, connection details, status flags, credentials and an installer group
 * reference. Each typed setter saves the old value, assigns the field and calls
 * firePropertyChange, which records the property name in changedProperties unless the old and new
 * values are equal and non-null. Generic callers reach the same fields by the PROPERTY_ name
 * strings through getPropertyValue, setPropertyValue and getPropertyValidator; each runs an
 * if-chain over the names and hands unknown names to AbstractRootPO. toString, toXML and clonePO
 * read the fields directly, and clonePO copies them onto a new Server through the setters.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Declared abstract, but clonePO builds a concrete Server, so the copy is always that subclass
 * whatever the runtime type of this object is.
 */
public abstract class ServerAutoGen
        extends AbstractRootPO<POType.Server>
        implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, UnversionedPO, CreationAwarePO
{
    /** {@link #getCreatedByUserId()} property. */
    public static final String PROPERTY_CREATED_BY_USER_ID = "createdByUserId";
    /** {@link #getCreatedOn()} property. */
    public static final String PROPERTY_CREATED_ON = "createdOn";
    /** {@link #getLastModified()} property. */
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    /** {@link #getLastModifiedByUserId()} property. */
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /** {@link #getServerId()} property. */
    public static final String PROPERTY_SERVER_ID = "serverId";
    /** {@link #getName()} property. */
    public static final String PROPERTY_NAME = "name";
    /** {@link #getDescription()} property. */
    public static final String PROPERTY_DESCRIPTION = "description";
    /** {@link #getAddress()} property. */
    public static final String PROPERTY_ADDRESS = "address";
    /** {@link #getProviderUrl()} property. */
    public static final String PROPERTY_PROVIDER_URL = "providerUrl";
    /** {@link #getPort()} property. */
    public static final String PROPERTY_PORT = "port";
    /** {@link #getIsOffline()} property. */
    public static final String PROPERTY_IS_OFFLINE = "isOffline";
    /** {@link #getLastHeartbeat()} property. */
    public static final String PROPERTY_LAST_HEARTBEAT = "lastHeartbeat";
    /** {@link #getIsAvailable()} property. */
    public static final String PROPERTY_IS_AVAILABLE = "isAvailable";
    /** {@link #getType()} property. */
    public static final String PROPERTY_TYPE = "type";
    /** {@link #getUserName()} property. */
    public static final String PROPERTY_USER_NAME = "userName";
    /** {@link #getPassword()} property. */
    public static final String PROPERTY_PASSWORD = "password";
    /** {@link #getInstallerGroupId()} property. */
    public static final String PROPERTY_INSTALLER_GROUP_ID = "installerGroupId";

    /**
     * Every property except serverId has a transient validator field next to it. After
     * deserialization these are null, and getPropertyValidator rebuilds each one the first time it
     * is asked for.
     */
    protected ID<POType.User> createdByUserId;
    protected transient BigDecimalPropertyValidator createdByUserIdValidator;
    protected java.sql.Timestamp createdOn;
    protected transient DatePropertyValidator createdOnValidator;
    protected java.sql.Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    protected ID<POType.Server> serverId;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String description;
    protected transient StringPropertyValidator descriptionValidator;
    protected String address;
    protected transient StringPropertyValidator addressValidator;
    protected String providerUrl;
    protected transient StringPropertyValidator providerUrlValidator;
    protected String port;
    protected transient StringPropertyValidator portValidator;
    /**
     * A primitive boolean, so it defaults to false and can never be null. The Timestamp, String,
     * Long and ID fields all start as null.
     */
    protected boolean isOffline;
    protected transient BooleanPropertyValidator isOfflineValidator;
    protected java.sql.Timestamp lastHeartbeat;
    protected transient DatePropertyValidator lastHeartbeatValidator;
    protected boolean isAvailable;
    protected transient BooleanPropertyValidator isAvailableValidator;
    /**
     * A Long field that is validated through a BigDecimalPropertyValidator, the same validator
     * class used for the ID-typed fields.
     */
    protected Long type;
    protected transient BigDecimalPropertyValidator typeValidator;
    protected String userName;
    protected transient StringPropertyValidator userNameValidator;
    protected String password;
    protected transient StringPropertyValidator passwordValidator;
    protected ID<POType.UserGroup> installerGroupId;
    protected transient BigDecimalPropertyValidator installerGroupIdValidator;

    /** Properties that have changed within this object */
    protected Set<String> changedProperties;

    /**
     * The generic identity of this object is its serverId. There is no separate id field.
     */
    @Override
    public ID<POType.Server> getId()
    {
        return getServerId();
    }

    /**
     * Delegates to setServerId, so changing the id fires a change and marks "serverId" as
     * modified, like any other property write.
     */
    public void setId(ID<POType.Server> newValue)
    {
        setServerId(newValue);
    }

    @Override
    public void validate(Collection<ValidationError> validationErrors)
    {
        // Adds no server-specific checks and only collects whatever errors the superclass reports.
        super.validate(validationErrors);
            
    }

    @Override
    public void setVersioningContext(VersioningContext context)
    {
        // Adds nothing to the superclass behaviour. clonePO passes this object's context to the
        // copy through this method.
        super.setVersioningContext(context);
    }
    
    
    
    /**
     * Returns a list of external dependencies that exist between this PO and other POs in the system.
     * 
     * @return list of relationships to external source model objects
     */
    public List<PODependency> getExternalDependencies()
    {
        // A new list is built on every call, so callers may change it without affecting later
        // calls.
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // The scan starts from this object's serverId with an empty location.
        // internalFindDependencies has an empty body in this class, so the list comes back empty
        // unless a subclass overrides that method.
        internalFindDependencies(serverId, "", ret);
        return ret;
    }

    public final POType getPOType()
    {
        // Declared final, so no subclass can report a type other than POType.Server.
        return POType.Server;
    }
    
    


    
    /**
     * Empty body: it adds nothing to dependencies, whatever source id or location it is given.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
        
    }
    
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // Returns false without reading the map, and no reference on this object is rewritten.
        return false;
    }

    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Each branch creates its validator only the first time, sets the property name and this
        // object as the model, caches it in the matching field, and returns the cached instance on
        // later calls. propertyName must not be null, because equals is called on it first.
        if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
        {
            if (createdByUserIdValidator == null)
            {
                createdByUserIdValidator = new BigDecimalPropertyValidator();
                createdByUserIdValidator.setPropertyName(propertyName);
                // The validator is tied to this instance, so a cached validator checks this
                // object's values and never another object's.
                createdByUserIdValidator.setModelObject(this);
                
            }
            return createdByUserIdValidator;
        }
        if (propertyName.equals(PROPERTY_CREATED_ON))
        {
            if (createdOnValidator == null)
            {
                createdOnValidator = new DatePropertyValidator();
                createdOnValidator.setPropertyName(propertyName);
                createdOnValidator.setModelObject(this);
                
            }
            return createdOnValidator;
        }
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
        if (propertyName.equals(PROPERTY_NAME))
        {
            if (nameValidator == null)
            {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                // The name validator is given a length of 64. Other string properties get their
                // own limits below, and description gets none.
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            if (descriptionValidator == null)
            {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                // No setLength call here, unlike name, address, providerUrl, port, userName and
                // password.
                descriptionValidator.setModelObject(this);
                
            }
            return descriptionValidator;
        }
        if (propertyName.equals(PROPERTY_ADDRESS))
        {
            if (addressValidator == null)
            {
                addressValidator = new StringPropertyValidator();
                addressValidator.setPropertyName(propertyName);
                addressValidator.setModelObject(this);
                // Address gets a length limit of 128.
                addressValidator.setLength(128);
            }
            return addressValidator;
        }
        if (propertyName.equals(PROPERTY_PROVIDER_URL))
        {
            if (providerUrlValidator == null)
            {
                providerUrlValidator = new StringPropertyValidator();
                providerUrlValidator.setPropertyName(propertyName);
                providerUrlValidator.setModelObject(this);
                // Provider URL gets a length limit of 500.
                providerUrlValidator.setLength(500);
            }
            return providerUrlValidator;
        }
        if (propertyName.equals(PROPERTY_PORT))
        {
            if (portValidator == null)
            {
                portValidator = new StringPropertyValidator();
                portValidator.setPropertyName(propertyName);
                portValidator.setModelObject(this);
                // Port is stored as a String with a length limit of 5. For example, "8080" (4
                // characters) and "65535" (5 characters) fit, but "123456" would exceed it.
                portValidator.setLength(5);
            }
            return portValidator;
        }
        if (propertyName.equals(PROPERTY_IS_OFFLINE))
        {
            if (isOfflineValidator == null)
            {
                isOfflineValidator = new BooleanPropertyValidator();
                isOfflineValidator.setPropertyName(propertyName);
                isOfflineValidator.setModelObject(this);
                
            }
            return isOfflineValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_HEARTBEAT))
        {
            if (lastHeartbeatValidator == null)
            {
                lastHeartbeatValidator = new DatePropertyValidator();
                lastHeartbeatValidator.setPropertyName(propertyName);
                lastHeartbeatValidator.setModelObject(this);
                
            }
            return lastHeartbeatValidator;
        }
        if (propertyName.equals(PROPERTY_IS_AVAILABLE))
        {
            if (isAvailableValidator == null)
            {
                isAvailableValidator = new BooleanPropertyValidator();
                isAvailableValidator.setPropertyName(propertyName);
                isAvailableValidator.setModelObject(this);
                
            }
            return isAvailableValidator;
        }
        if (propertyName.equals(PROPERTY_TYPE))
        {
            if (typeValidator == null)
            {
                // type is a Long, yet it gets a BigDecimalPropertyValidator, the same as the
                // ID-typed properties.
                typeValidator = new BigDecimalPropertyValidator();
                typeValidator.setPropertyName(propertyName);
                typeValidator.setModelObject(this);
                
            }
            return typeValidator;
        }
        if (propertyName.equals(PROPERTY_USER_NAME))
        {
            if (userNameValidator == null)
            {
                userNameValidator = new StringPropertyValidator();
                userNameValidator.setPropertyName(propertyName);
                userNameValidator.setModelObject(this);
                // User name gets a length limit of 50.
                userNameValidator.setLength(50);
            }
            return userNameValidator;
        }
        if (propertyName.equals(PROPERTY_PASSWORD))
        {
            if (passwordValidator == null)
            {
                passwordValidator = new StringPropertyValidator();
                passwordValidator.setPropertyName(propertyName);
                passwordValidator.setModelObject(this);
                // Password gets a length limit of 20.
                passwordValidator.setLength(20);
            }
            return passwordValidator;
        }
        if (propertyName.equals(PROPERTY_INSTALLER_GROUP_ID))
        {
            if (installerGroupIdValidator == null)
            {
                installerGroupIdValidator = new BigDecimalPropertyValidator();
                installerGroupIdValidator.setPropertyName(propertyName);
                installerGroupIdValidator.setModelObject(this);
                
            }
            return installerGroupIdValidator;
        }
        // Reached for serverId, which has no validator branch here, and for any name this class
        // does not declare.
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        // The superclass collection is extended in place, so it must come back mutable. This class
        // adds its 17 names after the inherited ones.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_CREATED_BY_USER_ID);
        result.add(PROPERTY_CREATED_ON);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        // serverId is reported as a property even though getPropertyValidator has no branch for
        // it.
        result.add(PROPERTY_SERVER_ID);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_ADDRESS);
        result.add(PROPERTY_PROVIDER_URL);
        result.add(PROPERTY_PORT);
        result.add(PROPERTY_IS_OFFLINE);
        result.add(PROPERTY_LAST_HEARTBEAT);
        result.add(PROPERTY_IS_AVAILABLE);
        result.add(PROPERTY_TYPE);
        result.add(PROPERTY_USER_NAME);
        result.add(PROPERTY_PASSWORD);
        result.add(PROPERTY_INSTALLER_GROUP_ID);
        return result;
    }


    @Override
    public Object getPropertyValue(String propertyName)
    {
        // The name comparisons use exact, case-sensitive equals, so "Name" does not match
        // PROPERTY_NAME and falls through to the superclass.
        if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
        {
            return createdByUserId;
        }
        if (propertyName.equals(PROPERTY_CREATED_ON))
        {
            return createdOn;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            return lastModified;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            return lastModifiedByUserId;
        }
        if (propertyName.equals(PROPERTY_SERVER_ID))
        {
            return serverId;
        }
        if (propertyName.equals(PROPERTY_NAME))
        {
            return name;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            return description;
        }
        if (propertyName.equals(PROPERTY_ADDRESS))
        {
            return address;
        }
        if (propertyName.equals(PROPERTY_PROVIDER_URL))
        {
            return providerUrl;
        }
        if (propertyName.equals(PROPERTY_PORT))
        {
            return port;
        }
        if (propertyName.equals(PROPERTY_IS_OFFLINE))
        {
            // The primitive flag is returned as one of the shared Boolean constants, so callers
            // always get a non-null Boolean for this property.
            return isOffline ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_LAST_HEARTBEAT))
        {
            return lastHeartbeat;
        }
        if (propertyName.equals(PROPERTY_IS_AVAILABLE))
        {
            return isAvailable ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_TYPE))
        {
            return type;
        }
        if (propertyName.equals(PROPERTY_USER_NAME))
        {
            return userName;
        }
        if (propertyName.equals(PROPERTY_PASSWORD))
        {
            return password;
        }
        if (propertyName.equals(PROPERTY_INSTALLER_GROUP_ID))
        {
            return installerGroupId;
        }
        // Unknown names are answered by the superclass, which may hold further properties.
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Each branch casts the value to the field's type and calls the typed setter, so change
        // tracking is the same as a direct setter call. A value of the wrong class throws
        // ClassCastException. For the ID casts, only the raw ID class is checked at runtime.
        if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
        {
            setCreatedByUserId((ID<POType.User>) propertyValue);
            // Returning true tells the caller the name was handled here, without checking whether
            // the value actually changed.
            return true;
        }
        if (propertyName.equals(PROPERTY_CREATED_ON))
        {
            setCreatedOn((java.sql.Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            setLastModified((java.sql.Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_SERVER_ID))
        {
            setServerId((ID<POType.Server>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_NAME))
        {
            setName((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            setDescription((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_ADDRESS))
        {
            setAddress((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_PROVIDER_URL))
        {
            setProviderUrl((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_PORT))
        {
            setPort((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_OFFLINE))
        {
            // The Boolean is unboxed for setIsOffline(boolean), so a null value here throws
            // NullPointerException instead of clearing the flag.
            setIsOffline((Boolean)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_HEARTBEAT))
        {
            setLastHeartbeat((java.sql.Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_AVAILABLE))
        {
            // The same unboxing applies: a null value for isAvailable throws NullPointerException.
            setIsAvailable((Boolean)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_TYPE))
        {
            // The value must be a Long. An Integer such as 5 fails the cast even though it is
            // numeric.
            setType((Long) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_USER_NAME))
        {
            setUserName((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_PASSWORD))
        {
            setPassword((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_INSTALLER_GROUP_ID))
        {
            setInstallerGroupId((ID<POType.UserGroup>) propertyValue);
            return true;
        }
        // Names not declared in this class are passed to the superclass, and its result decides
        // the return value.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public void clearLocalModificationState()
    {
        // The superclass resets its own state first. Then every property here is reported as
        // unmodified by starting a new empty set.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        // Listeners in the superclass are notified on every call, even when the value did not
        // change. Only the local modified flag is skipped for equal values.
        super.firePropertyChange(propName, oldValue, newValue);
        // Marking is skipped only when both values are non-null and equal. For example, "a" to "a"
        // is skipped, but null to null and null to "a" both mark the property modified.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) return;
        setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // The set is created lazily, so an object that was never changed or reset has no set.
        // isPropertyModified allows for that.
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
            // Passing false removes the name. Removing a name that was never marked does nothing.
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property)
    {
        // Returns false before any change has been recorded, when changedProperties is still null.
        return changedProperties != null && changedProperties.contains(property);
    }
    @Override
    public void setRecordStateRecursively(int newState)
    {
        // Only delegates. No state kept by this class reacts to a record-state change.
        super.setRecordStateRecursively(newState);
        
    }
    
    public ID<POType.User> getCreatedByUserId()
    {
        return createdByUserId;
    }

    public void setCreatedByUserId(ID<POType.User> newValue)
    {
        // The raw ID type for oldValue is enough here, because firePropertyChange only takes
        // Object arguments.
        ID oldValue = createdByUserId;
        createdByUserId = newValue;
        firePropertyChange(PROPERTY_CREATED_BY_USER_ID, oldValue, newValue);
    }

    public java.sql.Timestamp getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(java.sql.Timestamp newValue)
    {
        java.sql.Timestamp oldValue = createdOn;
        createdOn = newValue;
        firePropertyChange(PROPERTY_CREATED_ON, oldValue, newValue);
    }

    public java.sql.Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(java.sql.Timestamp newValue)
    {
        java.sql.Timestamp oldValue = lastModified;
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

    public ID<POType.Server> getServerId()
    {
        return serverId;
    }

    public void setServerId(ID<POType.Server> newValue)
    {
        ID oldValue = serverId;
        serverId = newValue;
        firePropertyChange(PROPERTY_SERVER_ID, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String newValue)
    {
        // The superclass setter runs before the local field is assigned. While it runs, this.name
        // still holds the previous value.
        super.setName(newValue);
        String oldValue = name;
        // The local copy is what getName and getPropertyValue return, so it must be assigned even
        // after the superclass call.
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

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String newValue)
    {
        String oldValue = address;
        address = newValue;
        firePropertyChange(PROPERTY_ADDRESS, oldValue, newValue);
    }

    public String getProviderUrl()
    {
        return providerUrl;
    }

    public void setProviderUrl(String newValue)
    {
        String oldValue = providerUrl;
        providerUrl = newValue;
        firePropertyChange(PROPERTY_PROVIDER_URL, oldValue, newValue);
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String newValue)
    {
        String oldValue = port;
        port = newValue;
        firePropertyChange(PROPERTY_PORT, oldValue, newValue);
    }

    public boolean getIsOffline()
    {
        return isOffline;
    }

    public void setIsOffline(boolean newValue)
    {
        // The old flag is boxed and the field itself is passed as the new value, so both sides are
        // Booleans. Setting true over true therefore compares equal and is not marked, while false
        // to true is marked.
        Boolean oldValue = isOffline;
        isOffline = newValue;
        firePropertyChange(PROPERTY_IS_OFFLINE, oldValue, isOffline);
    }

    public java.sql.Timestamp getLastHeartbeat()
    {
        return lastHeartbeat;
    }

    public void setLastHeartbeat(java.sql.Timestamp newValue)
    {
        java.sql.Timestamp oldValue = lastHeartbeat;
        lastHeartbeat = newValue;
        firePropertyChange(PROPERTY_LAST_HEARTBEAT, oldValue, newValue);
    }

    public boolean getIsAvailable()
    {
        return isAvailable;
    }

    public void setIsAvailable(boolean newValue)
    {
        // Boxed the same way as in setIsOffline, so an unchanged availability flag is not recorded
        // as modified.
        Boolean oldValue = isAvailable;
        isAvailable = newValue;
        firePropertyChange(PROPERTY_IS_AVAILABLE, oldValue, isAvailable);
    }

    public Long getType()
    {
        return type;
    }

    public void setType(Long newValue)
    {
        Long oldValue = type;
        type = newValue;
        firePropertyChange(PROPERTY_TYPE, oldValue, newValue);
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String newValue)
    {
        String oldValue = userName;
        userName = newValue;
        firePropertyChange(PROPERTY_USER_NAME, oldValue, newValue);
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String newValue)
    {
        String oldValue = password;
        password = newValue;
        firePropertyChange(PROPERTY_PASSWORD, oldValue, newValue);
    }

    public ID<POType.UserGroup> getInstallerGroupId()
    {
        return installerGroupId;
    }

    public void setInstallerGroupId(ID<POType.UserGroup> newValue)
    {
        ID oldValue = installerGroupId;
        installerGroupId = newValue;
        firePropertyChange(PROPERTY_INSTALLER_GROUP_ID, oldValue, newValue);
    }

    @Override
    public String toString()
    {
        // Each property is written as name(modified) = value, joined by ", ". For example, a
        // changed name "srv1" appears as "name(true) = srv1", and an untouched null port appears
        // as "port(false) = null".
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_CREATED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_CREATED_BY_USER_ID) + ")" + " = " + createdByUserId);
        buf.append(", " + PROPERTY_CREATED_ON + "(" + isPropertyModified(PROPERTY_CREATED_ON) + ")" + " = " + createdOn);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ")" + " = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ")" + " = " + lastModifiedByUserId);
        buf.append(", " + PROPERTY_SERVER_ID + "(" + isPropertyModified(PROPERTY_SERVER_ID) + ")" + " = " + serverId);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ")" + " = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ")" + " = " + description);
        buf.append(", " + PROPERTY_ADDRESS + "(" + isPropertyModified(PROPERTY_ADDRESS) + ")" + " = " + address);
        buf.append(", " + PROPERTY_PROVIDER_URL + "(" + isPropertyModified(PROPERTY_PROVIDER_URL) + ")" + " = " + providerUrl);
        buf.append(", " + PROPERTY_PORT + "(" + isPropertyModified(PROPERTY_PORT) + ")" + " = " + port);
        buf.append(", " + PROPERTY_IS_OFFLINE + "(" + isPropertyModified(PROPERTY_IS_OFFLINE) + ")" + " = " + isOffline);
        buf.append(", " + PROPERTY_LAST_HEARTBEAT + "(" + isPropertyModified(PROPERTY_LAST_HEARTBEAT) + ")" + " = " + lastHeartbeat);
        buf.append(", " + PROPERTY_IS_AVAILABLE + "(" + isPropertyModified(PROPERTY_IS_AVAILABLE) + ")" + " = " + isAvailable);
        buf.append(", " + PROPERTY_TYPE + "(" + isPropertyModified(PROPERTY_TYPE) + ")" + " = " + type);
        buf.append(", " + PROPERTY_USER_NAME + "(" + isPropertyModified(PROPERTY_USER_NAME) + ")" + " = " + userName);
        buf.append(", " + PROPERTY_PASSWORD + "(" + isPropertyModified(PROPERTY_PASSWORD) + ")" + " = " + password);
        buf.append(", " + PROPERTY_INSTALLER_GROUP_ID + "(" + isPropertyModified(PROPERTY_INSTALLER_GROUP_ID) + ")" + " = " + installerGroupId);
        // The superclass text is appended last, after all of this class's properties.
        buf.append(", " + super.toString());
        return buf.toString();
    }

    @Override
    public void toXML(Element root)
    {
		// One child element per property is appended in a fixed order, including null fields and
		// both primitive flags, before the superclass adds its own content.
		root.addContent(createElementWithContent(PROPERTY_CREATED_BY_USER_ID, createdByUserId));
		root.addContent(createElementWithContent(PROPERTY_CREATED_ON, createdOn));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		root.addContent(createElementWithContent(PROPERTY_SERVER_ID, serverId));
		root.addContent(createElementWithContent(PROPERTY_NAME, name));
		root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
		root.addContent(createElementWithContent(PROPERTY_ADDRESS, address));
		root.addContent(createElementWithContent(PROPERTY_PROVIDER_URL, providerUrl));
		root.addContent(createElementWithContent(PROPERTY_PORT, port));
		root.addContent(createElementWithContent(PROPERTY_IS_OFFLINE, isOffline));
		root.addContent(createElementWithContent(PROPERTY_LAST_HEARTBEAT, lastHeartbeat));
		root.addContent(createElementWithContent(PROPERTY_IS_AVAILABLE, isAvailable));
		root.addContent(createElementWithContent(PROPERTY_TYPE, type));
		root.addContent(createElementWithContent(PROPERTY_USER_NAME, userName));
		root.addContent(createElementWithContent(PROPERTY_PASSWORD, password));
		root.addContent(createElementWithContent(PROPERTY_INSTALLER_GROUP_ID, installerGroupId));
        // The superclass content goes in after this class's elements, so it always follows them in
        // the output.
        super.toXML(root);
    }

    public AbstractPO clonePO() throws AlraNoException
    {
        // The copy is always a Server, even when this object is an instance of some other
        // subclass.
        Server cloning = new Server();
        // The versioning context is set before any property setter runs on the copy.
        cloning.setVersioningContext(this.getVersioningContext());
        // Every copy goes through a setter, so firePropertyChange tracks each copied property on
        // the clone under the usual rules. serverId is not among the copied properties.
        cloning.setCreatedByUserId(this.createdByUserId);
        cloning.setCreatedOn(this.createdOn);
        cloning.setLastModified(this.lastModified);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        // This goes through the overridden setName, so the superclass name setter also runs on the
        // clone.
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        cloning.setAddress(this.address);
        cloning.setProviderUrl(this.providerUrl);
        cloning.setPort(this.port);
        // The primitive flag is copied by value. Its change is tracked only if it differs from the
        // clone's current flag.
        cloning.setIsOffline(this.isOffline);
        cloning.setLastHeartbeat(this.lastHeartbeat);
        cloning.setIsAvailable(this.isAvailable);
        cloning.setType(this.type);
        cloning.setUserName(this.userName);
        cloning.setPassword(this.password);
        cloning.setInstallerGroupId(this.installerGroupId);
        // The record state is set to 1 only after every property has been copied.
        cloning.setRecordState(1);
        // The result is typed as AbstractPO, so callers need a cast to Server to use the typed
        // getters.
        return cloning;
    }
}
