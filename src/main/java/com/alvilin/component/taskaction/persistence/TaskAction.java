/*
 * Persistent definition of a task-action process component that extends its generated base with
 * fixed defaults, a single end state and a script view of the specific due date. The stored
 * dueDateSpecificDate holds a script wrapped as <#= ... #>. getDueDateSpecificDateJs strips that
 * wrapper and setDueDateSpecificDateJs adds it back. getPropertyValue and getPropertyValidator
 * route the dueDateSpecificDateJs name to that view and to the stored field's validator. The
 * allModifications list and the script cache are transient, and readObject recreates the cache
 * after deserialization.
 */
package com.alvilin.component.taskaction.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.taskaction.persistence.autogen.TaskActionAutoGen;
import com.alvilin.core.TWConstants;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.ScriptCache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class TaskAction extends TaskActionAutoGen
{
    private static final long serialVersionUID = 4826537861891298836L;

    public static final String END_STATE_ID = "Out";

    public static final String   END_STATE_LABEL;


    /**
     * Read once when the class is loaded; any exception thrown by this configuration lookup
     * becomes a failure to initialize the class, so TaskAction cannot be used at all.
     */
    static
    {
        END_STATE_LABEL = TWConfiguration.getInstance().getCommon().getProcessItemComponents()
                                .getComponentByName("TaskAction").getParameterValue("EndStateName");
    }


    @SuppressWarnings("unchecked")
    @Override
    public List<EndState> getEndStates() throws AlraNoException
    {
        // There is exactly one exit whatever the settings: id "Out" with the configured label.
        return Arrays.asList(new EndState(END_STATE_ID, END_STATE_LABEL));
    }
    
    @Override
    public TWComponentPO cloneTWComponentPO() throws AlraNoException
    {
        return (TWComponentPO) clonePO();
    }

    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        // The Js property has no validator of its own because it is a view over
        // dueDateSpecificDate, so the stored field's validator is used for it; propertyName must
        // not be null.
        if (propertyName.equals(PROPERTY_DUE_DATE_SPECIFIC_DATE_JS)) {
            return super.getPropertyValidator("dueDateSpecificDate");
        } else {
            return super.getPropertyValidator(propertyName);
        }
    }

    /**
     * Codes for dueInOption, where assignDefaultValues picks 1. TaskSender numbers its due-in
     * codes differently, so the two sets are not interchangeable.
     */
    public static final BigDecimal OPTION_DUE_IN_USER_TO_CHOOSE    = BigDecimal.valueOf(1);

    public static final BigDecimal OPTION_DUE_IN_DAYS    = BigDecimal.valueOf(2);

    public static final BigDecimal OPTION_DUE_IN_SPECIFIC_DATE    = BigDecimal.valueOf(3);

    public static final BigDecimal OPTION_NEW_STATUS_CHOICE = BigDecimal.valueOf(1);

    public static final BigDecimal OPTION_NEW_STATUS_SCRIPT = BigDecimal.valueOf(2);

    public static final BigDecimal OPTION_NEW_PRIORITY_CHOICE = BigDecimal.valueOf(1);

    public static final BigDecimal OPTION_NEW_PRIORITY_SCRIPT = BigDecimal.valueOf(2);

    public static final BigDecimal DEFAULT_REASSIGN_OPTION = BigDecimal.valueOf(0);

    public static final BigDecimal OPTION_CALENDAR_SELECTION_TYPE_CALENDAR   = BigDecimal.valueOf(0);
    public static final BigDecimal OPTION_CALENDAR_SELECTION_TYPE_USER   = BigDecimal.valueOf(1);
    public static final String CALENDAR_NAME_SET_NO_OP = "^^^NO-OP^^^";

    public static final String PROPERTY_DUE_DATE_SPECIFIC_DATE_JS = "dueDateSpecificDateJs";

    /**
     * Transient, so it is not serialized; readObject rebuilds it, because field initializers do
     * not run when an object is deserialized.
     */
    public transient ScriptCache compiled = new ScriptCache<>();

    public void assignDefaultValues(String pName) throws AlraNoException
    {
        // A newly added component starts with the choice mode (1) for status and priority rather
        // than the script mode (2), and with exceptions ignored.
        setDueInOption(OPTION_DUE_IN_USER_TO_CHOOSE);

        setCanChangeDueDate(false);

        setSuspendProcess(false);

        // Set priority default settings to 'false'
        setIsPriorityActive(false);

        // Set email options default settings to 'false'
        setIsSubjectActive(false);
        setIsNarrativeActive(false);

        // Set By Default Exception Is Ignored
        setIsIgnoreException(true);

        setNewStatusOption(OPTION_NEW_STATUS_CHOICE);
        setPriorityOption(OPTION_NEW_PRIORITY_CHOICE);

        setSubjectOption(TWConstants.OPTION_SUBJECT_PREFIX);
        setNarrativeOption(TWConstants.OPTION_NARRATIVE_PREFIX);

        // Set the default reassign option
        setReassignOption(DEFAULT_REASSIGN_OPTION);
    }

    public boolean requiredFieldsFilled()
    {
        // True only when all four fields are set; any null one makes it false.
        return getNewPriorityId()!=null && getDueDateIncrData()!=null && getDueDateIncrType()!=null && getDueDateFixedData()!=null;
    }

    private transient List allModifications;

    /**
     * @return Returns the allModifications.
     */
    @SuppressWarnings("unchecked")
    public List getAllModifications()
    {
        return allModifications;
    }

    /**
     * @param allModifications - The allModifications to set.
     */
    @SuppressWarnings("unchecked")
    public void setAllModifications(List allModifications)
    {
        this.allModifications = allModifications;
    }

    public Object getPropertyValue(String name) {
        // Both names are answered here and are not passed on to the generated base; every other
        // name goes to super.
        if (name.equals(PROPERTY_DUE_DATE_SPECIFIC_DATE_JS)) {
            return getDueDateSpecificDateJs();
        } else if ("allModifications".equals(name)) {
            return allModifications;
        }
        return super.getPropertyValue(name);
    }

    public String getDueDateSpecificDateJs() {
        String result = getDueDateSpecificDate();
        if (result == null) {
            return result;
        }
        // Example: stored "<#=x+1#>" gives "x+1", because substring(3, length-2) drops the
        // three-character opening marker and the two-character closing marker. A value with only
        // one of the markers is returned unchanged.
        if (result.startsWith("<#=") && result.endsWith("#>")) {
            result = result.substring(3,result.length()-2);
        }
        return result;
    }

    public void setDueDateSpecificDateJs(String value) {
        // The old value is read before the store, so the change event reports the previous
        // unwrapped script.
        String oldValue = getDueDateSpecificDateJs();
        String xValue = value;
        // value must not be null, since startsWith is called on it directly. Example: "x+1" is
        // stored as "<#=x+1#>", while "<#=x+1" only gets the closing marker added.
        if (!value.startsWith("<#=")) {
            value = "<#=" + value;
        }
        if (!value.endsWith("#>")) {
            value = value + "#>";
        }
        setDueDateSpecificDate(value);
        // The event carries the caller's value as given (xValue), not the wrapped string that was
        // stored.
        firePropertyChange(PROPERTY_DUE_DATE_SPECIFIC_DATE_JS,oldValue,xValue);
    }

    public void internalFindDependencies(ID itemId, final String propertyPath, List<PODependency> dependencies) {
        super.internalFindDependencies(itemId, propertyPath, dependencies);
    }

    public boolean shouldAlwaysSaveExecutionContext()
    {
        return true;
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // The cache is recreated after the default read, because the transient field is null at
        // that point.
        compiled = new ScriptCache<>();
    }
}
