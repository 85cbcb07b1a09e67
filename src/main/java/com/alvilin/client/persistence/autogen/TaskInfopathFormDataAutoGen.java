/*
 * Holds one row of task form data (its own ID, a task ID, an infopathFormRef reference and a byte
 * payload) and records which of these fields have changed. Each setter goes through
 * firePropertyChange, which passes the change to the superclass and then adds the property name to
 * changedProperties unless the old and new values are non-null and equal. The string-keyed methods
 * give generic access to the same four fields and hand any other name to the superclass. Of these
 * fields, infopathFormRef alone is reported as an external dependency and rewritten when
 * dependencies are remapped.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TaskInfopathFormData;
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
public abstract class TaskInfopathFormDataAutoGen
	extends AbstractRootPO<POType.TaskInfopathFormData>
	implements Serializable, UnversionedPO
{
	/**
	 * Property constant used to refer to taskInfopathformDataId
	 */
	public static final String PROPERTY_TASK_INFOPATHFORM_DATA_ID = "taskInfopathformDataId";

	/**
	 * Property constant used to refer to taskId
	 */
	public static final String PROPERTY_TASK_ID = "taskId";

	/**
	 * Property constant used to refer to infopathFormRef
	 */
	public static final String PROPERTY_INFOPATH_FORM_REF = "infopathFormRef";

	/**
	 * Property constant used to refer to data
	 */
	public static final String PROPERTY_DATA = "data";

    /**
     * This is equivalently the primary row identifier
     */
    protected ID<POType.TaskInfopathFormData> taskInfopathformDataId;

    /**
     * Created lazily by getPropertyValidator and marked transient, so it is not serialized; after
     * deserialization it is null and is rebuilt on the next request.
     */
    protected transient BigDecimalPropertyValidator taskInfopathformDataIdValidator;

    protected ID<POType.Task> taskId;

    protected transient BigDecimalPropertyValidator taskIdValidator;

    protected Reference<POType.InfoPathForm> infopathFormRef;

    /**
     * Change detection uses equals, which for arrays compares identity, so setting a different
     * array with identical bytes still marks "data" as modified.
     */
    protected byte[] data;

    /**
     * This set contains property names of all the properties changed
     */
    protected Set<String> changedProperties;

	/**
	 * Same value as getTaskInfopathformDataId; setId likewise goes through the tracked setter, so
	 * it marks the ID as modified.
	 */
	public ID<POType.TaskInfopathFormData> getId() {
		return getTaskInfopathformDataId();
	}

	public void setId(ID<POType.TaskInfopathFormData> newValue) {
		 setTaskInfopathformDataId(newValue);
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
     * Uses this row's own ID as the source and an empty location prefix, so the list is empty or
     * holds one entry located at "infopathFormRef".
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(taskInfopathformDataId, "", ret);
        return ret;
    }

    final public POType getPOType()
    {
        return POType.TaskInfopathFormData;
    }

    /**
     * The location is prepended to the field name, so a caller passing "parent." gets
     * "parent.infopathFormRef"; a null reference adds nothing.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
        if (infopathFormRef != null)
        {
            PODependency dependency = new PODependency(sourceId, location + "infopathFormRef", infopathFormRef);
            l.add(dependency);
        }
    }

    /**
     * The current reference is the lookup key; when the map holds a replacement it is cast and
     * stored through the setter, so the change is tracked, and the method returns true. A null
     * reference or a missing key leaves the field alone and returns false.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {

        boolean rc = false;
        if (infopathFormRef != null)
        {
            Reference key = infopathFormRef;
            if (dependencyUpdates.containsKey(key))
            {
                setInfopathFormRef(POType.InfoPathForm.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }

        return rc;
    }

    /**
     * Only the two ID properties get a validator here; "infopathFormRef", "data" and unknown names
     * go to the superclass. Each validator is built once per instance, bound to this object and
     * the property name, then reused.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals("taskInfopathformDataId")) {
            if (taskInfopathformDataIdValidator == null) {
                taskInfopathformDataIdValidator = new BigDecimalPropertyValidator();
                taskInfopathformDataIdValidator.setPropertyName(propertyName);
                taskInfopathformDataIdValidator.setModelObject(this);
            }
            return taskInfopathformDataIdValidator;
        }
        if (propertyName.equals("taskId")) {
            if (taskIdValidator == null) {
                taskIdValidator = new BigDecimalPropertyValidator();
                taskIdValidator.setPropertyName(propertyName);
                taskIdValidator.setModelObject(this);
            }
            return taskIdValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    public Collection<String> getPropertyNames()
    {
        // Names are added to whatever the superclass returns, so that collection must accept
        // additions.
        Collection<String> result = super.getPropertyNames();
        result.add("taskInfopathformDataId");
        result.add("taskId");
        result.add("infopathFormRef");
        result.add("data");
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Matching is exact and case-sensitive; a null propertyName throws NullPointerException at
        // the first equals call.
        if (propertyName.equals("taskInfopathformDataId")) {
            return taskInfopathformDataId;
        }
        if (propertyName.equals("taskId")) {
            return taskId;
        }
        if (propertyName.equals("infopathFormRef")) {
            return infopathFormRef;
        }
        if (propertyName.equals("data")) {
            return data;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * The value is cast to the field's type without checks, so a wrong type throws
     * ClassCastException, while null passes the cast and clears the field. Returns true for the
     * four names handled here, otherwise the superclass's answer.
     */
    @SuppressWarnings({"unchecked"})
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals("taskInfopathformDataId")) {
            setTaskInfopathformDataId((ID) propertyValue);
            return true;
        }
        if (propertyName.equals("taskId")) {
            setTaskId((ID) propertyValue);
            return true;
        }
        if (propertyName.equals("infopathFormRef")) {
            setInfopathFormRef((Reference)propertyValue);
            return true;
        }
        if (propertyName.equals("data")) {
            setData((byte[])propertyValue);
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
        // A fresh empty set replaces the old one, so every property reads as unmodified until it
        // is set again.
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * The superclass is told about every call, even one that changes nothing; only after that is
     * the modified flag decided. For example, taskId going from null to an ID, or from an ID to
     * null, is marked, while setting an equal non-null ID leaves the flag as it was.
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
        // The set is null until the first mark or clear, so it is created here on demand.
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
        // A set that was never created means no property has been marked.
        return ((changedProperties != null) && changedProperties.contains(property));
    }

    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.TaskInfopathFormData> getTaskInfopathformDataId()
    {
        return this.taskInfopathformDataId;
    }

    public void setTaskInfopathformDataId(ID<POType.TaskInfopathFormData> newValue)
    {
        ID oldValue = this.taskInfopathformDataId;
        this.taskInfopathformDataId = newValue;
        firePropertyChange("taskInfopathformDataId", oldValue, newValue);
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

    public Reference<POType.InfoPathForm> getInfopathFormRef()
    {
        return this.infopathFormRef;
    }

    public void setInfopathFormRef(Reference<POType.InfoPathForm> newValue)
    {
        Reference oldValue = this.infopathFormRef;
        this.infopathFormRef = newValue;
        firePropertyChange("infopathFormRef", oldValue, newValue);
    }

    public byte[] getData()
    {
        return this.data;
    }

    public void setData(byte[] newValue)
    {
        byte[] oldValue = this.data;
        this.data = newValue;
        firePropertyChange("data", oldValue, newValue);
    }


    /**
     * Flat String representation of the properties and their modified flags.
     */
    @Override
	public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("taskInfopathformDataId(" + isPropertyModified("taskInfopathformDataId")
                + ") = " + taskInfopathformDataId);
        buf.append(", taskId(" + isPropertyModified("taskId") + ") = " + taskId);
        buf.append(", infopathFormRef(" + isPropertyModified("infopathFormRef") + ") = "
                + infopathFormRef);
        // String concatenation prints the array's type and hash form, not its bytes.
        buf.append(", data(" + isPropertyModified("data") + ") = " + data);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    @Override
    public void toXML(Element root)
    {
        // Child elements are added in this fixed order, and the superclass's elements follow them.
        root.addContent(createElementWithContent("taskInfopathformDataId", taskInfopathformDataId));
        root.addContent(createElementWithContent("taskId", taskId));
        root.addContent(createElementWithContent("infopathFormRef", infopathFormRef));
        root.addContent(createElementWithContent("data", data));
        super.toXML(root);
    }

    /**
     * The copy gets the task ID, form reference and payload but not the row ID, so it has no ID
     * until one is set. The payload array is shared, not copied. The versioning context is set
     * before the setters run, and the record state is forced to 1 at the end.
     */
    public AbstractPO clonePO()
        throws AlraNoException
    {
        TaskInfopathFormData cloning = new TaskInfopathFormData();
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setTaskId(taskId);
        cloning.setInfopathFormRef(infopathFormRef);
        cloning.setData(data);
        cloning.setRecordState(1);
        return cloning;
    }

}
