/*
 * Defines the persistent state of a report chart: a chart id, the owning report's id, a layout
 * reference, a data string, a name, a description, a GUID, a version id and last-modified details.
 * Every setter records the old value and routes it through firePropertyChange, which adds the
 * property name to a lazily created changedProperties set unless old and new values are equal and
 * non-null. Generic callers reach the same fields by name through getPropertyNames,
 * getPropertyValue, setPropertyValue and getPropertyValidator. The object moves between forms
 * through export and overlay (import-style XML), toXML, toString and clonePO. The owning Report is
 * held in parent; setParent, remove and syncWithServer keep the stored report id and record state
 * in line with it.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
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
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class ReportChartAutoGen extends AbstractPO<POType.ReportChart> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
    public static final String PROPERTY_REPORT_CHART_ID = "reportChartId";
    public static final String PROPERTY_REPORT_ID = "reportId";
    public static final String PROPERTY_LAYOUT_REF = "layoutRef";
    public static final String PROPERTY_DATA = "data";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    public static final String TAG_REPORT_CHART_ID = "reportChartId";
    public static final String TAG_REPORT_ID = "reportId";
    public static final String TAG_LAYOUT_REF = "layoutRef";
    public static final String TAG_DATA = "data";
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Primary key of the chart; getId and setId read and write this field.
     */
    protected ID<POType.ReportChart> reportChartId;
    /**
     * Validators are transient and created on first request in getPropertyValidator, so after
     * deserialization they start as null and are rebuilt when next asked for.
     */
    protected transient BigDecimalPropertyValidator reportChartIdValidator;
    /**
     * Foreign key of the owning report; setParent and syncWithServer overwrite it from parent, and
     * getParentId reads it only when parent is null.
     */
    protected ID<POType.Report> reportId;
    protected Reference<POType.Layout> layoutRef;
    protected String data;
    protected transient StringPropertyValidator dataValidator;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String description;
    protected transient StringPropertyValidator descriptionValidator;
    /**
     * Every instance, including one built by deserialization-free construction or cloning, starts
     * with a freshly generated GUID before any setter runs.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Package-private and set without firePropertyChange, so changes to it never show up in
     * changedProperties; it is also left out of getPropertyNames, export and toXML.
     */
    TWUUID versionSummaryId;
    /**
     * Names of properties changed since the last clearLocalModificationState; null until the first
     * change or clear, which isPropertyModified treats as "nothing modified".
     */
    protected Set<String> changedProperties;
    /**
     * Owning report; not part of getPropertyNames, so the generic property methods never expose
     * it.
     */
    protected Report parent;
    
    /**
     * Adapter that lets code working with UnaryFunction objects pull the parent id from a chart,
     * with the same parent-first rule as getParentId.
     */
    public static final UnaryFunction<ReportChartAutoGen,ID<POType.Report>,RuntimeException> getParentIdFunction = 
            new UnaryFunction<ReportChartAutoGen,ID<POType.Report>,RuntimeException>()
    {
        public ID<POType.Report> execute(ReportChartAutoGen po)
        {
            return po.getParentId();
        }
    };

    public Report getParent()
    {
        return parent;
    }

    /**
     * Setting the parent also pushes its id (or null) into reportId through setReportId, so a
     * parent change marks reportId modified unless the id stays equal and non-null.
     */
    public void setParent(Report parent)
    {
        this.parent = parent;
        setReportId(parent == null ? null : parent.getId());
    }

    /**
     * Prefers the live parent's id over the stored reportId, so an id the parent gains after
     * attachment is seen here before syncWithServer copies it into reportId.
     */
    public ID<POType.Report> getParentId()
    {
        return parent == null ? getReportId() : parent.getId();
    }

    public ReportChartAutoGen()
    {
        super();
    }

    /**
     * Runs the no-argument constructor first so the superclass is set up before setParent fires a
     * change for reportId.
     */
    @SuppressWarnings("unchecked")
    public ReportChartAutoGen(Report parent)
    {
        this();
        setParent(parent);
    }

    public ID<POType.ReportChart> getId()
    {
        return getReportChartId();
    }

    public void setId(ID<POType.ReportChart> newValue)
    {
        setReportChartId(newValue);
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }

    public final POType getPOType()
    {
        return POType.ReportChart;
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
     * Only the layout reference counts as a dependency; the location is a plain prefix, e.g.
     * location "chart/" produces the path "chart/layoutRef". A null layoutRef adds nothing.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
        if (layoutRef != null)
        {
            PODependency dependency = new PODependency(sourceId, location + PROPERTY_LAYOUT_REF, layoutRef);
            dependencies.add(dependency);
        }
    }

    /**
     * Returns true only when layoutRef is non-null and appears as a key in dependencyUpdates; the
     * replacement goes through setLayoutRef, so the change is also recorded in changedProperties.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;
        Reference key;
        if (this.layoutRef != null)
        {
            key = this.layoutRef;
            if (dependencyUpdates.containsKey(key))
            {
                // The mapped value is cast to a Layout reference; a value of another type fails
                // here rather than being stored.
                setLayoutRef(POType.Layout.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Each validator is built once per instance, bound to this object and its property name, then
     * cached; reportId, layoutRef and versionId have no case here and fall through to the
     * superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals(PROPERTY_REPORT_CHART_ID))
        {
            if (reportChartIdValidator == null)
            {
                reportChartIdValidator = new BigDecimalPropertyValidator();
                reportChartIdValidator.setPropertyName(propertyName);
                reportChartIdValidator.setModelObject(this);
            }
            return reportChartIdValidator;
        }
        else if (propertyName.equals(PROPERTY_DATA))
        {
            if (dataValidator == null)
            {
                dataValidator = new StringPropertyValidator();
                dataValidator.setPropertyName(propertyName);
                dataValidator.setModelObject(this);
            }
            return dataValidator;
        }
        else if (propertyName.equals(PROPERTY_NAME))
        {
            if (nameValidator == null)
            {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                // The name validator is given length 64, the description 4000 and the GUID 128;
                // the data validator gets no length setting.
                nameValidator.setLength(64);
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
                descriptionValidator.setLength(4000);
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
                guidValidator.setLength(128);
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
        else
        {
            return super.getPropertyValidator(propertyName);
        }
    }
    
    /**
     * Adds this class's ten property names to the collection the superclass returns, so that
     * collection must accept additions.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_REPORT_CHART_ID);
        result.add(PROPERTY_REPORT_ID);
        result.add(PROPERTY_LAYOUT_REF);
        result.add(PROPERTY_DATA);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    /**
     * Unknown names are delegated to the superclass, which lets getPropertyValue and
     * setPropertyValue cover inherited properties with the same name strings.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_REPORT_CHART_ID))
        {
            return reportChartId;
        }
        else if (propertyName.equals(PROPERTY_REPORT_ID))
        {
            return reportId;
        }
        else if (propertyName.equals(PROPERTY_LAYOUT_REF))
        {
            return layoutRef;
        }
        else if (propertyName.equals(PROPERTY_DATA))
        {
            return data;
        }
        else if (propertyName.equals(PROPERTY_NAME))
        {
            return name;
        }
        else if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            return description;
        }
        else if (propertyName.equals(PROPERTY_GUID))
        {
            return guid;
        }
        else if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            return versionId;
        }
        else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            return lastModified;
        }
        else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            return lastModifiedByUserId;
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Values are cast unchecked to each field's type, so a wrongly typed value throws
     * ClassCastException before any state changes; a matched name always returns true, and every
     * match goes through the normal setter so change tracking still applies.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_REPORT_CHART_ID))
        {
            setReportChartId((ID<POType.ReportChart>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_REPORT_ID))
        {
            setReportId((ID<POType.Report>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_LAYOUT_REF))
        {
            setLayoutRef((Reference<POType.Layout>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_DATA))
        {
            setData((String) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_NAME))
        {
            setName((String) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            setDescription((String) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_GUID))
        {
            setGuid((String) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            setVersionId((TWUUID) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        else
        {
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }
  
    /**
     * Replaces the tracking set with an empty one rather than clearing it in place, after the
     * superclass has reset its own state.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * The superclass notification happens before the equality check, so it is fired even for no-op
     * sets. Only equal non-null pairs are skipped: setName("A") over "A" marks nothing, but
     * setName(null) over null still marks name modified.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue != null && newValue != null)
        {
            if (oldValue.equals(newValue))
            {
                // equal non-null values leave the property unmodified
                return;
            }
        }
        setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use; passing false removes the name, which is a no-op if it was
     * never added.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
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
          changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public void setRecordStateRecursively(int newState) 
    {
        super.setRecordStateRecursively(newState);
    }

    /**
     * Requires a non-null parent. A chart in record state 1 is only unlisted from the parent; any
     * other state is first set to 2 and then passed to the parent's removeReportChart.
     */
    public void remove() 
    {
        if (getRecordState() == 1)
        {
            parent.unlistReportChart((ReportChart)this);
        }
        else
        {
            setRecordState(2);
            parent.removeReportChart((ReportChart)this);
        }
    }

    /**
     * After the superclass applies the server updates, a chart with a parent takes the parent's
     * current id as its reportId and its record state is set to 0; without a parent neither
     * happens.
     */
    public void syncWithServer(Map updates)
    {
        super.syncWithServer(updates);
        
        if (this.parent != null)
        {
            this.setReportId(this.parent.getId());
            this.setRecordState(0);
        }
    }
    public ID<POType.ReportChart> getReportChartId()
    {
        return reportChartId;
    }

    /**
     * Every setter in this group stores first and then fires, so listeners and change tracking see
     * the new value already in place.
     */
    public void setReportChartId(ID<POType.ReportChart> newValue)
    {
        ID<POType.ReportChart> oldValue = this.reportChartId;
        this.reportChartId = newValue;
        firePropertyChange(PROPERTY_REPORT_CHART_ID, oldValue, newValue);
    }

    public ID<POType.Report> getReportId()
    {
        return reportId;
    }

    public void setReportId(ID<POType.Report> newValue)
    {
        ID<POType.Report> oldValue = this.reportId;
        this.reportId = newValue;
        firePropertyChange(PROPERTY_REPORT_ID, oldValue, newValue);
    }

    public Reference<POType.Layout> getLayoutRef()
    {
        return layoutRef;
    }

    public void setLayoutRef(Reference<POType.Layout> newValue)
    {
        Reference<POType.Layout> oldValue = this.layoutRef;
        this.layoutRef = newValue;
        firePropertyChange(PROPERTY_LAYOUT_REF, oldValue, newValue);
    }

    public String getData()
    {
        return data;
    }

    public void setData(String newValue)
    {
        String oldValue = this.data;
        this.data = newValue;
        firePropertyChange(PROPERTY_DATA, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newValue)
    {
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newValue)
    {
        String oldValue = this.description;
        this.description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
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
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * Writes eight properties in order; the name goes out as an attribute on the element itself
     * while the rest become child elements, and lastModified and lastModifiedByUserId are not
     * written. Any failure is rethrown as an ExportImportException.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_CHART_ID, getReportChartId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_ID, getReportId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_LAYOUT_REF, getLayoutRef()));
            element.addContent(ExportImportUtil.exportToElement(TAG_DATA, getData()));
            element.setAttribute(ATTR_NAME, getName());
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }
    
    /**
     * Reads back what export writes, except reportId, versionId and the last-modified fields,
     * which are left as they are. Each value passes through its setter, so overlaying marks
     * properties modified when they differ.
     */
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            ID<POType.ReportChart> subPOId = ExportImportUtil.getID(POType.ReportChart, element, TAG_REPORT_CHART_ID);
            // An element without a chart id keeps the current one instead of clearing it.
            if (subPOId != null)
            {
                setReportChartId(subPOId);
            }
            // Layout, data, name and description are set unconditionally, so whatever the helpers
            // return for a missing entry replaces the current value.
            setLayoutRef(ExportImportUtil.getReference(POType.Layout, ExportImportUtil.getChildElement(element, TAG_LAYOUT_REF)));
            setData(ExportImportUtil.getString(element, TAG_DATA));
            setName(ExportImportUtil.getString(element, ATTR_NAME));
            setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            // With no GUID child a new GUID is generated, so two overlays of the same GUID-less
            // element give different GUIDs.
            if (element.getChild(TAG_GUID) == null)
            {
                setGuid(GUID.generateGUID());
            }
            else
            {
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            }
        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Each property prints with its modified flag, e.g. "name(true) = Sales", followed by the
     * superclass text.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_REPORT_CHART_ID + "(" + isPropertyModified(PROPERTY_REPORT_CHART_ID) + ") = " + reportChartId);
        buf.append(", " + PROPERTY_REPORT_ID + "(" + isPropertyModified(PROPERTY_REPORT_ID) + ") = " + reportId);
        buf.append(", " + PROPERTY_LAYOUT_REF + "(" + isPropertyModified(PROPERTY_LAYOUT_REF) + ") = " + layoutRef);
        buf.append(", " + PROPERTY_DATA + "(" + isPropertyModified(PROPERTY_DATA) + ") = " + data);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Unlike export, writes all ten properties as child elements, including name and both
     * last-modified fields, then lets the superclass append its own content.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(TAG_REPORT_CHART_ID, reportChartId));
        root.addContent(createElementWithContent(TAG_REPORT_ID, reportId));
        root.addContent(createElementWithContent(TAG_LAYOUT_REF, layoutRef));
        root.addContent(createElementWithContent(TAG_DATA, data));
        root.addContent(createElementWithContent(TAG_NAME, name));
        root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * Builds a detached copy with no parent, no chart id and no report id. Content, version id and
     * last-modified fields are copied; the GUID is replaced with a new one so the copy never
     * shares the source's GUID. The copy is put in record state 1.
     */
    @SuppressWarnings("unchecked")
    public AbstractPO clonePO() throws AlraNoException
    {
        ReportChart cloning = new ReportChart((Report)null);
        // The versioning context is set before any content setter runs, so it is in place when
        // those setters fire their changes.
        cloning.setVersioningContext(getVersioningContext());
        cloning.setLayoutRef(layoutRef);
        cloning.setData(data);
        cloning.setName(name);
        cloning.setDescription(description);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        cloning.setRecordState(1);
        return (AbstractPO) cloning;
    }
}
