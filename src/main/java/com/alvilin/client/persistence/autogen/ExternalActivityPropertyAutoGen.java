/*
 * Holds one persisted record owned by an ExternalActivity: its own id, the parent id, a sequence
 * number, a name/value string pair, a GUID, a version id and a last-modified stamp and user. Every
 * typed setter saves the old value, assigns the new one and calls firePropertyChange, which
 * notifies the base class and then adds the property name to changedProperties unless both values
 * are non-null and equal. isPropertyModified and toString read that set, and
 * clearLocalModificationState empties it. The string-keyed accessors and getPropertyValidator
 * dispatch on the property name and pass unknown names to the superclass. setParent and
 * syncWithServer keep externalActivityId in step with the parent, while export/overlay, toXML and
 * clonePO copy field values in and out.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityProperty;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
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

/**
 * Declared abstract, yet clonePO builds an ExternalActivityProperty and remove casts this to that
 * type, so each live instance must be an ExternalActivityProperty or remove throws
 * ClassCastException.
 */
public abstract class ExternalActivityPropertyAutoGen
    extends AbstractRootPO<POType.ExternalActivityProperty>
    implements Serializable, ModificationAwarePO, NamedPO, VersionedPO, POWithGUID
{

    //------------------------------------------------------
    // Property names and XML tags
    //------------------------------------------------------

    public static final String PROPERTY_EA_PROPERTY_ID = "eaPropertyId";
    /**
     * The PROPERTY_ names are the keys used by the reflective accessors, getPropertyNames and the
     * changed-property set; getPropertyValidator and toString repeat the same names as literals,
     * so renaming a property means editing both places.
     */
    public static final String PROPERTY_EXTERNAL_ACTIVITY_ID = "externalActivityId";
    public static final String PROPERTY_SEQ = "seq";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_VALUE = "value";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /**
     * The TAG_ names label the XML elements written by export and toXML and read by overlay; they
     * equal the property names today, but changing a tag changes the XML format without touching
     * the property keys.
     */
    public static final String TAG_EA_PROPERTY_ID = "eaPropertyId";
    public static final String TAG_EXTERNAL_ACTIVITY_ID = "externalActivityId";
    public static final String TAG_SEQ = "seq";
    public static final String TAG_NAME = "name";
    public static final String TAG_VALUE = "value";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    //------------------------------------------------------
    // Data Fields
    //------------------------------------------------------

    protected ID<POType.ExternalActivityProperty> eaPropertyId;
    /**
     * Every validator field is transient and stays null until getPropertyValidator first asks for
     * it, so after deserialization each one is rebuilt on demand.
     */
    protected transient BigDecimalPropertyValidator eaPropertyIdValidator;
    protected ID<POType.ExternalActivity> externalActivityId;
    protected transient BigDecimalPropertyValidator externalActivityIdValidator;
    protected BigDecimal seq;
    protected transient BigDecimalPropertyValidator seqValidator;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String value;
    protected transient StringPropertyValidator valueValidator;
    /**
     * Each new instance starts with a freshly generated GUID, which overlay or setGuid may later
     * replace.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    /**
     * versionId has no validator field, so a validator request for "versionId" falls through to
     * the superclass.
     */
    protected TWUUID versionId;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * Package-private and outside getPropertyNames, export, toXML and the change tracking; only
     * the final accessors below read or write it.
     */
    TWUUID versionSummaryId;
    

    //------------------------------------------------------
    // Modification Support (not for general use!)
    //------------------------------------------------------
    protected Set<String> changedProperties;

    /**
     * This method should only be called by property setters!
     */
    protected void setPropertyModified (String property, boolean modified)
    {
        // The set is created lazily, so an object that has never been modified carries no set, and
        // isPropertyModified treats a null set as nothing modified.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet ();
        // Passing false removes the name, which is a no-op if it was never recorded.
        if (modified)
            changedProperties.add (property);
        else
            changedProperties.remove (property);
    }

    public boolean isPropertyModified (String property)
    {
        // The null check comes first because the set may not exist yet.
        return changedProperties != null && changedProperties.contains (property);
    }

    //------------------------------------------------------
    // Parent Object Accessors
    //------------------------------------------------------

    protected ExternalActivity parent;

    /**
     * Get parent of this PO if it exists.
     */
    public ExternalActivity getParent ()
    {
        // May be null, for example after construction without a parent or in the result of
        // clonePO.
        return parent;
    }

    public void setParent (ExternalActivity parent)
    {
        // The field is set before the id is copied, and the copy goes through
        // setExternalActivityId, so the parent change is recorded as a modification of
        // externalActivityId; a null parent clears the id.
        this.parent = parent;
        setExternalActivityId(parent == null ? null : parent.getId());
    }
    
    public ID<POType.ExternalActivity> getParentId ()
    {
        // The live parent's id wins over the stored field, because the parent's id can change
        // after the field was last copied; the field is used only when no parent object is
        // attached.
        return parent == null ? getExternalActivityId() : parent.getId();
    }

    /**
     * A shared, stateless function that returns getParentId for any instance, so it follows the
     * same preference for the live parent's id.
     */
    public static final UnaryFunction<ExternalActivityPropertyAutoGen, ID<POType.ExternalActivity>, RuntimeException>
        getParentIdFunction =
        new UnaryFunction<ExternalActivityPropertyAutoGen, ID<POType.ExternalActivity>, RuntimeException> ()
        {
            public ID<POType.ExternalActivity> execute (ExternalActivityPropertyAutoGen po)
            {
                return po.getParentId ();
            }
        };

    //------------------------------------------------------
    // Constructor(s)
    //------------------------------------------------------

    public ExternalActivityPropertyAutoGen ()
    {
    }

    /**
     * Passing null still calls setExternalActivityId(null); because firePropertyChange records
     * null-to-null changes, externalActivityId is marked modified at once.
     */
    public ExternalActivityPropertyAutoGen(ExternalActivity parent)
    {
        this ();
        setParent(parent);
    }

    /**
     * The generic id is eaPropertyId, and setId goes through setEaPropertyId, so changing the id
     * is tracked like any other property.
     */
    public ID<POType.ExternalActivityProperty> getId()
    {
        return getEaPropertyId();
    }

    public void setId(ID<POType.ExternalActivityProperty> newValue)
    {
        setEaPropertyId(newValue);
    }

    /**
     * {@inheritDoc}
     */
    public void validate(Collection<ValidationError> validationErrors)
    {
        // Adds no checks of its own, so the length limits in getPropertyValidator apply only where
        // the base validation consults those validators.
        super.validate(validationErrors);
    }


    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }

    /**
     * Final, so no subclass can report a different type.
     */
    public final POType getPOType()
    {
        return POType.ExternalActivityProperty;
    }

    public final TWUUID getVersionSummaryId()
    {
        // Read and written without firePropertyChange, so changing it never marks the object
        // modified.
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId)
    {
        this.versionSummaryId = versionSummaryId;
    }    

    //------------------------------------------------------
    // Dependency Support
    //------------------------------------------------------
    
    public
    void internalFindDependencies(ID                        sourceId,
                                  String                    location,
                                  List<PODependency> dependencies)
    {
    }

    //------------------------------------------------------
    // Update Support
    //------------------------------------------------------

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // Returns false without looking at the map; together with the empty
        // internalFindDependencies above, this type reports no outgoing references and rewrites
        // none.
        return false;
    }

    //------------------------------------------------------
    // Validation Support
    //------------------------------------------------------

    public TWPropertyValidator getPropertyValidator (String propertyName)
    {
        // Each branch builds its validator on the first request and returns the same cached
        // instance afterwards; a null propertyName throws NullPointerException here, because
        // equals is called on it.
        if (propertyName.equals("eaPropertyId"))
        {
            if (eaPropertyIdValidator == null)
            {
                eaPropertyIdValidator = new BigDecimalPropertyValidator();
                eaPropertyIdValidator.setPropertyName(propertyName);
                eaPropertyIdValidator.setModelObject(this);
            }
            return eaPropertyIdValidator;
        }
        if (propertyName.equals("externalActivityId"))
        {
            if (externalActivityIdValidator == null)
            {
                externalActivityIdValidator = new BigDecimalPropertyValidator();
                externalActivityIdValidator.setPropertyName(propertyName);
                externalActivityIdValidator.setModelObject(this);
            }
            return externalActivityIdValidator;
        }
        if (propertyName.equals("seq"))
        {
            if (seqValidator == null)
            {
                seqValidator = new BigDecimalPropertyValidator();
                seqValidator.setPropertyName(propertyName);
                seqValidator.setModelObject(this);
            }
            return seqValidator;
        }
        if (propertyName.equals("name"))
        {
            if (nameValidator == null)
            {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                // For example, getPropertyValidator("name") returns a StringPropertyValidator
                // bound to this object with length 255, and a second call returns that same
                // instance.
                nameValidator.setLength(255);
            }
            return nameValidator;
        }
        if (propertyName.equals("value"))
        {
            if (valueValidator == null)
            {
                valueValidator = new StringPropertyValidator();
                valueValidator.setPropertyName(propertyName);
                valueValidator.setModelObject(this);
                valueValidator.setLength(255);
            }
            return valueValidator;
        }
        if (propertyName.equals("guid"))
        {
            if (guidValidator == null)
            {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // The GUID validator uses a length of 128, whereas name and value both use 255.
                guidValidator.setLength(128);
            }
            return guidValidator;
        }
        if (propertyName.equals("lastModified"))
        {
            if (lastModifiedValidator == null)
            {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        // The else binds only to this last test, but every earlier branch returns, so any name not
        // matched above reaches the superclass.
        if (propertyName.equals("lastModifiedByUserId"))
        {
            if (lastModifiedByUserIdValidator == null)
            {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        else
        {
            // "versionId" and any property defined by the base class end up here.
            return super.getPropertyValidator(propertyName);
        }
    }

    /**
     * Access a list of properties contained by this PO.
     *
     * @return List of property names
     */
    public Collection<String> getPropertyNames ()
    {
        // The superclass's collection is extended in place, so it must accept additions; the nine
        // names of this type are appended after the base names.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_EA_PROPERTY_ID);
        result.add(PROPERTY_EXTERNAL_ACTIVITY_ID);
        result.add(PROPERTY_SEQ);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_VALUE);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }


    //------------------------------------------------------
    // Reflection Support
    //------------------------------------------------------

    /**
     * Accessor for dynamic discovery of property values.
     *
     * @param propertyName Name of the property to inspect
     * @return Current property value
     */
    public Object getPropertyValue(String propertyName)
    {
        // Returns raw field values rather than calling the getters, so for "externalActivityId"
        // this gives the stored field, not getParentId's live parent id.
        if (propertyName.equals(PROPERTY_EA_PROPERTY_ID))
        {
            return eaPropertyId;
        }
        if (propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_ID))
        {
            return externalActivityId;
        }
        if (propertyName.equals(PROPERTY_SEQ))
        {
            return seq;
        }
        if (propertyName.equals(PROPERTY_NAME))
        {
            return name;
        }
        if (propertyName.equals(PROPERTY_VALUE))
        {
            return value;
        }
        if (propertyName.equals(PROPERTY_GUID))
        {
            return guid;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            return versionId;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            return lastModified;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            return lastModifiedByUserId;
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Mutator for dynamic discovery of property values.
     *
     * @param propertyName Name of the property to set
     * @param propertyValue 
     * @return True if the propertyName was recognized and modified (even to
     *         the same value), else false
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Each branch uses an unchecked cast and then the typed setter, so the change is tracked;
        // a wrongly typed value throws ClassCastException before anything is assigned, a null
        // clears the field, and true is returned even when the value is unchanged.
        if (propertyName.equals(PROPERTY_EA_PROPERTY_ID))
        {
            setEaPropertyId((ID<POType.ExternalActivityProperty>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_ID))
        {
            setExternalActivityId((ID<POType.ExternalActivity>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_SEQ))
        {
            setSeq((BigDecimal) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_NAME))
        {
            setName((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VALUE))
        {
            setValue((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID))
        {
            setGuid((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            // versionId can be set here, although overlay never reads it from XML.
            setVersionId((TWUUID) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        else
        {
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    //------------------------------------------------------
    // Nested Transaction Support
    //------------------------------------------------------


    public void clearLocalModificationState()
    {
        // After the base class clears its own state, the set is replaced with a fresh empty one
        // rather than null, so every flag reads false.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        // The base class is notified before the equality test, so it sees every call, including
        // ones that do not count as changes.
        super.firePropertyChange(propName, oldValue, newValue);


        // Only two non-null, equal values are skipped: "a" to "a" records nothing, null to null
        // records the name, and BigDecimal 1.0 to 1.00 records it too, because BigDecimal.equals
        // compares scale.
        if (oldValue != null && newValue != null && oldValue.equals(newValue))
        {
            return;
        }
        // Flags are only ever added here; they are cleared only through
        // clearLocalModificationState or setPropertyModified with false.
        setPropertyModified(propName, true);
    }

    //------------------------------------------------------
    // Object State Management Support
    //------------------------------------------------------

    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    //---------------------------------------------------------------------
    // Override some parent methods handling cascade deletion
    //---------------------------------------------------------------------

    public void remove()
    {
        // parent is dereferenced on both paths, so calling remove on an instance without a parent
        // throws NullPointerException; record state 1 takes the unlist path and leaves the state
        // unchanged.
        if (getRecordState() == 1)
            parent.unlistExternalActivityProperty(
                (ExternalActivityProperty)this);
        else {
            // The state is set to 2 before the parent is called, so the parent already sees the
            // new state during removeExternalActivityProperty.
            setRecordState(2);
            parent.removeExternalActivityProperty(
                (ExternalActivityProperty)this);
        }
    }


    /**
     * When this object will be saved, we reset parentId also,
     * in case the parent was saved and now has a new id.
     */
    public void syncWithServer(Map updates)
    {
        // The base sync runs first; the parent id is then copied again through the setter, so
        // externalActivityId is marked modified if the id differs, and the state is set to 0.
        // Without a parent, only the base sync runs.
        super.syncWithServer(updates);
        
        if (parent != null) {
            setExternalActivityId(parent.getId());
            setRecordState(0);
        }
    }

    //------------------------------------------------------
    // Data Access
    //------------------------------------------------------

    public ID<POType.ExternalActivityProperty> getEaPropertyId ()
    {
        return eaPropertyId;
    }
    public void setEaPropertyId (ID<POType.ExternalActivityProperty> newValue)
    {
        // Every setter follows this pattern: capture the old value, assign, then fire, so the
        // event carries both values and the tracking rules in firePropertyChange apply.
        ID<POType.ExternalActivityProperty> oldValue = this.eaPropertyId;
        this.eaPropertyId = newValue;
        firePropertyChange(PROPERTY_EA_PROPERTY_ID, oldValue, newValue);
    }
    public ID<POType.ExternalActivity> getExternalActivityId ()
    {
        return externalActivityId;
    }
    public void setExternalActivityId (ID<POType.ExternalActivity> newValue)
    {
        ID<POType.ExternalActivity> oldValue = this.externalActivityId;
        this.externalActivityId = newValue;
        firePropertyChange(PROPERTY_EXTERNAL_ACTIVITY_ID, oldValue, newValue);
    }
    public BigDecimal getSeq ()
    {
        return seq;
    }
    public void setSeq (BigDecimal newValue)
    {
        BigDecimal oldValue = this.seq;
        this.seq = newValue;
        firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
    }
    public String getName ()
    {
        return name;
    }
    public void setName (String newValue)
    {
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }
    public String getValue ()
    {
        return value;
    }
    public void setValue (String newValue)
    {
        String oldValue = this.value;
        this.value = newValue;
        firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
    }
    public String getGuid ()
    {
        return guid;
    }
    public void setGuid (String newValue)
    {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }
    public TWUUID getVersionId ()
    {
        return versionId;
    }
    public void setVersionId (TWUUID newValue)
    {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }
    public Timestamp getLastModified ()
    {
        return lastModified;
    }
    public void setLastModified (Timestamp newValue)
    {
        Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }
    public ID<POType.User> getLastModifiedByUserId ()
    {
        return lastModifiedByUserId;
    }
    public void setLastModifiedByUserId (ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    //------------------------------------------------------
    // Import/Export Support
    //------------------------------------------------------

    public void export( Element element, ExportImportContext exportImportContext )
        throws ExportImportException
    {
        try
        {
            // Seven fields are exported; lastModified and lastModifiedByUserId are not written
            // here, although toXML writes all nine.
            element.addContent(ExportImportUtil.exportToElement( TAG_EA_PROPERTY_ID, getEaPropertyId() ));
            element.addContent(ExportImportUtil.exportToElement( TAG_EXTERNAL_ACTIVITY_ID, getExternalActivityId() ));
            element.addContent(ExportImportUtil.exportToElement( TAG_SEQ, getSeq() ));
            element.addContent(ExportImportUtil.exportToElement( TAG_NAME, getName() ));
            element.addContent(ExportImportUtil.exportToElement( TAG_VALUE, getValue() ));
            element.addContent(ExportImportUtil.exportToElement( TAG_GUID, getGuid() ));
            element.addContent(ExportImportUtil.exportToElement( TAG_VERSION_ID, getVersionId() ));
        }
        catch ( Exception e )
        {
            // Any failure, including a runtime one from a getter or JDOM, reaches the caller as an
            // ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }

    }

    public void overlay( Element element, ExportImportContext exportImportContext )
        throws ExportImportException
    {
        try
        {
            // The id is replaced only when the element yields one, so overlaying an element
            // without an id keeps the current id; externalActivityId, versionId and the
            // last-modified fields are never read, so the parent link is left as it is.
            ID<POType.ExternalActivityProperty> subPOId = ExportImportUtil.getID( POType.ExternalActivityProperty, element, TAG_EA_PROPERTY_ID );
            if (subPOId != null)
            {
                setEaPropertyId(subPOId);
            }
            // seq, name and value are set from whatever the element yields, with no presence
            // check, unlike the id and the GUID.
            setSeq(ExportImportUtil.getBigDecimal( element, TAG_SEQ ));
            setName(ExportImportUtil.getString( element, TAG_NAME ));
            setValue(ExportImportUtil.getString( element, TAG_VALUE ));
            
            // A missing guid element produces a new GUID; a guid element that is present but empty
            // still goes through getString.
            if (element.getChild(TAG_GUID) == null)
                setGuid(GUID.generateGUID());
            else
                setGuid(ExportImportUtil.getString( element, TAG_GUID ));
            

        }
        catch ( Exception e )
        {
            // As in export, every exception leaves as an ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }

    }

    //------------------------------------------------------
    // Misc
    //------------------------------------------------------

    public String toString ()
    {
        StringBuilder buf = new StringBuilder ();
        // Each field is printed with its modified flag, for example name(true) = foo, and the base
        // class's description follows after a comma.
        buf.append (TAG_EA_PROPERTY_ID + "(" + isPropertyModified("eaPropertyId") + ") = " + eaPropertyId);
        buf.append (", " + TAG_EXTERNAL_ACTIVITY_ID + "(" + isPropertyModified("externalActivityId") + ") = " + externalActivityId);
        buf.append (", " + TAG_SEQ + "(" + isPropertyModified("seq") + ") = " + seq);
        buf.append (", " + TAG_NAME + "(" + isPropertyModified("name") + ") = " + name);
        buf.append (", " + TAG_VALUE + "(" + isPropertyModified("value") + ") = " + value);
        buf.append (", " + TAG_GUID + "(" + isPropertyModified("guid") + ") = " + guid);
        buf.append (", " + TAG_VERSION_ID + "(" + isPropertyModified("versionId") + ") = " + versionId);
        buf.append (", " + TAG_LAST_MODIFIED + "(" + isPropertyModified("lastModified") + ") = " + lastModified);
        buf.append (", " + TAG_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML (Element root)
    {
        // All nine fields are written, followed by the base class's content, which makes this
        // fuller than export.
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_EA_PROPERTY_ID, eaPropertyId));
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_EXTERNAL_ACTIVITY_ID, externalActivityId));
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_SEQ, seq));
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_NAME, name));
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_VALUE, value));
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_GUID, guid));
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(ExternalActivityPropertyAutoGen.TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }


    /**
     * Create a clone of this PO with a fresh GUID and no parent.
     *
     * @return A new PO of the same type containing duplicate contents of this PO.
     */
    public AbstractPO clonePO()
        throws AlraNoException
    {
        // With a null parent, externalActivityId stays null, and the constructor already marks it
        // modified; eaPropertyId is never copied, so the clone has no id of its own.
        ExternalActivityProperty cloning = new ExternalActivityProperty(null);
        // The clone shares this object's versioning context, and each setter below marks its
        // property modified, because the clone's fields start out null and only equal non-null
        // values are skipped.
        cloning.setVersioningContext(getVersioningContext());
        cloning.setSeq(seq);
        cloning.setName(name);
        cloning.setValue(value);
        // A new GUID is generated instead of copying this one, so the clone and the original keep
        // separate GUIDs.
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        // Record state 1 means that a later remove() on the clone takes the unlist path.
        cloning.setRecordState(1);
        return cloning;
    }

}
