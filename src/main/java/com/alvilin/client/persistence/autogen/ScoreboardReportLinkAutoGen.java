/*
 * Holds one link between a scoreboard and a report, with its own id, the owning scoreboard's id, a
 * report reference, a sequence number, a GUID, a version id and last-modified data. Every setter
 * passes the old and new value to firePropertyChange, which records the property name in
 * changedProperties; clearLocalModificationState empties that set again. Generic code reaches the
 * fields by name through getPropertyValue, setPropertyValue and getPropertyValidator, each
 * matching the PROPERTY_ constants and otherwise deferring to AbstractPO. The parent Scoreboard
 * supplies scbdId through setParent and syncWithServer, and remove hands the link back to that
 * parent. export, overlay and toXML move the fields to and from JDOM elements, and clonePO copies
 * the data into a fresh unsaved link.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardReportLink;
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
 * Abstract base whose instances are cast to ScoreboardReportLink in remove, so every instance must
 * be of that type; clonePO also builds that type directly.
 */
public abstract class ScoreboardReportLinkAutoGen
    extends AbstractPO<POType.ScoreboardReportLink>
    implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
    /**
     * Property names used as keys by the by-name accessors, the lazy validators, the
     * change-tracking set and toString.
     */
    public static final String PROPERTY_SCBD_RPT_LINK_ID = "scbdRptLinkId";
    public static final String PROPERTY_SCBD_ID = "scbdId";
    public static final String PROPERTY_REPORT_REF = "reportRef";
    public static final String PROPERTY_SEQ = "seq";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * XML element names for export, overlay and toXML; each has the same text as the matching
     * property name.
     */
    public static final String TAG_SCBD_RPT_LINK_ID = "scbdRptLinkId";
    public static final String TAG_SCBD_ID = "scbdId";
    public static final String TAG_REPORT_REF = "reportRef";
    public static final String TAG_SEQ = "seq";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Primary id of the link; getId and setId read and write this field through its getter and
     * setter.
     */
    protected ID<POType.ScoreboardReportLink> scbdRptLinkId;
    /**
     * Validators are built on first request in getPropertyValidator and are transient, so after
     * deserialization they are null and get rebuilt on the next request.
     */
    @SuppressWarnings({"UnusedDeclaration", "TransientFieldInNonSerializableClass"})
    protected transient BigDecimalPropertyValidator scbdRptLinkIdValidator;

    /**
     * Id of the owning scoreboard; setParent and syncWithServer overwrite it from the parent
     * object.
     */
    protected ID<POType.Scoreboard> scbdId;
    @SuppressWarnings({"UnusedDeclaration", "TransientFieldInNonSerializableClass"})
    protected transient BigDecimalPropertyValidator scbdIdValidator;

    /**
     * The only field reported by internalFindDependencies and rewritten by
     * updateExternalDependencies.
     */
    protected Reference<POType.Report> reportRef;

    protected BigDecimal seq;
    @SuppressWarnings({"UnusedDeclaration", "TransientFieldInNonSerializableClass"})
    protected transient BigDecimalPropertyValidator seqValidator;

    /**
     * Each new instance gets a freshly generated GUID; overlay and clonePO can replace it with
     * another fresh one.
     */
    protected String guid = com.alvilin.core.GUID.generateGUID();
    @SuppressWarnings({"UnusedDeclaration", "TransientFieldInNonSerializableClass"})
    protected transient StringPropertyValidator guidValidator;

    /**
     * Has no validator branch, so getPropertyValidator sends this name on to the superclass.
     */
    protected TWUUID versionId;

    protected Timestamp lastModified;
    @SuppressWarnings({"UnusedDeclaration", "TransientFieldInNonSerializableClass"})
    protected transient DatePropertyValidator lastModifiedValidator;

    protected ID<POType.User> lastModifiedByUserId;
    @SuppressWarnings({"UnusedDeclaration", "TransientFieldInNonSerializableClass"})
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    // this is for version object
    TWUUID versionSummaryId;

    // track which properties have changed
    protected Set<String> changedProperties;

    /**
     * Leaves changedProperties null; setPropertyModified creates the set on first use.
     */
    public ScoreboardReportLinkAutoGen()
    {
    }

    /**
     * setParent runs setScbdId, so scbdId is marked modified right away. Even for a null parent,
     * the null-to-null change is recorded, because firePropertyChange only skips pairs that are
     * both non-null.
     */
    public ScoreboardReportLinkAutoGen(Scoreboard newParent)
    {
        this();
        setParent(newParent);
    }

    protected Scoreboard parent;

    public Scoreboard getParent()
    {
        return parent;
    }

    /**
     * Keeps scbdId equal to the parent's id; passing null clears scbdId as well as the parent.
     */
    public void setParent(Scoreboard newParent)
    {
        parent = newParent;
        setScbdId(parent==null?null:parent.getId());
    }

    /**
     * Prefers the live parent's id and falls back to the stored scbdId when no parent object is
     * attached.
     */
    public ID<POType.Scoreboard> getParentId()
    {
        return parent==null?getScbdId():parent.getId();
    }

    /**
     * Wraps getParentId as a reusable UnaryFunction so callers can pass it to code that takes a
     * function object instead of calling the method directly.
     */
    public static final UnaryFunction<ScoreboardReportLinkAutoGen, ID<POType.Scoreboard>, RuntimeException> getParentIdFunction = new UnaryFunction<ScoreboardReportLinkAutoGen, ID<POType.Scoreboard>, RuntimeException>() {
        @Override
        public ID<POType.Scoreboard> execute(ScoreboardReportLinkAutoGen po) {
            return po.getParentId();
        }
    };

    public ID<POType.ScoreboardReportLink> getId()
    {
        return getScbdRptLinkId();
    }

    public void setId(ID<POType.ScoreboardReportLink> newValue)
    {
        setScbdRptLinkId(newValue);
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
        return POType.ScoreboardReportLink;
    }

    /**
     * Read and write of versionSummaryId are final. The field is not in getPropertyNames and is
     * not exported, so it is not tracked as a property.
     */
    public final TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId)
    {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Adds at most one dependency, for a non-null reportRef. Its location is the caller's prefix
     * with "reportRef" appended with no separator; for example, "links/0/" becomes
     * "links/0/reportRef".
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
            if (reportRef!=null)
            {
                    PODependency dependency = new PODependency(sourceId, location + TAG_REPORT_REF, reportRef);
                    dependencies.add(dependency);
            }
    }

    /**
     * Looks up the current reportRef as a map key, so a match depends on Reference equality. When
     * it matches, the mapped reference is cast to a report reference and stored through the
     * setter, which also marks the property modified. Returns true only when a replacement
     * happened.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencies)
    {
        boolean rc = false;
            if (reportRef!=null)
            {
                    Reference key = reportRef;
                    if (dependencies.containsKey(key))
                    {
                            setReportRef(POType.Report.cast(dependencies.get(key)));
                            rc = true;
                    }
            }
        return rc;
    }

    /**
     * Returns one cached validator per property, creating and binding it to this object on first
     * use. The names reportRef and versionId have no branch here and go to the superclass, like
     * any unknown name.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals(PROPERTY_SCBD_RPT_LINK_ID)) {
            if (scbdRptLinkIdValidator==null) {
                scbdRptLinkIdValidator = new BigDecimalPropertyValidator();
                scbdRptLinkIdValidator.setPropertyName(propertyName);
                scbdRptLinkIdValidator.setModelObject(this);
            }
            return scbdRptLinkIdValidator;
        }
        if (propertyName.equals(PROPERTY_SCBD_ID)) {
            if (scbdIdValidator==null) {
                scbdIdValidator = new BigDecimalPropertyValidator();
                scbdIdValidator.setPropertyName(propertyName);
                scbdIdValidator.setModelObject(this);
            }
            return scbdIdValidator;
        }
        // there is not a validator for propertyName
        if (propertyName.equals(PROPERTY_SEQ)) {
            if (seqValidator==null) {
                seqValidator = new BigDecimalPropertyValidator();
                seqValidator.setPropertyName(propertyName);
                seqValidator.setModelObject(this);
            }
            return seqValidator;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator==null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // GUID values are checked against a maximum length of 128.
                guidValidator.setLength(128);
            }
            return guidValidator;
        }
        // there is not a validator for propertyName
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            if (lastModifiedValidator==null) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            if (lastModifiedByUserIdValidator==null) {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Appends the eight names to the collection the superclass returns, so that collection must
     * accept additions.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_SCBD_RPT_LINK_ID);
        result.add(PROPERTY_SCBD_ID);
        result.add(PROPERTY_REPORT_REF);
        result.add(PROPERTY_SEQ);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    /**
     * Returns the raw field values, not the getters' results; unknown names go to the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_SCBD_RPT_LINK_ID)) {
            return scbdRptLinkId;
        }
        if (propertyName.equals(PROPERTY_SCBD_ID)) {
            return scbdId;
        }
        if (propertyName.equals(PROPERTY_REPORT_REF)) {
            return reportRef;
        }
        if (propertyName.equals(PROPERTY_SEQ)) {
            return seq;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            return guid;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID)) {
            return versionId;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            return lastModified;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            return lastModifiedByUserId;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * The casts are unchecked: a value of the wrong type fails with ClassCastException at the
     * cast. Values go through the setters, so change tracking fires. Returns true for every name
     * handled here, and otherwise whatever the superclass returns.
     */
    @SuppressWarnings({"unchecked"})
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_SCBD_RPT_LINK_ID)) {
            setScbdRptLinkId((ID<POType.ScoreboardReportLink>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_SCBD_ID)) {
            setScbdId((ID<POType.Scoreboard>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_REPORT_REF)) {
            setReportRef((Reference<POType.Report>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_SEQ)) {
            setSeq((BigDecimal) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            setGuid((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID)) {
            setVersionId((TWUUID) propertyValue);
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
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Swaps in a new empty set rather than clearing the old one, so afterwards isPropertyModified
     * is false for every name.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }
    
    /**
     * The superclass is notified for every call. A property is marked modified unless the old and
     * new values are both non-null and equal: for example, seq going from 3 to an equal 3 is not
     * marked, but null to null or null to 3 is.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        setPropertyModified(propName, true);
    }
    
    /**
     * Creates the set lazily, because the constructors do not initialise it.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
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
     * Returns false when no set exists yet, for example before any setter has run.
     */
    public boolean isPropertyModified(String property)
    {
        return (changedProperties!=null && changedProperties.contains(property));
    }
    
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    /**
     * Both branches call into parent, so a parent must be attached before remove is called. In
     * record state 1 the link is only unlisted; in any other state it is first put into state 2
     * and then removed through the parent.
     */
    public void remove()
    {
        if (getRecordState() == 1)
        {
            parent.unlistScoreboardReportLink((ScoreboardReportLink)this);
        }
        else
        {
            setRecordState(2);
            parent.removeScoreboardReportLink((ScoreboardReportLink)this);
        }
    }

    /**
     * After the superclass sync, a link with a parent copies the parent's current id into scbdId
     * and is put into record state 0. A link without a parent keeps whatever scbdId and state the
     * superclass sync left.
     */
    public void syncWithServer(Map updates)
    {
        super.syncWithServer(updates);
        if (parent != null) {
            setScbdId(parent.getId());
            setRecordState(0);
        }
    }
    public ID<POType.ScoreboardReportLink> getScbdRptLinkId()
    {
        return scbdRptLinkId;
    }

    /**
     * Each setter follows the same pattern: keep the old value, assign the new one, then call
     * firePropertyChange so listeners and the change set see the transition.
     */
    public void setScbdRptLinkId(ID<POType.ScoreboardReportLink> newValue)
    {
        ID oldValue = this.scbdRptLinkId;
        this.scbdRptLinkId = newValue;
        firePropertyChange(PROPERTY_SCBD_RPT_LINK_ID, oldValue, newValue);
    }

    public ID<POType.Scoreboard> getScbdId()
    {
        return scbdId;
    }

    /**
     * Also called by setParent and syncWithServer, so those paths mark scbdId modified as well.
     */
    public void setScbdId(ID<POType.Scoreboard> newValue)
    {
        ID oldValue = this.scbdId;
        this.scbdId = newValue;
        firePropertyChange(PROPERTY_SCBD_ID, oldValue, newValue);
    }

    public Reference<POType.Report> getReportRef()
    {
        return reportRef;
    }

    /**
     * Also used by updateExternalDependencies, overlay and clonePO.
     */
    public void setReportRef(Reference<POType.Report> newValue)
    {
        Reference oldValue = this.reportRef;
        this.reportRef = newValue;
        firePropertyChange(PROPERTY_REPORT_REF, oldValue, newValue);
    }

    public BigDecimal getSeq()
    {
        return seq;
    }

    public void setSeq(BigDecimal newValue)
    {
        BigDecimal oldValue = this.seq;
        this.seq = newValue;
        firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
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

    /**
     * Writes six tags. Last-modified time and user are not exported, and any failure is rethrown
     * as an ExportImportException.
     */
    public void export(org.jdom.Element element, ExportImportContext exportImportContext)
        throws ExportImportException
    {
        try
        {
            element.addContent(ExportImportUtil.exportToElement(TAG_SCBD_RPT_LINK_ID, getScbdRptLinkId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_SCBD_ID, getScbdId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_REF, getReportRef()));
            element.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads back a subset of what export wrote. scbdId and versionId are skipped, and reportRef
     * and seq are set from whatever the element yields.
     */
    public void overlay(org.jdom.Element element, ExportImportContext exportImportContext)
        throws ExportImportException
    {
        try
        {
            // A missing id tag leaves the current id in place instead of clearing it.
            ID<POType.ScoreboardReportLink> subPOId = ExportImportUtil.getID(POType.ScoreboardReportLink, element, TAG_SCBD_RPT_LINK_ID);
            if (subPOId != null) {
                setScbdRptLinkId(subPOId);
            }
            // the value of TAG_SCBD_ID is not read here
            setReportRef(ExportImportUtil.getReference(POType.Report, ExportImportUtil.getChildElement(element, TAG_REPORT_REF)));
            // setSeq runs unconditionally, so the seq property is marked modified on every overlay
            // unless the old and new values are both non-null and equal.
            setSeq(ExportImportUtil.getBigDecimal(element, TAG_SEQ));
            if (element.getChild(TAG_GUID) == null) {
                // Provide a default for GUID when the element has none.
                setGuid(com.alvilin.core.GUID.generateGUID());
            } else {
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            }
            // the value of TAG_VERSION_ID is not read here
        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Lists each field with its modified flag, for example "seq(true) = 3", and then appends the
     * superclass's text.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_SCBD_RPT_LINK_ID+"("+isPropertyModified(PROPERTY_SCBD_RPT_LINK_ID)+") = "+scbdRptLinkId);
        buf.append(", "+PROPERTY_SCBD_ID+"("+isPropertyModified(PROPERTY_SCBD_ID)+") = "+scbdId);
        buf.append(", "+PROPERTY_REPORT_REF+"("+isPropertyModified(PROPERTY_REPORT_REF)+") = "+reportRef);
        buf.append(", "+PROPERTY_SEQ+"("+isPropertyModified(PROPERTY_SEQ)+") = "+seq);
        buf.append(", "+PROPERTY_GUID+"("+isPropertyModified(PROPERTY_GUID)+") = "+guid);
        buf.append(", "+PROPERTY_VERSION_ID+"("+isPropertyModified(PROPERTY_VERSION_ID)+") = "+versionId);
        buf.append(", "+PROPERTY_LAST_MODIFIED+"("+isPropertyModified(PROPERTY_LAST_MODIFIED)+") = "+lastModified);
        buf.append(", "+PROPERTY_LAST_MODIFIED_BY_USER_ID+"("+isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID)+") = "+lastModifiedByUserId);
        buf.append(", "+super.toString());
        return buf.toString();
    }

    /**
     * Unlike export, writes all eight fields, including last-modified time and user, and then lets
     * the superclass add its own elements to the same root.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(TAG_SCBD_RPT_LINK_ID, scbdRptLinkId));
        root.addContent(createElementWithContent(TAG_SCBD_ID, scbdId));
        root.addContent(createElementWithContent(TAG_REPORT_REF, reportRef));
        root.addContent(createElementWithContent(TAG_SEQ, seq));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * Builds an unattached copy that shares the versioning context and data fields. It does not
     * copy scbdRptLinkId or scbdId, so the clone has no id or owner until a parent or id is set.
     */
    public AbstractPO clonePO()
        throws AlraNoException
    {
        // The cast of null selects the constructor that takes a Scoreboard, so setParent(null)
        // runs and scbdId starts as null.
        ScoreboardReportLink cloning = new ScoreboardReportLink((Scoreboard)null);
        cloning.setVersioningContext(getVersioningContext());
        cloning.setReportRef(reportRef);
        cloning.setSeq(seq);
        // The clone gets a new GUID instead of the source's.
        cloning.setGuid(com.alvilin.core.GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        // Record state 1 is the state in which remove only unlists the link from its parent.
        cloning.setRecordState(1);
        return cloning;
    }
}
