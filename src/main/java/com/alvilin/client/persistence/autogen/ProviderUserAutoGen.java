package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class ProviderUserAutoGen extends AbstractRootPO<POType.ProviderUser> implements Serializable, UnversionedPO {
	public static final String PROPERTY_USER_ID = "userId";
	public static final String PROPERTY_USER_NAME = "userName";
	public static final String PROPERTY_PASSWD = "passwd";
	public static final String PROPERTY_FULL_NAME = "fullName";
	public static final String PROPERTY_IS_DISABLED = "isDisabled";
	public static final String PROPERTY_LAST_LOGIN_DATETIME = "lastLoginDatetime";
	public static final String PROPERTY_OLD_PASSWORDS = "oldPasswords";

	protected com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.ProviderUser> userId;
	protected transient com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator userIdValidator;
	protected java.lang.String userName;
	protected transient com.alvilin.client.persistence.common.validator.ProviderUserUserNamePropertyValidator userNameValidator;
	protected java.lang.String passwd;
	protected transient com.alvilin.client.persistence.common.validator.StringPropertyValidator passwdValidator;
	protected java.lang.String fullName;
	protected transient com.alvilin.client.persistence.common.validator.StringPropertyValidator fullNameValidator;
	protected boolean isDisabled;
	protected transient com.alvilin.client.persistence.common.validator.BooleanPropertyValidator isDisabledValidator;
	protected java.sql.Timestamp lastLoginDatetime;
	protected transient com.alvilin.client.persistence.common.validator.DatePropertyValidator lastLoginDatetimeValidator;
	protected java.lang.String oldPasswords;
	protected transient com.alvilin.client.persistence.common.validator.StringPropertyValidator oldPasswordsValidator;

	//keep track of which properties have been modified
	protected Set<String> changedProperties;

	public com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.ProviderUser> getId() {
		return getUserId();
	}

	public void setId(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.ProviderUser> newValue) {
		setUserId(newValue);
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
		internalFindDependencies( userId, "", ret );
		return ret;
	}

	public final POType getPOType() {
		return POType.ProviderUser;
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
		if (propertyName.equals("userId"))
		{
			if (userIdValidator == null)
			{
				userIdValidator = new com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator();
				userIdValidator.setPropertyName(propertyName);
				userIdValidator.setModelObject(this);
			}
			return userIdValidator;
		}
		if (propertyName.equals("userName"))
		{
			if (userNameValidator == null)
			{
				userNameValidator = new com.alvilin.client.persistence.common.validator.ProviderUserUserNamePropertyValidator();
				userNameValidator.setPropertyName(propertyName);
				userNameValidator.setModelObject(this);
				userNameValidator.setRequired(true);
				userNameValidator.setLength(50);
				userNameValidator.setInvalidChars("\"'&?<>:;");
			}
			return userNameValidator;
		}
		if (propertyName.equals("passwd"))
		{
			if (passwdValidator == null)
			{
				passwdValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				passwdValidator.setPropertyName(propertyName);
				passwdValidator.setModelObject(this);
				passwdValidator.setLength(250);
			}
			return passwdValidator;
		}
		if (propertyName.equals("fullName"))
		{
			if (fullNameValidator == null)
			{
				fullNameValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				fullNameValidator.setPropertyName(propertyName);
				fullNameValidator.setModelObject(this);
				fullNameValidator.setLength(50);
			}
			return fullNameValidator;
		}
		if (propertyName.equals("isDisabled"))
		{
			if (isDisabledValidator == null)
			{
				isDisabledValidator = new com.alvilin.client.persistence.common.validator.BooleanPropertyValidator();
				isDisabledValidator.setPropertyName(propertyName);
				isDisabledValidator.setModelObject(this);
			}
			return isDisabledValidator;
		}
		if (propertyName.equals("lastLoginDatetime"))
		{
			if (lastLoginDatetimeValidator == null)
			{
				lastLoginDatetimeValidator = new com.alvilin.client.persistence.common.validator.DatePropertyValidator();
				lastLoginDatetimeValidator.setPropertyName(propertyName);
				lastLoginDatetimeValidator.setModelObject(this);
			}
			return lastLoginDatetimeValidator;
		}
		if (propertyName.equals("oldPasswords"))
		{
			if (oldPasswordsValidator == null)
			{
				oldPasswordsValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				oldPasswordsValidator.setPropertyName(propertyName);
				oldPasswordsValidator.setModelObject(this);
				oldPasswordsValidator.setLength(2000);
			}
			return oldPasswordsValidator;
		}
		return super.getPropertyValidator(propertyName);
	}

	public java.util.Collection<java.lang.String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_USER_ID);
		result.add(PROPERTY_USER_NAME);
		result.add(PROPERTY_PASSWD);
		result.add(PROPERTY_FULL_NAME);
		result.add(PROPERTY_IS_DISABLED);
		result.add(PROPERTY_LAST_LOGIN_DATETIME);
		result.add(PROPERTY_OLD_PASSWORDS);
		return result;
	}

	public java.lang.Object getPropertyValue(java.lang.String propertyName) {
		if (propertyName.equals(PROPERTY_USER_ID)) {
			return userId;
		}
		if (propertyName.equals(PROPERTY_USER_NAME)) {
			return userName;
		}
		if (propertyName.equals(PROPERTY_PASSWD)) {
			return passwd;
		}
		if (propertyName.equals(PROPERTY_FULL_NAME)) {
			return fullName;
		}
		if (propertyName.equals(PROPERTY_IS_DISABLED)) {
			return isDisabled?Boolean.TRUE:Boolean.FALSE;
		}
		if (propertyName.equals(PROPERTY_LAST_LOGIN_DATETIME)) {
			return lastLoginDatetime;
		}
		if (propertyName.equals(PROPERTY_OLD_PASSWORDS)) {
			return oldPasswords;
		}
		return super.getPropertyValue(propertyName);
	}

	public boolean setPropertyValue(java.lang.String propertyName, java.lang.Object propertyValue) {
		if (propertyName.equals(PROPERTY_USER_ID)) {
			setUserId((com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.ProviderUser>)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_USER_NAME)) {
			setUserName((java.lang.String)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_PASSWD)) {
			setPasswd((java.lang.String)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_FULL_NAME)) {
			setFullName((java.lang.String)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_IS_DISABLED)) {
			setIsDisabled((java.lang.Boolean)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_LOGIN_DATETIME)) {
			setLastLoginDatetime((java.sql.Timestamp)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_OLD_PASSWORDS)) {
			setOldPasswords((java.lang.String)propertyValue);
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

	public com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.ProviderUser> getUserId() {
		return userId;
	}

	public void setUserId(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.ProviderUser> newValue) {
		ID<POType.ProviderUser> oldValue = userId;
		userId = newValue;
		firePropertyChange( "userId", oldValue, newValue );
	}
	public java.lang.String getUserName() {
		return userName;
	}

	public void setUserName(java.lang.String newValue) {
		String oldValue = userName;
		userName = newValue;
		firePropertyChange( "userName", oldValue, newValue );
	}
	public java.lang.String getPasswd() {
		return passwd;
	}

	public void setPasswd(java.lang.String newValue) {
		String oldValue = passwd;
		passwd = newValue;
		firePropertyChange( "passwd", oldValue, newValue );
	}
	public java.lang.String getFullName() {
		return fullName;
	}

	public void setFullName(java.lang.String newValue) {
		String oldValue = fullName;
		fullName = newValue;
		firePropertyChange( "fullName", oldValue, newValue );
	}
	public boolean getIsDisabled() {
		return isDisabled;
	}

	public void setIsDisabled(boolean newValue) {
		Boolean oldValue = isDisabled;
		isDisabled = newValue;
		firePropertyChange( "isDisabled", oldValue, isDisabled );
	}
	public java.sql.Timestamp getLastLoginDatetime() {
		return lastLoginDatetime;
	}

	public void setLastLoginDatetime(java.sql.Timestamp newValue) {
		Timestamp oldValue = lastLoginDatetime;
		lastLoginDatetime = newValue;
		firePropertyChange( "lastLoginDatetime", oldValue, newValue );
	}
	public java.lang.String getOldPasswords() {
		return oldPasswords;
	}

	public void setOldPasswords(java.lang.String newValue) {
		String oldValue = oldPasswords;
		oldPasswords = newValue;
		firePropertyChange( "oldPasswords", oldValue, newValue );
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append( "userId(" + isPropertyModified(PROPERTY_USER_ID) + ") = " + userId );
		buf.append( ", userName(" + isPropertyModified(PROPERTY_USER_NAME) + ") = " + userName );
		buf.append( ", passwd(" + isPropertyModified(PROPERTY_PASSWD) + ") = " + passwd );
		buf.append( ", fullName(" + isPropertyModified(PROPERTY_FULL_NAME) + ") = " + fullName );
		buf.append( ", isDisabled(" + isPropertyModified(PROPERTY_IS_DISABLED) + ") = " + isDisabled );
		buf.append( ", lastLoginDatetime(" + isPropertyModified(PROPERTY_LAST_LOGIN_DATETIME) + ") = " + lastLoginDatetime );
		buf.append( ", oldPasswords(" + isPropertyModified(PROPERTY_OLD_PASSWORDS) + ") = " + oldPasswords );
		buf.append(", " + super.toString());

		return buf.toString();
	}

	/**
	 * @generated
	 */
	@Override
	public void toXML(Element root)
	{
		root.addContent( createElementWithContent( PROPERTY_USER_ID, userId ) );
		root.addContent( createElementWithContent( PROPERTY_USER_NAME, userName ) );
		root.addContent( createElementWithContent( PROPERTY_PASSWD, passwd ) );
		root.addContent( createElementWithContent( PROPERTY_FULL_NAME, fullName ) );
		root.addContent( createElementWithContent( PROPERTY_IS_DISABLED, isDisabled ) );
		root.addContent( createElementWithContent( PROPERTY_LAST_LOGIN_DATETIME, lastLoginDatetime ) );
		root.addContent( createElementWithContent( PROPERTY_OLD_PASSWORDS, oldPasswords ) );
		super.toXML(root);
	}

	/**
	 * @generated
	 */
	public AbstractPO clonePO() throws com.alvilin.core.AlraNoException {
		ProviderUser cloning = new ProviderUser();
		cloning.setVersioningContext( getVersioningContext() );
		cloning.setUserName( userName );
		cloning.setPasswd( passwd );
		cloning.setFullName( fullName );
		cloning.setIsDisabled( isDisabled );
		cloning.setLastLoginDatetime( lastLoginDatetime );
		cloning.setOldPasswords( oldPasswords );
		cloning.setRecordState(1);
		return cloning;
	}
}
