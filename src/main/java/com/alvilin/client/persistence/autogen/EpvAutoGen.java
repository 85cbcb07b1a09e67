/*
 * Holds the persistent state of an EPV record: ten scalar properties, a participant reference and
 * an owned list of EpvVar children, plus the bookkeeping for which properties changed and which
 * children were removed. Every setter goes through firePropertyChange, which records the property
 * name in changedProperties, and clearLocalModificationState resets that set. Most lifecycle
 * operations (validation, versioning context, save preparation, record state, server sync,
 * dependency search and update) call the superclass first and then recurse into each child.
 * Children leave the list through removeEpvVar, which parks them in removed_EpvVars until
 * syncWithServer gives them record state 2. export/overlay and toXML write the same data to JDOM
 * elements, and clonePO builds a fresh Epv with a new GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvVar;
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
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Abstract base for the concrete Epv class: addEpvVar and clonePO cast this to Epv or create an
 * Epv, so any other subclass would fail those casts at run time with ClassCastException.
 */
public abstract class EpvAutoGen
    extends AbstractLibraryPO<POType.Epv>
    implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{

    
    /**
     * Property name constants.
     */
    public static final String PROPERTY_EPV_ID = "epvId";
    /**
     * The setters pass these PROPERTY_ values to firePropertyChange, while getPropertyValidator,
     * getPropertyNames, getPropertyValue, setPropertyValue, toString and toXML repeat the same
     * names as literals, so a rename must be made in all of them or lookups and change tracking
     * will disagree.
     */
    public static final String PROPERTY_EXT_DESCRIPTION = "extDescription";
    public static final String PROPERTY_PARTICIPANT_REF = "participantRef";
    public static final String PROPERTY_FEEDBACK = "feedback";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";

    /**
     * XML tag/attribute name constants for export/import.
     */
    public static final String TAG_EPV_ID = "epvId";
    /**
     * Element names written by export and read by overlay. Export writes the name as the ATTR_NAME
     * attribute while overlay reads it with TAG_NAME; both constants hold the same string "name".
     */
    public static final String TAG_EXT_DESCRIPTION = "extDescription";
    public static final String TAG_PARTICIPANT_REF = "participantRef";
    public static final String TAG_FEEDBACK = "feedback";
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    /**
     * Element name for each child in export and overlay; toXML names its child elements "epvVar"
     * instead, so the two formats name children differently.
     */
    public static final String TAG_EPV_VAR = "EPV_VAR";
    
    /**
     * Property Values
     */
    protected ID<POType.Epv> epvId;
    /**
     * Validator fields are transient and built lazily by getPropertyValidator, so after
     * deserialization they are null and get recreated on first request rather than restored.
     */
    transient protected BigDecimalPropertyValidator epvIdValidator;

    protected String extDescription;
    transient protected StringPropertyValidator extDescriptionValidator;

    /**
     * Has no validator of its own; getPropertyValidator passes "participantRef" on to the
     * superclass.
     */
    protected Reference<POType.Participant> participantRef;

    protected String feedback;
    transient protected StringPropertyValidator feedbackValidator;

    protected String name;
    transient protected StringPropertyValidator nameValidator;
    protected String description;
    transient protected StringPropertyValidator descriptionValidator;
    protected java.sql.Timestamp lastModified;
    transient protected DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    transient protected BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Each new instance gets a freshly generated GUID at construction. overlay and setGuid can
     * replace it, and clonePO gives the copy a new GUID instead of copying this one.
     */
    protected String guid = com.alvilin.core.GUID.generateGUID();
    transient protected StringPropertyValidator guidValidator;
    protected com.alvilin.core.TWUUID versionId;
    /**
     * Package-private and set only through setVersionSummaryId, which fires no change event. It is
     * not listed in getPropertyNames and cannot be reached through getPropertyValue.
     */
    com.alvilin.core.TWUUID versionSummaryId;
    /**
     * Owned children. The list stays null until getEpvVars or an addEpvVar call creates it, and
     * most methods read it through getEpvVars so they never see null.
     */
    protected java.util.List<EpvVar> EpvVars;
    /**
     * Children dropped with removeEpvVar, held until syncWithServer gives them record state 2 and
     * resets this to null; addEpvVar(EpvVar) takes a child back out of it.
     */
    protected java.util.List<EpvVar> removed_EpvVars;

    /**
     * The property names that have changed since the record was loaded, or was last saved.
     */
    protected java.util.Set<String> changedProperties;
    
    /**
     * Returns this PO's <tt>id</tt>.
     */
    public ID<POType.Epv> getId()
    {
        // The id is the epvId property, so setId also fires a change for "epvId" and marks it
        // modified.
        return getEpvId();
    }
    
    /**
     * Sets the <tt>id</tt> for this PO.
     */
    public void setId(ID<POType.Epv> newValue)
    {
        setEpvId(newValue);
    }

    
    /**
     * Validate this PO.
     * 
     * The super class is validated first, then the children.
     */
    public void validate(Collection<ValidationError> validationErrors)
    {
        // The superclass validates before the children, and each child receives the same
        // collection, so its errors are added after the superclass's.
        super.validate(validationErrors);
        if ( getEpvVars() != null )
            for (Iterator iterator = getEpvVars().iterator(); iterator.hasNext();)
            {
                TWModelObject child = (EpvVar) iterator.next();
                child.validate(validationErrors);
            }

    }

    /**
     * Sets the versioning context for a ModelObject. This sets the versioning
     * context for child ModelObjects, as well.
     */
    public void setVersioningContext(VersioningContext context)
    {
        // Children get the same context object as this record. addEpvVar() passes this record's
        // getVersioningContext() to each new child, while addEpvVar(EpvVar) sets none.
        super.setVersioningContext(context);
        if ( getEpvVars() != null )
            for (EpvVar child : getEpvVars()) {
                child.setVersioningContext(context);
        }

    }

    public java.util.List<PODependency> getExternalDependencies()
    {
        java.util.List<PODependency> ret = CollectionsFactory.newArrayList();
        // Collection starts with this record's epvId as the source and an empty location prefix,
        // so this record's own participant reference is reported at location "participantRef".
        internalFindDependencies(this.epvId, "", ret);
        return ret;
    }

    public final com.alvilin.client.persistence.common.POType getPOType()
    {
        return com.alvilin.client.persistence.common.POType.Epv;
    }

    public final com.alvilin.core.TWUUID getVersionSummaryId() {
        return versionSummaryId;
    }
    public final void setVersionSummaryId(final com.alvilin.core.TWUUID id) {
        versionSummaryId = id;
    }
    
    /**
     * Recursively builds a list of dependencies for all model objects of interest.
     * override to add data dependencies from your model objects.
     */
    public void internalFindDependencies(ID sourceId, String location, java.util.List<PODependency> dependencies) {
        // Children are visited before this record's participantRef, each with its location
        // extended by "epvVar:", the child's external id and a slash. For example, with location
        // "" and a child whose ID.toExternalString returns S, that child gets "epvVar:S/" as its
        // prefix. sourceId is passed unchanged to every child.
        if (getEpvVars() != null) {

            for (EpvVar child : getEpvVars()) {
                String newlocation = location + "epvVar:" + ID.toExternalString(child.getId()) + "/";
                child.internalFindDependencies(sourceId, newlocation, dependencies);
            }
        }
        Reference ref;
        ref = participantRef;
        if (ref != null) {
            // A null participantRef adds nothing; otherwise one PODependency pairs the source id,
            // the location path and the reference.
            PODependency d = new PODependency(sourceId, location + "participantRef", ref);
            dependencies.add(d);
        }
    }

    /**
     * Updates any external dependencies based on the mapping provided.
     * This recurses down, and visits children.
     * This can be overridden to provide specific behavior.
     */
    public boolean updateExternalDependencies(java.util.Map<Reference, Reference> dependencyUpdates)
    {
        // rc is ORed with each child's result, so every child is visited even after one reports a
        // change. The method returns true if any child or this record's participantRef was
        // updated.
        boolean rc = false;
        if ( getEpvVars() != null )
            for (EpvVar child : getEpvVars()) {
                rc |= child.updateExternalDependencies(dependencyUpdates);
        }
        Reference key;
        key = participantRef;
        // The lookup relies on the Map's equals/hashCode for Reference. The replacement is cast
        // with POType.Participant.cast and goes through setParticipantRef, so it fires a change
        // and marks "participantRef" modified.
        if (key != null && dependencyUpdates.containsKey(key))
        {
            setParticipantRef( POType.Participant.cast(dependencyUpdates.get(key)) );
            rc = true;
        }
        return rc;
    }

    /**
     * Determines the class name for the provided validator for this POType.
     */
    protected String getServerSideValidatorClassName()
    {
        // The validator is named by a string, so the compiler does not check that the class
        // exists; renaming that class means changing this literal.
        return "com.alvilin.server.core.validator.EPVServerSideValidator";
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Each validator is created on the first request for its property and cached in its
        // transient field, so later calls return the same instance. String validators get a
        // maximum length: 4000 for extDescription and description, 255 for feedback, 64 for name,
        // 128 for guid. Names with no branch here, such as participantRef and versionId, go to the
        // superclass. A null propertyName throws NullPointerException at the first equals.
        if( propertyName.equals("epvId") )
        {
            if(epvIdValidator == null)
            {
                epvIdValidator = new BigDecimalPropertyValidator();
                epvIdValidator.setPropertyName(propertyName);
                epvIdValidator.setModelObject(this);
            }
            return epvIdValidator;
        }
        if( propertyName.equals("extDescription") )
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
        if( propertyName.equals("feedback") )
        {
            if(feedbackValidator == null)
            {
                feedbackValidator = new StringPropertyValidator();
                feedbackValidator.setPropertyName(propertyName);
                feedbackValidator.setModelObject(this);
                feedbackValidator.setLength(255);
            }
            return feedbackValidator;
        }
        if( propertyName.equals("name") )
        {
            if(nameValidator == null)
            {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        if( propertyName.equals("description") )
        {
            if(descriptionValidator == null)
            {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
                descriptionValidator.setLength(4000);
            }
            return descriptionValidator;
        }
        if( propertyName.equals("lastModified") )
        {
            if(lastModifiedValidator == null)
            {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        if( propertyName.equals("lastModifiedByUserId") )
        {
            if(lastModifiedByUserIdValidator == null)
            {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        if( propertyName.equals("guid") )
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

        return super.getPropertyValidator(propertyName);
    }

    public Collection<String> getPropertyNames()
    {
        // The names are added to the collection that the superclass returns, so that collection
        // must accept additions. versionSummaryId and the EpvVars list are not included.
        Collection<String> result = super.getPropertyNames();
        result.add("epvId");
        result.add("extDescription");
        result.add("participantRef");
        result.add("feedback");
        result.add("name");
        result.add("description");
        result.add("lastModified");
        result.add("lastModifiedByUserId");
        result.add("guid");
        result.add("versionId");
        return result;
    }
    
    public Object getPropertyValue(String propertyName)
    {
        // Unknown names fall through to the superclass. Values are returned as stored, not copied,
        // so a caller can change a mutable value such as the Timestamp without firing any change.
        if (propertyName.equals("epvId"))
            return this.epvId;
        if (propertyName.equals("extDescription"))
            return this.extDescription;
        if (propertyName.equals("participantRef"))
            return this.participantRef;
        if (propertyName.equals("feedback"))
            return this.feedback;
        if (propertyName.equals("name"))
            return this.name;
        if (propertyName.equals("description"))
            return this.description;
        if (propertyName.equals("lastModified"))
            return this.lastModified;
        if (propertyName.equals("lastModifiedByUserId"))
            return this.lastModifiedByUserId;
        if (propertyName.equals("guid"))
            return this.guid;
        if (propertyName.equals("versionId"))
            return this.versionId;
        return super.getPropertyValue(propertyName);
    }
    
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Each branch casts and calls the typed setter, so the change is fired and the property
        // marked. A value of the wrong class throws ClassCastException, but generic parameters of
        // ID and Reference are not checked. True means the name was handled here.
        if (propertyName.equals("epvId"))
        {
            setEpvId((ID<POType.Epv>)propertyValue);
            return true;
        }
        if (propertyName.equals("extDescription"))
        {
            setExtDescription((String)propertyValue);
            return true;
        }
        if (propertyName.equals("participantRef"))
        {
            setParticipantRef((Reference<POType.Participant>)propertyValue);
            return true;
        }
        if (propertyName.equals("feedback"))
        {
            setFeedback((String)propertyValue);
            return true;
        }
        if (propertyName.equals("name"))
        {
            setName((String)propertyValue);
            return true;
        }
        if (propertyName.equals("description"))
        {
            setDescription((String)propertyValue);
            return true;
        }
        if (propertyName.equals("lastModified"))
        {
            setLastModified((java.sql.Timestamp)propertyValue);
            return true;
        }
        if (propertyName.equals("lastModifiedByUserId"))
        {
            setLastModifiedByUserId((ID<POType.User>)propertyValue);
            return true;
        }
        if (propertyName.equals("guid"))
        {
            setGuid((String)propertyValue);
            return true;
        }
        if (propertyName.equals("versionId"))
        {
            setVersionId((com.alvilin.core.TWUUID)propertyValue);
            return true;
        }
        // Names not handled above are passed on, and the superclass's result is returned.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public boolean isLocallyModified()
    {
        // True as soon as the superclass or any child reports a local change. getEpvVars creates
        // an empty list when none exists, so a record without children just returns the superclass
        // answer.
        if( super.isLocallyModified() )
            return true;

        for( EpvVar current : getEpvVars())
        {
            if( current.isLocallyModified() == true )
            {
                return true;
            }
        }

        return false;
    }

    public void prepareSave()
    {
        // The superclass is prepared before the children, which are handled in list order;
        // children waiting in removed_EpvVars are not visited.
        super.prepareSave();

        for( EpvVar current : getEpvVars())
        {
            current.prepareSave();
        }
    }

    public void clearLocalModificationState()
    {
        // After the superclass and all listed children are reset, changedProperties is replaced
        // with a new empty set rather than cleared in place; children in removed_EpvVars are not
        // reset.
        super.clearLocalModificationState();

        for( EpvVar current : getEpvVars())
        {
            current.clearLocalModificationState();
        }

        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        // The superclass is notified in every case; only then is the property marked unless both
        // values are non-null and equal. For example, "a" to "a" leaves the flag alone, "a" to "b"
        // sets it, and null to null also sets it because the equality test needs both sides
        // non-null. Nothing here clears a flag, so setting a value back to its original keeps it
        // marked.
        super.firePropertyChange(propName, oldValue, newValue);
        if ( oldValue != null && newValue != null && oldValue.equals(newValue) )
        		return;
        setPropertyModified(propName, true);
    }

    /**
     * Unconditionally sets or clears the modified property flag.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        // changedProperties stays null until the first mark or reset, so it is created here on
        // demand.
        if( changedProperties == null )
        {
            changedProperties = com.gartaro.langutil.collections.CollectionsFactory.newHashSet();
        }
        if( modified == true )
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }
    
    public boolean isPropertyModified(String property)
    {
        // A null set means nothing has been marked yet, which reports false for every property.
        return changedProperties != null &&
               changedProperties.contains(property);
    }

    public void setRecordStateRecursively(int newState)
    {
        // The superclass state is set first, then each listed child recursively; children in
        // removed_EpvVars keep their state.
        super.setRecordStateRecursively(newState);

        if ( getEpvVars() != null )
            for (Iterator iterator = getEpvVars().iterator(); iterator.hasNext();)
            {
                AbstractPO po = (EpvVar) iterator.next();
                po.setRecordStateRecursively(newState);
            }

    }

    public void syncWithServer(java.util.Map updates)
    {
        // The superclass and the listed children sync first. Then each removed child gets record
        // state 2 and the removal list is dropped, so a child that was removed and re-added before
        // this call is no longer in that list and keeps its state. The updates map is passed on
        // unchanged and is not read here.
        super.syncWithServer(updates);


        for( EpvVar current : getEpvVars())
            current.syncWithServer(updates);

        if( removed_EpvVars != null )
        {
            for(EpvVar current : removed_EpvVars)
                current.setRecordState( 2 );
            removed_EpvVars = null;
        }

    }

    /**
     * GET returns the value of property 'epvId'.
     */
    public ID<POType.Epv> getEpvId()
    {
        return this.epvId;
    }

    /**
     * SET sets the value of property 'epvId'.
     */
    public void setEpvId(ID<POType.Epv> newValue)
    {
        ID<POType.Epv> oldValue = this.epvId;
        this.epvId = newValue;
        // Every setter follows this pattern: store the new value first, then fire with the old and
        // new values, so anything called from firePropertyChange already reads the new field
        // value.
        firePropertyChange(PROPERTY_EPV_ID, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'extDescription'.
     */
    public String getExtDescription()
    {
        return this.extDescription;
    }

    /**
     * SET sets the value of property 'extDescription'.
     */
    public void setExtDescription(String newValue)
    {
        String oldValue = this.extDescription;
        this.extDescription = newValue;
        firePropertyChange(PROPERTY_EXT_DESCRIPTION, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'participantRef'.
     */
    public Reference<POType.Participant> getParticipantRef()
    {
        return this.participantRef;
    }

    /**
     * SET sets the value of property 'participantRef'.
     */
    public void setParticipantRef(Reference<POType.Participant> newValue)
    {
        Reference<POType.Participant> oldValue = this.participantRef;
        this.participantRef = newValue;
        // updateExternalDependencies and overlay also go through this setter, so their changes
        // mark "participantRef" modified too.
        firePropertyChange(PROPERTY_PARTICIPANT_REF, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'feedback'.
     */
    public String getFeedback()
    {
        return this.feedback;
    }

    /**
     * SET sets the value of property 'feedback'.
     */
    public void setFeedback(String newValue)
    {
        String oldValue = this.feedback;
        this.feedback = newValue;
        firePropertyChange(PROPERTY_FEEDBACK, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'name'.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * SET sets the value of property 'name'.
     */
    public void setName(String newValue)
    {
        // The superclass setter runs before this field is assigned and before the change is fired;
        // overlay and clonePO also reach the name through this path.
        super.setName( newValue );
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'description'.
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * SET sets the value of property 'description'.
     */
    public void setDescription(String newValue)
    {
        String oldValue = this.description;
        this.description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'lastModified'.
     */
    public java.sql.Timestamp getLastModified()
    {
        return this.lastModified;
    }

    /**
     * SET sets the value of property 'lastModified'.
     */
    public void setLastModified(java.sql.Timestamp newValue)
    {
        java.sql.Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'lastModifiedByUserId'.
     */
    public ID<POType.User> getLastModifiedByUserId()
    {
        return this.lastModifiedByUserId;
    }

    /**
     * SET sets the value of property 'lastModifiedByUserId'.
     */
    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'guid'.
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * SET sets the value of property 'guid'.
     */
    public void setGuid(String newValue)
    {
        String oldValue = this.guid;
        this.guid = newValue;
        // Marks "guid" modified like any other property; clonePO relies on this setter to give the
        // clone a new value.
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    /**
     * GET returns the value of property 'versionId'.
     */
    public com.alvilin.core.TWUUID getVersionId()
    {
        return this.versionId;
    }

    /**
     * SET sets the value of property 'versionId'.
     */
    public void setVersionId(com.alvilin.core.TWUUID newValue)
    {
        com.alvilin.core.TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        // versionId has no property validator here, so getPropertyValidator sends it to the
        // superclass.
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    public java.util.List<EpvVar> getEpvVars()
    {
        // Creates the list on first use, so the result is never null. It is the live list, and
        // changes made to it directly skip fireObjectAdded, fireObjectRemoved and removal
        // tracking.
        if( EpvVars == null )
        {
            EpvVars = CollectionsFactory.newArrayList();
        }
        return EpvVars;
    }

    public java.util.List<EpvVar> getRemovedEpvVars()
    {
        // Returns the live pending-removal list, or null when nothing is pending: none was ever
        // removed, or syncWithServer has already run.
        return removed_EpvVars;
    }
    public EpvVar addEpvVar()
    {
    	// The new child is built with this record, appended, given this record as parent and its
    	// versioning context, and only then announced with fireObjectAdded; overlay uses this path
    	// for each imported child.
    	EpvVar result = new EpvVar((com.alvilin.client.persistence.Epv)this);
        if( EpvVars == null )
            EpvVars = CollectionsFactory.newArrayList();
        EpvVars.add(result);
        result.setParent((com.alvilin.client.persistence.Epv)this);
        result.setVersioningContext(((com.alvilin.client.persistence.Epv)this).getVersioningContext());
        fireObjectAdded(result);
        return result;
    }
    
    /**
     * Re-adds an existing child. If it is waiting in removed_EpvVars, it is taken out and given
     * record state 3, so syncWithServer will not touch it; a child whose state is 2 is set to 1
     * recursively. The child is appended even if it is already listed, and its versioning context
     * is left as it is.
     */
    public EpvVar addEpvVar(EpvVar result)
    {
        if( EpvVars == null )
            EpvVars = CollectionsFactory.newArrayList();
        if( removed_EpvVars != null )
        {
            if( removed_EpvVars.remove(result))
            {
                result.setRecordState(3);
            }
        }
        if ( result.getRecordState() == 2 )
        {
            result.setRecordStateRecursively(1);
        }
        EpvVars.add(result);
        result.setParent((com.alvilin.client.persistence.Epv)this);
        fireObjectAdded(result);
        return result;
    }

    public void unlistEpvVar(EpvVar obj)
    {
        // Drops the child without recording it in removed_EpvVars, so syncWithServer never changes
        // its record state. If the list was never created, nothing happens and no event fires;
        // otherwise fireObjectRemoved fires even when obj was not in the list.
        if( EpvVars != null )
        {
            EpvVars.remove(obj);
            fireObjectRemoved(obj);
        }
    }

    public void removeEpvVar(EpvVar obj)
    {
        // Works like unlistEpvVar but also queues the child for syncWithServer; the child is
        // queued even if it was not in the list.
        if( EpvVars != null )
        {
            EpvVars.remove(obj);
            if( removed_EpvVars == null )
            {
                removed_EpvVars = new java.util.ArrayList<EpvVar>();
            }

            removed_EpvVars.add(obj);
            fireObjectRemoved(obj);
        }
    }

    public void export(final Element el, final com.alvilin.expimp.ExportImportContext exportImportContext) throws com.alvilin.expimp.ExportImportException
    {
        // The name goes out as an attribute and the other values as child elements; lastModified
        // and lastModifiedByUserId are not written. Each child follows as an EPV_VAR element
        // filled by its own export. Any exception, including one from a child, is rethrown through
        // ExportImportException.asExportImportException.
        try {
            el.addContent(ExportImportUtil.exportToElement(TAG_EPV_ID, getEpvId()));
            el.addContent(ExportImportUtil.exportToElement(TAG_EXT_DESCRIPTION, getExtDescription()));
            el.addContent(ExportImportUtil.exportToElement(TAG_PARTICIPANT_REF, getParticipantRef()));
            el.addContent(ExportImportUtil.exportToElement(TAG_FEEDBACK, getFeedback()));
            el.setAttribute(ATTR_NAME, getName());
            el.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
            el.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            el.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));


            for (EpvVar current : getEpvVars())
            {
                Element newElement = new Element(TAG_EPV_VAR);
                current.export(newElement, exportImportContext);
                el.addContent(newElement);
            }

        } catch (Exception e)
        {
            throw com.alvilin.expimp.ExportImportException.asExportImportException(e);
        }
            
    }

    public void overlay(final Element el, final com.alvilin.expimp.ExportImportContext exportImportContext) throws com.alvilin.expimp.ExportImportException
    {

        try {
            // epvId, versionId, lastModified and lastModifiedByUserId are not read, so they keep
            // their current values. Each setter call fires a change and marks its property
            // modified.
            setExtDescription(ExportImportUtil.getString(el,TAG_EXT_DESCRIPTION));
            setParticipantRef(ExportImportUtil.getReference( com.alvilin.client.persistence.common.POType.Participant,ExportImportUtil.getChildElement(el,TAG_PARTICIPANT_REF) ));
            setFeedback(ExportImportUtil.getString(el,TAG_FEEDBACK));
            setName(ExportImportUtil.getString(el,TAG_NAME));
            setDescription(ExportImportUtil.getString(el,TAG_DESCRIPTION));
            setGuid(ExportImportUtil.getString(el,TAG_GUID));


            // Each EPV_VAR element creates a new child through addEpvVar() and overlays it.
            // Existing children are kept, so imported ones are appended after them. The raw
            // getChildren result is cast to List<Element> without a check.
            for (Element currentElement : (java.util.List<Element>)el.getChildren(TAG_EPV_VAR) )
            {
                EpvVar current = this.addEpvVar();
                current.overlay(currentElement, exportImportContext);
            }

        } catch (Exception e)
        {
            throw com.alvilin.expimp.ExportImportException.asExportImportException(e);
        }
            
    }

    public String toString()
    {

        StringBuilder buf = new StringBuilder();



        // Each entry shows the property name, its modified flag in parentheses and the value, e.g.
        // "feedback(true) = ok" after setFeedback("ok") from null. Children are not included, and
        // the superclass text comes last.
        buf.append("epvId(" + isPropertyModified("epvId") + ") = " + epvId );
        buf.append(", extDescription(" + isPropertyModified("extDescription") + ") = " + extDescription );
        buf.append(", participantRef(" + isPropertyModified("participantRef") + ") = " + participantRef );
        buf.append(", feedback(" + isPropertyModified("feedback") + ") = " + feedback );
        buf.append(", name(" + isPropertyModified("name") + ") = " + name );
        buf.append(", description(" + isPropertyModified("description") + ") = " + description );
        buf.append(", lastModified(" + isPropertyModified("lastModified") + ") = " + lastModified );
        buf.append(", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId );
        buf.append(", guid(" + isPropertyModified("guid") + ") = " + guid );
        buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + versionId );
        buf.append(", " + super.toString());

        return buf.toString();
    }

    public void toXML(Element root)
    {

        // Writes all ten properties, including lastModified and lastModifiedByUserId, which export
        // leaves out. Then comes one "epvVar" element per child, attached to root before the child
        // fills it, and the superclass content last.
        root.addContent(createElementWithContent("epvId", epvId));

        root.addContent(createElementWithContent("extDescription", extDescription));

        root.addContent(createElementWithContent("participantRef", participantRef));

        root.addContent(createElementWithContent("feedback", feedback));

        root.addContent(createElementWithContent("name", name));

        root.addContent(createElementWithContent("description", description));

        root.addContent(createElementWithContent("lastModified", lastModified));

        root.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));

        root.addContent(createElementWithContent("guid", guid));

        root.addContent(createElementWithContent("versionId", versionId));


        for (EpvVar current : getEpvVars())
        {
            Element newElement = new Element("epvVar");
            root.addContent(newElement);
            current.toXML(newElement);
        }


        super.toXML(root);
    }

    
        public AbstractPO clonePO() throws com.alvilin.core.AlraNoException
        {
            // The clone receives this record's versioning context first. It then gets every
            // property except epvId, which is left unset, and guid, which is regenerated; each
            // setter call marks the clone's properties modified.
            Epv cloning = new Epv();
            cloning.setVersioningContext(this.getVersioningContext());
            cloning.setExtDescription(extDescription);
            cloning.setParticipantRef(participantRef);
            cloning.setFeedback(feedback);
            cloning.setName(name);
            cloning.setDescription(description);
            cloning.setLastModified(lastModified);
            cloning.setLastModifiedByUserId(lastModifiedByUserId);
            cloning.setGuid(com.alvilin.core.GUID.generateGUID());
            cloning.setVersionId(versionId);
            // The children list is assigned directly and each child clone's parent field is set
            // directly, so no fireObjectAdded is raised and setParent is not called for the child
            // clones here.
            cloning.EpvVars = CollectionsFactory.newArrayList();
                for (EpvVar current : getEpvVars() )
                {
                    EpvVar currentCloning = (EpvVar)current.clonePO();
                    currentCloning.parent = cloning;
                    cloning.EpvVars.add( currentCloning );
                }
            // The clone ends in record state 1 whatever this record's state is.
            cloning.setRecordState(1);
                        return cloning;
        }

}
