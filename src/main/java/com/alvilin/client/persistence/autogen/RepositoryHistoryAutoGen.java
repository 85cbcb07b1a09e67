/*
 * Holds one repository history record as a persistent object: an id, a project id, a target item
 * name, an action type, a result flag, an error description, a creator id and a creation
 * timestamp. Each property can be reached through a typed getter and setter or through a
 * string-keyed API that dispatches on the PROPERTY_ constants and hands unknown names to the
 * superclass. Each setter stores the new value and then calls firePropertyChange, which adds the
 * property name to changedProperties; clearLocalModificationState empties that set again.
 * Validators are built lazily per property, and export, overlay and toXML move the values to and
 * from JDOM elements.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.RepositoryHistory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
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
 * WARNING: This class is code generated. Do not modify!
 */
public abstract class RepositoryHistoryAutoGen extends AbstractRootPO<POType.RepositoryHistory>
       implements Serializable, UnversionedPO, CreationAwarePO
{
    /**
     * These names are the keys matched by getPropertyValue, setPropertyValue and
     * getPropertyValidator, and export and overlay use them as child element names, so renaming
     * one changes the exported format.
     */
    public static final String PROPERTY_REPOSITORY_HISTORY_ID = "repositoryHistoryId";
    public static final String PROPERTY_PROJECT_ID = "projectId";
    public static final String PROPERTY_TARGET_ITEM_NAME = "targetItemName";
    public static final String PROPERTY_ACTION_TYPE = "actionType";
    public static final String PROPERTY_ACTION_RESULT = "actionResult";
    public static final String PROPERTY_ERROR_DESCRIPTION = "errorDescription";
    public static final String PROPERTY_CREATED_BY_USER_ID = "createdByUserId";
    public static final String PROPERTY_CREATED_ON = "createdOn";

    /**
     * toXML uses these tag names; each holds the same string as the PROPERTY_ constant of the same
     * suffix.
     */
    public static final String TAG_REPOSITORY_HISTORY_ID = "repositoryHistoryId";
    public static final String TAG_PROJECT_ID = "projectId";
    public static final String TAG_TARGET_ITEM_NAME = "targetItemName";
    public static final String TAG_ACTION_TYPE = "actionType";
    public static final String TAG_ACTION_RESULT = "actionResult";
    public static final String TAG_ERROR_DESCRIPTION = "errorDescription";
    public static final String TAG_CREATED_BY_USER_ID = "createdByUserId";
    public static final String TAG_CREATED_ON = "createdOn";

    protected ID<POType.RepositoryHistory> repositoryHistoryId;
    protected ID<POType.Project> projectId;
    protected String targetItemName;
    /**
     * Validator fields are transient, so they are not serialized; after deserialization they are
     * null and getPropertyValidator rebuilds them on the next request.
     */
    protected transient StringPropertyValidator targetItemNameValidator;
    protected Integer actionType;
    protected transient BigDecimalPropertyValidator actionTypeValidator;
    /**
     * A primitive, so it defaults to false and can never be null, unlike the other properties.
     */
    protected boolean actionResult;
    protected transient BooleanPropertyValidator actionResultValidator;
    protected String errorDescription;
    protected transient StringPropertyValidator errorDescriptionValidator;
    protected ID<POType.User> createdByUserId;
    protected transient BigDecimalPropertyValidator createdByUserIdValidator;
    protected Timestamp createdOn;
    protected transient DatePropertyValidator createdOnValidator;
    /**
     * Holds the names of properties marked modified since the last clearLocalModificationState; it
     * stays null until the first change or clear, and isPropertyModified reads null as nothing
     * modified.
     */
    protected Set<String> changedProperties;

    /**
     * Delegates to the repositoryHistoryId field, so code that works through getId and setId
     * shares that field, and setId is change-tracked like the named setter.
     */
    public ID<POType.RepositoryHistory> getId()
    {
        return getRepositoryHistoryId();
    }

    public void setId(ID<POType.RepositoryHistory> newValue)
    {
        setRepositoryHistoryId(newValue);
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
     * Starts from an empty list and lets internalFindDependencies fill it, using the record's own
     * id as source and an empty location; in this class that call adds nothing, so the list comes
     * back empty.
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(repositoryHistoryId,"",ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.RepositoryHistory;
    }

    /**
     * Adds nothing to the list, so neither projectId nor createdByUserId is reported as a
     * dependency here.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
    }

    /**
     * Returns false without reading the map, so no stored reference is rewritten by this class.
     */
    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates)
    {
        return false;
    }

    /**
     * Each validator is created on the first request for its property and then cached, so later
     * calls return the same instance. For example, the first call with "targetItemName" builds a
     * StringPropertyValidator with length 198, and a second call returns that object. propertyName
     * must not be null, because equals is called on it.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals(PROPERTY_TARGET_ITEM_NAME))
        {
            if (targetItemNameValidator == null)
            {
                targetItemNameValidator = new StringPropertyValidator();
                targetItemNameValidator.setPropertyName(propertyName);
                targetItemNameValidator.setModelObject(this);
                // Only the target item name gets a length limit; errorDescription uses the same
                // validator type with no length set.
                targetItemNameValidator.setLength(198);
            }
            return targetItemNameValidator;
        }
        else if (propertyName.equals(PROPERTY_ACTION_TYPE))
        {
            if (actionTypeValidator == null)
            {
                actionTypeValidator = new BigDecimalPropertyValidator();
                actionTypeValidator.setPropertyName(propertyName);
                actionTypeValidator.setModelObject(this);
            }
            return actionTypeValidator;
        }
        else if (propertyName.equals(PROPERTY_ACTION_RESULT))
        {
            if (actionResultValidator == null)
            {
                actionResultValidator = new BooleanPropertyValidator();
                actionResultValidator.setPropertyName(propertyName);
                actionResultValidator.setModelObject(this);
            }
            return actionResultValidator;
        }
        else if (propertyName.equals(PROPERTY_ERROR_DESCRIPTION))
        {
            if (errorDescriptionValidator == null)
            {
                errorDescriptionValidator = new StringPropertyValidator();
                errorDescriptionValidator.setPropertyName(propertyName);
                errorDescriptionValidator.setModelObject(this);
            }
            return errorDescriptionValidator;
        }
        else if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
        {
            if (createdByUserIdValidator == null)
            {
                createdByUserIdValidator = new BigDecimalPropertyValidator();
                createdByUserIdValidator.setPropertyName(propertyName);
                createdByUserIdValidator.setModelObject(this);
            }
            return createdByUserIdValidator;
        }
        else if (propertyName.equals(PROPERTY_CREATED_ON))
        {
            if (createdOnValidator == null)
            {
                createdOnValidator = new DatePropertyValidator();
                createdOnValidator.setPropertyName(propertyName);
                createdOnValidator.setModelObject(this);
            }
            return createdOnValidator;
        }
        // repositoryHistoryId, projectId and any unknown names have no validator here and are
        // resolved by the superclass.
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Appends the eight names of this class to the collection the superclass returns, after
     * whatever the superclass put there.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_REPOSITORY_HISTORY_ID);
        result.add(PROPERTY_PROJECT_ID);
        result.add(PROPERTY_TARGET_ITEM_NAME);
        result.add(PROPERTY_ACTION_TYPE);
        result.add(PROPERTY_ACTION_RESULT);
        result.add(PROPERTY_ERROR_DESCRIPTION);
        result.add(PROPERTY_CREATED_BY_USER_ID);
        result.add(PROPERTY_CREATED_ON);
        return result;
    }

    /**
     * Returns the raw field for each known name, so an unset object property comes back as null,
     * and unknown names are resolved by the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_REPOSITORY_HISTORY_ID))
        {
            return repositoryHistoryId;
        }
        else if (propertyName.equals(PROPERTY_PROJECT_ID))
        {
            return projectId;
        }
        else if (propertyName.equals(PROPERTY_TARGET_ITEM_NAME))
        {
            return targetItemName;
        }
        else if (propertyName.equals(PROPERTY_ACTION_TYPE))
        {
            return actionType;
        }
        else if (propertyName.equals(PROPERTY_ACTION_RESULT))
        {
            // Boxes the primitive into one of the two shared Boolean constants, so this property
            // never yields null.
            return (actionResult ? Boolean.TRUE : Boolean.FALSE);
        }
        else if (propertyName.equals(PROPERTY_ERROR_DESCRIPTION))
        {
            return errorDescription;
        }
        else if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
        {
            return createdByUserId;
        }
        else if (propertyName.equals(PROPERTY_CREATED_ON))
        {
            return createdOn;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each known name is routed through its setter, so change tracking applies, and the result is
     * true; unknown names return whatever the superclass decides. The casts are unchecked: a value
     * of the wrong type throws ClassCastException, and a null value for actionResult throws
     * NullPointerException when it is unboxed to boolean.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_REPOSITORY_HISTORY_ID))
        {
            setRepositoryHistoryId((ID<POType.RepositoryHistory>)propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_PROJECT_ID))
        {
            setProjectId((ID<POType.Project>)propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_TARGET_ITEM_NAME))
        {
            setTargetItemName((String)propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_ACTION_TYPE))
        {
            setActionType((Integer)propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_ACTION_RESULT))
        {
            setActionResult((Boolean)propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_ERROR_DESCRIPTION))
        {
            setErrorDescription((String)propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
        {
            setCreatedByUserId((ID<POType.User>)propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_CREATED_ON))
        {
            setCreatedOn((Timestamp)propertyValue);
            return true;
        }

        return super.setPropertyValue(propertyName,propertyValue);
    }

    /**
     * Replaces the set instead of clearing it, so isPropertyModified returns false for every
     * property until a setter runs again.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * The superclass is notified first, then the property is marked. A change counts when either
     * side is null or the two differ by equals, so "a" to "b" and null to null are marked, while
     * "a" to "a" is not. Nothing here ever unmarks a property.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);


        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
        {
            setPropertyModified(propName, true);
        }
    }

    /**
     * Creates the set on demand so marking works even before clearLocalModificationState has been
     * called; passing false removes the name, and removing a name that is absent has no effect.
     */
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

    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    /**
     * Only passes the call to the superclass; this class holds no child objects to walk.
     */
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);

    }

    public ID<POType.RepositoryHistory> getRepositoryHistoryId()
    {
        return repositoryHistoryId;
    }

    /**
     * Each setter follows the same order: keep the old value, assign the field, then fire, so code
     * reacting to the change already sees the new value through the getter.
     */
    public void setRepositoryHistoryId(ID<POType.RepositoryHistory> newValue)
    {
        ID oldValue = repositoryHistoryId;
        repositoryHistoryId = newValue;
        firePropertyChange(PROPERTY_REPOSITORY_HISTORY_ID, oldValue, newValue);
    }

    public ID<POType.Project> getProjectId()
    {
        return projectId;
    }

    public void setProjectId(ID<POType.Project> newValue)
    {
        ID oldValue = projectId;
        projectId = newValue;
        firePropertyChange(PROPERTY_PROJECT_ID, oldValue, newValue);
    }

    public String getTargetItemName()
    {
        return targetItemName;
    }

    public void setTargetItemName(String newValue)
    {
        String oldValue = targetItemName;
        targetItemName = newValue;
        firePropertyChange(PROPERTY_TARGET_ITEM_NAME, oldValue, newValue);
    }

    public Integer getActionType()
    {
        return actionType;
    }

    public void setActionType(Integer newValue)
    {
        Integer oldValue = actionType;
        actionType = newValue;
        firePropertyChange(PROPERTY_ACTION_TYPE, oldValue, newValue);
    }

    public boolean getActionResult()
    {
        return actionResult;
    }

    /**
     * The old value is boxed so firePropertyChange can compare with equals; the field, already
     * updated, is passed as the new value, so setting true over true is not marked as modified.
     */
    public void setActionResult(boolean newValue)
    {
        Boolean oldValue = actionResult;
        actionResult = newValue;
        firePropertyChange(PROPERTY_ACTION_RESULT, oldValue, actionResult);
    }

    public String getErrorDescription()
    {
        return errorDescription;
    }

    public void setErrorDescription(String newValue)
    {
        String oldValue = errorDescription;
        errorDescription = newValue;
        firePropertyChange(PROPERTY_ERROR_DESCRIPTION, oldValue, newValue);
    }

    public ID<POType.User> getCreatedByUserId()
    {
        return createdByUserId;
    }

    public void setCreatedByUserId(ID<POType.User> newValue)
    {
        ID oldValue = createdByUserId;
        createdByUserId = newValue;
        firePropertyChange(PROPERTY_CREATED_BY_USER_ID, oldValue, newValue);
    }

    public Timestamp getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(Timestamp newValue)
    {
        Timestamp oldValue = createdOn;
        createdOn = newValue;
        firePropertyChange(PROPERTY_CREATED_ON, oldValue, newValue);
    }

    /**
     * Writes the eight properties as child elements in a fixed order using the getters. Any
     * exception from the utility or from the element is rethrown as an ExportImportException, so
     * callers only handle that one type.
     */
    public void export(Element element, ExportImportContext exportImportContext)
        throws ExportImportException
    {

        try
        {
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_REPOSITORY_HISTORY_ID,
                getRepositoryHistoryId()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_PROJECT_ID,
                getProjectId()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_TARGET_ITEM_NAME,
                getTargetItemName()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_ACTION_TYPE,
                getActionType()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_ACTION_RESULT,
                getActionResult()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_ERROR_DESCRIPTION,
                getErrorDescription()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_CREATED_BY_USER_ID,
                getCreatedByUserId()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_CREATED_ON,
                getCreatedOn()));

        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads back every exported property except the id, each through its setter, so every value
     * read here goes through change tracking. If one lookup throws, the setters that ran before it
     * have already changed the object, and the failure is rethrown as an ExportImportException.
     */
    public void overlay(Element element, ExportImportContext exportImportContext)
        throws ExportImportException
    {

        try
        {
            // repositoryHistoryId is read/only
            setProjectId(ExportImportUtil.getID(
                    POType.Project, element, PROPERTY_PROJECT_ID));
            setTargetItemName(ExportImportUtil.getString(
                    element, PROPERTY_TARGET_ITEM_NAME));
            setActionType(ExportImportUtil.getInteger(
                    element, PROPERTY_ACTION_TYPE));
            setActionResult(ExportImportUtil.getBoolean(
                    element, PROPERTY_ACTION_RESULT));
            setErrorDescription(ExportImportUtil.getString(
                    element, PROPERTY_ERROR_DESCRIPTION));
            setCreatedByUserId(ExportImportUtil.getID(
                    POType.User, element, PROPERTY_CREATED_BY_USER_ID));
            setCreatedOn(ExportImportUtil.getTimestamp(
                    element, PROPERTY_CREATED_ON));

        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Builds entries of the form name(modified) = value, joined by commas and followed by the
     * superclass text, for example "repositoryHistoryId(false) = null, projectId(true) = ...".
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_REPOSITORY_HISTORY_ID + "(" + isPropertyModified(PROPERTY_REPOSITORY_HISTORY_ID) + ") = " + repositoryHistoryId);
        buf.append(", " + PROPERTY_PROJECT_ID + "(" + isPropertyModified(PROPERTY_PROJECT_ID) + ") = " + projectId);
        buf.append(", " + PROPERTY_TARGET_ITEM_NAME + "(" + isPropertyModified(PROPERTY_TARGET_ITEM_NAME) + ") = " + targetItemName);
        buf.append(", " + PROPERTY_ACTION_TYPE + "(" + isPropertyModified(PROPERTY_ACTION_TYPE) + ") = " + actionType);
        buf.append(", " + PROPERTY_ACTION_RESULT + "(" + isPropertyModified(PROPERTY_ACTION_RESULT) + ") = " + actionResult);
        buf.append(", " + PROPERTY_ERROR_DESCRIPTION + "(" + isPropertyModified(PROPERTY_ERROR_DESCRIPTION) + ") = " + errorDescription);
        buf.append(", " + PROPERTY_CREATED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_CREATED_BY_USER_ID) + ") = " + createdByUserId);
        buf.append(", " + PROPERTY_CREATED_ON + "(" + isPropertyModified(PROPERTY_CREATED_ON) + ") = " + createdOn);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Adds one element per field in declaration order and then lets the superclass append its own
     * content after them.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(TAG_REPOSITORY_HISTORY_ID,repositoryHistoryId));
        root.addContent(createElementWithContent(TAG_PROJECT_ID,projectId));
        root.addContent(createElementWithContent(TAG_TARGET_ITEM_NAME,targetItemName));
        root.addContent(createElementWithContent(TAG_ACTION_TYPE,actionType));
        root.addContent(createElementWithContent(TAG_ACTION_RESULT,actionResult));
        root.addContent(createElementWithContent(TAG_ERROR_DESCRIPTION,errorDescription));
        root.addContent(createElementWithContent(TAG_CREATED_BY_USER_ID,createdByUserId));
        root.addContent(createElementWithContent(TAG_CREATED_ON,createdOn));
        super.toXML(root);
    }

    /**
     * Copies every property except repositoryHistoryId into a new RepositoryHistory, so the copy
     * starts without an id. The ID and Timestamp references are assigned as they are, so both
     * objects share them. Because the copy's object fields start as null, each of those setters
     * marks its property modified on the copy; actionResult is marked only when it is true.
     */
    public AbstractPO clonePO()
        throws AlraNoException
    {
        RepositoryHistory cloning = new RepositoryHistory();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setProjectId(projectId);
        cloning.setTargetItemName(targetItemName);
        cloning.setActionType(actionType);
        cloning.setActionResult(actionResult);
        cloning.setErrorDescription(errorDescription);
        cloning.setCreatedByUserId(createdByUserId);
        cloning.setCreatedOn(createdOn);
        // Record state is set last, after all setters have run, to the fixed value 1.
        cloning.setRecordState(1);
        return cloning;
    }

}
