/*
 * Holds one narrative row for a task (its own ID, a task ID, a Long sequence number and a byte
 * narrative) and records which fields have changed. Setters pass through firePropertyChange, which
 * notifies the superclass and then records the property name unless the old and new values are
 * non-null and equal. String-keyed accessors expose the same four fields and delegate any other
 * name to the superclass. The row declares no external dependencies: the dependency finder adds
 * nothing and the update method reports no change.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TaskNarrative;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public abstract class TaskNarrativeAutoGen
	extends AbstractRootPO<POType.TaskNarrative>
	implements Serializable, UnversionedPO
{
	/**
	 * Property constant used to refer to taskNarrId
	 */
	public static final String PROPERTY_TASK_NARR_ID = "taskNarrId";

	/**
	 * Property constant used to refer to taskId
	 */
	public static final String PROPERTY_TASK_ID = "taskId";

	/**
	 * Property constant used to refer to seq
	 */
	public static final String PROPERTY_SEQ = "seq";

	/**
	 * Property constant used to refer to narrative
	 */
	public static final String PROPERTY_NARRATIVE = "narrative";

    /**
     * This is equivalently the primary row identifier
     */
    protected ID<POType.TaskNarrative> taskNarrId;

    /**
     * Transient and lazily built by getPropertyValidator, so it is null after deserialization
     * until the next request recreates it.
     */
    protected transient BigDecimalPropertyValidator taskNarrIdValidator;

    protected ID<POType.Task> taskId;

    protected transient BigDecimalPropertyValidator taskIdValidator;

    protected Long seq;

    /**
     * The Long seq is validated by a BigDecimalPropertyValidator as well, created the same lazy
     * way.
     */
    protected transient BigDecimalPropertyValidator seqValidator;

    /**
     * Compared by identity in change detection, so a new array with the same bytes still marks
     * "narrative" as modified.
     */
    protected byte[] narrative;

    /**
     * This set contains property names of all the properties changed
     */
    protected Set<String> changedProperties;

	/**
	 * Aliases taskNarrId; setId goes through the tracked setter too.
	 */
	public ID<POType.TaskNarrative> getId() {
		return getTaskNarrId();
	}

	public void setId(ID<POType.TaskNarrative> newValue) {
		 setTaskNarrId(newValue);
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
     * Because internalFindDependencies adds nothing, the returned list is always empty.
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(taskNarrId, "", ret);
        return ret;
    }

    final public POType getPOType()
    {
        return POType.TaskNarrative;
    }

    /**
     * No field here is recorded as a dependency, so the caller's list is left untouched.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {

        // The map is ignored, so no field is ever rewritten by a dependency remap.
        return false;
    }

    /**
     * Validators exist here for the two IDs and seq; "narrative" and unknown names fall through to
     * the superclass. Each one is built once per instance and reused.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals("taskNarrId")) {
            if (taskNarrIdValidator == null) {
                taskNarrIdValidator = new BigDecimalPropertyValidator();
                taskNarrIdValidator.setPropertyName(propertyName);
                taskNarrIdValidator.setModelObject(this);
            }
            return taskNarrIdValidator;
        }
        if (propertyName.equals("taskId")) {
            if (taskIdValidator == null) {
                taskIdValidator = new BigDecimalPropertyValidator();
                taskIdValidator.setPropertyName(propertyName);
                taskIdValidator.setModelObject(this);
            }
            return taskIdValidator;
        }
        if (propertyName.equals("seq")) {
            if (seqValidator == null) {
                seqValidator = new BigDecimalPropertyValidator();
                seqValidator.setPropertyName(propertyName);
                seqValidator.setModelObject(this);
            }
            return seqValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    public Collection<String> getPropertyNames()
    {
        // The superclass's collection must accept additions, since the four names are appended to
        // it.
        Collection<String> result = super.getPropertyNames();
        result.add("taskNarrId");
        result.add("taskId");
        result.add("seq");
        result.add("narrative");
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Exact, case-sensitive matching; a null name throws NullPointerException on the first
        // equals.
        if (propertyName.equals("taskNarrId")) {
            return taskNarrId;
        }
        if (propertyName.equals("taskId")) {
            return taskId;
        }
        if (propertyName.equals("seq")) {
            return seq;
        }
        if (propertyName.equals("narrative")) {
            return narrative;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Casts are unchecked: seq must be a Long, so an Integer value throws ClassCastException. A
     * null value clears the field. Returns true for the four names handled here.
     */
    @SuppressWarnings({"unchecked"})
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals("taskNarrId")) {
            setTaskNarrId((ID) propertyValue);
            return true;
        }
        if (propertyName.equals("taskId")) {
            setTaskId((ID) propertyValue);
            return true;
        }
        if (propertyName.equals("seq")) {
            setSeq((Long)propertyValue);
            return true;
        }
        if (propertyName.equals("narrative")) {
            setNarrative((byte[])propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * This method resets the set of modified properties.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Resets tracking to an empty set after the superclass has cleared its own state.
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * For example, setting seq from 3L to another Long holding 3 is equal and leaves the flag
     * unchanged, while 3L to null, or null to 3L, marks it. The superclass is notified before this
     * check on every call.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);

        /*
         * A null old or new value is always considered a change.
         */
        if ((oldValue != null) && (newValue != null)) {
            if (oldValue.equals(newValue))
                return;
        }

        setPropertyModified(propName, true);
    }

    /**
     * This method marks or unmarks the property as modified.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        // Created on first use because the set stays null until something is marked or cleared.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();

        if (modified)
            changedProperties.add(property); // adds only if not already present
        else
            changedProperties.remove(property);
    }

    /**
     * This method determines if the property has been modified.
     */
    public boolean isPropertyModified(String property)
    {
        // A never-created set means nothing is modified.
        return ((changedProperties != null) && changedProperties.contains(property));
    }

    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.TaskNarrative> getTaskNarrId()
    {
        return this.taskNarrId;
    }

    public void setTaskNarrId(ID<POType.TaskNarrative> newValue)
    {
        ID oldValue = this.taskNarrId;
        this.taskNarrId = newValue;
        firePropertyChange("taskNarrId", oldValue, newValue);
    }

    public ID<POType.Task> getTaskId()
    {
        return this.taskId;
    }

    public void setTaskId(ID<POType.Task> newValue)
    {
        ID oldValue = this.taskId;
        this.taskId = newValue;
        firePropertyChange("taskId", oldValue, newValue);
    }

    public Long getSeq()
    {
        return this.seq;
    }

    public void setSeq(Long newValue)
    {
        Long oldValue = this.seq;
        this.seq = newValue;
        firePropertyChange("seq", oldValue, newValue);
    }

    public byte[] getNarrative()
    {
        return this.narrative;
    }

    public void setNarrative(byte[] newValue)
    {
        byte[] oldValue = this.narrative;
        this.narrative = newValue;
        firePropertyChange("narrative", oldValue, newValue);
    }


    /**
     * Flat String representation of the properties and their modified flags.
     */
    @Override
	public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("taskNarrId(" + isPropertyModified("taskNarrId") + ") = " + taskNarrId);
        buf.append(", taskId(" + isPropertyModified("taskId") + ") = " + taskId);
        buf.append(", seq(" + isPropertyModified("seq") + ") = " + seq);
        // The narrative array prints in its type and hash form, not its contents.
        buf.append(", narrative(" + isPropertyModified("narrative") + ") = " + narrative);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    @Override
    public void toXML(Element root)
    {
        // The four elements are emitted in this order, ahead of those added by the superclass.
        root.addContent(createElementWithContent("taskNarrId", taskNarrId));
        root.addContent(createElementWithContent("taskId", taskId));
        root.addContent(createElementWithContent("seq", seq));
        root.addContent(createElementWithContent("narrative", narrative));
        super.toXML(root);
    }

    /**
     * The row ID is not copied, so the clone starts without one; task ID, seq and the shared
     * narrative array are carried over. The versioning context is set first, and the record state
     * is set to 1 last.
     */
    public AbstractPO clonePO()
        throws AlraNoException
    {
        TaskNarrative cloning = new TaskNarrative();
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setTaskId(taskId);
        cloning.setSeq(seq);
        cloning.setNarrative(narrative);
        cloning.setRecordState(1);
        return cloning;
    }

}
