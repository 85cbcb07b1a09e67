/*
 * Base persistent object for a BPD record. It holds the record's identity, name, description, GUID
 * and version, plus three participant references and the schedule, holiday and timezone settings,
 * and it lets callers reach each property by its string name. Every setter stores the new value
 * and then calls firePropertyChange. That call notifies the parent class and, unless the old and
 * new values are equal and non-null, adds the property name to changedProperties, which
 * isPropertyModified, toString and clearLocalModificationState read or reset. getPropertyValue,
 * setPropertyValue and getPropertyValidator dispatch on the PROPERTY_ constants and pass unknown
 * names to the superclass. Participant references are reported as dependencies and can be swapped
 * through a map. export and overlay move a subset of the fields to and from a JDOM element, toXML
 * writes all of them, and clonePO builds a copy with a fresh GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.impl.validators.BPDNamePropertyValidator;
import com.alvilin.client.persistence.BPDTransferDataHelper;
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
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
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
 * Abstract, so it is only used through subclasses. clonePO always builds its copies as
 * BPDTransferDataHelper instances.
 */
public abstract class BPDTransferDataHelperAutoGen extends AbstractLibraryPO<POType.BPD> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
	/**
	 * Keys for name-based access. getPropertyValue, setPropertyValue, getPropertyValidator,
	 * getPropertyNames, toXML and the changedProperties set all use these strings, so changing a
	 * value changes how that property is looked up, tracked and written by toXML.
	 */
	public static final String PROPERTY_BPD_ID = "bpdId";
	public static final String PROPERTY_DATA = "data";
	public static final String PROPERTY_IS_TRACKING_ENABLED = "isTrackingEnabled";
	public static final String PROPERTY_IS_SPC_ENABLED = "isSpcEnabled";
	public static final String PROPERTY_RESTRICTED_NAME = "restrictedName";
	public static final String PROPERTY_PARTICIPANT_REF = "participantRef";
	public static final String PROPERTY_BUSINESS_DATA_PARTICIPANT_REF = "businessDataParticipantRef";
	public static final String PROPERTY_PERF_METRIC_PARTICIPANT_REF = "perfMetricParticipantRef";
	public static final String PROPERTY_TIME_SCHEDULE_TYPE = "timeScheduleType";
	public static final String PROPERTY_TIME_SCHEDULE_NAME = "timeScheduleName";
	public static final String PROPERTY_TIME_SCHEDULE_EXPRESSION = "timeScheduleExpression";
	public static final String PROPERTY_HOLIDAY_SCHEDULE_TYPE = "holidayScheduleType";
	public static final String PROPERTY_HOLIDAY_SCHEDULE_NAME = "holidayScheduleName";
	public static final String PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION = "holidayScheduleExpression";
	public static final String PROPERTY_TIMEZONE_TYPE = "timezoneType";
	public static final String PROPERTY_TIMEZONE = "timezone";
	public static final String PROPERTY_TIMEZONE_EXPRESSION = "timezoneExpression";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * Element names for export and overlay. Their values equal the matching PROPERTY_ keys, but
	 * the two groups are used separately: export and overlay use TAG_ and ATTR_ constants, while
	 * toXML uses PROPERTY_ ones. ATTR_NAME is the attribute that export puts the name on, instead
	 * of a child element.
	 */
	public static final String TAG_BPD_ID = "bpdId";
	public static final String TAG_DATA = "data";
	public static final String TAG_IS_TRACKING_ENABLED = "isTrackingEnabled";
	public static final String TAG_IS_SPC_ENABLED = "isSpcEnabled";
	public static final String TAG_RESTRICTED_NAME = "restrictedName";
	public static final String TAG_PARTICIPANT_REF = "participantRef";
	public static final String TAG_BUSINESS_DATA_PARTICIPANT_REF = "businessDataParticipantRef";
	public static final String TAG_PERF_METRIC_PARTICIPANT_REF = "perfMetricParticipantRef";
	public static final String TAG_TIME_SCHEDULE_TYPE = "timeScheduleType";
	public static final String TAG_TIME_SCHEDULE_NAME = "timeScheduleName";
	public static final String TAG_TIME_SCHEDULE_EXPRESSION = "timeScheduleExpression";
	public static final String TAG_HOLIDAY_SCHEDULE_TYPE = "holidayScheduleType";
	public static final String TAG_HOLIDAY_SCHEDULE_NAME = "holidayScheduleName";
	public static final String TAG_HOLIDAY_SCHEDULE_EXPRESSION = "holidayScheduleExpression";
	public static final String TAG_TIMEZONE_TYPE = "timezoneType";
	public static final String TAG_TIMEZONE = "timezone";
	public static final String TAG_TIMEZONE_EXPRESSION = "timezoneExpression";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * Doubles as the object's id, because getId and setId go through getBpdId and setBpdId.
	 * Changing the id therefore fires a bpdId property change and marks bpdId modified. It is also
	 * the source id of every dependency that getExternalDependencies reports.
	 */
	protected ID<POType.BPD> bpdId;
	protected String data;
	protected boolean isTrackingEnabled;
	/**
	 * All validator fields are transient, so Java serialization leaves them out and they come back
	 * null after deserialization. getPropertyValidator then rebuilds each one on its next request.
	 */
	protected transient BooleanPropertyValidator isTrackingEnabledValidator;
	protected boolean isSpcEnabled;
	protected transient BooleanPropertyValidator isSpcEnabledValidator;
	protected String restrictedName;
	protected transient StringPropertyValidator restrictedNameValidator;
	/**
	 * The three participant references are the only fields reported as external dependencies and
	 * the only ones that updateExternalDependencies can replace.
	 */
	protected Reference<POType.Participant> participantRef;
	protected Reference<POType.Participant> businessDataParticipantRef;
	protected Reference<POType.Participant> perfMetricParticipantRef;
	/**
	 * The schedule and timezone type fields are boxed Integers, so null is allowed, and their
	 * validators are BigDecimalPropertyValidator instances.
	 */
	protected Integer timeScheduleType;
	protected transient BigDecimalPropertyValidator timeScheduleTypeValidator;
	protected String timeScheduleName;
	protected transient StringPropertyValidator timeScheduleNameValidator;
	protected String timeScheduleExpression;
	protected transient StringPropertyValidator timeScheduleExpressionValidator;
	protected Integer holidayScheduleType;
	protected transient BigDecimalPropertyValidator holidayScheduleTypeValidator;
	protected String holidayScheduleName;
	protected transient StringPropertyValidator holidayScheduleNameValidator;
	protected String holidayScheduleExpression;
	protected transient StringPropertyValidator holidayScheduleExpressionValidator;
	protected Integer timezoneType;
	protected transient BigDecimalPropertyValidator timezoneTypeValidator;
	protected String timezone;
	protected transient StringPropertyValidator timezoneValidator;
	protected String timezoneExpression;
	protected transient StringPropertyValidator timezoneExpressionValidator;
	/**
	 * Kept alongside the parent's own name handling. setName updates both, parent first.
	 */
	protected String name;
	protected transient BPDNamePropertyValidator nameValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	/**
	 * Every new instance starts with a freshly generated GUID. setGuid, setPropertyValue and
	 * overlay can replace it, and clonePO gives each copy a new one.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	/**
	 * Only written by toXML. export skips lastModified and lastModifiedByUserId, and overlay does
	 * not read them.
	 */
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * Package-private and handled only by its own final accessors. It is not among the property
	 * names, fires no change, and is not exported, written by toXML or copied by clonePO.
	 */
	TWUUID versionSummaryId;

	/**
	 * Null until the first setPropertyModified or clearLocalModificationState call.
	 * isPropertyModified treats null as "nothing modified". It is not transient, so it is
	 * serialized with the object.
	 */
	protected Set<String> changedProperties;

	/**
	 * Same value as getBpdId; there is no separate id field.
	 */
	public ID<POType.BPD> getId()
	{
		return getBpdId();
	}

	public void setId(ID<POType.BPD> newValue)
	{
		setBpdId(newValue);
	}

	public void validate(Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
	}

	public void setVersioningContext(VersioningContext context)
	{
		super.setVersioningContext(context);
	}

	/**
	 * Collects into a new list with bpdId as the source id and an empty location prefix, so each
	 * location is just the property name, such as "participantRef". When all three references are
	 * null, the returned list is empty.
	 */
	public java.util.List<PODependency> getExternalDependencies()
	{
		java.util.List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(bpdId, "", ret);
		return ret;
	}

	public final POType getPOType()
	{
		return POType.BPD;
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
	 * Appends one PODependency per non-null participant reference, in the fixed order
	 * participantRef, businessDataParticipantRef, perfMetricParticipantRef, so it adds between
	 * zero and three entries. The location is the caller's prefix joined directly to the property
	 * name with no separator: a prefix of "step." gives "step.participantRef". Nothing in l is
	 * removed or checked for duplicates, so a caller can gather dependencies of several objects
	 * into one list.
	 */
	public void internalFindDependencies(ID sourceId, String location, java.util.List<PODependency> l)
	{
		if (null != participantRef)
		{
			PODependency dependency = new PODependency(sourceId, location + "participantRef", participantRef);
			l.add(dependency);
		}
		if (null != businessDataParticipantRef)
		{
			PODependency dependency = new PODependency(sourceId, location + "businessDataParticipantRef", businessDataParticipantRef);
			l.add(dependency);
		}
		if (null != perfMetricParticipantRef)
		{
			PODependency dependency = new PODependency(sourceId, location + "perfMetricParticipantRef", perfMetricParticipantRef);
			l.add(dependency);
		}
	}

	/**
	 * For each non-null participant reference that is a key in dependencyUpdates (by the map's key
	 * equality), stores the mapped value after casting it with POType.Participant.cast. Returns
	 * true when at least one reference was replaced. Null references are never looked up. For
	 * example, a map holding only the current businessDataParticipantRef updates just that field
	 * and returns true, while an empty map returns false.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		boolean rc = false;
		if (null != participantRef)
		{
			Reference key = participantRef;
			if (dependencyUpdates.containsKey(key))
			{
				// Replacement goes through the setter, so the swap fires a property change and is
				// tracked as modified unless the new reference equals the old one.
				setParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		if (null != businessDataParticipantRef)
		{
			Reference key = businessDataParticipantRef;
			if (dependencyUpdates.containsKey(key))
			{
				setBusinessDataParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		if (null != perfMetricParticipantRef)
		{
			Reference key = perfMetricParticipantRef;
			if (dependencyUpdates.containsKey(key))
			{
				setPerfMetricParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		return rc;
	}

	/**
	 * Names the server-side validator by a string, not by a type reference, so this class does not
	 * refer to that class in code.
	 */
	protected String getServerSideValidatorClassName()
	{
		return "com.alvilin.server.core.validator.BPDServerSideValidator";
	}

	/**
	 * Looks up the validator by property name. Each one is created on first request, told its
	 * property name and this object as the model, and cached in its transient field, so later
	 * calls return the same instance. String properties get a length limit of 64, the GUID 128,
	 * and the description none. A null propertyName throws NullPointerException at the first
	 * equals call.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if (propertyName.equals(PROPERTY_IS_TRACKING_ENABLED))
		{
			if (isTrackingEnabledValidator == null)
			{
				isTrackingEnabledValidator = new com.alvilin.client.persistence.common.validator.BooleanPropertyValidator();
				isTrackingEnabledValidator.setPropertyName(propertyName);
				isTrackingEnabledValidator.setModelObject(this);
			}
			return isTrackingEnabledValidator;
		}
		else
		if (propertyName.equals(PROPERTY_IS_SPC_ENABLED))
		{
			if (isSpcEnabledValidator == null)
			{
				isSpcEnabledValidator = new com.alvilin.client.persistence.common.validator.BooleanPropertyValidator();
				isSpcEnabledValidator.setPropertyName(propertyName);
				isSpcEnabledValidator.setModelObject(this);
			}
			return isSpcEnabledValidator;
		}
		else
		if (propertyName.equals(PROPERTY_RESTRICTED_NAME))
		{
			if (restrictedNameValidator == null)
			{
				restrictedNameValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				restrictedNameValidator.setPropertyName(propertyName);
				restrictedNameValidator.setModelObject(this);
				restrictedNameValidator.setLength(64);
			}
			return restrictedNameValidator;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_TYPE))
		{
			if (timeScheduleTypeValidator == null)
			{
				// The numeric validator type is used for the Integer type properties here, and
				// also for lastModifiedByUserId.
				timeScheduleTypeValidator = new com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator();
				timeScheduleTypeValidator.setPropertyName(propertyName);
				timeScheduleTypeValidator.setModelObject(this);
			}
			return timeScheduleTypeValidator;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_NAME))
		{
			if (timeScheduleNameValidator == null)
			{
				timeScheduleNameValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				timeScheduleNameValidator.setPropertyName(propertyName);
				timeScheduleNameValidator.setModelObject(this);
				timeScheduleNameValidator.setLength(64);
			}
			return timeScheduleNameValidator;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_EXPRESSION))
		{
			if (timeScheduleExpressionValidator == null)
			{
				timeScheduleExpressionValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				timeScheduleExpressionValidator.setPropertyName(propertyName);
				timeScheduleExpressionValidator.setModelObject(this);
				timeScheduleExpressionValidator.setLength(64);
			}
			return timeScheduleExpressionValidator;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_TYPE))
		{
			if (holidayScheduleTypeValidator == null)
			{
				holidayScheduleTypeValidator = new com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator();
				holidayScheduleTypeValidator.setPropertyName(propertyName);
				holidayScheduleTypeValidator.setModelObject(this);
			}
			return holidayScheduleTypeValidator;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_NAME))
		{
			if (holidayScheduleNameValidator == null)
			{
				holidayScheduleNameValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				holidayScheduleNameValidator.setPropertyName(propertyName);
				holidayScheduleNameValidator.setModelObject(this);
				holidayScheduleNameValidator.setLength(64);
			}
			return holidayScheduleNameValidator;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION))
		{
			if (holidayScheduleExpressionValidator == null)
			{
				holidayScheduleExpressionValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				holidayScheduleExpressionValidator.setPropertyName(propertyName);
				holidayScheduleExpressionValidator.setModelObject(this);
				holidayScheduleExpressionValidator.setLength(64);
			}
			return holidayScheduleExpressionValidator;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE_TYPE))
		{
			if (timezoneTypeValidator == null)
			{
				timezoneTypeValidator = new com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator();
				timezoneTypeValidator.setPropertyName(propertyName);
				timezoneTypeValidator.setModelObject(this);
			}
			return timezoneTypeValidator;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE))
		{
			if (timezoneValidator == null)
			{
				timezoneValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				timezoneValidator.setPropertyName(propertyName);
				timezoneValidator.setModelObject(this);
				timezoneValidator.setLength(64);
			}
			return timezoneValidator;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE_EXPRESSION))
		{
			if (timezoneExpressionValidator == null)
			{
				timezoneExpressionValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				timezoneExpressionValidator.setPropertyName(propertyName);
				timezoneExpressionValidator.setModelObject(this);
				timezoneExpressionValidator.setLength(64);
			}
			return timezoneExpressionValidator;
		}
		else
		if (propertyName.equals(PROPERTY_NAME))
		{
			if (nameValidator == null)
			{
				// The name gets a BPD-specific validator class rather than the generic string one,
				// but the same 64-character limit.
				nameValidator = new com.alvilin.bpd.model.impl.validators.BPDNamePropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				nameValidator.setLength(64);
			}
			return nameValidator;
		}
		else
		if (propertyName.equals(PROPERTY_DESCRIPTION))
		{
			if (descriptionValidator == null)
			{
				// The only string validator created without a setLength call.
				descriptionValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
			}
			return descriptionValidator;
		}
		else
		if (propertyName.equals(PROPERTY_GUID))
		{
			if (guidValidator == null)
			{
				guidValidator = new com.alvilin.client.persistence.common.validator.StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		else
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			if (lastModifiedValidator == null)
			{
				lastModifiedValidator = new com.alvilin.client.persistence.common.validator.DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		else
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			if (lastModifiedByUserIdValidator == null)
			{
				lastModifiedByUserIdValidator = new com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}
		// Names with no branch above also end up here: bpdId, data, the three participant
		// references, versionId, and any name this class does not define.
		return super.getPropertyValidator(propertyName);
	}

	/**
	 * Adds this class's 23 names to whatever collection the superclass returns, after that
	 * collection's own entries. versionSummaryId is not among them.
	 */
	public Collection<String> getPropertyNames()
	{
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_BPD_ID);
		result.add(PROPERTY_DATA);
		result.add(PROPERTY_IS_TRACKING_ENABLED);
		result.add(PROPERTY_IS_SPC_ENABLED);
		result.add(PROPERTY_RESTRICTED_NAME);
		result.add(PROPERTY_PARTICIPANT_REF);
		result.add(PROPERTY_BUSINESS_DATA_PARTICIPANT_REF);
		result.add(PROPERTY_PERF_METRIC_PARTICIPANT_REF);
		result.add(PROPERTY_TIME_SCHEDULE_TYPE);
		result.add(PROPERTY_TIME_SCHEDULE_NAME);
		result.add(PROPERTY_TIME_SCHEDULE_EXPRESSION);
		result.add(PROPERTY_HOLIDAY_SCHEDULE_TYPE);
		result.add(PROPERTY_HOLIDAY_SCHEDULE_NAME);
		result.add(PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION);
		result.add(PROPERTY_TIMEZONE_TYPE);
		result.add(PROPERTY_TIMEZONE);
		result.add(PROPERTY_TIMEZONE_EXPRESSION);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**
	 * Returns the stored field for a matching name and lets the superclass answer any other name.
	 * Ids, references and timestamps are returned as the stored objects, and any of them may be
	 * null.
	 */
	public Object getPropertyValue(String propertyName)
	{
		if (propertyName.equals(PROPERTY_BPD_ID))
		{
			return bpdId;
		}
		else
		if (propertyName.equals(PROPERTY_DATA))
		{
			return data;
		}
		else
		if (propertyName.equals(PROPERTY_IS_TRACKING_ENABLED))
		{
			// The primitive flags are turned into the shared Boolean constants, so this branch
			// never returns null.
			return isTrackingEnabled ? Boolean.TRUE : Boolean.FALSE;
		}
		else
		if (propertyName.equals(PROPERTY_IS_SPC_ENABLED))
		{
			return isSpcEnabled ? Boolean.TRUE : Boolean.FALSE;
		}
		else
		if (propertyName.equals(PROPERTY_RESTRICTED_NAME))
		{
			return restrictedName;
		}
		else
		if (propertyName.equals(PROPERTY_PARTICIPANT_REF))
		{
			return participantRef;
		}
		else
		if (propertyName.equals(PROPERTY_BUSINESS_DATA_PARTICIPANT_REF))
		{
			return businessDataParticipantRef;
		}
		else
		if (propertyName.equals(PROPERTY_PERF_METRIC_PARTICIPANT_REF))
		{
			return perfMetricParticipantRef;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_TYPE))
		{
			return timeScheduleType;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_NAME))
		{
			return timeScheduleName;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_EXPRESSION))
		{
			return timeScheduleExpression;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_TYPE))
		{
			return holidayScheduleType;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_NAME))
		{
			return holidayScheduleName;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION))
		{
			return holidayScheduleExpression;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE_TYPE))
		{
			return timezoneType;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE))
		{
			return timezone;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE_EXPRESSION))
		{
			return timezoneExpression;
		}
		else
		if (propertyName.equals(PROPERTY_NAME))
		{
			return name;
		}
		else
		if (propertyName.equals(PROPERTY_DESCRIPTION))
		{
			return description;
		}
		else
		if (propertyName.equals(PROPERTY_GUID))
		{
			return guid;
		}
		else
		if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			return versionId;
		}
		else
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			return lastModified;
		}
		else
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			return lastModifiedByUserId;
		}
		return super.getPropertyValue(propertyName);
	}

	/**
	 * Routes each name through its typed setter, so a generic set gets the same change events and
	 * modification tracking as a direct call. Returns true for every name handled here; any other
	 * name goes to the superclass. The value is cast to the property's type, so a wrong type
	 * throws ClassCastException.
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue)
	{
		if (propertyName.equals(PROPERTY_BPD_ID))
		{
			// Casts to generic id and reference types are unchecked: only the raw class is
			// verified, not the type argument.
			this.setBpdId((ID<POType.BPD>)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_DATA))
		{
			this.setData((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_IS_TRACKING_ENABLED))
		{
			// The Boolean is unboxed to call the primitive setter, so a null value throws
			// NullPointerException; the same applies to isSpcEnabled.
			this.setIsTrackingEnabled((Boolean)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_IS_SPC_ENABLED))
		{
			this.setIsSpcEnabled((Boolean)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_RESTRICTED_NAME))
		{
			this.setRestrictedName((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_PARTICIPANT_REF))
		{
			this.setParticipantRef((Reference<POType.Participant>)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_BUSINESS_DATA_PARTICIPANT_REF))
		{
			this.setBusinessDataParticipantRef((Reference<POType.Participant>)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_PERF_METRIC_PARTICIPANT_REF))
		{
			this.setPerfMetricParticipantRef((Reference<POType.Participant>)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_TYPE))
		{
			this.setTimeScheduleType((Integer)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_NAME))
		{
			this.setTimeScheduleName((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_TIME_SCHEDULE_EXPRESSION))
		{
			this.setTimeScheduleExpression((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_TYPE))
		{
			this.setHolidayScheduleType((Integer)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_NAME))
		{
			this.setHolidayScheduleName((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION))
		{
			this.setHolidayScheduleExpression((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE_TYPE))
		{
			this.setTimezoneType((Integer)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE))
		{
			this.setTimezone((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_TIMEZONE_EXPRESSION))
		{
			this.setTimezoneExpression((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_NAME))
		{
			this.setName((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_DESCRIPTION))
		{
			this.setDescription((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_GUID))
		{
			this.setGuid((String)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			this.setVersionId((TWUUID)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			this.setLastModified((Timestamp)propertyValue);
			return true;
		}
		else
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			this.setLastModifiedByUserId((ID<POType.User>)propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * Runs the parent's reset first, then replaces changedProperties with a new empty set.
	 * Afterwards isPropertyModified returns false for every name until a setter marks one again.
	 */
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		changedProperties = CollectionsFactory.newHashSet();
	}

	/**
	 * The parent is notified on every call, even when nothing changed; only the local modified
	 * flag is filtered. A property is marked unless both values are non-null and equal. "a" to "a"
	 * is skipped, while "a" to "b", "a" to null and null to "a" are marked. null to null is also
	 * marked, because the equality test needs two non-null values.
	 */
	protected void firePropertyChange(String propName, Object oldValue, Object newValue)
	{
		super.firePropertyChange(propName, oldValue, newValue);
		if (oldValue != null && newValue != null && oldValue.equals(newValue))
		{
			return;
		}
		setPropertyModified(propName, true);
	}

	/**
	 * Creates the set lazily, so marking works before clearLocalModificationState has ever run.
	 * Passing false removes the name so a caller can clear one flag; removing a name that is not
	 * marked has no effect.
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

	/**
	 * Returns false both when no tracking has happened yet (the set is still null) and when the
	 * name was never marked. It never creates the set.
	 */
	public boolean isPropertyModified(String property)
	{
		return changedProperties != null && changedProperties.contains(property);
	}

	public void setRecordStateRecursively(int newState)
	{
		super.setRecordStateRecursively(newState);
	}

	public ID<POType.BPD> getBpdId()
	{
		return bpdId;
	}

	/**
	 * The field is assigned before the event fires, so anything the parent's firePropertyChange
	 * reads from this object already sees the new value. setId and setPropertyValue both end here.
	 */
	public void setBpdId(ID<POType.BPD> newValue)
	{
		ID<POType.BPD> oldValue = bpdId;
		bpdId = newValue;
		firePropertyChange(PROPERTY_BPD_ID, oldValue, newValue);
	}

	public String getData()
	{
		return data;
	}

	public void setData(String newValue)
	{
		String oldValue = data;
		data = newValue;
		firePropertyChange(PROPERTY_DATA, oldValue, newValue);
	}

	public boolean getIsTrackingEnabled()
	{
		return isTrackingEnabled;
	}

	/**
	 * The old value is boxed to a Boolean and the new one is passed as the field, which Java also
	 * boxes. firePropertyChange therefore always gets two non-null values and skips marking when
	 * the flag is set to its current value, such as true to true.
	 */
	public void setIsTrackingEnabled(boolean newValue)
	{
		Boolean oldValue = isTrackingEnabled;
		isTrackingEnabled = newValue;
		firePropertyChange(PROPERTY_IS_TRACKING_ENABLED, oldValue, isTrackingEnabled);
	}

	public boolean getIsSpcEnabled()
	{
		return isSpcEnabled;
	}

	public void setIsSpcEnabled(boolean newValue)
	{
		Boolean oldValue = isSpcEnabled;
		isSpcEnabled = newValue;
		firePropertyChange(PROPERTY_IS_SPC_ENABLED, oldValue, isSpcEnabled);
	}

	public String getRestrictedName()
	{
		return restrictedName;
	}

	public void setRestrictedName(String newValue)
	{
		String oldValue = restrictedName;
		restrictedName = newValue;
		firePropertyChange(PROPERTY_RESTRICTED_NAME, oldValue, newValue);
	}

	public Reference<POType.Participant> getParticipantRef()
	{
		return participantRef;
	}

	public void setParticipantRef(Reference<POType.Participant> newValue)
	{
		Reference<POType.Participant> oldValue = participantRef;
		participantRef = newValue;
		firePropertyChange(PROPERTY_PARTICIPANT_REF, oldValue, newValue);
	}

	public Reference<POType.Participant> getBusinessDataParticipantRef()
	{
		return businessDataParticipantRef;
	}

	public void setBusinessDataParticipantRef(Reference<POType.Participant> newValue)
	{
		Reference<POType.Participant> oldValue = businessDataParticipantRef;
		businessDataParticipantRef = newValue;
		firePropertyChange(PROPERTY_BUSINESS_DATA_PARTICIPANT_REF, oldValue, newValue);
	}

	public Reference<POType.Participant> getPerfMetricParticipantRef()
	{
		return perfMetricParticipantRef;
	}

	public void setPerfMetricParticipantRef(Reference<POType.Participant> newValue)
	{
		Reference<POType.Participant> oldValue = perfMetricParticipantRef;
		perfMetricParticipantRef = newValue;
		firePropertyChange(PROPERTY_PERF_METRIC_PARTICIPANT_REF, oldValue, newValue);
	}

	public Integer getTimeScheduleType()
	{
		return timeScheduleType;
	}

	public void setTimeScheduleType(Integer newValue)
	{
		Integer oldValue = timeScheduleType;
		timeScheduleType = newValue;
		firePropertyChange(PROPERTY_TIME_SCHEDULE_TYPE, oldValue, newValue);
	}

	public String getTimeScheduleName()
	{
		return timeScheduleName;
	}

	public void setTimeScheduleName(String newValue)
	{
		String oldValue = timeScheduleName;
		timeScheduleName = newValue;
		firePropertyChange(PROPERTY_TIME_SCHEDULE_NAME, oldValue, newValue);
	}

	public String getTimeScheduleExpression()
	{
		return timeScheduleExpression;
	}

	public void setTimeScheduleExpression(String newValue)
	{
		String oldValue = timeScheduleExpression;
		timeScheduleExpression = newValue;
		firePropertyChange(PROPERTY_TIME_SCHEDULE_EXPRESSION, oldValue, newValue);
	}

	public Integer getHolidayScheduleType()
	{
		return holidayScheduleType;
	}

	public void setHolidayScheduleType(Integer newValue)
	{
		Integer oldValue = holidayScheduleType;
		holidayScheduleType = newValue;
		firePropertyChange(PROPERTY_HOLIDAY_SCHEDULE_TYPE, oldValue, newValue);
	}

	public String getHolidayScheduleName()
	{
		return holidayScheduleName;
	}

	public void setHolidayScheduleName(String newValue)
	{
		String oldValue = holidayScheduleName;
		holidayScheduleName = newValue;
		firePropertyChange(PROPERTY_HOLIDAY_SCHEDULE_NAME, oldValue, newValue);
	}

	public String getHolidayScheduleExpression()
	{
		return holidayScheduleExpression;
	}

	public void setHolidayScheduleExpression(String newValue)
	{
		String oldValue = holidayScheduleExpression;
		holidayScheduleExpression = newValue;
		firePropertyChange(PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION, oldValue, newValue);
	}

	public Integer getTimezoneType()
	{
		return timezoneType;
	}

	public void setTimezoneType(Integer newValue)
	{
		Integer oldValue = timezoneType;
		timezoneType = newValue;
		firePropertyChange(PROPERTY_TIMEZONE_TYPE, oldValue, newValue);
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String newValue)
	{
		String oldValue = timezone;
		timezone = newValue;
		firePropertyChange(PROPERTY_TIMEZONE, oldValue, newValue);
	}

	public String getTimezoneExpression()
	{
		return timezoneExpression;
	}

	public void setTimezoneExpression(String newValue)
	{
		String oldValue = timezoneExpression;
		timezoneExpression = newValue;
		firePropertyChange(PROPERTY_TIMEZONE_EXPRESSION, oldValue, newValue);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The parent's setName runs before the local field changes. If that code calls getName, it
	 * still sees the old name; the local field and its event follow afterwards.
	 */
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

	/**
	 * Writes each value as a child element built by ExportImportUtil, except the name, which goes
	 * on element itself as the ATTR_NAME attribute. data, lastModified and lastModifiedByUserId
	 * are not written. Any exception is rethrown through
	 * ExportImportException.asExportImportException. Children added before a failure stay on
	 * element, since nothing removes them.
	 */
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			element.addContent(ExportImportUtil.exportToElement(TAG_BPD_ID, this.getBpdId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_IS_TRACKING_ENABLED, this.getIsTrackingEnabled()));
			element.addContent(ExportImportUtil.exportToElement(TAG_IS_SPC_ENABLED, this.getIsSpcEnabled()));
			element.addContent(ExportImportUtil.exportToElement(TAG_RESTRICTED_NAME, this.getRestrictedName()));
			element.addContent(ExportImportUtil.exportToElement(TAG_PARTICIPANT_REF, this.getParticipantRef()));
			element.addContent(ExportImportUtil.exportToElement(TAG_BUSINESS_DATA_PARTICIPANT_REF, this.getBusinessDataParticipantRef()));
			element.addContent(ExportImportUtil.exportToElement(TAG_PERF_METRIC_PARTICIPANT_REF, this.getPerfMetricParticipantRef()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TIME_SCHEDULE_TYPE, this.getTimeScheduleType()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TIME_SCHEDULE_NAME, this.getTimeScheduleName()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TIME_SCHEDULE_EXPRESSION, this.getTimeScheduleExpression()));
			element.addContent(ExportImportUtil.exportToElement(TAG_HOLIDAY_SCHEDULE_TYPE, this.getHolidayScheduleType()));
			element.addContent(ExportImportUtil.exportToElement(TAG_HOLIDAY_SCHEDULE_NAME, this.getHolidayScheduleName()));
			element.addContent(ExportImportUtil.exportToElement(TAG_HOLIDAY_SCHEDULE_EXPRESSION, this.getHolidayScheduleExpression()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TIMEZONE_TYPE, this.getTimezoneType()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TIMEZONE, this.getTimezone()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TIMEZONE_EXPRESSION, this.getTimezoneExpression()));
			// setAttribute is called between child additions, but since it sets an attribute, the
			// order of the child elements does not depend on it.
			element.setAttribute(ATTR_NAME, this.getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, this.getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, this.getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, this.getVersionId()));
		}
		catch (Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Reads back only the schedule, holiday, timezone, name, description and GUID values. bpdId,
	 * the two tracking flags, restrictedName, the participant references and versionId keep their
	 * current values. Each value goes through its setter, so every one fires a change and is
	 * marked modified when it differs. The setters run in order, so a failure partway leaves the
	 * earlier fields already updated when the exception is wrapped and rethrown.
	 */
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			this.setTimeScheduleType(ExportImportUtil.getInteger(element, TAG_TIME_SCHEDULE_TYPE));
			this.setTimeScheduleName(ExportImportUtil.getString(element, TAG_TIME_SCHEDULE_NAME));
			this.setTimeScheduleExpression(ExportImportUtil.getString(element, TAG_TIME_SCHEDULE_EXPRESSION));
			this.setHolidayScheduleType(ExportImportUtil.getInteger(element, TAG_HOLIDAY_SCHEDULE_TYPE));
			this.setHolidayScheduleName(ExportImportUtil.getString(element, TAG_HOLIDAY_SCHEDULE_NAME));
			this.setHolidayScheduleExpression(ExportImportUtil.getString(element, TAG_HOLIDAY_SCHEDULE_EXPRESSION));
			this.setTimezoneType(ExportImportUtil.getInteger(element, TAG_TIMEZONE_TYPE));
			this.setTimezone(ExportImportUtil.getString(element, TAG_TIMEZONE));
			this.setTimezoneExpression(ExportImportUtil.getString(element, TAG_TIMEZONE_EXPRESSION));
			this.setName(ExportImportUtil.getString(element, TAG_NAME));
			this.setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			// A GUID read here replaces the one generated when this object was constructed.
			this.setGuid(ExportImportUtil.getString(element, TAG_GUID));
		}
		catch (Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Shows each property as name(modified) = value, for example "bpdId(false) = null" on an
	 * untouched object, then the parent's string. Reading the flags never creates
	 * changedProperties, so this has no side effect on tracking.
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("bpdId(" + isPropertyModified(PROPERTY_BPD_ID) + ") = " + bpdId);
		buf.append(", data(" + isPropertyModified(PROPERTY_DATA) + ") = " + data);
		buf.append(", isTrackingEnabled(" + isPropertyModified(PROPERTY_IS_TRACKING_ENABLED) + ") = " + isTrackingEnabled);
		buf.append(", isSpcEnabled(" + isPropertyModified(PROPERTY_IS_SPC_ENABLED) + ") = " + isSpcEnabled);
		buf.append(", restrictedName(" + isPropertyModified(PROPERTY_RESTRICTED_NAME) + ") = " + restrictedName);
		buf.append(", participantRef(" + isPropertyModified(PROPERTY_PARTICIPANT_REF) + ") = " + participantRef);
		buf.append(", businessDataParticipantRef(" + isPropertyModified(PROPERTY_BUSINESS_DATA_PARTICIPANT_REF) + ") = " + businessDataParticipantRef);
		buf.append(", perfMetricParticipantRef(" + isPropertyModified(PROPERTY_PERF_METRIC_PARTICIPANT_REF) + ") = " + perfMetricParticipantRef);
		buf.append(", timeScheduleType(" + isPropertyModified(PROPERTY_TIME_SCHEDULE_TYPE) + ") = " + timeScheduleType);
		buf.append(", timeScheduleName(" + isPropertyModified(PROPERTY_TIME_SCHEDULE_NAME) + ") = " + timeScheduleName);
		buf.append(", timeScheduleExpression(" + isPropertyModified(PROPERTY_TIME_SCHEDULE_EXPRESSION) + ") = " + timeScheduleExpression);
		buf.append(", holidayScheduleType(" + isPropertyModified(PROPERTY_HOLIDAY_SCHEDULE_TYPE) + ") = " + holidayScheduleType);
		buf.append(", holidayScheduleName(" + isPropertyModified(PROPERTY_HOLIDAY_SCHEDULE_NAME) + ") = " + holidayScheduleName);
		buf.append(", holidayScheduleExpression(" + isPropertyModified(PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION) + ") = " + holidayScheduleExpression);
		buf.append(", timezoneType(" + isPropertyModified(PROPERTY_TIMEZONE_TYPE) + ") = " + timezoneType);
		buf.append(", timezone(" + isPropertyModified(PROPERTY_TIMEZONE) + ") = " + timezone);
		buf.append(", timezoneExpression(" + isPropertyModified(PROPERTY_TIMEZONE_EXPRESSION) + ") = " + timezoneExpression);
		buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	/**
	 * Writes all 23 properties, with the PROPERTY_ keys as element names. This includes data and
	 * the last-modified pair that export leaves out. The parent's content is appended after them.
	 */
	public void toXML(Element root)
	{
		root.addContent(createElementWithContent(PROPERTY_BPD_ID, bpdId));
		root.addContent(createElementWithContent(PROPERTY_DATA, data));
		root.addContent(createElementWithContent(PROPERTY_IS_TRACKING_ENABLED, isTrackingEnabled));
		root.addContent(createElementWithContent(PROPERTY_IS_SPC_ENABLED, isSpcEnabled));
		root.addContent(createElementWithContent(PROPERTY_RESTRICTED_NAME, restrictedName));
		root.addContent(createElementWithContent(PROPERTY_PARTICIPANT_REF, participantRef));
		root.addContent(createElementWithContent(PROPERTY_BUSINESS_DATA_PARTICIPANT_REF, businessDataParticipantRef));
		root.addContent(createElementWithContent(PROPERTY_PERF_METRIC_PARTICIPANT_REF, perfMetricParticipantRef));
		root.addContent(createElementWithContent(PROPERTY_TIME_SCHEDULE_TYPE, timeScheduleType));
		root.addContent(createElementWithContent(PROPERTY_TIME_SCHEDULE_NAME, timeScheduleName));
		root.addContent(createElementWithContent(PROPERTY_TIME_SCHEDULE_EXPRESSION, timeScheduleExpression));
		root.addContent(createElementWithContent(PROPERTY_HOLIDAY_SCHEDULE_TYPE, holidayScheduleType));
		root.addContent(createElementWithContent(PROPERTY_HOLIDAY_SCHEDULE_NAME, holidayScheduleName));
		root.addContent(createElementWithContent(PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION, holidayScheduleExpression));
		root.addContent(createElementWithContent(PROPERTY_TIMEZONE_TYPE, timezoneType));
		root.addContent(createElementWithContent(PROPERTY_TIMEZONE, timezone));
		root.addContent(createElementWithContent(PROPERTY_TIMEZONE_EXPRESSION, timezoneExpression));
		root.addContent(createElementWithContent(PROPERTY_NAME, name));
		root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
		root.addContent(createElementWithContent(PROPERTY_GUID, guid));
		root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		super.toXML(root);
	}

	/**
	 * Builds a new BPDTransferDataHelper and sets its versioning context before any property, so
	 * the context is in place while the setters run. It then copies every property except bpdId
	 * through the setters; bpdId is left unset and versionSummaryId is not copied. The copy's
	 * modified flags come from those setter calls, not from this object's changedProperties.
	 */
	public AbstractPO clonePO() throws AlraNoException
	{
		BPDTransferDataHelper cloning = new BPDTransferDataHelper();

		cloning.setVersioningContext(getVersioningContext());

		cloning.setData(data);
		cloning.setIsTrackingEnabled(isTrackingEnabled);
		cloning.setIsSpcEnabled(isSpcEnabled);
		cloning.setRestrictedName(restrictedName);
		// The setters receive the same reference objects this instance holds.
		cloning.setParticipantRef(participantRef);
		cloning.setBusinessDataParticipantRef(businessDataParticipantRef);
		cloning.setPerfMetricParticipantRef(perfMetricParticipantRef);
		cloning.setTimeScheduleType(timeScheduleType);
		cloning.setTimeScheduleName(timeScheduleName);
		cloning.setTimeScheduleExpression(timeScheduleExpression);
		cloning.setHolidayScheduleType(holidayScheduleType);
		cloning.setHolidayScheduleName(holidayScheduleName);
		cloning.setHolidayScheduleExpression(holidayScheduleExpression);
		cloning.setTimezoneType(timezoneType);
		cloning.setTimezone(timezone);
		cloning.setTimezoneExpression(timezoneExpression);
		cloning.setName(name);
		cloning.setDescription(description);
		// a clone gets its own GUID instead of sharing the original's
		cloning.setGuid(GUID.generateGUID());
		// Unlike the GUID, versionId and the last-modified values are carried over unchanged.
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		// Called after every property setter, so it is the last change made to the copy before it
		// is returned.
		cloning.setRecordState(1);

		return cloning;
	}
}
