/*
 * Models one page of a report as a persistent object: its ids, size, data, name, description,
 * GUID, version and last-modified values, plus a link to the owning Report. Every typed setter and
 * the name-based setPropertyValue pass through firePropertyChange, which records real changes in
 * changedProperties until clearLocalModificationState resets it. getPropertyValidator builds
 * validators lazily and caches them in transient fields. export and overlay move a subset of the
 * properties to and from a JDOM element, and toXML writes all of them. remove, syncWithServer and
 * clonePO read or set the record state and call back into the parent Report.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportPage;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract, yet remove casts this to ReportPage and clonePO builds a ReportPage, so those two
 * methods expect the runtime object to be a ReportPage.
 */
@SuppressWarnings("serial")
public abstract class ReportPageAutoGen
    extends AbstractPO<POType.ReportPage>
    implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{

    /**
     * Keys for property-change events and for the changedProperties set; the name-based accessors
     * below compare against string literals with the same text.
     */
    public static final String PROPERTY_REPORT_PAGE_ID = "reportPageId";
    public static final String PROPERTY_REPORT_ID = "reportId";
    public static final String PROPERTY_HEIGHT = "height";
    public static final String PROPERTY_WIDTH = "width";
    public static final String PROPERTY_DATA = "data";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Export and import tag names reuse the property names; ATTR_NAME and TAG_NAME hold the same
     * text, with export using the attribute and overlay reading the child tag.
     */
    public static final String TAG_REPORT_PAGE_ID = PROPERTY_REPORT_PAGE_ID;
    public static final String TAG_REPORT_ID = PROPERTY_REPORT_ID;
    public static final String TAG_HEIGHT = PROPERTY_HEIGHT;
    public static final String TAG_WIDTH = PROPERTY_WIDTH;
    public static final String TAG_DATA = PROPERTY_DATA;
    public static final String ATTR_NAME = PROPERTY_NAME;
    public static final String TAG_NAME = PROPERTY_NAME;
    public static final String TAG_DESCRIPTION = PROPERTY_DESCRIPTION;
    public static final String TAG_GUID = PROPERTY_GUID;
    public static final String TAG_VERSION_ID = PROPERTY_VERSION_ID;
    public static final String TAG_LAST_MODIFIED = PROPERTY_LAST_MODIFIED;
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = PROPERTY_LAST_MODIFIED_BY_USER_ID;

    /**
     * Each stored value is paired with a transient validator that stays null until
     * getPropertyValidator first asks for it, so after deserialization it is simply rebuilt on
     * demand.
     */
    protected ID<POType.ReportPage> reportPageId;
    protected transient BigDecimalPropertyValidator reportPageIdValidator;

    protected ID<POType.Report> reportId;
    protected transient BigDecimalPropertyValidator reportIdValidator;

    protected BigDecimal height;
    protected transient BigDecimalPropertyValidator heightValidator;

    protected BigDecimal width;
    protected transient BigDecimalPropertyValidator widthValidator;

    protected String data;
    protected transient StringPropertyValidator dataValidator;

    protected String name;
    protected transient StringPropertyValidator nameValidator;

    protected String description;
    protected transient StringPropertyValidator descriptionValidator;

    /**
     * Every new instance starts with a freshly generated GUID; overlay and clonePO may replace it.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;

    /**
     * versionId has no validator field, so a validator request for it falls through to the
     * superclass.
     */
    protected TWUUID versionId;

    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;

    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Not transient and not part of getPropertyNames, toXML or export; it is reachable only
     * through its own accessors.
     */
    TWUUID versionSummaryId;
    /**
     * Names of properties changed since the last reset; null is treated the same as empty by
     * isPropertyModified.
     */
    protected Set<String> changedProperties;
    /**
     * The owning report; when it is set, getParentId prefers its id over the stored reportId.
     */
    protected Report parent;
    /**
     * Shared function that maps a page to getParentId(), for code that needs the report id as a
     * first-class function.
     */
    public static final UnaryFunction<ReportPageAutoGen, ID<POType.Report>, RuntimeException> getParentIdFunction = new UnaryFunction<ReportPageAutoGen, ID<POType.Report>, RuntimeException>()
    {
        public ID<POType.Report> execute(ReportPageAutoGen po)
        {
            return po.getParentId();
        }
    };

    /**
     * Leaves parent and reportId null and changedProperties unset.
     */
    public ReportPageAutoGen()
    {
    }

    /**
     * Goes through setParent so reportId is copied at once; with a parent whose id is 7, reportId
     * becomes 7 and "reportId" is marked modified, because the old value was null.
     */
    public ReportPageAutoGen(Report parent)
    {
        this();
        setParent(parent);
    }

    public Report getParent()
    {
        return parent;
    }

    /**
     * Keeps reportId in step with the parent; passing null also clears reportId.
     */
    public void setParent(Report parent)
    {
        this.parent = parent;
        setReportId(parent == null ? null : parent.getId());
    }

    /**
     * With no parent object attached, falls back to the stored reportId, so a detached page still
     * reports its report.
     */
    public ID<POType.Report> getParentId()
    {
        return parent == null ? getReportId() : parent.getId();
    }

    /**
     * getId and setId are aliases for reportPageId, so generic code and the typed setter share the
     * same change tracking.
     */
    public ID<POType.ReportPage> getId()
    {
        return getReportPageId();
    }

    public void setId(ID<POType.ReportPage> newValue)
    {
        setReportPageId(newValue);
    }

    /**
     * Adds no page-specific checks; every rule comes from the superclass.
     */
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
        return POType.ReportPage;
    }

    public final TWUUID getVersionSummaryId()
    {
        return this.versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId)
    {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Reports no dependencies for a page; the list is left unchanged.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
    }

    /**
     * Ignores the map and reports that nothing was updated.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }

    /**
     * Returns one cached validator per property, bound to this object and the property name on
     * first use. Only name, description and guid get length limits (64, 4000 and 128). Names not
     * matched here, including versionId, are passed to the superclass. A null propertyName throws
     * NullPointerException on the first equals call.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals("reportPageId"))
        {
            if (reportPageIdValidator == null)
            {
                reportPageIdValidator = new BigDecimalPropertyValidator();
                reportPageIdValidator.setPropertyName(propertyName);
                reportPageIdValidator.setModelObject(this);
            }
            return reportPageIdValidator;
        }

        if (propertyName.equals("reportId"))
        {
            if (reportIdValidator == null)
            {
                reportIdValidator = new BigDecimalPropertyValidator();
                reportIdValidator.setPropertyName(propertyName);
                reportIdValidator.setModelObject(this);
            }
            return reportIdValidator;
        }

        if (propertyName.equals("height"))
        {
            if (heightValidator == null)
            {
                heightValidator = new BigDecimalPropertyValidator();
                heightValidator.setPropertyName(propertyName);
                heightValidator.setModelObject(this);
            }
            return heightValidator;
        }

        if (propertyName.equals("width"))
        {
            if (widthValidator == null)
            {
                widthValidator = new BigDecimalPropertyValidator();
                widthValidator.setPropertyName(propertyName);
                widthValidator.setModelObject(this);
            }
            return widthValidator;
        }

        if (propertyName.equals("data"))
        {
            if (dataValidator == null)
            {
                dataValidator = new StringPropertyValidator();
                dataValidator.setPropertyName(propertyName);
                dataValidator.setModelObject(this);
            }
            return dataValidator;
        }

        if (propertyName.equals("name"))
        {
            if (nameValidator == null)
            {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }

        if (propertyName.equals("description"))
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

        if (propertyName.equals("guid"))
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
     * Appends this class's eleven property names to the superclass's collection, which therefore
     * must accept add.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("reportPageId");
        result.add("reportId");
        result.add("height");
        result.add("width");
        result.add("data");
        result.add("name");
        result.add("description");
        result.add("guid");
        result.add("versionId");
        result.add("lastModified");
        result.add("lastModifiedByUserId");
        return result;
    }

    /**
     * Reads the fields directly rather than through the getters; names not matched here are passed
     * to the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals("reportPageId"))
        {
            return reportPageId;
        }

        if (propertyName.equals("reportId"))
        {
            return reportId;
        }

        if (propertyName.equals("height"))
        {
            return height;
        }

        if (propertyName.equals("width"))
        {
            return width;
        }

        if (propertyName.equals("data"))
        {
            return data;
        }

        if (propertyName.equals("name"))
        {
            return name;
        }

        if (propertyName.equals("description"))
        {
            return description;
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
     * Casts without checks, so a value of the wrong type throws ClassCastException; the raw ID
     * casts cannot check the type parameter. Each matched name returns true after its typed setter
     * runs, so changes are tracked exactly as with direct calls.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals("reportPageId"))
        {
            setReportPageId((ID) propertyValue);
            return true;
        }
        if (propertyName.equals("reportId"))
        {
            setReportId((ID) propertyValue);
            return true;
        }
        if (propertyName.equals("height"))
        {
            setHeight((BigDecimal) propertyValue);
            return true;
        }
        if (propertyName.equals("width"))
        {
            setWidth((BigDecimal) propertyValue);
            return true;
        }
        if (propertyName.equals("data"))
        {
            setData((String) propertyValue);
            return true;
        }
        if (propertyName.equals("name"))
        {
            setName((String) propertyValue);
            return true;
        }
        if (propertyName.equals("description"))
        {
            setDescription((String) propertyValue);
            return true;
        }
        if (propertyName.equals("guid"))
        {
            setGuid((String) propertyValue);
            return true;
        }
        if (propertyName.equals("versionId"))
        {
            setVersionId((TWUUID) propertyValue);
            return true;
        }
        if (propertyName.equals("lastModified"))
        {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals("lastModifiedByUserId"))
        {
            setLastModifiedByUserId((ID) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Replaces the set with a new empty one after the superclass reset, so isPropertyModified
     * returns false for every property until the next real change.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        this.changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * The superclass is notified on every call, even when nothing changed; only the local tracking
     * is filtered. A null old value is always marked, even when the new value is also null.
     * Non-null to null is marked. Equal values are skipped using equals, so for BigDecimal, which
     * compares scale, going from 10 to 10.0 is marked while 10 to 10 is not.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue != null)
        {
            if (newValue == null)
            {
                // changing something non-null to null counts as a change
            } else
            {
                if (oldValue.equals(newValue))
                {
                    // we haven't really changed
                    return;
                }
            }
        }
        setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use; passing false removes the name, so a later isPropertyModified
     * returns false.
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
     * Safe to call before any change, when the set is still null.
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
     * Dereferences parent, so the page must be attached. A page in state 1 is only unlisted. Any
     * other state is first set to 2, then handed to removeReportPage, so the parent sees the
     * updated state.
     */
    public void remove()
    {
        if (getRecordState() == 1)
        {
            // record was locally added, so just unlist from parent
            this.parent.unlistReportPage((ReportPage) this);
        } else
        {
            // record is already known elsewhere, so mark it deleted and keep it
            // in the parent for deletion
            setRecordState(2);
            this.parent.removeReportPage((ReportPage) this);
        }
    }

    /**
     * After the superclass applies the updates, an attached page copies its parent's current id
     * and returns to record state 0. A detached page gets only the superclass sync.
     */
    public void syncWithServer(Map updates)
    {
        super.syncWithServer(updates);
        if (parent != null)
        {
            setReportId(parent.getId());
            setRecordState(0);
        }
    }

    public ID<POType.ReportPage> getReportPageId()
    {
        return reportPageId;
    }

    /**
     * Setter pattern shared by every typed setter: capture the old value, assign, then fire, so
     * listeners and change tracking see both values.
     */
    public void setReportPageId(ID<POType.ReportPage> newValue)
    {
        ID oldValue = this.reportPageId;
        this.reportPageId = newValue;
        firePropertyChange(PROPERTY_REPORT_PAGE_ID, oldValue, newValue);
    }

    public ID<POType.Report> getReportId()
    {
        return reportId;
    }

    /**
     * Does not touch parent, so while a parent is attached getParentId keeps returning the
     * parent's id rather than this value.
     */
    public void setReportId(ID<POType.Report> newValue)
    {
        ID oldValue = this.reportId;
        this.reportId = newValue;
        firePropertyChange(PROPERTY_REPORT_ID, oldValue, newValue);
    }

    public BigDecimal getHeight()
    {
        return height;
    }

    /**
     * No range or null check here; height rules come only from the validator, when callers ask for
     * it.
     */
    public void setHeight(BigDecimal newValue)
    {
        BigDecimal oldValue = this.height;
        this.height = newValue;
        firePropertyChange(PROPERTY_HEIGHT, oldValue, newValue);
    }

    public BigDecimal getWidth()
    {
        return width;
    }

    /**
     * Same as height: any BigDecimal, including null, is accepted.
     */
    public void setWidth(BigDecimal newValue)
    {
        BigDecimal oldValue = this.width;
        this.width = newValue;
        firePropertyChange(PROPERTY_WIDTH, oldValue, newValue);
    }

    public String getData()
    {
        return data;
    }

    /**
     * Unbounded here; the data validator is created without a length limit.
     */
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

    /**
     * The 64-character limit lives in the name validator and is not enforced by this setter.
     */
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

    /**
     * Replacing the GUID is tracked like any other property; overlay and clonePO both call this.
     */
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

    /**
     * Tracked like the others even though versionId has no validator.
     */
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

    /**
     * Exported only by toXML; export and overlay skip it.
     */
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

    /**
     * Like lastModified, included in toXML but not in export or overlay.
     */
    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * Writes nine properties: name as an attribute of the element, the rest as child elements.
     * lastModified and lastModifiedByUserId are not written.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_PAGE_ID, getReportPageId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_ID, getReportId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_HEIGHT, getHeight()));
            element.addContent(ExportImportUtil.exportToElement(TAG_WIDTH, getWidth()));
            element.addContent(ExportImportUtil.exportToElement(TAG_DATA, getData()));
            element.setAttribute(ATTR_NAME, getName());
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        }
        catch(Exception e)
        {
            // Any failure, checked or unchecked, is rethrown wrapped as an ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Applies an exported element onto this page. reportPageId is replaced only when the element
     * carries one; height, width, data, name and description are always assigned from whatever
     * ExportImportUtil returns. reportId and versionId are not read, so the page keeps its current
     * parent link and version. Each assignment goes through a setter and is tracked.
     */
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            ID<POType.ReportPage> subPOId = ExportImportUtil.getID(POType.ReportPage, element, TAG_REPORT_PAGE_ID);
            if (subPOId != null)
            {
                setReportPageId(subPOId);
            }
            setHeight(ExportImportUtil.getBigDecimal(element, TAG_HEIGHT));
            setWidth(ExportImportUtil.getBigDecimal(element, TAG_WIDTH));
            setData(ExportImportUtil.getString(element, TAG_DATA));
            setName(ExportImportUtil.getString(element, TAG_NAME));
            setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            // With no GUID child, a new GUID is generated instead of keeping the current one.
            if (element.getChild(TAG_GUID) == null)
                setGuid(GUID.generateGUID());
            else
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
        }
        catch(Exception e)
        {
            // Wraps every failure the same way export does.
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Lists each property as name(modified) = value, for example height(true) = 10, followed by
     * the superclass text.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_REPORT_PAGE_ID + "(" + isPropertyModified(PROPERTY_REPORT_PAGE_ID) + ")" + " = " + reportPageId);
        buf.append(", " + PROPERTY_REPORT_ID + "(" + isPropertyModified(PROPERTY_REPORT_ID) + ")" + " = " + reportId);
        buf.append(", " + PROPERTY_HEIGHT + "(" + isPropertyModified(PROPERTY_HEIGHT) + ")" + " = " + height);
        buf.append(", " + PROPERTY_WIDTH + "(" + isPropertyModified(PROPERTY_WIDTH) + ")" + " = " + width);
        buf.append(", " + PROPERTY_DATA + "(" + isPropertyModified(PROPERTY_DATA) + ")" + " = " + data);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ")" + " = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ")" + " = " + description);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ")" + " = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ")" + " = " + versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ")" + " = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ")" + " = " + lastModifiedByUserId);
        buf.append(", " + super.toString());

        return buf.toString();
    }

    /**
     * Writes all eleven properties, including the last-modified pair that export omits, then lets
     * the superclass append its own content.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(PROPERTY_REPORT_PAGE_ID, reportPageId));
        root.addContent(createElementWithContent(PROPERTY_REPORT_ID, reportId));
        root.addContent(createElementWithContent(PROPERTY_HEIGHT, height));
        root.addContent(createElementWithContent(PROPERTY_WIDTH, width));
        root.addContent(createElementWithContent(PROPERTY_DATA, data));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_GUID, guid));
        root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * The copy shares this page's versioning context and content values but gets a new GUID, no
     * reportPageId and no parent. It is put in record state 1, so a later remove takes the unlist
     * branch. Because values go through setters, most of the copied properties start out marked as
     * modified on the clone.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        ReportPage cloning = new ReportPage(null);
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setHeight(height);
        cloning.setWidth(width);
        cloning.setData(data);
        cloning.setName(name);
        cloning.setDescription(description);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        cloning.setRecordState(1);
        return cloning;
    }

}
