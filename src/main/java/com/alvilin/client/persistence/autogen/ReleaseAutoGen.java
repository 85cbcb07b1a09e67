package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Release;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class ReleaseAutoGen extends AbstractRootPO<POType.Release> implements Serializable, UnversionedPO,CreationAwarePO {
	public static final String PROPERTY_RELEASE_ID = "releaseId";
	public static final String PROPERTY_CREATED_BY_USER_ID = "createdByUserId";
	public static final String PROPERTY_CREATED_ON = "createdOn";
	public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

	protected com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Release> releaseId;
	protected com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User> createdByUserId;
	protected transient com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator createdByUserIdValidator;
	protected java.sql.Timestamp createdOn;
	protected transient com.alvilin.client.persistence.common.validator.DatePropertyValidator createdOnValidator;
	protected com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Snapshot> snapshotId;

	//keep track of which properties have been modified
	protected Set<String> changedProperties;

	public com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Release> getId() {
		return getReleaseId();
	}

	public void setId(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Release> newValue) {
		setReleaseId(newValue);
	}

	public void validate(Collection<com.alvilin.client.persistence.common.ValidationError> validationErrors) {
		super.validate(validationErrors);
	}

	public void setVersioningContext(com.alvilin.client.persistence.common.versioning.VersioningContext context) {
		super.setVersioningContext(context);
	}

	/**
	 * @generated
	 */
	public List<PODependency> getExternalDependencies()
	{
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies( releaseId, "", ret );
		return ret;
	}

	public final POType getPOType() {
		return POType.Release;
	}

	/**
	 * @generated
	 */
	public void internalFindDependencies( ID sourceId, String location, List<PODependency> dependencies )
	{
	}

	/**
	 * @generated
	 */
	public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates )
	{
		return false;
	}

	public com.alvilin.client.persistence.common.validator.TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if (propertyName.equals("createdByUserId"))
		{
			if (createdByUserIdValidator == null)
			{
				createdByUserIdValidator = new com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator();
				createdByUserIdValidator.setPropertyName(propertyName);
				createdByUserIdValidator.setModelObject(this);
			}
			return createdByUserIdValidator;
		}
		if (propertyName.equals("createdOn"))
		{
			if (createdOnValidator == null)
			{
				createdOnValidator = new com.alvilin.client.persistence.common.validator.DatePropertyValidator();
				createdOnValidator.setPropertyName(propertyName);
				createdOnValidator.setModelObject(this);
			}
			return createdOnValidator;
		}
		return super.getPropertyValidator(propertyName);
	}

	public java.util.Collection<java.lang.String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_RELEASE_ID);
		result.add(PROPERTY_CREATED_BY_USER_ID);
		result.add(PROPERTY_CREATED_ON);
		result.add(PROPERTY_SNAPSHOT_ID);
		return result;
	}

	public java.lang.Object getPropertyValue(java.lang.String propertyName) {
		if (propertyName.equals(PROPERTY_RELEASE_ID)) {
			return releaseId;
		}
		if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
			return createdByUserId;
		}
		if (propertyName.equals(PROPERTY_CREATED_ON)) {
			return createdOn;
		}
		if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
			return snapshotId;
		}
		return super.getPropertyValue(propertyName);
	}

	public boolean setPropertyValue(java.lang.String propertyName, java.lang.Object propertyValue) {
		if (propertyName.equals(PROPERTY_RELEASE_ID)) {
			setReleaseId((com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Release>)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
			setCreatedByUserId((com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User>)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_CREATED_ON)) {
			setCreatedOn((java.sql.Timestamp)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
			setSnapshotId((com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Snapshot>)propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		changedProperties = CollectionsFactory.<String>newHashSet();
	}

	protected void firePropertyChange( String propName, Object oldValue, Object newValue )
	{
		super.firePropertyChange( propName, oldValue, newValue );

		// if the underlying value did not change, do not mark the property as modified
		if (oldValue != null && newValue != null && oldValue.equals(newValue))
		{
			return;
		}

		setPropertyModified( propName, true );
	}

	protected void setPropertyModified( String property, boolean modified )
	{
		if ( changedProperties == null )
		{
			changedProperties = CollectionsFactory.<String>newHashSet();
		}
		if ( modified )
		{
			changedProperties.add( property );
		}
		else
		{
			changedProperties.remove( property );
		}
	}

	public boolean isPropertyModified( String property )
	{
		return changedProperties != null && changedProperties.contains( property );
	}


	public void setRecordStateRecursively(int newState)
	{
		super.setRecordStateRecursively(newState);
	}

	public com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Release> getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Release> newValue) {
		ID<POType.Release> oldValue = releaseId;
		releaseId = newValue;
		firePropertyChange( "releaseId", oldValue, newValue );
	}
	public com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User> getCreatedByUserId() {
		return createdByUserId;
	}

	public void setCreatedByUserId(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User> newValue) {
		ID<POType.User> oldValue = createdByUserId;
		createdByUserId = newValue;
		firePropertyChange( "createdByUserId", oldValue, newValue );
	}
	public java.sql.Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(java.sql.Timestamp newValue) {
		Timestamp oldValue = createdOn;
		createdOn = newValue;
		firePropertyChange( "createdOn", oldValue, newValue );
	}
	public com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Snapshot> getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Snapshot> newValue) {
		ID<POType.Snapshot> oldValue = snapshotId;
		snapshotId = newValue;
		firePropertyChange( "snapshotId", oldValue, newValue );
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append( "releaseId(" + isPropertyModified(PROPERTY_RELEASE_ID) + ") = " + releaseId );
		buf.append( ", createdByUserId(" + isPropertyModified(PROPERTY_CREATED_BY_USER_ID) + ") = " + createdByUserId );
		buf.append( ", createdOn(" + isPropertyModified(PROPERTY_CREATED_ON) + ") = " + createdOn );
		buf.append( ", snapshotId(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId );
		buf.append(", " + super.toString());

		return buf.toString();
	}

	/**
	 * @generated
	 */
	@Override
	public void toXML(Element root)
	{
		root.addContent( createElementWithContent( PROPERTY_RELEASE_ID, releaseId ) );
		root.addContent( createElementWithContent( PROPERTY_CREATED_BY_USER_ID, createdByUserId ) );
		root.addContent( createElementWithContent( PROPERTY_CREATED_ON, createdOn ) );
		root.addContent( createElementWithContent( PROPERTY_SNAPSHOT_ID, snapshotId ) );
		super.toXML(root);
	}

	/**
	 * @generated
	 */
	public AbstractPO clonePO() throws com.alvilin.core.AlraNoException {
		Release cloning = new Release();
		cloning.setVersioningContext( getVersioningContext() );
		cloning.setCreatedByUserId( createdByUserId );
		cloning.setCreatedOn( createdOn );
		cloning.setSnapshotId( snapshotId );
		cloning.setRecordState(1);
		return cloning;
	}
}
