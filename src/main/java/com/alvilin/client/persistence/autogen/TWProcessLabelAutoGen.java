/*
 * Represents one label attached to a process as a persistent object, holding its own id, the
 * owning process id, description, data, GUID, version id and last-modified details. Each field is
 * read and written both through typed getters and setters and through a string-keyed property
 * interface, and every setter passes through firePropertyChange, which records the property name
 * in changedProperties for isPropertyModified and toString. An attached parent process supplies
 * processId and is used by remove and syncWithServer. export and overlay move a subset of fields
 * to and from a JDOM element for export-import, toXML writes all fields, and clonePO builds an
 * unsaved copy with a new GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessLabel;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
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
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract, so instances come from a subclass; remove and clonePO cast or construct
 * TWProcessLabel, so that is the concrete type this code expects.
 */
public abstract class TWProcessLabelAutoGen
    extends AbstractPO<POType.ProcessLabel>
    implements Serializable, ModificationAwarePO, DescribedPO, VersionedPO, POWithGUID
{
    /**
     * PROPERTY_ names are the keys understood by getPropertyValue, setPropertyValue and toString;
     * each has the same string value as the matching TAG_ constant below.
     */
    public static final String PROPERTY_PROCESS_LABEL_ID = "processLabelId";
    public static final String PROPERTY_PROCESS_ID = "processId";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_DATA = "data";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /**
     * TAG_ names are the child element names used by export, overlay and toXML.
     */
    public static final String TAG_PROCESS_LABEL_ID = "processLabelId";
    public static final String TAG_PROCESS_ID = "processId";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_DATA = "data";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    protected ID<POType.ProcessLabel> processLabelId;
    protected ID<POType.TWProcess> processId;
    protected String description;
    /**
     * Validator fields are transient and built lazily in getPropertyValidator, so after
     * deserialization they are null and get rebuilt on the next request.
     */
    protected transient StringPropertyValidator descriptionValidator;
    protected String data;
    /**
     * Every new instance starts with a freshly generated GUID; overlay and clonePO may replace it.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Package-private, and not part of getPropertyNames, the property accessors or change
     * tracking; it is changed only through its final accessors.
     */
    TWUUID versionSummaryId;
    /**
     * Null until the first property change or clearLocalModificationState; isPropertyModified
     * treats null as "nothing modified".
     */
    protected Set<String> changedProperties;
    /**
     * When set, getParentId prefers this object's id over the stored processId.
     */
    protected TWProcess parent;

    /**
     * Shared function object returning a label's parent id, for code that takes a UnaryFunction
     * over labels.
     */
    public static final UnaryFunction<TWProcessLabelAutoGen, ID<POType.TWProcess>, RuntimeException> getParentIdFunction = new UnaryFunction<TWProcessLabelAutoGen, ID<POType.TWProcess>, RuntimeException>() {
        public ID<POType.TWProcess> execute(TWProcessLabelAutoGen po) {
            return po.getParentId();
        }
    };
    
    public TWProcessLabelAutoGen() 
    {
    }

    /**
     * Goes through setParent, so processId is filled from the parent and that change is recorded
     * as modified.
     */
    public TWProcessLabelAutoGen(TWProcess parent) 
    {
	this();
        this.setParent(parent);
    }
    
    /**
     * @return parent process
     */
    public TWProcess getParent() 
    {
        return parent;
    }

    public void setParent(TWProcess parent) 
    {
        // The parent and processId are kept in step here; a null parent also sets processId to
        // null.
        this.parent = parent;
        this.setProcessId(parent == null ? null : parent.getId());
    }

    /**
     * Falls back to the stored processId when no parent object is attached, so a label known only
     * by its ids still reports its process.
     */
    public ID<POType.TWProcess> getParentId() 
    {
        return parent == null ? getProcessId() : parent.getId();
    }

    public ID<POType.ProcessLabel> getId() 
    {
        return getProcessLabelId();
    }

    /**
     * Delegates to setProcessLabelId, so changing the id is tracked like any other property
     * change.
     */
    @SuppressWarnings("unchecked")
	public void setId(ID<POType.ProcessLabel> newValue) 
    {
	    setProcessLabelId(newValue);
    }

    @Override
    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    @Override
    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }

	/**
	 * Always reports the ProcessLabel type, whatever subclass is in use.
	 */
	@SuppressWarnings("unchecked")
	final public POType getPOType()
    {
	return (POType) POType.ProcessLabel;
    }

    final public TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    final public void setVersionSummaryId(TWUUID versionSummaryId)
    {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Adds no entries to the dependency list.
     */
    public void internalFindDependencies(ID sourceId, String location,
            List<PODependency> l)
    {
    }

    /**
     * Leaves dependencyUpdates untouched and always returns false.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }

	/**
	 * Creates and caches one validator per property on first request for description, guid,
	 * lastModified and lastModifiedByUserId; every other name, including processLabelId,
	 * processId, data and versionId, is answered by the superclass. A null propertyName throws
	 * NullPointerException at the first equals call.
	 */
	@Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals("description"))
        {
            if (descriptionValidator == null)
            {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
            }
            return descriptionValidator;
        }
        if (propertyName.equals("guid"))
        {
            if (guidValidator == null)
            {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // Only the guid validator is given a length limit, of 128.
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
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Appends this class's eight names to the collection the superclass returns, so that
     * collection must accept additions.
     */
    @Override
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("processLabelId");
        result.add("processId");
        result.add("description");
        result.add("data");
        result.add("guid");
        result.add("versionId");
        result.add("lastModified");
        result.add("lastModifiedByUserId");
        return result;
    }

    /**
     * Returns the raw fields rather than calling the getters; names not matched here go to the
     * superclass.
     */
    @Override
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals("processLabelId"))
        {
            return processLabelId;
        }
        if (propertyName.equals("processId"))
        {
            return processId;
        }
        if (propertyName.equals("description"))
        {
            return description;
        }
        if (propertyName.equals("data"))
        {
            return data;
        }
        if (propertyName.equals("guid"))
        {
            return guid;
        }
        if (propertyName.equals("versionId"))
        {
            return versionId;
        }
        if (propertyName.equals("lastModified"))
        {
            return lastModified;
        }
        if (propertyName.equals("lastModifiedByUserId"))
        {
            return lastModifiedByUserId;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Routes each value through its setter so change tracking and listeners run; a value of the
     * wrong type fails with ClassCastException at the cast for the String, TWUUID and Timestamp
     * properties. Returns true for the names handled here, otherwise whatever the superclass
     * returns.
     */
    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
    	if (propertyName.equals("processLabelId"))
    	{
    		setProcessLabelId((ID<POType.ProcessLabel>)propertyValue);
    		return true;
    	}
    	if (propertyName.equals("processId"))
    	{
    		setProcessId((ID<POType.TWProcess>)propertyValue);
    		return true;
    	}
    	if (propertyName.equals("description"))
    	{
    		setDescription((String)propertyValue);
    		return true;
    	}
    	if (propertyName.equals("data"))
    	{
    		setData((String)propertyValue);
    		return true;
    	}
    	if (propertyName.equals("guid"))
    	{
    		setGuid((String)propertyValue);
    		return true;
    	}
    	if (propertyName.equals("versionId"))
    	{
    		setVersionId((TWUUID)propertyValue);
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
    	return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Replaces the set with a new empty one after the superclass resets its own state, so
     * isPropertyModified reports false for every property until the next setter call.
     */
    @Override
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Listeners are notified through the superclass on every call; only afterwards is the property
     * marked modified. The mark is skipped only when both values are non-null and equal:
     * setDescription("a") over "a" is not marked, but setDescription(null) over null is marked
     * because the null check fails first.
     */
    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue != null && newValue != null && oldValue.equals(newValue))
            return;
        setPropertyModified(propName, true);
    }

    /**
     * Creates the set on demand; passing false removes the name rather than storing a negative
     * flag.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        return (changedProperties != null && changedProperties.contains(property));
    }

    @Override
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    /**
     * The parent must be attached, since both branches call it. A label in record state 1 is only
     * unlisted from the parent; any other label is first moved to record state 2 and then removed
     * through the parent.
     */
    public void remove()
    {
	if (getRecordState() == 1)
	    parent.unlistProcessLabel((TWProcessLabel)this);
	else {
            setRecordState(2);
            parent.removeProcessLabel((TWProcessLabel)this);
	}
    }

    /**
     * After the superclass applies the server updates, processId is re-copied from the parent and
     * record state set to 0; with no parent attached, both are left as the superclass left them.
     */
    public void syncWithServer(Map updates)
    {
	super.syncWithServer(updates);
	if (parent != null)
	{
	    setProcessId(parent.getId());
	    setRecordState(0);
	}
    }

    public ID<POType.ProcessLabel> getProcessLabelId()
    {
        return processLabelId;
    }

    public void setProcessLabelId(ID<POType.ProcessLabel> newValue)
    {
        // Each setter stores the new value before firing, so listeners reading the field already
        // see the new value and receive the previous one as oldValue.
        ID<POType.ProcessLabel> oldValue = this.processLabelId;
        this.processLabelId = newValue;
        firePropertyChange("processLabelId", oldValue, newValue);
    }

    public ID<POType.TWProcess> getProcessId()
    {
        return processId;
    }

    public void setProcessId(ID<POType.TWProcess> newValue)
    {
        ID<POType.TWProcess> oldValue = this.processId;
        this.processId = newValue;
        firePropertyChange("processId", oldValue, newValue);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newValue)
    {
        String oldValue = this.description;
        this.description = newValue;
        firePropertyChange("description", oldValue, newValue);
    }

    public String getData()
    {
        return data;
    }

    public void setData(String newValue)
    {
        String oldValue = this.data;
        this.data = newValue;
        firePropertyChange("data", oldValue, newValue);
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String newValue)
    {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange("guid", oldValue, newValue);
    }

    public TWUUID getVersionId()
    {
        return versionId;
    }

    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange("versionId", oldValue, newValue);
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange("lastModified", oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange("lastModifiedByUserId", oldValue, newValue);
    }

	/**
	 * Writes six elements in fixed order; lastModified and lastModifiedByUserId are not exported.
	 * Any failure is rethrown as an ExportImportException.
	 */
	public void export(Element element, ExportImportContext exportImportContext)
        throws ExportImportException
    {
        try
        {
            element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_LABEL_ID, this.getProcessLabelId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_ID, this.getProcessId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, this.getDescription()));
            element.addContent(ExportImportUtil.exportToElement(TAG_DATA, this.getData()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, this.getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, this.getVersionId()));
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads back a subset of what export writes: processId and versionId are not read, so the
     * existing parent link and version are kept.
     */
    @SuppressWarnings("unchecked")
	public void overlay(Element element, ExportImportContext exportImportContext)
        throws ExportImportException
    {
        try
        {
            ID<POType.ProcessLabel> subPOId = ExportImportUtil.getID((POType) POType.ProcessLabel, element, TAG_PROCESS_LABEL_ID);
            // The id is replaced only when the element carries one, so overlaying onto an existing
            // label keeps its id otherwise.
            if (subPOId != null)
            {
                this.setProcessLabelId(subPOId);
            }
            // Description and data are always set from whatever getString returns for the element,
            // with no presence check.
            this.setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            this.setData(ExportImportUtil.getString(element, TAG_DATA));
            // An element without a guid child gets a newly generated GUID instead of keeping the
            // current one.
            if (element.getChild(TAG_GUID) == null)
            	this.setGuid(GUID.generateGUID());
            else
            	this.setGuid(ExportImportUtil.getString(element, TAG_GUID));
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }
    /**
     * Each property is followed by its modified flag, giving for example "description(true) = a",
     * and the superclass's string is appended last.
     */
    @Override
	public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_PROCESS_LABEL_ID + "(" + isPropertyModified(PROPERTY_PROCESS_LABEL_ID) + ")");
        buf.append(" = ");
        buf.append(processLabelId);
        buf.append(", " + PROPERTY_PROCESS_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ID) + ")");
        buf.append(" = ");
        buf.append(processId);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ")");
        buf.append(" = ");
        buf.append(description);
        buf.append(", " + PROPERTY_DATA + "(" + isPropertyModified(PROPERTY_DATA) + ")");
        buf.append(" = ");
        buf.append(data);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ")");
        buf.append(" = ");
        buf.append(guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ")");
        buf.append(" = ");
        buf.append(versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ")");
        buf.append(" = ");
        buf.append(lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ")");
        buf.append(" = ");
        buf.append(lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Unlike export, writes all eight fields, including lastModified and lastModifiedByUserId,
     * before the superclass adds its own content.
     */
    @Override
	public void toXML(Element root)
    {
        root.addContent(createElementWithContent(TAG_PROCESS_LABEL_ID, processLabelId));
        root.addContent(createElementWithContent(TAG_PROCESS_ID, processId));
        root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
        root.addContent(createElementWithContent(TAG_DATA, data));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * Builds the copy with a null parent, so processId and processLabelId stay null. The
     * versioning context is set before the field setters run. A fresh GUID is given instead of
     * sharing this label's GUID, and record state 1 means a later remove on the clone only unlists
     * it from its parent.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        TWProcessLabel cloning = new TWProcessLabel(null);
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setDescription(description);
        cloning.setData(data);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        cloning.setRecordState(1);
        return cloning;
    }
}
