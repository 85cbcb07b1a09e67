package com.alvilin.component.step.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.component.step.persistence.Step;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Property-backed persistent object: every setter fires a change event, and changed names are kept
 * for modification tracking, export and XML.
 */
public abstract class StepAutoGen extends TWComponentPOImpl<POType.Component.Step> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
    /** The name of the stepId property. */
    public static final String PROPERTY_STEP_ID = "stepId";

    /** The name of the isICActive property. */
    public static final String PROPERTY_IS_IC_ACTIVE = "isICActive";

    /** The name of the icRef property. */
    public static final String PROPERTY_IC_REF = "icRef";

    /** The name of the guid property. */
    public static final String PROPERTY_GUID = "guid";

    /** The name of the versionId property. */
    public static final String PROPERTY_VERSION_ID = "versionId";

    /** The name of the lastModified property. */
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";

    /** The name of the lastModifiedByUserId property. */
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /** The XML tag for the stepId property. */
    public static final String TAG_STEP_ID = "stepId";

    /** The XML tag for the isICActive property. */
    public static final String TAG_IS_IC_ACTIVE = "isICActive";

    /** The XML tag for the icRef property. */
    public static final String TAG_IC_REF = "icRef";

    /** The XML tag for the guid property. */
    public static final String TAG_GUID = "guid";

    /** The XML tag for the versionId property. */
    public static final String TAG_VERSION_ID = "versionId";

    /** The XML tag for the lastModified property. */
    public static final String TAG_LAST_MODIFIED = "lastModified";

    /** The XML tag for the lastModifiedByUserId property. */
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    protected ID<POType.Component.Step> stepId;
    protected transient BigDecimalPropertyValidator stepIdValidator;
    protected boolean isICActive;
    protected transient BooleanPropertyValidator isICActiveValidator;
    protected Reference<POType.IC> icRef;
    /**
     * Each new instance gets a fresh GUID at construction, before any overlay or setGuid replaces
     * it.
     */
    protected java.lang.String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected java.sql.Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * Package-private and not a named property, so it is left out of property lists, change
     * tracking, export and XML.
     */
    TWUUID versionSummaryId;
    /**
     * Null until the first change or a clear; readers must treat null as "nothing changed".
     */
    protected Set<String> changedProperties;

    /**
     * Constructor.
     */
    public StepAutoGen()
    {
    }

    /**
     * Returns the ID of this Step.
     * @return the ID of this Step.
     */
    public ID<POType.Component.Step> getId()
    {
        // The id is stepId; there is no separate id field.
        return getStepId();
    }

    /**
     * Equivalent to <code>setStepId</code>.
     */
    public void setId(ID<POType.Component.Step> newValue)
    {
        setStepId( newValue );
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }


    public List<PODependency> getExternalDependencies() {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // Uses stepId as the source id and an empty location, so the icRef dependency gets the
        // location "icRef".
        internalFindDependencies(this.stepId, "", ret);

        return ret;
    }


    public final POType getPOType() {
        return POType.Component.Step;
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
     *
     * @param sourceId           The id of the PO containing the reference
     * @param location           A string representation of the location of the reference. E.g, for a ListExpression in a PO "some.po" with an Expression property "myBusinessData", a reference inside the ListExpression might have the location "some.po/myBusinessData.listValue[2]/subExpression"
     * @param l                  Output list of PODependency objects. New PODependency objects discovered should be added to it.
     */
    @Override
    public void internalFindDependencies( ID sourceId, String location, List<PODependency> l )
    {
        // A null icRef adds no dependency, so a Step with no IC has none.
        if ( icRef != null ) {
            PODependency dependency = new PODependency(sourceId, location + "icRef", icRef);
            l.add( dependency );
        }
    }


    /**
     * Replaces references to external objects.  In most cases, this will simply replace any Reference in the current
     * PO object with the result from dependencyUpdates.get(oldReference).
     *
     * @param dependencyUpdates  A Map containing old References and the Reference to use in their place, if applicable.
     * @return true if a dependency was updated
     */
    @Override
    public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates )
    {
        boolean rc = false;

        if ( icRef != null ) {
            Reference key = icRef;
            // Only an exact key match counts; references missing from the map stay as they are and
            // do not set the result to true.
            if(dependencyUpdates.containsKey(key)) {
                // Goes through the setter so the change is fired and icRef is marked modified.
                setIcRef( POType.IC.cast(dependencyUpdates.get(key)) );
                rc = true;
            }
        }

        return rc;
    }


    /**
     * Validators are built on first request and cached; they are transient, so after
     * deserialisation they are rebuilt on demand.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals(PROPERTY_STEP_ID)) {
            if (stepIdValidator == null)
            {
                stepIdValidator = new BigDecimalPropertyValidator();
                stepIdValidator.setPropertyName(propertyName);
                stepIdValidator.setModelObject(this);
            }
            return stepIdValidator;
        } else
        if (propertyName.equals(PROPERTY_IS_IC_ACTIVE)) {
            if (isICActiveValidator == null)
            {
                isICActiveValidator = new BooleanPropertyValidator();
                isICActiveValidator.setPropertyName(propertyName);
                isICActiveValidator.setModelObject(this);
            }
            return isICActiveValidator;
        } else
        if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null)
            {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // A GUID over 128 characters fails validation.
                guidValidator.setLength( 128 );
            }
            return guidValidator;
        } else
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            if (lastModifiedValidator == null)
            {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        } else
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            // icRef and versionId have no validator here and fall through to the superclass.
            if (lastModifiedByUserIdValidator == null)
            {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }

        else
            return super.getPropertyValidator(propertyName);
    }

    public Collection<String> getPropertyNames()
    {
        // Appends to the superclass's collection, so that call must return a collection that
        // accepts adds.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_STEP_ID);
        result.add(PROPERTY_IS_IC_ACTIVE);
        result.add(PROPERTY_IC_REF);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_STEP_ID))
            return stepId;
        if (propertyName.equals(PROPERTY_IS_IC_ACTIVE))
            return isICActive ? Boolean.TRUE : Boolean.FALSE;
        if (propertyName.equals(PROPERTY_IC_REF))
            return icRef;
        if (propertyName.equals(PROPERTY_GUID))
            return guid;
        if (propertyName.equals(PROPERTY_VERSION_ID))
            return versionId;
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
            return lastModified;
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
            return lastModifiedByUserId;

        else
        return super.getPropertyValue(propertyName);
    }
    /**
     * Casts without checking; a value of the wrong type throws ClassCastException, and a null
     * value for isICActive throws NullPointerException on unboxing.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_STEP_ID))
        {
            setStepId( (ID<POType.Component.Step>) propertyValue );
            return true;
        } else 
        if (propertyName.equals(PROPERTY_IS_IC_ACTIVE))
        {
            setIsICActive( (Boolean) propertyValue );
            return true;
        } else 
        if (propertyName.equals(PROPERTY_IC_REF))
        {
            setIcRef( (Reference<POType.IC>) propertyValue );
            return true;
        } else 
        if (propertyName.equals(PROPERTY_GUID))
        {
            setGuid( (String) propertyValue );
            return true;
        } else 
        if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            setVersionId( (TWUUID) propertyValue );
            return true;
        } else 
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            setLastModified( (java.sql.Timestamp) propertyValue );
            return true;
        } else 
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            setLastModifiedByUserId( (ID<POType.User>) propertyValue );
            return true;
        }

        else
        return super.setPropertyValue(propertyName, propertyValue);
    }


    @Override
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Resets with a new empty set rather than null, so isPropertyModified is false for every
        // property until the next change.
        changedProperties = CollectionsFactory.newHashSet();
    }


    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);

        // Marks the property modified when either value is null, or when both are set and unequal.
        // So null to null also counts as a change, while equal non-null values do not.
        if (!(oldValue != null && newValue != null)                     // If this ain't 'real change,
              || !oldValue.equals(newValue)                             // no change indication
           )
        {
            setPropertyModified(propName, true);
        }
    }


    protected void setPropertyModified(String property, boolean modified)
    {
        // Created lazily, because a deserialised or never-cleared instance may have no set yet.
        if (changedProperties == null)
        {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified)
        {
            changedProperties.add(property);
        } else
        {
            changedProperties.remove(property);
        }
    }


    /**
     * Check to see if a particular property has been modified since last PO load.
     * @param property the property name
     * @return true if the property has been modified
     */
    public boolean isPropertyModified(String property)
    {
        // A null set means no property has been modified.
        return (changedProperties != null &&
           changedProperties.contains(property));
    }

    @Override
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively( newState );
    }



    /**
     * Gets the stepId property.  This property represents
     * a unique id for this Step.
     * @return the stepId value of this Step.
     */
    public ID<POType.Component.Step> getStepId()
    {
        return stepId;
    }

    /**
     * Sets the stepId property
     * @param newValue - the new value to be assigned to the property.
     */
    public void setStepId(ID<POType.Component.Step> newValue)
    {
        ID oldValue = stepId;
        stepId = newValue;
        firePropertyChange(PROPERTY_STEP_ID, oldValue, newValue);

    }

    /**
     * Gets the isICActive property.
     * @return the isICActive value of this Step.
     */
    public boolean getIsICActive()
    {
        return isICActive;
    }

    /**
     * Sets the isICActive property
     * @param newValue - the new value to be assigned to the property.
     */
    public void setIsICActive(boolean newValue)
    {
        // Autoboxes both values so firePropertyChange can compare with equals; setting the same
        // flag value does not mark the property modified.
        Boolean oldValue = isICActive;
        isICActive = newValue;
        firePropertyChange(PROPERTY_IS_IC_ACTIVE, oldValue, isICActive);
    }

    /**
     * Gets the icRef property.  This property represents
     * a reference to the IC underneath this component.
     * @return the icRef value of this Step.
     */
    public Reference<POType.IC> getIcRef()
    {
        return icRef;
    }

    /**
     * Sets the icRef property
     * @param newValue - the new value to be assigned to the property.
     */
    public void setIcRef(Reference<POType.IC> newValue)
    {
        Reference oldValue = icRef;
        icRef = newValue;
        firePropertyChange(PROPERTY_IC_REF, oldValue, newValue);
    }

    /**
     * Gets the guid property.  This property represents
     * a GUID assigned to this Object.
     * @return the guid value of this Step.
     */
    public java.lang.String getGuid()
    {
        return guid;
    }

    /**
     * Sets the guid property
     * @param newValue - the new value to be assigned to the property.
     */
    public void setGuid(java.lang.String newValue)
    {
        java.lang.String oldValue = guid;
        guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    /**
     * Gets the versionId property.  This property represents
     * the version unique id of this Step.
     * @return the versionId value of this Step.
     */
    public TWUUID getVersionId()
    {
        return versionId;
    }

    /**
     * Sets the versionId property
     * @param newValue - the new value to be assigned to the property.
     */
    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue = versionId;
        versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);

    }

    /**
     * Gets the lastModified property.  This property represents
     * the timestamp for when this Step was last modified.
     * @return the lastModified value of this Step.
     */
    public java.sql.Timestamp getLastModified()
    {
        return lastModified;
    }

    /**
     * Sets the lastModified property
     * @param newValue - the new value to be assigned to the property.
     */
    public void setLastModified(java.sql.Timestamp newValue)
    {
        java.sql.Timestamp oldValue = lastModified;
        lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    /**
     * Gets the lastModifiedByUserId property.  This property represents
     * the id (foreign key) of the user who last modified this Step.
     * @return the lastModifiedByUserId value of this Step.
     */
    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    /**
     * Sets the lastModifiedByUserId property
     * @param newValue - the new value to be assigned to the property.
     */
    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * Writes only stepId, isICActive, icRef, guid and versionId; lastModified and
     * lastModifiedByUserId are not exported.
     */
    public void export(org.jdom.Element element, ExportImportContext exportImportContext)
          throws ExportImportException
    {
        // Any failure, including a checked one, is rethrown as ExportImportException.
        try {
            element.addContent(ExportImportUtil.exportToElement(TAG_STEP_ID, getStepId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_IS_IC_ACTIVE, getIsICActive()));
            element.addContent(ExportImportUtil.exportToElement(TAG_IC_REF, getIcRef()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public void overlay(org.jdom.Element element, ExportImportContext exportImportContext)
          throws ExportImportException
    {
        try {
            // Overlay skips stepId and versionId, so the target keeps its own identity and
            // version.
            setIsICActive(ExportImportUtil.getBoolean(element, TAG_IS_IC_ACTIVE));
            setIcRef(ExportImportUtil.getReference(POType.IC, ExportImportUtil.getChildElement(element, TAG_IC_REF)));
            // An imported element without a guid gets a new one, so the result never carries the
            // GUID the object was built with.
            if ( element.getChild( TAG_GUID ) == null )
            {
                setGuid( GUID.generateGUID() );
            }
            else
            {
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Each entry shows the property's modified flag in parentheses before its value.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("stepId(" + isPropertyModified("stepId") + ") = " + stepId);
        buf.append(", isICActive(" + isPropertyModified("isICActive") + ") = " + isICActive);
        buf.append(", icRef(" + isPropertyModified("icRef") + ") = " + icRef);
        buf.append(", guid(" + isPropertyModified("guid") + ") = " + guid);
        buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + versionId);
        buf.append(", lastModified(" + isPropertyModified("lastModified") + ") = " + lastModified);
        buf.append(", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId );
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Writes out the fields of this Step to the XML object.
     * @param root the object responsible for translation to XML.
     * This object is passed in containing attributes of the Step. If
     * there any data members to be marshalled, they should be added
     * to the <code>root</code> object directly.
     */
    public void toXML(Element root)
    {
        // Unlike export, XML includes the timestamp and user fields, then appends the superclass
        // fields.
        root.addContent(createElementWithContent(TAG_STEP_ID, stepId));
        root.addContent(createElementWithContent(TAG_IS_IC_ACTIVE, isICActive));
        root.addContent(createElementWithContent(TAG_IC_REF, icRef));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    public AbstractPO clonePO() throws AlraNoException
    {
        // The copy is built through setters, so every copied property shows as modified on the
        // clone.
        Step cloning = new Step();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setIsICActive(isICActive);
        cloning.setIcRef(icRef);
        // The clone gets a new GUID, not the source's, so the two never share one.
        cloning.setGuid( GUID.generateGUID() );
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        // stepId is not copied, so the clone has no id. The record state is set last, after all
        // setters have run.
        cloning.setRecordState(1);
        return cloning;
    }
}
