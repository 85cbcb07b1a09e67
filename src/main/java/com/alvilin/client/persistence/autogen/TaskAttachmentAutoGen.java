/*
 * Holds the persisted fields of a task attachment record: its id, file name, content type,
 * creator, creation timestamp, raw file bytes and a lock flag. Generic callers read and write
 * these by name through getPropertyValue and setPropertyValue, which pass writes on to the typed
 * setters. Each setter reports through firePropertyChange, so changed names build up in
 * changedProperties until clearLocalModificationState empties it. In every name-keyed method,
 * names this class does not own fall through to the superclass. export and overlay move a subset
 * of the fields to and from XML elements, toXML writes every field, and clonePO makes a copy
 * without an id.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TaskAttachment;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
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
 * Abstract root record marked as UnversionedPO; clonePO creates concrete instances through the
 * TaskAttachment subclass.
 */
public abstract class TaskAttachmentAutoGen extends AbstractRootPO<POType.TaskAttachment> implements Serializable, UnversionedPO
{
    /**
     * Keys for the name-based accessors and for changedProperties. The setters below pass
     * identical string literals to firePropertyChange, so renaming a constant also means changing
     * the matching literal, or isPropertyModified will no longer find the property.
     */
    public static final String PROPERTY_FILE_ID = "fileId";
    public static final String PROPERTY_FILE_NAME = "fileName";
    public static final String PROPERTY_CONTENT_TYPE = "contentType";
    public static final String PROPERTY_CREATED_BY = "createdBy";
    public static final String PROPERTY_CREATED_DATE = "createdDate";
    public static final String PROPERTY_FILE_DETAIL = "fileDetail";
    public static final String PROPERTY_IS_LOCKED = "isLocked";

    /**
     * XML element names used by export, overlay and toXML. They currently hold the same text as
     * the property names but are separate constants.
     */
    public static final String TAG_FILE_ID = "fileId";
    public static final String TAG_FILE_NAME = "fileName";
    public static final String TAG_CONTENT_TYPE = "contentType";
    public static final String TAG_CREATED_BY = "createdBy";
    public static final String TAG_CREATED_DATE = "createdDate";
    public static final String TAG_FILE_DETAIL = "fileDetail";
    public static final String TAG_IS_LOCKED = "isLocked";

    protected ID<POType.TaskAttachment> fileId;
    /**
     * The validators are transient and are built lazily by getPropertyValidator, then cached per
     * instance. After deserialization they are null and get rebuilt on the next request.
     */
    protected transient BigDecimalPropertyValidator fileIdValidator;
	protected String fileName;
    protected transient StringPropertyValidator fileNameValidator;
	protected String contentType;
    protected transient StringPropertyValidator contentTypeValidator;
	protected Long createdBy;
    protected transient BigDecimalPropertyValidator createdByValidator;
	protected Timestamp createdDate;
    protected transient DatePropertyValidator createdDateValidator;
	/**
	 * No validator field exists for the bytes, so getPropertyValidator hands this name on to the
	 * superclass.
	 */
	protected byte[] fileDetail;
	protected boolean isLocked;
    protected transient BooleanPropertyValidator isLockedValidator;
    /**
     * Names of properties whose setter saw a changed value. It stays null until the first mark or
     * clear, and isPropertyModified treats null as an empty set.
     */
    protected Set<String> changedProperties;

    /**
     * The record's id is fileId, so setId fires a change under the name "fileId".
     */
    public ID<POType.TaskAttachment> getId() {
        return getFileId();
    }
    public void setId(final ID<POType.TaskAttachment> newValue) {
        setFileId(newValue);
    }

    public void validate( final Collection<ValidationError>  validationErrors) {
        super.validate(validationErrors);

    }

    public void setVersioningContext(final VersioningContext context) {
        super.setVersioningContext(context);

    }

    /**
     * Builds a fresh list and lets internalFindDependencies fill it, starting from fileId with an
     * empty location. The body below adds nothing, so the result is an empty list unless a
     * subclass overrides that method.
     */
    public List<PODependency> getExternalDependencies() {
        final List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(fileId, "", ret);
        return ret;
    }
    public final POType getPOType() {
        return POType.TaskAttachment;
    }

    public void internalFindDependencies(final ID aParentId, final String location, final List<PODependency> dependencies) {
    }

    /**
     * Always returns false, reporting that no reference was rewritten; the map is not read.
     */
    public boolean updateExternalDependencies(final Map<Reference, Reference> newExternalDependencies) {
        return false;
    }

    /**
     * Returns the cached validator for a property and builds it on first request. For example, the
     * first call with "fileName" creates a StringPropertyValidator with length 128 bound to this
     * object, and later calls return that same instance. propertyName must not be null, since
     * equals is called on it. Unmatched names, "fileDetail" included, go to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(final String propertyName)
{
if (propertyName.equals(PROPERTY_FILE_ID))
	{
	if (fileIdValidator == null)
	    {
	    fileIdValidator = new BigDecimalPropertyValidator();
	    fileIdValidator.setPropertyName(propertyName); 
	    fileIdValidator.setModelObject(this);
	    }
 return fileIdValidator;
	}
else if (propertyName.equals(PROPERTY_FILE_NAME))
	{
	if (fileNameValidator == null)
	    {
	    fileNameValidator = new StringPropertyValidator();
	    fileNameValidator.setPropertyName(propertyName); 
	    fileNameValidator.setModelObject(this);
	    fileNameValidator.setLength(128);
	    }
 return fileNameValidator;
	}
else if (propertyName.equals(PROPERTY_CONTENT_TYPE))
	{
	if (contentTypeValidator == null)
	    {
	    contentTypeValidator = new StringPropertyValidator();
	    contentTypeValidator.setPropertyName(propertyName); 
	    contentTypeValidator.setModelObject(this);
	    contentTypeValidator.setLength(128);
	    }
 return contentTypeValidator;
	}
else if (propertyName.equals(PROPERTY_CREATED_BY))
	{
	// createdBy holds a Long but is checked with the same BigDecimalPropertyValidator type used
	// for fileId.
	if (createdByValidator == null)
	    {
	    createdByValidator = new BigDecimalPropertyValidator();
	    createdByValidator.setPropertyName(propertyName); 
	    createdByValidator.setModelObject(this);
	    }
 return createdByValidator;
	}
else if (propertyName.equals(PROPERTY_CREATED_DATE))
	{
	if (createdDateValidator == null)
	    {
	    createdDateValidator = new DatePropertyValidator();
	    createdDateValidator.setPropertyName(propertyName); 
	    createdDateValidator.setModelObject(this);
	    }
 return createdDateValidator;
	}
else if (propertyName.equals(PROPERTY_IS_LOCKED))
	{
	if (isLockedValidator == null)
	    {
	    isLockedValidator = new BooleanPropertyValidator();
	    isLockedValidator.setPropertyName(propertyName); 
	    isLockedValidator.setModelObject(this);
	    }
 return isLockedValidator;
	}

 return super.getPropertyValidator(propertyName);

}

/**
 * Appends this class's seven names to the collection the superclass returns, so inherited names
 * come first.
 */
public Collection<java.lang.String> getPropertyNames() {
final Collection<String> result = super.getPropertyNames();

	result.add(PROPERTY_FILE_ID);
	result.add(PROPERTY_FILE_NAME);
	result.add(PROPERTY_CONTENT_TYPE);
	result.add(PROPERTY_CREATED_BY);
	result.add(PROPERTY_CREATED_DATE);
	result.add(PROPERTY_FILE_DETAIL);
	result.add(PROPERTY_IS_LOCKED);
return result;
}

/**
 * Returns the stored field itself, with isLocked boxed to one of the Boolean constants. For
 * fileDetail the caller receives the stored array, so editing its contents records no change.
 */
public Object getPropertyValue(final String propertyName) {

	if (propertyName.equals(PROPERTY_FILE_ID))
	{
 return fileId;
	}
	else if (propertyName.equals(PROPERTY_FILE_NAME))
	{
 return fileName;
	}
	else if (propertyName.equals(PROPERTY_CONTENT_TYPE))
	{
 return contentType;
	}
	else if (propertyName.equals(PROPERTY_CREATED_BY))
	{
 return createdBy;
	}
	else if (propertyName.equals(PROPERTY_CREATED_DATE))
	{
 return createdDate;
	}
	else if (propertyName.equals(PROPERTY_FILE_DETAIL))
	{
 return fileDetail;
	}
	else if (propertyName.equals(PROPERTY_IS_LOCKED))
	{
 return (isLocked ? Boolean.TRUE : Boolean.FALSE);
	}

 return super.getPropertyValue(propertyName);

}

/**
 * Writes go through the typed setters so that change tracking applies. Own names return true; any
 * other name returns the superclass's answer. A value of the wrong type throws ClassCastException.
 * For isLocked the Boolean is unboxed, so a null value throws NullPointerException.
 */
public boolean setPropertyValue(final String propertyName, final Object  propertyValue) {

	if (propertyName.equals(PROPERTY_FILE_ID))
	{
	setFileId((ID<POType.TaskAttachment> )propertyValue);
 return true;
	}
	else if (propertyName.equals(PROPERTY_FILE_NAME))
	{
	setFileName((String )propertyValue);
 return true;
	}
	else if (propertyName.equals(PROPERTY_CONTENT_TYPE))
	{
	setContentType((String )propertyValue);
 return true;
	}
	else if (propertyName.equals(PROPERTY_CREATED_BY))
	{
	setCreatedBy((Long )propertyValue);
 return true;
	}
	else if (propertyName.equals(PROPERTY_CREATED_DATE))
	{
	setCreatedDate((Timestamp )propertyValue);
 return true;
	}
	else if (propertyName.equals(PROPERTY_FILE_DETAIL))
	{
	setFileDetail((byte[] )propertyValue);
 return true;
	}
	else if (propertyName.equals(PROPERTY_IS_LOCKED))
	{
	setIsLocked((Boolean )propertyValue);
 return true;
	}

 return  super.setPropertyValue(propertyName, propertyValue);

}

/**
 * The superclass state is cleared first, then a new empty set is installed, so isPropertyModified
 * returns false for every name here until the next change.
 */
public void clearLocalModificationState() {
    super.clearLocalModificationState();
    changedProperties = CollectionsFactory.newHashSet();
}
/**
 * The superclass is always notified; only then is the name marked. Worked cases: null to null is
 * marked, "a" to "a" is not. Byte arrays compare by reference, so a new array with the same
 * contents still counts as a change.
 */
protected void firePropertyChange(final String propName, final Object oldValue, final Object newValue) {
    super.firePropertyChange(propName, oldValue, newValue);

    // Equal non-null values leave the property unmarked
    if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
        return;
    }
    setPropertyModified(propName, true);
}

/**
 * Creates the set on first use. Passing false removes the name, which makes the property read as
 * unmodified again.
 */
protected void setPropertyModified(final String property, final boolean modified) {
    if (changedProperties == null) {
        changedProperties = CollectionsFactory.newHashSet();    
    }
    if (modified) {
        changedProperties.add(property);
    } else {
        changedProperties.remove(property);
    }
}

public boolean isPropertyModified(final String property) {
    return changedProperties != null && changedProperties.contains(property);
}

    /**
     * Sets the value of <code>recordState</code> to the passed in value on this and any contained objects that exist
     * in code.
     * @param newState
     *            the new value for <code>recordState</code>.
     */
    public void setRecordStateRecursively(final int newState) {
        super.setRecordStateRecursively(newState);
    }


    public ID<POType.TaskAttachment> getFileId() {
	return this.fileId;
    }

    /**
     * The old value is captured before assignment so the change event carries both values. The
     * same pattern is used by every setter below.
     */
    public void setFileId(final ID<POType.TaskAttachment> newValue) {
        final ID  oldValue = this.fileId;
        this.fileId = newValue;
        firePropertyChange("fileId", oldValue, newValue);
    }

    public String getFileName() {
	return this.fileName;
    }

    public void setFileName(final String newValue) {
        final String oldValue = this.fileName;
        this.fileName = newValue;
        firePropertyChange("fileName", oldValue, newValue);
    }

    public String getContentType() {
	return this.contentType;
    }

    public void setContentType(final String newValue) {
        final String oldValue = this.contentType;
        this.contentType = newValue;
        firePropertyChange("contentType", oldValue, newValue);
    }

    public Long getCreatedBy() {
	return this.createdBy;
    }

    public void setCreatedBy(final Long newValue) {
        final Long oldValue = this.createdBy;
        this.createdBy = newValue;
        firePropertyChange("createdBy", oldValue, newValue);
    }

    public Timestamp getCreatedDate() {
	return this.createdDate;
    }

    public void setCreatedDate(final Timestamp newValue) {
        final Timestamp oldValue = this.createdDate;
        this.createdDate = newValue;
        firePropertyChange("createdDate", oldValue, newValue);
    }

    public byte[] getFileDetail() {
	return this.fileDetail;
    }

    public void setFileDetail(final byte[] newValue) {
        final byte[] oldValue = this.fileDetail;
        this.fileDetail = newValue;
        firePropertyChange("fileDetail", oldValue, newValue);
    }

    public boolean getIsLocked() {
	return this.isLocked;
    }

    /**
     * The old flag is boxed before assignment and the new one boxed from the field. Boolean.equals
     * compares values, so setting the same flag again leaves the property unmarked.
     */
    public void setIsLocked(final boolean newValue) {
        final Boolean  oldValue = this.isLocked;
        this.isLocked = newValue;
        firePropertyChange("isLocked", oldValue, this.isLocked);
    }

    /**
     * Writes six elements in this order under parent; fileDetail is not exported. Any exception is
     * rethrown as an ExportImportException.
     */
    public void export(final Element parent, final ExportImportContext context) throws ExportImportException {
        try {
            parent.addContent(ExportImportUtil.exportToElement(TAG_FILE_ID, this.getFileId()));
            parent.addContent(ExportImportUtil.exportToElement(TAG_FILE_NAME, this.getFileName()));
            parent.addContent(ExportImportUtil.exportToElement(TAG_CONTENT_TYPE, this.getContentType()));
            parent.addContent(ExportImportUtil.exportToElement(TAG_CREATED_BY, this.getCreatedBy()));
            parent.addContent(ExportImportUtil.exportToElement(TAG_CREATED_DATE, this.getCreatedDate()));
            parent.addContent(ExportImportUtil.exportToElement(TAG_IS_LOCKED, this.getIsLocked()));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    } // end export()

    /**
     * Reads values back through the setters, so every overlaid property is change-tracked. fileId
     * and fileDetail keep their current values. The Boolean is unboxed, so a null result throws
     * inside the try and is wrapped like any other failure.
     */
    public void overlay(final Element parent, final ExportImportContext context) throws ExportImportException {
        try {
            this.setFileName(ExportImportUtil.getString(parent, TAG_FILE_NAME));
            this.setContentType(ExportImportUtil.getString(parent, TAG_CONTENT_TYPE));
            this.setCreatedBy(ExportImportUtil.getLong(parent, TAG_CREATED_BY));
            this.setCreatedDate(ExportImportUtil.getTimestamp(parent, TAG_CREATED_DATE));
            this.setIsLocked((Boolean) ExportImportUtil.getBoolean(parent, TAG_IS_LOCKED));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    } // end overlay()

    /**
     * Prints each property with its modified flag, then the superclass text. fileDetail prints as
     * the array's default identity string, not its contents.
     */
    @Override
    public String toString() {
	    StringBuilder buf = new StringBuilder();
	    buf.append("fileId("+  isPropertyModified("fileId") + ") = " +  this.fileId);
	    buf.append(", fileName("+  isPropertyModified("fileName") + ") = " +  this.fileName);
	    buf.append(", contentType("+  isPropertyModified("contentType") + ") = " +  this.contentType);
	    buf.append(", createdBy("+  isPropertyModified("createdBy") + ") = " +  this.createdBy);
	    buf.append(", createdDate("+  isPropertyModified("createdDate") + ") = " +  this.createdDate);
	    buf.append(", fileDetail("+  isPropertyModified("fileDetail") + ") = " +  this.fileDetail);
	    buf.append(", isLocked("+  isPropertyModified("isLocked") + ") = " +  this.isLocked);

	    buf.append(", "+ super.toString());

	    return buf.toString();
	}

    /**
     * Unlike export, this writes all seven fields, fileDetail included, before the superclass adds
     * its own elements.
     */
    public void toXML(Element me) {
        	me.addContent(createElementWithContent(TAG_FILE_ID, this.fileId));
	me.addContent(createElementWithContent(TAG_FILE_NAME, this.fileName));
	me.addContent(createElementWithContent(TAG_CONTENT_TYPE, this.contentType));
	me.addContent(createElementWithContent(TAG_CREATED_BY, this.createdBy));
	me.addContent(createElementWithContent(TAG_CREATED_DATE, this.createdDate));
	me.addContent(createElementWithContent(TAG_FILE_DETAIL, this.fileDetail));
	me.addContent(createElementWithContent(TAG_IS_LOCKED, this.isLocked));
        super.toXML(me);
    }

    /**
     * Copies the versioning context and every field except fileId, so the copy has no id until one
     * is assigned. The values are set through the setters, and setRecordState(1) is applied last.
     */
    public AbstractPO clonePO() throws AlraNoException {

        final TaskAttachment cloning = new TaskAttachment();

        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setFileName(this.fileName);
        cloning.setContentType(this.contentType);
        cloning.setCreatedBy(this.createdBy);
        cloning.setCreatedDate(this.createdDate);
        cloning.setFileDetail(this.fileDetail);
        cloning.setIsLocked(this.isLocked);
        cloning.setRecordState(1);
        return cloning;
    }
}
