package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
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

/**The generated base class for the model object com.alvilin.client.persistence.ManagedAsset*/
public abstract class ManagedAssetAutoGen extends AbstractLibraryPO<POType.ManagedAsset> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
	public static final String PROPERTY_MANAGED_ASSET_ID = "managedAssetId";
	public static final String PROPERTY_ASSET_UUID = "assetUuid";
	public static final String PROPERTY_MIME_TYPE = "mimeType";
	public static final String PROPERTY_CHAR_ENCODING = "charEncoding";
	public static final String PROPERTY_ASSET_TYPE_CODE = "assetTypeCode";
	public static final String PROPERTY_LENGTH = "length";
	public static final String PROPERTY_LOCAL_LAST_MODIFICATION = "localLastModification";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	public static final String TAG_MANAGED_ASSET_ID = "managedAssetId";
	public static final String TAG_ASSET_UUID = "assetUuid";
	public static final String TAG_MIME_TYPE = "mimeType";
	public static final String TAG_CHAR_ENCODING = "charEncoding";
	public static final String TAG_ASSET_TYPE_CODE = "assetTypeCode";
	public static final String TAG_LENGTH = "length";
	public static final String TAG_LOCAL_LAST_MODIFICATION = "localLastModification";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	protected ID<POType.ManagedAsset> managedAssetId;
	protected TWUUID assetUuid;
	protected String mimeType;
	protected transient StringPropertyValidator mimeTypeValidator;
	protected String charEncoding;
	protected transient StringPropertyValidator charEncodingValidator;
	protected String assetTypeCode;
	protected transient StringPropertyValidator assetTypeCodeValidator;
	protected long length;
	protected transient BigDecimalPropertyValidator lengthValidator;
	protected long localLastModification;
	protected transient BigDecimalPropertyValidator localLastModificationValidator;

	protected String name;
	protected transient StringPropertyValidator nameValidator;

	protected String description;
	protected transient StringPropertyValidator descriptionValidator;

	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	TWUUID versionSummaryId;

	protected Set<String> changedProperties;

	/**Return a correctly-cast ID of this PO's type*/
	public ID<POType.ManagedAsset> getId()
	{
		return getManagedAssetId();
	}

	public void setId(ID<POType.ManagedAsset> newValue)
	{
		setManagedAssetId(newValue);
	}

	/**@see AbstractPO#validate(Collection)*/
	public void validate(Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
	}

	/**@see AbstractPO#setVersioningContext(VersioningContext)*/
	public void setVersioningContext(VersioningContext context)
	{
		super.setVersioningContext(context);
	}

	/**@see AbstractPO#getExternalDependencies()*/
	public List<PODependency> getExternalDependencies()
	{
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(managedAssetId, "", ret);
		return ret;
	}

	public final POType getPOType()
	{
		return POType.ManagedAsset;
	}

	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}

	/** Hook for subclasses; finds no dependencies here **/
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
	{
	}

	/** Hook for subclasses; updates nothing here **/
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		return false;
	}

	/**@see TWObject#getPropertyValidator(String)*/
	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if (propertyName.equals(PROPERTY_MIME_TYPE)) {
			if (mimeTypeValidator == null) {
				mimeTypeValidator = new StringPropertyValidator();
				mimeTypeValidator.setPropertyName(propertyName);
				mimeTypeValidator.setModelObject(this);
				mimeTypeValidator.setLength(100);
			}
			return mimeTypeValidator;
		}
		if (propertyName.equals(PROPERTY_CHAR_ENCODING)) {
			if (charEncodingValidator == null) {
				charEncodingValidator = new StringPropertyValidator();
				charEncodingValidator.setPropertyName(propertyName);
				charEncodingValidator.setModelObject(this);
				charEncodingValidator.setLength(100);
			}
			return charEncodingValidator;
		}
		if (propertyName.equals(PROPERTY_ASSET_TYPE_CODE)) {
			if (assetTypeCodeValidator == null) {
				assetTypeCodeValidator = new StringPropertyValidator();
				assetTypeCodeValidator.setPropertyName(propertyName);
				assetTypeCodeValidator.setModelObject(this);
				assetTypeCodeValidator.setLength(1);
			}
			return assetTypeCodeValidator;
		}
		if (propertyName.equals(PROPERTY_LENGTH)) {
			if (lengthValidator == null) {
				lengthValidator = new BigDecimalPropertyValidator();
				lengthValidator.setPropertyName(propertyName);
				lengthValidator.setModelObject(this);
			}
			return lengthValidator;
		}
		if (propertyName.equals(PROPERTY_LOCAL_LAST_MODIFICATION)) {
			if (localLastModificationValidator == null) {
				localLastModificationValidator = new BigDecimalPropertyValidator();
				localLastModificationValidator.setPropertyName(propertyName);
				localLastModificationValidator.setModelObject(this);
			}
			return localLastModificationValidator;
		}
		if (propertyName.equals(PROPERTY_NAME)) {
			if (nameValidator == null) {
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				nameValidator.setLength(64);
			}
			return nameValidator;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			if (descriptionValidator == null) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
			}
			return descriptionValidator;
		}
		if (propertyName.equals(PROPERTY_GUID)) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			if (lastModifiedValidator == null) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			if (lastModifiedByUserIdValidator == null) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}
		return super.getPropertyValidator(propertyName);
	}

	/**@see TWObject#getPropertyNames()*/
	public Collection<String> getPropertyNames()
	{
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_MANAGED_ASSET_ID);
		result.add(PROPERTY_ASSET_UUID);
		result.add(PROPERTY_MIME_TYPE);
		result.add(PROPERTY_CHAR_ENCODING);
		result.add(PROPERTY_ASSET_TYPE_CODE);
		result.add(PROPERTY_LENGTH);
		result.add(PROPERTY_LOCAL_LAST_MODIFICATION);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**@see TWObject#getPropertyValue(String)*/
	public Object getPropertyValue(String propertyName)
	{
		if (propertyName.equals(PROPERTY_MANAGED_ASSET_ID)) {
			return managedAssetId;
		}
		if (propertyName.equals(PROPERTY_ASSET_UUID)) {
			return assetUuid;
		}
		if (propertyName.equals(PROPERTY_MIME_TYPE)) {
			return mimeType;
		}
		if (propertyName.equals(PROPERTY_CHAR_ENCODING)) {
			return charEncoding;
		}
		if (propertyName.equals(PROPERTY_ASSET_TYPE_CODE)) {
			return assetTypeCode;
		}
		if (propertyName.equals(PROPERTY_LENGTH)) {
			return length;
		}
		if (propertyName.equals(PROPERTY_LOCAL_LAST_MODIFICATION)) {
			return localLastModification;
		}
		if (propertyName.equals(PROPERTY_NAME)) {
			return name;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			return description;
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

	/**@see TWObject#setPropertyValue(String, Object)*/
	public boolean setPropertyValue(String propertyName, Object propertyValue)
	{
		if (propertyName.equals(PROPERTY_MANAGED_ASSET_ID)) {
			setManagedAssetId((ID<POType.ManagedAsset>) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_ASSET_UUID)) {
			setAssetUuid((TWUUID) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_MIME_TYPE)) {
			setMimeType((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_CHAR_ENCODING)) {
			setCharEncoding((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_ASSET_TYPE_CODE)) {
			setAssetTypeCode((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LENGTH)) {
			setLength(((Long) propertyValue).longValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_LOCAL_LAST_MODIFICATION)) {
			setLocalLastModification(((Long) propertyValue).longValue());
			return true;
		}
		if (propertyName.equals(PROPERTY_NAME)) {
			setName((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			setDescription((String) propertyValue);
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

	/**@see AbstractPO#clearLocalModificationState()*/
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();

		changedProperties = CollectionsFactory.newHashSet();

	}

	protected void firePropertyChange(String propName, Object oldValue, Object newValue)
	{
		super.firePropertyChange(propName, oldValue, newValue);
		if ((oldValue != null) && (newValue != null) && oldValue.equals(newValue))
		{
			return;
		}
		setPropertyModified(propName, true);
	}

	/**@param property the name of the property to set
	 * @param modified true if the property's value has changed since the PO was created or since it was last persisted*/
	protected void setPropertyModified(String property, boolean modified)
	{
		if (changedProperties == null)
			changedProperties = CollectionsFactory.newHashSet();

		if (modified)
		{
			changedProperties.add(property);
		}
		else
		{
			changedProperties.remove(property);
		}
	}

	/**@param property the name of the property whose modification state is being queried
	 * @return true iff the value of the property has been modified relative to its value at the time the object was created or the last time the object was persisted*/
	public boolean isPropertyModified(String property)
	{
		return (changedProperties != null) && (changedProperties.contains(property));
	}

	/**@see AbstractPO#setRecordStateRecursively(int)*/
	@SuppressWarnings("unchecked")
	public void setRecordStateRecursively(int newState)
	{
		super.setRecordStateRecursively(newState);
	}

	public ID<POType.ManagedAsset> getManagedAssetId()
	{
		return managedAssetId;
	}

	public void setManagedAssetId(ID<POType.ManagedAsset> newValue)
	{
		ID<POType.ManagedAsset> oldValue = managedAssetId;
		managedAssetId = newValue;
		firePropertyChange(PROPERTY_MANAGED_ASSET_ID, oldValue, newValue);
	}

	public TWUUID getAssetUuid()
	{
		return assetUuid;
	}

	public void setAssetUuid(TWUUID newValue)
	{
		TWUUID oldValue = assetUuid;
		assetUuid = newValue;
		firePropertyChange(PROPERTY_ASSET_UUID, oldValue, newValue);
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String newValue)
	{
		String oldValue = mimeType;
		mimeType = newValue;
		firePropertyChange(PROPERTY_MIME_TYPE, oldValue, newValue);
	}

	public String getCharEncoding()
	{
		return charEncoding;
	}

	public void setCharEncoding(String newValue)
	{
		String oldValue = charEncoding;
		charEncoding = newValue;
		firePropertyChange(PROPERTY_CHAR_ENCODING, oldValue, newValue);
	}

	public String getAssetTypeCode()
	{
		return assetTypeCode;
	}

	public void setAssetTypeCode(String newValue)
	{
		String oldValue = assetTypeCode;
		assetTypeCode = newValue;
		firePropertyChange(PROPERTY_ASSET_TYPE_CODE, oldValue, newValue);
	}

	public long getLength()
	{
		return length;
	}

	public void setLength(long newValue)
	{
		long oldValue = length;
		length = newValue;
		firePropertyChange(PROPERTY_LENGTH, oldValue, newValue);
	}

	public long getLocalLastModification()
	{
		return localLastModification;
	}

	public void setLocalLastModification(long newValue)
	{
		long oldValue = localLastModification;
		localLastModification = newValue;
		firePropertyChange(PROPERTY_LOCAL_LAST_MODIFICATION, oldValue, newValue);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String newValue)
	{
		super.setName(newValue);
		String oldValue = name;
		name = newValue;
		firePropertyChange(PROPERTY_NAME, oldValue, newValue);
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String newValue)
	{
		String oldValue = description;
		description = newValue;
		firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
	}

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String newValue)
	{
		String oldValue = guid;
		guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	public TWUUID getVersionId()
	{
		return versionId;
	}

	public void setVersionId(TWUUID newValue)
	{
		TWUUID oldValue = versionId;
		versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	public Timestamp getLastModified()
	{
		return lastModified;
	}

	public void setLastModified(Timestamp newValue)
	{
		Timestamp oldValue = lastModified;
		lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	public ID<POType.User> getLastModifiedByUserId()
	{
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue)
	{
		ID<POType.User> oldValue = lastModifiedByUserId;
		lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try {
			element.addContent(ExportImportUtil.exportToElement(TAG_MANAGED_ASSET_ID, getManagedAssetId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_ASSET_UUID, getAssetUuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_MIME_TYPE, getMimeType()));
			element.addContent(ExportImportUtil.exportToElement(TAG_CHAR_ENCODING, getCharEncoding()));
			element.addContent(ExportImportUtil.exportToElement(TAG_ASSET_TYPE_CODE, getAssetTypeCode()));
			element.addContent(ExportImportUtil.exportToElement(TAG_LENGTH, Long.valueOf(getLength())));
			element.addContent(ExportImportUtil.exportToElement(TAG_LOCAL_LAST_MODIFICATION, Long.valueOf(getLocalLastModification())));
			element.setAttribute(ATTR_NAME, getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try {
			setAssetUuid(ExportImportUtil.getTWUUID(element, TAG_ASSET_UUID));
			setMimeType(ExportImportUtil.getString(element, TAG_MIME_TYPE));
			setCharEncoding(ExportImportUtil.getString(element, TAG_CHAR_ENCODING));
			setAssetTypeCode(ExportImportUtil.getString(element, TAG_ASSET_TYPE_CODE));
			setLength(ExportImportUtil.getLong(element, TAG_LENGTH));
			setLocalLastModification(ExportImportUtil.getLong(element, TAG_LOCAL_LAST_MODIFICATION));
			setName(ExportImportUtil.getString(element, TAG_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			setGuid(ExportImportUtil.getString(element, TAG_GUID));
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}


	public String toString()
	{
		StringBuilder buf = new StringBuilder();

		buf.append("managedAssetId(" + isPropertyModified(PROPERTY_MANAGED_ASSET_ID) + ") = " + managedAssetId);
		buf.append(", assetUuid(" + isPropertyModified(PROPERTY_ASSET_UUID) + ") = " + assetUuid);
		buf.append(", mimeType(" + isPropertyModified(PROPERTY_MIME_TYPE) + ") = " + mimeType);
		buf.append(", charEncoding(" + isPropertyModified(PROPERTY_CHAR_ENCODING) + ") = " + charEncoding);
		buf.append(", assetTypeCode(" + isPropertyModified(PROPERTY_ASSET_TYPE_CODE) + ") = " + assetTypeCode);
		buf.append(", length(" + isPropertyModified(PROPERTY_LENGTH) + ") = " + length);
		buf.append(", localLastModification(" + isPropertyModified(PROPERTY_LOCAL_LAST_MODIFICATION) + ") = " + localLastModification);
		buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	/**@see AbstractPO#toXML(org.jdom.Element) */
	public void toXML(Element root)
	{
		root.addContent(createElementWithContent(TAG_MANAGED_ASSET_ID, managedAssetId));
		root.addContent(createElementWithContent(TAG_ASSET_UUID, assetUuid));
		root.addContent(createElementWithContent(TAG_MIME_TYPE, mimeType));
		root.addContent(createElementWithContent(TAG_CHAR_ENCODING, charEncoding));
		root.addContent(createElementWithContent(TAG_ASSET_TYPE_CODE, assetTypeCode));
		root.addContent(createElementWithContent(TAG_LENGTH, length));
		root.addContent(createElementWithContent(TAG_LOCAL_LAST_MODIFICATION, localLastModification));
		root.addContent(createElementWithContent(TAG_NAME, name));
		root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		super.toXML(root);
	}

	/**@generated
	 * @see com.alvilin.client.persistence.common.AbstractLibraryPO#clonePO()*/
	public AbstractPO clonePO() throws AlraNoException
	{
		ManagedAsset cloning = new ManagedAsset();
		cloning.setVersioningContext(getVersioningContext());
		cloning.setAssetUuid(assetUuid);
		cloning.setMimeType(mimeType);
		cloning.setCharEncoding(charEncoding);
		cloning.setAssetTypeCode(assetTypeCode);
		cloning.setLength(length);
		cloning.setLocalLastModification(localLastModification);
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
