/*
 * Holds the persistent state of a project dependency: its id, a snapshot sequence number, a rank,
 * a target snapshot, a versioning target, two flags, a name, a description, a version id and
 * last-modified details. Every typed setter keeps the old value, assigns the new one and then
 * calls firePropertyChange, which records the property name in a change set until
 * clearLocalModificationState empties it. The string-keyed accessors map property names onto those
 * typed getters and setters and pass unknown names to the superclass, and validators are built
 * lazily for six of the properties. State leaves and returns as XML: export and overlay exchange a
 * subset of fields, toXML writes every property, and clonePO builds a copy that has no id.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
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

// Note: auto-generated class: do not modify
public abstract class ProjectDependencyAutoGen extends AbstractRootPO<POType.ProjectDependency> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO {
    /**
     * Returns the ID for this PO
     */
    @Override
    public ID<POType.ProjectDependency> getId() {
        // The generic id is the projectDependencyId field, so getId and getProjectDependencyId
        // always agree.
        return getProjectDependencyId();
    }

    /**
     * Sets the ID for this PO.
     *
     * @param newValue
     */
    public void setId( ID<POType.ProjectDependency> newValue ) {
        // Going through the typed setter means an id change is tracked under
        // PROPERTY_PROJECT_DEPENDENCY_ID, like any other property change.
        this.setProjectDependencyId( newValue );
    }

    /**
     * Property names used as keys by getPropertyValue, setPropertyValue, getPropertyValidator, the
     * change set and toString. The target field is exposed under the key "target" through
     * PROPERTY_VERSIONING_CONTEXT, and toXML also uses that key as its element name.
     */
    public static final String PROPERTY_PROJECT_DEPENDENCY_ID = "projectDependencyId";
    public static final String PROPERTY_LATEST_SNAPSHOT_SEQ_NUM = "latestSnapshotSeqNum";
    public static final String PROPERTY_RANK = "rank";
    public static final String PROPERTY_TARGET_SNAPSHOT_ID = "targetSnapshotId";
    public static final String PROPERTY_VERSIONING_CONTEXT = "target";
    public static final String PROPERTY_IS_SYSTEM = "isSystem";
    public static final String PROPERTY_IS_ACTIVE = "isActive";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * XML names for export, overlay and toXML. The name is written as the attribute ATTR_NAME by
     * export, but as the child element TAG_NAME by toXML and read from TAG_NAME by overlay.
     */
    public static final String TAG_PROJECT_DEPENDENCY_ID = "projectDependencyId";
    public static final String TAG_LATEST_SNAPSHOT_SEQ_NUM = "latestSnapshotSeqNum";
    public static final String TAG_RANK = "rank";
    public static final String TAG_TARGET_SNAPSHOT_ID = "targetSnapshotId";
    public static final String TAG_IS_SYSTEM = "isSystem";
    public static final String TAG_IS_ACTIVE = "isActive";
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    protected ID<POType.ProjectDependency> projectDependencyId;
    /**
     * Starts at 0, so a new object reports 0 until a sequence number is set or overlaid.
     */
    protected long latestSnapshotSeqNum = 0;
    protected BigDecimal rank;
    protected ID<POType.Snapshot> targetSnapshotId;
    protected VersioningContext target;
    protected boolean isSystem;
    /**
     * Validator fields are transient, so they are not serialized; after deserialization they are
     * null and getPropertyValidator builds them again on first use.
     */
    protected transient BooleanPropertyValidator isSystemValidator;
    protected boolean isActive;
    protected transient BooleanPropertyValidator isActiveValidator;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String description;
    protected transient StringPropertyValidator descriptionValidator;
    protected TWUUID versionId;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * Package-private and handled only by its own getter and setter: it is not in
     * getPropertyNames, the change set, toString, toXML, export or clonePO.
     */
    TWUUID versionSummaryId;
    /**
     * Names of properties changed since the last clearLocalModificationState. It may be null until
     * the first change, and unlike the validators it is not transient, so it is serialized with
     * the object.
     */
    protected Set<String> changedProperties;

    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        // Adds no checks of its own; any validation comes from the superclass.
        super.validate(validationErrors);
    }

    @Override
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    public List<PODependency> getExternalDependencies() {
        // The list is filled by internalFindDependencies starting from this object's own id with
        // an empty location. That method adds nothing here, so the list stays empty unless a
        // subclass overrides it.
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies( projectDependencyId, "", ret );
        return ret;
    }

    public final POType getPOType() {
        return POType.ProjectDependency;
    }

    public final TWUUID getVersionSummaryId() {
        return versionSummaryId;
    }

    public final void setVersionSummaryId( TWUUID versionSummaryId ) {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Adds nothing to the list, so with this body getExternalDependencies always returns an empty
     * list.
     */
    public void internalFindDependencies( ID sourceId, String location, List<PODependency> dependencies ) {
    }

    public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates ) {
        // Ignores the map and reports false.
        return false;
    }

    @Override
    public TWPropertyValidator getPropertyValidator( String propertyName ) {
        // Each branch builds its validator once, binds it to this object and the property name,
        // and returns the cached instance on later calls. Names without a branch here, such as
        // rank or projectDependencyId, fall through to the superclass.
        if ( propertyName.equals( PROPERTY_IS_SYSTEM ) ) {
            if ( isSystemValidator == null ) {
                isSystemValidator = new BooleanPropertyValidator();
                isSystemValidator.setPropertyName( propertyName );
                isSystemValidator.setModelObject( this );
            }
            return isSystemValidator;
        }
        if ( propertyName.equals( PROPERTY_IS_ACTIVE ) ) {
            if ( isActiveValidator == null ) {
                isActiveValidator = new BooleanPropertyValidator();
                isActiveValidator.setPropertyName( propertyName );
                isActiveValidator.setModelObject( this );
            }
            return isActiveValidator;
        }
        if ( propertyName.equals( PROPERTY_NAME ) ) {
            if ( nameValidator == null ) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName( propertyName );
                nameValidator.setModelObject( this );
                // A name is validated against a length of 64.
                nameValidator.setLength( 64 );
            }
            return nameValidator;
        }
        if ( propertyName.equals( PROPERTY_DESCRIPTION ) ) {
            if ( descriptionValidator == null ) {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName( propertyName );
                descriptionValidator.setModelObject( this );
                // A description is validated against a length of 4000.
                descriptionValidator.setLength( 4000 );
            }
            return descriptionValidator;
        }
        if ( propertyName.equals( PROPERTY_LAST_MODIFIED ) ) {
            if ( lastModifiedValidator == null ) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName( propertyName );
                lastModifiedValidator.setModelObject( this );
            }
            return lastModifiedValidator;
        }
        if ( propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ) ) {
            if ( lastModifiedByUserIdValidator == null ) {
                // The user id property is given a BigDecimalPropertyValidator rather than a
                // validator typed for ids.
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName( propertyName );
                lastModifiedByUserIdValidator.setModelObject( this );
            }
            return lastModifiedByUserIdValidator;
        }
        return super.getPropertyValidator( propertyName );
    }

    @Override
    public Collection<String> getPropertyNames() {
        // The twelve names are appended to whatever collection the superclass returns, so the
        // superclass names come first.
        Collection<String> result = super.getPropertyNames();
        result.add( PROPERTY_PROJECT_DEPENDENCY_ID );
        result.add( PROPERTY_LATEST_SNAPSHOT_SEQ_NUM );
        result.add( PROPERTY_RANK );
        result.add( PROPERTY_TARGET_SNAPSHOT_ID );
        result.add( PROPERTY_VERSIONING_CONTEXT );
        result.add( PROPERTY_IS_SYSTEM );
        result.add( PROPERTY_IS_ACTIVE );
        result.add( PROPERTY_NAME );
        result.add( PROPERTY_DESCRIPTION );
        result.add( PROPERTY_VERSION_ID );
        result.add( PROPERTY_LAST_MODIFIED );
        result.add( PROPERTY_LAST_MODIFIED_BY_USER_ID );
        return result;
    }

    @Override
    public Object getPropertyValue( String propertyName ) {
        // Each name is checked in turn with equals, so a null propertyName throws
        // NullPointerException here before any superclass lookup.
        if ( propertyName.equals( PROPERTY_PROJECT_DEPENDENCY_ID ) ) {
            return projectDependencyId;
        }
        if ( propertyName.equals( PROPERTY_LATEST_SNAPSHOT_SEQ_NUM ) ) {
            // The long is autoboxed to a Long.
            return latestSnapshotSeqNum;
        }
        if ( propertyName.equals( PROPERTY_RANK ) ) {
            return rank;
        }
        if ( propertyName.equals( PROPERTY_TARGET_SNAPSHOT_ID ) ) {
            return targetSnapshotId;
        }
        if ( propertyName.equals( PROPERTY_VERSIONING_CONTEXT ) ) {
            return target;
        }
        if ( propertyName.equals( PROPERTY_IS_SYSTEM ) ) {
            // The flags are returned boxed, so callers get Boolean.TRUE or Boolean.FALSE and never
            // null.
            return isSystem ? Boolean.TRUE : Boolean.FALSE;
        }
        if ( propertyName.equals( PROPERTY_IS_ACTIVE ) ) {
            return isActive ? Boolean.TRUE : Boolean.FALSE;
        }
        if ( propertyName.equals( PROPERTY_NAME ) ) {
            return name;
        }
        if ( propertyName.equals( PROPERTY_DESCRIPTION ) ) {
            return description;
        }
        if ( propertyName.equals( PROPERTY_VERSION_ID ) ) {
            return versionId;
        }
        if ( propertyName.equals( PROPERTY_LAST_MODIFIED ) ) {
            return lastModified;
        }
        if ( propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ) ) {
            return lastModifiedByUserId;
        }
        return super.getPropertyValue( propertyName );
    }

    @Override
    public boolean setPropertyValue( String propertyName, Object propertyValue ) {
        // Each branch casts the value to the setter's type and returns true once it is stored; a
        // value of the wrong type throws ClassCastException. Names with no branch are passed to
        // the superclass, whose result is returned.
        if ( propertyName.equals( PROPERTY_PROJECT_DEPENDENCY_ID ) ) {
            setProjectDependencyId( (ID) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_LATEST_SNAPSHOT_SEQ_NUM ) ) {
            // The setter takes a primitive long, so a null value fails when the Long is unboxed
            // with a NullPointerException. The two boolean branches below behave the same way.
            setLatestSnapshotSeqNum( (Long) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_RANK ) ) {
            setRank( (BigDecimal) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_TARGET_SNAPSHOT_ID ) ) {
            setTargetSnapshotId( (ID) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_VERSIONING_CONTEXT ) ) {
            setTarget( (VersioningContext) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_IS_SYSTEM ) ) {
            setIsSystem( (Boolean) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_IS_ACTIVE ) ) {
            setIsActive( (Boolean) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_NAME ) ) {
            setName( (String) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_DESCRIPTION ) ) {
            setDescription( (String) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_VERSION_ID ) ) {
            setVersionId( (TWUUID) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_LAST_MODIFIED ) ) {
            setLastModified( (Timestamp) propertyValue );
            return true;
        }
        if ( propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ) ) {
            setLastModifiedByUserId( (ID) propertyValue );
            return true;
        }
        return super.setPropertyValue( propertyName, propertyValue );
    }

    @Override
    public void clearLocalModificationState() {
        // After this, isPropertyModified returns false for every property until a setter records a
        // new change.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    @Override
    protected void firePropertyChange( String propName, Object oldValue, Object newValue ) {
        // The superclass is notified on every call, even when the value is unchanged. The local
        // change set skips only the case where both values are non-null and equal. For example,
        // rank 1.0 replaced by 1.00 is marked modified, because BigDecimal.equals also compares
        // scale, and null replaced by null is marked modified too.
        super.firePropertyChange( propName, oldValue, newValue );
        if ( oldValue != null && newValue != null && oldValue.equals( newValue ) ) {
            return;
        }
        setPropertyModified( propName, true );
    }

    protected void setPropertyModified( String property, boolean modified ) {
        // The set may not have been created yet
        if ( changedProperties == null ) {
            // Created lazily, so that a change fired before clearLocalModificationState has ever
            // run is still recorded.
            changedProperties = CollectionsFactory.newHashSet();
        }
        // Passing false removes the name, so a property can be un-marked without clearing the
        // whole set.
        if ( modified ) {
            changedProperties.add( property );
        }
        else {
            changedProperties.remove( property );
        }
    }

    public boolean isPropertyModified( String property ) {
        // A set that was never created means no property has been recorded as modified.
        return changedProperties != null && changedProperties.contains( property );
    }

    @Override
    public void setRecordStateRecursively( int newState ) {
        super.setRecordStateRecursively( newState );
    }

    public ID<POType.ProjectDependency> getProjectDependencyId() {
        return projectDependencyId;
    }

    public void setProjectDependencyId( ID<POType.ProjectDependency> newValue ) {
        ID oldValue = projectDependencyId;
        this.projectDependencyId = newValue;
        firePropertyChange( PROPERTY_PROJECT_DEPENDENCY_ID, oldValue, newValue );
    }

    public long getLatestSnapshotSeqNum() {
        return latestSnapshotSeqNum;
    }

    public void setLatestSnapshotSeqNum( long newValue ) {
        // Both values are autoboxed to Long for firePropertyChange, so setting 5 when the value is
        // already 5 does not mark the property modified.
        long oldValue = latestSnapshotSeqNum;
        this.latestSnapshotSeqNum = newValue;
        firePropertyChange( PROPERTY_LATEST_SNAPSHOT_SEQ_NUM, oldValue, newValue );
    }

    public BigDecimal getRank() {
        return rank;
    }

    public void setRank( BigDecimal newValue ) {
        BigDecimal oldValue = rank;
        this.rank = newValue;
        firePropertyChange( PROPERTY_RANK, oldValue, newValue );
    }

    public ID<POType.Snapshot> getTargetSnapshotId() {
        return targetSnapshotId;
    }

    public void setTargetSnapshotId( ID<POType.Snapshot> newValue ) {
        ID oldValue = targetSnapshotId;
        this.targetSnapshotId = newValue;
        firePropertyChange( PROPERTY_TARGET_SNAPSHOT_ID, oldValue, newValue );
    }

    public VersioningContext getTarget() {
        return target;
    }

    public void setTarget( VersioningContext newValue ) {
        VersioningContext oldValue = target;
        this.target = newValue;
        firePropertyChange( PROPERTY_VERSIONING_CONTEXT, oldValue, newValue );
    }

    public boolean getIsSystem() {
        return isSystem;
    }

    public void setIsSystem( boolean newValue ) {
        // Boxing the old value lets firePropertyChange compare equal values: setting true over
        // true leaves the flag unmarked. The new value is passed by reading the field after the
        // assignment.
        Boolean oldValue = isSystem;
        this.isSystem = newValue;
        firePropertyChange( PROPERTY_IS_SYSTEM, oldValue, isSystem );
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive( boolean newValue ) {
        Boolean oldValue = isActive;
        this.isActive = newValue;
        firePropertyChange( PROPERTY_IS_ACTIVE, oldValue, isActive );
    }

    public String getName() {
        return name;
    }

    @Override
    public void setName( String newValue ) {
        // The superclass setter runs first, then this class stores its own copy of the name and
        // records the change.
        super.setName( newValue );
        String oldValue = name;
        this.name = newValue;
        firePropertyChange( PROPERTY_NAME, oldValue, newValue );
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String newValue ) {
        String oldValue = description;
        this.description = newValue;
        firePropertyChange( PROPERTY_DESCRIPTION, oldValue, newValue );
    }

    public TWUUID getVersionId() {
        return versionId;
    }

    public void setVersionId( TWUUID newValue ) {
        // Setting a version id directly marks the property modified like any other field. overlay
        // never sets this field, so import leaves it unchanged.
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange( PROPERTY_VERSION_ID, oldValue, newValue );
    }

    public Timestamp getLastModified() {
        return lastModified;
    }

    public void setLastModified( Timestamp newValue ) {
        Timestamp oldValue = lastModified;
        this.lastModified = newValue;
        firePropertyChange( PROPERTY_LAST_MODIFIED, oldValue, newValue );
    }

    public ID<POType.User> getLastModifiedByUserId() {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId( ID<POType.User> newValue ) {
        ID oldValue = lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange( PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue );
    }

    public void export( Element element, ExportImportContext exportImportContext ) throws ExportImportException {
        try {
            // Writes the id, sequence number, rank, target snapshot, both flags, description and
            // version id as child elements, and the name as an attribute. The target, lastModified
            // and lastModifiedByUserId are not exported. The sequence number is boxed with
            // Long.valueOf before it is passed in.
            element.addContent( ExportImportUtil.exportToElement( TAG_PROJECT_DEPENDENCY_ID, getProjectDependencyId() ) );
            element.addContent( ExportImportUtil.exportToElement( TAG_LATEST_SNAPSHOT_SEQ_NUM, Long.valueOf( getLatestSnapshotSeqNum() ) ) );
            element.addContent( ExportImportUtil.exportToElement( TAG_RANK, getRank() ) );
            element.addContent( ExportImportUtil.exportToElement( TAG_TARGET_SNAPSHOT_ID, getTargetSnapshotId() ) );
            element.addContent( ExportImportUtil.exportToElement( TAG_IS_SYSTEM, getIsSystem() ) );
            element.addContent( ExportImportUtil.exportToElement( TAG_IS_ACTIVE, getIsActive() ) );
            element.setAttribute( ATTR_NAME, getName() );
            element.addContent( ExportImportUtil.exportToElement( TAG_DESCRIPTION, getDescription() ) );
            element.addContent( ExportImportUtil.exportToElement( TAG_VERSION_ID, getVersionId() ) );
        }
        catch ( Exception e ) {
            // Any failure is rethrown as an ExportImportException. Elements added before the
            // failure remain on the element.
            throw ExportImportException.asExportImportException( e );
        }
    }

    public void overlay( Element element, ExportImportContext exportImportContext ) throws ExportImportException {
        try {
            // Reads the sequence number, rank, target snapshot, both flags, name and description
            // back through the typed setters, so each imported value that differs from the current
            // one is marked modified. The id, version id, target and last-modified fields are left
            // untouched. For the sequence number and the flags, a missing element can only be set
            // if the getters return a non-null value.
            setLatestSnapshotSeqNum( ExportImportUtil.getLong( element, TAG_LATEST_SNAPSHOT_SEQ_NUM ) );
            setRank( ExportImportUtil.getBigDecimal( element, TAG_RANK ) );
            setTargetSnapshotId( ExportImportUtil.getID( POType.Snapshot, element, TAG_TARGET_SNAPSHOT_ID ) );
            setIsSystem( ExportImportUtil.getBoolean( element, TAG_IS_SYSTEM ) );
            setIsActive( ExportImportUtil.getBoolean( element, TAG_IS_ACTIVE ) );
            setName( ExportImportUtil.getString( element, TAG_NAME ) );
            setDescription( ExportImportUtil.getString( element, TAG_DESCRIPTION ) );
        }
        catch ( Exception e ) {
            // As in export, any failure becomes an ExportImportException. Setters that already ran
            // keep their new values, so a failed overlay can leave the object partly updated.
            throw ExportImportException.asExportImportException( e );
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Each property is rendered as its name, its modification flag in parentheses and its
        // value, for example rank(true) = 2.5, followed by the superclass text.
        buf.append( PROPERTY_PROJECT_DEPENDENCY_ID + "(" + isPropertyModified( PROPERTY_PROJECT_DEPENDENCY_ID ) + ") = " + projectDependencyId );
        buf.append( ", " + PROPERTY_LATEST_SNAPSHOT_SEQ_NUM + "(" + isPropertyModified( PROPERTY_LATEST_SNAPSHOT_SEQ_NUM ) + ") = " + latestSnapshotSeqNum );
        buf.append( ", " + PROPERTY_RANK + "(" + isPropertyModified( PROPERTY_RANK ) + ") = " + rank );
        buf.append( ", " + PROPERTY_TARGET_SNAPSHOT_ID + "(" + isPropertyModified( PROPERTY_TARGET_SNAPSHOT_ID ) + ") = " + targetSnapshotId );
        buf.append( ", " + PROPERTY_VERSIONING_CONTEXT + "(" + isPropertyModified( PROPERTY_VERSIONING_CONTEXT ) + ") = " + target );
        buf.append( ", " + PROPERTY_IS_SYSTEM + "(" + isPropertyModified( PROPERTY_IS_SYSTEM ) + ") = " + isSystem );
        buf.append( ", " + PROPERTY_IS_ACTIVE + "(" + isPropertyModified( PROPERTY_IS_ACTIVE ) + ") = " + isActive );
        buf.append( ", " + PROPERTY_NAME + "(" + isPropertyModified( PROPERTY_NAME ) + ") = " + name );
        buf.append( ", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified( PROPERTY_DESCRIPTION ) + ") = " + description );
        buf.append( ", " + PROPERTY_VERSION_ID + "(" + isPropertyModified( PROPERTY_VERSION_ID ) + ") = " + versionId );
        buf.append( ", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified( PROPERTY_LAST_MODIFIED ) + ") = " + lastModified );
        buf.append( ", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified( PROPERTY_LAST_MODIFIED_BY_USER_ID ) + ") = " + lastModifiedByUserId );
        buf.append( ", " + super.toString() );
        return buf.toString();
    }

    /**
     * Write PO state into specified XML element.
     *
     * @param root parent XML tag to save the PO into.
     */
    @Override
    public void toXML( Element root ) {
        // Writes all twelve properties as child elements, including the versioning target under
        // the name "target". The superclass then appends its own content after them.
        // versionSummaryId is not written.
        root.addContent( createElementWithContent( TAG_PROJECT_DEPENDENCY_ID, projectDependencyId ) );
        root.addContent( createElementWithContent( TAG_LATEST_SNAPSHOT_SEQ_NUM, latestSnapshotSeqNum ) );
        root.addContent( createElementWithContent( TAG_RANK, rank ) );
        root.addContent( createElementWithContent( TAG_TARGET_SNAPSHOT_ID, targetSnapshotId ) );
        root.addContent( createElementWithContent( PROPERTY_VERSIONING_CONTEXT, target ) );
        root.addContent( createElementWithContent( TAG_IS_SYSTEM, isSystem ) );
        root.addContent( createElementWithContent( TAG_IS_ACTIVE, isActive ) );
        root.addContent( createElementWithContent( TAG_NAME, name ) );
        root.addContent( createElementWithContent( TAG_DESCRIPTION, description ) );
        root.addContent( createElementWithContent( TAG_VERSION_ID, versionId ) );
        root.addContent( createElementWithContent( TAG_LAST_MODIFIED, lastModified ) );
        root.addContent( createElementWithContent( TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId ) );
        super.toXML( root );
    }

    public AbstractPO clonePO() throws AlraNoException {
        // The copy receives the versioning context and every property except projectDependencyId,
        // so a new id must be assigned before it can be told apart from other objects.
        // versionSummaryId is not copied either.
        ProjectDependency cloning = new ProjectDependency();
        cloning.setVersioningContext( getVersioningContext() );
        // The values are passed through the copy's setters, so the copy's change set records each
        // value that differs from what a new ProjectDependency starts with.
        cloning.setLatestSnapshotSeqNum( this.latestSnapshotSeqNum );
        cloning.setRank( this.rank );
        cloning.setTargetSnapshotId( this.targetSnapshotId );
        cloning.setTarget( this.target );
        cloning.setIsSystem( this.isSystem );
        cloning.setIsActive( this.isActive );
        cloning.setName( this.name );
        cloning.setDescription( this.description );
        cloning.setVersionId( this.versionId );
        cloning.setLastModified( this.lastModified );
        cloning.setLastModifiedByUserId( this.lastModifiedByUserId );
        // The record state is set to 1 after all properties are copied, and the copy is returned.
        cloning.setRecordState( 1 );
        return cloning;
    }
}
