package com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity;

/**
 * Interface for the Sub Bpd activity
 *
 */
public interface BPDViewSubBpdActivity extends BPDSubBpdActivity {
    /**
     * The reference to the attached sub process.
     *
     */
    String PROPERTY_ATTACHED_PROCESS_ID = "attachedProcessId";

    /**
     * the list of input parameter mappings to pass parameters to the subprocess
     *
     */
    String PROPERTY_INPUT_PROCESS_PARAMETER_MAPPING = "inputProcessParameterMapping";

    /**
     * the list of output parameter mappings to pass parameters from the subprocess to this task
     *
     */
    String PROPERTY_OUTPUT_PROCESS_PARAMETER_MAPPING = "outputProcessParameterMapping";
    
}
