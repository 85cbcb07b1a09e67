/*
 * Holds the persisted state of an UnderCoverAgentDef: its month, day, hour and minute lists,
 * frequency and schedule type, next run time, process reference, queue, shared symbol table id,
 * enabled flag, name, description and identity fields, plus two owned child lists of
 * ParameterMapping and UnderCoverAgentParm. Every setter keeps the old value, stores the new one
 * and calls firePropertyChange, which fills the changedProperties set that isPropertyModified,
 * toString and clearLocalModificationState use. Lifecycle calls such as validate,
 * setVersioningContext, prepareSave, setRecordStateRecursively and syncWithServer run on this
 * object first and then on every child. Children taken out with the remove methods wait in removed
 * lists until syncWithServer marks them and drops those lists. The same data moves to and from
 * JDOM elements through export, overlay and toXML, and clonePO builds a separate copy with a new
 * GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentParm;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract because updateDependencyProcessRef has no body here. Several methods cast this to
 * UnderCoverAgentDef (addParameterMapping, addUnderCoverAgentParm and the child constructors), so
 * a concrete instance must be an UnderCoverAgentDef or those casts throw ClassCastException.
 */
public abstract class UnderCoverAgentDefAutoGen extends AbstractLibraryPO<POType.UCA> implements Serializable,
                                                                                                 ModificationAwarePO,
                                                                                                 NamedPO,
                                                                                                 DescribedPO,
                                                                                                 VersionedPO,
                                                                                                 POWithGUID
{
    /**
     * The set of all Property name constants
     */
    public final static String PROPERTY_UCA_ID = "ucaId";
    /**
     * These names are the keys for getPropertyNames, for change tracking in changedProperties and
     * for toString. getPropertyValidator, getPropertyValue and setPropertyValue compare against
     * string literals with the same text rather than these constants, so renaming a constant also
     * means editing those literals, or lookups by the new name fall through to the superclass.
     */
    public final static String PROPERTY_MONTH_LIST = "monthList";
    public final static String PROPERTY_FREQ_TYPE = "freqType";
    public final static String PROPERTY_DAY_LIST = "dayList";
    public final static String PROPERTY_HOUR_LIST = "hourList";
    public final static String PROPERTY_MINUTE_LIST = "minuteList";
    public final static String PROPERTY_NEXT_RUN_DATETIME =
        "nextRunDatetime";
    public final static String PROPERTY_PROCESS_REF = "processRef";
    public final static String PROPERTY_SCHED_TYPE = "schedType";
    public final static String PROPERTY_SCHED_EVENT_NAME = "schedEventName";
    public final static String PROPERTY_QUEUE = "queue";
    public final static String PROPERTY_SHARED_SYMBOL_TABLE_ID =
        "sharedSymbolTableId";
    public final static String PROPERTY_IS_ENABLED = "isEnabled";
    public final static String PROPERTY_NAME = "name";
    public final static String PROPERTY_DESCRIPTION = "description";
    public final static String PROPERTY_GUID = "guid";
    public final static String PROPERTY_VERSION_ID = "versionId";
    public final static String PROPERTY_LAST_MODIFIED = "lastModified";
    public final static String PROPERTY_LAST_MODIFIED_BY_USER_ID =
        "lastModifiedByUserId";

    /**
     * The set of all XML attribute and element constants
     */
    public final static String TAG_UCA_ID = "ucaId";
    /**
     * Element names used by export, overlay and toXML. ATTR_NAME and TAG_NAME have the same text:
     * export writes the name as an attribute on the element itself, while toXML writes it as a
     * child element.
     */
    public final static String TAG_MONTH_LIST = "monthList";
    public final static String TAG_FREQ_TYPE = "freqType";
    public final static String TAG_DAY_LIST = "dayList";
    public final static String TAG_HOUR_LIST = "hourList";
    public final static String TAG_MINUTE_LIST = "minuteList";
    public final static String TAG_NEXT_RUN_DATETIME = "nextRunDatetime";
    public final static String TAG_PROCESS_REF = "processRef";
    public final static String TAG_SCHED_TYPE = "schedType";
    public final static String TAG_SCHED_EVENT_NAME = "schedEventName";
    public final static String TAG_QUEUE = "queue";
    public final static String TAG_SHARED_SYMBOL_TABLE_ID =
        "sharedSymbolTableId";
    public final static String TAG_IS_ENABLED = "isEnabled";
    public final static String ATTR_NAME = "name";
    public final static String TAG_NAME = "name";
    public final static String TAG_DESCRIPTION = "description";
    public final static String TAG_GUID = "guid";
    public final static String TAG_VERSION_ID = "versionId";
    public final static String TAG_LAST_MODIFIED = "lastModified";
    public final static String TAG_LAST_MODIFIED_BY_USER_ID =
        "lastModifiedByUserId";
    /**
     * Used as the child element name for each mapping in export and toXML, and as the path segment
     * in dependency locations built by internalFindDependencies.
     */
    public final static String TAG_PARAMETER_MAPPING = "parameterMapping";
    /**
     * Export and overlay use this capitalised name for child parameter elements. toXML and
     * internalFindDependencies use the literal "underCoverAgentParm" instead, so the three outputs
     * do not share one element name for these children.
     */
    public final static String TAG_UNDER_COVER_AGENT_PARM =
        "UnderCoverAgentParm";

    /**
     * The set of instance variables for all properties
     */
    protected ID<POType.UCA> ucaId;
    /**
     * The validator fields are transient, so they are not serialized and are null after
     * deserialization. getPropertyValidator creates each one on first request, so that null state
     * is handled.
     */
    transient protected BigDecimalPropertyValidator ucaIdValidator;
    protected String monthList;
    transient protected StringPropertyValidator monthListValidator;
    protected BigDecimal freqType;
    transient protected BigDecimalPropertyValidator freqTypeValidator;
    protected String dayList;
    transient protected StringPropertyValidator dayListValidator;
    protected String hourList;
    transient protected StringPropertyValidator hourListValidator;
    protected String minuteList;
    transient protected StringPropertyValidator minuteListValidator;
    protected Timestamp nextRunDatetime;
    transient protected DatePropertyValidator nextRunDatetimeValidator;
    /**
     * processRef has no validator field here. getPropertyValidator passes that name to the
     * superclass.
     */
    protected Reference<POType.TWProcess> processRef;
    protected BigDecimal schedType;
    transient protected BigDecimalPropertyValidator schedTypeValidator;
    protected String schedEventName;
    transient protected StringPropertyValidator schedEventNameValidator;
    protected ID<POType.SyncQueue> queue;
    transient protected BigDecimalPropertyValidator queueValidator;
    protected BigDecimal sharedSymbolTableId;
    transient protected BigDecimalPropertyValidator
        sharedSymbolTableIdValidator;
    protected boolean isEnabled;
    transient protected BooleanPropertyValidator isEnabledValidator;
    protected String name;
    transient protected StringPropertyValidator nameValidator;
    protected String description;
    transient protected StringPropertyValidator descriptionValidator;
    /**
     * A fresh GUID is made when the object is constructed. setGuid or overlay can replace it, and
     * clonePO gives the copy a new one rather than sharing this value.
     */
    protected String guid = GUID.generateGUID();
    transient protected StringPropertyValidator guidValidator;
    /**
     * versionId also has no validator field, and export writes it while overlay does not read it
     * back.
     */
    protected TWUUID versionId;
    protected Timestamp lastModified;
    transient protected DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    transient protected BigDecimalPropertyValidator
        lastModifiedByUserIdValidator;
    /**
     * Package-private and set without firePropertyChange, so changing it is never recorded in
     * changedProperties. It is absent from getPropertyNames, export and toXML, and clonePO does
     * not copy it.
     */
    TWUUID versionSummaryId;
    /**
     * May stay null until getParameterMappings or an add method creates the list. Code in this
     * class reads it through getParameterMappings when iterating, for that reason.
     */
    protected List<ParameterMapping> parameterMappings;
    /**
     * Holds children taken out by removeParameterMapping since the last syncWithServer, which
     * marks them and sets this back to null. addParameterMapping(ParameterMapping) takes a child
     * back out of this list if it is re-added first.
     */
    protected List<ParameterMapping> removed_parameterMappings;
    protected List<UnderCoverAgentParm> underCoverAgentParms;
    protected List<UnderCoverAgentParm> removed_underCoverAgentParms;
    /**
     * Names of properties changed since the last clearLocalModificationState. It is null until the
     * first change marks something, and unlike the validators it is not transient, so it is
     * serialized with the object.
     */
    protected Set<String> changedProperties;

    /**
     * Generic code addresses this object through getId and setId. Both go through ucaId's
     * accessors, so setId fires the same change event as setUcaId.
     */
    public ID<POType.UCA> getId()
    {
        return getUcaId();
    }

    public void setId(ID<POType.UCA> newValue)
    {
        setUcaId(newValue);
    }

    /**
     * The superclass validation runs first, then each child adds its own errors to the same
     * collection, so this object's errors come before its children's. The getters create empty
     * lists when needed, so the null checks never skip a loop.
     */
    @Override
    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
        if (getParameterMappings() != null)
            for (TWModelObject child : getParameterMappings())
                child.validate(validationErrors);
        if (getUnderCoverAgentParms() != null)
            for (TWModelObject child : getUnderCoverAgentParms())
                child.validate(validationErrors);
    }

    /**
     * Pushes the context to every child present now. Children created later with the no-argument
     * add methods copy this object's context at that time, but the overloads that take an existing
     * child do not set it.
     */
    @Override
    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
        if (getParameterMappings() != null)
            for (ParameterMapping child : getParameterMappings())
                child.setVersioningContext(context);
        if (getUnderCoverAgentParms() != null)
            for (UnderCoverAgentParm child : getUnderCoverAgentParms())
                child.setVersioningContext(context);
    }

    /**
     * Starts the dependency walk with this object's ucaId as the source and an empty path. For
     * example, a ParameterMapping whose external id string is X reports its dependencies under
     * paths that begin "parameterMapping:X/", and this object's own process reference is reported
     * at path "processRef".
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(ucaId, "", ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.UCA;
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
     * Callers may pass a non-empty location, and it prefixes every path built here, which lets a
     * parent embed these results in its own path. Each child gets its own segment of element name,
     * ":" and the child's external id followed by "/" before recursing. This object's process
     * reference is added after the children.
     */
    public void internalFindDependencies(ID sourceId, String location,
                                         List<PODependency> dependencies)
    {
        if (getParameterMappings() != null)
            for (ParameterMapping child : getParameterMappings())
            {
                String newlocation =
                    location + TAG_PARAMETER_MAPPING + ":" +
                    ID.toExternalString(child.getId()) + "/";
                child.internalFindDependencies(sourceId, newlocation,
                                               dependencies);
            }
        if (getUnderCoverAgentParms() != null)
            for (UnderCoverAgentParm child : getUnderCoverAgentParms())
            {
                // This segment uses the lower-case literal rather than TAG_UNDER_COVER_AGENT_PARM.
                String newlocation =
                    location + "underCoverAgentParm" + ":" +
                    ID.toExternalString(child.getId()) + "/";
                child.internalFindDependencies(sourceId, newlocation,
                                               dependencies);
            }
        // A null process reference produces no dependency entry at all, rather than an entry with
        // a null target.
        if (processRef != null)
        {
            PODependency dependency = new PODependency(sourceId,
                                                       location +
                                                       TAG_PROCESS_REF,
                                                       processRef);
            dependencies.add(dependency);
        }
    }

    /**
     * The map goes from an existing Reference to its replacement. Each child updates its own
     * references, and the boolean result reports whether anything was changed.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;
        if (getParameterMappings() != null)
            for (ParameterMapping child : getParameterMappings())
                rc |= child.updateExternalDependencies(dependencyUpdates);
        if (getUnderCoverAgentParms() != null)
            for (UnderCoverAgentParm child : getUnderCoverAgentParms())
                rc |= child.updateExternalDependencies(dependencyUpdates);
        if (processRef != null)
        {
            Reference key = processRef;
            // The lookup uses processRef itself as the map key, so it depends on Reference's
            // equals and hashCode matching the keys the caller built.
            if (dependencyUpdates.containsKey(key))
                rc =
updateDependencyProcessRef(dependencyUpdates, dependencyUpdates.get(key));
        }
        return rc;
    }

    /**
     * The validator class is named only by a fully qualified string. Nothing checks it at compile
     * time, so moving or renaming that class needs this string changed too.
     */
    protected String getServerSideValidatorClassName()
    {
        return "com.alvilin.server.core.validator.UCAServerSideValidator";
    }

    /**
     * Each known property gets one validator, created on first request and cached in its transient
     * field, so repeated calls return the same instance bound to this object. String validators
     * also get a length cap: monthList 24, dayList 78, hourList 48, minuteList 120, schedEventName
     * 80, name 64, description 4000, guid 128. Any other name, including processRef and versionId,
     * goes to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // A null propertyName throws NullPointerException here, because equals is called on the
        // argument rather than on the literal.
        if (propertyName.equals("ucaId"))
        {
            if (ucaIdValidator == null)
            {
                ucaIdValidator = new BigDecimalPropertyValidator();
                ucaIdValidator.setPropertyName(propertyName);
                ucaIdValidator.setModelObject(this);
            }
            return ucaIdValidator;
        }
        if (propertyName.equals("monthList"))
        {
            if (monthListValidator == null)
            {
                monthListValidator = new StringPropertyValidator();
                monthListValidator.setPropertyName(propertyName);
                monthListValidator.setModelObject(this);
                monthListValidator.setLength(24);
            }
            return monthListValidator;
        }
        if (propertyName.equals("freqType"))
        {
            if (freqTypeValidator == null)
            {
                freqTypeValidator = new BigDecimalPropertyValidator();
                freqTypeValidator.setPropertyName(propertyName);
                freqTypeValidator.setModelObject(this);
            }
            return freqTypeValidator;
        }
        if (propertyName.equals("dayList"))
        {
            if (dayListValidator == null)
            {
                dayListValidator = new StringPropertyValidator();
                dayListValidator.setPropertyName(propertyName);
                dayListValidator.setModelObject(this);
                dayListValidator.setLength(78);
            }
            return dayListValidator;
        }
        if (propertyName.equals("hourList"))
        {
            if (hourListValidator == null)
            {
                hourListValidator = new StringPropertyValidator();
                hourListValidator.setPropertyName(propertyName);
                hourListValidator.setModelObject(this);
                hourListValidator.setLength(48);
            }
            return hourListValidator;
        }
        if (propertyName.equals("minuteList"))
        {
            if (minuteListValidator == null)
            {
                minuteListValidator = new StringPropertyValidator();
                minuteListValidator.setPropertyName(propertyName);
                minuteListValidator.setModelObject(this);
                minuteListValidator.setLength(120);
            }
            return minuteListValidator;
        }
        if (propertyName.equals("nextRunDatetime"))
        {
            if (nextRunDatetimeValidator == null)
            {
                nextRunDatetimeValidator = new DatePropertyValidator();
                nextRunDatetimeValidator.setPropertyName(propertyName);
                nextRunDatetimeValidator.setModelObject(this);
            }
            return nextRunDatetimeValidator;
        }
        if (propertyName.equals("schedType"))
        {
            if (schedTypeValidator == null)
            {
                schedTypeValidator = new BigDecimalPropertyValidator();
                schedTypeValidator.setPropertyName(propertyName);
                schedTypeValidator.setModelObject(this);
            }
            return schedTypeValidator;
        }
        if (propertyName.equals("schedEventName"))
        {
            if (schedEventNameValidator == null)
            {
                schedEventNameValidator = new StringPropertyValidator();
                schedEventNameValidator.setPropertyName(propertyName);
                schedEventNameValidator.setModelObject(this);
                schedEventNameValidator.setLength(80);
            }
            return schedEventNameValidator;
        }
        if (propertyName.equals("queue"))
        {
            if (queueValidator == null)
            {
                queueValidator = new BigDecimalPropertyValidator();
                queueValidator.setPropertyName(propertyName);
                queueValidator.setModelObject(this);
            }
            return queueValidator;
        }
        if (propertyName.equals("sharedSymbolTableId"))
        {
            if (sharedSymbolTableIdValidator == null)
            {
                sharedSymbolTableIdValidator =
                    new BigDecimalPropertyValidator();
                sharedSymbolTableIdValidator.setPropertyName(propertyName);
                sharedSymbolTableIdValidator.setModelObject(this);
            }
            return sharedSymbolTableIdValidator;
        }
        if (propertyName.equals("isEnabled"))
        {
            if (isEnabledValidator == null)
            {
                isEnabledValidator = new BooleanPropertyValidator();
                isEnabledValidator.setPropertyName(propertyName);
                isEnabledValidator.setModelObject(this);
            }
            return isEnabledValidator;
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
                lastModifiedByUserIdValidator =
                    new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Starts from the superclass's collection and appends this class's 19 names after it, so it
     * needs super.getPropertyNames to return a collection that accepts add. The order here matches
     * the order of the constants.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_UCA_ID);
        result.add(PROPERTY_MONTH_LIST);
        result.add(PROPERTY_FREQ_TYPE);
        result.add(PROPERTY_DAY_LIST);
        result.add(PROPERTY_HOUR_LIST);
        result.add(PROPERTY_MINUTE_LIST);
        result.add(PROPERTY_NEXT_RUN_DATETIME);
        result.add(PROPERTY_PROCESS_REF);
        result.add(PROPERTY_SCHED_TYPE);
        result.add(PROPERTY_SCHED_EVENT_NAME);
        result.add(PROPERTY_QUEUE);
        result.add(PROPERTY_SHARED_SYMBOL_TABLE_ID);
        result.add(PROPERTY_IS_ENABLED);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    /**
     * Returns the stored field itself for each known name, so mutable values such as a Timestamp
     * are handed out as the same object. Unknown names fall through to the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals("ucaId"))
            return ucaId;
        if (propertyName.equals("monthList"))
            return monthList;
        if (propertyName.equals("freqType"))
            return freqType;
        if (propertyName.equals("dayList"))
            return dayList;
        if (propertyName.equals("hourList"))
            return hourList;
        if (propertyName.equals("minuteList"))
            return minuteList;
        if (propertyName.equals("nextRunDatetime"))
            return nextRunDatetime;
        if (propertyName.equals("processRef"))
            return processRef;
        if (propertyName.equals("schedType"))
            return schedType;
        if (propertyName.equals("schedEventName"))
            return schedEventName;
        if (propertyName.equals("queue"))
            return queue;
        if (propertyName.equals("sharedSymbolTableId"))
            return sharedSymbolTableId;
        // The primitive flag is returned as Boolean.TRUE or Boolean.FALSE, so callers always get
        // an object rather than a primitive.
        if (propertyName.equals("isEnabled"))
            return isEnabled ? Boolean.TRUE : Boolean.FALSE;
        if (propertyName.equals("name"))
            return name;
        if (propertyName.equals("description"))
            return description;
        if (propertyName.equals("guid"))
            return guid;
        if (propertyName.equals("versionId"))
            return versionId;
        if (propertyName.equals("lastModified"))
            return lastModified;
        if (propertyName.equals("lastModifiedByUserId"))
            return lastModifiedByUserId;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Every known name is routed through its setter, so values written here fire change events and
     * are change-tracked just like direct setter calls. A value of the wrong type throws
     * ClassCastException at the cast. The method returns true for each name handled here and
     * otherwise returns whatever the superclass returns.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals("ucaId"))
        {
            setUcaId((ID<POType.UCA>)propertyValue);
            return true;
        }
        if (propertyName.equals("monthList"))
        {
            setMonthList((String)propertyValue);
            return true;
        }
        if (propertyName.equals("freqType"))
        {
            setFreqType((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals("dayList"))
        {
            setDayList((String)propertyValue);
            return true;
        }
        if (propertyName.equals("hourList"))
        {
            setHourList((String)propertyValue);
            return true;
        }
        if (propertyName.equals("minuteList"))
        {
            setMinuteList((String)propertyValue);
            return true;
        }
        if (propertyName.equals("nextRunDatetime"))
        {
            setNextRunDatetime((Timestamp)propertyValue);
            return true;
        }
        if (propertyName.equals("processRef"))
        {
            setProcessRef((Reference<POType.TWProcess>)propertyValue);
            return true;
        }
        if (propertyName.equals("schedType"))
        {
            setSchedType((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals("schedEventName"))
        {
            setSchedEventName((String)propertyValue);
            return true;
        }
        if (propertyName.equals("queue"))
        {
            setQueue((ID<POType.SyncQueue>)propertyValue);
            return true;
        }
        if (propertyName.equals("sharedSymbolTableId"))
        {
            setSharedSymbolTableId((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals("isEnabled"))
        {
            // A null value is unboxed to call setIsEnabled(boolean), which throws
            // NullPointerException.
            setIsEnabled((Boolean)propertyValue);
            return true;
        }
        if (propertyName.equals("name"))
        {
            setName((String)propertyValue);
            return true;
        }
        if (propertyName.equals("description"))
        {
            setDescription((String)propertyValue);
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
            setLastModified((Timestamp)propertyValue);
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
     * Returns on the first modification found: this object's own state according to the
     * superclass, then each mapping, then each parameter. Only when none of them is modified does
     * it return false.
     */
    public boolean isLocallyModified()
    {
        if (super.isLocallyModified())
            return true;
        for (ParameterMapping current : getParameterMappings())
        {
            if (current.isLocallyModified())
                return true;
        }
        for (UnderCoverAgentParm current : getUnderCoverAgentParms())
        {
            if (current.isLocallyModified())
                return true;
        }
        return false;
    }

    /**
     * Prepares this object before its children, so each child sees the parent already prepared.
     */
    public void prepareSave()
    {
        super.prepareSave();
        for (ParameterMapping current : getParameterMappings())
            current.prepareSave();
        for (UnderCoverAgentParm current : getUnderCoverAgentParms())
            current.prepareSave();
    }

    /**
     * Resets the superclass state and every child, then replaces changedProperties with an empty
     * set. After this, isPropertyModified returns false for every name until a setter marks one
     * again.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        for (ParameterMapping current : getParameterMappings())
            current.clearLocalModificationState();
        for (UnderCoverAgentParm current : getUnderCoverAgentParms())
            current.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * ------------------------------------------------------------------------
     * Property Change Handler Helpers
     * ------------------------------------------------------------------------
     */
    /**
     * Notifies all PropertyChangeListeners that a property has been changed.
     */
    protected void firePropertyChange(String propName, Object oldValue,
                                      Object newValue)
    {
        // Listeners are told about every setter call, even when the value did not change. Only the
        // modification mark below is skipped for equal values.
        super.firePropertyChange(propName, oldValue, newValue);
        // don't make firePropertyChange do unnecessary work - if oldValue and
        // newValue are equal don't call setPropertyModified()
        if (!(oldValue == null ||
              newValue == null) && oldValue.equals(newValue))
            return;
        // Reached when the values differ or either one is null. For example, setting name from "A"
        // to "A" returns early without a mark, while "A" to null, or even null to null, marks the
        // property.
        setPropertyModified(propName, true);
    }

    /**
     * Marks a property as modified or unmodified
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        // The set is created on first use, so objects that have never been changed carry no set.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        // A false flag removes the name, which lets callers clear a single property without
        // touching the others.
        if (modified == true)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    /**
     * Is this property modified.
     * If the property name is not a recognized property name or has not been
     * modified false is returned.
     */
    public boolean isPropertyModified(String property)
    {
        // A null set means no property has been marked yet, so any name, known or not, gives
        // false.
        if (changedProperties != null &&
            changedProperties.contains(property) == true)
            return true;
        return false;
    }

    /**
     * Applies the state to this object through the superclass, then to each child and, through
     * their own recursive calls, to deeper descendants.
     */
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
        if (getParameterMappings() != null)
            for (ParameterMapping po : getParameterMappings())
                po.setRecordStateRecursively(newState);
        if (getUnderCoverAgentParms() != null)
            for (UnderCoverAgentParm po : getUnderCoverAgentParms())
                po.setRecordStateRecursively(newState);
    }

    /**
     * Each current child syncs with the same update map. Removed children are set to record state
     * 2 and the removed list is dropped, so each removal is handled in one sync only. Afterwards
     * the getRemoved methods return null until something else is removed.
     */
    public void syncWithServer(Map updates)
    {
        super.syncWithServer(updates);
        for (ParameterMapping current : getParameterMappings())
            current.syncWithServer(updates);
        if (removed_parameterMappings != null)
        {
            for (ParameterMapping current : removed_parameterMappings)
                current.setRecordState(2);
            removed_parameterMappings = null;
        }
        for (UnderCoverAgentParm current : getUnderCoverAgentParms())
            current.syncWithServer(updates);
        if (removed_underCoverAgentParms != null)
        {
            for (UnderCoverAgentParm current : removed_underCoverAgentParms)
                current.setRecordState(2);
            removed_underCoverAgentParms = null;
        }
    }

    public ID<POType.UCA> getUcaId()
    {
        return ucaId;
    }

    /**
     * Each setter keeps the previous value before assigning, so the event carries both old and new
     * values and firePropertyChange can compare them.
     */
    public void setUcaId(ID<POType.UCA> newValue)
    {
        ID<POType.UCA> oldValue = ucaId;
        this.ucaId = newValue;
        firePropertyChange(PROPERTY_UCA_ID, oldValue, newValue);
    }

    public String getMonthList()
    {
        return monthList;
    }

    public void setMonthList(String newValue)
    {
        String oldValue = monthList;
        this.monthList = newValue;
        firePropertyChange(PROPERTY_MONTH_LIST, oldValue, newValue);
    }

    public BigDecimal getFreqType()
    {
        return freqType;
    }

    public void setFreqType(BigDecimal newValue)
    {
        BigDecimal oldValue = freqType;
        this.freqType = newValue;
        firePropertyChange(PROPERTY_FREQ_TYPE, oldValue, newValue);
    }

    public String getDayList()
    {
        return dayList;
    }

    public void setDayList(String newValue)
    {
        String oldValue = dayList;
        this.dayList = newValue;
        firePropertyChange(PROPERTY_DAY_LIST, oldValue, newValue);
    }

    public String getHourList()
    {
        return hourList;
    }

    public void setHourList(String newValue)
    {
        String oldValue = hourList;
        this.hourList = newValue;
        firePropertyChange(PROPERTY_HOUR_LIST, oldValue, newValue);
    }

    public String getMinuteList()
    {
        return minuteList;
    }

    public void setMinuteList(String newValue)
    {
        String oldValue = minuteList;
        this.minuteList = newValue;
        firePropertyChange(PROPERTY_MINUTE_LIST, oldValue, newValue);
    }

    public Timestamp getNextRunDatetime()
    {
        return nextRunDatetime;
    }

    public void setNextRunDatetime(Timestamp newValue)
    {
        Timestamp oldValue = nextRunDatetime;
        this.nextRunDatetime = newValue;
        firePropertyChange(PROPERTY_NEXT_RUN_DATETIME, oldValue, newValue);
    }

    public Reference<POType.TWProcess> getProcessRef()
    {
        return processRef;
    }

    public void setProcessRef(Reference<POType.TWProcess> newValue)
    {
        Reference<POType.TWProcess> oldValue = processRef;
        this.processRef = newValue;
        firePropertyChange(PROPERTY_PROCESS_REF, oldValue, newValue);
    }

    /**
     * Called by updateExternalDependencies only when the current process reference is a key in the
     * map, with the mapped replacement as the second argument. Its boolean result is what
     * updateExternalDependencies returns.
     */
    protected abstract boolean
        updateDependencyProcessRef(Map<Reference, Reference> dependencyUpdates,
                                   Reference dependency);

    public BigDecimal getSchedType()
    {
        return schedType;
    }

    public void setSchedType(BigDecimal newValue)
    {
        BigDecimal oldValue = schedType;
        this.schedType = newValue;
        firePropertyChange(PROPERTY_SCHED_TYPE, oldValue, newValue);
    }

    public String getSchedEventName()
    {
        return schedEventName;
    }

    public void setSchedEventName(String newValue)
    {
        String oldValue = schedEventName;
        this.schedEventName = newValue;
        firePropertyChange(PROPERTY_SCHED_EVENT_NAME, oldValue, newValue);
    }

    public ID<POType.SyncQueue> getQueue()
    {
        return queue;
    }

    public void setQueue(ID<POType.SyncQueue> newValue)
    {
        ID<POType.SyncQueue> oldValue = queue;
        this.queue = newValue;
        firePropertyChange(PROPERTY_QUEUE, oldValue, newValue);
    }

    public BigDecimal getSharedSymbolTableId()
    {
        return sharedSymbolTableId;
    }

    public void setSharedSymbolTableId(BigDecimal newValue)
    {
        BigDecimal oldValue = sharedSymbolTableId;
        this.sharedSymbolTableId = newValue;
        firePropertyChange(PROPERTY_SHARED_SYMBOL_TABLE_ID, oldValue,
                           newValue);
    }

    public boolean getIsEnabled()
    {
        return isEnabled;
    }

    /**
     * Both values are autoboxed to Boolean, so the equality check in firePropertyChange works.
     * Setting the flag to its current value does not mark it as modified.
     */
    public void setIsEnabled(boolean newValue)
    {
        Boolean oldValue = isEnabled;
        this.isEnabled = newValue;
        firePropertyChange(PROPERTY_IS_ENABLED, oldValue, isEnabled);
    }

    public String getName()
    {
        return name;
    }

    /**
     * The superclass setName runs before this class's field changes and before the event fires, so
     * the superclass already holds the new name when listeners are notified.
     */
    public void setName(String newValue)
    {
        super.setName(newValue);
        String oldValue = name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newValue)
    {
        String oldValue = description;
        this.description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String newValue)
    {
        String oldValue = guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    public TWUUID getVersionId()
    {
        return versionId;
    }

    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue = versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue,
                           newValue);
    }

    /**
     * Creates the list on first call and returns the live list. Adding to it directly skips
     * setParent, the versioning context and fireObjectAdded, which the add methods perform.
     */
    @SuppressWarnings("unchecked")
    public List<ParameterMapping> getParameterMappings()
    {
        if (parameterMappings == null)
            parameterMappings = CollectionsFactory.newArrayList();
        return parameterMappings;
    }

    /**
     * May return null: nothing has been removed since the last syncWithServer, or nothing ever.
     */
    public List<ParameterMapping> getRemovedParameterMappings()
    {
        return removed_parameterMappings;
    }

    /**
     * Builds a new mapping bound to this object, lists it, sets its parent and copies this
     * object's versioning context before announcing it with fireObjectAdded.
     */
    public ParameterMapping addParameterMapping()
    {
        ParameterMapping result =
            new ParameterMapping((UnderCoverAgentDef)this);
        if (parameterMappings == null)
            parameterMappings = CollectionsFactory.newArrayList();
        parameterMappings.add(result);
        result.setParent((UnderCoverAgentDef)this);
        result.setVersioningContext(((UnderCoverAgentDef)this).getVersioningContext());
        fireObjectAdded(result);
        return result;
    }

    /**
     * Re-adds an existing mapping. If it was removed and not yet synced, it leaves the removed
     * list and gets record state 3. If it is at state 2, which syncWithServer gives to removed
     * children, it and its descendants are reset to 1. The versioning context is not set, and
     * nothing prevents the same object from being listed twice.
     */
    public ParameterMapping addParameterMapping(ParameterMapping result)
    {
        if (parameterMappings == null)
            parameterMappings = CollectionsFactory.newArrayList();
        if (removed_parameterMappings != null &&
            removed_parameterMappings.remove(result))
            result.setRecordState(3);
        if (result.getRecordState() == 2)
            result.setRecordStateRecursively(1);
        parameterMappings.add(result);
        result.setParent((UnderCoverAgentDef)this);
        fireObjectAdded(result);
        return result;
    }

    /**
     * Takes the mapping out without recording it in the removed list, so syncWithServer will not
     * mark it. fireObjectRemoved fires even if the object was not in the list, and nothing happens
     * at all while the list is still null.
     */
    public void unlistParameterMapping(ParameterMapping obj)
    {
        if (parameterMappings != null)
        {
            parameterMappings.remove(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * Unlike unlistParameterMapping, the mapping is remembered in the removed list so the next
     * syncWithServer marks it. A null list means nothing is listed, so the call does nothing and
     * fires no event.
     */
    public void removeParameterMapping(ParameterMapping obj)
    {
        if (parameterMappings != null)
        {
            parameterMappings.remove(obj);
            if (removed_parameterMappings == null)
                removed_parameterMappings = new ArrayList<ParameterMapping>();
            removed_parameterMappings.add(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * Creates the list on first call and returns it live. Direct additions skip parent, context
     * and event handling, just as with getParameterMappings.
     */
    @SuppressWarnings("unchecked")
    public List<UnderCoverAgentParm> getUnderCoverAgentParms()
    {
        if (underCoverAgentParms == null)
            underCoverAgentParms = CollectionsFactory.newArrayList();
        return underCoverAgentParms;
    }

    /**
     * Null when no parameter has been removed since the last syncWithServer.
     */
    public List<UnderCoverAgentParm> getRemovedUnderCoverAgentParms()
    {
        return removed_underCoverAgentParms;
    }

    /**
     * Creates a parameter bound to this object, lists it, sets its parent and copies this object's
     * versioning context, then fires fireObjectAdded. overlay relies on this for each imported
     * parameter element.
     */
    public UnderCoverAgentParm addUnderCoverAgentParm()
    {
        UnderCoverAgentParm result =
            new UnderCoverAgentParm((UnderCoverAgentDef)this);
        if (underCoverAgentParms == null)
            underCoverAgentParms = CollectionsFactory.newArrayList();
        underCoverAgentParms.add(result);
        result.setParent((UnderCoverAgentDef)this);
        result.setVersioningContext(((UnderCoverAgentDef)this).getVersioningContext());
        fireObjectAdded(result);
        return result;
    }

    /**
     * Same re-add rules as addParameterMapping(ParameterMapping): a child still in the removed
     * list gets state 3, and a child at state 2 is reset recursively to 1. The versioning context
     * is not set.
     */
    public UnderCoverAgentParm addUnderCoverAgentParm(UnderCoverAgentParm result)
    {
        if (underCoverAgentParms == null)
            underCoverAgentParms = CollectionsFactory.newArrayList();
        if (removed_underCoverAgentParms != null &&
            removed_underCoverAgentParms.remove(result))
            result.setRecordState(3);
        if (result.getRecordState() == 2)
            result.setRecordStateRecursively(1);
        underCoverAgentParms.add(result);
        result.setParent((UnderCoverAgentDef)this);
        fireObjectAdded(result);
        return result;
    }

    /**
     * Takes the parameter out without tracking it for syncWithServer. The event fires whenever the
     * list exists, whether or not the object was in it.
     */
    public void unlistUnderCoverAgentParm(UnderCoverAgentParm obj)
    {
        if (underCoverAgentParms != null)
        {
            underCoverAgentParms.remove(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * The parameter is kept in the removed list so the next syncWithServer sets it to record state
     * 2.
     */
    public void removeUnderCoverAgentParm(UnderCoverAgentParm obj)
    {
        if (underCoverAgentParms != null)
        {
            underCoverAgentParms.remove(obj);
            if (removed_underCoverAgentParms == null)
                removed_underCoverAgentParms =
                        new ArrayList<UnderCoverAgentParm>();
            removed_underCoverAgentParms.add(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * Writes each exported property as a child element, with the name as an attribute, then nests
     * one element per mapping and per parameter. sharedSymbolTableId, lastModified and
     * lastModifiedByUserId are not written here, although toXML writes them. Any exception,
     * including runtime ones, is rethrown as an ExportImportException.
     */
    public void export(Element element,
                       ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            element.addContent(ExportImportUtil.exportToElement(TAG_UCA_ID,
                                                                getUcaId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_MONTH_LIST,
                                                                getMonthList()));
            element.addContent(ExportImportUtil.exportToElement(TAG_FREQ_TYPE,
                                                                getFreqType()));
            element.addContent(ExportImportUtil.exportToElement(TAG_DAY_LIST,
                                                                getDayList()));
            element.addContent(ExportImportUtil.exportToElement(TAG_HOUR_LIST,
                                                                getHourList()));
            element.addContent(ExportImportUtil.exportToElement(TAG_MINUTE_LIST,
                                                                getMinuteList()));
            element.addContent(ExportImportUtil.exportToElement(
                                    TAG_NEXT_RUN_DATETIME,
                                    getNextRunDatetime()));
            element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_REF,
                                                                getProcessRef()));
            element.addContent(ExportImportUtil.exportToElement(TAG_SCHED_TYPE,
                                                                getSchedType()));
            element.addContent(ExportImportUtil.exportToElement(
                                    TAG_SCHED_EVENT_NAME, getSchedEventName()));
            element.addContent(ExportImportUtil.exportToElement(TAG_QUEUE,
                                                                getQueue()));
            element.addContent(ExportImportUtil.exportToElement(TAG_IS_ENABLED,
                                                                getIsEnabled()));
            // The name goes onto the element as an attribute rather than a child element, so it
            // sits on the same element the caller passed in.
            element.setAttribute(ATTR_NAME, getName());
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION,
                                                                getDescription()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID,
                                                                getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID,
                                                                getVersionId()));
            // Each child is exported into a fresh element, and that element is appended once
            // filled, so all mappings come before all parameters in the output.
            for (ParameterMapping current : getParameterMappings())
            {
                Element newElement =
                    new Element(TAG_PARAMETER_MAPPING);
                current.export(newElement, exportImportContext);
                element.addContent(newElement);
            }
            for (UnderCoverAgentParm current : getUnderCoverAgentParms())
            {
                Element newElement =
                    new Element(TAG_UNDER_COVER_AGENT_PARM);
                current.export(newElement, exportImportContext);
                element.addContent(newElement);
            }
        } catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Applies the values through the setters, so every imported value fires events and is marked
     * modified unless it equals the current one. ucaId, versionId, sharedSymbolTableId and the
     * modification fields are left unchanged. Among children, only UnderCoverAgentParm elements
     * are read; ParameterMapping elements are not. Any exception is rethrown as an
     * ExportImportException, and values already set before the failure stay set.
     */
    public void overlay(Element element,
                        ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            setMonthList(ExportImportUtil.getString(element, TAG_MONTH_LIST));
            setFreqType(ExportImportUtil.getBigDecimal(element, TAG_FREQ_TYPE));
            setDayList(ExportImportUtil.getString(element, TAG_DAY_LIST));
            setHourList(ExportImportUtil.getString(element, TAG_HOUR_LIST));
            setMinuteList(ExportImportUtil.getString(element, TAG_MINUTE_LIST));
            setNextRunDatetime(ExportImportUtil.getTimestamp(element,
                                                             TAG_NEXT_RUN_DATETIME));
            setProcessRef(ExportImportUtil.getReference(POType.TWProcess,
                                                        ExportImportUtil.getChildElement(element,
                                                                                         TAG_PROCESS_REF)));
            setSchedType(ExportImportUtil.getBigDecimal(element, TAG_SCHED_TYPE));
            setSchedEventName(ExportImportUtil.getString(element,
                                                         TAG_SCHED_EVENT_NAME));
            setQueue(ExportImportUtil.getID(POType.SyncQueue, element,
                                            TAG_QUEUE));
            setIsEnabled(ExportImportUtil.getBoolean(element, TAG_IS_ENABLED));
            setName(ExportImportUtil.getString(element, ATTR_NAME));
            setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            setGuid(ExportImportUtil.getString(element, TAG_GUID));
            // getChildren returns a raw list in this JDOM API, which is why the cast to
            // List<Element> is needed.
            for (Element currentElement : (List<Element>)element.getChildren(TAG_UNDER_COVER_AGENT_PARM))
            {
                // Each element adds a new parameter to the existing list instead of replacing it.
                // Overlaying the same element twice therefore doubles the parameters.
                UnderCoverAgentParm current = addUnderCoverAgentParm();
                current.overlay(currentElement, exportImportContext);
            }
        } catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Lists each property as name, modified flag in parentheses, then value, followed by the
     * superclass text. For example: "ucaId(false) = null, monthList(true) = ..., " and so on.
     * Children are not included.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_UCA_ID + "(" + isPropertyModified(PROPERTY_UCA_ID) +
                   ")" + " = " + ucaId);
        buf.append(", " + PROPERTY_MONTH_LIST + "(" +
                   isPropertyModified(PROPERTY_MONTH_LIST) + ")" + " = " +
                   monthList);
        buf.append(", " + PROPERTY_FREQ_TYPE + "(" +
                   isPropertyModified(PROPERTY_FREQ_TYPE) + ")" + " = " +
                   freqType);
        buf.append(", " + PROPERTY_DAY_LIST + "(" +
                   isPropertyModified(PROPERTY_DAY_LIST) + ")" + " = " +
                   dayList);
        buf.append(", " + PROPERTY_HOUR_LIST + "(" +
                   isPropertyModified(PROPERTY_HOUR_LIST) + ")" + " = " +
                   hourList);
        buf.append(", " + PROPERTY_MINUTE_LIST + "(" +
                   isPropertyModified(PROPERTY_MINUTE_LIST) + ")" + " = " +
                   minuteList);
        buf.append(", " + PROPERTY_NEXT_RUN_DATETIME + "(" +
                   isPropertyModified(PROPERTY_NEXT_RUN_DATETIME) + ")" +
                   " = " + nextRunDatetime);
        buf.append(", " + PROPERTY_PROCESS_REF + "(" +
                   isPropertyModified(PROPERTY_PROCESS_REF) + ")" + " = " +
                   processRef);
        buf.append(", " + PROPERTY_SCHED_TYPE + "(" +
                   isPropertyModified(PROPERTY_SCHED_TYPE) + ")" + " = " +
                   schedType);
        buf.append(", " + PROPERTY_SCHED_EVENT_NAME + "(" +
                   isPropertyModified(PROPERTY_SCHED_EVENT_NAME) + ")" +
                   " = " + schedEventName);
        buf.append(", " + PROPERTY_QUEUE + "(" +
                   isPropertyModified(PROPERTY_QUEUE) + ")" + " = " + queue);
        buf.append(", " + PROPERTY_SHARED_SYMBOL_TABLE_ID + "(" +
                   isPropertyModified(PROPERTY_SHARED_SYMBOL_TABLE_ID) + ")" +
                   " = " + sharedSymbolTableId);
        buf.append(", " + PROPERTY_IS_ENABLED + "(" +
                   isPropertyModified(PROPERTY_IS_ENABLED) + ")" + " = " +
                   isEnabled);
        buf.append(", " + PROPERTY_NAME + "(" +
                   isPropertyModified(PROPERTY_NAME) + ")" + " = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" +
                   isPropertyModified(PROPERTY_DESCRIPTION) + ")" + " = " +
                   description);
        buf.append(", " + PROPERTY_GUID + "(" +
                   isPropertyModified(PROPERTY_GUID) + ")" + " = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" +
                   isPropertyModified(PROPERTY_VERSION_ID) + ")" + " = " +
                   versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" +
                   isPropertyModified(PROPERTY_LAST_MODIFIED) + ")" + " = " +
                   lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" +
                   isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) +
                   ")" + " = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Writes every property as a child element, including those export leaves out, then one
     * element per mapping and per parameter, then the superclass content last. Each child element
     * is attached to root before the child fills it.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(TAG_UCA_ID, ucaId));
        root.addContent(createElementWithContent(TAG_MONTH_LIST, monthList));
        root.addContent(createElementWithContent(TAG_FREQ_TYPE, freqType));
        root.addContent(createElementWithContent(TAG_DAY_LIST, dayList));
        root.addContent(createElementWithContent(TAG_HOUR_LIST, hourList));
        root.addContent(createElementWithContent(TAG_MINUTE_LIST, minuteList));
        root.addContent(createElementWithContent(TAG_NEXT_RUN_DATETIME,
                                                 nextRunDatetime));
        root.addContent(createElementWithContent(TAG_PROCESS_REF, processRef));
        root.addContent(createElementWithContent(TAG_SCHED_TYPE, schedType));
        root.addContent(createElementWithContent(TAG_SCHED_EVENT_NAME,
                                                 schedEventName));
        root.addContent(createElementWithContent(TAG_QUEUE, queue));
        root.addContent(createElementWithContent(TAG_SHARED_SYMBOL_TABLE_ID,
                                                 sharedSymbolTableId));
        root.addContent(createElementWithContent(TAG_IS_ENABLED, isEnabled));
        root.addContent(createElementWithContent(TAG_NAME, name));
        root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED,
                                                 lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID,
                                                 lastModifiedByUserId));
        for (ParameterMapping current : getParameterMappings())
        {
            Element newElement =
                new Element(TAG_PARAMETER_MAPPING);
            root.addContent(newElement);
            current.toXML(newElement);
        }
        for (UnderCoverAgentParm current : getUnderCoverAgentParms())
        {
            // This uses the lower-case literal rather than TAG_UNDER_COVER_AGENT_PARM, which
            // export uses for the same children.
            Element newElement =
                new Element("underCoverAgentParm");
            root.addContent(newElement);
            current.toXML(newElement);
        }
        super.toXML(root);
    }

    /**
     * Builds a separate UnderCoverAgentDef. The versioning context is set first, then each
     * property is copied through its setter, so the copy's changedProperties marks them (null to
     * null included). ucaId and versionSummaryId are not copied, so the copy starts without an id.
     * Mutable values such as the Timestamps and the process reference are shared as the same
     * objects, while children are cloned one by one.
     */
    @SuppressWarnings("unchecked")
    public AbstractPO clonePO() throws AlraNoException
    {
        UnderCoverAgentDef cloning =
            new UnderCoverAgentDef();
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setMonthList(this.monthList);
        cloning.setFreqType(this.freqType);
        cloning.setDayList(this.dayList);
        cloning.setHourList(this.hourList);
        cloning.setMinuteList(this.minuteList);
        cloning.setNextRunDatetime(this.nextRunDatetime);
        cloning.setProcessRef(this.processRef);
        cloning.setSchedType(this.schedType);
        cloning.setSchedEventName(this.schedEventName);
        cloning.setQueue(this.queue);
        cloning.setSharedSymbolTableId(this.sharedSymbolTableId);
        cloning.setIsEnabled(this.isEnabled);
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        // A new GUID is generated for the copy. Because of this, the clone never shares an
        // identity string with the source object.
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(this.versionId);
        cloning.setLastModified(this.lastModified);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        // The lists are assigned directly rather than filled through the add methods, so no
        // fireObjectAdded events fire for the cloned children.
        cloning.parameterMappings = CollectionsFactory.newArrayList();
        for (ParameterMapping current : this.getParameterMappings())
        {
            ParameterMapping currentCloning =
                (ParameterMapping)current.clonePO();
            currentCloning.setParent(cloning);
            cloning.parameterMappings.add(currentCloning);
        }
        cloning.underCoverAgentParms = CollectionsFactory.newArrayList();
        for (UnderCoverAgentParm current : this.getUnderCoverAgentParms())
        {
            UnderCoverAgentParm currentCloning =
                (UnderCoverAgentParm)current.clonePO();
            // The parent field is assigned directly here, while cloned mappings above go through
            // setParent.
            currentCloning.parent = cloning;
            cloning.underCoverAgentParms.add(currentCloning);
        }
        // The record state is set after all property copies. Whatever state the setters left
        // behind, the clone always ends at state 1.
        cloning.setRecordState(1);
        return cloning;
    }
}
