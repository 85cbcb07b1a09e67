/*
 * Represents one input property that belongs to an IC parent as a persistent object with twelve
 * named properties, and gives generic access to them by name, per-property validators, change
 * tracking and XML import and export. Every typed setter stores its new value and then calls
 * firePropertyChange, which records the property name in changedProperties;
 * clearLocalModificationState empties that set again. The parent link is kept in two places:
 * setParent copies the parent's id into iCId, and getParentId prefers the live parent, falling
 * back to iCId. export writes ten properties, overlay reads them back into an existing object, and
 * toXML writes all twelve plus whatever the superclass adds.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICInputProperty;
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
 * Abstract base for the ICInputProperty type: clonePO builds an ICInputProperty, and remove casts
 * this to that type before handing it to the parent, so a runtime instance must be that subclass
 * for remove to succeed.
 */
public abstract class ICInputPropertyAutoGen extends AbstractPO<POType.ICInputProperty>
	implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
	/**
	 * Property names serve as keys for getPropertyValue, setPropertyValue, getPropertyNames and
	 * getPropertyValidator, and as the entries stored in changedProperties by firePropertyChange.
	 */
	public static final String PROPERTY_IC_INPUT_PROPERTY_ID = "iCInputPropertyId";
	public static final String PROPERTY_IC_ID = "iCId";
	public static final String PROPERTY_SEQ = "seq";
	public static final String PROPERTY_KEY = "key";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_CLASS_TYPE = "classType";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * XML tag names used by export, overlay and toXML; they currently hold the same strings as the
	 * PROPERTY_ constants but are separate constants, so renaming one set does not rename the
	 * other.
	 */
	public final static String TAG_IC_INPUT_PROPERTY_ID = "iCInputPropertyId";
	public final static String TAG_IC_ID = "iCId";
	public final static String TAG_SEQ = "seq";
	public final static String TAG_KEY = "key";
	public final static String TAG_NAME = "name";
	public final static String TAG_CLASS_TYPE = "classType";
	public final static String TAG_DESCRIPTION = "description";
	public final static String TAG_VALUE = "value";
	public final static String TAG_GUID = "guid";
	public final static String TAG_VERSION_ID = "versionId";
	public final static String TAG_LAST_MODIFIED = "lastModified";
	public final static String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * Each value field is paired with a transient validator that getPropertyValidator creates on
	 * first request and then reuses; being transient, validators are not serialized and are built
	 * again after deserialization.
	 */
	protected ID<POType.ICInputProperty> iCInputPropertyId;
	protected transient BigDecimalPropertyValidator iCInputPropertyIdValidator;

	protected ID<POType.IC> iCId;
	protected transient BigDecimalPropertyValidator iCIdValidator;

	protected BigDecimal seq;
	protected transient BigDecimalPropertyValidator seqValidator;

	protected String key;
	protected transient StringPropertyValidator keyValidator;

	protected String name;
	protected transient StringPropertyValidator nameValidator;

	protected String classType;
	protected transient StringPropertyValidator classTypeValidator;

	protected String description;
	protected transient StringPropertyValidator descriptionValidator;

	protected String value;
	protected transient StringPropertyValidator valueValidator;

	/**
	 * Every new instance starts with a freshly generated GUID; clonePO and overlay (when the
	 * element has no guid child) replace it with another fresh one.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;

	/**
	 * Has no validator field, so getPropertyValidator("versionId") falls through to the superclass
	 * lookup.
	 */
	protected TWUUID versionId;

	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * Package-private and outside the property machinery: it is not listed by getPropertyNames,
	 * setting it fires no change, and neither toXML nor export writes it.
	 */
	TWUUID versionSummaryId;

	/**
	 * Names of properties changed since the last clearLocalModificationState; stays null until the
	 * first change or clear, and is not transient, so it is serialized with the object.
	 */
	protected Set<String> changedProperties;

	/**
	 * May be null while iCId still holds an id, for example on an object built with the
	 * no-argument constructor and given iCId through setPropertyValue; getParentId then answers
	 * from iCId.
	 */
	protected IC parent;

	/**
	 * Lets getParentId be passed wherever a UnaryFunction is expected; it declares
	 * RuntimeException as its exception type because getParentId throws no checked exception.
	 */
	public static final UnaryFunction<ICInputPropertyAutoGen, ID<POType.IC>, RuntimeException> getParentIdFunction = new UnaryFunction<ICInputPropertyAutoGen, ID<POType.IC>, RuntimeException>()
	{
		@Override
		public ID<POType.IC> execute(ICInputPropertyAutoGen po)
		{
			return po.getParentId();
		}
	};

	public ICInputPropertyAutoGen()
	{
	}

	/**
	 * Setting the parent goes through setICId, so "iCId" is marked modified right after
	 * construction: the old iCId is null, and firePropertyChange only skips marking when both
	 * values are non-null and equal.
	 */
	public ICInputPropertyAutoGen( IC parent )
	{
		this();
		setParent( parent );
	}

	public IC getParent()
	{
		return parent;
	}

	public void setParent( IC parent )
	{
		// The reference is stored before setICId fires, so a listener reacting to the iCId change
		// already sees the new parent.
		this.parent = parent;
		this.setICId( parent == null ? null : parent.getId() );
	}

	public ID<POType.IC> getParentId()
	{
		// The live parent's id wins over the stored iCId, so if the parent's id changes after
		// setParent, this returns the new id even though iCId still holds the old one until
		// syncWithServer or setParent copies it.
		return parent == null ? getICId() : parent.getId();
	}

	@Override
	public  ID<POType.ICInputProperty> getId()
	{
		return getICInputPropertyId();
	}

	public void setId( ID<POType.ICInputProperty> newValue)
	{
		setICInputPropertyId( newValue );
	}

	@Override
	public void validate( Collection<ValidationError> validationErrors )
	{
		super.validate( validationErrors );
	}

	@Override
	public void setVersioningContext( VersioningContext context )
	{
		super.setVersioningContext( context );
	}

	public final POType getPOType()
	{
		return POType.ICInputProperty;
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
	 * Holds no references to other objects, so it adds nothing to dependencies, and
	 * updateExternalDependencies returns false for any map, including an empty one.
	 */
	public void internalFindDependencies( @SuppressWarnings("unused") ID sourceId, @SuppressWarnings("unused") java.lang.String location, @SuppressWarnings("unused") List<PODependency> dependencies )
	{
		//No internal references to dependencies
	}

	public boolean updateExternalDependencies(@SuppressWarnings("unused") Map<Reference, Reference> dependencyUpdates)
	{
		return false;
	}

	@Override
	public TWPropertyValidator getPropertyValidator( String propertyName )
	{
		// Matches the name against each property in turn and creates that property's validator
		// once, bound to this object and the name; a null name throws NullPointerException because
		// equals is called on it.
		if ( propertyName.equals( "iCInputPropertyId" ) )
		{
			if ( iCInputPropertyIdValidator == null )
			{
				iCInputPropertyIdValidator = new BigDecimalPropertyValidator();
				iCInputPropertyIdValidator.setPropertyName( propertyName );
				iCInputPropertyIdValidator.setModelObject( this );
			}
			return iCInputPropertyIdValidator;
		}
		if ( propertyName.equals( "iCId" ) )
		{
			if ( iCIdValidator == null )
			{
				iCIdValidator = new BigDecimalPropertyValidator();
				iCIdValidator.setPropertyName( propertyName );
				iCIdValidator.setModelObject( this );
			}
			return iCIdValidator;
		}
		if ( propertyName.equals( "seq" ) )
		{
			if ( seqValidator == null )
			{
				seqValidator = new BigDecimalPropertyValidator();
				seqValidator.setPropertyName( propertyName );
				seqValidator.setModelObject( this );
			}
			return seqValidator;
		}
		if ( propertyName.equals( "key" ) )
		{
			if ( keyValidator == null )
			{
				keyValidator = new StringPropertyValidator();
				keyValidator.setPropertyName( propertyName );
				keyValidator.setModelObject( this );
				// Key, name and classType share a 1024 limit, description is limited to 255, value
				// to 1000000 and guid to 128; the numeric and date validators get no length.
				keyValidator.setLength( 1024 );
			}
			return keyValidator;
		}
		if ( propertyName.equals( "name" ) )
		{
			if ( nameValidator == null )
			{
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName( propertyName );
				nameValidator.setModelObject( this );
				nameValidator.setLength( 1024 );
			}
			return nameValidator;
		}
		if ( propertyName.equals( "classType" ) )
		{
			if ( classTypeValidator == null )
			{
				classTypeValidator = new StringPropertyValidator();
				classTypeValidator.setPropertyName( propertyName );
				classTypeValidator.setModelObject( this );
				classTypeValidator.setLength( 1024 );
			}
			return classTypeValidator;
		}
		if ( propertyName.equals( "description" ) )
		{
			if ( descriptionValidator == null )
			{
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName( propertyName );
				descriptionValidator.setModelObject( this );
				descriptionValidator.setLength( 255 );
			}
			return descriptionValidator;
		}
		if ( propertyName.equals( "value" ) )
		{
			if ( valueValidator == null )
			{
				valueValidator = new StringPropertyValidator();
				valueValidator.setPropertyName( propertyName );
				valueValidator.setModelObject( this );
				valueValidator.setLength( 1000000 );
			}
			return valueValidator;
		}
		if ( propertyName.equals( "guid" ) )
		{
			if ( guidValidator == null )
			{
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName( propertyName );
				guidValidator.setModelObject( this );
				guidValidator.setLength( 128 );
			}
			return guidValidator;
		}
		if ( propertyName.equals( "lastModified" ) )
		{
			if ( lastModifiedValidator == null )
			{
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName( propertyName );
				lastModifiedValidator.setModelObject( this );
			}
			return lastModifiedValidator;
		}
		if ( propertyName.equals( "lastModifiedByUserId" ) )
		{
			if ( lastModifiedByUserIdValidator == null )
			{
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName( propertyName );
				lastModifiedByUserIdValidator.setModelObject( this );
			}
			return lastModifiedByUserIdValidator;
		}
		// Names that match nothing here, including "versionId", are resolved by the superclass.
		return super.getPropertyValidator(propertyName);
	}

	@Override
	public Collection<String> getPropertyNames()
	{
		// Appends this class's twelve names after the superclass's names in the collection super
		// returns, so the superclass decides the collection type and whether duplicates collapse.
		Collection<String> result = super.getPropertyNames();

		result.add( PROPERTY_IC_INPUT_PROPERTY_ID );
		result.add( PROPERTY_IC_ID );
		result.add( PROPERTY_SEQ );
		result.add( PROPERTY_KEY );
		result.add( PROPERTY_NAME );
		result.add( PROPERTY_CLASS_TYPE );
		result.add( PROPERTY_DESCRIPTION );
		result.add( PROPERTY_VALUE );
		result.add( PROPERTY_GUID );
		result.add( PROPERTY_VERSION_ID );
		result.add( PROPERTY_LAST_MODIFIED );
		result.add( PROPERTY_LAST_MODIFIED_BY_USER_ID );

		return result;
	}

	@Override
	public Object getPropertyValue( String propertyName )
	{
		// A linear chain of equality checks; an unknown name is passed to the superclass, and a
		// null name throws NullPointerException.
		if ( propertyName.equals( PROPERTY_IC_INPUT_PROPERTY_ID ) )
			return iCInputPropertyId;
		if ( propertyName.equals( PROPERTY_IC_ID ) )
			return iCId;
		if ( propertyName.equals( PROPERTY_SEQ ) )
			return seq;
		if ( propertyName.equals( PROPERTY_KEY ) )
			return key;
		if ( propertyName.equals( PROPERTY_NAME ) )
			return name;
		if ( propertyName.equals( PROPERTY_CLASS_TYPE ) )
			return classType;
		if ( propertyName.equals( PROPERTY_DESCRIPTION ) )
			return description;
		if ( propertyName.equals( PROPERTY_VALUE ) )
			return value;
		if ( propertyName.equals( PROPERTY_GUID ) )
			return guid;
		if ( propertyName.equals( PROPERTY_VERSION_ID ) )
			return versionId;
		if ( propertyName.equals( PROPERTY_LAST_MODIFIED ) )
			return lastModified;
		if ( propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ) )
			return lastModifiedByUserId;
		return super.getPropertyValue( propertyName );
	}

	@Override
	public boolean setPropertyValue( String propertyName, Object propertyValue )
	{
		// Each branch casts the value and calls the typed setter, so changes set by name are
		// tracked just like direct calls; a value of the wrong type throws ClassCastException,
		// while null passes every cast. True is returned for each of the twelve names handled
		// here.
		if ( propertyName.equals( PROPERTY_IC_INPUT_PROPERTY_ID ) )
		{
			setICInputPropertyId( (ID<POType.ICInputProperty>) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_IC_ID ) )
		{
			setICId( (ID<POType.IC>) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_SEQ ) )
		{
			setSeq( (BigDecimal) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_KEY ) )
		{
			setKey( (String) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_NAME ) )
		{
			setName( (String) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_CLASS_TYPE ) )
		{
			setClassType( (String) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_DESCRIPTION ) )
		{
			setDescription( (String) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_VALUE ) )
		{
			setValue( (String) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_GUID ) )
		{
			setGuid( (String) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_VERSION_ID ) )
		{
			setVersionId( (TWUUID) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_LAST_MODIFIED ) )
		{
			setLastModified( (Timestamp) propertyValue );
			return true;
		}
		if ( propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ) )
		{
			setLastModifiedByUserId( (ID<POType.User>) propertyValue );
			return true;
		}
		return super.setPropertyValue( propertyName, propertyValue );
	}

	@Override
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		// A new empty set replaces the old one, so isPropertyModified answers false for every
		// property until the next change.
		changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange( String propName, Object oldValue, Object newValue )
	{
		super.firePropertyChange( propName, oldValue, newValue );
		// A property is skipped only when both values are non-null and equal; null to null, null
		// to a value or a value to null all mark it. For example, setKey("a") when key is "a"
		// marks nothing, but setKey(null) when key is null marks "key".
		if ( oldValue != null && newValue != null )
			if ( oldValue.equals( newValue ) )
				return;
		setPropertyModified( propName, true );
	}

	protected void setPropertyModified( String property, boolean modified )
	{
		// Created on demand because changedProperties stays null until the first change or clear.
		if( changedProperties == null )
			changedProperties = CollectionsFactory.newHashSet();
		if( modified )
			changedProperties.add(property);
		else
			changedProperties.remove(property);
	}

	public boolean isPropertyModified( String property )
	{
		// Answers false when no change has ever been recorded and the set is still null.
		return changedProperties != null && changedProperties.contains( property );
	}

	@Override
	public void setRecordStateRecursively( int newState )
	{
        super.setRecordStateRecursively( newState );
	}

	/**
	 * Both branches call the parent, so remove needs a parent to be set.
	 */
	@Override
	public void remove()
	{
		// new records are only unlisted from the parent; stored ones are marked removed
		if ( getRecordState() == 1 )
			parent.unlistInputProperty( (com.alvilin.client.persistence.ICInputProperty) this );
		else
		{
			// The state is changed before the parent is called, so removeInputProperty runs with
			// this object already in state 2.
			setRecordState( 2 );
			parent.removeInputProperty( (com.alvilin.client.persistence.ICInputProperty) this );
		}
	}

	@Override
	public void syncWithServer( Map updates )
	{
		// After the superclass has synced, an object with a parent takes the parent's current id
		// into iCId and moves to record state 0; an object without a parent keeps both its iCId
		// and its record state.
		super.syncWithServer( updates );
		if ( parent != null )
		{
			setICId( parent.getId() );
			setRecordState( 0 );
		}
	}

	public ID<POType.ICInputProperty> getICInputPropertyId()
	{
		return iCInputPropertyId;
	}

	/**
	 * Every setter below follows the same steps: keep the old value, store the new one, then fire,
	 * so listeners and change tracking see the field already updated.
	 */
	public void setICInputPropertyId( ID<POType.ICInputProperty> newValue )
	{
		ID<POType.ICInputProperty> oldValue = iCInputPropertyId;
		iCInputPropertyId = newValue;
		firePropertyChange( PROPERTY_IC_INPUT_PROPERTY_ID, oldValue, newValue );
	}

	public ID<POType.IC> getICId()
	{
		return iCId;
	}

	public void setICId( ID<POType.IC> newValue )
	{
		ID<POType.IC> oldValue = iCId;
		iCId = newValue;
		firePropertyChange( PROPERTY_IC_ID, oldValue, newValue );
	}

	public BigDecimal getSeq()
	{
		return seq;
	}

	public void setSeq( BigDecimal newValue )
	{
		BigDecimal oldValue = seq;
		seq = newValue;
		firePropertyChange( PROPERTY_SEQ, oldValue, newValue );
	}

	public String getKey()
	{
		return key;
	}

	public void setKey( String newValue )
	{
		String oldValue = key;
		key = newValue;
		firePropertyChange( PROPERTY_KEY, oldValue, newValue );
	}

	public String getName()
	{
		return name;
	}

	public void setName( String newValue )
	{
		String oldValue = name;
		name = newValue;
		firePropertyChange( PROPERTY_NAME, oldValue, newValue );
	}

	public String getClassType()
	{
		return classType;
	}

	public void setClassType( String newValue )
	{
		String oldValue = classType;
		classType = newValue;
		firePropertyChange( PROPERTY_CLASS_TYPE, oldValue, newValue );
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String newValue )
	{
		String oldValue = description;
		description = newValue;
		firePropertyChange( PROPERTY_DESCRIPTION, oldValue, newValue );
	}

	public String getValue()
	{
		return value;
	}

	public void setValue( String newValue )
	{
		String oldValue = value;
		value = newValue;
		firePropertyChange( PROPERTY_VALUE, oldValue, newValue );
	}

	public  String getGuid()
	{
		return guid;
	}

	public void setGuid( String newValue)
	{
		String oldValue = guid;
		guid = newValue;
		firePropertyChange( PROPERTY_GUID, oldValue, newValue );
	}

	public TWUUID getVersionId()
	{
		return versionId;
	}

	public void setVersionId( TWUUID newValue )
	{
		TWUUID oldValue = versionId;
		versionId = newValue;
		firePropertyChange( PROPERTY_VERSION_ID, oldValue, newValue );
	}

	public Timestamp getLastModified()
	{
		return lastModified;
	}

	public void setLastModified( Timestamp newValue )
	{
		Timestamp oldValue = lastModified;
		lastModified = newValue;
		firePropertyChange( PROPERTY_LAST_MODIFIED, oldValue, newValue );
	}

	public ID<POType.User> getLastModifiedByUserId()
	{
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId( ID<POType.User> newValue )
	{
		ID<POType.User> oldValue = lastModifiedByUserId;
		lastModifiedByUserId = newValue;
		firePropertyChange( PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue );
	}

	/**
	 * Writes ten properties in a fixed order; lastModified and lastModifiedByUserId are not
	 * written, and any exception from building the elements is rethrown as an
	 * ExportImportException.
	 */
	public void export( Element element, ExportImportContext exportImportContext )
		throws ExportImportException
	{
		try
		{
			element.addContent( ExportImportUtil.exportToElement( TAG_IC_INPUT_PROPERTY_ID, getICInputPropertyId() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_IC_ID, getICId() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_SEQ, getSeq() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_KEY, getKey() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_NAME, getName() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_CLASS_TYPE, getClassType() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_DESCRIPTION, getDescription() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_VALUE, getValue() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_GUID, getGuid() ) );
			element.addContent( ExportImportUtil.exportToElement( TAG_VERSION_ID, getVersionId() ) );
		}
		catch ( Exception e )
		{
			throw ExportImportException.asExportImportException( e );
		}
	}

	public void overlay( Element element, ExportImportContext exportImportContext )
		throws ExportImportException
	{
		try
		{
			// The id is overwritten only when the element carries one, so overlaying onto an
			// existing object keeps its id when the tag is absent; iCId is never read, so the
			// parent link is left unchanged.
			ID<POType.ICInputProperty> subPOId = ExportImportUtil.getID( POType.ICInputProperty, element, TAG_IC_INPUT_PROPERTY_ID );
			if ( subPOId != null )
				setICInputPropertyId( subPOId );
			// Each of these properties is set from whatever ExportImportUtil returns for its tag,
			// and each set goes through the setter, so change tracking applies to overlaid values.
			setSeq( ExportImportUtil.getBigDecimal( element, TAG_SEQ ) );
			setKey( ExportImportUtil.getString( element, TAG_KEY ) );
			setName( ExportImportUtil.getString( element, TAG_NAME ) );
			setClassType( ExportImportUtil.getString( element, TAG_CLASS_TYPE ) );
			setDescription( ExportImportUtil.getString( element, TAG_DESCRIPTION ) );
			setValue( ExportImportUtil.getString( element, TAG_VALUE ) );
			// The literal "guid" here is the same string as TAG_GUID; when the element has no guid
			// child, the object gets a fresh GUID instead of keeping its current one.
			if ( element.getChild( "guid" ) == null )
				setGuid( com.alvilin.core.GUID.generateGUID() );
			else
				setGuid( ExportImportUtil.getString( element, TAG_GUID ) );
		}
		catch ( Exception e )
		{
			// Any failure while reading or setting is wrapped, so callers only ever see
			// ExportImportException.
			throw ExportImportException.asExportImportException( e );
		}
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		// Each property prints with its modified flag in brackets, such as "seq(true) = 3" after
		// setSeq(3) has been called on a fresh object, and the superclass's text is appended last.
		buf.append( PROPERTY_IC_INPUT_PROPERTY_ID + "(" + isPropertyModified( PROPERTY_IC_INPUT_PROPERTY_ID ) + ") = " + iCInputPropertyId );
		buf.append( ", " + PROPERTY_IC_ID + "(" + isPropertyModified( PROPERTY_IC_ID ) + ") = " + iCId );
		buf.append( ", " + PROPERTY_SEQ + "(" + isPropertyModified( PROPERTY_SEQ ) + ") = " + seq );
		buf.append( ", " + PROPERTY_KEY + "(" + isPropertyModified( PROPERTY_KEY ) + ") = " + key );
		buf.append( ", " + PROPERTY_NAME + "(" + isPropertyModified( PROPERTY_NAME ) + ") = " + name );
		buf.append( ", " + PROPERTY_CLASS_TYPE + "(" + isPropertyModified( PROPERTY_CLASS_TYPE ) + ") = " + classType );
		buf.append( ", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified( PROPERTY_DESCRIPTION ) + ") = " + description );
		buf.append( ", " + PROPERTY_VALUE + "(" + isPropertyModified( PROPERTY_VALUE ) + ") = " + value );
		buf.append( ", " + PROPERTY_GUID + "(" + isPropertyModified( PROPERTY_GUID ) + ") = " + guid );
		buf.append( ", " + PROPERTY_VERSION_ID + "(" + isPropertyModified( PROPERTY_VERSION_ID ) + ") = " + versionId );
		buf.append( ", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified( PROPERTY_LAST_MODIFIED ) + ") = " + lastModified );
		buf.append( ", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified( PROPERTY_LAST_MODIFIED_BY_USER_ID ) + ") = " + lastModifiedByUserId );
		buf.append( ", " + super.toString() );
		return buf.toString();
	}

	@Override
	public void toXML( Element root )
	{
		// Writes all twelve properties, including the two last-modified fields that export leaves
		// out, before the superclass adds its own content.
		root.addContent( createElementWithContent( TAG_IC_INPUT_PROPERTY_ID, iCInputPropertyId ) );
		root.addContent( createElementWithContent( TAG_IC_ID, iCId ) );
		root.addContent( createElementWithContent( TAG_SEQ, seq ) );
		root.addContent( createElementWithContent( TAG_KEY, key ) );
		root.addContent( createElementWithContent( TAG_NAME, name ) );
		root.addContent( createElementWithContent( TAG_CLASS_TYPE, classType ) );
		root.addContent( createElementWithContent( TAG_DESCRIPTION, description ) );
		root.addContent( createElementWithContent( TAG_VALUE, value ) );
		root.addContent( createElementWithContent( TAG_GUID, guid ) );
		root.addContent( createElementWithContent( TAG_VERSION_ID, versionId ) );
		root.addContent( createElementWithContent( TAG_LAST_MODIFIED, lastModified ) );
		root.addContent( createElementWithContent( TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId ) );
		super.toXML( root );
	}

	public  AbstractPO clonePO() throws AlraNoException
	{
		// Builds a detached copy with no parent, and takes the versioning context before any of
		// the field copies.
		ICInputProperty cloning = new ICInputProperty(null);
		cloning.setVersioningContext( getVersioningContext() );

		// Neither iCInputPropertyId nor iCId is copied, so the clone has no id of its own and no
		// parent id until one is assigned.
		cloning.setSeq( seq );
		cloning.setKey( key );
		cloning.setName( name );
		cloning.setClassType( classType );
		cloning.setDescription( description );
		cloning.setValue( value );
		// The clone gets a new GUID rather than the source's, so the two never share a GUID.
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId( versionId );
		cloning.setLastModified( lastModified );
		cloning.setLastModifiedByUserId( lastModifiedByUserId );

		// Record state 1 means that calling remove on the clone takes the branch that only unlists
		// it from its parent.
		cloning.setRecordState(1);

		return cloning;
	}
}
