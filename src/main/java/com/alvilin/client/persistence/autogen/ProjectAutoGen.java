/*
 * Holds a project record's stored state in fields that can be reached both through typed getters
 * and setters and through string-keyed property dispatch. Each setter saves the old value, stores
 * the new one and calls firePropertyChange, which notifies the superclass and adds the property
 * name to changedProperties unless the old and new values are both non-null and equal.
 * isPropertyModified and toString read that set, and clearLocalModificationState empties it.
 * getPropertyValue, setPropertyValue and getPropertyValidator match a name against the PROPERTY_
 * constants and pass any other name to the superclass. toXML and clonePO walk the same field list,
 * and the dependency hooks report and change nothing here.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ArchivablePO;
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
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class ProjectAutoGen extends AbstractRootPO<POType.Project> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, UnversionedPO, CreationAwarePO, ArchivablePO {


    /**
     * These names are the keys for every name-based lookup in the class. They are used for value
     * get and set, validator lookup, the changedProperties set, the labels in toString and the XML
     * element names in toXML, so renaming one changes all of these at once.
     */
    public static final String PROPERTY_PROJECT_ID = "projectId";
    public static final String PROPERTY_CREATED_BY_USER_ID = "createdByUserId";
    public static final String PROPERTY_CREATED_ON = "createdOn";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String PROPERTY_IS_ARCHIVED = "isArchived";
    public static final String PROPERTY_ARCHIVED_ON = "archivedOn";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_SHORT_NAME = "shortName";
    public static final String PROPERTY_RELEASE_PROCESS_ID = "releaseProcessId";
    public static final String PROPERTY_RELEASE_PROCESS_BRANCH_ID = "releaseProcessBranchId";
    public static final String PROPERTY_IS_TOOLKIT = "isToolkit";
    public static final String PROPERTY_IS_BRANCHING_ENABLED = "isBranchingEnabled";
    public static final String PROPERTY_IS_HIDDEN = "isHidden";
    public static final String PROPERTY_IS_SYSTEM = "isSystem";
    public static final String PROPERTY_IS_IMMUTABLE = "isImmutable";
    /**
     * Backs getId and setId as well as its own accessor, so the root object's identity and this
     * property are one value.
     */
    protected ID<POType.Project> projectId;
    /**
     * Each value field is paired with a transient validator field, except projectId,
     * releaseProcessId and releaseProcessBranchId. Transient validators are not serialized, so
     * after deserialization they are null and getPropertyValidator rebuilds them on demand.
     */
    protected ID<POType.User> createdByUserId;
    protected transient BigDecimalPropertyValidator createdByUserIdValidator;
    protected Timestamp createdOn;
    protected transient DatePropertyValidator createdOnValidator;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Boolean properties are primitives, so they default to false and can never be null. The
     * name-based accessors box and unbox them, which is why setPropertyValue needs a non-null
     * Boolean for these names.
     */
    protected boolean isArchived;
    protected transient BooleanPropertyValidator isArchivedValidator;
    protected Timestamp archivedOn;
    protected transient DatePropertyValidator archivedOnValidator;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String description;
    protected transient StringPropertyValidator descriptionValidator;
    protected String shortName;
    protected transient StringPropertyValidator shortNameValidator;
    protected ID<POType.BPD> releaseProcessId;
    protected ID<POType.Branch> releaseProcessBranchId;
    protected boolean isToolkit;
    protected transient BooleanPropertyValidator isToolkitValidator;
    protected boolean isBranchingEnabled;
    protected transient BooleanPropertyValidator isBranchingEnabledValidator;
    protected boolean isHidden;
    protected transient BooleanPropertyValidator isHiddenValidator;
    protected boolean isSystem;
    protected transient BooleanPropertyValidator isSystemValidator;
    protected boolean isImmutable;
    protected transient BooleanPropertyValidator isImmutableValidator;
    /**
     * Names of properties changed since the last clearLocalModificationState. It stays null until
     * the first change or clear, so every reader must allow for null. It is not transient, so it
     * is serialized together with the values.
     */
    protected Set<String> changedProperties;

    /**
     * Delegates to getProjectId, so the generic identity and the named property can never
     * disagree.
     */
    @Override
    public ID<POType.Project> getId() {
        return getProjectId();
    }

    /**
     * Routes through setProjectId, so changing the identity fires a change event and marks
     * projectId modified, just like any other property.
     */
    public void setId(ID<POType.Project> newValue) {
        setProjectId(newValue);
    }

    /**
     * Adds no checks of its own; validation of this type's fields is left to the superclass and to
     * the validators returned by getPropertyValidator.
     */
    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
    }

    @Override
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    /**
     * Builds a fresh list and fills it through internalFindDependencies, starting from this
     * project's id with an empty location string. Because that method is empty here, the result is
     * an empty list unless a subclass overrides it.
     */
    @SuppressWarnings("unchecked")
    public List<PODependency> getExternalDependencies() {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(projectId, "", ret);
        return ret;
    }

    /**
     * Final, so no subclass can report a different type than the one fixed by the generic
     * parameter of AbstractRootPO.
     */
    public final POType getPOType() {
        return POType.Project;
    }

    /**
     * Has no body: this type declares no references to other objects to report, so the
     * dependencies list is left as it was passed in.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
    }

    /**
     * Always returns false, meaning no reference was rewritten; the map is never read.
     */
    @SuppressWarnings("unchecked")
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        return false;
    }

    /**
     * Returns the property validator <code>TWPropertyValidator</code> used
     * to validate a property named <code>propertyName</code>, creating it on first use.
     * Unknown properties are delegated to the superclass.
     *
     * @param propertyName The property name for which the validator is required.
     * @return TWPropertyValidator The property validator.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        // Each branch builds its validator only once, on first request, and caches it in the
        // matching field. Later calls return the same instance, so any settings changed on it
        // persist. The validator is bound to this object and to its property name. A null
        // propertyName throws NullPointerException at the first equals call.
        if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
            if (createdByUserIdValidator == null) {
                createdByUserIdValidator = new BigDecimalPropertyValidator();
                createdByUserIdValidator.setPropertyName(PROPERTY_CREATED_BY_USER_ID);
                createdByUserIdValidator.setModelObject(this);
            }
            return createdByUserIdValidator;
        }
        if (propertyName.equals(PROPERTY_CREATED_ON)) {
            if (createdOnValidator == null) {
                createdOnValidator = new DatePropertyValidator();
                createdOnValidator.setPropertyName(PROPERTY_CREATED_ON);
                createdOnValidator.setModelObject(this);
            }
            return createdOnValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            if (lastModifiedValidator == null) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(PROPERTY_LAST_MODIFIED);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            if (lastModifiedByUserIdValidator == null) {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(PROPERTY_LAST_MODIFIED_BY_USER_ID);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        // isArchived, isToolkit, isBranchingEnabled, isHidden, isSystem and isImmutable all get
        // BooleanPropertyValidator, while created and modified timestamps get
        // DatePropertyValidator and the user ids get BigDecimalPropertyValidator.
        if (propertyName.equals(PROPERTY_IS_ARCHIVED)) {
            if (isArchivedValidator == null) {
                isArchivedValidator = new BooleanPropertyValidator();
                isArchivedValidator.setPropertyName(PROPERTY_IS_ARCHIVED);
                isArchivedValidator.setModelObject(this);
            }
            return isArchivedValidator;
        }
        if (propertyName.equals(PROPERTY_ARCHIVED_ON)) {
            if (archivedOnValidator == null) {
                archivedOnValidator = new DatePropertyValidator();
                archivedOnValidator.setPropertyName(PROPERTY_ARCHIVED_ON);
                archivedOnValidator.setModelObject(this);
            }
            return archivedOnValidator;
        }
        // name and shortName get setLength(64), while description gets no length set, so only
        // those two carry the 64 limit on this object.
        if (propertyName.equals(PROPERTY_NAME)) {
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(PROPERTY_NAME);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            if (descriptionValidator == null) {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(PROPERTY_DESCRIPTION);
                descriptionValidator.setModelObject(this);
            }
            return descriptionValidator;
        }
        if (propertyName.equals(PROPERTY_SHORT_NAME)) {
            if (shortNameValidator == null) {
                shortNameValidator = new StringPropertyValidator();
                shortNameValidator.setPropertyName(PROPERTY_SHORT_NAME);
                shortNameValidator.setModelObject(this);
                shortNameValidator.setLength(64);
            }
            return shortNameValidator;
        }
        if (propertyName.equals(PROPERTY_IS_TOOLKIT)) {
            if (isToolkitValidator == null) {
                isToolkitValidator = new BooleanPropertyValidator();
                isToolkitValidator.setPropertyName(PROPERTY_IS_TOOLKIT);
                isToolkitValidator.setModelObject(this);
            }
            return isToolkitValidator;
        }
        if (propertyName.equals(PROPERTY_IS_BRANCHING_ENABLED)) {
            if (isBranchingEnabledValidator == null) {
                isBranchingEnabledValidator = new BooleanPropertyValidator();
                isBranchingEnabledValidator.setPropertyName(PROPERTY_IS_BRANCHING_ENABLED);
                isBranchingEnabledValidator.setModelObject(this);
            }
            return isBranchingEnabledValidator;
        }
        if (propertyName.equals(PROPERTY_IS_HIDDEN)) {
            if (isHiddenValidator == null) {
                isHiddenValidator = new BooleanPropertyValidator();
                isHiddenValidator.setPropertyName(PROPERTY_IS_HIDDEN);
                isHiddenValidator.setModelObject(this);
            }
            return isHiddenValidator;
        }
        if (propertyName.equals(PROPERTY_IS_SYSTEM)) {
            if (isSystemValidator == null) {
                isSystemValidator = new BooleanPropertyValidator();
                isSystemValidator.setPropertyName(PROPERTY_IS_SYSTEM);
                isSystemValidator.setModelObject(this);
            }
            return isSystemValidator;
        }
        if (propertyName.equals(PROPERTY_IS_IMMUTABLE)) {
            if (isImmutableValidator == null) {
                isImmutableValidator = new BooleanPropertyValidator();
                isImmutableValidator.setPropertyName(PROPERTY_IS_IMMUTABLE);
                isImmutableValidator.setModelObject(this);
            }
            return isImmutableValidator;
        }
        // projectId, releaseProcessId and releaseProcessBranchId have no branch above, so they
        // fall through here along with names this class does not define.
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Returns a collection of the names of all the properties in the PO.
     *
     * @return <code>Collection</code> A collection of property names identifying the name of every
     *         property in the PO.
     */
    public Collection<String> getPropertyNames() {
        // Starts from the superclass's collection and appends 17 names in field order, so callers
        // see the inherited names first and then this type's names.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_PROJECT_ID);
        result.add(PROPERTY_CREATED_BY_USER_ID);
        result.add(PROPERTY_CREATED_ON);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        result.add(PROPERTY_IS_ARCHIVED);
        result.add(PROPERTY_ARCHIVED_ON);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_SHORT_NAME);
        result.add(PROPERTY_RELEASE_PROCESS_ID);
        result.add(PROPERTY_RELEASE_PROCESS_BRANCH_ID);
        result.add(PROPERTY_IS_TOOLKIT);
        result.add(PROPERTY_IS_BRANCHING_ENABLED);
        result.add(PROPERTY_IS_HIDDEN);
        result.add(PROPERTY_IS_SYSTEM);
        result.add(PROPERTY_IS_IMMUTABLE);
        return result;
    }

    /**
     * Method used to return the current value of a named property (<code>propertyName</code>).  The
     * method returns an object, any primitive values are boxed.
     *
     * @param propertyName The required property name.
     * @return Object The current value of the named property.
     */
    public Object getPropertyValue(String propertyName) {
        // The sequence of equals tests means the first matching constant wins. Object-typed fields
        // are returned as stored, so null is possible, while booleans are boxed to the shared
        // Boolean.TRUE and Boolean.FALSE constants.
        if (propertyName.equals(PROPERTY_PROJECT_ID)) {
            return projectId;
        }
        if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
            return createdByUserId;
        }
        if (propertyName.equals(PROPERTY_CREATED_ON)) {
            return createdOn;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            return lastModified;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            return lastModifiedByUserId;
        }
        if (propertyName.equals(PROPERTY_IS_ARCHIVED)) {
            // For example, if isArchived is true this returns Boolean.TRUE, and the same instance
            // comes back on every call.
            return isArchived ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_ARCHIVED_ON)) {
            return archivedOn;
        }
        if (propertyName.equals(PROPERTY_NAME)) {
            return name;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            return description;
        }
        if (propertyName.equals(PROPERTY_SHORT_NAME)) {
            return shortName;
        }
        if (propertyName.equals(PROPERTY_RELEASE_PROCESS_ID)) {
            return releaseProcessId;
        }
        if (propertyName.equals(PROPERTY_RELEASE_PROCESS_BRANCH_ID)) {
            return releaseProcessBranchId;
        }
        if (propertyName.equals(PROPERTY_IS_TOOLKIT)) {
            return isToolkit ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_IS_BRANCHING_ENABLED)) {
            return isBranchingEnabled ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_IS_HIDDEN)) {
            return isHidden ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_IS_SYSTEM)) {
            return isSystem ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_IS_IMMUTABLE)) {
            return isImmutable ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Method used to set the value of a named property (<code>propertyName</code>).
     *
     * @param propertyName  The name of the property being set.
     * @param propertyValue The property value to be set.  Any primitive values must be boxed.
     * @return boolean true if the value was set here, otherwise the result of the superclass.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        // Every branch goes through the public setter rather than assigning the field, so change
        // events and modification marks happen exactly as for direct setter calls. The casts are
        // unchecked. A value of the wrong class throws ClassCastException for String, Timestamp or
        // Boolean properties. For ID properties only the raw ID type is checked at this point,
        // because the type argument is erased.
        if (propertyName.equals(PROPERTY_PROJECT_ID)) {
            setProjectId((ID<POType.Project>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
            setCreatedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_CREATED_ON)) {
            setCreatedOn((Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_ARCHIVED)) {
            // For the boolean properties a null value throws NullPointerException at
            // booleanValue(), since the primitive field cannot hold null.
            setIsArchived(((Boolean) propertyValue).booleanValue());
            return true;
        }
        if (propertyName.equals(PROPERTY_ARCHIVED_ON)) {
            setArchivedOn((Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_NAME)) {
            setName((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            setDescription((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_SHORT_NAME)) {
            setShortName((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_RELEASE_PROCESS_ID)) {
            setReleaseProcessId((ID<POType.BPD>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_RELEASE_PROCESS_BRANCH_ID)) {
            setReleaseProcessBranchId((ID<POType.Branch>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_TOOLKIT)) {
            setIsToolkit(((Boolean) propertyValue).booleanValue());
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_BRANCHING_ENABLED)) {
            setIsBranchingEnabled(((Boolean) propertyValue).booleanValue());
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_HIDDEN)) {
            setIsHidden(((Boolean) propertyValue).booleanValue());
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_SYSTEM)) {
            setIsSystem(((Boolean) propertyValue).booleanValue());
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_IMMUTABLE)) {
            setIsImmutable(((Boolean) propertyValue).booleanValue());
            return true;
        }
        // For names not handled above, the superclass's return value is passed through, so false
        // from there tells the caller no property of that name was set.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Resets the local record of modified properties.
     */
    @Override
    public void clearLocalModificationState() {
        // Replaces the set with a new empty one rather than clearing it in place, so a set
        // obtained earlier is not altered.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Fires a property change and marks the property as modified unless the value is unchanged.
     *
     * @param propName the property that changed
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        // The superclass is notified before the equality check, so listeners are told even when
        // the value did not change. Only the modified flag is skipped in that case.
        super.firePropertyChange(propName, oldValue, newValue);
        // Marking is skipped only when both values are non-null and equal. Changing null to a
        // value, a value to null, or null to null still marks the property. For example,
        // setName("A") twice on a fresh object marks name on the first call, and the second call
        // finds "A" equals "A" and returns early.
        if (oldValue != null && newValue != null) {
            if (oldValue.equals(newValue)) {
                return;
            }
        }
        setPropertyModified(propName, true);
    }

    /**
     * Creates the set lazily because it may still be null before any change or clear. Passing
     * false removes the name, which lets a caller unmark a property without touching others.
     */
    protected void setPropertyModified(String property, boolean modified) {
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    /**
     * Returns false rather than throwing when nothing has been recorded yet.
     */
    public boolean isPropertyModified(String property) {
        return (changedProperties != null && changedProperties.contains(property));
    }

    /**
     * Only forwards to the superclass; this type adds no child objects that need the new state.
     */
    @Override
    public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);
    }


    public ID<POType.Project> getProjectId() {
        return projectId;
    }

    public void setProjectId(ID<POType.Project> newValue) {
        // The old value is read before the assignment so that firePropertyChange can compare old
        // against new. The same read, store, fire order appears in every setter below.
        ID<POType.Project> oldValue = this.projectId;
        this.projectId = newValue;
        firePropertyChange(PROPERTY_PROJECT_ID, oldValue, newValue);
    }

    public ID<POType.User> getCreatedByUserId() {
        return createdByUserId;
    }

    public void setCreatedByUserId(ID<POType.User> newValue) {
        ID<POType.User> oldValue = this.createdByUserId;
        this.createdByUserId = newValue;
        firePropertyChange(PROPERTY_CREATED_BY_USER_ID, oldValue, newValue);
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Timestamp newValue) {
        Timestamp oldValue = this.createdOn;
        this.createdOn = newValue;
        firePropertyChange(PROPERTY_CREATED_ON, oldValue, newValue);
    }

    public Timestamp getLastModified() {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue) {
        Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId() {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue) {
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    public boolean getIsArchived() {
        return isArchived;
    }

    public void setIsArchived(boolean newValue) {
        // The old primitive is boxed into a Boolean, and the new one is boxed when passed, so the
        // equality test in firePropertyChange works. For example, setIsArchived(false) on a new
        // object compares Boolean.FALSE with Boolean.FALSE and does not mark isArchived.
        Boolean oldValue = this.isArchived;
        this.isArchived = newValue;
        firePropertyChange(PROPERTY_IS_ARCHIVED, oldValue, this.isArchived);
    }

    public Timestamp getArchivedOn() {
        return archivedOn;
    }

    public void setArchivedOn(Timestamp newValue) {
        Timestamp oldValue = this.archivedOn;
        this.archivedOn = newValue;
        firePropertyChange(PROPERTY_ARCHIVED_ON, oldValue, newValue);
    }

    public String getName() {
        return name;
    }

    public void setName(String newValue) {
        // The superclass's setName runs first, before the local field changes and before this
        // class fires its own change for the name property.
        super.setName(newValue);
        String oldValue = this.name;
        this.name = newValue;
        // The event uses the local field's old value, captured after the superclass call but
        // before the assignment.
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newValue) {
        String oldValue = this.description;
        this.description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String newValue) {
        String oldValue = this.shortName;
        this.shortName = newValue;
        firePropertyChange(PROPERTY_SHORT_NAME, oldValue, newValue);
    }

    public ID<POType.BPD> getReleaseProcessId() {
        return releaseProcessId;
    }

    public void setReleaseProcessId(ID<POType.BPD> newValue) {
        ID<POType.BPD> oldValue = this.releaseProcessId;
        this.releaseProcessId = newValue;
        firePropertyChange(PROPERTY_RELEASE_PROCESS_ID, oldValue, newValue);
    }

    public ID<POType.Branch> getReleaseProcessBranchId() {
        return releaseProcessBranchId;
    }

    public void setReleaseProcessBranchId(ID<POType.Branch> newValue) {
        ID<POType.Branch> oldValue = this.releaseProcessBranchId;
        this.releaseProcessBranchId = newValue;
        firePropertyChange(PROPERTY_RELEASE_PROCESS_BRANCH_ID, oldValue, newValue);
    }

    public boolean getIsToolkit() {
        return isToolkit;
    }

    public void setIsToolkit(boolean newValue) {
        Boolean oldValue = this.isToolkit;
        this.isToolkit = newValue;
        firePropertyChange(PROPERTY_IS_TOOLKIT, oldValue, this.isToolkit);
    }

    public boolean getIsBranchingEnabled() {
        return isBranchingEnabled;
    }

    public void setIsBranchingEnabled(boolean newValue) {
        Boolean oldValue = this.isBranchingEnabled;
        this.isBranchingEnabled = newValue;
        firePropertyChange(PROPERTY_IS_BRANCHING_ENABLED, oldValue, this.isBranchingEnabled);
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean newValue) {
        Boolean oldValue = this.isHidden;
        this.isHidden = newValue;
        firePropertyChange(PROPERTY_IS_HIDDEN, oldValue, this.isHidden);
    }

    public boolean getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(boolean newValue) {
        Boolean oldValue = this.isSystem;
        this.isSystem = newValue;
        firePropertyChange(PROPERTY_IS_SYSTEM, oldValue, this.isSystem);
    }

    public boolean getIsImmutable() {
        return isImmutable;
    }

    public void setIsImmutable(boolean newValue) {
        Boolean oldValue = this.isImmutable;
        this.isImmutable = newValue;
        firePropertyChange(PROPERTY_IS_IMMUTABLE, oldValue, this.isImmutable);
    }

    /**
     * Lists each property as name(modified flag) = value, in the same order as getPropertyNames,
     * then appends the superclass's text. For example, a fresh object with only name set to "A"
     * shows "name(true) = A" and "projectId(false) = null".
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Calls isPropertyModified for each entry, so the output reflects the current change set
        // and works even before changedProperties exists.
        buf.append(PROPERTY_PROJECT_ID + "(" + isPropertyModified(PROPERTY_PROJECT_ID) + ")" + " = " + projectId);
        buf.append(", " + PROPERTY_CREATED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_CREATED_BY_USER_ID) + ")" + " = " + createdByUserId);
        buf.append(", " + PROPERTY_CREATED_ON + "(" + isPropertyModified(PROPERTY_CREATED_ON) + ")" + " = " + createdOn);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ")" + " = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ")" + " = " + lastModifiedByUserId);
        buf.append(", " + PROPERTY_IS_ARCHIVED + "(" + isPropertyModified(PROPERTY_IS_ARCHIVED) + ")" + " = " + isArchived);
        buf.append(", " + PROPERTY_ARCHIVED_ON + "(" + isPropertyModified(PROPERTY_ARCHIVED_ON) + ")" + " = " + archivedOn);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ")" + " = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ")" + " = " + description);
        buf.append(", " + PROPERTY_SHORT_NAME + "(" + isPropertyModified(PROPERTY_SHORT_NAME) + ")" + " = " + shortName);
        buf.append(", " + PROPERTY_RELEASE_PROCESS_ID + "(" + isPropertyModified(PROPERTY_RELEASE_PROCESS_ID) + ")" + " = " + releaseProcessId);
        buf.append(", " + PROPERTY_RELEASE_PROCESS_BRANCH_ID + "(" + isPropertyModified(PROPERTY_RELEASE_PROCESS_BRANCH_ID) + ")" + " = " + releaseProcessBranchId);
        buf.append(", " + PROPERTY_IS_TOOLKIT + "(" + isPropertyModified(PROPERTY_IS_TOOLKIT) + ")" + " = " + isToolkit);
        buf.append(", " + PROPERTY_IS_BRANCHING_ENABLED + "(" + isPropertyModified(PROPERTY_IS_BRANCHING_ENABLED) + ")" + " = " + isBranchingEnabled);
        buf.append(", " + PROPERTY_IS_HIDDEN + "(" + isPropertyModified(PROPERTY_IS_HIDDEN) + ")" + " = " + isHidden);
        buf.append(", " + PROPERTY_IS_SYSTEM + "(" + isPropertyModified(PROPERTY_IS_SYSTEM) + ")" + " = " + isSystem);
        buf.append(", " + PROPERTY_IS_IMMUTABLE + "(" + isPropertyModified(PROPERTY_IS_IMMUTABLE) + ")" + " = " + isImmutable);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Adds one child element per property to the given root, named by its PROPERTY_ constant and
     * in field order, then lets the superclass add its own elements after them. How null values
     * and primitives are written is decided by createElementWithContent.
     */
    public void toXML(Element root) {
        root.addContent(createElementWithContent(PROPERTY_PROJECT_ID, projectId));
        root.addContent(createElementWithContent(PROPERTY_CREATED_BY_USER_ID, createdByUserId));
        root.addContent(createElementWithContent(PROPERTY_CREATED_ON, createdOn));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        root.addContent(createElementWithContent(PROPERTY_IS_ARCHIVED, isArchived));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED_ON, archivedOn));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_SHORT_NAME, shortName));
        root.addContent(createElementWithContent(PROPERTY_RELEASE_PROCESS_ID, releaseProcessId));
        root.addContent(createElementWithContent(PROPERTY_RELEASE_PROCESS_BRANCH_ID, releaseProcessBranchId));
        root.addContent(createElementWithContent(PROPERTY_IS_TOOLKIT, isToolkit));
        root.addContent(createElementWithContent(PROPERTY_IS_BRANCHING_ENABLED, isBranchingEnabled));
        root.addContent(createElementWithContent(PROPERTY_IS_HIDDEN, isHidden));
        root.addContent(createElementWithContent(PROPERTY_IS_SYSTEM, isSystem));
        root.addContent(createElementWithContent(PROPERTY_IS_IMMUTABLE, isImmutable));
        super.toXML(root);
    }

    /**
     * Builds a new Project, shares this object's versioning context with it, and copies every
     * property except projectId through the public setters. Each copied setter fires change events
     * on the clone and marks the property modified there.
     */
    public AbstractPO clonePO() throws AlraNoException {
        Project cloning = new Project();
        // The versioning context is set before any property, so every setter call that follows
        // runs with that context already in place.
        cloning.setVersioningContext(getVersioningContext());
        cloning.setCreatedByUserId(createdByUserId);
        cloning.setCreatedOn(createdOn);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        cloning.setIsArchived(isArchived);
        cloning.setArchivedOn(archivedOn);
        // Copied through setName, so the clone's superclass name is set as well, in the same way
        // as the local field.
        cloning.setName(name);
        cloning.setDescription(description);
        cloning.setShortName(shortName);
        cloning.setReleaseProcessId(releaseProcessId);
        cloning.setReleaseProcessBranchId(releaseProcessBranchId);
        cloning.setIsToolkit(isToolkit);
        cloning.setIsBranchingEnabled(isBranchingEnabled);
        cloning.setIsHidden(isHidden);
        cloning.setIsSystem(isSystem);
        cloning.setIsImmutable(isImmutable);
        // The record state is set last, after all the setter calls have run; the numeric value 1
        // is passed as is.
        cloning.setRecordState(1);
        return cloning;
    }
}
