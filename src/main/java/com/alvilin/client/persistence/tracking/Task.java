/*
 * Holds one task record in memory as a flat set of typed properties, with no child objects. Each
 * setter stores its value and then calls firePropertyChange. That call notifies the superclass and
 * adds the property name to changedProperties, unless the old and new values are non-null and
 * equal. clearLocalModificationState resets that set. getPropertyValue and setPropertyValue reach
 * the same fields by name string, and toString and toXML list them in one fixed order.
 * updateIsInstance derives isInstance from systemTaskId, and setSystemTaskId does not call it, so
 * it must be called again after the id changes.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * A task (or process instance) of a process server as the performance server records it.<BR>
 * Unversioned: one current row in LSW_TASK, read and written by the tracking TaskDAO.
 */
public class Task extends AbstractRootPO<POType.Perf.Task> implements Serializable, UnversionedPO
{
    /**
     * Fixed stream version for Java serialization; changing it makes Task objects serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These nineteen strings are the keys shared by getPropertyNames, getPropertyValue,
     * setPropertyValue, isPropertyModified, toString and toXML. Changing one value changes the key
     * and the XML element name together.
     */
    public static final String PROPERTY_TASK_ID = "taskId";
    public static final String PROPERTY_FUNCTIONAL_TASK_ID = "functionalTaskId";
    public static final String PROPERTY_SYSTEM_ID = "systemId";
    public static final String PROPERTY_SYSTEM_USER_ID = "systemUserId";
    public static final String PROPERTY_SYSTEM_TASK_ID = "systemTaskId";
    public static final String PROPERTY_SYSTEM_FUNCTIONAL_TASK_ID = "systemFunctionalTaskId";
    public static final String PROPERTY_BPD_NAME = "bpdName";
    public static final String PROPERTY_STARTING_PROCESS_ID = "startingProcessId";
    public static final String PROPERTY_ACTIVITY_NAME = "activityName";
    public static final String PROPERTY_CREATED_BY_PROCESS_ITEM_ID = "createdByProcessItemId";
    public static final String PROPERTY_CREATION_TIME = "creationTime";
    public static final String PROPERTY_START_TIME = "startTime";
    public static final String PROPERTY_END_TIME = "endTime";
    public static final String PROPERTY_STATUS = "status";
    public static final String PROPERTY_ASSIGNED_GROUP_ID = "assignedGroupId";
    public static final String PROPERTY_STARTING_PROCESS_SNAPSHOT_ID = "startingProcessSnapshotId";
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";
    public static final String PROPERTY_PROJECT_ID = "projectId";
    public static final String PROPERTY_IS_INSTANCE = "isInstance";

    /**
     * Primary key of the record; getId and setId route to it, and clonePO does not copy it.
     */
    protected ID<POType.Perf.Task> taskId;
    protected ID<POType.Perf.Task> functionalTaskId;
    protected ID<POType.Perf.SystemDefinition> systemId;
    protected String systemUserId;
    protected String systemTaskId;
    protected String systemFunctionalTaskId;
    protected String bpdName;
    protected String startingProcessId;
    protected String activityName;
    protected String createdByProcessItemId;
    protected Timestamp creationTime;
    protected Timestamp startTime;
    protected Timestamp endTime;
    /**
     * Compared with BigDecimal.equals in firePropertyChange, which also compares scale. So 2 and
     * 2.0 count as different values, and setting one over the other marks status modified.
     */
    protected BigDecimal status;
    protected String assignedGroupId;
    protected ID<POType.Snapshot> startingProcessSnapshotId;
    protected ID<POType.Snapshot> snapshotId;
    protected ID<POType.Project> projectId;
    /**
     * Normally derived by updateIsInstance, but it can also be set directly through setIsInstance,
     * setPropertyValue or clonePO. None of those recompute it from systemTaskId.
     */
    protected Boolean isInstance;
    /**
     * Names of properties set since the last clearLocalModificationState. It stays null until the
     * first change or clear, and isPropertyModified reads null as no changes.
     */
    protected Set<String> changedProperties;

    /**
     * Leaves every field null, including changedProperties, which is created lazily.
     */
    public Task()
    {
    }

    /** Maps a Task to its getSystemTaskId. */
    public static final UnaryFunction<Task, String, RuntimeException> getTaskSystemTaskIdFunction = new UnaryFunction<Task, String, RuntimeException>()
    {
        // Passing a null Task throws NullPointerException. A null systemTaskId is returned as
        // null.
        public String execute(Task po)
        {
            return po.getSystemTaskId();
        }
    };

    /** status of a task whose processing failed (as the process server reports it) */
    public static final BigDecimal FAILED_STATUS = BigDecimal.valueOf(2);

    /**
     * A task is a process instance when its system task id is the plain instance number; the ids
     * of the other tasks carry a letter suffix.
     */
    public void updateIsInstance()
    {
        // A null or empty id gives false. Otherwise the loop keeps the flag true only while each
        // character is a digit, and stops at the first non-digit. For example "1234" gives true,
        // while "1234a" and "12a4" give false.
        String id = getSystemTaskId();
        boolean instance = id != null && id.length() > 0;
        for (int i = 0; instance && i < id.length(); i++)
            instance = Character.isDigit(id.charAt(i));
        // Goes through setIsInstance, so the flag is marked modified when the new value differs or
        // the old one was null.
        setIsInstance(Boolean.valueOf(instance));
    }

    /**
     * Maps the generic id accessor to taskId, so setId also marks taskId modified.
     */
    public ID<POType.Perf.Task> getId()
    {
        return getTaskId();
    }

    public void setId(ID<POType.Perf.Task> newValue)
    {
        setTaskId(newValue);
    }

    /**
     * Declared final, so every subclass reports this same type.
     */
    public final POType getPOType()
    {
        return POType.Perf.Task;
    }

    public Collection<String> getPropertyNames()
    {
        // Adds the nineteen names declared above to the collection the superclass returns, after
        // its inherited names.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TASK_ID);
        result.add(PROPERTY_FUNCTIONAL_TASK_ID);
        result.add(PROPERTY_SYSTEM_ID);
        result.add(PROPERTY_SYSTEM_USER_ID);
        result.add(PROPERTY_SYSTEM_TASK_ID);
        result.add(PROPERTY_SYSTEM_FUNCTIONAL_TASK_ID);
        result.add(PROPERTY_BPD_NAME);
        result.add(PROPERTY_STARTING_PROCESS_ID);
        result.add(PROPERTY_ACTIVITY_NAME);
        result.add(PROPERTY_CREATED_BY_PROCESS_ITEM_ID);
        result.add(PROPERTY_CREATION_TIME);
        result.add(PROPERTY_START_TIME);
        result.add(PROPERTY_END_TIME);
        result.add(PROPERTY_STATUS);
        result.add(PROPERTY_ASSIGNED_GROUP_ID);
        result.add(PROPERTY_STARTING_PROCESS_SNAPSHOT_ID);
        result.add(PROPERTY_SNAPSHOT_ID);
        result.add(PROPERTY_PROJECT_ID);
        result.add(PROPERTY_IS_INSTANCE);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // A plain chain of string comparisons in declaration order. Any name not listed, including
        // null, is answered by the superclass.
        if (PROPERTY_TASK_ID.equals(propertyName))
            return taskId;
        if (PROPERTY_FUNCTIONAL_TASK_ID.equals(propertyName))
            return functionalTaskId;
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
            return systemId;
        if (PROPERTY_SYSTEM_USER_ID.equals(propertyName))
            return systemUserId;
        if (PROPERTY_SYSTEM_TASK_ID.equals(propertyName))
            return systemTaskId;
        if (PROPERTY_SYSTEM_FUNCTIONAL_TASK_ID.equals(propertyName))
            return systemFunctionalTaskId;
        if (PROPERTY_BPD_NAME.equals(propertyName))
            return bpdName;
        if (PROPERTY_STARTING_PROCESS_ID.equals(propertyName))
            return startingProcessId;
        if (PROPERTY_ACTIVITY_NAME.equals(propertyName))
            return activityName;
        if (PROPERTY_CREATED_BY_PROCESS_ITEM_ID.equals(propertyName))
            return createdByProcessItemId;
        if (PROPERTY_CREATION_TIME.equals(propertyName))
            return creationTime;
        if (PROPERTY_START_TIME.equals(propertyName))
            return startTime;
        if (PROPERTY_END_TIME.equals(propertyName))
            return endTime;
        if (PROPERTY_STATUS.equals(propertyName))
            return status;
        if (PROPERTY_ASSIGNED_GROUP_ID.equals(propertyName))
            return assignedGroupId;
        if (PROPERTY_STARTING_PROCESS_SNAPSHOT_ID.equals(propertyName))
            return startingProcessSnapshotId;
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
            return snapshotId;
        if (PROPERTY_PROJECT_ID.equals(propertyName))
            return projectId;
        if (PROPERTY_IS_INSTANCE.equals(propertyName))
            return isInstance;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each cast is unchecked, so a value of the wrong class throws ClassCastException. The ID
     * casts check only for ID, not its type parameter, and status must be a BigDecimal, not an
     * Integer. Each match goes through the typed setter so change tracking runs, and true means
     * the name was handled here.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_TASK_ID.equals(propertyName))
        {
            setTaskId((ID<POType.Perf.Task>) propertyValue);
            return true;
        }
        if (PROPERTY_FUNCTIONAL_TASK_ID.equals(propertyName))
        {
            setFunctionalTaskId((ID<POType.Perf.Task>) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
        {
            setSystemId((ID<POType.Perf.SystemDefinition>) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_USER_ID.equals(propertyName))
        {
            setSystemUserId((String) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_TASK_ID.equals(propertyName))
        {
            // Setting systemTaskId by name does not update isInstance either.
            setSystemTaskId((String) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_FUNCTIONAL_TASK_ID.equals(propertyName))
        {
            setSystemFunctionalTaskId((String) propertyValue);
            return true;
        }
        if (PROPERTY_BPD_NAME.equals(propertyName))
        {
            setBpdName((String) propertyValue);
            return true;
        }
        if (PROPERTY_STARTING_PROCESS_ID.equals(propertyName))
        {
            setStartingProcessId((String) propertyValue);
            return true;
        }
        if (PROPERTY_ACTIVITY_NAME.equals(propertyName))
        {
            setActivityName((String) propertyValue);
            return true;
        }
        if (PROPERTY_CREATED_BY_PROCESS_ITEM_ID.equals(propertyName))
        {
            setCreatedByProcessItemId((String) propertyValue);
            return true;
        }
        if (PROPERTY_CREATION_TIME.equals(propertyName))
        {
            setCreationTime((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_START_TIME.equals(propertyName))
        {
            setStartTime((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_END_TIME.equals(propertyName))
        {
            setEndTime((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_STATUS.equals(propertyName))
        {
            setStatus((BigDecimal) propertyValue);
            return true;
        }
        if (PROPERTY_ASSIGNED_GROUP_ID.equals(propertyName))
        {
            setAssignedGroupId((String) propertyValue);
            return true;
        }
        if (PROPERTY_STARTING_PROCESS_SNAPSHOT_ID.equals(propertyName))
        {
            setStartingProcessSnapshotId((ID<POType.Snapshot>) propertyValue);
            return true;
        }
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
        {
            setSnapshotId((ID<POType.Snapshot>) propertyValue);
            return true;
        }
        if (PROPERTY_PROJECT_ID.equals(propertyName))
        {
            setProjectId((ID<POType.Project>) propertyValue);
            return true;
        }
        if (PROPERTY_IS_INSTANCE.equals(propertyName))
        {
            // Stores the flag as given, even if it disagrees with what updateIsInstance would
            // derive from systemTaskId.
            setIsInstance((Boolean) propertyValue);
            return true;
        }
        // Names not handled above go to the superclass, and its result is what the caller gets.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        // The superclass resets its own state first. A new set then replaces the old one, so
        // isPropertyModified returns false for every name until a setter runs again.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // A property counts as modified whenever either value is null, so setting null over null
        // still marks it. Equal non-null values leave the flag unchanged rather than clearing it.
        // For example, setStatus(new BigDecimal("2.0")) over BigDecimal.valueOf(2) marks status,
        // because the two differ in scale.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // The set is created on first use, so marking works before any
        // clearLocalModificationState. Passing false removes a name, which nothing in this class
        // does.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        // Returns false when the set was never created, and also for names that are not
        // properties.
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.Task> getTaskId()
    {
        return taskId;
    }

    public void setTaskId(ID<POType.Perf.Task> newValue)
    {
        // The old value is captured before the field is overwritten so the event carries both
        // values; every setter below repeats these three steps.
        ID<POType.Perf.Task> oldValue = taskId;
        taskId = newValue;
        firePropertyChange(PROPERTY_TASK_ID, oldValue, newValue);
    }

    public ID<POType.Perf.Task> getFunctionalTaskId()
    {
        return functionalTaskId;
    }

    public void setFunctionalTaskId(ID<POType.Perf.Task> newValue)
    {
        ID<POType.Perf.Task> oldValue = functionalTaskId;
        functionalTaskId = newValue;
        firePropertyChange(PROPERTY_FUNCTIONAL_TASK_ID, oldValue, newValue);
    }

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    public void setSystemId(ID<POType.Perf.SystemDefinition> newValue)
    {
        ID<POType.Perf.SystemDefinition> oldValue = systemId;
        systemId = newValue;
        firePropertyChange(PROPERTY_SYSTEM_ID, oldValue, newValue);
    }

    public String getSystemUserId()
    {
        return systemUserId;
    }

    public void setSystemUserId(String newValue)
    {
        String oldValue = systemUserId;
        systemUserId = newValue;
        firePropertyChange(PROPERTY_SYSTEM_USER_ID, oldValue, newValue);
    }

    public String getSystemTaskId()
    {
        return systemTaskId;
    }

    /**
     * Does not recompute isInstance, so call updateIsInstance after this for the flag to match the
     * new id.
     */
    public void setSystemTaskId(String newValue)
    {
        String oldValue = systemTaskId;
        systemTaskId = newValue;
        firePropertyChange(PROPERTY_SYSTEM_TASK_ID, oldValue, newValue);
    }

    public String getSystemFunctionalTaskId()
    {
        return systemFunctionalTaskId;
    }

    public void setSystemFunctionalTaskId(String newValue)
    {
        String oldValue = systemFunctionalTaskId;
        systemFunctionalTaskId = newValue;
        firePropertyChange(PROPERTY_SYSTEM_FUNCTIONAL_TASK_ID, oldValue, newValue);
    }

    public String getBpdName()
    {
        return bpdName;
    }

    public void setBpdName(String newValue)
    {
        String oldValue = bpdName;
        bpdName = newValue;
        firePropertyChange(PROPERTY_BPD_NAME, oldValue, newValue);
    }

    public String getStartingProcessId()
    {
        return startingProcessId;
    }

    public void setStartingProcessId(String newValue)
    {
        String oldValue = startingProcessId;
        startingProcessId = newValue;
        firePropertyChange(PROPERTY_STARTING_PROCESS_ID, oldValue, newValue);
    }

    public String getActivityName()
    {
        return activityName;
    }

    public void setActivityName(String newValue)
    {
        String oldValue = activityName;
        activityName = newValue;
        firePropertyChange(PROPERTY_ACTIVITY_NAME, oldValue, newValue);
    }

    public String getCreatedByProcessItemId()
    {
        return createdByProcessItemId;
    }

    public void setCreatedByProcessItemId(String newValue)
    {
        String oldValue = createdByProcessItemId;
        createdByProcessItemId = newValue;
        firePropertyChange(PROPERTY_CREATED_BY_PROCESS_ITEM_ID, oldValue, newValue);
    }

    public Timestamp getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Timestamp newValue)
    {
        Timestamp oldValue = creationTime;
        creationTime = newValue;
        firePropertyChange(PROPERTY_CREATION_TIME, oldValue, newValue);
    }

    public Timestamp getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Timestamp newValue)
    {
        Timestamp oldValue = startTime;
        startTime = newValue;
        firePropertyChange(PROPERTY_START_TIME, oldValue, newValue);
    }

    public Timestamp getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Timestamp newValue)
    {
        Timestamp oldValue = endTime;
        endTime = newValue;
        firePropertyChange(PROPERTY_END_TIME, oldValue, newValue);
    }

    public BigDecimal getStatus()
    {
        return status;
    }

    /**
     * Stores the given BigDecimal with its scale unchanged, so a later equals against another
     * value with a different scale returns false.
     */
    public void setStatus(BigDecimal newValue)
    {
        BigDecimal oldValue = status;
        status = newValue;
        firePropertyChange(PROPERTY_STATUS, oldValue, newValue);
    }

    public String getAssignedGroupId()
    {
        return assignedGroupId;
    }

    public void setAssignedGroupId(String newValue)
    {
        String oldValue = assignedGroupId;
        assignedGroupId = newValue;
        firePropertyChange(PROPERTY_ASSIGNED_GROUP_ID, oldValue, newValue);
    }

    public ID<POType.Snapshot> getStartingProcessSnapshotId()
    {
        return startingProcessSnapshotId;
    }

    public void setStartingProcessSnapshotId(ID<POType.Snapshot> newValue)
    {
        ID<POType.Snapshot> oldValue = startingProcessSnapshotId;
        startingProcessSnapshotId = newValue;
        firePropertyChange(PROPERTY_STARTING_PROCESS_SNAPSHOT_ID, oldValue, newValue);
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> newValue)
    {
        ID<POType.Snapshot> oldValue = snapshotId;
        snapshotId = newValue;
        firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
    }

    public ID<POType.Project> getProjectId()
    {
        return projectId;
    }

    public void setProjectId(ID<POType.Project> newValue)
    {
        ID<POType.Project> oldValue = projectId;
        projectId = newValue;
        firePropertyChange(PROPERTY_PROJECT_ID, oldValue, newValue);
    }

    public Boolean getIsInstance()
    {
        return isInstance;
    }

    /**
     * Accepts null as well as true or false; with null, isPropertyModified reports the property as
     * modified the next time it is set.
     */
    public void setIsInstance(Boolean newValue)
    {
        Boolean oldValue = isInstance;
        isInstance = newValue;
        firePropertyChange(PROPERTY_IS_INSTANCE, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry reads name(flag) = value, for example taskId(false) = null. The superclass
        // text follows after a final comma.
        buf.append(PROPERTY_TASK_ID + "(" + isPropertyModified(PROPERTY_TASK_ID) + ") = " + taskId);
        buf.append(", " + PROPERTY_FUNCTIONAL_TASK_ID + "(" + isPropertyModified(PROPERTY_FUNCTIONAL_TASK_ID) + ") = " + functionalTaskId);
        buf.append(", " + PROPERTY_SYSTEM_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_ID) + ") = " + systemId);
        buf.append(", " + PROPERTY_SYSTEM_USER_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_USER_ID) + ") = " + systemUserId);
        buf.append(", " + PROPERTY_SYSTEM_TASK_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_TASK_ID) + ") = " + systemTaskId);
        buf.append(", " + PROPERTY_SYSTEM_FUNCTIONAL_TASK_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_FUNCTIONAL_TASK_ID) + ") = " + systemFunctionalTaskId);
        buf.append(", " + PROPERTY_BPD_NAME + "(" + isPropertyModified(PROPERTY_BPD_NAME) + ") = " + bpdName);
        buf.append(", " + PROPERTY_STARTING_PROCESS_ID + "(" + isPropertyModified(PROPERTY_STARTING_PROCESS_ID) + ") = " + startingProcessId);
        buf.append(", " + PROPERTY_ACTIVITY_NAME + "(" + isPropertyModified(PROPERTY_ACTIVITY_NAME) + ") = " + activityName);
        buf.append(", " + PROPERTY_CREATED_BY_PROCESS_ITEM_ID + "(" + isPropertyModified(PROPERTY_CREATED_BY_PROCESS_ITEM_ID) + ") = " + createdByProcessItemId);
        buf.append(", " + PROPERTY_CREATION_TIME + "(" + isPropertyModified(PROPERTY_CREATION_TIME) + ") = " + creationTime);
        buf.append(", " + PROPERTY_START_TIME + "(" + isPropertyModified(PROPERTY_START_TIME) + ") = " + startTime);
        buf.append(", " + PROPERTY_END_TIME + "(" + isPropertyModified(PROPERTY_END_TIME) + ") = " + endTime);
        buf.append(", " + PROPERTY_STATUS + "(" + isPropertyModified(PROPERTY_STATUS) + ") = " + status);
        buf.append(", " + PROPERTY_ASSIGNED_GROUP_ID + "(" + isPropertyModified(PROPERTY_ASSIGNED_GROUP_ID) + ") = " + assignedGroupId);
        buf.append(", " + PROPERTY_STARTING_PROCESS_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_STARTING_PROCESS_SNAPSHOT_ID) + ") = " + startingProcessSnapshotId);
        buf.append(", " + PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + PROPERTY_PROJECT_ID + "(" + isPropertyModified(PROPERTY_PROJECT_ID) + ") = " + projectId);
        buf.append(", " + PROPERTY_IS_INSTANCE + "(" + isPropertyModified(PROPERTY_IS_INSTANCE) + ") = " + isInstance);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Adds one element per property, in the same order as toString, calling
        // createElementWithContent whether or not the value is null.
        root.addContent(createElementWithContent(PROPERTY_TASK_ID, taskId));
        root.addContent(createElementWithContent(PROPERTY_FUNCTIONAL_TASK_ID, functionalTaskId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_ID, systemId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_USER_ID, systemUserId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_TASK_ID, systemTaskId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_FUNCTIONAL_TASK_ID, systemFunctionalTaskId));
        root.addContent(createElementWithContent(PROPERTY_BPD_NAME, bpdName));
        root.addContent(createElementWithContent(PROPERTY_STARTING_PROCESS_ID, startingProcessId));
        root.addContent(createElementWithContent(PROPERTY_ACTIVITY_NAME, activityName));
        root.addContent(createElementWithContent(PROPERTY_CREATED_BY_PROCESS_ITEM_ID, createdByProcessItemId));
        root.addContent(createElementWithContent(PROPERTY_CREATION_TIME, creationTime));
        root.addContent(createElementWithContent(PROPERTY_START_TIME, startTime));
        root.addContent(createElementWithContent(PROPERTY_END_TIME, endTime));
        root.addContent(createElementWithContent(PROPERTY_STATUS, status));
        root.addContent(createElementWithContent(PROPERTY_ASSIGNED_GROUP_ID, assignedGroupId));
        root.addContent(createElementWithContent(PROPERTY_STARTING_PROCESS_SNAPSHOT_ID, startingProcessSnapshotId));
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        root.addContent(createElementWithContent(PROPERTY_PROJECT_ID, projectId));
        root.addContent(createElementWithContent(PROPERTY_IS_INSTANCE, isInstance));
        // The superclass appends its own elements after these, under the same root.
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.Task> clonePO() throws AlraNoException
    {
        // taskId is never set, so the copy has no id until one is assigned. Every other property
        // goes through its setter, and each is marked modified on the copy because a fresh Task
        // starts with all fields null.
        Task cloning = new Task();
        // The versioning context is carried over before the setters fire any change events.
        cloning.setVersioningContext(getVersioningContext());
        cloning.setFunctionalTaskId(this.functionalTaskId);
        cloning.setSystemId(this.systemId);
        cloning.setSystemUserId(this.systemUserId);
        cloning.setSystemTaskId(this.systemTaskId);
        cloning.setSystemFunctionalTaskId(this.systemFunctionalTaskId);
        cloning.setBpdName(this.bpdName);
        cloning.setStartingProcessId(this.startingProcessId);
        cloning.setActivityName(this.activityName);
        cloning.setCreatedByProcessItemId(this.createdByProcessItemId);
        cloning.setCreationTime(this.creationTime);
        cloning.setStartTime(this.startTime);
        cloning.setEndTime(this.endTime);
        cloning.setStatus(this.status);
        cloning.setAssignedGroupId(this.assignedGroupId);
        cloning.setStartingProcessSnapshotId(this.startingProcessSnapshotId);
        cloning.setSnapshotId(this.snapshotId);
        cloning.setProjectId(this.projectId);
        // The stored flag is copied as is, not derived again from systemTaskId.
        cloning.setIsInstance(this.isInstance);
        // This runs last so the copy counts as new, whatever the setters did to its record state.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
