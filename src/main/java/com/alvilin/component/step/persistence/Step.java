package com.alvilin.component.step.persistence;

import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.step.persistence.autogen.StepAutoGen;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;

import java.util.Arrays;
import java.util.List;

public class Step extends StepAutoGen
{
    // The id for the only end state the component has
    public final static String END_STATE_ID = "Out";
    // The label to appear on top of the only End State the component has
    public static final String END_STATE_LABEL = TWConfiguration.getInstance().
            getCommon().getProcessItemComponents().getComponentByName("Step").
            getParameterValue("EndStateName");


    public List<EndState> getEndStates() throws AlraNoException {
        // Always one end state, so callers can rely on a single exit with the id "Out".
        return Arrays.asList(new EndState[] {new EndState(END_STATE_ID, END_STATE_LABEL)});
    }

    public TWComponentPO cloneTWComponentPO() throws AlraNoException {
        // clonePO always builds a Step, so this cast cannot fail.
        return (TWComponentPO) clonePO();
    }

    public boolean requiredFieldsFilled() {
        // Step has no required fields, so it always counts as complete.
        return true;
    }

}
