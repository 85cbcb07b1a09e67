/*
 * Holds one use of a tracked variable at a tracking point: its own id, the tracked variable's id,
 * the owning tracking point's id, a value expression with an enable flag, a GUID, and version and
 * last-modified stamps. Every setter stores the new value and then calls firePropertyChange, which
 * records the property name in changedProperties unless the old and new values are equal and
 * non-null; isPropertyModified and toString read that set, and clearLocalModificationState empties
 * it. A name-keyed layer (getPropertyNames, getPropertyValue, setPropertyValue,
 * getPropertyValidator) maps string names onto the same fields and setters and passes unknown
 * names to AbstractPO. The in-memory parent TrackingPoint and the stored trackingPointId are kept
 * in step by setParent and syncWithServer, and remove hands the object back to that parent.
 * export, overlay and toXML move the fields to and from JDOM elements, and clonePO builds a
 * parentless copy in the new record state.
 */
package com.alvilin.component.trackingpoint.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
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
import com.alvilin.component.trackingpoint.persistence.TrackedVariableUse;
import com.alvilin.component.trackingpoint.persistence.TrackingPoint;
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

public abstract class TrackedVariableUseAutoGen
    extends AbstractPO<POType.Component.TrackedVariableUse>
    implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{

    /**
     * Relies on the field initializers for defaults, so each instance already carries a freshly
     * generated GUID and isExpressionEnabled is false.
     */
    public TrackedVariableUseAutoGen()
    {
        super();
    }

    /**
     * Chains to the no-arg constructor first so the field defaults exist before setParent copies
     * the parent's id into trackingPointId.
     */
    public TrackedVariableUseAutoGen(TrackingPoint parent)
    {
        this();
        setParent(parent);
    }

    /**
     * Live link to the owning tracking point; may be null, in which case getParentId falls back to
     * the stored trackingPointId and remove cannot be used.
     */
    protected TrackingPoint parent;

    public TrackingPoint getParent()
    {
        return parent;
    }

    public void setParent(TrackingPoint parent)
    {
        this.parent = parent;
        // Keeps the stored key consistent with the link; a null parent clears trackingPointId, and
        // both cases go through the setter so the change is recorded.
        setTrackingPointId(parent == null ? null : parent.getId());
    }

    public ID<POType.Component.TrackingPoint> getParentId()
    {
        // With a parent attached this returns the parent's current id, which can differ from
        // trackingPointId if the parent's id changed after setParent; syncWithServer copies it
        // back into the field.
        return parent == null ? getTrackingPointId() : parent.getId();
    }

    /**
     * Wraps getParentId as a function object for callers that take a UnaryFunction; its declared
     * exception type is RuntimeException, so callers need no checked-exception handling.
     */
    public static final UnaryFunction<TrackedVariableUseAutoGen, ID<POType.Component.TrackingPoint>, RuntimeException> getParentIdFunction =
            new UnaryFunction<TrackedVariableUseAutoGen,ID<POType.Component.TrackingPoint>, RuntimeException>() {
                public ID<POType.Component.TrackingPoint> execute(TrackedVariableUseAutoGen po) { 
                    return po.getParentId();
                }
            };

    /**
     * The generic id is stored in trackingVariableUseId, so setId fires the same change event and
     * marks that property modified.
     */
    public ID<POType.Component.TrackedVariableUse> getId()
    {
        return getTrackingVariableUseId();
    }

    public void setId(ID<POType.Component.TrackedVariableUse> newValue)
    {
        setTrackingVariableUseId(newValue);
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    public void setVersioningContext(VersioningContext newValue)
    {
        super.setVersioningContext(newValue);
    }

    public final POType getPOType()
    {
        return POType.Component.TrackedVariableUse;
    }

    /**
     * Plain field with no change event; it is not listed in getPropertyNames and not written by
     * export or toXML.
     */
    TWUUID versionSummaryId;

    public final TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID newValue)
    {
        versionSummaryId = newValue;
    }

    /**
     * Adds nothing, so the dependencies list comes back exactly as passed in.
     */
    public void internalFindDependencies(ID sourceId, String filterId, List<PODependency> dependencies)
    {
    }

    /**
     * Ignores the mapping and always reports false.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> referenceMapping)
    {
        return false;
    }

    
    /**
     * Names of properties changed since the last clearLocalModificationState; created lazily, and
     * a null set means no property counts as modified.
     */
    protected Set<String> changedProperties;

    public static final String PROPERTY_TRACKING_VARIABLE_USE_ID = "trackingVariableUseId";

    protected ID<POType.Component.TrackedVariableUse> trackingVariableUseId;

    /**
     * Validators are transient and built on first request, so after deserialization they are null
     * and getPropertyValidator rebuilds them.
     */
    protected transient BigDecimalPropertyValidator trackingVariableUseIdValidator;

    public static final String PROPERTY_TRACKED_VARIABLE_ID = "trackedVariableId";

    protected ID<POType.TrackedVariable> trackedVariableId;

    public static final String PROPERTY_TRACKING_POINT_ID = "trackingPointId";

    protected ID<POType.Component.TrackingPoint> trackingPointId;

    protected transient BigDecimalPropertyValidator trackingPointIdValidator;

    public static final String PROPERTY_VALUE_EXPRESSION = "valueExpression";

    protected String valueExpression;

    protected transient StringPropertyValidator valueExpressionValidator;

    public static final String PROPERTY_IS_EXPRESSION_ENABLED = "isExpressionEnabled";

    protected boolean isExpressionEnabled;

    protected transient BooleanPropertyValidator isExpressionEnabledValidator;

    public static final String PROPERTY_GUID = "guid";

    /**
     * A new GUID is generated per instance here; overlay and clonePO can replace it with yet
     * another fresh one.
     */
    protected String guid = GUID.generateGUID();

    protected transient StringPropertyValidator guidValidator;

    public static final String PROPERTY_VERSION_ID = "versionId";

    protected TWUUID versionId;

    public static final String PROPERTY_LAST_MODIFIED = "lastModified";

    protected Timestamp lastModified;

    protected transient DatePropertyValidator lastModifiedValidator;

    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    protected ID<POType.User> lastModifiedByUserId;

    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    
    /**
     * Creates each validator on first request, binds it to the property name and this object, and
     * caches it in its field so later calls return the same instance. trackedVariableId and
     * versionId have no branch and fall through to the superclass. A null propertyName throws
     * NullPointerException at the first equals call.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals(PROPERTY_TRACKING_VARIABLE_USE_ID))
        {
            if (trackingVariableUseIdValidator == null)
            {
                trackingVariableUseIdValidator = new BigDecimalPropertyValidator();
                trackingVariableUseIdValidator.setPropertyName(propertyName);
                trackingVariableUseIdValidator.setModelObject(this);
            }
            return trackingVariableUseIdValidator;
        }
        if (propertyName.equals(PROPERTY_TRACKING_POINT_ID))
        {
            if (trackingPointIdValidator == null)
            {
                trackingPointIdValidator = new BigDecimalPropertyValidator();
                trackingPointIdValidator.setPropertyName(propertyName);
                trackingPointIdValidator.setModelObject(this);
            }
            return trackingPointIdValidator;
        }
        if (propertyName.equals(PROPERTY_VALUE_EXPRESSION))
        {
            if (valueExpressionValidator == null)
            {
                valueExpressionValidator = new StringPropertyValidator();
                valueExpressionValidator.setPropertyName(propertyName);
                valueExpressionValidator.setModelObject(this);
                // The value expression validator is given a length bound of 255, twice the GUID
                // bound of 128 set below.
                valueExpressionValidator.setLength(255);
            }
            return valueExpressionValidator;
        }
        if (propertyName.equals(PROPERTY_IS_EXPRESSION_ENABLED))
        {
            if (isExpressionEnabledValidator == null)
            {
                isExpressionEnabledValidator = new BooleanPropertyValidator();
                isExpressionEnabledValidator.setPropertyName(propertyName);
                isExpressionEnabledValidator.setModelObject(this);
            }
            return isExpressionEnabledValidator;
        }
        if (propertyName.equals(PROPERTY_GUID))
        {
            if (guidValidator == null)
            {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                guidValidator.setLength(128);
            }
            return guidValidator;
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
        // Names not handled above, including any inherited ones, are resolved by the superclass.
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Appends the nine names declared here to whatever the superclass returns, so that collection
     * must accept additions; versionSummaryId is not among them.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();

        result.add(PROPERTY_TRACKING_VARIABLE_USE_ID);
        result.add(PROPERTY_TRACKED_VARIABLE_ID);
        result.add(PROPERTY_TRACKING_POINT_ID);
        result.add(PROPERTY_VALUE_EXPRESSION);
        result.add(PROPERTY_IS_EXPRESSION_ENABLED);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_TRACKING_VARIABLE_USE_ID))
            return trackingVariableUseId;
        if (propertyName.equals(PROPERTY_TRACKED_VARIABLE_ID))
            return trackedVariableId;
        if (propertyName.equals(PROPERTY_TRACKING_POINT_ID))
            return trackingPointId;
        if (propertyName.equals(PROPERTY_VALUE_EXPRESSION))
            return valueExpression;
        // Boxes the primitive flag so callers always receive a Boolean object rather than null.
        if (propertyName.equals(PROPERTY_IS_EXPRESSION_ENABLED))
            return isExpressionEnabled ? Boolean.TRUE : Boolean.FALSE;
        if (propertyName.equals(PROPERTY_GUID))
            return guid;
        if (propertyName.equals(PROPERTY_VERSION_ID))
            return versionId;
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
            return lastModified;
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
            return lastModifiedByUserId;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Returns true when the name is handled here; every branch goes through the typed setter so
     * change tracking fires as it would for a direct call. A value of the wrong type throws
     * ClassCastException at the cast.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_TRACKING_VARIABLE_USE_ID))
        {
            setTrackingVariableUseId((ID)propertyValue);           
            
            return true;
        }
        if (propertyName.equals(PROPERTY_TRACKED_VARIABLE_ID))
        {
            setTrackedVariableId((ID)propertyValue);           
            
            return true;
        }
        if (propertyName.equals(PROPERTY_TRACKING_POINT_ID))
        {
            setTrackingPointId((ID)propertyValue);           
            
            return true;
        }
        if (propertyName.equals(PROPERTY_VALUE_EXPRESSION))
        {
            setValueExpression((String)propertyValue);           
            
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_EXPRESSION_ENABLED))
        {
            // The Boolean is unboxed to call the primitive setter, so a null value for this
            // property throws NullPointerException.
            setIsExpressionEnabled((Boolean)propertyValue);           
            
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID))
        {
            setGuid((String)propertyValue);           
            
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            setVersionId((TWUUID)propertyValue);           
            
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            setLastModified((Timestamp)propertyValue);           
            
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            setLastModifiedByUserId((ID)propertyValue);           
            
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Replaces the set rather than clearing it, after the superclass clears its own state;
     * afterwards isPropertyModified is false for every property until the next change.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();

        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * The superclass is notified for every call, even for equal values, and only afterwards is the
     * equality check made. Worked cases: "a" to "a" is not marked; "a" to null and null to "a" are
     * marked; null to null is also marked, because the early return needs both values non-null.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);                
        
        if (oldValue != null && newValue != null && oldValue.equals(newValue))
            return;
        
        setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use so it works before any clearLocalModificationState; passing
     * false removes the name, which Set.remove ignores if absent.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        if (changedProperties == null)
        {
            changedProperties = CollectionsFactory.newHashSet();
        }

        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    /**
     * The null check lets this answer false before any property has ever been marked.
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
     * Requires a non-null parent in both branches. An object still in the new state was never
     * stored, so it is only unlisted from the parent; otherwise it is flagged deleted first and
     * then removed from the parent.
     */
    public void remove()
    {
        // record state 1 = new, 2 = deleted
        if (getRecordState() == 1)
        {
            parent.unlistTrackedVariableUse((TrackedVariableUse)this);
        }
        else
        {
            // The deleted state is set before the parent sees the object, so the parent receives
            // it already flagged.
            setRecordState(2);
            parent.removeTrackedVariableUse((TrackedVariableUse)this);
        }
    }

    /**
     * After the superclass sync, copies the parent's current id into the stored key and sets
     * record state 0; with no parent both steps are skipped and the record state is left as the
     * superclass set it.
     */
    public void syncWithServer(Map substitutions)
    {
        super.syncWithServer(substitutions);
        if (parent != null)
        {
            setTrackingPointId(parent.getId());
            setRecordState(0);
        }
    }
    
    public ID<POType.Component.TrackedVariableUse> getTrackingVariableUseId()
    {
        return trackingVariableUseId;
    }

    public void setTrackingVariableUseId(ID<POType.Component.TrackedVariableUse> newValue)
    {
        // Each setter captures the old value before assigning so firePropertyChange can compare
        // old and new.
        ID oldValue = this.trackingVariableUseId;
        this.trackingVariableUseId = newValue;
        firePropertyChange(PROPERTY_TRACKING_VARIABLE_USE_ID, oldValue, newValue);
    }

    public ID<POType.TrackedVariable> getTrackedVariableId()
    {
        return trackedVariableId;
    }

    public void setTrackedVariableId(ID<POType.TrackedVariable> newValue)
    {
        ID oldValue = this.trackedVariableId;
        this.trackedVariableId = newValue;
        firePropertyChange(PROPERTY_TRACKED_VARIABLE_ID, oldValue, newValue);
    }

    public ID<POType.Component.TrackingPoint> getTrackingPointId()
    {
        return trackingPointId;
    }

    public void setTrackingPointId(ID<POType.Component.TrackingPoint> newValue)
    {
        ID oldValue = this.trackingPointId;
        this.trackingPointId = newValue;
        firePropertyChange(PROPERTY_TRACKING_POINT_ID, oldValue, newValue);
    }

    public String getValueExpression()
    {
        return valueExpression;
    }

    public void setValueExpression(String newValue)
    {
        String oldValue = this.valueExpression;
        this.valueExpression = newValue;
        firePropertyChange(PROPERTY_VALUE_EXPRESSION, oldValue, newValue);
    }

    public boolean getIsExpressionEnabled()
    {
        return isExpressionEnabled;
    }

    public void setIsExpressionEnabled(boolean newValue)
    {
        // The old primitive is boxed to a Boolean so it can be passed as an object, and the field
        // read after assignment supplies the new value.
        Boolean oldValue = this.isExpressionEnabled;
        this.isExpressionEnabled = newValue;
        firePropertyChange(PROPERTY_IS_EXPRESSION_ENABLED, oldValue, isExpressionEnabled);
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String newValue)
    {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    public TWUUID getVersionId()
    {
        return versionId;
    }

    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }
    public static final String TAG_TRACKING_VARIABLE_USE_ID = "trackingVariableUseId";

    public static final String TAG_TRACKED_VARIABLE_ID = "trackedVariableId";

    public static final String TAG_TRACKING_POINT_ID = "trackingPointId";

    public static final String TAG_VALUE_EXPRESSION = "valueExpression";

    public static final String TAG_IS_EXPRESSION_ENABLED = "isExpressionEnabled";

    public static final String TAG_GUID = "guid";

    public static final String TAG_VERSION_ID = "versionId";

    public static final String TAG_LAST_MODIFIED = "lastModified";

    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Writes seven child elements; lastModified and lastModifiedByUserId are not exported. Any
     * exception from building the elements is rethrown as an ExportImportException.
     */
    public void export(Element element, ExportImportContext context) throws ExportImportException
    {
        try
        {
            element.addContent(ExportImportUtil.exportToElement(TAG_TRACKING_VARIABLE_USE_ID, getTrackingVariableUseId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_TRACKED_VARIABLE_ID, getTrackedVariableId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_TRACKING_POINT_ID, getTrackingPointId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VALUE_EXPRESSION, getValueExpression()));
            element.addContent(ExportImportUtil.exportToElement(TAG_IS_EXPRESSION_ENABLED, getIsExpressionEnabled()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }
    
    /**
     * Reads the exported tags back through the setters, so each one is recorded as modified. The
     * own id is taken only when present, keeping the current id otherwise, and trackingPointId is
     * not read at all, leaving it to the parent link. Any exception is rethrown as an
     * ExportImportException.
     */
    public void overlay(Element element, ExportImportContext context) throws ExportImportException
    {
        try
        {
            ID<POType.Component.TrackedVariableUse> subPOId = ExportImportUtil.getID(POType.Component.TrackedVariableUse, element, TAG_TRACKING_VARIABLE_USE_ID);
            if (subPOId != null)
                setTrackingVariableUseId(subPOId);
            // These three values are set unconditionally, so whatever the util methods return for
            // a missing tag overwrites the current value.
            setTrackedVariableId(ExportImportUtil.getID(POType.TrackedVariable, element, TAG_TRACKED_VARIABLE_ID));
            setValueExpression(ExportImportUtil.getString(element, TAG_VALUE_EXPRESSION));
            setIsExpressionEnabled(ExportImportUtil.getBoolean(element, TAG_IS_EXPRESSION_ENABLED));
            // A missing GUID tag gets a freshly generated GUID instead of being read from the
            // element.
            if (element.getChild(TAG_GUID) == null)
            {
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
     * Each entry shows its modified flag in parentheses, for example "guid(true) = " followed by
     * the value, then the superclass text is appended last.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("trackingVariableUseId(" + isPropertyModified(PROPERTY_TRACKING_VARIABLE_USE_ID) + ") = " + trackingVariableUseId);
        buf.append(", trackedVariableId(" + isPropertyModified(PROPERTY_TRACKED_VARIABLE_ID) + ") = " + trackedVariableId);
        buf.append(", trackingPointId(" + isPropertyModified(PROPERTY_TRACKING_POINT_ID) + ") = " + trackingPointId);
        buf.append(", valueExpression(" + isPropertyModified(PROPERTY_VALUE_EXPRESSION) + ") = " + valueExpression);
        buf.append(", isExpressionEnabled(" + isPropertyModified(PROPERTY_IS_EXPRESSION_ENABLED) + ") = " + isExpressionEnabled);
        buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Converts this item into XML and places the results in the passed <code>root</code> element.
     * @param root the DOM element into which this POs values are added.
    */
    public void toXML(Element root)
    {
        // Uses the property names as element names and writes all nine fields, including the two
        // modification stamps that export leaves out, before the superclass adds its own content.
        root.addContent(createElementWithContent(PROPERTY_TRACKING_VARIABLE_USE_ID, trackingVariableUseId));
        root.addContent(createElementWithContent(PROPERTY_TRACKED_VARIABLE_ID, trackedVariableId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_POINT_ID, trackingPointId));
        root.addContent(createElementWithContent(PROPERTY_VALUE_EXPRESSION, valueExpression));
        root.addContent(createElementWithContent(PROPERTY_IS_EXPRESSION_ENABLED, isExpressionEnabled));
        root.addContent(createElementWithContent(PROPERTY_GUID, guid));
        root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * Builds a copy with no parent that shares the versioning context. trackingVariableUseId and
     * trackingPointId are not copied, so the clone has no id or owner until one is assigned, and
     * it gets a new GUID so it does not share identity with the source.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        TrackedVariableUse cloning = new TrackedVariableUse(null);
        cloning.setVersioningContext(this.getVersioningContext());

        cloning.setTrackedVariableId(this.trackedVariableId);
        cloning.setValueExpression(this.valueExpression);
        cloning.setIsExpressionEnabled(this.isExpressionEnabled);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(this.versionId);
        cloning.setLastModified(this.lastModified);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        // Marks the clone as new, so a later remove only unlists it from its parent instead of
        // flagging it deleted.
        cloning.setRecordState(1);
        return cloning;
    }
}
